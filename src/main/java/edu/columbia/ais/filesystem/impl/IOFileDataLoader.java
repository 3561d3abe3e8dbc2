/*
 * Gives data straight from a file on local disk, opening a new FileInputStream on each call; the
 * caller owns and must close the stream.
 */
package edu.columbia.ais.filesystem.impl;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IDataLoader;
import edu.columbia.ais.filesystem.IFileSystemConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * IDataLoader implementation that gets data from an IO File. 
 */
public class IOFileDataLoader implements IDataLoader, IFileSystemConstants
{
    protected final File iofile;
    
    public IOFileDataLoader(File iofile) {
        this.iofile = iofile;
    }
    
    public InputStream getInputStream() throws FileSystemException {
        try {
            return new FileInputStream(iofile);
        } catch (FileNotFoundException fe) {
            // A missing or unopenable file is reported as FILE_NOT_FOUND, with the original
            // exception kept as the cause.
            throw new FileSystemException("FILE_NOT_FOUND", fe);
        }
    }

}
