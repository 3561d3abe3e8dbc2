package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;

/**
 * Adds a new address to the in memory vcard
 */
public class AddAddress implements ICommand {

	public AddAddress() {
	}

	/**
	 * Implements <code>ICommand.execute()</code> by adding a new BLANK address to the in memory
	 * vcard object.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		// The cast requires the vcard editor's SessionData; any other session type throws
		// ClassCastException before the card changes.
		SessionData session = (SessionData)baseSession;
		session.card.newAdr();
	}
}
