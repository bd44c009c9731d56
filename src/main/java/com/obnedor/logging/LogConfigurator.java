package com.obnedor.logging;

import com.intuit.dms.framework.logging.Level;
import com.intuit.dms.framework.logging.LoggerConfigurationManager;

import java.io.File;
import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.cxf.common.logging.LogUtils;
import org.apache.cxf.wsdl.service.factory.ReflectionServiceFactoryBean;

/**
 * Provides a mechanism for dynamically setting the logging level.
 */
public class LogConfigurator 
{

    // The log reference in case we want to change settings dynamically.
    private static Logger cxfLogger = null;
    /**
     * Level restored by resetLogThreshold and reported by getDefaultThreshold.
     */
    private static Level defaultThreshold = Level.ERROR;

    private static LogConfigurator logConfig;

    private LogConfigurator() 
    {
        // A null file sets up client logging before any log file is chosen; setLogFile later
        // reconfigures it with a real file.
        LoggerConfigurationManager.configureForSolarClient(null);
        cxfLogger = LogUtils.getL7dLogger(ReflectionServiceFactoryBean.class);
        // The filter is set on the logger obtained for ReflectionServiceFactoryBean and suppresses
        // its chatter below WARNING.
        cxfLogger.setFilter(getCxfInfoFilter());
    }

    /**
     * Singleton implementation due to the initialization required.
     * Return the instance, creating it when necessary.
     *
     * @return the instance
     */
    public static LogConfigurator getInstance() 
    {
        // Lazy creation has no synchronization; two threads calling at once could each run the
        // constructor.
        if (logConfig == null) 
        {
            logConfig = new LogConfigurator();
        }

        return logConfig;
    }

    public static void initialize() 
    {
        getInstance();
    }

    /**
     * Reconfigures logging to write to the given file.
     * @param logFile
     *          log file to use.
     */
    public void setLogFile(File logFile) 
    {
        LoggerConfigurationManager.configureForSolarClient(logFile);
    }
    
    /**
     * @return the current log threshold level.
     */
    public Level getLogThreshold() 
    {
        return LoggerConfigurationManager.getLoggerLevel();
    }

    /**
     * Updates the user's specified log level.
     *
     * @param threshold
     *          threshold level to set.
     */
    public void setLogThreshold(final Level threshold) 
    {
        LoggerConfigurationManager.setLoggerLevel(threshold);
        // The new level applies only after the configuration is rebuilt.
        LoggerConfigurationManager.reinitializeConfiguration();
    }

    /**
     * @return the default log level.
     */
    public static Level getDefaultThreshold() 
    {
        return defaultThreshold;
    }

    /**
     * Resets the log level back to the defaulted log level.
     */
    public void resetLogThreshold() 
    {
        LoggerConfigurationManager.setLoggerLevel(defaultThreshold);        
        LoggerConfigurationManager.reinitializeConfiguration();
    }

    private Filter getCxfInfoFilter() 
    {
        Filter filter = new Filter() 
        {
            @Override
            public boolean isLoggable(final LogRecord record) 
            {
                // WARNING and above always pass; lower records pass unless the logger name starts
                // with "org.apache.cxf".
                if (record.getLevel().intValue() >= java.util.logging.Level.WARNING.intValue()) 
                {
                    return true;
                } 
                else if (record.getLoggerName().startsWith("org.apache.cxf")) 
                {
                    return false;
                } 
                else 
                {
                    return true;
                }
            }
        };
        return filter;
    }

    @Override
    public String toString() 
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getName() + "(" + System.identityHashCode(this) + "): ");
        sb.append("log file    threshold( " + LoggerConfigurationManager.getLoggerLevel() + " )");
        sb.append("log console threshold( " + LoggerConfigurationManager.getConsoleLoggerLevel() + " )");
        sb.append("log file( " + LoggerConfigurationManager.getLogFile() + " )");
        return sb.toString();
    }

}
