/*
 * Callback through which a provider delivers a batch of proposals.
 */
package io.toro.coder.ui.contentassist;

import java.util.List;

public interface ContentProposalListener {

	void accept(List<? extends ContentProposal> proposals);

}
