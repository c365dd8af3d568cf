package io.toro.coder.ui.util;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;

/**
 * Stylers shared by Coder's styled labels.
 */
public class CoderStyler {

    private CoderStyler() {
    }

    /**
     * A gray foreground: the theme's qualifier colour (JFacePreferences.QUALIFIER_COLOR), gray by default.
     */
    public static Styler getGrayStyler() {
        return StyledString.QUALIFIER_STYLER;
    }
}
