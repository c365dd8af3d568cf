/*
 * Modal popup for picking a time and a calendar date, holding the picks in six int fields that
 * start at the current local date and time. Selection listeners copy each widget's values into
 * those fields, and getDateTime joins them into a LocalDateTime. open blocks in its own event loop
 * until the shell is disposed and yields OK only when the OK button closed it.
 */
package io.toro.coder.ui.control.celleditor;

import io.toro.coder.xtend.common.ui.control.Controls;

import java.time.LocalDateTime;
import java.time.Month;
import java.util.Objects;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtext.xbase.lib.Exceptions;

class DateTimeCalendarPopup extends PopupDialog {
	
	/**
	 * The month field runs from 1 to 12, as in java.time, unlike the zero-based widget.
	 */
	private int year;
	private int month;
	private int day;
	
	private int hours;
	private int minutes;
	private int seconds;
	
	private final Point initialLocation;
	
	public DateTimeCalendarPopup(Shell parent, Point initialLocation) {
		// Resizable shell that takes focus on open; size and location are not persisted, and there
		// is no menu, title or info text.
		super(parent, SWT.RESIZE, true, false, false, false, false, null, null);
		setBlockOnOpen(true);
		this.initialLocation = Objects.requireNonNull(initialLocation,"null initialLocation");
		
		LocalDateTime now = LocalDateTime.now();
		year = now.getYear();
		month = now.getMonthValue();
		day = now.getDayOfMonth();
		
		hours = now.getHour();
		minutes = now.getMinute();
		seconds = now.getSecond();
		
	}
	
	@Override
	protected Point getInitialLocation(Point initialSize) {
		return initialLocation;
	}
	
	@Override
	public int open() {
		// When super.open reports OK, the code is reset to CANCEL and the call waits in
		// runEventLoop, so only the OK button's handler can leave the result at OK.
		int returnCode = super.open();
		if(returnCode == Window.OK) {
			// only the OK button confirms the date; closing the popup otherwise cancels
			setReturnCode(Window.CANCEL);
			runEventLoop(getShell());
			returnCode = getReturnCode();
		}
		return returnCode;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		return Controls.newComposite(parent, content -> { 
			Controls.noSpacing(Controls.fillGridLayout(content));

			Controls.newTime(content, time -> {
				Controls.hGrab(Controls.fillHGridData(time));
				Controls.onSelection(time, evt -> {
					DateTime source = ((DateTime) evt.widget);
					hours = source.getHours();
					minutes = source.getMinutes();
					seconds = source.getSeconds();
				});
			});
			Controls.newCalendar(content, calendar -> {
				Controls.grabBoth(Controls.fillGridData(calendar));
				Controls.onSelection(calendar, evt -> {					
					DateTime source = ((DateTime) evt.widget);
					year = source.getYear();
					// DateTime months are zero-based
					month = source.getMonth() + 1;
					day = source.getDay();
				});
			});
			
			// Created on parent rather than on content, so the button lies outside the grid
			// composite that holds the time and calendar widgets.
			Controls.newFlatPushButton(parent, "OK", button -> {
				 Controls.hGrab( Controls.rightCenter(
						 Controls.defaultGridData(button)
				));
				 Controls.onSelection(button, evt -> {
					 // Set before close so the getReturnCode call in open, after the loop ends,
					 // reads OK.
					 setReturnCode(Window.OK);
					 close();
				 });
			});
		});
	}

	public LocalDateTime getDateTime() {
		// Seconds come from the time widget and nanoseconds are fixed at 0. A calendar month of 0
		// is stored as 1 and becomes Month.JANUARY.
		return LocalDateTime.of(year, Month.of(month), day, hours, minutes, seconds,0);
	}
	
	private void runEventLoop(Shell loopShell) {
		Display display = null;
		// With no shell this falls back to the current thread's display; a null loopShell skips
		// the loop.
		if (getShell() == null) {
			display = Display.getCurrent();
		} else {
			display = loopShell.getDisplay();
		}
		while ((loopShell != null) && !loopShell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Throwable th) {
				// Any throwable from dispatching is rethrown unchecked, which ends the loop.
				throw Exceptions.sneakyThrow(th);
			}
		}
		// Flushes pending paints once the popup is gone.
		if (!display.isDisposed()) {
			display.update();
		}
	}
}
