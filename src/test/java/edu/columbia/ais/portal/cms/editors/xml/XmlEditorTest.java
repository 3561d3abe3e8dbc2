package edu.columbia.ais.portal.cms.editors.xml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.ProjectFactory;
import edu.columbia.ais.portal.cms.SampleData;
import edu.columbia.ais.portal.cms.editors.EditorDriver;

import java.io.FileWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.jasig.portal.IServant;
import org.jasig.portal.PortalException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The XML editor through its servant on the sample page /index.xml, whose DTD /dtd/page.dtd is in
 * the repository. Positions count every child node, white space included: the page's title is 1,
 * its paragraphs 3 and 5, its section 7 (heading 7.1).
 */
public class XmlEditorTest {
	private static Project project;

	@BeforeClass
	public static void setUp() throws Exception {
		SampleData.reset();
		project = ProjectFactory.getProject("/projects/site.xml");
	}

	private static IServant open() throws Exception {
		return EditorDriver.open(project, "xml", "/index.xml");
	}

	private static String request(IServant servant, String[] fields) throws Exception {
		return EditorDriver.request(servant, fields);
	}

	private static String result(IServant servant) throws Exception {
		return new String(EditorDriver.read(((File) servant.getResults()[0]).getInputStream()), "UTF-8");
	}

	private static boolean has(String page, String s) {
		return page.indexOf(s) >= 0;
	}

	@Test
	public void editTextAndAttributes() throws Exception {
		IServant servant = open();
		String page = request(servant, new String[] { "editorCommand", "ToggleElementMode", "togglePosition", "1" });
		assertTrue(page, has(page, "name=\"text:::1.0\""));
		assertTrue(page, has(page, "<option value=\"final\" selected=\"selected\">"));

		page = request(servant, new String[] { "editorCommand", "UpdateDoc",
			"text:::1.0", "Hello", "attribute:::status:::", "draft",
			"attribute:::version:::", "2.0", "attribute:::id:::7", "home" });
		assertTrue(page, has(page, "The document has been updated"));
		String xml = result(servant);
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE page SYSTEM \"/dtd/page.dtd\">"));
		assertTrue(xml, has(xml, "<title>Hello</title>"));
		assertTrue(xml, has(xml, "status=\"draft\""));
		// #FIXED keeps its value, an ID stays unique
		assertTrue(xml, has(xml, "version=\"1.0\""));
		assertTrue(xml, has(xml, "<section id=\"_1\">"));
		assertFalse(xml, has(xml, "cucms"));
	}

	@Test
	public void insertWithMinimalContentAndDelete() throws Exception {
		IServant servant = open();
		String page = request(servant, new String[0]);
		// after the section only another section may come
		Matcher m = Pattern.compile("name=\"insert:::9\"><option value=\"\"/><option value=\"(uid:::\\d+)\">section</option></select>").matcher(page);
		assertTrue(page, m.find());

		request(servant, new String[] { "editorCommand", "UpdateDoc",
			"insert:::9", m.group(1), "insert:::3", "", "delete:::3.1", "on", "delete:::5", "on" });
		String xml = result(servant);
		assertFalse(xml, has(xml, "Our contact card"));
		assertTrue(xml, has(xml, "<heading>Notes</heading>"));
		assertTrue(xml, has(xml, "</section>\n<section><heading>(insert text here)</heading></section></page>"));
		// the texts on both sides of the deleted em are one text now
		request(servant, new String[] { "editorCommand", "UpdateDoc", "text:::3.0", "One text" });
		assertTrue(result(servant), has(result(servant), "<para>One text</para>"));
	}

	@Test
	public void toggleExpandCollapseUnlock() throws Exception {
		IServant servant = open();
		String page = request(servant, new String[] { "editorCommand", "ToggleElement", "position", "7" });
		assertFalse(page, has(page, "<li>Notes</li>"));
		assertTrue(page, has(page, "<li>Welcome</li>"));
		page = request(servant, new String[] { "editorCommand", "CollapseAll", "position", "" });
		assertFalse(page, has(page, "<li>Welcome</li>"));
		page = request(servant, new String[] { "editorCommand", "ExpandAll", "position", "" });
		assertTrue(page, has(page, "<li>Notes</li>"));
		assertFalse(page, has(page, "text:::"));
		page = request(servant, new String[] { "editorCommand", "UnlockAll", "position", "" });
		assertTrue(page, has(page, "name=\"text:::7.1.0\""));
		assertTrue(page, has(page, "name=\"attribute:::href:::5.1\""));
		page = request(servant, new String[] { "editorCommand", "ToggleElementMode", "togglePosition", "7" });
		assertFalse(page, has(page, "name=\"text:::7.1.0\""));
		assertTrue(page, has(page, "name=\"text:::1.0\""));
	}

	@Test
	public void openNewFromDTDAndFromResource() throws Exception {
		IServant servant = open();
		String page = request(servant, new String[] { "editorCommand", "OpenDoc",
			"xeditDTDname", "/dtd/page.dtd", "xeditDocRoot", "page" });
		Matcher m = Pattern.compile("name=\"insert:::0\"><option value=\"\"/><option value=\"(uid:::\\d+)\"").matcher(page);
		assertTrue(page, m.find());
		String xml = result(servant);
		assertTrue(xml, has(xml, "<!DOCTYPE page SYSTEM \"/dtd/page.dtd\">\n<page/>"));

		// a DTD that is not there opens nothing, and the open document keeps its schema
		try {
			request(servant, new String[] { "editorCommand", "OpenDoc", "xeditDTDname", "/dtd/page", "xeditDocRoot", "page" });
			fail();
		} catch (PortalException e) {
		}
		request(servant, new String[] { "editorCommand", "UpdateDoc", "insert:::0", m.group(1) });
		assertTrue(result(servant), has(result(servant), "<page><title>"));

		request(servant, new String[] { "editorCommand", "OpenDoc", "xeditFilename", "new-page.xml" });
		assertTrue(result(servant), has(result(servant), "<page><title>From a resource</title><para/></page>"));
	}

	@Test
	public void newFromDTDWithNestedGroupsSpacesAndOtherTypes() throws Exception {
		// nested groups, IDREF and NMTOKEN types, and EMPTY with a space before the bracket
		java.io.File dtd = new java.io.File("cms-data/groups.dtd");
		FileWriter w = new FileWriter(dtd);
		w.write("<!ELEMENT doc ((s | w)*)>\n<!ATTLIST doc ref IDREF #IMPLIED key NMTOKEN #IMPLIED>\n"
			+ "<!ELEMENT s ((a | b), candidates)>\n<!ELEMENT w ((a, candidates)*)>\n<!ELEMENT a EMPTY >\n<!ELEMENT b (#PCDATA)>\n<!ELEMENT candidates (#PCDATA)>\n");
		w.close();
		IServant servant = open();
		String page = request(servant, new String[] { "editorCommand", "OpenDoc",
			"xeditDTDname", dtd.toURI().toString(), "xeditDocRoot", "doc" });
		// IDREF and NMTOKEN are neither ID nor CDATA
		assertTrue(page, has(page, "ref ( #IMPLIED)") && has(page, "key ( #IMPLIED)"));
		// a group in parentheses of its own offers its members
		Matcher m = Pattern.compile("name=\"insert:::0\"><option value=\"\"/><option value=\"(uid:::\\d+)\">s</option><option value=\"uid:::\\d+\">w</option>").matcher(page);
		assertTrue(page, m.find());
		// a sequence that starts with a group gives its minimal content; an element of the document
		// named candidates is not taken for the editor's own
		request(servant, new String[] { "editorCommand", "UpdateDoc", "insert:::0", m.group(1) });
		assertTrue(result(servant), has(result(servant), "<doc><s><candidates>(insert text here)</candidates></s></doc>"));
	}
}
