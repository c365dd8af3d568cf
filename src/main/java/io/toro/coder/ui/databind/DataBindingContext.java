/*
 * Extends the core data binding context with one-call helpers that bind SWT widgets and JFace
 * viewers to observables, optionally checked by validator functions that return IStatus. When
 * validators are given, bindValue runs them after each target-to-model set and decorates the
 * control. It also records which observables the validators read, so the binding is pushed again
 * when those change. The recorded listeners are kept in a map and detached when the binding leaves
 * the provider list. A computed value exposes the provider with the most severe status, and
 * factory methods build reusable string and integer checks.
 */
package io.toro.coder.ui.databind;

import io.toro.coder.ui.util.ValidationUtil;
import io.toro.coder.xtend.common.annotations.Lazy;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.ValidationStatusProvider;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.ObservableTracker;
import org.eclipse.core.databinding.observable.Observables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ListDiffEntry;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.internal.databinding.swt.SWTObservableValueDecorator;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.Pure;

public class DataBindingContext extends org.eclipse.core.databinding.DataBindingContext {

	/**
	 * Keyed by binding, holding the observables its validators read and the listener added to
	 * each; bindValue puts entries, and the list listener built in the constructor removes them.
	 */
	private final Map<ValidationStatusProvider, ValidationListener> validationListeners = CollectionLiterals.<ValidationStatusProvider, ValidationListener>newHashMap();

	public DataBindingContext() {
		// Validation runs in the default realm of the calling thread.
		this(Realm.getDefault());
	}

	@SuppressWarnings("unchecked")
	public DataBindingContext(final Realm validationRealm) {
		super(validationRealm);
		
		// Only removal entries matter here: additions are ignored because bindValue attaches its
		// own listeners. Removing the map entry and the listener stops observables that outlive
		// the binding from calling updateTargetToModel on it.
		IListChangeListener<ValidationStatusProvider> listener = it -> {
			Consumer<ListDiffEntry<? extends ValidationStatusProvider>> removeListeners = diffEntry -> {
				if (!diffEntry.isAddition()) {
					// Returns null for providers with no recorded entry, such as those made by
					// validate() or bindings created with a null validator array, so they are
					// skipped.
					final ValidationListener validationListener = this.validationListeners.remove(diffEntry.getElement());
					if (validationListener != null) {
						Consumer<IObservable> removeListener = observable -> {
							observable.removeChangeListener(validationListener.getChangeListener());
						};
						((List<IObservable>) Conversions.doWrapArray(validationListener.getObservables())).forEach(removeListener);
					}
				}
			};
			((List<ListDiffEntry<? extends ValidationStatusProvider>>) Conversions.doWrapArray(it.diff.getDifferences())).forEach(removeListeners);
		};
		// Registered once per context, so any later removal from the provider list is seen.
		this.getValidationStatusProviders().addListChangeListener(listener);
	}
	
	/**
	 * Updates the models, then recomputes the status of the custom validation status providers.
	 */
	public void refreshValidationStatus() {
		// Pushes current widget values into the models first, which reruns the strategies of
		// validated bindings; the custom providers made by validate() are then recomputed against
		// the refreshed models.
		this.updateModels();
		
		Functions.Function1<ValidationStatusProvider, Boolean> isCustom = it -> it instanceof CustomValidationStatusProvider; 
		Functions.Function1<ValidationStatusProvider, CustomValidationStatusProvider> toCustom = it -> ((CustomValidationStatusProvider) it);
		Consumer<CustomValidationStatusProvider> recompute = it -> it.recompute();
		
		// Only CustomValidationStatusProvider instances are recomputed; ordinary bindings already
		// got their status from updateModels.
		IterableExtensions.map(IterableExtensions.filter(this.getValidationStatusProviders(), isCustom), toCustom).forEach(recompute);
	}

	public Binding bind(final Text text, IObservableValue<String> value, final Function<String, IStatus>... validators) {
		// SWT.Modify fires on every edit, so the model and the validators update on each
		// keystroke.
		return bindValue(WidgetProperties.text(SWT.Modify).observe(text), value, validators);
	}

	public Binding bind(final Text text, IObservableValue<String> value) {
		// Casting null to the array type passes a null array rather than an array with one null
		// element, so bindValue builds no strategy, adds no decoration and tracks nothing.
		return bind(text, value, (Function<String, IStatus>[]) null);
	}

	public Binding bindDelayed(final Text text, IObservableValue<String> value) {
		// The model is only updated after 300 ms without another modification; no validators are
		// passed, so the control is not decorated.
		return bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(300, text), value);
	}
	
	public Binding bind(final StyledText styledText, IObservableValue<String> value, final Function<String, IStatus>... validators) {
		return bindValue(WidgetProperties.text(SWT.Modify).observe(styledText), value, validators);
	}

	public Binding bind(final StyledText styledText, IObservableValue<String> value) {
		return bind(styledText, value, (Function<String, IStatus>[]) null);
	}

	public Binding bind(final Link link, IObservableValue<String> value, final Function<String, IStatus>... validators) {
		return bindValue(WidgetProperties.text().observe(link), value, validators);
	}

	public Binding bind(final Link link, IObservableValue<String> value) {
		return bind(link, value, (Function<String, IStatus>[]) null);
	}

	public Binding bind(final Label label, IObservableValue<String> value, final Function<String, IStatus>... validators) {
		Binding result = null;
		Binding binding = bindValue(WidgetProperties.text().observe(label), value, validators);
		// The parent is laid out again on each model change, because new text may need a different
		// size.
		IValueChangeListener<String> listener = it -> label.getParent().layout();
		value.addValueChangeListener(listener);
		// The listener is detached when the label is disposed; otherwise the model would keep
		// calling into a disposed widget.
		label.addDisposeListener(it -> value.removeValueChangeListener(listener));
		result = binding;
		return result;
	}

	public Binding bind(final Label label, IObservableValue<String> value) {
		return bind(label, value, (Function<String, IStatus>[]) null);
	}

	/**
	 * Same as the Label overload: bind the text, then lay out the parent on each model change
	 * until the label is disposed.
	 */
	public Binding bind(final CLabel label, IObservableValue<String> value, final Function<String, IStatus>... validators) {
		Binding result = null;
		
		Binding binding = bindValue(WidgetProperties.text().observe(label), value, validators);
		IValueChangeListener<String> listener = it -> label.getParent().layout();
		value.addValueChangeListener(listener);
		label.addDisposeListener(it -> value.removeValueChangeListener(listener));
		result = binding;
		
		return result;
	}

	public Binding bind(final CLabel label, IObservableValue<String> value) {
		return bind(label, value, (Function<String, IStatus>[]) null);
	}

	public Binding bind(final TextViewer textViewer, IObservableValue<String> value, final Function<String, IStatus>... validators) {
		Binding result = null;
		
		IDocument document = textViewer.getDocument();
		// The document's content becomes the observed value, so edits made through the viewer
		// reach the model.
		DocumentObservableValue documentValue = new DocumentObservableValue(document);
		StyledText textWidget = textViewer.getTextWidget();
		// The decorator pairs the value with the StyledText widget, giving the binding a control
		// that decorations can attach to.
		SWTObservableValueDecorator<String> target = new SWTObservableValueDecorator<String>(documentValue, textWidget);
		result = bindValue(target, value, validators);
		
		return result;
	}

	public Binding bind(final TextViewer textViewer, IObservableValue<String> value) {
		return bind(textViewer, value, (Function<String, IStatus>[]) null);
	}
	
	public Binding bindDelayed(final TextViewer textViewer, final int delay, IObservableValue<String> value, final Function<String, IStatus>... validators) {
		Binding result = null;
		
		IDocument document = textViewer.getDocument();
		DocumentObservableValue documentValue = new DocumentObservableValue(document);
		// Changes are passed on only after delay milliseconds without a new edit; the overload
		// below uses 300.
		IObservableValue<String> delayedValue = Observables.observeDelayedValue(delay, documentValue);
		StyledText textWidget = textViewer.getTextWidget();
		SWTObservableValueDecorator<String> target = new SWTObservableValueDecorator<String>(delayedValue, textWidget);
		result = bindValue(target, value, validators);
		
		return result;
	}

	public Binding bindDelayed(final TextViewer textViewer, IObservableValue<String> value) {
		return bindDelayed(textViewer, 300, value, (Function<String, IStatus>[]) null);
	}
	
	/**
	 * Observes the combo's text, not its selection, so both typed text and a chosen item reach the
	 * model.
	 */
	public <T> Binding bindText(Combo combo, IObservableValue<T> value, final Function<String, IStatus>... validators) {
		return bindValue(WidgetProperties.text().observe(combo), value, validators);
	}
	
	/**
	 * Spinner selection is an Integer, so validators receive Integer values while the model may
	 * hold any Number type.
	 */
	public Binding bind(Spinner spinner, IObservableValue<? extends Number> value, final Function<Integer, IStatus>... validators) {
		return bindValue(WidgetProperties.widgetSelection().observe(spinner), value, validators);
	}

	public Binding bind(Spinner spinner, IObservableValue<? extends Number> value) {
		return bind(spinner, value, (Function<Integer, IStatus>[]) null);
	}

	public Binding bind(Button button, IObservableValue<Boolean> value) {
		// Observes the button's selection state, a boolean, with no validation.
		return bindValue(WidgetProperties.widgetSelection().observe(button), value);
	}

	public Binding bind(Button button, IObservableValue<Boolean> value, final Function<Boolean, IStatus>... validators) {
		return bindValue(WidgetProperties.widgetSelection().observe(button), value, validators);
	}

	public Binding bind(ComboViewer comboViewer, IObservableValue<?> value) {
		// A null validator array means no validation strategy and no decoration.
		return bindValue(ViewerProperties.singleSelection().observe(comboViewer), value, (Function<?, IStatus>[]) null);
	}

	public <T> Binding bind(ComboViewer comboViewer, IObservableValue<T> value, final Function<T, IStatus>... validators) {
		return bindValue(ViewerProperties.singleSelection().observe(comboViewer), value, validators);
	}

	public Binding bindSelection(Viewer viewer, IObservableValue<?> value) {
		return bindValue(ViewerProperties.singleSelection().observe(viewer), value, (Function<?, IStatus>[]) null);
	}

	public <T> Binding bindSelection(Viewer viewer, IObservableValue<T> value, final Function<T, IStatus>... validators) {
		return bindValue(ViewerProperties.singleSelection().observe(viewer), value, validators);
	}

	public Binding bindMultiSelection(StructuredViewer viewer, IObservableList<?> list) {
		// The list follows the viewer's full multi-selection rather than a single element.
		return bindList(ViewerProperties.multipleSelection().observe(viewer), list);
	}

	public Binding bindEnabled(Control control, IObservableValue<Boolean> value) {
		return bindValue(WidgetProperties.enabled().observe(control), value);
	}

	public Binding bindVisible(Control control, IObservableValue<Boolean> value) {
		return bindValue(WidgetProperties.visible().observe(control), value);
	}

	public Binding bindTooltip(Control control, IObservableValue<String> value) {
		return bindValue(WidgetProperties.tooltipText().observe(control), value);
	}
	
	@SuppressWarnings("unchecked")
	public <T> ValidationStatusProvider validate(Control target, IObservable model, final Function<T, IStatus>... validators) {
		ValidationStatusProvider result = null;
		
		// Holds no meaningful value; wrapping it with the control gives the provider a target that
		// ControlDecorationSupport can tie to the control.
		WritableValue<?> writableValue = new WritableValue<Object>();
		SWTObservableValueDecorator<Object> decorator = new SWTObservableValueDecorator<Object>((IObservableValue<Object>) writableValue, target);
		// The provider listens to the model and to the observables its validators read, and
		// removes those listeners in its own dispose, not through this context's map.
		CustomValidationStatusProvider statusProvider = new CustomValidationStatusProvider(decorator, model, (Function<?, IStatus>[]) validators);
		// Adding it to the context lets its status count in getValidationStatus.
		addValidationStatusProvider(statusProvider);
		decorate(statusProvider);
		result = statusProvider;
		
		return result;
	}

	/**
	 * Decorates the target controls of the given status provider with warning and error overlays.
	 */
	public void decorate(ValidationStatusProvider statusProvider) {
		CustomControlDecorationUpdater customControlDecorationUpdater = new CustomControlDecorationUpdater();
		// Overlays appear at the top-left corner of each target control, with icons chosen by
		// CustomControlDecorationUpdater.
		ControlDecorationSupport.create(statusProvider, (SWT.TOP | SWT.LEFT), null, customControlDecorationUpdater);	
	}

	@SuppressWarnings("unchecked")
	public <T> IObservableValue<T> beanValue(Object bean, String propertyName) {
		// The cast to T is unchecked, so a wrong type argument only fails where the value is used.
		IObservableValue<T> observed = (IObservableValue<T>) BeanProperties.value(propertyName).observe(bean);
		return observed;
	}

	public Function<String, IStatus> length(final int min, final int max) {
		Function<String, IStatus> validator = it -> {
			IStatus result = null;
			// ValidationUtil returns a message when the string is out of range and null otherwise;
			// a message becomes the error text.
			String msg = ValidationUtil.validateString(it, min, max);
			if (msg != null) {
				return ValidationStatus.error(msg);
			}
			result = ValidationStatus.ok();
			return result;
		};
		return validator;
	}
	
	public Function<Integer, IStatus> bounds(final int min, final int max) {
		Function<Integer, IStatus> validator = it -> {
			IStatus result = null;
			// Both bounds are inclusive: with min 1 and max 10, 0 gives "Cannot be inferior to 1",
			// 11 gives "Cannot be superior to 10", and 1 and 10 pass.
			if (it.intValue() < min) {
				return ValidationStatus.error("Cannot be inferior to " + Integer.valueOf(min));
			}
			if (it.intValue() > max) {
				return ValidationStatus.error("Cannot be superior to " + Integer.valueOf(max));
			}
			result = ValidationStatus.ok();
			return result;
		};
		return validator;
	}
	
	public Function<String, IStatus> notContains(final String s) {
		Function<String, IStatus> validator = it -> {
			IStatus result = null;
			// Plain substring test: notContains(" ") rejects "a b" and accepts "ab".
			boolean _contains = it.contains(s);
			if (_contains) {
				return ValidationStatus.error("Cannot contain " + s);
			}
			result = ValidationStatus.ok();
			return result;
		};
		return validator;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Binding bindValue(IObservableValue<?> target, IObservableValue<?> model, final Function... validators) {
		Binding result = null;
		UpdateValueStrategy strategy = null;
		// A strategy is built only for at least one validator; with a null or empty array the
		// default strategies are used.
		if (((validators != null) && (validators.length > 0))) {
			strategy = new UpdateValueStrategy() {
				@Override
				protected IStatus doSet(IObservableValue observableValue, Object value) {
					try {
						// The model is set before validation, so it also receives values that the
						// validators reject.
						observableValue.setValue(value);
					} catch (final Exception ex) {
						// A failure while setting becomes the binding's status, and validators are
						// not run.
						return logErrorWhileSettingValue(ex);
					}
					// The first non-OK status wins, in argument order: with notBlank then length,
					// a blank value reports only "Cannot be blank".
					for (Function validator : validators) {
						Object status = validator.apply(value);
						// A null status counts as OK.
						if (status != null && !((IStatus) status).isOK()) {
							return (IStatus) status;
						}
					}
					return ValidationStatus.ok();
				}
			};
		}
		
		// A null model-to-target strategy keeps the default for that direction.
		Binding binding = bindValue(target, model, strategy, null);
		if (strategy != null) {
			// Only validated bindings are decorated, so bindings without validators never show
			// overlays.
			decorate(binding);
		}
		
		if (validators != null) {
        	// The target value is read once; each validator is run with it only to learn which
        	// observables it reads.
        	final Object targetVal = target.getValue();
        	final Runnable trackValidators = () -> {
	        	Consumer<Object> applyValidator = it -> {
	        		try {
	        			((Function<Object, IStatus>) it).apply(targetVal);
	        		} catch (Throwable t) {
	        			// validator errors are ignored, only the observables read matter here
	        		}
	        	};
	        	((List<Function<Object, IStatus>>) Conversions.doWrapArray(validators)).forEach(applyValidator);
        	};
        	
        	// Collects every observable read while the validators run; errors are swallowed above,
        	// so a failing validator still reports what it read before failing. Reads made only on
        	// branches not taken for this value are not collected.
        	IObservable[] observables = ObservableTracker.runAndMonitor(trackValidators, null, null);
            
        	// Pushing the widget value again runs doSet and thus the validators, so a validator
        	// that reads another field's observable is rechecked when that field changes.
        	Procedures.Procedure1<Object> updateTarget = it -> binding.updateTargetToModel();
        	Procedures.Procedure1<Object> changeListener = updateTarget;
        	
            IChangeListener validatorListener = new IChangeListener() {
            	
            	@Override
            	public void handleChange(ChangeEvent event) {
            		changeListener.apply(event);
            	}
            };
            // The same listener instance is added to each observable, which lets the removal code
            // detach it using the stored reference.
            Consumer<IObservable> addListener = it -> it.addChangeListener(validatorListener);
            
            ((List<IObservable>) Conversions.doWrapArray(observables)).forEach(addListener);
            // removed again when the binding leaves the context
            validationListeners.put(binding, new ValidationListener(observables, validatorListener));
        }
		
		result = binding;
		return result;
	}

	@Pure
	public IObservableValue<ValidationStatusProvider> getValidationStatus() {
		return validationStatus;
	}
	
	@Accessors(AccessorType.PUBLIC_GETTER)
	private final IObservableValue<ValidationStatusProvider> validationStatus = 
			new ComputedValue<ValidationStatusProvider>() {
				
		@Override
		protected ValidationStatusProvider calculate() {
			ValidationStatusProvider result = null;
			int maxSeverity = IStatus.OK;
			ValidationStatusProvider maxSeverityProvider = null;
			IObservableList<ValidationStatusProvider> providers = getValidationStatusProviders();
			for (ValidationStatusProvider provider : providers) {
				IStatus status = provider.getValidationStatus().getValue();
				int severity = status.getSeverity();
				// Only a strictly greater severity replaces the current one, so the first provider
				// with the highest severity wins: statuses WARNING, ERROR, ERROR select the second
				// provider. CANCEL (8) ranks above ERROR (4).
				boolean _greaterThan = (severity > maxSeverity);
				if (_greaterThan) {
					maxSeverity = status.getSeverity();
					maxSeverityProvider = provider;
				}
			}
			// Null when every provider is OK or the list is empty.
			result = maxSeverityProvider;
			return result;
		}
	};

	/**
	 * Built on the first getNotBlank call and then reused, so every caller gets the same function
	 * instance.
	 */
	@Lazy
	private Function<String, IStatus> notBlank;

	private Function<String, IStatus> initNotBlank() {
		Function<String, IStatus> validator = it -> {
			IStatus result = null;
			// isBlank treats null, empty and whitespace-only strings as blank, so "  " fails and "
			// a " passes.
			boolean _isBlank = StringUtils.isBlank(it);
			if (_isBlank) {
				return ValidationStatus.error("Cannot be blank");
			}
			result = ValidationStatus.ok();
			return result;
		};
		
		return validator;
	}

	public Function<String, IStatus> getNotBlank() {
		if (notBlank==null) {
			notBlank = initNotBlank();
		}
		return notBlank;
	}
}
