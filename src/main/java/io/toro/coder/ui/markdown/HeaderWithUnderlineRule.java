package io.toro.coder.ui.markdown;

import com.google.common.base.Preconditions;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Matches a markdown heading whose line is underlined on the next line with {@code ===} or {@code ---}.
 */
public class HeaderWithUnderlineRule implements IRule {

  private final IToken token;
  private int count;

  public HeaderWithUnderlineRule(IToken token) {
    this.token = Preconditions.checkNotNull(token, "null token");
  }

  @Override
  public IToken evaluate(ICharacterScanner scanner) {
    if (scanner.getColumn() != 0) {
      return Token.UNDEFINED;
    }
    count = 0;

    // the heading line, which must not be blank
    boolean hasText = false;
    int c;
    while (!isLineEnd(c = read(scanner))) {
      hasText |= !Character.isWhitespace(c);
    }
    if (hasText && c != ICharacterScanner.EOF) {
      if (c == '\r' && read(scanner) != '\n') {
        unread(scanner);
      }
      // the underline: one or more '=' or '-', then only blanks up to the line end
      int underline = read(scanner);
      if (underline == '=' || underline == '-') {
        do {
          c = read(scanner);
        } while (c == underline);
        while (c == ' ' || c == '\t') {
          c = read(scanner);
        }
        if (isLineEnd(c)) {
          // leave the line end to the next rules
          unread(scanner);
          return token;
        }
      }
    }
    while (count > 0) {
      unread(scanner);
    }
    return Token.UNDEFINED;
  }

  private static boolean isLineEnd(int c) {
    return c == ICharacterScanner.EOF || c == '\n' || c == '\r';
  }

  private int read(ICharacterScanner scanner) {
    count++;
    return scanner.read();
  }

  private void unread(ICharacterScanner scanner) {
    count--;
    scanner.unread();
  }
}
