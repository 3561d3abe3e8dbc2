/*
 * Gets data by delegating to a filesystem File. Each getInputStream call asks the File for a new
 * stream, so what it returns follows that File's behaviour.
 */
package edu.columbia.ais.filesystem.impl;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IDataLoader;

import java.io.InputStream;

/**
 * IDataLoader implementation that uses a CUFS file for its data.
 */
public class FileDataLoader implements IDataLoader
{
    protected final File file;
    
    public FileDataLoader(File file) {
        this.file = file;
    }

    public InputStream getInputStream() throws FileSystemException {
        return file.getInputStream();
    }

}
