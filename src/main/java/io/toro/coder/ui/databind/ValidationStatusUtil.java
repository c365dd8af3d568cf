/*
 * Static helpers that map a data binding validation status provider back to the form widgets it
 * validates. A provider's control comes from its first target, and the other helpers build on
 * that. One derives the field label, one brings the field into view, and one folds the statuses of
 * many providers into a single MultiStatus whose messages carry field labels.
 */
package io.toro.coder.ui.databind;

import io.toro.coder.ui.control.Forms;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.ValidationStatusProvider;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.ISWTObservable;
import org.eclipse.jface.internal.databinding.viewers.ViewerObservableValueDecorator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class ValidationStatusUtil {

	private ValidationStatusUtil() {
	}

	/**
	 * Only the first target is examined. An SWT observable yields its widget when that widget is a
	 * Control, and a viewer observable decorator yields its viewer's control. Any other target, or
	 * a provider with no targets, gives null.
	 */
	public static Control getControl(ValidationStatusProvider statusProvider) {
		Control result = null;
		if (!statusProvider.getTargets().isEmpty()) {
			Control blockResult = null;
			IObservable target = IterableExtensions.head(statusProvider.getTargets());
			Control targetResult = null;
			if (target instanceof ISWTObservable) {
				Control widgetResult = null;
				Widget widget = ((ISWTObservable) target).getWidget();
				if (widget instanceof Control) {
					widgetResult = (Control) ((ISWTObservable) target).getWidget();
				}
				targetResult = widgetResult;
			} else {
				Control viewerResult = null;
				if (target instanceof ViewerObservableValueDecorator) {
					viewerResult = ((ViewerObservableValueDecorator) target).getViewer().getControl();
				}
				targetResult = viewerResult;
			}
			blockResult = targetResult;
			result = blockResult;
		}
		return result;
	}

	/**
	 * Returns an empty string when no control is found, and otherwise whatever Forms.getLabel
	 * returns for the control.
	 */
	public static String getLabel(ValidationStatusProvider statusProvider) {
		String blockResult = null;
		Control control = ValidationStatusUtil.getControl(statusProvider);
		String result = null;
		if (control != null) {
			result = Forms.getLabel(control);
		} else {
			result = "";
		}
		blockResult = result;
		return blockResult;
	}

	/**
	 * Does nothing when the provider has no control. Otherwise the label is highlighted if one
	 * exists, the control is focused, and scrolling is queued on the display, with a disposal
	 * check in case the composite goes away first.
	 */
	public static void showControl(ValidationStatusProvider statusProvider) {
		Control control = ValidationStatusUtil.getControl(statusProvider);
		if (control != null) {
			Control labelControl = Forms.getLabelControl(control);
			if (labelControl != null) {
				Forms.highLight(labelControl);
			}
			control.setFocus();
			ScrolledComposite scrolledComposite = Forms.findScrolledComposite(control);
			if (scrolledComposite != null) {
				Runnable scroll = () -> {
					if (!scrolledComposite.isDisposed()) {
						scrolledComposite.showControl(control);
					}
				};
				control.getDisplay().asyncExec(scroll);
			}
		}
	}

	public static MultiStatus toMultiStatus(Collection<ValidationStatusProvider> statusProviders, String message) {
		MultiStatus result = null;
		Iterable<Status> children = IterableExtensions.<ValidationStatusProvider, Status>map(
				IterableExtensions.<ValidationStatusProvider>filter(statusProviders, provider -> {
					// Keeps only providers whose current status is more severe than INFO, that is
					// warnings, errors and cancellations.
					return provider.getValidationStatus().getValue().getSeverity() > IStatus.INFO;
				}),
				provider -> {
					Status blockResult = null;
					String label = StringUtils.defaultString(ValidationStatusUtil.getLabel(provider));
					IStatus status = provider.getValidationStatus().getValue();
					int severity = status.getSeverity();
					String plugin = status.getPlugin();
					String statusMessage = status.getMessage();
					// Each child keeps the original severity and plugin id and gets the field
					// label as a prefix: label "Name" with message "is required" gives "Name is
					// required".
					String text = (label + " " + statusMessage);
					blockResult = new Status(severity, plugin, text);
					return blockResult;
				});
		result = new MultiStatus(" ", 0, (IStatus[]) Conversions.unwrapArray(children, IStatus.class), message, null);
		return result;
	}

}
