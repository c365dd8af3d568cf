/*
 * Draws a strip of columns beside a TreeViewer's tree, one row per visible tree item, kept in line
 * with the tree's vertical scroll position. Expand and collapse events recompute the visible
 * elements and let each column resize, while key, paint, wheel and scrollbar events only relayout
 * and repaint. Mouse handling maps a canvas point to a tree row so clicks select the row and
 * hovering shows the column's tooltip. RulerLayout places the ruler at the left of its composite
 * and gives the rest, after the gap, to the tree's parent. setTree must be called before the
 * canvas is painted or clicked.
 */
package io.toro.coder.ui.control.ruler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeRuler extends Canvas {

    private List<RulerColumn> rulers;

    private TreeViewer treeViewer;

    private Listener treeListener;

    private Listener eventListener;

    /**
     * Pixels between the ruler's right edge and the tree area; read only by RulerLayout, so a
     * change shows on the next layout.
     */
    private int gap;

    /**
     * Created on first text draw and reused for every cell; freed by the dispose listener.
     */
    private TextLayout textLayout;

    public TreeRuler(Composite parent) {
        super(parent, SWT.NO_FOCUS | SWT.DOUBLE_BUFFERED);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(this);
        this.rulers = new ArrayList<>();
        this.treeListener = this::treeStructureChanged;
        this.eventListener = this::treeChanged;
        MenuManager menuManager = new MenuManager();
        // The menu is emptied before each showing, so every column contributes afresh for the
        // current tree selection.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(mngr -> {
            ISelection selection = treeViewer.getSelection();
            this.rulers.forEach(ruler -> ruler.fillMenu(mngr, selection));
        });
        Menu menu = menuManager.createContextMenu(this);
        setMenu(menu);
        configureListeners();
        addListener(SWT.Dispose, e -> {
            if (this.textLayout != null) {
                this.textLayout.dispose();
            }
        });
    }

    /**
     * Clears the current list in place and refills it, unlike the List overload, which installs a
     * new copy.
     */
    public void setRulerColumns(RulerColumn... rulers) {
        this.rulers.clear();
        Collections.addAll(this.rulers, rulers);
        updateInput();
    }

    public void setRulerColumns(List<RulerColumn> rulers) {
        this.rulers = new ArrayList<>(rulers);
        updateInput();
    }

    public void addRulerColumn(RulerColumn ruler) {
        this.rulers.add(ruler);
        updateInput();
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setTree(TreeViewer treeViewer) {
        // Detaches from the previous tree first, so the same listeners are never registered on two
        // trees.
        if (this.treeViewer != null) {
            // remove tree viewer listeners
            this.treeViewer.getTree().removeListener(SWT.Expand, treeListener);
            this.treeViewer.getTree().removeListener(SWT.Collapse, treeListener);
            this.treeViewer.getTree().removeListener(SWT.KeyDown, eventListener);
            this.treeViewer.getTree().removeListener(SWT.KeyUp, eventListener);
            this.treeViewer.getTree().removeListener(SWT.Paint, eventListener);
            this.treeViewer.getTree().removeListener(SWT.MouseWheel, eventListener);
            ScrollBar vScrollBar = this.treeViewer.getTree().getVerticalBar();
            if (vScrollBar != null) {
                vScrollBar.removeListener(SWT.Selection, this.eventListener);
            }
        }
        this.treeViewer = treeViewer;
        // Runs before the new listeners are attached; it returns early if the viewer has no input
        // yet.
        updateInput();
        // add tree viewer listeners
        this.treeViewer.getTree().addListener(SWT.Expand, treeListener);
        this.treeViewer.getTree().addListener(SWT.Collapse, treeListener);
        this.treeViewer.getTree().addListener(SWT.KeyDown, eventListener);
        this.treeViewer.getTree().addListener(SWT.KeyUp, eventListener);
        this.treeViewer.getTree().addListener(SWT.Paint, eventListener);
        this.treeViewer.getTree().addListener(SWT.MouseWheel, eventListener);
        ScrollBar vScrollBar = this.treeViewer.getTree().getVerticalBar();
        if (vScrollBar != null) {
            vScrollBar.addListener(SWT.Selection, this.eventListener);
        }
    }

    public void updateRulers() {
        updateInput();
    }

    public Layout createLayout() {
        return new RulerLayout();
    }

    private void configureListeners() {
        // listen for mouse clicks and select the corresponding element in the tree
        addMouseListener(MouseListener.mouseDownAdapter(e -> {
            Rectangle thumbBounds = getVScrollBarThumbBounds();
            Rectangle treeBounds = this.treeViewer.getTree().getBounds();
            // The probe x sits just inside the tree's right edge so it lands on the row, and e.y
            // is shifted by the same offset paintRulers translates by, keeping hit-testing in line
            // with drawing. For example, a click at y 40 with a thumb offset of 120 probes the
            // tree at y 160.
            TreeItem item = this.treeViewer.getTree().getItem(new Point(treeBounds.width - 10, e.y + thumbBounds.y));
            if (item != null) {
                this.treeViewer.setSelection(new StructuredSelection(item.getData()));
            }
        }));
        // changes the tool tip according to the column hovered with the mouse
        addMouseMoveListener(e -> {
            Rectangle thumbBounds = getVScrollBarThumbBounds();
            Rectangle treeBounds = this.treeViewer.getTree().getBounds();
            TreeItem item = this.treeViewer.getTree().getItem(new Point(treeBounds.width - 10, e.y + thumbBounds.y));
            if (item != null) {
                int width = 0;
                // Column right edges accumulate left to right; with widths 20 and 30, x 35 passes
                // the first (20) and stops at the second (50). Points beyond the last edge leave
                // the tooltip as it is.
                for (RulerColumn ruler : this.rulers) {
                    width += ruler.getWidth();
                    if (e.x <= width) {
                        String toolTip = ruler.getToolTipText(item.getData());
                        // Only resets the tooltip when it differs, so moving within one cell
                        // doesn't keep replacing it.
                        if (!Objects.equals(toolTip, getToolTipText())) {
                            setToolTipText(toolTip);
                        }
                        return;
                    }
                }
            }
        });
        // acts on the row double clicked
        addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> this.rulers.forEach(ruler -> ruler.onDoubleClick(this.treeViewer.getSelection()))));
        // ruler paint method
        addPaintListener(this::paintRulers);
    }

    private void updateInput() {
        // Returns with nothing done if the canvas is disposed, no viewer is set, or the viewer has
        // no input; the columns' widths then stay as they were.
        if (isDisposed() || this.treeViewer == null) return;
        // The content provider must be an IStructuredContentProvider; its getElements supplies
        // both the roots and each element's children.
        IStructuredContentProvider provider = (IStructuredContentProvider) this.treeViewer.getContentProvider();
        if (this.treeViewer.getInput() == null) return;
        Object[] children = provider.getElements(this.treeViewer.getInput());
        List<Object> elements = new ArrayList<>();
        for (Object child : children) {
            elements.add(child);
            // Builds the list depth-first, parent before children, matching the top-to-bottom
            // order of rows in the tree.
            getVisibleElements(provider, elements, child);
        }
        for (RulerColumn ruler : this.rulers) {
            ruler.computeWidth(elements);
        }
        // Relayout first so a changed total column width moves the tree before the repaint.
        getParent().layout(true);
        redraw();
    }

    private void getVisibleElements(IStructuredContentProvider provider, List<Object> elements, Object element) {
        // Collapsed elements contribute themselves but none of their descendants.
        if (this.treeViewer.getExpandedState(element)) {
            Object[] children = provider.getElements(element);
            for (Object child : children) {
                elements.add(child);
                getVisibleElements(provider, elements, child);
            }
        }
    }

    private void treeChanged(Event e) {
        // Tree events can arrive after the viewer is cleared; without a viewer there is nothing to
        // align to.
        if (this.treeViewer == null) return;
        getParent().layout(true);
        redraw();
    }

    private void treeStructureChanged(Event e) {
        // updateInput is called asynchronously, after the tree has applied the change
        getDisplay().asyncExec(this::updateInput);
    }

    /**
     * Gathers TreeItems in the same pre-order as updateInput, but from the widget, so the rows
     * painted are exactly those the tree shows.
     */
    private void collectVisibleItems(TreeItem item, List<TreeItem> items) {
        items.add(item);
        if (item.getExpanded()) {
            TreeItem[] children = item.getItems();
            if (children != null && children.length > 0) {
                for (TreeItem child : children) {
                    collectVisibleItems(child, items);
                }
            }
        }
    }

    private void paintRulers(PaintEvent e) {
        GC gc = e.gc;
        Rectangle thumbBounds = getVScrollBarThumbBounds();
        Transform transform = new Transform(getDisplay());
        // Tree item bounds are in tree coordinates; shifting up by the scroll offset lines each
        // ruler row up with the tree row it belongs to.
        transform.translate(0f, -thumbBounds.y);
        gc.setTransform(transform);
        int totalWidth = 0;
        List<TreeItem> visibleItems = new ArrayList<>();
        for (TreeItem item : this.treeViewer.getTree().getItems()) {
            collectVisibleItems(item, visibleItems);
        }
        for (RulerColumn ruler : this.rulers) {
            // Font and colors are captured per column so each column starts from the canvas
            // defaults rather than the previous column's settings.
            Font oldFont = gc.getFont();
            Font font = ruler.getFont();
            if (font != null) {
                gc.setFont(font);
            }
            Color oldForeground = gc.getForeground();
            Color oldBackground = gc.getBackground();
            int align = ruler.getAlignment();
            for (TreeItem item : visibleItems) {
                Rectangle itemBounds = item.getBounds();
                // A cell keeps the item's row y and height but takes the column's own x and width.
                itemBounds.x = totalWidth;
                itemBounds.width = ruler.getWidth();
                // Clipping to the cell keeps oversized images or text from spilling into the next
                // column or row.
                gc.setClipping(itemBounds);
                Object element = item.getData();
                String text = ruler.getText(element);
                Image image = ruler.getImage(element);
                // calculate and set the cell colors before it is drawn
                if (ruler instanceof IColorProvider) {
                    IColorProvider colorProvider = (IColorProvider) ruler;
                    Color foreground = colorProvider.getForeground(element);
                    if (foreground != null) {
                        gc.setForeground(foreground);
                    } else {
                        // A null color falls back to the color in effect before this column, so
                        // one cell's color doesn't carry into the next.
                        gc.setForeground(oldForeground);
                    }
                    Color background = colorProvider.getBackground(element);
                    if (background != null) {
                        gc.setBackground(background);
                    } else {
                        gc.setBackground(oldBackground);
                    }
                }
                if (image != null) {
                    Rectangle bounds = image.getBounds();
                    // Centres the image in the cell; a 16-pixel image in a 20-pixel cell starts 2
                    // pixels in, and an image wider than the cell starts at its left edge and is
                    // clipped.
                    int x = itemBounds.x + Math.max(0, (itemBounds.width - bounds.width) / 2);
                    int y = itemBounds.y + Math.max(0, (itemBounds.height - bounds.height) / 2);
                    gc.drawImage(image, x, y);
                }
                if (text != null) {
                    TextLayout textLayout = getTextLayout();
                    textLayout.setText(text);
                    textLayout.setFont(font);
                    // The layout width is the column width, so the ruler's alignment places text
                    // within the cell; it is then centred vertically in the row.
                    textLayout.setWidth(itemBounds.width);
                    textLayout.setAlignment(align);
                    Rectangle textBounds = textLayout.getBounds();
                    textLayout.draw(gc, itemBounds.x - 2, itemBounds.y + (itemBounds.height - textBounds.height) / 2);
                }
            }
            totalWidth += ruler.getWidth();
            if (font != null) {
                gc.setFont(oldFont);
            }
            gc.setForeground(oldForeground);
            gc.setBackground(oldBackground);
        }
        // The transform is reset before disposal so the GC no longer refers to it.
        gc.setTransform(null);
        transform.dispose();
    }

    private int getRulersWidth() {
        // Sums the column widths; zero when there are no columns.
        return this.rulers.stream()
                .map(RulerColumn::getWidth)
                .collect(Collectors.summingInt(i -> i));
    }

    private Rectangle getVScrollBarThumbBounds() {
        ScrollBar vScrollBar = this.treeViewer.getTree().getVerticalBar();
        // A missing or hidden scrollbar yields an empty rectangle, i.e. no vertical offset.
        if (vScrollBar != null && vScrollBar.getVisible()) {
            Rectangle thumbTrackBounds = vScrollBar.getThumbTrackBounds();
            // never offset above the top of the tree
            if (thumbTrackBounds.y < 0) {
                thumbTrackBounds.y = 0;
            }
            if (Util.isWindows()) {
                // On Windows the tree's trim height is subtracted from the offset.
                Rectangle trim = this.treeViewer.getTree().computeTrim(0, 0, 0, 0);
                thumbTrackBounds.y -= trim.height;
            }
            return thumbTrackBounds;
        } else {
            return new Rectangle(0, 0, 0, 0);
        }
    }

    private TextLayout getTextLayout() {
        if (this.textLayout == null) {
            this.textLayout = new TextLayout(getDisplay());
        }
        return this.textLayout;
    }

    protected class RulerLayout extends Layout {

        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
            Control[] children = composite.getChildren();
            // Sized from the last child, widened by the ruler columns; the composite must have at
            // least one child.
            Point s = children[children.length - 1].computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
            s.x += getRulersWidth();
            return s;
        }

        @Override
        protected void layout(Composite composite, boolean flushCache) {
            Rectangle clArea = composite.getClientArea();

            Tree tree = treeViewer.getTree();
            int headerHeight = tree.getHeaderHeight();
            // The header height is ignored on Linux.
            if (Util.isLinux()) {
                headerHeight = 0;
            }
            Rectangle trim = tree.computeTrim(0, 0, 0, 0);
            // computeTrim(0,0,0,0) gives negative y for the top border and a height covering top
            // border plus horizontal scrollbar; with y -2 and height 19, topTrim is 2 and the
            // scrollbar takes 17.
            int topTrim = -trim.y;
            int scrollbarHeight = trim.height - topTrim;
            // Overlay scrollbars, and all scrollbars on Linux, take no layout space.
            if ((tree.getScrollbarsMode() & SWT.SCROLLBAR_OVERLAY) != 0 || Util.isLinux()) {
                scrollbarHeight = 0;
            }

            int x = clArea.x;
            int width = clArea.width;

            ScrollBar horizontalBar = tree.getHorizontalBar();
            boolean hScrollVisible = horizontalBar != null && horizontalBar.getVisible();

            int verticalRulerWidth = getRulersWidth();
            Control verticalRulerControl = TreeRuler.this;
            int oldWidth = verticalRulerControl.getBounds().width;
            // The ruler starts below the tree's top border and header, and stops above the
            // horizontal scrollbar when it shows, so its rows span the tree's row area.
            int rulerHeight = clArea.height - topTrim;
            if (hScrollVisible) {
                rulerHeight -= scrollbarHeight;
            }
            verticalRulerControl.setBounds(clArea.x, clArea.y + topTrim + headerHeight, verticalRulerWidth, rulerHeight);
            // layout(true) from updateInput or treeChanged passes flushCache; when the width is
            // unchanged the column content may still have changed, so it is repainted explicitly.
            if (flushCache && oldWidth == verticalRulerWidth) {
                verticalRulerControl.redraw();
            }
            // The tree's parent gets what remains: with a 500-pixel client area, 40 pixels of
            // columns and a gap of 4, it is placed at x 44 and 456 wide.
            x += verticalRulerWidth + gap;
            width -= verticalRulerWidth + gap;
            tree.getParent().setBounds(x, clArea.y, width, clArea.height);
        }
    }
}
