/*
 * Base for multi-page editors that hands undo and redo, selection, saving, document tracking and
 * most adapter lookups to a CoderEditorSupport built in the constructor, while it keeps its own
 * dirty flag. The support calls back into the editor for workspace events. shouldReloadInput asks
 * the user on the UI thread. editorInputChanged reposts the change to the UI thread, where
 * subclasses handle it in handleEditorInputChanged. Subclasses supply the pages and may hook
 * beforeSave.
 */
package io.toro.coder.ui.editor;

import io.toro.coder.ui.util.DialogUtil;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

public abstract class AbstractCoderMultipageEditor extends MultiPageEditorPart implements CoderEditor {
	protected CoderEditorSupport editorSupport;
	protected boolean dirty;

	public AbstractCoderMultipageEditor() {
		super();
		// The support registers workspace and operation-history listeners as soon as it is built,
		// so each editor instance has to reach dispose for them to be removed.
		editorSupport = CoderEditorSupport.support(this);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// Runs after super.init so getEditorInput already returns the input that the support uses
		// to look up its document provider.
		editorSupport.init(input);
	}

	@Override
	protected void createPages() {
		// No implementation
	}

	@SuppressWarnings({ "lgtm[jsc/irregular-method-override]", "unused" })
	protected void beforeSave(IProgressMonitor monitor) {
		// No implementation
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		beforeSave(monitor);
		// Overwrite is false, so a file that changed on disk leads to the support's conflict
		// dialog instead of being written over.
		editorSupport.doSave(monitor, false);
	}

	@Override
	public void doSaveAs() {
		// No implementation
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	@SuppressWarnings("lgtm[jsc/confused-method-overload]")
	@Override
	public void resourceChanged(IResource resource) {
		// No implementation
	}

	@SuppressWarnings("lgtm[jsc/confused-method-overload]")
	@Override
	public void resourceDeleted(IResource resource) {
		// No implementation
	}

	@SuppressWarnings("lgtm[jsc/confused-method-overload]")
	@Override
	public void resourceMoved(IResource resource, IPath newPath) {
		// No implementation
	}

	@Override
	public boolean shouldReloadInput(IEditorInput input, boolean moved) {
		if (moved) {
			// A move is reloaded without asking; only a content change asks the user.
			return true;
		}
		// A one-element array lets the lambda hand back the dialog answer, and syncExec blocks
		// until the dialog closes so the answer is set before it is returned.
		boolean[] reload = new boolean[1];
		getContainer().getDisplay().syncExec(
				() -> reload[0] = DialogUtil.openFileChangedDialog(getContainer().getShell(), input.getName()));
		return reload[0];
	}

	@Override
	public final void editorInputChanged(IEditorInput input, IDocument document, boolean moved) {
		// asyncExec returns at once, so the support's resource handling is not held up while the
		// subclass updates its pages.
		getContainer().getDisplay().asyncExec(() -> handleEditorInputChanged(input, document, moved));
	}

	protected void handleEditorInputChanged(IEditorInput input, IDocument document, boolean moved) {
		// No implementation
	}

	@Override
	public IUndoContext getUndoContext() {
		return editorSupport.getUndoContext();
	}

	@Override
	public void execute(IUndoableOperation operation) {
		editorSupport.execute(operation);
	}

	@Override
	public void undo() {
		editorSupport.undo();
	}

	@Override
	public void redo() {
		editorSupport.redo();
	}

	@Override
	public void flushUndoContext() {
		editorSupport.flushUndoContext();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		// Listeners re-query isDirty when PROP_DIRTY fires, so the field must be set before the
		// event.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// The support's adapters (itself, UndoManager, IDocumentProvider) come first, then the
		// file input, then the default lookup.
		T _adapter = editorSupport.getAdapter(adapter);
		if (_adapter != null) {
			return _adapter;
		}
		if (adapter == IFileEditorInput.class && getEditorInput() instanceof IFileEditorInput) {
			return (T) getEditorInput();
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		editorSupport.addSelectionChangedListener(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		editorSupport.removeSelectionChangedListener(listener);
	}

	@Override
	public ISelection getSelection() {
		return editorSupport.getSelection();
	}

	@Override
	public void setSelection(ISelection selection) {
		editorSupport.setSelection(selection);
	}

	@Override
	public void dispose() {
		// The support is released first so its listeners stop and its documents disconnect while
		// the part is still alive.
		editorSupport.dispose();
		super.dispose();
	}
}
