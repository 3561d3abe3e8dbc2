package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCardObject;

/**
 * Removes a phone number from the vcard.
 */
public class DeleteTel implements ICommand {

	/**
	 * Implements <code>ICommand.execute()</code>, which removes the first phone number
	 * matching the request parameter from the vcard.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		// The number to remove arrives under the parameter "phoneNumber".
		String phone = session.runtimeData.getParameter("phoneNumber");
		VCardObject[] objects = session.card.getObjects("TEL");
		for (int i = 0; i < objects.length; i++) {
			VCardObject object = objects[i];
			String val = object.toString();
			// The toString text must match, ignoring case, so formatting differences such as
			// spaces prevent a match. Only the first match is removed.
			if (val.equalsIgnoreCase(phone)) {
				session.card.delete(object);
				break;
			}
		}
	}
}
