/*
 * A report pane for aged unbilled stock receipts that sends 13 parameters to the phantom routine
 * UBAP.PHR.AGING. buildComponents reads attribute 1 of the control record AR.AP.INQ.BRS into
 * auth_brs_only. That flag feeds the two branch inputs and decides whether "ALL" is passed as
 * allowed when the branch parameters are built. The dates, branch choices, yes/no flags, mode,
 * sort, vendor level and credit option all get defaults. runReportAllowed reports every blank
 * required field in one message before getParameterList runs.
 */
package com.obnedor.reports.ap;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JLabel;

public class UBAPStockReceiptsReport extends AbstractReportPane implements ActionListener {
	
	/**
	 * The data-through and aging dates both start at today's date, in the internal format.
	 */
	protected DateInput as_of_date;
	protected DateInput aging_date;
	protected BranchInputField vendor_home_branch;
	protected InputField include_blank_branch;
	protected InputField include_freight_vendors;
	protected BranchInputField purchase_branch;
	protected EclipseRadioButton frtmode_yes;
	protected EclipseRadioButton frtmode_no;
	protected EclipseRadioButton sort_payto;
	protected EclipseRadioButton sort_shipfrom;
	protected EclipseRadioButton include_type;
	protected EclipseRadioButton exclude_type;
	protected EclipseRadioButton only_type;
	protected EclipseRadioButton detail;
	protected EclipseRadioButton summary;
	protected DataValidation display_validation;
	protected InputField sum_detail;
	protected InputField sort_by;
	protected InputField vendor_level;
	protected InputField credit_options;
	
	public UBAPStockReceiptsReport() {
		super("P");
	}
	
	public String getReportTitle (){
		return "Aged Unbilled Stock Receipts Report";
	}
		
	protected void buildComponents() {
		String todays_date = ToolsDateTime.convertDateJavaToEclipse(new Date());
		as_of_date = new DateInput("DataThrough", todays_date, true);
		aging_date = new DateInput("AgingDate", todays_date, true);
		aging_date.setAsInitialIDField(true);
		
		// Control record decides whether only authorized branches may be chosen
		EDynArray tst = Tools.readControlRecord("AR.AP.INQ.BRS");
		// A missing control record is replaced by an empty EDynArray so that toBoolean can still
		// be called on it.
		if(tst == null){
			tst = new EDynArray();
		}
		auth_brs_only = tst.toBoolean(1);
		
		// Both branch inputs get the inverted auth_brs_only flag as their fourth argument, and
		// both start with all branches shown as "ALL".
		vendor_home_branch = new BranchInputField("HomeBranch", 10, 1, !auth_brs_only, false);
		vendor_home_branch.setSelectedBranchesToAll();
		vendor_home_branch.setDisplayString("ALL");
		
		include_blank_branch = new InputField("IncludeHomeBranch", new YNValidation(), 10, true);
		// Yes/no fields store "1" or "0" as the ID with "Yes" or "No" for display; blank home
		// branches are included by default and freight vendors excluded.
		include_blank_branch.setValue("1", "Yes");
		
		purchase_branch = new BranchInputField("PurchaseBranch", 10, 1, !auth_brs_only, false);
		purchase_branch.setSelectedBranchesToAll();
		purchase_branch.setDisplayString("ALL");
		purchase_branch.setIsRequired(true);
				
		include_freight_vendors = new InputField("IncludeFreightVendors", new YNValidation(), 10, true);
		include_freight_vendors.setValue("0", "No");
		
		// The mode ID is the full word, but getParameterList sends only its first letter.
		sum_detail = new InputField("Mode", new DataValidation(",Summary,Detail"), 10, true);
		sum_detail.setDisplayString("Summary");
		sum_detail.setID("Summary");
		sum_detail.setIsRequired(true);
		
		sort_by = new InputField("SortBy", new DataValidation(",Home Branch,Buy Branch,Vendor"), 12, false);
		sort_by.setValue("Vendor", "Vendor");
		sort_by.setIsRequired(true);
		
		vendor_level = new InputField("VendorLevel", new DataValidation(",Ship-From,Pay-To"), 7, false);
		vendor_level.setDisplayString("Pay-To");
		vendor_level.setID("Pay-To");
		vendor_level.setIsRequired(true);
		
		// The credit option defaults to Include. It is not marked required and runReportAllowed
		// does not check it.
		credit_options = new InputField("CreditOptions", new DataValidation(",Include,Exclude,Only"), 7, false);
		credit_options.setDisplayString("Include");
		credit_options.setID("Include");
        
        InputPanel pane1 = new InputPanel();

		pane1.add(new JLabel("Data Through"), as_of_date);
		pane1.add(new JLabel("Age as of"), aging_date);
		pane1.add(new JLabel("Home Branches"), vendor_home_branch);
		pane1.add("Include blank home branch", include_blank_branch);
		pane1.add(new JLabel("Buy Branches"), purchase_branch);
		pane1.add(new JLabel("Detail/Summary"), sum_detail);
		pane1.add(new JLabel("Sort By"), sort_by);
		pane1.add("Include freight vendors", include_freight_vendors);
		pane1.add("Credits (Include/Exclude/Only)", credit_options);
		pane1.add("Vendor Level", vendor_level);
		
		setLayout(new BorderLayout());
		add(pane1, BorderLayout.NORTH);
	}
	
	protected String getPhantomRoutine() {
		return "UBAP.PHR.AGING";
	}
	protected EDynArray getParameterList() {
		EDynArray param_list = new EDynArray();
		
		// "ALL" branches are only accepted when access is not limited to authorized branches
		String allOK = "1";
		// "1" is passed when any branch may be chosen and an empty string when access is limited
		// to authorized branches.
		if (auth_brs_only) {
			allOK = "";
		}
		// The second argument ties each display to its list: "1" for home branches, "2" for buy
		// branches, matching the getBranchListParameter calls that follow.
		String br_disp1 = Tools.getBranchDisplayParameter(vendor_home_branch.getDisplayString(), "1", "1", allOK);
		String br_list1 = Tools.getBranchListParameter("1");
		
		String br_disp2 = Tools.getBranchDisplayParameter(purchase_branch.getDisplayString(), "2", "1", allOK);
		String br_list2 = Tools.getBranchListParameter("2");
		
		param_list.set(1, as_of_date.getID());
		param_list.set(2, aging_date.getID());
		param_list.set(3, br_list1);
		param_list.set(4, br_disp1);
		param_list.set(5, include_blank_branch.getID());
		param_list.set(6, br_list2);
		param_list.set(7, br_disp2);
		// Only the initial letter is sent, so "Summary" becomes "S" and "Detail" becomes "D".
		param_list.set(8, sum_detail.getID().substring(0, 1));
		param_list.set(9, include_freight_vendors.getID());
		param_list.set(10, credit_options.getID());
		param_list.set(11, getSelectionCriteria());
		param_list.set(12, sort_by.getID());	
		param_list.set(13, vendor_level.getID());
		return param_list;
	}
	
	/*The fields are checked for whether they have values.  
	 * If anyone of them does not have values,
	 * an error message is shown.
	*/
	protected boolean runReportAllowed(){
		boolean reportAllowed=true;
		String input_errors="";
		// This placeholder is replaced as soon as any blank field is found, and it is only focused
		// when at least one error exists.
		InputField return_inp=new InputField("returnInput");
		
		// Each blank field adds its own line and overwrites the focus target, so focus goes to the
		// last blank in check order. If Sort By and Vendor Level are both blank, the message lists
		// both and Vendor Level gets focus.
		if(sort_by.getDisplayString().equals("")){input_errors +="Sort By\n";return_inp=sort_by;}
		
		if(purchase_branch.getDisplayString().equals("")){input_errors +="Buy Branches\n";return_inp=purchase_branch;}
		
		if(sum_detail.getDisplayString().equals("")){input_errors +="Report Format\n";return_inp=sum_detail;}
		
		if(vendor_level.getDisplayString().equals("")){input_errors +="Vendor Level\n";return_inp=vendor_level;}
		
		if(!input_errors.equals("")){
			this.showErrorMsg(input_errors);
			return_inp.requestFocus();
			reportAllowed=false;
		}
		return reportAllowed;
	}
	
	private void showErrorMsg(String field_name) {
		// The text is the newline-separated list of blank field names followed by " is required
		// and must be filled in", and the window title is used as the dialog title.
		EclipseOptionPane.showErrorMessage("ubap_required", this,field_name +
				" is required and must be filled in", getTitle());
			
	}
	
	
	
	
	// Whether branch selection is limited to the user's authorized branches
	protected boolean auth_brs_only = true;
	
		
}
