/*
 * Stand-in for the portal's PortalException: written for this project from its callers.
 */
package org.jasig.portal;

public class PortalException extends Exception {
	public PortalException(String msg) {
		super(msg);
	}

	public PortalException(Exception e) {
		super(e.getMessage(), e);
	}
}
