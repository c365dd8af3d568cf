/*
 * Immutable bundle handed to listeners and to a proposal's apply: control, undo manager, key
 * modifier mask, selection and target. The adapter builds one before the popup shows, with
 * SWT.NONE, an empty selection and a null target. When a proposal is selected it builds another,
 * with the popup's modifier and the selection and target read at opening.
 */
package io.toro.coder.ui.contentassist;

import io.toro.coder.core.operation.UndoManager;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public class ContentAssistContext {

    private final Control control;

    private final UndoManager undoManager;

    private final int modifier;

    private final ISelection selection;

    private final Object target;

    public ContentAssistContext(Control control, UndoManager undoManager, int modifier, ISelection selection,
                                Object target) {
        this.control = control;
        this.undoManager = undoManager;
        this.modifier = modifier;
        this.selection = selection;
        this.target = target;
    }

    public Control getControl() {
        return control;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    public int getModifier() {
        return modifier;
    }

    public ISelection getSelection() {
        return selection;
    }

    public Object getTarget() {
        return target;
    }
}
