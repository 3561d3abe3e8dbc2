/*
 * Loads the sample project once for the class and checks three things against it. The resolver
 * must read a relative href from the repository and an absolute URL as it is. A file's metadata
 * must become RDF/XML that names the file and its include. Content types must match regardless of
 * case, parameters and aliases.
 */
package edu.columbia.ais.portal.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.transform.stream.StreamSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.hpl.jena.vocabulary.RDF;

/**
 * DocumentFactory, Resolver and ContentTypes on the sample project's repository.
 */
public class DocumentFactoryTest {

	private static Project project;
	private static Resolver resolver;

	@BeforeClass
	public static void setUp() throws Exception {
		SampleData.reset();
		project = ProjectFactory.getProject("/projects/site.xml");
		resolver = project.getResolver();
	}

	private static String read(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = is.read(b)) > 0) {
			out.write(b, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}

	@Test
	public void hrefsResolveInTheRepositoryOrAsURLs() throws Exception {
		// Resolved relative to /xsl/page-html.xsl, ../dtd/page.dtd becomes /dtd/page.dtd, and its
		// system ID uses the cms: scheme.
		StreamSource s = (StreamSource) resolver.resolve("../dtd/page.dtd", resolver.getSystemId("/xsl/page-html.xsl"));
		assertEquals("cms:/dtd/page.dtd", s.getSystemId());
		assertTrue(read(s.getInputStream()).indexOf("<!ELEMENT page") >= 0);

		// A file in the working directory, outside the repository, reached through its file: URI.
		java.io.File f = new java.io.File("outside.xml");
		FileOutputStream fos = new FileOutputStream(f);
		fos.write("<outside/>".getBytes("UTF-8"));
		fos.close();
		s = (StreamSource) resolver.resolve(f.toURI().toString(), resolver.getSystemId("/xsl/page-html.xsl"));
		assertEquals("<outside/>", read(s.getInputStream()));
	}

	@Test
	public void rdfOfARepositoryResource() throws Exception {
		Document rdf = DocumentFactory.getRDFDocument(
			project.getRepositoryManager().getFile("/index.xml").getMetaData(), resolver);
		NodeList nl = rdf.getElementsByTagNameNS(RDF.getURI(), "Description");
		boolean file = false;
		// Any Description whose about is /index.xml counts; the |= keeps the flag true once it has
		// been set.
		for (int i = 0; i < nl.getLength(); i++) {
			file |= "/index.xml".equals(((Element) nl.item(i)).getAttributeNS(RDF.getURI(), "about"));
		}
		assertTrue(file);
		// the include, reached through the includes bag
		assertEquals("/notes.txt",
			rdf.getElementsByTagNameNS(edu.columbia.ais.portal.cms.vocabulary.CUCMS.NAMESPACE, "location").item(0).getTextContent());
	}

	@Test
	public void typesAreEquivalentDespiteCaseParametersAndAliases() {
		// Extension lookup ignores case: .JPG maps to image/jpeg.
		assertEquals("image/jpeg", ContentTypes.getContentType("/images/Photo.JPG"));
		assertTrue(ContentTypes.areEquivalent("image/jpg", ContentTypes.getContentType("/images/photo.jpeg")));
		// Case, and parameters after the semicolon, are ignored when two types are compared.
		assertTrue(ContentTypes.areEquivalent("Text/HTML; charset=UTF-8", "text/html"));
		assertFalse(ContentTypes.areEquivalent("image/png", "image/jpeg"));
		// An unknown extension falls back to DEFAULT_TYPE, while an unknown type has no preferred
		// extension at all.
		assertEquals(ContentTypes.DEFAULT_TYPE, ContentTypes.getContentType("/data.bin"));
		assertEquals("jpg", ContentTypes.getPreferredExtension("image/JPEG"));
		assertNull(ContentTypes.getPreferredExtension("application/x-unknown"));
	}
}
