/*
 * Edits the batch default settings control record. buildUI lays out the invoice, statement and
 * third-party billing fields, fixes controlID, and then calls initData to copy the old record into
 * those fields. On save, saveImpl runs saveData, which checks required fields and then passes
 * getNewRecord's output and the old record to Tools.updateRecord. Each field owns one attribute
 * position of the record, so initData and getNewRecord must use the same positions.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.YNBValidation;
import com.obnedor.inputs.YNValidation;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class DefaultBatchActions extends ControlRecordEditor
{

	/**
	 * The fields map to record attributes as follows: print copies 1, fax copies 2, statement mode
	 * 3, test invoices 4, test statements 5, FTP actions 6, send invoices 7, send statements 8,
	 * paid invoices 9, max hold days 11 and minimum dollars 12.
	 */
	private NumberInput printInvoicesCopies;
	private InputField faxInvoiceCopies;
	private NumberInput maxDaysHoldPrint;
	private NumberInput minDollarPrint;
	private InputField statementMode;
	private InputField includePaidInvoices;
	private InputField testInvoices;
	private InputField testStatements;
	private InputField ftpActions;
	private InputField sendInvoices;
	private InputField sendStatements;
	
	//main panel
	protected JPanel buildUI()
	{

		setPreferredSize(new Dimension(650, 200));
		
		//general info input panel
		controlID = "BATCH.DFLT.SETTINGS";
		
		printInvoicesCopies = new NumberInput("Print Invoices Copies");
		printInvoicesCopies.setIntegerPlaces(1);
		// The fax choices begin with a digit, and getNewRecord keeps only the first character of
		// the chosen ID.
		faxInvoiceCopies =
			new InputField("Fax Invoice Copies", new DataValidation(",0 Faxes,1 Fax,2 Faxes"), 1, true);
		maxDaysHoldPrint = new NumberInput("Max Days To Hold Printing");
		maxDaysHoldPrint.setIntegerPlaces(2);
		minDollarPrint = new NumberInput("Minimum Dollars To Print");
		minDollarPrint.setIntegerPlaces(5);
		// Statement mode choices begin with a copy count or F, and only that leading character is
		// stored.
		statementMode =
			new InputField("Statement Mode", new DataValidation(",0 Copies,1 Copy,2 Copies,F Fax"), 1, true);
		includePaidInvoices = new InputField("Include Paid Invoices on Statements", new YNValidation(), 20, true);
		
		InputPanel leftPanel = new InputPanel();
		leftPanel.add("Print Invoices Copies", printInvoicesCopies);
		leftPanel.add("Fax Invoice Copies", faxInvoiceCopies);
		leftPanel.add("Max Days To Hold Printing", maxDaysHoldPrint);
		leftPanel.add("Minimum Dollars To Print", minDollarPrint);
		leftPanel.addSeparator();
		leftPanel.add("Statement Mode", statementMode);
		leftPanel.add("Paid Invoices on Billtrust Statements", includePaidInvoices);
		
		testInvoices = new InputField("Test Invoices", new YNValidation(), 20, true);
		testStatements = new InputField("Test Statements", new YNValidation(), 20, true);
		ftpActions = new InputField("FTP Actions", new DataValidation(",PRINT,FAX,EMAIL"), 20, true, "FTP Actions Selection", "");
		sendInvoices = new InputField("Send Invoices via FTP", new YNBValidation(), 20, true);
		sendStatements = new InputField("Send Statements via FTP", new YNValidation(), 20, true);
		InputPanel rightPanel = new InputPanel();
		// The right-hand panel gets a centered titled border that groups the third-party billing
		// options apart from the left panel.
		rightPanel.setBorder(BorderFactory.createTitledBorder(null, "3rd Party Billing" , TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
		rightPanel.add("Test Invoices", testInvoices);
		rightPanel.add("Test Statements", testStatements);
		rightPanel.add("FTP Actions", ftpActions);
		rightPanel.add("Send Invoices via FTP", sendInvoices);
		rightPanel.add("Send Statements via FTP", sendStatements);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.add(leftPanel);
		mainPanel.add(rightPanel);
		
		// initData runs last because it writes into every field, so all of them must already
		// exist.
		initData();
		return mainPanel;
	}
	
	/**
	 * Copies the old record into the fields, turning stored flags into matching ID and display
	 * pairs and filling defaults for empty numbers.
	 */
	private void initData()
	{
		//init general info data from the old record.
		EDynArray data = getOldRecord();
		printInvoicesCopies.setValue(data.get(1));
		faxInvoiceCopies.setValue(data.get(2));
		// An empty attribute 11 shows as 1 day and an empty attribute 12 as 0 dollars, and
		// getNewRecord then saves these defaults as real values.
		maxDaysHoldPrint.setValue(data.get(11).toString().isEmpty() ? "1" : data.get(11).toString());
		minDollarPrint.setValue(data.get(12).toString().isEmpty() ? "0" : data.get(12).toString());
		statementMode.setValue(data.get(3));
		
		// Each Yes/No flag gets ID 1 with Yes, or ID 0 with No; any stored value whose toBoolean
		// is false shows as No.
		if (data.get(9).toBoolean())
		{
			includePaidInvoices.setID("1");
			includePaidInvoices.setDisplayString("Yes");
		}
		else
		{
			includePaidInvoices.setID("0");
			includePaidInvoices.setDisplayString("No");			
		}
		if (data.get(4).toBoolean())
		{
			testInvoices.setID("1");
			testInvoices.setDisplayString("Yes");
		}
		else
		{
			testInvoices.setID("0");
			testInvoices.setDisplayString("No");			
		}
		if (data.get(5).toBoolean())
		{
			testStatements.setID("1");
			testStatements.setDisplayString("Yes");
		}
		else
		{
			testStatements.setID("0");
			testStatements.setDisplayString("No");			
		}
		ftpActions.setValue(data.get(6));
		// Send Invoices treats 1 or Y as Yes and B as Both, and anything else, including empty,
		// becomes 0 and No, so a stored Y is written back as 1.
		if (data.get(7).toString().equals("1") || data.get(7).toString().equals("Y"))
		{
			sendInvoices.setID("1");
			sendInvoices.setDisplayString("Yes");
		}
		else if (data.get(7).toString().equals("B"))
		{
			sendInvoices.setID("B");
			sendInvoices.setDisplayString("Both");
		}
		else
		{
			sendInvoices.setID("0");
			sendInvoices.setDisplayString("No");
		}
		// Send Statements has no Both choice; 1 or Y becomes Yes, and every other value becomes
		// No.
		if (data.get(8).toString().equals("1") || data.get(8).toString().equals("Y"))
		{
			sendStatements.setID("1");
			sendStatements.setDisplayString("Yes");
		}
		else
		{
			sendStatements.setID("0");
			sendStatements.setDisplayString("No");
		}
	}
	
	public EDynArray getNewRecord()
	{
		//get new data from dialog and set new record with this data (before the save- action is performed).
		EDynArray newRec = new EDynArray();
		newRec.set(1, printInvoicesCopies.getID());
		// An empty ID is kept empty because substring on an empty string would throw; otherwise an
		// ID such as 2 Faxes is stored as 2.
		newRec.set(2, faxInvoiceCopies.getID().isEmpty() ? "" : faxInvoiceCopies.getID().substring(0, 1));
		newRec.set(11, maxDaysHoldPrint.getID());
		newRec.set(12, minDollarPrint.getID());
		// The same first-character rule applies here, so an ID of F Fax is stored as F.
		newRec.set(3, statementMode.getID().isEmpty() ? "" : statementMode.getID().substring(0, 1));
		newRec.set(9, includePaidInvoices.getID());
		newRec.set(4, testInvoices.getID());
		newRec.set(5, testStatements.getID());
		newRec.set(6, ftpActions.getID());
		newRec.set(7, sendInvoices.getID());
		newRec.set(8, sendStatements.getID());
		return newRec;
	}

	//method that saves record
	protected int saveImpl()
	{
		if (saveData()) 
			return 3; //save succeeded
		
		return 0; //save failed
	}

	//save data
	private boolean saveData()
	{
		// If checkRequiredFields fails, nothing is written and saveImpl returns 0.
		if (checkRequiredFields())
		{
			// Both the edited record and the original record are passed to the update.
			Tools.updateRecord(this, controlID, this.getNewRecord(), this.getOldRecord(), false, "", "CONTROL", false, true);
			return true;
		}
		return false;
	}
	
}
