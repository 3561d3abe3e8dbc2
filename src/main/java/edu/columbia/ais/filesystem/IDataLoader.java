package edu.columbia.ais.filesystem;

import java.io.InputStream;

/**
 * An interface specifying a method to load a <code>File</code> object's data 
 * stream.
 */
public interface IDataLoader {
	/**
	 * File calls this once per read and closes the returned stream itself.
	 */
	InputStream getInputStream() throws FileSystemException;
}
