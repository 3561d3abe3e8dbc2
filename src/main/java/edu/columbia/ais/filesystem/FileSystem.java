package edu.columbia.ais.filesystem;

/**
 * A grouping of arguments that can be represented by an XML tag
 */
public final class FileSystem {

	/**
	 * type is the manager class that FileSystemFactory instantiates when mounting.
	 */
	protected Class type;
	public FileSystemMountArgument[] args;
	public boolean needsPrompt;
	public String name;
}
