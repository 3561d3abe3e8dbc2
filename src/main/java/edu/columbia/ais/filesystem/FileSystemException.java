package edu.columbia.ais.filesystem;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * An exception class that wraps another exception that caused the failure or a 
 * custom exception produced by the file system.  The individual exceptions are
 * identified by a string that is passed into the constructor.  
 */
public class FileSystemException extends Exception implements
		IFileSystemConstants {

	/**
	 * May be null.
	 */
	private Exception root;
	private String type;

	/**
	 * Looks up the message for a type key in EXCEPTION_BUNDLE for the default locale. If the key
	 * is absent, ResourceBundle throws MissingResourceException from the constructor.
	 */
	protected static String getBundleString(String type) {
		ResourceBundle bundle =
			ResourceBundle.getBundle(EXCEPTION_BUNDLE,
				Locale.getDefault());
		return bundle.getString(type);
	}

	public FileSystemException(String type) {
		super(getBundleString(type));
		
		root = null;
		this.type = type;
	}

	public FileSystemException(String type, Exception e) {
		super(getBundleString(type));
		root = e;
		this.type = type;
	}

	public FileSystemException(String type, String path) {
		// The path follows the bundle message after a colon.
		super(getBundleString(type) + ": " + path); //$NON-NLS-1$
		root = null;
		this.type = type;
	}

	public FileSystemException(String type, Exception e, String path) {
		super(getBundleString(type) + ": " + path); //$NON-NLS-1$
		root = e;
		this.type = type;
	}
		
	/**
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		// String.valueOf turns a null message into "null"; the wrapped exception's message follows
		// after a semicolon.
		StringBuffer sb = new StringBuffer(String.valueOf(super.getMessage()));
		if (root != null) sb.append("; " + root.getMessage());
		return sb.toString();
	}
	
	/**
	 * @see java.lang.Throwable#printStackTrace()
	 */
	public void printStackTrace() {
		// Goes to standard out, not to standard error as Throwable does.
		printStackTrace(System.out);
	}

	/**
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
	 */
	public void printStackTrace(PrintWriter writer) {
		// When an exception is wrapped, only this message and the wrapped trace are printed, not
		// this exception's own trace.
		if (getRecordedException() != null) {
			writer.println(super.getMessage()); 
			writer.println("Recorded Exception: ");
			getRecordedException().printStackTrace(writer); 
		} else {
			super.printStackTrace(writer);
		}
	}
	
	/**
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
	 */
	public void printStackTrace(PrintStream stream) {
		printStackTrace(new PrintWriter(stream, true));
	}

	/**
	 * If this exception was wrapping an exception, return the wrapped
	 * exception.
	 * 
	 * @return May be null
	 */
	public Exception getRecordedException() {
		return root;
	}
	
	public String getType() {
		return type;
	}
}
