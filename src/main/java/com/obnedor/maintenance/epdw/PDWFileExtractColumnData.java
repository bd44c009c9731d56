package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.VariableColumnEditor;
import com.obnedor.table.VariableColumnRenderer;
import com.obnedor.table.VariableColumnValidation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Provide a means to enter and edit column values.
 * This edits the memory data values in the PromptData array.  It does not save to the file.
 */
public class PDWFileExtractColumnData extends ContentPane {

	private EMenuItem delete_item, change_item;
	private ContentPane parent;
	private EclipseTable table;
	private EDynArray promptData;
	private static final long serialVersionUID = 1L;

public PDWFileExtractColumnData(EDynArray data) {
	promptData = data;
}

/**
 * Listen for changes to data in the table
 */
public void inputValueChanged(TableInputChangeEvent e) {
	int row = e.getRow();
	int col = e.getColumn();
	String id = e.getNewID();
	
	// simple iconv on MR inputs
	String conv = table.getAdditionalData("conversions", row).toString();
	if (conv.startsWith("MR") && conv.length() > 2) {
		// The text after "MR" must be an integer, such as "MR2" giving 2 decimals. Any other
		// suffix makes parseInt throw, and the edit is not stored.
		int dec = Integer.parseInt(conv.substring(2));
		id = Tools.iconvMR(id, dec);
	} 
	// Column 3 is the editable "Data" column built in buildContent. Edits in any other column are
	// not written back.
	if (col == 3) { // change data
		int rep_col = table.getAdditionalData("col_number", row).toInt();
		int prompt_num = table.getAdditionalData("prompt_number", row).toInt();
		// Field 3 is raised one level so that set() can address column, prompt and value
		// positions. It is lowered again before it is stored, so the package keeps its original
		// delimiter levels.
		EDynArray dcomm = promptData.get(3).raise(1);
		// For prompts 2 and 10, position 1 of the column also follows the entry. An empty entry
		// blanks the whole position, otherwise a lowered copy of the entry is kept there.
		if (prompt_num == 2 || prompt_num == 10) {  // delete or mutatable substitution columns
			if (id.equals(""))
				dcomm.set(rep_col, 1, "");
			else
				dcomm.set(rep_col, 1, 1, Tools.lower(id, 2));
		}
		dcomm.set(rep_col, prompt_num, 1, id);
		promptData.set(3, dcomm.lower(1)); // put data back in package
	}
}

/**
 * Edit column header
 */
protected void editHeader() {
	int row = table.getSelectedRow();
	if (row < 0)
		return;
	EDynArray widths = promptData.get(4);
	int rep_col = table.getAdditionalData("col_number", row).toInt();
	if (rep_col <= 0)
		return;
	int col_width = widths.toInt(1, rep_col);
	EDynArray val = new EDynArray(table.getIDValueAt(row, 1));
	EclipseTableColumn xcols[] = new EclipseTableColumn[1];
	xcols[0] = TableColumnFactory.createInputTableColumn(null,null, col_width, true, false, true, col_width);
	EclipseTable xtable = new EclipseTable(xcols, false, false);
	xtable.setVisibleRowCount(3);
	val = val.raise(3);
	xtable.setData(val);
	// Pads the editor to three rows, the number of header lines saved below. Two values already
	// present means one row is added.
	for (int i=2;i>=val.dcount();i--)
		xtable.addRow();
	int ret = EclipseOptionPane.showConfirmDialog("editHeader", this, xtable.getScrollContainer());
	if (ret == EclipseOptionPane.OK_OPTION) {  // changed
		// Trailing empty header lines are trimmed so they are not kept as blanks.
		val.setValue(Tools.trim(xtable.getData(), '\u00fe'));
		EDynArray tmp = new EDynArray();
		for (int i=1;i<=3;i++) {
			// Only non-empty lines are copied, so a blanked line drops out of the header.
			if (val.toBoolean(i, 1, 1))
				tmp.set(i, val.get(i, 1, 1));
		}
		table.setValueAtAbsolute(tmp.lower(3), row, 1, false);  // put this into table
		EDynArray headers = promptData.get(1);  // headers
		// Headers are stored one delimiter level lower than they are shown in the table.
		headers.set(1, rep_col, tmp.lower(2));  // set value
		promptData.set(1, headers);  // put data back into promptData	
	}
}

/**
 * Clear out entered data
 */
protected void clearData() {
	int ct = table.getRowCount();
	for (int i=0; i<ct; i++)
		table.setValueAtAbsolute("", i, 3, false);
	// Replaces the whole data field, not just the cells that are shown.
	promptData.set(3, new EDynArray());
}

/**
 * Add the delete and change header entries to the parent file menu.
 */
public EMenuItem[] addAdditionalFileMenuItems() {
	return new EMenuItem[] {delete_item, change_item};
}

/**
 * Display the information when the frame opens.
 */
public void frameOpened(EclipseFrameEvent evt) {
	displayInformation();
}

/**
 * Get and display the window information.
 */
public void displayInformation() {
	setTableData();
}

/**
 * Create table data from values in promptData array
 */
public void setTableData() {
	EDynArray conversions = new EDynArray();
	EDynArray validations = new EDynArray();
	EDynArray col_numbers = new EDynArray();
	EDynArray prompt_numbers = new EDynArray();
	EDynArray data = new EDynArray();
	
	// setup control data with lookup
	EDynArray control_data = promptData.get(5).raise(1);
	EDynArray prompts = new EDynArray();
	EDynArray vald = new EDynArray();
	EDynArray conv = new EDynArray();
	int clen = control_data.dcount();
	// The lookup is 1-based by prompt number. Position 1 holds the prompt text, 4 the conversion
	// and 5 the validation.
	for (int x=1;x<=clen;x++) {
		prompts.set(x, control_data.get(x,1)); // prompts
		vald.set(x, control_data.get(x,5)); // validate
		conv.set(x, control_data.get(x,4)); // convert
		if (control_data.get(x,2).equals("$BRTERR$"))
			vald.set(x, "BRANCH");  // branch validation
	}
	EDynArray dcomm = promptData.get(3);
	EDynArray headers = promptData.get(1);
	EDynArray dcomm_prompts = promptData.get(2);
	int len = headers.dcount(1);
	int row = 1;
	for (int i=1;i<=len;i++) {
		// Only columns that have prompts assigned in field 2 get rows.
		if (dcomm_prompts.toBoolean(1,i)) { // add as valid column
			// A column with an empty prompt list never advances row, so the next column overwrites
			// these cells.
			data.set(row, 1, i+"*"); // column
			col_numbers.set(row, ""+i);
			String col_heading = headers.get(1, i).lower(1).toString(); // original header
			if (headers.toBoolean(1,i,2))
				col_heading += "\u00fc*" + col_heading; // add substituted prompt
			data.set(row, 2, col_heading); // column heading
			EDynArray dprompts = dcomm_prompts.get(1, i).raise(1);
			int plen = dprompts.dcount(1);
			prompt_numbers.set(row,"1");
			// Each prompt gets its own table row. The per-row lists below stay aligned with the
			// data rows by that row index.
			for (int j=1;j<=plen;j++) { // all prompts for this column
				int dnum = dprompts.toInt(1, j);
				validations.set(row, vald.toString(dnum, 1));
				conversions.set(row, conv.toString(dnum, 1));
				data.set(row, 3, prompts.toString(dnum, 1));  // prompt text
				data.set(row, 4, dcomm.toString(1, i, dnum));  // data
				prompt_numbers.set(row, ""+dnum);
				col_numbers.set(row, ""+i);
				row++;
			}
		}
	}
	// These keys must match the names read back with getAdditionalData.
	Object[] keys = {"validations","conversions","col_number", "prompt_number"}; 
	Object[] addl = {validations, conversions, col_numbers, prompt_numbers};
	// Rows correspond to the additional data by index, which the edit handlers rely on.
	table.setData(data, true, keys, addl);
}
/**
 * Add working components to the interface.
 */
public void initContent() {
	buildContent();
}
public boolean hasExternalMenus() { return true; }

/**
 * Return component array to be used as the external menus for the interface
 */
public Component[] getExternalMenus() {
	// The menu items are created here. addAdditionalFileMenuItems returns nulls if it runs before
	// this method.
	delete_item = new EMenuItem("Delete Data");
	delete_item.setMnemonic('D');
	delete_item.addActionListener(this);
	change_item = new EMenuItem("Change Header");
	change_item.setMnemonic('g');
	change_item.addActionListener(this);
	EMenu menus[] = new EMenu[1];
	menus[0] = new EMenu("File", 'F');
	menus[0].add(delete_item);
	menus[0].add(change_item);
	menus[0].addSeparator();
	menus[0].addExitItem(this);
	return menus;
}
/**
 * Handle the menu actions.
 */
public void actionPerformed(ActionEvent evt) {
	String cmd = evt.getActionCommand();
	// Commands are matched on the label text, so the popup item below shares the "Change Header"
	// path.
	if (cmd.equals("Exit")) {
		closeWindow();
	} else if (cmd.equals("Delete Data")) {
		clearData();
	} else if (cmd.equals("Change Header")) {
		editHeader();
	}
}
/**
 * Create the gui.
 */
protected void buildContent() {
	EclipseTableColumn[] cols = new EclipseTableColumn[4];
	cols[0] = TableColumnFactory.createReadOnlyColumn("Column",false,5);
	cols[1] = TableColumnFactory.createReadOnlyColumn("Column Header",true,25);
	cols[2] = TableColumnFactory.createReadOnlyColumn("Prompt",false,30);
	VariableColumnValidation variable_validation = new VariableColumnValidation();
	cols[3] = TableColumnFactory.createInputTableColumn("Data",variable_validation,45,true,false,true,20);
	table = new EclipseTable(cols, false); 
	cols[3].setCellEditor(new VariableColumnEditor(table));
	cols[3].setCellRenderer(new VariableColumnRenderer(table));
	variable_validation.setTable(table);
	// Add the right mouse popup feature
	EMenuItem item = new EMenuItem("Change Header");
	item.addActionListener(this);
	item.setParentPane(parent);
	table.setPopupMenuItems(new EMenuItem[] { item });
	table.addTableInputChangeListener(this);
	table.setGraphEnabled(false);
	table.setHelpID("dataTable");
	setLayout(new BorderLayout());
	add(table.getScrollContainer(), BorderLayout.CENTER);
}
public String getTitle() {  return "Column Data"; }

public EDynArray getPromptData() {
	return promptData;
}

}
