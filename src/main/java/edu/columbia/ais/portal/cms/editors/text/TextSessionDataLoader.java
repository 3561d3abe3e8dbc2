/*
 * Supplies file data from the session's current text, encoded as UTF-8.
 */
package edu.columbia.ais.portal.cms.editors.text;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IDataLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Class TextSessionDataLoader
 * 
 */
public class TextSessionDataLoader implements IDataLoader {
    protected final SessionData session;
    
    protected TextSessionDataLoader(SessionData session) {
        this.session = session;
    }
    
    public InputStream getInputStream() throws FileSystemException {
        ByteArrayInputStream bais = null;
        
        try {
            // Reads session.text on every call, so the file always reflects the latest edits;
            // UTF-8 matches the decoding in startSession.
            bais = new ByteArrayInputStream(session.text.getBytes("UTF-8"));
        } catch(UnsupportedEncodingException e) {
            // Wraps the encoding error in the file system's exception type.
            throw new FileSystemException("GENERAL_ERROR", e);
        }
        
        return bais;
    }
}
