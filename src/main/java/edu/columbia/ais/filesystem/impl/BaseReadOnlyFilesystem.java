/*
 * Serves a fixed tree of directories and files as a read-only filesystem. A subclass supplies the
 * tree through getRootDir, and mount walks it once, indexing every directory by its cmspath and
 * every file by its getPath() in two maps that all later lookups read. Reads of files, listings,
 * existence checks, parents and modification dates resolve through those maps. Calls that would
 * change content, locks, metadata or the search index throw FileSystemException with
 * "OPERATION_NOT_SUPPORTED". Before mount the maps are empty, so every lookup finds nothing.
 */
package edu.columbia.ais.filesystem.impl;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemConstants;
import edu.columbia.ais.filesystem.IFileSystemManager;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;

/**
 * Base implementation class for read-only filesystems.
 */
public abstract class BaseReadOnlyFilesystem implements IFileSystemManager, IFileSystemConstants
{   
    /**
     * Only mount and unmount change this flag, and only isMounted reports it; unmount leaves the
     * maps and root as they were.
     */
    boolean mounted = false;
    
    /**
     * Holds the tree returned by getRootDir at the last mount.
     */
    Dir root;
    /**
     * Maps each directory's cmspath to its Dir; populateMaps fills it.
     */
    HashMap dirs = new HashMap();
    /**
     * Maps each File's getPath() value to the File; populateMaps fills it.
     */
    HashMap files = new HashMap();
    
    /**
     * The maps are built from the returned tree at mount time, so it must already hold all its
     * children; Dirs added to it afterwards are not indexed.
     */
    protected abstract Dir getRootDir();
    
    /**
     * The args array is not read here.
     */
    public void mount(String[] args) throws FileSystemException {
        mounted = true;
        root = getRootDir();
        // Runs after root is assigned; before this the maps are empty.
        populateMaps(root);
    }
    
    /**
     * Depth-first walk. An entry whose key is already in a map replaces the earlier one, so two
     * files with the same path leave only the one met last.
     */
    protected void populateMaps(Dir dir) {
        dirs.put(dir.cmspath, dir);
        for (int i = 0; i < dir.files.length; i++) {
            files.put(dir.files[i].getPath(), dir.files[i]);
        }
        // Each child Dir is indexed recursively, so every level of the tree ends up in the maps.
        for (int i = 0; i < dir.dirs.length; i++) {
            populateMaps(dir.dirs[i]);
        }
    }

    public void unmount() {
        mounted = false;
    }

    public boolean isMounted() {
        return mounted;
    }

    /**
     * This method and every other mutating, locking, metadata or index method throw the same
     * "OPERATION_NOT_SUPPORTED" exception.
     */
    public File newFile(String path, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    /**
     * An unknown path, or any path before mount, gives FILE_NOT_FOUND rather than null.
     */
    public File getFile(String path) throws FileSystemException {
        File file = (File) files.get(path);
        if (file == null) {
            throw new FileSystemException("FILE_NOT_FOUND");
        }
        return file;
    }

    /**
     * The edition is ignored, because each file has a single edition here.
     */
    public File getFile(String path, int edition) throws FileSystemException {
        return getFile(path);
    }

    public File getTempFile(String path, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public File storeTempFile(String path, InputStream data, Resource metadata, String actor) 
            throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void deleteTempFile(String path, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public File storeFile(String path, InputStream data, Resource metadata, String actor, boolean makeCurrent) 
            throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void deleteFileEdition(String path, int edition, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void deleteFile(String path, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public File moveFile(File file, String toPath, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public File copyFile(File file, String toPath, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void copyDirectory(String fromPath, String toPath, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void newDirectory(String path, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void deleteDirectory(String path, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void moveDirectory(String fromPath, String toPath, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    /**
     * Returns the Dir's stored filepaths array as is, or an empty array for a directory with no
     * files; an unknown path gives DIRECTORY_NOT_FOUND.
     */
    public String[] listFiles(String path) throws FileSystemException {
        return getDir(path).filepaths;
    }

    public String[] listDirectories(String path) throws FileSystemException {
        return getDir(path).dirpaths;
    }

    /**
     * listFiles, listDirectories, getParentDirectory and getLastModified all resolve directories
     * through this method.
     */
    protected Dir getDir(String path) throws FileSystemException {
        Dir dir = (Dir) dirs.get(path);
        if (dir == null) {
            throw new FileSystemException("DIRECTORY_NOT_FOUND");
        }
        return dir;
    }

    public boolean lock(String path, String actor, int type) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void unlock(String path, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public String whoHasLock(String path) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void setCurrentEdition(String path, int edition, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    /**
     * Matches the single-edition view: the array always has exactly one element, the current file.
     */
    public File[] getFileEditions(String path) throws FileSystemException {
        return new File[] { getFile(path) };
    }

    public boolean isFile(String path) throws FileSystemException {
        return files.containsKey(path);
    }

    public boolean isDirectory(String path) throws FileSystemException {
        return dirs.containsKey(path);
    }

    /**
     * A path is found in at most one map in the usual case; either is enough.
     */
    public boolean exists(String path) throws FileSystemException {
        return (files.containsKey(path) || dirs.containsKey(path));
    }

    /**
     * A directory's parent comes from parentDir; the root, which has none, is its own parent. A
     * file's parent is the path up to and including its last '/', so "/a/b/c.txt" gives "/a/b/".
     */
    public String getParentDirectory(String path) throws FileSystemException {
        if (isDirectory(path)) {
            return getDir(path).parentDir == null ? path : getDir(path).parentDir.cmspath;
        } else {
            // For a path that is neither a directory nor a known file, getFile throws
            // FILE_NOT_FOUND before the substring is taken.
            return (getFile(path).getPath()).substring(0, path.lastIndexOf('/') + 1);
        }
    }

    public void setLastModified(String path, int edition, Date date, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void setLastModified(String path, Date date, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    /**
     * Files are checked first. Any other path goes to getDir, so an unknown path fails with
     * DIRECTORY_NOT_FOUND, not FILE_NOT_FOUND.
     */
    public Date getLastModified(String path) throws FileSystemException {
        if (isFile(path)) {
            return getFile(path).getDate();
        } else {
            // For directories, the date is whatever the subclass stored in lastmod; it may be
            // null.
            return getDir(path).lastmod;
        }
    }

    public String getLastModifiedBy(String path) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public Resource getMetaData(String path) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void storeMetaData(String path, Resource metadata, String actor) throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }

    public void deleteIndex() throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");        
    }

    public IndexWriter getIndexWriter() throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");        
    }

    public IndexSearcher getIndexSearcher() throws FileSystemException {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");        
    }
    
    /**
     * A node of the in-memory tree. It keeps its children as arrays, plus parallel arrays of their
     * paths that the listings return directly.
     */
    protected static class Dir
    {
        /**
         * cmspath is the key used in the dirs map and in dirpaths; nothing in this class reads
         * zipname.
         */
        protected final String cmspath, zipname;
        protected Date lastmod;
        
        /**
         * The arrays start empty rather than null, so populateMaps can loop over a leaf without
         * null checks.
         */
        Dir[] dirs = new Dir[0];
        File[] files = new File[0];
        /**
         * Kept parallel to dirs: the entry at index i is the cmspath of dirs[i].
         */
        String[] dirpaths = new String[0];
        String[] filepaths = new String[0];
        /**
         * Stays null for the root, and getParentDirectory relies on this to return the root as its
         * own parent.
         */
        Dir parentDir = null;

        protected Dir(String cmspath, String zipname) {
            this.cmspath = cmspath;
            this.zipname = zipname;
        }
        
        /**
         * Grows the array by one on each call. For example, with 2 children the new array has
         * length 3 and the added Dir goes to index 2.
         */
        protected void addDir(Dir dir) {
            Dir[] newDirs = new Dir[dirs.length + 1];
            System.arraycopy(dirs, 0, newDirs, 0, dirs.length);
            newDirs[dirs.length] = dir;
            dirs = newDirs;
            // The parent link is set only here, so a Dir's parent is the last Dir it was added to.
            dir.parentDir = this;
            
            // dirs already has its new length, one more than dirpaths, so the path lands at the
            // same index as its Dir.
            String[] newpaths = new String[dirs.length];
            System.arraycopy(dirpaths, 0, newpaths, 0, dirpaths.length);
            newpaths[dirpaths.length] = dir.cmspath;
            dirpaths = newpaths;
        }
        
        protected void addFile(File file) {
            File[] newFiles = new File[files.length + 1];
            System.arraycopy(files, 0, newFiles, 0, files.length);
            newFiles[files.length] = file;
            files = newFiles;
            
            // Same scheme as addDir. The path stored is file.getPath(), the same key populateMaps
            // uses, so listed paths can be passed to getFile.
            String[] newpaths = new String[files.length];
            System.arraycopy(filepaths, 0, newpaths, 0, filepaths.length);
            newpaths[filepaths.length] = file.getPath();
            filepaths = newpaths;
        }
    }

}
