/*
 * Drives four file editors on one sample project through EditorDriver. Each test opens a servant
 * for an editor key and a repository path, sends it request fields as name/value pairs, and checks
 * three things: the returned page text, the File in the servant's results, and, where the servant
 * is also an IMimeResponse, its download. The project is loaded once for the class, after
 * SampleData.reset(), so every test shares it. Each test opens its own servant.
 */
package edu.columbia.ais.portal.cms.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC_10;
import com.hp.hpl.jena.vocabulary.RDF;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.ProjectFactory;
import edu.columbia.ais.portal.cms.SampleData;
import edu.columbia.ais.portal.cms.vocabulary.CUCMS;

import java.io.InputStream;


import org.jasig.portal.IMimeResponse;
import org.jasig.portal.IServant;
import org.jasig.portal.MultipartDataSource;
import org.jasig.portal.PortalException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The text, upload, Dublin Core and build options editors, each through the servant that
 * EditorFactoryLibrary gives for a file of the sample project.
 */
public class EditorsTest {
	/**
	 * Paths of sample files in the repository: a text file, an image for the upload editor, and a
	 * page that both the Dublin Core and the build options tests edit.
	 */
	private static final String TEXT = "/notes.txt";
	private static final String IMAGE = "/images/logo.png";
	private static final String PAGE = "/index.xml";

	/**
	 * Loaded once before any test; every servant below is opened against this one project.
	 */
	private static Project project;

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs before getProject so the project is read from the state that SampleData.reset
		// leaves.
		SampleData.reset();
		project = ProjectFactory.getProject("/projects/site.xml");
	}

	/**
	 * Passes the shared project to EditorDriver; key picks the editor ("text", "upload",
	 * "dublincore" or "buildoptions" here) and path the file it edits.
	 */
	private static IServant open(String key, String path) throws Exception {
		return EditorDriver.open(project, key, path);
	}

	/**
	 * fields alternates names and values, so it has even length; values are strings except for
	 * uploads, which pass a MultipartDataSource. The rendered page comes back as a String.
	 */
	private static String request(IServant servant, Object[] fields) throws Exception {
		return EditorDriver.request(servant, fields);
	}

	/**
	 * Decodes as UTF-8 so that the é in the text test compares equal.
	 */
	private static String read(InputStream in) throws Exception {
		return new String(EditorDriver.read(in), "UTF-8");
	}

	/**
	 * The first result is cast to File; the tests read both its data and its metadata after a
	 * request.
	 */
	private static File result(IServant servant) {
		return (File) servant.getResults()[0];
	}

	@Test
	public void textUpdateIsTheResultAndTheDownload() throws Exception {
		IServant servant = open("text", TEXT);
		// editorCommand names the command; the é checks that non-ASCII text survives the round
		// trip through the page, the result file and the download.
		String page = request(servant, new Object[] { "editorCommand", "UpdateText", "editText", "caf\u00e9 edited" });

		assertTrue(page, page.indexOf("The text was updated.") >= 0);
		assertTrue(page, page.indexOf("caf\u00e9 edited") >= 0);
		assertEquals("caf\u00e9 edited", read(result(servant).getInputStream()));
		// The same servant serves the download, named by the file name without its directory and
		// typed text/plain.
		IMimeResponse download = (IMimeResponse) servant;
		assertEquals("caf\u00e9 edited", read(download.getInputStream()));
		assertEquals("notes.txt", download.getName());
		assertEquals("text/plain", download.getContentType());
	}

	@Test
	public void uploadReplacesTheData() throws Exception {
		IServant servant = open("upload", IMAGE);
		// A request without fields only renders the editor: the page shows the file's content type
		// and a link starting href="download?".
		String page = request(servant, new Object[0]);
		assertTrue(page, page.indexOf("image/png") >= 0);
		assertTrue(page, page.indexOf("href=\"download?") >= 0);

		// DoUpload without fUploadFile leaves the data alone and reports that nothing was
		// uploaded.
		page = request(servant, new Object[] { "editorCommand", "DoUpload" });
		assertTrue(page, page.indexOf("No file was uploaded.") >= 0);

		byte[] png = "PNG-new".getBytes("US-ASCII");
		// The upper-case type image/PNG is accepted for the image/png file, and the page shows the
		// byte count between > and <: 7 for PNG-new.
		page = request(servant, new Object[] { "editorCommand", "DoUpload",
			"fUploadFile", new MultipartDataSource("image/PNG", png) });
		assertTrue(page, page.indexOf("The file was uploaded.") >= 0);
		assertTrue(page, page.indexOf(">" + png.length + "<") >= 0);
		assertEquals("PNG-new", read(result(servant).getInputStream()));
		assertEquals("PNG-new", read(((IMimeResponse) servant).getInputStream()));

		// A text/plain upload draws a warning that the content type differs, yet the next
		// assertion shows the data is still replaced.
		page = request(servant, new Object[] { "editorCommand", "DoUpload",
			"fUploadFile", new MultipartDataSource("text/plain", "text".getBytes("US-ASCII")) });
		assertTrue(page, page.indexOf("content type differs") >= 0);
		assertEquals("text", read(result(servant).getInputStream()));
	}

	@Test
	public void dublinCoreSetsAndRemovesFields() throws Exception {
		IServant servant = open("dublincore", PAGE);
		// The second update overwrites title and sends rights as a single space, which removes the
		// rights property instead of storing blank text.
		request(servant, new Object[] { "editorCommand", "UpdateMetadata", "title", "A title", "rights", "Reserved" });
		String page = request(servant, new Object[] { "editorCommand", "UpdateMetadata", "title", "New title", "rights", " " });

		Resource metadata = result(servant).getMetaData();
		assertEquals("New title", metadata.getProperty(DC_10.title).getString());
		assertFalse(metadata.hasProperty(DC_10.rights));
		assertTrue(page, page.indexOf("value=\"New title\"") >= 0);
		assertTrue(page, page.indexOf("All fields") >= 0);

		// After ChangeMode with mode advanced, the page offers Basic fields instead of All fields.
		page = request(servant, new Object[] { "editorCommand", "ChangeMode", "mode", "advanced" });
		assertTrue(page, page.indexOf("Basic fields") >= 0);
	}

	@Test
	public void buildOptionsReplaceTheIncludes() throws Exception {
		IServant servant = open("buildoptions", PAGE);
		// The first update sets hidden, a replacement, and a new include row (include:new) with
		// its data flag.
		request(servant, new Object[] { "editorCommand", "UpdateOptions", "hidden", "true", "replaceWith", "/other.xml",
			"include:new", "/a.xml", "include_data:new", "true" });
		// The second update omits hidden and include:new, and sends row 1 with only the metadata
		// flag. The assertions show that omitted flags are cleared and that the includes become
		// exactly the rows sent.
		String page = request(servant, new Object[] { "editorCommand", "UpdateOptions", "replaceWith", "/other.xml",
			"include:1", "/b.xml", "include_metadata:1", "true" });

		Resource metadata = result(servant).getMetaData();
		assertFalse(metadata.hasProperty(CUCMS.hidden));
		assertEquals("/other.xml", metadata.getProperty(CUCMS.replacement).getString());
		Bag includes = metadata.getProperty(CUCMS.includes).getBag();
		assertEquals(1, includes.size());
		Resource include = (Resource) includes.iterator().next();
		assertEquals("/b.xml", include.getProperty(CUCMS.location).getString());
		assertEquals("true", include.getProperty(CUCMS.metadata).getString());
		assertFalse(include.hasProperty(CUCMS.data));
		// Checks the whole model, not only the bag: the include resource for /a.xml is gone,
		// leaving one subject typed Include.
		assertEquals(1, metadata.getModel().listSubjectsWithProperty(RDF.type, CUCMS.Include).toList().size());
		assertTrue(page, page.indexOf("value=\"/b.xml\"") >= 0);
		assertTrue(page, page.indexOf("value=\"/a.xml\"") < 0);

		// a new include goes after the rows, and the page lists them in the bag's order
		page = request(servant, new Object[] { "editorCommand", "UpdateOptions", "include:1", "/b.xml", "include:new", "/c.xml" });
		// Row 1 keeps its place and include:new is appended, so the page numbers the new row
		// include:2.
		NodeIterator it = result(servant).getMetaData().getProperty(CUCMS.includes).getBag().iterator();
		assertEquals("/b.xml", ((Resource) it.nextNode()).getProperty(CUCMS.location).getString());
		assertEquals("/c.xml", ((Resource) it.nextNode()).getProperty(CUCMS.location).getString());
		assertTrue(page, page.indexOf("name=\"include:2\" value=\"/c.xml\"") >= 0);
	}

	@Test
	public void unknownCommandIsRefused() throws Exception {
		IServant servant = open("text", TEXT);
		try {
			// An unknown command name fails with a PortalException whose cause is
			// ClassNotFoundException.
			request(servant, new Object[] { "editorCommand", "NoSuchCommand" });
			fail();
		} catch (PortalException e) {
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		}
	}
}
