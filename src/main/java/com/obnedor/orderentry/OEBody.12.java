package com.obnedor.orderentry;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseMinimizablePane;
import com.obnedor.EclipseMinimizeEvent;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.dnd.OEClipboardExportFlavor;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OEView;
import com.obnedor.files.OrderTools;
import com.obnedor.files.UET;
import com.obnedor.inputs.OrderEntryProductValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.plans.TractHousingPlanMaintenance;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Desktop;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.event.ListSelectionListener;

public class OEBody extends OETabPanel implements ListSelectionListener,
        EditabilityVerifier, CellChangeNotifier, ActionListener, TableInputChangeListener, TableRowListener, EclipseMinimizeListener
{
	private static final String CLASS_NAME = OEBody.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    private static final String ADDITIONAL_KEY = "ADDL";
    private static final String LDIDS_KEY = "LDIDS";
    private static final String FLAGS_KEY = "LI_FLAGS";
    private static final String QTY_BREAKS = "QTY.BREAKS";

    private static final EDynArray MESSAGE_RESET = new EDynArray(QTY_BREAKS);
    
    private OrderEntry order_entry;
    private EclipseTable table;
    private OrderViewManager view_manager;

    private EDynArray subs_entry_xref;
    private boolean last_help_value;
    
    private void doTractHousingPlanMaint()
    {
        Ledger ledger = order_entry.getLedger();
        String oid = ledger.getID();
        int gen = ledger.getGen();
        // The routine takes five arguments: order ID and generation in, then lot IDs, plan IDs and
        // plan names out at 2 to 4. The three lists are parallel by position.
        OESubroutine subr = new OESubroutine(ledger, "TRACT.GET.PLANS.ON.ORDER", 5);
        subr.setArg(0, oid);
        subr.setArg(1, gen);
        try
        {
            subr.call();

            EDynArray lotIDs = new EDynArray( subr.getArg(2) );
            EDynArray planIDs = new EDynArray( subr.getArg(3) );
            EDynArray planNames = new EDynArray( subr.getArg(4) );
            int loc;

            if( lotIDs.dcount() > 0 )
            {
                
                // Plan names serve as both the IDs and the labels in the menu. The chosen name is
                // then looked up to find its position, and that position picks the lot and plan.
                // If two plans share a name, the first one always wins.
                MenuTableDialog menu_table = new MenuTableDialog( order_entry, "Lot Selection"
                        , planNames, planNames );

                menu_table.showDialog();
                if (menu_table.getSelectedRow() >= 0 )
                {
                    String planName = menu_table.getSelectedID();
                    loc = planNames.locate( planName, 1, 1);
                    if ( loc > 0 )
                    {
                        String plan_id = planIDs.toString( 1, loc );
                        String lot_id = lotIDs.toString( 1, loc );
                        TractHousingPlanMaintenance planMaint = new TractHousingPlanMaintenance( plan_id, oid, gen, lot_id );
                        EclipseWindowController.showDialog( order_entry, planMaint, true, true );
                    }
                }
            }
            else
            {   
                EclipseOptionPane.showConfirmDialog("no_tract_plan", order_entry, "No Tract Housing plans were found on this order.", getTitle(), 3, 4);
            }

        }
        catch( SessionException ex )
        {
            LOGGER.error("Unable to call TRACT.GET.PLANS.ON.ORDER on the host!", ex );
        }

    }

    private void doCustomerLineNumbers( int screenType )
    {
        // The status code is read for the current generation and passed to the line number dialog
        // as the operation type.
        String opType = order_entry.getLedger().getField(Ledger.STAT_CODE, order_entry.getLedgerGen().getGen());

        CustomerLineItemNumbers POLineNums = new CustomerLineItemNumbers(screenType, order_entry.getLedger(), false, false, opType );
        EclipseWindowController.showDialog(order_entry, POLineNums, true, true);
        // Every line item is redisplayed after the dialog closes, because customer line numbers
        // may have changed on any of them.
        redisplayAllLineItems();
    }

    private void doUpdateInput( int row, int upd_type, String new_value, int col, boolean help, boolean changed, String oldValue )
    {
        // The update data is positional. 1 holds the value, 2 the one-based column, 3 the help
        // flag, 4 the changed flag and 5 the old value.
        EDynArray upd_data = new EDynArray();
        upd_data.set( 1, new_value );
        upd_data.set( 2, col );
        upd_data.set( 3, help );
        upd_data.set( 4, changed );
        upd_data.set( 5, oldValue );
        doUpdateLineItem( row, upd_type, upd_data );
    }

    private void doProcessOrder( String new_ship_date )
    {
        Ledger order = order_entry.getLedger();
        String uet_data = "";
        OESubroutine subr;
        String name = "OE.PROCESS.ORDER";
        int varCount = 10;
        // Orders in mode "S" call the routine with an "S" prefix. The argument count is 10 either
        // way.
        if( order.getMode().equals( "S" ) )
        {
            name = "S" + name;
            varCount = 10;
        }
        try
        {
            subr = new OESubroutine( order, name, varCount, true );
            subr.setParentPane( order_entry );
            subr.setArg( 0, order.getID() );
            // The generation is passed as a string here. doTractHousingPlanMaint passes it as an
            // int.
            subr.setArg( 1, "" + order.getGen() );
            subr.setArg( 2, new_ship_date );
            subr.call();
            uet_data = subr.getArg( 3 );
        }
        catch( Exception e )
        {
            String msg = "Error encountered while calling " + name + ".";
            String addlInfo = ErrorLogDialog.showDialog( order_entry, msg, CLASS_NAME, e );
            LOGGER.error( msg, e, addlInfo );
            // The UET log still runs on failure, with empty data, so every process attempt gets
            // logged.
            uet_data = "";
        }
        UET.logProcessOrderUET(order_entry, order.getID(), new EDynArray(uet_data));
    }

    /**
     * This method is triggered when the user enters a value in the body 
     * table input field.
     * 
     * @param e TableInputChangeEvent
     */
    @Override
    public void inputValueChanged( TableInputChangeEvent e )
    {
        doTableInputChange( e );
    }

    /**
     * This method handles the field value change, and if valid, updates the 
     * caches and displays the change.  Note that in this method and those 
     * that it executes,  all row and column #'s start with zero.
     * 
     * @param e TableInputChangeEvent
     */
    private void doTableInputChange( TableInputChangeEvent e )
    {
        int row = e.getRow();
        int col = e.getColumn();
        boolean changed = true;
        String new_id = e.getNewID();
        String old_id = e.getOldID();
        LedgerGen ledger_gen = order_entry.getLedgerGen();
        // Row and column from the event are zero-based; the line item cache is one-based, so both
        // get one added. For example, table cell (0, 1) reads cache entry (1, 2).
        EDynArray old_value = ledger_gen.getLineItemData().get(row + 1, col + 1);
        // Field 1, value 1, subvalue 4 of the cell's cached data holds the view-only reason. An
        // empty reason means the cell may be edited.
        String vo_reason = old_value.toString( 1, 1, 4 );  // view only reason, if any
        if( col == 1 ) // product code
        {
            if( new_id.trim().equals( "" ) )
            {
                if( !old_id.equals( "" ) ) // make change the same as a cancel
                {
                    //this resets the table to it's previous display value (using this instead of
                    // doCancel because we only care about the one cell, not the whole row as
                    // in doCancel)
                    table.setValueAtAbsolute( old_id + "\u00FC" + e.getOldDisplayString(), e.getRow(), e.getColumn(), false );
                }
                // A blank product entry never reaches the update code. It either reverts to the
                // old product or, when there was none, leaves the row alone.
                return;
            }
            // An existing product is being replaced, so any substitute cross-reference kept for
            // this line's LDID is dropped. That keeps later lookups from matching the old product.
            if( !old_id.equals( "" ) )
            {
                String ldid = table.getAdditionalData( LDIDS_KEY , row).toString();
                LOGGER.debug( "Product desc has been overwritten, row " + row + ", LDID " + ldid );
                int pos = Tools.locate( ldid, subs_entry_xref, 1, 1 );
                if( pos > 0 )
                {
                    subs_entry_xref.delete( 1, pos );
                    LOGGER.debug( "Subs xref found at position " + pos + " and removed." );
                }
            }
        }
        // This check runs after the product-code cleanup above and before any update call. A
        // view-only cell is reverted and nothing is sent.
        if( !vo_reason.equals("") )
        {
            // Label Qty stays editable on Job Management orders.
            if( order_entry.getLedger().isJobMgmt() && table.getColumnName(col).equalsIgnoreCase( "Label Qty" ) )
            { // it's ok for this one
            }
            else
            {
                EclipseOptionPane.showErrorMessage( "viewOnlyWarning", order_entry, vo_reason );
                table.setValueAtAbsolute( old_value, row, col, false );
                return;
            }
        }
        if( col == 0 ) // quantity
        {
            if( new_id.equals( old_id ) )
            {
                return;
            }
            // Quantities that strip down to an empty string are treated as zero. A zero quantity
            // never goes through updateQuantityField.
            String check_id = Tools.stripZeroQtys( new_id );
            if( "".equals( check_id ) )
            {
                // entered 0 qty
                // prevent delete and revert back to original
                table.setValueAtAbsolute( old_id + "\u00FC" + e.getOldDisplayString(), row, col, false );
                table.selectCellAt( row, col );// move to quantity col.

                // The control record text decides the action. "Delete" deletes at once, "Prompt"
                // asks first, and anything else only reverts. A result of 3 from the confirm
                // dialog is taken as consent.
                EDynArray zeroQtyActionResult = Tools.readControlRecord( "OE.ZERO.QTY.ACTION" );
                if( zeroQtyActionResult.toString().contains( "Delete" )
                    || ( ( zeroQtyActionResult.toString().contains( "Prompt" ) )
                    && ( EclipseOptionPane.showConfirmDialog( "", order_entry,
                    "You are about to delete a line item, Continue?" ) == 3 ) ) )
                {
                    // changing the qty to 0 = item cancel.
                    deleteLineItem();
                }
                return;
            }
            else if( !check_id.equals( new_id ) )
            {
                new_id = check_id;
                table.setValueAtAbsolute( new_id, row, col, false );
            }
            // When the confirmation is declined, the cell goes back to its old ID and display
            // string.
            if( order_entry.confirmQOUpdate( old_id ) )
            {
                updateQuantityField( row, new_id );
            }
            else
            {
                table.setValueAtAbsolute( old_id + "\u00FC" + e.getOldDisplayString(), row, col, false );
            }
        }
        else if( col == 1 ) // product code
        {
            // Re-entering the same product sends no update, but the display is still refreshed and
            // focus goes back to the table.
            if( new_id.equals( old_id ))
            {
                displayInformation( false );
                displayInformationUpdateUI( order_entry.getLedger(), -1, false );
                table.requestFocus();
                return;
            }
            updateProductField( row );
        }
        else
        {
            if( new_id.equals( "" ) )
            {
                // An empty value is always sent with changed set to true, even when the old value
                // was empty too. Columns past the product code are passed one-based.
                updateInputField( row, "", col + 1, last_help_value, true, old_id );
            }
            else
            {
                if( Tools.isNumeric( new_id ) )
                {
                    double new_id_double = Tools.uniDouble( new_id );
                    double old_id_double = Tools.uniDouble( old_id );
                    // A numeric entry equal to the old value counts as unchanged only if the old
                    // value was non-empty and either non-zero or itself numeric. This keeps 0
                    // typed over blank or non-numeric text counted as a change.
                    if( ( new_id_double == old_id_double )
                            && ( !old_id.equals( "" ) )
                            && ( ( new_id_double != 0 )
                            || ( Tools.isNumeric( old_id ) ) ) )
                    {
                        changed = false;
                    }
                    OEView oe_view = ledger_gen.getOEView();
                    // The view's decimal places and conversion count give the scale of the stored
                    // value. When conv is greater than 0, the value is scaled by iconvMR.
                    // Otherwise oconvMR uses -conv. For example, 4 decimals with 2 conversions
                    // gives iconvMR(new_id, 2).
                    String veDecimal = oe_view.getField( OEView.DECIMAL_PLACES, col + 1 );
                    String veMRConv = oe_view.getField( OEView.CONVERSIONS, col + 1 );

                    if( !veDecimal.isEmpty() || !veMRConv.isEmpty() )
                    {
                        int decimal = Tools.uniInt( veDecimal );
                        int mr_conv = Tools.uniInt( veMRConv );
                        int conv = decimal - mr_conv;
                        new_id = conv > 0 ? Tools.iconvMR( new_id, conv )
                                : Tools.oconvMR( new_id, -conv );
                    }
                }
                updateInputField( row, new_id, col + 1, last_help_value, changed, old_id );
            }
        }
        // The help flag applies to one input only and is cleared after each handled change. The
        // early returns above skip this reset.
        last_help_value = false;
    }

    @Override
    public void tableRowChanged(TableRowEvent evt)
    {
        // Only event type 0 clears the active line item ID.
        if( evt.getType() == 0 )
        {
            order_entry.setActiveID("LINE_ITEM_ID", "");
        }
    }

    /**
     * Provides order entry screen access in default view.
     *
     * @return A reference to the parent window.
     */
    public OrderEntry getOrderEntry()
    {
        return order_entry;
    }

    /**
     * This method redisplays all entries on the existing ledger, using the
     * requested view.
     *
     * @param view A string containing a new view of the ledger.
     */
    protected void doSetView( String view ) 
    {
        // COE updates are suppressed while the view is downloaded and redrawn, then turned back
        // on. An exception in between would leave them suppressed.
        COEManager.getInstance().setUpdatesSuppressed(true);
        
        order_entry.getLedgerGen().downloadLineItemInfo( order_entry, view );
        displayInformation( false );
        view_manager.setCurrentView( view );
        displayInformationUpdateUI(order_entry.getLedger(), -1, true);
        //Set column width and whether column is shown based on configuration.
        table.refreshReportingDiscoveryListeners();

        COEManager.getInstance().setUpdatesSuppressed(false);
    }
    
    /**
     *  doPasteLines copies the line item values from the cache into the cache and display
     *
     * @param lines - copied lines
     */
    private void doPasteLines( OEClipboardExportFlavor.LineIDs lines )
    {
        OEClipboard.pasteLineItems( order_entry, lines.getLineIDs(), new EDynArray(),
                false, order_entry.getLedger(), new EDynArray());
        displayInformation( true );
        displayInformationUpdateUI(order_entry.getLedger(), -1, true);
    }

    /**
     * This method launches the preview version of routing control for the
     * current line item
     */
    private void doRoutePreview()
    {
        OESubroutine subr = null;
        try
        {
            String ldid = getSelectedLineItemID();
            LedgerDetail ld_array = LedgerDetail.readLedgerDetail(order_entry.getLedger().getID(), ldid);
            subr = new OESubroutine( order_entry.getLedger()
                    , "JAVA.OE.VS.INFO"
                    , 3 
                    , true
                    , ldid
                    , ld_array.getValue().toString() );
            subr.setParentPane( order_entry );
            OEVars oe_vars = getOEVars( table.getSelectedRow() );
            subr.setArg( 0, oe_vars );
            subr.call();
        }
        catch( Exception e )
        {
            String msg = "Error encountered while calling OE.VS.INFO";
            String addlInfo = ErrorLogDialog.showDialog( order_entry, msg, CLASS_NAME
                    , e );
            LOGGER.error( msg, e, addlInfo );
        }

        // A null subr means the constructor threw. If call() threw instead, subr is not null and
        // the arguments are still read.
        if( subr == null )
        {
            return;
        }

        EDynArray routeInfo = new EDynArray( subr.getArg( 1 ) );
        //the current implementation requires a subr param beyond the routeInfo param
        EDynArray routeMsg = new EDynArray( subr.getArg( 2 ) );

        String message;

        if( routeMsg.toString() .equals( "" ) )
        {
            message = "Price Branch : " +
                    routeInfo.get( 2, 1 ) + "\u00FE" +
                    "Ship Branch : " + routeInfo.get( 3, 1 ) + "\u00FE" +
                    "Vendor : " + routeInfo.get( 4, 1 ) +
                    "                ";

        }
        else
        {
            message =  routeMsg.toString() ;
        }

        EclipseOptionPane.showMessageDialog( "RouteInfo"
                , order_entry
                , message
                , routeInfo.get( 1, 1 ).toString() );


    }

    /**
     * This method launches the real-routing control for the current line item
     */
    private void doRoute()
    {
        try
        {
            int result = EclipseOptionPane.showYesNoCancelDialog( "RouteOrderQuestion", order_entry, "Route this order?"  );
            // A result of 6 is taken as Yes. Any other answer leaves the order unrouted.
            if( result == 6 )
            {
                OESubroutine subr = new OESubroutine( order_entry.getLedger(), "JAVA.VS.ROUTE.GEN", 1, true );
                subr.setParentPane( order_entry );
                OEVars oe_vars = getOEVars( table.getSelectedRow() );
                subr.setArg( 0, oe_vars );
                subr.call();
                doDisplayInformation();
            }
        }
        catch( Exception e )
        {
            String msg = "Error encountered while calling JAVA.VS.ROUTE.GEN";
            String addlInfo = ErrorLogDialog.showDialog( order_entry, msg, CLASS_NAME
                    , e );
            LOGGER.error( msg, e, addlInfo );
        }
    }

    /**
     * This method calls JAVA.GET.PRODUCT.IMAGE to get product image
     */
    private void openProductImage()
    {
        String pn = getSelectedProductID();
        // With no product selected, the host routine is never called. An empty URL from argument 3
        // also skips the browser.
        if (pn.isEmpty())
        {
            return;
        }
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.PRODUCT.IMAGE",4);
            subr.setArg(0, pn);
            subr.call();
                       
            String fullImageURL = subr.getArg(3);
            
            if (fullImageURL.isEmpty())
            {
                return;
            }
            
            // URI.create throws an unchecked IllegalArgumentException on a malformed URL. Neither
            // catch here handles it.
            URI uri = URI.create(fullImageURL);
            
            try
            {
                Desktop.getDesktop().browse(uri);
                
            }
            catch (IOException ex)
            {
                String message = "Unable to open website : "+fullImageURL;
                // Browser failures are reported to the user. Host call failures are only logged.
                EclipseOptionPane.showErrorMessage("web_error", order_entry, "Unable to open website : "+fullImageURL);
                LOGGER.error(message, ex);
            }            
           
        }
        catch (SessionException se)
        {
            String message = "Error calling JAVA.GET.PRODUCT.IMAGE on the host!";
            LOGGER.error(message, se);
        }   
    }
    
    /**
     * @param s - String product id
     */
    public void setInitProdID( String s )
    {
        init_prod_id = s;
    }

    /**
     * @return String product id
     */
    public String getInitProdID()
    {
        return init_prod_id;
    }
    
    /**
     * @param s - String line delivery id
     */
    public void setInitLDID( String s )
    {
        init_ldid = s;
    }

    /**
     * @return String line delivery id
     */
    public String getInitLDID()
    {
        return init_ldid;
    }
    
    /**
     * sets minimalwidth,there are some data should be show as readable
     * even with toggle pdi - expand/collapse button
     */
    private void calculateProductDescriptionColumnMinWidth()
    {
        // The column may not exist yet, so this is a no-op until it is set.
        if ( productDescriptionColumn == null ) 
        {
            return;
        }
        BufferedImage dummy = new BufferedImage(30, 30, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = dummy.getGraphics().getFontMetrics(table.getFont());
        
        String fooString = "This is a string to set a size for the column 00000WWWWW";
        Rectangle2D sampleBounds = metrics.getStringBounds(fooString, dummy.getGraphics());
        // The average character width comes from the sample string under the table font. The
        // minimum is 35 of those characters plus 50 pixels, plus the image size when images are
        // shown. For example, an 8-pixel average gives 8 * 35 + 50 = 330.
        int char_width = (int) (sampleBounds.getWidth() / fooString.length());
        int minWidth = char_width * 35;
        minWidth += 50;
        // extra room when the product image is shown
        if (show_prd_image)
        {
            minWidth += OrderTools.getProductImageSize(order_entry);
        }
        productDescriptionColumn.setMinWidth(minWidth);
    }

    /**
     * Minimize state changes need no handling here.
     *
     * @param evt EclipseMinimizeEvent
     */
    @Override
    public void stateChanged(EclipseMinimizeEvent evt)
    {
    }

    public EclipseMinimizablePane getInfoPanel()
    {
        return infoPanel;
    }

    private boolean last_oe_view_only = false;
    private boolean check_valid_shipment = true;
   
    private String init_prod_id = "";
    private String init_ldid = "";
   
    private EDynArray select_criteria;
    private ButtonGroup button_group = new ButtonGroup();

    private EMenuItem save_sort_menu;
    private EMenuItem restore_sort_menu;
    private EMenuItem quick_price_menu;
    private EMenuItem shp_br_menu_item;
    private EMenuItem directs_menu_item;
    private EMenuItem ship_dates_menu_item;
    private EMenuItem source_menu_item;
    private EMenuItem dts_menu_item;
    private EMenuItem nonstock_menu_item;
    private EMenuItem subtotal_menu_item;
    private EMenuItem pricing_menu_item;
    private EMenuItem merge_menu_item;
    private EMenuItem consolidate_menu_item;

    private ECheckBoxMenuItem auto_schedule_menu;
    private ECheckBoxMenuItem auto_sourcing_menu;
    private ECheckBoxMenuItem generationHighLightMenu;
    private ECheckBoxMenuItem rowSelectionHighlightMenu;
    private ECheckBoxMenuItem showGenInfo;

    private EMenu edit_menu;
    private EMenu copy_order;
    private EMenu lineitem_menu;
    private EMenu currency_menu;
    private EMenu change_mode;
    private EMenu imageSize;

    private boolean synop_view = false;

    /**
     * True: user will see product image on the table
     * False: user will not see product image on the table
     */
    private boolean show_prd_image = false;

    private EButton prod_desc_view;

    private ERadioButtonMenuItem exp_menu_item = new ERadioButtonMenuItem( "Expanded View of Line Items" );
    private ERadioButtonMenuItem syn_menu_item = new ERadioButtonMenuItem( "Synopsis View of Line Items" );
    private ERadioButtonMenuItem show_img_menu_item = new ERadioButtonMenuItem( "Show Product Image on Line Items" );
    private ERadioButtonMenuItem hide_img_menu_item = new ERadioButtonMenuItem( "Hide Product Image on Line Items" );

    private ECheckBoxMenuItem showProductHistory;
       
    private boolean stopActionDisplay = false;
    
    private OrderEntryProductValidation curr_val;

    private boolean virtual_supplier_ok=false;
    private EDynArray cutControl = new EDynArray();
    
    private EDynArray messageCache_actions = new EDynArray();
    private EDynArray messageCache_responses = new EDynArray();
   
    private boolean save_history_menu;
   
    private boolean collecting_history_data = false;
    private Object collectLock = new Object();
  
    /**
     * Volatile, because this row index may be written and read on different threads.
     */
    private volatile int load_history_data_for_row = -1;
    private OrderEntryMenuHandler orderEntryMenus;

    private Object lineItemUpdateLock = new Object();
    private ArrayList<AddLineItemData> remoteLines = new ArrayList<AddLineItemData>();
    private EDynArray overriddenLdids;

    private ArrayList<JMenuItem> jmMenusList = new ArrayList<JMenuItem>();

    private EclipseTableColumn productDescriptionColumn;
    private OEInfoBodyPanel infoPanel;
    private EDynArray liContactDetail = null;

    private static final int HIGHLIGHT_CURRENT = 1;
    private static final int HIGHLIGHT_OTHER = 2;
    private static final int HIGHLIGHT_SUBTOTAL = 3;
    private static final int HIGHLIGHT_COMMENT = 4;

    private boolean isUpdatingLineItem;
    private boolean displayOEPrompt = true;
    private boolean force_product_update;
    private String rstkPn;
    private boolean deleteRstkFeeLine;
    public String jobId;

    /**
     * Data class holding a line item to be added.
     */
    private class AddLineItemData
    {
       private  String pn;
       private  int qty;
       private  String um;
       private  String source;

        public AddLineItemData(String pn, int qty, String um, String source)
        {
            this.pn = pn;
            this.qty = qty;
            this.um = um;
            this.source = source;
        }


        public String getProduct()
        {
            return pn;
        }

        public int getQuantity()
        {
            return qty;
        }

        public String getUnitOfMeasure()
        {
            return um;
        }

        public String getSource()
        {
            return source;
        }
    }
}
