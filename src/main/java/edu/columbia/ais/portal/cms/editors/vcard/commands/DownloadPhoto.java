package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.filesystem.impl.ByteArrayDataLoader;
import edu.columbia.ais.portal.cms.ContentTypes;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCard;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCardBinary;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCardObject;

/**
 * Prepares a photo for download
 */
public class DownloadPhoto implements ICommand {

	/**
	 * Implements <code>ICommand.execute()</code> by getting the photo from the current
	 * {@link VCard} and storing a loader for it in the session variable
	 * <code>downloadLoader</code>, along with a file name and content type.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		VCardObject photo = session.card.getObject("PHOTO");
		// Nothing is prepared unless the photo is held as binary data; otherwise the download
		// fields keep their earlier values.
		if (photo instanceof VCardBinary) {
			VCardBinary bin = (VCardBinary)photo;
			session.downloadLoader = new ByteArrayDataLoader(bin.getData());
			String type = bin.getParameters().getValue("TYPE").toLowerCase();
			// TYPE may hold only a subtype; e.g. "JPEG" becomes "image/jpeg" before the extension
			// lookup.
			if (!type.startsWith("image/")) {
				type = "image/" + type;
			}
			String ext = ContentTypes.getPreferredExtension(type);
			// Keeps the file name up to and including its last dot, then appends the photo
			// extension; e.g. "card.rdf" becomes "card." followed by that extension, as does "card".
			String name = session.file.getName();
			session.downloadFilename = (name.lastIndexOf('.') < 0 ? name + "." : name.substring(0, name.lastIndexOf('.') + 1)) + ext;
			session.downloadContentType = type;
		}
	}
}
