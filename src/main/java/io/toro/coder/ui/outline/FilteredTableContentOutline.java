/*
 * Builds an outline page made of a search field stacked above a single-selection table, with
 * subclasses supplying the filter, content provider, label provider and hint text. Each edit in
 * the search field pushes the field's text into the filter and refreshes the table, so the visible
 * rows always track the current text. Up and down arrows pressed in the field move the table
 * selection with wraparound, so the user never has to leave the field. The selection-provider
 * methods forward to the table viewer, and before createControl they do nothing or report an empty
 * selection.
 */
package io.toro.coder.ui.outline;

import com.google.common.base.Preconditions;

import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.util.SearchPatternFilter;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public abstract class FilteredTableContentOutline implements IContentOutlinePage {

    private Composite page;

    private Text searchText;
    private TableViewer outlineViewer;
    /**
     * Held in a field so the modify listener can update the same filter instance that was added to
     * the viewer.
     */
    private SearchPatternFilter viewerFilter;

    @Override
    public final void createControl(Composite parent) {
        this.page = new Composite(parent, SWT.NONE);
        // Zero margins and spacing keep the search field and the table flush against each other
        // and the page edges.
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).applyTo(page);

        this.searchText = TextBuilder.newText(page, SWT.SINGLE | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL)
            .message(getSearchMessage())
            .layoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create())
            .build();

        this.outlineViewer = new TableViewer(page, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(outlineViewer.getControl());
        // A null from a subclass fails here with a NullPointerException carrying this message,
        // rather than later when the viewer renders.
        outlineViewer.setContentProvider(Preconditions.checkNotNull(makeContentProvider(), "content provider cannot be null"));
        outlineViewer.setLabelProvider(Preconditions.checkNotNull(makeLabelProvider(), "label provider cannot be null"));
        outlineViewer.addFilter(this.viewerFilter = Preconditions.checkNotNull(makeFilter(), "filter cannot be null"));

        searchText.addModifyListener(e -> {
            viewerFilter.setSearchPattern(searchText.getText());
            // Changing the pattern alone does not re-run the viewer's filters; the refresh makes
            // the table drop or restore rows.
            outlineViewer.refresh();
        });

        // support the user moving the table selection up and down from the search field
        searchText.addKeyListener(KeyListener.keyPressedAdapter(e -> {
            var table = outlineViewer.getTable();
            var itemCount = table.getItemCount();
            // With no rows, for example when the filter hides everything, there is nothing to
            // select and getItem would have no valid index.
            if (itemCount <= 0) {
                return;
            }
            // getSelectionIndex is -1 when nothing is selected, so Down lands on row 0, and Up
            // gives -2, which the wrap below turns into the last row.
            int index = table.getSelectionIndex();
            if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
                if (e.keyCode == SWT.ARROW_UP) {
                    index--;
                } else if (e.keyCode == SWT.ARROW_DOWN) {
                    index++;
                }
                // wrap
                if (index < 0) {
                    // With 5 rows, Up from row 0 gives -1 and becomes 4, and Down from row 4 gives
                    // 5 and becomes 0.
                    index = itemCount - 1;
                } else if (index >= itemCount) {
                    index = 0;
                }
                // Selecting through the viewer by the row's element, with reveal set to true,
                // scrolls the row into view and notifies the viewer's selection listeners.
                outlineViewer.setSelection(new StructuredSelection(table.getItem(index).getData()), true);
            }
        }));

        // prevent the arrows from moving the cursor; prefer using for selection
        searchText.addVerifyListener(e -> {
            if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
                e.doit = false;
            }
        });

        // Runs last, so subclasses can rely on getOutlineViewer and getSearchText returning the
        // built widgets.
        init();
    }

    /**
     * Called once at the end of createControl, after the providers and filter are installed.
     */
    public abstract void init();

    /**
     * Called once per createControl; must not return null.
     */
    public abstract SearchPatternFilter makeFilter();

    public abstract IStructuredContentProvider makeContentProvider();

    public abstract IBaseLabelProvider makeLabelProvider();

    /**
     * Passed as the search field's message when the field is built.
     */
    public abstract String getSearchMessage();

    @Override
    public void dispose() {

    }

    @Override
    public Control getControl() {
        // Null until createControl has run.
        return page;
    }

    @Override
    public void setActionBars(IActionBars actionBars) {

    }

    @Override
    public void setFocus() {
        // The null checks here and below make these calls safe no-ops before createControl.
        if (searchText != null) {
            searchText.setFocus();
        }
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        if (outlineViewer != null) {
            outlineViewer.addSelectionChangedListener(listener);
        }
    }

    @Override
    public ISelection getSelection() {
        if (outlineViewer != null) {
            return outlineViewer.getSelection();
        }
        return StructuredSelection.EMPTY;
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if (outlineViewer != null) {
            outlineViewer.removeSelectionChangedListener(listener);
        }
    }

    @Override
    public void setSelection(ISelection selection) {
        if (outlineViewer != null) {
            outlineViewer.setSelection(selection);
        }
    }

    /**
     * Null until createControl has run; the same holds for getSearchText.
     */
    public TableViewer getOutlineViewer() {
        return outlineViewer;
    }

    public Text getSearchText() {
        return searchText;
    }
}
