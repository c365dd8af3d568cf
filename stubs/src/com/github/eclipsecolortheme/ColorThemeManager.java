// Stand-in for Eclipse Color Theme's ColorThemeManager (com.github.eclipsecolortheme, not served by any registry):
// applies one of the themes it ships by writing their colours to the text editors' colour preferences.
package com.github.eclipsecolortheme;

import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;
import org.osgi.service.prefs.BackingStoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColorThemeManager {

    private static final Logger logger = LoggerFactory.getLogger(ColorThemeManager.class);

    /** The preference node of the text editors (EditorsUI.getPreferenceStore()). */
    private static final String EDITORS_NODE = "org.eclipse.ui.editors";

    /** The shipped themes: AbstractTextEditor's colour keys (each with a ".SystemDefault" key) and line colours. */
    private static final Map<String, Map<String, RGB>> THEMES = Map.of(
            "Coder Dark", theme(new RGB(43, 43, 43), new RGB(220, 220, 220), new RGB(33, 66, 131),
                    new RGB(255, 255, 255), new RGB(54, 54, 54), new RGB(128, 128, 128)),
            "Coder Light", theme(new RGB(255, 255, 255), new RGB(0, 0, 0), new RGB(173, 214, 255),
                    new RGB(0, 0, 0), new RGB(240, 240, 240), new RGB(120, 120, 120)));

    private static Map<String, RGB> theme(RGB background, RGB foreground, RGB selectionBackground,
            RGB selectionForeground, RGB currentLine, RGB lineNumber) {
        return Map.of("AbstractTextEditor.Color.Background", background,
                "AbstractTextEditor.Color.Foreground", foreground,
                "AbstractTextEditor.Color.SelectionBackground", selectionBackground,
                "AbstractTextEditor.Color.SelectionForeground", selectionForeground,
                "currentLineColor", currentLine,
                "lineNumberColor", lineNumber);
    }

    /**
     * Only the two themes in THEMES are known here, and only the plain text editor colours are
     * written; the Eclipse Color Theme manager loads its themes from XML theme files and also maps
     * each one onto the syntax colours of the editors it supports.
     */
    public void applyTheme(String themeId) {
        Map<String, RGB> colors = themeId == null ? null : THEMES.get(themeId);
        if (colors == null) {
            logger.warn("Unknown colour theme '{}', nothing applied; known themes: {}", themeId, THEMES.keySet());
            return;
        }
        IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(EDITORS_NODE);
        colors.forEach((key, rgb) -> {
            preferences.put(key, StringConverter.asString(rgb));
            if (key.startsWith("AbstractTextEditor.")) {
                preferences.putBoolean(key + ".SystemDefault", false);
            }
        });
        try {
            preferences.flush();
        } catch (BackingStoreException e) {
            logger.error("Cannot save the colours of theme '{}'", themeId, e);
        }
        logger.info("Colour theme '{}' applied", themeId);
    }
}
