/*
 * Handles the text editor's update command. It stores the submitted editText parameter as the
 * session text, has TextEditor rebuild the XML from the session, and sets a localized success
 * message.
 */
package edu.columbia.ais.portal.cms.editors.text.commands;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.ICommand;
import edu.columbia.ais.portal.cms.editors.text.SessionData;
import edu.columbia.ais.portal.cms.editors.text.TextEditor;

public class UpdateText implements ICommand {

	public void execute(BaseSessionData d) throws Exception {
		SessionData session = (SessionData) d;

		session.text = session.runtimeData.getParameter("editText");

		TextEditor.updateXML(session);
		
		session.feedback = session.localization.getString("UPDATE_SUCCESSFUL");
	}

}
