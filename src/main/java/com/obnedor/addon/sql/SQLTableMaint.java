package com.obnedor.addon.sql;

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
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.release.versioncontrol.PgmTrackerInfoDialog;
import com.obnedor.release.versioncontrol.ProgramLogViewer;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Provides an interface to view and maintain a table in a SQL database.
 */
@SuppressWarnings("serial")
public class SQLTableMaint extends ContentPane
                           implements ActionListener,
                                      InputChangeListener,
                                      TableInputChangeListener,
                                      EditabilityVerifier {

  /**
   * Fields 1, 2, 4, 5, 7 and 8 hold the header inputs; fields 11 to 17 hold one value per column
   * row, kept parallel (see buildTable and displayColumnTable).
   */
  private EDynArray table_rec = new EDynArray("");
  /**
   * Snapshot of table_rec as last read or saved; updateTable and windowCloseAllowed compare
   * against it to decide whether anything changed, so it must only be reset after a successful
   * read or a version update.
   */
  private EDynArray old_table_rec = new EDynArray("");
  /**
   * Fields 2 to 4 hold the index name, type and unique flag per index row, kept parallel;
   * deleteIndex also trims fields 5 to 7 at the same position.
   */
  private EDynArray table_addl_rec = new EDynArray("");
  /**
   * Snapshot of table_addl_rec; reset only after a read or a successful SQL.TABLE.ADDL.UPDATE so
   * unsaved index edits are still detected on close.
   */
  private EDynArray old_table_addl_rec = new EDynArray("");
  /**
   * Expected in the form schema.table; initContent splits it on the period into schema_name and
   * table_name.
   */
  private String table_id;
  private String schema_name;
  private String table_name;
  private InputField schemaNameInput;
  private InputField tableNameInput;
  private InputField eclipseFileInput;
  private InputField parentTableInput;
  private InputField fileSubroutineInput;
  private InputField tableSubroutineInput;
  private InputField eclipseRecordInput;
  private InputField tableRowCounterColumnInput;
  private EclipseTable column_table;
  private EclipseTable index_table;
  /**
   * These two flags route shared callbacks (inputValueChanged, verifyEditability) to the right
   * table, because both tables report to this same listener; at most one of them is true.
   */
  private boolean column_table_has_focus = false;
  private boolean index_table_has_focus = false;
  private boolean view_only;
  private JLabel viewOnlyLabel;
  private JLabel eclipseRecordLabel;
  private JLabel fileSubroutineLabel;
  private JLabel tableSubroutineLabel;
  private JLabel versionNumberLabel;
  private JLabel versionOpenToLabel;
  private String version_open_to;
  private String version;
  private int modification;
  private EMenuItem undoMenuItem;
  private EMenuItem closeMenuItem;
  private boolean is_table_deleted;
  /**
   * Static, so updates to SQL.TABLE are serialized across every open instance of this window, not
   * just within one.
   */
  private static final Object lockObject = new Object();
  private static final Logger LOGGER = Logger.getLogger(SQLTableMaint.class);

  /**
   * Constructor.
   * @param table_id The id of the selected SQL table.
   * @param view_only Specifies whether to allow updates.
   */
  public SQLTableMaint(String table_id, boolean view_only) {
    this.table_id = table_id;
    this.view_only = view_only;
  }

  /**
   * Returns boolean value indicating whether the table has been deleted.
   * @return boolean value indicating whether the table has been deleted
   */
  public boolean isTableDeleted() {
    return is_table_deleted;
  }

  /**
   * Returns the title of the SQL Table Maintenance program.
   * @return The title of the SQL Table Maintenance program.
   */
  @Override
  public String getTitle() {
    return("SQL Table Maintenance");
  }

  /**
   * Returns <code>true</code> to indicate that external menus are present.
   * @return <code>true</code>.
   */
  @Override
  public boolean hasExternalMenus() {
    return(true);
  }

  /**
   * Returns the array of menus for the SQL Table Maintenance program.
   * @return The array of menus.
   */
  @Override
  public Component[] getExternalMenus() {

    // "Save" and "Undo" are both given VK_U as mnemonic and accelerator.
    EMenu[] menus = new EMenu[1];
    menus[0] = new EMenu("File",'F');
    menus[0].addItem("Save",KeyEvent.VK_U,KeyEvent.VK_U,this);
    // Kept so checkViewOnly can disable Undo and Close in view-only mode.
    undoMenuItem = menus[0].addItem("Undo",KeyEvent.VK_U,KeyEvent.VK_U,this);
    closeMenuItem = menus[0].addItem("Close",KeyEvent.VK_C,KeyEvent.VK_C,this);
    menus[0].addSeparator();
    menus[0].addItem("Log",KeyEvent.VK_L,KeyEvent.VK_L,this);
    menus[0].addSeparator();
    menus[0].addExitItem(this);
    return(menus);
  }

  /**
   * Initialize the SQL Table Maintenance program.
   */
  @Override
  public void initContent() {
    // Field 1 before the period is the schema and field 2 the table, e.g. "dbo.orders" gives "dbo"
    // and "orders".
    schema_name = Tools.field(table_id, ".", 1);
    table_name = Tools.field(table_id, ".", 2);
    is_table_deleted = false;
    // The layout must exist before display(), which writes into the input fields, labels and
    // tables it creates.
    buildLayout();
    display();
  }

  /**
   * Set focus and view only status.
   */
  @Override
  public void frameOpened(EclipseFrameEvent e) {

    // check view only status
    checkViewOnly();

    // set focus
    column_table.requestFocus();
  }

  /**
   * Set view only status of the SQL Table Maintenance program.
   */
  private void checkViewOnly() {

    // set view only status for input fields and tables
    setViewOnly(view_only);

    // set view only status for program
    if (view_only) {
      viewOnlyLabel.setText("View Only");
    }
    else {
      viewOnlyLabel.setText("");
    }

    // These enable states are applied later on the Swing UI thread, so they take effect after
    // setViewOnly has run and are not overwritten by it.
    new EclipseThreadWorker() {
      @Override
      protected Void run() {

        // disable schema name and table name since they are primary keys
        schemaNameInput.setEnabled(false);
        tableNameInput.setEnabled(false);

        // disable menu items if view only
        undoMenuItem.setEnabled(!view_only);
        closeMenuItem.setEnabled(!view_only);

        // check table row counter column enabled status
        checkTableRowCounterEnabled();

        return null;
      }
    }.runLaterWithSwingUI();
  }

  /**
   * Check table row counter column enabled status.
   */
  protected void checkTableRowCounterEnabled() {

    // if any columns are flagged to update the row counter column that column needs to be enabled
    boolean table_row_counter_enabled = false;
    // Field 15 carries the file attribute of every column; the counter input is enabled when any
    // of them is X, Y or Z. Note indexOf > 0 does not count a match at the very first character of
    // the field.
    String column_attrs = table_rec.get(15).toString();
    if (column_attrs.indexOf("X") > 0 || column_attrs.indexOf("Y") > 0 || column_attrs.indexOf("Z") > 0) {
      table_row_counter_enabled = true;
    }   
    tableRowCounterColumnInput.setEnabled(table_row_counter_enabled);
  }

  /**
   * Construct the SQL Table Maintenance GUI layout.
   */
  protected void buildLayout() {

    // create title panel
    JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,10));
    JLabel title_label = new JLabel(getTitle());
    title_label.setIcon(ImageLoader.getImageIcon("48x48/application-x-kexiproject-sqlite3.png"));
    title_label.setFont(title_label.getFont().deriveFont(20.0f));
    top_panel.add(title_label);

    // create input fields
    schemaNameInput = new InputField("schema",null,10,true);
    tableNameInput = new InputField("table_name",null,50,true);
    eclipseFileInput = new InputField("eclipse_file",new Validation("S:VERF.SQL.ECL.FILE","MCU"),50,false);
    eclipseRecordInput = new InputField("eclipse_record",new Validation("","MCU"),30,true);
    // The table's own id is passed to the validation so the list of possible parents can take this
    // table into account.
    parentTableInput = new InputField("parent_table",new Validation("S:VERF.SQL.PARENT,"+table_id,""),50,true);

    // add listeners to inputs fields
    eclipseFileInput.addInputChangeListener(this);
    eclipseRecordInput.addInputChangeListener(this);
    parentTableInput.addInputChangeListener(this);

    // check view only status for each modifiable input field
    addViewOnlyComponent(eclipseFileInput);
    addViewOnlyComponent(eclipseRecordInput);
    addViewOnlyComponent(parentTableInput);

    // place input fields in input panel
    InputPanel header_panel = new InputPanel();
    header_panel.add("Schema", schemaNameInput);
    header_panel.add("Table Name", tableNameInput);
    header_panel.add("Eclipse File", eclipseFileInput);
    eclipseRecordLabel = new JLabel("Record ID");
    header_panel.add(eclipseRecordLabel, eclipseRecordInput);
    header_panel.add("Parent Table", parentTableInput);

    // create status bar
    JPanel footer_panel = createStatusBar();

    // create tabbed pane
    EclipseTabbedPane tab_panel = new EclipseTabbedPane(1) {

      // Tab indexes follow the addTab order below: 0 Columns, 1 Indexes, 2 Properties. Reordering
      // the tabs requires changing these checks.
      @Override
      public void setSelectedIndex(int index) {

        // call base class method
        super.setSelectedIndex(index);

        // Focus and the has-focus flags only move to a table that has rows; with an empty table
        // the flags keep their previous values.
        if (index == 0) {
          // access when Columns tab is selected
          if (column_table != null && column_table.getRowCount() > 0) {
            column_table.requestFocus();
            column_table_has_focus = true;
            index_table_has_focus = false;
          }
        }
        else if (index == 1) {
          // access when Indexes tab is selected
          if (index_table != null && index_table.getRowCount() > 0) {
            index_table.requestFocus();
            column_table_has_focus = false;
            index_table_has_focus = true;
          }
        }
        else if (index == 2) {
          // access when Properties tab is selected
          fileSubroutineInput.requestFocus();
          column_table_has_focus = false;
          index_table_has_focus = false;
        }

        // set view only label
        if (view_only && !index_table_has_focus) {
          viewOnlyLabel.setText("View Only");
        }
        else {
          viewOnlyLabel.setText("");
        }
      }
    };

    // add tabs to tabbed pane
    tab_panel.addTab("Columns",createColumnsPanel());
    tab_panel.addTab("Indexes",createIndexesPanel());
    tab_panel.addTab("Properties",createPropertiesPanel());

    // create panel containing header panel and tabbed pane
    JPanel main_panel = new JPanel(new BorderLayout(5,10));
    main_panel.add(header_panel,BorderLayout.NORTH);
    main_panel.add(tab_panel,BorderLayout.CENTER);

    // add title panel, main panel, and status bar to content pane
    setLayout(new BorderLayout());
    setPreferredSize(new Dimension(600,400));
    add(top_panel,BorderLayout.NORTH);
    add(main_panel,BorderLayout.CENTER);
    add(footer_panel,BorderLayout.SOUTH);
  }

  /**
   * Creates the panel that displays the columns in the table.
   * @return The panel that displays the columns in the table.
   */
  private JPanel createColumnsPanel(){

    // create panel for the column table
    JPanel panel = new JPanel(new BorderLayout());

    // create column table and add it to panel
    createColumnTable();
    panel.add(column_table.getScrollContainer(),BorderLayout.CENTER);

    // add input title to border
    LabelBorder border = new LabelBorder(panel,column_table.getLineInfoComponent(),LabelBorder.BOTTOM_RIGHT);
    panel.setBorder(border);

    return(panel);
  }

  /**
   * Creates the panel that displays the indexes in the table.
   * @return The panel that displays the indexes in the table.
   */
  private JPanel createIndexesPanel(){

    // create panel for the index table
    JPanel panel = new JPanel(new BorderLayout());

    // create index table and add it to panel
    createIndexTable();
    panel.add(index_table.getScrollContainer(), BorderLayout.CENTER);

    // add input title to border
    LabelBorder border = new LabelBorder(panel,index_table.getLineInfoComponent(),LabelBorder.BOTTOM_RIGHT);
    panel.setBorder(border);

    return panel;
  }

  /**
   * Creates the panel that displays the properties in the columns table.
   * @return The panel that displays the properties in the columns table.
   */
  private JPanel createPropertiesPanel(){

    // create panel for the properties input fields
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));

    // create property input fields
    fileSubroutineInput = new InputField("file_subroutine",new Validation("S:VERF.SQL.TABLE.FILE.PGM","MCU"),25,true);
    tableSubroutineInput = new InputField("table_subroutine",new Validation("S:VERF.SQL.TABLE.PGM","MCU"),25,true);
    // Like parentTableInput, the validation is keyed by this table's id so only its own columns
    // are offered.
    tableRowCounterColumnInput = new InputField("row_counter_column",new Validation("S:VERF.SQL.ROW.CTR.COLUMN,"+table_id,""),50,true);
    tableRowCounterColumnInput.setPreferredWidth(50);

    // check view only status for each modifiable input field
    addViewOnlyComponent(fileSubroutineInput);
    addViewOnlyComponent(tableSubroutineInput);
    addViewOnlyComponent(tableRowCounterColumnInput);

    // place properties input fields in input panel
    InputPanel input_panel = new InputPanel();
    // Both labels read the same; checkTableSubroutineInput shows only one of the pair at a time,
    // depending on whether a parent table is set.
    fileSubroutineLabel = new JLabel("Table Processing Routine");
    tableSubroutineLabel = new JLabel("Table Processing Routine");
    input_panel.add(fileSubroutineLabel, fileSubroutineInput);
    input_panel.add(tableSubroutineLabel, tableSubroutineInput);
    input_panel.add("Row Counter Column", tableRowCounterColumnInput);

    panel.add(input_panel);

    return(panel);
  }

  /**
   * Display the values for the SQL Table Maintenance GUI.
   */
  protected void display() {

    // read the SQL.TABLE record
    table_rec = Tools.readRecord("SQL.TABLE", table_id);
    if (table_rec != null) {
      old_table_rec.setValue(table_rec);
    }

    // read the SQL.TABLE.ADDL record
    table_addl_rec = Tools.readRecord("SQL.TABLE.ADDL", table_id);
  
    // call subroutine DATAREP.TABLE.ENABLE to re-create SQL.TABLE.ADDL record if it does not exist
    if (table_addl_rec == null) {
      createAdditionalTable(table_id);
    }
    if (table_addl_rec != null) {
      old_table_addl_rec.setValue(table_addl_rec);
    }

    // display input field data
    schemaNameInput.setValue(schema_name);
    tableNameInput.setValue(table_name);
    // table_rec is dereferenced without a null check from here on, so the SQL.TABLE record must
    // exist for the window to open.
    eclipseFileInput.setValue(table_rec.get(2).toString());
    parentTableInput.setValue(table_rec.get(1).toString());
    fileSubroutineInput.setValue(table_rec.get(4).toString());
    tableSubroutineInput.setValue(table_rec.get(5).toString());
    eclipseRecordInput.setValue(table_rec.get(7).toString());
    tableRowCounterColumnInput.setValue(table_rec.get(8).toString());

    // display table data
    displayColumnTable();
    displayIndexTable();

    // display program version info
    displayVersionInfo();

    // check which input and table fields should be displayed
    checkEclipseRecordInput();
    checkTableSubroutineInput();
  }

  /**
   * Create SQL.TABLE.ADDL record.
   * @param table_id The id of the selected SQL table.
   */
  private void createAdditionalTable(String table_id) {

    try {

      // execute subroutine call to create SQL.TABLE.ADDL record
      EclipseSubroutine subr = new EclipseSubroutine("DATAREP.TABLE.ENABLE", 2);
      subr.setArg(1, table_id);
      subr.call();

      // get error message
      String error_msg = subr.getArg(0);
      if (!error_msg.equals("")) {
        EclipseOptionPane.showErrorMessage("table_enable_error", this, error_msg);
      }
      else {
        // re-read the SQL.TABLE.ADDL record
        table_addl_rec = Tools.readRecord("SQL.TABLE.ADDL", table_id);
      }
    }
    catch (Exception e) {
      // Cleared on failure so callers see the record as missing.
      table_addl_rec = null;
      LOGGER.error("Failed to complete subroutine call to DATAREP.TABLE.ENABLE.", e);
    }
  }

  /**
   * Display the column data for the SQL Table Maintenance GUI.
   */
  protected void displayColumnTable(){

    int column_ct;
    String column_name;
    String file_attribute;
    String sql_data_type;
    String eclipse_data_type;

    // define column dynamic array and copy SQL.TABLE column data to it
    EDynArray column_data = new EDynArray("");
    // dcount(11) counts the column names; fields 12 to 17 are read at the same positions, so they
    // must stay parallel to field 11.
    column_ct = table_rec.dcount(11);
    for (int i=1; i<=column_ct; i++) {
      column_data.set(i,1,table_rec.get(11,i));
      column_data.set(i,2,table_rec.get(12,i));
      column_data.set(i,3,table_rec.get(13,i));
      column_data.set(i,4,table_rec.get(14,i));
      column_data.set(i,5,table_rec.get(15,i));
      column_data.set(i,6,table_rec.get(16,i));
      column_data.set(i,7,table_rec.get(17,i));

      // set the "is foreign key?" value from the SQL.TABLE column parent table field
      boolean is_foreign_key = false;
      if (!table_rec.get(13,i).equals("")) {
        is_foreign_key = true;
      }
      column_data.set(i,8,is_foreign_key);
    }

    // Row 1 must be the primary key column, named <table>_id, e.g. "orders_id" for table "orders";
    // parent foreign key columns are expected in rows 2 onward in the order returned by
    // getTableParents.
    int row = 1;
    column_name = table_name+"_id";

    // check if this table has a primary key column and create if necessary
    if (!column_data.get(row,1).equals(column_name)) {

      // if table is a child table then file attribute is marked (*), otherwise table is a parent table and
      // file attribute should be set to (0)
      if (!parentTableInput.getID().equals("")) {
        file_attribute = "*";
      }
      else {
        file_attribute = "0";
      }

      // default SQL and Eclipse data types
      column_data.insert(row, "");
      column_data.set(row,1,column_name);
      column_data.set(row,2,"nvarchar(255)");
      column_data.set(row,3,"");
      column_data.set(row,4,"Text");
      column_data.set(row,5,file_attribute);
      column_data.set(row,6,"");
      column_data.set(row,7,"");
    }

    // get table parents and make sure each has a foreign key column
    EDynArray table_parents = getTableParents();
    int parent_ct = table_parents.dcount();
    if (parent_ct > 0) {
      for (int i=1; i<=parent_ct; i++) {

        String table_parent = table_parents.get(i).toString();
        // The foreign key column is named after the table part of the parent id, e.g. parent
        // "dbo.customer" gives "customer_id".
        column_name = Tools.field(table_parent,".",2)+"_id";
        String parent_id = table_parent;

        // read the parent table record
        EDynArray parent_record = Tools.readRecord("SQL.TABLE", parent_id);

        // if the parent table has a parent table then file attribute is (*), otherwise file attribute is (0)
        if (!parent_record.get(1).toString().equals("")) {
          file_attribute = "*";
        }
        else {
          file_attribute = "0";
        }

        // Each parent is matched against the next row only; if its column sits elsewhere a new one
        // is inserted here, so parent columns stay consecutive right after the key column.
        row++;
        // if the column already exists only fill in a missing file attribute
        if (column_data.get(row,1).equals(column_name)) {
          // An existing parent column keeps its own data; only a blank file attribute is filled
          // in.
          if (column_data.get(row,5).equals("")) {
            column_data.set(row,5,file_attribute);
          }
        }
        else {
          // default SQL and Eclipse data types
          sql_data_type = parent_record.get(12,1).toString();
          if (sql_data_type.equals("")) {
            sql_data_type ="nvarchar(255)";
          }
          eclipse_data_type = parent_record.get(14,1).toString();
          if (eclipse_data_type.equals("")) {
            eclipse_data_type ="Text";
          }
  
          column_data.insert(row,"");
          column_data.set(row,1,column_name);
          column_data.set(row,2,sql_data_type);
          // Setting the parent id here is what makes the column show as a foreign key on the next
          // display.
          column_data.set(row,3,table_parent);
          column_data.set(row,4,eclipse_data_type);
          column_data.set(row,5,file_attribute);
          column_data.set(row,6,"");
          column_data.set(row,7,"");
        }
      }
    }

    // add table data to column input table
    column_table.setData(column_data);
  }

  /** Refresh index table from SQL.TABLE.ADDL.
   * 
   */
  protected void displayIndexTable(){

    // define index dynamic array and copy SQL.TABLE.ADDL index data to it
    EDynArray index_data = new EDynArray("");

    // if for some reason table_addl_rec was not created, call subroutine to create it again
    if (table_addl_rec==null) {
      createAdditionalTable(table_id);
    }

    // Assumes createAdditionalTable has produced the record; if it still failed, table_addl_rec is
    // null at this point.
    int index_ct = table_addl_rec.dcount(2);
    for (int i=1; i<=index_ct; i++) {
      index_data.set(i,1,table_addl_rec.get(2,i));
      index_data.set(i,2,table_addl_rec.get(3,i));
      index_data.set(i,3,table_addl_rec.get(4,i));
    }

    // add table data to index input table
    index_table.setData(index_data);
  }

  /**
   * Display version information for the SQL Table Maintenance GUI.
   */
  protected void displayVersionInfo() {

    // read PGM.VERSION record
    String version_number;
    // Version records are keyed by file name, a tilde and the table id, e.g.
    // "SQL.TABLE~dbo.orders".
    String pgm_version_id = "SQL.TABLE~"+table_id;
    EDynArray pgm_version_rec = Tools.readRecord("PGM.VERSION", pgm_version_id);
    version_open_to = pgm_version_rec.get(2).toString();
    version = pgm_version_rec.get(4).toString();
    modification = pgm_version_rec.get(8).toInt();

    // set version number label
    if (!version_open_to.equals("")) {
      // While a version is open the modification is shown in brackets, e.g. version "3" with
      // modification 2 displays "3[2]"; when closed only the version shows.
      version_number = version+"["+modification+"]";
    }
    else {
      version_number = ""+version;
    }
    versionNumberLabel.setText("Version : "+version_number);

    // set version open to label
    if (!version_open_to.equals("")) {
      versionOpenToLabel.setText("Open To : "+version_open_to);
    }
    else {
      versionOpenToLabel.setText("");
    }
  }

  /**
   * Check eclipse record ID input field display status.
   */
  protected void checkEclipseRecordInput() {

    // by default do not display eclipse record info
    boolean display_eclipse_record_info = false;

    // if eclipse file is CONTROL then display eclipse record info
    if (eclipseFileInput.getID().equals("CONTROL")) {
      display_eclipse_record_info = true;
    }

    eclipseRecordLabel.setVisible(display_eclipse_record_info);
    eclipseRecordInput.setVisible(display_eclipse_record_info);
  }

  /**
   * Check table subroutine ID input field display status.
   */
  protected void checkTableSubroutineInput() {

    // by default do not display table subroutine and file subroutine fields
    boolean display_table_subroutine_info = false;
    boolean display_file_subroutine_info = false;

    // if no parent table then display file subroutine info, otherwise display table subroutine info
    if (parentTableInput.getID().equals("")) {
      display_file_subroutine_info = true;
    }
    else {
      display_table_subroutine_info = true;
    }

    tableSubroutineLabel.setVisible(display_table_subroutine_info);
    tableSubroutineInput.setVisible(display_table_subroutine_info);

    fileSubroutineLabel.setVisible(display_file_subroutine_info);
    fileSubroutineInput.setVisible(display_file_subroutine_info);
  }

  /**
   * Create the status bar for the SQL Table Maintenance program.
   * @return The completed status bar.
   */
  private EclipseStatusBar createStatusBar() {

    // Three labels at 0.3 each share the status bar width.
    double width = 0.3;

    // initialize status bar
    EclipseStatusBar statusBar = new EclipseStatusBar();

    // initialize labels
    viewOnlyLabel = new JLabel("");
    viewOnlyLabel.setForeground(Color.red);
    versionNumberLabel = new JLabel("");
    versionOpenToLabel = new JLabel("");

    // add labels to status bar
    statusBar.add("", viewOnlyLabel, width);
    statusBar.add("", versionNumberLabel, width);
    statusBar.add("", versionOpenToLabel, width);

    return statusBar;
  }

  /**
   * Implementation of the InputChangeListener interface.
   * @param evt The event indicating how the input has changed.
   */
  @Override
  public void inputValueChanged(InputChangeEvent evt) {

    int row;
    int row_ct;

    Object src = evt.getSource();
    String newID = evt.getNewID();

    // Changing the Eclipse file detaches the table from its parents: their foreign key columns are
    // removed and the parent input is cleared, so the key column becomes a top-level key.
    if (src == eclipseFileInput) {
      // check eclipse record input field display
      checkEclipseRecordInput();

      // remove parent table columns from column table and clear the parent table
      EDynArray table_parents = getTableParents();
      int parent_ct = table_parents.dcount();
      if (parent_ct > 0) {
        for (int i=1; i<=parent_ct; i++) {
          String table_parent = table_parents.get(i).toString();
          String column_name = Tools.field(table_parent,".",2)+"_id";
          row_ct = column_table.getRowCount();
          // Only the first matching row is removed per parent; the row count is re-read for every
          // parent because each delete shortens the table.
          for (row=0; row<row_ct; row++) {
            if (column_name.equals(column_table.getIDValueAtAbsolute(row,0))) {
              column_table.deleteRow(row);
              break;
            }
          }
        }
        parentTableInput.setValue("");
      }

      // reset the file attribute of the primary key column
      column_table.setValueAtAbsolute("0",0,4,false);

      // Save first, then rebuild from the saved record, so displayColumnTable re-adds the key and
      // parent columns implied by the new settings.
      updateTable();
      displayColumnTable();
    }

    else if (src == parentTableInput) {
      // check table subroutine input field display
      checkTableSubroutineInput();

      // remove parent table columns from column table
      EDynArray table_parents = getTableParents();
      int parent_ct = table_parents.dcount();
      if (parent_ct > 0) {
        for (int i=1; i<=parent_ct; i++) {
          String table_parent = table_parents.get(i).toString();
          String column_name = Tools.field(table_parent,".",2)+"_id";
          row_ct = column_table.getRowCount();
          for (row=0; row<row_ct; row++) {
            if (column_name.equals(column_table.getIDValueAtAbsolute(row,0))) {
              column_table.deleteRow(row);
              break;
            }
          }
        }
      }

      // mark the primary key column file attribute (*) if a parent table was added
      if (!newID.equals("")) {
        column_table.setValueAtAbsolute("*",0,4,false);
      }
      else {
        // otherwise set the primary key column file attribute to (0)
        column_table.setValueAtAbsolute("0",0,4,false);
      }

      updateTable();
      displayColumnTable();
    }
  }

  /**
   * Implementation of the TableInputChangeListener interface.
   * @param evt The event indicating how the input has changed.
   */
  @Override
  public void inputValueChanged(TableInputChangeEvent evt) {

    int row = evt.getRow();
    int col = evt.getColumn();
    String newID = evt.getNewID();
    String oldID = evt.getOldID();

    // Which table fired the event is decided by the focus flags, not the event source, so the
    // flags must be current before an edit arrives.
    if (column_table_has_focus) {
      // column table value changes

      if (col == 0) {
        // column name changes

        if (newID.trim().isEmpty()) {
          // blank column name so restore the old one
          column_table.setValueAtAbsolute(oldID,row,col,false);
        }
        else if (!newID.equals(oldID)) {
          // check that column name is okay
          String column_name = newID;
          String error_msg = checkColumnName(column_name);
          if (!error_msg.equals("")) {
            EclipseOptionPane.showErrorMessage("new_column_error", this, error_msg,"Error");
            column_table.setValueAtAbsolute(oldID,row,col,false);
            // A brand new row whose first name is rejected is removed rather than left blank.
            if (oldID.equals("")) {
              column_table.deleteRow(row);
            }
          }
          else {

            updateTable();
            // After a new column is saved, its detail dialog opens so the remaining attributes can
            // be filled in.
            viewColumn();
          }
        }
      }
      else {
        // column attributes change

        if (column_table.getIDValueAtAbsolute(row, 0).equals("")) {
          // column name in column table doesn't exist (blank) yet
          // restore the old value and delete the row
          column_table.setValueAtAbsolute(oldID,row,col,false);
          column_table.deleteRow(row);
        }
        else {
          // column name in column table exists
          //   if the foreign key flag changes, clear or select the primary key table
          //   else if the primary key table is set, check the foreign key flag
          //   then updateTable
          if (col == 7) {
            // foreign key
            if(newID.equals("0")) {
              column_table.setValueAtAbsolute("",row,2,false);
            } else if (newID.equals("1")) {
              column_table.selectCellAt(row,2);
            }
          } else if(col == 2) {
            // primary key table
            if(!newID.equals("")) {
              column_table.setValueAtAbsolute(true,row,7,false);
            }
          }
          updateTable();
        }
      }
    }
    else if (index_table_has_focus) {
      // index table value changes

      if (col == 0) {
        // index name changes

        if (newID.trim().isEmpty()) {
          // blank index name so restore the old one
          index_table.setValueAtAbsolute(oldID,row,col,false);
        }
        else if (!newID.equals(oldID)){
          // check that index name is okay
          String index_name = newID;
          // Index names follow the same rules as column names.
          String error_msg = checkIndexName(index_name);
          if (!error_msg.equals("")) {
            EclipseOptionPane.showErrorMessage("new_index_error", this, error_msg,"Error");
            index_table.setValueAtAbsolute(oldID,row,col,false);
            if (oldID.equals("")) {
              index_table.deleteRow(row);
            }
          }
          else {
            // Index changes go to SQL.TABLE.ADDL only; they do not trigger a version update.
            updateTableAddl();
            viewIndex();
          }
        }
      }
      else {
        // index attributes change

        if (index_table.getIDValueAtAbsolute(row, 0).equals("")) {
          // index name in index table doesn't exist (blank) yet
          // restore the old value and delete the row
          index_table.setValueAtAbsolute(oldID,row,col,false);
          index_table.deleteRow(row);
        }
      }
    }
  }


  /**
   * Shared by both tables; a name in column 0 is editable only while blank, so an existing column
   * or index is never renamed inline.
   */
  @Override
  public boolean verifyEditability(int row, int col) {

    boolean returnValue = true;

    // the first column is disabled for rows from the database ...
    if (column_table_has_focus) {

      // do not allow update if column name is already assigned
      if ( col == 0 && !column_table.getIDValueAtAbsolute(row,0).equals("")) {
        returnValue = false;
      }
    }

    // the first column is disabled for rows from the database ...
    else if (index_table_has_focus) {
      // do not allow update if index name is already assigned
      if ((col == 0 && !index_table.getIDValueAtAbsolute(row,0).equals(""))){
        returnValue = false;
      }
    }
    return(returnValue);
  }

  /**
   * Check the validity of new column names entered to the column table.
   * @param column_name The column to be checked.
   * @return The error message if the column name is invalid.
   */
  protected String checkColumnName(String column_name) {

    String error_msg = "";

    // indexOf > 0 means a space or period in the very first character is not caught by these
    // checks.
    if (column_name.indexOf(" ") > 0) {
      error_msg = "Column Name cannot contain spaces ( )";
    }
    else if (column_name.indexOf(".") > 0) {
      error_msg = "Column Name cannot contain period (.)";
    }
    else {
      // The selected row is skipped because it is the row being edited and would otherwise match
      // its own new name.
      int sel_row = column_table.getSelectedRow();
      int row_ct = column_table.getRowCount();
      for (int row=0; row<row_ct; row++) {
        if (row == sel_row) {
          continue;
        }
        if (column_name.equals(column_table.getIDValueAtAbsolute(row,0))) {
          error_msg = column_name+" already exists";
          return(error_msg);
        }
      }
    }
    return(error_msg);
  }

  /**
   * Check the validity of new index names entered to the index table.
   * @param index_name The index name to be checked.
   * @return The error message if the index is invalid.
   */
  protected String checkIndexName(String index_name) {

    String error_msg = "";
    if (index_name.indexOf(" ") > 0) {
      error_msg = "Index Name cannot contain spaces ( )";
    }
    else if (index_name.indexOf(".") > 0) {
      error_msg = "Index Name cannot contain period (.)";
    }
    else {
      int sel_row = index_table.getSelectedRow();
      int row_ct = index_table.getRowCount();
      for (int row=0; row<row_ct; row++) {
        if (row == sel_row){
          continue;
        }
        if (index_name.equals(index_table.getIDValueAtAbsolute(row,0))) {
          error_msg = index_name+" already exists";
          return error_msg;
        }
      }
    }
    return(error_msg);
  }

  /**
   * Implementation of the ActionListener interface.
   * @param ev The event that triggered the method call.
   */
  @Override
  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();
    if (cmd.equals("View Column")) {
      viewColumn();
    }
    else if (cmd.equals("View Index")) {
      viewIndex();
    }
    else if (cmd.equals("Save")) {
      fileIt();
    }
    else if (cmd.equals("Undo")) {
      undoVersion();
    }
    else if (cmd.equals("Close")) {
      closeVersion();
    }
    else if (cmd.equals("Log")) {
      viewLog();
    }
    else if (cmd.equals("Exit")) {
      closeWindow();
    }
  }

  /**
   * Shows the selected column in a dialog.
   */
  protected void viewColumn() {

    int row = column_table.getSelectedRow();
    if (row >= 0) {

      // do not allow changing fixed field values if blank table field is selected
      if (column_table.getIDValueAtAbsolute(row,0).equals("")) {
        return;
      }

      // store selected column data in dynamic array
      EDynArray column_info = new EDynArray("");
      column_info.set(1, column_table.getIDValueAtAbsolute(row, 0));
      column_info.set(2, column_table.getIDValueAtAbsolute(row, 1));
      column_info.set(3, column_table.getIDValueAtAbsolute(row, 2));
      column_info.set(4, column_table.getIDValueAtAbsolute(row, 3));
      column_info.set(5, column_table.getIDValueAtAbsolute(row, 4));
      column_info.set(6, column_table.getIDValueAtAbsolute(row, 5));
      column_info.set(7, column_table.getIDValueAtAbsolute(row, 6));

      // show dialog for column maintenance view
      SQLTableColumnMaint columnMaint = new SQLTableColumnMaint(column_info,table_id,view_only);
      String return_value = EclipseWindowController.showDialog(this, columnMaint, true, true);

      // An empty result means the dialog was cancelled; anything else is the edited column as a
      // dynamic array in the same 1 to 7 layout.
      if (!return_value.equals("")) {
   
        // populate return value for selected column
        column_info = new EDynArray(return_value);
        column_table.setValueAtAbsolute(column_info.get(1).toString(), row, 0, false);
        column_table.setValueAtAbsolute(column_info.get(2).toString(), row, 1, false);
        column_table.setValueAtAbsolute(column_info.get(3).toString(), row, 2, false);
        column_table.setValueAtAbsolute(column_info.get(4).toString(), row, 3, false);
        column_table.setValueAtAbsolute(column_info.get(5).toString(), row, 4, false);
        column_table.setValueAtAbsolute(column_info.get(6).toString(), row, 5, false);
        column_table.setValueAtAbsolute(column_info.get(7).toString(), row, 6, false);

        updateTable();  
        displayColumnTable();
        // The row is reselected because displayColumnTable replaces the table data.
        column_table.selectCellAt(row,0);
      }
    }
  }

  /**
   * Delete a column from the SQL table.
   */
  private void deleteColumn() {

    if (view_only) {
      return;
    }

    int row = column_table.getSelectedRow();
    if (row >= 0) {

      String column_name = column_table.getIDValueAt(row,0);
      String error_msg = "";

      // Row 0 is always the primary key column, so it can't be deleted; parent foreign key columns
      // are protected as well because displayColumnTable would add them back.
      if (row == 0) {
        error_msg = "Cannot delete the Primary Key Column";
      }

      EDynArray table_parents = getTableParents();
      int parent_ct = table_parents.dcount();
      for (int i=1; i<=parent_ct; i++) {
        String table_parent = table_parents.get(i).toString();
        if (column_name.equals(Tools.field(table_parent,".",2)+"_id")) {
          error_msg = "Cannot delete a Parent Table Foreign Key Column";
        }
      }

      if (!error_msg.equals("")) {
        EclipseOptionPane.showErrorMessage("column_delete_error", this, error_msg, "Column Delete Error");
        return;
      }

      // confirm column delete
      String msg = "This will delete the following column:\n"+column_name+"\nDo you want to continue?";
      String title = "Confirm Delete";
      int ans = EclipseOptionPane.showConfirmDialog("delete_column", this, msg, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
      if (ans == EclipseOptionPane.YES_OPTION) {
        column_table.deleteRow(row);
        updateTable();
        displayColumnTable();
        column_table.selectCellAt(row,0);
      }
    }
  }

  /**
   * Gets the parents of the SQL table.
   * @return The dynamic array of table parents.
   */
  private EDynArray getTableParents() {

    EDynArray table_parents = new EDynArray("");
    try {
      // Argument 0 carries the table id in and argument 1 returns the parent ids; on failure an
      // empty array is returned and callers treat the table as having no parents.
      EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.GET.PARENTS", 2);
      subr.setArg(0, table_id);
      subr.call();
      table_parents = new EDynArray(subr.getArg(1));
    }
    catch (Exception ex) {
      LOGGER.error("Failed to complete subroutine call to SQL.TABLE.GET.PARENTS.", ex);
    }
    return table_parents;
  }

  /**
   * Saves pending index changes, displays the selected index in a dialog and
   * refreshes the index table afterwards.
   */
  private void viewIndex() {

    // update table (if necessary)
    updateTableAddl();

    int row = index_table.getSelectedRow();
    if (row >= 0) {
      // get the selected index ID
      String index_name = index_table.getIDValueAt(row, 0);
      // display selected index in new dialog
      SQLTableIndexMaint tableIndexMaint = new SQLTableIndexMaint(index_name,table_id);
      // show dialog
      EclipseWindowController.showDialog(this, tableIndexMaint, true, true);

      // read SQL.TABLE.ADDL again to show any new changes
      table_addl_rec = Tools.readRecord("SQL.TABLE.ADDL", table_id);
      if (table_addl_rec != null) {
        old_table_addl_rec.setValue(table_addl_rec);
      }

      // display table data to include any new changes made by SQLTableIndexMaint
      displayIndexTable();

    }
  }

  /**
   * Delete a selected index from the SQL table.
   */
  private void deleteIndex() {

    int row = index_table.getSelectedRow();
    if (row >= 0) {
     
      String index_name = index_table.getIDValueAt(row, 0);
      String error_msg = "";

      // The Eclipse id index and the pk_<table> index, e.g. "pk_orders", can't be deleted.
      if (index_name.equals("idx_eclipse_id")) {
        error_msg = "Cannot delete the Eclipse ID index";
      }
      else if (index_name.equals("pk_"+table_name)) {
        error_msg = "Cannot delete the Primary Key index";
      }

      if (!error_msg.equals("")) {
        EclipseOptionPane.showErrorMessage("index_delete_error", this, error_msg, "Index Delete Error");
        return;
      }

      // confirm index delete
      String msg = "This will delete the following index:\n"+index_name+"\nDo you want to continue?";
      String title = "Confirm Delete";
      int ans = EclipseOptionPane.showConfirmDialog("delete_index_table", this, msg, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
      if (ans == EclipseOptionPane.YES_OPTION) {
        // Position of the index in field 2; fields 5 to 7 are removed at the same position to stay
        // parallel, while fields 2 to 4 are rebuilt from the table by updateTableAddl.
        int index_pos = Tools.locate(index_name,table_addl_rec,2,1);
        table_addl_rec.delete(5,index_pos);
        table_addl_rec.delete(6,index_pos);
        table_addl_rec.delete(7,index_pos);
        index_table.deleteRow(row);
        updateTableAddl();
        displayIndexTable();
        index_table.selectCellAt(row,0);
      }
    }
  }

  /**
   * Undo version changes for this SQL table.
   */
  protected void undoVersion(){

    // Cannot undo version within view only mode.
    if (view_only) {
      return;
    }

    // Stays blank unless this user has the version open; the undo subroutine is then called with a
    // blank level.
    String undo_level = "";

    // if this user has the version open then ask what to undo
    if (EclipseSession.getUserID().equals(version_open_to)) {

      String prompt = "";
      // Beyond the first modification the user chooses Version, Modification or Nothing; the first
      // letter (V, M or N) is passed as the level.
      if (modification > 1){
        // for open modification ask whether to undo version, modification or nothing
        prompt = "Undo "+table_id+" - Ver#"+version+"/Mod#"+version+"["+modification+"]/Nothing ? (V/M/N) : ";
        InputField field = new InputField("",new DataValidation(",Version,Modification,Nothing"),15,false);
        field.setPreferredWidth(10);
        field.setValue("Nothing");
        EDynArray tmp = EclipseOptionPane.showInputDialog("undoIt(1)", this, prompt, field, "", false);
        String answer = tmp.get(1,1,1).toString();
        if (!answer.equals("")) {
          undo_level = ""+answer.charAt(0);
        }
      }
      else {
        // for first modification ask whether to undo version only
        prompt = "Undo Ver # "+version+" for "+table_id+"?";
        int ret_val = EclipseOptionPane.showConfirmDialog("undoIt(2)", this, prompt, "Confirm Undo", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        if(ret_val == EclipseOptionPane.YES_OPTION) {
          undo_level = "V";
        }
      }
      if (undo_level.equals("") || undo_level.equals("N")){
        return;
      }
      // Undoing the first version removes the table altogether, so that case asks for an extra
      // confirmation.
      if (version.equals("1") || version.equals("0.0001")) {
        if (undo_level.equals("V") || (undo_level.equals("M") && modification == 1)) {
          // confirm table delete
          String msg = "This will delete the following table:\n"+table_id+"\nDo you want to continue?";
          String title = "Confirm Delete";
          int ans = EclipseOptionPane.showConfirmDialog("delete_table", this, msg, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
          if (ans != EclipseOptionPane.YES_OPTION) {
            return;
          }
        }
      }
    }

    try {
      // execute subroutine call to undo SQL.TABLE version
      EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.VERSION.UNDO", 4);
      subr.setArg(1, table_id);
      subr.setArg(2, undo_level);
      subr.call();

      // get error message
      String error_msg = subr.getArg(0);

      if (!error_msg.equals("")) {
        EclipseOptionPane.showErrorMessage("undo_version_error", this, error_msg, "Undo Version Error");
        return;
      }

      // set IS_TABLE_DELETED global variable to return value of undo version subroutine call
      is_table_deleted = Tools.uniBoolean(subr.getArg(3));

      // if table is deleted close window, otherwise update table fields
      if (is_table_deleted) {
        closeWindow();
      }
      else {
        display();
      }
    }
    catch (Exception ex) {
      LOGGER.error("Failed to complete subroutine call to SQL.TABLE.VERSION.UNDO.", ex);
    }
  }

  /**
   * Close version for this SQL table.
   */
  private void closeVersion() {

    // Cannot close version within View Only mode.
    if (view_only) {
      return;
    }

    try {
      // execute subroutine for closing the SQL table version
      EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.VERSION.CLOSE", 2);
      subr.setArg(1, table_id);
      subr.call();

      // get the return message
      String error_msg = subr.getArg(0);

      // display error message if needed
      if (!error_msg.equals("")) {
        EclipseOptionPane.showErrorMessage("close_version_error", this, error_msg, "Close Version Error");
        return;
      }

      // update the table fields
      display();
    }
    catch (Exception ex) {
      LOGGER.error("Failed to complete subroutine call to SQL.TABLE.VERSION.CLOSE.", ex);
    }
  }

  /**
   * Display the log file for this SQL table.
   */
  protected void viewLog() {
    ProgramLogViewer programLogViewer = new ProgramLogViewer();
    programLogViewer.showDialog(this, table_id, "SQL.TABLE");
  }

  /**
   * Creates the column table for the SQL Table Maintenance program.
   */
  private void createColumnTable() {

    // create a NumberCellComparator so columns are sorted by ascending number values instead of ascending ASCII
    NumberCellComparator numSort = new NumberCellComparator();

    EclipseTableColumn[] cols = new EclipseTableColumn[8];
                // The last flag makes a column editable only when not view-only; SQL Data Type,
                // Eclipse Data Type and Data Conversion are never edited inline.
                cols[0] = TableColumnFactory.createInputTableColumn("Column Name",null,50,true,false,!view_only);
                cols[1] = TableColumnFactory.createInputTableColumn("SQL Data Type",null,14, true,false,false);
                cols[2] = TableColumnFactory.createInputTableColumn("Primary Key Table",new Validation("S:VERF.SQL.TABLE,"+table_name,""),46,true,false,!view_only);
                cols[3] = TableColumnFactory.createInputTableColumn("Eclipse Data Type",null,14,true,false,false);
                cols[4] = TableColumnFactory.createInputTableColumn("File Attribute",new Validation("","MCU"),12,true,false,!view_only);
                cols[4].setComparator(numSort);
                cols[5] = TableColumnFactory.createInputTableColumn("Column Subroutine",new Validation("S:VERF.SQL.COLUMN.PGM","MCU"),25,true,false,!view_only);
                cols[6] = TableColumnFactory.createInputTableColumn("Data Conversion",null,20,true,false,false);
                cols[7] = TableColumnFactory.createCheckBoxColumn("Is Foreign Key?",!view_only,15);

    TableView[] views = new TableView[2];
                // Views list table column indexes; the column numbers used elsewhere in this class
                // are these absolute indexes, not view positions.
                views[0] = new TableView("Column Name/Attribute/Data Type",new int[]{0,4,3,1});
                views[1] = new TableView("Column Name/Foreign Key/Primary Key Table",new int[]{0,7,2});

    DefaultViewManager view_mgr = new DefaultViewManager(cols,views,this);

    column_table = new EclipseTable(view_mgr,true,true,false,false) {

      @Override
      protected void createInsDelActions() {

        // create insert row action
        insert_row_action = new EAction(SQLTableMaint.this,"Insert Row") {
          @Override
          public void runAction(ActionEvent e){
            // don't allow this action if the row selected is not in use
            int row = column_table.getSelectedRow();
            // A new row is only inserted above a row that already has a name, so at most one blank
            // row sits at a time.
            if (!column_table.getIDValueAt(row,0).equals("")) {
              column_table.insertRow(row);
            }
          }
          @Override
          public boolean isEnabled(){ return(!view_only); }
        };

        // create delete row action
        delete_row_action = new EAction(SQLTableMaint.this,"Delete Row"){
          @Override
          public void runAction(ActionEvent e){
            int row = column_table.getSelectedRow();
            // A blank row is dropped directly; a named column goes through deleteColumn for its
            // protections and confirmation.
            if (column_table.getIDValueAt(row,0).equals("")) {
              column_table.deleteRow(row);
            }
            else {
              deleteColumn();
            }
          }
          @Override
          public boolean isEnabled(){ return(!view_only); }
        };
      }
    };

    column_table.addPopupItem("View Column",this);
    column_table.addTableInputChangeListener(this);
    column_table.setEditabilityVerifier(this);
    // The table's own save is turned off; saving goes through updateTable.
    column_table.setSaveEnabled(false);
    column_table.setGraphEnabled(false);
    column_table.setPrintEnabled(false);
    column_table.setSearchTableEnabled(false);
    column_table.setVisibleRowCount(10);
    column_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
    column_table.setHelpID("columnTable");

    // double-click mouse listener to display selected row in separate dialog
    column_table.addMouseListener(new MouseAdapter(){
      @Override
      public void mouseClicked(MouseEvent e){
        if(SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)){
          viewColumn();
        }
      }
    });

    // focus listener to determine if column table has focus
    column_table.addFocusListener(new FocusAdapter(){
      @Override
      public void focusGained (FocusEvent e) {
        super.focusGained(e);
        // Keeps the routing flags in line when the user clicks straight into the table without
        // changing tabs.
        column_table_has_focus = true;
        index_table_has_focus = false;
      }
    });
  }

  /**
   * Creates the index table for the SQL Table Maintenance program.
   */
  private void createIndexTable() {

    EclipseTableColumn[] cols = new EclipseTableColumn[3];
                // Unlike the column table, these columns take no view-only flag.
                cols[0] = TableColumnFactory.createInputTableColumn("Index Name",null,50,true,false);
                cols[1] = TableColumnFactory.createInputTableColumn("Index Type",new Validation("D:,Clustered,Nonclustered",""),20,true,false);
                cols[2] = TableColumnFactory.createCheckBoxColumn("Index Is Unique?",true,10);

    TableView[] views = new TableView[1];
                views[0] = new TableView("Index Name/Index Type/Unique",new int[]{0,1,2});

    DefaultViewManager view_mgr = new DefaultViewManager(cols,views,this);

    index_table = new EclipseTable(view_mgr,true,true,false,false) {
      @Override
      protected void createInsDelActions() {

        // create insert row action
        insert_row_action = new EAction(SQLTableMaint.this,"Insert Row") {
          @Override
          public void runAction(ActionEvent e){
            int row = index_table.getSelectedRow();
            if (!index_table.getIDValueAt(row,0).equals("")) {
              index_table.insertRow(row);
            }
          }
          @Override
          public boolean isEnabled() {
            return true;
          }
        };

         // create delete row action
        delete_row_action = new EAction(SQLTableMaint.this,"Delete Row"){
          @Override
          public void runAction(ActionEvent e){
            int row = index_table.getSelectedRow();
            if (index_table.getIDValueAt(row,0).equals("")) {
              index_table.deleteRow(row);
            }
            else {
              deleteIndex();
            }
          }
          @Override
          public boolean isEnabled() {
            return true;
          }
        };
      }
    };

    index_table.addPopupItem("View Index",this);
    index_table.addTableInputChangeListener(this);
    index_table.setEditabilityVerifier(this);
    index_table.setSaveEnabled(false);
    index_table.setGraphEnabled(false);
    index_table.setPrintEnabled(false);
    index_table.setVisibleRowCount(10);
    index_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
    index_table.setHelpID("indexTable");

    // double-click mouse listener to display selected row in separate dialog
    index_table.addMouseListener(new MouseAdapter(){
      @Override
      public void mouseClicked(MouseEvent e){
        if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount()== 2)){
          viewIndex();
        }
      }
    });

    // focus listener to determine if index table has focus
    index_table.addFocusListener(new FocusAdapter(){
      @Override
      public void focusGained(FocusEvent e){
        super.focusGained(e);
        index_table_has_focus = true;
        column_table_has_focus = false;
      }
    });
  }

  /**
   * Updates the SQL database with the information from the column table.
   */
  private void updateTable() {

    // do not allow updating if view only flag is set
    if (view_only) {
      return;
    }

    // The record is rebuilt from the screen before comparing, so an unchanged screen makes no
    // subroutine call.
    buildTable();
    if (!table_rec.equals(old_table_rec)) {

      synchronized(lockObject) {

        boolean update_failed = false;
        try {
          // execute subroutine call to update table fields in SQL database
          EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.UPDATE", 5);
          subr.setArg(0, table_id);
          subr.setArg(1, old_table_rec);
          subr.setArg(2, table_rec);
          subr.call();

          // get error message
          String error_msg = subr.getArg(3);

          // if error message is not blank display error dialog and close the SQL table program
          if (!error_msg.equals("")) {
            // On error the window is closed; table_rec is not replaced and no version update runs.
            EclipseOptionPane.showErrorMessage("table_update_error", this, error_msg, "Table Update Error");
            closeWindow();
            update_failed = true;
            return;
          }

          // refresh the table record with the values returned by the update
          table_rec = new EDynArray(subr.getArg(2));
        }
        catch (Exception ex) {
          LOGGER.error("Failed to complete subroutine call to SQL.TABLE.UPDATE.", ex);
        }
        finally {
          // determine whether to update the table version
          if (!update_failed) {
            updateTableVersion();
          }
        }
      }
    }
  }

  /**
   * Builds the SQL.TABLE record from the input fields and the column table.
   */
  private void buildTable() {

    table_rec.set(1, parentTableInput.getID());
    table_rec.set(2, eclipseFileInput.getID());
    table_rec.set(4, fileSubroutineInput.getID());
    table_rec.set(5, tableSubroutineInput.getID());
    table_rec.set(7, eclipseRecordInput.getID());
    table_rec.set(8, tableRowCounterColumnInput.getID());

    // add table data to new record from column input table
    table_rec.set(11, "");
    table_rec.set(12, "");
    table_rec.set(13, "");
    table_rec.set(14, "");
    table_rec.set(15, "");
    table_rec.set(16, "");
    table_rec.set(17, "");

    int column_ct = column_table.getRowCount();
    for (int i=0; i<column_ct; i++) {
      if (!column_table.getIDValueAtAbsolute(i,0).equals("")) {
        table_rec.set(11,i+1,column_table.getIDValueAtAbsolute(i,0));
        table_rec.set(12,i+1,column_table.getIDValueAtAbsolute(i,1));
        table_rec.set(13,i+1,column_table.getIDValueAtAbsolute(i,2));
        table_rec.set(14,i+1,column_table.getIDValueAtAbsolute(i,3));
        table_rec.set(15,i+1,column_table.getIDValueAtAbsolute(i,4));
        table_rec.set(16,i+1,column_table.getIDValueAtAbsolute(i,5));
        table_rec.set(17,i+1,column_table.getIDValueAtAbsolute(i,6));
      }
    }

    // check the table row counter column enable status
    checkTableRowCounterEnabled();
  }

  /**
   * Update the version information of this SQL table.
   */
  private void updateTableVersion() {

    // do not allow updating version/modification if view only flag is set
    if (view_only) {
      return;
    }

    try {
      // execute subroutine call to update the table version
      EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.VERSION.UPD", 6);
      subr.setArg(1, table_id);
      subr.setArg(2, old_table_rec);
      subr.setArg(3, table_rec);
      subr.call();
      EDynArray plog_data = new EDynArray(subr.getArg(4));
      // When the log data signals that a change log is needed, the user is asked for a tracker
      // comment and id, written to positions 5 and 8, and the subroutine is called again with
      // them.
      if (Tools.uniBoolean(plog_data)) {

        // display PgmTrackerInfoDialog to log changes
        String table_version = plog_data.get(9).toString();
        PgmTrackerInfoDialog dlg = new PgmTrackerInfoDialog();
        dlg.showDialog(this,"SQL.TABLE",table_id,"",table_version,true,false,false,false);

        // store tracker comment and ID in PLOG
        plog_data.set(5, dlg.getComment());
        plog_data.set(8, dlg.getTrackerID());

        // call the subroutine again with the change log data
        subr.setArg(4, plog_data);
        subr.call();
      }

      // refresh version info and reset old table to current table after version update
      displayVersionInfo();
      // From here the saved record is the new baseline for change detection.
      old_table_rec.setValue(table_rec);
    }
    catch (Exception ex) {
      LOGGER.error("Failed to complete subroutine call to SQL.TABLE.VERSION.UPD.", ex);
    }
  }

  /**
   * Updates the SQL.TABLE.ADDL record with the changes to the indexes.
   */
  private void updateTableAddl() {

    buildTableAddl();
    // Arguments: 0 table id, 1 old record, 2 new record, 3 error message; the snapshot only moves
    // forward on success, so a failed save is still seen as pending.
    if (!table_addl_rec.equals(old_table_addl_rec)) {
      try {
        EclipseSubroutine subr = new EclipseSubroutine("SQL.TABLE.ADDL.UPDATE", 4);
        subr.setArg(0, table_id);
        subr.setArg(1, old_table_addl_rec);
        subr.setArg(2, table_addl_rec);
        subr.call();
        String error_msg = subr.getArg(3);
        if (error_msg.equals("")) {
          old_table_addl_rec.setValue(table_addl_rec);
        }
        else {
          EclipseOptionPane.showErrorMessage("table_addl_update_error", this, error_msg, "Table Addl Update Error");
        }
      }
      catch (Exception ex) {
        LOGGER.error("Failed to complete subroutine call to SQL.TABLE.ADDL.UPDATE.", ex);
      }
    }
  }

  /** Builds the SQL.TABLE.ADDL record from the index table.
   * 
   */
  private void buildTableAddl() {

    // add index data to new record from index input table
    table_addl_rec.set(2, "");
    table_addl_rec.set(3, "");
    table_addl_rec.set(4, "");

    int index_ct = index_table.getRowCount();
    for (int i=0; i<index_ct; i++) {
      if (!index_table.getIDValueAtAbsolute(i,0).equals("")) {
        table_addl_rec.set(2,i+1,index_table.getIDValueAtAbsolute(i,0));
        table_addl_rec.set(3,i+1,index_table.getIDValueAtAbsolute(i,1));
        table_addl_rec.set(4,i+1,index_table.getIDValueAtAbsolute(i,2));
      }
    }
  }

  /**
   * Perform final actions when SQL Table Maintenance GUI is closed.
   */
  @Override
  public boolean windowCloseAllowed() {
  
    boolean closeOk = true;

    // check if the SQL table record needs to be updated
    boolean table_rec_changed = false;
    // Column changes are only checked when editing is allowed, but index changes are always
    // checked since the index table stays editable.
    if (!view_only) {
      buildTable();
      if (!table_rec.equals(old_table_rec)) {
        table_rec_changed = true;
      }
    }

    // check if the SQL index record needs to be updated
    boolean table_addl_rec_changed = false;
    buildTableAddl();
    if (!table_addl_rec.equals(old_table_addl_rec)) {
      table_addl_rec_changed = true;
    }

    // if something changed then ask whether to save it
    if (table_rec_changed || table_addl_rec_changed) {

      int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
      // fileIt saves both records; any other answer except 0 closes without saving, and 0 keeps
      // the window open.
      if (ans == EclipseOptionPane.YES_OPTION) {
        fileIt();
      }
      else if (ans == EclipseOptionPane.CANCEL_OPTION) {
        closeOk = false;
      }
    }
    return(closeOk);
  }

  /**
   * Updates the table and table addl records
   */
  private void fileIt() {
    // Columns are saved before indexes; each call compares against its own snapshot, so an
    // unchanged record is skipped.
    updateTable();        
    updateTableAddl();
  }
}
