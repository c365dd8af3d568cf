package io.toro.coder.ui.wizard;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.http.CoderHttpService;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.INewWizard;

/**
 *
 * An interface for a wizard provided to manipulate workspace resource.
 * <p>
 * Wizard pages can retrieve workbench services using the {@link #getService(Class)} method,
 * which delegates the call to the workbench passed to the wizard's init method.
 *
 */
public interface CoderWizard extends IWizard, INewWizard, IImportWizard, IExportWizard {

    <T> T getService(Class<T> service);

    /**
     * Creates the file with the given bytes and reports failure as a CoreException.
     */
    void createFile(IFile file, byte[] bytes) throws CoreException;

    /**
     * Same as the byte version, taking the contents as text.
     */
    void createFile(IFile file, String contents) throws CoreException;

    void openFileInEditor(IFile file);

    /**
     * Empty when no qualifying folder was found at init.
     */
    Optional<IFolder> getSelectedFolder();

    Optional<IFile> getSelectedFile();

    /**
     * Empty unless the active folder is a package other than the core package.
     */
    Optional<IFolder> getSelectedPackage();

    /**
     * Empty when no instance was given and none is active.
     */
    Optional<IntegrateInstance> getIntegrateInstance();

    IntegrateInstanceStore getIntegrateInstanceStore();

    CoderHttpService getHttpService();

    IntegrateInstanceManager getIntegrateInstanceManager();

}
