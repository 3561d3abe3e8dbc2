package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCard;

/**
 * Replaces the current vcard with a new empty one.
 */
public class NewVCard implements ICommand {

	public NewVCard() {
	}

	/**
	 * Implements <code>ICommand.execute()</code> by assigning the current
	 * {@link VCard} a new empty one, to be edited.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		// Only the in memory card is replaced. The rdf model, the xml document and the other
		// session fields stay as they were.
		session.card = new VCard();
	}
}
