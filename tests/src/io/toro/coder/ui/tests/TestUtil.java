package io.toro.coder.ui.tests;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Shared helpers of the in-workbench tests. */
public final class TestUtil {

    private TestUtil() {
    }

    /** Runs the event loop until the condition holds, failing after 20 seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        Display display = Display.getCurrent();
        // The deadline is 20000 ms from now. The condition is checked before the deadline, so one
        // that already holds never fails.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // With no event pending, the 50 ms timer wakes sleep() so that the condition is
            // rechecked even when nothing else happens.
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    /** Finds the first control of a type below a root that matches. */
    public static <T extends Control> T find(Control root, Class<T> type, Predicate<T> test) {
        // The search is breadth-first and the root itself may match. The nearest match wins among
        // controls at different depths.
        Deque<Control> todo = new ArrayDeque<>();
        todo.add(root);
        while (!todo.isEmpty()) {
            Control c = todo.poll();
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Composite) {
                // Only composites are descended into, so plain controls are leaves.
                todo.addAll(java.util.Arrays.asList(((Composite) c).getChildren()));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " found");
    }

    /** The active page of the active workbench window. */
    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** Answers a blocking dialog: once a visible shell matches (polled for 20 s), runs the action on it. */
    public static void whenShown(Predicate<Shell> which, Consumer<Shell> action) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 20000;
        // The array lets the runnable refer to itself to reschedule.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell s : display.getShells()) {
                if (s.isVisible() && which.test(s)) {
                    // async: timers also fire while the shell is still opening
                    display.asyncExec(() -> action.accept(s));
                    return;
                }
            }
            // After 20 s polling stops without failing. The test then fails on its own later
            // checks.
            if (System.currentTimeMillis() < end) {
                display.timerExec(100, poll[0]);
            }
        };
        // Display.getCurrent() is null off the UI thread, so this must be called on it.
        display.timerExec(100, poll[0]);
    }
}
