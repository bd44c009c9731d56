package com.obnedor.orderentry;
import com.obnedor.AddOnProducts;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.addon.quickship.QuickShipBrowser;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DateInput;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDateEditor;
import com.obnedor.table.EclipseDateRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.event.ListSelectionListener;

/**
 * Status tab of order entry: table display logic, editability checks,
 * menu construction and action handling.
 */
public class OEStatus extends OETabPanel implements EditabilityVerifier, 
						    ListSelectionListener, ActionListener, 
						    TableInputChangeListener {
    private static final Logger LOGGER = Logger.getLogger (CLASS_NAME);

    private EMenuItem    expediteViaMenu;
    private EMenuItem	popupExpediteViaMenu;

    private EMenuItem    delSched, all_avail;
    private EMenuItem    all_complete, shp_menu, cross_dock;
    private EMenuItem    procure, procure_confirm;
    private EMenuItem    dtsMenu;
    private EMenuItem	eliteExtraMenu;
    private int            inProcEditLvl;
    private OrderEntry     order_entry;
    private Ledger         order;
    private EclipseTable   table;
    private DefaultViewManager view_manager;
    private EMenu[]            menus;
    private String         mode;
    private boolean        closed_ok;
    private boolean        closed_via_ok = true;
    protected boolean      update_required;
    private boolean        recvGenOnly = false;

    @Override
    public boolean verifyEditability (int row, int col) {
	// A row with status 'X' can only be edited in column 2.
	if ((col != 2) && (getCurrentStatus (row) == 'X')) {
	    return false;
	}
	// View-only orders allow only column 3, unless this is the transfer case accepted by
	// editHajocaTransfer.
	if (order.isViewOnly() && (col != 3 && !editHajocaTransfer())) {
	    return false;
	}
	// Column 3 editability depends only on the per-row print flag, ignoring the other rules below.
	if (col == 3) {
	    return getPrintEditable (row);
	}
	boolean edit_ok = getEditable (row);
	boolean locked_dir = getLockedDirFlag (row);
	if (edit_ok) {
	    // Lock direct generations.
	    if (locked_dir && (col != 4 && col != 6 && col != 5)) {
		edit_ok  = false;
	    }
	    // Without closed_ok, mode S blocks status 'I' rows and mode P blocks status 'R' rows; with
	    // it, column 5 follows closed_via_ok.
	    if (!closed_ok) {
		if (order.getMode().equals ("S") && getCurrentStatus (row) == 'I') {
		    edit_ok = false;
		}
		else if (order.getMode().equals ("P") && getCurrentStatus (row) == 'R') {
		    edit_ok = false;
		}
	    } else if (col == 5) {
              edit_ok = closed_via_ok;
            }
            
	    // Job management direct sales orders allow only columns 4, 5 and 6, plus column 2 when the
	    // user may cancel such orders.
	    if(order.isJobMgmt() && order.isDirectSales()) {
		if(col != 4  && col != 6 && col != 5 && edit_ok){
		    edit_ok  = false;
		    if(col == 2 && isUserAllowedToCancelJMOrders)
		    	edit_ok = true;
		  }
	 }
	 
	    // Column 11 needs the row's RCV_GENS flag.
	    if (edit_ok && col == 11 && !Tools.uniBoolean(table.getAdditionalData("RCV_GENS", row))) {
	      edit_ok = false;
	    }

	    // Column 5 on a generation flagged GENS_INPROC needs an inProcEditLvl of at least 2.
	    if(col == 5 && Tools.uniBoolean(table.getAdditionalData("GENS_INPROC", row)) && inProcEditLvl < 2) {
	      edit_ok = false;
	      
	      }
		}
	return edit_ok;
    }

    /**
     * The site flag is on when common field 48 is neither empty nor "0".
     */
    private boolean hajocaSite = !Common.getField(48).isEmpty() &&
          !Common.getField(48).equals("0");
          
    private boolean resortTable = false;
    private	boolean isUserAllowedToCancelJMOrders = false;

    /**
     * True only for a site with the flag on, in mode T, on generation 2, when recvGenOnly is set.
     */
    public boolean editHajocaTransfer() {
    	if(hajocaSite && order.getMode().equals ("T") && order.getGen() == 2 && recvGenOnly) 
    		return true;
    	else
    		return false;
    }
    /**
     * Sends a single FULL.PASS update if one was requested, then clears the request so it is not
     * sent twice.
     */
    public void checkForUpdate() {
	if (update_required) {
	    updateValue ("FULL.PASS", "1", -1);
	    update_required = false;
	}
    }
    private void displayData (EDynArray table_data, EDynArray gens,
			      EDynArray edit_ok, EDynArray prt_ok,
			      EDynArray prt_inp_allowed,
			      EDynArray edi_flags, EDynArray locked_dir,
			      EDynArray exp_vias, 
			      EDynArray ret_gens, EDynArray rcv_gens,
			      EDynArray gens_inProc) {
	EDynArray old_gens = table.getAdditionalData ("GENS");
	EDynArray new_data      = new EDynArray();
	EDynArray new_gens      = new EDynArray();
	EDynArray new_edit_oks  = new EDynArray();
	EDynArray new_prt_oks   = new EDynArray();
	EDynArray new_prt_inps  = new EDynArray();
	EDynArray new_edi_flags = new EDynArray();
	EDynArray new_lock_dirs = new EDynArray();
	EDynArray new_expd_vias = new EDynArray();
	EDynArray new_ret_gens = new EDynArray();
	EDynArray new_rcv_gens  = new EDynArray();
	EDynArray new_gens_inProc    = new EDynArray();
	boolean   failure       = false;

	int sel_gen;
	// A remap is attempted only when a previous generation list exists and no resort was
	// requested; otherwise the new data is shown in its delivered order. The selected row is
	// 0-based while EDynArray positions are 1-based, hence the +1.
	if (old_gens != null && (resortTable == false)) {
              sel_gen = old_gens.get (table.getSelectedRow() + 1).toInt();
	    int gen_ct = gens.dcount();
	    int row_ct = old_gens.dcount();
	    for (int i = 1; i <= gen_ct; i++) {
		// Each incoming generation keeps the row it held before so the table does not jump on
		// refresh. Example: old rows [5,3,7] and new gens [3,7,5] put gen 3 back at position 2.
		int new_ln = old_gens.locate (gens.get (i), 1);
		if (new_ln > 0) {
		    new_data.set (new_ln, table_data.get (i));
		    new_gens.set (new_ln, gens.get (i));
		    new_edit_oks.set (new_ln, edit_ok.get (i));
		    new_prt_oks.set (new_ln, prt_ok.get (i));
		    new_prt_inps.set (new_ln, prt_inp_allowed.get (i));
		    new_edi_flags.set (new_ln, edi_flags.get (i));
		    new_lock_dirs.set (new_ln, locked_dir.get (i));
		    new_expd_vias.set (new_ln, exp_vias.get (i));
		    new_ret_gens.set(new_ln, ret_gens.get(i));
		    new_rcv_gens.set (new_ln, rcv_gens.get(i));
		    new_gens_inProc.set (new_ln, gens_inProc.get(i));
		} else if (row_ct < gen_ct) {
		    row_ct++;
		    new_data.set (row_ct, table_data.get(i));
		    new_gens.set (row_ct, gens.get(i));
		    new_edit_oks.set (row_ct, edit_ok.get (i));
            	    new_prt_oks.set (row_ct, prt_ok.get (i));
            	    new_prt_inps.set (row_ct, prt_inp_allowed.get (i));
		    new_edi_flags.set (row_ct, edi_flags.get (i));
		    new_lock_dirs.set (row_ct, locked_dir.get (i));
		    new_expd_vias.set (row_ct, exp_vias.get (i));
		    new_ret_gens.set (row_ct, ret_gens.get(i));
		    new_rcv_gens.set (row_ct, rcv_gens.get (i));
		    new_gens_inProc.set (row_ct, gens_inProc.get(i));
		} else {
		    failure = true;
		    // Setting the counter to the limit ends the loop after this pass.
		    i = gen_ct;
		}
	    }
	    if (!failure) {
		// Old rows whose generation no longer exists stay empty; they are removed from the end
		// backwards so that removing one does not shift positions still to be checked. All eleven
		// arrays are removed together to stay aligned by row.
		int ng_ct = new_gens.dcount();
		for (int i = ng_ct; i > 0; i--) {
		    if (new_gens.get (i).equals ("")) {
			new_data.remove (i);
			new_gens.remove (i);
			new_edit_oks.remove (i);
			new_prt_oks.remove (i);
			new_prt_inps.remove (i);
			new_edi_flags.remove (i);
			new_lock_dirs.remove (i);
			new_expd_vias.remove (i);               
			new_ret_gens.remove (i);			
			new_rcv_gens.remove (i);
			new_gens_inProc.remove (i);
		    }
		}
	    }
	}  else {
	    failure = true;
	    if(old_gens != null && table.getSelectedRow() >= 0)
		sel_gen = old_gens.get(table.getSelectedRow() + 1).toInt();
	    else
		sel_gen = order.getGen();
	}
	// On failure the incoming arrays are used as delivered and the resort request is cleared, so
	// the next refresh tries to keep row order again.
	if (failure) {
	    new_data      = table_data;
	    new_gens      = gens;
	    new_edit_oks  = edit_ok;
	    new_prt_oks   = prt_ok;
	    new_prt_inps  = prt_inp_allowed;
	    new_edi_flags = edi_flags;
	    new_lock_dirs = locked_dir;
	    new_expd_vias = exp_vias;
	    new_ret_gens  = ret_gens;
	    new_rcv_gens  = rcv_gens;
	    new_gens_inProc  = gens_inProc;
	    resortTable = false;	    
	}
	// These keys must stay in the same order as the arrays in addl; each key is paired with the
	// array at the same index, and other methods read the arrays back by these names.
	Object[] keys   = new Object[] {"GENS", "EDIT_OKS", "PRT_OKS",
					 "PRT_INPS", "EDI_FLAGS",
					 "LOCKED_DIRS", "EXP_VIAS", "RET_GENS",
					 "RCV_GENS", "GENS_INPROC" };
	Object[] addl   = new Object[] {new_gens, new_edit_oks, new_prt_oks,
					 new_prt_inps, new_edi_flags,
					 new_lock_dirs, new_expd_vias, new_ret_gens,
					 new_rcv_gens, new_gens_inProc };
	table.setData (new_data, true, keys, addl);
	// Selection is restored by generation, not row index, because the row of the previously
	// selected generation may have moved.
	focusOnGen (sel_gen, false);
    }
	/**
	 * Selects the row of the given generation, or row 0 if it is absent. force_status moves the
	 * selection to column 2 even when the row is already selected.
	 */
	public void focusOnGen (int gen, boolean force_status) {
	// Select the row.
	int  ct = table.getRowCount();
	int sel_row = -1;
	for (int i = 0; i < ct; i++) {
	    if (gen == getGen (i)) {
		sel_row = i;
		i       = ct;
	    }
	}
	if (sel_row < 0) {
	    sel_row = 0;
	}
	// With no column selected the focus is forced to column 2.
	if (table.getSelectedColumn() < 0) {
	    force_status = true;
	}
	if (force_status || table.getSelectedRow() != sel_row) {
	    // Select the column.
	    int sel_col = table.getSelectedColumn();
	    // A missing or out-of-range column falls back to column 2.
	    if (force_status || sel_col < 0 || sel_col >= table.getColumnCount()) {
		sel_col = 2;
	    }
	    if(sel_row >= table.getRowCount())
		return;
		table.selectCellAt (sel_row, sel_col);
		// The status bar is updated only after row data exists, since getGen reads from it.
		if (table.getAdditionalData ("GENS") != null) {
		order_entry.displayStatusBar (getGen (sel_row));
		}
	}
    }
	
	private void initComponents() {
	setLayout (new BorderLayout());
	setBorder (BorderFactory.createEmptyBorder (6, 5, 5, 5));
	
	view_manager = new DefaultViewManager (createColumns(), createViews(), order_entry);
	table = new EclipseTable (view_manager, false, false, false) {
		private static final long serialVersionUID = 1L;
		
		@Override
		protected String getScreenKey() {
		    String screen_key;
		    if (OEStatus.this.mode.equals ("S")) {
			screen_key = "SOE_TABLE";
		    }
		    else {
			screen_key = "TABLE";
			ContentPane parent = getContentPane();
			if (parent != null) {
				String tmp = parent.getTableID (this);
				if (!tmp.equals ("")) {
				    screen_key = screen_key + "." + tmp;
				}
			}
		    }
		    return screen_key;
		}	
	};
	
	table.setHelpID ("statusTable");
	table.addTableInputChangeListener (this);
	table.getSelectionModel().addListSelectionListener (this);
	table.setEditabilityVerifier (this);
	
	ArrayList<EMenuItem> items = new ArrayList<EMenuItem>();
	items.add (createMenuItem ("Items", 'I', KeyEvent.VK_I));
	items.add (createMenuItem ("Pack Order Status", 'P', KeyEvent.VK_P));
	// The popup repeats the View menu's Track Shipment and Expedited entries for the same modes,
	// so actionPerformed handles both with one branch per command.
	if (mode.equals ("S") || mode.equals ("P")) {
	    items.add (createMenuItem ("Track Shipment", 'T', KeyEvent.VK_T));
	}
	if (mode.equals ("S")) {
	    popupExpediteViaMenu =  createMenuItem ("Expedited Ship Via Information", 'S', KeyEvent.VK_S);
	    items.add (popupExpediteViaMenu);
	}
	table.setPopupMenuItems (items.toArray (new EMenuItem[0]));
	add (table.getScrollContainer(), BorderLayout.CENTER);
    }
    
    // ActionListener implementation.
    @Override
    public void actionPerformed (ActionEvent e) {
	// Commands are matched by menu item label text, so renaming a menu item requires changing the
	// matching branch here.
	String cmd = e.getActionCommand();
	if (cmd.equals ("Manifest Queue")) {
	    doShippingManifest();
	}
	else if (cmd.equals ("Bid Follow Up")) {
	    doBidFollowup();
	}
	else if (cmd.equals ("Procurement")) {
	    doShowOrderProc();
	}
	else if (cmd.equals ("Procurement Confirmation")) {
	    doProcurementConfirmation();
	}	
	else if (cmd.equals ("Reset Advance Delivery")) {
	    doResetAdvDelivery();
	}	
	else if (cmd.equals ("All Available")) {
	    doUpdateValue ("ALL.AVAIL", "", -1);
	}
	else if (cmd.equals ("All Complete")) {
	    doUpdateValue ("ALL.COMPLETE", "", -1);
	}
	else if(cmd.equals("Freight Distribution/Estimation")) {
	    openFreightDistribution();
	}
	else if(cmd.equals("Create Shipment")) {
	    openShipmentCreation();
	}
	else if(cmd.equals("Ship Order via Quick Ship")) {
		// Quick Ship is offered only for a generation whose status is "I".
		int orderGen = getGen(table.getSelectedRow());
		String genStatus = order.getField(Ledger.ORDER_STATUS, orderGen);
		if (!"I".equals(genStatus)) {
		  EclipseOptionPane.showErrorMessage("Invalid status", order_entry, "Please select a valid generation.");
		  return;
		}
		String oidWithGen = order.getARID(orderGen);
	    QuickShipBrowser quickShipBrowser = new QuickShipBrowser(oidWithGen);
	    EclipseWindowController.createWindow(order_entry, quickShipBrowser);		
	}
	else if (cmd.equals ("Cross Dock")) {
	    doCrossDock();
	}
	else if (cmd.equals ("Drop Point")) {
	    doDropPoint();
	}
	else if (cmd.equals ("Options")) {
	    doPrintOptions();
	}
	else if (cmd.equals ("Label")) {
	    doPrintLabels();
	}
	else if (cmd.equals ("Items")) {
	    doViewItems();
	}
	else if (cmd.equals ("Pack Order Status")) {
	    doViewPackStatus();
	}
	else if (cmd.equals ("Track Shipment")) {
	    doTrackShipment();
	}
	else if (cmd.equals ("Expedited Ship Via Information")) {
	    doViewExpeditedShipViaInformation();
	}
	else if (cmd.equals ("Schedule Delivery")) {
	    doScheduleDelivery();
	}
	else if (cmd.equals("Send to Locker")) {
		OrderTools.doParcelPending(order_entry, order, getGen(table.getSelectedRow())); 		
    	}
	else if (cmd.equals("Elite Extra Tracking")) {
		String url = order.getEField(Ledger.ELITE_EXTRA_TRACKING_URL).toString();
		// Nothing happens when no tracking URL is stored.
		if(!url.isEmpty()) {
			URI address = URI.create(url);
			try {
				Desktop.getDesktop().browse(address);
			} catch (IOException ex) {
				String message = "Unable to open website : " + url; 
				EclipseOptionPane.showErrorMessage ("web_error", order_entry, "Unable to open website : " + url);
		    	LOGGER.error(message, ex);
			}
		}
	}
    }
    
    /**
     * The View menu goes at view_index, after the mode's other menus: index 3 in mode S, 2 in mode
     * P and 1 otherwise. In that last case menus[2] holds Print.
     */
    public void createMenus () {
	int view_index;
	if (mode.equals ("S")) {
	    // *** S (Sale) Mode ***
	    // - EDIT: Manifest, Bid Follow-up
	    //         Procurement, Procurement Confirmation, Direct Through Stock

	    // - SHIP: All Available, All Complete, Create Shipment,
	    // - PRINT: Options

	    menus = new EMenu[4];

	    // *** EDIT ***

	    menus[0] = new EMenu ("Edit");
	    menus[0].setMnemonic (KeyEvent.VK_E);
	    menus[0].add (createMenuItem ("Manifest Queue", 'M', KeyEvent.VK_M));
	    menus[0].add (createMenuItem ("Bid Follow Up", 'F', KeyEvent.VK_F));
	    procure = createMenuItem ("Procurement", 'R', KeyEvent.VK_R);
	    procure_confirm = createMenuItem ("Procurement Confirmation", 'N', KeyEvent.VK_N);
	    menus[0].add (procure);
	    menus[0].add (procure_confirm);
	    order_entry.addViewOnlyComponent (procure);
	    order_entry.addViewOnlyComponent (procure_confirm);
	    
	    // Items passed to addViewOnlyComponent are handed to order_entry together with the
	    // view-only handling of the order.
	    dtsMenu = menus[0].addItem("Direct Through Stock",KeyEvent.VK_K, KeyEvent.VK_K,order_entry);
	    order_entry.addViewOnlyComponent (dtsMenu);
	    // *** SHIP ***

	    menus[1] = new EMenu ("Ship");
	    menus[1].setMnemonic (KeyEvent.VK_I);
	    all_avail = createMenuItem ("All Available", 'V', -1);
	    all_complete = createMenuItem ("All Complete", 'A', -1);
	    EMenuItem frt_dist = createMenuItem("Freight Distribution/Estimation", 'F', -1);
	    EMenuItem quick_ship_menu = createMenuItem("Ship Order via Quick Ship", 'Q', -1);
	    shp_menu = createMenuItem ("Create Shipment", 'S', KeyEvent.VK_S);

	    order_entry.addViewOnlyComponent (shp_menu);

	    menus[1].add (all_avail);
	    menus[1].add (all_complete);
	    menus[1].add (frt_dist);
	    menus[1].add (quick_ship_menu);
	    menus[1].add (shp_menu);
	    delSched = createMenuItem ("Schedule Delivery", 'D', KeyEvent.VK_D);
	    menus[1].add (delSched);
	    // These Ship items are created only when add-on 102, 105 or 114 respectively is enabled.
	    if (AddOnProducts.isAddOnEnabled(102)) {
		menus[1].add (createMenuItem ("Reset Advance Delivery", 'A', KeyEvent.VK_A));
	    }
	    if (AddOnProducts.isAddOnEnabled(105)) {
	    	menus[1].add (createMenuItem ("Send to Locker", 'L', KeyEvent.VK_L));
	        }
	    if (AddOnProducts.isAddOnEnabled(114)) {
	    	eliteExtraMenu = createMenuItem ("Elite Extra Tracking", 'E', KeyEvent.VK_E);
	    	menus[1].add (eliteExtraMenu);
	    }

	    // *** PRINT ***

	    menus[2] = new EMenu ("Print");
	    menus[2].setMnemonic (KeyEvent.VK_P);
	    menus[2].add (createMenuItem ("Options", 'O', KeyEvent.VK_O));
	    menus[2].setEnabled (true);
	    
	    view_index = 3;

	    order_entry.addViewOnlyComponent (all_avail);
	    order_entry.addViewOnlyComponent (all_complete);
	    order_entry.addViewOnlyComponent (delSched);
	    
	}
	else if (mode.equals ("P")) {
	    // *** P Mode ***
	    
	    // EDIT: Manifest Queue, Bid Follow Up, Cross Dock, Drop Point
	    // PRINT: Options, Label

	    menus = new EMenu[3];
	    
	    // *** EDIT ***

	    menus[0] = new EMenu ("Edit");
	    menus[0].setMnemonic (KeyEvent.VK_E);
	    menus[0].add (createMenuItem ("Manifest Queue", 'M', KeyEvent.VK_M));
	    menus[0].add (createMenuItem ("Bid Follow Up", 'F', KeyEvent.VK_F));
	    cross_dock = createMenuItem ("Cross Dock", 'D', -1);
	    menus[0].add (cross_dock);
	    menus[0].add (createMenuItem ("Drop Point", 'P', KeyEvent.VK_P));

	    // *** PRINT ***

	    menus[1] = new EMenu ("Print");
	    menus[1].setMnemonic (KeyEvent.VK_P);
	    menus[1].add (createMenuItem ("Options", 'O', -1));
	    menus[1].add (createMenuItem ("Label", 'L', -1));
	    
	    view_index = 2;
	}
	else {
	    // Any other mode (default)
	    
	    // EDIT: Manifest Queue, Cross Dock
	    // PRINT: Options

    menus = new EMenu[3];
	    
	    // *** EDIT ***

    menus[0] = new EMenu ("Edit");
    menus[0].setMnemonic (KeyEvent.VK_E);
    menus[0].add (createMenuItem ("Manifest Queue", 'M', KeyEvent.VK_M));
    
			cross_dock = createMenuItem ("Cross Dock", 'D', -1);
	    menus[0].add (cross_dock);

	    // *** PRINT ***

	    menus[2] = new EMenu ("Print");
	    menus[2].setMnemonic (KeyEvent.VK_P);
	    menus[2].add (createMenuItem ("Options", 'O', KeyEvent.VK_O));
	    
	    view_index = 1;
	}
	
	// *** VIEW ***
	
	JMenu views = view_manager.getViewMenu ("Change View");
	views.setMnemonic (KeyEvent.VK_V);
	
	menus[view_index] = new EMenu ("View");
	menus[view_index].setMnemonic (KeyEvent.VK_V);
	menus[view_index].add (createMenuItem ("Items", 'I', KeyEvent.VK_I));
	menus[view_index].add (createMenuItem ("Pack Order Status", 'P', KeyEvent.VK_P));
	if (mode.equals ("S") || mode.equals ("P")) {
	    menus[view_index].add (createMenuItem ("Track Shipment", 'T', KeyEvent.VK_T));
	}
	if(mode.equals ("S")) {
            expediteViaMenu = createMenuItem("Expedited Ship Via Information", 'S',  KeyEvent.VK_S); 
            menus[view_index].add(expediteViaMenu);
	}
	
	menus[view_index].add (views);
    }

    /**
     * Enables menu items for the given generation; the delivery, shipping and expedite items it
     * uses are created only in mode S, and cross_dock only outside mode S.
     */
    private void activateMenus (int gen) {
	boolean xdock_active = false;
	Entity bt_entity = order_entry.getLedgerGen().getBTEntity();
	
	if (order.getField (Ledger.ORDER_STATUS, gen).equals ("R")) {
	    xdock_active = true;
	}
	if (mode.equals ("S")) {
	    if (order.getField (Ledger.ORDER_STATUS, gen).equals ("S") && !order.isViewOnly()) {
		delSched.setEnabled (true);
	    }
	    else {
		delSched.setEnabled (false);
	    }
	    // When field 12 of the bill-to entity's credit info is set, bulk availability and shipment
	    // creation are disabled, and nothing here enables them again.
	    if (Tools.uniBoolean (bt_entity.getField(Entity.CREDIT_INFO).get (1, 12))) {
		all_avail.setEnabled (false);
		all_complete.setEnabled (false);
		shp_menu.setEnabled (false);
	    }
	}
	if (mode.equals ("P")) {
	    cross_dock.setEnabled (xdock_active);
	}
	else if (mode.equals ("T")) {
	    cross_dock.setEnabled (xdock_active);
	}
	int sgen = gen;
	// For status 'Y' the generic index comes from the linked direct generation, falling back to
	// this generation when none is found.
	if (order.getField (Ledger.ORDER_STATUS, gen).equals("Y")) {
	    sgen = order.getDirectGen (gen);
	    if (sgen < 1) {
		sgen = gen;
	    }
	}
	
	String gen_index = order.getField (Ledger.GENERIC_INDEX, sgen);
	// Generic indexes starting with one of these two job number prefixes disable menus[2]; the
	// length check keeps substring from throwing on shorter values.
	if (gen_index.length() >= 10 && (gen_index.substring (0, 10).equals ("@JOBNO=HFR") ||
					   gen_index.substring (0, 10).equals ("@JOBNO=RES"))) {
	    menus[2].setEnabled (false);
	}
	else {
	    menus[2].setEnabled (true);
	}
	
	setExpeditedMenuItemEnabled();
    }
    
    /**
     * Both the View and popup expedite items follow the selected row's EXP_VIAS flag; nothing
     * changes when no row is selected.
     */
    private void setExpeditedMenuItemEnabled() {
	if (expediteViaMenu == null) {
	    // only available in S mode
	    return;
	}
	int row = table.getSelectedRow();
	if (row < 0) {
	    return;
	}
	boolean is_exp_via = Tools.uniBoolean (table.getAdditionalData ("EXP_VIAS", row));
	expediteViaMenu.setEnabled (is_exp_via);
	popupExpediteViaMenu.setEnabled (is_exp_via);
    }
    
    // Date column with a date editor and numeric sorting.
    private EclipseTableColumn createDateColumn (String col_name) {
	EclipseDateRenderer renderer = new EclipseDateRenderer (true);
	EclipseDateEditor editor = new EclipseDateEditor (false);
	NumberCellComparator comp = new NumberCellComparator();
	DateInput field = new DateInput ("", false);
	editor.setDateInputField (field);
	return new EclipseTableColumn (col_name, editor, renderer, comp, true, 8);
    }    
}
