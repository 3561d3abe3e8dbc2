/*
 * Stand-in for the portal's channel interface (version-2 channel API): written for this project
 * from its callers.
 */
package org.jasig.portal;

import org.xml.sax.ContentHandler;

public interface IChannel {
	public void setStaticData(ChannelStaticData sd) throws PortalException;

	public void setRuntimeData(ChannelRuntimeData rd) throws PortalException;

	public void receiveEvent(PortalEvent ev);

	public void renderXML(ContentHandler out) throws PortalException;
}
