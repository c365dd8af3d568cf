package io.toro.coder.ui.editor;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.util.WorkbenchUtil;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

/**
 * An editor part that shows an error instead of the actual contents of an
 * editor.
 *
 * <p>
 * This is useful, for example, when a resource fails to open in an editor.
 */
public class ErrorEditorPart {

	private final IStatus status;

	private final IEditorPart editorPart;

	@Accessors(AccessorType.PUBLIC_GETTER)
	private final Control control;

	public ErrorEditorPart(final Composite parent, final IStatus status,
			final IEditorPart editorPart) {
		this.status = Objects.<IStatus> requireNonNull(status, "null status");
		this.editorPart = Objects.<IEditorPart> requireNonNull(editorPart,
				"null editorPart");
		// Must stay after both field assignments, because createControl reads status and
		// editorPart.
		this.control = createControl(parent);
	}

	public Composite createControl(final Composite parent) {
		return Controls.newComposite(parent, it -> {
			Controls.defaultGridLayout(it, 1);

			Controls.newCLabel(it, status.getMessage(), label -> {
				Controls.hGrab(Controls.fillHGridData(label));

				Image image = null;
				// Only INFO, WARNING and ERROR get an icon; any other severity, such as OK or
				// CANCEL, leaves the label with a null image.
				switch (status.getSeverity()) {
				case IStatus.INFO:
					image = CoderUIPlugin.getImage("info");
					break;
				case IStatus.WARNING:
					image = CoderUIPlugin.getImage("warning");
					break;
				case IStatus.ERROR:
					image = CoderUIPlugin.getImage("error");
					break;
				default:
					break;
				}
				label.setImage(image);
			});

			Controls.newPushButton(it, "Refresh Editor", button -> {
				Controls.hGrab(Controls.hCenter(Controls.fillHGridData(button)));
				button.setImage(CoderUIPlugin.getImage("refresh"));

				Controls.onSelection(button, event -> {
					// Input and editor id are read before closing, so the reopen step does not
					// depend on the closed part.
					IEditorInput input = editorPart.getEditorInput();
					String id = editorPart.getSite().getId();
					editorPart.getSite().getPage().closeEditor(editorPart,
							false);
					final Runnable _function = () -> {
						WorkbenchUtil.openEditor(input, id);
					};
					// The reopen is queued to run later on the UI thread, after this selection
					// handler has returned.
					PlatformUI.getWorkbench().getDisplay().asyncExec(_function);
				});
			});
		});
	}

	@Pure
	public Control getControl() {
		return this.control;
	}

}
