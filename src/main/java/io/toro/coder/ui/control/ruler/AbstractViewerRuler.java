/*
 * Draws extra columns of text and images beside the rows of a structured viewer, one strip per
 * RulerColumn, on a separate double-buffered canvas. setViewer hooks key, paint, mouse-wheel and
 * vertical-scroll events on the viewer's control so that each one re-lays out the parent and
 * repaints the ruler. updateRulers collects the elements the viewer shows and lets each column
 * size itself from them. Painting and mouse handling both turn a ruler position into a viewer row
 * by shifting y with the vertical scroll bar's thumb track bounds. They then defer to the subclass
 * for item lookup and bounds. A viewer must be set before the canvas paints or takes mouse input,
 * since those handlers read it directly.
 */
package io.toro.coder.ui.control.ruler;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;

import io.toro.coder.xtend.common.annotations.Lazy;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

/**
 * T is the viewer type a subclass supports; the subclass supplies the header offset, the visible
 * elements and items, item bounds and hit testing for it.
 */
@SuppressWarnings("all")
public abstract class AbstractViewerRuler<T extends StructuredViewer> extends Canvas {
  /**
   * The viewer currently viewed by this ruler.
   */
  protected T viewer;
  
  /**
   * The list of all ruler columns.
   */
  protected List<RulerColumn> rulers = new ArrayList<RulerColumn>();
  
  /**
   * The gap between rulers and ruler with viewer.
   */
  protected int gap;
  
  /**
   * Control event listener.
   */
  private Listener eventListener = (Event it) -> {
    // Every hooked event, whatever its type, is routed to controlChanged.
    this.controlChanged(it);
  };
  
  /**
   * Created on the first call to getTextLayout and disposed by the dispose listener registered in
   * the constructor.
   */
  @Lazy
  private TextLayout textLayout;
  
  public AbstractViewerRuler(final Composite parent) {
    // Double buffering suits a canvas that is fully repainted on every viewer event; NO_FOCUS
    // leaves keyboard focus with the viewer.
    super(parent, (SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS));
    ArrayList<RulerColumn> _newArrayList = new ArrayList<RulerColumn>();
    this.rulers = _newArrayList;
    final MenuManager menuManager = new MenuManager();
    // The menu is emptied each time it opens, so the listener below rebuilds it from the columns
    // for the current selection.
    menuManager.setRemoveAllWhenShown(true);
    IMenuListener _function_1 = (IMenuManager mgr) -> {
      // The selection is read when the menu opens, and each column, in list order, adds its own
      // entries to the same manager.
      final ISelection selection = this.viewer.getSelection();
      final Consumer<RulerColumn> _function_2 = (RulerColumn it) -> {
        it.fillMenu(mgr, selection);
      };
      this.rulers.forEach(_function_2);
    };
    menuManager.addMenuListener(_function_1);
    final Menu menu = menuManager.createContextMenu(this);
    this.setMenu(menu);
    this.configureListeners();
    // Releases the native text layout only if painting ever created it.
    this.addListener(SWT.Dispose, (Event it) -> {
      if ((this.textLayout != null)) {
        this.textLayout.dispose();
      }
    });
  }
  
  /**
   * Set viewer for this ruler.
   */
  public void setViewer(final T viewer) {
    // Detaches from the previous viewer's control so that the old viewer stops driving relayouts
    // and repaints; the control is assumed to be Scrollable.
    if ((this.viewer != null)) {
      this.viewer.getControl().removeListener(SWT.KeyDown, this.eventListener);
      this.viewer.getControl().removeListener(SWT.KeyUp, this.eventListener);
      this.viewer.getControl().removeListener(SWT.Paint, this.eventListener);
      this.viewer.getControl().removeListener(SWT.MouseWheel, this.eventListener);
      ScrollBar _verticalBar = ((Scrollable) this.viewer.getControl()).getVerticalBar();
      boolean _notEquals_1 = (_verticalBar != null);
      if (_notEquals_1) {
        _verticalBar.removeListener(SWT.Selection, this.eventListener);
      }
    }
    // A null viewer is rejected; widths are recomputed for the new viewer's input before its
    // events are hooked.
    this.viewer = Objects.requireNonNull(viewer, "null viewer");
    this.updateRulers();
    this.viewer.getControl().addListener(SWT.KeyDown, this.eventListener);
    this.viewer.getControl().addListener(SWT.KeyUp, this.eventListener);
    this.viewer.getControl().addListener(SWT.Paint, this.eventListener);
    this.viewer.getControl().addListener(SWT.MouseWheel, this.eventListener);
    ScrollBar _verticalBar_1 = ((Scrollable) viewer.getControl()).getVerticalBar();
    boolean _notEquals_2 = (_verticalBar_1 != null);
    if (_notEquals_2) {
      _verticalBar_1.addListener(SWT.Selection, this.eventListener);
    }
  }
  
  /**
   * Sums the column widths, for example 20 and 30 give 50; an empty list returns 0 directly, since
   * the reduce step has nothing to combine.
   */
  public int getRulersWidth() {
    boolean _isEmpty = this.rulers.isEmpty();
    if (_isEmpty) {
      return 0;
    }
    final Functions.Function1<RulerColumn, Integer> _function = (RulerColumn it) -> {
      return Integer.valueOf(it.getWidth());
    };
    final Functions.Function2<Integer, Integer, Integer> _function_1 = (Integer w1, Integer w2) -> {
      return Integer.valueOf((w1.intValue() + w2.intValue()));
    };
    return IterableExtensions.<Integer>reduce(ListExtensions.<RulerColumn, Integer>map(this.rulers, _function), _function_1).intValue();
  }
  
  /**
   * Pixel distance from the top of the viewer's client area to its first row; RulerLayout moves
   * the ruler down by this amount.
   */
  public abstract int getVerticalOffset();
  
  /**
   * Get the gap between rulers and base viewer.
   */
  public int getGap() {
    return this.gap;
  }
  
  /**
   * Set the gap between rulers and base viewer.
   */
  public void setGrap(final int gap) {
    // A negative gap throws IllegalArgumentException; the new gap takes effect at the next layout.
    Preconditions.checkArgument((gap >= 0), "gap must be >= 0");
    this.gap = gap;
  }
  
  public void setRulerColumns(final RulerColumn... rulers) {
    // The varargs form refills the existing list, while the List form below swaps in a copy, so
    // later changes to the caller's list do not reach the ruler.
    this.rulers.clear();
    Iterables.<RulerColumn>addAll(this.rulers, ((Iterable<? extends RulerColumn>)Conversions.doWrapArray(rulers)));
    this.updateRulers();
  }
  
  /**
   * Set all the rulers for this viewer ruler.
   */
  public void setRulerColumns(final List<RulerColumn> rulers) {
    ArrayList<RulerColumn> _arrayList = new ArrayList<RulerColumn>(rulers);
    this.rulers = _arrayList;
    this.updateRulers();
  }
  
  /**
   * Add a ruler to this viewer ruler and update the rulers.
   */
  public void addRulerColumn(final RulerColumn ruler) {
    this.rulers.add(ruler);
    this.updateRulers();
  }
  
  /**
   * Recomputes the width of all rulers via {@link RulerColumn#computeWidth(List)} and redraws.
   */
  public void updateRulers() {
    boolean _or = false;
    boolean _isDisposed = this.isDisposed();
    // Widths are left as they were while the canvas is disposed, no viewer is set or the viewer
    // has no input.
    if ((_isDisposed || (this.viewer == null))) {
      _or = true;
    } else {
      Object _input = this.viewer.getInput();
      boolean _equals = (_input == null);
      _or = _equals;
    }
    if (_or) {
      return;
    }
    // The viewer's content provider must be an IStructuredContentProvider, or this cast fails.
    final IStructuredContentProvider provider = ((IStructuredContentProvider) this.viewer.getContentProvider());
    final Object[] children = provider.getElements(this.viewer.getInput());
    final List<Object> visibleElements = new ArrayList<Object>();
    // Each top-level element is added first, and then the subclass appends the shown elements
    // below it.
    final Consumer<Object> _function = (Object it) -> {
      visibleElements.add(it);
      this.getVisibleElements(provider, visibleElements, it);
    };
    ((List<Object>)Conversions.doWrapArray(children)).forEach(_function);
    final Consumer<RulerColumn> _function_1 = (RulerColumn it) -> {
      // Every column sizes itself from the same full list of visible elements.
      it.computeWidth(visibleElements);
    };
    this.rulers.forEach(_function_1);
    // Relayout lets RulerLayout apply the new total width before the repaint.
    this.getParent().layout(true);
    this.redraw();
  }
  
  /**
   * Appends to visibleElements the elements under element that the viewer currently shows.
   */
  protected abstract void getVisibleElements(final IStructuredContentProvider provider, final List<Object> visibleElements, final Object element);
  
  /**
   * Items to paint, each carrying its element as item data.
   */
  protected abstract List<Item> getVisibleItems();
  
  /**
   * Bounds of the item in the viewer control's coordinates; paintRulers keeps only its y and
   * height.
   */
  public abstract Rectangle getItemBounds(final Item item);
  
  /**
   * Item at a point in the viewer control's coordinates, or null.
   */
  public abstract Item getItem(final Point pt);
  
  /**
   * The viewer must already be set; the returned layout places this ruler beside the viewer
   * control's parent.
   */
  public RulerLayout createLayout() {
    Control _control = this.viewer.getControl();
    return new RulerLayout(this, ((Scrollable) _control));
  }
  
  /**
   * Relayout plus repaint keeps ruler rows aligned with the viewer after keys, scrolling, wheel or
   * viewer repaints.
   */
  private void controlChanged(final Event e) {
    boolean _equals = (this.viewer == null);
    if (_equals) {
      return;
    }
    this.getParent().layout(true);
    this.redraw();
  }
  
  private void paintRulers(final PaintEvent event) {
    final GC gc = event.gc;
    // Everything is drawn shifted up by the thumb track's y, so that rows measured in the viewer
    // control line up with the ruler; with no visible vertical bar the shift is zero.
    final Rectangle thumb = this.getVScrollBarThumbBounds();
    Display _display = this.getDisplay();
    final Transform transform = new Transform(_display);
    transform.translate(0.0f, (-thumb.y));
    gc.setTransform(transform);
    // Left edge of the current column; each column takes the slot from x to x plus its width.
    int x = 0;
    final List<Item> visibleItems = this.getVisibleItems();
    for (final RulerColumn ruler : this.rulers) {
      {
        // The GC's font and colours are saved per column and restored after it, so one column's
        // settings do not carry into the next.
        final Font oldFont = gc.getFont();
        final Font font = ruler.getFont();
        if ((font != null)) {
          gc.setFont(font);
        }
        final Color oldForeground = gc.getForeground();
        final Color oldBackground = gc.getBackground();
        final int align = ruler.getAlignment();
        for (final Item item : visibleItems) {
          {
            final Rectangle itemBounds = this.getItemBounds(item);
            // Only y and height come from the viewer row; x and width become the column's slot,
            // and clipping keeps the image and text inside that cell.
            itemBounds.x = x;
            itemBounds.width = ruler.getWidth();
            gc.setClipping(itemBounds);
            final Object element = item.getData();
            final String text = ruler.getText(element);
            final Image image = ruler.getImage(element);
            // Colours change only for IColorProvider columns; a null colour falls back to what the
            // GC held when the column began.
            if ((ruler instanceof IColorProvider)) {
              final Color foreground = ((IColorProvider)ruler).getForeground(element);
              if ((foreground != null)) {
                gc.setForeground(foreground);
              } else {
                gc.setForeground(oldForeground);
              }
              final Color background = ((IColorProvider)ruler).getBackground(element);
              if ((background != null)) {
                gc.setBackground(background);
              } else {
                gc.setBackground(oldBackground);
              }
            }
            if ((image != null)) {
              // Centres the image in the cell, for example a 40-pixel cell and a 16-pixel image
              // give imgx = x + 12; an image larger than the cell gets offset 0 and is clipped.
              final Rectangle bounds = image.getBounds();
              int _x = itemBounds.x;
              int _width = itemBounds.width;
              int _width_1 = bounds.width;
              int _minus = (_width - _width_1);
              int _max = Math.max(0, _minus);
              int _divide = (_max / 2);
              final int imgx = (_x + _divide);
              int _y = itemBounds.y;
              int _height = itemBounds.height;
              int _height_1 = bounds.height;
              int _minus_1 = (_height - _height_1);
              int _max_1 = Math.max(0, _minus_1);
              int _divide_1 = (_max_1 / 2);
              final int imgy = (_y + _divide_1);
              gc.drawImage(image, imgx, imgy);
            }
            if ((text != null)) {
              // One shared layout serves every cell, so text, font, width and alignment are reset
              // each time; a null font gives the default font, and the width wraps the text to the
              // column.
              final TextLayout textLayout = this.getTextLayout();
              textLayout.setText(text);
              textLayout.setFont(font);
              textLayout.setWidth(itemBounds.width);
              textLayout.setAlignment(align);
              final Rectangle textBounds = textLayout.getBounds();
              // Text is centred vertically, for example a 20-pixel row and 14-pixel text draw at y
              // + 3, and it starts 2 pixels left of the cell.
              textLayout.draw(gc, (itemBounds.x - 2), (itemBounds.y + ((itemBounds.height - textBounds.height) / 2)));
            }
          }
        }
        int _x = x;
        int _width = ruler.getWidth();
        x = (_x + _width);
        if ((font != null)) {
          gc.setFont(oldFont);
        }
        gc.setForeground(oldForeground);
        gc.setBackground(oldBackground);
      }
    }
    // The transform holds a native resource, so it is cleared from the GC and disposed once all
    // columns are drawn.
    gc.setTransform(null);
    transform.dispose();
  }
  
  /**
   * Returns the vertical bar's thumb track bounds with y clamped to at least 0, or an empty
   * rectangle when the bar is missing or hidden.
   */
  private Rectangle getVScrollBarThumbBounds() {
    final ScrollBar vScrollBar = ((Scrollable) this.viewer.getControl()).getVerticalBar();
    boolean _and = false;
    boolean _notEquals = (vScrollBar != null);
    if (!_notEquals) {
      _and = false;
    } else {
      boolean _isVisible = vScrollBar.isVisible();
      _and = _isVisible;
    }
    if (_and) {
      final Rectangle thumb = vScrollBar.getThumbTrackBounds();
      if ((thumb.y < 0)) {
        thumb.y = 0;
      }
      boolean _isWindows = Util.isWindows();
      // On Windows, y is further reduced by the height of the control's trim for a zero-sized
      // area.
      if (_isWindows) {
        Rectangle trim = ((Scrollable) this.viewer.getControl()).computeTrim(0, 0, 0, 0);
        int _y = thumb.y;
        int _height = trim.height;
        thumb.y = (_y - _height);
      }
      return thumb;
    }
    return new Rectangle(0, 0, 0, 0);
  }
  
  private void configureListeners() {
    final Consumer<MouseEvent> _function = (MouseEvent it) -> {
      final Rectangle thumb = this.getVScrollBarThumbBounds();
      final Rectangle tbl = this.viewer.getControl().getBounds();
      // The point uses x 10 pixels left of the viewer's right edge, so the hit test lands inside
      // the row; a click below the last row leaves the selection unchanged.
      final Point pt = new Point((tbl.width - 10), (it.y + thumb.y));
      final Item item = this.getItem(pt);
      if ((item != null)) {
        final Object data = item.getData();
        final StructuredSelection selection = new StructuredSelection(data);
        this.viewer.setSelection(selection);
      }
    };
    this.addMouseListener(MouseListener.mouseDownAdapter(_function));
    final MouseMoveListener _function_1 = (MouseEvent it) -> {
      final Rectangle thumb = this.getVScrollBarThumbBounds();
      final Rectangle tbl = this.viewer.getControl().getBounds();
      final Point pt = new Point((tbl.width - 10), (it.y + thumb.y));
      final Item item = this.getItem(pt);
      if ((item != null)) {
        // Walks the columns and accumulates right edges; the first column whose right edge reaches
        // the pointer supplies the tooltip, for example widths 20 and 30 with x = 25 pick the
        // second column.
        int x = 0;
        for (final RulerColumn ruler : this.rulers) {
          {
            int _x = x;
            int _width = ruler.getWidth();
            x = (_x + _width);
            if ((it.x <= x)) {
              final String text = ruler.getToolTipText(item.getData());
              final String currentText = this.getToolTipText();
              // The tooltip is set only when it differs; beyond the last column, or away from any
              // row, the old tooltip stays.
              final boolean changed = (!com.google.common.base.Objects.equal(text, currentText));
              if (changed) {
                this.setToolTipText(text);
              }
              return;
            }
          }
        }
      }
    };
    this.addMouseMoveListener(_function_1);
    // By the time a double click fires, the mouse-down handler has already selected the row under
    // the pointer, if there is one; each column gets that selection.
    final Consumer<MouseEvent> _function_2 = (MouseEvent it) -> {
      final Consumer<RulerColumn> _function_3 = (RulerColumn r) -> {
        r.onDoubleClick(this.viewer.getSelection());
      };
      this.rulers.forEach(_function_3);
    };
    this.addMouseListener(MouseListener.mouseDoubleClickAdapter(_function_2));
    final PaintListener _function_3 = (PaintEvent it) -> {
      this.paintRulers(it);
    };
    this.addPaintListener(_function_3);
  }
  
  private TextLayout initTextLayout() {
    Display _display = this.getDisplay();
    final TextLayout layout = new TextLayout(_display);
    return layout;
  }
  
  /**
   * Creates the layout on first use, tied to this canvas's display.
   */
  public TextLayout getTextLayout() {
    if ((this.textLayout == null)) {
      this.textLayout = this.initTextLayout();
    }
    return this.textLayout;
  }
}
