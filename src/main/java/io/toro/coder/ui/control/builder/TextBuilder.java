/*
 * Creates an SWT Text, either as a bordered single-line field or, through newTextArea, as a
 * bordered multi-line area with both scroll bars. It chains settings for text, editability, hint
 * message, echo character and listeners. digitsOnly filters typed or pasted input with a verify
 * listener, and modifyDelayedListener uses JFace data binding to hold back change notifications.
 */
package io.toro.coder.ui.control.builder;

import com.google.common.primitives.Longs;

import java.util.function.Consumer;

import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextBuilder extends ControlBuilder<Text> {

	private TextBuilder(Text control) {
		super(control);
	}

	public static TextBuilder newText(Composite parent) {
		return newText(parent, SWT.SINGLE | SWT.BORDER);
	}

	public static TextBuilder newText(Composite parent, int style) {
		return new TextBuilder(new Text(parent, style));
	}
	
	public static TextBuilder newText(Composite parent, String text) {
		return newText(parent).text(text);
	}
	
	public static TextBuilder newText(Composite parent, int style, String text) {
		return newText(parent, style).text(text);
	}
	
	public static TextBuilder newTextArea(Composite parent) {
		return newTextArea(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	/**
	 * Identical to newText with a style; any multi-line or scroll flags come only from the
	 * caller's style.
	 */
	public static TextBuilder newTextArea(Composite parent, int style) {
		return new TextBuilder(new Text(parent, style));

	}
	
	public static TextBuilder newTextArea(Composite parent, String text) {
		return newTextArea(parent).text(text);
	}

	public static TextBuilder newTextArea(Composite parent, int style, String text) {
		return newTextArea(parent, style).text(text);
	}
	
	public TextBuilder text(String text) {
	    // A null value becomes the empty string before setText, so every text overload of the
	    // factories accepts null.
	    if (text == null) text = "";
	    
		control.setText(text);
		return this;
	}
	
    public TextBuilder editable(boolean editable) {
        control.setEditable(editable);
        return this;
    }
    
    public TextBuilder editable() {
        return editable(true);
    }

    /**
     * Read-only only turns editing off; the control stays enabled, unlike disabled().
     */
    public TextBuilder readOnly() {
        return editable(false);
    }
	
	public TextBuilder modifyListener(ModifyListener modifyListener) {
		control.addModifyListener(modifyListener);
		return this;
	}

    // Notifies the listener once the text has stopped changing for 300 ms
    public TextBuilder modifyDelayedListener(Consumer<Text> modifyListener) {
        // observeDelayed wraps the text observable so that a value change fires only once the
        // delay passes with no further edits. The callback receives the Text itself rather than
        // the new value, so it reads the current contents.
        WidgetProperties.text(SWT.Modify).observeDelayed(300, control)
                .addValueChangeListener(e -> modifyListener.accept(control));
        return this;
    }
	
	public TextBuilder message(String message) {
		control.setMessage(message);
		return this;
	}
	
	public TextBuilder digitsOnly() {
		control.addVerifyListener(e -> {
			// Checks only the inserted fragment, not the resulting text. Digits pass, and so does
			// an empty fragment such as a deletion. Anything Longs.tryParse accepts, such as "-5",
			// also passes, and a lone "-" passes only at offset 0. So typing "-" after "12" is
			// rejected, while pasting "-3" at offset 2 is accepted.
			e.doit = e.text.matches("\\d*") || Longs.tryParse(e.text) != null
			        || e.text.equals("-") && e.start == 0;
		});
		return this;
	}
	
	public TextBuilder echoChar(char echoChar) {
	    control.setEchoChar(echoChar);
	    return this;
	}
}
