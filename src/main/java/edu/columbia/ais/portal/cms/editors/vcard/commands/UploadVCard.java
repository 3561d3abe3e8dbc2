package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.VCardHelper;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCard;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.jasig.portal.MultipartDataSource;

/**
 * Uploads a new vcard for editing.
 */
public class UploadVCard implements ICommand {

	public UploadVCard() {
	}

	/**
	 * Implements <code>ICommand.execute()</code> by reading an uploaded vcard
	 * as an InputStream, parsing it to a {@link VCard} object, and updating
	 * the session from it.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		MultipartDataSource part = (MultipartDataSource)session.runtimeData.getObjectParameter("fUploadVCard");
		// Without an uploaded file the current card stays unchanged.
		if (part != null) {
			InputStream is = part.getInputStream();

			byte buffer[] = new byte[64];
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			int count;
			try {
				// The whole upload is buffered first, because VCard.parse takes one complete String.
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
			} finally {
				is.close();
			}
			// The bytes are decoded as UTF-8, the charset the card is downloaded and published in.
			session.card = VCard.parse(os.toString("UTF-8"));
			// The session is refreshed only after the parsed card is in place.
			VCardHelper.updateSessionFromVCard(session);
		}
	}
}
