/*
 * Tests form-building helpers, a dialog that remembers its bounds, hints, a file path field and a
 * text that accepts dropped files, each in a fresh child shell of the first workbench window.
 * Dialogs and hint shells are handled through shell-shown callbacks or by scanning the display's
 * shells. The hint test resets the hint preference to its default whether it passes or fails.
 */
package io.toro.coder.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Arrays;

import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import io.toro.coder.ui.CoderUIConstants;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.assist.hint.HintManager;
import io.toro.coder.ui.control.CalendarTime;
import io.toro.coder.ui.control.DropDetectingText;
import io.toro.coder.ui.control.FileBrowseComposite;
import io.toro.coder.ui.control.Forms;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.dialog.PersistedDialog;

/** Job 16: controls and forms, in a shell of the workbench window. */
public class ControlsTest {

    private Shell shell;

    @BeforeEach
    public void openShell() {
        // The shell is not opened here; tests that need it visible open it themselves.
        shell = new Shell(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
        shell.setLayout(new FillLayout(SWT.VERTICAL));
        shell.setSize(500, 400);
    }

    @AfterEach
    public void closeShell() {
        shell.dispose();
    }

    @Test
    public void builderMadeFormUpdatesItsModel() {
        WritableValue<String> host = new WritableValue<>("localhost", String.class);
        // A one-element array, so the lambda can change the count.
        int[] refreshed = { 0 };
        // Builds a toolbar with one push action, "Refresh", whose runnable increments the counter.
        Forms.newToolBar(shell, m -> Forms.newPushAction(m, "Refresh", a -> a.run(() -> refreshed[0]++)));
        // A holder, so the section's builder lambda can pass the calendar control out.
        CalendarTime[] when = new CalendarTime[1];
        Section section = Forms.newSection(shell, "Server", s -> {
            Composite body = CompositeBuilder.newComposite(s).layout(new GridLayout(2, false)).build();
            LabelBuilder.newLabel(body, "Host:");
            // The model gets the text only after typing pauses, as the two asserts below check.
            TextBuilder.newText(body, host.getValue()).modifyDelayedListener(t -> host.setValue(t.getText()));
            when[0] = new CalendarTime(body, SWT.NONE);
            return body;
        });
        shell.open();

        ToolItem refresh = TestUtil.find(shell, ToolBar.class, t -> true).getItem(0);
        assertEquals("Refresh", refresh.getToolTipText());
        // The action runs synchronously on selection, so the count is already 1 on the next line.
        refresh.notifyListeners(SWT.Selection, new Event());
        assertEquals(1, refreshed[0]);

        // The host field is found by its initial text.
        Text text = TestUtil.find(section, Text.class, t -> "localhost".equals(t.getText()));
        // getLabel resolves the label built just before the text, "Host:".
        assertEquals("Host:", Forms.getLabel(text));
        text.setText("example.org");
        assertEquals("localhost", host.getValue()); // delayed until typing pauses
        TestUtil.waitUntil(() -> "example.org".equals(host.getValue()));

        LocalDateTime newYearsEve = LocalDateTime.of(2024, 12, 31, 23, 59, 58);
        when[0].setLocalDate(newYearsEve);
        // The round trip must keep the date and the time down to the second.
        assertEquals(newYearsEve, when[0].getLocalDate());
    }

    @Test
    public void persistedDialogReopensAtItsSavedSizeAndPlace() {
        // nanoTime makes the settings id unique, so no bounds saved by an earlier run apply to the
        // first open.
        String id = "test.persisted." + System.nanoTime();
        Rectangle[] seen = new Rectangle[2];
        // First open: the callback records the bounds, moves and resizes the shell, then closes it
        // so those bounds are saved under id.
        TestUtil.whenShown(s -> id.equals(s.getText()), s -> {
            seen[0] = s.getBounds();
            s.setBounds(130, 110, 450, 320);
            s.close();
        });
        dialog(id).open();
        TestUtil.whenShown(s -> id.equals(s.getText()), s -> {
            seen[1] = s.getBounds();
            s.close();
        });
        // The second open reads back the settings the first one saved.
        dialog(id).open();
        // Only the size of the first open is compared: the default 300 by 200, since the dialog
        // chooses the position.
        assertEquals(new Point(300, 200), new Point(seen[0].width, seen[0].height));
        // The second open restores both the size and the position set before the first close.
        assertEquals(new Rectangle(130, 110, 450, 320), seen[1]);
    }

    private PersistedDialog dialog(String id) {
        return new PersistedDialog(shell) {
            @Override
            protected void configureShell(Shell newShell) {
                super.configureShell(newShell);
                newShell.setText(id);
            }

            @Override
            protected boolean isResizable() {
                return true;
            }

            @Override
            protected String getSettingsId() {
                // This id is the key of the dialog settings entry and is unique per run.
                return id;
            }

            @Override
            protected AbstractUIPlugin getPlugin() {
                // The bounds are stored in this plug-in's dialog settings.
                return CoderUIPlugin.getInstance();
            }

            @Override
            protected Point getDefaultDialogSizeSetting() {
                return new Point(300, 200);
            }
        };
    }

    @Test
    public void hintShowsOnlyWhileThePreferenceIsOn() {
        shell.open();
        shell.forceActive();
        // Waits until some shell is active before the hint is shown.
        TestUtil.waitUntil(() -> shell.getDisplay().getActiveShell() != null);
        try {
            HintManager.showHint("Press Ctrl+Space");
            // Found by scanning every shell for a visible one with a Text that shows the hint.
            Shell hint = hintShell("Press Ctrl+Space");
            // the hint's own check box turns hints off
            Button show = TestUtil.find(hint, Button.class, b -> "Show Hints".equals(b.getText()));
            // setSelection fires no event, so the selection listener is called explicitly.
            show.setSelection(false);
            show.notifyListeners(SWT.Selection, new Event());
            assertFalse(CoderUIPlugin.getPreferences().getBoolean(CoderUIConstants.PREF_SHOW_HINTS));
            // The first toolbar item of the hint closes it.
            TestUtil.find(hint, ToolBar.class, t -> true).getItem(0).notifyListeners(SWT.Selection, new Event());
            assertTrue(hint.isDisposed());

            HintManager.showHint("Press F3");
            // With the preference off, a new hint shows no shell.
            assertNull(hintShell("Press F3"));
        } finally {
            // Restores the default, so later tests see hints again.
            CoderUIPlugin.getPreferences().setToDefault(CoderUIConstants.PREF_SHOW_HINTS);
        }
    }

    private Shell hintShell(String hint) {
        // Returns the first visible, undisposed shell that contains a Text with exactly this text,
        // or null.
        return Arrays.stream(shell.getDisplay().getShells())
                .filter(s -> !s.isDisposed() && s.isVisible()
                        && TableEditingTest.hasChild(s, Text.class, t -> hint.equals(t.getText())))
                .findFirst().orElse(null);
    }

    @Test
    public void missingFileIsNotValidAndCannotBeDropped() throws IOException {
        Path file = Files.createTempFile("coder", ".txt");
        Files.writeString(file, "content");
        // The same path with ".missing" appended; that file is never created.
        File missing = new File(file + ".missing");
        FileBrowseComposite browse = new FileBrowseComposite(shell, SWT.NONE, shell);
        browse.getTextControl().setText(file.toString());
        assertTrue(browse.isValidFile());
        // For an existing file, getFile returns that same file.
        assertEquals(file.toFile(), browse.getFile());
        browse.getTextControl().setText(missing.getPath());
        // A missing path is neither a valid file nor a valid file-or-URL, and getFile then returns
        // null.
        assertFalse(browse.isValidFile());
        assertFalse(browse.isValidFileOrUrl());
        assertNull(browse.getFile());
        browse.getTextControl().setText("https://example.org/a.txt");
        // A URL string passes the file-or-URL check, even though it is not a file.
        assertTrue(browse.isValidFileOrUrl());

        DropDetectingText drop = new DropDetectingText(shell, SWT.BORDER);
        // Dropping an existing file puts its content into the text.
        drop.fileDropped(file.toString());
        assertEquals("content", drop.getText());
        try {
            // Dropping a missing file throws IOException and leaves the text unchanged.
            drop.fileDropped(missing.getPath());
            fail("a missing file was dropped");
        } catch (IOException e) {
            assertEquals("content", drop.getText());
        }
        // The temp file is deleted only when every assertion before it passed.
        Files.delete(file);
    }
}
