package io.toro.coder.ui.control.layout;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * {@link Layout} implementation that controls a {@link Composite} whose only
 * content a set of {@link Control}s among only one of which is made visible at
 * any given time. This is a specialization of the {@link org.eclipse.swt.custom.StackLayout}.
 * 
 *
 */
public class StackLayout<K> extends org.eclipse.swt.custom.StackLayout {

	private Composite composite;
	private Map<K, Control> controls;

	public StackLayout(Composite composite) {
		this.composite = composite;
		controls = new HashMap<>();
	}

	public void put(K key, Control control) {
		// A null key or control is rejected; reusing a key replaces its control.
		controls.put(Objects.requireNonNull(key, "null key"), Objects.requireNonNull(control, "null control"));
	}

	public void setTopControl(K key) {
		Control control = controls.get(Objects.requireNonNull(key, "null key"));
		// An unknown key leaves the current top control and layout unchanged.
		if (control != null) {
			topControl = control;
			// Relayout so the composite shows the new top control.
			composite.layout();
		}
	}

}
