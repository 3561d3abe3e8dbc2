package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;

/**
 * Removes a photo from the current vcard object
 */
public class DeletePhoto implements ICommand {

	/**
	 * Implements <code>ICommand.execute()</code>, which removes the photo from the
	 * vcard.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		// Passes every PHOTO object in one call, unlike the other delete commands, which pick a
		// single match by request parameter.
		session.card.delete(session.card.getObjects("PHOTO"));
	}
}
