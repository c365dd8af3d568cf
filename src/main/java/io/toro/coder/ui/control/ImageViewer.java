package io.toro.coder.ui.control;

import com.google.common.base.Preconditions;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A simple image viewer
 * 
 * 
 */
public class ImageViewer extends Viewer {

	/**
	 * The label to hold the image
	 */
	private Label imgLbl;

	/**
	 * Scrolled composite for large images
	 */
	private ScrolledComposite scrolledComposite;

	/**
	 * Current image
	 */
	private Image image;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            The parent
	 * @param style
	 *            The style
	 */
	public ImageViewer(Composite parent, int style) {

		// The viewer's control is the scrolled composite, with the label as its only content.
		scrolledComposite = new ScrolledComposite(parent, style);

		imgLbl = new Label(scrolledComposite, SWT.NONE);

		scrolledComposite.setContent(imgLbl);
	}

	// inherit javadoc
	@Override
	public Control getControl() {
		return scrolledComposite;
	}

	// inherit javadoc
	@Override
	public Object getInput() {
		return image;
	}

	// inherit javadoc
	@Override
	public ISelection getSelection() {
		return StructuredSelection.EMPTY;
	}

	// inherit javadoc
	@Override
	public void refresh() {
		// do nothing
	}

	// inherit javadoc
	@Override
	public void setInput(Object inputObj) {
		if (inputObj != null) {
			// Only an Image or null is accepted. Anything else throws IllegalArgumentException.
			Preconditions.checkArgument(inputObj instanceof Image, "input must be instanceof Image");
		}

		if (inputObj instanceof Image) {
			this.image = (Image) inputObj;
			this.imgLbl.setImage(this.image);

			ImageData imageData = image.getImageData();
			// The label is sized to the image's pixel size so the ScrolledComposite scrolls when
			// the image exceeds the view. The viewer never disposes the image.
			imgLbl.setSize(imageData.width, imageData.height);
		} else {
			this.imgLbl.setImage(null);
			// Null clears the image and collapses the label to nothing.
			this.imgLbl.setSize(0, 0);
			this.image = null;
		}
	}

	// inherit javadoc
	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		// do nothing
	}
}
