/*
 * Deletes either the user's temp draft or one numbered edition of a file, holding an exclusive
 * lock on the path during the deletion. The file is refreshed in the session model afterwards.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.contentmanager.CMModel;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;

public class RemoveEdition implements ICommand {
    public void execute(CMSessionData session) throws Exception {
        String edition = session.runtimeData.getParameter("edition"),
                path = session.runtimeData.getParameter("path");


        // A temp draft can be removed without Delete permission; a numbered edition needs it.
        if (session.hasPermission("Delete", path) || edition.equals("temp")) {
			session.repository.lock(path, session.userLockKey, IFileSystemManager.EXCLUSIVE_LOCK);
            
            try {
                if (edition.equals("temp")) {
                    session.repository.deleteTempFile(path, session.userLockKey);
                }
                else {
                    // A non-numeric edition throws NumberFormatException here, after the lock is
                    // taken; the finally block still unlocks.
                    int index = Integer.parseInt(edition);
                    session.repository.deleteFileEdition(path, index, session.userLockKey);
                }
            } finally {
                // Releases the lock taken above even when the deletion throws.
                session.repository.unlock(path, session.userLockKey);
            }
            CMModel.refreshFile(path, session);
        }
        else {
            throw new CMSException(7);
        }
    }
}
