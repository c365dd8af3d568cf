/*
 * Shows a searchable popup of completion proposals next to an editor control. Proposals passed to
 * addPoposals go into a SetModel, which a DeferredContentProvider sorts with
 * ContentProposalComparator and filters by the typed text. After Ctrl+Space cycling, it also
 * filters by category. Selecting a row schedules a delayed job that opens a nested InfoPopup
 * beside this shell, showing the proposal's information. Enter or a double-click hands the
 * selected proposal and the key modifiers to the adapter, then closes the popup. open attaches one
 * shared close listener to the popup and to the adapter's control, and close removes it again.
 */
package io.toro.coder.ui.contentassist;

import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.coder.ui.markdown.MarkdownViewerToolBar;
import io.toro.coder.ui.util.listener.KeyPressedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.deferred.DeferredContentProvider;
import org.eclipse.jface.viewers.deferred.IConcurrentModelListener;
import org.eclipse.jface.viewers.deferred.SetModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class ContentAssistPopup extends PopupDialog {

	// Model
	private ContentAssistAdapter adapter;
	/**
	 * Lowercased typed text, or null when the field is blank; the filters read it while the
	 * provider filters in the background.
	 */
	private String searchString;
	private List<ContentProposalCategory> proposalCategories;
	/**
	 * Null when all categories are shown; currentCategoryIndex is -1 in that state and otherwise
	 * indexes proposalCategories.
	 */
	private ContentProposalCategory currentCategory;
	private int currentCategoryIndex;

	// View
	private TableViewer proposalViewer;
	/**
	 * Filter handed to the provider on each search: keyFilter when no category is chosen,
	 * categoryFilter otherwise.
	 */
	private IFilter currentFilter;
	private IFilter categoryFilter;
	private IFilter keyFilter;
	private Text searchText;
	private Label nextCategoryLblImg;
	private InfoPopup infoPopup;
	private Point location;
	private ShowInfoJob showInfoJob;
	private Listener closeListener;
	/**
	 * Set by a vertical scrollbar Selection event between a focus-out and its deferred check, so
	 * dragging the bar doesn't close the popup.
	 */
	private boolean scrollbarClicked;
	/**
	 * Read only when the search field is created, so it must be set before open.
	 */
	private String message;

	// Provider
	private SetModel proposals;
	private DeferredContentProvider deferredContentProvider;

	// Cached content
	private Label infoLbl;
	/**
	 * Cached because setInfoText can run from the constructor, before infoLbl exists;
	 * createInfoTextArea applies it later.
	 */
	private String infoText;
	/**
	 * Running total of proposals added; only its zero state matters, to select the first row once.
	 */
	private int proposalCount;

	public ContentAssistPopup(Shell parent, ContentAssistAdapter adapter,
			Set<ContentProposalCategory> proposalCategories, Point location) {
		// The popup neither takes focus on open nor persists its size or location; focus is given
		// to the search field asynchronously instead.
		super(parent, SWT.ON_TOP | SWT.RESIZE, false, false, false, false, false, "", "");

		this.adapter = adapter;
		this.location = location;

		currentCategory = null;
		currentCategoryIndex = -1;
		// An ordered copy of the set fixes the Ctrl+Space cycling order, and the first category is
		// advertised as the next target.
		this.proposalCategories = new ArrayList<>(proposalCategories);
		if (!proposalCategories.isEmpty()) {
			setNextProposalCategoryLabel(this.proposalCategories.get(0));
		}

		categoryFilter = new CategoryProposalFilter();
		keyFilter = new KeyProposalFilter();
		// No category is selected yet, so only the search text filters.
		currentFilter = keyFilter;
	}

	@Override
	protected Control createTitleControl(Composite parent) {
		// Search text
		searchText = new Text(parent, SWT.SEARCH | SWT.SINGLE | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		searchText.setMessage(message == null ? "" : message);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(searchText);
		// Tab moves focus into an open info popup and cancels normal traversal; with no info
		// popup, Tab traverses as usual.
		searchText.addTraverseListener(e -> {
			if (e.keyCode == SWT.TAB) {
				if (infoPopup != null && infoPopup.getShell() != null && !infoPopup.getShell().isDisposed()) {
					infoPopup.getShell().setFocus();
					e.doit = false;
				}
			}
		});
		// Down enters the table, Up wraps to the last proposal, Enter applies the selection with
		// its modifier mask, and Ctrl+Space moves to the next category.
		searchText.addKeyListener((KeyPressedListener) e -> {
			if (e.keyCode == SWT.ARROW_DOWN) {
				proposalViewer.getTable().setFocus();
			} else if (e.keyCode == SWT.ARROW_UP) {
				selectLastProposal();
			} else if (e.keyCode == SWT.CR) {
				enterPressed(e.stateMask);
			} else if ((e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == SWT.SPACE) {
				nextProposalCategory();
			}
		});

		// Filtering runs 300 ms after the last edit, so fast typing triggers one search rather
		// than one per key.
		WidgetProperties.text(SWT.Modify).observeDelayed(300, searchText).addValueChangeListener(e -> {
			searchString = searchText.getText().toLowerCase();
			doSearch();
		});

		// Deferred so focus is set after the dialog has finished opening.
		getShell().getDisplay().asyncExec(() -> searchText.setFocus());

		return searchText;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// Proposal viewer
		proposalViewer = new TableViewer(composite, SWT.VIRTUAL | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(proposalViewer.getTable());
		proposalViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new ContentAssistLabelProvider()));

		// Sorts by priority, then by sort key, and filters off the UI thread, delivering rows to
		// the table incrementally.
		deferredContentProvider = new DeferredContentProvider(ContentProposalComparator.getInstance());
		proposalViewer.setContentProvider(deferredContentProvider);

		proposals = new SetModel();
		proposalViewer.setInput(proposals);
		// Only additions are handled: the first batch schedules a single selection of the top row.
		proposals.addListener(new IConcurrentModelListener() {

			@Override
			public void update(Object[] objects) {}

			@Override
			public void setContents(Object[] objects) {}

			@Override
			public void remove(Object[] objects) {}

			@Override
			public void add(Object[] objects) {
				// For batches of 5 and then 3, the first sees 0 and schedules the job, while the
				// second sees 5 and doesn't; the 150 ms delay lets the sorted rows reach the
				// table.
				if (proposalCount == 0) {
					// Select the first proposal shortly after the first proposals arrive
					final UIJob job = new UIJob(getShell().getDisplay(), "select first proposal") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							selectFirstProposal();
							return Status.OK_STATUS;
						}
					};
					job.setSystem(true);
					job.schedule(150);
				}
				proposalCount += objects.length;
			}
		});

		// Every selection change made through the viewer, by keys or mouse, goes through
		// selectionChanged to show or hide the info popup.
		proposalViewer.addSelectionChangedListener(e -> {
			selectionChanged(e.getStructuredSelection().getFirstElement());
		});

		proposalViewer.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Only a double-click on an actual row applies; the first click already selected
				// it, so enterPressed reads it from the viewer.
				TableItem item = proposalViewer.getTable().getItem(new Point(e.x, e.y));
				if (item != null) {
					enterPressed(e.stateMask);
				}
			}
		});

		// Up on the first row and Down on the last wrap around and cancel the default move;
		// printable keys are forwarded to the search field so typing continues from the list.
		proposalViewer.getTable().addListener(SWT.KeyDown, e -> {
			if ((e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == SWT.SPACE) {
				nextProposalCategory();
			} else if (e.keyCode == SWT.TAB) {
				if (infoPopup != null && infoPopup.getShell() != null && !infoPopup.getShell().isDisposed()) {
					infoPopup.getShell().setFocus();
					e.doit = false;
				}
			} else if (e.keyCode == SWT.CR) {
				enterPressed(e.stateMask);
			} else if (e.keyCode == SWT.ARROW_UP && proposalViewer.getTable().getSelectionIndex() == 0) {
				selectLastProposal();
				e.doit = false;
			} else if (e.keyCode == SWT.ARROW_DOWN
					&& proposalViewer.getTable().getSelectionIndex() == proposalViewer.getTable().getItemCount() - 1) {
				selectFirstProposal();
				e.doit = false;
			} else {
				// Modifier, arrow, caps lock and tab keys neither edit the search nor move focus.
				switch (e.keyCode) {
				case SWT.CTRL:
				case SWT.ALT:
				case SWT.SHIFT:
				case SWT.COMMAND:
				case SWT.ARROW_UP:
				case SWT.ARROW_DOWN:
				case SWT.ARROW_LEFT:
				case SWT.ARROW_RIGHT:
				case SWT.CAPS_LOCK:
				case SWT.TAB:
					break;
				default:
					if (e.character == 0) {
						// no character to type (page keys, home, end, function keys)
						break;
					}
					// Set focus on 'searchText' and propagate event to update text in 'searchText'
					searchText.setFocus();
					// Backspace drops the last character and does nothing on empty text; other
					// characters are appended, so 'ab' plus 'c' gives 'abc', which restarts the
					// delayed search.
					if (e.character == SWT.BS) {
						String text = searchText.getText();
						if (!text.isEmpty()) {
							text = text.substring(0, text.length() - 1);
							searchText.setText(text);
						}
					} else {
						searchText.setText(searchText.getText() + e.character);
					}
					// Puts the caret at the end so further keys append after it.
					searchText.setSelection(searchText.getText().length());
					break;
				}
			}
		});

		return composite;
	}

	/**
	 * Bottom row: the info label, aligned right in a growing column, followed by the image of the
	 * category that Ctrl+Space shows next.
	 */
	@Override
	protected Control createInfoTextArea(Composite parent) {
		Composite component = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(component);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(component);

		// Info label
		infoLbl = (Label) super.createInfoTextArea(component);
		// Applies text that was set before the label existed, such as the one set in the
		// constructor.
		if (infoText != null) {
			infoLbl.setText(infoText);
		}
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.END, SWT.CENTER).applyTo(infoLbl);

		// Next category label
		nextCategoryLblImg = new Label(component, SWT.NONE);
		// Shows the first category's image, matching the constructor's starting state with no
		// category selected.
		if (!proposalCategories.isEmpty()) {
			nextCategoryLblImg.setImage(proposalCategories.get(0).getImage());
		}
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(nextCategoryLblImg);
		return component;
	}

	@Override
	protected void setInfoText(String text) {
		// Stored for a later createInfoTextArea; once the label exists, it is updated and relaid
		// out because its width may change.
		this.infoText = text;
		if (infoLbl != null) {
			infoLbl.setText(text);
			infoLbl.getParent().layout();
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		shell.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Losing focus from the shell itself closes the popup.
				ContentAssistPopup.this.close();
			}
		});
	}

	@Override
	protected Point getDefaultSize() {
		return new Point(400, 300);
	}

	/**
	 * Opens at the point supplied by the caller rather than one computed by PopupDialog.
	 */
	@Override
	protected Point getDefaultLocation(Point initialSize) {
		return location;
	}

	public void proposalsChanged() {
		// Callable from any thread: blocks until the UI thread refreshes the rows without
		// relabelling them, and does nothing once the widgets are disposed.
		Display.getDefault().syncExec(() -> {
			if (isValid()) {
				proposalViewer.refresh(false);
			}
		});
	}

	/**
	 * Feeds the model created in createDialogArea, so it only works once the popup is open.
	 */
	public void addPoposals(List<? extends ContentProposal> proposals) {
		this.proposals.addAll(proposals);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public boolean close() {
		// The close listener sits on the adapter's control, which outlives this popup, so it must
		// be detached before closing.
		disposeListeners();
		// The provider is disposed only while its table still exists.
		if (!proposalViewer.getTable().isDisposed()) {
			deferredContentProvider.dispose();
		}
		if (infoPopup != null) {
			infoPopup.close();
		}
		return super.close();
	}

	@Override
	public int open() {
		int value = super.open();
		// Listeners are attached only after super.open has created the widgets they register on.
		setupListeners();
		return value;
	}

	/**
	 * True while both the table and the search field exist and are undisposed; it guards callbacks
	 * that can arrive after close.
	 */
	private boolean isValid() {
		if (proposalViewer == null || proposalViewer.getTable().isDisposed() || searchText == null
				|| searchText.isDisposed()) {
			return false;
		}
		return true;
	}

	/**
	 * Focus counts as inside the popup if the shell, table, search field or info popup holds it.
	 */
	private boolean hasFocus() {
		if (!isValid()) {
			return false;
		}
		if (!getShell().isFocusControl() && !proposalViewer.getTable().isFocusControl()
				&& !searchText.isFocusControl()) {
			if (infoPopup != null && infoPopup.hasFocus()) {
				return true;
			}
			return false;
		}
		return true;
	}

	private void selectLastProposal() {
		if (proposalViewer.getTable().isDisposed()) {
			return;
		}

		Table table = proposalViewer.getTable();
		// Requires more than one row; with a single row, Up from the search field leaves the
		// selection unchanged.
		if (table.getItemCount() > 1) {
			int index = table.getItemCount() - 1;
			table.setSelection(new int[] { index });
			table.showSelection();
			table.setFocus();
			if (table.getItem(index) != null) {
				// A programmatic Table.setSelection fires no selection event, so the info popup is
				// updated directly.
				selectionChanged(table.getItem(index).getData());
			}
		}
	}

	private void selectFirstProposal() {
		if (proposalViewer.getTable().isDisposed()) {
			return;
		}

		Table table = proposalViewer.getTable();
		// Selects row 0 even on an empty table; the info update runs only when a row exists.
		table.setSelection(new int[] { 0 });
		table.showSelection();
		table.setFocus();
		if (table.getItemCount() > 0 && table.getItem(0) != null) {
			selectionChanged(table.getItem(0).getData());
		}
	}

	private void selectionChanged(Object newSelection) {
		// A null selection hides the info popup and cancels any pending show; any row restarts the
		// 500 ms delay.
		if (newSelection == null) {
			if (infoPopup != null) {
				infoPopup.close();
			}
			if (showInfoJob != null) {
				showInfoJob.cancel();
			}
		} else {
			scheduleShowInfo();
		}
	}

	private void enterPressed(int modifier) {
		ContentProposal selectedProposal = (ContentProposal) proposalViewer.getStructuredSelection().getFirstElement();
		if (selectedProposal != null) {
			adapter.proposalSelected(selectedProposal, modifier);
		}
		// Closes even with nothing selected, so Enter on an empty list dismisses the popup.
		close();
	}

	/**
	 * Keeps only proposals whose category equals the current category's id, then applies the key
	 * filter.
	 */
	private class CategoryProposalFilter extends KeyProposalFilter {
		@Override
		public boolean select(Object object) {
			ContentProposal proposal = (ContentProposal) object;
			// read once: the UI thread may change the category while this filter runs
			ContentProposalCategory category = currentCategory;
			if (category != null && !proposal.getCategory().equals(category.getId())) {
				return false;
			}
			return super.select(object);
		}
	}

	/**
	 * Keeps proposals whose key contains the search text; with no search, every proposal passes.
	 */
	private class KeyProposalFilter implements IFilter {
		@Override
		public boolean select(Object object) {
			// read once: the UI thread may clear the search while this filter runs
			String search = searchString;
			if (search == null) {
				return true;
			}
			ContentProposal proposal = (ContentProposal) object;
			return proposal.getKey().contains(search);
		}
	}

	private void doSearch() {
		// Blank text becomes null so that every key passes; setting the filter makes the provider
		// refilter all proposals.
		if (StringUtils.isBlank(searchString)) {
			searchString = null;
		} else {
			searchString = searchString.toLowerCase();
		}
		deferredContentProvider.setFilter(currentFilter);
		// The first row is selected only after a non-empty search.
		if (searchString != null) {
			getShell().getDisplay().asyncExec(() -> selectFirstProposal());
		}
	}

	private void scheduleShowInfo() {
		// Cancelling the pending job means only the last of a quick run of moves opens an info
		// popup, 500 ms after it.
		if (showInfoJob != null) {
			showInfoJob.cancel();
		}
		showInfoJob = new ShowInfoJob();
		showInfoJob.schedule(500);
	}

	private void showInfoPopup() {
		if (getShell() == null) {
			return;
		}
		// The old popup is closed first, even when no new one follows.
		if (infoPopup != null) {
			infoPopup.close();
		}

		ContentProposal proposal = (ContentProposal) proposalViewer.getStructuredSelection().getFirstElement();
		if (proposal == null) {
			return;
		}

		Point shellSize = getShell().getSize();
		Point shellLoc = getShell().getLocation();
		Rectangle monitorBounds = getShell().getMonitor().getBounds();
		// The info popup is the same size as this shell and sits to its right, or to its left if
		// it would cross the monitor's right edge. For example, a 400-wide shell at x 1600 on a
		// monitor from 0 to 1920 would need x 2000 to 2400, so it goes to x 1200. If the left side
		// would cross the monitor's left edge as well, nothing is shown.
		Rectangle infoBounds = new Rectangle(shellLoc.x + shellSize.x, shellLoc.y, shellSize.x, shellSize.y);
		if (infoBounds.x + infoBounds.width > monitorBounds.x + monitorBounds.width) {
			infoBounds = new Rectangle(shellLoc.x - shellSize.x, shellLoc.y, shellSize.x, shellSize.y);
			if (infoBounds.x < monitorBounds.x) {
				return;
			}
		}
		infoPopup = new InfoPopup(getShell(), proposal, Geometry.getSize(infoBounds), Geometry.getLocation(infoBounds));
		infoPopup.open();
	}

	/**
	 * Shows what the next Ctrl+Space will display: null means the cycle returns to all proposals,
	 * and a single category shows only its name.
	 */
	private void setNextProposalCategoryLabel(ContentProposalCategory category) {
		if (category == null) {
			setInfoText("Press '^space' to show all proposals");
			nextCategoryLblImg.setImage(null);
			return;
		} else if (this.proposalCategories.size() == 1) {
			setInfoText(category.getName());
		} else {
			setInfoText("Press '^space' to show " + category.getName());
		}
		if (nextCategoryLblImg != null) {
			nextCategoryLblImg.setImage(category.getImage());
			nextCategoryLblImg.getParent().layout();
		}
	}

	private void nextProposalCategory() {
		// Cycle through all categories and reset to null once all categories are
		// selected
		if (this.proposalCategories.isEmpty()) {
			return;
		}
		// With categories A and B, the index goes from -1 to 0 (A, label names B), then to 1 (B,
		// label names all), then back to -1 (all, label names A).
		currentCategoryIndex++;
		if (currentCategoryIndex >= this.proposalCategories.size()) {
			currentCategoryIndex = -1;
			currentCategory = null;
			currentFilter = keyFilter;
			setNextProposalCategoryLabel(this.proposalCategories.get(0));
		} else {
			currentCategory = this.proposalCategories.get(currentCategoryIndex);
			currentFilter = categoryFilter;
			if (currentCategoryIndex == this.proposalCategories.size() - 1) {
				setNextProposalCategoryLabel(null);
			} else {
				setNextProposalCategoryLabel(this.proposalCategories.get(currentCategoryIndex + 1));
			}
		}
		doSearch();
	}

	/**
	 * A UIJob, so showInfoPopup runs on the display thread; as a system job it stays out of
	 * progress views.
	 */
	private class ShowInfoJob extends UIJob {

		public ShowInfoJob() {
			super("show info");
			setSystem(true);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			showInfoPopup();
			return Status.OK_STATUS;
		}
	}

	private void setupListeners() {
		// One listener serves every event type registered below.
		closeListener = e -> {
			if (e.type == SWT.FocusOut) {
				scrollbarClicked = false;
				// Focus-out is judged after the focus change completes; the popup stays open if
				// focus moved within it or to the info popup, or if either shell is active.
				e.display.asyncExec(() -> {
					if (!isValid()) {
						return;
					}

					if (scrollbarClicked || hasFocus()) {
						return;
					}
					Shell activeShell = e.display.getActiveShell();
					if (activeShell == getShell()
							|| (infoPopup != null && infoPopup.getShell() == activeShell)) {
						return;
					}
					close();
				});
			} else if (e.type == SWT.Selection) {
				// Deactivate and Close of the popup shell fall through without closing; any other
				// event from the editor control or its shell closes the popup.
				scrollbarClicked = true;
			} else if (e.type != SWT.Deactivate && e.type != SWT.Close) {
				// the editor control is clicked or disposed, or its window moved or resized
				close();
			}
		};

		proposalViewer.getTable().addListener(SWT.FocusOut, closeListener);
		// The table may have no vertical bar, hence the check.
		if (proposalViewer.getTable().getVerticalBar() != null) {
			proposalViewer.getTable().getVerticalBar().addListener(SWT.Selection, closeListener);
		}
		searchText.addListener(SWT.FocusOut, closeListener);
		getShell().addListener(SWT.Deactivate, closeListener);
		getShell().addListener(SWT.Close, closeListener);
		Control control = adapter.getControl();
		control.addListener(SWT.MouseDoubleClick, closeListener);
		control.addListener(SWT.MouseDown, closeListener);
		control.addListener(SWT.Dispose, closeListener);
		control.addListener(SWT.FocusOut, closeListener);
		Shell controlShell = control.getShell();
		controlShell.addListener(SWT.Move, closeListener);
		controlShell.addListener(SWT.Resize, closeListener);
	}

	private void disposeListeners() {
		// Popup widgets are touched only while valid, and the adapter's control only while
		// undisposed, so removal works after either has been torn down.
		if (isValid() && closeListener != null) {
			proposalViewer.getTable().removeListener(SWT.FocusOut, closeListener);
			if (proposalViewer.getTable().getVerticalBar() != null) {
				proposalViewer.getTable().getVerticalBar().removeListener(SWT.Selection, closeListener);
			}
			searchText.removeListener(SWT.FocusOut, closeListener);
			getShell().removeListener(SWT.Deactivate, closeListener);
			getShell().removeListener(SWT.Close, closeListener);
		}

		Control control = adapter.getControl();
		if (control != null && !control.isDisposed() && closeListener != null) {
			control.removeListener(SWT.MouseDoubleClick, closeListener);
			control.removeListener(SWT.MouseDown, closeListener);
			control.removeListener(SWT.Dispose, closeListener);
			control.removeListener(SWT.FocusOut, closeListener);
			Shell controlShell = control.getShell();
			controlShell.removeListener(SWT.Move, closeListener);
			controlShell.removeListener(SWT.Resize, closeListener);
		}
	}

	/**
	 * Tool-style popup showing one proposal's information, or its label text when the information
	 * is blank, passed through the Javadoc conversion and then the Markdown conversion.
	 */
	private static class InfoPopup extends PopupDialog {

		private ContentProposal proposal;
		private MarkdownViewer text;
		private Point initialSize;
		private Point location;

		public InfoPopup(Shell shell, ContentProposal proposal, Point initialSize, Point location) {
			// The info text tells the user how to focus this popup; the main popup's Tab handling
			// moves focus here.
			super(shell, SWT.ON_TOP | SWT.TOOL, false, false, false, false, false, null, "Press 'tab' from proposal table or click to focus");
			this.proposal = proposal;
			this.initialSize = initialSize;
			this.location = location;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
			GridLayoutFactory.fillDefaults().margins(2, 2).applyTo(composite);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

			// Text
			text = new MarkdownViewer(composite, MarkdownViewer.Layout.PREVIEW_ONLY, true, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(text);
			String infoStr = proposal.getInformation();
			if (StringUtils.isBlank(infoStr)) {
				infoStr = proposal.getLabel().getString();
			}
			text.setMarkdown(InfoUtil.markdownToHtml(InfoUtil.javadocToHtml(infoStr)));
			return text;
		}

		@Override
		protected Control createInfoTextArea(Composite parent) {
			Composite area = new Composite(parent, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(area);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(area);

			// Settings tool bar
			MarkdownViewerToolBar toolBar = new MarkdownViewerToolBar(area, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(toolBar);
			// PopupDialog builds the dialog area before the info area, so text already exists
			// here.
			toolBar.setMarkdownViewer(text);

			// Info label
			Label infoLbl = (Label) super.createInfoTextArea(area);
			GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(infoLbl);

			return area;
		}

		@Override
		protected Point getInitialLocation(Point initialSize) {
			return location;
		}

		@Override
		protected Point getInitialSize() {
			return initialSize;
		}

		/**
		 * Counts focus in the shell, the viewer, its parent or its embedded browser, so the main
		 * popup stays open while the user works here.
		 */
		public boolean hasFocus() {
			if (text == null || text.isDisposed()) {
				return false;
			}
			if (!text.getShell().isFocusControl() && !text.getParent().isFocusControl() && !text.isFocusControl() && !text.getBrowser().isFocusControl()) {
				return false;
			}
			return true;
		}

	}

}
