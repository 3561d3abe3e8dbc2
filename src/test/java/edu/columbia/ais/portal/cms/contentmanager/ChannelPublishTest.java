/*
 * Drives preview, build, publish, compact, prune and stop through the channel as alice in the
 * sample site. The data is reset before each test. Long commands are sent with publish, which
 * polls until the report no longer offers CMStop. Assertions read both the report page and the
 * cms-data/site build, publish and preview directories.
 */
package edu.columbia.ais.portal.cms.contentmanager;

import static edu.columbia.ais.portal.cms.contentmanager.ChannelDriver.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.columbia.ais.portal.cms.SampleData;

import java.io.File;

import org.jasig.portal.ChannelRuntimeData;
import org.junit.Before;
import org.junit.Test;

/**
 * Through the channel: preview, preview references, build, publish, compact, prune, and stopping
 * a request from its report (a prompted mount argument: ChannelFtpPublishTest).
 */
public class ChannelPublishTest {
	protected ChannelDriver alice;

	@Before
	public void data() throws Exception {
		SampleData.reset();
		alice = new ChannelDriver("alice");
		alice.open("/projects/site.xml");
	}

	@Test
	public void buildAndPublish() throws Exception {
		// Building the root renders every source's outputs, and the report links each one under
		// the build URL base.
		String page = alice.publish(new String[] { "CMCommand", "BuildNode", "path", "/" });
		assertHas(page, "Sample site: building /");
		assertHas(page, "<span class=\"status\">finished</span>");
		assertHas(page, "<a href=\"/cms-data/site/build/index.pdf\">/index.pdf</a>");
		assertHas(page, "<a href=\"/cms-data/site/build/people/jane.vcf\">/people/jane.vcf</a>");
		assertHas(page, "KB written in");
		assertTrue(new File("cms-data/site/build/index.html").isFile());
		// forced, what is up to date is built again
		page = alice.publish(new String[] { "CMCommand", "BuildNode", "path", "/", "force", "true" });
		assertHas(page, "<a href=\"/cms-data/site/build/index.pdf\">/index.pdf</a>");

		// Publishing /index.xml copies only that file's outputs, so /notes.txt never reaches the
		// publish directory.
		page = alice.publish(new String[] { "CMCommand", "PublishNode", "path", "/index.xml" });
		assertHas(page, "Sample site: publishing /index.xml");
		assertHas(page, "<a href=\"/cms-data/site/publish/index.html\">/index.html</a>");
		assertTrue(new File("cms-data/site/publish/index.pdf").isFile());
		assertFalse(new File("cms-data/site/publish/notes.txt").exists());

		// a stylesheet that fails: its output is reported as an error, the other task succeeds
		alice.request(new String[] { "CMCommand", "OpenFile", "path", "/xsl/page-html.xsl" });
		alice.request(new String[] { "editorCommand", "UpdateText", "editText", "<broken" });
		alice.request(new String[] { "CMCommand", "SaveFile", "comment", "" });
		page = alice.publish(new String[] { "CMCommand", "BuildNode", "path", "/index.xml" });
		assertHas(page, "<li>A publication step failed on /index.html; ");
		assertHas(page, "Tasks, completed, successful: 2, 2, 1");
	}

	@Test
	public void preview() throws Exception {
		// The preview command takes its path from previewPath, not path.
		String page = alice.publish(new String[] { "CMCommand", "PreviewNode", "previewPath", "/index.xml" });
		assertHas(page, "Sample site: previewing /index.xml");
		assertHas(page, "<a href=\"/cms-data/site/preview/index.pdf\">/cms-data/site/preview/index.pdf</a>");
		assertTrue(new File("cms-data/site/preview/index.html").isFile());
		assertFalse(new File("cms-data/site/preview/notes.txt").exists());

		// Previewing references of /notes.txt also lists /index.html beside notes.txt itself.
		page = alice.publish(new String[] { "CMCommand", "PreviewReferences", "path", "/notes.txt" });
		assertHas(page, "<a href=\"/cms-data/site/preview/notes.txt\">/notes.txt</a>");
		assertHas(page, "<a href=\"/cms-data/site/preview/index.html\">/index.html</a>");

		// An edition number previews that stored edition; "temp" previews alice's saved draft.
		alice.publish(new String[] { "CMCommand", "PreviewNode", "previewPath", "/notes.txt", "edition", "1" });
		assertEquals("Site notes\nA first draft.\n", ChannelEditTest.read("cms-data/site/preview/notes.txt"));
		alice.request(new String[] { "CMCommand", "OpenFile", "path", "/notes.txt" });
		alice.request(new String[] { "editorCommand", "UpdateText", "editText", "draft text" });
		alice.request(new String[] { "CMCommand", "SaveDraft", "comment", "" });
		alice.publish(new String[] { "CMCommand", "PreviewNode", "previewPath", "/notes.txt", "edition", "temp" });
		assertEquals("draft text", ChannelEditTest.read("cms-data/site/preview/notes.txt"));
	}

	@Test
	public void compactAndPrune() throws Exception {
		// Compacting removes old editions: notes.txt loses edition 1 and keeps edition 2, one
		// removal in all.
		String page = alice.publish(new String[] { "CMCommand", "CompactNode", "path", "/" });
		assertHas(page, "1 old editions removed");
		assertFalse(new File("cms-data/site/repository/notes.txt/editions/1").exists());
		assertTrue(new File("cms-data/site/repository/notes.txt/editions/2").exists());

		// /people/ is empty but required
		assertTrue(new File("cms-data/site/repository/people/jane.vcf").renameTo(new File("cms-data/jane.vcf")));
		// /old/empty is made directly on disk and highlighted; pruning from the root then removes
		// the whole /old/ chain but keeps the required /people/.
		assertTrue(new File("cms-data/site/repository/old/empty").mkdirs());
		alice.request(new String[] { "CMCommand", "HighlightNode", "path", "/old/empty/" });
		page = alice.request(new String[] { "CMCommand", "PruneNode", "dir", "/" });
		assertFalse(new File("cms-data/site/repository/old").exists());
		assertTrue(new File("cms-data/site/repository/people").exists());
		assertFalse(page.indexOf("path=/old/") >= 0);
	}

	@Test
	public void stop() throws Exception {
		ChannelRuntimeData build = new ChannelRuntimeData();
		build.setParameter("CMCommand", "BuildNode");
		build.setParameter("force", "true");
		ChannelRuntimeData stop = new ChannelRuntimeData();
		stop.setParameter("CMStop", "true");
		// Build then stop data are set with no render between them; the report then shows 7 tasks
		// with none completed, and index.html is never written.
		alice.channel.setRuntimeData(build);
		alice.channel.setRuntimeData(stop);
		// No fields are sent; this only polls the running request until its report is finished.
		String page = alice.publish(new String[0]);
		assertHas(page, "Tasks, completed, successful: 7, 0, 0");
		assertFalse(new File("cms-data/site/build/index.html").exists());
	}
}
