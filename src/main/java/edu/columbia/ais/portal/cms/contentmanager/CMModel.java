package edu.columbia.ais.portal.cms.contentmanager;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.vocabulary.CUFS;
import edu.columbia.ais.portal.cms.ContentTypes;
import edu.columbia.ais.portal.cms.ICMSConstants;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.ProjectFactory;

import java.io.IOException;
import java.util.Arrays;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Hits;
import org.jasig.portal.services.LogService;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The DOM that the channel's view renders. Its root holds the projects the user may open, the
 * open project's definition, the repository tree (node elements; a file's node carries its
 * editions, draft and outputs once it has been highlighted or refreshed), the editors of the open
 * file and the search results.
 */
public class CMModel implements ICMSConstants {

    /**
     * The child of the model's root with this name, created when missing.
     */
    protected static Element getSection(String name, CMSessionData session) {
        Element root = session.model.getDocumentElement();
        NodeList nl = root.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeName().equals(name)) {
                return (Element) nl.item(i);
            }
        }

        Element e = session.model.createElement(name);
        root.appendChild(e);
        return e;
    }

    /**
     * The repository section, emptied: the caller puts the root node in it.
     */
    public static Element getRepositoryNodeRoot(CMSessionData session) {
        Element e = getSection("repository", session);
        removeChildren(e);
        return e;
    }

    protected static void removeChildren(Element e) {
        while (e.getFirstChild() != null) {
            e.removeChild(e.getFirstChild());
        }
    }

    /**
     * The node element for a repository path, or null when the tree does not show it.
     */
    protected static Element findNode(String path, CMSessionData session) {
        NodeList nl = getSection("repository", session).getElementsByTagName("node");

        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            if (e.getAttribute("path").equals(path)) {
                return e;
            }
        }

        return null;
    }

    protected static Element newNode(String path, boolean isFile, CMSessionData session) throws FileSystemException {
        String name = path.endsWith(SEPARATOR) ? path.substring(0, path.length() - 1) : path;
        name = name.substring(name.lastIndexOf(SEPARATOR_CHAR) + 1);

        Element e = session.model.createElement("node");
        e.setAttribute("path", path);
        e.setAttribute("name", name);
        e.setAttribute("label", name);
        e.setAttribute("isFile", String.valueOf(isFile));

        if (isFile) {
            e.setAttribute("lockedBy", session.repository.whoHasLock(path));
        } else {
            e.setAttribute("expanded", "false");
        }

        return e;
    }

    /**
     * Lists a directory's children under its node: directories, then files, by name. Nodes already
     * shown are kept (with what they hold); those no longer in the repository go.
     */
    public static void expandRepositoryNode(String path, CMSessionData session) throws FileSystemException {
        Element node = findNode(path, session);

        if (node == null || !session.repository.isDirectory(path)) {
            return;
        }

        String[] dirs = session.repository.listDirectories(path);
        String[] files = session.repository.listFiles(path);
        Arrays.sort(dirs);
        Arrays.sort(files);
        Element[] children = new Element[dirs.length + files.length];

        for (int i = 0; i < children.length; i++) {
            boolean isFile = i >= dirs.length;
            String p = isFile ? files[i - dirs.length] : dirs[i];
            Element child = null;

            for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeName().equals("node") && ((Element) n).getAttribute("path").equals(p)) {
                    child = (Element) n;
                }
            }

            if (child == null) {
                child = newNode(p, isFile, session);
            } else if (isFile) {
                child.setAttribute("lockedBy", session.repository.whoHasLock(p));
            }

            children[i] = child;
        }

        removeChildren(node);
        for (int i = 0; i < children.length; i++) {
            node.appendChild(children[i]);
        }

        node.setAttribute("expanded", "true");
    }

    /**
     * Expands every directory from the root down to the path (the path too, when it is a
     * directory), so that its node shows.
     */
    public static void expandRepositoryNodeRecursive(String path, CMSessionData session) throws FileSystemException {
        int i = 0;

        while (i >= 0) {
            String dir = path.substring(0, i + 1);
            if (findNode(dir, session) == null) {
                return;
            }
            expandRepositoryNode(dir, session);
            i = path.indexOf(SEPARATOR_CHAR, i + 1);
        }
    }

    /**
     * Loads the highlighted file's editions, draft and outputs into its node. The highlighted
     * output stays only when it is one of this file's.
     */
    public static void highlightNode(String path, CMSessionData session) throws FileSystemException {
        Element node = findNode(path, session);
        Element root = session.model.getDocumentElement();

        if (node != null && "true".equals(node.getAttribute("isFile"))) {
            loadFile(node, session);
        }

        String id = root.getAttribute("highlightedOutput");
        if (node == null || id.length() == 0) {
            return;
        }

        NodeList nl = node.getElementsByTagName("output");
        for (int i = 0; i < nl.getLength(); i++) {
            if (((Element) nl.item(i)).getAttribute(ID_ATTR).equals(id)) {
                return;
            }
        }
        root.removeAttribute("highlightedOutput");
    }

    public static void highlightOutput(String id, CMSessionData session) {
        session.model.getDocumentElement().setAttribute("highlightedOutput", id);
    }

    protected static void loadFile(Element node, CMSessionData session) throws FileSystemException {
        String path = node.getAttribute("path");
        removeChildren(node);

        // the open file is refreshed by the commands that end its editing, before they unlock it
        node.setAttribute("lockedBy", session.file != null && session.file.getPath().equals(path) ? "" : session.repository.whoHasLock(path));
        node.setAttribute("contentType", getContentType(path, session));

        int current = session.repository.getFile(path).getEdition();
        File[] editions = session.repository.getFileEditions(path);
        for (int i = 0; i < editions.length; i++) {
            Element e = session.model.createElement("edition");
            e.setAttribute("number", String.valueOf(editions[i].getEdition()));
            e.setAttribute("date", String.valueOf(editions[i].getDate()));
            e.setAttribute("creator", editions[i].getCreator());
            e.setAttribute("current", String.valueOf(editions[i].getEdition() == current));
            node.appendChild(e);
        }

        try {
            File draft = session.repository.getTempFile(path, session.userLockKey);
            Element e = session.model.createElement("draft");
            e.setAttribute("date", String.valueOf(draft.getDate()));
            node.appendChild(e);
        } catch (FileSystemException fe) {
            // no draft for this user
        }

        String[] outputs = session.project.getOutputPaths(path);
        for (int i = 0; i < outputs.length; i++) {
            Element e = session.model.createElement("output");
            e.setAttribute(ID_ATTR, session.project.getOutputElementID(path, outputs[i]));
            e.setAttribute("path", outputs[i]);
            e.setAttribute("buildURL", session.project.getBaseBuildURL() + outputs[i].substring(1));
            e.setAttribute("publishURL", session.project.getBasePublishURL() + outputs[i].substring(1));
            node.appendChild(e);
        }
    }

    /**
     * Brings a shown node up to date after a change: a file's details are reloaded, a directory's
     * shown subtree is listed again, and a node whose path is gone is removed.
     */
    public static void refreshFile(String path, CMSessionData session) throws FileSystemException {
        Element node = findNode(path, session);

        if (node == null) {
            return;
        }

        if (!session.repository.exists(path)) {
            node.getParentNode().removeChild(node);
        } else if ("true".equals(node.getAttribute("isFile"))) {
            loadFile(node, session);
        } else if ("true".equals(node.getAttribute("expanded"))) {
            expandRepositoryNode(path, session);

            // refreshing a child may remove it, so the paths are taken first
            NodeList nl = node.getChildNodes();
            String[] paths = new String[nl.getLength()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = ((Element) nl.item(i)).getAttribute("path");
            }
            for (int i = 0; i < paths.length; i++) {
                if (session.repository.isDirectory(paths[i])) {
                    refreshFile(paths[i], session);
                }
            }
        }
    }

    /**
     * The labels of the editors offered for the file being opened, by index.
     */
    public static void listEditors(CMSessionData session) throws Exception {
        Element e = getSection("editors", session);
        removeChildren(e);

        for (int i = 0; i < session.editorFactories.length; i++) {
            Element editor = session.model.createElement("editor");
            editor.setAttribute("index", String.valueOf(i));
            editor.setAttribute("label", session.editorFactories[i].getServantLabel(session.locale));
            e.appendChild(editor);
        }
    }

    /**
     * Whether the open file has outputs to preview, and files that include it.
     */
    public static void updateSessionPreviewBooleans(CMSessionData session) throws Exception {
        Element e = getSection("editors", session);
        String path = session.file.getPath();

        e.setAttribute("preview", String.valueOf(session.project.getOutputPaths(path).length > 0));
        e.setAttribute("references", String.valueOf(session.project.getDependentFilePaths(path).length > 0));
    }

    /**
     * The open project's title and base URLs, the projects the user may open and the fields
     * the search offers.
     */
    public static void updateProjectDef(CMSessionData session) {
        Element def = getSection("project", session);
        removeChildren(def);

        if (session.project != null) {
            def.setAttribute("title", session.project.getTitle());
            def.setAttribute("buildURL", session.project.getBaseBuildURL());
            def.setAttribute("previewURL", session.project.getBasePreviewURL());
            def.setAttribute("publishURL", session.project.getBasePublishURL());
        }

        Element list = getSection("projects", session);
        removeChildren(list);

        String[] keys = ProjectFactory.getProjectKeys();
        for (int i = 0; i < keys.length; i++) {
            try {
                Project p = ProjectFactory.getProject(keys[i]);
                if (session.hasPermission(p.getPermissionsOwnerToken(), READ_PERMISSION, SEPARATOR)) {
                    Element e = session.model.createElement("project");
                    e.setAttribute("key", keys[i]);
                    e.setAttribute("title", p.getTitle());
                    list.appendChild(e);
                }
            } catch (Exception e) {
                LogService.instance().log(LogService.ERROR, e);
            }
        }

        Element fields = getSection("searchFields", session);
        removeChildren(fields);
        String[] names = new String[] { "all", CUFS.name.toString(), CUFS.data.toString(), CUFS.creator.toString() };
        String[] labels = new String[] { "SEARCH_ALL", "SEARCH_NAME", "SEARCH_DATA", "SEARCH_CREATOR" };
        for (int i = 0; i < names.length; i++) {
            Element e = session.model.createElement("field");
            e.setAttribute("name", names[i]);
            e.setAttribute("label", session.localization.getString(labels[i]));
            fields.appendChild(e);
        }
    }

    public static void setSearchResults(String field, String term, Hits hits, CMSessionData session) throws IOException {
        Element e = getSection("search", session);
        removeChildren(e);
        e.setAttribute("field", field);
        e.setAttribute("term", term);
        e.setAttribute("count", String.valueOf(hits.length()));

        for (int i = 0; i < hits.length(); i++) {
            Document doc = hits.doc(i);
            Element r = session.model.createElement("result");
            r.setAttribute("path", doc.get(CUFS.path.toString()));
            r.setAttribute("edition", doc.get(CUFS.edition.toString()));
            r.setAttribute("score", String.valueOf(hits.score(i)));
            e.appendChild(r);
        }
    }

    public static String getContentType(String path, CMSessionData session) {
        return ContentTypes.getContentType(path);
    }
}
