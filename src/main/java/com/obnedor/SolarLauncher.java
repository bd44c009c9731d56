package com.obnedor;

import com.obnedor.addon.creditcard.epa.EPAProcessing;
import com.obnedor.browser.chrome.ChromeBrowserManager;
import com.obnedor.client.ClientResourceException;
import com.obnedor.client.ClientResources;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.logging.LogConfigurator;
import com.obnedor.system.EclipseUncaughtExceptionHandler;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.OSVersion;
import com.intuit.dms.framework.logging.Level;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Eclipse flagship application entry point class.  <code>SolarLauncher</code>
 * has the responsibility of initializing the Eclipse client, loading necessary
 * resources, and launching the Eclipse main window.
 */
public class SolarLauncher extends Application
{
    /**
     * Runs before any other static use of the class, so the log event factory property is in place
     * before the first Logger is created. A value already given on the command line wins over the
     * built-in default.
     */
    static
    {
        String factoryPropertyName = "Log4jLogEventFactory";
        System.setProperty(factoryPropertyName, 
            System.getProperty(factoryPropertyName,"com.obnedor.logging.factory.SolarLogEventFactory"));
        logger = Logger.getLogger(SolarLauncher.class);
    }

    /**
     * Entry point for the Eclipse.
     *
     * @param args command line parameters passed to Solar via JNLP.
     */
    public static void main(String[] args)
    {
        // The logger must exist before initEnv, which logs config paths. It still writes to the
        // default target until configureLogger points it at the error log.
        initializeLogger();
        logger.debug("Logger is alive.");
        initEnv(args);
        // Has to run after initEnv, since the error log path can depend on the system properties
        // that initEnv sets from the arguments.
        configureLogger();

        // Logged at error level so the startup marker is written whatever threshold is in force.
        logger.error("Solar started (non error)");
        preloadCustomFonts();

        // Hard-coded to false, so the Chromium preload below never runs as written.
        boolean boolWebBased = false;
        if (boolWebBased)
        {
            // if we happen to be using web based stuff
            // we need to almost certainly prepare the Chromium libraries
            ChromeBrowserManager.preload();
        } 

        EPAProcessing.restartProcess();
        
        try
        {
            // Sets the Swing look and feel before any window exists. On failure the default look
            // and feel stays and startup goes on.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException err)
        {
            logger.error("LaF Init fault", err);
        }
        try
        {
            // Blocks until the JavaFX application exits, and calls start on the FX thread.
            Application.launch(args); //this will invoke 'start'
        }
        //If javafx is already running
        catch(IllegalStateException e)
        {
            // launch throws IllegalStateException when it has already been called in this JVM. In
            // that case start is called directly on the FX thread with a null stage, so start must
            // never use its stage argument.
            final SolarLauncher launcher = new SolarLauncher();
            EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>()
            {
                @Override
                protected Void run()
                {
                    try
                    {
	                    launcher.start(null);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    return null;
                }
            });
        }
    }

    private static void initializeLogger()
    {
        LogConfigurator.getInstance();
    }

    private static void configureLogger()
    {
        LogConfigurator.getInstance().setLogFile(new File(ClientResources.getErrorLogPath()));
    }

    /**
     * Copies the launch arguments into system properties. The expected order is server name, port,
     * then an optional account name, then four config paths.
     */
    private static void initEnv(String[] args)
    {
        // Each property is only filled in when it is absent, so values passed with -D always win.
        // The empty store paths go with the Windows-MY and Windows-ROOT types, which read from the
        // OS certificate stores and not from files.
        if (OSVersion.getInstance().isWindows())
        {
            //Default to the Windows native key and trust stores unless already configured
            System.setProperty("javax.net.ssl.keyStore", System.getProperty("javax.net.ssl.keyStore", ""));
            System.setProperty("javax.net.ssl.keyStoreType", System.getProperty("javax.net.ssl.keyStoreType", "Windows-MY"));
            System.setProperty("javax.net.ssl.trustStore", System.getProperty("javax.net.ssl.trustStore", ""));
            System.setProperty("javax.net.ssl.trustStoreType", System.getProperty("javax.net.ssl.trustStoreType", "Windows-ROOT"));
        }

        // With fewer than two arguments there is no server and port, so the rest is skipped and
        // any server properties set elsewhere stay as they are.
        if (args.length < 2)
        {
            return;
        }

        //Only take the arguments if server name or port is not already set
        Properties props = System.getProperties();
        // If either the name or the port is missing, both are overwritten from the arguments, so a
        // -D value for only one of them is replaced.
        if (props.getProperty("com.intuit.dms.solar.serverName") == null ||
                props.getProperty("com.intuit.dms.solar.serverPort") == null)
        {
            System.setProperty("com.intuit.dms.solar.serverName", args[0]);
            System.setProperty("com.intuit.dms.solar.serverPort", args[1]);
            if (args.length > 2)
            {
                System.setProperty("com.intuit.dms.solar.accountName", args[2]);
            }

            // The config paths are only taken when all four are present, that is when there are
            // seven or more arguments. With three to six arguments, everything after the account
            // name is ignored.
            if (args.length > 6)
            {
                System.setProperty("com.intuit.dms.solar.configRoaming", args[3]);
                System.setProperty("com.intuit.dms.solar.configLocalUser", args[4]);
                System.setProperty("com.intuit.dms.solar.configLocalShared", args[5]);
                System.setProperty("com.intuit.dms.solar.configLocalAdmin", args[6]);

                logger.info("Config Path, roaming: " + args[3]);
                logger.info("Config Path, User Local: " + args[4]);
                logger.info("Config Path, Shared Local: " + args[5]);
                logger.info("Config File, Admin Local: " + args[6]);
            }

           
        }
    }

    /**
     * Registers every font under the fonts folder twice, once with AWT for Swing and once with
     * JavaFX, so both toolkits can resolve them by name. A failure on one font is logged and the
     * loop goes on with the next font.
     */
    private static void preloadCustomFonts()
    {
        final String FONT_PATH = "com/obnedor/fonts";
        final StringBuilder fontsLoaded = new StringBuilder();
        Font font;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Points at the jar file when the class is packaged, and at a classes directory when it is
        // run from an IDE. That decides which branch below runs.
        File myJar;
        try
        {
            myJar = new File(SolarLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        }
        catch(URISyntaxException | IllegalArgumentException err)
        {
            myJar = new File(SolarLauncher.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        }

        //If we are running from a JAR, we gotta take a pretty tricky road
        if (myJar.isFile())
        {
            try(final JarFile jar = new JarFile(myJar))
            {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements())
                {
                    JarEntry entry = entries.nextElement();
                    if (entry.isDirectory()) continue;
                    String name = entry.getName();
                    // Every file under the fonts prefix is treated as TrueType, whatever its
                    // extension. A file that is not a font fails with FontFormatException and is
                    // logged.
                    if (name.startsWith(FONT_PATH + "/"))
                    {
                        try(final InputStream fis = jar.getInputStream(entry))
                        {
                            // Registration using Java Swing FN Model
                            font = Font.createFont(Font.TRUETYPE_FONT, fis);

                            if (ge.registerFont(font))
                            {
                                logger.debug("Runtime Swing Font Registration completed: " + font);
                                fontsLoaded.append(", ").append(font.getFontName());
                            }
                            else
                            {
                                logger.error("Runtime Swing Font Registration failed: " + font);
                            }
                        }
                        catch(FontFormatException err)
                        {
                            logger.error("Failed to load Swing font " + entry, err);
                        }

                        // A second stream is opened because the first was used up by createFont.
                        try(final InputStream fis = jar.getInputStream(entry))
                        {
                            // Registration under JavaFX FN Model
                            javafx.scene.text.Font javaFXFont = javafx.scene.text.Font.loadFont(fis, 0);
                            logger.debug("Runtime JFX   Font Registration completed: " + javaFXFont);
                        }
                        catch(Throwable err)
                        {
                            logger.error("Failed to load JFX font " + entry, err);
                        }
                    }
                }
            }
            catch(IOException err)
            {
                // We're basically hosed at this point, but try to just plug along anyway
                logger.error("Unexpected I/O fault, skipping font load", err);
                return;
            }
        }
        else
        {
            // This path is resolved against the working directory, so the IDE run must start from
            // the project root. A missing folder gives an empty list and no fonts are loaded.
            File fontDir = new File ("resources/" + FONT_PATH);
            File[] fontFiles = fontDir.listFiles();
            if (fontFiles == null)
            {
                fontFiles = new File[0];
            }
            for (File fontFile : fontFiles)
            {
                if (!fontFile.getAbsoluteFile().toString().toLowerCase().endsWith(".ttf"))
                {
                    logger.debug("Skipping load of non-font " + fontFile.getAbsoluteFile());
                    continue;
                }

                try(final FileInputStream fis = new FileInputStream(fontFile))
                {
                    // Registration using Java Swing FN Model
                    font = Font.createFont(Font.TRUETYPE_FONT, fis);

                    if (ge.registerFont(font))
                    {
                        logger.debug("IDE Based Swing Font Registration completed: " + font);
                        fontsLoaded.append(", ").append(font.getFontName());
                    }
                    else
                    {
                        logger.error("IDE Based Swing Font Registration failed: " + font);
                    }
                }
                catch(FontFormatException | IOException err)
                {
                    logger.error("Failed to load Swing font " + fontFile, err);
                }

                try(final FileInputStream fis = new FileInputStream(fontFile))
                {
                    // Registration under JavaFX FN Model
                    javafx.scene.text.Font javaFXFont = javafx.scene.text.Font.loadFont(fis, 0);
                    logger.debug("IDE Based JFX   Font Registration completed: " + javaFXFont);
                }
                catch(IOException err)
                {
                    logger.error("Failed to load JFX font " + fontFile, err);
                }
            }
        }
        // Each name is appended with a leading ", ", so substring(1) drops only the comma. For
        // example ", A, B" is logged as "Loaded fonts: A, B".
        if (fontsLoaded.length() == 0)
        {
            logger.info("Loaded fonts: (none)");
        }
        else
        {
            logger.info("Loaded fonts:" + fontsLoaded.substring(1));
        }
    }

    /**
     * The stage argument may be null (see main) and is not used; the main window builds its own.
     */
    public void start(Stage stage) throws Exception
    {
        initializeData();
        loadLibraries();
		
        // The handler is registered only after the resources are loaded, so an early fatal error
        // is handled by initializeData's own dialog instead.
        EclipseUncaughtExceptionHandler.registerHandler();

        ManagementFactory.getPlatformMBeanServer();

        //Cache and clear the jnlp properties
        final String userName = getAndClearProperty("jnlp.startup.user");
        // The startup user name and password are cleared from the system properties once read, so
        // they are not left in the JVM-wide properties after startup.
        final String password = getAndClearProperty("jnlp.startup.pass");

        // Closing the last JavaFX window must not end the FX platform. Shutdown goes through
        // exitJvm.
        javafx.application.Platform.setImplicitExit(false);
        EclipseMainWindowFX.create(null, userName, password, null, null, false);
    }

    /**
     * This method will try to get the value of a property and clean it up on the fly automatically.
     *
     * @param key the system property name
     * @return the property value, or <code>null</code> if it was not set
     */
    protected String getAndClearProperty(String key)
    {
        String value = System.getProperty(key);
        if (null != value)
        {
            System.clearProperty(key);
        }

        return value;
    }

    /**
     * This method is in charge of initializing file system dependent data.
     */
	protected void initializeData()
    {
        try
        {
            ClientResources.initializeData();
            configureLoggingAppenderThreshold(ClientResources.getLogThreshold());
        }
        catch (ClientResourceException cre)
        {
            String message = cre.getMessage();
            logger.fatal(message, cre);

            JOptionPane.showMessageDialog(null, message, "Solar Eclipse", JOptionPane.ERROR_MESSAGE);
            // Exits here, so start never goes on with resources that failed to load.
            exitJvm(-1, ExitMode.QUIT, CommonPreservation.ABANDON);
        }
        catch (Exception e)
        {
            String message = "Unknown error when checking Solar Client properties.";
            logger.fatal(message, e);

            JOptionPane.showMessageDialog(null, message, "Solar Eclipse", JOptionPane.ERROR_MESSAGE);
            exitJvm(-1, ExitMode.QUIT, CommonPreservation.ABANDON);
        }
    }

    private void configureLoggingAppenderThreshold(String threshold)
    {
        // A null or empty threshold keeps the current level. Level.valueOf is given any other
        // string unchanged.
        if(threshold != null && !threshold.equals(""))
        {
            Level level = Level.valueOf(threshold);
            LogConfigurator.getInstance().setLogThreshold(level);
        }
    }

    /**
     * Hook for loading native libraries; does nothing by default.
     */
    protected void loadLibraries()
    {

    }

    /**
     * This method shouldn't be called except by Solar's exception handler,
     * or when the application needs to be shut down.
     *
     * @param errCode the error code with which the JVM should be terminated.
     * @param mode    the way in which the JVM should be terminated.
     * @param common  common preservation methods to invoke when Solar is exiting/restarting.
     *                Set this value to <code>CommonPreservation.SAVE</code> to save
     *                common (ie. non-session specific) data; else, set this value to
     *                <code>CommonPreservation.ABANDON</code>
     * @see ExitMode
     * @see CommonPreservation
     * @see EclipseUncaughtExceptionHandler
     */
    public static void exitJvm(int errCode, ExitMode mode, CommonPreservation common)
    {
        // Saving is best effort: a failure to store the resources is logged and the exit still
        // goes ahead.
        if (common == CommonPreservation.SAVE)
        {
            try
            {
                ClientResources.storeResources();
            }
            catch (Exception e)
            {
                logger.error("Could not store the client resources when exiting the JVM.", e);
            }

            UserPreferences.storeInitialsData();
        }

        // The native browser resources are released on every exit path, before System.exit.
        ChromeBrowserManager.tearDownNatives();

        if (mode == ExitMode.RESTART)
        {
            // The restart request only shows up as a system property set just before exit; no new
            // process is started in this method.
            System.setProperty("restart", "true");
            logger.error("Solar restarting (non-error)");
        }
        else
        {
            logger.error("Solar exiting (non-error)");
        }

        System.exit(errCode);
    }

    /**
     * Enumeration type containing valid method of shutting down the JVM.
     */
    public static enum ExitMode
    {
        /**
         * Exit the JVM normally.
         */
        QUIT,
        /**
         * Exit the JVM, and attempt to restart it.
         */
        RESTART,
    }

    /**
     * Enumeration type containing valid method of persisting small, important, data about Solar, the user, and machine we are running on.
     */
    public static enum CommonPreservation
    {
        /**
         * Save the general state of the client.
         */
        SAVE,
        /**
         * Do not try to save constant, or general state data about the client.
         */
        ABANDON
    }

    private static final Logger logger;

}
