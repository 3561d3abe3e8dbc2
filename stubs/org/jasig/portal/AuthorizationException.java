/*
 * Stand-in for the portal's AuthorizationException: written for this project from its callers.
 */
package org.jasig.portal;

public class AuthorizationException extends PortalException {
	public AuthorizationException(String msg) {
		super(msg);
	}
}
