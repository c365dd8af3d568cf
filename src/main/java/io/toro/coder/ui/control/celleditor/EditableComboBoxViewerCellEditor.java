/*
 * Combo viewer cell editor whose items come from an array or collection input and are labelled by
 * toString, and which also accepts free text when the combo is editable. otherValue holds the
 * typed text. Key releases update it and rerun validation, doSetValue seeds it, and doGetValue
 * prefers the selected element unless text was typed over it.
 */
package io.toro.coder.ui.control.celleditor;

import io.toro.coder.ui.util.listener.KeyReleasedListener;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

public class EditableComboBoxViewerCellEditor extends ComboBoxViewerCellEditor {
  protected String otherValue;
  
  public EditableComboBoxViewerCellEditor(final Composite parent) {
    super(parent, SWT.NONE);
    this.setContentProvider(ArrayContentProvider.getInstance());
    this.setLabelProvider(new LabelProvider());
    // On each key release the raw combo text is validated, and the listeners are told how validity
    // changed.
    this.getViewer().getCCombo().addKeyListener(((KeyReleasedListener)((KeyEvent e) -> {
      final boolean oldValueValid = this.isValueValid();
      this.otherValue = this.getViewer().getCCombo().getText();
      this.valueChanged(oldValueValid, this.isCorrect(this.otherValue));
    })));
  }
  
  @Override
  protected void doSetValue(final Object value) {
    // Cleared before the super call so text typed for an earlier value cannot survive into the new
    // one.
    this.otherValue = null;
    super.doSetValue(value);
    // In an editable combo the value is shown as text even when it is not one of the items; a
    // value 5 shows as "5".
    if ((this.getViewer().getCCombo().getEditable() && (value != null))) {
      this.otherValue = String.valueOf(value);
      this.getViewer().getCCombo().setText(this.otherValue);
    }
  }
  
  @Override
  protected Object doGetValue() {
    // Typed over when the text differs from the selection's string form; for example, selection
    // "a" with text "ab".
    final boolean typedOver = (this.getViewer().getCCombo().getEditable() && (!String.valueOf(super.doGetValue()).equals(this.getViewer().getCCombo().getText())));
    if (((super.doGetValue() != null) && (!typedOver))) {
      return super.doGetValue();
    }
    // An editable combo returns the typed text; a read-only one with no selection returns null.
    if (this.getViewer().getCCombo().getEditable()) {
      return this.otherValue;
    }
    return null;
  }
}
