package edu.columbia.ais.portal.cms.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * The content management system's RDF vocabulary: a file's build options (hidden, replacement,
 * includes), the edition metadata that saving records (comment, editor). The XML editor puts its
 * state attributes in NAMESPACE too.
 */
public class CUCMS {
	public static final String NAMESPACE = "http://www.university.example/sws/xmlns/cucms#";

	/**
	 * Type of an entry of a file's includes bag.
	 */
	public static final Resource Include = ResourceFactory.createResource(NAMESPACE + "Include");

	public static final Property hidden = ResourceFactory.createProperty(NAMESPACE, "hidden");
	public static final Property replacement = ResourceFactory.createProperty(NAMESPACE, "replacement");
	public static final Property includes = ResourceFactory.createProperty(NAMESPACE, "includes");
	public static final Property location = ResourceFactory.createProperty(NAMESPACE, "location");
	public static final Property data = ResourceFactory.createProperty(NAMESPACE, "data");
	public static final Property metadata = ResourceFactory.createProperty(NAMESPACE, "metadata");
	public static final Property comment = ResourceFactory.createProperty(NAMESPACE, "comment");
	public static final Property editor = ResourceFactory.createProperty(NAMESPACE, "editor");
}
