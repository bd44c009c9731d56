/*
 * Shows a per-customer sales budget table for one year and lets the user edit the this-year budget
 * and gross-profit figures, then save them. getData calls the SLS.BUDGET.QUEUE.DATA subroutine
 * with the year, the include flag and the selection criteria, then loads the returned rows into
 * the table along with per-row CNS, LY_GP and TY_GP values. Each edit to column 4 or 5 adds a
 * record to updated_data and sets changed, and saveData sends that buffer in one call. Reloads
 * through update and year changes first pass through windowCloseAllowed, so unsaved edits are
 * saved or discarded. The formula and detail dialogs write new values back into columns 4 and 5.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.SalesBudgetDetailMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Sales Budget Queue Component
 * @see SalesBudgetQueueSelection
 * @see SalesBudgetDetailMaint
 *
 */
public class SalesBudgetQueue extends ContentPane implements InputChangeListener, TableInputChangeListener {

    /**
     * Its text also serves as the view-only flag: budgetDetail compares it to "View Only" to open
     * the detail dialog read-only.
     */
    private JLabel view_only_label = new JLabel();
	
    /**
     * for updated data
     */
	private EDynArray updated_data = new EDynArray();
	
	/**
	 * changes made ?
	 */
	private boolean changed;
	
    /**
     * table to display data
     * column 0: customer name displayed
     * column 1: last year actual displayed, double
     * column 2: this year actual displayed, double
     * column 3: last year budget, double
     * column 4: this year budget, double
     * column 5: this year gross profit dollars, double
     */
	private EclipseTable table;
	
	/**
	 * budget year (eg. 1999)
	 */
	private NumberInput year;
	
	/**
	 * include cust with no budget input
	 */
	private InputField include_cust;
	
	/**
	 * Update button
	 */
	private EButton update;
	
	/**
	 * Built in getExternalMenus and walked by enableMenus, so the menus must exist before
	 * frameOpened or update calls enableMenus.
	 */
	private EMenu menus [];
	
	/**
	 * Created on first use in showSelectionDialog and reused, so earlier criteria show again;
	 * Clear Selection replaces it with a new instance.
	 */
	private SalesBudgetQueueSelection sel_dialog;
	
	/**
	 * Criteria array passed as argument 2 of the data subroutine. Slots 1 to 6 and 8 hold filters,
	 * and slot 7 holds the Bill-To/Ship-To code, "1" for Bill-To.
	 */
	private EDynArray selected_data;
	
	/**
	 * Shown in the status bar only while showSelectionDialog finds criteria that differ from the
	 * defaults.
	 */
	private EButton select_button;
	
	private EclipseStatusBar bar;
	
	private static final String CLASS_NAME = SalesBudgetQueue.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	/**
	 * Puts the input panel at the top, the table in the centre and a status bar at the bottom
	 * holding the criteria button, the view-only label and the table's line info. createTable must
	 * run before the table's scroll container is added.
	 */
	public void initContent() {
		
		select_button = new EButton("", "Select Criteria", 'L', this);
		select_button.setFocusPainted(false);
		select_button.setRequestFocusEnabled(false);
		select_button.setMargin(new Insets(0, 0, 0, 0));
		bar = new EclipseStatusBar();
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.NORTH);
		createTable();
		add(table.getScrollContainer(), BorderLayout.CENTER);
		bar.addButton(select_button, 0);
		bar.add("", view_only_label, .8D);
		// Stays hidden until a selection with non-default criteria is confirmed.
		select_button.setVisible(false);
		bar.add("", table.getLineInfoComponent(), .1D);
		add(bar, BorderLayout.SOUTH);
	}
	
	private void createTable() {
		// Without the BUDGET.QUEUE key, the two this-year budget columns are built non-editable
		// and the label marks the screen view only.
		boolean vonly = !Authorization.checkKey("BUDGET.QUEUE");
		if(vonly) {
			view_only_label.setForeground(Color.red);
			view_only_label.setText("View Only");
		}
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Customer", false, 20);
		cols[1] = TableColumnFactory.createNumberColumn(
			"LY Actual", 0, 0, false, true, true, false, 10);
		cols[2] = TableColumnFactory.createNumberColumn(
			"TY Actual", 0, 0, false, true, true, false, 10);
		cols[3] = TableColumnFactory.createNumberColumn(
			"LY Budget", 0, 0, false, true, true, false, 10);
		// Only columns 4 and 5 can be editable, which is why
		// inputValueChanged(TableInputChangeEvent) builds records for just those two.
		cols[4] = TableColumnFactory.createNumberColumn(
			"TY Budget", 0, 0, !vonly, true, true, false, 10);
		cols[5] = TableColumnFactory.createNumberColumn(
			"TY GP $", 0, 0, !vonly, true, true, false, 10);
		// All five numeric columns are totaled; the customer column is not.
		cols[4].setIsTotaled(true);
		cols[5].setIsTotaled(true);
		cols[2].setIsTotaled(true);
		cols[3].setIsTotaled(true);
		cols[1].setIsTotaled(true);
		table = new EclipseTable(cols, false, true, true);
		EMenuItem[] items = new EMenuItem[2];
		items[0] = new EMenuItem("Detail Budget");
		items[1] = new EMenuItem("Formula");
		// Both popup items are handled by this pane's actionPerformed, alongside the menu
		// commands.
		items[0].addActionListener(this);
		items[1].addActionListener(this);
		items[0].setParentPane(this);
		items[1].setParentPane(this);
		table.setPopupMenuItems(items);
		table.addTableInputChangeListener(this);
		table.setHelpID("budgetTable");
		table.addMouseListener(new MouseAdapter() {
	   		public void mouseClicked(MouseEvent e) {
	   			int ct = e.getClickCount();
	   			Point p = e.getPoint();
	   			// A double left click on columns 0 to 3 opens the budget detail; columns 4 and 5
	   			// are left to in-cell editing.
	   			int col = table.columnAtPoint(p);
	   			if(SwingUtilities.isLeftMouseButton(e) 
		   			&& ct >= 2 && col <= 3)
	   					budgetDetail();
	   		}
	   	});
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	/**
	 * Builds a new menus array on each call. enableMenus later toggles every item except Exit,
	 * Select Criteria and Clear Selection.
	 */
	public Component[] getExternalMenus() {
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Detail Budget", 'D', 0, false, false);
		menus[0].addItem("Formula", 'F', 0, false, false);
		menus[0].addSeparator();
		menus[0].addItem("Save", 'S', 0, false, false);
		menus[0].addSeparator();
		menus[0].addExitItem();
		menus[1] = new EMenu("Selection", 'S', this, this);
		// Only Select Criteria gets a keystroke, VK_L, which matches the status bar button's
		// mnemonic 'L'.
		menus[1].addItem("Select Criteria", 'L', KeyEvent.VK_L, false, false);
		menus[1].addItem("Clear Selection", 'C', 0, false, false);
		return menus;
	}
	
	/**
	 * Places the year field, the include-customers flag and the Update button in one GridBagLayout
	 * row, advancing gridx for each component.
	 */
	private JPanel createInputPanel() {	
		include_cust = new InputField("include_cust", 
			new YNValidation(), 3, false);
		// Defaults to No, so getData sends an empty include flag unless the user answers yes.
		include_cust.setDisplayString("No");
		include_cust.setPreferredWidth(5);
		year = new NumberInput("year");
		// Year changes go to inputValueChanged(InputChangeEvent), which checks the range and opens
		// the selection dialog.
		year.addInputChangeListener(this);
		year.setPreferredWidth(10);
		update = new EButton("", "Update", 'P', this);
		update.setMargin(new Insets(0, 5, 0, 5));
		
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		p.add(Tools.createLabel("Budget Year", 'Y', year), gc);
		gc.gridx++;
		gc.weightx = .8D;
		p.add(year, gc);
		gc.gridx++;
		gc.weightx = 0D;
		p.add(new JLabel("Include Customers With No Budget"), gc);
		gc.gridx++;
		gc.weightx = .1D;
		p.add(include_cust, gc);
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx++;
		gc.weightx = .2D;
		p.add(update, gc);
		return p;
	}
	
	private void update() {
		// An empty year stops the load, because the year is the subroutine's first argument and
		// part of every saved record key.
		if(year.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("update", this,
				"A year must be entered !");
			return;
		}
		// Unsaved edits must be saved or discarded before the table is cleared, or they would be
		// lost with the rows. Menus stay disabled during the reload, and getData turns them back
		// on only if rows come back.
		if(windowCloseAllowed()) {
			enableMenus(false);
			table.clearTable();
			display();
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if(cmd.equals("Update"))
			update();
		else if(cmd.equals("Clear Selection")) {
			// Resets the criteria to defaults: a new dialog, and a new array whose slot 7 is "1"
			// (Bill-To). The button is hidden, but the table is not reloaded here.
			sel_dialog = null;
			selected_data = null;
			System.gc();
			sel_dialog = new SalesBudgetQueueSelection();
			selected_data = new EDynArray();
			selected_data.set(7, "1");
			select_button.setVisible(false);
		}
		else if(cmd.equals("Select Criteria") 
			|| cmd.equals("Select")) {
			// The table reloads only when the dialog closes with UPDATE, which its OK button sets.
			if(showSelectionDialog().equals(SalesBudgetQueueSelection.UPDATE))
				update();
		}
		else if(cmd.equals("Detail Budget"))
			budgetDetail();
		else if(cmd.equals("Save")) {
			// Save sends updated_data only when an edit has been recorded since the last load,
			// save or discard.
			if(changed)
				saveData();
			// Pending edits are dropped when nothing changed, so no stale entries remain.
			else
				updated_data.setValue("");
		}
		else if(cmd.equals("Formula"))
			doFormula();
		else if(cmd.equals("Exit"))
			closeWindow();
	}

	/**
	 * perform budget formula
	 */
	protected void doFormula() {
		int row = table.getSelectedRow();
		if(row < 0) {
			EclipseOptionPane.showErrorMessage("doFormula", this,
				"Please select a row ! ");
			return;
		}
		SalesBudgetFormula formula = new SalesBudgetFormula();
		String s = EclipseWindowController.showDialog(this, formula, true);
		// An empty return from showDialog counts as a cancel, and nothing is applied.
		if(!s.equals("")) {
			EDynArray muls = formula.getMults();
			EDynArray consts = formula.getConsts();
			EDynArray forms = new EDynArray(formula.getSalesFormula()
				+ "\u00fe" + formula.getGPPFormula());
			String type = formula.getFormulaType();
			// base_form 1 bases the result on this-year actuals; a formula type beginning with
			// "Last" switches to last-year actuals.
			int base_form = 1;
			if(type.startsWith("Last"))
				base_form = 2;
			boolean app_all = formula.applyAll();
			if(!app_all)
				applyFormula(row, muls, consts, forms, base_form);
			else {
				// Apply-to-all runs over every row and can ask once per row about a negative
				// result.
				for(int i=0; i<table.getRowCount(); i++)
					applyFormula(i, muls, consts, forms, base_form);
			}
		}
	}

	/**
	 * Budget detail
	 */
	protected void budgetDetail() {
		int row = table.getSelectedRow();
		if(row < 0) {
			EclipseOptionPane.showErrorMessage("budgetDetail", this,
				"Please select a row !");
			return;
		}
		// CNS holds the row's customer key, loaded with the table data in getData.
		String cn = table.getAdditionalData("CNS", row).toString();
		SalesBudgetDetailMaint sb = new SalesBudgetDetailMaint(cn, year.getID(),
			view_only_label.getText().equals("View Only"));
		String upd_val = EclipseWindowController.showDialog(this, sb, true);
		// On UPDATE, the detail's totals (fields 2 and 7 of its sales budget record) are written
		// into columns 4 and 5 of the row.
		if(upd_val.equals("UPDATE")) {
			String tot_sales = sb.getSalesBudget().getField(2).toString();
			String tot_gp = sb.getSalesBudget().getField(7).toString();
			table.setValueAtAbsolute(tot_sales, row, 4, false);
			table.setValueAtAbsolute(tot_gp, row, 5, false);
		}
	}
	
	public void inputValueChanged(TableInputChangeEvent e) {
		int row = e.getRow();
		int col = e.getColumn();
		String data = "";
		if(col == 4)
			data = table.getAdditionalData("CNS", row).toString() + "*" + year.getID()
				+ "\u00fd" + e.getNewID() + "\u00fd" 
				+ table.getIDValueAt(row, col+1);
		else if(col == 5)
			data = table.getAdditionalData("CNS", row).toString() + "*" + year.getID()
				+ "\u00fd" + table.getIDValueAt(row, col-1) 
				+ "\u00fd" + e.getNewID();
		updated_data.set(-1, data);
		// Records build up in updated_data until saveData runs or windowCloseAllowed discards
		// them.
		changed = true;
	}
	
	public void inputValueChanged(InputChangeEvent e) {
		// A year change first resolves pending edits; if the user cancels the save prompt, the year
		// reverts.
		if(e.getSource().equals(year) && windowCloseAllowed()) {
			// Accepts years within 50 of the current calendar year. If the current year is C, then
			// C-50 through C+50 pass; anything else beeps and restores the old value.
			int yint = Tools.uniInt(e.getNewID());
			int current_year = Calendar.getInstance().get(Calendar.YEAR);
			if(yint <= current_year+50 && yint >= current_year-50) {
				// The selection dialog opens on each valid year, but its result is ignored here;
				// rows load only through update.
				showSelectionDialog();
				year.revalidate();
				include_cust.requestFocus();
			}
			else {
				Toolkit.getDefaultToolkit().beep();
				year.setValue(e.getOldID());
				year.requestFocus();
			}
		}
		else if(e.getSource().equals(year))
			year.setValue(e.getOldID());
	}
	
	/**
	 * Shows the modal criteria dialog, copies the dialog's array into selected_data whichever
	 * button was pressed, and returns the dialog's result string.
	 */
	protected String showSelectionDialog() {
		if(sel_dialog == null)
			sel_dialog = new SalesBudgetQueueSelection();
		String upd_val = EclipseWindowController.showDialog(this, sel_dialog, true);
		selected_data = sel_dialog.getSelectedData();
		if(upd_val.equals(SalesBudgetQueueSelection.UPDATE)) {
			boolean has_data = false;
			// has_data marks non-default criteria: any filled slot from 1 to 6 or slot 8, or a
			// slot 7 other than "1". Example: a territory alone in slot 4 makes the criteria
			// button visible.
			for(int i = 1; i <= 6; i++) {
				if(!selected_data.equals(i, ""))
					has_data = true;
			}
			if(!selected_data.equals(7, "1"))
				has_data = true;
			if(!selected_data.equals(8, ""))
				has_data = true;
			// Visibility changes only on UPDATE; a cancel leaves it as it was.
			select_button.setVisible(has_data);			
		}
		return upd_val;
	}

	public void frameOpened(EclipseFrameEvent e) {
		// Menus start disabled until a load returns rows.
		enableMenus(false);
	}
	
	public String getTitle() {
		return "Sales Budget Queue";
	}
	
	/**
	 * Skips null entries, which JMenu returns for separators, and the three items that must always
	 * work: Exit and the two selection items.
	 */
	private void enableMenus(boolean b) {
		for(int i = 0; i < menus.length; i++) {
			int  ct = menus[i].getItemCount();
			for(int j = 0; j < ct; j++) {
				JMenuItem item = menus[i].getItem(j);
				if(item != null && !item.getText().equals("Exit") 
					&& !item.getText().equals("Select Criteria") 
						&& !item.getText().equals("Clear Selection"))
					item.setEnabled(b);
			}
		}
	}
	
	protected void display() {
		getData();		
	}
	
	private void getData() {
		String sel_all = "";
		// The include flag is "1" when include_cust reads as true, otherwise empty.
		if(Tools.uniBoolean(include_cust.getID()))
			sel_all = "1";
		EDynArray tb_data = new EDynArray();
		EDynArray addl_data = new EDynArray();
		EclipseSubroutine sub = new EclipseSubroutine("SLS.BUDGET.QUEUE.DATA", 5);
		sub.setArg(0, year.getID());
		sub.setArg(1, sel_all);
		// An empty slot 7 defaults to "1", Bill-To.
		if(selected_data.equals(7, ""))
			selected_data.set(7, "1");
		sub.setArg(2, selected_data);
		try {
			sub.call();
			// Output arguments 3 and 4 carry the table rows and the additional data. On an
			// exception the error is logged and processing goes on with both arrays empty.
			tb_data.setValue(sub.getArg(3));
			addl_data.setValue(sub.getArg(4));
		} catch (Exception e) {
			String msg = "Error encountered while calling SLS.BUDGET.QUEUE.DATA.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
		}
		// A reload drops any recorded edits, so callers resolve them through windowCloseAllowed
		// first.
		updated_data.setValue("");
		// Attributes 1, 2 and 3 of addl_data become per-row values named CNS, LY_GP and TY_GP.
		// budgetDetail, inputValueChanged and applyFormula read them later.
		Object[] keys = {"CNS", "LY_GP", "TY_GP"};
		Object[] addl = {addl_data.raiseString(1, 1), 
			addl_data.raiseString(2, 1), addl_data.raiseString(3, 1)};
		table.setData(tb_data, true, keys, addl);
		// With rows, enableMenus(true) turns on Detail Budget, Formula and Save. With none,
		// changed is reset and the menus stay as they were.
		if(table.getRowCount() < 1) {
			EclipseOptionPane.showMessageDialog("getData", this, "         No Items Found !          ", 
				getTitle());
			changed = false;
		}
		else
			enableMenus(true);
	}
	
	protected void saveData() {
		try {
			// Sends every recorded edit in a single call.
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.SLS.BUDGET.Q.UPD", 1);
			sub.setArg(0, updated_data);
			sub.call();
			// The buffer is cleared and changed is reset only on success.
			updated_data.setValue("");
		}
		catch(Exception ex) {
			String msg = "Error encountered while calling JAVA.SLS.BUDGET.Q.UPD.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
			return;
		}
		// Reached only after a successful call, so windowCloseAllowed can read !changed as a sign
		// that the save worked.
		changed = false;
	}
	
	public boolean windowCloseAllowed() {
		
		/*
		++++++++++++++++++++++++++++++++++++++
		after saving, changed should be false
		before closing, check changed
		++++++++++++++++++++++++++++++++++++++
		*/
		if(changed) {
			int opt = EclipseOptionPane.showSaveDialog(this);
			// 6 saves, then closing is allowed if the save succeeded; 1 discards edits; any other
			// answer blocks the action.
			if(opt == EclipseOptionPane.YES_OPTION) {
				saveData();
				return !changed;
			}
			else if(opt == EclipseOptionPane.NO_OPTION) {
				// Discarding clears both the flag and the buffer, so old records are not sent by a
				// later save.
				changed = false;
				updated_data.setValue("");
				return true;
			}
			else
				return false;
		}
		else
			return true;
	}

	/**
	 * apply a new formula to the selected row
	 * @param row int row to apply the formula
	 * @param muls EDynArray multipliers
	 * @param consts EDynArray constants
	 * @param forms EDynArray formulas
	 * @param base_form int calculate form, 1 = TY based, 2 = LY based
	 */
	protected void applyFormula(int row, EDynArray muls, EDynArray consts, EDynArray forms, int base_form) {
		// Starts from last-year values (column 1 and LY_GP); base_form 1 switches to column 2 and
		// TY_GP below. The GP base is divided by 100.
		double tot = Tools.uniDouble(table.getIDValueAt(row, 1));
		double gpt = Tools.uniDouble(table.getAdditionalData("LY_GP", row)) / 100;
		// Multipliers are divided by 100,000,000 and constants by 100,000. Example: a multiplier
		// of 110,000,000, a constant of 500,000 and a base of 1000 give 1000*1.1+5 = 1105.
		double mul_1 = muls.toDouble(1) / 100000000;
		double mul_2 = muls.toDouble(2) / 100000000;
		double const_1 = consts.toDouble(1) / 100000;
		double const_2 = consts.toDouble(2) / 100000;
		if(base_form == 1) {
			tot = Tools.uniDouble(table.getIDValueAt(row, 2));
			gpt = Tools.uniDouble(table.getAdditionalData("TY_GP", row)) / 100;
		}
		// The current values of columns 4 and 5 are kept so they can be restored when a formula
		// slot is empty or a negative result is declined.
		double pre_tot = Tools.uniDouble(table.getIDValueAt(row, 4));
		double pre_gpt = Tools.uniDouble(table.getIDValueAt(row, 5));
		/*
		+++++++++++++++++++++++++++++++++++++++++
		formula: (base_data * multiplier) + constant
		+++++++++++++++++++++++++++++++++++++++++
		*/
		tot = (tot * mul_1) + const_1;
		gpt = (gpt * mul_2) + const_2;
		if(forms.equals(1, ""))
			tot = pre_tot;
		if(forms.equals(2, ""))
			gpt = pre_gpt;
		// Each negative result asks for confirmation separately, and answering No restores the
		// previous figure.
		if(tot < 0) {
			int op = EclipseOptionPane.showConfirmDialog("applyFormula(1)", this, 
				"New budget total for " 
				+ table.getDisplayValueAt(row, 0).toUpperCase() 
				+ " is negative\u00fe" 
				+ "Do you want to keep the new total ? ", getTitle(), 
					EclipseOptionPane.YES_NO_OPTION);
			if(op == EclipseOptionPane.NO_OPTION)
				tot = pre_tot;
		}
		if(gpt < 0) {
			int op = EclipseOptionPane.showConfirmDialog("applyFormula(2)", this,
				"New GP total for " 
				+ table.getDisplayValueAt(row, 0).toUpperCase() 
				+ " is negative\u00fe" 
				+ "Do you want to keep the new total ? ",  getTitle(), 
					EclipseOptionPane.YES_NO_OPTION);
			if(op == EclipseOptionPane.NO_OPTION)
				gpt = pre_gpt;
		}
		// Results are rounded to whole numbers, so 1105.5 becomes 1106. They are written with true
		// as the last argument, unlike in budgetDetail.
		String new_tot = "" + Math.round(tot);
		String new_gpt = "" + Math.round(gpt);
		table.setValueAtAbsolute(new_tot, row, 4, true);
		table.setValueAtAbsolute(new_gpt, row, 5, true);
	}
}
