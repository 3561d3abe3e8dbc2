package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;
import edu.columbia.ais.portal.cms.editors.EditorServant;

import org.jasig.portal.PortalEvent;

public class ChangeEditor implements ICommand {
    public void execute(CMSessionData session)
            throws Exception {

        // get the int index for the selected editor
        String editor = session.runtimeData.getParameter("CMEditor");
        // A missing or non-numeric CMEditor throws NumberFormatException. The index is not checked
        // against editorFactories.
        int index = Integer.parseInt(editor);

        // Choosing the editor that is already active does nothing.
        if (session.activeEditor != index) {
            // store the current content and close any existing editor
            if (session.editorChannel != null) {
                // The old editor's first result is stored as the temp file under the user's lock
                // key before that editor closes. The new editor then opens with the unsaved edits.
                File file = (File) session.editorChannel.getResults()[0];
                session.repository.storeTempFile(file.getPath(), file.getInputStream(),
                        file.getMetaData(), session.userLockKey);
                session.file = file;
                session.editorChannel.receiveEvent(new PortalEvent(EditorServant.SESSION_DONE));
                session.editorChannel = null;
            }

            // set the new active editor index
            session.activeEditor = index;

            // get a reference to the new editor
            session.editorChannel = session.editorFactories[index]
                    .getEditorServant(session.file, session.project, session.locale);

            // pass static data to the new editor as an initialization
            session.editorChannel.setStaticData(session.staticData);
        }
    }
}
