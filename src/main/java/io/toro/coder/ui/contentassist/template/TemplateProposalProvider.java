package io.toro.coder.ui.contentassist.template;

import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

/**
 * A TemplateProposalProvider is a {@link ContentProposalProvider} that
 * implements {@link ContentProposalProvider#getProposals(Control, ISelection, Object, ContentProposalListener)}
 * such that only templates are returned. Subclasses need to implement
 * {@link #makeTemplates(Control, ISelection, Object)} to return all the appropriate templates for
 * the provided context.
 * <p/>
 * The {@link TemplateProposal} returned from
 * {@link #makeTemplates(Control, ISelection, Object)} are then used to drive the workflow. When the
 * {@link TemplateProposal} is selected, the content assist adapter then uses the
 * {@link TemplateProposal#next} to determine the next proposal provider or
 * complete the workflow if no further proposals are needed/appropriate.
 * <p/>
 * The types of workflows that can be supported are:
 * <ul>
 * <li>one-shot - Only one popup is surfaced to the user to complete the
 * workflow. This kind of workflow is simple when all the data needed to be
 * selected by the user is provided in the message arguments sent by the
 * {@link ContentAssistControlAdapter} to the {@link ContentProposal}.
 * </li>
 * <li>simple workflow - An open ended workflow is used where a proposal
 * provider can finish the work or set of workflows that it supports, and then
 * surfaces other proposal providers to do work(s) that it does not support.
 * Information flows between these proposal providers via the message field,
 * though the format may vary and change depending on the nature of the
 * workflow. An example of this kind of workflow is when a user is selecting a
 * concept, selecting arguments for methods that apply to the concept, selecting
 * the return type for that method, and then hitting enter to complete the
 * workflow.</li>
 * </ul>
 * The workflows are defined implicitly through
 * {@link TemplateProposal#next}. As long as it returns a non-empty set of
 * proposal providers, the workflow will continue.
 * 
 * 
 */
public abstract class TemplateProposalProvider implements ContentProposalProvider {

    /*
     * (non-Javadoc)
     * 
     * @see
     * io.toro.coder.ui.contentassist.ContentProposalProvider#getProposals(org.
     * eclipse.swt.widgets.Control, org.eclipse.jface.viewers.ISelection,
     * java.lang.Object, io.toro.coder.ui.contentassist.ContentProposalListener)
     */
    @Override
    public final void getProposals(Control control, ISelection selection, Object target, ContentProposalListener proposalListener) {
        // Final, so subclasses can only supply proposals through makeTemplates. The list is handed
        // to the listener unchanged, once per request, on the calling thread. Picking one of these
        // proposals is what ContentAssistTemplateAdapter.closed treats as the start of a workflow.
        // Providers of this type are filtered out of every later step there, so only the active
        // template drives the workflow.
        List<TemplateProposal> proposals = makeTemplates(control, selection, target);

        // makeTemplates must not return null. An empty list is forwarded as is.
        proposalListener.accept(proposals);
    }

    /**
     * Returns a List of {@link TemplateProposal}.
     * 
     * @param control
     *            The target control of the proposal.
     * @param selection
     *            The current selection(s) of the target control.
     * @param target
     *            The context target object in the target control, for instance a row selection in a table.
     * @return Never null, though may be empty if no {@link TemplateProposal}s were
     *         generated.
     */
    protected abstract List<TemplateProposal> makeTemplates(Control control, ISelection selection, Object target);
}
