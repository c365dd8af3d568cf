/*
 * Decides whether quick fixes are available for a workbench part. The test passes only when the
 * part adapts to QuickFixAdapter and its selection provider holds a structured selection with a
 * non-null first element. The adapter must also return a non-empty marker list for that element.
 * Resolutions are not checked, so QuickFixHandler can still report that none were found.
 */
package io.toro.coder.ui.quickfix;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public class QuickFixTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof IWorkbenchPart) {
            IWorkbenchPart part = (IWorkbenchPart) receiver;
            QuickFixAdapter problemProvider = part.getAdapter(QuickFixAdapter.class);
            if (problemProvider != null) {
                // Reads the part's own selection provider, while QuickFixHandler reads the
                // command's current selection.
                ISelection selection = part.getSite().getSelectionProvider().getSelection();
                if (selection instanceof IStructuredSelection) {
                    var first = ((IStructuredSelection) selection).getFirstElement();
                    if (first != null) {
                        List<IMarker> markers = problemProvider.getMarkers(first);
                        // A null list and an empty list both count as no quick fixes.
                        if (markers == null || markers.isEmpty()) {
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
