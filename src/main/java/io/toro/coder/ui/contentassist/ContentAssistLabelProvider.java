package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Styled label of a {@link ContentProposal} in the content assist popup: its own label and image.
 */
public class ContentAssistLabelProvider extends LabelProvider implements IStyledLabelProvider {

    @Override
    public StyledString getStyledText(Object element) {
        if (!(element instanceof ContentProposal)) {
            return new StyledString(getText(element));
        }
        return ((ContentProposal) element).getLabel();
    }

    @Override
    public Image getImage(Object element) {
        return element instanceof ContentProposal ? ((ContentProposal) element).getImage() : null;
    }
}
