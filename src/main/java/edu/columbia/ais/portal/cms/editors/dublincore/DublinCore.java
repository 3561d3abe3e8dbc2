/*
 * Edits a file's RDF metadata, which UpdateMetadata fills with Dublin Core fields. startSession
 * stores the file's metadata resource in the session and swaps in a File whose metadata loader
 * wraps that resource. It then renders the resource as an RDF document. getStyleSheetParams passes
 * the current mode and a one-time feedback message.
 */
package edu.columbia.ais.portal.cms.editors.dublincore;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.impl.FileDataLoader;
import edu.columbia.ais.filesystem.impl.ResourceMetaDataLoader;
import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.IEditor;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;

import java.util.HashMap;
import java.util.Map;

/**
 * Class DublinCore
 * 
 */
public class DublinCore implements IEditor {

	// constructor for class
	public DublinCore() {}

	public String getStyleSheetSetLocation() {
		return "DublinCore.ssl";
	}
    
	public String getResourceBundleName() {
		return "edu.columbia.ais.portal.cms.locale.DublinCore";
	}
    
	public void startSession(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
        
		session.metadata = session.file.getMetaData();

		// This File is built without the old file's date, unlike the build options editor.
		File file = session.file;
        
		// replace the file
		session.file = new File(
				file.getPath(),
				new FileDataLoader(file),
				new ResourceMetaDataLoader(session.metadata),
				file.getCreator());
        
		session.xml = DocumentFactory.getRDFDocument(session.metadata, session.project.getResolver());
	}
    
	public String getStylesheetTitle(BaseSessionData session) {
		return "main";
	}
    
	public Map getStyleSheetParams(BaseSessionData baseSession) {
		SessionData session = (SessionData)baseSession;
		Map map = new HashMap(2);
        
		// Mode is "basic" unless ChangeMode has set it, possibly to null.
		map.put("mode", session.mode);
        
		// Cleared after use, so the message shows on one render only.
		if (session.feedback != null) {
			map.put("feedback", session.feedback);
			session.feedback = null;
		}
        
		return map;
	}
    
	public void endSession(BaseSessionData session) {
	}
}
