/*
 * Formats localized messages. It looks up a pattern by key in a ResourceBundle and, when arguments
 * are given, fills them in with a MessageFormat cached per pattern. The session overloads take the
 * bundle from the session's localization field and delegate to the bundle versions.
 */
package edu.columbia.ais.portal.cms;

import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class L10n {
	/**
	 * One MessageFormat per distinct pattern, never evicted; callers format with clones of it.
	 */
	protected static final Map formatters = new HashMap();
	
	/**
	 * Builds the formatter for a pattern once and returns a clone of it, since a MessageFormat
	 * is not safe for concurrent use.
	 */
	protected static synchronized MessageFormat getMessageFormat(String pattern) {
		MessageFormat mf = (MessageFormat) formatters.get(pattern);
		
		if (mf == null) {
			mf = new MessageFormat(pattern);
			formatters.put(pattern, mf);
		}
		
		return (MessageFormat) mf.clone();
	}
	
	public static String getLocalizedString(ResourceBundle bundle, String key) {
		// No formatting is applied, so braces and quotes in the pattern come back exactly as
		// stored.
		return bundle.getString(key);
	}
	
	public static String getLocalizedString(ResourceBundle bundle, String key, Object arg) {
		String pattern = bundle.getString(key);
		// A single argument is wrapped in a one-element array, so pattern "Saved {0}" with "x"
		// gives "Saved x".
		return getMessageFormat(pattern).format(new Object[] { arg });
	}
	
	public static String getLocalizedString(ResourceBundle bundle, String key, Object[] args) {
		String pattern = bundle.getString(key);
		return getMessageFormat(pattern).format(args);
	}
	
	public static String getLocalizedString(BaseSessionData session, String key) {
		return getLocalizedString(session.localization, key);
	}

	public static String getLocalizedString(BaseSessionData session, String key, Object arg) {
		return getLocalizedString(session.localization, key, arg);
	}

	public static String getLocalizedString(BaseSessionData session, String key, Object[] args) {
		return getLocalizedString(session.localization, key, args);
	}

	public static String getLocalizedString(CMSessionData session, String key) {
		return getLocalizedString(session.localization, key);
	}

	public static String getLocalizedString(CMSessionData session, String key, Object arg) {
		return getLocalizedString(session.localization, key, arg);
	}

	public static String getLocalizedString(CMSessionData session, String key, Object[] args) {
		return getLocalizedString(session.localization, key, args);
	}
}
