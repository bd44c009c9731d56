/*
 * Edits the QuickShip flag and workstation of one terminal record in a dialog whose workstation
 * choices are limited to those listed for the ship branch. The constructor builds the checkbox,
 * workstation field and buttons; frameOpened then copies attributes 16 and 17 into them and makes
 * sure the workstation list is loaded. That list sits in a static array shared by every instance,
 * filled once from the QUICKSHIP.GET.WORKSTATION subroutine. OK and Cancel only record the pressed
 * command and close; getReturnValue later turns an OK into the edited record string.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.help.HelpManager;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickShipSettings extends ContentPane implements ActionListener, InputChangeListener
{
	private static final Logger LOGGER=Logger.getLogger(QuickShipSettings.class);
	private EDynArray terminalData=null;
	private String shipBranch=null;
	
	private InputField workstationInputField = null;
	private EclipseCheckBox enableQuickShipCheckBox=null;
	private String return_value=null;
	private String help_id = null;
	protected DataValidation quickShipWorkStationDataValidation=null;
	/**
	 * Static cache shared by all dialogs: attribute 1 holds branch IDs and attribute 2 at the same
	 * value position holds that branch's workstations as subvalues.
	 */
	private static EDynArray quickShipWorkStations = new EDynArray();

	//button options
	private static final String OK_OPTION = "OK";
	private static final String CANCEL_OPTION = "Cancel";
	private static final String HELP_OPTION = "Help";

	public QuickShipSettings(String shipBranch,EDynArray terminalData,boolean viewOnly)
	{
		this.shipBranch=shipBranch;
		this.terminalData=terminalData;
		setViewOnly(viewOnly);
		initContent();
	}

	@Override
	public void initContent()
	{
	
		// attribute 1 of the terminal record is the terminal name
		setTitle("QuickShip Settings - "+terminalData.get(1).toString());
		setHelpID("QuickShipSettings");
		
		setName("QuickShipSetting~" + help_id);
		setLayout(new BorderLayout(0,5));
		setBorder(BorderFactory.createEmptyBorder(6,5,5,5));

		JPanel jPanel=new JPanel(new FlowLayout(FlowLayout.CENTER,10,0));

		EButton okButton=new EButton(OK_OPTION,OK_OPTION);
		okButton.setMnemonic('O');
		okButton.addActionListener(this);
		jPanel.add(okButton);

		EButton cancelButton=new EButton(CANCEL_OPTION,CANCEL_OPTION);
		cancelButton.setMnemonic('C');
		cancelButton.addActionListener(this);
		jPanel.add(cancelButton);

		EButton helpButton=new EButton(HELP_OPTION,HELP_OPTION);
		helpButton.setMnemonic('H');
		helpButton.addActionListener(this);
		jPanel.add(helpButton);

		addViewOnlyComponent(okButton);

		add(createSettingsPanel(), BorderLayout.CENTER);
		add(jPanel, BorderLayout.SOUTH);
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// The fields exist because initContent ran in the constructor, so they can be filled here;
		// the subroutine is called only while the shared cache is still empty.
		setData();
		if(quickShipWorkStations.dcount()==0)
			loadQuickShipWorkStations();
		else
		{
			setBranchSpecificWorkStationsToDataValidation();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd=e.getActionCommand();
		if(cmd.equals(HELP_OPTION))
			HelpManager.showFieldLevelHelp();
		else
		{
			// OK and Cancel both just remember the command; getReturnValue decides what it means.
			return_value=cmd;
			closeWindow(false);
		}
	}

	@Override
	public boolean windowCloseAllowed()
	{
		return true;
	}

	@Override
	public String getReturnValue()
	{
		// Returns an empty string for Cancel, in view-only mode, or when nothing changed, so the
		// caller can tell whether there is anything to save.
		if(OK_OPTION.equals(return_value) && !isViewOnly())
		{
			EDynArray newDynArray = getNewData();

			if(!terminalData.equals(newDynArray))
				return newDynArray.toString();
		}
		return "";
	}

	private InputPanel createSettingsPanel()
	{
		
		enableQuickShipCheckBox = new EclipseCheckBox("enable_quickship", "Enable QuickShip");
	    enableQuickShipCheckBox.setSelected(false);
	    quickShipWorkStationDataValidation = new DataValidation();
	    // At construction the shared cache may still be empty; after a load,
	    // loadQuickShipWorkStations calls this again to refill the list.
	    setBranchSpecificWorkStationsToDataValidation();
	    workstationInputField = new InputField("Workstation", quickShipWorkStationDataValidation, 50, true);
		
		addViewOnlyComponent(enableQuickShipCheckBox);
		addViewOnlyComponent(workstationInputField);
		
		InputPanel inputPanel = new InputPanel();
		inputPanel.add(enableQuickShipCheckBox);
		inputPanel.add("WorkStation", workstationInputField);
		
		return inputPanel;
	}
	
	private void loadQuickShipWorkStations()
	{
		try
		 {
		   // Argument 0 receives the JSON response and argument 1 an error message, which is empty
		   // on success.
		   EclipseSubroutine subr = new EclipseSubroutine("QUICKSHIP.GET.WORKSTATION", 2);
	
		   subr.call();
	
		   String errorMsg = subr.getArg(1);
	
		   if(!errorMsg.equals(""))
		   {
			   EclipseOptionPane.showErrorMessage("load_workstations_error", this, errorMsg);
			   // Returning here leaves the cache empty, so the next dialog opened tries the load
			   // again.
			   return;
		   }
	
		   String response = subr.getArg(0);
		   JSONArray workstationsJsonArray = new JSONArray(response);
	
		   if( workstationsJsonArray != null && workstationsJsonArray.length() > 0)
		   {
			    JSONObject workstationJsonObject = null;
	            // Positions in the dynamic array start at 1, so branch and workstation counters
	            // begin at 1, not 0.
	            int br_ct=1;
	    	    for(int i=0; i < workstationsJsonArray.length(); i++)
		    	{
		    		workstationJsonObject = (JSONObject)workstationsJsonArray.get(i);
		    		JSONArray branchSpecificWorkstationsArray = (JSONArray)workstationJsonObject.get("workStations");
		    		quickShipWorkStations.set(1,br_ct,workstationJsonObject.get("branchId").toString());
		    		if(branchSpecificWorkstationsArray != null && branchSpecificWorkstationsArray.length() > 0)
		    		{
		    			int wr_ct=1;
		    			for(int j=0;j<branchSpecificWorkstationsArray.length();j++)
		    			{
		    				// For example, [{"branchId":"10","workStations":["A","B"]}] gives
		    				// set(1,1,"10"), set(2,1,1,"A") and set(2,1,2,"B").
		    				quickShipWorkStations.set(2,br_ct,wr_ct,branchSpecificWorkstationsArray.get(j).toString());
		    				wr_ct++;
		    			}
		    		}
		    		br_ct++;
		    	}
	    	    setBranchSpecificWorkStationsToDataValidation();
		   }
		 }
		 catch(SessionException e)
		 {
			  LOGGER.error("Error while fetching the ship codes from QuickShip: "+e.fillInStackTrace());
		 }
	}
	
	// attribute 16 holds the QuickShip enabled flag, attribute 17 the workstation
	private void setData()
	{
		  enableQuickShipCheckBox.setSelected(terminalData.get(16).toBoolean());
		  workstationInputField.setValue(terminalData.get(17));
		
	}
	
	private EDynArray getNewData()
	{
			// Changes go into a clone so that terminalData stays as loaded and getReturnValue can
			// compare the two to see whether anything changed.
			EDynArray newDynArray = terminalData.clone();

			newDynArray.set(16,enableQuickShipCheckBox.isSelected());
			// The workstation is stored by its ID from the field, not by the text shown.
			newDynArray.set(17,workstationInputField.getID());
			  	
			return newDynArray;
	}
	
	private void setBranchSpecificWorkStationsToDataValidation()
	{
		 // Finds the ship branch among the branch IDs in attribute 1 and takes the workstation
		 // list stored at the same position in attribute 2.
		 int workstationPOS = Tools.locate(shipBranch,quickShipWorkStations,1,0);
		 EDynArray workstationsDynArray = quickShipWorkStations.get(2,workstationPOS);
		 quickShipWorkStationDataValidation.setDataList(workstationsDynArray.raise(1));
	}
}
