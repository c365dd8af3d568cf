/*
 * Static checks for text typed into input controls. The boolean isX methods only report whether a
 * string parses or matches; the validateX methods return null when the value is acceptable and a
 * user-facing error message otherwise. validateNumber first parses with the matching isX check and
 * then passes the parsed value to validateBounds, which picks its comparison from the value's
 * runtime type and builds messages through getOutofBoundMessage. toNumber converts text to the
 * same set of types, returning null for unparsable input or any other type.
 */
package io.toro.coder.ui.util;

import com.google.common.primitives.Doubles;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;

/**
 * This class contains different validation utilities for use with Text and other
 * input controls.
 */
public abstract class ValidationUtil {
	private final static String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Compiled once and shared; Pattern is immutable, so matcher calls from several threads do not
	 * interfere.
	 */
	private static Pattern pattern = Pattern.compile(EMAIL_PATTERN);

	private ValidationUtil() {
	}

	/**
	 * Validate the port number
	 * 
	 * @param input
	 * @return true if it is a valid port number
	 */
	public static boolean isValidPortNumber(String input) {
		// Ints.tryParse returns null instead of throwing for non-numeric text or values outside
		// int range, so "abc" and "99999999999" both end as false.
		Integer port = Ints.tryParse(input);

		// Accepted range is 1 to 65535 inclusive: "0" and "65536" are rejected.
		if (port != null && port % 1 == 0 && port <= 65535 && port > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Validate url
	 * 
	 * @param url
	 * @return true it is a valid url
	 */
	public static boolean isValidURL(String url) {
		try {
			new URL(url);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Validate uri
	 * 
	 * @param uri
	 * @return true it is a valid uri
	 */
	public static boolean isValidURI(String uri) {
		try {
			// URI.create wraps URISyntaxException in IllegalArgumentException; relative references
			// such as "a/b" are valid, while a string containing a space is not.
			URI.create(uri);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Validate email address
	 * 
	 * @param emailAddress
	 * @return true email address in valid format otherwise false
	 */
	public static boolean isValidEmailAddress(String emailAddress) {
		// matches() requires the whole string to fit the pattern, not just a substring.
		return pattern.matcher(emailAddress).matches();
	}

	/**
	 * Checks if the name is not a valid Java Keyword and it is a valid
	 * identifier/JavaName otherwise, it returns error message
	 * 
	 * @param packageName
	 *            value to check if it is a valid package name
	 * @return null if it is in a valid format or an error message
	 */
	public static String isValidPackageName(String packageName) {
		// Keywords are tested first, so "class" gets the keyword message rather than the generic
		// one.
		if (SourceVersion.isKeyword(packageName))
			return "Cannot use Java keywords";
		// SourceVersion.isName accepts dotted qualified names such as com.example.app as long as
		// no segment is a keyword; an empty string or "1abc" fails both checks.
		if (!SourceVersion.isName(packageName) && !SourceVersion.isIdentifier(packageName))
			return "Not a valid name";

		return null;
	}

	public static boolean isDouble(String value) {
		// Doubles.tryParse yields null rather than throwing, so null means the text is not a
		// double; exponent forms such as "1e3" parse.
		Double d = Doubles.tryParse(value);
		if (d != null) {
			return true;
		}
		return false;
	}

	public static boolean isFloat(String value) {
		// Same rule as isDouble but through Floats.tryParse; text too large for a float, such as
		// "1e50", parses to infinity rather than failing.
		Float f = Floats.tryParse(value);
		if (f != null) {
			return true;
		}
		return false;
	}

	public static boolean isLong(String value) {
		// Only a NumberFormatException signals failure; "" and out-of-range text like
		// "9223372036854775808" both throw it.
		try {
			Long.parseLong(value);
		} catch (java.lang.NumberFormatException e) {
			return false;
		}
		return true;
	}


	public static boolean isInteger(String value) {
		Integer i = Ints.tryParse(value);
		if (i != null) {
			return true;
		}
		return false;
	}

	public static boolean isShort(String value) {
		// Out-of-range text fails too, so "40000" is not a short.
		try {
			Short.parseShort(value);
		} catch (java.lang.NumberFormatException e) {
			return false;
		}
		return true;
	}

	public static boolean isByte(String value) {
		// Byte range is -128 to 127, so "128" fails.
		try {
			Byte.parseByte(value);
		} catch (java.lang.NumberFormatException e) {
			return false;
		}
		return true;
	}

	public static boolean isBigDecimal(String value) {
		try {
			// BigDecimal accepts plain and exponent forms such as "1.5E+3" and has no range limit.
			new BigDecimal(value);
		} catch (java.lang.NumberFormatException e) {
			return false;
		}
		return true;
	}

	public static boolean isBigInteger(String value) {
		try {
			// BigInteger rejects any fraction, so "1.0" fails while a 30-digit integer passes.
			new BigInteger(value);
		} catch (java.lang.NumberFormatException e) {
			return false;
		}
		return true;
	}

	public static String validateNumber(String val, Class<? extends Number> type, Number min, Number max,
			boolean allowNull) {

		// An empty string skips the type checks and is accepted only when allowNull is set.
		if (val.isEmpty()) {
			return (allowNull) ? null : "Null value not allowed";
		} else if (type == Integer.class) {
			// Each branch parses twice, once in isX and again for the bound check; "15" with type
			// Integer, min 1, max 10 yields "Value must be <= 10".
			return isInteger(val) ? validateBounds(Ints.tryParse(val), min, max) : "Not a valid integer";
		} else if (type == Long.class) {
			return isLong(val) ? validateBounds(Long.parseLong(val), min, max) : "Not a valid long";
		} else if (type == Float.class) {
			return isFloat(val) ? validateBounds(Floats.tryParse(val), min, max) : "Not a valid float";
		} else if (type == Double.class) {
			return isDouble(val) ? validateBounds(Doubles.tryParse(val), min, max) : "Not a valid double";
		} else if (type == Short.class) {
			return isShort(val) ? validateBounds(Short.parseShort(val), min, max) : "Not a valid short";
		} else if (type == Byte.class) {
			// Byte overflow is a parse error, not a bound error: "300" gives "Not a valid byte"
			// whatever min and max are.
			return isByte(val) ? validateBounds(Byte.parseByte(val), min, max) : "Not a valid byte";
		} else if (type == BigDecimal.class) {
			return isBigDecimal(val) ? validateBounds(new BigDecimal(val), min, max) : "Not a valid big decimal";
		} else if (type == BigInteger.class) {
			return isBigInteger(val) ? validateBounds(new BigInteger(val), min, max) : "Not a valid big integer";
		}
		// Any other Number type, such as AtomicInteger, passes without checks.
		return null;
	}

	public static String validateBounds(Number n, Number min, Number max) {
		// With no bounds the value is accepted even when n is null, so the null test only runs
		// when a bound is given.
		if (min == null && max == null) {
			return null;
		} else if (n == null) {
			return "Not a number";
		}

		// The comparison is chosen from n's runtime class, and each bound is first converted to
		// that type via intValue(), longValue() and so on.
		Class<? extends Number> type = n.getClass();

		if (type == Integer.class) {
			// max is checked before min, so when both are violated the upper-bound message is
			// returned.
			if (max != null && n.intValue() > max.intValue()) {
				return getOutofBoundMessage(true, min, max);
			} else if (min != null && n.intValue() < min.intValue()) {
				return getOutofBoundMessage(false, min, max);
			}
		} else if (type == Long.class) {
			if (max != null && n.longValue() > max.longValue()) {
				return getOutofBoundMessage(true, min, max);
			} else if (min != null && n.longValue() < min.longValue()) {
				return getOutofBoundMessage(false, min, max);
			}
		} else if (type == Float.class) {
			if (max != null && n.floatValue() > max.floatValue()) {
				return getOutofBoundMessage(true, min, max);
			} else if (min != null && n.floatValue() < min.floatValue()) {
				return getOutofBoundMessage(false, min, max);
			}
		} else if (type == Double.class) {
			if (max != null && n.doubleValue() > max.doubleValue()) {
				return getOutofBoundMessage(true, min, max);
			} else if (min != null && n.doubleValue() < min.doubleValue()) {
				return getOutofBoundMessage(false, min, max);
			}
		} else if (type == Short.class) {
			if (max != null && n.shortValue() > max.shortValue()) {
				return getOutofBoundMessage(true, min, max);
			} else if (min != null && n.shortValue() < min.shortValue()) {
				return getOutofBoundMessage(false, min, max);
			}
		} else if (type == Byte.class) {
			if (max != null && n.byteValue() > max.byteValue()) {
				return getOutofBoundMessage(true, min, max);
			} else if (min != null && n.byteValue() < min.byteValue()) {
				return getOutofBoundMessage(false, min, max);
			}
		} else if (type == BigDecimal.class) {
			if (n instanceof BigDecimal) {
				BigDecimal b = (BigDecimal) n;
				// compareTo needs the bounds to be BigDecimal too, as the cast throws
				// ClassCastException otherwise; it ignores scale, so 2.50 against max 2.5 passes.
				if (max != null && b.compareTo((BigDecimal) max) > 0) {
					return getOutofBoundMessage(true, min, max);
				} else if (min != null && b.compareTo((BigDecimal) min) < 0) {
					return getOutofBoundMessage(false, min, max);
				}
			}
		} else if (type == BigInteger.class) {
			if (n instanceof BigInteger) {
				BigInteger b = (BigInteger) n;
				if (max != null && b.compareTo((BigInteger) max) > 0) {
					return getOutofBoundMessage(true, min, max);
				} else if (min != null && b.compareTo((BigInteger) min) < 0) {
					return getOutofBoundMessage(false, min, max);
				}
			}
		}
		// Unsupported runtime types fall through here and count as in range.
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Number> T toNumber(Class<T> type, String val) {
		try {
			if (type == Integer.class) {
				// The Guava tryParse methods return null on bad text, while the Short, Byte,
				// BigDecimal and BigInteger constructors throw, which the catch turns into null as
				// well.
				return (T) Ints.tryParse(val);
			} else if (type == Long.class) {
				return (T) Longs.tryParse(val);
			} else if (type == Float.class) {
				return (T) Floats.tryParse(val);
			} else if (type == Double.class) {
				return (T) Doubles.tryParse(val);
			} else if (type == Short.class) {
				return (T) new Short(val);
			} else if (type == Byte.class) {
				return (T) new Byte(val);
			} else if (type == BigDecimal.class) {
				return (T) new BigDecimal(val);
			} else if (type == BigInteger.class) {
				return (T) new BigInteger(val);
			}
			// Types outside the eight handled ones also give null, so callers cannot tell this
			// apart from a parse failure.
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String validateChar(String val, Character min, Character max) {
		// Exactly one char is required; a surrogate pair is two chars and fails here.
		if (val.length() != 1)
			return "Not a valid character";
		else if (min == null && max == null)
			return null;

		char c = val.charAt(0);
		// Bounds compare char codes, so with min 'a' the value "B" (66 < 97) returns "Minimun
		// value is a".
		if (min != null && c < min) {
			return "Minimun value is " + min;
		} else if (max != null && c > max) {
			return "Maximum value is " + max;
		}
		return null;
	}

	public static String validateString(String val, Integer minLength, Integer maxLength) {
		int length = val.length();
		// A null or -1 limit disables that side; %,d groups digits per the default locale, so 1000
		// prints as "1,000" in English locales.
		if (minLength != null && length < minLength && minLength != -1) {
			return String.format("Minimum length is %,d", minLength);
		} else if (maxLength != null && length > maxLength && maxLength != -1) {
			return String.format("Maximum length is %,d", maxLength);
		}
		return null;
	}

	public static String validateBoolean(String val) {
		if (val != null) {
			// Matching is case-insensitive: "TRUE" and "False" pass, while "yes", "1" and null get
			// the error.
			val = val.toLowerCase();
			if (val.equals("true") || val.equals("false"))
				return null;
		}
		return "Not a valid boolean";
	}


	private static String getOutofBoundMessage(boolean greater, Number min, Number max) {
		// greater is true when the value exceeded max, so max 10 yields "Value must be <= 10";
		// otherwise the text names min.
		return "Value must be " + (greater ? ("<= " + max) : (" >= " + min));
	}
}
