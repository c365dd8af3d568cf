package io.toro.coder.ui.control;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Custom text widget that will listen for drag and drop events. If a file is
 * dropped or a raw text string is dropped it will set the content of the widget
 * to the content that was dropped.
 * 
 * 
 */
public class DropDetectingText extends Composite {

    /**
     * If true when a file is dropped the file content will be loaded.
     */
    private boolean loadFileContent = true;

    /**
     * The text widget
     */
    private Text text;

    /**
     * Creates a new drop detecting text widget. Defaults loading file content
     * on.
     * 
     * @param parent
     *            The parent
     * @param style
     *            The style
     */
    public DropDetectingText(Composite parent, int style) {
        // The style argument goes to the inner Text. This composite itself always uses SWT.NONE.
        super(parent, SWT.NONE);
        
        GridLayoutFactory.fillDefaults().applyTo(this);
        
        text = new Text(this, style);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(text);

        // Drops are accepted on the Text itself, not on the surrounding composite.
        DropTarget dropTarget = new DropTarget(text, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);

        // On a drop, text data is checked before file data.
        Transfer[] types = new Transfer[] {TextTransfer.getInstance(), FileTransfer.getInstance()};

        dropTarget.setTransfer(types);

        dropTarget.addDropListener(new TextDropTargetListener());
    }

    /**
     * Creates a new drop detecting text widget
     * 
     * @param parent
     *            The parent
     * @param style
     *            The style
     * @param loadFileContent
     *            If true when a file is dropped it's contents will be loaded
     *            and if false only the file path will be loaded.
     */
    public DropDetectingText(Composite parent, int style, boolean loadFileContent) {
        this(parent, style);
        // Set after the main constructor so it overrides that constructor's default of true.
        this.loadFileContent = loadFileContent;
    }

    /**
     * Return the currently configured mode. If true when a file is dropped the
     * file content will be loaded.
     * 
     * @return True if the contents of the dropped file will be loaded.
     */
    public boolean isLoadFileContent() {
        return loadFileContent;
    }

    /**
     * Configure the current mode. If true, when a file is dropped, the file
     * content will be loaded.
     * 
     * @param loadFileContent
     *            Set to true to load file contents otherwise a reference to the
     *            file path will be loaded
     */
    public void setLoadFileContent(boolean loadFileContent) {
        this.loadFileContent = loadFileContent;
    }

    /**
     * Handles dropped text
     * 
     * @param text
     *            The text that was dropped
     */
    public void textDropped(String text) {
        // Null becomes an empty string because SWT Text.setText rejects null.
        this.text.setText(text == null ? "" : text);
    }

    /**
     * Returns the current text.
     * 
     * @return The current text
     */
    public String getText() {
        return text.getText();
    }

    /**
     * Sets the text of the widget.
     * 
     * @param text
     *            The text to set
     */
    public void setText(String text) {
        textDropped(text);
    }

    /**
     * Returns the message of the text widget.
     * 
     * @return The message
     */
    public String getMessage() {
        return text.getMessage();
    }

    /**
     * Sets the message of the text widget.
     * 
     * @param message
     *            The message
     */
    public void setMessage(String message) {
        text.setMessage(message == null ? "" : message);
    }

    /**
     * Gets the text control of the widget.
     * 
     * @return The text control
     */
    public Text getTextControl() {
        return text;
    }

    /**
     * Handles a dropped file.
     * 
     * @param file
     *            The file that was dropped
     * @throws IOException
     *             If the file could not be read
     */
    public void fileDropped(String file) throws IOException {
        if (loadFileContent) {
            // Reads the whole file into memory and decodes it with the platform default charset.
            // On IOException the current text is left unchanged.
            textDropped(new String(Files.readAllBytes(Paths.get(file))));
        } else {
            textDropped(file);
        }
    }

    private class TextDropTargetListener extends DropTargetAdapter {
        @Override
        public void drop(DropTargetEvent event) {

            TextTransfer textTransfer = TextTransfer.getInstance();

            FileTransfer fileTransfer = FileTransfer.getInstance();

            boolean dropSuccessful = true;

            if (textTransfer.isSupportedType(event.currentDataType)) {

                String data = (String) event.data;

                textDropped(data);
            } else if (fileTransfer.isSupportedType(event.currentDataType)) {

                // Only the first of several dropped files is used.
                String file = ((String[]) event.data)[0];

                try {
                    fileDropped(file);
                } catch (IOException e) {
                    // the file could not be read
                    dropSuccessful = false;
                }
            }

            // DROP_NONE tells the drag source no drop happened, so a move does not remove the
            // source. A drop of neither type keeps dropSuccessful true and changes nothing.
            if (!dropSuccessful) {
                event.detail = DND.DROP_NONE;
            }
        }
    }
}
