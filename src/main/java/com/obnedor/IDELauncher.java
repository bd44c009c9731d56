/*
 * Prepares JVM system properties for running the client from a development environment, then hands
 * control to SolarLauncher.main and starts debugging. main sets a log event factory property, then
 * setSystemProperties layers an optional IDELauncher.ini from the working directory over built-in
 * defaults and copies each listed key into system properties. setDefaultConfigPaths then derives
 * per-account configuration locations from environment variables and the account name just set.
 * All of this happens before SolarLauncher.main is called, so the startup code sees the finished
 * set of properties.
 */
package com.obnedor;

import com.intuit.dms.framework.utilities.helpers.PropertiesHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * Description: The "entry point" for bootstrapping Solar for development in the IDE.
 * <p/>
 */
public class IDELauncher {
    /**
     * Keys copied from the merged properties into system properties; index j pairs each key with
     * defaultValues[j], so the two arrays must keep the same length and order.
     */
    private final String[] systemProperties = new String[]{
        "com.intuit.dms.solar.accountName",
        "com.intuit.dms.solar.serverName",
        "com.intuit.dms.solar.serverPort",
        "dms.use.legacy.connection",
        "jnlp.startup.user",
        "jnlp.startup.pass"
    };
    private final String[] defaultValues = new String[]{
        "Test",
        "solar-server.example",
        "3443",
        "false",
        "",
        ""
    };
    private static String launchIP;
    private static String launchPort;
    private static String user;
    private static String pass;

    /**
     * Sets the development system properties, launches the actual app through
     * the regular Launcher startup code and then starts debugging.
     */
    public static void main(String[] args) {
        String f_prop = "Log4jLogEventFactory";
        // Keeps a value already given with -D and falls back to the SolarLogEventFactory class
        // name only when the property is unset.
        System.setProperty(f_prop, System.getProperty(f_prop, "com.obnedor.logging.factory.SolarLogEventFactory"));

        IDELauncher ide = new IDELauncher();
        ide.setSystemProperties();

        SolarLauncher.main(args);

        Debug.startDebugging(true, false, true);
    }

    private void setSystemProperties() {
        String BOOTSTRAP_VERSION_PROPERTY = "com.obnedor.solar.bootstrap.version";
        System.setProperty(BOOTSTRAP_VERSION_PROPERTY, "Development");

        File file = new File("IDELauncher.ini");

        // The defaults become the backing table, so a key the ini file omits still resolves
        // through getProperty to its default value.
        Properties props = new Properties(buildDefaultProperties());

        if (file.exists()) {
            try {
                // Values read from the ini file override the defaults; if reading fails, the stack
                // trace is printed and the JVM exits with status -1 instead of starting with
                // partial settings.
                props = PropertiesHelper.load(props, file);
            } catch (IOException e) {
                e.printStackTrace();
                System.exit(-1);
            }
        }

        for (int j = 0; j < systemProperties.length; j++) {
            System.setProperty(systemProperties[j], props.getProperty(systemProperties[j]));
        }
        // Runs after the loop because the paths are built from the accountName property that the
        // loop has just set.
        setDefaultConfigPaths();
    }

    public static void setDefaultConfigPaths() {
        String roaming;
        String userLocal;
        String sharedLocal;
        String admin;

        String account = System.getProperty("com.intuit.dms.solar.accountName", "eclipse");
        // The account becomes one directory name, e.g. "My Shop 1" turns into "MyShop1".
        account = sanitize(account);
        String slash = File.separator;

        Map<String, String> env = System.getenv();
        String userProfile = env.get("USERPROFILE");
        String localAppData = env.get("LOCALAPPDATA");

        // XP C:/Documents and Settings/USER/SolarEclipse
        // Windows 7 C:/users/USER/SolarEclipse
        roaming = userProfile + slash + "SolarEclipse" + slash + account;

        // XP C:/Documents and Settings/USER/Local Settings/Application Data
        // Windows 7 C:/users/USER/AppData/Local
        userLocal = localAppData + slash + "SolarEclipse" + slash + account;

        // XP C:/Documents and Settings/All Users/Application Data/Epicor/SolarEclipse
        // Windows 7 C:/ProgramData/Epicor/SolarEclipse/
        sharedLocal = env.get("ALLUSERSPROFILE") + slash + "Epicor" + slash + "SolarEclipse" + slash + account;

        // Fixed path that does not depend on the account or on any environment variable.
        admin = "C:\\Program Files\\Epicor\\SolarEclipse\\Solar.prop";

        System.setProperty("com.intuit.dms.solar.configRoaming", roaming);
        System.setProperty("com.intuit.dms.solar.configLocalUser", userLocal);
        System.setProperty("com.intuit.dms.solar.configLocalShared", sharedLocal);
        System.setProperty("com.intuit.dms.solar.configLocalAdmin", admin);
    }

    /**
     * Keeps dots, digits and letters and drops whitespace and every other character, e.g. "Test
     * Co-1.2" becomes "TestCo1.2". If nothing is kept, the result is "emptyString", so the caller
     * never gets an empty path segment. A null argument throws NullPointerException at
     * arg.length().
     */
    public static String sanitize(String arg) {
        StringBuilder ret = new StringBuilder(arg.length());
        for (char character : arg.toCharArray()) {
            if ('.' == character) {
                ret.append(character);
            } else if (Character.isWhitespace(character)) {
                // do nothing
            } else if (Character.isSupplementaryCodePoint(character)) {
                // do nothing
            } else if (Character.isDigit(character)) {
                ret.append(character);
            } else if (Character.isAlphabetic(character)) {
                ret.append(character);
            }
        }
        if (ret.length() == 0) {
            ret.append("emptyString");
        }

        return ret.toString();
    }

    /**
     * Pairs each key with the default at the same index; used as the fallback table for the ini
     * file.
     */
    private Properties buildDefaultProperties() {
        Properties props = new Properties();
        for (int j = 0; j < systemProperties.length; j++) {
            props.setProperty(systemProperties[j], defaultValues[j]);
        }
        return props;
    }
}
