/*
 * Loads the user texts from the messages properties bundle into the public static fields when the
 * class is first used. The methods return those texts, and for texts that take an argument they
 * fill the placeholder through NLS.bind.
 */
package io.toro.coder.messages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

/**
 * Shared user-visible texts of Coder, read from {@code messages.properties}.
 */
public final class Messages extends NLS {

    private static final String BUNDLE_NAME = "io.toro.coder.messages.messages";

    public static String add;
    public static String edit;
    public static String delete;
    public static String cannotBeBlank;
    public static String alreadyExists;
    public static String unableToSave;
    public static String unableToSaveMsg;
    public static String cannotRetrieveFileContent;
    public static String fileDoesNotExist;

    static {
        // NLS sets each public static String field whose name matches a key in the bundle, so the
        // field names have to match the property keys.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

    public static String add() {
        return add;
    }

    public static String edit() {
        return edit;
    }

    public static String delete() {
        return delete;
    }

    public static String cannotBeBlank(String label) {
        return NLS.bind(cannotBeBlank, label);
    }

    public static String alreadyExists(String label) {
        return NLS.bind(alreadyExists, label);
    }

    public static String unableToSave() {
        return unableToSave;
    }

    public static String unableToSaveMsg() {
        return unableToSaveMsg;
    }

    public static String cannotRetrieveFileContent(String projectName) {
        return NLS.bind(cannotRetrieveFileContent, projectName);
    }

    public static String fileDoesNotExist(IPath path) {
        // The path is bound through its string form.
        return NLS.bind(fileDoesNotExist, path);
    }
}
