package edu.columbia.ais.filesystem.impl;

import com.enterprisedt.net.ftp.FTPClient;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IDataLoader;
import edu.columbia.ais.filesystem.IFileSystemConstants;

import java.io.FilterOutputStream;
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
     * thread. A failure of the download itself is thrown by the reading end where the data ends.
     */
    public InputStream getInputStream() throws FileSystemException {
        FTPInputStream is = new FTPInputStream();
        PipedOutputStream os;
        try {
            os = new PipedOutputStream(is);
        } catch (IOException ioe) {
            throw new FileSystemException("IO_ERROR", ioe);
        }
        checkFileSystemConnectionStatus(client);
        FTPReader reader = new FTPReader(os);
        is.reader = reader;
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
    
    /**
     * The reading end of the pipe: where the data ends, the download's failure, if there was one,
     * is thrown instead of an end of stream. read(byte[], int, int) ends through read().
     */
    protected static class FTPInputStream extends PipedInputStream
    {
        FTPReader reader;

        public synchronized int read() throws IOException {
            int c = super.read();
            if (c == -1 && reader.failure != null) {
                IOException ioe = new IOException(reader.failure.getMessage());
                ioe.initCause(reader.failure);
                throw ioe;
            }
            return c;
        }
    }

    protected class FTPReader implements Runnable
    {
        final OutputStream outputStream;
        volatile Exception failure;
        
        protected FTPReader(OutputStream outputStream) {
            this.outputStream = outputStream;
        }
        
        public void run() {
            // Holds the client lock for the whole transfer, so other users of the same client wait
            // until it finishes.
            synchronized (client) {
                try {
                    // The client may close the stream it writes to before it reports a failure,
                    // so it gets one whose close only flushes; the pipe is closed below, once the
                    // failure, if any, is kept for the reading side.
                    client.get(new FilterOutputStream(outputStream) {
                        public void write(byte[] b, int off, int len) throws IOException {
                            out.write(b, off, len);
                        }
                        public void close() throws IOException {
                            flush();
                        }
                    }, ftpPath);
                } catch (Exception e) {
                    failure = e;
                    e.printStackTrace();
                } finally {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            
        }
    }

}
