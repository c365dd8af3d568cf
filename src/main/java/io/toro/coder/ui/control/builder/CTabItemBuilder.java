/*
 * Creates a CTabItem inside a CTabFolder and offers chained setters for its title, image, tooltip,
 * content control and close button. It does not extend ControlBuilder and has no build(), so it
 * works on the item only through the setters below.
 */
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

public class CTabItemBuilder {

    private final CTabItem item;

    /**
     * CTabItem takes the style before the index, the reverse of this constructor's parameter
     * order. The index must lie between 0 and the folder's current item count.
     */
    private CTabItemBuilder(CTabFolder tabFolder, int index, int style) {
        item = new CTabItem(tabFolder, style, index);
    }

    public static CTabItemBuilder newCTabItem(CTabFolder tabFolder, int index, int style) {
        return new CTabItemBuilder(tabFolder, index, style);
    }

    public static CTabItemBuilder newCTabItem(CTabFolder tabFolder, int style) {
        // Passing the current item count as the index puts the new tab after the existing ones.
        // For example, a folder with 3 tabs gets the new tab at index 3.
        return new CTabItemBuilder(tabFolder, tabFolder.getItemCount(), style);
    }

    public static CTabItemBuilder newCTabItem(CTabFolder tabFolder) {
        return new CTabItemBuilder(tabFolder, tabFolder.getItemCount(), SWT.NONE);
    }

    public CTabItemBuilder text(String text) {
        item.setText(text);
        return this;
    }
    
    public CTabItemBuilder image(Image image) {
        item.setImage(image);
        return this;
    }
    
    public CTabItemBuilder toolTip(String toolTip) {
        item.setToolTipText(toolTip);
        return this;
    }

    public CTabItemBuilder control(Control control) {
        item.setControl(control);
        return this;
    }

    public CTabItemBuilder showClose(boolean showClose) {
        item.setShowClose(showClose);
        return this;
    }

}
