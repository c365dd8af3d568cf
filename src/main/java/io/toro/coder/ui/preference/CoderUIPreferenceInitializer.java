/*
 * Sets the default values in the plugin's preference store, which apply to any key the user has
 * not set. Only some of these keys are edited on CoderPreferencePage; the search and markdown keys
 * are not.
 */
package io.toro.coder.ui.preference;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.markdown.MarkdownViewer;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class CoderUIPreferenceInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore store = CoderUIPlugin.getPreferences();
        store.setDefault("showHints", true);
        store.setDefault("searchSupportPortalEnabled", true);
        store.setDefault("searchIntegrateDocsEnabled", true);

        store.setDefault("toolTipDelay", 500);
        // 0 matches the "None" option of the tooltip modifier radio group.
        store.setDefault("toolTipModifier", 0);

        // The layout is stored as the enum constant's string form.
        store.setDefault("markdownViewerLayout", MarkdownViewer.Layout.SOURCE_PREVIEW.toString());
        store.setDefault("markdownViewerOrientation", true);

        store.setDefault("showWelcomePage", true);
    }
}
