/*
 * Builds the Print Source Register form and packs its entries into the parameter list for the
 * report routine. The form has a register choice, a branch, an exchange branch, a date range and a
 * Detail/Totals radio pair. initComponents lays the labelled fields out at the top and the radio
 * buttons in a bordered row below, with Detail selected by default. getParameterList writes branch
 * and exchange branch IDs and display text directly. It maps the register name to a numbered code
 * and the radio choice to 1 or 2.
 */
package com.obnedor.reports.gl;

import com.obnedor.EDynArray;
import com.obnedor.LabelBorder;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PrintSourceRegister extends AbstractReportPane
{
	protected EclipseRadioButton dt_detail;
	protected EclipseRadioButton dt_totals;
	protected BranchInputField branch_field;
	protected BranchInputField exchange_branch_field;
	protected DateInput start_date_field;
	protected DateInput end_date_field;
	protected InputField register_field;
	protected StartEndDateVerifier verifier;
	protected JLabel detail_total;
	protected JLabel branch_label;
	protected JLabel start_date_label;
	protected JLabel end_date_label;
	protected JLabel register_label;
	protected JLabel exchange_branch_label;


	protected void buildComponents()
	{		initComponents();	}

	protected void initComponents()
	{
		this.setLayout(new BorderLayout(5, 5));
		branch_field = new BranchInputField("branch_field", 10, 1, false, false);
		start_date_field = new DateInput("start_date_field", true);
		end_date_field = new DateInput("end_date_field", true);
		verifier = new StartEndDateVerifier(start_date_field, end_date_field, this);
		exchange_branch_field = new BranchInputField("exchange_branch_field", 10, 1, false, false);
		// Register names must match the strings in getParameterList exactly, and their order here
		// follows codes 1 to 11 there.
		register_field = new InputField("register_field", new DataValidation(",Stock Sales,Cash Receipts,Cashbox,Unbilled Stock Receipts,Transfers,Unbilled Direct Ship Stock Receipts,Purchases Payable,Cash Disbursements,Journal Entries,Inventory Adjustments,Work Orders"), 35, false);
		register_field.setAsInitialIDField(true);
		dt_detail = new EclipseRadioButton("dt_detail", "Detail    ");
		dt_totals = new EclipseRadioButton("dt_totals", "Totals    ");
		// The shared ButtonGroup keeps at most one of Detail and Totals selected. Detail starts
		// selected, so the report defaults to detail.
		ButtonGroup buttons1 = new ButtonGroup();
		buttons1.add(dt_detail);
		buttons1.add(dt_totals);
		dt_detail.setSelected(true);

		branch_label = new JLabel("Branch/Territory");
		start_date_label = new JLabel("Start Date");
		end_date_label = new JLabel("End Date");
		register_label = new JLabel("Register");
		exchange_branch_label = new JLabel("Exchange Branch");

		JPanel jpcenter = new JPanel();
		jpcenter.setLayout(new BoxLayout(jpcenter, BoxLayout.X_AXIS));
		detail_total = new JLabel("Detail/Totals");
		detail_total.setDisplayedMnemonic('D');
		// Pressing the mnemonic D focuses the Detail button, and the same label is passed to the
		// row's LabelBorder.
		detail_total.setLabelFor(dt_detail);
		jpcenter.setBorder(new LabelBorder(jpcenter, detail_total, 2));

		InputPanel ipnorth = new InputPanel();
		ipnorth.add(register_label, register_field);
		ipnorth.add(branch_label, branch_field);
		ipnorth.add(exchange_branch_label, exchange_branch_field);
		ipnorth.add(start_date_label, start_date_field);
		ipnorth.add(end_date_label, end_date_field);
		jpcenter.add(dt_detail);
		jpcenter.add(dt_totals);
		add(ipnorth, BorderLayout.NORTH);
		add(jpcenter, BorderLayout.CENTER);
	}

/**
 *  Gets the reportTitle attribute of the PrintSourceRegister object
 *
 *@return    The reportTitle value
 */
	public String getReportTitle()
	{
		return "Print Source Register";
	}

/**
 *  Gets the phantomRoutine attribute of the PrintSourceRegister object
 *
 *@return    The phantomRoutine value
 */
	public String getPhantomRoutine()
	{
		return "JRL.PHR";
	}

/**
 *  Gets the parameterList attribute of the PrintSourceRegister object
 *
 *@return    The parameterList value
 */
	public EDynArray getParameterList()
	{
		// Slots hold the following: 1 is the register code, 2 and 3 the branch ID and display, 4
		// and 5 the dates, 6 detail or totals, and 7 and 8 the exchange branch ID and display.
		// Unlike GeneralLedgerReport and Journals, branch values come straight from the fields
		// rather than from Tools helpers.
		EDynArray list1 = new EDynArray();
		list1.set(2, branch_field.getID());
		list1.set(3, branch_field.getDisplayString());
		list1.set(4, start_date_field.getID());
		list1.set(5, end_date_field.getID());
		list1.set(7, exchange_branch_field.getID());
		list1.set(8, exchange_branch_field.getDisplayString());
		// The register code follows list order; for example, Transfers gives 5 and Work Orders
		// gives 11. Any unlisted text falls back to 1, the same code as Stock Sales.
		if (register_field.getID().equals("Stock Sales"))
		{
			list1.set(1, 1);
		}
		else if (register_field.getID().equals("Cash Receipts"))
		{
			list1.set(1, 2);
		}
		else if (register_field.getID().equals("Cashbox"))
		{
			list1.set(1, 3);
		}
		else if (register_field.getID().equals("Unbilled Stock Receipts"))
		{
			list1.set(1, 4);
		}
		else if (register_field.getID().equals("Transfers"))
		{
			list1.set(1, 5);
		}
		else if (register_field.getID().equals("Unbilled Direct Ship Stock Receipts"))
		{
			list1.set(1, 6);
		}
		else if (register_field.getID().equals("Purchases Payable"))
		{
			list1.set(1, 7);
		}
		else if (register_field.getID().equals("Cash Disbursements"))
		{
			list1.set(1, 8);
		}
		else if (register_field.getID().equals("Journal Entries"))
		{
			list1.set(1, 9);
		}
		else if (register_field.getID().equals("Inventory Adjustments"))
		{
			list1.set(1, 10);
		}
		else if (register_field.getID().equals("Work Orders"))
		{
			list1.set(1, 11);
		}
		else
		{
			list1.set(1, 1);
		}
		// Totals sends 2; anything else, including Detail, sends 1.
		if (dt_totals.isSelected())
		{
			list1.set(6, 2);
		}
		else
		{
			list1.set(6, 1);
		}
		return list1;
	}

}
