/*
 * Collects document type, branch, date range, selection type and a reprint flag, and passes them
 * as six positional parameters to JS.PHR.TRANS.REPORT. inputValueChanged keeps the fields
 * consistent with the chosen type: 855 locks and clears the selection type and enables reprint,
 * 856 unlocks the selection type and clears reprint, and 810DS locks the selection type to
 * Payable. It also copies a date entered in one date field into the other when that one is blank.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JLabel;

/**
 * Inbound Document Reports.  Runs JS.PHR.TRANS.REPORT phantom
 */
public class JohnstoneInboundDocumentReports extends AbstractReportPane implements InputChangeListener{
	protected InputField docType;
	protected String mode = "855\u00fd856\u00fd810DS";
	protected String dispMode = "855 - Purchase Order Ack\u00fd856 - Advance Shipping Notice\u00fd810DS - Drop Ship Invoices";
	
	protected BranchInputField branchInput;
	protected DateInput startDate;
	protected DateInput endDate;
	
	protected InputField selType;
	protected String selTypeDisp = "PO\u00fdPayable\u00fdAll";
	protected EclipseCheckBox reprintAck;
	protected JLabel selectionlabel;
	
	public JohnstoneInboundDocumentReports (){
		super(AbstractReportPane.NO_SELECTION_TYPE);
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		Object src = e.getSource();
		// Each branch tests a different document type, so at most one of the three matches for a
		// given change.
		if (src.equals(docType) && (docType.getID().equals("855"))){
			selType.setEditable(false);
			selType.clearValue();
			reprintAck.setEnabled(true);
		}
		if (src.equals(docType) && (docType.getID().equals("856"))){
			selType.setEditable(true);
			selType.clearValue();
			
			reprintAck.setEnabled(false);
			reprintAck.setSelected(false);
		}
		if (src.equals(docType) && (docType.getID().equals("810DS"))){
			selType.setEditable(false);
			selType.setID("Payable");
			selType.setDisplayString("Payable");
			reprintAck.setEnabled(false);
			reprintAck.setSelected(false);
		}	
		// if only one date is entered, transfer it to the other date field.
		if(src.equals(startDate) && (endDate.getDisplayString().equals("")))
			endDate.setDate(startDate.getDate());
		if(src.equals(endDate) && (startDate.getDisplayString().equals("")))
			startDate.setDate(endDate.getDate());
	}
	

	
	@Override
	protected void buildComponents() {
		this.setTitle("Johnstone Inbound Document Reports");
		this.setLayout(new GridLayout(5,2));
		build();
	}
	
	protected void build() {	
		InputPanel input_panel = new InputPanel();
		JLabel typelabel = new JLabel("Document Type (855, 856 or 810DS)");
		docType = new InputField("docType", new DataValidation(new EDynArray(mode),new EDynArray(dispMode)), -1, true);
		docType.addInputChangeListener(this);
		branchInput = new BranchInputField("Branch",10, 1,false,false);
		branchInput.setAsInitialIDField(true);
		
		// Both dates start at today, so the copy in inputValueChanged only happens after one of
		// them has been cleared.
		startDate = new DateInput("start_end_date",new Date(),true);	
		startDate.addInputChangeListener(this);
		endDate = new DateInput("start_end_date",new Date(),true);	
		endDate.addInputChangeListener(this);
		// Both date fields must exist before the verifier is created over them.
		new StartEndDateVerifier(startDate,endDate,this);
		
		JLabel selectionlabel = new JLabel("Selection Type (PO/Payable/All)");
		selType = new InputField("selType", new DataValidation(new EDynArray(selTypeDisp)), -1,  true);
		selType.addInputChangeListener(this);
		// Selection type stays locked until a document type of 856 unlocks it.
		selType.setEditable(false);
		
		reprintAck = new EclipseCheckBox("Reprint Ack");
		reprintAck.setEnterToTabMap(true);
		reprintAck.addInputChangeListener(this);
		// Reprint stays disabled until 855 is chosen.
		reprintAck.setEnabled(false);
		
		input_panel.add(typelabel, docType);
		input_panel.add("Branch", branchInput);
		input_panel.add("Start Date",startDate);
		input_panel.add("End Date", endDate);
		input_panel.add(selectionlabel, selType);
		input_panel.add("Reprint Previous Acknowledgements",reprintAck);
		
		this.setLayout(new BorderLayout());
		this.add(input_panel);
	}	

	@Override
	protected String getPhantomRoutine() {
		return "JS.PHR.TRANS.REPORT";
	}
	

	@Override
	public boolean runReportAllowed() {
		// Branch and both dates are all required, and one error message covers any of them.
		if (branchInput.getID().equals("")
				|| startDate.getID().equals("")
				|| endDate.getID().equals("")){
			EclipseOptionPane.showErrorMessage("reportError",this,"You must select a branch, a start date, and an end date.","Error");
			return false;
		}
		else if (!selType.equals("") && docType.equals("855")){
			EclipseOptionPane.showErrorMessage("reportError",this,"Please check Document Type and Selection Types entered." +
					" The 855 document should not have a Selection Type.","Error");
			return false;
		}
		return true;
	}

	@Override
	protected String getReportTitle() {
		return " Johnstone Inbound Document Reports";
	}

	@Override
	protected EDynArray getParameterList() {
		EDynArray parameter = new EDynArray();
		// The branch ID is passed lowered as parameter 2.
		String brchs = Tools.lower(branchInput.getID());
		
		parameter.set(1,docType.getID());
		parameter.set(2,brchs);
		parameter.set(3,startDate.getID());
		parameter.set(4,endDate.getID());
		parameter.set(5,selType.getID());
		// Parameter 6 is the boolean result of the reprint test.
		parameter.set(6,((reprintAck.isSelected()) || (reprintAck.equals(""))));
		
		return parameter;
	}

}
