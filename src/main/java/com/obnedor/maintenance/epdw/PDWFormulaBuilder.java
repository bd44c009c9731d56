/*
 * Shows an editable two-column table in which each row pairs a data element with an operation, so
 * a formula can be built from PDW fields and other values. The constructor stores the
 * "~"-delimited file info and a starting element. setFormulaData can supply existing rows, but
 * buildTable reads formulaData only once, when initContent runs. Field 1 of fileInfo picks the
 * element column's validation. Edits pass through verifyEditability and inputValueChanged.
 * getFormulaData and getFormulaDisplay read the table back and need initContent to have run first,
 * because the table is created there.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class allows a user to build a formula out of a combination of PDW fields and other values to create a single value.
 */

public class PDWFormulaBuilder extends ContentPane implements TableInputChangeListener, EditabilityVerifier {
	private EDynArray formulaData;
	private EclipseTable table;
	private String element;
	private String fileInfo;
	
	private static final long serialVersionUID = 1L;
	
	public PDWFormulaBuilder(String fileInfo, String element) {
		this.fileInfo = fileInfo;
		this.element = element;

		formulaData = new EDynArray();
	}

	public void initContent() {
		setTitle("Formula Builder");
		setLayout(new BorderLayout());
	
		add(buildTable(),BorderLayout.CENTER);
	}

	private Component buildTable() {
		EDynArray validOperations     = new EDynArray();
		validOperations.append(": - Append");
		validOperations.append("| - Append and Word Wrap");
		validOperations.append("^ - Make Upper-Case and Append");
		validOperations.append("+ - Add");
		validOperations.append("- - Subtract");
		validOperations.append("/ - Divide");
		validOperations.append("* - Multiply");

		// These IDs are kept in the same order as the labels above, so each operation symbol pairs
		// with its label by position.
		EDynArray validOperationsIDs     = new EDynArray();
		validOperationsIDs.append(":");
		validOperationsIDs.append("|");
		validOperationsIDs.append("^");
		validOperationsIDs.append("+");
		validOperationsIDs.append("-");
		validOperationsIDs.append("/");
		validOperationsIDs.append("*");
		
		// Field 1 names the PDW file and field 2 the layout. The layout is used only by the
		// PDW.META and PDW.IMPORT.MAPS validations below.
		String pdwFile = Tools.field(fileInfo,"~",1);
		String layout = Tools.field(fileInfo,"~",2);
		
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		// The element column is validated against the file named in fileInfo. Any other file name
		// falls back to the product dictionary check.
		if (pdwFile.equals("PDW.META")) {
			cols[0] = TableColumnFactory.createInputTableColumn("Data Element", new Validation("S:VERF.PDW.META," + layout + "\u00fc1","TPDW.META;X;1;1"), 35, false, false, true, 30);
		} else if (pdwFile.equals("PDW.IMPORT.MAPS")) {
			cols[0] = TableColumnFactory.createInputTableColumn("Data Element", new Validation("S:VERF.PDW.IMPORT.MAPS," + layout,null), 35, false, false, true, 30);
		} else {
			cols[0] = TableColumnFactory.createInputTableColumn("Data Element", new Validation("S:VERF.DICT,PRODUCT",null), 35, false, false, true, 30);			
		}

		cols[1] = TableColumnFactory.createInputTableColumn("Operation", new DataValidation(validOperationsIDs.lower(1), validOperations.lower(1)), 2, false, false, true);

		table = new EclipseTable(cols,true,false);
		table.setEditabilityVerifier(this);
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
		
		// Set Data in table
		EDynArray tableData = new EDynArray();
		int formulaCount = formulaData.dcount();
		// With no stored formula, the table is seeded with one row holding the starting element.
		// For PDW.META, the display text is set only when the element starts with "~". It is then
		// read from the PDW.META record keyed by the rest of the element, and a failed read shows
		// "**Error**".
		if (formulaCount == 0) {
			tableData.set(1, 1, 1, element);
			if (pdwFile.equals("PDW.META")) {
				if (element.startsWith("~")) {
					try {
						tableData.set(1, 1, 2, Tools.readRecord("PDW.META", element.substring(1), 1));
					} catch (Exception e) {
						tableData.set(1, 1, 2, "**Error**");
					}
				}
			} else {
				tableData.set(1, 1, 2, element);
			}
		}
		// Each stored row fills the element ID and display text the same way as the seed row. The
		// operation is trimmed before being placed in column 2.
		for (int row = 1; row <= formulaCount; row++) {
			tableData.set(row, 1, 1, formulaData.toString(row, 1));
			if (pdwFile.equals("PDW.META")) {
				if (formulaData.toString(row, 1).startsWith("~")) {
					try {
						tableData.set(row, 1, 2, Tools.readRecord("PDW.META", formulaData.toString(row, 1).substring(1), 1));
					} catch (Exception e) {
						tableData.set(row, 1, 2, "**Error**");
					}
				}
			} else {
				tableData.set(row, 1, 2, formulaData.toString(row, 1));
			}
			tableData.set(row, 2, formulaData.toString(row, 2).trim());
		}
		table.setData(tableData);

		JPanel outPanel = new JPanel(new BorderLayout());

		outPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		outPanel.add(createStatusBar(), BorderLayout.SOUTH);

		return outPanel;
	}

	protected EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();

		bar.add("", new JLabel(""), 0, .7);
		bar.add("", table.getLineInfoComponent(), 0, .3);

		return bar;
	}
	
	public EDynArray getFormulaData() {
		return table.getData();
	}

	/**
	 * Concatenates the element and operation IDs row by row. For example, rows (~A, +) and (~B,
	 * empty) give "~A+~B".
	 */
	public String getFormulaDisplay() {
		String displayFormula = "";
		
		for (int row = 0; row < table.getRowCount(); row++) {
			displayFormula = displayFormula + table.getIDValueAt(row, 0);
			displayFormula = displayFormula + table.getIDValueAt(row, 1);
		}

		return displayFormula;
	}

	/**
	 * Only affects the table if called before initContent. Later calls leave the displayed rows
	 * unchanged.
	 */
	public void setFormulaData(EDynArray formulaData) {
		this.formulaData = formulaData;
	}

	public boolean verifyEditability(int row, int col) {
		// An operation cannot be entered until the element in the same row is filled in. The row
		// is looked up by its absolute index.
		if (col == 1 && table.getIDValueAtAbsolute(row, 0).isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public void inputValueChanged(TableInputChangeEvent evt) {
		String pdwFile = Tools.field(fileInfo, "~", 1);
		// For PDW.META, a non-empty element not starting with a quote or "!" gets a "~" prefix so it is
		// treated as a PDW.META key when the table is rebuilt.
		if (evt.getColumn() == 0 && pdwFile.equals("PDW.META") && !evt.getNewID().isEmpty() && !evt.getNewID().startsWith("\"") && !evt.getNewID().startsWith("!")) {
			table.setIDValueAt("~" + evt.getNewID(), evt.getRow(), evt.getColumn(), false);
		}
		
		// Entering just a double quote clears the cell.
		if (evt.getNewDisplayString().equals("\"")) {
			table.setValueAtAbsolute("", evt.getRow(), evt.getColumn(), false);
		}
	}
}
