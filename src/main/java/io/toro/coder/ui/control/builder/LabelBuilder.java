/*
 * Creates an SWT Label under a parent, with SWT.NONE as the default style. Its factories can also
 * set the text, and it adds chained text and image setters to the shared ControlBuilder ones.
 */
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LabelBuilder extends ControlBuilder<Label> {

    private LabelBuilder(Label control) {
        super(control);
    }

    public static LabelBuilder newLabel(Composite parent) {
        return newLabel(parent, SWT.NONE);
    }

    public static LabelBuilder newLabel(Composite parent, int style) {
        return new LabelBuilder(new Label(parent, style));
    }

    public static LabelBuilder newLabel(Composite parent, String text) {
        return newLabel(parent).text(text);
    }

    public static LabelBuilder newLabel(Composite parent, int style, String text) {
        return newLabel(parent, style).text(text);
    }

    /**
     * Null becomes the empty string before setText, so the text overloads of newLabel accept null
     * and produce a blank label.
     */
    public LabelBuilder text(String text) {
        if (text == null) text = "";

        control.setText(text);
        return this;
    }

    public LabelBuilder image(Image image) {
        control.setImage(image);
        return this;
    }

}
