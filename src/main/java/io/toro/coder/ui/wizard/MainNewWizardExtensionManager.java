/*
 * Reads the wizard IDs contributed to an extension point and holds them in a single, lazily
 * created instance. Both the instance and the ID list are built on first request and then reused.
 */
package io.toro.coder.ui.wizard;

import io.toro.coder.xtend.common.annotations.Lazy;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class MainNewWizardExtensionManager {
    /**
     * Extension point whose configuration elements each name one wizard through their "wizardId"
     * attribute.
     */
    private final static String ID_EXT_MAIN_NEW_WIZARDS = "io.toro.coder.ui.wizard.mainNewWizards";

    @Lazy private static MainNewWizardExtensionManager instance;

    private MainNewWizardExtensionManager() {
    }

    private static MainNewWizardExtensionManager createInstance() {
        return new MainNewWizardExtensionManager();
    }

    public static MainNewWizardExtensionManager getInstance() {
        if (instance == null) {
            instance = createInstance();
        }
        return instance;
    }

    @Lazy
    private List<String> mainWizardIds;

    @SuppressWarnings("unchecked")
    private List<String> createMainWizardIds() {
        Functions.Function1<IConfigurationElement, String> toWizardId = (element) -> element.getAttribute("wizardId");
        // Keeps one ID per configuration element, in the order the extension registry returns
        // them. An element without the attribute yields null in the list.
        return ListExtensions.map((List<IConfigurationElement>) Conversions.doWrapArray(Platform.getExtensionRegistry()
                .getConfigurationElementsFor(ID_EXT_MAIN_NEW_WIZARDS)), toWizardId);
    }

    /**
     * The list is built on the first call only, so extensions registered later do not show up.
     */
    public List<String> getMainWizardIds() {
        if (mainWizardIds == null) {
            mainWizardIds = createMainWizardIds();
        }
        return mainWizardIds;
    }
}
