package edu.columbia.ais.portal.cms.engine;

import edu.columbia.ais.portal.cms.CMSException;

import org.jasig.portal.services.LogService;

/**
 * A unit of work that RequestTracker runs on its worker thread: a request (its run() prepares
 * the tasks) or one of the tasks. The worker records whether the job completed, whether it
 * succeeded and the exception that ended it.
 */
public abstract class BaseWorker implements Runnable {

  protected boolean jobComplete = false;

  protected boolean jobSuccessful = false;

  protected Exception exception;

  public abstract void run();

  /**
   * Called instead of run() on a task that a kill left unreached. The job stays incomplete, so
   * the tracker does not count it.
   */
  public void stop() {
  }

  public boolean isJobComplete() {
    return jobComplete;
  }

  public boolean isJobSuccessful() {
    return jobSuccessful;
  }

  public Exception getException() {
    return exception;
  }

  public void setException(Exception e) {
    exception = e;
  }

  protected void success() {
    jobComplete = true;
    jobSuccessful = true;
  }

  /**
   * The job completes unsuccessfully. With a path the exception is wrapped in a CMSException
   * naming it, so the report shows which output failed.
   */
  protected void fatalError(Exception e, String path) {
    LogService.log(LogService.ERROR, e);

    jobComplete = true;
    jobSuccessful = false;

    if (path == null) {
      setException(e);
    } else {
      setException(new CMSException(4, e, new String[] {path}));
    }
  }

  public String toString() {
    String name = getClass().getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }
}
