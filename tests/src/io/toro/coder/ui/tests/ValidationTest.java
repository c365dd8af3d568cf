/*
 * Exercises the validation UI: binding decorations and the status line, the next and previous
 * issue commands, problem markers, the ruler, status label and title image, tree navigation, bound
 * labels after disposal, model-driven viewer providers, and the name rules. Most tests open
 * NamesEditor on a workspace file through openEditor. Its createPartControl wires one
 * ModelValidator to a ruler column, a status label, a title image listener and a marker adapter,
 * then runs a first validation. Tests then edit the editor's names and call validate again to
 * start a new cycle. tearDown disposes any shell a test made and closes every editor without
 * saving, so each test starts with no editor open.
 */
package io.toro.coder.ui.tests;

import static io.toro.coder.ui.tests.TestUtil.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.toro.coder.core.databind.model.Model;
import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.control.ruler.TableRuler;
import io.toro.coder.ui.control.ruler.TreeRuler;
import io.toro.coder.ui.databind.DataBindingContext;
import io.toro.coder.ui.databind.ModelLabelProvider;
import io.toro.coder.ui.databind.ObservableModelListContentProvider;
import io.toro.coder.ui.databind.ValidationStatusViewer;
import io.toro.coder.ui.util.IntegrateReportValidationUtil;
import io.toro.coder.ui.util.ValidationUtil;
import io.toro.coder.ui.validation.MarkerValidationAdapter;
import io.toro.coder.ui.validation.ModelValidatorStatusLabel;
import io.toro.coder.ui.validation.TableValidationIssueNavigator;
import io.toro.coder.ui.validation.TreeValidationIssueNavigator;
import io.toro.coder.ui.validation.UpdateImageValidationCycleListener;
import io.toro.coder.ui.validation.ValidationIssueNavigator;
import io.toro.coder.ui.validation.ValidationRuler;
import io.toro.coder.ui.validation.ValidationStatus;
import io.toro.coder.ui.validation.ViewerRulerRefreshValidationAdapter;

/** Jobs 11 (validation), 12 (model providers) and 21 (name rules). */
public class ValidationTest {

    /**
     * Command ids run through the handler service by execute; their handler works on the navigator
     * that the active part adapts to.
     */
    static final String NEXT = "io.toro.coder.ui.commands.NextValidationIssue";
    static final String PREVIOUS = "io.toro.coder.ui.commands.PreviousValidationIssue";

    /**
     * A caller's editor: a table of names (those ending in "!" are invalid) with a validation ruler, a status label,
     * a title image, problem markers on the edited file, and issue navigation as its adapter.
     */
    public static class NamesEditor extends EditorPart {
        /**
         * The list is mutable because tests change entries in place (set, replaceAll) and then
         * revalidate. It starts with two invalid names, b! and d!.
         */
        final List<String> names = new ArrayList<>(List.of("a", "b!", "c", "d!", "e"));
        /**
         * The validator takes a supplier of the elements and a function giving the statuses of one
         * element; an empty list means valid. For example, "b!" yields one error, "b! is invalid",
         * and "a" yields none.
         */
        final ModelValidator validator = new ModelValidator(() -> names, n -> ((String) n).endsWith("!")
                ? List.of(ValidationStatus.error(n + " is invalid")) : List.of());
        TableViewer viewer;
        TableRuler ruler;
        ModelValidatorStatusLabel status;
        MarkerValidationAdapter markers;

        @Override
        public void init(IEditorSite site, IEditorInput input) {
            setSite(site);
            setInput(input);
        }

        @Override
        public void createPartControl(Composite parent) {
            parent.setLayout(new GridLayout());
            Composite outer = new Composite(parent, SWT.NONE);
            outer.setLayoutData(new GridData(GridData.FILL_BOTH));
            // The ruler is built in outer first, and the table goes into its own inner composite.
            // The ruler's layout, set on outer below, then arranges the two side by side.
            ruler = new TableRuler(outer);
            Composite inner = new Composite(outer, SWT.NONE);
            inner.setLayout(new FillLayout());
            viewer = new TableViewer(inner);
            viewer.setContentProvider(ArrayContentProvider.getInstance());
            viewer.setInput(names);
            ruler.addRulerColumn(new ValidationRuler(validator)); // a column may come before the viewer
            ruler.setViewer(viewer);
            outer.setLayout(ruler.createLayout());
            status = new ModelValidatorStatusLabel(parent);
            status.setModelValidator(validator);
            // Every listener is added before the first validate, so the very first cycle already
            // updates the ruler, the title image and the markers. The tests check these right
            // after the editor opens.
            validator.addValidationCycleListener(new ViewerRulerRefreshValidationAdapter(ruler));
            // "coder" names the plain title image. The tests expect a different image while errors
            // exist and this one again once every status clears.
            validator.addValidationCycleListener(new UpdateImageValidationCycleListener(validator,
                    viewer.getControl(), this::setTitleImage, IStatus.WARNING, "coder"));
            // The markers go on the file that the editor input adapts to. This subclass supplies
            // the problem marker type and copies each status message onto its marker.
            markers = new MarkerValidationAdapter(getEditorInput().getAdapter(IFile.class)) {
                @Override
                protected String getMarkerType() {
                    return IMarker.PROBLEM;
                }

                @Override
                protected void configureMarker(IMarker marker, IStatus status) throws CoreException {
                    // Only the message is set here; the marker test still expects error severity
                    // on the resulting markers.
                    marker.setAttribute(IMarker.MESSAGE, status.getMessage());
                }
            };
            validator.addValidationCycleListener(markers);
            // This first cycle makes the statuses, the markers and the label state exist as soon
            // as the editor is open.
            validator.validate();
        }

        @Override
        public <T> T getAdapter(Class<T> type) {
            // A new navigator is made on each request, over the current viewer and validator. With
            // no part that adapts to a navigator, the commands have no handler, as
            // noIssueToNavigateToKeepsTheSelection asserts.
            return type == ValidationIssueNavigator.class
                    ? type.cast(new TableValidationIssueNavigator(viewer, validator, null)) : super.getAdapter(type);
        }

        @Override
        public void dispose() {
            // The marker adapter this editor created is disposed before the part itself.
            markers.dispose();
            super.dispose();
        }

        @Override
        public void setFocus() {
            viewer.getControl().setFocus();
        }

        @Override
        public void doSave(IProgressMonitor monitor) {
        }

        @Override
        public void doSaveAs() {
        }

        @Override
        public boolean isDirty() {
            // Never dirty, so closeAllEditors(false) and closeEditor(editor, false) close it
            // without a save prompt.
            return false;
        }

        @Override
        public boolean isSaveAsAllowed() {
            return false;
        }
    }

    /** A model with a name, as a caller's model class would be. */
    static class Named extends Model {
        String name;

        Named(String name) {
            this.name = name;
        }

        void setName(String name) {
            String old = this.name;
            this.name = name;
            firePropertyChange("name", old, name);
        }
    }

    private Shell shell;

    @AfterEach
    public void tearDown() {
        // Only some tests create a shell, so the field may still be null here.
        if (shell != null) {
            shell.dispose();
        }
        page().closeAllEditors(false);
    }

    @Test
    public void invalidTextGivesAnErrorStatusADecorationAndAStatusLine() throws Exception {
        shell = new Shell(page().getWorkbenchWindow().getShell());
        shell.setLayout(new GridLayout(2, false));
        new Label(shell, SWT.NONE).setText("Name");
        Text text = new Text(shell, SWT.BORDER);
        DataBindingContext context = new DataBindingContext();
        CLabel statusLine = (CLabel) ValidationStatusViewer.newStatusViewer(shell, context).getControl();
        // The starting value "ok" is valid, so the decoration starts out hidden.
        Binding binding = context.bind(text, new WritableValue<>("ok", String.class), context.getNotBlank());
        shell.open();
        // The shell is open before the decoration is looked up; it is found by reflection in
        // decorationOf.
        ControlDecoration decoration = decorationOf(text);
        assertFalse(decoration.isVisible());

        // A single space counts as blank, so the status becomes ERROR.
        text.setText(" ");
        assertEquals(IStatus.ERROR, binding.getValidationStatus().getValue().getSeverity());
        assertTrue(decoration.isVisible());
        assertSame(CoderUIPlugin.getImage("error_overlay"), decoration.getImage());
        assertEquals("Name Cannot be blank", statusLine.getText());
        assertSame(CoderUIPlugin.getImage("error"), statusLine.getImage());

        // A valid value hides the decoration again and empties the status line.
        text.setText("fine");
        assertFalse(decoration.isVisible());
        assertEquals("", statusLine.getText());
    }

    @Test
    public void nextAndPreviousIssueCommandsSelectTheElementsWithStatuses() throws Exception {
        // The editor opens with nothing selected, so the first NEXT goes to the first invalid
        // name, "b!".
        NamesEditor editor = openEditor();
        execute(NEXT);
        assertEquals("b!", selected(editor));
        execute(NEXT);
        assertEquals("d!", selected(editor));
        execute(NEXT); // from the last issue round to the first
        assertEquals("b!", selected(editor));
        execute(PREVIOUS); // and back round to the last
        assertEquals("d!", selected(editor));
        execute(PREVIOUS);
        assertEquals("b!", selected(editor));
    }

    @Test
    public void errorStatusesBecomeProblemMarkersThatGoWhenTheirStatusClears() throws Exception {
        NamesEditor editor = openEditor();
        IFile file = editor.getEditorInput().getAdapter(IFile.class);
        // The two invalid names yield one problem marker each; the set ignores marker order.
        assertEquals(Set.of("b! is invalid", "d! is invalid"), markerMessages(file));
        assertEquals(IMarker.SEVERITY_ERROR, file.findMarkers(IMarker.PROBLEM, false, 0)[0]
                .getAttribute(IMarker.SEVERITY, -1));
        // Replacing "b!" at index 1 with "b" and revalidating removes just that marker and leaves
        // the one for "d!".
        editor.names.set(1, "b");
        editor.validator.validate();
        assertEquals(Set.of("d! is invalid"), markerMessages(file));
    }

    @Test
    public void cycleThatClearsAllStatusesClearsRulerLabelAndTitleImage() throws Exception {
        NamesEditor editor = openEditor();
        Label label = (Label) editor.status.getControl();
        // Polled because these updates are asynchronous. The ruler is expected to be 20 pixels
        // wide while issues exist and 0 wide once none remain.
        TestUtil.waitUntil(() -> label.getImage() == CoderUIPlugin.getImage("error")
                && editor.ruler.getBounds().width == 20);
        assertTrue(label.getToolTipText().contains("b! is invalid"));
        assertTrue(editor.getTitleImage() != CoderUIPlugin.getImage("coder"));

        // Removing every "!" leaves no invalid name, so the next cycle clears all statuses.
        editor.names.replaceAll(name -> name.replace("!", ""));
        editor.validator.validate();
        TestUtil.waitUntil(() -> label.getImage() == null && editor.ruler.getBounds().width == 0
                && editor.getTitleImage() == CoderUIPlugin.getImage("coder"));
        assertFalse(label.isVisible());
        assertFalse(editor.validator.hasStatus());

        // The ruler's text layout is kept before the editor closes, to check that closing the
        // editor disposes it.
        TextLayout layout = editor.ruler.getTextLayout();
        page().closeEditor(editor, false);
        assertTrue(layout.isDisposed());
    }

    @Test
    public void treeRulerAndNextIssueRoundToAFirstRootWithAnIssue() {
        shell = new Shell(page().getWorkbenchWindow().getShell());
        shell.setLayout(new FillLayout());
        Composite outer = new Composite(shell, SWT.NONE);
        TreeRuler ruler = new TreeRuler(outer);
        Composite inner = new Composite(outer, SWT.NONE);
        inner.setLayout(new FillLayout());
        TreeViewer tree = new TreeViewer(inner);
        List<String> names = List.of("a!", "b", "c");
        ModelValidator validator = new ModelValidator(() -> names, n -> ((String) n).endsWith("!")
                ? List.of(ValidationStatus.error(n + " is invalid")) : List.of());
        ruler.addRulerColumn(new ValidationRuler(validator)); // before the tree
        // The names list acts only as the input; its elements a!, b and c are the roots and are
        // all leaves, since only the list itself has children.
        tree.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return names.toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return parent == names ? names.toArray() : new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return element == names ? null : names;
            }

            @Override
            public boolean hasChildren(Object element) {
                return element == names;
            }
        });
        tree.setInput(names);
        ruler.setTree(tree);
        outer.setLayout(ruler.createLayout());
        shell.open();
        validator.validate();
        // Selecting "c", the last root, makes nextIssue wrap round to "a!", the only invalid name.
        tree.setSelection(new StructuredSelection("c"));
        // The third argument is null, as in NamesEditor's navigator.
        new TreeValidationIssueNavigator(tree, validator, null).nextIssue();
        assertEquals("a!", tree.getStructuredSelection().getFirstElement());
    }

    @Test
    public void boundLabelsLetGoOfTheirValueWhenDisposed() {
        shell = new Shell(page().getWorkbenchWindow().getShell());
        DataBindingContext context = new DataBindingContext();
        WritableValue<String> title = new WritableValue<>("a", String.class);
        Label label = new Label(shell, SWT.NONE);
        CLabel clabel = new CLabel(shell, SWT.NONE);
        context.bind(label, title);
        context.bind(clabel, title);
        title.setValue("b");
        assertEquals("b", label.getText());
        assertEquals("b", clabel.getText());
        label.dispose();
        clabel.dispose();
        title.setValue("c"); // no layout of the disposed labels' parent
    }

    @Test
    public void noIssueToNavigateToKeepsTheSelection() throws Exception {
        NamesEditor editor = openEditor();
        editor.names.replaceAll(name -> name.replace("!", ""));
        editor.validator.validate();
        editor.viewer.setSelection(new StructuredSelection("c"));
        execute(NEXT);
        execute(PREVIOUS);
        assertEquals("c", selected(editor));
        // without a part that adapts to a navigator the commands have no handler
        page().closeAllEditors(false);
        try {
            execute(NEXT);
            fail("handled without a navigator");
        } catch (NotHandledException expected) {
            // the handler is only active for a part that adapts to a navigator
        }
    }

    @Test
    public void modelPropertyChangesUpdateTheViewerUntilTheInputChanges() {
        shell = new Shell(page().getWorkbenchWindow().getShell());
        shell.setLayout(new FillLayout());
        TableViewer viewer = new TableViewer(shell);
        Named a = new Named("a");
        Named b = new Named("b");
        ObservableModelListContentProvider<Named> content = new ObservableModelListContentProvider<>("name");
        // A one-element array so the lambda below can count how often it is consulted.
        int[] asked = { 0 };
        // the content provider is asked about each change but never refreshes: the labels update on their own
        content.setRefreshAdvisor((source, property) -> ++asked[0] < 0);
        // The label provider watches "name" on the root model a, which is how "a2" shows up in the
        // table with no refresh.
        ModelLabelProvider labels = new ModelLabelProvider(Set.of("name")) {
            @Override
            public String getText(Object element) {
                return ((Named) element).name;
            }
        };
        labels.setRootModel(a);
        viewer.setContentProvider(content);
        viewer.setLabelProvider(labels);
        WritableList<Named> list = new WritableList<>();
        list.add(a);
        viewer.setInput(list);

        a.setName("a2");
        assertEquals("a2", viewer.getTable().getItem(0).getText());
        assertEquals(1, asked[0]);
        // Adding to the observable input list adds a row with no setInput.
        list.add(b);
        assertEquals("b", viewer.getTable().getItem(1).getText());
        b.setName("b2");
        assertEquals(2, asked[0]);

        viewer.setInput(new WritableList<Named>());
        a.setName("a3");
        b.setName("b3");
        assertEquals(2, asked[0]);
        assertEquals(0, viewer.getTable().getItemCount());
    }

    @Test
    public void nameRulesAcceptValidNamesAndRejectInvalidOnes() {
        assertNull(ValidationUtil.isValidPackageName("io.toro"));
        assertEquals("Cannot use Java keywords", ValidationUtil.isValidPackageName("class"));
        assertEquals("Not a valid name", ValidationUtil.isValidPackageName("1orders"));

        assertNull(IntegrateReportValidationUtil.validateName("Sales2024"));
        assertEquals("Name must be 5 to 20 character long", IntegrateReportValidationUtil.validateName("abc"));
        assertNull(IntegrateReportValidationUtil.validateTitle("Monthly sales"));
        assertEquals("Title cannot be blank", IntegrateReportValidationUtil.validateTitle(" "));
    }

    /**
     * Reuses the "validation" project and an empty names.txt if they already exist, and creates
     * them otherwise. The file is then opened with the NamesEditor id and activated, so the
     * commands act on this editor.
     */
    private static NamesEditor openEditor() throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("validation");
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        IFile file = project.getFile("names.txt");
        if (!file.exists()) {
            file.create(new ByteArrayInputStream(new byte[0]), true, null);
        }
        return (NamesEditor) IDE.openEditor(page(), file, "io.toro.coder.ui.tests.NamesEditor", true);
    }

    private static void execute(String commandId) throws Exception {
        // This runs with no trigger event. A NotHandledException is thrown when no handler is
        // active, which noIssueToNavigateToKeepsTheSelection relies on.
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
    }

    private static Object selected(NamesEditor editor) {
        return editor.viewer.getStructuredSelection().getFirstElement();
    }

    private static Set<String> markerMessages(IFile file) throws CoreException {
        // Only problem markers on the file itself count: subtypes are excluded and the depth is
        // zero. The messages are collected into a set, so order does not matter.
        return Stream.of(file.findMarkers(IMarker.PROBLEM, false, 0))
                .map(m -> m.getAttribute(IMarker.MESSAGE, "")).collect(Collectors.toSet());
    }

    /** The decoration that ControlDecorationSupport put on the control (found through its focus listener). */
    private static ControlDecoration decorationOf(Control control) throws Exception {
        // It looks for a FocusIn typed listener whose class name starts with ControlDecoration's
        // own name, that is, a nested class of it.
        for (Listener listener : control.getListeners(SWT.FocusIn)) {
            if (listener instanceof TypedListener typed
                    && typed.getEventListener().getClass().getName().startsWith(ControlDecoration.class.getName())) {
                // A Java inner class holds its enclosing instance in the synthetic field this$0,
                // so reading that field gives the decoration itself.
                Field outer = typed.getEventListener().getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                return (ControlDecoration) outer.get(typed.getEventListener());
            }
        }
        throw new AssertionError("no decoration");
    }
}
