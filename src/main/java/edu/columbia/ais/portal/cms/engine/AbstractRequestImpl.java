package edu.columbia.ais.portal.cms.engine;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.IRequest;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.RequestTracker;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.engine.metrics.Metric;
import edu.columbia.ais.portal.cms.engine.metrics.Metrics;

import java.util.ArrayList;
import java.util.Random;

/**
 * A request over files of the source: run() gathers the holders of the given files, or of
 * every file under the path, and hands the tracker one task per output path.
 */
public abstract class AbstractRequestImpl extends BaseWorker implements IRequest {

  protected Project project;

  protected IFileSystemManager source;

  protected IFileSystemManager destination;

  /**
   * The files to work on, or null when the request is over the path.
   */
  protected File[] files;

  protected String path;

  protected String user;

  protected CMSessionData session;

  protected RequestTracker requestTracker;

  protected String requestID;

  protected boolean forced = false;

  /**
   * Outputs under the path in the destination that no file produces are deleted.
   */
  protected boolean deleteUnknown = true;

  protected String[] requiredPermissions = new String[0];

  protected static Random random = new Random();

  public AbstractRequestImpl(Project project, IFileSystemManager source,
      IFileSystemManager destination, File[] files, String user,
      CMSessionData session) {
    this(project, source, destination, (String) null, user, session);
    this.files = files;
  }

  public AbstractRequestImpl(Project project, IFileSystemManager source,
      IFileSystemManager destination, String path, String user,
      CMSessionData session) {
    this.project = project;
    this.source = source;
    this.destination = destination;
    this.path = path;
    this.user = user;
    this.session = session;
    requestID =
      new StringBuffer("Request ID: ").append(random.nextLong()).toString();
  }

  /**
   * The id is the requester of the file holders the request sees.
   */
  public String getID() {
    return requestID;
  }

  public void setRequestTracker(RequestTracker requestTracker) {
    this.requestTracker = requestTracker;
  }

  public void setForced(boolean forced) {
    this.forced = forced;
  }

  public void setDeleteUnknown(boolean deleteUnknown) {
    this.deleteUnknown = deleteUnknown;
  }

  public void setRequiredPermissions(String[] permissions) {
    requiredPermissions = permissions;
  }

  protected abstract String[] getOutputPaths(FileHolder holder)
      throws FileSystemException;

  protected abstract AbstractWorkerTask getForcedWorkerTask(FileHolder input,
      String outputPath);

  protected abstract AbstractWorkerTask getWorkerTask(FileHolder input,
      String outputPath);

  /**
   * Adds the holder of the file at path to files.
   */
  protected abstract void addFileHolder(String path, ArrayList files)
      throws FileSystemException;

  /**
   * Appends to dependents the files that depend on the files at paths; by default there are
   * none.
   */
  public void setDependentPaths(ArrayList paths, ArrayList dependents)
      throws FileSystemException {
  }

  /**
   * Adds the byte-count metric the worker tasks add to.
   */
  public void addMetrics(Metrics metrics) {
    metrics.addMetric(new Metric("bytes", "KILOBYTES", 1024, 0));
  }

  public void run() {
    try {
      addMetrics(requestTracker.getMetrics());

      ArrayList holders = new ArrayList();

      if (files != null) {
        for (int i = 0; i < files.length; i++) {
          addFileHolder(files[i].getPath(), holders);
        }
      } else {
        addFileHoldersRecursive(path, holders);

        // Files outside the path that depend on those under it, a stylesheet with no outputs of
        // its own among them, are checked as well.
        ArrayList paths = new ArrayList();
        for (int i = 0; i < holders.size(); i++) {
          paths.add(((FileHolder) holders.get(i)).getFile().getPath());
        }

        int scheduled = paths.size();
        setDependentPaths((ArrayList) paths.clone(), paths);
        for (int i = scheduled; i < paths.size(); i++) {
          addFileHolder((String) paths.get(i), holders);
        }
      }

      // Outputs of every holder count as known, also those of files the user may not work on.
      ArrayList known = new ArrayList();
      ArrayList work = new ArrayList();

      for (int i = 0; i < holders.size(); i++) {
        FileHolder holder = (FileHolder) holders.get(i);
        String[] outputPaths = getOutputPaths(holder);
        addAll(outputPaths, known);

        if (isPermitted(holder.getFile().getPath())) {
          for (int j = 0; j < outputPaths.length; j++) {
            if (forced) {
              work.add(getForcedWorkerTask(holder, outputPaths[j]));
            } else {
              work.add(getWorkerTask(holder, outputPaths[j]));
            }
          }
        }
      }

      if (deleteUnknown && path != null && destination.isDirectory(path)) {
        addDeletingWorkersRecursive(path, known, work);
      }

      requestTracker.setWorkers((BaseWorker[]) work.toArray(new BaseWorker[0]));

      success();
    } catch (Exception e) {
      fatalError(e, path);
    }
  }

  protected boolean isPermitted(String filePath) throws Exception {
    for (int i = 0; i < requiredPermissions.length; i++) {
      if (!session.hasPermission(requiredPermissions[i], filePath)) {
        return false;
      }
    }

    return true;
  }

  /**
   * A path that is not a directory adds only its own holder.
   */
  protected void addFileHoldersRecursive(String dir, ArrayList holders)
      throws FileSystemException {
    if (!source.isDirectory(dir)) {
      addFileHolder(dir, holders);
      return;
    }

    String[] fs = source.listFiles(dir);
    for (int i = 0; i < fs.length; i++) {
      addFileHolder(fs[i], holders);
    }

    String[] ds = source.listDirectories(dir);
    for (int i = 0; i < ds.length; i++) {
      addFileHoldersRecursive(ds[i], holders);
    }
  }

  protected void addDeletingWorkersRecursive(String dir, ArrayList known,
      ArrayList work) throws FileSystemException {
    String[] fs = destination.listFiles(dir);
    for (int i = 0; i < fs.length; i++) {
      if (!known.contains(fs[i])) {
        work.add(new DeletingWorkerTask(requestTracker, user, fs[i],
            destination));
      }
    }

    String[] ds = destination.listDirectories(dir);
    for (int i = 0; i < ds.length; i++) {
      addDeletingWorkersRecursive(ds[i], known, work);
    }
  }

  protected static void addAll(String[] items, ArrayList list) {
    for (int i = 0; i < items.length; i++) {
      list.add(items[i]);
    }
  }

  /**
   * Drops the files the request kept and the holders set in the project for it.
   */
  public void cleanup() {
    files = null;
    project.removeFileHolders(requestID);
  }
}
