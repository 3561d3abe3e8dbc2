/*
 * Renders one source file to an output path on the destination. Unless forced or already current,
 * run applies the project's publication filters to a clone of the file holder, then stores the
 * filtered content and metadata under an exclusive lock and registers the updated file. A hidden
 * file is instead deleted from the destination and recorded as a deleted path. Filtering time goes
 * to the metric named by the holder's pattern and stored bytes go to "bytes"; failures delete the
 * output and call fatalError, and the finally block closes the stream, unlocks and calls cleanup
 * on every path.
 */
package edu.columbia.ais.portal.cms.engine;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.IPublicationFilter;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.RequestTracker;
import edu.columbia.ais.portal.cms.engine.metrics.Metric;
import edu.columbia.ais.portal.cms.engine.metrics.Metrics;

import java.io.InputStream;
import java.util.Date;

/**
 * An AbstractWorkerTask implementation used in rendering requests
 */
public class RenderingWorkerTask extends AbstractWorkerTask {

  /**
   * Do we force the file to be rendered?
   */
  protected boolean force;

  /**
   * Instantiate a new RenderingWorkerTask
   */
  public RenderingWorkerTask(RequestTracker requestTracker, String user,
                             String outputPath, FileHolder input,
                             IFileSystemManager source,
                             IFileSystemManager destination,
                             Project project, String requestID,
                             boolean forceRender) {
    
    // The request ID is passed on so project lookups resolve for this request.
    super(requestTracker, user, outputPath, input, source, destination,
        project, requestID);
    
    this.force = forceRender;
  }
  
  /**
   * Is the destination file up to date?
   */
  protected boolean isOutputUpToDate() {
    // The output must be strictly newer than the source and, when one is reported, than the newest
    // dependency; for example with output 105, source 100 and dependency 107 the result is false
    // and the file is rendered again.
    boolean rval = false;
    try {
      Date rMod = project.getLastModified(input.getPath(), requestID);
      Date pMod = destination.getLastModified(outputPath);
      
      if (pMod != null && pMod.after(rMod)) {
        Date dMod = project.getLastModifiedDependency(holder, outputPath,
            requestID);
        
        if (dMod == null || pMod.after(dMod)) {
          rval = true;
        }
      }
    } catch (Exception e) {
      // Don't need to handle this, just return false if we get an exception
    }
    
    return rval;
  }
  
  public void run() {
    Metrics metrics = getRequestTracker().getMetrics();
    String pattern = holder.getPattern();
    File output = null;
    InputStream in = null;
    
    
    
    try {
      if (!force && isOutputUpToDate()) {
        success();
        return;
      }
      
      // Delete failures are ignored and the task still succeeds; the lock taken here is released
      // in the finally block.
      if (holder.isHidden()) {
        try {
          destination.lock(outputPath, getWorkerID(), IFileSystemManager.EXCLUSIVE_LOCK);
          
          destination.deleteFile(this.outputPath, getWorkerID());
          getRequestTracker().registerDeletedPath(this.outputPath);
        } catch (Exception e) {
          
        }
        
        success();
        
        return;
      }

      prepareDestination();

      long time1 = System.currentTimeMillis();
      IPublicationFilter[] filters = project.getPublicationFilters(holder,
          this.outputPath, requestTracker);
      
      // Filters are obtained for the original holder but applied to this clone, which is what gets
      // stored.
      holder = holder.getClone();
      
      for (int i = 0; i < filters.length; i++) {
        filters[i].filter(holder);
        
        // Clearing each slot lets a filter be collected as soon as it has run.
        filters[i] = null;
      }
      long time2 = System.currentTimeMillis();
      
      Metric metric = metrics.getMetric(pattern);
      // A metric exists only for patterns that were registered, so undefined patterns are skipped
      // rather than dereferenced.
      if (metric != null) {
        metric.addToValue(time2 - time1); 
      }
      
      destination.lock(outputPath, getWorkerID(), IFileSystemManager.EXCLUSIVE_LOCK);
      
      in = holder.getFileInputStream();
      
      // available() gives an estimate taken before the stream is read.
      int bytes = in.available();
      
      output = destination.storeFile(outputPath, in,
          holder.getMetaData(), getWorkerID(), true);

      destination.unlock(outputPath, getWorkerID());

      getRequestTracker().registerUpdatedFile(output);

      metrics.getMetric("bytes").addToValue(bytes);
      
      success();
    } catch (Exception e) {
      try {
        // Removes a possibly partial output; delete errors are swallowed so the original exception
        // is reported.
        destination.deleteFile(outputPath, getWorkerID());
      } catch (Exception ee) {

      }
      fatalError(e, outputPath);
    } finally {
      try {
        in.close();
      } catch (Exception e) {
      }
      try {
        destination.unlock(outputPath, workerID);
      } catch (FileSystemException fe) {

      }

      cleanup();
    }
  }
}
