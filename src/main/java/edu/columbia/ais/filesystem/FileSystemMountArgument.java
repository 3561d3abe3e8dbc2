package edu.columbia.ais.filesystem;

/**
 * A tiny class with one purpose: hold arguments that are used during 
 * configuration or initializing an IFileSystemManager.
 */
public final class FileSystemMountArgument implements Cloneable {
	public static final String TEXT_TYPE = "text"; //$NON-NLS-1$
	public static final String PASSWORD_TYPE = "password"; //$NON-NLS-1$
	
	public boolean prompt;
	public String promptString;
	public String name;
	public String value;
	public String formType;

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
