/*
 * Sets or clears the highlighted tree node from the path parameter. The value none clears it; any
 * other path must be readable and is expanded and highlighted.
 */
package edu.columbia.ais.portal.cms.contentmanager.commands;

import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.contentmanager.CMModel;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.contentmanager.ICommand;

public class HighlightNode implements ICommand {
    public void execute(CMSessionData session)
            throws Exception {
        // get the path to highlight
        String path = session.runtimeData.getParameter("path");
        if (path.equals("none")) {
            session.highlightPath = null;
        } else {
            if (!session.hasPermission("Read", path)) {
                throw new CMSException(7);
            }
            // highlightPath is stored before the model calls, so it stays set even if they throw.
            session.highlightPath = path;
            CMModel.expandRepositoryNodeRecursive(session.highlightPath, session);
            CMModel.highlightNode(session.highlightPath, session);
        }
    }
}
