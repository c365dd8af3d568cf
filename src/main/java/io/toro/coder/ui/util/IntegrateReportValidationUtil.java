/*
 * Validators for report fields that return null when the input is acceptable and an error message
 * to show otherwise.
 */
package io.toro.coder.ui.util;

import org.apache.commons.lang3.StringUtils;

public class IntegrateReportValidationUtil {

	public static String validateName(String value) {
		// Bounds are inclusive, so names of 5 and 20 characters pass while 4 or 21 fail.
		if (value.length() < 5 || value.length() > 20)
			return "Name must be 5 to 20 character long";
		return null;
	}
	
	public static String validatePath(String value) {
		return validateTextIfEmpty("Path", value);
	}
	
	public static String validateVersion( String value) {
		return validateTextIfEmpty("Version", value);
	}
	
	public static String validateTitle( String value) {
		return validateTextIfEmpty("Title", value);
	}
	
	public static String validateDescription( String value) {
		return validateTextIfEmpty("Description", value);
	}
	
	private static String validateTextIfEmpty(String textLabel, String value) {
		// StringUtils.isBlank treats null, empty and whitespace-only text alike, so "   " yields
		// e.g. "Path cannot be blank".
		if (StringUtils.isBlank(value)) 			
			return textLabel+ " cannot be blank";
			
		return null;
	}

}
