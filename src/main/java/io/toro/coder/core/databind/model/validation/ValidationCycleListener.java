package io.toro.coder.core.databind.model.validation;

import org.eclipse.core.runtime.IStatus;

/**
 * Follows the validation cycles of a {@link ModelValidator}: {@link #clear()}, then {@link #putStatus} or
 * {@link #clearStatus} per validated element, then {@link #validationDone()}.
 */
public interface ValidationCycleListener {

    void clear();

    void clearStatus(Object element);

    void putStatus(Object element, IStatus status);

    void validationDone();
}
