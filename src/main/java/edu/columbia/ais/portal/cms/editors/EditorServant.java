package edu.columbia.ais.portal.cms.editors;

import edu.columbia.ais.portal.cms.IEditor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.jasig.portal.ChannelRuntimeData;
import org.jasig.portal.ChannelStaticData;
import org.jasig.portal.IMimeResponse;
import org.jasig.portal.IServant;
import org.jasig.portal.PortalEvent;
import org.jasig.portal.PortalException;
import org.jasig.portal.utils.ResourceLoader;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;

/**
 * The servant that hosts one editing session: an IEditor, shared by all its sessions, and the
 * session of this servant's file.
 */
public class EditorServant implements IServant, IMimeResponse {
	/**
	 * The request parameter naming the command to run: the name of a class in the commands
	 * package beside the editor class, e.g. "UpdateText".
	 */
	public static final String COMMAND_PARAMETER = "editorCommand";
	/**
	 * Ends the session (ChangeEditor sends it before the next editor opens).
	 */
	public static final int SESSION_DONE = 1;

	protected final IEditor editor;
	protected final BaseSessionData session;

	public EditorServant(IEditor editor, BaseSessionData session) {
		this.editor = editor;
		this.session = session;
	}

	public void setStaticData(ChannelStaticData sd) throws PortalException {
		try {
			editor.startSession(session);
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}

	/**
	 * A request without a command only updates the session's runtime data.
	 */
	public void setRuntimeData(ChannelRuntimeData rd) throws PortalException {
		session.runtimeData = rd;
		String command = rd.getParameter(COMMAND_PARAMETER);

		if (command != null) {
			try {
				String cname = new StringBuffer(editor.getClass().getPackage().getName())
				  .append(".commands.").append(command).toString();

				((ICommand) Class.forName(cname).newInstance()).execute(session);
			} catch (Exception e) {
				throw new PortalException(e);
			}
		}
	}

	public void receiveEvent(PortalEvent ev) {
		if (ev.getEventNumber() == SESSION_DONE)
			editor.endSession(session);
	}

	/**
	 * Transforms the session's xml with the stylesheet of the editor's stylesheet set whose title
	 * the editor gives, passing the editor's parameters and the base action URL.
	 */
	public void renderXML(ContentHandler out) throws PortalException {
		try {
			Class eclass = editor.getClass();
			NodeList nl = ResourceLoader.getResourceAsDocument(eclass, editor.getStyleSheetSetLocation())
			  .getElementsByTagName("stylesheet");
			String title = editor.getStylesheetTitle(session);
			String href = null;

			for (int i = 0; i < nl.getLength() && href == null; i++) {
				Element e = (Element) nl.item(i);

				if (e.getAttribute("title").equals(title))
					href = e.getAttribute("href");
			}

			// The resource's URL is the system identifier, so the stylesheet's own includes are
			// found beside it.
			Transformer t = TransformerFactory.newInstance().newTransformer(
			  new StreamSource(ResourceLoader.getResourceAsStream(eclass, href), eclass.getResource(href).toString()));
			Map params = editor.getStyleSheetParams(session);

			for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				t.setParameter((String) entry.getKey(), entry.getValue());
			}

			t.setParameter("baseActionURL", session.runtimeData.getBaseActionURL());
			t.transform(new DOMSource(session.xml), new SAXResult(out));
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}

	/**
	 * The session's current file, holding the edits so far in its data and metadata.
	 */
	public Object[] getResults() {
		return new Object[] { session.file };
	}

	public String getContentType() {
		return session.downloadContentType;
	}

	public String getName() {
		return session.downloadFilename;
	}

	public InputStream getInputStream() throws IOException {
		try {
			return session.downloadLoader.getInputStream();
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
}
