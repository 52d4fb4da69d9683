/* Stand-in for the host platform (stubs/): current time from the local clock. */
package kd.bos.servicehelper;

import java.util.Date;

/** Time helpers. */
public final class TimeServiceHelper {

    private TimeServiceHelper() {
    }

    public static Date now() {
        return new Date();
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
