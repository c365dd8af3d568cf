/*
 * Builds the searchable field list shown in the quick outline. Each validation status provider is
 * resolved to its target control and that control's label, and each resulting pair becomes a table
 * row. Rows show the label text through the default label provider, which uses the pair's
 * toString, and text typed into the search box filters them by that same text.
 */
package io.toro.coder.ui.databind;

import io.toro.coder.ui.control.Forms;
import io.toro.coder.ui.outline.FilteredTableContentOutline;
import io.toro.coder.ui.util.SearchPatternFilter;

import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import org.eclipse.core.databinding.ValidationStatusProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.SearchPattern;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

class ValidationStatusProviderContentOutline extends FilteredTableContentOutline {

	private final List<ValidationStatusProvider> validationStatusProviders;

	public ValidationStatusProviderContentOutline(List<ValidationStatusProvider> validationStatusProviders) {
		this.validationStatusProviders = validationStatusProviders;
	}

	@Override
	public String getSearchMessage() {
		return "Search field names or pattern (*)";
	}

	@Override
	public void init() {
		// one entry per label control; later providers for the same label replace earlier ones
		Collection<LabelToControl> labelToControls = IterableExtensions.toMap(
				IterableExtensions.filterNull(ListExtensions.map(validationStatusProviders, provider -> {
					// Providers whose target is not a control, or whose control has no Label or
					// CLabel, produce null and are dropped by filterNull before the map is built.
					Control control = ValidationStatusUtil.getControl(provider);
					if (control != null) {
						Control label = Forms.getLabelControl(control);
						if (label instanceof Label || label instanceof CLabel) {
							return new LabelToControl(label, control);
						}
					}
					return null;
				})), v -> v.getLabel(), v -> v).values();
		// The map's values become the input; the array content provider turns this collection into
		// one table row per entry.
		this.getOutlineViewer().setInput(labelToControls);
	}

	@Override
	public IStructuredContentProvider makeContentProvider() {
		return ArrayContentProvider.getInstance();
	}

	@Override
	public SearchPatternFilter makeFilter() {
		// Matches an entry when its lower-cased label text contains the pattern or when
		// SearchPattern accepts it, so typing "nam" finds a field labelled "Name:" through the
		// substring check.
		BiFunction<SearchPattern, LabelToControl, Boolean> filter = (search, labelToControl) -> {
			boolean result = false;
			if (labelToControl != null) {
				boolean blockResult = false;
				String label = labelToControl.toString().toLowerCase();
				blockResult = label.contains(search.getPattern()) || search.matches(label);
				result = blockResult;
			} else {
				result = false;
			}
			return result;
		};
		return SearchPatternFilter.filter(LabelToControl.class, filter);
	}

	@Override
	public IBaseLabelProvider makeLabelProvider() {
		return new LabelProvider();
	}

}
