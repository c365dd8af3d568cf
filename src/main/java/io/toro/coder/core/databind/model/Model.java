package io.toro.coder.core.databind.model;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observable model object. Every property change is told to the listeners of all properties, to the listeners of
 * that property, and to the listeners of {@link #CHANGED} (with the changed property as source property name).
 */
public class Model {

    /** Pseudo property whose listeners hear about every property change. */
    public static final String CHANGED = "changed";

    private final List<ModelPropertyChangeListener> listeners = new CopyOnWriteArrayList<>();

    private final Map<String, List<ModelPropertyChangeListener>> namedListeners = new ConcurrentHashMap<>();

    public void addModelPropertyChangeListener(ModelPropertyChangeListener listener) {
        listeners.add(listener);
    }

    public void addModelPropertyChangeListener(String propertyName, ModelPropertyChangeListener listener) {
        namedListeners.computeIfAbsent(propertyName, name -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * Removes the listener from all properties, whether it was added for all of them or per property name.
     */
    public void removePropertyChangeListener(ModelPropertyChangeListener listener) {
        listeners.remove(listener);
        namedListeners.values().forEach(list -> list.remove(listener));
    }

    public void removePropertyChangeListener(String propertyName, ModelPropertyChangeListener listener) {
        List<ModelPropertyChangeListener> list = namedListeners.get(propertyName);
        if (list != null) {
            list.remove(listener);
        }
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (oldValue != null && Objects.equals(oldValue, newValue)) {
            return;
        }
        ModelPropertyChangeEvent event = new ModelPropertyChangeEvent(this, propertyName, propertyName, oldValue,
                newValue);
        listeners.forEach(l -> l.modelPropertyChange(event));
        namedListeners.getOrDefault(propertyName, List.of()).forEach(l -> l.modelPropertyChange(event));
        if (!CHANGED.equals(propertyName)) {
            ModelPropertyChangeEvent changed = new ModelPropertyChangeEvent(this, CHANGED, propertyName, oldValue,
                    newValue);
            namedListeners.getOrDefault(CHANGED, List.of()).forEach(l -> l.modelPropertyChange(changed));
        }
    }
}
