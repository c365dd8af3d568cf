/*
 * Text-field form of UpDownControl; the constructor without a style passes SWT.NONE.
 */
package io.toro.coder.ui.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class UpDownText extends UpDownControl<Text> {

	public UpDownText(Composite parent, String labelText, String toolTipText, boolean includeArrowLabel) {
		this(parent, labelText, toolTipText, SWT.NONE, includeArrowLabel);
	}

	public UpDownText(Composite parent, String labelText, String toolTipText, int style, boolean includeArrowLabel) {
		super(parent, labelText, toolTipText, style, includeArrowLabel);
	}

	@Override
	protected Text createControl(Composite parent, int style) {
		// SWT.NONE becomes a bordered single-line field. Any other style is used exactly as given,
		// so it must include those bits itself if wanted.
		return new Text(parent, style == SWT.NONE ? (SWT.BORDER | SWT.SINGLE) : style);
	}
}
