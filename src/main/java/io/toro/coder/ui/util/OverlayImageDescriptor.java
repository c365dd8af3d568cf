/*
 * Builds a JFace overlay icon from a base image plus decoration images keyed by IDecoration
 * position. Both constructors turn a position-to-descriptor map into the fixed array that
 * DecorationOverlayIcon expects; the single-overlay one wraps its one pair in a singleton map. The
 * nested Builder collects positions fluently and hands its map to the map constructor when build
 * is called.
 */
package io.toro.coder.ui.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

/**
 * Provides an overlay image descriptor backed by org.eclipse.jface.viewers.DecorationOverlayIcon.
 * 
 * This class provides a simple constructor that is designed for building
 * single-use image descriptors, and a Builder to quickly add overlays to an existing image.
 * 
 */
public class OverlayImageDescriptor extends DecorationOverlayIcon {

	public OverlayImageDescriptor(Image baseImg, ImageDescriptor overlayImg, int position) {
		super(baseImg, getOverlays(Collections.singletonMap(position, overlayImg)));
	}

	public OverlayImageDescriptor(Image baseImg, Map<Integer, ImageDescriptor> overlayImages) {
		super(baseImg, getOverlays(overlayImages));
	}
	
	private static ImageDescriptor[] getOverlays(Map<Integer, ImageDescriptor> overlayImages) {
		// Six slots, one per IDecoration position; positions absent from the map stay null, and
		// keys of 6 or more are silently dropped.
		ImageDescriptor[] overlays = new ImageDescriptor[6];
		overlayImages.forEach((position, imgDesc)->{
			if(position < overlays.length) {
				overlays[position] = imgDesc;
			} 
		});
		return overlays;
	}
	

	public static class Builder {
		private Image baseImg;
		private Map<Integer, ImageDescriptor> overlayImages;

		public Builder(Image baseImg) {
			this.baseImg = baseImg;
			this.overlayImages = new HashMap<>();
		}

		public Builder add(ImageDescriptor overlayImg, int position) {
			// Adding the same position twice keeps only the last descriptor, since the map holds
			// one entry per key.
			overlayImages.put(position, overlayImg);
			return this;
		}

		public Builder topLeft(ImageDescriptor overlayImg) {
			return add(overlayImg, IDecoration.TOP_LEFT);
		}

		public Builder topRight(ImageDescriptor overlayImg) {
			return add(overlayImg, IDecoration.TOP_RIGHT);
		}

		public Builder bottomRight(ImageDescriptor overlayImg) {
			return add(overlayImg, IDecoration.BOTTOM_RIGHT);
		}

		public Builder bottomLeft(ImageDescriptor overlayImg) {
			return add(overlayImg, IDecoration.BOTTOM_LEFT);
		}
		
		public boolean isEmpty() {
			return overlayImages.isEmpty();
		}

		public OverlayImageDescriptor build() {
			return new OverlayImageDescriptor(baseImg, overlayImages);
		}
	}
}
