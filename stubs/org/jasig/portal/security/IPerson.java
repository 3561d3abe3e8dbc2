/*
 * Stand-in for the portal's IPerson: written for this project from its callers.
 */
package org.jasig.portal.security;

import org.jasig.portal.EntityIdentifier;

public interface IPerson {
	public EntityIdentifier getEntityIdentifier();
}
