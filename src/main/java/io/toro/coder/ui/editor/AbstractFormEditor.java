package io.toro.coder.ui.editor;

import io.toro.coder.messages.Messages;
import io.toro.coder.ui.databind.DataBindingContext;
import io.toro.coder.ui.databind.ValidationStatusUtil;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.xtend.common.annotations.Logger;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.slf4j.LoggerFactory;

/**
 * Common functionality to author editors in the form of a multi-page editor
 * part.
 */
@Logger
public abstract class AbstractFormEditor extends MultiPageEditorPart {

	protected IStatus initStatus = Status.OK_STATUS;

	/**
	 * Insertion-ordered, and a page injected twice is kept once; dispose uninjects every page held
	 * here.
	 */
	private final Set<AbstractFormEditorPage> pages = new LinkedHashSet<>();

	private boolean dirty;

	@Override
	public final void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// super.init runs first so the site is set before the context is looked up from it.
		super.init(site, input);

		final var context = site.getService(IEclipseContext.class);
		ContextInjectionFactory.inject(this, context);

		dirty = isDirty();
		setPartName(input.getName());
		try {
			doInit(site, input, context);
		} catch (PartInitException e) {
			// The failure is recorded rather than rethrown; createPartControl then shows the error
			// control.
			initStatus = e.getStatus();
		}
	}

	/**
	 * Initializes the content of this form editor.
	 *
	 * @param site
	 *            the underlying site
	 * @param input
	 *            the underlying {@link IEditorInput} in which to provide the
	 *            contents
	 * @param context
	 *            the injection context with useful services
	 * @throws PartInitException
	 *             to indicate a failure in initialization
	 */
	protected abstract void doInit(IEditorSite site, IEditorInput input,
			IEclipseContext context) throws PartInitException;

	@Override
	public void createPartControl(final Composite parent) {
		if (initStatus != null && initStatus.getSeverity() > IStatus.WARNING) {
			// In the error case the superclass never builds its page container, so no pages are
			// created.
			createErrorControl(parent, initStatus);
		} else {
			super.createPartControl(parent);
		}
	}

	/**
	 * Create the error editor part control.
	 *
	 * @param parent
	 *            the composite container
	 * @param errorStatus
	 *            the error status
	 */
	protected void createErrorControl(final Composite parent,
			final IStatus errorStatus) {
		new ErrorEditorPart(parent, errorStatus, this);
	}

	/**
	 * Injects the given editor page.
	 *
	 * @param page
	 *            the {@link AbstractFormEditorPage} to be injected
	 *
	 * @return the injected form editor page
	 */
	protected <T extends AbstractFormEditorPage> T injectPage(final T page) {
		final var context = getSite().getService(IEclipseContext.class);
		ContextInjectionFactory.inject(page, context);
		pages.add(page);
		return page;
	}

	@Override
	protected Composite createPageContainer(final Composite parent) {
		final var container = super.createPageContainer(parent);
		CoderStyleUtil.setClassName(container, "formEditor");
		return container;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(final boolean dirty) {
		var oldDirty = this.dirty;
		this.dirty = dirty;
		if (oldDirty != this.dirty) {
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	@Override
	public void dispose() {
		final var context = getSite().getService(IEclipseContext.class);
		// Each uninject is guarded on its own, so one failure neither stops the pages being
		// uninjected nor skips super.dispose.
		try {
			ContextInjectionFactory.uninject(this, context);
		} catch (Throwable e) {
			logger.error("Failed to uninject form editor", e);
		} finally {
			final Consumer<AbstractFormEditorPage> _function = page -> {
				try {
					ContextInjectionFactory.uninject(page, context);
				} catch (Throwable e) {
					logger.error("Failed to uninject form editor page", e);
				}
			};
			pages.forEach(_function);
			super.dispose();
		}
	}

	/**
	 * @param bindingContext
	 *            the data binding context
	 * @return whether the given binding context can be saved based on its
	 *         validation status
	 */
	protected boolean checkValidationStatus(
			final DataBindingContext bindingContext) {
		final var validationStatusProvider = bindingContext.getValidationStatus();
		var notNull = validationStatusProvider.getValue() != null;
		// Without a current validation status provider, saving is allowed.
		if (notNull) {
			var status = validationStatusProvider.getValue()
					.getValidationStatus().getValue();
			var severity = status.getSeverity();
			// Only ERROR blocks saving; INFO, WARNING and CANCEL statuses let it proceed.
			var isError = severity == IStatus.ERROR;
			if (isError) {
				// The dialog collects the statuses of every provider, not only the one that was
				// reported.
				var multiStatus = ValidationStatusUtil.toMultiStatus(
					bindingContext.getValidationStatusProviders(),
						Messages.unableToSaveMsg());
				ErrorDialog.openError(this.getContainer().getShell(),
						Messages.unableToSave(), null, multiStatus);
				return false;
			}
		}
		return true;
	}

	private static final org.slf4j.Logger logger = LoggerFactory
			.getLogger(AbstractFormEditor.class);

}
