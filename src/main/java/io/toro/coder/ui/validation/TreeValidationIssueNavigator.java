/*
 * Steps a tree viewer's selection to the next or previous element that has validation statuses.
 * The forward search walks in pre-order: first the start element's descendants, then each later
 * sibling followed by its descendants, and then it climbs to the parent and continues after it.
 * The backward search walks the reverse, visiting a sibling's descendants, last first, before the
 * sibling itself. When a direction runs out, the search restarts from the top element or from the
 * deepest last element.
 */
package io.toro.coder.ui.validation;

import io.toro.coder.core.databind.model.validation.ModelValidator;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class TreeValidationIssueNavigator implements ValidationIssueNavigator {
	
	private final TreeViewer treeViewer;
	private final ModelValidator validator;
	/**
	 * Maps an element to its validator key. Null keys never count as issues, and a null provider
	 * means identity.
	 */
	private final Function<Object, Object> keyProvider;
	
	public TreeValidationIssueNavigator(TreeViewer treeViewer, ModelValidator validator, 
			Function<Object, Object> keyProvider) {
		this.treeViewer = Objects.requireNonNull(treeViewer, "null treeViewer");
		this.validator = Objects.requireNonNull(validator, "null validator");
		this.keyProvider = (keyProvider != null) ? keyProvider : key -> key;
	}
	
	@Override
	public void nextIssue() {
		Object element = getCurrentElement();

		if (element == null) {
			return;
		}
		
		ITreeContentProvider contentProvider = (ITreeContentProvider) treeViewer.getContentProvider();
		// Without skipping, the start element's own status is passed over but its children are
		// still searched. Example: R has children A and B, and A has children A1 and A2. Stepping
		// from A1 checks A2, then climbs to R's children after A and checks B.
		Object nextElement = findNextElement(element, false, contentProvider);	// first linear search

		if (nextElement == null) {
			Object firstElement = getFirstElement();
			if (firstElement != null) {
				// the search below skips its start element's own status: check the top element first
				Object key = keyProvider.apply(firstElement);
				nextElement = (key != null && !validator.getStatuses(key).isEmpty()) ? firstElement
						: findNextElement(firstElement, false, contentProvider);	// second linear search starting at the top
			}
		}
		
		if (nextElement != null) {
			StructuredSelection selection = new StructuredSelection(nextElement);
			treeViewer.setSelection(selection, true);
		}
	}

	@Override
	public void previousIssue() {
		Object element = getCurrentElement();
		
		if (element == null) {
			return;
		}
		
		ITreeContentProvider contentProvider = (ITreeContentProvider) treeViewer.getContentProvider();
		// Skipping drops the start element and its subtree from the first scan, because backward
		// order visits descendants before their parent.
		Object prevElement = findPrevElement(element, true, contentProvider);	// first linear search

		if (prevElement == null) {
			// The wrapped scan starts at the deepest last element. Because the scan starts at that
			// element without skipping, the loop checks its own status first.
			Object lastElement = getLastElement(contentProvider);
			if (lastElement != null) {
				prevElement = findPrevElement(lastElement, false, contentProvider);	// second linear search starting at the bottom
			}
		}
		
		if (prevElement != null) {
			StructuredSelection selection = new StructuredSelection(prevElement);
			treeViewer.setSelection(selection, true);
		}
	}
	
	@SuppressWarnings("unchecked")
	private Object getCurrentElement() {
		Object element = this.treeViewer.getStructuredSelection().getFirstElement();
		
		if (element == null) {
			ITreeContentProvider contentProvider = (ITreeContentProvider) treeViewer.getContentProvider();
			List<Object> elements = (List<Object>) Conversions.doWrapArray(contentProvider.getElements(this.treeViewer.getInput()));
			if (elements != null) {
				element = IterableExtensions.head(elements);
			}
		}
		
		return element;
	}

	@SuppressWarnings("unchecked")
	private Object getFirstElement() {
		ITreeContentProvider contentProvider = (ITreeContentProvider) treeViewer.getContentProvider();
		List<Object> elements = (List<Object>) Conversions.doWrapArray(contentProvider.getElements(this.treeViewer.getInput()));
		Object top = null;
		if (elements != null) {
			top = IterableExtensions.head(elements);
		}
		return top;
	}

	@SuppressWarnings("unchecked")
	private Object getLastElement(@Extension ITreeContentProvider contentProvider) {
		List<Object> elements = (List<Object>) Conversions.doWrapArray(contentProvider.getElements(this.treeViewer.getInput()));
		Object element = null;
		if (elements != null) {
			element = IterableExtensions.last(elements);
		}
		
		// Descends through last children to the final element in pre-order. An element that
		// reports children but returns none ends the descent there.
		while (contentProvider.hasChildren(element)) {
			Object last = IterableExtensions.last((List<Object>) Conversions.doWrapArray(contentProvider.getChildren(element)));
			if (last != null) {
				element = last;
			} else {
				return element;
			}
		}
		
		return element;
	}

	@SuppressWarnings("unchecked")
	private Object findNextElement(Object element, boolean skipElement, @Extension ITreeContentProvider contentProvider) {
		
		// searching in siblings
		// if we need to continue the search upwards, we find in the parent
		
		Object parent = contentProvider.getParent(element);
		
		// An element whose parent the provider reports as null ends the search, so climbing stops
		// at elements that have no parent.
		if (parent == null) {
			return null;
		}
		
		Object[] children = contentProvider.getChildren(parent);
		
		for (int i = ((List<Object>) Conversions.doWrapArray(children)).indexOf(element) + (skipElement ? 1 : 0); i < children.length; i++) {
			Object e = children[i];
			
			// skipping the current element if needed
			if (e != element) {
				Object key = keyProvider.apply(e);
				
				if (key != null && !validator.getStatuses(key).isEmpty()) {
					return e;
				}
			}

			// Descendants are searched right after their element and before the next sibling,
			// which makes the walk pre-order.
			if (contentProvider.hasChildren(e)) {
				Object next = findNextElementChild(e, contentProvider);
				if (next != null) {
					return next;
				}
			}
			
		}
		
		if (parent != null) {
			// Climbing with skip true resumes after the parent, so the parent and its already
			// searched subtree are not visited again.
			return findNextElement(parent, true, contentProvider);
		}
		
		return null;
	}
		
	/**
	 * Depth-first pre-order search below an element: each child is checked, then that child's
	 * descendants, before the next child.
	 */
	private Object findNextElementChild(Object element, @Extension ITreeContentProvider contentProvider) {

		// searching in children
		
		for (Object e : contentProvider.getChildren(element)) {
			
			Object key = keyProvider.apply(e);
			
			if (key != null && !validator.getStatuses(key).isEmpty()) {
				return e;
			}
			
			Object found = findNextElementChild(e, contentProvider);
			if (found != null) {
				return found;
			}
		}
		
		return null;
	}
		
	@SuppressWarnings("unchecked")
	private Object findPrevElement(Object element, boolean skipElement, @Extension ITreeContentProvider contentProvider) {
		
		Object parent = contentProvider.getParent(element);
		
		if (parent == null) {
			return null;
		}
		
		Object[] children = contentProvider.getChildren(parent);
		
		for (int i = ((List<Object>) Conversions.doWrapArray(children)).indexOf(element) - (skipElement ? 1 : 0); i >= 0; i--) {
			Object e = children[i];
			
			// A sibling's subtree is searched before the sibling itself. The start element's
			// subtree is left out, since in reverse order it lies behind the start.
			if (element != e && contentProvider.hasChildren(e)) {
				Object prev = findPrevElementChild(e, contentProvider);
				if (prev != null) {
					return prev;					
				}
			}
			
			Object key = keyProvider.apply(e);

			if (key != null && !validator.getStatuses(key).isEmpty()) {
				return e;
			}
		}
		
		if (parent != null) {
			// Climbing without skipping starts the loop at the parent. Its subtree is left out by
			// the element test, its own status is checked, and then its earlier siblings are
			// searched.
			return findPrevElement(parent, false, contentProvider);
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private Object findPrevElementChild(Object element, @Extension ITreeContentProvider contentProvider) {
		
		// Children are visited last first, and each child's descendants before the child itself,
		// which gives reverse pre-order.
		for (Object e : ListExtensions.reverseView((List<Object>) Conversions.doWrapArray(contentProvider.getChildren(element)))) {
			
			Object found = findPrevElementChild(e, contentProvider);
			if (found != null) {
				return found;
			}
			
			Object key = keyProvider.apply(e);

			if (key != null && !validator.getStatuses(key).isEmpty()) {
				return e;
			}
		}
		
		return null;
	}
	
}
