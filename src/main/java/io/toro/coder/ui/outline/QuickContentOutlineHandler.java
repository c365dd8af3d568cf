/*
 * Opens the quick outline popup for the active part, but only when that part adapts to
 * QuickContentOutlineAdapter; otherwise the command does nothing. The command's current structured
 * selection goes to the popup, and execute always returns null.
 */
package io.toro.coder.ui.outline;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.handlers.HandlerUtil;

public class QuickContentOutlineHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        var part = HandlerUtil.getActivePart(event);
        if (part == null) {
            return null;
        }

        // Adapters.adapt also consults IAdaptable and the platform adapter manager, not just a
        // direct instanceof check.
        var outlineProvider = Adapters.adapt(part, QuickContentOutlineAdapter.class);
        if (outlineProvider == null) {
            return null;
        }

        var selection = HandlerUtil.getCurrentStructuredSelection(event);
        var popup = new QuickContentOutlinePopup(HandlerUtil.getActiveShell(event), outlineProvider, selection);
        popup.open();
        return null;
    }
}
