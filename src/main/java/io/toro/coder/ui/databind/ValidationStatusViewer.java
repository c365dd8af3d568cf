/*
 * Shows the current validation result of a binding context in a single status label. On every
 * change to the context's validation status, the label shows an icon, a field prefix and a
 * shortened message for the new provider. Its tooltip lists every warning and error across all of
 * the context's providers. Clicking the label brings the current provider's field into view.
 */
package io.toro.coder.ui.databind;

import io.toro.coder.core.util.StringUtil;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.util.List;

import org.eclipse.core.databinding.ValidationStatusProvider;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.swt.ISWTObservable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class ValidationStatusViewer {

	private final CLabel statusLabel;

	public static ValidationStatusViewer newStatusViewer(Composite parent, DataBindingContext dataBindingContext) {
        return new ValidationStatusViewer(parent, dataBindingContext);
    }
	
	private ValidationStatusViewer(Composite parent, @Extension DataBindingContext dataBindingContext) {
		this.statusLabel = new CLabel(parent, SWT.NONE);
		// The help cursor marks the label as clickable; it switches to an arrow while there is
		// nothing to show.
		this.statusLabel.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HELP));
		Controls.onMouseUp(this.statusLabel, mouseEvent -> {
			ValidationStatusProvider value = dataBindingContext.getValidationStatus().getValue();
			if (value != null) {
				ValidationStatusUtil.showControl(dataBindingContext.getValidationStatus().getValue());
			}
		});
		dataBindingContext.getValidationStatus().addValueChangeListener(change -> {
			// The listener can outlive the widget, so changes that arrive after the label is
			// disposed are ignored.
			if (this.statusLabel.isDisposed()) {
				return ;
			}
			ValidationStatusProvider statusProvider = change.diff.getNewValue();
			if (statusProvider != null) {
				IStatus status = statusProvider.getValidationStatus().getValue();
				String prefix = this.getLabel(statusProvider);
				// Only the label text goes through StringUtil.truncate with a limit of 50; the
				// tooltip keeps the full messages.
				final String truncated = StringUtil.truncate(status.getMessage(), 50);
				this.statusLabel.setText(prefix + truncated);
				// The tooltip comes from toMultiStatus, so it has one line per provider whose
				// status is worse than INFO, each prefixed with its field label.
				this.statusLabel.setToolTipText(IterableExtensions.join(ListExtensions.map((List<IStatus>) Conversions.doWrapArray(
						ValidationStatusUtil.toMultiStatus(
								dataBindingContext.getValidationStatusProviders(), null).getChildren()),
						childStatus -> childStatus.getMessage()), "\n"));
				Image image = null;
				// INFO, WARNING and ERROR each get an icon; any other severity, such as OK or
				// CANCEL, leaves the label without an image.
				switch (status.getSeverity()) {
					case IStatus.INFO: {
						image = CoderUIPlugin.getImage("info");
						break;
					}
					case IStatus.WARNING: {
						image = CoderUIPlugin.getImage("warning");
						break;
					}
					case IStatus.ERROR: {
						image = CoderUIPlugin.getImage("error");
						break;
					}
					default: {
						
					}
				}
				this.statusLabel.setImage(image);
				this.statusLabel.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HELP));
			} else {
				this.statusLabel.setText("");
				this.statusLabel.setToolTipText("");
				this.statusLabel.setImage(null);
				this.statusLabel.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			}
			// The text and the image change size, so the parent is asked to lay out again.
			parent.requestLayout();
		});
	}

	public Control getControl() {
		return this.statusLabel;
	}

	/**
	 * Label "Name:" gives the prefix "Name: ". A control that comes first among its siblings, a
	 * preceding sibling that is not a Label, a target that is not a control, or a provider with no
	 * targets all give an empty prefix.
	 */
	private String getLabel(ValidationStatusProvider statusProvider) {
		if (!statusProvider.getTargets().isEmpty()) {
			IObservable target = IterableExtensions.head(statusProvider.getTargets());
			if (target instanceof ISWTObservable) {
				Widget widget = ((ISWTObservable) target).getWidget();
				if (widget instanceof Control) {
					Control control = (Control) ((ISWTObservable) target).getWidget();
					Composite parentComposite = control.getParent();
					List<Control> children = IterableExtensions.toList((List<Control>) Conversions.doWrapArray(parentComposite.getChildren()));
					int index = children.indexOf(control) - 1;
					// the label is expected to be the control's preceding sibling
					if (index >= 0) {
						Control sibling = children.get(index);
						if (sibling instanceof Label) {
							String text = ((Label) sibling).getText();
							return new StringBuilder(String.valueOf(text)).append(" ").toString();
						}
					}
				}
			}
		}
		return "";
	}

}
