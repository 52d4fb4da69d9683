/* Stand-in for the host platform (stubs/): loggers over java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Gives loggers named after a class. */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new JulLog(Logger.getLogger(clazz.getName()));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String msg) {
            logger.log(Level.INFO, msg);
        }

        @Override
        public void info(String format, Object... args) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, format(format, args));
            }
        }

        @Override
        public void debug(String msg) {
            logger.log(Level.FINE, msg);
        }

        @Override
        public void debug(String format, Object... args) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, format(format, args));
            }
        }

        @Override
        public void warn(String msg) {
            logger.log(Level.WARNING, msg);
        }

        @Override
        public void warn(String msg, Throwable t) {
            logger.log(Level.WARNING, msg, t);
        }

        @Override
        public void error(String msg) {
            logger.log(Level.SEVERE, msg);
        }

        @Override
        public void error(Throwable t) {
            logger.log(Level.SEVERE, String.valueOf(t), t);
        }

        @Override
        public void error(String msg, Throwable t) {
            logger.log(Level.SEVERE, msg, t);
        }

        @Override
        public boolean isInfoEnabled() {
            return logger.isLoggable(Level.INFO);
        }

        /** Replaces each {} with the next argument. */
        private static String format(String format, Object[] args) {
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int argIndex = 0;
            int at = format.indexOf("{}");
            while (at >= 0 && args != null && argIndex < args.length) {
                sb.append(format, from, at).append(String.valueOf(args[argIndex++]));
                from = at + 2;
                at = format.indexOf("{}", from);
            }
            return sb.append(format.substring(from)).toString();
        }
    }
}
