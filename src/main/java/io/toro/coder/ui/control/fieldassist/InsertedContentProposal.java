package io.toro.coder.ui.control.fieldassist;

/**
 * Definition for a content proposal that results in inserting the propsal into
 * the control at some specific location. The default implementation of
 * {@link IControlContentAdapter} inserts the entire proposal into the control,
 * which doesn't work for proposal types such as completion lists, which need to
 * insert the proposal at a cursor position.
 * 
 * Proposals implementing this interface will work with
 * {@link InsertingContentProposalListener}.
 * 
 *
 */
public interface InsertedContentProposal {

	/**
	 * Return the position at which to insert the proposal text.
	 * 
	 * @return the position at which to insert the proposal text.
	 */
	public int getInsertPosition();

	/**
	 * Return the position at which the replacement of the field text is done.
	 * This is basically the position in the content at which insertion took place
	 * plus the number of characters that were replaced.
	 * 
	 * @return the replace position
	 */
	public int getReplacePosition();
}
