package edu.columbia.ais.portal.cms;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.jasig.portal.services.LogService;
import org.jasig.portal.utils.ResourceLoader;

/**
 * Content types of files by their extension, from the table ContentTypes.txt beside this class:
 * a line "type ext ext ..." gives a type and its extensions, the first one preferred; a line
 * "alias = type" names another spelling of a type.
 */
public class ContentTypes {

	public static final String DEFAULT_TYPE = "application/octet-stream";

	protected static final Map types = new HashMap();
	protected static final Map extensions = new HashMap();
	protected static final Map aliases = new HashMap();

	static {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
				ResourceLoader.getResourceAsStream(ContentTypes.class, "ContentTypes.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				if (line.startsWith("#") || !st.hasMoreTokens()) continue;
				String type = st.nextToken().toLowerCase();
				if (line.indexOf('=') >= 0) {
					st.nextToken();
					aliases.put(type, st.nextToken().toLowerCase());
				} else {
					while (st.hasMoreTokens()) {
						String ext = st.nextToken().toLowerCase();
						if (!extensions.containsKey(type)) extensions.put(type, ext);
						types.put(ext, type);
					}
				}
			}
			in.close();
		} catch (Exception e) {
			LogService.instance().log(LogService.ERROR, e);
		}
	}

	/**
	 * By the extension of the path's last name, in any case; DEFAULT_TYPE when it is unknown.
	 */
	public static String getContentType(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String type = (String) types.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		return type == null ? DEFAULT_TYPE : type;
	}

	/**
	 * The type without its parameters, in lower case, under its usual name.
	 */
	protected static String normalize(String type) {
		if (type == null) return null;
		int i = type.indexOf(';');
		if (i >= 0) type = type.substring(0, i);
		type = type.trim().toLowerCase();
		String usual = (String) aliases.get(type);
		return usual == null ? type : usual;
	}

	/**
	 * Case, parameters and aliases (image/jpg for image/jpeg) do not make two types differ.
	 */
	public static boolean areEquivalent(String type1, String type2) {
		String t1 = normalize(type1);
		return t1 != null && t1.equals(normalize(type2));
	}

	/**
	 * Null when no extension is known for the type.
	 */
	public static String getPreferredExtension(String type) {
		return (String) extensions.get(normalize(type));
	}
}
