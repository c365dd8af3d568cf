package io.toro.coder.ui.markdown;

import com.google.common.base.Preconditions;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Matches a markdown link {@code [text](url)} that lies on one line.
 */
public class LinkRule implements IRule {

  private final IToken token;
  private int count;

  public LinkRule(IToken token) {
    this.token = Preconditions.checkNotNull(token, "null token");
  }

  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    count = 0;
    if (read(scanner) == '[' && readTo(scanner, ']') && read(scanner) == '(' && readTo(scanner, ')')) {
      return token;
    }
    for (; count > 0; count--) {
      scanner.unread();
    }
    return Token.UNDEFINED;
  }

  /**
   * Reads up to and including the end character; fails at the end of the line or input.
   */
  private boolean readTo(ICharacterScanner scanner, char end) {
    int c;
    do {
      c = read(scanner);
      if (c == ICharacterScanner.EOF || c == '\n' || c == '\r') {
        return false;
      }
    } while (c != end);
    return true;
  }

  private int read(ICharacterScanner scanner) {
    count++;
    return scanner.read();
  }
}
