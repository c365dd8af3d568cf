package io.toro.coder.ui.text.rules;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Detects the characters that Java counts as whitespace.
 */
public class DefaultWhitespaceDetector implements IWhitespaceDetector {

    @Override
    public boolean isWhitespace(char c) {
        return Character.isWhitespace(c);
    }
}
