/*
 * A resizable dialog for editing markdown text in a side-by-side source and preview viewer, with a
 * toolbar bound to that viewer. It keeps the typed text only when OK is pressed, through the
 * button or Ctrl/Cmd+Enter. If a validator was set, each edit shows or hides an error decoration.
 * The validator is read only while the dialog area is built, so setValidator must be called before
 * the dialog is opened.
 */
package io.toro.coder.ui.markdown;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.dialog.PersistedDialog;
import io.toro.coder.ui.util.DialogUtil;
import io.toro.coder.ui.util.DocumentListener;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MarkdownDialog extends PersistedDialog {
	private String title;
	private MarkdownViewer markdownViewer;
	/**
	 * Null until OK is pressed, and stays null if the dialog is cancelled or closed, so callers
	 * should check the return code before using getText.
	 */
	private String content;
	private String initialContent;
	/**
	 * Checked once, in createDialogArea; setting it after the dialog area exists has no effect on
	 * the open dialog.
	 */
	private ICellEditorValidator validator;

	public MarkdownDialog(Shell parentShell, String title, String initialText) {
		super(parentShell);
		this.initialContent = initialText;
		this.title = title;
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
		Composite composite = (Composite) super.createDialogArea(parent);

		MarkdownViewerToolBar toolBar = new MarkdownViewerToolBar(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.TOP).applyTo(toolBar);

		markdownViewer = new MarkdownViewer(composite, MarkdownViewer.Layout.SOURCE_PREVIEW, SWT.BORDER);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(markdownViewer);
		toolBar.setMarkdownViewer(markdownViewer);

		// MOD1 is Ctrl, or Cmd on macOS; clearing doit stops the Enter key from also inserting a
		// newline before the dialog closes.
		markdownViewer.getSourceViewer().getTextWidget().addVerifyKeyListener(e -> {
			if (e.keyCode == SWT.CR && (e.stateMask & SWT.MOD1) != 0) {
				e.doit = false;
				okPressed();
			}
		});

		// This runs before the validator listener is attached, so the initial text is not
		// validated and the decoration starts hidden.
		if (this.initialContent != null) {
			markdownViewer.getSourceViewer().getDocument().set(this.initialContent);
		}

		if (validator != null) {
			ControlDecoration decoration = new ControlDecoration(markdownViewer,
					SWT.TOP | SWT.LEFT);
			decoration.setImage(CoderUIPlugin.getImage("error_overlay"));
			decoration.hide();
			// Revalidates the whole document text on every change. A null message means valid: the
			// text is cleared and the decoration is hidden.
			this.markdownViewer.getSourceViewer().getDocument().addDocumentListener((DocumentListener) e -> {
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
		// Read before super.okPressed(), which closes the dialog and disposes the viewer's
		// widgets.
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
		// Using the runtime class name gives each subclass its own settings id.
		return getClass().getName();
	}

	@Override
	protected AbstractUIPlugin getPlugin() {
		return CoderUIPlugin.getInstance();
	}

	@Override
	protected Point getDefaultDialogSizeSetting() {
		// Width 500 and height 400 in pixels.
		return new Point(500, 400);
	}
}
