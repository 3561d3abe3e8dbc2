/*
 * Edits a file's content as plain text. startSession decodes the file's bytes as UTF-8 into
 * session.text and wraps that text in a single text element of session.xml. It then replaces the
 * file with one whose data comes from session.text through TextSessionDataLoader, keeping the
 * original metadata.
 */
package edu.columbia.ais.portal.cms.editors.text;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.impl.FileMetaDataLoader;
import edu.columbia.ais.portal.cms.IEditor;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class TextEditor implements IEditor {

    // constructor for class
    public TextEditor() {}
    
    public String getStyleSheetSetLocation() {
        return "TextEditor.ssl";
    }
    
    public String getResourceBundleName() {
        return "edu.columbia.ais.portal.cms.locale.TextEditor";
    }
    
    public void startSession(BaseSessionData baseSession) throws Exception {
        SessionData session = (SessionData)baseSession;
        // The whole file is buffered in memory before decoding.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        session.file.write(stream);
        session.text = stream.toString("UTF-8");
        // Must run before the file is replaced, while session.text holds the decoded content.
        updateXML(session);
        
        File file = session.file;
        
        // replace the file
        session.file = new File(file.getPath(),
                                new TextSessionDataLoader(session),
                                new FileMetaDataLoader(file),
                                file.getCreator());
    }
    
    // replaces the document's root with a single "text" element holding the session text
    public static void updateXML(SessionData session) {
        Element root = session.xml.getDocumentElement();
        
        // Root is null on an empty document; otherwise the old root goes first, because a DOM
        // document holds only one element child.
        if (root != null)
            session.xml.removeChild(root);
        
        Element e = session.xml.createElement("text");
        
        e.appendChild(session.xml.createTextNode(session.text));
        
        session.xml.appendChild(e);
    }
    
    public String getStylesheetTitle(BaseSessionData baseSession) {
        return "main";
    }
    
    public Map getStyleSheetParams(BaseSessionData baseSession) {
        SessionData session = (SessionData)baseSession;
        Map map = new HashMap(1);
        
        // Cleared after use, so feedback is shown on a single render.
        if (session.feedback != null) {
            map.put("feedback", session.feedback);
            session.feedback = null;
        }
        
        return map;
    }
    
    public void endSession(BaseSessionData session) {
    }
}
