package edu.columbia.ais.portal.cms;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.jasig.portal.ResourceMissingException;
import org.jasig.portal.services.LogService;
import org.jasig.portal.utils.ResourceLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PublicationFilterFactory {
	private static final String filtersFile = "/properties/cms/CMSFilters.xml";
	private static PublicationFilterFactory _instance;
	private Document config;
	private Map classes = new HashMap(); // filter classes registered by key
	
	private PublicationFilterFactory() 
      throws IOException, SAXException, ParserConfigurationException, ResourceMissingException {
		
		this.config = ResourceLoader.getResourceAsDocument(getClass(), filtersFile);
		NodeList nl = config.getElementsByTagName("filter");
		
		// Entries whose class cannot be loaded or instantiated are logged and dropped; a
		// repeated key keeps the last entry.
		for (int i = 0; i < nl.getLength(); i++) {
			Element f = (Element) nl.item(i);
			String key = f.getAttribute("key");
			String clss = f.getAttribute("class");

			// weed out bad entries by instantiating the filters
			try {
				Class c = Class.forName(clss);
				// The trial instance is discarded; only the Class is kept.
				c.newInstance();
				classes.put(key, c);
			} catch (Exception e) {
				LogService.log(LogService.ERROR, e);
			}
		}

	}
	
	private static synchronized PublicationFilterFactory instance() 
      throws IOException, SAXException, ResourceMissingException, ParserConfigurationException {
		if (_instance == null) {
			_instance = new PublicationFilterFactory();
		}
		
		return _instance;
	}
	
	public static IPublicationFilter getFilter(String key) 
      throws IOException, SAXException, ParserConfigurationException, ResourceMissingException, InstantiationException, 
        IllegalAccessException {
		
		// A new filter on every call, so parameters set on one filter never reach another; a key
		// with no class registered throws InstantiationException naming the key.
		Class c = (Class) instance().classes.get(key);
		if (c == null) throw new InstantiationException("No publication filter registered for key " + key);
		return (IPublicationFilter) c.newInstance();
 	}

}
