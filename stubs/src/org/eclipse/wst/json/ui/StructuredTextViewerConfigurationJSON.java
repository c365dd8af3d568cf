// Stand-in for WTP's StructuredTextViewerConfigurationJSON (org.eclipse.wst.json.ui, not served by any registry):
// colours JSON keys, strings, numbers and the literals true, false and null with a rule based scanner.
package org.eclipse.wst.json.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Color;

/**
 * This extends SourceViewerConfiguration directly. WTP's JSON configuration extends
 * StructuredTextViewerConfiguration instead and colours the text from WTP's structured document
 * regions.
 */
public class StructuredTextViewerConfigurationJSON extends SourceViewerConfiguration {

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        // The colours are fixed RGB values made here. WTP takes its JSON syntax colours from the
        // preferences that its Syntax Coloring page edits, so changing those preferences does not
        // change the colours of this stub.
        IToken literal = new Token(new TextAttribute(new Color(203, 75, 22)));
        WordRule literals = new WordRule(new LetterDetector());
        literals.addWord("true", literal);
        literals.addWord("false", literal);
        literals.addWord("null", literal);

        RuleBasedScanner scanner = new RuleBasedScanner();
        scanner.setRules(new IRule[] {
                new ValueRule(new Token(new TextAttribute(new Color(38, 139, 210))),
                        new Token(new TextAttribute(new Color(42, 161, 152))),
                        new Token(new TextAttribute(new Color(181, 137, 0)))),
                literals });

        PresentationReconciler reconciler = new PresentationReconciler();
        DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(scanner);
        reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }

    private static class LetterDetector implements IWordDetector {

        @Override
        public boolean isWordStart(char c) {
            return Character.isLetter(c);
        }

        @Override
        public boolean isWordPart(char c) {
            return Character.isLetterOrDigit(c);
        }
    }

    /** Matches a string on one line (a key when a ':' follows it) or a number. */
    private static class ValueRule implements IRule {

        private final IToken key;
        private final IToken string;
        private final IToken number;

        ValueRule(IToken key, IToken string, IToken number) {
            this.key = key;
            this.string = string;
            this.number = number;
        }

        @Override
        public IToken evaluate(ICharacterScanner scanner) {
            int count = 1;
            int c = scanner.read();
            if (c == '"') {
                do {
                    c = scanner.read();
                    count++;
                    if (c == '\\') {
                        // the escaped character, unless the line ends
                        c = scanner.read();
                        count++;
                        c = isLineEnd(c) ? c : 0;
                    }
                } while (c != '"' && !isLineEnd(c));
                if (c == '"') {
                    // look past blanks for a ':'
                    int lookahead = 1;
                    while ((c = scanner.read()) == ' ' || c == '\t') {
                        lookahead++;
                    }
                    for (; lookahead > 0; lookahead--) {
                        scanner.unread();
                    }
                    return c == ':' ? key : string;
                }
            } else if (c == '-' || Character.isDigit(c)) {
                boolean digits = Character.isDigit(c);
                while (Character.isDigit(c = scanner.read()) || ".eE+-".indexOf(c) >= 0) {
                    digits |= Character.isDigit(c);
                    count++;
                }
                scanner.unread();
                if (digits) {
                    return number;
                }
            }
            for (; count > 0; count--) {
                scanner.unread();
            }
            return Token.UNDEFINED;
        }

        private static boolean isLineEnd(int c) {
            return c == '\n' || c == '\r' || c == ICharacterScanner.EOF;
        }
    }
}
