/*
 * Shows an error icon beside a cell editor's control while its value is invalid, with the editor's
 * error message as hover text. It hides the icon when the value becomes valid or when editing is
 * applied or cancelled.
 */
package io.toro.coder.ui.control.celleditor;

import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

public class CellEditorListener implements ICellEditorListener {

  private final CellEditor editor;

  final private ControlDecoration deco;

  public CellEditorListener(CellEditor editor, int position) {
    this.editor = editor;

    // Make invalid cell editor visible
    Control control = editor.getControl();
    // The decoration starts hidden, so a newly opened editor shows no error until a change reports
    // an invalid state.
    deco = new ControlDecoration(control, position);
    deco.hide();
    deco.setImage(CoderUIPlugin.getImage("error_overlay"));
  }

  public CellEditorListener(CellEditor editor) {
    // The default places the icon at the control's left edge, centred vertically.
    this(editor, SWT.LEFT | SWT.CENTER);
  }

  @Override
  public void applyEditorValue() {
    deco.hide();
  }

  @Override
  public void cancelEditor() {
    deco.hide();
  }

  @Override
  public void editorValueChanged(boolean oldValidState, boolean newValidState) {
    if (newValidState) {
      deco.setDescriptionText(null);
      deco.hide();
    } else {
      // The message is read when the change is reported, so it matches the validator's verdict on
      // the newest value.
      String errorMessage = editor.getErrorMessage();
      deco.setDescriptionText(errorMessage);
      deco.show();
    }
  }
}
