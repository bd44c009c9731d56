/*
 * Builds and runs the application's main Swing frame: it logs the user on, lays out the menu bar,
 * the window controller and the widget container, and routes menu commands, dispatcher messages
 * and auto-relog events to the matching actions. A single static instance is created by logonUser
 * and cleared by logoffNewUser, while the public create and getInstance paths only report a fatal
 * error and log off through EclipseMainWindowFX. Menus come from fixed lists and from menu records
 * in the initial logon data, and most items report back to actionPerformed, which dispatches on
 * the item or its action command. Logoff closes open windows on the event thread, then finishes
 * the host logout on a pool thread and either exits the process or clears per-user state so a new
 * user can log on.
 */
package com.obnedor;

import com.obnedor.client.ClientResources;
import com.obnedor.customize.rules.RulesCache;
import com.obnedor.files.ReminderMessage;
import com.obnedor.files.TimeClock;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.help.HelpActionListener;
import com.obnedor.help.HelpManager;
import com.obnedor.help.MainWindowHelpEditDialog;
import com.obnedor.help.tips.EclipseReleaseTipPane;
import com.obnedor.imaging.ImageIndexingDialog;
import com.obnedor.imaging.Imaging;
import com.obnedor.inputs.RecentlyUsedListener;
import com.obnedor.inputs.RecentlyUsedScreensMenuManager;
import com.obnedor.logging.LogViewer;
import com.obnedor.maintenance.OpenSessionDetails;
import com.obnedor.maintenance.control.ControlRecordCache;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.maintenance.user.ChangePassword;
import com.obnedor.maintenance.user.ChangeUser;
import com.obnedor.mainwindow.LockSolarDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.sales.counter.prototype.globalsearch.GlobalSearchPanel;
import com.obnedor.scheduler.SchedulerUtilities;
import com.obnedor.system.SessionInformationService;
import com.obnedor.system.ThreadMonitorService;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.userdefined.ScreenSettings;
import com.obnedor.util.SessionDelegate;
import com.obnedor.util.WebUtil;
import com.obnedor.widgets.SolarWidgetContainer;
import com.obnedor.widgets.maintenance.WidgetAdministration;
import com.obnedor.widgets.maintenance.WidgetAdministrationQueue;
import com.obnedor.widgets.maintenance.WidgetAssignment;
import com.obnedor.widgets.maintenance.WidgetSettingsDialog;
import com.obnedor.widgets.maintenance.WidgetTemplateAssignment;
import com.obnedor.widgets.maintenance.WidgetTemplateMaintenance;
import com.obnedor.widgets.maintenance.WidgetsMaintenance;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Level;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * The frame is its own listener for its menu items, the menu bar's numRows property, auto-relog
 * events, dispatcher messages and recently-used menu changes, through the five interfaces it
 * implements.
 */
@Deprecated
public class EclipseMainWindow
    extends JFrame
    implements ActionListener, PropertyChangeListener, AutoRelogListener, MessageListener, RecentlyUsedListener
{
	
	private static final Logger log = Logger.getLogger(EclipseMainWindow.class);

	public ContentPane getMessageReceiverContentPane()
	{
		return null;
	}

	/****************************************************************************
     * 
     *  EclipseMainWindow IMPLEMENTATION NOTES
     *
     *  Classes contained:
     *
     *      EMWAdapter    -- Window adapter implementation for main window
     *
     ****************************************************************************/
    /**
     *  EclipseMainWindow is the main window for Solar Eclipse.
     **/
    @SuppressWarnings("unused")
	private static final long serialVersionUID = 3185580598782735475L;
	/**
	 * Sentinel name: buildMenu(String...) turns an entry with this name, or an empty name, into a
	 * separator, and buildMenu(EDynArray...) does the same for record items with this name.
	 */
	private static final String SEPARATOR = "SEPARATOR";
    /**
     * Number of fixed entries at the top of the Window menu (Cascade, Tile, Minimize All and a
     * separator); open-window entries start after them, so addWindowMenu and resetWindowMenu count
     * and index from here.
     */
    private static final int WINDOW_MENU_CT = 4;

	/**
	 * Reports a call into a retired entry point: logs it at fatal level, shows a modal error
	 * naming the calling location, then asks the EclipseMainWindowFX instance to log off with the
	 * arguments false and true.
	 */
	private static void throwIllegalAccessError(String location)
	{
		String error = "Attempt to access old (invalid) Main Window method - " + location + "!";
		LOGGER.fatal(error);
		EclipseOptionPaneUI.showErrorDialog("FatalInvalid", EclipseMainWindowFX.getInstance(),
			error + "\nPlease notify Dana Fielding.");
		EclipseMainWindowFX.getInstance().logoff(false, true);
	}
	
    /**
     * Retired accessor: it only raises the fatal error and the log-off above, and it returns null.
     */
    @Deprecated
    public static EclipseMainWindow getInstance()
    {
    	throwIllegalAccessError("EclipseMainWindow.getInstance()");
    	return null;
    }
    /**
     * Delegates with new_user false, so it ends in the same fatal error as the six-argument form.
     */
    @Deprecated
    public static EclipseMainWindow create(String tag, String u_name, String u_passwd, String open_window, String passer_arg)
    {
    	return create(tag, u_name, u_passwd, open_window, passer_arg, false);
    }

    /**
     * Retired factory: the arguments are ignored; it raises the fatal error and the log-off and
     * returns null, so no create overload in this class builds a window.
     */
    @Deprecated
    public static EclipseMainWindow create(String tag, String u_name, String u_passwd, String open_window,
                                           String passer_arg, boolean new_user)
    {
    	throwIllegalAccessError("EclipseMainWindow.create(String, String String, String, String, boolean)");
    	return null;
    }


    /**
     * Runs the logon-time steps in order while updating the splash text. In silent startup mode
     * the time clock, the reminder messages and the location prompt are skipped; the other steps
     * run in both modes. It announces this client's message-source state, registers the user on
     * the host and loads the customization rules cache before the window is built.
     */
    protected void loadMainWindow()
    {
    	if ( ! isSilentStartupMode())
		{
			// Clocks in, then shows the reminder messages built from fields 7, 9 and 8 of the
			// initial logon data, passed as the trigger, note and title lists.
			TimeClock tc = new TimeClock();

			tc.clockIn(false);
			EDynArray triggerList = InitialLogOnData.getInstance().getField(7);
			EDynArray noteList = InitialLogOnData.getInstance().getField(9);
			EDynArray titleList = InitialLogOnData.getInstance().getField(8);
	
			ReminderMessage rm = new ReminderMessage(EclipseSession.getUserID(), null, triggerList.toString(),
				titleList.toString(), noteList.toString());
			rm.displayLogonMessages();
		}

        SplashWindow.setMessage("Checking Location...", "");
        if ( ! isSilentStartupMode())
        {
        	SchedulerUtilities.promptOnLogon();
        }
        
        SplashWindow.setMessage("Setting Printer...", "");
        // Broadcasts the current imaging flag, true unless changed, as a non-manual MESSAGE_SOURCE
        // notification; messageReceived describes how other clients of the same user react to it.
        setMessageSourceEnabled(imagingEnabled, false);

        if ( UserPreferences.getBooleanField( UserPreferences.NEW_MESSAGE_DISP ) )
        {
            SplashWindow.setMessage("Loading Message Bar...", "");
        }

    	SplashWindow.setMessage("Registering With Host...", "");
    	// Performs user registration
    	EclipseSubroutine sub = new EclipseSubroutine("LOGIN.USER", 1);
    	// A registration failure is only logged; startup carries on without it.
    	try {
			sub.call();
		} catch (SessionException se) {
			LOGGER.error(se);
		}
    	
    	SplashWindow.setMessage("Loading Customization Rules...", "");
    	RulesCache.getInstance().init();

        SplashWindow.setMessage("Building Main Window...", "");
    }


    /**
     * Does nothing before the singleton exists, or when the toolkit does not support always-on-top
     * windows.
     */
    public static void setWindowAlwaysOnTop(boolean onTop)
    {
    	if (instance != null && Toolkit.getDefaultToolkit().isAlwaysOnTopSupported())
        {
            instance.setAlwaysOnTop(onTop);
        }
    }

    /**
     * The constructor performs the host logon, so building the instance is the logon itself.
     */
    private static void logonUser(String u_name, String u_passwd, boolean is_stand_alone, boolean new_user)
    {
        instance = new EclipseMainWindow(u_name, u_passwd, is_stand_alone, new_user);
    }

    /**
     * Rebuilds the menu bar from scratch, reapplies the look-and-feel tweaks, resizes the frame to
     * its saved size and makes it visible. It acts only once the singleton exists.
     */
    public void resetMenus()
    {
        if (instance != null)
        {
            setLookAndFeel();
            instance.createMenus();
            Dimension d = instance.main_pane.getWindowSize(instance.getClass());

            // An unusable saved size falls back to 800 x 500. A null size is also replaced.
            if (d == null || d.height < 10 && d.width < 10)
            {
                d = new Dimension(800, 500);
            }
            // The fallback needs both sides under 10; a saved size of 5 x 400, for example, is
            // applied as it is.
            instance.setSize(d);
            instance.repaint();
            instance.validate();
            instance.setVisible(true);
        }
    }

    /**
     * Both convenience overloads pass nulls into the retired create path, so they end in the same
     * fatal error.
     */
    public static EclipseMainWindow create()
    {
        return create(null, null, null, null, null);
    }

    public static EclipseMainWindow create(String tag)
    {
        return create(tag, null, null, null, null);
    }

    public static boolean isInstantiated()
    {
    	return instance != null;
    }
    
    private static String getServerName()
    {
        return ClientResources.getServerName(false);
    }

    /**
     * Logs on to the host first, because the title and the later setup read the account name and
     * user ID from the new session. Closing goes through EMWAdapter instead of the default close,
     * so logoff can confirm and clean up. The content pane stacks the window controller in a
     * vertical Box at the top and the widget container in the center; the container starts hidden
     * unless preference flag 29 is set. The constructor then installs fonts, UI defaults and the
     * focus handler, and starts the dispatcher, the cache manager and the monitoring services.
     */
    private EclipseMainWindow(String passer_uname, String passer_upasswd,
                              boolean is_stand_alone, boolean new_user)
    {
        super("Solar Eclipse");
        
        locked = false;
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new EMWAdapter());

        stand_alone = is_stand_alone;
        String host = getServerName();
        String acct = Integer.toString(ClientResources.getServerPort());

        // A new-user logon also passes the previous user name and password held in the static
        // fields.
        if (!new_user)
            EclipseSession.getInstance().logonEclipse(host, acct, passer_uname, passer_upasswd);
        else
        {
            EclipseSession.getInstance().logonEclipse(host, acct, passer_uname, passer_upasswd, true, old_user_name, old_password);
        }

        internal_frames = false;

        String title = "Solar Eclipse " + EclipseSession.getCurrentAccountName() + " - " + EclipseSession.getUserID();

        // For a remote site the name from system property com.obnedor.site.name is appended with
        // tildes shown as spaces, e.g. North~Yard adds " - North Yard"; an empty property adds
        // nothing.
        if( remote_site )
        {
        	String site_name = System.getProperty("com.obnedor.site.name", "");
        	if (site_name.length() > 0)
        	{
        		title += " - " + site_name.replace('~', ' ');
        	}
        }
        setTitle(title);					 
        setName("EclipseMainWindow");
        // main_pane is the shared window controller that owns the open internal windows; most
        // window operations in this class go through it.
        main_pane = EclipseWindowController.getInstance();
        setResizable(true);

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout(0,2));

        
        Container c = SolarWidgetContainer.getInstance();
        c.setVisible( UserPreferences.getBooleanField( 29 ) );
        
        Box box = new Box( BoxLayout.Y_AXIS );
        box.add( main_pane );
        cp.add( box, BorderLayout.NORTH );
        cp.add( c, BorderLayout.CENTER );

        // Loads and caches the static icon before it is read on the next line.
        getDefaultIcon();
        setIconImage(default_icon.getImage());
        setSavedFont();

        // Put Swing defaults into the UIManager
        UIManager.getDefaults().putDefaults(EclipseUIDefaults.getInstance().getDefaults());

        // Install the Eclipse Focus Handler
        EFocusHandler.installFocusHandler();
        
        SplashWindow.setMessage("Starting Message Dispatcher...", "");        
        // Started here; logoff and logoffNewUser stop it again.
        MessageDispatcher.startListening();

        if(Imaging.isImageIndexingEnabled()) {
        	initMessageDispatcher();
        }

    	 /* Start up the cache manager. */
		CacheManager.getInstance();
        
		if ( ! SolarWidgetContainer.getInstance().isVisible())
        {        
        	SplashWindow.setMessage("Enabling Widgets...", "");        
        	setWidgetMenuEnabled( false );
        }

		//start the threadMonitoring service		
		ThreadMonitorService.initiate();
		
		//start the session information service		
		SessionInformationService.initiate();
	}
	
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
	}

	
	/**
	 * Only the first open window whose title equals the text exactly is brought to the front; with
	 * no match nothing happens.
	 */
	public void findAndBringFrameToFront(String title)
	{

		EclipseFrame[] frames = main_pane.getOpenWindows();
		for ( int i = 0; i < frames.length; i++ )
			if ( frames[i].getTitle().equals(title) )
			{
				frames[i].toFront();
				return;
			}
	}

    /**
     * Reads the four font preferences; a font is applied only when all four are present and
     * non-blank. The size must parse as an integer; otherwise the exception is caught and logged,
     * and the UI fonts stay as they were. Boolean.valueOf turns bold or italic on only for a
     * case-insensitive "true". Example: Dialog, 14, true, false gives a 14-point bold Dialog font
     * that setUIManagerFont installs.
     */
    private void setSavedFont() {
        try {
            String fontName = UserPreferences.getField(UserPreferences.FNAME);

            String fontSize = UserPreferences.getField(UserPreferences.FSIZE);

            String fontBold = UserPreferences.getField(UserPreferences.FBOLD);

            String fontItalic = UserPreferences.getField(UserPreferences.FITALIC);
            
            boolean fontFound = true;
    
            if (fontName == null || fontSize == null || fontBold == null || fontItalic == null)
            {
            	fontFound = false;
            }
    
            if (fontFound)
            {
            	if (fontName.trim().equals("") || fontSize.trim().equals("") || fontBold.trim().equals(""))
            	{
            		fontFound = false;
            	}
                if (fontItalic.trim().equals(""))
                	fontFound = false;
            }
    
            Font f = null;
            
            if (fontFound)
            {
            	f = new Font(fontName, Font.PLAIN, new Integer(fontSize).intValue());
            	if (Boolean.valueOf(fontBold))
            	{
            		f = f.deriveFont(Font.BOLD);
            	}
            	if (Boolean.valueOf(fontItalic))
            	{
            		f = f.deriveFont(Font.ITALIC);
            	}
            }
    
            if(f != null)
            	setUIManagerFont(f);
        } catch (Exception ex) {
        	LOGGER.error("Could not set the custom font", ex);
        }
    }

    /**
     * Static helper run before each menu rebuild. It applies the active theme, captures the
     * default label font the first time, and rebinds the F10 key of the menu bar.
     */
    private static void setLookAndFeel()
    {
        // Apply the active Solar theme.
    	ClientResources.getActiveSolarTheme();
    	
    	if(defaultFont == null)
    		defaultFont = new JLabel().getFont();

        // Remove the "F10" binding, since we don't want it conflicting with
        // what we're already using.
        Object[] bindings = (Object[]) UIManager.getDefaults().get("MenuBar.windowBindings");

        // windowBindings alternates keys and actions, so even indexes hold keystrokes and the
        // following index holds the action name; only the first F10 entry is rebound.
        for (int i = 0; i < bindings.length; i += 2)
        {
            if ("F10".equals(bindings[i]))
            {
                bindings[i + 1] = "do-nothing";
                break;
            }
        }
    }

    /**
     * Puts one font under every listed component key so the whole UI shares it. Each value is
     * wrapped in FontUIResource, which Swing treats as a look-and-feel resource rather than a font
     * set by hand on a component. Components pick it up when they are created or their UI is
     * updated.
     */
    public static void setUIManagerFont(Font f) {
        UIManager.put("Button.font", new FontUIResource(f));
        UIManager.put("CheckBox.font", new FontUIResource(f));
        UIManager.put("CheckBoxMenuItem.font", new FontUIResource(f));
        UIManager.put("ColorChooser.font", new FontUIResource(f));
        UIManager.put("ComboBox.font", new FontUIResource(f));
        UIManager.put("EditorPane.font", new FontUIResource(f));
        UIManager.put("FormattedTextField.font", new FontUIResource(f));
        UIManager.put("Label.font", new FontUIResource(f));
        UIManager.put("List.font", new FontUIResource(f));
        UIManager.put("Menu.font", new FontUIResource(f));
        UIManager.put("MenuBar.font", new FontUIResource(f));
        UIManager.put("MenuItem.font", new FontUIResource(f));
        UIManager.put("MenuItem.acceleratorFont", new FontUIResource(f));
        UIManager.put("OptionPane.font", new FontUIResource(f));
        UIManager.put("Panel.font", new FontUIResource(f));
        UIManager.put("PasswordField.font", new FontUIResource(f));
        UIManager.put("PopupMenu.font", new FontUIResource(f));
        UIManager.put("ProgressBar.font", new FontUIResource(f));
        UIManager.put("RadioButton.font", new FontUIResource(f));
        UIManager.put("RadioButtonMenuItem.font", new FontUIResource(f));
        UIManager.put("ScrollPane.font", new FontUIResource(f));
        UIManager.put("Spinner.font", new FontUIResource(f));
        UIManager.put("TabbedPane.font", new FontUIResource(f));
        UIManager.put("Table.font", new FontUIResource(f));
        UIManager.put("TableHeader.font", new FontUIResource(f));
        UIManager.put("TextArea.font", new FontUIResource(f));
        UIManager.put("TextField.font", new FontUIResource(f));
        UIManager.put("TextPane.font", new FontUIResource(f));
        UIManager.put("TitledBorder.font", new FontUIResource(f));
        UIManager.put("ToggleButton.font", new FontUIResource(f));
        UIManager.put("ToolBar.font", new FontUIResource(f));
        UIManager.put("ToolTip.font", new FontUIResource(f));
        UIManager.put("Tree.font", new FontUIResource(f));
        UIManager.put("Viewport.font", new FontUIResource(f));
        UIManager.put("OptionPane.font", new FontUIResource(f));
        UIManager.put("OptionPane.buttonFont", new FontUIResource(f));
        UIManager.put("OptionPane.messageFont", new FontUIResource(f));
    }

    /**
     * Opens a startup screen named by a fully qualified class name, loaded through the main
     * window's class loader. A non-empty argument selects the public single-String constructor;
     * otherwise the no-argument one is used. The result must be a ContentPane. Any failure,
     * including a missing class or constructor, is logged, and startup goes on without the screen.
     */
    private static void openInitialProgram(String open_window, String passer_arg)
    {
        try
        {
            Class<?> cls = instance.getClass().getClassLoader().loadClass(open_window);

            Object to_open;
            if ((passer_arg != null) && (!passer_arg.equals("")))
            {
                Constructor<?> cons = cls.getConstructor(new Class[]{String.class});

                to_open = cons.newInstance(new Object[]{passer_arg});
            } else
            {
                to_open = cls.newInstance();
            }

            if(!(to_open instanceof ContentPane))
            	throw new IllegalArgumentException("Initial window class is not a ContentPane");
            
            EclipseWindowController.createWindow(null, (ContentPane)to_open);
        } catch (Throwable e) {
        	LOGGER.error("Could not open initial program.", e);
        }
    }

    /**
     * True only when the controller reports no open windows; any positive count means the caller
     * must ask or force.
     */
    protected boolean confirmNoOpenWindows()
    {
        int open_ct = main_pane.getOpenWindowCount();

        if (open_ct <= 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Clears the stored original user ID, then runs a new-user logoff that asks before closing
     * open windows.
     */
    public void startNewUser()
    {
    	ChangeUser.setOrgUserId("");
    	logoff(true);

    }

    /**
     * Forces a new-user logoff without the open-windows prompt; the parameter is not read.
     */
    public void startNewUser(boolean forceClose)
    {
    	logoff(true, true);
    }

    public void logoff(boolean newUser)
    { logoff(newUser, false); }
    
    /**
     * Stops the message dispatcher at once and schedules a one-shot Swing timer. After 3000 ms it
     * sets the system property restart to true and exits with status -4. setInitialDelay overrides
     * the 1000 ms given to the constructor, and setRepeats(false) stops it from firing a second
     * time.
     */
    public void forceRelogOnError()
    {
    	forceUnlockOrderEntryRecords();
    	Timer t = new Timer(1000, new java.awt.event.ActionListener()
    	{
    		public void actionPerformed(java.awt.event.ActionEvent e)
			{
				System.setProperty("restart", "true");
				System.exit(-4);
			}
    	});
    	t.setInitialDelay(3000);
    	t.setRepeats(false);
    	t.start();
    	MessageDispatcher.stopListening();
    }
    
    private void forceUnlockOrderEntryRecords()
    {
    }
    
    /**
     * With windows open and no force, the user picks Cancel (0) or Continue with Exit (1). Forced
     * calls start from ret = 1, so they skip the question; each open window then has its busy flag
     * cleared and is closed. The frame is hidden behind the splash screen, and the host logout
     * runs on a pool thread so the event thread is not blocked.
     */
    public void logoff(boolean new_user, boolean forceClose)
    {
        if (!confirmNoOpenWindows())
        {
            int ret = 1;
            if (!forceClose)
            { 	
            	String msg = "WARNING! Solar Eclipse windows are open. To avoid losing\ndata, close these windows, and then log off.";
                ret = EclipseOptionPane.showOptionDialog("WindowsOpen", null, msg, 
                        "WARNING", EclipseOptionPane.WARNING_MESSAGE, new String[]{"Cancel",
                        "Continue with Exit"}, new char[]{'C', 'x'}, 0);
            }
            if (ret == 0)
            {
                return;
            }
            EclipseFrame[] frames = main_pane.getOpenWindows();
            int len = frames.length;
            for (int i = 0; i < len; i++)
            {
                frames[i].getContentPane().setBusy(false);
                frames[i].closeWindow(false);
            }
        }
         
        // OK, we've now forced the close of all the windows.
        // Set the log level to error so that we don't try and log events that won't be logged.
		ClientResources.setLogThreshold(Level.ERROR);

        SplashWindow.setMessage("Logging Off...", "");
        SplashWindow.showSplashScreen();
        setVisible(false);
        
        // Need to do all of the following off the event thread.
        ApplicationThreadPool.submit(new Runnable() {
        	// Saves widget positions while the container still exists, stops the dispatcher, and
        	// logs out on the host, where a failure is only logged. It then ends the session and
        	// flushes console output, and either exits with status 0 or, for a new user, clears
        	// per-user state.
        	public void run(){
        		
        		// Save the widget positions.
        		if ( UserPreferences.getBooleanField( 29 ) )
        			SolarWidgetContainer.getInstance().saveWidgetsPos();
        		
                MessageDispatcher.stopListening();
                
                EclipseSubroutine sub = new EclipseSubroutine("LOGOUT.USER", 1);
                try {
        			sub.call();
        		} catch (SessionException se) {
        			LOGGER.error(se);
        		}
                
                EclipseSession.getInstance().logoffEclipse();
                System.out.flush();
                System.err.flush();
                
                if(!new_user) {
                	System.exit(0);
                } else {
                	logoffNewUser();
                }
        	}
        });

    }

    public void logoff()
    { logoff(false); }
    
    /**
     * Resets the per-user singletons so a fresh logon can build a new window. The old user ID
     * stays in old_user_name for the next constructor. The four listener types removed here are
     * the ones handled in messageReceived. Once instance is null, isInstantiated and
     * hasBeenInstantiated report false.
     */
    private void logoffNewUser() {
    	// store off the old user name
    	old_user_name = EclipseSession.getUserID();
        EclipseSession.getInstance().clearUserDataContainers();
        InitialLogOnData.clearInstance();
    	AutoRelogManager.getInstance().removeAutoRelogListener(this);

    	String[] types =  new String[] {"IMAGE_ATTACH", "MESSAGE_SOURCE", "OE_VIEWS_UPDATE", "$IZZY$"};
    	MessageDispatcher.removeMessageListener(types, this);

    	MessageDispatcher.stopListening();
    	MessageDispatcher.clearInstance();
    	EFocusHandler.unInstallFocusHandler();
		EclipseSession.clearInstance();
		ScreenSettings.clearScreenSettings();
		SolarWidgetContainer.clearInstance();
		StaticDataManager.clearUserSpecificData();
		RulesCache.clearCache();
    	instance = null;
    	
    	EventQueue.invokeLater(new Runnable(){
			public void run(){
			}
		});
    }

    /**
     * Refuses with an error dialog while any window is open, unlike logoff, which offers to close
     * them.
     */
    public void newUser()
    {
        if (!confirmNoOpenWindows())
        {
            EclipseOptionPane.showMessageDialog(
                "NewUserWindowsOpen", null,
                "Cannot logoff until all open windows have been closed!",
                "Solar Eclipse", JOptionPane.ERROR_MESSAGE);
            return;
        }
        startNewUser();
    }

    protected void showLogViewer()
    {
        EclipseWindowController.createWindow(null, LogViewer.getInstance());
    }


    /**
     * Joins the help base path and the file name with a forward slash, e.g. base H and nav.htm
     * give H/nav.htm. A null base path opens nothing.
     */
    protected void showMainHelp(String help_file)
    {
        String full_path = HelpActionListener.getHelpPath(null);

        if (full_path != null)
        {
            full_path += "/" + help_file;
            FileRegistry.openFile(null, full_path);
        }
    }

    
    public JDesktopPane getDesktop()
    {
        return main_pane;
    }

    /**
     * Lazily loads and caches the frame icon. remote_site picks remote_logo.gif over logo.gif, and
     * the choice is fixed after the first call.
     */
    public static ImageIcon getDefaultIcon()
    {
        if (default_icon == null)
        {                      
        	String name;
            if (remote_site)
            {
            	name = "remote_logo.gif";
            }
            else
            {
            	name = "logo.gif";
            }
                  
            default_icon = ImageLoader.getImageIcon(name);
        }
        return default_icon;
    }

    /**
     * Static pass-throughs to the window controller, so callers need no instance.
     */
    static public void createWindow(ContentPane parent, Container comp)
    {
        EclipseWindowController.createWindow(parent, comp);
    }

    static public String showDialog(ContentPane parent, Component comp,
                                    boolean modal)
    {
        return EclipseWindowController.showDialog(parent, comp, modal);
    }

    static public String showDialog(ContentPane parent, Component comp,
                                    boolean modal, boolean useSavedSize)
    {
        return EclipseWindowController.showDialog(parent, comp, modal, useSavedSize);
    }

    /**
     * Only ContentPane components are shown through the controller; any other component is ignored
     * and an empty string is returned.
     */
    public String showDialogImpl(ContentPane parent, Component comp,
                                    boolean modal, boolean useSavedSize)
    {
        String result = "";

        if( comp instanceof ContentPane )
        {
            result = main_pane.showDialog(parent, comp, modal, useSavedSize);
        }
        return result;
    }
    
    public boolean findWindow(ContentPane src)
    {
    	return main_pane.findWindow(src);
    }

    public boolean usingInternalFrame()
    {
        return internal_frames;
    }

    /**
     * Builds the Widgets menu once and caches it in widgetMenu; later calls only refresh its
     * enabled state from preference flag 29. The items get no explicit action command, so their
     * labels act as the commands in standardMenuAction. The template items need key
     * SOLAR.WIDGET.TEMPLATE, and the two administration items also need SUPERUSER.
     */
    @SuppressWarnings("unused")
	protected JMenu createWidgetMenu()
    {
        if ( widgetMenu == null )
        {
            widgetMenu = new JMenu( "Widgets" );
            widgetMenu.setMnemonic('W');

            JMenuItem item = new JMenuItem( "Settings" );
            item.addActionListener( this );
            widgetMenu.add( item );
            item = new JMenuItem( "Add Widgets" );
            item.addActionListener( this );
            widgetMenu.add( item );
            item = new JMenuItem( "Widget Maintenance" );
            item.addActionListener( this );
            widgetMenu.add( item );
             
            if ( Authorization.checkKey( "SOLAR.WIDGET.TEMPLATE" ) )
            {
                widgetMenu.addSeparator();
                item = new JMenuItem( "Save Current Widgets As Template" );
                item.addActionListener( this );
                widgetMenu.add( item );
                
                widgetMenu.addSeparator();
                item = new JMenuItem( "Assign Solar Widget Template" );
                item.addActionListener( this );
                widgetMenu.add( item );
                
                widgetMenu.addSeparator();
                item = new JMenuItem( "Widget Template Maintenance" );
                item.addActionListener( this );
                widgetMenu.add( item );
             
               
                if(Authorization.checkKey("SUPERUSER") )
                {
                    widgetMenu.addSeparator();
                    item = new JMenuItem( "Widget Administration" );
                    item.addActionListener( this );
                    widgetMenu.add( item );
                    
                    
                    item = new JMenuItem( "Widget Administration Queue" );
                    item.addActionListener( this );
                    widgetMenu.add( item );
                    
                }
            }
        }
        
        widgetMenu.setEnabled( 
	        	UserPreferences.getBooleanField( 
	        		29 ) );
        
        return widgetMenu;
    }

    /**
     * Builds a new menu bar on each call. The File menu comes from buildFileMenu in stand-alone
     * mode, otherwise from a short fixed list, and gets extra entries inserted by index. Not
     * stand-alone with imaging on, the final order is Quick Menu Launcher, Widgets, Show Error
     * Log, separator, Preferences, separator, Imaging, Exit. Stand-alone users also get top-level
     * menus built from the logon menu records. Window, Help, the recently used list, the optional
     * global search and the busy indicator follow, with glue pushing the indicator right.
     */
    private void createMenus()
    {
        JMenuBar menu_bar = new MainMenuBar();
        if (stand_alone)
        {
            file_menu = buildFileMenu();
        } else
        {
            file_menu = buildMenu("File", 'F',
                new String[]{ "Preferences", "", "Exit" },
                new String[]{ "stdPreferences", "", "stdExit" },
                new char[]{ 'P','\0','x'} );
        }
       
        // Build the imaging menu.
        if(Imaging.isImageIndexingEnabled()) {
        	// Now build the drop down item.
        	EMenu imagingOptions = new EMenu("Imaging", 'I');
        	
        	imagingOptions.setActionCommand("stdImaging");
        	
        	// Add the "Default Window" entry.
        	defaultWindow = new JMenu("Default Window");
        	// refreshImagingWindows fills this vector in the same order as defaultWindow's items,
        	// and the item listeners rely on the indexes matching.
        	openImagingWindows = new Vector<ContentPane>();
        	refreshImagingWindows();
        	// The list is rebuilt when the menu fires an action and whenever the mouse enters it,
        	// so it includes windows opened after the menu was built.
        	defaultWindow.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent evt) {
					refreshImagingWindows();
					
				}
			});
        	defaultWindow.addMouseListener(new MouseListener() {
				public void mouseEntered(MouseEvent e) {
					refreshImagingWindows();
				}
				public void mouseClicked(MouseEvent e) {}
				public void mouseExited(MouseEvent e) {}
				public void mousePressed(MouseEvent e) {}
				public void mouseReleased(MouseEvent e) {}
			});

        	// Add the "Message Source" entry.
        	messageSourceBox = new ECheckBoxMenuItem("Message Source", 'M');
        	// A click broadcasts the opposite of the current flag as a manual change;
        	// imagingEnabled itself changes only when setLocalMessageSource runs.
        	messageSourceBox.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent evt) {
					setMessageSourceEnabled(!imagingEnabled, true);
				}
			});

			imagingOptions.add(messageSourceBox);
        	imagingOptions.add(defaultWindow);
        
			// Inserted at index 2 now; the inserts below move it further down.
			file_menu.insert(imagingOptions, 2);
        
        }
        
        // log viewer entry
        JMenuItem logItem = new JMenuItem("Show Error Log", 'S');
        logItem.setActionCommand("stdErrorLog");
        logItem.addActionListener(this);
        
        //adding menu items
        file_menu.insert(logItem, 0);
        file_menu.insertSeparator(1);
        
        // No action command is set, so the label text is the command standardMenuAction matches;
        // Ctrl+Alt+Space is its accelerator.
        JMenuItem item1 = new JMenuItem("Quick Menu Launcher", 'M');
        item1.addActionListener(this);
        item1.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, InputEvent.CTRL_MASK | InputEvent.ALT_MASK ) );

        file_menu.insert(item1, 0);
       
        file_menu.insert( createWidgetMenu(), 1 );
        
        menu_bar.add(file_menu);

        if (stand_alone)
        {
            try
            {
                HashMap<String, EDynArray> menu_list = new HashMap<String, EDynArray>();

                EDynArray tmp = InitialLogOnData.getInstance().getField(5);
                EDynArray blueList = InitialLogOnData.getInstance().getField(14);
                // The Eterm icon is shown when the current user ID is found in the list from logon
                // field 14.
                showEtermIcon = Tools.locate(EclipseSession.getUserID(), blueList, 0) > 0;

                // First item is main menu, other items are submenus
                EDynArray main_menu = tmp.get(1);

                // Records 2 to n are submenus. The first value of each is its name, which is
                // deleted so the stored record starts with its items; a record whose first value
                // is SALES is stored under the key SALES.
                int ct = tmp.dcount();
                for (int i = 2; i <= ct; i++)
                {
                    EDynArray menu_info = tmp.get(i);
                    String menu_name = menu_info.toString(1, 1);
                    menu_info.delete(1, 1);
                    menu_list.put(menu_name, menu_info);
                }

                // The first level menus are in the main menu 1st subvalue,
                // fields 1 and 2 (name and menu name)
                ct = main_menu.dcount(1);
                // Each top-level entry starts its own cycle-guard path holding its linked menu
                // name without the MENU- prefix. Entries that are not menu links return null from
                // buildMenu and are left out.
                for (int i = 1; i <= ct; i++)
                {
                    // Get the menu name so we know which submenu to build from
                    String root_menu_id = main_menu.toString(1, i, 2);
                    EDynArray root_menu_path;
                    if (root_menu_id.startsWith("MENU-"))
                    {
                        root_menu_path = new EDynArray(root_menu_id.substring(5));
                    } else
                    {
                        root_menu_path = new EDynArray();
                    }

                    // Assume top level menu has a submenu link.
                    item1 = buildMenu(main_menu.get(1, i), menu_list, root_menu_path);
                    if (item1 != null)
                    {
                        menu_bar.add(item1);
                    }
                }
            } catch (Exception e)
            {
            	LOGGER.error("Could not creat the Eclipse Menus.", e);
            }
        }

        // These four fixed entries match WINDOW_MENU_CT; the trailing empty name becomes the
        // separator after which open windows are listed.
        window_menu = buildMenu("Window", 'W',
            new String[]{ "Cascade", "Tile", "Minimize All", "" },
            new String[]{ "wndCascade", "wndTile", "wndMinimize", "" },
            new char[]{ 'C', 'T', 'M', '\0'});
        menu_bar.add(window_menu);

        help_menu = new JMenu("Help");
        help_menu.setMnemonic('H');
        help_menu.setName("Main-Help");
        rebuildHelpMenu();
        menu_bar.add(help_menu);

        // This window registers as a listener, so recentlyUsedMenuChanged can refill the same menu
        // object in place.
        recentlyUsedScreensMenu = RecentlyUsedScreensMenuManager.INSTANCE.buildRecentlyUsedScreensMenu();
        RecentlyUsedScreensMenuManager.INSTANCE.addRecentlyUsedListener(this);		
		menu_bar.add(recentlyUsedScreensMenu);
		
        // The busy indicator sits in the menu bar
        createBusyIndicator();
        
        if( !ClientResources.getHideGlobalSearch() )
        {	
        	menu_bar.add(Box.createHorizontalGlue());
        	globalSearch = new GlobalSearchPanel();
        	menu_bar.add( globalSearch );
        }
        
       	menu_bar.add(Box.createHorizontalGlue());
        
       	menu_bar.add(busy_indicator);
        
        // This is for internal frame mode
        menu_bar.addPropertyChangeListener("numRows", this);
        
        setJMenuBar(menu_bar);
    }
    
    /**
     * Refills the existing recently-used menu in place, so the menu bar keeps the same menu
     * object.
     */
    public void recentlyUsedMenuChanged() 
    {    	
    	RecentlyUsedScreensMenuManager.INSTANCE.buildRecentlyUsedScreensMenu(recentlyUsedScreensMenu);    	
    }
    
    /**
     * Builds the stand-alone File menu from three parallel lists, kept in step by adding one name,
     * command and mnemonic per entry. '\0' means no mnemonic, and SEPARATOR entries become
     * separators.
     */
    private JMenu buildFileMenu()
    {
        List<String> names = new ArrayList<String>();
        List<String> commands = new ArrayList<String>();
        List<Character> mnemonics = new ArrayList<Character>();

        names.add("Preferences");
        commands.add("stdPreferences");
        mnemonics.add( Character.valueOf('P') );

        names.add("Start Eterm");
        commands.add("stdStartEterm");
        mnemonics.add( Character.valueOf('\0') );

        names.add( SEPARATOR );
        commands.add("");
        mnemonics.add( Character.valueOf('\0') );

        names.add("New User");
        commands.add("stdNewUser");
        mnemonics.add( Character.valueOf('N') );

        // An original super user gets Revert when the current user differs from the original and
        // no previous user name is kept. Otherwise the entry is Change User, and the kept previous
        // name is cleared.
        if (ChangeUser.isOrgSuperUser())
        {
        	String originalUser = ChangeUser.getOrgUserId();
            if ( !originalUser.equals( EclipseSession.getUserID() ) && old_user_name.equals(""))
            {
                names.add("Revert to " + originalUser);
                commands.add("stdRevertUser");
                mnemonics.add( Character.valueOf('r') );
            } else
            {
            	old_user_name = "";
                names.add("Change User");
                commands.add("stdChangeUser");
                mnemonics.add( Character.valueOf('r') );
            }
        }

        names.add("Lock Solar");
        commands.add("stdLockSolar");
        mnemonics.add( Character.valueOf('L') );

        names.add( SEPARATOR );
        commands.add("");
        mnemonics.add( Character.valueOf('\0') );
        
        names.add("Connection Adapter Maintenance");
        commands.add("startConnMaint");
        mnemonics.add( Character.valueOf('U') );
        
        names.add("Session Manager Maintenance");
        commands.add("startSessionMaint");
        mnemonics.add( Character.valueOf('S') );
        
        names.add("My Logged In Sessions");
        commands.add("loggedInSessions");
        mnemonics.add( Character.valueOf('M') );
        
        names.add( SEPARATOR );
        commands.add("");
        mnemonics.add( Character.valueOf('\0') );

        names.add("Exit");
        commands.add("stdExit");
        mnemonics.add( Character.valueOf('x') );

        return buildMenu("File", 'F', toStringArray(names),
        		toStringArray(commands), toCharArray(mnemonics));
    }
	private String[] toStringArray(List<String> list)
	{
		return list.toArray(new String[list.size()]);
	}
	/**
	 * Unboxes each Character in list order into the array.
	 */
	private char[] toCharArray(List<Character> objects)
	{
		char[] chars = new char[objects.size()];
		for(int j = 0; j < chars.length; j++)
			chars[j] = objects.get(j);
		return chars;
	}

    /**
     * Numbers window entries from 1 after the fixed entries: with the 4 fixed items and 2 windows
     * listed, the count is 6 and the new entry is 3. Only numbers 1 to 9 get their digit as
     * mnemonic; from 10 on there is none. An empty title is replaced by a default name.
     */
    public void addWindowMenu(EclipseFrame frame)
    {
        String title = frame.getTitle();
        if (title.equals(""))
        {
            title = "Eclipse";
        }
        int num = (window_menu.getItemCount() - WINDOW_MENU_CT) + 1;
        String pref = Integer.toString(num) + "  ";

        WindowMenuItem win_menu;
        if (num < 10)
        {
            win_menu = new WindowMenuItem(pref + title, frame,
                pref.charAt(0));
        } else
        {
            win_menu = new WindowMenuItem(pref + title, frame);
        }
        window_menu.add(win_menu);
    }

    /**
     * Removes every entry after the fixed ones by deleting index WINDOW_MENU_CT over and over,
     * since each removal shifts the rest up. It then re-adds one numbered entry per open window in
     * controller order.
     */
    public void resetWindowMenu()
    {

        int ct = window_menu.getItemCount();
        for (int j = WINDOW_MENU_CT; j < ct; j++)
        {
            window_menu.remove( (WindowMenuItem)
                                window_menu.getItem(WINDOW_MENU_CT) );
        }

        EclipseFrame[] windows = main_pane.getOpenWindows();
        for (int j = 0; j < windows.length; j++)
        {
            addWindowMenu(windows[j]);
        }
    }

    /**
     * Opens the top-level menu whose mnemonic matches, as a key press would. The frame is restored
     * if iconified and brought forward. The selection path is set to bar, menu, popup and, if
     * present, the first item, so the popup opens with that item highlighted. Only the first match
     * is used; with no match nothing happens.
     */
    public void activateMenu(int mnemonic)
    {
        JMenuBar main_bar = getJMenuBar();

        JMenu[] menus = ( (MainMenuBar) main_bar ).getAllTopLevelMenus();

        for (int j = 0; j < menus.length; j++)
        {
            if (menus[j].getMnemonic() == mnemonic)
            { //we have a hit...
                JMenu menu = menus[j];
                if (getState() == Frame.ICONIFIED)
                {
                    setState(Frame.NORMAL);
                }
                toFront();

                getContentPane().requestFocus();

                Container menu_bar = menu.getParent();

                if ( (menu_bar != null) &&
                    (menu_bar instanceof JMenuBar))
                {
                    MenuElement[] sub_elements = menu.
                        getPopupMenu().getSubElements();

                    MenuElement[] path;
                    if (sub_elements.length > 0)
                    { //there are submenu items
                        path = new MenuElement[4];
                        path[0] = (MenuElement) menu_bar;
                        path[1] = menu;
                        path[2] = menu.getPopupMenu();
                        path[3] = sub_elements[0];
                    } else
                    {
                        path = new MenuElement[3];
                        path[0] = (MenuElement) menu_bar;
                        path[1] = menu;
                        path[2] = menu.getPopupMenu();
                    }

                    MenuSelectionManager mgr = MenuSelectionManager.defaultManager();

                    mgr.clearSelectedPath();
                    mgr.setSelectedPath(path);
                }
                return;
            }
        }
    }

    public EclipseFrame[] getOpenWindows()
    { return main_pane.getOpenWindows(); }

    /**
     * Recursively builds one JMenu from an entry whose first value holds the display name, the
     * linked menu id and a 1-based mnemonic position; name Orders with position 2 makes r the
     * mnemonic. Returns null when the entry is not a MENU- link or the linked record is missing
     * from menu_list. An id containing && is rewritten as & + user ID + rest + &, so MENU-&&FAV
     * for user U1 looks up &U1FAV&. parent_menus holds the chain of linked names above this menu.
     */
    private JMenu buildMenu(EDynArray menu_info,
                            HashMap<String, EDynArray> menu_list, EDynArray parent_menus)
    {
        // The menu entry holds the display name, the linked menu id and the
        // accelerator position.
        String menu_name = menu_info.toString(1, 1, 1);
        String ecl_menu = menu_info.toString(1, 1, 2);
        String accelerator_pos = menu_info.toString(1, 1, 3);
        EclipseMenuItem curr_item = null;

	JMenu result = new JMenu(menu_name);

	// If there is an accelerator position
	if(!accelerator_pos.equals("")){
	    int pos = Integer.parseInt(accelerator_pos) - 1;
	    result.setMnemonic(menu_name.charAt(pos));
	    result.setDisplayedMnemonicIndex(pos);
	}

        if (!ecl_menu.startsWith("MENU-"))
        {
            // This is not a menu link, should be a menu link as our top level menu
            return null;
        }

        // Get the menu name that we are linked to
        ecl_menu = ecl_menu.substring(5).trim();

        if (ecl_menu.contains("&&"))
        {
        	ecl_menu = "&" + EclipseSession.getUserID() + ecl_menu.substring(2).trim() + "&";        	
        }

        // Get the menu record from the menu list
        EDynArray menu_rec = menu_list.get(ecl_menu);

        if (menu_rec == null)
        {
            // This menu is NOT defined!!!
            return null;
        }

        int item_ct = menu_rec.dcount(1);

        // Each item gets its own copy of the parent chain, so one sibling's link does not leak
        // into the next item's cycle check.
        for (int i = 1; i <= item_ct; i++)
        {
        	// Copy old array of parent menus
        	EDynArray current_parent_menus = new EDynArray(parent_menus);
        	
            // Get the name of the menu item we are adding
            String item_name = menu_rec.toString(1, i, 1);
            
            // Get the menu ID of the menu that we are associated with
            String comp_name = menu_rec.toString(1, i, 2);

            // Get the position of the accelerator for this item, if any
            accelerator_pos = menu_rec.toString(1, i, 3);

            // Get the arguments to be passed to the launched class, if any
            EDynArray comp_arg = menu_rec.get(1, i, 4);

            if (comp_name.equals(""))
            {
                // We don't support other menu links to non-menu type
                // components
                continue;
            }

            // Separators reach this check only with a non-empty component name, since empty ones
            // were skipped above.
            if (item_name.equals(SEPARATOR))
            {
                result.addSeparator();
                continue;
            }

            if (comp_name.startsWith("MENU-"))
            {
                // Get the menu name that we need to link to
                String this_menu_name = comp_name.substring(5);

                if (this_menu_name.contains("&&"))
                {
                	this_menu_name = "&" + EclipseSession.getUserID() + this_menu_name.substring(2).trim() + "&";                	
                }

                // Do not infinitely nest menus.
                if (current_parent_menus.locate(this_menu_name, 0) > 0)
                {
                	// A link already on the path would recurse without end, so that item is
                	// dropped; A linking to B linking back to A builds only A then B.
                	continue;
                }
                else
                {
                	current_parent_menus.append(this_menu_name);
                }
              
                   // Add the sub menu
                   JMenu sub_item = buildMenu(menu_rec.get(1, i),menu_list, current_parent_menus);

                   if (sub_item != null)
                   {
                       result.add(sub_item);
                   }
            }
            else
            {
                // Any other component name becomes a launchable item, and the Eterm item gets its
                // icon when showEtermIcon is set. Here the mnemonic position is read with
                // Tools.uniInt rather than Integer.parseInt.
                curr_item = new EclipseMenuItem(item_name, comp_name, comp_arg);
                if (showEtermIcon && curr_item.getActionClassName().equals("com.obnedor.EtermProgram"))
                { // This is the Eterm menu item, and we need to show the Eterm icon
                 curr_item.setIcon(EclipseDomainIcons.ETERM);
                }

                if (!accelerator_pos.equals(""))
                {
                    int pos = Tools.uniInt(accelerator_pos) - 1;
                    curr_item.setMnemonic(item_name.charAt(pos));
                    curr_item.setDisplayedMnemonicIndex(pos);
                }
                
                curr_item.addActionListener(this);
                result.add(curr_item);
            }
        }

        return result;
    }

    /**
     * Builds a fixed menu from parallel arrays of equal length. Names that are SEPARATOR or empty
     * add a separator, and '\0' skips the mnemonic. A null command falls back to std plus the
     * name, so Help would give stdHelp. The menu is named Main- plus its title, e.g. Main-File.
     */
    private JMenu buildMenu(String name, char mnemonic, String[] names,
                            String[] cmds, char[] mnemonics)
    {
        JMenu menu = new JMenu(name);
        menu.setMnemonic(mnemonic);
        menu.setName("Main-" + name);

        for (int j = 0; j < names.length; j++)
        {
            if ( names[j].equals(SEPARATOR) || names[j].equals("") )
            {
                menu.addSeparator();
            } else
            {
                JMenuItem tmp = new JMenuItem(names[j]);
                if (mnemonics[j] !='\0')
                {
                    tmp.setMnemonic(mnemonics[j]);
                }
                
                if ( cmds[j] != null )
                {
                    tmp.setActionCommand( cmds[j] );
                } else {
                    tmp.setActionCommand( "std" + names[j]);
                }
                tmp.addActionListener(this);
                menu.add(tmp);
            }
        }
        return menu;
    }

    /**
     * Fills help_menu, which createMenus has just created empty. Edit Help is added only when
     * static data $ECLIPSE.ACCOUNT$ reads true through Tools.uniBoolean. The accelerators are F1
     * for the home page, Ctrl+N for navigation and Ctrl+Shift+F9 for Edit Help.
     */
    private void rebuildHelpMenu()
    {
        JMenuItem item = new JMenuItem("Help Home Page");
        item.setMnemonic('H');
        item.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        item.setActionCommand("stdHomePage");
        item.addActionListener(this);
        help_menu.add(item);

        item = new JMenuItem("Navigation and Common Functions");
        item.setMnemonic('N');
        item.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        item.setActionCommand("stdNav");
        item.addActionListener(this);
        help_menu.add(item);

        help_menu.addSeparator();
        
        item = new JMenuItem("About Solar Eclipse");
        item.setMnemonic('A');
        item.setActionCommand("stdAbout");
        item.addActionListener(this);
        help_menu.add(item);

        if (Tools.uniBoolean(StaticDataManager.getData("$ECLIPSE.ACCOUNT$")))
        {
            JMenuItem edit_help = new JMenuItem("Edit Help");
            edit_help.setActionCommand("stdEditHelp");
            edit_help.setMnemonic('E');
            edit_help.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_F9, ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
            edit_help.addActionListener(this);
            help_menu.add(edit_help);
        }
    }

    /**
     * The two icons are static and loaded once; a new label is made on each menu rebuild and
     * starts with the idle icon.
     */
    private void createBusyIndicator()
    {
        if (not_busy_icon == null)
        {
            not_busy_icon = ImageLoader.getImageIcon("not_busy_img.gif");
        }

        if (busy_icon == null)
        {
            busy_icon = ImageLoader.getImageIcon("eclipse_anim.gif");
        }

        busy_indicator = new JLabel(not_busy_icon);
        busy_indicator.setBackground(Color.black);
        busy_indicator.setOpaque(true);
        busy_indicator.setFocusable(true);
    }

    /**
     * Counts outstanding busy calls so nested work shares one indicator. The animated icon shows
     * from the first true, and the idle icon returns only when the count falls back to 0; true,
     * true, false leaves the count at 1, still busy. Extra false calls are clamped at 0.
     */
    public synchronized void setBusy(boolean busy)
    {
        if (busy)
        {
            busy_indicator.setIcon(busy_icon);
            busy_count++;
        } else
        {
            busy_count--;
            if (busy_count < 0)
            {
                busy_count = 0;
            }
            if (busy_count == 0)
            {
                busy_indicator.setIcon(not_busy_icon);
            }
        }
    }

    // ActionListener
    public void actionPerformed(final ActionEvent evt)
    {
        // Record-built items (EclipseMenuItem) either run their EMenuAction or, for any other
        // component, open it in a new window, and a null component is ignored. All other menu
        // items are handled by their command string.
        Object src = evt.getSource();

        if( src instanceof EclipseMenuItem ) //EclipseCommand or EMenuAction
        {
            EclipseMenuItem menu_item = (EclipseMenuItem)src;
            Object menu_comp = menu_item.getMenuComponent();

            if( menu_comp instanceof EMenuAction ) //EMenuAction
            {
                EMenuAction menu_action = (EMenuAction)menu_comp;
                menu_action.eMenuActionPerformed();
               
                if ( menu_action instanceof ChangePrinterAction )
                {
                	
                }
                else if ( menu_action instanceof ChangeLocationAction )
                {
                  
                }
            }
            else //EclipseCommand
            {
                Container c = (Container)menu_comp;
                if ( c != null)
                {
                    EclipseWindowController.createWindow(null, c);
                }
            }
        }
        else if( src instanceof JMenuItem )
        {
            standardMenuAction( evt );
        }
    }

    /**
     * Dispatches on the action command. The first chain handles at most one standard command, and
     * the widget block runs separately after it; their command strings differ, so only one
     * matches. Unknown commands do nothing.
     */
    private void standardMenuAction(final ActionEvent evt)
    {
        JMenuItem src = (JMenuItem) evt.getSource();
        final String cmd = src.getActionCommand();

       	if( cmd.equals("stdPreferences") )
       	{
       		displayProperties();
       	}
       	else if( cmd.equals("stdExit") )
       	{
       		logoff();
       	}
       	else if (cmd.equals("stdStartEterm"))
        {
            EtermLoader.openProgramInEterm("", null);
        }
       	else if ( cmd.equals("startConnMaint") )
       	{
       		// Open connection adapter maintenance in the browser
       		String url = ClientResources.getServerAddress() + "connectionAdapterMaintenance";
       		WebUtil.startBrowser(null, url);
       	}
       	else if ( cmd.equals("startSessionMaint") )
       	{
       		// Open session manager maintenance in the browser
       		String url = ClientResources.getServerAddress() + "sessionManagementMaintenance";
       		WebUtil.startBrowser(null, url);
       	}
       	else if( cmd.equals("stdNewUser") )
        {
        	newUser();
        }
        else if( cmd.equals("stdChangeUser") )
        {
        	displayChangeUser();
        }
        else if ( cmd.equals("stdRevertUser") )
        {
        	doRevertUser();
        }
        else if( cmd.equals("stdLockSolar") )
        {
        	lockSolar();
        }
        else if( cmd.equals("stdErrorLog") )
        {
        	showLogViewer();
        }
        else if( cmd.equals("stdHelp") )
        {
        	showMainHelp((String) src.getClientProperty("help-file"));
        }
        else if( cmd.equals("stdAbout") )
        {
        	displayAbout();
        }
        else if ( cmd.equals("wndCascade") )
        {
        	main_pane.cascadeAll();
        }
        else if ( cmd.equals("wndMinimize") )
        {
        	main_pane.minimizeAll();
        }
        else if( cmd.equals("wndTile") )
        {
        	main_pane.tileAll();
        }
        else if( cmd.equals("stdEditHelp") )
        {
        	editHelpSettings();
        }
        else if( cmd.equals("stdHomePage") )
        {
        	openHelp(true);
        }
        else if( cmd.equals("stdNav") )
        {
        	openHelp(false);
        }
        else if( cmd.equals("Quick Menu Launcher") )
        {
        	// Switches global search to menu search and focuses it; both calls do nothing when
        	// global search is hidden.
        	setGlobalSearchType("Menus");
        	focusGlobalSearchField();      
        }
        else if( cmd.equals("loggedInSessions") )
        {
        	EclipseWindowController.createWindow(null, new OpenSessionDetails());
        }
        
        // The widget commands are the menu labels set in createWidgetMenu.
        if ( "Settings".equals( cmd )
                || "Add Widgets".equals( cmd )
                || cmd.equals("Widget Maintenance")
                || cmd.equals( "Assign Solar Widget Template" )
                || cmd.equals( "Save Current Widgets As Template" )
                || cmd.equals( "Widget Template Maintenance" )
                || cmd.equals( "Widget Administration" )
                || cmd.equals( "Widget Administration Queue" ) )
        {
            // While widgets load, a pool thread waits for loading to finish and then replays the
            // same event through actionPerformed, so the chosen dialog still opens; this call
            // returns at once. The replay runs on that pool thread, not on the event thread.
            if ( SolarWidgetContainer.getInstance().isLoading() )
            {
                // Retry the action once the widgets have finished loading
                ApplicationThreadPool.submit( new Runnable()
                {
                    public void run()
                    {
                        SolarWidgetContainer.getInstance().waitForLoad();
                        actionPerformed( evt );
                    }
                } );
                return;
            }

            if ( cmd.equals( "Settings" ) )
            {
                showDialog( null, new WidgetSettingsDialog(), true );
            }
            else
                if ( cmd.equals( "Add Widgets" ) )
                {
                    showDialog( null, new WidgetAssignment(), true );
                }
                else
                    if ( cmd.equals( "Widget Maintenance" ) )
                    {
                        showDialog( null, new WidgetsMaintenance(), true );
                    }
                    else
                        if ( cmd.equals( "Assign Solar Widget Template" ) )
                        {
                            showDialog( null, new WidgetTemplateAssignment(),
                                    true );
                        }
                        else
                            if ( cmd
                                    .equals( "Save Current Widgets As Template" ) )
                            {
                                if ( SolarWidgetContainer.exists() )
                                {
                                    SolarWidgetContainer.getInstance()
                                            .saveWidgetsAsTemplate();
                                }

                            }
                            else
                                if ( cmd.equals( "Widget Template Maintenance" ) )
                                {
                                    createWindow( null,
                                            new WidgetTemplateMaintenance() );
                                }
                                else
                                    if ( cmd.equals( "Widget Administration" ) )
                                    {
                                        createWindow( null,
                                                new WidgetAdministration() );
                                    }
                                    else
                                        if ( cmd
                                                .equals( "Widget Administration Queue" ) )
                                        {
                                            createWindow( null,
                                                    new WidgetAdministrationQueue() );
                                        }
        }
        
    }

    /**
     * Builds and shows the modal About dialog on a pool thread without using a saved size; the
     * call returns at once.
     */
    public void displayAbout()
    {      
        Runnable doRun = new Runnable()
        {
            public void run()
            {
                    AboutWindow about = new AboutWindow();
                    showDialog(null, about, true, false);
            }
        };
        ApplicationThreadPool.submit(doRun);
    }
    
    /**
     * The single live main window: set by logonUser, cleared by logoffNewUser and read by the
     * static helpers.
     */
    private static EclipseMainWindow instance = null;
    private static ImageIcon default_icon;
    private static ImageIcon not_busy_icon;
    private static ImageIcon busy_icon;
    /**
     * Cache flags for isDevelopAccount; logoffNewUser does not reset them, so the control record
     * is read once per process.
     */
    private static boolean account_checked = false;
    private static boolean dev_account = false;

    private JLabel busy_indicator;
    private EclipseWindowController main_pane;

    private JMenu file_menu;
    private JMenu window_menu;
    private JMenu help_menu;
    private boolean internal_frames;
    private boolean stand_alone;
    /**
     * Number of setBusy(true) calls not yet matched by false; never negative.
     */
    private int busy_count = 0;

	// Used for attachment windows and to disable main messaging for the user.
	private boolean imagingEnabled = true;
    private JMenu widgetMenu;
    /**
     * Set by lockSolar and cleared by unlockSolar; isLocked reads the EclipseMainWindowFX
     * instance, not this field.
     */
    private boolean locked;
    protected GlobalSearchPanel globalSearch;
	private boolean showEtermIcon = false;
	private JMenu recentlyUsedScreensMenu;
	/**
	 * Previous user's ID, kept across logoffNewUser for the next new-user logon and cleared by
	 * buildFileMenu in the Change User case.
	 */
	private static String old_user_name;
	private static String old_password;
    /**
     * Picks the remote icon and adds the site name to the title.
     */
    private static boolean remote_site;
    public static Object XML_WRITE_LOCK = new Object();
    
    private ECheckBoxMenuItem messageSourceBox;
    private Vector<ContentPane> openImagingWindows;
    private JMenu defaultWindow;
    /**
     * Label font captured the first time setLookAndFeel runs; until then getDefaultFont falls back
     * to a new label's font.
     */
    private static Font defaultFont;
    
    private static final String CLASS_NAME = EclipseMainWindow.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	/**
	 * Set by the first isSilentStartupMode call and fixed for the process after that.
	 */
	private static Boolean STARTUP_MODE = null;

    /**
     * Window listener installed by the constructor; it turns the close button into a logoff and
     * runs the steps that follow the first open.
     */
    public class EMWAdapter extends WindowAdapter
    {
    	/**
    	 * Clears the saved floating position of the message bar, then logs off; logoff may still
    	 * be cancelled at its prompt, which leaves the window open.
    	 */
    	@Override
        public void windowClosing(WindowEvent e)
        {
        	UserPreferences.setField(UserPreferences.MESSAGE_BAR_FLOAT_X, "");
        	UserPreferences.setField(UserPreferences.MESSAGE_BAR_FLOAT_Y, "");
            logoff();
        }
        
        /**
         * Loads saved widgets when flag 29 is set, joins auto-relog in relog mode, packs, and may
         * force a password change, then drops the initial logon data. Every read of that data must
         * come before that line. Afterwards it shows the session and crash notices, hides the
         * splash, fills the control record cache on a pool thread and shows the release tips.
         */
        @Override
        public void windowOpened(WindowEvent e)
        {
            if( UserPreferences.getBooleanField( 29 ) )
            {
            	 SolarWidgetContainer.getInstance().loadUserWidgetsStartup();
            }
            
            // Check if we are in relog mode.
            setRelogInstance();
            
            pack();
            checkForChangePassword();
            // Cleared only after setRelogInstance and checkForChangePassword have read their
            // fields from it.
            InitialLogOnData.clearInstance();
            
            // Should we open the user_details window.
            if(EclipseSession.getInstance().getSessionCountAtLogin() > 1)
				EclipseWindowController.createWindow(null, new OpenSessionDetails(true));
            
            SplashWindow.hideSplashScreen();
            
            ApplicationThreadPool.submit(new Runnable()
            {
				public void run()
				{
					ControlRecordCache.instantiate();
				}
			});
            
            // Warns a user set to debug forms when the terminal has no physical branch defined.
            if ( EclipseForms.isUserSetToDebug() && TTYData.getField(TTYData.PHYS_BRANCH).equals(""))
    		{
    			String message = "Warning! Your user is setup to test Eclipse Forms. However, since no Physical Branch\n" +
    							  "has been defined for your Terminal, you will not be able to test Eclipse Forms outside\n" +
    							  "of Order Entry.";
    			EclipseOptionPane.showConfirmDialog("eforms_debug", null, 
    					message, "Eclipse Forms", 
    						EclipseOptionPane.OK_OPTION, EclipseOptionPane.WARNING_MESSAGE);
    		}
            
            checkPriorSolarCrash();
            
            EclipseReleaseTipPane.showWhatsNew();
		}

       

        /**
         * Reports how the user's last session ended, from a MISC.DATA record keyed SOLAR.CRASH~
         * plus the user ID. With no record, that key and the user's open-order monitor record are
         * deleted and nothing is shown. An unknown type string returns early and keeps both
         * records. Otherwise the notice or form is shown, the crash record is deleted, and orders
         * from dead sessions are reopened.
         */
        private void checkPriorSolarCrash()
		{
			String error_id = "SOLAR.CRASH~" + EclipseSession.getUserID();
			
			EDynArray crashRecord = Tools.readRecord("MISC.DATA", error_id);
			
			if ( crashRecord == null )
			{
				Tools.deleteRecord("MISC.DATA", error_id);
				Tools.deleteRecord("SOLAR.OE.MONITOR", EclipseSession.getUserID() );
				return;
			}
			
			SolarCrashFeedback.FeedbackType feedbackType;
			
			// Use the crash type to decide how to report the crash.
			String feedbackString = crashRecord.toString(1);
			if ( feedbackString.equals("SCRIPT") )
				feedbackType = SolarCrashFeedback.FeedbackType.Script;
			else if ( feedbackString.equals("DEADLOCK") )
				feedbackType = SolarCrashFeedback.FeedbackType.Deadlock;
			else if ( feedbackString.equals("SOLAR.LOCK") )
				feedbackType = SolarCrashFeedback.FeedbackType.SolarLock;
			else if ( feedbackString.equals("INACTIVE") )
				feedbackType = SolarCrashFeedback.FeedbackType.Inactive;
			else if ( feedbackString.equals("ILLEGAL.UPDATE") )
				feedbackType = SolarCrashFeedback.FeedbackType.IllegalUpdate;
			else
				return;
	
			// An inactivity logoff only gets a message; other crashes show the feedback form.
			if(feedbackType == SolarCrashFeedback.FeedbackType.Inactive)
			{
				String message = "Your last Solar Session was automatically\u00felogged off due to inactivity.";
				EclipseOptionPane.showConfirmDialog("logoff_inactive", null, 
						message, 
						"Solar Session", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				SolarCrashFeedback feedback = new SolarCrashFeedback(crashRecord, feedbackType);
				EclipseWindowController.showDialog(null, feedback, true);
			}
			
			Tools.deleteRecord("MISC.DATA", error_id);
			
			// Orders left open by the crashed session are reopened here.
			// Check to see if there is anything in dict SOLAR.OE.MONITOR that is assoc. with the current user
			SessionDelegate delegate = EclipseSession.getSessionDelegate();
			EDynArray openOrders = Tools.readRecord("SOLAR.OE.MONITOR", EclipseSession.getUserID());
			if(openOrders == null) {
				openOrders = new EDynArray();
			}

			// delete_ct counts reopened orders; when it reaches the total, the whole monitor
			// record is removed below, and otherwise the stored record is left as it is.
			int delete_ct = 0;
			int total_ct = openOrders.dcount(1);
			
			// Walks the multivalued list from last to first, so deleting an entry does not shift
			// the ones still to be visited. Fields 1 to 4 hold order ids, group ids, view-only
			// flags and session ids, matched by position.
			for(int order_ct = total_ct; order_ct > 0; order_ct--){
				String oid = openOrders.toString(1, order_ct);
				String gid = openOrders.toString(2, order_ct);
				boolean view_only =Tools.uniBoolean(openOrders.toString(3, order_ct));
				String session_id = openOrders.toString(4, order_ct);

				// Only orders whose recorded session the delegate no longer accepts are reopened,
				// each on its own pool thread.
				if( !delegate.isSessionValid(session_id) ){
					// The session associated with this order is no longer valid
					// Reopen the order in Solar						
					ApplicationThreadPool.submit(new Runnable(){
						public void run(){
							// A group id is joined with a dot: order 1001 and group 2 open 1001.2,
							// and an empty group opens just 1001.
							String order_id = oid + (gid.isEmpty() ? "" : "." + gid);
							
							Tools.viewEditString(null, order_id, view_only);
						}
					});

					// Remove it from the local variable
					openOrders.delete(1, order_ct);
					delete_ct++;
				}
			}
			
			// Check if all the entries were deleted
			if(delete_ct == total_ct){
				// Take the id out of the dict
				Tools.deleteRecord("SOLAR.OE.MONITOR", EclipseSession.getUserID());
			
			}  
			
		}

		/**
		 * Reads logon field 15. When it equals S or F, the main window is hidden and
		 * ChangePassword opens with false or true as its first argument; any other value does
		 * nothing.
		 */
		private void checkForChangePassword()
        {
			EDynArray changePassword = InitialLogOnData.getInstance().getField(15);
		
			if(changePassword != null && !"".equals(changePassword))
			{
				if (changePassword.equals("S"))
				{
					hideMainWindow();
					
					EclipseWindowController.createWindow(null, new ChangePassword(false, true, false));
					
					
				}
				if(changePassword.equals("F"))
				{
					hideMainWindow();
					
					EclipseWindowController.createWindow(null, new ChangePassword(true, true, false));
				}
					
			}
        }
    	
    	/**
    	 * In relog mode the window registers for auto-relog events. A positive seconds value from
    	 * logon field 11 sets the relog delay; zero, negative or missing keeps the manager's own
    	 * setting.
    	 */
    	private void setRelogInstance()
		{
    		if(TTYData.getInstance().isRelog()){
    			AutoRelogManager.getInstance().addAutoRelogListener(EclipseMainWindow.this);
    			EDynArray relogSecs = InitialLogOnData.getInstance().getField(11);	
    			if(relogSecs != null && relogSecs.toInt() > 0)
    				AutoRelogManager.getInstance().setSecondsToRelog(relogSecs.toInt());
    		}
		}
	
		/**
		 * Clears any open menu path when the frame loses focus, so a menu opened through
		 * activateMenu does not stay selected.
		 */
		public void windowDeactivated(WindowEvent e)
        {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }
    }


	/**
	 * Fired by the menu bar's numRows change; internal_frames is set false in the constructor and
	 * not changed in this class, so the frame is re-packed to fit the new bar height.
	 */
	public void propertyChange(PropertyChangeEvent e)
    {
        if (!internal_frames)
        { pack(); }
    }

    
    private void editHelpSettings()
    {
       showDialog(null, new MainWindowHelpEditDialog(), true);
    }


   /**
    * Return true if and only if Solar is in the locked state.
    * @return The locked state.
    */
    public static boolean isLocked()
    { 
    	return EclipseMainWindowFX.getInstance().isLocked(); 
    }
    
    public boolean isInternalMode(){
    	return internal_frames;
    }
    
    /**
     * true opens the main window's help home page, false its navigation help.
     */
    public void openHelp(boolean home_page)
    {
    	if (home_page)
    	{
    		HelpManager.showMainWindowHomePageHelp();
    	} 
    	else
    	{
    		HelpManager.showMainWindowNavigationHelp();
    	}
    }

    /**
     * Handles a fired auto-relog: the LOCK relog type locks the session, NEWUSER runs the new-user
     * relog, and any other type does nothing.
     */
    public void relogUser(final AutoRelogEvent e)
    {
    	// The auto relog has fired.  Do the correct thing for the mode.
    	if(TTYData.getInstance().getRelogType().equals(TTYData.RELOG_TYPE.LOCK)){
    		lockSolar();
    	}else if(TTYData.getInstance().getRelogType().equals(TTYData.RELOG_TYPE.NEWUSER)){
    		relogNewUser(e);
    	}
    
    }
    
    /**
     * Returns true when at least one open window refuses auto close, and then nothing is closed.
     * Otherwise it starts a forced new-user logoff, which closes every window without asking, and
     * returns false. With no open windows the loop is empty, so it also logs off.
     */
    public boolean closeAllWindows(){
    	boolean result = false;
    	
    	EclipseFrame[] frames = main_pane.getOpenWindows();
    	
    	boolean autoCloseAllowed = true;
    	
    	for(int i = 0; i < frames.length; i++){
    		if(!frames[i].getContentPane().isAutoCloseAllowed()){
    			autoCloseAllowed = false;
    			break;
    		}
    	}
    	
    	if(autoCloseAllowed){
    		// Every open window may be closed, so force the logoff
    		logoff(true, true);
    		result = false;
    	}else{
    		// At least one frame can NOT be closed
    		result  = true;
    	}
    	
    	return result;
    }
    

    /**
     * Event type 2 with windows still open only resets the access time stamp, so the relog waits.
     * Otherwise the timer is stopped to avoid repeated events, the rules cache is cleared, and a
     * pool thread calls closeAllWindows. If a window blocked the close, the event thread checks
     * again later. It removes the timer and starts newUser when no windows remain, or restarts the
     * timer when some do.
     */
    private void relogNewUser(AutoRelogEvent e){
		if(e.getType() == 2 && main_pane.getOpenWindowCount() > 0){
			// If some thing was accessed while there is still a window open reset the time stamp.
			AutoRelogManager.getInstance().resetAccessTimeStamp();
		}else{
			// Stop the timer now, otherwise we will get several relog events.
			AutoRelogManager.getInstance().stopTimer();
		// If this is a code base relog you need to clear the cache.
		RulesCache.clearCache();
		Runnable r = new Runnable() {
			public void run() {
				// Try to close all the open windows.
				if(closeAllWindows()){
					// At least one window is open and not auto closable.
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							if(EclipseMainWindow.this.main_pane.getOpenWindowCount() == 0){
								AutoRelogManager.getInstance().unInstallTimer();
								newUser();
							}else{
							// If any windows are open restart the timer. Weird edge case.
							AutoRelogManager.getInstance().restartTimer();
							}
						}
					});
				}
			}
		};
		ApplicationThreadPool.submit(r);
		}
    }
    
    private void displayChangeUser()
    {
    	EclipseWindowController.createWindow(null, new ChangeUser());


    }
    
    private void doRevertUser()
    {        
    } 

	/**
	 * Stops the auto-relog timer so no relog fires while locked, hides the frame and its windows,
	 * and opens the lock dialog; unlockSolar undoes each step.
	 */
	public void lockSolar() 
	{
		AutoRelogManager.getInstance().stopTimer();
		locked = true;
		hideMainWindow();
		EclipseWindowController.createWindow(null, new LockSolarDialog());
	}
	
	/**
	 * Restarts the timer and shows the windows again; unHideMainWindow sets the order.
	 */
	public void unlockSolar()
	{
		AutoRelogManager.getInstance().restartTimer();
		locked = false;
		unHideMainWindow();
	}

	private void displayProperties()
	{
    }
    
    
    public static boolean hasBeenInstantiated() {
    	return instance != null;
    }

	/**
	 * Handles the four message types removed again in logoffNewUser. For $IZZY$ a prefix not
	 * ending in # gets one, and unless it starts with Order or Tracker the prefix goes before the
	 * value. Inv and 123 open Inv#123, while Order and 123 open just 123.
	 */
	public void messageReceived(MessageEvent e) {
		String type = e.getType();
		if(type.equals("$IZZY$")){
			EDynArray data = e.getMessageData();
			String prefix = data.toString(1, 1);
			if (prefix.equals("") || prefix.endsWith("#"))
			{
				// If there is no prefix, or the prefix ends with a # sign,
				// leave the string as is
			}
			else
			{
				// Default with a single # sign at the end of the prefix to
				// make it more readable in the text box
				prefix += "#";
			}
			
			String val = data.toString(1, 2);
			String text = val;
			if (prefix.startsWith("Order") || prefix.startsWith("Tracker"))
			{
				text = val;
			} 
			else
			{
				text = prefix + val;
			}
			
			Tools.viewEditString(null, text, false);
		}
		else if(type.equals("IMAGE_ATTACH")){
			// With imaging on, the candidates are open windows that allow image indexing. A window
			// flagged as the default image window replaces the list and ends the search. With
			// several candidates the user picks from a table 15 pixels high per row, so 3 windows
			// give 300 x 45; cancelling drops the image. A single candidate is used directly.
			boolean attachImage = imagingEnabled;
			EclipseFrame[] openWindows = getOpenWindows();
			Vector<ContentPane> availableWindows = new Vector<ContentPane>();
			EDynArray availableTitles = new EDynArray ("");

			// First check to see if we should be attaching images.
			if(attachImage){
				// Attach is ok, build up two lists.  One for the type of window and one for the title
				// of each window.
				int windowCount = openWindows.length;

				for( int actw = 0; actw < windowCount; actw++ ) {
					EclipseFrame frame = openWindows[actw];

					// A default image window replaces every other candidate.
					if(frame.getContentPane().isDefaultImageWindow()) {
						availableWindows.clear();
						availableWindows.add(frame.getContentPane());
						availableTitles.setValue(frame.getTitle());
						break;
					}else if(frame.getContentPane().isImageIndexingAllowed()) {
						availableWindows.add(frame.getContentPane());
						availableTitles.set(1, -1, frame.getTitle());
					}
				}
			}

			boolean windowSelected = false;
			ContentPane imageSource = null;
			// Well, we have a list of windows, see if the one that was chosen
			// is still open.
			int availCount = availableTitles.dcount(1);
			if(availCount > 0 && attachImage) {
				windowSelected = true;
				if(availCount > 1) {
					MenuTableDialog table = new MenuTableDialog(null, "Available Windows", availableTitles, availableTitles);
					table.setTableSize(300, availCount * 15);
					table.showDialog();
					int selectedRow = table.getSelectedRow();
					if(selectedRow >= 0){
						// It was not cancelled, gather the content pane pointer.
						imageSource = availableWindows.get(table.getSelectedRow());
					}else{
						// The image entry has been cancelled.  Do not assign the image and DO NOT enable auto attach.
						attachImage = false;
					}
				}else
					imageSource = availableWindows.get(0);
			}

			if(attachImage){
				// One of the two following conditions is true:
				// 1. The user already had imaging on, and a window is still open
				// 2. The user turned imaging on, and has selected a destination window.
				// OK.  See if we can assign the bitmap to the correct content pane.
	    		getDesktop().requestFocus();

	    		// Value 10 of the message's field 1 goes into field 10 of the dialog's passer, and
	    		// field 1 is set to *.
	    		EDynArray data = e.getMessageData();
	    		
	    		EDynArray passer = new EDynArray("");
	    		passer.set(1,"*");
	    		passer.set(10, data.get(1, 10));

				ImageIndexingDialog index_dialog = new ImageIndexingDialog(imageSource, passer);

				showDialog(imageSource, index_dialog, true);

	    		// Since we brought up the dialog above on purpose we want to enable that instance to be the default.
	    		if(imageSource != null)
	    			imageSource.setDefaultImageWindow(true);
			}
		}
		else if( type.equals("MESSAGE_SOURCE"))
		{
			// Values 1 to 3 of field 1 hold the sender key, the enable flag and the manual flag,
			// as built by setMessageSourceEnabled. A matching key means this client sent it, and
			// the flag is applied locally. Another client's manual change turns this one off.
			// Another client's non-manual notice, such as the startup one from loadMainWindow,
			// makes this client broadcast a manual enable of its own.
			EDynArray data = e.getMessageData();
			String messageSourceKey = data.get(1, 1).toString();
			String manualAction = data.get(1,3).toString();
			String myPortKey = MessageDispatcher.getMessageKey();
			boolean keyMatch = messageSourceKey.equals(myPortKey);
			
			// Before we do ANYTHING, check to see if the init key matches.
			if( keyMatch )
				// Apply the enable flag carried in the message.
				setLocalMessageSource(data.get(1, 2).toString().equals("Yes"));
			else if( manualAction.equals("Yes") ){
				setLocalMessageSource( false );
			}else{
				setMessageSourceEnabled(true, true);
			}
		}
		else if( e.getType().equals("OE_VIEWS_UPDATE") )
		{			
			StaticDataManager.clearOEViewCache();
		}
	}

	protected void initMessageDispatcher() {
		
	}

	
	/**
	 * Sends this client's imaging state to the clients of the same user ID as a MESSAGE_SOURCE
	 * notification. Values 1 to 3 of field 1 hold this dispatcher's key, Yes or No for imaging,
	 * and Yes or No for manual. Local state changes only in messageReceived.
	 */
	private void setMessageSourceEnabled(boolean enableImaging, boolean manualAction) 
	{
		String myPortKey = MessageDispatcher.getMessageKey();
		EDynArray passer = new EDynArray("");
		passer.set(1,1,myPortKey);
		passer.set(1,2,enableImaging ? "Yes" : "No");
		passer.set(1,3,manualAction ? "Yes" : "No");
		
		MessageDispatcher.sendClientNotification(EclipseSession.getUserID(),"MESSAGE_SOURCE",passer);
	}
	
	/**
	 * Applies the imaging flag and the checkbox. When enabling, it records this client as the
	 * message source by overwriting SolarMessageSource.ini in the USERPROFILE folder, or in
	 * user.home when that variable is unset or empty. The file holds address-port-key, e.g.
	 * A-5000-K. A write failure is logged, and the flag stays on.
	 */
	private void setLocalMessageSource(boolean enableImaging) 
	{
		imagingEnabled = enableImaging;
		
		if(enableImaging){
			messageSourceBox.setSelected(true);
			String localMessagePath = System.getenv("USERPROFILE");
			if(localMessagePath == null || localMessagePath.equals(""))
				localMessagePath = System.getProperty("user.home");
			String fileDelim = System.getProperty("file.separator");
			String messageDir = localMessagePath + fileDelim + "SolarMessageSource.ini";
			int myPort = MessageDispatcher.getLocalPort();
			String myPortKey = MessageDispatcher.getMessageKey();
			String myAddress = MessageDispatcher.getLocalAddress();
			String messageSource = myAddress+"-"+myPort+"-"+myPortKey;
			 
			//Now to the file
			try {
				BufferedWriter out = new BufferedWriter(new FileWriter(messageDir));
				out.flush();
				out.write(messageSource);
				out.close();
			} catch (IOException e) {
				LOGGER.error("Unable to update message source",e);
			}
		}else{
			messageSourceBox.setSelected(false);
		}
	}
	
	/**
	 * Rebuilds the Default Window submenu with one checkbox per open window that allows image
	 * indexing, checked when it is the current default, and keeps openImagingWindows in the same
	 * order. Clicking an entry walks both lists by index: the clicked window takes the checkbox's
	 * new state and every other one is cleared, so at most one default remains. With A, B and C,
	 * checking B leaves only B as default.
	 */
	protected void refreshImagingWindows(){
		defaultWindow.removeAll();
		openImagingWindows.clear();

		EclipseFrame[] openWindows = getOpenWindows();
		// Rebuild the list of open windows.
		int windowCount = openWindows.length;

		for(int actw = 0; actw < windowCount; actw++){
			ContentPane frame = openWindows[actw].getContentPane();
			if(frame.isImageIndexingAllowed()){
				ECheckBoxMenuItem newEntry = new ECheckBoxMenuItem(frame.getTitle());

				// Add it to the list
				defaultWindow.add(newEntry);
				openImagingWindows.add(frame);

				if(frame.isDefaultImageWindow())
					newEntry.setSelected(true);
				else
					newEntry.setSelected(false);

				newEntry.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent evt) {
						int frameIndex = 0;

						// First disable all entries but the selected one
						Enumeration<?> e = openImagingWindows.elements();
						while(e.hasMoreElements()){
							ContentPane currentFrame = (ContentPane)e.nextElement();
							if(defaultWindow.getItem(frameIndex).equals(evt.getSource()))
								currentFrame.setDefaultImageWindow(newEntry.isSelected());
							else
								currentFrame.setDefaultImageWindow(false);
							frameIndex++;
						}
					}
				});
			}
		}
	}
	
	/**
	 * Cached after the first call. It reads value 1, subvalue 1 of field 3 in control record
	 * %SYNC.ID and treats ECLIPSE.DEVELOP or TEMP.DEVELOP as a development account; a missing
	 * record gives false.
	 */
	public static boolean isDevelopAccount() {
		if(account_checked) {
			return dev_account;
		}
		
		account_checked = true;
		String account = "";
		
		EDynArray result = Tools.readControlRecord("%SYNC.ID");
		
		if( result != null )
		{
			account = result.toString(3, 1, 1);
		}
		
		if( account.equals("ECLIPSE.DEVELOP") || account.equals("TEMP.DEVELOP") )
		{
			dev_account = true;
		} else {
			dev_account = false;
		}
		
		return dev_account;
	}
	
	/**
	 * Returns the label font captured in setLookAndFeel, or a new label's current font when none
	 * was captured yet.
	 */
	public static Font getDefaultFont()
	{
		if(defaultFont != null)
			return defaultFont;
		else
			return new JLabel("").getFont();
	}
	
	/**
	 * Silent only when system property jnlp.startup.mode is exactly silent; the answer is cached
	 * for the process after the first call.
	 */
	public static boolean isSilentStartupMode()
	{
		if(STARTUP_MODE == null)
		{
			String value = System.getProperty("jnlp.startup.mode");
			
			if(value != null && value.equals("silent"))
				STARTUP_MODE = Boolean.TRUE;
			else
				STARTUP_MODE = Boolean.FALSE;
		}
		
		return STARTUP_MODE;
	}

	/**
	 * Does nothing until createWidgetMenu has built the menu.
	 */
	public void setWidgetMenuEnabled(boolean enable)
	{
		if( widgetMenu != null )
			widgetMenu.setEnabled( enable );
	}
	
	public void focusGlobalSearchField()
	{
		if( globalSearch != null )
			globalSearch.requestFocus();
	}
	
	public void setGlobalSearchType( String type )
	{
		if( globalSearch != null )
			globalSearch.setSearchType(type);
	}
	
	/**
	 * Queues the hide of the frame and then of each open window on the event thread; the method
	 * returns before any window is hidden.
	 */
	private void hideMainWindow()
	{
		EventQueue.invokeLater(new Runnable(){
		public void run(){
			setVisible(false);
		}
		});
		
		for ( final EclipseFrame frame : main_pane.getOpenWindows() )
		{
			EventQueue.invokeLater(new Runnable(){
				public void run(){
					frame.hideWindow();
				}
			});
		}
	}
	
	/**
	 * Queues the frame's show first, then each open window's unhide from last to first, sleeping
	 * 10 ms on the calling thread between them; an interrupt only cuts that pause short. When
	 * called on the event thread, the queued steps run only after this method returns.
	 */
	public void unHideMainWindow()
	{
		EventQueue.invokeLater(new Runnable(){
			public void run(){
				setVisible(true);
			}
		});

		EclipseFrame[] frames = main_pane.getOpenWindows();
		for ( int j = frames.length-1; j >= 0; j-- )
		{
			EclipseFrame frame = frames[j];
			EventQueue.invokeLater(new Runnable(){
				public void run(){
					frame.unhideWindow();
				}
			});
			try {
				Thread.sleep( 10 );
			} catch (InterruptedException e) {
			}
		}
		
		
	}
}
