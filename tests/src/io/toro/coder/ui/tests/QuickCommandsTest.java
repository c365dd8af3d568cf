/*
 * Tests, inside a running workbench, the quick shortcuts, quick fix and quick outline commands.
 * Before each test, showView resets a "quick" project to three empty files and opens QuickView
 * listing them. The first file has a problem marker whose coderTestFix attribute is "true", the
 * second has one set to "false", and the third has none. QuickView answers the commands through
 * getAdapter with a marker lookup for quick fix and an outline over its two bound fields. A popup
 * is found by comparing the display's shells before and after the command runs, then driven with
 * synthetic SWT events, with drain and TestUtil.waitUntil pumping the event loop between steps.
 */
package io.toro.coder.ui.tests;

import static io.toro.coder.ui.tests.TestUtil.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import io.toro.coder.ui.CoderUIConstants;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.databind.ValidationStatusProviderQuickOutlineAdapter;
import io.toro.coder.ui.outline.QuickContentOutlineAdapter;
import io.toro.coder.ui.quickfix.QuickFixAdapter;

/** Jobs 8 (quick shortcuts), 9 (quick fix) and 10 (quick outline), run as commands. */
public class QuickCommandsTest {

    /**
     * Command ids passed to the handler service by open and run. Quick fix uses the id from
     * CoderUIConstants instead.
     */
    static final String OUTLINE = "io.toro.coder.ui.commands.QuickOutline";
    static final String SHORTCUTS = "io.toro.coder.ui.commands.QuickShortcuts";

    /** A caller's part: lists files with problem markers and has a form of two bound fields. */
    public static class QuickView extends ViewPart {
        /**
         * Assigned in createPartControl and made the site's selection provider there. The tests
         * set its input and selection directly.
         */
        ListViewer files;
        /**
         * Gets one binding per form field, so its validation status providers number two, which is
         * the row count the outline test expects.
         */
        final DataBindingContext bindings = new DataBindingContext();

        @Override
        public void createPartControl(Composite parent) {
            parent.setLayout(new GridLayout(2, false));
            files = new ListViewer(parent);
            files.setContentProvider(ArrayContentProvider.getInstance());
            getSite().setSelectionProvider(files);
            // Each name adds a label and a bordered text, which the two-column layout puts side by
            // side. Each text is bound on Modify to its own fresh WritableValue.
            for (String name : new String[] { "Host:", "Port:" }) {
                new Label(parent, SWT.NONE).setText(name);
                Text field = new Text(parent, SWT.BORDER);
                bindings.bindValue(WidgetProperties.text(SWT.Modify).observe(field), new WritableValue<>());
            }
        }

        @Override
        public void setFocus() {
            files.getControl().setFocus();
        }

        @Override
        public <T> T getAdapter(Class<T> type) {
            // The lambda treats the element as an IResource and returns its PROBLEM markers,
            // subtypes included, at depth zero. findMarkers throws the checked CoreException,
            // which the lambda cannot rethrow, so it is wrapped.
            if (type == QuickFixAdapter.class) {
                return type.cast((QuickFixAdapter) element -> {
                    try {
                        return Arrays.asList(((IResource) element).findMarkers(IMarker.PROBLEM, true, 0));
                    } catch (CoreException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
            if (type == QuickContentOutlineAdapter.class) {
                // Built anew on each request from the context's current status providers.
                return type.cast(new ValidationStatusProviderQuickOutlineAdapter(bindings.getValidationStatusProviders()));
            }
            return super.getAdapter(type);
        }
    }

    /** The test fragment's resolutions, for problems marked "coderTestFix": delete the marker. */
    public static class Fixes implements IMarkerResolutionGenerator {
        @Override
        public IMarkerResolution[] getResolutions(IMarker marker) {
            // Offers exactly one resolution for whatever marker it is given, whatever its
            // attributes.
            return new IMarkerResolution[] { new IMarkerResolution() {
                @Override
                public String getLabel() {
                    return "Remove the problem";
                }

                @Override
                public void run(IMarker m) {
                    try {
                        // Deleting the marker is the effect quickFixRunsTheChosenResolution checks
                        // afterwards, by expecting findMarkers to return none.
                        m.delete();
                    } catch (CoreException e) {
                        throw new IllegalStateException(e);
                    }
                }
            } };
        }
    }

    /**
     * These four fields are set by showView before every test.
     */
    private QuickView view;
    private IFile fixable;
    private IFile unfixable;
    private IFile clean;

    private static Shell window() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * Makes the file empty if it is missing, then clears its PROBLEM markers so a rerun starts
     * from the same state. A null fix leaves it with no marker. For example, true adds one marker
     * with message "Problem in fixable.txt" and coderTestFix "true".
     */
    private static IFile file(IProject project, String name, Boolean fix) throws CoreException {
        IFile file = project.getFile(name);
        if (!file.exists()) {
            file.create(new ByteArrayInputStream(new byte[0]), true, null);
        }
        file.deleteMarkers(IMarker.PROBLEM, true, 0);
        if (fix != null) {
            IMarker marker = file.createMarker(IMarker.PROBLEM);
            marker.setAttribute(IMarker.MESSAGE, "Problem in " + name);
            marker.setAttribute("coderTestFix", fix.toString());
        }
        return file;
    }

    @BeforeEach
    void showView() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("quick");
        // The project may remain from an earlier run, so it is created only when absent but opened
        // every time, since an existing project can be closed.
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        fixable = file(project, "fixable.txt", true);
        unfixable = file(project, "unfixable.txt", false);
        clean = file(project, "clean.txt", null);
        // The cast assumes this view id is registered for QuickView.
        view = (QuickView) page().showView("io.toro.coder.ui.tests.QuickView");
        view.files.setInput(List.of(fixable, unfixable, clean));
        // Makes the workbench window active, because window() and page() look up the active
        // window.
        window().forceActive();
        drain();
    }

    @AfterEach
    void hideView() {
        page().hideView(view);
    }

    /**
     * readAndDispatch returns false once no event is pending. The loop therefore stops at the
     * first empty queue and never sleeps, leaving later work to waitUntil.
     */
    private static void drain() {
        while (Display.getCurrent().readAndDispatch()) {
            // let the workbench and the popups settle, as between a user's key strokes
        }
    }

    /** Runs the command; returns the popup that it opened. */
    private static Shell open(String commandId) throws Exception {
        // Snapshot of the shells before the command. The first shell that was not in it is taken
        // as the popup, and an AssertionError is thrown if there is none.
        List<Shell> before = Arrays.asList(Display.getCurrent().getShells());
        run(commandId);
        drain();
        return Arrays.stream(Display.getCurrent().getShells()).filter(s -> !before.contains(s)).findFirst()
                .orElseThrow(() -> new AssertionError("no popup"));
    }

    private static void run(String commandId) throws Exception {
        // Executes with no trigger event. NotEnabledException and the other checked failures
        // propagate, which noPopupWithoutAdapterOrMarkers relies on.
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
    }

    private static void key(Control control, int type, int keyCode) {
        Event e = new Event();
        e.keyCode = keyCode;
        // The character is the key code cast to char, so SWT.CR gives '\r'. notifyListeners
        // reaches only the control's own listeners, with no native event.
        e.character = (char) keyCode;
        control.notifyListeners(type, e);
    }

    @Test
    public void quickShortcutsListsABindingAndRunsItsCommand() throws Exception {
        IContextService contexts = PlatformUI.getWorkbench().getService(IContextService.class);
        ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
        // Activates the Coder context so its bindings appear in the popup. The finally block
        // deactivates it.
        IContextActivation activation = contexts.activateContext(CoderUIConstants.ID_CODER_CONTEXT);
        List<String> executed = new ArrayList<>();
        // Only successful executions are recorded. The other callbacks are left empty.
        IExecutionListener listener = new IExecutionListener() {
            @Override
            public void postExecuteSuccess(String commandId, Object returnValue) {
                executed.add(commandId);
            }

            @Override
            public void notHandled(String commandId, NotHandledException exception) {
            }

            @Override
            public void postExecuteFailure(String commandId, ExecutionException exception) {
            }

            @Override
            public void preExecute(String commandId, org.eclipse.core.commands.ExecutionEvent event) {
            }
        };
        commands.addExecutionListener(listener);
        try {
            Shell popup = open(SHORTCUTS);
            Table table = TestUtil.find(popup, Table.class, t -> true);
            // Waits until the list holds more than one entry before filtering.
            TestUtil.waitUntil(() -> table.getItemCount() > 1);
            TestUtil.find(popup, Text.class, t -> true).setText("rename");
            // own commands first: the Coder context's rename before the workbench's
            String label = "Rename - " + KeySequence.getInstance("M2+M3+R").format();
            TestUtil.waitUntil(() -> table.getItemCount() > 0 && table.getItem(0).getText().equals(label));
            table.setSelection(0);
            // Return on the selected row should close the popup and run the command. The executed
            // list is then awaited, not asserted at once.
            key(table, SWT.KeyDown, SWT.CR);
            assertTrue(popup.isDisposed());
            TestUtil.waitUntil(() -> executed.contains(CoderUIConstants.ID_COMMAND_REFACTORING_RENAME));
        } finally {
            commands.removeExecutionListener(listener);
            contexts.deactivateContext(activation);
        }
    }

    @Test
    public void quickFixRunsTheChosenResolution() throws Exception {
        // Selects the file whose marker has coderTestFix "true".
        view.files.setSelection(new StructuredSelection(fixable));
        Shell popup = open(CoderUIConstants.ID_COMMAND_QUICKFIX);
        Table table = TestUtil.find(popup, Table.class, t -> true);
        // The first row is the label from Fixes.getResolutions.
        assertEquals("Remove the problem", table.getItem(0).getText());
        table.setSelection(0);
        key(table, SWT.KeyDown, SWT.CR);
        assertTrue(popup.isDisposed());
        assertEquals(0, fixable.findMarkers(IMarker.PROBLEM, true, 0).length);
    }

    @Test
    public void quickFixWithoutResolutionsSaysSo() throws Exception {
        view.files.setSelection(new StructuredSelection(unfixable));
        List<String> dialogs = new ArrayList<>();
        // Registered before run because run does not return while the modal dialog is open. The
        // timer poll records the dialog's title and closes it.
        TestUtil.whenShown(s -> (s.getStyle() & SWT.APPLICATION_MODAL) != 0, s -> {
            dialogs.add(s.getText());
            s.close();
        });
        run(CoderUIConstants.ID_COMMAND_QUICKFIX);
        // Exactly one modal dialog, with that title, was seen.
        assertEquals(List.of("No Quick Fixes"), dialogs);
    }

    @Test
    public void quickOutlineFiltersAndRevealsTheChosenField() throws Exception {
        // No selection is needed. The outline comes from the part's adapter and lists the Host and
        // Port bindings.
        Shell popup = open(OUTLINE);
        Table table = TestUtil.find(popup, Table.class, t -> true);
        assertEquals(2, table.getItemCount());
        // Filtering by "po" leaves only the Port entry.
        TestUtil.find(popup, Text.class, t -> true).setText("po");
        assertEquals(1, table.getItemCount());
        table.setSelection(0);
        // This popup is driven with a Return KeyUp, where the others use KeyDown.
        key(table, SWT.KeyUp, SWT.CR);
        assertTrue(popup.isDisposed());
        // The list's parent is the part composite, which also holds the labels.
        Label port = TestUtil.find(view.files.getControl().getParent(), Label.class, l -> "Port:".equals(l.getText()));
        // Revealing the field is seen as its label turning cyan, which is awaited because it may
        // happen after the popup closes.
        TestUtil.waitUntil(() -> CoderUIPlugin.getColor(CoderUIConstants.COLOR_TORO_CYAN).equals(port.getForeground()));
    }

    @Test
    public void noPopupWithoutAdapterOrMarkers() throws Exception {
        // The clean file has no markers, so the quick fix command must be disabled and
        // executeCommand throws NotEnabledException.
        view.files.setSelection(new StructuredSelection(clean));
        try {
            run(CoderUIConstants.ID_COMMAND_QUICKFIX);
            fail("enabled without markers");
        } catch (NotEnabledException e) {
            // expected
        }
        // Showing the Problems view activates a part with none of QuickView's adapters. The
        // outline command must then open no shell, so the shell count stays the same.
        page().showView(IPageLayout.ID_PROBLEM_VIEW);
        try {
            int shells = Display.getCurrent().getShells().length;
            run(OUTLINE);
            assertEquals(shells, Display.getCurrent().getShells().length);
        } finally {
            page().hideView(page().findView(IPageLayout.ID_PROBLEM_VIEW));
        }
    }
}
