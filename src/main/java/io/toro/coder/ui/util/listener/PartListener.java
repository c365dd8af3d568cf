package io.toro.coder.ui.util.listener;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Interface for when parts of the UI change.
 * <p>
 * This is a convenient extension of {@link IPartListener2} that implements all
 * {@code partX} methods with empty behavior so that clients only need to implement
 * specific methods listed by {@link IPartListener2}.
 *
 */
public interface PartListener extends IPartListener2 {

    /**
     * Every callback is an empty default, so implementers override only the part events they care
     * about. Any event left unoverridden is silently ignored and never reaches other handlers.
     */
    @Override
    default void partActivated(final IWorkbenchPartReference partRef) {
    }

    @Override
    default void partBroughtToTop(final IWorkbenchPartReference partRef) {
    }

    @Override
    default void partClosed(final IWorkbenchPartReference partRef) {
    }

    @Override
    default void partDeactivated(final IWorkbenchPartReference partRef) {
    }

    @Override
    default void partOpened(final IWorkbenchPartReference partRef) {
    }

    @Override
    default void partHidden(final IWorkbenchPartReference partRef) {
    }

    @Override
    default void partVisible(final IWorkbenchPartReference partRef) {
    }

    @Override
    default void partInputChanged(final IWorkbenchPartReference partRef) {
    }
}
