/*
 * Switches an image between a base icon and the same icon with a warning or error overlay after
 * each validation cycle. When a cycle ends, it queues work on the control's display that picks the
 * most severe status that is not a cancel and hands the chosen image to the consumer.
 */
package io.toro.coder.ui.validation;

import io.toro.coder.core.databind.model.validation.AbstractValidationCycleListener;
import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.ui.CoderUIPlugin;

import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Pure;

@Accessors
public class UpdateImageValidationCycleListener extends AbstractValidationCycleListener {

	private final ModelValidator validator;
	
	private final Control control;
	
	private final Consumer<Image> imageConsumer;
	
	/**
	 * Lowest IStatus severity that gets an overlay. Anything below it, or no status at all, gives
	 * the plain base image.
	 */
	private final int minStatus;
	
	private final String baseImageName;
	
	@Override
	public void validationDone() {
		// Disposal is checked here, before the update is queued.
		if (control.isDisposed()) {
			return;
		}
		
		Runnable update = () -> {
			// Reduce keeps the higher severity, returns the later status on ties, and returns null
			// for an empty list. Example: with INFO, WARNING and CANCEL and minStatus WARNING,
			// CANCEL is filtered out, WARNING is kept, and 2 >= 2 gives the warning overlay.
			IStatus result = IterableExtensions.reduce(IterableExtensions.filter(validator.getAllStatuses(), s -> s.getSeverity() != IStatus.CANCEL), (s1, s2) -> (s1.getSeverity() > s2.getSeverity()) ? s1 : s2);
			if (result != null && result.getSeverity() >= minStatus) {
				String overlay = null;
				// A qualifying severity other than WARNING or ERROR, such as INFO, passes a null
				// overlay name.
				switch (result.getSeverity()) {
					case IStatus.WARNING:
						overlay = "warning_overlay";
						break;
					case IStatus.ERROR:
						overlay = "error_overlay";
						break;
					default:
						break;
				}
				imageConsumer.accept(CoderUIPlugin.getImageWithOverlay(baseImageName, overlay, IDecoration.TOP_RIGHT));
			} else {
				imageConsumer.accept(CoderUIPlugin.getImage(baseImageName));
			}
		};
		
		control.getDisplay().asyncExec(update);
	}

	public UpdateImageValidationCycleListener(ModelValidator validator, Control control, Consumer<Image> imageConsumer,
			int minStatus, String baseImageName) {
		this.validator = validator;
		this.control = control;
		this.imageConsumer = imageConsumer;
		this.minStatus = minStatus;
		this.baseImageName = baseImageName;
	}

	@Pure
	public ModelValidator getValidator() {
		return validator;
	}

	@Pure
	public Control getControl() {
		return control;
	}

	@Pure
	public Consumer<Image> getImageConsumer() {
		return imageConsumer;
	}

	@Pure
	public int getMinStatus() {
		return minStatus;
	}

	@Pure
	public String getBaseImageName() {
		return baseImageName;
	}

}
