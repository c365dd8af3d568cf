/*
 * Recognizes a markdown bullet at the start of a line: optional leading whitespace, then '-', '+'
 * or '*' followed by whitespace. On a match the scanner stays just past the marker, so the token
 * covers the indentation and the marker. On any miss, every character read is unread and UNDEFINED
 * is returned.
 */
package io.toro.coder.ui.markdown;

import com.google.common.base.Preconditions;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class ListRule implements IRule {

  private IToken token;

  public ListRule(IToken token) {
    this.token = Preconditions.checkNotNull(token, "null token");
  }

  @Override
  public IToken evaluate(ICharacterScanner scanner) {

    if (scanner.getColumn() != 0) {
      return Token.UNDEFINED;
    }

    int count = 0;
    int c;

    // Reads through leading whitespace and then one more character; count records every read so it
    // can be undone.
    do {
      c = scanner.read();

      if (c == ICharacterScanner.EOF) {
        while (count > 0) {
          scanner.unread();
          count--;
        }

        return Token.UNDEFINED;
      }

      count++;
    }
    while (Character.isWhitespace(c));

    int nextChar = scanner.read();
    scanner.unread();

    // Example: "  * a" matches after reading three characters, while "*a" and "  x" unread
    // everything.
    if (!(((c == '-') || (c == '+') || (c == '*')) && Character.isWhitespace(nextChar))) {
      while (count > 0) {
        scanner.unread();
        count--;
      }

      return Token.UNDEFINED;
    }

    return token;
  }
}
