/*
 * Keeps versioned files on local disk, each as a directory holding file.properties (current and
 * next edition numbers, creation and modification stamps), a top-level metadata file, an editions
 * subdirectory with one numbered directory per stored edition, and per-actor drafts under temp.
 * Before any mutating call writes, it checks that the caller holds the path's lock: a file.lock
 * whose content is the holder's name and which lapses four hours after its modification time.
 * newFile lays out the directories and counters, storeFile claims the next edition number and
 * writes that edition before rewriting file.properties, and getFile reads whichever edition
 * file.properties names as current. Copy and move operations rebuild the target tree and deep-copy
 * the Jena metadata into fresh models rooted at the new path.
 */
package edu.columbia.ais.filesystem.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceRequiredException;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IDataLoader;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.filesystem.IMetaDataLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * Relies on inherited helpers such as getIOFile, writeToFile, copyStream, exists, listFiles,
 * listDirectories and indexFile, and hands the physical relocation in moveFile to the superclass.
 */
public class LocalEditioningFileSystemImpl extends LocalNonEditioningFileSystemImpl 
	implements IFileSystemManager {

	// four hours in milliseconds
	protected static final long lockExpiry = 1000*60*60*4;
	
	/**
	 * Entry names inside a file's directory; fileModel is used both at top level and inside each
	 * edition or draft directory, while fileData and editionProps occur only inside edition and
	 * draft directories.
	 */
	protected static final String fileModel = "metadata_file";
	protected static final String fileData = "data_file";
	protected static final String editionsDir = "editions";
	protected static final String properties = "file.properties";
	protected static final String editionProps = "edition.properties";
	protected static final String tempDir = "temp";
	
	/**
	 * Keys shared by file.properties and the per-edition and per-draft property files; stamps are
	 * stored as millisecond strings and read back with Long.parseLong.
	 */
	protected static final String CURRENT_EDITION = "currentEdition";
	protected static final String NEXT_EDITION = "nextEdition";
	protected static final String MODIFIED_BY = "modifiedBy";
	protected static final String DATE_MODIFIED = "dateModified";
	protected static final String DATE_CREATED = "dateCreated";
	protected static final String CREATED_BY = "createdBy";
	
	
	public File newFile(String path, String actor) throws FileSystemException {
		java.io.File jf = getIOFile(path);
		
		if (jf.exists())
			throw new FileSystemException("IMPLICIT_OVERWRITE", path);
		
		java.io.File jfp = new java.io.File(jf.getParent());
		if (!jfp.exists()) {
			throw new FileSystemException("DIRECTORY_NOT_FOUND", path);
		}
		
		// The logical file is itself a directory; the results of these mkdir calls are not
		// checked.
		jf.mkdir();
		java.io.File editions = getEditionsDirectory(path);
		editions.mkdir();
		java.io.File temp = new java.io.File(jf, tempDir);
		temp.mkdir();
		
		// lock the file here
		if (!lock(path, actor, EXCLUSIVE_LOCK)) {
			throw new FileSystemException("BAD_LOCK", path);
		}
		
		// One timestamp is used for creation, modification and the returned File, so all three
		// agree.
		Date d = new Date();
		String date = String.valueOf(d.getTime());
		
		// CURRENT_EDITION starts at -1, so getFile returns an empty placeholder until a stored
		// edition is made current; NEXT_EDITION starts at 1, so the first storeFile writes edition
		// 1.
		Properties props = new Properties();;
		props.setProperty(CURRENT_EDITION, "-1");
		props.setProperty(NEXT_EDITION, "1");
		props.setProperty(DATE_CREATED, date);
		props.setProperty(CREATED_BY, actor);
		props.setProperty(MODIFIED_BY, actor);
		props.setProperty(DATE_MODIFIED, date);
		
		// file.properties must exist before storeMetaData runs, because isFile tests for it and
		// storeMetaData then updates these stamps instead of touching the directory's mtime.
		storeProperties(path, props);
		
		// The initial top-level metadata comes from NewFileMetaDataLoader and is written while the
		// exclusive lock taken above is still held, which storeMetaData requires.
		IMetaDataLoader metaloader = new NewFileMetaDataLoader(path);
		storeMetaData(path, metaloader.getMetaData(), actor);
		
		File f = new File(path, 
				new ByteArrayDataLoader(new byte[0]), 
				metaloader,
				actor,
				d);
		
		// unlock the file here
		unlock(f.getPath(), actor);
		// Indexing happens after the lock is released, so the new file is indexed unlocked.
		indexFile(f);
		
		return f;
	}

	public File getFile(String path) throws FileSystemException {
		if (!isFile(path)) {
			throw new FileSystemException("FILE_NOT_FOUND", path);
		}
		
		Properties props = getProperties(path);
		
		int current = Integer.parseInt(
				props.getProperty(CURRENT_EDITION));
		
		// Any value of 0 or less means no current edition; e.g. -1 right after newFile or after
		// the current edition is deleted gives an empty File stamped with the present time and a
		// blank actor.
		if (current > 0) {
			return getFile(path, current);
		} else {
			return new File(path,
					new ByteArrayDataLoader(new byte[0]),
					new NewFileMetaDataLoader(path),
					"",
					new Date());
		}
	}
	
	/**
	 * Edition properties are read here, so an edition directory without edition.properties throws
	 * FILE_NOT_FOUND from readProperties.
	 */
	public File getFile(String path, int edition) throws FileSystemException {
		IMetaDataLoader metaLoader = 
			new IOFileMetaDataLoader(getEditionResourceFile(path, edition), path);
		
		IDataLoader dataLoader = 
			new IOFileDataLoader(getEditionDataFile(path, edition));
		
		Properties props = getEditionProperties(path, edition);
		
		return new File(path,
				dataLoader,
				metaLoader,
				props.getProperty(MODIFIED_BY),
				new Date(Long.parseLong(props.getProperty(DATE_MODIFIED))),
				edition);
	}
	
	public File[] getFileEditions(String path) throws FileSystemException {

		ArrayList out = new ArrayList();	
		java.io.File editionsDir = getEditionsDirectory(path);
		// Entry names are edition numbers; their order follows File.list, which does not sort
		// them.
		String[] editions = editionsDir.list();
		
		for (int i = 0; i < editions.length; i++) {
			// A non-numeric name, or an edition whose properties cannot be read or parsed, is
			// skipped rather than failing the whole listing.
			try {				
				File f = getFile(path, Integer.parseInt(editions[i]));
				out.add(f);
			} catch (Exception e) {
				// skip entries that cannot be read as editions
			}
		}
		
		return (File[]) out.toArray(new File[0]);
	}
	
	public File getTempFile(String path, String actor) throws FileSystemException {		
		IMetaDataLoader metaLoader = 
			new IOFileMetaDataLoader(getTempResourceFile(path, actor), path);
		
		IDataLoader dataLoader = 
			new IOFileDataLoader(getTempDataFile(path, actor));
		
		Properties props = getTempProperties(path, actor);
		
		return new File(path, 
				dataLoader, 
				metaLoader, 
				actor,
				new Date(Long.parseLong(props.getProperty(DATE_MODIFIED))));
	}
	
	public File storeTempFile(String path, InputStream data, Resource metadata, String actor) 
			throws FileSystemException {
		// Only the lock holder may save a draft; each actor's draft lives in its own temp/<actor>
		// directory and each call overwrites it.
		if (!actor.equals(whoHasLock(path))) {
			throw new FileSystemException("BAD_LOCK", path);
		}
		
		// mkdir creates only the last level, so this depends on the temp directory made by
		// newFile.
		java.io.File dir = getTempDirectory(path, actor);
		dir.mkdir();

		// Both stamps are reset on every save, so a draft's creation date is that of its latest
		// save.
		Properties eprops = new Properties();
		String date = String.valueOf(System.currentTimeMillis());
		eprops.setProperty(DATE_MODIFIED, date);
		eprops.setProperty(DATE_CREATED, date);
		eprops.setProperty(CREATED_BY, actor);
		eprops.setProperty(MODIFIED_BY, actor);
		
		storeTempFileProperties(path, actor, eprops);
		storeTempFileResource(path, actor, metadata);
		storeTempFileData(path, actor, data);
		
		// Re-reads the draft from disk so the returned File reflects exactly what was written.
		return getTempFile(path, actor);
	}
	
	public void deleteTempFile(String path, String actor) throws FileSystemException {
		if (!actor.equals(whoHasLock(path))) {
			throw new FileSystemException("BAD_LOCK", path);
		}
		
		// The parent of the draft's data file is the actor's draft directory, removed with all its
		// contents.
		java.io.File dir = getTempDataFile(path, actor).getParentFile();
		
		// Without a draft there is nothing to delete: Save and Discard call this either way.
		if (dir.exists()) {
			deleteDirRecursive(dir);
		}
	}
	
	public File storeFile(String path, InputStream data, 
			Resource metadata, String actor, boolean makeCurrent) 
			throws FileSystemException {
		
		int edition = -1;
		// A caller that does not hold the lock fails before any counter is read or changed.
		if (!actor.equals(whoHasLock(path))) {
			throw new FileSystemException("BAD_LOCK", path);
		}
		
		Date d = new Date();
		String date = String.valueOf(d.getTime());
		
		Properties props = getProperties(path);
		// Claims the next number and advances the counter whether or not the edition becomes
		// current; e.g. NEXT_EDITION 3 gives edition 3 and stores 4, and with makeCurrent
		// CURRENT_EDITION becomes 3.
		edition = Integer.parseInt(props.getProperty(NEXT_EDITION));
		props.setProperty(NEXT_EDITION, String.valueOf(edition+1));

		// The file-level modifier and date move only when the new edition becomes current.
		if (makeCurrent) {
			props.setProperty(CURRENT_EDITION, String.valueOf(edition));
			props.setProperty(MODIFIED_BY, actor);
			props.setProperty(DATE_MODIFIED, date);
		}

		Properties eprops = new Properties();
		eprops.setProperty(DATE_CREATED, date);
		eprops.setProperty(DATE_MODIFIED, date);
		eprops.setProperty(CREATED_BY, actor);
		eprops.setProperty(MODIFIED_BY, actor);

		// The edition is written before file.properties; if a write here throws, the counter is
		// not advanced and the same number is claimed again next time.
		java.io.File dir = getEditionDirectory(path, edition);
		dir.mkdir();
		
		storeEditionResource(path, edition, metadata);
 		storeEditionProperties(path, edition, eprops);
		storeEditionData(path, edition, data);
		
		storeProperties(path, props);
		
		// The returned File carries this call's timestamp and actor rather than re-reading
		// edition.properties.
		IMetaDataLoader metaLoader = 
			new IOFileMetaDataLoader(getEditionResourceFile(path, edition), path);
		IDataLoader dataLoader = 
			new IOFileDataLoader(getEditionDataFile(path, edition));
		
		File f = new File(path, dataLoader, metaLoader, actor, d, edition);
		
		indexFile(f);
		
		return f;
	}
	
	
	public void deleteFileEdition(String path, int edition, String actor) 
			throws FileSystemException {
		if (!actor.equals(whoHasLock(path))) {
			throw new FileSystemException("BAD_LOCK", path);
		}
		
		// Deleting an edition counts as a modification of the file as a whole.
		Properties props = getProperties(path);
		props.setProperty(DATE_MODIFIED, String.valueOf(System.currentTimeMillis()));
		props.setProperty(MODIFIED_BY, actor);
		
		// If the current edition is removed no other edition is promoted; getFile then yields the
		// empty placeholder until setCurrentEdition picks one.
		if (Integer.parseInt(props.getProperty(CURRENT_EDITION)) == edition) {
			props.setProperty(CURRENT_EDITION, "-1");
		} 
		
		// NEXT_EDITION is left untouched, so deleted edition numbers are never handed out again.
		storeProperties(path, props);		
		
		// remove the edition directory and all children
		java.io.File dir = getEditionDataFile(path, edition).getParentFile();
		deleteDirRecursive(dir);
	}
	
	public void deleteFile(String path, String editor) throws FileSystemException {
		if (!editor.equals(whoHasLock(path))) {
			throw new FileSystemException("BAD_LOCK", path);
		}
		
		// Removes the whole file directory, including every edition, every draft and the lock file
		// itself.
		java.io.File dir = getIOFile(path);
		deleteDirRecursive(dir);
	}
	
	protected void deleteDirRecursive(java.io.File dir) throws FileSystemException {
		// listFiles returns null for a plain file, so leaves are deleted directly without
		// recursion.
		java.io.File[] children = dir.listFiles();
		
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteDirRecursive(children[i]);
			}
		}
		
		// The first failure aborts the walk and leaves the rest of the tree in place.
		if (!dir.delete()) {
			throw new FileSystemException("IO_ERROR");
		}
		
		// delete reported success, but the entry can still appear briefly; the loop waits once for
		// 100 ms and does not check again.
		if (dir.exists()) {
			// if File.exists()==true previous file operation did not 
			// complete yet, so wait briefly
			try {
				Thread.sleep(100);
			} catch (Exception e) { }
		}
	}
	
	public File copyFile(File file, String toPath, String actor) 
			throws FileSystemException { 
		// The lock is demanded only when the source path still exists on disk.
		if (exists(file.getPath()) && 
			!actor.equals(whoHasLock(file.getPath()))) {
			throw new FileSystemException("BAD_LOCK", 
					file.getPath());
		}

		if (exists(toPath)) {
			throw new FileSystemException("IMPLICIT_OVERWRITE", toPath);
		}
		
		// Creates the missing ancestors of toPath, which newFile requires since it rejects a
		// missing parent.
		makeDirRecursive(toPath, actor);
		
		File newFile = newFile(toPath, actor);
		// newFile releases its lock before returning, so it is taken again for storeFile.
		lock(toPath, actor, EXCLUSIVE_LOCK);
		
		// The metadata is copied into a new model whose root resource is named toPath, so the
		// stored triples use the new path as subject.
		Resource resource = getBlankResource(toPath);
		Resource old = file.getMetaData();
	
		copyResource(old, resource);
	
		// Only the passed File's data and metadata are copied, stored as edition 1 of the new file
		// and made current; the source's other editions are not carried over.
		storeFile(toPath, file.getInputStream(), resource, actor, true);
		
		unlock(toPath, actor);
		
		// Re-read so the result names edition 1 as stored on disk.
		newFile = getFile(toPath);
	
		return newFile;
	}
	
	/**
	 * Deep-copies the properties of from onto to, which may belong to another model. Blank nodes
	 * keep their identifier and named resources keep their URI. Each object resource is recursed
	 * into so its properties come along, unless its copy has some already: it is copied, or being
	 * copied further up, so a resource that refers back to itself ends the recursion.
	 */
	protected void copyResource(Resource from, Resource to) {
		Model toModel = to.getModel();
		
		StmtIterator iterator = from.listProperties();
		
		while (iterator.hasNext()) {
			Statement st = iterator.nextStatement();
			try {
				// getResource throws ResourceRequiredException when the object is a literal; that
				// case is handled by the catch below.
				Resource subFrom = st.getResource();
				Resource subTo;
				
				if (subFrom.isAnon())
					subTo = toModel.createResource(subFrom.getId());
					else {
						subTo = toModel.createResource(subFrom.getURI());
					}
				
				// Checked before addProperty, because adding the statement could give subTo
				// properties when it is the same node as to.
				boolean copied = subTo.listProperties().hasNext();
				to.addProperty(st.getPredicate(), subTo);
				
				if (!copied)
					copyResource(subFrom, subTo);
			} catch (ResourceRequiredException re) {
				// Literal objects are attached unchanged under the same predicate.
				to.addProperty(st.getPredicate(), st.getObject());
			}
		}
	}
	
	public void copyDirectory(String fromPath, String toPath, String actor) 
			throws FileSystemException {
		
		// The source directory must already be locked by the caller; each child is locked inside
		// the loops below.
		if (!actor.equals(whoHasLock(fromPath))) {
			throw new FileSystemException("BAD_LOCK", fromPath);
		}
		
		if (!isDirectory(fromPath)) {
			throw new FileSystemException("DIRECTORY_NOT_FOUND", fromPath);
		}
		
		if (exists(toPath)) {
			throw new FileSystemException("IMPLICIT_OVERWRITE", toPath);
		}
		
		makeDirRecursive(toPath, actor);
		
		// Directory-level metadata is copied first, under a lock on the target.
		Resource oldMeta = getMetaData(fromPath);
		Resource newMeta = getBlankResource(toPath);
		
		lock(toPath, actor, EXCLUSIVE_LOCK);
		copyResource(oldMeta, newMeta);
		storeMetaData(toPath, newMeta, actor);
		unlock(toPath, actor);
		
		String[] files = listFiles(fromPath);
		
		for (int i = 0; i < files.length; i++) {
			
			// The substring expects each listed path to begin with fromPath; e.g. fromPath "/a",
			// entry "/a/x" and toPath "/b" give "/b/x".
			String newFile = toPath + files[i].substring(fromPath.length());
			lock(files[i], actor, EXCLUSIVE_LOCK);
			copyFile(getFile(files[i]), newFile, actor);
			unlock(files[i], actor);
			// copyFile leaves the target unlocked already; the call is a no-op unless the actor
			// still holds a lock there.
			unlock(newFile, actor);
		}
		
		String[] dirs = listDirectories(fromPath);
		
		for (int i = 0; i < dirs.length; i++) {
			
			String newDir = toPath + dirs[i].substring(fromPath.length());
			lock(dirs[i], actor, EXCLUSIVE_LOCK);
			copyDirectory(dirs[i], newDir, actor);
			unlock(dirs[i], actor);
			unlock(newDir, actor);
		}
	}
	
	public File moveFile(File file, String toPath, String editor) 
			throws FileSystemException {
		if (!editor.equals(whoHasLock(file.getPath()))) {
			throw new FileSystemException("BAD_LOCK", file.getPath());
		}
	
		if (exists(toPath)) {
			throw new FileSystemException("IMPLICIT_OVERWRITE", toPath);
		}
		
		// Each edition's metadata is loaded before the move while the old files still exist, keyed
		// by edition number.
		HashMap resources = new HashMap();
		
		File[] oldEditions = getFileEditions(file.getPath());
		
		for (int i = 0; i < oldEditions.length; i++) {
			File edition = oldEditions[i];
			
			resources.put(new Integer(edition.getEdition()), 
					edition.getMetaData());
		}
		
		// Ancestors of the target are created when its parent directory is missing.
		String dir = getParentDirectory(toPath);
		
		if (!exists(dir)) {
			makeDirRecursive(dir, editor);
		}
		
		super.moveFile(file, toPath, editor);
		
		File[] editions = getFileEditions(toPath);
		
		for (int i = 0; i < editions.length; i++) {
			// The saved metadata still has the old path as subject; copying it onto a blank
			// resource named toPath rewrites each edition's metadata to the new path.
			Resource old = (Resource) resources.get(
					new Integer(editions[i].getEdition()));
			Resource resource = getBlankResource(toPath);
			copyResource(old, resource);
			storeEditionResource(toPath, editions[i].getEdition(), resource);
		}

		// The current edition is re-read and indexed under its new path.
		File newFile = getFile(toPath);
		indexFile(newFile);
		
		return newFile;
	}
	
	public void deleteDirectory(String path, String editor) 
			throws FileSystemException {
		if (!editor.equals(whoHasLock(path))) {
			throw new FileSystemException("BAD_LOCK", path);
		}
		
		// Removes the directory tree and every file in it, including their editions.
		java.io.File dir = getIOFile(path);
		deleteDirRecursive(dir);
	}
	
	public void moveDirectory(String fromPath, String toPath, String actor) 
			throws FileSystemException {
		if (!actor.equals(whoHasLock(fromPath))) {
			throw new FileSystemException("BAD_LOCK", fromPath);
		}
		
		if (!isDirectory(fromPath)) {
			throw new FileSystemException("DIRECTORY_NOT_FOUND", fromPath);
		}
		
		if (exists(toPath)) {
			throw new FileSystemException("IMPLICIT_OVERWRITE", toPath);
		}
		
		// The target is set up the same way as in copyDirectory before any child is moved.
		makeDirRecursive(toPath, actor);
		
		Resource oldMeta = getMetaData(fromPath);
		Resource newMeta = getBlankResource(toPath);
		
		lock(toPath, actor, EXCLUSIVE_LOCK);
		copyResource(oldMeta, newMeta);
		storeMetaData(toPath, newMeta, actor);
		unlock(toPath, actor);
		
		String[] files = listFiles(fromPath);
		
		for (int i = 0; i < files.length; i++) {
			
			File file = getFile(files[i]);
			lock(files[i], actor, EXCLUSIVE_LOCK);
			String newPath = toPath + files[i].substring(fromPath.length());
			// moveFile requires the lock just taken on the source; the lock is then released at
			// the new path.
			moveFile(file, newPath, actor);
			unlock(newPath, actor);
		}
		
		String[] dirs = listDirectories(fromPath);
		
		for (int i = 0; i < dirs.length; i++) {
			
			lock(dirs[i], actor, EXCLUSIVE_LOCK);
			String newPath = toPath + dirs[i].substring(fromPath.length());
			moveDirectory(dirs[i], newPath, actor);
			unlock(newPath, actor);
		}
		
		// The source must still be locked by the actor here, since deleteDirectory checks the lock
		// before removing what remains.
		deleteDirectory(fromPath, actor);
	}
	
	protected static Resource getBlankResource(String path) {
		// Each call gets its own empty model, so copied metadata never mixes with statements from
		// another resource.
		Model model = ModelFactory.createDefaultModel();
		return model.createResource(path);
	}
		
	protected void makeDirRecursive(String path, String actor) 
			throws FileSystemException {
		// Walks the path one slash at a time; e.g. "a/b/c" checks "a/" then "a/b/", and the text
		// after the last slash is never created.
		String dirtest = path;
		String baseDir = "";
		
		while (dirtest.indexOf("/")>=0){
			baseDir += dirtest.substring(0, dirtest.indexOf("/")+1);
			dirtest = dirtest.substring(dirtest.indexOf("/")+1);
			if (!exists(baseDir)){
				try {
					// Failures to create a level are ignored; a later step that needs the
					// directory reports the problem.
					newDirectory(baseDir, actor);
				} catch (Exception e){
					// ignored
				}
			}
		}
	}
	
	/**
	 * Returns the directory's own files first, then each subdirectory's files in depth-first
	 * order.
	 */
	protected String[] listFilesDeep(String directory) throws FileSystemException {
		
		ArrayList files = new ArrayList();
		
		String[] fa = listFiles(directory);
		
		addArrayToList(fa, files);
		
		String[] dirs = listDirectories(directory);
		
		for (int i = 0; i < dirs.length; i++) {
			String[] dfs = listFilesDeep(dirs[i]);
			addArrayToList(dfs, files);
		}
		
		return (String[]) files.toArray(new String[0]);
	}
	
	/**
	 * Returns each subdirectory before that subdirectory's descendants (pre-order).
	 */
	protected String[] listDirectoriesDeep(String directory) throws FileSystemException {
		
		ArrayList direx = new ArrayList();
		
		String[] dirs = listDirectories(directory);
		
		for (int i = 0; i < dirs.length; i++) {
			direx.add(dirs[i]);
			String[] dfs = listDirectoriesDeep(dirs[i]);
			addArrayToList(dfs, direx);
		}
		
		return (String[]) direx.toArray(new String[0]);
	}
	
	protected static void addArrayToList(String[] items, ArrayList list)  {
		for (int i = 0; i < items.length; i++) {
			list.add(items[i]);
		}		
	}
	
	/**
	 * Taking a lock already held by the same actor succeeds without rewriting the lock file.
	 */
	public boolean lock(String path, String actor, int type)
		throws FileSystemException {
		
		try {		
			// see if the file is already locked
			if (actor.equals(whoHasLock(path))) {
				return true;
			}
			
			java.io.File lockfile = 
				new java.io.File(getIOFile(path), "file.lock");
			
			// createNewFile is atomic, so when two callers race only one of them creates the lock;
			// the other gets false.
			if (lockfile.createNewFile() == false) {
				return false;
			}
					
			// The holder's name is written with the platform default charset and read back by
			// whoHasLock.
			writeToFile(lockfile, new ByteArrayInputStream(actor.getBytes()));
		} catch (IOException e) {
			throw new FileSystemException("IO_ERROR", e, path);
		}
		
		return true;
	}
	
	public void unlock(String path, String editor) throws FileSystemException {		
		java.io.File lockfile = new java.io.File(getIOFile(path), "file.lock");		
		// Only the holder removes the lock; any other caller's unlock does nothing.
		if (editor.equals(whoHasLock(path))) {
			lockfile.delete();
		}
	}
	
	/**
	 * Returns the holder's name, null if an expired lock was just removed, or the empty string
	 * when no lock file exists.
	 */
	public String whoHasLock(String path) throws FileSystemException {
		java.io.File lockfile = new java.io.File(getIOFile(path), "file.lock");
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		if (lockfile.exists()) { 
			try {
				
				long lockDate = lockfile.lastModified();
				
				// Expiry is measured from the lock file's modification time; e.g. a lock written
				// at T is removed by the first check after T + 14,400,000 ms.
				if (System.currentTimeMillis() > lockDate + lockExpiry) {
					lockfile.delete();
					return null;
				}
				
				FileInputStream fis = new FileInputStream(lockfile);
				
				copyStream(fis, output);
				
			} catch (IOException e) {
				throw new FileSystemException("IO_ERROR", e, path);
			}
		}
		
		return output.toString();
	}

	public void setCurrentEdition(String path, int edition, String actor) throws FileSystemException {
		if (!actor.equals(whoHasLock(path))) {
			throw new FileSystemException("BAD_LOCK", path);
		}
		
		// The edition counts as present when its metadata file exists.
		java.io.File edr = getEditionResourceFile(path, edition);
		if (!edr.exists()) {
			throw new FileSystemException("EDITION_NOT_FOUND", path);
		}
		
		Properties props = getProperties(path);
		
		int current = Integer.parseInt(props.getProperty(CURRENT_EDITION));
		// Properties are rewritten only when the current edition actually changes, so the
		// modification stamps stay as they were otherwise.
		if (current != edition) {
			props.setProperty(CURRENT_EDITION, String.valueOf(edition));
			props.setProperty(DATE_MODIFIED, 
					String.valueOf(System.currentTimeMillis()));
			props.setProperty(MODIFIED_BY, actor);
			
			storeProperties(path, props);
		}
	}
	
	protected java.io.File getEditionsDirectory(String path) {
		return new java.io.File(getIOFile(path), editionsDir);
	}
	
	protected java.io.File getEditionDirectory(String path, int edition) {
		return new java.io.File(getEditionsDirectory(path), 
				String.valueOf(edition));
	}
	
	protected java.io.File getTempDirectory(String path, String actor) {
		return new java.io.File(new java.io.File(getIOFile(path), 
				tempDir), actor);
	}
	
	protected java.io.File getEditionDataFile(String path, int edition) {
		return new java.io.File(getEditionDirectory(path, edition), fileData);
	}
	
	protected java.io.File getEditionResourceFile(String path, int edition) {
		return new java.io.File(getEditionDirectory(path, edition), 
				fileModel);
	}
	
	protected void storeEditionData(String path, int edition, 
			InputStream data) throws FileSystemException {
		java.io.File tFile = getEditionDataFile(path, edition);
		writeToFile(tFile, data);
	}
	
	protected void storeEditionResource(String path, int edition,
			Resource resource) throws FileSystemException {
		java.io.File tFile = getEditionResourceFile(path, edition);

		writeToFile(tFile, getResourceStream(resource));
	}
	
	protected java.io.File getTempDataFile(String path, String actor) {
		return new java.io.File(getTempDirectory(path, actor), 
				fileData);
	}
	
	protected java.io.File getTempResourceFile(String path, String actor) {
		return new java.io.File(getTempDirectory(path, actor), 
				fileModel);
	}
	
	protected void storeTempFileData(String path, String actor,
			InputStream data) 
	throws FileSystemException {
		java.io.File tFile = getTempDataFile(path, actor);

		writeToFile(tFile, data);
	}
	
	protected void storeTempFileResource(String path, String actor,
			Resource resource) 
		throws FileSystemException {
	
		java.io.File tFile = getTempResourceFile(path, actor);
	
		writeToFile(tFile, getResourceStream(resource));
	}
	
	protected static InputStream getResourceStream(Resource resource) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
	
		if (resource != null) {
			// Serializes the resource's whole model as N-Triples, not just the statements about
			// that resource; a null resource gives an empty stream and so an empty metadata file.
			resource.getModel().write(output, "N-TRIPLE");
		}
	
		return new ByteArrayInputStream(output.toByteArray());
	}
	
	protected java.io.File getTempPropertiesFile(String path, String actor) {
		return new java.io.File(getTempDirectory(path, actor), editionProps);
	}
	
	protected Properties getTempProperties(String path, String actor) 
			throws FileSystemException {
		return readProperties(getTempPropertiesFile(path, actor));
	}
	
	protected void storeTempFileProperties(String path, String actor, 
			Properties props)
			throws FileSystemException {
		writeProperties(getTempPropertiesFile(path, actor), props);
	}
	
	protected java.io.File getEditionPropertiesFile(String path, int edition) {
		return new java.io.File(getEditionDirectory(path, edition), editionProps);
	}
	
	protected Properties getEditionProperties(String path, int edition) 
			throws FileSystemException {
		return readProperties(getEditionPropertiesFile(path, edition));
	}
	
	protected void storeEditionProperties(String path, int edition, Properties props) 
			throws FileSystemException {
		writeProperties(getEditionPropertiesFile(path, edition), props);
	}
	
	protected java.io.File getResourceFile(String path) {
		return new java.io.File(getIOFile(path), fileModel);
	}
	
	protected Properties readProperties(java.io.File file) throws FileSystemException {
	
	    Properties props = new Properties();
	    
	    try {
			// The file is read fully into memory before Properties.load parses it.
			ByteArrayOutputStream out = new ByteArrayOutputStream(128);
			FileInputStream fis = new FileInputStream(file);
			copyStream(fis, out);
	
			ByteArrayInputStream in = 
			    new ByteArrayInputStream(out.toByteArray());
	
		    props.load(in);
	    } catch (FileNotFoundException fe) {
	        throw new FileSystemException("FILE_NOT_FOUND", fe);
	    } catch (IOException ioe) {
	        throw new FileSystemException("IO_ERROR", ioe);
	    }
	
		return props;
	}
	
	protected void writeProperties(java.io.File file, Properties props) 
			throws FileSystemException {
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream(128);
		
		try {
			// Properties.store with no comment still writes a timestamp comment line before the
			// entries.
			props.store(stream, null);
		} catch (IOException ioe) {
		    throw new FileSystemException("IO_ERROR", ioe);
		}
	
		writeToFile(file, new ByteArrayInputStream(stream.toByteArray()));
	}
	
	protected Properties getProperties(String path) throws FileSystemException {
		return readProperties(getPropertiesFile(path));
	}
	
	protected java.io.File getPropertiesFile(String path) {
		return getPropertiesFile(getIOFile(path));
	}
	
	protected static java.io.File getPropertiesFile(java.io.File file) {
		return new java.io.File(file, properties);
	}
	
	protected void storeProperties(String path, Properties props) 
			throws FileSystemException {
		writeProperties(getPropertiesFile(path), props);
	}
	
	/**
	 * A path is a file exactly when its directory contains file.properties.
	 */
	public boolean isFile(String path) throws FileSystemException {
		return getPropertiesFile(path).exists();
	}
	
	protected boolean isFile(java.io.File iofile) {
		return getPropertiesFile(iofile).exists();
	}
	
	public boolean isDirectory(String path) throws FileSystemException {
		java.io.File iofile = getIOFile(path);
		return isDirectory(iofile);
	}
	
	/**
	 * A real directory counts as a plain directory only without file.properties, so the
	 * directories backing files are excluded.
	 */
	protected boolean isDirectory(java.io.File iofile) {
		return iofile.isDirectory() && !getPropertiesFile(iofile).isFile();
	}
	
	public Date getLastModified(String path) throws FileSystemException {
		Date date;
		
		// Directories report their filesystem mtime, which storeMetaData updates; files report
		// DATE_MODIFIED, and a missing path fails in getProperties.
		if (isDirectory(path)) {
			java.io.File dir = getIOFile(path);
			date = new Date(dir.lastModified());
		} else {
			Properties props = getProperties(path);
			String d = props.getProperty(DATE_MODIFIED);
			date = new Date(Long.parseLong(d));
		}
		
		return date;
	}
	
	/**
	 * Returns the file-level modifier, which storeFile updates only for editions that become
	 * current.
	 */
	public String getLastModifiedBy(String path) throws FileSystemException {
		if (!isFile(path)) {
			throw new FileSystemException("FILE_NOT_FOUND", path);
		}
		
		Properties props = getProperties(path);
		
		return props.getProperty(MODIFIED_BY);
	}
	
	public void setLastModified(String path, Date date, String actor) 
			throws FileSystemException {
		if (!actor.equals(whoHasLock(path))) {
			throw new FileSystemException("BAD_LOCK", path);
		}
		
		Properties props = getProperties(path);
		props.setProperty(DATE_MODIFIED, String.valueOf(date.getTime()));
		props.setProperty(MODIFIED_BY, actor);
		storeProperties(path, props);
	}
	
	/**
	 * Changes only the stamps of one edition's edition.properties, leaving file.properties as it
	 * was.
	 */
	public void setLastModified(String path, int edition, Date date, String actor) 
			throws FileSystemException {
		if (!actor.equals(whoHasLock(path))) {
			throw new FileSystemException("BAD_LOCK", path);
		}
		
		Properties props = getEditionProperties(path, edition);
		props.setProperty(DATE_MODIFIED, String.valueOf(date.getTime()));
		props.setProperty(MODIFIED_BY, actor);
		storeEditionProperties(path, edition, props);
	}
	
	public Resource getMetaData(String path) throws FileSystemException {
		if (!exists(path)) {
			throw new FileSystemException("FILE_NOT_FOUND", path);
		}
		
		// For a file this is the top-level metadata, not that of any edition.
		java.io.File rf = getResourceFile(path);
		
		try {
			// Creates an empty metadata file when none exists, so the loaders always have
			// something to read; reading therefore can create a file.
			rf.createNewFile();
		} catch (IOException e) {
			throw new FileSystemException("IO_ERROR", e);
		}

		if (isFile(path)) {
			return new IOFileMetaDataLoader(rf, path).getMetaData();
		} else {
			return new IODirectoryMetaDataLoader(rf, path).getMetaData();
		}
	}
	
	public void storeMetaData(String path, Resource metadata, String actor) 
			throws FileSystemException {
		if (!exists(path)) {
			throw new FileSystemException("FILE_NOT_FOUND", path);
		}
		
		if (!actor.equals(whoHasLock(path))) {
			throw new FileSystemException("BAD_LOCK", path);
		}
	
		// The lock check above comes before this write, so metadata is never replaced by a caller
		// who does not hold the lock.
		writeToFile(getResourceFile(path), getResourceStream(metadata));
		
		if (isFile(path)) {
			Properties props = getProperties(path);
			props.setProperty(DATE_MODIFIED, 
					String.valueOf(System.currentTimeMillis()));
			props.setProperty(MODIFIED_BY, actor);
			storeProperties(path, props);
		} else {
			// Touching the directory's mtime is how a directory records the change, since
			// getLastModified reads it for directories.
			java.io.File iof = getIOFile(path);
			iof.setLastModified(System.currentTimeMillis());
		}
	}
}
