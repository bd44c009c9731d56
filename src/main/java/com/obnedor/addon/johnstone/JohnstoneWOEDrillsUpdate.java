/*
 * Builds a form for a corp file path, a WOE drills file name and a rebuild-cache checkbox. It
 * refuses to run until both text fields are filled, then returns the three values as a positional
 * parameter list, with JS.PHR.WOE.DRILLS as the routine name. The path and file name start from a
 * stored screen setting, or from fixed defaults when none is stored. The "Save Settings" menu item
 * (Ctrl+T) writes them back, and the checkbox value is never stored.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.KeyStroke;

public class JohnstoneWOEDrillsUpdate extends AbstractReportPane
{
    protected EclipseCheckBox rebuildCache;
    protected InputField corpFilePath;
    protected InputField WOEDrillsFile;
    
    /**
     * Holds the last loaded or saved pair at attribute 1, with value 1 as the path and value 2 as
     * the file name; setUserscreenDefaults compares against it to skip redundant writes.
     */
    private EDynArray screenDefaults;
    /**
     * Serves as the storage key, so changing this text leaves settings saved under the old key
     * unread.
     */
    private static final String USER_SCREEN_SETTINGS = "Johnstone WOE Drills Path and file settings";
    
	public JohnstoneWOEDrillsUpdate()
	{
		super(AbstractReportPane.NO_SELECTION_TYPE);
	}    
	/**
	 * build must run before getUserscreenDefaults, which writes into the fields that build
	 * creates; build also replaces this grid layout with a BorderLayout.
	 */
	protected void buildComponents()
	{
		setTitle("Johnstone Corp WOE Drills Update");
		this.setLayout(new GridLayout(2, 2));
		build();
		getUserscreenDefaults();
	}  
	
	@Override
	protected EMenuItem[]  addAdditionalFileMenuItems()
	{
		EMenuItem[] item = new EMenuItem[1];
		// actionPerformed compares the event's action command with this same text, so the two
		// strings must stay in step.
		item[0] = new EMenuItem("Save Settings", KeyEvent.VK_T);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK,false));
		item[0].setParentPane(this);
		return(item);
	}  	      
	
	protected void build()
	{
		InputPanel input_panel = new InputPanel(); 
        rebuildCache = new EclipseCheckBox("RbldCache", "Rebuild Cache (Y/N) ", true);
        rebuildCache.setEnterToTabMap(true);
        rebuildCache.addInputChangeListener(this);
		JLabel csLabel = new JLabel("! Warning - Do Not Change Data Below Unless ");
		JLabel cslabel1 = new JLabel("! You Are Absolutely Sure....... ");
		
		JLabel corplabel = new JLabel("Corp File Path ");
		corpFilePath = new InputField("corpPath",null,40,true);
		corpFilePath.addInputChangeListener(this);
		
		JLabel WOElabel = new JLabel("WOE Drills File ");
		WOEDrillsFile =  new InputField("WOEDrills",null,40,true);
		WOEDrillsFile.addInputChangeListener(this);
		
        input_panel.add("Rebuild Cache (Y/N) ",rebuildCache);
        input_panel.add(csLabel);
        input_panel.add(cslabel1);
        
        input_panel.add(corplabel, corpFilePath);
        input_panel.add(WOElabel, WOEDrillsFile);
     
		this.setLayout(new BorderLayout()); 
		this.add(input_panel, BorderLayout.CENTER);
	}

	@Override
	public EDynArray getParameterList()
	{
		EDynArray parameter = new EDynArray();
		// The slots are fixed: 1 is the path, 2 is the file name and 3 is the checkbox value, so
		// reordering these lines changes what each slot carries.
		parameter.set(1, corpFilePath.getValue().toString());
		parameter.set(2, WOEDrillsFile.getValue().toString());
		parameter.set(3, rebuildCache.getValue().toString());
		return(parameter);		
	}

	@Override
	public String getPhantomRoutine()
	{
		return "JS.PHR.WOE.DRILLS";
	}
	
	@Override
	protected boolean runReportAllowed()
	{ 
		// Only emptiness is checked, not whether the path or file exists; the path is tested
		// first, so focus goes to the first missing field.
		if(corpFilePath.getID().equals("")){
			showErrorMsg("Corp Path for file retrieval not defined.");
			corpFilePath.requestFocus();
			return(false);
		}
		if(WOEDrillsFile.getID().equals("")){
			showErrorMsg("WOE Drills file not defined.");
			WOEDrillsFile.requestFocus();
			return(false);
		}
		return(true);
	}	
	
   protected void showErrorMsg(String what_error) 
   {
	   EclipseOptionPane.showErrorMessage("showErrorMsg",this,what_error,this.getTitle());
   }

	@Override
	public String getReportTitle()
	{
		return "Johnstone Corp WOE Drills Update";
	}
	
	@Override
	public boolean hasPrintAbility()
	{
		return(false);
	}    	

	public void actionPerformed(ActionEvent event)
	{
		if(event.getActionCommand().equals("Save Settings")){
			setUserscreenDefaults();
		}
	}	
	
	    protected void getUserscreenDefaults()
	    {
			String defaults = getScreenSetting(USER_SCREEN_SETTINGS);
			// An empty stored string means nothing was ever saved, so the fields fall back to
			// /corpout and eclipse_category_products.txt.
			if(!defaults.equals(""))
				screenDefaults = new EDynArray(defaults).raise(1);
			else
			{
				screenDefaults = new EDynArray();
				screenDefaults.set(1,1,"/corpout");
				screenDefaults.set(1,2,"eclipse_category_products.txt");
			}
			corpFilePath.setValue(screenDefaults.toString(1,1));
			WOEDrillsFile.setValue(screenDefaults.toString(1,2));
	    }		
		
	    protected void setUserscreenDefaults()
	    {
			EDynArray userDefaults = new EDynArray();
			// This reads the display strings, i.e. what the user currently sees, rather than the
			// IDs that runReportAllowed tests.
			userDefaults.set(1,1,corpFilePath.getDisplayString());
			userDefaults.set(1,2,WOEDrillsFile.getDisplayString());
			
			// Writes only when the values differ from those last loaded or saved.
			if(!userDefaults.equals(screenDefaults))
			{
				setScreenSetting(USER_SCREEN_SETTINGS,userDefaults.lowerString(1).toString());	
				saveScreenSettings(); 
				// Remembering the saved array turns a second save with unchanged values into a
				// no-op.
				screenDefaults = userDefaults;
			}
	    }	
}
