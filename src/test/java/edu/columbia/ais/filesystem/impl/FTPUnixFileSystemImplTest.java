/*
 * Starts one FTP server for the whole class. Each test seeds files directly in the home directory,
 * mounts the file system over FTP, and checks what it lists, stores, copies or reports, both
 * against its own answers and against the local files. The server and home directory persist
 * across tests, so each test works in a subdirectory of its own: docs, made, m and n, and g.
 */
package edu.columbia.ais.filesystem.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.columbia.ais.filesystem.FileSystemException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The FTP file system against a real FTP server (FtpTestServer), each check on a fresh mount so
 * that the answers come from the server's listings rather than the file system's caches.
 */
public class FTPUnixFileSystemImplTest {
	/**
	 * Relative to the working directory; the server's start call deletes and recreates it, so each
	 * run begins with it empty.
	 */
	private static final File home = new File("ftp-home");
	private static FtpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server lists times in UTC, and the listing parser reads them in the default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		server = FtpTestServer.start(home);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The address and user match the test server. Password and root vary so that badMountArguments
	 * can pass wrong ones, and "644" is the mode that storeFile's chmod later reports.
	 */
	private static FTPUnixFileSystemImpl mount(String password, String root)
			throws FileSystemException {
		FTPUnixFileSystemImpl fs = new FTPUnixFileSystemImpl();
		fs.mount(new String[] { "127.0.0.1", "cms", password, root, "644" });
		return fs;
	}

	private static File write(String path, String text) throws IOException {
		File f = new File(home, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes());
		out.close();
		return f;
	}

	private static String read(String path) throws IOException {
		FileInputStream in = new FileInputStream(new File(home, path));
		byte[] b = new byte[in.available()];
		in.read(b);
		in.close();
		return new String(b);
	}

	@Test
	public void listsStoresAndReadsBack() throws Exception {
		// Cleared first so that hours, minutes, seconds and milliseconds are zero; a time on an
		// exact minute survives the listing's precision and compares equal.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2001, Calendar.MARCH, 4);
		write("docs/a.txt", "a").setLastModified(c.getTimeInMillis());
		new File(home, "docs/sub").mkdirs();

		FTPUnixFileSystemImpl fs = mount("secret", "/");
		// Paths come back absolute: files without a trailing slash, directories with one.
		assertArrayEquals(new String[] { "/docs/a.txt" }, fs.listFiles("/docs/"));
		assertArrayEquals(new String[] { "/docs/sub/" }, fs.listDirectories("/docs/"));
		assertEquals(0, fs.listFiles("/docs/sub/").length);
		assertEquals(c.getTime(), fs.getLastModified("/docs/a.txt"));

		fs.storeFile("/docs/new.html", new ByteArrayInputStream("<p>new</p>".getBytes()),
				null, "tester", true);
		// The last SITE argument the server recorded shows that storeFile set the mode from the
		// mount's "644".
		assertEquals("chmod 644 /docs/new.html", FtpTestServer.chmods.get(FtpTestServer.chmods.size() - 1));

		fs = mount("secret", "/");
		assertEquals("<p>new</p>", new String(fs.getFile("/docs/new.html").getBytes()));
		// The listing carries only minutes, so the expected time is the local file's time
		// truncated to the minute: for example, 125,000 ms becomes 120,000.
		long minute = new File(home, "docs/new.html").lastModified() / 60000 * 60000;
		assertEquals(minute, fs.getLastModified("/docs/new.html").getTime());
	}

	@Test
	public void createsAndDeletesDirectories() throws Exception {
		FTPUnixFileSystemImpl fs = mount("secret", "/");
		assertFalse(fs.isDirectory("/made/"));
		fs.newDirectory("/made/", "tester");
		fs.storeFile("/made/x.txt", new ByteArrayInputStream("x".getBytes()), null, "tester", true);
		assertTrue(new File(home, "made/x.txt").isFile());
		// newFile creates an empty file, of length 0.
		fs.newFile("/made/empty.txt", "tester");
		assertEquals(0, new File(home, "made/empty.txt").length());

		fs = mount("secret", "/");
		assertTrue(fs.isDirectory("/made/"));
		fs.deleteDirectory("/made/", "tester");
		assertFalse(fs.isDirectory("/made/"));
		// The directory is removed even though it still held x.txt and empty.txt.
		assertFalse(new File(home, "made").exists());
	}

	@Test
	public void copiesAndMovesFiles() throws Exception {
		write("m/c.txt", "copy me");
		write("m/sub/s.txt", "sub");
		FTPUnixFileSystemImpl fs = mount("secret", "/");
		fs.copyFile(fs.getFile("/m/c.txt"), "/m/d.txt", "tester");
		fs.moveFile(fs.getFile("/m/d.txt"), "/m/e.txt", "tester");
		assertEquals("copy me", read("m/c.txt"));
		assertFalse(new File(home, "m/d.txt").exists());
		assertEquals("copy me", read("m/e.txt"));

		// a directory copied to a new path, subdirectories included
		fs.copyDirectory("/m/", "/n/", "tester");
		assertEquals("copy me", read("n/c.txt"));
		assertEquals("sub", read("n/sub/s.txt"));
	}

	/**
	 * The timeout ends the test if the download hangs instead of failing.
	 */
	@Test(timeout = 20000)
	public void failedDownloadIsReported() throws Exception {
		write("g/gone.txt", "gone soon");
		edu.columbia.ais.filesystem.File f = mount("secret", "/").getFile("/g/gone.txt");
		// The file is deleted on disk after getFile, so the later read fails on the server side.
		new File(home, "g/gone.txt").delete();
		try {
			f.getBytes();
			fail("read a file the server no longer has");
		} catch (FileSystemException e) {
			// The message must name the file; passing it to assertTrue shows it when it does not.
			assertTrue(e.getMessage(), e.getMessage().indexOf("gone.txt") >= 0);
		}
	}

	@Test
	public void badMountArguments() throws Exception {
		// A wrong password and a root the server lacks must both fail with the same type.
		String[][] bad = { { "wrong", "/" }, { "secret", "/nowhere/" } };
		for (int i = 0; i < bad.length; i++) {
			try {
				mount(bad[i][0], bad[i][1]);
				fail("mounted with " + bad[i][0] + " " + bad[i][1]);
			} catch (FileSystemException e) {
				assertEquals("BAD_MOUNT_ARGUMENTS", e.getType());
			}
		}
	}
}
