/*
 * Gathers quick fixes for the first selected element. It asks the active part's QuickFixAdapter
 * for that element's markers, then asks the IDE marker help registry for each marker's
 * resolutions. When no marker has any resolution, it shows an information dialog; otherwise it
 * opens a QuickFixPopup placed at the adapter's insertion point. execute always returns null.
 */
package io.toro.coder.ui.quickfix;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IMarkerHelpRegistry;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.IDE;

public class QuickFixHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
        // With nothing selected, there is no element to ask the adapter about.
        if (selection == null || selection.isEmpty()) {
            return null;
        }

        var locatable = selection.getFirstElement();
        var part = HandlerUtil.getActivePart(event);
        if (part == null) {
            return null;
        }

        // Only the part's own getAdapter is consulted here.
        QuickFixAdapter quickFixAdapter = part.getAdapter(QuickFixAdapter.class);
        if (quickFixAdapter == null) {
            return null;
        }

        // LinkedHashMultimap keeps markers in the order getMarkers returned them and stores a
        // repeated marker-resolution pair once. Markers with no resolutions never become keys, so
        // the popup lists only fixable markers.
        Multimap<IMarker, IMarkerResolution> markerToResolution = LinkedHashMultimap.create();
        List<IMarker> markers = quickFixAdapter.getMarkers(locatable);
        IMarkerHelpRegistry registry = IDE.getMarkerHelpRegistry();
        for (var marker : markers) {
            IMarkerResolution[] resolutions = registry.getResolutions(marker);
            if (resolutions != null && resolutions.length > 0) {
                markerToResolution.putAll(marker, Arrays.asList(resolutions));
            }
        }

        if (markerToResolution.isEmpty()) {
            MessageDialog.openInformation(HandlerUtil.getActiveShell(event), "No Quick Fixes",
                                          "No quick fixes found.");
            return null;
        }

        QuickFixPopup popup = new QuickFixPopup(HandlerUtil.getActiveShell(event), markerToResolution);
        // A null point, which is the adapter's default, leaves placement to the popup's default
        // location.
        popup.setInitialLocation(quickFixAdapter.getInsertionPoint(locatable));
        popup.open();
        return null;
    }
}
