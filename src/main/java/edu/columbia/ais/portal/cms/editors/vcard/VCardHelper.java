package edu.columbia.ais.portal.cms.editors.vcard;

import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.editors.vcard.model.RDFConverter;
import edu.columbia.ais.portal.cms.vocabulary.CUVCARD;

public class VCardHelper {

	/**
	 * update the metadata with the vcard to the RDF format.
	 * @param sessionData SessionData session data.
	 * @throws CMSException any exception occurs in converting and stroing data.
	 */
		public static void updateSessionFromVCard(SessionData sessionData) throws CMSException {
			
			// Does nothing while card is null. Existing vcards are removed first so repeated calls
			// replace the vcard instead of adding another anonymous resource each time.
			if (sessionData.card != null) {
				// remove every vcard referenced anywhere in the model 
				RDFConverter.removeAllVCards(sessionData.model);
	
				//create a new vcard resource
				sessionData.cardRDF = sessionData.model.createResource();
				// store
				RDFConverter.vCardToRDF(
					sessionData.card,
					sessionData.cardRDF);
	
				//attach the vcard resource to the meta data
				sessionData.metadata.addProperty(
					CUVCARD.VCARD,
					sessionData.cardRDF);
	
				//rebuild the rdf document
				sessionData.xml = DocumentFactory.getRDFDocument(sessionData.model, sessionData.project.getResolver());
			}
		}
}
