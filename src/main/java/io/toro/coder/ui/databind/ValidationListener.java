/*
 * Immutable value object that holds a group of observables together with the change listener tied
 * to them. Equality and hashing compare the observable array element by element rather than by
 * array identity. Two instances built from separate arrays holding equal observables, with an
 * equal listener, are therefore equal and can serve as map keys or set members.
 */
package io.toro.coder.ui.databind;

import java.util.Arrays;

import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.xtend.lib.annotations.Data;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Data
class ValidationListener {
    private final IObservable[] observables;

    private final IChangeListener changeListener;

    public ValidationListener(final IObservable[] observables, final IChangeListener changeListener) {
        this.observables = observables;
        this.changeListener = changeListener;
    }

    @Pure
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses deepHashCode to stay consistent with the deepEquals check in equals; a null array
        // or a null listener contributes 0.
        result = prime * result + ((this.observables== null) ? 0 : Arrays.deepHashCode(this.observables));
        result = prime * result + ((this.changeListener== null) ? 0 : this.changeListener.hashCode());
        return result;
    }

    @Pure
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a ValidationListener.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ValidationListener other = (ValidationListener) obj;
        if (this.observables == null) {
            if (other.observables != null) {
                return false;
            }
        } else if (!Arrays.deepEquals(this.observables, other.observables)) {
            return false;
        }
        if (this.changeListener == null) {
            if (other.changeListener != null) {
                return false;
            }
        } else if (!this.changeListener.equals(other.changeListener)) {
            return false;
        }
        return true;
    }

    @Pure
    @Override
    public String toString() {
        ToStringBuilder b = new ToStringBuilder(this);
        b.add("observables", this.observables);
        b.add("changeListener", this.changeListener);
        return b.toString();
    }

    /**
     * Returns the held array itself, so changing its elements through this getter also changes
     * equality and hash.
     */
    @Pure
    public IObservable[] getObservables() {
        return this.observables;
    }

    @Pure
    public IChangeListener getChangeListener() {
        return this.changeListener;
    }
}
