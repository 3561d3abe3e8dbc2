package edu.columbia.ais.portal.cms.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.IRequest;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.ProjectFactory;
import edu.columbia.ais.portal.cms.PublicationService;
import edu.columbia.ais.portal.cms.RequestTracker;
import edu.columbia.ais.portal.cms.SampleData;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.vocabulary.CUCMS;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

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

	private CMSessionData session(String user) {
		CMSessionData session = new CMSessionData();
		session.project = project;
		session.staticData = new ChannelStaticData();
		session.staticData.setPerson(new PersonImpl(user));
		return session;
	}

	private static RequestTracker run(IRequest request) throws Exception {
		RequestTracker tracker = PublicationService.processRequest(request);
		while (!tracker.isFinished()) {
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList(new Exception[0]).toString(), Arrays.asList(tracker.getExceptions()).toString());
		return tracker;
	}

	private RequestTracker build(String user, String path, boolean forced) throws Exception {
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
		repository.lock(path, "alice", 1);
		repository.storeFile(path, new ByteArrayInputStream(data.getBytes("UTF-8")), metadata, "alice", true);
		repository.unlock(path, "alice");
	}

	@Test
	public void buildRendersEveryOutputThenSkipsWhatIsUpToDate() throws Exception {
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
		assertTrue(tracker.getMetrics().toString(Locale.ENGLISH).indexOf("KB written in") >= 0);

		tracker = build("alice", "/", false);
		assertEquals(0, tracker.getOutputFiles().length);
		assertEquals(tracker.getTaskCount(), tracker.getSuccessfulTaskCount());
	}

	@Test
	public void hidingAFileDeletesItsOutputAndAnIncludeMakesItsIncluderStale() throws Exception {
		build("alice", "/", true);

		Resource metadata = repository.getFile("/notes.txt").getMetaData();
		metadata.addProperty(CUCMS.hidden, "true");
		save("/notes.txt", "Changed notes", metadata);

		// The build of the included file alone also checks the files that include it.
		RequestTracker tracker = build("alice", "/notes.txt", false);
		assertEquals("[/notes.txt]", Arrays.asList(tracker.getDeletedPaths()).toString());
		assertFalse(build.exists("/notes.txt"));
		assertEquals("[/index.html, /index.pdf]", Arrays.asList(tracker.getOutputFiles()).toString());
		assertTrue(text(build, "/index.html").indexOf("Changed notes") > 0);
	}

	@Test
	public void userWithoutPermissionBuildsNothingAndDeletesNothing() throws Exception {
		build("alice", "/", true);

		RequestTracker tracker = build("bob", "/", true);
		assertEquals(0, tracker.getTaskCount());
		assertEquals(0, tracker.getDeletedPaths().length);
		assertTrue(build.exists("/index.html"));
	}

	@Test
	public void previewRendersTheChosenEditionAndPublishCopiesTheBuild() throws Exception {
		IFileSystemManager preview = project.getPreviewManager();
		File file = repository.getFile("/notes.txt", 1);
		CMSessionData session = session("alice");
		RenderingRequestImpl request = new RenderingRequestImpl(project, repository, preview, new File[] { file }, "alice", session);
		FileHolder holder = project.getFileHolder("/notes.txt", null);
		holder.setFile(file);
		holder.requester = request.getID();
		project.processFileHolder(holder, request.getID());
		project.setFileHolder(holder, request.getID());
		request.setRequiredPermissions(new String[] { "Read" });
		request.setForced(true);
		request.setDeleteUnknown(false);
		run(request);
		assertEquals("Site notes\nA first draft.\n", text(preview, "/notes.txt"));
		assertFalse(preview.exists("/index.html"));

		build("alice", "/", true);
		IFileSystemManager publish = project.getPublishManager();
		CopyingRequestImpl copy = new CopyingRequestImpl(project, build, publish, "/", "alice", session);
		copy.setRequiredPermissions(new String[] { "Publish" });
		RequestTracker tracker = run(copy);
		assertEquals(build.listFiles("/").length, publish.listFiles("/").length);
		assertTrue(text(publish, "/index.pdf").startsWith("%PDF"));
		assertTrue(Arrays.asList(tracker.getOutputFiles()).contains("/people/jane.vcf"));
	}

	@Test
	public void compactLeavesTheCurrentEdition() throws Exception {
		String current = text(repository, "/notes.txt");
		RequestTracker tracker = run(new CompactingRequestImpl(repository, "/"));
		File[] editions = repository.getFileEditions("/notes.txt");
		assertEquals(1, editions.length);
		assertEquals(2, editions[0].getEdition());
		assertEquals(current, text(repository, "/notes.txt"));
		assertTrue(tracker.getMetrics().toString(Locale.ENGLISH).indexOf("1 old editions removed") >= 0);
	}
}
