/*
 * CoderJobRunner wraps this work in an Eclipse job whose run method calls run here. That calls
 * executeJob, then jobCompleted, and keeps the result for getResult. Cancellation comes from the
 * monitor or from setCanceled and is checked before and after executeJob. A canceled job returns
 * the cancel status and skips jobCompleted. A failure goes to handleException, and its return
 * value becomes the result.
 */
package io.toro.coder.job;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Work run as an Eclipse job by {@link CoderJobRunner}, keeping its result.
 */
public abstract class AbstractCoderJob<T> {

    private static final Logger logger = LoggerFactory.getLogger(AbstractCoderJob.class);

    private volatile T result;
    private volatile boolean canceled;
    private ISchedulingRule schedulingRule;
    /**
     * Set only while run executes, so setCanceled can stop the live Eclipse job and only raises
     * the flag once the job is finished.
     */
    private volatile Job job;

    public abstract T executeJob(IProgressMonitor monitor) throws Exception;

    public void jobCompleted(IProgressMonitor monitor, T result) {
        // Hook for sub-classes
    }

    public T handleException(IProgressMonitor monitor, Throwable ex) {
        logger.error("Job failed", ex);
        return null;
    }

    public T getResult() {
        return result;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
        // Read into a local so the null check and the cancel call see the same job even if run
        // clears the field in between.
        Job running = job;
        if (canceled && running != null) {
            running.cancel();
        }
    }

    public ISchedulingRule getSchedulingRule() {
        return schedulingRule;
    }

    protected void setSchedulingRule(ISchedulingRule schedulingRule) {
        this.schedulingRule = schedulingRule;
    }

    IStatus run(Job job, IProgressMonitor monitor) {
        this.job = job;
        try {
            if (isCanceled(monitor)) {
                return Status.CANCEL_STATUS;
            }
            result = executeJob(monitor);
            if (isCanceled(monitor)) {
                return Status.CANCEL_STATUS;
            }
            jobCompleted(monitor, result);
        } catch (OperationCanceledException e) {
            canceled = true;
            return Status.CANCEL_STATUS;
        } catch (Exception e) {
            if (isCanceled(monitor)) {
                return Status.CANCEL_STATUS;
            }
            result = handleException(monitor, e);
        } finally {
            this.job = null;
        }
        return Status.OK_STATUS;
    }

    /**
     * Copies a monitor cancel into the flag, so isCanceled still reports it after run has
     * returned.
     */
    private boolean isCanceled(IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            canceled = true;
        }
        return canceled;
    }
}
