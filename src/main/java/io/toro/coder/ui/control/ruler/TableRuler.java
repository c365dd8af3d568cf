/*
 * Ruler for a TableViewer. A flat table adds no elements below each top-level element, and every
 * table item is handed over for painting. Bounds and hit testing come straight from the Table, and
 * the header height serves as the vertical offset.
 */
package io.toro.coder.ui.control.ruler;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.xtext.xbase.lib.Conversions;

@SuppressWarnings("all")
public class TableRuler extends AbstractViewerRuler<TableViewer> {
  public TableRuler(final Composite parent) {
    super(parent);
  }
  
  /**
   * Table rows have no children, so the top-level elements alone are the visible ones.
   */
  @Override
  protected void getVisibleElements(final IStructuredContentProvider provider, final List<Object> visibleElements, final Object element) {
  }
  
  @Override
  protected List<Item> getVisibleItems() {
    final Table table = this.viewer.getTable();
    // Returns every item in the table, not only those scrolled into view.
    final TableItem[] items = table.getItems();
    return ((List<Item>)Conversions.doWrapArray(items));
  }
  
  @Override
  public Rectangle getItemBounds(final Item item) {
    return ((TableItem) item).getBounds();
  }
  
  @Override
  public Item getItem(final Point pt) {
    Table _table = this.viewer.getTable();
    return _table.getItem(pt);
  }
  
  @Override
  public int getVerticalOffset() {
    Table _table = this.viewer.getTable();
    // The ruler starts below the column header row.
    return _table.getHeaderHeight();
  }
}
