/*
 * Static helpers, shaped for Xtend lambdas, that create SWT and JFace widgets, pass each one to an
 * init procedure and return it, so nested calls describe a widget tree. Layout helpers install
 * grid or table-column layouts. Layout-data helpers create a control's GridData or reuse the
 * existing one, and return the control so calls chain. Listener helpers wrap raw SWT events in
 * typed events, guards skip work on disposed widgets, and a few extras format key sequences and
 * add points.
 */
package io.toro.coder.xtend.common.ui.control;

import java.util.function.Consumer;

import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

/** Static helpers that create SWT widgets, set layouts and layout data, and add listeners. */
public final class Controls {

    private Controls() {
    }

    /**
     * Runs init on a widget that is already created and configured, so the init sees the text and
     * style the factory set and may override them.
     */
    private static <W> W with(final W widget, final Procedure1<? super W> init) {
        init.apply(widget);
        return widget;
    }

    // Factories

    public static <T extends Composite> Composite newComposite(final T parent, final Procedure1<? super Composite> init) {
        // The new composite has no layout until the init sets one.
        return with(new Composite(parent, SWT.NONE), init);
    }

    public static ScrolledComposite newScrolledComposite(final Composite parent,
            final Function1<? super ScrolledComposite, ? extends Control> init) {
        ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        // The init gets the scrolled composite as its parent and must return the control to
        // scroll, which ScrolledComposite requires to be its own child.
        scrolled.setContent(init.apply(scrolled));
        return scrolled;
    }

    public static Label newLabel(final Composite parent, final String text, final Procedure1<? super Label> init) {
        return newLabel(parent, text, SWT.NONE, init);
    }

    public static Label newLabel(final Composite parent, final String text, final int style,
            final Procedure1<? super Label> init) {
        Label label = new Label(parent, style);
        label.setText(text);
        return with(label, init);
    }

    public static CLabel newCLabel(final Composite parent, final String text, final Procedure1<? super CLabel> init) {
        CLabel label = new CLabel(parent, SWT.NONE);
        label.setText(text);
        return with(label, init);
    }

    public static Button newPushButton(final Composite parent, final String text, final Procedure1<? super Button> init) {
        return newButton(parent, SWT.PUSH, text, init);
    }

    public static Button newFlatPushButton(final Composite parent, final String text,
            final Procedure1<? super Button> init) {
        // The same as newPushButton, with SWT.FLAT added to the style.
        return newButton(parent, SWT.PUSH | SWT.FLAT, text, init);
    }

    private static Button newButton(final Composite parent, final int style, final String text,
            final Procedure1<? super Button> init) {
        Button button = new Button(parent, style);
        button.setText(text);
        return with(button, init);
    }

    public static DateTime newTime(final Composite parent, final Procedure1<? super DateTime> init) {
        return with(new DateTime(parent, SWT.TIME), init);
    }

    public static DateTime newCalendar(final Composite parent, final Procedure1<? super DateTime> init) {
        return with(new DateTime(parent, SWT.CALENDAR), init);
    }

    /** Creates a {@link TableViewer}; T is the viewer type the init expects. */
    @SuppressWarnings("unchecked")
    public static <T extends TableViewer> T newTable(final Composite parent, final int style,
            final Procedure1<? super T> init) {
        // The object is always a plain TableViewer, so T must be TableViewer itself; a subclass T
        // gives a ClassCastException wherever the result is used as T.
        return with((T) new TableViewer(parent, style), init);
    }

    public static TableViewerColumn newTableViewerColumn(final TableViewer viewer, final String text,
            final Procedure1<? super TableViewerColumn> init) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(text);
        return with(column, init);
    }

    public static <T extends Composite> ToolBar newVFlatToolBar(final T parent, final Procedure1<? super ToolBar> init) {
        return with(new ToolBar(parent, SWT.FLAT | SWT.VERTICAL), init);
    }

    /** Creates a push {@link ToolItem}; T is the item type the init expects. */
    @SuppressWarnings("unchecked")
    public static <T extends ToolItem> T newPushToolItem(final ToolBar parent, final Procedure1<? super T> init) {
        // The same cast rule as newTable applies: the item is always a plain ToolItem.
        return with((T) new ToolItem(parent, SWT.PUSH), init);
    }

    /** Creates a pop-up menu and sets it as the control's menu. */
    public static Menu newMenu(final Control control, final Procedure1<? super Menu> init) {
        // Menu(Control) creates a pop-up menu on the control's shell, and setting it as the
        // control's menu makes it appear on the control's context-menu gesture.
        Menu menu = new Menu(control);
        control.setMenu(menu);
        return with(menu, init);
    }

    /** Creates a push {@link MenuItem}; T is the item type the init expects. */
    @SuppressWarnings("unchecked")
    public static <T extends MenuItem> T newPushItem(final Menu parent, final String text,
            final Procedure1<? super T> init) {
        // The same cast rule applies here: the item is always a plain MenuItem.
        MenuItem item = new MenuItem(parent, SWT.PUSH);
        item.setText(text);
        return with((T) item, init);
    }

    // Layouts

    public static GridLayout defaultGridLayout(final Composite composite, final int columns) {
        // Columns are not made equal in width, so each column fits its content; margins and
        // spacing keep GridLayout's defaults.
        GridLayout layout = new GridLayout(columns, false);
        composite.setLayout(layout);
        return layout;
    }

    /** Sets a grid layout without margins, so that its children fill the composite. */
    public static <T extends Composite> GridLayout fillGridLayout(final T composite, final int columns) {
        GridLayout layout = defaultGridLayout(composite, columns);
        // Only the margins are zeroed. Spacing between cells stays at the default, unlike with
        // noSpacing.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }

    public static GridLayout fillGridLayout(final Composite composite) {
        return fillGridLayout(composite, 1);
    }

    public static GridLayout noSpacing(final GridLayout layout) {
        // Changes an existing layout in place and returns it, so it can wrap defaultGridLayout or
        // fillGridLayout, for example noSpacing(fillGridLayout(c, 2)).
        layout.marginWidth = layout.marginHeight = 0;
        layout.horizontalSpacing = layout.verticalSpacing = 0;
        return layout;
    }

    public static <T extends Composite> TableColumnLayout tableColumnLayout(final T composite) {
        // TableColumnLayout sizes the columns of the single table inside the composite, so the
        // composite should hold only that table.
        TableColumnLayout layout = new TableColumnLayout();
        composite.setLayout(layout);
        return layout;
    }

    /** Gives the column a weight in the {@link TableColumnLayout} of the table's parent. */
    public static void weight(final TableViewerColumn column, final int weight, final boolean resizable) {
        // The table's parent must already carry the layout from tableColumnLayout; with any other
        // layout the call has no effect, so tableColumnLayout must come before weight.
        final Layout layout = column.getColumn().getParent().getParent().getLayout();
        if (layout instanceof TableColumnLayout) {
            ((TableColumnLayout) layout).setColumnData(column.getColumn(), new ColumnWeightData(weight, resizable));
        }
    }

    // Layout data; each returns its control so that calls chain

    private static GridData gridData(final Control control) {
        // Replaces null or any non-grid layout data with a new GridData and otherwise reuses the
        // existing one, so chained helpers add their settings to one object.
        if (!(control.getLayoutData() instanceof GridData)) {
            control.setLayoutData(new GridData());
        }
        return (GridData) control.getLayoutData();
    }

    public static <T extends Control> T defaultGridData(final T control) {
        // Unlike the other helpers, this always installs a fresh GridData and so clears earlier
        // settings; it belongs at the start of a chain.
        control.setLayoutData(new GridData());
        return control;
    }

    public static <T extends Control> T fillGridData(final T control) {
        // Both calls return the same GridData, so both alignments land on one object.
        gridData(control).horizontalAlignment = SWT.FILL;
        gridData(control).verticalAlignment = SWT.FILL;
        return control;
    }

    public static <T extends Control> T fillHGridData(final T control) {
        gridData(control).horizontalAlignment = SWT.FILL;
        return control;
    }

    public static <T extends Control> T grabBoth(final T control) {
        gridData(control).grabExcessHorizontalSpace = true;
        gridData(control).grabExcessVerticalSpace = true;
        return control;
    }

    public static <T extends Control> T hGrab(final T control) {
        gridData(control).grabExcessHorizontalSpace = true;
        return control;
    }

    public static <T extends Control> T topLeft(final T control) {
        gridData(control).horizontalAlignment = SWT.LEFT;
        gridData(control).verticalAlignment = SWT.TOP;
        return control;
    }

    public static <T extends Control> T hCenter(final T control) {
        gridData(control).horizontalAlignment = SWT.CENTER;
        return control;
    }

    public static <T extends Control> T rightCenter(final T control) {
        gridData(control).horizontalAlignment = SWT.RIGHT;
        gridData(control).verticalAlignment = SWT.CENTER;
        return control;
    }

    /**
     * Returns the GridData rather than the control, so it ends a chain. SWT.DEFAULT for a hint
     * leaves that dimension at the control's preferred size.
     */
    public static GridData hints(final Control control, final int widthHint, final int heightHint) {
        GridData data = gridData(control);
        data.widthHint = widthHint;
        data.heightHint = heightHint;
        return data;
    }

    // Listeners

    public static void onSelection(final Widget widget, final Procedure1<? super SelectionEvent> handler) {
        // Builds a new typed SelectionEvent from the untyped Event on each notification.
        widget.addListener(SWT.Selection, e -> handler.apply(new SelectionEvent(e)));
    }

    public static void onMouseUp(final Control control, final Procedure1<? super MouseEvent> handler) {
        control.addListener(SWT.MouseUp, e -> handler.apply(new MouseEvent(e)));
    }

    /** Calls the handler when the key is pressed with exactly the given modifiers. */
    public static void onKeyPressed(final Control control, final int stateMask, final int keyCode,
            final Procedure1<? super KeyEvent> handler) {
        onKey(control, SWT.KeyDown, stateMask, keyCode, handler);
    }

    /** Calls the handler when the key is released with exactly the given modifiers. */
    public static void onKeyReleased(final Control control, final int stateMask, final int keyCode,
            final Procedure1<? super KeyEvent> handler) {
        onKey(control, SWT.KeyUp, stateMask, keyCode, handler);
    }

    private static void onKey(final Control control, final int type, final int stateMask, final int keyCode,
            final Procedure1<? super KeyEvent> handler) {
        control.addListener(type, e -> {
            // The modifier mask drops mouse-button and other non-modifier bits, and the comparison
            // is exact. For example, SWT.CTRL does not match Ctrl+Shift, and 0 matches only a key
            // pressed with no modifiers.
            if (e.keyCode == keyCode && (e.stateMask & SWT.MODIFIER_MASK) == stateMask) {
                handler.apply(new KeyEvent(e));
            }
        });
    }

    /** Tells whether the event's tool item is selected. */
    public static boolean isSelected(final SelectionEvent event) {
        // Casts the event's widget to ToolItem, so it applies only to selection events from tool
        // items, such as the toggled state of a check item.
        return ((ToolItem) event.widget).getSelection();
    }

    // Guards

    /** Returns a runnable that runs the given one only while the widget is not disposed. */
    public static Runnable guard(final Widget widget, final Runnable runnable) {
        // The disposed check runs each time the runnable runs, for example when an asyncExec fires
        // after the widget is gone, not when guard is called.
        return () -> {
            if (!widget.isDisposed()) {
                runnable.run();
            }
        };
    }

    /** Returns a consumer that passes to the given one only while the widget is not disposed. */
    public static <T> Consumer<T> guard(final Widget widget, final Consumer<T> consumer) {
        return value -> {
            // Values that arrive after disposal are dropped silently.
            if (!widget.isDisposed()) {
                consumer.accept(value);
            }
        };
    }

    // Misc

    /** Formats a key sequence such as "M3+A" for display, e.g. "Alt+A". */
    public static String formatKey(final String keySequence) {
        try {
            return KeySequence.getInstance(keySequence).format();
        } catch (ParseException e) {
            // A string that fails to parse is returned unchanged instead of raising an error.
            return keySequence;
        }
    }

    /**
     * Xtend maps a + b on points to this method. For example, (3,4) + (1,2) gives a new Point
     * (4,6) and leaves both operands unchanged.
     */
    public static Point operator_plus(final Point a, final Point b) {
        return new Point(a.x + b.x, a.y + b.y);
    }
}
