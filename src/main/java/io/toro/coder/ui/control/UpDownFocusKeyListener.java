/*
 * Moves focus to a given control when the Up or Down arrow is pressed in the widget it listens to,
 * and cancels that key's default handling.
 */
package io.toro.coder.ui.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;

public class UpDownFocusKeyListener extends KeyAdapter {

	private Control control;

	public UpDownFocusKeyListener(Control control) {
		this.control = control;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
			e.doit = false;
			control.setFocus();
		}
	}
}
