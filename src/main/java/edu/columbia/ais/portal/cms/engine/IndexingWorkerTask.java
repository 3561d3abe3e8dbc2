/*
 * Indexes one file by having it write itself into the IndexWriter shared by its request, then adds
 * one to the tracker's "index" metric. The output is never treated as up to date, and the file
 * reference is dropped after run.
 */
package edu.columbia.ais.portal.cms.engine;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.portal.cms.RequestTracker;
import edu.columbia.ais.portal.cms.engine.metrics.Metric;

import org.apache.lucene.index.IndexWriter;

public class IndexingWorkerTask extends BaseWorker {
  
  protected IndexWriter writer;
  
  protected File file;
  
  protected RequestTracker tracker;
  
  public IndexingWorkerTask(File file, IndexWriter writer,
      RequestTracker tracker) {
    this.writer = writer;
    this.file = file;
    this.tracker = tracker;
  }
  
  protected boolean isOutputUpToDate() {
    return false;
  }

  public void run() {
    try {
      Metric metric = tracker.getMetrics().getMetric("index");
      
      file.write(writer);
      
      success();
      
      // Counted only when the write has succeeded.
      metric.addToValue(1);
    } catch (Exception e) {
      fatalError(e, null);
    }
    
    file = null;
  }
}
