/*
 * Runs publication jobs on the sample project and checks what they write to the build file system.
 * Each request goes through PublicationService.processRequest, and run polls the returned
 * RequestTracker every 20 ms until it finishes, then requires that it collected no exceptions.
 * setUp runs before every test, so each test starts from SampleData.reset() with its own
 * repository and build managers. Builds carry a user and require the Build permission; saves hold
 * an exclusive lock as alice.
 */
package edu.columbia.ais.portal.cms.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.IRequest;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.ProjectFactory;
import edu.columbia.ais.portal.cms.PublicationFilterFactory;
import edu.columbia.ais.portal.cms.PublicationService;
import edu.columbia.ais.portal.cms.RequestTracker;
import edu.columbia.ais.portal.cms.SampleData;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.engine.metrics.Metric;
import edu.columbia.ais.portal.cms.engine.metrics.Metrics;
import edu.columbia.ais.portal.cms.vocabulary.CUCMS;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.jasig.portal.ChannelStaticData;
import org.jasig.portal.security.provider.PersonImpl;
import org.junit.Before;
import org.junit.Test;

/**
 * The publication jobs on the sample project, each through its request and a RequestTracker as
 * the content manager's commands run them.
 */
public class EngineTest {
	private Project project;
	private IFileSystemManager repository;
	private IFileSystemManager build;

	@Before
	public void setUp() throws Exception {
		SampleData.reset();
		project = ProjectFactory.getProject("/projects/site.xml");
		repository = project.getRepositoryManager();
		build = project.getBuildManager();
	}

	/**
	 * Session data for a rendering request: the project, plus static data whose person is the
	 * given user, the user whose permission the Build requirement is checked against.
	 */
	private CMSessionData session(String user) {
		CMSessionData session = new CMSessionData();
		session.project = project;
		session.staticData = new ChannelStaticData();
		session.staticData.setPerson(new PersonImpl(user));
		return session;
	}

	private static RequestTracker run(IRequest request) throws Exception {
		RequestTracker tracker = PublicationService.processRequest(request);
		// Polls with no time limit, so a job that never finishes hangs the test.
		while (!tracker.isFinished()) {
			Thread.sleep(20);
		}
		// Compares string forms with an empty list so that a failure prints every exception the
		// tracker collected.
		assertEquals(Arrays.asList(new Exception[0]).toString(), Arrays.asList(tracker.getExceptions()).toString());
		return tracker;
	}

	private RequestTracker build(String user, String path, boolean forced) throws Exception {
		// Reads from the repository and writes to the build manager. With forced false, the second
		// build in the first test renders nothing, since every output is up to date.
		RenderingRequestImpl request = new RenderingRequestImpl(project, repository, build, path, user, session(user));
		request.setForced(forced);
		request.setRequiredPermissions(new String[] { "Build" });
		return run(request);
	}

	private static String text(IFileSystemManager manager, String path) throws Exception {
		return new String(manager.getFile(path).getBytes(), "UTF-8");
	}

	/** Stores a new current edition, as saving does. */
	private void save(String path, String data, Resource metadata) throws Exception {
		// Locks before storing and unlocks after, all as alice.
		repository.lock(path, "alice", IFileSystemManager.EXCLUSIVE_LOCK);
		repository.storeFile(path, new ByteArrayInputStream(data.getBytes("UTF-8")), metadata, "alice", true);
		repository.unlock(path, "alice");
	}

	@Test
	public void buildRendersEveryOutputThenSkipsWhatIsUpToDate() throws Exception {
		// An empty file in the build directory that no source produces; the full build must list
		// it among the deleted paths.
		FileOutputStream stray = new FileOutputStream("cms-data/site/build/stray.html");
		stray.close();

		RequestTracker tracker = build("alice", "/", false);
		List outputs = Arrays.asList(tracker.getOutputFiles());
		assertTrue(outputs.toString(), outputs.containsAll(Arrays.asList(new String[] {
			"/index.html", "/index.pdf", "/notes.txt", "/images/logo.png", "/people/jane.vcf", "/people/jane.png" })));
		assertEquals(tracker.getTaskCount(), tracker.getSuccessfulTaskCount());
		assertTrue(text(build, "/index.html").indexOf("The site is built from the repository") > 0);
		assertTrue(text(build, "/index.pdf").startsWith("%PDF"));
		assertTrue(Arrays.asList(tracker.getDeletedPaths()).contains("/stray.html"));

		// The second build, not forced, finds every output up to date: no outputs, and every task
		// it counts still succeeds.
		tracker = build("alice", "/", false);
		assertEquals(0, tracker.getOutputFiles().length);
		assertEquals(tracker.getTaskCount(), tracker.getSuccessfulTaskCount());
	}

	@Test
	public void hidingAFileDeletesItsOutputAndAnIncludeMakesItsIncluderStale() throws Exception {
		// A forced full build first, so every output exists before the change.
		build("alice", "/", true);

		Resource metadata = repository.getFile("/notes.txt").getMetaData();
		metadata.addProperty(CUCMS.hidden, "true");
		// Hides notes.txt and changes its text in one save.
		save("/notes.txt", "Changed notes", metadata);

		// The build of the included file alone also checks the files that include it.
		RequestTracker tracker = build("alice", "/notes.txt", false);
		// Hiding deletes the file's own output, while both index outputs are rendered again with
		// the changed text because they include it.
		assertEquals("[/notes.txt]", Arrays.asList(tracker.getDeletedPaths()).toString());
		assertFalse(build.exists("/notes.txt"));
		assertEquals("[/index.html, /index.pdf]", Arrays.asList(tracker.getOutputFiles()).toString());
		assertTrue(text(build, "/index.html").indexOf("Changed notes") > 0);

		// a stylesheet has no outputs of its own, yet its build renders the pages it styles
		save("/xsl/page-html.xsl", text(repository, "/xsl/page-html.xsl"), repository.getFile("/xsl/page-html.xsl").getMetaData());
		assertEquals("[/index.html]", Arrays.asList(build("alice", "/xsl/", false).getOutputFiles()).toString());
	}

	@Test
	public void userWithoutPermissionBuildsNothing() throws Exception {
		build("alice", "/", true);

		// no task, not even a deleting one (the build holds no unknown file now)
		assertEquals(0, build("bob", "/", true).getTaskCount());
		// The earlier output survives, so a build without permission deletes nothing.
		assertTrue(build.exists("/index.html"));
	}

	@Test
	public void metricKeepsAZeroMinimumAndAnUnknownFilterIsNamed() throws Exception {
		Metric m = new Metric("/*", "PATTERN", 1, 0);
		// With 0 and then 5 added, the line must read min 0 s, max 5 s; a value of 0 still counts
		// as the minimum.
		m.addToValue(0);
		m.addToValue(5);
		String line = m.toString(ResourceBundle.getBundle(Metrics.bundleName));
		assertTrue(line, line.indexOf("min 0 s, max 5 s") > 0);

		try {
			// An unknown filter name raises InstantiationException whose message contains the
			// name; reaching the next line fails the test.
			PublicationFilterFactory.getFilter("no-such-filter");
			assertTrue(false);
		} catch (InstantiationException e) {
			assertTrue(e.getMessage().indexOf("no-such-filter") > 0);
		}
	}
}
