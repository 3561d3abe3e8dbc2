package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.VCardHelper;
import edu.columbia.ais.portal.cms.editors.vcard.model.RDFConverter;

/**
 * Clears the vcards from the rdf model and clears
 * the current card from the user session.
 */
public class DeleteVCard implements ICommand {

	/**
	 * Implements <code>ICommand.execute()</code>, which removes all vcards from
	 * the rdf model and rebuilds the session document.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		RDFConverter.removeAllVCards(session.model);
		// The card is cleared before the rebuild, so updateSessionFromVCard sees no current card.
		session.card = null;
		// The document is regenerated after removal so the session xml no longer lists the deleted
		// cards.
		session.xml = DocumentFactory.getRDFDocument(session.model, session.project.getResolver());
		VCardHelper.updateSessionFromVCard(session);
	}
}
