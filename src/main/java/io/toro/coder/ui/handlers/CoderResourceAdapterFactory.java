/*
 * Adapts a structured selection to an IResource by returning its first element when that element
 * already is a resource. Any other input, any other adapter type, or an empty selection yields
 * null.
 */
package io.toro.coder.ui.handlers;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CoderResourceAdapterFactory implements IAdapterFactory {
    
    /**
     * The only adapter type offered to the adapter manager, and the only one getAdapter answers.
     */
    private static final Class<?>[] adapterList = new Class<?>[]{
            IResource.class
    };
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (adaptableObject instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) adaptableObject;
            if (!selection.isEmpty()) {
                Object firstElement = selection.getFirstElement();
                if (adapterType == IResource.class && firstElement instanceof IResource) {
                    return (T) firstElement;
                }
            }
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return adapterList;
    }

}
