/*
 * Edits the RDF metadata resource of a file. startSession loads that resource into the session and
 * replaces the session's file with one whose metadata comes from the in-memory resource. It then
 * renders the resource as an RDF document for the stylesheet. Commands such as UpdateOptions
 * change session.resource, and getStyleSheetParams passes the stylesheet a one-time feedback
 * message and the file path.
 */
package edu.columbia.ais.portal.cms.editors.buildoptions;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.impl.FileDataLoader;
import edu.columbia.ais.filesystem.impl.ResourceMetaDataLoader;
import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.IEditor;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;

import java.util.HashMap;
import java.util.Map;

/**
 * Class BuildOptions
 * 
 */
public class BuildOptions implements IEditor {

    // constructor for class
    public BuildOptions() {}

    public String getStyleSheetSetLocation() {
        return "BuildOptions.ssl";
    }

    public String getResourceBundleName() {
        return "edu.columbia.ais.portal.cms.locale.BuildOptions";
    }

    public void startSession(BaseSessionData baseSession) throws Exception {
        SessionData session = (SessionData)baseSession;

        // The new File keeps the old path, creator and date and reads its data through the old
        // file, but its metadata loader wraps session.resource, so edits to that resource become
        // the file's metadata.
        File file = session.file;
        session.resource = file.getMetaData();

        // replace the file
        session.file = new File(
            file.getPath(),
            new FileDataLoader(file),
            new ResourceMetaDataLoader(session.resource),
            file.getCreator(),
            file.getDate()
            );

        // Commands rebuild session.xml the same way after they change the resource.
        session.xml = DocumentFactory.getRDFDocument(session.resource, session.project.getResolver());
    }

    public String getStylesheetTitle(BaseSessionData baseSession) {
        return "main";
    }

    public Map getStyleSheetParams(BaseSessionData baseSession) throws Exception {
        SessionData session = (SessionData)baseSession;
        Map map = new HashMap(2);

        // Feedback is cleared once handed over, so a message appears on a single render only.
        if (session.feedback != null) {
            map.put("feedback", session.feedback);
            session.feedback = null;
        }

        map.put("filePath", session.file.getPath());

        return map;
    }
    
    public void endSession(BaseSessionData baseSession) {
    }
}
