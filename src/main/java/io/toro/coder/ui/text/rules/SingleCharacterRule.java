/*
 * Maps single characters to tokens. Scanning consumes one character if it has a token; otherwise
 * it unreads the character and returns UNDEFINED, so the next rule starts at the same place.
 * Adding a token for a character again replaces its earlier token.
 */
package io.toro.coder.ui.text.rules;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Matches a single character that has a token of its own.
 */
public class SingleCharacterRule implements IRule {

    private final Map<Character, IToken> tokens = new HashMap<>();

    public void addToken(char c, IToken token) {
        tokens.put(c, token);
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        int c = scanner.read();
        IToken token = c == ICharacterScanner.EOF ? null : tokens.get((char) c);
        if (token == null) {
            scanner.unread();
            return Token.UNDEFINED;
        }
        return token;
    }
}
