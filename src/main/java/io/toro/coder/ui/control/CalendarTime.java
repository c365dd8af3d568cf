package io.toro.coder.ui.control;

import io.toro.coder.ui.control.builder.LabelBuilder;

import java.time.LocalDateTime;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * Adds two labels and two pickers directly into the parent rather than a child composite. GridData
 * is applied to them, so the parent must use a GridLayout.
 */
public class CalendarTime {

    private DateTime calendar;

    private DateTime time;

    public CalendarTime(Composite parent, int style) {

        /*
         * Create date control.
         */
        LabelBuilder.newLabel(parent, "Date:");

        calendar = new DateTime(parent, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN);

        GridDataFactory.fillDefaults().grab(true, false).applyTo(calendar);

        /*
         * Create time control.
         */
        LabelBuilder.newLabel(parent, "Time:");

        time = new DateTime(parent, SWT.BORDER | SWT.TIME | SWT.LONG);

        GridDataFactory.fillDefaults().grab(true, false).applyTo(time);
    }

    /**
     * Get the current date that has been selected.
     * 
     * @return the current date
     */
    public LocalDateTime getLocalDate() {
        // SWT DateTime months are zero-based while LocalDateTime's run from 1 to 12. For example,
        // SWT month 0 becomes month 1, January.
        return LocalDateTime.of(calendar.getYear(), calendar.getMonth() + 1, calendar.getDay(), time.getHours(), time.getMinutes(),
            time.getSeconds());
    }

    /**
     * Set the current date.
     * 
     * @param localDateTime
     *            The date to set
     */
    public void setLocalDate(LocalDateTime localDateTime) {
        // The reverse month shift, e.g. month 12 becomes SWT month 11. Any sub-second part of
        // localDateTime is dropped.
        calendar.setDate(localDateTime.getYear(), localDateTime.getMonthValue() - 1, localDateTime.getDayOfMonth());
        time.setTime(localDateTime.getHour(), localDateTime.getMinute(), localDateTime.getSecond());
    }

    /**
     * Either enables or disables the widget
     * 
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        calendar.setEnabled(enabled);
        time.setEnabled(enabled);
    }

}
