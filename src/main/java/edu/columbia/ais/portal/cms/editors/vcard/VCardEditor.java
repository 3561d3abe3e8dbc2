/*
 * Drives the vcard editor. startSession reads the file's metadata and model, and rewraps the file
 * so its metadata comes from that resource. It then converts any existing vcard from RDF and
 * renders the model as XML. getStyleSheetParams writes the session card back into the model, then
 * passes a download URL, a random value, the current screen and any pending feedback, clearing the
 * feedback.
 */
package edu.columbia.ais.portal.cms.editors.vcard;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.impl.FileDataLoader;
import edu.columbia.ais.filesystem.impl.ResourceMetaDataLoader;
import edu.columbia.ais.portal.cms.DocumentFactory;
import edu.columbia.ais.portal.cms.IEditor;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.vcard.model.RDFConverter;
import edu.columbia.ais.portal.cms.vocabulary.CUVCARD;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class VCardEditor implements IEditor {

	Random random = new Random();

	public VCardEditor() {

	}

	public void endSession(BaseSessionData d) {
	}

	public Map getStyleSheetParams(BaseSessionData d) throws Exception {
		SessionData session = (SessionData) d;

		// Runs before the parameters are built, so the XML reflects edits to the card. It does
		// nothing when no card is set.
		VCardHelper.updateSessionFromVCard(session);

		Map params = new HashMap();
		params.put(
			"downloadActionURL",
			d.runtimeData.getBaseWorkerURL("download", true));

		// The random value is sent as its own parameter rather than appended to the URL.
		params.put("random", String.valueOf(random.nextLong()));

		if (session.screen != null)
			params.put("screen", session.screen);

		// Fill in any feedback if appropriate
		if (session.feedback != null) {
			params.put("feedback", session.feedback);
			session.feedback = null;
		}

		return params;
	}

	public String getStylesheetTitle(BaseSessionData d) {
		return "main";
	}

	public String getStyleSheetSetLocation() {
		return "VCardEditor.ssl";
	}

	public String getResourceBundleName() {
		return "edu.columbia.ais.portal.cms.locale.VCard";
	}

	public void startSession(BaseSessionData d) throws Exception {
		SessionData session = (SessionData) d;

		// Read before session.file is replaced below, because the new file's metadata loader is
		// built from this resource.
		session.metadata = session.file.getMetaData();
		session.model = session.metadata.getModel();

		// wrap the file so its metadata comes from the session's resource
		session.file =
			new File(
				session.file.getPath(),
				new FileDataLoader(
					session.file),
				new ResourceMetaDataLoader(
					session.metadata),
				session.file.getCreator());

		// find the vcard present (if any)
		if (session.metadata.hasProperty(CUVCARD.VCARD)) {
			session.cardRDF =
				session
					.metadata
					.getProperty(CUVCARD.VCARD)
					.getResource();
			// Without a VCARD property the card is not assigned here, and updateSessionFromVCard
			// acts only on a non-null card.
			session.card = RDFConverter.RDFToVCard(session.cardRDF); 
		}
		
		//put the model into the XML form.
		session.xml = DocumentFactory.getRDFDocument(session.model,
		                                             session.project.getResolver());
	}

}
