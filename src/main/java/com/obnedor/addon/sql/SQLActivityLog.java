/*
 * Lists SQL replication activity log entries in a table and lets users view, select and delete
 * them. Access is checked first against add-ons and then against an authorization key in
 * shouldShowPane, and the key's level sets view-only mode when the frame opens. initContent builds
 * the layout, which creates the table, and then display fetches rows through the
 * DATAREP.LOG.SELECT subroutine using the shared sel_opts criteria. Menu and popup commands arrive
 * in actionPerformed. Deletions go through doDelete and are followed by a fresh display, while a
 * single entry's detail is shown in SQLActivityLogDetail.
 */
package com.obnedor.addon.sql;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
* Shows the SQL activity log data
*
* Allows for the deletion of log entries
*/
public class SQLActivityLog extends ContentPane implements ActionListener, TableInputChangeListener {

	private EclipseTable table;	
	/**
	 * Selection criteria shared by display, select and Clear Selection. select replaces it with
	 * the dialog's result, Clear Selection resets it to empty, and display writes the row cap into
	 * position 4 before each query.
	 */
	private EDynArray sel_opts = new EDynArray("");
	private static final int MAX_ROWS = 10000;
	private EMenuItem deleteMenuItem;
	private EMenuItem deleteByDateMenuItem;
	private EclipseLabel viewOnlyLabel;
	/**
	 * Set during field initialization, so the subroutine call runs at construction, before
	 * createTable appends the value to the Time column header; an empty result leaves the header
	 * as plain Time.
	 */
	private String user_time_zone = getUserTimeZone();
	
	/**
	 * Grants access when add-on 41 is enabled, or when add-on 115 is enabled and the upper-cased
	 * system user name starts with E:. For example, user e:abc with only add-on 115 enabled
	 * passes, while the same user with neither add-on fails.
	 */
	private boolean canAccess() {
		String systemUser = EclipseSession.getInstance().getSystemUserName().toUpperCase();
		boolean isEclipseLogin = systemUser.startsWith("E:");
		boolean canAccess = isEclipseLogin && AddOnProducts.isAddOnEnabled(115);
		canAccess = canAccess || AddOnProducts.isAddOnEnabled(41);
		return canAccess;
	}
	
	/**
	 * Runs both checks in order and shows the error for the first one that fails, so a user
	 * without the add-on never reaches the key check.
	 */
	public boolean shouldShowPane(ContentPane parent){
		if(!canAccess()) { 
			EclipseOptionPane.showErrorMessage("no_addon", parent, "SQL Replication not authorized.");
			return false;
		}
		
		boolean ok = Authorization.checkKey("SQL.SERVER");
		if (!ok) {
			EclipseOptionPane.showAuthorizationError(parent);
			return false;
		}
		return true;
	}
	
	public String getTitle() {
		return "SQL Activity Log";
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	/**
	 * Keeps references to the two delete items so checkViewOnly can disable them; checkViewOnly
	 * dereferences these fields, so the menus must have been built before it runs.
	 */
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("View Detail", KeyEvent.VK_V, KeyEvent.VK_V, this);
		deleteMenuItem = menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
		deleteByDateMenuItem = menus[0].addItem("Delete By Date", KeyEvent.VK_B, KeyEvent.VK_B, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		menus[1] = new EMenu("Selection", 'S');
		menus[1].addItem("Select Criteria", 108, 0, this);
		menus[1].addItem("Clear Selection", KeyEvent.VK_C, 0, this);
		return menus;
	}
	
	private String getUserTimeZone() {
		String user_tz = "";
		
		try {
			//Get timezone from user/system record
			EclipseSubroutine subr = new EclipseSubroutine("GET.USER.TZ", 4);
			subr.setArg(0, EclipseSession.getUserID());
			subr.call();
			
			user_tz = subr.getArg(1).toString();
			
		} catch (Exception e) {
			LOGGER.error("Failed to complete subroutine call to GET.USER.TZ.", e);
		}
		
		return user_tz;
	}
	
	public void initContent() {
		buildLayout();
		display();
	}
	
	public void frameOpened(EclipseFrameEvent e) {
		checkViewOnly();
		table.requestFocus();
	}
	
	private void checkViewOnly() {
		// A level below 2 on the SQL.SERVER key means view-only. The flag also drives the table's
		// delete action and the early returns in both delete methods.
		int level = Authorization.getLevel("SQL.SERVER");
		view_only = level < 2;
		setViewOnly(view_only);
		viewOnlyLabel.setText(view_only ? "View Only" : "");
		deleteMenuItem.setEnabled(!view_only);
		deleteByDateMenuItem.setEnabled(!view_only);
	}
		
	protected void buildLayout() {
		JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 10));		
		EclipseLabel title_label = new EclipseLabel("", getTitle());
		title_label.setIcon(ImageLoader.getImageIcon("48x48/folder-sync.png"));
		title_label.setFont(title_label.getFont().deriveFont(20f));
		top_panel.add(title_label);
		
		JPanel table_panel = new JPanel(new BorderLayout());
		// The table is created here, before the status bar is built, because createStatusBar reads
		// the table's line info component.
		createTable();
		table_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		LabelBorder border = new LabelBorder(table_panel, new JLabel(""), LabelBorder.BOTTOM_RIGHT);
		table_panel.setBorder(border);
		
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(600, 400));
		add(top_panel, BorderLayout.NORTH);
		add(table_panel, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}
	
	protected void display() {
		
		try {
			EclipseSubroutine subr = new EclipseSubroutine("DATAREP.LOG.SELECT", 3);
			// The cap is rewritten on every call because select and Clear Selection replace
			// sel_opts with a new array that lacks it.
			sel_opts.set(4, MAX_ROWS);
			subr.setArg(2, sel_opts);
			subr.call();
			
			// Argument 0 returns an error message that is empty on success; on error the table
			// keeps its previous rows.
			String error_msg = subr.getArg(0);
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("selection_error", this, error_msg, "Selection Error");
				return;
			}
			
			// Argument 1 holds the rows, wrapped in a dynamic array that setData loads into the
			// table.
			EDynArray log_data = new EDynArray(subr.getArg(1)); 
			
			table.setData(log_data);
			table.requestFocus();
			
		} catch (Exception ex) {
			LOGGER.error("Failed to complete subroutine call to DATAREP.LOG.SELECT.", ex);
		}
	}
	
	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar statusBar = new EclipseStatusBar();
		viewOnlyLabel = new EclipseLabel("");
		viewOnlyLabel.setForeground(Color.red);
		statusBar.add("", viewOnlyLabel, 0.8);
		statusBar.add("", table.getLineInfoComponent(), 0.2);
		return statusBar;
	}
	
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("View Detail")) {
			viewDetail();
		} else if (cmd.equals("Delete")) {
			deleteSelectedTableRows();
		} else if (cmd.equals("Delete By Date")) {
			deleteByDate();
		} else if (cmd.equals("Select Criteria")) {
			// The dialog's result becomes the new criteria before the list is fetched again with
			// them.
			select();
			display();
		} else if (cmd.equals("Clear Selection")) {
			sel_opts = new EDynArray("");
			display();
		} else if (cmd.equals("Exit")) {
			closeWindow();
		}	
	}
	
	/**
	 * Opens the detail dialog for the selected row, keyed by the ID in column 0. If the dialog
	 * reports that its entry was deleted, the row is removed locally without a new fetch. When no
	 * row is selected, row is -1 and nothing happens.
	 */
	protected void viewDetail() {
		int row = table.getSelectedRow();
		if (row >= 0) {
			String log_id = table.getIDValueAt(row, 0);
			SQLActivityLogDetail logDetail = new SQLActivityLogDetail(log_id, view_only);
			EclipseWindowController.showDialog(this, logDetail, true, true);			
			if (logDetail.isLogDeleted()) {
				table.deleteRow(row);
			}
		}
	}
	
	protected void select() {
		SQLActivityLogSelect activityLogSelect = new SQLActivityLogSelect(sel_opts);
		String return_value = EclipseWindowController.showDialog(this, activityLogSelect, true, true);
		sel_opts = new EDynArray(return_value);
	}
	
	private void deleteSelectedTableRows() {
		if (view_only) return;
		
		String msg = "Are you sure you want to delete the selected log(s)?";
		String title = "Confirm Delete";
		
		int ans = EclipseOptionPane.showConfirmDialog("deleteRecord", this, msg, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (ans == EclipseOptionPane.YES_OPTION) {
			EDynArray log_ids = new EDynArray();
			// Collects the column 0 ID of every selected row, appending each at position -1, and
			// sends them with an empty date so the delete works by ID only.
			int[] selRows = table.getSelectedRows();
			for(int i = 0; i < selRows.length; i++) {
				int row = selRows[i];
				String log_id = table.getIDValueAt(row, 0);
				log_ids.set(-1, log_id);
			}
			doDelete(log_ids, "");
			
			//refresh data
			display();
		}
	}
	
	/**
	 * Prompts for a cutoff date, and an empty value at position 1 of the dialog result cancels.
	 * Otherwise the ID of every row now in the table, not just the selected ones, is sent together
	 * with the date, and the list is fetched again.
	 */
	protected void deleteByDate() {
		if (view_only) return;
		
		DateInput dateInput = new DateInput("deleteByDate");
		dateInput.setPreferredWidth(10);
	    
		String prompt = "Delete all log entries older than";				
		EDynArray dateVal = EclipseOptionPane.showInputDialog("delByDateConfirm", this, prompt, dateInput);
	    String del_date = dateVal.toString(1);
	    
		if (del_date.length() > 0) {
			EDynArray log_ids = new EDynArray();
			int row_count = table.getRowCount();
			for(int i = 0; i < row_count; i++) {
				String log_id = table.getIDValueAt(i, 0);
				log_ids.set(-1, log_id);				
			}
			
			doDelete(log_ids, del_date);
	    	
			//refresh data
			display();
		}
	}
	
	/**
	 * Calls DATAREP.LOG.DELETE with the ID list in argument 1 and the date in argument 2, and
	 * shows any message returned in argument 0 in an error dialog. Exceptions are only logged, so
	 * callers get no signal of failure and refresh either way.
	 */
	public void doDelete(EDynArray log_ids, String del_date) {
		try {			
			EclipseSubroutine subr = new EclipseSubroutine("DATAREP.LOG.DELETE", 3);
			subr.setArg(1, log_ids);  
			subr.setArg(2, del_date);  
			subr.call();
			
			String error_msg = subr.getArg(0);
			
			//Exception in subroutine will return the message
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("delete_error", this, error_msg, "Delete Error");
				return;
			}
			
		} catch (Exception ex) {
			LOGGER.error("Failed to complete subroutine call to DATAREP.LOG.DELETE.", ex);
		}
	}
		
	private void createTable() {
		
		// Treats position (1,1,1) of the cell as a count of seconds and formats it as a GMT clock
		// time, so no zone shift is applied. For example, 45000.0 becomes 45000000 ms and is shown
		// as 12:30:00PM.
		EclipseTimeRenderer time_renderer = new EclipseTimeRenderer() {
			protected void setEditorValue(EDynArray value) {
				SimpleDateFormat format = new SimpleDateFormat("hh:mm:ssa");
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				int milli_secs = (int)(1000*value.toDouble(1, 1, 1));
				String text = format.format(new Date(milli_secs));
				setText(text);				
			}	
		};
		
		EclipseTableColumn[] cols = new EclipseTableColumn[9];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Log ID", false, 10);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Log Level", false, 6);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Comment", false, 30);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Eclipse File", false, 30);
		cols[4] = TableColumnFactory.createDateColumn("Date", false, 8);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Time"+user_time_zone, time_renderer, false, 14);
		cols[6] = TableColumnFactory.createReadOnlyColumn("User ID", false, 8);
	    cols[7] = TableColumnFactory.createReadOnlyColumn("Record ID", false, 30);
	    cols[8] = TableColumnFactory.createReadOnlyColumn("Table Name", false, 50);
		
		TableView[] views = new TableView[2];
		views[0] = new TableView("Eclipse File/Date/Time", new int[]{1, 2, 3, 4, 5});
		views[1] = new TableView("Eclipse File/Record ID", new int[]{1, 2, 3, 7});
		
		DefaultViewManager view_mgr = new DefaultViewManager(cols, views, this);
		// Replaces the table's own delete action so it goes through deleteSelectedTableRows, with
		// its confirmation, and reports itself disabled while view_only is set.
		table = new EclipseTable(view_mgr, false, true, true, false) {				
				protected void createInsDelActions() {
					delete_row_action = new EAction(SQLActivityLog.this, "Delete") {
						public void runAction(ActionEvent e) { SQLActivityLog.this.deleteSelectedTableRows(); }
						public boolean isEnabled() { return !SQLActivityLog.this.view_only; }
					};
				}
			};
		
		// The popup item and the double-click listener below both open the same detail dialog; the
		// popup reaches it through the View Detail branch of actionPerformed.
		table.addPopupItem("View Detail", this);
		table.addTableInputChangeListener(this);
		table.setSaveEnabled(false);
		table.setGraphEnabled(false);
		table.setPrintEnabled(false);
		table.setVisibleRowCount(15);
		table.setHelpID("activityTable");
		
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
					viewDetail();
				}
			}
		});
	}
	
	private static final Logger LOGGER = Logger.getLogger(SQLActivityLog.class);
}
