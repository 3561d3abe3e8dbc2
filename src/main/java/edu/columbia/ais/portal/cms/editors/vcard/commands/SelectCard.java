/*
 * Selects which vcard in the session's RDF model is edited, based on the cardURI request
 * parameter. Either all vcards are removed from the model and the session document is rebuilt, or
 * the resource with that URI is converted into the session card and the session is refreshed from
 * it.
 */
package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.VCardHelper;
import edu.columbia.ais.portal.cms.editors.vcard.model.RDFConverter;

/**
 * Selects a card to edit
 */
public class SelectCard implements ICommand {

	public SelectCard() {
	}

	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		String cardURI = session.runtimeData.getParameter("cardURI");
		// "none" drops all vcards from the model instead of selecting one
		if (cardURI.equals("none")) {
			RDFConverter.removeAllVCards(session.model);
			// The document is rebuilt from the model after the removal, so session.xml matches the
			// model as it is now.
			session.xml = DocumentFactory.getRDFDocument(session.model, session.project.getResolver());
		} else {
			session.card = RDFConverter.RDFToVCard(session.model.getResource(cardURI));
			VCardHelper.updateSessionFromVCard(session);
		}
	}
}
