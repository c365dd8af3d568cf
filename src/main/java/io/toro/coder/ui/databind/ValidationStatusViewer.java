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
		this.statusLabel.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HELP));
		Controls.onMouseUp(this.statusLabel, mouseEvent -> {
			ValidationStatusProvider value = dataBindingContext.getValidationStatus().getValue();
			boolean notNull = value != null;
			if (notNull) {
				ValidationStatusUtil.showControl(dataBindingContext.getValidationStatus().getValue());
			}
		});
		dataBindingContext.getValidationStatus().addValueChangeListener(change -> {
			boolean disposed = this.statusLabel.isDisposed();
			if (disposed) {
				return ;
			}
			ValidationStatusProvider statusProvider = change.diff.getNewValue();
			if (statusProvider != null) {
				IStatus status = (IStatus) statusProvider.getValidationStatus().getValue();
				String prefix = this.getLabel(statusProvider);
				final String truncated = StringUtil.truncate(status.getMessage(), 50);
				String text = (prefix + truncated);
				this.statusLabel.setText(text);
				this.statusLabel.setToolTipText(IterableExtensions.join(ListExtensions.map((List<IStatus>) Conversions.doWrapArray(
						ValidationStatusUtil.toMultiStatus(
								dataBindingContext.getValidationStatusProviders(), null).getChildren()),
						childStatus -> childStatus.getMessage()), "\n"));
				Image image = null;
				int severity = status.getSeverity();
				switch (severity) {
					case 1: {
						image = CoderUIPlugin.getImage("info");
						break;
					}
					case 2: {
						image = CoderUIPlugin.getImage("warning");
						break;
					}
					case 4: {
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
			parent.requestLayout();
		});
	}

	public Control getControl() {
		return this.statusLabel;
	}

	private String getLabel(ValidationStatusProvider statusProvider) {
		boolean isEmpty = statusProvider.getTargets().isEmpty();
		boolean notEmpty = !isEmpty;
		if (notEmpty) {
			IObservable target = IterableExtensions.head(statusProvider.getTargets());
			if (target instanceof ISWTObservable) {
				Widget widget = ((ISWTObservable) target).getWidget();
				if (widget instanceof Control) {
					Widget widget1 = ((ISWTObservable) target).getWidget();
					Control control = (Control) widget1;
					Composite parentComposite = control.getParent();
					List<Control> children = IterableExtensions.toList((List<Control>) Conversions.doWrapArray(parentComposite.getChildren()));
					int indexOf = children.indexOf(control);
					int index = indexOf - 1;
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
