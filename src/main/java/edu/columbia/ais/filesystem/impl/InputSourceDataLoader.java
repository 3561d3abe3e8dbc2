/*
 * Gives data from a SAX InputSource's byte stream. Every call returns that same stream object, so
 * its data can be read only once.
 */
package edu.columbia.ais.filesystem.impl;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IDataLoader;

import java.io.InputStream;

import org.xml.sax.InputSource;

/**
 * IDataLoader implementation that gets data from an InputSource. 
 */
public class InputSourceDataLoader implements IDataLoader
{
    protected final InputSource source;
    
    public InputSourceDataLoader(InputSource source) {
        this.source = source;
    }
    
    public InputStream getInputStream() throws FileSystemException {
        // SAX returns null here when the source was given only a character stream or a system ID.
        return source.getByteStream();
    }

}
