/*
 * Shared back end that editors delegate to for documents, undo history, saving, selection and
 * workspace tracking. Once built through support, it registers a post-change workspace listener
 * and an operation-history listener. init then picks the document provider, and createDocument
 * connects each input and caches its document by input. Changes to watched files reach
 * resourceChanged, which asks the editor through shouldReloadInput and, if it agrees, reconnects
 * the cached document and reports back through editorInputChanged. Operations run in an undo
 * context tied to the editor, and history events set the editor's dirty flag; dispose removes both
 * listeners and disconnects the cached inputs.
 */
package io.toro.coder.ui.editor;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.job.AbstractCoderJob;
import io.toro.coder.job.ui.CoderUIJobRunner;
import io.toro.coder.ui.util.DialogUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;
import org.eclipse.ui.texteditor.IDocumentProviderExtension3;
import org.eclipse.ui.texteditor.IDocumentProviderExtension5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoderEditorSupport implements UndoManager, IAdaptable, ISelectionProvider {
	private static final Logger logger = LoggerFactory.getLogger(CoderEditorSupport.class);

	private CoderEditor editor;
	/**
	 * Context built on the editor; execute adds it to every operation, and historyNotification
	 * ignores events for operations without it.
	 */
	private ObjectUndoContext undoContext;
	private IDocumentProvider documentProvider;
	/**
	 * Cache of connected inputs: an entry is added right after the provider connects to that input
	 * and removed when it disconnects, and dispose disconnects each remaining key.
	 */
	private Map<IEditorInput, IDocument> documents;
	/**
	 * Only files in this set are looked up in workspace deltas; createDocument and a reload both
	 * add to it.
	 */
	private Set<IResource> watchedResources;
	private IResourceChangeListener resourceChangeListener;
	private IOperationHistoryListener historyListener;
	private List<ISelectionChangedListener> selectionListeners;
	private ISelection editorSelection;

	private CoderEditorSupport(CoderEditor editor) {
		this.editor = editor;
		this.undoContext = new ObjectUndoContext(editor);
		this.selectionListeners = new ArrayList<>();
		// workspace changes are told on other threads too
		this.documents = Collections.synchronizedMap(new HashMap<>());
		this.watchedResources = new CopyOnWriteArraySet<>();
		this.resourceChangeListener = this::resourceChanged;
		this.historyListener = this::historyNotification;
		// POST_CHANGE means resourceChanged sees each delta after the workspace has been updated.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
		OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(historyListener);
	}

	public static CoderEditorSupport support(CoderEditor editor) {
		return new CoderEditorSupport(editor);
	}

	public void init(IEditorInput input) {
		// Initialize document provider
		this.documentProvider = DocumentProviderRegistry.getDefault().getDocumentProvider(editor.getEditorInput());
	}

	public IDocument createDocument(IEditorInput input) throws CoreException {
		// A cached input returns the same document without reconnecting, so the provider is
		// connected once per input.
		if (documents.containsKey(input)) {
			return documents.get(input);
		}
		try {
			// With fork false and cancelable true, the work runs on the calling thread with a
			// progress monitor; the file is refreshed first so the provider reads the current disk
			// content.
			editor.getEditorSite().getWorkbenchWindow().run(false, true, monitor -> {
				try {
					if (input instanceof IFileEditorInput) {
						IFile file = ResourceUtil.getFile(input);
						file.refreshLocal(IResource.DEPTH_ONE, monitor);
						watch(file);
					}
					documentProvider.connect(input);
				} catch (CoreException e1) {
					logger.error("Failed to refresh file and connect document provider", e1);
					// Wrapping lets the checked CoreException leave the runnable; the outer catch
					// takes its cause into a multi-status.
					throw new InvocationTargetException(e1);
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			throw new CoreException(ExceptionUtil
					.createMultiStatus("Failed to create document for " + input.getName(), e.getCause()));
		}
		// The document is fetched only after connect succeeded, because the provider only holds
		// documents for connected inputs.
		IDocument document = documentProvider.getDocument(input);
		this.documents.put(input, document);
		return document;
	}
	
	public IDocument getDefaultDocument() {
		return getDocument(editor.getEditorInput());
	}

	public IDocument getDocument(IEditorInput input) {
		return documents.get(input);
	}

	public IDocumentProvider getDocumentProvider() {
		return documentProvider;
	}

	public void synchronize(IEditorInput input) {
		// Providers without this extension are left alone, and a failure is only logged.
		if (documentProvider instanceof IDocumentProviderExtension) {
			try {
				((IDocumentProviderExtension) documentProvider).synchronize(input);
			} catch (CoreException e) {
				logger.error("Failed to synchronize editor input", e);
			}
		}
	}

	public IUndoContext getUndoContext() {
		return undoContext;
	}

	public void execute(IUndoableOperation operation) {
		// The context must be added before execute so that undo and redo here find the operation
		// and historyNotification marks the editor dirty.
		operation.addContext(undoContext);
		try {
			OperationHistoryFactory.getOperationHistory().execute(operation, null, editor);
		} catch (ExecutionException e) {
			logger.error("Failed to execute operation", e);
		}
	}

	@Override
	public void undo() {
		try {
			OperationHistoryFactory.getOperationHistory().undo(undoContext, null, editor);
		} catch (ExecutionException e) {
			logger.error("Failed to undo", e);
		}
	}

	@Override
	public void redo() {
		try {
			OperationHistoryFactory.getOperationHistory().redo(undoContext, null, editor);
		} catch (ExecutionException e) {
			logger.error("Failed to redo", e);
		}
	}

	public void flushUndoContext() {
		// Drops both the undo and the redo entries for this editor's context only.
		OperationHistoryFactory.getOperationHistory().dispose(undoContext, true, true, true);
	}

	public void doSave(IProgressMonitor monitor, boolean overwrite) {
		doSave(monitor, editor.getEditorInput(), overwrite);
	}

	public void doSave(IProgressMonitor monitor, IEditorInput input, boolean overwrite) {
		// Check cancelation
		if (monitor.isCanceled()) {
			// A monitor cancelled earlier, for example by declining the conflict dialog, makes any
			// later save with it return at once.
			return;
		}
		SaveInputJob job = new SaveInputJob(input, overwrite);
		CoderUIJobRunner.getInstance().runUIJob("Saving " + input.getName(), editor.getSite().getShell(), job, true);

		// A null result counts as a failure in the checks below.
		IStatus status = job.getResult();

		// Only an OK result clears dirty. A user cancel, by the job or a CANCEL status, stays
		// silent. A not-synchronized CoreException opens the conflict dialog. Any other failure is
		// shown, and a null status with no exception becomes a generic error.
		if (status != null && status.isOK()) {
			editor.setDirty(false);
		} else if (!job.isCanceled() && (status == null || status.getSeverity() != IStatus.CANCEL)) {
			// Handle not synchronized exception
			if (job.exception != null && isNotSynchronizedException(input, job.exception)) {
				handleNotSyncException(monitor, input);
			} else if (status != null) {
				StatusManager.getManager().handle(status, StatusManager.SHOW | StatusManager.LOG);
			} else {
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "io.toro.coder.ui", "Failed to save"), 
						StatusManager.SHOW);
			}
		}
	}

	public void watch(IResource resource) {
		watchedResources.add(resource);
	}

	public void unwatch(IResource resource) {
		watchedResources.remove(resource);
	}

	public void dispose() {
		// Listeners are removed first so no later workspace or history event reaches this support;
		// without a provider, createDocument cannot have connected any input, so there is nothing
		// to disconnect.
		OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(historyListener);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
		if (documentProvider != null) {
			documents.keySet().forEach(input -> {
				documentProvider.disconnect(input);
			});
			documents.clear();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// This matches only the exact runtime class, and UndoManager maps to the editor rather
		// than to this object.
		if (adapter == getClass()) {
			return (T) this;
		} else if (adapter == UndoManager.class) {
			return (T) editor;
		} else if (adapter == IDocumentProvider.class) {
			return (T) documentProvider;
		}
		return null;
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		return editorSelection;
	}

	@Override
	public void setSelection(ISelection selection) {
		// Listeners are told on every call, even when the selection is unchanged or null, and the
		// event names the editor as its source.
		this.editorSelection = selection;
		SelectionChangedEvent event = new SelectionChangedEvent(editor, editorSelection);
		selectionListeners.forEach(l -> l.selectionChanged(event));
	}

	private void resourceChanged(IResourceChangeEvent event) {
		// Returns early when nothing is watched, before any delta is walked.
		if (watchedResources.isEmpty()) {
			return;
		}
		// Iterate over a copy, handling a change may watch or unwatch resources
		for (IResource resource : new ArrayList<>(watchedResources)) {
			// findMember gives null when this event does not touch the resource.
			IResourceDelta delta = event.getDelta().findMember(resource.getFullPath());
			if (delta == null) {
				continue;
			}
			if (delta.getKind() == IResourceDelta.REMOVED) {
				// A removal flagged MOVED_TO is a rename or move; without the flag it is a plain
				// delete.
				if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
					// File moved
					FileEditorInput oldInput = new FileEditorInput((IFile) resource);
					if (documents.containsKey(oldInput)) {
						// Move document by calling the provider
						CoderResourceUtil.findFile(delta.getMovedToPath().toString()).ifPresent(newFile -> {
							// Move document
							handleEditorInputChanged(oldInput, new FileEditorInput(newFile));
						});
					}
					// The editor is told of the move whether or not a document was cached or the
					// target file was found.
					editor.resourceMoved(resource, delta.getMovedToPath());
				} else {
					editor.resourceDeleted(delta.getResource());
				}
			} else if (delta.getKind() == IResourceDelta.CHANGED && (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
				editor.resourceChanged(delta.getResource());
				FileEditorInput input = new FileEditorInput((IFile) resource);
				// A document still in sync with its file needs no reload, so only out-of-sync
				// cached documents go on.
				if (documents.containsKey(input) && documentProvider instanceof IDocumentProviderExtension3
						&& !((IDocumentProviderExtension3) documentProvider).isSynchronized(input)) {
					// Passing the same input twice makes moved false, so the editor asks the user
					// before reloading.
					handleEditorInputChanged(input, input);
				}
			}
		}
	}

	private void handleEditorInputChanged(IEditorInput oldInput, IEditorInput newInput) {
		// Different files mean a move, e.g. a.txt renamed to b.txt gives true, while a content
		// reload of the same file gives false.
		final boolean moved = !Objects.equals(ResourceUtil.getFile(oldInput), ResourceUtil.getFile(newInput));
		if (editor.shouldReloadInput(oldInput, moved)) {
			// The old state is dropped before connecting, so if connect fails neither input has a
			// cached document and the failure is only logged.
			unwatch(ResourceUtil.getFile(oldInput));
			documentProvider.disconnect(oldInput);
			documents.remove(oldInput);
			try {
				documentProvider.connect(newInput);
				documents.put(newInput, documentProvider.getDocument(newInput));
				watch(ResourceUtil.getFile(newInput));
				// Watching starts before the editor is told, and the editor receives the document
				// just cached.
				editor.editorInputChanged(newInput, documents.get(newInput), moved);
			} catch (CoreException e) {
				logger.error("Failed to retrieve new document", e);
			}
		}
	}

	private void historyNotification(OperationHistoryEvent event) {
		// Events for other contexts are ignored; the dirty update is posted to the display thread
		// with asyncExec.
		if (event.getOperation().hasContext(undoContext)) {
			editor.getSite().getShell().getDisplay().asyncExec(() -> {
				final int type = event.getEventType();
				switch (type) {
				case OperationHistoryEvent.DONE:
				case OperationHistoryEvent.REDONE:
					setDirty(true);
					break;
				case OperationHistoryEvent.UNDONE:
					// Undoing back to an empty undo stack from a dirty state clears dirty, e.g.
					// one edit then one undo; any other undo sets dirty, including one right after
					// a save.
					if (editor.isDirty() && !OperationHistoryFactory.getOperationHistory().canUndo(undoContext)) {
						setDirty(false);
					} else {
						setDirty(true);
					}
					break;
				default:
					break;
				}
			});
		}
	}
	
	private void handleNotSyncException(IProgressMonitor monitor, IEditorInput input) {
		// Confirming retries with overwrite true, writing over the change on disk; declining
		// cancels the monitor so the save ends as cancelled.
		if (DialogUtil.openSaveConflictDialog(editor.getSite().getShell(), input.getName())) {
			doSave(monitor, input, true);
		} else {
			monitor.setCanceled(true);
		}
	}

	private void setDirty(boolean dirty) {
		editor.setDirty(dirty);
	}

	private boolean isSync(IEditorInput input) {
		if (documentProvider instanceof IDocumentProviderExtension3) {
			return ((IDocumentProviderExtension3) documentProvider).isSynchronized(input);
		}
		return false;
	}
	
	private boolean isNotSynchronizedException(IEditorInput input, CoreException ex) {
		// Without extension 5 no error counts as a sync conflict, so every failure goes to the
		// status manager.
		if (documentProvider instanceof IDocumentProviderExtension5) {
			return ((IDocumentProviderExtension5) documentProvider).isNotSynchronizedException(input, ex);
		}
		return false;
	}

	/**
	 * Saves one input's cached document and keeps a caught CoreException so doSave can test it for
	 * a sync conflict.
	 */
	private class SaveInputJob extends AbstractCoderJob<IStatus> {
		private IEditorInput input;
		private boolean overwrite;

		private CoreException exception;

		public SaveInputJob(IEditorInput input, boolean overwrite) {
			this.input = input;
			this.overwrite = overwrite;
		}

		@Override
		public IStatus executeJob(IProgressMonitor monitor) throws Exception {
			// getDocument reads the cache, so an input never passed to createDocument is saved
			// with a null document.
			documentProvider.saveDocument(monitor, input, getDocument(input), overwrite);
			return Status.OK_STATUS;
		}

		@Override
		public IStatus handleException(IProgressMonitor monitor, Throwable ex) {
			// Other failures get a multi-status and leave exception null, so they are shown and
			// never treated as conflicts.
			if (ex instanceof CoreException) {
				exception = (CoreException) ex;
				return exception.getStatus();
			}
			return ExceptionUtil.createMultiStatus("Failed to save", ex);
		}
	}
}
