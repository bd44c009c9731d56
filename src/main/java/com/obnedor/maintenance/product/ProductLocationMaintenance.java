/*
 * Edits the stock rows of one product at one branch in a single table: type, location, lot, tag,
 * on-hand, unit of measure, statuses, dates and min/max. Choosing a branch or product runs
 * loadData, which calls a server subroutine to fill the table, the per-row side data, the unit
 * factors and the control flags. Each cell edit then goes through the table's inputValueChanged,
 * which checks it and may move quantity to another row or break a tag. saveData turns the rows
 * into parallel arrays keyed by a type~location|lot~tag string and sends them to a second
 * subroutine. The flags data_changed, reason_required, break_tags and view_only carry state
 * between edits, saves and closing, and the PRD.LOCATION.MAINT authorization level decides what
 * may be edited.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberDocument;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlParameterEditor;
import com.obnedor.maintenance.control.ControlRecordEditor;
import com.obnedor.maintenance.control.GenericEditor;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.warehouse.AdditionalLocationDetail;
import com.obnedor.maintenance.warehouse.LocationDetailMaintenance;
import com.obnedor.maintenance.warehouse.ProdBarcodeLabels;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.wip.WorkOrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableSortChangeEvent;
import com.obnedor.table.TableSortChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.utilities.helpers.ExceptionHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own listener for menu and button actions, row selection, row changes, cell
 * editability and sort changes, so every event of the pane arrives at a method of this class.
 */
public class ProductLocationMaintenance extends ContentPane
	implements ListSelectionListener, TableRowListener, EditabilityVerifier, TableSortChangeListener{
	
    private static final Logger LOGGER = Logger.getLogger(ProductLocationMaintenance.class);

	public ProductLocationMaintenance() {
		this(null);
	}

	public ProductLocationMaintenance(Product prod_rec) {
		this(prod_rec, null, false, null);
	}

	public ProductLocationMaintenance(Product prod_rec, ProductBranch prod_br) {
		this(prod_rec, null, false, prod_br);
	}

	public ProductLocationMaintenance(Product prod_rec, boolean view_only) {
		this(prod_rec, null, view_only);
	}
	
	public ProductLocationMaintenance(Product prod_rec, String dflt_branch) {
		this(prod_rec, dflt_branch, false);
	}

	public ProductLocationMaintenance(Product prod_rec, String dflt_branch,
		boolean view_only) {
		this(prod_rec, dflt_branch, view_only, null);
	}

	/**
	 * All other constructors end here. A null dflt_branch makes frameOpened wait for a branch, and
	 * a null prod_br is later built from loadData's server reply. Users below level 2 on
	 * PRD.LOCATION.MAINT are forced to view-only whatever the caller asked. select_line and
	 * auto_adjust start null so their lazy builders run on first use.
	 */
	public ProductLocationMaintenance(Product prod_rec, String dflt_branch,
		boolean view_only, ProductBranch prod_br) {
		product = prod_rec;
		default_branch = dflt_branch;
		product_br = prod_br;
		if (Authorization.getLevel("PRD.LOCATION.MAINT") < 2) {
			//If does not have authority to adjust quantity, make the screen
			// view only.
			view_only = true;
		}
		this.view_only = view_only;
		select_line = null;
		auto_adjust = null;
	}

	/**
	 * Dispatches on the action command, which is the label of the menu or popup item, so renaming
	 * a label in createMenus or setPopUpMenus needs the same change here. Radio buttons are first
	 * passed to buttonActionPerformed.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("actionPerformed(): event: " + ev);
		}
		if (ev.getSource() instanceof JRadioButton)
			buttonActionPerformed(ev);
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit"))
            closeWindow();
		else if (cmd.equals("Switch To Edit Mode")) {
			// The level is checked again so a user below 2 stays in view-only. Otherwise a
			// selected row that holds in-process quantity keeps the table locked instead of
			// switching modes.
			if (view_only && Authorization.getLevel("PRD.LOCATION.MAINT") < 2) {
				//If does not have authority to adjust quantity, make the screen
				// view only.
				String err = "User is NOT authorized to adjust inventory";
				EclipseOptionPane.showErrorMessage("authErr", this, err);
				view_only = true;
			}
			else {
				int row = datatable.getSelectedRow();
				EDynArray u = datatable.getAdditionalData("inprocess", row);
				if (u == null)
					u = new EDynArray("");
				String inprocess = u.toString();
				if (!inprocess.equals("")) {
					datatable.setEditable(false);
					showMessage("In process quantity - no editing allowed.");
				}
				else {
					status_label.setText("");
					view_only = false;
					setComponentsEnabled(true);
				}
			}
		}
		else if (cmd.equals("Save")) {
			// Nothing is sent when no edit was recorded. After a successful save the table is
			// reloaded so it shows the server's copy of the rows.
			if (data_changed) {
				if (saveData())
					loadData();
			}
		}
		else if (cmd.equals("Future Ledger")) {
			// Each inquiry window is built from the product id and the branch currently shown in
			// branch_input.
			ProductFutureLedger fl = new ProductFutureLedger(product.getID(),
					branch_input.getID());
			EclipseWindowController.createWindow(this, fl);
		}
		else if (cmd.equals("History Ledger")) {
			InventoryHistoryLedger ihl = new InventoryHistoryLedger(product.getID(),
					"",branch_input.getID());
			EclipseWindowController.createWindow(this, ihl);
		}
		else if (cmd.equals("Inventory Inquiry")) {
			InventoryInquiry inq = new InventoryInquiry(product.getID(),
					branch_input.getID());
			EclipseWindowController.createWindow(this, inq);
		}
		else if (cmd.equals("Location Detail")) {
			displayLocationDetail();
		}
		else if (cmd.equals("View Tag")) {
			viewTag();
		}
		else if (cmd.equals("Product Activity Log")) {
			EclipseWindowController.createWindow(this, new ProductActivityLog(branch_input.getID(),
					product.getID()));
		}
		else if (cmd.equals("Detail Lots"))
	         loadDetailLot();
		else if (cmd.equals("Serial Queue"))
	         productSerialQueue();
		else if (cmd.equals("Label Printing"))
             printLabel();
		else {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.warn("unhandled event: " + ev);
			}
		}
	}

	/**
	 * Called for each cell the table is about to edit, through the verifier registered in
	 * initContent. It returns true for every column except 17, which depends on the row's put-away
	 * date, so all other editability rules live in the column flags and in datatable.setEditable.
	 */
	public boolean verifyEditability(int row, int col) {
		boolean editable = true;
		if (col == 17) {
			// The put-away time is only editable once a put-away date is present.
			if (datatable.getIDValueAtAbsolute(row, LAST_PUT_DATE_COL).equals(""))
				editable = false;
		}
		return editable;
	}

	/**
	 *  dispatches radio button events
	 */
	public void buttonActionPerformed(ActionEvent ev) {
		if (LOGGER.isDebugEnabled()) {
	            LOGGER.debug("buttonActionPerformed(): event: " + ev);
	        }
		EMenuItem detail_item = (EMenuItem) menu[1].getItem(2);
		detail_item.setEnabled(false);
		tablecolumns[2].setEditable(false);

		if (ev.getSource().equals(none_button)) {
			control_type = "N";
			tablecolumns[2].setEditable(false);
		}

		if (ev.getSource().equals(lot_button)) {
			control_type = "L";
			tablecolumns[2].setEditable(true);
		}

		if (ev.getSource().equals(detail_lot_button)) {
			control_type = "D";
			detail_item.setEnabled(true);
			tablecolumns[2].setEditable(true);
			// Loads the lot id list for the product when none is loaded yet, so the detail lot
			// column has choices.
			updateLotValidation("", false);
		}
		data_changed = true;
	}

	/**
	 * Description of Function: Allows maintenance of the serial number queues.
	 */
	protected void productSerialQueue() {
		int row = datatable.getSelectedRow();
		if (row < 0) {
			String err = "A valid row must be selected.";
			EclipseOptionPane.showErrorMessage("rowMustBeSelected", this, err);
			return;
		}
		String location = "";
		String ltype = datatable.getIDValueAtAbsolute(row, TYP_COL);
		// Only the first character of the type cell is used, so a longer display value still gives
		// a one-letter type.
		if (ltype.length() > 1)
			ltype = ltype.substring(0, 1);
		if (datatable.getAdditionalData("entity_ids", row) != null){
			if(!datatable.getAdditionalData("entity_ids", row).equals(""))
				ltype += (datatable.getAdditionalData("entity_ids", row)).toString();
		}

		String loc_id = datatable.getIDValueAtAbsolute(row, LOC_COL);
		String lot_id = datatable.getIDValueAtAbsolute(row, LOT_COL);
		String tag_id = datatable.getIDValueAtAbsolute(row, TAG_COL);
        if (datatable.getAdditionalData("addl_tags", row)!= null) {
            tag_id=""+datatable.getAdditionalData("addl_tags", row);
            tag_id=tag_id.trim();
            tag_id = tag_id.replace('\u00fd', '^');
        }
		location = ltype + "~" + loc_id;
		if (!lot_id.equals(""))
			location += "|" + lot_id;
		if (!(tag_id.equals("")))
			location += "~" + tag_id;
		// Serial stock is accepted as an input key, but not a valid location
		// type.  Remove the indicator and add onto location as a tag id.
		String temp_stat = datatable.getIDValueAtAbsolute(row, LOC_STAT_COL);
		if (temp_stat.equals("*I*")) {
			temp_stat = "";
			location += "~I";
		}
		if (windowCloseAllowed()) {
			DetailProductSerialQueue dpsq = new DetailProductSerialQueue (product.getID(), branch_input.getID(), location, view_only );
			String ret_val = EclipseWindowController.showDialog(this, dpsq, true);
			serial_label.setText("      Serial Number Balance : " + ret_val);
		}
	}

	/**
	 * Opens location detail for the part of the location id before any @. Users below level 3 get
	 * the read-only AdditionalLocationDetail; the others get LocationDetailMaintenance, which
	 * follows the current view_only flag. The two windows read their arguments from different
	 * positions of passer, so the set calls of one branch do not carry over to the other.
	 */
	public void displayLocationDetail() {
		int row = datatable.getSelectedRow();

		if (row < 0) {
			String err = "A valid row must be selected.";
			EclipseOptionPane.showErrorMessage("rowMustBeSelected", this, err);
			return;
		}
		String loc = datatable.getIDValueAtAbsolute(row, LOC_COL);
		loc = Tools.field(loc, "@", 1);
		loc = loc.trim();
		EDynArray passer = new EDynArray();
		//User that do not have edit access, need to be blocked from getting to
		// the maintenance window.
		if (Authorization.getLevel("PRD.LOCATION.MAINT") < 3){
			passer.set(1,branch_input.getID());
			passer.set(3,"1");
			passer.set(4, loc);
			passer.set(7,"1");
			AdditionalLocationDetail locDet = new AdditionalLocationDetail ( passer, true );
			EclipseWindowController.createWindow(this, locDet);
		}
		else {
			passer.set(1,view_only);	// set view_only
			passer.set(2,branch_input.getID());
			passer.set(3, loc);
			passer.set(4, "1");
			LocationDetailMaintenance locDet = new LocationDetailMaintenance ( passer );
			EclipseWindowController.createWindow(this, locDet);
		}
	}

	 /**
	  * @return locate return value.  1 = valid
	  */
    public int validateLocLabelFormatRecord() {
        pickLabelFormat = Tools.readControlRecord(  "LOC.LABEL.FORMAT" ).toString();
        productLabelFormats = Tools.readControlRecord( "UD.PROD.FORMATS" );
        int pos = Tools.locate(pickLabelFormat, productLabelFormats, 1, 0 );
        return pos;
    }

    /**
     * Depends on pickLabelFormat having been read by validateLocLabelFormatRecord before the
     * dialog opens. A blank choice is turned away the same way as an unchanged one, with tryUpdate
     * returning 0.
     */
    private class LocLabelFormatRecordEditor extends GenericEditor
    {
    	// Only updates when a new format other than the current one is chosen.
    	protected int tryUpdate()
    	{
    		int result = 0;

    		if (getNewRecord().equals("")
    				|| getNewRecord().equals( pickLabelFormat ))
    			return result;
    		else
    			result = super.tryUpdate();

    		return result;
    	}
    }

	/**
	 * Looks up the editor class registered for the LOC.LABEL.FORMAT CMP record. Only when that
	 * editor is a GenericEditor is LocLabelFormatRecordEditor shown instead, so the
	 * unchanged-value check applies. If the lookup throws, the error is shown and logged,
	 * recordMaint stays null and no dialog opens.
	 */
	public void editLocLabelFormatRecord() {
		ControlParameterEditor recordMaint = null;
		EDynArray cmpRec = Tools.readRecord("CMP", "LOC.LABEL.FORMAT");
    		try {
    			recordMaint = (ControlParameterEditor) ControlRecordEditor.getEditor(cmpRec).newInstance();
    		} catch (Exception e) {
    			String msg =
    				"Could not get instance of the editor for this control record";
    			String addlInfo =
    				ErrorLogDialog.showDialog(
    					this,
    					msg,
    					ProductLocationMaintenance.class.getName(),
    					e);
    			LOGGER.error(this, e, addlInfo);
    		}
    		if (recordMaint instanceof GenericEditor) {
    			LocLabelFormatRecordEditor dialog = new LocLabelFormatRecordEditor();

    			// Initialize it with the values from the control record retrieved
    			// above
    			dialog.initValues(cmpRec.get(3).toString(),
    				cmpRec.get(1).toString(), cmpRec, false);
    			EclipseWindowController.showDialog(this, dialog, true);
    		}
	}

	/**
	 * Needs a selected row and a valid default label format. When the format is invalid, the user
	 * gets one chance to change it in the editor, and printing stops if it is still invalid. The
	 * label gets the location and lot joined by | (a row with no lot at location A1 gives A1|),
	 * the first description line, default_branch and the row's on-hand as stored in the table.
	 */
	protected void printLabel() {
		int row = datatable.getSelectedRow();
		if (row < 0){
			String err = "A valid row must be selected.";
			EclipseOptionPane.showErrorMessage("rowMustBeSelected", this, err);
			return;
		}
        int pos = validateLocLabelFormatRecord();
        if ( pos < 1 ){
            String err = "The default Location Label format is blank or has an invalid label format.\nPlease select a valid Location Label format.";
            EclipseOptionPane.showErrorMessage("errorLabelFormat", this, err);
            editLocLabelFormatRecord();
            pos = validateLocLabelFormatRecord();
            if ( pos < 1 )
                return;
        }
		String psPn = product.getID();
		String pLocLot = datatable.getIDValueAtAbsolute( row, LOC_COL) + "|" +
			datatable.getIDValueAtAbsolute( row,LOT_COL);
		String pdesc = product.getField(Product.DESC_LINE_1);
		String dQoh = datatable.getIDValueAtAbsolute( row, ON_HAND_COL);
		ProdBarcodeLabels lbls  = new ProdBarcodeLabels(pickLabelFormat, psPn, pLocLot, pdesc, default_branch, dQoh);
		EclipseWindowController.showDialog(this, lbls, true);
	}

	/**
	 * Keeps the lot column's choice list in step with lot maintenance. When a list is already
	 * loaded, do_delete removes lot_num; otherwise lot_num is put at the front unless Tools.locate
	 * finds it, and the entry New is never handled this way. With no list yet, or for New,
	 * JAVA.GET.LOT.IDS fetches the full list for the product with New added last, so server ids L1
	 * and L2 give L1, L2, New. A failed call is only logged and the old list stays.
	 */
	private void updateLotValidation(String lot_num, boolean do_delete) {
		if ((lot_validation.getIDList() != null) &&
					(!lot_validation.getIDList().equals(""))
					&& (!lot_num.equalsIgnoreCase("New"))) {
			EDynArray datalist = lot_validation.getIDList();
			if (do_delete) {
				int x = Tools.locate(lot_num, datalist, 1, 0);
				datalist.delete(1, x);
			}
			else {
				int x = Tools.locate(lot_num, datalist, 1, 0);
				if (x < 0)
					datalist.insert(1, 1, lot_num);
			}
			lot_validation.setDataList(datalist);
		}
		else {
			if (product != null) {
				try {
					EclipseSubroutine sbr = new EclipseSubroutine("JAVA.GET.LOT.IDS", 2);
					sbr.setArg(0 , product.getID());
					sbr.call();
					lids = sbr.getArg(1);
					if (!lids.equals(""))
						lids = lids + "\u00fdNew";
					else
						lids = "New";
					lot_validation.setDataList(new EDynArray(lids));
				}
				catch (Exception ue) {
					LOGGER.error("Failed to complete call to subroutine JAVA.GET.LOT.IDS.", ue);
				}
			}
		}
	}

	/**
	 * Lets the user pick a detail lot and maintain it.
	 */
	public void loadDetailLot() {

		// Lists every lot id, New included, and opens LotMaintenance on the chosen one. A reply
		// whose value 1,2 is DELETED clears that lot from every row that holds it and removes it
		// from the list. Any other non-empty reply is written into the selected row's lot column.
		// A cancelled pick returns at once; an empty reply leads only to the final list update.
		MenuTableDialog mtd = new MenuTableDialog(this, "Detail Lots",
				new EDynArray("Lot IDs"), lot_validation.getIDList(),
				lot_validation.getIDList());
		mtd.setTableSize(100, 100);
		mtd.showDialog();
		String lot_num = mtd.getSelectedID();
		if ((lot_num.equals("")) || (mtd.getSelectedRow() < 0))
			return;
		boolean do_delete = false;
        String ret_val = EclipseWindowController.showDialog(this, new LotMaintenance(branch_input.getID(),
                product, lot_num, true), true);
		EDynArray returned_lotID = new EDynArray(ret_val);
		if (!ret_val.equals("")) {
			if (returned_lotID.toString(1, 2).equals("DELETED")) {
				// tabledata is refreshed because the loop reads the lot attribute (3) of each row;
				// row i of the data is row i-1 of the table.
				tabledata = datatable.getData();
				for (int i = 1; i <= tabledata.dcount(); i++) {
					int x = Tools.locate(lot_num, tabledata.get(i, 3, 1), 1, 0);
					if (x > 0)
						datatable.setValueAtAbsolute("", i - 1, 2, true);
				}
				do_delete = true;
			}
			if (!returned_lotID.toString(1, 2).equals("DELETED")) {
				datatable.setValueAtAbsolute(
						returned_lotID.get(1, 1),
						datatable.getSelectedRow(),
						2,
						true);
				do_delete = false;
			}
		}
		updateLotValidation(lot_num, do_delete);
	}

	/**
	 * Displays the order, work order or customer behind the selected tag.
	 */
	public void viewTag() {
		int row = datatable.getSelectedRow();
		String tag_id = "";
		int ret_int = 1;
		EDynArray list =
			datatable.getAdditionalData("addl_tags", row);
		String cn =
			(datatable.getAdditionalData("entity_ids", row))
				.toString();
		if (!cn.isEmpty()) {
			list.set(1, -1, Tools.readRecord("ENTITY", cn).get(1));
		}
		int ct = list.dcount(1);
        for(int i=1;i<=ct;i++) {
            String tag=list.toString(1,i);
            list.set(1,i,Tools.field(tag, ".", 1));
        }
		if (ct > 1) {
			MenuTableDialog mtd = new MenuTableDialog(this, "Select A Tag", new EDynArray("Tags"), list, list);
			mtd.setTableSize(200, 50);
			mtd.showDialog();
			tag_id = mtd.getSelectedID();
			if (tag_id.equals("")) {
				return;
			}
			ret_int = mtd.getSelectedRow() + 1;
		} else {
			tag_id = list.toString();
		}
		if (ret_int == ct && !cn.isEmpty()) {
			EclipseWindowController.createWindow(this, new CustomerMaint(cn, true));
			return;
		}

		EDynArray all_tag_extensions =
			datatable.getAdditionalData("tag_extensions");

		// The extension is taken at position ret_int, so it follows the same order as the pick
		// list.
		String tag_extension = all_tag_extensions.toString(1,1,ret_int);

		String mode = "" + tag_id.charAt(0);
		if (mode.equals("A")) {
			Tools.viewEditString(this ,tag_id, true);
			return;
		}
		String ldid = tag_extension;
		EDynArray init_gen = new EDynArray("");
		// The LEDGER record is read for the order id, with 149 plus the tag extension as the
		// further argument. A null result means there is no record, and nothing opens.
		EDynArray ledger_record = Tools.readRecord("LEDGER", field(tag_id, ".", 1), 149 + Tools.uniInt(ldid));
		if (ledger_record == null)
			return;
		EDynArray ld5 = ledger_record.get(1, 5);
		EDynArray ld6 = ledger_record.get(1, 6);
		EDynArray ld8 = ledger_record.get(1, 8);
		int int_ld5 = 0;
		int int_ld6 = 0;
		int tag_shipped = 0;
		for (int i = 1; i < ld8.dcount(1, 1) + 1; i++) {
			if (ld6.toString(1, 1, i).equals(""))
				int_ld6 = 0;
			else
				int_ld6 = Tools.uniInt(ld6.toString(1, 1, i));
			if (ld5.toString(1, 1, i).equals(""))
				int_ld5 = 0;
			else
				int_ld5 = Tools.uniInt(ld5.toString(1, 1, i));
			tag_shipped = int_ld5 + int_ld6;
			if (tag_shipped != 0) {
				init_gen.set(1, 1,"" + i);
				init_gen.set(1,-1,product.getID());
				break;
			}
		}

		if (!mode.equals("W")) {
			OrderEntry oe;
			if (!init_gen.equals(""))
				oe = new OrderEntry(mode, field(tag_id, ".", 1),true,init_gen.toInt(1,1));
			else
				oe = new OrderEntry(mode, field(tag_id, ".", 1),true,1);
			EclipseWindowController.createWindow(this, oe);
		}
		else{
			EclipseWindowController.createWindow(this, new WorkOrderEntry(field(tag_id, ".", 1),true,true));
		}
	}

	/**
	 * Turns every non-empty row into one entry of parallel arrays, each indexed by the row's
	 * position, so a skipped row leaves the same gap in every array and the values still pair by
	 * index. Quantities are converted to base units with the row's unit factor and made whole;
	 * totalInv covers every row, totalStockInv only the stock types. A total that differs from the
	 * last loaded or saved total must pass validateQuantityUpdate before doUpdate sends the
	 * arrays. On success the change flags clear and the new total becomes the baseline.
	 */
	protected boolean saveData() {
	    if(LOGGER.isDebugEnabled()) {
		LOGGER.debug("saveData()");
	    }
		EDynArray savedata = datatable.getData();
		int rowCount = savedata.dcount();
		EDynArray locas = new EDynArray();
		EDynArray qtys = new EDynArray();
		EDynArray lstats = new EDynArray();
		EDynArray lmins = new EDynArray();
		EDynArray lmaxs = new EDynArray();
		EDynArray lcnts = new EDynArray();
		EDynArray lsbys = new EDynArray();
		EDynArray lpsts = new EDynArray();
		EDynArray lplcs = new EDynArray();
		EDynArray ppqtys = new EDynArray();
		EDynArray luoms = new EDynArray();
		EDynArray lexpdts = new EDynArray();	// Expiration date
		EDynArray lrcvdts = new EDynArray();	// Receipt date
		EDynArray lputdts = new EDynArray();	// RF put-away date/time
		EDynArray snums = new EDynArray();
		EDynArray sqtys = new EDynArray();

		String ltype = "";
		String loc_id = "";
		String lot_id = "";
		String tag_id = "";

		int totalStockInv = 0;
		int totalInv = 0;
		// Data rows are one-based while the table's side data is zero-based, hence row - 1 in each
		// getAdditionalData call below.
		for (int row = 1; row <= rowCount; row++) {
			if (skipInventoryRow(savedata, row))
				continue;
			ltype = savedata.toString(row, 1, 1);
			ltype = ltype.trim().substring(0, 1);
			if (datatable.getAdditionalData("entity_ids", row - 1) != null){
	            if(!datatable.getAdditionalData("entity_ids", row - 1).equals(""))
	            	ltype += (datatable.getAdditionalData("entity_ids", row - 1)).toString();
			}
			loc_id = savedata.toString(row, 2, 1).trim();
			lot_id = savedata.toString(row, 3, 1).trim();
			// Under detail lot control, a row with a lot but a blank on-hand asks for
			// confirmation, and No aborts the whole save before anything is sent.
			if (control_type.equals("D")) {
				if (savedata.toString(row, 5, 1).equals("") &&
					!lot_id.equals("")) {
					int ret_val =
						EclipseOptionPane.showConfirmDialog(
							"allNotEntered",
							this,
							"All lots / serial #'s are not entered.  Continue?",
							"Warning",
							EclipseOptionPane.YES_NO_OPTION,
							EclipseOptionPane.WARNING_MESSAGE);
					if (ret_val != EclipseOptionPane.YES_OPTION)
						return false;
					// the incomplete row is left out of the update
					continue;
				}
			}
			tag_id = savedata.toString(row, 4, 1);
			if (datatable.getAdditionalData("addl_tags", row - 1) != null) {
				tag_id = "" + datatable.getAdditionalData("addl_tags", row - 1);
				tag_id = tag_id.replace('\u00fd', '^');
			}
			// Example keys: type S, location A1 and lot L5 give S~A1|L5. Type E with no tag gives
			// E~A1~, because every type except S and W gets ~tag even when the tag is empty, and C
			// gets it only when it has a tag. A *I* status row with tag 10.1 gives S~A1~10.1~I,
			// and its status is sent blank.
			String temp = ltype + "~" + loc_id;
			if (!lot_id.equals(""))
				temp += "|" + lot_id;

			String temp_stat = savedata.toString(row, 6, 1);
			if (temp_stat.equals("*I*")) {
				temp_stat = "";
				temp += "~" + tag_id;
				// Serial stock is accepted as an input key, but not a valid
				// location
				// type.  Remove the indicator and add onto location as a tag id.
				temp += "~I";
			} else if (!ltype.startsWith("S")
					&& !ltype.startsWith("W")
					&& (!ltype.startsWith("C") || !tag_id.equals(""))) {
				temp += "~" + tag_id;
			}
			locas.set(1, row, temp);
			// checkUoM fills a blank unit with default_uom, or forces per_um when the branch does
			// not allow per-location units. That unit's factor converts the entered quantity to
			// base units, for example 2.5 at a factor of 12 gives 30, which iconvMR with 0
			// decimals turns into a whole number.
			String curUom = checkUoM(savedata.toString(row, 16, 1));
			double dblCurQty = savedata.toDouble(row, 5, 1) * getUomQty(curUom);
			int curQty = Tools.uniInt(Tools.iconvMR(dblCurQty, 0));
			qtys.set(1, row, curQty);
			totalInv += curQty;
			// AVAIL_STOCK_TYPES is S and E, and ltype may carry an entity id. indexOf only matches
			// a bare one-letter type, so a type with an entity id appended counts in totalInv but
			// not in totalStockInv.
			if (AVAIL_STOCK_TYPES.indexOf(ltype) >= 0)
				totalStockInv += curQty;
			lstats.set(1, row, temp_stat);
            // Min and max are converted like the on-hand, but only when present, so a blank min or
            // max leaves a gap for that row instead of sending 0.
            if (!savedata.toString(row, 9, 1).isEmpty()) {
                double dblMin = savedata.toDouble(row, 9, 1) * getUomQty(curUom);
                int curMin = Tools.uniInt(Tools.iconvMR(dblMin, 0));
                lmins.set(1, row, curMin);
            }
            if (!savedata.toString(row, 10, 1).isEmpty()) {
                double dblMax = savedata.toDouble(row, 10, 1) * getUomQty(curUom);
                int curMax = Tools.uniInt(Tools.iconvMR(dblMax, 0));
                lmaxs.set(1, row, curMax);
            }
			lcnts.set(1, row, savedata.toString(row, 7, 1));
			lsbys.set(1, row, "");	// # Not used
			lpsts.set(1, row, savedata.toString(row, 8, 1));
			// The location goes into lplcs only when both the pick status (attribute 8) and the
			// home location (attribute 14) are filled.
			if (!savedata.toString(row, 8, 1).isEmpty() &&
				!savedata.toString(row, 14, 1).isEmpty())
				lplcs.set(1, row, loc_id);
			ppqtys.set(1, row, savedata.toString(row, 11, 1));
			lexpdts.set(1, row, savedata.toString(row, 15, 1));
			lrcvdts.set(1, row, savedata.toString(row, 12, 1));
			luoms.set(1, row, curUom);
			lputdts.set(1, row, savedata.toString(row, 17, 1) + "\u00fc" + savedata.toString(row, 18, 1)	);

			// With serial-by-location, each row sends its own serial numbers and quantities from
			// the table's side data. Otherwise the product-wide lists loaded in loadData are sent
			// unchanged.
			if (serialByLocation){
                snums.set(1, row, ( datatable.getAdditionalData("serial_nums", row - 1)).lower(1));
                sqtys.set(1, row, ( datatable.getAdditionalData("serial_qtys", row - 1)).lower(1));
			}
		}
		if (!serialByLocation){
			snums = serialNumbers;
			sqtys = serialQtys;
		}
		if (LOGGER.isDebugEnabled()) {
		    LOGGER.debug("total stock inv: " + totalStockInv + ", total inventory: " + totalInv);
		}
		// Only a change of the total needs approval. Moving quantity between rows with the total
		// unchanged goes straight to doUpdate.
		int diff = totalInv - oldTotalInv;
		if ( diff != 0 ) {
			if ( !validateQuantityUpdate( totalInv, diff ) )
				return false;
		}
		if ( !doUpdate( totalStockInv, locas, qtys, lstats, lmins, lmaxs, lcnts,
							lsbys, lpsts, lplcs, ppqtys, luoms,
							lexpdts, lrcvdts, lputdts, snums, sqtys ) ) {
			return false;
		}
		data_changed = false;
		reason_required = false;
		oldTotalInv = totalInv;

		// Everything SAVED OK
		return true;
	}

	/**
	 * Table callback - user has re-sorted the table view
	 *
	 * @param evt    sort change information
	 */
	public void tableSorted( TableSortChangeEvent evt ) {

		// createTableColumns() replaces tablecolumns, so keep and restore the current ones.
		EclipseTableColumn[] sv_tablecolumns = tablecolumns;
		DefaultViewManager temp_view_manager = new DefaultViewManager(
											createTableColumns(), createTableViews(), this);
		temp_view_manager.setUniqueViewManagerID(1);
		tablecolumns = sv_tablecolumns;
		EclipseTable tempTable = new EclipseTable(temp_view_manager, true, true);
		EDynArray tableDummie = prevStateTable;
		// keys and values are the side-data arrays loadData gave the visible table, so entity ids
		// and tags line up with the unsorted rows.
		tempTable.setData(tableDummie, true, keys, values);
		tempTable.setSort(evt.getTableSortInformation());
		EDynArray array = tableToEDynArray(tempTable);
		setProductDynamData(array);


	}

	/**
	 * Writes value 2 of selected product_dynam attributes from the column lists in array and
	 * leaves value 1, the copy from the last load or save, as it was. The mapping is fixed:
	 * attribute 1 from on-hand (5), 8 from the location keys (21), 15 from locations (2), 30 from
	 * the put-away pairs (22), and so on, so a change to tableToEDynArray's layout must be matched
	 * here. Any attribute still blank in value 2 is then filled from its value 1.
	 */
	private void setProductDynamData(EDynArray array) {
		product_dynam.set(1,2,Tools.lower(array.get(5)));
		product_dynam.set(8,2,Tools.lower(array.get(21)));
		product_dynam.set(9,2,Tools.lower(array.get(8)));
		product_dynam.set(10,2,Tools.lower(array.get(9)));
		product_dynam.set(11,2,Tools.lower(array.get(10)));
		product_dynam.set(12,2,Tools.lower(array.get(7)));
		product_dynam.set(13,2,Tools.lower(array.get(23)));
		product_dynam.set(14,2,Tools.lower(array.get(8)));
		product_dynam.set(15,2,Tools.lower(array.get(2)));
		product_dynam.set(16,2,Tools.lower(array.get(11)));
		product_dynam.set(17,2,Tools.lower(array.get(16)));
		product_dynam.set(18,2,Tools.lower(array.get(15)));
		product_dynam.set(19,2,Tools.lower(array.get(12)));
		product_dynam.set(20,2,Tools.lower(array.get(24)));
		product_dynam.set(21,2,Tools.lower(array.get(25)));
		product_dynam.set(30,2,Tools.lower(array.get(22)));
		for(int i=1;i<product_dynam.dcount();i++){
			if(product_dynam.get(i,2).toString().equals(""))
				product_dynam.set(i,2,product_dynam.get(i,1));
		}
	}

	/**
	 * Turns row-per-attribute table data into column lists: attribute n of the result holds column
	 * n of every row, one value per row. Attribute 21 gets the location key from createLocation
	 * and 22 pairs each row's put-away date and time. 23 stays blank, and 24 and 25 hold the
	 * serial numbers and quantities, per row with serial-by-location or otherwise the product-wide
	 * lists.
	 */
	private EDynArray tableToEDynArray(EclipseTable tempTable) {
		EDynArray table = tempTable.getData();

		EDynArray array = new EDynArray();

		for(int i=1; i<table.dcount(); i++){
			array.set(1, i, table.get( i, 1));
			array.set(2, i, table.get( i, 2));
			array.set(3, i, table.get( i, 3));
			array.set(4, i, table.get( i, 4));
			array.set(5, i, table.get( i, 5));
			array.set(6, i, table.get( i, 6));
			array.set(7, i, table.get( i, 7));
			array.set(8, i, table.get( i, 8));
			array.set(9, i, table.get( i, 9));
			array.set(10, i, table.get( i, 10));
			array.set(11, i, table.get( i, 11));
			array.set(12, i, table.get( i, 12));
			array.set(13, i, table.get( i, 13));
			array.set(14, i, table.get( i, 14));
			array.set(15, i, table.get( i, 15));
			array.set(16, i, table.get( i, 16));
			array.set(17, i, table.get( i, 17));
			array.set(18, i, table.get( i, 18));
			array.set(19, i, table.get( i, 19));
			array.set(20, i, table.get( i, 20));
			array.set(21, i, createLocation(table, i));
			array.set(22, i, 1, table.get( i, 17));
			array.set(22, i, 2, table.get( i, 18,1));
			array.set(23, i, "");

			if(serialByLocation){
				array.set(24, i, (tempTable.getAdditionalData("serial_nums", i - 1)).lower(1));
				array.set(25, i, (tempTable.getAdditionalData("serial_qtys", i - 1)).lower(1));
			}
		}
		if(!serialByLocation){
			array.set(24, serialNumbers);
			array.set(25, serialQtys);
		}
		return array;
	}

	/**
	 * Builds one row's location key the same way saveData does, with one difference: under detail
	 * lot control, a row with a lot but no on-hand gives an empty key instead of a prompt. Entity
	 * ids and tags are read from the visible datatable at row - 1.
	 */
	private String createLocation(EDynArray savedata, int row) {
		String ltype = "";
		String loc_id = "";
		String lot_id = "";
		String tag_id = "";

		ltype = savedata.toString(row, 1, 1);
		ltype = ltype.trim().substring(0, 1);
		if (datatable.getAdditionalData("entity_ids", row - 1) != null){
            if(!datatable.getAdditionalData("entity_ids", row - 1).equals(""))
            	ltype += (datatable.getAdditionalData("entity_ids", row - 1)).toString();
		}
		loc_id = savedata.toString(row, 2, 1).trim();
		lot_id = savedata.toString(row, 3, 1).trim();
		if (control_type.equals("D"))
			if (savedata.toString(row, 5, 1).equals("") &&
				!lot_id.equals(""))
				return "";
		tag_id = savedata.toString(row, 4, 1);
		if ( datatable.getAdditionalData("addl_tags", row - 1) != null ) {
			tag_id = "" + datatable.getAdditionalData("addl_tags", row - 1);
			tag_id = tag_id.replace('\u00fd', '^');
		}
		String temp = ltype + "~" + loc_id;
		if (!lot_id.equals(""))
			temp += "|" + lot_id;

		String temp_stat = savedata.toString(row, 6, 1);

		if (temp_stat.equals("*I*")) {
			temp_stat = "";
			temp += "~" + tag_id;
			temp += "~I";
		} else if (ltype.startsWith("S") ||
				   ltype.startsWith("W")||
				   (ltype.startsWith("C") && tag_id.equals("")) ) {
		} else {
			temp += "~" + tag_id;
		}
		return temp;
	}

	/**
	 * Sends the arrays from saveData to JAVA.PRD.LOC.MAINT.UPD in fixed slots: 0 the product, 1
	 * default_branch, 2 to 11 and 13 to 16 the row arrays, 12 the control type label, 18
	 * product_dynam, 21 an optional reason, 22 break_tags, and 23 and 24 the serials. The reply
	 * gives the stored on-hand in 17, an error text in 19 and a warning in 20, and product_dynam
	 * comes back in 18. It returns false on an error text or an exception, and true otherwise.
	 */
	private boolean doUpdate(int totalStockInv,
			EDynArray      locas,
			EDynArray      qtys,
			EDynArray      lstats,
			EDynArray      lmins,
			EDynArray      lmaxs,
			EDynArray      lcnts,
			EDynArray      lsbys,
			EDynArray      lpsts,
			EDynArray      lplcs,
			EDynArray      ppqtys,
			EDynArray      luoms,
			EDynArray      lexpdts,
			EDynArray      lrcvdts,
			EDynArray      lputdts,
			EDynArray      snums,
			EDynArray      sqtys ) {
		if (LOGGER.isDebugEnabled()) {
		    LOGGER.debug("doUpdate()");
		}
		try {
			EclipseSubroutine sbr =
				new EclipseSubroutine("JAVA.PRD.LOC.MAINT.UPD", 25);
			sbr.setParentPane(this);

			sbr.setArg(0, product.getID());
			sbr.setArg(1, default_branch);
			sbr.setArg(2, locas);
			sbr.setArg(3, qtys);
			sbr.setArg(4, lstats);
			sbr.setArg(5, lmins);
			sbr.setArg(6, lmaxs);
			sbr.setArg(7, lcnts);
			sbr.setArg(8, lsbys);
			sbr.setArg(9, lpsts);
			sbr.setArg(10, lplcs);
			sbr.setArg(11, ppqtys);
			sbr.setArg(13, luoms);
			sbr.setArg(18,product_dynam);
			// A reason is asked for only when a type, location, lot or on-hand edit set
			// reason_required and the first attribute of addlData is true.
			if (reason_required
				&& Tools.uniBoolean(addlData.get(1))) {
				StringBuffer buffer = new StringBuffer();
				EclipseOptionPane
					.showReasonForChangeDialog(
						"ReasonForChange",
						this,
						false,
						buffer);
				String comment = buffer.toString();
				sbr.setArg(21, comment);
			}
			// The server gets the full label None, Lot or Detail Lot. Its first letter is stored
			// on product_br as PRD_CTRL_TYPE for the current branch once the save succeeds.
			String ctype = "";
			if (none_button.isSelected())
				ctype = "None";
			if (lot_button.isSelected())
				ctype = "Lot";
			if (detail_lot_button.isSelected())
				ctype = "Detail Lot";
			sbr.setArg(12, ctype);
			sbr.setArg(14, lexpdts);	// Expiration date
			sbr.setArg(15, lrcvdts);	// Receipt date
			sbr.setArg(16, lputdts);	// RF put-away date/time

			sbr.setArg(22, break_tags);
			sbr.setArg(23, snums);
			sbr.setArg(24, sqtys);

			sbr.call();
			String onhand = sbr.getArg(17);
			String err_msg = sbr.getArg(19);
			String warning = sbr.getArg(20);
			// break_tags is cleared after every call that returns, whether or not the server
			// reported an error.
			break_tags = false;
			if (!err_msg.equals(""))
				EclipseOptionPane.showErrorMessage("errorOnSave",
						this, "Error saving data.  " + err_msg, "Error Saving Data");
			else {
	            if(LOGGER.isDebugEnabled()) {
	                LOGGER.debug("doUpdate(): new stock inventory value: " + onhand);
	            }
				// A non-numeric on-hand reply leaves onhandInt at -1, which only triggers the
				// mismatch log line below; a mismatch never fails the save.
				int onhandInt = -1;
				try {
					onhandInt = Integer.valueOf(onhand);
				} catch (NumberFormatException e) {
		            if(LOGGER.isInfoEnabled()) {
					    LOGGER.info("WARNING: invalid stock inventory value: " + onhand);
		            }
				}
				if ( onhandInt != totalStockInv ) {
		            if(LOGGER.isInfoEnabled()) {
		                LOGGER.info("WARNING: database stock count( " + onhand + " ) does not match" +
		                        " calculated count( " + totalStockInv + " )");
		            }
				}
				on_hand_label.setText(
					"Total On Hand : " + onhand + " " + per_um);

				// Both values of every attribute are set to the returned data, so value 1 becomes
				// the new fallback for setProductDynamData.
				product_dynam.setValue(sbr.getArg(18));
				EDynArray product_dynam_temp = new EDynArray();
				for (int i=1; i<=product_dynam.dcount(); i++){
					product_dynam_temp.set(i,1,Tools.lower(product_dynam.get(i)));
					product_dynam_temp.set(i,2,Tools.lower(product_dynam.get(i)));
				}
				product_dynam = product_dynam_temp;
				product_br.setField(branch_input.getID(),
                        		ProductBranch.PRD_CTRL_TYPE,
                        		""+ctype.charAt(0));
			}
			if(!warning.equals("")) {
                EclipseOptionPane.showConfirmDialog("warningOnHand", this, warning, "Warning", 
                        EclipseOptionPane.OK_OPTION, EclipseOptionPane.WARNING_MESSAGE);
			}
			if (!err_msg.equals(""))
				return false;
		} catch (Exception ue) {
			LOGGER.error("Failed to complete call to subroutine JAVA.PRD.LOC.MAINT.UPD.", ue);
			EclipseOptionPane
				.showErrorMessage(
					"errorOnSave",
					this,
					"Error saving product location data.  " + ue.getMessage() + "\n" + ExceptionHelper.formatThrowable(ue),
					"Error Saving Product Location Data");
			return false;
		}
		return true;
	}

	/**
	 * Checks a save whose base-unit total differs from oldTotalInv by diff. A kit item can never
	 * change its total. Users at level 2 or lower are refused with the required total: old 100 and
	 * new 96 report a difference of -4. Higher levels confirm the adjustment, and an increase must
	 * also pass checkPil, while a decrease needs only the confirmation.
	 */
	private boolean validateQuantityUpdate(int totalInv, int diff) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("validateQuantityUpdate(): old and new quantities do not match: old: " + 
						oldTotalInv + ", new: " + totalInv);
		}
		if (kit_item) {
			EclipseOptionPane.showErrorMessage("difference", this,
				"kit items are not stocked and should not be adjusted");
			return false;
		}
		int authLevel = Authorization.getLevel("PRD.LOCATION.MAINT");
		if (authLevel <= 2) {
			if (LOGGER.isDebugEnabled()) {
			    LOGGER.debug("validateQuantityUpdate(): user NOT authorized to adjust inventory");
			}
			EclipseOptionPane.showErrorMessage("difference", this,
				"Total inventory must equal: " + oldTotalInv +
					", there is a current difference of: " + diff);
			return false;
		} else {
			if (LOGGER.isDebugEnabled()) {
			    LOGGER.debug("validateQuantityUpdate(): user authorized to adjust inventory");
			}
			int ret_val =
				EclipseOptionPane
					.showConfirmDialog(
						"changeOnHand",
						this,
						"Adjust on-hand by " + diff + "?",
						"Warning",
						EclipseOptionPane.YES_NO_OPTION);
			if (ret_val == EclipseOptionPane.NO_OPTION)
				return false;


	        if (diff > 0) {
	        	if(!checkPil( totalInv ))
	        		return false;
	        }

		}
		return true;
	}
	//Calls JAVA.CHK.PIL to see whether the difference in product/location qty(s)
    //will significantly effect PIL days supply
    private boolean checkPil( int totalInv ) {

		// JAVA.CHK.PIL gets the product, the new and old totals as strings and the branch. It
		// replies in slot 4 with the verdict and in slot 5 with the days-supply figure quoted in
		// the messages. Any other verdict lets the save go on, and an exception from the call
		// blocks it.
		try {

			EclipseSubroutine check_pil =
				new EclipseSubroutine("JAVA.CHK.PIL", 6);

				check_pil.setArg(0, product.getID());
				check_pil.setArg(1, Integer.toString( totalInv ) );
				check_pil.setArg(2, Integer.toString( oldTotalInv ) );
				check_pil.setArg(3, branch_input.getID());

				check_pil.call();

				// update_ok is
				//	  RETURN_WITH_WARNING when the user must confirm the change
				//	  RETURN_DENIED when the user may not make the change
				String update_ok = check_pil.getArg(4);
				String mdays = check_pil.getArg(5);
				if ( update_ok.equals("RETURN_WITH_WARNING") ) {
					int retval = EclipseOptionPane.showConfirmDialog("affectInven", this,
							"You are about to affect inventory levels with greater than "+mdays+" days supply",
							"Warning", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.WARNING_MESSAGE);
					if (retval != EclipseOptionPane.OK_OPTION)
						return false;
				}
				if ( update_ok.equals("RETURN_DENIED") ) {
					EclipseOptionPane.showErrorMessage( "notAuthed", this,
							"You are not authorized to affect inventory levels with greater than "+mdays+" days supply");
				    return false;
				}
			} catch (Exception ue) {
				LOGGER.error("Failed to complete call to subroutine JAVA.CHK.PIL, product: " + 
							product.getID() + ", branch: " + branch_input.getID(), ue);
				EclipseOptionPane.showErrorMessage("errorOnSave", this,
				"Error checking product inventory levels, unable to save data.  " + ue.getMessage() + "\n" + ExceptionHelper.formatThrowable(ue),
				"Error Checking Product Inventory Levels");
				return false;
			}

		return true;
	}

    /**
     * Sets oldTotalInv, the baseline saveData compares against, from the freshly loaded rows. It
     * uses the same base-unit conversion and row skipping as saveData, so an untouched table gives
     * a zero difference. The stock part (types S and E) is only compared with the server's figure
     * in oldTotalStockInv and logged when they differ.
     */
    private void calculateTotalInventory() {
		EDynArray productData = datatable.getData();
		
		int rows = productData.dcount();
		String locType = null;
		int totalInventory = 0;
		int stockInventory = 0;
		for (int row = 1; row <= rows; ++row) {
			if (skipInventoryRow(productData, row))
				continue;		

			locType = productData.toString(row,1,1);
			locType = locType.trim().substring(0,1);
            int qty;
            String uom = productData.toString(row,16,1);
			double dblQty = productData.toDouble(row,5,1) * getUomQty(uom);
			qty = Tools.uniInt(Tools.iconvMR(dblQty, 0));
			totalInventory += qty;
            if (AVAIL_STOCK_TYPES.indexOf(locType) >= 0)
            	stockInventory += qty;
		}

		oldTotalInv = totalInventory;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("calculated total inventory: " + oldTotalInv);
        }		
        if (stockInventory != oldTotalStockInv) {
            if (LOGGER.isInfoEnabled()) {
            	LOGGER.warn("calculated stock inventory does not match database value: " + 
            				"calculated value: " + stockInventory + 
            				", database value: " + oldTotalStockInv);
            }
        }
	}

    /**
     * Treats a row as empty when its type value is blank, when it has at most one attribute, or
     * when no attribute holds text. Both the save and the total calculation use it, so they agree
     * on which rows count.
     */
    private boolean skipInventoryRow(EDynArray productData, int row) {
		// skip empty rows
		String locType = productData.toString(row,1,1);
		if (locType == null)
			return true;

		locType = locType.trim();
		if (locType.length() == 0)		
			return true;

		// skip partially-empty rows (no location)
		int columns = productData.dcount(row);
		if (columns <= 1)		
			return true;

		boolean skip = true;
		String value = null;
		for (int column = 1; column <= columns && skip; column++) {
			value = productData.toString(row, column);
			if (value.length() == 0)
				continue;
			skip = false;
		}
		if (skip)
			return true;
		
		return false;
    }
    
    /**
     *  Offers to save pending changes before the window is closed.
     */
    public boolean windowCloseAllowed() {
		boolean close_ok = true;
		if (data_changed) {
			int ret_val = EclipseOptionPane.showSaveDialog("SaveDialog", this);
			if (ret_val == EclipseOptionPane.YES_OPTION)
				close_ok = saveData();
			else if (ret_val == EclipseOptionPane.NO_OPTION) {
				close_ok = true;
				data_changed = false;
			}
			// Cancel
			else if (ret_val == EclipseOptionPane.CANCEL_OPTION)
				close_ok = false;
		}
		int curr_view = view_manager.getView();
		setScreenSetting("java_view", "" + curr_view);
		if (LOGGER.isDebugEnabled()) {
		    LOGGER.debug("windowCloseAllowed(): close ok: " + close_ok);
		}		
		return close_ok;
	}


    /**  Returns a blank string to comply with the ContentPane's
     * close_window return value contract.
     */
	public String getReturnValue() {
		return "";
	}


	/**  Indicates that the ProdLocMaint has its own menu bar.
	 */
	public boolean hasExternalMenus() {
		return true;
	}

	/**  Returns a reference to the menu designed specifically
     *  for the ProdLocMaint.
     */
	public Component[] getExternalMenus() {
		// The menus are built on first request; loadData rebuilds them when the location license
		// flag is set.
		if (menu == null)
			createMenus();
		return menu;
	}


	/**
	 * Item positions matter: setMenusEnabled, valueChanged, buttonActionPerformed and loadData
	 * reach items by index, counting separators. In File these are 2 Switch, 4 Save and 6 Exit; in
	 * Inquiry, 0 View Tag, 2 Detail Lots, and 4 and 5 the ledgers. Location Detail is added last
	 * and only when locDBEnabled, so building the menus before loadData has read that flag leaves
	 * it out.
	 */
	public  void createMenus() {
		menu = new EMenu[4];
		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("Product Activity Log", KeyEvent.VK_L, 0, this);
		menu[0].addSeparator();
		menu[0].addItem("Switch To Edit Mode", KeyEvent.VK_W, KeyEvent.VK_1, this, false, false);
		menu[0].addSeparator();
		menu[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menu[0].addSeparator();
		menu[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		menu[1] = new EMenu("Inquiry", 'Q');
		menu[1].addItem("View Tag", KeyEvent.VK_T, 0, this);
		menu[1].addItem("Serial Queue", KeyEvent.VK_Q, 0, this);
		menu[1].addItem("Detail Lots", KeyEvent.VK_D, 0, this);
        menu[1].addSeparator();
		menu[1].addItem("Future Ledger", KeyEvent.VK_F, 0, this);
		menu[1].addItem("History Ledger", KeyEvent.VK_H, 0, this);
		menu[1].addItem("Inventory Inquiry", KeyEvent.VK_I, 0, this);
		if (locDBEnabled)
			menu[1].addItem("Location Detail", KeyEvent.VK_D, 0, this);
		menu[2] = (EMenu) view_manager.getViewMenu("Change View");
		menu[2].setMnemonic('C');
		menu[3] = new EMenu("Print", 'P');
		menu[3].addItem("Label Printing", KeyEvent.VK_L, KeyEvent.VK_L, this);
	}

	/**
	 * The argument sets the menu items only; the editable state of the view-only components always
	 * follows the view_only field.
	 */
	private void setComponentsEnabled(boolean b) {
		setMenusEnabled(b);
		setViewOnly(view_only);
	}

	/**
	 * Sets every item to enabled, then overrides a few. Exit stays on, Switch To Edit Mode is on
	 * only at level 2 or above while in view-only, and Save follows view_only. A default branch
	 * outside the user's territory turns off both ledgers, Switch and Save. getItem can return
	 * null, and those entries are skipped.
	 */
	protected void setMenusEnabled(boolean enabled) {
		for (int i = 0; i < menu.length; i++) {
			for (int j = 0; j < menu[i].getItemCount(); j++) {
				EMenuItem m = (EMenuItem) menu[i].getItem(j);
				if (m != null)
					m.setEnabled(enabled);
			}
		}
		boolean isSwitchEnabled = false;
		if (Authorization.getLevel("PRD.LOCATION.MAINT") >= 2) {
			if (view_only)
				isSwitchEnabled = true;
		}
		EMenuItem exit_item = (EMenuItem) menu[0].getItem(6);
		exit_item.setEnabled(true);
		EMenuItem switchItem = (EMenuItem) menu[0].getItem(2);
		switchItem.setEnabled(isSwitchEnabled);
		EMenuItem save_item = (EMenuItem) menu[0].getItem(4);
		save_item.setEnabled(!view_only);
		if ( default_branch != null && ! BranchTerritoryList.isBranchAuthorized( default_branch ) ) {
			EMenuItem menuFutureLedger = (EMenuItem) menu[1].getItem(4);
			menuFutureLedger.setEnabled(false);
			EMenuItem menuHistoryLedger = (EMenuItem) menu[1].getItem(5);
			menuHistoryLedger.setEnabled(false);
			switchItem.setEnabled(false);
			save_item.setEnabled(false);
		}
	}

	/** Defines the columns and column configuration for the table
     * displayed by the ProdLocMaint.
     */
	protected  EclipseTableColumn[] createTableColumns() {
		boolean editAllowed = false;
		//Only users with edit authority may change the receive date.
		if (Authorization.getLevel("PRD.LOCATION.MAINT") >= 3){
			editAllowed = true;
		}
		EDynArray locTypes = Tools.getProdLocTypes(1,0);
		String valid_ltypes = locTypes.toString(2);
		String valid_ltypes_ids = locTypes.toString(1);
		String valid_stats;
		String valid_stats_ids;
		valid_stats = "Primary\u00fdSecondary\u00fdFloating\u00fdRemnant";
		valid_stats_ids = "P\u00fdS\u00fdF\u00fdR";
		lids = "";
		// with plain lot control any lot id is accepted
		lot_validation = new DataValidation(""){
		 	   // When Lot is selected, the entered word is upper-cased and taken as valid without
		 	   // a list check. Under other control types the DataValidation's normal list check
		 	   // applies.
		 	   public int validate(InputField field, Object word, boolean help, String validation_mode){
		 		   if (lot_button.isSelected()) {
		 			   if (word instanceof String)
		 				   field.validateAllData(new EDynArray(((String) word).toUpperCase()));
		 			   else
		 				   field.validateAllData(new EDynArray(word));
		 			   return 0;
		 		   }else
		 			   return super.validate(field, word, help, validation_mode);
		 	   }
		};

		tablecolumns = new EclipseTableColumn[23];
		tablecolumns[0] = TableColumnFactory.createInputTableColumn( "Type",
				new DataValidation( new EDynArray( valid_ltypes_ids ), new EDynArray( valid_ltypes )),
				1, false, false, 3 );
		tablecolumns[1] = TableColumnFactory.createInputTableColumn( "Location",
				new Validation( "", "MCU" ), 12, true, false, true );
		tablecolumns[2] = TableColumnFactory.createInputTableColumn( "Lot/Serial #",
				lot_validation, 15, true, false, false);
		// The lot column starts read-only; buttonActionPerformed, valueChanged and loadData open
		// it for lot and detail lot control.
		tablecolumns[2].setEditable(false);
		tablecolumns[3] = TableColumnFactory.createReadOnlyColumn( "Tag ID", false );
		tablecolumns[4] = TableColumnFactory.createNumberColumn( "On-Hand", 4, 0, true, false, false, true, 8);
		tablecolumns[5] = TableColumnFactory.createInputTableColumn( "Location Status",
				new DataValidation( new EDynArray( valid_stats_ids ), new EDynArray( valid_stats )),
				20, true, false, true, 12);
		tablecolumns[6] = TableColumnFactory.createDateColumn( "Last Count", true, 10 );
		tablecolumns[7] = TableColumnFactory.createInputTableColumn( "Pick Status",
				new ControlValidation( "VALID.LOCN.PICK.STATUSES" ),
				8, true, false);
		tablecolumns[8] = TableColumnFactory.createNumberColumn( "Min", 0, 0, true, 8 );
		tablecolumns[9] = TableColumnFactory.createNumberColumn( "Max", 0, 0, true, 8 );
		tablecolumns[10] = TableColumnFactory.createNumberColumn( "PrePackage Qty", 0, 0, true, 12 );
		tablecolumns[11] = TableColumnFactory.createDateColumn( "Receive Date", editAllowed, 8 );
		tablecolumns[12] = TableColumnFactory.createReadOnlyColumn( "Tote", false, 15);
		tablecolumns[13] = TableColumnFactory.createBranchColumn( "Home Loc", true, 15, true, true );
		tablecolumns[13].setEditable( false );
		tablecolumns[14] = TableColumnFactory.createDateColumn( "Expiration Date", true, 10 );
		setUomColumnValidation(new DataValidation());
		// UM_COL is 15, so this fills the slot between Expiration Date and RF Put Away Date.
		tablecolumns[UM_COL] = TableColumnFactory.createInputTableColumn( "UM", uom_col_validation, 2, true, false, 3 );
		tablecolumns[16] = TableColumnFactory.createDateColumn( "RF Put Away Date", true, 15 );
		tablecolumns[17] = TableColumnFactory.createInputTableColumn( "Time", new TimeValidation(), 5, true, false, true, 6 );
		tablecolumns[18] = TableColumnFactory.createReadOnlyColumn( "Review Type", false, 11 );
		tablecolumns[19] = TableColumnFactory.createReadOnlyColumn( "Old", false, 2 );
		tablecolumns[20] = TableColumnFactory.createReadOnlyColumn( "Branch ID", false, 10 );
		tablecolumns[21] = TableColumnFactory.createReadOnlyColumn( "Product ID", false, 10 );
		tablecolumns[22] = TableColumnFactory.createReadOnlyColumn( "SCREEN-ACTIVE_ID", false, 15 );

		return tablecolumns;
	}

	/**
	 * Each view lists column indexes. Type, location, lot, tag, on-hand, unit and status always
	 * come first, and the rest vary. The array index is what windowCloseAllowed stores as
	 * java_view, so reordering the views changes which view a user's saved setting opens.
	 */
	protected  TableView[] createTableViews() {
		TableView[] views = new TableView[9];
		views[ 0 ] = new TableView( "Last Count / Pick Status",
			new int[] { 0, 1, 2, 3, 4, UM_COL, 5, 6, 7 } );
		views[ 1 ] = new TableView( "Replenish Min / Max Qtys",
			new int[] { 0, 1, 2, 3, 4, UM_COL, 5, 8, 9 } );
		views[ 2 ] = new TableView( "Pre-Package Quantity",
			new int[] { 0, 1, 2, 3, 4, UM_COL, 5, 10 } );
		views[ 3 ] = new TableView( "Tote / Picker",
			new int[] { 0, 1, 2, 3, 4, UM_COL, 5, 12 } );
		views[ 4 ] = new TableView( "Last Count / Expiration Date",
			new int[] { 0, 1, 2, 3, 4, UM_COL, 5, 6, 14 } );
		views[ 5 ] = new TableView( "Last Count / Receive Date",
			new int[] { 0, 1, 2, 3, 4, UM_COL, 5, 6, 11 } );
		views[ 6 ] = new TableView( "Home Location",
			new int[] { 0, 1, 2, 3, 4, UM_COL, 5, 13 } );
		views[ 7 ] = new TableView( "RF Put Away Date / Time",
			new int[] { 0, 1, 2, 3, 4, UM_COL, 5, 16, 17 } );
		views[ 8 ] = new TableView( "Last Count / Review Type / Original",
			new int[] { 0, 1, 2, 3, 4, UM_COL, 5, 6, 18, 19 } );
		return views;
	}

	/**  ListSelectionListener method.
	 */
	public void valueChanged(ListSelectionEvent ev) {
		// Runs only once a selection has settled and a real row is selected. View Tag is enabled
		// only for rows with addl_tags. A row with in-process quantity locks the whole table;
		// otherwise the table follows view_only, and the lot column opens only under lot or detail
		// lot control.
		if (ev.getValueIsAdjusting())
			return;
		int row = datatable.getSelectedRow();
		if (row < 0)
			return;
		boolean enabled = true;
		if ((datatable.getAdditionalData("addl_tags", row) == null) ||
			datatable.getAdditionalData("addl_tags", row).equals(""))
			enabled = false;
		EMenuItem mitem = (EMenuItem) menu[1].getItem(0);
		mitem.setEnabled(enabled);
		EDynArray u = datatable.getAdditionalData("inprocess", row);
		if (u == null)
			u = new EDynArray("");
		String inprocess = u.toString();
		if (!inprocess.equals("")) {
			datatable.setEditable(false);
			showMessage("In process quantity - no editing allowed.");
		}
		else {
			datatable.setEditable(!view_only);
			// The Lot column is only editable under lot or detail lot control.
			tablecolumns[2].setEditable(false);
			if ( lot_button.isSelected() || detail_lot_button.isSelected() )
                tablecolumns[2].setEditable(!view_only);
		}
	}

	public void setProduct(String id, String hdr) {
	}

	/**
	 * TableInputChangeListener method.  Validates an edited cell and applies
	 * its side effects.
	 *
	 * @param e    the table cell change event
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		// Handles each cell edit after the table has stored it, so every refusal writes oldId back
		// into the cell. Type changes are limited first: T and C cannot be entered, C and W cannot
		// be left, W is allowed only on a new row, and leaving T needs confirmBreakTag. Type,
		// location and lot edits are then checked for duplicate keys, and the changed column gets
		// its own checks. Most paths set data_changed, and key or on-hand edits also set
		// reason_required.
		int col = e.getColumn();
		int row = e.getRow();
		String newId = e.getNewID();
		String oldId = e.getOldID();
		boolean locationAlreadyExists = false;
		if(col == TYP_COL && newId.equals("T") && !oldId.equals("T")) {
			EclipseOptionPane.showErrorMessage("tagOnlyProcure", this, "Tags can only be created through procurement.","Error");
			datatable.setValueAtAbsolute(oldId,row,TYP_COL,false);
			return;
		}
		if(col == TYP_COL && newId.equals("C")) {
			EclipseOptionPane.showErrorMessage("consignmentOnlyOrders", this, "Consignment can only be created through consignment orders.","Error");
			datatable.setValueAtAbsolute(oldId,row,TYP_COL,false);
			return;
		}
		if(col == TYP_COL && (!newId.equals("C")) && oldId.equals("C")) {
			EclipseOptionPane.showErrorMessage("cannotChangeLocation", this, "Cannot change type on consignment location. Change through an Order or PO.","Error");
			datatable.setValueAtAbsolute(oldId,row,TYP_COL,false);
			return;
		}
		if(col == TYP_COL && newId.equals("W")) { // adding a line with warehouse type
			if(!oldId.isEmpty()){ // existing row
				EclipseOptionPane.showErrorMessage("dtsTypeWarning", this,
						"A warehouse type location can only be added on a new row.", "Error");
				datatable.setValueAtAbsolute(oldId,row,TYP_COL,false);
				return;
			}
			InputField field = new InputField("Direct Through Stock Customer", new Validation("S:VERF.CUS.ID", ""), -1, false);
			EDynArray opt = EclipseOptionPane.showInputDialog("DTSCustomerDialog", this,
					"Direct Through Stock Customer ", field);
			if (opt == null || opt.toString(1, 1, 1).isEmpty()) {
				datatable.setValueAtAbsolute(oldId, row, TYP_COL, false);
				return;
			}
			String cusID = opt.toString(1, 1, 1);
			String cusName = opt.toString(2, 1, 1);
			datatable.setValueAtAbsolute(cusID + "\u00fc" + cusName,row,TAG_COL,false);
			datatable.setAdditionalData("entity_ids",cusID,row);
			datatable.setValueAtAbsolute("0",row,ON_HAND_COL,false);
			String uom = checkUoM("");
			datatable.setValueAtAbsolute(uom,row,UM_COL,false);
		} else if(col == TYP_COL && (!newId.equals("W")) && oldId.equals("W")) {
			EclipseOptionPane.showErrorMessage("cannotChangeDTS", this, "Cannot change type on warehouse location. Change through an Order or PO.","Error");
			datatable.setValueAtAbsolute(oldId,row,TYP_COL,false);
			return;
		}
		if(col == TYP_COL && (!newId.equals("T")) && oldId.equals("T")) {
			// Leaving type T breaks the tag; once it is confirmed, break_tags goes with the next
			// save.
			if ( !confirmBreakTag( row )){
				datatable.setValueAtAbsolute(oldId,row,col,false);
				return;
			}else{
				break_tags = true;
			}
		}else if((col == MAX_COL) && !newId.isEmpty()){
			//Verify the new max-qty is not
			//greater than the prod loc detail max-qty
			if(locDBEnabled){
				// A non-zero value at position 30 of the PROD.LOCS record for branch~location caps
				// the max, and 0 or a missing record means no cap. For example a cap of 50 refuses
				// a max of 60.
				String loc = datatable.getIDValueAtAbsolute(row, LOC_COL).toString();
				String id = branch_input.getID()+"~"+loc;
				EDynArray lData = Tools.readRecord("PROD.LOCS", id);
				if(lData == null){
					lData = new EDynArray();
				}
				int prdLDMxQty = Tools.uniInt(lData.lower(1).raise(1).get(30));
				if(prdLDMxQty != 0 && prdLDMxQty < Integer.valueOf(newId)){
					EclipseOptionPane.showErrorMessage("cannotBeGreaterThanProdLocDetMxQty", this,
							"The Max cannot be greater than the Product Location Detail Max Quantity.", "Error");
					datatable.setValueAtAbsolute(oldId,row,col,false);
					return;
				}
			}

			String minStr = datatable.getIDValueAtAbsolute(row, MIN_COL).toString();//if Max is less than Min
			// A max below the min is refused, for example min 10 with max 5; a blank min skips the
			// check.
			if(!minStr.isEmpty() && Tools.uniInt(newId) < Tools.uniInt(minStr)){
				EclipseOptionPane.showErrorMessage("invalidMax", this,"Max cannot be less than the min.");
				datatable.setValueAtAbsolute(oldId,row,MAX_COL, false);
				datatable.selectCellAt(row, MAX_COL);
				return;
			}
			data_changed = true;
		}

		if(col == TYP_COL || col == LOT_COL || col == LOC_COL) {// reject a type/location/lot combination that already exists
			if(newId.length() != (newId.trim()).length())//Deletes extra trailing gaps if they were accidentally put in.
				datatable.setValueAtAbsolute(newId.trim(), row, col, false);
			data_changed = true;
			reason_required = true;

			// The key compared is type~location, then |lot when present, then, for every type but
			// S, ~ plus the row's addl_tags. Rows holding in-process quantity are not compared. On
			// a match the edited cell is reverted, fields filled for a new warehouse row are
			// cleared again, and locationAlreadyExists stops the location checks below.
			String temp = datatable.getIDValueAtAbsolute(row, TYP_COL) +
				"~" + (datatable.getIDValueAtAbsolute(row, LOC_COL)).trim();
			String lot = datatable.getIDValueAtAbsolute(row, LOT_COL).trim();
			if (!lot.isEmpty()){
				temp += "|" + lot;
			}
			if(!datatable.getIDValueAtAbsolute(row, TYP_COL).equals("S"))
				temp += "~" + datatable.getAdditionalData("addl_tags",row);
			for(int i=0; i<datatable.getRowCount(); i++){
				if(i!=row){
					boolean inprocess = Tools.uniBoolean(datatable.getAdditionalData("inprocess",i));
					if(!inprocess){
						String temp2 =  datatable.getIDValueAtAbsolute(i, TYP_COL)+
						"~" + (datatable.getIDValueAtAbsolute(i, LOC_COL)).trim();
						lot = datatable.getIDValueAtAbsolute(i, LOT_COL).trim();
						if(!lot.isEmpty())
							temp2 += "|" + lot ;
						if(!datatable.getIDValueAtAbsolute(i, TYP_COL).equals("S"))
							temp2 += "~" +datatable.getAdditionalData("addl_tags",i);
						if(temp.equals(temp2)){
							datatable.setValueAtAbsolute(oldId,row,col,false);
							datatable.selectCellAt(row, 0);
							if(col == TYP_COL && newId.equals("W") && (!oldId.equals("W"))) {//clear the warehouse fields again
								datatable.setValueAtAbsolute("",row,TAG_COL,false);
								datatable.setAdditionalData("entity_ids","",row);
								datatable.setValueAtAbsolute("",row,ON_HAND_COL,false);
								datatable.setValueAtAbsolute("",row,UM_COL,false);
							}
							EclipseOptionPane.showMessageDialog("alreadyExists", this, "Already exists at row "+(i+1), "Error", EclipseOptionPane.ERROR_MESSAGE);
							locationAlreadyExists = true;
							break;
						}
					}
				}
			}

		}
		// Choosing New opens lot maintenance for a new lot. The returned id replaces New in the
		// cell and joins the list unless the reply contains DELETED.
		if ((col == LOT_COL) && (newId.equals("New"))) {
			data_changed = true;
            String ret_val = EclipseWindowController.showDialog(this, new LotMaintenance(branch_input.getID(),
                    product, "New", true), true);
			if (ret_val.indexOf("DELETED") < 0) {
				datatable.setValueAtAbsolute(ret_val, row, LOT_COL, false);
				updateLotValidation(ret_val, false);
			}
		}

		if(col==LOC_COL){//location col changed
			if(!locationAlreadyExists){//skip when the location is a duplicate
				data_changed = true;
				reason_required = true;
				// Dots become dashes before the character check.
				newId = newId.replace('.', '-');

				// Several of these characters (~, |, ^ and @) separate parts of the location keys
				// and tag lists this class builds and splits.
				String invalidChars = Tools.checkForInvalidCharacters(newId,"@#^&*~|");
				if(invalidChars != ""){
					EclipseOptionPane.showErrorMessage("invalidLocation", this,
							"Cannot use the following characters in product locations:\u00fe"+Tools.raise(invalidChars)+
							"\u00fePlease select different characters.");
					datatable.setValueAtAbsolute(oldId,row,col, false);
					datatable.selectCellAt(row, LOC_COL);
				}else{
                    // The check sees the on-hand in base units, so 3 at a unit factor of 12 is
                    // checked as 36; a blank on-hand is checked as 0.
                    double qty = 0;
                    String qtyStr = datatable.getIDValueAtAbsolute(row, ON_HAND_COL).toString();
                    if (!qtyStr.isEmpty()) {
                        String uom = datatable.getDisplayValueAt(row, UM_COL);
                        int uomQty = getUomQty(uom);
                        qty = Tools.uniDouble(qtyStr) * uomQty;
                    }
					if(checkLocation(row,newId,qty)){//checks if the location being changed needs a prodloc record
						datatable.setValueAtAbsolute(newId,row,col, false);
					}else{
						datatable.setValueAtAbsolute(oldId,row,col, false);
						datatable.selectCellAt(row, LOC_COL);
					}
				}
			}
		}
		else if(col == UM_COL){// change the unit of measure
			// Switching the unit rescales on-hand, min and max so the base amount stays the same;
			// see adjustUoMQty.
			data_changed = true;
	        adjustUoMQty(row, ON_HAND_COL, newId, oldId);
	        adjustUoMQty(row, MIN_COL, newId, oldId);
	        adjustUoMQty(row, MAX_COL, newId, oldId);
		}
		else if	(col == ON_HAND_COL) {// on-hand changed
			data_changed = true;
			reason_required = true;
			// The unit cell is first normalized by checkUoM, so an empty unit becomes default_uom
			// or per_um is forced.
			String curUoM= datatable.getDisplayValueAt(row, UM_COL);
			boolean currentUoMIsEmpty = curUoM.isEmpty();

			String checkedUoM = checkUoM(curUoM);
			datatable.setValueAtAbsolute(checkedUoM, row, UM_COL, false);
            double new_qty = Tools.uniDouble(newId);
            double baseQuantity;

            if (currentUoMIsEmpty && isDefaultUomAssignmentOk()) {
                // the row has no unit of measure yet, so the entered quantity
                // is converted with the per quantity
                new_qty *= per;
                baseQuantity = new_qty;
            }
            else {// get the value converted down to base unit of Measure Quantity
            	// Otherwise the base amount is the displayed on-hand times the unit factor, for
            	// example 2 at 12 gives 24.
            	baseQuantity = getQtyInBaseUoM(row);
            }

			double old_qty = Tools.uniDouble(e.getOldID());

            // there is a decimal in the qty, you can only do non-decimal entries
            // it is possible a user entered a decimal, round it to a base quantity
			if (Math.round(baseQuantity) != baseQuantity) {
				baseQuantity = Math.round(baseQuantity);
				// express the rounded base quantity in the row's unit of measure
                new_qty =  baseQuantity / getUomQty(checkedUoM);
                // For example 0.1 at a unit factor of 12 is 1.2 base units, which rounds to 1 and
                // is shown back as about 0.0833 of the unit.
                EclipseOptionPane.showErrorMessage("noDecimalLowestUOM", this, 
                		"Quantity Entered is not a Base Quantity. Rounded to: " + 
                			NumberDocument.createFormater(4, false).format(new_qty) + " " + curUoM, 
                		"Error");
                datatable.setValueAtAbsolute("" + new_qty, row, ON_HAND_COL, false);
			}
			// adjustOnhand applies the tag, consignment, warehouse and location checks and may
			// offset another row. The last count date becomes today when it succeeds or when the
			// value did not change.
			boolean updOK = adjustOnhand(old_qty, new_qty, e.getOldID(), row, true);
			if (updOK || old_qty == new_qty) {
				String today = ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime());
				datatable.setIDValueAt(today, row, LAST_COUNT_COL, false);
			}
		} else if(col == MIN_COL && !newId.isEmpty()) {
			//Verify the new min-qty is not
			//greater than the prod loc detail max-qty.
			if(locDBEnabled){
				String loc = datatable.getIDValueAtAbsolute(row, LOC_COL).toString();
				String id = branch_input.getID()+"~"+loc;
				EDynArray lData = Tools.readRecord("PROD.LOCS", id);
				if(lData == null){
					lData = new EDynArray();
				}

				int prdLDMxQty = Tools.uniInt(lData.lower(1).raise(1).get(30));
				// The same PROD.LOCS cap that limits the max also limits the min.
				if(prdLDMxQty != 0 && prdLDMxQty < Integer.valueOf(newId)){
					EclipseOptionPane.showErrorMessage("cannotBeGreaterThanProdLocDetMxQty", this,
							"The Min cannot be greater than the Product Location Detail Max Quantity.", "Error");
					datatable.setValueAtAbsolute(oldId,row,col,false);
					return;
				}
			}


			String maxStr = datatable.getIDValueAtAbsolute(row, MAX_COL).toString();//if Min is more than Max
			// A min above the max is refused, for example min 12 with max 10.
			if(!maxStr.isEmpty() && Tools.uniInt(newId) > Tools.uniInt(maxStr)) {
				EclipseOptionPane.showErrorMessage("invalidMin", this, "Min cannot be greater than the max.");
				datatable.setValueAtAbsolute(oldId,row,MIN_COL, false);
				datatable.selectCellAt(row, MIN_COL);
				return;
			}
			data_changed = true;
		} else if(col == LOC_STAT_COL) {
			if(!newId.equals(oldId)){
			data_changed = true;
			datatable.setValueAtAbsolute(newId, row, col, false);
			}
		} else if(col == LAST_COUNT_COL) {
			if(!newId.equals(oldId)){
				// A last count date after the current moment is refused and the cell restored. A
				// date that converts to null is accepted.
				Date newDate = ToolsDateTime.convertDateEclipseToJava(datatable.getIDValueAtAbsolute(row, LAST_COUNT_COL).toString());
				Date currDate = new Date();
				//if the new last count date is after today, reset cell.
	            if (newDate != null && newDate.after(currDate)) {
					EclipseOptionPane.showErrorMessage("invalidDate", this, "Date cannot be greater than today.");
					datatable.setValueAtAbsolute(oldId,row,LAST_COUNT_COL, false);
					datatable.selectCellAt(row, LAST_COUNT_COL);
					return;
				}
				data_changed = true;
			}
		} else if(col == RCV_COL) {
			if(!newId.equals(oldId)){
				Date newDate = ToolsDateTime.convertDateEclipseToJava(datatable.getIDValueAtAbsolute(row, RCV_COL).toString());
				Date currDate = new Date();
				//if the new receive date is after today, reset cell.
	            if (newDate != null && newDate.after(currDate)) {
					EclipseOptionPane.showErrorMessage("invalidDate", this, "Date cannot be greater than today.");
					datatable.setValueAtAbsolute(oldId,row,RCV_COL, false);
					datatable.selectCellAt(row, RCV_COL);
					return;
				}
				data_changed = true;
			}
		}
		else{
			// Any other column counts as a change only when the value really differs.
			if (!newId.equals(oldId)) {
				data_changed = true;
            }
		}
	}

    /**
     * used to change the qty when changing the unit of measure
     * this will be a display qty and is dependent on the UoM
     *
     * @param row - table row
     * @param col - quantity column
     * @param newUoM - new unit of measure
     * @param oldUoM - previous unit of measure
     */
    protected void adjustUoMQty(int row, int col, String newUoM, String oldUoM) {
        // Rescales through the two factors: 24 at a factor of 1 becomes 24 * 1 / 12 = 2.0 at a
        // factor of 12. When the new unit is default_uom the display shows the whole-number form,
        // here 2. A blank cell is left alone.
        String qtyStr = datatable.getDisplayValueAt(row, col);

        if (!qtyStr.isEmpty()) {
            int newUomQty = getUomQty(newUoM);
            int oldUomQty = getUomQty(oldUoM);
            double qty = Tools.uniDouble(qtyStr) * oldUomQty / newUomQty;
            datatable.setValueAtAbsolute("" + qty, row, col, false);
            
            // the default unit of measure is displayed as a whole number
            if (default_uom.equals(newUoM))
            	datatable.setDisplayValueAt("" + Tools.uniInt(Tools.iconvMR(qty, 0)), row, col, false);
        }
    }

 	/**
 	 * Form used by row deletion; it skips the location database check.
 	 */
 	protected boolean adjustOnhand(double old_qty, double new_qty, String old_id, int row) {
    	return adjustOnhand(old_qty, new_qty, old_id, row, false);
    }

 	/**
 	 * Decides whether a row's on-hand may go from old_qty to new_qty. On success it stores new_qty
 	 * and returns true; on any refusal the cell gets old_id back and false is returned. Tag rows
 	 * need the PRD.TAG.LOC.MOVE key and a confirmed decrease that breaks the tag, but during
 	 * deleteRow, when fromDelete is set, the tag breaks without asking. C rows refuse any change,
 	 * and warehouse or entity rows refuse negative values.
 	 */
 	protected boolean adjustOnhand(double old_qty, double new_qty, String old_id, int row, boolean chkLoc) {
		boolean qty_lower = new_qty < old_qty;
		boolean is_tag_qty = datatable.getIDValueAtAbsolute(row, TYP_COL).equals("T");
		if (is_tag_qty) {
			boolean move_ok = false;
			if(!fromDelete){
				if (!Authorization.checkKey("PRD.TAG.LOC.MOVE"))
					EclipseOptionPane.showAuthorizationError(this);
				else if (qty_lower) {
		       		String prmpt = "This is a tagged quantity.  This will break the tag. Continue?";
		       		int ans = EclipseOptionPane.showConfirmDialog("taggedQuantity", this, prmpt, getTitle(),
		       							EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
					if (ans == EclipseOptionPane.YES_OPTION) {
						move_ok = true;
						break_tags = true;
					}
				}
				else
					showMessage("Cannot increase a tagged quanity. Reference help for more information");
			}else{
				move_ok = true;
				break_tags = true;
			}

			if (!move_ok) {
				datatable.setValueAtAbsolute(old_id, row, ON_HAND_COL, false);
				return false;
			}
		}

		boolean dtsType = datatable.getValueAtAbsolute(row, TYP_COL).toString().startsWith("W");
		// consigned is any non-W row that has an entity id.
		boolean consigned = !dtsType && (!datatable.getAdditionalData("entity_ids",row).equals(""));
		if(datatable.getIDValueAtAbsolute(row, TYP_COL).equals("C")) {
			EclipseOptionPane.showErrorMessage("noChangeConsign", this, "Cannot change quantity on consignment location. Change through an Order or PO.","Error");
			datatable.setValueAtAbsolute(old_id, row, ON_HAND_COL, false);
			return false;
		}

		if(consigned && new_qty < 0){//negative consignment quantity not allowed.
			EclipseOptionPane.showErrorMessage("noNegativeQty", this, "Cannot have a negative quantity on a consignment location.","Error");
			datatable.setValueAtAbsolute(old_id, row, ON_HAND_COL, false);
			return false;
		}
		if(dtsType && new_qty < 0){//negative DTS quantity not allowed.
			EclipseOptionPane.showErrorMessage("noNegativeQty", this, "Cannot have a negative quantity on a warehouse location.","Error");
			datatable.setValueAtAbsolute(old_id, row, ON_HAND_COL, false);
			return false;
		}

		if(chkLoc){
			String loc = datatable.getIDValueAtAbsolute(row, LOC_COL).toString();
			if(!checkLocation(row,loc,new_qty)){
				datatable.setValueAtAbsolute(old_id, row, ON_HAND_COL, false);
				return false;
			}
		}
		// With the PRD.LOC.QTY.MOVE control record true, warehouse rows, entity rows and every row
		// edited by a level-2 user must offset the change on another row through adjustLineQty.
		// That leaves the base total unchanged, so saveData's total check finds no difference. If
		// the offset fails, the edit stops.
		if((dtsType || consigned || Authorization.getLevel("PRD.LOCATION.MAINT") == 2) && getAutoAdjust()) {
			double qty_change = new_qty - old_qty;
			if (qty_change != 0) {
				if (!adjustLineQty(row, qty_change, "" + old_qty))
					return false;
			}
		}
		// A row filled from zero gets today as its receive date.
		if (old_qty == 0 && new_qty > 0) {
			String today = ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime());
			datatable.setIDValueAt(today, row, RCV_COL, false);
		}
		datatable.setValueAtAbsolute(Double.valueOf(new_qty), row, ON_HAND_COL, false);
		return true;
	}

    /**
     * Asks PRD.LOCATION.DB.CHECK whether qty may be stored at loc for this branch and product.
     * With the location database enabled, the amount sent is the difference from its stored
     * amount, from getDBDiffQty. A refusal shows the server's text from slot 6; an exception is
     * only logged and also counts as a refusal.
     */
    protected boolean checkLocation(int row, String loc, double qty) {
    	if(locDBEnabled){
    		qty = getDBDiffQty(row,loc,qty);
        }
    	try{
    		EclipseSubroutine subr = new EclipseSubroutine("PRD.LOCATION.DB.CHECK", 7);
    		subr.setArg(0, loc);
    		subr.setArg(1, branch_input.getID());
    		subr.setArg(2, product.getID());
    		subr.setArg(3, qty);
    		subr.setArg(4, "1");
    		subr.call();
    		if(Tools.uniBoolean(subr.getArg(5))){
    			return true;
    		}else{
    			String error = subr.getArg(6);
    			EclipseOptionPane.showErrorMessage("invalidLocation", this, error);
    			return false;
    		}
    	}catch(Exception ue){
    		LOGGER.error("Failed to complete call to subroutine PRD.LOCATION.DB.CHECK.", ue);
    		return false;
    	}
    }

    /**
     * A received tag order needs the key named by CHECK.TAGGED.RECV.KEYS; otherwise
     * OE.TAGGED.QTY.EDIT is checked, with a null ledger. A non-empty reply from isUserAuthorized
     * counts as approval.
     */
    public boolean confirmBreakTag( int current_row ) {

		Ledger tag_ledger = checkIsTagReceived( current_row );
		boolean tagReceived = ( tag_ledger != null );

		if ( tagReceived ) {
			return checkTaggedReceivedChange( tag_ledger );
		} else {
			String authKey = "OE.TAGGED.QTY.EDIT";
			String message = "Change a tagged qty. Continue?";
			return !OrderTools.isUserAuthorized(message, authKey, this, tag_ledger).isEmpty();
		}
	}

	/**
	 *	Checks if a tag is already received.
	 *	Returns the tag order ledger if the tag has been received, otherwise null.
	 */
	private Ledger checkIsTagReceived( int row ) {

	    // The row's addl_tags holds two order.line entries. The one matching the tag cell (column
	    // 3) is taken as the order and the other as the tag order: position 1 is the order unless
	    // the match is at position 2. The tag order's line detail is then searched for ^order.line
	    // in its product type field. The first match whose generation has an invoice id and status
	    // R is returned, with that generation set on the ledger.
	    EDynArray orderIDS =
            datatable.getAdditionalData("addl_tags", row);
        FieldKey fieldkey = orderIDS.findString( datatable.getValueAtAbsolute( row, 3 ) );
	    String orderId = Tools.field(orderIDS.get(1,1),".",1);
	    String orderLDID = Tools.field(orderIDS.get(1,1),".",2);
        String tagOrderId = Tools.field(orderIDS.get(1,2),".",1);
        String tagOrderLDID = Tools.field(orderIDS.get(1,2),".",2);
	    if ( fieldkey.vm_pos == 2 ) {
	    	orderId = Tools.field(orderIDS.get(1,2),".",1);
	    	orderLDID = Tools.field(orderIDS.get(1,2),".",2);
	   	    tagOrderId = Tools.field(orderIDS.get(1,1),".",1);
	   	    tagOrderLDID = Tools.field(orderIDS.get(1,1),".",2);
	    }
	    Ledger tag_ledger = Ledger.readLedger( this, tagOrderId, true, new EDynArray() );
	    if ( tag_ledger != null ) {
	    	LedgerDetail ld_record = LedgerDetail.readLedgerDetail(tag_ledger.getID(), tagOrderLDID);
    	    String tag_string = "^" + orderId + "." + orderLDID;
    	    int occr = 1;
    	    Tools.EclipseInteger am = new Tools.EclipseInteger();
    	    Tools.EclipseInteger tag_gen = new Tools.EclipseInteger();
    	    Tools.EclipseInteger pos = new Tools.EclipseInteger();
    	    // occr moves to the next occurrence after each miss, so the loop ends when findString
    	    // finds no more.
    	    while (Tools.findString(tag_string,ld_record.getEField(LedgerDetail.PROD_TYPE),occr,am,tag_gen,pos)) {
        	    if (Tools.field(ld_record.getEField(LedgerDetail.PROD_TYPE).get(1,tag_gen.getValue(),pos.getValue()),Character.valueOf('^'),2).toString().equals(orderId + "." + orderLDID)) {
        	    	if (!tag_ledger.getField(Ledger.INVOICE_ID,tag_gen.getValue()).equals("") && tag_ledger.getField(Ledger.ORDER_STATUS,tag_gen.getValue()).toString().equals("R")) {
        	    		tag_ledger.setGen(Tools.uniInt(tag_gen.getValue()));
        	    		return tag_ledger;
        	    	}
        	    }
        	    occr++;
        	    am = new Tools.EclipseInteger();
        	    tag_gen = new Tools.EclipseInteger();
        	    pos = new Tools.EclipseInteger();
	    	}
	    }
	    return null;
	}

	/**
	 * The subroutine gets the order id and generation and replies with the key name in slot 5 and
	 * its required level in slot 6. A SessionException is shown and logged and counts as not
	 * approved.
	 */
	private boolean checkTaggedReceivedChange (Ledger tagOrder) {
		boolean tagChangeOk = false;
		try {
			EclipseSubroutine subroutine = new EclipseSubroutine("CHECK.TAGGED.RECV.KEYS",9);
			subroutine.setArg(0,tagOrder.getID());
			subroutine.setArg(1,tagOrder.getGen());
			subroutine.setArg(4,true);
			subroutine.call();
			String authKey = subroutine.getArg(5).toString();
			int reqAuthKeyLvl = Tools.uniInt(subroutine.getArg(6));
			String message = "Change a received tagged qty. Continue?";
			tagChangeOk = !OrderTools.isUserAuthorized(message, authKey, this, reqAuthKeyLvl, "", tagOrder).isEmpty();
		} catch ( SessionException e ) {
			String msg = "Error encountered while calling CHECK.TAGGED.RECV.KEYS";
			String addlInfo =
				ErrorLogDialog.showDialog(
					this,
					msg,
					ProductLocationMaintenance.class.getName(),
					e
				);
			LOGGER.error(msg, e, addlInfo);
		}
		return tagChangeOk;
	}

    /**
     * Adds qty to the on-hand of every other row at the same location, as stored in the table,
     * then subtracts what LOC.DB.GET.QTY reports for that location. For example 10 entered,
     * another row at A1 holding 5, and 12 stored gives 3. A failed call returns qty unchanged.
     */
    protected double getDBDiffQty(int row, String loc, double qty) {
    	//get the total qty for that location adding the new qty
    	//to be set. then substract the current qty from db
    	double DBQty = 0;
		double scrQty = qty;// this value will be set at row x.
		int cnt = datatable.getRowCount();
		for(int tmpRow=0; tmpRow<cnt; tmpRow++){
			if (tmpRow != row){
				if(datatable.getIDValueAtAbsolute(tmpRow, LOC_COL).equals(loc)){
                    // calculate the total current qty on the screen
                    scrQty += Tools.uniDouble(datatable.getIDValueAtAbsolute(tmpRow, ON_HAND_COL));
				}
			}
		}
		try{
			EclipseSubroutine subr = new EclipseSubroutine("LOC.DB.GET.QTY", 8);
			subr.setArg(1,loc);
			subr.setArg(2,branch_input.getID());
			subr.setArg(3,product.getID());
			subr.call();
			DBQty = Tools.uniDouble(subr.getArg(4));
    	}catch(Exception ue){
			LOGGER.error("Failed to complete call to subroutine LOC.DB.GET.QTY.", ue);
			return qty;
		}
		return  scrQty - DBQty;
    }

	/**
	 *	Marks the data as changed.
	 */
	public void tableRowChanged(TableRowEvent evt) {
	   	 data_changed = true;
	}

	/**
	 * Returns the occurrence-th part of src split at the first character of delim, counting from 1
	 * and treating values below 1 as 1. For A.B.C, 1 gives A, 2 gives B, 3 gives C and 4 gives an
	 * empty string. A string without the delimiter is returned whole for occurrence 1 and empty
	 * for higher ones, and an empty src returns an empty string.
	 */
	protected String field(Object src, Object delim, int occurrence) {
        String string=src.toString();
        if (string.equals("")) {
            return("");
        }
        String delimiter=delim.toString();
        String output="";
        if(occurrence<1){//if occurrence is anything but 1 or greater, it forces it to 1.
            occurrence=1;
        }

        char[] characters = string.toCharArray();
        char temp = delimiter.charAt(0);
        int count = 0;

        for(int i = 0;i < characters.length; i++){

            if(characters[i]==temp){
                count++;
            }
        }

        // positions[0] is 0 and positions[k] is the index of the k-th delimiter, so part 1 starts
        // at index 0 and later parts start one past a delimiter.
        int[] positions= new int[count+1];

        positions[0]=0;
        count=1;
        for(int i = 0; i < characters.length; i++){
            if(characters[i]==temp){
                positions[count]=i;
                count++;
            }
        }

        if(positions.length==1&&occurrence==1){
            return(string);
        }


        if(positions.length>occurrence){
            if(occurrence==1){
                output=string.substring(positions[occurrence-1], positions[occurrence]);
            }
            else{
                output=string.substring(positions[occurrence-1]+1, positions[occurrence]);
            }
        }
        else if(positions.length==occurrence){
             output=string.substring(positions[occurrence-1]+1);
        }
        return(output);
    }

  /**  Loads the product's location data for the selected branch.
   */

   protected void loadData()  {
	    // Reloads everything for the current product and branch_input's branch from
	    // JAVA.PRD.LOC.MAINT.GETARG. Table rows come from slot 3, per-row side data from 4 to 6
	    // and 9, unit data from 8, 10, 13, 15 and 16, serials from 18 and 19, and flags from 17.
	    // The unit factors must be built before setDisplayQty and calculateTotalInventory convert
	    // quantities, and the side-data keys depend on serialByLocation, which frameOpened sets
	    // first. A failure is shown as an error, and fields assigned before it stay assigned.
	    if (LOGGER.isDebugEnabled()) {
		LOGGER.debug("loadData()");
	    }
		try {
			//Get the arguments for Java
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PRD.LOC.MAINT.GETARG", 20);

      		sbr.setArg(0, product.getID());
			sbr.setArg(1, branch_input.getID());

			sbr.call();
			product_dynam = new EDynArray(sbr.getArg(2));

			// product_dynam keeps two values per attribute, both starting as the loaded data.
			// tableSorted rewrites value 2, value 1 is its fallback, and doUpdate sends the whole
			// array.
			EDynArray product_dynam_temp = new EDynArray();
			for (int i=1; i<=product_dynam.dcount(); i++){
				product_dynam_temp.set(i,1,Tools.lower(product_dynam.get(i)));
				product_dynam_temp.set(i,2,Tools.lower(product_dynam.get(i)));
			}
			product_dynam = product_dynam_temp;
			EDynArray table_data = new EDynArray(sbr.getArg(3));
			// prevStateTable is set again after setData below, so the sort copy holds the table's
			// own form of the rows.
			prevStateTable = table_data;
			EDynArray inproc = new EDynArray(sbr.getArg(4));
			addl_tags = new EDynArray(sbr.getArg(5));
			EDynArray o_types = new EDynArray(sbr.getArg(6));
			EDynArray tag_extensions = new EDynArray(sbr.getArg(9));
			per_um = sbr.getArg(8);
			per = Tools.uniInt(sbr.getArg(10));
	        // The server's on-hand is in per units and is scaled by per to base units, for example
	        // 2.5 with per 12 gives 30; blank means 0.
	        String on_hand = sbr.getArg(7);
	        // Only set after per is initialized.
	        oldTotalStockInv = "".equals(on_hand) ? 0 : 
	        	Tools.uniInt(Tools.iconvMR(Tools.uniDouble(on_hand) * per, 0));
			String ser_bal = sbr.getArg(11);
			// product_br is built from slot 12 only when the caller passed none or a product
			// change cleared it.
			if (product_br == null) {
				EDynArray prd_br = new EDynArray(sbr.getArg(12));
				product_br = new ProductBranch(product.getID(),prd_br);
			}
			base_um = sbr.getArg(13);
            valid_uoms = new EDynArray ( sbr.getArg(15) );
            uom_col_validation.setDataList(valid_uoms);
            buildValidUomQty();
            // The RF.LOC.BY.UOM branch control record decides whether rows may hold their own
            // unit. Without it the unit column is locked and checkUoM forces per_um.
            String record_id = CONTROL_EnableProductLocationByUOM+"~"+branch_input.getID();
            EDynArray enable_product_loc_by_uom = Tools.readRecord("CONTROL.BR", record_id);
            boolean is_default_uom_assignment_ok = Tools.uniBoolean( enable_product_loc_by_uom );
            setDefaultUomAssignmentOk( is_default_uom_assignment_ok );
            tablecolumns[UM_COL].setEditable(isDefaultUomAssignmentOk());
            default_uom = sbr.getArg(16);
			addlData = new EDynArray(sbr.getArg(17));
			// Attributes 3 and 4 of addlData set the location license and the location database
			// feature. With the license, the menus and popup items are rebuilt so Location Detail
			// can appear.
			locDBLicense = addlData.toString(3).equals("1" );
			locDBEnabled = addlData.toString(4).equals("1" );

			//Need to refresh the additional menus.

			if(locDBLicense){
				createMenus();
				fireMenuChangeEvent();
				setPopUpMenus();
			}

			// The side-data keys and values are kept in fields so tableSorted can load its hidden
			// copy with the same data. Serial-by-location adds two per-row lists.
			int objCnt = serialByLocation ? 6 : 4;
			keys = new Object[ objCnt ];
			values = new Object[ objCnt ];

			keys[0] = "inprocess";
			keys[1] = "addl_tags";
			keys[2] = "entity_ids";
			keys[3] = "tag_extensions";
			values[0] = inproc;
			values[1] = addl_tags;
			values[2] = o_types;
			values[3] = tag_extensions;

			if(serialByLocation){
				keys[4] = "serial_nums";
				keys[5] = "serial_qtys";

				values[4] = new EDynArray(sbr.getArg(18)).raise(1);
				values[5] = new EDynArray(sbr.getArg(19)).raise(1);
			}
			else{
				serialNumbers = new EDynArray(sbr.getArg(18));
				serialQtys = new EDynArray(sbr.getArg(19));
			}

			// control_type comes from attribute 2 of addlData and is cut to its first letter
			// below, which picks the radio button and the lot column rules.
			control_type = addlData.get(2).toString();
			setComponentsEnabled(true);
			datatable.setData(table_data, true, keys, values);
			prevStateTable = datatable.getData();
            setDisplayQty();
            
            calculateTotalInventory();
			on_hand_label.setText("Total On Hand : " + on_hand + " " + per_um);
			product_id_label.setText(product.getID());
            base_um_label.setText(""+base_um);
            String selected_branch=branch_input.getID();
            String stat=product_br.getField(selected_branch,ProductBranch.SER_NUM);
            // The serial balance is shown only when the branch's serial setting is I, A or D.
            if(stat.equals("I") || stat.equals("A") || stat.equals("D")){
                serial_label.setText("      Serial Number Balance : " + ser_bal);
            }else{
                serial_label.setText("");
            }

			// A product with component part numbers is a kit unless it is a dynamic kit, and a
			// kit's total cannot change on save.
			kit_item = !product.getField(Product.COMPONENT_PNS).toString().equals("");
			if (product.getEField(Product.DYNAMIC_KIT).toBoolean())
				kit_item = false;
			EMenuItem detail_item = (EMenuItem) menu[1].getItem(2);
			detail_item.setEnabled(false);
			if (!control_type.equals(""))
				control_type=""+control_type.charAt(0);
			if (control_type.equals("L")) {
				lot_button.setSelected(true);
				tablecolumns[2].setEditable(true);
				detail_item.setEnabled(false);
			}
			if (control_type.equals("D") ){
				detail_lot_button.setSelected(true);
				detail_item.setEnabled(true);
				tablecolumns[2].setEditable(true);
				updateLotValidation("", false);
			}
			if (control_type.equals("N")) {
				none_button.setSelected(true);
				tablecolumns[2].setEditable(false);
				detail_item.setEnabled(false);
			}
		} catch (Exception e) {
		    LOGGER.error("Failed to load product location data, product: " + product.getID() + 
		    			", branch: " + branch_input.getID(), e);
			EclipseOptionPane
				.showErrorMessage(
					"errorOnSave",
					this,
					"Error loading product location data.  " + e.getMessage() + "\n" + ExceptionHelper.formatThrowable(e),
					"Error Loading Product Location Data");
		} finally {
			// Focus returns to the table even after a failure.
			datatable.requestFocus();
		}

	}

   /**
    * InputChangeListener callback.  Reloads the data when the branch or the
    * product changes.
    *
    * @param ev    the change event
    */
	public void inputValueChanged(InputChangeEvent ev) {
		// If save-or-discard is refused, the field that changed gets its old id and display text
		// back, so the screen keeps showing the data it holds.
		if (!windowCloseAllowed()) {
			( (InputField) ev.getSource() ).setID(ev.getOldID());
			( (InputField) ev.getSource() ).setDisplayString(ev.getOldDisplayString());
			return;
		}

		// A branch change records the branch as default_branch and reloads, or waits for a product
		// when none is set yet.
		if (ev.getSource().equals(branch_input)) {
			product_input.setEnabled(true);
			default_branch = ev.getNewID();
			if (product == null) {
				product_input.requestFocus();
				return;
			}
			loadData();
		}

		// A product change builds a new Product, clears product_br so loadData rebuilds it, and
		// empties the lot list so the next lot update fetches the new product's lots.
		if	(ev.getSource().equals(product_input)) {
			product = new Product(ev.getNewID());
			setActiveID("PRODUCT_ID", product.getID());
			product_br = null;
            addl_desc_text.setID(product.getDescription());
            addl_desc_text.setCaretPosition(0);
			setTitle("Product Location Maintenance - " +
                    product.getField(Product.DESC_LINE_1));
            lot_validation.setDataList("");
			loadData();
		}
	}

	/** Only opens the window for users holding the PRD.LOCATION.MAINT key.
     */
	public boolean shouldShowPane( ContentPane parent_pane ) {
		boolean open_ok = true;
		if ( ! Authorization.checkKey( "PRD.LOCATION.MAINT" ) ) {
			EclipseOptionPane.showAuthorizationError( parent_pane );
			open_ok = false;
		}
		return open_ok;
	}

    public String getDefaultBranch() {
        return default_branch;
    }

    public String getProductID() {
        if (product != null)
            return product.getID();
        return "";
    }

	/**
	 *  Determines whether the other pane shows the same branch and product,
	 *  to prevent opening two such windows.
	 *
	 *  @param src Object to be compared with current object
	 *
	 *  @return Result of the comparison
	 */
	public boolean contentEquals(Object src) {
		// Two panes match only when both have a non-null branch and their branch and product ids
		// are equal, so a pane still waiting for a branch never matches.
		if ( ! ( src instanceof ProductLocationMaintenance ) )
			return false;
		if (( (ProductLocationMaintenance) src).getDefaultBranch() == null || getDefaultBranch() == null)
			return false;
		if ( ( (ProductLocationMaintenance) src).getDefaultBranch().equals(getDefaultBranch()) &&
			 ( (ProductLocationMaintenance) src).getProductID().equals(getProductID()) )
			return true;
		return false;
	}

   /**
    * Refuses rows of type C, and S rows with an entity id, and shows why. A T row may be deleted
    * only when confirmBreakTag approves. The quantity side of the delete is handled afterwards by
    * adjustOnhand in the table's deleteRow.
    */
   public boolean canDeleteRow( int current_row ) {
		boolean del_allowed = true;
		boolean is_consign = false;
		if(datatable.getIDValueAtAbsolute(current_row, TYP_COL).equals("C"))
			is_consign = true;
		else if(datatable.getIDValueAtAbsolute(current_row, TYP_COL).equals("S"))
			if(!datatable.getAdditionalData("entity_ids",current_row).equals(""))
				is_consign = true;
		if(is_consign){
			del_allowed = false;
			String err_msg = "Cannot delete quantity on consignment location. Change through an Order or PO.";
			EclipseOptionPane.showErrorMessage("cannotDelete", this, err_msg);
		}
		boolean is_tag_qty = datatable.getIDValueAtAbsolute(current_row, TYP_COL).equals("T");
		if (is_tag_qty) {
			del_allowed = confirmBreakTag( current_row );
		}
		return del_allowed;
	}

   /**  Reads the serial-by-location setting and loads the data when a
    * branch is already known.
    */
   public void frameOpened(EclipseFrameEvent ev) {
	   //default the value of feature control according to control record
	   serialByLocation = Tools.readControlRecord("RF.LOC.BY.SERS").toBoolean();
	   //a pending serial conversion inverts the setting
	   boolean serialConv = Tools.readControlRecord("SERIAL.CONV.NEEDED").toBoolean();
	   // Set here before loadData runs, because it decides the side-data layout and how serials
	   // are saved.
	   if (serialConv) serialByLocation = !serialByLocation;

		if (product != null)
			setTitle("Product Location Maintenance - " + product.getField(Product.DESC_LINE_1));
		else
			setTitle("Product Location Maintenance");
		// With a branch known the data loads at once; otherwise the menus are disabled and focus
		// goes to the branch field.
		if (default_branch != null) {
			branch_input.setSelectedBranches(new EDynArray(default_branch));
			loadData();
		}
		else {
			setComponentsEnabled(false);
			branch_input.requestFocus();
		}
	}

	/**  Initializes the full content of the pane.
    */
	public void initContent() {
		// Builds the header fields, the control type buttons, the table and the status bar. The
		// product field is locked when a product was passed in, so only the branch can change.
		tabledata = new EDynArray("");

        InputPanel topleftinputpanel = new InputPanel();
		JPanel toptoppanel = new JPanel(new BorderLayout());
		branch_input = new BranchInputField(
													"branch_input", 20, 0, false, false);
		branch_input.setAsInitialIDField(true);
		branch_input.addInputChangeListener(this);
		product_input =
			new InputField("product_input", new ProductValidation(), 35, false);
		product_input.addInputChangeListener(this);
        addl_desc_text =
			new TextAreaInput("addl_desc_text",3, 35);
        addl_desc_text.setEditable(false);
		if (product != null) {
            addl_desc_text.setID(product.getDescription());
            addl_desc_text.setCaretPosition(0);
			product_input.setValue(
				product.getID(),
				product.getField(Product.DESC_LINE_1));
			product_input.setEditable(false);
			setActiveID("PRODUCT_ID", product.getID());
		}

        topleftinputpanel.add("Branch  ", 'B', branch_input);
        topleftinputpanel.add("Product  ", product_input);
        topleftinputpanel.add("Description ", addl_desc_text);
		toptoppanel.add(topleftinputpanel, "Center");

		JPanel controlpanel = new JPanel(new GridLayout(4, 1));
		ButtonGroup controlgroup = new ButtonGroup();

        none_button = new EclipseRadioButton("none_button", "None");
		none_button.setSelected(true);
		none_button.addActionListener(this);

        lot_button = new EclipseRadioButton("lot_button","Lot");
		lot_button.addActionListener(this);

        detail_lot_button = new EclipseRadioButton("detail_lot_button","Detail Lot");
		detail_lot_button.addActionListener(this);

		controlgroup.add(none_button);
		controlgroup.add(lot_button);
		controlgroup.add(detail_lot_button);

		controlpanel.setBorder(BorderFactory.createTitledBorder("Control Type"));

		controlpanel.add(none_button);
		controlpanel.add(lot_button);
		controlpanel.add(detail_lot_button);
		toptoppanel.add(controlpanel, "East");

		JPanel labelpanel = new JPanel(new BorderLayout());
		labelpanel.setBorder(BorderFactory.createTitledBorder(""));

		on_hand_label = new JLabel("Total On-Hand : ");

        serial_label = new JLabel(" ");

		labelpanel.add(on_hand_label, "West");
		labelpanel.add(serial_label, "Center");

		JPanel toppanel = new JPanel(new BorderLayout());
		toppanel.add(toptoppanel, "Center");
		toppanel.add(labelpanel, "South");
		toppanel.setBorder(BorderFactory.createTitledBorder( "" ));



		TableView [] views= createTableViews();
        view_manager =
            new DefaultViewManager(createTableColumns(), views, this);
        datatable = new EclipseTable(view_manager, true, true) {

        	// Deleting a row first sets its on-hand to 0 through adjustOnhand, so auto-adjust can
        	// move the removed amount to another row, and the row goes only if that succeeds.
        	// fromDelete lets tag rows break without the usual prompts, and it is cleared again
        	// whether or not the row was deleted.
        	public void deleteRow(int row) {
        		int new_qty = 0;
        		// Column 4 is ON_HAND_COL, and the quantity is read as a whole number here.
        		int old_qty = Tools.uniInt(getIDValueAtAbsolute(row, 4));
        		String old_id = getIDValueAtAbsolute(row, 4);
        		fromDelete = true;
        		boolean canDelete = canDeleteRow( row );
        		if (canDelete) {
        			boolean updOK = adjustOnhand(old_qty, new_qty, old_id, row);
					if (updOK) {
					   super.deleteRow(row);
					}
        		}
        		fromDelete = false;
        	}
        };
        datatable.setEnterToTabMap();
        datatable.addTableInputChangeListener(this);
        datatable.addTableRowListener(this);
		datatable.setEditabilityVerifier(this);
		datatable.setName("dataTable");
		datatable.addTableSortChangeListener(this);

		ListSelectionModel lsm = datatable.getSelectionModel();
		lsm.addListSelectionListener(this);

		setPopUpMenus();

		datatable.setHelpID("productLocMaintTable");
		JPanel tablepanel = new JPanel(new BorderLayout());
		tablepanel.add(datatable.getScrollContainer(), "Center");

		EclipseStatusBar status_bar = new EclipseStatusBar();

		product_id_label = new JLabel();
		if (product != null)
			product_id_label.setText(product.getID());
		status_bar.add("Product : ", product_id_label, 15, 0.0);

		base_um_label = new JLabel("");
		status_bar.add("", base_um_label, 10, 0.0);
		base_um_label.setForeground(Color.red);

		status_label = new JLabel("");
		status_bar.add("", status_label, 20, 1.0);
		status_label.setForeground(Color.red);

		// These components follow view_only through setViewOnly in setComponentsEnabled.
		addViewOnlyComponent(datatable);
		addViewOnlyComponent(none_button);
		addViewOnlyComponent(lot_button);
		addViewOnlyComponent(detail_lot_button);

		// A default branch outside the user's territory forces view-only, in addition to the
		// constructor's level check.
		if((default_branch!=null&&!default_branch.isEmpty()&&!BranchTerritoryList.isBranchAuthorized(default_branch)))
			view_only = true;
		if (view_only)
			status_label.setText("View Only");

		setLayout(new BorderLayout());
		add(toppanel, "North");
		add(tablepanel, "Center");
		add(status_bar, "South");

		Dimension d = tablepanel.getPreferredSize();
		tablepanel.setPreferredSize(new Dimension(d.width + 100, d.height + 100));
		pack();
		// Restores the view index that windowCloseAllowed stored.
		String saved_view = getScreenSetting("java_view");
		int curr_view = Tools.uniInt(saved_view);
		view_manager.setView(curr_view);
	}

	/**
	 * Rebuilds the table's right-click items from scratch: View Tag always, and Location Detail
	 * only with locDBEnabled. Both reach actionPerformed by their labels.
	 */
	protected void setPopUpMenus(){
		int cnt = 1;
		if(locDBEnabled)
			cnt++;
		EMenuItem[] items = new EMenuItem[cnt];

		items[0] = new EMenuItem("View Tag");
		items[0].setParentPane(this);
		items[0].addActionListener(this);
		if(locDBEnabled){
			items[1] = new EMenuItem("Location Detail");
			items[1].setParentPane(this);
			items[1].addActionListener(this);
		}

		datatable.clearPopUpItems();
		datatable.setPopupMenuItems(items);
	}

	/**
     * Description of Function: Tries to adjust lined quantities by the changed
     * amount.
     *
     * @param   current_row - to be editted
     * @param   qty_change - ammount to change
     * @param   old_qty - quantity restored on the current row when no line is adjusted
     */

	protected boolean adjustLineQty( int current_row, double qty_change, String old_qty ) {

        // Candidates are the other rows, not in *I* status, with the same entity id as the edited
        // row (two empty ids count as equal). Each is listed with its first five display columns
        // and its status. The title states the opposite of the edit, so raising this row by 2 asks
        // to reduce another by 2. With no candidate, the old quantity is restored and false
        // returned.
        EDynArray data = new EDynArray();
        EDynArray ids = new EDynArray();
        int ct = datatable.getRowCount();
        int data_line = 0;
       	String qty_type = "";
       	String consign_ven = (datatable.getAdditionalData("entity_ids", current_row)).toString();
       	for (int ln=0; ln < ct; ln++) {
       		qty_type = datatable.getIDValueAtAbsolute(ln,5);
       		if (ln != current_row && !qty_type.equals("*I*")) {
       			String ven = (datatable.getAdditionalData("entity_ids", ln)).toString();
	            if (ven.equals(consign_ven)) {
	            	data_line++;
	                ids.set(1,data_line,""+ln);
	                data.set(1,data_line,1,datatable.getDisplayValueAt(ln,0));
	                data.set(1,data_line,2,datatable.getDisplayValueAt(ln,1));
	                data.set(1,data_line,3,datatable.getDisplayValueAt(ln,2));
	                data.set(1,data_line,4,datatable.getDisplayValueAt(ln,3));
	                data.set(1,data_line,5,datatable.getDisplayValueAt(ln,4));
	                data.set(1,data_line,6,qty_type);
		        }
            }
       	}
       	String title;
       	if (qty_change < 0)
       		title = "increase by ";
       	else
       		title = "reduce by ";
       	title += Math.abs(qty_change);
        title += " " + datatable.getIDValueAtAbsolute(current_row,UM_COL);
        if ( ids.equals( "" ) ) {
			EclipseOptionPane.showErrorMessage( "noValidLines", this, "No valid lines exist to adjust the quantity to."  );
		    datatable.setValueAtAbsolute(old_qty, current_row, ON_HAND_COL, false);
        	return false;
		}
        int selected_row = selectLineToChange( current_row, ids, data, title);
        // The chosen row takes the change in its own unit. A +2 change at a factor of 12 on this
        // row takes 2 * 12 / 1 = 24 off a row counted at factor 1, keeping the base total
        // unchanged. Cancelling the choice restores the old quantity.
        if (selected_row >= 0) {
			int change_row = ids.toInt(1, selected_row + 1);
	        String changeRowUoM = datatable.getIDValueAtAbsolute(change_row, UM_COL);
	        String currentRowUoM = datatable.getIDValueAtAbsolute(current_row, UM_COL);
	        
	        double currentUnitOfMeasure = getUomQty(currentRowUoM);
	        double changeUnitOfMeasure = getUomQty(changeRowUoM);
			double currentQuantity = Tools.uniDouble(datatable.getIDValueAtAbsolute(change_row, ON_HAND_COL));
			double newQuantity = currentQuantity - 
						  			currentUnitOfMeasure * qty_change / changeUnitOfMeasure;
			datatable.setValueAtAbsolute(Double.valueOf(newQuantity), change_row, ON_HAND_COL, false);
			return true;
      	}
		datatable.setValueAtAbsolute(old_qty, current_row, ON_HAND_COL, false);
     	return false;
	}

	/**
	 * Returns the index of the line to adjust, or a negative value when none was chosen.
	 */
    protected int selectLineToChange( int current_row, EDynArray ids, EDynArray data, String title ){
    	// A single candidate is used without asking; otherwise the dialog's selected row is
    	// returned, negative when nothing was chosen.
    	int select_count = ids.dcount( 1 );
    	if ( select_count == 1 )
    		return 0;
    	MenuTableDialog mtable;
    	mtable = selectLineDialog( ids, data, title );
    	mtable.showDialog();
    	return ( mtable ).getSelectedRow();
	}

    protected boolean getAutoAdjust() {
		// Reads PRD.LOC.QTY.MOVE once per window and keeps the text in auto_adjust; a missing
		// record counts as false.
		if ( auto_adjust == null ){
			EDynArray tmp = Tools.readControlRecord("PRD.LOC.QTY.MOVE");
			if(tmp == null)
				auto_adjust = "";
			else  auto_adjust = tmp.toString();
		}
		return Tools.uniBoolean(auto_adjust);
	}
	/**
	 * Builds or reuses the dialog listing the lines that can be adjusted.
	 *
	 * @return Return value of MenuTableDialog type
	 */
    protected MenuTableDialog selectLineDialog( EDynArray ids, EDynArray display, String title ) {
		// The dialog is built once, with a header that gives each column's label, width and
		// alignment in attributes 1 to 3. Later calls reuse it with a new title and data.
		title = "Select a line to " + title;
		if (select_line == null) {
			EDynArray header=new EDynArray();
			header.set(1,1,"Type");
			header.set(2,1,"4");
			header.set(3,1,"Center");
			header.set(1,2,"Location");
			header.set(2,2,"12");
			header.set(3,2,"Left");
			header.set(1,3,"Lot/Serial #");
			header.set(2,3,"10");
			header.set(3,3,"Right");
			header.set(1,4,"Tag ID");
			header.set(2,4,"6");
			header.set(3,4,"Left");
			header.set(1,5,"On-Hand");
			header.set(2,5,"8");
			header.set(3,5,"Right");
			header.set(1,6,"Location Status");
			header.set(2,6,"20");
			header.set(3,6,"Center");
			select_line=MenuTableDialog.create(this, title, header, display, ids);
		}
		else {
        	select_line.setTitle(title);
        	select_line.setData(ids,display);
		}
		return(select_line);
    }

    public boolean isDefaultUomAssignmentOk() {
		return is_default_uom_assignment_ok;
	}
    private void setDefaultUomAssignmentOk( boolean is_default_uom_assignment_ok ) {
		this.is_default_uom_assignment_ok = is_default_uom_assignment_ok;
	}

    private void setUomColumnValidation(DataValidation uom_col_validation) {
		this.uom_col_validation = uom_col_validation;
	}
    /**
     * Name of the branch control record that loadData reads with the key RF.LOC.BY.UOM~branch.
     */
    static private final String CONTROL_EnableProductLocationByUOM="RF.LOC.BY.UOM";

    // unit of measure helpers
    private String checkUoM(String curUoM) {
        // When rows may hold their own unit, a blank unit becomes default_uom and any other unit
        // is kept. Otherwise every row is forced to per_um, whatever was entered.
        if (isDefaultUomAssignmentOk()) {
        	if (curUoM.equals(""))
        		curUoM = default_uom;
        }
        else {
        	curUoM = per_um;
        }
		return curUoM;
	}
    
    /**
     * Maps each valid unit to its number of base units. buildValidUomQty fills it in loadData, and
     * getUomQty reads it.
     */
    private Map<String, Integer> validUMQty = new HashMap<String, Integer>();
    /**
     * Pairs each valid unit with the quantity at the same position of the product's unit
     * quantities. Blank, zero or negative quantities become 1, and a non-number is logged and
     * rethrown, which loadData reports as a load failure. Blank unit names are skipped.
     */
    private void buildValidUomQty() {
    	EDynArray uomQtys = product.getAllUMQtys();
		int cnt = valid_uoms.dcount(1);
		for (int i = 1; i <= cnt; i++) {
			String um = valid_uoms.toString(1,i).trim();
			if (!"".equals(um)) {
				String qtyString = uomQtys.toString(1, i).trim();
		    	Integer qty = -1;
		    	
		    	if (qtyString == null || qtyString.length() == 0)
		    		qty = 1;
		    	else {
		    		try {
		    			qty = Integer.valueOf(qtyString);
		    		} catch (NumberFormatException e) {
		    			LOGGER.error("invalid quantity for unit of measure: " +
		    						um + ", quantity: " + qtyString, e);
		    			throw e;
		    		}
		    		if (qty.intValue() <= 0)
		    			qty = 1;
		    	}
				validUMQty.put(um, qty);
			}
		}
	}

    /**
     * For rows in default_uom, the on-hand display is set to the value of attribute 5.
     */
    private void setDisplayQty() {
        EDynArray data = datatable.getData();
        int count = data.dcount();
        for (int i = 1; i <= count; i++) {
        	String curUom = data.toString(i, 16, 1);
        	if (default_uom.equals(curUom))
            datatable.setDisplayValueAt(data.toString(i, 5, 1), i-1, ON_HAND_COL, false);
        }
    }

    /**
     * Displayed on-hand times the row's unit factor, for example 2 at 12 gives 24.
     */
    private double getQtyInBaseUoM(int row) {
        double currentOnHand = Tools.uniDouble(datatable.getDisplayValueAt(row, ON_HAND_COL));
        String currentUoM = datatable.getDisplayValueAt(row, UM_COL);
        int perUoM = getUomQty(currentUoM);
        return perUoM * currentOnHand;
    }


    /**
     * A unit that is null or not in the map counts as one base unit, so unknown units leave
     * quantities unscaled.
     */
    private int getUomQty(String um) {
    	if (um == null || validUMQty == null)
    		return 1;
		Integer i = validUMQty.get(um);
    	if (i != null)
    		return i;
    	return 1;
    }

	/**
	 * Branch the screen works on. It is set by the constructors and by branch changes, is null
	 * when none was given, and is sent to the update subroutine and to label printing.
	 */
	protected String default_branch = "";
	protected EclipseTableColumn [] tablecolumns;
	protected EMenu [] menu;
	protected Product product;
	protected ProductBranch product_br;
	protected EclipseTable datatable;
	protected DefaultViewManager view_manager;
	protected EDynArray tabledata;
	/**
	 * Two-value copy of the server's product data: value 1 from the last load or save, value 2
	 * reordered by tableSorted.
	 */
	protected EDynArray product_dynam;
	protected EDynArray addlData;
	protected EDynArray serialNumbers;
	protected EDynArray serialQtys;
	/**
	 * One letter after loadData: N, L or D. The radio buttons change it, and saveData and
	 * createLocation test for D.
	 */
	protected String control_type;
	protected String lids;
	/**
	 * Cached PRD.LOC.QTY.MOVE text, null until getAutoAdjust first runs.
	 */
	protected String auto_adjust;
	protected TextAreaInput addl_desc_text;
	protected BranchInputField branch_input;
	protected InputField control_input;
	protected InputField product_input;
	protected JLabel on_hand_label;
    protected JLabel serial_label;
	protected JLabel product_id_label;
    protected JLabel base_um_label;
	protected JLabel status_label;
	protected JRadioButton none_button;
	protected JRadioButton lot_button;
	protected JRadioButton detail_lot_button;
	/**
	 * Table data as loaded, used as the unsorted source in tableSorted.
	 */
	private EDynArray prevStateTable = new EDynArray();
	/**
	 * Side-data names and arrays passed to setData, in matching order.
	 */
	private Object [] keys;
	private Object [] values;
	/**
	 * Set by any recorded edit, and cleared by a successful save or a discard in
	 * windowCloseAllowed.
	 */
	private boolean data_changed;
    /**
     * Set by type, location, lot and on-hand edits; it makes the next save ask for a reason.
     */
    private boolean reason_required = false;
	private boolean view_only;
	/**
	 * True only inside the table's deleteRow, letting adjustOnhand break tags without prompting.
	 */
	private boolean fromDelete = false;
	private int oldTotalStockInv = 0;
	/**
	 * Base-unit total of all rows as of the last load or save; saveData compares new totals with
	 * it.
	 */
	private int oldTotalInv = 0;
	/**
	 * Number of base units in per_um, set by loadData.
	 */
	private int per;
	/**
	 * Row-choice dialog built once by selectLineDialog and reused.
	 */
	protected MenuTableDialog select_line;
	private boolean kit_item = false;
	private String per_um;
	private DataValidation lot_validation;
	private String base_um;
	/**
	 * Set when a tag is confirmed broken, sent with the next update, and cleared afterwards.
	 */
	private boolean break_tags = false;
	private boolean locDBLicense = false;
	private boolean locDBEnabled = false;
	private String pickLabelFormat;
	private EDynArray productLabelFormats;

	private boolean serialByLocation = false;
	private EDynArray addl_tags;

	//following relate to product location columns
	private static final String AVAIL_STOCK_TYPES = "SE";
	/**
	 * Zero-based table column indexes. The row data from getData uses the same column plus one,
	 * for example attribute 5 for ON_HAND_COL.
	 */
	private static final int TYP_COL = 0;	// Type
	private static final int LOC_COL = 1;	// Location
	private static final int LOT_COL = 2;	// Lot
	private static final int TAG_COL = 3;	// Tag ID
	private static final int ON_HAND_COL = 4;	// On-hand quantity
	private static final int LOC_STAT_COL= 5;
    private static final int LAST_COUNT_COL = 6;
    private static final int PICK_COL = 7;
    private static final int MIN_COL = 8;
    private static final int MAX_COL = 9;
    private static final int PPQ_COL = 10; //Pre-packaged quantity
    private static final int RCV_COL = 11;
    private static final int TOTE_COL = 12;
    private static final int HOME_COL = 13;
    private static final int EXP_COL = 14;
    private static final int UM_COL = 15;
    private static final int LAST_PUT_DATE_COL = 16;
    private static final int LAST_PUT_TIME_COL = 17;
    private static final int REVIEW_TYPE_COL = 18;
    private static final int ORIGINAL_TYPE_COL = 19;

    private boolean is_default_uom_assignment_ok = false;
    private String default_uom;
	private DataValidation uom_col_validation;
	private EDynArray valid_uoms;

}
