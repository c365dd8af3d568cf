/*
 * Wraps a character scanner and counts net reads so a rule can look ahead and then rewind the
 * wrapped scanner to its starting position with reset.
 */
package io.toro.coder.ui.text;

import org.eclipse.jface.text.rules.ICharacterScanner;

public class ResettableCharacterScanner implements ICharacterScanner {

	private ICharacterScanner scanner;
	private int count;

	public ResettableCharacterScanner(ICharacterScanner scanner) {
		this.scanner = scanner;
	}

	public void setScanner(ICharacterScanner scanner) {
		this.scanner = scanner;
		this.count = 0;
	}

	@Override
	public char[][] getLegalLineDelimiters() {
		return scanner.getLegalLineDelimiters();
	}

	@Override
	public int getColumn() {
		return scanner.getColumn();
	}

	@Override
	public int read() {
		int c = scanner.read();
		// reading EOF also moves the scanner on: it is unread like any other character
		count++;

		return c;
	}

	@Override
	public void unread() {
		scanner.unread();
		// The count is clamped at zero, so reset never unreads more than the net reads made since
		// the count started.
		count--;
		if (count < 0) {
			count = 0;
		}
	}

	public void reset() {
		if (count == 0) {
			return;
		}

		for (int i = 0; i < count; i++) {
			scanner.unread();
		}

		count = 0;
	}

}
