/*
 * Collects the settings for an emergency move of orders from one shipping branch to another and
 * submits them as a held process. inputValueChanged keeps the two branches distinct and points
 * ship-via validation at the destination branch. It also enables Default Ship Via only while
 * Invalid Ship Via has ID 1. actionPerformed serves both the buttons and the File menu: it runs
 * checkFields, asks for confirmation when tags may be broken, packs the settings into a field
 * array and passes it to JAVA.PH.EXE.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class EmergencyChangeShipBranch extends ContentPane implements ActionListener, InputChangeListener
{
	private BranchInputField fromBranch, toBranch;
	private InputField overcommit, statuses, invalidShipVia, defaultShipVia, breakTags;
	private DateInput startDate, endDate;
	private Validation shipViaValidation;
	
	private static final long serialVersionUID = 1L;

	public EmergencyChangeShipBranch()
	{
		super("Emergency Change of Shipping Branch");
	}
	
	public void initContent()
	{
		EDynArray validStatuses = new EDynArray("S-Ship When Specified\u00fdC-Call When Complete\u00fdM-Ship Item Complete\u00fd" +
				"W-Call When Specified\u00fdH-Ship When Complete\u00fdA-Ship When Available");
		EDynArray overcommitOpts = new EDynArray("Do Not Convert\u00fdMove to Earliest Shipdate\u00fdEarliest Shipdate If Before End Date\u00fd" +
				"Overcommit New Branch");
		
		fromBranch = new BranchInputField("fromBranch", 20, false, false, false);
		toBranch = new BranchInputField("toBranch", 20, false, false, false);
		
		startDate = new DateInput("startDate");
		endDate = new DateInput("endDate");
		
		overcommit = new InputField("overcommit", new Validation("D:" + overcommitOpts, ""), 25, true);
		statuses = new InputField("status", new Validation("D:" + validStatuses, ""), 25, true, "Order Statuses", "");
		invalidShipVia = new InputField("invalidShipVia", new YNValidation(), 4, false);
		// The branch slot is empty until a To Branch is entered; inputValueChanged then rewrites
		// this string with that branch's ID.
		shipViaValidation = new Validation("S:VERF.BR.SHIPVIA,,S", "MCU");
		defaultShipVia = new InputField("defaultShipVia", shipViaValidation, 25, false);
		defaultShipVia.setEnabled(false);
		breakTags = new InputField("breakTags", new YNValidation(), 4, false);
		
		// Both yes/no fields start with an empty ID shown as No, and the code treats only ID 1 as
		// a yes.
		invalidShipVia.setValue("", "No");
		breakTags.setValue("", "No");
		
		overcommit.setValue("Do Not Convert");
		
		fromBranch.addInputChangeListener(this);
		toBranch.addInputChangeListener(this);
		startDate.addInputChangeListener(this);
		endDate.addInputChangeListener(this);
		invalidShipVia.addInputChangeListener(this);
		
		// No reference to the verifier is kept; it is constructed with the two date inputs and
		// this pane.
		new StartEndDateVerifier(startDate, endDate, this);
		
		InputPanel top = new InputPanel();
		top.add("From Branch", fromBranch);
		top.add("To Branch", toBranch);
		top.add("Start Date", startDate);
		top.add("End Date",endDate);
		top.add("Order Status",statuses);
		top.add("Overcommitted Items", overcommit);
		top.add("Invalid Ship Via", invalidShipVia);
		top.add("Default Ship Via", defaultShipVia);
		top.add("Break tags", breakTags);
		
		EButton run = new EButton("Run", "Run");
		run.setMnemonic('R');
		
		run.addActionListener(this);
		
		EButton cancel = new EButton("Cancel", "Cancel");
		cancel.setMnemonic('C');
		
		cancel.addActionListener(this);

		JPanel bot = new JPanel();
		bot.add(run);
		bot.add(cancel);
		
		this.setLayout(new BorderLayout());
		this.add(top, BorderLayout.NORTH);
		this.add(bot, BorderLayout.SOUTH);

		pack();
	}
	
	
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		// The Run and Exit labels match the commands that actionPerformed tests, so the menu and
		// the buttons share one handler.
		menus[0].addItem("Run", 114, 114, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 120, this);

		return menus;
	}
	
	public void inputValueChanged(InputChangeEvent ev)
	{
		Object source = ev.getSource();

		// When the two IDs match, the branch that was just changed is the one cleared, so the
		// other branch keeps its value.
		if (source.equals(toBranch))
		{
			if (!toBranch.getID().isEmpty() && !fromBranch.getID().isEmpty() && toBranch.getID().equals(fromBranch.getID()))
			{
				EclipseOptionPane.showErrorMessage("branchError", this, "From Branch and To Branch can not be the same.");
				
				toBranch.setValue("");
			}
			
			// Example: To Branch 12 changes the lookup to S:VERF.BR.SHIPVIA,12,S; clearing To
			// Branch leaves the previous branch in the string.
			if (!toBranch.getID().isEmpty())
				shipViaValidation.setValidationString("S:VERF.BR.SHIPVIA," + toBranch.getID() + ",S");						
		}
		else if (source.equals(fromBranch))
		{
			if (!toBranch.getID().isEmpty() && !fromBranch.getID().isEmpty() && toBranch.getID().equals(fromBranch.getID()))
			{
				EclipseOptionPane.showErrorMessage("branchError", this, "From Branch and To Branch can not be the same.");
				
				fromBranch.setValue("");
			}
		}
		else if (source.equals(invalidShipVia))
		{
			// Turning Invalid Ship Via off also clears any Default Ship Via already entered.
			if (invalidShipVia.getID().toString().equals("1"))
			{
				defaultShipVia.setEnabled(true);
				defaultShipVia.requestFocus();
			}
			else
			{
				defaultShipVia.setEnabled(false);
				defaultShipVia.setValue("");
			}
		}
	}	
	
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		
		if (cmd.equals("Cancel") || cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Run") && checkFields())
		{
			// Breaking tags needs confirmation; any answer other than OK returns without running
			// and leaves the window open.
			if (breakTags.getID().toString().equals("1"))
			{
				int ans = EclipseOptionPane.showConfirmDialog("tagPrompt", this, "Multiple tags could be broken.\u00feAre you sure you want to continue?");
				
				if (ans != EclipseOptionPane.OK_OPTION)
					return;
			}
			
			try
			{
				EDynArray args = new EDynArray();
				args.set(1, fromBranch.getID());
				args.set(2, toBranch.getID());
				args.set(3, startDate.getID());
				args.set(4, endDate.getID());
				args.set(5, statuses.getID());
				// Only the first character of the overcommit field's ID is sent, for example D
				// when the ID is Do Not Convert; an empty ID throws here and is handled by the
				// catch block.
				args.set(6, overcommit.getID().toString().substring(0, 1));
				
				// Field 7 is filled only when Invalid Ship Via has ID 1, while field 8 is always
				// set.
				if (invalidShipVia.getID().toString().equals("1"))
					args.set(7, defaultShipVia.getID());
				
				args.set(8, breakTags.getID());
				
				// Argument 0 names the process to run, argument 1 carries the settings and
				// argument 2 is passed as HOLD.
				EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PH.EXE",21);
				sbr.setArg(0, "EMRGY.PHR.CHNG.SHP.BRCH");
				sbr.setArg(1, args);
				sbr.setArg(2, "HOLD");
				sbr.call();
			}
			catch (Exception e)
			{
				LOGGER.error("Failed to complete subroutine call to JAVA.PH.EXE", e);
				EclipseOptionPane.showErrorMessage("runError", this, "The change of shipping branch could not be run.");
			}
			
			// The window closes even if the call failed; in that case the failure is logged and shown to the user.
			closeWindow();
		}
	}	
	
	private boolean checkFields()
	{
		// Missing fields are joined with commas: an empty From Branch and End Date give "Field(s)
		// From Branch, End Date can not be empty." Overcommit and Break tags are not checked.
		String tmpErr = "";
		
		if (fromBranch.getID().isEmpty())
			tmpErr = appendMsgs(tmpErr, "From Branch");
		
		if (toBranch.getID().isEmpty())
			tmpErr = appendMsgs(tmpErr, "To Branch");
		
		if (startDate.getID().isEmpty())
			tmpErr = appendMsgs(tmpErr, "Start Date");
		
		if (endDate.getID().isEmpty())
			tmpErr = appendMsgs(tmpErr, "End Date");
		
		if (statuses.getID().isEmpty())
			tmpErr = appendMsgs(tmpErr, "Order Status");
		
		if (invalidShipVia.getID().toString().equals("1") && defaultShipVia.getID().isEmpty())
			tmpErr = appendMsgs(tmpErr, "Default Ship Via");
		
		if (!tmpErr.isEmpty())
		{
			EclipseOptionPane.showErrorMessage("errMsg", this, "Field(s) " + tmpErr + " can not be empty.");
			
			return false;
		}
		
		return true;
	}
	
	private String appendMsgs(String originalMsg, String newMsg)
	{
		String fullMsg = "";
		
		// The first name goes in without a leading comma.
		if (originalMsg.isEmpty())
			fullMsg = newMsg;
		else
			fullMsg = originalMsg + ", " + newMsg;
		
		return fullMsg;
	}
	
	/**
	 * actionPerformed uses it to log a failed subroutine call before showing the error dialog.
	 */
	private static final Logger LOGGER = Logger.getLogger(EmergencyChangeShipBranch.class);
	
}
