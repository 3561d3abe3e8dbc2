package edu.columbia.ais.portal.cms.editors.vcard.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.vcard.SessionData;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCardStructuredList;

import java.util.ArrayList;

/**
 * Removes an organizational unit from the vcard.
 */
public class DeleteOrgUnit implements ICommand {

	/**
	 * Implements <code>ICommand.execute()</code>, which removes the first organizational
	 * unit matching the request parameter from the vcard.
	 * @param baseSession the current session
	 * @throws Exception
	 */
	public void execute(BaseSessionData baseSession) throws Exception {
		SessionData session = (SessionData)baseSession;
		String unit = session.runtimeData.getParameter("unit");
		VCardStructuredList orgList = (VCardStructuredList)session.card.getObject("ORG");
		String[] list = orgList.getList();
		ArrayList<String> newList = new ArrayList<String>();
		boolean found = false;
		// Copies every unit except the first one equal to the parameter. Unlike the other delete
		// commands, this comparison is case sensitive. E.g. [A, B, A] with "A" gives [B, A], and
		// no match rebuilds the same list.
		for (int i = 0; i < list.length; i++) {
			if (!found){
				if (list[i].equals(unit)){
					found = true;
				} else {
					newList.add(list[i]);
				}
			} else {
				newList.add(list[i]);
			}
		}
		orgList.setList(newList.toArray(new String[0]));
	}
}
