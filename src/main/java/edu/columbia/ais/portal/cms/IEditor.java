/*
 * Contract for a CMS editor: it names its stylesheet set and resource bundle and takes part in a
 * session's start, stylesheet parameters and end.
 */
package edu.columbia.ais.portal.cms;

import edu.columbia.ais.portal.cms.editors.BaseSessionData;

import java.util.Map;

public interface IEditor extends IEditorConstants {
	public String getStyleSheetSetLocation();
	public String getResourceBundleName();
	
	public void startSession(BaseSessionData session) throws Exception;
	public String getStylesheetTitle(BaseSessionData session);
	public Map getStyleSheetParams(BaseSessionData session) throws Exception;
	public void endSession(BaseSessionData session);
}
