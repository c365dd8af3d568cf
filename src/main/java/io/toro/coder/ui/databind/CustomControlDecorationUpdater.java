/*
 * Picks the icon for validation decorations: warning and error statuses get the plugin's own
 * overlay images, and every other severity keeps the inherited choice.
 */
package io.toro.coder.ui.databind;

import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationUpdater;
import org.eclipse.swt.graphics.Image;

/* package private */ class CustomControlDecorationUpdater extends ControlDecorationUpdater {

    @Override
    protected Image getImage(IStatus status) {
        switch (status.getSeverity()) {
            case IStatus.WARNING:
                return CoderUIPlugin.getImage("warning_overlay");
            case IStatus.ERROR:
                return CoderUIPlugin.getImage("error_overlay");
            default:
                // Reached for OK, INFO and CANCEL, because the switch only matches exact WARNING
                // and ERROR values.
                return super.getImage(status);
        }
    }
}
