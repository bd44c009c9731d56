/*
 * Builds the input form for a report that compares GMROI across two date ranges, and packs the
 * entries into one delimited string for the INV.PHR.GMROI.PER routine. buildComponents creates
 * every input through createInputs before laying them out, so the fields are null until it runs.
 * runReportAllowed checks the required fields and then the buyer-branch rule. getParameterList
 * reads the current values in a fixed positional order. An item listener on the line-type combo
 * keeps the Break On choices in step with whether price lines or buy lines are selected.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.FiscalYear;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

/**
 * Comparative GMROI Report
 * 
 */
public class ComparativeGMROIReport
    extends AbstractReportPane
{
	/**
	 * Pairs a Price Line / Buy Line combo with an ID input; the combo choice picks the validation
	 * used and the Prc/Buy flag sent to the routine.
	 */
	private SelectionComboInput selectLine;
	private BranchInputField branches;
	private DateInput firstStartDate;
	private DateInput firstEndDate;
	private DateInput secondStartDate;
	private DateInput secondEndDate;
	private InputField buyer;
	private BranchInputField buyerBranch;
	private InputField productStatus;
	private InputField costBasis;
	private InputField breakOn;
	private EclipseCheckBox printInSeparateColumns;

	/**
	 * constructor
	 */
	public ComparativeGMROIReport()
	{
		super(NO_SELECTION_TYPE);
	}

	/**
	 * buildComponents
	 */
	@Override
	public void buildComponents()
	{
		// The inputs must exist before they are added to the panel below; createInputs also sets
		// their defaults and attaches the line-type listener.
		createInputs();

		InputPanel ip = new InputPanel();
		ip.add(selectLine.getSelectionBox(), selectLine.getInputField());
		ip.add("Branch(es)", branches);
		ip.add("First Start Date", firstStartDate);
		ip.add("First End Date", firstEndDate);
		ip.add("Second Start Date", secondStartDate);
		ip.add("Second End Date", secondEndDate);
		ip.add("Buyer", buyer);
		ip.add("Buyer Branch", buyerBranch);
		ip.add("Product Status", productStatus);
		ip.add("Cost Basis", costBasis);
		ip.add("Break On", breakOn);
		ip.add("Print In Separate Columns", printInSeparateColumns);

		this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		this.setLayout(new BorderLayout());
		this.add(ip);
	}

	/**
	 * getParameterList
	 */
	@Override
	public EDynArray getParameterList()
	{
		String br_disp = Tools.getBranchDisplayParameter(branches
			.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		StringBuilder s = new StringBuilder();
		String value = selectLine.getCurrentFieldID();
		s.append(value);
		s.append('\u00fe');
		value = selectLine.getCurrentSelectionValue();
		// Any selection other than Price Line, including an empty one, is sent as Buy.
		if ("Price Line".equals(value))
		{
			s.append("Prc");
		}
		else
		{
			s.append("Buy");
		}
		s.append('\u00fe');
		s.append(br_list);
		s.append('\u00fe');
		s.append(br_disp);
		s.append('\u00fe');
		value = firstStartDate.getID();
		s.append(value);
		s.append('\u00fe');
		value = firstEndDate.getID();
		s.append(value);
		s.append('\u00fe');
		value = buyer.getID();
		s.append(value);
		s.append('\u00fe');
		value = costBasis.getID();
		s.append(value);
		s.append('\u00fe');
		value = breakOn.getID();
		s.append(value);
		s.append('\u00fe');
		value = buyerBranch.getID();
		s.append(value);
		s.append('\u00fe');
		// The checkbox is sent as 1 when ticked and as an empty value otherwise.
		value = printInSeparateColumns.isSelected() ? "1" : "";
		s.append(value);
		s.append('\u00fe');
		value = secondStartDate.getID();
		s.append(value);
		s.append('\u00fe');
		value = secondEndDate.getID();
		s.append(value);
		s.append('\u00fe');
		value = productStatus.getID();
		// Entering All sends the whole PROD.STATUS control record instead of the literal word;
		// StringBuilder.append(Object) inserts its string form.
		s
			.append(value.equalsIgnoreCase("All") ? getAllPrdStats() : value);
		s.append('\u00fe');
		return new EDynArray(s.toString());
	}

	private EDynArray getAllPrdStats()
	{
		return Tools.readControlRecord("PROD.STATUS");
	}

	/**
	 * getPhantomRoutine
	 */
	@Override
	public String getPhantomRoutine()
	{
		return "INV.PHR.GMROI.PER";
	}

	/**
	 * getReportTitle
	 */
	@Override
	public String getReportTitle()
	{
		return "Comparative GMROI Report";
	}

	/**
	 * runReportAllowed
	 */
	@Override
	public boolean runReportAllowed()
	{
		// A failed required-field check returns here, before the buyer-branch rule is tested.
		if (!checkRequiredFields())
			return false;

		boolean allowed = true;

		String buyerBr = buyerBranch.getID();
		String breakOn = this.breakOn.getID();
		String buyer = this.buyer.getID();
		// A buyer branch is needed whenever the report breaks on Buyer or a buyer is entered. For
		// example, Break On = Buyer with a blank buyer branch is refused, while Break On = Price
		// Line with no buyer runs without one.
		if ((buyerBr == null || buyerBr.equals(""))
			&& ("Buyer".equals(breakOn) || buyer != null && !buyer.equals("")))
		{
			allowed = false;
			EclipseOptionPane.showErrorMessage("checkRequiredFields", this,
				"A buyer branch must be selected.");
			buyerBranch.requestFocus();
		}

		return allowed;
	}

	private void createInputs()
	{
		// The selections, titles, validations and dialog properties are parallel arrays. Index 0
		// is price lines and index 1 is buy lines, so all of them must keep the same order.
		EDynArray selections = new EDynArray("Price Line\u00feBuy Line");
		String[] titles = new String[] { "Price Lines", "Buy Lines" };

		Validation pVal = new Validation("PRICE.LINE,1", "MCU");
		pVal.setMultiConversion("TPRICE.LINE;X;1;1");

		Validation bVal = new Validation("BUY.LINE,1", "MCU");
		bVal.setMultiConversion("TBUY.LINE;X;1;1");

		// Both entries call the same lookup routine and differ only in the third argument, which
		// is 1 for buy lines and empty for price lines.
		MultiInputDialogProperties multiProps[] = new MultiInputDialogProperties[] {
			new MultiInputDialogProperties(
				2,
				true,
				"JAVA.PHYS.PLINE.GET.IDS",
				new Object[] { "", "", "" },
				"PLINES"),
			new MultiInputDialogProperties(
				2,
				true,
				"JAVA.PHYS.PLINE.GET.IDS",
				new Object[] { "", "", "1" },
				"BLINES") };

		selectLine = new SelectionComboInput("select_input", selections,
			"Price Line", new Validation[] { pVal, bVal }, true, titles,
			multiProps);

		selectLine.getInputField().setHelpID("buy_price_line_select");
		// Add the item listener
		JComboBox comp = (JComboBox)selectLine.getSelectionBox();
		comp.addItemListener(new LineTypeChangeItemListener());

		branches = new BranchInputField("branches", 10, 1, false, false);
		branches.setValue("ALL");
		addRequiredField(branches, "Branch(es) is required");

		firstStartDate = new DateInput("firstStartDate", true);
		addRequiredField(firstStartDate, "First Start Date is required");
		firstEndDate = new DateInput("firstEndDate", true);
		addRequiredField(firstEndDate, "First End Date is required");
		secondStartDate = new DateInput("secondStartDate", true);
		addRequiredField(secondStartDate, "Second Start Date is required");
		secondEndDate = new DateInput("secondEndDate", true);
		addRequiredField(secondEndDate, "Second End Date is required");

		// The second range defaults to fiscal-year start through today, and the first range is
		// each of those integers minus 365. For example, if today is 20000, the first end date is
		// 19635. getHostDate must return a plain integer string, or Integer.valueOf throws
		// NumberFormatException.
		int curFYStartDate = FiscalYear.getStartDate();
		String today = ToolsDateTime.getHostDate();

		// Set the default dates
		firstStartDate.setDate("" + (curFYStartDate - 365));
		firstEndDate.setDate("" + (Integer.valueOf(today).intValue() - 365));
		new StartEndDateVerifier(firstStartDate, firstEndDate, this);

		secondStartDate.setDate("" + curFYStartDate);
		secondEndDate.setDate(today);
		new StartEndDateVerifier(secondStartDate, secondEndDate, this);

		buyer = new InputField("buyer", new Validation("INITIALS", ""), -1,
			true);

		// Unlike branches, the buyer branch is not a required field; runReportAllowed demands it
		// only in the buyer cases.
		buyerBranch = new BranchInputField("buyerBranch", 10, -1, false, true);

		productStatus = new InputField("productStatus", new ControlValidation(
			"PROD.STATUS", "ALL"), -1, true, "Product Status Selection", "");
		productStatus.setValue("Stock");

		costBasis = new InputField("costBasis", new Validation(
			"S:VERF.GLOBAL.BASIS", ""), -1, false);
		costBasis.setValue("COGS-COST");

		// Break On starts with only an empty choice and Price Line, to match the default Price
		// Line selection; the listener below widens the choices when buy lines are chosen.
		breakOn = new InputField("breakOn",
			new DataValidation(",Price Line"), -1, false);
		breakOn.setValue("Price Line");

		printInSeparateColumns = new EclipseCheckBox(
			"printInSeparateColumns");
		printInSeparateColumns.setValue("True");

	}

	/**
	 * This class listens on the changing of the line type. It is "hard coded"
	 * to decide if the line type is either a "Price Line" or the alternative,
	 * which it knows can only be a "Buy Line".
	 */
	private class LineTypeChangeItemListener
		implements
		ItemListener
	{
		/**
		 * Constructor
		 */
		LineTypeChangeItemListener()
		{
			super();
		}

		/**
		 * itemStateChanged
		 */
		public void itemStateChanged(ItemEvent event)
		{
			// JComboBox sends an item event for both the deselected and the newly selected item.
			// Reading the current selection, not the event's item, makes both calls produce the
			// same result.
			String selectedLine = selectLine.getCurrentSelectionValue();

			// An empty selection leaves Break On unchanged.
			if (!"".equals(selectedLine))
			{
				if ("Price Line".equals(selectedLine))
				{
					breakOn.setValidation(new DataValidation(",Price Line"));
					breakOn.setValue("Price Line");
				}
				else
				{
					// Buy lines allow breaking on Buy Line or Buyer, with Buyer as the default.
					// That default in turn makes runReportAllowed require a buyer branch.
					breakOn.setValidation(new DataValidation(",Buy Line,Buyer"));
					breakOn.setValue("Buyer");
				}
			}
		}
	}
}
