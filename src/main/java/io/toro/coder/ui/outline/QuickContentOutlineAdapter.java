package io.toro.coder.ui.outline;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;

/**
 * Obtained from the active part by QuickContentOutlineHandler. getInfoText receives the raw
 * selection, which may be null, while createContentOutline always gets a non-null selection.
 */
public interface QuickContentOutlineAdapter {

    /**
     * Creates the content outline to be shown in a popup in response
     * to the user executing the quick content outline command.
     *
     * @param parent the parent of the content outline
     * @param selection the selection to display in the content outline
     * @param close a closer to allow the content outline to invoke the
     *      close
     */
    void createContentOutline(Composite parent, ISelection selection, Runnable close);

    /**
     * Returns a description to provide context to the user while they
     * are viewing the content outline.
     *
     * @param selection the selection that provides context
     * @return the description that can help provide context
     */
    String getInfoText(ISelection selection);

}
