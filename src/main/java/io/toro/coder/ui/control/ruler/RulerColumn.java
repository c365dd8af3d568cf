/*
 * Defines one column of a tree ruler: per-element text, image, tooltip, alignment, width and font,
 * plus optional hooks for width recomputation, context-menu contributions and double-click
 * handling.
 */
package io.toro.coder.ui.control.ruler;

import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public interface RulerColumn {

    String getText(Object element);

    Image getImage(Object element);

    String getToolTipText(Object element);

    int getAlignment();

    int getWidth();

    /**
     * Called with the elements in visible-row order whenever the ruler refreshes; the default
     * leaves the width unchanged.
     */
    default void computeWidth(List<Object> visibleElements) {
    }

    Font getFont();

    default void fillMenu(IMenuManager menuManager, ISelection selection) {
    }

    default void onDoubleClick(ISelection selection) {
    }
}
