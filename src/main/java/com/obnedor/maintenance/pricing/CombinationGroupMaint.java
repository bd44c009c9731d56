/*
 * Maintenance screen for COMBINATION group records in the COMBO.GROUP file. The user picks or
 * creates a group id, edits its description, unit of measure, split flag and up to five quantity
 * breaks in a grid, then saves or deletes it. Control runs through listener callbacks:
 * actionPerformed dispatches menu and button commands, inputValueChanged handles field edits and
 * group switches, and the table listener keeps the breaks in order. The shared changed flag
 * records unsaved edits, and commitChanges asks to save them before a switch, a new group or a
 * close. setMenusEnabled reads the menus built by getExternalMenus, so those menus must exist
 * before frameOpened runs.
 */
package com.obnedor.maintenance.pricing;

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
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CombinationGroupMaint extends ContentPane implements
		ActionListener, InputChangeListener, TableInputChangeListener {

	private JLabel new_label;

	private EMenuItem recall_item, save_item, delete_item, new_item;

	private EButton new_button;

	private InputField combo_input;

	private InputField desc_input;

	private InputField uom_input;

	private EclipseCheckBox split_checkbox;

	private DataGrid table;

	private EMenu[] menus;

	/**
	 * Set by edits to the description, unit, split box or grid, and by createNew. Cleared by
	 * update, loadData and deleteGroup. commitChanges only prompts while it is true.
	 */
	private boolean changed;

	/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		// Commands are matched first. An event from the split checkbox that matches none of them
		// marks the screen changed, and any other command is ignored.
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("New"))
			createNew();
		else if (cmd.equals("Recall"))
			recallGroup();
		else if (cmd.equals("Save"))
			update();
		else if (cmd.equals("Delete"))
			deleteGroup();
		else if (ev.getSource().equals(this.split_checkbox))
			this.changed = true;
	}

	private void deleteGroup() {
		int ret_val = EclipseOptionPane.showConfirmDialog("confirmDelete",
				this, "Are you sure you want to delete this group?",
				"Confirm Delete", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
		if (ret_val == EclipseOptionPane.YES_OPTION) {
			String group_id = this.combo_input.getID();
			try {
				// The subroutine takes 8 arguments, and only slots 0, 4 and 6 are filled: the
				// group id, the value "1" and the COMBO.GROUP file name.
				EclipseSubroutine sbr = new EclipseSubroutine(
						"JAVA.UPDATE.RECORD", 8);
				sbr.setArg(0, group_id);
				sbr.setArg(4, "1");
				sbr.setArg(6, "COMBO.GROUP");
				sbr.call();
				// Cleared before clearScreen so that a later commitChanges does not offer to save
				// the deleted group.
				this.changed = false;
				this.clearScreen();
				this.combo_input.requestFocus();
			} catch (Exception e) {
				String msg = "Error encountered while calling JAVA.UPDATE.RECORD.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg,
						CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}
	}

	private void recallGroup() {
		loadData();
	}

	private void createNew() {
		NewComboGroupDialog new_dialog = new NewComboGroupDialog();
		EclipseWindowController.showDialog(this, new_dialog, true);
		// Continue only with a valid new group and once pending changes are handled
		if (new_dialog.isNewGroupValid() && this.commitChanges()) {
			// Because of the short-circuit &&, the save prompt appears only after the dialog
			// produced a valid group. Cancelling that prompt leaves the current group on screen.
			clearScreen();
			setIDOnly(false);
			this.new_label.setText("New Item");
			this.combo_input.setValue(new_dialog.getNewGroup());
			this.desc_input.requestFocus();
			// Marked changed so that switching away or closing prompts to save the new group, even
			// if nothing else is typed.
			this.changed = true;
		}
	}

	private void clearScreen() {
		// Clear status bar
		new_label.setText("");

		// Clear the inputs
		this.combo_input.clearValue();
		this.desc_input.clearValue();
		this.uom_input.clearValue();
		this.split_checkbox.setSelected(false);
		this.table.clearTable();

		// Rows 1 to 5 each get a single space in column 2, the same filler loadData uses for an
		// empty unit, so the grid is reset to five break rows.
		EDynArray data = new EDynArray();
		for (int i = 1; i <= 5; i++)
			data.set(i, 2, " ");
		this.table.setData(data);
	}

	/**
	 * Writes description to field 1, the split flag ("1" or empty) to field 3, the breaks to field
	 * 5, their units to field 6 and the header unit to field 8. It always returns true, so
	 * commitChanges treats the save as done.
	 */
	private boolean update() {
		EDynArray rec = new EDynArray();
		rec.set(1, this.desc_input.getID());
		rec.set(3, this.split_checkbox.isSelected() ? "1" : "");
		rec.set(8, this.uom_input.getID());

		EDynArray data = this.table.getData();
		EDynArray brks = new EDynArray();
		EDynArray brk_ums = new EDynArray();
		// Covers grid rows 1 to 5 of the 1-based data. Blank quantities are skipped, and each kept
		// break gets the header unit in the parallel array.
		for (int i = 1; i < 6; i++) {
			String qty = data.get(i, 1, 1).toString();
			if (!qty.equals("")) {
				brks.set(1, -1, qty);
				brk_ums.set(1, -1, this.uom_input.getID());
			}
		}
		rec.set(5, brks);
		rec.set(6, brk_ums);
		EDynArray out_rec = rec;

		String combo_id = this.combo_input.getID();
		// With an empty id nothing is written, yet changed is still cleared below, so the pending
		// edits are no longer prompted for.
		if (combo_id.length() > 0)
			Tools.writeRecord("COMBO.GROUP", combo_id, out_rec);

		this.changed = false;
		return true;
	}

	/**
	 * Returns whether the caller may go on. It is true when nothing changed, when the user
	 * declines to save, or after a save. It is false for Cancel or any other response.
	 */
	private boolean commitChanges() {
		if (this.changed) {
			int response = EclipseOptionPane.showYesNoCancelDialog(
					"saveCombo",
					this,
					"The Combination Group \""
							+ this.combo_input.getID()
							+ "\" has changed.\nDo you wish to save it?");

			switch (response) {
			case EclipseOptionPane.NO_OPTION:
				return true;

			case EclipseOptionPane.YES_OPTION:
				update();
				return true;

			default:
				return false;
			}
		} else
			return true;
	}

	/**
	 * Returns the answer from commitChanges, so cancelling the save prompt yields false.
	 */
	public boolean windowCloseAllowed() {
		return this.commitChanges();
	}

	/** @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent) */
	public void inputValueChanged(InputChangeEvent ev) {
		String old_id = ev.getOldID();

		if (ev.getSource().equals(this.combo_input)) {
			// The previous id is put back while the save prompt runs, so a save writes the shown
			// data under it; if the user cancels, it stays so the screen still matches the data.
			String new_id = ev.getNewID();
			this.combo_input.setValue(old_id);
			if (this.commitChanges()) {
				this.combo_input.setValue(new_id);
				// loadData reads the new id. If no record exists it shows an error, but the menus
				// and editing are still enabled below.
				loadData();
				this.setMenusEnabled(true);
				this.setIDOnly(false);
			} else {
				this.combo_input.setValue(old_id);
			}
		} else if (ev.getSource().equals(this.uom_input)) {
			// Grid rows are 0-based here, so 0 to 4 cover all five rows. Column 1 is the UM
			// column, and every row gets the new unit even when its quantity is blank.
			for (int i = 0; i < 5; i++)
				this.table.setIDValueAt(ev.getNewID(), i, 1, false);
			this.changed = true;
		} else
			this.changed = true;
	}

	/** Load data for the displayed Combination Group. */
	private void loadData() {
		// An empty id returns before changed is touched, so pending edits keep their flag. A
		// missing record shows an error and still clears changed, while the old values stay on
		// screen.
		String new_id = this.combo_input.getID();

		if (new_id.length() == 0) {
			this.combo_input.requestFocus();
			return;
		}

		EDynArray rec = Tools.readRecord("COMBO.GROUP", new_id);

		if (rec == null) {
			EclipseOptionPane.showErrorMessage("NoCombo", this,
					"No Combination Group with name \"" + new_id + "\"");
			this.combo_input.requestFocus();
		} else {
			this.combo_input.setValue(new_id);
			this.new_label.setText("");

			this.desc_input.setValue(rec.get(1).toString());
			this.split_checkbox.setSelected(Tools.uniBoolean(rec.get(3)
					.toString()));
			this.uom_input.setValue(rec.get(8).toString());

			// Builds five grid rows from field 5 (quantities) and field 6 (units) of the record.
			// An empty unit becomes a single space, as in clearScreen.
			EDynArray brks = new EDynArray();
			for (int i = 1; i <= 5; i++) {
				String um = rec.get(6, i).toString();
				if (um.equals(""))
					um = " ";
				brks.set(i, 1, rec.get(5, i).toString());
				brks.set(i, 2, um);
			}
			this.table.setData(brks);
		}
		this.changed = false;
	}

	/**
	 * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
	 */
	public void inputValueChanged(TableInputChangeEvent ev) {
		// Keeps the breaks strictly increasing down the grid. Example: with 10 in row 1 and 30 in
		// row 3, entering 20 in row 2 is accepted, 40 is rejected as not lower than the next
		// break, and 5 is rejected as not greater than the previous one. Each rejection restores
		// the old value and reselects the cell.
		EDynArray data = this.table.getData();
		// A value of 0 takes the else branch, which removes the row instead of checking
		// neighbours.
		int new_id = Tools.uniInt(ev.getNewID());
		// the number of the current row
		int row = ev.getRow() + 1;
		if (new_id != 0) {
			int prev_tbl_id = 0, next_tbl_id = 0;
			// Row 1 has no previous row, so prev stays 0 and only the upper bound applies. Row 5
			// uses 99999 as its next value, so an entry of 99999 or more there is rejected.
			if (row == 1)
				next_tbl_id = Tools.uniInt(data.get(row + 1, 1, 1));
			else if (row == 5) {
				next_tbl_id = 99999;
				prev_tbl_id = Tools.uniInt(data.get(row - 1, 1, 1));
			} else {
				next_tbl_id = Tools.uniInt(data.get(row + 1, 1, 1));
				prev_tbl_id = Tools.uniInt(data.get(row - 1, 1, 1));
			}

			// A next value of 0 means the following row is blank, so it sets no upper bound.
			if (new_id >= next_tbl_id && next_tbl_id != 0) {
				EclipseOptionPane.showErrorMessage("QBreakError", this,
						"Quantity break must be lower than following breaks.");
				// Set Back to old ID
				this.table.setIDValueAt(ev.getOldID(), row - 1, ev.getColumn(),
						false);
				// Select the cell
				this.table.selectCellAt(row - 1, 0);
				return;
			} else if (new_id <= prev_tbl_id) {
				EclipseOptionPane
						.showErrorMessage(
								"QBreakError2",
								this,
								"Quantity break must be greater than previous breaks.");
				// Set Back to old ID
				this.table.setIDValueAt(ev.getOldID(), row - 1, ev.getColumn(),
						false);
				// Select the cell
				this.table.selectCellAt(row - 1, 0);
				return;
			}

			// An accepted quantity gets the header unit in column 1, the UM column.
			this.table.setIDValueAt(this.uom_input.getID(), row - 1, 1, false);
		} else {
			// Zero removes the row from the data so that later breaks move up one. The junk string
			// is then set at position -1 before the grid is reloaded.
			data.delete(row);
			String junk = "\u00fd ";
			data.set(-1, junk);
			this.table.setData(data);
		}
		this.changed = true;
	}

	/**
	 * @see com.obnedor.EclipseFrameListener#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	public void frameOpened(EclipseFrameEvent ev) {
		// The screen opens in id-only mode with Recall, Delete and Save disabled.
		// inputValueChanged enables them once an id is entered in combo_input.
		this.setIDOnly(true);
		this.setMenusEnabled(false);
	}

	/**
	 * @see com.obnedor.ContentPane#hasExternalMenus()
	 */
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	public Component[] getExternalMenus() {
		// The order of items matters: setMenusEnabled reads indices 1, 3 and 5, which, counting
		// the separators, are Recall, Delete and Save.
		this.menus = new EMenu[1];

		this.menus[0] = new EMenu("File", 'F');

		this.new_item = new EMenuItem("New", KeyEvent.VK_N);
		this.new_item.addActionListener(this);
		this.menus[0].add(this.new_item);

		this.recall_item = new EMenuItem("Recall", KeyEvent.VK_R);
		this.recall_item.addActionListener(this);
		// Recall, Delete and Save are registered as id-only components that setIDOnly toggles. New
		// is not registered, so it stays usable.
		this.addIDOnlyComponent(this.menus[0].add(this.recall_item));

		this.menus[0].addSeparator();

		this.delete_item = new EMenuItem("Delete", KeyEvent.VK_D);
		this.delete_item.addActionListener(this);
		this.addIDOnlyComponent(this.menus[0].add(this.delete_item));

		this.menus[0].addSeparator();

		this.save_item = new EMenuItem("Save", KeyEvent.VK_S);
		this.save_item.addActionListener(this);
		this.addIDOnlyComponent(this.menus[0].add(this.save_item));

		this.menus[0].addSeparator();

		this.menus[0].addExitItem(this);

		return this.menus;
	}

	private JPanel createIDPanel() {
		JPanel combo_panel = new JPanel();
		InputPanel panel = new InputPanel();

		// Edits to this field go to inputValueChanged, which offers to save before switching
		// groups.
		this.combo_input = new InputField("comboInput", new Validation(
				"COMBO.GROUP", "MCU"), 12, false);
		this.combo_input.setAsInitialIDField(true);
		this.combo_input.setPreferredWidth(16);
		this.combo_input.addInputChangeListener(this);

		this.new_button = new EButton("newGroupButton", "New Group", 'N', this);
		// Not focusable and not verifying input when targeted, so clicking it does not first run
		// validation on the group field.
		this.new_button.setVerifyInputWhenFocusTarget(false);
		this.new_button.setFocusable(false);
		this.new_button.setActionCommand("New");

		panel.add("Combination Group", this.combo_input);

		combo_panel.setLayout(new BorderLayout(3, 3));
		combo_panel.add(panel, BorderLayout.CENTER);
		combo_panel.add(this.new_button, BorderLayout.EAST);

		return combo_panel;
	}

	private JPanel createDataPanel() {
		this.desc_input = new InputField("comboDescription", null, 23, true);
		this.desc_input.addInputChangeListener(this);
		// The description, unit, checkbox and grid are all registered as id-only, so they follow
		// setIDOnly together.
		this.addIDOnlyComponent(this.desc_input);

		this.uom_input = new InputField("unitOfMeasture", null, 5, true);
		this.uom_input.addInputChangeListener(this);
		this.addIDOnlyComponent(this.uom_input);

		this.split_checkbox = new EclipseCheckBox("splitQuantities");
		this.split_checkbox.addActionListener(this);
		this.addIDOnlyComponent(this.split_checkbox);

		InputPanel panel = new InputPanel();
		panel.add("Description", this.desc_input);
		panel.add("Unit of Measure", this.uom_input);
		panel.add(new JLabel("Split Quantities"), this.split_checkbox);
		panel.setBorder(BorderFactory.createEtchedBorder());

		return panel;
	}

	private Container createCenterPanel() {
		EclipseTableColumn[] cols = new EclipseTableColumn[2];

		// Column 0 takes the quantity. Column 1 shows the unit, is read-only and is filled by code
		// from uom_input.
		cols[0] = TableColumnFactory.createNumberColumn("Quantity", 0, 0, true,
				10);
		cols[1] = TableColumnFactory.createReadOnlyColumn("UM", false, 2);

		String[] hdgs = { "Quantity Break 1", "Quantity Break 2",
				"Quantity Break 3", "Quantity Break 4", "Quantity Break 5" };

		this.table = new DataGrid(cols, hdgs);
		this.table.setEnabled(true);
		this.table.addTableInputChangeListener(this);
		this.table.setHelpID("combinationTable");
		this.addIDOnlyComponent(this.table);

		return this.table.getScrollContainer();
	}

	/** Creates the bottom status bar panel. */
	private JPanel createStatusBar() {
		EclipseStatusBar sbar = new EclipseStatusBar();

		this.new_label = new JLabel();
		new_label.setForeground(Color.red);
		sbar.add(this.new_label, 10, 1.0);

		return sbar;
	}

	/**
	 * Indices refer to the File menu as built in getExternalMenus. The menus array is null until
	 * that method runs.
	 */
	private void setMenusEnabled(boolean enabled) {
		EMenuItem item = (EMenuItem) this.menus[0].getItem(1);
		item.setEnabled(enabled);

		item = (EMenuItem) this.menus[0].getItem(3);
		item.setEnabled(enabled);

		item = (EMenuItem) this.menus[0].getItem(5);
		item.setEnabled(enabled);
	}

	/**
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent() {
		JPanel top_panel = new JPanel();

		this.setLayout(new BorderLayout());
		top_panel.setLayout(new BorderLayout());

		top_panel.add(createIDPanel(), BorderLayout.NORTH);
		top_panel.add(createDataPanel(), BorderLayout.CENTER);

		this.add(top_panel, BorderLayout.NORTH);
		this.add(createCenterPanel(), BorderLayout.CENTER);
		this.add(createStatusBar(), BorderLayout.SOUTH);

		// Move on from the unit of measure input to the table
		this.setComponentAfter(this.uom_input, this.table.getScrollContainer());
		this.pack();
		this.setTitle("Combination Group Maintenance");
	}

	/**
	 * Dialog shown by createNew. is_valid tells whether Create passed both checks; it is false
	 * after Cancel and stays false if Create is never accepted.
	 */
	public static class NewComboGroupDialog extends ContentPane implements
			InputChangeListener {
		private InputField pline, new_combo;

		private EButton create_button, cancel_button;

		private boolean is_valid;

		/** @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent) */
		public void inputValueChanged(InputChangeEvent evt) {
			Object src = evt.getSource();
			// Copies the typed price line into the group field as the prefix that the new id must
			// extend.
			if (src.equals(pline))
				new_combo.setValue(pline.getValue());
		}

		/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
		public void actionPerformed(ActionEvent evt) {
			Object src = evt.getSource();
			if (src.equals(create_button)) {
				// The window closes only when both checks pass. Otherwise it stays open for
				// correction.
				checkNewGroupValid(this.new_combo.getID(), this.pline.getID());
				if (is_valid)
					closeWindow();

			} else if (src.equals(cancel_button)) {
				is_valid = false;
				closeWindow();
			}
		}

		/**
		 * Example: with price line ABC, group ABC12 passes the prefix test and is then rejected
		 * only if a COMBO.GROUP record ABC12 exists. Group XY1 fails the prefix test and the field
		 * is reset to ABC. An empty price line is a prefix of every group.
		 */
		private void checkNewGroupValid(String combo_group, String price_line) {
			is_valid = true;

			// Verify that combo group built off valid price line
			if (!combo_group.startsWith(price_line)) {
				EclipseOptionPane.showErrorMessage("comboErr", this,
						"The Combination Group \"" + combo_group
								+ "\" must have a price line as its root.",
						"Invalid Combination Group");
				this.new_combo.setValue(price_line);
				is_valid = false;
			}

			// Reject a group that already exists
			else {
				EDynArray rec = Tools.readRecord("COMBO.GROUP", combo_group);
				if (rec != null) {
					EclipseOptionPane.showErrorMessage("dupErr", this,
							"The Combination Group \"" + combo_group
									+ "\" already exists.",
							"Duplicate Combination Group");
					is_valid = false;
				}
			}
		}

		public boolean isNewGroupValid() {
			return is_valid;
		}

		public String getNewGroup() {
			return new_combo.getID();
		}

		/** @see com.obnedor.ContentPane#initContent() */
		public void initContent() {
			InputPanel main_panel = new InputPanel();
			JPanel button_panel = new JPanel(new FlowLayout());

			this.setLayout(new BorderLayout());

			// Set up the price line input
			this.pline = new InputField("priceLine", null, 12, false);
			// Make this the focus when the dialog is shown
			this.pline.setAsInitialIDField(true);
			this.pline.setPreferredWidth(16);
			this.pline.addInputChangeListener(this);

			// Set up new combination group input
			this.new_combo = new InputField("comboGroup", new Validation(
					"", "MCU"), 12, true);
			this.new_combo.setPreferredWidth(16);
			// Keep the price line prefix unselected so a suffix can be typed
			this.new_combo.setSelectWhenFocused(false);
			this.new_combo.addInputChangeListener(this);

			this.create_button = new EButton("create", "Create", 'R', this);
			this.cancel_button = new EButton("cancel", "Cancel", 'C', this);
			this.cancel_button.setVerifyInputWhenFocusTarget(false);

			// Add components to content pane
			main_panel.add("Price Line", this.pline);
			main_panel.add("New Combination Group", this.new_combo);

			button_panel.add(this.create_button);
			button_panel.add(this.cancel_button);

			this.add(main_panel, BorderLayout.CENTER);
			this.add(button_panel, BorderLayout.SOUTH);

			// Load a data validation for pline input
			loadPriceLineValidation(this.pline);

			this.setTitle("New Combination Group");
		}

		/**
		 * Uses the list the subroutine returns in argument 0 as the allowed values. On a
		 * SessionException the stack trace is printed and the field keeps no validation, since it
		 * was set to null first.
		 */
		private void loadPriceLineValidation(InputField field) {
			// Load a validation
			field.setValidation(null);
			EclipseSubroutine sbr = new EclipseSubroutine(
					"JAVA.PHYS.PLINE.GET.IDS", 3);
			DataValidation pline_validation = new DataValidation();
			try {
				sbr.call();
				// First value in array is list of unique pline values
				EDynArray ids = new EDynArray(sbr.getArg(0));
				pline_validation.setDataList(ids);
				field.setValidation(pline_validation);
			} catch (SessionException e) {
				e.printStackTrace();
			}
		}
	}

	private static final String CLASS_NAME = CombinationGroupMaint.class
			.getName();

	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
