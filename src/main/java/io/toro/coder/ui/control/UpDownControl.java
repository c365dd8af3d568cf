/*
 * Base class for a labelled input control that passes Up and Down arrow presses to registered
 * listeners instead of letting the control handle them. Subclasses supply the control through
 * createControl. The constructor adds an optional label, then the control, then an optional arrow
 * label to the parent, in that order, each with GridData, so the parent is expected to use a
 * GridLayout.
 */
package io.toro.coder.ui.control;

import com.google.common.base.Preconditions;

import io.toro.coder.ui.control.builder.LabelBuilder;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class UpDownControl<T extends Control> {
	/**
	 * Insertion-ordered sets, so listeners run in the order they were added and adding the same
	 * instance twice has no effect. Removal needs that same instance.
	 */
	private Set<Consumer<KeyEvent>> upListeners = new LinkedHashSet<>();
	private Set<Consumer<KeyEvent>> downListeners = new LinkedHashSet<>();
	protected T control;

	public UpDownControl(Composite parent, String labelText, String toolTipText, int style, boolean includeArrowLabel) {
		// The label is created only for non-empty text. The tooltip goes on this label only when
		// no arrow label will carry it.
		if (labelText != null && !labelText.isEmpty()) {
			Label label = LabelBuilder.newLabel(parent, labelText)
					.layoutData(GridDataFactory.swtDefaults().create())
					.build();
			if (!includeArrowLabel) {
				label.setToolTipText(toolTipText);
			}
		}
		// createControl runs inside this superclass constructor, before the subclass's field
		// initializers have run, so an override must not rely on subclass fields. A null result
		// fails here.
		control = Preconditions.checkNotNull(createControl(parent, style), "control cannot be null");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(control);
		control.addKeyListener(KeyListener.keyPressedAdapter(e -> {
			if (e.keyCode == SWT.ARROW_UP) {
				// Setting doit to false stops the control's default arrow handling, such as moving
				// the caret, before the listeners run.
				e.doit = false;
				upListeners.forEach(l -> l.accept(e));
			} else if (e.keyCode == SWT.ARROW_DOWN) {
				e.doit = false;
				downListeners.forEach(l -> l.accept(e));
			}
		}));
		if (includeArrowLabel) {
			// Arrow label in the header font that carries the tooltip when includeArrowLabel is
			// true.
			LabelBuilder.newLabel(parent, "\u21C5")
					.toolTipText(toolTipText)
					.font(JFaceResources.getHeaderFont())
					.layoutData(GridDataFactory.swtDefaults().create())
					.build();
		}
	}

	public void addUpListener(Consumer<KeyEvent> listener) {
		upListeners.add(listener);
	}

	public void removeUpListener(Consumer<KeyEvent> listener) {
		upListeners.remove(listener);
	}

	public void addDownListener(Consumer<KeyEvent> listener) {
		downListeners.add(listener);
	}

	public void removeDownListener(Consumer<KeyEvent> listener) {
		downListeners.remove(listener);
	}

	public T getControl() {
		return this.control;
	}

	/**
	 * Must return a non-null control created in the given parent; the constructor lays it out.
	 */
	protected abstract T createControl(Composite parent, int style);
}
