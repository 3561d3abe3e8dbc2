package edu.columbia.ais.portal.cms;

import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystem;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.FileSystemFactory;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.filesystem.impl.ByteArrayDataLoader;
import edu.columbia.ais.filesystem.impl.FileDataLoader;
import edu.columbia.ais.filesystem.impl.ResourceMetaDataLoader;
import edu.columbia.ais.portal.cms.filters.XslTransformFilter;
import edu.columbia.ais.portal.cms.vocabulary.CUCMS;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A project, read from its definition: the repository, build, preview and publish file
 * systems, the base URLs, the directories the repository must keep, and the patterns. A pattern
 * (a Perl5 regular expression matched against a repository path) names the editors of the files
 * it matches and their outputs; each output has a path rule (a Perl5 substitution applied to the
 * repository path, none for the same path), the rule back (applied to the output path), its
 * type, and the publication filters that render it. The format is described by the DTD
 * /dtd/project.dtd of the bootstrap repository.
 *
 * An XslTransformFilter takes its stylesheet (a repository path) from the "stylesheet"
 * parameter; its other parameters and, for each include of the file (build options), the
 * include's data ("include-1-data") and metadata as RDF/XML ("include-1-metadata") when the
 * include asks for them (value "true"), go to the stylesheet.
 */
public class Project implements ICMSConstants {

	protected static final String STYLESHEET = "stylesheet";

	protected String key;
	protected String title;
	protected Resolver resolver;

	protected FileSystem repositoryFileSystem, buildFileSystem, previewFileSystem, publishFileSystem;
	protected IFileSystemManager repositoryManager, buildManager, previewManager, publishManager;
	protected String baseBuildURL, basePreviewURL, basePublishURL;

	protected String[] requiredDirectories;
	protected PatternDefinition[] patterns;
	protected Perl5Util perl = new Perl5Util();

	/**
	 * Holders of the current editions, by path; refreshed when the repository's date of the file
	 * changes.
	 */
	protected Map holders = new HashMap();

	/**
	 * Holders that one request renders instead of the current edition: request id to a map of
	 * path to holder.
	 */
	protected Map requestHolders = new HashMap();

	public Project(Document definition, String key) throws FileSystemException, CMSException {
		this.key = key;
		read(definition.getDocumentElement());
	}

	/**
	 * A project definition stored as a file; the definition's DOCTYPE (for the XML editor) is
	 * not read.
	 */
	public Project(File definition, String key) throws FileSystemException, CMSException {
		this.key = key;
		InputStream is = definition.getInputStream();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			read(dbf.newDocumentBuilder().parse(is).getDocumentElement());
		} catch (FileSystemException fe) {
			throw fe;
		} catch (CMSException ce) {
			throw ce;
		} catch (Exception e) {
			throw new CMSException(3, e, new String[] { key });
		} finally {
			try {
				is.close();
			} catch (Exception e) {}
		}
	}

	protected void read(Element project) throws FileSystemException, CMSException {
		title = project.getAttribute("title");
		resolver = new Resolver(this);

		Element e = getChild(project, "repository");
		repositoryFileSystem = getFileSystem(e);
		e = getChild(project, "build");
		buildFileSystem = getFileSystem(e);
		baseBuildURL = e.getAttribute("url");
		e = getChild(project, "preview");
		previewFileSystem = getFileSystem(e);
		basePreviewURL = e.getAttribute("url");
		e = getChild(project, "publish");
		publishFileSystem = getFileSystem(e);
		basePublishURL = e.getAttribute("url");

		Element[] dirs = getChildren(project, "required-directory");
		requiredDirectories = new String[dirs.length];

		for (int i = 0; i < dirs.length; i++) {
			String dir = dirs[i].getAttribute("path");
			requiredDirectories[i] = dir.endsWith(SEPARATOR) ? dir : dir + SEPARATOR;
		}

		Element[] pl = getChildren(project, "pattern");
		patterns = new PatternDefinition[pl.length];

		for (int i = 0; i < pl.length; i++) {
			patterns[i] = new PatternDefinition(pl[i]);
		}
	}

	/**
	 * The named filesystem-def of FileSystemConfig.xml, or the element's own filesystem-def.
	 */
	protected static FileSystem getFileSystem(Element e) throws FileSystemException {
		Element def = getChild(e, "filesystem-def");

		if (def != null)
			return FileSystemFactory.getFileSystem(def);

		return FileSystemFactory.getFileSystem(e.getAttribute("filesystem"));
	}

	protected static Element getChild(Element e, String name) {
		Element[] children = getChildren(e, name);
		return children.length > 0 ? children[0] : null;
	}

	protected static Element[] getChildren(Element e, String name) {
		ArrayList list = new ArrayList();

		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				list.add(n);
		}

		return (Element[]) list.toArray(new Element[0]);
	}

	/**
	 * Mounts the repository and creates the required directories it lacks.
	 */
	public void updateRepositoryFileSystem() throws FileSystemException {
		IFileSystemManager manager = getRepositoryManager();

		for (int i = 0; i < requiredDirectories.length; i++) {
			if (!manager.exists(requiredDirectories[i]))
				manager.newDirectory(requiredDirectories[i], key);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getPermissionsOwnerToken() {
		return PROJECT_OWNER_PREFIX + key;
	}

	public Resolver getResolver() {
		return resolver;
	}

	public FileSystem getRepositoryFileSystem() {
		return repositoryFileSystem;
	}

	public FileSystem getBuildFileSystem() {
		return buildFileSystem;
	}

	public FileSystem getPreviewFileSystem() {
		return previewFileSystem;
	}

	public FileSystem getPublishFileSystem() {
		return publishFileSystem;
	}

	/**
	 * Each manager is mounted on first use from its descriptor, whose prompted arguments the
	 * user may have filled in; a failed mount is tried again on the next call.
	 */
	public synchronized IFileSystemManager getRepositoryManager() throws FileSystemException {
		if (repositoryManager == null)
			repositoryManager = FileSystemFactory.mountFileSystemManager(repositoryFileSystem);

		return repositoryManager;
	}

	public synchronized IFileSystemManager getBuildManager() throws FileSystemException {
		if (buildManager == null)
			buildManager = FileSystemFactory.mountFileSystemManager(buildFileSystem);

		return buildManager;
	}

	public synchronized IFileSystemManager getPreviewManager() throws FileSystemException {
		if (previewManager == null)
			previewManager = FileSystemFactory.mountFileSystemManager(previewFileSystem);

		return previewManager;
	}

	public synchronized IFileSystemManager getPublishManager() throws FileSystemException {
		// A server may drop an idle connection: the descriptor still holds the prompted answers.
		if (publishManager == null || !publishManager.isMounted())
			publishManager = FileSystemFactory.mountFileSystemManager(publishFileSystem);

		return publishManager;
	}

	public String getBaseBuildURL() {
		return baseBuildURL;
	}

	public String getBasePreviewURL() {
		return basePreviewURL;
	}

	public String getBasePublishURL() {
		return basePublishURL;
	}

	/**
	 * The base URL followed by each output path, e.g. "/preview/" and "/a.html" give
	 * "/preview/a.html".
	 */
	public String[] getPreviewURLs(String path) {
		String base = basePreviewURL.endsWith(SEPARATOR)
			? basePreviewURL.substring(0, basePreviewURL.length() - 1) : basePreviewURL;
		String[] urls = getOutputPaths(path);

		for (int i = 0; i < urls.length; i++) {
			urls[i] = base + urls[i];
		}

		return urls;
	}

	public boolean isRequired(String dir) {
		if (dir.equals(SEPARATOR))
			return true;

		for (int i = 0; i < requiredDirectories.length; i++) {
			if (requiredDirectories[i].equals(dir))
				return true;
		}

		return false;
	}

	/**
	 * The first pattern, in the definition's order, that the path matches; null when none does.
	 */
	public String getPattern(String path) {
		PatternDefinition pd = getPatternDefinition(path);
		return pd == null ? null : pd.match;
	}

	protected PatternDefinition getPatternDefinition(String path) {
		Perl5Matcher matcher = new Perl5Matcher();

		for (int i = 0; i < patterns.length; i++) {
			if (matcher.contains(path, patterns[i].pattern))
				return patterns[i];
		}

		return null;
	}

	protected PatternDefinition getPatternDefinitionByKey(String pattern) {
		for (int i = 0; i < patterns.length; i++) {
			if (patterns[i].match.equals(pattern))
				return patterns[i];
		}

		return null;
	}

	public String[] getDefinedPatterns() {
		String[] r = new String[patterns.length];

		for (int i = 0; i < patterns.length; i++) {
			r[i] = patterns[i].match;
		}

		return r;
	}

	public String getPatternLabel(String pattern) {
		PatternDefinition pd = getPatternDefinitionByKey(pattern);
		return pd == null ? null : pd.label;
	}

	/**
	 * The pattern's builder; a path that matches no pattern has no outputs.
	 */
	public PatternDefinition getOutputPathBuilder(String pattern) {
		PatternDefinition pd = getPatternDefinitionByKey(pattern);
		return pd == null ? new PatternDefinition() : pd;
	}

	public String[] getOutputPaths(String path) {
		return getOutputPathBuilder(getPattern(path)).getOutputPaths(path);
	}

	/**
	 * The factories of the editors that the path's pattern names; none for a path that matches
	 * no pattern.
	 */
	public IEditorServantFactory[] getServantFactories(String path) throws CMSException {
		ArrayList list = new ArrayList();
		PatternDefinition pd = getPatternDefinition(path);

		for (int i = 0; pd != null && i < pd.editors.length; i++) {
			IEditorServantFactory factory = EditorFactoryLibrary.getFactory(pd.editors[i]);

			if (factory != null)
				list.add(factory);
		}

		return (IEditorServantFactory[]) list.toArray(new IEditorServantFactory[0]);
	}

	/**
	 * The existing repository file that produces the output: each output's rule back gives a
	 * candidate, which counts when its own outputs include the output path. A path that no
	 * output maps back is taken as a repository path.
	 */
	public String getRepositoryPath(String outputPath) throws FileSystemException {
		for (int i = 0; i < patterns.length; i++) {
			for (int j = 0; j < patterns[i].outputs.length; j++) {
				OutputDefinition od = patterns[i].outputs[j];
				String candidate = od.source.length() > 0
					? perl.substitute(od.source, outputPath) : outputPath;

				if (patterns[i] == getPatternDefinition(candidate)
					&& od.getOutputPath(candidate).equals(outputPath)
					&& getRepositoryManager().isFile(candidate))
					return candidate;
			}
		}

		return getRepositoryManager().isFile(outputPath) ? outputPath : null;
	}

	/**
	 * The id of the output element in the content manager's model; null when the file has no
	 * such output.
	 */
	public String getOutputElementID(String path, String outputPath) {
		String[] outputs = getOutputPaths(path);

		for (int i = 0; i < outputs.length; i++) {
			if (outputs[i].equals(outputPath))
				return "output:" + outputPath;
		}

		return null;
	}

	/**
	 * A holder set for the request by setFileHolder, or else the holder of the current edition.
	 * Without a request the caller gets a copy of its own, which it may set another file on.
	 */
	public FileHolder getFileHolder(String path, String requestID) throws FileSystemException {
		if (requestID != null) {
			synchronized (requestHolders) {
				Map map = (Map) requestHolders.get(requestID);

				if (map != null && map.containsKey(path))
					return (FileHolder) map.get(path);
			}
		}

		FileHolder holder = getCurrentFileHolder(path);
		return requestID == null ? holder.getClone() : holder;
	}

	protected FileHolder getCurrentFileHolder(String path) throws FileSystemException {
		Date modified = getRepositoryManager().getLastModified(path);
		FileHolder holder;

		synchronized (holders) {
			holder = (FileHolder) holders.get(path);
		}

		// a replacement changed since the holder was loaded makes it stale too
		String replacement = holder == null ? null : holder.getReplacementPath();

		if (holder == null || !modified.equals(holder.lastModified) || replacement != null
			&& !getRepositoryManager().getLastModified(getAbsolutePath(holder.getFile().getDirectory(),
				replacement)).before(holder.loaded)) {
			holder = new FileHolder(this);
			holder.setFile(getRepositoryManager().getFile(path));
			holder.lastModified = modified;
			processFileHolder(holder, null);

			synchronized (holders) {
				holders.put(path, holder);
			}
		}

		return holder;
	}

	public void setFileHolder(FileHolder holder, String requestID) {
		synchronized (requestHolders) {
			Map map = (Map) requestHolders.get(requestID);

			if (map == null) {
				map = new HashMap();
				requestHolders.put(requestID, map);
			}

			map.put(holder.getFile().getPath(), holder);
		}
	}

	/**
	 * Forgets the holders set for the request (its cleanup).
	 */
	public void removeFileHolders(String requestID) {
		synchronized (requestHolders) {
			requestHolders.remove(requestID);
		}
	}

	/**
	 * Applies the build options of the holder's metadata: a replacement's data takes the place
	 * of the file's own (its metadata stays), and the includes are set on every output.
	 */
	public void processFileHolder(FileHolder holder, String requestID) throws FileSystemException {
		File file = holder.getFile();
		String replacement = holder.getReplacementPath();

		if (replacement != null) {
			File rf = getFileHolder(getAbsolutePath(file.getDirectory(), replacement), requestID).getFile();
			holder.setFile(new File(file.getPath(), new FileDataLoader(rf),
				new ResourceMetaDataLoader(holder.getMetaData()), file.getCreator(), file.getDate(),
				file.getEdition()));
		}

		FileHolder.Include[] includes = new FileHolder.Include[0];
		Resource metadata = holder.getMetaData();

		if (metadata != null && metadata.hasProperty(CUCMS.includes)) {
			Bag bag = metadata.getProperty(CUCMS.includes).getBag();
			ArrayList list = new ArrayList();

			for (NodeIterator it = bag.iterator(); it.hasNext();) {
				Resource r = (Resource) it.nextNode();
				FileHolder.Include include = new FileHolder.Include();

				include.path = getAbsolutePath(file.getDirectory(), r.getProperty(CUCMS.location).getString());
				include.dataMode = isSet(r, CUCMS.data) ? 1 : 0;
				include.metadataMode = isSet(r, CUCMS.metadata) ? 1 : 0;
				list.add(include);
			}

			includes = (FileHolder.Include[]) list.toArray(includes);
		}

		String[] outputs = holder.getOutputPaths();

		for (int i = 0; i < outputs.length; i++) {
			holder.setIncludes(outputs[i], includes);
		}
	}

	protected static boolean isSet(Resource r, Property p) {
		return r.hasProperty(p) && "true".equals(r.getProperty(p).getString());
	}

	/**
	 * A location relative to the directory, or absolute.
	 */
	protected static String getAbsolutePath(String dir, String location) {
		location = location.trim();
		return location.startsWith(SEPARATOR) ? location : dir + location;
	}

	/**
	 * The date of the file as the request sees it.
	 */
	public Date getLastModified(String path, String requestID) throws FileSystemException {
		FileHolder holder = getFileHolder(path, requestID);
		return holder.lastModified != null ? holder.lastModified : holder.getFile().getDate();
	}

	/**
	 * The newest date among what the output depends on (its replacement, includes and
	 * stylesheets); null when it depends on nothing.
	 */
	public Date getLastModifiedDependency(FileHolder holder, String outputPath, String requestID)
		throws FileSystemException {
		String[] paths = getDependencies(holder, outputPath);
		Date newest = null;

		for (int i = 0; i < paths.length; i++) {
			Date d = getLastModified(paths[i], requestID);

			if (newest == null || d.after(newest))
				newest = d;
		}

		return newest;
	}

	protected String[] getDependencies(FileHolder holder, String outputPath) throws FileSystemException {
		ArrayList list = new ArrayList();
		String path = holder.getFile().getPath();

		if (holder.getReplacementPath() != null)
			list.add(getAbsolutePath(holder.getFile().getDirectory(), holder.getReplacementPath()));

		FileHolder.Include[] includes = holder.getIncludes(outputPath);

		for (int i = 0; includes != null && i < includes.length; i++) {
			list.add(includes[i].path);
		}

		OutputDefinition od = getOutputDefinition(path, outputPath);

		for (int i = 0; od != null && i < od.filters.length; i++) {
			String stylesheet = (String) od.filters[i].parameters.get(STYLESHEET);

			if (stylesheet != null)
				list.add(stylesheet);
		}

		return (String[]) list.toArray(new String[0]);
	}

	protected OutputDefinition getOutputDefinition(String path, String outputPath) {
		PatternDefinition pd = getPatternDefinition(path);

		for (int i = 0; pd != null && i < pd.outputs.length; i++) {
			if (pd.outputs[i].getOutputPath(path).equals(outputPath))
				return pd.outputs[i];
		}

		return null;
	}

	/**
	 * The repository files whose outputs depend on the file (through a replacement, an include
	 * or a stylesheet).
	 */
	public String[] getDependentFilePaths(String path) throws FileSystemException {
		ArrayList files = new ArrayList();
		ArrayList dependents = new ArrayList();

		listFilesDeep(SEPARATOR, files);

		for (Iterator it = files.iterator(); it.hasNext();) {
			String file = (String) it.next();
			FileHolder holder = getCurrentFileHolder(file);
			String[] outputs = holder.getOutputPaths();
			boolean depends = false;

			for (int i = 0; i < outputs.length && !depends; i++) {
				String[] deps = getDependencies(holder, outputs[i]);

				for (int j = 0; j < deps.length && !depends; j++) {
					depends = deps[j].equals(path);
				}
			}

			if (depends && !file.equals(path))
				dependents.add(file);
		}

		return (String[]) dependents.toArray(new String[0]);
	}

	protected void listFilesDeep(String dir, ArrayList files) throws FileSystemException {
		IFileSystemManager manager = getRepositoryManager();
		String[] fa = manager.listFiles(dir);

		for (int i = 0; i < fa.length; i++) {
			files.add(fa[i]);
		}

		String[] dirs = manager.listDirectories(dir);

		for (int i = 0; i < dirs.length; i++) {
			listFilesDeep(dirs[i], files);
		}
	}

	/**
	 * New filters for the output, with their parameters; an XslTransformFilter is also given its
	 * compiled stylesheet, the includes' parameters, the publish URL and the output type; no
	 * metric, since RenderingWorkerTask already times each output under its pattern's metric.
	 */
	public IPublicationFilter[] getPublicationFilters(FileHolder holder, String outputPath,
		RequestTracker tracker) throws CMSException {
		String path = holder.getFile().getPath();

		try {
			OutputDefinition od = getOutputDefinition(path, outputPath);
			IPublicationFilter[] filters = new IPublicationFilter[od.filters.length];

			for (int i = 0; i < filters.length; i++) {
				FilterDefinition fd = od.filters[i];
				filters[i] = PublicationFilterFactory.getFilter(fd.key);
				filters[i].setParameters(fd.parameters);

				if (filters[i] instanceof XslTransformFilter) {
					Properties props = new Properties();
					props.putAll(fd.parameters);
					props.remove(STYLESHEET);
					addIncludeParameters(holder.getIncludes(outputPath), props, tracker.getRequestID());

					((XslTransformFilter) filters[i]).initialize(
						getTemplates((String) fd.parameters.get(STYLESHEET), tracker),
						resolver, tracker.getErrorHandler(path), props, basePublishURL, od.type, null);
				}
			}

			return filters;
		} catch (CMSException ce) {
			throw ce;
		} catch (Exception e) {
			throw new CMSException(3, e, new String[] { path });
		}
	}

	protected void addIncludeParameters(FileHolder.Include[] includes, Properties props,
		String requestID) throws Exception {
		for (int i = 0; includes != null && i < includes.length; i++) {
			FileHolder holder = getFileHolder(includes[i].path, requestID);
			String name = "include-" + (i + 1);

			if (includes[i].dataMode == 1)
				props.setProperty(name + "-data", new String(holder.getDataBytes(), "UTF-8"));

			if (includes[i].metadataMode == 1)
				props.setProperty(name + "-metadata", new String(holder.getMetaBytes(), "UTF-8"));
		}
	}

	/**
	 * The stylesheet's compiled form, kept on its holder until the file changes.
	 */
	protected Templates getTemplates(String stylesheet, RequestTracker tracker)
		throws Exception {
		FileHolder holder = getFileHolder(stylesheet, tracker.getRequestID());

		synchronized (holder) {
			if (holder.templates == null) {
				TransformerFactory tf = TransformerFactory.newInstance();
				tf.setURIResolver(resolver);
				tf.setErrorListener(tracker.getErrorHandler(stylesheet));
				holder.templates = tf.newTemplates(
					new StreamSource(holder.getFileInputStream(), resolver.getSystemId(stylesheet)));
			}
		}

		return holder.templates;
	}

	/**
	 * A copy of the file whose data and metadata are held in memory.
	 */
	public static File getInMemoryCopy(File file) throws FileSystemException {
		return new File(file.getPath(), new ByteArrayDataLoader(file.getBytes()),
			new ResourceMetaDataLoader(file.getMetaData()), file.getCreator(), file.getDate(),
			file.getEdition());
	}

	/**
	 * A pattern element: the files it matches, their editors and outputs. It builds the output
	 * paths of the files it matches.
	 */
	public class PatternDefinition {
		protected String match;
		protected String label;
		protected org.apache.oro.text.regex.Pattern pattern;
		protected String[] editors;
		protected OutputDefinition[] outputs;

		protected PatternDefinition() {
			editors = new String[0];
			outputs = new OutputDefinition[0];
		}

		protected PatternDefinition(Element e) throws CMSException {
			match = e.getAttribute("match");
			label = e.getAttribute("label");

			try {
				pattern = new Perl5Compiler().compile(match);
			} catch (MalformedPatternException mpe) {
				throw new CMSException(3, mpe, new String[] { match });
			}

			Element[] el = getChildren(e, "editor");
			editors = new String[el.length];

			for (int i = 0; i < el.length; i++) {
				editors[i] = el[i].getAttribute("key");
			}

			el = getChildren(e, "output");
			outputs = new OutputDefinition[el.length];

			for (int i = 0; i < el.length; i++) {
				outputs[i] = new OutputDefinition(el[i]);
			}
		}

		public String[] getOutputPaths(String path) {
			String[] r = new String[outputs.length];

			for (int i = 0; i < outputs.length; i++) {
				r[i] = outputs[i].getOutputPath(path);
			}

			return r;
		}
	}

	protected class OutputDefinition {
		protected String path;
		protected String source;
		protected String type;
		protected FilterDefinition[] filters;

		protected OutputDefinition(Element e) {
			path = e.getAttribute("path");
			source = e.getAttribute("source");
			type = e.getAttribute("type");

			Element[] fl = getChildren(e, "filter");
			filters = new FilterDefinition[fl.length];

			for (int i = 0; i < fl.length; i++) {
				filters[i] = new FilterDefinition(fl[i]);
			}
		}

		protected String getOutputPath(String repositoryPath) {
			return path.length() > 0 ? perl.substitute(path, repositoryPath) : repositoryPath;
		}
	}

	protected static class FilterDefinition {
		protected String key;
		protected Map parameters = new HashMap();

		protected FilterDefinition(Element e) {
			key = e.getAttribute("key");

			Element[] pl = getChildren(e, "parameter");

			for (int i = 0; i < pl.length; i++) {
				parameters.put(pl[i].getAttribute("name"), pl[i].getAttribute("value"));
			}
		}
	}
}
