/*
 * Builds a plain SWT Composite under a parent, with SWT.NONE as the default style, and adds
 * layout() to the shared ControlBuilder setters. The constructor is protected so that subclasses
 * can wrap a Composite they create themselves.
 */
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class CompositeBuilder extends ControlBuilder<Composite> {

    protected CompositeBuilder(Composite c) {
        super(c);
    }

    public static CompositeBuilder newComposite(Composite parent) {
        return newComposite(parent, SWT.NONE);
    }

    public static CompositeBuilder newComposite(Composite parent, int style) {
        return new CompositeBuilder(new Composite(parent, style));
    }

    public CompositeBuilder layout(Layout layout) {
        control.setLayout(layout);
        return this;
    }

}
