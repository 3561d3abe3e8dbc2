package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCardObject;

/**
 * Removes an email from the vcard.
 */
public class DeleteEmail implements ICommand {

	/**
	 * Implements <code>ICommand.execute()</code>, which removes the first email
	 * matching the request parameter from the vcard.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		// The email to remove arrives under the parameter "address", the same name DeleteAddress
		// reads.
		String email = session.runtimeData.getParameter("address");
		VCardObject[] objects = session.card.getObjects("EMAIL");
		for (int i = 0; i < objects.length; i++) {
			VCardObject object = objects[i];
			String val = object.toString();
			// Matching compares toString text, ignoring case; only the first match is removed, and
			// no match leaves the card as it was.
			if (val.equalsIgnoreCase(email)) {
				session.card.delete(object);
				break;
			}
		}
	}
}
