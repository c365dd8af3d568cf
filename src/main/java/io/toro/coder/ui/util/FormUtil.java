package io.toro.coder.ui.util;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * This utility class contains various form related utilities 
 */
public abstract class FormUtil {
	
	private FormUtil() {
	}

	public static Button createButton(Composite parent, FormToolkit toolkit, String text, int style) {
		return toolkit.createButton(parent, text, style);
	}
	
	public static Button createCheckButton(Composite parent, FormToolkit toolkit, String text) {
		return createButton(parent, toolkit, text, SWT.CHECK);
	}
	
	public static Button createRadionButton(Composite parent, FormToolkit toolkit, String text) {
		return createButton(parent, toolkit, text, SWT.RADIO);
	}

	public static Button createSimpleButton(Composite parent, FormToolkit toolkit, String text) {
		return createButton(parent, toolkit, text, SWT.NULL);
	}
	
	public static Section createSection(Composite parent, FormToolkit toolkit, String title) {
		// The section starts expanded with a twistie to collapse it. Its TableWrapData spans two
		// columns and fills horizontally, which fits a TableWrapLayout parent; callers using
		// another layout must replace it.
		Section s = toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
		td.colspan = 2;
		s.setLayoutData(td);
		s.setText(title);
		s.setEnabled(true);
		return s;
	}

	public static Text createText(Composite parent, FormToolkit toolkit, String value, int style) {
		Text t = toolkit.createText(parent, value, style);
		t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return t;
	}

	/**
	 * Fills one layout cell with an empty label so the next control moves to the following cell. A
	 * null background resets the label to the default background.
	 */
	public static void emptyContainer(Composite parent, FormToolkit toolkit) {
		Label label = toolkit.createLabel(parent, "");
		label.setBackground(null);
	}
	
	/**
	 * Creates a section that expands over/under it's nested composite.
	 * 
	 * This method assumes that the section will be the immediate child of it's parent
	 * and will be nested in a composite directly under the section.
	 * 
	 * @param parent The parent composite that will contain this section.
	 * @param title The title of the section.
	 * @param form The form that is reflowed when the section expands or collapses.
	 * @return An expanding section
	 */
	public static Section createExpandingSection(final Composite parent, final FormToolkit toolkit, final String title, final ScrolledForm form) {
		return createExpandingSection(parent, toolkit, title, form, true);
	}

	/**
	 * Creates a section that expands over/under it's nested composite.
	 * 
	 * This method assumes that the section will be the immediate child of it's parent
	 * and will be nested in a composite directly under the section.
	 * 
	 * @param parent The parent composite that will contain this section.
	 * @param title The title of the section.
	 * @param vFill True will cause the children to fill vertically.
	 * @return An expanding section
	 */
	public static Section createExpandingSection(final Composite parent, final FormToolkit toolkit, final String title, final ScrolledForm form, final boolean vFill) {
		// The listener reads the layout data when the event fires, so callers may replace the
		// TableWrapData with GridData after creation.
		final Section section = createSection(parent, toolkit, title);
		section.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// With vFill the section takes spare vertical space only while it is expanded, so
				// a collapsed section gives that space back. Layout data of any other type is left
				// unchanged.
				if(vFill) {
					if(section.getLayoutData() instanceof TableWrapData) {
						((TableWrapData) section.getLayoutData()).grabVertical = e.getState();
					} else if(section.getLayoutData() instanceof GridData) {
						((GridData) section.getLayoutData()).grabExcessVerticalSpace = e.getState();
					}
				}
				// The form must be reflowed after the section changes size, or its layout and
				// scroll bars keep the old dimensions.
				form.reflow(true);
			}
		});
		return section;
	}
	
	public static ComboViewer createCombo(FormToolkit toolkit, Composite parent, int style, int hSpan) {
		ComboViewer combo = null;

		// SWT.FLAT in the style selects a CCombo; any other style uses the viewer's native Combo.
		if((style & SWT.FLAT) != 0) {
			// Flat combos are backed by a CCombo
			combo = new ComboViewer(new CCombo(parent, style));
		} else {
			combo = new ComboViewer(parent, style);
		}

		// Adapting with focus and keyboard tracking gives the control the toolkit's colors and
		// form behavior.
		toolkit.adapt(combo.getControl(), true, true);
		// Fill and grab horizontally, spanning hSpan columns.
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.span(hSpan, 1).applyTo(combo.getControl());
		return combo;
	}
	
	public static Spinner createSpinner(FormToolkit toolkit, Composite parent, int style, int min, int max, int hSpan) {
		Spinner spinner = new Spinner(parent, style);
		GridDataFactory.fillDefaults().grab(true, false).span(hSpan, 1).applyTo(spinner);
		toolkit.adapt(spinner, true, true);
		spinner.setMinimum(min);
		spinner.setMaximum(max);
		return spinner;
	}
	
	public static Text createTextField(FormToolkit toolkit, Composite parent, String label, String tooltip, int style, int hSpan) {
		// Each field adds its label cell plus hSpan cells. A GridLayout parent with hSpan 2
		// therefore needs 3 columns per row.
		toolkit.createLabel(parent, label).setToolTipText(tooltip);
		Text text = toolkit.createText(parent, null, style);
		// Fill and grab horizontally, spanning hSpan columns.
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.span(hSpan, 1).applyTo(text);
		return text;
	}
	
	public static ComboViewer createComboField(FormToolkit toolkit, Composite parent, String label, String tooltip, int style, int hSpan) {
		toolkit.createLabel(parent, label).setToolTipText(tooltip);
		return createCombo(toolkit, parent, style, hSpan);
	}

	public static Spinner createSpinnerField(FormToolkit toolkit, Composite parent, String label, String tooltip, int style, int min, int max, int hSpan) {
		toolkit.createLabel(parent, label).setToolTipText(tooltip);
		return createSpinner(toolkit, parent, style, min, max, hSpan);
	}

	public static Button createCheckboxField(FormToolkit toolkit, Composite parent, String label, String tooltip, int hSpan) {
		toolkit.createLabel(parent, label).setToolTipText(tooltip);
		Button button = createCheckButton(parent, toolkit, null);
		// swtDefaults, unlike fillDefaults, keeps the checkbox at its natural size instead of
		// stretching it across the cells.
		GridDataFactory.swtDefaults().span(hSpan, 1).applyTo(button);
		return button;
	}
	
	/**
	 * Enables/disables all child fields of the parent to the value of <em>enabled</em>
	 * 
	 * @param parent
	 * @param enabled
	 */
	public static void enableForm(Composite parent, boolean enabled) {
		// Text controls become read-only rather than disabled. Labels are skipped, and other
		// composites are walked recursively; the parent itself is not changed. Combo, Spinner,
		// Table, ToolBar and StyledText are all Composites in SWT, so their branches must stay
		// ahead of the Composite branch or they would be recursed into instead of toggled.
		for(Control c : parent.getChildren()){
			if(c instanceof Text ) {
				((Text)c).setEditable(enabled);
			} else if(c instanceof StyledText ) {
				((StyledText)c).setEditable(enabled);
			} else if(c instanceof Combo) {
				((Combo) c).setEnabled(enabled);
			} else if(c instanceof Spinner) {
				((Spinner) c).setEnabled(enabled);
			} else if(c instanceof Table) {
				Table t = (Table) c;
				// Only disable checkbox tables
				if(SWT.CHECK == (t.getStyle() & SWT.CHECK)){
					c.setEnabled(enabled);
				}
			} else if(c instanceof ToolBar) {
				c.setEnabled(enabled);
			} else if(c instanceof Composite) {
				enableForm((Composite) c, enabled);
			} else if(c instanceof Label ){
				continue;
			} else {
				c.setEnabled(enabled);
			}
		}
	}

}
