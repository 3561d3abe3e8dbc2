/*
 * Copies one source file unchanged to its output path on the destination file system, skipping the
 * copy when the destination copy is already newer unless the task is forced. run takes an
 * exclusive lock on the output path under this worker's ID, streams the holder's content and
 * metadata into storeFile, unlocks, registers the stored file with the request tracker and adds
 * the byte count to the "bytes" metric. Any failure deletes the output and reports fatalError, and
 * the finally block closes the stream, unlocks and calls cleanup on every path, including the
 * early return.
 */
package edu.columbia.ais.portal.cms.engine;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.RequestTracker;

import java.io.InputStream;
import java.util.Date;

/**
 * An AbstractWorkerTask implementation that copies files unchanged
 */
public class CopyingWorkerTask extends AbstractWorkerTask {

  /**
   * Do we force the file to be copied?
   */
  boolean force;

  /**
   * Instantiate a new CopyingWorkerTask
   */
  public CopyingWorkerTask(RequestTracker requestTracker, String user,
      String outputPath, FileHolder input, IFileSystemManager source,
      IFileSystemManager destination, Project project, boolean forceCopy) {
    
    // The superclass gets a null request ID; this task never reads one.
    super(requestTracker, user, outputPath, input, source, destination,
        project, null);
    this.force = forceCopy;
  }
  
  /**
   * Is the destination file up to date?
   */
  protected boolean isOutputUpToDate() {
    // Up to date only when the destination date exists and is strictly later than the source date;
    // equal times, a missing destination or any exception give false, so the file is copied.
    boolean rval = false;
    try {
      Date rMod = source.getLastModified(input.getPath());
      Date pMod = destination.getLastModified(outputPath);
      
      if (pMod != null && pMod.after(rMod)) {
        rval = true;
      }
    } catch (Exception e) {
      // Don't need to handle this, just return false if we get an exception
    }
    
    return rval;
  }
  
  public void run() {
    InputStream is = null;
    try {
      // A forced task skips the timestamp check; the early return still runs the finally block.
      if (!force && isOutputUpToDate()) {
        success();
        return;
      }

      prepareDestination();

      destination.lock(outputPath, getWorkerID(), IFileSystemManager.EXCLUSIVE_LOCK);
      
      is = holder.getFileInputStream();
      
      // The count comes from available() before the stream is read, so the metric records that
      // estimate rather than the bytes actually stored.
      int bytes = is.available();
      
      File output = destination.storeFile(outputPath, is,
          holder.getMetaData(), getWorkerID(), true);

      destination.unlock(outputPath, getWorkerID());

      getRequestTracker().registerUpdatedFile(output);
      
      requestTracker.getMetrics().getMetric("bytes").addToValue(bytes);
      
      success();
    } catch (Exception e) {
      try {
        // Removes a possibly partial output; a failed delete is ignored so fatalError still
        // reports the original exception.
        destination.deleteFile(outputPath, getWorkerID());
      } catch (Exception ee) {

      }
      fatalError(e, outputPath);
    } finally {
      try {
        // The stream is null on the early return or when failure comes before it is opened; that
        // exception is swallowed.
        is.close();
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
