/*
 * Stand-in for the portal's ChannelRuntimeData: written for this project from its callers.
 * The request's parameters: each name maps to an array of values (String, or MultipartDataSource
 * for an uploaded file).
 */
package org.jasig.portal;

import java.util.Enumeration;
import java.util.Hashtable;

public class ChannelRuntimeData extends Hashtable {
	public String getParameter(String name) {
		Object[] values = (Object[]) get(name);
		if (values != null && values.length > 0 && values[0] instanceof String) {
			return (String) values[0];
		}
		return null;
	}

	public Object getObjectParameter(String name) {
		Object[] values = (Object[]) get(name);
		if (values != null && values.length > 0) {
			return values[0];
		}
		return null;
	}

	public void setParameter(String name, String value) {
		put(name, new String[] { value });
	}

	public void setParameterValues(String name, String[] values) {
		put(name, values);
	}

	public void setParameter(String name, Object value) {
		put(name, new Object[] { value });
	}

	public Enumeration getParameterNames() {
		return keys();
	}

	/**
	 * The URL of the channel's page, which its forms and links send their requests to (the host
	 * serves the page at the root: "./" beside the workers). Callers append their own query.
	 */
	public String getBaseActionURL() {
		return "./";
	}

	/**
	 * The URL of a worker that the host serves beside the channel's page (for "download", the
	 * host streams what the channel offers for download). Callers append their own query.
	 */
	public String getBaseWorkerURL(String worker, boolean idempotent) {
		return worker;
	}
}
