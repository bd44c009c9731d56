/*
 * Shows a settings pane for an external API connection with two tabs: Global Settings holds the
 * endpoint, client ID and client secret inputs, and Logging holds the logging panel passed in.
 * While the constructor builds the tabs, getData reads the ROCKWELL.SETTINGS control record into
 * origRec and refreshContent copies its first three fields to the inputs. On close,
 * windowCloseAllowed compares getOldRecord, taken from origRec, with getNewRecord, taken from the
 * inputs, and offers to save. saveImpl writes the new record and on success makes it the new
 * origRec, so later comparisons see no change.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputField;
import com.obnedor.maintenance.APILoggingConfigure;
import com.obnedor.maintenance.MaintenanceLog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

//=============================================================================
public
//=============================================================================
class RockwellSettings 
extends			ContentPane
//=============================================================================
{
	//-------------------------------------------------------------------------
	private static final long 				serialVersionUID = -2773200235393909052L;
	//-------------------------------------------------------------------------
	private ContentPane					parent;

	/**
	 * Supplied by the caller and shown as the second tab; this pane does not build it.
	 */
	private	APILoggingConfigure				logging;
	private EclipseTabbedPane				tabs;
	
	private EButton 						viewLog;
	
	/**
	 * Created in createGlobalSettingsTab; refreshContent and getNewRecord read them, so they must
	 * exist before either runs.
	 */
	private InputField 						endPoint;
	private InputField 						clientId;
	private EPasswordField 					clientSecret;
	
	/**
	 * The last read or last saved values, with fields 1 to 3 holding endpoint, client ID and
	 * secret; it is also the base record passed to updateRecord.
	 */
	private EDynArray 					origRec;
	//-------------------------------------------------------------------------
	//=========================================================================
	public RockwellSettings (ContentPane parent, APILoggingConfigure logging)
	//=========================================================================
	{
		super();
		JPanel p;
		this.parent	= parent;
		this.logging	= logging;
		
		origRec	= new EDynArray();
		// The button is given this pane as its handler, so its View Log command arrives in
		// actionPerformed.
		viewLog = new EButton("view_log", "View Log", 'O', this);
			
		setLayout(new BorderLayout());
		p = new JPanel(new BorderLayout());
		p.add(viewLog, BorderLayout.EAST);

		// buildUI runs after parent and logging are assigned because it adds logging as a tab.
		add(buildUI(), BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
	}
	//=========================================================================

	//=========================================================================
	public String getTitle()
	//=========================================================================
	{
		return "Rockwell Settings";
	}
	//=========================================================================

	//=========================================================================
	protected JPanel buildUI()
	//=========================================================================
	{
		// getData must come before refreshContent, and so must createGlobalSettingsTab, because
		// refreshContent fills the inputs that method creates with values from origRec.
		JPanel					panel;
		//---------------------------------------------------------------------

		getData();
		
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		tabs	= new EclipseTabbedPane();

		tabs.add(createGlobalSettingsTab(), "Global Settings");
		tabs.add(logging, "Logging");

		panel.add(tabs, BorderLayout.CENTER);
		//---------------------------------------------------------------------

		refreshContent();
		//---------------------------------------------------------------------
		return panel;
	}
	//=========================================================================
	
	//=========================================================================
	private Component createGlobalSettingsTab()
	//=========================================================================
	{
		JPanel							inp;
		GridBagConstraints				gc;
		//---------------------------------------------------------------------

		endPoint	= new InputField("endPoint", null, -1, true);
		clientId	= new InputField("clientId", null, -1, true);
		clientSecret= new EPasswordField("clientSecret", 40);
		
		inp = new JPanel(new GridBagLayout());

		gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		// Full weight with PAGE_START anchoring and horizontal fill keeps the connection box at
		// the top of the tab and stretched to its width.
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.PAGE_START;
		inp.add(createConnectionSettings(), gc);

		return inp;
	}
	//=========================================================================

	//=========================================================================
	private JPanel createConnectionSettings()
	//=========================================================================
	{
		JPanel							inp;
		GridBagConstraints				gc;
		//---------------------------------------------------------------------

		gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.NONE;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.PAGE_START;
				
		inp = new JPanel(new GridBagLayout());
		
		// Each row puts a label in column 0 with no extra weight and its input in column 1 with
		// weight 0.5, so only the inputs widen. gridx is reset and gridy advanced for each new
		// row.
		gc.fill = GridBagConstraints.HORIZONTAL;			
		inp.add(new ELabel("urlLabel", "API End Point"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(endPoint, gc);
				
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		inp.add(new ELabel("username", "Client ID"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(clientId, gc);
		

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		inp.add(new ELabel("password", "Client Secret"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		inp.add(clientSecret, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0.0;
		gc.weighty = 0.5;
		gc.anchor = GridBagConstraints.PAGE_START;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.NONE;
		inp.setBorder(BorderFactory.createTitledBorder("Connection Settings"));
		//---------------------------------------------------------------------		
		return inp;
	}
	//=========================================================================
	
	//=========================================================================
	public void refreshContent()
	//=========================================================================
	{
		// Fields 1, 2 and 3 of origRec fill the endpoint, client ID and secret, the secret as
		// plain text.
		endPoint.setValue(origRec.get(1));
		clientId.setValue(origRec.get(2));
		clientSecret.setText(origRec.get(3).toString());
	}
	//=========================================================================
	
	//=========================================================================
	private void getData()
	//=========================================================================
	{
		// Replaces the empty record set in the constructor with the stored control record named by
		// controlID.
		origRec	= Tools.readControlRecord(controlID);
	}
	//=========================================================================	
	
	//=========================================================================
	public void actionPerformed (ActionEvent evt)
	//=========================================================================
	{
		String					cmd;
		//---------------------------------------------------------------------

		cmd = evt.getActionCommand();
		// Only the View Log command is handled here.
		if (cmd.equals("View Log"))
			viewLog();
	}
	//=========================================================================

	//=========================================================================
	protected void viewLog()
	//=========================================================================
	{
		MaintenanceLog				maintLog;
		//---------------------------------------------------------------------

		maintLog = new MaintenanceLog("CONTROL", controlID, "Rockwell Configurations");
		EclipseWindowController.showDialog(parent, maintLog, true);
	}
	//=========================================================================
	
	//=========================================================================
	public boolean windowCloseAllowed ()
	//=========================================================================
	{
		int			retVal;
		//---------------------------------------------------------------------

		if (!getOldRecord().equals(getNewRecord()))
		{
			// A difference between inputs and stored fields prompts a save. Cancel keeps the
			// window open, and both Yes, which saves first, and No, which discards, let it close.
			retVal = EclipseOptionPane.showYesNoCancelDialog("save", parent, "Rockewell settings have changed. Would you like to save them?");
			if (retVal == EclipseOptionPane.CANCEL_OPTION)
				return false;
			else
				if(retVal == EclipseOptionPane.YES_OPTION)
				{
					saveImpl();
				}
		}	
		//---------------------------------------------------------------------
		return true;
	}
	//=========================================================================

	//=========================================================================
	public EDynArray getNewRecord()
	//=========================================================================
	{
		// Built fresh from the inputs on each call, so it reflects the screen at that moment; the
		// secret's characters are turned into a String.
		EDynArray newRec = new EDynArray();
		
		newRec.set(1, endPoint.getID());
		newRec.set(2, clientId.getID());
		newRec.set(3, new String(clientSecret.getPassword()));
		//---------------------------------------------------------------------
		return newRec;
	}
	//=========================================================================	

	//=========================================================================
	public EDynArray getOldRecord()
	//=========================================================================
	{
		// Only fields 1 to 3 of origRec are copied, so the close-time comparison with getNewRecord
		// ignores any other stored fields.
		EDynArray ctrlRec = new EDynArray();
		
		ctrlRec.set(1, origRec.get(1));
		ctrlRec.set(2, origRec.get(2));
		ctrlRec.set(3, origRec.get(3));
		//---------------------------------------------------------------------
		return ctrlRec;
	}
	//=========================================================================

	//=========================================================================
	public int saveImpl()
	//=========================================================================
	{
		boolean saveResult	= true;
		String	result;
		//---------------------------------------------------------------------

		result	=	Tools.updateRecord(parent,
									   controlID,
									   getNewRecord(), 
									   origRec,
									   false,
									   "",
									   "CONTROL",
									   false,
									   true);

		// An empty result string from updateRecord is treated as success.
		if (!result.equals(""))
			saveResult = false;

		if (saveResult)
		{
			// On success origRec takes the saved values so windowCloseAllowed sees no change
			// afterward; the method returns 3 on success and 0 otherwise.
			origRec	= getNewRecord();
			return 3;
		}
		else 
			return 0;
	}
	//=========================================================================

	private String controlID = "ROCKWELL.SETTINGS";
}
