/*
 * Caches a CMS file's content bytes, its RDF metadata and values derived from them: hidden flag,
 * replacement path, pattern, output paths and includes per output path. Each value is loaded on
 * first request from the file or the project. setFile clears every cache and records the load
 * time. Output paths come from the project's output path builder for the file's pattern, and
 * includes are kept in an array parallel to those paths.
 */
package edu.columbia.ais.portal.cms;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.portal.cms.vocabulary.CUCMS;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;

import javax.xml.transform.Templates;

/**
 * This class stores a CMS file along with its meta-data.
 * Calling <code>setFile</code> clears all cached values for the holder;
 * they are loaded again lazily when next requested.
 */
public class FileHolder implements ICMSConstants {
		
	private File file;
	public Date loaded;
	public Date lastModified;
	private Boolean hidden;
	public Templates templates;
	private String replacement;

	/**
	 * Entry i holds the includes for outputPaths[i]; allocated together with outputPaths and null
	 * per entry until setIncludes fills it.
	 */
	private Include[][] includesByOutput;
	private String[] outputPaths;
	private byte [] dataBytes;
	private byte [] metaBytes;	
	private Resource metadata;
	public String requester;
	private Project project;
	private String pattern;

	public FileHolder(Project project) {
		this.project = project;
	}

    /**
     * Given an output path, get the includes for that path.
     * @param outputPath the output path
     */
	public Include[] getIncludes(String outputPath) throws FileSystemException {
		Include[] incs = null;
		int index = getOutputIndex(outputPath);
		
		// A path unknown to this file and a known path with no includes set both yield null.
		if (index >= 0)
			incs = includesByOutput[index];
		
		return incs;
	}

    /**
     * Set the includes for an output path.
     * @param outputPath the output path
     * @param includes the includes
     */
	public void setIncludes(String outputPath, Include[] includes) throws FileSystemException {
		int index = getOutputIndex(outputPath);
		
		// An output path not among this file's outputs is ignored without error.
		if (index >= 0)
			includesByOutput[index] = includes;
	}

	protected int getOutputIndex(String outputPath) throws FileSystemException {
		int r = -1;
		// Going through getOutputPaths makes sure includesByOutput is allocated before it is indexed.
		String[] op = getOutputPaths();
		
		for (int i = 0; i < op.length; i++) {
			if (op[i].equals(outputPath)) {
				r = i;
				break;
			}
		}
		
		return r;
	}

    /**
     * Returns a shallow copy of this holder.
     */
    public FileHolder getClone() {
        // The copy shares the arrays of this holder, so setIncludes on one is seen by the other;
        // pattern is not copied and is recomputed on demand.
        FileHolder holder = new FileHolder(project);
        holder.file = this.file;
        holder.loaded = this.loaded;
        holder.lastModified = this.lastModified;
        holder.hidden = this.hidden;
        holder.templates = this.templates;
        holder.replacement = this.replacement;
        holder.includesByOutput = this.includesByOutput;
        holder.outputPaths = this.outputPaths;
        holder.dataBytes = this.dataBytes;
        holder.metaBytes = this.metaBytes;
        holder.metadata = this.metadata;
        holder.requester = this.requester;
        return holder;
    }

    /**
     * Gets (and memo's) the output paths for this file.
     */
	public String[] getOutputPaths() throws FileSystemException {
		
		if (outputPaths == null) {
			// Requires a file to be set, since both the pattern and the builder input come from
			// its path.
			outputPaths = project.getOutputPathBuilder(this.getPattern()).getOutputPaths(file.getPath());
			includesByOutput = new Include[outputPaths.length][];
		}
		
		return outputPaths;
	}
	
	public Resource getMetaData() throws FileSystemException {
		if (metadata == null && file != null)
			metadata = file.getMetaData();
		
		return metadata;
	}
	
	public byte[] getMetaBytes() throws FileSystemException {
		if (metaBytes == null) {
			Resource metadata = getMetaData();
			if (metadata != null) {
				try {
					// Serializes the metadata as RDF text and encodes it as UTF-8; on failure the
					// trace is printed and null returned, and the next call tries again because
					// metaBytes stays null.
					metaBytes = new String(DocumentFactory.getRDFChars(metadata)).getBytes("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			
		return metaBytes;
	}
	
	public InputStream getFileInputStream() throws FileSystemException {
		// Once getDataBytes has loaded the content, streams are served from memory; otherwise each
		// call opens the file afresh behind a 4096-byte buffer.
		if (dataBytes != null)
			return new ByteArrayInputStream(dataBytes);
		
		return new BufferedInputStream(this.file.getInputStream(), BUFFER_SIZE);
	}
	
	public byte[] getDataBytes() throws FileSystemException {
		if (dataBytes == null && file != null)
			dataBytes = file.getBytes();
		
		return dataBytes;
	}
	
	public File getFile() {
		return file;	
	}

	public boolean isHidden() throws FileSystemException {
		// Defaults to false and becomes true only when the metadata has a hidden property whose
		// value is true; kept until setFile resets it.
		if (hidden == null) {
			hidden = new Boolean(false);
			Resource metadata = this.getMetaData();
			
            if (metadata != null && metadata.hasProperty(CUCMS.hidden))
                if (metadata.getProperty(CUCMS.hidden).getBoolean())
                    hidden = new Boolean(true);
		}
		
		return hidden;
	}
	
	public void setFile(File file) {
		synchronized (this) {
			// Every cached value is cleared together, so each getter reloads from the new file on
			// its next call.
			this.file = file;
			this.metadata = null;
			this.includesByOutput = null;
			this.templates = null;
			this.loaded = new Date();
			this.dataBytes = null;
			this.metaBytes = null;
			this.replacement = null;
			this.outputPaths = null;
			this.hidden = null;
			this.pattern = null;
		}
	}

    public String getReplacementPath() throws FileSystemException {
        String r = null;
        
        if (replacement == null) {
            // The empty string records that the lookup was done, so metadata is read once; both a
            // missing property and a blank value then give null.
            replacement = "";
            Resource metadata = this.getMetaData();
            
            if (metadata != null && metadata.hasProperty(CUCMS.replacement)) {
                String location = metadata.getProperty(CUCMS.replacement).getString();

                if (location != null)
                	replacement = location.trim();
            }
        }
        
        if (replacement != null && !replacement.equals(""))
            r = replacement;
            
        return r;
    }
    
	/**
	 * A value holder for one include; clone is the field-by-field copy from Object.clone.
	 */
	public static class Include implements Cloneable {
		public String path;
		public int dataMode;
		public int metadataMode;
		
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	public String getPattern() {
		// Requires a file to be set; the pattern is looked up from the project by the file's path.
		if (pattern == null)
			pattern = project.getPattern(file.getPath());
		
		return pattern;
	}
}
