package edu.columbia.ais.portal.cms.editors.xml.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.xml.SessionData;
import edu.columbia.ais.portal.cms.editors.xml.XmlEditorModel;

/**
 * Marks all nodes under the given one in the tree as editable.
 */
public class UnlockAll implements ICommand {
	public void execute(BaseSessionData session) throws Exception {
        String position = session.runtimeData.getParameter("position");
        XmlEditorModel.markEditableRecursive((SessionData)session, position);
	}
}
