/*
 * Wraps a newly created SWT Button in a fluent builder. The static factories create the button
 * under the given parent, with SWT.NONE as the default style, and can also set its label. Each
 * setter changes the wrapped button and returns the same builder, so calls chain until build()
 * returns the button.
 */
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ButtonBuilder extends ControlBuilder<Button> {

    private ButtonBuilder(Button c) {
        super(c);
    }

    public static ButtonBuilder newButton(Composite parent) {
        return newButton(parent, SWT.NONE);
    }

    public static ButtonBuilder newButton(Composite parent, int style) {
        return new ButtonBuilder(new Button(parent, style));
    }
    
    public static ButtonBuilder newButton(Composite parent, String label) {
        return newButton(parent).text(label);
    }
    
    public static ButtonBuilder newButton(Composite parent, int style, String label) {
        return newButton(parent, style).text(label);
    }
    
    public ButtonBuilder text(String text) {
        // A null label becomes the empty string before setText, so the label overloads of
        // newButton can take null and show a blank button.
        if (text == null) text = "";

        control.setText(text);
        return this;
    }
    
    /**
     * Each call adds another listener and keeps the earlier ones, so calling it twice notifies
     * both.
     */
    public ButtonBuilder selectionListener(SelectionListener listener) {
        control.addSelectionListener(listener);
        return this;
    }
    
    public ButtonBuilder selected(boolean selected) {
        control.setSelection(selected);
        return this;
    }
    
    public ButtonBuilder image(Image image) {
        control.setImage(image);
        return this;
    }
}
