/*
 * Report pane that collects a branch, a date range and a sized-only flag and hands them to the
 * phantom routine SPRC.PH.CUST.SIZE.BUILD through the AbstractReportPane framework. Whether an
 * earlier build's upload file exists is read from the SPRC.SIZE.STATUS control record when the
 * frame opens and after each confirmed purge; while one exists, changing the branch shows a
 * warning asking for a purge first. The Purge file menu item asks for confirmation, calls
 * SPRC.CUST.SIZE.PURGE and reports its result.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SprcCustomerSizeBuild extends AbstractReportPane
{	
	private static final String className = SprcCustomerSizeBuild.class.getName();
	private static final Logger LOGGER = Logger.getLogger(className);
	/**
	 * True when the control record holds a non-empty status; refreshed only on frame open and
	 * after a confirmed purge.
	 */
	private boolean buildExists;
	
	//Fields
	private BranchInputField branch;
	private DateInput startDate;
	private DateInput endDate;
    private EclipseCheckBox onlySized;
    
    
	@Override
	public void reportFrameOpened(EclipseFrameEvent evt)
	{
		checkExistingBuild();
	
	}


	@Override
	protected EMenuItem[] addAdditionalFileMenuItems()
	{
		EMenuItem[] item = new EMenuItem[1];
		// The "Purge" label is the action command actionPerformed matches.
		item[0]= new EMenuItem("Purge", KeyEvent.VK_P);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK, false));
		item[0].setParentPane(this);
		return item;
	}

	@Override
	protected void buildComponents()
	{
		branch = new BranchInputField("branch", 20, true, false);
		branch.setAsInitialIDField(true);
		startDate = new DateInput("startDate", true);
		endDate = new DateInput("endDate", true);
		// The verifier pairs the two date inputs; the instance is not stored in any field.
		new StartEndDateVerifier(startDate, endDate, this);
        onlySized = new EclipseCheckBox("onlySized", "Only Customers with Existing Size", true);
		JPanel myInputPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.anchor = GridBagConstraints.WEST;

		gc.gridx = 0;
		gc.gridy = 0;
		myInputPanel.add(new JLabel("Branch"), gc);
		gc.gridx = 1;
		myInputPanel.add(branch, gc);
		
		gc.gridx = 0;
		gc.gridy = 1;
		myInputPanel.add(new JLabel("Start Date"), gc);
		gc.gridx = 1;
		myInputPanel.add(startDate, gc);

		gc.gridx = 0;
		gc.gridy = 2;
		myInputPanel.add(new JLabel("End Date"), gc);
		gc.gridx = 1;
		myInputPanel.add(endDate, gc);
		
		gc.gridy = 3;
		myInputPanel.add(onlySized, gc);
		
		// Only the branch is listened to, so the existing-build warning appears on branch changes.
		branch.addInputChangeListener(this);
		addRequiredField(branch, "Branch is required.");
		addRequiredField(startDate, "Start Date is required.");
		addRequiredField(endDate, "End Date is required.");
		add(myInputPanel);

	}

	/**
	 * For derived classes to add criteria validation over and above
	 * checkRequiredFields().
	 */
	@Override
	protected boolean runReportAllowed()
	{
		boolean retVal = false;
		// Required branch and dates are the only criteria checked.
		if (checkRequiredFields())
		{
			retVal = true;
		}

		return retVal;
	}

	@Override
	public boolean hasPrintAbility()
	{
		return false;
	}

	@Override
	public EDynArray getParameterList()
	{
		// Parameters by position: 1 branch display name, 2 branch id, 3 start date, 4 end date, 5
		// "1" when only sized customers are wanted, else empty.
		EDynArray retVal = new EDynArray();
		
		retVal.set(1, branch.getDisplayString());
							
		retVal.set(2, branch.getID());
		retVal.set(3, startDate.getID());
		retVal.set(4, endDate.getID());
		retVal.set(5, onlySized.isSelected() ? "1" : "");
		return retVal.lower(1);
	}

	@Override
	protected String getReportTitle()
	{
		return ("Strategic Pricing Customer Size Build");
	}

	@Override
	protected String getPhantomRoutine()
	{
		return "SPRC.PH.CUST.SIZE.BUILD";
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Purge"))
		{
			String msg = "Are you sure you want to purge the Customer Size Upload file?";
			int opt = EclipseOptionPane.showConfirmDialog("purgeConfirm", this, msg,
					"Customer Size Upload File Purge", EclipseOptionPane.YES_NO_OPTION);
			// Only "Yes" purges; the build flag is re-read afterwards so later branch changes see
			// the new state.
			if (opt == EclipseOptionPane.YES_OPTION) // confirmed
			{
				doPurge();
				checkExistingBuild();
			}
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)		// warn when a build already exists
	{
		Object src = evt.getSource();
		// Changes from any other source are ignored.
		if (src.equals(branch))
		{
			if (buildExists)						// file exists
			{
				dispErrMsg();
			}
		}
	}
	
	private void checkExistingBuild()
	{
		EDynArray sizeCtrl = Tools.readControlRecord("SPRC.SIZE.STATUS");
		// A missing control record counts the same as an empty status, meaning no build exists.
		String status = sizeCtrl == null ? "" : sizeCtrl.get(1).toString();
		if(sizeCtrl != null && !status.equals("")){
			buildExists = true ;
		}	
		else {
			buildExists = false ;
		}
	} 
	
	private void doPurge()
	{
		EclipseSubroutine sub = new EclipseSubroutine("SPRC.CUST.SIZE.PURGE", 1);
		try 
		{
			sub.call();
			// Argument 0 carries the error text; empty means the purge succeeded.
			String errMsg = sub.getArg(0).toString();
			if (errMsg.equals(""))
			{
				EclipseOptionPane.showMessageDialog("purgeComplete", this, "Customer Size Upload file has been purged.");
			}
			else
			{
				EclipseOptionPane.showErrorMessage("purgeFailed", this, "There was an error purging the Customer Size Upload file.");
			}
		}
		catch (Exception ex)
		{
			String msg = "Could not purge Vendor Scorecard files.";
			// Any exception shows the error log dialog, and the extra details it returns are
			// logged with the error.
			String addlInfo = ErrorLogDialog.showDialog(this, msg, className, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}
	
	private void dispErrMsg() 
	{
    	// Shown on each branch change while a build exists.
    	String msg = "Customer Size Upload file already exists. \n";
    	msg += "Please purge the file before running a new build. \n";
		EclipseOptionPane.showErrorMessage("purgeWarning", this, msg);
	}
}
