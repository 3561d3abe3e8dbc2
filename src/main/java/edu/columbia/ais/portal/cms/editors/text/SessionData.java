/*
 * Per-session state for the text editor: the edited text and a pending feedback message.
 */
package edu.columbia.ais.portal.cms.editors.text;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;

/**
 * Class SessionData
 * 
 */
public class SessionData extends BaseSessionData {
	public String feedback;
	public String text;
}
