package edu.columbia.ais.filesystem.impl;

import com.enterprisedt.net.ftp.FTPClient;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IDataLoader;
import edu.columbia.ais.filesystem.IFileSystemConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * IDataLoader implementation that uses an FTP connection to a remote file
 * for source data. 
 */
public class FTPFileDataLoader implements IDataLoader, IFileSystemConstants
{
    protected final FTPClient client;
    protected final String ftpPath;
    
    public FTPFileDataLoader(FTPClient client, String ftpPath) {
        this.client = client;
        this.ftpPath = ftpPath;
    }

    /**
     * Returns the reading end of a pipe that a background thread fills with the FTP download. The
     * connection is checked first so that a dead connection fails here instead of inside the
     * thread.
     */
    public InputStream getInputStream() throws FileSystemException {
        PipedInputStream is = new PipedInputStream();
        PipedOutputStream os;
        try {
            os = new PipedOutputStream(is);
        } catch (IOException ioe) {
            throw new FileSystemException("IO_ERROR", ioe);
        }
        checkFileSystemConnectionStatus(client);
        FTPReader reader = new FTPReader(os);
        Thread thread = new Thread(reader);
        thread.start();
        return is;
    }
    
    protected static final String[] replyCodes = new String[] { "200" };
    
    /**
     * Sends NOOP and accepts only reply 200. Any failure is reported as FILESYSTEM_NOT_MOUNTED.
     */
    protected static void checkFileSystemConnectionStatus(FTPClient client) 
            throws FileSystemException {
        // Locks the shared client so the check never interleaves with a running transfer.
        synchronized (client) {
            try {
                client.quote("NOOP", replyCodes);
            } catch (Exception e) {
                throw new FileSystemException("FILESYSTEM_NOT_MOUNTED", e);
            }
        }
    }
    
    protected class FTPReader implements Runnable
    {
        final OutputStream outputStream;
        
        protected FTPReader(OutputStream outputStream) {
            this.outputStream = outputStream;
        }
        
        public void run() {
            // Holds the client lock for the whole transfer, so other users of the same client wait
            // until it finishes.
            synchronized (client) {
                try {
                    client.get(outputStream, ftpPath);
                } catch (Exception e) {
                    // Errors are only printed, and no exception reaches the reading side from
                    // here.
                    e.printStackTrace();
                }
            }
            
        }
    }

}
