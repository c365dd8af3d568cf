/*
 * Keeps the given buttons enabled only while the context's most severe validation status is below
 * ERROR. It listens to DataBindingContext.getValidationStatus and applies the same update once at
 * creation, so the buttons start in the right state.
 */
package io.toro.coder.ui.databind;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.core.databinding.ValidationStatusProvider;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Button;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Procedures;

/**
 * Checks that the data binding context reports no errors, otherwise the given
 * buttons are disabled.
 */
public class DialogSupport {
	
	@SuppressWarnings("unchecked")
	public static void create(final DataBindingContext bindingContext, final Button... buttons) {
		Objects.requireNonNull(bindingContext, "null bindingContext");
		Objects.requireNonNull(buttons, "null buttons");
		
		Procedures.Procedure1<ValidationStatusProvider> update = provider -> {
			// A null provider means every status is OK; WARNING and INFO leave the buttons
			// enabled, while ERROR and CANCEL disable them.
			boolean valid = provider == null || (provider.getValidationStatus().getValue()).getSeverity() < IStatus.ERROR;
			Consumer<Button> enableButton = it -> it.setEnabled(valid);
			((List<Button>) Conversions.doWrapArray(buttons)).forEach(enableButton);
		};
		
		IValueChangeListener<ValidationStatusProvider> valueListener = it -> update.apply(it.diff.getNewValue());
		bindingContext.getValidationStatus().addValueChangeListener(valueListener);
		// Applied immediately because the listener only reacts to later changes.
		update.apply(bindingContext.getValidationStatus().getValue());
	}
}
