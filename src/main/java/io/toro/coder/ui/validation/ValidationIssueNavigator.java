/*
 * Steps through validation issues; handlers obtain one by adapting the active part.
 */
package io.toro.coder.ui.validation;

public interface ValidationIssueNavigator {
	
	void nextIssue();

	void previousIssue();

}
