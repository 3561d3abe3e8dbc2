package edu.columbia.ais.portal.cms.engine;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.contentmanager.CMSessionData;
import edu.columbia.ais.portal.cms.engine.metrics.Metric;
import edu.columbia.ais.portal.cms.engine.metrics.Metrics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A specific instance of IRequest that instructs the worker to render the file
 * at the source server, outputting to the destination server.
 */
public class RenderingRequestImpl extends AbstractRequestImpl {

  /**
   * Instantiate a RenderingRequestImpl object
   *
   * @param project     Master Project object
   * @param source      Input server
   * @param destination Output server
   * @param files       File objects to operate on
   * @param user        User performing the request.
   */
  public RenderingRequestImpl(Project project, IFileSystemManager source,
                              IFileSystemManager destination, File[] files,
                              String user, CMSessionData session) throws FileSystemException {

    super(project, source, destination, files, user, session);
  }

  /**
   * Instantiate a RenderingRequestImpl object
   *
   * @param project     Master Project object
   * @param source      Input server
   * @param destination Output server
   * @param path        Path to operate on
   * @param user        User performing the request.
   */
  public RenderingRequestImpl(Project project, IFileSystemManager source,
                              IFileSystemManager destination, String path,
                              String user, CMSessionData session) {

    super(project, source, destination, path, user, session);
  }

  /**
   * {@inheritDoc}
   */
  protected String[] getOutputPaths(FileHolder holder)
      throws FileSystemException {

    // The holder supplies its own output paths, so one input can yield several outputs.
    return holder.getOutputPaths();
  }

  /**
   * {@inheritDoc}
   */
  protected AbstractWorkerTask getForcedWorkerTask(FileHolder input,
                                                   String outputPath) {

    // Forced tasks render even when the destination looks up to date.
    return new RenderingWorkerTask(requestTracker, user, outputPath, input, source,
        destination, project, requestID, true);
  }

  /**
   * {@inheritDoc}
   */
  protected AbstractWorkerTask getWorkerTask(FileHolder input,
                                             String outputPath) {

    // Unforced tasks skip outputs that are newer than both the source and its latest dependency.
    return new RenderingWorkerTask(requestTracker, user, outputPath, input, source,
        destination, project, requestID, false);
  }

  /**
   * {@inheritDoc}
   */
  protected void addFileHolder(String path, ArrayList files) {
    // Paths the project cannot resolve are silently skipped, so the list may grow by fewer entries
    // than the paths given.
    try {
      files.add(project.getFileHolder(path, requestID));
    } catch (Exception ee) {

    }
  }

  /**
   * Append all dependent paths associated with the files at paths.
   *
   * @param paths
   * @param dependents
   */
  public void setDependentPaths(ArrayList paths, ArrayList dependents)
      throws FileSystemException {

    // done holds repository paths already expanded. Two paths that map to the same repository path
    // are therefore looked up only once.
    ArrayList done = new ArrayList();

    for (Iterator ipaths = paths.iterator(); ipaths.hasNext();) {
      String path = (String) ipaths.next();

      String rep = project.getRepositoryPath(path);

      // Paths with no repository path contribute no dependents.
      if (rep != null && !done.contains(rep)) {
        String[] deps = project.getDependentFilePaths(rep);

        for (int i = 0; i < deps.length; i++) {
          // Don't add paths that are already scheduled to go
          if (!dependents.contains(deps[i])) {
            // dependents is extended in place and never gets a duplicate entry.
            dependents.add(deps[i]);
          }
        }

        done.add(rep);
      }
    }
  }
  
  public void addMetrics(Metrics metrics) {
    super.addMetrics(metrics);
    
    String[] patterns = project.getDefinedPatterns();
    for (int i = 0; i < patterns.length; i++) {
      String pattern = patterns[i];
      project.getPatternLabel(pattern);
      
      // One metric per defined pattern, keyed by the pattern string. RenderingWorkerTask finds it
      // through the holder's pattern and adds filter time in milliseconds.
      metrics.addMetric(new Metric(pattern, "PATTERN", 1000, 1));
    }
  }
}
