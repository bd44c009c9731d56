package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.VariableColumnEditor;
import com.obnedor.table.VariableColumnRenderer;
import com.obnedor.table.VariableColumnValidation;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Meta Data Properties screen
 *
 */

public class PDWPropertiesScreen extends ContentPane {

	private static final long serialVersionUID = 1L;
	

	private EclipseTable table;

	private EDynArray propertiesData = new EDynArray();


	/**
	 * Initialize the User Interface.
	 */
	public void initContent() {
		setTitle("Meta Data Properties");
		setLayout(new BorderLayout());
		add(buildTable(), BorderLayout.CENTER);

	}

	/**
	 * Crates the table Panel
	 * 
	 * @return Panel that will display the table.
	 */
	private Component buildTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		// These 2 columns identify which property this row is for.
		cols[0] = TableColumnFactory.createReadOnlyColumn("Eclipse Dictionary", false, 20);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Property", false, 25);
		// This holds the property setting
		VariableColumnValidation variable_validation = new VariableColumnValidation();
		cols[2] = TableColumnFactory.createInputTableColumn("Setting", variable_validation, 45, true, false, true, 20);
		// Build the table using the columns that were created.
		table = new EclipseTable(cols, true, false);
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
		// Editor and renderer need the built table, so they are attached after it is constructed.
		cols[2].setCellEditor(new VariableColumnEditor(table));
		cols[2].setCellRenderer(new VariableColumnRenderer(table));
		variable_validation.setTable(table);
		EDynArray conversions = new EDynArray();
		EDynArray validations = new EDynArray();
		EDynArray col_numbers = new EDynArray();
		EDynArray prompt_numbers = new EDynArray();


		// Read the prompt control settings; the error branch prompt
		// is validated as a single branch.
		EDynArray promptControl = Tools.readControlRecord("PROMPT.CONTROL");		
		EDynArray prompts = new EDynArray();
		EDynArray vald = new EDynArray();
		EDynArray conv = new EDynArray();
		int clen = promptControl.dcount();
		for(int x = 1; x <= clen; x++){
			prompts.set(x, promptControl.get(x,1));
			vald.set(x, promptControl.get(x,5));
			conv.set(x, promptControl.get(x,4));
			// The error branch prompt is validated as a single branch, overriding whatever
			// validation field 5 holds.
			if(promptControl.get(x, 2).equals("$BRTERR$"))
				vald.set(x, "BRANCH_SINGLE");
		}

		// propertiesData must be set before initContent runs; otherwise the loop sees an empty
		// array and the table starts empty.
		for (int row = 1; row <= propertiesData.dcount(); row++) {			
			int dnum = propertiesData.get(row,2).toInt();
			// Appends the prompt control description to the property number as a second value, so
			// the row keeps the number and shows its text. dnum indexes promptControl directly, so
			// property numbers are 1-based prompt control rows.
			propertiesData.set(row, 2, propertiesData.get(row, 2).toString() + "\u00fc" + promptControl.get(dnum).toString(1, 1));		
			// Validation and conversion are looked up by prompt number, not by row, so each row
			// gets the rules of its own prompt.
			validations.set(row, vald.toString(dnum,1));			
			conversions.set(row, conv.toString(dnum,1));			
			prompt_numbers.set(row,"" + dnum);
			col_numbers.set(row,"" + row);
		}
		Object[] keys = new Object[]{"validations","conversions","col_number","prompt_number"};
		Object[] addl = new Object[]{validations,conversions,col_numbers, prompt_numbers};
		// The extra arrays are keyed by name and line up with propertiesData by row number; the
		// editor and validation presumably read them per row.
		table.setData(propertiesData,true,keys, addl);
		JPanel outPanel = new JPanel(new BorderLayout());
		outPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		outPanel.add(createStatusBar(), BorderLayout.SOUTH);
		return outPanel;
	}

	/**
	 * Creates the status bar at the button, and sets up the elements in it.
	 * 
	 * @return Status bar that will be used
	 */
	protected EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("", new JLabel(""), .7);
		bar.add("", table.getLineInfoComponent(), .3);
		return bar;
	}


	/**
	 * @return the propertiesData
	 */
	public EDynArray getPropertiesData() {
		// Returns the table's current data, including edits, rather than the array passed to
		// setPropertiesData.
		return table.getData();
	}


	/**
	 * @param propertiesData the propertiesData to set
	 */
	public void setPropertiesData(EDynArray propertiesData) {
		this.propertiesData = propertiesData;
	}


}
