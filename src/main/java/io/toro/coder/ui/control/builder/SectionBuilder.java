/*
 * Wraps a forms Section made by FormUtil.createExpandingSection, so callers can chain its expanded
 * state and title after it is created.
 */
package io.toro.coder.ui.control.builder;

import io.toro.coder.ui.util.FormUtil;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class SectionBuilder extends ControlBuilder<Section> {

    protected SectionBuilder(Section c) {
        super(c);
    }

    public static SectionBuilder newExpandingSection(Composite parent, FormToolkit toolKit, ScrolledForm form) {
        // The section is created with an empty title; title() sets the real one afterwards.
        return new SectionBuilder(FormUtil.createExpandingSection(parent, toolKit, "", form));
    }

    public SectionBuilder expanded(boolean expanded) {
        control.setExpanded(expanded);
        return this;
    }

    public SectionBuilder title(String title) {
        // A null title is stored as the empty string, so the section header shows blank instead of
        // receiving null.
        if (title == null) title = "";

        control.setText(title);
        return this;
    }
}
