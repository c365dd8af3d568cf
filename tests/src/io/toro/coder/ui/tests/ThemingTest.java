/*
 * Checks that a stylesheet using the Coder CSS properties is applied by the workbench's own CSS
 * engine, but only to widgets under a composite that carries the matching CSS class. The test
 * saves the engine document's current style sheets and parses its own sheet into that document. It
 * then builds a composite holding a table, a tree, a table combo and a tool item, and asserts the
 * effect of each property. The finally block disposes the shell and puts back exactly the saved
 * sheets, so later tests see the workbench's usual styling.
 */
package io.toro.coder.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.ui.css.core.dom.ExtendedDocumentCSS;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.CompositeElement;
import org.eclipse.e4.ui.css.swt.dom.WidgetElement;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.w3c.dom.stylesheets.StyleSheet;
import org.w3c.dom.stylesheets.StyleSheetList;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.theme.CoderStyleUtil;

/** Job 19: a stylesheet with the Coder CSS properties takes effect through the workbench's CSS engine. */
public class ThemingTest {

    /**
     * Every selector is scoped to the coderThemingTest class, so no rule matches until that class
     * is set on the root composite. The colours are hex so the assertions can compare them as RGB
     * values: #102030 is expected as RGB(0x10, 0x20, 0x30), and #405060 as RGB(0x40, 0x50, 0x60).
     */
    static final String CSS = ".coderThemingTest ToolItem { swt-generate-selected-img: true; }\n"
            + ".coderThemingTest Table, .coderThemingTest Tree { lines-visible: true; }\n"
            + "Composite.coderThemingTest { async-background-color: #102030; }\n"
            + ".coderThemingTest TableCombo { background-color: #405060; }\n";

    @Test
    public void stylesheetPropertiesTakeEffectOnWidgetsOfTheClass() throws Exception {
        // This is the engine bound to the current display, not a new one, so the parsed sheet
        // joins the document the workbench styles with.
        CSSEngine engine = WidgetElement.getEngine(Display.getCurrent());
        ExtendedDocumentCSS document = (ExtendedDocumentCSS) engine.getDocumentCSS();
        StyleSheetList sheets = document.getStyleSheets();
        // The sheets are copied into a separate list so the finally block can remove all of them
        // and re-add exactly these.
        List<StyleSheet> saved = new ArrayList<>();
        for (int i = 0; i < sheets.getLength(); i++) {
            saved.add(sheets.item(i));
        }
        Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        try {
            engine.parseStyleSheet(new StringReader(CSS));
            Composite root = new Composite(shell, SWT.NONE);
            Table table = new Table(root, SWT.NONE);
            Tree tree = new Tree(root, SWT.NONE);
            TableCombo combo = new TableCombo(root, SWT.NONE);
            // Styles are applied before the class name is set, so this first assertion shows the
            // scoped rules leave an unclassed table with hidden lines.
            engine.applyStyles(root, true);
            assertFalse(table.getLinesVisible());

            // The assertions that follow run with no further applyStyles call, so setting the
            // class is expected to restyle the subtree at once.
            CoderStyleUtil.setClassName(root, "coderThemingTest");
            assertTrue(table.getLinesVisible());
            assertTrue(tree.getLinesVisible());
            // a tool item made now is styled when the workbench's engine skins it: selected, it shows
            // the generated image, unselected its own
            ToolItem toggle = new ToolItem(new ToolBar(root, SWT.FLAT), SWT.CHECK);
            Image icon = CoderUIPlugin.getImage("refresh");
            toggle.setImage(icon);
            toggle.setSelection(true);
            // Polled because the generated image arrives later; the check is by identity against
            // the icon that was set.
            TestUtil.waitUntil(() -> toggle.getImage() != icon);
            toggle.setSelection(false);
            // setSelection alone sends no Selection event, so one is sent by hand for the styling
            // to react to the deselection.
            toggle.notifyListeners(SWT.Selection, new Event());
            assertSame(icon, toggle.getImage());
            // the async background colour is set when the composite is resized
            root.setSize(60, 60);
            // Polled because this property sets the background asynchronously after the resize.
            TestUtil.waitUntil(() -> new RGB(0x10, 0x20, 0x30).equals(root.getBackground().getRGB()));
            // a TableCombo is styled as one control, not as a composite of its parts
            assertFalse(engine.getElement(combo) instanceof CompositeElement);
            assertEquals(new RGB(0x40, 0x50, 0x60), combo.getBackground().getRGB());
        } finally {
            shell.dispose();
            // The test's sheet is dropped along with all others, then the saved ones are re-added
            // in their original order.
            document.removeAllStyleSheets();
            saved.forEach(document::addStyleSheet);
        }
    }
}
