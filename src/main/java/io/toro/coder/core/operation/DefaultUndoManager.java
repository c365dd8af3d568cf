/*
 * Routes undoable operations through the workbench operation history and tags each one with a
 * context owned by this manager. Undo, redo and flushing therefore act only on the operations this
 * manager executed. Failures to execute, undo or redo are logged and not rethrown, so callers get
 * no signal that they failed.
 */
package io.toro.coder.core.operation;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link UndoManager} on the workbench operation history, with its own undo context.
 */
public class DefaultUndoManager implements UndoManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultUndoManager.class);

    /**
     * The context is keyed to this manager instance, so each manager gets its own undo and redo
     * stack in the shared history.
     */
    private final IUndoContext undoContext = new ObjectUndoContext(this);

    @Override
    public IUndoContext getUndoContext() {
        return undoContext;
    }

    @Override
    public void execute(IUndoableOperation operation) {
        // The context has to be added before execute, because the history files the operation
        // under the contexts it carries when it runs.
        operation.addContext(undoContext);
        try {
            history().execute(operation, null, null);
        } catch (ExecutionException e) {
            logger.error("Failed to execute operation", e);
        }
    }

    @Override
    public void undo() {
        try {
            history().undo(undoContext, null, null);
        } catch (ExecutionException e) {
            logger.error("Failed to undo", e);
        }
    }

    @Override
    public void redo() {
        try {
            history().redo(undoContext, null, null);
        } catch (ExecutionException e) {
            logger.error("Failed to redo", e);
        }
    }

    @Override
    public void flushUndoContext() {
        // Clears both the undo and the redo entries of this context but keeps the context itself
        // in use, so the manager still works afterward.
        history().dispose(undoContext, true, true, false);
    }

    private static IOperationHistory history() {
        // The history is looked up on every call rather than cached, so a running workbench is
        // needed whenever any of these methods runs.
        return PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
    }
}
