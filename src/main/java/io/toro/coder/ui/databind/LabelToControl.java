/*
 * Pairs a label widget with the input control it describes, so an outline can list fields by their
 * label text and jump to the control.
 */
package io.toro.coder.ui.databind;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

@Accessors
class LabelToControl {
    
    /**
     * Gives the label's text with every colon removed, so "Name:" becomes "Name"; a label that is
     * neither a Label nor a CLabel yields an empty string. The outline displays and filters its
     * rows by this text.
     */
    @Override
    public String toString() {
        String result = null;
        boolean matched = false;
        if (label instanceof Label) {
            matched = true;
            result = ((Label) label).getText().replace(":", "");
        }
        if (!matched && label instanceof CLabel) {
            matched = true;
            result = ((CLabel) label).getText().replace(":", "");
        }
        if (!matched) {
            result = "";
        }
        return result;
    }

    private final Control label;

    private final Control control;

    public LabelToControl(final Control label, final Control control) {
        this.label = label;
        this.control = control;
    }

    @Pure
    public Control getLabel() {
        return this.label;
    }

    @Pure
    public Control getControl() {
        return this.control;
    }
}
