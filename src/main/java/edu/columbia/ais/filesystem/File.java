package edu.columbia.ais.filesystem;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import edu.columbia.ais.filesystem.vocabulary.CUFS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.lucene.document.DateField;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

/**
 * A class representing a single file or edition of file.  Metadata and data 
 * streams are handed off to <code>IMetaDataLoader</code> and 
 * <code>IDataLoader</code> objects respectively; closing the input stream 
 * provided by <code>getInputStream()</code> is the responsibility of the 
 * calling class.
 */
public final class File implements IFileSystemConstants {
	private final IDataLoader dataLoader;
	private final IMetaDataLoader metaLoader;
	
	private final int edition;
	private final String creator;
	private final String path;
	private final Date date;

	public File(String path, IDataLoader dataLoader, 
			IMetaDataLoader metaLoader, String creator) {
		// Defaults stamp the current time and edition -1, the value used when no edition number is
		// given.
		this(path, dataLoader, metaLoader, creator, new Date(), -1);
	}
	
	public File(String path, IDataLoader dataLoader, 
				IMetaDataLoader metaLoader, String creator, Date date) {
		this(path, dataLoader, metaLoader, creator, date, -1);
	}
	
	public File(String path, IDataLoader dataLoader, 
				IMetaDataLoader metaLoader, String creator, Date date,
				int edition) {
		this.path = path;
		this.date = date;
		this.edition = edition;
		this.creator = creator;
		this.metaLoader = metaLoader;
		this.dataLoader = dataLoader;
	}

	/**
	 * Return the input stream of the data
	 * <em>
	 * Note: the caller of this method is responsible for disposing of the 
	 * input stream
	 * </em>
	 * 
	 * @return an input stream
	 * @throws FileSystemException
	 */
	public InputStream getInputStream() throws FileSystemException { 
		return dataLoader.getInputStream();
	}

	/**
	 * Write a stream from one source to an output stream
	 * 
	 * @param stream The output stream.
	 * @throws FileSystemException
	 */
	public void write(OutputStream stream) throws FileSystemException {
		// The input stream is opened here and always closed in finally; the output stream is left
		// open for the caller.
		byte[] buffer = new byte[BUFFER_SIZE];
		InputStream data = getInputStream();
		try {
			int c;
			while ((c = data.read(buffer)) != -1) {
				stream.write(buffer, 0, c);
			}
		} catch (IOException ioe) {
			throw new FileSystemException(X_IO_ERROR, ioe);
		} finally {
			// A failure on close is swallowed so it cannot replace the copy's own result or I/O
			// error.
			try {data.close();} catch (IOException ioe) {}
		}
	}

	/**
	 * Returns a byte array with the contents of the file.  Not very memory
	 * friendly, but convenient for storing small files.  The array is expanded
	 * only after the bytes that can be read without blocking have been read.
	 * 
	 * @return a byte array with the filesystem file's contents
	 * @throws FileSystemException
	 */
	public byte[] getBytes() throws FileSystemException {
		// The array starts at the size available() reports and grows only when a further byte
		// turns up. For example, with available() at 3 and a 5-byte file, 3 bytes are read, read()
		// returns the 4th, available() gives 1, the array grows to 3+1+1 = 5, and the last byte
		// fills it.
		InputStream data = getInputStream();
		try {
			int pointer = 0;
			int available = data.available();
			byte[] output = new byte[available];
			while (true) {
				if (available > 0)
					pointer += data.read(output, pointer, available);

				// This blocking single-byte read is the only end-of-stream test; available() alone
				// cannot tell that more data is coming.
				int next = data.read();
				if (next == -1)
					break;
				
				available = data.available();
				byte[] newOutput = new byte[pointer + available + 1];
				System.arraycopy(output, 0, newOutput, 0, pointer);
				newOutput[pointer] = (byte) next;
				output = newOutput;
				++pointer;
			}
			
			return output;
		} catch (IOException ioe) {
			throw new FileSystemException(X_IO_ERROR, ioe);
		} finally {
			try {data.close();} catch (IOException ioe) {}
		}
	}

	public String getCreator() {
		return creator;
	}

	public String getPath() {
		return path;
	}
	
	/**
	 * @return the base name of the file
	 */
	public String getName() {
		// With no separator, lastIndexOf gives -1 and the whole path is returned; "/a/b.txt" gives
		// "b.txt".
		return getPath().substring(
				getPath().lastIndexOf(SEPARATOR) + 1);
	}

	public Date getDate() {
		return date;
	}

	public int getEdition() {
		return edition;
	}
	
	/**
	 * @return the parent directory of this file
	 */
	public String getDirectory() {
		// Keeps the trailing separator, so "/a/b.txt" gives "/a/"; a path with no separator gives
		// "".
		return getPath().substring(0, getPath().lastIndexOf(SEPARATOR) + 1);
	}
	
	public Resource getMetaData() throws FileSystemException {
		return metaLoader.getMetaData();
	}
	
	/**
	 * Store the file object in the index
	 *
	 * @param writer Lucene index
	 * @throws FileSystemException
	 */
	public void write(IndexWriter writer) throws FileSystemException {
		try {
			writer.addDocument(getDocument(this));
		} catch (IOException ioe) {
			throw new FileSystemException(X_IO_ERROR, ioe);
		}
	}

	/**
	 * Yields the full name followed by every prefix of the name without its extension, so
	 * tokenized searches match partial names: "ab.txt" gives "ab.txt a ab ". A dot at index 0 is
	 * not treated as an extension.
	 */
	private static String breakName(String name) {
		StringBuffer retval = new StringBuffer(name).append(" ");

		String basename = name;
		if (name.lastIndexOf(".") > 0) {
			basename = name.substring(0, name.lastIndexOf(".")); // cut extension
		}
		
		for (int i = 1; i <= basename.length(); i++) {
			retval.append(basename.substring(0, i)).append(" ");
		}

		return retval.toString();
	}

	/**
	 * For each directory above the file, appends the path up to that directory and its broken-up
	 * name. "/a/b/c.txt" yields "/a" with "a", then "/a/b" with "b"; the file name itself is not
	 * included. The scan skips the first character as the leading separator.
	 */
	private static String breakPath(String path) {
		StringBuffer retval = new StringBuffer();
		int thisdir = 0;
		
		while (thisdir < path.lastIndexOf(SEPARATOR)) {
			int lastdir = thisdir;
			thisdir = 
				path.substring(lastdir + SEPARATOR.length()).indexOf(SEPARATOR)
					+ lastdir + SEPARATOR.length();
			
			retval.append(path.substring(0, thisdir)).append(" ");
			retval.append(breakName(
				path.substring(lastdir + SEPARATOR.length(), thisdir)))
				.append(" ");
		}
		
		return retval.toString();
	}
	
	/**
	 * Every searchable value is also appended to the "all" field so one field can match any of
	 * them. The path is stored but not indexed on its own, so it is searchable only through "all".
	 * The date goes in neither store nor "all".
	 */
	private static Document getDocument(File file) throws FileSystemException {
		Document doc = new Document();
		StringBuffer allBuffer = new StringBuffer();
		
		Field path = new Field(CUFS.path.toString(), 	// field name
				file.getPath(), 						// value
				true, 									// is stored
				false, 									// is not indexed
				false); 								// not tokenized

		allBuffer.append(file.getPath()).append(" ")
			.append(breakPath(file.getPath())).append(" ");

		doc.add(path);

		String bname = breakName(file.getName());
		Field name = new Field(CUFS.name.toString(), 	// field name
				bname, 									// value
				false, 									// not stored
				true, 									// indexed
				true);									// tokenized


		allBuffer.append(bname).append(" ");
		doc.add(name);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads the whole file content into memory.
		file.write(baos);
		String dataString;
		try {
			// Decodes as UTF-8, falling back to the platform default charset if that encoding is
			// refused.
			dataString = baos.toString("UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException uee) {
			dataString = baos.toString();
		}

		Field data = new Field(
			CUFS.data.toString(), 					// field name
			dataString, 							// value
			false, 									// not stored
			true, 									// indexed
			true); 									// tokenized

		allBuffer.append(dataString).append(" ");
		doc.add(data);

		Field creator = new Field(
			CUFS.creator.toString(), 				// field name
			file.getCreator(), 						// value
			false,									// store
			true,									// index
			true);									// tokenize
		allBuffer.append(file.getCreator()).append(" ");
		doc.add(creator);

		Field date = new Field(
			CUFS.date.toString(), 					// field name
			DateField.dateToString(file.getDate()), // value
			false, 									// store
			true, 									// index
			false); 								// tokenize
		doc.add(date);


		Field edition = new Field(
			CUFS.edition.toString(),  				// field name
			String.valueOf(file.getEdition()), 		// value
			true, 									// store
			true, 									// index
			false);									// tokenize
		doc.add(edition);


		// Each metadata statement becomes its own field named by the predicate; a repeated
		// predicate adds several fields with the same name.
		Resource resource = file.getMetaData();
		StmtIterator it = resource.listProperties();
		while (it.hasNext()) {
			Statement st = it.nextStatement();
			String objString = st.getObject().toString();
			Field field = new Field(
				st.getPredicate().toString(), // name of the field 
				objString, 			// field value
				false, 				// don't store
				true, 				// index
				true);				// tokenize
			allBuffer.append(objString).append(" ");
			doc.add(field);
		}
		
		Field all = new Field("all", allBuffer.toString(), false, true, true);
		doc.add(all);

		return doc;
	}

	/**
	 * Uses the last dot anywhere in the path, not only in the name; with no dot the whole path is
	 * returned.
	 */
	public String getExtension() {
		return path.substring(path.lastIndexOf(".") + 1);
	}
}
