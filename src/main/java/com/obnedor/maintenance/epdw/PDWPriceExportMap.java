package com.obnedor.maintenance.epdw;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * First window for PDW Price Export Map Maintenance
 *
 */
public class PDWPriceExportMap   extends ContentPane implements ActionListener, MouseListener, InputChangeListener,
        TableInputChangeListener, TableRowListener, DeleteabilityVerifier
{ 

    private static final long serialVersionUID = 1L;
    /**
     * Constructor
     */
	public PDWPriceExportMap()
	{
		super( "PDW Price Export Map" );
	}	

	/**
	 *  Executed when EMenuItem selected
	 */
	 public void actionPerformed(ActionEvent ev)
	 { 
		String cmd = ev.getActionCommand(); 
		if ( cmd.equals("View")   ) openPriceSheet(false);		
        else if ( cmd.equals("Select") ) selectCriteria();
        else if ( cmd.equals("Delete") ) table.deleteRow(table.getSelectedRow());
        else if ( cmd.equals("Edit") ) openPriceSheet(true);
        else if ( cmd.equals("Exit") ) closeWindow();
        else if ( cmd.equals("Add Map") ) table.insertRow(table.getSelectedRow());
	 }
	 
	 /**
	 * Private method which is launched when the price sheet needs to be opened
	 * @param editable
	 */
	 private void openPriceSheet(boolean editable)
	 {
	    // Table rows and columns are 1-based in the EDynArray, hence the +1 on both the selected
	    // row and TABLE_ID.
	    String mapId = table.getData().toString(table.getSelectedRow()+1, TABLE_ID+1, 1);
        //  Open secondary maintenance screen
        PDWPriceSheetMaint meta = new PDWPriceSheetMaint(mapId, ! editable, false);
        EclipseWindowController.showDialog(this, meta, true);
        // Reloads after the dialog closes so edits made in the price sheet screen show in the
        // grid.
        loadTableData();
	 }
	 
	 /**
	  * Return external menu(s) that the Maintenance Controller
	  *   will append to its menubar(s)
	  * @return EMenu[]
	  */
	 public Component[] getExternalMenus()
	 { 
	   EMenu[] menus= new EMenu[1];
	   menus[0] = new EMenu("File", 'F'); 
	   menus[0].add(addItem);
	   menus[0].add(viewItem);
	   menus[0].add(editItem);
	   menus[0].add(deleteItem);
	   menus[0].addSeparator();
	   menus[0].add(selectItem);
	   menus[0].addSeparator();
	   menus[0].addExitItem(this);
	   
	   return menus;
	 }
	 /**
	  * Return true because this content covers all of the required
	  * "Save", "New", etc. "File Menu" options in getExternalMenus method
	  * on the Maintenance Controller.
	  */
	 public boolean hasExternalMenus()
	 { return true; }
	 /**
	  * Return array of File menu menu items that will be added to
	  * the maintenance controller's file menu.
	  * @return EMenuItem[]
	  */
	 public EMenuItem[] addAdditionalFileMenuItems() 
	 { 
	 	return( new EMenuItem[] { editItem, addItem, viewItem, deleteItem, selectItem } );
	 }
	  /**
	   * Returns the report title
	   * */
	  public String getReportTitle()
	  { return("PDW File Extract Utility"); }
	  
		/**
		 * Executed when we receive the frameOpened event.
		 * No need to continue if the user is missing authorization.
		 */
		public void frameOpened(EclipseFrameEvent evt) 
		{   
	        // Attribute 2 is read as the yes/no authorization flag and attribute 1 as the message
	        // shown when it is false.
	        EDynArray pdwAuth = PDWTools.checkAuth();
	        if( ! pdwAuth.toBoolean(2) )
	        {   
	            EclipseOptionPane.showErrorMessage( "no_auth", this, pdwAuth.toString(1) );
	            closeWindow( false );
	            return;
	        }
	        // Order matters: valOptions must be filled before selectCriteria builds its validated
	        // inputs, and selOptions must be set before loadTableData passes it to the select
	        // subroutine.
	        initData();
	        selectCriteria();
	        loadTableData();
	
		}   // END frameOpened 
		
	    /**
		 * Pre-: none.
		 * Post: priceLines and valOptions are populated.
		 */
        private void initData()
        {
            // Reset first so priceLines is an empty array, not a stale one, if the subroutine call
            // fails.
            priceLines = new EDynArray();
            EclipseSubroutine sub = new EclipseSubroutine("EPDW.PRICE.MAP.INIT", 2);
            try
            {
                sub.call();
                priceLines = new EDynArray(sub.getArg(0));
                valOptions = new EDynArray(sub.getArg(1));
            }
            catch(Exception ex)
            {
                // On failure priceLines stays empty and valOptions keeps whatever initContent set,
                // so the selection dialog still opens.
                LOGGER.error("Failure to call EPDW.PRICE.MAP.INIT", ex);
            }
	    }   // END initData
		  
		  
		/** Initialize Screen */
		 public void initContent()
		 { 

            addItem = new EMenuItem("Add Map");
            addItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, false));
            addItem.addActionListener(this);
            viewItem = new EMenuItem("View");
            viewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK, false));
            viewItem.addActionListener(this);
            editItem  = new EMenuItem("Edit");
            editItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK, false));
            editItem .addActionListener(this);
            deleteItem  = new EMenuItem("Delete");
            deleteItem.setMnemonic('D');
            deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK, false));
            deleteItem.addActionListener(this);
            selectItem = new EMenuItem("Select");
            selectItem.setMnemonic('S');
            selectItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
            selectItem.addActionListener(this);
            mapData = new EDynArray();
            selOptions = new EDynArray();
            valOptions = new EDynArray();
            
            setLayout(new BorderLayout());
            add( buildTable(), BorderLayout.CENTER);
            
		} // END initContent
		
        /**
         * Used to create the map table with its popup items and status bar.
         * 
         */

        private Component buildTable()
        {
            // Array length is TABLE_LAST_UPD + 1, so the TABLE_* constants must stay contiguous
            // from 0 with TABLE_LAST_UPD as the highest.
            EclipseTableColumn[] cols = new EclipseTableColumn[TABLE_LAST_UPD + 1];

            cols[TABLE_ID] = TableColumnFactory.createInputTableColumn("ID", null, 12, false, false, false, 30);
            cols[TABLE_LINE] = TableColumnFactory.createInputTableColumn("Line", null, 12, false, false, false, 30);
            cols[TABLE_PRICE_SHEET] = TableColumnFactory.createInputTableColumn("Price Sheet", null, 12, false, false, false, 30);
            cols[TABLE_DISC_CLASS] =TableColumnFactory.createInputTableColumn("Discount Class", null, 12, false, false, false, 30);
            cols[TABLE_LAST_UPD] = TableColumnFactory.createDateColumn("Last Updated", false);

            TableView[] views = new TableView[1];
            // The default view lists 1-based column numbers and leaves out Last Updated, so that
            // column is not shown in this view.
            views[0] = new TableView("Default", new int[] { TABLE_ID + 1, TABLE_LINE + 1, 
                TABLE_PRICE_SHEET + 1, TABLE_DISC_CLASS + 1});
            viewManager = new DefaultViewManager(cols, views, this);
            
            // Every grid edit and row add or delete is routed back to this class through the
            // listeners and verifier registered below.
            table = new EclipseTable(viewManager, true, false);
            table.addTableInputChangeListener(this);
            table.setEnterToTabMap();
            table.addTableRowListener(this);
            table.addMouseListener(this);

            // DeleteabilityVerifier to handle row delete
            table.setDeleteabilityVerifier(this);
            
            // View
            EMenuItem cDataItem = new EMenuItem("View");
            // These popup items reuse the "View" and "Edit" commands, so actionPerformed handles
            // them exactly like the File menu items.
            cDataItem.setParentPane(this);
            cDataItem.addActionListener(this);
            cDataItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
            table.addPopupItem(cDataItem, false, false);
            // Edit
            EMenuItem vDataItem = new EMenuItem("Edit");
            vDataItem.setParentPane(this);
            vDataItem.addActionListener(this);
            vDataItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
            table.addPopupItem(vDataItem, false, false);

            // Status bar
            JPanel outPanel = new JPanel(new BorderLayout());
            outPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
            outPanel.add(createStatusBar(table), BorderLayout.SOUTH);

            return (outPanel);
        }
        /**
		 * This method is called to create the selection criteria dialog box
		 */
        protected void selectCriteria()
        {
            // Starts empty each time; only fields the user filled are set, so clearing every field
            // yields an empty criteria array.
            EDynArray selectCriteria_ = new EDynArray();

            InputField priceLineInput = new InputField("", new DataValidation(valOptions.toString(1)), 35, true);
            InputField priceSheetInput = new InputField("", new DataValidation(valOptions.toString(2)), 35, true);
            InputField discountInput = new InputField("", new DataValidation(valOptions.toString(3)), 35, true);
            priceLineInput.setValue(selOptions.toString(1));
            priceSheetInput.setValue(selOptions.toString(2));
            discountInput.setValue(selOptions.toString(3));
            InputPanel ip_selCrit = new InputPanel();
            ip_selCrit.add("Price Line", priceLineInput);
            ip_selCrit.add("Price Sheet", priceSheetInput);
            ip_selCrit.add("Discount Class", discountInput);

            // Show input panel
            int ret_val = EclipseOptionPane.showConfirmDialog("selectCriteria", this, ip_selCrit, "Selection Criteria",
                    JOptionPane.OK_CANCEL_OPTION);

            // 3 = OK
            if (ret_val == EclipseOptionPane.OK_OPTION)
            {
                if (!priceLineInput.getID().equals(""))
                    selectCriteria_.set(1, priceLineInput.getID());
                if (!priceSheetInput.getID().equals(""))
                    selectCriteria_.set(2, priceSheetInput.getID());
                if (!discountInput.getID().equals(""))
                    selectCriteria_.set(3, discountInput.getID());

                // Only load data if selections have changed
                if (!selectCriteria_.equals(selOptions))
                {
                    selOptions = selectCriteria_;
                    loadTableData();
                    // The label is cleared only when no criterion is set at all.
                    if (selOptions.deflateTableData(false).toString().isEmpty())
                        eLabel_selected.setText("");
                    else
                        eLabel_selected.setText("Selection Applied");
                }
            }
        }   // END selectCriteria
		  
		  
		  
		  /**
		   * Subroutine executed depending on value of evt.getType():<br>
		   * 1 (deleted row): Deletes the map with the id from
		   * evt.getRowData().toString(TABLE_ID+1,1)
		   * 0 (added row): get the line from the user, insert the row with
		   * that line, then show the PDWPriceSheetMaint dialog  
		   * */  
		 public void tableRowChanged( TableRowEvent evt ) 
		 {
		        // Type 1 is a deleted row and type 0 an added row; other event types are ignored.
		        if(evt.getType() == TableRowEvent.ROW_DELETED) { // deleted row: delete it from the database

		            // The ID is read from the row data carried by the event.
		            String mapId = evt.getRowData().toString(TABLE_ID + 1, 1);
		            EclipseSubroutine sub = new EclipseSubroutine("PDW.UPDATE.RECORD", 7);
		            // Only arguments 0, 2 and 6 are set; the others are passed unset.
		            sub.setArg(0, "PDW.PRICE.SHEETS");  
		            sub.setArg(2, mapId);
		            sub.setArg(6, true);
		            try
		            {
		                sub.call();
		            }
		            catch(Exception ex)
		            {
		                LOGGER.error("Failure to call PDW.UPDATE.RECORD", ex);
		                // On failure the row is already gone from the grid, and the table is not
		                // reloaded here.
		                return;
		            }
		            
		        } else if (evt.getType() == TableRowEvent.ROW_INSERTED) { // add row
		            // get line from user
		            InputField mapField = new InputField("new_map", new DataValidation(priceLines), 10, true);
		            String newLine = EclipseOptionPane
		                .showInputDialog("new_record", this, "Price Line", mapField).toString(1, 1);

		            // An empty or cancelled answer removes the placeholder row that insertRow just
		            // added.
		            if (!Tools.uniBoolean(newLine)) {
		                table.deleteRow(evt.getRow(), false);
		                return;
		            }

		            String psdcId = "";
		            // The default map has no sheet list to pick from, so its ID is built by hand
		            // as line~sheet~class; for example *DEFAULT*~S1~C2.
		            if (newLine.equalsIgnoreCase("*DEFAULT*")) {

		                // show option panel for select criteria
		                InputField priceSheetInput = new InputField("", null, 12, true);
		                InputField discountInput = new InputField("", null, 10, true);
		                InputPanel ip_selCrit = new InputPanel();
		                ip_selCrit.add("Price Sheet", priceSheetInput);
		                ip_selCrit.add("Discount Class", discountInput);

		                int ret_val = EclipseOptionPane.showConfirmDialog("newDefault", this, ip_selCrit,
		                        "Create New Default Price Map", JOptionPane.OK_CANCEL_OPTION);

		                if (ret_val == EclipseOptionPane.OK_OPTION) {
		                    psdcId = newLine + "~" + priceSheetInput.getID() + "~" + discountInput.getID();
		                } else {
		                    // dialog cancelled: drop the new row
		                    table.deleteRow(evt.getRow(), false);
		                    return;
		                }

		            } else {
		                EclipseSubroutine sub = new EclipseSubroutine("EPDW.PRICE.GET.PSDC.LIST", 7);
		                EDynArray psdcList = new EDynArray();
		                sub.setArg(0, newLine);

		                try
		                {
		                    // Only argument 2 is read as the list of sheet IDs for the chosen
		                    // line.
		                    sub.call();
		                    psdcList = new EDynArray(sub.getArg(2));
		                }
		                catch(Exception ex)
		                {
		                    LOGGER.error("Failure to call EPDW.PRICE.GET.PSDC.LIST ", ex);
		                    return;
		                }

		                MenuTableDialog mtd = new MenuTableDialog(this, "Sheet IDs", psdcList, psdcList);
		                mtd.showDialog();
		                // The first three characters of the selected entry are dropped to get the
		                // map ID.
		                psdcId = mtd.getSelectedID().substring(3);
		            }

		            // The ID column is pulled out of the grid and searched; a match means this map
		            // already exists, so the new row is dropped.
		            if (Tools.locate(psdcId, table.getData().transpose().get(TABLE_ID+1).raise(1).deflateTableData(false), 1) > 0) {
		                EclipseOptionPane.showErrorMessage("mapExists", this, "Export Map ID already exists.");
		                table.deleteRow(evt.getRow(), false);
		                return;
		            }

		            // The ID is split on "~", and TABLE_PRICE_SHEET and TABLE_DISC_CLASS are used
		            // as the field positions; for line~S1~C2, field 2 gives S1 and field 3 gives
		            // C2.
		            String sheet = Tools.field(psdcId,"~",TABLE_PRICE_SHEET);
		            String discClass = Tools.field(psdcId,"~",TABLE_DISC_CLASS);

		            table.setValueAtAbsolute(psdcId, evt.getRow(), TABLE_ID);
		            table.setValueAtAbsolute(newLine, evt.getRow(), TABLE_LINE);
		            table.setValueAtAbsolute(sheet, evt.getRow(), TABLE_PRICE_SHEET);
		            table.setValueAtAbsolute(discClass, evt.getRow(), TABLE_DISC_CLASS);
		            // The last updated column is stamped with the host date, not the local machine
		            // date.
		            table.setValueAtAbsolute(ToolsDateTime.getHostDate(), evt.getRow(), TABLE_LAST_UPD);

		            // show the sheetMaint screen
		            PDWPriceSheetMaint meta = new PDWPriceSheetMaint(psdcId, false, true);
		            // Opened editable and flagged as new, so the sheet screen handles the first
		            // save of the map.
		            EclipseWindowController.showDialog(this, meta, true);

		        }
		 }  // end tableRowChanged
		  
		  
		  /**
		   *  Populate the table field with the map records
		   *  matching selOptions.
		   */
		  private void loadTableData()
		  { 
            // selOptions is passed whole, with empty positions, and argument 1 is read back as the
            // matching records.
            EclipseSubroutine sub = new EclipseSubroutine("EPDW.PRICE.MAP.SELECT", 3);
            sub.setArg(0, selOptions);
            try
            {
                sub.call();
                mapData = new EDynArray(sub.getArg(1));
            }
            catch(Exception ex)
            {
                LOGGER.error("Failure to call EPDW.PRICE.MAP.SELECT", ex);
                // On failure the grid keeps its previous contents.
                return;
            }

            // The records come back one field per attribute and are transposed into one row per
            // map for the grid.
            table.setData(mapData.transpose());
		  }
	/**
	 * Called first, to determine whether to continue with the "Delete"
	 * operation.  Return true to delete, false to cancel.
	 * @param row the table row on which delete was selected
	 */
	public boolean verifyDeleteability(int row) 
	{   
	    // give warning if trying to delete DEFAULT row
	    String rowValue = table.getData().toString(row + 1, TABLE_ID + 1);
	    // *DEFAULT* can never be deleted through the grid.
	    if(rowValue.equals("*DEFAULT*"))
	    {   EclipseOptionPane.showErrorMessage( "defaultDelete", this, "You Cannot Delete the *DEFAULT* Map" );
	        return false; 
	    }

	    // otherwise confirm unless the row is empty
	    else if(!rowValue.isEmpty())
	    {   
	        // A blank row, such as a placeholder that was never filled, is deleted without asking.
	        int ans =   EclipseOptionPane.showConfirmDialog
	                (
	                        "deleteRow", 
	                        this, 
	                        "Delete Price Map " + table.getData().get(row + 1, TABLE_ID + 1) + " ?" );
	        // The dialog returns 3 for OK, as in the selection dialog; any other answer keeps the
	        // row.
	        if( ans != EclipseOptionPane.OK_OPTION ) return false;  // no delete
	    }
	    return true;
	} // end verifyDeleteability
		
    @Override
    public void mouseClicked(MouseEvent e)
    {   if(e.getClickCount() == 2)
        {   EclipseThreadWorker doRun = new EclipseThreadWorker()
            {
                @Override
                protected Void run()
                {   openPriceSheet(false);
                    return null;
                };
            };
            // The sheet screen is opened through a thread worker tied to this pane instead of
            // directly in the mouse event.
            doRun.runWithContentPane( this );
        }
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {   
    }

    @Override
    public void mouseExited(MouseEvent e)
    {   
    }

    @Override
    public void mousePressed(MouseEvent e)
    {   
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {   
    }

    /** Create the EclipseStatusBar */
    protected EclipseStatusBar createStatusBar(EclipseTable tName)
    {
        eLabel_selected = new ELabel( "selectedLabel" );
        eLabel_selected.setForeground( Color.red );
        EclipseStatusBar bar = new EclipseStatusBar();
        // The weights 0.60, 0.25 and 0.15 add up to 1, giving the share of width for each part.
        bar.add( "", new JLabel(""), 0.60 );
        bar.add( "", eLabel_selected, 0.25 );
        bar.add( "", tName.getLineInfoComponent(), 0.15 );
        return(bar);
    }

    //MAIN VARIABLES
    private static final Logger LOGGER = Logger.getLogger( PDWPriceExportMap.class.getName() ); 
    //MAIN SCREEN COMPONENTS
    private EclipseTable table;      // The maintenance grid containing lines, maps and sheets
    private DefaultViewManager viewManager;

    //CLASS ATTRIBUTES
        
    private EDynArray mapData;  // dynArray of PDW Price Sheet Map records which correspond to selOptions.
    private EDynArray selOptions;  // selection criteria (<1:Price Line> <2:Price Sheet> <3:Discount Class>)
    private EDynArray valOptions;  // valid values for <1:Price Line> <2:Price Sheet> <3:Discount Class>
    
    private EDynArray priceLines;  // valid values for PDW Price Line ID

    private EMenuItem editItem;
    private EMenuItem addItem;
    private EMenuItem viewItem;
    private EMenuItem deleteItem;
    private EMenuItem selectItem;
    
    private ELabel eLabel_selected;

    //CONSTANTS	
    private static final int TABLE_ID   = 0;	// mapId
    private static final int TABLE_LINE = 1;	// Price Line
    private static final int TABLE_PRICE_SHEET = 2;	// Price Sheet
    private static final int TABLE_DISC_CLASS = 3;	// Discount Class
    private static final int TABLE_LAST_UPD = 4;	// Last Updated
    
}  // END of class PDWPriceExportMap
