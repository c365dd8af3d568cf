/*
 * Compares viewer elements by their own equals and hashCode, with null equal only to null and
 * hashing to zero.
 */
package io.toro.coder.ui.util;

import java.util.Objects;

import org.eclipse.jface.viewers.IElementComparer;

public class HashEqualsComparer implements IElementComparer {

	@Override
	public int hashCode(Object element) {
		return Objects.hashCode(element);
	}

	@Override
	public boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}

}
