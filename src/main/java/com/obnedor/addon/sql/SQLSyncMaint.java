/*
 * Shows the SQL replication sync state of each server file in a table and lets the user enable,
 * disable or refresh sync for the selected files. Access is gated by shouldShowPane, which checks
 * an add-on license and the SQL.SERVER key. initContent builds the layout and loads the table.
 * frameOpened then applies the view-only level and starts a five-second timer that repeats
 * display(). Menu and popup items are created by getExternalMenus and createTable and must exist
 * before frameOpened runs checkViewOnly. Every action arrives in actionPerformed by its command
 * text, and each server operation is a named subroutine whose argument 0 returns an error message.
 */
package com.obnedor.addon.sql;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class SQLSyncMaint extends ContentPane
	implements ActionListener, TableInputChangeListener
{
	/**
	 * Column 0 holds the file name that every action and in-place update uses as a row key; column
	 * 1 holds the Enabled check mark read by the refresh action.
	 */
	private EclipseTable table;
	/**
	 * The menu and popup item fields are kept only so checkViewOnly can disable them together;
	 * they stay null until getExternalMenus and createTable have run.
	 */
	private EMenuItem syncEnableMenuItem;
	private EMenuItem syncEnablePopupItem;
	private EMenuItem syncDisableMenuItem;
	private EMenuItem syncDisablePopupItem;
	private EMenuItem syncRefreshMenuItem;
	private EMenuItem syncRefreshPopupItem;
	private ELabel viewOnlyLabel;
	/**
	 * Non-null only between scheduleTimer and cancelTimer.
	 */
	private Timer displayTimer;
	/**
	 * False until the first successful load; after that, display() patches existing cells instead
	 * of replacing the table data.
	 */
	private boolean is_redisplay = false;
	/**
	 * Fetched once by a server call while the pane is being constructed, and appended to every
	 * formatted time cell; it stays empty if that call fails.
	 */
	private String user_time_zone = getUserTimeZone();
	
	private static final Logger LOGGER = Logger.getLogger(SQLSyncMaint.class);

	public SQLSyncMaint()
	{
	}

	/**
	 * Upper-cases the system user name, so "e:abc" counts as an E: login. Access needs an E: login
	 * together with add-on 115, or add-on 41 alone.
	 */
	private boolean canAccess()
	{
		String systemUser = EclipseSession.getInstance().getSystemUserName().toUpperCase();
		boolean isEclipseLogin = systemUser.startsWith("E:");
		boolean canAccess = isEclipseLogin && AddOnProducts.isAddOnEnabled(115);
		canAccess = canAccess || AddOnProducts.isAddOnEnabled(41);
		return canAccess;
	}
	
	/**
	 * The license check runs before the key check, and each failure shows its own error and keeps
	 * the pane from opening.
	 */
	public boolean shouldShowPane(ContentPane parent)
	{
		if (!canAccess()) 
		{
			EclipseOptionPane.showErrorMessage("no_addon", parent, "SQL Replication not authorized.");
			return false;
		}
		boolean ok = Authorization.checkKey("SQL.SERVER");
		if (!ok)
		{
			EclipseOptionPane.showAuthorizationError(parent);
			return false;
		}
		return true;
	}
	
	public String getTitle()
	{
		return "SQL Sync Maintenance";
	}

	/**
	 * Indicates this pane has external menus.
	 */
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Called when the ancestor window open is called.
	 * 
	 * @return an array of menubar menus to be used with this pane.
	 */
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];
		
		// ---- File Menu ----
		menus[0] = new EMenu("File", 'F');
		// This item's reference is not kept, so it stays enabled in view-only mode, since viewing
		// detail changes nothing.
		menus[0].addItem("View Detail", KeyEvent.VK_V, KeyEvent.VK_V, this);
		syncEnableMenuItem = menus[0].addItem("Sync Enable", KeyEvent.VK_E, KeyEvent.VK_E, this);
		syncDisableMenuItem = menus[0].addItem("Sync Disable", KeyEvent.VK_D, KeyEvent.VK_D, this);
		syncRefreshMenuItem = menus[0].addItem("Sync Refresh", KeyEvent.VK_R, KeyEvent.VK_R, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		
		return menus;
	}
	
	/**
	 * The subroutine reserves four argument slots: slot 0 carries the user id in and slot 1
	 * returns the zone text. On any exception it logs and returns an empty string, so time cells
	 * then end with a bare trailing space.
	 */
	private String getUserTimeZone()
	{
		String user_tz = "";
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("GET.USER.TZ", 4);
			subr.setArg(0, EclipseSession.getUserID());
			subr.call();		
			user_tz = subr.getArg(1).toString();
		}
		catch(Exception e)
		{
			LOGGER.error("Failed to complete subroutine call to GET.USER.TZ.", e);
		}
		
		return user_tz;	
	}	

	public void initContent()
	{
		// buildLayout has to come first because display() writes into the table that createTable
		// builds.
		buildLayout();
		display();
	}
		
	public void frameOpened(EclipseFrameEvent e)
	{
		// This dereferences the menu items, popup items and status label, so the pane's layout and
		// external menus must already exist.
		checkViewOnly();
		
		//refresh every 5 seconds
		scheduleTimer();
		table.requestFocus();
	}

	public void frameClosed(EclipseFrameEvent e)
	{
		cancelTimer();
	}

	private void checkViewOnly()
	{
		int level = Authorization.getLevel("SQL.SERVER");
		// Levels below 2 mean view only; for example, level 1 gets view-only mode and level 2 gets
		// full actions.
		view_only = (level < 2);
		setViewOnly(view_only);
		viewOnlyLabel.setText(view_only ? "View Only" : "");
		syncEnableMenuItem.setEnabled(!view_only);
		syncEnablePopupItem.setEnabled(!view_only);
		syncDisableMenuItem.setEnabled(!view_only);
		syncDisablePopupItem.setEnabled(!view_only);
		syncRefreshMenuItem.setEnabled(!view_only);
		syncRefreshPopupItem.setEnabled(!view_only);
	}
	
	protected void buildLayout()
	{
		// top panel: label
		JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,10));
		ELabel title_label = new ELabel("", getTitle());
		title_label.setIcon(ImageLoader.getImageIcon("48x48/view-refresh-4.png"));
		title_label.setFont(title_label.getFont().deriveFont(20.0f));
		top_panel.add(title_label);
		
		// table
		createTable();
		
        JPanel table_panel = new JPanel(new BorderLayout());
        table_panel.add(table.getScrollContainer(), BorderLayout.CENTER);

        // The status bar goes in last because createStatusBar reads the table's line-info
        // component and also creates viewOnlyLabel.
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(800, 450));
		add(top_panel, BorderLayout.NORTH);
        add(table_panel, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	/**
	 * Argument 0 returns an error message and argument 1 returns one entry per file, whose values
	 * line up with the table columns in order.
	 */
	protected void display()
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("SQL.SERVER.SYNC.GET.DATA", 3);
			subr.call();
			String error_msg = subr.getArg(0);
			// A server-side error shows a dialog and leaves the table unchanged, but the timer
			// keeps running, so the same error can come back on the next pass.
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("selection_error", this, error_msg, "Selection Error");
				return;
			}
			EDynArray sync_data = new EDynArray(subr.getArg(1));
			
			// Rows are matched on the file name in column 0. Data for a file with no table row is
			// ignored, and table rows missing from the data keep their old values. For example, an
			// entry with 18 values overwrites columns 0 through 17 of its matching row.
			if (is_redisplay) {
				// loop through the data and update each row via setValueAtAbsolute()
				for (int i=1; i<=sync_data.dcount(); i++) {
					String eclipse_file = sync_data.get(i, 1).toString();
					boolean found_file = false;
					for (int row=0; row<table.getRowCount(); row++) {
						String table_eclipse_file = table.getIDValueAt(row, 0);
						if (eclipse_file.equals(table_eclipse_file)) {
							int col_ct = sync_data.dcount(i);
							for (int col=0; col<col_ct; col++) {
								String value = sync_data.get(i, col+1).toString();
								table.setValueAtAbsolute(value, row, col, false);
							}
							found_file = true;
							break;
						}
						if (found_file) break;
					}
				}
			} else {
				// Only the first successful load replaces all rows; later calls never add or
				// remove rows.
				table.setData(sync_data);
				is_redisplay = true;
			}
		}
		catch(Exception ex)
		{
			LOGGER.error("Failed to complete subroutine call to SQL.SERVER.SYNC.GET.DATA", ex);
			// After any failure the auto-refresh is stopped, so a broken subroutine call is not
			// retried every five seconds.
			cancelTimer();
		}
	}

	private EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar statusBar = new EclipseStatusBar();
		viewOnlyLabel = new ELabel("stausbar");
		viewOnlyLabel.setForeground(Color.red);
		// The view-only label takes 80% of the status bar width and the table's line info takes
		// 20%.
		statusBar.add("", viewOnlyLabel, 0.8);
		statusBar.add("", table.getLineInfoComponent(), 0.2);
		return statusBar;
	}

	/**
	 * Enable and disable call display() at once so the change shows immediately. Refresh does not,
	 * so its effect appears on the next timer pass.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("View Detail")) {
			viewDetail();
		} else if (cmd.equals("Sync Enable")) {
			enableSelectedTableRows();
			display();
		} else if (cmd.equals("Sync Disable")) {
			disableSelectedTableRows();
			display();
		} else if (cmd.equals("Sync Refresh")) {
			refreshSelectedTableRows();
		}  else if (cmd.equals("Exit")) {
			closeWindow();
		}
	}
	
	/**
	 * Uses only the lead selected row and does nothing when no row is selected.
	 */
	protected void viewDetail()
	{
		int row = table.getSelectedRow();
		if (row >= 0) {
			String eclipse_file = table.getIDValueAt(row, 0);
			SQLSyncDetail syncDetail = new SQLSyncDetail(eclipse_file, view_only);
			EclipseWindowController.showDialog(this, syncDetail, false, true);
		}
	}

	/**
	 * Does nothing in view-only mode or with no selection. Each selected file is enabled by its
	 * own server call, so an error dialog for one file does not stop the rest.
	 */
	private void enableSelectedTableRows()
	{
		if (!view_only) {
			int[] selRows = table.getSelectedRows();
			int selRowCt = selRows.length;
			if (selRowCt > 0) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				for (int i=0; i<selRowCt; i++) {
					int row = selRows[i];
					String eclipse_file = table.getIDValueAt(row, 0);	
					String options = ""; // use this if not prompting for options
					
					// These eight files prompt for either a full sync ("All") or a start date.
					// Every other file is enabled with empty options.
					if (eclipse_file.equals("AR") ||
						eclipse_file.equals("IMG.XREF") ||
						eclipse_file.equals("LEDGER") ||
						eclipse_file.equals("LEDGER.LOG") ||
						eclipse_file.equals("MAINT.LOG") ||
						eclipse_file.equals("PROD.LOG") ||
						eclipse_file.equals("PSUB") ||
						eclipse_file.equals("TRACKING.LOG")) {						

						SQLSyncOptionDialog options_dialog = new SQLSyncOptionDialog(eclipse_file);
						String result = EclipseWindowController.showDialog(this, options_dialog, true, true);
						if (result.equals("All")) {
							options = "";
						} else if (result.equals("Date")) {
							// pass in a start date for certain files
							if (options_dialog.getSelectedStartDate() != null && !options_dialog.getSelectedStartDate().isEmpty()){
								// The dialog supplies a day number, which is sent as seconds; for
								// example, day 19000 becomes "1641600000".
								int optionStartDateTime = Integer.parseInt(options_dialog.getSelectedStartDate()) * 86400; // 24*60*60=86400 to calculate epoch date
								options = Integer.toString(optionStartDateTime);
							}
							else {
								options = "";
							}
						} else {
							// cancel
							break; // stop processing the remaining selected rows
						}
					}				
					// A cancel in the dialog breaks out before this call, so rows processed
					// earlier stay enabled. The cursor reset after the loop still runs.
					enableEclipseFile(eclipse_file, options);
				}
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	/**
	 * Unlike enable and refresh, disable never prompts for options.
	 */
	private void disableSelectedTableRows()
	{
		if (!view_only) {
			int[] selRows = table.getSelectedRows();
			int selRowCt = selRows.length;
			if (selRowCt > 0) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				for (int i=0; i<selRowCt; i++) {
					int row = selRows[i];
					String eclipse_file = table.getIDValueAt(row, 0);	
					disableEclipseFile(eclipse_file);
				}
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	/**
	 * Exceptions are only logged, so a failed call shows no dialog. Error text in argument 0 is
	 * shown to the user.
	 */
	private void enableEclipseFile(String eclipse_file, String sync_options)
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("DATAREP.FILE.ENABLE", 3);
			subr.setArg(1, eclipse_file);
			subr.setArg(2, sync_options);
			subr.call();		
			String error_msg = subr.getArg(0);
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("file_enable_error", this, error_msg);
			} 
		}
		catch(Exception e)
		{
			LOGGER.error("Failed to complete subroutine call to DATAREP.FILE.ENABLE.", e);
		}
	}

	/**
	 * Uses a two-slot call: argument 0 returns the error text and argument 1 carries the file
	 * name.
	 */
	private void disableEclipseFile(String eclipse_file)
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("DATAREP.FILE.DISABLE", 2);
			subr.setArg(1, eclipse_file);
			subr.call();
			String error_msg = subr.getArg(0);
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("file_disable_error", this, error_msg);
			} 
		}
		catch(Exception e)
		{
			LOGGER.error("Failed to complete subroutine call to DATAREP.FILE.DISABLE.", e);
		}
	}

	/**
	 * Uses the same prompting rules as enableSelectedTableRows. The prompt comes before the
	 * Enabled check, so a listed file that is disabled still shows the dialog but is not
	 * refreshed.
	 */
	private void refreshSelectedTableRows()
	{
		if (!view_only) {
			int[] selRows = table.getSelectedRows();
			int selRowCt = selRows.length;
			if (selRowCt > 0) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				for (int i=0; i<selRowCt; i++) {
					int row = selRows[i];
					String eclipse_file = table.getIDValueAt(row, 0);	
					String options = ""; // use this if not prompting for options
					
					if (eclipse_file.equals("AR") ||
						eclipse_file.equals("IMG.XREF") ||
						eclipse_file.equals("LEDGER") ||
						eclipse_file.equals("LEDGER.LOG") ||
						eclipse_file.equals("MAINT.LOG") ||
						eclipse_file.equals("PROD.LOG") ||
						eclipse_file.equals("PSUB") ||
						eclipse_file.equals("TRACKING.LOG")) {						

						SQLSyncOptionDialog options_dialog = new SQLSyncOptionDialog(eclipse_file);
						String result = EclipseWindowController.showDialog(this, options_dialog, true, true);
						if (result.equals("All")) {
							options = "";
						} else if (result.equals("Date")) {
							// pass in a start date for certain files
							if (options_dialog.getSelectedStartDate() != null && !options_dialog.getSelectedStartDate().isEmpty()){
								int optionStartDateTime = Integer.parseInt(options_dialog.getSelectedStartDate()) * 86400; // 24*60*60=86400 to calculate epoch date
								options = Integer.toString(optionStartDateTime);
							}
							else {
								options = "";
							}
						} else {
							// cancel
							break; // stop processing the remaining selected rows
						}
					}				
					// Column 1 is the Enabled check mark, read through Tools.uniBoolean.
					if (Tools.uniBoolean(table.getIDValueAt(row, 1))) { // only refresh enabled files
						refreshEclipseFile(eclipse_file, options);
					}
				}
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	/**
	 * Uses the same argument layout as enableEclipseFile: argument 0 returns the error, argument 1
	 * is the file and argument 2 is the options.
	 */
	private void refreshEclipseFile(String eclipse_file, String sync_options)
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("DATAREP.FILE.REFRESH", 3);
			subr.setArg(1, eclipse_file);
			subr.setArg(2, sync_options);
			subr.call();		
			String error_msg = subr.getArg(0);
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("file_refresh_error", this, error_msg);
			} 
		}
		catch(Exception e)
		{
			LOGGER.error("Failed to complete subroutine call to DATAREP.FILE.REFRESH.", e);
		}
	}

	// ====== table
	private void createTable()
	{
		// create time display renderer for the time columns
		EclipseTimeRenderer time_renderer = new EclipseTimeRenderer() 
		{
			// The cell holds seconds, which are multiplied by 1000 for Date; for example, 45
			// becomes 45000 ms. A zero or negative value leaves the cell blank.
			protected void setEditorValue(EDynArray value)
			{
				String text = "";
				int milli_secs = 1000 * value.toInt(1,1,1);
				if (milli_secs > 0) {
					text = format.format(new java.util.Date(milli_secs));
					if (!text.equals("")) text = text + " " + user_time_zone;
				}
				setText(text);
			}
		};		

		// the report definition consists of various TableViews. Differing 
		// combinations of table columns are displayed with each view.
		EclipseTableColumn[] cols = new EclipseTableColumn[18];
        cols[0]  = TableColumnFactory.createReadOnlyColumn("Eclipse File", false, 30);
		cols[1]  = TableColumnFactory.createCheckMarkColumn("Enabled");
        cols[2]  = TableColumnFactory.createReadOnlyColumn("Tables", false, 5);
		cols[2].setComparator(new NumberCellComparator());
        cols[3]  = TableColumnFactory.createReadOnlyColumn("Total Records", false, 12);
		cols[3].setComparator(new NumberCellComparator());
        cols[4]  = TableColumnFactory.createReadOnlyColumn("Records Sent", false, 12);
		cols[4].setComparator(new NumberCellComparator());
		cols[5]  = TableColumnFactory.createDateColumn("Start Date", false, 10);
		cols[6]  = TableColumnFactory.createReadOnlyColumn("Start Time", time_renderer, false, 14);
		cols[7]  = TableColumnFactory.createDateColumn("End Date", false, 10);
		cols[8]  = TableColumnFactory.createReadOnlyColumn("End Time", time_renderer, false, 14);
		cols[9]  = TableColumnFactory.createReadOnlyColumn("Sync Status", false, 20);
		cols[9].setCellRenderer(new StatusCellRenderer());
		cols[10] = TableColumnFactory.createReadOnlyColumn("Errors", false, 10);
		cols[10].setComparator(new NumberCellComparator());
		cols[11] = TableColumnFactory.createDateColumn("Incremental Date", false, 8);
		cols[12] = TableColumnFactory.createReadOnlyColumn("Incremental Time", time_renderer, false, 12);
		cols[13] = TableColumnFactory.createReadOnlyColumn("UV Recs/s", false, 12);
		cols[13].setComparator(new NumberCellComparator());
		cols[14] = TableColumnFactory.createReadOnlyColumn("SQL Cmds/s", false, 12);
		cols[14].setComparator(new NumberCellComparator());
        cols[15] = TableColumnFactory.createReadOnlyColumn("SQL Rows/s", false, 12);
		cols[15].setComparator(new NumberCellComparator());
		cols[16] = TableColumnFactory.createReadOnlyColumn("Elapsed", false, 8);
		cols[17] = TableColumnFactory.createReadOnlyColumn("Remaining", false, 8);
 
		// Every view starts with the Enabled and file-name columns, so the row key is always
		// visible. For example, view 2 swaps the date and time columns for Elapsed (16) and
		// Remaining (17).
		TableView[] views = new TableView[5];
		views[0] = new TableView("Last Full Sync Start", 						// Full Table Sync: Shows Start of most recent full table sync
							new int[] {1,0,2,3,5,6,10,9});
		views[1] = new TableView("Last Full Sync End", 							// Full Table Sync: Shows Completion of most recent full table sync
							new int[] {1,0,2,3,7,8,10,9});
		views[2] = new TableView("Last Full Sync Time", 						// Full Table Sync: Shows how long the sync is taking and time remaining
							new int[] {1,0,2,3,16,17,10,9});
		views[3] = new TableView("Last Full Sync Stats", 						// Full Table Sync: Shows some performance stats from last sync
							new int[] {1,0,2,3,4,13,14,10,9});	
		views[4] = new TableView("Last Incremental Update", 					// Incremental Update:  Shows most recent record transfers
							new int[] {1,0,2,3,11,12,9});	
        
		DefaultViewManager view_mgr = new DefaultViewManager(cols, views, this);

		// The view manager built above supplies both the columns and the selectable views for this
		// table.
		table = new EclipseTable(view_mgr, false, false, true, false);
		// As with the File menu, the View Detail popup reference is not kept, so it stays usable
		// in view-only mode.
		table.addPopupItem("View Detail", this, false, false);
		syncEnablePopupItem = new EMenuItem("Sync Enable");
		syncEnablePopupItem.addActionListener(this);
		table.addPopupItem(syncEnablePopupItem, true, false);
		syncDisablePopupItem = new EMenuItem("Sync Disable");
		syncDisablePopupItem.addActionListener(this);
		table.addPopupItem(syncDisablePopupItem, true, false);
		syncRefreshPopupItem = new EMenuItem("Sync Refresh");
		syncRefreshPopupItem.addActionListener(this);
		table.addPopupItem(syncRefreshPopupItem, true, false);
		table.addTableInputChangeListener(this);
		table.setSaveEnabled(false);
		table.setGraphEnabled(false);
		table.setPrintEnabled(false);
		table.setVisibleRowCount(15);
		table.setHelpID("sqlSyncTable");
		// A left double-click opens detail for the selected row, the same as the View Detail
		// action.
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (SwingUtilities.isLeftMouseButton(e))
				{
					if (e.getClickCount() == 2)
					{
						viewDetail();
					}
				}
			}
		});
	}
	
	// ============================================================================
    // methods related to auto-refresh.
    // ============================================================================

	protected void scheduleTimer()
	{
		// Each call creates a new Timer and keeps it in displayTimer, which is the one that
		// cancelTimer stops.
		TimerTask tt = new TimerTask()
		{
			public void run()
			{
				// This runs on the java.util.Timer thread, so display is queued in the pane's
				// serial task queue, where the menu actions run, and never runs beside them.
				getTaskManager().submitTask(new Runnable()
				{
					public void run()
					{
						display();
					}
				});
			}
		};
		displayTimer = new java.util.Timer();
		// The first refresh comes five seconds after opening, since initContent has already loaded
		// the data once.
		displayTimer.schedule(tt, 5000, 5000);
	}
    
	/**
	 * Clearing the field makes a second call do nothing. Timer.cancel lets a pass already running
	 * finish but stops all later passes.
	 */
	protected void cancelTimer()
	{
		if (displayTimer != null)
		{
			displayTimer.cancel();
			displayTimer = null;
		}
	}
	
	
    // ============================================================================
    // custom progress bar cell renderer for status column
    // ============================================================================

	private static class StatusCellRenderer extends EclipseDisplayRenderer 
	{
		/**
		 * A new panel is built every time a cell is rendered, so no state carries over between
		 * cells.
		 */
		private JPanel status_panel;

		public StatusCellRenderer() 
        {
        }

        /**
         * Reads the cell's first value. "Enabled" shows a full bar at 100, "Queued" shows an empty
         * bar labelled Queued, and "Disabled" blanks the text. For text containing "Sent", the
         * percentage comes from the first "%"-delimited field via Tools.field. Any other text
         * keeps the superclass component.
         */
        public Component getTableCellRendererComponent(JTable jtable, 
        			Object value, boolean isSelected, boolean hasFocus, int row, int col) 
        {
            Component c = super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
        	EDynArray val = new EDynArray(value);
			String disp_value = val.get(1, 1, 1).toString();
			if (disp_value.equals("Enabled")) {
				status_panel = new JPanel();
				int percent_complete = 100;
				status_panel.add(createProgressBar(percent_complete, ""));
				c = status_panel;
			} else if (disp_value.equals("Disabled")) {
				label.setText("");
			} else if (disp_value.toString().equals("Queued")) {
				status_panel = new JPanel();
				int percent_complete = 0;
				status_panel.add(createProgressBar(percent_complete, "Queued"));
				c = status_panel;
			} else if (disp_value.toString().indexOf("Sent") >= 0) {
				status_panel = new JPanel();
				int percent_complete = Integer.parseInt(Tools.field(disp_value, "%", 1));
				status_panel.add(createProgressBar(percent_complete, ""));
				c = status_panel;      	
			}
		    return c;
		}
		
		/**
		 * The bar runs from 0 to 100. With an empty display string it paints its default
		 * percentage text; otherwise it paints the given label.
		 */
		public JProgressBar createProgressBar(int percent_complete, String display_string)
		{
            JProgressBar progressBar = new JProgressBar();
            progressBar.setIndeterminate(false);
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);

            progressBar.setValue(percent_complete);
            progressBar.setStringPainted(true);
			if (!display_string.equals("")) progressBar.setString(display_string);
			return progressBar;
		}
	}
}
