/*
 * Edits the map service settings kept in the MAP.SETTINGS control record. buildUI loads that
 * record into oldRec and a separate copy into newRec, and each input change writes its value into
 * newRec at the attribute given by one of the MAP_ constants. serviceToggle and coordinatesToogle
 * then enable or disable the dependent inputs. Saving compares the two records, asks for a reason,
 * checks the required fields, writes the record and copies newRec back into oldRec.
 * windowCloseAllowed, which also runs when the panel is deselected, offers to save or discard
 * whenever the records differ.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.switcher.Switchable;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Settings panel for the map service.
 */
public class APIMaps extends Switchable implements InputChangeListener, ActionListener
{

	/** checkbox for retrieving the latitude and longitude automatically from the address. */
	private EclipseCheckBox automaticLatLon;

	/** Maps apiKey. */
	private InputField apiKey;
    
	/** dropdown for selecting the map service. */
    private InputField mapService;
	
    /** Update coordinates dropdown. */
	private InputField updateCoordinates; 
	
	/** Address update dropdown. */
	private InputField updateAddress;
    
	/** Convert address to uppercase dropdown. */
	private InputField updateAddressCase;
	
	/** minutes before the open map times out. */
	private NumberInput timeOut;

	/** Parent of this frame. */
	private ContentPane parent;
	
	/** to view the log. */
	private EButton      viewLog;

	/** old map settings. */
	private EDynArray	 oldRec;
	
	/** new modified map settings. */
	private EDynArray	 newRec;
	
	/** Maps settings data types. */	
	public static final int MAP_SERVICE	= 1;
	/**
	 * Each constant is the attribute position of one setting in the MAP.SETTINGS record;
	 * refreshContent reads these positions to fill the inputs and inputValueChanged writes them
	 * back.
	 */
	public static final int MAP_KEY  	= 2;
	public static final int MAP_AUTO_LATLON  = 3;
	public static final int MAP_UPD_COORD	= 4;
	public static final int MAP_UPD_ADDR  	= 5;	
	public static final int MAP_TIMEOUT  	= 6;	
	public static final int MAP_ADDR_CASE  	= 7;	
	
	/**
	 * Construct the settings panel.
	 * 
	 * @param parent
	 *            the parent frame
	 */
	public APIMaps(ContentPane parent)
	{
		JPanel p;
		
		this.parent = parent;
		
		setLayout(new BorderLayout());

        viewLog      = new EButton("view_log", "View Log", 'O', this);
        p = new JPanel(new BorderLayout());
        p.add(viewLog, BorderLayout.EAST);
        
        // buildUI has to run before any save or close check, because it is the only place oldRec
        // and newRec are first assigned.
        add(buildUI(), BorderLayout.NORTH);
        add(p, BorderLayout.SOUTH);
	}

	/** Returns the additional items for the File menu. * @return Additional menu items */
	protected JMenuItem[] getAdditionalFileMenuItems()
	{
		EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
		items[0].addActionListener(this);
		return items;
	}

	public void actionPerformed(ActionEvent e)
    {
      String cmd = e.getActionCommand();

      if (cmd.equals("Save"))
      {
    	  // The confirmation is shown only when saveImpl reports the settings as saved.
    	  if (saveImpl() == 3)
    		  EclipseOptionPane.showMessageDialog("saved", parent, "Settings saved.");
      }
      else if (cmd.equals("View Log"))
         viewLog();
    }
	
    /**
     * View log.
     */
    protected void viewLog()
    {
       MaintenanceLog maintLog;
       
       // Opens the change log for the same CONTROL record, MAP.SETTINGS, that saveImpl updates.
       maintLog = new MaintenanceLog("CONTROL", "MAP.SETTINGS", "Map Settings");
       EclipseWindowController.showDialog(getContentPane(), maintLog, true);
    }
	
	/* (non-Javadoc)
	 * @see com.obnedor.switcher.Switchable#willBeDeselected()
	 */
	protected boolean willBeDeselected()
	{
		// Returning false here keeps the panel selected, so unsaved or incomplete settings block
		// switching away.
		return windowCloseAllowed();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/** Check to see if there are changes. */
	public boolean windowCloseAllowed()
	{
		int retVal;
		
		// The required-field check runs before the change prompt, so with Bing Maps selected and
		// no API key, closing is refused even if nothing else changed.
		if (!checkRequiredFields())
			return false;
		
		if (!oldRec.equals(newRec))
		{
			retVal = EclipseOptionPane.showYesNoCancelDialog("save", parent, "Maps settings have changed. Would you like to save them?");

			// 0 = cancel, 6 = yes, 1 = no
			if (retVal == EclipseOptionPane.CANCEL_OPTION)
				return false;
			else if (retVal == EclipseOptionPane.YES_OPTION)
			{
				// A save declined at the reason dialog or stopped by a missing required field
				// returns a value other than 3, which keeps the window open; answering No instead
				// resets newRec to a copy of oldRec.
				if (saveImpl() != 3)
					return false;
			}
			else if (retVal == EclipseOptionPane.NO_OPTION)
				newRec = new EDynArray(oldRec);
		}
			
		return true;
	}
	
	/**
	 * Build the user interface.
	 */
	protected JPanel buildUI()
	{
		JPanel panel;
		
		// Clearing the cache first makes the read return the stored record rather than an earlier
		// copy.
		Tools.clearControlRecordCache("MAP.SETTINGS");
	    oldRec = Tools.readControlRecord("", "MAP.SETTINGS", false);
	    // newRec is a separate copy, so edits leave oldRec untouched as the baseline for change
	    // detection.
	    newRec = new EDynArray(oldRec);
	    
	    // Create the main panel
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        
        // Create the inputs
        createInputs();
        
        // Add the map settings box.
        panel.add(createMapBox(), BorderLayout.CENTER);
       
        // Refresh content
        refreshContent();
		return panel;
	}
    
    
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/** Create the input controls. */
	private void createInputs()
	{
		// Create the inputs

        mapService = new InputField("mapServInput", new DataValidation(new EDynArray("Bing Maps\u00FDOpen Street Maps"),
                        new EDynArray("Bing Maps\u00FDOpen Street Maps (OSM)")), -1, true);       
		// The first list holds the stored IDs and the second the shown labels; serviceToggle and
		// inputValueChanged compare the ID "Open Street Maps", not the label.
		mapService.addInputChangeListener(this);	
		
		automaticLatLon = new EclipseCheckBox("auto_latlon", ""); 
		automaticLatLon.addInputChangeListener(this);
		
		apiKey = new InputField("apiKeyInput", null, 200, true);
		apiKey.addInputChangeListener(this);
		
		updateCoordinates = new InputField("updateCoordinatesInput", new DataValidation(new EDynArray("Yes\u00FDNo\u00FDPrompt")), -1, false);
		updateCoordinates.addInputChangeListener(this);		

		updateAddress = new InputField("updateAddressInput", new DataValidation(new EDynArray("Yes\u00FDNo\u00FDPrompt")), -1, false);
       	updateAddress.addInputChangeListener(this);		
		
       	updateAddressCase = new InputField("updateAddressCaseInput", new DataValidation(new EDynArray("Yes\u00FDNo")), -1, false);
       	updateAddressCase.addInputChangeListener(this);		
       	
        timeOut = new NumberInput("timeOutField", 0, false);
        timeOut.addInputChangeListener(this);
        // The timeout is limited to 1 to 60 minutes; refreshContent supplies 15 when the record
        // holds no value.
        timeOut.setMaximumRange(60.0);
        timeOut.setMinimumRange(1.0);
    }
   
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/** Create the Map Settings box. */
	private InputPanel createMapBox()
	{
		InputPanel MapPanel = new InputPanel();
		MapPanel.add("Map Service", mapService);
		MapPanel.add("API Key", apiKey);
		MapPanel.add("Determine Latitude and Longitude automatically from Address", automaticLatLon);
		MapPanel.add("Update Coordinates using Interactive Map", updateCoordinates);
		MapPanel.add("Update Address based on Coordinates", updateAddress);
		MapPanel.add("When the map is open, minutes before timeout", timeOut);
		MapPanel.add("Convert received Address to uppercase", updateAddressCase);
		return MapPanel;
	}
	
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Update the content of the screen.
	 */
	private void refreshContent()
	{
		//Map Settings
		String service = newRec.toString(MAP_SERVICE);
		// Empty values are replaced by defaults (Prompt, Prompt, 15, No) and written into newRec
		// as well. For a record that lacks them, newRec then differs from oldRec, so closing
		// straight after opening asks whether to save.
		mapService.setValue(service);
		serviceToggle(service);
		automaticLatLon.setValue(newRec.toString(MAP_AUTO_LATLON));
		apiKey.setValue(newRec.toString(MAP_KEY));
		String updCord = newRec.toString(MAP_UPD_COORD);
		if(updCord.length()==0)
		{
			updCord = "Prompt";
			newRec.set(MAP_UPD_COORD, updCord);
		}
		updateCoordinates.setValue(updCord);
		coordinatesToogle(updCord);
		String updAdd = newRec.toString(MAP_UPD_ADDR);
		if(updAdd.length()==0)
		{
			updAdd= "Prompt";
			newRec.set(MAP_UPD_ADDR, updAdd);
		}
		updateAddress.setValue(updAdd);
		String timeOutv = newRec.toString(MAP_TIMEOUT);
		if(timeOutv.length()==0)
		{
			timeOutv= "15";
			newRec.set(MAP_TIMEOUT,timeOutv);
		}
		timeOut.setValue(timeOutv);
		String updAddCase = newRec.toString(MAP_ADDR_CASE);
		if(updAddCase.length()==0)
		{
			updAddCase= "No";
			newRec.set(MAP_ADDR_CASE,updAddCase);
		}
		updateAddressCase.setValue(updAddCase);
	}
    
	/**
	 * An empty service disables all six setting inputs and returns early, leaving the address
	 * inputs disabled as well. Open Street Maps disables only the API key. For any other service
	 * the key is enabled, and the address inputs are left to coordinatesToogle.
	 */
	private void serviceToggle(String service)
	{
		if(service.trim().isEmpty())
		{
			automaticLatLon.setEnabled(false);
			apiKey.setEnabled(false);
			updateCoordinates.setEnabled(false);
			updateAddress.setEnabled(false);
			timeOut.setEnabled(false);
			updateAddressCase.setEnabled(false);			
			return;
		}
		else if (service.equalsIgnoreCase("Open Street Maps"))
			apiKey.setEnabled(false);
		else
			apiKey.setEnabled(true);

		automaticLatLon.setEnabled(true);
		updateCoordinates.setEnabled(true);
		timeOut.setEnabled(true);
		coordinatesToogle(updateCoordinates.getID());

	}

	/**
	 * "No" always disables both address inputs. Any other value enables them only when newRec
	 * holds a service. For example, with no service and "Prompt", nothing changes and both inputs
	 * stay disabled from serviceToggle.
	 */
	private void coordinatesToogle(String updCord)
	{
		if(updCord.equalsIgnoreCase("No"))
		{
			updateAddress.setEnabled(false);
			updateAddressCase.setEnabled(false);
		}
		else
		{
			String service = newRec.toString(MAP_SERVICE);
			if(!service.trim().isEmpty())
				{
				updateAddress.setEnabled(true);
					updateAddressCase.setEnabled(true);
				}
		}
	}

	@Override
	public boolean checkRequiredFields()
	{
		// required_fields and required_prompts are inherited parallel lists, matched by index; an
		// empty list of required fields passes the check.
		if (required_fields == null)
			return true;
		
		final int size = required_fields.size();
		int i;
		for (i = 0; i < size; ++i)
		{
			InputField field = required_fields.get(i);
			String prompt = required_prompts.get(i);
			
			// Only the first field with an empty ID and a non-null prompt is reported; the method
			// returns false at once, and fields added with a null prompt never fail the check.
			if (field.getID().equals("") && prompt != null)
			{				
				new EclipseThreadWorker()
				{	
					@Override
					protected Void run()
					{
						field.requestFocus();
						EclipseOptionPane.showErrorMessage("checkRequiredFields", APIMaps.this.parent, prompt);
						return null;
					}					
				}.runWithContentPane(getContentPane());				
				return false;
			}
		}
		return true;
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/** Save the map settings record. */
	public int saveImpl()
	{
		int res;

		// 3 is the value callers treat as saved, so an unchanged record counts as a success
		// without any dialog.
		if (oldRec.equals(newRec))
		{
			return 3;
		}
		
		StringBuffer reason = new StringBuffer();
		res = EclipseOptionPane.showReasonForChangeDialog("reasonForChangeAvatax", parent, false, reason);
		// No or Cancel from the reason dialog is passed back as-is, and every caller treats it as
		// not saved.
		if (res == EclipseOptionPane.NO_OPTION || res == EclipseOptionPane.CANCEL_OPTION)
			return res;
		
	    if (!checkRequiredFields())
	    	return 0;
	    
	    String changeReason = reason.toString();
		// A blank reason is stored as "**" so the update always carries a reason text.
		if (changeReason.equals(""))
			changeReason = "**";
		Tools.updateRecord(parent, "MAP.SETTINGS", newRec, oldRec, false, changeReason, "CONTROL", false, true);
		
		// Copying newRec into oldRec makes the two compare equal, so a later close does not prompt
		// again.
		oldRec = new EDynArray(newRec);
		
		return 3;
	}

	
	/**
	 * If an input gets changed update the appropriate attr.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		//Map Settings
		if ( src.equals(mapService))
		{
			// Choosing Bing Maps makes the API key required and any other service removes that
			// requirement. The OSM disclaimer appears each time Open Street Maps is chosen.
			String service = mapService.getID();
			newRec.set(MAP_SERVICE, service);
			serviceToggle(service);
			if (service.equalsIgnoreCase("Open Street Maps"))
			{
				String osm_txt = "OSM's Nominatim service runs on donated servers and has a very limited capacity. \nOSM ask you to limit your use and adhere to this usage policy: \nNo heavy uses (an absolute maximum of 1 request per second).";
				EclipseOptionPane.showMessageDialog("OSM_disc", parent, osm_txt, "OSM Disclaimer", EclipseOptionPane.INFORMATION_MESSAGE);
			}
			
			if (service.equalsIgnoreCase("Bing Maps"))
				addRequiredField(apiKey, "API Key is required.");
			else
				removeRequiredField(apiKey);
		}
		else if (src.equals(apiKey))
			newRec.set(MAP_KEY, apiKey.getID());
		else if (src.equals(automaticLatLon))
			newRec.set(MAP_AUTO_LATLON, automaticLatLon.getValue());
		else if (src.equals(updateCoordinates))
		{
			String updCord = updateCoordinates.getID();
			newRec.set(MAP_UPD_COORD, updCord);
			coordinatesToogle(updCord);
		}
		else if (src.equals(updateAddress))
			newRec.set(MAP_UPD_ADDR, updateAddress.getID());
		else if (src.equals(timeOut))
			newRec.set(MAP_TIMEOUT, timeOut.getID());
		else if (src.equals(updateAddressCase))
			newRec.set(MAP_ADDR_CASE, updateAddressCase.getID());
	}

}
