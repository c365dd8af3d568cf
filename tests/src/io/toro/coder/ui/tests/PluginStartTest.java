/*
 * Checks the Coder UI plug-in after start-up in a running workbench. The bundle should be active
 * and serve its images, colours and preference defaults, and early start-up should write a dark
 * background into the text editors' preferences. The tests also check that CoderProjectManager
 * opens a workspace project for a configured Integrate instance node, and that the Coder
 * preference page saves an edited field. The first and last tests both rely on the tooltip delay
 * default of 500, which the page test restores when it ends.
 */
package io.toro.coder.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.filesystem.resources.CoderProjectManager;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.ui.CoderUIConstants;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;

/** Jobs 1 (plug-in start) and 2 (Coder preference page). */
public class PluginStartTest {

    /**
     * Key of the text editors' background colour, stored as comma-separated red, green and blue
     * values.
     */
    static final String EDITOR_BG = "AbstractTextEditor.Color.Background";

    static IEclipsePreferences editorPrefs() {
        // Instance-scope node of the editors plug-in, where the theme colours are expected to
        // land.
        return InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors");
    }

    @Test
    public void pluginStartsWithImagesColorsDefaultsAndTheme() throws Exception {
        assertEquals(Bundle.ACTIVE, Platform.getBundle(CoderUIConstants.ID_PLUGIN).getState());
        assertNotNull(CoderUIPlugin.getImage(Images.ERROR));
        assertNotNull(CoderUIPlugin.getImage("refresh"));
        assertNotNull(CoderUIPlugin.getColor(CoderUIConstants.COLOR_KEYWORD));
        assertTrue(CoderUIPlugin.getPreferences().getDefaultBoolean(CoderUIConstants.PREF_SHOW_HINTS));
        assertEquals(500, CoderUIPlugin.getPreferences().getDefaultInt(CoderUIConstants.PREF_TOOLTIP_DELAY));
        // early startup applies "Coder Dark" to the text editors' colours
        TestUtil.waitUntil(() -> editorPrefs().get(EDITOR_BG, null) != null);
        // 43,43,43 is the red, green and blue of the expected dark background.
        assertEquals("43,43,43", editorPrefs().get(EDITOR_BG, null));
    }

    @Test
    public void projectManagerOpensAProjectPerIntegrateInstance() throws Exception {
        IEclipsePreferences instances = InstanceScope.INSTANCE.getNode("io.toro.coder.integrate.api");
        // The child node's name, local, is the name of the project checked below.
        instances.node("local").put("url", "http://127.0.0.1:1");
        // Flushing persists the node before initialize reads the instance list.
        instances.flush();
        CoderServiceUtil.getBundleService(CoderProjectManager.class).initialize();
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("local");
        assertTrue(project.isOpen());
        assertTrue(CoderResourceUtil.isIntegrateInstanceProject(project));
        // A project named other, with no instance node, must not count as an instance project.
        assertTrue(!CoderResourceUtil.isIntegrateInstanceProject(
                ResourcesPlugin.getWorkspace().getRoot().getProject("other")));
    }

    @Test
    public void preferencePageStoresAChangedField() {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                CoderUIConstants.ID_CODER_PREF_PAGE, null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // The field is found by its default value of 500, so this depends on the preference still
        // holding its default.
        Text delay = TestUtil.find(dialog.getShell(), Text.class, t -> "500".equals(t.getText()));
        delay.setText("750");
        Button ok = TestUtil.find(dialog.getShell(), Button.class,
                b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()));
        // The synthetic selection runs the dialog's OK handling, which stores the page values.
        ok.notifyListeners(SWT.Selection, new Event());
        assertEquals(750, CoderUIPlugin.getPreferences().getInt(CoderUIConstants.PREF_TOOLTIP_DELAY));
        // Reset so that other tests see 500 again.
        CoderUIPlugin.getPreferences().setToDefault(CoderUIConstants.PREF_TOOLTIP_DELAY);
    }
}
