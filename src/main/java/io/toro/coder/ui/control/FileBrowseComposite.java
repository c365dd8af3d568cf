package io.toro.coder.ui.control;

import com.google.common.base.Preconditions;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Composite having a text field and a button to open a {@link FileDialog}
 * Responsible for file selection / update
 * 
 * 
 */
public class FileBrowseComposite extends Composite {

    /**
     * The text
     */
    private DropDetectingText text;

    /**
     * The button
     */
    private Button btnBrowse;

    /**
     * The default file name.
     */
    private String defaultFileName;

    /**
     * The extensions for a file type filter.
     */
    private String[] extensions;

    /**
     * The extension names for a file type filter
     */
    private String[] extensionNames;

    /**
     * The list of valid protocols. Default of new is "http" and "https".
     */
    public static String[] DEFAULT_PROTOCOLS = {"http", "https"};
    /**
     * Every instance starts by referencing the shared DEFAULT_PROTOCOLS array until
     * setValidProtocols replaces it.
     */
    private String[] validProtocols = DEFAULT_PROTOCOLS;

    public FileBrowseComposite(Composite parent, int style, Shell shell) {
        // The file dialog defaults to SWT.OPEN.
        this(parent, style, SWT.OPEN, shell);
    }

    /**
     * Constructor.
     * 
     * @param parent
     *            Parent composite
     * @param style
     *            SWT styles
     * @param fileDialogStyle
     *            Style of {@link FileDialog}
     * @param shell
     *            The shell to use as the parent of the file dialog
     */
    public FileBrowseComposite(Composite parent, int style, int fileDialogStyle, Shell shell) {
        super(parent, style);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        setLayout(gridLayout);

        // false: a dropped file fills in its path, not its contents.
        text = new DropDetectingText(this, SWT.BORDER, false);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        btnBrowse = new Button(this, SWT.NONE);
        btnBrowse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                FileDialog dialog = new FileDialog(shell, fileDialogStyle);

                // For a save dialog, the user must confirm choosing an existing file.
                dialog.setOverwrite(true);

                dialog.setFileName(defaultFileName);

                if (extensions != null) {
                    dialog.setFilterExtensions(extensions);
                }

                if (extensionNames != null) {
                    dialog.setFilterNames(extensionNames);
                }

                String file = dialog.open();
                // Null means the dialog was cancelled, and the text is left as it was.
                if (file != null) {
                    text.setText(file);
                }
            }
        });

        btnBrowse.setText("Browse...");

    }

    public String getDefaultFileName() {
        return defaultFileName;
    }

    public void setDefaultFileName(String defaultFileName) {
        this.defaultFileName = defaultFileName;
    }

    /**
     * Sets the message of the text field.
     * 
     * @param message
     *            The message
     */
    public void setMessage(String message) {
        if (message == null) {
            text.setMessage("");
        } else {
            text.setMessage(message);
        }
    }

    /**
     * Returns the message of the text field
     * 
     * @return The message
     */
    public String getMessage() {
        return text.getMessage();
    }

    /**
     * Returns the text control for adding modify listeners.
     * 
     * @return The text control
     */
    public Text getTextControl() {
        return text.getTextControl();
    }

    /**
     * Return the text from the field
     * 
     * @return The text from the fields
     */
    public String getText() {
        return text.getText();
    }

    /**
     * @return The browse button.
     */
    public Button getBrowseButton() {
        return btnBrowse;
    }

    /**
     * Gets the extensions used for the file type dialog filter
     * 
     * @return the extensions
     */
    public String[] getExtensions() {
        return extensions;
    }

    /**
     * Sets the extensions used for the file type dialog filter
     * 
     * @param extensions
     *            The extensions to set
     */
    public void setExtensions(String[] extensions) {
        this.extensions = extensions;
    }

    /**
     * Sets the extension names used for the file type dialog filter
     * 
     * @param extensionNames
     *            The extension names
     */
    public void setExtensionNames(String[] extensionNames) {
        this.extensionNames = extensionNames;
    }

    /**
     * Use this method to set the filter extensions and the corresponding names
     * displayed in the file browser.
     * 
     * @param extensionsWithNames
     *            The list of file extensions, each followed by the name of the
     *            filter.
     */
    public void setExtensionsAndNames(String[] extensionsWithNames) {
        if (extensionsWithNames != null) {
            // Entries alternate extension then name. For example, {"*.txt", "Text", "*.csv",
            // "CSV"} gives extensions {"*.txt", "*.csv"} and names {"Text", "CSV"}. An odd length
            // throws IllegalArgumentException.
            Preconditions.checkArgument(extensionsWithNames.length % 2 == 0, "array length must be even");

            extensions = new String[extensionsWithNames.length / 2];
            extensionNames = new String[extensionsWithNames.length / 2];

            int count = 0;
            for (int i = 0; i < extensionsWithNames.length; i++) {
                // count advances only after a name, so each extension and its name share one
                // index.
                if (i % 2 == 0) {
                    // even is extension
                    extensions[count] = extensionsWithNames[i];
                } else {
                    // odd is name
                    extensionNames[count++] = extensionsWithNames[i];
                }
            }
        } else {
            // Null clears both arrays, so the dialog shows no filter.
            extensions = null;
            extensionNames = null;
        }
    }

    /**
     * Sets the valid protocols to use for a URL. Protocol such as "http" or
     * "https"
     * 
     * @param validProtocols
     *            The list of valid protocols
     */
    public void setValidProtocols(String[] validProtocols) {
        this.validProtocols = validProtocols;
    }

    // inherit javadoc
    @Override
    public void setEnabled(boolean enabled) {
        text.setEnabled(enabled);
        btnBrowse.setEnabled(enabled);
        // Children are disabled explicitly so they also render as disabled, not only stop taking
        // input.
        super.setEnabled(enabled);
    }

    /**
     * Gets a file reference depending on the value in the text field.
     * 
     * @return The file or URI pointing to a file, or null if the file/URI was
     *         invalid
     */
    public File getFile() {
        // An existing plain path wins. Otherwise the text is tried as a file: URL.
        if (!StringUtils.isEmpty(this.getText()) && new File(this.getText()).exists()) {
            return new File(this.getText());
        } else {
            try {
                URL u = new URL(this.getText());

                // A file: URL is accepted only if isValidUrl passes, which needs "file" in
                // validProtocols. With DEFAULT_PROTOCOLS, file URLs give null.
                if (isValidUrl() && u.getProtocol().equals("file") && new File(u.toURI()).exists()) {
                    return new File(u.toURI());
                } else {
                    return null;
                }

            } catch (MalformedURLException | URISyntaxException e) {
                // not a valid file URL
            }
        }

        // Reached when the text is neither an existing path nor a parseable URL.
        return null;
    }

    /**
     * Returns true if the text or URL is a valid file
     * 
     * @return True if the text or URL is a valid file
     */
    public boolean isValidFile() {

        File file = getFile();

        // getFile already checked existence. isFile separates regular files from directories.
        if (file != null && file.exists() && file.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the text or URL is a valid file directory
     * 
     * @return True if the text or URL is a valid file directory
     */
    public boolean isValidFileDirectory() {
        File file = getFile();

        if (file != null && file.exists() && file.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the text is a valid URL
     * 
     * @return True if the text is a valid URL
     */
    public boolean isValidUrl() {
        // validProtocols must not be null, since Arrays.asList(null) throws.
        List<String> protocols = Arrays.asList(validProtocols);

        try {
            URL url = new URL(this.getText());

            String protocol = url.getProtocol();

            if (!protocols.contains(protocol)) {
                return false;
            }

            // http and https also need a non-empty host, so "http:foo" is rejected. Other listed
            // protocols need no host.
            if ("http".equals(protocol) || "https".equals(protocol)) {
                return !StringUtils.isEmpty(url.getHost());
            } else {
                return true;
            }

        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Returns true if the text represents a URL or a file
     * 
     * @return True if the text represents a URL or a file
     */
    public boolean isValidFileOrUrl() {

        // True for an existing regular file, or a URL whose protocol is allowed. The URL is never
        // fetched or checked for reachability.
        if (!isValidFile() && !isValidUrl()) {
            return false;
        } else {
            return true;
        }
    }
}
