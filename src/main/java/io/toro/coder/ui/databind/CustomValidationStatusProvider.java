package io.toro.coder.ui.databind;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.core.databinding.ValidationStatusProvider;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.ObservableTracker;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.xtext.xbase.lib.Conversions;

/**
 * Valide le modèle à l'aide de fonctions de validation, déclenchées à chaque changement du modèle.
 * <br>
 * En plus, comme la fonction n'est pas déclenchée pour toutes les extrémités de la chaine, le validateur écoute
 * aussi les observables lus par les fonctions de validation pour se recalculer
 */
/* package private */ class CustomValidationStatusProvider extends ValidationStatusProvider {

	@Override
	public IObservableList<IObservable> getTargets() {
		return targets;
	}

	@Override
	public IObservableList<IObservable> getModels() {
		return models;
	}

	@Override
	public IObservableValue<IStatus> getValidationStatus() {
		return validationStatus;
	}

	private final IObservableList<IObservable> targets = new WritableList<IObservable>();
	
	private final IObservableList<IObservable> models = new WritableList<IObservable>();
	
	/**
	 * Starts as OK, so the status stays OK until the first model change or recompute.
	 */
	private final IObservableValue<IStatus> validationStatus = new WritableValue<IStatus>(ValidationStatus.ok(), IStatus.class);

	private final Function<?, IStatus>[] validators;

	@SuppressWarnings("unchecked")
	public CustomValidationStatusProvider(IObservable target, IObservable model, Function<?, IStatus>... validators) {
		this.targets.add(target);
		this.models.add(model);
		this.model = model;
		this.validators = validators;
		// This listener is removed in dispose. The listeners on the observables read by the
		// validators are removed there too.
		model.addChangeListener(modelChangeListener);

		// on va distinguer les observables récoltés d'après la fonction de validation pour y ajouter un listener qui nous permet de tout lier
        if (validators != null) {
        	// Validators get the model's current value if the model is an IObservableValue, and
        	// the observable itself otherwise. computeValidationStatus applies the same rule.
        	final Object modelVal = model instanceof IObservableValue ? ((IObservableValue<?>) model).getValue() : model;
        	final Runnable trackValidators = () -> {
	        	Consumer<Object> applyValidator = it -> {
	        		try {
	        			((Function<Object, IStatus>) it).apply(modelVal);
	        		} catch (Throwable t) {
	        			// les erreurs des validateurs sont ignorées, seuls les observables lus comptent ici
	        		}
	        	};
	        	((List<Function<Object, IStatus>>) Conversions.doWrapArray(validators)).forEach(applyValidator);
        	};
        	
        	// The validators run once here only to record which observables they read. Their
        	// results and any exceptions are discarded, so a validator that throws still
        	// contributes what it read before throwing.
        	IObservable[] observables = ObservableTracker.runAndMonitor(trackValidators, null, null);
            
            IChangeListener changeListener = new IChangeListener() {
            	
            	@Override
            	public void handleChange(ChangeEvent event) {
            		handleModelChanged(event);
            	}
            };
            
            // Each observable a validator read now triggers revalidation. This way the status
            // follows data that the model itself does not report as changed.
            Consumer<IObservable> addListener = it -> it.addChangeListener(changeListener);
            ((List<IObservable>) Conversions.doWrapArray(observables)).forEach(addListener);
            // retiré des observables dans dispose
            validationListener = new ValidationListener(observables, changeListener);
        }
	}
	
	/**
	 * Fait relancer une validation
	 */
	/* package private */ void recompute() {
		// The event is not used, so null is enough to force a fresh computation.
		handleModelChanged(null);
	}

	private final IObservable model;
	
	private ValidationListener validationListener;
	
    private final IChangeListener modelChangeListener = it -> handleModelChanged(it);
	
	private void handleModelChanged(ChangeEvent event) {
        validationStatus.setValue(computeValidationStatus());
    }
	
	@SuppressWarnings("unchecked")
	private IStatus computeValidationStatus() {
		// OK par défaut
		IStatus result = new Status(IStatus.OK, "io.toro.coder.ui", "OK");
		if (validators != null) {
			// Validators run in the order given, and the first non-OK status wins. A null result
			// counts as OK. With a null array the status is always OK.
			for (Function<?, IStatus> validator: validators) {
				final Object value = model instanceof IObservableValue ? ((IObservableValue<?>) model).getValue() : model;
				// Unlike during tracking, an exception thrown here is not caught. It propagates
				// out of handleModelChanged.
				IStatus status = ((Function<Object, IStatus>)validator).apply(value);
				if (status != null && !status.isOK()) {
					result = status;
					break;
				}
			}
		}
		return result;
	}
	
	@Override
	public void dispose() {
		model.removeChangeListener(modelChangeListener);
		// validationListener is only set when validators were given.
		if (validationListener != null) {
			for (IObservable observable : validationListener.getObservables()) {
				observable.removeChangeListener(validationListener.getChangeListener());
			}
		}
		super.dispose();
	}

}
