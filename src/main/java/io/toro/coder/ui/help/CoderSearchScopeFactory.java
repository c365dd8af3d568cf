/*
 * Builds the help search scope from two preferences in the plug-in store, adding the matching
 * category key for each enabled flag.
 */
package io.toro.coder.ui.help;

import io.toro.coder.ui.CoderUIPlugin;

import java.util.Dictionary;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.help.search.ISearchScope;
import org.eclipse.help.ui.ISearchScopeFactory;
import org.eclipse.jface.preference.IPreferenceStore;

public class CoderSearchScopeFactory implements ISearchScopeFactory {

    @Override
    public ISearchScope createSearchScope(IPreferenceStore store, String engineId, Dictionary parameters) {
        IPreferenceStore coderStore = CoderUIPlugin.getPreferences();
        Set<String> searchCategories = new HashSet<>();
        if (coderStore.getBoolean("searchSupportPortalEnabled")) {
            // These keys must equal the strings CoderHelpSearchEngine checks, or the category
            // would be silently skipped.
            searchCategories.add("supportPortalSearchCategory");
        }
        if (coderStore.getBoolean("searchIntegrateDocsEnabled")) {
            searchCategories.add("integrate");
        }
        return new CoderSearchScope(searchCategories);
    }

}
