/*
 * Abstracts a control for content assist: popup anchor bounds, a readable and settable selection,
 * and a target.
 */
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Rectangle;

public interface ContentAssistControlAdapter {

    Rectangle getInsertionBounds();

    ISelection getSelection();

    void setSelection(ISelection selection);

    Object getTarget();

}
