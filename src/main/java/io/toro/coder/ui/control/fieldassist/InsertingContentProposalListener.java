package io.toro.coder.ui.control.fieldassist;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * {@link IContentProposalListener} that inserts the proposal text at the
 * specified position in the control managed by the content adapter. This is
 * needed for proposal types such as completion lists, which should insert the
 * proposal string at the current position. By default, Eclipse's
 * {@link IControlContentAdapter} replaces all contents with the proposal,
 * forcing the proposal to always contain the entire contents of the control.
 * This listener instead uses the insering position provided by
 * {@link InsertedContentProposal} to insert the proposal text at that location.
 * 
 *
 */
public class InsertingContentProposalListener implements IContentProposalListener {

	private final IControlContentAdapter controlAdapter;
	private final Control control;

	public InsertingContentProposalListener(IControlContentAdapter controlAdapter, Control control) {
		this.controlAdapter = controlAdapter;
		this.control = control;
	}

	@Override
	public void proposalAccepted(IContentProposal proposal) {

		if (proposal instanceof InsertedContentProposal) {
			InsertedContentProposal prop = (InsertedContentProposal) proposal;
			// Insert the proposal at the completion position
			String text = controlAdapter.getControlContents(control);
			// Keeps the text before the insert position and after the replace position, replacing
			// the span between. Example: "foo.ba" with insert 4, replace 6 and proposal "bar"
			// gives "foo.bar". Both positions must lie within the contents, with insert <=
			// replace, or substring throws.
			text = text.substring(0, prop.getInsertPosition()) + proposal.getContent()
					+ text.substring(prop.getReplacePosition(), text.length());
			// The proposal's cursor position is relative to the proposal, so it is offset by the
			// insert position; in the example a cursor of 3 lands at 7.
			controlAdapter.setControlContents(control, text, prop.getInsertPosition() + proposal.getCursorPosition());
		} else {
			// Take the default from the controlAdapter
			controlAdapter.setControlContents(control, proposal.getContent(), proposal.getCursorPosition());
		}
	}

}
