package io.toro.coder.ui.editor;

import io.toro.coder.ui.databind.DataBindingContext;
import io.toro.coder.ui.databind.ValidationStatusViewer;
import io.toro.coder.xtend.common.ui.control.Controls;

import org.eclipse.core.databinding.ValidationStatusProvider;
import org.eclipse.core.databinding.observable.Observables;
import org.eclipse.core.databinding.observable.sideeffect.ISideEffect;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Pure;

/**
 * A common implementation for editor pages for multi-page form editors.
 */
public abstract class AbstractFormEditorPage {

	/**
	 * The databinding context.
	 */
	@Extension
	protected final DataBindingContext databindingContext = new DataBindingContext();

	/**
	 * The 'dirty' state of this page.
	 */
	@Accessors(AccessorType.PUBLIC_GETTER)
	private final IObservableValue<Boolean> dirty = new WritableValue<>(false,
			Boolean.class);

	/**
	 * The tab title image.
	 */
	@Accessors(AccessorType.PUBLIC_GETTER)
	private final IObservableValue<Image> titleImage = new WritableValue<>();

	/**
	 * Creates the root composite of this page with its title bar and form.
	 */
	public final Control createControls(final Composite parent) {
		// Layout from top to bottom: title row, optional separator, then the scrolled form filling
		// the rest.
		return Controls.newComposite(parent, root -> {
			Controls.noSpacing(Controls.fillGridLayout(root));

			Controls.newComposite(root, titleRow -> {
				// Three columns: title label, validation status viewer and the subclass title bar
				// controls.
				Controls.defaultGridLayout(titleRow, 3);
				Controls.hGrab(Controls.fillHGridData(titleRow));

				if (hasTitleBar()) {
					// Header label
					Controls.newCLabel(titleRow, getFormTitle(), titleLabel -> {
						Controls.fillHGridData(titleLabel);
						titleLabel.setFont(JFaceResources.getHeaderFont());

						// Reading titleImage inside the side effect makes it run again whenever
						// that value changes; the relayout lets the label resize to the new image.
						Runnable updateImage = () -> {
							titleLabel.setImage(titleImage.getValue());
							titleLabel.requestLayout();
						};
						ISideEffect.create(updateImage);
					});

					// Validation status viewer
					ValidationStatusViewer statusViewer = ValidationStatusViewer.newStatusViewer(titleRow,
							databindingContext);
					ObjectExtensions.operator_doubleArrow(statusViewer, viewer -> {
						Controls.hGrab(Controls.fillHGridData(viewer.getControl()));
					});

					Controls.newComposite(titleRow, titleBar -> {
						Controls.rightCenter(Controls.defaultGridData(titleBar));
						createTitleBar(titleBar);
					});
				}
			});

			if (hasTitleBar()) {
				// Separator below the title bar
				Controls.newLabel(root, "", SWT.SEPARATOR | SWT.HORIZONTAL, separator -> {
					Controls.hGrab(Controls.fillHGridData(separator));
				});
			}

			Controls.newScrolledComposite(root, scrolled -> {
				Controls.grabBoth(Controls.fillGridData(scrolled));
				scrolled.setExpandHorizontal(true);
				scrolled.setExpandVertical(true);
				// Below 400 pixels the form scrolls horizontally instead of shrinking.
				scrolled.setMinWidth(400);

				return Controls.newComposite(scrolled, form -> {
					Controls.defaultGridLayout(form, 1);
					createForm(form);
					// The minimum height is measured once, right after createForm, so controls
					// added later do not change it.
					var minHeight = form.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
					scrolled.setMinHeight(minHeight);
				});
			});

			IValueChangeListener<ValidationStatusProvider> listener = event -> handleChanged();
			// The 500 ms delay lets handleChanged fire once after a burst of validation changes
			// rather than on every one.
			Observables.observeDelayedValue(500, databindingContext.getValidationStatus())
					.addValueChangeListener(listener);
			// Computes the initial validation status now that the form's bindings exist.
			databindingContext.refreshValidationStatus();
		});
	}

	/**
	 * @param parent
	 *            the composite container
	 */
	protected abstract void createForm(final Composite parent);

	/**
	 * @return the tab title
	 */
	protected abstract String getFormTitle();

	/**
	 * @return {@code true} when the form has a title bar with controls and
	 *         validation status viewer
	 */
	protected boolean hasTitleBar() {
		return true;
	}

	/**
	 * Override this for adding composites to the form title bar.
	 *
	 * @param parent
	 *            the composite container
	 */
	protected void createTitleBar(final Composite parent) {
		// By default, do nothing
	}

	/**
	 * Handle changes in form data.
	 */
	protected abstract void handleChanged();

	@Pure
	public IObservableValue<Boolean> getDirty() {
		return this.dirty;
	}

	@Pure
	public IObservableValue<Image> getTitleImage() {
		return this.titleImage;
	}

}
