package io.toro.coder.core.operation;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;

/**
 * Executes, undoes and redoes operations under one undo context.
 */
public interface UndoManager {

    IUndoContext getUndoContext();

    void execute(IUndoableOperation operation);

    void undo();

    void redo();

    void flushUndoContext();
}
