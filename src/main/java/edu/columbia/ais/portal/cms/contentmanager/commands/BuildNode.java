/*
 * Handles a build request. It resolves the target path, using the root when the parameter is
 * absent or blank, and checks Build permission. It then creates a rendering request from the
 * repository and build file systems and hands it to PublicationService. The returned tracker is
 * stored on the session along with its title, base URL and output URL. If a file system fails with
 * bad mount arguments and can prompt for them, the command queues itself with the current runtime
 * data so it can be rerun.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.filesystem.FileSystem;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.L10n;
import edu.columbia.ais.portal.cms.PublicationService;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;
import edu.columbia.ais.portal.cms.engine.RenderingRequestImpl;

public class BuildNode implements ICommand {
    public void execute(CMSessionData session)
            throws Exception {
        // get the path to build
        String path = session.runtimeData.getParameter("path");
        if (path == null || path.trim()
                .equals("")) {
            path = "/";
        }

        if (session.hasPermission("Build", path)) {

            // build the selected subtree
            FileSystem needsMount = null;
            session.lastReport = null;
            try {
                session.runtimeData.setParameter("PublicationServiceRequest", "true");
                // needsMount follows the file system whose manager is fetched next, so the catch
                // below prompts for the one that could not mount.
                needsMount = session.project.getRepositoryFileSystem();
                IFileSystemManager rman = session.project.getRepositoryManager();
                needsMount = session.project.getBuildFileSystem();
                IFileSystemManager pman = session.project.getBuildManager();

                RenderingRequestImpl request = new RenderingRequestImpl(session.project,
                        rman, pman, path, session.userLockKey, session);

                // get the forced processing flag
                String force = session.runtimeData.getParameter("force");
                // Only the value true, ignoring surrounding spaces, forces processing; any other
                // value leaves the default.
                if (force != null && force.trim()
                        .equals("true")) {
                    request.setForced(true);
                }

                request.setRequiredPermissions(new String[]{"Build"});
                session.publicationReport = PublicationService.processRequest(request);
                session.publicationReport.setBaseUrl(session.project.getBaseBuildURL());

                session.publicationReport.setRequestType(BUILD);
                session.publicationReport.setTitle
                        (L10n.getLocalizedString(session, "BUILDING", new String[]{
                                session.project.getTitle(), path}));
                session.publicationReport
                        .setURLs(new String[]{session.project.getBaseBuildURL()});
            } catch (FileSystemException fe) {
                if (fe.getType()
                        .equals("BAD_MOUNT_ARGUMENTS") && needsMount.needsPrompt) {
                    // Returning here instead of throwing lets the caller prompt for mount
                    // arguments and then rerun this same command with the saved runtime data.
                    session.queuedCommand = this;
                    session.queuedRuntime = session.runtimeData;
                    session.promptForArg = needsMount;
                    return;
                }
                throw fe;
            }
        } else {
            // Without Build permission on the path, a CMSException is thrown and nothing is queued
            // or started.
            throw new CMSException(7);
        }
    }
}
