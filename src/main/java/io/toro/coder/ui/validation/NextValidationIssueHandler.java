/*
 * Command handler that adapts the active workbench part to a ValidationIssueNavigator and steps to
 * the next issue. It does nothing when no part is active or the part offers no navigator.
 */
package io.toro.coder.ui.validation;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class NextValidationIssueHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		
		ValidationIssueNavigator navigator = null;
		if (part != null) {
			navigator = part.getAdapter(ValidationIssueNavigator.class);
		}

		if (navigator != null) {
			navigator.nextIssue();
		}

		return null;
	}
}
