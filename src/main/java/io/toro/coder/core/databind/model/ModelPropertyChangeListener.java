package io.toro.coder.core.databind.model;

/**
 * Listener of the {@link ModelPropertyChangeEvent}s of a {@link Model}.
 */
public interface ModelPropertyChangeListener {

    void modelPropertyChange(ModelPropertyChangeEvent e);
}
