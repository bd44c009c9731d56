package com.intuit.dms.framework.logging;

import java.io.File;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

/**
 * Builds the client's log4j configuration: a console appender and, once a log file is chosen, a
 * file appender at that file. The file threshold is the user's log level; the console shows
 * warnings and worse. Changes to the level take effect when the configuration is rebuilt with
 * {@link #reinitializeConfiguration()}.
 */
public final class LoggerConfigurationManager {

    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%t] %c - %m%n";

    private static final Level consoleLoggerLevel = Level.WARN;

    private static Level loggerLevel = Level.ERROR;

    private static File logFile = null;

    private LoggerConfigurationManager() {
    }

    /**
     * Configures logging for the client, writing to the given file; with a null file only the
     * console is written until a file is given.
     */
    public static synchronized void configureForSolarClient(File file) {
        logFile = file;
        reinitializeConfiguration();
    }

    public static synchronized Level getLoggerLevel() {
        return loggerLevel;
    }

    /**
     * Sets the threshold of the log file; it applies from the next {@link #reinitializeConfiguration()}.
     */
    public static synchronized void setLoggerLevel(Level level) {
        loggerLevel = level;
    }

    public static Level getConsoleLoggerLevel() {
        return consoleLoggerLevel;
    }

    public static synchronized File getLogFile() {
        return logFile;
    }

    /**
     * Rebuilds the configuration from the current file and levels and applies it to every logger.
     */
    public static synchronized void reinitializeConfiguration() {
        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        builder.setConfigurationName("SolarClient");
        builder.setStatusLevel(org.apache.logging.log4j.Level.ERROR);

        // The root passes everything either appender wants; each appender filters to its own level.
        org.apache.logging.log4j.Level rootLevel = loggerLevel.toLevel();
        if (consoleLoggerLevel.toLevel().isLessSpecificThan(rootLevel)) {
            rootLevel = consoleLoggerLevel.toLevel();
        }
        RootLoggerComponentBuilder root = builder.newRootLogger(rootLevel);

        builder.add(newAppender(builder, builder.newAppender("Console", "Console")
                .addAttribute("target", ConsoleAppender.Target.SYSTEM_ERR), consoleLoggerLevel));
        root.add(builder.newAppenderRef("Console"));

        if (logFile != null) {
            builder.add(newAppender(builder, builder.newAppender("File", "File")
                    .addAttribute("fileName", logFile.getAbsolutePath())
                    .addAttribute("append", true), loggerLevel));
            root.add(builder.newAppenderRef("File"));
        }
        builder.add(root);

        Configurator.reconfigure(builder.build());
    }

    private static AppenderComponentBuilder newAppender(ConfigurationBuilder<BuiltConfiguration> builder,
            AppenderComponentBuilder appender, Level threshold) {
        LayoutComponentBuilder layout = builder.newLayout("PatternLayout").addAttribute("pattern", PATTERN);
        return appender.add(layout).add(builder.newFilter("ThresholdFilter", Filter.Result.NEUTRAL, Filter.Result.DENY)
                .addAttribute("level", threshold.toLevel()));
    }
}
