/*
 * Supplies the upload editor's stylesheet set, resource bundle and stylesheet parameters.
 * getStyleSheetParams derives the content type from the file path, builds a download URL, adds the
 * file size when the stream reports available bytes, and passes on any pending feedback. Starting
 * and ending a session need no work.
 */
package edu.columbia.ais.portal.cms.editors.upload;

import edu.columbia.ais.portal.cms.ContentTypes;
import edu.columbia.ais.portal.cms.IEditor;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class UploadEditor implements IEditor {

	protected static final Random random = new Random();


	public UploadEditor() {

	}


	public void endSession(BaseSessionData baseSession) {
	}

	public Map getStyleSheetParams(BaseSessionData d)  throws Exception {
		SessionData session =
			(SessionData) d;

		Map params = new HashMap(1);

		// create a content type parameter:
		params.put(
			"contentType",
			ContentTypes.getContentType(session.file.getPath()));

		// A random long after "?" makes each rendering's URL differ, e.g. ...download?4821937761.
		params.put(
			"downloadActionURL",
			session.runtimeData.getBaseWorkerURL(
				"download",
				true)
				+ "?"
				+ random.nextLong());

		// get the file size
		InputStream is = null;
		try {
			is = session.file.getInputStream();
			if (is != null) {
				// available() only estimates readable bytes, so zero or less leaves fileSize out.
				if (is.available() > 0)
					params.put(
						"fileSize",
						String.valueOf(is.available()));
			}
		} finally {
			try {
				// If getInputStream threw or returned null, is is null here; the empty catch
				// swallows the resulting exception.
				is.close();
			} catch (Exception e) {
			}
		}

		
		// Fill in any feedback if appropriate
		if(session.feedback!=null) {
			params.put("feedback", session.feedback);
			// Cleared after copying, so the message appears in only one rendering.
			session.feedback=null;
		}
		
		return params;
	}

	public String getStylesheetTitle(BaseSessionData baseSession) {
		return "main";
	}

	public void startSession(BaseSessionData baseSession)  throws Exception {
	}

	public String getStyleSheetSetLocation() {
		return "UploadEditor.ssl";
	}

	public String getResourceBundleName() {
		return "edu.columbia.ais.portal.cms.locale.UploadEditor";
	}
}
