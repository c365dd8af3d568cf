package io.toro.coder.job.ui;

import io.toro.coder.job.AbstractCoderJob;
import io.toro.coder.job.CoderJobRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Runs {@link AbstractCoderJob}s as Eclipse jobs with progress shown for a shell, and waits for them.
 */
public class CoderUIJobRunner {

    private static final CoderUIJobRunner INSTANCE = new CoderUIJobRunner();

    public static CoderUIJobRunner getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the job and returns when it is done; on the UI thread the event loop keeps running meanwhile.
     * If user is true, a progress dialog is shown for the shell.
     */
    public void runUIJob(String name, Shell shell, AbstractCoderJob<?> job, boolean user) {
        // Not a user job for the workbench, which would open a second dialog of its own
        Job eclipseJob = CoderJobRunner.getInstance().createJob(name, job, false);
        Display display = Display.getCurrent();
        AtomicBoolean done = new AtomicBoolean();
        eclipseJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                done.set(true);
                if (display != null && !display.isDisposed()) {
                    display.wake();
                }
            }
        });
        eclipseJob.schedule();
        if (user) {
            PlatformUI.getWorkbench().getProgressService().showInDialog(shell, eclipseJob);
        }
        if (display == null) {
            try {
                eclipseJob.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        while (!done.get()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
}
