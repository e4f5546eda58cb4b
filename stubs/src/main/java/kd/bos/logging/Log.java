// Stand-in for the host platform: a logger over java.util.logging; "{}" takes the arguments in order,
// and a last Throwable is logged as the cause.
package kd.bos.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void warn(String msg) {
        logger.log(Level.WARNING, msg);
    }

    public void warn(String msg, Throwable e) {
        logger.log(Level.WARNING, msg, e);
    }

    public void warn(String format, Object... args) {
        log(Level.WARNING, format, args);
    }

    public void debug(String format, Object... args) {
        log(Level.FINE, format, args);
    }

    private void log(Level level, String format, Object[] args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        Throwable cause = args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        Object[] values = cause == null ? args : Arrays.copyOf(args, args.length - 1);
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object value : values) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(format, from, at).append(value);
            from = at + 2;
        }
        logger.log(level, sb.append(format.substring(from)).toString(), cause);
    }
}
