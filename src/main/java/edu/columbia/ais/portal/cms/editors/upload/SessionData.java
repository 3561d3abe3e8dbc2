/*
 * Upload editor session state, plus a one-shot feedback message.
 */
package edu.columbia.ais.portal.cms.editors.upload;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;

public class SessionData extends BaseSessionData {

	public String feedback; // feed back message

}
