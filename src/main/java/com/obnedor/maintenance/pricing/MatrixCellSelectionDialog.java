/*
 * Lets the user query matrix price lines by criteria, tick rows in a table, and hand back the IDs
 * of the ticked lines. Opening the frame shows the criteria dialog. On OK, selectItems writes the
 * criteria into the matrix setup, and getMatrixData fills the table inside a processing dialog,
 * keeping each row's matrix ID as additional table data. Menu actions re-run the criteria, tick or
 * untick every row, or close. On close, if rows exist and the user answers Yes to the save prompt,
 * the ticked rows' IDs are gathered into matrix_ids_list, which getSelectedLineIDs returns.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;

public class MatrixCellSelectionDialog extends ContentPane {
	
	//----------------------------------------------------------------------
	//Constructors	
	//----------------------------------------------------------------------

	public MatrixCellSelectionDialog(int mtype, String brid, String cc, String pp, String eff, EDynArray msetup, int cpage, int lpage, String proot, String nroot, String min_disp_lines) {
		// Stores the query parameters that getMatrixData later passes to getLines. matrix_setup is
		// held as a new EDynArray built from msetup, and selectItems writes the criteria into that
		// instance.
		matrix_type = mtype;
		branch_id = brid;
		mx_cc = cc;
		mx_pp = pp;
		mx_eff = eff;
		matrix_setup = new EDynArray(msetup);
		cur_page = cpage;
		last_page = lpage;
		prev_root = proot;
		next_root = nroot;
		minimum_display_lines = min_disp_lines;
	}
	
	/**
	 * Builds the table with deletion turned off, plus the two menus. The table stays empty until
	 * frameOpened's criteria dialog is accepted and a query runs.
	 */
	public void initContent() {
		
		setTitle("Matrix Cell Selection");
		setLayout(new BorderLayout());
		
		//Create the table and add it
		table = new EclipseTable(createTableColumns(), false, true);
		table.setDeleteOk(false);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		
		//Create the menus
		createMenus();
	}

	
	/**
	 * Column 0 is the check box that Select All, Clear Selection and windowCloseAllowed address by
	 * index 0, so it must stay first.
	 */
	private EclipseTableColumn[] createTableColumns() {
		EclipseTableColumn[] columns = new EclipseTableColumn[] {
				TableColumnFactory.createCheckBoxColumn("Selected"),
				TableColumnFactory.createReadOnlyColumn("Defined Cells", false, 35, 20, 90),
				TableColumnFactory.createReadOnlyColumn("Type", false),
				TableColumnFactory.createReadOnlyColumn("Price Basis", false),
				TableColumnFactory.createReadOnlyColumn("Price Formula", false),
				TableColumnFactory.createReadOnlyColumn("PQty", false),
				TableColumnFactory.createReadOnlyColumn("UM", false),
				TableColumnFactory.createDateColumn("Effective", false),
				TableColumnFactory.createDateColumn("Expires", false)
		};
		return columns;
	}

	/**
	 * actionPerformed compares the command against these same texts ("Exit", "Select All", "Select
	 * Criteria", "Clear Selection"), so item text and those strings must agree.
	 */
	private void createMenus() {
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		((EMenu)menus[0]).addItem("Select All", 'A', KeyEvent.VK_A, this);
		menus[0].addSeparator();
		((EMenu)menus[0]).addItem("Exit", 'x', 0, this);
		menus[1] = new EMenu("Selection", 'S');
		((EMenu)menus[1]).addItem("Select Criteria", 'L', KeyEvent.VK_L, this);
		((EMenu)menus[1]).addItem("Clear Selection", 'C', 0, this);
	}
	
	//----------------------------------------------------------------------
	//ExternalMenuProvider implementation	
	//----------------------------------------------------------------------
	public boolean hasExternalMenus() {
		return true;
	}
	
	/**
	 * Returns the array built by createMenus, which is null if initContent has not run yet.
	 */
	public Component[] getExternalMenus() {
		return menus;
	}
	
	//----------------------------------------------------------------------
	//FrameListener implementation
	//----------------------------------------------------------------------
	/**
	 *	Called when this ContentFrame is opened.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		// Passing false means Cancel in the criteria dialog closes this window, because nothing
		// has been queried yet.
		showSelectCriteria(false);
	}

	//----------------------------------------------------------------------
	//Get matrix data method	
	//----------------------------------------------------------------------
	protected void getMatrixData() {
		// The query runs in a Runnable handed to showProcessingDialog. It sets matrix_data, which
		// showSelectCriteria checks before re-querying. It also gives the table each row's matrix
		// IDs under the key "Matrix IDS", which windowCloseAllowed reads back.
		Runnable r = new Runnable() {
			public void run() {
				try {
					MatrixDataListener listener = new MatrixDataListener();
					QuickMatrixMaintenanceGetLines matrixLines = new QuickMatrixMaintenanceGetLines();
					matrixLines.getLines(matrix_type,
							   		 	 branch_id,
							   		 	 mx_cc,
							   		 	 mx_pp,
							   		 	 mx_eff,
							   		 	 "",
							   		 	 matrix_setup,
							   		 	 null,
									   	 cur_page,
							   		 	 last_page,
							   		 	 prev_root,
							   		 	 next_root,
							   		 	 minimum_display_lines,
							   		 	 false,
							   		 	 MatrixCellSelectionDialog.this,
							   		 	 listener,
							   		 	 true);
					
					//Display the data
					matrix_data = listener.getTableData();
					EDynArray mx_ids = matrixLines.getMatrixIds();
					table.setData(matrix_data, false, "Matrix IDS", mx_ids);
				}
				catch (QuickMatrixLinesException e) {								
					// Lines errors are only logged. Any other exception also opens ErrorLogDialog,
					// and the text that dialog returns is logged with the error.
					String msg = "A data error occured while retrieving matrix data!";
					LOGGER.error(msg, e, e.getAdditionalData());
				}
				catch (Exception e) {
					String msg = "An unknown error occured while retrieving matrix data!";					
					String addlInfo = ErrorLogDialog.showDialog(MatrixCellSelectionDialog.this, 
																		 		msg, 
																		 		CLASS_NAME,
																		 		e);
					LOGGER.error(msg, e, addlInfo);
				}
			}
		};
		EclipseOptionPane.showProcessingDialog("Selecting Matrix Cells", this, "Selecting Matrix Cells ... ", r);
	}
	
	/**
	 * Empty until the user answers Yes in the save prompt of windowCloseAllowed. A new EDynArray
	 * is built from the list on each call.
	 */
	public EDynArray getSelectedLineIDs(){
		return new EDynArray(matrix_ids_list);
	} 
	
	//----------------------------------------------------------------------
	//ActionListener implementation	
	//----------------------------------------------------------------------	
	/**
	 *	This method is called to perform an action on this dialog.
	 *	@param evt ActionEvent object.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Select All and Clear Selection write to rows 0 through getRowCount()-1 in column 0,
		// using "1" to tick and "" to untick.
		String cmd = evt.getActionCommand();
		
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Select All") ) {
			int row_ct = table.getRowCount();
			for (int sel_row = 0 ; sel_row < row_ct ; sel_row++) {
				table.setValueAtAbsolute("1", sel_row, 0, false);
			}
		} else if (cmd.equals("Clear Selection") ) {
			// When criteria are set, Clear Selection empties them and queries again with no
			// criteria, which replaces the rows. Only when the criteria are already empty does it
			// just untick every row.
			if ( ! selection_criteria.toString().equals("") ) {
				selection_criteria.setValue("");
				selectItems();
			} else {
				int row_ct = table.getRowCount();
				for (int sel_row = 0 ; sel_row < row_ct ; sel_row++) {
					table.setValueAtAbsolute("", sel_row, 0, false);
				}
			}
		} else if (cmd.equals("Select Criteria")) {
			showSelectCriteria(true);
		}
	}
	
	/**
	 * The criteria dialog is built once and reused, and it is refilled from selection_criteria on
	 * each call. The text captured before showing tells whether OK changed anything. With
	 * fromRebate true (from the menu), Cancel just returns; with false (on open), Cancel closes
	 * the window.
	 */
	protected void showSelectCriteria(boolean fromRebate) {
		if (criteria_dialog == null) {
			criteria_dialog = new QuickMatrixCriteriaDialog(matrix_type, selection_criteria);
		}
		criteria_dialog.setValues(selection_criteria);
		String old_selection = selection_criteria.toString();
		EclipseWindowController.showDialog(this, criteria_dialog, true);
		String ret_cri = criteria_dialog.getReturnValue();
		if (!"OK".equals(ret_cri)) {
			if (!fromRebate) {
				closeWindow();
			}
			return;
		}

		//If the lines were queried before and the criteria hasn't changed, do not re-query the db
		if (matrix_data == null || !selection_criteria.toString().equals(old_selection)) {
			selectItems();
		}
	}
	
	/**
	 * Column 2 of each criteria row goes to setup row 5, and column 1 goes to setup row 6. A buy
	 * matrix reads criteria rows 1 to 5 and stores row 5 at position 14; for example, criteria (5,
	 * 2) lands at setup (5, 14). Any other type copies rows 1 to 15 to the same positions.
	 */
	protected void selectItems() {
		if (matrix_type == BUY_MATRIX) {
			for (int i = 1; i <= 5; i++) {
				if (i == 5) {
					matrix_setup.set(5, 14, selection_criteria.get(i, 2));
					matrix_setup.set(6, 14, selection_criteria.get(i, 1));
				} else {
					matrix_setup.set(5, i, selection_criteria.get(i, 2));
					matrix_setup.set(6, i, selection_criteria.get(i, 1));
				}
			}
		} else {
			for (int i = 1; i <= 15; i++) {
				matrix_setup.set(5, i, selection_criteria.get(i, 2));
				matrix_setup.set(6, i, selection_criteria.get(i, 1));
			}
		}
		
		getMatrixData();
	}

	//----------------------------------------------------------------------
	//WindowController implementation	
	//----------------------------------------------------------------------
	/**
	 *	This method is called when the window controller is preparing to close the dialog.
	 *	If the table has rows, it prompts the user to save and collects the IDs of the selected lines.
	 *	@return true if window closing is allowed to proceed, false if not.
	 */
	public boolean windowCloseAllowed() {
		// With no rows, nothing is prompted. Cancel keeps the window open. Yes rebuilds
		// matrix_ids_list from the ticked rows. No closes without touching the list, so it keeps
		// any earlier value.
		if (table.getRowCount() <= 0) return true;
		
		int ans = EclipseOptionPane.showSaveDialog("save~matrix", this);
		if ( ans == EclipseOptionPane.CANCEL_OPTION ) {
			return false;
		} else if (ans == EclipseOptionPane.YES_OPTION) {
			int row_count = table.getRowCount();
			// Cleared first so IDs collected by an earlier Yes are not kept.
			matrix_ids_list.setValue("");
			for (int table_row = 0; table_row < row_count ; table_row++) {
				// A row counts as ticked when Tools.uniBoolean treats its column-0 value as true,
				// as with the "1" written by Select All. The row's ID is the first value of its
				// "Matrix IDS" data.
				if (Tools.uniBoolean(table.getIDValueAt(table_row, 0))) {
					matrix_ids_list.set( -1, table.getAdditionalData("Matrix IDS", table_row).get(1,1));
				}
			}
		}
		return true;
	}
	
	//----------------------------------------------------------------------
	//Members	
	//----------------------------------------------------------------------
	
	private int matrix_type;
	private int cur_page;
	private int last_page;
	private String branch_id;
	private String mx_cc;
	private String mx_pp;
	private String mx_eff;
	private String prev_root;
	private String next_root;	
	private String minimum_display_lines;
	/**
	 * Filled only by windowCloseAllowed and read by getSelectedLineIDs.
	 */
	private EDynArray matrix_ids_list = new EDynArray();
	private EDynArray matrix_setup;
	/**
	 * Null until the first query sets it. showSelectCriteria uses that to force a query even when
	 * the criteria are unchanged.
	 */
	private EDynArray matrix_data;
	/**
	 * Passed to the criteria dialog, then compared by text before and after it is shown.
	 * selectItems reads rows 1 to 5 or 1 to 15 from it.
	 */
	private EDynArray selection_criteria = new EDynArray();
	private EclipseTable table;
	private JMenu[] menus;
	protected QuickMatrixCriteriaDialog criteria_dialog;
	
	/** Return value of Cancel option */
	public final static String CANCEL_OPTION = "0";
	
	/** Return value of OK option */
	public final static String OK_OPTION = "1";
	
	public final static int SELL_MATRIX = 1;
	/**
	 * Only BUY_MATRIX changes behaviour here, in selectItems; any other type takes the 15-row
	 * path.
	 */
	public final static int BUY_MATRIX = 2;

	private static final String CLASS_NAME = MatrixCellSelectionDialog.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
