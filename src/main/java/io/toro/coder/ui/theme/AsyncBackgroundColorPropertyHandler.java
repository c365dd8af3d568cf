/*
 * Handles the "async-background-color" CSS property. It converts the value to a Color and stores
 * it in the composite's widget data. The first time only, it attaches a resize listener that
 * applies the stored color to the background, and to the title bar of a Section. Later styling
 * passes only replace the stored color, which the next resize picks up. Two data keys are used:
 * one holds the color and one marks that the listener was added.
 */
package io.toro.coder.ui.theme;

import com.google.common.base.Objects;

import java.util.function.Consumer;

import org.eclipse.e4.ui.css.core.dom.properties.ICSSPropertyHandler;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.CompositeElement;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.css.CSSValue;

/**
 * Allows the background to be set asynchronously: the color is applied whenever the composite is resized.
 */
@SuppressWarnings("all")
public class AsyncBackgroundColorPropertyHandler implements ICSSPropertyHandler {
  public boolean applyCSSProperty(final Object element, final String property, final CSSValue value, final String pseudo, final CSSEngine engine) throws Exception {
    boolean _equals = Objects.equal(property, "async-background-color");
    if (_equals) {
      // Only CompositeElement yields a widget here; other elements give null.
      final Composite control = (element instanceof CompositeElement)
          ? ((Composite) ((CompositeElement)element).getNativeWidget())
          : null;
      // The marker is read before the color is stored. Only the marker decides whether a listener
      // is added, so new colors never add more listeners.
      final Object alreadyAdded = control.getData("async-background-color-added");
      // the listener applies the latest color, also when styling is applied again
      control.setData("async-background-color", engine.convert(value, Color.class, control.getDisplay()));
      boolean _equals_1 = (alreadyAdded == null);
      if (_equals_1) {
        final Consumer<ControlEvent> _function = (ControlEvent event) -> {
          // The color is read when the event fires, not when the listener is made, so it always
          // uses the latest stored value.
          final Object color = control.getData("async-background-color");
          control.setBackground(((Color) color));
          if ((control instanceof Section)) {
            ((Section) control).setTitleBarBackground(((Color) color));
          }
        };
        control.addControlListener(ControlListener.controlResizedAdapter(_function));
        control.setData("async-background-color-added", Boolean.TRUE);
      }
    }
    // Returns false for every property, including the one handled above.
    return false;
  }
}
