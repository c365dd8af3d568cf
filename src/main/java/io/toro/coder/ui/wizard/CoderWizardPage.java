/*
 * Helpers exposed by Coder wizard pages: reach the owning wizard, pick a file, and validate names
 * while updating the page's error message.
 */
package io.toro.coder.ui.wizard;

import java.util.Optional;

import org.eclipse.core.resources.IFolder;

public interface CoderWizardPage {

    CoderWizard getCoderWizard();

    Optional<String> browse(String initialPath, String... fileExtensions);

    boolean isValidFileName(String name);

    boolean isFileExists(IFolder folder, String fileName, String type);

    void updateErrorMessage(String errorMessage);
}
