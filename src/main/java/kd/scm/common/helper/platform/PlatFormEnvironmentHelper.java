/*
 * Reports the platform edition from the license mode type: modes 2 and 4 count as the galaxy
 * edition, and every other mode as the other edition.
 */
package kd.scm.common.helper.platform;

import kd.bos.servicehelper.license.LicenseServiceHelper;

public class PlatFormEnvironmentHelper {

    /**
     * 是不是星空版
     */
    public static boolean isXKGalaxyPlatForm() {
        int type = LicenseServiceHelper.getModeType();
        return type == 2 || type == 4;
    }

    public static boolean isXHPlatForm() {
        return !isXKGalaxyPlatForm();
    }

}
