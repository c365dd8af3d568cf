/*
 * Finds the UndoManager for whatever the user has active and asks it to redo. For an E4PartWrapper
 * it reads the non-public wrappedPart field by reflection and adapts the MPart's object; any other
 * part is asked through its own getAdapter. If that yields nothing, the active editor is asked. If
 * there is still no manager, the command does nothing.
 */
package io.toro.coder.ui.handlers;

import io.toro.coder.core.operation.UndoManager;

import java.lang.reflect.Field;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.E4PartWrapper;
import org.slf4j.LoggerFactory;

/**
 * Resolves the {@link UndoManager} from the active part or editor in order to redo the last command.
 *
 */
public class RedoHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        if (part != null) {
            UndoManager undoManager = null;
            if (part instanceof E4PartWrapper) {
                // If E4 part is selected, we need to lookup the undo manager via Adapters
                // in order to obtain the IAdaptable wrapped by E4PartWrapper
                Field partField = FieldUtils.getField(E4PartWrapper.class, "wrappedPart", true); //$NON-NLS-1$
                // getField returns null when no such field exists; the lookup is then skipped and
                // the editor fallback below is tried.
                if (partField != null) {
                    try {
                        MPart mPart = (MPart) partField.get(part);
                        undoManager = Adapters.adapt(mPart.getObject(), UndoManager.class);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        // The failure is only logged, so execution continues to the editor
                        // fallback with no manager.
                        LoggerFactory.getLogger(RedoHandler.class).error("Failed to retrieve wrappedPart from E4PartWrapper", e); //$NON-NLS-1$
                    }
                }
            } else {
                undoManager = part.getAdapter(UndoManager.class);
            }
            
            // Reached both when the part has no UndoManager and when the reflective lookup failed.
            if (undoManager == null) {
                IEditorPart editor = HandlerUtil.getActiveEditor(event);
                if (editor != null) {
                    undoManager = editor.getAdapter(UndoManager.class);
                }
            }
            
            if (undoManager != null) {
                undoManager.redo();
            }
        }
        // Returns null in every case.
        return null;
    }

}
