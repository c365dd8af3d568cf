/*
 * Hides or shows a grid-laid control by setting its GridData exclude flag together with its
 * visibility, so a hidden control also gives up its cell; the control must already carry GridData.
 */
package io.toro.coder.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * Utility to provide control hiding for Grid-laid forms
 */
public abstract class GridUtil {
	private GridUtil() {
	}
	
	public static void setExcluded(Control control, boolean exclude) {
		((GridData)control.getLayoutData()).exclude = exclude;
		control.setVisible(!exclude);
	}
	
	public static void exclude(Control control) {
		setExcluded(control, true);
	}

	public static void include(Control control) {
		setExcluded(control, false);
	}
}
