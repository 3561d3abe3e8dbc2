package edu.columbia.ais.portal.cms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.ResourceUtils;

/**
 * Makes and writes the DOM documents of the system: parsed documents read their DTDs and entities
 * through a project's Resolver, and RDF is given to the editors' stylesheets as the DOM of its
 * RDF/XML.
 */
public class DocumentFactory {

	/**
	 * Namespace-aware, with the resolver (may be null) for entities.
	 */
	protected static DocumentBuilder getDocumentBuilder(Resolver resolver) throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		db.setEntityResolver(resolver);
		return db;
	}

	public static Document newDocument(Resolver resolver) throws ParserConfigurationException {
		return getDocumentBuilder(resolver).newDocument();
	}

	/**
	 * A stream has no path of its own, so with a resolver its system identifier is the repository's
	 * root: a DOCTYPE's DTD such as "/dtd/page.dtd" is read from the repository.
	 */
	public static Document getDocumentFromStream(InputStream is, Resolver resolver)
	  throws ParserConfigurationException, SAXException, IOException {
		InputSource in = new InputSource(is);
		if (resolver != null) {
			in.setSystemId(resolver.getSystemId("/"));
		}
		return getDocumentBuilder(resolver).parse(in);
	}

	/**
	 * The serialized document, in UTF-8, keeps its DOCTYPE.
	 */
	public static InputStream getStreamFromDocument(Document doc) throws CMSException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputFormat format = new OutputFormat(doc, "UTF-8", false);
			new XMLSerializer(baos, format).serialize(doc);
			return new ByteArrayInputStream(baos.toByteArray());
		} catch (IOException e) {
			throw new CMSException(3, e);
		}
	}

	/**
	 * Through the resolver when there is one, else as a URL.
	 */
	public static InputStream getStreamFromSystemIdentifier(String systemId, Resolver resolver) throws Exception {
		if (resolver != null) {
			return resolver.getInputStream(systemId, null);
		}
		return new URL(systemId).openStream();
	}

	/**
	 * The resource's statements, and those of the resources it reaches (its bags and blank
	 * nodes), as the DOM of their RDF/XML.
	 */
	public static Document getRDFDocument(Resource resource, Resolver resolver) throws CMSException {
		return getRDFDocument(ResourceUtils.reachableClosure(resource), resolver);
	}

	public static Document getRDFDocument(Model model, Resolver resolver) throws CMSException {
		try {
			return getDocumentBuilder(resolver).parse(new InputSource(new StringReader(new String(getRDFChars(model)))));
		} catch (Exception e) {
			throw new CMSException(3, e);
		}
	}

	public static char[] getRDFChars(Resource resource) {
		return getRDFChars(ResourceUtils.reachableClosure(resource));
	}

	/**
	 * The repository's resources have relative URIs such as "/a/b.xml", which the RDF/XML writer
	 * refuses unless it is allowed to write them.
	 */
	protected static char[] getRDFChars(Model model) {
		CharArrayWriter w = new CharArrayWriter();
		RDFWriter writer = model.getWriter("RDF/XML");
		writer.setProperty("allowBadURIs", "true");
		writer.write(model, w, null);
		return w.toCharArray();
	}

	/**
	 * Appends to the fragment the nodes of the HTML text, parsed as XML element content; text that
	 * does not parse fails with code 3.
	 */
	public static void parseHTMLFragment(DocumentFragment fragment, String text) throws CMSException {
		try {
			Document doc = getDocumentBuilder(null).parse(
				new InputSource(new StringReader("<html>" + text + "</html>")));
			Document owner = fragment.getOwnerDocument();
			for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
				fragment.appendChild(owner.importNode(n, true));
			}
		} catch (Exception e) {
			throw new CMSException(3, e);
		}
	}

	/**
	 * Transforms the input, whose DTD and entities are read through the resolver, and returns the
	 * result's bytes. The resolver also resolves the stylesheet's document() and the like; parse
	 * and transform errors go to the tracker's Errors.
	 */
	public static byte[] transform(Templates templates, InputSource input, Resolver resolver,
	  RequestTracker.Errors errors, Map parameters)
	  throws ParserConfigurationException, SAXException, TransformerException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader reader = spf.newSAXParser().getXMLReader();
		reader.setEntityResolver(resolver);
		reader.setErrorHandler(errors);
		if (input.getSystemId() == null && resolver != null) {
			input.setSystemId(resolver.getSystemId("/"));
		}

		Transformer transformer = templates.newTransformer();
		transformer.setURIResolver(resolver);
		transformer.setErrorListener(errors);
		Iterator i = parameters.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			transformer.setParameter((String) e.getKey(), e.getValue());
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		transformer.transform(new SAXSource(reader, input), new StreamResult(baos));
		return baos.toByteArray();
	}
}
