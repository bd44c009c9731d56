/*
 * Builds the input pane for the order broken tags report and keeps its fields consistent while the
 * user edits them. The pane listens to its own branch field, order type field and include-branch
 * check box. A branch change loads that branch's broken tag reasons from CONTROL.BR to drive the
 * reason field, and the check box can turn the reason field off. The order type picks customer or
 * vendor validation for the Customer/Vendor field. runReportAllowed requires only a branch, and
 * getParameterList packs nine numbered parameters for OE.PHR.BROKEN.TAGS.
 */
package com.obnedor.reports.orders;

import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

public class BrokenTags extends AbstractReportPane
{
	
	private BranchInputField branch;
	private InputField brokenTagReason;
	private DateInput startDate, endDate;
	private InputField orderType, selCN;
	private EclipseCheckBox includeBrokenOrderBranch;
	private EclipseRadioButtonGroup sort_by;
  
	public String getColumnSelectionPrefixCode()
  {
    return "BROKEN.TAGS";
  }   
  
	protected void buildComponents() {
	    this.setLayout(new BorderLayout());
	    buildNorth();
	    buildSouth();
	}
	
	protected String getPhantomRoutine()
	  {
	    return "OE.PHR.BROKEN.TAGS";
	  }
	
	protected String getReportTitle()
	  {
	    return "Order Broken Tags Report";
	  }
 
  public void inputValueChanged(InputChangeEvent evt)
  {
	 String newId = evt.getNewID();
	    if (evt.getSource() == branch) {
	    	// Choosing ALL leaves the reason field untouched; any single branch clears the old
	    	// reason, because the reason list is read per branch.
	    	if (newId.equals("ALL") == false) {
	    		brokenTagReason.setValue("");
	    		String reasonsValidation = getBrokenTagReasons();
	    		// When Tools.uniBoolean accepts the loaded list, the reason field becomes a D:,
	    		// list of those codes, the same form used for order type, unless the check box is
	    		// already ticked.
	    		if (Tools.uniBoolean(reasonsValidation))
	    		{
	    			//Only allow select order branch brokenTag switch if != ALL branches
	    			if (!includeBrokenOrderBranch.isSelected()) {
	    				brokenTagReason.setEnabled(true);
		    			brokenTagReason.setValidation(new Validation("D:,"+reasonsValidation, ""));		    			
		    			brokenTagReason.requestFocus();
	    			}	    			
	    		} else {
	    			// With no reasons for the branch, the field gets an empty validation and is
	    			// disabled, and focus moves on to the check box.
	    			brokenTagReason.setValidation(new Validation());
	    			brokenTagReason.setEnabled(false);	    	    			
	    			includeBrokenOrderBranch.requestFocus();
	    		}
	    	}
	    	
	    }else if(evt.getSource() == orderType) {
	    	selCN.requestFocus();
	    	// Sales orders use CustomerValidation(0, "MCU"), purchase and work orders use vendors,
	    	// and transfer orders use CustomerValidation with no arguments. Any other value clears
	    	// and disables the field and sends focus to the sort choice.
	    	if (newId.equals("Sales Order")) {
	    		selCN.setEnabled(true);
	    		selCN.setValue("");
	    		selCN.setValidation(new CustomerValidation(0, "MCU"));
	    	} else if (newId.equals("Purchase Order") || newId.equals("Work Order")) {
	    		selCN.setEnabled(true);
	    		selCN.setValue("");
	    		selCN.setValidation(new VendorValidation());
	    	} else if (newId.equals("Transfer Order")) {
	    		selCN.setEnabled(true);
	    		selCN.setValue("");
	    		selCN.setValidation(new CustomerValidation());
			} else {
				selCN.setValue("");
				selCN.setValidation(new Validation());
				selCN.setEnabled(false);
				sort_by.requestFocus();
			}
	    } else if (evt.getSource() == includeBrokenOrderBranch) {
	    	// Ticking the box clears and disables the reason field. Unticking reloads the branch's
	    	// reasons and keeps the field enabled only if Tools.uniBoolean accepts them.
	    	brokenTagReason.setValue("");
	    	if (includeBrokenOrderBranch.isSelected()) {
	    		brokenTagReason.setValidation(new Validation());
	    		brokenTagReason.setEnabled(false);
	    	} else {
	    		brokenTagReason.setEnabled(true);
	    		String reasonsValidation = getBrokenTagReasons();
	    		if (Tools.uniBoolean(reasonsValidation))
	    			brokenTagReason.setValidation(new Validation("D:,"+getBrokenTagReasons(), ""));
	    		else
	    			brokenTagReason.setEnabled(false);
	    	}
	    	startDate.requestFocus();
	    }
  }

protected boolean runReportAllowed()
  {
	  // Only the branch is checked; dates, reason, order type and customer/vendor may all be
	  // blank.
	  if (branch.getDisplayString().equals(""))
    {
    	showErrorMsg("Branch Field", branch);
      return false;
    }
    
    
    //All good, run it!
    return true;
  }
  
  private void showErrorMsg(String msg, EComponent comp) {
	  // The message is the field name followed by Must Be Entered, e.g. "Branch Field Must Be
	  // Entered", and focus then returns to that field.
	  EclipseOptionPane.showErrorMessage("showErrorMsg", this, msg+" Must Be Entered", getTitle());
	  comp.requestFocus();    	
     }
  
  private String getBrokenTagReasons() {
	  //find broken tag reasons defined for the order branch exclusively	  
		EDynArray  reasons = Tools.readRecord("CONTROL.BR", "BROKEN.TAG.REASON~"+this.branch.getDisplayString());
		String reasonsValidation = "";
		// Joins elements 1 through dcount()-1 with commas, then appends RF and API when dcount()
		// is above zero. Example: dcount() of 4 with a, b, c in elements 1 to 3 gives
		// a,b,c,RF,API; dcount() of 1 gives ,RF,API; dcount() of 0 gives an empty string.
		for(int x = 1; x < reasons.dcount(); x++) {
			reasonsValidation = reasonsValidation + reasons.get(x).toString();
			if (x < reasons.dcount() - 1) {
				reasonsValidation = reasonsValidation + ",";
			}
		}
		if (reasons.dcount() > 0) {
		  reasonsValidation = reasonsValidation + ",RF,API";
		}
		return reasonsValidation;		
  }
  
  protected EDynArray getParameterList()
  {
	  String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
	  String br_list = Tools.getBranchListParameter();
    	
	  // Positions 1 and 2 are branch list and display, 3 and 4 the date values, 5 the reason ID, 6
	  // to 8 order type, customer/vendor and sort choice, and 9 the check box state.
	  EDynArray parameter = new EDynArray();
      parameter.set(1, br_list);
      parameter.set(2, br_disp);
      parameter.set(3, startDate.getValue());
      parameter.set(4, endDate.getValue());
      parameter.set(5, brokenTagReason.getID());
      parameter.set(6, orderType.getValue());
      parameter.set(7, selCN.getValue());
      parameter.set(8, sort_by.getValue());
      parameter.set(9, includeBrokenOrderBranch.isSelected());
      return parameter;
  } 
  private void buildNorth() {
	    InputPanel input_panel = new InputPanel();

	    branch = new BranchInputField("Order Branch",20, 1,false,false);
	    // The pane registers itself so inputValueChanged hears branch changes; the check box and
	    // order type are registered the same way below.
	    branch.addInputChangeListener(this);
    	
  	    input_panel.add("Order Branch",branch);	    
  	  // Starts disabled with an empty validation; inputValueChanged enables it once a branch with
  	  // reasons is picked.
  	  brokenTagReason = new InputField("Broken Tag Reason", new Validation(), 35, true);
  	    brokenTagReason.setEnabled(false);
  	    input_panel.add("Broken Tag Reason", brokenTagReason);
  	    
  	    includeBrokenOrderBranch = new EclipseCheckBox("IncludeBrokenOrderBranch");
  	    includeBrokenOrderBranch.setEnterToTabMap(true);
  	    includeBrokenOrderBranch.addInputChangeListener(this);
  	    input_panel.add("Include Broken Tag Order Branch", includeBrokenOrderBranch);
  	    
      startDate = new DateInput("Start Date", true);	
      input_panel.add("Start Date", startDate);		
             
      endDate = new DateInput("End Date", true);
      input_panel.add("End Date", endDate);
   	  new StartEndDateVerifier(startDate, endDate, this);
      
   	  // The four order types listed here are matched by exact text in inputValueChanged.
   	  orderType = new InputField("Order Type",new Validation("D:,Sales Order,Purchase Order,Transfer Order,Work Order",""),14,true);		    
   	  orderType.addInputChangeListener(this);
   	  input_panel.add("Order Type", orderType);
     
   	  // Stays disabled until inputValueChanged sees a recognised order type.
   	  selCN = new InputField("Sel CN", new Validation(), 35, true);
   	  selCN.setEnabled(false);
   	  input_panel.add("Customer/Vendor", selCN);
	    add(input_panel,BorderLayout.NORTH);	      
	  }
  
  private void buildSouth() {
	    InputPanel input_panel = new InputPanel();
	    input_panel.setLayout(new GridLayout(1,1));
	    
	    String[] sort_by_sel = { "Branch","Date", "Order#" };
	    // The choices are Branch, Date and Order#, and getParameterList sends the selected value
	    // as parameter 8.
	    sort_by = new EclipseRadioButtonGroup("buildSouth", sort_by_sel, 3, 1, 
	        0, "Sort By",'B');	    
	    	    
	    input_panel.add(sort_by);
	    add(input_panel,BorderLayout.SOUTH);		  
	    
	  }
	
}
