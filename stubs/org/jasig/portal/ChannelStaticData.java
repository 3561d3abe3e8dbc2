/*
 * Stand-in for the portal's ChannelStaticData: written for this project from its callers.
 * It carries the user, and answers whether the user holds a permission, from the users data file
 * (see security.provider.PersonImpl). A permission is owner token|activity|target; a field "*"
 * matches anything, and a field ending in "*" matches what starts with the rest of it.
 */
package org.jasig.portal;

import java.util.StringTokenizer;

import org.jasig.portal.security.IPerson;
import org.jasig.portal.security.provider.PersonImpl;

public class ChannelStaticData {
	private IPerson person;

	public IPerson getPerson() {
		return person;
	}

	public void setPerson(IPerson person) {
		this.person = person;
	}

	public boolean hasPermission(String owner, String activity, String target) throws AuthorizationException {
		if (person == null) {
			throw new AuthorizationException("No user");
		}
		String permissions = PersonImpl.getUsers().getProperty(
			"user." + person.getEntityIdentifier().getKey() + ".permissions", "");
		StringTokenizer st = new StringTokenizer(permissions, ";");
		while (st.hasMoreTokens()) {
			String[] p = st.nextToken().trim().split("\\|");
			if (p.length == 3 && matches(p[0], owner) && matches(p[1], activity) && matches(p[2], target)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(String pattern, String value) {
		if (pattern.endsWith("*")) {
			return value != null && value.startsWith(pattern.substring(0, pattern.length() - 1));
		}
		return pattern.equals(value);
	}
}
