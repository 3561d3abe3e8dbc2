package edu.columbia.ais.filesystem;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A factory class used for getting <code>IFileSystemManager</code> objects
 * configured via the /properties/FileSystemConfig.xml resource.  Each 
 * <code>IFileSystemManager</code> is configured according to its 
 * implementation and has its own set of arguments that are defined in the
 * configuration file.
 */
public final class FileSystemFactory implements IFileSystemConstants {
	
	// guarded by the synchronized instance()
	private static FileSystemFactory _instance = null;
	/**
	 * Loaded from the classpath through getResourceAsStream.
	 */
	private static final String configLocation 
		= "/properties/FileSystemConfig.xml"; //$NON-NLS-1$

	private static HashMap fstypes;
	private static HashMap fsystems;
	private static Document config;

	private FileSystemFactory() {}
	
	/**
	 * Filesystem types must be loaded before definitions, because each definition resolves its
	 * type by name. Any failure is reported as a configuration error.
	 */
	protected void init()
			throws FileSystemException {

		try {
			InputStream is = 
				getClass().getResourceAsStream(
					configLocation); 
			config = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder().parse(is);
			
			is.close();
			
			NodeList types = config.getElementsByTagName("filesystem-type"); //$NON-NLS-1$
			fstypes = new HashMap(types.getLength());
			for (int i = 0; i < types.getLength(); i++) {
				Element el = (Element) types.item(i);
				Class c = Class.forName(el.getAttribute("class")); //$NON-NLS-1$
				fstypes.put(el.getAttribute("name"), c); //$NON-NLS-1$
			}
			
			NodeList systems = config.getElementsByTagName("filesystem-def"); //$NON-NLS-1$
			fsystems = new HashMap(systems.getLength());
			for (int j = 0; j < systems.getLength(); j++) {
				Element el = (Element) systems.item(j);
				// getFileSystem(Element) calls getFileSystemType, which reads the fstypes map
				// filled above.
				fsystems.put(el.getAttribute("name"), getFileSystem(el)); //$NON-NLS-1$
			}
			
		} catch (Exception e) {
			throw new FileSystemException(X_CONFIGURATION_ERROR, e);
		}
	}
	
	public static FileSystem getFileSystem(Element def)
		throws FileSystemException {
		
		FileSystem shadow = new FileSystem();
		shadow.name = def.getAttribute("name"); //$NON-NLS-1$
		
		shadow.type = getFileSystemType(def.getAttribute("type")); //$NON-NLS-1$
		// An unknown type name is reported as a configuration error.
		if (shadow.type == null) {
			throw new FileSystemException(X_CONFIGURATION_ERROR);
		}
		
		NodeList args = def.getElementsByTagName("argument"); //$NON-NLS-1$
		FileSystemMountArgument[] mountArgs =
			new FileSystemMountArgument[args.getLength()];
		for (int k = 0; k < args.getLength(); k++) {
			Element al = (Element) args.item(k);
			FileSystemMountArgument arg = new FileSystemMountArgument();

			arg.value = al.getAttribute("value"); //$NON-NLS-1$
			arg.formType = al.getAttribute("type"); //$NON-NLS-1$
			// A blank or absent prompt means the configured value is used as is. A prompt's text
			// becomes both the name and the prompt string, and marks the whole filesystem as
			// needing a prompt.
			if (al.getAttribute("prompt") == null  //$NON-NLS-1$
				|| al.getAttribute("prompt").trim().length() == 0) { //$NON-NLS-1$
				arg.prompt = false;
			} else {
				arg.prompt = true;
				arg.name = al.getAttribute("prompt"); //$NON-NLS-1$
				arg.promptString = al.getAttribute("prompt"); //$NON-NLS-1$
				shadow.needsPrompt = true;
			}

			// The index attribute places the argument, and the array has one slot per argument.
			// Indexes must therefore run 0 to n-1: an out-of-range index throws, a repeated one
			// overwrites, and a gap leaves null.
			mountArgs[Integer.parseInt(al.getAttribute("index"))] = arg; //$NON-NLS-1$
		}
		
		shadow.args = mountArgs;
		return shadow;
	}
	
	protected synchronized static FileSystemFactory instance() 
		throws FileSystemException {
		
		if (_instance == null) {
			// _instance is set before init, so getFileSystemType, called during init on this same
			// thread, returns without running init again. A failed init clears it, so the next
			// call reads the configuration again instead of using half-filled maps.
			_instance = new FileSystemFactory();
			try {
				_instance.init();
			} catch (FileSystemException fe) {
				_instance = null;
				throw fe;
			}
		}

		return _instance;
	}
	
	/**
	 * Instantiates the filesystem manager described by the shadow and mounts
	 * it with the shadow's argument values.
	 * 
	 * @param shadow
	 * @return a mounted IFileSystemManager
	 * @throws FileSystemException
	 */
	
	public static IFileSystemManager mountFileSystemManager(FileSystem shadow) 
		throws FileSystemException {
		
		instance();
		try {
			IFileSystemManager man =
				(IFileSystemManager) shadow.type.newInstance();
				
			// Only the values are passed, in index order.
			String[] args = new String[shadow.args.length];
			for (int i = 0; i < shadow.args.length; i++) { 
				args[i] = shadow.args[i].value;
			}
			
			man.mount(args);
			return man;
		} catch (Exception e) {
			// Rethrown as is so it is not wrapped twice.
			if (e instanceof FileSystemException) {
				throw (FileSystemException) e;
			}
			
			FileSystemException fe =
			    new FileSystemException(X_GENERAL_ERROR, e);
			throw fe;
		}
	}

	/**
	 * Get a copy of a filesystem descriptor.  Changes to it should not
	 * affect the configuration file.
	 * 
	 * @param name filesystem name
	 * @return a filesystem "shadow" (descriptor)
	 * @throws FileSystemException
	 */
	public static FileSystem getFileSystem(String name) 
		throws FileSystemException {
		
		instance();
		FileSystem shadow = new FileSystem();
		try {
			// An unknown name gives a null template; the resulting NullPointerException is
			// reported as a general error.
			FileSystem template = (FileSystem) fsystems.get(name);
			shadow.name = String.valueOf(template.name);
			shadow.type = template.type;
			shadow.needsPrompt = template.needsPrompt;
			shadow.args = new FileSystemMountArgument[template.args.length];
			
			for (int i = 0; i < template.args.length; i++) {
				// Arguments are cloned so that edits to the returned descriptor leave the cached
				// template untouched.
				shadow.args[i] = (FileSystemMountArgument) 
					template.args[i].clone();
			}
		} catch (Exception e) {
			if (e instanceof FileSystemException) throw (FileSystemException) e;
			throw new FileSystemException(X_GENERAL_ERROR, e);
		}
		
		return shadow;
	}
	
	/**
	 * @param name
	 * @return a filesystem manager type
	 * @throws FileSystemException
	 */
	public static Class getFileSystemType(String name)
		throws FileSystemException {
		instance();

		// Null when the name is not configured.
		return (Class) fstypes.get(name);
	}
}
