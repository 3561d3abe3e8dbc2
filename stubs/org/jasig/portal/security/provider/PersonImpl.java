/*
 * Stand-in for the portal's person implementation: written for this project from its callers.
 * The portal's users, their display names and permissions come from the data file
 * portal-users.properties at the class path root:
 *   user.<key>.name=<display name>
 *   user.<key>.permissions=<owner>|<activity>|<target>;<owner>|<activity>|<target>;...
 */
package org.jasig.portal.security.provider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jasig.portal.EntityIdentifier;
import org.jasig.portal.security.IPerson;

public class PersonImpl implements IPerson {
	private static Properties users;

	private EntityIdentifier id;

	public PersonImpl(String key) {
		id = new EntityIdentifier(key);
	}

	public EntityIdentifier getEntityIdentifier() {
		return id;
	}

	/**
	 * The users data file, read once.
	 */
	public static synchronized Properties getUsers() {
		if (users == null) {
			Properties p = new Properties();
			InputStream is = PersonImpl.class.getResourceAsStream("/portal-users.properties");
			if (is != null) {
				try {
					p.load(is);
					is.close();
				} catch (IOException e) {
					throw new RuntimeException(e.getMessage());
				}
			}
			users = p;
		}
		return users;
	}
}
