/*
 * Base wizard that, when the workbench calls init, works out the context in which a new file
 * should be created: the active code or Groovy file, a target folder, an Integrate package folder
 * and an Integrate instance. init also looks up shared services from the workbench. Pages read
 * that context through the CoderWizard getters, call createFile to run an undoable file-creation
 * operation in the wizard container, and then call openFileInEditor. init must run before
 * getService or any getter, since the workbench and the context fields are set there. Finish is
 * enabled only when the page currently shown is complete.
 */
package io.toro.coder.ui.wizard;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.CoderHttpService;
import io.toro.coder.ipackage.api.IntegratePackageManager;
import io.toro.coder.ui.util.WorkbenchUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.undo.CreateFileOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;

@SuppressWarnings("restriction")
public abstract class AbstractCoderWizard extends Wizard implements CoderWizard {

    protected IStructuredSelection selection;

    /**
     * These Optional fields are null until init assigns them.
     */
    protected Optional<IFolder> selectedFolder;
    protected Optional<IFolder> selectedPackage;
    protected Optional<IFile> selectedFile;
    /**
     * May be set through setIntegrateInstance before init; init then keeps a present value instead
     * of the active instance.
     */
    protected Optional<IntegrateInstance> integrateInstance;
    protected IWorkbench workbench;

    protected IntegrateInstanceStore integrateInstanceStore;
    protected CoderHttpService httpService;
    protected IntegrateInstanceManager instanceManager;
    protected IntegratePackageManager packageManager;

    public AbstractCoderWizard(String title, ImageDescriptor imageDescriptor) {
        setWindowTitle(title);
        setDefaultPageImageDescriptor(imageDescriptor);
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
        this.selection = selection;
        // workbench must already be assigned here, because getService reads this.workbench.
        this.packageManager = getService(IntegratePackageManager.class);

        // The active file from WorkbenchUtil counts only if it is a code or Groovy file. The
        // selection is not consulted when choosing the file.
        selectedFile = WorkbenchUtil.getActiveFile()
            .filter(file -> CoderResourceUtil.isCodeFile(file) || CoderResourceUtil.isGroovyFile(file));

        // The first match wins: a selected code or Groovy folder or package folder, then the
        // active folder passing the same test, then the selected file's parent.
        if (selection != null && selection.getFirstElement() instanceof IFolder) {
            IFolder folder = (IFolder) selection.getFirstElement();

            if (CoderResourceUtil.isCodeFolder(folder) || CoderResourceUtil.isGroovyFolder(folder)
                || CoderResourceUtil.isCodePackageFolder(folder) || CoderResourceUtil.isGroovyPackageFolder(folder)) {
                selectedFolder = Optional.of(folder);
            }
        }

        // The null check is needed because selectedFolder is assigned above only when the
        // selection qualifies.
        if (selectedFolder == null || !selectedFolder.isPresent()) {
            selectedFolder = WorkbenchUtil.getActiveFolder()
                .filter(folder -> CoderResourceUtil.isCodeFolder(folder) || CoderResourceUtil.isGroovyFolder(folder)
                    || CoderResourceUtil.isCodePackageFolder(folder) || CoderResourceUtil.isGroovyPackageFolder(folder));

        }

        if (!selectedFolder.isPresent()) {
            selectedFile.ifPresent(file -> {
                // ofNullable gives an empty Optional when the parent is null.
                selectedFolder = Optional.ofNullable((IFolder) file.getParent());
            });
        }

        // Taken only from the active folder, regardless of the selection. Core Integrate packages
        // are excluded.
        selectedPackage = WorkbenchUtil.getActiveFolder()
            .filter(folder -> (!CoderResourceUtil.isIntegrateCorePackage(folder)
                && CoderResourceUtil.isIntegratePackage(folder)));

        if (integrateInstance == null || !integrateInstance.isPresent()) {
            integrateInstance = WorkbenchUtil.getActiveIntegrateInstance();
        }

        this.httpService = getService(CoderHttpService.class);
        this.instanceManager = getService(IntegrateInstanceManager.class);
        // The store is read from the instance manager once, during init.
        this.integrateInstanceStore = instanceManager.getIntegrateInstanceStore();
    }


    @Override
    public boolean canFinish() {
        // Finish depends only on the page currently shown, not on the wizard's other pages.
        IWizardPage currentPage = getContainer().getCurrentPage();
        if (currentPage != null) {
            return currentPage.isPageComplete();
        }
        return false;
    }

    @Override
    public <T> T getService(Class<T> service) {
        return this.workbench.getService(service);
    }

    @Override
    public void createFile(IFile file, byte[] bytes) throws CoreException {
        // With no link location, a regular file is created holding the given bytes. The label
        // names the undoable operation.
        CreateFileOperation fileOp = new CreateFileOperation(file, null, new ByteArrayInputStream(bytes),
            "Creating file");

        // The ExecutionException is wrapped in an InvocationTargetException so it can leave the
        // runnable, and it is rethrown below as a CoreException.
        IRunnableWithProgress runnable = (monitor) -> {
            try {
                fileOp.execute(monitor, WorkspaceUndoUtil.getUIInfoAdapter(getShell()));
            } catch (ExecutionException e1) {
                e1.printStackTrace();
                throw new InvocationTargetException(e1);
            }
        };

        try {
            // fork=true runs the operation off the UI thread, and cancelable=false means the user
            // cannot cancel it.
            getContainer().run(true, false, runnable);

        } catch (InvocationTargetException | InterruptedException e) {
            e.printStackTrace();
            // Callers see any failure, including an interruption, only as a CoreException with
            // ERROR severity that reuses the wrapped exception's message.
            throw new CoreException(new Status(IStatus.ERROR, "io.toro.coder.core", e.getMessage(), e));
        }
    }

    @Override
    public void openFileInEditor(IFile file) {
        // Nothing opens when there is no active page or the file does not exist. An editor
        // initialisation failure is only printed.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (page != null && file.exists()) {
            try {
                IDE.openEditor(page, file);
            } catch (PartInitException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void createFile(IFile file, String contents) throws CoreException {
        // String.getBytes() encodes the contents with the platform's default charset.
        createFile(file, contents.getBytes());
    }

    @Override
    public Optional<IFolder> getSelectedFolder() {
        return this.selectedFolder;
    }

    @Override
    public Optional<IFile> getSelectedFile() {
        return this.selectedFile;
    }

    @Override
    public Optional<IFolder> getSelectedPackage() {
        return this.selectedPackage;
    }

    @Override
    public Optional<IntegrateInstance> getIntegrateInstance() {
        return this.integrateInstance;
    }

    /**
     * A null argument gives an empty Optional.
     */
    public void setIntegrateInstance(IntegrateInstance integrateInstance) {
        this.integrateInstance = Optional.ofNullable(integrateInstance);
    }

    @Override
    public IntegrateInstanceStore getIntegrateInstanceStore() {
        return this.integrateInstanceStore;
    }

    @Override
    public CoderHttpService getHttpService() {
        return this.httpService;
    }

    @Override
    public IntegrateInstanceManager getIntegrateInstanceManager() {
        return this.instanceManager;
    }


}
