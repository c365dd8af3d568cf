package io.toro.coder.ui.util.listener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * Interface for when return is pressed.
 *
 */
public interface ReturnPressedListener extends KeyPressedListener {

    /**
     * Handle the return key press for the overriding widget.
     */
    void returnPressed();

    @Override
    default void pressed(final KeyEvent e) {
        // Only SWT.CR triggers the action; the keypad Enter key reports SWT.KEYPAD_CR and is not
        // matched.
        if (e.keyCode == SWT.CR) {
            returnPressed();
        }
    }
}
