/*
 * Lets the user split one ledger detail line's quantity across rows of location type, location,
 * lot and quantity, then hands the split back to the caller or stores it on a kit component. The
 * constructor keeps the incoming quantities and locations, initContent builds the grid and fields,
 * and frameOpened goes through selectKit, either loading straight away with displayData or first
 * asking for a kit component through setKitProduct. Grid edits are routed by inputValueChanged to
 * per-column handlers that validate the value, undo rejected input and set the shared changed
 * flag. Closing runs checkWindowCloseAllowed, which can save through saveData after checking blank
 * locations and the quantity total. When the order mode is "P", an extra panel creates numbered
 * lot rows and prints lot labels after writing the split to the ledger.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.LotMaintenance;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OEScheduleSplitLocation extends ContentPane implements
		TableInputChangeListener, EditabilityVerifier, InputChangeListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until the first location edit, then refers to the same object as orig_locs, so
	 * the entries written by locationChanged also change orig_locs.
	 */
	private EDynArray old_locs = null;
	private String kit_pn;
	private Ledger order;
	private LedgerDetail LD;
	/**
	 * The text after "^" in the first original location entry; when set, the Type column is forced
	 * to "T" and every "T" row gets "^" plus this value when saved.
	 */
	private String tagged = "";
	private InputField prod_field;
	private boolean all_locs = false;
	private boolean blank_locs = false;
	private String current_pn = "";
	/**
	 * Set only when the kit component chooser is cancelled, so windowCloseAllowed lets the window
	 * close instead of reopening the chooser.
	 */
	private boolean do_exit = false;
	private String control_type = "";
	private EDynArray locations = new EDynArray();
	private EDynArray valid_lots = new EDynArray();
	private String vendor_consign = "";
	private boolean lot_prd = false;
	private boolean po_lot_detail = false;
	/**
	 * Set by every accepted grid edit, by row deletion and by createLots; cleared by saveData or a
	 * No answer on the save prompt, and checked before any save prompt is shown.
	 */
	private boolean changed = false;
	private boolean location_db_enabled;
	/**
	 * String snapshots taken in the constructor; windowCloseAllowed restores them into orig_locs
	 * and orig_qtys before a different kit component is chosen.
	 */
	private String saveLocs = "";
	private String saveQty = "";
	/**
	 * Lots-per-label value read from the product branch; lotsPerOk falls back to it whenever a new
	 * entry is rejected.
	 */
	private String origLotsPer = "";
	private EclipseTable table;
	private EDynArray orig_qtys;
	private EDynArray orig_locs;
	/**
	 * Both return arrays start as the same objects as orig_qtys and orig_locs, so writeLotInfo
	 * sees no difference until saveData replaces them in its non-kit branch.
	 */
	private EDynArray return_qtys;
	private EDynArray return_locs;
	private NumberInput receive_field;
	private JLabel uomLabel;
	private String uomUnit;
	/**
	 * Divisor that turns stored quantities into the unit shown beside the received field; set by
	 * getUOM and used by displayData for the header and every row.
	 */
	private int uomQuantity;
	private NumberInput lotsPer;
	private NumberInput numberOfLabels;
	/**
	 * Label or lot count above which a confirmation is required; defaults to 10 and may be
	 * replaced from the control record read in the constructor.
	 */
	private int maxNumberLabels = 10;
	private JButton autoButton;
	private String qtyText;
	private String totalQtyText;
	private String branch = "";

	/**
	 * Column indexes of the grid; the quantity column is index 3 and is referred to by that number
	 * throughout.
	 */
	public static final int TYPE_COL = 0;
	public static final int LOC_COL = 1;
	public static final int LOT_COL = 2;
	public static final String KIT_UPDATED = "kit updated";
	public static final String UPDATED = "updated";
	public static final String CANCEL = "cancel";
	private static final String CLASS_NAME = OEScheduleSplitLocation.class.getName();
	private static final Logger LOGGER = Logger.getLogger( CLASS_NAME);
	
	/**
	 * Holds the order, detail line and kit component, wraps the incoming quantities and locations
	 * in new arrays, and takes string snapshots of both. The label limit comes from value (1,1,1)
	 * of the CONTROL record LABEL.QTY.CONTROL: an empty value keeps 10, and a non-numeric one is
	 * caught and also gives 10.
	 */
	public OEScheduleSplitLocation(
			Ledger order,
			LedgerDetail ledger_detail,
			EDynArray orig_qtys,
			EDynArray orig_locations,
			String kit_pn) {
		super();
		this.order = order;
		this.LD = ledger_detail;
		this.orig_qtys = new EDynArray(orig_qtys);
		this.orig_locs = new EDynArray(orig_locations);
		this.return_locs = orig_locs;
		this.return_qtys = this.orig_qtys;
		this.kit_pn = kit_pn;
		this.current_pn = LD.getValue().toString(1);
		this.saveLocs = orig_locs.toString();
		this.saveQty = orig_qtys.toString();
		EDynArray control = Tools.readRecord("CONTROL","LABEL.QTY.CONTROL");
		if (control != null) {
			String st = control.toString(1,1,1);
			if (!st.isEmpty()) {
				try {
					this.maxNumberLabels = Integer.parseInt(st);
				}
				catch (NumberFormatException e){
					maxNumberLabels = 10;
				}
			}
		}
	}

	@Override
	public void initContent() {
		// The labels must be set before createTable and createTopPanel, which build the column
		// total label and the quantity caption from them; mode "S" gets shipped captions, "A"
		// adjust captions, and every other mode received captions.
		if (order.getMode().equals("S")) {
			qtyText = "Shipped Qty";
			totalQtyText = "Total Qty Picked";
		}
		else if (order.getMode().equals("A")) {
			qtyText = "Adjust Qty";
			totalQtyText = "Lots Adjusted";
		}
		else {
			qtyText = "Received Qty";
			totalQtyText = "Lots Received";
		}
		createTable();
		setTitle("Split Locations - " + order.getID());
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(createTopPanel(), BorderLayout.NORTH);
		// The auto fields and button are created in every mode because displayData writes to them,
		// but they are only added to the screen when the mode is "P".
		createAutoFields();
		if (order.getMode().equals("P"))
			topPanel.add(createAutoPanel(), BorderLayout.SOUTH);		
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
		// With mode "A" the user cannot add rows, so an adjustment can only be spread over the
		// rows loaded from the original split.
		if (order.getMode().equals("A"))
			table.setNewOk(false);		
		setPreferredSize(new Dimension(450,350));
	}
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}
	
	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus;
		menus = new EMenu[1];
		
		menus[0] = new EMenu("File",'F',this,this);
		menus[0].addItem("Location Maintenance",
				KeyEvent.VK_L,KeyEvent.VK_L,this);		
		menus[0].addSeparator();	
		menus[0].addExitItem();
		
		return menus;
	}

	protected void createTable() {
		// Type, Location, Lot and a totalled Qty column; the total label is the mode-dependent
		// text chosen in initContent.
		EclipseTableColumn cols[] = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createInputTableColumn("Type",createTypeValidation(),-1,true,false,6);
		cols[1] = TableColumnFactory.createInputTableColumn("Location",createLocationValidation(),-1,true,false,15);
	 	// The Lot column reuses the location validation; that validation looks at the table's
	 	// selected column to decide whether it is handling a location or a lot.
	 	cols[2] = TableColumnFactory.createInputTableColumn("Lot",createLocationValidation(),15,true,false);		 		
		cols[3] = TableColumnFactory.createNumberColumn("Qty",0,0,true,true,false,true,6);
		cols[3].setIsTotaled(true);
		cols[3].setTotalLabel(totalQtyText,2);
		table = new EclipseTable(cols,true,true,true) {
			// Deleting a row counts as an edit, so closing afterwards brings up the save prompt.
			public void deleteRow(int row) {
				super.deleteRow(row);
				changed = true;
			}
		};
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.setHelpID("oeScheduleSplitLocTable");
		table.setEnterToTabMap();
		addViewOnlyComponent(table);
	}

	protected void selectKit() {
		// Only runs while the detail still holds the product captured in the constructor.
		// Attribute 31 lists kit components: with none, or with a component already chosen, the
		// data loads directly; otherwise the user must pick a component first.
		if (current_pn.equals(LD.getValue().toString(1))) {
			EDynArray kit_comps = LD.getValue().get(31);
			if (kit_comps.toString().equals("") || 
					(kit_pn != null && !kit_pn.equals(""))) {
				displayData();
			}
			else { 
				setKitProduct();
			}
		}
	}
	
	public void frameOpened(EclipseFrameEvent e) {
		// windowCloseAllowed also calls this with a null event to start kit selection again.
		selectKit();
		setViewOnly(order.isViewOnly());
	}
	 
	// JAVA.SCHED.LOC.INIT
	protected void displayData() {
		// A set kit_pn replaces the detail's product for every lookup below, while getUOM still
		// uses the detail's own product.
		String pn = LD.getValue().toString(1);
		if (kit_pn != null && !kit_pn.equals(""))
			pn = kit_pn;
		String product_desc = "";
		String stk_br = order.getValue().toString(2,
				order.getGen(), 2);
		// Arguments 0 to 3 carry order, generation, product and stock branch; the subroutine
		// returns values in arguments 4 to 11 and an error text in 12. A non-empty error is shown
		// and the method returns before any field or grid is filled.
		EclipseSubroutine sub = new EclipseSubroutine(
				"JAVA.SCHED.LOC.INIT",13);
		sub.setArg(0,order.getID());
		sub.setArg(1,order.getGen());
		sub.setArg(2,pn);
		sub.setArg(3,stk_br);
		try {
			sub.call();
			String err_msg = sub.getArg(12);
			if (!err_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("displayData",this,err_msg);
				return;
			}
			control_type = sub.getArg(4);
			locations.setValue(sub.getArg(5));
			vendor_consign = sub.getArg(6);
			product_desc = sub.getArg(7);
			blank_locs = Tools.uniBoolean(sub.getArg(8));
			all_locs = Tools.uniBoolean(sub.getArg(9));
			valid_lots.setValue(sub.getArg(10));
			// Lot entry is allowed for control types starting with "L" or "D"; detail-lot
			// handling, with its lot dialog and new-lot creation, applies only to type "D" on a
			// mode "P" order.
			lot_prd = control_type.startsWith("L") ||
					  control_type.startsWith("D");
			po_lot_detail = control_type.equals("D") &&
						    order.getMode().equals("P");
			location_db_enabled = Tools.uniBoolean(sub.getArg(11));
		}
		catch (Exception e) {
			String msg = "Error encountered while calling JAVA.SCHED.LOC.INIT.";
			String addlInfo = ErrorLogDialog.showDialog(
					this, msg, CLASS_NAME, e);			 
			LOGGER.error(msg,e,addlInfo);
		}
		// This must run before the divisions below because uomQuantity starts at 0 and getUOM is
		// what sets it.
		getUOM(LD.getValue().toString(1));
		prod_field.setValue(product_desc);
		// The summed original quantity is cut to a whole number and divided by the unit quantity,
		// for example 125 with a unit quantity of 12 gives 10.
		long numReceived = (long)Tools.sum(orig_qtys)/uomQuantity;
		receive_field.setValue("" + numReceived);
		String prodnum = LD.getField(LedgerDetail.PRODUCT_ID);
		EDynArray prodData = new EDynArray();
		try {
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROD.MAINT.LOAD.PRD", 6);
			subr.setArg(0, prodnum);
			subr.call();
			prodData = new EDynArray(subr.getArg(2));
		} catch (Exception ex) {
			LOGGER.error("Failed to load product data",ex);
		} 
		branch = order.getField(Ledger.STOCK_BRANCH);
		ProductBranch product_br = new ProductBranch(prodnum, prodData);
		// Reads the LABEL_PER field for the stock branch from product data loaded by
		// JAVA.PROD.MAINT.LOAD.PRD; if loading failed the data stays empty.
		origLotsPer = product_br.getField(branch,ProductBranch.LABEL_PER,true).toString();
		long numLabels = numReceived;
		try {
			// Labels to print are the received count divided by lots per label, for example 10 / 5
			// = 2; a non-numeric value resets lots per label to "1" and leaves the label count
			// equal to the received count.
			numLabels = numLabels/Long.parseLong(origLotsPer);
		} catch (NumberFormatException nfe){
			origLotsPer = "1";
		}
		numberOfLabels.setValue("" + numLabels);
		lotsPer.setValue(origLotsPer);
		uomLabel.setText(uomUnit + " = " + uomQuantity);
		EDynArray tbl_data = new EDynArray();
		// With no original entries the auto-create button stays disabled. Otherwise each entry has
		// the form type~location|lot^tag, so "S~A-1|L5^X" becomes type S, location A-1 and lot L5,
		// with its quantity divided by the unit quantity.
		int ct = orig_locs.dcount();
		if (ct == 0)
			autoButton.setEnabled(false);
		else {
			for (int i = 1; i <= ct; i++) {
				String ltyp = Tools.field(orig_locs.toString(i),"~",1);
				String locLot = Tools.field(Tools.field(
					orig_locs.toString(i),"~",2),"^",1);
				String nlot = Tools.field(locLot,"|",2);
				String nloc = Tools.field(locLot,"|",1);
				long quantity = (long)Tools.sum(orig_qtys.toString(i))/uomQuantity;
				tbl_data.set(i,1,ltyp);
				tbl_data.set(i,2,nloc);
				tbl_data.set(i,3,nlot);
				tbl_data.set(i,4,""+quantity);
			}
		}
		table.setData(tbl_data);
		// The tag comes from the first entry only and then governs every row through
		// verifyEditability and saveData.
		tagged = Tools.field(orig_locs.get(1,1),"^",2);
	}

	protected void typeChanged(TableInputChangeEvent e) {
		// Type edits are not checked here; verifyEditability already limits which rows may change
		// their type.
		changed = true;
	}
	
	protected void locationChanged(TableInputChangeEvent e, boolean lotChanged) {
		// new_id is either a composite type~location|lot value picked from the location dialog, or
		// plain text typed into the Location or Lot cell.
		int row = e.getRow();
		String new_id = e.getNewID();
		String old_id = e.getOldID();
		// A detail-lot "New" pick opens lot maintenance with the order ID plus the invoice passed
		// through Tools.padRight with '0' and 3, the shipped plus non-stock quantity for the
		// generation, detail attribute 23 and the cost converted by oconvMR with 6. The dialog's
		// result becomes the new lot; an empty result or one containing DELETED puts the old lot
		// back and stops.
		if (po_lot_detail && new_id.equals("New")) {
			// Fire lot maintenance passing in info needed to create a new Lot
			EDynArray order_info = new EDynArray();
			String invn = order.getField(Ledger.INVOICE_ID);
			int gen = order.getGen();
			String cost = LD.getValue().toString(8,gen);
			cost = Tools.oconvMR(cost,6);
			double qty = Tools.sum(LD.getField(LedgerDetail.QTY_SHIPPED,gen)) +
					     Tools.sum(LD.getField(LedgerDetail.QTY_NONSTK,gen));
			order_info.set(1,order.getID() + "." + 
							Tools.padRight(invn,'0',3));
			order_info.set(2,qty);
			order_info.set(3,LD.getValue().toString(23));
			order_info.set(4,cost);
			LotMaintenance sub = new LotMaintenance(branch,
					new Product(current_pn),
					"New",
					false,
					isViewOnly(),
					order_info);
			new_id = EclipseWindowController.showDialog(this,sub,true);
			if (new_id.isEmpty() || new_id.indexOf("DELETED") > -1) {
				table.setValueAtAbsolute(old_id,row,LOT_COL,false);
				return;
			}
		}
		// Make sure lot location is valid, etc.
		if (old_locs == null)
			old_locs = orig_locs;
		String oTyp = Tools.field(old_locs.toString(row+1),"~",1);
		if (oTyp.isEmpty())
			oTyp = table.getIDValueAtAbsolute(row,TYPE_COL).toString();
		String oLoc = Tools.field(old_locs.toString(row+1),"~",2);
		oLoc = Tools.field(oLoc,"^",1);
		// oldLoc is type~location|lot without the tag and is what the new value is compared
		// against to see whether anything changed.
		String oldLoc = oTyp + "~" + oLoc;
		String oLot = Tools.field(oLoc, "|", 2);
		oLoc = Tools.field(oLoc, "|", 1);
		String nTyp = "";
		String nLoc = "";
		String nLot = "";
		boolean manual_change = false;
		String newLoc = "";
		// The composite form, or "S<C>", is split into its parts, so "S~B-2|L9" gives type S,
		// location B-2 and lot L9.
		if (new_id.indexOf("~") > 0 || new_id.equals("S<C>")) {
			nTyp = Tools.field(new_id.toString(),"~",1);
			nLoc = Tools.field(new_id.toString(),"~",2);
			nLoc = Tools.field(nLoc,"^",1);
			nLot = Tools.field(nLoc, "|", 2);
			nLoc = Tools.field(nLoc, "|", 1);
			// An old type of "T" is always kept, and an old "E" is not replaced by "S".
			if ((oTyp.equals("E") && nTyp.equals("S")) ||
					oTyp.equals("T"))
				nTyp = oTyp;
			newLoc = nTyp + "~" + nLoc;
			if (!nLot.equals(""))
				newLoc += "|" + nLot;
			// Remove any surrounding spaces
			int fix_column = LOC_COL;
			if (lotChanged)
				fix_column = LOT_COL;
			String displayValue = 
					table.getDisplayValueAtAbsolute(row,fix_column);
			if (!displayValue.trim().equals(displayValue))
				table.setDisplayValueAt(displayValue.trim(),row,fix_column,false);
		}
		else {
			// Typed text only replaces the edited part: with an old value of "S~A-1|L5", typing
			// location B-2 gives "S~B-2|L5", and typing lot L7 gives "S~A-1|L7".
			manual_change = true;
			nTyp = table.getIDValueAtAbsolute(row,TYPE_COL);
			if ((oTyp.equals("E") && nTyp.equals("S")) ||
				oTyp.equals("T"))
				nTyp = oTyp;
			newLoc = nTyp;					
			if (lotChanged) {
				nLot = new_id;
				newLoc += "~" + oLoc;
				if (!nLot.equals(""))
					newLoc += "|" + nLot;
			}
			else {
				nLoc = new_id;
				newLoc += "~" + nLoc;
				if (!oLot.equals(""))
					newLoc += "|" + oLot;
			}
		}
		boolean isLocChanged = !newLoc.equals(oldLoc);
		if (!isLocChanged)
			return;
		// A lot typed by hand skips the location checks. With location_db_enabled set, the
		// location must exist as a PROD.LOCS record keyed by stock branch~location; otherwise
		// PRD.LOCATION.DB.CHECK reports an error text in argument 6. A rejected location puts the
		// old value back and selects the cell.
		if (lotChanged && manual_change)
			; // A manually entered lot skips the location check
		else if (location_db_enabled) {
			if (!new_id.equals("")) {
				String stk_br = order.getValue().toString(
						2,
						order.getGen(), 2);
				String chk_loc = stk_br + "~" + nLoc;
				if (Tools.readRecord("PROD.LOCS",chk_loc,0) == null) {
					EclipseOptionPane.showErrorMessage("locationChanged",this,
							"Invalid Location. Location Does Not Exist!");
					table.setValueAtAbsolute(old_id,row,LOC_COL,false);
					table.selectCellAt(row,LOC_COL);
					return;
				}
			}
		} else {
			try{
				EclipseSubroutine subr = new EclipseSubroutine("PRD.LOCATION.DB.CHECK", 7);
				subr.setArg(0, nLoc);
				subr.setArg(1, branch);
				subr.call();
				String errMsg = subr.getArg(6);
				if (errMsg.length() > 0){
					EclipseOptionPane.showErrorMessage("locationChanged",this,
							"Invalid Location: " + errMsg);
					table.setValueAtAbsolute(old_id,row,LOC_COL,false);
					table.selectCellAt(row,LOC_COL);
					return;
				}
			} catch (Exception ue) {
				LOGGER.error("Failed to complete call to subroutine PRD.LOCATION.DB.CHECK.", ue);
				// If the check subroutine cannot be called, the failure is logged and the edit
				// stays in the grid without being recorded or marking the window changed.
				return;
			}
		}
		// For control type "D", a non-empty lot must exist as a PROD.LOT record keyed by
		// product~lot.
		if (lotChanged && control_type.equals("D") && !nLot.isEmpty()) {
			// Check for validity of entered lot
			String pn = LD.getValue().toString(1);
			if (kit_pn != null && !kit_pn.equals(""))
				pn = kit_pn;
			String chk = pn + "~" + nLot;
			if (Tools.readRecord("PROD.LOT",chk,1) == null) {
				EclipseOptionPane.showErrorMessage("lotChanged",this,
						"Invalid Lot ID for PN#: " + pn);
				table.setValueAtAbsolute(old_id,row,LOT_COL,false);
				table.selectCellAt(row,LOT_COL);
				return;
			}
		}
		if (!nTyp.equals(oTyp))
			table.setValueAtAbsolute(nTyp,row,TYPE_COL,false);
		// Dots in the location are shown as dashes in the grid; the stored entry built earlier
		// keeps the text as it was entered.
		nLoc = nLoc.replace('.','-');
		// A typed value rewrites only the column it came from, while a composite pick rewrites the
		// Location and Lot cells together.
		if (!manual_change || !lotChanged)
			table.setValueAtAbsolute(nLoc,row,LOC_COL,false);
		if (!manual_change || lotChanged)
			table.setValueAtAbsolute(nLot,row,LOT_COL,false);
		if (!newLoc.equals(oldLoc)) {
			// A "T" row keeps the tag suffix, in the same format saveData writes.
			if (nTyp.equals("T") && !tagged.isEmpty())
				newLoc += "^" + tagged;
			old_locs.set(row+1,newLoc.trim());
		}
		changed = true;
	}
		
	protected void qtyChanged(TableInputChangeEvent e) {
		int row = e.getRow();
		int col = e.getColumn();
		String new_id = e.getNewID();
		String old_id = e.getOldID();
		// Every check compares the row's value with the whole original quantity, not with the
		// row's own original share.
		double oldQty = Tools.sum(orig_qtys);
		// In mode "A" a row must hold exactly the full original quantity; otherwise a non-zero
		// original must have the same sign, so 10 against -5 gives a negative ratio and is
		// rejected.
		if (order.getMode().equals("A") && Tools.uniDouble(e.getNewID()) != oldQty) {
			EclipseOptionPane.showErrorMessage("qtyChanged(1)",this,
						"Qty must be equal to entered Qty.");
			table.setValueAtAbsolute(old_id,row,col,false);
			table.selectCellAt(row,col);
			return;			
		}
		else {
			if (oldQty!=0) {
				if ((Tools.uniDouble(new_id))/oldQty<0) {
					EclipseOptionPane.showErrorMessage("qtyChanged(3)",this,
							totalQtyText + " cannot be of different Sign from " + qtyText + ".");
					table.setValueAtAbsolute(old_id,row,col,false);
					table.selectCellAt(row,col);
					return;
				}
			}
		}
		// A row may not exceed the original total in magnitude, so 12 against 10 is rejected
		// whatever the sign.
		if (Math.abs(Tools.uniDouble(new_id)) > Math.abs(oldQty)) {
			EclipseOptionPane.showErrorMessage("qtyChanged(2)",this,
						"Qty Cannot Be Greater than " + qtyText + ".");
			table.setValueAtAbsolute(old_id,row,col,false);
			table.selectCellAt(row,col);
			return;
		}
		// The cut length defaults to 1, and when attribute 118 of the detail array has data it is
		// value (1,2). The quantity must be a whole multiple of it: with 12, a quantity of 30
		// leaves 6 and is rejected while 36 passes; a cut length of 0 skips the check.
		EDynArray cutData = LD.getLDArray().get(118);
		int cutLength = 1;
		if (!cutData.equals(""))
			cutLength = cutData.toInt(1,2);
		if (cutLength > 0 && (Math.abs(Tools.uniInt(new_id)) % cutLength) > 0) {
			EclipseOptionPane.showErrorMessage("qtyChanged(3)",this, "Qty Must Be Multiple of Cut Length.");
			table.setValueAtAbsolute(old_id, row, col, false);
			table.selectCellAt(row, col);
			return;
		}
		changed = true;
	}
	
	protected boolean checkBlankLocations() {
		// The blank-location flag returned by the init subroutine turns this check off; otherwise
		// the first row with a type and a quantity but no location gets selected and causes a
		// false result.
		if (blank_locs)
			return true;
		for (int i = 0; i < table.getRowCount(); i++) {
			if (!table.getIDValueAtAbsolute(i,TYPE_COL).equals("") &&
				!table.getIDValueAtAbsolute(i,3).equals("") &&
				 table.getIDValueAtAbsolute(i,LOC_COL).equals("")) {
				table.selectCellAt(i,LOC_COL);
				return false;
			}
		}
		return true;
	}
	
	private boolean quantityEntriesValid() {
		// The grid quantities must add up exactly to the original sum; the values are doubles and
		// are compared with !=.
		double old_qty = Tools.sum(orig_qtys);
		double total = 0;
		boolean ok = true;
		for (int i = 0; i < table.getRowCount(); i++) 
			total += Tools.uniDouble(table.getIDValueAtAbsolute(i,3));
		if (old_qty!=total)
			ok = false;
		return ok;
	}
	
	private void getUOM(String product_id) {
		try {
			EclipseSubroutine eclipseSubroutine;
			// Argument 0 is the product and argument 3 is set to 1; argument 1 comes back with
			// unit quantities and argument 2 with the matching unit names.
			eclipseSubroutine = new EclipseSubroutine("JAVA.GET.UM.TBL", 8);
			eclipseSubroutine.setArg(0, product_id);
			eclipseSubroutine.setArg(3, 1);
			eclipseSubroutine.call();
			// The defaults are applied after a successful call; a SessionException is only logged
			// and skips them.
			uomUnit = "ea"; // default to ea
			uomQuantity = 1;
			EDynArray uomValues = new EDynArray(eclipseSubroutine.getArg(1));
			if(uomValues.dcount(1) > 0) { //default unit of measure found
				// The loop keeps the smallest quantity found below the starting value of 1 and its
				// position; if none is smaller, the quantity stays 1 and the unit name is taken
				// from position 1.
				int uomIndex = 1, minUom = 1;
				for(int i=1; i<=uomValues.dcount(1); i++) {
					String stValue = uomValues.toString(1,i);
					if(!stValue.isEmpty()) {
						minUom = Integer.parseInt(stValue);
						if(minUom < uomQuantity) {
							uomQuantity = minUom;
							uomIndex = i;
						}
					}
				}
				uomValues = new EDynArray(eclipseSubroutine.getArg(2));
				uomUnit = uomValues.toString(1,uomIndex);
			}
		} catch (SessionException e) {
			LOGGER.error("Failed to obtain units of measure for product",e);
		}
	}
	
	protected void saveData() {
		EDynArray kit_comps = LD.getValue().get(31);
		// For a kit line with a chosen component, the split is written onto that component;
		// otherwise it is left in the return arrays for the caller.
		if (!kit_comps.toString().equals("") && 
			 kit_pn != null && !kit_pn.equals("")) {
			// Store the split locations on the selected kit component
			int pos = Tools.locate(kit_pn,kit_comps,1,0);
			if (pos < 1)
				return;
			EDynArray nlocs = new EDynArray();
			EDynArray nqtys = new EDynArray();
			int index = 1;
			// Rows without a type are skipped and index closes the gaps, so the stored positions
			// can differ from grid rows. Each row becomes type~location, plus |lot and a ^tag for
			// "T" rows, and its quantity is multiplied by the order's quantity sign.
			for (int i = 0; i < table.getRowCount(); i++) {
				if (!table.getIDValueAtAbsolute(i,TYPE_COL).equals("")) {
					String nloc = table.getIDValueAtAbsolute(i,TYPE_COL) + "~" +
					              table.getIDValueAtAbsolute(i,LOC_COL);
					if (!table.getIDValueAtAbsolute(i,LOT_COL).equals("")) 
						nloc += "|" + table.getIDValueAtAbsolute(i,LOT_COL);
					if (table.getIDValueAtAbsolute(i,TYPE_COL).equals("T") && !tagged.equals(""))
						nloc += "^" + tagged;
					nlocs.set(index,nloc);
					nqtys.set(index,Tools.uniLong(
						table.getIDValueAtAbsolute(i,3))*order.getQSign());
					index++;
				}
			}
			// A single "S~" entry with no location is the default split, so both component fields
			// are cleared rather than stored.
			if (nlocs.toString().equals("S~")) {
				LD.getValue().set(93,pos,order.getGen(),"");
				LD.getValue().set(94,pos,order.getGen(),"");
			}
			else {
				// Attribute 94 takes the locations and 93 the quantities, at the component
				// position and current generation, after lower(3) moves the values down a
				// delimiter level.
				LD.getValue().set(94,pos,order.getGen(),nlocs.lower(3));
				LD.getValue().set(93,pos,order.getGen(),nqtys.lower(3));
			}
			setReturnValue(KIT_UPDATED);
		}
		else {
			// Builds the same location strings as the kit branch, but quantities are stored as
			// entered, without the quantity sign.
			return_locs = new EDynArray();
			return_qtys = new EDynArray();
			int index = 1;
			for (int i = 0; i < table.getRowCount(); i++) {
				if (!table.getIDValueAtAbsolute(i,TYPE_COL).equals("")) {
					String nloc = table.getIDValueAtAbsolute(i,TYPE_COL) + "~" +
					              table.getIDValueAtAbsolute(i,LOC_COL);
					if (!table.getIDValueAtAbsolute(i,LOT_COL).equals("")) 
						nloc += "|" + table.getIDValueAtAbsolute(i,LOT_COL);
					if (table.getIDValueAtAbsolute(i,TYPE_COL).equals("T") && !tagged.equals(""))
						nloc += "^" + tagged;
					return_locs.set(index,nloc);
					return_qtys.set(index,Tools.uniLong(
						table.getIDValueAtAbsolute(i,3)));
					index++;
				}
			}
			setReturnValue(UPDATED);
		}
		changed = false;
	}
	
	public EDynArray getSplitLocations() {
		return return_locs;
	}
	
	public EDynArray getSplitQtys() {
		return return_qtys;
	}

	/**
	 * Once saving or discarding is settled, a kit line is not closed: the snapshots are restored,
	 * the grid and product are cleared and the component chooser opens again. The window only
	 * closes for a non-kit line or after the chooser was cancelled.
	 */
	public boolean windowCloseAllowed() {
		boolean b = checkWindowCloseAllowed();
		if (b && do_exit)
			return true;
		else if (b && !do_exit) {
			EDynArray kit_comps = LD.getValue().get(31);
			if (!kit_comps.toString().equals("")) {
				kit_pn = "";
				orig_qtys.setValue(saveQty);
				orig_locs.setValue(saveLocs);
				table.clearTable();
				prod_field.setValue("");
				frameOpened(null);
				return false;
			}
			else
				return true;
		}
		else
			return false;
	}
	
	/**
	 * View-only screens and screens with no edits close at once. A Yes answer saves only when
	 * locations are filled and the quantities add up; No throws the edits away by clearing
	 * changed; any other answer keeps the window open.
	 */
	public boolean checkWindowCloseAllowed() {
		if (isViewOnly()) {
			return true;
		}
		if (!changed) {
			return true;			
		}
		int opt = EclipseOptionPane.showSaveDialog("saveDialog",this);
		if (opt == EclipseOptionPane.YES_OPTION) {
			if (!checkBlankLocations()) {
				EclipseOptionPane.showErrorMessage("checkWindowCloseAllowed(1)",this,
						"Blank Location is not Allowed!");
				return false;
			}
			if (!quantityEntriesValid()) {
				EclipseOptionPane.showErrorMessage("checkWindowCloseAllowed(2)",this,
						"Total Qty must equal " + qtyText + ".");
				return false;				
			}
			saveData();
			return true;
		}
		else if (opt == JOptionPane.NO_OPTION) {
			changed = false;
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Shows the kit components by description and loads the chosen one's split. If convertIDS
	 * returns null, an array is built with a 254 character in front of the component list, so its
	 * attribute 2 shows the raw IDs.
	 */
	protected void setKitProduct() {
		EDynArray kit_comps = LD.getValue().get(31);
		EDynArray descs = new EDynArray();
		EDynArray convs = Tools.convertIDS(kit_comps,"TPRODUCT;X;1;1");
		if (convs == null)
			convs = new EDynArray((char)254 + kit_comps.toString());
		descs.setValue(convs.toString(2));
		do_exit = false;
		MenuTableDialog d = new MenuTableDialog(this,descs,kit_comps);
		d.setTitle("Select Kit Components");
		d.setResizeWindowToFitTitle(true);
		d.showDialog();
		String sel_pn = d.getSelectedID();
		// Cancelling the chooser sets do_exit first, so the close it starts is allowed at once.
		if (sel_pn == null || sel_pn.equals("")) {
			do_exit = true;
			closeWindow();
		}
		else {
			int gen = order.getGen();
			int qsign = order.getQSign();
			int pos = Tools.locate(sel_pn,kit_comps,1,0);
			if (pos > 0) {
				// The line quantity is detail attributes 5 plus 6 for the generation, times the
				// quantity sign; multiplied by the component's factor in attribute 30 it gives the
				// component's expected quantity.
				double sqty =
					(Tools.sum(LD.getValue().get(5,gen)) + 
					 Tools.sum(LD.getValue().get(6,gen))) * qsign;
				// The component's stored quantities and locations in attributes 93 and 94 are
				// raised three levels and trimmed at the 254 delimiter.
				EDynArray e1 =
					LD.getValue().get(93,pos,gen).raise(3);
				EDynArray oqtys =
					new EDynArray(Tools.trim(e1,(char)254,2));
				EDynArray e2 =
					LD.getValue().get(94,pos,gen).raise(3);
				EDynArray olocs =
					new EDynArray(Tools.trim(e2,(char)254,2));
				// With no stored split, one default "S~" row takes the whole expected quantity.
				if (olocs.toString().equals("")) {
					olocs.setValue("S~");
					oqtys = new EDynArray("" + (long)(LD.getValue().
						get(30).toDouble(1,pos) *
						qsign * sqty));
				}
				else {
					// Any part of the expected quantity that the stored rows do not cover goes
					// into an extra "S~" row: a factor of 2 with a line quantity of 10 expects 20,
					// and stored rows of 5 and 8 leave 7.
					double tqty = LD.getValue().
						get(30).toDouble(1,pos) *
						qsign * sqty;
					int loc_ct = olocs.dcount();
					for (int i = 1; i <= loc_ct; i++) {
						if (olocs.toString(i).equals(""))
							olocs.setValue("S~");
						double toqty = oqtys.toDouble(i);
						tqty -= toqty;
					}
					if (tqty!=0) {
						olocs.set(loc_ct+1,"S~");
						oqtys.set(loc_ct+1,(long)tqty);
					}
				}
				// Set quantities for negatives
				int loc_ct = olocs.dcount();
				// Every quantity is then multiplied by the quantity sign once more before it is
				// copied into the originals and displayData reloads the screen.
				for (int i = 1; i <= loc_ct; i++) 
					oqtys.set(i,oqtys.toLong(i) * qsign);
				orig_locs.setValue(olocs);
				orig_qtys.setValue(oqtys);
				kit_pn = sel_pn;
				displayData();
			}
		}
	}
	
	private Validation createLocationValidation() {
		// Without help mode the typed text, trimmed and in upper case, is used as both ID and
		// display value, so locationChanged handles it as a manual entry. Help mode lists stock
		// locations from PRD.LOCATION.STK.GET for the product, branch and direct-ship type, with
		// argument 6 set to "1" when all locations are allowed or the mode is "A".
		Validation val = new Validation(" "," ") {			
			public int validate(InputField field,Object word,boolean help, String validation_mode) {
				if (po_lot_detail && table.getSelectedColumn() == LOT_COL)
					return lotDetailValidation(field,word,help);
				if (!help) {
					fireAllData(field,word.toString().toUpperCase().trim(),
							  word.toString().toUpperCase().trim());
					return 0;
				}				
				String pn = getPN();				
				String any_qty = "";
				String stk_br = order.getValue().toString(2,
						order.getGen(), 2);
				if (all_locs || order.getMode().equals("A"))
					any_qty = "1";
				EDynArray headers = new EDynArray();
				headers.set(1,1,"Type");
				headers.set(1,2,"Location");
				headers.set(1,3,"Qty");
				headers.set(1,4,"Lot/Serial#");				
				EDynArray locations = new EDynArray();
				EclipseSubroutine sub = new EclipseSubroutine(
						"PRD.LOCATION.STK.GET",8);
				sub.setArg(1,pn);
				sub.setArg(2,stk_br);
				sub.setArg(3,getDTSType());
				sub.setArg(6,any_qty);
				try {
					sub.call();
					EDynArray tbl_data = new EDynArray(sub.getArg(5));
					locations.setValue(sub.getArg(0));
					// An empty location result rejects the input and returns 1 without opening a
					// dialog.
					if (locations.toString().equals("")) {
						fireInvalidData(field);
						return 1; 
					}
					EDynArray locData = new EDynArray();
					int dcnt = Tools.dcount(locations,(char)253);
					for (int i = 1; i < dcnt; i++) {
						locData.set(1,i,locations.get(2,i).toString() +
								"~" + locations.get(1,i).toString());
					}
					MenuTableDialog md = new MenuTableDialog(
							OEScheduleSplitLocation.this,
							headers,
							tbl_data,
							locData);
					md.setTitle("Locations");
					md.showDialog();
					int row = md.getSelectedRow();
					String selID = "";
					String selDisplay = "";
					String fireChange = "";
					if (row >= 0) {
						if (table.getSelectedColumn() == LOC_COL ||
								table.getSelectedColumn() == LOT_COL) {
							// The picked row becomes a composite ID made of the first letter of
							// the type, "~", the location and, when a lot exists, "|" and the lot,
							// which locationChanged then splits into its parts.
							selID = tbl_data.get(1,row+1,1).toString().
								substring(0,1) + "~" +
								tbl_data.get(1,row+1,2).toString();
							if (!tbl_data.get(1,row+1,4).toString().equals(""))
								selID += "|" + tbl_data.get(1,row+1,4).toString(); 
						}
						if (table.getSelectedColumn() == LOC_COL)
							selDisplay = tbl_data.get(1,row+1,2).toString();
						else if (table.getSelectedColumn() == LOT_COL)
							selDisplay = tbl_data.get(1,row+1,4).toString();
						if (word.toString().toUpperCase().equals(selDisplay)) 
							// Append a space so the unchanged selection still fires a change.
							fireChange = " ";
					}
					// A cancelled dialog leaves selID empty, so the field is rejected rather than
					// changed.
					if (selID.equals("")) {
						fireInvalidData(field);
						return 1;
					}
					else {
						fireAllData(field,selID,selDisplay + fireChange);
						return 0;
					}										
				}
				catch (Exception ex) {
					ex.printStackTrace();
					LOGGER.error("Failed to create validation",ex);
			  	  	return 1;
				}
			}
			
			private int lotDetailValidation(
					InputField field,Object word,boolean help) {				
				try {
					String selID = "";
					String pn = getPN();
					EclipseSubroutine sub = new EclipseSubroutine("VERF.DET.LOT.ID",6);
					if (!help)
						sub.setArg(3,word);
					sub.setArg(4,pn + "~New~1");
					sub.call();
					EDynArray data = new EDynArray(sub.getArg(3));
					int idCnt = data.dcount(1);
					if (idCnt == 1) {
						selID = data.toString(1,1);
					}
					else if (idCnt > 1) {
						EDynArray id_data = new EDynArray(data.get(1));
						EDynArray tbl_data = new EDynArray(data.get(2));
						EDynArray headers = new EDynArray();
						headers.set(1,1,"Lot");
						headers.set(1,2,"Description");
						MenuTableDialog md = new MenuTableDialog(
								OEScheduleSplitLocation.this,
								"Detail Lots",headers,tbl_data,id_data);
						md.showDialog();
						int row = md.getSelectedRow();
						if (row >= 0) {
							selID = id_data.get(1,row+1,1).toString();
							// Picked IDs other than "New" are cut to the part after "~"; "New" is
							// passed on unchanged so locationChanged can open lot maintenance.
							if (!selID.equalsIgnoreCase("New"))
								selID = Tools.field(selID,"~",2);
						}
					}
					if (selID.equals("")) {
						fireInvalidData(field);
						return 1;
					}
					else {
						fireAllData(field,selID,selID);
						return 0;
					}										
				}
				catch (Exception ex) {
					ex.printStackTrace();
					LOGGER.error("Failed to create validation",ex);
			  	  	return 1;
				}
			}
			
			private String getPN() {
				// The chosen kit component, when set, replaces the detail's product.
				String pn = LD.getValue().toString(1);
				if (kit_pn != null && !kit_pn.equals(""))
					pn = kit_pn;
				return pn;
			}
		};
		return val;
	}

	private DataValidation createTypeValidation() {
		// When a direct-ship type exists it is the only allowed type; otherwise the product
		// location types are offered with "E" Exceptional added at the end.
		EDynArray ids = new EDynArray();
		EDynArray disps = new EDynArray();
		String dtsType = getDTSType();
		if (!dtsType.isEmpty()) {
			ids.set(1, 1, dtsType);
			disps.set(1, 1, dtsType);
		} else {
			EDynArray locTypes = Tools.getProdLocTypes(0, 1);
			ids = locTypes.get(1);
			disps = locTypes.get(2);
			int pos = ids.dcount(1) + 1;
			ids.set(1, pos, "E");
			disps.set(1, pos, "Exceptional");
		}
		return new DataValidation(ids, ids, disps);
	}

	public String getDTSType() {
		// DTS flag "W" or "H" gives "W" plus the ship-to entity for the current generation, or
		// flag value 2 when that is empty; a flag starting with "P" gives "W" plus flag value 2;
		// any other flag gives an empty string. For example, flag "W" with no entity and value 2
		// of "123" gives "W123".
		String dtsType = "";
		if (order != null) {
			String dts = order.getField(Ledger.DTS_FLAG, 1);
			if (dts.equals("W") || dts.equals("H")) {
				String shipTo = order.getField(Ledger.PRODUCT_ENTITY, order.getGen());
				if (shipTo.isEmpty())
					shipTo = order.getField(Ledger.DTS_FLAG, 2);
				dtsType = "W" + shipTo;
			} else
				if (dts.startsWith("P"))
					dtsType = "W" + order.getField(Ledger.DTS_FLAG, 2);
		}
		return dtsType;
	}

	public void inputValueChanged(TableInputChangeEvent e) {
		// The grid column decides the handler; Location and Lot share locationChanged, which uses
		// the boolean to tell the edited part apart.
		int col = e.getColumn();
		switch (col) {
		case TYPE_COL:
			typeChanged(e);
			break;
		case LOC_COL:
			locationChanged(e, false);
			break;
		case LOT_COL:
			locationChanged(e, true);
			break;
		case 3:
			qtyChanged(e);
			break;
		default:
			break;
		}
	}

	public void inputValueChanged(InputChangeEvent evt) {
		// Only changes to the lots-per field are handled, and they skip the label-limit prompt
		// that createLots asks for.
		Object src = evt.getSource();
		if(src.equals(lotsPer))
			lotsPerOk(false);
	}
	
	protected boolean lotsPerOk(boolean checkMax) {
		// The number of labels is the received count divided by lots per label: 100 with 25 gives
		// 4, while 30 leaves 10 over and is rejected. Lots per label below 1, an uneven split, an
		// empty field or a declined limit prompt restores origLotsPer and recomputes the label
		// count from it.
		boolean ok = true;
		String errMessage = null;
		int nlabels = 0;
		String lotsString = lotsPer.getID();
		String lotQuantityString = receive_field.getID();
		// A received count of "0" is treated the same as an empty one and ends in the
		// missing-value message.
		if((!lotsString.isEmpty()) && (!lotQuantityString.isEmpty()) && !lotQuantityString.equals("0")){
			int nLots = Integer.parseInt(lotsString);
			int lotQuantity = Integer.parseInt(lotQuantityString);
			if (nLots > 0)
				nlabels = lotQuantity / nLots;
			if(nLots < 1)
				errMessage = "Lot Per must be greater than 0";
			else if (lotQuantity % nLots != 0){
				errMessage = "Lot Per must divide equally into received Quantity. Setting default.";
			} else if (nlabels > maxNumberLabels && checkMax){
				int response = EclipseOptionPane.YES_OPTION;
				String msg = "You are about to create " + nlabels + " lot numbers. " +
						"This limit exceeds the number specified in the Label " +
						"Print Quality control maintenance record. Continue?";
				response = EclipseOptionPane.showConfirmDialog("yes_no_prompt",this,msg,"Create Lots",
		    	  		EclipseOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
				if (response == JOptionPane.NO_OPTION){					
					ok = false;
				}
			}
		} else
			errMessage = "Both Lot Per and the quantity received fields must have values";
		
		if (errMessage != null){
    		EclipseOptionPane.showErrorMessage("checklotQuantity",this,errMessage);
    		ok = false;
    	}
		if(ok)
			numberOfLabels.setValue("" + nlabels);
		else {
			if(!lotQuantityString.isEmpty() && !lotQuantityString.equals("0")){
				int nLots = Integer.parseInt(origLotsPer);
				int lotQuantity = Integer.parseInt(lotQuantityString);
				nlabels = lotQuantity / nLots;
			}
			lotsPer.setValue(origLotsPer);
			numberOfLabels.setValue("" + nlabels);
		}
		return ok;
	}
	
	public boolean verifyEditability(int row,int col) {
		// Lot cells open only for lot-controlled products, and every column after Type stays
		// locked until the row has a type.
		if (isViewOnly())
			return false;
		if (col == LOT_COL && !lot_prd)
			return false;
		if (col > 0 && table.getIDValueAtAbsolute(row,TYPE_COL).equals(""))
			return false;
		// A tagged split never lets the user edit the type: an empty type becomes "T" and editing
		// moves to the Location cell. A vendor consignment value likewise fills the type in and
		// blocks editing.
		if (col == TYPE_COL && !tagged.equals("")) {
			if (table.getIDValueAtAbsolute(row,col).equals("")) {
				table.setValueAtAbsolute("T",row,col,false);
				table.editCellAt(row,LOC_COL);
			}
    		return false;
		}
		if (col == TYPE_COL && !vendor_consign.equals("")) {
			table.setValueAtAbsolute(vendor_consign,row,col,false);
			return false;
		}
		return true;
	}
	
	protected void createAutoFields() {
		// lotsPer reports changes to this pane, and the auto button's text is the action command
		// that actionPerformed matches.
		lotsPer = new NumberInput("lotsPer");
		lotsPer.setIntegerPlaces(5);
		lotsPer.addInputChangeListener(this);
		numberOfLabels = new NumberInput("nLabels");
		numberOfLabels.setIntegerPlaces(9);
		numberOfLabels.setEditable(false);
		autoButton = new JButton("Auto Create Lots");
		autoButton.addActionListener(this);
	}
	
	protected JPanel createAutoPanel() {
		// The print button's text is also its action command; the grid is laid out as two rows of
		// label, field and button.
		JButton printButton = new JButton("Print Lot Labels");
		printButton.addActionListener(this);
		JPanel autoPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		gc.gridwidth = 1;
		autoPanel.add(new JLabel("Lot/Label Per"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		autoPanel.add(lotsPer, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		autoPanel.add(autoButton,gc);
		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 0.0;
		gc.gridwidth = 1;
		autoPanel.add(new JLabel("Labels to Print"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		autoPanel.add(numberOfLabels, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		autoPanel.add(printButton,gc);
		return autoPanel;
	}

	protected JPanel createTopPanel() {
		JPanel receivedPanel = new JPanel(new GridBagLayout());
		InputField orderField = new InputField("orderField",null,-1,true);
		orderField.setEditable(false);
		orderField.setValue(order.getID());
		// The received field first shows the raw original sum; displayData later replaces it with
		// the count divided by the unit quantity. This method must run before displayData, which
		// writes to the product field, the received field and the unit label.
		receive_field = new NumberInput("qty");
		receive_field.setNegativesAllowed(true);
		double d = Tools.sum(orig_qtys);
		receive_field.setValue("" + (long)d);
		receive_field.setEditable(false);
		uomLabel = new JLabel();
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		gc.gridwidth = 1;
		JLabel label = new JLabel("Order ID");
		label.setPreferredSize(new Dimension(68, 20));
		receivedPanel.add(label, gc);
		gc.gridx++;
		gc.weightx = 1.0;
		receivedPanel.add(orderField, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		receivedPanel.add(new JLabel(qtyText), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		receivedPanel.add(receive_field, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		receivedPanel.add(uomLabel, gc);
		JPanel productPanel = new JPanel(new GridBagLayout());
		prod_field = new InputField("prod",new ProductValidation(),-1,true);
		prod_field.setEditable(false);
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		label = new JLabel("Product");
		label.setPreferredSize(new Dimension(68, 20));
		productPanel.add(label, gc);
		gc.gridx++;
		gc.weightx = 1.0;
		gc.gridwidth = 3;
		productPanel.add(prod_field, gc);
		JPanel p = new JPanel(new GridLayout(2, 1));
		p.add(productPanel);
		p.add(receivedPanel);
		return p;
	}
	
	protected EclipseStatusBar createStatusBar() {
		// The order ID takes 40 percent of the bar; the view-only label, an empty cell and the
		// table's line info take 20 percent each.
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Order : ",new JLabel(order.getID()),.4);
		bar.add("",getViewOnlyLabel(),.2);
		bar.add("",new JLabel(),.2);
		bar.add("",table.getLineInfoComponent(),.2);
		return bar;
	}
	
	public void actionPerformed(ActionEvent e) {
		// The commands match the menu item texts and the button labels set in createAutoFields and
		// createAutoPanel.
		if (e.getActionCommand().equals("Exit"))
			closeWindow();
		else if (e.getActionCommand().equals("Location Maintenance"))
			editLocationMaintenance();
		else if (e.getActionCommand().equals("Auto Create Lots"))
			createLots();
		else if (e.getActionCommand().equals("Print Lot Labels")){
				printLabels();
		}
	}

	protected void printLabels() {
		// The label count is the value lotsPerOk or displayData last put in the field; counts
		// above maxNumberLabels need a Yes before anything is printed.
		String nLabelsString = numberOfLabels.getID();
		if (!nLabelsString.isEmpty()) {
			int nLabels = Integer.parseInt(nLabelsString);
			int response = EclipseOptionPane.YES_OPTION;
			if (nLabels > maxNumberLabels){ 
				String mess = "You are about to print " + nLabelsString + 
					" labels. This limit exceeds the number specified in the Label " +
					"Print Quality control maintenance record. Continue?";
				response = EclipseOptionPane.showConfirmDialog("yes_no_prompt",this,
					mess,"Print Labels",EclipseOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);	    	  		
			}
			if (response == EclipseOptionPane.YES_OPTION){
				// The grid is validated and saved first, and the ledger is then written, so the
				// labels match the stored split. Edits are validated even when the save prompt
				// was answered No.
				boolean edited = changed;
				boolean svechk = checkWindowCloseAllowed();	
				if (!svechk) return;
				if (edited && (!checkBlankLocations() || !quantityEntriesValid())) {
					EclipseOptionPane.showErrorMessage("printLabels",this,
							"Locations must not be blank and Total Qty must equal " + qtyText + ".");
					return;
				}
				saveData();
				if (!writeLotInfo()) return;
				String subroutine = null;				
				String form = null;
				String ispec = null;
				String ddeSub = null;
				EDynArray loclot = new EDynArray();
				EDynArray oidinfo = new EDynArray();
				try {
					// The default format name in attribute 1 of DFLT.LOT.RECV.LBL is looked up in
					// UD.RECV.FORMATS, falling back to "LOT". At the matching position, attribute
					// 2 gives the subroutine, 3 the spec, 4 the form and 5 the DDE subroutine; if
					// no format is found, only the configuration error is shown.
					EDynArray dfltRlot = Tools.readRecord("CONTROL","DFLT.LOT.RECV.LBL");
					String dfltlotfrmt = dfltRlot.toString(1);
					EDynArray formats = Tools.readRecord("CONTROL","UD.RECV.FORMATS");				
					if (formats != null){
						FieldKey key = formats.findString(dfltlotfrmt);
						if(key == null)
							key = formats.findString("LOT");
						if (key != null){
							subroutine = formats.toString(2,key.vm_pos);
							form = formats.toString(4,key.vm_pos);
							ispec = formats.toString(3,key.vm_pos);
							ddeSub = formats.toString(5,key.vm_pos);
						}							
					}
					if (subroutine!=null){
						String useLblQty = "ONLY1"; // Print only one label
						// tcnt is one less than the row count. When it is 1, every lot row prints
						// the labels-to-print count; otherwise, if the quantities of the first
						// tcnt rows add up to that count, as with 2 and 3 against 5, each row
						// prints its own quantity, and in any other case each row prints one
						// label.
						int tcnt = this.table.getRowCount()-1;
						if (tcnt == 1)
							useLblQty = "USE.LBL.QTY"; // Use the labels-to-print count
						else {
							int accumrcv = 0;
							for (int i=0; i<tcnt; i++){
								String rQty = table.getIDValueAtAbsolute(i,3); 
								if (!rQty.isEmpty()){
									int rcvQty = Integer.valueOf(table.getIDValueAtAbsolute(i,3));
									accumrcv+=rcvQty; 
								}
							}
							if (accumrcv == nLabels)
								useLblQty = "USE.RQTY"; // Use Received Qty of ea Type/Location/Lot
						}
						EclipseSubroutine sub = 
							new EclipseSubroutine("UD.DOC.PRINT.ONE",13);
						String ldid = LD.getLDID();
						oidinfo.set(1,1,order.getID());
						oidinfo.set(1,2,"POSPLIT");
						sub.setArg(0,oidinfo);
						sub.setArg(1,order.getGen());
						sub.setArg(2,ldid);
						sub.setArg(3,ldid);
						sub.setArg(5,subroutine);
						sub.setArg(6,form);
						sub.setArg(7,ispec);
						sub.setArg(8,1);
						sub.setArg(10, ddeSub);
						// Only rows with a lot are printed. Each call's document ID is read from
						// argument 12 at the position given by lcntr, and each printout blocks
						// until done and deletes its document.
						int lcntr = 0;
						boolean lblprt = false;
						for (int i = 0; i < this.table.getRowCount(); i++){	
							String lotNum = table.getIDValueAtAbsolute(i, LOT_COL);
							String loctmp = table.getIDValueAtAbsolute(i, LOC_COL);
							String loctyp = table.getIDValueAtAbsolute(i, TYPE_COL);
							String locPlc = loctyp + "~" + loctmp;
							if (!lotNum.isEmpty()){
								loclot.set(9,1,"PO.SCHED");
								loclot.set(9,3, lotNum);
								loclot.set(9,4,locPlc);
								loclot.set(9,5,"CALC");
								sub.setArg(9,loclot);
								switch(useLblQty){
									case "ONLY1":
										sub.setArg(4,1);
										break;
									case "USE.LBL.QTY":
										sub.setArg(4,nLabels);
										break;
									case "USE.RQTY":
										sub.setArg(4,table.getIDValueAtAbsolute(i, 3));
										break;
								}
								sub.call();
								EDynArray rtnPtrInfo = new EDynArray(sub.getArg(12));
								lcntr ++;								
								String docID = rtnPtrInfo.get(1,lcntr).toString();
								if (!docID.equals("")){
									ReportPrintJob printJob = new ReportPrintJob(docID);
									printJob.setDeleteDocument("1");
									printJob.setForm(form);
									printJob.setBlockOnPrint(true);
									printJob.print(this);
									lblprt = true;
								}
							}
						}
						// The message only reports whether at least one document ID came back.
						if (lblprt){
							String message = "Labels Printed";
							EclipseOptionPane.showMessageDialog("f3",this,message,getTitle(),
									EclipseOptionPane.INFORMATION_MESSAGE);
						} else {
							String message = "Labels Not Printed";
							EclipseOptionPane.showMessageDialog("f3",this,message,getTitle(),
									EclipseOptionPane.INFORMATION_MESSAGE);
						}
					} else {
						EclipseOptionPane.showErrorMessage("checkprntformat", this, 
							"The lot label printer configuration does not exist");						
					}
				} catch (Exception ex){
					String msg = "Error encountered while calling printer.";	
					EclipseOptionPane.showErrorMessage("prntererr", this, "Printing Error");
					LOGGER.error(msg, ex);
				}
			}

		} else {
			EclipseOptionPane.showErrorMessage("checknlabelsVal", this, "Number of labels must have a value");
		}
	}
	
	protected boolean writeLotInfo(){
		boolean retVal = true;
		// Writes only after saveData has built new return arrays that differ from the originals;
		// the ledger update receives quantity sign, log value and both arrays, and a failure
		// returns false so printLabels stops.
		if (!return_qtys.equals(orig_qtys) || !return_locs.equals(orig_locs)){
			String ldid = LD.getLDID();
			OESubroutine sub = new OESubroutine(order,
					"JAVA.SPLT.LOC.UPD.LD",7,true,ldid);
			sub.setArg(0,order.getID());
			sub.setArg(1,order.getGen());
			sub.setArg(2,ldid);
			sub.setArg(3,order.getQSign());
			sub.setArg(4,order.getLogMV());
			sub.setArg(5,return_qtys);
			sub.setArg(6,return_locs);
			try{			
				sub.call();
				
			} catch (Exception ex){
				String message = "Error saving lot information to ledger";
				LOGGER.error(message, ex);
				EclipseOptionPane.showErrorMessage("saveInfo",this,
					message + ": " + ex.getMessage());
				retVal = false;
			}						
		}
		return retVal;
	}

	protected void createLots() {
		// Needs filled locations and a lots-per value that divides the received count evenly, with
		// the limit prompt turned on.
		if (!checkBlankLocations()) {
			EclipseOptionPane.showErrorMessage("blankLocError",this,
					"Blank Locations are not Allowed! \nEnter locations prior to auto creating lots.");
			return;
		}
		// Check that lots per is good and quantity > 0
		if (!lotsPerOk(true))
			return;
		String typLoc = getTypeLocation();
		String type = Tools.field(typLoc,"~",1);
		String location = Tools.field(typLoc,"~",2);
		String lotsPerString = lotsPer.getID();
		String lotQuantityString = receive_field.getID();
		int lotsPer = Integer.parseInt(lotsPerString);
		int lotQuantity = Integer.parseInt(lotQuantityString);
		// The compound assignment also overwrites lotQuantity; nRows is the number of new lot
		// rows.
		int nRows = lotQuantity /= lotsPer;
		// The next lot number comes from attribute 1 of CONTROL NEXT.LOT.LABEL, with 0 treated as
		// 100001, and the counter is written back before the rows are built. For example, 100
		// received with 25 per lot starting at 100001 gives lots 100001 to 100004 and writes
		// 100005.
		int nextLotNumber = 
			Tools.readRecord("CONTROL","NEXT.LOT.LABEL").toInt(1);
		if(nextLotNumber == 0)
			nextLotNumber = 100001;
		
		// Reserve the lot numbers used below.
		Tools.writeRecord("CONTROL", "NEXT.LOT.LABEL",
			Integer.valueOf(nextLotNumber+nRows));

		
		EDynArray tbl_data = new EDynArray();
		// The existing rows are replaced by nRows rows sharing one type and location, each with
		// lotsPer as its quantity; the button is then disabled so the numbers are not reserved
		// twice.
		table.clearTable();
		for (int row = 1; row <= nRows; row++, nextLotNumber++) {
			tbl_data.set(row,1,type);
			tbl_data.set(row,2,location);
			tbl_data.set(row,3,nextLotNumber);
			tbl_data.set(row,4,lotsPer);
		}
		table.setData(tbl_data);
		changed = true;
		autoButton.setEnabled(false);
	}
	
	protected String getTypeLocation() {
		// Collects distinct type~location pairs from rows that have a type. None gives "S~", one
		// is returned as it is, and several open a dialog whose columns are split with a 252
		// character.
		String typeLoc = "";
		EDynArray typeLocs = new EDynArray();		
		int cnt = table.getRowCount();		
		for (int row = 0; row < cnt; row++) {
			String typ = table.getIDValueAtAbsolute(row,TYPE_COL);
			if (!typ.isEmpty()) {
				String nloca = typ + "~" + table.getIDValueAtAbsolute(row,LOC_COL);
				int pos = Tools.locate(nloca,typeLocs,0);
				if (pos < 0)
					typeLocs.append(nloca);
			}
		}
		cnt = typeLocs.dcount();
		if (cnt == 0)
			typeLoc = "S~";
		else if (cnt == 1)
			typeLoc = typeLocs.toString(1);
		else {
			EDynArray headers = new EDynArray();
			EDynArray display = new EDynArray();
			headers.set(1,1,"Type");
			headers.set(1,2,"Location");
			for (int x = 1; x <= cnt; x++) {
				String disp = typeLocs.toString(x);					
				display.set(1,x,Tools.field(disp,"~",1) + (char)252 + 
						Tools.field(disp,"~",2));
			}
			MenuTableDialog md = new MenuTableDialog(this,headers,display,
					typeLocs.lower(1));
			md.setTitle("Locations");
			md.showDialog();
			int row = md.getSelectedRow();
			typeLoc = typeLocs.get(row+1).toString();
		}
		return typeLoc;
	}
	
	protected void editLocationMaintenance() {
		// Opens location maintenance as a modal dialog for the product, or the chosen kit
		// component, at the stock branch; the grid is not reloaded when it closes.
		String pn = LD.getValue().toString(1);
		if (kit_pn != null && !kit_pn.equals(""))
			pn = kit_pn;
		String stk_br = order.getValue().toString(2,order.getGen(), 2);
		ProductLocationMaintenance maint = new ProductLocationMaintenance(
				new Product(pn),
				stk_br,
				isViewOnly());
		EclipseWindowController.showDialog(this,maint,true);
	}

}
