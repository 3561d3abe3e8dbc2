package edu.columbia.ais.filesystem;

import com.hp.hpl.jena.rdf.model.Resource;

import java.io.InputStream;
import java.util.Date;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;

/**
 * Interface for requirements of FileSystemManagers.
 */
public interface IFileSystemManager {
	/**
	 * The value passed as type to lock for an exclusive lock.
	 */
	public static final int EXCLUSIVE_LOCK = 1;
	
	/**
	 * Mount a file system using mountArgs
	 *
	 * Arguments are determined based on the IFileSystemManager's implementation.
	 * @param mountArgs The String[] of mount arguments. Each argument must be 
	 * 					configured correctly
	 * @throws FileSystemException if the mount fails
	 */
	void mount(String[] mountArgs) throws FileSystemException;
	void unmount();
	boolean isMounted();

	File newFile(String path, String creator) throws FileSystemException;
	File getFile(String path) throws FileSystemException;
	/**
	 * File holds edition -1 when it is built without an edition number.
	 */
	File getFile(String path, int edition) throws FileSystemException;

	File getTempFile(String path, String creator) throws FileSystemException;
	File storeTempFile(String path, InputStream data, Resource resource,
		String creator)
		throws FileSystemException;
	void deleteTempFile(String path, String creator) throws FileSystemException;
	
	/**
	 * overwrite controls whether an existing file at path may be replaced.
	 */
	File storeFile(String path, InputStream data, Resource resource,
		String creator, boolean overwrite) throws FileSystemException;
	
	void deleteFileEdition(String path, int edition, String creator)
		throws FileSystemException;
	void deleteFile(String path, String creator) throws FileSystemException;

	/**
	 * Moves a file to a new path.
	 *  
	 * @param source original File
	 * @param newPath new path
	 * @param creator creator of file modification
	 * @return the destination File
	 * @throws FileSystemException
	 */
	File moveFile(File source, String newPath, String creator)
		throws FileSystemException;

	File copyFile(File source, String newPath, String creator)
		throws FileSystemException;
	
	void copyDirectory(String source, String newPath, String creator)
		throws FileSystemException;

	void newDirectory(String path, String creator) throws FileSystemException;
	void deleteDirectory(String path, String creator) throws FileSystemException;
	void moveDirectory(String source, String newPath, String creator)
		throws FileSystemException;
	
	/**
	 * @param directory
	 * @return an array of file paths in this directory
	 * @throws FileSystemException
	 */
	String[] listFiles(String directory) throws FileSystemException;
	
	/**
	 * @param directory
	 * @return an array of directories in this directory
	 */
	String[] listDirectories(String directory) throws FileSystemException;

	/**
	 * Lock a file
	 * 
	 * @param path The path of the file to be locked
	 * @param lockOwner the identifier of who or what wants the lock
	 * @param type type of lock
	 * @return whether or not the lock was acquired
	 * @throws FileSystemException when a lock cannot be acquired
	 */
	boolean lock(String path, String lockOwner, int type)
		throws FileSystemException;
	/**
	 * creator identifies who releases the lock, matching lockOwner in lock.
	 */
	void unlock(String path, String creator) throws FileSystemException;
	String whoHasLock(String path) throws FileSystemException;

	void setCurrentEdition(String path, int edition, String creator)
		throws FileSystemException;
	
	File[] getFileEditions(String path) throws FileSystemException;
	
	boolean isFile(String path) throws FileSystemException;
	boolean isDirectory(String path) throws FileSystemException;

	boolean exists(String path) throws FileSystemException;

	String getParentDirectory(String path) throws FileSystemException;

	void setLastModified(String path, int edition, Date lastModified,
		String lastModifiedBy) throws FileSystemException;
		
	void setLastModified(String path, Date lastModified, String lastModifiedBy)
		throws FileSystemException;
	
	Date getLastModified(String path) throws FileSystemException;
	String getLastModifiedBy(String path) throws FileSystemException;

	Resource getMetaData(String path) throws FileSystemException;
	void storeMetaData(String path, Resource data, String creator)
		throws FileSystemException;

	/**
	 * File.write(IndexWriter) adds one document per file to the writer returned below.
	 */
	void deleteIndex() throws FileSystemException;
	/**
	 * @return an index writer for the search index
	 */
	IndexWriter getIndexWriter() throws FileSystemException;
	IndexSearcher getIndexSearcher() throws FileSystemException;
}
