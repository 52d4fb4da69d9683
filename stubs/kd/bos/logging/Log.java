/* Stand-in for the host platform (stubs/): logger interface. */
package kd.bos.logging;

/** A logger. In the format forms each {} takes the next argument. */
public interface Log {

    void info(String msg);

    void info(String format, Object... args);

    void debug(String msg);

    void debug(String format, Object... args);

    void warn(String msg);

    void warn(String msg, Throwable t);

    void error(String msg);

    void error(Throwable t);

    void error(String msg, Throwable t);

    boolean isInfoEnabled();
}
