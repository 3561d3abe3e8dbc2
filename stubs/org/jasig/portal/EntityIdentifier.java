/*
 * Stand-in for the portal's EntityIdentifier: written for this project from its callers.
 */
package org.jasig.portal;

public class EntityIdentifier {
	private String key;

	public EntityIdentifier(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
