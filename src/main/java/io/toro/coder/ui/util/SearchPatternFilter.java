package io.toro.coder.ui.util;

import com.google.common.base.Preconditions;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.dialogs.SearchPattern;

/**
 * Keeps the current search text and passes it to the four-argument select on every filter call.
 */
public abstract class SearchPatternFilter extends ViewerFilter {
	protected SearchPattern searchPattern = new SearchPattern();

	public SearchPatternFilter() {
		// Starts with an empty pattern so the filter works before setSearchPattern is ever called.
		searchPattern.setPattern("");
	}

	public void setSearchPattern(String searchPattern) {
		Preconditions.checkNotNull(searchPattern, "null searchPattern");
		// The pattern is stored lowercased. A null pattern throws NullPointerException.
		this.searchPattern.setPattern(searchPattern.toLowerCase());
	}

	@Override
	public final boolean select(Viewer viewer, Object parentElement, Object element) {
		return select(viewer, searchPattern, parentElement, element);
	}

	/**
	 * Selects the object using the given SearchPattern instance
	 * 
	 * @param viewer
	 *            the viewer
	 * @param searchPattern
	 *            the current search pattern
	 * @param parentElement
	 *            the parent element
	 * @param element
	 *            the element to test
	 * @return <code>true</code> if the element is selected
	 */
	public abstract boolean select(Viewer viewer, SearchPattern searchPattern, Object parentElement, Object element);
	
	public static <T> SearchPatternFilter filter(Class<T> elementClass, BiFunction<SearchPattern, T, Boolean> filter) {
		return new SearchPatternFilter() {
			@Override
			public boolean select(Viewer viewer, SearchPattern searchPattern, Object parentElement, Object element) {
				// Elements of other classes always pass, so tree nodes that aren't filtered stay
				// visible.
				if(elementClass.isInstance(element))
					return filter.apply(searchPattern, elementClass.cast(element));
				else
					return true;
			}
		};
	}

}
