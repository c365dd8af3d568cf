/*
 * Debounces document changes by acting as a UI job: each change cancels any pending run and
 * reschedules the job after the delay in milliseconds, so the wrapped listener receives only the
 * last event of a burst, and receives it on the UI thread.
 */
package io.toro.coder.ui.text;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.ui.progress.UIJob;

public class DelayedDocumentListener extends UIJob implements IDocumentListener {
	
	private int delay;
	private IDocumentListener listener;
	/**
	 * Overwritten on every change, so earlier events of a burst are never forwarded.
	 */
	private DocumentEvent event;
	
	public DelayedDocumentListener(int delay, IDocumentListener listener) {
		super("");
		this.delay = delay;
		this.listener = listener;
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		cancel();
		this.event = event;
		schedule(delay);
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		// do nothing
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		if (listener != null) {
			listener.documentChanged(event);
		}
		return Status.OK_STATUS;
	}

}
