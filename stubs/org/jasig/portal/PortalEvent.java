/*
 * Stand-in for the portal's PortalEvent: written for this project from its callers.
 * The event the content manager sends (1) tells an editor servant that its session ends.
 */
package org.jasig.portal;

public class PortalEvent {
	private int event;

	public PortalEvent(int event) {
		this.event = event;
	}

	public int getEventNumber() {
		return event;
	}
}
