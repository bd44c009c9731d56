package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.cut.ProductCutEntry;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.event.ActionListener;
import java.util.Date;
import javax.swing.event.ListSelectionListener;

public class OEScheduleItem extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener, EditabilityVerifier, ListSelectionListener {

    protected long uom_qty; // Unit of Measure External field value
    protected long pack_qty; // Package Quantity
    protected Ledger order;
    protected String pack_alpha; // Package Description, used in dialog messages.
    protected String ldid; // OE2 ledger detail id
    protected String prod_id; // product id
    protected String original_gid;
    protected String cur_line = "";
    protected String update_ship_branch = ""; // Used to store user entered ship branch
    protected boolean authorized_pack; // Boolean indicating that this item has been authorized to ship below a minimum order quantity.
    protected LedgerDetail ld_array; // Holds all the data for this line item
    protected EDynArray prd_br; // Product branch command file data
    protected String prd_control_type; // Product control type, L or S.
    private String fieldName;
    
	protected String tag_type = "SCHED";
	protected EDynArray ship_ids; // Array of unique id's for current editing session
	protected EDynArray ship_qtys; // Array of quantities corresponding to the ship_ids array
	protected Product product;
	
    protected LedgerGen ledgerGen;
    // Schedule related item data for this line item.
	protected OEScheduleRelatedItemData tagAlongData = new OEScheduleRelatedItemData();

	protected boolean repriceKeepCost = false;
	protected String repriceShipId;
	private static final String CLASS_NAME = OEScheduleItem.class.getName();

	/** Instance variable for logging */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Discontinued means product status "4" or a branch stock status starting with "D" for the
     * ship branch. If loading branch data fails, the error is logged and the product is treated as
     * not discontinued.
     */
    protected boolean isDiscontinued(LineData data) {
        // code to check if product is discontinued
        if (getProduct().getField(Product.STATUS).equals("4")) { // Discontinued status
            return true;
        }

        try {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROD.MAINT.LOAD.PRD", 6);
            subr.setArg(0, prod_id);
            subr.call();
            EDynArray prodData = new EDynArray(subr.getArg(2));
            ProductBranch product_br = new ProductBranch(prod_id, prodData);
            String br = data.getShipBranch();
            String status = product_br.getField(br, ProductBranch.STOCK).toString();
            if (status.startsWith("D")) {
                return true;
            }
        } catch (Exception ex) {
        	LOGGER.error("Failed to load product data", ex);
        }

        return false;
    }

    /**
     * Updates the ship branch
     */
    protected boolean updateShipBranch(int row, String new_branch) {

        update_ship_branch = new_branch; // Save the user entered ship branch
        String mode = order.getMode();
        String status = order.getField(Ledger.ORDER_STATUS);

        fieldName = "ShipBranch";

        // If this is a Purchase order and it has been received or
        //    its a sales order and if it has been invoiced, no changes allowed.
        if ((mode.equals("S") && status.equals("I"))
            || (mode.equals("P") && status.equals("I"))) {
            String branch_error;

            if (mode.equals("P")) {
                branch_error = "Purchase order has been received, no changes allowed.";
            } else {
                branch_error = "Sales order has been invoiced, no changes allowed.";
            }

            EclipseOptionPane.showErrorMessage("ProcessedOrderWarn", this, branch_error);

            return false;
        }

        LineData data = getLineData(row);

        // If a purchase order, it can have a drop point. Since the drop point is dependent on the ship branch,
        // verify drop point and if it's ok, continue with ship branch change. If not ok, then return false.
        if (mode.equals("P")) {
             if (!verifyDropPointAllowed(data)) {
                return false;
            }
        }

        // Reload the data in case the verifyDropPointAllowed changed it.
        data = getLineData(row);

        if (this.order.getMode().equals("S")) {
          int cutNum = 0;
          // Cut lines are checked against the new branch in sales mode; the cut number comes from
          // the ledger detail, not from the row.
          cutNum = this.ld_array.getEField(LedgerDetail.CUT_NUM).toInt() + cutNum;	      
          if (cutNum > 0) {
            if (!OrderTools.checkCutBranch(this, this.order, new_branch, data.getShipGen()+"")) { 
                return false;
            }	      
          }
        }

        if (data.getShipQuantity() == 0) {
            data.setShipBranch(new_branch);
            // ship_ids and ship_qtys are one-based while table rows are zero-based, hence row + 1.
            // With nothing shipped, only field 2 of the id (the branch) is rewritten in place
            // instead of moving quantity.
            EDynArray temp_id = ship_ids.get(row + 1);
            ship_ids.set(row + 1, Tools.fieldStore(temp_id, '~', 2, 1, new_branch));
            return true;
        }

        // Sixth, check if ship branch for oe2 mod is proper
        if (!verifyShipBranch(new_branch)) {
            // If we get here, the user didn't
            // have permission
            return false;
        }

        // Seventh, check if the quantity associated with the line item is valid. Taking package quantity and minimum quantity into consideration.
        long minimum_pack = Tools.uniLong(prd_br.get(1));
        // The minimum is compared in base units: ship quantity times the unit-of-measure quantity.
        // For example 3 units of 12 is 36, which is not a multiple of a minimum pack of 24, so
        // authorization is required.
        long test_ship = data.getShipQuantity() * uom_qty;

        // Reset each time so a previous authorization never carries over to this change.
        authorized_pack = false;

        // If minimum order qty is less then 1 or if a purchase order don't
        // do this test. If quantity entered wasn't divisible by pack_qty
        // do this test.
        if ((mode.equals("S") && minimum_pack > 1)
                && (test_ship % minimum_pack != 0)) {
            String prompt = "Ship below the minimum package quantity of "
                + (minimum_pack / pack_qty) + pack_alpha;
            String user = OrderTools.isUserAuthorized(prompt,
                    "SOE.PACKAGE.QTY", this, order);

            // An empty user means authorization was refused or cancelled, so the branch change is
            // abandoned.
            if (user.equals("")) {
                return false;
            }

            authorized_pack = true;
        }

        String shipType = data.getQuantityType();
        tag_type = "BREAK";
		boolean isReturnTag = false;
		// Return type lines carrying a tag in the location also
		//   need verifyTagChangeAllowed when the ship branch changes.
		if ((shipType.equals("R")) || (shipType.equals("F")) ||
			(shipType.equals("O"))) {
   			// A non-empty second caret field in the location marks a return-type line as carrying
   			// a tag.
   			if (!(Tools.field(data.getLocation(), "^", 2).isEmpty())) {
   				isReturnTag = true;
   			}
		}
        // Lines that are neither tag lines nor return tags proceed directly; tag lines proceed
        // only when verifyTagChangeAllowed permits the change.
        if (!(shipType.equals("T") || isReturnTag)
                || verifyTagChangeAllowed(data, fieldName, 0, false, isReturnTag)) {
            // The old line's quantity is zeroed before insertLine adds the full quantity to the
            // new ship id, so the total is unchanged.
            ship_qtys.set(row + 1, "0");
            if (shipType.equals("T")) {
                data.setQuantityType("S");
                data.setLocation("");
            } else if (shipType.equals("P")) {
                data.setQuantityType("S");
                data.setLocation("");
            } else if (isReturnTag) {
                data.setLocation("");
            }
            // The order's gen is switched to the line's ship gen for the advanced-delivery lookup
            // and insert, then restored afterward, so later calls see the original gen.
            int sv_gen = order.getGen();

            order.setGen(data.getShipGen());

            String shipDate = data.getShipDate();
			EDynArray shipViaAdvDeliv = new EDynArray();
			int leadTime = -1;
			String consumingBr = order.getField(Ledger.SHIP_BRANCH);
			int i_branch = OrderTools.locateAdvDelivInTerritory(new_branch,
					order.getField(Ledger.SHIP_TO_ENTITY),
					order.getField(Ledger.SHIP_VIA), order.getMode(),
					order.getOrderStatus(), true, // valid entry parameter
					shipViaAdvDeliv, 0, // arr_id_pos
					order, true, null, leadTime, // leadTime
					true,
					consumingBr);
			// A non-negative index means the new branch delivers to this ship-to with advanced
			// delivery, so the ship via and ship date are recalculated for it.
			boolean isAdvDeliv = i_branch > -1;
			String shipVia = "";
            if (isAdvDeliv) {
				shipVia = shipViaAdvDeliv.get(1).toString();
				Date newDate = OrderTools.getAdvShipDate(new_branch,
						shipVia, 0, null, leadTime, true,
						consumingBr);
				shipDate = ToolsDateTime.convertDateJavaToEclipse(newDate);
			}

            insertLine(data, shipDate, new_branch, data.getQuantityType(),
                    data.getLocation(), data.getShipStatus(),
                    data.getShipInvoice(), data.getRequireDate(),
                    data.getShipQuantity());

            order.setGen(sv_gen);
            // For cut lines, update the schedule related items and show the cut entry.
            if( (ledgerGen != null) &&(this.ld_array.getEField(LedgerDetail.CUT_NUM).toInt()>0))
			{
        		OrderTools.updateScheduleRelatedItem(this, order, ldid,tagAlongData);
				ProductCutEntry entry = new ProductCutEntry(ledgerGen, ldid, true);
				EclipseWindowController.showDialog(this, entry, true, true);
		        retrieveData();
			}
            return true;
        }

        return false;
    }

    private String showLocationRequired() {
    	String location = "";
		String message = new String(
				"<html>Location Required for Disp<font color=red><b>L</b></font>ay Material. Please Enter Location<html>");
        InputField field = new InputField("location", createLocationValidation("L"), -1, true);
        
        field.setPreferredWidth(15);
        
        EDynArray e = EclipseOptionPane.showInputDialog("f1", this, message, field, "Display Material Location");
        
        location = e.toString(1, 1, 1);
        return location;
    }

    /**
     * Change the quantity type of the product.
     */
    protected boolean updateQtyType(int row, String new_type) {
        // Consignment orders may not have the type changed.
        if (order.getField(Ledger.CONSIGN_FLAG).equals("R")
                && !new_type.equals("S")) {
            String error = new String("Cannot change the type of a consignment order.");

            EclipseOptionPane.showErrorMessage("ConsignmentTypeWarn", this, error);

            return false;
        }

        LineData data = getLineData(row);
        fieldName = "QtyType";

        // Choosing the same type is reported as no change.
        if (new_type.equals(data.quantityType)) { // quantity type has not changed
            return false;
        }

        if (data.getShipQuantity() == 0) {
            data.setQuantityType(new_type);
            EDynArray temp_id = ship_ids.get(row + 1);
            // With nothing shipped, field 3 of the ship id (the type) is rewritten in place; no
            // quantity needs to move.
            ship_ids.set(row + 1, Tools.fieldStore(temp_id, '~', 3, 1, new_type));
            return true;
        }

        if (this.product == null) {
        	getProduct();
        }

        // Warn when the line of an invoiced order is a kit.
        if (ld_array != null && this.product != null
                && order.getField(Ledger.ORDER_STATUS).equals("I") && isKitItem()) {

			String message = new String(
					"This item is a kit! Please use Split Location Menu Item to edit Quantity Types on Components.");

			EclipseOptionPane
					.showMessageDialog(
							"KitQtyTypeWarn",
							this, message);
        }

        String shipType = data.getQuantityType();
        boolean isReturnTag = false;
    	if ((shipType.equals("R")) || (shipType.equals("F")) ||
    		(shipType.equals("O"))) {

   			if (!(Tools.field(data.getLocation(), "^", 2).isEmpty())) {
   				isReturnTag = true;
   			}
    	}	
    	// sometimes new type equals goods(S) while shipType equals TAG originally so we still want to verify
        if (shipType.equals("T") || isReturnTag) {
            tag_type = "BREAK";

            if (!verifyTagChangeAllowed(data, fieldName, 0, false, isReturnTag)) {
                return false;
            }
        }

        // Display and tag locations do not apply to a non-stock type, so the location is cleared.
        if ((data.getQuantityType().equals("P") || data.getQuantityType().equals("T"))
                && !new_type.equals("S")) {
            data.setLocation("");
        }

        // L lines in these modes need an actual location, which the user must supply; cancelling
        // aborts the change.
        if (new_type.equals("L")
            && (order.getMode().equals("S") || order.getMode().equals("W") || (order
                    .getMode().equals("T") && order.getGen() != 1))) {
            data.setLocation("");

            String loc = showLocationRequired();
            if (loc.equals("")) {
            	return false;
            }
            // The dialog can return "type~location"; only the location part is kept.
            if (loc.contains("~")) {
            	loc = Tools.field(loc, Character.valueOf('~'), 2);
            }

            boolean ok2 = checkProductLocation(loc, "" + data.getShipQuantity(), prod_id, data.getShipBranch(), false);

            if (!ok2) {
                return false;
            } else {
                data.setLocation(loc);
            }
        }

        String tagId = Tools.field(data.getTagOrderID(), ".", 1);
        if (tagId.indexOf('^') >= 0) {
        	tagId = Tools.field(tagId, "^", 2);
        }

        if (new_type.equals("S")) {
            // Going to stock keeps only the first caret field of the location, which drops any tag
            // part.
            data.setLocation(Tools.field(data.getLocation(), "^", 1));

            // Clear out Display material location
            if (shipType.equals("P")) {
            	data.setLocation("");
            }
            
        } else if (new_type.equals("R") || new_type.equals("F") ||
        		   new_type.equals("O")) {
            data.setLocation("");
        }

        // Zeroing the old line first keeps the total right, since insertLine adds the quantity to
        // the target line.
        ship_qtys.set(row + 1, "0");

        insertLine(data, data.getShipDate(), data.getShipBranch(), new_type,
                data.getLocation(), data.getShipStatus(),
                data.getShipInvoice(), data.getRequireDate(),
                data.getShipQuantity());

        return true;
    }

    private EDynArray convertArray(String[][] array) {
        EDynArray dyna = new EDynArray();

        for (int i = 0; i < array.length; i++) {
            EDynArray e = new EDynArray();

            for (int j = 0; j < array[i].length; j++) {
                // Column -1 appends each cell to the row.
                e.set(1, -1, array[i][j]);
            }

            dyna.set((i + 1), e);
        }

        return dyna;
    }

    /**
     * Verifies what the user entered is found within the product-location file
     * @param putway_check - check if enforced putaway is on
     */
    protected boolean checkProductLocation(String location, String qty, String pn, String br, boolean putway_check) {
    	// Defaults to true, so an exception during the check is logged and shown but does not
    	// block the caller.
    	boolean ok = true;
		EclipseSubroutine sub = new EclipseSubroutine("PRD.LOCATION.DB.CHECK", 7);
		sub.setArg(0, location);
		sub.setArg(1, br);
		sub.setArg(2, pn);
		sub.setArg(3, qty);
		sub.setArg(4, putway_check);

		try {
			sub.call();
			ok = Tools.uniBoolean(sub.getArg(5));
			String err_msg = sub.getArg(6);
			// Any error message from the subroutine fails the check, whatever flag it returned.
			if(!err_msg.equals(""))
			{
				ok = false;
				EclipseOptionPane.showErrorMessage("f2", this, err_msg);
			}
		} catch (Exception e) {
			String msg = "Unable to check product location";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
    		LOGGER.error(msg, e, addlInfo);
		}

		return ok;
	}

    protected boolean updateLocation(int row, String new_loc) {

    	String newType = "";
    	// The entry can come as "type~location". The index must be above zero, so a leading tilde
    	// is treated as a plain location.
    	if (new_loc.indexOf('~') > 0) {
    		newType = Tools.field(new_loc, "~", 1);
    		new_loc = Tools.field(new_loc, "~", 2);
    	}

        // Decimals in the location are replaced by dashes.
		new_loc = new_loc.replace('.', '-');
        LineData data = getLineData(row);
        String stock_type;
        // Used to differentiate between actual and display material locations within the PRD.LOCATION.STK.GET Subroutine.
        
        if (!newType.equals("")) {
        	stock_type = newType;
        } else {
        	stock_type = getStockType(data.getQuantityType(), data.getShipQuantity());
        }
        
        int level = Authorization.getLevel("PRD.LOCATION.MAINT");
        
        // noLcheck is true except in S mode, or T mode on gen 1, which are the cases where
        // display-material lines require an actual location.
        boolean noLcheck = !order.getMode().equals("S") &&
                (!order.getMode().equals("T") || order.getGen() != 1);

        try {
            if (!new_loc.equals("") ||
            	data.getQuantityType().equals("L") && !noLcheck) {
            	
            	String ordInfo = order.getID() + "~" +
        	                     ldid + "~" + original_gid;
                EclipseSubroutine subr = new EclipseSubroutine("PRD.LOCATION.STK.GET", 8);
                subr.setArg(1, prod_id); // Product ID
                subr.setArg(2, data.getShipBranch()); // Branch
                subr.setArg(3, stock_type); // Quantity Type
                subr.setArg(7, ordInfo); // Current Product Info
                
                subr.call();
                
                EDynArray loc_list = new EDynArray(subr.getArg(0));
                EDynArray loc_info = new EDynArray(subr.getArg(5));
                EDynArray locData = new EDynArray();
                int dcnt = Tools.dcount(loc_info, '\u00fd');
                int i;
                for(i=1;i <= dcnt;i++) {
                	// Each entry is built as "type~location" so that a typed entry can be located
                	// directly.
                	locData.set(1, i, loc_list.get(2, i).toString()+"~"+loc_list.get(1, i).toString());
                }
                
                String nloc = stock_type+"~"+new_loc;
                int loc_pos = Tools.locate(nloc, locData, 1, 0);
                // When the entry matches no existing location of this type, the user picks from
                // the list; cancelling aborts.
                if(loc_pos < 0) {
                    //need to present user the table menu dialog to select a current location
                    //each table dialog needs a column for the right columns data
                    //--Next need to present user list with NEW and then a list of the current
                    //--locations
                    String[][] h = { { "Type", "Location", "Quantity", "Lot/Serial#" },
                    				 { "6", "20", "8", "20" },
                    				 { "Left", "Left", "Right", "Left" } };
                    EDynArray heading = convertArray(h);
                    EDynArray sel_list = new EDynArray(loc_info.toString());
                    // Use auth level to determine if user can create new location
                    if (level > 1) {
                    	sel_list.insert(1, 1, "NEW");
                    }
                    //present user with list of locations here
                    MenuTableDialog mtd = MenuTableDialog.create(this, "Line Item Scheduling", heading, sel_list, loc_list);                   
                    mtd.showDialog();
                    if (mtd.getSelectedRow() < 0) {
                    	return false;
                    }
                    String sel_loc = sel_list.get(1, mtd.getSelectedRow()+1).toString();
                    mtd = null;
                    String lot_control = prd_control_type;
                    // Lot-controlled products using a new location without a lot part ("|" field
                    // 2) need the location validated and a lot location entered.
                    if (sel_loc.equals("NEW") && lot_control.equals("L") && Tools.field(new_loc, "|", 2).equals("")) {
                    	subr = new EclipseSubroutine("PRD.LOCATION.CHECK", 3);
                    	subr.setArg(0, new_loc);
                    	subr.setArg(1, data.getShipBranch());
                    	subr.call();
                    	boolean ok = Tools.uniBoolean(subr.getArg(2));
                    	if(!ok)
                    	{
                            String error = new String("Invalid location entered.");

                            EclipseOptionPane.showErrorMessage("InvalidLocationEntered", this, error);

                            return false;  
                    	}
                    	new_loc = EclipseWindowController.showDialog(this,  new OEScheduleNewLotLocation(), true);
                    	new_loc = new_loc.replace('.', '-');
                    }
                    
                    if (!sel_loc.equals("NEW")) {
                    	loc_pos = Tools.locate(sel_loc, loc_info, 1, 0);
                        if (loc_pos > 0) {
                        	new_loc = loc_list.get(1, loc_pos).toString().toUpperCase();
                        }
                        // Set ship Quantity type to same type entered location list
                        String loc_type = loc_list.get(2, loc_pos).toString();
                        
                        if (!loc_type.equals(data.getQuantityType())) {
	                        // The type follows the chosen location except on consignment orders,
	                        // where it is changed only for returns (negative ship quantity).
	                        if (data.getShipQuantity() < 0     // if returning goods (RETURNED goods have negative ship quantity)
                                	|| !order.getField(Ledger.CONSIGN_FLAG).equals("R")) // if not consignment
	                        	data.setQuantityType(loc_type);
                		}
 
                    }
                    else if( data.getQuantityType().equals("L") && !noLcheck) {
                		EclipseOptionPane.showErrorMessage("f11", this, "<html>Actual Location required for Disp<font color=red>L</font>ay Material");
            			return false; 
                    }
                } else {
                    // Set ship Quantity type to same type entered location list
                    String loc_type = loc_list.get(2, loc_pos).toString();
                    if (!loc_type.equals(data.getQuantityType())) {
                        if (data.getShipQuantity() < 0     // if returning goods (RETURNED goods have negative ship quantity)
                            	|| !order.getField(Ledger.CONSIGN_FLAG).equals("R")) // if not consignment
                    		data.setQuantityType(loc_type);
            		}

                }

	            // Only the part before "|" is checked as a location; the lot part is not.
	            boolean ok = checkProductLocation(Tools.field(new_loc, "|", 1),"" + data.getShipQuantity(), prod_id, data.getShipBranch(), false);
	            if (!ok)
	            {
	            	return false;
	            }
            }

            // Zero the old line; insertLine then adds the whole quantity under the new location.
            ship_qtys.set(row + 1, "0");
            insertLine(data, data.getShipDate(), data.getShipBranch(),
            		data.getQuantityType(), new_loc, data.getShipStatus(), 
                    data.getShipInvoice(), data.getRequireDate(), data.getShipQuantity());

            return true;
        } catch (SessionException e) {
        	String msg = new String("Error encountered while calling PRD.LOCATION.CHECK.");
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
    		LOGGER.error(msg, e, addlInfo);
            return false;
        }
    }

    protected boolean checkBidPriceExpiredAllowed(EDynArray old_ship_ids, EDynArray old_ship_qtys) {
        boolean bid_qty_red = false;

        // bid item, check to see if the request quantity was reduced

        try {
            OESubroutine subr = new OESubroutine(order.getID(),
                    "OE.BID.QTY.REDUCED", 8);
            subr.setArg(0, order.getID());
            subr.setArg(1, Integer.toString(order.getGen()));
            subr.setArg(3, old_ship_ids.lowerString(1));
            subr.setArg(4, old_ship_qtys.lowerString(1));
            subr.setArg(5, ship_ids.lowerString(1));
            subr.setArg(6, ship_qtys.lowerString(1));
            subr.call();
            bid_qty_red = Tools.uniBoolean(subr.getArg(7));
        } catch (Exception e) {
          	String msg = new String("Error encountered while calling OE.BID.QTY.REDUCED.");
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
    		LOGGER.error(msg, e, addlInfo);
        }

        // If the bid check fails, bid_qty_red stays false and the change is allowed.
        if (!bid_qty_red) {
            return true;
        }

        EDynArray ids = new EDynArray();
        EDynArray disp = new EDynArray();
        ids.set(1, 1, "1");
        disp.set(1, 1, "Abort Operation");
        ids.set(1, 2, "2");
        disp.set(1, 2, "Authorize Use of Expired Pricing and Costing");
        ids.set(1, 3, "3");
        disp.set(1, 3, "Authorize Use of Expired Costing");

        MenuTableDialog dlg = new MenuTableDialog(this,
                "Expired Pricing", disp, ids);
        dlg.showDialog();

        String id = dlg.getSelectedID();
        
        // Closing the menu without a choice is treated as aborting.
        if (id.equals("")) { // Default to abort
            id = "1";
        }

        // Aborting or a refused authorization restores the saved ship ids and quantities, undoing
        // the edit.
        switch (Tools.uniInt(id)) {
        case 1:
            ship_ids = new EDynArray(old_ship_ids);
            ship_qtys = new EDynArray(old_ship_qtys);
            return false;

        case 2:
        	String prompt = "Use Expired Pricing/Costing";
        	String key = "SOE.BID.APPRV.EXPIRED";
        	String user = OrderTools.isUserAuthorized(prompt, key, getDialogParent(), order);
            if (user.equals("")) {
                ship_ids = new EDynArray(old_ship_ids);
                ship_qtys = new EDynArray(old_ship_qtys);
                return false;
            }
            break;
        case 3:
        	prompt = "Use Expired Costing";
        	key = "SOE.BID.APPRV.EXP.COST";
        	user = OrderTools.isUserAuthorized(prompt, key, getDialogParent(), order);
            if (user.equals("")) {
                ship_ids = new EDynArray(old_ship_ids);
                ship_qtys = new EDynArray(old_ship_qtys);
                return false;
            }
            // Reprice with the existing cost kept; insertLine then records the affected ship id.
            this.repriceKeepCost = true;
            break;
        }
        return true;

    }

    protected boolean isDTSPOQtyOk(EDynArray newShipQtys) {
        // make sure the total quantity on the drop-to-ship purchase orders
        // doesn't exceed the drop-to-ship order quantity
        String qtyErrMsg = "";

        try {
            OESubroutine subr = new OESubroutine(order.getID(),
                    "OE.DTS.PO.QTY.CHK", 8);
            subr.setArg(0, order.getID());
            subr.setArg(2, ldid);
            subr.setArg(3, ship_ids.lowerString(1));
            subr.setArg(4, newShipQtys.lowerString(1));
            subr.call();
            qtyErrMsg = subr.getArg(5);
        } catch (Exception e) {
        	
           	String msg = new String("Error encountered while calling OE.DTS.PO.QTY.CHK.");
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
    		LOGGER.error(msg, e, addlInfo);        	
        }

        // A failed call leaves the message empty, so the quantity is accepted.
        if (!qtyErrMsg.equals("")) {
            EclipseOptionPane.showErrorMessage("NoDTSPOQtyReduce", this, qtyErrMsg);
            return false;
        }
        return true;
    }

    
    /**
     * Moves a line's quantity onto the ship id built from the given values, inserting a new sorted
     * entry when none matches, then refreshes the line.
     */
    protected void insertLine(LineData data, String new_date, String new_branch,
            String new_type, String new_location, String new_status,
            String new_invoice, String new_req_date, long new_qty) {
        // Dates are right-padded with '0' to six characters so ids compare consistently in the
        // sorted ship_ids list.
        new_date = Tools.padRight(new_date, '0', 6);

        // The ship id is a tilde-delimited key: date, branch, type, location, status, invoice, an
        // empty field, then require date. Lines with the same key merge their quantities, so
        // changing any of these fields moves quantity to another line.
        String new_ship_id = new_date + "~" + new_branch + "~"
                + new_type + "~" + new_location + "~"
                + new_status + "~" + new_invoice + "~"
                + "~" + new_req_date;

        int line = Tools.locate(new_ship_id, ship_ids, 0, "AL");

        // A negative result from locate means no matching ship id; its magnitude is the sorted
        // insert position, so negating it gives where the new id and a zero quantity go, keeping
        // ship_ids and ship_qtys aligned.
        if (line < 0) // Insert if new ship date isn't found in lines
        {
            line *= -1;

            ship_ids.insert(line, new_ship_id);
            ship_qtys.insert(line, "0");
        }

        // cur_line records the line that received the quantity, whether it was found or newly
        // inserted.
        cur_line = Integer.toString(line);

        // When expired costing was authorized, the resulting ship id is kept so repricing can
        // target this line.
        if (this.repriceKeepCost) {
        	this.repriceShipId = new_ship_id;
        }

        // Update quantity on this ship date.
        long old_qty = Tools.uniLong(ship_qtys.get(line));

        // Quantity is added to whatever is already on a matching line, so callers zero the old
        // line's quantity first and pass the full quantity here; otherwise it would be counted
        // twice.
        ship_qtys.set(line, (old_qty + new_qty) + "");

        updateLine(data);
        
    }
}
