/*
 * Builds a form with three Y/N switches, a corp file path and a file name, and refuses to run
 * until the path and the name are filled. It then returns a five-slot parameter list, with
 * JS.PHR.WEBNODE.LOAD as the routine name. The path and file name come from a stored screen
 * setting, or from fixed defaults when none is stored. The "Save Settings" menu item (Ctrl+T)
 * writes only those two back; the Y/N switches start at "No" each time the pane is built.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.KeyStroke;

public class JohnstoneWebNodeLoad extends AbstractReportPane
{
    protected InputField loadtoProdClass;
    protected InputField loadNodeLevel1;
    protected InputField loadNodeLevel2;
	protected InputField corpFilePath;
	protected InputField fileName;
	
	/**
	 * Holds the last loaded or saved path and file name at attribute 1, values 1 and 2;
	 * setUserscreenDefaults compares against it.
	 */
	private EDynArray screenDefaults;
	/**
	 * Serves as the storage key for the saved settings, so altering it leaves earlier saves
	 * unread.
	 */
	private static final String USER_SCREEN_SETTINGS = "Corp Web Node ID Load";
	
	public JohnstoneWebNodeLoad()
	{
		super(AbstractReportPane.NO_SELECTION_TYPE);
	}
	
	/**
	 * build must run first, because getUserscreenDefaults fills fields that build creates; build
	 * also swaps this grid layout for a BorderLayout.
	 */
	protected void buildComponents()
	{
		setTitle("Corp Web Node ID Load");
		this.setLayout(new GridLayout(2, 2));
		build();
		getUserscreenDefaults();
	}  
	
	@Override
	protected EMenuItem[]  addAdditionalFileMenuItems()
	{
		EMenuItem[] item = new EMenuItem[1];
		item[0] = new EMenuItem("Save Settings", KeyEvent.VK_T);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK,false));
		item[0].setParentPane(this);
		return(item);
	}  	    
	
	protected void build()
	{
		InputPanel input_panel = new InputPanel(); 
		// Unlike the text fields, the three Y/N fields get no input change listener, and they use
		// a validator and a width of 3.
		loadtoProdClass = new InputField("loadWebNodeId",new YNValidation(),3,false);
		loadtoProdClass.setDisplayString("No");
		loadNodeLevel1 = new InputField("loadNodeLevel1",new YNValidation(),3,false);
		loadNodeLevel1.setDisplayString("No");
		loadNodeLevel2 = new InputField("loadNodeLevel2",new YNValidation(),3,false);
		loadNodeLevel2.setDisplayString("No");

		JLabel csLabel = new JLabel("! Warning - Do Not Change Data Below Unless ");
		JLabel cslabel1 = new JLabel("! You Are Absolutely Sure....... ");
		
		JLabel corplabel = new JLabel("Corp File Path ");
		corpFilePath = new InputField("corpPath",null,40,true);
		corpFilePath.addInputChangeListener(this);
		
		JLabel WOElabel = new JLabel("File Name");
		fileName = new InputField("fileName",null, 40, true);
		fileName.addInputChangeListener(this);
		
		input_panel.add("Load Web Node ID to PROD.CLASS", loadtoProdClass);
		input_panel.add("Load NODE_LEVEL 1 to Product Select Code", loadNodeLevel1);
		input_panel.add("Load NOTE_LEVEL 2 to Commodity Code", loadNodeLevel2);
		input_panel.add(csLabel);
		input_panel.add(cslabel1);
		input_panel.add(corplabel, corpFilePath);
		input_panel.add(WOElabel, fileName);
		
		this.setLayout(new BorderLayout()); 
		this.add(input_panel, BorderLayout.CENTER);
	}

	@Override
	public EDynArray getParameterList()
	{
		EDynArray parameter = new EDynArray();
		// Slots 1 and 2 take the text values, while slots 3 to 5 take the IDs of the three Y/N
		// fields in their on-screen order; moving a line here shifts what the receiving routine
		// gets in that slot.
		parameter.set(1, corpFilePath.getValue().toString());
		parameter.set(2, fileName.getValue().toString());
		parameter.set(3, loadtoProdClass.getID());
		parameter.set(4, loadNodeLevel1.getID());
		parameter.set(5, loadNodeLevel2.getID());
		return(parameter);		
	}

	@Override
	public String getPhantomRoutine()
	{
		return "JS.PHR.WEBNODE.LOAD";
	}
	
	@Override
	protected boolean runReportAllowed()
	{ 
		// Only the path and the file name are required; the Y/N fields always carry their "No"
		// starting value unless the user changes them.
		if(corpFilePath.getID().equals("")){
			showErrorMsg("Corp Path for file retrieval not defined.");
			corpFilePath.requestFocus();
			return(false);
		}
		if(fileName.getID().equals("")){
			showErrorMsg("File Name not defined.");
			fileName.requestFocus();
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
		return "Corp Web Node ID Load";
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
			// With no stored setting, the defaults become /corpout and eclipsenodehierarchy.txt,
			// and they are not written back until the user saves.
			if(!defaults.equals(""))
				screenDefaults = new EDynArray(defaults).raise(1);
			else
			{
				screenDefaults = new EDynArray();
				screenDefaults.set(1,1,"/corpout");
				screenDefaults.set(1,2,"eclipsenodehierarchy.txt");
			}
			corpFilePath.setValue(screenDefaults.toString(1,1));
			fileName.setValue(screenDefaults.toString(1,2));
	    }		
		
	    protected void setUserscreenDefaults()
	    {
			EDynArray userDefaults = new EDynArray();
			// The display strings are stored, so the saved pair is exactly what the user sees in
			// the two fields.
			userDefaults.set(1,1,corpFilePath.getDisplayString());
			userDefaults.set(1,2,fileName.getDisplayString());
			
			// Skips writing when nothing differs from the values last loaded or saved.
			if(!userDefaults.equals(screenDefaults))
			{
				setScreenSetting(USER_SCREEN_SETTINGS,userDefaults.lowerString(1).toString());	
				saveScreenSettings(); 
				// Keeping the new array as the baseline means repeated saves with no edits do
				// nothing.
				screenDefaults = userDefaults;
			}
	    }	
}
