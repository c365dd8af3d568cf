package io.toro.coder.core.databind.model.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IStatus;

/**
 * Holds the statuses of model elements. Each {@link #validate()} cycle applies the caller's rule to every element
 * the caller supplies, keeps the statuses that are not OK and tells the {@link ValidationCycleListener}s.
 */
public class ModelValidator {

    private final Supplier<? extends Iterable<?>> elements;

    private final Function<Object, ? extends Collection<? extends IStatus>> rule;

    private final Map<Object, List<IStatus>> statuses = new LinkedHashMap<>();

    private final List<ValidationCycleListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param elements supplies the model elements to validate in each cycle
     * @param rule gives the statuses of one element
     */
    public ModelValidator(Supplier<? extends Iterable<?>> elements,
            Function<Object, ? extends Collection<? extends IStatus>> rule) {
        this.elements = elements;
        this.rule = rule;
    }

    /**
     * Runs a validation cycle.
     */
    public synchronized void validate() {
        statuses.clear();
        listeners.forEach(ValidationCycleListener::clear);
        for (Object element : elements.get()) {
            List<IStatus> problems = new ArrayList<>();
            for (IStatus status : rule.apply(element)) {
                if (!status.isOK()) {
                    problems.add(status);
                }
            }
            if (problems.isEmpty()) {
                listeners.forEach(l -> l.clearStatus(element));
            } else {
                statuses.put(element, problems);
                problems.forEach(s -> listeners.forEach(l -> l.putStatus(element, s)));
            }
        }
        listeners.forEach(ValidationCycleListener::validationDone);
    }

    public synchronized List<IStatus> getStatuses(Object element) {
        return new ArrayList<>(statuses.getOrDefault(element, List.of()));
    }

    public synchronized List<IStatus> getAllStatuses() {
        List<IStatus> all = new ArrayList<>();
        statuses.values().forEach(all::addAll);
        return all;
    }

    /**
     * @return the elements that have statuses
     */
    public synchronized List<Object> getElements() {
        return new ArrayList<>(statuses.keySet());
    }

    public synchronized boolean hasStatus() {
        return !statuses.isEmpty();
    }

    public void addValidationCycleListener(ValidationCycleListener listener) {
        listeners.add(listener);
    }

    public void removeValidationCycleListener(ValidationCycleListener listener) {
        listeners.remove(listener);
    }
}
