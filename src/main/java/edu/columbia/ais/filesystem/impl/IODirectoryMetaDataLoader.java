/*
 * Builds a directory's metadata by parsing an N-Triples file from disk into a new model on each
 * getMetaData call. It takes the resource whose URI is path and makes sure its rdf:type is
 * CUFS.Directory. The shared thread-local holder gives each thread its own reader, created on that
 * thread's first use.
 */
package edu.columbia.ais.filesystem.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemConstants;
import edu.columbia.ais.filesystem.IMetaDataLoader;
import edu.columbia.ais.filesystem.vocabulary.CUFS;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * IMetaDataLoader implementation that uses an IO File with an RDF/N-TRIPLE 
 *   metadata file for getting a Resource.  This implementation explicitly 
 *   assumes that the resource is a directory.
 */
public class IODirectoryMetaDataLoader implements IMetaDataLoader, IFileSystemConstants
{
    final File iofile;
    final String path;
    /**
     * Static, so every instance used on the same thread shares one reader.
     */
    private static final RDFLocalReader myreader = new RDFLocalReader();
    
    public IODirectoryMetaDataLoader(File iofile, String path) {
        this.iofile = iofile;
        this.path = path;
    }    
    
    /**
     * Any failure, including a missing file or a parse error, is wrapped as GENERAL_ERROR.
     */
    public Resource getMetaData() throws FileSystemException {
        try {
            Model model = ModelFactory.createNonreifyingModel();
            FileInputStream fileio = new FileInputStream(iofile);
            try {
                InputStream is = new BufferedInputStream(fileio, BUFFER_SIZE); 
                RDFReader reader = (RDFReader) myreader.get();
                // No base URI is given, so the triples must use absolute URIs.
                reader.read(model, is, null);
            } finally {
                // Closing fileio also releases the buffered wrapper, whose only resource it is.
                fileio.close();
            }
            // Jena's getResource returns a resource with this URI even if no triple mentions it;
            // in that case it ends with only the added directory type.
            Resource resource = model.getResource(path);
            boolean set = true;                
            // If the type found is already CUFS.Directory, it is kept. Otherwise the rdf:type
            // statement that getProperty returns is removed and Directory is added. For example, a
            // resource typed CUFS.File ends up typed CUFS.Directory.
            if (resource.hasProperty(RDF.type)) {
                if ((resource.getProperty(RDF.type).getObject()).equals(CUFS.Directory)) {
                    set = false;
                } else {
                    resource.getProperty(RDF.type).remove();
                }
            }
            if (set) {
                resource.addProperty(RDF.type, CUFS.Directory);
            }
            return resource;
        } catch (Exception e) {
            throw new FileSystemException("GENERAL_ERROR", e);
        }
    }
    
    protected static final class RDFLocalReader extends ThreadLocal
    {
        protected Object initialValue() {
            // The reader comes from a throwaway default model and is then used to read into other
            // models.
            return ModelFactory.createDefaultModel().getReader("N-TRIPLE"); 
        }
    }

}
