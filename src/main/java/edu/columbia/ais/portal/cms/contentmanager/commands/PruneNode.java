/*
 * Removes empty directories beneath the dir parameter, bottom-up, then refreshes that path in the
 * session's model. pruneRecursive descends into subdirectories first, so a parent emptied by
 * pruning its children can be deleted in the same pass.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.contentmanager.CMModel;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;

import org.jasig.portal.AuthorizationException;

public class PruneNode implements ICommand {
    public void execute(CMSessionData session) throws Exception {
        String path = session.runtimeData.getParameter("dir");

        // Pruning runs only when dir is given and names a directory; the refresh below runs either
        // way.
        if (path != null && session.repository.isDirectory(path)) {
            pruneRecursive(session.repository, path, session);
        }

        CMModel.refreshFile(path, session);
    }

    protected static void pruneRecursive(IFileSystemManager manager, String dir, CMSessionData session) throws FileSystemException, AuthorizationException {
        String[] files = manager.listFiles(dir);
        String[] dirs = manager.listDirectories(dir);

        for (int i = 0; i < dirs.length; i++) {
            pruneRecursive(manager, dirs[i], session);
        }

        // Re-listing lets a parent whose subdirectories were all just deleted count as empty. For
        // example, if /a holds only an empty /a/b, /a/b is removed first and then /a, given Delete
        // permission on both.
        dirs = manager.listDirectories(dir); //now with any deleted subs removed by pruning

        // Directories the project requires, those still holding files, and those without Delete
        // permission are kept. The exclusive lock is taken under the user's lock key, and the same
        // key is passed to deleteDirectory.
        if (!session.project.isRequired(dir) && files.length == 0 && dirs.length == 0 && session.hasPermission("Delete", dir)) {
            manager.lock(dir, session.userLockKey, IFileSystemManager.EXCLUSIVE_LOCK);
            manager.deleteDirectory(dir, session.userLockKey);
        }
    }
}
