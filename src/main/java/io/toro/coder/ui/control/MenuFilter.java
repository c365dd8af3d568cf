package io.toro.coder.ui.control;

import com.google.common.collect.Sets;

import java.util.Set;

import org.eclipse.jface.action.IMenuListener2;
import org.eclipse.jface.action.IMenuManager;

/**
 * Strips the given contribution ids from a menu each time it is about to show, so items added
 * after the filter is installed are removed too.
 */
public class MenuFilter implements IMenuListener2 {
	/** A set of the contribution identifiers to remove */
	private Set<String> contributionIds;

	private MenuFilter(Set<String> contributionIds) {
		this.contributionIds = contributionIds;
	}

	/**
	 * Adds a filter for the given contributions
	 * 
	 * @param menuMngr        The menu manager to which the filter is added
	 * @param contributionIds The contribution identifiers to remove
	 * @return The menu filter, which can be removed with following code
	 *         <code>menuManager.removeMenuListener(menuFilter);</code>
	 */
	public static MenuFilter filter(IMenuManager menuMngr, String... contributionIds) {
		// Duplicate ids collapse in the set; an id absent from the menu is left alone by
		// IMenuManager.remove.
		MenuFilter filter = new MenuFilter(Sets.newHashSet(contributionIds));
		menuMngr.addMenuListener(filter);
		return filter;
	}

	@Override
	public void menuAboutToShow(IMenuManager m) {
		contributionIds.forEach(m::remove);
	}

	@Override
	public void menuAboutToHide(IMenuManager m) {
		// Do nothing.
	}
}
