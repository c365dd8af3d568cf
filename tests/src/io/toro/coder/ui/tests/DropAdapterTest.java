/*
 * Checks that CompositeDropAdapter, installed on a table viewer with two inner ViewerDropAdapters,
 * routes drop-target events to the inner adapter whose validateDrop accepts them and refuses the
 * drop when neither does. Each test gets a fresh shell and viewer from adapt(), reads back the
 * DropTarget the composite created on the viewer's control, and drives it with synthetic events
 * built by send(). Events go in the order a native drag produces: DragEnter, DragOver, DropAccept,
 * then Drop. The detail each event carries back is the operation the composite settled on.
 */
package io.toro.coder.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BiPredicate;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import io.toro.coder.ui.dnd.CoderDNDUtil;
import io.toro.coder.ui.dnd.CompositeDropAdapter;

/** Job 20: a composite drop adapter hands a drop to the inner adapter that validates it. */
public class DropAdapterTest {

    /** An inner adapter as a Coder plug-in writes one: it validates with CoderDNDUtil and keeps what it gets. */
    static class Adapter extends ViewerDropAdapter {
        /**
         * Decides validateDrop from the operation and transfer type alone; the target row is
         * ignored, so the adapter judges every row the same way.
         */
        final BiPredicate<Integer, TransferData> accepts;
        /**
         * Stays null until performDrop runs, which lets a test tell which adapter received the
         * data.
         */
        Object dropped;

        Adapter(Viewer viewer, BiPredicate<Integer, TransferData> accepts) {
            super(viewer);
            this.accepts = accepts;
        }

        @Override
        public boolean validateDrop(Object target, int operation, TransferData type) {
            return accepts.test(operation, type);
        }

        @Override
        public boolean performDrop(Object data) {
            dropped = data;
            return true;
        }
    }

    /**
     * Every synthetic event advertises this type. The tests expect the files adapter to reject it,
     * and the texts adapter to accept it only for a copy.
     */
    final TransferData text = TextTransfer.getInstance().getSupportedTypes()[0];
    Shell shell;
    TableViewer viewer;
    DropTarget target;
    Adapter files;
    Adapter texts;

    @BeforeEach
    public void adapt() {
        // A child of the active workbench window's shell, so these tests need a running workbench;
        // dispose() closes it after each test.
        shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        viewer = new TableViewer(shell, SWT.NONE);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setInput(List.of("a", "b"));
        files = new Adapter(viewer, (op, type) -> CoderDNDUtil.isFileTransfer(type));
        texts = new Adapter(viewer, (op, type) -> CoderDNDUtil.isTextTransfer(type) && CoderDNDUtil.isDropCopy(op));
        // The LinkedHashSet keeps files ahead of texts, so the second adapter in the test name is
        // texts. The composite allows copy and move for text and file transfers.
        CompositeDropAdapter.adapt(viewer, DND.DROP_COPY | DND.DROP_MOVE,
                new Transfer[] { TextTransfer.getInstance(), FileTransfer.getInstance() },
                new LinkedHashSet<>(List.of(files, texts)));
        // SWT stores a control's drop target in the control's data under DROP_TARGET_KEY, so this
        // finds the target the composite installed.
        target = (DropTarget) viewer.getControl().getData(DND.DROP_TARGET_KEY);
    }

    @AfterEach
    public void dispose() {
        shell.dispose();
    }

    /** Sends a drop target event through SWT's DropTarget, as a native drag would, and returns its detail. */
    private int send(int type, int operation, Object data) throws Exception {
        // DNDEvent is not public, so it is loaded through DropTarget's class loader and built
        // through its declared constructor made accessible. It extends Event, so notifyListeners
        // accepts it.
        Event event = (Event) accessible(Class.forName("org.eclipse.swt.dnd.DNDEvent", true,
                DropTarget.class.getClassLoader()).getDeclaredConstructor()).newInstance();
        // Pointing the event at the first row gives the adapters a target item, as a drag over a
        // real row would.
        event.item = viewer.getTable().getItem(0);
        // detail carries the requested operation in and the operation the listeners chose back
        // out.
        event.detail = operation;
        event.data = data;
        // dataType, dataTypes and operations are DNDEvent fields that DropTarget reads. Here the
        // source offers text only and allows copy or move.
        accessible(event.getClass().getField("dataType")).set(event, text);
        accessible(event.getClass().getField("dataTypes")).set(event, new TransferData[] { text });
        accessible(event.getClass().getField("operations")).set(event, DND.DROP_COPY | DND.DROP_MOVE);
        target.notifyListeners(type, event);
        return event.detail;
    }

    private static <T extends java.lang.reflect.AccessibleObject> T accessible(T member) {
        member.setAccessible(true);
        return member;
    }

    @Test
    public void dropGoesToTheSecondAdapterThatValidatesIt() throws Exception {
        // Each phase must keep choosing copy from enter through drop; only the Drop event carries
        // data.
        assertEquals(DND.DROP_COPY, send(DND.DragEnter, DND.DROP_COPY, null));
        assertEquals(DND.DROP_COPY, send(DND.DragOver, DND.DROP_COPY, null));
        assertEquals(DND.DROP_COPY, send(DND.DropAccept, DND.DROP_COPY, null));
        assertEquals(DND.DROP_COPY, send(DND.Drop, DND.DROP_COPY, "dropped text"));
        assertEquals("dropped text", texts.dropped);
        // The files adapter never validated a text transfer, so its performDrop never ran.
        assertNull(files.dropped);
    }

    @Test
    public void dropThatNoAdapterValidatesIsRefused() throws Exception {
        // a text move: not a file transfer, and not a copy
        assertEquals(DND.DROP_NONE, send(DND.DragEnter, DND.DROP_MOVE, null));
        assertEquals(DND.DROP_NONE, send(DND.DragOver, DND.DROP_MOVE, null));
        // The test stops after DropAccept; a DROP_NONE detail there is the refusal.
        assertEquals(DND.DROP_NONE, send(DND.DropAccept, DND.DROP_MOVE, null));
    }
}
