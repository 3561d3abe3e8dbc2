/*
 * Sets the editor's display mode from the request's mode parameter.
 */
package edu.columbia.ais.portal.cms.editors.dublincore.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.dublincore.SessionData;

/**
 * Class ChangeMode
 * 
 */
public class ChangeMode implements ICommand {

	// constructor for class
	public ChangeMode() {}
    
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
        
		// A missing parameter stores null, which then goes to the stylesheet as the mode.
		session.mode = session.runtimeData.getParameter("mode");
	}
}
