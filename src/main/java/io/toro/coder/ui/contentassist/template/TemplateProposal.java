package io.toro.coder.ui.contentassist.template;

import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.ContentProposal;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import java.util.Set;

import org.eclipse.jface.viewers.ISelection;

/**
 * A TemplateProposal is a {@link ContentProposal} that implements a "template
 * pattern", where an implementation provides the {@link #getSelection(ContentAssistContext)},
 * {@link #getMessage()} and {@link #next(ContentAssistContext, Set, ContentProposal)}
 * methods. TemplateProposals thus can be used to create
 * workflows where the first surfaced {@link ContentProposal} is actually not a
 * final selection, but rather a starting point to another workflow where other
 * {@link ContentProposal}s are surfaced and selected to complete the entire
 * workflow.
 * <p/>
 * Some example where this would be used are when an initial concept is chosen,
 * a metadata attribute needs to be selected, and a value needs to be specified
 * for the metadata. In this case, the first concept may be surfaced, and upon
 * selection, the metadata attributes that apply to selected concept are
 * surfaced, and once selected, the valid values for those metadata attributes
 * are surfaced, after which the conjunction is complete.
 * <p/>
 * The workflow is driven by the logic in
 * {@link ContentAssistTemplateAdapter#closed(ContentAssistContext)} method,
 * which runs after each popup is closed.
 * 
 * 
 */
public interface TemplateProposal extends ContentProposal {

    /**
     * Given the {@link ContentAssistContext}, return the {@link ISelection}
     * that this template represents, as if it were applied to the target
     * control. The context will provide the target control, and the target
     * control's current selection and contents if needed. How the selection is
     * returned will depend on the target control type. See
     * {@link ContentAssistControlAdapter} for details.
     * <p/>
     * For example, a table viewer might return a selection of a row of the
     * table. A {@link ContentAssistControlAdapter} for a text field might return a
     * selection of a word within a text field. The return selection is optional,
     * but if it is specified, then it is applied to the target control.
     * 
     * @param contentAssistContext
     *            The content assist context, describing the available target
     *            control, and current selection(s) state.
     * @return The suggested selection, or null if none.
     */
    ISelection getSelection(ContentAssistContext contentAssistContext);

    /**
     * Returns the message that is provided to the popup when it is opened. For
     * popups in a workflow, subsequent proposal providers can be opened with
     * the same message, allowing that information to flow through the workflow,
     * if desired.
     * 
     * @return the message used for filtering.
     */
    String getMessage();

    /**
     * If the {@link TemplateProposal} is complete and it doesn't need any other
     * {@link TemplateProposal} to complete it, then this can be empty.
     * Otherwise, it would provide a list of proposalProviders that can be used
     * as the next set of proposals. This is useful for workflows where the
     * {@link TemplateProposal} needs to prompt for further information to
     * complete the template (aka the workflow).
     * 
     * @param contentAssistContext
     *            The context
     * @param allContentProposalProviders
     *            The set of all {@link ContentProposalProvider}s. This will be
     *            filtered to the next appropriate set and returned, or may be
     *            filtered to the empty set if the workflow is complete.
     * @param prevProposal
     *            The previous proposal used to trigger this {@link TemplateProposal}.
     * @return The appropriate next set of proposal providers, or an empty set if the
     *         workflow is complete. Never null.
     */
    Set<ContentProposalProvider> next(ContentAssistContext contentAssistContext, Set<ContentProposalProvider> allContentProposalProviders,
        ContentProposal prevProposal);
}
