package edu.columbia.ais.filesystem;

import com.hp.hpl.jena.rdf.model.Resource;

/**
 * An interface specifying a method to load a <code>File</code> object's
 * metadata.
 */
public interface IMetaDataLoader {
	/**
	 * File turns each property of this resource into an index field.
	 */
	Resource getMetaData() throws FileSystemException;
}
