/*
 * Text cell editor for date-time values, with a calendar popup opened through openDialog. Typed
 * text is valid when it exactly matches a configured keyword, or when the whole of it parses with
 * a configured pattern or with the fallback pattern. A Date value is shown using the first
 * configured pattern, or the fallback when none is configured. The popup's pick, taken as local
 * time in the system default zone, is returned as a Date. setDateFormats and setKeywords each
 * replace their earlier contents.
 */
package io.toro.coder.ui.control.celleditor;

import com.google.common.collect.Iterables;

import io.toro.coder.xtend.common.annotations.Logger;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Date;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.slf4j.LoggerFactory;

@Logger
public class DateTimeCellEditor extends TextDialogCellEditor {

	/**
	 * Insertion order is kept, so the first pattern added is the one used for formatting.
	 */
	private final Set<SimpleDateFormat> dateFormats = CollectionLiterals.newLinkedHashSet();

	/**
	 * Fallback pattern with milliseconds and a numeric zone offset such as +0800.
	 */
	private final SimpleDateFormat defaultFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	private final Set<String> keywords = CollectionLiterals.newHashSet();

	private static final org.slf4j.Logger logger = LoggerFactory.getLogger(DateTimeCellEditor.class);

	public DateTimeCellEditor(Composite parent) {
		super(parent);
		// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
		// into the next year.
		defaultFormat.setLenient(false);

		setValidator(value -> {
			String result = null;
			if (value instanceof String) {
				// Checks run in order: keywords, then each configured pattern, then the fallback;
				// an exception from any pattern counts as no match.
				final boolean valid = (keywords.contains(value)
						|| IterableExtensions.exists(dateFormats,
								df -> {
									try {
										return parsesWhole(df, (String) value);

									} catch (Exception exc) {
										return false;
									}
								}) || (
										//The fail over
										(boolean) new Functions.Function0<Boolean>() {
											@Override
											public Boolean apply() {
												try {
													return parsesWhole(defaultFormat, (String) value);
												} catch (Exception exc) {}
												return false;
											}
										}.apply())
						);
				// A null result means valid, so non-String values always pass.
				result = (valid ? null : "Invalid date format");
			}
			return result;
		});
	}

	/**
	 * Whether the format reads the whole text as a date.
	 */
	private static boolean parsesWhole(SimpleDateFormat format, String text) {
		ParsePosition position = new ParsePosition(0);
		// Parsing from a position catches trailing text: a valid date followed by extra characters
		// parses, but the index stops short of the length, so the result is false.
		return format.parse(text, position) != null && position.getIndex() == text.length();
	}

	@Override
	protected void doSetValue(Object value) {
		if (value instanceof Date) {
			// Takes the first configured pattern; with an empty set the stream is empty and the
			// fallback below is used.
			final String formattedValue = dateFormats.stream().map(df -> {
				String formatted = null;
				try {
					formatted = df.format((Date) value);
				} catch (Exception exc) {
				}
				return formatted;
			}).findFirst().orElse(null);
			if (formattedValue != null) {
				super.doSetValue(formattedValue);
			} else {
				super.doSetValue(defaultFormat.format((Date) value));
			}
		} else {
			// Strings and other values go to the text field unchanged.
			super.doSetValue(value);
		}
	}

	@Override
	protected Object openDialog(Control cellEditorWindow) {
		Shell shell = cellEditorWindow.getShell();
		// Anchors the popup just below the text field by shifting its location down by the field's
		// height, then converting the point to display coordinates.
		final Point location = text.getLocation();
		final Point realLocation = Controls.operator_plus(location, new Point(0, text.getSize().y));
		final Point displayLocation = text.toDisplay(realLocation);
		DateTimeCalendarPopup dlg = new DateTimeCalendarPopup(shell, displayLocation);
		int returnCode = dlg.open();
		if (returnCode == Window.OK) {
			// The picked local date-time gets the system default zone to form an instant.
			return Date.from(dlg.getDateTime().atZone(ZoneId.systemDefault()).toInstant());
		}
		// Closing the popup without OK yields null.
		return null;
	}

	public void setDateFormats(Set<String> dateFormats) {
		this.dateFormats.clear();
		// Each pattern is compiled in strict mode; a pattern that fails to compile is logged and
		// dropped by filterNull. A null argument throws only after the old patterns are already
		// cleared.
		Iterable<SimpleDateFormat> formatters = IterableExtensions.filterNull(
				IterableExtensions.map(
						Objects.requireNonNull(dateFormats, "null dateFormats"),
						format -> {
							try {
								SimpleDateFormat dateFormat = new SimpleDateFormat(format);
								dateFormat.setLenient(false);
								return dateFormat;
							} catch (Exception exc) {
								logger.warn("Invalid date format " + format + ", it will be discarded");
								return null;
							}
						}));

		Iterables.addAll(this.dateFormats, formatters);
	}

	public void setKeywords(Set<String> keywords) {
		// Keyword matching is exact and case-sensitive, because the check is a plain set lookup.
		this.keywords.clear();
		Iterables.addAll(this.keywords, keywords);
	}
}
