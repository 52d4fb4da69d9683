/*
 * Shortens strings and renders exceptions as text for API call logs.
 */
package kd.scm.common.helper.apiconnector.api.util;

import kd.scm.common.util.ExceptionUtil;

/**
 * String helpers for API call logs.
 */
public class StringUtil {

	/**
	 * Cuts s to at most max characters; null stays null.
	 */
	public static String trim(String s, int max) {
		if (s == null || s.length() <= max) {
			return s;
		}
		// Example: trim("abcdef", 4) gives "abcd"; a negative max with a longer s makes substring
		// throw.
		return s.substring(0, max);
	}

	/**
	 * The printed stack trace of t.
	 */
	public static String toString(Throwable t) {
		return ExceptionUtil.getStackTrace(t);
	}
}
