/*
 * An abstract JFace cell editor made of a text field and a button; subclasses supply the dialog
 * the button opens. Typing reports validity through valueChanged, and Return applies the value and
 * deactivates the editor. A valid dialog result is written into the text and applied. Focus loss
 * is checked asynchronously across both widgets, so moving from the text to the button does not
 * end the edit.
 */
package io.toro.coder.ui.control.celleditor;

import java.util.Objects;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Cell editor with a text field and a "..." button that opens the dialog of {@link #openDialog(Control)}.
 */
public abstract class TextDialogCellEditor extends CellEditor {

    // Set in createControl, which runs in the super constructor: no field initializers here
    protected Text text;
    private Button button;
    /**
     * True only inside doSetValue, so the modify listener ignores text that code sets and reacts
     * only to user typing.
     */
    private boolean settingValue;
    /**
     * True while openDialog runs, so checkFocusLost does not end the edit when focus moves into
     * the dialog.
     */
    private boolean dialogOpen;

    public TextDialogCellEditor(Composite parent) {
        this(parent, true);
    }

    public TextDialogCellEditor(Composite parent, boolean editable) {
        // A non-editable editor gets SWT.READ_ONLY, and createControl passes that single bit on to
        // the text field.
        super(parent, editable ? SWT.NONE : SWT.READ_ONLY);
    }

    /**
     * Opens the dialog of this cell editor.
     *
     * @return the new value, or null to keep the current one
     */
    protected abstract Object openDialog(Control cellEditorWindow);

    @Override
    protected Control createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        composite.setBackground(parent.getBackground());
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).applyTo(composite);

        text = new Text(composite, SWT.SINGLE | (getStyle() & SWT.READ_ONLY));
        text.setFont(parent.getFont());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(text);
        button = new Button(composite, SWT.PUSH);
        button.setText("...");
        button.setFont(parent.getFont());
        GridDataFactory.fillDefaults().grab(false, true).applyTo(button);

        text.addModifyListener(e -> {
            if (!settingValue) {
                boolean oldValid = isValueValid();
                valueChanged(oldValid, isCorrect(text.getText()));
            }
        });
        // Return applies the value (as in TextCellEditor), Escape cancels
        text.addListener(SWT.DefaultSelection, e -> {
            fireApplyEditorValue();
            deactivate();
        });
        text.addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
                // Vetoing the traversal keeps Escape and Return inside the text, so Return reaches
                // the DefaultSelection listener instead of moving focus or closing an enclosing
                // dialog.
                e.doit = false;
            }
        });
        KeyListener keyListener = KeyListener.keyPressedAdapter(e -> {
            // Return is skipped because DefaultSelection already applies it. Other keys go to
            // CellEditor's keyReleaseOccured, which cancels the edit on Escape.
            if (e.character != '\r') {
                keyReleaseOccured(e);
            }
        });
        text.addKeyListener(keyListener);
        button.addKeyListener(keyListener);
        // Apply when the focus leaves both the text and the button
        FocusListener focusListener = FocusListener.focusLostAdapter(
                e -> composite.getDisplay().asyncExec(this::checkFocusLost));
        // The check is deferred with asyncExec so that focus has settled first; tabbing from the
        // text to the button then finds the button focused and keeps editing.
        text.addFocusListener(focusListener);
        button.addFocusListener(focusListener);

        button.addListener(SWT.Selection, e -> openDialogAndApply(composite));
        return composite;
    }

    private void openDialogAndApply(Control cellEditorWindow) {
        Object value;
        dialogOpen = true;
        try {
            value = openDialog(cellEditorWindow);
        } finally {
            dialogOpen = false;
        }
        // A null result keeps the current value. The disposed check skips applying if the editor's
        // controls went away while the dialog was open.
        if (value != null && !text.isDisposed()) {
            boolean valid = isCorrect(value);
            setValueValid(valid);
            if (valid) {
                // markDirty is called explicitly because doSetValue suppresses the modify listener
                // that would otherwise flag the change.
                markDirty();
                doSetValue(value);
            }
            fireApplyEditorValue();
        }
    }

    private void checkFocusLost() {
        if (text.isDisposed() || dialogOpen) {
            return;
        }
        Control focus = text.getDisplay().getFocusControl();
        // Only when focus has left both widgets does focusLost end the edit.
        if (focus != text && focus != button) {
            focusLost();
        }
    }

    @Override
    public boolean dependsOnExternalFocusListener() {
        // False because the editor tracks its own focus through the listeners above.
        return false;
    }

    @Override
    protected Object doGetValue() {
        return text.getText();
    }

    @Override
    protected void doSetFocus() {
        text.setFocus();
        text.selectAll();
    }

    @Override
    protected void doSetValue(Object value) {
        settingValue = true;
        try {
            text.setText(Objects.toString(value, ""));
        } finally {
            settingValue = false;
        }
    }
}
