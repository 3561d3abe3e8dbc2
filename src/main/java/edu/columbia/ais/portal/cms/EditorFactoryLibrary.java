/*
 * Loads editor registrations from the CMS editors XML once, on the first static call, and hands
 * out editor servant factories by key. Each "editor" element becomes an EditorLoader, which holds
 * the editor class and a prototype session object. Each "factory" element becomes an instance
 * stored in a map. getFactory searches the loaders first and the factory map second. A loader
 * builds a servant by cloning its prototype session, filling the clone with file, project, locale
 * and a cached resource bundle, and pairing it with one editor instance that all of that loader's
 * servants share.
 */
package edu.columbia.ais.portal.cms;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.portal.cms.editors.BaseSessionData;
import edu.columbia.ais.portal.cms.editors.EditorServant;
import edu.columbia.ais.portal.cms.editors.SessionDataLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import org.jasig.portal.IServant;
import org.jasig.portal.ResourceMissingException;
import org.jasig.portal.services.LogService;
import org.jasig.portal.utils.ResourceLoader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Singleton that loads up and loads editor servants.
 * 
 * Editor servants are looked up by the key with which they've been registered
 * (in CMSEditors.xml).
 */
public class EditorFactoryLibrary implements IEditorConstants {

	private static final String editorsfile = "/properties/cms/CMSEditors.xml";
	private static EditorFactoryLibrary _instance;
	private final Document config;
	/**
	 * Starts empty and grows by one slot per registered editor, so lookups scan in document order
	 * and the first loader with a matching key wins.
	 */
	private EditorLoader[] loaders = new EditorLoader[0];
	private Map factories;
	private Map bundles;

  	private EditorFactoryLibrary() 
      throws SAXException, ResourceMissingException, ParserConfigurationException, IOException {

		// A parse or load failure here leaves the constructor by exception, so instance() leaves
		// _instance null and the next call tries again.
		config = ResourceLoader.getResourceAsDocument(getClass(), editorsfile);
		NodeList nl = config.getElementsByTagName("editor");
			
		for (int i = 0; i < nl.getLength(); i++) { 
			try {
				// An editor whose class cannot be found is logged and skipped, and the remaining
				// entries still load.
				EditorLoader loader = new EditorLoader((Element) nl.item(i));				
				addEditorLoader(loader);
			} catch (ClassNotFoundException e) {
				LogService.log(LogService.ERROR, e);
			}
		}
		
		factories = new HashMap();
		NodeList fl = config.getElementsByTagName("factory");		

		for (int i = 0; i < fl.getLength(); i++) {
			try {
				Element e = (Element) fl.item(i);
				// Any failure to load or instantiate a factory class is logged and that key is
				// left out; a repeated key keeps the last entry.
				factories.put(e.getAttribute("key"), 
					Class.forName(e.getAttribute("class")).newInstance());
			} catch (Exception e) {
				LogService.log(LogService.ERROR, e);
			}

		}

		// Synchronized because getResourceBundle reads and writes this map from any thread without
		// holding the library lock.
		bundles = Collections.synchronizedMap(new HashMap());
	}

	private static synchronized EditorFactoryLibrary instance() 
      throws SAXException, ResourceMissingException, ParserConfigurationException, IOException {
		if (_instance == null)
			_instance = new EditorFactoryLibrary();
			
		return _instance;
	}
	
	/**
	 * Copies into an array one longer, so with two loaders the new one lands at index 2 of a
	 * three-slot array.
	 */
	private void addEditorLoader(EditorLoader loader) {
		EditorLoader[] nloaders = new EditorLoader[this.loaders.length + 1];
		
		for (int i = 0; i < loaders.length; i++)
			nloaders[i] = loaders[i];
		
		nloaders[loaders.length] = loader;
		this.loaders = nloaders;
	}
	
	/**
	 * Returns null when no loader has the key; getFactory relies on that null to fall back to the
	 * factory map.
	 */
	private static EditorLoader getEditorLoader(String key) throws CMSException {
		EditorLoader loader = null;
		EditorFactoryLibrary instance = null;
		
		try {
			instance = instance();
		} catch (Exception e) {
			throw new CMSException(2, e);
		}

		for (int i = 0; i < instance.loaders.length; i++) {
			if (instance.loaders[i].key.equals(key)) {
				loader = instance.loaders[i];
				break;
			}
		}
		
		return loader;
	}

	public static ResourceBundle getResourceBundle(String baseName, Locale locale) 
      throws ParserConfigurationException, ResourceMissingException, SAXException, IOException {
		
		// The cache key joins the base name and locale text, so base "Editor" with locale en_US
		// gives "Editoren_US".
		String key = new StringBuffer(baseName).append(locale.toString()).toString();
		Map bundles = instance().bundles;
		ResourceBundle bundle = (ResourceBundle) bundles.get(key);
		
		if (bundle == null) {
			synchronized (bundles) {
				bundle = ResourceBundle.getBundle(baseName, locale);
				bundles.put(key, bundle);
			}
		}
		
		return bundle;
	}
	
	private static EditorServant getEditorServant(EditorLoader loader, Project project, File file, Locale locale) 
      throws CMSException 
    {
		EditorServant servant = null;
		
		try {
			IEditor editor = loader.getEditor();
		
			// Each servant gets its own clone of the loader's prototype session, so the fields set
			// below belong to this servant alone, while the editor object is shared.
			BaseSessionData session = loader.getNewSession();
			
			session.file = file;
			session.downloadLoader = new SessionDataLoader(session);
			session.downloadContentType = ContentTypes.getContentType(file.getPath());
			session.downloadFilename = file.getName();
			session.project = project;
			session.xml = DocumentFactory.newDocument(project.getResolver());			
			session.locale = locale;
			session.localization = getResourceBundle(editor.getResourceBundleName(), locale);
			servant = new EditorServant(editor, session);
		} catch (Exception e) {
			// Any failure while building the session, including bundle lookup, becomes a
			// CMSException that carries the file path.
			throw new CMSException(2, e, new String[] { file.getPath() });
		}
		
		return servant;
	}
	
	private static EditorServant getEditorServant(String key, Project project, File file, Locale locale)
      throws CMSException {
		EditorLoader loader = getEditorLoader(key);
		return EditorFactoryLibrary.getEditorServant(loader, project, file, locale);
	}
		
	private final class EditorLoader implements IEditorServantFactory {
		protected String key;
		protected IEditor editor;
		protected Class eclass;
		protected BaseSessionData baseSession;
		
		protected EditorLoader(Element e) throws ClassNotFoundException {
			this.key = e.getAttribute("key");
			// ClassNotFoundException propagates so the library constructor logs and skips this
			// editor.
			this.eclass = Class.forName(e.getAttribute("class"));

			try {
				// Looks for a class named SessionData in the editor's package, e.g. editor
				// a.b.MyEditor gives a.b.SessionData. If that class is absent, cannot be built or
				// is not a BaseSessionData, a plain BaseSessionData is used instead.
				Class sclass = Class.forName(new StringBuffer().append(eclass.getPackage().getName())
                  .append(".SessionData").toString());
			
				this.baseSession = (BaseSessionData) sclass.newInstance();
			} catch (Exception cnfe) {
				this.baseSession = new BaseSessionData();
			}
		}
		
		/**
		 * Creates the editor on first use only; synchronized so concurrent first calls still build
		 * a single instance.
		 */
		protected synchronized IEditor getEditor() throws InstantiationException, IllegalAccessException {
			if (editor == null) {
				editor = (IEditor) eclass.newInstance();
			}
			
			return editor;
		}
		
		protected BaseSessionData getNewSession() throws CloneNotSupportedException {
			return (BaseSessionData) baseSession.clone();
		}
		
		/**
		 * Return an editor servant for the specified file, with the desired locale.
		 */
		public IServant getEditorServant(File file, Project project, Locale locale) throws CMSException {
			return EditorFactoryLibrary.getEditorServant(this, project, file, locale);
		}
		
		/**
		 * Return a localized label for the editor. 
		 * The label is used when displaying editor choices in editing palettes, for example.
		 */
		public String getServantLabel(Locale locale) throws CMSException {
			
			try {
				// The label is the EDITOR_LABEL entry of the editor's own bundle; any failure
				// becomes a CMSException.
				return EditorFactoryLibrary.getResourceBundle(getEditor().getResourceBundleName(), locale)
				  .getString(EditorFactoryLibrary.EDITOR_LABEL);
			} catch (Exception e) {
				throw new CMSException(2, e);
			}
		}
		
	}
	
	/**
	 * Returns an IEditorServantFactory instance (either a EditorFactoryLibrary.EditorLoader
	 * registered in the editors configuration file, or an instance of a class registered therein
	 * as a <factory> entry).
	 */
	public static IEditorServantFactory getFactory(String key) throws CMSException {
		// Editor loaders take precedence over factory entries with the same key; the result is
		// null when neither has the key.
		IEditorServantFactory factory = getEditorLoader(key); 
		
		if (factory == null) {
			try {
				factory = (IEditorServantFactory) instance().factories.get(key);
			} catch (Exception e) {
				throw new CMSException(2, e);
			}
		}
		
		return factory;
	}
	


}
