/*
 * Builds the input screen for a purchases-by-vendor report over a date range and passes the
 * choices to a back-end routine as an eight-slot parameter list. The constructor asks the base
 * pane for NO_SELECTION_TYPE. buildComponents sets the title, installs an Escape key binding that
 * closes the window, and lays out the fields. reportFrameOpened then fills in today's end date and
 * the Purchases sort, and getParameterList reads the fields' current IDs when called.
 */
package com.obnedor.reports.ap;

import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * Provide a summary of the vendor purchases in a specified date range.
 */

public class VendorPurchases extends AbstractReportPane
{
	private BranchInputField branch;
	private DateInput start_date;
	private DateInput end_date;
	private InputField vendor;
	private InputField sortby;		// purchases or vendor
	private InputField ven_curr;
	private InputField rep_curr;

	public VendorPurchases()
	{
		super(AbstractReportPane.NO_SELECTION_TYPE);
	}

	protected void buildComponents()
	{
		setTitle("Vendor Purchases Report");
		setLayout(new BorderLayout());
		addEscapeAction();
		buildScreen();
	}

	protected String getPhantomRoutine()
	{
		return "AP.PHR.VEN.SALES";
	}

    protected String getReportTitle()
    {
	    return "Vendor Purchase Summary";
    }

	protected EDynArray getParameterList()
	{
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray parameter = new EDynArray();
		// Parameter order is branch list, branch display, start date, end date, vendor, sort,
		// vendor currency and report currency.
		parameter.set(1, br_list);
		parameter.set(2, br_disp);
		parameter.set(3, start_date.getID());
		parameter.set(4, end_date.getID());
		parameter.set(5, vendor.getID());
		parameter.set(6, sortby.getID());
		parameter.set(7, ven_curr.getID());
		parameter.set(8, rep_curr.getID());

		return parameter;
	}

	private void buildScreen()
	{
		branch = new BranchInputField("Branch", 20, 1, false, false);
		branch.setAsInitialIDField(true);

		start_date = new DateInput("Start Date", true);
		end_date = new DateInput("End Date", true);
		// Only the end date must be filled; the start date may stay blank, and the panel labels
		// the end field "End/As of Date".
		end_date.setNullsAllowed(false);

		Validation ven_val = new Validation("S:VERF.VEN.PT", "TENTITY;X;1;1");
		vendor = new InputField("Vendor", ven_val, -1, true, "Vendor", "VND");
		DataValidation dv = new DataValidation(",Purchases,Vendor");
		sortby = new InputField("Sort by", dv, -1, false);

		ven_curr = new CurrencyInputField("Vendor Currency", true, true);
		rep_curr = new CurrencyInputField("Report Currency", true, false);

		InputPanel input_panel = new InputPanel();
		// Labels here are plain strings, with the branch label taken from the branch field itself.
		input_panel.add(branch.getBranchLabel(), branch);
		input_panel.add("Start Date", start_date);
		input_panel.add("End/As of Date", end_date);
		input_panel.add("Vendor", vendor);
		input_panel.add("Sort By", sortby);
		input_panel.add("Vendor Currency", ven_curr);
		input_panel.add("Report Currency", rep_curr);
		add(input_panel, BorderLayout.NORTH);
	}

	/**
	 * Defaults are set when the frame opens rather than at build time, so each opening resets the
	 * end date to today and the sort to Purchases.
	 */
	public void reportFrameOpened(EclipseFrameEvent evt)
	{
		end_date.setDate(new Date());
		sortby.setValue("Purchases");
	}

	private void addEscapeAction()
	{
		ActionMap amap = this.getActionMap();
		// The binding goes in the WHEN_FOCUSED map, so Escape acts only while this pane itself
		// holds keyboard focus, not while one of its child fields does.
		InputMap imap = this.getInputMap(WHEN_FOCUSED);

		amap.put("esc-action", new EAction (this)
			{
				public void runAction(ActionEvent e)
				{
					// Closes through the outer instance, because inside the anonymous EAction this
					// refers to the action, not the pane.
					VendorPurchases.this.closeWindow();
				}
			});

		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc-action");
	}
}
