package edu.columbia.ais.portal.cms.editors.xml.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.xml.SessionData;
import edu.columbia.ais.portal.cms.editors.xml.XmlEditorModel;

/**
 * Toggles the mode of the element at the "togglePosition" in the model tree.
 */
public class ToggleElementMode implements ICommand {
    public void execute(BaseSessionData session) throws Exception {
        String position = session.runtimeData.getParameter("togglePosition");
        XmlEditorModel.toggleElementMode((SessionData)session, position);
    }
}
