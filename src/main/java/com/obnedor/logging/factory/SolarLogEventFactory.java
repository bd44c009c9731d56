/*
 * Adds a fixed set of context properties to every Log4j event this factory creates. Both
 * createEvent overloads copy the caller's properties into a new list and let loadContext append
 * timestamp, runtime, OS, application, session and thread values before building a Log4jLogEvent.
 * If gathering the session context throws, the failure is attached as an extra property, and
 * events at ERROR or above are set to ERROR. One shared instance is handed out by getInstance, and
 * date formatting is kept per thread.
 */
package com.obnedor.logging.factory;

import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.obnedor.util.SessionDelegate;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.impl.LocationAwareLogEventFactory;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.impl.LogEventFactory;
import org.apache.logging.log4j.message.Message;

public class SolarLogEventFactory implements LogEventFactory, LocationAwareLogEventFactory
{
    /**
     * Shared instance returned by getInstance; the factory keeps no per-instance state.
     */
    private static final SolarLogEventFactory instance                = new SolarLogEventFactory();

    /**
     * Read once when the class loads, so every event carries the same values for the life of the
     * JVM.
     */
    private static final String               javaVersion             = System.getProperty("java.vm.version");
    private static final String               osVersion                 =
                                                                            System.getProperty("os.name") + " (" + System.getProperty("os.version") + ")";
    private static final String               osArchtype              = System.getProperty("os.arch");
    private static final String               solarVersion             = Tools.getReleaseVersion(false);
    private static final String               applicationName             = "Solar Eclipse " + solarVersion;
    /**
     * One SimpleDateFormat per thread, because SimpleDateFormat keeps mutable state and cannot be
     * shared across threads; getDateFormat fills it lazily.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>();
    
    public static SolarLogEventFactory getInstance()
    {
     return instance;
    }
    
    @Override
    public LogEvent createEvent(String loggerName, Marker marker, String fqcn, Level level, Message data, List<Property> properties, Throwable t) {
        // The caller's list is never modified; its entries are copied first, so the context
        // properties follow them.
        List<Property> newProps = new ArrayList<Property>();
        boolean err = loadContext(properties, newProps);
        properties = newProps;
        // isMoreSpecificThan includes equality, so after a context failure ERROR stays ERROR and
        // FATAL becomes ERROR, while WARN, INFO and lower levels are unchanged.
        if (err && level.isMoreSpecificThan(Level.ERROR)) {
            level = Level.ERROR;
        }
        return new Log4jLogEvent(loggerName, marker, fqcn, level, data, properties, t);
    }

    @Override
    public LogEvent createEvent(String loggerName, Marker marker, String fqcn, StackTraceElement location, Level level, Message data, List<Property> properties,
                                Throwable t) {
        List<Property> newProps = new ArrayList<Property>();
        // Same context loading and level rule as the overload without a location; only the stored
        // StackTraceElement differs.
        boolean err = loadContext(properties, newProps);
        properties = newProps;
        if (err && level.isMoreSpecificThan(Level.ERROR)) {
            level = Level.ERROR;
        }
        return new Log4jLogEvent(loggerName, marker, fqcn, location, level, data, properties, t);
    }

    /**
     * Copies properties into ret when non-null, then always appends ten context properties in
     * fixed order, preceded by one "Logger-Internal-Error" property when gathering fails; returns
     * true only in that failure case.
     */
    private boolean loadContext(List<Property> properties, List<Property> ret) {
        boolean loggingError = false;
        
        if (properties != null) {
            ret.addAll(properties);
        }
        
        EclipseSession session = null;
        SessionDelegate delegate = null;
        // "--" marks a value never reached: if an exception is thrown partway, values already set
        // keep their content and later ones stay "--".
        String userId = "--";
        String timeStamp = "--";
        String termId = "--";
        String loggedIn = "--";
        String server = "--";
        String threadName = "--";
        
        try {
            threadName = Thread.currentThread().getName();
            timeStamp = getDateFormat().format(new Date());
            // The session is polled only when logged in; a logged-in state with no session
            // instance still reports "true" and leaves session null.
            if (EclipseSession.amILoggedIn()) {
                session = EclipseSession.pollInstance();
                loggedIn = "true";
            } else {
                loggedIn = "false";
            }
            if (session != null) {
                delegate = session.getDelegate();
            }
            if (delegate != null) {
                SessionToken token = delegate.getSessionToken();
                // With a delegate but no session token, user and terminal stay "--" while the
                // server address is still looked up.
                if (token != null) {
                    userId = delegate.getSessionToken().getUserId();
                    termId = ClientResources.getTerminalID();
                }
                server = ClientResources.getServerAddress();
            } else {
                // Without a delegate, user and terminal become empty and server becomes "??",
                // which sets this case apart from "--", a lookup cut short by an exception.
                userId = "";
                termId = "";
                server = "??";
            }
        } catch (Throwable err) {
            err.printStackTrace();
            // StringWriter.close is declared to throw IOException, which is why this
            // try-with-resources needs the inner catch.
            try (StringWriter sw = new StringWriter();
                 PrintWriter pw = new PrintWriter(sw)) {
               
                err.printStackTrace(pw);
                ret.add(Property.createProperty("Logger-Internal-Error", sw.toString()));
            } catch (IOException unexpected) {
                unexpected.printStackTrace();
            }
            loggingError = true;
        }

        // build the context
        ret.add(Property.createProperty("Timestamp", timeStamp));
        ret.add(Property.createProperty("Java", javaVersion));
        ret.add(Property.createProperty("OS", osVersion));
        ret.add(Property.createProperty("OsArch", osArchtype));
        ret.add(Property.createProperty("Application", applicationName));
        ret.add(Property.createProperty("TERMID", termId));
        ret.add(Property.createProperty("Logged In", loggedIn));
        ret.add(Property.createProperty("USERID", userId));
        ret.add(Property.createProperty("Server", server));
        ret.add(Property.createProperty("Thread", threadName));
        
        return loggingError;
    }
    
    private DateFormat getDateFormat() {
        SimpleDateFormat ret = dateFormat.get();
        if (ret == null) {
            // A single "S" prints milliseconds without zero padding, so 5 ms appears as ".5" and
            // 250 ms as ".250", followed directly by a zone offset such as "+0100".
            ret = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SZ");
            dateFormat.set(ret);
        }
        return ret;
    }
}
