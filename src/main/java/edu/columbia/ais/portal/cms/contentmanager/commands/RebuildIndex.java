/*
 * Rebuilds the repository's search index from scratch for users with Write permission at the root.
 * The existing index is deleted first, then an indexing request over the whole repository from "/"
 * runs through PublicationService. The resulting report is titled with the project name.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.IRequest;
import edu.columbia.ais.portal.cms.L10n;
import edu.columbia.ais.portal.cms.PublicationService;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;
import edu.columbia.ais.portal.cms.engine.IndexingRequestImpl;

public class RebuildIndex implements ICommand {
    public void execute(CMSessionData session) throws Exception {
        if (session.hasPermission("Write", "/")) {
            session.runtimeData.setParameter("PublicationServiceRequest", "true");
			// Deletion comes before the indexing request, so the rebuild starts from an empty
			// index rather than adding to the old one.
			session.repository.deleteIndex();
            IRequest request = new IndexingRequestImpl(session.repository, "/");
            session.publicationReport = PublicationService.processRequest(request);
            session.publicationReport.setTitle(L10n.getLocalizedString(session, "REBUILDING", session.project.getTitle()));
        }
        else {
            throw new CMSException(7);
        }
    }
}
