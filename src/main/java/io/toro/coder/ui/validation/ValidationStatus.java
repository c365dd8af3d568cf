/*
 * Builds Eclipse Status objects tagged with the io.toro.coder.ui plug-in id and code 0, with a
 * static shortcut for each severity.
 */
package io.toro.coder.ui.validation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ValidationStatus extends Status {

    public ValidationStatus(int severity, String message, Throwable exception) {
        super(severity, "io.toro.coder.ui", 0, message, exception);
    }


    public ValidationStatus(int severity, String message) {
        super(severity, "io.toro.coder.ui", 0, message, null);
    }

    public static IStatus error(String message) {
        return new ValidationStatus(IStatus.ERROR, message);
    }

    /**
     * The ruler never shows an icon for a CANCEL status, although its message still appears in the
     * tooltip.
     */
    public static IStatus cancel(String message) {
        return new ValidationStatus(IStatus.CANCEL, message);
    }

    public static IStatus error(String message, Throwable exception) {
        return new ValidationStatus(IStatus.ERROR, message, exception);
    }

    public static IStatus warning(String message) {
        return new ValidationStatus(IStatus.WARNING, message);
    }

    public static IStatus info(String message) {
        return new ValidationStatus(IStatus.INFO, message);

    }

    /**
     * Returns the shared Status.OK_STATUS instead of a new ValidationStatus, so the result is not
     * an instance of this class.
     */
    public static IStatus ok() {
        return Status.OK_STATUS;

    }
}
