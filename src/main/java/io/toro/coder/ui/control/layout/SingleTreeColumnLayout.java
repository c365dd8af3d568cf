/*
 * Keeps a tree's single column at least as wide as the tree control. The width is recomputed
 * whenever the control moves or is resized, or a tree node expands or collapses. layout() attaches
 * both listeners right away and dispose() removes them.
 */
package io.toro.coder.ui.control.layout;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * SWT TreeColumn layout manager that sizes the one column of a tree data
 * control so that it fills the entire area.
 *
 */
public class SingleTreeColumnLayout {

	private TreeColumn column;
	private Control treeControl;
	private ControlListener controlListener;
	private TreeListener treeListener;

	private SingleTreeColumnLayout(TreeColumn column, Control treeControl) {
		this.column = column;
		this.treeControl = treeControl;

		controlListener = new ControlListener();
		treeListener = new TreeListener();

		treeControl.addControlListener(controlListener);
		// Expand and collapse events come from the column's parent Tree, while size events come
		// from treeControl.
		column.getParent().addTreeListener(treeListener);
	}

	/**
	 * No width update runs here, so the column first changes on the first move, resize, expand or
	 * collapse event.
	 */
	public static SingleTreeColumnLayout layout(TreeColumn column, Control treeControl) {
		return new SingleTreeColumnLayout(column, treeControl);
	}

	public void dispose() {
		treeControl.removeControlListener(controlListener);
		column.getParent().removeTreeListener(treeListener);
	}

	private void updateColumnWidth() {
		Rectangle bounds = treeControl.getBounds();
		// pack() first fits the column to its content, then the column is widened to the control
		// if it is narrower. For example, content 150 in a control 400 wide gives 400, while
		// content 500 keeps 500.
		column.pack();
		if (column.getWidth() < bounds.width) {
			column.setWidth(bounds.width);
		}
	}

	private class ControlListener extends ControlAdapter {
		@Override
		public void controlMoved(ControlEvent e) {
			updateColumnWidth();
		}

		@Override
		public void controlResized(ControlEvent e) {
			updateColumnWidth();
		}
	}

	private class TreeListener extends TreeAdapter {
		@Override
		public void treeCollapsed(TreeEvent e) {
			updateColumnWidth();
		}

		@Override
		public void treeExpanded(TreeEvent e) {
			updateColumnWidth();
		}
	}
}
