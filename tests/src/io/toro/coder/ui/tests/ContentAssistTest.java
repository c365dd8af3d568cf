/*
 * Tests a content assist adapter attached to a plain Text in a child shell of the workbench
 * window. Each test builds the adapter with a fixed set of providers and a Ctrl+Space trigger. Key
 * events are sent straight to widget listeners, and the popup is found as the only child shell of
 * the test shell, with its search field and proposal table located by type. Shared listeners log
 * each selected proposal's key and each close in one list, so the order of inserts and closes can
 * be checked. Proposals insert through the adapter's undo manager, which tests then undo directly.
 */
package io.toro.coder.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.ui.contentassist.ContentAssistAdapter;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentAssistControlAdapter;
import io.toro.coder.ui.contentassist.ContentAssistListener;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalCategory;
import io.toro.coder.ui.contentassist.ContentProposalProvider;
import io.toro.coder.ui.contentassist.DefaultContentProposal;
import io.toro.coder.ui.contentassist.template.ContentAssistTemplateAdapter;
import io.toro.coder.ui.contentassist.template.TemplateProposal;
import io.toro.coder.ui.contentassist.template.TemplateProposalProvider;
import io.toro.coder.ui.markdown.MarkdownViewer;

/** Job 7: content assist on a text in a shell of the workbench window. */
public class ContentAssistTest {

    /**
     * JUnit creates a new instance for each test, so each test has its own manager; teardown also
     * flushes it.
     */
    private final DefaultUndoManager undoManager = new DefaultUndoManager();
    /**
     * An ordered log: a proposal's key when it is selected, and "closed" when a popup closes.
     */
    private final List<String> events = new ArrayList<>();
    private Shell shell;
    private Text text;

    /** A caller's proposal: inserts its key at the caret, undoably. */
    static class Insert extends DefaultContentProposal {
        Insert(String key, String info, String category) {
            super(key, null, info, key, category);
        }

        @Override
        public ISelection apply(ContentAssistContext context) {
            // Assumes the context's control is the Text the adapter was made for.
            Text target = (Text) context.getControl();
            // Runs as an operation on the context's undo manager, so one undo removes the inserted
            // key.
            context.getUndoManager().execute(new AbstractOperation("Insert " + key) {
                String before;

                @Override
                public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
                    // Redo calls execute again, which captures the text afresh, so undo restores
                    // the text from just before the latest run.
                    before = target.getText();
                    // insert puts the key at the caret, replacing any selection; for example, "say
                    // " with the caret at 4 becomes "say world".
                    target.insert(key);
                    return Status.OK_STATUS;
                }

                @Override
                public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
                    return execute(monitor, info);
                }

                @Override
                public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
                    target.setText(before);
                    return Status.OK_STATUS;
                }
            });
            // Returns null because no selection follows the insertion.
            return null;
        }
    }

    /** A template: inserts "say ", then asks for a word from the other providers. */
    static class Say extends Insert implements TemplateProposal {
        Say() {
            // "say " is both what gets inserted and what the selection listener logs.
            super("say ", null, null);
        }

        @Override
        public ISelection getSelection(ContentAssistContext context) {
            return null;
        }

        @Override
        public String getMessage() {
            return "Pick a word";
        }

        @Override
        public Set<ContentProposalProvider> next(ContentAssistContext context, Set<ContentProposalProvider> all,
                ContentProposal previous) {
            // When this template was the chosen proposal, every provider is returned for the
            // follow-up popup; in any other case the set is empty.
            return previous == this ? all : Set.of();
        }
    }

    @BeforeEach
    void openShell() {
        // The popup opens as a child of this shell, and trigger finds it through getShells.
        shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        shell.setLayout(new FillLayout());
        text = new Text(shell, SWT.BORDER);
        shell.setSize(300, 80);
        shell.open();
    }

    @AfterEach
    void closeShell() {
        // Disposing the shell also disposes any popup still open under it.
        shell.dispose();
        // Clears the history so no operation keeps a reference to the disposed Text.
        undoManager.flushUndoContext();
    }

    private ContentAssistAdapter adapter(Set<ContentProposalProvider> providers) {
        ContentAssistAdapter adapter = new ContentAssistAdapter(text, undoManager, new ContentAssistControlAdapter() {
            @Override
            public Rectangle getInsertionBounds() {
                // The insertion bounds are a fixed box at the text's top left, one pixel wide and
                // one line tall.
                return new Rectangle(0, 0, 1, text.getLineHeight());
            }

            @Override
            public ISelection getSelection() {
                return StructuredSelection.EMPTY;
            }

            @Override
            public void setSelection(ISelection selection) {
            }

            @Override
            public Object getTarget() {
                // Providers receive the whole current text as their target.
                return text.getText();
            }
        }, providers, KeyStroke.getInstance(SWT.CTRL, ' '));
        adapter.addContentAssistListener(ContentAssistListener.closed(c -> events.add("closed")));
        adapter.addContentAssistListener(ContentAssistListener.proposalSelected((c, p) -> events.add(p.getKey())));
        return adapter;
    }

    private static ContentProposalProvider provider(ContentProposal... proposals) {
        // The provider hands its fixed list to the listener at once and ignores control, selection
        // and target.
        return (control, selection, target, listener) -> listener.accept(List.of(proposals));
    }

    private static void key(Control control, int keyCode, int stateMask) {
        Event e = new Event();
        e.keyCode = keyCode;
        // keyCode is also used as the character, so ' ' sends a space and SWT.CR a carriage
        // return.
        e.character = (char) keyCode;
        e.stateMask = stateMask;
        // The event goes straight to the control's listeners, so no OS focus or keyboard is
        // needed.
        control.notifyListeners(SWT.KeyDown, e);
    }

    /** Presses Ctrl+Space in the text; returns the popup once it lists the number of proposals. */
    private Shell trigger(int count) {
        key(text, ' ', SWT.CTRL);
        // Exactly one child shell right after the key means the popup opened before the key
        // handler returned.
        assertEquals(1, shell.getShells().length, "popup open");
        Shell popup = shell.getShells()[0];
        while (popup.getDisplay().readAndDispatch()) {
            // let the popup settle, as between a user's key strokes
        }
        Table table = TestUtil.find(popup, Table.class, t -> true);
        // The table may fill later, so this waits for exactly count rows; a count of 0 waits for
        // an empty table.
        TestUtil.waitUntil(() -> table.getItemCount() == count);
        return popup;
    }

    /** Types the search, selects the only row left and presses Enter. */
    private static void choose(Shell popup, String search) {
        // Typing in the search filters the table; choose expects exactly one row to remain.
        TestUtil.find(popup, Text.class, t -> true).setText(search);
        Table table = TestUtil.find(popup, Table.class, t -> true);
        TestUtil.waitUntil(() -> table.getItemCount() == 1);
        table.setSelection(0);
        // Enter on the table applies the selected row and closes the popup, which the next line
        // checks.
        key(table, SWT.CR, 0);
        assertTrue(popup.isDisposed());
    }

    @Test
    public void chosenProposalIsInsertedWithInfoAndUndone() {
        ContentAssistAdapter adapter = adapter(Set.of(provider(new Insert("hello", "Greets.\n@param who the one", "greet"),
                new Insert("world", "", "noun"), new Insert("word", "", "noun"))));
        // Two of the three proposals are in "noun", and only that category gets a registered name.
        adapter.addCategories(new ContentProposalCategory("noun", "Nouns", null));
        text.setText("say ");
        // The caret is placed after "say ", where the chosen key will be inserted.
        text.setSelection(4);
        Shell popup = trigger(3);

        // the first proposal gets selected and its javadoc is shown as HTML
        TestUtil.waitUntil(() -> popup.getShells().length == 1);
        // The info popup opens as a child of the assist popup.
        MarkdownViewer info = TestUtil.find(popup.getShells()[0], MarkdownViewer.class, v -> true);
        // The info is rendered as HTML: the @param tag becomes a definition list entry.
        assertTrue(info.getDocument().get().contains("<dt>Parameters:</dt><dd><code>who</code> the one</dd>"),
                info.getDocument().get());

        Text search = TestUtil.find(popup, Text.class, t -> true);
        // Ctrl+Space in the popup moves to the next category, narrowing the table from three rows
        // to the two nouns.
        key(search, SWT.SPACE, SWT.CTRL); // next category: nouns only
        TestUtil.waitUntil(() -> TestUtil.find(popup, Table.class, t -> true).getItemCount() == 2);
        // "worl" leaves only "world" of the two nouns.
        choose(popup, "worl");
        assertEquals("say world", text.getText());
        // Only the selection has been logged at this point; the close arrives later, which is why
        // the next line waits.
        assertEquals(List.of("world"), events);
        TestUtil.waitUntil(() -> events.contains("closed"));

        // One undo removes the whole insertion and restores "say ".
        undoManager.undo();
        assertEquals("say ", text.getText());
    }

    @Test
    public void templateAsksForTheNextProposal() {
        ContentProposalProvider words = provider(new Insert("world", "", ""));
        TemplateProposalProvider templates = new TemplateProposalProvider() {
            @Override
            protected List<TemplateProposal> makeTemplates(Control control, ISelection selection, Object target) {
                return List.of(new Say());
            }
        };
        ContentAssistAdapter adapter = adapter(Set.of(templates, words));
        // The template adapter listens for selections and opens the follow-up popup with the
        // providers that the template's next returns.
        adapter.addContentAssistListener(new ContentAssistTemplateAdapter(adapter, Set.of(templates, words)));
        // The first popup lists two rows, the template and "world"; the search "say" leaves only
        // the template.
        choose(trigger(2), "say");
        // After the template is applied, a new popup opens as the only child shell.
        TestUtil.waitUntil(() -> shell.getShells().length == 1);
        Shell next = shell.getShells()[0];
        // The template's message is shown as the search field's hint.
        assertEquals("Pick a word", TestUtil.find(next, Text.class, t -> true).getMessage());
        TestUtil.waitUntil(() -> TestUtil.find(next, Table.class, t -> true).getItemCount() == 1);
        // An empty search keeps the one row, "world".
        choose(next, "");
        assertEquals("say world", text.getText());
        TestUtil.waitUntil(() -> events.size() == 4);
        // The expected order: template selected, first popup closed, word selected, second popup
        // closed.
        assertEquals(List.of("say ", "closed", "world", "closed"), events);
        assertEquals(0, shell.getShells().length);
    }

    @Test
    public void noProposalsNoCategoriesOrEscapeInsertNothing() {
        // This provider has no proposals.
        ContentAssistAdapter adapter = adapter(Set.of(provider()));
        text.setText("as is");
        // The popup opens even with nothing to list.
        Shell popup = trigger(0);
        Text search = TestUtil.find(popup, Text.class, t -> true);
        // With no categories, Ctrl+Space has nothing to switch to; Enter then closes the popup
        // without inserting.
        key(search, SWT.SPACE, SWT.CTRL); // no categories to switch to
        key(search, SWT.CR, 0);
        assertTrue(popup.isDisposed());

        // Providers can be replaced on a live adapter, and the next trigger uses the new set.
        adapter.setContentProposalProviders(Set.of(provider(new Insert("word", "", ""))));
        Shell again = trigger(1);
        // Escape closes without applying, so the log holds only two closes.
        again.traverse(SWT.TRAVERSE_ESCAPE);
        assertTrue(again.isDisposed());
        TestUtil.waitUntil(() -> events.size() == 2);
        assertEquals(List.of("closed", "closed"), events);
        assertEquals("as is", text.getText());
    }
}
