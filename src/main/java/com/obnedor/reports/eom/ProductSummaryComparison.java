/*
 * Builds a report pane that compares product sales over two date periods and turns the user's
 * choices into a parameter array for the phantom routine named below. buildComponents assembles
 * the west, east and south panels, and those builders create every input field, so
 * reportFrameOpened and getParameterList rely on it having run first. reportFrameOpened fills the
 * four date inputs from a host subroutine. getParameterList reads the inputs, plus the type table
 * through getTableValue. inputValueChanged keeps at most one option box checked per row of the
 * type table.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultiInputDialogProperties;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.SelectionComboInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProductSummaryComparison extends AbstractReportPane implements TableInputChangeListener {

	/**
	 * Three rows (Transfers, Credits, Directs), with a read-only label in column 0 and the
	 * Exclude, Include and Only check boxes in columns 1 to 3.
	 */
	protected EclipseTable type_table;
	protected BranchInputField branch_input;
	protected SelectionComboInput combo_input;
	protected InputField sortby_input;
	protected InputField sales_input;
	protected DateInput first_start_input;
	protected DateInput first_end_input;
	protected DateInput second_start_input;
	protected DateInput second_end_input;
	protected EMenuItem multi_item;
	protected JLabel price_label;
	/**
	 * Holds "Yes" or "No"; getParameterList sends "No" as an empty string.
	 */
	protected EclipseRadioButtonGroup page_break;
	protected EclipseRadioButtonGroup detail_summary;

	public ProductSummaryComparison() {
		super("S");
	}

	public String getReportTitle() {
		return "Product Summary and Comparison Report";
	}

	public String getPhantomRoutine() {
		return "SLS.PHR.PROD.SUM.COMPR";
	}

	/**
	 * Fills attributes 1 to 14 of a new array. Attribute 3 holds six values: the four date IDs,
	 * then the second '/'-separated field of each end date ID.
	 */
	public EDynArray getParameterList() {

		// Positions 1, 2 and 3 follow the table rows Transfers, Credits and Directs. That is why
		// credit is read from 2 and direct from 3, even though they are sent in attributes 12 and
		// 13.
		EDynArray vals = this.getTableValue();

		String transfer_option = vals.get(1).toString();
		String direct_option = vals.get(3).toString();
		String credit_option = vals.get(2).toString();
		String breakByBranch = page_break.getValue();
		// Only the exact text "No" is blanked; any other value passes through unchanged.
		if(breakByBranch.equals("No"))
			breakByBranch = "";
		String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray param = new EDynArray();
		param.set(1, br_list);
		param.set(2, br_disp);
		param.set(3, 1, first_start_input.getID());
		param.set(3, 2, first_end_input.getID());
		param.set(3, 3, second_start_input.getID());
		param.set(3, 4, second_end_input.getID());
		param.set(3, 5, Tools.field(first_end_input.getID(), Character.valueOf('/'), 2).toString());
		param.set(3, 6, Tools.field(second_end_input.getID(), Character.valueOf('/'), 2).toString());
		// Attribute 4 is sent empty on every call.
		param.set(4, "");
		param.set(5, combo_input.getCurrentSelectionValue());
		param.set(6, combo_input.getInputField().getID());
		param.set(7, sortby_input.getID());
		param.set(8, sales_input.getID());
		param.set(9, detail_summary.getValue());
		param.set(10, transfer_option);
		param.set(11, this.getSelectionCriteria());
		param.set(12, credit_option);
		param.set(13, direct_option);
		param.set(14, breakByBranch);
		return param;
	}

	/**
	 * Makes each row behave like a radio group. When the edited cell's ID value is non-empty, the
	 * other two option columns in that row are cleared, so a new choice replaces the old one.
	 * Edits to column 0 clear nothing.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		int row = e.getRow();
		int col = e.getColumn();
		if (!(type_table.getIDValueAt(row, col)).equals("")) {
			if (col == 1) {
				type_table.setValueAtAbsolute("", row, 2, false);
				type_table.setValueAtAbsolute("", row, 3, false);
			} else if (col == 2) {
				type_table.setValueAtAbsolute("", row, 1, false);
				type_table.setValueAtAbsolute("", row, 3, false);
			} else if (col == 3) {
				type_table.setValueAtAbsolute("", row, 1, false);
				type_table.setValueAtAbsolute("", row, 2, false);
			}
		}
	}

	/**
	 * Builds the type table, the Detail/Summary buttons and the branch page-break buttons. It also
	 * assigns type_table, detail_summary and page_break.
	 */
	private Container createEastPanel() {

		EclipseTableColumn[] col = new EclipseTableColumn[4];
		col[0] = TableColumnFactory.createReadOnlyColumn(" ", false, 10);
		col[1] = TableColumnFactory.createCheckBoxColumn("Exclude", true, 10);
		col[2] = TableColumnFactory.createCheckBoxColumn("Include", true, 10);
		col[3] = TableColumnFactory.createCheckBoxColumn("Only", true, 10);

		type_table = new EclipseTable(col, false, false, false, false);
		type_table.setHelpID("comparisonTable");
		type_table.setBackground(this.getBackground());

		type_table.setVisibleRowCount(3);
		// Rows for Transfers, Credits and Directs with their default option checked
		String init_data = "Transfers\u00fd1\u00fd\u00fd\u00feCredits\u00fd\u00fd1\u00feDirects\u00fd\u00fd1";
		type_table.setData(new EDynArray(init_data));

		// Add a TableInputChangeListener to the type table
		type_table.addTableInputChangeListener(this);

		String[] detail_opts = { "Detail", "Summary" };
		detail_summary = new EclipseRadioButtonGroup("createEastPanel1", detail_opts, 1, 2, 0, "Detail/Summary", 'D');
		JPanel buttons = new JPanel();
		buttons.setLayout(new BorderLayout());
		buttons.add(detail_summary, BorderLayout.NORTH);
		String[] page_opts = { "Yes", "No" };
		page_break = new EclipseRadioButtonGroup("createEastPanel2", page_opts, 1, 2, 1, "Break On Branch", 'B');
		buttons.add(page_break, BorderLayout.SOUTH);
		JPanel east = new JPanel(new BorderLayout());
		east.add(type_table.getScrollContainer(), BorderLayout.CENTER);
		east.add(buttons, BorderLayout.SOUTH);

		return east;
	}

	/**
	 * Scans rows 0 to 2 and columns 1 to 3. A cell counts as checked when its ID value is neither
	 * "" nor "0". Example: with Include checked on the Credits row, attribute 2 becomes "Include".
	 * A row with nothing checked leaves its attribute unset. If several boxes are checked, the
	 * highest column wins.
	 */
	public EDynArray getTableValue() {

		EDynArray tran_cred_dir = new EDynArray();
		for (int i = 0; i < 3; i++) {
			for (int j = 1; j < 4; j++) {
				if (!(type_table.getIDValueAt(i, j)).equals("") && !(type_table.getIDValueAt(i, j)).equals("0")) {
					if (j == 1)
						tran_cred_dir.set(i + 1, "Exclude");
					else if (j == 2)
						tran_cred_dir.set(i + 1, "Include");
					else
						tran_cred_dir.set(i + 1, "Only");
				}
			}
		}
		return tran_cred_dir;
	}

	public void reportFrameOpened(EclipseFrameEvent ev) {

		try {
			// The subroutine is created with three arguments. It returns today's date in argument
			// 0 and the two period start dates in arguments 1 and 2.
			EclipseSubroutine sbr = new EclipseSubroutine("PROD.SUM.COMPR.INIT", 3);
			sbr.call();
			String today = sbr.getArg(0);
			String first_start = sbr.getArg(1);
			String second_start = sbr.getArg(2);
			// Today's date is the end date of both periods.
			first_end_input.setDate(today);
			second_end_input.setDate(today);
			first_start_input.setDate(first_start);
			second_start_input.setDate(second_start);
		} catch (Exception e) {
			// On any failure the error is logged and the dates keep whatever they held before.
			LOGGER.error("Failed to complete call to subroutine PROD.SUM.COMPR.INIT.", e);
		}
	}

	/**
	 * Must run before the other methods, because the panel builders create every field they read.
	 */
	public void buildComponents() {

		this.setLayout(new BorderLayout());
		this.add(createWestPanel(), BorderLayout.CENTER);
		this.add(createEastPanel(), BorderLayout.EAST);
		this.add(createSouthPanel(), BorderLayout.SOUTH);
		this.pack();
	}

	protected JPanel createWestPanel() {

		branch_input = new BranchInputField("Branch", 10, true, false);
		branch_input.setAsInitialIDField(true);

		// Entries follow the order of the "Select By" choices: Price Line, Buy Line, Product, Sell
		// Group. Only Price Line and Buy Line get multi-input dialog properties; the last two are
		// null.
		Validation[] vals = new Validation[4];
		vals[0] = new Validation("PRICE.LINE", "MCU");
		vals[1] = new Validation("S:VERF.BLNE.ID", "");
		vals[2] = new ProductValidation();
		vals[3] = new Validation("PRICE-GRP,1", "MCU");
		combo_input = new SelectionComboInput("Selectby", new EDynArray("Price Line\u00feBuy Line\u00feProduct\u00feSell Group"),
				"Select By", vals, true, new String[] { "Price Lines", "Buy Lines", "Products", "Sell Group" }, new MultiInputDialogProperties[] {
						new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS", new Object[] { "", "", "" }, "PLINES"),
						new MultiInputDialogProperties(2, true, "JAVA.PHYS.PLINE.GET.IDS", new Object[] { "", "", "1" }, "BLINES"), null,
						null });

		// Sort By defaults to Customer and Sales Based On to Quantities. Each field is limited to
		// the listed values.
		sortby_input = new InputField("Sort By", new DataValidation(",Customer,Product,Writer,In Salesperson,Out Salesperson,Select Code,Buy Line,Price Line,Sell Group"), -1, true);
		sortby_input.setValue("Customer");
		sales_input = new InputField("Sales", new DataValidation(",Quantities,Dollars"), -1, true);
		sales_input.setValue("Quantities");
		InputPanel ip = new InputPanel();
		ip.add("Branch", branch_input);
		ip.add(combo_input.getSelectionBox(), combo_input.getInputField());
		ip.add("Sort By", sortby_input);
		ip.add("Sales Based On", sales_input);
		ip.setBorder(BorderFactory.createTitledBorder(""));
		return ip;
	}

	/**
	 * Creates the four date inputs, which reject empty values, and lays out the two periods side
	 * by side.
	 */
	protected JPanel createSouthPanel() {

		first_start_input = new DateInput("First Start Date", true);
		first_start_input.setPreferredWidth(8);
		first_start_input.setNullsAllowed(false);

		second_start_input = new DateInput("Second Start Date", true);
		second_start_input.setPreferredWidth(8);
		second_start_input.setNullsAllowed(false);

		first_end_input = new DateInput("First End Date", true);
		first_end_input.setNullsAllowed(false);
		second_end_input = new DateInput("Second End Date", true);
		second_end_input.setNullsAllowed(false);

		// Add a StartEndDateVerifier to ensure that the dates are valid
		new StartEndDateVerifier(first_start_input, first_end_input, this);
		// Each verifier pairs the start and end dates of one period; the two periods are checked
		// independently.
		new StartEndDateVerifier(second_start_input, second_end_input, this);

		InputPanel first = new InputPanel();
		first.add("Start Date", first_start_input);
		first.add("End Date", first_end_input);
		first.setBorder(BorderFactory.createTitledBorder("First Period"));

		InputPanel second = new InputPanel();
		second.add("Start Date", second_start_input);
		second.add("End Date", second_end_input);
		second.setBorder(BorderFactory.createTitledBorder("Second Period"));

		JPanel bottom = new JPanel(new GridLayout(1, 2));
		bottom.add(first);
		bottom.add(second);

		return bottom;
	}
	
	/**
	 * Used only by reportFrameOpened to log a failed initialisation call.
	 */
	private static final Logger LOGGER = Logger.getLogger(ProductSummaryComparison.class);

}
