/*
 * Merges the content proposals from every registered provider into one array, asking the providers
 * in the order they were added. Each provider runs inside SafeRunnable, so one that throws adds
 * nothing, and the rest still contribute.
 */
package io.toro.coder.ui.control.fieldassist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.util.SafeRunnable;

/**
 * {@link IContentProposalProvider} that combines proposals from multiple
 * providers.
 * 
 *
 */
public class CompositeContentProposalProvider implements IContentProposalProvider {

	/**
	 * A LinkedHashSet keeps registration order and ignores a provider that is added twice.
	 */
	private Set<IContentProposalProvider> providers;

	public CompositeContentProposalProvider() {
		providers = new LinkedHashSet<>();
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position) {

		List<IContentProposal> proposals = new ArrayList<>();

		for (IContentProposalProvider provider : providers) {
			// Run each provider in a SafeRunnable to ensure one can't
			// prevent the others from providing proposals
			SafeRunnable.run(() -> {
				IContentProposal[] result = provider.getProposals(contents, position);
				// A provider may return null, which counts as no proposals.
				if (result != null) {
					Collections.addAll(proposals, result);
				}
			});
		}

		// With no providers, or none that return proposals, the result is an empty array, not
		// null.
		return proposals.toArray(new IContentProposal[0]);
	}

	public void addProvider(IContentProposalProvider provider) {
		providers.add(provider);
	}

	public void removeProvider(IContentProposalProvider provider) {
		providers.remove(provider);
	}
}
