/*
 * Cell editor whose dialog button opens an SWT file dialog, set up from the values stored through
 * its setters. The path that dialog returns becomes the editor's result.
 */
package io.toro.coder.ui.control.celleditor;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Cell editor presenting a {@link FileDialog}
 * 
 *
 */
public class FileCellEditor extends TextDialogCellEditor {

	/**
	 * SWT.OPEN is the default; passing SWT.SAVE gives a save dialog instead.
	 */
	private int fileDialogStyle = SWT.OPEN;
	private String[] filterExtensions = new String[0];
	private String[] filterNames = new String[0];
	private String title = null;
	private String fileName = null;

	public FileCellEditor(Composite parent) {
		super(parent);
	}

	public void setFileDialogStyle(int fileDialogStyle) {
		this.fileDialogStyle = fileDialogStyle;
	}

	public void setFilterExtensions(String[] filterExtensions) {
		this.filterExtensions = filterExtensions;
	}

	public void setFilterNames(String[] filterNames) {
		this.filterNames = filterNames;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	protected Object openDialog(Control cellEditorWindow) {

		FileDialog dlg = new FileDialog(cellEditorWindow.getShell(), fileDialogStyle);

		// The setters can store null, so null arrays are skipped and the dialog keeps its own
		// filter settings.
		if (filterExtensions != null) {
			dlg.setFilterExtensions(filterExtensions);
		}

		if (filterNames != null) {
			dlg.setFilterNames(filterNames);
		}

		// A blank title or file name is not applied and leaves the dialog's default in place.
		if (StringUtils.isNotBlank(title)) {
			dlg.setText(title);
		}

		if (StringUtils.isNotBlank(fileName)) {
			dlg.setFileName(fileName);
		}

		// open() returns the chosen path, or null when the user cancels, and that value goes back
		// to the superclass.
		return dlg.open();
	}

}
