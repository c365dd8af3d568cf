/*
 * Checks the workbench helper queries against a live page, and a delayed document listener against
 * a plain document. The first test opens an editor, reads the active part, editor, file and
 * folder, then moves the selection to a folder in the project explorer and reads them again. It
 * closes the editor before checking adapter lookups on selections. The second test shows that a
 * burst of edits reaches the listener once, with the final text.
 */
package io.toro.coder.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.Test;

import io.toro.coder.ui.text.DelayedDocumentListener;
import io.toro.coder.ui.util.DocumentListener;
import io.toro.coder.ui.util.WorkbenchUtil;

/** Job 22: workbench helpers. */
public class WorkbenchHelpersTest {

    @Test
    public void workbenchUtilFindsTheActiveEditorsFileAndTheSelectedFolder() throws Exception {
        IWorkbenchPage page = TestUtil.page();
        IFile file = CoderEditorTest.file("w.ctest", "");
        IFolder folder = file.getProject().getFolder("dir");
        // The folder may be left over from an earlier run in the same workspace, and creating an
        // existing folder would throw.
        if (!folder.exists()) {
            folder.create(true, true, null);
        }
        IEditorPart editor = IDE.openEditor(page, file);
        try {
            assertEquals(editor, WorkbenchUtil.getActivePart().get());
            assertEquals(editor, WorkbenchUtil.getActiveEditor().get());
            assertEquals(file, WorkbenchUtil.getActiveFile().get());
            // While an editor holds focus, only a file is reported, never a folder.
            assertFalse(WorkbenchUtil.getActiveFolder().isPresent());

            // Showing the view makes the explorer the active part, so the editor's file stops
            // being the active file.
            ISetSelectionTarget explorer = (ISetSelectionTarget) page.showView(IPageLayout.ID_PROJECT_EXPLORER);
            explorer.selectReveal(new StructuredSelection(folder));
            assertEquals(folder, WorkbenchUtil.getActiveFolder().get());
            assertEquals(folder, WorkbenchUtil.getSelectedResource().get());
            assertFalse(WorkbenchUtil.getActiveFile().isPresent());
        } finally {
            // Closing in finally, without saving, keeps the editor from leaking into later tests
            // when an assertion fails.
            page.closeEditor(editor, false);
        }
        // a file that no editor is registered for opens nothing
        IFile unknown = CoderEditorTest.file("w.nokind", "");
        assertFalse(WorkbenchUtil.openEditor(new FileEditorInput(unknown)).isPresent());
        // CoderResourceAdapterFactory: a selection adapts to its first resource
        assertEquals(folder, Adapters.adapt(new StructuredSelection(new Object[] { folder, file }), IResource.class));
        // An empty selection has no first element, so adapting it yields null.
        assertNull(Adapters.adapt(StructuredSelection.EMPTY, IResource.class));
    }

    @Test
    public void delayedDocumentListenerFiresOnceAfterABurst() {
        IDocument document = new Document();
        List<String> seen = new ArrayList<>();
        document.addDocumentListener(new DelayedDocumentListener(200, (DocumentListener) e -> seen.add(document.get())));
        document.set("a");
        document.set("ab");
        document.set("abc");
        // The three edits fall well within the 200 ms delay, so nothing has fired yet.
        assertTrue(seen.isEmpty());
        TestUtil.waitUntil(() -> !seen.isEmpty());
        // After the first call arrives, waiting another 600 ms gives any extra calls time to
        // appear before the list is checked.
        long end = System.currentTimeMillis() + 600;
        TestUtil.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(List.of("abc"), seen);
    }
}
