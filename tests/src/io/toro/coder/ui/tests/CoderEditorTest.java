/*
 * Exercises editor base classes through small subclasses registered in the test fragment: a
 * document editor for .ctest files, a form editor for .cform files, and a view that is its own
 * undo manager. Each test creates fresh files in a workspace project and opens editors through the
 * IDE. Undo, redo and save are run as workbench commands by id, so they go through the same
 * handlers a menu would use. Text changes are made with an undoable operation that remembers the
 * earlier document text, and message dialogs are answered by a callback that presses a button by
 * its label.
 */
package io.toro.coder.ui.tests;

import static io.toro.coder.ui.tests.TestUtil.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.ui.editor.AbstractCoderEditor;
import io.toro.coder.ui.editor.AbstractFormEditor;
import io.toro.coder.ui.editor.AbstractFormEditorPage;

/** Job 5: Coder editors, with the smallest subclasses that another Coder plug-in would register. */
public class CoderEditorTest {

    /** A Coder editor for *.ctest files. */
    public static class Editor extends AbstractCoderEditor {
        /**
         * This is the control created for the part; it is public so tests can add widgets to it.
         */
        public Composite body;

        @Override
        public void doInit(IEditorSite site, IEditorInput input) throws PartInitException {
            try {
                // Loads the input's contents into the editor's document through the inherited
                // support object; for example, a file holding "one" makes getDocument().get()
                // return "one".
                editorSupport.createDocument(input);
            } catch (CoreException e) {
                // The core failure's status is wrapped, so the failure to open is reported as a
                // part init failure.
                throw new PartInitException(e.getStatus());
            }
        }

        @Override
        protected Control doCreatePartControl(Composite parent) {
            // The composite is empty: this editor shows nothing of its own, and tests work with
            // its document.
            return body = new Composite(parent, SWT.NONE);
        }

        @Override
        protected void handleEditorInputChanged(IEditorInput input, IDocument document, boolean moved) {
            // Adopts the new input and fires the input-changed notification; the moved-file test
            // relies on this to see the new IFile.
            setInputWithNotify(input);
        }
    }

    /** A form editor for *.cform files with one page; its init fails for files named bad*. */
    public static class FormEditor extends AbstractFormEditor {
        @Override
        protected void doInit(IEditorSite site, IEditorInput input, IEclipseContext context) throws PartInitException {
            // Throws for names starting with "bad", so the base class shows its error part instead
            // of the pages.
            if (input.getName().startsWith("bad")) {
                throw new PartInitException("Cannot read " + input.getName());
            }
        }

        @Override
        protected void createPages() {
            // The injected page builds its controls in the editor's container before addPage adds
            // it. Its title "Test Form" and label "form body" are what the test searches for.
            addPage(injectPage(new AbstractFormEditorPage() {
                @Override
                protected void createForm(Composite parent) {
                    new Label(parent, SWT.NONE).setText("form body");
                }

                @Override
                protected String getFormTitle() {
                    return "Test Form";
                }

                @Override
                protected void handleChanged() {
                }
            }).createControls(getContainer()));
        }

        /**
         * Save does nothing; the form test checks pages and listeners, not file content.
         */
        @Override
        public void doSave(IProgressMonitor monitor) {
        }

        @Override
        public void doSaveAs() {
        }

        @Override
        public boolean isSaveAsAllowed() {
            // Save As is refused, in line with the empty doSaveAs.
            return false;
        }
    }

    /** A plain E4 view whose object is its own undo manager. */
    public static class UndoView extends DefaultUndoManager {
    }

    /** Sets a document's text, undoably. */
    static class SetText extends AbstractOperation {
        final IDocument document;
        final String text;
        /**
         * old is set only in execute, so undo gives a meaningful result only after execute has
         * run.
         */
        String old;

        SetText(IDocument document, String text) {
            super("Set text");
            this.document = document;
            this.text = text;
        }

        @Override
        public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
            // The earlier text is captured only here. Redo does not capture it again, so undo
            // always returns to the text at execute time: "one", execute to "two", undo to "one",
            // redo to "two".
            old = document.get();
            return redo(monitor, info);
        }

        @Override
        public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
            document.set(old);
            return Status.OK_STATUS;
        }

        @Override
        public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
            document.set(text);
            return Status.OK_STATUS;
        }
    }

    static IFile file(String name, String content) throws CoreException {
        // Every file goes in project "i5". It is created on first use and opened on every call, so
        // a project left closed is opened again.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("i5");
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        IFile file = project.getFile(name);
        // Deleting first gives each test the exact content it asks for, even if an earlier run
        // left the file behind.
        if (file.exists()) {
            file.delete(true, null);
        }
        // force true lets the file be created even when the workspace is out of sync with the
        // disk.
        file.create(stream(content), true, null);
        return file;
    }

    static ByteArrayInputStream stream(String content) {
        // UTF-8 is used both here and in read, so text survives the round trip unchanged.
        return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
    }

    static String read(IFile file) throws Exception {
        // getContents(true) reads even when the resource is out of sync with the disk;
        // try-with-resources closes the stream.
        try (var in = file.getContents(true)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void command(String id) throws Exception {
        // Runs the command with no trigger event through the handler service, so whichever handler
        // is active for the current part runs it. It throws when no handler is enabled.
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null);
    }

    /** Presses a button of the next message dialog that opens, from a timer; the flag tells when it did. */
    static AtomicBoolean answer(String button) {
        // The callback sets this flag, so once the call that raised the dialog has returned, the
        // test can assert that the dialog appeared.
        AtomicBoolean answered = new AtomicBoolean();
        // JFace windows store themselves as their shell's data, so this condition matches only
        // message dialogs.
        TestUtil.whenShown(s -> s.getData() instanceof MessageDialog, s -> {
            // Selecting the labelled button closes the dialog with that answer.
            TestUtil.find(s, Button.class, b -> button.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
            answered.set(true);
        });
        return answered;
    }

    static Editor open(IFile file) throws Exception {
        IEditorPart part = IDE.openEditor(page(), file);
        // The message includes the part, so a wrong editor type appears in the failure.
        assertTrue(part instanceof Editor, String.valueOf(part));
        return (Editor) part;
    }

    @AfterEach
    public void closeAll() {
        // Dirty editors are discarded without a prompt, so a failed test leaves no dialog open for
        // the next one.
        page().closeAllEditors(false);
    }

    @Test
    public void editorOpensEditsUndoesRedoesAndSavesInAJob() throws Exception {
        IFile file = file("a.ctest", "one");
        Editor editor = open(file);
        assertEquals("one", editor.getDocument().get());
        assertFalse(editor.isDirty());

        // Going through the editor's execute puts the operation in the editor's undo history and
        // marks the editor dirty.
        editor.execute(new SetText(editor.getDocument(), "two"));
        TestUtil.waitUntil(editor::isDirty);
        command("org.eclipse.ui.edit.undo");
        assertEquals("one", editor.getDocument().get());
        // Undoing back to the saved text must leave the editor clean, not just show equal text.
        TestUtil.waitUntil(() -> !editor.isDirty());
        command("org.eclipse.ui.edit.redo");
        assertEquals("two", editor.getDocument().get());
        TestUtil.waitUntil(editor::isDirty);

        // The asserts right after the command expect the save to be complete, job included, by the
        // time it returns.
        command("org.eclipse.ui.file.save");
        assertFalse(editor.isDirty());
        // The file's own contents are read, to confirm the new text reached the workspace.
        assertEquals("two", read(file));
    }

    @Test
    public void focusedTextKeepsItsOwnUndo() throws Exception {
        Editor editor = open(file("f.ctest", "one"));
        editor.execute(new SetText(editor.getDocument(), "two"));
        // A Text added to the body is where focus lands when the editor is activated.
        new Text(editor.body, SWT.BORDER);
        editor.body.layout();
        Shell shell = editor.getSite().getShell();
        // The workbench shell has to be the active OS shell before focus can move between
        // controls.
        shell.forceActive();
        TestUtil.waitUntil(() -> Display.getCurrent().getActiveShell() == shell);
        // Showing another view and then activating the editor again moves focus back into the
        // editor, onto the new Text.
        page().showView(IPageLayout.ID_PROJECT_EXPLORER);
        page().activate(editor);
        assertTrue(Display.getCurrent().getFocusControl() instanceof Text);
        try {
            // While a Text has focus, undo may have no handler, so the exception is tolerated. The
            // test checks only that the document keeps "two".
            command("org.eclipse.ui.edit.undo");
        } catch (Exception e) {
            // no handler of the workbench's own for this editor
        }
        assertEquals("two", editor.getDocument().get());
    }

    @Test
    public void e4PartUndoesThroughTheAdapterFactory() throws Exception {
        // This view id is registered in the fragment as an E4 view whose object is an UndoView.
        IViewPart view = page().showView("io.toro.coder.ui.tests.undoView");
        // The adapter factory maps the part to its object, which here is itself the undo manager.
        UndoManager undoManager = Adapters.adapt(view, UndoManager.class);
        assertTrue(undoManager instanceof UndoView);
        IDocument document = new Document("a");
        IUndoableOperation operation = new SetText(document, "b");
        // The operation is executed on the manager directly; the undo and redo commands then have
        // to reach it through the active view.
        undoManager.execute(operation);
        command("org.eclipse.ui.edit.undo");
        assertEquals("a", document.get());
        command("org.eclipse.ui.edit.redo");
        assertEquals("b", document.get());
        // Drops the history before hiding the view, so no operation outlives the test.
        undoManager.flushUndoContext();
        page().hideView(view);
    }

    @Test
    public void externalChangeAsksToReloadOrKeep() throws Exception {
        IFile file = file("b.ctest", "one");
        Editor editor = open(file);
        editor.execute(new SetText(editor.getDocument(), "mine"));
        // The callback is registered before the change so it is ready when the prompt opens.
        // Answering No keeps the editor's unsaved text.
        AtomicBoolean asked = answer(IDialogConstants.NO_LABEL);
        // A change made outside the editor raises the reload prompt. asked being true right
        // afterwards shows the prompt was answered before setContents returned.
        file.setContents(stream("theirs"), true, true, null);
        assertTrue(asked.get());
        assertEquals("mine", editor.getDocument().get());

        // Answering Yes reloads, so the unsaved "mine" is replaced with the file's new text.
        asked = answer(IDialogConstants.YES_LABEL);
        file.setContents(stream("theirs again"), true, true, null);
        assertTrue(asked.get());
        assertEquals("theirs again", editor.getDocument().get());
    }

    @Test
    public void movedFileIsFollowed() throws Exception {
        IFile file = file("d.ctest", "one");
        IFile moved = file.getProject().getFile("e.ctest");
        // A leftover target is removed so the move does not fail on an existing file.
        if (moved.exists()) {
            moved.delete(true, null);
        }
        Editor editor = open(file);
        // The editor is expected to keep running and switch its input to the moved file.
        file.move(moved.getFullPath(), true, null);
        // The input's IFile adapter changes once handleEditorInputChanged has adopted the moved
        // file.
        TestUtil.waitUntil(() -> moved.equals(editor.getEditorInput().getAdapter(IFile.class)));
        // The move does not change the document.
        assertEquals("one", editor.getDocument().get());
    }

    @Test
    public void deletedFileIsWrittenBackOnSave() throws Exception {
        IFile file = file("c.ctest", "one");
        Editor editor = open(file);
        editor.execute(new SetText(editor.getDocument(), "kept"));
        TestUtil.waitUntil(editor::isDirty);
        // The file is deleted under a dirty editor; the save is then expected to create it again
        // rather than fail.
        file.delete(true, null);
        assertFalse(file.exists());
        command("org.eclipse.ui.file.save");
        assertTrue(file.exists());
        assertEquals("kept", read(file));
    }

    @Test
    public void formEditorShowsItsPagesOrTheErrorPartWithRefresh() throws Exception {
        // Widgets are searched from the window shell, because the form's controls lie somewhere
        // below it.
        Shell shell = page().getWorkbenchWindow().getShell();
        FormEditor good = (FormEditor) IDE.openEditor(page(), file("good.cform", ""));
        // Finding both the title and the body label shows the page was built.
        TestUtil.find(shell, CLabel.class, l -> "Test Form".equals(l.getText()));
        TestUtil.find(shell, Label.class, l -> "form body".equals(l.getText()));
        // closed, the editor lets go of its listeners
        List<Integer> told = new ArrayList<>();
        // The listener is added before the close; after the close, setDirty must not reach it.
        good.addPropertyListener((source, property) -> told.add(property));
        page().closeEditor(good, false);
        // Clearing drops any notices fired by the close itself, so only what setDirty causes is
        // counted.
        told.clear();
        good.setDirty(true);
        assertEquals(List.of(), told);

        // The "bad" prefix makes doInit throw, so the editor opens with an error part that shows
        // the exception's message.
        FileEditorInput bad = new FileEditorInput(file("bad.cform", ""));
        IEditorPart failed = IDE.openEditor(page(), bad, "io.toro.coder.ui.tests.formEditor");
        TestUtil.find(shell, CLabel.class, l -> "Cannot read bad.cform".equals(l.getText()));
        // isVisible filters out any hidden button with the same label.
        TestUtil.find(shell, Button.class, b -> "Refresh Editor".equals(b.getText()) && b.isVisible())
                .notifyListeners(SWT.Selection, new Event());
        // Refresh opens the editor again: the page ends up with a new part for the same input. It
        // is waited for because the swap happens later.
        TestUtil.waitUntil(() -> page().findEditor(bad) != null && page().findEditor(bad) != failed);
        assertNotSame(failed, page().findEditor(bad));
    }
}
