/*
 * Serializes the session's current editing state as a full XML document. getInputStream
 * deep-clones the session's template document, imports the root returned by
 * XmlEditorModel.getDocumentElement into that copy, and runs cleanupAttributesRecursive on the
 * copy's root. It then turns the copy into a stream, wrapping a CMSException as a
 * FileSystemException.
 */
package edu.columbia.ais.portal.cms.editors.xml;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IDataLoader;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.DocumentFactory;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Loader for loading an input stream of a complete document based on the
 * data in a SessionData object
 */
public class XmlSessionDataLoader implements IDataLoader {

    protected final SessionData session;

    protected XmlSessionDataLoader(SessionData session) {
        this.session = session;
    }

    public InputStream getInputStream() throws FileSystemException {
        Element root = XmlEditorModel.getDocumentElement(session);

        Document d = (Document)this.session.template.cloneNode(true);
        // importNode makes a copy owned by d, so the cleanup that follows works on that copy and
        // leaves the session's tree as it is.
        d.appendChild(d.importNode(root, true));

        XmlEditorModel.cleanupAttributesRecursive(d.getDocumentElement());

        InputStream is = null;
        try {
            is = DocumentFactory.getStreamFromDocument(d);
        } catch (CMSException e) {
            throw new FileSystemException("GENERAL_ERROR", e);
        }
        return is;
    }
}
