package io.toro.coder.core.databind.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Functional {@link PropertyChangeListener} that receives {@link ModelPropertyChangeEvent}s.
 */
public interface ModelPropertyChangeListener extends PropertyChangeListener {

    void modelPropertyChange(ModelPropertyChangeEvent e);

    @Override
    default void propertyChange(PropertyChangeEvent e) {
        modelPropertyChange(e instanceof ModelPropertyChangeEvent ? (ModelPropertyChangeEvent) e
                : new ModelPropertyChangeEvent(e.getSource(), e.getPropertyName(), e.getPropertyName(),
                        e.getOldValue(), e.getNewValue()));
    }
}
