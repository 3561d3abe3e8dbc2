package edu.columbia.ais.portal.cms.editors;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IDataLoader;

import java.io.InputStream;

/**
 * The default download: the data of the session's current file, read on each call so that the
 * edits made since the session started are what is sent.
 */
public class SessionDataLoader implements IDataLoader {
	protected final BaseSessionData session;

	public SessionDataLoader(BaseSessionData session) {
		this.session = session;
	}

	public InputStream getInputStream() throws FileSystemException {
		return session.file.getInputStream();
	}
}
