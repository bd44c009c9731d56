/*
 * Runs a pop-up pane that edits one set of pricing values across a range of matrix lines: a matrix
 * type plus a five-row table (price and four cost rows) of date, basis, formula and override-code
 * cells. Pressing OK may first ask for the last line to edit, then checks override codes. It then
 * flattens the table into three arrays and may ask for a change reason before calling one host
 * subroutine inside a processing dialog. The pane closes only when that call succeeds. The second
 * constructor fixes the line range up front, and Cancel then still submits an empty edit with the
 * reason "Include Line".
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.FormulaValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class QuickMatrixEdit extends ContentPane implements ActionListener,
TableInputChangeListener, EditabilityVerifier {

	/**
	 * Assigned in createTable; frameOpened and every data getter read it, so initContent must run
	 * before the frame opens.
	 */
	private EclipseTable table;

	private InputField matrix_type_input;

	private EButton ok_button, cancel_button;

	/**
	 * mx_ids supplies the matrix IDs to edit (first value of each attribute); exp_dts is passed
	 * unchanged to the subroutine.
	 */
	private EDynArray mx_ids, exp_dts;

	/**
	 * end_line is -1 until a range is known; getLineRange fills it when OK is pressed, and line_ct
	 * is the upper bound that range is checked against.
	 */
	private int start_line, end_line, line_ct, matrixType;

	private String price_line;

	/**
	 * prompt comes from a control record and turns on checkCostCodes; include_line marks the
	 * second constructor and changes what Cancel does.
	 */
	private boolean prompt, include_line;

	/**
	 * Shared by every Basis cell; verifyEditability rewrites its validation string before each
	 * Basis edit.
	 */
	private Validation basisValidation;

	public QuickMatrixEdit(EDynArray mx_ids, EDynArray exp_dts, int start_line,
	        int line_ct, int matrixType) {
		super("Quick Matrix Maintenance Edit");
		this.mx_ids = mx_ids;
		this.exp_dts = exp_dts;
		this.start_line = start_line;
		this.line_ct = line_ct;
		// -1 makes OK ask for the end line through getLineRange.
		end_line = -1;
		price_line = "";
		include_line = false;
		this.matrixType = matrixType;
	}

	public QuickMatrixEdit(EDynArray mx_ids, EDynArray exp_dts, int start_line,
	        int end_line, String price_line, int matrixType) {
		super("Quick Matrix Maintenance Edit");
		this.mx_ids = mx_ids;
		this.exp_dts = exp_dts;
		this.start_line = start_line;
		this.end_line = end_line;
		// With the range already fixed, line_ct simply mirrors end_line.
		line_ct = end_line;
		this.price_line = price_line;
		include_line = true;
		this.matrixType = matrixType;
	}

	public void initContent() {
		this.setLayout(new BorderLayout());

		String disp = "C - Combo Qty Break\u00fdD - Different Matrix"
		        + "\u00fdG - Group Qty Break\u00fdM - Matrix Qty Break"
		        + "\u00fdN - No Qty Break\u00fdO - Override Cost Only"
		        + "\u00fdP - Product Level Qty Break";
		// Parallel to disp: codes and descriptions are in the same order, so the Nth code pairs
		// with the Nth description.
		String id = "C\u00fdD\u00fdG\u00fdM\u00fdN\u00fdO\u00fdP";
		matrix_type_input = new InputField("Matrix Type", new DataValidation(
		        new EDynArray(id), new EDynArray(disp)), -1, true);
		// createTable also stores the table in the field, which the later methods use.
		EclipseTable table = createTable();

		InputPanel panel = new InputPanel();
		panel.add("Matrix Type", matrix_type_input);

		ok_button = new EButton("Ok", "OK", 'O', this);
		cancel_button = new EButton("Cancel", "Cancel", 'C', this);
		JPanel button_panel = new JPanel(new FlowLayout());
		button_panel.add(ok_button);
		button_panel.add(cancel_button);

		add(panel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);

	}

	private EclipseTable createTable() {
		// Initial validation string; verifyEditability replaces it per row.
		basisValidation = new Validation("S:VERF.BASIS," + price_line + "\u00fc"
		        + matrixType, "MCU");
		EclipseTableColumn[] columns = new EclipseTableColumn[5];
		// Columns are addressed by index elsewhere: 0 row label, 1 date, 2 basis, 3 formula, 4
		// override code.
		columns[0] = TableColumnFactory.createReadOnlyColumn("Mode", false, 18);
		columns[0].setCellRenderer(new EclipseButtonRenderer(SwingConstants.LEFT));
		columns[1] = TableColumnFactory.createDateColumn("Date", true, 12);
		columns[2] = TableColumnFactory.createInputTableColumn("Basis",
		        basisValidation, 12, true, false, true, 20);
		columns[3] = TableColumnFactory.createInputTableColumn("Formula",
		        new FormulaValidation(this), 15, true, false, true, 40);
		columns[4] = TableColumnFactory.createInputTableColumn("Code",
		        new ControlValidation("VALID.COST.OVRDS"), 12, true, false, true, 20);

		table = new EclipseTable(columns, false, false);
		table.setVisibleRowCount(5);
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.setEnterToTabMap();

		return table;
	}

	public boolean shouldShowPane(ContentPane diag_parent) {
		return true;
	}

	public void frameOpened(EclipseFrameEvent e) {
		EDynArray data = new EDynArray();
		// Row order matters: row 0 Price, 1 Default COGS, 2 Direct COGS, 3 Default Comm-Cost, 4
		// Direct Comm-Cost; the getters below map by these indexes.
		data.set(1, "Price");
		data.set(2, "Default COGS");
		data.set(3, "Direct COGS");
		data.set(4, "Default Comm-Cost");
		data.set(5, "Direct Comm-Cost");
		table.setData(data);

		EDynArray prompt_test = Tools.readControlRecord("MATRIX.COST.OVRD.CODE");
		// A missing record is replaced by an empty array so toBoolean still has an object to read.
		if (prompt_test == null) {
			prompt_test = new EDynArray();
		}
		prompt = prompt_test.toBoolean(1);
	}

	public EDynArray setEditData() {
		// Packs the table into fixed attribute slots, e.g. Price goes to 2 (basis), 3 (formula)
		// and 6 (date), and Direct COGS to 25, 26 and 29; slot 17 carries the price line.
		EDynArray edit_array = new EDynArray();
		edit_array.set(1, matrix_type_input.getID());

		edit_array.set(2, table.getIDValueAt(0, 2));
		edit_array.set(3, table.getIDValueAt(0, 3));
		edit_array.set(6, table.getIDValueAt(0, 1));

		edit_array.set(7, table.getIDValueAt(1, 1));
		edit_array.set(8, table.getIDValueAt(1, 3));

		edit_array.set(11, table.getIDValueAt(3, 1));
		edit_array.set(12, table.getIDValueAt(3, 3));

		edit_array.set(15, "1");
		edit_array.set(18, table.getIDValueAt(1, 2));
		edit_array.set(19, table.getIDValueAt(3, 2));

		edit_array.set(15, "2");
		edit_array.set(20, table.getIDValueAt(4, 2));
		edit_array.set(21, table.getIDValueAt(4, 3));
		edit_array.set(24, table.getIDValueAt(4, 1));
		edit_array.set(25, table.getIDValueAt(2, 2));
		edit_array.set(26, table.getIDValueAt(2, 3));
		edit_array.set(29, table.getIDValueAt(2, 1));
		edit_array.set(16, "");
		edit_array.set(17, price_line);

		return edit_array;
	}

	public EDynArray setFormulas() {
		// Rows are read in the order 0, 1, 3, 4, 2 (Price, Default COGS, Default Comm-Cost, Direct
		// Comm-Cost, Direct COGS); getCostCodes uses the same order.
		EDynArray formula_data = new EDynArray();
		formula_data.set(1, table.getIDValueAt(0, 3));
		formula_data.set(2, table.getIDValueAt(1, 3));
		formula_data.set(3, table.getIDValueAt(3, 3));
		formula_data.set(4, table.getIDValueAt(4, 3));
		formula_data.set(5, table.getIDValueAt(2, 3));
		return formula_data;
	}

	public EDynArray getCostCodes() {
		EDynArray cost_codes = new EDynArray();
		cost_codes.set(1, table.getIDValueAt(0, 4));
		cost_codes.set(2, table.getIDValueAt(1, 4));
		cost_codes.set(3, table.getIDValueAt(3, 4));
		cost_codes.set(4, table.getIDValueAt(4, 4));
		cost_codes.set(5, table.getIDValueAt(2, 4));
		return cost_codes;
	}

	public void editCells(final String reason, final EDynArray edit_array,
	        final EDynArray cost_codes, final EDynArray formulas) {
		// The subroutine runs inside the processing dialog. A failure is logged and reported, and
		// the window stays open.
		final boolean[] failed = new boolean[1];
		Runnable r = new Runnable() {
			public void run() {
				try {
					EclipseSubroutine subr = new EclipseSubroutine(
					        "JAVA.MX.MAINT.ALL.EDIT", 10);
					EDynArray temp_mx_ids = new EDynArray();
					// Only the first value of each matrix-ID attribute is sent.
					for (int i = 1; i <= mx_ids.dcount(); i++) {
						temp_mx_ids.set(i, mx_ids.get(i, 1));
					}
					subr.setArg(0, temp_mx_ids);
					subr.setArg(1, start_line); // s_line
					subr.setArg(2, end_line); // e_line
					// A null edit array leaves argument 3 unset rather than sending the string
					// "null"; argument slots 4 and 5 are never set here.
					if (edit_array != null) {
						subr.setArg(3, edit_array.toString()); // text
					}
					subr.setArg(6, exp_dts);
					subr.setArg(7, reason); // audit_string
					if (cost_codes != null) {
						subr.setArg(8, cost_codes);
					}
					subr.setArg(9, formulas);
					subr.call();
				}
				catch (Exception e) {
					failed[0] = true;
					LOGGER.error("Failed to complete call to subroutine"
					        + " JAVA.MX.MAINT.ALL.EDIT.", e);
				}
			}
		};

		EclipseOptionPane.showProcessingDialog("Updating Matrix Cells", this,
		        "Updating Matrix Cells ... ", r);
		if (failed[0]) {
			EclipseOptionPane.showErrorMessage("update matrix cells", this,
			        "The matrix cells were not updated.");
		}
		else {
			this.closeWindow();
		}
	}

	public boolean hasExternalMenus() {
		return false;
	}

	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		EDynArray table_data;
		if (src.equals(ok_button)) {
			// Only the first constructor starts at -1, so the second never prompts. Once set,
			// end_line is kept, so a later OK after a failed cost-code check does not ask again.
			if (end_line < 0) {
				end_line = getLineRange();
			}

			// getLineRange returns -1 when the user declines the confirmation, so nothing is
			// saved.
			if (end_line >= 0) {
				boolean updok = checkCostCodes();

				if (updok) {
					String chg_reason;
					EDynArray editdata = setEditData();
					EDynArray formulas = setFormulas();
					EDynArray costcodes = getCostCodes();
					table_data = table.getData();
					// Removes the first value of each of the five rows, where frameOpened put the
					// row labels, so only entered cells are left to test.
					for (int x = 1; x <= 5; x++) {
						table_data.delete(x, 1);
					}
					// When no matrix type was chosen and no cell holds data, the reason dialog is
					// skipped and "**" is used.
					if (matrix_type_input.getID().equals("")
					        && Tools.trim(table_data, '\u00fe', 2).equals("")) {
						chg_reason = "**";
					}
					else {
						chg_reason = getReason();
					}

					editCells(chg_reason, editdata, costcodes, formulas);
				}
			}
		}
		else {
			// Cancel

			if (include_line) {
				// include line flag is on - process include as cancel

				EDynArray edit_array = new EDynArray();
				EDynArray cost_codes = new EDynArray();
				EDynArray formulas = new EDynArray();
				String chg_reason = "Include Line";

				// Even on Cancel, the included line is submitted with empty edit, cost-code and
				// formula arrays.
				editCells(chg_reason, edit_array, cost_codes, formulas);
			}
			else {
				this.closeWindow();
			}

		}
	}

	public boolean windowCloseAllowed() {
		return true;
	}

	protected String getReason() {
		StringBuffer change_reason = new StringBuffer();
		EclipseOptionPane.showReasonForChangeDialog("QuickMatrixEdit", this, false,
		        "", change_reason, 3);
		// An empty reason is sent as "**".
		if (change_reason.toString().equals("")) {
			return "**";
		}
		else {
			return change_reason.toString();
		}

	}

	protected boolean checkCostCodes() {
		if (prompt) {
			// Starts at row 1: the Price row has no override code, because verifyEditability
			// blocks row 0, column 4.
			for (int i = 1; i < table.getRowCount(); i++) {
				// A row with a basis but no code fails, e.g. "Please enter Direct COGS Override
				// Code", and the empty cell is selected.
				if (!table.getIDValueAt(i, 2).equals("")
				        && table.getIDValueAt(i, 4).equals("")) {
					EclipseOptionPane.showErrorMessage("enter cost code", this,
					        "Please enter " + table.getIDValueAt(i, 0)
					                + " Override Code");
					table.selectCellAt(i, 4);
					return false;
				}
			}
		}
		return true;
	}

	private int getLineRange() {
		InputField edit_through = new NumberInput("edit line", 0);
		int copy_through = EclipseOptionPane.showInputDialog("Edit Lines", this,
		        "Edit Lines " + start_line + " Through ", edit_through).toInt(1, 1, 1);

		// Only an answer outside start_line..line_ct needs confirming; e.g. with start 5 and 20
		// lines, entering 3 or 25 prompts, while entering 12 returns 12 directly.
		if ((copy_through < start_line) || (copy_through > line_ct)) {
			int ans = EclipseOptionPane.showConfirmDialog("ConfirmEditLines", this,
			        "You are about to edit lines " + start_line + " through "
			                + copy_through + ".  Continue?", "Edit Lines");
			if (ans != EclipseOptionPane.OK_OPTION) {
				copy_through = -1;
			}
		}

		return copy_through;
	}

	public boolean verifyEditability(int row, int col) {
		if (col == 2) {
			if (row == 0) {
				// The Price row's Basis check gets an extra trailing "1" segment; other rows use
				// the base string from createTable.
				basisValidation.setValidationString("S:VERF.BASIS," + price_line
				        + "\u00fc" + matrixType + "\u00fc" + "1");
			}
			else {
				basisValidation.setValidationString("S:VERF.BASIS," + price_line
				        + "\u00fc" + matrixType);
			}
		}

		if (row == 0 && col == 4) {
			return false;
		}
		else {
			return true;
		}
	}

	private static final Logger LOGGER = Logger
	        .getLogger(QuickMatrixEdit.class);

}
