package io.toro.coder.filesystem.resources;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

import java.util.Optional;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The file and folder rules of a Coder workspace:
 * <pre>
 * &lt;instance&gt;/                 Integrate instance project: an open project named after an instance in the store
 *   &lt;package&gt;/                Integrate package: any top-level folder; the one named "core" is the core package
 *     code/                    code folder (Java sources); every folder below it is a code package folder
 *       a/b/Name.java          code file: a *.java file anywhere below a code folder
 *     groovy/                  Groovy folder; every folder below it is a Groovy package folder
 *       a/b/Name.groovy        Groovy file: a *.groovy file anywhere below a Groovy folder
 * </pre>
 */
public final class CoderResourceUtil {

    public static final String CORE_PACKAGE = "core";
    public static final String CODE_FOLDER = "code";
    public static final String GROOVY_FOLDER = "groovy";
    public static final String CODE_EXTENSION = "java";
    public static final String GROOVY_EXTENSION = "groovy";

    private CoderResourceUtil() {
    }

    public static boolean isIntegrateInstanceProject(IProject project) {
        IntegrateInstanceStore store = CoderServiceUtil.getBundleService(IntegrateInstanceStore.class);
        return project != null && project.isOpen() && store != null
            && store.getInstanceByName(project.getName()).isPresent();
    }

    public static boolean isIntegratePackage(IFolder folder) {
        return folder.getParent() instanceof IProject && isIntegrateInstanceProject((IProject) folder.getParent());
    }

    public static boolean isIntegrateCorePackage(IFolder folder) {
        return CORE_PACKAGE.equals(folder.getName()) && isIntegratePackage(folder);
    }

    public static boolean isCodeFolder(IFolder folder) {
        return isSourceFolder(folder, CODE_FOLDER);
    }

    public static boolean isGroovyFolder(IFolder folder) {
        return isSourceFolder(folder, GROOVY_FOLDER);
    }

    public static boolean isCodePackageFolder(IFolder folder) {
        return isBelowSourceFolder(folder, CODE_FOLDER);
    }

    public static boolean isGroovyPackageFolder(IFolder folder) {
        return isBelowSourceFolder(folder, GROOVY_FOLDER);
    }

    public static boolean isCodeFile(IFile file) {
        return CODE_EXTENSION.equals(file.getFileExtension()) && isBelowSourceFolder(file, CODE_FOLDER);
    }

    public static boolean isGroovyFile(IFile file) {
        return GROOVY_EXTENSION.equals(file.getFileExtension()) && isBelowSourceFolder(file, GROOVY_FOLDER);
    }

    /**
     * @return the existing workspace file at the given full path, if any
     */
    public static Optional<IFile> findFile(String fullPath) {
        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(fullPath);
        return resource instanceof IFile ? Optional.of((IFile) resource) : Optional.empty();
    }

    private static boolean isSourceFolder(IFolder folder, String name) {
        return name.equals(folder.getName()) && folder.getParent() instanceof IFolder
            && isIntegratePackage((IFolder) folder.getParent());
    }

    private static boolean isBelowSourceFolder(IResource resource, String name) {
        for (IContainer parent = resource.getParent(); parent instanceof IFolder; parent = parent.getParent()) {
            if (isSourceFolder((IFolder) parent, name)) {
                return true;
            }
        }
        return false;
    }
}
