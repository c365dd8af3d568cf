/*
 * Adapts a JFace text document into an observable string value for data binding. Edits to the
 * document are reported as value changes, and values set through a binding are written back into
 * the document. A listener is attached on construction and detached in dispose, so each instance
 * should be disposed once it is no longer bound.
 */
package io.toro.coder.ui.databind;

import io.toro.coder.ui.util.DocumentListener;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.ValueDiff;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;

public class DocumentObservableValue extends AbstractObservableValue<String> {

    private final IDocument document;

    private final DocumentListener documentListener = new DocumentListener() {

        @Override
        public void changed(DocumentEvent event) {
            handleDocumentChanged(event);
        }

    };

    public DocumentObservableValue(final IDocument document) {
        this.document = document;
        this.document.addDocumentListener(documentListener);
    }

    @Override
    public synchronized void dispose() {
        document.removeDocumentListener(documentListener);
        super.dispose();
    }

    /**
     * Listeners get no old value; the new value is read from the document only when the diff is
     * asked for it, so it reflects the text at that moment.
     */
    private void handleDocumentChanged(DocumentEvent e) {
        fireValueChange(new ValueDiff<String>() {

            @Override
            public String getOldValue() {
                return null;
            }

            @Override
            public String getNewValue() {
                return document.get();
            }

        });
    }

    @Override
    protected String doGetValue() {
        return document.get();
    }

    @Override
    protected void doSetValue(String value) {
        // A null value clears the document, because defaultString turns null into an empty string.
        document.set(StringUtils.defaultString(value));
    }

    @Override
    public Object getValueType() {
        return String.class;
    }

}
