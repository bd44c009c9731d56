/*
 * Collects the inputs for a sales service-level report that compares two date ranges, and turns
 * them into a positional EDynArray for SOE.PHR.SERV.LEVEL.PER. buildComponents creates and lays
 * out the fields and registers this object as change listener on the dates, line type, line, sort
 * and product inputs. inputValueChanged keeps related fields consistent: a blank partner date is
 * filled from the one just entered, a line-type change swaps the line field's validation, and line
 * and product clear each other. runReportAllowed requires the branch and all four dates before the
 * parameters are read.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.SequentialDateRangeVerifier;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * ComparativeSalesServiceLevelReport - Report to compare two service levels
 * 
 */
public class ComparativeSalesServiceLevelReport
    extends AbstractReportPane
    implements
    InputChangeListener
{
	private static final long serialVersionUID = 1L;
	protected BranchInputField branch;
	protected DateInput start_date;
	protected DateInput end_date;
	protected DateInput start_date2;
	protected DateInput end_date2;
	protected InputField customer;
	protected InputField line_type;
	protected InputField line;
	protected InputField product;
	protected InputField rank_num;
	protected InputField rank;
	protected InputField sortby;
	protected InputField stock_type;
	/**
	 * These three radio buttons belong to one ButtonGroup; getDirectStatus turns the selected one
	 * into the direct-order mode.
	 */
	protected EclipseRadioButton exclude_button;
	protected EclipseRadioButton include_button;
	protected EclipseRadioButton only_button;
	protected InputField branch_type;
	protected InputField include_directs;
	protected InputField product_codes;

	/**
	 * Constructor
	 */
	public ComparativeSalesServiceLevelReport()
	{
		super("S");
	}

	/**
	 * inputValueChanged
	 */
	public void inputValueChanged(InputChangeEvent ev)
	{
		// Each date branch only fills a blank partner, so a date already typed there is never
		// overwritten. For example, entering a first start date while the first end date is blank
		// copies the same date into the end date.
		Object src = ev.getSource();
		if (src.equals(start_date))
		{
			if (end_date.getDisplayString().equals(""))
			{
				end_date.setDate(start_date.getDate());
			}
		}
		else
		if (src.equals(end_date))
		{
			if (start_date.getDisplayString().equals(""))
			{
				start_date.setDate(end_date.getDate());
			}
		}
		else
		if (src.equals(start_date2))
		{
			if (end_date2.getDisplayString().equals(""))
			{
				end_date2.setDate(start_date2.getDate());
			}
		}
		else
		if (src.equals(end_date2))
		{
			if (start_date2.getDisplayString().equals(""))
			{
				start_date2.setDate(end_date2.getDate());
			}
		}
		else
		if (src.equals(line_type))
		{
			// Clearing the line first stops a value entered under one line type from being kept
			// under the other type's validation.
			line.setValue("");
			// Any line type other than Price Line, including blank, switches the field to buy
			// lines.
			if (line_type.getDisplayString().equals("Price Line"))
			{
				line.setValidation(pline_validation);
				line.setMultipleInputFileCode("PLINES");
			}
			else
			{
				line.setValidation(bline_validation);
				line.setMultipleInputFileCode("BLINES");
			}
		}
		else
		if (src.equals(line))
		{
			// Line and product act as mutually exclusive filters: entering one blanks the other,
			// while clearing one leaves the other as it is.
			if (!line.getDisplayString().equals(""))
			{
				product.setValue("");
			}
		}
		else
		if (src.equals(product))
		{
			if (!product.getDisplayString().equals(""))
			{
				line.setValue("");
			}
		}
	}

	/**
	 * runReportAllowed
	 */
	@Override
	public boolean runReportAllowed()
	{
		// The branch and all four dates must be non-empty; every other field may be left blank.
		if (branch.getDisplayString().equals("")
			|| start_date.getDisplayString().equals("")
			|| end_date.getDisplayString().equals("")
			|| start_date2.getDisplayString().equals("")
			|| end_date2.getDisplayString().equals(""))
		{
			EclipseOptionPane.showErrorMessage("reportError", this,
				"You must select a branch, start dates, and end dates.",
				"Error");
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * getParameterList
	 */
	@Override
	public EDynArray getParameterList()
	{
		String br_disp = Tools.getBranchDisplayParameter(branch
			.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		// Positions are fixed and read by the routine: 1 and 2 are the branches, 3 to 6 are the
		// two date ranges in Eclipse form, 7 is the customer, 8 is the direct-order mode and 9 is
		// the line.
		EDynArray params = new EDynArray();
		params.append(1, br_list);
		params.append(2, br_disp);
		params.append(3, start_date.getEclipseDate());
		params.append(4, end_date.getEclipseDate());
		params.append(5, start_date2.getEclipseDate());
		params.append(6, end_date2.getEclipseDate());
		params.append(7, customer.getID().toString());
		params.append(8, getDirectStatus());
		params.append(9, line.getID().toString());
		// Position 10 depends on the line type: the type's text with ,1 appended for Price Line,
		// otherwise the fixed S:VERF.BLINE.ID string.
		if (line_type.getDisplayString().equals("Price Line"))
		{
			params.append(10, line_type.getDisplayString() + ",1");
		}
		else
		{
			params.append(10, "S:VERF.BLINE.ID");
		}
		// Sort order and stock type share position 11, as its first and second sub-values.
		params.append(11, 1, sortby.getDisplayString());
		params.append(11, 2, stock_type.getDisplayString());
		params
			.append(
				12,
				getSelectionCriteria());
		params.append(13, product.getID().toString());
		params.append(14, product_codes.getID().toString());
		params.append(15, rank.getDisplayString() + '\u00fd'
			+ rank_num.getDisplayString() + '\u00fd'
			+ branch_type.getDisplayString());

		return params;
	}

	/**
	 * Returns one of "Include", "Only" or "Exclude" depending on which
	 * direct orders button is selected.
	 * 
	 * @return the direct orders setting for the report
	 */
	public String getDirectStatus()
	{
		// Exclude is the fallback and is also the button created selected, so one of the three
		// modes is always returned.
		if (include_button.isSelected())
		{
			return "Include";
		}
		else if (only_button.isSelected())
		{
			return "Only";
		}
		else
		{
			return "Exclude";
		}
	}

	/**
	 * buildComponents
	 */
	@Override
	protected void buildComponents()
	{
		branch = new BranchInputField("Branch", 10, 1, false, false);

		start_date = new DateInput("Start_Date_1_inp", true);
		end_date = new DateInput("End_Date_1_inp", true);
		new StartEndDateVerifier(start_date, end_date, this);

		start_date2 = new DateInput("Start_Date_2_inp", true);
		end_date2 = new DateInput("End_Date_2_inp", true);
		new StartEndDateVerifier(start_date2, end_date2, this);

		new SequentialDateRangeVerifier("start", start_date, start_date2, this);

		customer = new InputField("Customer", new Validation("S:VERF.CUS.ID",
			"TENTITY;X;9;9"), 25, true);
		line_type = new InputField("Line Type", new DataValidation(
			",Buy Line,Price Line"), 10, false);
		line = new InputField("Price Line", pline_validation, 12, true,
			"Line Selection", "PLINES");
		product = new InputField("Product", new Validation("S:VERF.PRD.ID",
			"TPRODUCT;X;1;1"), 31, true, "Products", "PNLIST");
		rank_num = new InputField("Product Rank Number", new DataValidation(
			",1,2,3,4,5"), 12, true);
		rank = new InputField("Product Rank", new DataValidation(
			",A,B,C,D,E,F,G"), 12, true);
		sortby = new InputField("Sort By", new DataValidation(
			",Ship-to Customer,Bill-to Customer,Buy Line,Prc Line,Product,"
				+ "Prd Sel Code,Rank"), 16, false);
		stock_type = new InputField("Stock Type", new DataValidation(
			",Stock,NonStock,Both,All"), 10, false);
		branch_type = new InputField("Branch Type", new Validation(
			"D:,Price,Ship", ""), 5, false);
		product_codes = new InputField("Product Select Codes",
			new ControlValidation("VALID.PRD.SELECT"), 26, true,
			"Product Select Cods", "");

		// All three buttons share the Direct Orders name; only exclude_button starts selected.
		exclude_button = new EclipseRadioButton("Direct Orders", "Exclude", true);
		include_button = new EclipseRadioButton("Direct Orders", "Include");
		only_button = new EclipseRadioButton("Direct Orders", "Only");

		line_type.setValue("Price Line");
		sortby.setValue("Ship-to Customer");
		stock_type.setValue("Stock");
		branch_type.setValue("Price");

		JPanel direct_panel = new JPanel(new FlowLayout());
		direct_panel.setBorder(BorderFactory.createTitledBorder("Directs"));
		// The ButtonGroup allows only one of the three to be selected at a time.
		ButtonGroup direct_group = new ButtonGroup();

		direct_group.add(exclude_button);
		direct_group.add(include_button);
		direct_group.add(only_button);
		direct_panel.add(exclude_button);
		direct_panel.add(include_button);
		direct_panel.add(only_button);

		branch.setAsInitialIDField(true);
		// Changes from these fields are routed to inputValueChanged, which tells them apart by
		// comparing the event source.
		start_date.addInputChangeListener(this);
		end_date.addInputChangeListener(this);
		start_date2.addInputChangeListener(this);
		end_date2.addInputChangeListener(this);

		line_type.addInputChangeListener(this);
		line.addInputChangeListener(this);
		sortby.addInputChangeListener(this);
		product.addInputChangeListener(this);

		new StartEndDateVerifier(start_date, end_date, this);

		InputPanel ip = new InputPanel();
		ip.add("Branch/Territory/All", branch);
		ip.add("Start Date", start_date);
		ip.add("End Date", end_date);
		ip.add("Start Date", start_date2);
		ip.add("End Date", end_date2);
		ip.add("Customer", customer);
		// The line-type input serves as the label for the line field, so the type is chosen right
		// beside the value.
		ip.add(line_type, line);
		ip.add("Product", product);
		ip.add("Product Rank #", rank_num);
		ip.add("Product Rank", rank);
		ip.add("Sort By", sortby);
		ip.add("Stock Type", stock_type);
		ip.add("Price / Ship Branch", branch_type);
		ip.add("Product Select Codes", product_codes);
		ip.add(direct_panel);

		this.setLayout(new BorderLayout());
		add(ip, BorderLayout.CENTER);
		setTitle(getReportTitle());
	}

	/**
	 * getPhantomRoutine
	 */
	@Override
	protected String getPhantomRoutine()
	{
		return "SOE.PHR.SERV.LEVEL.PER";
	}

	/**
	 * getReportTitle
	 */
	@Override
	protected String getReportTitle()
	{
		return "Comparative Sales Service Level Report";
	}

	/**
	 * These shared validations are swapped onto the line field by inputValueChanged when the line
	 * type changes.
	 */
	protected final Validation pline_validation = new Validation(
		"PRICE.LINE,1",
		"MCU");
	protected final Validation bline_validation = new Validation(
		"BUY.LINE,1",
		"MCU");
}
