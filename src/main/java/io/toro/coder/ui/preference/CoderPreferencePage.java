/*
 * Shows a flat field-editor page over the plugin's preference store for four settings: hint
 * display, tooltip delay, the modifier key for tooltips, and the welcome page on startup. The keys
 * match ones given defaults in CoderUIPreferenceInitializer, so a fresh workspace opens the page
 * with those defaults. The store is set in init, before the field editors are created, so every
 * editor loads from and saves to it.
 */
package io.toro.coder.ui.preference;

import io.toro.coder.ui.CoderUIPlugin;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CoderPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public CoderPreferencePage() {
        // FLAT lays the editors out in a plain grid, without the grouped style.
        super(FLAT);
    }

    @Override
    public void init(IWorkbench workbench) {
        setPreferenceStore(CoderUIPlugin.getPreferences());
    }

    @Override
    protected void createFieldEditors() {
        // SEPARATE_LABEL puts the label in its own column to the left of the checkbox.
        addField(new BooleanFieldEditor("showHints", "Show Hints:", BooleanFieldEditor.SEPARATE_LABEL, getFieldEditorParent()));
        addField(new IntegerFieldEditor("toolTipDelay", "Tooltip Delay (ms):", getFieldEditorParent()));
        // Each radio value is the string form of a modifier constant, and "0" means no modifier,
        // matching the default of 0. The labels come from KeyStroke formatting, so they show the
        // platform's names for the keys, and four columns put all four options on one row.
        addField(new RadioGroupFieldEditor("toolTipModifier", "Tooltip Modifier Key:",
                    4, new String[][] {
                    { "None", "0" },
                    { KeyStroke.getInstance(SWT.MOD1, KeyStroke.NO_KEY).format(), String.valueOf(SWT.MOD1) },
                    { KeyStroke.getInstance(SWT.MOD2, KeyStroke.NO_KEY).format(), String.valueOf(SWT.MOD2)  },
                    { KeyStroke.getInstance(SWT.MOD3, KeyStroke.NO_KEY).format(), String.valueOf(SWT.MOD3)  },
                    }, getFieldEditorParent()) {
                @Override
                protected void adjustForNumColumns(int numColumns) {
                    // keep the radio group at four columns regardless of the page's column count
                }
            });
        addField(new BooleanFieldEditor("showWelcomePage", "Show Welcome Page on Startup:",
                BooleanFieldEditor.SEPARATE_LABEL, getFieldEditorParent()));
    }
}
