/*
 * Cell editor that edits a string in a resizable multi-line text dialog and checks its length
 * against configurable bounds. The constructor installs validateValue as the editor's validator.
 * openDialog hands that same validator to the inner dialog, which re-runs it on each edit and
 * shows an error decoration on the text. The dialog copies its text out in okPressed, before its
 * widgets are disposed, and openDialog returns that text only when the dialog closes with OK.
 */
package io.toro.coder.ui.control.celleditor;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.dialog.PersistedDialog;
import io.toro.coder.ui.util.DialogUtil;
import io.toro.coder.ui.util.ValidationUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Cell editor that displays a multi-line text editor in a dialog.
 *
 */
public class TextAreaDialogCellEditor extends TextDialogCellEditor {

	private String title;
	/**
	 * The bounds default to 0 and Integer.MAX_VALUE and are read on every validation, so later
	 * setLengthBounds calls apply to later checks.
	 */
	private Integer minLength;
	private Integer maxLength;

	public TextAreaDialogCellEditor(Composite parent, String title) {
		this(parent, title, true);
	}

	public TextAreaDialogCellEditor(Composite parent, String title, boolean editable) {

		super(parent, editable);

		this.title = title;
		minLength = 0;
		maxLength = Integer.MAX_VALUE;

		// The method reference is bound to this instance, so validation always uses the current
		// minLength and maxLength without being installed again.
		setValidator(this::validateValue);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Null bounds are stored as given and passed straight to ValidationUtil.validateString.
	 */
	public void setLengthBounds(Integer min, Integer max) {
		minLength = min;
		maxLength = max;
	}

	@Override
	protected Object openDialog(Control cellEditorWindow) {

		// A value that is not a String opens the dialog with empty text.
		Object value = getValue();

		TextAreaDialog dlg = new TextAreaDialog(cellEditorWindow.getShell(),
				value instanceof String ? (String) value : "");
		dlg.setValidator(getValidator());
		
		// Cancel or closing the window yields null instead of the text.
		if (dlg.open() == Window.OK) {
			return dlg.getText();
		}

		return null;
	}

	@Override
	protected void doSetValue(Object value) {
		// Null is turned into the empty string before it reaches the superclass.
		value = (value == null) ? "" : value;
		super.doSetValue(value);
	}

	protected String validateValue(Object value) {
		// Null and non-string values pass validation and yield no message.
		if (value != null && String.class.isInstance(value)) {
			String val = (String) value;
			return ValidationUtil.validateString(val, minLength, maxLength);
		}

		return null;
	}

	private class TextAreaDialog extends PersistedDialog {

		private Text text;
		private String content;
		private String initialContent;
		private ICellEditorValidator validator;

		public TextAreaDialog(Shell parentShell, String initialContent) {
			super(parentShell);
			this.initialContent = initialContent;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);

			if (title != null) {
				newShell.setText(title);
			}
		}

		@Override
		protected Control createDialogArea(Composite parent) {

			final Composite composite = (Composite) super.createDialogArea(parent);

			// Create editable label for contents
			text = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			// The text is made read-only only when the dialog's style includes SWT.READ_ONLY.
			text.setEditable((getStyle() & SWT.READ_ONLY) == 0);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(text);

			// Copy Ctrl-Enter (Windows/Linux), Cmd-Enter
			// (Mac) to OK button click
			text.addKeyListener(KeyListener.keyPressedAdapter(e -> {
				// Plain Enter still inserts a newline; only Enter together with the modifier
				// submits the dialog.
				if ((e.keyCode == SWT.CR) && ((e.stateMask & SWT.MOD1) != 0)) {
					okPressed();
				}
			}));

			if (initialContent != null) {
				text.setText(initialContent);
			}

			// The listener is added after the initial text is set, and the decoration starts
			// hidden, so the initial content is not flagged until the user edits it.
			if (validator != null) {
				ControlDecoration decoration = new ControlDecoration(text, SWT.TOP | SWT.LEFT);
				decoration.setImage(CoderUIPlugin.getImage(Images.ERROR_OVERLAY));
				decoration.hide();
				text.addModifyListener(e -> {
					String msg = validator.isValid(text.getText());
					if (msg == null) {
						decoration.setDescriptionText("");
						decoration.hide();
					} else {
						decoration.setDescriptionText(msg);
						decoration.show();
					}
				});
			}

			return composite;
		}

		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID, DialogUtil.getOkMod1ReturnButtonLabel(), true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}

		@Override
		protected void okPressed() {
			// Copy content from text widget because it will be disposed
			// when this dialog is disposed
			content = text.getText();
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
			// Returns the inner class's name, so every instance of this dialog uses the same
			// settings id.
			return getClass().getName();
		}

		@Override
		protected AbstractUIPlugin getPlugin() {
			return CoderUIPlugin.getInstance();
		}
		
		@Override
		protected Point getDefaultDialogSizeSetting() {
			// Default size of 400 by 400 given to PersistedDialog.
			return new Point(400, 400);
		}

	}
}
