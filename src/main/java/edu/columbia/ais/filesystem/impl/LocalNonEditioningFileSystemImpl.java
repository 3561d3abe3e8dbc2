package edu.columbia.ais.filesystem.impl;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemConstants;
import edu.columbia.ais.filesystem.IFileSystemManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * An non-editioning implemention of a local file system
 */
public class LocalNonEditioningFileSystemImpl implements IFileSystemManager, IFileSystemConstants {
	
	/**
	 * One analyzer and one indexer thread are shared by every instance in the JVM.
	 */
	protected static Analyzer analyzer = new StandardAnalyzer();
	protected static IndexerThread indexer = new IndexerThread();

	protected String name;
	protected java.io.File rootDirectory;
	protected java.io.File searchDirectory;
	protected int rootLength;
	protected boolean isMounted = false;
	
	protected java.io.FileFilter directoryFilter = new DirectoryFilter(this);
	protected java.io.FileFilter fileFilter = new FileFilter(this);

	static {
		// Minimum priority so indexing yields to file operations. The thread starts once, when the
		// class loads, as a daemon so that it does not keep the JVM from exiting.
		indexer.setPriority(Thread.MIN_PRIORITY);
		indexer.setDaemon(true);
		indexer.start();
	}
	
	/**
	 * Mounts the local non-editioning file system to a root location
	 * @param args an array of arguments -1st element must contain the
	 * path to the root directory
	 */
	public void mount(String[] args) throws FileSystemException {
		// One exception object is built up front and thrown for either bad argument.
		FileSystemException fe = new FileSystemException("BAD_MOUNT_ARGUMENTS");
		if(args.length != 1) {
			throw(fe);		
		}
		// The root must already exist as a directory. Mounting never creates it.
		rootDirectory = new java.io.File(args[0]);
		if(! rootDirectory.isDirectory() ) {
			throw(fe);
		}

		// The search index is kept inside the root. DirectoryFilter hides it so it never shows up
		// in listings or directory copies.
		searchDirectory = new java.io.File(rootDirectory, ".lucene_search_index");
		if(! searchDirectory.exists() ) {
			searchDirectory.mkdir();
		}
		
		isMounted = true;
		// Listing code strips this many characters from absolute paths to get root-relative paths.
		// Example: a root of "/data/fs" gives 8, so "/data/fs/docs/a.txt" becomes "/docs/a.txt".
		// It is taken from the absolute path because listings use getAbsolutePath.
		rootLength = rootDirectory.getAbsolutePath().length();
	}

	/**
	 * Removes root directory reference and indicates that the implementation
	 * is unmounted
	 */
	public void unmount() {
		rootDirectory = null;
		isMounted = false;
	}
	
	/**
	 * Indicates if the implementation is mounted to a file system (true)
	 * or unmounted (false)
	 */
	public boolean isMounted() {
		return(isMounted);
	}
	
	/**
	 * Creates a new, empty file object for a path that does not exist yet.
	 * 
	 * Callers should call storeFile to store the data for the newly
	 * created file object. They may, depending on their needs, want to
	 * store metadata separately (to verify it meets certain constraints)
	 * 
	 * A known issue of this method is that while it attempts to limit
	 * implicit overwrites it can not prevent explicit overwrites due
	 * to a lack of atomicity in the file access operations. This issue
	 * leaves open the possibility for simultaneous processes (attempting
	 * to create a new file) to overwrite one and other.
	 * 
	 * @param path the path to the newly intiailized File
	 * @param initializer the name of the actor initializing this file
	 * @returns a new, empty file with path path
	 * @throws FileSystemException if the file already exists or its
	 * parent directory does not exist
	 */	
	public File newFile(String path, String initializer) throws FileSystemException {
		java.io.File jf = getIOFile(path);
		if(jf.exists()) {
			throw(new FileSystemException("IMPLICIT_OVERWRITE", path));
		}
		
		// getParent is never null here because jf is always built under rootDirectory.
		java.io.File jfp = new java.io.File(jf.getParent());
		if(! jfp.exists()) {
			throw(new FileSystemException("DIRECTORY_NOT_FOUND", path));
		}
		// Nothing is written to disk yet. The file exists on disk only after storeFile, so two
		// callers can both pass the exists check.
		return(new File(path,new ByteArrayDataLoader(new byte[0]),
						new NewFileMetaDataLoader(path), initializer));
	}

	/**
	 * Gets the edition of a file, an instance of File. Typically getFile
	 * will return the latest edition but this behavior is implementation
	 * and context specific
	 * @param path the path of the file to retrieve
	 * @returns an instance of a File from which it's metadata and file
	 * data can be retrieved
	 */	
	public File getFile(String path) throws FileSystemException {
		if(! isFile(path) ) {
			throw(new FileSystemException("FILE_NOT_FOUND", path));
		}
		// Every file reports edition 1 and an empty editor. Its metadata is rebuilt from the path
		// because no stored metadata is kept.
		return(new File(path,
				new IOFileDataLoader(getIOFile(path)),
				new NewFileMetaDataLoader(path), "",
				getLastModified(path),1));
	}

	/**
	 * Gets a specific edition of a file, an instance of File
	 * @param path the path of the file to retrieve
	 * @param edition the edition to retrieve, values > 0
	 * @returns an instance of a File from which it's metadata and file
	 * data can be retrieved
	 */	
	public File getFile(String path, int edition) throws FileSystemException {
		// Edition 1 is the only edition that exists.
		if(edition != 1) {
			throw(new FileSystemException("EDITION_NOT_FOUND", path));
		}
		return(getFile(path));
	}
	
	/**
	 * Gets a temporary version of a file with an edition number of -1
	 * this file must be stored with a specific "storeTempFile" method
	 * which accepts different parameters than those defined in the interface
	 * (to improve performance under certain conditions). An implementation
	 * of this interface does not have to provide support for this method.
	 * A temp storage area will store a number of files depending on how
	 * it implemented (some may only permit one copy of a file while others
	 * may permit multiple). An administrator of an editioning filesysetm
	 * can optimize the size of the temp storage area to minimize cascading
	 * deletes (where one change results in many other files being deleted)
	 * 
	 * @param path the path of the temped file
	 * @param editor the editor to whom the temp edition is assigned
	 * @return a file representing the temp edition
	 */
	public File getTempFile(String path, String editor) throws FileSystemException {
		throw(new FileSystemException("OPERATION_NOT_SUPPORTED"));
	}
	
	/**
	 * Stores an editioned file in the temp storage area. The access to this
	 * method will be highly dependent on the implementation. It should
	 * generally only be used by the implementation.
	 * @param path the path to store
	 * @param data the inputstream from which the data for the file will
	 * be read
	 * @param metadata the metadata to store
	 * @param editor the editor who is assigned this temp file
	 * @return a file who's edition number is -1
	 */
	public File storeTempFile(String path, 
	                          InputStream data,
	                          Resource metadata,
	                          String editor) throws FileSystemException {
		throw(new FileSystemException("OPERATION_NOT_SUPPORTED"));
	}
	
	/**
	 * Removes a particular temp file form the temporary storage area. 
	 * This method will be highly dependent on the implemenation and it's
	 * access will be limited to certin internal classes.
	 * @param path the path to delete
	 * @param editor the editor assigned the temp file
	 */
	public void deleteTempFile(String path, String editor) throws FileSystemException {
		throw(new FileSystemException("OPERATION_NOT_SUPPORTED"));
	}
	
	/**
	 * Store data for a file, overwriting any existing data
	 * @param path the path of the file to store
	 * @param data an input stream from which the file data will be read
	 * @param metadata the metadata, ignored by this implementation
	 * @param editor the editor storing the file
	 * @return a representation of the stored file
	 */	
	public File storeFile(String path, InputStream data, Resource metadata, 
						String editor, boolean conditional) throws FileSystemException {
		java.io.File file = getIOFile(path);
		// Truncates any existing file. metadata and conditional are ignored, and data is closed by
		// the time this returns.
		writeToFile(file,data);
		
		return(getFile(path));
	}
	
	/**
	 * Like deleteFile but performs the delete on a particular edition
	 * of a file. On an non-editioning file system this may not be supporte
	 * but will operate exactly as deleteFile in that it will delete the
	 * entire file.
	 * @param path the path of the file to delete
	 * @param edition the edition to delete, values > 0
	 * @param editor the editor who is deleting the file
	 * @throws FileSystemException if the file does not exist or io error
	 */ 
	public void deleteFileEdition(String path, int edition, String editor) throws FileSystemException {
		if(! isFile(path) ) {
			throw(new FileSystemException("FILE_NOT_FOUND", path));
		}	
		deleteFile(path, editor);
	}
	
	/**
	 * Deletes a file
	 * @param path the path of the file to delete
	 * @param editor the editor who is deleting the file
	 * @throws FileSystemException if the file does not exist or io error
	 */ 
	public void deleteFile(String path, String editor) throws FileSystemException {
		if(! isFile(path) ) {
			throw(new FileSystemException("FILE_NOT_FOUND", path));
		}

		if(!(getIOFile(path).delete())) {
			throw(new FileSystemException("IO_ERROR"));
		}
	}
	
	/**
	 * Moves a file from one locatoin to another.
	 * @param file the File to be moved
	 * @param toPath the path to which the file is to be moved
	 * @param editor the editor who is moving the file
	 * @throws FileSystemException if the file does not exist or io error
	 */
	public File moveFile(File file, String toPath, String editor) throws FileSystemException {
		java.io.File oldfile = getIOFile(file);
		java.io.File newfile = getIOFile(toPath);

		// renameTo reports failure only as false, so the cause is lost in the IO_ERROR.
		if(!(oldfile.renameTo(newfile))) {
			throw(new FileSystemException("IO_ERROR"));
		}
		return(getFile(toPath));
	}
	
	/**
	 * Copies a file from one location to another.
	 * @param file the File to be copied
	 * @param toPath the path to which the file is to be copied
	 * @param editor the editor who is copying the file
	 * @throws FileSystemException if the file does not exist or io error
	 */
	public File copyFile(File file, String toPath, String editor) throws FileSystemException {
		java.io.File toFile = getIOFile(toPath);

		writeToFile(toFile,file.getInputStream());
		return(getFile(toPath));
	}
	
	/**
	 * Makes a new directory.
	 * @param path the path of the directory to create
	 * @throws FileSystemException if the path already exists or its parent
	 * directory does not exist
	 */
	public void newDirectory(String path, String initializer) throws FileSystemException {
		java.io.File jf = getIOFile(path);
		if(jf.exists()) {
			throw(new FileSystemException("IMPLICIT_OVERWRITE", path));
		}
		
		java.io.File jfp = new java.io.File(jf.getParent());
		if(! jfp.exists()) {
			throw(new FileSystemException("DIRECTORY_NOT_FOUND", path));
		}
		jf.mkdir();
	}
	
	/**
	 * Removes a directory. 
	 * @param path the path of the directory to delete
	 * @param editor the editor who is deleting this directory
	 * @throws FileSystemException if the file does not exist or io error
	 */
	public void deleteDirectory(String path, String editor) throws FileSystemException {
		if(! isDirectory(path) ) {
			throw(new FileSystemException("DIRECTORY_NOT_FOUND", path));
		}
		
		// java.io.File.delete removes only empty directories, so a non-empty one ends in IO_ERROR.
		if(!(getIOFile(path).delete())) {
			throw(new FileSystemException("IO_ERROR"));
		}
	}
	
	/**
	 * Moves a directory
	 * @param fromPath the absolute path of the directory to move
	 * @param toPath the absolute of the new directorh
	 * @param editor the editor who is moving this directory
	 * @throws FileSystemException if the file does not exist or io error
	 */
	public void moveDirectory(String fromPath, String toPath, String editor) throws FileSystemException {
		java.io.File oldfile = getIOFile(fromPath);
		java.io.File newfile = getIOFile(toPath);

		if(!(oldfile.renameTo(newfile))) {
			throw(new FileSystemException("IO_ERROR"));
		}
	}

	/**
	 * Copies a directory
	 * @param fromPath the absolute path of the file
	 * @param toPath the absolute pathname of the new directory
	 * @param editor the editor who is copying this directory
	 * @throws FileSystemException if the file does not exist or io error
	 */
	public void copyDirectory(String fromPath, String toPath, String editor) throws FileSystemException {
		// Files are copied before subdirectories. Each target directory is made first when it is
		// missing, so that it can receive its files.
		if(! exists(toPath)) {
			newDirectory(toPath, editor);
		}
		String[] files = listFiles(fromPath);
		for(int i=0;i<files.length;i++) {
			// Swaps the fromPath prefix for toPath. Example: "/a/x.txt" with fromPath "/a/" and
			// toPath "/b/" gives "/b/x.txt". fromPath must match the listed paths character for
			// character, including the trailing '/'.
			String newFile = toPath + files[i].substring(fromPath.length());
			// lock and unlock are no-ops here and always succeed, so no other editor is excluded
			// during the copy.
			lock(files[i],editor,EXCLUSIVE_LOCK);
			copyFile(getFile(files[i]),newFile,editor);
			unlock(files[i],editor);
			unlock(newFile,editor);
		}
		
		String[] dirs = listDirectories(fromPath);
		for(int i=0;i<dirs.length;i++) {
			String newDir = toPath + dirs[i].substring(fromPath.length());			
			lock(dirs[i], editor, EXCLUSIVE_LOCK);
			copyDirectory(dirs[i],newDir,editor);
			unlock(dirs[i],editor);
			unlock(newDir,editor);
		}	
	}
	
	/**
	 * Does nothing in this implementation.
	 */
	protected void copyDirRecursive(String from, String to, String editor) {
		
	}

	/**
	 * Path independent version of isFile
	 */
	protected boolean isFile(java.io.File iofile) {
		return(iofile.isFile());
	}
	
	/**
	 * Path independent version of isDir
	 */
	protected boolean isDirectory(java.io.File iofile) {
		return(iofile.isDirectory());
	}	
	
	
	/**
	 * Lists all files contained in the directory
	 * @param path the path of the directory to look for files in
	 * @return the paths of the files in the directory
	 */
	public String[] listFiles(String path) throws FileSystemException {
		java.io.File thisDir = getIOFile(path);

		if(! isDirectory(thisDir) ) {
			throw(new FileSystemException("DIRECTORY_NOT_FOUND", path));
		}
		
		java.io.File[] files = thisDir.listFiles(fileFilter);
		String[] paths = new String[files.length];
		
		for(int i=0;i<files.length;i++) {
			// The result starts with a separator and is then converted to '/'.
			paths[i] = getPublicPath(files[i].getAbsolutePath().substring(rootLength));
		}
		return(paths);
	}
	
	/**
	 * Lists all directories contained in this directory
	 * @param path the path of the directory to look for directories in
	 * @return the paths of the directories contained in this directory
	 */	
	public String[] listDirectories(String path) throws FileSystemException {
		java.io.File thisDir = getIOFile(path);

		if(! isDirectory(thisDir) ) {
			throw(new FileSystemException("DIRECTORY_NOT_FOUND", path));
		}
		
		java.io.File[] files = thisDir.listFiles(directoryFilter);
		String[] paths = new String[files.length];
		
		for(int i=0;i<files.length;i++) {
			String tp = files[i].getAbsolutePath().substring(rootLength);
			// Directory paths always end with a separator, e.g. "/docs" becomes "/docs/".
			// copyDirectory relies on this when it swaps prefixes.
			if(tp.lastIndexOf(java.io.File.separator) != (tp.length() - 1)) {
				tp = tp + java.io.File.separator;
			}
			paths[i] = getPublicPath(tp);
		}
		return(paths);		
	}

	/**
	 * Gets the all the editions of a file, an array Files. Typically getFiles
	 * will return "public" editions only. An implementation might choose to
	 * return only the latest edition or it might return all the editions
	 * return all.
	 * @param path the path of the file to retrieve
	 * @returns an array of Files from which metadata and file data can be
	 * retrieved 
	 */    
	public File[] getFileEditions(String path) throws FileSystemException {
		// Always exactly one element, the single edition returned by getFile.
		File[] files = new File[1];
		files[0] = getFile(path);
		return(files);
	}
	
	/**
	 * Locking is not supported; this always succeeds.
	 * @param path the path of the file
	 * @return always true
	 */ 
	public boolean lock(String path, String editor, int type) throws FileSystemException {
		return(true);
	}
	
	/**
	 * Locking is not supported; this does nothing.
	 * @param path the path of the file
	 * @param editor the editor releasing the lock
	 */ 
	public void unlock(String path, String editor) throws FileSystemException {
	}
	
	/**
	 * An implementation may choose to return the name of the editor who
	 * is working on the latest temp edition of a file
	 * @param path the path of the file to check
	 * @return the name of the editor who has a temp edition
	 * of the latest edition 
	 */
	public String whoHasLock(String path) throws FileSystemException {
		return(null);
	}
	
	/**
	 * Sets an editions state to "current". In order to support this method
	 * an implementation must disconnect certain data items from their
	 * defaults. This may or may not be supported
	 * @param path the path of the file of which edition is no current
	 * @param edition the edition of the file to make current
	 * @param editor the editor who is making this edition current
	 */
	public void setCurrentEdition(String path, int edition, String editor) throws FileSystemException{
		// Validates only that the file exists. With one edition there is nothing to switch.
		if(! isFile(path) ) {
			throw(new FileSystemException("FILE_NOT_FOUND", path));
		}
	}

	/**
	 * Discovers if a file exists at a particular path. If the item at the
	 * path is a directory this method must return false
	 * @param path the path of the file of which update to discover
	 * @return true if the file exists
	 */
	public boolean isFile(String path) throws FileSystemException {
		return(getIOFile(path).isFile());
	}

	/**
	 * Discovers if a file exists at a particular path. If the item at the
	 * path is a file this method must return false
	 * @param path the path of the file of which update to discover
	 * @return true if the file exists
	 */
	public boolean isDirectory(String path) throws FileSystemException {
		return(getIOFile(path).isDirectory());
	}

	/**
	 * Discovers if a file or directory exists at a particular path.
	 * @param path the path of the file of which update to discover
	 * @return true if the file exists
	 */
	public boolean exists(String path) throws FileSystemException {
		return(getIOFile(path).exists());
	}
	
	/**
	 * Gets the parent directory of file
	 * @param path of which to retrieve the parent
	 * @return the pathname for the parent directory
	 */
	public String getParentDirectory(String path) throws FileSystemException {
		String r = java.io.File.separator;
		// An empty path or "/" has no parent and maps to the root "/".
		if(!(path.length() > 0 && !path.equals("/"))) {
			return(getPublicPath(r));
		}
		
		// Example: "/docs/a.txt" resolves to "/data/fs/docs", which becomes "/docs/" here. When
		// the parent is the root itself, its length equals rootLength and r stays as the
		// separator.
		String p = getIOFile(path).getParentFile().getAbsolutePath();
		if(p.length() > rootLength) {
			r = p.substring(rootLength);
		} 
		
		if(r.lastIndexOf(java.io.File.separator) != (r.length() - 1)) {
			r = r + java.io.File.separator;
		}
		return(getPublicPath(r));
	}
	
	/**
	 * An editor is allowed to set the date that a file was last modified.
	 */
	public void setLastModified(String path, Date date, String editor) throws FileSystemException {
		getIOFile(path).setLastModified(date.getTime());	
	}

	/**
	 * An editor is allowed to set the date that a file was last modified.
	 * The edition is ignored.
	 */
	public void setLastModified(String path, int edition, Date date, String editor) throws FileSystemException {
		setLastModified(path, date, editor);	
	}
	
	/**
	 * Determines when the path was last modified.
	 * @param path to test
	 * @return the date the file was last modified
	 * @exception FileSystemException thrown if the path is not a file
	 */
	public Date getLastModified(String path) throws FileSystemException {
		java.io.File file = getIOFile(path);
		if(! file.isFile() ) {
			throw(new FileSystemException("FILE_NOT_FOUND", path));
		}
		return(new Date(file.lastModified()));
	}
	
	/**
	 * Not supported by this file system.
	 * @param path the path of the file to test
	 * @exception FileSystemException always thrown
	 */
	public String getLastModifiedBy(String path) throws FileSystemException {
		throw(new FileSystemException("OPERATION_NOT_SUPPORTED"));
	}
	
	/**
	 * Gets the metadata for a file.
	 * @param path the path to retrieve
	 * @return the metadata resource
	 */
    public Resource getMetaData(String path) throws FileSystemException {
    	if(! isFile(path) ) {
	    	throw(new FileSystemException("FILE_NOT_FOUND", path));    	
	    }
    	return(new NewFileMetaDataLoader(path).getMetaData());
    }
    
	/**
	 * Not supported by this file system.
	 * @param path the path to store metadata for
	 */    
    public void storeMetaData(String path, Resource model, String editor) throws FileSystemException {
    	throw(new FileSystemException("OPERATION_NOT_SUPPORTED"));
    }  
    
	/**
	 * Gets the java.io.File that represents this filesystem object in
	 * the local file system
	 */
	protected java.io.File getIOFile(File file) {
		return(getIOFile(file.getPath()));
	}
	
	/**
	 * Gets the java.io.File that represents this filesystem object in
	 * the local file system
	 * @param path the path to return
	 * @return a file representing the path
	 */
	protected java.io.File getIOFile(String path) {
		path = getPrivatePath(path);
		// This check runs on the path after separator conversion. It throws an unchecked
		// SecurityException rather than FileSystemException, so callers that only catch
		// FileSystemException will not see it.
		if(! staysBelowRoot(path)) {
			throw(new SecurityException("PATH_OUTSIDE_ROOT"));
		}
		// A leading '/' does not escape the root. java.io.File resolves an absolute child against
		// the parent, so "/docs/a.txt" maps to rootDirectory/docs/a.txt.
		// The resolved path is read again so that "/" gives the root itself, not "root/".
		return(new java.io.File(new java.io.File(rootDirectory, path).getPath()));
	}
	
	/**
	 * Checks that a relative path never climbs above the directory it
	 * is resolved against
	 */
	private static boolean staysBelowRoot(String path) {
		// Counts how deep the path goes. Each named segment adds one and each ".." takes one away;
		// "." and empty segments do not count. The path is refused as soon as the depth drops
		// below zero. Example: "a/../../b" gives 1, 0, -1 and is refused, while "./a/.." ends at 0
		// and is accepted.
		int depth = 0;
		// Splits on both '/' and the local separator, so a path that mixes the two forms still has
		// all its ".." segments counted.
		StringTokenizer st = new StringTokenizer(path, "/" + java.io.File.separator);
		while(st.hasMoreTokens()) {
			String segment = st.nextToken();
			if(segment.equals("..")) {
				depth--;
				if(depth < 0) {
					return(false);
				}
			} else if(! segment.equals(".")) {
				depth++;
			}
		}
		return(true);
	}
	
	/**
	 * Writes the input stream to the file specified in the jfile
	 */
	final protected void writeToFile(java.io.File file, InputStream data) throws FileSystemException {
		FileOutputStream out = null;
		try {
			// FileOutputStream creates or truncates the file. A missing parent directory ends in
			// FILE_NOT_FOUND.
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw(new FileSystemException("FILE_NOT_FOUND", e));
		}
		
		try {
			// copyStream closes both streams itself. The closes below are a second attempt, and
			// their failures are ignored.
			copyStream(data, out);
		} finally {
			try {
				data.close();
				out.close();
			} catch(IOException e) {}
		}
	}
	
	/**
	 * Copies an input stream to an output stream
	 */
	final static protected void copyStream(InputStream in, OutputStream out) 
										throws FileSystemException{
		byte[] buffer = new byte[BUFFER_SIZE];
		int c;
		try{
			// Only the c bytes actually read are written. A zero-length stream produces an empty
			// file.
			while((c=in.read(buffer) ) != -1) {
				out.write(buffer, 0, c);
			}
		} catch(IOException ioe) {
			// The streams are still closed by the finally block before the wrapped exception
			// reaches the caller.
			throw(new FileSystemException("IO_ERROR", ioe));
		} finally {
			try {
				in.close();
				out.close();
			} catch(IOException e) {}		
		}
	}
	
	/**
	 * Returns the public path for a file that uses the UNIX file separator.
	 * While the path is originally kept in this locale format in order to
	 * remain transport agnostic paths are required to always use the
	 * UNIX file separator (/)
	 */
	protected static String getPublicPath(String privatePath) {
		// On platforms whose separator is already '/', the path is returned unchanged.
		if('/' == java.io.File.separatorChar) {
			return(privatePath);		
		}
		char[] chars = privatePath.toCharArray();
		for(int i=0;i<chars.length;i++) {
			if(chars[i] == java.io.File.separatorChar)
				chars[i] = '/';
		}
		return(new String(chars));
	}

	/**
	 * Returns the private path using local file separator from a path
	 * that uses the UNIX file separator.
	 */
	protected static String getPrivatePath(String publicPath) {
		// On platforms whose separator is already '/', the path is returned unchanged.
		if('/' == java.io.File.separatorChar) {
			return(publicPath);		
		}
		char[] chars = publicPath.toCharArray();
		for(int i=0;i<chars.length;i++) {
			if(chars[i] == '/')
				chars[i] = java.io.File.separatorChar;
		}
		return(new String(chars));
	}
	
	/**
	 * This class simply filters out all paths that represent files
	 */
	protected class DirectoryFilter implements java.io.FileFilter {
	
		LocalNonEditioningFileSystemImpl fs;
		
		protected DirectoryFilter(LocalNonEditioningFileSystemImpl fs) {
			this.fs = fs;
		}
	
		public boolean accept (java.io.File file) {
			// Compares abstract paths, so the index directory is excluded only when the listed
			// File resolves to the same path as searchDirectory.
			if(fs.isDirectory(file) && !file.equals(searchDirectory)) {
				return(true);
			}
			return(false);
		}
		
	}
	
	/**
	 * This class simply filters out all paths that represent directories
	 */	
	protected class FileFilter implements java.io.FileFilter {
	
		LocalNonEditioningFileSystemImpl fs;
		
		protected FileFilter(LocalNonEditioningFileSystemImpl fs) {
			this.fs = fs;
		}
	
		public boolean accept (java.io.File file) {
			// Accepts regular files only. Directories, including the search index, are left out.
			return(fs.isFile(file));
		}
		
	}

	/**
	 * Adds a file to the queue of files to be indexed
	 */	 
	protected void indexFile(File file) throws FileSystemException {
		// Indexing is queued, not immediate. The file reaches the index on a later pass of the
		// shared thread.
		IndexerTask task = new IndexerTask();
		task.file = file;
		task.manager = this;
		indexer.addTask(task);
	}
	
	/**
	 * Deletes all files in the search index
	 */	 
	public void deleteIndex() throws FileSystemException {
		// After this runs, the next getIndexWriter finds an empty directory and starts a new
		// index.
		Directory dir = getSearchIndexDirectory();
		try{
			String[] files = dir.list();
			for(int i=0;i<files.length;i++) {
				dir.deleteFile(files[i]);
			}
		}catch(IOException ioe) {
			throw(new FileSystemException("IO_ERROR", ioe));
		}
	}
	
	public IndexWriter getIndexWriter() throws FileSystemException {
		try{
			boolean create = false;
			Directory dir = getSearchIndexDirectory();
			// An empty index directory means no index exists yet. Passing create=true makes a new
			// one; otherwise the writer appends to the existing index.
			if(dir.list().length == 0) {
				create = true;
			}
			return(new IndexWriter(dir,analyzer,create));
		} catch(IOException ioe) {
			throw(new FileSystemException("IO_ERROR", ioe));
		}
	}
	
	public IndexSearcher getIndexSearcher() throws FileSystemException {
		try{
			return(new IndexSearcher(getSearchIndexDirectory()));
		} catch(IOException ioe) {
			throw(new FileSystemException("IO_ERROR", ioe));
		}		
	}
	
	protected Directory getSearchIndexDirectory() 
		throws FileSystemException {
			try {
				// false opens the existing directory without erasing its contents.
				return(FSDirectory.getDirectory(searchDirectory, false));
			}catch (IOException ioe ) {
				throw(new FileSystemException("IO_ERROR", ioe));
			}
		}
	
	protected static class IndexerTask {
		boolean optimize = false;
		File file;
		LocalNonEditioningFileSystemImpl manager;
	}
	
	protected static class IndexerThread extends Thread{
		
		protected IndexerTask[] work = new IndexerTask[0];
		protected IndexerTask[] hold = new IndexerTask[0];
		// The queues are locked on these, not on the arrays that each change replaces.
		protected final Object workLock = new Object(), holdLock = new Object();
		protected boolean active = true;
		
		protected void addTask(IndexerTask task) {
			synchronized(workLock) {
				// The queue is copy-on-write. Each change builds a new array and the old one is
				// discarded.
				IndexerTask[] newWork = new IndexerTask[work.length+1];
				System.arraycopy(work,0,newWork,0,work.length);
				newWork[work.length] = task;
				work = newWork;
			}
		}
		
		protected void holdTask(IndexerTask task) {
			synchronized(holdLock) {
				IndexerTask[] newHold = new IndexerTask[hold.length+1];
				System.arraycopy(hold,0,newHold,0,hold.length);
				newHold[hold.length] = task;
				hold = newHold;
			}
		}
		
		protected void releaseHold() {
			synchronized(holdLock) {
		 		// Locks are taken in the order hold then work. Held tasks go after tasks already
		 		// queued.
		 		synchronized(workLock) {
					IndexerTask[] newWork = new IndexerTask[work.length+hold.length];
					System.arraycopy(work,0,newWork,0,work.length);
					System.arraycopy(hold,0,newWork, work.length, hold.length);
					work = newWork;
					hold = new IndexerTask[0];
				}
			}
		}
		
		protected IndexerTask popTask() {
			IndexerTask task = null;
			synchronized(workLock) {
				// Takes from the front, so tasks run in FIFO order. Returns null when the queue is
				// empty.
				if(work.length>0) {
					task = work[0];
			
					IndexerTask[] newWork = new IndexerTask[work.length-1];
					System.arraycopy(work,1,newWork,0,work.length-1);
					work = newWork;
				}
			}
			return(task);
		}
		
		/**
		 * One pass runs every 10 seconds until active is cleared. Held tasks come back first, then
		 * the queue is drained through one writer per run of tasks of the same manager, then the
		 * last writer is optimized and closed.
		 */
		public void run() {
			while(active) {
				releaseHold();

				IndexWriter writer = null;
				LocalNonEditioningFileSystemImpl manager = null;
				while(work.length > 0) {
					IndexerTask task = popTask();
				

					try{	
						// The writer is opened from the task's manager and reused for the tasks
						// that follow in the same pass, until a task of another manager comes.
						if(writer != null && task.manager != manager) {
							try{
								writer.close();
							}catch(Exception e) {}
							writer = null;
						}
						if(writer == null) {
							writer = task.manager.getIndexWriter();
							manager = task.manager;
						}
							
						task.file.write(writer);
					} catch(FileSystemException fe) {
						// On an IO_ERROR the task is held for the next pass and the writer is
						// dropped, so the next task opens a fresh one. Any other
						// FileSystemException discards the task.
						if(fe.getType() == "IO_ERROR") {
							holdTask(task);					
							
							try{
								writer.close();
							}catch(Exception e) {}
					
							writer = null;

                                                }
                                        }
                                }
                                
                                if(writer != null) {
                                
                                	try{
						writer.optimize();
                                	}catch(Exception e) {}
                                
                                	try{
                                        	writer.close();
                                	}catch(Exception e) {}
                                }
                                
                                try {
                                        // An interrupt only cuts the wait short. The loop carries
                                        // on while active is true.
                                        Thread.sleep(10000);
                                } catch(InterruptedException e) {
                                }
                        }
                }

                public void finalize() {
                        // Clearing active stops the loop after the pass and sleep already under
                        // way.
                        active = false;
                }
        }
}
