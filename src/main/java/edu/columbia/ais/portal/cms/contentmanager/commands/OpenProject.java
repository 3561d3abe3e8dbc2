/*
 * Opens a project for the content manager session and seeds the session's XML model with the
 * repository root. It takes the project already on the session, or else looks one up by the
 * request's key. It then checks Read permission at the root and attaches the project's repository
 * manager. If mounting fails with bad mount arguments on a file system that needs a prompt, the
 * command queues itself with the current runtime data. Any other file system failure clears the
 * project and repository from the session and rethrows.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.ProjectFactory;
import edu.columbia.ais.portal.cms.contentmanager.CMModel;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;

import org.w3c.dom.Element;

public class OpenProject implements ICommand {

    public void execute(CMSessionData session) throws Exception {
        Project p = null;

        // Because session.project is assigned before the repository is opened, a queued rerun
        // after a mount prompt takes the else branch and reuses that project.
        if (session.project == null) {
            p = ProjectFactory.getProject(session.runtimeData.getParameter("key"));
        }
        else {
            p = session.project;
        }

        if (session.hasPermission(p.getPermissionsOwnerToken(), "Read", "/")) {
            // Set before the repository manager is fetched so the catch block below can reach the
            // repository file system through session.project.
            session.project = p;
            
            try {
                session.repository = p.getRepositoryManager();

                Element e = CMModel.getRepositoryNodeRoot(session);

                // The root node is created already marked expanded and not a file;
                // expandRepositoryNode then fills in its children and highlightNode selects it.
                Element root = session.model.createElement("node");
                root.setAttribute("path", "/");
                root.setAttribute("name", "/");
                root.setAttribute("label", "/");
                root.setAttribute("expanded", "true");
                root.setAttribute("isFile", "false");
                e.appendChild(root);

                CMModel.expandRepositoryNode("/", session);
                CMModel.highlightNode("/", session);
            } catch (FileSystemException fe) {
                if (fe.getType() == "BAD_MOUNT_ARGUMENTS"
                    && session.project.getRepositoryFileSystem().needsPrompt) {
                    session.queuedCommand = this;
                    session.queuedRuntime = session.runtimeData;
                    session.promptForArg = session.project.getRepositoryFileSystem();
                }

                else {
                    session.project = null;
                    session.repository = null;
                    throw fe;
                }
            }

            // Reached after a queued mount prompt as well, since that branch does not rethrow.
            if (p != null) {
                CMModel.updateProjectDef(session);
            }
        }
        else {
            throw new CMSException(7);
        }
    }
}
