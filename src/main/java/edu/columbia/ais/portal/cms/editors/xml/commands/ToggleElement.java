/*
 * Passes the "position" request parameter, together with the session, to
 * XmlEditorModel.toggleElement; the session must be the XML editor's SessionData.
 */
package edu.columbia.ais.portal.cms.editors.xml.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.xml.SessionData;
import edu.columbia.ais.portal.cms.editors.xml.XmlEditorModel;

/**
 * Toggles the expand/collapse state of a node in the model tree.
 */
public class ToggleElement implements ICommand {
    public void execute(BaseSessionData session) throws Exception {
        String position = session.runtimeData.getParameter("position");
        // Any other session type makes this cast throw ClassCastException before the model is
        // touched.
        XmlEditorModel.toggleElement((SessionData)session, position);
    }
}
