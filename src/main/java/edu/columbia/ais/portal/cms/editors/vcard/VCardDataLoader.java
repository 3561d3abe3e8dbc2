package edu.columbia.ais.portal.cms.editors.vcard;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IDataLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class VCardDataLoader implements IDataLoader {

    private SessionData session; // session data where vcard is stored

    /**
     * construct a VCardDataLoader object.
     * @param session SessionData the session where vcard is stored.
     */
    public VCardDataLoader(SessionData session) {
        this.session = session;
    }

    /**
     * get an input strem to retrieve the data.
     * @throws FileSystemException any error happenned in retrieving data.
     * @return InputStream an input stream to retrieve the data.
     */
    public InputStream getInputStream() throws FileSystemException {
        // The card is serialized on every call, so the stream reflects edits made after
        // construction. It is encoded as UTF-8, as UploadVCard decodes it.
        String vc = session.card.toString();
        try {
            return new ByteArrayInputStream(vc.getBytes("UTF-8"));
        } catch(UnsupportedEncodingException e) {
            throw new FileSystemException("GENERAL_ERROR", e);
        }
    }
}
