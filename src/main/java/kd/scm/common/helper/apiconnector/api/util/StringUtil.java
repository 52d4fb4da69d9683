package kd.scm.common.helper.apiconnector.api.util;

import java.io.PrintWriter;
import java.io.StringWriter;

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
		return s.substring(0, max);
	}

	/**
	 * The printed stack trace of t.
	 */
	public static String toString(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
