/*
 * A help-scope page that lets the user turn each of the two search categories on or off.
 * createScopeContents builds two check boxes whose state comes from the plug-in's preference
 * store. performOk writes the boxes back, and performDefaults resets the keys and reloads the
 * boxes. CoderSearchScopeFactory reads these same keys to decide which categories a search covers.
 */
package io.toro.coder.ui.help;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;

import org.eclipse.help.ui.RootScopePage;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Custom ScopePage for {@link CoderHelpSearchEngine}.
 *
 */
@SuppressWarnings("restriction")
public class CoderScopePage extends RootScopePage {

    private Button esbDocsButton;
    private Button supportPortalButton;

    @Override
    protected int createScopeContents(Composite parent) {
        GridDataFactory.fillDefaults().grab(true, false).applyTo(parent);
        super.initializeDialogUnits(parent);

        Label label = LabelBuilder.newLabel(parent, "Category:").build();
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(label);
        Composite comp = CompositeBuilder.newComposite(parent).build();
        GridLayoutFactory.fillDefaults().applyTo(comp);
        // Aligned to the top so the check boxes start level with the "Category:" label.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(comp);

        // The plug-in's own store, not the page's, is used, so the values are shared with
        // CoderSearchScopeFactory.
        IPreferenceStore store = CoderUIPlugin.getPreferences();
        this.esbDocsButton = ButtonBuilder.newButton(comp, SWT.CHECK, "TORO Integrate Docs").build();
        this.esbDocsButton.setSelection(store.getBoolean("searchIntegrateDocsEnabled"));
        this.supportPortalButton = ButtonBuilder.newButton(comp, SWT.CHECK, "TORO Support Portal").build();
        this.supportPortalButton.setSelection(store.getBoolean("searchSupportPortalEnabled"));

        // Reports two columns to the base page: the label and the composite of check boxes.
        return 2;
    }

    @Override
    protected void performDefaults() {
        // Base defaults run first; then both keys are reset before the boxes reread them, so the
        // boxes show the store's default values.
        super.performDefaults();
        IPreferenceStore store = CoderUIPlugin.getPreferences();
        store.setToDefault("searchSupportPortalEnabled");
        store.setToDefault("searchIntegrateDocsEnabled");
        this.supportPortalButton.setSelection(store.getBoolean("searchSupportPortalEnabled"));
        this.esbDocsButton.setSelection(store.getBoolean("searchIntegrateDocsEnabled"));
    }

    @Override
    public boolean performOk() {
        IPreferenceStore store = CoderUIPlugin.getPreferences();
        // The box labeled Support Portal maps to "searchSupportPortalEnabled" and the docs box to
        // "searchIntegrateDocsEnabled"; swapping the keys would swap the categories.
        store.setValue("searchSupportPortalEnabled", this.supportPortalButton.getSelection());
        store.setValue("searchIntegrateDocsEnabled", this.esbDocsButton.getSelection());
        return super.performOk();
    }
}
