/*
 * Entry point of the XML editor. startSession parses the session file, loads the schema named by
 * its DOCTYPE system id, and builds the working XML under an xmlEditor root through
 * XmlEditorModel.openDocument. It then swaps in a file whose content is loaded from the session.
 * getStyleSheetParams supplies the parameters for each render, rebuilds the insert candidates and
 * passes any pending feedback on once.
 */
package edu.columbia.ais.portal.cms.editors.xml;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.IEditor;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.xml.schema.XmlSchemaFactory;

import java.io.BufferedInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlEditor implements IEditor {
	
    protected static final Random random = new Random();
    
	public String getStyleSheetSetLocation() {
		return "XmlEditor.ssl";
	}

	public String getResourceBundleName() {
		return "edu.columbia.ais.portal.cms.locale.XmlEditor";
	}
	


	public void startSession(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData) baseSession;

    	// Get our document
        Document xdoc = DocumentFactory
                .getDocumentFromStream(new BufferedInputStream(session.file.getInputStream()), session.project.getResolver());

    	// Load the schema named by the document type, if any
    	try {
            // Any failure, such as a document without a DOCTYPE, is ignored and leaves schema as
            // it was. When schema is null, no constraints or candidates are produced.
            session.schema = XmlSchemaFactory.getSchema(xdoc
                    .getDoctype().getSystemId(), session.project.getResolver());
        } catch (Exception e) {
        }
    	
    	// This root must exist before openDocument runs, because openDocument attaches the
    	// document wrapper and the constraints to it.
    	Element root = session.xml.createElement("xmlEditor");
    	session.xml.appendChild(root);
    	
    	XmlEditorModel.openDocument(xdoc, session);

    	File f = session.file;

		// The new file keeps the same path, metadata and creator, but its content is now supplied
		// by an XmlSessionDataLoader built on this session.
		session.file =  new File(f.getPath(),
				new XmlSessionDataLoader(session),
				new edu.columbia.ais.filesystem.impl.ResourceMetaDataLoader(f
						.getMetaData()),
				f.getCreator());
	}
	
	public String getStylesheetTitle(BaseSessionData session) {
		return "edit";
	}


	public Map getStyleSheetParams(BaseSessionData session) throws Exception {
    	Map r = new HashMap();
        // A fresh random number makes each returned download URL differ.
        r.put("downloadActionURL", session.runtimeData
                .getBaseWorkerURL("download", true)
                + "?random=" + random.nextLong());

    	String baseurl = session.project.getBasePreviewURL();
    	// The trailing-slash test also matches an empty string (-1 equals -1), and the length
    	// check then leaves it unchanged. For example, "/site/" becomes "/site".
    	if(baseurl != null) {
    		// Strip the trailing slash, if there is one at the very end of the URL
            if(baseurl.lastIndexOf("/") == baseurl.length() - 1 && baseurl.length() > 0) 
            	baseurl = baseurl.substring(0, baseurl.length() - 1);
            r.put("basePreviewURL", baseurl);
    	}

        // check for a language preference, set it if it exists
        SessionData s = (SessionData) session;
        String language = session.locale.getLanguage();
        if (language != null && !language.equals("")) {
            r.put("language", language);
        }

        // When a schema is loaded, this rebuilds the candidates element on every call, so the
        // insert choices follow the latest edits.
        XmlEditorModel.setCandidates(s);

        // Feedback is sent once and then cleared, so it appears on a single render.
        if (s.feedback != null) {
            r.put("feedback", s.feedback);
            s.feedback = null;
        }

    
        return r;
	}
	

	public void endSession(BaseSessionData session) {
                
 	}

}
