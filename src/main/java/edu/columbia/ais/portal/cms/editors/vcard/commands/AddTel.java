package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;

/**
 * Adds a new phone number to the in memory vcard
 */
public class AddTel implements ICommand {

	public AddTel() {
	}

	/**
	 * Implements <code>ICommand.execute()</code> by adding a new BLANK phone number to the in memory
	 * vcard object.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		// "TEL" must match the name DeleteTel passes to getObjects, so new numbers can later be
		// found and removed.
		session.card.newObject("TEL");
	}
}
