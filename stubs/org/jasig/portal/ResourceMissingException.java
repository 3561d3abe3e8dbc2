/*
 * Stand-in for the portal's ResourceMissingException: written for this project from its callers.
 */
package org.jasig.portal;

public class ResourceMissingException extends PortalException {
	public ResourceMissingException(String resource) {
		super("Resource missing: " + resource);
	}
}
