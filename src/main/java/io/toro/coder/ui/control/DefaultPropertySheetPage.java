/*
 * Wraps the standard workbench property sheet in a stack layout that swaps between the property
 * control and a placeholder reading "No properties to display." createControl builds the stack,
 * the placeholder and the inherited control, and puts the placeholder on top. selectionChanged
 * then shows the property control for a non-empty selection and the placeholder for an empty one,
 * before passing the selection to the superclass. getControl returns the stack composite, so
 * callers place the whole stack rather than the inner property control.
 */
package io.toro.coder.ui.control;

import io.toro.coder.ui.control.builder.LabelBuilder;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.PropertySheetPage;

public class DefaultPropertySheetPage extends PropertySheetPage {

    private Composite stackComposite;

    private Control propertySheetControl;

    private StackLayout stackLayout;

    private Composite emptyComposite;

    @Override
    public void createControl(Composite parent) {

        stackComposite = new Composite(parent, SWT.NONE);
        stackComposite.setLayout(stackLayout = new StackLayout());

        /*
         * Create empty screen.
         */
        emptyComposite = new Composite(stackComposite, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(emptyComposite);

        Composite labelComposite = new Composite(emptyComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(labelComposite);
        GridLayoutFactory.fillDefaults().applyTo(labelComposite);
        LabelBuilder.newLabel(labelComposite, "No properties to display.").layoutData(
            GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).create());

        // The inherited control is created as a child of the stack so the stack layout can swap it
        // with the placeholder. This must run before super.getControl below, and before setFocus
        // or selectionChanged, since they use fields set here.
        super.createControl(stackComposite);

        propertySheetControl = super.getControl();
        if (propertySheetControl instanceof Tree) {
            // turn off lines that make the parent properties look kind of like a hierarchy
            ((Tree) propertySheetControl).setLinesVisible(false);
        }

        // The placeholder starts on top, so the page shows the empty message until the first
        // non-empty selection arrives.
        stackLayout.topControl = emptyComposite;
        stackComposite.layout();
    }

    @Override
    public Control getControl() {
        // Hands out the stack composite instead of the inner property control, which stays
        // reachable only through super.getControl.
        return stackComposite;
    }

    @Override
    public void setFocus() {
        // Focus goes to whichever child is visible: the placeholder when it is on top, otherwise
        // the inherited property control.
        if (stackLayout.topControl == emptyComposite) {
            emptyComposite.setFocus();
        } else {
            super.setFocus();
        }
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if (!selection.isEmpty()) {
            stackLayout.topControl = propertySheetControl;
            stackComposite.layout();
        } else {
            stackLayout.topControl = emptyComposite;
            stackComposite.layout();
        }
        // Called on both branches, so the inherited page still tracks the selection while the
        // placeholder is showing. The layout is switched first, so the property control is already
        // on top when its entries are filled in.
        super.selectionChanged(part, selection);
    }
}
