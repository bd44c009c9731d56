/*
 * A report pane built on AbstractReportPane that asks for a branch, a start and end date, and a
 * Detail or Summary mode, then runs the phantom routine AP.PHR.PURCH.DIST. runReportAllowed stops
 * the run at the first blank field. getParameterList then packs the field IDs, the branch display
 * text, the mode word and the superclass selection criteria into attributes 1 to 6.
 */
package com.obnedor.reports.ap;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class PayablesDistributionReport extends AbstractReportPane{
    private BranchInputField branch_field;
    private DateInput start_date;
    private DateInput end_date;
    private EclipseRadioButton detail;
    private EclipseRadioButton summary;
    
    public PayablesDistributionReport(){
        // The superclass takes the code "P", passed unchanged by the other report panes in this
        // package.
        super("P");
    }
    
    protected void buildComponents(){
        setLayout(new BorderLayout());
        
        branch_field = new BranchInputField("Branch", 10, 1, false, false);
        // The branch is marked as the initial ID field of the pane.
        branch_field.setAsInitialIDField(true);
        
        start_date = new DateInput("StartDate",new Date(),true);
        // The start date's ID is also set to today through convertDateJavaToEclipse, so its ID
        // holds today's date before the user edits it.
        start_date.setID(ToolsDateTime.convertDateJavaToEclipse((new Date())));
        end_date = new DateInput("EndDate",new Date(),true);
        // The verifier attaches itself to the two date fields
        new StartEndDateVerifier(start_date, end_date, true, this);
        
        InputPanel ip = new InputPanel();
        
        ip.add(new JLabel("Branch/Territory"), branch_field);
        ip.add(new JLabel("Start Date"), start_date);
        ip.add(new JLabel("End Date"), end_date);
        
        // Both buttons share the name "Mode". The ButtonGroup makes them exclusive, and Detail is
        // preselected, so exactly one is always selected.
        detail = new EclipseRadioButton("Mode", "Detail");
        summary = new EclipseRadioButton("Mode", "Summary");
        
        ButtonGroup buttons1 = new ButtonGroup();
        buttons1.add(detail);
        buttons1.add(summary);
        detail.setSelected(true);
        
        TitledBorder border = new TitledBorder("Mode");
		border.setTitleJustification(TitledBorder.LEFT);
		
		JPanel but_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		but_panel.setBorder(border);
		
		but_panel.add(detail);
		but_panel.add(summary);
		
        add(ip, BorderLayout.NORTH);
        add(but_panel, BorderLayout.CENTER);
    }
    
    protected String getPhantomRoutine(){
        return "AP.PHR.PURCH.DIST";
    }
    
    protected String getReportTitle(){
        return "Payables Distribution Report";
    }
    
    /**
     * The checks run in the order branch, start date, end date, and stop at the first blank. If
     * both the branch and the start date are blank, only the branch message appears and the branch
     * gets focus.
     */
    public boolean runReportAllowed() {
        
        if (branch_field.getID().equals("")) {
            showErrorMsg("Branch field");
            branch_field.requestFocus();
            return false;
        }
        
        if (start_date.getID().equals("")) {
            showErrorMsg("Start date field");
            start_date.requestFocus();
            return false;
        }
        
        if (end_date.getID().equals("")) {
            showErrorMsg("End date field");
            end_date.requestFocus();
            return false;
        }
        return true;
    }
    
    public void showErrorMsg(String what_error) {
        // For "Start date field" the text reads "Start date field must not be blank!", and the
        // window title is used as the dialog title.
        EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " must not be blank!", getTitle());
	}
    
    public EDynArray getParameterList(){
        // The attribute positions 1 to 6 form the contract with the phantom routine: start date,
        // end date, branch ID, branch display string, mode word, selection criteria.
        EDynArray list1 = new EDynArray();
        
        list1.set(1,start_date.getID());
        list1.set(2, end_date.getID());
        list1.set(3,branch_field.getID());
        list1.set(4,branch_field.getDisplayString());
        // Because the button group keeps one button selected, "Summary" is sent whenever Detail is
        // not selected.
        if (detail.isSelected()){
            list1.set(5,"Detail");
        }else
            list1.set(5,"Summary");
        list1.set(6,getSelectionCriteria());
        return list1;
    }
    
}
