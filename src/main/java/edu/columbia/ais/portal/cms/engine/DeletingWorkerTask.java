package edu.columbia.ais.portal.cms.engine;

import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.RequestTracker;

/**
 * Super simple implementation of AbstractWorker task that just deletes files
 * from the destination server.
 */

public class DeletingWorkerTask extends AbstractWorkerTask {
    /**
     * Instantiate an AbstractWorkerTask instance.
     *
     * @param user           User performing the request.
     * @param outputPath     Path to the file to delete.
     * @param destination    Output server.
     */
    public DeletingWorkerTask(RequestTracker requestTracker, String user,
                              String outputPath, IFileSystemManager destination) {
        super(requestTracker, user, outputPath, null, null, destination,
                null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isOutputUpToDate() {
        // Always false, so a delete is never skipped as already done.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    protected void cleanup() {
        // Overridden to do nothing. run() clears holder and input itself.
        return;
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        try {
            destination.lock(outputPath, getWorkerID(), IFileSystemManager.EXCLUSIVE_LOCK);

            destination.deleteFile(this.outputPath, getWorkerID());
            // The path is registered as deleted only after deleteFile returns without throwing.
            getRequestTracker().registerDeletedPath(this.outputPath);
            success();
        } catch (Exception e) {
            fatalError(e, this.outputPath);
        } finally {
            // Released on success and failure alike; unlock errors are ignored.
            try {
                destination.unlock(this.outputPath, getWorkerID());
            } catch (Exception e) {
            }
        }
        // These are cleared after both success and failure.
        holder = null;
        input = null;
    }
}
