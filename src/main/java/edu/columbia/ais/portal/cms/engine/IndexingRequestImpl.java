/*
 * Builds a search-index request over a directory tree of the source file system. run registers the
 * "index" metric, opens one Lucene IndexWriter from the source, walks the tree depth-first and
 * creates an IndexingWorkerTask for each file, all sharing that writer and the request tracker,
 * then hands the tasks to the tracker. setRequestTracker must be called before run, because run
 * uses the tracker for the metric and for registering workers. cleanup finishes with the shared
 * writer by optimizing and closing it.
 */
package edu.columbia.ais.portal.cms.engine;

import edu.columbia.ais.filesystem.FileSystemException;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.IRequest;
import edu.columbia.ais.portal.cms.RequestTracker;
import edu.columbia.ais.portal.cms.engine.metrics.Metric;

import java.util.ArrayList;
import java.util.Random;

import org.apache.lucene.index.IndexWriter;
import org.jasig.portal.services.LogService;

public class IndexingRequestImpl extends BaseWorker implements IRequest {

  protected IFileSystemManager source;
  
  protected IndexWriter writer;
  
  protected String path;
  
  protected RequestTracker requestTracker;
  
  protected String requestID;
  
  /**
   * One generator is shared by all requests; IDs are random longs and are not checked for
   * uniqueness.
   */
  protected static Random random = new Random();
  
  protected void generateID() {
    requestID =
      new StringBuffer("Request ID: ").append(random.nextLong()).toString();
  }
  
  public String getID() {
    return requestID;
  }
  
  public IndexingRequestImpl(IFileSystemManager source, String path) {
    this.source = source;
    this.path = path;
    generateID();
  }

  public void setRequestTracker(RequestTracker requestTracker) {
    this.requestTracker = requestTracker;
  }

  public void run() {
    try {
      // IndexingWorkerTask looks up this "index" metric by name and increments it once per indexed
      // file.
      requestTracker.getMetrics().addMetric(new Metric("index", "INDEX", 1, 0));
      
      writer = source.getIndexWriter();
      
      // A high Lucene merge factor merges segments less often during this bulk load.
      writer.mergeFactor = 100;
      
      ArrayList work = new ArrayList();

      // The writer must be assigned before this call, because each task keeps the writer reference
      // it is given at construction.
      getWorkersRecursive(path, work);
      
      requestTracker.setWorkers((BaseWorker[]) work.toArray(new BaseWorker[0]));
      
      success();
      
    } catch (Exception e) {
      setException(e);
      fatalError(e, null);
    }
  }

  protected void getWorkersRecursive(String dir, ArrayList work)
      throws FileSystemException {
    
    // Files in a directory are queued before its subdirectories are descended into.
    String[] fs = source.listFiles(dir);
    String[] ds = source.listDirectories(dir);

    for (int i = 0; i < fs.length; i++) {
      work.add(new IndexingWorkerTask(source.getFile(fs[i]), writer,
          requestTracker));
    }
    
    for (int i = 0; i < ds.length; i++) {
      getWorkersRecursive(ds[i], work);
    }
  }
  
  public void cleanup() {
    try {
      // An optimize error is only logged; the finally block still tries to close the writer and
      // ignores close errors.
      writer.optimize();
    } catch (Exception e) {
      LogService.log(LogService.ERROR, e);
    } finally {
      try {
        writer.close();
      } catch (Exception e) {}
    }
  }
}
