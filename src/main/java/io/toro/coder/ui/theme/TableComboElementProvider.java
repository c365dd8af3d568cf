/*
 * Supplies CSS DOM elements to the engine. It wraps TableCombo widgets in a TableComboElement and
 * returns null for any other object.
 */
package io.toro.coder.ui.theme;

import org.eclipse.e4.ui.css.core.dom.IElementProvider;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.w3c.dom.Element;

@SuppressWarnings("all")
public class TableComboElementProvider implements IElementProvider {
  public Element getElement(final Object element, final CSSEngine engine) {
    TableComboElement tableComboElement = null;
    if ((element instanceof TableCombo)) {
      tableComboElement = new TableComboElement(((TableCombo) element), engine);
    }
    return tableComboElement;
  }
}
