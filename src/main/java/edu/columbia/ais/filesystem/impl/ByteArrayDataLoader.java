/*
 * Holds a file's contents in memory and hands out a fresh ByteArrayInputStream over them on each
 * getInputStream call, so the same bytes can be read any number of times.
 */
package edu.columbia.ais.filesystem.impl;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IDataLoader;
import edu.columbia.ais.filesystem.IFileSystemConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * IDataLoader implementation that uses a byte array for keeping data.
 */
public class ByteArrayDataLoader implements IDataLoader, IFileSystemConstants
{
    protected final byte[] data;
    
    /**
     * Keeps the given array itself as the data.
     */
    public ByteArrayDataLoader(byte[] data) {
        this.data = data;
    }
    
    /**
     * Reads the stream to its end in BUFFER_SIZE chunks, then closes it. A read error becomes
     * IO_ERROR, and errors while closing are ignored.
     */
    public ByteArrayDataLoader(InputStream data) throws FileSystemException {
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            int c;
            while ((c = data.read(buffer)) != -1) {
                stream.write(buffer, 0, c);
            }
        } catch (IOException ioe) {
            throw new FileSystemException("IO_ERROR", ioe);
        } finally {
            try { 
                data.close(); 
                stream.close();
            } catch (Exception e) { }
        }
        // Reached only if reading succeeded, since the catch rethrows.
        this.data = stream.toByteArray();
    }

    public InputStream getInputStream() throws FileSystemException {
        return new ByteArrayInputStream(data);
    }
    
}
