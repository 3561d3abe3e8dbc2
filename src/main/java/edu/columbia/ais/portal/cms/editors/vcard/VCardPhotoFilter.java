package edu.columbia.ais.portal.cms.editors.vcard;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.IDataLoader;
import edu.columbia.ais.filesystem.impl.ByteArrayDataLoader;
import edu.columbia.ais.filesystem.impl.NewFileMetaDataLoader;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.ContentTypes;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.IPublicationFilter;
import edu.columbia.ais.portal.cms.editors.vcard.model.RDFConverter;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCard;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCardBinary;
import edu.columbia.ais.portal.cms.vocabulary.CUVCARD;

import java.util.Map;

/**
 * Publication filter that replaces a file's data with the photo stored in
 * the vcard of its metadata.
 *
 * @See VCardEditor
 * 
 */
public class VCardPhotoFilter
	implements IPublicationFilter {

	public VCardPhotoFilter() {
	}

	/**
	 * Reads the vcard from the holder's metadata and sets a new file on the
	 * holder containing the photo data, with an extension matching the
	 * photo type if one is known. Without a vcard the new file is empty.
	 */
	public void filter(FileHolder input) throws CMSException {
		try {
			// Build the correct path for the output file
			String newPath = input.getFile().getPath();

			Resource fm = input.getMetaData();
			// Empty data is the default, so a file with no vcard is published with zero bytes.
			IDataLoader loader = new ByteArrayDataLoader(new byte[0]);
			if (fm.hasProperty(CUVCARD.VCARD)) {

				Resource vcardRDF =
					fm.getProperty(CUVCARD.VCARD).getResource();

				VCard card = RDFConverter.RDFToVCard(vcardRDF);
				
				//use the photo as the file's data
				VCardBinary photo = card.getBinary("PHOTO");
				// The photo bytes become the file's data; the path is kept unless an extension is
				// known.
				loader = new ByteArrayDataLoader(photo.getData());
				
				// The TYPE parameter is used as an image subtype to look up an extension.
				String ext = ContentTypes.getPreferredExtension("image/"+photo.getParameters().getValue("TYPE"));
				
				if(ext!=null) {
					String oldPath = input.getFile().getPath();
					// Only the text after the last dot of the file name is replaced, e.g. a.vcf with
					// extension jpg gives a.jpg; a name without a dot gets the extension added.
					int dot = oldPath.lastIndexOf('.');
					newPath = (dot > oldPath.lastIndexOf('/') ? oldPath.substring(0, dot) : oldPath)+"."+ext;
				}
			}
			File newFile =
				new File(newPath, loader, new NewFileMetaDataLoader(newPath), input.getFile().getCreator());
			input.setFile(newFile);
				
		} catch (Exception e) {
			// Any failure is wrapped with the original path as its argument.
			throw new CMSException(
				4,
				e,
				new String[] { input.getFile().getPath()});
		}
	}

	public void setParameters(Map parms) {
	}
}
