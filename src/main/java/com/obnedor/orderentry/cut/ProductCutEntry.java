/*
 * Edits the cut line items of one order in a screen that stacks a main table of cut lines above
 * three option tables: cut charges, reel options and stack options. display() calls
 * CUT.PRD.ENTRY.GET.DATA, fills the main table, and attaches per-row additional data under the
 * LDIDS through NOQTYCHNG keys; selecting a row copies that row's charge, reel and stack data into
 * the lower tables. inputValueChanged routes each edit to a handler that sends it through
 * updateField to CUT.PRODUCT.ENTRY.UPD, replays any returned actions and refreshes the screen.
 * Checked options become order line items, or are deleted, only in updateCutChgReelChanges, which
 * runs before scheduling, on view switches, when a price edit needs a line id, and from
 * windowCloseAllowed before the CLOSE or TAG updates. frameOpened relies on the labels and tables
 * that initContent builds.
 */
package com.obnedor.orderentry.cut;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.ERadioButtonMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.orderentry.LineItemComments;
import com.obnedor.orderentry.LineItemProcurement;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OECellNumberRenderer;
import com.obnedor.orderentry.OEScheduleItem;
import com.obnedor.orderentry.OEScheduleSplitLocation;
import com.obnedor.orderentry.OESourceItem;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OEViewComment;
import com.obnedor.orderentry.ProcureAllItems;
import com.obnedor.orderentry.ProductSelection;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseProductEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The ProductCutEntry object allows the user to edit services and products when the product is a cut item.
 *
 */
@SuppressWarnings({"PMD.EmptyCatchBlock","PMD.EmptyMethodInAbstractClassShouldBeAbstract","PMD.AvoidInstantiatingObjectsInLoops"})
public class ProductCutEntry extends ContentPane
	implements EditabilityVerifier, ListSelectionListener, TableViewChangeListener {
	// Main table of cut lines. Its additional data holds one entry per row under each key constant
	// below, and the selected row decides what the three option tables show.
	protected EclipseTable table;
	// Option tables show only the selected main row's data; edits in them are written back into
	// that row's additional data in the main table, not kept in the option tables.
	protected EclipseTable table_reelOptions;
	protected EclipseTable table_cutCharges;
	protected EclipseTable stackOptionsTable;
	// Filled lazily from ledgerGen by frameOpened, getStockType, updateCutChgReelChanges and
	// several menu actions, so it is null until one of them runs.
	protected Ledger order;
	protected LedgerGen ledgerGen;
	protected LedgerDetail ledgerDet;
	// Line item the screen was opened for; sent as arg 2 to CUT.PRD.ENTRY.GET.DATA and selected in
	// the table once the first load finishes.
	protected String ldid;
	protected int oeRow;
	// Lets valueChanged ignore selection events that leave the same row selected, so the option
	// tables are not rebuilt for nothing.
	protected int last_selected_row = -1;
	protected DefaultViewManager viewManager,viewCharge,viewReel,viewStack; // Default view manager for main table,cut charges,reel options,stack options
	protected ELabel idLabel;
	protected ELabel explainLabel;
	protected ELabel xferLabel;
	// frameOpened switches a transfer order to gen 1 or 2; frameClosed puts this value back.
	protected int original_gen;             // in case order is a transfer
	// Sent as attribute 3 of the addl argument on every CUT.PRODUCT.ENTRY.UPD call.
	protected EDynArray original_gids = new EDynArray();     // gen id's for all gens in order
	// Returned as arg 11 by each load: attribute 1 lists product ids and attribute 2 the note text
	// at the same position, read by displayReminderNote.
	protected EDynArray reminderNotes;
	// Replaced on every load; feeds the group and stack validation lists and the branch lookup in
	// editProductLocation.
	protected CutGroupInfo cutGroupInfo = new CutGroupInfo();
	// Created in createTable from whatever cutGroupInfo holds at that point; display swaps in the
	// real list after each load.
	protected DataValidation groupDataValidation;
	/** Data validation for the stack column **/
	protected DataValidation stackDataValidation;
	// When true, verifyEditability leaves only the group column (8) editable and frameOpened moves
	// the selection to that column.
	protected boolean editGroupOnly=false;
	// Line ids of tag parents to re-tag when the screen closes. The constructor seeds position 1
	// when updPrd is set; updateField appends ids after cut or length changes on an existing gen
	// and removes them after group changes or on a new gen.
	protected EDynArray updLdidTags=new EDynArray(); // ld id's of tag parents to alter
	// Overwritten only when a price-type update (types 4 to 8) succeeds; callers read attribute 4,
	// where values 1 to 5 are price, cost, COGS, GP% on cost and GP% on COGS.
	protected EDynArray updAddl=new EDynArray();     // line item data returned from an update
	// Sent as arg 12 and replaced by the returned arg 12 on every load, so state carries from one
	// load to the next.
	protected EDynArray tagData=new EDynArray();     // line item data passed into java
	// Control record read in frameOpened; values 6 and 7 are the warn and fail limits that
	// checkNumCuts applies, defaulted to 20 and 100.
	protected EDynArray numCuts;           // number of cuts set from control record
	/* Cached "TO.ACTION" and "TO.RESPONSE" messages, displayed when the screen is opened.
	* The first EDynArray should contain the "TO.ACTION" information and
	* the second should contain the "TO.RESPONSE" information.
	* */
	protected EDynArray[] cachedMessages;
	private static final String PRODUCT="Product Description";
	private static final String NUM_CUTS="# Of Cuts";
	private final static String CLASS_NAME = ProductCutEntry.class.getName();
	private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);
	// Set by the constructor when updPrd is passed; frameOpened then sends a type "1" update
	// unless updNewCut is also set.
	protected boolean doUpdate=false;
	protected boolean allowInvn=false;
	// When true, frameOpened sends a type "12" update for ldid before the first load.
	protected boolean updNewCut=false;
	protected EDynArray mscLneInfo=new EDynArray(); // from CUT.PRD.ENTRY.GET.DATA 6
	// Set by updateField and by option edits; windowCloseAllowed pushes option changes and sends
	// CLOSE or TAG only when this is true. changedOE records changes made through other dialogs,
	// and getChanged reports either flag.
	protected boolean changed=false;
	protected boolean changedOE=false;
	// Read once in initContent, before the tables are built, because the number of views in every
	// table depends on these two flags.
	protected boolean authCostView=false;
	protected boolean authCogsView=false;
	// Chooses the short or full description form in the option tables and is passed to
	// CUT.PRD.ENTRY.GET.DATA as arg 13.
	protected boolean synop_view=false;
       // Set by tableViewChanged when the current view shows the Avail column; sent as attribute 2
       // of the opts argument on each load.
       protected boolean displayAvail = false;
	private ButtonGroup button_group=new ButtonGroup();
	private EButton prod_desc_view;
	private ERadioButtonMenuItem exp_menu_item= new ERadioButtonMenuItem("Expanded View of Line Items");
	private ERadioButtonMenuItem syn_menu_item= new ERadioButtonMenuItem("Synopsis View of Line Items");
	private JSplitPane splitPane;
	
	// Column positions in the cut charge table; the REEL_ and STK_ sets below hold the same
	// numbers because createChargesReelPanel builds all three tables with one eight-column layout.
	private static final int CHG_SEL_COL=0;
	private static final int CHG_PRICE_COL=3;
	private static final int CHG_COST_COL=4;
	private static final int CHG_COGS_COL=5;
	private static final int CHG_GP_COST_COL=6;
	private static final int CHG_GP_COGS_COL=7;
    
    private static final int REEL_SEL_COL=0;
	private static final int REEL_PRICE_COL=3;
	private static final int REEL_COST_COL=4;
	private static final int REEL_COGS_COL=5;
	private static final int REEL_GP_COST_COL=6;
	private static final int REEL_GP_COGS_COL=7;
	
	private static final int STK_SEL_COL=0;
	private static final int STK_PRICE_COL=3;
	private static final int STK_COST_COL=4;
	private static final int STK_COGS_COL=5;
	private static final int STK_GP_COST_COL=6;
	private static final int STK_GP_COGS_COL=7;
	
	// Keys of the main table's additional data. display passes them in a fixed order, and the
	// addlData arrays built there must list their values in that same order.
	private final String LDIDS="LDIDS";
	private final String PARA="PARA";
	private final String TAGXFER="TAGXFER";
	private final String CHGREELDATA="CHGREELDATA";
	private final String CUTCHGREELCHANGED="CUTCHGREELCHANGED";
	private final String STACKOPTIONS="STACKOPTIONS";
	private final String STACKOPTIONSCHANGED="STACKOPTIONSCHANGED";
	private final String ROWLDID="ROWLDID";
	private final String PARENTLDID="PARENTLDID";
	private final String NOQTYCHNG="NOQTYCHNG";
	
	// Names which option table an edit or refresh concerns; display refreshes stack data for
	// StackOption and charge and reel data for any other value.
	private static enum ChgReelPrdIdPos {
		CutCharge, ReelOption, StackOption
	}
			
	// Every shorter constructor chains to the last one; missing arguments become editGroupOnly
	// false, updPrd false, no cached messages, oeRow -1 and updNewCut false.
	public ProductCutEntry(LedgerGen lgen,String ldid) {
		this(lgen,ldid,false);
	}
	
	/**
	 * Constructor for entering cut product info
	 * @param lgen ledger with generations
	 * @param ldid line item id
	 * @param cachedMessages cached "TO.ACTION" and "TO.RESPONSE" messages, displayed when the screen is opened.
	 */
	public ProductCutEntry(LedgerGen lgen, String ldid, EDynArray[] cachedMessages) {
		this(lgen,ldid,false,cachedMessages);
	}
	
	public ProductCutEntry(LedgerGen lgen,String ldid,boolean editGroupOnly) {
		this(lgen,ldid,editGroupOnly,new EDynArray[0]);
       }
	/**
	 * @param cachedMessages cached "TO.ACTION" and "TO.RESPONSE" messages, displayed when the screen is opened.
	 * */
	public ProductCutEntry(LedgerGen lgen,String ldid,boolean editGroupOnly,EDynArray[] cachedMessages) {
		this(lgen,ldid,editGroupOnly,false,cachedMessages);
       }
	public ProductCutEntry(LedgerGen lgen,String ldid,boolean editGroupOnly,boolean updPrd) {
		this(lgen,ldid,editGroupOnly,updPrd,new EDynArray[0]);
	}
	/**
	 * @param cachedMessages cached "TO.ACTION" and "TO.RESPONSE" messages, displayed when the screen is opened.
	 * */
	public ProductCutEntry(LedgerGen lgen,String ldid,boolean editGroupOnly, boolean updPrd, EDynArray[] cachedMessages) {
		this(lgen,ldid,editGroupOnly,updPrd,cachedMessages,-1);
	}
	/**
	 * @param cachedMessages cached "TO.ACTION" and "TO.RESPONSE" messages, displayed when the screen is opened.
	 * */
	public ProductCutEntry(LedgerGen lgen,String ldid,boolean editGroupOnly, boolean updPrd, EDynArray[] cachedMessages, int oeRow) {
		this(lgen,ldid,editGroupOnly,updPrd,cachedMessages,oeRow,false);
	}
	/**
	 * @param cachedMessages cached "TO.ACTION" and "TO.RESPONSE" messages, displayed when the screen is opened.
	 * */
	public ProductCutEntry(LedgerGen lgen,String ldid,boolean editGroupOnly, boolean updPrd, EDynArray[] cachedMessages, int oeRow, boolean updNewCut) {
		// Window title carries the order id.
		super("Cut Product Entry - " + lgen.getLedger().getID());
		this.ledgerGen = lgen;
		this.ldid=ldid;
		this.editGroupOnly=editGroupOnly;
		// updPrd marks ldid for re-tagging at close and makes frameOpened send a type "1" update
		// for it.
		if (updPrd) {
			updLdidTags.set(1, ldid);
			doUpdate = true;
		}
		this.cachedMessages=cachedMessages;
		this.oeRow=oeRow;
		this.updNewCut=updNewCut;
	}
	// Full reload with no row merge: every row takes the charge, reel and stack data just
	// returned, discarding unsaved option checks.
	private void display() {
		display(null, null);
}
	protected void display(Integer updatedRow,ChgReelPrdIdPos type) {
		display(updatedRow,type,null);
	}
	/**
	 *
	 * @param updatedRow the row whose cut charge/reel option or stack option data is refreshed
	 * from the newly retrieved data; the data of the other rows is kept.
	 * @param type this is the type of data sheet to reset for this newly retrieved data.
	 * <code>ChgReelPrdIdPos.StackOption</code> refreshes the stack options, any other value
	 * refreshes the cut charges and reel options.
	 * */
	protected void display(Integer updatedRow,ChgReelPrdIdPos type, Integer copyRow) {
		// copyRow:  if passed from a copyGroup, will try to copy the cut chg's/reels options
		// from the specified row.
		EDynArray opts = new EDynArray();
		// Only attribute 2 of opts is set, carrying the Avail-column flag.
		opts.set(2, displayAvail);
		// Arguments 0 to 2 identify order, gen and line; 12 to 16 are further inputs. The call
		// returns the table in 3, group and row lists in 4, an error in 5, line info in 6, option
		// data and their changed flags in 7 to 10, reminder notes in 11 and tag data in 12.
		OESubroutine sub=new OESubroutine(ledgerGen.getLedger(),"CUT.PRD.ENTRY.GET.DATA",17);
		sub.setArg(0,ledgerGen.getLedger().getID());
		sub.setArg(1,ledgerGen.getLedger().getGen());
		sub.setArg(2,ldid);
		sub.setArg(12,tagData);
		sub.setArg(13,synop_view);
		sub.setArg(14,opts);
		sub.setArg(15,ledgerGen.getLedger().isViewOnly());
		sub.setArg(16,ledgerGen.getLedger().isNewItem());
		try {
			sub.call();

			String err=sub.getArg(5);
			// Any error text aborts the load and closes the screen; the table keeps what it showed
			// before.
			if (!err.equals("")) {
				EclipseOptionPane.showErrorMessage("e1",this,err);
				closeWindow(false);
				return;
			}
			EDynArray tblData=new EDynArray(sub.getArg(3));
			EDynArray xtra=new EDynArray(sub.getArg(4));
			// Attributes 1 to 6 of arg 4 describe the cut groups; attributes 7 onward are per-row
			// lists that become the table's additional data.
			cutGroupInfo.setGroups			(xtra.get(1).raise(1)); // groups
			cutGroupInfo.setGroupNames	(xtra.get(2).raise(1)); // group names
			cutGroupInfo.setGroupIds		(xtra.get(3).raise(1)); // group ids
			cutGroupInfo.setLineItemIds	(xtra.get(4).raise(1)); // ldids
			cutGroupInfo.setGroupInfo		(xtra.get(5).raise(1)); // group/branch
			cutGroupInfo.setDefaultGroup	(xtra.toString(6));

			// Set up validations for this data.
			EDynArray sortedGroups = new EDynArray( cutGroupInfo.getSortedGroups() );
			EDynArray sortedStacks = new EDynArray( cutGroupInfo.getSortedStacks() );
			groupDataValidation.setDataList( sortedGroups.get(1), sortedGroups.get(2) );
			stackDataValidation.setDataList( sortedStacks.get(1), sortedStacks.get(2) );

			// get keys and various remaining objects to fill table
			String [] keys = new String[] { LDIDS,PARA,CHGREELDATA,CUTCHGREELCHANGED,STACKOPTIONS,STACKOPTIONSCHANGED,ROWLDID,PARENTLDID,TAGXFER,NOQTYCHNG };
			EDynArray relLdids=xtra.get(7).raise(1);
			EDynArray paraFlags=xtra.get(8).raise(1);
			EDynArray tagXfers=xtra.get(9).raise(1);
			EDynArray rowLdid=xtra.get(11).raise(1);
			EDynArray relatedLdids=xtra.get(12).raise(1);
			EDynArray parentLdid=xtra.get(13).raise(1);
			EDynArray noQtyChng=xtra.get(14).raise(1);

			EDynArray chgReelDt = new EDynArray(sub.getArg(7));
			EDynArray isNewCutInfo = new EDynArray(sub.getArg(8));
			EDynArray stackOptions = new EDynArray(sub.getArg(9));
			EDynArray isNewStackOpt = new EDynArray(sub.getArg(10));
			reminderNotes = new EDynArray(sub.getArg(11));
			tagData = new EDynArray(sub.getArg(12));

			EDynArray [] addlData = new EDynArray[] {   relLdids,paraFlags,chgReelDt,isNewCutInfo,stackOptions,isNewStackOpt,rowLdid,parentLdid,tagXfers,noQtyChng };

			// If updating a single row, then keep the existing charge/reel and stack data of the
			// last table displayed and only replace the data for the row to be refreshed.
			// This then sets the cut charges and reel options data back into the table.
			EDynArray oldChgReelDt = table.getAdditionalData(CHGREELDATA);
			EDynArray oldIsNewCutInfo = table.getAdditionalData(CUTCHGREELCHANGED);
			EDynArray oldStackOptions = table.getAdditionalData(STACKOPTIONS);
			EDynArray oldIsNewStackOpt = table.getAdditionalData(STACKOPTIONSCHANGED);
			// Stack refresh of one row: only position updatedRow+1 takes the new stack data and is
			// flagged changed, since table rows count from 0 and array positions from 1 (row 2 is
			// position 3). Charge and reel data of all rows stay as the table held them, so
			// unsaved checks survive.
			if (type == ChgReelPrdIdPos.StackOption && oldStackOptions != null && updatedRow != null) {
				oldStackOptions.set( updatedRow + 1, stackOptions.get( updatedRow + 1) );
				oldIsNewStackOpt.set( updatedRow + 1, "1" );
				addlData = new EDynArray[] {  relLdids,paraFlags,oldChgReelDt,oldIsNewCutInfo,oldStackOptions,oldIsNewStackOpt,rowLdid,parentLdid,tagXfers,noQtyChng };
			} else if (oldChgReelDt != null && updatedRow!= null) {
				if (copyRow!=null && copyRow > -1)
					oldChgReelDt.set( updatedRow + 1, oldChgReelDt.get( copyRow+ 1) );
				else
					oldChgReelDt.set( updatedRow + 1, chgReelDt.get( updatedRow + 1 ) );
				oldIsNewCutInfo.set( updatedRow + 1, "1" );
				// Row that is neither a related line (attribute 12 empty) nor a child of another
				// (no parent): if it is parallel, copy the checked selections of the first other
				// row in the same group, taken from value 1 of attribute 9 of the table data.
				if (relatedLdids.get(updatedRow + 1, 1).equals("") && parentLdid.get(updatedRow + 1, 1).equals("")) {
					if (paraFlags.get(updatedRow + 1).toBoolean()) {
						// Update other parallel charges reels.
						String group = tblData.get( updatedRow+1, 9, 1 ).toString();
						int cnt = tblData.dcount();
						// find the first other record with the same group
						for (int i=1; i<=cnt; i++) {
							// Same group, but not the current line item
							if( i != updatedRow+1 && group.equals( tblData.get(i, 9,1).toString() ) ) {
								// Attribute 1 of a row's data holds cut charges and attribute 2
								// reel options. Only checks are copied; an option checked in the
								// updated row but not in the matching row stays checked. Example:
								// row 2 and row 4 share group A and row 4 has charge 3 checked, so
								// row 2's charge 3 is set to "1".
								EDynArray cutCharges = new EDynArray( Tools.raise(oldChgReelDt.get(i, 1), 2) );
								for (int j=1; j <= oldChgReelDt.dcount(i,1,1); j++) {
									if ( cutCharges.get(1,j).toBoolean() ) {
										// copy this selection to the updated row
										EDynArray updCharges = new EDynArray( Tools.raise(oldChgReelDt.get( updatedRow + 1, 1), 2) );
										updCharges.set(1, j, "1");
										oldChgReelDt.set(updatedRow + 1, 1,	Tools.lower(updCharges, 2) );
									}
								}
								// Check each reel option and make sure the updated row's related
								// entries are set the same.
								EDynArray reelOptions = new EDynArray( Tools.raise(oldChgReelDt.get(i, 2), 2) );
								for (int j=1; j <= oldChgReelDt.dcount(i,2,1); j++) {
									if ( reelOptions.get(1,j).toBoolean() ) {
										// copy this selection to the updated row
										EDynArray updReels = new EDynArray( Tools.raise(oldChgReelDt.get(updatedRow + 1, 2), 2) );
										updReels.set(1, j, "1");
										oldChgReelDt.set(updatedRow + 1, 2, Tools.lower(updReels, 2) );
									}
								}
								// Only the first matching row in the group is copied from.
								break;
							}
						}
					}
				}
				else {
					// update for all records with the same group
					String group = tblData.get( updatedRow+1, 9, 1 ).toString();
					int cnt = tblData.dcount();
					for (int i=1; i<=cnt; i++) {
						// set all charges to the newly retrieved data
						if ( i != updatedRow+1 && group.equals( tblData.get(i, 9,1).toString() ) ) {
							oldChgReelDt.set(i, chgReelDt.get(i) );
							oldIsNewCutInfo.set(i,"1");
						}
					}
				}
				addlData = new EDynArray[] {  relLdids,paraFlags,oldChgReelDt,oldIsNewCutInfo,oldStackOptions,oldIsNewStackOpt,rowLdid,parentLdid,tagXfers,noQtyChng };
			}

			// set the table data with it and build the cut charges/reels data sheets
			table.setData(tblData,true,keys,addlData);
			allowInvn=xtra.toBoolean(10);
			mscLneInfo.setValue(sub.getArg(6));
		} catch (Exception ex) {
			String msg = "Error encountered while calling CUT.PRD.ENTRY.GET.DATA";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}
	// Selects the first row whose line id matches; no row is selected when none matches.
	protected void selectLdid(String ldid, final int col) {
		for (int i=0;i<table.getRowCount();i++) {
			if (getLdid(i).equals(ldid)) {
				selectTable(i,col);
				break;
			}
		}
	}
	// The selection is made once, 100 ms later on the Swing event thread, so it lands after events
	// already queued, such as a reload of the table.
	private void selectTable(final int row, final int col) {
		Timer t =new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.selectCellAt(row,col);
			}});
		t.setRepeats(false);
		t.start();
	}
	@Override
    public void inputValueChanged(TableInputChangeEvent e) {
        // Each table's model is compared by identity to choose the handler; events from any other
        // source are ignored.
        Object source = e.getSource();
        if ( source.equals( table.getModel() ) )
    		inputValueChangedMainTable(e);
        else if ( source.equals( table_cutCharges.getModel() ) )
        	inputValueChangedCutChgReel(e,ChgReelPrdIdPos.CutCharge);
        else if ( source.equals( table_reelOptions.getModel() ) )
        	inputValueChangedCutChgReel(e,ChgReelPrdIdPos.ReelOption);
        else if ( source.equals( stackOptionsTable.getModel() ) )
        	inputValueChangedStackOpts(e);
    }
	// Handles an edit in the stack option table. The data changed belongs to the row selected in
	// the main table, because the stack table shows only that row's options.
	private void inputValueChangedStackOpts(TableInputChangeEvent e) {
		final int changedRow=e.getRow();
		int col=e.getColumn();
		String newID=e.getNewID();
		final int row=table.getSelectedRow();
		EDynArray rowStackData = table.getAdditionalData(STACKOPTIONS,row);
		// After raising, attribute 1 is the check flag, 2 the product id, 3 the description, 4 the
		// option's line id, 5 the per code, and 6 to 10 price, cost, COGS and the two GP% values;
		// value n belongs to option row n-1.
		EDynArray stackData = rowStackData.raise(2);
		// A checkbox change is only stored and the row flagged; the line item is added or deleted
		// later by updateCutChgReelChanges. The product id is read first so checking an option can
		// show its reminder note.
		if (col==STK_SEL_COL) {
			table.setAdditionalData(STACKOPTIONSCHANGED, "1", row);
			String prdID = stackData.toString(2, 1+changedRow);
			stackData.set(1, 1+changedRow, newID);
			stackData = stackData.lower(2);
			rowStackData.set(1, stackData);
			table.setAdditionalData(STACKOPTIONS,rowStackData,row);
			if (newID.equals("1"))
				displayReminderNote(prdID);
		}
		else { // update price and/or margins.
			String updType = "";
			int updPos = 0;
			int updAddlPos = 0;
			if (col==STK_PRICE_COL) {
				updType="4";
				updPos=6;
				updAddlPos=1;
			} else if (col==STK_COST_COL) {
				updType="5";
				updPos=7;
				updAddlPos=2;
			} else if (col==STK_COGS_COL) {
				updType="6";
				updPos=8;
				updAddlPos=3;
			} else if (col==STK_GP_COST_COL) {
				updType="7";
				updPos=9;
				updAddlPos=4;
			} else if (col==STK_GP_COGS_COL) {
				updType="8";
				updPos=10;
				updAddlPos=5;
			} else {
				return;
			}
			// Pricing needs the option's line item. When it has none yet, the row's pending
			// changes are pushed first and the line id re-read; if there is still none (add failed
			// or option not checked), nothing is sent and the cell keeps the typed value.
			int tagLdid=stackData.toInt(4,1+changedRow);
			if (tagLdid <= 0) {
				updateCutChgReelChanges(row);
				rowStackData=table.getAdditionalData(STACKOPTIONS, row);
				stackData=rowStackData.raise(2);
				tagLdid=stackData.toInt(4,1+changedRow);
			}
			if (tagLdid > 0) {
				String updNewID = newID+"\376"+"1";
				if (updateField(updType, row, updNewID,""+tagLdid)) {
					final String newGPCost,newGPCogs;
					// For price, cost or COGS edits the server returns recalculated GP% values in
					// updAddl attribute 4 values 4 and 5, and the edited cell shows the value read
					// back rather than the one typed.
					if (col!=STK_GP_COST_COL && col!=STK_GP_COGS_COL) {
						newGPCost=updAddl.toString(4,4);
						newGPCogs=updAddl.toString(4,5);
						stackData.set(9,changedRow+1,newGPCost);
						stackData.set(10,changedRow+1,newGPCogs);
						newID=updAddl.toString(4,updAddlPos);
						stackOptionsTable.setValueAtAbsolute("",changedRow,col,false);
						stackOptionsTable.setValueAtAbsolute(newID,changedRow,col,false);
						stackOptionsTable.setValueAtAbsolute(newGPCost,changedRow,STK_GP_COST_COL,false);
						stackOptionsTable.setValueAtAbsolute(newGPCogs,changedRow,STK_GP_COGS_COL,false);
					} else {
						String newPrice=updAddl.toString(4,1);
						stackData.set(6,changedRow+1,newPrice);
						stackOptionsTable.setValueAtAbsolute(newPrice,changedRow,STK_PRICE_COL,false);
					}
					stackData.set(updPos, changedRow+1, newID);
					stackData = stackData.lower(2);
					rowStackData.set(1,stackData);
					table.setAdditionalData(STACKOPTIONS,rowStackData,row);
				} else { // error, display old values
					String oldVal=e.getOldID()+"\374"+e.getOldDisplayString();
					EclipseTableModel model = (EclipseTableModel)stackOptionsTable.getModel();
					oldVal = oldVal + "\374" + (model.getValueAt(changedRow,col,3)).toString();
					stackOptionsTable.setValueAtAbsolute(oldVal,changedRow,col,false);
				}
			}
		}
		// Reached for checkbox and price edits alike; edits in read-only columns returned earlier
		// and leave the flag alone.
		changed=true;
	}	
	// Handles edits in the cut charge or reel option table like inputValueChangedStackOpts, but
	// the option list sits in attribute 1 (charges) or 2 (reels) of value 1 of the row's
	// CHGREELDATA, and parallel rows spread each change to their whole group.
	private void inputValueChangedCutChgReel(TableInputChangeEvent e, ChgReelPrdIdPos pos) {
		final int changedRow=e.getRow();
		int col=e.getColumn();
		String newID=e.getNewID();
		int addlPos = 0;
		int selCol = 0;
		int priceCol = 0;
		int costCol = 0;
		int cogsCol = 0;
		int gpCostCol = 0;
		int gpCogsCol = 0;
		if (pos == ChgReelPrdIdPos.CutCharge) {
			addlPos = 1;
			selCol = CHG_SEL_COL;
			priceCol = CHG_PRICE_COL;
			costCol = CHG_COST_COL;
			cogsCol = CHG_COGS_COL;
			gpCostCol = CHG_GP_COST_COL;
			gpCogsCol = CHG_GP_COGS_COL;
		} else if (pos == ChgReelPrdIdPos.ReelOption) {
			addlPos = 2;
			selCol = REEL_SEL_COL;
			priceCol = REEL_PRICE_COL;
			costCol = REEL_COST_COL;
			cogsCol = REEL_COGS_COL;
			gpCostCol = REEL_GP_COST_COL;
			gpCogsCol = REEL_GP_COGS_COL;
		} else {
			return;
		}
		final int row=table.getSelectedRow();
		EDynArray rowChgReelData = table.getAdditionalData(CHGREELDATA,row);
		EDynArray reelChgData = rowChgReelData.get(1,addlPos).raise(2);
		if (col==selCol) {
			table.setAdditionalData(CUTCHGREELCHANGED, "1", row);
			String prdID = reelChgData.toString(2, 1+changedRow);
			reelChgData.set(1, 1+changedRow, newID);
			reelChgData = reelChgData.lower(2);
			rowChgReelData.set(1, addlPos, reelChgData);
			table.setAdditionalData(CHGREELDATA,rowChgReelData,row);
			// In a parallel group the same check is written to the same option position of every
			// row in the group (group id from column 8), keeping their selections in step.
			if (isParallel(row)) {
				String groupName = table.getIDValueAtAbsolute(row, 8);
				setAttbChargeReelPerGroup(pos,groupName,newID,1,1+changedRow);
			}
			if (newID.equals("1"))
				displayReminderNote(prdID);
		}
		else { // update price and/or margins.
			String updType = "";
			int updPos = 0;
			int updAddlPos = 0;
			if (col==priceCol) {
				updType="4";
				updPos=6;
				updAddlPos=1;
			} else if (col==costCol) {
				updType="5";
				updPos=7;
				updAddlPos=2;
			} else if (col==cogsCol) {
				updType="6";
				updPos=8;
				updAddlPos=3;
			} else if (col==gpCostCol) {
				updType="7";
				updPos=9;
				updAddlPos=4;
			} else if (col==gpCogsCol) {
				updType="8";
				updPos=10;
				updAddlPos=5;
			} else {
				return;
			}
			int tagLdid=reelChgData.toInt(4,1+changedRow);
			if (tagLdid <= 0) {
				updateCutChgReelChanges(row);
				rowChgReelData = table.getAdditionalData(CHGREELDATA, row);
				reelChgData = rowChgReelData.get(1, addlPos).raise(2);
				tagLdid=reelChgData.toInt(4, 1+changedRow);
			}
			if (tagLdid > 0) {

				String updNewID = newID+"\376"+"1";
				if (updateField(updType, row, updNewID,""+tagLdid)) {
					final String newGPCost,newGPCogs;
					// For parallel rows the new values and their attribute positions are collected
					// and written into every row of the group; for example a price edit gives
					// values (price, GP% cost, GP% COGS) at positions (6, 9, 10). Other rows
					// update only their own data.
					EDynArray values = new EDynArray();
					EDynArray attbPos = new EDynArray();
					boolean parallelCut = isParallel(row);
					if (col!=gpCostCol && col!=gpCogsCol) {
						newID=updAddl.toString(4,updAddlPos);
						newGPCost=updAddl.toString(4,4);
						newGPCogs=updAddl.toString(4,5);
						if (parallelCut) {
							values.set(1,newID);
							attbPos.set(1,updPos);
							values.set(2,newGPCost);
							attbPos.set(2,9);
							values.set(3,newGPCogs);
							attbPos.set(3,10);
						}
						else {
							reelChgData.set(9,1+changedRow,newGPCost);
							reelChgData.set(10, 1+changedRow, newGPCogs);
						}
						if (pos == ChgReelPrdIdPos.CutCharge) {
							table_cutCharges.setValueAtAbsolute("",changedRow,col,false);
							table_cutCharges.setValueAtAbsolute(newID,changedRow,col,false);
							table_cutCharges.setValueAtAbsolute(newGPCost,changedRow,CHG_GP_COST_COL,false);
							table_cutCharges.setValueAtAbsolute(newGPCogs,changedRow,CHG_GP_COGS_COL,false);
						}
						else {
							table_reelOptions.setValueAtAbsolute("",changedRow,col,false);
							table_reelOptions.setValueAtAbsolute(newID,changedRow,col,false);
							table_reelOptions.setValueAtAbsolute(newGPCost,changedRow,REEL_GP_COST_COL,false);
							table_reelOptions.setValueAtAbsolute(newGPCogs,changedRow,REEL_GP_COGS_COL,false);
						}
					} else {
						String newPrice = updAddl.toString(4,1);
						if (parallelCut) {
							values.set(1, newID);
							attbPos.set(1,updPos);
							values.set(2, newPrice);
							attbPos.set(2,6);
						}
						else
							reelChgData.set(6, 1+changedRow, newPrice);
						if (pos == ChgReelPrdIdPos.CutCharge)
							table_cutCharges.setValueAtAbsolute(newPrice,changedRow,CHG_PRICE_COL,false);
						else
							table_reelOptions.setValueAtAbsolute(newPrice,changedRow,REEL_PRICE_COL,false);
					}
					// The group write also covers the edited row, so only the non-parallel path
					// stores the value into this row directly.
					if (isParallel(row)) {
						String groupName = table.getIDValueAtAbsolute(row, 8);
						setAttbChargeReelPerGroup(pos,groupName,values,attbPos,1+changedRow);
					}
					else {
						reelChgData.set(updPos, 1+changedRow, newID);
						reelChgData = reelChgData.lower(2);
						rowChgReelData.set(1, addlPos, reelChgData);
						table.setAdditionalData(CHGREELDATA,rowChgReelData,row);
					}
				} else { // error, display old values
					// On failure the cell is set back from the old id and display string, followed
					// by the model's value at index 3 for that cell.
					String oldVal=e.getOldID()+"\374"+e.getOldDisplayString();
					if (pos == ChgReelPrdIdPos.CutCharge) {
						EclipseTableModel model = (EclipseTableModel)table_cutCharges.getModel();
						oldVal = oldVal + "\374" + (model.getValueAt(changedRow,col,3)).toString();
						table_cutCharges.setValueAtAbsolute(oldVal,changedRow,col,false);
					}
					else {
						EclipseTableModel model = (EclipseTableModel)table_reelOptions.getModel();
						oldVal = oldVal + "\374" + (model.getValueAt(changedRow,col,3)).toString();
						table_reelOptions.setValueAtAbsolute(oldVal,changedRow,col,false);
					}
				}
			}
		}
		changed=true;
	}	
	// Looks up the product in attribute 1 of reminderNotes and shows the note at the same position
	// of attribute 2, turning each \374 into a line break; no match or empty text shows nothing.
	private void displayReminderNote(String prdID) {
		int npos = Tools.locate(prdID, reminderNotes, 1, 1);
		if (npos > 0) {
			String note = reminderNotes.toString(2,npos);
			if (!note.isEmpty()) {
				showMessage(note.replace("\374","\n"));
			}
		}
	}
	// Handles main table edits by column: 1 cuts, 2 length, 4 product, 6 location/lot, 7 price, 8
	// group, 10 cost, 11 COGS, 12 and 13 GP%, 14 stack. Most columns set an update type that is
	// sent at the end; price-type columns update and return early.
	private void inputValueChangedMainTable(TableInputChangeEvent e) {
		String updType = "";
		String val = e.getNewID();
		int row = e.getRow();
		int col = e.getColumn();
		// Related cut products cannot change cuts or group, and their length cannot be less than the primary product's
		if (col==1 || col==2 || col ==8) {
			String parentLdid = table.getAdditionalData(PARENTLDID,row).toString();
			if ( !parentLdid.isEmpty() ) {
				int tcnt = table.getRowCount();
				int parentRow = -1;
				for (int trow=0; trow < tcnt; trow++) {
					String tldid = table.getAdditionalData(ROWLDID,trow).toString();
					if (tldid.equals(parentLdid)) {
						parentRow = trow;
						break;
					}
				}
				if (parentRow >= 0) {
					if (col!=2) {
						String msg = "This is a related cut product.\nChange the primary product:  " + table.getDisplayValueAtAbsolute(parentRow, 4);
						EclipseOptionPane.showMessageDialog("msgRelated",this,msg);
						String oldVal = e.getOldID()+"\374"+e.getOldDisplayString();
						table.setValueAtAbsolute(oldVal,row,col,false);
						return;
					} else {
						int newLength 		= Tools.uniInt(val);
						int parentLength = Tools.uniInt(table.getValueAtAbsolute(parentRow,2));
						if ( newLength < parentLength ) {
							String msg = "This is a related cut product.\nThe length can not be less than the length of the primary product:  " + table.getDisplayValueAtAbsolute(parentRow, 4);
							EclipseOptionPane.showMessageDialog("msgRelated",this,msg);
							String oldVal = e.getOldID()+"\374"+e.getOldDisplayString();
							table.setValueAtAbsolute(oldVal,row,col,false);
							return;
						}
					}
				}
			}
		}
		// An empty cut or length counts as zero. A new row without a line id rejects zero; an
		// existing line is deleted through DEL.LN and the screen reloaded, except on a transfer
		// order with status S, where the zero falls through to a normal update.
		if (col==1 || col==2) {
			if (val.isEmpty())
				val="0";
			Integer tst=Integer.valueOf(val);
			if (tst==0) {
				if (getLdid(row).equals("")) {
					String msg="Cuts and Length must be greater than zero.";
					EclipseOptionPane.showMessageDialog("msgQtyErr", this, msg);
					table.setValueAtAbsolute(e.getOldID(), row, col, false);
					return;
				} else if (!order.getMode().equals("T") || !order.getField(Ledger.ORDER_STATUS,1).toString().equals("S")) {
					if (updateField("DEL.LN", row, "", "")) {
						table.deleteRow(row);
						display();
						displayCutChargesReelPanels();
					} else
						table.setValueAtAbsolute(e.getOldID(), row, col, false);
					return;
				}
			}
			// A cut count refused by checkNumCuts is discarded by reloading the table from the
			// server.
			if (col==1) {
				boolean cutOk=checkNumCuts(tst);
				if (!cutOk) {
					display();
					return;
				}
			}
		}
		// Lowering cuts on a tag transfer (TAGXFER flag at position 1) of an order whose status is
		// not S needs confirmation; Cancel reverts the cell, and confirming down to zero deletes
		// the line.
		if (col==1 && !getLdid(row).equals("")) {
			updType = "1";
			if (table.getAdditionalData(TAGXFER).toString(1).equals("1") && !order.getField(Ledger.ORDER_STATUS,1).toString().equals("S")) {
				int oldQty=Integer.valueOf(e.getOldID());
				int newQty=Integer.valueOf(e.getNewID());
				if (newQty<oldQty) {
					int ans=EclipseOptionPane.showConfirmDialog("tagTransfer",this,"You Are About to Change a Tagged Qty.","Product Cut",EclipseOptionPane.OK_CANCEL_OPTION,EclipseOptionPane.INFORMATION_MESSAGE);
					if (ans==EclipseOptionPane.CANCEL_OPTION) {
						updType="";
						table.setValueAtAbsolute(e.getOldID(),row,col,false);
					} else if (newQty==0) {
						if (updateField("DEL.LN", row, "", "")) {
							table.deleteRow(row);
							display();
							displayCutChargesReelPanels();
						} else
							table.setValueAtAbsolute(e.getOldID(), row, col, false);
						return;
					}
				}
			}
		} else if (col==2 && !getLdid(row).equals(""))
			updType = "2";
		else if (col==4) {
			updType = "3";
      	   // call up the product selection dialog
			EDynArray pn_list = ProductSelection.selectProductsFromKeyword(this, order, e.getNewID(), "CUT");
			if (Tools.uniBoolean(pn_list))
				val = pn_list.toString(1, 1);
		} else if (col==7) {
			String oldVal =e.getOldID()+"\374"+e.getOldDisplayString();
			updatePrices("4",1,row,col,val,oldVal);
			return;
		} else if (col==10) {
			String oldVal = e.getOldID()+"\374"+e.getOldDisplayString();
			updatePrices("5",2,row,col,val,oldVal);
			return;
		} else if (col==11) {
			String oldVal =e.getOldID()+"\374"+e.getOldDisplayString();
			updatePrices("6",3,row,col,val,oldVal);
			return;
		} else if (col==12) {
				if (updateField("7", row, val, "")) {
					String newPrice = updAddl.toString(4, 1);
					table.setValueAtAbsolute(newPrice, row, 7, false);
				} else
					table.setValueAtAbsolute(e.getOldID()+"\374"+e.getOldDisplayString(), row, col, false);
				return;
		} else if (col==13) {
				if (updateField("8", row, val, "")) {
					String newPrice = updAddl.toString(4, 1);
					table.setValueAtAbsolute(newPrice, row, 7, false);
				} else
					table.setValueAtAbsolute(e.getOldID()+"\374"+e.getOldDisplayString(), row, col, false);
				return;
		} else if (col==8) {
		// Verify any charges or reel options set
			if ( checkCutGrpChange(e.getRow()) ) {
				updType = "9";
				uncheckParallelGroup(e.getOldID(),row);
			} else {
			  EDynArray oldCutGrp = new EDynArray();
			  oldCutGrp.set(1, 1, 1, e.getOldID() );
			  oldCutGrp.set(1, 1, 2, e.getOldDisplayString() );
				table.setValueAtAbsolute(oldCutGrp,e.getRow(),e.getColumn(),false);
			}
		} else if (col==6) {
			if (!val.equalsIgnoreCase(e.getOldID()))
				updType = "10";
		} else if (col==14) {
			if ( checkCutStackChange(e.getRow()) ) {
				updType = "11";
			}
			else {
				  EDynArray oldCutStack = new EDynArray();
				  oldCutStack.set(1, 1, 1, e.getOldID() );
				  oldCutStack.set(1, 1, 2, e.getOldDisplayString() );
					table.setValueAtAbsolute(oldCutStack,e.getRow(),e.getColumn(),false);
			}
		}
		// Replacing the product on an existing order first needs a passing CHK.OPN check, then
		// addProduct must find the product cuttable; either failure reverts the cell and moves the
		// selection back to the product column.
		if (!updType.equals("")) {
			if (updType.equals("3")) {
				boolean updOk=true;
				if (!ledgerGen.getLedger().isNewItem() && !e.getOldID().isEmpty())
					updOk=updateField("CHK.OPN", row, "", "");
				if (!updOk) {
					table.setValueAtAbsolute(e.getOldID()+"\374"+e.getOldDisplayString(),row,col,false);
					table.selectCellAt(row,table.getColumnModel().getColumnIndex(PRODUCT));
					return;
				}
				if (!addProduct(row, val)) {
					table.setValueAtAbsolute(e.getOldID()+"\374"+e.getOldDisplayString(),row,col,false);
					table.selectCellAt(row,table.getColumnModel().getColumnIndex(PRODUCT));
					return;
				}
			} 
			else {
				// The update's result is not checked; the screen reloads either way. Group and
				// stack changes reload only that row's option data so other rows keep unsaved
				// checks. The == tests match because updType only ever holds string literals
				// assigned in this method.
				updateField(updType,row,val,"");
				if (updType == "9")
					display(row,ChgReelPrdIdPos.CutCharge);
				else if (updType == "11")
					display(row,ChgReelPrdIdPos.StackOption);
				else				
					display();
			}
		}
	}
	
	// For a parallel row, unchecks every cut charge and reel option in this row and at the same
	// positions in every row of the named group, then flags the row changed so the next
	// updateCutChgReelChanges deletes the line items behind them.
	private void uncheckParallelGroup(String groupName, int row) {
		if (isParallel(row)) {
			EDynArray rowChgReelData = table.getAdditionalData(CHGREELDATA,row);
	  		EDynArray cutCharges = rowChgReelData.get(1,1).raise(2);
	  		EDynArray reelOptions = rowChgReelData.get(1,2).raise(2);
	  		int ctCutChg = cutCharges.dcount(1);
	  		for (int i=1; i<=ctCutChg; i++) {
	  			cutCharges.set(1,i,"0");
	  			setAttbChargeReelPerGroup(ChgReelPrdIdPos.CutCharge, groupName, "0", 1, i);
	  		}
	  		int ctReelOpt = reelOptions.dcount(1);
	  		for (int i=1; i<=ctReelOpt; i++) {
	  			reelOptions.set(1,i,"0");
	  			setAttbChargeReelPerGroup(ChgReelPrdIdPos.ReelOption, groupName, "0", 1, i);
	  		}
	  		rowChgReelData = new EDynArray();
	  		rowChgReelData.set(1, 1, cutCharges.lower(2));
	  		rowChgReelData.set(1, 2, reelOptions.lower(2));
	  		table.setAdditionalData(CHGREELDATA, rowChgReelData, row);
	  		table.setAdditionalData(CUTCHGREELCHANGED, "1", row);
		}
	}
	// Sends a price-type update and refreshes the cell and both GP% columns from updAddl. An empty
	// entry shows the server's value (attribute 4, value updAddlPos, subvalue 1); a typed entry is
	// shown with a suffix appended to it.
	private void updatePrices(String updType,int updAddlPos, int row, int col, String val, String oldVal) {
		if (updateField(updType,row,val,"")) {
			String disp="";
			if (val.isEmpty())
				disp=updAddl.toString(4,updAddlPos,1);
			else 
				disp=val+"\374\374*";
			String newGPCost=updAddl.toString(4,4);
			String newGPCogs=updAddl.toString(4,5);
			table.setValueAtAbsolute(disp,row,col,false);
			table.setValueAtAbsolute(newGPCost,row,12,false);
			table.setValueAtAbsolute(newGPCogs,row,13,false);
		} else {
			// On failure the cell is set back from the old value, followed by the model's value at
			// index 3 for that cell.
			EclipseTableModel model = (EclipseTableModel)table.getModel();
			oldVal = oldVal + "\374" + (model.getValueAt(row,col,3)).toString();
			table.setValueAtAbsolute(oldVal,row,col,false);
		}
	}	
	// Returns true at once when none of the row's stack options has a line id; otherwise the user
	// must confirm, because a stack change deletes those line items.
	private boolean checkCutStackChange(int row) {
		boolean allowChange = false;
		boolean hasStackItems = false;
		EDynArray rowStackData = table.getAdditionalData(STACKOPTIONS,row).raise(2);
		int ctStackOpts = rowStackData.dcount(1);
		for (int i=1; i<=ctStackOpts; i++) {
			int ldid = rowStackData.toInt(4,i);
			if (ldid > 0) {
				hasStackItems = true;
				break;
			}
		}
		if ( hasStackItems ) {
			String title = "Stack Group Change";
			String message = "The stack options already added to the order will be deleted.\n Continue?";
			int resp = EclipseOptionPane.showConfirmDialog("prompt_changeStackGrp", this, message, title);
			if (resp==EclipseOptionPane.OK_OPTION)
				allowChange = true;
		}
	else
			allowChange = true;		
		return allowChange;
	}
	// Returns true at once when the row has no charge or reel line items; otherwise only an OK
	// answer allows the group change.
	private boolean checkCutGrpChange(int row) {
		boolean allowGrpChange = false;
		if ( hasChargeReelItems(row) ) {
			String title = "Cut Group Change";
			String message = "The cut charges and reel options already added to the order will be deleted.\n Continue?";
			int resp = EclipseOptionPane.showConfirmDialog("prompt_changeCutGrp",this,message,title);
			if (resp==EclipseOptionPane.OK_OPTION)
				allowGrpChange = true;
		}
		else
			allowGrpChange = true;
		return allowGrpChange;
	}
	
	// True when any cut charge, or failing that any reel option, of the row carries a line id
	// above 0, meaning it is already on the order.
	private boolean hasChargeReelItems(int row) {
		boolean chargeReelHasItems = false;
		EDynArray rowChgReelData = table.getAdditionalData(CHGREELDATA,row);
  		EDynArray cutCharges = rowChgReelData.get(1,1).raise(2);
  		EDynArray reelOptions = rowChgReelData.get(1,2).raise(2);
		int ctCutChg = cutCharges.dcount(1);
		for (int i=1; i<=ctCutChg; i++) {
			int ldid = cutCharges.toInt(4,i);
			if (ldid > 0) {
				chargeReelHasItems = true;
				break;
			}
		}
		if (!chargeReelHasItems) {
			int ctReelOpt = reelOptions.dcount(1);
			for (int i=1; i<=ctReelOpt; i++) {
				int ldid = reelOptions.toInt(4,i);
				if (ldid > 0) {
					chargeReelHasItems = true;
					break;
				}
			}
		}
		return chargeReelHasItems;
	}
	// Calls PROD.CUTTABLE.CHECK, replaying returned actions with the gathered responses until a
	// message, a user abort or a result ends the loop. The result holds arg 3 (cuttable flag), arg
	// 5 (length per) and arg 6 at positions 1 to 3; it stays empty on a message, an abort or an
	// exception, which addProduct treats as not cuttable.
	protected EDynArray isCuttable(String pn,int cutLength) {
		EDynArray cutData=new EDynArray();
		EDynArray actions=new EDynArray();
		EDynArray resps=new EDynArray();
		boolean abort=false;
		EclipseSubroutine sub=new EclipseSubroutine("PROD.CUTTABLE.CHECK",10);
		// idLabel shows the order id, set in createStatusBar.
		sub.setArg(0,idLabel.getText());
		sub.setArg(1,pn);
		sub.setArg(2,ledgerGen.getLedger().getField(Ledger.STOCK_BRANCH));
		sub.setArg(4,""+cutLength);
		try {
			do {
				sub.setArg(7,actions);
				sub.setArg(8,resps);
				sub.call();
				actions.setValue(sub.getArg(7));
				resps.setValue(sub.getArg(8));
				String msg=sub.getArg(9);
				if (!msg.equals("")) {
					EclipseOptionPane.showMessageDialog("msg1",this,msg);
					abort=true;
				} else if (!actions.equals("")) {
					EDynArray addlData=new EDynArray();
					addlData.set(7, pn);
					abort=OEActionManager.displayActions(this,order,addlData, actions,resps,false);
					// if user aborted, then don't call the subroutine again.
				} else {
					cutData.set(1,sub.getArg(3));
					cutData.set(2,sub.getArg(5));
					cutData.set(3,sub.getArg(6));
					abort=true;
				}
			} while (!abort);
		} catch (Exception ex) {
			String msg = "Error encountered while calling PROD.CUTTABLE.CHECK";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
		return cutData;
	}
	// Resets the change flags and sets up the order before the first load, because display and
	// updateField read the gen that is chosen here.
	public void frameOpened(EclipseFrameEvent evt) {
		changed=false;
		changedOE=false;
		if ( order == null )
			order = ledgerGen.getLedger();
		original_gen=order.getGen();
		original_gids = new EDynArray( order.getAllGensEField( Ledger.GEN_ID ));
		// Transfer orders: status S lets the user choose ship or receive quantities, any other
		// status uses ship quantities. Ship works on gen 1 with a blue label, receive on gen 2
		// with a red one; an empty choice counts as ship. frameClosed restores the original gen.
		if (order.getMode().equals("T")) {
			String opt="Ship Quantities";
			if (order.getAllGensEField(Ledger.ORDER_STATUS).toString(1,1).equals("S")) {
				EDynArray opts=new EDynArray();
				opts.set(1,-1,"Ship Quantities");
				opts.set(1,-1,"Recv Quantities");
				MenuTableDialog mtd=new MenuTableDialog(this,"Select Mode",opts,opts);
				mtd.showDialog();
				opt=mtd.getSelectedID();
				if (opt.isEmpty())
					opt="Ship Quantities";
			}
			if (opt.startsWith("Ship")) {
				order.setGen(1);
				xferLabel.setForeground(Color.blue);
			} else {
				order.setGen(2);
				xferLabel.setForeground(Color.red);
			}
			xferLabel.setText(opt);
		} else
			xferLabel.setText("");
		// The new cut line is prepared before the first load; the row argument is not used because
		// ldid is passed.
		if (updNewCut)
			updateField("12",0,"",ldid);
		display();
		selectLdid(ldid,1);
		// ldid is only passed when Tools.uniBoolean accepts it; an empty id makes updateField fall
		// back to the line id of row 0.
		if (doUpdate && !updNewCut)   {
			String pLdid="";
			if (Tools.uniBoolean(ldid))
				pLdid=ldid;
			updateField("1",0,"",pLdid);
		}
		// With the defaults, 20 cuts pass silently, 21 to 100 ask for confirmation and 101 or more
		// are refused in checkNumCuts.
		numCuts=Tools.readControlRecord("CUT.PRODUCTS");
		if (numCuts.get(6).equals(""))
			numCuts.set(6,"20");
		if (numCuts.get(7).equals(""))
			numCuts.set(7,"100");
		setViewOnly(ledgerGen.getLedger().isViewOnly());
		// convertColumnIndexToView returns a negative index when the group column is hidden in the
		// current view, and then nothing is selected.
		if (editGroupOnly) {
			explainLabel.setText("Only Cut Group is Editable");
			if (table.getRowCount() > 0) {
				int view = table.convertColumnIndexToView(8);
				if (view >= 0)
					selectLdid(ldid,view);
			}
		} else
			explainLabel.setText("");
		// Cached messages are shown after the load, and only when the array has exactly two
		// non-null entries, actions then responses.
		if (cachedMessages != null&&cachedMessages.length==2) {
			EDynArray actions = cachedMessages[0], resps = cachedMessages[1];
			if (actions != null && resps != null) {
				OEActionManager.displayActions(this, actions, resps);
			}
		}
	}
	// Authorization is read before building the tables because both create methods size their view
	// arrays from it; the divider uses the saved position or 220 pixels.
	public void initContent() {
		authCostView = Authorization.checkKey("COST.VIEW");
		authCogsView = Authorization.checkKey("COGS.VIEW");
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		String splitPanePos = getScreenSetting("SplitPanePosition");
		if (splitPanePos != null && !splitPanePos.trim().equals("")) {
			splitPane.setDividerLocation(Tools.uniInt(splitPanePos));
		} else {
			splitPane.setDividerLocation(220);
		}	
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);
		splitPane.setAutoscrolls(true);
		// createTable must run before createStatusBar, which adds the table's line info component,
		// and prod_desc_view must exist before the status bar adds it.
		splitPane.setTopComponent(createTable());
		splitPane.setBottomComponent(createChargesReelsPanel());
		prod_desc_view = new EButton("Product Description", "");
		prod_desc_view.addActionListener(this);
		prod_desc_view.setHoverEnabled(true);
		// synop_view is false here, so the screen starts in the expanded view.
		if (synop_view)
			setSypnosisView();
		else
			setExpandedView();
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		setPreferredSize(new Dimension(700, 500));
		
	}
   /**
    * The cut menu is disabled for this screen
    */
   protected boolean isCutMenuEnabled() {
      // Turning this off keeps rows from being cut out of the table from this screen.
      return false;
   }
	public boolean hasExternalMenus() {
		return true;
      }
   /* 
    * Create an array of three menus {File,Edit,View}
    */
	@SuppressWarnings("PMD.AccessorMethodGeneration")
	public Component [] getExternalMenus() {
		// The menu item texts are the commands that actionPerformed compares, so renaming one
		// needs the matching change there. The view radio items get a fresh ButtonGroup on each
		// call so only one stays selected.
		EMenu[] menus=new EMenu[3];
		menus[0]=new EMenu("File",'F',this);
		menus[0].addItem("Change Log",KeyEvent.VK_L,0,this,false,false);
		menus[0].addItem("Location Maintenance",KeyEvent.VK_M,0,this); 
		menus[0].addSeparator();
		menus[0].addExitItem(this);
		menus[1] = new EMenu("Edit",'E',this);
		menus[1].addSeparator();
		menus[1].addItem("Add Comment",KeyEvent.VK_C,0,this,false,false);
		menus[1].addItem("Line Item Scheduling",KeyEvent.VK_S,KeyEvent.VK_S,this,false,true);
		menus[1].addItem("Procurement",KeyEvent.VK_P,0,this,false,false);
		menus[1].addItem("Source",KeyEvent.VK_O,0,this,false,false);
		menus[1].addItem("Procure Multiple Items",KeyEvent.VK_M,0,this,false,false);
		menus[1].addItem("Split Locations",KeyEvent.VK_L,0,this);
		menus[1].addItem("Cut Comments",KeyEvent.VK_T,0,this);		
		menus[1].addItem("Create New Group",KeyEvent.VK_N,0,this,false,true);	
		menus[1].addItem("Copy Group",KeyEvent.VK_G,0,this);
		menus[1].addItem("Change Group",KeyEvent.VK_H,KeyEvent.VK_H,this);
		menus[1].addSeparator();
		menus[1].addItem("Select All",KeyEvent.VK_E,KeyEvent.VK_E,this);
		menus[1].addItem("Deselect All",KeyEvent.VK_D,KeyEvent.VK_D,this);
		menus[2] = new EMenu("View",'V',this);
		menus[2].add(viewManager.getViewMenu("Change View"));
		menus[2].addSeparator();
		button_group=new ButtonGroup();
		button_group.add(exp_menu_item);
		button_group.add(syn_menu_item);
		exp_menu_item.addActionListener(this);
		syn_menu_item.addActionListener(this);
		menus[2].add(exp_menu_item);
		menus[2].add(syn_menu_item);
		table.setVisibleRowCount(14);
		return menus;
	}
	// Uses this screen as the parent for dialogs.
	public Boolean updateField(String type, int row, String newId, String updLdid) {
		return updateField(type,row,newId,updLdid,this);
	}
	/**
	 * Call CUT.PRODUCT.ENTRY.UPD to perform the change for a line item. Any actions returned
	 * are displayed and the subroutine is called again with the responses.
	 * <pre>
	 * type - the entry that was changed
	 * 1				number of cuts
	 * 2				length
	 * 4				unit price (updAddls: 1=price instr)
	 * 5				unit cost  (updAddls: 2=cost instr)
	 * 6				unit cogs  (updAddls: 3=cogs instr)
	 * 7				gp% cost   (updAddls: 4=newGPcost)
	 * 8				gp% cogs   (updAddls: 5=newGPCogs)
	 * 9				change group id
	 * 10				location/lot
	 * 11				stack
	 * 12				new cut line
	 * 
	 * The special action entry 'TAG' is called for each saved tag parent line id
	 * when the screen is closed.
	 *
	 * returns false if the update failed or was aborted</pre>
	 */
	public Boolean updateField(String type, int row, String newId, String updLdid, ContentPane pane) {
		// get selected ldid if has one and none is passed in
		if (updLdid.isEmpty()&&!type.equals("13"))
			updLdid=getLdid(row);
		// Attribute 1 tells the server whether the gen is new; attribute 3 carries all gen ids.
		// When updLdid is empty (and type is not "13") the row's line id is used; the special
		// types DEL.LN, CHK.OPN, NEW.GROUP, CUT.CHG.REEL.UPD, CLOSE and TAG also pass through
		// here.
		EDynArray addl=new EDynArray();
		addl.set(1,ledgerGen.getLedger().isNewItem());
		addl.set(3,original_gids);
		OESubroutine sub=new OESubroutine(ledgerGen.getLedger(),"CUT.PRODUCT.ENTRY.UPD",9);
		sub.setParentPane(pane);
		sub.setArg(0,ledgerGen.getLedger().getID());
		sub.setArg(1,ledgerGen.getLedger().getGen());
		sub.setArg(2,updLdid);
		sub.setArg(3,type);
		sub.setArg(4,newId);
		sub.setArg(7,addl);
		EDynArray msgs=new EDynArray();
		EDynArray resps=new EDynArray();
		boolean callIt=true;
		// Only these types keep the data returned in arg 7 in updAddl.
		boolean priceUpdate=(type.equals("4")||type.equals("5")||type.equals("6")||type.equals("7")||type.equals("8"));
		// Set before the call, so even a failed or aborted update marks the screen changed.
		changed=true;
		int ct=0;
		try {
			// Each pass either ends or replays returned messages with the responses gathered so
			// far; after 20 calls the loop stops and true is returned.
			while (callIt&&ct<20) {
				ct++;
				sub.call();
				String err=sub.getArg(8);
				// Error text ends the update with false; "NO.DISP" fails in the same way without a
				// dialog.
				if (!err.equals("")) {
					if (!"NO.DISP".equals(err))
						EclipseOptionPane.showErrorMessage("e1",pane,err);
					return false;
				}
				msgs.setValue( sub.getArg(5) );
				if (!msgs.equals("")) {
					// A credit-check message is answered with the same key and no dialog.
					if (msgs.toString().equals("CHECK.CREDIT"))
						resps.set(1,"CHECK.CREDIT"); // should trigger a credit check
					else if (msgs.get(1,7).toString().equals("OE.OVERCOMMIT.STOCK")) {
						boolean qtyShipped=msgs.get(1,2).toString().equals("OE.UPDATE.QS~OVERCOMMIT");
						OEActionManager.displayActions(pane,ledgerGen.getLedger(),new EDynArray(ldid),msgs,resps,false);
						String respTst=resps.get(2,1,3).toString();
						if (respTst.equals("")) // abort
							return false;
						if (!qtyShipped)
							resps.set(1,"CHECK.OCMT");  // should trigger a overcommit stock recalc	
					} else {
						// For price updates, an unanswered UT.AUTH action also fails the update,
						// even when the dialog was not aborted.
						if (priceUpdate) {
							String typeKey=msgs.toString(1,1);
							boolean abort=OEActionManager.displayActions(this,ledgerGen.getLedger(),new EDynArray(ldid),msgs,resps,false);
							if (abort) 
								return false;
							if (typeKey.equals("UT.AUTH")&&resps.get(2,1,1).toString().equals("")) 
								return false;
						} else {
							boolean abort=OEActionManager.displayActions(this,ledgerGen.getLedger(),new EDynArray(ldid),msgs,resps,false);
							if (abort) 
								return false;
						}
					}
					// Messages are cleared and the responses sent back in arg 6 for the next pass.
					sub.setArg(5,"");
					sub.setArg(6,resps);
				} else {
					// No messages means the update is done. On a new gen a cut or length change,
					// and on any gen a group change, removes the line from the re-tag list; on an
					// existing gen a cut or length change appends it.
					callIt=false;
					// check for new gen
					boolean newGen=ledgerGen.getLedger().isNewItem();
					if ((newGen&&(type.equals("1")||type.equals("2")))||type.equals("9")) {
						int pos=Tools.locate(updLdid,updLdidTags,1,1);
						if (pos>0)
							updLdidTags.remove(pos);
					} 
					else if (type.equals("1")||type.equals("2")) {
						int pos=updLdidTags.dcount()+1;
						updLdidTags.set(pos,updLdid);
					}
					else if (priceUpdate) {
						updAddl=new EDynArray(sub.getArg(7));
					}
				}
			}
		} catch (Exception ex) {
			String msg = "Error encountered while calling CUT.PRODUCT.ENTRY.UPD";
			String addlInfo = ErrorLogDialog.showDialog(pane, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
		return true;
	}
	// Empty when the row has no LDIDS entry, as with a row not yet saved.
	private String getLdid(int row) {
		Object o=table.getAdditionalData(LDIDS,row);
		if (o!=null)
			return o.toString();
		return "";
	}
	// False when the row has no PARA entry.
	private boolean isParallel(int row) {
		Object o= table.getAdditionalData(PARA, row);
		if (o!=null)
			return Tools.uniBoolean(o);
		return false;
	}
	/**
	 * Cut Charges , Reel Options, and Stack Options panel
	 */
	protected JPanel createChargesReelsPanel() {
		// Builds three tables with the same eight columns and views. Every table has two views,
		// plus one when cost viewing is authorized and one for COGS: both gives 4 views, only cost
		// gives 3. Price-type columns may be edited only on rows whose Select column holds "1".
		JPanel cutChargesPanel = new JPanel(new BorderLayout()),
						 cutReelPanel = new JPanel(new BorderLayout()),
						 cutStackOptions = new JPanel(new BorderLayout());
		cutChargesPanel.setBorder(BorderFactory.createTitledBorder("Cut Charges"));
		cutReelPanel.setBorder(BorderFactory.createTitledBorder("Cut Reel Options"));
		cutStackOptions.setBorder(BorderFactory.createTitledBorder("Stack Options"));
		// --- Cut Charges Table columns ---
		EclipseTableColumn[] chgCols = new EclipseTableColumn[8];
		chgCols[0] = TableColumnFactory.createCheckBoxColumn("Select", true, 8);
		chgCols[1] = TableColumnFactory.createReadOnlyColumn("Cut Charge", true, 60);
		chgCols[2] = TableColumnFactory.createReadOnlyColumn("Charge Per", false, 10);
		chgCols[3] = TableColumnFactory.createNumberColumn("Unit Price",3,0,true,12);
		chgCols[3].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		chgCols[4] = TableColumnFactory.createNumberColumn("Unit Cost",3,0,true,12);
		chgCols[4].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		chgCols[5] = TableColumnFactory.createNumberColumn("Unit COGS",3,0,true,12);
		chgCols[5].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		chgCols[6] = TableColumnFactory.createNumberColumn("GP%",1,0,true,10);
		chgCols[7] = TableColumnFactory.createNumberColumn("GP%",1,0,true,10);
		// --- Cut Charges Table Views ---
		int cnt=0;
		// The views array is sized exactly, so each optional view added below must also raise this
		// count.
		int viewCnt=2; // Charges & Unit Price
		if (authCostView)
			viewCnt++;
		if (authCogsView)
			viewCnt++;
		TableView [] views = new TableView[viewCnt];
		views[cnt++] = new TableView("Cut Charge", 			new int [] { 0,1,2 });
		views[cnt++] = new TableView("Unit Price", 			new int [] { 0,1,2,CHG_PRICE_COL });
		if (authCostView)
			views[cnt++] = new TableView("Unit Price/Unit Cost/GP%", new int [] { 0,1,2,CHG_PRICE_COL,CHG_COST_COL,CHG_GP_COST_COL });
		if (authCogsView)
			views[cnt++] = new TableView("Unit Price/Unit COGS/GP%", new int [] { 0,1,2,CHG_PRICE_COL,CHG_COGS_COL,CHG_GP_COGS_COL });
		// --- Cut Charges View Manager ---
		viewCharge = new DefaultViewManager(chgCols, views, this);
		// IDs 2, 3 and 4 go to the option tables and 1 to the main table.
		viewCharge.setUniqueViewManagerID(2);
		// --- Cut Charges Table ---
		table_cutCharges=new EclipseTable(viewCharge,false,false);
		table_cutCharges.addTableInputChangeListener(this);
		cutChargesPanel.add(table_cutCharges.getScrollContainer(),BorderLayout.CENTER);
		addViewOnlyComponent(table_cutCharges);
		table_cutCharges.setEditabilityVerifier( new EditabilityVerifier() {
			/**
			* Price, cost, COGS and GP% columns are only editable for selected rows
			**/
			public boolean verifyEditability(int row, int col) {
				return verifyEditability_CutChargeTable(row, col);
			}
		});
		// --- Reel Options Table columns ---
		EclipseTableColumn[] cols = new EclipseTableColumn[8];
		cols[0] = TableColumnFactory.createCheckBoxColumn("Select", true, 8);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Reel Option", true, 60);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Reel Per", false, 10);
		cols[3] = TableColumnFactory.createNumberColumn("Unit Price",3,0,true,12);
		cols[3].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		cols[4] = TableColumnFactory.createNumberColumn("Unit Cost",3,0,true,12);
		cols[4].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		cols[5] = TableColumnFactory.createNumberColumn("Unit COGS",3,0,true,12);
		cols[5].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		cols[6] = TableColumnFactory.createNumberColumn("GP%",1,0,true,10);
		cols[7] = TableColumnFactory.createNumberColumn("GP%",1,0,true,10);
		// --- Reel Options Table Views ---
		cnt=0;
		views = new TableView[viewCnt];
		views[cnt++] = new TableView("Reel Option", 	new int [] { 0,1,2 });
		views[cnt++] = new TableView("Unit Price", 		new int [] { 0,1,2,REEL_PRICE_COL });
		if (authCostView)
			views[cnt++] = new TableView("Unit Price/Unit Cost/GP%", new int [] { 0,1,2,REEL_PRICE_COL,REEL_COST_COL,REEL_GP_COST_COL });
		if (authCogsView)
			views[cnt++] = new TableView("Unit Price/Unit COGS/GP%", new int [] { 0,1,2,REEL_PRICE_COL,REEL_COGS_COL,REEL_GP_COGS_COL });
		// --- Reel Options Table View Manager ---
		viewReel = new DefaultViewManager(cols, views, this );
		viewReel.setUniqueViewManagerID(3);
		// --- Reel Options Table ---
		table_reelOptions=new EclipseTable(viewReel, false, false );
		table_reelOptions.addTableInputChangeListener(this);
		cutReelPanel.add(table_reelOptions.getScrollContainer(),BorderLayout.CENTER);
		addViewOnlyComponent(table_reelOptions);
		table_reelOptions.setEditabilityVerifier( new EditabilityVerifier() {
			/**
			* Price, cost, COGS and GP% columns are only editable for selected rows
			**/
			public boolean verifyEditability(int row, int col) {
				return verifyEditability_ReelTable(row,col);
			}
		});
		// --- Stack Options Table columns ---
		EclipseTableColumn[] stackCols = new EclipseTableColumn[8];
		stackCols[0] = TableColumnFactory.createCheckBoxColumn("Select", true, 8);
		stackCols[1] = TableColumnFactory.createReadOnlyColumn("Stack Options", true, 60);
		stackCols[2] = TableColumnFactory.createReadOnlyColumn("Stack Per", false, 10);
		stackCols[3] = TableColumnFactory.createNumberColumn("Unit Price",3,0,true,12);
		stackCols[3].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		stackCols[4] = TableColumnFactory.createNumberColumn("Unit Cost",3,0,true,12);
		stackCols[4].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		stackCols[5] = TableColumnFactory.createNumberColumn("Unit COGS",3,0,true,12);
		stackCols[5].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		stackCols[6] = TableColumnFactory.createNumberColumn("GP%",1,0,true,10);
		stackCols[7] = TableColumnFactory.createNumberColumn("GP%",1,0,true,10);
		// --- Stack Options Table Views ---
		cnt=0;
		views = new TableView[viewCnt];
		views[cnt++] = new TableView("Stack Options", new int [] { 0,1,2 });
		views[cnt++] = new TableView("Unit Price",    new int [] { 0,1,2,STK_PRICE_COL });
		if (authCostView)
			views[cnt++] = new TableView("Unit Price/Unit Cost/GP%", new int [] { 0,1,2,STK_PRICE_COL,STK_COST_COL,STK_GP_COST_COL });
		if (authCogsView)
			views[cnt++] = new TableView("Unit Price/Unit COGS/GP%", new int [] { 0,1,2,STK_PRICE_COL,STK_COGS_COL,STK_GP_COGS_COL });
		// --- Stack Options View Manager ---
		viewStack = new DefaultViewManager(stackCols, views, this);
		viewStack.setUniqueViewManagerID(4);
		// --- Stack Options Table ---
		stackOptionsTable = new EclipseTable(viewStack, false, false );
		stackOptionsTable.addTableInputChangeListener(this);
		cutStackOptions.add(stackOptionsTable.getScrollContainer(),BorderLayout.CENTER);
		addViewOnlyComponent(stackOptionsTable);
		stackOptionsTable.setEditabilityVerifier( new EditabilityVerifier() {
			/**
			* Price, cost and COGS columns are only editable for selected rows
			**/
			public boolean verifyEditability(int row, int col) {
				return verifyEditability_StackTable(row,col);
			}
		});
		// One column of three equal rows, one per option table.
		JPanel optionsPanel = new JPanel( new GridLayout(3,1,5,5) );
		optionsPanel.add(cutChargesPanel);
		optionsPanel.add(cutReelPanel);
		optionsPanel.add(cutStackOptions);
		return optionsPanel;
	}
	/**
	 * Status Bar for the cut item screen
	 */
	protected EclipseStatusBar createStatusBar() {
		// idLabel is read back by isCuttable as the order id, and explainLabel and xferLabel are
		// filled in by frameOpened.
		EclipseStatusBar bar = new EclipseStatusBar();
		Color c = UIManager.getColor( "EclipseLabelValueColor" );
		idLabel = new ELabel("idlabel",ledgerGen.getLedger().getID());
		idLabel.setForeground( c );
		explainLabel = new ELabel("expLabel");
		explainLabel.setForeground(Color.red);
		xferLabel=new ELabel("xferLabel");
		bar.add("Order #:",idLabel,.2);
		bar.add("",xferLabel,.2);
		bar.add("", getViewOnlyLabel(), .2);
		bar.add("",explainLabel,.4);
		bar.add("", table.getLineInfoComponent(), .2 );
		bar.add(prod_desc_view,.2);
		return bar;
	}
	/**
	 * Main product table
	 */
	protected Container createTable() {
		// validation for the location/lot field
		Validation locValidate = createLocationValidation(null);
		// The validations start from whatever cutGroupInfo holds before any load; display replaces
		// their lists after each load.
		EDynArray sortedGroups = new EDynArray( cutGroupInfo.getSortedGroups() );
		EDynArray sortedStacks = new EDynArray( cutGroupInfo.getSortedStacks() );
		groupDataValidation = new DataValidation( sortedGroups.get(1), sortedGroups.get(2) );
		stackDataValidation = new DataValidation( sortedStacks.get(1), sortedStacks.get(2) );
		CutProductValidation val=new CutProductValidation(ledgerGen);
		EclipseProductEditor prodEditor=new EclipseProductEditor(val,40,false);
		// Table columns
		EclipseTableColumn[] cols = new EclipseTableColumn[18];
		cols[0] = TableColumnFactory.createCheckBoxColumn("Select", true, 6);
		cols[1] = TableColumnFactory.createNumberColumn(NUM_CUTS,0,0,true,12);
		cols[2] = TableColumnFactory.createNumberColumn("Length",0,0,true,12);
		cols[3] = TableColumnFactory.createReadOnlyColumn("UM",false,6);
		cols[4] = TableColumnFactory.createInputTableColumn(PRODUCT,null,-1,true,true,true,40);
		cols[4].setCellEditor(prodEditor);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Comments",false,45);
		cols[6] = TableColumnFactory.createInputTableColumn("Location/Lot",locValidate,20,true,false,true,18);
		cols[7] = TableColumnFactory.createNumberColumn("Unit Price",3,0,true,12);
		cols[7].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		cols[8] = TableColumnFactory.createInputTableColumn("Group", groupDataValidation,-1, true, true, true, 12);
		cols[9] = TableColumnFactory.createNumberColumn("Cut Charge",2,0,false,12); 
		cols[10] = TableColumnFactory.createNumberColumn("Unit Cost",3,0,true,12);
		cols[10].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		cols[11] = TableColumnFactory.createNumberColumn("Unit COGS",3,0,true,12);
		cols[11].setCellRenderer(new OECellNumberRenderer(3,0,true,true));
		cols[12] = TableColumnFactory.createNumberColumn("GP%",1,0,true,10);
		cols[13] = TableColumnFactory.createNumberColumn("GP%",1,0,true,10);
		cols[14] = TableColumnFactory.createInputTableColumn("Stack", stackDataValidation,-1, true, true, true, 12);
		cols[15] = TableColumnFactory.createReadOnlyColumn("Avail", false, 15);   
		cols[16] = TableColumnFactory.createReadOnlyColumn("Product ID", false, 15);
		cols[17] = TableColumnFactory.createReadOnlyColumn("Branch", false, 6);
		// Table Views
		int cnt=0;
		// Two views always exist, with one more per cost or COGS authorization.
		int viewCnt = 2; // Location/lot and Unit Price/Group
		if (authCostView)
			viewCnt++;
		if (authCogsView)
			viewCnt++;
		TableView [] views = new TableView[viewCnt];
		views[cnt++] = new TableView("Location/Lot",		new int [] { 0,1,2,3,4,6 });		
		views[cnt++] = new TableView("Unit Price/Group",	new int [] { 0,1,2,3,4,7,8,14 });
		if (authCostView)		
			views[cnt++] = new TableView("Unit Price/Unit Cost/GP%",new int [] { 0,1,2,3,4,7,10,12 });	
		if (authCogsView)
			views[cnt++] = new TableView("Unit Price/Unit COGS/GP%",new int [] { 0,1,2,3,4,7,11,13 });
		
		// View manager
		viewManager = new DefaultViewManager(cols, views,this);
		viewManager.addTableViewChangeListener(this);
  	 	viewManager.setUniqueViewManagerID(1);
		// The table subclass routes row deletion through the server and turns off cutting and row
		// insertion.
		table = new EclipseTable(viewManager, true, false) {
			/**
			* Description: Overridden to delete line items added when deleting a row.
			**/
			@Override
			public void deleteRow(int row) {
				// Deletion needs the table to be editable and the row to have a NOQTYCHNG entry
				// other than "1". A saved line is removed only after DEL.LN succeeds, followed by
				// a full reload; an unsaved row is just removed.
				if (!editable)
					return;
				EDynArray noChange = getAdditionalData(NOQTYCHNG,row);
				if (noChange!=null  && !noChange.toString().equals("1")) {
					if (!ProductCutEntry.this.getLdid(row).toString().equals("") ) {
						if ( ProductCutEntry.this.updateField("DEL.LN", row,"","")) {
							super.deleteRow(row);
							ProductCutEntry.this.display();
							ProductCutEntry.this.displayCutChargesReelPanels();
						}
					} else {
						super.deleteRow(row);
					}
				}
			}
			/**
			 * Turn off the ability to cut
			 */
			public boolean isCutEnabled() {
			   return false;
       }
			/** 
			 * Set the insert row action to be something that does nothing.
			 * This way insert row cannot be performed
			 */
			protected void createInsDelActions() {
			   super.createInsDelActions();
			   // Replaces the insert action with one that is always disabled and does nothing.
			   insert_row_action = new AbstractAction( "Insert Row" ) {
			      public void actionPerformed( ActionEvent e ) {}
			        
			      public boolean isEnabled() {
			         return false;
			      }
			   };
			}
			/**
			 * Overridden to remove the insert and delete row options
			 */
			protected JPopupMenu getPopupMenu(int col) {
			   // Builds the popup without the insert and delete row items.
			   return super.getPopupMenu(col,false);
			}
		};
		// This screen listens to the main table's edits, decides editability and reacts to row
		// selection.
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.getSelectionModel().addListSelectionListener(this);
		// Add group changing popup actions
		table.addPopupItem("Create New Group", this );
		table.addPopupItem("Copy Group", this);
		table.addPopupItem("Change Group", this );
		table.addPopupSeparator();
		table.addPopupItem("Select All", this);
		table.addPopupItem("Deselect All", this);
		addViewOnlyComponent(table);
		// add enter to tab behavior
	  	table.setEnterToTabMap();
	 	viewManager.setView(1);
		table.setName("cutTable");
		return table.getScrollContainer();
	}
	/**
   * The TableViewChangeListener interface informs classes when the view changes
   *
   */
	public void tableViewChanged(final TableViewChangeEvent evt) {
	// displayAvail is cleared first, so any standard view turns it off without a reload. Only when
	// the view manager reports a view index below zero are the headers scanned; finding Avail sets
	// the flag and reloads once if it was off before.
	boolean initDisplayAvail = displayAvail;	     
       displayAvail = false;
	     int curView=viewManager.getView();
            if (curView < 0) {
	        EDynArray headerInfo = new EDynArray( table.getDisplayHeaders() );
		int colCnt = headerInfo.dcount();
		for (int pos = colCnt; pos>0; pos--) {
		   if ( headerInfo.toString(pos).equals("Avail")) {
		      displayAvail = true;
		      if (!initDisplayAvail)
		         display();
		      break;
	      }
	   }      
	
	    }
	}
	/**
   * The ListSelectionListener interface informs classes when selections are made by the user
   *
   */   
	public void valueChanged(ListSelectionEvent e) {
	    // Rebuilds the option tables for the new row. When exactly one row is selected, its cut
	    // count is empty and the cursor is in neither the cut nor the Select column, the cursor
	    // moves to the cut column; any exception from the column lookups is ignored.
	    int row=table.getSelectedRow();
		if (row==last_selected_row) return;
		last_selected_row=row;

		displayCutChargesReelPanels();
		// Set the focus on the number of cuts column when a row is selected.
		if (row > -1 && table.getSelectedRowCount() == 1) {
			try {
				int numCol = table.getColumnModel().getColumnIndex(NUM_CUTS);
				int curCol = table.getSelectedColumn();
				int selCol = table.getColumnModel().getColumnIndex("Select");
				if ( curCol != numCol && curCol != selCol && table.getValueAtAbsolute(row,numCol).equals("") )
					selectTable(row,numCol);
			} catch ( Exception ex ) { }
		}
	}
	// Uses the main table's current selection, which is -1 when nothing is selected.
	private void displayCutChargesReelPanels() {
  		int chgReelRow = table.getSelectedRow();
		displayCutChargesReelPanels(chgReelRow);
	}
	// Turns the row's raised option data into eight-column rows: check, description, per text,
	// price, cost, COGS and the two GP% values. An empty per code counts as "0" and is shown as
	// the text at its position in CutGroupInfo.perStrings; the synopsis view shows only the first
	// value of the description.
	private void displayCutChargesReelPanels(int chgReelRow) {
		if (chgReelRow > -1) {
			EDynArray rowChgReelData = table.getAdditionalData(CHGREELDATA,chgReelRow);
			// A row without charge data gets empty, disabled charge and reel tables; stack data is
			// checked separately and handled in the same way.
			if ( rowChgReelData != null && rowChgReelData.length() > 0 ) {
		  		EDynArray cutChargesData = rowChgReelData.get(1,1).raise(2);
		  		EDynArray reelOptionData = rowChgReelData.get(1,2).raise(2);
		  		
		  		// Cut charge data
		  		table_reelOptions.setEnabled(true);
		  		table_cutCharges.setEnabled(true);
		  		EDynArray cutChgData = new EDynArray();
		  		int cutChgCt = cutChargesData.dcount(1);
		  		for (int i=1; i<=cutChgCt; i++) {
		  			boolean checked = cutChargesData.toBoolean( 1, i );
		  			String per = cutChargesData.toString( 5, i );
		  			if (per.isEmpty())
		  				per="0";
		  			String price = cutChargesData.toString( 6, i );
		  			String cost = cutChargesData.toString( 7, i );
		  			String cogs = cutChargesData.toString( 8, i );
		  			String gpCost = cutChargesData.toString( 9, i );
		  			String gpCogs = cutChargesData.toString( 10, i );
		  			int perIndex = Tools.locate(per, CutGroupInfo.perIds, 1, 1);
		  			String prdDesc;
		  			if (synop_view) {
		  				EDynArray desc = cutChargesData.get(3,i).raise(3);
		  				prdDesc = desc.toString(1);
		  			} else {
					prdDesc = cutChargesData.toString( 3, i );
		  			}
		  			cutChgData.set( i, 1, checked );
		  			cutChgData.set( i, 2, prdDesc );
		  			cutChgData.set( i, 3, CutGroupInfo.perStrings.get(1, perIndex) );
		  			cutChgData.set( i, 4, price );
		  			cutChgData.set( i, 5, cost );
		  			cutChgData.set( i, 6, cogs );
		  			cutChgData.set( i, 7, gpCost );
		  			cutChgData.set( i, 8, gpCogs );
		  		}
		  		table_cutCharges.setData( cutChgData, false );

		  		// Reel Option Data
		  		EDynArray reelData = new EDynArray();
		  		int reelCt = reelOptionData.dcount(1);
		  		for (int i=1; i<=reelCt; i++) {
		  			boolean checked = reelOptionData.toBoolean( 1, i );
		  			String per = reelOptionData.toString( 5, i );
		  			if (per.isEmpty())
		  				per="0";
		  			String price = reelOptionData.toString( 6, i );
		  			String cost = reelOptionData.toString( 7, i );
		  			String cogs = reelOptionData.toString( 8, i );
		  			String gpCost = reelOptionData.toString( 9, i );
		  			String gpCogs = reelOptionData.toString( 10, i );
		  			int perIndex = Tools.locate(per, CutGroupInfo.perIds, 1, 1);
		  			String prdDesc;
		  			if (synop_view) {
		  				EDynArray desc = reelOptionData.get(3,i).raise(3);
		  				prdDesc = desc.toString(1);
		  			} else {
					prdDesc = reelOptionData.toString( 3, i );
		  			}
		  			reelData.set( i, 1, checked );
		  			reelData.set( i, 2, prdDesc );
		  			reelData.set( i, 3, CutGroupInfo.perStrings.get(1, perIndex) );
		  			reelData.set( i, 4, price );
		  			reelData.set( i, 5, cost );
		  			reelData.set( i, 6, cogs );
		  			reelData.set( i, 7, gpCost );
		  			reelData.set( i, 8, gpCogs );
		  		}
		  		table_reelOptions.setData( reelData, false );
			}
			else {
				blankCutChargeReelsTables(); 
			}
			EDynArray rowStackData = table.getAdditionalData(STACKOPTIONS,chgReelRow);
			if ( rowStackData != null && !rowStackData.toString().isEmpty() ) {
		  		// Stack data sits in value 1 of attribute 1 of the row's STACKOPTIONS entry.
		  		EDynArray stackOptionsData = rowStackData.get(1,1).raise(2);
		  		// Stack Option data
				stackOptionsTable.setEnabled(true);
		  		EDynArray stackData = new EDynArray();
		  		int stackDataCt = stackOptionsData.dcount(1);
		  		for (int i=1; i<=stackDataCt; i++) {
		  			boolean checked = stackOptionsData.toBoolean( 1, i );
		  			String per = stackOptionsData.toString( 5, i );
		  			if (per.isEmpty())
		  				per="0";
		  			String price = stackOptionsData.toString( 6, i );
		  			String cost = stackOptionsData.toString( 7, i );
		  			String cogs = stackOptionsData.toString( 8, i );
		  			String gpCost = stackOptionsData.toString( 9, i );
		  			String gpCogs = stackOptionsData.toString( 10, i );
		  			int perIndex = Tools.locate(per, CutGroupInfo.perIds, 1, 1);
		  			String prdDesc;
		  			if (synop_view) {
		  				EDynArray desc = stackOptionsData.get(3,i).raise(3);
		  				prdDesc = desc.toString(1);
		  			} else {
					prdDesc = stackOptionsData.toString( 3, i );
		  			}
		  			stackData.set( i, 1, checked );
		  			stackData.set( i, 2, prdDesc );
		  			stackData.set( i, 3, CutGroupInfo.perStrings.get(1, perIndex) );
		  			stackData.set( i, 4, price );
		  			stackData.set( i, 5, cost );
		  			stackData.set( i, 6, cogs );
		  			stackData.set( i, 7, gpCost );
		  			stackData.set( i, 8, gpCogs );
		  		}
				stackOptionsTable.setData( stackData, false );
			}
			else {
				stackOptionsTable.setData( new EDynArray() );
				stackOptionsTable.setEnabled(false);
			}
		}
		else {
			blankCutChargeReelsTables();
			stackOptionsTable.setData( new EDynArray() );
			stackOptionsTable.setEnabled(false);
		}
	}
	private void blankCutChargeReelsTables() {
		table_cutCharges.setData(new EDynArray());
		table_cutCharges.setEnabled(false);
		table_reelOptions.setData(new EDynArray());
		table_reelOptions.setEnabled(false);
	}
	// Returns a validation that skips any checking of the typed word and always opens the location
	// help, passing its selection back through getReturn.
	private Validation createLocationValidation(String qtyType) {
		// validation for the location/lot field, showing the location help
		Validation locValidate = new Validation( "  ", "  " ) {
			public int validate(InputField field, Object word, boolean help, String validation_mode)
			{
				EDynArray result = showLocationHelp((String)word, field);
				return getReturn(field, result);
			}
		};
		return locValidate;
	}
	/**
	 * Call subroutine PRD.LOCATION.STK.GET to get the location for the current product.
	 * @param word entered location
	 * @param field input field being validated
	 * @return selected location id and display value
	 */
	private EDynArray showLocationHelp(String word, InputField field) {
		// Lists stock locations for the selected row's product, stock branch and stock type. A
		// chosen row returns the id stockType~location with the location as display, for example
		// "S~A12" and "A12"; closing without a choice keeps the typed word for both, an empty list
		// returns two empty parts, and an exception returns an empty array.
		int row = table.getSelectedRow();
		String pn = table.getIDValueAtAbsolute(row, 4);
		String shipBr = ledgerGen.getLedger().getField(Ledger.STOCK_BRANCH);
		String stockType = getStockType();
		try {
		   EclipseSubroutine subr = new EclipseSubroutine("PRD.LOCATION.STK.GET",8);
		   subr.setArg(1,pn);
		   subr.setArg(2,shipBr);
		   subr.setArg(3,stockType);
		   subr.call();
		   EDynArray locList = new EDynArray( subr.getArg(0) );
		   EDynArray locInfo = new EDynArray( subr.getArg(5) );
		   // column headings, widths and alignments for the table
		   EDynArray heading = new EDynArray("Type\375Location\375Quantity\375Lot/Serial#\3766\37520\3758\37520\376Left\375Left\375Right\375Left");
		   EDynArray selList = new EDynArray( locInfo.toString());
		   String selLocDisplay = "";
		   String selLoc = "";
		   if (!selList.toString().equals(""))
		   {
		      MenuTableDialog mtd = MenuTableDialog.create(field.getContentPane(), "Select Location/Lot", heading, selList, locList);
		      mtd.showDialog();
		      if (mtd.getSelectedRow() > -1) {
			   selLocDisplay = locList.get(1,mtd.getSelectedRow()+1).toString();
			   selLoc = stockType +"~"+ selLocDisplay;
		      }
		      else {
		         selLoc = new String(word);
		         selLocDisplay = selLoc;
		      }
		   }
		   return new EDynArray( selLoc + "\376" + selLocDisplay );
		} catch ( SessionException e ) {
			String msg = "Error encountered while calling PRD.LOCATION.STK.GET";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		return new EDynArray();
	}
	// Defaults to "S". DTS flags starting with W or H give "W" plus the ship-to entity of the
	// current gen, falling back to DTS value 2; flags starting with P give "W" plus DTS value 2.
	// Example: flag "H", empty entity, DTS value 2 "7" gives "W7".
	public String getStockType()
	{
	   String stockType = "S";
	   if ( order == null )
	   {
		   order = ledgerGen.getLedger();
	   }
	   String dts = order.getField( Ledger.DTS_FLAG, 1 );
	   if ( dts.startsWith("W") || dts.startsWith("H") )
         {
                String shipTo = order.getField( Ledger.PRODUCT_ENTITY, order.getGen() );
                if (shipTo.isEmpty())
                   shipTo = order.getField( Ledger.DTS_FLAG, 2 );
         	stockType = "W" + shipTo;         
         }
         else if ( dts.startsWith("P") )
         {
         	stockType = "W" + order.getField( Ledger.DTS_FLAG, 2 );
         }
         return stockType;
	}
	/** 
	 * Override the default method in order to edit just the group column or all editable except qty 
	 **/
	public boolean verifyEditability(int row,int col) {
		// rows without NOQTYCHNG data (such as the empty new row) are not editable
		if(table.getAdditionalData(NOQTYCHNG,row) == null)
			return false;
        // Rules apply in order: a NOQTYCHNG of "1" locks the row, and a location id starting with
        // T locks column 6. Until cuts are entered only the cut column is open, and until length
        // is entered only cuts and length are. In group-only mode only column 8 is open, and a tag
        // transfer's length is locked.
        if(table.getAdditionalData(NOQTYCHNG,row).toString().equals("1"))
        	return false;
		if (col==6&&table.getIDValueAtAbsolute(row,6).startsWith("T"))
				return false;
		else {
			String cuts = table.getIDValueAtAbsolute(row,1);
			String length = table.getIDValueAtAbsolute(row,2);
			if ( col!=1&&cuts.equals("") )
				return false;
			else if ( col!=1&&col!=2 && (cuts.equals("") || length.equals("")) )
				return false;
			else if ( editGroupOnly && col != 8 )
				return false;
			else if (col==2 && table.getAdditionalData("TAGXFER", row).toString().equals("1") ) // cannot change length of a tag transfer
				return false;
		}
		return true;
	}

	// A main row flagged NOQTYCHNG locks the whole table, checked only when the selected row index
	// is above 0. Price, cost, COGS and both GP% columns also need the option's Select cell to be
	// "1".
	private boolean verifyEditability_CutChargeTable(int row, int col) {
		int parentRow = table.getSelectedRow();
		if (parentRow>0 && table.getAdditionalData("NOQTYCHNG",parentRow).toString().equals("1"))
			return false;
		if ( (col ==3 || col==4 || col==5 || col == 6 || col == 7) && !table_cutCharges.getIDValueAtAbsolute(row,0).equals("1"))
			return false;
		return true;
	}
	private boolean verifyEditability_ReelTable(int row, int col) {
		int parentRow = table.getSelectedRow();
		if (parentRow>0 && table.getAdditionalData("NOQTYCHNG",parentRow).toString().equals("1"))
			return false;
		if ( (col ==3 || col==4 || col==5 || col == 6 || col == 7) && !table_reelOptions.getIDValueAtAbsolute(row,0).equals("1"))
			return false;
		return true;
	}
	// Stack options lock only price, cost and COGS until selected; their GP% columns stay open.
	private boolean verifyEditability_StackTable(int row, int col) {
		int parentRow = table.getSelectedRow();
		if (parentRow>0 && table.getAdditionalData("NOQTYCHNG",parentRow).toString().equals("1"))
			return false;
		if ( (col ==3 || col==4 || col==5) && !stackOptionsTable.getIDValueAtAbsolute(row,0).equals("1"))
			return false;
		return true;
	}
   // Dispatches menu, popup and button commands by their text, except for the view button, which
   // is matched by source. The button reads "Expanded View" while the expanded view is showing, so
   // clicking it switches to synopsis.
   public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ( command.equals( "Exit") )
			closeWindow();
		else if ( e.getSource().equals(prod_desc_view) ) {
			if ( prod_desc_view.getText().equals("Expanded View") )
				doChangeToSypnosis();
			else 
				doChangeToExpanded();
		}
		else if ( command.startsWith("Expanded View") )
			doChangeToExpanded();
		else if ( command.startsWith("Synopsis View") )
			doChangeToSypnosis();
		else if ( command.equals("Change Log") )
			EclipseWindowController.createWindow(this,new OEViewComment(ledgerGen.getLedger()));
		else if ( command.equals("Location Maintenance") )
			editProductLocation();
		else if ( command.equals("Procurement") ) {
			// Procurement needs a saved line; the screen reloads afterwards because the dialog can
			// change the order.
			int row=table.getSelectedRow();
			if (row<0) return;
			String ldid=getLdid(row);
			if (ldid.equals(""))
				return;
			order=ledgerGen.getLedger();
			EclipseWindowController.showDialog(this,new LineItemProcurement(order,ldid),true);
			changedOE=true;
			display();
		}
		else if ( command.equals("Procure Multiple Items") ) {
			// An empty list, from a cancelled prompt or no selection, is reported as "No items
			// selected".
			EDynArray procList=buildProcList();
			if (procList.equals("")) {
				EclipseOptionPane.showErrorMessage("e1",this,"No items selected");
				return;
			}
			order=ledgerGen.getLedger();
			EclipseWindowController.showDialog(this,new ProcureAllItems(order,procList),true);
			changedOE=true;
			display();
		}
		else if ( command.equals("Split Locations") ) {
			int row=table.getSelectedRow();
			if (row<0) return;
			order=ledgerGen.getLedger();
			String ldid=getLdid(row);
			// Collects one ship quantity per location type of the current gen: quantity shipped
			// plus non-stock quantity, each cut to an int, sign dropped (shipped -3 and non-stock
			// 0 give 3). New splits are sent to JAVA.SPLT.LOC.UPD.LD only when the dialog reports
			// "updated"; the table is not reloaded.
			LedgerDetail ledgerDet=new LedgerDetail(order.getID(),ldid);
			int gen=order.getGen();
			EDynArray locs=new EDynArray(ledgerDet.getEField(LedgerDetail.PROD_TYPE).get(1,gen));
			EDynArray shpQtys=new EDynArray("");
			EDynArray shpLocs=new EDynArray("");
			int type_ct=locs.dcount(1, 1);
			for (int i=1;i<=type_ct;i++) {
				int qty=(int)Tools.uniDouble(ledgerDet.getEField(LedgerDetail.QTY_SHIPPED).get(1,gen,i)) + (int)Tools.uniDouble(ledgerDet.getEField(LedgerDetail.QTY_NONSTK).get(1,gen,i));
				String loc=locs.get(1,1,i).toString();
				shpQtys.set(i,Math.abs(qty));
				shpLocs.set(i,loc);
			}
			OEScheduleSplitLocation splitLoc=new OEScheduleSplitLocation(order,ledgerDet,shpQtys,shpLocs,"");
			String result=EclipseWindowController.showDialog(this,splitLoc,true);
			if (result.equals("updated")) {
				EDynArray newShpLocs=new EDynArray(splitLoc.getSplitLocations());
				EDynArray newShpQtys=new EDynArray(splitLoc.getSplitQtys());
				OESubroutine sub=new OESubroutine(order,"JAVA.SPLT.LOC.UPD.LD",7,true,ldid);
				sub.setArg(0,order.getID());
				sub.setArg(1,gen);
				sub.setArg(2,ldid);
				sub.setArg(3,order.getQSign());
				sub.setArg(4,order.getLogMV());
				sub.setArg(5,newShpQtys);
				sub.setArg(6,newShpLocs);
				try {
					sub.call();
				} catch (Exception ex) {
					String msg = "Error encountered while calling JAVA.SPLT.LOC.UPD.LD";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
					LOGGER.error(msg, ex, addlInfo);
					ex.printStackTrace();
				}
			}
		}
		else if ( command.equals("Cut Comments") ) {
			int row=table.getSelectedRow();
			if (row<0) return;
			order=ledgerGen.getLedger();
			String ldid=getLdid(row);
			// The comment dialog gets the first value of the product description.
			EDynArray desc=new EDynArray(table.getDisplayValueAtAbsolute(row,4));
			String pnDesc=desc.raise(3).toString(1);
			OECutComments cCmts = new OECutComments(order, ldid, pnDesc);
			EclipseWindowController.showDialog(this,cCmts,true,true);
		}
		else if ( command.equals("Create New Group") ) {
			int row=table.getSelectedRow();
			createNewGroup(row);
		}
		else if ( command.equals("Add Comment") ) {
			addComment();
		}
		else if ( command.equals("Line Item Scheduling") ) {
			int row=table.getSelectedRow();
			if (row<0) return;
			String pn=table.getIDValueAtAbsolute(row, 4);
			String ldid=getLdid(row);
			if ("".equals(pn) || ldid.equals(""))
				return;
			// need to update cut charge/reel/stack data before bringing up line item scheduling
			if (changed)
				updateCutChgReelChanges(row);
			
			// Pending option changes were pushed first so their line items exist before
			// scheduling; the screen reloads afterwards.
			OEScheduleItem sched=new OEScheduleItem(ledgerGen.getLedger(), ldid, pn);
			sched.setLedgerGen(ledgerGen);
			EclipseWindowController.showDialog(this, sched, true);
			changedOE=true;
			display();
		}
		else if ( command.equals("Copy Group") ) {
			int row=table.getSelectedRow();
			copyGroup(row);
		}
		else if ( command.equals("Source") ) {
			int row=table.getSelectedRow();
			if (row<0) return;
			String ldid=getLdid(row);
			if (ldid.equals(""))
				return;
			String pn=table.getIDValueAtAbsolute(row,4);
			if (pn.equals(""))
				return;
			OESourceItem dialog=new OESourceItem(ledgerGen.getLedger(),ldid,pn);
			dialog.setLedgerGen(ledgerGen);
			EclipseWindowController.showDialog(this,dialog,true,true);
			changedOE=true;
		}
		else if ( command.equals("Select All") ) {
			// Every row but the last is checked; the last row is left out, as in Deselect All and
			// Change Group.
			int rows = table.getRowCount();
			for (int i=0;i<rows-1;i++) {
				table.setValueAtAbsolute("1",i,0);
			}
		}
		else if ( command.equals("Deselect All") ) {
			deselectAll();
		}
		else if ( command.equals("Change Group") ) {
			// Rows come from the Select column. The first selected row with charge or reel line
			// items asks for confirmation once: accepting skips the question for later rows,
			// declining drops all queued rows and clears every selection. Each queued row then
			// gets a type "9" update and a one-row refresh.
			String prompt = "Select new group:";
			String newGroup = EclipseOptionPane.showInputDialog("change_group", this, prompt, groupDataValidation, 12).get(1).toString();
			if ( newGroup.isEmpty() )
				return;
			int rows = table.getRowCount();
			boolean checkReelCharges = true;
			List<Integer> rowsToUpdate = new ArrayList<Integer>();
			for (int i=0;i<rows-1;i++) {
				if ( table.getIDValueAtAbsolute(i,0).equals("1") ) {
					if (checkReelCharges && hasChargeReelItems(i) ) {
						if ( checkCutGrpChange(i) )
							checkReelCharges = false;
						else
						{
							rowsToUpdate.clear();
							deselectAll();
							break;
						}
					}
					rowsToUpdate.add(i);
					table.setValueAtAbsolute("0",i,0);
				}
			}
			for (Integer i : rowsToUpdate) {
				updateField("9",i,newGroup,"");
				display(i,ChgReelPrdIdPos.CutCharge);
			}
			return;
		}
	}
	private void deselectAll() {
		int rows = table.getRowCount();
		for (int i=0;i<rows-1;i++) {
			table.setValueAtAbsolute("0",i,0);
		}
	}
	// Option changes are pushed before the reload because a full display takes every row's option
	// data from the server, which would drop unsaved checks; the option tables are then shown
	// again for the row selected before.
	private void doChangeToExpanded() {
		if ( synop_view ) {
			int chgReelRow = table.getSelectedRow();
			synop_view = false;
			setExpandedView();
			updateCutChgReelChanges();
			display();
			displayCutChargesReelPanels(chgReelRow);
		}
	}
	private void doChangeToSypnosis() {
		if ( !synop_view ) {
			int chgReelRow = table.getSelectedRow();
			synop_view = true;
			setSypnosisView();
			updateCutChgReelChanges();
			display();
			displayCutChargesReelPanels(chgReelRow);
		}
	}
	// The button and radio item show the view now in use, which actionPerformed reads to decide
	// the toggle.
	private void setExpandedView() {
		prod_desc_view.setText("Expanded View");
		prod_desc_view.setForeground(Color.BLACK);
		prod_desc_view.setToolTipText("Click to Display Synopsis View");
		exp_menu_item.setSelected(true);
	}
	private void setSypnosisView() {
		prod_desc_view.setText("Synopsis View"); 
		prod_desc_view.setForeground(Color.RED);
		prod_desc_view.setToolTipText( "Click to Display Expanded View" );
		syn_menu_item.setSelected(true);
	}
	// Needs a saved line; the line's position in the order's open items is passed to the comment
	// dialog, and afterwards the row's description is refreshed so the new comment shows.
	private void addComment() {
		int row=table.getSelectedRow();
		if (row>=0) {
			String ld=getLdid(row);
			if (!"".equals(ld)) {
				EDynArray openItems=new EDynArray(ledgerGen.getLedger().getField(Ledger.OPEN_ITEMS));
				int itemPos=Tools.locate(ld,openItems.raise(1),1);
				if (itemPos >= 0) {
					LineItemComments cmts=new LineItemComments(ledgerGen.getLedger(),ld,itemPos,false);
					EclipseWindowController.showDialog(this,cmts,true);
					displayDescription(row,ld);
					changedOE=true;
				}
			}
		}
	}
	// Calls CUT.PRD.ENTRY.GET.DATA with arg 14 set to "1"; a returned arg 14 other than "1" or
	// empty is the new description for column 4.
	private void displayDescription(int row,String ld) {
		OESubroutine sub=new OESubroutine(ledgerGen.getLedger(),"CUT.PRD.ENTRY.GET.DATA",17);
		sub.setArg(0,ledgerGen.getLedger().getID());
		sub.setArg(1,ledgerGen.getLedger().getGen());
		sub.setArg(2,ld);
		sub.setArg(14,"1");
		try {
			sub.call();
			String desc=sub.getArg(14);
			if (!desc.equals("1")&&!desc.isEmpty()) {
				table.setDisplayValueAt(desc,row,4,false);
			}
		} catch (Exception ex) {
			String msg = "Error encountered while calling CUT.PRD.ENTRY.GET.DATA";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}
	// The user chooses Group or Selected. For groups, each distinct group of saved rows gets a
	// position in group_data and its line ids at the same position in ldidList; rows A(101),
	// B(102), A(103) give A at 1 with 101 and 103, and B at 2 with 102. A locate result below zero
	// marks a new group.
	private EDynArray buildProcList() {
		Validation validOpt = new Validation("D:,Group,Selected","");
		String prompt="Procure a Group or the Selected Items";				
		String grp_chk="";
		EDynArray ldidList=new EDynArray();
		EDynArray result=EclipseOptionPane.showInputDialog("group_selection", this, prompt, validOpt,  10);
		if (result.toString(1,1).equals("Group")) {
			EDynArray group_data=new EDynArray("");
			for(int i=0;i<table.getRowCount();i++) {
				grp_chk=table.getIDValueAtAbsolute(i,8);
				String myLdid=getLdid(i);
				if (!myLdid.equals("")) {
					int pos=group_data.locate(grp_chk,1);
					if (pos<0) {
						group_data.set(-1,grp_chk);
						ldidList.set(-1,myLdid);
					} else
						ldidList.set(pos,-1,myLdid);
				}	
			}	
			EDynArray grp_list=group_data.lower(1);
			DataValidation cutGroupVal = new DataValidation( grp_list, grp_list );
			String gprompt="Choose a Group to Procure : ";
			EDynArray group = EclipseOptionPane.showInputDialog("group_selection", this, gprompt, cutGroupVal, 12);
			int gpos=group_data.locate(group.toString(1),1);
			if (gpos>0) 
				return ldidList.get(gpos);
		} else if (result.toString(1,1).equals("Selected")){
			// Selected rows add their line ids to attribute 1 and are unselected; a cancelled or
			// unknown choice returns an empty array.
			for(int s=0;s<table.getRowCount();s++) {
				String sel_chk=table.getIDValueAtAbsolute(s,0);
				if (sel_chk.equals("1")) {
					String myLdid=getLdid(s);
					if (!myLdid.equals(""))
						ldidList.set(1,-1,myLdid);
					table.setValueAtAbsolute("0",s,0);
				}	
			}
			return ldidList;
		}
		return new EDynArray();
	}
	/**
	 * Create the name for a new group. Default the name to the existing group name with 
	 * and asterisk. The user can modify this name.
	 * @param curRow - current row number in the main table to get the current group.
	 * @return String - new group name
	 */
	private String getNewGroupName(int curRow) {
		// Strips the text from the first * found after position 0, so "RED*2" becomes "RED", and
		// prompts "New Group Name: RED*". The base and the typed suffix are joined with a
		// delimiter for the NEW.GROUP update; an empty group or empty entry returns "".
		String curGroup = table.getDisplayValueAtAbsolute(curRow,8);
		String newGroup = "";
		int ind = curGroup.indexOf("*");
		if (ind > 0)
			curGroup = curGroup.substring(0,ind);
		if (!curGroup.equals("")) {
			String prompt =	"New Group Name: " + curGroup + "*";
			String newName = EclipseOptionPane.showInputDialog("NewGroupName", this, prompt, 15 ).get(1).toString();
			if (!newName.isEmpty())
			newGroup = curGroup + "\375" + newName;
		}
		return newGroup;
	}
	/**
	 * Create a new group by prompting the user for a group name if one is not provided.
	 * The group is updated in Java and the screen is refreshed.
	 *  
	 * @param curRow	- selected row in the main table
	 */
	private boolean createNewGroup(int curRow) {
		// An empty name makes the overload prompt the user for one.
		return createNewGroup(curRow,"");
	}
	// Sends NEW.GROUP for the row and, on success, refreshes that row's charge and reel data while
	// keeping the other rows'.
	private boolean createNewGroup(int curRow,String newName) {
		String curGroup = newName;
		if (curGroup.isEmpty())
			curGroup = getNewGroupName(curRow);
		if ( !curGroup.isEmpty() && updateField("NEW.GROUP", curRow, curGroup,"")) {
			display(curRow,null);
			return true;
		}
		return false;
	}
	/**
	 * All items that are in the same group as the selected row are copied. The user is prompted for
	 * a new group name.
	 */
	private void copyGroup(int row) {
		// save information about the group of the selected row
		boolean isPara = isParallel(row);
		// Copies every row whose displayed group matches the selected row's group into new rows
		// inserted before the table's last row, carrying cuts, length and product. Nothing is
		// copied when no new name is given.
		String baseGroup = table.getDisplayValueAtAbsolute(row,8);
		String baseIDGroup = table.getIDValueAtAbsolute(row,8);
		// Create the new group - get name
		String newGroupName = getNewGroupName(row);
		if (newGroupName.isEmpty())
			return;
		// Loop through each row 
		int tableCt = table.getRowCount();
		int firstAdded = -1;
		for (int i=0; i<tableCt; i++) {
			if ( baseGroup.equals( table.getDisplayValueAtAbsolute(i,8) ) ) {
				EDynArray newRow = new EDynArray();
				newRow.set(1,2,table.getValueAtAbsolute(i,1));
				newRow.set(1,3,table.getValueAtAbsolute(i,2));
				newRow.set(1,5,table.getValueAtAbsolute(i,4));
				int newRoxIndx = table.getRowCount() - 1;
				table.insertRow(newRoxIndx,newRow);
				// The first copy is added with no group copy (-1), put into the original group,
				// refreshed from it and then moved into the new group; if the new group fails, the
				// copy is deleted and copying stops. Later copies pass firstAdded so addProduct
				// takes the new group from that row.
				if (firstAdded == -1) {
					// Add line item for product
					addProduct(newRoxIndx,table.getIDValueAtAbsolute(newRoxIndx,4), -1);
					// update the group first
					updateField("9",newRoxIndx,baseIDGroup,"");
					// copy the first rows charges
					display(newRoxIndx,ChgReelPrdIdPos.CutCharge);
					// copy group into separate group
					if (!createNewGroup(newRoxIndx,newGroupName)) {
						// delete this row from the order and re-display
						if (updateField("DEL.LN", newRoxIndx,"","")) {
							table.deleteRow(newRoxIndx);
							display();
							displayCutChargesReelPanels();
						}
						break; // done copying loop
					}
					firstAdded = newRoxIndx;
				}
				else
					addProduct(newRoxIndx,table.getIDValueAtAbsolute(newRoxIndx,4),firstAdded);
				// copy other rows charges charges or reels
				if (isPara) {
					table.setAdditionalData(CHGREELDATA,table.getAdditionalData(CHGREELDATA, i),newRoxIndx);
					table.setAdditionalData(CUTCHGREELCHANGED, "1", newRoxIndx);
				} else {  // process copy charge and reel options
					EDynArray data = new EDynArray( table.getAdditionalData(CHGREELDATA,i) );
					if ( !data.equals("") ) {
						copyReelCharges(newRoxIndx,data);
					}
				}
			}
		}
		boolean displayChanges = true;
		// if parallel, process after creating new group and creating line items
		if (isPara && firstAdded > -1) {
			EDynArray data = new EDynArray( table.getAdditionalData(CHGREELDATA,firstAdded) );
			if ( !data.equals("") ) {
				copyReelCharges(firstAdded,data);
				displayChanges = false;
			}
		}
		if (displayChanges)
			displayCutChargesReelPanels();
	}
	// Clearing attribute 4 removes the copied line ids, so every checked option counts as new and
	// updateCutChgReelChanges adds a line item for it. The returned data is saved with
	// CUT.CHG.REEL.UPD, stored back in the row and its changed flags cleared.
	public void copyReelCharges(int row, EDynArray data) {
		// clear the line item ids of the copied charges and reel options
			EDynArray cutCharges = data.get(1,1).raise(2);
			EDynArray reelOptions = data.get(1,2).raise(2);
			cutCharges.set(4,"");
			reelOptions.set(4,"");
			data.set(1,1,cutCharges.lower(2));
			data.set(1,2,reelOptions.lower(2));
			table.setAdditionalData(CHGREELDATA,data,row);
			table.setAdditionalData(CUTCHGREELCHANGED, "1", row);
			// add the line items and collect resulting data
			String stackLdid = getLdid(row);
			EDynArray newVal = updateCutChgReelChanges(row,null,stackLdid);
			if ( !newVal.equals("") ) {
				// save new data for table
				updateField("CUT.CHG.REEL.UPD",0,newVal.lowerString(1),stackLdid);
				EDynArray rowChgReelData = new EDynArray();
				rowChgReelData.set(1,newVal.get(1));
				rowChgReelData.set(2,newVal.get(2));
				rowChgReelData = rowChgReelData.lower(1);
				table.setAdditionalData(CHGREELDATA,rowChgReelData,row);
				table.setAdditionalData(CUTCHGREELCHANGED, "0", row);
				table.setAdditionalData(STACKOPTIONS,newVal.get(3),row);
				table.setAdditionalData(STACKOPTIONSCHANGED, "0", row);
				displayCutChargesReelPanels();
			}
	}
	
	// A null copyRow lets addProduct take the group from a parallel neighbour row.
	private boolean addProduct(int row,String prdId) {
		return addProduct(row,prdId,null);
	}
	
	/**
	 * Runs the PROD.CUTTABLE.CHECK subroutine on the given product information and adds the line item
	 * to the ledger and refreshes the screen if the product is cuttable.
	 * @param row - selected row in main table
	 * @param prdId - product id
	 * @param copyRow - row to copy cut charges and reel options
	 * @returns - boolean true if item was added
	 */
	private boolean addProduct(int row,String prdId,Integer copyRow) {
		// Only a product found cuttable is added; the quantity is cuts times the length per
		// returned by the check, so 4 cuts at 25 order 100. A new row joins the group of its
		// neighbour (row 1 for row 0, else the row above) when that row is parallel and copyRow is
		// null, or joins copyRow when one of 0 or more is given; -1 joins no group.
		int cut = Tools.uniInt( table.getIDValueAtAbsolute(row, 1) );
		int length = Tools.uniInt( table.getIDValueAtAbsolute(row,2) );
		EDynArray cutData = isCuttable(prdId, length);
		if ( cutData.get(1).equals("1") ) {
			String ldid = getLdid(row);
			EDynArray pns = new EDynArray( prdId );
			int lengthPer = Tools.uniInt(cutData.get(2));
			EDynArray qtys = new EDynArray();
			qtys.set(1,cut*lengthPer);
			String prevGrpID = "";
			boolean prevPara = false;
			if (row==0) {
				if ( (copyRow == null && isParallel(row+1)) || (copyRow != null && copyRow!=-1) ) {
					if (copyRow==null)
						copyRow=row+1;
					prevGrpID=table.getIDValueAtAbsolute(copyRow,8);
					String ovrdGrp = table.getValueAtAbsolute(copyRow, 8).toString();
					table.setValueAtAbsolute(ovrdGrp, row, 8, false);
					prevPara=isParallel(copyRow);
				}
			}
			else if (row>0){
				if ( (copyRow == null && isParallel(row-1)) || (copyRow != null && copyRow!=-1) ) {
					if (copyRow==null)
						copyRow=row-1;
					prevGrpID=table.getIDValueAtAbsolute(copyRow,8);
					String ovrdGrp=table.getValueAtAbsolute(copyRow,8).toString();
					table.setValueAtAbsolute(ovrdGrp,row,8,false);
					prevPara = isParallel(copyRow);
				}
			}
			// Responses are filled in before addLineItems runs, carrying cuts, length per, the
			// check's third value, the inherited group id and its parallel flag.
			EDynArray resps = new EDynArray();
			resps.set(1,1,"EXEMPT");
			resps.set(1,2,"OE.LI.NUM.CUTS");
			resps.set(1,3,"SKIP.BR.CUTTABLE.CHECK");
			resps.set(2,2,1,cut);
			resps.set(2,2,2,lengthPer);
			resps.set(2,2,3,cutData.get(3).toString());
			resps.set(2,2,4,prevGrpID);
			resps.set(2,2,5,(prevPara?"1":""));
			resps.set(2,3,"OE.CHK.DUP.LINE.ITEMS");
			resps.set(2,4,"OE.GET.REMNANT");
			OrderTools.addLineItems(this,ledgerGen.getLedger(),pns,qtys,"",ldid,new EDynArray(),new EDynArray(),resps);
			// Options are copied from copyRow only for parallel groups; otherwise only the group
			// data is refreshed.
			if ( !prevPara ) // clear it because we only want to update the groups info
				copyRow = null;
			display(row,ChgReelPrdIdPos.CutCharge,copyRow);
			changed = true;
			return true;
		}
		return false;
	}
	/**
	 * Open the product location maintenance for the product of the selected row,
	 * using the branch of the row's group.
	 */
	private void editProductLocation() {
	   // Only numeric product ids open location maintenance, using the branch that cutGroupInfo
	   // links to the row's group.
	   int row = table.getSelectedRow();
	   if ( row < 0 )
		   return;
	   String pn = table.getIDValueAtAbsolute(row, 4);
	   String group = table.getIDValueAtAbsolute(row, 8);
	   if (!pn.equals(""))
	   {
	      // only for numeric product ids
                if (!Tools.isNumeric(pn, true ))
		   return;
	      
	      String br = cutGroupInfo.getBranchByGroup(group);
	      
	      ProductLocationMaintenance prm = new ProductLocationMaintenance(new Product(pn), br);
	      EclipseWindowController.showDialog(this, prm, true);	      
	   }      
	}	   
	public boolean getChanged() {
		// True when either this screen or another dialog changed the order.
		if (!changed&&!changedOE) {
			return false;
		} else {
			return true;
		}
    }
   public boolean windowCloseAllowed() {
	   // Only an editable screen with changes saves: option changes are pushed, then CLOSE is sent
	   // when no lines wait for re-tagging or the gen is new, else TAG is sent for each saved
	   // line. The first failing TAG keeps the window open; the CLOSE result is not checked.
	   if (!isViewOnly() && changed) {
       	updateCutChgReelChanges();
			boolean newGen=ledgerGen.getLedger().isNewItem();
			int cnt=updLdidTags.dcount();
			if (cnt==0||newGen) { // no ld ids to tag
				updateField("CLOSE",0,"","");
			} else {
				for (int x=0;x<cnt;x++) {
					if (!updateField("TAG",0,"",updLdidTags.toString(x+1)))
						return false;
				}
			}
			return true;
		}
		return true;
   }
   private void updateCutChgReelChanges() {
   	// map of group name to the product/qty data of its parallel items
   	Map<String,EDynArray> paraGroups = new HashMap<String, EDynArray>();
   	// Parallel group totals are built once for all rows before any row is processed.
   	getParaGroupsQty(paraGroups);
   	// loop through table and call CUT.CHG.REEL.UPD to proccess changes
   	EDynArray rowChgReelChanged = table.getAdditionalData(CUTCHGREELCHANGED);
   	EDynArray rowStackOptsChanged = table.getAdditionalData(STACKOPTIONSCHANGED);
   	EDynArray stackData = new EDynArray();	
   	EDynArray updData = new EDynArray();
   	int updPos=0;
   	// Rows with a product and a changed flag are processed. Rows sharing group and stack use the
   	// line id of the first such row as their stack line, so rows 0 and 2 in group G with stack S
   	// both send row 0's id. Each row's result is saved on its own, and all results are sent once
   	// more together at the end.
   	int cnt = table.getRowCount();
   	for (int row=0; row <cnt; row++) {
   		if ( !table.getIDValueAtAbsolute(row,4).isEmpty() ) {
   			boolean rowReelChanged = rowChgReelChanged.toBoolean(row+1);
   			boolean rowStackChanged = rowStackOptsChanged.toBoolean(row+1);
   			if ( rowReelChanged || rowStackChanged ) {
   				String stackLdid = "";
   				String group = table.getIDValueAtAbsolute(row,8);
   				String groupStack = group + "~" +
   					table.getIDValueAtAbsolute(row, 14);
   				int pos = Tools.locate(groupStack,stackData.get(1),1);
   				if ( pos > 0 )
   					stackLdid = stackData.get(2,pos).toString();
   				else {
   					stackLdid = getLdid(row);
   					stackData.append(1,groupStack);
   					stackData.append(2,stackLdid);
   				}
   				EDynArray paraData = null;
   				if ( isParallel(row) )
   					paraData = paraGroups.get(group);
   				EDynArray newVal = updateCutChgReelChanges(row,paraData,stackLdid);
   				if ( !newVal.equals("") ) {
   					updPos++;
   					updData.append(updPos,newVal.lower(1));
   					// save new data for table
   					updateField("CUT.CHG.REEL.UPD",0,newVal.lowerString(1),stackLdid);
   					EDynArray rowChgReelData = new EDynArray();
   					rowChgReelData.set(1,1,newVal.get(1).lower(1));
   					rowChgReelData.set(1,2,newVal.get(2).lower(1));
					EDynArray rowStackData = newVal.get(3).lower(1);
   					table.setAdditionalData(CHGREELDATA,rowChgReelData,row);
   					table.setAdditionalData(CUTCHGREELCHANGED, "0", row);
   					table.setAdditionalData(STACKOPTIONS, rowStackData, row);
   					table.setAdditionalData(STACKOPTIONSCHANGED, "0", row);
   				}
   			}
   		}
   	}
   	if ( !updData.equals("") )
   		updateField("CUT.CHG.REEL.UPD",0,updData.toString(), "");
   }
   /**
    * Gather the quantity information for Parallel groups. Information is gathered by adding up
    * the quantities of the selected charge/reel options of the same group. The information is
    * used to determine the quantity for the calculated charge option.
    * @param paraGroups - Map that is filled with data. The map contains an EDynArray for each
    * 							  grouped parallel item. The group name is the key. The key's value 
    * 							  is the EDynArray containing the quantities per product.
    */
   private void getParaGroupsQty(Map<String,EDynArray> paraGroups) {
   	// determine if item is parallel 
   		for (int i=0; i<table.getRowCount(); i++) {
   			// Per parallel group, attribute 1 sums checked cut charges and attribute 2 checked
   			// reel options, with product ids in value 1 and quantities in value 2. Per-cut adds
   			// cuts and per-unit adds cuts times length; other per codes start at 1 and are not
   			// added to. Example: rows of 3 cuts by 10 and 2 cuts by 20 give 5 for per-cut and 70
   			// for per-unit.
   			if ( isParallel(i) ) {
   				String groupName = table.getIDValueAtAbsolute(i,8);
   				EDynArray paraData;
   				if ( paraGroups.containsKey(groupName) )
   					paraData = paraGroups.get(groupName);
   				else {
   					paraData = new EDynArray();
   					paraGroups.put(groupName,paraData);
   				}
   				EDynArray rowChgReelData = table.getAdditionalData(CHGREELDATA,i);
   				EDynArray cutCharges = rowChgReelData.get(1,1).raise(2);
   				EDynArray reelOptions = rowChgReelData.get(1,2).raise(2);
   				int numCuts = Integer.valueOf( table.getIDValueAtAbsolute(i,1) );
   				int length = Integer.valueOf( table.getIDValueAtAbsolute(i,2) );
   				
   				int ctCutChg = cutCharges.dcount(1);
   				for (int j=1; j<=ctCutChg; j++) {
   					boolean isChecked = cutCharges.toBoolean(1, j);
   					String productID = cutCharges.toString(2, j);
   					String chargePer = cutCharges.toString(5, j);
   					if (isChecked) {
   						int shipQty = 1;
   						int pos = Tools.locate(productID,paraData,1,1,0);
   						if (pos > 0) {
   							if ( chargePer.equals(CutGroupInfo.perCut) ) {
									shipQty = paraData.get(1,2,pos).toInt();
									shipQty += numCuts;
									paraData.set(1,2,pos,shipQty);
   							}
   							else if ( chargePer.equals(CutGroupInfo.perUnit) ) {
   								shipQty = paraData.get(1,2,pos).toInt();
   								shipQty += numCuts * length;
   								paraData.set(1,2,pos,shipQty);
   							}
   						}
   						else {
								if (chargePer.equals(CutGroupInfo.perCut))
									shipQty = numCuts;
								else if (chargePer.equals(CutGroupInfo.perUnit))
									shipQty = numCuts * length;
								paraData.append(1,1,productID);
								paraData.append(1,2,shipQty);
   						}
   					}
   				}
   				
   				int ctReelOpt = reelOptions.dcount(1);
   				for (int j=1; j<=ctReelOpt; j++) {
   					boolean isChecked = reelOptions.toBoolean(1, j);
   					String productID = reelOptions.toString(2, j);
   					String chargePer = reelOptions.toString(5, j);
   					if (isChecked) {
   						int shipQty = 1;
   						int pos = Tools.locate(productID,paraData,2,1,0);
   						if (pos > 0) {
   							if ( chargePer.equals(CutGroupInfo.perCut) ) {
									shipQty = paraData.get(2,2,pos).toInt();
									shipQty += numCuts;
									paraData.set(2,2,pos,shipQty);
   							}
   							else if ( chargePer.equals(CutGroupInfo.perUnit) ) {
   								shipQty = paraData.get(2,2,pos).toInt();
   								shipQty += numCuts * length;
   								paraData.set(2,2,pos,shipQty);
   							}
   						}
   						else {
								if (chargePer.equals(CutGroupInfo.perCut))
									shipQty = numCuts;
								else if (chargePer.equals(CutGroupInfo.perUnit))
									shipQty = numCuts * length;
								paraData.append(2,1,productID);
								paraData.append(2,2,shipQty);
   						}
   					}
   				}
   			}
   		}
   }
   /**
    * Call updateCutChgReelChanges for the specified row of the table
    * and update the table with the changes.
    * @param row - row to update in the table
    */
   private void updateCutChgReelChanges(int row) {
		// need to use stack Ldid so grouped stack items are all updated at the same time
		String stackLdid = getLdid(row);
		// Parallel rows take their quantities from group totals computed over the whole table at
		// this point.
		EDynArray paraData = null;
		if ( isParallel(row) ) {
			Map<String,EDynArray> paraGroups = new HashMap<String, EDynArray>();
			getParaGroupsQty(paraGroups);
			String group = table.getIDValueAtAbsolute(row,8);
			paraData = paraGroups.get(group);
		}
		EDynArray newVal = updateCutChgReelChanges(row,paraData,stackLdid);
		// An empty result means nothing was processed; otherwise it is saved and stored back in
		// the row with both changed flags cleared.
		if ( !newVal.equals("") ) {
			updateField("CUT.CHG.REEL.UPD",0,newVal.lowerString(1),stackLdid);
			EDynArray rowChgReelData = new EDynArray();
			rowChgReelData.set(1,1,newVal.get(1).lower(1));
			rowChgReelData.set(1,2,newVal.get(2).lower(1));
			EDynArray rowStackData = newVal.get(3).lower(1);
			table.setAdditionalData(CHGREELDATA,rowChgReelData,row);
			table.setAdditionalData(CUTCHGREELCHANGED, "0", row);
			table.setAdditionalData(STACKOPTIONS, rowStackData, row);
			table.setAdditionalData(STACKOPTIONSCHANGED, "0", row);
		}
   }
   // Each checked option without a line id is added, with quantity cuts for per-cut, cuts times
   // length for per-unit, otherwise 1, or the group total when paraData is given (1 if its product
   // is missing). A row of 4 cuts by 12 adds a per-unit reel at 48. Failed adds are unchecked;
   // unchecked options with a line id are deleted and their id cleared.
   private EDynArray updateCutChgReelChanges(int row,EDynArray paraData,String stackLdid) {
		EDynArray newVal = new EDynArray();
   	if (row > -1) {
			String updLdid = getLdid(row);
			EDynArray rowChgReelData = table.getAdditionalData(CHGREELDATA,row);
  			EDynArray cutCharges = rowChgReelData.get(1,1).raise(2);
  			EDynArray reelOptions = rowChgReelData.get(1,2).raise(2);
			EDynArray stackOptions = table.getAdditionalData(STACKOPTIONS,row).raise(2);
			EDynArray ldids2Del = new EDynArray();
			EDynArray ldids2Add = new EDynArray();
			String groupName = table.getIDValueAtAbsolute(row,8);
			boolean isParallel = isParallel(row);
			int numCuts = Integer.valueOf( table.getIDValueAtAbsolute(row,1) );
			int length = Integer.valueOf( table.getIDValueAtAbsolute(row,2) );
			if (order == null )
				order = ledgerGen.getLedger();
			int ctCutChg = cutCharges.dcount(1);
			// check cuts
			for (int i=1; i<=ctCutChg; i++) {
				boolean isChecked = cutCharges.toBoolean(1, i);
				String productID = cutCharges.toString(2, i);
				int ldid = cutCharges.toInt(4, i);
				String chargePer = cutCharges.toString(5, i);
					if (isChecked && ldid <= 0) {
						int shipQty = 1;
						if (paraData==null) {
							if ( chargePer.equals(CutGroupInfo.perCut) )
									shipQty = numCuts;
							else if ( chargePer.equals(CutGroupInfo.perUnit) )
									shipQty = numCuts * length;
						}
						else { // sum of paraData
							int pos = Tools.locate(productID,paraData,1,1,0);
							if (pos > 0)
									shipQty = paraData.get(1,2,pos).toInt();
						}
						int ldidAdded = Tools.uniInt( OrderTools.addLineItems(this, order, new EDynArray( productID ),
													new EDynArray(Integer.valueOf(shipQty)), "", "", new EDynArray(), new EDynArray(), new EDynArray("PROD.REMINDER") ) );
						// Parallel rows copy the new line id, or the uncheck, to the same option
						// of every row in the group.
						if (ldidAdded > 0) {
							cutCharges.set(4,i,ldidAdded); // add ldid to rows charge/reel data sheet
							ldids2Add.append(ldidAdded);
							if (isParallel)
								setAttbChargeReelPerGroup(ChgReelPrdIdPos.CutCharge,groupName,String.valueOf(ldidAdded),
																						4,i);
						}
						else {  // unselect row since item wasnt added.
							cutCharges.set(1,i,"0");
							if (isParallel)
								setAttbChargeReelPerGroup(ChgReelPrdIdPos.CutCharge,groupName,"0",1,i);
						}
					}
					else if ( !isChecked && ldid > 0 ) {
						OrderTools.forceDeleteLineItem(order, String.valueOf(ldid));
						ldids2Del.append(ldid);
						cutCharges.set(4,i,"0"); // delete from rows charge/reel data sheet
						if (isParallel)
							setAttbChargeReelPerGroup(ChgReelPrdIdPos.CutCharge,groupName,"0",4,i);
					}
				}
			int ctReelOpt = reelOptions.dcount(1);
			for (int i=1; i<=ctReelOpt; i++) {
				boolean isChecked = reelOptions.toBoolean(1, i);
				String productID = reelOptions.toString(2, i);
				int ldid = reelOptions.toInt(4, i);
				String chargePer = reelOptions.toString(5, i);
					if (isChecked && ldid <= 0) {
						int shipQty = 1;
						if (paraData==null) {
							if ( chargePer.equals(CutGroupInfo.perCut) )
									shipQty = numCuts;
							else if ( chargePer.equals(CutGroupInfo.perUnit) )
									shipQty = numCuts * length;
						}
						else { // sum of paraData
							int pos = Tools.locate(productID,paraData,2,1,0);
							if (pos > 0)
									shipQty = paraData.get(2,2,pos).toInt();
						}
						int ldidAdded = Tools.uniInt( OrderTools.addLineItems(this, order, new EDynArray( productID ),
													new EDynArray( Integer.valueOf(shipQty) ), "", "", new EDynArray(), new EDynArray(), new EDynArray("PROD.REMINDER") ) );
						if (ldidAdded > 0) {
							reelOptions.set(4,i,ldidAdded); // add ldid to row data sheet
							ldids2Add.append(ldidAdded);
							if (isParallel)
								setAttbChargeReelPerGroup(ChgReelPrdIdPos.ReelOption,groupName,String.valueOf(ldidAdded),
																						4,i);
						}
						else {  // unselect row since item wasnt added.
							reelOptions.set(1,i,"0");
							if (isParallel)
								setAttbChargeReelPerGroup(ChgReelPrdIdPos.ReelOption,groupName,"0",1,i);
						}
					}
					else if ( !isChecked && ldid > 0 ) {
						OrderTools.forceDeleteLineItem(order, String.valueOf(ldid));
						ldids2Del.append(ldid);
						reelOptions.set(4,i,"0"); // delete from row data sheet
						if (isParallel)
							setAttbChargeReelPerGroup(ChgReelPrdIdPos.ReelOption,groupName,"0",4,i);
					}
			}
			// Stack options are never totalled or shared across a group; each uses only this row's
			// cuts and length.
			int ctStackOpts = stackOptions.dcount(1);
			// check stack options
			for (int i=1; i<=ctStackOpts; i++) {
				boolean isChecked = stackOptions.toBoolean(1, i);
				String productID = stackOptions.toString(2, i);
				int ldid = stackOptions.toInt(4, i);
				String chargePer = stackOptions.toString(5, i);
					if (isChecked && ldid <= 0) {
						int shipQty = 1;
						if ( chargePer.equals(CutGroupInfo.perCut) )
									shipQty = numCuts;
						else if ( chargePer.equals(CutGroupInfo.perUnit) )
									shipQty = numCuts * length;
						int ldidAdded = Tools.uniInt( OrderTools.addLineItems(this, order, new EDynArray( productID ),
													new EDynArray(Integer.valueOf(shipQty)), "", "", new EDynArray(), new EDynArray(), new EDynArray("PROD.REMINDER") ) );
						if (ldidAdded > 0) {
							stackOptions.set(4,i,ldidAdded); // add ldid to rows stack data sheet
							ldids2Add.append(ldidAdded);
						}
						else {  // unselect row since item wasnt added.
							stackOptions.set(1,i,"0");
						}
					}
					else if ( !isChecked && ldid > 0 ) {
						OrderTools.forceDeleteLineItem(order, String.valueOf(ldid));
						ldids2Del.append(ldid);
						stackOptions.set(4,i,"0"); // delete from rows stack data sheet
					}
				}
		// Result positions: 1 charges, 2 reels, 3 stack options, 4 deleted ids, 5 added ids, 6
		// stack line id, 7 this row's line id. A row below 0 returns an empty array.
		newVal.set(1,cutCharges.lower(1));
		newVal.set(2,reelOptions.lower(1));
		newVal.set(3,stackOptions.lower(1));
		newVal.set(4,ldids2Del.lower(1));
		newVal.set(5,ldids2Add.lower(1));
		newVal.set(6,stackLdid); // ldid
		newVal.set(7,updLdid); // cut line item
		}
		return newVal;
	}
   /**
    * Update the attributes for the parallel group that don't need to be recalculated.
    * @param chargeOrReel - type of row in the charge reel table.
    * @param parallelGrpName - String representing a parallel group.
    * @param val - String value to set in the attributes column.
    * @param chargeReelAttbPos - Position where the attribute is located in the EDynArray.
    * @param chargeReelRow - Row where the attribute is located in the EDynArray.
    */
   private void setAttbChargeReelPerGroup(ChgReelPrdIdPos chargeOrReel,String parallelGrpName, String val, int chargeReelAttbPos, int chargeReelRow) {
   	// Wraps the single value and position as one-element arrays.
   	setAttbChargeReelPerGroup(chargeOrReel, parallelGrpName, new EDynArray(val), 
   			new EDynArray(Integer.valueOf(chargeReelAttbPos)), chargeReelRow);
   }
   /**
    * Update the attributes for the parallel group that don't need to be recalculated.
    * @param chargeOrReel - type of row in the charge reel table.
    * @param parallelGrpName - String representing a parallel group.
    * @param values - values to set in the attributes columns.
    * @param chargeReelAttbPos - Positions where the attributes are located in the EDynArray.
    * @param chargeReelRow - Row where the attribute is located in the EDynArray.
    */
   private void setAttbChargeReelPerGroup(ChgReelPrdIdPos chargeOrReel,String parallelGrpName, EDynArray values,
   													EDynArray chargeReelAttbPos, int chargeReelRow) {
   	// Writes each value at its attribute position, for the given option index, into every saved
   	// parallel row of the group, flagging each row changed; positions of 0 or less are skipped.
   	// Example: values (price, GP% cost, GP% COGS) at positions (6, 9, 10).
   	int attbCnt = chargeReelAttbPos.dcount();
   	int cnt = table.getRowCount();
   	for (int i=0; i<cnt; i++) {
   		if ( !getLdid(i).equals("") && isParallel(i) ) {
   			String rowGroup = table.getIDValueAtAbsolute(i,8);
   			if ( rowGroup.equals(parallelGrpName) ) {
   				EDynArray rowChgReelData = table.getAdditionalData(CHGREELDATA,i);
   				EDynArray cutCharges = rowChgReelData.get(1,1).raise(2);
   				EDynArray reelOptions = rowChgReelData.get(1,2).raise(2);
   				for (int x=1; x<=attbCnt; x++) {
   					int attbPos = chargeReelAttbPos.get(x).toInt();
   					if (attbPos+0>0) {
   						String val = values.toString(x);
   						if (chargeOrReel == ChgReelPrdIdPos.CutCharge)
   							cutCharges.set(attbPos, chargeReelRow, val);
   						else if (chargeOrReel == ChgReelPrdIdPos.ReelOption)
   							reelOptions.set(attbPos, chargeReelRow, val);
   					}
   				}
  				rowChgReelData = new EDynArray();
  				rowChgReelData.set( 1, cutCharges.lower(1) );
  				rowChgReelData.set( 2, reelOptions.lower(1) );
   				rowChgReelData = rowChgReelData.lower(1);
  				table.setAdditionalData(CHGREELDATA,rowChgReelData,i);
  				table.setAdditionalData(CUTCHGREELCHANGED, "1", i);
   			}
   		}
   	}
   }
    /**
   * Check the number of cuts. If it passes the user setting then
   * we will prompt the user whether or not they want to accept the selection.
   * @param tst - the number of cuts.
   * @return - boolean true - cuts are accepted.
   */
   private boolean checkNumCuts(int tst) {
      // A count above the warn limit and at most the fail limit needs confirmation, and Cancel
      // refuses it; a count above the fail limit is always refused with a message. With the
      // defaults 20 passes, 21 to 100 ask and 101 is refused.
      boolean cutOk=true;
      Integer warnLevel=numCuts.toInt(6,1);
      Integer failLevel=numCuts.toInt(7,1);
		if (tst>warnLevel&&tst<=failLevel) {
			String prompt="Are you sure you want "+tst+" cuts of this item?\n\nClick OK to accept number of cuts\nClick Cancel to return to the order and change the number of cuts";
			int result=EclipseOptionPane.showConfirmDialog("confirm_cuts1",this,prompt,getTitle(),EclipseOptionPane.OK_CANCEL_OPTION);
			if (result==EclipseOptionPane.CANCEL_OPTION)
				cutOk=false;
		}
		if (tst>failLevel) {
			String prompt="Number of cuts per line must be less than "+failLevel;
			EclipseOptionPane.showMessageDialog("Num_cut_err",this,prompt);
			cutOk=false;
		}
		return cutOk;
	}
	/**
	 * This method is called for any clean up that is required during the close process
	 * @param evt frame event
	 */
	public void frameClosed(EclipseFrameEvent evt)
	{
		// in case order is a transfer, return to original gen 
		if (order.getMode().equals("T"))
			order.setGen(original_gen);
        // Saves the divider position that initContent restores on the next opening.
        setScreenSetting( "SplitPanePosition", "" + splitPane.getDividerLocation() );
	}
}
