/*
 * Builds the input form for a consigned-inventory GMROI report and passes nine positional
 * parameters to INV.PHR.CONSIGN.GMROI. buildComponents creates the inputs through createInputs and
 * then lays them out. runReportAllowed validates the entries and stores the cost type returned by
 * getCostOption. getParameterList later sends that stored value as parameter 9, so it relies on
 * runReportAllowed having run first.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.FiscalYear;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * ConsignedInventoryGMROIReport represents the Consigned Inventory GMROI report
 * 
 */
public class ConsignedInventoryGMROIReport
    extends AbstractReportPane
{
	/**
	 * Only runReportAllowed assigns this, and only getParameterList reads it; it stays null until
	 * runReportAllowed reaches getCostOption.
	 */
	private String costType;
	private InputField branch;
	private DateInput startDate;
	private DateInput endDate;
	private InputField sortBy;
	private InputField detailLevel;
	private InputField costBasis;
	private SelectionComboInput selectBy;

	/**
	 * constructor
	 */
	public ConsignedInventoryGMROIReport()
	{
		super(NO_SELECTION_TYPE);
	}

	/**
	 * buildComponents
	 */
	@Override
	public void buildComponents()
	{
		createInputs();

		InputPanel p = new InputPanel();
		p.add("Branch", branch);
		p.add("Start Date", startDate);
		p.add("End Date", endDate);
		p.add(selectBy.getSelectionBox(), selectBy.getInputField());
		p.add("Sort by", sortBy);
		p.add("Summary/Detail", detailLevel);
		p.add("Cost Basis", costBasis);
		this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		this.setLayout(new BorderLayout());

		this.add(p);
	}

	/**
	 * getPhantomRoutine
	 */
	@Override
	public String getPhantomRoutine()
	{
		return "INV.PHR.CONSIGN.GMROI";
	}

	/**
	 * getReportTitle
	 */
	@Override
	public String getReportTitle()
	{
		return "Consigned Inventory GMROI Report";
	}

	/**
	 * getParameterList
	 */
	@Override
	public EDynArray getParameterList()
	{
		EDynArray parameter = new EDynArray();
		parameter.set(1, branch.getID());
		parameter.set(2, startDate.getID());
		parameter.set(3, endDate.getID());
		// The code treats Select By as the combo's no-filter choice, so it is sent as an empty
		// value instead of as text.
		if (selectBy.getCurrentSelectionValue().equals("Select By"))
		{
			parameter.set(4, "");
		}
		else
		{
			parameter.set(4, selectBy.getCurrentSelectionValue());
		}
		parameter.set(5, selectBy.getCurrentFieldID());
		parameter.set(6, sortBy.getID());

		// Summary maps to 0; Detail, or any other value, maps to 1.
		int detailStatus = "Summary".equals(detailLevel.getID())
			? 0 : 1;
		parameter.set(7, detailStatus);

		parameter.set(8, costBasis.getID());
		parameter.set(9, costType);

		return parameter;
	}

	/**
	 * runReportAllowed
	 */
	@Override
	public boolean runReportAllowed()
	{
		boolean result = checkRequiredFields();
		if (result)
		{
			// The run may proceed when no filter type is chosen, or when one is chosen and its ID
			// field is filled. Choosing, for example, Product with no product entered shows the
			// missing-field error naming Product.
			if (selectBy.getCurrentSelectionValue().equals("Select By")
				|| !selectBy.getCurrentFieldID().equals("")
				&& selectBy.getCurrentFieldID() != null)
			{
				// A null cost type from getCostOption blocks the run.
				costType = getCostOption();
				if (costType == null)
				{
					result = false;
				}
			}
			else
			{
				EclipseOptionPane
					.showErrorMessage(
						"checkRequiredFields",
						this,
						"This report cannot run because it is missing the following required field(s): "
							+ selectBy.getCurrentSelectionValue());
				result = false;
			}
		}
		return result;
	}

	private void createInputs()
	{
		branch = new BranchInputField("branches", 10, -1, false, false);
		addRequiredField(branch, "Branch is required");
		startDate = new DateInput("startDate", true);
		endDate = new DateInput("endDate", true);
		startDate.setDate(FiscalYear.getStartDate() + "");
		endDate.setDate(ToolsDateTime.getHostDate());
		new StartEndDateVerifier(startDate, endDate, this);
		addRequiredField(startDate, "Start Date is required");
		addRequiredField(endDate, "End Date is required");

		// line_types, multiTitles, vals and multiProps are parallel: entry n of each describes the
		// same filter type, so all four must keep the same order.
		EDynArray line_types = new EDynArray();
		line_types.set(1, "Bill-To Customer");
		line_types.set(2, "Ship-To Customer");
		line_types.set(3, "Buy Line");
		line_types.set(4, "Price Line");
		line_types.set(5, "Product");

		String[] multiTitles = { "Bill-To Customer", "Ship-To Customer",
			"Buy Line", "Price Line", "Product" };

		Validation val1 = new Validation("S:VERF.CUS.BT", "");
		val1.setMultiConversion("TENTITY;X;9;9");
		Validation val2 = new Validation("S:VERF.CUS.ST", "");
		val2.setMultiConversion("TENTITY;X;9;9");
		Validation val3 = new Validation("BUY.LINE,1", "MCU");
		val3.setMultiConversion("TBUY.LINE;X;1;1");

		Validation val4 = new Validation("PRICE.LINE,1", "MCU");
		val4.setMultiConversion("TPRICE.LINE;X;1;1");
		Validation val5 = new Validation("S:VERF.PRD.ID", "");
		val5.setMultiConversion("TPRODUCT;X;1;1");

		Validation vals[] = new Validation[] { val1, val2, val3, val4, val5 };

		// One props object serves both customer filters and the product filter. Buy and price
		// lines get their own lookup settings, which differ only in the third argument.
		MultiInputDialogProperties props = new MultiInputDialogProperties(
			1,
			false,
			null,
			null,
			"SLC");
		MultiInputDialogProperties blineProps = new MultiInputDialogProperties(
			2,
			true,
			"JAVA.PHYS.PLINE.GET.IDS",
			new Object[] { "", "", "1" },
			"BLINES");

		MultiInputDialogProperties plineProps = new MultiInputDialogProperties(
			2,
			true,
			"JAVA.PHYS.PLINE.GET.IDS",
			new Object[] { "", "", "" },
			"PLINES");

		MultiInputDialogProperties multiProps[] = new MultiInputDialogProperties[] {
			props, props, blineProps, plineProps, props };

		// Select By is not one of the five line types; it is the starting selection that the rest
		// of the code treats as no filter.
		selectBy = new SelectionComboInput("buildComponents", line_types,
			"Select By", vals, true, multiTitles, multiProps);

		// Sort By has no default and is a required field, so a choice must be made before the
		// report can run.
		sortBy = new InputField("sortBy", new DataValidation(
			",Customer,Buy Line,Price Line,Cust Part #,Description"), -1, false);
		addRequiredField(sortBy, "Sort By is required");
		detailLevel = new InputField("detailLevel", new DataValidation(
			",Summary,Detail"), -1, false);
		detailLevel.setValue("Summary");
		costBasis = new InputField("costBasis", new Validation(
			"S:VERF.GLOBAL.BASIS", ""), -1, true);
		costBasis.setValue("COGS-COST");
	}
}
