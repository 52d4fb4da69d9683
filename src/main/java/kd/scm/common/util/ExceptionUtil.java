/*
 * Renders a throwable's stack trace into a String, through a PrintWriter over a StringWriter.
 */
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for turning exceptions into text.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * Returns the stack trace of throwable as printed by printStackTrace, causes included.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // Flushing makes sure any text still buffered in the PrintWriter reaches the StringWriter
        // before it is read.
        printWriter.flush();
        return writer.toString();
    }
}
