/*
 * Base fluent wrapper that holds one SWT Control. Subclass factories create the control and pass
 * it in. Each setter applies a property at once and returns this builder, and build() returns that
 * same control. These setters return ControlBuilder<T>, so in a chain any subclass-specific method
 * must come before them.
 */
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public class ControlBuilder<T extends Control> {

    /**
     * Package-private so that subclass setters in this package can write straight to the wrapped
     * control.
     */
    T control;

    protected ControlBuilder(T component) {
        control = component;
    }

    public T build() {
        return control;
    }

    public ControlBuilder<T> data(String key, Object obj) {
        control.setData(key, obj);
        return this;
    }

    public ControlBuilder<T> data(Object obj) {
        control.setData(obj);
        return this;
    }

    public ControlBuilder<T> enabled(boolean enabled) {
        control.setEnabled(enabled);
        return this;
    }

    public ControlBuilder<T> enabled() {
        return enabled(true);
    }

    public ControlBuilder<T> disabled() {
        return enabled(false);
    }

    public ControlBuilder<T> layoutData(Object layoutData) {
        control.setLayoutData(layoutData);
        return this;
    }

    /**
     * Replaces any layout data set earlier with a GridData that fills horizontally. It only has an
     * effect when the parent uses a GridLayout.
     */
    public ControlBuilder<T> fillHorizontal() {
        layoutData(new GridData(GridData.FILL_HORIZONTAL));
        return this;
    }

    public ControlBuilder<T> font(Font font) {
        control.setFont(font);
        return this;
    }

    public ControlBuilder<T> toolTipText(String toolTipText) {
        control.setToolTipText(toolTipText);
        return this;
    }

    public ControlBuilder<T> visible(boolean visible) {
        control.setVisible(visible);
        return this;
    }

}
