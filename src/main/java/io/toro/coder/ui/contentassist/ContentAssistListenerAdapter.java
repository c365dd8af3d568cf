/*
 * Gives every listener callback an empty body, so subclasses, including the interface's factories,
 * override just the events they need.
 */
package io.toro.coder.ui.contentassist;

public abstract class ContentAssistListenerAdapter implements ContentAssistListener {

    @Override
    public void aboutToShow(ContentAssistContext contentAssistContext) {

    }

    @Override
    public void proposalSelected(ContentAssistContext contentAssistContext, ContentProposal contentProposal) {

    }

    @Override
    public void closed(ContentAssistContext contentAssistContext) {

    }
}
