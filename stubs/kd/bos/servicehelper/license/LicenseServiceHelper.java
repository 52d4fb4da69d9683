/* Stand-in for the host platform (stubs/): reports the licence mode type from a system property. */
package kd.bos.servicehelper.license;

/** Licence information. Reports only; it grants nothing. */
public final class LicenseServiceHelper {

    private LicenseServiceHelper() {
    }

    /** The integer in system property license.modetype, 0 when unset or not an integer. */
    public static int getModeType() {
        String value = System.getProperty("license.modetype");
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
