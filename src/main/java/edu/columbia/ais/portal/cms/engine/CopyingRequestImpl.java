package edu.columbia.ais.portal.cms.engine;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;

import java.util.ArrayList;

/**
 * A specific instance of IRequest that instructs the worker to copy the files
 * at the source server unchanged to the same paths on the destination server.
 */
public class CopyingRequestImpl extends AbstractRequestImpl {

  /**
   * Instantiate a CopyingRequestImpl object
   *
   * @param project     Master Project object
   * @param source      Input server
   * @param destination Output server
   * @param files       File objects to operate on
   * @param user        User performing the request.
   */
  public CopyingRequestImpl(Project project, IFileSystemManager source,
                            IFileSystemManager destination, File[] files,
                            String user, CMSessionData session) {

    super(project, source, destination, files, user, session);
  }

  /**
   * Instantiate a CopyingRequestImpl object
   *
   * @param project     Master Project object
   * @param source      Input server
   * @param destination Output server
   * @param path        Path to operate on
   * @param user        User performing the request.
   */
  public CopyingRequestImpl(Project project, IFileSystemManager source,
                            IFileSystemManager destination, String path,
                            String user, CMSessionData session) {

    super(project, source, destination, path, user, session);
  }

  /**
   * A copy keeps the file's path.
   */
  protected String[] getOutputPaths(FileHolder holder) {
    return new String[] {holder.getFile().getPath()};
  }

  protected AbstractWorkerTask getForcedWorkerTask(FileHolder input,
                                                   String outputPath) {
    return new CopyingWorkerTask(requestTracker, user, outputPath, input, source,
        destination, project, true);
  }

  protected AbstractWorkerTask getWorkerTask(FileHolder input,
                                             String outputPath) {
    return new CopyingWorkerTask(requestTracker, user, outputPath, input, source,
        destination, project, false);
  }

  /**
   * The source's files are outputs, not repository files: the holder wraps the file as it is.
   */
  protected void addFileHolder(String path, ArrayList files)
      throws FileSystemException {
    FileHolder holder = new FileHolder(project);
    holder.setFile(source.getFile(path));
    files.add(holder);
  }
}
