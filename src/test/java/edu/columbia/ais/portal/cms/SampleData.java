/*
 * Replaces ./cms-data with a fresh copy of the directory named by the sample.dir system property:
 * it deletes the old tree, then copies the new one recursively. If sample.dir is unset, the File
 * constructor receives null and throws NullPointerException.
 */
package edu.columbia.ais.portal.cms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a fresh copy of the sample data (system property sample.dir) at ./cms-data,
 * where the configuration's file systems look for it.
 */
public class SampleData {

	public static void reset() throws IOException {
		File data = new File("cms-data");
		delete(data);
		copy(new File(System.getProperty("sample.dir")), data);
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that is not empty; a missing
	 * path is skipped without error.
	 */
	private static void delete(File f) throws IOException {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		if (f.exists() && !f.delete()) {
			throw new IOException("cannot delete " + f);
		}
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			// mkdirs also creates any missing parents, so the copy can start at a path that does
			// not exist yet.
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++) {
				copy(new File(from, names[i]), new File(to, names[i]));
			}
			return;
		}
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		byte[] buffer = new byte[8192];
		int n;
		// Copies in 8192-byte chunks until read returns -1 at end of file.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}
}
