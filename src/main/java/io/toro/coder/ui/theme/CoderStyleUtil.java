package io.toro.coder.ui.theme;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.WidgetElement;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Sets the CSS class names that the theme's style sheets select on.
 */
public final class CoderStyleUtil {

    /** CSS class of flat buttons and tool bars. */
    public static final String FLAT = "flat";

    private CoderStyleUtil() {
    }

    public static void styleFlatButton(Control control) {
        setClassName(control, FLAT);
    }

    /**
     * Sets the widget's CSS class and styles it again if a CSS engine runs on its display.
     */
    public static void setClassName(Widget widget, String className) {
        WidgetElement.setCSSClass(widget, className);
        CSSEngine engine = WidgetElement.getEngine(widget.getDisplay());
        if (engine != null) {
            engine.applyStyles(widget, true);
        }
    }
}
