package io.toro.coder.ui.markdown;

import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Colors markdown source: links, headings, underlined headings, list bullets, inline code, bold,
 * italic and HTML comments, each mapped to a token style.
 */
public class MarkdownScanner extends RuleBasedScanner {

  public MarkdownScanner() {
    Token headingToken = new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_KEYWORD"), null, SWT.BOLD,
            JFaceResources.getHeaderFont()));
    // Display.getCurrent() is only non-null on the UI thread, so the scanner must be built there.
    Token commentToken = new Token(new TextAttribute(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY)));
    Token italicToken = new Token(new TextAttribute(null, null, SWT.ITALIC));
    Token boldToken = new Token(new TextAttribute(null, null, SWT.BOLD));
    Token linkToken = new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_EXPRESSION"), null, TextAttribute.UNDERLINE));
    Token codeToken = new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_EXPRESSION"), null,
            SWT.NORMAL, JFaceResources.getTextFont()));

    // The rules are tried in order and the first match wins. "__" and "**" come before "_" and "*"
    // so doubled markers read as bold, and ListRule comes before the "*" pattern so a bullet at
    // line start is not taken as italic. Inline patterns stop at the end of a line, while the
    // comment rule alone may span lines.
    setRules(new IRule[]{
            new LinkRule(linkToken),
            new HeaderRule(headingToken),
            new HeaderWithUnderlineRule(headingToken),
            new ListRule(boldToken),
            new PatternRule("`", "`", codeToken, (char) 0, true),
            new PatternRule("__", "__", boldToken, (char) 0, true),
            new PatternRule("_", "_", italicToken, (char) 0, true),
            new PatternRule("**", "**", boldToken, (char) 0, true),
            new PatternRule("*", "*", italicToken, (char) 0, true),
            new PatternRule("<!--", "-->", commentToken, (char) 0, false)
    });
  }
}
