/*
 * Plain ContentProposal that keeps its values in fields. When label or information aren't
 * supplied, overridable hooks compute them on first use, and apply makes no change.
 */
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class DefaultContentProposal implements ContentProposal {

	protected StyledString label;
	protected Image image;
	protected String info;
	protected String key;
	protected String category;
	protected int priority;
	protected String sortKey;

	/**
	 * For subclasses that fill the fields themselves; sortKey starts as an empty string so the
	 * comparator's compareTo has a non-null receiver.
	 */
	public DefaultContentProposal() {
		sortKey = "";
	}

	/**
	 * Constructor for items with priority 0
	 */
	public DefaultContentProposal(String label, Image image, String info, String key, String category) {
		this(label, image, info, key, category, 0);
	}

	/**
	 * Constructor for items using the key as sort key
	 */
	public DefaultContentProposal(String label, Image image, String info, String key, String category, int priority) {
		// The key doubles as the sort key, so proposals with equal priority sort by key.
		this(label, image, info, key, category, priority, key);
	}

	public DefaultContentProposal(String label, Image image, String info, String key, String category, int priority, String sortKey) {
		this.label = new StyledString(label);
		this.image = image;
		this.info = info;
		this.key = key;
		this.category = category;
		this.priority = priority;
		this.sortKey = sortKey;
	}

	@Override
	public StyledString getLabel() {
		// A null label, as left by the no-argument constructor, is built from the key by
		// computeLabel once and then cached.
		if (label == null) {
			label = computeLabel();
		}
		return label;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public String getInformation() {
		// Null information is computed once; the default hook yields empty text, which InfoPopup
		// treats as blank and replaces with the label.
		if (info == null) {
			info = computeInfo();
		}
		return info;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public String getSortKey() {
		return sortKey;
	}

	protected StyledString computeLabel() {
		return new StyledString(key);
	}

	protected String computeInfo() {
		return "";
	}

	@Override
	public ISelection apply(ContentAssistContext contentAssistContext) {
		return null;
	}

}
