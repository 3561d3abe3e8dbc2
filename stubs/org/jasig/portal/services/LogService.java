/*
 * Stand-in for the portal's LogService: written for this project from its callers.
 * Writes each message to standard error with its level.
 */
package org.jasig.portal.services;

public class LogService {
	public static final int DEBUG = 0, ERROR = 1;

	private static final String[] NAMES = { "DEBUG", "ERROR" };

	private static LogService instance = new LogService();

	public static LogService instance() {
		return instance;
	}

	public static void log(int level, String msg) {
		System.err.println(NAMES[level] + " " + msg);
	}

	public static void log(int level, Throwable t) {
		System.err.print(NAMES[level] + " ");
		t.printStackTrace(System.err);
	}
}
