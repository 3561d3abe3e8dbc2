package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCardStructuredList;

/**
 * Adds a new organizational unit to the in memory vcard
 */
public class AddOrgUnit implements ICommand {

	public AddOrgUnit() {
	}

	/**
	 * Implements <code>ICommand.execute()</code> by appending a new BLANK unit to the
	 * organization list of the in memory vcard object.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		VCardStructuredList list = (VCardStructuredList)session.card.getObject("ORG");
		// A card without an organization (a new card, say) gets an empty one first.
		if (list == null)
			list = (VCardStructuredList)session.card.newObject("ORG");
		String[] oldlist = list.getList();
		// Arrays have fixed length, so the units are copied into an array one slot longer; e.g.
		// two units become three.
		String[] newlist = new String[oldlist.length + 1];
		System.arraycopy(oldlist, 0, newlist, 0, oldlist.length);
		// The new unit is an empty string rather than null.
		newlist[oldlist.length] = "";
		list.setList(newlist);
	}
}
