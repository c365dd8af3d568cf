/*
 * Attaches a content-assist popup to an SWT control. A key listener opens the popup when the
 * trigger keystroke is pressed, and the popup is placed just below the insertion bounds that the
 * control adapter reports. Every proposal provider is then asked for proposals, which come back
 * through accept and are appended to the open popup. The selection and target read when the popup
 * opens are held until its shell is disposed. At that point listeners hear it closed and the state
 * is cleared, so the popup can open again. A selected proposal is applied only once the popup
 * shell has been disposed.
 */
package io.toro.coder.ui.contentassist;

import com.google.common.base.Preconditions;

import io.toro.coder.core.operation.UndoManager;
import io.toro.coder.ui.util.listener.KeyPressedListener;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.statushandlers.StatusManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentAssistAdapter implements ContentProposalListener {

    private static final Logger logger = LoggerFactory.getLogger(ContentAssistAdapter.class);

    private Control control;

    private UndoManager undoManager;

    /**
     * When false, the trigger key and showPopup(String) do nothing; the three-argument showPopup
     * does not check it.
     */
    private boolean enabled = true;

    /**
     * Also decides whether reset refocuses the control when the popup closes.
     */
    private boolean focusControlOnApply = true;

    private ContentAssistControlAdapter controlAdapter;

    private Set<ContentProposalProvider> proposalProviders;

    private Set<ContentProposalCategory> proposalCategories;

    private KeyStroke triggerKey;

    /**
     * Non-null only while a popup is open; blocks a second popup and decides whether accept
     * delivers proposals.
     */
    private ContentAssistPopup popup;

    private String message;

    /**
     * Read from the control adapter when the popup opens, passed to providers and to a selected
     * proposal's context, and cleared in reset.
     */
    private ISelection targetSelection;

    private Object target;

    private Set<ContentAssistListener> contentAssistListeners;

    public ContentAssistAdapter(
            Control control,
            UndoManager undoManager,
            ContentAssistControlAdapter controlAdapter,
            Set<ContentProposalProvider> proposalProviders,
            KeyStroke triggerKey) {
        this.control = Preconditions.checkNotNull(control, "null control");
        this.undoManager = Preconditions.checkNotNull(undoManager, "null undoManager");
        this.controlAdapter = Preconditions.checkNotNull(controlAdapter, "controlAdapter null");
        this.proposalProviders = Preconditions.checkNotNull(proposalProviders, "proposalProviders null");
        this.triggerKey = Preconditions.checkNotNull(triggerKey, "triggerKey null");
        // Insertion-ordered sets: listeners are notified in registration order, and adding the
        // same one twice has no effect.
        this.contentAssistListeners = new LinkedHashSet<>();

        this.proposalCategories = new LinkedHashSet<>();

        // Registered once here; every key press on the control goes through keyPressed.
        control.addKeyListener((KeyPressedListener) this::keyPressed);

        this.message = "Type to search";
    }

    public void setContentProposalProviders(Set<ContentProposalProvider> proposalProviders) {
        this.proposalProviders = Objects.requireNonNull(proposalProviders, "null proposalProviders");
    }

    public void addCategory(ContentProposalCategory category) {
        this.proposalCategories.add(Objects.requireNonNull(category, "null category"));
    }

    public void addCategories(ContentProposalCategory... categories) {
        Collections.addAll(this.proposalCategories, categories);
    }

    public void removeCategory(String id) {
        Objects.requireNonNull(id, "null id");
        // Removes every category whose id matches; an unknown id changes nothing.
        this.proposalCategories.removeIf(category -> id.equals(category.getId()));
    }

    public void setTriggerKey(KeyStroke triggerKey) {
        this.triggerKey = Objects.requireNonNull(triggerKey, "null triggerKey");
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFocusControlOnApply(boolean focusControlOnApply) {
        this.focusControlOnApply = focusControlOnApply;
    }

    @Override
    public synchronized void accept(List<? extends ContentProposal> contentProposals) {
        // Proposals that arrive after the popup has closed are dropped.
        if (this.popup != null) {
            this.popup.addPoposals(contentProposals);
        }
    }

    public Control getControl() {
        return control;
    }

    public ContentAssistControlAdapter getControlAdapter() {
        return controlAdapter;
    }

    public void setUndoManager(UndoManager undoManager) {
        this.undoManager = Preconditions.checkNotNull(undoManager, "null undoManager");
    }

    public void addContentAssistListener(ContentAssistListener listener) {
        this.contentAssistListeners.add(listener);
    }

    public void removeContentAssistListener(ContentAssistListener listener) {
        this.contentAssistListeners.remove(listener);
    }

    public void showPopup() {
        showPopup(this.message);
    }

    public void showPopup(String message) {
        if (!this.enabled) {
            return;
        }
        showPopup(message, this.proposalProviders);
    }

    public void showPopup(String message, Set<ContentProposalProvider> proposalProviders) {
        // Only one popup at a time; a call while one is open returns before any listener or
        // provider is called.
        if (popup != null) {
            return;
        }
        // The pre-show context has no modifier, an empty selection and a null target, because
        // those are read only after this point.
        ContentAssistContext contentAssistContext =
                new ContentAssistContext(getControl(), this.undoManager, SWT.NONE, StructuredSelection.EMPTY, null);
        this.contentAssistListeners.forEach(l -> l.aboutToShow(contentAssistContext));

        this.targetSelection = this.controlAdapter.getSelection();
        this.target = this.controlAdapter.getTarget();
        // The popup anchors at the bottom-left of the insertion bounds, in display coordinates:
        // bounds x=10, y=20, height=15 give the control point (10, 35).
        Rectangle bounds = this.controlAdapter.getInsertionBounds();
        popup = new ContentAssistPopup(control.getShell(),
                                       this,
                                       this.proposalCategories,
                                       control.toDisplay(new Point(bounds.x,
                                                                   bounds.y + bounds.height)));

        popup.setMessage(message == null ? "" : message);
        try {
            popup.open();
        } catch (Exception e) {
            // Clearing popup lets the next trigger try again; providers are not queried, and
            // listeners that got aboutToShow get no closed call.
            popup = null;
            logger.error("Failed to open content assist popup", e);
            StatusManager.getManager().handle(new Status(IStatus.ERROR, "io.toro.coder.ui", "Failed to open " +
                    "content assist", e), StatusManager.LOG | StatusManager.SHOW);
            return;
        }
        // reset runs at once, while closed is posted with asyncExec and runs after this dispose
        // handling.
        popup.getShell().addDisposeListener(e -> {
            control.getDisplay().asyncExec(() -> this.contentAssistListeners.forEach(l -> l.closed(contentAssistContext)));
            reset();
        });
        // Providers are queried only after the popup is open and assigned, so proposals they
        // return straight away through accept reach it.
        for (ContentProposalProvider provider : proposalProviders) {
            provider.getProposals(control, targetSelection, target, this);
        }
    }

    /**
     * Called with a popup open; the modifier and the stored selection and target are copied into
     * the context now, before reset clears the fields.
     */
    void proposalSelected(ContentProposal selectedProposal, int modifier) {

        ContentAssistContext context =
            new ContentAssistContext(control, this.undoManager, modifier, this.targetSelection, this.target);
        // the proposal is applied once the popup has been closed
        popup.getShell().addDisposeListener(e -> {
            ISelection selection = selectedProposal.apply(context);
            // A null selection leaves the control's current selection untouched.
            if (selection != null) {
                this.controlAdapter.setSelection(selection);
            }
            if (this.focusControlOnApply) {
                control.setFocus();
            }
            this.contentAssistListeners.forEach(l -> l.proposalSelected(context, selectedProposal));
        });
    }

    private void keyPressed(KeyEvent e) {

        // Key presses are ignored while a popup is open or assist is disabled.
        if (this.popup != null || !enabled) {
            return;
        }

        // A trigger with no modifiers matches on the typed character; one with modifiers matches
        // the key code and needs all its modifier bits held, extras allowed. Ctrl+Space with
        // Ctrl+Shift held: (CTRL & (CTRL|SHIFT)) == CTRL, so it opens.
        if (triggerKey.getModifierKeys() == SWT.NONE && triggerKey.getNaturalKey() == e.character) {
            showPopup();
        } else {
            if (triggerKey.getNaturalKey() == e.keyCode &&
                (triggerKey.getModifierKeys() & e.stateMask) == triggerKey.getModifierKeys()) {
                showPopup();
            }
        }
    }

    private void reset() {

        if (this.control != null && this.focusControlOnApply) {
            this.control.setFocus();
        }

        // Clearing popup is what lets the next showPopup open a new one.
        this.popup = null;
        this.target = null;
        this.targetSelection = null;
    }
}
