package edu.columbia.ais.portal.cms;

import edu.columbia.ais.filesystem.FileSystemException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves system identifiers and stylesheet hrefs for one project. One that names a repository
 * path, absolute or relative to the document that refers to it, gives that file's current data in
 * the project's repository; anything else is read as a URL.
 * A repository file's own system identifier is REPOSITORY_PREFIX followed by its path (see
 * getSystemId), so that parsers and transformers keep relative references inside the repository.
 */
public class Resolver implements EntityResolver, URIResolver {

	public static final String REPOSITORY_PREFIX = "cms:";

	protected Project project;

	public Resolver(Project project) {
		this.project = project;
	}

	/**
	 * The system identifier of a repository path, e.g. "cms:/styles/page.xsl".
	 */
	public String getSystemId(String path) {
		return REPOSITORY_PREFIX + path;
	}

	/**
	 * The repository path that href names, relative to base when it is not absolute; null when
	 * href is a URL (it has a scheme) or base is one.
	 */
	protected String getRepositoryPath(String href, String base) {
		if (href.startsWith(REPOSITORY_PREFIX)) {
			return href.substring(REPOSITORY_PREFIX.length());
		}
		if (href.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*")) {
			return null;
		}
		if (href.startsWith("/")) {
			return href;
		}
		// without a base, a relative path is taken from the repository's root
		String basePath = "/";
		if (base != null) {
			if (!base.startsWith(REPOSITORY_PREFIX)) {
				return null;
			}
			basePath = base.substring(REPOSITORY_PREFIX.length());
		}
		return URI.create(basePath).resolve(href).getPath();
	}

	/**
	 * The data that href names, relative to base (may be null).
	 */
	public InputStream getInputStream(String href, String base) throws IOException, FileSystemException {
		String path = getRepositoryPath(href, base);
		if (path != null) {
			return project.getRepositoryManager().getFile(path).getInputStream();
		}
		return getURL(href, base).openStream();
	}

	/**
	 * An href that is not a repository path, as a URL; relative to base when base is a URL.
	 */
	protected URL getURL(String href, String base) throws IOException {
		if (base == null || base.startsWith(REPOSITORY_PREFIX)) {
			return new URL(href);
		}
		return new URL(new URL(base), href);
	}

	/**
	 * The resolved system identifier of href: the repository form for a repository path.
	 */
	protected String getResolvedSystemId(String href, String base) throws IOException {
		String path = getRepositoryPath(href, base);
		if (path != null) {
			return getSystemId(path);
		}
		return getURL(href, base).toString();
	}

	/**
	 * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		try {
			InputSource is = new InputSource(getInputStream(systemId, null));
			is.setPublicId(publicId);
			is.setSystemId(getResolvedSystemId(systemId, null));
			return is;
		} catch (FileSystemException e) {
			throw new SAXException(e);
		}
	}

	/**
	 * @see javax.xml.transform.URIResolver#resolve(java.lang.String, java.lang.String)
	 */
	public Source resolve(String href, String base) throws TransformerException {
		try {
			return new StreamSource(getInputStream(href, base), getResolvedSystemId(href, base));
		} catch (Exception e) {
			throw new TransformerException(e);
		}
	}
}
