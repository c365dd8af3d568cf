/*
 * Answers an expression property test by checking whether the SWT control that currently holds
 * keyboard focus is one of the text-accepting widgets; the receiver, arguments and expected value
 * are ignored, and any other property yields false.
 */
package io.toro.coder.ui.tester;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class FocusTester extends PropertyTester {

	public static final String IS_TEXT_FOCUSED = "isTextFocused";

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		switch (property) {
		// true when the focused control accepts text input
		case IS_TEXT_FOCUSED: {
			// When no control has focus this is null, every instanceof check fails and the test
			// answers false.
			final Control control = getDisplay().getFocusControl();

			if (control instanceof Text 
					|| control instanceof StyledText 
					|| control instanceof Combo 
					|| control instanceof CCombo 
					|| control instanceof Spinner) {
				return true;
			}

			return false;
		}
		}

		return false;
	}

	/**
	 * Prefers the calling thread's display and falls back to the default display when the caller
	 * is not on a UI thread.
	 */
	private Display getDisplay() {
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}

		return display;
	}

}
