/*
 * Redraws a viewer ruler's rulers each time a validation cycle finishes, skipping the redraw once
 * the ruler has been disposed.
 */
package io.toro.coder.ui.validation;

import io.toro.coder.core.databind.model.validation.AbstractValidationCycleListener;
import io.toro.coder.ui.control.ruler.AbstractViewerRuler;

public class ViewerRulerRefreshValidationAdapter extends AbstractValidationCycleListener {
    private AbstractViewerRuler<?> viewerRuler;

    public ViewerRulerRefreshValidationAdapter(AbstractViewerRuler<?> viewerRuler) {
        this.viewerRuler = viewerRuler;
    }

    @Override
    public void validationDone() {
        if (!viewerRuler.isDisposed()) {
            // asyncExec queues the redraw on the ruler's display thread and returns without
            // waiting for it.
            viewerRuler.getDisplay().asyncExec(() -> viewerRuler.updateRulers());
        }
    }
}
