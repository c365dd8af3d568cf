/*
 * Adds a column to a JFace TableViewer and configures it in a chain. Header text and the resize
 * and move flags go to the underlying SWT TableColumn. Label, text and editing providers go to the
 * TableViewerColumn. Width is recorded in a TableColumnLayout supplied by the caller rather than
 * on the column, and build() returns the TableViewerColumn.
 */
package io.toro.coder.ui.control.builder;

import java.util.function.Function;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

public class TableColumnViewerBuilder {

    private TableViewerColumn tableViewerColumn;
    /**
     * Cached at construction so that the column-level setters and the layout methods all target
     * the same SWT column.
     */
    private TableColumn tableColumn;

    protected TableColumnViewerBuilder(TableViewerColumn tableViewerColumn) {
        this.tableViewerColumn = tableViewerColumn;
        this.tableColumn = tableViewerColumn.getColumn();
    }

    public static TableColumnViewerBuilder newTableColumnViewer(TableViewer tableViewer) {
        return newTableColumnViewer(tableViewer, SWT.BORDER);
    }

    public static TableColumnViewerBuilder newTableColumnViewer(TableViewer tableViewer, int style) {
        return new TableColumnViewerBuilder(new TableViewerColumn(tableViewer, style));
    }

    public TableViewerColumn build() {
        return tableViewerColumn;
    }

    public TableColumnViewerBuilder columnName(String columnName) {
        tableColumn.setText(columnName);
        return this;
    }

    public TableColumnViewerBuilder resizable(boolean resizable) {
        tableColumn.setResizable(resizable);
        return this;
    }

    public TableColumnViewerBuilder moveable(boolean moveable) {
        tableColumn.setMoveable(moveable);
        return this;
    }

    public TableColumnViewerBuilder labelProvider(CellLabelProvider labelProvider) {
        tableViewerColumn.setLabelProvider(labelProvider);
        return this;
    }

    /**
     * Wraps the function in a ColumnLabelProvider whose getText casts each row element to T. The
     * cast is unchecked, so a row of another type fails only when the function uses it. This
     * replaces any label provider set earlier.
     */
    public <T> TableColumnViewerBuilder textProvider(Function<T, String> textProvider) {
        tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @SuppressWarnings("unchecked")
            @Override
            public String getText(Object element) {
                return textProvider.apply((T) element);
            }
        });
        return this;
    }

    public TableColumnViewerBuilder editingSupport(EditingSupport editingSupport) {
        tableViewerColumn.setEditingSupport(editingSupport);
        return this;
    }

    /**
     * Weighted columns share the width left over after pixel columns, in proportion to their
     * weights. For example, weights 1 and 3 take one quarter and three quarters of that space.
     * This resizable flag belongs to the layout data and is separate from resizable() on the
     * column.
     */
    public TableColumnViewerBuilder weight(TableColumnLayout layout, int weight, boolean resizable) {
        layout.setColumnData(tableColumn, new ColumnWeightData(weight, resizable));
        return this;
    }

    /**
     * Gives the column a fixed width in pixels within the layout. A later weight or pixel call for
     * the same column replaces it.
     */
    public TableColumnViewerBuilder pixel(TableColumnLayout layout, int width, boolean resizable) {
        layout.setColumnData(tableColumn, new ColumnPixelData(width, resizable));
        return this;
    }

}
