/*
 * Stand-in for the portal's IMimeResponse: written for this project from its callers.
 * A channel (or the servant it hosts) that offers a download answers the host's "download" worker
 * with the data, its content type and its file name.
 */
package org.jasig.portal;

import java.io.IOException;
import java.io.InputStream;

public interface IMimeResponse {
	public String getContentType();

	public InputStream getInputStream() throws IOException;

	public String getName();
}
