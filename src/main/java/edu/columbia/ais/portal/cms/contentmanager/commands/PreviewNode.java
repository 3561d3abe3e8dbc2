/*
 * Renders a preview of one repository file into the project's preview file system and stores the
 * resulting publication report on the session. The file comes from the previewPath parameter and
 * an optional edition: the current version, the user's temp draft, or a numbered edition. Its file
 * holder is processed under the new request's ID before PublicationService runs the request. If
 * loading the file or processing the holder throws, the request falls back to rendering the path
 * itself with the base preview URL. A bad-mount failure on a promptable preview file system queues
 * this command for a rerun instead of failing.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.L10n;
import edu.columbia.ais.portal.cms.PublicationService;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;
import edu.columbia.ais.portal.cms.engine.RenderingRequestImpl;

import org.jasig.portal.services.LogService;

public class PreviewNode implements ICommand {
    public void execute(CMSessionData session) throws Exception {
        String path = session.runtimeData.getParameter("previewPath");

        if (session.hasPermission("Read", path)) {
            session.lastReport = null;

            try {
                // The flag is set on the shared runtime data, which is the same object queued with
                // the command if a mount prompt is needed.
                session.runtimeData.setParameter("PublicationServiceRequest", "true");
                IFileSystemManager rman = session.project.getRepositoryManager();
                IFileSystemManager pman = session.project.getPreviewManager();


                String edition = session.runtimeData.getParameter("edition");

                LogService.instance().log(LogService.DEBUG, "Trying to preview " + path + " edition " + edition);

                RenderingRequestImpl request = null;
                String[] urls = null;

                try {
                    File file = null;

                    // A blank or missing edition loads the current file and "temp" loads the draft
                    // stored under the user's lock key. Anything else must parse as an edition
                    // number, so "3" loads edition 3; a non-numeric value throws and lands in the
                    // fallback below.
                    if (edition == null || edition.trim().equals("")) {
                        file = rman.getFile(path);
                    }
                    else if ("temp".equals(edition)) {
						file = rman.getTempFile(path, session.userLockKey);
                    }
                    else {
                        file = rman.getFile(path, Integer.parseInt(edition));
                    }

                    urls = session.project.getPreviewURLs(file.getPath());

                    request = new RenderingRequestImpl(session.project, rman, pman, new File[]{file}, session.userLockKey, session);

					// The holder for the path is bound to the loaded file and tagged with the
					// request ID, processed, then stored back under that same ID.
					FileHolder holder = session.project.getFileHolder(path, null);
					holder.setFile(file);
					holder.requester = request.getID();					

					session.project.processFileHolder(holder, request.getID());

					session.project.setFileHolder(holder, request.getID());

                } catch (Exception e) {
                    // Any failure in the inner block is absorbed here, including a
                    // FileSystemException, and the preview falls back to the whole path and the
                    // base preview URL. So the outer mount-prompt handler sees only failures from
                    // the manager lookups, this fallback, or processing the request.
                    urls = new String[]{session.project.getBasePreviewURL()};
                    request = new RenderingRequestImpl(session.project, rman, pman, path, session.userLockKey, session);
                }

                // The preview needs only Read, is forced, and does not delete unknown files in the
                // target.
                request.setRequiredPermissions(new String[]{"Read"});
                request.setForced(true);
                request.setDeleteUnknown(false);

                session.publicationReport = PublicationService.processRequest(request);
                session.publicationReport.setBaseUrl(session.project.getBasePreviewURL());
                session.publicationReport.setRequestType(PREVIEW);
                session.publicationReport.setTitle(L10n.getLocalizedString(session, "PREVIEWING", new String[]{session.project.getTitle(), path}));
                session.publicationReport.setURLs(urls);

            } catch (FileSystemException fe) {
                // Only a bad-mount failure on a preview file system that asks for a prompt is
                // deferred. The session keeps this command, its runtime data and the file system
                // to prompt for, and the command returns without a report.
                if (fe.getType().equals("BAD_MOUNT_ARGUMENTS")
                    && session.project.getPreviewFileSystem().needsPrompt) {
                    session.queuedCommand = this;
                    session.queuedRuntime = session.runtimeData;
                    session.promptForArg = session.project.getPreviewFileSystem();
                }
                else {
                    throw fe;
                }
            }
            
        } else {
            throw new CMSException(7);
        }
    }
}
