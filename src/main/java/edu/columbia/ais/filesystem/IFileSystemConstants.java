package edu.columbia.ais.filesystem;

/**
 * A 'tag' interface containing various constants that relate to the 
 * infrastructure used for a <code>IFileSystemManager</code>.  There are no 
 * methods available in the interface, it just declares constant variables.
 */
public interface IFileSystemConstants {
	
	/**
	 * Base name of the resource bundle that holds exception messages.
	 */
	String EXCEPTION_BUNDLE = "edu.columbia.ais.filesystem.locale.FileSystemException";
	
	/**
	 * The X_ values are bundle keys and also the type reported by FileSystemException.
	 */
	String X_FILESYSTEM_NOT_MOUNTED = 			"FILESYSTEM_NOT_MOUNTED";
	String X_BAD_MOUNT_ARGUMENTS = 				"BAD_MOUNT_ARGUMENTS";
	String X_OPERATION_NOT_SUPPORTED = 			"OPERATION_NOT_SUPPORTED";
	String X_BAD_LOCK = 						"BAD_LOCK";
	String X_FILE_NOT_FOUND = 					"FILE_NOT_FOUND";
	String X_EDITION_NOT_FOUND = 				"EDITION_NOT_FOUND";
	String X_DIRECTORY_NOT_FOUND = 				"DIRECTORY_NOT_FOUND";
	String X_IMPLICIT_OVERWRITE = 				"IMPLICIT_OVERWRITE";
	String X_IO_ERROR = 						"IO_ERROR";
	String X_CONFIGURATION_ERROR = 				"CONFIGURATION_ERROR";
	String X_GENERAL_ERROR = 					"GENERAL_ERROR";

	// namespace for CUFS properties
	final static String NAMESPACE = "http://www.university.example/sws/xmlns/cufs#";
	
	// rdf type for a File jena resource
	final static String FILE_RDF_TYPE = "File";

	// internally, we always use a forward slash regardless of platform
	final static String SEPARATOR = "/";
	final static char SEPARATOR_CHAR = '/';
	/**
	 * Byte buffer size used when File copies data to an output stream.
	 */
	final static int BUFFER_SIZE = 4096;
	
	/**
	 * Jena serialization language name.
	 */
	final static String serializeLang = "N-TRIPLE";

}
