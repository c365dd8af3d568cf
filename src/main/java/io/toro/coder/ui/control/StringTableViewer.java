/*
 * Specializes the table viewer for strings. A new row gets a unique string built from
 * defaultElement and the current elements, and any value converts through toString.
 */
package io.toro.coder.ui.control;

import io.toro.coder.core.util.StringUtil;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

@SuppressWarnings("all")
public class StringTableViewer extends GenericTableViewer<String> {
  protected StringTableViewer(final Composite parent, final int style) {
    super(parent, style);
  }
  
  /**
   * Builds the viewer, lets builder configure it (for example by setting defaultElement) and then
   * returns it.
   */
  public static StringTableViewer newStringTableViewer(final Composite parent, final int style, final Procedure1<? super StringTableViewer> builder) {
    StringTableViewer _xblockexpression = null;
    {
      final StringTableViewer viewer = new StringTableViewer(parent, style);
      builder.apply(viewer);
      _xblockexpression = viewer;
    }
    return _xblockexpression;
  }
  
  @Override
  public String makeNewElement() {
    return StringUtil.generateUnique(this.elements, this.defaultElement);
  }
  
  @Override
  public String convert(final Object value) {
    // A null value throws NullPointerException.
    return value.toString();
  }
}
