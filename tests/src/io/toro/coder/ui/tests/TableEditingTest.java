/*
 * Tests StringTableViewer editing and several cell editors in a 500 by 300 child shell of the
 * first workbench window, which is made before and disposed after each test. User actions are
 * simulated by notifying SWT listeners directly on tool items, menu items, keys and buttons.
 * Dialogs and popups are answered with TestUtil.whenShown handlers registered before the button
 * that opens them is pressed. type() reaches a column's cell editor through reflection, so it can
 * read the error message before Return commits the edit.
 */
package io.toro.coder.ui.tests;

import static io.toro.coder.ui.tests.TestUtil.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import io.toro.coder.messages.Messages;
import io.toro.coder.ui.control.StringTableViewer;
import io.toro.coder.ui.control.celleditor.BooleanCellEditor;
import io.toro.coder.ui.control.celleditor.CompositeCellEditorValidator;
import io.toro.coder.ui.control.celleditor.DateTimeCellEditor;
import io.toro.coder.ui.control.celleditor.EditableComboBoxViewerCellEditor;
import io.toro.coder.ui.control.celleditor.NumberCellEditor;
import io.toro.coder.ui.control.celleditor.TextAreaDialogCellEditor;
import io.toro.coder.ui.util.DialogUtil;

/** Job 15: table editing and the cell editors, in a shell of the workbench window. */
public class TableEditingTest {

    private Shell shell;

    @BeforeEach
    public void openShell() {
        // Takes window index 0 rather than the active window.
        shell = new Shell(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
        shell.setLayout(new FillLayout());
        shell.setSize(500, 300);
    }

    @AfterEach
    public void closeShell() {
        shell.dispose();
    }

    @Test
    public void stringTableAddsEditsDeletesAndRejectsBlankOrDuplicate() throws Exception {
        // The model the viewer edits in place. Each step compares it with List.of.
        WritableList<String> names = new WritableList<>();
        names.add("a");
        // The callback sets "name" as the element Add appends and "Name" as the label used in the
        // error messages.
        StringTableViewer viewer = StringTableViewer.newStringTableViewer(shell, SWT.BORDER | SWT.MULTI, v -> {
            v.setDefaultElement("name");
            v.setElementLabel("Name");
        });
        viewer.setInput(names);
        shell.open();
        Table table = TestUtil.find(shell, Table.class, t -> true);

        // toolbar Add appends a unique element and opens its editor
        TestUtil.find(shell, ToolBar.class, t -> true).getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("a", "name"), names);
        // A blank entry is refused with cannotBeBlank, and the list stays unchanged.
        assertEquals(Messages.cannotBeBlank("Name"), type(table, names.get(1), " "));
        assertEquals(List.of("a", "name"), names);

        // menu Edit on the selection, which the viewer tells its listeners
        List<Object> told = new ArrayList<>();
        // Records the first selected element of each selection change, so the last entry shows
        // what the viewer reported.
        viewer.addSelectionChangedListener(e -> told.add(e.getStructuredSelection().getFirstElement()));
        viewer.setSelection(new StructuredSelection(names.get(1)));
        assertEquals("name", told.get(told.size() - 1));
        // Menu item 1 is taken as Edit. It reopens the editor on the selected "name", where "a" is
        // refused as a duplicate.
        table.getMenu().getItem(1).notifyListeners(SWT.Selection, new Event());
        assertEquals(Messages.alreadyExists("Name"), type(table, names.get(1), "a"));
        assertEquals(List.of("a", "name"), names);
        table.getMenu().getItem(1).notifyListeners(SWT.Selection, new Event());
        // The second Edit with "b" is accepted and replaces "name" in place.
        type(table, names.get(1), "b");
        assertEquals(List.of("a", "b"), names);

        // the Delete key removes the selection (the edited element)
        Event del = new Event();
        // Only the key code is set. The selection still holds the edited element, now "b", which
        // is removed.
        del.keyCode = SWT.DEL;
        table.notifyListeners(SWT.KeyUp, del);
        assertEquals(List.of("a"), names);
    }

    /** Types into the open cell editor of the element and presses Return; returns the editor's error. */
    private static String type(Table table, String element, String value) throws Exception {
        // The open editor's control is taken to be the table's first child. Polling waits until it
        // exists and is visible.
        TestUtil.waitUntil(() -> table.getChildren().length > 0 && table.getChildren()[0].isVisible());
        Text text = (Text) table.getChildren()[0];
        text.setText(value);
        // the editor comes from the column's editing support (not public API)
        Method support = ViewerColumn.class.getDeclaredMethod("getEditingSupport");
        Method editor = EditingSupport.class.getDeclaredMethod("getCellEditor", Object.class);
        support.setAccessible(true);
        editor.setAccessible(true);
        // The column viewer is read from the data that JFace stores on the TableColumn under this
        // key.
        Object column = table.getColumn(0).getData("org.eclipse.jface.columnViewer");
        // The error is read before Return commits, while it still describes the typed value.
        String error = ((CellEditor) editor.invoke(support.invoke(column), element)).getErrorMessage();
        text.notifyListeners(SWT.DefaultSelection, new Event());
        return error;
    }

    @Test
    public void cellEditorsRoundTripTheirKindOfValue() {
        Table table = new Table(shell, SWT.NONE);
        shell.open();

        BooleanCellEditor bool = new BooleanCellEditor(table);
        bool.setValue("true");
        // setValue takes the string "true", but after index 1 is chosen and committed, getValue
        // returns Boolean false.
        CCombo boolCombo = (CCombo) bool.getControl();
        assertEquals("true", boolCombo.getText());
        boolCombo.select(1);
        boolCombo.notifyListeners(SWT.DefaultSelection, new Event());
        assertEquals(false, bool.getValue());

        NumberCellEditor number = NumberCellEditor.newNumberCellEditor(table, n -> n.setType(Long.class));
        number.setValue(3L);
        ((Text) number.getControl()).setText("42");
        assertEquals(42L, number.getValue());

        EditableComboBoxViewerCellEditor method = new EditableComboBoxViewerCellEditor(table);
        method.setInput(List.of("GET", "POST"));
        method.setValue("GET");
        CCombo methodCombo = (CCombo) method.getControl();
        // PATCH is not in the input, yet it is kept both during editing on KeyUp and after the
        // commit.
        methodCombo.setText("PATCH");
        methodCombo.notifyListeners(SWT.KeyUp, new Event());
        assertEquals("PATCH", method.getValue()); // while still editing
        methodCombo.notifyListeners(SWT.DefaultSelection, new Event());
        assertEquals("PATCH", method.getValue());

        // the "..." button opens the calendar popup; pick 29 Feb 2024, 10:20:30
        DateTimeCellEditor date = new DateTimeCellEditor(table);
        date.setDateFormats(Set.of("yyyy-MM-dd HH:mm:ss"));
        whenShown(s -> hasChild(s, DateTime.class, d -> true), popup -> {
            DateTime calendar = TestUtil.find(popup, DateTime.class, d -> (d.getStyle() & SWT.CALENDAR) != 0);
            calendar.setDate(2024, 1, 29);
            calendar.notifyListeners(SWT.Selection, new Event());
            DateTime time = TestUtil.find(popup, DateTime.class, d -> (d.getStyle() & SWT.TIME) != 0);
            time.setTime(10, 20, 30);
            time.notifyListeners(SWT.Selection, new Event());
            TestUtil.find(popup, Button.class, b -> "OK".equals(b.getText()))
                    .notifyListeners(SWT.Selection, new Event());
        });
        pressDots(date.getControl());
        assertEquals("2024-02-29 10:20:30", date.getValue());
        // the popup closes without OK when the user clicks elsewhere: the date stays
        whenShown(s -> hasChild(s, DateTime.class, d -> true), popup -> {
            // The popup is activated and then the owning shell is, as a click elsewhere would do.
            // The popup must close and leave the earlier value in place.
            popup.notifyListeners(SWT.Activate, new Event());
            shell.notifyListeners(SWT.Activate, new Event());
        });
        pressDots(date.getControl());
        assertEquals("2024-02-29 10:20:30", date.getValue());

        // the text area dialog edits several lines
        TextAreaDialogCellEditor notes = new TextAreaDialogCellEditor(table, "Notes");
        notes.setValue("one");
        String[] seen = new String[2];
        // The dialog is matched by its "Notes" title. The OK button is found by its OK_ID data
        // rather than its text, which seen[1] then checks.
        whenShown(s -> "Notes".equals(s.getText()), dialog -> {
            Text area = TestUtil.find(dialog, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0);
            seen[0] = area.getText();
            area.setText("one\ntwo");
            Button ok = TestUtil.find(dialog, Button.class,
                    b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()));
            seen[1] = ok.getText();
            ok.notifyListeners(SWT.Selection, new Event());
        });
        pressDots(notes.getControl());
        assertEquals("one", seen[0]);
        assertEquals(DialogUtil.getOkMod1ReturnButtonLabel(), seen[1]);
        assertEquals("one\ntwo", notes.getValue());
    }

    @Test
    public void invalidNumberAndBadDateFormatAreRejected() {
        Table table = new Table(shell, SWT.NONE);
        // An Integer editor bounded to 0 through 100. The composite validator adds an "Unlucky"
        // rule for "13", checked after the editor's own validator.
        NumberCellEditor number = NumberCellEditor.newNumberCellEditor(table, n -> {
            n.setType(Integer.class);
            n.setBounds(0, 100);
        });
        number.setValidator(CompositeCellEditorValidator.of(number.getValidator(),
                v -> "13".equals(v) ? "Unlucky" : null));
        Text digits = (Text) number.getControl();
        digits.setText("4x");
        // While the text is invalid, getValue gives null. For example, "101" parses but breaks the
        // upper bound.
        assertEquals("Not a valid integer", number.getErrorMessage());
        assertNull(number.getValue());
        digits.setText("101");
        assertEquals("Value must be <= 100", number.getErrorMessage());
        digits.setText("13");
        assertEquals("Unlucky", number.getErrorMessage());
        digits.setText("12");
        assertEquals(12, number.getValue());

        DateTimeCellEditor date = new DateTimeCellEditor(table);
        // Values must match the one format unless they equal the keyword "now", which is returned
        // as typed.
        date.setDateFormats(Set.of("yyyy-MM-dd"));
        date.setKeywords(Set.of("now"));
        Text when = TestUtil.find(date.getControl(), Text.class, t -> true);
        when.setText("31.12.2024");
        assertEquals("Invalid date format", date.getErrorMessage());
        assertNull(date.getValue());
        when.setText("now");
        assertEquals("now", date.getValue());
        when.setText("2024-12-31");
        assertEquals("2024-12-31", date.getValue());
    }

    /**
     * Finds the "..." button below an editor's control and notifies its Selection listeners.
     */
    private static void pressDots(Control cellEditorControl) {
        TestUtil.find(cellEditorControl, Button.class, b -> "...".equals(b.getText()))
                .notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Turns TestUtil.find's AssertionError into false, so it can serve as a whenShown predicate
     * that is tested on every visible shell.
     */
    static <T extends Control> boolean hasChild(Shell shell, Class<T> type, Predicate<T> test) {
        try {
            TestUtil.find(shell, type, test);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }
}
