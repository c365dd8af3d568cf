/*
 * A predicate rule for a partition scanner that marks a line's leading text as its token, stopping
 * before a '?' or the end of input. The resume flag is ignored, so a resumed scan starts over like
 * a fresh one.
 */
package io.toro.coder.ui.text.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;

@SuppressWarnings("all")
@Accessors(AccessorType.NONE)
public class BaseUrlRule implements IPredicateRule {
  private final IToken token;
  
  /**
   * Matches from the start of a line up to the first '?' (or the end of input).
   */
  @Override
  public IToken evaluate(final ICharacterScanner scanner) {
    IToken _xblockexpression = null;
    {
      // One character is read first so its column can be checked. A column of 1 after the read
      // means that character sat at column 0, the start of a line.
      int c = scanner.read();
      boolean _and = false;
      boolean _notEquals = (c != ICharacterScanner.EOF);
      if (!_notEquals) {
        _and = false;
      } else {
        int _column = scanner.getColumn();
        boolean _equals = (_column == 1);
        _and = _equals;
      }
      if (_and) {
        // The first character is consumed without being checked, so a '?' at the very start of a
        // line is included in the match.
        do {
          {
            c = scanner.read();
          }
        } while(!((c == ICharacterScanner.EOF) || (c == 63)));
        // Unread puts back the '?', or steps back over the end of input, so the '?' is not part of
        // this token.
        scanner.unread();
        return this.token;
      } else {
        // Undoes the single read so that other rules see the scanner where it started.
        scanner.unread();
        _xblockexpression = Token.UNDEFINED;
      }
    }
    return _xblockexpression;
  }
  
  @Override
  public IToken evaluate(final ICharacterScanner scanner, final boolean resume) {
    return this.evaluate(scanner);
  }
  
  @Override
  public IToken getSuccessToken() {
    return this.token;
  }
  
  public BaseUrlRule(final IToken token) {
    super();
    this.token = token;
  }
}
