/*
 * Edits an ordered list of product category IDs that sets a display order, either for one customer
 * or for a display ID stored as a control record. With a customer, the ID field is read-only and
 * frameOpened loads the list straight away. Without one, the list is loaded when the user picks an
 * ID or creates one with New Category. display() fetches a description for each category through a
 * subroutine and fills a two-column table. Edits and row deletions set changed, and checkForSave
 * offers to save before the ID switches, a new ID is started or the window closes. A Move popup
 * item cuts a row on its first use and reinserts it below another row on the second.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ProductCategoryDisplay extends ContentPane implements
		ActionListener, TableInputChangeListener, TableModelListener,
		InputChangeListener {

	private static final long serialVersionUID = 1L;
	private EclipseTable table;

	/**
	 * A customer window starts out of ID-only mode, so the table is usable at once.
	 */
	public ProductCategoryDisplay(String customerID, String name,
			boolean view_only) {
		setIDOnly(false);
		cus_id = customerID;
		cus_name = name;
		this.view_only = view_only;
	}

	public ProductCategoryDisplay() {
		this("", "", false);
		// Without a customer the window stays ID-only until a display ID is loaded.
		setIDOnly(true);
	}

	public String getTitle() {
		String title = "Product Category Display Order";
		if (!cus_name.equals("")) {
			title += " - " + cus_name;
		}
		return title;
	}

	public void initContent() {
		add(createIDPanel(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(view_only), BorderLayout.SOUTH);
		this.addViewOnlyComponent(table);
		this.addIDOnlyComponent(table);
	}

	private JPanel createIDPanel() {
		JPanel idPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gc = Tools.createConstraints();
		idPanel.add(new JLabel("Display ID "), gc);
		gc.gridx = 1;
		gc.weightx = 1.0;
		Validation verifer = new Validation();
		// The ID field is checked against the IDs from getValidIds only when there is no customer.
		// With a customer the field is read-only, so a plain Validation is used.
		if (cus_id.equals("")) {
			String validIds = getValidIds();
			verifer = new Validation("D:" + validIds, "MCU");
		}
		display_id = new InputField("diplayId", verifer, 10, true);
		display_id.addInputChangeListener(this);
		display_id.setPreferredSize(new Dimension(120, display_id
				.getPreferredSize().height));
		idPanel.add(display_id, gc);

		if (!cus_id.equals("")) {
			display_id.setEditable(false);
		}

		gc.gridx = 2;
		gc.weightx = 0.0;
		EButton newButton = new EButton("New Category", "New Category");
		newButton.setMnemonic('N');
		newButton.addActionListener(this);
		newButton.setFocusable(false);
		this.addViewOnlyComponent(newButton);
		idPanel.add(newButton, gc);

		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 3;
		idPanel.add(new JSeparator(), gc);

		// Display table below the panel
		setLayout(new BorderLayout());
		// The table is built here, so it already exists when initContent adds its scroll container
		// after this returns.
		createTable();
		return idPanel;
	}

	private String getValidIds() {
		EclipseSubroutine sub = new EclipseSubroutine("PRD.CAT.DISP.GET.IDS", 1);
		try {
			sub.call();
		} catch (Exception ex) {
			LOGGER.error(
					"Failed to complete subroutine call to CUS.REORDER.PAD.EXC.PRDS.",
					ex);
		}
		// The result is read from argument 0 even when the call throws, in which case the error is
		// only logged.
		return sub.getArg(0);
	}

	/**
	 * @see com.obnedor.ContentPane#getReturnValue()
	 */
	public String getReturnValue() {
		return "";
	}

	private void createTable() {
		EclipseTableColumn col[] = new EclipseTableColumn[2];
		col[0] = TableColumnFactory.createInputTableColumn("Product Category",
				new Validation("PROD.CATS,1", "MCU"), 38, true, false, true, 15);
		col[1] = TableColumnFactory.createReadOnlyColumn("Description", false,
				20);
		// The read-only Description column is filled from PROD.CATS in inputValueChanged.
		table = new EclipseTable(col, true, true);
		table.addTableInputChangeListener(this);
		table.getModel().addTableModelListener(this);
		table.setHelpID("categoryTable");
		// A single popup item carries the move state. Its label switches between "Move" and "Move
		// Row n To...", and that label is also its action command.
		popup_move = new JMenuItem[1];
		popup_move[0] = new JMenuItem("Move");
		table.setPopupMenuItems(popup_move);
		popup_move[0].addActionListener(this);
	}

	// if customer exists in entity, read from the record. If not, reading
	// default from the control file.
	private EDynArray getTableData() {
		EDynArray tableData = null;
		// A customer whose attribute 148 is empty gets the default control record. Without a
		// customer, an empty display ID leaves no data.
		if (cus_id.equals("") == false) {
			tableData = Tools.readRecord("ENTITY", cus_id,
					148);
			if (tableData != null && tableData.toString().equals("") == false) {
				tableData = new EDynArray(Tools.raise(tableData));
			} else {
				tableData = Tools.readControlRecord(DEFAULT_CAT_REC);
			}
		} else {
			if (display_id.getID().equals("") == false) {
				tableData = Tools.readControlRecord(getDataRecordID(display_id
						.getID()));
			}
		}
		// A failed or skipped read becomes an empty array, so the table shows no rows.
		if (tableData == null) {
			tableData = new EDynArray("");
		}
		return tableData;
	}

	private void display() {
		data = getTableData();
		// set cat descriptions
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.CAT.DES", 4);
		try {
			sub.setArg(0, data);
			sub.call();
			descs = new EDynArray(sub.getArg(1));
		} catch (Exception e) {
			String msg = "An error has occurred, please try the action again.";
			String addlInfo = ErrorLogDialog
					.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			descs = new EDynArray("");
		}
		int count = Tools.dcount(data, '\u00fe');
		String s = "";
		for (int i = 1; i <= count; i++) {
			s += data.get(i).toString() + "\u00fd" + descs.get(i).toString()
					+ "\u00fe";
		}
		table.setData(new EDynArray(s));
	}

	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	public Component[] getExternalMenus() {
		EMenu menus[] = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Category Maintenance", 'M', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Save", 'S', 0, this);
		menus[0].addExitItem(this);
		return menus;
	}

	/**
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged(TableModelEvent e) {
		int type = e.getType();
		// Only deletions are caught here, including the delete done by Move. Cell edits set
		// changed in inputValueChanged.
		if (type == TableModelEvent.DELETE) {
			changed = true;
		}

	}

	// TableInputChangeEvent
	public void inputValueChanged(TableInputChangeEvent e) {
		int col = e.getColumn();
		int row = e.getRow();
		if (col == 0) {
			String s = table.getIDValueAt(row, col);
			// An unknown category ID gets a blank description.
			EDynArray desc = Tools.readRecord("PROD.CATS", s, 1);
			if (desc == null) {
				desc = new EDynArray("");
			}
			table.setValueAt(desc, row, col + 1);
		}
		changed = true;
	}

	// InputChangeEvent
	public void inputValueChanged(InputChangeEvent e) {
		// Any pending edits are offered for saving under the old ID. If the user cancels, the
		// field reverts to the old ID and nothing is loaded.
		if (checkForSave(e.getOldID())) {
			display();
			this.setIDOnly(false);
			changed = false;
		} else {
			display_id.setValue(e.getOldID());
		}
	}

	// ActionEvent
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Save")) {
			// Save with nothing changed just closes. With changes it saves and leaves the window
			// open.
			if (changed) {
				saveIt();
			} else {
				closeWindow();
			}
		} else if (cmd.equals("New Category")) {
			if (checkForSave(display_id.getID())) {
				createNewCat();
			}
		} else if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Category Maintenance")) {
			String cat_id = "";
			int row = table.getSelectedRow();
			// The last table row is never treated as a category, here, in Move or in saveIt.
			// Selecting it opens maintenance with an empty ID.
			if (row >= 0 && row < table.getRowCount() - 1) {
				cat_id = table.getIDValueAt(row, 0);
			} else {
				cat_id = "";
			}
			EclipseWindowController.showDialog(this,
					new ProductCategoryMaintenance(cat_id, cus_id, cus_name,
							view_only), true);
		} else if (cmd.equals("Move")) {
			move_row_save = table.getSelectedRow();
			if (move_row_save < 0) {
				EclipseOptionPane.showErrorMessage("actionPerformed1", this,
						"Please select a row!", "Row Moving Error");
			} else if (move_row_save >= table.getRowCount() - 1) {
				EclipseOptionPane.showErrorMessage("actionPerformed2", this,
						"Can not move this row!", "Row Moving Error");
			} else {
				popup_move[0].setText("Move Row " + move_row_save + " To...");
				move_save = table.getIDValueAt(move_row_save, 0);
				// First step of a move: the ID is remembered and the row deleted. The relabelled
				// item then sends "Move Row ..." on its next click.
				table.deleteRow(move_row_save);
			}
		} else if (cmd.startsWith("Move Row")) {
			int move_to = table.getSelectedRow();
			if (move_to < 0) {
				EclipseOptionPane.showErrorMessage("actionPerformed3", this,
						"Select a row to move " + move_save + " to", "Moving Row Error");
			} else if (move_to >= table.getRowCount() - 1) {
				EclipseOptionPane.showErrorMessage("actionPerformed4", this,
						"Can not move " + move_save + "to here");
			} else {
				// Inserts below the selected row. After cutting row 2, selecting row 0 puts the ID
				// at row 1.
				table.insertRow(move_to + 1);
				table.setIDValueAt(move_save, move_to + 1, 0, true);
			}
			// Whatever the outcome, the popup returns to its first step.
			move_save = null;
			popup_move[0].setText("Move");
		}
	}

	public void createNewCat() {
		// An empty answer to the prompt leaves the window ID-only with focus on the ID field.
		setIDOnly(true);
		table.clearTable();
		display_id.setValue("");
		data = new EDynArray("");
		EDynArray newID = EclipseOptionPane.showInputDialog("newCat", this,
				"Enter new ID : ", new Validation("", "MCU"), "",
				"New Category", 10, false, false);
		display_id.setValue(newID.toString(1, 1));
		display();
		if (newID.equals(1, 1, "")) {
			display_id.requestFocus();
		} else {
			table.requestFocus();
			this.setIDOnly(false);
		}
	}

	private void saveIt(String categoryId) {
		String record = "";
		for (int i = 0; i < table.getRowCount() - 1; i++) {
			record += table.getIDValueAt(i, 0) + "\u00fe";
		}
		if (record.equals("") == false) {
			record = record.substring(0, record.length() - 1);
		}
		if (cus_id.equals("") == false) {
			// Customer lists are saved through the same subroutine display() uses, with "1" in
			// argument 2 and the customer in argument 3. changed is cleared even if the call
			// fails.
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.CAT.DES", 4);
			sub.setArg(0, new EDynArray(record));
			sub.setArg(2, "1");
			sub.setArg(3, cus_id);
			try {
				sub.call();
			} catch (Exception e) {
				EclipseOptionPane.showNetworkErrorMessage(this);
			}
		} else {
			Tools.writeRecord("CONTROL", getDataRecordID(categoryId), record);
		}

		changed = false;
	}

	private void saveIt() {
		saveIt(display_id.getID());
	}

	private String getDataRecordID(String categoryId) {
		// "" and "DEFAULT" both map to PROD.CAT.DISPLAY, while an ID such as X maps to
		// PROD.CAT.DISPLAY:X.
		String controlId = DEFAULT_CAT_REC;
		if (categoryId.equals("DEFAULT")) {
			controlId = DEFAULT_CAT_REC;
		} else if (categoryId.equals("") == false) {
			controlId = DEFAULT_CAT_REC + ":" + categoryId;
		}
		return controlId;
	}

	// Create a status bar
	public EclipseStatusBar createStatusBar(boolean v_only) {
		EclipseStatusBar bar = new EclipseStatusBar();
		JLabel cus_label = new JLabel(cus_id);
		bar.add("Customer : ", cus_label, 15, 0.3);
		JLabel v_label = new JLabel("");
		if (v_only) {
			v_label.setForeground(Color.red);
			v_label.setText("View Only");
		}
		bar.add("", v_label, 10, 1.0);

		return bar;
	}

	public void frameOpened(EclipseFrameEvent e) {
		// Without a customer nothing loads until an ID is entered. The table is disabled in
		// view-only mode.
		if (!cus_id.equals(""))
			display();
		table.setEnabled(!view_only);
	}

	/**
	 * @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
	public boolean windowCloseAllowed() {
		return checkForSave(display_id.getID());
	}

	// Offers to save pending changes; returns false if the user cancels.
	private boolean checkForSave(String categoryId) {
		// The prompt appears only when there are changes and somewhere to save them, meaning a
		// display ID or a customer. Answering No discards the changes. Any answer other than Yes
		// or No returns false, which blocks the close or the switch.
		if (changed && (categoryId.equals("") == false || cus_id.equals("") == false)) {
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION) {
				saveIt(categoryId);
				return true;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Set by edits and deletions, and cleared by saving or by loading another ID.
	 */
	private boolean changed = false;
	private String cus_id;
	private String cus_name;
	private EDynArray data;
	private boolean view_only;
	private EDynArray descs;

	private JMenuItem[] popup_move;
	/**
	 * Non-null only between the two steps of a move.
	 */
	private String move_save = null;
	private int move_row_save;
	private InputField display_id;
	private static final String DEFAULT_CAT_REC = "PROD.CAT.DISPLAY";
	private static final String CLASS_NAME = ProductCategoryDisplay.class
			.getName();
	private static final Logger LOGGER = Logger
			.getLogger(ProductCategoryDisplay.CLASS_NAME);
}
