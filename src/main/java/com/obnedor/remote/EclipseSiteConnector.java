package com.obnedor.remote;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/******************************************************************************
* Class to connect to a client site eclipse server using Solar client session.
* This class takes the ID for the client site and launches their header
* from their archives using our standard SolarEclipse program.
******************************************************************************/
public class EclipseSiteConnector
{
	/**************************************************************************
	* Convenience method for connecting to a client site. This is a static
	* version of the class constructor method.
	* @param parent ContentPane that represents the parent of this dialog
	* @param id String representing the passed ID
	* @param id_type int indicating the type of the passed ID
	**************************************************************************/
	public static void connectToSite(ContentPane parent, String id, int id_type)
	{
		// The terminal ID is captured before the connector is built and held in a static, so the
		// last call wins when sites are opened one after another.
		origTermId = ClientResources.getTerminalID();
		new EclipseSiteConnector(parent, id, id_type);
	}

	/**************************************************************************
	* Determine if we can show the user the option of connecting directly to
	* a client site because he has permissions.
	* @return Boolean true if the current account can connect
	**************************************************************************/
	public static boolean canEnableFeature()
	{
		return isValidAccount();
	}

	/**************************************************************************
	* Class constructor. Validates the account and the passed arguments, then
	* connects to the site in the background.
	* @param parent ContentPane that represents the parent of this dialog
	* @param id String representing the passed ID
	* @param id_type int indicating the type of the passed ID
	**************************************************************************/
	private EclipseSiteConnector(ContentPane parent, String id, int id_type)
	{
		this.parent = parent;
		passed_id = id;
		this.id_type= id_type;
		// The account check comes before the arguments are validated, so a blocked account gets
		// this message whatever it passed.
		if (!isValidAccount())
		{
			String msg = "Client site connections are not permitted from this account.";
			showErrorMessage(msg);
			return;
		}
		if (this.checkArguments())
		{
			// The connection work runs on the pool thread, so the constructor returns at once and
			// its dialogs open from that thread.
			ApplicationThreadPool.submit(new Runnable() {public void run() {connectToSite();}});
		}
	}

	/**************************************************************************
	* Returns the validation status of the UD.CLIENT file, which means we're
	* good to connect to any client site listed in the file.
	* @return Boolean indicating whether we can connect to client sites using
	* this account
	**************************************************************************/
	private static boolean isValidAccount()
	{
		// The file check runs once per JVM and is cached; creating or removing UD.CLIENT later has
		// no effect until restart.
		if (valid_account==null)
			valid_account = Tools.fileExists("UD.CLIENT");
		return valid_account;
	}

	/**************************************************************************
	* Validates the incoming arguments.
	* @return <code>Boolean</code> true if the passed args are valid; otherwise
	* <code>false</code>
	**************************************************************************/
	private boolean checkArguments()
	{
		if ((passed_id == null) || (passed_id.length()==0))
		{
			String msg = "ID is required to connect to client site.";
			showErrorMessage(msg);
			return false;
		}
		// Only ID_TYPE_ENTITY through MAX_ID_ENUM, that is 1 or 2, pass.
		if ((id_type < ID_TYPE_ENTITY) || (id_type > MAX_ID_ENUM))
		{
			String msg = "ID Type '"+id_type+"' is not a valid value.";
			showErrorMessage(msg);
			return false;
		}
		return true;
	}

	/**************************************************************************
	* We've passed all the validations so now let's connect to the site.
	**************************************************************************/
	private void connectToSite()
	{
		try
		{
			// 6 is the "yes" answer of the confirm dialog
			int op=0;
			// A terminal already named "eclips", in any case, is treated as a yes without asking.
			if(origTermId.compareToIgnoreCase("eclips")==0) {
				op=6;
			}
			else {
				op = EclipseOptionPane.showConfirmDialog("", parent,
					"Would you like your terminal id changed to 'eclips' for the local printing option?",
					"Change Terminal ID",
					EclipseOptionPane.YES_NO_OPTION);
			}
			if (op == EclipseOptionPane.YES_OPTION)
			{
				ClientResources.setTerminalID("eclips");
				// The new terminal ID is stored to the resources, so it persists beyond this
				// connection.
				ClientResources.storeResources();
			}
			if (getConnectData())
				launchSolar();
		}
		catch (Exception e)
		{
			String msg = UNKNOWN_ERR_MSG;
			String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**************************************************************************
	* Displays a modal dialog containing an error message.
	* @param msg The error message to be displayed
	**************************************************************************/
	private void showErrorMessage(String msg)
	{
		EclipseOptionPane.showErrorMessage("client_site_error", parent, msg, TITLE);
	}

	/**************************************************************************
	* Invoke local Solar to log onto the client site
	* @throws IOException in case there was a problem with exec'ing the local
	* Solar program.
	**************************************************************************/
	private void launchSolar() throws IOException
	{
		// config_map stays null until getConnectData has fully succeeded.
		if (config_map == null)
			return;
		Runtime.getRuntime().exec(getCommandArray());
	}

	/**************************************************************************
	* Puts the parameter map into an array so Runtime.exec can launch an
	* instance of SolarEclipse with all the data from the current site to be
	* connected to.
	* @return String[] representing the command array for Runtime.exec
	**************************************************************************/
	private String[] getCommandArray()
	{
		// Slot 0 is the program name, followed by one -D argument per map entry, so a full map of
		// seven keys gives an array of eight.
		String[] cmd_array = new String[1 + config_map.size()];
		cmd_array[0] = "SolarEclipse";
		Set keys = config_map.keySet();

		int index = 1;
		Iterator iter = keys.iterator();
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			String value = config_map.get(key);
			// Each pair becomes one argument, for example "-Dcom.obnedor.port.id=8000"; spaces
			// in the site name were already replaced so the value has none.
			String arg = "-D" + key + "=" + value;
			cmd_array[index++] = arg;
		}
		return cmd_array;
	}

	/**************************************************************************
	* Test the path to see if a valid file name.  Only checks the file use
	* if there is anything in the string
	* @param path String representing the file path to be checked
	* @return Boolean value indicating whether the path is valid
	**************************************************************************/
	private boolean isValidPath(String path)
	{
		boolean ret_val = false;
		// An empty path is always reported invalid without touching the file system.
		if (path.length() > 0)
		{
			File file = new File(path);
			ret_val = file.exists();
		}
		return ret_val;
	}

	/**************************************************************************
	* Does the work of getting the client site data. Uses the EclipseSubroutine
	* object to invoke JAVA.SITE.CONFIG.DATA for the data. Stores the
	* data in a HashMap object.
	* @return Boolean indicating whether we have retrieved the config data
	* @throws SessionException if anything goes wrong with the subroutine
	* invocation
	**************************************************************************/
	private boolean getConnectData() throws SessionException
	{
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.SITE.CONFIG.DATA", 2);
		// id type and id separated by a value mark
		String id_data = String.valueOf(id_type) + "\u00fd" + passed_id;
		subr.setArg(0, id_data);
		subr.call();
		EDynArray site_data = new EDynArray(subr.getArg(1));
		String err_msg = site_data.toString(1);
		// Any text in field 1 is an error from the subroutine, and the remaining fields are not
		// read.
		if (err_msg.length() > 0)
		{
			showErrorMessage(err_msg);
			return false;
		}
		// raise(1) turns the delimiters of field 2 up one level, so each account becomes its own
		// field as AccountLogonDialog expects.
		EDynArray account_data = getAccountSelection(site_data.get(2).raise(1));
		if (account_data == null)
			return false;
		String release_num = account_data.toString(4);
		String class_path = getClassPath(release_num);
		// Each null return means the user was already shown a message or cancelled, so the caller
		// simply stops.
		if (class_path == null)
			return false;
		String tracker_id = getTrackerID();
		if (tracker_id == null)
			return false;

		config_map = new HashMap<String, String>();
		config_map.put(KEY_SITE_ID, site_data.toString(3, 1));
		// Spaces become "~" so the site name stays a single command-line token.
		config_map.put(KEY_SITE_NAME, site_data.toString(3, 2).replace(' ', '~'));
		config_map.put(KEY_TRACKER_ID, tracker_id);
		config_map.put(KEY_IP_ADDR, account_data.toString(2));
		config_map.put(KEY_PORT_ID, account_data.toString(3));
		config_map.put(KEY_REL_NUM, release_num);
		config_map.put(KEY_CLASS_PATH, class_path);
		return true;
	}

	/**************************************************************************
	* Visually prompt the user to select the appropriate logon account.
	* @return EDynArray containing the account, IP address, port number, and
	* release number for the selected account, or null if none was selected.
	**************************************************************************/
	private EDynArray getAccountSelection(EDynArray account_data)
	{
		AccountLogonDialog diag = new AccountLogonDialog(account_data);
		EclipseWindowController.showDialog(parent, diag, true);
		return diag.getSelectedData();
	}

	/**************************************************************************
	* Gets and adjusts the classpath for the client release version
	* @param release_num String representing the release version for the
	* current client site connection
	* @return String representing the client classpath
	**************************************************************************/
	private String getClassPath(String release_num)
	{
		EDynArray rec = Tools.readControlRecord("", "SOLAR.RELEASE.CLASSPATH", true);
		if (rec == null)
		{
			showErrorMessage(CLASSPATH_ERR_MSG);
			return null;
		}
		String location = Common.getField(60);
		// The location from Common field 60 is looked up in the values of field 1; its position
		// picks the matching classpath prefix from field 2.
		int loc_pos = rec.locate(location, 1, 1);
		if (loc_pos < 1)
		{
			showErrorMessage(CLASSPATH_ERR_MSG);
			return null;
		}
		String classPathPrefix = rec.toString(2, loc_pos);
		String fullPath = formatClassPath(classPathPrefix, release_num);
		if (!isValidPath(fullPath))
		{
			String msg = "The classpath "+fullPath+" does not exist or is not accessible.";
			showErrorMessage(msg);
			return null;
		}
		return fullPath;
	}

	/**************************************************************************
	* Format the incoming classpath into a valid directory name
	* @param path prefix to append to the path
	* @param release_num client release number to be included in the path
	* name
	* @return String representing the formatted path.
	**************************************************************************/
	private String formatClassPath(String path, String release_num)
	{
		String fullPath = "";
		path = path.replace('/', File.separatorChar);
		path = path.replace('\\', File.separatorChar);
		// Dots are removed and then one is put after every other digit, so "8.2.1" becomes "821"
		// and then "8.21"; the loop step of two counts the inserted dot.
		release_num = release_num.replaceAll("\\.", "");
		for (int i=1; i < release_num.length(); i++)
		{
			release_num = release_num.substring(0, i) + "." + release_num.substring(i);
			i++;
		}
		// The result always ends with a separator, for example "X:\rel\8.21\classes\".
		fullPath = path + File.separator + release_num + File.separator + "classes" + File.separator;
		return fullPath;
	}

	/**************************************************************************
	* Gets the tracker ID to be associated with this connection. Pops up a
	* dialog prompting the user for information.
	* @return String representing the tracker ID to be associated with this
	* log on.
	**************************************************************************/
	private String getTrackerID()
	{
		// A tracker ID type already holds the tracker number, so the prompt is skipped.
		if (id_type == ID_TYPE_TRACKER)
			return passed_id;
		InputField tracker_input = new InputField("tracker", new CallTrackingValidation(parent), 6, true);
		EDynArray res = EclipseOptionPane.showInputDialog("tracker_dialog", parent, "Tracker #", tracker_input, TITLE);
		String tracker = res.toString();
		// An empty answer means the user cancelled, and the connection stops.
		if (tracker.equals(""))
			return null;
		return res.toString(1, 1, 1);
	}

	//////////////////////////
	// Private Data
	//////////////////////////
	private static String origTermId="";
	private HashMap<String, String> config_map;
	private ContentPane parent;
	private String passed_id;
	private int id_type;
	private static Boolean valid_account;

	//////////////////////////
	// Private Constants
	//////////////////////////
	private static final String TITLE = "Client Site Logon";
	private static final String UNKNOWN_ERR_MSG = "An unknown error occurred while attempting to connect to the client site.\nPlease check error log for details.";
	private static final String CLASSPATH_ERR_MSG = "The classpath for the client release could not be determined.\nYou must configure the Solar classpaths for this location through \nControl Maintenance (Solar Release Classpaths).";
	private static final String KEY_PREFIX = "com.obnedor.";
	private static final String KEY_SITE_ID = KEY_PREFIX + "site.id";
	private static final String KEY_SITE_NAME = KEY_PREFIX + "site.name";
	private static final String KEY_TRACKER_ID = KEY_PREFIX + "tracker.id";
	private static final String KEY_IP_ADDR = KEY_PREFIX + "ip.address";
	private static final String KEY_PORT_ID = KEY_PREFIX + "port.id";
	private static final String KEY_REL_NUM = KEY_PREFIX + "release.number";
	private static final String KEY_CLASS_PATH = KEY_PREFIX + "release.classpath";
	public static final int ID_TYPE_ENTITY = 1;
	public static final int ID_TYPE_TRACKER = 2;
	private static final int MAX_ID_ENUM = ID_TYPE_TRACKER;
	private static final String CLASS_NAME = EclipseSiteConnector.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
