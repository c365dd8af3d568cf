/*
 * Places a composite's children as a ruler strip on the left and the viewer control's parent to
 * its right. The ruler is as wide as the sum of its column widths and starts below the viewer's
 * header and top trim. It stops above a visible horizontal scroll bar. The preferred width is the
 * last child's preferred width plus the ruler width.
 */
package io.toro.coder.ui.control.ruler;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;

@Accessors(AccessorType.NONE)
@SuppressWarnings("all")
public class RulerLayout extends Layout {
  private final AbstractViewerRuler<?> ruler;
  
  private final Scrollable control;
  
  @Override
  public Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
    final Control[] children = composite.getChildren();
    int _length = children.length;
    int _minus = (_length - 1);
    // The last child is taken as the viewer's container; a composite with no children throws here.
    final Point size = children[_minus].computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
    int _x = size.x;
    int _rulersWidth = this.ruler.getRulersWidth();
    size.x = (_x + _rulersWidth);
    return size;
  }
  
  @Override
  public void layout(final Composite composite, final boolean flushCache) {
    final Rectangle clArea = composite.getClientArea();
    int headerHeight = this.ruler.getVerticalOffset();
    final Rectangle trim = this.control.computeTrim(0, 0, 0, 0);
    // For a zero area, trim.y is minus the top trim and trim.height is top plus bottom, for
    // example y -2 and height 19 give topTrim 2 and scrollbarHeight 17.
    final int topTrim = (-trim.y);
    int scrollbarHeight = (trim.height - topTrim);
    boolean _or = false;
    int _scrollbarsMode = this.control.getScrollbarsMode();
    int _bitwiseAnd = (_scrollbarsMode & SWT.SCROLLBAR_OVERLAY);
    boolean _tripleNotEquals = (_bitwiseAnd != 0);
    // Overlay scroll bars, and every Linux host, take no space, so the ruler is not shortened for
    // them.
    if (_tripleNotEquals) {
      _or = true;
    } else {
      boolean _isLinux = Util.isLinux();
      _or = _isLinux;
    }
    if (_or) {
      scrollbarHeight = 0;
    }
    int x = clArea.x;
    int width = clArea.width;
    ScrollBar _horizontalBar = this.control.getHorizontalBar();
    boolean _tripleNotEquals_1 = (_horizontalBar != null);
    boolean _and = false;
    if (_tripleNotEquals_1) {
      boolean _isVisible = _horizontalBar.isVisible();
      _and = _isVisible;
    }
    boolean hScrollVisible = _and;
    int verticalRulerWidth = this.ruler.getRulersWidth();
    AbstractViewerRuler<?> verticalRulerControl = this.ruler;
    int oldWidth = verticalRulerControl.getBounds().width;
    int rulerHeight = (clArea.height - topTrim);
    if (hScrollVisible) {
      rulerHeight = (rulerHeight - scrollbarHeight);
    }
    verticalRulerControl.setBounds(clArea.x, ((clArea.y + topTrim) + headerHeight), verticalRulerWidth, rulerHeight);
    // When flushCache is set and the width is unchanged, the ruler is redrawn explicitly.
    if ((flushCache && (oldWidth == verticalRulerWidth))) {
      verticalRulerControl.redraw();
    }
    // The container starts after the ruler and the gap, for example client width 300, rulers 50
    // and gap 4 give x 54 and width 246.
    x = (x + (verticalRulerWidth + this.ruler.gap));
    width = (width - (verticalRulerWidth + this.ruler.gap));
    Composite _parent = this.control.getParent();
    _parent.setBounds(x, clArea.y, width, clArea.height);
  }
  
  public RulerLayout(final AbstractViewerRuler<?> ruler, final Scrollable control) {
    super();
    this.ruler = ruler;
    this.control = control;
  }
}
