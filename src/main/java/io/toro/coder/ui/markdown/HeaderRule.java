/*
 * Matches a markdown heading: a line that starts with '#' in column zero and runs to the end of
 * the line or the end of the file.
 */
package io.toro.coder.ui.markdown;

import com.google.common.base.Preconditions;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.PatternRule;

public class HeaderRule extends PatternRule {

  public HeaderRule(IToken token) {
    super("#", null, Preconditions.checkNotNull(token, "null token"), (char) 0, true, true);

    setColumnConstraint(0);
  }
}
