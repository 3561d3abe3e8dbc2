/*
 * Drives file editing through the channel as alice in the sample site and checks the repository on
 * disk. Each repository file is a directory holding file.lock, which contains the lock holder's
 * name, editions/N with data_file and metadata_file, and temp/<user> for a draft. The data is
 * reset and the project reopened before each test, so every test starts with editions 1 and 2 of
 * /notes.txt and no lock or draft. The edit helper leaves /notes.txt open and locked by alice with
 * text that has not been saved.
 */
package edu.columbia.ais.portal.cms.contentmanager;

import static edu.columbia.ais.portal.cms.contentmanager.ChannelDriver.assertHas;
import static edu.columbia.ais.portal.cms.contentmanager.ChannelDriver.assertHasNot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.columbia.ais.portal.cms.SampleData;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * Through the channel: opening a file for editing, changing editor, saving, saving a draft,
 * discarding, removing an edition.
 */
public class ChannelEditTest {
	/**
	 * Ends in a slash so that entry names inside the file's directory can be appended directly.
	 */
	protected static final String NOTES = "cms-data/site/repository/notes.txt/";

	protected ChannelDriver alice;

	@Before
	public void data() throws Exception {
		SampleData.reset();
		alice = new ChannelDriver("alice");
		alice.open("/projects/site.xml");
	}

	/**
	 * Returns the whole file as UTF-8, sizing the buffer with available().
	 */
	protected static String read(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		byte[] b = new byte[in.available()];
		in.read(b);
		in.close();
		return new String(b, "UTF-8");
	}

	protected String edit(String text) throws Exception {
		alice.request(new String[] { "CMCommand", "OpenFile", "path", "/notes.txt" });
		return alice.request(new String[] { "editorCommand", "UpdateText", "editText", text });
	}

	@Test
	public void openAndLocked() throws Exception {
		// Opening edition 1 locks the file for alice and shows that edition's text in the first
		// editor.
		String page = alice.request(new String[] { "CMCommand", "OpenFile", "path", "/notes.txt", "edition", "1" });
		assertHas(page, "Editing&nbsp;/notes.txt");
		assertHas(page, "<b>Text editor</b>");
		assertHas(page, "CMEditor=1\">");
		assertHas(page, "A first draft.");
		assertEquals("alice", read(NOTES + "file.lock"));
		// the download worker gives the open editor's download
		assertEquals("notes.txt", alice.channel.getName());
		byte[] b = new byte[100];
		assertHas(new String(b, 0, alice.channel.getInputStream().read(b), "UTF-8"), "A first draft.");

		// while it is open, no other file opens and no edition is removed: it keeps its lock
		page = alice.request(new String[] { "CMCommand", "HighlightNode", "path", "/index.xml" });
		assertHasNot(page, "value=\"OpenFile\"");
		assertHasNot(page, "value=\"RemoveEdition\"");
		page = alice.request(new String[] { "CMCommand", "OpenFile", "path", "/index.xml" });
		assertHas(page, "Editing&nbsp;/notes.txt");
		assertFalse(new File("cms-data/site/repository/index.xml/file.lock").exists());
		alice.request(new String[] { "CMCommand", "RemoveEdition", "path", "/notes.txt", "edition", "1" });
		assertTrue(new File(NOTES + "editions/1").exists());
		assertEquals("alice", read(NOTES + "file.lock"));

		ChannelDriver carol = new ChannelDriver("carol");
		carol.open("/projects/site.xml");
		// Another user is refused with the name of the lock holder.
		page = carol.request(new String[] { "CMCommand", "OpenFile", "path", "/notes.txt" });
		assertHas(page, "/notes.txt is locked by alice");
		assertFalse(page.indexOf("Editing&nbsp;") >= 0);

		// a type with no editor opens nothing
		assertTrue(new File("cms-data/site/repository/images/logo.png").renameTo(new File("cms-data/site/repository/images/logo.bin")));
		page = carol.request(new String[] { "CMCommand", "OpenFile", "path", "/images/logo.bin" });
		assertFalse(page.indexOf("Editing&nbsp;") >= 0);
		assertFalse(new File("cms-data/site/repository/images/logo.bin/file.lock").exists());
	}

	@Test
	public void changeEditorAndSave() throws Exception {
		edit("changed text");
		// Switching to editor 1, Upload, first writes the text edited so far to alice's temp
		// data_file.
		String page = alice.request(new String[] { "CMCommand", "ChangeEditor", "CMEditor", "1" });
		assertHas(page, "<b>Upload</b>");
		assertEquals("changed text", read(NOTES + "temp/alice/data_file"));

		// Saving adds edition 3 after the existing 1 and 2, records the comment and the user's
		// display name in its metadata, and removes both the lock and alice's temp directory.
		page = alice.request(new String[] { "CMCommand", "SaveFile", "comment", "a comment" });
		assertEquals("changed text", read(NOTES + "editions/3/data_file"));
		String meta = read(NOTES + "editions/3/metadata_file");
		assertHas(meta, "a comment");
		assertHas(meta, "Alice Example");
		assertFalse(new File(NOTES + "file.lock").exists());
		assertFalse(new File(NOTES + "temp/alice").exists());
		assertHas(page, "<td>3 (current)</td>");
	}

	@Test
	public void draftAndDiscard() throws Exception {
		edit("draft text");
		// A draft keeps its text and metadata in temp/alice but releases the lock, and the history
		// shows it as "Your draft".
		String page = alice.request(new String[] { "CMCommand", "SaveDraft", "comment", "later" });
		assertEquals("draft text", read(NOTES + "temp/alice/data_file"));
		assertFalse(new File(NOTES + "file.lock").exists());
		assertHas(page, "<td>Your draft</td>");
		String meta = read(NOTES + "temp/alice/metadata_file");
		assertHas(meta, "later");
		assertHas(meta, "Alice Example");

		// The edition value "temp" opens the draft rather than a numbered edition.
		page = alice.request(new String[] { "CMCommand", "OpenFile", "path", "/notes.txt", "edition", "temp" });
		assertHas(page, ">draft text</textarea>");
		// DiscardFile deletes the draft and the lock, and the draft row disappears from the
		// history.
		page = alice.request(new String[] { "CMCommand", "DiscardFile" });
		assertFalse(new File(NOTES + "temp/alice").exists());
		assertFalse(new File(NOTES + "file.lock").exists());
		assertFalse(page.indexOf("<td>Your draft</td>") >= 0);
	}

	@Test
	public void removeEdition() throws Exception {
		alice.request(new String[] { "CMCommand", "HighlightNode", "path", "/notes.txt" });
		// Removing edition 1 leaves edition 2 as the current one.
		String page = alice.request(new String[] { "CMCommand", "RemoveEdition", "path", "/notes.txt", "edition", "1" });
		assertFalse(new File(NOTES + "editions/1").exists());
		assertTrue(new File(NOTES + "editions/2").exists());
		assertFalse(page.indexOf("<td>1</td>") >= 0);
		assertHas(page, "<td>2 (current)</td>");
		// a failed removal releases the lock all the same
		alice.request(new String[] { "CMCommand", "RemoveEdition", "path", "/notes.txt", "edition", "9" });
		assertFalse(new File(NOTES + "file.lock").exists());

		edit("draft text");
		alice.request(new String[] { "CMCommand", "SaveDraft", "comment", "" });
		// The edition value "temp" removes alice's draft.
		page = alice.request(new String[] { "CMCommand", "RemoveEdition", "path", "/notes.txt", "edition", "temp" });
		assertFalse(new File(NOTES + "temp/alice").exists());
		assertFalse(page.indexOf("<td>Your draft</td>") >= 0);
	}
}
