package com.intuit.dms.framework.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.ExtendedLogger;

/**
 * The client's logger: a thin front over a log4j logger of the same name. Events are written
 * through the configuration {@link LoggerConfigurationManager} builds. The three-argument forms
 * carry the note the user typed in the error dialog, appended to the message.
 */
public class Logger {

    private static final String FQCN = Logger.class.getName();

    private final ExtendedLogger logger;

    private Logger(ExtendedLogger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(LogManager.getContext(false).getLogger(clazz.getName()));
    }

    public static Logger getLogger(String name) {
        return new Logger(LogManager.getContext(false).getLogger(name));
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public void debug(Object message) {
        log(org.apache.logging.log4j.Level.DEBUG, message, null);
    }

    public void debug(Object message, Throwable t) {
        log(org.apache.logging.log4j.Level.DEBUG, message, t);
    }

    public void info(Object message) {
        log(org.apache.logging.log4j.Level.INFO, message, null);
    }

    public void info(Object message, Throwable t) {
        log(org.apache.logging.log4j.Level.INFO, message, t);
    }

    public void warn(Object message) {
        log(org.apache.logging.log4j.Level.WARN, message, null);
    }

    public void warn(Object message, Throwable t) {
        log(org.apache.logging.log4j.Level.WARN, message, t);
    }

    public void warn(Object message, Throwable t, String additionalInfo) {
        log(org.apache.logging.log4j.Level.WARN, withInfo(message, additionalInfo), t);
    }

    public void error(Object message) {
        log(org.apache.logging.log4j.Level.ERROR, message, null);
    }

    public void error(Object message, Throwable t) {
        log(org.apache.logging.log4j.Level.ERROR, message, t);
    }

    public void error(Object message, Throwable t, String additionalInfo) {
        log(org.apache.logging.log4j.Level.ERROR, withInfo(message, additionalInfo), t);
    }

    public void fatal(Object message) {
        log(org.apache.logging.log4j.Level.FATAL, message, null);
    }

    public void fatal(Object message, Throwable t) {
        log(org.apache.logging.log4j.Level.FATAL, message, t);
    }

    public void fatal(Object message, Throwable t, String additionalInfo) {
        log(org.apache.logging.log4j.Level.FATAL, withInfo(message, additionalInfo), t);
    }

    /**
     * A message that is itself a Throwable (error(exception)) is logged with its stack trace.
     */
    private void log(org.apache.logging.log4j.Level level, Object message, Throwable t) {
        if (t == null && message instanceof Throwable) {
            t = (Throwable) message;
        }
        logger.logIfEnabled(FQCN, level, null, message, t);
    }

    private static Object withInfo(Object message, String additionalInfo) {
        if (additionalInfo == null || additionalInfo.isEmpty()) {
            return message;
        }
        return message + "\nAdditional information: " + additionalInfo;
    }
}
