/*
 * Adds a proposal popup to an SWT Text field from a fixed list of strings. Instances are built
 * through create, which wires a ContentProposalAdapter to an inner provider. The adapter asks the
 * provider for proposals from the field's current text. The provider matches proposals as
 * case-insensitive substrings and looks up descriptions through descriptionProvider each time it
 * is asked, so a description provider set after creation still takes effect.
 */
package io.toro.coder.ui.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Text;

public class TextAutoCompleteField {

	private ContentProposalAdapter adapter;
	private Function<String, String> descriptionProvider;

	private TextAutoCompleteField(Text text, List<String> proposals, KeyStroke keyStroke) {
		// The provider is an inner class, so it reads the outer descriptionProvider field on each
		// query.
		TextContentProposalProvider proposalProvider = new TextContentProposalProvider(proposals);
		// There are no auto-activation characters. With a null keyStroke, JFace opens the popup as
		// alphanumeric characters are typed.
		adapter = new ContentProposalAdapter(
				text, new TextContentAdapter(), proposalProvider, keyStroke, null);
		// Keys typed while the popup is open still reach the text field, so the user can keep
		// typing to narrow the list.
		adapter.setPropagateKeys(true);
		// Accepting a proposal replaces the whole field text rather than inserting at the caret.
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
	}

	public ContentProposalAdapter getAdapter() {
		return adapter;
	}

	public void setDescriptionProvider(Function<String, String> descriptionProvider) {
		this.descriptionProvider = descriptionProvider;
	}

	public static TextAutoCompleteField create(Text text, List<String> proposals) {
		return new TextAutoCompleteField(text, proposals, null);
	}

	public static TextAutoCompleteField create(Text text, List<String> proposals, KeyStroke keyStroke) {
		return new TextAutoCompleteField(text, proposals, keyStroke);
	}

	private class TextContentProposalProvider implements IContentProposalProvider {

		private List<String> proposals;

		public TextContentProposalProvider(List<String> proposals) {
			this.proposals = proposals;
		}

		@Override
		public IContentProposal[] getProposals(String contents, int position) {
			// The full text is the filter and position is not used. Example: "ser" matches
			// "UserService". Empty text matches every proposal. Duplicates in the list are
			// returned twice, in list order.
			contents = contents.toLowerCase();
			ArrayList<ContentProposal> contentProposals = new ArrayList<>();
			for (String proposal : proposals) {
				if (proposal.toLowerCase().contains(contents)) {
					if (descriptionProvider != null) {
						String desc = descriptionProvider.apply(proposal);
						// A null or blank description falls through to a proposal with no
						// description.
						if (StringUtils.isNotBlank(desc)) {
							contentProposals.add(new ContentProposal(proposal, desc));
							continue;
						}
					}
					contentProposals.add(new ContentProposal(proposal));
				}
			}
			return contentProposals.toArray(new ContentProposal[0]);
		}
	}
}
