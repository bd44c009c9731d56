/*
 * Edits the label type and label format pairs for the entity shown in the status bar, as a
 * two-column table. The constructor receives the pairs with types in attribute 1 and formats in
 * attribute 2, matched by value position. frameOpened copies them into table rows, and each edit
 * or row deletion sets the changed flag. Save, or choosing to save on close, checks the rows
 * through setProperties and only then replaces the data that getProperties returns. Before a
 * format cell is edited, the editability verifier switches the format choice list to the one that
 * matches that row's type, using lists read once in getOptions.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CartonLabelProperties extends ContentPane implements ActionListener, TableInputChangeListener {

	/**
	 * Only stores the arguments, because the table does not exist until initContent runs, so
	 * inData is first read in frameOpened.
	 */
	public CartonLabelProperties(String custNo, EDynArray inData) {
		this.custNo = custNo;
		cartonTrigProps = inData;
	}

	/**
	 * createCenterPanel runs getOptions, so validTypes and formatIDs are filled before any cell
	 * can be edited.
	 */
	public void initContent() {
		setLayout(new BorderLayout());
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		setTitle("Packing Labels");
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		return menus;
	}

	public void frameOpened(EclipseFrameEvent ev) {
		setTableData();
	}

	/**
	 * Turns the stored layout into table rows, so pair i goes from value i of attributes 1 and 2
	 * to columns 1 and 2 of row i. For example, types A and B with formats X and Y give row 1 =
	 * A,X and row 2 = B,Y. The count comes from attribute 1 alone.
	 */
	private void setTableData() {
		EDynArray propData = new EDynArray("");

		int dcnt = cartonTrigProps.get(1).dcount(1);

		for (int i = 1; i <= dcnt; i++) {
			String lblType = cartonTrigProps.get(1, i).toString();
			String lblFormat = cartonTrigProps.get(2, i).toString();
			propData.set(i, 1, lblType);
			propData.set(i, 2, lblFormat);
		}
		table.setData(propData);
	}

	/**
	 * A save that fails validation leaves changed set, so closing the window still prompts.
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save")) {
			if (setProperties()) {
				changed = false;
			}
		}
	}

	/**
	 * YES saves and keeps the window open if validation fails; NO discards the edits; any other
	 * answer cancels the close.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			int ret_val = EclipseOptionPane.showSaveDialog("saveDialog", this);

			if (ret_val == EclipseOptionPane.YES_OPTION) {
				if (!setProperties()) {
					return false;
				}
			} else if (ret_val == EclipseOptionPane.NO_OPTION) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the rows top to bottom and stops at the first row with only one side filled,
	 * selecting the empty cell. A row with both cells blank is skipped but still uses up its
	 * position i+1: if row 2 is blank, rows 1 and 3 land at value positions 1 and 3.
	 * cartonTrigProps is replaced only when every row passes.
	 */
	public boolean setProperties() {
		EDynArray trigProps = new EDynArray("");
		int numRows = table.getRowCount();
		for (int i = 0; i < numRows; i++) {
			int pos = i + 1;
			String typ = table.getIDValueAt(i, 0);
			String fid = table.getIDValueAt(i, 1);
			if (!typ.equals("") && fid.equals("")) {
				String errMsg = "All Label Types must have a Label Format.";
				EclipseOptionPane.showErrorMessage("addPropError1", this, errMsg);
				table.selectCellAt(i, 1);
				return false;
			} else if (!fid.equals("") && typ.equals("")) {
				String errMsg = "All Label Formats must have a Label Type.";
				EclipseOptionPane.showErrorMessage("addPropError2", this, errMsg);
				table.selectCellAt(i, 0);
				return false;
			} else if ((!typ.equals("")) && (!fid.equals(""))) {
				trigProps.set(1, pos, typ);
				trigProps.set(2, pos, fid);
			}

		}
		cartonTrigProps = trigProps;
		changed = false;
		return true;
	}

	private Container createCenterPanel() {
		EclipseTableColumn cols[] =

		new EclipseTableColumn[2];

		// Must run before the type column is built from validTypes.
		getOptions();

		typeValidation = new DataValidation(validTypes.get());
		cols[0] = TableColumnFactory.createInputTableColumn("Label Type", typeValidation, 20, true, false, true, 30);

		// Starts with no choices, because its list is set for each row by setFormatValidation.
		formatValidation = new DataValidation();
		cols[1] = TableColumnFactory.createInputTableColumn("Label Format", formatValidation, 40, true, false, true, 40);

		table = new EclipseTable(cols, true) {

			// Deleting a row also counts as an unsaved change.
			public void deleteRow(int row) {
				super.deleteRow(row);
				changed = true;
			}

		};
		table.addTableInputChangeListener(this);

		table.setGraphEnabled(false);

		table.setSaveEnabled(false);

		table.setVisibleRowCount(9);

		table.setEnterToTabMap();

		addViewOnlyComponent(table);

		// A format cell stays locked until the type cell to its left has a value. Each check of
		// the format column reloads the format list for that row's type.
		table.setEditabilityVerifier(new EditabilityVerifier() {
			public boolean verifyEditability(int row, int col) {
				if (col > 0 && table.getIDValueAt(row, col - 1).equals("")) {
					return false;
				}
				if (col == 1) {
					setFormatValidation(row);
				}
				return true;
			}
		});

		return table.getScrollContainer();

	}

	private JPanel createStatusBar() {
		EclipseStatusBar sbar = new EclipseStatusBar();

		sbar.add(new JLabel("Entity : " + custNo), 10, 1.0);

		sbar.add(getViewOnlyLabel(), 10);
		return sbar;
	}

	/**
	 * Fills validTypes with three fixed types. Position i of formatIDs holds the lowerString of
	 * value 1 in attribute 1 of control record "UD." plus the file name for type i. Types 1 and 2
	 * share SHIP.FORMATS and type 3 uses PROD.FORMATS, so both lists must keep the same order.
	 */
	private void getOptions() {
		validTypes = new EDynArray("");
		validTypes.set(1, 1, "Ship Carton Label");
		validTypes.set(1, 2, "Detail Carton Label");
		validTypes.set(1, 3, "Product Label");

		formatIDs = new EDynArray("");
		String labelFormat = "";
		for (int i = 1; i <= 3; i++) {
			switch (i) {
			case 1:
				labelFormat = "SHIP.FORMATS";
				break;
			case 2:
				labelFormat = "SHIP.FORMATS";
				break;
			case 3:
				labelFormat = "PROD.FORMATS";
				break;
			}

			String ctrlID = "UD." + labelFormat;
			EDynArray cRec = Tools.readControlRecord(ctrlID);
			formatIDs.set(1, i, cRec.lowerString(1, 1));
		}
	}

	public void inputValueChanged(TableInputChangeEvent ev) {
		String oldId = ev.getOldID();
		String newId = ev.getNewID();
		int row = ev.getRow();
		int col = ev.getColumn();

		int ct = table.getRowCount();

		if (col == 0) {

			for (int i = 0; i < ct; i++) {
				if (i != row) {
					String lblType = table.getIDValueAt(i, 0);

					if (!lblType.equals("")) {
						if (newId.equals(lblType)) {
							EclipseOptionPane.showErrorMessage("DuplicateLabel", this, ev.getNewDisplayString()
									+ " already exists on line " + (i + 1) + ".");
							table.setIDValueAt(oldId, row, col, false);
							table.setDisplayValueAt(oldId, row, col, false);
							table.selectCellAt(row, col);
							return;
						}
					}

				}
			}

		}

		if (!oldId.equals(newId)) {
			changed = true;
		}
	}

	public EDynArray getProperties() {
		return cartonTrigProps;
	}

	/**
	 * Looks up the row's type in validTypes and uses the formatIDs entry at the position
	 * Tools.locate returns, raised one level, as the format choices. For example, "Product Label"
	 * at position 3 gets the PROD.FORMATS list.
	 */
	private void setFormatValidation(int pos) {

		// assuming label types and formats are in the same order
		String newResult = table.getIDValueAt(pos, 0).toString();
		int tPos = Tools.locate(newResult, validTypes, 1, 0);

		EDynArray xx = new EDynArray(formatIDs.get(1, tPos).raise(1));
		formatValidation.setDataList(xx);
	}

	private String custNo;
	/**
	 * Set by edits and row deletions, and cleared only by a successful setProperties.
	 */
	private boolean changed = false;
	private EDynArray validTypes;
	private EDynArray formatIDs;
	/**
	 * Holds the input data until a successful save replaces it with the rebuilt pairs.
	 */
	private EDynArray cartonTrigProps;
	private EclipseTable table;
	private DataValidation typeValidation, formatValidation;
}
