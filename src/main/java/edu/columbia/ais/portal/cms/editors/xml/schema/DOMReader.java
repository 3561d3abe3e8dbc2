package edu.columbia.ais.portal.cms.editors.xml.schema;

import org.jasig.portal.services.LogService;
import org.jasig.portal.utils.ResourceLoader;
import org.w3c.dom.Document;

/**
 * Reads a DOM tree using resource loader.
 */
public class DOMReader
{
	/**
	 * Reads a DOM Tree using resource loader.
	 *
	 * This method assumes that the Resource Loader is using a class in the
	 * same package where your resource is located.
	 *
	 * @param url Location of the Resource to be loaded
	 * @return DOM Tree of that file, or NULL if there were errors.
	 */
	public static Document getDocument(String url)
	{
		Document rDoc = null;
		try
		{
			// The resource path is resolved relative to this class's package.
			rDoc = ResourceLoader.getResourceAsDocument(
			  DOMReader.class, url
			);
		} catch (Exception e)
		{
			// Any failure is logged and the method returns null instead of throwing.
			LogService.instance().log(LogService.ERROR, e);
		}
		return rDoc;
	}
}
