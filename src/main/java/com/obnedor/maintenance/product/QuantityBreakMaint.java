package com.obnedor.maintenance.product;

import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * This class displays the product_branch quantity break fields by branch in a
 * table. The user can edit this data directly within this window. Each break
 * is entered as a quantity followed by an optional UM; if the UM is missing the
 * product's default "S" UM is used, and if the UM is not one of the product's
 * UMs the user chooses one from a list.
 */
public class QuantityBreakMaint extends ContentPane implements TableInputChangeListener, EditabilityVerifier {
	private Product product_file;
	private ProductBranch product_br_file;
	private String hier_branch;

	private EclipseTable table;
	private JLabel hier_label;

	private static final FieldKey[] DISPLAY_KEYS = 
		{   ProductBranch.BRANCHES,
			ProductBranch.QTY_BREAK,
			ProductBranch.QTY_BREAK_UM
		};

	/**
	 * Instantiates a new quantity break maint
	 */
	public QuantityBreakMaint(Product product, ProductBranch product_br, boolean view_only) {
		product_file = product;
		product_br_file = product_br;
		setViewOnly(view_only);
	}

	// -------------------------
	// -- FRAME POPUP METHODS --
	// -------------------------

	@Override
    public void frameOpened(EclipseFrameEvent evt) {
		product_file.startChanges();
		product_br_file.startChanges();
		displayData();
	}

	@Override
    public boolean windowCloseAllowed() {
		if (!product_file.isChanged() && !product_br_file.isChanged()) {
			product_file.ignoreChanges();
			product_br_file.ignoreChanges();
			return true;
		}

		int result = EclipseOptionPane.showSaveDialog(this);
		switch (result) {
		case EclipseOptionPane.CANCEL_OPTION:
			return false;
		case EclipseOptionPane.NO_OPTION:
			product_file.ignoreChanges();
			product_br_file.ignoreChanges();
			return true;
		case EclipseOptionPane.YES_OPTION:
			product_file.commitChanges();
			product_br_file.commitChanges();
			return true;
		}

		return false;
	}

	// --------------------------
	// -- TABLE MODEL METHODS  --
	// --------------------------

	@Override
    public void inputValueChanged(TableInputChangeEvent evt) {
		// The new ID arrives with two values, quantity then UM, as built by BreakValidation;
		// raising it makes them separate fields 1 and 2 of value.
		EDynArray value = new EDynArray(Tools.raise(evt.getNewID(), 3));
		int col = evt.getColumn();
		int row = evt.getRow();
		// Column 1's override flag is used for the whole row, because every break of a branch is
		// stored together in one multivalued field.
		boolean is_overriden = table.getOverridenValueAt(row, 1);

		String branch = table.getIDValueAt(row, 0);
		FieldKey um_key = ProductBranch.QTY_BREAK_UM;
		FieldKey qty_key = ProductBranch.QTY_BREAK;

		// An inherited row holds no breaks of its own, so the inherited values are copied in
		// first; otherwise writing one break would drop the other four.
		if (!is_overriden) {
			// must copy all the hierarchy breaks before editing
			String old_ums = product_br_file.getField(branch, um_key, true);
			String old_qtys = product_br_file.getField(branch, qty_key, true);
			product_br_file.setField(branch, qty_key, Tools.raise(old_qtys));
			product_br_file.setField(branch, um_key, Tools.raise(old_ums));
		}

		EDynArray ums = new EDynArray(product_br_file.getField(branch, um_key));
		EDynArray qtys = new EDynArray(product_br_file.getField(branch, qty_key));

		// The table column number equals the break number, since column 0 holds the branch and
		// breaks occupy columns 1 to 5.
		qtys.set(1, col, value.get(1));
		ums.set(1, col, value.get(2));

		// delete empty breaks
		for (int i = 5; i >= 1; i--) {
			if (qtys.get(1, i).equals("")) {
				qtys.delete(1, i);
				ums.delete(1, i);
			}
		}

		// The two fields are written back together so each quantity keeps the UM at the same
		// position.
		product_br_file.setField(branch, qty_key, qtys.raise(1));
		product_br_file.setField(branch, um_key, ums.raise(1));

		// refresh the datatable
		displayData();
	}

	@Override
    public boolean verifyEditability(int row, int col) {
		// A row may be edited only if the user is authorized for its branch, or at level 3 for its
		// territory.
		String branch = table.getIDValueAt(row, 0);

		// must only edit authorized branches / territories
		if (BranchTerritoryList.isBranch(branch)) {
			if (!BranchTerritoryList.isBranchAuthorized(branch)) {
				return false;
			}
		}
		else if (!BranchTerritoryList.isTerritoryAuthorized(branch, 3)) {
			return false;
		}

		// cannot edit field if field to left is empty
		if (col > 1 && table.getIDValueAt(row, col - 1).equals("")) {
			return false;
		}

		return true;
	}

	private void displayData() {
		// With hier_branch set, the data is returned for that hierarchy level and not the current
		// one.
		EDynArray file_data = product_br_file.getDisplayData(DISPLAY_KEYS, hier_branch);
		EDynArray table_data = new EDynArray();

		int line_count = file_data.dcount();

		for (int line = 1; line <= line_count; line++) {
			EDynArray row = file_data.raise(line, 1);
			table_data.set(line, 1, row.get(1, 1)); // set branch (field 1)

			// build each of the five breaks from fields 2 & 3
			table_data.set(line, 2, buildBreak(row, 1));
			table_data.set(line, 3, buildBreak(row, 2));
			table_data.set(line, 4, buildBreak(row, 3));
			table_data.set(line, 5, buildBreak(row, 4));
			table_data.set(line, 6, buildBreak(row, 5));
		}

		table.setData(table_data);

		if (hier_branch != null && !hier_branch.equals("")) {
			hier_label.setText("Hierarchy");
		}
		else {
			hier_label.setText("");
		}
	}

	// this method takes a single line of display data and builds a single table
	// field for the given break
	private EDynArray buildBreak(EDynArray row, int index) {
		// Display field 2 holds the UM and field 3 the quantity, the reverse of the order in
		// DISPLAY_KEYS.
		String um = row.toString(2, 1, index);
		String qty = row.toString(3, 1, index);
		EDynArray result = new EDynArray();

		// only set value for the break if the Qty or UM exists
		if (qty.equals("") && um.equals("")) {
			return result;
		}

		result.set(1, 1, 1, um + "\u00fb" + qty); // set ID - UM, separator, qty
		result.set(1, 1, 2, um + qty); // set display - UM and qty
		// The override flag comes from field 2, value 3, and is only set when true;
		// inputValueChanged reads it back to decide whether to copy inherited breaks.
		if (row.toBoolean(2, 3)) {
			result.set(1, 1, 3, "1"); // set override flag
		}
		return result;
	}

	private String getBranchPrompt(String prompt, String init_value, int type) {
		String title = getTitle();
		Validation val = new BranchValidation(type, false);
		EDynArray result = EclipseOptionPane.showInputDialog("getBranchPrompt", this, prompt, val, init_value, title,
		        8, true, false);
		// Cancel or an empty entry gives an empty string, which every caller treats as "do
		// nothing".
		return result.toString(2, 1, 1);
	}

	/**
	 * Returns a zero-based table row, or -1 when the branch is not displayed; data rows themselves
	 * are one-based.
	 */
	private int getBranchRow(String branch) {
		EDynArray data = table.getData();
		int ct = data.dcount();
		for (int j = 1; j <= ct; j++) {
			if (data.equals(j, 1, 1, branch)) {
				return (j - 1);
			}
		}
		return -1;
	}

	protected void selectRow(int row) {
		// The current column is kept when a column is selected; with none selected, -1 becomes 0.
		table.selectCellAt(row, Math.max(0, table.getSelectedColumn()));
		table.requestFocus();
	}

	// -----------------------
	// -- MENU METHODS --
	// -----------------------

	/**
	 * This method returns true because this ContentPane uses an external menu
	 * bar.
	 */
	@Override
    public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Creates and returns the external menu bar components for this ContentPane
	 */
	@Override
	public Component[] getExternalMenus() {
		KeyStroke ins_key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.ALT_MASK);
		KeyStroke del_key = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.ALT_MASK);

		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'f', this, this);
		menus[0].addItem("Hierarchy", 'Y', 'Y', false, true);
		menus[0].addItem("Find Branch", 'F', 'F', false, true);
		menus[0].addItem("Insert Branch", 'I', 0, false, true).setAccelerator(ins_key);
		menus[0].addItem("Delete Branch", 'D', 0, false, true).setAccelerator(del_key);
		menus[0].addSeparator();
		menus[0].addExitItem();

		return menus;
	}

	/**
	 * Invoked when a menu item is selected
	 */
	@Override
    public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();

		if (command.equals("Hierarchy")) {
			toggleHierarchy();
		}
		else if (command.equals("Find Branch")) {
			findBranch();
		}
		else if (command.equals("Insert Branch")) {
			insertBranch();
		}
		else if (command.equals("Delete Branch")) {
			deleteBranch();
		}
		else if (command.equals("Exit")) {
			closeWindow();
		}
	}

	private void toggleHierarchy() {
		// Null means the current level is shown; a non-empty value means a hierarchy branch is
		// shown.
		if (hier_branch == null) {
			String init_br = "";
			int row = table.getSelectedRow();
			if (row >= 0) {
				init_br = table.getIDValueAt(row, 0);
				// A territory cannot start a hierarchy, so the prompt only opens with a default
				// when a branch is selected.
				if (!BranchTerritoryList.isBranch(init_br)) {
					init_br = "";
				}
			}

			String branch = getBranchPrompt("Enter hierarchy branch", init_br, -1);
			if (branch.equals("")) {
				return;
			}
			hier_branch = branch;
			displayData();
		}
		else {
			hier_branch = null;
			displayData();
		}
	}

	private void findBranch() {
		String branch = getBranchPrompt("Enter branch or territory to find", "", 4);
		if (branch.equals("")) {
			return;
		}

		int row = getBranchRow(branch);
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("findBranch", this, branch + " is not displayed.");
		}
		else {
			selectRow(row);
		}
	}

	private void insertBranch() {
		String branch = getBranchPrompt("Enter new branch or territory", "", 4);
		if (branch.equals("")) {
			return;
		}

		// check if branch is already included
		int row = getBranchRow(branch);
		if (row < 0) {
			product_br_file.addIncludeBranch(branch);
			// The hierarchy view is dropped so the inserted branch appears among the current-level
			// rows and can be found again below.
			hier_branch = null; // set to current level
			displayData();
			row = getBranchRow(branch);
			if (row >= 0) {
				selectRow(row);
			}
		}
		else {
			EclipseOptionPane.showErrorMessage("insertBranch", this, branch + " is already displayed.");
		}
	}

	private void deleteBranch() {
		if (!table.hasFocus()) {
			EclipseOptionPane.showErrorMessage("deleteBranch1", this,
			        "The price table must have focus in order to clear branch data.");
			return;
		}

		if (table.getSelectedRows().length < 1) {
			String message = "You must select the branches and/or territories you want to clear first.";
			EclipseOptionPane.showErrorMessage("deleteBranch2", this, message);
			return;
		}

		// Only the lead selected row is cleared, even when several rows are selected.
		String branch = table.getIDValueAt(table.getSelectedRow(), 0);

		FieldKey[] keys = { ProductBranch.QTY_BREAK, ProductBranch.QTY_BREAK_UM };

		// check authority
		if (BranchTerritoryList.isBranch(branch)) {
			if (!BranchTerritoryList.isBranchAuthorized(branch)) {
				EclipseOptionPane.showErrorMessage("deleteBranch3", this,
				        "You are not authorized to clear this branch.");
				return;
			}
		}
		else {
			if (!BranchTerritoryList.isTerritoryAuthorized(branch, 3)) {
				EclipseOptionPane.showErrorMessage("deleteBranch4", this,
				        "You are not authorized to clear this territory.");
				return;
			}
		}

		// clear the branch fields
		product_br_file.clearDisplayFields(keys, branch);
		displayData();
	}

	// -------------------------
	// -- INSTANTIATION CODE  --
	// -------------------------

	/**
	 * This method initializes the main content panel of this window.
	 */
	@Override
    public void initContent() {
		setTitle("Quantity Breaks - " + product_file.getDescription().replace('\n', ' '));
		setLayout(new BorderLayout());
		add(createTable(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	private Container createTable() {
		EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
		EclipseInputFieldEditor editor = new EclipseInputFieldEditor(new BreakValidation(), -1, true);
		DisplayCellComparator comp = new DisplayCellComparator();

		renderer.setHorizontalAlignment(SwingConstants.RIGHT);
		((DefaultInputEditor) ((InputField) editor.getEditor()).getEditor()).setHorizontalAlignment(SwingConstants.RIGHT);

		EclipseTableColumn[] columns = new EclipseTableColumn[6];
		columns[0] = TableColumnFactory.createBranchColumn("Branch/Terr", false, 12);
		columns[1] = new EclipseTableColumn("Break #1", editor, renderer, comp, true, 12);
		columns[2] = new EclipseTableColumn("Break #2", editor, renderer, comp, true, 12);
		columns[3] = new EclipseTableColumn("Break #3", editor, renderer, comp, true, 12);
		columns[4] = new EclipseTableColumn("Break #4", editor, renderer, comp, true, 12);
		columns[5] = new EclipseTableColumn("Break #5", editor, renderer, comp, true, 12);

		table = new EclipseTable(columns, false, false, false);
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		addViewOnlyComponent(table);

		return table.getScrollContainer();
	}

	private JComponent createStatusBar() {
		hier_label = new JLabel();
		hier_label.setForeground(Color.red);

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Product : ", new JLabel(product_file.getID()), 15, 1.00);
		bar.add(hier_label, 10, 0.00);
		bar.add(getViewOnlyLabel(), 10, 0.00);

		return bar;
	}

	// --------------------
	// -- VALIDATION CLASS --
	// --------------------

	protected class BreakValidation extends DataValidation {
		protected EDynArray display_list;

		public BreakValidation() {
			super();
			setDataList(new EDynArray());
			setExactMatchFlag(true);
		}

		@Override
        public boolean hasButton() {
			return false;
		}

		@Override
        public int validate(InputField field, Object word, boolean help, String validation_mode) {
			if (word.toString().equals("")) {
				fireInvalidData(field);
				return 1;
			}

			String str = word.toString().trim();
			String um = null;
			String qty = null;
			boolean any_numeric = false;
			int end_pos = str.length();

			// Scanning stops at the first character that is neither a digit nor '.', so "1.5 CS"
			// splits into "1.5" and "CS"; several dots are accepted as typed.
			for (int j = 0; j < str.length(); j++) {
				char ch = str.charAt(j);
				if (!Character.isDigit(ch) && ch != '.') {
					end_pos = j;
					break;
				}
				any_numeric = true;
			}

			if (!any_numeric) { // must begin with numeric digit
				fireInvalidData(field);
				return 1;
			}

			// store the numeric portion of the string in qty
			qty = str.substring(0, end_pos).trim();

			// store the remainder of the string in um
			if (end_pos < str.length()) {
				um = str.substring(end_pos).trim();
			}

			// if no UM is specified, use the product's default "S" UM
			if (um == null || um.equals("")) {
				um = product_file.getDefaultPerAlpha("S");
			}

			// Keep the UM if it is valid, otherwise let the user choose one
			// from the list of valid UMs.
			um = chooseUM(um);
			// Closing the UM dialog with no choice rejects the whole entry.
			if (um == null || um.equals("")) {
				return getReturn(field, null);
			}

			// insert ID & display into EDyn array
			EDynArray result = new EDynArray();
			// Value 1 of field 1 is the quantity and value 2 the UM, matching how
			// inputValueChanged reads the new ID; field 2 is the display text.
			result.set(1, 1, qty);
			result.set(1, 2, um);
			result.set(2, qty + um);

			fireAllData(field, result);
			return 0;
		}

		private String chooseUM(String um) {
			EDynArray qtys = product_file.getAllUMQtys();
			EDynArray ums = product_file.getAllUMs();
			// Taking the larger count lists every UM even when the two lists differ in length.
			int ct = Math.max(qtys.dcount(1), ums.dcount(1));

			// UM already exists in list, so accept it
			int pos = Tools.locate(um, ums, 1, 1);
			if (pos > 0) {
				return um;
			}

			EDynArray ids = new EDynArray();
			EDynArray disps = new EDynArray();

			for (int i = 1; i <= ct; i++) {
				ids.set(1, i, ums.get(1, i));
				disps.set(1, i, 1, ums.get(1, i));
				disps.set(1, i, 2, qtys.get(1, i));
			}

			// bring up dialog
			MenuTableDialog dialog = new MenuTableDialog(QuantityBreakMaint.this, "Valid UMs", disps, ids);
			dialog.showDialog();

			return dialog.getSelectedID();
		}
	}

}
