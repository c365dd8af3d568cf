package io.toro.coder.ui.contentassist.template;

import io.toro.coder.ui.contentassist.ContentAssistAdapter;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentAssistListener;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ISelection;

/**
 * Bean to listen for events on a template driven {@link ContentAssistAdapter}.
 * This bean intercepts proposal selection and popup closing events and
 * transitions through the proposal providers necessary and appropriate for the
 * selected proposal.
 * 
 * 
 */
public class ContentAssistTemplateAdapter implements ContentAssistListener {

    /**
     * The content assist adapter that this listener uses to show popups to the
     * user.
     */
    private final ContentAssistAdapter contentAssistAdapter;

    /**
     * All proposal providers.
     */
    private Set<ContentProposalProvider> allProposalProviders;

    /**
     * The TemplateProposal that was last selected and may be in an incomplete
     * state. As long as this field is set, the next "active" proposal provider
     * will be derived from this template, assuming the next modal proposal is
     * not another TemplateProposalProvider.
     */
    private TemplateProposal activeTemplateProposal;

    /**
     * The last proposal selected, possibly a TemplateProposal.
     */
    private ContentProposal lastProposal;

    /**
     * Construct with the specified parameters.
     * 
     * @param contentAssistAdapter
     *            The {@link ContentAssistAdapter} that this listener uses to
     *            show popups to the user.
     * @param proposalProviders
     *            All proposal providers
     * 
     * @throws NullPointerException
     *             if contentAssistAdapter is null
     */
    public ContentAssistTemplateAdapter(ContentAssistAdapter contentAssistAdapter, Set<ContentProposalProvider> proposalProviders) {
        // proposalProviders is not checked. It is passed as-is to TemplateProposal.next on every
        // workflow step.
        this.contentAssistAdapter = Objects.requireNonNull(contentAssistAdapter, "null contentAssistAdapter");
        this.allProposalProviders =  proposalProviders;
    }

    // inherit javadoc
    @Override
    public void aboutToShow(ContentAssistContext contentAssistContext) {
        // Clear last proposal
        lastProposal = null;
    }

    // inherit javadoc
    @Override
    public void proposalSelected(ContentAssistContext contentAssistContext, ContentProposal contentProposal) {
        // Only the last pick per popup is kept. aboutToShow clears it, so a popup closed without a
        // pick leaves it null.
        lastProposal = contentProposal;
     }

    // inherit javadoc
    @Override
    public void closed(ContentAssistContext contentAssistContext) {
        
        // Default to empty list
        Set<ContentProposalProvider> nextProposalProviders = Collections.emptySet();

        // If last proposal is a Template Proposal, then use that as the currently active template.
        if (lastProposal instanceof TemplateProposal) {
            // A new template replaces any active one, starting a fresh workflow even partway
            // through another.
            activeTemplateProposal = (TemplateProposal) lastProposal;
            
            // update selection of control in case template proposal message is a filter.
            updateSelection(contentAssistContext, activeTemplateProposal);

            nextProposalProviders = getProposalProviders(contentAssistContext, activeTemplateProposal, lastProposal);
         }
        // Otherwise if activeTemplateProposal is set, then use that for next set of proposal providers 
        else if (lastProposal != null && activeTemplateProposal != null) {
            
            // before moving to next proposal provider, update the selection
            updateSelection(contentAssistContext, activeTemplateProposal);
            
            // A non-template pick while a template is active continues that template's workflow,
            // with the pick passed as prevProposal. If nothing was picked, neither branch runs,
            // the set stays empty and the workflow ends below.
            nextProposalProviders = getProposalProviders(contentAssistContext, activeTemplateProposal, lastProposal);
        }

        // The workflow continues only while next yields at least one non-template provider. A
        // result made only of TemplateProposalProviders ends it.
        if (!nextProposalProviders.isEmpty() && activeTemplateProposal != null) {
            // Display the next proposal providers based on the active template.
            String message = activeTemplateProposal.getMessage();
            // The active template's message, not the last pick, is carried into the next popup.
            updateSelection(contentAssistContext, activeTemplateProposal);

            contentAssistAdapter.showPopup(message, nextProposalProviders);
        }
        // Otherwise clear the active proposal.
        else {
            
            // update selection to finalize proposal
            if (lastProposal != null && activeTemplateProposal != null) {
                // Last step of a finished workflow: the completed template's selection is applied
                // before state is reset.
                updateSelection(contentAssistContext, activeTemplateProposal);
            }
            
            // Both fields are reset so the next popup starts with no active template.
            activeTemplateProposal = null;
            lastProposal = null;
        }
    }

    /**
     * Helper method to update the selection of the target control.
     * 
     * @param contentAssistContext
     *            The context
     * @param templateProposal
     *            The current template
     */
    private void updateSelection(ContentAssistContext contentAssistContext, TemplateProposal templateProposal) {
        // Null means the template suggests no selection, and the control's current selection is
        // left as it is.
        ISelection selection = templateProposal.getSelection(contentAssistContext);
        if (selection != null) {
            contentAssistAdapter.getControlAdapter().setSelection(selection);
        }
    }

    /**
     * Helper method to query for the next set of modal proposal providers.
     * 
     * @param contentAssistContext
     *            The context.
     * @param templateProposal
     *            The current active Template Proposal
     * @param contentProposal
     *            The current last selected proposal
     * @return The next set of modal providers. Non-modal providers, such as a
     *         TemplateProposalProvider, can be trigger separately.
     */
    private Set<ContentProposalProvider> getProposalProviders(ContentAssistContext contentAssistContext, TemplateProposal templateProposal,
        ContentProposal contentProposal) {

        // Remove the TemplateProposalProviders, since the currently active
        // template is the only active
        // template. Otherwise the TemplateProposalProviders would be included.
        return Objects.requireNonNull(templateProposal.next(contentAssistContext, allProposalProviders, contentProposal),
            "null set of proposal providers").stream().filter(provider -> {
                // TemplateProposalProviders are dropped so only the active template drives the
                // next step. A null result from next throws NullPointerException through
                // requireNonNull above.
                return !TemplateProposalProvider.class.isInstance(provider);
            }).collect(Collectors.toSet());
    }

}
