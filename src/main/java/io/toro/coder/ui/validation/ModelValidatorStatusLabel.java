/*
 * Shows a small label whose icon and tooltip reflect a ModelValidator's results. After each
 * validation cycle the registered listener picks the most severe warning or error and posts it to
 * the UI thread, where it goes into an observable status value. A change listener on that value
 * either shows the label with an icon and every status message, or clears it and excludes it from
 * the grid.
 */
package io.toro.coder.ui.validation;

import io.toro.coder.core.databind.model.validation.AbstractValidationCycleListener;
import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.util.GridUtil;
import io.toro.coder.xtend.common.ui.control.Controls;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.Pure;

public class ModelValidatorStatusLabel {
	
	@Accessors
	private final Control control;

	/**
	 * Written on the display thread by the cycle listener and watched by the change listener
	 * registered in the constructor. Field initializers run before the constructor body, so it
	 * exists when that listener is added.
	 */
	private final IObservableValue<IStatus> status = new WritableValue<>();

	/**
	 * A single instance serves every validator, so setModelValidator can remove exactly the
	 * listener it added.
	 */
	private final ValidationCycleListener listener = new ValidationCycleListener(this);

	private ModelValidator modelValidator;

	public ModelValidatorStatusLabel(Composite parent) {
		control = Controls.newLabel(parent, "", statusLabel -> {
			// The label is sized 20 by 20 and starts excluded from the grid, so it takes no space
			// until a warning or error is posted.
			GridData gridData = Controls.hints(Controls.rightCenter(Controls.defaultGridData(statusLabel)), 20, 20);
			gridData.exclude = true;
			
			Label label = statusLabel;
			
			IValueChangeListener<IStatus> changeListener = event -> {
				IStatus newValue = event.diff.getNewValue();
				// the validator may have been unset since this status was posted
				boolean hasNewValue = newValue != null && modelValidator != null;
				
				if (hasNewValue) {
					Image image = null;
					// Only WARNING and ERROR get an icon; any other severity leaves the image
					// null.
					switch (event.diff.getNewValue().getSeverity()) {
						case IStatus.WARNING:
							image = CoderUIPlugin.getImage("warning");
							break;
						case IStatus.ERROR:
							image = CoderUIPlugin.getImage("error");
							break;
						default:
							break;
					}
					label.setImage(image);
					// The tooltip holds every status the validator has, sorted most severe first,
					// one message per line.
					label.setToolTipText(IterableExtensions.join(ListExtensions.map(
							IterableExtensions.sortBy(modelValidator.getAllStatuses(), s -> -s.getSeverity()),
							s -> s.getMessage()), "\n"));
					label.setVisible(true);
					GridUtil.setExcluded(label, false);
				} else {
					label.setImage(null);
					label.setToolTipText(null);
					
					GridUtil.setExcluded(label, true);
				}
				
				// Grid exclusion changes only take effect after the parent is laid out again.
				label.getParent().requestLayout();
			};
			
			status.addValueChangeListener(changeListener);
		});
	}

	public void setModelValidator(ModelValidator modelValidator) {
		// Detaching first stops the old validator from updating this label; passing null only
		// detaches.
		if (this.modelValidator != null) {
			this.modelValidator.removeValidationCycleListener(this.listener);
		}
		
		this.modelValidator = modelValidator;
		
		if (this.modelValidator != null) {
			this.modelValidator.addValidationCycleListener(this.listener);
		}
	}

	@Pure
	public Control getControl() {
		return control;
	}
	
	@Accessors(AccessorType.NONE)
	private static class ValidationCycleListener extends AbstractValidationCycleListener {
		
		private final ModelValidatorStatusLabel viewer;
		
		@Override
		public void validationDone() {
			// Example: statuses INFO, WARNING and ERROR sort to ERROR, WARNING, INFO, so ERROR is
			// posted. With only INFO present the result is null, which the change listener treats
			// as nothing to show.
			if (viewer.modelValidator != null && !viewer.control.isDisposed()) {
				// the most severe status that is at least a warning (a cancel status is none)
				IStatus mostSevere = IterableExtensions.head(IterableExtensions.filter(
						IterableExtensions.sortBy(viewer.modelValidator.getAllStatuses(), s -> -s.getSeverity()),
						s -> s.getSeverity() >= IStatus.WARNING && s.getSeverity() != IStatus.CANCEL));
				// The value is set on the display thread because its change listener touches the
				// widget.
				Runnable updateViewer = () -> viewer.status.setValue(mostSevere);
				viewer.control.getDisplay().asyncExec(Controls.guard(viewer.control, updateViewer));
			}
		}
		
		public ValidationCycleListener(ModelValidatorStatusLabel viewer) {
			this.viewer = viewer;
		}
		
	}
	
}
