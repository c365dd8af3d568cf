/*
 * Colours YAML text in a source viewer using one rule scanner for the default content type.
 * Whitespace, '#' comments, double-quoted strings, true and false, numbers and keys each get a
 * colour looked up by key, and all other text falls back to the editor's foreground colour. At
 * each position the rules are tried in list order, so an earlier rule takes text that a later rule
 * could also match.
 */
package io.toro.coder.ui.text;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.text.rules.DefaultWhitespaceDetector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public class YamlSourceViewerConfiguration extends SourceViewerConfiguration {
	
	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		// The editor's foreground preference is applied both to the widget and to the scanner's
		// default token, so unmatched text looks like the editor's normal text.
		RGB defaultRgb = PreferenceConverter.getColor(EditorsUI.getPreferenceStore(), AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND);
		Color defaultColor = EditorsUI.getSharedTextColors().getColor(defaultRgb); 
		
		sourceViewer.getTextWidget().setForeground(defaultColor);
		
		// The cast relies on the base class returning a PresentationReconciler; this method then
		// replaces its damager and repairer for the default content type.
		PresentationReconciler pr = (PresentationReconciler)super.getPresentationReconciler(sourceViewer);
		
		RuleBasedScanner scanner = new RuleBasedScanner();
		
		scanner.setDefaultReturnToken(new Token(new TextAttribute(defaultColor)));
		
		List<IRule> rules = new ArrayList<>();
		
		rules.add(new WhitespaceRule(new DefaultWhitespaceDetector()));
		
		// do all comment style
		IToken commentToken = new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_COMMENT")));
		// An empty end sequence together with breaking at end of line makes a comment run from '#'
		// to the end of the line.
		PatternRule commentRule = new PatternRule( "#", "", commentToken, (char) 0, true );
		rules.add(commentRule);
		
		// double quoted strings
		IToken stringToken = new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_STRING")));
		// A backslash escapes the quote. Because breaking at end of line is off, a string can
		// continue past a line end until its closing quote.
		PatternRule stringRule = new PatternRule( "\"", "\"", stringToken, '\\', false );
		rules.add(stringRule);
		
		// booleans
		IToken booleanToken = new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_KEYWORD")));
		// whole words only: the rest of the line keeps its own colours
		WordRule booleanRule = new WordRule(new IWordDetector() {
			@Override
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			@Override
			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		});
		booleanRule.addWord("true", booleanToken);
		booleanRule.addWord("false", booleanToken);
		rules.add(booleanRule);
		
		// numbers
		IToken numberToken = new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_NUMBER")));
		NumberRule numberRule = new NumberRule(numberToken);
		rules.add(numberRule);
		
		// keys
		Token keyToken = new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_FIELD")));
		KeyRule keyRule = new KeyRule(keyToken);
		rules.add(keyRule);
		
		scanner.setRules(rules.toArray(new IRule[0]));
		
		DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(scanner);
		
		pr.setRepairer(ddr, IDocument.DEFAULT_CONTENT_TYPE);
		pr.setDamager(ddr, IDocument.DEFAULT_CONTENT_TYPE);
		
		return pr;
	}

	/**
	 * Matches text up to the first colon on the current line: it reads ahead from the rule's start
	 * and returns the key token at the colon. That colours everything read, colon included; for
	 * example "name: x" colours "name:". At a newline or end of input it declines.
	 */
	private static class KeyRule implements IRule {
		
		private IToken token;
		
		public KeyRule(IToken token) {
			this.token = token;
		}

		@Override
		public IToken evaluate(ICharacterScanner scanner) {
			ResettableCharacterScanner scan = new ResettableCharacterScanner(scanner);
			int c = 0;
			while ((c = scan.read()) != ICharacterScanner.EOF) {
				if (c == '\n') {
					// A declining rule must leave the scanner where it began so the next rule, or
					// the default token, starts from the same character; reset unreads everything
					// this rule consumed.
					scan.reset();
					return Token.UNDEFINED;
				}
				
				if (c == ':') {
					return token;
				}
			}
			
			scan.reset();
			return Token.UNDEFINED;
		}
		
	}
		
}
