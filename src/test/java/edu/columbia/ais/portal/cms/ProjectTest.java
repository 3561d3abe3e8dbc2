/*
 * Tests Project against the sample site definition, which is loaded once for the whole class after
 * SampleData.reset has rebuilt the data on disk. The tests check how repository paths map to
 * patterns, editors and output paths, and how output paths map back to their source. They also
 * cover which directories are required, how a replacement file is rendered, and how copies are
 * made in the build and repository file systems. Every test uses the one static project, so
 * repository changes made by one test, through store, are still there in the tests that run after
 * it.
 */
package edu.columbia.ais.portal.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.vocabulary.CUCMS;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sample project, read from its definition in the bootstrap repository.
 */
public class ProjectTest {

	/**
	 * Shared by every test; it is set once, so stored metadata and data persist between tests
	 * whatever order JUnit runs them in.
	 */
	private static Project project;

	@BeforeClass
	public static void setUp() throws Exception {
		// Must come before any ProjectFactory call so the factory reads the freshly copied
		// definitions.
		SampleData.reset();
		// The bootstrap project's key must come first in the key list, ahead of path-style keys
		// such as /projects/site.xml.
		assertEquals("bootstrapProject", ProjectFactory.getProjectKeys()[0]);
		assertTrue(Arrays.asList(ProjectFactory.getProjectKeys()).contains("/projects/site.xml"));
		project = ProjectFactory.getProject("/projects/site.xml");
	}

	@Test
	public void definitionGivesPatternsEditorsOutputsAndTheWayBack() throws Exception {
		assertEquals("Sample site", project.getTitle());
		// The token is "CMS_PROJECT::" followed by the project key.
		assertEquals("CMS_PROJECT::/projects/site.xml", project.getPermissionsOwnerToken());
		// getPattern returns the regex a path matches, and that regex is the key for the label;
		// /data.bin matches none, so it gets null and empty factory and output arrays.
		assertEquals("\\.xml$", project.getPattern("/index.xml"));
		assertEquals("Pages", project.getPatternLabel("\\.xml$"));
		assertEquals(4, project.getServantFactories("/index.xml").length);
		assertNull(project.getPattern("/data.bin"));
		assertEquals(0, project.getServantFactories("/data.bin").length);
		assertEquals(0, project.getOutputPaths("/data.bin").length);

		// One source yields several outputs, in order: /index.xml gives /index.html then
		// /index.pdf, and getRepositoryPath inverts this (/index.pdf back to /index.xml).
		assertArrayEquals(new String[] { "/index.html", "/index.pdf" }, project.getOutputPaths("/index.xml"));
		assertArrayEquals(new String[] { "/people/jane.vcf", "/people/jane.png" },
			project.getOutputPaths("/people/jane.vcf"));
		// Element 1 is the preview URL of the second output, /index.pdf, under
		// /cms-data/site/preview.
		assertEquals("/cms-data/site/preview/index.pdf", project.getPreviewURLs("/index.xml")[1]);
		assertEquals("/index.xml", project.getRepositoryPath("/index.pdf"));
		assertEquals("/people/jane.vcf", project.getRepositoryPath("/people/jane.png"));
		// Paths with no output mapping, such as /notes.txt and /dtd/page.dtd, map to themselves,
		// while /about.html gets null.
		assertEquals("/notes.txt", project.getRepositoryPath("/notes.txt"));
		assertEquals("/dtd/page.dtd", project.getRepositoryPath("/dtd/page.dtd"));
		assertNull(project.getRepositoryPath("/about.html"));
		assertEquals(null, project.getOutputElementID("/index.xml", "/notes.txt"));

		// Being required does not carry down to subdirectories: "/xsl/" is required but
		// "/xsl/old/" is not.
		assertTrue(project.isRequired("/xsl/"));
		assertTrue(project.isRequired("/"));
		assertFalse(project.isRequired("/xsl/old/"));
	}

	@Test
	public void replacementIsRenderedInTheFilesPlace() throws Exception {
		IFileSystemManager repository = project.getRepositoryManager();
		Resource metadata = repository.getFile("/images/logo.png").getMetaData();
		// Pointing logo.png's CUCMS.replacement at the stylesheet makes its file holder serve the
		// stylesheet's bytes, and it records logo.png as a dependent of the stylesheet.
		metadata.addProperty(CUCMS.replacement, "/xsl/page-fo.xsl");
		store("/images/logo.png", "not shown", metadata);

		FileHolder holder = project.getFileHolder("/images/logo.png", null);
		assertArrayEquals(repository.getFile("/xsl/page-fo.xsl").getBytes(), holder.getDataBytes());
		assertTrue(Arrays.asList(project.getDependentFilePaths("/xsl/page-fo.xsl")).contains("/images/logo.png"));

		// the replacement's later edition takes its place
		store("/xsl/page-fo.xsl", "edited", repository.getFile("/xsl/page-fo.xsl").getMetaData());
		// The replacement is read again when the holder is built, so the new "edited" bytes appear
		// for logo.png.
		assertEquals("edited", new String(project.getFileHolder("/images/logo.png", null).getDataBytes(), "UTF-8"));
	}

	@Test
	public void copiesDirectoriesWithSubdirectoriesAndSelfReferringMetadata() throws Exception {
		IFileSystemManager build = project.getBuildManager();
		build.newDirectory("/a/", "admin");
		build.newDirectory("/a/b/", "admin");
		build.storeFile("/a/b/x.txt", new ByteArrayInputStream("x".getBytes()), null, "admin", true);
		build.copyDirectory("/a/", "/c/", "admin");
		assertEquals("x", new String(build.getFile("/c/b/x.txt").getBytes()));

		// in the repository, metadata that refers to itself is copied, and a source that is no
		// directory is named
		IFileSystemManager repository = project.getRepositoryManager();
		Resource metadata = repository.getFile("/notes.txt").getMetaData();
		// DC.relation points the resource at itself, so the metadata contains a cycle that
		// copyFile has to carry over.
		metadata.addProperty(DC.relation, metadata);
		store("/notes.txt", "related", metadata);
		// Held as admin through the copy and the failing copyDirectory, and released at the end of
		// the test.
		repository.lock("/notes.txt", "admin", IFileSystemManager.EXCLUSIVE_LOCK);
		repository.copyFile(repository.getFile("/notes.txt"), "/notes-copy.txt", "admin");
		assertTrue(repository.getFile("/notes-copy.txt").getMetaData().hasProperty(DC.relation));
		try {
			repository.copyDirectory("/notes.txt", "/copy/", "admin");
			// Reached only if copyDirectory returns normally, which fails the test.
			assertTrue(false);
		} catch (FileSystemException e) {
			// The exception message must contain the source path that is not a directory.
			assertTrue(e.getMessage(), e.getMessage().indexOf("/notes.txt") >= 0);
		}
		repository.unlock("/notes.txt", "admin");
	}

	/**
	 * Stores the data as UTF-8 bytes under an exclusive lock held by admin, which is released once
	 * the store is done.
	 */
	private void store(String path, String data, Resource metadata) throws Exception {
		IFileSystemManager repository = project.getRepositoryManager();
		repository.lock(path, "admin", IFileSystemManager.EXCLUSIVE_LOCK);
		repository.storeFile(path, new ByteArrayInputStream(data.getBytes("UTF-8")), metadata, "admin", true);
		repository.unlock(path, "admin");
	}
}
