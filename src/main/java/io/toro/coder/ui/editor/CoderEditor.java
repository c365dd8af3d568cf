package io.toro.coder.ui.editor;

import io.toro.coder.core.operation.UndoManager;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * This is the editor contract that CoderEditorSupport drives. It calls the resource and input
 * callbacks from workspace change notifications, asks shouldReloadInput before swapping a
 * document, and sets the dirty flag from undo history events and successful saves.
 */
public interface CoderEditor extends IEditorPart, UndoManager, ISelectionProvider {
	/**
	 * Sets the dirty state of the editor.
	 * 
	 * @param dirty <code>true</code> if this editor should be marked as dirty
	 */
	public void setDirty(boolean dirty);

	/**
	 * Returns the document for this editor.
	 * 
	 * @return document
	 */
	public IDocument getDocument();

	/**
	 * Indicates if this editor should reload the input.
	 * 
	 * @param input editor input
	 * @param moved moved state
	 * @return <code>true</code> if this editor should reload its input, otherwise
	 *         <code>false</code>
	 */
	public boolean shouldReloadInput(IEditorInput input, boolean moved);

	/**
	 * Called when the editor input has changed.
	 * 
	 * @param input    editor input
	 * @param document document
	 * @param moved    moved state
	 */
	public void editorInputChanged(IEditorInput input, IDocument document, boolean moved);

	/**
	 * Called when a resource has changed.
	 * 
	 * @param resource resource
	 */
	public void resourceChanged(IResource resource);

	/**
	 * Called when a resource has been deleted.
	 * 
	 * @param resource resource
	 */
	public void resourceDeleted(IResource resource);

	/**
	 * Called when a resource has been moved.
	 * 
	 * @param resource  resource
	 * @param movedPath new path location
	 */
	public void resourceMoved(IResource resource, IPath movedPath);
}
