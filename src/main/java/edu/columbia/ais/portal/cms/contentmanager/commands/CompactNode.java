/*
 * Starts compaction of a repository subtree, using the root when the path is absent or blank, and
 * requires Delete permission on it. PublicationService processes the compacting request. The
 * returned tracker becomes the session's publication report, is linked back to the request, and is
 * given a localized title.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.L10n;
import edu.columbia.ais.portal.cms.PublicationService;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;
import edu.columbia.ais.portal.cms.engine.CompactingRequestImpl;

public class CompactNode implements ICommand
{
  public void execute(CMSessionData session) throws Exception
  {
    // get the path to compact
    String path = session.runtimeData.getParameter("path");
    if (path == null || path.trim().equals(""))
    {
      path = "/";
    }

    if (session.hasPermission("Delete", path))
    {
      // compact the selected subtree
      session.runtimeData.setParameter("PublicationServiceRequest", "true");
      IFileSystemManager rman = session.project.getRepositoryManager();
      CompactingRequestImpl request = new CompactingRequestImpl(rman, path);
      session.publicationReport = PublicationService.processRequest(request);
      // The tracker for this request is handed back to it only after processRequest has returned
      // it.
      request.setRequestTracker(session.publicationReport);
      session.publicationReport.setTitle(L10n.getLocalizedString(session, "COMPACTING",
          new String[] { session.project.getTitle(), path }));
    }
    else
    {
      throw new CMSException(7);
    }
  }
}
