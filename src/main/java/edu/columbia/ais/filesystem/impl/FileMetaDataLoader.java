/*
 * Gets metadata by delegating to a filesystem File. The File is asked on every getMetaData call,
 * so no result is cached here.
 */
package edu.columbia.ais.filesystem.impl;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IMetaDataLoader;

/**
 * IMetaDataLoader implementation that uses a CUFS File for metadata.
 */
public class FileMetaDataLoader implements IMetaDataLoader
{
    protected final File file;
    
    public FileMetaDataLoader(File file) {
        this.file = file;
    }

    public Resource getMetaData() throws FileSystemException {
        return file.getMetaData();
    }

}
