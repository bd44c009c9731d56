/*
 * Builds the input form of the imaging exception report and turns its fields into a positional
 * parameter list. Changes to the transaction field enable the invoice detail panel only for INV
 * and the cash receipts panel only for CASH. They also pick an additional selection type, with
 * lastTransaction holding the value before the change. Both dates must be filled before
 * runReportAllowed lets a run go ahead.
 */
package com.obnedor.imaging;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;

public class ImagingExceptionReport extends AbstractReportPane
                                    implements ActionListener, InputChangeListener
{
	public ImagingExceptionReport()
	{ super("S"); }
	
	
	public void buildComponents()
	{
		branches = new BranchInputField("Branch", 10, true, false);
		branches.setAsInitialIDField(true);

		start_date = new DateInput("Startdate", true);
		// The listener lets inputValueChanged copy a new start date into an end date that is still
		// empty.
		start_date.addInputChangeListener(this);
		end_date = new DateInput("Enddate", true);
		new StartEndDateVerifier(start_date, end_date, this);

		// Row 1 holds codes and row 2 holds labels, so each column pairs a code with its label,
		// for example column 4 pairs CASH with Cash Receipt. DataValidation gets the whole code
		// row and the whole label row.
		EDynArray transactionList = new EDynArray();
		transactionList.set(1, 1, "INV");
		transactionList.set(2, 1, "Invoice");
		transactionList.set(1, 2, "PO");
		transactionList.set(2, 2, "Purchase Order");
		transactionList.set(1, 3, "PAY");
		transactionList.set(2, 3, "Payable");
		transactionList.set(1, 4, "CASH");
		transactionList.set(2, 4, "Cash Receipt");
		transactionList.set(1, 5, "CUST");
		transactionList.set(2, 5, "Customer");
		transactionList.set(1, 6, "VEND");
		transactionList.set(2, 6, "Vendor");
			
		transaction = new InputField("Transaction", new DataValidation(transactionList.get(1), transactionList.get(2)), 20, false);
		// The first column, INV, is the default. lastTransaction starts with the same value, so
		// the first change is compared against INV; this matches the invoice panel starting
		// enabled and the cash panel starting disabled.
		transaction.setValue(transactionList.toString(1, 1), transactionList.toString(2, 1));
		lastTransaction = transaction.getID();
		transaction.addInputChangeListener(this);

		EDynArray reportOptionList = new EDynArray();
		reportOptionList.set(1, 1, "1");
		reportOptionList.set(2, 1, "Exception");
		reportOptionList.set(1, 2, "2");
		reportOptionList.set(2, 2, "Scanned");
		reportOptionList.set(1, 3, "3");
		reportOptionList.set(2, 3, "All");
		reportOption = new InputField("Report Option", new DataValidation(reportOptionList.get(1), reportOptionList.get(2)), 20, false);
		// Like the transaction field, this defaults to the first column, code 1 labelled
		// Exception.
		reportOption.setValue(reportOptionList.toString(1, 1), reportOptionList.toString(2, 1));
		
		EDynArray prtStatusList = new EDynArray();
		prtStatusList.set(1, 1, "A");
		prtStatusList.set(2, 1, "All");
		prtStatusList.set(1, 2, "P");
		prtStatusList.set(2, 2, "Detailed Invoice Preview Report");
		prtStatusList.set(1, 3, "Q");
		prtStatusList.set(2, 3, "Invoice Preview Queue");
		prtStatusList.set(1, 4, "H");
		prtStatusList.set(2, 4, "Hold - No Batch Print");
		prtStatusList.set(1, 5, "N");
		prtStatusList.set(2, 5, "No Print");
		prtStatusList.set(1, 6, "T");
		prtStatusList.set(2, 6, "Temporary Ship Ticket");
		prtStatus = new InputField("Print Status", new DataValidation(prtStatusList.get(1), prtStatusList.get(2)), 30, true);
		// Defaults to code A, labelled All, the first column of the status list.
		prtStatus.setValue(prtStatusList.toString(1, 1), prtStatusList.toString(2, 1));		

		imageProfile = new InputField("Image Profile", new Validation("S:VERF.IMG.PROFILE", ""), 20, true);

		select = new InputField("Select", new DataValidation(",All,Normal (Stock/Non-Stock),Directs,Credits,Service Charges,Cash Sales"), 30, true);
		select.setValue("All");
		selectBy = new InputField("Select By", new DataValidation(",Ship Date,Invoice Print Date"), 30, true);
		selectBy.setValue("Ship Date");
		batchID = new NumberInput("Batch #");

		bankID = new InputField("Bank", new Validation("S:VERF.BANK.ID", ""), 20, true);


		InputPanel mainPanel = new InputPanel();
		mainPanel.setBorder(BorderFactory.createTitledBorder(""));
		mainPanel.add("Branch/Territory/All", branches);
		mainPanel.add("Start Date", start_date);
		mainPanel.add("End Date", end_date);
		mainPanel.add("Transaction", transaction);

		mainPanel.add("Profile", imageProfile);
		mainPanel.add("Exception/Scanned", reportOption);

		invoicePanel = new InputPanel();
		invoicePanel.setBorder(BorderFactory.createTitledBorder("Invoice Detail"));
		invoicePanel.add("Prt Status", prtStatus);
		invoicePanel.add("Select", select);
		invoicePanel.add("Select By", selectBy);		
		invoicePanel.add("Batch #", batchID);

		cashPanel = new InputPanel();
		cashPanel.setBorder(BorderFactory.createTitledBorder("Cash Receipts Detail"));
		cashPanel.add("Bank", bankID);
		// The cash panel starts disabled because the default transaction is INV. Both the panel
		// and its children are switched here and in inputValueChanged, so the two must be kept in
		// step.
		cashPanel.setEnabled(false);
		cashPanel.setChildrenEnabled(false);


		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.NORTH);
		add(invoicePanel, BorderLayout.CENTER);
		add(cashPanel, BorderLayout.SOUTH);


		validate();		
	}


	public void inputValueChanged(InputChangeEvent evt)
	{

		// An end date that is already filled is never overwritten; only an empty one takes the
		// start date.
		if(evt.getSource().equals(start_date)
				&& end_date.getID().equals(""))
		{
			end_date.setValue(start_date.getValue());
		}

		if(evt.getSource().equals(transaction))
		{
			// Each panel is switched only when the transaction crosses into or out of its code.
			// For example, going from PO to CASH leaves the invoice panel disabled and enables the
			// cash panel, while going from PO to VEND changes neither.
			if(lastTransaction.equalsIgnoreCase("INV")
					&& !transaction.getID().equalsIgnoreCase("INV")
			){
				invoicePanel.setEnabled(false);
				invoicePanel.setChildrenEnabled(false);
			}
			else if(!lastTransaction.equalsIgnoreCase("INV")
					&& transaction.getID().equalsIgnoreCase("INV")
			){
				invoicePanel.setEnabled(true);
				invoicePanel.setChildrenEnabled(true);
			}

			if(lastTransaction.equalsIgnoreCase("CASH")
					&& !transaction.getID().equalsIgnoreCase("CASH")
			){
				cashPanel.setEnabled(false);
				cashPanel.setChildrenEnabled(false);
			}
			else if(!lastTransaction.equalsIgnoreCase("CASH")
					&& transaction.getID().equalsIgnoreCase("CASH")
			){
				cashPanel.setEnabled(true);
				cashPanel.setChildrenEnabled(true);
			}
			
			// Relays out the form after panels may have changed their enabled state.
			validate();

			// Runs only on a real change, compared case-insensitively. INV maps to S, PO to P, PAY
			// to Y, and every other code to NO_SELECTION_TYPE. lastTransaction is updated only
			// inside this block, so the panel checks above always compare against the previous
			// value.
			if(!transaction.getID().equalsIgnoreCase(lastTransaction))
			{
				if(transaction.getID().equalsIgnoreCase("INV"))
					setAddlSelectType("S");
				else if(transaction.getID().equalsIgnoreCase("PO"))
					setAddlSelectType("P");
				else if(transaction.getID().equalsIgnoreCase("PAY"))
					setAddlSelectType("Y");
				else
					setAddlSelectType(NO_SELECTION_TYPE);

				lastTransaction = transaction.getID();
			}

			// Every transaction event replaces any selection criteria gathered so far with an
			// empty array, even when the value did not change.
			selection_criteria = new EDynArray();
		}
	}

	public String getPhantomRoutine()
	{ return "IMG.PHR.INVSCN"; }


	public String getReportTitle()
	{ return "Imaging Exception Report"; }


	/**
	 * Slot positions are fixed: 1 report option, 2 profile, 3 print status, 4 and 5 dates, 6
	 * branch list, 7 select, 8 select by, 9 batch, 10 selection criteria, 11 transaction, 12 bank,
	 * 13 branch display. Reordering these lines changes what each slot carries.
	 */
	public EDynArray getParameterList()
	{
		String br_disp = Tools.getBranchDisplayParameter(branches.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray parameters = new EDynArray();

    		parameters.set(1, reportOption.getID());
    		parameters.set(2, imageProfile.getID());
    		parameters.set(3, prtStatus.getID());
    		parameters.set(4, start_date.getID());
    		parameters.set(5, end_date.getID());
    		parameters.set(6, br_list);
    		parameters.set(7, select.getID());
    		parameters.set(8, selectBy.getID());
    		parameters.set(9, batchID.getID());
    		parameters.set(10, getSelectionCriteria());
		
		parameters.set(11, transaction.getID());
		parameters.set(12, bankID.getID());
		parameters.set(13, br_disp);

		return parameters;
	}

	/**
	 * The start date is checked before the end date. The first empty one shows its message, takes
	 * focus and blocks the run, so only one message appears per attempt.
	 */
	public boolean runReportAllowed(){
		if(start_date.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("imgExceptionReportStartDate",this,"Please enter a start date.");
			start_date.requestFocus();
			return false;
		}else if(end_date.getID().equals("")){
			EclipseOptionPane.showErrorMessage("imgExceptionReportEndDate",this,"Please enter an end date.");
			end_date.requestFocus();
			return false;
		}
		
		return true;
	}

	private BranchInputField branches;

	private DateInput start_date,
					  end_date;

	private InputField transaction;
	/**
	 * Transaction code as of the last handled change, used to detect when a panel must be enabled
	 * or disabled.
	 */
	private String lastTransaction;

	private InputField reportOption;
	private InputField prtStatus;
	private InputField imageProfile;
	private InputField select;
	private InputField selectBy;
	private InputField batchID;

	private InputField bankID;

	private InputPanel invoicePanel,
		      cashPanel;
}
