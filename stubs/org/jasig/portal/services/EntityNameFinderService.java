/*
 * Stand-in for the portal's EntityNameFinderService: written for this project from its callers.
 * Display names of users come from the users data file (see security.provider.PersonImpl).
 */
package org.jasig.portal.services;

import org.jasig.portal.security.provider.PersonImpl;

public class EntityNameFinderService {
	private static EntityNameFinderService instance = new EntityNameFinderService();

	public static EntityNameFinderService instance() {
		return instance;
	}

	public NameFinder getNameFinder(Class type) {
		return new NameFinder();
	}

	public static class NameFinder {
		/**
		 * The user's display name, or the key when the data file names none.
		 */
		public String getName(String key) {
			return PersonImpl.getUsers().getProperty("user." + key + ".name", key);
		}
	}
}
