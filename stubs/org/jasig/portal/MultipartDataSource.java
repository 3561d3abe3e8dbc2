/*
 * Stand-in for the portal's MultipartDataSource: written for this project from its callers.
 * An uploaded file of a multipart request, as the portal puts it in the channel's runtime data.
 */
package org.jasig.portal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class MultipartDataSource {
	private String contentType;
	private byte[] data;

	public MultipartDataSource(String contentType, byte[] data) {
		this.contentType = contentType;
		this.data = data;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	public String getContentType() {
		return contentType;
	}
}
