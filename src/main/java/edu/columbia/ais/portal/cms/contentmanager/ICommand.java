/*
 * One action run against the content manager's per-user session state.
 */
package edu.columbia.ais.portal.cms.contentmanager;

import edu.columbia.ais.portal.cms.ICMSConstants;

public interface ICommand extends ICMSConstants
{
  void execute(CMSessionData session) throws Exception;
}
