/*
 * A CSS property handler that converts the value to a Boolean and turns grid lines on or off for a
 * Table or a Tree. Any other element is ignored. The property name is not checked, so it acts on
 * whatever property it is registered for, and it always returns false.
 */
package io.toro.coder.ui.theme;

import org.eclipse.e4.ui.css.core.dom.properties.ICSSPropertyHandler;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.TableElement;
import org.eclipse.e4.ui.css.swt.dom.TreeElement;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.w3c.dom.css.CSSValue;

@SuppressWarnings("all")
public class LinesVisibleCssPropertyHandler implements ICSSPropertyHandler {
  public boolean applyCSSProperty(final Object element, final String property, final CSSValue value, final String pseudo, final CSSEngine engine) throws Exception {
    boolean _xblockexpression = false;
    {
      if ((element instanceof TableElement)) {
        final Table table = ((TableElement) element).getTable();
        final Object tableLinesVisible = engine.convert(value, Boolean.class, table.getDisplay());
        // The conversion result is cast and unboxed directly, so the value is expected to convert
        // to a non-null Boolean.
        table.setLinesVisible(((Boolean) tableLinesVisible).booleanValue());
      } else {
        if ((element instanceof TreeElement)) {
          final Tree tree = ((TreeElement) element).getTree();
          final Object treeLinesVisible = engine.convert(value, Boolean.class, tree.getDisplay());
          tree.setLinesVisible(((Boolean) treeLinesVisible).booleanValue());
        }
      }
      _xblockexpression = false;
    }
    return _xblockexpression;
  }
}
