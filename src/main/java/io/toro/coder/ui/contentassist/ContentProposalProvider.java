/*
 * Produces proposals for a control, its selection and its contents, delivering them through the
 * given listener.
 */
package io.toro.coder.ui.contentassist;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;

public interface ContentProposalProvider {

	void getProposals(Control control, ISelection selection, Object contents,
			ContentProposalListener contentProposalListener);

}
