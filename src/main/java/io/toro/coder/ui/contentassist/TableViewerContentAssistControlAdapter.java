/*
 * Adapts a JFace TableViewer to the ContentAssistControlAdapter contract, so content assist can
 * read and change the table's selection and find where to anchor its popup. Selection calls pass
 * straight through to the viewer. The insertion bounds come from the first selected row or, when
 * nothing is selected, from the table's own bounds cut to one row high.
 */
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TableItem;

/**
 * {@link ContentAssistControlAdapter} implementation for a {@link TableViewer}
 * input control.
 * 
 * 
 */
public class TableViewerContentAssistControlAdapter implements ContentAssistControlAdapter {

    /**
     * The TableViewer
     */
    protected TableViewer tableViewer;

    /**
     * Construct with a TableViewer
     * 
     * @param tableViewer
     */
    public TableViewerContentAssistControlAdapter(TableViewer tableViewer) {
        this.tableViewer = tableViewer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see io.toro.coder.ui.contentassist.ContentAssistControlAdapter#
     * getInsertionBounds()
     */
    @Override
    public Rectangle getInsertionBounds() {
        // With several rows selected, only the first item in the widget's selection array sets the
        // bounds.
        if (tableViewer.getTable().getSelection().length > 0) {
            TableItem item = tableViewer.getTable().getSelection()[0];
            return item.getBounds();
        } else {
            Rectangle bounds = tableViewer.getTable().getBounds();
            // With no selection, the table's rectangle is narrowed to one item's height, giving a
            // one-row strip at its top. For example, a table 300 high with 20-pixel rows yields a
            // rectangle 20 high with the same x, y and width.
            bounds.height = tableViewer.getTable().getItemHeight();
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
        return tableViewer.getSelection();
    }

    /*
     * (non-Javadoc)
     * 
     * @see io.toro.coder.ui.contentassist.ContentAssistControlAdapter#
     * setSelection(org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void setSelection(ISelection selection) {
        tableViewer.setSelection(selection);
    }

    /*
     * (non-Javadoc)
     * 
     * @see io.toro.coder.ui.contentassist.ContentAssistControlAdapter#
     * getTarget()
     */
    @Override
    public Object getTarget() {
        // Yields null when the selection is empty, because getFirstElement of an empty structured
        // selection returns null.
        return tableViewer.getStructuredSelection().getFirstElement();
    }

}
