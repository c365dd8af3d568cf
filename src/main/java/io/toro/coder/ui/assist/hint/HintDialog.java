/*
 * Shows one hint text in a small tool-style popup at the bottom-right corner of the active shell.
 * Its header holds a tip icon, the title and a close button, and a "Show Hints" checkbox sits
 * below the text. Building the dialog area schedules a background job that closes the popup after
 * a delay. Focusing the hint text cancels that job, and close() cancels it while it is still
 * WAITING. Unticking the checkbox writes false to the "showHints" preference, which HintManager
 * checks before it opens any popup.
 */
package io.toro.coder.ui.assist.hint;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ISelectionListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Hint dialog displays a hint popup window for the user.
 */
public class HintDialog extends PopupDialog
{
    private String hint;

    /**
     * Assigned in createDialogArea; the focus listener and close() both act on this same job.
     */
    private Job closeJob;

    /**
     * Creates a hint dialog with the specified hint.
     */
    public HintDialog(String hint)
    {
        // The parent is the current display's active shell, so this must run on the UI thread,
        // where Display.getCurrent() is non-null. The flags mean focus is not taken on open, size
        // and location are not persisted, and no dialog menu or persist actions are shown.
        super(Display.getCurrent().getActiveShell(), SWT.TOOL, 
                false, false, false, false, false, "Did You Know ... ?", null);
        this.hint = hint;
    }

    @Override
    protected Control createTitleControl(Composite parent)
    {
        Composite titleComposite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(titleComposite);
        GridLayoutFactory.fillDefaults().margins(4, 5).numColumns(4).applyTo(titleComposite);

        // Header row from left to right: the tip icon, the title label that PopupDialog builds,
        // and a flat toolbar whose single item closes the popup.
        Label tipImg = new Label(titleComposite, SWT.NONE);
        tipImg.setImage(CoderUIPlugin.getImage("tip"));
        GridDataFactory.swtDefaults().applyTo(tipImg);

        // The superclass creates the label for the title given to the constructor; creating it
        // inside titleComposite places it between the icon and the toolbar.
        Label titleLabel = (Label)super.createTitleControl(titleComposite);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(titleLabel);

        ToolBar toolBar = new ToolBar(titleComposite, SWT.FLAT);
        CoderStyleUtil.styleFlatButton(toolBar);
        GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(toolBar);

        ToolItem closeItem = new ToolItem(toolBar, SWT.PUSH);
        closeItem.setImage(CoderUIPlugin.getImage("delete"));
        closeItem.addSelectionListener((ISelectionListener)(e -> close()));
        
        return titleComposite;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).indent(1, 1).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);

        Text hintText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.NO_FOCUS);
        hintText.setText(hint);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(hintText);

        // Starts ticked because the popup only opens while hints are enabled. Each toggle stores
        // the new state, so unticking suppresses later hints.
        Button showAgainBtn = new Button(composite, SWT.CHECK);
        showAgainBtn.setText("Show Hints");
        showAgainBtn.setSelection(true);
        showAgainBtn.addSelectionListener((ISelectionListener)(e ->
        {
            CoderUIPlugin.getPreferences().setValue("showHints", showAgainBtn.getSelection());
        }));
        GridDataFactory.swtDefaults().applyTo(showAgainBtn);

        // Close the popup automatically after a delay unless the user focuses the hint text
        closeJob = Job.create("close", this::closeJob);
        // The delay is in milliseconds, so the close runs about five seconds after the dialog area
        // is built.
        closeJob.schedule(5000);
        
        hintText.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                closeJob.cancel();
            }
        });
        
        return composite;
    }
    
    @Override
    public boolean close()
    {
        // The toolbar close item, the timed job and the framework all end up here before the shell
        // is closed by the superclass.
        if (closeJob.getState() == Job.WAITING)
        {
            closeJob.cancel();
        }
        return super.close();
    }
    
    private void closeJob(IProgressMonitor progressMonitor)
    {
        // This runs on a job worker thread, so it skips a shell that is already gone and hands
        // close() to the UI thread with syncExec, which blocks the job until close returns.
        if (getShell() != null && !getShell().isDisposed() && getShell().getDisplay() != null)
        {
            getShell().getDisplay().syncExec(this::close);
        }
    }

    @Override
    protected Point getDefaultSize()
    {
        // A fixed 400 by 100 pixel size, which getDefaultLocation subtracts to place the popup.
        return new Point(400, 100);
    }

    @Override
    protected Point getDefaultLocation(Point initialSize)
    {
        // The bounds come from the active shell, not the whole display. For a shell at (100, 50)
        // sized 1200 by 800, the 400 by 100 popup's top-left lands at (900, 750), flush with the
        // shell's bottom-right corner.
        Rectangle displayBounds = Display.getCurrent().getActiveShell().getBounds();
        return new Point(displayBounds.x + displayBounds.width - initialSize.x, displayBounds.y + displayBounds.height - initialSize.y);
    }
}
