package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCardAdr;

/**
 * Removes an address from the vcard.
 */
public class DeleteAddress implements ICommand {

	/**
	 * Implements <code>ICommand.execute()</code>, which removes the first address
	 * matching the request parameter from the vcard.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		String adr = session.runtimeData.getParameter("address");
		VCardAdr[] adrs = session.card.getAdrs();
		for (int i = 0; i < adrs.length; i++) {
			VCardAdr vcardAdr = adrs[i];
			String val = vcardAdr.toString();
			// Addresses match on their toString text, ignoring case. Only the first match is
			// deleted, and no match leaves the card unchanged.
			if (val.equalsIgnoreCase(adr)) {
				session.card.delete(vcardAdr);
				break;
			}
		}
	}
}
