package edu.columbia.ais.portal.cms.editors.xml.commands;

import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.xml.SessionData;
import edu.columbia.ais.portal.cms.editors.xml.XmlEditorModel;
import edu.columbia.ais.portal.cms.editors.xml.schema.XmlSchemaFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jasig.portal.utils.ResourceLoader;
import org.w3c.dom.Document;

/**
 * Opens a document from a resource file, or creates a new one from a DTD.
 */
public class OpenDoc implements ICommand {
	public void execute(BaseSessionData baseSession) throws Exception {

		// retrieve request params
		SessionData session = (SessionData)baseSession;
		String xfile = session.runtimeData.getParameter("xeditFilename");
		String dtdFile = session.runtimeData.getParameter("xeditDTDname");
		String docRoot = session.runtimeData.getParameter("xeditDocRoot");
		
		Document xdoc = null;
		if (xfile != null && !xfile.equals("")) {
			// only the name's last part is taken, so the resource is one beside this class
			InputStream is = new BufferedInputStream(ResourceLoader.getResourceAsStream(this.getClass(),xfile.substring(xfile.lastIndexOf('/') + 1)));
			xdoc = DocumentFactory.getDocumentFromStream(is, session.project.getResolver());
			session.schema = XmlSchemaFactory.getSchema(xdoc.getDoctype().getSystemId(), session.project.getResolver());
		} else {
			StringBuffer sb = new StringBuffer("<!DOCTYPE " + docRoot + " SYSTEM \"" + dtdFile + "\">\n");
			sb.append("<" + docRoot + "/>");
			xdoc = DocumentFactory.getDocumentFromStream(new ByteArrayInputStream(sb.toString().getBytes()), session.project.getResolver());
			// the schema is set once the new document has parsed, so a failure leaves the open one whole
			session.schema = XmlSchemaFactory.getSchema(dtdFile, session.project.getResolver());
		}
        
        XmlEditorModel.openDocument(xdoc, session);
	}
}
