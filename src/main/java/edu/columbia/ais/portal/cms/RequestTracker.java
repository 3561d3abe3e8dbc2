package edu.columbia.ais.portal.cms;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.portal.cms.engine.BaseWorker;
import edu.columbia.ais.portal.cms.engine.metrics.Metrics;

import java.util.ArrayList;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
   Utility object to monitor an element of work as it proceeds. This object serves to store information only. It lets
   any number of other objects work with this to track progress independent of any other object that may be working with
   it.
 */
public class RequestTracker {
    //
    // Work completion status fields
    //

    /** Status code -- job is ready to work, not actually necessary */
    public static final int READY = 0;

    /** Status code -- job is working */
    public static final int RUNNING = 1;

    /** Status code -- job is stopping; the dispatch thread must stop and we may be waiting to kill it */
    public static final int STOPPING = 2;

    /** Status code -- job has been killed */
    public static final int KILLED = 3;

    /** Status code -- job is done for any reason */
    public static final int FINISHED = 4;

    /** The current job status */
    public int status = READY;

    /** The total number of tasks to be worked on */
    protected int tasks;

    /** The number of tasks that have completed work - regardless of status */
    protected int completedTasks = 0;

    /** The number of tasks that have completed successfully */
    protected int successfulTasks = 0;

    //
    // High level work status fields
    //

    /** Flag to check for status of preparations */
    protected boolean prepared = false;

    /** Flag to check for status of work */
    protected volatile boolean finished = false;

    //
    // Actual work fields
    //

    /** A list of the work to be accomplished */
    protected BaseWorker[] workTasks;

    /** A title describing the work */
    protected String title = "";

    /** Output URLs that result from completed work */
    protected String[] urls = new String[0];

    /** The output files that result from successful work */
    protected ArrayList outputPaths;

    /** Any paths that were deleted */
    protected ArrayList deletedPaths;


    //
    // Special display/report fields
    //

    /** The base external path for published or output content */
    protected String baseURL = "";

    /** The type of work */
    protected int requestType = -1;

    //
    // Timing fields
    //

    /** When preparation for this set of tasks began */
    protected long startPrepareTime = 0;

    /** When preparation for this set of tasks ended */
    protected long endPrepareTime = 0;

    /** When overall work began */
    protected long startTasksTime = 0;

    /** When this work ended */
    protected long endTasksTime = 0;

    /** One percent of the millis after which preparation is taken to be complete */
    protected static final long preparePercentMillis = 650;

    /** What percentage of the overall request load preparation takes, used to estimate progress */
    protected static final float preparationFactor = .333f;

    //
    // Original request storage
    //

    /** The request being processed */
    protected IRequest request;

    //
    // Error fields
    //

    /** A list of errors encountered during tasks */
    protected Exception[] errors = new Exception[0];

    /** A list of warning messages encountered during tasks */
    protected String[] warnings = new String[0];

    //
    // Transient service objects
    //

    /** A thread that cycles through the tasks */
    protected Worker worker;

    /** The number of millis after which we kill the work that is underway */
    protected static final int killWorkerTimeout = 10 * 1000;

    /** A thread to kill the work if necessary */
    protected WorkKiller killer;

    protected Metrics metrics = new Metrics();

    /**
       Clean instance constructor
     */
    public RequestTracker() {
        outputPaths = new ArrayList();
        deletedPaths = new ArrayList();
    }

    /**
     * request is set only by prepareRequest, so calling this earlier throws NullPointerException.
     */
    public String getRequestID() {
        return request.getID();
    }

    public Errors getErrorHandler(String path) {
        return new Errors(path);
    }

    /**
     * Warnings are collected on the tracker. Errors and fatal errors are rethrown, so the parse or
     * transform stops at the first one.
     */
    public class Errors implements ErrorHandler, ErrorListener {
        protected String path;

        public Errors(String path) {
            this.path = path;
        }

        /**
         * With no path the warning is stored as is. Otherwise it is wrapped in a CMSException
         * carrying the path, and the wrapper's message is what gets stored.
         */
        protected void warn(Exception exception) {
            if (path == null) {
                addWarning(exception);
            } else {
                addWarning(new CMSException(4, exception, new String[]{path}));
            }
        }

        public void warning(TransformerException exception) throws TransformerException {
            warn(exception);
        }

        public void error(TransformerException exception) throws TransformerException {
            throw exception;
        }

        public void fatalError(TransformerException exception) throws TransformerException {
            throw exception;
        }

        public void warning(SAXParseException exception) throws SAXException {
            warn(exception);
        }

        public void error(SAXParseException exception) throws SAXException {
            throw exception;
        }

        public void fatalError(SAXParseException exception) throws SAXException {
            throw exception;
        }
    }

    /**
       Stores the request and starts a worker thread to process it
     */
    public void prepareRequest(IRequest request) {
        // The request must be stored before the worker starts, because the worker reads it
        // immediately. The worker also resets startPrepareTime when it actually begins running.
        this.request = request;
        startPrepareTime = System.currentTimeMillis();
        worker = new Worker(this);
        worker.start();
    }

    public boolean isPrepared() throws CMSException {
        return prepared;
    }

    public float getPercentageComplete() throws CMSException {
        return getPercentage(getCompletedTaskCount());
    }

    public int getElapsedSeconds() {
        long current = System.currentTimeMillis();
        if (endTasksTime > 0) {
            current = endTasksTime;
        }
        // After the work ends, elapsed time stops at endTasksTime. Partial seconds are truncated.
        return (int) ((current - startPrepareTime) / 1000);
    }

    public int getEstimatedSecondsRemaining() throws CMSException {
        // Remaining time is elapsed / fraction * (1 - fraction). For example, 30 s at 0.25 gives
        // 120 * 0.75 = 90 s. While the fraction is still 0, float division yields NaN or Infinity,
        // and the int cast turns these into 0 or Integer.MAX_VALUE.
        return (int) (((float) getElapsedSeconds() / getPercentageComplete()) * (1f - getPercentageComplete()));
    }

    protected float getPercentage(int tasks) throws CMSException {
        float rval = 0;
        if (isPrepared()) {
            // Task progress fills only the share left after preparation. Example: with preparation
            // capped at 0.333, 5 of 10 tasks give 0.5 * 0.667 + 0.333 = 0.667. With a task count
            // of 0 the float division gives NaN.
            rval = ((float) tasks / getTaskCount() * (1f - getPercentagePreparedEstimate()))
                    + getPercentagePreparedEstimate();
        } else {
            rval = getPercentagePreparedEstimate();
        }
        return rval;
    }

    public float getPercentageSuccessful() throws CMSException {
        return getPercentage(getSuccessfulTaskCount());
    }

    /**
       Get an estimated percentage figure for preparation. The elapsed preparation time is measured against
       preparePercentMillis * 100 millis, capped at 1 and scaled by the preparation factor, so preparation
       accounts for at most a third of the overall progress.
     */
    protected float getPercentagePreparedEstimate() throws CMSException {
        float rval = 0;
        long current = System.currentTimeMillis();
        if (isPrepared()) {
            current = endPrepareTime;
        }

        // Preparation counts as full after preparePercentMillis * 100 = 65000 ms. For example, 13
        // s gives 0.2, and 0.2 * 0.333 is about 0.067. Once prepared, the value is frozen at
        // endPrepareTime.
        rval = (current - startPrepareTime) / (preparePercentMillis * 100f);

        if (rval > 1) {
            rval = 1;
        }

        rval *= preparationFactor;
        return rval;
    }

    /**
       Register the output file for display
     */
    public void registerUpdatedFile(File file) {
        outputPaths.add(file.getPath());
    }

    public void registerDeletedPath(String path) {
        deletedPaths.add(path);
    }

    public String[] getOutputFiles() {
        return (String[]) outputPaths.toArray(new String[0]);
    }

    public String[] getDeletedPaths() {
        return (String[]) deletedPaths.toArray(new String[0]);
    }

    /**
     * tasks is fixed at the array length. The worker later nulls slots as tasks complete, so the
     * length stays the total. This must be set before preparation ends, since the worker reads
     * workTasks right after the request runs.
     */
    public void setWorkers(BaseWorker[] workers) {
        workTasks = workers;
        tasks = workTasks.length;
    }

    public int getTaskCount() {
        return tasks;
    }

    public int getCompletedTaskCount() {
        return completedTasks;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getSuccessfulTaskCount() {
        return successfulTasks;
    }

    /**
     * addException replaces the array instead of changing it, so an array returned earlier never
     * grows.
     */
    public Exception[] getExceptions() {
        return errors;
    }

    public String[] getWarnings() {
        return warnings;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setURLs(String[] urls) {
        this.urls = urls;
    }

    public String[] getOutputURLs() {
        return urls;
    }

    public void setBaseUrl(String url) {
        baseURL = url;
    }

    public String getBaseUrl() {
        return baseURL;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getRequestType() {
        return requestType;
    }

    /**
     * Only the first call has any effect; later calls see a killer and do nothing. prepareRequest
     * must have created the worker first. Tasks not yet reached get stop() instead of run().
     */
    public void killRequest() {
        if (killer == null) {
            status = STOPPING;
            worker.keepWorking = false;
            killer = new WorkKiller(this);
            killer.start();
        }
    }

    public Metrics getMetrics() {
        return metrics;
    }

    /**
     * Copy-on-write growth by one slot; synchronized, since the worker and the killer both add.
     */
    protected synchronized void addException(Exception e) {
        Exception[] ex = new Exception[errors.length + 1];
        for (int i = 0; i < errors.length; i++) {
            ex[i] = errors[i];
        }
        ex[errors.length] = e;
        errors = ex;
    }

    /**
     * Warnings with a null message are dropped. A duplicate message returns before the new array
     * is installed, so warnings stays unchanged.
     */
    protected void addWarning(Exception e) {
        String newMsg = e.getMessage();
        if (newMsg != null) {
            String[] ex = new String[warnings.length + 1];
            for (int i = 0; i < warnings.length; i++) {
                if (warnings[i].equals(newMsg)) {
                    return;
                }
                ex[i] = warnings[i];
            }
            ex[warnings.length] = newMsg;
            warnings = ex;
        }
    }

    /**
     * Runs the request as the preparation step, then each task in order, on a single thread.
     */
    protected static class Worker extends Thread {
        protected BaseWorker current;
        protected long currentStartTime;
        protected volatile boolean keepWorking;

        private final RequestTracker tracker;

        protected Worker(RequestTracker tracker) {
            this.tracker = tracker;
            keepWorking = true;

            // low priority keeps the request running in the background
            setPriority(MIN_PRIORITY);
        }

        public void run() {
            try {
                tracker.status = RUNNING;

                // put the request on the table
                current = (BaseWorker) tracker.request;
                currentStartTime = System.currentTimeMillis();
                tracker.startPrepareTime = System.currentTimeMillis();
                current.run();
                // prepared is set even when preparation failed, so progress switches to task
                // counts either way.
                tracker.prepared = true;
                tracker.endPrepareTime = System.currentTimeMillis();

                // only run the tasks if preparation succeeded
                if (current.isJobSuccessful()) {
                    tracker.startTasksTime = System.currentTimeMillis();

                    // Loop through the tasks
                    for (int i = 0; i < tracker.workTasks.length; i++) {
                        // set the current job and start time
                        current = tracker.workTasks[i];
                        currentStartTime = System.currentTimeMillis();

                        // run the job
                        if (keepWorking) {
                            current.run();
                        } else {
                            current.stop();
                        }

                        // if it's done, record the outcome in the tracker
                        if (current.isJobComplete()) {
                            // Clears the slot so the finished task is released. tasks keeps the
                            // original total.
                            tracker.workTasks[i] = null;
                            tracker.completedTasks++;

                            if (current.isJobSuccessful()) {
                                tracker.successfulTasks++;
                            }

                            Exception e = current.getException();
                            if (e != null) {
                                tracker.addException(e);
                            }
                        }

                    }
                } else {
                    // When preparation fails, no task runs; only the request's own exception is
                    // recorded.
                    Exception e = current.getException();
                    if (e != null) {
                        tracker.addException(e);
                    }
                }
            } catch (Exception e) {
                tracker.addException(e);
            } finally {
                // The finally block runs even after an exception, so finished, FINISHED and
                // endTasksTime are always set when the worker ends.
                tracker.request.cleanup();
                tracker.finished = true;
                tracker.status = FINISHED;
                tracker.endTasksTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Polls once a second until the work is finished, killing a step that overruns
     * killWorkerTimeout.
     */
    protected static class WorkKiller extends Thread {
        private final RequestTracker tracker;

        protected WorkKiller(RequestTracker tracker) {
            this.tracker = tracker;
        }

        public void run() {
            while (!tracker.finished) {
                try {
                    // The timeout is per step, measured from the current step's start. A task
                    // started at t is killed on the first poll after t + 10000 ms.
                    if (tracker.worker.currentStartTime + killWorkerTimeout < System.currentTimeMillis()) {
                        tracker.addException(new CMSException(4, new String[] {tracker.worker.current.toString()}));
                        tracker.worker.interrupt();
                        tracker.request.cleanup();
                        tracker.finished = true;
                        tracker.status = KILLED;
                        tracker.endTasksTime = System.currentTimeMillis();
                    }
                    // Exceptions, including interruption of this sleep, are only printed, and
                    // polling continues.
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
