/*
 * Presents the filter inputs for an outstanding gift card report and hands them to the gift
 * certificate routine as five slots. buildComponents builds branch, sort, expiration mode and date
 * fields, with today as the default for both dates. inputValueChanged ties the dates to the
 * expiration mode: choosing "Only" blanks both dates, and any other mode refills blank dates with
 * today. getParameterList reads the raw IDs in a slot order that differs from the on-screen order.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class GiftCertificateReport extends AbstractReportPane {

  private BranchInputField branchInput;
  private InputField       sortByInput;
  private InputField       expireInput;
  private DateInput        startDateInput;
  private DateInput        endDateInput;
   
  protected void buildComponents() {

    InputPanel panel = new InputPanel();
    
    this.setLayout(new BorderLayout(5, 5));
    this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

    branchInput = new BranchInputField("branches", 10, 1, false, false);    
    // The branch field is registered with the base pane as required, together with the message to
    // show when it is blank.
    addRequiredField(branchInput, "Branch(es) is required");    
    panel.add("Br/Tr/All", branchInput);

    // Sort choices are restricted to the listed columns, and "Gift Card #" is preselected.
    sortByInput = new InputField("sortByInput", 
                                new DataValidation(",Gift Card #,Sales Order,Customer,Issue Date,Expiration Date"),
                                 -1, 
                                 true);
    sortByInput.setValue("Gift Card #");
    panel.add("Sort By", sortByInput);   
    
    expireInput = new InputField("expireInput", 
        new DataValidation(",Include,Exclude,Only"),
         -1, 
         true); 
    // The listener is registered before setValue, which sends no change event, so setting
    // "Include" does not run inputValueChanged at build time.
    expireInput.addInputChangeListener(this);
    expireInput.setValue("Include");    
    panel.add("Do Not Expire", expireInput);
    
    startDateInput = new DateInput("startDate", true);
    // Both dates start on today's host date, converted through Tools.uniInt and back to a string.
    startDateInput.setDate(Tools.uniInt(ToolsDateTime.getHostDate()) + "");    
    panel.add("Start Date", startDateInput);

    endDateInput = new DateInput("endDate", true);
    endDateInput.setDate(Tools.uniInt(ToolsDateTime.getHostDate()) + "");
    panel.add("End Date", endDateInput);
    
    this.add(panel);
  }

  
  protected String getPhantomRoutine() {
    return "OE.PHR.GIFT.CERTIFICATE";
  }

  protected String getReportTitle() {
    return "Outstanding Gift Card Report";
  }
  

  /**
   * Reacts only to changes of the expiration field; events from other fields fall through without
   * effect.
   */
  public void inputValueChanged (InputChangeEvent event) {
    if (event.getSource().equals(expireInput)) {
      if (expireInput.getID().toString().equals("Only")) {
        // With "Only" selected, both dates are cleared so they are passed as empty slots.
        startDateInput.setDate("");
        endDateInput.setDate("");
      }
      else {
        // Only blank dates are refilled. For example, switching from Only to Include sets both
        // dates to today, while switching from Include to Exclude keeps dates the user typed.
        if (startDateInput.getID().equals("")) {
          startDateInput.setDate(Tools.uniInt(ToolsDateTime.getHostDate()) + "");
        }
        if (endDateInput.getID().equals("")) {
          endDateInput.setDate(Tools.uniInt(ToolsDateTime.getHostDate()) + "");
        }
      }
    }      
  }
  
  /**
   * The slot order is branch, expiration mode, start, end, then sort. Sort By sits second on
   * screen but goes fifth here, and the branch ID is passed as is.
   */
  public EDynArray getParameterList() {
    EDynArray parameters = new EDynArray();
    parameters.set(1, branchInput.getID());
    parameters.set(2, expireInput.getID());
    parameters.set(3, startDateInput.getID());
    parameters.set(4, endDateInput.getID());
    parameters.set(5, sortByInput.getID());
    return parameters;
  }

}
