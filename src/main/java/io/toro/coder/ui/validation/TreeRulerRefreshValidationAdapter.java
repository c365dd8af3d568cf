/*
 * Listens to validation cycles only to repaint a tree ruler. Per-element status calls are ignored,
 * and when a cycle finishes the ruler's update is queued on its display unless the ruler is
 * disposed.
 */
package io.toro.coder.ui.validation;

import io.toro.coder.core.databind.model.validation.ValidationCycleListener;
import io.toro.coder.ui.control.ruler.TreeRuler;

import org.eclipse.core.runtime.IStatus;

public class TreeRulerRefreshValidationAdapter implements ValidationCycleListener {

    private TreeRuler treeRuler;

    public TreeRulerRefreshValidationAdapter(TreeRuler treeRuler) {
        this.treeRuler = treeRuler;
    }

    @Override
    public void clear() { }

    @Override
    public void clearStatus(Object element) { }

    @Override
    public void putStatus(Object element, IStatus status) { }

    @Override
    public void validationDone() {
        if (!treeRuler.isDisposed()) {
            // asyncExec queues the repaint on the UI thread without waiting, so validationDone can
            // be called from any thread.
            treeRuler.getDisplay().asyncExec(() -> treeRuler.updateRulers());
        }
    }

}
