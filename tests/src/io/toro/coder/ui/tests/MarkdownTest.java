/*
 * Exercises the markdown widgets in a live workbench: the MarkdownViewer's rendered preview and
 * its styled source, the toolbar that switches layout and orientation, the hyperlink detector from
 * MarkdownViewerConfiguration, and the MarkdownDialog and MarkdownCellEditor used for editing.
 * Each test makes its shell through shell(), which records it so dispose() can close it and reset
 * the two layout preferences the toolbar writes. Modal dialogs are handled by answer(), which
 * registers a TestUtil.whenShown callback before the code that opens the dialog runs. Style checks
 * go through plain(), which counts a missing range, or one with no colour, underline, font or font
 * style, as unstyled.
 */
package io.toro.coder.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.URLHyperlink;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.markdown.MarkdownCellEditor;
import io.toro.coder.ui.markdown.MarkdownDialog;
import io.toro.coder.ui.markdown.MarkdownViewer;
import io.toro.coder.ui.markdown.MarkdownViewer.Layout;
import io.toro.coder.ui.markdown.MarkdownViewerConfiguration;
import io.toro.coder.ui.markdown.MarkdownViewerToolBar;

/** Job 13: markdown viewer, its toolbar, highlighting, hyperlinks, dialog and cell editor. */
public class MarkdownTest {

    /**
     * Null until shell() runs; dispose() checks for that.
     */
    private Shell shell;

    private Shell shell() {
        // Each call replaces the field, so a test calls it once and uses the field after that.
        shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        // The vertical FillLayout stacks the children, such as a toolbar above its viewer, and
        // gives each an equal share.
        shell.setLayout(new FillLayout(SWT.VERTICAL));
        shell.setSize(800, 600);
        return shell;
    }

    @AfterEach
    public void dispose() {
        if (shell != null) {
            shell.dispose();
        }
        IPreferenceStore prefs = CoderUIPlugin.getPreferences();
        // Reset after every test because the toolbar test stores both, and the plug-in preferences
        // outlive a single test.
        prefs.setToDefault("markdownViewerLayout");
        prefs.setToDefault("markdownViewerOrientation");
    }

    @Test
    public void previewRendersHeadingAndTable() {
        MarkdownViewer viewer = new MarkdownViewer(shell(), Layout.SOURCE_PREVIEW, SWT.NONE);
        // One heading plus a two-column table with one row, which the preview should turn into h1,
        // th and td elements.
        viewer.setMarkdown("# Title\n\n| Name | Value |\n|---|---|\n| a | 1 |\n");
        shell.open();
        // The browser may not have rendered yet, so the check is retried through waitUntil. The
        // script returns an empty string while there is no body.
        TestUtil.waitUntil(() -> {
            // evaluate returns the script's value as an Object; String.valueOf keeps a null result
            // from throwing.
            Object html = viewer.getBrowser().evaluate("return document.body ? document.body.innerHTML : '';");
            return String.valueOf(html).contains("<h1>Title</h1>") && html.toString().contains("<th>Name</th>")
                    && html.toString().contains("<td>a</td>");
        });
    }

    @Test
    public void toolBarSwitchesLayoutAndOrientationAndKeepsThemInPreferences() {
        IPreferenceStore prefs = CoderUIPlugin.getPreferences();
        MarkdownViewerToolBar toolBar = new MarkdownViewerToolBar(shell(), SWT.NONE);
        MarkdownViewer viewer = new MarkdownViewer(shell, Layout.SOURCE_PREVIEW, SWT.NONE);
        toolBar.setMarkdownViewer(viewer);
        // A new viewer starts horizontal, which the toolbar is about to change.
        assertTrue(viewer.isHorizontalOrientation());

        click(toolBar, "Show preview only");
        assertEquals(Layout.PREVIEW_ONLY, viewer.getViewerLayout());
        // The layout is stored as the enum constant's name, which getPreferredLayout later reads
        // back.
        assertEquals("PREVIEW_ONLY", prefs.getString("markdownViewerLayout"));
        click(toolBar, "Toggle horizontal or vertical orientation");
        assertFalse(viewer.isHorizontalOrientation());
        // false in markdownViewerOrientation stands for vertical.
        assertFalse(prefs.getBoolean("markdownViewerOrientation"));

        // another viewer's toolbar reads them back
        MarkdownViewerToolBar other = new MarkdownViewerToolBar(shell, SWT.NONE);
        MarkdownViewer otherViewer = new MarkdownViewer(shell, Layout.SOURCE_ONLY, SWT.NONE);
        other.setMarkdownViewer(otherViewer);
        // otherViewer was built as SOURCE_ONLY, yet its toolbar reports the stored PREVIEW_ONLY
        // and has applied the stored vertical orientation in setMarkdownViewer.
        assertEquals(Layout.PREVIEW_ONLY, other.getPreferredLayout());
        assertFalse(otherViewer.isHorizontalOrientation());

        // an unknown stored layout falls back to source only
        prefs.setValue("markdownViewerLayout", "NO_SUCH_LAYOUT");
        assertEquals(Layout.SOURCE_ONLY, other.getPreferredLayout());
    }

    @Test
    public void sourceHighlightsHeadingsLinksListsAndCodeBlocks() {
        // Covers, one per line, a hash heading, a heading underlined with ===, a list item, an
        // inline link and a fenced code block.
        String text = "# Title\nSub\n===\n- item\nsee [docs](http://x.io/p) here\n```\ncode\n```\n";
        MarkdownViewer viewer = new MarkdownViewer(shell(), Layout.SOURCE_ONLY, SWT.NONE);
        viewer.setMarkdown(text);
        StyledText widget = viewer.getSourceViewer().getTextWidget();

        // Offsets come from indexOf on the same string passed to setMarkdown, so they match widget
        // offsets; for example, Title is at offset 2, after the hash and the space.
        StyleRange heading = widget.getStyleRangeAtOffset(text.indexOf("Title"));
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_KEYWORD"), heading.foreground);
        // Masking with SWT.BOLD lets the heading carry other style bits, while the list item below
        // must be bold and nothing else.
        assertEquals(SWT.BOLD, heading.fontStyle & SWT.BOLD);
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_KEYWORD"), widget.getStyleRangeAtOffset(text.indexOf("Sub")).foreground);
        assertEquals(SWT.BOLD, widget.getStyleRangeAtOffset(text.indexOf("- item")).fontStyle);
        assertTrue(widget.getStyleRangeAtOffset(text.indexOf("[docs")).underline);
        // The last character of the URL is still underlined, but the text after the link is plain.
        assertTrue(widget.getStyleRangeAtOffset(text.indexOf("p) here")).underline);
        assertTrue(plain(widget, text.indexOf(" here")));
        StyleRange code = widget.getStyleRangeAtOffset(text.indexOf("code"));
        assertEquals(JFaceResources.getTextFont(), code.font);
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_EXPRESSION"), code.foreground);

        // the viewer's hyperlink detector leaves the link's closing parenthesis out
        SourceViewer sourceViewer = viewer.getSourceViewer();
        // A zero-length region at the x.io offset stands for a caret inside the URL; only the
        // first configured detector is asked.
        IHyperlink[] links = new MarkdownViewerConfiguration().getHyperlinkDetectors(sourceViewer)[0]
                .detectHyperlinks(sourceViewer, new Region(text.indexOf("x.io"), 0), false);
        assertEquals("http://x.io/p", ((URLHyperlink) links[0]).getURLString());
        // With the caret on the link text rather than the URL, the detector is expected to return
        // null, not an empty array.
        assertNull(new MarkdownViewerConfiguration().getHyperlinkDetectors(sourceViewer)[0]
                .detectHyperlinks(sourceViewer, new Region(text.indexOf("docs"), 0), false));
    }

    @Test
    public void unterminatedConstructsStopAtTheLineEnd() {
        // Each construct is broken: the link has no closing parenthesis before its newline, and
        // ==x is not a run of equals signs only, so Text is not a heading.
        String text = "[docs](http://x.io\nnext\nText\n==x\nafter\n";
        MarkdownViewer viewer = new MarkdownViewer(shell(), Layout.SOURCE_ONLY, SWT.NONE);
        viewer.setMarkdown(text);
        StyledText widget = viewer.getSourceViewer().getTextWidget();
        for (String part : new String[] { "[docs", "x.io", "next", "Text", "==x", "after" }) {
            // The part is passed as the assertion message, so a failure names the piece that was
            // styled.
            assertTrue(plain(widget, text.indexOf(part)), part);
        }
    }

    @Test
    public void dialogAndCellEditorGiveTheEditedTextOnOk() {
        Shell parent = shell();
        MarkdownDialog dialog = new MarkdownDialog(parent, "Describe", "old");
        // Ctrl+Return in the source presses OK
        answer("Describe", dlg -> {
            // The predicate takes the first StyledText found, which the test expects to be the
            // source editor.
            StyledText source = TestUtil.find(dlg, StyledText.class, t -> true);
            assertEquals("old", source.getText());
            source.setText("# New\ntext");
            Event ctrlReturn = new Event();
            ctrlReturn.keyCode = SWT.CR;
            ctrlReturn.character = SWT.CR;
            // MOD1 is Ctrl on most platforms and Command on macOS.
            ctrlReturn.stateMask = SWT.MOD1;
            source.notifyListeners(SWT.KeyDown, ctrlReturn);
        });
        // open blocks until the answer presses OK. If an assertion inside the answer fails,
        // answer() closes the dialog so that open still returns.
        assertEquals(Window.OK, dialog.open());
        assertEquals("# New\ntext", dialog.getText());

        MarkdownCellEditor editor = new MarkdownCellEditor(parent, "Notes");
        editor.setValue("a");
        // The cell editor's ... button opens the markdown dialog, and the value should change only
        // through that dialog's OK.
        Button more = TestUtil.find(editor.getControl(), Button.class, b -> "...".equals(b.getText()));
        answer("Notes", dlg -> {
            TestUtil.find(dlg, StyledText.class, t -> true).setText("*b*");
            okButton(dlg).notifyListeners(SWT.Selection, new Event());
        });
        // The answer is registered first because this click opens a modal dialog and does not
        // return until it closes.
        more.notifyListeners(SWT.Selection, new Event());
        assertEquals("*b*", editor.getValue());

        // a text over the length bound is not valid, so a viewer does not take it
        editor.setLengthBounds(0, 3);
        // too long is eight characters against a maximum of three.
        answer("Notes", dlg -> {
            TestUtil.find(dlg, StyledText.class, t -> true).setText("too long");
            okButton(dlg).notifyListeners(SWT.Selection, new Event());
        });
        more.notifyListeners(SWT.Selection, new Event());
        assertFalse(editor.isValueValid());
        assertEquals("Maximum length is 3", editor.getErrorMessage());
        editor.dispose();
    }

    private static boolean plain(StyledText widget, int offset) {
        StyleRange r = widget.getStyleRangeAtOffset(offset);
        // && binds tighter than ||, so a range counts as plain when it is null, or when it has
        // none of the four styles.
        return r == null || r.foreground == null && !r.underline && r.fontStyle == SWT.NORMAL && r.font == null;
    }

    private static void click(MarkdownViewerToolBar toolBar, String toolTip) {
        // Only the first ToolBar inside the toolbar composite is searched, and items are matched
        // by their tooltip text.
        for (ToolItem item : TestUtil.find(toolBar, ToolBar.class, t -> true).getItems()) {
            if (toolTip.equals(item.getToolTipText())) {
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        // Failing here keeps a renamed tooltip from silently skipping a step of the test.
        throw new AssertionError("no tool item " + toolTip);
    }

    private static Button okButton(Shell dialog) {
        // startsWith matches any label that begins with OK, not only one that equals it.
        return TestUtil.find(dialog, Button.class, b -> b.getText().startsWith("OK"));
    }

    /** Answers the dialog with the title once it is open; it closes the dialog if the answer fails. */
    private static void answer(String title, Consumer<Shell> answer) {
        // Fires for the first shown shell whose title matches, so dialogs with other titles are
        // left alone.
        TestUtil.whenShown(s -> title.equals(s.getText()), s -> {
            try {
                answer.accept(s);
            } finally {
                // The answer may already have closed the dialog by pressing OK, and SWT throws
                // when close is called on a disposed shell.
                if (!s.isDisposed()) {
                    s.close();
                }
            }
        });
    }
}
