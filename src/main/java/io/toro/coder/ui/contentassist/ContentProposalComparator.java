/*
 * Orders proposals by ascending priority, then by sort key in String order; one shared instance is
 * created on first request.
 */
package io.toro.coder.ui.contentassist;

import java.util.Comparator;

public class ContentProposalComparator implements Comparator<ContentProposal> {

	private static ContentProposalComparator instance;

	public static ContentProposalComparator getInstance() {
		if (instance == null) {
			instance = new ContentProposalComparator();
		}
		return instance;
	}

	@Override
	public int compare(ContentProposal proposalA, ContentProposal proposalB) {
		// For example, priorities 1 and 3 give -2, which puts the first proposal ahead.
		int result = proposalA.getPriority() - proposalB.getPriority();
		if (result == 0) {
			// Compare using sort key
			result = proposalA.getSortKey().compareTo(proposalB.getSortKey());
		}
		return result;
	}

}
