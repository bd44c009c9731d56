/*
 * Loads an AOC queue from the host into an editable four-column table, tracks the user's edits and
 * deletions, and writes the whole table back through a host subroutine. initContent builds the
 * table and the deleted-AOC list, and frameOpened then calls getData, which starts a search
 * dialog. Each itemFound call appends one row, and searchEnded restores any saved sort and focuses
 * the first cell. Edits, inserts and deletes set changeFlag. Save, or closing the window, goes
 * through verifySave, which calls save to send both the table and del_aocs.
 */
package com.obnedor.addon.johnstone;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SearchItemDialog;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class JohnstoneAOCQueue extends ContentPane implements ActionListener
	, InputChangeListener, SearchListener, TableRowListener {

	private static final long serialVersionUID = 1L;

	// Variables
	protected EclipseTable table;
	/**
	 * Streams the queue rows into the table; created anew on each getData call, with this pane as
	 * its listener.
	 */
	protected SearchItemDialog search_dialog;

	protected TableSortDescriptor last_sort;
	/**
	 * Rebuilt as a new two-menu array on every getExternalMenus call.
	 */
	protected EMenu[] menus;

	public JohnstoneAOCQueue() {
		this.setTitle("Johnstone AOC Queue");
	}

	public JohnstoneAOCQueue(WidgetParameters param) {
		this.setTitle("Johnstone AOC Queue");
		this.params = param;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		this.menus = new EMenu[2];
		// File Menu
		this.menus[0] = new EMenu("File", 'F');
		this.menus[0].addSeparator();
		// The item labels double as action commands, so they must match the strings compared in
		// actionPerformed exactly.
		this.menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		this.menus[0].addSeparator();
		this.menus[0].addItem("Exit", KeyEvent.VK_X, 0, this);
		// Edit Menu
		this.menus[1] = new EMenu("Edit", 'E');
		this.menus[1].addItem("Insert Row", KeyEvent.VK_I, 0, this);
		this.menus[1].addItem("Delete Row", KeyEvent.VK_D, 0, this);

		return this.menus;

	}

	// Action Listener
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Commands are matched by exact text, and any command that matches none of the branches is
		// ignored.
		String cmd = evt.getActionCommand();

		if (cmd.equals("Save")) {
			this.verifySave();

		} else if (cmd.equals("Insert Row")) {
			this.insertRow();

		} else if (cmd.equals("Delete Row")) {
			EDynArray row_value = new EDynArray();
			// With no row selected the index is negative, and the method returns without recording
			// or deleting anything.
			int row = this.table.getSelectedRow();
			if (row < 0) {
				return;
			}
			// The selected row's AOC ID is put at position 1 and read back as (1, 1) to be
			// appended to the deleted list.
			row_value.set(1, this.table.getIDValueAt(row, JohnstoneAOCQueue.AOC_COL));
			this.del_aocs.append(row_value.get(1, 1));
			this.changeFlag = true;
			this.table.deleteRow(row);

		} else if (cmd.equals("Exit")) {
			this.closeWindow();
		}
	}

	@Override
	public boolean windowCloseAllowed() {
		// Closing follows verifySave's answer, so cancelling the save dialog keeps the window
		// open.
		return this.verifySave();

	}

	/**
	 * Returns false when the save dialog answers 0, which keeps the window open. Answer 6
	 * saves first and allows the close only if the save succeeded. Any other answer closes without saving. With no
	 * pending changes, no dialog is shown.
	 */
	public boolean verifySave() {
		boolean close_allowed = true;

		if (this.changeFlag) {
			int ans = EclipseOptionPane.showSaveDialog("saveJSAOCQueue", this);

			switch (ans) {
			case EclipseOptionPane.CANCEL_OPTION:
				close_allowed = false;
				break;
			// Case 6 saves and then falls into default; the close is allowed only if the save succeeded.
			case EclipseOptionPane.YES_OPTION:
				this.save();
				close_allowed = !this.changeFlag;
				// break not needed
			default:
				break;
			}
		}

		return close_allowed;
	}

	/**
	 * Sends the whole table to the host, row i and column j going to position (i+1, j+1). Row 0,
	 * column 2 lands at (1, 3). The deleted AOC list goes with it. changeFlag is cleared only when
	 * the call succeeds, so a failed save is offered again on close.
	 */
	private void save() {
		EDynArray my_table = new EDynArray();
		int rows = this.table.getRowCount();
		int cols = this.table.getColumnCount();

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				// IDs are sent rather than display text, so the host gets validated values, for
				// example the checkbox and buy-line IDs.
				my_table.set(i + 1, j + 1, this.table.getIDValueAt(i, j));
			}
		}

		// The subroutine takes two arguments: 0 is the table, 1 is the list of deleted AOCs.
		EclipseSubroutine subr = new EclipseSubroutine("JS.AOC.QUEUE.PUT", 2);
		subr.setArg(0, my_table);
		subr.setArg(1, this.del_aocs);

		try {
			subr.call();
			// Reached only when the call did not throw, which is how verifySave learns the save
			// succeeded.
			this.changeFlag = false;
		} catch (Exception ex) {
			String msg = "Error encountered while calling JS.AOC.QUEUE.PUT!";
			// The error dialog's returned text is logged along with the exception.
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}

	// Search Listener
	@Override
	public void itemFound(Object source, String id, String data) {
		// The found ID string is parsed as a dynamic array. Its value at position (1, 6) is kept
		// as the record ID, and the whole array becomes the new row.
		EDynArray temp = new EDynArray(id);
		String ID = temp.toString(1, 6);
		this.table.addRow(temp);
		// Add the record ID to the table's additional data
		int row = this.table.getRowCount() - 1;
		this.table.setAdditionalData("IDS", ID, row);

	}

	@Override
	public void searchEnded(Object source) {
		// Only when at least one row arrived; with an empty result, no cell is selected and no
		// sort is applied.
		if (this.table.getRowCount() > 0) {
			if (this.table.hasSavedSort())
				this.table.setSavedTableSort();

			this.table.selectCellAt(0, 0);
			this.table.requestFocus();
		}
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		// An edit that leaves the ID unchanged returns here and does not mark the pane as changed.
		if (e.getOldID().equals(e.getNewID())) {
			return;
		}

		int row = e.getRow();

		if (e.getColumn() == JohnstoneAOCQueue.AOC_COL) {
			String aoc = e.getNewID().toString();
			final String oaoc = e.getOldID().toString();

			// A non-empty old AOC means an existing row. The change is rejected, the old ID and
			// display are restored on the thread pool, and changeFlag stays as it was.
			if (!oaoc.equals("")) {
				Runnable refreshDisplay = new Runnable() {
					@Override
					public void run() {
						String msg = "Cannot change AOC. You must delete row and enter new AOC.";
						EclipseOptionPane.showErrorMessage("aoc_error", JohnstoneAOCQueue.this, msg);
						JohnstoneAOCQueue.this.table.setIDValueAt(oaoc, row, JohnstoneAOCQueue.AOC_COL, false);
						JohnstoneAOCQueue.this.table.setDisplayValueAt(oaoc, row, JohnstoneAOCQueue.AOC_COL, false);
					}
				};
				ApplicationThreadPool.submit(refreshDisplay);

				return;
			}

			// A new AOC typed into a blank row is taken off the deleted list if present. For
			// example, if del_aocs holds A1 and B2, entering B2 finds position 2 and removes it,
			// so saving does not delete it.
			int pos = this.del_aocs.locate(aoc, 1);
			if (pos > 0) {
				this.del_aocs.delete(pos);
			}
		}

		// Reached for other columns and for a new AOC on a blank row.
		this.changeFlag = true;
	}

	@Override
	public void tableRowChanged(TableRowEvent e) {
		// Only deletions matter here; the first value of the removed row's data is added to the
		// deleted list.
		if (e.getType() == TableRowEvent.ROW_DELETED) {
			this.del_aocs.append(e.getRowData().get(1, 1));
			this.changeFlag = true;
		}
	}

	@Override
	public void initContent() {
		// createTable also assigns this.table, and del_aocs is created here. Both must exist
		// before frameOpened calls getData.
		this.table = this.createTable();
		this.table.addTableRowListener(this);
		this.del_aocs = new EDynArray("");

		this.setLayout(new BorderLayout());
		this.add(this.table.getScrollContainer(), BorderLayout.CENTER);
		this.add(this.createStatusBar(), BorderLayout.SOUTH);
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		this.getData();
	}

	protected EclipseTable createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		// AOC_COL is 0, so the AOC input takes the first slot; the remaining columns are set by
		// literal index.
		cols[JohnstoneAOCQueue.AOC_COL] = TableColumnFactory.createInputTableColumn("AOC",
				new Validation(), 10, true, false, true, 10);
		cols[1] = TableColumnFactory.createCheckBoxColumn("Block", true, 4);
		cols[2] = TableColumnFactory.createInputTableColumn("Buy Line", new Validation(
				"S:VERF.BLNE.ID", ""), 15, false, false, true, 15);
		cols[3] = TableColumnFactory.createInputTableColumn("Secondary Buy Line",
				new Validation("S:VERF.BLNE.ID", ""), 20, false, false, true, 20);

		TableView[] views = new TableView[1];

		// The single view shows all four columns in array order.
		views[0] = new TableView("JS AOC Queue", new int[] { 0, 1, 2, 3 });

		this.viewManager = new DefaultViewManager(cols, views, this);
		this.viewManager.getColumns()[1].show();

		this.table = new EclipseTable(this.viewManager, true);
		// Cell edits are routed to inputValueChanged.
		this.table.addTableInputChangeListener(this);

		return this.table;
	}

	protected EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		// The empty label gets weight 1.0, which pushes the table's line-info component to the end
		// of the bar.
		bar.add(new JLabel(), 1.0);

		bar.add(this.table.getLineInfoComponent(), 8, 0.0);

		return bar;
	}

	protected void setAllMenusEnabled(boolean enabled) {
	}

	private void getData() {
		// The table is emptied before the search so rows from an earlier load do not remain.
		this.table.setData(new EDynArray(""));

		try {
			this.search_dialog = new SearchItemDialog(this, "Johnstone AOC Queue Search",
					"Selecting items ....", 30);
			this.search_dialog.addSearchListener(this);
			this.search_dialog.enableUDBackloading(this.table);
			this.table.clearTable();

			// The select and filter routines both receive the same passed-data array.
			this.search_dialog.startSearch("QUEUE.SELECT.JS.AOC", this.getPassedData(),
					"QUEUE.FILTER.JS.AOC", this.getPassedData(), "", "");
		} catch (Exception e) {
			String msg = "Error encountered while calling QUEUE.SELECT.JS.AOC.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Inserts at the selected row index and marks the pane changed.
	 */
	private void insertRow() {
		int row = this.table.getSelectedRow();
		this.table.insertRow(row);
		this.changeFlag = true;
	}

	protected EDynArray getPassedData() {
		// A one-position array whose first value is the empty string, used as the search argument.
		EDynArray e = new EDynArray();
		e.set(1, "");

		return e;
	}

	// Variables
	protected Boolean changeFlag = false;
	/**
	 * AOC IDs of deleted rows, sent to the host as the second argument of the save call.
	 */
	protected EDynArray del_aocs;

	private static final int AOC_COL = 0;

	private WidgetParameters params;
	private DefaultViewManager viewManager;

	private static final String CLASS_NAME = JohnstoneNewProductQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
