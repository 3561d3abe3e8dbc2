package edu.columbia.ais.portal.cms.contentmanager;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystem;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.IEditorServantFactory;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.RequestTracker;

import java.util.Locale;
import java.util.ResourceBundle;

import org.jasig.portal.AuthorizationException;
import org.jasig.portal.ChannelRuntimeData;
import org.jasig.portal.ChannelStaticData;
import org.jasig.portal.IServant;
import org.w3c.dom.Document;

/**
 * One user's content manager session: the open project, the model the view renders, the file
 * being edited with its editors, and the publication request under way.
 */
public class CMSessionData {
    public ChannelRuntimeData runtimeData;
    public ChannelStaticData staticData;
    public Project project;
    /**
     * The open project's mounted repository.
     */
    public IFileSystemManager repository;
    public Document model;
    /**
     * The file open for editing, or null.
     */
    public File file;
    public IEditorServantFactory[] editorFactories;
    public IServant editorChannel;
    public int activeEditor;
    public String highlightPath;
    /**
     * A message for the next page only.
     */
    public String feedback;
    public Locale locale;
    public ResourceBundle localization;
    /**
     * The user's key: the lock owner and the actor in the file systems.
     */
    public String userLockKey;
    public RequestTracker publicationReport;
    /**
     * The finished report last shown; it is dropped from the page the next time.
     */
    public RequestTracker lastReport;
    /**
     * A command waiting for the mount arguments of promptForArg, with its runtime data.
     */
    public ICommand queuedCommand;
    public ChannelRuntimeData queuedRuntime;
    public FileSystem promptForArg;

    /**
     * Whether the user holds the activity on the path in the open project.
     */
    public boolean hasPermission(String activity, String path) throws AuthorizationException {
        return hasPermission(project.getPermissionsOwnerToken(), activity, path);
    }

    /**
     * A permission held on a directory holds for everything under it: "/a/b.xml" is checked as
     * itself, then "/a/", then "/".
     */
    public boolean hasPermission(String owner, String activity, String path) throws AuthorizationException {
        String target = path;

        while (target.length() > 0) {
            if (staticData.hasPermission(owner, activity, target)) {
                return true;
            }

            String dir = target.endsWith("/") ? target.substring(0, target.length() - 1) : target;
            target = dir.substring(0, dir.lastIndexOf('/') + 1);
        }

        return false;
    }
}
