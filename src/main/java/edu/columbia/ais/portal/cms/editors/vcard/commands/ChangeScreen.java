package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;

/**
 * Changes the screen which the user has opened.
 */
public class ChangeScreen implements ICommand {

	public ChangeScreen() {
	}

	/**
	 * Implements <code>ICommand.execute()</code> by changing the screen parameter
	 * of the user session.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		// Whatever the request sends under "screen" becomes the current screen; this command
		// checks it against no list of allowed names.
		session.screen = session.runtimeData.getParameter("screen");
	}
}
