/*
 * Stand-in for the portal's IServant: written for this project from its callers.
 * A servant is a channel that another channel hosts and whose results it takes.
 */
package org.jasig.portal;

public interface IServant extends IChannel {
	public Object[] getResults();
}
