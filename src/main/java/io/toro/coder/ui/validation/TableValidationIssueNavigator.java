/*
 * Steps a table viewer's selection to the next or previous row whose key has validation statuses,
 * wrapping at either end. Each step starts from the selected row, or from the first row when
 * nothing is selected. It scans the content provider's top-level elements in one direction and, if
 * that finds nothing, rescans from the opposite end. The key provider maps rows to validator keys,
 * and a row that is found is selected and revealed.
 */
package io.toro.coder.ui.validation;

import io.toro.coder.core.databind.model.validation.ModelValidator;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class TableValidationIssueNavigator implements ValidationIssueNavigator {
	
	private final TableViewer tableViewer;
	private final ModelValidator validator;
	/**
	 * Maps a row to the key passed to validator.getStatuses. A null key means the row has no
	 * issues, and a null provider falls back to identity.
	 */
	private final Function<Object, Object> keyProvider;
	
	public TableValidationIssueNavigator(TableViewer tableViewer, ModelValidator validator, 
			Function<Object, Object> keyProvider) {
		this.tableViewer = Objects.requireNonNull(tableViewer, "null tableViewer");
		this.validator = Objects.requireNonNull(validator, "null validator");
		this.keyProvider = (keyProvider != null) ? keyProvider : key -> key;
	}
	
	@Override
	public void nextIssue() {
		IStructuredContentProvider contentProvider = (IStructuredContentProvider) tableViewer.getContentProvider();
		
		Object element = getCurrentElement(contentProvider);
		
		// Null only when nothing is selected and the table yields no rows.
		if (element == null) {
			return;
		}
		
		Object nextElement = findNextElement(element, true, contentProvider);	// first linear search

		if (nextElement == null) {
			// The wrapped scan starts at index 0 without skipping, so it also reconsiders the
			// starting row. Example: with rows a, b, c, d and issues on b and d, stepping from c
			// finds d, and stepping from d finds nothing, wraps, and selects b.
			Object firstElement = getFirstElement(contentProvider);
			if (firstElement != null) {
				nextElement = findNextElement(firstElement, false, contentProvider);	// second linear search starting at the top
			}
		}
		
		if (nextElement != null) {
			StructuredSelection selection = new StructuredSelection(nextElement);
			tableViewer.setSelection(selection, true);
		}
		
	}

	@Override
	public void previousIssue() {
		IStructuredContentProvider contentProvider = (IStructuredContentProvider) tableViewer.getContentProvider();
		
		Object element = getCurrentElement(contentProvider);
		
		if (element == null) {
			return;
		}
		
		// With the same rows, stepping back from b scans only a, finds nothing, then wraps from d
		// and selects d.
		Object prevElement = findPrevElement(element, true, contentProvider);	// first linear search

		if (prevElement == null) {
			Object lastElement = getLastElement(contentProvider);
			if (lastElement != null) {
				prevElement = findPrevElement(lastElement, false, contentProvider);	// second linear search starting at the bottom
			}
		}
		
		if (prevElement != null) {
			StructuredSelection selection = new StructuredSelection(prevElement);
			tableViewer.setSelection(selection, true);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private Object getCurrentElement(IStructuredContentProvider contentProvider) {
		Object element = this.tableViewer.getStructuredSelection().getFirstElement();
		
		if (element == null) {
			List<Object> elements = (List<Object>) Conversions.doWrapArray(contentProvider.getElements(this.tableViewer.getInput()));
			if (elements != null) {
				element = IterableExtensions.head(elements);
			}
		}
		
		return element;
	}

	@SuppressWarnings("unchecked")
	private Object getFirstElement(IStructuredContentProvider contentProvider) {
		List<Object> elements = (List<Object>) Conversions.doWrapArray(contentProvider.getElements(this.tableViewer.getInput()));
		Object top = null;
		if (elements != null) {
			top = IterableExtensions.head(elements);
		}
		return top;
	}

	@SuppressWarnings("unchecked")
	private Object getLastElement(IStructuredContentProvider contentProvider) {
		List<Object> elements = (List<Object>) Conversions.doWrapArray(contentProvider.getElements(this.tableViewer.getInput()));
		Object bottom = null;
		if (elements != null) {
			bottom = IterableExtensions.last(elements);
		}
		return bottom;
	}

	@SuppressWarnings("unchecked")
	private Object findNextElement(Object element, boolean skipElement, @Extension IStructuredContentProvider contentProvider) {
		
		Object[] children = contentProvider.getElements(this.tableViewer.getInput());
		
		// A skipping scan starts just after the element, and a non-skipping scan starts at it. An
		// element that is not among the rows gives indexOf of -1, so a skipping scan starts at row
		// 0.
		for (int i = ((List<Object>) Conversions.doWrapArray(children)).indexOf(element) + (skipElement ? 1 : 0); i < children.length; i++) {
			Object e = children[i];
			
			// skipping the current element if needed
			if (skipElement && e == element) {
				continue;
			}
			
			Object key = keyProvider.apply(e);
			
			// Any status recorded for the key counts as an issue, whatever its severity.
			if (key != null && !validator.getStatuses(key).isEmpty()) {
				return e;
			}
		}
		
		return null;
	}
		
	@SuppressWarnings("unchecked")
	private Object findPrevElement(Object element, boolean skipElement, @Extension IStructuredContentProvider contentProvider) {
		
		Object[] children = contentProvider.getElements(this.tableViewer.getInput());
		
		// Going backwards, an element that is not among the rows gives a start of -2 when
		// skipping, so this scan is empty and the caller wraps from the bottom.
		for (int i = ((List<Object>) Conversions.doWrapArray(children)).indexOf(element) - (skipElement ? 1 : 0); i >= 0; i--) {
			Object e = children[i];
			
			// skipping the current element if needed
			if (skipElement && e == element) {
				continue;
			}
			
			Object key = keyProvider.apply(e);
			
			if (key != null && !validator.getStatuses(key).isEmpty()) {
				return e;
			}
		}
		
		return null;
	}
	
}
