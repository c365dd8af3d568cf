package io.toro.coder.ui.util;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Common dialogs and dialog labels.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * Asks whether to reload a file that changed outside the editor.
     *
     * @return true to reload the file
     */
    public static boolean openFileChangedDialog(Shell shell, String name) {
        return MessageDialog.openQuestion(shell, "File Changed", "The file '" + name
                + "' has been changed on the file system. Do you want to replace the editor contents with these changes?");
    }

    /**
     * Asks whether to overwrite a file that changed outside the editor while saving it.
     *
     * @return true to overwrite the file
     */
    public static boolean openSaveConflictDialog(Shell shell, String name) {
        return MessageDialog.openQuestion(shell, "Update Conflict", "The file '" + name
                + "' has been changed on the file system. Do you want to overwrite the changes made on the file system?");
    }

    /**
     * @return the OK button label with its Ctrl+Return (Cmd+Return on Mac) shortcut
     */
    public static String getOkMod1ReturnButtonLabel() {
        KeyStroke mod1Return = KeyStroke.getInstance(SWT.MOD1, SWT.CR);
        return IDialogConstants.OK_LABEL + " (" + SWTKeySupport.getKeyFormatterForPlatform().format(mod1Return) + ")";
    }
}
