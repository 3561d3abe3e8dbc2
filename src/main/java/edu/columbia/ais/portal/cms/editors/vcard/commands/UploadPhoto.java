package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCard;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCardBinary;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.jasig.portal.MultipartDataSource;

/**
 * Uploads a new photo into the current {@link VCard}
 */
public class UploadPhoto implements ICommand {

	public UploadPhoto() {
	}

	/**
	 * Implements <code>ICommand.execute()</code> by changing the data inside the
	 * current {@link VCard} to the new photo being uploaded.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		MultipartDataSource part = (MultipartDataSource)session.runtimeData.getObjectParameter("fUploadPhoto");
		// Without an uploaded file the command does nothing.
		if (part != null) {
			String ctype = part.getContentType();
			// only an image becomes the photo
			if (ctype == null || !ctype.startsWith("image/"))
				throw new CMSException(3);
			// strip the "image/" prefix from the content type
			String vtype = ctype.substring(6);
			InputStream is = part.getInputStream();
			byte buffer[] = new byte[64];
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int count;
			try {
				// Reads until read reports end of stream; e.g. a 1000 byte image takes 16 reads that
				// return data.
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
			} finally {
				is.close();
			}
			VCardBinary bin = session.card.getBinary("PHOTO");
			// TYPE holds the bare subtype, and DownloadPhoto adds the "image/" prefix again.
			bin.getParameters().set("TYPE", vtype);
			bin.setData(os.toByteArray());
		}
	}
}
