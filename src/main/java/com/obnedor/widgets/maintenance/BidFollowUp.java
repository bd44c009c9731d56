package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.queues.BidFollowUpQueue;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;

public class BidFollowUp extends AbstractWidgetParamPanel 
{
	//**********  Data Members  *****************************************
	
	private static final long serialVersionUID = 1L;
	
	protected BranchInputField branchField = new BranchInputField("Branch", 20, true, false, true);
	protected InputField userField = new InputField("User", new Validation("S:VERF.USER.ID", "MCU"), 20, true);
	protected DateInput dateField = new DateInput("Cut Off Date", true);
	protected InputField flwUpStatusField;
	protected InputField winConfField = new InputField("WinConfidence", new DataValidation(",[Empty],Low,Medium,High"), -1, true, "Win Confidence", "WinConf");
	
	//**********  Constructor  ******************************************
	
	public BidFollowUp()
	{
		String displays = "Open\u00fdWon\u00fdLost\u00fdOther";
		String ids = "0\u00fd1\u00fd2\u00fd3";
		DataValidation flwUpStatusValidation = new DataValidation(new EDynArray(ids), new EDynArray(displays));
		flwUpStatusField = new InputField("FlwUpStatus", flwUpStatusValidation, -1, true, "Follow Up Status", "FlwUpStatus");
		
		ELabel brLbl = new ELabel("BranchLabel", "Br/Terr/All");
		ELabel userLbl = new ELabel("UserLabel", "User ID");
		ELabel dateLbl = new ELabel("DateLabel", "Cut-off Date");
		ELabel winConfLbl = new ELabel("WinConfLabel", "Win Confidence");
		ELabel flwUpStatusLbl = new ELabel("FlwUpStatusLabel", "Follow Up Status");
		InputPanel ip = new InputPanel();
		ip.add(brLbl, branchField);
		ip.add(userLbl, userField);
		ip.add(dateLbl, dateField);
		ip.add(flwUpStatusLbl, flwUpStatusField);
		ip.add(winConfLbl, winConfField);
		ip.setBorder(BorderFactory.createTitledBorder(""));
		
		setLayout(new FlowLayout(FlowLayout.LEADING));
		add(ip);
	}
	
	//**********  Base Overrides  ***************************************
	
	@Override
	public WidgetParameters getParameters()
	{
		WidgetParameters param = new WidgetParameters();
		
		param.addParameter("branch", branchField.getID().replace('\u00fd', ','));
		param.addParameter("user", userField.getID());
		// The date is saved twice, as its ID and as its shown text under "cut date", so loadData
		// can restore both without converting one into the other.
		param.addParameter("cut off date", dateField.getID());
		param.addParameter("cut date", dateField.getDisplayString());
		// loadData reads this display string back to detect the ALL selection, which is restored
		// as text rather than as branch IDs.
		param.addParameter("display branch", branchField.getDisplayString());
		param.addParameter("follow up status", flwUpStatusField.getID().replace('\u00fd', ','));
		param.addParameter("win confidence", winConfField.getID().replace('\u00fd', ','));
		
		return param;
	}

	/**
	 * Status displays are not stored, so they are rebuilt by finding each saved id in attribute 1
	 * of FLW_UP_STATUSES and copying attribute 2 at the same position.
	 */
	@Override
	public void loadData(WidgetParameters param)
	{
		// Handle "All" selection
		if (param.getNonNullParamValue("display branch").equals("ALL"))
			branchField.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
		else
			branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		
		userField.setValue(param.getNonNullParamValue("user"));
		dateField.setID(param.getNonNullParamValue("cut off date"));
		dateField.setDisplayString(param.getNonNullParamValue("cut date"));
		
		EDynArray statusIds = new EDynArray(param.getNonNullParamValue("follow up status").replace(',', '\u00fd'));
		int ct = statusIds.dcount(1);
		EDynArray statusDisplays = new EDynArray();
		for (int idx=1; idx<=ct; idx++)
		{
			int pos = Tools.locate(statusIds.get(1, idx), BidFollowUpQueue.FLW_UP_STATUSES, 1, 1);
			// An id that is not in FLW_UP_STATUSES gets no display text at its index, while its ID
			// is still passed on.
			if (pos > 0)
				statusDisplays.set(1, idx, BidFollowUpQueue.FLW_UP_STATUSES.get(2, pos));
		}
		
		flwUpStatusField.setValue(statusIds.toString(), statusDisplays.toString());
		winConfField.setValue(param.getNonNullParamValue("win confidence").replace(',', '\u00fd'));
	}
	
	/**
	 * The checks run in order, so only the first missing value is reported and gets focus; user,
	 * status and confidence may stay empty.
	 */
	@Override
	public boolean windowCloseAllowed(ContentPane contentPane)
	{
		if (branchField.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("eb1", contentPane, "Branch is required");
			branchField.requestFocus();
			return false;
		}
		
		if (dateField.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("eb2", contentPane, "Cut-off Date is required");
			dateField.requestFocus();
			return false;
		}
		
		return true;
	}
}
