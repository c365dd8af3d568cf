/*
 * Quick menu whose items come from the menu contributions registered for a given location URI,
 * looked up through the workbench IMenuService each time the menu is filled. Contributions are
 * released again once the menu hides. When the creator was given a ToolItem, the menu opens just
 * below that item instead of at the default location.
 */
package io.toro.coder.ui.util;

import java.util.Objects;

import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.IMenuListener2;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.QuickMenuCreator;
import org.eclipse.ui.menus.IMenuService;

public class UriQuickMenuCreator extends QuickMenuCreator {

	private String locationUri;
	private Widget widget;

	/**
	 * QuickMenuCreator class fills the menu with only the objects which are contributed to the LocationUri
	 * It uses the QuickMenuCreator to accomplish this
	 * @param widget
	 * @param locationUri
	 */
	public UriQuickMenuCreator(Widget widget, String locationUri) {
		this.widget = widget;
		this.locationUri = Objects.requireNonNull(locationUri, "null locationUri");
	}

	@Override
	protected void fillMenu(IMenuManager menu) {
		// Insert dynamic contributions
		IMenuService service = PlatformUI.getWorkbench().getService(IMenuService.class);

		service.populateContributionManager((ContributionManager) menu, locationUri);

		// Captured here, on the UI thread that fills the menu, so the hide listener can post work
		// back to it.
		Display display = Display.getCurrent();
		menu.addMenuListener(new IMenuListener2() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
			}

			@Override
			public void menuAboutToHide(IMenuManager menuManager) {
				// Release is deferred with asyncExec so it runs after the current hide event
				// finishes rather than during it.
				display.asyncExec(()->{
					service.releaseContributions((ContributionManager) menuManager);
				});
			}
		});

	}

	@Override
	protected Point computeMenuLocation(Control focus) {
		if(widget != null && widget instanceof ToolItem ) {
			ToolItem toolItem = (ToolItem) widget;
			Rectangle bounds = toolItem.getBounds();
			// Bottom-left corner of the item in screen coordinates: bounds (40, 2, w, 22) go
			// through toDisplay, then y grows by 22.
			Point point = toolItem.getParent().toDisplay(bounds.x, bounds.y);
			point.y += bounds.height;
			return point;
		} 
		return super.computeMenuLocation(focus);
	}


}
