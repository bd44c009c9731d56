/*
 * Builds a report form for a branch, a start and end date, a PO number and a file type, and sends
 * those values as parameters to the JS.PHR.PO.EXP routine. buildComponents creates the fields, so
 * getParameterList and inputValueChanged rely on it having run first. Only branch, start date and
 * file type are registered as required.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class JohnstoneCorpPODataExtract extends AbstractReportPane implements InputChangeListener, ActionListener {

	private BranchInputField branchField;
	private DateInput startDate, endDate;
	private InputField poNum,fileType;

	public JohnstoneCorpPODataExtract() {
		super("S");

	}
	
	protected void buildComponents() {
		initComponents();
	}
	
	/**
	 * PO Data Extract content cannot be printed.
	 * @return False
	 */
	public boolean hasPrintAbility() {
		return false;
	}
	
	/**
	 * Returns the name displayed as the window title.
	 * @return Title of the window - PO Data Extract
	 */
	protected String getReportTitle() {
		return "Johnstone Corp PO Data Extract";
	}

	/**
	 * Called when the input data on the panel change.  What actually changes 
	 * is being indicated by the InputChangeEvent's source.
	 * @param e The InputChangeEvent detailing which field changed.
	 */	
	public void inputValueChanged(InputChangeEvent e) {
		e.getNewID();
		if (e.getSource().equals(startDate)){
			// The start date is copied into the end date only while the end date is still empty,
			// so an end date the user chose is not overwritten.
			if (endDate.getID().equals("")){
				endDate.setValue(startDate.getValue());
			}
		}
	}
	
	public boolean runReportAllowed() {
		// Passes only when branch, start date and file type have values; end date and PO number
		// may be blank.
		return checkRequiredFields();
	}
	
	protected String getPhantomRoutine() {
		return "JS.PHR.PO.EXP";
	}
	
	protected EDynArray getParameterList() {
		EDynArray params = new EDynArray();
		params.set(1, branchField.getID());
		params.set(2, startDate.getID());
		params.set(3, endDate.getID());
		params.set(4, poNum.getID() + '\u00FD' + fileType.getID());
		
		return params;
	}
	
	protected void initComponents(){
		branchField = new BranchInputField("Branch", 10, 1, false, false);
		branchField.setAsInitialIDField(true);
		addRequiredField(branchField, "Branch is a required field.");
		
		startDate = new DateInput("Start Date", true);
		startDate.addInputChangeListener(this);
		addRequiredField(startDate, "Start Date is a required field.");
		
		endDate = new DateInput("End Date", true);
		
		poNum = new InputField("PONumber");
		fileType = new InputField("FileType",new Validation("D:DAILY\u00FDMONTHLY",""),-1,false);
        addRequiredField(fileType,"File Type is a required field.");
		
		this.setLayout(new BorderLayout());
		InputPanel info_panel = new InputPanel();
		info_panel.add(new JLabel("Branch/Territory/All"), branchField);
		info_panel.add(new JLabel("Start Date"), startDate);
		info_panel.add(new JLabel("End Date"), endDate);
		info_panel.add(new JLabel("PO #"), poNum);
		info_panel.add(new JLabel("File Type"), fileType);
		add(info_panel, BorderLayout.NORTH);
		// File type defaults to DAILY once the panel is built, so this required field starts
		// filled.
		fileType.setValue("DAILY");
		
	}
	
}
