/*
 * Finds the repository file behind a URL and highlights it in the session's tree. The URL is tried
 * against the publish, build and preview base URLs and finally against "/". The first base that
 * yields an existing repository file wins. A match must be readable, and its node is then expanded
 * and highlighted; otherwise a localized feedback message is set.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.ICMSConstants;
import edu.columbia.ais.portal.cms.L10n;
import edu.columbia.ais.portal.cms.contentmanager.CMModel;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;

public class FindByURL implements ICommand, ICMSConstants {
    protected static String getRepositoryMatch(String URL, String baseurl,
            CMSessionData session)
            throws FileSystemException {
        String r = null;
        // first test out the URL to see if we can get a match
        if (URL.startsWith(baseurl)) {
            // Example: with base /site/ and URL /site/a/b.html the output path is /a/b.html; the
            // project maps that to a repository path, which counts only if it is a file.
            String outputPath = new StringBuffer().append("/")
                    .append(URL.substring(baseurl.length()))
                    .toString();

            String path = session.project.getRepositoryPath(outputPath);
            if (path != null && session.repository.isFile(path)) {
                r = path;
                // we got a match, now highlight the matching output element
                String id = session.project.getOutputElementID(path, outputPath);
                if (id != null) {
                    CMModel.highlightOutput(id, session);
                }
            }
        }

        return r;
    }

    public void execute(CMSessionData session)
            throws Exception {
        // get the URL
        String URL = session.runtimeData.getParameter("url").trim();
        String match = getRepositoryMatch(URL, session.project.getBasePublishURL(), session);
        if (match == null) {
            match = getRepositoryMatch(URL, session.project.getBaseBuildURL(), session);
        }
        if (match == null) {
            match = getRepositoryMatch(URL, session.project.getBasePreviewURL(), session);
        }
        if (match == null) {
            // With the bare "/" base, the URL is taken as already relative to the output root, so
            // /a.html becomes output path /a.html.
            match = getRepositoryMatch(URL, "/", session);
        }

        if (match != null) {
            if (!session.hasPermission("Read", match)) {
                throw new CMSException(7);
            }
            // enrich the model
            CMModel.expandRepositoryNodeRecursive(match, session);
            CMModel.highlightNode(match, session);
        } else {
            session.feedback = L10n.getLocalizedString(session, "NO_URL_MATCH", URL);
        }
        // highlightPath is assigned even when nothing matched, which clears any earlier highlight.
        session.highlightPath = match;
    }
}
