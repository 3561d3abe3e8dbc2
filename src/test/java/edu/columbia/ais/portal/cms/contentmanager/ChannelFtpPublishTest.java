package edu.columbia.ais.portal.cms.contentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.columbia.ais.filesystem.impl.FtpTestServer;
import edu.columbia.ais.portal.cms.SampleData;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Publishing the sample site by FTP (the sample project /projects/site-ftp.xml) to an FTP server
 * on this machine: the channel asks for the password, asks again after a wrong one, and then
 * copies the built outputs to the server.
 */
public class ChannelFtpPublishTest {
	private static final File home = new File("ftp-home");
	private static FtpServer server;

	@BeforeClass
	public static void start() throws Exception {
		SampleData.reset();
		server = FtpTestServer.start(home);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * The files under a directory, each as its relative path and its bytes.
	 */
	private static void list(File dir, String path, ArrayList files) throws Exception {
		String[] names = dir.list();
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			if (f.isDirectory()) {
				list(f, path + names[i] + "/", files);
			} else if (!names[i].startsWith(".")) {
				byte[] b = new byte[(int) f.length()];
				FileInputStream in = new FileInputStream(f);
				in.read(b);
				in.close();
				files.add(path + names[i] + " " + new String(b, "ISO-8859-1"));
			}
		}
	}

	@Test
	public void publishAsksForThePassword() throws Exception {
		ChannelDriver d = new ChannelDriver("alice");
		d.open("/projects/site-ftp.xml");
		d.publish(new String[] { "CMCommand", "BuildNode", "path", "/" });
		String page = d.request(new String[] { "CMCommand", "PublishNode", "path", "/" });
		assertTrue(page.indexOf("CMArg2") >= 0);
		page = d.request(new String[] { "CMAnswer", "OK", "CMArg2", "wrong" });
		assertTrue(page.indexOf("CMArg2") >= 0);
		d.publish(new String[] { "CMAnswer", "OK", "CMArg2", "secret" });

		ArrayList built = new ArrayList();
		list(new File("cms-data/site/build"), "/", built);
		ArrayList published = new ArrayList();
		list(home, "/", published);
		assertTrue(built.size() > 3);
		assertEquals(built, published);
	}
}
