/*
 * Shows quick fixes in one table that works in two stages: first it lists markers, then its input
 * is swapped for the chosen marker's resolutions. Enter or a double-click on a marker row drills
 * down to that marker's resolutions. On a resolution row it runs the resolution against the
 * remembered marker and closes the popup. When only one marker is present, the marker stage is
 * skipped. The popup closes on focus loss, and a single label provider renders both markers and
 * resolutions.
 */
package io.toro.coder.ui.quickfix;

import com.google.common.collect.Multimap;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;

import java.util.Collection;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.IToolTipProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;

public class QuickFixPopup extends PopupDialog {

    /**
     * Keys are markers and values their resolutions, in the order the caller built them.
     */
    private Multimap<IMarker, IMarkerResolution> markerToResolution;
    private TableViewer problemViewer;

    /**
     * Set when the table switches to resolutions and read when one is applied. Resolution rows
     * only appear after it is set, so it is non-null whenever a resolution runs.
     */
    private IMarker selectedProblem;

    private Point initialLocation;

    public QuickFixPopup(Shell parent, Multimap<IMarker, IMarkerResolution> markerToResolution) {
        super(parent, SWT.ON_TOP | SWT.RESIZE, false, false, false, false, false,
              "Quick Fixes", "Select a problem to fix");
        this.markerToResolution = markerToResolution;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        Composite problemComposite = new Composite(composite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(problemComposite);
        GridLayoutFactory.fillDefaults().applyTo(problemComposite);

        Composite problemViewerComposite = new Composite(problemComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(problemViewerComposite);

        // A single column with weight 100 under a TableColumnLayout spans the table's full width
        // as the popup is resized.
        var problemViewerLayout = new TableColumnLayout();
        problemViewerComposite.setLayout(problemViewerLayout);
        problemViewer = new TableViewer(problemViewerComposite, SWT.H_SCROLL | SWT.V_SCROLL);
        problemViewer.setContentProvider(ArrayContentProvider.getInstance());

        TableViewerColumn problemCol = new TableViewerColumn(problemViewer, SWT.NONE);
        problemCol.setLabelProvider(new MarkerProblemLabelProvider());
        // Without this, the label provider's getToolTipText is never shown.
        ColumnViewerToolTipSupport.enableFor(problemCol.getViewer());
        problemViewerLayout.setColumnData(problemCol.getColumn(), new ColumnWeightData(100));

        // asMap().size() counts distinct markers. For one marker with three resolutions, the table
        // opens directly on those three, with the first selected.
        if (markerToResolution.asMap().size() == 1) {
            showSelectionResolutions(new StructuredSelection(markerToResolution.asMap().keySet().iterator().next()));
        } else {
            problemViewer.setInput(markerToResolution.keySet());
            // Preselecting the first row lets Enter act immediately without any mouse or arrow
            // input.
            if (!markerToResolution.isEmpty()) {
                problemViewer.setSelection(new StructuredSelection(markerToResolution.keySet().iterator().next()));
            }
        }

        problemViewer.addDoubleClickListener(e -> {
            // The row's type decides the stage. An empty selection gives null, which fails the
            // instanceof check and then returns early in applySelectedResolution.
            if (problemViewer.getStructuredSelection().getFirstElement() instanceof IMarker) {
                showSelectionResolutions(problemViewer.getStructuredSelection());
            } else {
                applySelectedResolution(problemViewer.getStructuredSelection());
            }
        });
        problemViewer.getTable().addKeyListener(KeyListener.keyPressedAdapter(e -> {
            if (e.keyCode == SWT.CR) {
                if (problemViewer.getStructuredSelection().getFirstElement() instanceof IMarker) {
                    showSelectionResolutions(problemViewer.getStructuredSelection());
                } else {
                    applySelectedResolution(problemViewer.getStructuredSelection());
                }
                // Consumes Enter so it does not also reach the dialog or the table's default
                // handling.
                e.doit = false;
            }
        }));

        // give problem viewer focus so the user can perform keyboard
        // navigation if they desire
        getShell().getDisplay().asyncExec(() -> problemViewer.getTable().setFocus());
        return composite;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Clicking outside the popup dismisses it.
        shell.addFocusListener(FocusListener.focusLostAdapter(e -> close()));
    }

    public void setInitialLocation(Point initialLocation) {
        this.initialLocation = initialLocation;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        if (initialLocation != null) {
            return initialLocation;
        }
        return super.getInitialLocation(initialSize);
    }

    @Override
    protected Point getDefaultSize() {
        return new Point(400, 300);
    }

    /**
     * The same table is reused: its input is replaced by the marker's resolutions and the info
     * text prompts for a fix.
     */
    private void showSelectionResolutions(IStructuredSelection selection) {
        if (selection.isEmpty()) {
            return;
        }

        selectedProblem = (IMarker) selection.getFirstElement();
        // Multimap.get returns an empty collection, never null, for a key with no values.
        Collection<IMarkerResolution> resolutions = markerToResolution.get(selectedProblem);
        problemViewer.setInput(resolutions);
        if (!resolutions.isEmpty()) {
            problemViewer.setSelection(new StructuredSelection(resolutions.iterator().next()));
        }

        setInfoText("Select a quick fix");
    }

    private void applySelectedResolution(IStructuredSelection selection) {
        if (selection.isEmpty()) {
            return;
        }
        // Only resolution rows reach here, since marker rows take the drill-down branch, so the
        // cast holds.
        IMarkerResolution resolution = (IMarkerResolution) selection.getFirstElement();
        // Runs the fix against the marker chosen in the first stage, then closes the popup.
        resolution.run(selectedProblem);
        close();
    }

    private class MarkerProblemLabelProvider extends ColumnLabelProvider implements IToolTipProvider {

        @Override
        public Image getImage(Object element) {
            if (element instanceof IMarker) {
                // A marker without a severity counts as a warning; info markers share the warning
                // icon, and any other value falls through to no image.
                switch (((IMarker) element).getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING)) {
                case IMarker.SEVERITY_INFO:
                case IMarker.SEVERITY_WARNING:
                    return CoderUIPlugin.getImage(Images.WARNING);
                case IMarker.SEVERITY_ERROR:
                    return CoderUIPlugin.getImage(Images.ERROR);
                }
            } else if (element instanceof IMarkerResolution) {
                IMarkerResolution resolution = (IMarkerResolution) element;
                // Only IMarkerResolution2 provides an image and description; plain resolutions get
                // neither an icon nor a tooltip.
                if (resolution instanceof IMarkerResolution2) {
                    return ((IMarkerResolution2) resolution).getImage();
                }
            }
            return null;
        }

        @Override
        public String getText(Object element) {
            if (element instanceof IMarker) {
                IMarker marker = (IMarker) element;
                // Markers without a message attribute show the placeholder text instead of an
                // empty row.
                return marker.getAttribute(IMarker.MESSAGE, "<no message>");
            } else if (element instanceof IMarkerResolution) {
                IMarkerResolution resolution = (IMarkerResolution) element;
                return resolution.getLabel();
            }
            return null;
        }

        @Override
        public String getToolTipText(Object element) {
            if (element instanceof IMarker) {
                // Repeating the message as a tooltip shows text that the column width may cut off.
                return getText(element);
            } else if (element instanceof IMarkerResolution) {
                IMarkerResolution resolution = (IMarkerResolution) element;
                if (resolution instanceof IMarkerResolution2) {
                    return ((IMarkerResolution2) resolution).getDescription();
                }
            }
            return null;
        }
    }

}
