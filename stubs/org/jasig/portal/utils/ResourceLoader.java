/*
 * Stand-in for the portal's ResourceLoader: written for this project from its callers.
 * A name that starts with "/" is found from the class path root, any other beside the class.
 */
package org.jasig.portal.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jasig.portal.ResourceMissingException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ResourceLoader {
	private static URL getResourceAsURL(Class requestingClass, String resource) throws ResourceMissingException {
		URL url = requestingClass.getResource(resource);
		if (url == null) {
			throw new ResourceMissingException(resource);
		}
		return url;
	}

	public static InputStream getResourceAsStream(Class requestingClass, String resource)
	  throws ResourceMissingException, IOException {
		return getResourceAsURL(requestingClass, resource).openStream();
	}

	/**
	 * The resource parsed namespace-aware; its URL is the system identifier, so that a DTD it names
	 * is found beside it.
	 */
	public static Document getResourceAsDocument(Class requestingClass, String resource)
	  throws ResourceMissingException, IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(getResourceAsURL(requestingClass, resource).toString());
	}
}
