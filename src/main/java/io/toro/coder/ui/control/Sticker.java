/*
 * Shows a small popup with a warning icon, a title and a message. The popup sits at the
 * bottom-right corner of a parent composite and closes itself after five seconds. PopupDialog
 * calls createTitleControl and createDialogArea when the popup opens, and uses getDefaultSize and
 * getDefaultLocation to size and place it. The title step registers a listener so the popup
 * follows the parent when it is resized or moved. The dialog-area step starts the close timer.
 * close undoes both before closing the shell.
 */
package io.toro.coder.ui.control;

import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class Sticker extends PopupDialog {

	private String message;
	private Job closeJob;
	private Composite parent;
	private ControlListener controlListener;

	public Sticker(String title, String message, Composite parent) {
		// SWT.TOOL shell that does not take focus when opened, saves no size or location, and
		// shows no dialog menu, persist actions or info text.
		super(parent.getShell(), SWT.TOOL, false, false, false, false, false, title,
				null);
		this.message = message;
		this.parent = parent;
	}

	@Override
	protected Control createTitleControl(Composite parent) {
		Composite titleComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(titleComposite);
		GridLayoutFactory.fillDefaults().margins(4, 0).numColumns(4).applyTo(titleComposite);

		Label tipImg = new Label(titleComposite, SWT.NONE);
		tipImg.setImage(CoderUIPlugin.getImage("errorwarning"));
		GridDataFactory.swtDefaults().applyTo(tipImg);

		// The superclass creates the title label inside this composite, so it sits to the right of
		// the icon.
		Label titleLabel = (Label) super.createTitleControl(titleComposite);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(titleLabel);
		// The listener is kept in a field so close can remove it from the parent.
		this.parent.addControlListener(controlListener = new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle parentBounds = Sticker.this.parent.getBounds();
				Shell shell = getShell();
				// Only the width follows the parent; the popup keeps its current height.
				shell.setSize(parentBounds.width, shell.getBounds().height);
			}

			@Override
			public void controlMoved(ControlEvent e) {
				System.out.println("moved");
				Rectangle parentBounds = Sticker.this.parent.getBounds();
				Shell shell = getShell();
				Rectangle shellBounds = shell.getBounds();
				// toDisplay(0, 0) gives the parent's top-left corner in screen coordinates.
				// Example: parent at (100, 200) sized 400x300 with a 400x100 shell puts the shell
				// at (100, 400), so the two bottom-right corners meet.
				Point loc = Sticker.this.parent.toDisplay(0, 0);
				shell.setLocation(loc.x + parentBounds.width - shellBounds.width,
						loc.y + parentBounds.height - shellBounds.height);
			}
		});
		return titleComposite;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).indent(1, 1).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);

		Link messageText = new Link(composite, SWT.WRAP);
		messageText.setText(message);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(messageText);

		// The job runs off the UI thread, so close is sent to the display thread with syncExec,
		// and only while the shell still exists and is not disposed.
		closeJob = Job.create("close", m -> {
			if (getShell() != null && !getShell().isDisposed() && getShell().getDisplay() != null) {
				getShell().getDisplay().syncExec(() -> close());
			}
		});
		// Delay in milliseconds before the popup closes itself.
		closeJob.schedule(5000);

		// Once the message link gets focus, for example from a click, the timer is cancelled and
		// the popup stays open.
		messageText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				closeJob.cancel();
			}
		});
		return composite;
	}

	@Override
	public boolean close() {
		parent.removeControlListener(controlListener);
		// The job is cancelled only while it is still waiting. When close runs from inside the
		// job, the job is already running and is left to finish.
		if (closeJob.getState() == Job.WAITING) {
			closeJob.cancel();
		}
		return super.close();
	}

	/**
	 * The popup is as wide as the parent and 100 pixels high.
	 */
	protected Point getDefaultSize() {
		return new Point(parent.getSize().x, 100);
	}

	/**
	 * Uses the same bottom-right anchoring as controlMoved, but with the initial size in place of
	 * the shell's current bounds.
	 */
	protected Point getDefaultLocation(Point initialSize) {
		Rectangle parentBounds = parent.getBounds();
		Point loc = parent.toDisplay(0, 0);
		return new Point(loc.x + parentBounds.width - initialSize.x, loc.y + parentBounds.height - initialSize.y);
	}
}
