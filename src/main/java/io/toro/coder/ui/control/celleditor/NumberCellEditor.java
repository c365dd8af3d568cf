/*
 * Single-line text editor for numbers. Values show as text, with null as an empty field, and the
 * text is converted back to the configured Number subtype through ValidationUtil. The validator
 * passes String values, together with the type, the bounds and allowNull, to
 * ValidationUtil.validateNumber. These fields are read on every check, so the setters take effect
 * from the next edit, and newNumberCellEditor creates and configures an editor in one expression.
 */
package io.toro.coder.ui.control.celleditor;

import io.toro.coder.ui.util.ValidationUtil;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Procedures;

@Accessors(AccessorType.PUBLIC_SETTER)
public class NumberCellEditor extends TextCellEditor {
  /**
   * Null until setType is called; both conversion and validation read it.
   */
  private Class<? extends Number> type;
  
  /**
   * Defaults to false.
   */
  private boolean allowNull;
  
  /**
   * Either bound may stay null and is passed to the validation as it is.
   */
  private Number min;
  
  private Number max;
  
  public NumberCellEditor(final Composite parent) {
    super(parent, SWT.SINGLE);
    final ICellEditorValidator validator = (Object it) -> {
      return this.validateValue(it);
    };
    this.setValidator(validator);
  }
  
  @Override
  public void doSetValue(final Object value) {
    String asText = null;
    // A null value shows as an empty field.
    if ((value == null)) {
      asText = "";
    } else {
      asText = String.valueOf(value);
    }
    super.doSetValue(asText);
  }
  
  @Override
  public Object doGetValue() {
    Object stored = super.doGetValue();
    // The text is converted according to the current type, so changing the type changes what the
    // same text returns.
    return ValidationUtil.toNumber(this.type, ((String) stored));
  }
  
  /**
   * Sets both bounds at once; passing null for either clears it.
   */
  public void setBounds(final Number min, final Number max) {
    this.min = min;
    this.max = max;
  }
  
  private String validateValue(final Object value) {
    // Values that are not Strings, including null, pass with no error.
    if (((value != null) && String.class.isInstance(value))) {
      return ValidationUtil.validateNumber(((String) value), this.type, this.min, this.max, this.allowNull);
    }
    return null;
  }
  
  public void setType(final Class<? extends Number> type) {
    this.type = type;
  }
  
  public void setAllowNull(final boolean allowNull) {
    this.allowNull = allowNull;
  }
  
  public void setMin(final Number min) {
    this.min = min;
  }
  
  public void setMax(final Number max) {
    this.max = max;
  }
  
  public static NumberCellEditor newNumberCellEditor(final Composite parent, final Procedures.Procedure1<? super NumberCellEditor> builder) {
    NumberCellEditor result = null;
    {
      final NumberCellEditor cellEditor = new NumberCellEditor(parent);
      // The builder runs before the editor is returned, for example a lambda that sets the type
      // and bounds.
      builder.apply(cellEditor);
      result = cellEditor;
    }
    return result;
  }
}
