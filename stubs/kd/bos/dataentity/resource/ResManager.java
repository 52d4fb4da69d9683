/* Stand-in for the host platform (stubs/): localized text lookup (returns the given text). */
package kd.bos.dataentity.resource;

/** Loads display texts. */
public final class ResManager {

    private ResManager() {
    }

    /** Returns text with each {i} replaced by String.valueOf(args[i]). */
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        String result = text;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                result = result.replace("{" + i + "}", String.valueOf(args[i]));
            }
        }
        return result;
    }
}
