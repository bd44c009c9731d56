package com.obnedor.orderentry;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import javax.swing.event.ListSelectionListener;

/**
 * This class provides the code to modify the current shipquantity scheduled for
 * a shipstatus ledgergen.
 */
public class OEScheduleItem extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener, EditabilityVerifier,
      ListSelectionListener
{

   protected long uom_qty;
   protected long pack_qty; // unit of measure quantity
   protected Ledger order; // current order object
   protected String pack_alpha; // unit of measure
   protected String ldid; // ledger detail id
   protected String prod_id; // product id
   protected String current_host_date;
   protected ELabel order_qty_label; // label holding original order qty
   protected boolean authorized_pack;
   protected NumberInput open_qty_field; // current qty field
   protected EclipseTable ship_table; // table with ship information
   protected LedgerDetail ld_array; // ledgerdetail dvw for line
   protected EDynArray prd_br;
   protected String prd_control_type; // control type of product
   protected int change_row; // row table change applies to

   private String fieldName;

   protected String tag_type = "SCHED"; // indicates scheduling
   protected EDynArray ship_ids;
   protected EDynArray ship_qtys;
   protected String sv_tag_location = "";
   protected String sv_ship_type = "";
   protected long sv_tag_diff = 0;
   protected LedgerGen ledgerGen;

   private static final String CLASS_NAME = OEScheduleItem.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

   /**
    * Method updates the ship quantity with the passed value.
    * 
    * @param row
    *           the row within the table of the changed field
    * @param new_value
    *           the new ship quantity
    * @return boolean indicates if the update was successful
    */
   protected boolean updateShipQty(int row, String new_value)
   {
      LineData data = getLineData(row);
      long new_qty = Tools.uniLong(new_value);
      long order_qty = Tools.uniLong(order_qty_label.getText());
      String user = "";
      // Copies taken before any edit so the bid price check can compare the schedule before and
      // after this change.
      EDynArray old_ship_ids = new EDynArray(ship_ids);
      EDynArray old_ship_qtys = new EDynArray(ship_qtys);

      // Dividing as double makes the sign test hold for opposite signs without overflow; a zero
      // order quantity gives NaN or infinity, and NaN never tests below zero, so it passes this
      // check.
      if (new_qty / (double) order_qty < 0)
      {
         String error_prompt = "Ship quantity must be the same sign as the order quantity.";
         EclipseOptionPane.showErrorMessage("ShipQtyMagnitude", this, error_prompt);
         return false;
      }

      // Magnitudes are compared so that negative (return) lines get the same ceiling as positive
      // ones, e.g. ordering -10 rejects -12.
      if (Math.abs(new_qty) > Math.abs(order_qty))
      {
         String error_prompt = "Ship quantity cannot exceed the quantity ordered.";
         EclipseOptionPane.showErrorMessage("ShipQtyOverage", this, error_prompt);
         return false;
      }

      String br = data.getShipBranch();

      if (!(verifyShipBranch(br)))
         return false;

      if (Tools.uniBoolean(getProduct().getField(Product.LICENSE_FLAG)))
      {
         EclipseOptionPane.showErrorMessage("licenseError", this,
               "Cannot split the ship quantity on license products.");
         return false;
      }

      if (!(checkCutShipQty(new_qty, order_qty, br)))
         return false;

      // Test for the minimum package is done in base units: new_qty is in display units and
      // uom_qty converts it, e.g. 3 units times 12 is 36, which fails a minimum pack of 24.
      long minimum_pack = Tools.uniLong(prd_br.get(1));
      long test_ship = new_qty * uom_qty;
      authorized_pack = false;

      if (order.getMode().equals("S") && minimum_pack > 1 && (test_ship % minimum_pack != 0))
      {
         // The minimum is shown divided back by pack_qty, so a minimum of 24 with pack_qty 12
         // reads as 2 followed by pack_alpha.
         String prompt = "Ship below the minimum package quantity of " + minimum_pack / pack_qty + pack_alpha;
         user = OrderTools.isUserAuthorized(prompt, "SOE.PACKAGE.QTY", this, order);
         // An empty user name means authorization was refused or cancelled.
         if (user.equals(""))
            return false;
         authorized_pack = true;
      }

      String error_message = verifyPostAllowed(data);

      if (!(error_message.equals("")))
      {
         EclipseOptionPane.showErrorMessage("verifyPostAllowed", this, error_message);
         return false;
      }

      boolean tag_change_allowed = true;
      String shipType = data.getQuantityType();

      // A return type whose location carries a second caret field is tied to a return tag, which
      // must be broken before the quantity can move.
      if ((shipType.equals("R") || shipType.equals("F") || shipType.equals("O"))
            && !Tools.field(data.getLocation(), "^", 2).isEmpty())
      {
         String rMsg = "The Return Tag must be broken first to be able to change these ship quantities";
         EclipseOptionPane.showErrorMessage("NoChangeReturnTag", this, rMsg);
         return false;
      }

      // Tagged quantities switch tag_type to BREAK, so later processing in this pane treats the
      // change as breaking the tag; the flag stays set for the rest of this pane's life.
      if (shipType.equals("T"))
      {
         fieldName = "ShipQty";
         tag_type = "BREAK";
         boolean skipBreakReason = true;
         tag_change_allowed = verifyTagChangeAllowed(data, fieldName, new_qty, skipBreakReason, false);
      }

      // Only a reduction of a lot-assigned (pipe field present) stock line with control type D
      // warns; increases keep the lot.
      if (data.getQuantityType().equals("S") && prd_control_type.equals("D")
            && !Tools.field(data.getLocation(), "|", 2).equals("")
            && new_qty < (data.getShipQuantity() / uom_qty))
      {
         String error_prompt = "Splitting this quantity will lose the lot assignment.";
         int return_option = EclipseOptionPane.showConfirmDialog("SplitQtyLot", this, error_prompt,
               "Line Item Scheduling", 2, 3);

         // Any answer other than option 3 blocks the change without returning, so the required
         // date handling below still runs.
         if (return_option != 3)
            tag_change_allowed = false;
      }

      if (tag_change_allowed)
      {
         // Ship quantities are held in base units, so the stored value is divided by uom_qty
         // before comparing with the entered value.
         long qty_change = new_qty - (data.getShipQuantity() / uom_qty);
         long qty_change_effect = qty_change;

         // Save tag details only for tagged, pick-up, or negative-order lines; adjustLineQty and
         // later steps read these fields, and other lines must see them cleared.
         if (!data.getQuantityType().equals("T") && !data.getQuantityType().equals("P") && order_qty >= 0)
         {
            sv_tag_location = "";
            sv_tag_diff = 0;
            sv_ship_type = "";
         }
         else
         {
            // ship_ids and ship_qtys are one-based while table rows are zero-based, hence row + 1
            // throughout.
            sv_tag_location = Tools.field(ship_ids.get(row + 1), "~", 4);
            sv_tag_diff = ship_qtys.toLong(row + 1) - new_qty;
            sv_ship_type = data.getQuantityType();
         }

         qty_change_effect = adjustLineQty(data, row, qty_change, old_ship_ids);
         // A zero result from adjustLineQty means the adjustment could not be made, and nothing is
         // written.
         if (qty_change_effect == 0)
         {
            return false;
         }

         if ( !checkBidPriceExpiredAllowed(old_ship_ids, old_ship_qtys))
         {
            return false;  // dont allow if bid price expired
         }

         // Changes touching an invoiced gen (selected row or change row) need either an
         // availability authorization or a user confirmation, except for direct lines.
         if ((getLineData(ship_table.getSelectedRow()).getShipStatus().equals("I") || getLineData(change_row).getShipStatus().equals("I"))
               && !getLineData(change_row).getQuantityType().equals("D"))
         {
            EDynArray checkInvAvail = Tools.readControlRecord(getLineData(row).getShipBranch().toString(), "SOE.INV.AVAIL.CHECK",
                  false, false).getRecord();
            boolean needAuth = false;
            if (Tools.uniBoolean(checkInvAvail))
            {
               OESubroutine subr = new OESubroutine(order, "OE.CHECK.AVAIL", 11);
               try
               {
                  long qty_increase = 0L;
                  // The sign flips when the invoiced side is the change row rather than the
                  // selected row, since quantity moves from one to the other.
                  if (getLineData(ship_table.getSelectedRow()).getShipStatus().equals("I"))
                  {
                     qty_increase = qty_change;
                  }
                  else
                  {
                     qty_increase = -qty_change;
                  }
                  // If the ship qty is being increased
                  if (qty_increase > 0)
                  {
                     subr.setArg(0, order.getID());
                     subr.setArg(1, ledgerGen.getGen());
                     subr.setArg(2, ldid);
                     subr.setArg(6, qty_increase);
                     subr.setArg(7, true);
                     subr.call();
                     String avDate = subr.getArg(3);
                     // If the avDate is in the future
                     if (Integer.parseInt(avDate) > Integer.parseInt(ToolsDateTime.getHostDate()))
                     {
                        needAuth = true;
                     }
                  }
               }
               catch (Exception ex)
               {
                  LOGGER.error("Failed to complete call to subroutine OE.CHECK.AVAIL.", ex);
               }
            }
            if (needAuth)
            {
               String prompt = "Overcommit Inventory - On An Invoiced Gen";
               String upd_ok = OrderTools.isUserAuthorized(prompt, "OE.OVERCOMMIT.STOCK", this, order);
               if (upd_ok.equals(""))
               {
                  // Reloading discards edits made so far before cancelling.
                  retrieveData();
                  return false;
               }
            }
            else
            {
               EDynArray warningMsg = new EDynArray("This generation has already been invoiced.");

               warningMsg.append("Do you want to continue?");

               int action_ok = EclipseOptionPane.showConfirmDialog("WarningInvoiceUpdate", this, warningMsg, getTitle(),
                     5);

               // 6 is the yes answer of this confirm dialog.
               if (action_ok != 6)
               {
                  retrieveData();
                  return false;
               }
            }
         }

         // The adjustment's effect is folded back so the stored quantity matches what
         // adjustLineQty actually achieved rather than what was typed.
         qty_change += qty_change_effect;
         new_qty -= qty_change;
         // Stored back in base units.
         ship_qtys.set(row + 1, "" + (new_qty * uom_qty));

         // A direct entry gets an asterisk in tilde field 10 so it is recognised as changed.
         if (Tools.field(ship_ids.get(row + 1), "~", 3).equals("D"))
            ship_ids.set(row + 1, Tools.fieldStore(ship_ids.get(row + 1), '~', 10, 1, "*"));

         setACD(new_qty, new_value, 2, row);

         // The old location is saved in field 14 only for non-direct entries that have a location.
         boolean ship_id_ok = !Tools.field(ship_ids.get(row + 1), "~", 3).equals("D")
               && !Tools.field(ship_ids.get(row + 1), "~", 4).equals("");

         if (ship_id_ok)
         {
            String old_loc = Tools.field(ship_ids.get(row + 1), "~", 3) + "|"
                  + Tools.field(ship_ids.get(row + 1), "~", 4);
            old_loc = "|" + old_loc;
            String val = Tools.fieldStore(ship_ids.get(row + 1), '~', 14, 1, old_loc);
            ship_ids.set(row + 1, val);
         }

         if (order.isDTSPurchaseOrder())
         {
            // Direct through stock purchase orders must keep quantities consistent with their
            // sales order; on failure the screen is reloaded to undo the partial edits.
            if ( !isDTSPOQtyOk(ship_qtys))
            {
               retrieveData();
               return false;
            }
         }

         updateLine(data);
      }
      EDynArray checkReqDate = Tools.readControlRecord("CHK.REQ.DT");
      boolean mirrorDates = OrderTools.getMirrorShipRequireDate(order, "");
      
      // When ship and required dates are mirrored, the required date is copied instead of offering
      // to edit it; this runs even when the tag change was refused.
      if (checkReqDate != null && checkReqDate.toBoolean() && !mirrorDates)
      {
         String message = "Ship Dates have changed, edit Required Dates?";
         int ret = EclipseOptionPane.showConfirmDialog("Required Date", this, message, "Required Date",
               5, 2);
         
         if ( ret == 6)
         {
            ship_table.requestFocus();
            ship_table.selectCellAt(ship_table.getSelectedRow(), 1);
         }
      }
      else if(mirrorDates)
      {
         data.setRequireDate(data.getShipDate());
      }

      return tag_change_allowed;
   }

   /**
    * Method update the status of the selected row to the passed value
    * 
    * @param row
    *           the row within the table of the changed field
    * @param new_status
    *           the new shipstatus value
    * @return boolean indicates if the update was successful
    */
   protected boolean updateShipStatus(int row, String new_status)
   {
      LineData data = getLineData(row);
      boolean invalid_stat = false;
      EDynArray old_ship_ids = new EDynArray(ship_ids);
      EDynArray old_ship_qtys = new EDynArray(ship_qtys);

      fieldName = "Status";

      Entity bt_entity = new Entity(order.getEField(Ledger.BILL_TO_ENTITY).toString());

      try
      {
         OESubroutine check_stat = new OESubroutine(order.getID(), "OE.STATUS.CONV", 7);
         check_stat.setArg(0, order.getID());
         check_stat.setArg(1, "" + order.getGen());
         check_stat.setArg(2, new_status);
         check_stat.call();
         // Argument 4 flags a status the conversion routine rejects; if the call throws, the
         // status is treated as valid.
         invalid_stat = Tools.uniBoolean(check_stat.getArg(4));
      }
      catch (SessionException e)
      {
         final String msg = "Error encountered while calling OE.STATUS.CONV.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }

      // I, T and R cannot be chosen here, S is refused in mode T, and P is refused on export-only
      // orders.
      if (invalid_stat || new_status.equals("I") || new_status.equals("T") || new_status.equals("R")
         || (new_status.equals("S") && order.getMode().equals("T"))
         || (new_status.equals("P") && order.getField(Ledger.EXPORT_ONLY).equals("1")))
      {
         Toolkit.getDefaultToolkit().beep();
         return false;
      }

      // Always true here because an invalid status returned above.
      if (!invalid_stat)
      {
         // Moving a discontinued product off backorder in sales mode needs authorization when the
         // routine returns a prompt; an empty prompt means no check is needed.
         if (order.getMode().equals("S") && data.getShipStatus().equals("B") && !new_status.equals("B")
               && !new_status.equals("X") && isDiscontinued(data))
         {
            try
            {
               OESubroutine check_delete = new OESubroutine(order, "OE.CHK.DEL.PROD", 5);
               check_delete.setArg(0, getProduct().getID());
               check_delete.setArg(1, data.getShipGen());
               check_delete.setArg(2, data.getShipBranch());
               check_delete.call();

               String prompt = check_delete.getArg(4);
               if ( !prompt.isEmpty())
               {
                  String user = OrderTools.isUserAuthorized(prompt, "OE.PRODUCT.USE.DISCONTD", this, order);

                  if (user.equals(""))
                     return false;
               }
            }
            catch (SessionException e)
            {
               final String msg = "There was an error checking discontinued products.";
               String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
               LOGGER.error(msg, e, addlInfo);
            }
         }

         if (new_status.equals("K"))
         {
            // Reselecting K on a line already in K is silently refused; any other line is told to
            // use the dedicated screen.
            if ( !data.getShipStatus().equals("K"))
            {
               String err_msg = "Use Direct Through Stock Detail screen to change status to Direct Through Stock!";
               EclipseOptionPane.showErrorMessage("DTSstatus", this, err_msg);
            }
            return false;
         }

         if (new_status.equals("X") && order.isDTSPurchaseOrder() && !order.isJMDTSPurchaseOrder())
         {
            String err_msg = "Cannot cancel a Direct Through Stock Purchase Order.\n";
            err_msg = err_msg + "Cancel the Direct Through Stock Sales Order instead.";
            EclipseOptionPane.showErrorMessage("DTSPOCancel", this, err_msg, getTitle());
            return false;
         }

         // Entering cancel, direct or backorder from an active status in sales mode must pass the
         // PIL check.
         if (order.getMode().equals("S")
               && (new_status.equals("X") || new_status.equals("D") || new_status.equals("B"))
               && !data.getShipStatus().equals("D") && !data.getShipStatus().equals("X")
               && !data.getShipStatus().equals("B"))
         {
            boolean pils_ok = checkPILs();
            if ( !pils_ok)
               return false;
         }

         // Reactivating a backordered or cancelled sales line rechecks PILs and invoice factors,
         // since it will ship again.
         if (order.getMode().equals("S") && (data.getShipStatus().equals("B") || data.getShipStatus().equals("X"))
               && !new_status.equals("X") && !new_status.equals("B"))
         {
            boolean pils_ok = checkPILs(true);
            if ( !pils_ok)
               return false;

            boolean invFacOk = checkInvFac();
            if ( !invFacOk)
               return false;
         }

         // Reactivating also rechecks credit; a full credit hold (field 1,12) blocks outright
         // unless cancelling, otherwise an override is asked for.
         if ((data.getShipStatus().equals("B") || data.getShipStatus().equals("X"))
               && !new_status.equals("B"))
         {
            try
            {
               OESubroutine subr = new OESubroutine(order.getID(), "OE.CHECK.CREDIT.RELEASE", 7);
               subr.setArg(0, order.getID());
               subr.setArg(1, "" + order.getGen());
               subr.setArg(2, "" + order.getQSign());
               subr.call();
               boolean oe_ok = Tools.uniBoolean(subr.getArg(6));
               if ( !oe_ok)
               {
                  if (Tools.uniBoolean(bt_entity.getField(Entity.CREDIT_INFO).get(1, 12)) && !new_status.equals("X"))
                  {
                     String nooe_msg = "This customer has been placed on Credit Hold.\n \nThe order can not be processed until the credit hold is lifted.";
                     EclipseOptionPane.showErrorMessage("TotalCreditHold", this, nooe_msg);
                     return false;
                  }
                  String auth_prompt = "allow order entry";
                  String auth_key = "SOE.CREDIT.RELEASE";
                  String user = OrderTools.isUserAuthorized(auth_prompt, auth_key, this, order);
                  if (user.equals(""))
                  {
                     auth_prompt = "No order entry allowed.";
                     EclipseOptionPane.showErrorMessage("AllowOrderEntry", this, auth_prompt);
                     return false;
                  }
               }
            }
            catch (SessionException e)
            {
               final String msg = "encountered while calling OE.CHECK.CREDIT.RELEASE.";
               String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
               LOGGER.error(msg, e, addlInfo);
            }
         }

         // Product limits are checked whenever a sales line leaves an inactive status for an
         // active one.
         if (order.getMode().equals("S")
               && (data.getShipStatus().equals("B") || data.getShipStatus().equals("D") || data.getShipStatus().equals(
                  "X")) && !new_status.equals("B") && !new_status.equals("D")
               && !new_status.equals("X"))
         {
            try
            {
               OESubroutine subr = new OESubroutine(order.getID(), "OE.CHK.PROD.LIMITS", 15);
               subr.setArg(0, order.getID());
               subr.setArg(1, "" + order.getGen());
               subr.setArg(2, prod_id);
               subr.setArg(3, Integer.parseInt(open_qty_field.getID()));
               subr.setArg(4, ldid);
               subr.setArg(14, new_status);
               subr.call();
               boolean limitMsgFlag = Tools.uniBoolean(subr.getArg(10));
               if (limitMsgFlag == true)
               {
                  EDynArray prodLimitAct = new EDynArray(subr.getArg(8));
                  String key = prodLimitAct.get(1, 2).toString();
                  String detail = prodLimitAct.get(1, 4).toString();
                  boolean actionOk = !(OrderTools.isUserAuthorized(detail, key, this, order)).equals("");
                  if ( !actionOk)
                     return false;
               }
            }
            catch (SessionException e)
            {
               final String msg = "encountered while calling OE.CHK.PROD.LIMITS.";
               String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
               LOGGER.error(msg, e, addlInfo);
            }
         }

         if (new_status.equals("P") && !data.getShipDate().equals(current_host_date))
         {
            String date_error = "Shipdate must be today for a pick up now.";
            EclipseOptionPane.showErrorMessage("PickUpNowShipdate", this, date_error);
            return false;
         }

         // With nothing scheduled only the status in tilde field 5 changes; no gen is looked up or
         // line inserted.
         if (data.getShipQuantity() == 0)
         {
            EDynArray temp_id = ship_ids.get(row + 1);
            ship_ids.set(row + 1, Tools.fieldStore(temp_id, '~', 5, 1, new_status));
            return true;
         }

         int change_gen = 0;

         if (!new_status.equals(""))
         {
            String ship_via = order.getField(Ledger.SHIP_VIA);
            change_gen = findGen(ship_via, data.getShipDate(), data.getShipBranch(), data.getShipStatus(), data.getLocation());
         }

         // A gen of 0 means no matching scheduled gen was found for this row.
         if (change_gen == 0 || data.getShipQuantity() == 0)
         {
            String ship_error = "No current ship quantity to change.";
            EclipseOptionPane.showErrorMessage("NoShipQtyToChange", this, ship_error);
            return false;
         }
         String shipType = data.getQuantityType();
         boolean isReturnTag = false;

         if ((shipType.equals("R") || shipType.equals("F") || shipType.equals("O"))
               && !Tools.field(data.getLocation(), "^", 2).isEmpty())
            isReturnTag = true;

         // Cancelling, backordering or moving to direct from a tag must break the tag first.
         if ((shipType.equals("T") || isReturnTag)
               && (new_status.equals("D") || new_status.equals("X") || new_status.equals("B")))
         {
            tag_type = "BREAK";

            if ( !(verifyTagChangeAllowed(data, fieldName, 0, false, isReturnTag)))
               return false;
         }

         // Leaving direct drops the direct location and returns the line to stock.
         if (data.getShipStatus().equals("D"))
         {
            data.setQuantityType("S");
            data.setLocation("");
         }

         if (new_status.equals("D")) // split off new gen to receive inventory
         {

            try
            {
               // Direct status needs its own gen; order gen is switched to it temporarily and
               // restored on every path through this block.
               OESubroutine create_gen = new OESubroutine(order, "JAVA.OE.CREATE.NEW.GEN", 12);

               create_gen.setArg(1, order.getID());
               create_gen.setArg(2, new_status);
               create_gen.setArg(3, data.getShipDate());
               create_gen.setArg(4, data.getShipBranch());
               create_gen.setArg(5, "" + order.getGen());

               create_gen.call();

               int new_gen = Tools.uniInt(create_gen.getArg(0));

               int orig_gen = order.getGen();
               order.setGen(new_gen);

               boolean change_ok = OrderTools.changeModeToDirect(this, order, "", 0, false);

               // Declined direct change removes the new gen so no empty gen is left.
               if ( !change_ok) // if no change to direct then delete this gen
               {
                  OESubroutine subr = new OESubroutine(order, "OE.DEL.GEN", 3);

                  subr.setArg(0, order.getID());
                  subr.setArg(1, "" + new_gen);

                  subr.call();
                  order.setGen(orig_gen);
                  return false;
               }

               // update the branch tag for the new direct gen
               OESubroutine updateDirLdid = new OESubroutine(order,"OE.CREATE.DIRECT.UPD.LDID",9, true, ldid);
               updateDirLdid.setArg(0, ldid);
               updateDirLdid.setArg(1, order.getID());
               updateDirLdid.setArg(2, "" + new_gen);
               updateDirLdid.setArg(4, order.getQSign());
               updateDirLdid.setArg(5, "" + new_gen);
               updateDirLdid.setArg(6, "" + new_gen);
               updateDirLdid.call();

               LedgerDetail led_det = LedgerDetail.readLedgerDetail(order.getID(), ldid);
               ld_array.setRec(led_det.getLDArray()); // get array with changes from subroutine

               // The product entity is read from the gen after the new one.
               int y_gen = new_gen + 1;
               data.setLocation(order.getField(Ledger.PRODUCT_ENTITY, y_gen));
               data.setQuantityType("D");
               order.setGen(orig_gen);
            }
            catch (SessionException e)
            {
               final String msg = "Error encountered while calling OE.CREATE.NEW.GEN.";
               String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
               LOGGER.error(msg, e, addlInfo);
            }
         }

         if (new_status.equals("B"))
         {
            data.setQuantityType("S");
            data.setLocation("");
         }

         if (new_status.equals("X"))
         {
            String order_comment = "Canceled open shipdate : "
                  + ToolsDateTime.convertEclipseDate(order.getField(Ledger.SHIP_DATE));

            OrderTools.addComment(order, order_comment, "" + order.getGen());
            data.setLocation("");
         }

         // The row's quantity is zeroed because insertLine moves it to a new line with the new
         // status.
         ship_qtys.set(row + 1, "0");

         if (!(checkBidPriceExpiredAllowed(old_ship_ids, old_ship_qtys)))
            return false;

         long internal_date = Tools.uniLong(data.getShipDate());
         String new_date = data.getShipDate();

         // Values above 99999 are treated as a typed date rather than an internal one, so a valid
         // ship date must be entered.
         if (internal_date > 99999) // actual mm/dd/yy date - must be ship date field
         {
            String prompt = "Enter a valid shipdate";
            DateInput ship_date_input = new DateInput("");
            ship_date_input.setPreferredWidth(10);
            EDynArray date_value = EclipseOptionPane.showInputDialog("ValidShipdate", this, prompt, ship_date_input,
                  "Line Item Scheduling");

            new_date = (date_value.get(1, 1, 1)).toString();
            if (new_date.equals(""))
               return false;
         }

         // Tag id is the first dot field, cut to after the caret when one is present; it is not
         // used further in this method.
         String tagId = "";
         if (data.getTagOrderID() != null)
         {
            tagId = Tools.field(data.getTagOrderID(), ".", 1);
         }
         if (tagId.indexOf('^') >= 0)
         {
            tagId = Tools.field(tagId, "^", 2);
         }

         setACD(data.getShipQuantity(), new_status, 3, row);

         insertLine(data, new_date, data.getShipBranch(), data.getQuantityType(), data.getLocation(), new_status,
               data.getShipInvoice(), data.getRequireDate(), data.getShipQuantity());
      }
      return true;
   }
   
}
