/*
 * Creates an SWT Spinner, bordered by default, and chains settings for its range, decimal digits
 * and selection listeners.
 */
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

public class SpinnerBuilder extends ControlBuilder<Spinner> {

    protected SpinnerBuilder(Spinner control) {
        super(control);
    }

    public static SpinnerBuilder newSpinner(Composite parent) {
        return newSpinner(parent, SWT.BORDER);
    }

    public static SpinnerBuilder newSpinner(Composite parent, int style) {
        return new SpinnerBuilder(new Spinner(parent, style));
    }

    public SpinnerBuilder min(int value) {
        control.setMinimum(value);
        return this;
    }

    public SpinnerBuilder max(int value) {
        control.setMaximum(value);
        return this;
    }

    /**
     * Sets how many of the value's low decimal digits appear after the decimal point. For example,
     * a value of 1234 with digits 2 displays as 12.34, while min and max stay in raw integer
     * units.
     */
    public SpinnerBuilder digits(int value) {
        control.setDigits(value);
        return this;
    }

    /**
     * Widens the range to the full int span, from Integer.MIN_VALUE to Integer.MAX_VALUE.
     */
    public SpinnerBuilder minMaxInt() {
        return min(Integer.MIN_VALUE).max(Integer.MAX_VALUE);
    }
    
    public SpinnerBuilder selectionListener(SelectionListener selectionListener) {
        control.addSelectionListener(selectionListener);
        return this;
    }
}
