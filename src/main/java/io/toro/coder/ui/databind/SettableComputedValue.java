/*
 * Observable value that is recomputed from a supplier on demand and can also be written back
 * through an optional consumer.
 */
package io.toro.coder.ui.databind;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;

public class SettableComputedValue<T> extends ComputedValue<T> {

    private final Supplier<T> supplier;

    private final Consumer<T> consumer;

    private SettableComputedValue(Supplier<T> supplier, Consumer<T> consumer) {
        this.supplier = Objects.requireNonNull(supplier, "null supplier");
        this.consumer = consumer;
    }

    /**
     * Setting a value equal to the current one does nothing. Otherwise the value is marked stale,
     * the consumer (if any) applies the new value, and the value is marked stale again in case it
     * was recomputed while the consumer ran, so the next read calls the supplier and reflects the
     * change. With no consumer, a set only forces a recompute.
     */
    @Override
    protected void doSetValue(T value) {
        T oldValue = getValue();
        if (!Objects.equals(oldValue, value)) {
            makeDirty();
            if (consumer != null) {
                consumer.accept(value);
            }
            makeDirty();
        }
    }

    @Override
    protected T calculate() {
        return supplier.get();
    }

    public static <T> IObservableValue<T> create(Supplier<T> supplier) {
        return new SettableComputedValue<T>(supplier, null);
    }

    public static <T> IObservableValue<T> create(Supplier<T> supplier, Consumer<T> consumer) {
        return new SettableComputedValue<T>(supplier, consumer);
    }

}
