package io.toro.coder.ui.util;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Functional {@link IDocumentListener} that is called after the document has changed.
 */
@FunctionalInterface
public interface DocumentListener extends IDocumentListener {

    void changed(DocumentEvent e);

    @Override
    default void documentAboutToBeChanged(DocumentEvent e) {
    }

    @Override
    default void documentChanged(DocumentEvent e) {
        changed(e);
    }
}
