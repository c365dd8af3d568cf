package io.toro.coder.ui.util;

import com.google.common.base.Objects;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

import java.util.Iterator;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.ide.ResourceUtil;

/**
 * Workbench utility functions
 *
 */
public abstract class WorkbenchUtil {

    /**
     * The class is abstract and its only constructor is private, so it cannot be instantiated or
     * subclassed from outside; use its static methods.
     */
    private WorkbenchUtil() {
    }

    /**
     * Gets the active {@link IWorkbenchWindow}.
     *
     * @return an {@link Optional<IWorkbenchWindow>} result
     */
    public static Optional<IWorkbenchWindow> getActiveWindow() {
        // PlatformUI.getWorkbench throws IllegalStateException before the workbench exists, so the
        // running check must come first.
        if (PlatformUI.isWorkbenchRunning()
                && PlatformUI.getWorkbench() != null) {
            // There is no active window when none has focus or when this is called off the UI
            // thread, so the result may be empty.
            return Optional.ofNullable(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Gets the active {@link IWorkbenchPage} from the active {@link IWorkbenchWindow}.
     *
     * @return an {@link Optional<IWorkbenchPage>} result
     */
    public static Optional<IWorkbenchPage> getActivePage() {
        // This repeats the checks from getActiveWindow so that each getter can run on its own
        // without throwing before the workbench starts.
        if (PlatformUI.isWorkbenchRunning()
                && PlatformUI.getWorkbench() != null
                && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
            return Optional.ofNullable(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Open a {@link IFileEditorInput} in an editor.
     *
     * @param input {@link IFileEditorInput} through which to open editor
     *
     * @return {@link Optional<IEditorPart>} result of opening editor; empty if not found
     */
    public static Optional<IEditorPart> openEditor(final IFileEditorInput input) {
        // If the workbench is not running, no editor can open and the result is empty.
        if (PlatformUI.isWorkbenchRunning()) {
            IFile file = input.getFile();
            // contentType stays null when there is no file or its content description cannot be
            // read; the lookup then matches on the file name alone.
            IContentType contentType = null;
            if (file != null) {
                try {
                    if (file.getContentDescription() != null) {
                        contentType = file.getContentDescription().getContentType();
                    }
                } catch (CoreException e) {
                }
            }

            // The default editor is chosen from the file name plus the content type when known.
            // With no registered default the result is empty and nothing opens.
            IEditorDescriptor editorDesc = PlatformUI.getWorkbench().getEditorRegistry()
                    .getDefaultEditor(input.getFile().getName(), contentType);
            if (editorDesc == null) {
                return Optional.empty();
            }
            return openEditor(input, editorDesc.getId());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Open an {@link IEditorInput} in an editor.
     *
     * @param input    {@link IEditorInput} through which to open editor
     * @param editorId ID of the editor to open
     *
     * @return {@link Optional<IEditorPart>} result of opening editor; empty if not found
     */
    public static Optional<IEditorPart> openEditor(final IEditorInput input, final String editorId) {
        // The editor opens in the active window's active page. If that window has no page, one is
        // opened with a null input. With no active window the result is empty.
        Optional<IWorkbenchWindow> activeWindow = getActiveWindow();
        IWorkbenchPage page = null;
        if (activeWindow.isPresent()) {
            if (activeWindow.get().getActivePage() == null) {
                try {
                    page = activeWindow.get().openPage(null);
                } catch (WorkbenchException e) {
                    e.printStackTrace();
                }
            } else {
                page = activeWindow.get().getActivePage();
            }
        }
        if (page != null) {
            try {
                // Failure to create the editor is printed and reported as an empty result, not
                // rethrown.
                return Optional.ofNullable(page.openEditor(input, editorId));
            } catch (PartInitException e) {
                e.printStackTrace();
            }
        }

        return Optional.empty();
    }

    /**
     * Get the {@link IEditorPart} that matches an {@link IEditorInput}, return if found.
     *
     * @param input   {@link IEditorInput} from which to get {@link IEditorPart}
     * @param restore set true if the editor must be restored if it is not already
     *
     * @return {@link Optional<IEditorPart>} result of getting editor; empty if not found
     */
    public static Optional<IEditorPart> findEditor(final IEditorInput input, final boolean restore) {
        // Searches every page of every window, and the first reference whose input equals the
        // given one wins. input must not be null.
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench != null) {
            for (final IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
                for (final IWorkbenchPage page : window.getPages()) {
                    for (final IEditorReference editorRef : page.getEditorReferences()) {
                        try {
                            if (input.equals(editorRef.getEditorInput())) {
                                // With restore false, an editor that has not been materialised yet
                                // yields null, and so an empty result.
                                return Optional.ofNullable(editorRef.getEditor(restore));
                            }
                        } catch (PartInitException e) {
                            // swallow exception trying to get the input of one editor reference
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Get the active workbench part from the active page.
     *
     * @return {@link Optional} result of getting active workbench part
     */
    public static Optional<IWorkbenchPart> getActivePart() {
        Optional<IWorkbenchPage> page = getActivePage();
        if (page.isPresent()) {
            return Optional.ofNullable(page.get().getActivePart());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Get the active part for a specific view in the active page.
     *
     * @param partId ID of {@link IWorkbenchPart} to find
     *
     * @return {@link Optional} result of getting specific active part
     */
    public static Optional<IWorkbenchPart> getActivePart(final String partId) {
        // Objects.equal is null-safe, so a null partId matches only a part whose site id is also
        // null.
        Optional<IWorkbenchPart> part = getActivePart();
        if (part.isPresent() && Objects.equal(part.get().getSite().getId(), partId)) {
            return part;
        } else {
            return Optional.empty();
        }
    }

    /**
     * Get the active editor part in the active page.
     *
     * @return {@link Optional} result of getting active editor part
     */
    public static Optional<IEditorPart> getActiveEditor() {
        // The active editor can be present while another part, such as a view, has focus.
        Optional<IWorkbenchPage> page = getActivePage();
        if (page.isPresent()) {
            return Optional.ofNullable(page.get().getActiveEditor());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Get the active editor part for a specific editor in the active page.
     *
     * @param editorId ID of {@link IEditorPart} to find
     *
     * @return {@link Optional} result of getting specific active editor part
     */
    public static Optional<IEditorPart> getActiveEditor(final String editorId) {
        Optional<IWorkbenchPage> page = getActivePage();
        if (page.isPresent()) {
            IEditorPart part = page.get().getActiveEditor();
            // This checks only the page's active editor; a matching editor that is open but not
            // active gives an empty result.
            if (part != null
                    && part.getEditorSite() != null
                    && Objects.equal(part.getEditorSite().getId(), editorId)) {
                return Optional.of(part);
            }
        }

        return Optional.empty();
    }

    /**
     * Get the active editor part for a specific editor in the active page and cast it to the given class.
     *
     * @param editorId    ID of {@link IEditorPart} to find
     * @param editorClass class reference of cast-to class
     * @param <T>         type of cast
     *
     * @return {@link Optional} result of getting specific active editor part for the class type requested
     */
    public static <T> Optional<T> getActiveEditor(final String editorId, final Class<T> editorClass) {
        Optional<IEditorPart> activeEditor = getActiveEditor(editorId);
        // If the id matches but the editor is not an instance of editorClass, the result is empty
        // rather than a ClassCastException.
        if (activeEditor.isPresent() && editorClass.isInstance(activeEditor.get())) {
            return Optional.of(editorClass.cast(activeEditor.get()));
        }

        return Optional.empty();
    }

    /**
     * Find the view part for a specific view id in the active page, optionally showing it.
     *
     * @param viewPartId   ID of {@link IViewPart} to find
     * @param showIfHidden specified if the view part should be shown
     *
     * @return {@link Optional} result of finding specific view part
     */
    public static Optional<IViewPart> findView(final String viewPartId, final boolean showIfHidden) {
        Optional<IWorkbenchPage> page = getActivePage();
        if (page.isPresent()) {
            // findView does not create the view. A view not yet open in the page stays empty, even
            // with showIfHidden set.
            IViewPart part = page.get().findView(viewPartId);
            if (part != null
                    && part.getViewSite() != null
                    && Objects.equal(part.getViewSite().getId(), viewPartId)) {
                if (showIfHidden) {
                    try {
                        page.get().showView(viewPartId);
                    } catch (PartInitException e) {
                        // If showing the view fails, the result is empty even though the view was
                        // found.
                        return Optional.empty();
                    }
                }
                return Optional.of(part);
            }
        }

        return Optional.empty();
    }

    /**
     * Show a view part for a specific view id in the active page.
     *
     * @param viewPartId ID of {@link IViewPart} to show
     *
     * @return {@link Optional} result of showing specific view part
     */
    public static Optional<IViewPart> showView(final String viewPartId) {
        Optional<IWorkbenchPage> page = getActivePage();
        if (page.isPresent()) {
            try {
                // Unlike findView, showView creates the view if needed and activates it.
                return Optional.of(page.get().showView(viewPartId));
            } catch (PartInitException e) {
                return Optional.empty();
            }
        }

        return Optional.empty();
    }

    /**
     * Switch perspective for the active page, if needed.
     *
     * @param shell         root {@link Shell} for the workbench
     * @param message       message to display to user when asking for perspective switch
     * @param perspectiveId perspective id to switch to
     *
     * @return true if the user confirmed the switch, false otherwise
     */
    public static boolean switchPerspective(final Shell shell, final String message, final String perspectiveId) {
        // The question is asked on every call, even when the page is already in the target
        // perspective. The return value is the user's answer, not whether a switch took place.
        boolean open = MessageDialog.openQuestion(shell, "Confirm Perspective Switch", message);
        if (open) {
            // This requires an active window with an active page and a current perspective, so it
            // must run on the UI thread.
            IWorkbenchPage page = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow()
                    .getActivePage();
            if (!page.getPerspective().getId().equals(perspectiveId)) {
                IPerspectiveDescriptor descriptor = PlatformUI.getWorkbench()
                        .getPerspectiveRegistry()
                        .findPerspectiveWithId(perspectiveId);
                page.setPerspective(descriptor);
            }
        }

        return open;
    }

    /**
     * Get the active resource from the active selection, active editor part, or selected resource, in that order.
     *
     * @return {@link Optional} result of getting active resource
     */
    public static Optional<IResource> getActiveResource() {
        // Order of precedence: the active part's selection, then the active editor's file, then
        // the window selection. The first IResource element wins and other elements are skipped.
        Optional<IWorkbenchPart> activePart = getActivePart();
        if (activePart.isPresent()
                && activePart.get().getSite() != null
                && activePart.get().getSite().getSelectionProvider() != null) {
            ISelection selection = activePart.get()
                    .getSite()
                    .getSelectionProvider()
                    .getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                for (Object element : structuredSelection.toList()) {
                    if (element instanceof IResource) {
                        return Optional.of((IResource) element);
                    }
                }
            }
        }

        // try to get active resource from active editor
        Optional<IEditorPart> activeEditor = getActiveEditor();
        // Only file-based editor inputs give a resource; other inputs fall through to the window
        // selection.
        if (activeEditor.isPresent() && activeEditor.get().getEditorInput() instanceof IFileEditorInput) {
            return Optional.ofNullable(ResourceUtil.getFile(activeEditor.get().getEditorInput()));
        }

        // try to get selected resource
        return getSelectedResource();
    }

    /**
     * Get the selected resource from the {@link ISelectionService}.
     *
     * @return {@link Optional} result of getting selected resource
     */
    public static Optional<IResource> getSelectedResource() {
        // The window-wide selection service reports the selection of the active part, or the last
        // part that provided one.
        ISelectionService selectionService = getActiveWindow()
                .map(window -> window.getService(ISelectionService.class))
                .orElse(null);
        if (selectionService != null) {
            ISelection selection = selectionService.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                for (Object element : structuredSelection.toList()) {
                    if (element instanceof IResource) {
                        return Optional.of((IResource) element);
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Get the active folder from the active resource.
     *
     * @return {@link Optional} result of getting active folder
     */
    public static Optional<IFolder> getActiveFolder() {
        // Only an actual folder counts. A selected file gives an empty result, not its parent
        // folder.
        Optional<IResource> resource = WorkbenchUtil.getActiveResource();
        return resource.isPresent() && resource.get() instanceof IFolder
                ? Optional.of((IFolder) resource.get())
                : Optional.empty();
    }

    /**
     * Get the selected folder from the selected resource.
     *
     * @return {@link Optional} result of getting selected folder
     */
    public static Optional<IFolder> getSelectedFolder() {
        // This uses only the window selection, unlike getActiveFolder, which first checks the
        // active part and editor.
        Optional<IResource> resource = WorkbenchUtil.getSelectedResource();
        return resource.isPresent() && resource.get() instanceof IFolder
                ? Optional.of((IFolder) resource.get())
                : Optional.empty();
    }

    /**
     * Get the active file from the active resource.
     *
     * @return {@link Optional} result of getting active file
     */
    public static Optional<IFile> getActiveFile() {
        Optional<IResource> resource = WorkbenchUtil.getActiveResource();
        return resource.isPresent() && resource.get() instanceof IFile
                ? Optional.of((IFile) resource.get())
                : Optional.empty();
    }

    /**
     * Get the selected file from the selected resource.
     *
     * @return {@link Optional} result of getting selected file
     */
    public static Optional<IFile> getSelectedFile() {
        Optional<IResource> resource = WorkbenchUtil.getSelectedResource();
        return resource.isPresent() && resource.get() instanceof IFile
                ? Optional.of((IFile) resource.get())
                : Optional.empty();
    }

    /**
     * Get the active {@link IntegrateInstance} from the active resource.
     *
     * @return {@link Optional} result of getting active integrate instance.
     */
    public static Optional<IntegrateInstance> getActiveIntegrateInstance() {
        Optional<IResource> resource = WorkbenchUtil.getActiveResource();
        if (resource.isPresent()) {
            // Any resource inside the project resolves to the same instance.
            IProject project = resource.get().getProject();
            if (CoderResourceUtil.isIntegrateInstanceProject(project)) {
                IntegrateInstanceStore instanceStore = CoderServiceUtil.getBundleService(IntegrateInstanceStore.class);
                // The instance is found by project name; the store's Optional is returned as is,
                // so it is empty when no instance has that name.
                return instanceStore.getInstanceByName(project.getName());
            }
        }

        return Optional.empty();
    }
}
