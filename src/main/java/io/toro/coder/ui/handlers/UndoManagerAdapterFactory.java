/*
 * Adapts an E4PartWrapper to an UndoManager by reading its non-public wrappedPart field
 * reflectively and adapting the MPart's object. Any other object, or a failed lookup, gives null.
 * UndoHandler and RedoHandler repeat this same lookup themselves.
 */
package io.toro.coder.ui.handlers;

import io.toro.coder.core.operation.UndoManager;

import java.lang.reflect.Field;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.ui.internal.E4PartWrapper;
import org.slf4j.LoggerFactory;

/**
 * Provides an adaptation from {@link E4PartWrapper} to a {@link UndoManager}.
 *
 */
public class UndoManagerAdapterFactory implements IAdapterFactory {

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        UndoManager undoManager = null;
        if (adaptableObject instanceof E4PartWrapper) {
            // The true argument forces access so the non-public field can be read.
            Field partField = FieldUtils.getField(E4PartWrapper.class, "wrappedPart", true); //$NON-NLS-1$
            if (partField != null) {
                try {
                    MPart mPart = (MPart) partField.get(adaptableObject);
                    undoManager = Adapters.adapt(mPart.getObject(), UndoManager.class);
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // Logged only; the method still returns normally with null.
                    LoggerFactory.getLogger(UndoManagerAdapterFactory.class).error("Failed to retrieve wrappedPart from E4PartWrapper", e); //$NON-NLS-1$
                }
            }
        }
        // Class.cast lets null through, so every failed lookup returns null; a found manager is
        // cast to the requested type.
        return adapterType.cast(undoManager);
    }

    @Override
    public Class<?>[] getAdapterList() {
        // The single type this factory offers, built afresh on each call.
        return new Class[] { UndoManager.class };
    }

}
