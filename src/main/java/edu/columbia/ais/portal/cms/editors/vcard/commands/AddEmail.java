package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;

/**
 * Adds an email address to the in memory vcard
 */
public class AddEmail implements ICommand {

	public AddEmail() {
	}

	/**
	 * Implements <code>ICommand.execute()</code> by adding a new BLANK email to the in memory
	 * vcard object.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		// "EMAIL" must match the name DeleteEmail passes to getObjects, or added entries could not
		// later be found and removed.
		session.card.newObject("EMAIL");
	}
}
