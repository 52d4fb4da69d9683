/* Stand-in for the host platform (stubs/): string helpers. */
package kd.bos.dataentity.utils;

/** String helpers. */
public final class StringUtils {

    private StringUtils() {
    }

    /** True when s is non-empty and all its characters are digits. */
    public static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when str contains search ignoring case; false when either is null. */
    public static boolean containsIgnoreCase(String str, String search) {
        if (str == null || search == null) {
            return false;
        }
        int len = search.length();
        for (int i = 0; i <= str.length() - len; i++) {
            if (str.regionMatches(true, i, search, 0, len)) {
                return true;
            }
        }
        return false;
    }

    /** True when s is null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** Joins the elements (null as empty) with separator; null array gives null. */
    public static String join(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }
}
