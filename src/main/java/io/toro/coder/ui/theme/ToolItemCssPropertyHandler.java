/*
 * Handles "swt-generate-selected-img" for toggle, radio and check tool items that have an image.
 * It builds a second image with a "selected_overlay" underlay and shows it while the item is
 * selected. The image is swapped on selection events and also checked on every repaint of the
 * parent tool bar. A marker in the item's widget data stops this setup from running twice.
 * Disposing the item disposes the generated image and removes the paint listener. The method
 * returns true for this property on a tool item and false otherwise.
 */
package io.toro.coder.ui.theme;

import com.google.common.base.Objects;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.util.OverlayImageDescriptor;
import io.toro.coder.xtend.common.ui.control.Controls;

import org.eclipse.e4.ui.css.core.dom.properties.ICSSPropertyHandler;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.ToolItemElement;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.w3c.dom.css.CSSValue;

@SuppressWarnings("all")
public class ToolItemCssPropertyHandler implements ICSSPropertyHandler {
  public boolean applyCSSProperty(final Object element, final String property, final CSSValue value, final String pseudo, final CSSEngine engine) throws Exception {
    boolean _xifexpression = false;
    if (((element instanceof ToolItemElement) && Objects.equal(property, "swt-generate-selected-img"))) {
      {
        final ToolItem toolItem = ((ToolItemElement) element).getToolItem();
        // The marker is set only after the listeners are attached, so a second styling pass for
        // the same item returns early here.
        final Object data = toolItem.getData(ToolItemCssPropertyHandler.class.getName());
        // Push items have no selection state, so there is nothing to swap.
        if (((data != null) || ((toolItem.getStyle() & (SWT.TOGGLE | SWT.RADIO | SWT.CHECK)) == 0))) {
          return true;
        }
        final Image originalImage = toolItem.getImage();
        // No marker is set on this path, so a later styling pass tries again once the item has an
        // image.
        if ((originalImage == null)) {
          return true;
        }
        final ImageDescriptor overlayDescriptor = CoderUIPlugin.getImageDescriptor("selected_overlay");
        final OverlayImageDescriptor imgDescriptor = new OverlayImageDescriptor(originalImage, overlayDescriptor, IDecoration.UNDERLAY);
        // The handler owns this image and frees it in the dispose listener. The original image is
        // never disposed here.
        final Image selectedImage = imgDescriptor.createImage();
        Image initialImage = null;
        boolean _selection = toolItem.getSelection();
        // Matches the current selection at once, so an item that is already selected does not wait
        // for the first event.
        if (_selection) {
          initialImage = selectedImage;
        } else {
          initialImage = originalImage;
        }
        toolItem.setImage(initialImage);
        // Handles selection changes made by the user.
        final Procedure1<SelectionEvent> _function = (SelectionEvent event) -> {
          Image imageToShow = null;
          boolean _isSelected = Controls.isSelected(event);
          if (_isSelected) {
            imageToShow = selectedImage;
          } else {
            imageToShow = originalImage;
          }
          toolItem.setImage(imageToShow);
        };
        Controls.onSelection(toolItem, _function);
        final ToolBar toolBar = toolItem.getParent();
        // Keeps the item's image in sync with its selection state on every repaint of the tool bar
        final Procedure1<Object> _function_1 = (Object event) -> {
          // Skips the check if either widget is already disposed, since the paint event can come
          // while they are torn down.
          boolean _isDisposed = toolItem.isDisposed();
          boolean _isDisposed_1 = toolBar.isDisposed();
          if ((_isDisposed || _isDisposed_1)) {
            return;
          }
          Image _image = toolItem.getImage();
          final Image currentImage = _image;
          boolean _selection_1 = toolItem.getSelection();
          if (_selection_1) {
            // Compares by identity and only calls setImage on a mismatch, so each repaint does not
            // keep resetting the image.
            if ((currentImage != selectedImage)) {
              toolItem.setImage(selectedImage);
            }
          } else {
            if ((currentImage != originalImage)) {
              toolItem.setImage(originalImage);
            }
          }
        };
        final Procedure1<Object> paintListener = _function_1;
        // Kept in a final variable so the dispose listener can remove this same listener instance
        // later.
        final PaintListener toolBarPaintListener = new PaintListener() {
          @Override
          public void paintControl(PaintEvent event) {
            paintListener.apply(event);
          }
        };
        // The repaint check also catches selection changes made with setSelection, which in SWT do
        // not send selection events.
        toolItem.getParent().addPaintListener(toolBarPaintListener);
        final DisposeListener _function_2 = (DisposeEvent e) -> {
          if ((selectedImage != null)) {
            selectedImage.dispose();
          }
          // The tool bar may be disposed first when it disposes its child items, and removing a
          // listener from a disposed widget would fail.
          if ((!toolBar.isDisposed())) {
            toolBar.removePaintListener(toolBarPaintListener);
          }
        };
        toolItem.addDisposeListener(_function_2);
        toolItem.setData(ToolItemCssPropertyHandler.class.getName(), Boolean.valueOf(true));
      }
      // True is also returned for the early exits above, once the element is a tool item and the
      // property matches.
      _xifexpression = true;
    }
    return _xifexpression;
  }
}
