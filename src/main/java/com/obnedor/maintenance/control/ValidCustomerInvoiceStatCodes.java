/*
 * Edits a control record of customer invoice status codes, keeping one value position per code
 * across parallel attributes: code, description, aging bucket, six exclusion flags, message and
 * default cash receipt variance types. buildUI reads the record and copies it into newRec, so
 * controlRec keeps the values as read for the later update. Changing the status code field makes
 * buildData load that code's position into the fields, and every other field change writes all
 * fields back into newRec at codePos. The File menu's add and delete actions insert or remove a
 * position. saveImpl writes newRec against the record as read.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ValidCustomerInvoiceStatCodes extends ControlRecordEditor {

	/**
	 * Carries the current code and drives reloading; its validation list is rebuilt from attribute
	 * 1 of newRec after each add or delete.
	 */
	private InputField statusCodeInput;
	private InputField statusDescInput;
	private InputField bucketInput;
	private InputField custInvoiceInput;
	private EclipseCheckBox custCreditChk;
	private EclipseCheckBox serviceChargeChk;
	private EclipseCheckBox avgWeightedDaysChk;
	private EclipseCheckBox autoPostChk;
	private EclipseCheckBox statementPrintChk;
	private EclipseCheckBox statementTotChk;
	
	private EclipseCheckBox discountCheck;
	private EclipseCheckBox taxCheck;
	private EclipseCheckBox freightCheck;
	private EclipseCheckBox handlingCheck;
	private EclipseCheckBox overPayCheck;
	private EclipseCheckBox duplicateCheck;
	
	private static final String VAR_TYPE_DISCOUNT = "Discount";
	private static final String VAR_TYPE_TAX 	  = "Tax";
	private static final String VAR_TYPE_FREIGHT  = "Freight";
	private static final String VAR_TYPE_HANDLING = "Handling";
	private static final String VAR_TYPE_OVERPAY  = "Over Pay";
	private static final String VAR_TYPE_DUPLICATE = "Duplicate";
	
	private DataValidation bucketListValidator;
	/**
	 * Working copy that all edits go to; controlRec stays unchanged so the update can compare old
	 * and new.
	 */
	private EDynArray newRec;
	private EDynArray controlRec;
	private EDynArray bucketList;
	
	/**
	 * Value position of the current status code within each attribute of newRec; below 1 means no
	 * code is loaded and edits are not stored.
	 */
	private int codePos;
	
	protected boolean changed;
	
	private EMenu[] menus;	

	private static final String CLASS_NAME = ValidCustomerInvoiceStatCodes.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	private static final String DELETE_ACT = "Delete Status Code";
	private static final String ADD_ACT = "Add New Code";
	
			
	/**
	 * Attribute numbers in the record; each status code keeps its values at the same value
	 * position in every attribute.
	 */
	private static final int STAT_ID_ATB 	= 1;
	private static final int DESCRIP_ATB	= 2; 
	private static final int BUCKET_ATB  	= 3;
	private static final int CUST_CRDT_ATB 	= 4;
	private static final int SERV_CHRG_ATB 	= 5;
	private static final int CUST_INV_ATB 	= 6;
	private static final int AVG_WGHT_ATB 	= 7;
	private static final int AUTO_POST_ATB 	= 8;
	private static final int STATE_PRNT_ATB	= 9;
	private static final int STATE_TOT_ATB	= 10;
	private static final int DEF_CASH_ATB 	= 11;

	@Override
	protected JPanel buildUI() {
		controlRec = Tools.readControlRecord("",
				"VALID.USER.INV.STATUSES", false);

		// Copies the record so edits do not touch controlRec.
		newRec = new EDynArray(controlRec);

		EDynArray bucketListValues = new EDynArray();

		try {
			// Asks the subroutine for the bucket names with argument 1 set to 1, and reads the
			// result from argument 0.
			EclipseSubroutine subr = new EclipseSubroutine("AR.AGING.BUCKET.NAMES", 2);
			subr.setArg(1, 1);
			subr.call();

			bucketList = new EDynArray(subr.getArg(0));
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine AR.AGING.BUCKET.NAMES.", e);
		}

		// Builds parallel lists of stored value and label, with entry 0 as the normal case, so
		// three names give values 0 to 3 and labels such as "Force to " plus the second name for
		// value 2.
		for (int i = 0; i <= bucketList.dcount(); i++) {

			if (i == 0) {
				bucketListValues.append(1, i);
				bucketListValues.append(2, "Normal Calculation");

			} else {
				bucketListValues.append(1, i);
				bucketListValues.append(2, "Force to " + bucketList.get(i).toString());
			}

		}
		bucketListValidator = new DataValidation(bucketListValues.get(1), bucketListValues.get(2));

		InputPanel myPanel = new InputPanel();
		// Wraps the code field list and the side-by-side checkbox panels; the fields must exist
		// before buildData or the listeners run.
		myPanel.add(createInputPanel(), 1);
		InputPanel chkPanel = new InputPanel();		
		chkPanel.setLayout(new GridLayout(0,2));
		
		chkPanel.add(createCheckPanel());
		chkPanel.add(createVarianceTypePanel());
		
		myPanel.add(chkPanel, 5);
		setTitle("Valid Customer Invoice Status Codes");
		

		return myPanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Lets the base editor handle its own commands first; only the two menu actions are
		// dispatched here, and each marks the record as changed.
		super.actionPerformed(e);
		String cmd = e.getActionCommand();
		if (cmd == DELETE_ACT) {
			deleteStatCode();
			changed = true;
		} else if (cmd == ADD_ACT) {
			addStatCode();
			changed = true;
		}
	}
	
	private void deleteStatCode()
	{
		int option = EclipseOptionPane.showConfirmDialog("ConfirmDelete",  this, "Are you sure you want to delete this Status Code?", "Confirm Delete", EclipseOptionPane.YES_NO_OPTION);

		if (option == EclipseOptionPane.YES_OPTION)
		{
			// Removes the current position from every attribute so the remaining codes keep their
			// values aligned.
			for (int i = 1; i <= newRec.dcount(); i++) {
				newRec.delete(i, codePos);
			}
			clearAllFields();
			// Steps back to the previous code unless the first one was deleted; buildData then
			// loads whatever now sits at codePos and asks for a new code if none is left.
			if (codePos > 1)
				codePos--;
			statusCodeInput.setValidation(new DataValidation(newRec.get(1)));
			statusCodeInput.setValue(newRec.get(1, codePos));
			statusCodeInput.requestFocus();
			
			buildData();
		}
	}	
	
	private void addStatCode(){
		// Uppercases and trims the entry; an empty entry cancels the add.
		String newCode = EclipseOptionPane.showInputDialog("NewStatusInput",  this, "New Status Code ID").get(1).toString().toUpperCase().trim();
		if (!newCode.equals("")) {
			if (newCode.length() > 4) {
				// Only the first four characters are kept, matching the field width, and the check
				// below runs on them, so "AB-CD" becomes "AB-C" and is rejected.
				newCode = newCode.substring(0, 4);
			}
			if (Pattern.compile("^[A-Za-z0-9]+$").matcher(newCode).matches())
				{
				// When the code is absent the result is not positive and its negation is used as
				// the position where the new code is inserted.
				codePos= newRec.locate(newCode, 1, 1);
				if (codePos<1) 
				{
					clearAllFields();
					codePos*= -1;
					newRec.set(1, codePos, newCode);
					// Refreshes the field's list so the new code is accepted before it is set.
					statusCodeInput.setValidation(new DataValidation(newRec.get(1)));
					statusCodeInput.setValue(newCode);
					bucketInput.requestFocus();
					buildData();
				}
				else
				{
					EclipseOptionPane.showMessageDialog("ExistingCode", this, "Status Code already exists!");
					statusCodeInput.setValue(newRec.get(1, codePos).toString());					
					buildData();
					statusCodeInput.requestFocus();
				}
			}
			else
			{
				EclipseOptionPane.showMessageDialog("InvalidCode", this, "Invoice Status Codes must be Alpha Numeric!");
				// Asks again until a valid code is entered or the prompt is left empty.
				addStatCode();
			}
		}
	}
	private JPanel createTitledBox(String title, Component comp) {
		JPanel p = new JPanel(new BorderLayout());

		if (comp != null) {
			p.add(comp, BorderLayout.CENTER);
		}

		p.setBorder(BorderFactory.createTitledBorder(title));

		return p;
	}

	protected InputPanel createInputPanel() {
		// Accepts only codes from the control record at first; the validation is replaced by
		// newRec's code list after an add or delete.
		statusCodeInput = new InputField("StatusCodeInput", new ControlValidation(
				"VALID.USER.INV.STATUSES"), 4, false);
		
        statusCodeInput.setPreferredWidth(4);
		statusCodeInput.addInputChangeListener(this);
		statusCodeInput.setAsInitialIDField(true);
		
		statusDescInput = new InputField("StatusDesciptionInput", null, 35, true);
		statusDescInput.setPreferredWidth(25);
		statusDescInput.addInputChangeListener(this);
		
		// Shows the bucket labels built in buildUI while storing the bucket number.
		bucketInput = new InputField("BucketInput", bucketListValidator, 18, true);
		bucketInput.setPreferredWidth(18);		
		bucketInput.addInputChangeListener(this);
		
		custInvoiceInput = new InputField("CustomerInvoiceInput", null, 35, true);
		custInvoiceInput.setPreferredWidth(25);
		custInvoiceInput.addInputChangeListener(this);
		
		InputPanel ip = new InputPanel();
		InputPanel gridPanel = new InputPanel();
		
		gridPanel.setLayout(new GridLayout(2,2,2,2));
		
		gridPanel.add(createTitledBox("Status Code", statusCodeInput));
		gridPanel.add(createTitledBox("Description", statusDescInput));
		gridPanel.add(createTitledBox("Bucket to Use for Aging", bucketInput));
		gridPanel.add(createTitledBox("Customer Invoice Status Message", custInvoiceInput));

		ip.add(gridPanel);
		return ip;
	}
	
	protected InputPanel createVarianceTypePanel() {
		InputPanel chkPanel = new InputPanel();	
		
		// The trailing spaces in the label widen this box and set the column width for the other
		// boxes.
		discountCheck = new EclipseCheckBox("DiscountCheck", "Discount                                          ");
		discountCheck.addInputChangeListener(this);
		
		chkPanel.add(discountCheck);	
		
		taxCheck = new EclipseCheckBox("TaxCheck", "Tax");
		taxCheck.addInputChangeListener(this);
		chkPanel.add(taxCheck);
		
		freightCheck = new EclipseCheckBox("FreightCheck", "Freight");
		freightCheck.addInputChangeListener(this);
		chkPanel.add(freightCheck);
		
		handlingCheck = new EclipseCheckBox("HandlingCheck", "Handling");
		handlingCheck.addInputChangeListener(this);
		
		chkPanel.add(handlingCheck);
		
		overPayCheck = new EclipseCheckBox("OverPayCheck", "Over Pay");
		overPayCheck.addInputChangeListener(this);
		chkPanel.add(overPayCheck);
		
		duplicateCheck = new EclipseCheckBox("DuplicateCheck", "Duplicate");
		duplicateCheck.addInputChangeListener(this);
		
		chkPanel.add(duplicateCheck);
		
		InputPanel ip = new InputPanel();
		ip.add(createTitledBox("Default for Cash Receipt Variance Type:", chkPanel));
		ip.setLayout(new FlowLayout(FlowLayout.LEADING));
		return ip;
	}
	
	protected InputPanel createCheckPanel() {
		InputPanel chkPanel = new InputPanel();	
	
		custCreditChk = new EclipseCheckBox("CustomerCreditCheck", "Customer's Credit Limit Calculations");
		custCreditChk.addInputChangeListener(this);
		chkPanel.add(custCreditChk);
		
		serviceChargeChk = new EclipseCheckBox("ServiceChargeCheck", "Service Charge Calculations");
		serviceChargeChk.addInputChangeListener(this);
		chkPanel.add(serviceChargeChk);
		
		avgWeightedDaysChk = new EclipseCheckBox("AverageWeightedDaysCheck", "Average Weighted Days to Pay Calculations");
		avgWeightedDaysChk.addInputChangeListener(this);
		chkPanel.add(avgWeightedDaysChk);
		
		autoPostChk = new EclipseCheckBox("AutoPostCheck", "Auto Posting Function in Cash Receipts");
		autoPostChk.addInputChangeListener(this);
		chkPanel.add(autoPostChk);
		
		statementPrintChk = new EclipseCheckBox("StatementPrintCheck", "Statement Printing");
		statementPrintChk.addInputChangeListener(this);
		chkPanel.add(statementPrintChk);
		
		statementTotChk = new EclipseCheckBox("StatementTotalCheck", "Statement Totals");
		statementTotChk.addInputChangeListener(this);
		
		chkPanel.add(statementTotChk);
		
		InputPanel ip = new InputPanel();
		ip.add(createTitledBox("Exclude Invoices with this Status Code from:", chkPanel));
		ip.setLayout(new FlowLayout(FlowLayout.LEADING));
		return ip;
	}
	
	protected void buildData() {
		// Finds the code typed in the status code field; an unknown code falls through to the add
		// prompt.
		codePos = newRec.locate(statusCodeInput.getID(), 1, 1);
		if (codePos>0)
		{
			statusDescInput.setValue(newRec.get(DESCRIP_ATB, codePos).toString());
			// Picks the label at bucket number plus one, since the display list starts at 1; a
			// stored 2 shows entry 3, "Force to " plus the second bucket name.
			bucketInput.setValue(newRec.get(BUCKET_ATB, codePos).toString(),bucketListValidator.getDisplayList().get(1, newRec.get(BUCKET_ATB, codePos).toInt() + 1).toString());
			custInvoiceInput.setValue(newRec.get(CUST_INV_ATB, codePos).toString());
			// Variance types are stored as joined names and read back by substring, so each box is
			// set when its name appears anywhere in the text.
			String varianceTypes = newRec.get(DEF_CASH_ATB, codePos).toString();
			discountCheck.setSelected(varianceTypes.contains(VAR_TYPE_DISCOUNT));
			taxCheck.setSelected(varianceTypes.contains(VAR_TYPE_TAX));
			freightCheck.setSelected(varianceTypes.contains(VAR_TYPE_FREIGHT));
			handlingCheck.setSelected(varianceTypes.contains(VAR_TYPE_HANDLING));
			overPayCheck.setSelected(varianceTypes.contains(VAR_TYPE_OVERPAY));
			duplicateCheck.setSelected(varianceTypes.contains(VAR_TYPE_DUPLICATE));
			// Each exclusion flag is set only when the stored value reads as 1.
			custCreditChk.setSelected(newRec.get(CUST_CRDT_ATB, codePos).toInt()==1);
			serviceChargeChk.setSelected(newRec.get(SERV_CHRG_ATB, codePos).toInt()==1);
			avgWeightedDaysChk.setSelected(newRec.get(AVG_WGHT_ATB, codePos).toInt()==1);
			autoPostChk.setSelected(newRec.get(AUTO_POST_ATB, codePos).toInt()==1);
			statementPrintChk.setSelected(newRec.get(STATE_PRNT_ATB, codePos).toInt()==1);
			statementTotChk.setSelected(newRec.get(STATE_TOT_ATB, codePos).toInt()==1);
		}
		else
			addStatCode();
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(statusCodeInput)) {
			// Changing the code only reloads; the other fields are written back on their own
			// changes.
			buildData();
		}
		else
		{
			changed = true;
			// Clears conflicting boxes first so buildDefCash sees the final selection.
			enforceChkDependancies(e);
			if (codePos < 1)
				return;
			newRec.set(DESCRIP_ATB, codePos, statusDescInput.getID());
			// A bucket of 0 or less, the normal calculation, is stored as empty rather than 0.
			newRec.set(BUCKET_ATB, codePos, bucketInput.getValue().toInt(1)<=0?"":bucketInput.getValue().toInt(1));
			newRec.set(CUST_INV_ATB, codePos, custInvoiceInput.getID());
			newRec.set(DEF_CASH_ATB, codePos, buildDefCash(e));
			newRec.set(CUST_CRDT_ATB, codePos, custCreditChk.isSelected());
			newRec.set(SERV_CHRG_ATB, codePos, serviceChargeChk.isSelected());
			newRec.set(AVG_WGHT_ATB, codePos, avgWeightedDaysChk.isSelected());
			newRec.set(AUTO_POST_ATB, codePos, autoPostChk.isSelected());
			newRec.set(STATE_PRNT_ATB, codePos, statementPrintChk.isSelected());
			newRec.set(STATE_TOT_ATB, codePos, statementTotChk.isSelected());			
		}
	}
	
	/**
	 * Over Pay and Duplicate each exclude all other variance types, while Discount, Tax, Freight
	 * and Handling may combine but clear both of those.
	 */
	private void enforceChkDependancies(InputChangeEvent e) {
		if (e.getSource().equals(discountCheck)) {
			overPayCheck.clearValue();
			duplicateCheck.clearValue();
		}
		else if (e.getSource().equals(taxCheck)) {
			overPayCheck.clearValue();
			duplicateCheck.clearValue();
		}
		else if (e.getSource().equals(freightCheck)) {
			overPayCheck.clearValue();
			duplicateCheck.clearValue();
		}
		else if (e.getSource().equals(handlingCheck)) {
			overPayCheck.clearValue();
			duplicateCheck.clearValue();
		}
		else if (e.getSource().equals(overPayCheck)) {
			discountCheck.clearValue();
			taxCheck.clearValue();
			freightCheck.clearValue();
			handlingCheck.clearValue();
			duplicateCheck.clearValue();
		}
		else if (e.getSource().equals(duplicateCheck)) {
			discountCheck.clearValue();
			taxCheck.clearValue();
			freightCheck.clearValue();
			handlingCheck.clearValue();
			overPayCheck.clearValue();
		}
		
	}

	/**
	 * Over Pay wins over Duplicate, and either stands alone; otherwise selected names are joined
	 * in a fixed order with a separator, so Discount and Freight give "Discount", separator,
	 * "Freight", and none selected gives an empty string.
	 */
	private String buildDefCash(InputChangeEvent e) {
		StringBuffer sb = new StringBuffer();
		if (overPayCheck.isSelected()) 			
			sb.append(VAR_TYPE_OVERPAY);
		else if (duplicateCheck.isSelected()) 			
			sb.append(VAR_TYPE_DUPLICATE);
		else
		{
			if (discountCheck.isSelected()) 			
				sb.append(VAR_TYPE_DISCOUNT);
			
			if (taxCheck.isSelected()) {
				if (sb.length() > 0)
					sb.append('\u00fc');
				sb.append(VAR_TYPE_TAX);
			}
			if (freightCheck.isSelected()) {
				if (sb.length() > 0)
					sb.append('\u00fc');
				sb.append(VAR_TYPE_FREIGHT);
			}
			if (handlingCheck.isSelected()) {
				if (sb.length() > 0)
					sb.append('\u00fc');
				sb.append(VAR_TYPE_HANDLING);
			}
		}
			
			return sb.toString();
	}

	@Override
	public EDynArray getNewRecord() {
		return newRec;
	}

	@Override
	protected int saveImpl() {
		StringBuffer reason = new StringBuffer();

		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Valid Cust Inv Reason",
				this, false, reason);

		// Saves only when the reason dialog is confirmed; an empty reason is stored as "**".
		if (reasonRetVal == EclipseOptionPane.YES_OPTION) {
			String changeReason = reason.toString();
			if (changeReason.equals("")) {
				changeReason = "**";
			}

			Tools.updateRecord(this, controlID, getNewRecord(), controlRec, false, changeReason,
					"CONTROL", false, true);
			// 3 reports a completed save to the caller; any other dialog result is returned
			// unchanged.
			reasonRetVal = 3;
		}
		return reasonRetVal;
	}
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// Builds the menu once and reuses it on later calls.
		if (menus == null) {
			createMenus();
		}

		return menus;
	}

	private void createMenus() {
		// Create File menu.
		menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F', this, this);
		// The command strings double as action commands, and actionPerformed matches them.
		menus[0].addItem(ADD_ACT, 'A', 'A', false, false);
		menus[0].addItem(DELETE_ACT, 'D', 'D', false, false);

	}	
}
