package io.toro.coder.job;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs {@link AbstractCoderJob}s as Eclipse jobs.
 */
public class CoderJobRunner {

    private static final CoderJobRunner INSTANCE = new CoderJobRunner();

    public static CoderJobRunner getInstance() {
        return INSTANCE;
    }

    public void runJob(String name, AbstractCoderJob<?> job, boolean user) {
        createJob(name, job, user).schedule();
    }

    /**
     * Creates the (unscheduled) Eclipse job that runs the given job with its scheduling rule.
     */
    public Job createJob(String name, AbstractCoderJob<?> job, boolean user) {
        Job eclipseJob = new Job(name) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                return job.run(this, monitor);
            }
        };
        eclipseJob.setRule(job.getSchedulingRule());
        eclipseJob.setUser(user);
        return eclipseJob;
    }

    /**
     * Waits for the future, polling the monitor every pollMillis; cancels the future and throws
     * {@link InterruptedException} when the monitor is canceled.
     */
    public void checkMonitorCanceled(IProgressMonitor monitor, Future<?> future, int pollMillis)
            throws InterruptedException, ExecutionException {
        while (true) {
            if (monitor.isCanceled()) {
                future.cancel(true);
                throw new InterruptedException("Canceled");
            }
            try {
                future.get(pollMillis, TimeUnit.MILLISECONDS);
                return;
            } catch (TimeoutException e) {
                // Poll again
            }
        }
    }
}
