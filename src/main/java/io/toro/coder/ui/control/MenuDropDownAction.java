package io.toro.coder.ui.control;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;

/**
 * Drop down action. When set on a ActionContributionItem, with drop down style,
 * provides right click, or dropdown list contributions When associated with a
 * menu manager, can contribute to a menu location URI. Otherwise contributions
 * may be performed manually.
 * 
 * 
 */
public class MenuDropDownAction extends Action {

    private Menu menu;

    private Composite parent;

    private IMenuService menuService;

    private MenuManager menuMngr;

    /**
     * Constructor
     * 
     * @param parent
     *            The parent
     * @param image
     *            The image to use for the action button
     * @param toolTipText
     *            The tool tip text used of the action button
     * @param contributionUri
     *            Optional, a contribution URI (normally a menu location) to
     *            populate the Menu Manager with
     */
    public MenuDropDownAction(Composite parent, ImageDescriptor image, String toolTipText, String contributionUri) {
        // No text, only an image. The drop-down style gives a toolbar button with an arrow.
        super("", AS_DROP_DOWN_MENU);

        this.parent = parent;

        this.setImageDescriptor(image);
        this.setToolTipText(toolTipText);

        menuMngr = new MenuManager();
        if (contributionUri != null) {
            // The menu service is looked up only when a URI is given, so dispose releases
            // contributions only in that case.
            menuService = PlatformUI.getWorkbench().getService(IMenuService.class);
            menuService.populateContributionManager(menuMngr, contributionUri);
        }
        // The menu is created once and reused on every show.
        menu = menuMngr.createContextMenu(parent);
    }

    // inherit javadoc
    @Override
    public void runWithEvent(Event e) {
        // The event must come from a ToolItem; any other widget throws ClassCastException.
        showMenu(((ToolItem) e.widget).getBounds());
    }

    /**
     * Shows the menu at the specified bounds.
     * 
     * @param bounds
     *            The bounds for placing the menu
     */
    public void showMenu(Rectangle bounds) {
        // Bounds are in the parent's coordinates, and the menu opens at their bottom-left corner.
        // For example, bounds (10, 5, 24, 22) give parent point (10, 27), then converted to
        // display coordinates.
        Point point = parent.toDisplay(bounds.x, bounds.y + bounds.height);

        menu.setLocation(point);

        menu.setVisible(true);
    }

    /**
     * Gets the menu manager used by this drop down action. Allows items to be
     * added programmatically.
     * 
     * @return The {@link MenuManager}
     */
    public MenuManager getMenuManager() {
        return menuMngr;
    }

    /**
     * Disposes the contribution items and the menu manager, releasing any
     * contributions populated from the menu service.
     */
    public void dispose() {
        for (IContributionItem item : menuMngr.getItems()) {
            item.dispose();
        }
        // Items are disposed before removal, and contributions are released before the manager
        // itself is disposed.
        menuMngr.removeAll();
        if (menuService != null) {
            menuService.releaseContributions(menuMngr);
        }
        menuMngr.dispose();
    }

}
