// Stand-in for WTP's StructuredModelManager (org.eclipse.wst.sse.core, not served by any registry): without WTP's
// structured models, the document it makes for a content type is a plain text document.
package org.eclipse.wst.sse.core;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

public class StructuredModelManager {

    private static final StructuredModelManager INSTANCE = new StructuredModelManager();

    public static StructuredModelManager getModelManager() {
        return INSTANCE;
    }

    /**
     * Makes a new empty document for the content type (the XML and JSON viewer configurations colour it).
     */
    public IDocument createStructuredDocumentFor(String contentTypeId) {
        return new Document();
    }
}
