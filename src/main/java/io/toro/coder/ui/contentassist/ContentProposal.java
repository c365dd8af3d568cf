package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Holds all the information needed to display a text completion proposal
 */
public interface ContentProposal {

	StyledString getLabel();

	Image getImage();

	String getInformation();

	/**
	 * The popup keeps a proposal when the search text is a substring of this key.
	 */
	String getKey();

	/**
	 * Compared with the category id.
	 */
	String getCategory();

	int getPriority();

	String getSortKey();

	ISelection apply(ContentAssistContext contentAssistContext);

}
