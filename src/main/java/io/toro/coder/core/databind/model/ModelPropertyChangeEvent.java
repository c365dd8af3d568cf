package io.toro.coder.core.databind.model;

import java.beans.PropertyChangeEvent;

/**
 * A property change of a {@link Model}. Events delivered to "changed" listeners keep the name of the property
 * that really changed in {@link #getSourcePropertyName()}.
 */
public class ModelPropertyChangeEvent extends PropertyChangeEvent {

    private static final long serialVersionUID = 1L;

    private final String sourcePropertyName;

    public ModelPropertyChangeEvent(Object source, String propertyName, String sourcePropertyName, Object oldValue,
            Object newValue) {
        super(source, propertyName, oldValue, newValue);
        this.sourcePropertyName = sourcePropertyName;
    }

    public String getSourcePropertyName() {
        return sourcePropertyName;
    }
}
