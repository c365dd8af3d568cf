/*
 * Supplies the quick outline popup for a form. It builds the field outline inside the popup, moves
 * focus to the search box, and lets the user pick a field by clicking a row or pressing Enter.
 * Picking a field highlights its label, focuses its control and scrolls it into view, then closes
 * the popup through the listener the caller passes in.
 */
package io.toro.coder.ui.databind;

import io.toro.coder.ui.control.Forms;
import io.toro.coder.ui.outline.QuickContentOutlineAdapter;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.util.List;

import org.eclipse.core.databinding.ValidationStatusProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;

public class ValidationStatusProviderQuickOutlineAdapter implements QuickContentOutlineAdapter {

	private final List<ValidationStatusProvider> validationStatusProviders;
	
	
	public ValidationStatusProviderQuickOutlineAdapter(List<ValidationStatusProvider> validationStatusProviders) {
		this.validationStatusProviders = validationStatusProviders;
	}

	@Override
	public void createContentOutline(Composite parent, ISelection selection, Runnable closeListener) {
		ValidationStatusProviderContentOutline outline = new ValidationStatusProviderContentOutline(validationStatusProviders);
		outline.createControl(parent);
		Controls.grabBoth(Controls.fillGridData(outline.getControl()));

		Runnable focusSearch = () -> outline.getSearchText().setFocus();
		// Focusing is queued on the display, so it runs after createContentOutline has returned.
		parent.getDisplay().asyncExec(focusSearch);
		Controls.onMouseUp(outline.getOutlineViewer().getTable(), mouseEvent -> {
			scrollToAndClose(outline.getOutlineViewer().getStructuredSelection(), closeListener);
		});
		Controls.onKeyReleased(outline.getOutlineViewer().getTable(), 0, SWT.CR, keyEvent -> {
			scrollToAndClose(outline.getOutlineViewer().getStructuredSelection(), closeListener);
		});
		// Enter in the search box also picks the currently selected row, so a user can type a
		// filter and confirm it without touching the table.
		Controls.onKeyReleased(outline.getSearchText(), 0, SWT.CR, keyEvent -> {
			scrollToAndClose(outline.getOutlineViewer().getStructuredSelection(), closeListener);
		});
	}
	
	@Override
	public String getInfoText(ISelection selection) {
		return "Navigate to a field";
	}
		
	/**
	 * The popup is closed even when nothing is selected. Scrolling is queued rather than run at
	 * once, and it is skipped if the scrolled composite has been disposed by the time the queued
	 * task runs.
	 */
	private void scrollToAndClose(IStructuredSelection selection, Runnable closeListener) {
		if (!selection.isEmpty()) {
			ObjectExtensions.<LabelToControl>operator_doubleArrow(((LabelToControl) selection.getFirstElement()), labelToControl -> {
				Forms.highLight(labelToControl.getLabel());
				labelToControl.getControl().setFocus();
				ScrolledComposite scrolledComposite = Forms.findScrolledComposite(labelToControl.getControl());
				if (scrolledComposite != null) {
					Runnable scroll = () -> {
						if (!scrolledComposite.isDisposed()) {
							scrolledComposite.showControl(labelToControl.getControl());
						}
					};
					labelToControl.getControl().getDisplay().asyncExec(scroll);
				}
			});
		}
		closeListener.run();
	}
	
}
