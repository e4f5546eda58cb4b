// Stand-in for the host platform: hands out loggers over java.util.logging.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(java.util.logging.Logger.getLogger(clazz.getName()));
    }
}
