package io.toro.coder.ui.util.listener;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * Interface for when key is released.
 * <p>
 * This is a more convenient extension of {@link KeyListener} that allows
 * clients to implement a {@link #pressed} method for when a key event
 * occurs. It is convenient when limited key event conditions are possible.
 *
 */
public interface KeyReleasedListener extends KeyListener {

    /**
     * Handle a key released event for the overriding widget.
     *
     * @param e {@link KeyEvent} event
     */
    void pressed(final KeyEvent e);

    /**
     * Key presses are ignored here; only releases reach the handler.
     */
    @Override
    default void keyPressed(final KeyEvent e) {
    }

    @Override
    default void keyReleased(final KeyEvent e) {
        // Releases are routed to the method named pressed, so implementers must treat that method
        // as the release handler.
        pressed(e);
    }
}
