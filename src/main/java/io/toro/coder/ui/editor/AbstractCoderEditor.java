package io.toro.coder.ui.editor;

import io.toro.coder.messages.Messages;
import io.toro.coder.ui.util.DialogUtil;

import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;

/**
 * An abstract {@link EditorPart} with common functionality for Coder editors.
 */
public abstract class AbstractCoderEditor extends EditorPart
		implements CoderEditor {

	/**
	 * Created in the constructor, so it exists before init and every delegating method can use it.
	 */
	protected final CoderEditorSupport editorSupport;

	/**
	 * Any status above WARNING makes createPartControl show an error control instead of the editor
	 * contents.
	 */
	protected IStatus initStatus = Status.OK_STATUS;

	/**
	 * Set when the underlying resource is deleted and cleared by the next save.
	 */
	protected boolean resourceDeleted;

	protected Control partControl;

	private boolean dirty;

	/**
	 * Prepares this coder editor.
	 *
	 */
	public AbstractCoderEditor() {
		editorSupport = CoderEditorSupport.support(this);
	}

	@Override
	public final void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());

		editorSupport.init(input);

		// Injection runs after editorSupport.init, so injected members are ready by the time
		// doInit is called.
		final var context = site.getService(IEclipseContext.class);
		ContextInjectionFactory.inject(this, context);

		// Only file inputs reach doInit; for any other input the editor keeps an OK status and
		// builds its normal controls.
		if (input instanceof IFileEditorInput) {
			var file = ResourceUtil.getFile(input);

			if (file != null) {
				setPartName(FilenameUtils.getBaseName(file.getName()));
			}

			// Make sure the project is open before doing the real initialization
			var fileProject = file != null ? file.getProject() : null;
			// A closed project skips doInit and records an error, so the editor opens showing the
			// message instead of failing.
			if (fileProject != null && !fileProject.isOpen()) {
				var msg = Messages.cannotRetrieveFileContent(
						file.getProject().getName());
				var status = new Status(IStatus.ERROR, "io.toro.coder.ui",
						msg);
				initStatus = status;
			} else if (fileProject != null && !file.exists()) {
				// Make sure file exists before doing the real initialization
				var msg = Messages.fileDoesNotExist(file.getFullPath());
				var status = new Status(IStatus.ERROR, "io.toro.coder.ui",
						msg);
				initStatus = status;
			} else {
				try {
					doInit(site, input);
				} catch (PartInitException e) {
					// The failure is recorded rather than rethrown, so the part still opens and
					// shows the error control.
					initStatus = e.getStatus();
				}
			}
		}
	}

	/**
	 * Initializes the content of this coder editor.
	 *
	 * @param site
	 *            the underlying site
	 * @param input
	 *            the underlying {@link IEditorInput} in which to provide the
	 *            contents
	 * @throws PartInitException
	 *             to indicate a failure in initialization
	 */
	public void doInit(final IEditorSite site, final IEditorInput input)
			throws PartInitException {
		// Sub-class may override
	}

	@Override
	public final void createPartControl(final Composite parent) {
		Control control = null;
		// Only ERROR or CANCEL severity switches to the error control; INFO and WARNING still show
		// the editor.
		if (initStatus != null && initStatus.getSeverity() > IStatus.WARNING) {
			control = createErrorControl(parent, initStatus);
		} else {
			control = doCreatePartControl(parent);
		}
		partControl = control;
	}

	/**
	 * Creates the editor controls.
	 *
	 * @param parent
	 *            the parent composite of the controls
	 * @return the new editor controls
	 */
	protected abstract Control doCreatePartControl(final Composite parent);

	/**
	 * Create the error editor part control.
	 *
	 * @param parent
	 *            the composite container
	 * @param errorStatus
	 *            the error status
	 * @return the editor control
	 */
	protected Control createErrorControl(final Composite parent,
			final IStatus errorStatus) {
		final var errorPart = new ErrorEditorPart(parent, errorStatus, this);
		return errorPart.getControl();
	}

	@Override
	public void dispose() {
		try {
			editorSupport.dispose();
			super.dispose();
		} finally {
			// Uninjection is in finally, so it still runs if the support or the superclass dispose
			// throws.
			final var context = getSite().getService(IEclipseContext.class);
			ContextInjectionFactory.uninject(this, context);
		}
	}

	/**
	 * Do something before saving the editor.
	 *
	 * @param monitor
	 *            the progress monitor
	 */
	protected void beforeSave(final IProgressMonitor monitor) {
		// Sub-class may override
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		if (resourceDeleted) {
			try {
				if (editorSupport
						.getDocumentProvider() instanceof IDocumentProviderExtension) {
					// The buffer is read before synchronizing, because synchronizing may replace
					// the document contents.
					var oldContent = getDocument().get();
					((IDocumentProviderExtension) editorSupport
							.getDocumentProvider())
									.synchronize(getEditorInput());

					IDocument document = getDocument();
					// Putting the captured text back means the save writes the user's edits, not
					// the reloaded state.
					document.set(oldContent);
				}
			} catch (CoreException e) {
				StatusManager.getManager().handle(e.getStatus());
			} finally {
				// Cleared even when synchronizing fails, so later saves skip this path.
				resourceDeleted = false;
			}
		}
		beforeSave(monitor);
		editorSupport.doSave(monitor, false);
	}

	@Override
	public void doSaveAs() {
		// By default, do nothing (not allowed)
	}

	@Override
	public boolean isDirty() {
		return this.dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		if (partControl != null) {
			partControl.setFocus();
		}
	}

	@Override
	public void editorInputChanged(final IEditorInput input,
			final IDocument document, final boolean moved) {
		final var display = Display.getDefault();
		final Runnable runnable = () -> {
			// The runnable runs later on the UI thread; it is skipped if the display was disposed
			// in the meantime.
			final var displayed = !display.isDisposed();
			if (displayed) {
				handleEditorInputChanged(input, document, moved);
			}
		};
		Display.getDefault().asyncExec(runnable);
	}

	/**
	 * Hook for responding to editor input changes.
	 *
	 * @param input
	 *            the underlying {@link IEditorInput}
	 * @param document
	 *            the corresponding {@link IDocument}
	 * @param moved
	 *            whether the underlying resource has moved
	 */
	protected void handleEditorInputChanged(IEditorInput input,
			IDocument document, boolean moved) {
		// Sub-class may override
	}

	@Override
	public IDocument getDocument() {
		return editorSupport.getDocument(getEditorInput());
	}

	@Override
	public void resourceChanged(final IResource resource) {
		// Sub-class may override
	}

	@Override
	public void resourceDeleted(final IResource resource) {
		resourceDeleted = true;
	}

	@Override
	public void resourceMoved(final IResource resource, final IPath newPath) {
		// Sub-class may override
	}

	@Override
	public void setDirty(final boolean dirty) {
		if (this.dirty != dirty) {
			this.dirty = dirty;
			// Listeners are notified only on a real change, so repeated calls with the same value
			// fire nothing.
			firePropertyChange(PROP_DIRTY);
		}
	}

	@Override
	public boolean shouldReloadInput(final IEditorInput input,
			final boolean moved) {
		// A moved input is always reloaded without asking the user.
		if (moved) {
			return true;
		}
		// Ask the user
		List<Boolean> reload = CollectionLiterals
				.newArrayList(Boolean.valueOf(false));
		final Runnable _function = () -> {
			reload.set(0,
					Boolean.valueOf(DialogUtil.openFileChangedDialog(
							Display.getDefault().getActiveShell(),
							input.getName())));
		};
		// syncExec blocks the calling thread until the user answers the dialog.
		Display.getDefault().syncExec(_function);
		return reload.get(0).booleanValue();
	}

	@Override
	public void addSelectionChangedListener(
			final ISelectionChangedListener listener) {
		// Hook for sub-classes
	}

	@Override
	public ISelection getSelection() {
		return null;
	}

	@Override
	public void removeSelectionChangedListener(
			final ISelectionChangedListener listener) {
		// Hook for sub-classes
	}

	@Override
	public void setSelection(final ISelection selection) {
		// Hook for sub-classes
	}

	@Override
	public void execute(final IUndoableOperation operation) {
		editorSupport.execute(operation);
	}

	@Override
	public void flushUndoContext() {
		editorSupport.flushUndoContext();
	}

	@Override
	public IUndoContext getUndoContext() {
		return editorSupport.getUndoContext();
	}

	@Override
	public void redo() {
		editorSupport.redo();
	}

	@Override
	public void undo() {
		editorSupport.undo();
	}

}
