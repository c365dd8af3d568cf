/*
 * A CSS DOM element for a control that keeps ControlElement's behavior unchanged, so TableCombo
 * widgets can be styled like other controls.
 */
package io.toro.coder.ui.theme;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.ControlElement;
import org.eclipse.swt.widgets.Control;

@SuppressWarnings("all")
class TableComboElement extends ControlElement {
  public TableComboElement(final Control control, final CSSEngine engine) {
    super(control, engine);
  }
}
