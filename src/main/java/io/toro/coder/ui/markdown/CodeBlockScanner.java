/*
 * Colors the text in code-block partitions with the CODER_COLOR_EXPRESSION color and the text
 * font. With no rules set, every character gets the default token.
 */
package io.toro.coder.ui.markdown;

import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;

public class CodeBlockScanner extends RuleBasedScanner {

  public CodeBlockScanner() {
    final Token codeToken = new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_EXPRESSION"), null, SWT.NORMAL,
            JFaceResources.getTextFont()));

    setDefaultReturnToken(codeToken);
  }
}
