/*
 * Holds the category keys one search should cover; CoderHelpSearchEngine walks this set, and an
 * empty set finds nothing.
 */
package io.toro.coder.ui.help;

import java.util.Set;

import org.eclipse.help.search.ISearchScope;

public class CoderSearchScope implements ISearchScope {

    private Set<String> searchCategories;

    public CoderSearchScope(Set<String> searchCategories) {
        this.searchCategories = searchCategories;
    }

    public Set<String> getSearchCategories() {
        return searchCategories;
    }

}
