/*
 * Drives CContentManager through ChannelDriver to test opening projects, highlighting tree nodes,
 * mapping URLs back to source files, searching the index and refusing a command. The sample data
 * is reset only once, so searchIndex's saves change the data seen by any tests that run after it.
 * Each test builds its own driver, so channel session state is never shared between users or
 * tests.
 */
package edu.columbia.ais.portal.cms.contentmanager;

import static edu.columbia.ais.portal.cms.contentmanager.ChannelDriver.assertHas;
import static edu.columbia.ais.portal.cms.contentmanager.ChannelDriver.assertHasNot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.columbia.ais.portal.cms.SampleData;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Through the channel: opening a project, browsing its tree, finding by URL, searching, and a
 * refusal.
 */
public class ChannelBrowseTest {
	@BeforeClass
	public static void data() throws Exception {
		SampleData.reset();
	}

	@Test
	public void openProject() throws Exception {
		ChannelDriver d = new ChannelDriver("alice");
		// A request with no fields renders the project chooser, where each option's value is a
		// project key and its text is the project title.
		String page = d.request(new String[0]);
		assertHas(page, "<option value=\"/projects/site.xml\">Sample site</option>");
		assertHas(page, "<option value=\"bootstrapProject\">Projects</option>");

		page = d.open("/projects/site.xml");
		assertHas(page, "<h2 class=\"project\">Sample site</h2>");
		assertHas(page, "path=/people/\">people</a>");
		assertHas(page, "path=/index.xml\">index.xml</a>");

		page = d.open("bootstrapProject");
		assertHas(page, "<h2 class=\"project\">Projects</h2>");
		assertHas(page, "path=/projects/\">projects</a>");
	}

	@Test
	public void highlight() throws Exception {
		ChannelDriver d = new ChannelDriver("alice");
		d.open("/projects/site.xml");
		// Highlighting bolds the node and shows its path as a heading; the path "none" clears it,
		// so jane.vcf is a plain link again.
		String page = d.request(new String[] { "CMCommand", "HighlightNode", "path", "/people/jane.vcf" });
		assertHas(page, "<b>jane.vcf</b>");
		assertHas(page, "<h3>/people/jane.vcf</h3>");

		page = d.request(new String[] { "CMCommand", "HighlightNode", "path", "none" });
		assertHas(page, "path=/people/jane.vcf\">jane.vcf</a>");
		assertHasNot(page, "<h3>/people/jane.vcf</h3>");
	}

	@Test
	public void findByURL() throws Exception {
		ChannelDriver d = new ChannelDriver("alice");
		d.open("/projects/site.xml");
		// A URL under the publish, build or preview base is traced back to its source:
		// /cms-data/site/publish/index.pdf becomes /index.pdf, whose source is /index.xml, and
		// that output is marked highlighted.
		String page = d.request(new String[] { "CMCommand", "FindByURL", "url", "/cms-data/site/publish/index.pdf" });
		assertHas(page, "<h3>/index.xml</h3>");
		assertHas(page, "<li class=\"highlighted\">* /index.pdf");
		page = d.request(new String[] { "CMCommand", "FindByURL", "url", "/cms-data/site/build/people/jane.png" });
		assertHas(page, "<h3>/people/jane.vcf</h3>");
		page = d.request(new String[] { "CMCommand", "FindByURL", "url", "/cms-data/site/preview/index.html" });
		assertHas(page, "<h3>/index.xml</h3>");
		// A bare repository path, with no base in front, finds the file itself.
		page = d.request(new String[] { "CMCommand", "FindByURL", "url", "/notes.txt" });
		assertHas(page, "<h3>/notes.txt</h3>");

		page = d.request(new String[] { "CMCommand", "FindByURL", "url", "/cms-data/site/build/nothing.html" });
		assertHas(page, "No file of the project produces /cms-data/site/build/nothing.html");
	}

	@Test
	public void searchIndex() throws Exception {
		ChannelDriver d = new ChannelDriver("alice");
		d.open("/projects/site.xml");
		// RebuildIndex runs as a publication request, so publish polls until finished and the
		// session's report gets a request ID.
		String page = d.publish(new String[] { "CMCommand", "RebuildIndex" });
		assertHas(page, "<span class=\"status\">finished</span>");
		assertNotNull(d.channel.session.publicationReport.getRequestID());

		page = d.request(new String[] { "CMCommand", "SearchRepository", "searchField", "all", "searchTerm", "welcome" });
		assertHas(page, "path=/index.xml\">/index.xml</a>");
		assertHasNot(page, "path=/notes.txt\">/notes.txt</a>");
		// Adding the end-date fields removes /index.xml from the matches for the same term.
		page = d.request(new String[] { "CMCommand", "SearchRepository", "searchField", "all", "searchTerm", "welcome",
			"endYear", "2004", "endMonth", "0", "endDate", "1" });
		assertHasNot(page, "path=/index.xml\">/index.xml</a>");

		page = d.request(new String[] { "CMCommand", "OptimizeIndex" });
		assertHas(page, "The search index is optimized.");

		// files saved in two projects reach each project's own index
		save(d, "/notes.txt", "giraffe");
		ChannelDriver carol = new ChannelDriver("carol");
		carol.open("bootstrapProject");
		save(carol, "/dtd/project.dtd", "<!-- zebra -->");
		String[] giraffe = { "CMCommand", "SearchRepository", "searchField", "all", "searchTerm", "giraffe" };
		String[] zebra = { "CMCommand", "SearchRepository", "searchField", "all", "searchTerm", "zebra" };
		for (int i = 0; i < 60 && carol.request(zebra).indexOf("/dtd/project.dtd</a>") < 0; i++) {
			Thread.sleep(500);
		}
		assertHas(carol.request(zebra), "path=/dtd/project.dtd\">/dtd/project.dtd</a>");
		assertHas(d.request(giraffe), "path=/notes.txt\">/notes.txt</a>");
		// Each project searches only its own index: alice finds giraffe in the site but not
		// carol's zebra.
		assertHasNot(d.request(zebra), "project.dtd</a>");
	}

	/**
	 * An edit-and-save sequence: open the file, replace its text through the editor command, then
	 * save with an empty comment.
	 */
	private static void save(ChannelDriver d, String path, String text) throws Exception {
		d.request(new String[] { "CMCommand", "OpenFile", "path", path });
		d.request(new String[] { "editorCommand", "UpdateText", "editText", text });
		d.request(new String[] { "CMCommand", "SaveFile", "comment", "" });
	}

	@Test
	public void refusal() throws Exception {
		ChannelDriver d = new ChannelDriver("bob");
		d.open("/projects/site.xml");
		// Bob is refused BuildNode: the page shows the permission message and no report.
		String page = d.request(new String[] { "CMCommand", "BuildNode", "path", "/" });
		assertHas(page, "You do not have permission for this operation");
		assertHasNot(page, "class=\"report\"");
		// The build directory still has exactly one entry, so the refused build wrote nothing
		// there.
		assertEquals(1, new File("cms-data/site/build").list().length);
	}
}
