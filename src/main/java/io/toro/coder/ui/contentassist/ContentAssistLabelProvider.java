package io.toro.coder.ui.contentassist;

import io.toro.coder.ui.util.CoderStyler;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Styled label of a {@link ContentProposal} in the content assist popup: its label, then its category in gray.
 */
public class ContentAssistLabelProvider extends LabelProvider implements IStyledLabelProvider {

    @Override
    public StyledString getStyledText(Object element) {
        if (!(element instanceof ContentProposal)) {
            return new StyledString(getText(element));
        }
        ContentProposal proposal = (ContentProposal) element;
        // a copy, so that the proposal's own label stays unchanged
        StyledString text = new StyledString();
        if (proposal.getLabel() != null) {
            text.append(proposal.getLabel());
        }
        if (StringUtils.isNotBlank(proposal.getCategory())) {
            text.append(" - " + proposal.getCategory(), CoderStyler.getGrayStyler());
        }
        return text;
    }

    @Override
    public Image getImage(Object element) {
        return element instanceof ContentProposal ? ((ContentProposal) element).getImage() : null;
    }
}
