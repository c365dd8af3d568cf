// Stand-in for Nebula's TableCombo (org.eclipse.nebula.widgets.tablecombo, not served by any registry): only the
// composite itself, since the Coder sources use it only as a widget class that the CSS engine styles.
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.swt.widgets.Composite;

public class TableCombo extends Composite {

    public TableCombo(Composite parent, int style) {
        super(parent, style);
    }
}
