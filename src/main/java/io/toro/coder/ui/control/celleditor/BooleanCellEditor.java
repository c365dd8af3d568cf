/*
 * Edits a boolean cell as a read-only two-item combo, mapping incoming values to item index 0 for
 * "true" and 1 for "false" and turning the selected index back into a Boolean.
 */
package io.toro.coder.ui.control.celleditor;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class BooleanCellEditor extends ComboBoxCellEditor {
  public BooleanCellEditor(Composite parent) {
    super(parent, new String[] { "true", "false" });
  }

  @Override
  public Control createControl(Composite parent) {
    CCombo combo = (CCombo) super.createControl(parent);
    // Read-only, so the user can only pick one of the two items and never type other text.
    combo.setEditable(false);
    return combo;
  }

  @Override
  public void doSetValue(Object value) {
    int itemIndex;
    if (value instanceof String) {
      // Boolean.valueOf is true only for "true" in any letter case, so text such as "yes" or ""
      // selects index 1.
      Boolean flag = Boolean.valueOf(((String) value));
      itemIndex = (flag.booleanValue() ? 0 : 1);
    } else {
      if (value instanceof Boolean) {
        itemIndex = ((((Boolean) value)).booleanValue() ? 0 : 1);
      } else {
        // Values that are neither String nor Boolean select "false" when null and "true" for any
        // other object.
        itemIndex = ((value == null) ? 1 : 0);
      }
    }
    super.doSetValue(Integer.valueOf(itemIndex));
  }

  @Override
  public Object doGetValue() {
    // Index 0 is "true"; any other index gives false.
    return (((Integer) super.doGetValue()).intValue() == 0);
  }
}
