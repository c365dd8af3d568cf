/*
 * Tests the viewers built by SourceViewerFactory and UrlSourceViewerConfiguration. Colouring is
 * checked by reading the foreground of the style range at a snippet's first offset. Undo, menus,
 * hover and content assist are driven directly through events and the configuration's own objects.
 * Each test creates its viewers in a child shell of the active workbench window from shell(), and
 * dispose() disposes the shell that the last shell() call created.
 */
package io.toro.coder.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.text.UrlSourceViewerConfiguration;

/** Job 14: the XML, JSON, plain, URL and YAML source viewers. */
public class SourceViewerTest {

    /**
     * Holds only the latest shell from shell(). The XML test reuses it for its JSON viewer rather
     * than calling shell() again.
     */
    private Shell shell;

    /**
     * Each call makes a new shell and overwrites the field, so any earlier shell would no longer
     * be disposed by dispose().
     */
    private Shell shell() {
        shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        shell.setLayout(new FillLayout(SWT.VERTICAL));
        return shell;
    }

    @AfterEach
    public void dispose() {
        // Stays null when a test made no shell.
        if (shell != null) {
            shell.dispose();
        }
    }

    /**
     * Takes the offset of the first occurrence of part. A null result means no style range there,
     * which the tests read as uncoloured. In "/users/{id}/x", "users" sits at offset 1, where null
     * is expected.
     */
    private static Color fg(SourceViewer viewer, String text, String part) {
        StyleRange range = viewer.getTextWidget().getStyleRangeAtOffset(text.indexOf(part));
        return range == null ? null : range.foreground;
    }

    @Test
    public void xmlAndJsonViewersColourTheirMarkup() {
        SourceViewer xml = SourceViewerFactory.makeXMLSourceViewer(shell(), true, SWT.MULTI);
        String x = "<a>text</a>";
        xml.getDocument().set(x);
        assertNotNull(fg(xml, x, "<a"));
        // Fonts are compared by FontData, because the viewer's font need not be the same object as
        // JFace's text font.
        assertArrayEquals(JFaceResources.getTextFont().getFontData(), xml.getTextWidget().getFont().getFontData());

        SourceViewer json = SourceViewerFactory.makeJSONSourceViewer(shell, false, SWT.MULTI);
        String j = "{\"key\": 1}";
        json.getDocument().set(j);
        assertNotNull(fg(json, j, "\"key"));
    }

    @Test
    public void plainViewerUndoesRedoesAndHasEditActions() {
        SourceViewer viewer = SourceViewerFactory.makeSourceViewer(shell(), false, SWT.MULTI, null);
        viewer.setDocument(new Document("abc"));
        SourceViewerFactory.supportUndo(viewer);
        SourceViewerFactory.addBasicSourceViewerActions(viewer);
        // The edit goes through the text widget so that undo records it, taking "abc" at offset 3
        // to "abcd".
        viewer.getTextWidget().replaceTextRange(3, 0, "d");

        // MOD1 with z undoes back to "abc", and MOD1 with MOD2 and z redoes to "abcd". Both are
        // sent as KeyUp events.
        keyUp(viewer, SWT.MOD1);
        assertEquals("abc", viewer.getDocument().get());
        keyUp(viewer, SWT.MOD1 | SWT.MOD2);
        assertEquals("abcd", viewer.getDocument().get());

        Menu menu = viewer.getTextWidget().getMenu();
        // A Show event lets the menu fill its items before they are counted. Five are expected,
        // one of them containing "Select".
        menu.notifyListeners(SWT.Show, new Event());
        assertEquals(5, menu.getItemCount());
        MenuItem selectAll = Arrays.stream(menu.getItems()).filter(i -> i.getText().contains("Select"))
                .findFirst().orElseThrow();
        selectAll.notifyListeners(SWT.Selection, new Event());
        assertEquals("abcd", viewer.getTextWidget().getSelectionText());
    }

    /**
     * Always sends z. Only the modifier mask tells undo apart from redo.
     */
    private static void keyUp(SourceViewer viewer, int stateMask) {
        Event e = new Event();
        e.keyCode = 'z';
        e.character = 'z';
        e.stateMask = stateMask;
        viewer.getTextWidget().notifyListeners(SWT.KeyUp, e);
    }

    @Test
    public void urlConfigurationColoursPathsAndOffersHoverAndAssist() {
        UrlSourceViewerConfiguration config = new UrlSourceViewerConfiguration();
        // The provider adds "id" whenever "id" starts with the typed text, including when nothing
        // is typed. A null map value is enough for a proposal.
        config.setPathParameterProposalProvider((typed, params) -> {
            if ("id".startsWith(typed)) {
                params.put("id", null);
            }
        });
        // A plain viewer with no vertical ruler. The document is set before configure, so the
        // configuration colours existing text.
        SourceViewer viewer = new SourceViewer(shell(), null, SWT.SINGLE);
        String url = "/users/{id}/x";
        viewer.setDocument(new Document(url));
        viewer.configure(config);
        // The "/" at offset 0 is a separator. "{id" at 7 and "}" at 10 take the parameter colour,
        // while "users" at 1 has no style.
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_PATH_SEPARATOR"), fg(viewer, url, "/users"));
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_PATH_PARAMETER"), fg(viewer, url, "{id"));
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_PATH_PARAMETER"), fg(viewer, url, "}"));
        assertNull(fg(viewer, url, "users"));

        ITextHover hover = config.getTextHover(viewer, IDocument.DEFAULT_CONTENT_TYPE);
        // Offset 9, the "d" inside the braces, gives a hover region whose info is the name "id".
        // An offset inside "ers" gives an empty region.
        IRegion region = hover.getHoverRegion(viewer, url.indexOf("d}"));
        assertEquals("id", hover.getHoverInfo(viewer, region));
        assertEquals(0, hover.getHoverRegion(viewer, url.indexOf("ers")).getLength());

        // The text is 9 characters long, so offset 9 asks for proposals at its end.
        viewer.getDocument().set("/users/{i");
        ICompletionProposal[] proposals = ((ContentAssistant) config.getContentAssistant(viewer))
                .getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE).computeCompletionProposals(viewer, 9);
        assertEquals(1, proposals.length);
        proposals[0].apply(viewer.getDocument());
        assertEquals("/users/{id}", viewer.getDocument().get());
        // The result is 11 characters, so the caret goes to offset 11 with no selected length.
        assertEquals(new Point(11, 0), proposals[0].getSelection(viewer.getDocument())); // caret after the "}"

        // with a prefix, the provider gets the name typed so far and the typed prefix and brace are replaced
        config.setPrefix('$');
        for (String typed : new String[] { "/users/${i", "/users/{i" }) {
            viewer.getDocument().set(typed);
            proposals = ((ContentAssistant) config.getContentAssistant(viewer))
                    .getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE)
                    .computeCompletionProposals(viewer, typed.length());
            assertEquals(1, proposals.length, typed);
            proposals[0].apply(viewer.getDocument());
            assertEquals("/users/${id}", viewer.getDocument().get());
        }
    }

    @Test
    public void yamlViewerColoursKeysValuesAndComments() {
        // A string value, a comment, a number, a boolean and a second key are each checked for
        // their own colour.
        SourceViewer viewer = SourceViewerFactory.makeYAMLSourceViewer(shell(), true, SWT.MULTI);
        String yaml = "name: \"str\" # note\ncount: 12\nflag: true\n";
        viewer.getDocument().set(yaml);
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_FIELD"), fg(viewer, yaml, "name"));
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_STRING"), fg(viewer, yaml, "\"str"));
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_COMMENT"), fg(viewer, yaml, "# note"));
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_NUMBER"), fg(viewer, yaml, "12"));
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_KEYWORD"), fg(viewer, yaml, "true"));
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_FIELD"), fg(viewer, yaml, "count"));
    }

    @Test
    public void unterminatedPathParameterStopsAtTheLineEnd() {
        SourceViewer url = new SourceViewer(shell(), null, SWT.MULTI);
        // The brace on the first line is never closed. The "/x" at offset 5 still gets the
        // separator colour, showing that the parameter ended at the line break.
        String u = "/{id\n/x";
        url.setDocument(new Document(u));
        url.configure(new UrlSourceViewerConfiguration());
        assertEquals(CoderUIPlugin.getColor("CODER_COLOR_PATH_SEPARATOR"), fg(url, u, "/x"));
    }
}
