package io.toro.coder.core.databind.model.validation;

import org.eclipse.core.runtime.IStatus;

/**
 * {@link ValidationCycleListener} for listeners that only act when a validation cycle is done.
 */
public abstract class AbstractValidationCycleListener implements ValidationCycleListener {

    @Override
    public void clear() {
    }

    @Override
    public void clearStatus(Object element) {
    }

    @Override
    public void putStatus(Object element, IStatus status) {
    }

    @Override
    public abstract void validationDone();
}
