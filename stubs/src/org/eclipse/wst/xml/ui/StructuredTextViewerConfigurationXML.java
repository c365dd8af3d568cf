// Stand-in for WTP's StructuredTextViewerConfigurationXML (org.eclipse.wst.xml.ui, not served by any registry):
// colours XML tags, attribute names, strings and comments with a rule based scanner.
package org.eclipse.wst.xml.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Color;

/**
 * This extends SourceViewerConfiguration directly. WTP's XML configuration extends
 * StructuredTextViewerConfiguration instead and colours the text from WTP's structured document
 * regions.
 */
public class StructuredTextViewerConfigurationXML extends SourceViewerConfiguration {

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        // The colours are fixed RGB values made here. WTP takes its XML syntax colours from the
        // preferences that its Syntax Coloring page edits, so changing those preferences does not
        // change the colours of this stub.
        RuleBasedScanner scanner = new RuleBasedScanner();
        scanner.setRules(new IRule[] {
                new MultiLineRule("<!--", "-->", new Token(new TextAttribute(new Color(128, 128, 128)))),
                new MarkupRule(new Token(new TextAttribute(new Color(38, 139, 210))),
                        new Token(new TextAttribute(new Color(181, 137, 0))),
                        new Token(new TextAttribute(new Color(42, 161, 152)))) });

        PresentationReconciler reconciler = new PresentationReconciler();
        DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(scanner);
        reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }

    /**
     * Matches a tag's start ({@code <name}, {@code </name}, {@code <?name}, {@code <!name}) or end, an attribute name,
     * or a quoted string that ends on its line.
     */
    private static class MarkupRule implements IRule {

        private final IToken tag;
        private final IToken attribute;
        private final IToken string;

        MarkupRule(IToken tag, IToken attribute, IToken string) {
            this.tag = tag;
            this.attribute = attribute;
            this.string = string;
        }

        @Override
        public IToken evaluate(ICharacterScanner scanner) {
            int count = 1;
            int c = scanner.read();
            if (c == '>') {
                return tag;
            }
            if (c == '/' || c == '?') {
                count++;
                if (scanner.read() == '>') {
                    return tag;
                }
            } else if (c == '<') {
                count++;
                c = scanner.read();
                if (c == '/' || c == '?' || c == '!') {
                    count++;
                    c = scanner.read();
                }
                if (isNameChar(c)) {
                    readName(scanner);
                    return tag;
                }
            } else if (c == '"' || c == '\'') {
                int quote = c;
                do {
                    c = scanner.read();
                    count++;
                } while (c != quote && c != '\n' && c != '\r' && c != ICharacterScanner.EOF);
                if (c == quote) {
                    return string;
                }
            } else if (isNameChar(c)) {
                count += readName(scanner);
                if (scanner.read() == '=') {
                    scanner.unread();
                    return attribute;
                }
                count++;
            }
            for (; count > 0; count--) {
                scanner.unread();
            }
            return Token.UNDEFINED;
        }

        /** Reads the rest of a name and returns its length; the character after it stays unread. */
        private static int readName(ICharacterScanner scanner) {
            int length = 0;
            while (isNameChar(scanner.read())) {
                length++;
            }
            scanner.unread();
            return length;
        }

        private static boolean isNameChar(int c) {
            return c != ICharacterScanner.EOF
                    && (Character.isLetterOrDigit(c) || c == ':' || c == '-' || c == '_' || c == '.');
        }
    }
}
