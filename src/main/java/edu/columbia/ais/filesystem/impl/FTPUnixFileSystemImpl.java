/*
 * Presents a directory tree on a Unix FTP server as a file system behind IFileSystemManager. One
 * FTPClient session is opened by mount and shared by every operation, and each operation
 * synchronizes on that client. Directory contents and modification dates come from parsing "ls -l"
 * style listing lines and are held in two expiring caches: dirPaths maps a directory path to its
 * child paths (or to "false" when it cannot be entered), and lastModCache maps each path to its
 * date. Lookups such as exists, isFile, getLastModified and listFiles go through dir(), which
 * serves a cached listing or fetches and parses a fresh one. Writes and deletes patch both caches
 * directly instead of relisting. Paths built from listings start at "/" and name directories with
 * a trailing "/", and mount must run first because the client and root only exist after it.
 */
package edu.columbia.ais.filesystem.impl;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemConstants;
import edu.columbia.ais.filesystem.IFileSystemManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class FTPUnixFileSystemImpl implements
        IFileSystemManager, IFileSystemConstants
{
    /**
     * When true, debug() prints its trace messages to standard output, and mount passes the flag
     * to the client's response logging.
     */
    private boolean debug = false;
    /**
     * Set by mount to the fourth mount argument with a trailing "/" ensured, so
     * determineDirectoryPath can append a relative path directly; unmount sets it back to null.
     */
    private String strRootDirectory;
    private String host, username, password;
    /**
     * Prefix "SITE chmod <mode> " built by mount from the fifth argument; the full server path is
     * appended before sending, and the replies accepted are those in chmodCodes.
     */
    private String chmod;
    private String[] chmodCodes;
    /**
     * The one session for all operations, and also the monitor every synchronized block locks on,
     * so mount must have created it before any of those methods run.
     */
    private FTPClient ftpClient;
    /**
     * Command sent by checkFileSystemConnectionStatus; a reply outside replyCodes or a failure to
     * send counts as a lost connection.
     */
    private String FTP_STATUS_CMD = "NOOP";
    /**
     * Compiled once in the static block; its five groups are the type character ("-" or "d"), the
     * month abbreviation, the day, the time or year, and the name up to the end of the line.
     */
    private static Pattern datePattern;
    /**
     * Indexed 0 to 11, so the position of a matched abbreviation is directly the Calendar month
     * number.
     */
    private static String[] months;
    /**
     * HashMap whose entries lapse a fixed time after they were put: put wraps the value with its
     * creation time, and get removes and returns null for a wrapper older than the timeout. Only
     * put and get are overridden, so other map methods see the wrappers, and a stored null reads
     * the same as a missing or lapsed key.
     */
    protected static class SmartCache extends HashMap
    {
        protected int iExpirationTimeout;

        /**
         * Constructor
         * 
         * @param expireSeconds
         *            number of seconds before object expires
         */
        public SmartCache(int expireSeconds)
        {
            super();
            // Converted to milliseconds to compare with System.currentTimeMillis(); for example
            // 120 becomes 120000.
            iExpirationTimeout = expireSeconds * 1000;
        }
        /**
         * Each put restarts the expiry clock for its key, which addToParentDir and
         * removeFromParentDir rely on when they put a date back under the same key.
         */
        public synchronized Object put(Object key, Object value)
        {
            ValueWrapper valueWrapper = new ValueWrapper(value);
            return super.put(key, valueWrapper);
        }
        public synchronized Object get(Object key)
        {
            ValueWrapper valueWrapper = (ValueWrapper) super.get(key);
            if (valueWrapper != null)
            {
                // Get creation time (in milliseconds)
                if ((valueWrapper.getCreationTime() + iExpirationTimeout) < System
                        .currentTimeMillis())
                {
                    // Expired entries are removed here, when they are read, rather than by any
                    // timer.
                    remove(key);
                    return null;
                }
                else
                {
                    return valueWrapper.getValue();
                }
            }
            else
            {
                return null;
            }
        }
        private class ValueWrapper
        {
            /**
             * Stamped when the wrapper is built, which happens inside put.
             */
            private long lCreationTime = System.currentTimeMillis();
            private Object oValue;
            protected ValueWrapper(Object oValue)
            {
                this.oValue = oValue;
            }
            protected Object getValue()
            {
                return oValue;
            }
            protected long getCreationTime()
            {
                return lCreationTime;
            }
        }
    }
    /**
     * Maps each path to its last-modified Date. dir() fills it for every listed entry, and the
     * write methods fill it with the current time; entries last 120 seconds.
     */
    private SmartCache lastModCache;
    /**
     * Maps a directory path to its child paths as a String[], or to the string "false" for a
     * directory that could not be entered. Entries last 119 seconds, one less than lastModCache,
     * so the dates put together with a listing are still present for as long as that listing is
     * served from the cache.
     */
    private SmartCache dirPaths;
    /**
     * Type codes that listSubPaths filters by; FILE_TYPE is also handed to the File constructor in
     * getFile.
     */
    private static final int DIRECTORY_TYPE = 2;
    private static final int FILE_TYPE = 1;
    /**
     * The transfer mode
     */
    private FTPTransferType transferMode = FTPTransferType.BINARY;
    /**
     * FTP "ok" codes, used by the connection status check
     */
    private String[] replyCodes =
        {
            "200"
        };
    protected DateFormat dateformat;
    /**
     * Runs once when the class loads, before any instance parses a listing.
     */
    static
    {
        months = new String[12];
        months[0] = "Jan";
        months[1] = "Feb";
        months[2] = "Mar";
        months[3] = "Apr";
        months[4] = "May";
        months[5] = "Jun";
        months[6] = "Jul";
        months[7] = "Aug";
        months[8] = "Sep";
        months[9] = "Oct";
        months[10] = "Nov";
        months[11] = "Dec";
        PatternCompiler compiler = new Perl5Compiler();
        try
        {
            // For example, "drwxr-xr-x 2 user group 4096 Mar 5 14:30 docs" yields "d", "Mar", "5",
            // "14:30" and "docs". The optional "\S*\s*" lets lines with or without a group column
            // match, and "(.*)" keeps names containing spaces whole.
            datePattern = compiler
                    .compile("^([-d])[-rswxSt]*\\s+\\d+\\s+\\S+\\s+\\S*\\s*\\d+\\s+([A-Z][a-z][a-z])\\s+(\\d+)\\s+(\\d\\d[:]?\\d\\d)\\s+(.*)");
        }
        catch (MalformedPatternException e)
        {
            e.printStackTrace();
        }
    }
    public FTPUnixFileSystemImpl()
    {
        lastModCache = new SmartCache(120);
        dirPaths = new SmartCache(119);
        dateformat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.FULL);
        dateformat.setLenient(true);
    }
    /**
     * Expects exactly five arguments: host, user name, password, root directory and chmod mode. It
     * connects, logs in, selects passive mode and the transfer type, then enters the root, so a
     * wrong root fails the mount just as a wrong login does.
     */
    public void mount(String[] args) throws FileSystemException
    {
        if (args.length != 5)
        {
            throw new FileSystemException(
                    "BAD_MOUNT_ARGUMENTS");
        }
        host = args[0];
        username = args[1];
        password = args[2];
        if (args[3].endsWith("/"))
        {
            strRootDirectory = args[3];
        }
        else
        {
            strRootDirectory = args[3] + "/";
        }
        chmod = "SITE chmod " + args[4] + " ";
        // The single reply code accepted for the SITE chmod command.
        chmodCodes = new String[1];
        chmodCodes[0] = "200";
        try
        {
            ftpClient = new FTPClient(this.host);
        }
        catch (FTPException ftpe)
        {
            throw new FileSystemException("GENERAL_ERROR");
        }
        catch (IOException ioe)
        {
            throw new FileSystemException("IO_ERROR");
        }
        // Login, mode and type setup happen under the client lock, so no other call can use the
        // session while it is half configured.
        synchronized (ftpClient)
        {
            try
            {
                ftpClient.debugResponses(debug);
                ftpClient.login(username, password);
                ftpClient.setConnectMode(FTPConnectMode.PASV);
                ftpClient.setType(transferMode);
            }
            catch (FTPException ftpe)
            {
                throw new FileSystemException(
                        "BAD_MOUNT_ARGUMENTS", ftpe);
            }
            catch (IOException ioe)
            {
                throw new FileSystemException(
                        "BAD_MOUNT_ARGUMENTS", ioe);
            }
            try
            {
                // Entering the root here checks that it exists; later commands still pass full
                // paths built by determineDirectoryPath.
                ftpClient.chdir(strRootDirectory);
            }
            catch (Exception ioe)
            {
                throw new FileSystemException(
                        "BAD_MOUNT_ARGUMENTS", ioe);
            }
        }
    }
    /**
     * Clears the root and sends QUIT, ignoring any failure because the session may already be
     * gone.
     */
    public void unmount()
    {
        synchronized (ftpClient)
        {
            strRootDirectory = null;
            try
            {
                ftpClient.quit();
            }
            catch (Exception e)
            {
                // Do nothing
            }
        }
    }
    
    /**
     * Creates an empty file by uploading zero bytes. It first checks that nothing exists at the
     * path and that the parent is a directory, then updates both caches so later checks see the
     * file without relisting.
     */
    public File newFile(String path, String actor)
            throws FileSystemException
    {
        synchronized (ftpClient)
        {
            debug("newFile(): " + path);
            File newFile = null;
            // exists and isDirectory take the relative path, while the upload and chmod need this
            // full server path.
            String fullPath = determineDirectoryPath(path);
            try
            {
                // Check if file exists.
                if (exists(path))
                {
                    throw new FileSystemException(
                            "IMPLICIT_OVERWRITE", path);
                }
                
                // For "/docs/a.txt" the parent is "/docs/", which isDirectory checks by listing it
                // through dir().
                if (!isDirectory(getParentDirectory(path)))
                {
                    throw new FileSystemException(
                            "DIRECTORY_NOT_FOUND", path);
                }
                
                byte[] emptyByteArray =
                    { };
                ftpClient.put(emptyByteArray, fullPath);
                // The local clock supplies the modification date until this entry lapses and the
                // parent is listed again from the server.
                lastModCache.put(path, new Date());
                addToParentDir(path);
                try
                {
                    // A failed permission change is ignored, and the new file is still returned.
                    ftpClient.quote(chmod + fullPath, chmodCodes);
                }
                catch (FTPException ftpe)
                {
                }
                newFile = new File(path, new ByteArrayDataLoader(new byte[0]),
                        new NewFileMetaDataLoader(path), actor);
            }
            catch (FTPException ftpe)
            {
                // Reply 553 to the upload is reported as a missing directory. Any other failure
                // probes the connection first, so a dropped session surfaces as
                // FILESYSTEM_NOT_MOUNTED instead of GENERAL_ERROR.
                if (ftpe.getReplyCode() == 553)
                {
                    throw new FileSystemException(
                            "DIRECTORY_NOT_FOUND", path);
                }
                else
                {
                    checkFileSystemConnectionStatus();
                    throw new FileSystemException("GENERAL_ERROR", ftpe);
                }
            }
            catch (IOException ioe)
            {
                checkFileSystemConnectionStatus();
                throw new FileSystemException("IO_ERROR", ioe);
            }
            return newFile;
        }
    }
    /**
     * isFile requires the path to be a non-directory entry of its parent's listing, so directories
     * and missing paths both give FILE_NOT_FOUND. The File gets a loader holding the shared client
     * and the full server path, plus the date from getLastModified.
     */
    public File getFile(String path) throws FileSystemException
    {
        debug("getFile(): " + path);
        synchronized (ftpClient)
        {
            if (!isFile(path))
            {
                throw new FileSystemException("FILE_NOT_FOUND", path);
            }
            String fullPath = determineDirectoryPath(path);
            return new File(path, new FTPFileDataLoader(ftpClient, fullPath),
                    new NewFileMetaDataLoader(path), "", getLastModified(path),
                    FILE_TYPE);
        }
    }
    /**
     * No editions are kept, so every index returns the one current file.
     */
    public File getFile(String path, int index) throws FileSystemException
    {
        return this.getFile(path);
    }
    /**
     * Fills indexes 0 to 4 with pattern groups 1 to 5, or returns null when the line does not
     * match, such as a "total" header line.
     */
    private static String[] parseListing(String listing)
    {
        String[] r = null;
        PatternMatcher matcher = new Perl5Matcher();
        PatternMatcherInput input = new PatternMatcherInput(listing);
        if (matcher.contains(input, datePattern))
        {
            MatchResult result = matcher.getMatch();
            r = new String[result.groups()];
            for (int i = 1; i <= result.groups(); i++)
            {
                r[i - 1] = result.group(i);
            }
        }
        return r;
    }
    /**
     * Builds a date from an "ls -l" style line. "14:30" gives hours 14 and minutes 30 in the
     * current year, or in the year before when that date would lie ahead (a listing shows the time
     * only for dates of the last six months); a year field keeps that year with the time at
     * 00:00. An unrecognised month leaves January. Returns null for lines that do not match.
     */
    private static Date getDateFromListing(String listing)
    {
        // The Calendar starts at the current time, which gives the default year.
        Calendar c = Calendar.getInstance();
        Date d = null;
        String[] result = parseListing(listing);
        if (result != null)
        {
            String mo = result[1];
            int month = 0;
            for (int i = 0; i < months.length; i++)
            {
                if (months[i].equals(mo))
                {
                    month = i;
                    break;
                }
            }
            int date = Integer.parseInt(result[2]);
            int year = c.get(Calendar.YEAR);
            int hours = 0;
            int minutes = 0;
            int seconds = 0;
            String yt = result[3];
            if (yt.indexOf(":") > 0)
            {
                hours = Integer.parseInt(yt.substring(0, yt.indexOf(":")));
                minutes = Integer.parseInt(yt.substring(yt.indexOf(":") + 1));
            }
            else
            {
                year = Integer.parseInt(yt);
            }
            c.set(year, month, date, hours, minutes, seconds);
            c.set(Calendar.MILLISECOND, 0);
            // Example: a line "Nov 20 08:15" read before that day in the current year first builds
            // a date that lies ahead, so it is moved back one year.
            if (yt.indexOf(":") > 0 && c.getTime().after(new Date()))
                c.add(Calendar.YEAR, -1);
            d = c.getTime();
        }
        return d;
    }
    /**
     * Returns the child paths of a directory, each built as the directory path plus the name, with
     * "/" appended for directories, and records every child's date in lastModCache. A cached
     * listing or cached "false" answers without contacting the server. Otherwise the directory is
     * probed, listed and both caches are filled. The path must end in "/", since names are
     * appended to it directly.
     */
    private String[] dir(String path) throws FileSystemException
    {
        synchronized (ftpClient)
        {
            String[] rpaths = null;
            Object dp = dirPaths.get(path);
            if (dp != null)
            {
                debug("dir(): dirpaths for " + path + "is not null");
                // The "false" marker is cached both by a failed chdir below and by
                // deleteFilesInDirectory, so a directory already known to be missing throws
                // without a server round trip.
                if (dp.equals("false"))
                {
                    debug("dir(): " + path + " does not exist");
                    throw new FileSystemException("DIRECTORY_NOT_FOUND",
                            path);
                }
                debug("dir(): dirpaths is a string array: exiting");
                return (String[]) dp;
            }
            debug("dir(): dirpaths for " + path + " is nul: building");
            try
            {
                String fullPath = determineDirectoryPath(path);
                // The root has no parent listing to supply its own date, so it is listed by itself
                // with "-d". Servers that ignore "-d" list its entries instead, the first one's date
                // standing in, and an empty root then has no date.
                if (path.equals("/"))
                {
                    // The true flag asks for full listing lines, the form parseListing reads,
                    // rather than bare names.
                    String[] rlist = ftpClient.dir("-d " + fullPath, true);
                    Date rd = rlist.length > 0 ? getDateFromListing(rlist[0]) : null;
                    // A null date is cached as well, and SmartCache.get reads it as null, so
                    // getLastModified("/") then throws FILE_NOT_FOUND.
                    lastModCache.put(path, rd);
                    debug("dir(): root directory listed");
                }
                // A directory the server refuses to enter is taken as missing and cached as "false",
                // so repeated checks do not reach the server until that entry expires. The listing
                // cannot tell: not every server opens it with a "total" line, and some list a
                // missing directory as empty.
                try
                {
                    ftpClient.chdir(fullPath);
                    // Back to the root, so that no directory stays busy for a later delete.
                    ftpClient.chdir(strRootDirectory);
                }
                catch (FTPException ftpe)
                {
                    dirPaths.put(path, "false");
                    debug("dir(): directory cannot be entered - does not exist");
                    throw new FileSystemException(
                            "DIRECTORY_NOT_FOUND", path);
                }
                // Lines the pattern rejects, such as a "total" line, give no date and are skipped.
                // Matching lines are parsed a second time to get their type and name.
                String[] listing = ftpClient.dir(fullPath, true);
                ArrayList paths = new ArrayList(listing.length);
                for (int x = 0; x < listing.length; x++)
                {
                    debug("dir(): prcoessing listing " + listing[x]);
                    Date d = getDateFromListing(listing[x]);
                    if (d != null)
                    {
                        String[] result = parseListing(listing[x]);
                        // "." and ".." are dropped so the listing holds only real children and
                        // recursive walks over it do not loop.
                        if (!(".".equals(result[4]) || "..".equals(result[4])))
                        {
                            // For example, path "/docs/" with name "a.txt" gives "/docs/a.txt",
                            // and a "d" line named "img" gives "/docs/img/".
                            String fpath = path + result[4];
                            debug("dir(): directory bit is " + result[0]);
                            if (result[0].equals("d"))
                            {
                                fpath = fpath + "/";
                            }
                            lastModCache.put(fpath, d);
                            paths.add(fpath);
                            debug("dir(): added " + fpath + " to lastmodcache");
                        }
                    }
                }
                rpaths = (String[]) paths.toArray(new String[0]);
                // The listing is stored after all its dates were put, so it lapses no later than
                // they do (119 against 120 seconds).
                dirPaths.put(path, rpaths);
                debug("dir(): stored listing for " + path);
            } catch (FTPException ftpe) {
                checkFileSystemConnectionStatus();
                throw new FileSystemException("GENERAL_ERROR", ftpe);
            } catch (IOException ioe) {
                checkFileSystemConnectionStatus();
                throw new FileSystemException("IO_ERROR", ioe);
            }
            return rpaths;
        }
    }
    /**
     * A cache miss lists the parent directory, or the root itself for "/", which loads the dates
     * of all siblings at once. A path absent from that listing still reads null and becomes
     * FILE_NOT_FOUND. Directories match only with their trailing "/": "/docs/" is found where
     * "/docs" is not.
     */
    public Date getLastModified(String path) throws FileSystemException {
        synchronized (ftpClient) {
            Date r;
            if (lastModCache.get(path) == null) {
                debug("getLastModified():" + path
                        + " has no record - calling dir()");
                String spath = path;
                if (!path.equals("/"))
                    spath = getParentDirectory(path);
                dir(spath);
            }
            r = (Date) lastModCache.get(path);
            if (r == null)
                throw new FileSystemException("FILE_NOT_FOUND", path);
            return r;
        }
    }
    /**
     * The three temporary-file methods each throw OPERATION_NOT_SUPPORTED.
     */
    public File getTempFile(String path, String editor)
            throws FileSystemException
    {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }
    public File storeTempFile(String path, InputStream data, Resource metadata,
            String actor) throws FileSystemException
    {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }
    public void deleteTempFile(String path, String editor)
            throws FileSystemException
    {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }
    /**
     * Uploads the stream, writing over any existing file, then returns getFile(path). After
     * addToParentDir, getFile finds the path in the cached parent listing. The stream is closed
     * whether the upload succeeds or fails.
     */
    public File storeFile(String path, InputStream data, Resource metadata,
            String actor, boolean makeCurrent)
            throws FileSystemException
    {
        // Both full paths are plain string work, so they are built before the lock is taken.
        String fullDirectory = determineDirectoryPath(getParentDirectory(path));
        String fullPath = determineDirectoryPath(path);
        synchronized (ftpClient)
        {
            debug("storeFile(): " + path);
            try
            {
                // Entering the parent first makes a missing parent fail before any data is sent.
                ftpClient.chdir(fullDirectory);
                ftpClient.put(data, fullPath);
                lastModCache.put(path, new Date());
                addToParentDir(path);
            }
            catch (FTPException ftpe)
            {
                checkFileSystemConnectionStatus();
                throw new FileSystemException("GENERAL_ERROR", ftpe);
            }
            catch (IOException ioe)
            {
                checkFileSystemConnectionStatus();
                throw new FileSystemException("IO_ERROR", ioe);
            }
            finally
            {
                try
                {
                    data.close();
                }
                catch (IOException e)
                {
                }
            }
            // Set permissions on file
            try
            {
                // Unlike an upload failure, a failed chmod only reaches the debug output.
                ftpClient.quote(chmod + fullPath, chmodCodes);
            }
            catch (Exception e)
            {
                debug("Error changing permissions for " + path + " : "
                        + e.getMessage());
            }
            return this.getFile(path);
        }
    }
    /**
     * Without editions, deleting one edition deletes the whole file.
     */
    public void deleteFileEdition(String path, int index, String actor)
            throws FileSystemException
    {
        this.deleteFile(path, actor);
    }
    /**
     * After the server delete, the date and the parent's cached listing drop the path.
     * removeFromParentDir may fetch the parent listing from the server if the cached one has
     * lapsed.
     */
    public void deleteFile(String path, String actor)
            throws FileSystemException
    {
        synchronized (ftpClient)
        {
            try
            {
                String fullPath = determineDirectoryPath(path);
                ftpClient.delete(fullPath);
                lastModCache.remove(path);
                removeFromParentDir(path);
            }
            catch (FTPException ftpe)
            {
                checkFileSystemConnectionStatus();
                throw new FileSystemException("GENERAL_ERROR", ftpe);
            }
            catch (IOException ioe)
            {
                checkFileSystemConnectionStatus();
                throw new FileSystemException("IO_ERROR", ioe);
            }
        }
    }
    public File copyFile(File file, String toPath, String actor)
            throws FileSystemException
    {
        // Read in full first: a download from this file system would need the connection that
        // the store holds.
        return this.storeFile(toPath, new ByteArrayInputStream(file.getBytes()),
                file.getMetaData(), actor, true);
    }
    public void copyDirectory(String fromPath, String toPath, String editor)
            throws FileSystemException
    {
        // The destination directory is made first when it is missing, so its files can be stored.
        if (!exists(toPath))
            newDirectory(toPath, editor);
        String[] files = listFiles(fromPath);
        for (int i = 0; i < files.length; i++)
        {
            // With fromPath "/a/", toPath "/b/" and file "/a/x.txt", the prefix is swapped to give
            // "/b/x.txt".
            String newFile = toPath + files[i].substring(fromPath.length());
            // In this class lock always reports success and unlock does nothing, so these calls do
            // not affect the copy.
            lock(files[i], editor, EXCLUSIVE_LOCK);
            copyFile(getFile(files[i]), newFile, editor);
            unlock(files[i], editor);
            unlock(newFile, editor);
        }
        String[] dirs = listDirectories(fromPath);
        for (int i = 0; i < dirs.length; i++)
        {
            String newDir = toPath + dirs[i].substring(fromPath.length());
            lock(dirs[i], editor, EXCLUSIVE_LOCK);
            copyDirectory(dirs[i], newDir, editor);
            unlock(dirs[i], editor);
            unlock(newDir, editor);
        }
    }
    /**
     * Copies first and deletes second; if the delete throws, both the copy at toPath and the
     * source remain.
     */
    public File moveFile(File file, String toPath, String editor)
            throws FileSystemException
    {
        File moveFile = copyFile(file, toPath, editor);
        deleteFile(file.getPath(), editor);
        return moveFile;
    }
    private void removeFromParentDir(String path) throws FileSystemException
    {
        synchronized (ftpClient)
        {
            ArrayList n = new ArrayList();
            String parent = getParentDirectory(path);
            // If the parent's listing has lapsed, dir() fetches it again from the server. A
            // listing that already lacks path is stored back unchanged, apart from the refreshed
            // dates.
            String[] kids = dir(parent);
            for (int i = 0; i < kids.length; i++)
            {
                if (!kids[i].equals(path))
                {
                    n.add(kids[i]);
                    lastModCache.put(kids[i], lastModCache.get(kids[i]));
                }
            }
            // A new array is stored rather than the old one changed, so a caller still iterating
            // the previous listing is unaffected. The dates of the paths it lists were put again
            // above, so they still outlive the listing.
            dirPaths.put(parent, n.toArray(new String[0]));
        }
    }
    /**
     * Adds path once to the parent's cached listing and refreshes the sibling dates alongside. If
     * the parent cannot be listed, the error is swallowed and the stored listing holds only path;
     * for example, parent "/new/" gets {"/new/x.txt"}.
     */
    private void addToParentDir(String path) throws FileSystemException
    {
        synchronized (ftpClient)
        {
            ArrayList n = new ArrayList();
            String parent = getParentDirectory(path);
            boolean add = true;
            try
            {
                String[] kids = dir(parent);
                for (int i = 0; i < kids.length; i++)
                {
                    if (kids[i].equals(path))
                    {
                        add = false;
                    }
                    n.add(kids[i]);
                    // Put again with the listing, so the dates still outlive it.
                    lastModCache.put(kids[i], lastModCache.get(kids[i]));
                }
            }
            catch (Exception e)
            {
                // Do nothing
            }
            if (add)
            {
                n.add(path);
            }
            dirPaths.put(parent, n.toArray(new String[0]));
        }
    }
    
    /**
     * Fails when anything exists at the path. The path needs its trailing "/" so that the date and
     * listing cached here match the keys dir() produces for directories.
     */
    public void newDirectory(String path, String actor)
            throws FileSystemException
    {
        synchronized (ftpClient)
        {
            debug("newDirectory(): " + path);
            if (exists(path))
            {
                throw new FileSystemException(
                        "IMPLICIT_OVERWRITE", path);
            }
            String fullPath = determineDirectoryPath(path);
            try
            {
                ftpClient.mkdir(fullPath);
                lastModCache.put(path, new Date());
                addToParentDir(path);
                // An empty listing is cached for the new directory, so a following isDirectory or
                // listFiles answers without a server call.
                dirPaths.put(path, new String[0]);
                try
                {
                    ftpClient.quote(chmod + fullPath, chmodCodes);
                }
                catch (FTPException ftpe)
                {
                }
            }
            catch (FTPException ftpe)
            {
                switch (ftpe.getReplyCode())
                {
                // Reply 550 to MKD is read as a missing parent directory.
                case 550:
                    throw new FileSystemException(
                            "DIRECTORY_NOT_FOUND", path);
                default:
                    checkFileSystemConnectionStatus();
                    throw new FileSystemException(
                            "GENERAL_ERROR", ftpe);
                }
            }
            catch (IOException ioe)
            {
                checkFileSystemConnectionStatus();
                throw new FileSystemException(
                        "GENERAL_ERROR", ioe);
            }
        }
    }
    /**
     * Delete all files, including sub directories, in the given directory
     * 
     * @param directory
     * @throws FileSystemException
     */
    protected void deleteFilesInDirectory(String directory, String editor)
            throws FileSystemException
    {
        // Walks depth first: subdirectories are emptied and removed by the recursive call, and
        // files are removed through deleteFile. The directory itself is removed last and cached as
        // "false", so isDirectory reports it gone without asking the server.
        synchronized (ftpClient)
        {
            try
            {
                String[] fileList = dir(directory);
                for (int i = 0; i < fileList.length; i++)
                {
                    String itemName = fileList[i];
                    // For a file path, dir() cannot enter it and caches "false" under that key, so
                    // the check is false. For a child path ending in "/", the check succeeds.
                    if (isDirectory(itemName))
                    {
                        deleteFilesInDirectory(itemName, editor);
                    }
                    else
                    {
                        deleteFile(itemName, editor);
                        lastModCache.remove(itemName);
                        removeFromParentDir(itemName);
                    }
                }
                // Runs only after the loop has removed every child, so RMD meets an empty
                // directory.
                ftpClient.rmdir(determineDirectoryPath(directory));
                lastModCache.remove(directory);
                dirPaths.put(directory, "false");
                removeFromParentDir(directory);
            }
            catch (FTPException ftpe)
            {
                checkFileSystemConnectionStatus();
                throw new FileSystemException(
                        "GENERAL_ERROR", ftpe);
            }
            catch (IOException ioe)
            {
                checkFileSystemConnectionStatus();
                throw new FileSystemException(
                        "IO_ERROR", ioe);
            }
        }
    }
    /**
     * Removes the directory together with everything below it.
     */
    public void deleteDirectory(String path, String editor)
            throws FileSystemException
    {
        deleteFilesInDirectory(path, editor);
    }
    public void moveDirectory(String fromPath, String toPath, String editor)
            throws FileSystemException
    {
    }
    /**
     * Splits dir()'s listing by the trailing "/": DIRECTORY_TYPE keeps entries ending in "/",
     * FILE_TYPE keeps the rest, and any other type gives an empty array.
     */
    protected String[] listSubPaths(String path, int type)
            throws FileSystemException
    {
        synchronized (ftpClient)
        {
            String[] list = dir(path);
            ArrayList fileList = new ArrayList();
            for (int i = 0; i < list.length; i++)
            {
                if (list[i].endsWith("/"))
                {
                    if (type == DIRECTORY_TYPE)
                        fileList.add(list[i]);
                }
                else
                {
                    if (type == FILE_TYPE)
                        fileList.add(list[i]);
                }
            }
            return (String[]) fileList.toArray(new String[0]);
        }
    }
    public String[] listFiles(String path) throws FileSystemException
    {
        debug("listFiles(): " + path);
        return listSubPaths(path, FILE_TYPE);
    }
    public String[] listDirectories(String path) throws FileSystemException
    {
        debug("listDirectories(): " + path);
        return listSubPaths(path, DIRECTORY_TYPE);
    }
    /**
     * The array always holds exactly one element, the current file.
     */
    public File[] getFileEditions(String path) throws FileSystemException
    {
        return new File[]
        {
            getFile(path)
        };
    }
    /**
     * Locks are not enforced here: lock always reports success, unlock does nothing and whoHasLock
     * answers with an empty name.
     */
    public boolean lock(String path, String editor, int type)
            throws FileSystemException
    {
        return true;
    }
    public void unlock(String path, String editor) throws FileSystemException
    {
        // Do nothing.
    }
    public String whoHasLock(String path) throws FileSystemException
    {
        return "";
    }
    public void setCurrentEdition(String path, int edition, String editor)
            throws FileSystemException
    {
        // no need to execute this method.
    }
    /**
     * exists() loads the parent listing first, then the path must appear among its non-directory
     * entries. A missing parent reads as false rather than an error.
     */
    public boolean isFile(String path) throws FileSystemException
    {
        synchronized (ftpClient)
        {
            debug("isFile(): " + path);
            if (!exists(path))
                return false;
            try
            {
                String[] paths = listFiles(getParentDirectory(path));
                for (int i = 0; i < paths.length; i++)
                {
                    if (paths[i].equals(path))
                        return true;
                }
                return false;
            }
            catch (FileSystemException fe)
            {
                if (fe.getType() == "DIRECTORY_NOT_FOUND")
                {
                    return false;
                }
                else
                {
                    throw fe;
                }
            }
        }
    }
    /**
     * True whenever dir() can enter and list the path. Only DIRECTORY_NOT_FOUND turns into false;
     * any other failure, such as a lost connection, is rethrown.
     */
    public boolean isDirectory(String path) throws FileSystemException
    {
        debug("isDirectory(): " + path);
        try
        {
            dir(path);
            return true;
        }
        catch (FileSystemException e)
        {
            if (e.getType() == "DIRECTORY_NOT_FOUND")
            {
                return false;
            }
            else
            {
                throw e;
            }
        }
    }
    /**
     * A path exists when getLastModified finds a date for it. FILE_NOT_FOUND and
     * DIRECTORY_NOT_FOUND both mean false, while any other error, such as FILESYSTEM_NOT_MOUNTED,
     * is thrown on.
     */
    public boolean exists(String path) throws FileSystemException
    {
        synchronized (ftpClient)
        {
            debug("exists(): " + path);
            try
            {
                Date d = getLastModified(path);
                if (d != null)
                {
                    debug("exists():" + path + " does exist");
                    return true;
                }
            }
            catch (FileSystemException e)
            {
                debug("exists(): caught exception " + e.getType() + " for "
                        + path);
                if (!(e.getType() == "FILE_NOT_FOUND" || e.getType() == "DIRECTORY_NOT_FOUND"))
                {
                    throw e;
                }
            }
            debug("exists():" + path + " does not exist");
            return false;
        }
    }
    /**
     * Drops the last segment and keeps the trailing "/", ignoring the final character so that
     * directory paths work too. "/docs/a.txt" gives "/docs/", "/docs/" gives "/", and a name
     * without "/" or "/" itself gives "".
     */
    public String getParentDirectory(String path) throws FileSystemException
    {
        if (path.length() > 0)
        {
            return path.substring(0, path.substring(0, path.length() - 1)
                    .lastIndexOf("/") + 1);
        }
        else
        {
            return "";
        }
    }
    /**
     * Joins the mounted root, which ends in "/" after mount, with the normalized relative path;
     * for example, root "/srv/ftp/" and "/docs/../a.txt" give "/srv/ftp/a.txt".
     */
    protected String determineDirectoryPath(String path)
    {
        return strRootDirectory + normalizeRelativePath(path);
    }
    /**
     * Resolves "." and ".." segments lexically so that the result is a path
     * relative to the root directory that never climbs above it. A trailing
     * "/" is kept.
     */
    private static String normalizeRelativePath(String path)
    {
        // A limit of -1 keeps empty segments, which the loop skips along with "."; a ".." with
        // nothing kept is dropped, so "/../../x" gives "x".
        String[] parts = path.split("/", -1);
        ArrayList kept = new ArrayList();
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            if (part.equals(".."))
            {
                if (!kept.isEmpty())
                {
                    kept.remove(kept.size() - 1);
                }
            }
            else if (part.length() > 0 && !part.equals("."))
            {
                kept.add(part);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < kept.size(); i++)
        {
            if (i > 0)
            {
                sb.append('/');
            }
            sb.append((String) kept.get(i));
        }
        // The trailing "/" comes back only when a segment remains, so "/" and "/a/../" both give
        // "", which determineDirectoryPath turns into the root itself.
        if (sb.length() > 0 && path.endsWith("/"))
        {
            sb.append('/');
        }
        return sb.toString();
    }
    /**
     * Mounted means the NOOP probe succeeds at this moment.
     */
    public boolean isMounted()
    {
        try
        {
            checkFileSystemConnectionStatus();
            // Mounted if no exception is thrown.
            return true;
        }
        catch (FileSystemException fe)
        {
            return false;
        }
    }
    /**
     * This method checks the status of the connection with the underlying file
     * system and then throws the appropriate error.
     * 
     * @throws FileSystemException
     */
    protected void checkFileSystemConnectionStatus()
            throws FileSystemException
    {
        synchronized (ftpClient)
        {
            try
            {
                // quote checks the reply against replyCodes, so any reply other than 200, or a
                // network error, becomes FILESYSTEM_NOT_MOUNTED.
                ftpClient.quote(FTP_STATUS_CMD, replyCodes);
            }
            catch (Exception e)
            {
                throw new FileSystemException("FILESYSTEM_NOT_MOUNTED",
                        e);
            }
        }
    }
    /**
     * Sends QUIT when the instance is collected, in case unmount was never called; any failure is
     * ignored.
     */
    protected void finalize() throws Throwable
    {
        try
        {
            ftpClient.quit();
        }
        catch (Exception e)
        {
        }
        ftpClient = null;
        super.finalize();
    }
    
    /**
     * Each call builds a fresh loader for the path and returns its metadata.
     */
    public Resource getMetaData(String path) throws FileSystemException {
        return new NewFileMetaDataLoader(path).getMetaData();
    }
    
    public void storeMetaData(String path, Resource metadata, String actor) throws FileSystemException {
    }
    
    /**
     * No editor is recorded, so the answer is always empty.
     */
    public String getLastModifiedBy(String path) throws FileSystemException {
        return "";
    }
    
    /**
     * Printing only when the debug field is true keeps the many trace calls silent by default.
     */
    private void debug(String message) {
        if (debug) {
            System.out.println(message);
        }
    }
    
    
    public void setLastModified(String path, Date date, String actor) throws FileSystemException {
        synchronized (ftpClient) {
        }
    }
    
    /**
     * The edition number is dropped because only one edition of a file exists.
     */
    public void setLastModified(String path, int edition, Date date, String actor) throws FileSystemException {
        this.setLastModified(path, date, actor);
    }
    /**
     * Search indexing is not offered: each of the three index methods throws
     * OPERATION_NOT_SUPPORTED.
     */
    public void deleteIndex() throws FileSystemException
    {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }
    public IndexSearcher getIndexSearcher() throws FileSystemException
    {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }
    public IndexWriter getIndexWriter() throws FileSystemException
    {
        throw new FileSystemException("OPERATION_NOT_SUPPORTED");
    }
}
