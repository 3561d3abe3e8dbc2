package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.L10n;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.contentmanager.CMModel;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;

import org.jasig.portal.services.LogService;

public class OpenFile implements ICommand {
    public void execute(CMSessionData session)
            throws Exception {
        // get the path to open
        String path = session.runtimeData.getParameter("path");

        // Opening for editing requires both Read and Write permission.
        if (session.hasPermission("Read", path) && session.hasPermission("Write", path)) // check for editable
        {

            // the edition parameter is used by the compare views to open
            // a special edition of the file. otherwise always active node
            String edition = session.runtimeData.getParameter("edition");

            // check to see if the edition param is an integer
            int e = -1;
            // A missing or non-integer edition leaves e at -1, which opens the active edition
            // unless the value is "temp".
            try {
                e = Integer.parseInt(edition);
            } catch (Exception x) {
            }

            File file;
            if ("temp".equals(edition)) {
                file = session.repository.getTempFile(path, session.userLockKey);
            } else {
                if (e >= 0) {
                    // Negative edition numbers also fall through to the active edition.
                    file = session.repository.getFile(path, Integer.parseInt(edition));
                } else {
                    // just open the active edition
                    file = session.repository.getFile(path);
                }
            }

            // copy the file to memory before we open it so that the
            // file handle can be closed in our session bean
            file = Project.getInMemoryCopy(file);

            // get the servants to manage the content for this node
            session.editorFactories = session.project.getServantFactories(file.getPath());
            // Without servant factories, only a debug message is logged. No lock is taken, no
            // feedback is given and nothing opens.
            if (session.editorFactories.length > 0) {
                // Session state is set up only once the lock is held. Otherwise feedback names the
                // lock holder.
                if (session.repository.lock(file.getPath(), session.userLockKey, IFileSystemManager.EXCLUSIVE_LOCK)) {
                    // build an updated editor model
                    CMModel.listEditors(session);

                    // store the file in the session
                    session.file = file;

                    // get an initial servant
                    session.activeEditor = 0;
                    // Starts on the first editor, matching activeEditor = 0, which ChangeEditor
                    // compares against.
                    session.editorChannel = session.editorFactories[ 0 ].getEditorServant(session.file, session.project,
                            session.locale);
                    // pass static data to the new editor as an initialization
                    session.editorChannel.setStaticData(session.staticData);

                    // update preview booleans
                    CMModel.updateSessionPreviewBooleans(session);
                } else {
                    // report who holds the lock on the file
                    session.feedback = L10n.getLocalizedString(session,
                            "FILE_IS_LOCKED", new String[]{
                                path, session.repository.whoHasLock(path)});
                }
            } else {
                LogService.instance().log(LogService.DEBUG,
                        new StringBuffer().append("unable to find factory for type ")
                                .append(CMModel.getContentType(path, session))
                                .toString());
            }
        } else {
            throw new CMSException(7);
        }
    }
}
