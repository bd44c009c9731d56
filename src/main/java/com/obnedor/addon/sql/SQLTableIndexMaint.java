package com.obnedor.addon.sql;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

/**
 * Define SQL table indexes and queue the index create/drop processes
 * <pre>
 * This is the SQL Repository Table Index Maintenance program:
 *   o The header for this screen contains the schema, table name
 *     and index name.
 *
 *   o The middle of the screen is organized in a tabbed pane with
 *     (Key Columns, Included Columns, and Properties).
 *
 *     #  The Key Columns tab contains an eclipse table with three columns
 *        (an input column for the key column name, an input column
 *        with sort orders, and a read-only column with the SQL data type).
 *        The SQL data type is shown only to assist the user and is not stored.
 *
 *     #  The Included Columns tab contains an eclipse table with
 *        two columns (an input column for the included column name, and a
 *        read-only column with the SQL data type).  The SQL data type is
 *        shown only to assist the user and is not stored.
 *
 *     #  The Properties tab contains an input panel with the index
 *        type (clustered/nonclustered), and a checkbox that is used
 *        to define the index as a unique index.
 *
 *   o The tabbed pane is followed by a standard modal button panel
 *     containing two buttons labeled OK and Cancel.
 *
 *   o The last line contains the status bar, which holds the
 *     view-only label.
 * </pre>
 */
public class SQLTableIndexMaint extends ContentPane
    implements ActionListener, InputChangeListener, TableInputChangeListener {

    private InputField   schemaNameInput;
    private InputField   tableNameInput;
    private InputField   indexNameInput;
    private InputField   indexTypeInput;
    private EclipseCheckBox uniqueIndexCheckBox;
    private EButton      ok_button;
    private EButton      cancel_button;
    private String       table_id;
    private String       schema_name;
    private String       table_name;
    private String       index_name;
    private EclipseLabel viewOnlyLabel;
    private EclipseTable key_table;
    private EclipseTable non_key_table;

    /**
     * Create the index maint ContentPane
     * @param   index_name  Index name
     * @param   table_id Table ID (schema.table)
     */
    public SQLTableIndexMaint( String index_name, String table_id ) {
        this.index_name = index_name;
        this.table_id = table_id;
    }

    /**
     * Authorize the User to use the add-on
     * @return true if authorized
     */
    private boolean canAccess() {

        // The name is upper-cased so a lowercase "e:" prefix also counts as an Eclipse login.
        String systemUser = EclipseSession.getInstance().getSystemUserName().toUpperCase();
        boolean isEclipseLogin = systemUser.startsWith("E:");

        // add-on 115 grants access to Eclipse logins, add-on 41 grants access to everyone
        boolean canAccess = isEclipseLogin && AddOnProducts.isAddOnEnabled(115);
        // Add-on 41 grants access on its own, whatever the login type.
        canAccess = canAccess || AddOnProducts.isAddOnEnabled(41);
    
        return canAccess;
    }

    /**
     * Check user authorization and possibly stop the user from viewing the pane
     * @param parent parent ContentPane
     * @return true if the user should be allowed
     */
    public boolean shouldShowPane(ContentPane parent) {
        if (!canAccess()) {
            EclipseOptionPane.showErrorMessage("no_addon", parent,
                                               "SQL Replication not authorized.");
            return false;
        }

        // The SQL.SERVER key is checked only after the add-on check passes.
        boolean ok = Authorization.checkKey("SQL.SERVER");
        if (!ok) {
            EclipseOptionPane.showAuthorizationError(parent);
            return false;
        } else {    
    	    return true;
        }
    }

    /**
     * Initialize the program title (displayed on menus, taskbar, and status bar)
     * @return The title of the ContentPane
     */
    public String getTitle() {
        return "SQL Table Index Maintenance";
    }

    /**
     * Check if the ContentPane has it's own external menus (File, Edit, Graph, ...)
     * @return true if it has external menus
     */
    public boolean hasExternalMenus() {
        return true;
    }

    /**
     * Get the components that should be placed in the Eclipse menu bar.
     * Each component must be an EMenu or an EMenuItem.  This method is
     * only called if hasExternalMenus returns true.
     * @return The array of EMenus and EMenuItems to display.
     */
    public Component[] getExternalMenus() {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File",'F');
        menus[0].addItem("Create SQL Index",'C','C',this);
        menus[0].addItem("Delete SQL Index",'D','D',this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        return menus;
    }

    /**
     * Perform any initialization steps.  When initContent is called, the
     * permissions (PermissionGroup, Privileges, etc) have already been set.
     */
    public void initContent() {
        // parse the table_id
        schema_name = Tools.field(table_id,".",1);
        table_name = Tools.field(table_id,".",2);
        // add objects to display area and display data
        buildLayout();
        // display() needs the tables and fields created by buildLayout(), so the order matters.
        display();
    }

    /**
     * Called when the internal frame is opened (after setVisible(true) is called)
     * @param e The frame open event.
     */
    public void frameOpened(EclipseFrameEvent e) {
        // Header fields are disabled after the frame opens, and the key table then takes the
        // initial focus.
        checkViewOnly();
        key_table.requestFocus();
    }
    
    /**
     * Disable the header fields, they are display only.
     */
    private void checkViewOnly() {
        schemaNameInput.setEnabled(false);
        tableNameInput.setEnabled(false);
        indexNameInput.setEnabled(false);
    }

   /**
     * Add the components to the pane.  Called from initContent.
     */
    protected void buildLayout() {
        // top panel with the title label
        JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,10));
        EclipseLabel title_label = new EclipseLabel("",getTitle());
        title_label.setIcon(ImageLoader.getImageIcon("48x48/application-x-kexiproject-sqlite3.png"));
        title_label.setFont( title_label.getFont().deriveFont(20.0f) );
        top_panel.add(title_label);

        // a standard input panel to hold the header definitions (all readonly)
        schemaNameInput = new InputField("schema",null,10,false);
        tableNameInput = new InputField("table_name",null,50,false);
        indexNameInput = new InputField("index_name",null,60,false);
        InputPanel header_panel = new InputPanel();
        header_panel.add("Schema", schemaNameInput);
        header_panel.add("Table Name", tableNameInput);
        header_panel.add("Index Name", indexNameInput);

        // the tabbed pane goes in the "center" of the main panel
        EclipseTabbedPane tab_panel = new EclipseTabbedPane(JTabbedPane.TOP) {
            // Selecting a tab also moves focus and sets the focus flags that inputValueChanged
            // uses to route edits.
            public void setSelectedIndex (int index) {
                super.setSelectedIndex(index);
                if (index == 0) {
                    // Focus moves only when the table has rows. An empty table keeps the previous
                    // flags.
                    if (key_table != null && key_table.getRowCount() > 0) {
                        key_table.requestFocus();
                        key_table_has_focus = true;
                        non_key_table_has_focus = false;
                    }
                } else if (index == 1) {
                    if (non_key_table != null && non_key_table.getRowCount() > 0) {
                        non_key_table.requestFocus();
                        key_table_has_focus = false;
                        non_key_table_has_focus = true;
                    }
                } else if (index == 2) {
                    // The Properties tab clears both flags, so table edits are ignored while it is
                    // shown.
                    indexTypeInput.requestFocus();
                    key_table_has_focus = false;
                    non_key_table_has_focus = false;
                }    
            }
        };
        tab_panel.addTab("Key Columns", createKeyColumnsPanel());
        tab_panel.addTab("Included Columns", createNonKeyColumnsPanel());
        tab_panel.addTab("Properties", createIndexPropertiesPanel());
        
        // standard modal button panel
        ok_button = new EButton("","OK");
        cancel_button = new EButton("","Cancel");
        ok_button.setPreferredSize(new Dimension(70,23));
        cancel_button.setPreferredSize(new Dimension(70,23));
        ok_button.addActionListener(this);
        cancel_button.addActionListener(this);
        JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        button_panel.add(ok_button);
        button_panel.add(cancel_button);

        JPanel main_panel = new JPanel( new BorderLayout(5,10) );
        main_panel.add(header_panel,BorderLayout.NORTH);
        main_panel.add(tab_panel,BorderLayout.CENTER);
        main_panel.add(button_panel,BorderLayout.SOUTH);

        // layout the panel
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(600,400));
        add(top_panel,BorderLayout.NORTH);
        add(main_panel,BorderLayout.CENTER);
        add(createStatusBar(),BorderLayout.SOUTH);

    }

    /**
     * Create key columns panel.
     * @return  panel
     */
    private JPanel createKeyColumnsPanel() {
        JPanel panel = new JPanel( new BorderLayout() );
        // create the key columns table and title with line info
        createKeyTable();
        panel.add(key_table.getScrollContainer(),BorderLayout.CENTER);
        LabelBorder border = new LabelBorder(panel,key_table.getLineInfoComponent(),LabelBorder.BOTTOM_RIGHT);
        panel.setBorder(border);

        return panel;
    }

    /**
     * Create non-key columns panel.
     * @return  panel
     */
    private JPanel createNonKeyColumnsPanel() {

        JPanel panel = new JPanel( new BorderLayout() );
        
        // create the nonkey table and the title with line info
        createNonKeyTable();
        panel.add(non_key_table.getScrollContainer(),BorderLayout.CENTER);
        LabelBorder border = new LabelBorder(panel,non_key_table.getLineInfoComponent(),LabelBorder.BOTTOM_RIGHT);
        panel.setBorder(border);

        return panel;
    }

    /**
     * Create index properties panel.
     * @return  panel
     */
    private JPanel createIndexPropertiesPanel() {
        JPanel panel = new JPanel( new BorderLayout() );
        
        InputPanel input_panel = new InputPanel();
        // The leading comma in the list allows a blank choice besides Clustered and Nonclustered.
        indexTypeInput  = new InputField("index_type",new DataValidation(",Clustered,Nonclustered"),25,false);
        uniqueIndexCheckBox = new EclipseCheckBox("unique_index");
        input_panel.add("Index Type",indexTypeInput);
        input_panel.add("Index Is Unique?",uniqueIndexCheckBox);
        panel.add(input_panel,BorderLayout.NORTH);
        
        return panel;
    }


    /**
     * Display the header and line item data in the input fields
     */
    protected void display() {
        // read the SQL.TABLE.ADDL and SQL.TABLE records
        table_addl_rec = Tools.readRecord( "SQL.TABLE.ADDL" ,table_id );
        if ( table_addl_rec != null ) {
            // The old copy is taken only when the record exists. Otherwise it stays an empty
            // array, so any built record compares as changed.
            old_table_addl_rec.setValue(table_addl_rec);
        } else {
            table_addl_rec = new EDynArray();
        }
        table_rec = Tools.readRecord( "SQL.TABLE" ,table_id );
        
        // get the associations under the selected index
        int index_pos = Tools.locate(index_name,table_addl_rec,2,1);
        String index_type = table_addl_rec.get(3,index_pos).toString();
        String index_is_unique = table_addl_rec.get(4,index_pos).toString();
        // A blank index type is shown as Nonclustered, and that value is saved back on the next
        // save.
        if (index_type.equals("")) {
            index_type = "Nonclustered";    // defaults to nonclustered
        }
        
        // Key column names (attribute 5) and their sort orders (attribute 6) are paired by
        // position. The sort order for name i is read at position i.
        EDynArray key_columns = new EDynArray(Tools.raise(table_addl_rec.get(5,index_pos)));
        EDynArray key_column_sorts = new EDynArray(Tools.raise(table_addl_rec.get(6,index_pos)));
        int key_column_ct = key_columns.dcount(1);
        for (int i=1; i<=key_column_ct; i++) {
            String key_column = key_columns.get(1, i).toString();
            String key_column_sort = key_column_sorts.get(1, i).toString();
            String sql_data_type = getSQLDataType(key_column);
            // key_column_data rows are 1-based with columns name, sort order, data type, matching
            // the three table columns.
            key_column_data.set(i, 1, key_column);
            key_column_data.set(i, 2, key_column_sort);
            key_column_data.set(i, 3, sql_data_type);
        }
        key_table.setData(key_column_data);
        
        EDynArray non_key_columns = new EDynArray(Tools.raise(table_addl_rec.get(7,index_pos)));
        int non_key_column_ct = non_key_columns.dcount(1);
        for (int i=1; i<=non_key_column_ct; i++) {
            String non_key_column = non_key_columns.get(1, i).toString();
            String sql_data_type = getSQLDataType(non_key_column);
            non_key_column_data.set(i, 1, non_key_column);
            non_key_column_data.set(i, 2, sql_data_type);
        }
        non_key_table.setData(non_key_column_data);
        
        // display the data
        schemaNameInput.setValue(schema_name);
        tableNameInput.setValue(table_name);
        indexNameInput.setValue(index_name);
        indexTypeInput.setValue(index_type);
        // The unique flag is passed through as stored in attribute 4, and saved back from the
        // checkbox value.
        uniqueIndexCheckBox.setValue(index_is_unique);
    }
    
    /**
     * Get SQL data type for input column
     * @param   column_name column name
     * @return SQL data type
     */
    private String getSQLDataType(String column_name) {
        String sql_data_type = "";
        // Attribute 11 of SQL.TABLE holds the column names and attribute 12 holds the data types
        // at the same position.
        int key_col_pos = Tools.locate(column_name,table_rec,11,1);
        sql_data_type = table_rec.get(12,key_col_pos).toString();
        // A blank data type is shown as nvarchar(255). This value is only displayed and never
        // stored.
        if (sql_data_type.equals("")) {
            sql_data_type = "nvarchar(255)";    // defaults to nvarchar(255)
        }
        return sql_data_type;
    }

    /**
     * Get the status bar with the view-only label
     * @return The status bar component.
     */
    private EclipseStatusBar createStatusBar() {
        EclipseStatusBar statusBar = new EclipseStatusBar();
        // add the view-only label
        viewOnlyLabel = new EclipseLabel("");
        viewOnlyLabel.setForeground( Color.red );
        statusBar.add("",viewOnlyLabel,0.8);
        return statusBar;
    }

    /***************** InputChangeListener ************/

    /**
     * Called when one of the header field values change.
     * @param evt The InputChangeEvent
     */
    public void inputValueChanged(InputChangeEvent evt) {
    }

    /**
     * Called when one of the table values change
     * @param evt The TableInputChangeEvent
     */
    public void inputValueChanged(TableInputChangeEvent evt) {
        int row = evt.getRow();
        int col = evt.getColumn();
        String newID = evt.getNewID();
        String oldID = evt.getOldID();

        // Edits are sent to a table by the focus flags rather than by the event source, so the
        // flags must match the table being edited.
        if ( key_table_has_focus ) {
            // Column 0 is the column name. Other columns are checked only for a missing name.
            if (col == 0) {
                if ( newID.trim().isEmpty() ) {
                    // don't allow unsetting a key column name, undo it
                    key_table.setValueAtAbsolute(oldID,row,col,false);
                } else if (!newID.equals(oldID)) {
                    // a different key column ID was chosen, validate it
                    String error_msg = checkKeyColumnName(newID);
                    if (!error_msg.equals("")) {
                        EclipseOptionPane.showErrorMessage("new_key_column_error",this,error_msg,"Error");
                        key_table.setValueAtAbsolute(oldID,row,col,false);
                        // An empty old ID means the row was new. A rejected name leaves it blank,
                        // so the row is dropped rather than left empty.
                        if (oldID.equals("")) {
                            key_table.deleteRow(row);
                        }
                    } else {
                        // set default sort order
                        String sort_order = "Ascending";
                        // A newly accepted key column starts as Ascending, with its data type
                        // looked up from SQL.TABLE.
                        String sql_data_type = getSQLDataType(newID);
                        key_table.setValueAtAbsolute(sort_order,row,1,false);
                        key_table.setValueAtAbsolute(sql_data_type,row,2,false);
                    }
                }
            } else {
                // don't allow setting sort order if column name is empty
                if (key_table.getIDValueAtAbsolute(row, 0).equals("")) {
                    key_table.setValueAtAbsolute(oldID,row,col,false);
                    key_table.deleteRow(row);
                }
            }
        } else if ( non_key_table_has_focus ) {
            if (col == 0) {
                if ( newID.trim().isEmpty() ) {
                    // don't allow unsetting a non_key column name, undo it
                    non_key_table.setValueAtAbsolute(oldID,row,col,false);
                } else if (!newID.equals(oldID)) {
                    // a different column ID was chosen, validate it
                    String error_msg = checkNonKeyColumnName(newID);
                    if (!error_msg.equals("")) {
                        EclipseOptionPane.showErrorMessage("new_non_key_column_error",this,error_msg,"Error");
                        non_key_table.setValueAtAbsolute(oldID,row,col,false);
                        if (oldID.equals("")) {
                            non_key_table.deleteRow(row);
                        }
                    } else {
                        // show the SQL data type
                        String sql_data_type = getSQLDataType(newID);
                        non_key_table.setValueAtAbsolute(sql_data_type,row,1,false);
                    }
                }
            }    
        }    
    }

    /**
     * Check if the column_name already exists in the key table (that the
     *   column_name is used on another row)
     * @param column_name key column name field value
     * @return empty string if no error, error message if error
     */
    protected String checkKeyColumnName(String column_name) {
        String error_msg = "";
        int sel_row = key_table.getSelectedRow();
        int row_ct = key_table.getRowCount();
        for (int row=0; row < row_ct; row++) {
            // The selected row is skipped so the row being edited does not match its own name.
            if ((row != sel_row) && column_name.equals(key_table.getIDValueAtAbsolute(row,0))) {
                // The loop stops at the first duplicate. Only one message is returned.
                error_msg = column_name + " already exists";
                break;
            }
        }
        return error_msg;
    }

    /**
     * Check if the column_name already exists in the table (that the
     *   column_name is used on another row)
     * @param column_name column name field value
     * @return empty string if no error, error message if error
     */
    protected String checkNonKeyColumnName(String column_name) {
        String error_msg = "";
        int sel_row = non_key_table.getSelectedRow();
        int row_ct = non_key_table.getRowCount();
        for (int row=0; row < row_ct; row++) {
            if ((row != sel_row) && column_name.equals(non_key_table.getIDValueAtAbsolute(row,0))) {
                error_msg = column_name + " already exists";
                break;
            }
        }
        return error_msg;
    }

    /***************** ActionListener ************/

    /**
     * Process actions associated with the buttons and menu items
     * @param ev The action event
     */
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals("OK")) {
            // Save first, then close. The window closes even if the save reports an error.
            fileIt();
            closeWindow();
        } else if ((cmd.equals("Exit")) || (cmd.equals("Cancel"))) {
            closeWindow();
        } else if (cmd.equals("Create SQL Index")) {
            createSQLIndex();
        } else if (cmd.equals("Delete SQL Index")) {
            deleteSQLIndex();
        }
    }
    
    /**
     * Create SQL index
     */
    private void createSQLIndex() {
        String msg = "Create "+index_name+" Index on the SQL Datawarehouse?";
        String title = "Create SQL Index";
        // Only an answer of 6 goes on to save and queue the create.
        int ans = EclipseOptionPane.showConfirmDialog("create_index",this,msg,title,EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);    
        if ( ans == EclipseOptionPane.YES_OPTION ) {
            // Save first so the queued index action works from the definition now on screen.
            fileIt();
            String action = "INDEXUPDATE";
            doIndexAction(action);
            String message = "Index Create for "+index_name+" has been queued";
            EclipseOptionPane.showMessageDialog("" ,this,message);
        }
    }
    
    /**
     * Delete SQL index
     */
    private void deleteSQLIndex() {
        // The primary key index (for table ORDERS, pk_ORDERS) and idx_eclipse_id cannot be
        // deleted. Only the exact case matches.
        if ( index_name.equals("pk_"+table_name) || index_name.equals("idx_eclipse_id") ) {
            // can't delete primary key or id eclipse key
            String error_msg = "Error - "+index_name+" is a required index";
            EclipseOptionPane.showErrorMessage("index_delete_error" ,this,error_msg,"Index Delete Error");
        } else {
            String msg = "Delete "+index_name+" Index - are you sure?";
            String title = "Delete SQL Index";
            // Only an answer of 6 goes on to save and queue the delete.
            int ans = EclipseOptionPane.showConfirmDialog("delete_index",this,msg,title,EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);    
            if ( ans == EclipseOptionPane.YES_OPTION ) {
                fileIt();
                String action = "INDEXDELETE";
                doIndexAction(action);
                String message = "Index Delete for "+index_name+" has been queued";
                EclipseOptionPane.showMessageDialog("" ,this,message);
            }
        }
    }
    
    /**
     * Queue adding or removing an index on the SQL datawarehouse
     */
    private void doIndexAction(String action) {
        try {
            // Arguments 2 to 4 carry the table ID, index name and action. Argument 0 returns any
            // error text.
            EclipseSubroutine subr = new EclipseSubroutine("DATAREP.CAPTURE.INDEX", 5);
            // Set the arguments
            subr.setArg(2, table_id);
            subr.setArg(3, index_name);
            subr.setArg(4, action);

            // Call the subroutine
            subr.call();

            // Get the error message (if any)
            String error_msg = subr.getArg(0);
            if (!error_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("sql_index_error" ,this,error_msg,"SQL Index Error");                
            }    
        } catch (Exception ex) {
            // A failed call is only logged, and the user still sees the queued message afterwards.
            LOGGER.error("Failed to complete subroutine call to DATAREP.CAPTURE.INDEX." , ex);
        }
    }

    /**
     * Create the key_table columns and underlying EclipseTable.
     */
    private void createKeyTable() {


        // the key_table columns
        EclipseTableColumn[] cols = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createInputTableColumn(
            "Key Column",new Validation("S:VERF.SQL.TABLE.COLUMN,"+table_id,""),50,true,false);
        cols[1] = TableColumnFactory.createInputTableColumn(
            "Sort Order",new Validation("D:,Ascending,Descending",""),10,true,false);
        cols[2] = TableColumnFactory.createReadOnlyColumn("SQL Data Type",false,14 );

        // create a custom view manager to keep every column in the table
        TableView[] views = new TableView[1];
        // A single view lists every column index, so no column can be hidden by a view switch.
        views[0] = new TableView("Key Columns/Sort Order/SQL Data Type",new int[]{0,1,2});
        DefaultViewManager view_mgr = new DefaultViewManager(cols,views,this);

        // create the table
        key_table = new EclipseTable( view_mgr, true, true, true, false ) {
            // override the insert/delete actions
            protected void createInsDelActions() {
                insert_row_action = new EAction(SQLTableIndexMaint.this,"Insert Row") {
                    public void runAction(ActionEvent e) {
                        int row = key_table.getSelectedRow();
                        // Insert is allowed only above a row that has a column name, so blank rows
                        // cannot pile up.
                        if (!key_table.getIDValueAtAbsolute(row, 0).equals("")) {
                            key_table.insertRow( row );
                        }
                    }
                };
                delete_row_action = new EAction(SQLTableIndexMaint.this,"Delete Row") {
                    public void runAction(ActionEvent e) {
                        int row = key_table.getSelectedRow();
                        // Delete is offered only for rows with a name. Blank rows are removed by
                        // the change listener instead.
                        if (!key_table.getIDValueAtAbsolute(row, 0).equals("")) {
                            deleteKeyColumn();
                        }
                    }
                };
            }
        };

        // add a listener to validate value changes
        key_table.addTableInputChangeListener(this);

        // configure the table
        key_table.setSaveEnabled( false );
        key_table.setGraphEnabled( false );
        key_table.setPrintEnabled( false );
        key_table.setVisibleRowCount( 10 );
        key_table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        key_table.setEnterToTabMap();
        key_table.setHelpID("keyTable");
        
        // Focus on the key table marks it as the edit target for inputValueChanged.
        key_table.addFocusListener( new FocusAdapter() {
            public void focusGained (FocusEvent e) {
                super.focusGained (e);
                key_table_has_focus = true;
                non_key_table_has_focus = false;
            }
        });
    }

    /**
     * Create the non_key_table columns and underlying EclipseTable.
     */
    private void createNonKeyTable() {

        // the non_key_table columns
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createInputTableColumn(
            "Nonkey Column",new Validation("S:VERF.SQL.TABLE.COLUMN,"+table_id,""),50,true,false);
        cols[1] = TableColumnFactory.createReadOnlyColumn("SQL Data Type",false,14 );

        // create a custom view manager to keep every column in the table
        TableView[] views = new TableView[1];
        views[0] = new TableView("Included Nonkey Column/SQL Data Type",new int[]{0,1});
        DefaultViewManager view_mgr = new DefaultViewManager(cols,views,this);

        // create the table
        non_key_table = new EclipseTable( view_mgr, true, true, true, false ) {
            // override the insert/delete actions
            protected void createInsDelActions() {
                insert_row_action = new EAction(SQLTableIndexMaint.this,"Insert Row") {
                    public void runAction(ActionEvent e) {
                        int row = non_key_table.getSelectedRow();
                        // Insert is allowed only above a row that has a column name.
                        if (!non_key_table.getIDValueAtAbsolute(row, 0).equals("")) {
                            non_key_table.insertRow( row );
                        }
                    }
                };
                delete_row_action = new EAction(SQLTableIndexMaint.this,"Delete Row") {
                    public void runAction(ActionEvent e) {
                        int row = non_key_table.getSelectedRow();
                        // Delete is offered only for rows with a name.
                        if (!non_key_table.getIDValueAtAbsolute(row, 0).equals("")) {
                            deleteNonKeyColumn();
                        }
                    }
                };
            }
        };

        // add a listener to validate value changes
        non_key_table.addTableInputChangeListener(this);

        // configure the tables
        non_key_table.setSaveEnabled( false );
        non_key_table.setGraphEnabled( false );
        non_key_table.setPrintEnabled( false );
        non_key_table.setVisibleRowCount( 10 );
        non_key_table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        non_key_table.setEnterToTabMap();
        non_key_table.setHelpID("nonKeyTable");
        
        // Focus on the included columns table marks it as the edit target for inputValueChanged.
        non_key_table.addFocusListener( new FocusAdapter() {
            public void focusGained (FocusEvent e) {
                super.focusGained (e);
                key_table_has_focus = false;
                non_key_table_has_focus = true;
            }
        });
    }

    /**
     * Delete the selected column from the key table.
     */
    private void deleteKeyColumn() {
        int row = key_table.getSelectedRow();
        if (row >= 0) {
            // The name is used only in the confirmation message.
            String key_column_name = key_table.getIDValueAt(row, 0);
            String msg = "Delete "+key_column_name+" Column from the index?";
            String title = "Confirm Delete";
            int ans = EclipseOptionPane.showConfirmDialog("delete_key_column",this,msg,title,EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
            if ( ans == EclipseOptionPane.YES_OPTION ) {
                key_table.deleteRow(row);
                // Reselect the same row index, so the row that moved up into the gap becomes
                // selected.
                key_table.selectCellAt(row,0);
            }
        }
    }

    /**
     * Delete the selected column from the non-key table.
     */
    private void deleteNonKeyColumn() {
        int row = non_key_table.getSelectedRow();
        if (row >= 0) {
            String non_key_column_name = non_key_table.getIDValueAt(row, 0);
            String msg = "Delete "+non_key_column_name+" Column from the index?";
            String title = "Confirm Delete";
            int ans = EclipseOptionPane.showConfirmDialog("delete_non_key_column",this,msg,title,EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
            if ( ans == EclipseOptionPane.YES_OPTION ) {
                non_key_table.deleteRow(row);
                // Reselect the same row index after the delete.
                non_key_table.selectCellAt(row,0);
            }
        }
    }

    /**
     * Build the table_addl_rec for the selected index before saving.
     */
    private void buildTableAddl() {
        
        // get the index position
        int index_pos = Tools.locate(index_name,table_addl_rec,2,1);
        // add the index type input value
        table_addl_rec.set(3,index_pos,indexTypeInput.getID());
        // add the index unique check box value
        table_addl_rec.set(4,index_pos,uniqueIndexCheckBox.getValue());
        
        // clear the key columns data so that we can rebuild it
        table_addl_rec.set(5,index_pos,"");
        table_addl_rec.set(6,index_pos,"");
        // loop thru the key column data and append the columns and
        // their sort orders to the table array
        int row_ct = key_table.getRowCount();
        for (int i = 0; i < row_ct; i++) {
            if (!key_table.getIDValueAtAbsolute(i,0).equals("")) {
                // The value position follows the table row (row 0 goes to value 1, row 2 to value
                // 3), so key columns and their sort orders stay paired by position.
                table_addl_rec.set(5,index_pos,i+1,key_table.getIDValueAtAbsolute(i,0));
                table_addl_rec.set(6,index_pos,i+1,key_table.getIDValueAtAbsolute(i,1));
            }    
        }
        
        // clear the non key columns data so that we can rebuild it
        table_addl_rec.set(7,index_pos,"");
        // loop thru the non key column data and append the columns
        row_ct = non_key_table.getRowCount();
        for (int i = 0; i < row_ct; i++) {
            if (!non_key_table.getIDValueAtAbsolute(i,0).equals("")) {
                // The value position follows the table row, the same way as the key columns.
                table_addl_rec.set(7,index_pos,i+1,non_key_table.getIDValueAtAbsolute(i,0));
            }
        }

    }

    /**
     * Save.  Build the SQL.TABLE.ADDL record and save it if it has changed
     */
    private void fileIt() {
        // build the record
        buildTableAddl();
        // check if the record has changed
        if (!table_addl_rec.equals(old_table_addl_rec)) {
            // save the record
            try {
                EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.ADDL.UPDATE", 4);
                subr.setArg(0, table_id);
                // The old copy goes along with the new record so the subroutine receives both the
                // before and after versions.
                subr.setArg(1, old_table_addl_rec);
                subr.setArg(2, table_addl_rec);
                subr.call();
                // Argument 3 returns the error text. An empty string means the update succeeded.
                String error_msg = subr.getArg(3);
                if (!error_msg.equals("")) {
                    EclipseOptionPane.showErrorMessage("table_addl_update_error" ,this,error_msg,"Table Addl Update Error");
                    }    
            } catch (Exception ex) {
                LOGGER.error("Failed to complete subroutine call to SQL.TABLE.ADDL.UPDATE." , ex);
            }
        }
    }

    /**
     * Member variables.
     */
    private boolean key_table_has_focus = false;
    /**
     * Both flags start false, so table edits are ignored until one of the tables gains focus.
     */
    private boolean non_key_table_has_focus = false;
    private EDynArray table_rec = new EDynArray();
    private EDynArray table_addl_rec = new EDynArray();
    private EDynArray old_table_addl_rec = new EDynArray();
    private EDynArray key_column_data = new EDynArray();
    private EDynArray non_key_column_data = new EDynArray();
    private static final Logger LOGGER = Logger.getLogger(SQLTableIndexMaint.class);
}
