/*
 * Lets a user view, edit, save and copy one price map record, whose key joins a price line, a
 * sheet and a discount class with "~". initContent builds the header fields, an eleven-column
 * table and a status bar. frameOpened then checks authorization and calls loadData, which fills
 * the table from EPDW.PRICE.MAP.GET. Table edits pass through verifyEditability and
 * inputValueChanged, which set the changed flag. save sends the table back through
 * EPDW.PRICE.MAP.UPDATE and re-reads oldMapRec; copy saves first and then writes oldMapRec under a
 * new key. Closing asks to save unsaved edits, and an editable window releases its record lock on
 * close.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.locks.RecordUnlockException;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class PDWPriceSheetMaint extends ContentPane implements EditabilityVerifier {

	/**
	 * Key of the map being edited. Its "~" fields 1 to 3 fill the header inputs; the value
	 * "*DEFAULT*" blocks the ZoneSheet column and masks it on load.
	 */
	private String priceMapId;
	/**
	 * Set by every table edit and on loading a new record. Cleared only after the update call
	 * succeeds or when the user discards edits, so windowCloseAllowed can tell whether a save
	 * failed.
	 */
	private boolean changed;
	private boolean isNew;
	private EclipseTable table;
	private InputField  line_input,
						sheet_input,
						disc_input;
	/**
	 * oldMapRec is the record as last returned by EPDW.PRICE.MAP.GET. basis_names comes from the
	 * first attribute of the table data. basis_options holds three fixed choices followed by those
	 * names.
	 */
	private EDynArray 	oldMapRec,
						basis_names,
	 					basis_options;
	private EMenu[] menus;
	private EMenuItem saveItem, copyItem;
	private DataValidation basisNameValidation, basisCalcValidation;
	private Validation zoneSheetValidation;

	/**
	 * Field width of the discount class input in the copy-to-default dialog.
	 */
	private static final int DISCOUNT_CLASS_LEN = 10;
	/** Creates a new instance of PDWPriceSheetMaint */
	public PDWPriceSheetMaint (String priceMapId, boolean view_only, boolean isNew) {
		this.priceMapId = priceMapId;
		this.view_only = view_only;
		this.isNew = isNew;
	}

	public void actionPerformed (ActionEvent ev) {
		// Commands match the menu item labels built in getExternalMenus.
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		}
		else if (cmd.equals("Copy")) {
			copy();
		}
		else if (cmd.equals("Save")) {
			save();
		}
		else if (cmd.equals("Change Log")) {
			MaintenanceLog mlog = new MaintenanceLog("PDW.PRICE.SHEETS", priceMapId, priceMapId);
			EclipseWindowController.createWindow(this, mlog);
		}
		else if (cmd.equals("Sample Item")) {
			sampleItem();
		}
		else if(cmd.equals("Meta Maintenance")) {
			if (table.getSelectedRow() < 0) {
				return;
			}
			// Converts the selected view row to a model row, because sorting can reorder rows, and
			// reads the Meta Item ID from column 9. An empty ID opens nothing.
			String meta_id = table.getIDValueAtAbsolute(table.convertRowIndexToModel(table.getSelectedRow()), 9);
			if(!(meta_id.isEmpty())) {
				PDWMetaMaintenance pdwViewer = new PDWMetaMaintenance(meta_id);
				EclipseWindowController.createWindow(this, pdwViewer);
			}
		}
	}

	private void sampleItem() {
		InputField sampleInput = new InputField("", new Validation("S:VERF.PDW.ID", null), 35, true);
		sampleInput.setPreferredWidth(15);
		InputPanel iPanel = new InputPanel();
		iPanel.add("Enter UPC#/Keywords : ", sampleInput);
		int ret_val = EclipseOptionPane.showConfirmDialog("upc_keywords", this, iPanel,
									 "Enter UPC#/Keywords : ", JOptionPane.OK_CANCEL_OPTION);
		if (ret_val != EclipseOptionPane.OK_OPTION) {
			return;
		}
		String pdwId = sampleInput.getID();
		PDWPriceSample pSample = new PDWPriceSample(pdwId);
		EclipseWindowController.createWindow(this,pSample);
	}

	/**
	 * Calls save first so that the record copied is the one just stored and re-read into
	 * oldMapRec.
	 */
	private void copy() {
		save();
		/*
		 * Get new price map
		 */
		EDynArray priceLines = new EDynArray();
		EclipseSubroutine pLinesSub = new EclipseSubroutine("PHYS.PLINE.GET.IDS", 1);

		try {
			pLinesSub.call();
			priceLines = new EDynArray(pLinesSub.getArg(0));
		}
		catch (Exception ex) {
			LOGGER.error("Failure to call PHYS.PLINE.GET.IDS", ex);
			return;
		}
		// Puts "*DEFAULT*" at the first position of the line list so it can be chosen as a target.
		priceLines.insert(1, 1, "*DEFAULT*");
		InputField copyInput = new InputField("line_inp", new DataValidation(priceLines), 10, true);
		copyInput.setPreferredWidth(15);
		InputPanel iPanel = new InputPanel();
		iPanel.add("Copy To : ", copyInput);
		int copyToOption = EclipseOptionPane.showConfirmDialog("copyPanel",this, iPanel, "Copy To : ", JOptionPane.OK_CANCEL_OPTION);
		if (copyToOption != EclipseOptionPane.OK_OPTION) {
			return;
		}
		String newLine = copyInput.getID();
		// A blank line choice ends the copy.
		if (!Tools.uniBoolean(newLine)) {
			return;
		}

		/*
		 * Get new sheet from selected price line
		 */
		String psdcId = "";
		if (newLine.equalsIgnoreCase("*DEFAULT*")) {
			InputField priceSheetInput = new InputField("", null, 12, true);
			InputField discountInput = new InputField("", null, DISCOUNT_CLASS_LEN, true);
			InputPanel ip_selCrit = new InputPanel();
			ip_selCrit.add("Price Sheet", priceSheetInput);
			ip_selCrit.add("Discount Class", discountInput);
			int ret_val = EclipseOptionPane.showConfirmDialog("newDefault", this, ip_selCrit, "Create New Default Price Map", JOptionPane.OK_CANCEL_OPTION);
			if (ret_val != EclipseOptionPane.OK_OPTION) {
				return;
			}
			// Builds a key such as "*DEFAULT*~S1~D1". If both inputs are left blank, the key is
			// "*DEFAULT*~~", which is reduced below to plain "*DEFAULT*".
			psdcId = newLine + "~" +priceSheetInput.getID() + "~" + discountInput.getID();
		}
		else {
			EclipseSubroutine sub = new EclipseSubroutine("EPDW.PRICE.GET.PSDC.LIST", 7);
			EDynArray psdcList = new EDynArray();
			sub.setArg(0,newLine);

			try {
				sub.call();
				// The subroutine returns the sheet list in argument 2, and the dialog uses it as
				// both IDs and display text.
				psdcList = new EDynArray(sub.getArg(2));
			}
			catch (Exception ex) {
				LOGGER.error("Failure to call EPDW.PRICE.GET.PSDC.LIST ", ex);
				return;
			}
			MenuTableDialog mtd = new MenuTableDialog(this, "Sheet IDs", psdcList, psdcList);
			mtd.showDialog();
			// The selected ID carries a three-character prefix that is stripped here; a dialog
			// closed without a selection ends the copy without writing anything.
			String selectedId = mtd.getSelectedID();
			if (selectedId == null || selectedId.length() < 3) {
				return;
			}
			psdcId = selectedId.substring(3);
		}

		if (psdcId.equals("*DEFAULT*~~")) {
			psdcId = "*DEFAULT*";
		}
		/*
		 * Check if the new sheet exists
		 */
		if (Tools.uniBoolean(Tools.readRecord("PDW.PRICE.SHEETS", psdcId))) {
			EclipseOptionPane.showErrorMessage("mapExists", this, "Price Map " + psdcId + " already exists.");
			return;
		}
		/*
		 * Add Price Map to new Price Sheet
		 */
		if (priceMapId.equals("*DEFAULT*")) {
			// When the source is the default map, attribute 9 of the in-memory oldMapRec is
			// blanked before it is written to the new key.
			oldMapRec.set(9,"");
		}
		EclipseSubroutine sub = new EclipseSubroutine("PDW.UPDATE.RECORD", 7);
		sub.setArg(0, "PDW.PRICE.SHEETS");
		sub.setArg(2, psdcId);
		sub.setArg(3, new EDynArray());
		sub.setArg(4, oldMapRec);

		try {
			sub.call();
			EclipseOptionPane.showMessageDialog("copyOk", this, "Copy Successful.","Copy Successful");
		}
		catch (Exception ex) {
			LOGGER.error("Failure to call PDW.UPDATE.RECORD ", ex);
			return;
		}
	}

	private void loadData() {
		// For a key such as "L1~S2~D3", this shows line "L1", sheet "S2" and discount class "D3".
		line_input.setValue(Tools.field(priceMapId,"~",1));
		sheet_input.setValue(Tools.field(priceMapId,"~",2));
		disc_input.setValue(Tools.field(priceMapId, "~", 3));
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("EPDW.PRICE.MAP.GET", 7);
			sbr.setArg(0, priceMapId);
			sbr.setArg(4, view_only);
			sbr.setArg(6, isNew);
			sbr.call();
			// The subroutine returns argument 4, which replaces the local view-only flag. A
			// non-blank argument 5 is shown to the user as a lock error.
			view_only = Tools.uniBoolean(sbr.getArg(4));
			String lockMsg = sbr.getArg(5);
			if (Tools.uniBoolean(lockMsg)) {
				EclipseOptionPane.showErrorMessage("lockMsg",this, lockMsg, "Lock Error");
			}
			oldMapRec = new EDynArray(sbr.getArg(1));
			EDynArray tableData = new EDynArray(sbr.getArg(2));
			// Keeps the names for the Basis Name validation, for locate lookups and for lowering
			// back into attribute 1 in save.
			basis_names = tableData.get(1).raise(1);
			basis_options.clearValue();
			// Rebuilt from scratch on every load so the three fixed choices always come first. A
			// stored calculation basis is a position in this list.
			basis_options.append(1, "ENTER");
			basis_options.append(1, "PREVIOUS");
			basis_options.append(1, "NO UPDATE");
			basis_options.append(1, basis_names);
			// Transposed so that each pos is one table row. Data position n feeds table column
			// n-1, which is why the column numbers checked in inputValueChanged are one lower.
			tableData = tableData.transpose();
			for (int pos=1; pos<=tableData.dcount(); pos++) {
				int calcBasis = Tools.uniInt(tableData.toString(pos,4));
				// A non-zero calculation basis becomes an ID/display pair: value 1 keeps the
				// number and value 2 shows the option at that position. Zero is left untouched.
				if (calcBasis != 0 ) {
					tableData.set(pos, 4, 1, calcBasis);
					tableData.set(pos, 4, 2, basis_options.get(1, calcBasis));
				}
				int metaId = Tools.uniInt(tableData.toString(pos,10));
				if (metaId != 0) {
					tableData.set(pos,10, 1, metaId);
					// The meta item ID gets its display text from attribute 1 of its PDW.META
					// record.
					tableData.set(pos, 10, 2, Tools.readRecord("PDW.META", "" + metaId, 1));
				}
				if(priceMapId.equals("*DEFAULT*")){
					tableData.set(pos, 11, "*********");
				}
			}
			table.setData(tableData);
		}
		catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine EPDW.PRICE.MAP.GET.", e);
		}
		// A new record counts as changed so that closing without saving still prompts.
		if (isNew) {
			changed = true;
		}
	}

	/**
	 * Runs after each cell edit. It keeps the hidden Basis and Calculation Basis IDs in step with
	 * the names the user picked, then sets row defaults.
	 */
	public void inputValueChanged(TableInputChangeEvent ev) {
		if (ev.getColumn() == 2) {
			String basis = table.getIDValueAt(ev.getRow(), 2);
			// Stores the chosen name's position in basis_names in column 1 (Basis), which the
			// default view hides.
			int x = Tools.locate(basis, basis_names, 1, 0);
			table.setValueAtAbsolute(new Integer(x), ev.getRow(), 1);
		}
		else if (ev.getColumn() == 3) {
			String cbasis = table.getIDValueAt(ev.getRow(), 3);
			// Replaces the chosen text with its position in basis_options, the numeric form
			// loadData expects to read back.
			int x = Tools.locate(cbasis, basis_options, 1, 0);
			table.setIDValueAt(x, ev.getRow(), 3, false);
		}
		else if (ev.getColumn() == 4) {
			parseFormula(ev);
		}
		else if (ev.getColumn() == 7) {
			// Round-To values above 3 are reset to 3, with a beep.
			if (Tools.uniInt(ev.getNewID()) > 3) {
				Toolkit.getDefaultToolkit().beep();
				table.setValueAtAbsolute("3", ev.getRow(), 7, false);
			}
		}

		// A row whose Basis Name is "ENTER" has an edited Priority forced back to 1.
		if (ev.getColumn() == 8 && table.getIDValueAt(ev.getRow(), 2).equals("ENTER")) {
			table.setIDValueAt("1", ev.getRow(), ev.getColumn(), false);
		}

		// Whatever column was edited, a blank Priority in that row is filled with 50.
		if (!Tools.uniBoolean(table.getValueAtAbsolute(ev.getRow(),8))) {
			table.setValueAtAbsolute("50", ev.getRow(), 8);
		}
		changed = true;

	}

	/**
	 * Builds the update array with basis_names lowered into attribute 1 and the transposed table
	 * columns 2 to 11 in attributes 2 to 11. The hidden first table column is not sent.
	 */
	private void save() {
		EDynArray tablaData = new EDynArray();
		EDynArray tableInfo = table.getData().transpose();
		tablaData.set(1, basis_names.lower(1));
		tablaData.set(2, tableInfo.get(2).deflateTableData(false));
		tablaData.set(3, tableInfo.get(3).deflateTableData(false));
		tablaData.set(4, tableInfo.get(4).deflateTableData(false));
		tablaData.set(5, tableInfo.get(5).deflateTableData(false));
		tablaData.set(6, tableInfo.get(6).deflateTableData(false));
		tablaData.set(7, tableInfo.get(7).deflateTableData(false));
		tablaData.set(8, tableInfo.get(8).deflateTableData(false));
		tablaData.set(9, tableInfo.get(9).deflateTableData(false));
		tablaData.set(10, tableInfo.get(10).deflateTableData(false));
		tablaData.set(11, tableInfo.get(11).deflateTableData(false));

		EclipseSubroutine sub = new EclipseSubroutine("EPDW.PRICE.MAP.UPDATE", 4);
		sub.setArg(0, priceMapId);
		sub.setArg(1, oldMapRec);
		sub.setArg(2, tablaData);

		try {
			sub.call();
		}
		catch (Exception ex) {
			// Returns before changed is cleared, so windowCloseAllowed reports the failed save and
			// keeps the window open.
			LOGGER.error("Failure to call EPDW.PRICE.MAP.UPDATE ", ex);
			return;
		}

		/*
		 *  Reload the saved record
		 */
		try {
			// Re-reads the stored record so that a later save or copy starts from what was just
			// written.
			EclipseSubroutine sbr = new EclipseSubroutine("EPDW.PRICE.MAP.GET", 7);
			sbr.setArg(0, priceMapId);
			sbr.setArg(4, true);
			sbr.call();
			oldMapRec = new EDynArray(sbr.getArg(1));
			}
		catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine EPDW.PRICE.MAP.GET.", e);
		}
		changed = false;
	}

	/**
	 * Fills the hidden multiplier and constant columns from the formula entered in column 4.
	 */
	private void parseFormula(TableInputChangeEvent ev) {
		String fmla = ev.getNewID();
		// A formula starting with "!" is stored as typed, with a fixed multiplier and a blank
		// constant, and is not parsed.
		if (fmla.startsWith("!")) {
			table.setValueAtAbsolute(fmla,ev.getRow(), 4);
			table.setValueAtAbsolute("100000000",ev.getRow(), 5);
			table.setValueAtAbsolute("",ev.getRow(), 6);
		}
		else {
			try {
				EclipseSubroutine sbr = new EclipseSubroutine("PARSE.FORMULA", 4);
				sbr.setArg(0, ev.getNewID());
				sbr.call();
				String formula = sbr.getArg(0);
				String multiplier = sbr.getArg(1);
				String constant = sbr.getArg(2);
				String error = sbr.getArg(3);
				// A non-blank error restores the cell's previous ID and display text. Otherwise
				// the parsed formula, multiplier and constant replace the row's values.
				if (Tools.uniBoolean(error)) {
					EclipseOptionPane.showErrorMessage("mapExists", this, error, "Formula Error");
					table.setIDValueAt(ev.getOldID(),ev.getRow(), ev.getColumn(), false);
					table.setDisplayValueAt(ev.getOldDisplayString(),ev.getRow(), ev.getColumn(), false);
				}
				else {
					table.setValueAtAbsolute(formula, ev.getRow(), 4);
					table.setValueAtAbsolute(multiplier, ev.getRow(), 5);
					table.setValueAtAbsolute(constant, ev.getRow(), 6);
				}
			}
			catch (Exception e) {
				LOGGER.error("Failed to complete call to subroutine PARSE.FORMULA.", e);
			}
		}
	}

	/**
	 * Called by the table before a cell is edited. ZoneSheet (column 10) is editable only on a
	 * non-default map whose row has a Meta Item. Its validation is then rebuilt with that item's
	 * ID.
	 */
	public boolean verifyEditability(int row, int col) {
		if (col == 10) {
			String metaId = table.getIDValueAt(row, 9);
			if (priceMapId.equals("*DEFAULT*")) {
				return false;
			}
			else if(metaId.isEmpty()) {
				return false;
			}
			else {
				zoneSheetValidation.setValidationString("S:VERF.PDW.ZNSHT," + metaId);
			}
		}
		// The two basis validations start empty in buildTable. They receive the loaded lists here
		// before any edit.
		basisNameValidation.setDataList(basis_names);
		basisCalcValidation.setDataList(basis_options);
		return true;
	}

	/**
	 * "No" discards the edits and "Cancel" keeps the window open. "Yes" saves and refuses to close
	 * if changed is still set afterwards. Any other dialog result allows the close.
	 */
	public boolean windowCloseAllowed () {
		if (changed) {
			int ret_val = EclipseOptionPane.showSaveDialog("PDWPriceSheetClose", this);
			if (ret_val == JOptionPane.NO_OPTION) {
				changed = false;
				return true;
			}
			else if (ret_val == EclipseOptionPane.YES_OPTION) {
				save();
				if (changed) {
					EclipseOptionPane.showErrorMessage("PDWPriceSheetSaveError", this, "Price map could not be saved.", "Save Error");
					return false;
				}
				return true;
			}
			else if (ret_val == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			}
		}
		return true;
	}
	public boolean hasExternalMenus() {
		return true;
	}
	public Component[] getExternalMenus() {
		// A new menu array is built on each call. Save and Copy are registered as view-only
		// components, so view-only mode applies to them.
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Sample Item", KeyEvent.VK_I, KeyEvent.VK_I, this);
		menus[0].addSeparator();
		menus[0].addItem("Change Log", KeyEvent.VK_L, KeyEvent.VK_L,this);
		menus[0].addItem("Meta Maintenance", KeyEvent.VK_M, KeyEvent.VK_M,this);
		menus[0].addSeparator();
		saveItem = new EMenuItem("Save");
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		saveItem.addActionListener(this);
		addViewOnlyComponent(saveItem);
		menus[0].add(saveItem);
		copyItem = new EMenuItem("Copy");
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK, false));
		copyItem.addActionListener(this);
		addViewOnlyComponent(copyItem);
		menus[0].add(copyItem);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_F12, this);
		return menus;
	}

	public void frameOpened (EclipseFrameEvent ev) {
		// A level below 2 forces view-only mode before loadData, so the subroutine receives it.
		// View-only mode is applied again after loading, because loadData can change view_only
		// from the subroutine's reply.
		int auth_level  = Authorization.getLevel("PDW.IMPORT.EXPORT.MAP");
		if (auth_level < 2 ) {
			view_only = true;
		}
		loadData();
		if (auth_level < 2 ) {
			setViewOnly(true);
		}
		else {
			setViewOnly(view_only);
		}

	}

	public void frameClosed (EclipseFrameEvent evt) {
		// Only an editable window deletes the record lock. Failures are reported through the
		// standard lock message.
		if (isViewOnly()) {
			return;
		}
		try {
			RecordLock.deleteRecordLock("PDW.PRICE.SHEETS", priceMapId);
		}
		catch(RecordUnlockException ex) {
			RecordLock.handleStandardErrorMessage(this, ex);
		}
	}

	public JPanel buildTopPanel() {
		line_input = new InputField("Line", null, 8, false);
		line_input.setEditable(false);
		line_input.setPreferredWidth(15);
		sheet_input = new InputField("Sheet", null, 8, true);
		sheet_input.setEditable(false);
		sheet_input.setPreferredWidth(15);
		disc_input = new InputField("Discount_Class",null, 10, false);
		disc_input.setEditable(false);
		JPanel panel = new JPanel(new GridLayout(1,3));
		InputPanel p1 = new InputPanel();
		p1.add("Price Line", line_input);
		InputPanel p2 = new InputPanel();
		p2.add("Sheet", sheet_input);
		InputPanel p3 = new InputPanel();
		p3.add("Discount Class", disc_input);

		panel.add(p1);
		panel.add(p2);
		panel.add(p3);
		// Created here because loadData clears and refills it, so buildTopPanel must run before
		// frameOpened.
		basis_options = new EDynArray();
		return panel;
	}

	/**
	 * The default view hides columns 0, 5 and 6. These are filled only by loadData,
	 * inputValueChanged and parseFormula.
	 */
	private JPanel buildTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[11];
		basisNameValidation = new DataValidation(); // placeholder until data arrives
		basisCalcValidation = new DataValidation(); // placeholder until data arrives
		zoneSheetValidation = new Validation();

		cols[0] = TableColumnFactory.createReadOnlyColumn("Priceline Basis Name", false, 5);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Basis", false, 5);
		cols[2] = TableColumnFactory.createInputTableColumn("Basis Name", basisNameValidation, 9, false, false, true, 8);
		cols[3] = TableColumnFactory.createInputTableColumn("Calculation Basis", basisCalcValidation, 9, false,
				false, true, 13);
		cols[4] = TableColumnFactory.createInputTableColumn("Formula", null, 22, false, false, true, 22);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Formula Multi",false, 5);
		cols[6] = TableColumnFactory.createReadOnlyColumn("Formula Constant", false, 5);
		cols[7] = TableColumnFactory.createNumberColumn("Round-To", 0, 0, true, 7);
		cols[8] = TableColumnFactory.createNumberColumn("Priority", 0, 0, true, 7);
		cols[9] = TableColumnFactory.createInputTableColumn("Meta Item",new Validation("S:VERF.PDW.META,$$PRICE$$","TPDW.META;X;1;1"), 30, true, false, true, 40);
		cols[10] = TableColumnFactory.createInputTableColumn("ZoneSheet", zoneSheetValidation, 19, false, false, true, 20);
		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[] {1,2,3,4,7,8,9,10});
		DefaultViewManager viewManager = new DefaultViewManager(cols, views, this);
		table = new EclipseTable(viewManager, true, false);
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.setVisibleRowCount(12);
		table.setEnterToTabMap();
		table.setHelpID("priceSheetTable");
		addViewOnlyComponent(table);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		return panel;
	}

	private JPanel buildStatusBar() {
		// Uses the table's line info component, so buildTable must run first.
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add (new JLabel(""), 10, 1.0);
		bar.add (getViewOnlyLabel(), 5,0.15);
		bar.add (table.getLineInfoComponent(), 5, 0.3);
		return bar;
	}

	/**
	 * Builds the top panel, then the table, then the status bar, because each later step uses
	 * fields the earlier ones create.
	 */
	public void initContent() {
		setLayout(new BorderLayout());
		add(buildTopPanel(), BorderLayout.NORTH);
		add(buildTable(), BorderLayout.CENTER);
		add(buildStatusBar(), BorderLayout.SOUTH);
		setComponentAfter(line_input, table);
		setTitle("PDW Price Export Maintenance");
	}

	private static final String CLASS_NAME = PDWPriceSheetMaint.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
