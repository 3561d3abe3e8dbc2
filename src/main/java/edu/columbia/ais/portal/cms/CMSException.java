package edu.columbia.ais.portal.cms;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A failure of the content management system, identified by a code:
 * 2 an editor, factory or configuration could not be loaded, 3 a project, file or filter failed,
 * 4 a publication step failed or warned, 7 permission refused.
 * The message is the bundle's pattern for the code, formatted with the arguments; when there are
 * arguments the key is the code followed by "." and their number (e.g. "2.1").
 */
public class CMSException extends Exception {

	public static final String EXCEPTION_BUNDLE = "edu.columbia.ais.portal.cms.locale.CMSException";

	/**
	 * Looks up and formats the message for the default locale. If the key is absent,
	 * ResourceBundle throws MissingResourceException from the constructor.
	 */
	protected static String getBundleString(int code, String[] args) {
		ResourceBundle bundle =
			ResourceBundle.getBundle(EXCEPTION_BUNDLE, Locale.getDefault());
		if (args == null) {
			return bundle.getString(String.valueOf(code));
		}
		return MessageFormat.format(bundle.getString(code + "." + args.length), args);
	}

	public CMSException(int code) {
		super(getBundleString(code, null));
	}

	public CMSException(int code, Exception e) {
		super(getBundleString(code, null), e);
	}

	public CMSException(int code, String[] args) {
		super(getBundleString(code, args));
	}

	public CMSException(int code, Exception e, String[] args) {
		super(getBundleString(code, args), e);
	}

	/**
	 * The wrapped exception's message follows after a semicolon.
	 */
	public String getMessage() {
		StringBuffer sb = new StringBuffer(String.valueOf(super.getMessage()));
		if (getCause() != null) sb.append("; " + getCause().getMessage());
		return sb.toString();
	}
}
