package io.toro.coder.core.util;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Turns exceptions into statuses.
 */
public final class ExceptionUtil {

    private static final String PLUGIN_ID = "io.toro.coder.ui";

    private ExceptionUtil() {
    }

    /**
     * @return an error status with the given message whose children are the exception and each of its causes
     */
    public static MultiStatus createMultiStatus(String message, Throwable t) {
        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, message, t);
        for (Throwable cause : ExceptionUtils.getThrowableList(t)) {
            status.add(new Status(IStatus.ERROR, PLUGIN_ID, cause.toString()));
        }
        return status;
    }

    /**
     * @return an error status with the given message, or the exception's message when it is {@code null}
     */
    public static IStatus toStatus(String message, Throwable t) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message != null ? message : t.getMessage(), t);
    }
}
