/*
 * Publishes built output from the project's build file system to its publish file system, using a
 * copying request handled by PublicationService. The resulting report is stored on the session.
 * For a single file it copies each output path the project maps that file to; for a directory it
 * hands the whole path to the request. needsMount tracks which file system is being opened, so a
 * bad-mount failure can prompt for that one's arguments and queue the command for a rerun.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystem;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.L10n;
import edu.columbia.ais.portal.cms.PublicationService;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;
import edu.columbia.ais.portal.cms.engine.CopyingRequestImpl;

import org.jasig.portal.services.LogService;

public class PublishNode implements ICommand {
    public void execute(CMSessionData session) throws Exception {
        String path = session.runtimeData.getParameter("path");


        // A missing or whitespace-only path defaults to "/", so publishing with no path covers the
        // whole project.
        if (path == null || path.trim().equals("")) {
            path = "/";
        }

        if (session.hasPermission("Publish", path)) {


            // Reassigned just before each manager is obtained. A mount failure in getBuildManager
            // prompts for the build file system; a failure in getPublishManager or later prompts
            // for the publish file system.
            FileSystem needsMount = null;

            session.lastReport = null;

            try {
                session.runtimeData.setParameter("PublicationServiceRequest", "true");
                needsMount = session.project.getBuildFileSystem();

                IFileSystemManager rman = session.project.getBuildManager();
                needsMount = session.project.getPublishFileSystem();

                IFileSystemManager pman = session.project.getPublishManager();


                CopyingRequestImpl request = null;

                // For a file, the request copies the files at its output paths, each loaded from
                // the build manager; with no output paths the array is empty.
                if (!rman.isDirectory(path)) {
                    String[] outputPaths = session.project.getOutputPaths(path);

                    File[] files = new File[outputPaths.length];

                    for (int i = 0; i < outputPaths.length; i++) {
                        files[i] = rman.getFile(outputPaths[i]);
                    }

                    request = new CopyingRequestImpl(session.project, rman, pman, files, session.userLockKey, session);

                } else {
                    request = new CopyingRequestImpl(session.project, rman, pman, path, session.userLockKey, session);
                }

                // Only "true", ignoring surrounding whitespace, forces the copy; any other value
                // leaves the request's default.
                String force = session.runtimeData.getParameter("force");
                if (force != null && force.trim().equals("true")) {
                    request.setForced(true);
                }

                request.setRequiredPermissions(new String[]{"Publish"});
                session.publicationReport = PublicationService.processRequest(request);
                session.publicationReport.setBaseUrl(session.project.getBasePublishURL());
                session.publicationReport.setRequestType(PUBLISH);
                session.publicationReport.setTitle(L10n.getLocalizedString(session, "PUBLISHING", new String[]{session.project.getTitle(), path}));
                session.publicationReport.setURLs(new String[]{session.project.getBasePublishURL()});

            } catch (FileSystemException fe) {
                // Failures other than a promptable bad mount are logged before being rethrown.
                if (fe.getType().equals("BAD_MOUNT_ARGUMENTS") && needsMount.needsPrompt) {
                    session.queuedCommand = this;
                    session.queuedRuntime = session.runtimeData;
                    session.promptForArg = needsMount;
                } else {
                    LogService.instance().log(LogService.ERROR, fe);
                    throw fe;
                }
            }

        } else {
            throw new CMSException(7);
        }
    }
}
