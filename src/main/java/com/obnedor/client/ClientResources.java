/*
 * Loads, caches and saves the client's configuration through one lazily created singleton.
 * initializeData must run first: it checks the server name and port, creates the config
 * directories, loads each property file into memory, publishes a native-library home and may
 * repair Windows permissions on the shared folder. Static accessors then read and change single
 * settings in memory, and nothing reaches disk until storeResources writes every editable set
 * back. Shared lookups fall back from the shared set to the administrator set and then to a
 * default, while the terminal ID location and the theme are worked out lazily and cached in static
 * fields.
 */
package com.obnedor.client;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.Tools;
import com.obnedor.client.webservicelocator.WebServiceConfiguration;
import com.obnedor.client.webservicelocator.WebServiceLocator;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.obnedor.mainwindow.JvmProps;
import com.obnedor.tools.EclipseProperties;
import com.obnedor.util.OSVersion;
import com.intuit.dms.application.solarsessionmanagement.api.ClientSessionService;
import com.intuit.dms.application.solarsessionmanagement.api.SessionManagementException;
import com.intuit.dms.framework.logging.Level;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.utilities.helpers.PropertiesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import javax.net.ssl.HttpsURLConnection;

/**
* @fileoverview Centralizes the access to environmental state
*/

public class ClientResources {
    public final static String COMPANY_THEME = "Company Default";
    // user theme value that selects the company default theme
    
    // General
    private final static String SOLAR_THEME    = "SolarTheme901";
    /**
     * Shared-set key, so a blank or missing value falls back to the administrator set and then to
     * the default executable path.
     */
    private final static String SIGNATURE_CAP_PATH = "SignaturePath";

    /**
     * Roaming-set keys for per-user boolean preferences, stored as the text that Boolean.toString
     * produces.
     */
    private final static String ENABLE_LAST_VALIDATION_LIST = "Enable_Last_Validation_List";
    private final static String ENABLE_AUTO_VALIDATION = "enable_auto_validation";
    private final static String MAIN_WINDOW_ON_TOP = "main_window_on_top";
    private final static String HIDE_GLOBAL_SEARCH = "hide_global_search";
    private final static String HIGHLIGHT_REPORTABLE = "highlight_reportable_fields";
    private final static String SHOW_REPORTABLE_INFO = "show_reportable_info";

    /**
     * Shared-set key whose missing or blank value resolves to the administrator set and then to
     * "ERROR".
     */
    private final static String LOG_THRESHOLD = "log_threshold";
    private final static String RECENT_COLORS = "ColorChooserRecentColors";
    /**
     * The only shared key that getLocalSharedProperty never looks up in the administrator set.
     */
    private final static String COE_SESSION_ID = "cfoe_session_id";
    /**
     * Shared-set keys whose getters insert a blank entry when the key is absent.
     */
    private final static String FX_RENDERER = "JavaFxRenderer";
    private final static String UI_SCALE = "HiDpiOverride";    
    private final static String JVM_OPTIONS = "JvmOptions";
    /**
     * Read only from the administrator set, with "true" as the default.
     */
    private final static String CHROME_CACHE_PERSISTANCE = "ChromeCachePersists";
    /**
     * Shared-set marker written as "Patched" once the permission repair command has been started,
     * so later runs skip the check.
     */
    private final static String PERMISSIONS_PATCH_FLAG = "ProgramDataPermissionsFlag";

    /**
     * The same key name is used in the roaming set, the shared set and the legacy file.
     */
    public final static String TERMINAL_ID = "Terminal ID";
    /**
     * Name of the server control record whose first entry decides where the terminal ID is kept.
     */
    private final static String TERM_ID_LOCATION_CONTROL_RECORD = "TERM.ID.SCOPE";
    /**
     * A value of "1" under this key marks a location as already migrated, so getTerminalID won't
     * copy a value into it again.
     */
    private final static String TERMINAL_ID_91X_FLAG = "Terminal_ID_9.0-9.1_Conversion";
    /**
     * Null means the control record has not been read yet; after the first fetchPreLoginState it
     * keeps its value for the life of the process.
     */
    private static Boolean isKeepingTermIdInSharedProperties = null;
    /**
     * Stays false until fetchPreLoginState has run.
     */
    private static boolean isSuppressingTermIdHint = false;

    private static ClientResources instance;
    /**
     * Cached result of getActiveSolarTheme; null forces the next call to work it out again.
     */
    private static String activeSolarTheme = null;
    /**
     * Theme chosen but not yet committed; null means no pending choice.
     */
    private static String updatedLookAndFeel;
    private static final Logger LOGGER = Logger.getLogger(ClientResources.class);

    /**
     * Each set is loaded from its own file in initializeDataImpl; the administrator set is only
     * read and is never written back.
     */
    private EclipseProperties propsRoaming;
    private EclipseProperties propsLocalUser;
    private EclipseProperties propsLocalShared;
    private EclipseProperties propsLocalAdmin;
    private EclipseProperties propsFileReg;
    private EclipseProperties propsInternal;
    private EclipseProperties propsExternal;
    private EclipseProperties propsDefaultPaths;

    /**
     * Directory paths and the administrator file path come from system properties read in the
     * constructor; fileLocalAdmin names a file, the others name directories.
     */
    private String pathRoaming;

    private String pathLocalUser;

    private String pathLocalShared;

    private String fileLocalAdmin;

    private boolean isThinClient;

    /**
     * May carry a ":port" suffix, which getServerName(false) strips.
     */
    private String serverName;
    private int serverPort;
    
    /**
     * Zero means the reports port has not been probed yet.
     */
    private int serverReportsPort = 0;

   
    /**
     * Only copies the location system properties, with no checks; they stay null if unset and are
     * used later by makeAllDirs and the load and store methods.
     */
    private ClientResources() {
       /**
        * System properties supplying the locations of the property files
        * and other configuration files.
        */
        
        pathRoaming = System.getProperty("com.intuit.dms.solar.configRoaming");
        pathLocalUser = System.getProperty("com.intuit.dms.solar.configLocalUser");        
        pathLocalShared = System.getProperty("com.intuit.dms.solar.configLocalShared");
        fileLocalAdmin = System.getProperty("com.intuit.dms.solar.configLocalAdmin");        
    }

    /**
     * Synchronized so that concurrent first calls share one instance; it does not load any data,
     * so the property-set fields are still null until initializeData runs.
     */
    public static synchronized ClientResources getInstance() {
        if (instance == null) {
            instance = new ClientResources();
        }
        return instance;
    }

    /**
     * Must run once before any accessor that reads a property set, since those fields are null
     * until it finishes.
     */
    public static void initializeData() throws ClientResourceException {
        getInstance().initializeDataImpl();
    }

    private void initializeDataImpl() throws ClientResourceException {
        // Only "true", in any letter case, turns on thin-client mode; a missing or other value
        // turns it off.
        String thinClient = System.getProperty("use.multi.user", "false");
        if (thinClient.equalsIgnoreCase("true")) {
            isThinClient = true;
        } else {
            isThinClient = false;
        }
        
        serverName = System.getProperty("com.intuit.dms.solar.serverName");
        // The server name is checked before anything touches disk, so a missing name fails fast
        // with a ServerError.
        if( serverName==null || serverName.isEmpty() ) {
            throw new ClientResourceException(
                    ClientResourceException.ErrorType.ServerError,
                    "No application server specified for running Solar!");
        }
        
        String value = null;
        try {
            // A missing property makes parseInt throw too, so one catch block handles both cases
            // and uses the raw text to choose the message, for example "80x" gives the not-valid
            // message.
            value = System.getProperty("com.intuit.dms.solar.serverPort");
            serverPort = Integer.parseInt(value);
        }
        catch( Exception ex ) {
            if( value==null || value.isEmpty() )
                throw new ClientResourceException(ex,
                        ClientResourceException.ErrorType.PortError,
                        "No port specified for running Solar!");
            else
                throw new ClientResourceException(ex,
                        ClientResourceException.ErrorType.PortError,
                        "The port specified (\"" + value + "\") is not valid!");        
        }

        // Directories must exist before loading and before the later store calls create files in
        // them.
        makeAllDirs();
        try {
            String slash = File.separator;
            // loadPropertiesFile returns an empty set for a file that doesn't exist, so a first
            // run starts with empty settings rather than failing.
            propsRoaming = loadPropertiesFile(pathRoaming + slash
                    + "EclipseRoamingUser.ini");           
            propsLocalUser = loadPropertiesFile(pathLocalUser + slash
                    + "EclipseLocalUser.ini");           
            propsLocalShared = loadPropertiesFile(pathLocalShared + slash
                    + "EclipseLocalShared.ini");
            propsFileReg = loadPropertiesFile(pathLocalShared + slash
                    + "FileRegistry.ini");
            propsInternal = loadPropertiesFile(pathLocalUser + slash
                    + "internal.loc");                   
            propsExternal = loadPropertiesFile(pathLocalUser + slash
                    + "external.loc");
            propsDefaultPaths = loadPropertiesFile(pathLocalUser + slash
                    + "DefaultPaths.ini");
            // Loaded from its own full path rather than a directory plus file name.
            propsLocalAdmin = loadPropertiesFile(fileLocalAdmin);
            // Runs after pathLocalShared is known and before the permission check, which reads the
            // shared set loaded just above.
            publishDllSingletonHome();
            checkAndFixSharedPerms();
            
        } catch( Exception ex ) {
            throw new ClientResourceException(ex,
                    ClientResourceException.ErrorType.Properties,
                    "Problem loading Solar Eclipse Properties!");
        }
        

        // Every start resets the shared log threshold to ERROR in memory, so a stored threshold
        // lasts only until the next initialization.
        setLogThreshold(Level.ERROR);
    }

    /**
     * Publishes first so the property is set before it is read back; the result is still null if
     * the shared path is unknown.
     */
    public String getDllSingletonHome() {
        publishDllSingletonHome();
        return System.getProperty("com.intuit.dms.solar.dllHome", null);
    }
    
    public void publishDllSingletonHome() {
        // An existing value always wins, so a value set on the command line or by an earlier call
        // is never replaced.
        String ret = System.getProperty("com.intuit.dms.solar.dllHome", null);
        if( ret != null )
            return;
        ret = pathLocalShared;
        // Shows the uninitialized state on stderr and leaves the property unset, so the next call
        // tries again.
        if( ret == null ) {
            System.err.println("Attempt to read env state when env state is uninitialized!");
            return;
        }
        
        // Without an account-name property the account is taken as "eclipse".
        String acct = System.getProperty("com.intuit.dms.solar.accountName", "eclipse");
        String regex = File.separator;
        // split takes a regular expression, so a Windows backslash separator must be written as an
        // escaped pair.
        if( File.separator.equals("\\") )
            regex = "\\\\"; // escaped for regex sake!
        String[] bits = ret.split(regex);
        String lastBit = bits[bits.length-1];
        // The last path segment is compared with the account name ignoring case; for a shared path
        // base\acct with account acct the result is base\cache, and any other path is used
        // unchanged.
        if( lastBit.equalsIgnoreCase(acct) ) {
            StringJoiner joiner = new StringJoiner(File.separator);
            for( int i = 0; i < bits.length-1; ++i ) {
                joiner.add(bits[i]);
            }
            joiner.add("cache");
            ret = joiner.toString();
        }
        
        System.setProperty("com.intuit.dms.solar.dllHome", ret);
    }
    
    /**
     * Creates each config directory when missing; mkdirs returning false becomes an IOException,
     * which is wrapped in a Properties error.
     */
    private void makeAllDirs() throws ClientResourceException { 
        try {
            File roaming = new File(pathRoaming);
            if (!roaming.exists()) {
                if (!roaming.mkdirs()) {
                    throw new IOException(
                            "Could not create config directory \""
                                    + pathRoaming + "\"");
                }
            }
            File localUser = new File(pathLocalUser);
            if (!localUser.exists()) {
                if (!localUser.mkdirs()) {
                    throw new IOException(
                            "Could not create config directory \""
                                    + pathLocalUser + "\"");
                }
            }
            File localShared = new File(pathLocalShared);
            if (!localShared.exists()) {
                if (!localShared.mkdirs()) {
                    throw new IOException(
                            "Could not create config directory \""
                                    + pathLocalShared + "\"");
                }
            }
        } catch (IOException err) {
            throw new ClientResourceException(err,
                    ClientResourceException.ErrorType.Properties,
                    "Problem loading Solar Eclipse Properties!");
        }
        
    }

    public static void storeResources() throws IOException {
        getInstance().storeResourcesImpl();
    }
    
    /**
     * Writes the seven editable sets in a fixed order; an exception on one file leaves the later
     * files unwritten, and the administrator set is never written.
     */
    private void storeResourcesImpl() throws FileNotFoundException,
            IOException {
        String slash = File.separator;

        writePropertiesFile(propsRoaming, pathRoaming + slash
                + "EclipseRoamingUser.ini");
        writePropertiesFile(propsLocalUser, pathLocalUser + slash
                + "EclipseLocalUser.ini");
        writePropertiesFile(propsLocalShared, pathLocalShared + slash
                + "EclipseLocalShared.ini");
        writePropertiesFile(propsFileReg, pathLocalShared + slash
                + "FileRegistry.ini");
        writePropertiesFile(propsInternal, pathLocalUser + slash + "internal.loc");
        writePropertiesFile(propsExternal, pathLocalUser + slash + "external.loc");
        writePropertiesFile(propsDefaultPaths, pathLocalUser + slash
                + "DefaultPaths.ini");        
    }

    /**
     * This Core method writes the properties file to disk, this method should
     * not be used unless you are positive that you will NOT over write another
     * transaction's changes
     * @throws IOException 
     * @throws FileNotFoundException 
     */
    private void writePropertiesFile(EclipseProperties props,
            String FileName) throws IOException {
        // The debug check avoids building the message when debug logging is off.
        if( LOGGER.isDebugEnabled() )
            LOGGER.debug("Writing Properties File: Path: " + FileName);  
        /**
         * Saving Solar state and user preferences
         */
        File file = new File(FileName);
        // The empty file is made first; a failure to create it is only logged, and the store call
        // below still runs.
        if( !file.exists() ) {
            if( !file.createNewFile() ) {
                LOGGER.error("Failure to create property file" + file,
                        new IOException("Could not create " + file));
            }
        }
        // A fresh File for the same name is handed to storeIfChanged with a header comment stamped
        // with the current time.
        props.storeIfChanged(new File(FileName), "Updated " + new Date());
    }

    /**
     * Builds a per-account folder path under the user's home directory that ends with a separator,
     * so a file name can be appended directly.
     */
    private static String buildHomePath() {
        return System.getProperty("user.home") + File.separator
                + "SolarEclipse" + File.separator + getAccountName()
                + File.separator;
    }

    private EclipseProperties loadPropertiesFile(String fileName)
            throws IOException {
        // A missing file gives an empty set rather than an error; an existing file is loaded
        // through PropertiesHelper, whose IOException reaches the caller.
        EclipseProperties props = new EclipseProperties();
        File localFile = new File(fileName);
        if (!localFile.exists()) {
            return props;
        }
        PropertiesHelper.load(props, localFile);
        return props;
    }

    /**
     * Returns the live shared set itself, so changes made by callers are seen everywhere and are
     * saved on the next storeResources.
     */
    public static EclipseProperties getSolarRoamingProp() {
        return getInstance().propsRoaming;
    }

    public static EclipseProperties getSolarLocalUserProp() {
        return getInstance().propsLocalUser;
    }

    public String getPathLocalUserProp() {
        return pathLocalUser;
    }
    
    /**
     * Always returns null.
     */
    @Deprecated
    private static EclipseProperties getSolarLocalSharedProp() {
        return null;
    }

    /**
     * Always returns null; callers must not dereference the result.
     */
    @Deprecated
    public static EclipseProperties getSolarLocalAdminProp() {
        return null;
    }

    public static String getLocalSharedProperty(String propertyName, String defaultValue) {
        ClientResources instance = getInstance();
        // Blank counts as missing, so a key stored as empty falls through to the administrator set
        // and then to the default.
        String value = instance.propsLocalShared.getProperty(propertyName, "");
        if( value!=null && !value.isBlank() )
            return value;
        // The session ID is only ever taken from the shared set, so an administrator value can
        // never supply it.
        if( COE_SESSION_ID.equals(propertyName) ) 
            return defaultValue;
        value = instance.propsLocalAdmin.getProperty(propertyName, "");
        if( value!=null && !value.isBlank() )
            return value;
        return defaultValue;
    }
    
    public static void setLocalSharedProperty(String propertyName, String value) {
        ClientResources instance = getInstance();
        // A null or blank value removes the key instead of storing it, which lets later reads fall
        // back to the administrator set or the default.
        if( value==null || value.isBlank() )
            instance.propsLocalShared.remove(propertyName);
        else
            instance.propsLocalShared.setProperty(propertyName, value);
    }

    public static EclipseProperties getFileRegProps() {
        return getInstance().propsFileReg;
    }

    public static EclipseProperties getInternalProps() {
        return getInstance().propsInternal;
    }

    public static EclipseProperties getExternalProps() {
        return getInstance().propsExternal;
    }

    public static EclipseProperties getDefaultPathProps() {
        return getInstance().propsDefaultPaths;
    }

    public static String getHomePath() {
        return buildHomePath();
    }

    /**
     * The error log sits in the shared directory, beside the shared property files.
     */
    public static String getErrorLogPath() {
        return getInstance().pathLocalShared + File.separator
                + "SolarError.log";
    }

    public static boolean isThinClient() {
        return getInstance().isThinClient;
    }

    /***********************************************************************
     * safely retrieve the current account name as a string
     ***********************************************************************/
    public static String getAccountName() {
        // Returns null when the account-name property is unset.
        return System.getProperty("com.intuit.dms.solar.accountName");
    }

    public static int getServerPort() {
        return getInstance().serverPort;
    }
    
    public static int getServerReportsPort() {
        // The probed port is cached in the instance; the first call makes a network request, and
        // later calls return the cached value.
        ClientResources instance = getInstance();
        
        int ret = instance.serverReportsPort;
        // Zero or a negative value means the port has not been found yet.
        if( ret <= 0 ) {
            // The port a static reporting resource is served from (following any redirect)
            // is taken as the port of the eclipse-reports web resources.
            synchronized (ClientResources.class) {
                try {
                    // The probe path is relative to getServerAddress, which ends with "/".
                    String reportingAddress = getServerAddress() + "reporting-application/images/icons/report.gif";
                    URL url = new URL(reportingAddress);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Redirects are not followed so that the Location header of the first response
                    // can be read.
                    conn.setInstanceFollowRedirects(false);
                    conn.setRequestMethod("GET");
                    int code = conn.getResponseCode();
                    switch(code) {
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case 307:
                    case 308:
                        // A Location without an explicit port gives -1 from getPort, and a missing
                        // header makes the URL constructor throw, which the IOException catch
                        // below handles.
                        int newPort = new URL(conn.getHeaderField("Location")).getPort();
                        // Only a port above 80 is taken as the reports port; for example, a
                        // Location on port 8443 caches 8443, while one without a port falls back
                        // to the general port.
                        if( newPort > 80 ) {
                            instance.serverReportsPort = newPort;
                            ret = newPort;
                        }
                        else {
                            // default to general port...
                            ret = instance.serverReportsPort = instance.serverPort;
                        }
                        break;
                    // Any non-redirect status, including 200, means the reports share the general
                    // port.
                    default:
                        // Default to general port
                        ret = instance.serverReportsPort = instance.serverPort;
                        break;
                    }
                }
                catch( IOException err ) {
                    LOGGER.error("Fault while looking up eclipse-reports port", err);
                    ret = instance.serverReportsPort = instance.serverPort;
                }
            }
        }
        return ret;
    }

    /***********************************************************************
     * Get the server name or optionally with the port appended as :<JNDI_Port>
     ***********************************************************************/
    public static String getServerName(boolean withJNDIPort) {
        // With the flag set, the stored name is returned whole, including any ":port" suffix.
        String appServer = getInstance().serverName;
        if (withJNDIPort)
            return appServer;
        // Cuts at the first colon, so "host:1099" becomes "host".
        int pos = appServer.indexOf(':');
        if (pos >= 0) {
            appServer = appServer.substring(0, pos);
        }
        return appServer;
    }
    
    /***********************************************************************
     * Get the server root address
     ***********************************************************************/
    public static String getServerAddress() {
        // The result always ends with "/" so callers append a relative path, as
        // getServerReportsPort does.
        return WebServiceLocator.getServerConnectionType() + "//"  + getServerName(false) + ":" + getServerPort() + "/";
    }
    
    /***********************************************************************
     * Get the server root address of reports
     ***********************************************************************/
    public static String getaServerReportsAddress() {
        // Same form as getServerAddress but with the probed reports port, so the first call may
        // make the network probe.
        return WebServiceLocator.getServerConnectionType() + "//"  + getServerName(false) + ":" + getServerReportsPort() + "/";
    }
    
    
    public static URLConnection getServerResource(String serverPath) throws WebServiceException, IOException {
        URL url = new URL(getServerAddress() + serverPath);
        // openConnection does not connect; the caller sets up and opens the request.
        URLConnection conn = url.openConnection();
        if( conn instanceof HttpsURLConnection ) {
            if( !WebServiceLocator.isServerConnectionSecure() ) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(WebServiceLocator.getUnsafeSocketFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier(WebServiceLocator.getUnsafeHostnameVerifier());
            }
        }
        return conn;
    }

    /**
     * Writes to whichever location the control record selects and returns the value read back
     * through getTerminalID.
     */
    public static String setTerminalID(String value) {
        if( LOGGER.isDebugEnabled() )
            LOGGER.debug("setTerminalID: value( " + value + " )");
        
        if( isKeepingTermIdInSharedProperties(null) ) {
            setLocalSharedProperty(TERMINAL_ID, value);
            // Setting the migration flag with the value stops getTerminalID from copying an older
            // value over one the user has cleared.
            setLocalSharedProperty(TERMINAL_ID_91X_FLAG,  "1");
        }
        else {
            getSolarRoamingProp().setProperty(TERMINAL_ID, value);
            getSolarRoamingProp().setProperty(TERMINAL_ID_91X_FLAG,  "1");
        }
        // A blank value passed in is removed from the shared set by setLocalSharedProperty, so the
        // read-back returns blank without migrating because the flag is set.
        return getTerminalID();
    }
    

    /**
     * Transitional property value fetcher that supports both LocalShared and the roaming property
     * for Terminal ID.
     * 
     * A blank value not yet converted is taken from the other location, then from the legacy
     * SolarEclipse.ini, and stored in the active location.
     */
    public static String getTerminalID() {
        // Both branches follow the same order, mirrored: the active location first, then the other
        // location unless it is flagged, then the legacy file.
        String ret;
        if( isKeepingTermIdInSharedProperties(null) ) {
            ret = getLocalSharedProperty(TERMINAL_ID, "");
            // A non-blank value in the active location is returned at once, with no writes.
            if( ret.isBlank() ) {
                boolean alreadyConverted = Tools.uniBoolean(getLocalSharedProperty(TERMINAL_ID_91X_FLAG, ""));
                // Migration runs only once per location; once the flag is "1", a blank value stays
                // blank.
                if( !alreadyConverted ) {
                    ret = getSolarRoamingProp().getProperty(TERMINAL_ID, "");
                    if( ret.isBlank() ) {
                        alreadyConverted = Tools.uniBoolean(getSolarRoamingProp().getProperty(TERMINAL_ID_91X_FLAG, ""));
                        if( !alreadyConverted ) {
                            // The legacy file is read only when neither location holds a value and
                            // the other location has not been migrated.
                            EclipseProperties legacyProps = get90xProperties();
                            ret = legacyProps.getProperty(TERMINAL_ID, "");
                        }
                    }
                    // The result, possibly blank, is saved in the active location along with the
                    // flag, so the lookup is not repeated on later calls.
                    setLocalSharedProperty(TERMINAL_ID, ret);
                    setLocalSharedProperty(TERMINAL_ID_91X_FLAG, "1");
                    // Migration saves every editable set to disk, not only the shared one.
                    try {
                        // Bulletproofing in the face of property update failure
                        storeResources();
                    }
                    catch( IOException err ) {
                        LOGGER.error("Error encountered when saving property update", err);
                    }
                }
            }
        }
        else {
            // Roaming branch: the mirror of the shared branch above, with the two locations
            // swapped.
            ret = getSolarRoamingProp().getProperty(TERMINAL_ID, "");
            if( ret.isBlank() ) {
                boolean alreadyConverted = Tools.uniBoolean(getSolarRoamingProp().getProperty(TERMINAL_ID_91X_FLAG, ""));
                if( !alreadyConverted ) {
                    ret = getLocalSharedProperty(TERMINAL_ID, "");
                    if( ret.isBlank() ) {
                        alreadyConverted = Tools.uniBoolean(getLocalSharedProperty(TERMINAL_ID_91X_FLAG, ""));
                        if( !alreadyConverted ) {
                            EclipseProperties legacyProps = get90xProperties();
                            ret = legacyProps.getProperty(TERMINAL_ID, "");
                        }
                    }
                    // Written straight to the roaming set, so a blank result is stored as an empty
                    // value instead of being removed.
                    getSolarRoamingProp().setProperty(TERMINAL_ID, ret);
                    getSolarRoamingProp().setProperty(TERMINAL_ID_91X_FLAG, "1");
                    try {
                        // Bulletproofing in the face of property update failure
                        storeResources();
                    }
                    catch( IOException err ) {
                        LOGGER.error("Error encountered when saving property update", err);
                    }
                }
            }
        }
        return ret;
    }
    
    @Deprecated
    public static EclipseProperties get90xProperties() {
        String homePath = System.getProperty("user.home") + File.separator + "SolarEclipse" + File.separator + getAccountName() + File.separator;
        String fileName = "SolarEclipse.ini";
        String filePath = homePath + fileName;
        
        File file = new File(filePath);
        EclipseProperties props = new EclipseProperties();
        // A missing or unreadable file gives an empty set without logging.
        if (file.exists() && file.canRead()) {
            try (FileInputStream in = new FileInputStream(filePath)) {
                props.load(in);
            } catch (IOException err) {
                LOGGER.error("Failed to load legacy 9.0.x properties file: "
                        + filePath, err);
                // After a failed load a new empty set is returned, so partly loaded entries are
                // discarded.
                return new EclipseProperties();
            }
        }
        return props;
    }

    /**
     * The stub is used only on the first call, when the cached answer is still null; later calls
     * ignore it.
     */
    public static boolean isKeepingTermIdInSharedProperties(ClientSessionService serviceStub) {
        EDynArray value = null;
        if( isKeepingTermIdInSharedProperties==null ) {
            fetchPreLoginState(serviceStub);
        }
        return isKeepingTermIdInSharedProperties;
    }

    private static void fetchPreLoginState(ClientSessionService serviceStub) {
        String record;
        try {
            // Without a stub, one is built from the server name and port, which initializeData
            // must already have set.
            if( serviceStub==null )
                serviceStub = getWebServiceStub();
            // Read through the insecure variant, which is meant for use before login.
            record = serviceStub.insecureReadControlRecord(TERM_ID_LOCATION_CONTROL_RECORD);
        }
        catch( SessionManagementException err ) {
            LOGGER.error("Failure to read control record " + TERM_ID_LOCATION_CONTROL_RECORD + " - a blank value will be used.",  err);
            // A failed read is logged and treated as a blank record, which makes both flags false.
            record = "";
        }
        // A null record is treated as empty so that EDynArray gets a string.
        EDynArray value = new EDynArray(record==null?"":record);
        // Only position (1,1,1) equal to "Computer Workstation", ignoring case, keeps the terminal
        // ID in the shared set; anything else, including blank, uses the roaming set.
        isKeepingTermIdInSharedProperties = (value.toString(1,1,1).equalsIgnoreCase("Computer Workstation"));
        // Position (1,1,2) is interpreted by Tools.uniBoolean.
        isSuppressingTermIdHint = Tools.uniBoolean(value.toString(1,1,2));
    }

    /**
     * Returns the value from the last control-record read, and false if none has run yet.
     */
    public static boolean isSuppressingTermIdHint() {
        return isSuppressingTermIdHint;
    }

    /* *************************************************************** 
     * The look and feel values include any overrides provided by by 
     * the user or system administrator
     * ***************************************************************/
    public static String getActiveSolarTheme() {
        // Stored in roaming profile for user control. Only the active theme in use is determined. The updated
        // LAF (look-and-feel) is that which is chosen in the Control Panel
        if (activeSolarTheme == null) { // Request the current theme from Solar Themes
            // Falls back to the built-in default title when the roaming set has no theme.
            String userTheme = getSolarRoamingProp().getProperty(SOLAR_THEME, getDefaultSolarTheme());
            String defaultCompanyTheme = "Classic Solar Eclipse";
            boolean forceCompanyTheme = false;
            if( forceCompanyTheme ) {
                forceCompanyTheme = !Authorization.checkKeyWithoutSuperuser("SOLAR.OVRD.SYSTEM.THEME");
            }

            // A company theme that is empty or not among the known titles is replaced by the
            // built-in default.
            if (defaultCompanyTheme == null || defaultCompanyTheme.isEmpty()) {
                defaultCompanyTheme = getDefaultSolarTheme();
            } else if (!isValidSolarTheme(defaultCompanyTheme)) {
                defaultCompanyTheme = getDefaultSolarTheme();
            }

            // A user theme equal to COMPANY_THEME selects the company theme.
            if (forceCompanyTheme || (userTheme != null && userTheme.equals(COMPANY_THEME))) {
                activeSolarTheme = defaultCompanyTheme; // Override with company theme if forced or if user personal theme is set to company default
            } else if (isValidSolarTheme(userTheme)) {
                activeSolarTheme = userTheme;
            } else {
                // An unknown user theme is replaced by the company theme and is also queued as the
                // pending choice; it is written to the roaming set only when commitSolarTheme
                // runs.
                activeSolarTheme = defaultCompanyTheme;
                setSolarTheme(activeSolarTheme);
            }
        }
        return activeSolarTheme;
    }
    
    /**
     * A pending choice takes precedence over the stored one, so before any commit this returns the
     * same value getActiveSolarTheme started from.
     */
    public static String getUpdatedSolarTheme() {
        if( updatedLookAndFeel != null )
            return updatedLookAndFeel;
        return getSolarRoamingProp().getProperty(SOLAR_THEME, getDefaultSolarTheme());
    }
    
    /***********************************************************************
    * This method updates the user LAF, but does not affect the current theme 
    * ***********************************************************************/
    public static void setSolarTheme(String value) {
        // Only records the choice; the roaming set and the cached active theme stay unchanged
        // until commitSolarTheme.
        updatedLookAndFeel = value;
    }
    
    public static void commitSolarTheme() {
        // Nothing happens unless a choice is pending.
        if( updatedLookAndFeel == null )
            return;
        getSolarRoamingProp().setProperty(SOLAR_THEME, updatedLookAndFeel);
        // Clearing the cache makes the next getActiveSolarTheme resolve the committed value; the
        // pending choice itself is kept.
        activeSolarTheme = null;
    }
    
    /***********************************************************************
     * compares the active LAF with the updated (chosen) LAF
     ***********************************************************************/
    public static boolean isSolarThemeChanged() {
        // Calls getActiveSolarTheme, so it may resolve and cache the active theme as a side
        // effect.
        return !(getActiveSolarTheme().equals(getUpdatedSolarTheme())); 
    }
    
    public static String getSignatureCapturePath() {
        return getLocalSharedProperty(SIGNATURE_CAP_PATH, "C:\\Program Files\\Eclipse\\Eclipse Electronic Signature Capture\\SigCapture.exe");
    }
    
    public static void setSignatureCapturePath(String value) {
        setLocalSharedProperty(SIGNATURE_CAP_PATH, value);
    }
    
    public static boolean getEnableLastValidationList() {
        // Defaults to enabled when the key is missing; any stored text other than "true", in any
        // case, reads as false.
        String value = getSolarRoamingProp().getProperty(ENABLE_LAST_VALIDATION_LIST, "true");
        return Boolean.valueOf(value);
    }
    
    public static boolean getEnableAutoValidation() {
        String value = getSolarRoamingProp().getProperty(ENABLE_AUTO_VALIDATION);
        // A missing or empty value means enabled; any other text is parsed, so for example "yes"
        // gives false.
        if (value == null || value.equals("")) {
            return true;
        }
        
        return Boolean.valueOf(value);
    }
    
    public static boolean getMainWindowAlwaysOnTop() {
        // A missing key gives false, because Boolean.valueOf(null) is false.
        String value = getSolarRoamingProp().getProperty(MAIN_WINDOW_ON_TOP);
        return Boolean.valueOf(value);
    }

    public static boolean getHighlightReportableFields() {
        String value = getSolarRoamingProp().getProperty(HIGHLIGHT_REPORTABLE);
        return Boolean.valueOf(value);
    }

    public static boolean getShowReportableInfo() {
        String value = getSolarRoamingProp().getProperty(SHOW_REPORTABLE_INFO);
        return Boolean.valueOf(value);
    }

    public static boolean getHideGlobalSearch() {
        String value = getSolarRoamingProp().getProperty(HIDE_GLOBAL_SEARCH);
        return Boolean.valueOf(value);
    }

    public static void setEnableLastValidationList(boolean value) {
        getSolarRoamingProp().setProperty(ENABLE_LAST_VALIDATION_LIST, Boolean.toString(value));
    }

    public static void setEnableAutoValidation(boolean value) {
        getSolarRoamingProp().setProperty(ENABLE_AUTO_VALIDATION, Boolean.toString(value));
    }

    public static void setMainWindowAlwaysOnTop(boolean value) {
        getSolarRoamingProp().setProperty(MAIN_WINDOW_ON_TOP, Boolean.toString(value));
    }
    
    public static void setHideGlobalSearch(boolean value) {
        getSolarRoamingProp().setProperty(HIDE_GLOBAL_SEARCH, Boolean.toString(value));
    }

    public static void setHighlightReportableFields(boolean value) {
        getSolarRoamingProp().setProperty(HIGHLIGHT_REPORTABLE, Boolean.toString(value));
    }

    public static void setShowReportableFieldInfo(boolean value) {
        getSolarRoamingProp().setProperty(SHOW_REPORTABLE_INFO, Boolean.toString(value));
    }

    public static String getLogThreshold() {
        return getLocalSharedProperty(LOG_THRESHOLD, "ERROR");
    }
    
    public static void setLogThreshold(Level threshold) {
        // A null level stores a blank value, which removes the key, so getLogThreshold then falls
        // back to the administrator set and then to "ERROR".
        setLocalSharedProperty(LOG_THRESHOLD, (threshold==null)?"":threshold.toString());
    }
    
    public static String getRecentColors() {
        return getSolarRoamingProp().getProperty(RECENT_COLORS);
    }

    public static void setRecentColors(String value) {
        getSolarRoamingProp().setProperty(RECENT_COLORS, value);
    }
    
    public static String getCOESessionID() {
        // Taken from the shared set only; blank when unset.
        return getLocalSharedProperty(COE_SESSION_ID, "");
    }

    public static void setCOESessionID(String session_id) {
        setLocalSharedProperty(COE_SESSION_ID, session_id);
    }
    
    public static boolean getChromeBrowserCachePersists() {
        // Uses the static instance field directly, so it depends on initialization having already
        // run.
        return Boolean.parseBoolean( instance.propsLocalAdmin.getProperty(CHROME_CACHE_PERSISTANCE, "true"));
    }
       
    public static String getFxRenderer() {
        ClientResources instance = getInstance();
        // An absent key is seeded as blank directly in the shared set, so the key appears in the
        // file on the next store while reads still fall through to the administrator set and the
        // default.
        String value = instance.propsLocalShared.getProperty(FX_RENDERER);
        if( value==null )
            instance.propsLocalShared.setProperty(FX_RENDERER, "");
        return getLocalSharedProperty(FX_RENDERER, JvmProps.FxRenderer.getDefault().toString());
    }
    
    public static void setFxRenderer(JvmProps.FxRenderer renderer) {
        setLocalSharedProperty(FX_RENDERER, renderer.toString());
    }
    
    public static String getJvmOptions() {
        ClientResources instance = getInstance();
        // Same seeding as getFxRenderer, with an empty default.
        String value = instance.propsLocalShared.getProperty(JVM_OPTIONS);
        if( value==null )
            instance.propsLocalShared.setProperty(JVM_OPTIONS, "");
        return getLocalSharedProperty(JVM_OPTIONS, "");
    }

    public static void setJvmOptions(String jvmOptions) {
        setLocalSharedProperty(JVM_OPTIONS, jvmOptions);
    }
    
    public static String getUiScale() {
        ClientResources instance = getInstance();
        // Same seeding pattern as getFxRenderer.
        String value = instance.propsLocalShared.getProperty(UI_SCALE);
        if( value==null )
            instance.propsLocalShared.setProperty(UI_SCALE, "");
        return getLocalSharedProperty(UI_SCALE, JvmProps.FxRenderer.getDefault().toString());
    }
    
    public static void setUiScale(JvmProps.UiScale renderer) {
        setLocalSharedProperty(UI_SCALE, renderer.toString());
    }
    
    
    /**
     * Null or empty is never valid; other titles must match a known title exactly, with letter
     * case counted.
     */
    public static boolean isValidSolarTheme(String theme) {
        if (theme == null || theme.isEmpty()) {
            return false;
        }
        
        EDynArray themes = getSolarThemes();
        
        // EDynArray positions start at 1, so the loop runs from 1 through dcount inclusive.
        for (int attb = 1; attb <= themes.dcount(); attb++) {
            if (themes.toString(attb).equals(theme)) {
                return true;
            }
        }
        
        return false;
    }
    
    public static EDynArray getSolarThemes() {
        // A new list is built on each call, with the classic title first and the add-on titles
        // after it.
        EDynArray themes = new EDynArray();
        themes.append(EclipseUIDefaults.SolarThemes.Classic.getTitle());
        
        for (EclipseUIDefaults.SolarThemes theme:EclipseUIDefaults.SolarThemes.getAllAddOnThemes()) {
            themes.append(theme.getTitle());
        }
        
        return themes;
    }
    
    public static String getDefaultSolarTheme() {
        return EclipseUIDefaults.SolarThemes.Classic.getTitle();
    }
    
    /** ---------------------------------------------------------------------
     * <p>
     * Forces user write/modify permissions on C:\ProgramData\Epicor\SolarEclipse. <br/>
     * If the server-side control record SKIP.ICACLS.CHECK value is set to Y
     * then this update will be suppressed.
     * </p>
     * --------------------------------------------------------------------- */
    private void checkAndFixSharedPerms() {
        // Runs only when the shared path is under the hard-coded ProgramData directory, on
        // Windows, and before the patch marker has been recorded.
        if( !pathLocalShared.startsWith("C:\\ProgramData\\Epicor\\SolarEclipse") )
            return;
        if( !OSVersion.getInstance().isWindows() )
            return;
        // The marker is checked before the control record so that a patched machine makes no
        // server call.
        String flag = getLocalSharedProperty(PERMISSIONS_PATCH_FLAG, "");
        if( flag!=null && !flag.isBlank() ) {
            return;
        }

        String record;
        // Needs the server name and port from initializeDataImpl to build the stub.
        try {
            ClientSessionService clientService = getWebServiceStub();
            record = clientService.insecureReadControlRecord("SKIP.ICACLS.CHECK");
        }
        catch( SessionManagementException err ) {
            LOGGER.error("Failure reading control record SKIP.ICACLS.CHECK", err);
            record = "";
        }
        // A failed or null read is treated as blank, which does not skip the repair.
        EDynArray value = new EDynArray(record==null?"":record);
        boolean skipIcacls = Tools.uniBoolean(value);
        if( skipIcacls ) {
            return;
        }

        // "Built in:BUILTIN, Groupname:Users, SID:S-1-5-32-545"
        Path dirPath = new File("C:\\ProgramData\\Epicor\\SolarEclipse").toPath();
        // The ACL is read from the hard-coded directory itself, not from pathLocalShared.
        AclFileAttributeView view = Files.getFileAttributeView(dirPath, AclFileAttributeView.class);
        List<AclEntry> acl;
        try {
            // An ACL that can't be read is logged, and no repair is attempted.
            acl = view.getAcl();
        }
        catch( IOException err ) {
            LOGGER.error("Error vetting permissions on C:\\ProgramData\\Epicor\\SolarEclipse", err);
            return;
        }
        boolean needFixes = false;
        boolean stateUncertain = true;
        // Only the first entry whose principal is BUILTIN\Users is examined; the loop breaks after
        // it.
        for(AclEntry entry : acl) {
            UserPrincipal principal = entry.principal();
            if( !principal.getName().equals("BUILTIN\\Users") ) {
                continue;
            }
            Set<AclEntryPermission> perms = entry.permissions();
            // Finding the Users entry clears the uncertainty; with no such entry the repair always
            // runs.
            stateUncertain = false;
            needFixes |= perms.contains(AclEntryPermission.SYNCHRONIZE);
            needFixes |= perms.contains(AclEntryPermission.READ_DATA);
            needFixes |= perms.contains(AclEntryPermission.READ_NAMED_ATTRS);
            needFixes |= perms.contains(AclEntryPermission.WRITE_DATA);
            needFixes |= perms.contains(AclEntryPermission.APPEND_DATA);
            needFixes |= perms.contains(AclEntryPermission.WRITE_ATTRIBUTES);
            needFixes |= perms.contains(AclEntryPermission.READ_ACL);
            needFixes |= perms.contains(AclEntryPermission.EXECUTE);
            needFixes |= perms.contains(AclEntryPermission.WRITE_NAMED_ATTRS);
            needFixes |= perms.contains(AclEntryPermission.DELETE);
            needFixes |= perms.contains(AclEntryPermission.READ_ATTRIBUTES);
            break;
        }
        // The non-short-circuit OR is fine here because both operands are plain booleans.
        if( (needFixes | stateUncertain) ) {
            if( performAclFixesCommand() ) {
                // Set in memory only, so the marker reaches disk on the next storeResources.
                setLocalSharedProperty(PERMISSIONS_PATCH_FLAG, "Patched");
            }
            
        }
    }

    /** ---------------------------------------------------------------------
     * Executes the Windows command icacls C:\ProgramData\Epicor\SolarEclipse /T /grant *S-1-5-32-545:(OI)(CI)(W,M)<br/>
     * - If icacls no longer exists on system, returns false
     * - If successful executing the command, returns true<br/>
     * 
     * @return
     * --------------------------------------------------------------------- */
    private boolean performAclFixesCommand() {
        File pathToFix = null;
        String winDir = "";
        try {
            pathToFix = (new File("C:\\ProgramData\\Epicor\\SolarEclipse"));
            // The tool path is built from the SystemRoot environment variable.
            winDir = System.getenv("SystemRoot");
            String cmd = winDir + "\\System32\\icacls.exe";
            // A missing executable returns false, so the marker stays unset and the check runs
            // again at the next start.
            if( !(new File(cmd)).exists() )
                return false;

            ArrayList<String> args = new ArrayList<String>();
            args.add(cmd);
            // The canonical path gives icacls a full, resolved directory name.
            args.add(pathToFix.getCanonicalPath());
            // /T applies the grant to the directory and everything below it; the grant gives the
            // Users group SID write and modify rights, with object and container inheritance.
            args.add("/T");
            args.add("/grant");
            // - Group name: Users SID: S-1-5-32-545
            args.add("*S-1-5-32-545:(OI)(CI)(W,M)");
            // true here means only that the process started.
            boolean result = invokeIcaclsCommand(args.toArray(new String[0]));
            return result;
        }
        catch( IOException err ) {
            LOGGER.error("Failure invoking icacls command.", err);
            return false;
        }
    }

    /**
     * These accessors only delegate to the web-service configuration and locator classes.
     */
    public String getBootstrapVersion() {
        return WebServiceConfiguration.getBootstrapVersion();
    }
    
    public WebServiceConfiguration.SslMode getBootstrapSslMode() {
        return WebServiceConfiguration.getBootstrapSslMode();
    }
    
    public String getServerConnectionType() {
        return WebServiceLocator.getServerConnectionType();
    }
    
    public boolean isServerConnectionSecure() {
        return WebServiceLocator.isServerConnectionSecure();
    }

    /** ---------------------------------------------------------------------
     * Starts the given icacls command in the shared directory, discarding its output
     * @param command
     * @return true if the process was started
     * --------------------------------------------------------------------- */
    private boolean invokeIcaclsCommand(String[] command) {
        // The process runs with the directory being repaired as its working directory.
        File pathToFix = new File("C:\\ProgramData\\Epicor\\SolarEclipse");
        ProcessBuilder builder = new ProcessBuilder(command)
                .directory(pathToFix);
        // Output and errors are discarded, so a failing icacls run cannot be seen from here.
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        try {
            Process p = builder.start();
            // Closing the process input means icacls gets no input; the process is not waited for,
            // and its exit code is not checked.
            p.getOutputStream().close();
            return true;
        } catch( IOException err ) {
            LOGGER.error("Failed fixing permissions to C:\\ProgramData\\Epicor\\SolarEclipse", err);
            return false;
        }
    }


    @Deprecated
    private static ClientSessionService getWebServiceStub() throws SessionManagementException {
        String serverAddress = ClientResources.getServerName(false);
        int httpPort = ClientResources.getServerPort();
        try {
            ClientSessionService webService = WebServiceLocator.findServiceEndpoint(
                        serverAddress, httpPort, ClientSessionService.class);
            // 8 × 3600 × 1000 = 28,800,000 ms, an eight-hour timeout, which still fits in an int.
            WebServiceLocator.setServiceTimeout(webService, (int) (8 * 3600L * 1000));
            return webService;
        }
        catch( WebServiceException e ) {
            throw new SessionManagementException(String.format("Error connecting to the Eclipse server - server: %s, port: %d", serverAddress, httpPort), e);
        }
    }
    
    
    
}
