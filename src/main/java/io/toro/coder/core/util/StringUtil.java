package io.toro.coder.core.util;

import java.util.Collection;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return the string cut to at most {@code max} characters, ending with an ellipsis when it was cut
     */
    public static String truncate(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        return s.substring(0, Math.max(0, max - 1)) + "\u2026";
    }

    /**
     * @return the first of {@code base}, {@code base1}, {@code base2}... that is not in {@code existing}
     */
    public static String generateUnique(Collection<String> existing, String base) {
        String prefix = base == null ? "" : base;
        String candidate = prefix;
        for (int i = 1; existing.contains(candidate); i++) {
            candidate = prefix + i;
        }
        return candidate;
    }
}
