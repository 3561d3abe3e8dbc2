package edu.columbia.ais.portal.cms.editors.vcard;

import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.IDataLoader;
import edu.columbia.ais.filesystem.impl.ByteArrayDataLoader;
import edu.columbia.ais.filesystem.impl.NewFileMetaDataLoader;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.IPublicationFilter;
import edu.columbia.ais.portal.cms.editors.vcard.model.RDFConverter;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCard;
import edu.columbia.ais.portal.cms.vocabulary.CUVCARD;

import java.util.Map;

/**
 * Publication filter that writes the vcard stored in a file's metadata
 * as vcf data.
 *
 * @See VCardEditor
 */
public class VCardVcfFilter
	implements IPublicationFilter {
		
	/**
	 * Both options default to on, and only setParameters can turn them off.
	 */
	boolean fold = true;	//does this version of vcf fold long lines?
	boolean photo = true;	//does this version of vcf include the photo?
	
	public VCardVcfFilter() {
	}

	/**
	 * Reads the vcard from the holder's metadata and sets a new file on the
	 * holder containing its vcf text. Without a vcard the new file is empty.
	 */
	public void filter(FileHolder input) throws CMSException {
		try {
			// Build the correct path for the output file
			String newPath = input.getFile().getPath();

			Resource fm = input.getMetaData();
			IDataLoader loader = new ByteArrayDataLoader(new byte[0]);
			if (fm.hasProperty(CUVCARD.VCARD)) {

				Resource vcardRDF =
					fm.getProperty(CUVCARD.VCARD).getResource();

				VCard card = RDFConverter.RDFToVCard(vcardRDF);
				
				// With the photo option off, the PHOTO entry is removed from the converted card
				// before serialization.
				if(!photo)
					card.delete(card.getObject("PHOTO"));
				
				//serialize the card
				String s=null;
				if(fold)
					s = card.toFoldedString();
				else
					s = card.toString();

				// encoded as UTF-8, as the editor uploads and downloads cards
				loader = new ByteArrayDataLoader(s.getBytes("UTF-8"));				
			}
			File newFile =
				new File(newPath, loader, new NewFileMetaDataLoader(newPath), input.getFile().getCreator());
			input.setFile(newFile);
				
		} catch (Exception e) {
			throw new CMSException(
				4,
				e,
				new String[] { input.getFile().getPath()});
		}
	}

	/**
	 * Reads the "fold" and "photo" options; a value of "false" turns
	 * the option off.
	 * @param parms filter parameters
	 */
	public void setParameters(Map parms) {
		String f=(String)parms.get("fold");
		// Only the exact lowercase string false turns an option off; any other value, or none,
		// leaves it unchanged. Nothing turns an option back on.
		if(f!=null && f.equals("false"))
			fold = false;
		
		String p=(String)parms.get("photo");
		if(p!=null && p.equals("false"))
			photo = false;
	}
}
