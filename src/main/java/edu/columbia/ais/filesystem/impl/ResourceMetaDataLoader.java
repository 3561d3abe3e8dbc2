package edu.columbia.ais.filesystem.impl;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemConstants;
import edu.columbia.ais.filesystem.IMetaDataLoader;

/**
 * This is class is used to create a IMetaDataLoader from a resource
 */
public class ResourceMetaDataLoader implements IMetaDataLoader, IFileSystemConstants {

	/**
	 * Returned as given, so callers share the same resource object.
	 */
	final Resource metadata;
	
	public ResourceMetaDataLoader(Resource resource) {
		metadata = resource;
	}
	
	/**
	 * Every call returns the same resource that was passed in.
	 */
	public Resource getMetaData() throws FileSystemException {
		return(metadata);
	}
	
}
