package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.VCardDataLoader;

/**
 * Builds the data loader to download the current vcard
 */
public class DownloadVCard implements ICommand {

	public DownloadVCard() {
	}

	/**
	 * Implements <code>ICommand.execute()</code> by creating a new <code>VCardDataLoader</code>
	 * and storing it in the user session, along with a file name and content type
	 * for the download.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		session.downloadLoader = new VCardDataLoader(session);
		// Swaps the file's extension for vcf, keeping everything up to its last dot; e.g.
		// "contacts.rdf" becomes "contacts.vcf", and "contacts" without a dot "contacts.vcf".
		String name = session.file.getName();
		session.downloadFilename = (name.lastIndexOf('.') < 0 ? name + "." : name.substring(0, name.lastIndexOf('.') + 1)) + "vcf";
		// text/directory is the MIME type registered for vCard data.
		session.downloadContentType = "text/directory";
	}
}
