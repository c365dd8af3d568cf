/*
 * Builds the entries of a "New" menu from the wizard IDs that MainNewWizardExtensionManager reads
 * from the extension registry. Each ID is looked up in the workbench's new-wizard registry. IDs
 * with no registered wizard are dropped, and the rest are sorted by label. Each remaining wizard
 * becomes an action that opens it in the active window. A final "All Wizards" push item runs the
 * workbench's generic new-wizard command. The entries are rebuilt each time getContributionItems
 * is called.
 */
package io.toro.coder.ui.wizard;

import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.internal.navigator.wizards.WizardShortcutAction;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.eclipse.ui.wizards.IWizardRegistry;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class MainNewWizardContributionItem extends CompoundContributionItem {
    @Override
    protected IContributionItem[] getContributionItems() {
        Iterable<ContributionItem> result = null;
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWizardRegistry newWizardRegistry = workbench.getNewWizardRegistry();
        // Gives null for an ID with no registered wizard, so the filterNull step below must run
        // before the sort and item-building steps.
        Functions.Function1<String, IWizardDescriptor> _function = (String id) -> {
            return newWizardRegistry.findWizard(id);
        };
        // Sort key: the menu entries appear in label order, not in the order the extension
        // registry returns them.
        Functions.Function1<IWizardDescriptor, String> _function_1 = (IWizardDescriptor descriptor) -> {
            return descriptor.getLabel();
        };
        // The active window is read when each item is built, so the shortcut opens the wizard in
        // whichever window was active when the menu was filled.
        Functions.Function1<IWizardDescriptor, ActionContributionItem> _function_2 = (IWizardDescriptor descriptor) -> {
            IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
            WizardShortcutAction shortcut = new WizardShortcutAction(activeWindow, descriptor);
            return new ActionContributionItem(shortcut);
        };
        // Read inside out: map IDs to descriptors, drop nulls, sort by label, then wrap each
        // descriptor in an action item. For example, IDs [x, missing, y] with labels "Zeta" and
        // "Alpha" give two items: Alpha, then Zeta.
        final List<ActionContributionItem> items = ListExtensions.<IWizardDescriptor, ActionContributionItem>map(IterableExtensions.<IWizardDescriptor, String>sortBy(IterableExtensions.<IWizardDescriptor>filterNull(ListExtensions.<String, IWizardDescriptor>map(MainNewWizardExtensionManager.getInstance().getMainWizardIds(), _function)), _function_1), _function_2);

        // Uses "org.eclipse.ui.newWizard" as both the item ID and the command ID.
        CommandContributionItemParameter parameterDefinition = new CommandContributionItemParameter(workbench, "org.eclipse.ui.newWizard", "org.eclipse.ui.newWizard", CommandContributionItem.STYLE_PUSH);
        Procedures.Procedure1<CommandContributionItemParameter> _function_3 = (CommandContributionItemParameter it) -> {
            it.label = "All Wizards";
        };
        // The double-arrow operator runs the procedure on parameterDefinition, which sets its
        // label, and returns the same object.
        CommandContributionItemParameter _doubleArrow = ObjectExtensions.<CommandContributionItemParameter>operator_doubleArrow(parameterDefinition, _function_3);
        final CommandContributionItem allWizardsItem = new CommandContributionItem(_doubleArrow);
        // "All Wizards" is appended after the sorted wizard items, so it is always the last entry.
        result = Iterables.<ContributionItem>concat(items, Collections.<CommandContributionItem>unmodifiableList(CollectionLiterals.<CommandContributionItem>newArrayList(allWizardsItem)));
        // Copies the concatenated iterable into the array type that CompoundContributionItem
        // expects.
        return (IContributionItem[]) Conversions.unwrapArray(result, IContributionItem.class);
    }
}
