/*
 * Adapts a JFace TreeViewer to the ContentAssistControlAdapter contract, passing selection reads
 * and writes through to the viewer and locating the popup anchor. The target is the first element
 * of the viewer's structured selection. getInsertionBounds first maps that element back to its
 * tree item, then falls back to the first selected widget item, and finally to a one-row strip of
 * the whole tree. Setting a selection also reveals its first element, so a nested item becomes
 * visible.
 */
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * {@link ContentAssistControlAdapter} implementation for a {@link TreeViewer}
 * input control.
 * 
 * 
 */
public class TreeViewerContentAssistControlAdapter implements ContentAssistControlAdapter {

    /**
     * The TreeViewer
     */
    protected TreeViewer treeViewer;

    /**
     * Construct with a TreeViewer
     * 
     * @param treeViewer
     */
    public TreeViewerContentAssistControlAdapter(TreeViewer treeViewer) {
        this.treeViewer = treeViewer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see io.toro.coder.ui.contentassist.ContentAssistControlAdapter#
     * getInsertionBounds()
     */
    @Override
    public Rectangle getInsertionBounds() {
        Object target = getTarget();

        if (target != null) {
            // Only a TreeItem result supplies bounds here. Any other result falls through to the
            // widget selection below.
            Widget widget = treeViewer.testFindItem(target);
            if (widget instanceof TreeItem) {
                return ((TreeItem) widget).getBounds();
            }
        }

        if (treeViewer.getTree().getSelection().length > 0) {
            TreeItem item = treeViewer.getTree().getSelection()[0];
            return item.getBounds();
        } else {
            // Without any selected item, the tree's rectangle is cut to one item's height. For
            // example, a tree 400 high with 18-pixel rows gives an 18-high strip at its top.
            Rectangle bounds = treeViewer.getTree().getBounds();
            bounds.height = treeViewer.getTree().getItemHeight();
            return bounds;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see io.toro.coder.ui.contentassist.ContentAssistControlAdapter#
     * getSelection()
     */
    @Override
    public ISelection getSelection() {
        return treeViewer.getSelection();
    }

    /*
     * (non-Javadoc)
     * 
     * @see io.toro.coder.ui.contentassist.ContentAssistControlAdapter#
     * setSelection(org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void setSelection(ISelection selection) {
        treeViewer.setSelection(selection);
        // Only a structured selection is revealed, and only its first element.
        if (selection instanceof IStructuredSelection) {
            treeViewer.reveal(((IStructuredSelection) selection).getFirstElement());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see io.toro.coder.ui.contentassist.ContentAssistControlAdapter#
     * getTarget()
     */
    @Override
    public Object getTarget() {
        return treeViewer.getStructuredSelection().getFirstElement();
    }

}
