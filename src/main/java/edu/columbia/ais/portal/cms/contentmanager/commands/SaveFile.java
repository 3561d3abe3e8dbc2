/*
 * Commits the file open in the editor as a stored version, after writing the request's comment and
 * the editor's display name into its metadata. It then deletes the user's temp draft for that path
 * and refreshes the path in the model. The finally block tries to unlock and highlight the path,
 * then clears the session's editing state whether the save succeeded or threw.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.portal.cms.contentmanager.CMModel;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;
import edu.columbia.ais.portal.cms.vocabulary.CUCMS;

import org.jasig.portal.security.IPerson;
import org.jasig.portal.services.EntityNameFinderService;

public class SaveFile implements ICommand {
	public void execute(CMSessionData session) throws Exception {
		String path = session.file.getPath();

		try {
			Resource metadata = session.file.getMetaData();

			if (metadata.hasProperty(CUCMS.comment)) {
				metadata.getProperty(CUCMS.comment).changeObject(session.runtimeData.getParameter("comment"));
			} else {
				metadata.addProperty(CUCMS.comment, session.runtimeData.getParameter("comment"));
			}

			// The editor's display name is resolved from the portal person's entity key through
			// the IPerson name finder.
			String editor = EntityNameFinderService.instance().getNameFinder(IPerson.class).getName(session.staticData.getPerson().getEntityIdentifier().getKey());

			if (metadata.hasProperty(CUCMS.editor)) {
				metadata.getProperty(CUCMS.editor).changeObject(editor);
			} else {
				metadata.addProperty(CUCMS.editor, editor);
			}

			// The draft is deleted only after storeFile returns, so a failed store leaves the temp
			// draft in place.
			session.repository.storeFile(session.file.getPath(), session.file.getInputStream(), metadata, session.userLockKey, true);
			session.repository.deleteTempFile(session.file.getPath(), session.userLockKey);
			CMModel.refreshFile(path, session);
		} catch (Exception e) {
			throw e;
		} finally {
			// Unlock failures are swallowed so the editing state below is still cleared;
			// highlightPath stays unset in that case.
			try {
				session.repository.unlock(session.file.getPath(), session.userLockKey);
				session.highlightPath = session.file.getPath();
			} catch (Exception e) { };

			session.file = null;
			session.editorChannel = null;
			session.editorFactories = null;
			session.activeEditor = 0;
		}
	}
}
