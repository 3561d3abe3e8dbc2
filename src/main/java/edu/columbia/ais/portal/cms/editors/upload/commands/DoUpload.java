package edu.columbia.ais.portal.cms.editors.upload.commands;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.impl.ByteArrayDataLoader;
import edu.columbia.ais.filesystem.impl.FileMetaDataLoader;
import edu.columbia.ais.portal.cms.ContentTypes;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.upload.SessionData;

import java.io.InputStream;

import org.jasig.portal.MultipartDataSource;

public class DoUpload implements ICommand {
	public void execute(BaseSessionData d)  throws Exception {
		SessionData session = (SessionData) d;

		// reset the feedback
		session.feedback = session.localization.getString("NO_DATA");

		// get the file from the clientBrowser
		MultipartDataSource mpd = (MultipartDataSource) session.runtimeData.getObjectParameter("fUploadFile");
	
		// Without an uploaded file, the feedback stays NO_DATA and the session file is unchanged.
		if (mpd != null) {
			// get the new binary data for the file
			InputStream fileData = mpd.getInputStream();

			// create a new file object using the new content
			File oldFile = session.file;
			// The old path, metadata and creator are kept, so the content type checked below comes
			// from the original path.
			session.file =
				new File(oldFile.getPath(), new ByteArrayDataLoader(fileData), new FileMetaDataLoader(oldFile), oldFile.getCreator());

			// check the content types against the original and issue
			// a feed back message if they don't match
			if (!ContentTypes.areEquivalent(
				mpd.getContentType(),
				ContentTypes.getContentType(session.file.getPath()))) {
				// On a mismatch the new data is still kept; only the message differs.
				session.feedback =
					session.localization.getString("TYPE_MISMATCH")
						+ " ("
						+ mpd.getContentType()
						+ " != "
						+ ContentTypes.getContentType(session.file.getPath())
						+ ")";
			} else
				session.feedback = session.localization.getString("SUCCESS");
		}

	}

}
