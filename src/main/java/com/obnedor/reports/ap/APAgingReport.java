/*
 * Lays out the A/P aging screen and builds its host parameter list. buildComponents reads a
 * control record to decide whether branch lookups are limited to authorised branches, sets both
 * dates to the host date and starts both branch fields at ALL. It also adds a Summary/Detail mode
 * group and a Pay-To/Ship-From vendor-level group. The mode buttons and the Sort By field both
 * report to this pane. Choosing Detail adds "Both" to the Display Branch choices. Changing Sort By
 * in summary mode clears Sort By and Display Branch when they disagree. getParameterList fills in
 * defaults for a blank as-of date or display branch before it packs the attributes.
 */
package com.obnedor.reports.ap;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
Implements the Aging report for A/P.
**/


public class APAgingReport
	extends AbstractReportPane
	implements ActionListener, InputChangeListener
{

	public APAgingReport()
	{
		super(NO_SELECTION_TYPE);
	}

	protected String getReportTitle()
	{
		return "A/P Aging Report";
	}

	/**
	 * The display list is rebuilt from the three base choices on every mode click, so "Both" is
	 * offered only while Detail is the last command received. For Detail, inserting at value 3
	 * gives Home, Purchase Branch, Both, None; the display field's current value is left as it is.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();

		EDynArray display_list = new EDynArray("Home" + '\u00fd' + "Purchase Branch" +'\u00fd' + "None");
		if(cmd.equals("Detail"))
		{
			display_list.insert(1,3,"Both");
		}
		display_validation.setDataList(display_list);
	}

	protected void buildComponents()
	{
		// The host date is kept in todays_date so getParameterList can refill a cleared as-of date
		// with the same value.
		todays_date = ToolsDateTime.getHostDate();
		as_of_date=new DateInput("AsOfDate",todays_date,true);
		aging_date=new DateInput("AgingDate",todays_date,true);

		EDynArray tst = Tools.readControlRecord("AR.AP.INQ.BRS"); // this is a AR ctl record, but it works for AP
		// null check just in case
		if (tst==null)
			tst = new EDynArray();
		// auth_brs_only is read from attribute 1 of the record. An absent record becomes an empty
		// array, so the flag then comes from an empty attribute.
		auth_brs_only = tst.toBoolean(1);

		// Passing !auth_brs_only as the fourth argument ties the lookup to the control record. The
		// same flag later sets allOK in getParameterList.
		vendor_home_branch=new BranchInputField("VendorHomeBranch", 25, true, !auth_brs_only, true); // not always auth_branches only
		vendor_home_branch.setSelectedBranchesToAll();
		vendor_home_branch.setDisplayString("ALL");

		inc_blank_home_branch=new EclipseCheckBox("IncVenHomeBr", "Include Vendors with Blank Home Branch", true);
		
		purchase_branch=new BranchInputField("PurchaseBranch", 10, true, !auth_brs_only, true);
		purchase_branch.setSelectedBranchesToAll();
		purchase_branch.setDisplayString("ALL");

		vendor_currency = new CurrencyInputField("VendorCurrency",true,true);
		report_currency = new CurrencyInputField("ReportCurrency",true,false);

		EDynArray display_list = new EDynArray("Home" + '\u00fd' + "Purchase Branch" +'\u00fd' + "None");
		// The validation is kept in a field so actionPerformed can swap its data list when the
		// mode changes.
		display_validation = new DataValidation(display_list,display_list);
		display_input = new InputField("DisplayBranch",display_validation,20,true);
		display_input.setValue("None");

		EDynArray sort_list = new EDynArray("Home Branch" + '\u00fd' + "Purchase Branch" +'\u00fd' + "Vendor");
		sortby_input = new InputField("SortBy",new DataValidation(sort_list,sort_list),20,true);
		sortby_input.setValue("Vendor");
		// Only Sort By gets this listener, so a mismatch is checked when Sort By changes, not when
		// Display Branch changes.
		sortby_input.addInputChangeListener(this);

		InputPanel pane1 = new InputPanel();
		pane1.add(new JLabel("As of Date"),as_of_date);
		pane1.add(new JLabel("Age as of"),aging_date);
		pane1.add(new JLabel("Vendor's Home Branches"),vendor_home_branch);
		pane1.add(inc_blank_home_branch);
		pane1.add(new JLabel("Purchase Branches"),purchase_branch);
		pane1.add(new JLabel("Vendor Currency"),vendor_currency);
		pane1.add(new JLabel("Report Currency"),report_currency);
		pane1.add("Display Branch",display_input);
		pane1.add("Sort By",sortby_input);

		summary_mode = new EclipseRadioButton("Mode","Summary");
		summary_mode.addActionListener(this);
		// Summary starts selected, which matches the three-choice display list built above without
		// "Both".
		summary_mode.setSelected(true);
		detail_mode = new EclipseRadioButton("Mode","Detail");
		detail_mode.addActionListener(this);
		ButtonGroup mode_buttons = new ButtonGroup();
		mode_buttons.add(summary_mode);
		mode_buttons.add(detail_mode);

		JPanel pane2 = new JPanel();
		TitledBorder title = new TitledBorder("Mode");
		title.setTitleJustification(TitledBorder.LEFT);
		pane2.setBorder(title);
		pane2.setLayout(new GridLayout(1,2));

		pane2.add(summary_mode);
		pane2.add(detail_mode);

		pay_to_mode = new EclipseRadioButton("Vendor Level","Pay-To");
		pay_to_mode.setSelected(true);
		ship_from_mode = new EclipseRadioButton("Vendor Level","Ship-From");
		ButtonGroup level_buttons = new ButtonGroup();
		level_buttons.add(pay_to_mode);
		level_buttons.add(ship_from_mode);

		JPanel pane3 = new JPanel();
		TitledBorder level_title = new TitledBorder("Vendor Level");
		level_title.setTitleJustification(TitledBorder.LEFT);
		pane3.setBorder(level_title);
		pane3.setLayout(new GridLayout(1,2));
		pane3.add(pay_to_mode);
		pane3.add(ship_from_mode);
		

		JPanel center_pane = new JPanel( new GridBagLayout() );
		// pane2 uses the constraints' starting cell, and gridx++ puts pane3 one column to its
		// right; weightx 1.0 shares the width between them.
		GridBagConstraints gc = Tools.createConstraints();

		gc.weightx = 1.0;
		gc.weighty = 0.0;


 		center_pane.add
			(
				pane2,
				gc
			);

		gc.gridx++;
		center_pane.add
			(
				pane3,
				gc
			);


		setLayout(new BorderLayout());
		add(pane1,BorderLayout.NORTH);
		add(center_pane,BorderLayout.SOUTH);

	}

	protected String getPhantomRoutine()
	{
		return "AP.PHR.AGING.PAY";
	}

	protected EDynArray getParameterList()
	{
		String quick = "";
		// The quick flag must be worked out before the next step fills the date. For example, a
		// blank as-of date gives quick "1" and the as-of date becomes today's date.
		if(as_of_date.getID().equals(""))
		{
			quick="1";
		}

		if(	as_of_date.getID().equals("")
		)
		{
			as_of_date.setDate(todays_date);
		}

		// A display branch left blank, for example after inputValueChanged cleared it, goes to the
		// host as "None".
		if(display_input.getID().equals(""))
		{
			display_input.setValue("None");
		}

		// allOK is "1" when branch lookups are not limited to authorised branches and empty when
		// they are. It is passed to both branch display parameters.
		String allOK = "1";
		if (auth_brs_only)
		{
			allOK = "";
		}

		// The "1" and "2" arguments keep the home-branch and purchase-branch selections apart, so
		// each list parameter is paired with its own display string.
		String br_disp1 = Tools.getBranchDisplayParameter(vendor_home_branch.getDisplayString(),"1","1",allOK);
		String br_list1 = Tools.getBranchListParameter("1");
		String br_disp2 = Tools.getBranchDisplayParameter(purchase_branch.getDisplayString(),"2","1",allOK);
		String br_list2 = Tools.getBranchListParameter("2");


		// 1 - as of date
		// 2 - age as of date
		// 3 - home branch list
		// 4 - home branch display string
		// 5 - include blank home branch (boolean)
		// 6 - purchase branch list
		// 7 - purchase branch display string
		// 8 - summary mode
		// 9 - quick mode
		// 10 - vendor currency
		// 11 - report currency
		// 12 - sort by
		// 13 - display branch
		// 14 - vendor level

		EDynArray param_list = new EDynArray();

		param_list.set(1,as_of_date.getID());
		param_list.set(2,aging_date.getID());
		param_list.set(3,br_list1);
		param_list.set(4,br_disp1);
		param_list.set(5,inc_blank_home_branch.isSelected());
		param_list.set(6,br_list2);
		param_list.set(7,br_disp2);
		// Attribute 8 is set to "S" only in summary mode; in detail mode it is left unset.
		if (summary_mode.isSelected())
		{
			param_list.set(8,"S");
		}
		param_list.set(9,quick);
		param_list.set(10,vendor_currency.getID());
		param_list.set(11,report_currency.getID());
		param_list.set(12,sortby_input.getID());
		param_list.set(13,display_input.getID());
		// Exactly one vendor-level button is selected through the group, so attribute 14 is always
		// either Pay-To or Ship-From.
		if (pay_to_mode.isSelected())
		{
			param_list.set(14,"Pay-To");
		}
		else
		{
			param_list.set(14,"Ship-From");
		}
		
		return param_list;

	}

	protected boolean runReportAllowed()
	{
		// Display Branch is not checked here because getParameterList turns a blank value into
		// "None". A Sort By cleared by inputValueChanged does stop the run here.
		if(purchase_branch.getID().equals(""))
		{
			showErrorMsg("Purchase Branches");
			purchase_branch.requestFocus();
			return false;
		}

		if(vendor_home_branch.getID().equals(""))
		{
			showErrorMsg("Vendor's Home Branches");
			vendor_home_branch.requestFocus();
			return false;
		}

		if(sortby_input.getID().equals(""))
		{
			showErrorMsg("Sort By");
			sortby_input.requestFocus();
			return false;
		}

		return true;
	}

	private void showErrorMsg(String field_name)
	{
		// The message reads "<field> is required and must be filled in" and uses the pane's title.
		EclipseOptionPane.showErrorMessage(
				"showErrorMsg",
				this,
				field_name + " is required and must be filled in",
				getTitle());
	}

	/**
	 * This listens only to Sort By. In summary mode, once a real display branch has been picked,
	 * Sort By must either be "Vendor" or match the display branch ("Home Branch" matches "Home"). For example, sorting by "Home
	 * Branch" while displaying "Purchase Branch" clears both fields.
	 */
	public void inputValueChanged(InputChangeEvent ev)
	{
		// The new ID is taken from the event, while the display branch is read from its field as
		// it stands now.
		String sort_id = ev.getNewID();
		String disp_id = display_input.getID();

		if
			(summary_mode.isSelected() &&
				!sort_id.equals("Vendor") &&
				!disp_id.equals("None") &&
				!disp_id.equals("")&&
				!sort_id.equals(disp_id) &&
				!(sort_id.equals("Home Branch") && disp_id.equals("Home")))
		{
			EclipseOptionPane.showErrorMessage(
				"inputValueChanged",
				this,
				"Display branch must match the sort by.");
			// Both fields are cleared, so the user must pick Sort By again before runReportAllowed
			// lets the report run.
			sortby_input.setValue("");
			display_input.setValue("");
		}
	}

	protected DateInput as_of_date;
	protected DateInput aging_date;
	protected BranchInputField vendor_home_branch;
	protected EclipseCheckBox inc_blank_home_branch;
	protected BranchInputField purchase_branch;
	protected EclipseRadioButton detail_mode;
	protected EclipseRadioButton summary_mode;
	protected EclipseRadioButton pay_to_mode;
	protected EclipseRadioButton ship_from_mode;
	protected InputField vendor_currency;
	protected InputField report_currency;
	protected InputField display_input;
	protected InputField sortby_input;
	protected DataValidation display_validation;

	protected String todays_date;

	/**
	 * Starts as true so branch lookups default to authorised branches until buildComponents reads
	 * the control record.
	 */
	protected boolean auth_brs_only = true;

}
