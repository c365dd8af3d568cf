/*
 * Lets a SelectionListener be written as one lambda, since both normal and default selection
 * events are routed to the single selected method.
 */
package io.toro.coder.ui.util;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Defines a functional SelectionListener
 */
public interface ISelectionListener extends SelectionListener {
	void selected(SelectionEvent e);

	@Override
	default void widgetDefaultSelected(SelectionEvent e) {
		selected(e);
	}

	@Override
	default void widgetSelected(SelectionEvent e) {
		selected(e);
	}
}
