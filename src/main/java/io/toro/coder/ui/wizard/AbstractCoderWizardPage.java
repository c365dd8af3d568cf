/*
 * Base wizard page whose control comes from the subclass's createPage, with shared helpers for a
 * file-open dialog, name checks and setting the error message. Each check writes its result
 * through updateErrorMessage, so the page is complete exactly when no error is shown. That same
 * call refreshes the wizard's buttons, including Finish via canFinish.
 */
package io.toro.coder.ui.wizard;

import java.util.Optional;

import javax.lang.model.SourceVersion;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public abstract class AbstractCoderWizardPage extends WizardPage implements CoderWizardPage {

    protected AbstractCoderWizardPage(String pageName, String title, String description) {
        super(pageName);
        setTitle(title);
        setDescription(description);
    }

    @Override
    public void createControl(Composite parent) {
        setControl(createPage(parent));
    }

    @Override
    public CoderWizard getCoderWizard() {
        // The cast requires the page to belong to a wizard that implements CoderWizard.
        return (CoderWizard) getWizard();
    }

    @Override
    public Optional<String> browse(String initialPath, String... fileExtensions) {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
        fileDialog.setFilterExtensions(fileExtensions);
        fileDialog.setText("Select a File");
        if (initialPath != null) {
            fileDialog.setFileName(initialPath);
        }
        // Empty when the user cancels the dialog, because FileDialog.open returns null then.
        return Optional.ofNullable(fileDialog.open());
    }


    @Override
    public boolean isValidFileName(String name) {
        String errorMessage = null;
        if (StringUtils.isBlank(name)) {
            errorMessage = "Name cannot be blank";
        } else if (!SourceVersion.isName(name)) {
            errorMessage = String.format("'%s' is not valid name", name);
        }

        // Called even on success, so any earlier error is cleared and the page is marked complete.
        updateErrorMessage(errorMessage);
        if (errorMessage == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isFileExists(IFolder folder, String fileName, String type) {
        // Example: fileName 'Foo' and type 'groovy' check whether Foo.groovy exists in the folder.
        if (folder.getFile(new Path(fileName).addFileExtension(type)).exists()) {
            updateErrorMessage(String.format("File with name '%s.%s' already exists", fileName, type));
        } else {
            updateErrorMessage(null);
        }

        // The message was set just above, so a non-null message here means the file exists.
        if (getErrorMessage() != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void updateErrorMessage(String errorMessage) {

        this.setErrorMessage(errorMessage);
        setPageComplete(errorMessage == null);
        // getContainer can be null before the page is shown in a dialog, and the button refresh is
        // skipped then.
        if (this.getContainer() != null) {
            this.getContainer().updateButtons();
        }

    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // setFocus is an empty hook here. A subclass can override it to focus a control each time
        // the page becomes visible.
        if (visible) {
            setFocus();
        }
    }

    protected void setFocus() {

    }

    protected abstract Composite createPage(Composite parent);

}
