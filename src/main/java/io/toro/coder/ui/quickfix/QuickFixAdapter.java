package io.toro.coder.ui.quickfix;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.graphics.Point;

/**
 * Looked up on the active part by QuickFixHandler and QuickFixTester. getMarkers receives the
 * first element of the current selection.
 */
public interface QuickFixAdapter {

    /**
     * Returns a list of markers for the given {@code locatable}. The list
     * of markers will then be used to resolve any quick fixes found with
     * them.
     *
     * @param locatable the locatable
     */
    List<IMarker> getMarkers(Object locatable);

    /**
     * Returns the location at which the ui should attempt to place the
     * quick fix popup, or {@code null} to use the default location.
     *
     * @param locatable the locatable
     * @return the location to provide
     */
    default Point getInsertionPoint(Object locatable) {
        // Returning null leaves the popup at PopupDialog's default placement.
        return null;
    };
}
