/*
 * Callbacks for three content-assist events: before the popup shows, after a selected proposal has
 * been applied, and after the popup closes. Each static factory wraps one lambda in an adapter
 * subclass that overrides a single callback and leaves the other two empty. For example,
 * ContentAssistListener.closed(ctx -> ...) reacts only to closing, and only closing ever reaches
 * its lambda.
 */
package io.toro.coder.ui.contentassist;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface ContentAssistListener {

    void aboutToShow(ContentAssistContext contentAssistContext);

    /**
     * Called after the proposal's apply and any selection update, with the context carrying the
     * modifier used.
     */
    void proposalSelected(ContentAssistContext contentAssistContext,
                          ContentProposal proposal);

    void closed(ContentAssistContext contentAssistContext);


    static ContentAssistListener aboutToShow(Consumer<ContentAssistContext> listener) {
        return new ContentAssistListenerAdapter() {
            @Override
            public void aboutToShow(ContentAssistContext contentAssistContext) {
                listener.accept(contentAssistContext);
            }
        };
    }

    static ContentAssistListener proposalSelected(BiConsumer<ContentAssistContext, ContentProposal> listener) {
        return new ContentAssistListenerAdapter() {
            @Override
            public void proposalSelected(ContentAssistContext contentAssistContext, ContentProposal contentProposal) {
                listener.accept(contentAssistContext, contentProposal);
            }
        };
    }

    static ContentAssistListener closed(Consumer<ContentAssistContext> listener) {
        return new ContentAssistListenerAdapter() {
            @Override
            public void closed(ContentAssistContext contentAssistContext) {
                listener.accept(contentAssistContext);
            }
        };
    }

}
