/*
 * Builds metadata for a file from its path alone: each getMetaData call creates a new, separate
 * in-memory Jena model holding one resource named by the path and typed as CUFS.File.
 */
package edu.columbia.ais.filesystem.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemConstants;
import edu.columbia.ais.filesystem.IMetaDataLoader;
import edu.columbia.ais.filesystem.vocabulary.CUFS;

public class NewFileMetaDataLoader implements IMetaDataLoader, IFileSystemConstants {

	protected final String path;
	
	public NewFileMetaDataLoader(String path) {
		this.path = path;
	}
	
	public Resource getMetaData() throws FileSystemException {
		Model model = ModelFactory.createDefaultModel();
		// The path string is used as the resource URI exactly as given, for example "/docs/a.txt".
		Resource resource = model.createResource(path);
		resource.addProperty(RDF.type,CUFS.File);
		return(resource);
	}
	
}
