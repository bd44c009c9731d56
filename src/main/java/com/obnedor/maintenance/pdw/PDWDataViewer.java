package com.obnedor.maintenance.pdw;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.ViewUserHistory;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * @b Description PDWDataViewer is used to view the data that has been
 *                synchronized from the PDW catalog, and optionally to change
 *                product data and save it to the PDW Data.
 */

public class PDWDataViewer extends ContentPane
                           implements ActionListener, InputChangeListener, TableInputChangeListener,
                                      EditabilityVerifier {

    private static final String  CLASS_NAME = PDWDataViewer.class.getName();
    private static final int     DATE_FILTER_ALL = -1;
    private static final int     DATE_FILTER_CURRENT = 0;
    private static final Logger  LOGGER = Logger.getLogger(CLASS_NAME);
    private static final int     META_DATA_INDEX = 0;
    private static final int     META_IDS_INDEX = 1;
    private static final int     ZONE_SHEETS_INDEX = 2;
    private static final int     META_DATES_INDEX = 3;
    private static final String  SOURCE = "SOURCE";
    private static final int     TABLE_TYPE = 0;
    private static final int     TABLE_DESC = 1;
    private static final int     TABLE_DATE = 2;
    private static final int     TABLE_DICTS = 3;
    private static final int     TABLE_VALUE = 4;
    private static final int     TABLE_VIEWS = 5;

    //
    // Global members
    //
    private String associatedProductId;
    private boolean canEdit;
    /**
     * Returns the same EDynArray, rebuilt from position 1 with its values sorted, each value once,
     * and empty values left out. For example, "B", "A", "", "B" becomes "A", "B".
     */
    private static EDynArray sortArray( EDynArray values_dyn ) {
        int end = values_dyn.dcount();
        TreeSet<String> sortedset = new TreeSet<String>();  // Sorts and removes duplicates
        int i;
        for( i=1; i<=end; i++ ) {
            sortedset.add( values_dyn.get(i).toString() );
        }
        // The values are copied into the set before the array is cleared, so clearing here loses
        // nothing.
        values_dyn.clearValue();
        i = 1;
        for( String setval : sortedset ) {
            // Empty values are skipped without advancing i, so the result has no gaps.
            if( !setval.isEmpty() ) {
                values_dyn.set( i++, setval );
            }
        }
        return values_dyn;
    }
    private ArrayList<String[]> changes = new ArrayList<String[]>(21);
    private boolean changesMade;
    private EDynArray dataValues;
    private InputField dateFilterInput;
    private EButton deleteButton;
    private EDynArray effectiveDates;
    private EDynArray formattedEffectiveDates;
    private boolean hasAssociatedProduct;
    private InputField eclipseProductId;
    private EMenuItem[] menuItemsToEnable;
    private EMenu[] menus;
    private EDynArray metaCurrent;
    private EDynArray metaDates;
    private EDynArray metaDicts;
    private EDynArray metaIds;
    private EDynArray metaPrompts;
    private EDynArray metaTypes;
    private EDynArray metaViews;
    private EclipseTable pdwTable;
    private EButton productButton;
    private InputField productField;
    private String saveId;

    private EButton unsyncButton;
    private EButton updateButton;
    private InputField viewFilterInput;
    private String passedInPdwId;
    private DefaultViewManager viewManager;
    private boolean actualChangesMade;
    private EDynArray zoneSheets;



    /**
    *
    * Class constructor with no PDW id; the window opens empty and editable
    * if the user is authorized.
    *
    */
   public PDWDataViewer() {
       super("PDW Data Viewer");
       // canEdit is set to true before init(), so init() checks the PDW.CATALOG.EDIT key and may
       // turn editing off.
       this.canEdit = true;
       this.init();

       passedInPdwId = "";

   }


    /**
     * constructor used to create an PDW window when no product is specified.
     *
     */


    public PDWDataViewer( String PDWView, String PDWId, boolean viewOnly ) {
        super();
        this.canEdit = !viewOnly;
        this.init();

        passedInPdwId = "";

    }



    public PDWDataViewer( String productId, boolean viewOnly ) {
        super( "PDW Data Viewer" );

        // canEdit is set before init() so that the authorization check in init() can only narrow
        // it.
        passedInPdwId = productId;
        this.canEdit = !viewOnly;
        this.init();

    }



    /**
     * This is called to indicate that the EclipseFrame has 
     * been opened with all the product frame contents loaded, but 
     * it has not been shown yet. Loads the PDW item for the id passed
     * to the constructor, if any.
     *
     * @param evt  the frame event
     *
     */
    @Override
    public void frameOpened( EclipseFrameEvent evt ) { 

        // A window opened with no id stays empty until the user enters one in productField.
        if( passedInPdwId == null || passedInPdwId.isEmpty() )
            return;
        EclipseSubroutine subr = new EclipseSubroutine("PDW.GET.PDW.ID", 2);
        subr.setArg(0, passedInPdwId);
        try {
            subr.call();
        } catch ( Exception ex ) {
            LOGGER.error("Unable to get the product ID related to this PDW product because this is not a PDW synchronized product.", ex);
            EclipseOptionPane.showErrorMessage("unable_to_get_product", null, "Unable to get the product ID related to this PDW product because this is not a PDW synchronized product.");
            return;
        }

        // The id passed in is replaced by the PDW id that PDW.GET.VIEWER expects, taken from
        // argument 1 of PDW.GET.PDW.ID.
        passedInPdwId = subr.getArg(1);
        if( passedInPdwId == null || passedInPdwId.isEmpty()) {
            EclipseOptionPane.showErrorMessage("unable_to_get_product", null, "Unable to get the product ID related to this PDW product because this is not a PDW synchronized product.");
            return;
        }

        productField.setValue(passedInPdwId);

        // The interface and table are refreshed only when getData() succeeds. On failure,
        // getData() has already shown its own message.
        if( getData(passedInPdwId)) {
            updateInterface();
            // A newly loaded item first shows only current rows from every meta view.
            buildTableData( DATE_FILTER_CURRENT, "All" );
        }

    }



    @Override
    public void actionPerformed( ActionEvent evt ) {
        String cmd = evt.getActionCommand();

        if ( cmd.equals("Exit") ) {
            this.closeWindow( false );
        } else if ( cmd.equals("Save") || (cmd.equals("Save Changes") && canEdit == true )) {
            saveChanges();
        } else if ( cmd.equals("Open Product Maintenance") && hasAssociatedProduct == true ) {
            ProductMaint p = new ProductMaint(associatedProductId);

            EclipseWindowController.showDialog(this, p, false);

        }else if ( cmd.equals("Unsync PDW Item from Product") && hasAssociatedProduct == true && canEdit == true ) {
            // The unsync goes ahead only when the dialog returns 6.
            if( EclipseOptionPane.showConfirmDialog( "really_unsync", this, "Are you sure that you would like to unsync product " + associatedProductId + " from " + productField.getID() + "?", "Please Confirm", EclipseOptionPane.YES_NO_CANCEL_OPTION ) == EclipseOptionPane.YES_OPTION ) {
                unsyncProduct();
            }
        } else if ( cmd.equals("Delete PDW Item") && canEdit == true ) {
            String pdwId = productField.getID();
            if(pdwId != null && ! pdwId.isEmpty()) {
                if( EclipseOptionPane.showConfirmDialog( "really_unsync", this, "Are you sure that you would like to delete this PDW Item?", "Please Confirm", EclipseOptionPane.YES_NO_CANCEL_OPTION ) == EclipseOptionPane.YES_OPTION ) {
                    deletePDW(pdwId);
                }
            }
        } else if ( cmd.contains("MetaData") ) { 
            // NOTE: use of cmd.contains() is necessary because of the mnemonic "&" inserted into the popup menu

            int row = getSingleItemSelection();
            if( row < 0 ) {
                return;
            }

            // Rows in the table are filtered, so the display row is mapped back to its position in
            // the meta arrays before metaIds is read.
            PDWMetaMaintenance meta = new PDWMetaMaintenance( metaIds.get(getDataIndex(row)).toString(), canEdit );

            EclipseWindowController.showDialog(this, meta, false);

        } else if ( cmd.equals("Open Web Link") ) {
            int row = getSingleItemSelection();
            if( row < 0 ) {
                return;
            }

            try {
                // A value that is not a valid URI, or a desktop that cannot browse, ends in the
                // empty catch and nothing is shown.
                URI address = URI.create(dataValues.get(getDataIndex(row)).toString());
                Desktop.getDesktop().browse(address);
            } catch (Exception ex) {
                // do nothing
            }
        }

    }





    // ********************* DATA RETRIEVAL
    /**
     * This function retrieves the row index into the meta-data that corrisponds to the display row indicated by the caller.
     *
     * @param row --> The displayed row index.
     * @return The index in the offloaded data.
     */
    private int getDataIndex(int row) {
        // SOURCE holds, for each displayed row, the 1-based index in the meta arrays that
        // buildTableData() recorded for it.
        return this.pdwTable.getAdditionalData(SOURCE, row).toInt();
    }





    /**
     * This function tests whether exactly one row is selected and throws an error messgage if not, then returns the index of the
     *  selected row or, on error, -1.
     *
     * @return -1 or the index of the selected item (index into the displayed table).
     */

    private int getSingleItemSelection() {
        // If no row is selected, or more than one, the user gets a message and the caller receives
        // -1.
        if (this.pdwTable.getSelectedRowCount() != 1) {
            EclipseOptionPane.showErrorMessage("getDingleItemSelection", this, "%153");
            return -1;
        }
        return this.pdwTable.getSelectedRow();
    }



    private JPanel buildButtonPanel() {

        unsyncButton  = new EButton( "usync", "Unsync PDW Item from Product", 'U', this );
        productButton = new EButton( "open_product_maint", "Open Product Maintenance", 'M', this );
        updateButton = new EButton( "save_changes", "Save Changes", 'S', this );
        // This button has the same mnemonic, 'S', as updateButton.
        deleteButton = new EButton( "delete_pdw", "Delete PDW Item", 'S', this );

        int align = FlowLayout.RIGHT;
        JPanel flowPanel = new JPanel( new FlowLayout( align ) );
        flowPanel.add( unsyncButton );
        flowPanel.add( productButton );
        flowPanel.add( updateButton );
        flowPanel.add( deleteButton );

        return flowPanel;
    }



    /**
     * The menu bars on the product window
     *
     */
    private void buildMenus() {
        // updateButtonStates() enables or disables exactly the two entries in menuItemsToEnable,
        // so any item that needs an associated product must be stored there.
        menus = new EMenu[4];
        menuItemsToEnable = new EMenuItem[2];

        // ******* File Menu
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        EMenuItem saveMenuItem = menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
        saveMenuItem.setEnabled(this.canEdit);
        menus[0].addExitItem(this);

        // ******* Actions Menu
        menus[1] = new EMenu("Actions", 'E' );
        // When the user cannot edit, the whole Actions menu is disabled, including Delete.
        menus[1].setEnabled( canEdit );
        menus[1].setParentPane( this );

        // Note: Unsync will only be available if there is an associated product... These are enabled/disabled by updateButtonStates().
        // Make sure if selection order moves, these are fixed
        menuItemsToEnable[0] = menus[1].addItem( "Unsync PDW Item from Product", KeyEvent.VK_U, KeyEvent.VK_U, this );
        menus[1].addItem("Delete PDW Item", 108, 108, this);

        // **** View Menu
        menus[2] = new EMenu( "View" , 'V');
        menus[2].setParentPane( this);
        menus[2].addItem( "PDW MetaData Maintenance", KeyEvent.VK_M, KeyEvent.VK_M, this);
        menuItemsToEnable[1] = menus[2].addItem("Open Product Maintenance", KeyEvent.VK_P, KeyEvent.VK_P, this);
        menus[2].addItem("Open Web Link", KeyEvent.VK_W, KeyEvent.VK_W, this);

        // ******* Options Menu  
        menus[3] = new EMenu( "Options" , 'O');
        menus[3].setParentPane( this);
        // viewManager is created in createDataTable(), so the menus can be built only after
        // initContent() has run.
        JMenu changeView = viewManager.getViewMenu("Change View");
        changeView.setMnemonic('V');
        menus[3].add(changeView);
    }



    /**
     * Fills the table with the rows that pass the date and meta view filters.
     *
     * @param pickDateFilter  a PDW date, DATE_FILTER_CURRENT or DATE_FILTER_ALL
     * @param metaViewFilter  the meta view to show, or "All"
     */
    private void buildTableData(int pickDateFilter, String metaViewFilter) {

        // With no PDW id loaded, the table is cleared and no filter is applied.
        if (this.saveId == null || this.saveId.isEmpty()) {
            pdwTable.clearTable(); 
        } else {
            EDynArray tableData = new EDynArray();
            EDynArray additionalData = new EDynArray();

            String thisDate;
            int count = this.metaIds.dcount();
            // Only rows that pass the filters take a table row, so filteredI lags behind i. For
            // example, if entries 2 and 4 of 5 pass, they become table rows 1 and 2, and SOURCE
            // holds 2 and 4.
            int filteredI = 1;  // Indexing for the final tabledata array
            // DATE_FILTER_ALL is -1 and DATE_FILTER_CURRENT is 0. Any other value is matched
            // against metaDates as an internal date number.
            boolean disregardpickDateFilter = (pickDateFilter == PDWDataViewer.DATE_FILTER_ALL);
            boolean disregardMetaViewFilter = (metaViewFilter == null || metaViewFilter.equals("All"));
            for (int i = 1; i <= count; i++ ) {
                boolean passesDate = disregardpickDateFilter;
                boolean passesMeta = disregardMetaViewFilter;
                if (! passesDate) {
                    // Filter by date
                    switch ( pickDateFilter ) {
                        case DATE_FILTER_CURRENT:
                            // For the current filter, the row is kept when its metaCurrent flag is
                            // true, whatever its date.
                            if (Tools.uniBoolean( this.metaCurrent.get(i))) {
                                passesDate = true;
                            }
                            break;

                        default:
                            if (this.metaDates.get(i).toInt() == pickDateFilter) {
                                passesDate = true;
                            }
                    }
                }

                if (! passesMeta) {
                    // Filter by meta view
                    passesMeta = (this.metaViews.get(i).locate(metaViewFilter, 1, 1) > 0);
                }

                if ( passesMeta && passesDate ) {
                    // display the data
                    thisDate = ToolsDateTime.convertEclipseDate( this.metaDates.get(i));
                    // This records the row's source index in the meta arrays, which getDataIndex()
                    // reads back later.
                    additionalData.set( filteredI, i );
                    // Table columns are 0-based constants, and EDynArray attributes are 1-based,
                    // hence the +1.
                    tableData.set(filteredI, TABLE_TYPE + 1, this.metaTypes.get(i));
                    tableData.set(filteredI, TABLE_DESC + 1, this.metaPrompts.get(i));
                    tableData.set(filteredI, TABLE_DATE + 1, thisDate);
                    tableData.set(filteredI, TABLE_DICTS + 1, this.metaDicts.get(i));
                    tableData.set(filteredI, TABLE_VALUE + 1, this.dataValues.get(i));
                    // filteredI advances only after the last column of the row has been set.
                    tableData.set(filteredI++, TABLE_VIEWS + 1, this.metaViews.get(i));
                }
            }

            Object[] keys = { SOURCE };
            Object[] additional = { additionalData };
            this.pdwTable.setData(tableData, false, keys, additional);
        }
    }



    /**
     * PDWDataViewer.checkAuthKey - checks for PDW.CATALOG.EDIT
     *
     * @return true if has key, else false.
     */
    private boolean checkAuthKey() {
        // The result of the key check also overwrites canEdit.
        canEdit = Authorization.checkKey("PDW.CATALOG.EDIT");
        return canEdit ; 
    }

    private EclipseTable createDataTable() {
        viewManager = new DefaultViewManager(createTableColumns(), createTableViews(), this);
        // The table and viewManager are built together, and buildMenus() depends on viewManager.
        EclipseTable table = new EclipseTable(viewManager, false, true);

        table.addTableInputChangeListener(this);
        table.setEditabilityVerifier(this);
        table.setHelpID("pdwTable");

        table.addPopupItem("View the PDW MetaData", this, false);
        table.addPopupItem("Open Web Link", this, false);

        return table;
    }

    private JPanel createProductInputPanel() {
        InputPanel panel = new InputPanel();

        // The PDW id is checked by the subroutine validation VERF.PDW.ID.
        productField = new InputField( "product_field", new PDWValidation(), -1, true );
        productField.setAsInitialIDField( true );
        panel.add( "PDW Catalog ID", productField );

        productField.addInputChangeListener( this );

        viewFilterInput = new InputField("view_input", null, -1, true);
        panel.add("View", viewFilterInput);

        viewFilterInput.addInputChangeListener(this);

        dateFilterInput = new InputField("pdw_dates", null, -1, true);
        panel.add("PDW Date", dateFilterInput);
        dateFilterInput.addInputChangeListener(this);
        eclipseProductId = new InputField("eclipse_pn", null, -1, true);
        eclipseProductId.setEditable(false);
        panel.add("Eclipse Product ID", eclipseProductId);

        panel.add("", buildButtonPanel());
        return panel;
    }

    private class PDWValidation extends Validation {
        public PDWValidation() {
            super("S:VERF.PDW.ID", "" );
        }

        @Override
        public int validate( InputField field, Object words, boolean help, String validation_mode) {

            // Help requested on an empty field opens the user history list instead of the normal
            // validation lookup.
            if ( help && words.toString().equals("") ) {
                String word = productField.getID();
                ViewUserHistory history = new ViewUserHistory( 16 );
                word = EclipseWindowController.showDialog( PDWDataViewer.this, history, true );

                if ( ! (word == null || word.isEmpty()) ) {
                    // The chosen id is pushed into productField so that inputValueChanged loads
                    // it. Returning 0 ends validation here.
                    fireAllData( productField, word, word );
                    return 0;
                }

                // If the history dialog is canceled, focus moves on to the view filter and 1 is
                // returned.
                viewFilterInput.requestFocus();
                return 1;
            }

            return super.validate( field, words, help, validation_mode );
        }
    }

    /**
     * PDWDataViewer.createTableColumns - populates the table columns structure 
     *
     *
     * @return array of table columns with the data filled out.
     */
    private EclipseTableColumn[] createTableColumns() {
        EclipseTableColumn[] tablecolumns = new EclipseTableColumn[6];

        // Populate the data columns
        tablecolumns[0] = TableColumnFactory.createReadOnlyColumn("V", false, 7, 7, 7);
        tablecolumns[1] = TableColumnFactory.createReadOnlyColumn("PDW Field Description", true, 20);
        tablecolumns[2] = TableColumnFactory.createReadOnlyColumn("Date", false, 10);

        tablecolumns[3] = TableColumnFactory.createReadOnlyColumn("Dictionary", true, 20);

        // Only the PDW Data column is an input column, and only when canEdit is true. This column
        // must match TABLE_VALUE, because edits are recorded only for that column.
        tablecolumns[4] = TableColumnFactory.createInputTableColumn("PDW Data", null, -1, true, true, canEdit, 20, 0, -1);

        tablecolumns[5] = TableColumnFactory.createReadOnlyColumn("Meta View", true, 20);

        return tablecolumns;
    } 

    /** createTableViews
     *
     * @return an array of table view options
     */
    private TableView[] createTableViews() {
        TableView[] views = new TableView[3];
        // Views list column positions through the TABLE_* constants, which must follow the order
        // of createTableColumns().
        views[0] = new TableView("Default", new int[] { TABLE_TYPE, TABLE_DESC, TABLE_VALUE } );     
        views[1] = new TableView("Extended", new int[] { TABLE_TYPE, TABLE_DESC, TABLE_DATE, TABLE_DICTS, TABLE_VALUE });
        views[2] = new TableView("All", new int[] { TABLE_TYPE, TABLE_DESC, TABLE_DATE, TABLE_DICTS, TABLE_VALUE, TABLE_VIEWS });
        return views;
    }




    /**
     * deletes the PDW catalog and 
     * blanks the display
     * 
     * @param pdwId : the PDW Catalog identifier to be deleted. 
     * 
     */
    private void deletePDW(String pdwId) {
        EclipseSubroutine subr = new EclipseSubroutine("PDW.DELETE", 1);
        subr.setArg(0, pdwId);
        try {
            subr.call();
        } catch ( Exception ex ) {

            LOGGER.error("Failure to call PDW.DELETE", ex);
            EclipseOptionPane.showErrorMessage("failed_to_delet", this, "Could not delete this PDW Data.");
        }
        // The display is blanked and actualChangesMade is set even when the PDW.DELETE call
        // throws.
        productField.setID( "" );
        pdwTable.clearTable();
        hasAssociatedProduct = false;
        updateButtonStates();
        actualChangesMade = true;
    }



    /**
      * Retreive meta data and meta data values for the given PDW ID
      * by calling the PDW.GET.VIEWER subroutine, and populate the class
      * data arrays used to control the display
      *
      * @param  PDWid  PDW id being retreived
      * @return boolean --> true if can proceed, else false if there was an error
      */
    private boolean getData( String PDWid ) {

      EclipseSubroutine subr = new EclipseSubroutine( "PDW.GET.VIEWER", 16 );
      subr.setParentPane( this );
      subr.setArg( 0, PDWid );
      try {
          subr.call();
      } catch ( Exception ex ) {
        EclipseOptionPane.showErrorMessage( "unable_to_get_pdw", this, "Unable to get the PDW data by calling PDW.GET.VIEWER!" );
        LOGGER.error( "Unable to call subroutine PDW.GET.VIEWER with ID:" + PDWid, ex );
        return false;
      }

      // Argument 15 holds the error text. If it is not empty, the fields below keep the values
      // from the item loaded before.
      String errorMessage = subr.getArg( 15 );

      if( errorMessage != null && !errorMessage.isEmpty() ) {
        EclipseOptionPane.showErrorMessage( "unable_to_get_pdw", this, "Unable to get the PDW data by calling PDW.GET.VIEWER!  The PDW Id:" + PDWid + "\n" + errorMessage );
        hasAssociatedProduct = false;
        return false;
      }

      // Populate our display variables
      this.saveId = subr.getArg( 1 );

      this.effectiveDates  = new EDynArray( subr.getArg( 2 ));
      this.formattedEffectiveDates  = new EDynArray( subr.getArg( 3 ));
      this.metaIds  = new EDynArray( subr.getArg( 4 ));
      this.metaPrompts = new EDynArray( subr.getArg( 5 ));
      this.metaViews  = new EDynArray( subr.getArg( 7 ));
      this.dataValues = new EDynArray( subr.getArg( 8 ));
      this.metaDates = new EDynArray( subr.getArg( 9 ));

      this.zoneSheets = new EDynArray( subr.getArg( 10 ));
      this.metaDicts = new EDynArray( subr.getArg( 11 ));
      this.metaTypes = new EDynArray( subr.getArg( 12 ));
      this.metaCurrent = new EDynArray( subr.getArg( 13 ));

      this.associatedProductId = subr.getArg( 14 );
      // The product-related buttons and menu items are enabled from this flag through
      // updateButtonStates().
      this.hasAssociatedProduct = (this.associatedProductId != null && !this.associatedProductId.isEmpty());
      return true;
    }



    /* (non-Javadoc)
     * @see com.obnedor.ExtendedPane#getExternalMenus()
     */
    @Override
    public Component[] getExternalMenus() {
        // The menus are built on first request and then reused.
        if( menus == null ) {
            buildMenus();
        }
        return menus;
    }






    /**
     * Returns whether changes have been saved, unsynced or deleted in this window
     *
     * @return boolean true if changes have been made, false otherwise
     */
    public boolean getActualChangesMade() {
        return actualChangesMade;
    }



    /* (non-Javadoc)
     * @see com.obnedor.ExtendedPane#hasExternalMenus()
     */
    @Override
    public boolean hasExternalMenus() {
        return true;
    }


    /**
     * Lets initialize all our class level variables
     */
    private void init() {

        // Check authority.  If they may edit     
        if ( canEdit == true ) {
            // Authorization can only switch editing off. A viewOnly window is never made editable.
            canEdit = checkAuthKey();
        }   

        hasAssociatedProduct = false;
        actualChangesMade = false;

    }




    /*
     * (non-Javadoc)
     * @see com.obnedor.ContentPane#initContent()
     */
    @Override
    public void initContent() {

        // Without add-on 25 the window closes before any component is built.
        if ( ! AddOnProducts.isAddOnEnabled( 25 ) ) {
            EclipseOptionPane.showErrorMessage( "no_addon", this, "You do not have access to this addon product." );
            closeWindow( false );
            return;
        }

        Container produtIDPanel = createProductInputPanel();
        setLayout(new BorderLayout());
        add(produtIDPanel, BorderLayout.NORTH);

        pdwTable = createDataTable();
        add(pdwTable.getPageableScrollContainer(), BorderLayout.CENTER);

        add(createStatusBar(pdwTable), BorderLayout.SOUTH);

        // This must run after createProductInputPanel(), because it enables updateButton.
        setChangesMade(false);
    }



    /**
     * A field in a panel this window has changed.
     *
     */
    @Override
    public void inputValueChanged( InputChangeEvent evt ) {
        Object source = evt.getSource();

        if( source.equals( productField ) ) {
            String id = productField.getID();
            // An id is loaded only when it is not empty. A failed load leaves the previous data on
            // screen.
            if( id != null && !id.isEmpty() && this.getData( id ) == true ) {
                updateInterface();
                buildTableData(PDWDataViewer.DATE_FILTER_CURRENT, "All" );
            }
        } else if( source.equals( dateFilterInput )|| source.equals( viewFilterInput ) ) {
            int pickDate;
            try {
                // The date filter id is a whole number: 0 for current, -1 for all, or a PDW date.
                pickDate = Integer.valueOf(dateFilterInput.getID());
            } catch ( NumberFormatException ex ) {
                pickDate = PDWDataViewer.DATE_FILTER_ALL;
                // A non-numeric entry falls back to the second date entry. After updateInterface()
                // that entry is -1, labeled "All", which matches DATE_FILTER_ALL.
                if( effectiveDates != null ) {
                    dateFilterInput.setValue(effectiveDates.get(2).toString(), formattedEffectiveDates.get(2).toString());
                }
            }


            buildTableData(pickDate, viewFilterInput.getID() ); 
        }
    }




    /**
     * Records an edited PDW data value so it can be saved later.
     */
    @Override
    public void inputValueChanged( TableInputChangeEvent evt ) {

        // evt.getColumn() is compared with the TABLE_VALUE constant, so the column order must stay
        // aligned with it.
        if( evt.getColumn() == TABLE_VALUE ) {

            int row_index = this.getDataIndex( evt.getRow());
            String newDisplayString = evt.getNewID();
            // Each real edit appends one entry. Editing the same row twice adds two entries, and
            // both are sent in list order.
            if (! evt.getOldID().equals(newDisplayString)) {
                String[] params = new String[4];
                params[META_DATA_INDEX] = newDisplayString;
                params[META_IDS_INDEX] = this.metaIds.get(row_index).toString();
                params[ZONE_SHEETS_INDEX] = this.zoneSheets.get(row_index).toString();
                params[META_DATES_INDEX] = this.metaDates.get(row_index).toString();
                this.changes.add(params);
                setChangesMade(true);
            }
        }
    }



    /**
     *
     * Save all the changes made on the screen to PDW catalog
     *
     * @return true if there were no abnormal failures, else false
     *
     */
    private boolean saveChanges() {

        // The method stops early only when there are no changes and editing is not allowed.
        // Otherwise the save is sent, even with an empty list.
        if (this.changes.size() == 0 && canEdit == false) {
            return false;
        } 

        int i;

        // JAVA.PDW.SAVE takes six parallel multivalued arguments, one value position per change.
        // For two changes, each argument has values at positions 1 and 2, all with the same PDW id
        // and user string.
        EDynArray[] args = { new EDynArray(), new EDynArray(), new EDynArray(), new EDynArray(), new EDynArray(), new EDynArray() };

        int count = this.changes.size();
        String userString = "USER:" + (UserInformation.getField(Initials.NAME)).toString();
        String PDWId = this.saveId;

        int arg_i = 1;
        for( i = 0; i < count; i++ ) {
            String[] change = this.changes.get(i);
            args[0].set( arg_i, PDWId );
            args[1].set( arg_i, change[META_DATES_INDEX] );
            args[2].set( arg_i, change[META_IDS_INDEX] );
            args[3].set( arg_i, change[META_DATA_INDEX] );
            args[4].set( arg_i, userString);
            args[5].set( arg_i++, change[ZONE_SHEETS_INDEX] );
        }
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.PDW.SAVE", args.length );
        for( i=0; i<args.length; i++ ) {
            subr.setArg( i, args[i] );
        }

        try {
            subr.call();
        } catch ( Exception ex ) {
            LOGGER.error("Could not call JAVA.PDW.SAVE", ex);
            EclipseOptionPane.showErrorMessage("unable_to_save_data", this, "Unable to save your changes to this PDW item.  The cause was a failure to call JAVA.PDW.SAVE.");
            return false;
        }

        // After a successful save, the update button is disabled and the window reports that it
        // changed data.
        setChangesMade(false);
        actualChangesMade = true;
        return true;
    }



    /**
     * 
     * Indicates whether changes have been made anywhere in this window.
     *
     * @param changesHaveBeenMade
     * @return none, the global changesMade is set to the value passed in
     */
    private void setChangesMade(boolean changesHaveBeenMade) {
        changesMade = changesHaveBeenMade;
        // updateButton must exist before this is called, so it cannot run before initContent().
        updateButton.setEnabled(changesMade);
    }






    /**
     * Unsyncs the PDW catalog entry from its associated product.
     *
     *@param none
     *@return none
     */
    private void unsyncProduct() {
        EclipseSubroutine subr = new EclipseSubroutine("PDW.UNSYNC.PRODUCT", 3);
        subr.setArg(0, associatedProductId);
        subr.setArg(1, productField.getID());
        try {
            subr.call();
        } catch ( Exception ex ) {
            // If the call throws, argument 2 is still read below, and the flags are updated when
            // it is empty.
            LOGGER.error("Failed call to PDW.UNSYNC.DATA:" + associatedProductId + " to PDW:" + productField.getID());
            EclipseOptionPane.showErrorMessage("failed_to_sync", this, "There was a failure while unsyncing PDW data.\nAdditional information:" + ex.getMessage());
        }

        String errorMessage = subr.getArg(2);
        if( errorMessage != null && !errorMessage.isEmpty() ) {
            EclipseOptionPane.showErrorMessage( "unsync_failed", this, "Unable to unsync the PDW catalog entry '" + productField.getID() + "' from the product '" + associatedProductId + "'.  The subroutine PDW.UNSYNC.PRODUCT says:" + errorMessage );
            return;
        }

        // Update our local member attributes
        hasAssociatedProduct = false;
        updateButtonStates();
        actualChangesMade = true;
    }



    /**
     * Toggle the enable state of the Unsync and Open Product buttons and their menu items.
     *
     *@param none
     *@return none
     */
    private void updateButtonStates() {

        // Tool Bar Buttons
        productButton.setEnabled(hasAssociatedProduct);
        unsyncButton.setEnabled(canEdit && hasAssociatedProduct);

        // Menu items that require an associated product being non null.
        for( int i=0; i<menuItemsToEnable.length; i++) {
            // menuItemsToEnable must be filled by buildMenus() before this runs.
            menuItemsToEnable[i].setEnabled( hasAssociatedProduct );
        }
    }



    /**
     * Refreshes the view and date filters, the product id and the button states for the loaded data
     *
     */
    private void updateInterface() {
        // The views are copied, so flattening and sorting do not change metaViews, which the row
        // filter uses.
        EDynArray displayMetaViews = new EDynArray(this.metaViews);

        // A field's view list is nested, so it is flattened into one list before distinct names
        // are taken.
        displayMetaViews = Tools.flatten(displayMetaViews, '\u00fe');

        displayMetaViews = PDWDataViewer.sortArray( displayMetaViews);

        // "All" is placed first and becomes the initial view, which buildTableData() treats as no
        // view filter.
        displayMetaViews.insert(1, "All");
        DataValidation viewsValidation = new DataValidation(displayMetaViews.lower(1));
        viewFilterInput.setValidation(viewsValidation);
        viewFilterInput.setValue(displayMetaViews.get(1).toString());

        // Inserting at the front shifts the loaded dates back by two. Position 1 becomes 0
        // (current) and position 2 becomes -1 (all), matching DATE_FILTER_CURRENT and
        // DATE_FILTER_ALL.
        effectiveDates.insert( 1, 1, 000 );
        effectiveDates.insert( 1, 2, -1 );

        // The labels are inserted in the same positions as the ids, so the two lists stay parallel
        // for DataValidation.
        formattedEffectiveDates.insert( 1, 1,"Current" );
        formattedEffectiveDates.insert( 1, 2, "All" );

        dateFilterInput.setValidation(new DataValidation(effectiveDates, formattedEffectiveDates));
        dateFilterInput.setValue( effectiveDates.get(1, 1).toString(), formattedEffectiveDates.get(1, 1).toString() );

        if( hasAssociatedProduct == true ) {
            eclipseProductId.setValue(this.associatedProductId);
        } else {
            eclipseProductId.setValue("");
        }

        // Loading an item drops any unsaved edits recorded for the item shown before.
        changes.clear();

        updateButtonStates();

    }

    private EclipseStatusBar createStatusBar(EclipseTable table) {
        EclipseStatusBar sbar = new EclipseStatusBar();

        sbar.add(new JLabel(), .75);
        sbar.add(table.getLineInfoComponent(), .25);

        return sbar;
    }




    /*
     * Rows whose META id is 0 are not editable.
     */

    /* (non-Javadoc)
     * @see com.obnedor.table.EditabilityVerifier#verifyEditability(int, int)
     */
    @Override
    public boolean verifyEditability( int row, int col ) {   // Column we don't care, just row.
        // The id is compared with the string "0". Rows with that meta id are read-only in every
        // column.
        if ( metaIds.get(getDataIndex(row)).equals("0") ) {
            return false;
        }

        return true;
    }

    /**
     * Prompt the user to save any unsaved changes; returns true if they
     * don't want to save or they save successfully, and false if they
     * canceled the prompt or the save failed.
     *
     */
    @Override
    public boolean windowCloseAllowed() {
        if( changesMade ) {
            // 0 cancels the close, 1 closes without saving, and 6 saves and closes only if the
            // save succeeds. Any other result allows the close.
            switch( EclipseOptionPane.showSaveDialog( this ) ) {
            case 0:
                return false;
            case 1:
                return true;
            case 6:
                return saveChanges();
            }
        }
        return true;
    }
}
