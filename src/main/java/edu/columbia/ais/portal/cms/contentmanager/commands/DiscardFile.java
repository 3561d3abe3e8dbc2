package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.portal.cms.contentmanager.CMModel;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;

public class DiscardFile implements ICommand {
    /**
       To discard, we delete the temp file, refresh the model for the file, release the lock in the repository and
       clear the editing state of the session.
     */
    public void execute(CMSessionData session)
            throws Exception {
        // Requires an open file; with session.file null this throws NullPointerException.
        String path = session.file.getPath();
        try {
            session.repository.deleteTempFile(session.file.getPath(), session.userLockKey);
            CMModel.refreshFile(path, session);
        } catch (Exception e) {
            throw e;
        } finally {
            // Unlocking and clearing the editing state happen even if delete or refresh failed.
            // Unlock errors are ignored so the session always resets.
            try {
                session.repository.unlock(session.file.getPath(), session.userLockKey);
                session.highlightPath = session.file.getPath();
            } catch (Exception e) {
            }
            session.file = null;
            session.editorFactories = null;
            session.editorChannel = null;
            session.activeEditor = 0;
        }
    }
}
