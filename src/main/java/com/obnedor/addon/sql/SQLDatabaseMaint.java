/*
 * Lists the SQL tables of one schema and lets the user create, view and delete them, with a
 * selection dialog to narrow the list. initContent builds the layout, sets the schema to eclipse
 * and loads rows through the SQL.TABLE.SELECT subroutine. checkViewOnly runs when the frame opens
 * and again on each schema change, and in view-only mode it switches off the new and delete
 * actions. sel_opts is the shared selection record: position 1 holds the schema and positions 2
 * and 3 hold the table and file search strings, and it goes both to SQL.TABLE.SELECT and to
 * SQLDatabaseMaintSelect. Successful create, view and delete paths end with display() so the list
 * is reloaded.
 */
package com.obnedor.addon.sql;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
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
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class SQLDatabaseMaint extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener
{
	private InputField schemaNameInput;
	
	/**
	 * Current schema; it is copied into sel_opts position 1 and is the prefix of new table IDs
	 * built in newTable.
	 */
	private String schema_name;
	/**
	 * Access needs add-on 41, or add-on 115 together with a system user name starting with E:; the
	 * name is upper-cased first, so e: also matches.
	 */
	private boolean canAccess()
	{
	    String systemUser = EclipseSession.getInstance().getSystemUserName().toUpperCase();
	    boolean isEclipseLogin = systemUser.startsWith("E:") ;
	    boolean canAccess = isEclipseLogin && AddOnProducts.isAddOnEnabled(115);
	    canAccess  = canAccess || AddOnProducts.isAddOnEnabled(41);
  	    return canAccess;
	}

	/**
	 * The add-on check runs first and shows its own error, so the SQL.SERVER key check and its
	 * authorization error are reached only when that check passes.
	 */
	public boolean shouldShowPane(ContentPane parent)
	{
	    if (!canAccess())
		{
			EclipseOptionPane.showErrorMessage("no_addon",parent,"SQL Replication not authorized.");
		    return false;
		}
		boolean ok = Authorization.checkKey("SQL.SERVER");
		if (!ok) {
			EclipseOptionPane.showAuthorizationError(parent);
		}
		return ok;
	}
	public String getTitle()
	{
		return "SQL Database Maintenance";
	}
	public boolean hasExternalMenus()
	{
		return true;
	}
	/**
	 * The New Table and Delete Table items are kept in fields so checkViewOnly can disable them;
	 * the Selection items are routed only by their command text in actionPerformed.
	 */
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu("File",'F');
		newTableMenuItem = menus[0].addItem("New Table",'N','N',this);
		menus[0].addItem("View Table",'V','V',this);
		deleteTableMenuItem = menus[0].addItem("Delete Table",'D','D',this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Selection",'S');
		menus[1].addItem("Select Criteria",'l',0,this);
		menus[1].addItem("Clear Selection",'C',0,this);

		return menus;
	}
	public void initContent()
	{
		// Must come first: buildLayout creates schemaNameInput and table, which the following
		// lines and display() use.
		buildLayout();
		schema_name="eclipse";
		schemaNameInput.setValue(schema_name);
		sel_opts.set(1,schema_name);
		// Only these three account names in field 3 of the control record count as a development
		// account, which checkViewOnly reads.
		String account = Tools.readControlRecord("%SYNC.ID").get(3).toString();
		dev_account = account.equals("ECLIPSE.DEVELOP") ||
					  account.equals("BASEFILE") ||
					  account.equals("ECLIPSE.PROGRAMMERS");
		display();
	}
	public void frameOpened(EclipseFrameEvent e)
	{
		// Runs after initContent, so schema_name and dev_account are already set when the
		// view-only rules read them.
		checkViewOnly();
		table.requestFocus();
	}
	/**
	 * View-only applies when the SQL.SERVER level is below 2, or when the schema is eclipse, the
	 * account is not a development one and the user ID is not ECLIPSE. For example, level 3 on
	 * eclipse_ud is editable, but level 3 on eclipse in a non-development account by any other
	 * user is view-only. Both the menu, popup and button forms of New and Delete follow the
	 * result.
	 */
	private void checkViewOnly()
	{
		int level = Authorization.getLevel("SQL.SERVER");
		view_only = (level < 2);
		if (!view_only) {
			if (schema_name.equals("eclipse") && !dev_account) {
				if (!EclipseSession.getUserID().equals("ECLIPSE")) view_only = true;
			}
		}
		setViewOnly(view_only);
		viewOnlyLabel.setText(view_only ? "View Only" : "");
		newTableMenuItem.setEnabled(!view_only);
		newTablePopupItem.setEnabled(!view_only);
		new_button.setEnabled(!view_only);
		deleteTableMenuItem.setEnabled(!view_only);
		deleteTablePopupItem.setEnabled(!view_only);
		delete_button.setEnabled(!view_only);
	}
	protected void buildLayout()
	{
		// Title Panel
		JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,10));
		EclipseLabel title_label = new EclipseLabel("",getTitle());
		title_label.setIcon(ImageLoader.getImageIcon("48x48/server-database.png"));
		title_label.setFont(title_label.getFont().deriveFont(20.0f));
		top_panel.add(title_label,BorderLayout.NORTH);

		// Schema Panel
		JPanel schema_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The typed schema is checked against the comma-separated list given to DataValidation.
		schemaNameInput = new InputField("schema",new DataValidation(",eclipse,eclipse_ud"),10,true);
		schemaNameInput.addInputChangeListener(this);
		schemaNameInput.setPreferredWidth(20);
		InputPanel input_panel = new InputPanel();
		input_panel.add("Schema",schemaNameInput);
		schema_panel.add(input_panel);

		// Table Panel
		createTable();
		JPanel table_panel = new JPanel(new BorderLayout());
		table_panel.add(schema_panel,BorderLayout.NORTH);
		table_panel.add(table.getScrollContainer(),BorderLayout.CENTER);

		// Button Panel
		JPanel bp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		new_button = new EButton("new_button","New Table",'N',this);
		view_button = new EButton("edit_button","View Table",'V',this);
		delete_button = new EButton("delete_button","Delete Table",'D',this);
		bp.add(new_button);
		bp.add(view_button);
		bp.add(delete_button);
		table_panel.add(bp,BorderLayout.SOUTH);

		// Border around the Table
		LabelBorder border = new LabelBorder(table_panel,new JLabel(""),LabelBorder.BOTTOM_RIGHT);
		table_panel.setBorder(border);

		// Layout
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(600,400));
		this.add(top_panel,BorderLayout.NORTH);
		this.add(table_panel,BorderLayout.CENTER);
		// createStatusBar reads table's line-info component, so it has to run after createTable
		// above.
		this.add(createStatusBar(),BorderLayout.SOUTH);
	}
	/**
	 * An empty schema is refused by restoring the old value. Otherwise the list is reloaded and
	 * view-only is checked again, since editing rights depend on the schema.
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		String newID = evt.getNewID();
		String oldID = evt.getOldID();
		if (src == schemaNameInput) {
			if (newID.equals("")) {
				schemaNameInput.setValue(oldID);
				schemaNameInput.requestFocus();
			} else {
				schema_name = newID;
				sel_opts.set(1,schema_name);
				display();
				checkViewOnly();
			}
			return;
		}
	}
	/**
	 * SQL.TABLE.SELECT takes sel_opts in argument 2 and returns an error message in argument 0 and
	 * the rows in argument 1. On an error message the table keeps its previous rows; exceptions
	 * are only logged.
	 */
	protected void display()
	{
		try {
			EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.SELECT", 3);
			subr.setArg(2,sel_opts);
			subr.call();
			String error_msg = subr.getArg(0);
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("selection_error",this,error_msg,"Selection Error");
				return;
			}
			EDynArray table_data = new EDynArray(subr.getArg(1));
			table.setData(table_data);
		} catch(Exception ex) {
			LOGGER.error("Failed to complete subroutine call to SQL.TABLE.SELECT.", ex);
		}
	}
	private EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar statusBar = new EclipseStatusBar();
		viewOnlyLabel = new EclipseLabel("");
		viewOnlyLabel.setForeground(Color.red);
		// The red view-only text gets weight .8 of the bar and the table's line info the remaining
		// .2.
		statusBar.add("",viewOnlyLabel,.8);
		statusBar.add("",table.getLineInfoComponent(),.2);
		return statusBar;
	}
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		Object src = ev.getSource();
		// Menu and popup items match by command text and the buttons match by source, so every
		// path reaches the same handler.
		if (cmd.equals("New Table") || src.equals(new_button)) {
			newTable();
		} else if (cmd.equals("View Table") || src.equals(view_button)) {
			viewTable();
		} else if (cmd.equals("Delete Table") || src.equals(delete_button)) {
			deleteTable();
		} else if (cmd.equals("Select Criteria")) {
			select();
			// Reloads even when the dialog was cancelled, using the unchanged options.
			display();
		} else if (cmd.equals("Clear Selection")) {
			// Only the table and file search strings are cleared; the schema at position 1 stays.
			sel_opts.set(2,"");
			sel_opts.set(3,"");
			display();
		} else if (cmd.equals("Exit")) {
			closeWindow();
		}
	}
	/**
	 * Asks for a name, rejects a space or period found past its first character and any name
	 * already in the Table Name column, then creates schema.table and opens SQLTableMaint on it.
	 * For example, schema eclipse and name ORDERS give table ID eclipse.ORDERS.
	 */
	protected void newTable()
	{
		// Checked here because the request can come from the menu, the popup or the button.
		if (view_only) return;
		String title = "New Table";
		String prompt = "Table Name";
		InputField input = new InputField("table_name",null,46,true);
		input.setPreferredWidth(50);
		EDynArray return_value = EclipseOptionPane.showInputDialog("new_table",this,prompt,input,title);
		String table_name = return_value.toString(1);
		if (table_name.equals("")) return;
		String error_msg = "";
		if (table_name.indexOf(" ") > 0) {
			error_msg = "Table Name cannot contain spaces ( )";
		} else if (table_name.indexOf(".") > 0) {
			error_msg = "Table Name cannot contain period (.)";
		} else {
			int row_ct = table.getRowCount();
			// Only the rows now loaded are compared, and the search strings in sel_opts may have
			// narrowed them.
			for (int row=0; row<row_ct; row++) {
				if (table_name.equals(table.getIDValueAtAbsolute(row,COL_TABLE_NAME))) {
					error_msg = table_name + " already exists";
					break;
				}
			}
		}
		if (!error_msg.equals("")) {
			EclipseOptionPane.showErrorMessage("new_table_error",this,error_msg,"Error");
			return;
		}
		String table_id = schema_name+"."+table_name;
		// createTable returns true on failure, so the maintenance dialog opens only on success.
		boolean create_error = createTable(table_id);
		if (!create_error) {
			SQLTableMaint tableMaint = new SQLTableMaint(table_id, view_only);
			EclipseWindowController.showDialog(this, tableMaint,true,true);
			display();
		}
	}
	/**
	 * Sends an empty old record and a new record with position 3 set to true to SQL.TABLE.UPDATE.
	 * Argument 3 returns an error message and argument 2 the resulting record, which goes on to
	 * updateTableVersion. Returns true for an error or an exception and false otherwise.
	 */
	private boolean createTable(String table_id)
	{
		boolean create_error = false;
		EDynArray old_table_rec = new EDynArray("");
		EDynArray table_rec = new EDynArray("");
		table_rec.set(3,true);
		try {
			EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.UPDATE", 5);
			subr.setArg(0,table_id);
			subr.setArg(1,old_table_rec);
			subr.setArg(2,table_rec);
			subr.setArg(4,false);
			subr.call();
			String error_msg = subr.getArg(3);
			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("create_error",this,error_msg,"Create Error");
				create_error = true;
			}
			table_rec = new EDynArray(subr.getArg(2));
			updateTableVersion(table_id,old_table_rec,table_rec);
		} catch(Exception ex) {
				LOGGER.error("Failed to complete subroutine call to SQL.TABLE.UPDATE.", ex);
			create_error = true;
		}
		return create_error;
	}
	/**
	 * When argument 4 of SQL.TABLE.VERSION.UPD comes back true by Tools.uniBoolean, the tracker
	 * dialog shows the version from position 9 and asks for a comment and a tracker ID. These go
	 * into positions 5 and 8, and the record is sent back in a second call on the same subroutine
	 * object. Exceptions are only logged.
	 */
	private void updateTableVersion(String table_id,EDynArray old_table_rec,EDynArray table_rec)
	{
		try {
			EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.VERSION.UPD", 6);
			subr.setArg(1,table_id);
			subr.setArg(2,old_table_rec);
			subr.setArg(3,table_rec);
			subr.call();
			EDynArray plog_data = new EDynArray(subr.getArg(4));
			if (Tools.uniBoolean(plog_data)) {
				String table_version = plog_data.get(9).toString();
				PgmTrackerInfoDialog dlg = new PgmTrackerInfoDialog();
				dlg.showDialog(this,"SQL.TABLE",table_id,"",table_version,true,false,false,false);
				plog_data.set(5,dlg.getComment());
				plog_data.set(8,dlg.getTrackerID());
				subr.setArg(4,plog_data);
				subr.call();
			}
		} catch(Exception ex) {
			LOGGER.error("Failed to complete subroutine call to SQL.TABLE.VERSION.UPD.", ex);
		}
	}
	/**
	 * Also available in view-only mode; view_only is passed on to SQLTableMaint. If the dialog
	 * reports the table deleted, its row is removed before display() reloads the list.
	 */
	protected void viewTable()
	{
		int row = table.getSelectedRow();
		if (row >= 0) {
			String table_id = table.getIDValueAt(row, COL_TABLE_ID);
			SQLTableMaint tableMaint = new SQLTableMaint(table_id, view_only);
			EclipseWindowController.showDialog(this, tableMaint,true,true);
			if (tableMaint.isTableDeleted()) table.deleteRow(row);
			display();
		}
	}
	/**
	 * Names the table ID in a Yes/No confirmation, and only Yes deletes and reloads.
	 */
	private void deleteTable()
	{
		if (view_only) return;
		int row = table.getSelectedRow();
		if (row >= 0) {
			String table_id = table.getIDValueAt(row,COL_TABLE_ID);
			String msg = "This will delete the following table:\n"+table_id+"\nDo you want to continue?";
			String title = "Confirm Delete";
			int ans = EclipseOptionPane.showConfirmDialog("delete_table",this,msg,title,EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
			if (ans == EclipseOptionPane.YES_OPTION) {
				doDelete(table_id);
				display();
			}
		}
	}
	/**
	 * SQL.TABLE.DELETE takes the ID in argument 0 and returns an error message in argument 1,
	 * which is shown. deleteTable still reloads afterwards.
	 */
	public void doDelete(String table_id)
	{
		try {
			EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.DELETE", 2);
			subr.setArg(0, table_id);
			subr.call();
			String error_msg = subr.getArg(1);
			if (!error_msg.equals("")) EclipseOptionPane.showErrorMessage("delete_error",this,error_msg,"Delete Error");
		} catch(Exception ex) {
			LOGGER.error("Failed to complete subroutine call to SQL.TABLE.DELETE.", ex);
		}
	}
	/**
	 * SQLDatabaseMaintSelect writes its search strings into the sel_opts object it receives, and a
	 * non-empty return value replaces sel_opts here.
	 */
	protected void select()
	{
		SQLDatabaseMaintSelect dbMaintSelect = new SQLDatabaseMaintSelect(sel_opts);
        String return_value = EclipseWindowController.showDialog(this, dbMaintSelect,true,true);
		// A cancelled selection returns an empty value; keep the current options then
		if (return_value != null && !return_value.equals("")) sel_opts = new EDynArray(return_value);
	}
	/**
	 * Defines seven read-only columns placed by the COL_ constants and two views over them. The
	 * New and Delete popup items are kept in fields so checkViewOnly can disable them. Any click
	 * refreshes the button states, and a left double-click opens the selected table.
	 */
	private void createTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[7];
		cols[COL_TABLE_ID] = TableColumnFactory.createReadOnlyColumn("Table ID",false,60);
		cols[COL_FILE_NAME] = TableColumnFactory.createReadOnlyColumn("Eclipse File",false,30);
		cols[COL_TABLE_VERSION] = TableColumnFactory.createReadOnlyColumn("Version#",false,14);
		cols[COL_OPEN_TO] = TableColumnFactory.createReadOnlyColumn("Open to",false,8);
		cols[COL_ENABLE_TABLE] = TableColumnFactory.createReadOnlyColumn("Table Enabled",false,1);
		cols[COL_SCHEMA_NAME] = TableColumnFactory.createReadOnlyColumn("Schema",false,10);
		cols[COL_TABLE_NAME] = TableColumnFactory.createReadOnlyColumn("Table Name",false,50);
		TableView[] views = new TableView[2];
		views[0] = new TableView("Schema/Table/File", new int[]{COL_TABLE_NAME, COL_FILE_NAME});
		views[1] = new TableView("Schema/Table/File/Version Info", new int[]{COL_TABLE_NAME, COL_FILE_NAME,COL_TABLE_VERSION,COL_OPEN_TO});
		DefaultViewManager view_mgr = new DefaultViewManager(cols, views,this);
		table = new EclipseTable(view_mgr, false, false, true, false);
		newTablePopupItem = new EMenuItem("New Table");
		newTablePopupItem.addActionListener(this);
		table.addPopupItem(newTablePopupItem, false, false);
		table.addPopupItem("View Table",this);
		deleteTablePopupItem = new EMenuItem("Delete Table");
		deleteTablePopupItem.addActionListener(this);
		table.addPopupItem(deleteTablePopupItem, false, false);
		table.addTableInputChangeListener(this);
		table.setSaveEnabled(false);
		table.setGraphEnabled(false);
		table.setPrintEnabled(false);
		table.setVisibleRowCount(15);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setHelpID("sqlTable");
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				setTableActions();
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
						viewTable();
				}
			}
		});
	}
	/**
	 * In view-only mode the buttons stay as checkViewOnly left them; otherwise View and Delete
	 * need a selected row.
	 */
	protected void setTableActions()
	{
		if (!view_only) {
			boolean new_button_ok = true;
			boolean view_button_ok = false;
			boolean delete_button_ok = false;
			int row = table.getSelectedRow();
			if (row >= 0) {
				view_button_ok = true;
				delete_button_ok = true;
			}
			new_button.setEnabled(new_button_ok);
			view_button.setEnabled(view_button_ok);
			delete_button.setEnabled(delete_button_ok);
		}
	}
	/**
	 * Selection record for SQL.TABLE.SELECT and the selection dialog: position 1 schema, 2 table
	 * search, 3 file search.
	 */
	private EDynArray sel_opts = new EDynArray("");
	private EclipseLabel viewOnlyLabel;
	private EButton new_button;
	private EButton view_button;
	private EButton delete_button;
	private EMenuItem newTableMenuItem;
	private EMenuItem deleteTableMenuItem;
	private EMenuItem newTablePopupItem;
	private EMenuItem deleteTablePopupItem;
	private boolean view_only;
	private boolean dev_account;
	private EclipseTable table;
	private static final Logger LOGGER = Logger.getLogger(SQLDatabaseMaint.class);

	/**
	 * Indexes into the cols array built in createTable; COL_TABLE_ID is the column that gives a
	 * row's full table ID.
	 */
	private static final int COL_SCHEMA_NAME = 5;
	private static final int COL_TABLE_NAME = 6;
	private static final int COL_FILE_NAME = 1;
	private static final int COL_TABLE_ID = 0;
	private static final int COL_TABLE_VERSION = 2;
	private static final int COL_OPEN_TO = 3;
	private static final int COL_ENABLE_TABLE = 4;
}
