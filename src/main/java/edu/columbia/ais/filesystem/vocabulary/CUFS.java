package edu.columbia.ais.filesystem.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import edu.columbia.ais.filesystem.IFileSystemConstants;

/**
 * The file system's RDF vocabulary, in IFileSystemConstants.NAMESPACE: the types of files and
 * directories, and the properties a file's search document is indexed by.
 */
public class CUFS {
	public static final String NAMESPACE = IFileSystemConstants.NAMESPACE;

	public static final Resource File = ResourceFactory.createResource(NAMESPACE + IFileSystemConstants.FILE_RDF_TYPE);
	public static final Resource Directory = ResourceFactory.createResource(NAMESPACE + "Directory");

	public static final Property path = ResourceFactory.createProperty(NAMESPACE, "path");
	public static final Property name = ResourceFactory.createProperty(NAMESPACE, "name");
	public static final Property data = ResourceFactory.createProperty(NAMESPACE, "data");
	public static final Property creator = ResourceFactory.createProperty(NAMESPACE, "creator");
	public static final Property date = ResourceFactory.createProperty(NAMESPACE, "date");
	public static final Property edition = ResourceFactory.createProperty(NAMESPACE, "edition");
}
