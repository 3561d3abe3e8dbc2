package edu.columbia.ais.portal.cms.editors.xml.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.xml.SessionData;
import edu.columbia.ais.portal.cms.editors.xml.XmlEditorModel;

/**
 * Starting at a given node in the model tree, collapses all of the 
 * elements under that point in the tree. The point is designated by the
 * "position" request parameter.
 */
public class CollapseAll implements ICommand {
    public void execute(BaseSessionData session) throws Exception {
        String position = session.runtimeData.getParameter("position");
        XmlEditorModel.collapseAll((SessionData)session, position);
   }
}
