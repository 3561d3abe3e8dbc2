/*
 * Reads one path of a file system and hands the tracker a list of per-file tasks; each task, when
 * run, deletes the file's other editions under an exclusive lock and adds the count to the
 * "compact" metric. setRequestTracker must be called before run(), since run() both registers that
 * metric and passes the tasks through the tracker. All tasks share the manager, the request ID
 * (used as their lock owner) and the one metric. An exception ends only the worker it is thrown
 * in: the request itself, or one task.
 */
package edu.columbia.ais.portal.cms.engine;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.IRequest;
import edu.columbia.ais.portal.cms.RequestTracker;
import edu.columbia.ais.portal.cms.engine.metrics.Metric;

import java.util.ArrayList;
import java.util.Random;

/**
 * Walks a directory tree of an editioning file system and hands the tracker one task per
 * file, which removes every edition of the file but the current one.
 */
public class CompactingRequestImpl extends BaseWorker implements IRequest {

  protected IFileSystemManager manager;

  protected String path;

  protected RequestTracker requestTracker;

  protected String requestID;

  protected static Random random = new Random();

  public CompactingRequestImpl(IFileSystemManager manager, String path) {
    this.manager = manager;
    this.path = path;
    // The same ID is also the lock owner in every task of this request, so all its tasks lock and
    // unlock under one name.
    requestID =
      new StringBuffer("Request ID: ").append(random.nextLong()).toString();
  }

  public String getID() {
    return requestID;
  }

  public void setRequestTracker(RequestTracker requestTracker) {
    this.requestTracker = requestTracker;
  }

  public void run() {
    try {
      // Each task adds the number of editions it removed.
      requestTracker.getMetrics().addMetric(new Metric("compact", "COMPACT", 1, 0));

      ArrayList work = new ArrayList();

      // Depth-first: a directory's files are queued before those of its subdirectories.
      getWorkersRecursive(path, work);

      // The tasks are handed over as one array; a directory tree with no files gives an empty
      // array.
      requestTracker.setWorkers((BaseWorker[]) work.toArray(new BaseWorker[0]));

      success();
    } catch (Exception e) {
      // Wrapping with the root path reports which request failed; if listing throws, none of the
      // tasks collected so far are handed over.
      fatalError(e, path);
    }
  }

  /**
   * A path that is not a directory gives only its own task.
   */
  protected void getWorkersRecursive(String dir, ArrayList work)
      throws FileSystemException {
    if (!manager.isDirectory(dir)) {
      work.add(new CompactingTask(dir));
      return;
    }

    String[] fs = manager.listFiles(dir);
    for (int i = 0; i < fs.length; i++) {
      work.add(new CompactingTask(fs[i]));
    }

    String[] ds = manager.listDirectories(dir);
    for (int i = 0; i < ds.length; i++) {
      getWorkersRecursive(ds[i], work);
    }
  }

  public void cleanup() {
  }

  protected class CompactingTask extends BaseWorker {

    protected String file;

    protected CompactingTask(String file) {
      this.file = file;
    }

    public void run() {
      try {
        int current = manager.getFile(file).getEdition();
        int removed = 0;

        // A file without a current edition keeps all of its editions.
        if (current > 0) {
          File[] editions = manager.getFileEditions(file);

          // Example: with editions 1, 2 and 3 and current 3, editions 1 and 2 are deleted and
          // removed ends at 2. The unlock in finally releases the lock even when a delete throws,
          // and the metric is then left unchanged.
          manager.lock(file, requestID, IFileSystemManager.EXCLUSIVE_LOCK);
          try {
            for (int i = 0; i < editions.length; i++) {
              if (editions[i].getEdition() != current) {
                manager.deleteFileEdition(file, editions[i].getEdition(),
                    requestID);
                removed++;
              }
            }
          } finally {
            manager.unlock(file, requestID);
          }
        }

        // For a file with no current edition this adds 0.
        requestTracker.getMetrics().getMetric("compact").addToValue(removed);

        success();
      } catch (Exception e) {
        fatalError(e, file);
      }
    }

    public String toString() {
      return new StringBuffer(super.toString()).append(' ').append(file)
          .toString();
    }
  }
}
