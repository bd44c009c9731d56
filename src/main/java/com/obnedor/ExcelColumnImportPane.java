/*
 * Lets the user choose which spreadsheet columns to import and in what order, then reads a tab- or
 * comma-delimited text file and passes its rows, with those choices, to a named update subroutine.
 * All settings live in one EDynArray record, import_params. Attribute 1 holds the start row, the
 * user-defined flag, the heading row, the import type position and the use-spreadsheet flag.
 * Attribute 2 lists the imported columns and attribute 3 the columns left out. Menus, buttons,
 * drag and drop and the inputs all change import_params and then call display, which rebuilds the
 * tables and inputs from it, so initContent must build the widgets before frameOpened calls
 * initData.
 */
package com.obnedor;

import com.obnedor.dnd.EDataFlavor;
import com.obnedor.dnd.TableDataFlavor;
import com.obnedor.files.FieldKey;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.DataGrid;
import com.obnedor.table.EclipseMultilineDisplayRenderer;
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
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Pane used and called by Excel Manager to add and remove columns to import and
 * to import data from spreadsheet.
 * 
 */
public class ExcelColumnImportPane extends ContentPane implements InputChangeListener,  TableInputChangeListener {
	
	/**
	 * Shows attribute 2 of import_params, the imported columns, with one row per entry including
	 * blank placeholders.
	 */
	private DataGrid left_table;
	/**
	 * Shows attribute 3 of import_params, the known columns that are not imported.
	 */
	private EclipseTable right_table;
	/**
	 * The available headers, one value each, with the column id in subvalue 1 and a primary-key
	 * flag in subvalue 2; getList and excelImport check both lists against it.
	 */
	private EDynArray column_headers;	
	/**
	 * Passed through unchanged as the third argument of the update subroutine.
	 */
	private EDynArray additional_data;
	/**
	 * Positions in IMPORT_TYPES that are hidden from the import type choices and that display will
	 * not select.
	 */
	private EDynArray exclude_imports;
	private String subroutine_name;
	/**
	 * Starts as the caller's id; initData prefixes it, and every record key used later is built
	 * from the prefixed value.
	 */
	private String file_id;
	/**
	 * The settings record described in the overview; it stays null until initData runs.
	 */
	private EDynArray import_params;
	
	public ExcelColumnImportPane(String file_id,
								String sub_name,
								EDynArray col_headers,
								EDynArray excl_imports,
								EDynArray addl_data){
		this.file_id = file_id;
		this.subroutine_name = sub_name;
		this.column_headers = col_headers;		
		this.exclude_imports = excl_imports;
		this.additional_data = addl_data;
		// If more than one header carries the primary-key flag, the last flagged header wins
		// because the loop never stops early.
		int ct = col_headers.dcount(1);
		for (int i = 1; i <= ct; i++)
			if (col_headers.toBoolean(1, i, 2))
				primary_key_value = col_headers.toString(1, i, 1);
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#hasExternalMenus()
	 */
	@Override
	public boolean hasExternalMenus(){
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	@Override
	public Component[] getExternalMenus(){
		// Each item label is also the command string that actionPerformed compares against, so the
		// two must be renamed together.
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File" , 'F');
		menus[0].addItem("Save Work", KeyEvent.VK_S , 0 , this);
		menus[0].addItem("Recall Work", KeyEvent.VK_R , 0 , this);
		menus[0].addSeparator();
		menus[0].addItem("Import", KeyEvent.VK_I , KeyEvent.VK_I , this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Insert Blank Row" , KeyEvent.VK_I , 0 , this);
		
		return menus;
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e){
		// A path set earlier through setImportFilePath is imported at once, after the record is
		// loaded, because excelImport reads import_params. The drop target added after this block
		// lets a dropped file start the same import.
		try {
			initData();
			if (this.import_file_path != null && !this.import_file_path.equals("")){
				excelImport(this.import_file_path);
			}
		}catch(Exception ex){
			LOGGER.error("Failed to initialize data and import file path.", ex );
		}
		// set up drop target for file drag and drop
		getGlassPane().setDropTarget(
				new DropTarget(getParentFrame().getActualContainer(), 
						new DocumentDropTargetListener()));

	}
		
	
	/**
	 * Initialize data by reading the import parameter record.
	 *
	 */	
	protected void initData(){
		// The prefix is applied in place, so this method must run once only; running it again
		// would prefix the key twice and read a different record.
		this.file_id = "EXCEL.IMP~" + file_id;
		this.import_params = Tools.readRecord("WORK.MISC", this.file_id);	
		// A missing record becomes an empty one, so the lists start empty and getList then moves
		// every header into the not-imported list.
		if  (this.import_params == null)
			import_params = new EDynArray();		
		
		ud_ok = import_params.toBoolean(1, 2);
		// getList reconciles the stored lists with the current headers and writes them back before
		// display reads them.
		getList(import_params.get(2), import_params.get(3));
		display();
	
	}
	
	
	/**
	 * add blank line in import columns table using cursor as guide
	 *
	 */
	protected void insertBlankLine(){
		// Blank placeholders only belong in the import list, so nothing happens unless the left
		// table was the last one to take focus.
		if (!import_table_selected){
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		EDynArray import_list = import_params.get(2);
	    int row = left_table.getSelectedRow();
	    if (row < 0 || row >= left_table.getRowCount()) {
	    	return;
	    }
	      
	    // The placeholder goes in at the 1-based position of the selected row; its 0-based index 2
	    // becomes position 3. display shows it as a blank column, and shiftRow and getList
	    // recognise the same marker string.
	    import_list.insert(1, row + 1, "^^^BLANK^^^");
	    import_params.set(2,import_list);
	    display();
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e){
		// Menu labels, the popup item and the button panel command names all arrive here; any
		// command not listed is ignored.
		String command = e.getActionCommand();
		if (command.equals("Insert Blank Row"))
			insertBlankLine();
		else if (command.equals("Exit"))
			closeWindow();
		else if (command.equals("moveColumnUp"))
			moveRow(true);
		else if (command.equals("moveColumnDown"))
			moveRow(false);
		else if (command.equals("addColumn"))
			shiftRow(true);
		else if (command.equals("removeColumn"))
			shiftRow(false);
		else if (command.equals("Save Work"))
			saveWork();
		else if (command.equals("Recall Work"))
			recallWork();
		else if (command.equals("Import"))
			excelImport("");
		
	}
		
	/**
	 * 
	 * perform a display of the screen using the data as stored in settings
	 *
	 */
	protected void display(){			
		// ud_ok is refreshed from the record first, because getColumnDisplay, called below, picks
		// its labels from it.
		this.ud_ok = import_params.toBoolean(1, 2);
		EDynArray import_list = import_params.get(2);
		EDynArray column_list = import_params.get(3);
		int ct = import_list.dcount(1);
		
		EDynArray row_headers = new EDynArray();
		EDynArray left_tbl_data = new EDynArray();
		EDynArray right_tbl_data = new EDynArray();
		for (int i = 1; i <= ct; i++){
			// Row headers are column letters, or markers for user-defined headings; they are built
			// for blank rows too, so the letters follow the spreadsheet column positions.
			row_headers.set(i, getColumnDisplay(i, import_list));
			if (!import_list.toString(1, i, 1).equals("^^^BLANK^^^")){
				EDynArray data = new EDynArray();
				String ptr_id = import_list.toString(1, i, 1);
				// Subvalues 1 and 2 both carry the column id and subvalue 3 is "1" for the primary
				// key; presumably the cell renderer uses these.
				data.set(1, 1, 1, ptr_id);
				data.set(1, 1, 2, ptr_id);
				if (import_list.toBoolean(1, i, 2))
					data.set(1, 1, 3, "1");
				left_tbl_data.set(i, 1, data);
			}else{
				left_tbl_data.set(i, 1, "BLANK COLUMN");
			}
		}
		
		this.left_table.setRowHeaders(row_headers);
		this.left_table.setData(left_tbl_data);
		
		int col_ct = column_list.dcount(1);
		for (int j = 1; j <= col_ct; j++){
			EDynArray data = new EDynArray();
			String ptr_id = column_list.toString(1, j, 1);
			data.set(1, 1, 1, ptr_id);
			data.set(1, 1, 2, ptr_id);
			if (column_list.toBoolean(1, j, 2))
				data.set(1, 1, 3, "1");
			right_tbl_data.set(j, 1, data);
		}
		
		this.right_table.setData(right_tbl_data);
		
		if (this.import_table_selected)
			this.left_table.requestFocus();
		else
			this.right_table.requestFocus();		
		
		start_column.setValue(import_params.toString(1, 1));
		// The stored type falls back to position 1 when it is zero, past the end of IMPORT_TYPES
		// or excluded. For example, a stored 3 that appears in exclude_imports shows the first
		// type.
		int pos = import_params.toInt(1, 4);
		if (pos < 1 || pos > this.IMPORT_TYPES.dcount(1) || Tools.locate("" + pos, this.exclude_imports, 0) > 0)
			pos = 1;
		import_type.setValue(this.IMPORT_TYPES.toString(1, pos));

		column_heading_row.setValue(import_params.toString(1, 3));
		use_user_defined.setValue(import_params.toString(1, 2));
		// Without user-defined headings there is no heading row, so the field is cleared and
		// locked until the checkbox is ticked again.
		if (!use_user_defined.isSelected()){
			column_heading_row.setValue("");
			column_heading_row.setEnabled(false);
		}
		
		
		// The heading tab is usable only while the flag is on; its rows are copied from attribute
		// 2, with the column id in column 0 and the heading in column 1.
		tabs.setEnabledAt(1, ud_ok);
		if (tabs.isEnabledAt(1)){
			int ud_ct = import_params.get(2).dcount(1);
			EDynArray ud_data = new EDynArray();
			for (int i = 1; i <= ud_ct; i++){
				ud_data.set(i, 1, import_params.toString(2, i, 1));				
				ud_data.set(i, 2, import_params.toString(2, i, 3));				
				
			}
			ud_table.setData(ud_data);			
		}
		
		use_excel.setValue(import_params.toString(1, 5));
	}
	
	/**
	 * get column display at column position
	 * @param col_pos
	 * @param import_list
	 * @return
	 */
	protected String getColumnDisplay(int col_pos, EDynArray import_list){
		// In user-defined mode the row label only tells whether a heading is set: "###" when
		// subvalue 3 converts to true, otherwise "***".
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		if (ud_ok){
			if (import_list.toBoolean(1, col_pos, 3))
				return "###";
			else
				return "***";
		}
		
		String ret_val = "";
		// Positions past 26 are split into a count of whole 26-letter passes plus a remainder, and
		// each selects a letter from alphabet. For example, 28 gives one pass and remainder 2, and
		// 52 gives one pass and remainder 26, because the loop stops once the remainder is 26 or
		// less.
		if (col_pos > 26){
			int extra_ct = 0;
			boolean do_it = true;
			while (do_it){
				if (col_pos <= 26){
					do_it = false;
				}else{
					extra_ct++;
					col_pos = col_pos - 26;
				}
			}
			ret_val = Tools.subString(extra_ct, 1, alphabet) + Tools.subString(col_pos, 1, alphabet);
			
		}else{
			ret_val = Tools.subString(col_pos, 1, alphabet);
		}
		
		return ret_val;
	}
	
	/**
	 * @param import_list
	 * @param column_list
	 * 
	 * prepare list of columns for import purposes first check to see if both lists have column before removing or adding
	 *
	 */
    protected void getList(EDynArray import_list, EDynArray column_list){    	
    	// First pass: any header missing from both lists is appended to the not-imported list, so
    	// every header appears somewhere.
    	int pass_ct = this.column_headers.dcount(1);
		for (int ct = 1; ct <= pass_ct; ct++){
			EDynArray chead = this.column_headers.get(1, ct);
			String cloc = chead.toString(1,1,1);
			FieldKey key = import_list.get(1).find(cloc); 
			if (key == null){
				// not in import list
				key = column_list.get(1).find(cloc);
				if (key == null){
					 // must be added to column_list which is the list that is not imported.
					int ins_loc = column_list.dcount(1) + 1;
					column_list.set(1, ins_loc, chead);
				}
			}
		}
		
		//Now validate entries for column_list
		 
		int col_ct = column_list.dcount(1);
		// Walking backwards lets delete remove an entry without shifting the entries still to be
		// checked.
		for (int i = col_ct; i >= 1; i--){
			String find = column_list.toString(1, i, 1);
			FieldKey key = this.column_headers.get(1).find(find);
			if (key == null){
				column_list.delete(1, i);
			}
		}
		 
		// Now validate entries for import list.	
		 int imp_ct = import_list.dcount(1);
		 for (int j = imp_ct; j >= 1; j--){
		    	// Blank placeholders are never matched against headers, so they survive the
		    	// cleanup.
		    	if (!import_list.toString(1, j, 1).equals("^^^BLANK^^^")){
					String imp = import_list.toString(1, j, 1);
					FieldKey key = this.column_headers.get(1).find(imp);
					if (key == null){
						import_list.delete(1, j);
					} 
		    	}
		 }
		 // The cleaned lists are written back to attributes 2 and 3 of import_params, which
		 // display then reads.
		 this.import_params.set(2,import_list.toString(1));
		 this.import_params.set(3,column_list.toString(1));
    } 
  
	
  /*
   * 
   * create table for imported columns
   * 
   */
	protected void createLeftTable(){
		EclipseTableColumn[] cols = new  EclipseTableColumn[1];
		// One read-only column; the rows are supplied later by display.
		cols[0] = TableColumnFactory.createReadOnlyColumn("Columns Imported from SpreadSheet", false, 40);
		cols[0].setCellRenderer(new ActiveCellRenderer());// renderer that enables highlighting of selected cell
		left_table = new DataGrid(cols, new EDynArray()){
			 // Each table sets import_table_selected when it gains focus and repaints the other
			 // table so that the focus border moves. shiftRow, moveRow, insertBlankLine and the
			 // renderer all depend on this flag.
			 public void requestFocus(){
				    super.requestFocus();
				    import_table_selected = true;	
				    right_table.repaint();
				}
		};
		left_table.setEnabled(true);
		left_table.setHelpID("excelColumnImportPaneLeftTable");
		// Rows are added and removed only through this pane's actions, never by the grid's own
		// insert or delete.
		left_table.setNewDeleleteOk(false);
		left_table.setVisibleRowCount(10);	
		left_table.addPopupItem("Insert Blank Row", this);
		
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#initContent()
	 */
	@Override
	public void initContent(){
	    ud_label = new JLabel();
	    ud_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
	
		createLeftTable();
		createRightTable();
		
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		p.add(left_table.getScrollContainer(), gc);
		gc.gridx++;
		gc.weightx = 0.0;
		p.add(this.createButtonPanel(), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(right_table.getScrollContainer(), gc);
		
		this.createUDTable();
		JPanel udp = new JPanel(new BorderLayout());
		udp.add(this.ud_table.getScrollContainer(), BorderLayout.CENTER);
		
		TabPanel tab = new TabPanel(this) {
			@Override
			public boolean isLeavingTabAllowed() {
				// Leaving the heading tab redisplays everything, so headings typed in the table
				// show up in the row markers and the status label.
				display();
				return true;
			}
		};
		tab.setLayout(new BorderLayout());
		tab.add(udp, BorderLayout.CENTER);
		
		tabs = new EclipseTabbedPane();
		tabs.addTab("Import Columns", p, KeyEvent.VK_I);	
		tabs.addTab("User Defined Headings", tab, KeyEvent.VK_D);
		
		this.setLayout(new BorderLayout());
		this.add(createDataInfoPanel(), BorderLayout.NORTH);
		this.add(tabs, BorderLayout.CENTER);		
		this.setTitle("Import from SpreadSheet");
		// Tab 1 stays disabled until display enables it from the user-defined flag.
		tabs.setEnabledAt(1, false);
		
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("", ud_label, 0.6);
		this.add(bar, BorderLayout.SOUTH);
		
		// Each table exports a flavor tied to the other table and accepts one in the same way, so
		// rows can be dragged between the two lists.
		left_table.addExportDataFlavor(new RowMoveDataFlavor(right_table));
		this.right_table.addExportDataFlavor(new RowMoveDataFlavor(left_table));
		left_table.addImportDataFlavor(new RowMoveDataFlavor(right_table));
		this.right_table.addImportDataFlavor(new RowMoveDataFlavor(left_table));
		
	}
	
	/*
	 * Create table to view columns not imported.
	 * 
	 */
	protected void createRightTable(){
		EclipseTableColumn[] cols = new  EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Columns Not Imported", false, 40);
		cols[0].setCellRenderer(new ActiveCellRenderer());// renderer that enables highlighting of selected cell
		right_table = new EclipseTable(cols, false){
			 public void requestFocus(){
				    super.requestFocus();
				    import_table_selected = false;
				    left_table.repaint();
				}
		};	
		right_table.setHelpID("excelColumnImportPaneRightTable");
	}
	
	
//	 remove column to import or move column out of import list
	 /**
	  * method to add or remove column to import available columns list and columns not imported table
	  * @param add determines weather we are adding to the import table or not.
	  */
	 protected void shiftRow(boolean add){
		// Adding takes rows from the not-imported table and needs that table to have focus;
		// removing takes rows from the import table and needs that table to have focus. Otherwise
		// the method beeps and does nothing.
		EclipseTable table = left_table;
		if (add){
			table = right_table;
			if (import_table_selected){	
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}else{
			if (!import_table_selected){
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}	
		
		int[] rows = table.getSelectedRows();
		if (rows == null || rows.length == 0)
			Toolkit.getDefaultToolkit().beep();
		changed = true;
	
		// New entries are appended after the last entry of the list that receives them.
		int ct = import_params.dcount(2) + 1;
		if (!add)
			ct = import_params.dcount(3) + 1;
		
		// Rows are handled from the highest index down, so a delete never shifts a row still
		// waiting to be moved. Moving rows 1 and 3 onto a list of 2 appends source entry 4 as
		// entry 3 and then source entry 2 as entry 4.
		Arrays.sort(rows);	
		for (int i = rows.length - 1; i >= 0; i--){
			if (add){
				import_params.set(2, ct, import_params.get(3, rows[i] + 1));
				import_params.delete(3, rows[i] + 1);
				ct++;				
			}else{// remove from import
				// A blank placeholder that leaves the import list is dropped instead of being
				// added to the not-imported list.
				if (!import_params.toString(2, rows[i] + 1, 1).equals("^^^BLANK^^^")){
					import_params.set(3, ct, import_params.get(2, rows[i] + 1));
				}
				import_params.delete(2, rows[i] + 1);
				ct++;				
			}			
		}		
		display();
	}
	
	/**
	 * method to move an existing column up or down in list
	 *
	 */
	protected void moveRow(boolean up){
		// The flag set by the tables' requestFocus decides which list is reordered.
		EclipseTable table = left_table;
		if (!import_table_selected)
			table = right_table;
		
		int row = table.getSelectedRow();
		// Moving up needs a row above and moving down needs a row below; otherwise the method
		// beeps and nothing changes.
		if ((up && row < 1) || row < 0 || row >= table.getRowCount()){
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		if (!up && row >= table.getRowCount() - 1){
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		changed = true;
		EDynArray import_list = import_params.get(2);
		EDynArray column_list = import_params.get(3);
		String s1, s2;
		
		if (this.import_table_selected) {
			if (up){
				// Table rows are 0-based and list positions 1-based, so moving up swaps positions
				// row and row+1, and moving down swaps row+1 and row+2.
				s1 = import_list.toString(1, row + 1);
				s2 = import_list.toString(1, row );
				
				import_params.set(2, row , s1);
				import_params.set(2, row + 1, s2);	
			}
			else{
				s1 = import_list.toString(1, row + 1);
				s2 = import_list.toString(1, row + 2 );
				
				import_params.set(2, row + 2, s1);
				import_params.set(2, row + 1, s2);					
			}
		}else{
			if (up){
				s1 = column_list.toString(1, row + 1);
				s2 = column_list.toString(1, row );
				
				import_params.set(3, row , s1);
				import_params.set(3, row + 1, s2);	
			}else{
				s1 = column_list.toString(1, row + 1);
				s2 = column_list.toString(1, row + 2 );
				
				import_params.set(3, row + 2, s1);
				import_params.set(3, row + 1, s2);					
			}			
		}
		
		display();	
		// After the redisplay the selection follows the moved entry to its new row.
		if (up && row - 1 >= 0)
			table.selectCellAt(row - 1, 0);
		else if (!up && row + 1 < table.getRowCount())
			table.selectCellAt(row + 1, 0);
			
	}
	
	private JPanel createButtonPanel(){
		
		// The four command names must match the strings handled in actionPerformed.
		return ExcelColumnButtonPanelFactory.createButtonPanel(this,
		        "addColumn",
		        "removeColumn",
		        "moveColumnUp",
		        "moveColumnDown");
	}
	
	
	/*
	 *Save the current settings in a data manager and file maintained in settings.
	 * 
	 */
	protected void saveWork(){
		// An empty or cancelled id saves nothing.
		EDynArray e = EclipseOptionPane.showInputDialog("ECI1" , this, "Enter Save ID");
		if (e == null || e.toString(1, 1, 1).equals(""))
			return;
		
		String id = e.toString(1, 1, 1);
		EDynArray data = new EDynArray();
		// Only the two column lists are saved; attribute 1 settings such as the start row and
		// import type are not part of a saved work set.
		data.set(1, import_params.toString(2));
		data.set(2, import_params.toString(3));
		// The key is the prefixed file_id plus "~" plus the id, which is the same form recallWork
		// reads.
		Tools.writeRecord("WORK.MISC", this.file_id + "~" + id, data );
		
	}
	
	
	/**
	 *	recall settings from work file that was previously saved.
	 *
	 */
	protected void recallWork(){
		// The list of saved ids only feeds validation in the dialog. If the lookup subroutine
		// fails, the error is logged and the dialog opens with an empty list.
		EDynArray help_ids = new EDynArray();
		EclipseSubroutine sub = new EclipseSubroutine("EXCEL.SEL.WORK.IDS", 2);
		sub.setArg(0, this.file_id);
		try{
			sub.call();
			help_ids.setValue(sub.getArg(1));			
		}
		catch (Exception ex) {
			LOGGER.error("Subroutine call to EXCEL.SEL.WORK.IDS failed.", ex );
		}
		
		EDynArray e = EclipseOptionPane.showInputDialog("ECI2" , this, "Enter Work ID", new DataValidation(help_ids, help_ids), 20);
		if (e == null || e.toString(1, 1, 1).equals(""))
			return;
		
		// An unknown id reads nothing and gives empty lists, which display then shows as empty.
		EDynArray data = Tools.readRecord("WORK.MISC", this.file_id + "~" + e.toString(1, 1, 1));
		if (data == null)
			data = new EDynArray();
		
		import_params.set(2, data.toString(1));
		import_params.set(3, data.toString(2));
		display();
	}
	
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
	@Override
	public boolean windowCloseAllowed() {
		// With unsaved changes, Yes writes the whole record under the prefixed file_id, No closes
		// without saving and Cancel keeps the pane open.
		if (changed){
			int opt = EclipseOptionPane.showSaveDialog("saveDialog", this);
			if (opt == EclipseOptionPane.YES_OPTION)
				Tools.writeRecord("WORK.MISC", file_id, import_params);
			else if (opt == EclipseOptionPane.CANCEL_OPTION)
				return false;			
			
		}
		return true;
	}
		
	
	/*
	 * retrieves and parses excel file to be imported.
	 */
	protected void excelImport(String path){
		
		// Checks come first: without a primary key, or with a missing user-defined heading, no
		// file is even asked for.
		if (!isExcelImportOK())
			return;
		
		// An empty path opens the file chooser; a cancelled chooser returns "" and the import
		// stops.
		if (path == null || path.equals(""))
			path = getLocalExcelFile();
				
		if ( path == null || path.equals("")){
		 	return;	
		}
		String local_path = path;
		
		BufferedReader reader = null;
		EDynArray excel_data = new EDynArray();
		try{		
			reader = new BufferedReader(new FileReader(local_path));
			// The file type is taken from the path's ending only; any path that does not end in
			// "CSV" is split on tabs.
			boolean typeCSV = path.toUpperCase().endsWith("CSV");
			String s = "";
			int column_count = 0;			
			while(s != null){
				s = reader.readLine();
				if (s != null){
					EDynArray tst = new EDynArray();
					// Separators are replaced with character 253 before the line is loaded, and
					// dcount(1) then gives that row's field count. For a CSV path the second
					// setValue replaces the first, so commas are the only separators used.
					tst.setValue(s.replace('\t', (char)253));
					if (typeCSV)
						tst.setValue(s.replace(',', (char)253));
					int ct = tst.dcount(1);
					// column_count ends as the widest row, which the selection pane uses as its
					// column count.
					if (ct > column_count)
						column_count = ct;
					
					excel_data.set(-1, tst);					
				}
			}
			
			// With the spreadsheet setup option on, a modal selection pane lets the user choose
			// headers and rows, and anything other than "ok" cancels the import.
			if (use_excel.isSelected()){
				EDynArray hdata = new EDynArray();
				int hct = column_headers.dcount(1);
				for (int j = 1; j <= hct; j++){
					hdata.set(1, j, column_headers.toString(1,j, 1));
				}
				ExcelColumnSelectPane sel_pane = new ExcelColumnSelectPane(excel_data, hdata, column_count);
				sel_pane.setPrimaryKey(this.primary_key_value);
				String opt = EclipseWindowController.showDialog(this, sel_pane, true);
				if (!opt.equals("ok"))
					return;
				
				EDynArray headers_selected = sel_pane.getSelectedHeaders();
				int start_row = sel_pane.getStartDataRow();
				int header_row = sel_pane.getColumnHeadingRow();
				//add column headers that are not in original import or remove column headers  in original that are not in the new headers_selected
				
				this.import_params.set(1, 1, start_row);
				this.import_params.set(1, 3, header_row);
				EDynArray import_list = import_params.get(2);
				EDynArray column_list = import_params.get(3);
				// Selected headers are taken out of the not-imported list, and previously imported
				// headers that were not selected are moved into it. The selection then becomes the
				// new import list.
				int ct = headers_selected.dcount(1);
				for (int i = 1; i <= ct; i++){
					String sel_header = headers_selected.toString(1, i);
					FieldKey key = column_list.find(sel_header);
					if (key != null){							
						column_list.delete(key.am_pos, key.vm_pos);
						
					}		
				}
				
				int ict = import_list.dcount(1);
				for (int i = 1; i <= ict; i++){
					String iheader = import_list.toString(1, i, 1);
					FieldKey key = headers_selected.find(iheader);
					if ((key == null) && !iheader.equals("^^^BLANK^^^")){
						column_list.set(1, -1,  import_list.get(1, i));
					}		
				}
				import_params.set(2,  headers_selected);
				import_params.set(3, column_list);
				display();
			}

			boolean call_ok = false;
			
			boolean is_cat = true;
			int param_ct = 6;
			// CHECK.SUB.TO.CALL receives the name in argument 1 and the expected count 6 in
			// argument 2. It returns the ok flag in argument 0, the actual count in argument 3 and
			// the cataloged flag in argument 4. With no subroutine name none of this runs and
			// call_ok stays false.
			if (this.subroutine_name != null && !this.subroutine_name.equals("")){
				EclipseSubroutine sub = new EclipseSubroutine("CHECK.SUB.TO.CALL", 5);
				sub.setArg(1, this.subroutine_name );
				sub.setArg(2, 6);
				sub.call();
				call_ok = Tools.uniBoolean(sub.getArg(0));
				is_cat = Tools.uniBoolean(sub.getArg(4));
				param_ct = Tools.uniInt(sub.getArg(3));
			}
			
			if (!call_ok){
				String msg = "";
				if (subroutine_name != null && !subroutine_name.equals("")){
					
					// The message is chosen in this order: not cataloged, then wrong parameter
					// count, then a general failure.
					if (!is_cat)
						msg = "Subroutine " + subroutine_name + " has not been cataloged";
					else if (param_ct != 6)
						msg = "Subroutine " + subroutine_name + " passed " + param_ct + " parameters.\u00feWas expecting 6 parameters.";
					else 
						msg = "Import Update Failed";
				}else
					msg = "Update Subroutine is Not Specified";
				
				EclipseOptionPane.showMessageDialog("ECI3", this, msg);
				return;
			}		
			
			// Argument 3 is the 1-based primary key position set by isExcelImportOK, and argument
			// 4 is the stored import type position. Argument 5 is never set here.
			EclipseSubroutine upd_sub = new EclipseSubroutine(subroutine_name, 6);
			upd_sub.setArg(0, import_params ); // import setup data. 
			upd_sub.setArg(1, excel_data); // excel raw data
			upd_sub.setArg(2, additional_data); // additional data
			upd_sub.setArg(3, this.primary_key); // primary key column
			upd_sub.setArg(4, import_params.toString(1, 4)); // import type
			upd_sub.call();
			// The pane closes once the update subroutine returns; an exception anywhere above
			// skips the close and is only logged.
			closeWindow();
					
			
		}catch(Exception ex){
			LOGGER.error("Subroutine call to CHK.SUB.TO.CALL failed.", ex );
		
		} finally {
			// The reader is closed on every path, including the early returns after the selection
			// pane or the message dialog.
			if (reader != null)
				try { reader.close(); } catch (IOException e) {
				// don't care about exceptions on close. 
			}
		}
			
	}
		
	/**
	 * Holds the 1-based position of the first flagged import entry as a string, and "" when none
	 * is flagged. It is recomputed on each import attempt.
	 */
	protected String primary_key; // primary key code
	
	/**
	 * determine if it is okay to import excel data
	 * @return
	 */
	protected boolean isExcelImportOK(){
		// Only the first entry flagged in subvalue 2 counts; with entries 2 and 5 both flagged,
		// primary_key becomes "2".
		primary_key = "";
		EDynArray import_list = import_params.get(2);
		int ct = import_list.dcount(1);
		for (int i = 1; i <= ct; i++){
			if (import_list.toBoolean(1, i, 2)){
				primary_key = "" + i;
				break;
			}
		}
		
		if (primary_key.equals("")){
			EclipseOptionPane.showErrorMessage("ECI4", this, "Primary Key is Required for Import");
			return false;
		}

		boolean ud_fail = false;
		// With user-defined headings on, every entry in the import list needs a non-empty heading
		// in subvalue 3.
		if (ud_ok){
			int imp_ct = import_list.dcount(1);
			for (int xx = 1; xx <= imp_ct; xx++){
				if (import_list.toString(1, xx, 3).equals("")){
					ud_fail = true;
					break;
				}
			}
			
		}
			
		if (ud_fail){			
			EclipseOptionPane.showErrorMessage("ECI5", this, "User Defined Heading Must Be Defined For All Columns Being Imported");
			return false;
		}
		
		return true;
	}
	
	
	/*
	 * display pane to let user select an excel file to import.
	 */
	 
	protected String getLocalExcelFile(){
		String path = "";
		
		try {			
			// The chooser returns one file only; cancel, or a headless environment, leaves the
			// path as "" and excelImport stops.
			EFileChooser fc = new EFileChooser(ExcelColumnImportPane.class);
			fc.setMultiSelectionEnabled(false);
			int res = fc.showOpenDialog(this);
			if (res == JFileChooser.APPROVE_OPTION) {
				path = fc.getSelectedFile().getAbsolutePath();					    					
			}
			
		}catch(HeadlessException he){
			LOGGER.error("Failed to get local excel file.", he );
		}
		
		return path;
	}
	

	
	/**
	 * Mirrors attribute 1 value 2 of import_params; display refreshes it and the renderer,
	 * getColumnDisplay and isExcelImportOK read it.
	 */
	private boolean ud_ok = false;
	
	/**
	 * create panel containing import variables in area to be imported.
	 * @return
	 */
	protected JPanel createDataInfoPanel(){
 
		int ct = IMPORT_TYPES.dcount(1);
		
		// Excluded import types are left out of the choices; the remaining ids keep their
		// original positions in IMPORT_TYPES.
		EDynArray ids = new EDynArray();
		EDynArray descs = new EDynArray();
		for (int i = 1; i <= ct; i++){
			int pos = Tools.locate("" + i, exclude_imports, 1, 0);
			if (pos <= 0){
				ids.set(1, -1, i);
				descs.set(1, -1, IMPORT_TYPES.toString(1, i));
			}
		}
		

		DataValidation data_val = new DataValidation(ids, descs);
		// The field offers only the ids kept in ids, and the chosen id is stored as the import
		// type position.
		import_type = new InputField("Importtype", data_val, -1, true);
		import_type.addInputChangeListener(this);	
		
		
		start_column = new NumberInput("startcolumn");
		column_heading_row = new NumberInput("column_heading_row");	
		
		start_column.addInputChangeListener(this);
		column_heading_row.addInputChangeListener(this);
				
		use_user_defined = new EclipseCheckBox("use user defined", "Use User Defined Column Headings");				
		use_user_defined.addInputChangeListener(this);
		// Enter in these checkboxes moves focus to the next input, as Tab does.
		use_user_defined.setEnterToTabMap(true);
		
		JPanel p = new JPanel(new GridBagLayout());
		
		use_excel = new EclipseCheckBox("Use SpreadSheet", "Use SpreadSheet Setup");				
		use_excel.addInputChangeListener(this);
		use_excel.setEnterToTabMap(true);
		
		GridBagConstraints gc = Tools.createConstraints();		
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;		
		p.add(new JLabel("Import Type"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(import_type, gc);
		gc.gridx++;		
		gc.weightx = 0.0;
		p.add(new JLabel("Start Column Import On Row"), 	gc);
		gc.gridx++;
		gc.weightx = 0.2;
		p.add(start_column, gc);
		gc.gridx = 0;
		gc.weightx = 0.0;
		gc.gridy++;
		gc.gridwidth = 1;
		
		p.add(use_excel, gc);
		gc.gridx++;
		gc.weightx = 1.0;
		p.add(use_user_defined, gc);
		gc.gridwidth = 1;
		gc.gridx++;
		gc.weightx = 0.0;
		p.add(new JLabel("Column Headings Located On Row"), gc);
		gc.gridx++;
		gc.weightx = 0.2;
		p.add(column_heading_row, gc);
		p.setBorder(BorderFactory.createTitledBorder("Import Data Information"));
		return p;
	}
	
	
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// Ticking the checkbox reserves a heading row by moving the start row down. With start 2,
		// ticking gives start 3 and heading 2, and unticking then gives start 2 and clears the
		// heading.
		if (evt.getSource().equals(use_user_defined)){
			if (!Tools.uniBoolean(evt.getNewID())){
				column_heading_row.setValue("");
				column_heading_row.setEnabled(false);
				int val = Tools.uniInt(start_column.getID());
				if (val > 0){
					val--;
					this.import_params.set(1, 1, val);
					this.import_params.set(1, 3, "");
					start_column.setValue("" + val);
				}
			}else{
				column_heading_row.setEnabled(true);	
				int val = Tools.uniInt(start_column.getID());
				val++;
				this.import_params.set(1, 1, val);
				this.import_params.set(1, 3, val - 1);
				column_heading_row.setValue(import_params.toString(1, 3));
				start_column.setValue("" + val);
			}
			
			this.import_params.set(1, 2, use_user_defined.getValue());
			this.display();
			
		}else if (evt.getSource().equals(column_heading_row)){
			int col_imp = this.import_params.toInt(1, 1);
			int ud_imp = Tools.uniInt(evt.getNewID());
			// The heading row must lie above the data. Heading 5 with start 3 pushes the start to
			// 6.
			if (ud_imp >= col_imp){
				col_imp = ud_imp + 1;
				start_column.setValue("" + col_imp);
			}
			
			this.import_params.set(1, 1, start_column.getID());
			this.import_params.set(1, 3, column_heading_row.getID());
		}else if (evt.getSource().equals(import_type)){
			// The new id is the position in IMPORT_TYPES; createDataInfoPanel built the choices
			// from those positions.
			int pos = Integer.valueOf(evt.getNewID());
			this.import_params.set(1, 4, pos);
		}else if (evt.getSource().equals(start_column)){			
			this.import_params.set(1, 1, evt.getNewID());
		}else if (evt.getSource().equals(use_excel)){			
			this.import_params.set(1, 5, evt.getNewID());
		}
		// Any input change marks the pane as changed, so closing it asks whether to save.
		changed = true;
		
	}
	
	protected void createUDTable() {
		EclipseTableColumn[] cols = new  EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Columns Imported from SpreadSheet", false, 40);
		// Only this second column can be edited; its edits are handled by the table change
		// listener.
		cols[1] = TableColumnFactory.createInputTableColumn("User Defined Column Heading", null, -1, true, false, true, 40);		
		
		ud_table = new EclipseTable(cols, false);
		ud_table.addTableInputChangeListener(this);
	
	}
	
	
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
	    // ud_table rows follow attribute 2 in order, so table row n maps to entry n+1 and the edit
	    // is stored as that entry's heading in subvalue 3.
	    if (evt.getSource().equals(ud_table.getModel()) && evt.getColumn() == 1){
	    	changed = true;
	    	int row = evt.getRow();
	    	import_params.set(2, row + 1, 3, evt.getNewID());	    
	    }
	}
	
	/*
	 * set path to import 
	 */
	public void setImportFilePath(String path) {
		// frameOpened reads this path, so it must be set before the frame opens for the file to be
		// imported at startup.
		this.import_file_path = path;
	}
	
	/**
	 * True when the import table last took focus and false for the not-imported table; it selects
	 * the list for each action and the table that draws the focus border.
	 */
	private boolean import_table_selected = false;
	private InputField import_type;
	private NumberInput start_column;
	private NumberInput column_heading_row;
	private EclipseCheckBox use_user_defined;
	private EclipseTable ud_table;
	private EclipseTabbedPane tabs;
	private JLabel ud_label;
	private boolean changed = false;
	private EclipseCheckBox use_excel;
	private String import_file_path;
	private String primary_key_value;
	
	/**
	 * Import type ids are 1-based positions in this list; exclude_imports and attribute 1 value 4
	 * both refer to them.
	 */
	private final EDynArray IMPORT_TYPES = new EDynArray("Create New Update\u00fdCreate New (When Not Found)\u00fdUpdate Only");
	
	/**
	 * inner class for enable table cell rendering
	 */
    public class ActiveCellRenderer extends EclipseMultilineDisplayRenderer {        
        /*
         * highlight table cell if selected of table having focus.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
    		    boolean isSelected, boolean hasFocus, int row, int col){
        	// A blue border marks selected cells only in the table that last took focus; other
        	// cells keep the border the superclass set.
        	JComponent c = (JComponent)super.getTableCellRendererComponent(table, value,
    		    isSelected, hasFocus(), row, col);
        	Border b = c.getBorder();
        	if (isSelected && (table.equals(left_table) && import_table_selected || table.equals(right_table) && !import_table_selected)){        		        	
	        		c.setBorder(BorderFactory.createLineBorder(Color.blue, 2));
	            	// For a selected import row in user-defined mode, the status label shows that
	            	// entry's heading when it converts to true, and is cleared otherwise.
	            	if (ud_ok && import_params.toBoolean(2, row + 1, 3) && table.equals(left_table) && import_table_selected)
	            		ud_label.setText("User Define Heading : " + import_params.toString(2, (row + 1), 3));
	            	else
	            		ud_label.setText("");        	
           
        	}   
        	else
            	c.setBorder(b);
            return c;
        
        }
        
    }
    
    
	private static final Logger LOGGER = Logger.getLogger(ExcelColumnImportPane.class);
	
	
  
	
	/**
	 * Extends TableDataFlavor for move operations.
	 *
	 */
	private class RowMoveDataFlavor extends TableDataFlavor {
		
		private EclipseTable src_table;
		
		public RowMoveDataFlavor(EclipseTable src) {
			// The flavor is a JVM-local reference flavor, so rows can only move within this
			// running application.
			super(EDataFlavor.createReferenceDataFlavor(src,
	                  	DataFlavor.javaJVMLocalObjectMimeType, TableRowSet.class));
			this.src_table = src;
		}
		
		public Object getTransferData(EclipseTable eclipseTable, int[] values,
				boolean param) {	
			// The rows are packed for transfer, but importData does not read them; shiftRow uses
			// the current selection instead.
			return new TableRowSet(values);
		}
		
		public boolean importData(JComponent source, Object data) {            
           // if source and table are over top of each other
			if (src_table.equals(source))
				return false;
			// The direction comes from which table last took focus, not from the drop target: a
			// focused import table removes rows and otherwise rows are added.
			shiftRow(!import_table_selected); // if table is import_table_selected then remove row. Otherwise add row.
			return true;
			
        }
		
		
		public boolean canImportTo(JComponent target, JComponent source){
			// Dropping onto the table the rows came from is refused, so a drag never moves rows
			// within one list.
			if (target.equals(source))
				return false;
			return true;
		}
	}
	
   public class TableRowSet implements Serializable {
       /**
        * The 0-based indexes of the selected rows when the drag started.
        */
       public int[] sel_rows;      

       public TableRowSet(int[] rows) {
           sel_rows = rows;
           
       }
   }
   
   public class DocumentDropTargetListener implements DropTargetListener {
       
	   /* (non-Javadoc)
		 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
		 */
       public void dragEnter(DropTargetDragEvent dtde) {
       }

       /* (non-Javadoc)
		 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
		 */
       public void dragExit(DropTargetEvent dte) {
       }

       /* (non-Javadoc)
		 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
		 */
       public void dragOver(DropTargetDragEvent dtde) {
    	   // Only link drags are offered, and drop rejects any source that cannot link.
    	   dtde.acceptDrag(DnDConstants.ACTION_LINK);

       }

       /* (non-Javadoc)
		 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
		 */
       public void drop(DropTargetDropEvent dtde) {  
         
    	   if ((dtde.getSourceActions() & DnDConstants.ACTION_LINK) != 0) {
	           dtde.acceptDrop(DnDConstants.ACTION_LINK);
	           Transferable transferable = dtde.getTransferable();
	           DataFlavor[] flavors = dtde.getCurrentDataFlavors();	          	           
	           for (int i = 0; i < flavors.length; i++) {
	               DataFlavor flavor = flavors[i];
		           try {	                   
		             if (flavor.equals(DataFlavor.javaFileListFlavor)) {
		            	List file_list = (List) transferable.getTransferData(flavor);
	                   	// Only the first dropped file is used.
	                   	File file = (File)file_list.get(0);
	                   	if (!file.isDirectory()) {
	                   		// The drop is completed before excelImport runs, since the import can
	                   		// open modal dialogs and call the update subroutine.
	                   		dtde.dropComplete(true);
	                   		excelImport(file.getAbsolutePath());
	                   		return;
						}
		             	else {
		             		dtde.dropComplete(false);
		               	EclipseOptionPane.showErrorMessage("ECI6",
		               													ExcelColumnImportPane.this,
		               													"Cannot process a directory !");
		               		return;
		               	}		               	
		             }
		           }
		           catch (Exception e) {
		               // A failure to read one flavor is logged and the remaining flavors are
		               // still tried.
		               LOGGER.error("Failed to drag and drop file.", e );
		           }
	           }
	           
	           // Reached when no file list flavor was found or reading it failed.
	           dtde.dropComplete(false);
	       } 
	       else {
	           dtde.rejectDrop();
	       }
		}

       /* (non-Javadoc)
		 * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
		 */
       public void dropActionChanged(DropTargetDragEvent dtde) {
       	
       }
   }
    
}
