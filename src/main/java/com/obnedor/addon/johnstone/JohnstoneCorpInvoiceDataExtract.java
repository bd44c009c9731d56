/*
 * Collects a branch, a date range, an optional invoice number and a file type, and passes them as
 * the parameter list to the JS.PHR.INV.EXP phantom routine. Only the start date has a change
 * listener, and it copies its value into the end date when the end date is empty. The report runs
 * only when the required fields are filled: branch, start date and file type. Printing is turned
 * off.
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

public class JohnstoneCorpInvoiceDataExtract extends AbstractReportPane implements InputChangeListener, ActionListener {

	private BranchInputField branchField;
	private DateInput startDate;
	private DateInput endDate;
	private InputField invoiceNum;
	private InputField fileType;

	public JohnstoneCorpInvoiceDataExtract() {
		super("S");

	}

	@Override
	protected void buildComponents() {
		this.initComponents();
	}

	@Override
	public boolean hasPrintAbility() {
		return false;
	}

	@Override
	protected String getReportTitle() {
		return "Johnstone Corp Invoice Data Extract";
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		/*
		 * Function that is called for input changed events.
		 * 
		 * @param e InputChangeEvent that has occured
		 */
		e.getNewID();

		// Only the start date registers this pane as a listener, so this is the one source acted
		// on.
		if (e.getSource().equals(this.startDate)) {
			// The end date is filled only when empty, so an end date the user already entered is
			// never overwritten.
			if (this.endDate.getID().equals("")) {
				this.endDate.setValue(this.startDate.getValue());
			}
		}
	}

	@Override
	public boolean runReportAllowed() {
		return this.checkRequiredFields();
	}

	@Override
	protected String getPhantomRoutine() {
		return "JS.PHR.INV.EXP";
	}

	@Override
	protected EDynArray getParameterList() {
		EDynArray params = new EDynArray();
		// Parameter positions 1 to 4 are branch, start date, end date, and the combined
		// invoice/file-type value.
		params.set(1, this.branchField.getID());
		params.set(2, this.startDate.getID());
		params.set(3, this.endDate.getID()); 
		// Invoice number and file type share one attribute
		params.set(4, this.invoiceNum.getID() + "\u00fd" + this.fileType.getID());
				
		return params;
	}

	protected void initComponents() {
		this.branchField = new BranchInputField("Branch", 10, 1, false, false);
		this.branchField.setAsInitialIDField(true);
		this.addRequiredField(this.branchField, "Branch is a required field.");

		this.startDate = new DateInput("Start Date", true);
		this.startDate.addInputChangeListener(this);
		this.addRequiredField(this.startDate, "Start Date is a required field.");

		// The end date is neither required nor listened to, so it may be sent empty.
		this.endDate = new DateInput("End Date", true);
		
		this.invoiceNum = new InputField("InvoiceNumber",null,14,true);
		// The file type is limited to the two listed choices.
		this.fileType = new InputField("FileType", new Validation("D:DAILY\u00fdMONTHLY", ""), -1, false);
		this.addRequiredField(this.fileType, "File Type is a required field.");
		this.setLayout(new BorderLayout());
		InputPanel info_panel = new InputPanel();

		info_panel.add(new JLabel("Branch/Territory/All"), this.branchField);
		info_panel.add(new JLabel("Start Date"), this.startDate);
		info_panel.add(new JLabel("End Date"), this.endDate);
		info_panel.add(new JLabel("Invoice #"), this.invoiceNum);
		info_panel.add(new JLabel("File Type"), this.fileType);
		this.add(info_panel, BorderLayout.NORTH);
		// Defaulting to DAILY means the required file-type check passes unless the user clears the
		// field.
		this.fileType.setValue("DAILY");
	}

}
