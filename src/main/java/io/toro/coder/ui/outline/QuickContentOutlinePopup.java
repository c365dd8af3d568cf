/*
 * Hosts a quick outline in a resizable, always-on-top popup whose body and info text come from a
 * QuickContentOutlineAdapter. The info text is computed once in the constructor. The body is built
 * in createDialogArea with a callback that closes the popup. The popup also closes when its shell
 * loses focus and can be placed at a fixed point.
 */
package io.toro.coder.ui.outline;

import com.google.common.base.Preconditions;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class QuickContentOutlinePopup extends PopupDialog {

    private Point initialLocation;

    private QuickContentOutlineAdapter adapter;
    private ISelection selection;

    public QuickContentOutlinePopup(Shell parent, QuickContentOutlineAdapter adapter, ISelection selection) {
        super(parent, SWT.ON_TOP | SWT.RESIZE, false, false, false, false, false, null,
               adapter.getInfoText(selection));
        this.adapter = Preconditions.checkNotNull(adapter, "null adapter");
        this.selection = selection;
        // Null becomes the empty selection so createContentOutline never receives null;
        // getInfoText above still got the selection as passed.
        if (this.selection == null) {
            this.selection = StructuredSelection.EMPTY;
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // Passing this::close lets the outline dismiss the popup itself, for example once the user
        // picks an entry.
        adapter.createContentOutline(composite, selection, this::close);
        return composite;
    }

    public void setInitialLocation(Point initialLocation) {
        this.initialLocation = initialLocation;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        // A point given to setInitialLocation wins over the dialog's default placement; it must be
        // set before open to be used.
        if (initialLocation != null) {
            return initialLocation;
        }
        return super.getInitialLocation(initialSize);
    }

    @Override
    protected Point getDefaultSize() {
        return new Point(400, 300);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Losing focus, for example by clicking elsewhere, closes the popup.
        shell.addFocusListener(FocusListener.focusLostAdapter(e -> close()));
    }
}
