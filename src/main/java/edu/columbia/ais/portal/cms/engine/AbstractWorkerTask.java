package edu.columbia.ais.portal.cms.engine;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.RequestTracker;

import java.util.Random;
import java.util.StringTokenizer;

/**
 * A task that produces (or removes) one output path in the destination from one input
 * holder of the source.
 */
public abstract class AbstractWorkerTask extends BaseWorker {

  protected RequestTracker requestTracker;

  protected String user;

  protected String outputPath;

  protected FileHolder holder;

  protected File input;

  protected IFileSystemManager source;

  protected IFileSystemManager destination;

  protected Project project;

  protected String requestID;

  /**
   * The lock owner the task uses in the destination, its own so that two tasks never share a
   * lock.
   */
  protected String workerID;

  protected static Random random = new Random();

  /**
   * Instantiate an AbstractWorkerTask instance.
   *
   * @param user        User performing the request.
   * @param outputPath  Path of the output in the destination.
   * @param input       Holder of the input file, null when there is none.
   * @param source      Input server.
   * @param destination Output server.
   * @param requestID   The request whose file holders the task sees.
   */
  public AbstractWorkerTask(RequestTracker requestTracker, String user,
      String outputPath, FileHolder input, IFileSystemManager source,
      IFileSystemManager destination, Project project, String requestID) {
    this.requestTracker = requestTracker;
    this.user = user;
    this.outputPath = outputPath;
    this.holder = input;
    if (input != null) {
      this.input = input.getFile();
    }
    this.source = source;
    this.destination = destination;
    this.project = project;
    this.requestID = requestID;
    this.workerID =
      new StringBuffer(user).append('-').append(random.nextLong()).toString();
  }

  public String getWorkerID() {
    return workerID;
  }

  public RequestTracker getRequestTracker() {
    return requestTracker;
  }

  protected abstract boolean isOutputUpToDate();

  /**
   * Makes the directories above the output that the destination lacks and, when the output
   * does not exist yet, the new file: an editioning file system stores only into a file it has.
   */
  protected void prepareDestination() throws FileSystemException {
    // Directory paths end with "/", as the file systems list them.
    StringBuffer dir = new StringBuffer("/");
    StringTokenizer st = new StringTokenizer(outputPath, "/");
    int count = st.countTokens();

    for (int i = 1; i < count; i++) {
      dir.append(st.nextToken()).append('/');

      if (!destination.exists(dir.toString())) {
        destination.newDirectory(dir.toString(), getWorkerID());
      }
    }

    if (!destination.exists(outputPath)) {
      destination.newFile(outputPath, getWorkerID());
    }
  }

  /**
   * A stopped task releases what it holds.
   */
  public void stop() {
    cleanup();
  }

  protected void cleanup() {
    holder = null;
    input = null;
  }

  public String toString() {
    return new StringBuffer(super.toString()).append(' ').append(outputPath)
        .toString();
  }
}
