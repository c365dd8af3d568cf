/*
 * A cell editor whose dialog button opens a resizable markdown editor with a live preview and
 * returns the edited text as the cell value. One length-bounds validator serves both the cell
 * editor and the dialog, where it drives an error decoration as the text changes. Null values
 * become empty strings, and cancelling the dialog yields null.
 */
package io.toro.coder.ui.markdown;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.celleditor.TextDialogCellEditor;
import io.toro.coder.ui.dialog.PersistedDialog;
import io.toro.coder.ui.util.DialogUtil;
import io.toro.coder.ui.util.DocumentListener;
import io.toro.coder.ui.util.ValidationUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MarkdownCellEditor extends TextDialogCellEditor {

  private String title;

  private Integer minLength;
  private Integer maxLength;

  public MarkdownCellEditor(Composite parent, String title) {
    super(parent);

    this.title = title;

    // The defaults bound the text from 0 to Integer.MAX_VALUE characters; setLengthBounds replaces
    // both values as given.
    minLength = 0;
    maxLength = Integer.MAX_VALUE;

    // getValidator later hands this same validator to the dialog.
    setValidator(this::validateValue);
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setLengthBounds(Integer min, Integer max) {
    minLength = min;
    maxLength = max;
  }

  @Override
  protected Object openDialog(Control cellEditorWindow) {
    Object value = getValue();

    // Any value that is not a String opens the dialog with empty text.
    MarkdownDialog dlg = new MarkdownDialog(cellEditorWindow.getShell(), value instanceof String ? (String) value : "");
    dlg.setValidator(getValidator());

    if (dlg.open() == Window.OK) {
      return dlg.getText();
    }

    return null;
  }

  @Override
  protected void doSetValue(Object value) {
    value = value == null ? "" : value;

    super.doSetValue(value);
  }

  protected String validateValue(Object value) {
    // Null and non-String values always pass validation.
    if (value != null && String.class.isInstance(value)) {
      String val = (String) value;

      return ValidationUtil.validateString(val, minLength, maxLength);
    }

    return null;
  }

  /**
   * Reads the enclosing editor's title when it configures its shell.
   */
  private class MarkdownDialog extends PersistedDialog {

    private MarkdownViewer markdownViewer;

    private String content;
    /**
     * content stays null unless OK is pressed, so getText returns null after a cancel.
     */
    private String initialContent;

    private ICellEditorValidator validator;

    public MarkdownDialog(Shell parentShell, String initialContent) {
      super(parentShell);

      this.initialContent = initialContent;
    }

    @Override
    protected void configureShell(Shell newShell) {
      super.configureShell(newShell);

      if (MarkdownCellEditor.this.title != null) {
        newShell.setText(MarkdownCellEditor.this.title);
      }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      Composite composite = (Composite) super.createDialogArea(parent);

      MarkdownViewerToolBar toolBar = new MarkdownViewerToolBar(composite, SWT.NONE);
      GridDataFactory.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.TOP).applyTo(toolBar);

      markdownViewer = new MarkdownViewer(composite, MarkdownViewer.Layout.SOURCE_PREVIEW, SWT.BORDER);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(markdownViewer);

      toolBar.setMarkdownViewer(markdownViewer);

      // Ctrl/Cmd+Enter submits the dialog; setting doit to false keeps the keystroke from also
      // inserting a newline.
      markdownViewer.getSourceViewer().getTextWidget().addVerifyKeyListener(e -> {
        if (e.keyCode == SWT.CR && (e.stateMask & SWT.MOD1) != 0) {
          e.doit = false;
          okPressed();
        }
      });

      // This runs before the validation listener is added, so initial text that is invalid shows
      // no decoration until the first edit.
      if (initialContent != null) {
        markdownViewer.getSourceViewer().getDocument().set(initialContent);
      }

      if (validator != null) {
        ControlDecoration decoration = new ControlDecoration(markdownViewer, SWT.TOP | SWT.LEFT);
        decoration.setImage(CoderUIPlugin.getImage(Images.ERROR_OVERLAY));
        decoration.hide();

        // Validates the whole document again on every change, showing the message on the
        // decoration or hiding it.
        markdownViewer.getSourceViewer().getDocument().addDocumentListener((DocumentListener) e -> {
          String msg = validator.isValid(markdownViewer.getDocument().get());
          if (msg == null) {
            decoration.setDescriptionText("");
            decoration.hide();
          } else {
            decoration.setDescriptionText(msg);
            decoration.show();
          }
        });
      }

      markdownViewer.getSourceViewer().getTextWidget().setFocus();

      return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
      createButton(parent, IDialogConstants.OK_ID, DialogUtil.getOkMod1ReturnButtonLabel(), true);
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
      // Read before super.okPressed, which closes the dialog along with its widgets.
      content = markdownViewer.getSourceViewer().getDocument().get();

      super.okPressed();
    }

    @Override
    protected boolean isResizable() {
      return true;
    }

    public String getText() {
      return content;
    }

    public void setValidator(ICellEditorValidator validator) {
      this.validator = validator;
    }

    @Override
    protected String getSettingsId() {
      // The class name is the settings key, so all these dialogs share one stored size and
      // position.
      return getClass().getName();
    }

    @Override
    protected AbstractUIPlugin getPlugin() {
      return CoderUIPlugin.getInstance();
    }

    @Override
    protected Point getDefaultDialogSizeSetting() {
      return new Point(500, 400);
    }
  }
}
