package com.obnedor.files;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OEActionManager;
import com.obnedor.orderentry.OEProcessingDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OEVars;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The LedgerGen class contains all of the information
 * about a ledger, such as ledger record data, bill-to and
 * ship-to customers, and line item records.
 */
public class LedgerGen  implements ChangeListener {

   /**
    * Contructor.
    *
    * @param   ledger               Ledger object.
    * @param   ldids                Array containing line item IDs.
    * @param   line_items           Array containing line item data.
    * @param   line_item_addl       Array containing line item additional fields.
    * @param   line_item_upd        Array containing line item prompts.
    * @param   line_item_upd_stamps Array containing line item time stamps.
    * @param   line_item_flags      Array containing line item flags.
    * @param   line_item_prev_focus Array containing line item focus settings.
    * @param   bt_entity            Bill-to Entity object.
    * @param   st_entity            Ship-to Entity object.
    * @param   oe_view              Order Entry View object.
    * @param   filter_active_prd    An active products filter is on.
    * @param   zone_required        Zone required.
    * @param   use_idw              Use IDW.
    * @param   no_oe_ovrd           No order Entry override.
    * @param   credit_message       Message about the ordering customer's credit in some situations, 
    *                               such as when credit hold is set.
    * @param   oe_state             Order Entry state values: "this.oe_state" from the subroutine.
    * @param   no_qty_chnge         Don't allow quantity change.
    * @param   li_validations       Array containing line item fields with validations.
    * @param   ap_var_ids           Accounts payable vendor IDs.
    * @param   reload_lines         Should the line items be reloaded.
    * @param   credit_settings_message Message about the ordering customer's credit limit settings.
    * @param   showImg              Show product images.
    */
   private LedgerGen(
         Ledger      ledger,
         EDynArray   ldids,
         EDynArray   line_items,
         EDynArray   line_item_addl,
         EDynArray   line_item_upd,         
         EDynArray   line_item_upd_stamps,
         EDynArray   line_item_flags,
         EDynArray   line_item_prev_focus,
         Entity      bt_entity,
         Entity      st_entity,
         OEView      oe_view,
         boolean     filter_active_prd,
         boolean     zone_required,
         boolean     use_idw,
         boolean     no_oe_ovrd,
         String      credit_message,
         EDynArray   oe_state,
         EDynArray   no_qty_chnge,
         EDynArray   li_validations,
         EDynArray   ap_var_ids,
         boolean     reload_lines,
         String      credit_settings_message,
         boolean     showImg) {

      this.ledger = ledger;

      this.line_item_ids = ldids;
      this.line_items = line_items;
      this.line_item_addl = line_item_addl;
      this.line_item_upd = line_item_upd;
      this.line_item_upd_stamps = line_item_upd_stamps;
      this.line_item_flags = line_item_flags;
      this.line_item_prev_focus = line_item_prev_focus;
      this.line_item_validations = li_validations;

      this.bt_entity = bt_entity;
      this.st_entity = st_entity;
      this.oe_view = oe_view;

      this.filter_active_prd = filter_active_prd;
      this.zone_required     = zone_required;
      this.use_idw           = use_idw;
      this.no_oe_ovrd        = no_oe_ovrd;
      this.credit_message = credit_message;
      this.credit_settings_message = credit_settings_message;
      this.oe_state = oe_state;
      this.li_no_qty_chng = no_qty_chnge;
      this.ap_var_ids = ap_var_ids;
      this.showImg = showImg;

      // The OE state is used to decide whether Warehouse in Process
      // is on, so it must never be null.
      if (this.oe_state == null) {
         this.oe_state = new EDynArray();
      }

      this.ledger_upd_after_li_download = false;
      // Registering as a listener is what lets later ledger edits set the download flag through
      // stateChanged.
      ledger.addChangeListener(this);

      // Retrieve the line items immediately.
      if (reload_lines) {
         downloadLineItemInfo(null, oe_view.getID(), true, true);
      }
   }


   /**
    * Creates a LedgerGen object.
    *
    * @param   oid                  Order ID.
    * @param   gen                  Order generation.
    * @param   view_only            View only (no order editing allowed).
    * @param   new_item             Is it a new ledger item.
    * @param   view_id              OEView ID.
    * @param   price_key            Price key.
    * @param   qty_key              Quantity key.
    * @param   no_qty_chng          Don't allow quantity change.
    * @param   led_rec              Ledger record.
    * @param   view_data            OEView data.
    * @param   bt_entity            Bill-to Entity object.
    * @param   st_entity            Ship-to Entity object.
    * @param   misc_data            Miscellaneous data-- filter_active_prd, zone_required,
    *                               use_idw, no_oe_ovrd, credit_message, edit_closed_period,
    *                               credit settings message.
    * @param   ledger_gen           LedgerGen object (or null to create a new one)
    * @param   oe_state             Order Entry state values: "this.oe_state" from the subroutine.
    * @param   ap_var_ids           Variable id AP vendor records.
    * @param   reload_lines         Should the line items be reloaded.
    * @param   showImg              Show product images.
    * @return  LedgerGen            Ledger Generator for this ledger.
    */
   private static LedgerGen createLedgerGen(
         String    oid,
         int       gen,
         boolean   view_only,
         boolean   new_item,
         String    view_id,
         String    price_key,
         String    qty_key,
         String    no_qty_chng,
         EDynArray led_rec,
         EDynArray view_data,
         Entity    bt_entity,
         Entity    st_entity,
         EDynArray misc_data,
         LedgerGen ledger_gen,
         EDynArray oe_state,
         EDynArray ap_var_ids,
         boolean   reload_lines,
         boolean   showImg) {

      // misc_data positions: 1 filter active, 2 zone required, 3 IDW, 4 no-OE override, 5 credit
      // message, 6 edit closed period, 7 credit settings message.
      boolean    filter_active_prd = Tools.uniBoolean(misc_data.get(1));
      boolean    zone_required     = Tools.uniBoolean(misc_data.get(2));
      boolean    use_idw           = Tools.uniBoolean(misc_data.get(3));
      boolean    no_oe_ovrd        = Tools.uniBoolean(misc_data.get(4));
      String     credit_message    = Tools.raise(misc_data.get(5));
      
      String     credit_settings_msg    = Tools.raise(misc_data.get(7));
      
      boolean    edit_closed_period = Tools.uniBoolean(misc_data.get(6));


      // view_data positions: 1 view entity, 2 updatable, 3 data, 4 additional, 5 IDs, 6 stamps, 7
      // flags, 8 validations. IDs are used as given and stamps are copied without raising; the
      // others are raised one level.
      EDynArray  ve_data = new EDynArray(Tools.raise(view_data.get(1)));
      EDynArray  li_upd  = new EDynArray(Tools.raise(view_data.get(2)));
      EDynArray  li_data = new EDynArray(Tools.raise(view_data.get(3)));
      EDynArray  li_addl = new EDynArray(Tools.raise(view_data.get(4)));
      EDynArray  li_ids  = view_data.get(5);
      EDynArray  li_stmps = new EDynArray(view_data.get(6));
      EDynArray  li_flags = new EDynArray(Tools.raise(view_data.get(7)));
      
      EDynArray  li_validations = new EDynArray(Tools.raise(view_data.get(8)));

      EDynArray  li_prevent = new EDynArray(Tools.raise(ve_data.get(OEView.PREVENT_FOCUS)));
      EDynArray  temp_no_qty_chng = new EDynArray(Tools.raise(no_qty_chng));
      
      // if the order is locked by whse in process then we won't allow item maint,
      // so clear the updatable and additional line item data
      if (oe_state != null && oe_state.get(35).equals("1")) {
         // Emptying these two arrays is what blocks line editing. The line data, IDs and stamps
         // are still passed on so the lines can be shown.
         li_upd = new EDynArray("");
         li_addl = new EDynArray("");
      }

      // A new generator is built only when none is passed in. Otherwise the existing one is
      // refilled in place, so that references held by callers stay valid.
      if (ledger_gen == null) {
         OEView     oe_view           = new OEView(view_id, ve_data);
         Ledger     ledger            = new Ledger(oid, gen, led_rec, new_item, view_only);
         
         ledger.setPriceKeys(price_key, qty_key);
         ledger.setEditClosedPeriod(edit_closed_period);
         return (new LedgerGen(
                    ledger,
                    li_ids,
                    li_data,
                    li_addl,
                    li_upd,
                    li_stmps,
                    li_flags,
                    li_prevent,
                    bt_entity,
                    st_entity,
                    oe_view,
                    filter_active_prd,
                    zone_required,
                    use_idw,
                    no_oe_ovrd,
                    credit_message,
                    oe_state,
                    temp_no_qty_chng,
                    li_validations,
                    ap_var_ids,
                    reload_lines,
                    credit_settings_msg,
                    showImg));
      } else {
         ledger_gen.oe_view.setValue(view_id, ve_data, false, true);
         ledger_gen.ledger.setValue(oid, led_rec, new_item, view_only);
         ledger_gen.ledger.setGen(gen);
         // When refilling, the ledger checks for images for the new ID and generation.
         // Constructing a new Ledger does not make this call here.
         ledger_gen.ledger.checkForImages(oid,gen);
         ledger_gen.ledger.setPriceKeys(price_key, qty_key);
         ledger_gen.ledger.setEditClosedPeriod(edit_closed_period);
         ledger_gen.li_no_qty_chng = temp_no_qty_chng;
         ledger_gen.line_item_ids = li_ids;
         ledger_gen.line_items = li_data;
         ledger_gen.line_item_addl = li_addl;
         ledger_gen.line_item_upd = li_upd;
         ledger_gen.line_item_upd_stamps = li_stmps;
         ledger_gen.line_item_flags = li_flags;
         ledger_gen.line_item_validations = li_validations;
         ledger_gen.line_item_prev_focus = li_prevent;
         ledger_gen.bt_entity = bt_entity;
         ledger_gen.st_entity = st_entity;
         ledger_gen.filter_active_prd = filter_active_prd;
         ledger_gen.zone_required = zone_required;
         ledger_gen.use_idw = use_idw;
         ledger_gen.no_oe_ovrd = no_oe_ovrd;
         ledger_gen.credit_message = credit_message;
         ledger_gen.credit_settings_message = credit_settings_msg;
         // When refilling, the OE state is assigned as given and is not replaced when null, unlike
         // in the constructor.
         ledger_gen.oe_state = oe_state;
         ledger_gen.ap_var_ids = ap_var_ids;
         
         // A refill downloads the lines for the requested view ID. A new generator downloads them
         // for its OE view's ID.
         if (reload_lines) {
            ledger_gen.downloadLineItemInfo(null, view_id, true, true);
         }
                 
         return (ledger_gen);
      }
   }


   /**
    * Creates a new order.
    *
    * @param   parent               Parent window.
    * @param   mode                 Order mode.
    * @param   price_br             Pricing branch.
    * @param   bt_cn                Bill-to customer number.
    * @param   st_cn                Ship-to customer number.
    * @param   gl_source            GL source.
    * @param   req_date             Required date.
    * @param   ship_date            Ship date.
    * @return  LedgerGen            Ledger Generator for this ledger, or null if not created.
    */
   public static LedgerGen createNewOrder(
         ContentPane parent,
         String      mode,
         String      price_br,
         String      bt_cn,
         String      st_cn,
         String      gl_source,
         String      req_date,
         String      ship_date) {

      // The pricing branch is also used as the receiving branch, and the order ID is passed as
      // null.
      return (createNewOrder(
                 parent,
                 mode,
                 price_br,
                 price_br,
                 bt_cn,
                 st_cn,
                 gl_source,
                 req_date,
                 ship_date,
                 null,            // responses
                 null,            // pre-defined ORD_ID -- may be null
                 "",
                 false));
         
   }
   /**
    * Creates a new order.
    *
    * @param   parent               Parent window.
    * @param   mode                 Order mode.
    * @param   price_br             Pricing branch.
    * @param   recv_br              Receiving branch.
    * @param   bt_cn                Bill-to customer number.
    * @param   st_cn                Ship-to customer number.
    * @param   gl_source            GL source.
    * @param   req_date             Required date.
    * @param   ship_date            Ship date.
    * @return  LedgerGen            Ledger Generator for this ledger, or null if not created.
    */
   public static LedgerGen createNewOrder(
         ContentPane parent,
         String      mode,
         String      price_br,
         String      recv_br,
         String      bt_cn,
         String      st_cn,
         String      gl_source,
         String      req_date,
         String      ship_date) {

      // This overload passes an empty order ID, where the shorter one passes null. Both are sent
      // to the subroutine as empty.
      return (createNewOrder(
                 parent,
                 mode,
                 price_br,
                 recv_br,
                 bt_cn,
                 st_cn,
                 gl_source,
                 req_date,
                 ship_date,
                 null,            // responses
                 "",            // pre-defined ORD_ID -- may be null
                 "",
                 false));
   }
      
   /**
    * Creates a new order.
    *
    * @param   parent               Parent window.
    * @param   mode                 Order mode.
    * @param   price_br             Pricing branch.
    * @param   recv_br              Receiving branch.
    * @param   bt_cn                Bill-to customer number.
    * @param   st_cn                Ship-to customer number.
    * @param   gl_source            GL source.
    * @param   req_date             Required date.
    * @param   ship_date            Ship date.
    * @return  LedgerGen            Ledger Generator for this ledger, or null if not created.
    */
   public static LedgerGen createNewOrder(
         ContentPane parent,
         String      mode,
         String      price_br,
         String      recv_br,
         String      bt_cn,
         String      st_cn,
         String      gl_source,
         String      req_date,
         String      ship_date,
         EDynArray   resps,
         String      ord_id,     // may be null
         String      orderedBy, 
         boolean     post_entry) {
      
      // No ship branch is given, consignment prompting is on, and the status is empty.
      return createNewOrder (
            parent,
            mode,
            price_br,
            recv_br,
            "",     // ship branch
            bt_cn,
            st_cn,
            gl_source,
            req_date,
            ship_date,
            resps,
            ord_id,
            orderedBy,
            post_entry,
            true,
            "") ;
   }

   /**
    * Creates a new order.
    *
    * @param   parent               Parent window.
    * @param   mode                 Order mode.
    * @param   price_br             Pricing branch.
    * @param   bt_cn                Bill-to customer number.
    * @param   st_cn                Ship-to customer number.
    * @param   gl_source            GL source.
    * @param   req_date             Required date.
    * @param   ship_date            Ship date.
    * @param   isBid                Is it a bid.
    * @param   showImg              Show product images.
    * @return  LedgerGen            Ledger Generator for this ledger, or null if not created.
    */
   public static LedgerGen createNewOrder(
         ContentPane parent,
         String      mode,
         String      price_br,
         String      recv_br,
         String      ship_br,
         String      bt_cn,
         String      st_cn,
         String      gl_source,
         String      req_date,
         String      ship_date,
         EDynArray   resps,
         String      ord_id,     // may be null
         String      orderedBy,
         boolean     post_entry,
         boolean     isBid,
         boolean     showImg) {

      
      return createNewOrder(
            parent, 
            mode, 
            price_br, 
            recv_br, 
            ship_br, 
            bt_cn, 
            st_cn, 
            gl_source, 
            req_date, 
            ship_date, 
            resps, 
            ord_id, 
            orderedBy,
            post_entry, 
            true, 
            "", 
            isBid,
            showImg);
   }

   /**
    * Creates a new order.
    *
    * @param   parent               Parent window.
    * @param   mode                 Order mode.
    * @param   price_br             Pricing branch.
    * @param   bt_cn                Bill-to customer number.
    * @param   st_cn                Ship-to customer number.
    * @param   gl_source            GL source.
    * @param   req_date             Required date.
    * @param   ship_date            Ship date.
    * @param   promptForConsign     Prompt for consignment options.
    * @param   status               Status.
    * @return  LedgerGen            Ledger Generator for this ledger, or null if not created.
    */
   public static LedgerGen createNewOrder(
         ContentPane parent,
         String      mode,
         String      price_br,
         String      recv_br,
         String      ship_br,
         String      bt_cn,
         String      st_cn,
         String      gl_source,
         String      req_date,
         String      ship_date,
         EDynArray   resps,
         String      ord_id,     // may be null
         String      orderedBy,
         boolean     post_entry,
         boolean     promptForConsign,
         String      status) {

      // isBid and showImg are both false on this path.
      return createNewOrder(
            parent, 
            mode, 
            price_br, 
            recv_br, 
            ship_br, 
            bt_cn, 
            st_cn, 
            gl_source, 
            req_date, 
            ship_date, 
            resps, 
            ord_id, 
            orderedBy,
            post_entry, 
            promptForConsign, 
            status, 
            false,
            false);
   }
   // *****************************************************************************************
   /** Creates a new order.
    * JAVA.LEDGER.CREATE.NEW.
    *
    * @param   parent         parent window.
    * @param   mode           order mode.
    * @param   price_br       pricing branch.
    * @param   bt_cn          bill-to customer number.
    * @param   st_cn          ship-to customer number.
    * @param   gl_source      GL source.
    * @param   req_date       requested ship date.
    * @param   ship_date      shipping date.
    * @param   resps          action responses.
    * @param   ord_id         a pre-defined ORD_ID -- may be null
    * @param   status         status.
    * @return  ledger gen.    a ledger gen, or null if not created.
    * *****************************************************************************************
    */
   public static LedgerGen createNewOrder(
         ContentPane parent,
         String      mode,
         String      price_br,
         String      recv_br,
         String      ship_br,
         String      bt_cn,
         String      st_cn,
         String      gl_source,
         String      req_date,
         String      ship_date,
         EDynArray   resps,
         String      ord_id,     // may be null
         String      orderedBy,
         boolean     post_entry, 
         boolean     prompt_for_consign, 
         String      status,
         boolean     isBid,
         boolean     showImg) {

      try {

         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("creating new order: ord_id: " + ord_id);
         }
         // A non-empty, truthy shipping branch is appended to the pricing branch after the same
         // mark character that the subroutine listener turns into newlines. The subroutine
         // therefore receives both branches in argument 1.
         if (Tools.uniBoolean(ship_br)) {
            price_br = price_br + "\u00fe" + ship_br;  // the shipping branch follows the pricing branch
         }
         // The mode is required: an empty mode returns null before any subroutine call, and a null
         // mode would throw here.
         if (mode.isEmpty()) {
            EclipseOptionPane.showErrorMessage(
                  "noMode", parent,
                  "No Order Mode was specified.");
            return null;
         }

         EclipseSubroutine subr = new EclipseSubroutine(
                                         "JAVA.LEDGER.CREATE.NEW",
                                         29);
         subr.setArg(0, mode);
         subr.setArg(1, price_br);
         subr.setArg(2, recv_br);
         subr.setArg(3, bt_cn);
         subr.setArg(4, st_cn);
         subr.setArg(5, gl_source);
         subr.setArg(6, req_date);
         subr.setArg(7, ship_date);
         // A null response list or order ID is sent as an empty string.
         subr.setArg(19, resps == null ? "" : resps.toString());
         subr.setArg(24, ord_id == null ? "" : ord_id);
         subr.setArg(26, post_entry);
         subr.setArg(25, orderedBy);
         subr.setArg(27, status);
         subr.setArg(28, isBid);
         subr.call();

         String  oid = subr.getArg(8);

         boolean    action_flag = Tools.uniBoolean(subr.getArg(17));
         EDynArray  actions = new EDynArray(subr.getArg(18));
         resps    = new EDynArray(subr.getArg(19));
         boolean    abort       = Tools.uniBoolean(subr.getArg(20));
         // Argument 24 is read back so that the recursive call keeps the ID that was assigned, and
         // does not create a second order.
         ord_id = subr.getArg(24);  // if passed in, otherwise newly assigned
         
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("creating new order: oid: " + oid + ", ord_id: " + ord_id);
         }
         boolean totalCreditHold = false;
         // A total credit hold doesn't abort; the ledger is still
         // returned and flagged with the credit message.
         if (resps.locate("TOTAL.CREDIT.HOLD", 1, 1) > 0) {
            totalCreditHold = true;
         }
         
         // Need to check in conjunction with the bill-to
         // and see if it is allowed to create new or not.
         if (abort) {
            Entity bt_ent = new Entity(bt_cn);
            String nooe_msg = "No Order Entry Allowed !!!";
            //check if the bill-to customer is on credit hold
            if (mode.equals("S") && 
                Tools.uniBoolean(bt_ent.getField(Entity.CREDIT_INFO).get(1,12)) && 
               !Tools.uniBoolean(bt_ent.getField(Entity.CREDIT_INFO).get(1,5))   ) {
               nooe_msg = "This customer has been placed on Credit Hold.\n \n"
                     + "No further orders can be processed until the credit hold "
                     + "is lifted.";
            }
            if (mode.equals("R")) {
               nooe_msg = "No Rental Entry Allowed !!!";
            }
            EclipseOptionPane.showErrorMessage(
                  "error1", parent,
                  nooe_msg);

            // Delete the order if an ID was already assigned.
            if (!oid.isEmpty()) {
               deleteOrder(parent, oid);
            }
            return (null);
         }

         // When actions come back, they are answered and creation starts over with the responses.
         // Only when the user aborts and then confirms the delete with answer code 6 does the
         // method return null; any other answer carries on with the new call.
         if (action_flag) {
            // Use ActionManager to display the actions as usual.
            abort = ActionManager.displayActions(parent, actions, resps);
            if (abort) {

               String message = "Do you want to delete this order?";
               String title = (parent.getTitle());
               int ans = EclipseOptionPane.showConfirmDialog("confirm1",parent,
                       message, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

               if (ans == EclipseOptionPane.YES_OPTION){
                  deleteOrder(parent, oid);
                  return (null);
               }
               
            }

            // And call the subroutine again.
            if (LOGGER.isDebugEnabled()) {
               LOGGER.debug("calling recursive creating new order: oid: " + oid + ", ord_id: " + ord_id);
            }
            // On the repeat call, the pricing branch is also passed as the receiving branch, and
            // the ship branch is empty because it is already part of price_br. Consignment
            // prompting is always on, and the status is empty.
            return createNewOrder(
                  parent,
                  mode,
                  price_br,
                  price_br,
                  "",     // ship branch
                  bt_cn,
                  st_cn,
                  gl_source,
                  req_date,
                  ship_date,
                  resps,
                  ord_id,
                  orderedBy, 
                  post_entry, 
                  true, 
                  "", 
                  isBid,
                  showImg);
         }

         EDynArray  led_rec = new EDynArray(subr.getArg(9));

         String     price_key = subr.getArg(10);
         String     qty_key = subr.getArg(11);
         String     no_qty_chng = "";

         Entity     bt_entity = new Entity(bt_cn, subr.getArg(13));
         Entity     st_entity = new Entity(st_cn, subr.getArg(14));
         String     view_id     = subr.getArg(15);
         EDynArray  view_data = new EDynArray(subr.getArg(16));
         EDynArray  misc_data = new EDynArray(subr.getArg(21));
         // Consignment options the user may select from
         EDynArray  consign_data = new EDynArray(subr.getArg(22));
         EDynArray  oe_message   = new EDynArray(subr.getArg(23));

         // A new order always starts at generation 1, is editable and is new, has no earlier
         // generator, and does not download its lines here.
         LedgerGen ledger_gen = createLedgerGen(
                                   oid,
                                   1,
                                   false,
                                   true,
                                   view_id,
                                   price_key,
                                   qty_key,
                                   no_qty_chng,
                                   led_rec,
                                   view_data,
                                   bt_entity,
                                   st_entity,
                                   misc_data,
                                   null,      // no LedgerGen (doesn't exist yet)
                                   new EDynArray(),      // no oe_state yet
                                   new EDynArray(),  // no var ap ids yet
                                   false,
                                   showImg);
         if (totalCreditHold) {
            ledger_gen.setCreditMessage("Total Credit Hold");
            ledger_gen.setCreditSettingsMessage("Total Credit Hold");
         }
         
         //   Consignment options are passed back in the subroutine.  If only 1 option
         //     then display selection is a yes/no . Otherwise, populate
         //     the menu.
         if (!consign_data.equals("") && prompt_for_consign) {
            if (consign_data.dcount(1) == 1) {
               // are you sure 
               
               int ret_val = EclipseOptionPane.showConfirmDialog(
                                                "confirm2", parent, 
                                                consign_data,
                                                "Consignment Order",
                                                EclipseOptionPane.YES_NO_OPTION);
               // Only answer code 6 sets the flag, and only for modes P (R) and T (T). Any other
               // mode leaves the consignment flag unset.
               if (ret_val == EclipseOptionPane.YES_OPTION) {
                  if (mode.equals("P")) {
                     ledger_gen.getLedger().setField(Ledger.CONSIGN_FLAG, "R");
                  } else if (mode.equals("T")){
                     ledger_gen.getLedger().setField(Ledger.CONSIGN_FLAG, "T");
                  }
               }
               
            } else if (consign_data.dcount(1) > 1) {
               ///obtain user's security level for sale of consignment
               int soeConAllowLvl = Authorization.getLevel(
                     "SOE.CONSIGNMENT.ALLOWED");
               MenuTableDialog mtd = new MenuTableDialog(
                                                parent,
                                                "Consignment Options",
                                                consign_data, 
                                                consign_data);
               
                                            
               mtd.setResizeWindowToFitTitle(true);
               mtd.showDialog();
               String id = mtd.getSelectedID();
               
               
               if (!id.equals("")) {
                  // x is the position of the chosen ID within the options.
                  int x = Tools.locate(id, consign_data, 1, 0);
               
                  //if user's security level does not allow for sales, but 
                  //   order does  - no message displayed, but order not entered as sale
                  //if user's security allows for sale of consignment
                  //   set order as sale consignment
                  if (x == 2 && (soeConAllowLvl == 1 || soeConAllowLvl >= 3)) {
                     ledger_gen.getLedger().setField(Ledger.CONSIGN_FLAG, "S");
                     ledger_gen.getLedger().setPriceKeys("", qty_key);
                  } 
                  
                  else if (x >= 2 && soeConAllowLvl >= 2) {
                    ledger_gen.getLedger().setField(Ledger.CONSIGN_FLAG, "B");

                  }
               }
            }
         }

         // EXPORT_ONLY
         // In situations where export ledgers are designated, view
         // the type of export entity and set it automatically or prompt the user.
         if (st_cn.equals("")){
            //dont do anything yet
         } else if (ledger_gen.getLedger().getField(Ledger.EXPORT_ONLY).toString().equals("1")){
            //dont do anything
         } else {
            EDynArray auto = Tools.readControlRecord("AUTO.EXPORT");
            String st_export = Tools.readRecord("ENTITY", st_cn, Entity.EXPORT_ONLY).toString();
            String bt_export = Tools.readRecord("ENTITY", bt_cn, Entity.EXPORT_ONLY).toString();

            // "Yes" on either entity forces export and locks the setting. A "Prompt" on either
            // entity asks the user, unless the other entity says "Yes".
            if (bt_export.equals("Yes")|| st_export.equals("Yes")) {
               // always export, and lock the setting
               ledger_gen.getLedger().setField(Ledger.EXPORT_ONLY, "1");
               ledger_gen.getLedger().setField(Ledger.EXPORT_LOCKED, "1");
            } else if (st_export.equals("Prompt")  || bt_export.equals("Prompt")) {
               //need to prompt the user
               String message = "Is this an export order?";
               // Each value of AUTO.EXPORT attribute 3 is added as its own line below the
               // question.
               if (!auto.get(3).equals("")) {
                  for (int iter = 1; iter <= auto.dcount(3); iter++) {
                     message = message + "\n" + auto.get(3, iter).toString();
                  }
               }             
               
               String[] opts = {"Yes", "No"};               
               
               int id = -1;
               String val = "0";
               // The dialog is shown again until a button is chosen, so closing it without a
               // choice does not skip the decision. Only the first option sets export to 1.
               while (id == -1) {
                  id = EclipseOptionPane.showOptionDialog("export",
                     parent, message, "Export Order",
                       EclipseOptionPane.QUESTION_MESSAGE, opts, -1);                  
                  if (id == 0){
                     // its a Yes
                     val = "1";
                  }                 
               }
               
               ledger_gen.getLedger().setField(Ledger.EXPORT_ONLY, val);
            }
            
         }
         
         // Do not allow AUTO.EXPORT orders to be Pick-Up Now  (Status = P)
         EDynArray auto_exp = Tools.readControlRecord("AUTO.EXPORT");
         // The AUTO.EXPORT control record is read again after the prompt, because the export flag
         // may have just been set. The status change is recorded as a comment on the order.
         if (auto_exp.get(1).equals("1") &&
                ledger_gen.getLedger().getField(Ledger.EXPORT_ONLY).
                   toString().equals("1") && 
                ledger_gen.getLedger().getField(Ledger.ORDER_STATUS).toString().equals("P")) {
            //Pop up error message, order status change from P to S and add comment to order
            String pu_msg = "Export Orders cannot have a status of Pick-Up Now. "
                  + "Changing to Ship When Specified.";
            EclipseOptionPane.showErrorMessage("error3", parent, pu_msg);
            ledger_gen.getLedger().setField(Ledger.ORDER_STATUS, "S");
            OrderTools.addComment(ledger_gen.getLedger(), pu_msg);
            
         }

         // Extra order entry messages are shown last, against the final responses. Their abort
         // result is ignored.
         if (! oe_message.equals("")) {
            ActionManager.displayActions(parent, oe_message, resps);
         }
         return (ledger_gen);
      } catch (SessionException e) {
         String msg = "Error encountered while creating a new order.";
         String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
         return (null);
      }
   }

   // *****************************************************************************************
   /** Creates an existing order.
    * JAVA.LEDGER.RECALL
    *
    * @param   parent      Parent window.
    * @param   oid         Order ID.
    * @param   gen         Order generation.
    * @param   view_only   View only (no order editing allowed).
    * @return  LedgerGen   Ledger Generator for this ledger.
    * *****************************************************************************************
    */
   public static LedgerGen createExistingOrder(
         ContentPane parent,
         String      oid,
         int         gen,
         boolean     view_only) {
      
      return (createExistingOrder(parent, oid, gen, view_only, ""));
   }


   // *****************************************************************************************
   /** Creates an existing order.
    * JAVA.LEDGER.RECALL
    *
    * @param   parent      Parent window.
    * @param   oid         Order ID.
    * @param   gen         Order generation.
    * @param   view_only   View only (no order editing allowed).
    * @param   view_id     OEView ID.
    * @return  LedgerGen   Ledger Generator for this ledger.
    * *****************************************************************************************
    */
   public static LedgerGen createExistingOrder(
         ContentPane parent,
         String      oid,
         int         gen,
         boolean     view_only,
         String      view_id) {
      
      return (recallOrder(parent, oid, gen, view_only, view_id, null, false));
   }


   /**
    * Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    *
    * @param   parent      Parent window.
    * @param   ledger_gen  Ledger Generator.
    * @param   gen         Requested generation.
    * @param   force_gen   Force the requested gen. even if there's an inprocess.
    */
   public static void recallOrder(
         ContentPane parent,
         LedgerGen ledger_gen,
         int       gen,
         boolean   force_gen) {
      recallOrder(parent, ledger_gen, gen, force_gen, false);
   }

   /**
    * Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    *
    * @param   parent      Parent window.
    * @param   ledger_gen  Ledger Generator.
    * @param   gen         Requested generation.
    * @param   force_gen   Force the requested gen. even if there's an inprocess.
    */
   public static void recallOrderWithoutMessages(
         ContentPane parent,
         LedgerGen ledger_gen,
         int       gen,
         boolean   force_gen) {
      recallOrderWithoutMessages(parent, ledger_gen, gen, force_gen, false);
   }

   /**
    * Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    *
    * @param   parent           Parent window.
    * @param   ledger_gen       Ledger Generator.
    * @param   gen              Requested generation.
    * @param   force_gen        Force the requested gen. even if there's an inprocess.
    * @param   ignore_ap_message Ignore AP messages from regenerating.
    */
   public static void recallOrder(
         ContentPane parent,
         LedgerGen ledger_gen,
         int       gen,
         boolean   force_gen,
         boolean   ignore_ap_message) {
      Ledger ledger = ledger_gen.getLedger();
      String oid = ledger.getID();
      boolean view_only = ledger.isViewOnly();
      String view_id = ledger_gen.getOEView().getID();
      recallOrder(parent, oid, gen, view_only, view_id, ledger_gen, force_gen, ignore_ap_message,
            OrderEntry.DfltViewType.NONE);
   }

   /**
    * Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    *
    * @param   parent           Parent window.
    * @param   ledger_gen       Ledger Generator.
    * @param   gen              Requested generation.
    * @param   force_gen        Force the requested gen. even if there's an inprocess.
    * @param   ignore_ap_message Ignore AP messages from regenerating.
    */
   public static void recallOrderWithoutMessages(
         ContentPane parent,
         LedgerGen ledger_gen,
         int       gen,
         boolean   force_gen,
         boolean   ignore_ap_message) {
      Ledger ledger = ledger_gen.getLedger();
      String oid = ledger.getID();
      boolean view_only = ledger.isViewOnly();
      String view_id = ledger_gen.getOEView().getID();
      recallOrderWithoutMessages(parent, oid, gen, view_only, view_id, ledger_gen, force_gen, ignore_ap_message,
            OrderEntry.DfltViewType.NONE);
   }

   /**
    * Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    *
    * @param   parent      Parent window.
    * @param   oid         Order ID.
    * @param   gen         Order generation.
    * @param   view_only   View only (no order editing allowed).
    * @param   view_id     OEView ID.
    * @param   ledger_gen  Ledger Generator (or null if not called from OE)
    * @param   force_gen   Force the requested gen. even if there's an inprocess.
    * @return  LedgerGen   Ledger Generator for this ledger.
    */
   public static LedgerGen recallOrder(
         ContentPane parent,
         String      oid,
         int         gen,
         boolean     view_only,
         String      view_id,
         LedgerGen   ledger_gen,
         boolean     force_gen) {
      return recallOrder(parent, oid, gen, view_only, view_id, ledger_gen, force_gen, false, OrderEntry.DfltViewType.NONE);
   }
   /**
    * Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    *
    * @param   parent      Parent window.
    * @param   oid         Order ID.
    * @param   gen         Order generation.
    * @param   view_only   View only (no order editing allowed).
    * @param   view_id     OEView ID.
    * @param   ledger_gen  Ledger Generator (or null if not called from OE)
    * @param   force_gen   Force the requested gen. even if there's an inprocess.
    * @param   ingoreAuthBrVal Ignore the authorized branch validation.
    * @return  LedgerGen   Ledger Generator for this ledger.
    */
   public static LedgerGen recallOrder(
         ContentPane parent,
         String      oid,
         int         gen,
         boolean     view_only,
         String      view_id,
         LedgerGen   ledger_gen,
         boolean     force_gen,
      boolean     ingoreAuthBrVal) {
      // This overload ignores the AP message, does not suppress actions, is not a DTS purchase
      // order, and does not open the order.
      return recallOrder(parent, oid, gen, view_only, view_id, ledger_gen, force_gen, false, OrderEntry.DfltViewType.NONE, 
            false, false, false, ingoreAuthBrVal, false);
   }


   /**
    * Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    *
    * @param   parent           Parent window.
    * @param   oid              Order ID.
    * @param   gen              Order generation.
    * @param   view_only        View only (no order editing allowed).
    * @param   view_id          OEView ID.
    * @param   ledger_gen       Ledger Generator (or null if not called from OE)
    * @param   force_gen        Force the requested gen. even if there's an inprocess.
    * @return  LedgerGen   Ledger Generator for this ledger.
    */
   public static LedgerGen recallOrderWithoutMessages(
         ContentPane parent,
         String      oid,
         int         gen,
         boolean     view_only,
         String      view_id,
         LedgerGen   ledger_gen,
         boolean     force_gen) {
      return recallOrderWithoutMessages(parent, oid, gen, view_only, view_id, ledger_gen, force_gen, false,
            OrderEntry.DfltViewType.NONE);
   }
   /**
    * Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    *
    * @param   parent           Parent window.
    * @param   oid              Order ID.
    * @param   gen              Order generation.
    * @param   view_only        View only (no order editing allowed).
    * @param   view_id          OEView ID.
    * @param   ledger_gen       Ledger Generator (or null if not called from OE)
    * @param   force_gen        Force the requested gen. even if there's an inprocess.
    * @param   ignore_ap_message Ignore AP messages from regenerating.
    * @param   viewType         Default view type.
    * @return  LedgerGen   Ledger Generator for this ledger.
    */
   public static LedgerGen recallOrder(
         ContentPane           parent,
         String                oid,
         int                   gen,
         boolean               view_only,
         String                view_id,
         LedgerGen             ledger_gen,
         boolean               force_gen,
         boolean               ignore_ap_message,
         OrderEntry.DfltViewType viewType) {
      return recallOrder(parent, oid, gen, view_only, view_id, ledger_gen, force_gen, ignore_ap_message, viewType, 
            false, false, false, false);
   }
   /**
    * Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    *
    * @param   parent           Parent window.
    * @param   oid              Order ID.
    * @param   gen              Order generation.
    * @param   view_only        View only (no order editing allowed).
    * @param   view_id          OEView ID.
    * @param   ledger_gen       Ledger Generator (or null if not called from OE)
    * @param   force_gen        Force the requested gen. even if there's an inprocess.
    * @param   ignore_ap_message Ignore AP messages from regenerating.
    * @param   viewType         Default view type.
    * @param   newDTSPurchaseOrder Flag to indicate that this order is a new DTS purchase order
    * @param   showImg          Show product images.
    * @return  LedgerGen   Ledger Generator for this ledger.
    */
   public static LedgerGen recallOrder(
         ContentPane           parent,
         String                oid,
         int                   gen,
         boolean               view_only,
         String                view_id,
         LedgerGen             ledger_gen,
         boolean               force_gen,
         boolean               ignore_ap_message,
         OrderEntry.DfltViewType viewType,
      boolean                  newDTSPurchaseOrder, 
      boolean                  showImg) {
      // This path always marks the call as opening the order.
      return recallOrder(parent, oid, gen, view_only, view_id, ledger_gen, force_gen, ignore_ap_message, 
                        viewType, false, newDTSPurchaseOrder, true, showImg);
   }


   /**
    * Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    *
    * @param   parent           Parent window.
    * @param   oid              Order ID.
    * @param   gen              Order generation.
    * @param   view_only        View only (no order editing allowed).
    * @param   view_id          OEView ID.
    * @param   ledger_gen       Ledger Generator (or null if not called from OE)
    * @param   force_gen        Force the requested gen. even if there's an inprocess.
    * @param   ignore_ap_message Ignore AP messages from regenerating.
    * @param   viewType         Default view type.
    * @return  LedgerGen   Ledger Generator for this ledger.
    */
   public static LedgerGen recallOrderWithoutMessages(
         ContentPane           parent,
         String                oid,
         int                   gen,
         boolean               view_only,
         String                view_id,
         LedgerGen             ledger_gen,
         boolean               force_gen,
         boolean               ignore_ap_message,
         OrderEntry.DfltViewType viewType   ) {
      // The "without messages" path suppresses actions; it is the only caller here that sets that
      // flag.
      return recallOrder(parent, oid, gen, view_only, view_id, ledger_gen, force_gen, ignore_ap_message, viewType, 
            true, false, false, false);
   }


   // *****************************************************************************************
   /** Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    * JAVA.LEDGER.RECALL.
    *
    * @param   parent         parent window.
    * @param   oid            order ID.
    * @param   gen            order generation.
    * @param   view_only      view only (no order editing allowed).
    * @param   view_id        OEVIEW ID.
    * @param   ledger_gen     ledger generator (or null if not called from OE)
    * @param   force_gen      force the requested gen. even if there is an in-process.
    * @param   ignore_ap_message ignore AP messages from regenerating.
    * @param   viewType       default view type.
    * @param   suppress_actions suppress actions
    * @param   newDTSPurchaseOrder if this is a new DTS purchase order
    * @param   openingOrder    opening order in OrderEntry
    * @param   showImg         show product images.
    * @return  ledger gen.    ledger generator, or null on abort or error.
    * *****************************************************************************************
    */
   private static LedgerGen recallOrder(
         ContentPane           parent,
         String                oid,
         int                   gen,
         boolean               view_only,
         String                view_id,
         LedgerGen             ledger_gen,
         boolean               force_gen,
         boolean               ignore_ap_message,
         OrderEntry.DfltViewType viewType,
         boolean               suppress_actions,
      boolean               newDTSPurchaseOrder, 
      boolean               openingOrder, 
      boolean               showImg) {
      return recallOrder(parent, oid, gen, view_only, view_id, ledger_gen, force_gen, ignore_ap_message, 
                           viewType, suppress_actions, newDTSPurchaseOrder, openingOrder, false, showImg);
   }
   // *****************************************************************************************
   /** Recalls an order.  This is generally used to reload a ledger after a
    * gen change or add.
    * JAVA.LEDGER.RECALL.
    *
    * @param   parent         parent window.
    * @param   oid            order ID.
    * @param   gen            order generation.
    * @param   view_only      view only (no order editing allowed).
    * @param   view_id        OEVIEW ID.
    * @param   ledger_gen     ledger generator (or null if not called from OE)
    * @param   force_gen      force the requested gen. even if there is an in-process.
    * @param   ignore_ap_message ignore AP messages from regenerating.
    * @param   viewType       default view type.
    * @param   suppress_actions suppress actions
    * @param   newDTSPurchaseOrder if this is a new DTS purchase order
    * @param   openingOrder    opening order in OrderEntry
    * @param   ingoreAuthBrVal ignore the authorized branch validation
    * @param   showImg         show product images.
    * @return  ledger gen.    ledger generator, or null on abort or error.
    * *****************************************************************************************
    */
   private static LedgerGen recallOrder(
         ContentPane           parent,
         String                oid,
         int                   gen,
         boolean               view_only,
         String                view_id,
         LedgerGen             ledger_gen,
         boolean               force_gen,
         boolean               ignore_ap_message,
         OrderEntry.DfltViewType viewType,
         boolean               suppress_actions,
      boolean               newDTSPurchaseOrder,
      boolean               openingOrder, 
      boolean               ingoreAuthBrVal, 
      boolean               showImg) {

      try {

         EDynArray init_data = new EDynArray();
         boolean locked_led;
         boolean new_order;
         // Without a generator, the order is treated as neither locked nor new.
         if (ledger_gen == null) {
            locked_led = false;
            new_order = false;
         } else {
            // Let the subroutine decide if the order is
            // locked, then use what it says.
            locked_led = !ledger_gen.ledger.isViewOnly();
            // Attribute 1 of the init data carries the current no-OE override, so a recall does
            // not prompt again for an override already given.
            init_data.set(1, ledger_gen.getNoOEOverride());
            new_order = ledger_gen.ledger.isNewItem();
         }

         init_data.set(2, force_gen);

         if (ignore_ap_message) {
            init_data.set(3, "1");
         }

         // A new DTS purchase order is recalled as a new order, even when there is no generator
         // yet.
         if (newDTSPurchaseOrder) {
            new_order = true;
         }

         EclipseSubroutine subr = new EclipseSubroutine(
                   "JAVA.LEDGER.RECALL",
                   26);
         subr.setArg(0, oid);
         subr.setArg(1, gen);
         subr.setArg(2, view_only);
         subr.setArg(3, locked_led);
         subr.setArg(11, view_id);
         subr.setArg(14, init_data);
         
         subr.setArg(20, new_order);
         // The default view type is sent as its enum ordinal, so reordering the DfltViewType
         // constants changes what the subroutine receives.
         subr.setArg(21, viewType.ordinal() );
         subr.setArg(23, openingOrder );
         // Flag to ignore the authorized branch check
         subr.setArg(24, ingoreAuthBrVal);
         subr.setArg(25, showImg);

         if (ledger_gen != null) {
            // The current OE state is sent only when a generator exists. Slot 19 is read back
            // afterwards in either case.
            subr.setArg(19, ledger_gen.getOEState());
         }

         subr.call();

         EDynArray  resps = new EDynArray("");
         EDynArray  actions = new EDynArray(subr.getArg(17));

         // The first flag set by the subroutine asks for its actions to be answered before the
         // recall can go on. The same subroutine is then called again with the responses and with
         // slot 15 cleared, so this block runs at most once.
         boolean    no_oe_flag_1 = Tools.uniBoolean(subr.getArg(15));
         if (no_oe_flag_1) {
            boolean act_abort = ActionManager.displayActions(parent, actions, resps);
            // Aborting those actions does not stop the recall; it only forces the second call to
            // open the order view only.
            if (act_abort) {
               view_only = true;
            }
            subr.setArg(2, view_only);
            subr.setArg(15, "");
            subr.setArg(17, actions);
            subr.setArg(18, resps);
            subr.call();
         }
         // Whichever call ran last, its actions are the ones shown below. The responses are
         // cleared so that the earlier answers are not sent back.
         actions.setValue(subr.getArg(17));
         resps.setValue("");

         // The subroutine may change both the generation and the view-only flag, so the values
         // returned here replace the values passed in.
         gen = Tools.uniInt(subr.getArg(1));
         view_only = Tools.uniBoolean(subr.getArg(2));

         boolean abort = Tools.uniBoolean(subr.getArg(4));
         EDynArray  led_rec = new EDynArray(subr.getArg(5));

         // The ship-to and bill-to IDs are read from the ledger record at the returned generation,
         // attributes 5 and 1 respectively, and each is paired with the entity record returned in
         // its own slot.
         Entity     st_entity = new Entity(led_rec.toString(5, gen),
                  subr.getArg(6));
         Entity     bt_entity = new Entity(led_rec.toString(1, gen),
                  subr.getArg(7));

         String     price_key = subr.getArg(8);
         String     qty_key = subr.getArg(9);

         String     no_qty_chng = subr.getArg(10);
         boolean    no_oe_flag2 = Tools.uniBoolean(subr.getArg(16));
         view_id     = subr.getArg(11);

         EDynArray  view_data = new EDynArray(subr.getArg(12));
         EDynArray  misc_data = new EDynArray(subr.getArg(13));
         EDynArray  oe_state = new EDynArray(subr.getArg(19));
         EDynArray  ap_var_ids = new EDynArray(subr.getArg(22));

         if (!suppress_actions) {
            if (!actions.equals("")) {
               boolean act_abort = ActionManager.displayActions(parent, actions, resps);
               // When the recall is already aborting, action responses are still shown but have no
               // effect on the order. Otherwise, aborting the actions makes the order view only
               // and releases the lock on it.
               if (!abort) {
                  if (act_abort) {
                     view_only = true;
                     OrderTools.unlockLedger(oid);
                  }
               }
            }
         }

         // The abort check comes after the actions are displayed, so that the user still sees why
         // the recall stopped.
         if (abort) {
            return (null);
         }

         if (no_oe_flag2) {
            // The no-OE follow-up may turn the order view only and replaces attribute 4 of
            // misc_data, which is the no-OE override read later by createLedgerGen.
            view_only = finishNoOE(parent, oid, gen, view_only, resps, misc_data);
         }
         
         // Only a view-only recall reloads the lines at once. An editable recall leaves the
         // download to a later call.
         boolean reload_lines = view_only;
         
         //
         // Check whether the warehouse in-process lock applies to this user.
         //
         //  Check for the key.
         //               Check for security.
         //               Create sub and call with key.
         //               check if user changed.
         boolean   whseInProcess = false;
         // A view-only recall skips the lock check, because no item maintenance is possible
         // anyway.
         if (!view_only) {
            EDynArray actionsCopy = new EDynArray(subr.getArg(17));
            
            EDynArray temp;
            // The count is taken once before the loop because remove(1) shrinks actionsCopy on
            // each pass. The loop always reads the first remaining action, so j only counts passes
            // and is never used as an index.
            for (int j = 1, act_ct = actionsCopy.dcount(); j <= act_ct; j++) {
               temp = actionsCopy.remove(1);
               // Only the data-key part of the action is compared, taking values up to the
               // position just before ActionManager.DATA_KEY.vm_pos.
               EDynArray action = new EDynArray(Tools.field(temp,
                     EDynArray.AT_VM, 1, ActionManager.DATA_KEY.vm_pos - 1));
               temp = null;
               // Only the in-process recall action triggers the warehouse key check; all other
               // actions are skipped.
               if (action.toString(FieldKey.getFieldKey(1, 2)).equals("OE.RECALLIT~INPROCESS")) {
                  
                  // Check for the key.
                  EclipseSubroutine subrCheckKey = new EclipseSubroutine(
                     "GET.INPROCESS.KEY",
                     4);
                  subrCheckKey.setArg(0, oid);
                  subrCheckKey.setArg(1, gen);
                  subrCheckKey.call();
                  String  authKey = subrCheckKey.getArg(2);    // returns the auth key
                  
                  // check for security
                  int userSecurityLevel = Authorization.getLevel(authKey);
                  // Security level 1 on the returned key means this user holds the in-process
                  // lock, so the order is treated as warehouse in process. Once that is known, no
                  // further actions need checking.
                  if (userSecurityLevel == 1) {
                     whseInProcess = true;
                     break;
                  } else {
                     // For any other level, the response to the same action may name a different
                     // user. That user's level on the key is checked in its place.
                     int xx = Tools.locate("OE.RECALLIT~INPROCESS", resps, 0);
                     if (xx > 0) {
                        String newUser = resps.get(2, xx, 3).toString();
                        // Only a response that stores the user can be checked.
                        if (!newUser.isEmpty()) {

                           EclipseSubroutine subrKey = new EclipseSubroutine("CHECK.KEY.USER",
                                                            5);
                           subrKey.setArg(0, authKey);
                           subrKey.setArg(3, newUser);   // need user name
                           subrKey.call();
                           Integer newAuthLevel = Tools.uniInt(subrKey.getArg(2));
                           // Tools.uniInt returns an int that is boxed into an Integer here, so
                           // this comparison unboxes and cannot be reached with a null.
                           if (newAuthLevel == 1) {
                              // The key that has been returned belongs to this person.
                              whseInProcess = true;
                              break;
                           }
                        }
                     }

                  }
               }
            }
         }
         // Position 35 of the OE state is written here on every recall, including view-only
         // recalls where it stays false. createLedgerGen reads the same position to clear item
         // maintenance, and the constructor relies on oe_state being non-null for that check.
         oe_state.set(35,whseInProcess);

         // If called from OrderEntry, update the
         // session with the new gen number.

         if (parent instanceof OrderEntry) {
            String ldid = ((OrderEntry)parent).getOEBody().getSelectedLineItemID();
            COEManager.getInstance().updateSession((OrderEntry)parent, gen, ldid);
         }



         return (createLedgerGen(
                    oid,
                    gen,
                    view_only,
                    new_order,
                    view_id,
                    price_key,
                    qty_key,
                    no_qty_chng,
                    led_rec,
                    view_data,
                    bt_entity,
                    st_entity,
                    misc_data,
                    ledger_gen,
                    oe_state,
                    ap_var_ids,
                    reload_lines,
                    showImg));
      } catch (SessionException e) {
         String msg = "Error encountered while calling JAVA.LEDGER.RECALL.";
         String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
         return (null);
      }
   }


   // *****************************************************************************************
   /** Completes the no order entry handling with the given responses.
    * JAVA.LEDGER.RECALL.RESP.
    *
    * @param   parent         parent window.
    * @param   oid            order ID.
    * @param   gen            order generation.
    * @param   view_only      view only (no order editing allowed).
    * @param   resps          responses.
    * @param   misc_data      miscellaneous data.
    * @return  boolean        the resulting view only flag.
    * *****************************************************************************************
    */
   private static boolean finishNoOE(
         ContentPane parent,
         String      oid,
         int         gen,
         boolean     view_only,
         EDynArray   resps,
         EDynArray   misc_data) {
      
      try {
         EclipseSubroutine subr = new EclipseSubroutine(
                                         "JAVA.LEDGER.RECALL.RESP",
                                         5);

         subr.setArg(0, oid);
         subr.setArg(1, gen);
         subr.setArg(2, view_only);
         subr.setArg(3, resps);
         subr.call();

         // Attribute 4 of the caller's misc_data is replaced in place with the override returned
         // by the subroutine.
         misc_data.set(4, subr.getArg(4));
         // On a session error, false is returned, so the order is not forced to view only.
         return (Tools.uniBoolean(subr.getArg(2)));
      } catch (SessionException e) {
         String msg = "Error encountered while calling JAVA.LEDGER.RECALL.RESP.";
         String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
         return (false);
      }
   }


   /**
    * Closes the order.  If close_type is not 0, then a processing dialog
    * will be shown while the close occurs.
    *
    * @param   parent      Parent window.
    * @param   close_type  Close type.
    * @return  True if the close succeeded.
    */
   public boolean closeOrder(ContentPane parent, int close_type) {
      CloseOrderRunnable runnable = new CloseOrderRunnable(parent, close_type);
      // Close type 0 runs the close on the calling thread. Any other type runs it through the
      // modal processing dialog, and the result is read once that dialog returns.
      if (close_type == 0) {
         runnable.run();
      } else {
         String caption = "Processing Documents";
         String title = (parent.getTitle());
         processing_dialog = new OEProcessingDialog(title, runnable);
         processing_dialog.createMessage(caption);
         showProcessingDialog(parent);
      }

      return (runnable.isCloseOK());
   }


   /**
    * Deletes an order.
    *
    * @param   parent      Parent window.
    * @param   oid         Order ID.
    */
   private static void deleteOrder(
         ContentPane parent,
         String       oid) {

      OESubroutine oe_subr = new OESubroutine(oid, "OE.DEL.ORDER", 5);
      oe_subr.setArg(0, oid);
      // Orders whose IDs begin with S, R or T are sent -1 in argument 1, and all others are sent
      // 1.
      if (oid.startsWith("S") || oid.startsWith("R") || oid.startsWith("T")) {
         oe_subr.setArg(1, "-1");
      } else {
         oe_subr.setArg(1, "1");
      }
      oe_subr.setArg(2, "1");
      try {
         oe_subr.call();
      } catch (SessionException ex) {
         String msg = "Error calling OE.DEL.ORDER";
         String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, ex);
         LOGGER.error(msg, ex, addlInfo);
      }
      // Argument 4 is read even when the call threw, so a failed call shows the logged error and
      // then any message that was left in that argument.
      String  err_msg = oe_subr.getArg(4);
      if (! err_msg.equals("")) {
         EclipseOptionPane.showErrorMessage("error2", parent, err_msg);
      }
   }


   /**
    * Displays the ledger totals window.
    *
    * @param   parent      Parent window.
    */
   public void openTotals(ContentPane parent) {
      EDynArray actions = new EDynArray();
      EDynArray resps = new EDynArray();
      
      OrderEntry order_entry = null;
      ContentPane dispParent = parent;
      if (parent instanceof OrderEntry) {
         order_entry = (OrderEntry)parent;
      }
      actions.set(1, "CASH.REQUIRED");
      actions.set(5, "1");
      actions.set(8, "1");
      // This shows only the CASH.REQUIRED action with attributes 5 and 8 set. The responses are
      // not used afterwards.
      OEActionManager.displayActions(dispParent, ledger, new EDynArray(), actions, resps, false, order_entry);
   }


   /**
    * Displays the processing dialog.
    *
    * @param  parent The parent window.
    */
   protected void showProcessingDialog(ContentPane parent) {
      EclipseWindowController.showDialog(parent, processing_dialog, true);
   }


   /**
    * Hides the processing dialog.
    */
   protected void hideProcessingDialog() {
      if (processing_dialog != null) {
         processing_dialog.closeWindow(false);
      }
   }


   /**
    * Sets the generation of the ledger.  This will set up
    * a different ledger record for the selected generation,
    * but it will not affect the existing line items.
    *
    * @param   parent      Parent window.
    * @param   gen         Desired generation.
    */
   public void setGen(ContentPane parent, int gen) {
      recallOrder(parent, this, gen, false);
   }

   /**
    * Sets the generation of the ledger.  This will set up
    * a different ledger record for the selected generation,
    * but it will not affect the existing line items.
    *
    * @param   parent      Parent window.
    * @param   gen         Desired generation.
    */
   public void setGenWithoutMessages(ContentPane parent, int gen) {
      recallOrderWithoutMessages(parent, this, gen, false);
   }


   /**
    * Sets the generation of the ledger.  The force option forces
    * the generation to occur even if its an inprocess in another
    * gen.  This will set up a different ledger record for the
    * selected generation, but it will not affect the existing
    * line items.
    *
    * @param   parent      Parent window.
    * @param   gen         Desired generation.
    * @param   force_gen   Force the desired gen. even if its in process or rental.
    */
   public void setGen(ContentPane parent, int gen, boolean force_gen) {
      recallOrder(parent, this, gen, force_gen);
   }

   /**
    * Sets the generation of the ledger.  The force option forces
    * the generation to occur even if its an inprocess in another
    * gen.  This will set up a different ledger record for the
    * selected generation, but it will not affect the existing
    * line items.
    *
    * @param   parent      Parent window.
    * @param   gen         Desired generation.
    * @param   force_gen   Force the desired gen. even if its in process or rental.
    */
   public void setGenWithoutMessages(ContentPane parent, int gen, boolean force_gen) {
      recallOrderWithoutMessages(parent, this, gen, force_gen);
   }


   /**
    * Sets the generation of the ledger.  The force option forces
    * the generation to occur even if its an inprocess in another
    * gen.  This will set up a different ledger record for the
    * selected generation, but it will not affect the existing
    * line items.
    *
    * @param   parent      Parent window.
    * @param   gen         Desired generation.
    * @param   force_gen   Force the desired gen. even if its in process or rental.
    * @param   ignore_ap_message Ignore AP messages from regenerating.
    */
   public void setGen(ContentPane parent, int gen, boolean force_gen, boolean ignore_ap_message) {
      // Payables are released only for a purchase order, in mode P, that is editable and is moving
      // to a different generation. The release happens before the recall, so the target generation
      // is free to be worked on.
      if (ledger.getMode().equals("P") && gen != ledger.getGen() && !ledger.isViewOnly()) {
         // When leaving this gen for another PO gen, if its not view only, release
         // payables so that the other gen can be worked on.
         releasePayables(parent, gen);
      }

      recallOrder(parent, this, gen, force_gen, ignore_ap_message);
   }

   /**
    * Sets the generation of the ledger.  The force option forces
    * the generation to occur even if its an inprocess in another
    * gen.  This will set up a different ledger record for the
    * selected generation, but it will not affect the existing
    * line items.
    *
    * @param   parent      Parent window.
    * @param   gen         Desired generation.
    * @param   force_gen   Force the desired gen. even if its in process or rental.
    * @param   ignore_ap_message Ignore AP messages from regenerating.
    */
   public void setGenWithoutMessages(ContentPane parent, int gen, boolean force_gen,
         boolean ignore_ap_message) {
      if (ledger.getMode().equals("P") && gen != ledger.getGen() && !ledger.isViewOnly()) {
         // When leaving this gen for another PO gen, if its not view only, release
         // payables so that the other gen can be worked on.
         releasePayables(parent, gen);
      }

      recallOrderWithoutMessages(parent, this, gen, force_gen, ignore_ap_message);
   }

   /**
    * Release Payables.
    *
    * @param parent  Parent window.
    * @param gen     Desired generation.
    */
   public void releasePayables(ContentPane parent, int gen) {
      try {
         OESubroutine subr = new OESubroutine(ledger, "JAVA.POE.REL.PAYABLES", 2);
         subr.setArg(0, ledger.getID());
         subr.setArg(1, gen);
         subr.call();
      } catch (SessionException ex) {
         String msg = "Error calling JAVA.POE.REL.PAYABLES";
         String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, ex);
         LOGGER.error(msg, ex, addlInfo);
      }
   }


   /**
    * Sets the generation of the ledger.  This will set up
    * a different ledger record for the selected generation,
    * but it will not affect the existing line items.
    *
    * @param   parent      Parent window.
    * @param   gen         Desired generation.
    */
   public void setGen(ContentPane parent, String gen) {
      setGen(parent, Tools.uniInt(gen), false);
   }

   /**
    * Sets the generation of the ledger.  This will set up
    * a different ledger record for the selected generation,
    * but it will not affect the existing line items.
    *
    * @param   parent      Parent window.
    * @param   gen         Desired generation.
    */
   public void setGenWithoutMessages(ContentPane parent, String gen) {
      setGenWithoutMessages(parent, Tools.uniInt(gen), false);
   }


   /**
    * Sets the generation of the ledger.  The force option forces
    * the generation to occur even if its an inprocess in another
    * gen.  This will set up a different ledger record for the
    * selected generation, but it will not affect the existing
    * line items.
    *
    * @param   parent      Parent window.
    * @param   gen         Desired generation.
    * @param   force_gen   Force the desired gen. even if its in process or rental.
    */
   public void setGen(ContentPane parent, String gen, boolean force_gen) {
      setGen(parent, Tools.uniInt(gen), force_gen);
   }

   /**
    * Sets the generation of the ledger.  The force option forces
    * the generation to occur even if its an inprocess in another
    * gen.  This will set up a different ledger record for the
    * selected generation, but it will not affect the existing
    * line items.
    *
    * @param   parent      Parent window.
    * @param   gen         Desired generation.
    * @param   force_gen   Force the desired gen. even if its in process or rental.
    */
   public void setGenWithoutMessages(ContentPane parent, String gen, boolean force_gen) {
      setGenWithoutMessages(parent, Tools.uniInt(gen), force_gen);
   }

   /**
    * Updates the line item information for the line item with
    * the passed in line item ID.  This is used when only one
    * line item changes.
    *
    * @param   ldid LDID of the line item to update.
    */
   public void updateLineItemInformation(String ldid) {
      // Setting a line's stamp to "0" marks it out of date, so the next partial download refreshes
      // it. An unknown LDID changes nothing.
      int x = Tools.locate(ldid, getLDIDs(), 1, 0);
      if (x > 0) {
         line_item_upd_stamps.set(1, x, "0");
      }
   }


   /**
    * Downloads all of the line items for a particular OEView.
    *
    * @param   parent        Parent window.
    * @param   oe_view_id    Order Entry View ID (Can be null)
    */
   public void downloadLineItemInfo(ContentPane parent, String oe_view_id) {
      downloadLineItemInfo(parent, oe_view_id, true, false);
   }


   /**
    * Downloads the line item information for a particular view.
    *
    * @param   parent        Parent window.
    * @param   oe_view_id    Order Entry View ID (can be null)
    * @param   refresh_all   Refresh all lines.
    */
   public void downloadLineItemInfo(ContentPane parent, String oe_view_id, boolean refresh_all) {
      downloadLineItemInfo(parent, oe_view_id, refresh_all, false);
   }


   /**
    * Downloads the line item information for a particular view.
    *
    * @param   parent        Parent window.
    * @param   oe_view_id    Order Entry View ID (can be null)
    * @param   refresh_all   Refresh all lines.
    * @param   skip_messages The getLines subroutine is being called from a place where it should
    *                        not display messages.
    */
   public void downloadLineItemInfo(ContentPane parent, String oe_view_id, boolean refresh_all,
         boolean skip_messages) {

      if (oe_view_id == null) {
         oe_view_id = oe_view.getID();
      }

      EDynArray   check_list = new EDynArray();
      OEVars      oe_vars = new OEVars();

      oe_vars.set(OEVars.OID, ledger.getID());
      oe_vars.set(OEVars.GEN, ledger.getGen());
      oe_vars.set(OEVars.LDID, "");
      oe_vars.set(OEVars.MODE, ledger.getMode());
      oe_vars.set(OEVars.NEW_ORDER, ledger.isNewItem());
      oe_vars.set(OEVars.NEW_ITEM, false);
      oe_vars.set(OEVars.POST_ENTRY, false);
      
      oe_vars.set(OEVars.VIEW_ONLY, ledger.isViewOnly());
      oe_vars.set(OEVars.LOG_MV, ledger.getLogMV());
      oe_vars.set(OEVars.QSIGN, ledger.getQSign());

      // A full refresh sends an empty check list. A partial refresh sends the known IDs and
      // stamps, so only changed lines come back.
      if (! refresh_all) {
         check_list.set(1, getLDIDs());
         check_list.set(2, getLineItemStamps());
      }

      try {
         OESubroutine subr = new OESubroutine(
                                ledger,
                                "JAVA.LEDGER.GET.LINES.MAT",
                                8, false);
         subr.setArg(0, oe_vars);
         subr.setArg(1, check_list);
         subr.setArg(2, oe_view_id);
         subr.setArg(4, skip_messages);
         subr.setArg(5, ledger.isViewOnly());
         subr.setArg(6, ledger.isEditClosedPeriod());
         subr.setArg(7, showImg);

         subr.call();

         // The subroutine may replace the view ID, so the returned ID is the one stored.
         oe_view_id = subr.getArg(2);
         EDynArray data = new EDynArray(subr.getArg(3));

         // A full refresh replaces every array. A partial one merges the changes into the current
         // arrays.
         if (refresh_all) {
            setViewData(oe_view_id, data);
         } else {
            integrateViewData(data);
         }
      } catch (SessionException e) {
         String msg = "Error encountered while calling JAVA.LEDGER.GET.LINES.MAT.";
         String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }
   }


   /**
    * Sets the view data for this ledger.
    *
    * @param   oe_view_id   OEView ID.
    * @param   view_data    OEView data.
    */
   public void setViewData(String oe_view_id, EDynArray view_data) {

      oe_view.setValue(
         oe_view_id,
         new EDynArray(Tools.raise(view_data.toString(1))),
         false,
         true);

      // IDs and stamps are kept as they arrive, while the other line arrays are raised one level,
      // so each line is one attribute.
      line_item_ids = view_data.get(5);
      line_item_upd_stamps = view_data.get(6);

      line_item_upd = new EDynArray(Tools.raise(view_data.get(2)));
      line_items = new EDynArray(Tools.raise(view_data.get(3)));
      line_item_addl = new EDynArray(Tools.raise(view_data.get(4)));
      line_item_flags = new EDynArray(Tools.raise(view_data.get(7)));
      
      line_item_validations = new EDynArray(
                           Tools.raise(view_data.get(8)));

      // The prevent-focus data is taken from the OE view after it is updated above, so this
      // statement must stay after setValue.
      line_item_prev_focus = new EDynArray(Tools.raise(
                                           oe_view.getEField(OEView.PREVENT_FOCUS)));

      // Clearing the flag records that the lines now match the ledger. Later changes to the ledger
      // set it again through stateChanged.
      ledger_upd_after_li_download = false;
   }


   /**
    * Sets the credit message and updates the ledger's entity
    * information if the entity has changed.
    *
    * @param   credit_message  The credit message.
    */
   @Deprecated
   public void updateEntityData(String credit_message) {
      this.credit_message = credit_message;
      updateEntityData();
   }


   /**
    * Updates the ledger's entity information if the entity has changed.
    */
   @Deprecated
   public void updateEntityData() {
      String       old_bt_cn = bt_entity.getID();
      String       old_st_cn = st_entity.getID();
      String       new_bt_cn = ledger.getField(Ledger.DOLLAR_ENTITY);
      String       new_st_cn = ledger.getField(Ledger.PRODUCT_ENTITY);


      // An entity is rebuilt when its ID differs from the ledger field or when its record is
      // empty.
      if (!old_bt_cn.equals(new_bt_cn) || bt_entity.toString().equals("")) {
         // The Bill-to has changed
         bt_entity = new Entity(new_bt_cn);
      }

      if (!old_st_cn.equals(new_st_cn) || st_entity.toString().equals("")) {
         // The ship-to has changed
         st_entity = new Entity(new_st_cn);
      }
   }


   /**
    * Updates the ledger's entity information if the entity has changed.
    * This will also reset the credit message if the
    * product entity has changed.
    * 
    * @param order_entry Order Entry window.
    */
   public void updateEntityData(OrderEntry order_entry) {
      String       old_bt_cn = bt_entity.getID();
      String       old_st_cn = st_entity.getID();
      String       new_bt_cn = ledger.getField(Ledger.DOLLAR_ENTITY);
      String       new_st_cn = ledger.getField(Ledger.PRODUCT_ENTITY);


      if (!old_bt_cn.equals(new_bt_cn) || bt_entity.toString().equals("")) {
         // The Bill-to has changed
         bt_entity = new Entity(new_bt_cn);
      }

      if (!old_st_cn.equals(new_st_cn) || st_entity.toString().equals("")) {
         // The ship-to has changed
         st_entity = new Entity(new_st_cn);
         // The credit message is recalculated only for a changed, non-empty ship-to. A bill-to
         // change alone does not recalculate it.
         if (!new_st_cn.isEmpty()) {
            recalcCreditMessage(order_entry);
         }
      }
   }


   /**
    * Recalculates the credit message.
    * 
    * @param order_entry Order Entry window.
    */
   private void recalcCreditMessage(OrderEntry order_entry) {
      // Only for sales orders in Order Entry.
      if (order_entry == null || !ledger.getMode().equals("S")) {
         return;
      }

      try {
         OESubroutine sbr = new OESubroutine(
               ledger,
               "JAVA.SOE.GET.CRED.MSG", 6, false);
         sbr.setArg(0, bt_entity.getID());
         sbr.setArg(1, st_entity.getID());
         sbr.setArg(2, ledger.getField(Ledger.PRICE_BRANCH));
         sbr.setArg(4, ledger.getID());
         sbr.setArg(5, ledger.getGen());
         sbr.call();
         String credit_message = sbr.getArg(3);

         order_entry.getStatusBar().setCreditMessageText(credit_message);

         setCreditMessage(credit_message);
      } catch (Exception e) {
         String msg = "Error encountered while calling JAVA.SOE.GET.CRED.MSG.";
         LOGGER.error(msg, e, "");
      }
   }

   /**
    * Integrates view data.
    *
    * @param   view_data   OEView data.
    */
   public void integrateViewData(EDynArray view_data) {
      // Keep the previous IDs so they can be compared with the downloaded list before the field is
      // replaced.
      EDynArray   old_ldids = line_item_ids;
      line_item_ids = view_data.get(5);

      // Determine which old line items are no longer there.
      int ct = old_ldids.dcount(1);
      // When the ID lists are equal, no line was removed and the delete pass is skipped.
      if (!line_item_ids.equals(old_ldids)) {
         // Walk the old IDs from last to first so that deleting position j never shifts a position
         // still to be checked; a forward walk would skip the entry that slides into j after each
         // delete.
         for (int j = ct; j > 0; j--) {
            String old_ldid = old_ldids.toString(1, j);
            int pos = Tools.locate(old_ldid, line_item_ids, 1, 1);
            // An old ID with no match in the new ID list marks a line that is gone, so its row is
            // removed from every parallel array to keep them aligned with the new IDs. The stamps
            // array is not trimmed here; it is rewritten per position further down.
            if (pos < 0) {
               line_item_upd.delete(j);
               line_items.delete(j);
               line_item_addl.delete(j);
               line_item_flags.delete(j);
               line_item_validations.delete(j);
            }
         }
      }

      // Count again from the new ID list, because the delete pass may have shortened the arrays.
      ct = line_item_ids.dcount(1);
      for (int j = 1; j <= ct; j++) {
         // An empty stamp at position j means that line is unchanged since the check list was
         // sent, so its cached data is kept. Only lines with a fresh stamp are overwritten.
         if (!view_data.toString(6, j).equals("")) {

            line_item_upd_stamps.set(
               1, j, view_data.toString(
                  6, j));

            line_items.set(
               j, Tools.raise(view_data.toString(
                           3, j)));

            line_item_addl.set(
               j, Tools.raise(view_data.toString(
                  4, j)));

            line_item_flags.set(
               j, Tools.raise(view_data.toString(
                              7, j)));

            line_item_validations.set(
               j, Tools.raise(view_data.toString(
                              8, j)));
         }
      }

      ledger_upd_after_li_download = false;
   }


   /* *****************************************************************************************
    * Implements javax.swing.event.ChangeListener.
    * Marks the ledger as changed since the last line item download.
    *
    * @param e     the change event.
    * *****************************************************************************************
    */
   @Override
   public void stateChanged(ChangeEvent e) {
      // Any change to the ledger after the last line download marks the lines for checking.
      // shouldCheckLines reports this flag.
      ledger_upd_after_li_download = true;
   }


   /**
    * Gets the ledger's current generation.
    *
    * @return  Generation.
    */
   public int getGen() {
      return (ledger.getGen());
   }


   /**
    * Gets the ledger object.
    *
    * @return  Ledger.
    */
   public Ledger getLedger() {
      return (ledger);
   }


   /**
    * Gets the view only status of this ledger.
    *
    * @return  True if the ledger is in view only mode.
    */
   public boolean isViewOnly() {
      return (ledger.isViewOnly());
   }


   /**
    * Returns the ship-to Entity.
    *
    * @return  Ship-to Entity.
    */
   public Entity getSTEntity() {
      return (st_entity);
   }


   /**
    * Returns the bill-to Entity.
    *
    * @return  Bill-to Entity.
    */
   public Entity getBTEntity() {
      return (bt_entity);
   }


   /**
    * Returns the current OEView object.
    *
    * @return  OEView
    */
   public OEView getOEView() {
      return (oe_view);
   }


   /**
    * Returns the line item data.
    *
    * @return  Line item data.
    */
   public EDynArray getLineItemData() {
      return (line_items);
   }


   /**
    * Returns the line item additional fields.
    *
    * @return  Line item additional fields.
    */
   public EDynArray getLineItemAddl() {
      return (line_item_addl);
   }


   /**
    * Returns the line item prompts.
    *
    * @return  Line item prompts.
    */
   public EDynArray getLineItemUpdatable() {
      return (line_item_upd);
   }


   /**
    * Returns the line item focus settings.
    *
    * @return  Line item focus settings.
    */
   public EDynArray getLineItemPrevFocus() {
      return (line_item_prev_focus);
   }


   /**
    * Returns the line item stamps.
    *
    * @return  Line item stamps.
    */
   public EDynArray getLineItemStamps() {
      return (line_item_upd_stamps);
   }


   /**
    * Returns the line item flags.
    *
    * @return  Line item flags.
    */
   public EDynArray getLineItemFlags() {
      return (line_item_flags);
   }
   
   
   /**
    * Returns the line item validation fields.
    *
    * @return  Line item validation fields.
    */
   public EDynArray getLineItemValidations() {
      return (line_item_validations);
   }   


   /**
    * Returns the line item IDs.
    *
    * @return  Line item IDs.
    */
   public EDynArray getLDIDs() {
      return (line_item_ids);
   }

   public EDynArray getNoQtyChangedAllowed() {
       return li_no_qty_chng;
   }


   /**
    * Returns true if the active products filter is on.
    *
    * @return  True if active products filter is on.
    */
   public boolean getFilterActiveProducs() {
      return (filter_active_prd);
   }


   /**
    * Returns true if zone is required.
    *
    * @return  True if zone is required.
    */
   public boolean getZoneRequired() {
      return (zone_required);
   }


   /**
    * Returns true if IDW is used.
    *
    * @return  True if IDW is used.
    */
   public boolean getUseIDW() {
      return (use_idw);
   }


   /**
    * Returns the no order entry override flag.
    *
    * @return  The no order entry override flag.
    */
   public boolean getNoOEOverride() {
      return (no_oe_ovrd);
   }


   /**
    * Sets the no order entry override value.
    *
    * @param   value   Flag for order entry override.
    */
   public void setNoOEOverride(Object value) {
      setNoOEOverride(Tools.uniBoolean(value));
   }


   /**
    * Sets the no order entry override value.
    *
    * @param   value   Flag for order entry override.
    */
   public void setNoOEOverride(boolean value) {
      no_oe_ovrd = value;
   }


   /**
    * Returns true if the ledger has changed and the ledger should be checked.
    *
    * @return  True if the ledger has changed and the ledger should be checked.
    */
   public boolean shouldCheckLines() {
      return (ledger_upd_after_li_download);
   }


   /**
    * Returns the credit message.
    *
    * @return  The credit message.
    */
   public String getCreditMessage() {
      return (credit_message);
   }


   /**
    * Sets the credit message.
    *
    * @param   message     The credit message.
    */
   public void setCreditMessage(String message) {
      credit_message = message;
   }


   /**
    * Returns the credit settings message.
    *
    * @return  The credit_settings_message.
    */
   public String getCreditSettingsMessage() {
      return (credit_settings_message);
   }


   /**
    * Sets the credit settings message.
    *
    * @param   message     The credit settings message.
    */
   public void setCreditSettingsMessage(String message) {
      credit_settings_message = message;
   }


   /**
    * Returns the Order Entry State.
    *
    * @return  The Order Entry State.
    */
   public EDynArray getOEState() {
      return (oe_state);
   }


   /**
    * Sets the Order Entry State.
    *
    * @param   oe_state The Order Entry State.
    */
   public void setOEState(EDynArray oe_state) {
      this.oe_state = oe_state;
   }


   /**
    * Returns the Accounts Payable Variable ids information.
    *
    * @return  The Accounts Payable Var IDs.
    */
   public EDynArray getAPVarIds() {
      return (ap_var_ids);
   }


   /**
    * Sets the Accounts Payable Variable ids information.
    *
    * @param   ap_var_ids The Accounts Payable Var IDs.
    */
   public void setAPVarIds(EDynArray ap_var_ids) {
      this.ap_var_ids = ap_var_ids;
   }

   public void setShowImage(boolean showImg) {
     this.showImg = showImg;
   }


   public class CloseOrderRunnable implements Runnable {

      /**
       * Constructor.
       *
       * @param   parent      Parent window.
       * @param   close_type  Type of close.
       */
      public CloseOrderRunnable(ContentPane parent, int close_type) {
         this.parent = parent;
         this.close_type = close_type;
         this.close_ok = false;
      }


      /**
       * Returns true if the close occurred.
       *
       * @return  True if the close occurred.
       */
      public boolean isCloseOK() {
         return (close_ok);
      }


      /**
       * Gets the OE Vars object.
       *
       * @return  Order Entry Vars.
       */
      public OEVars getOEVars() {
         OEVars oe_vars = new OEVars();
         
         oe_vars.set(OEVars.OID, ledger.getID());
         oe_vars.set(OEVars.GEN, ledger.getGen());
         oe_vars.set(OEVars.MODE, ledger.getMode());
         oe_vars.set(OEVars.QSIGN, ledger.getQSign());
         oe_vars.set(OEVars.NEW_ORDER, ledger.isNewItem());
         oe_vars.set(OEVars.VIEW_ONLY, ledger.isViewOnly());
         oe_vars.set(OEVars.LOG_MV, ledger.getLogMV());
         oe_vars.set(OEVars.IS_COPY_ORDER, ledger.isCopyOrder());

         return (oe_vars);
      }


      /**
       * Sets the OE vars in the ledger.
       *
       * @param   oe_vars     The OE vars.
       */
      public void setOEVars(OEVars oe_vars) {
         // The close subroutine may change the generation, the view-only flag and the log. These
         // are copied back into the ledger.
         ledger.setGen(Tools.uniInt(oe_vars.toString(OEVars.GEN)));
         ledger.setViewOnly(Tools.uniBoolean(oe_vars.toString(OEVars.VIEW_ONLY)));
         ledger.addLogMV(oe_vars.get(OEVars.LOG_MV));
      }


      /**
       * Performs the close.
       */
      @Override
      public void run() {

         try {
            OESubroutine subr = new OESubroutine(ledger, "JAVA.LEDGER.CLOSE",
                                  13, true);
            subr.setParentPane(parent);

            boolean    abort = false;
            boolean    msg_flag = false;
            String     update_loc = "";
            String     export_msg = "";

            EDynArray  actions = new EDynArray();
            EDynArray  resps = new EDynArray();

            OEVars     oe_vars = getOEVars();
            String     old_stat = "";

            // The previous status comes from attribute 6 of the saved old ledger value, at the
            // current generation. When there is no old value, the current status is used. A status
            // set with setOldGenStatus takes precedence over both.
            if (ledger.getOldValue() != null) {
               old_stat = ledger.getOldValue().get(6, getGen()).toString();
            } else {
               old_stat = ledger.getField(Ledger.ORDER_STATUS);
            }

            if (! old_gen_status.equals("")) {
               old_stat = old_gen_status;
            }

            // The close subroutine is called repeatedly while it asks for another message round,
            // and stops once the close aborts. The actions, responses, update location and OE
            // state from each call are fed into the next one.
            do {

               // The listener answers prompts sent by the subroutine.
               UvSubroutineListener listener = new SubroutineListener(parent);
               // A new listener is set on every pass, so prompts are answered against the current
               // parent.
               subr.setUvSubroutineListener(listener);

               subr.setArg(0, oe_vars);
               subr.setArg(1, close_type);
               subr.setArg(2, "");
               subr.setArg(3, ledger.getActivateTriggers());
               subr.setArg(4, update_loc);
               subr.setArg(5, "");
               subr.setArg(6, actions);
               subr.setArg(7, resps);
               subr.setArg(8, oe_state);
               subr.setArg(9, old_stat);
               subr.setArg(11, getReturnAuthOK());

               subr.call();

               // Ledger changes are committed after every call, including calls that end in an
               // abort.
               ledger.commitChanges();

               oe_vars.setValue(subr.getArg(0));
               setOEVars(oe_vars);

               abort = Tools.uniBoolean(subr.getArg(2));

               update_loc = subr.getArg(4);
               msg_flag = Tools.uniBoolean(subr.getArg(5));

               actions.setValue(subr.getArg(6));
               resps.setValue(subr.getArg(7));
               oe_state = new EDynArray(subr.getArg(8));
               String cc_err_msg = subr.getArg(10);

               export_msg = subr.getArg(12);

               OrderEntry order_entry = null;
               ContentPane dispParent = parent;

               // Determine whether to display the message to the parent dialog or
               // processing dialog.
               if (parent instanceof OrderEntry) {
                  order_entry = (OrderEntry)parent;
               }

               // With a processing dialog open, messages are shown over that dialog and not over
               // the parent.
               if ((close_type != 0) && (processing_dialog != null)) {
                  if (order_entry != null) {
                     processing_dialog.setOrder(order_entry);
                  }
                  dispParent = processing_dialog;
               }


               if (! cc_err_msg.equals("")) {
                  EclipseOptionPane.showErrorMessage(
                     "credit_auth_init_err", dispParent,
                     cc_err_msg);

                  // A credit authorization error aborts the close, unless the message contains
                  // "Invalid OID".
                  if (! Tools.findString("Invalid OID", cc_err_msg)) {
                     close_ok = false;
                     abort = true;
                  }
               } else if (! export_msg.equals("")) {
                  EclipseOptionPane.showErrorMessage(
                     "export_msg", dispParent,
                     export_msg);
               } else {
                  // Once abort is true, it stays true, because of the short-circuit or.
                  abort = abort || OEActionManager.displayActions(
                                        dispParent,
                                        ledger,
                                        new EDynArray(),
                                        actions,
                                        resps,
                                        false,
                                        order_entry);
               }

            } while (! abort && msg_flag);

            // The entities are rebuilt from the returned records after an abort or an immediate
            // close. A successful processed close keeps the current entities.
            if (abort || (close_type == 0)) {

               // Rebuild the entities from the returned records.
               EDynArray misc_data = new EDynArray(subr.getArg(3));
               String bt_rec = Tools.raise(misc_data.toString(4));
               String st_rec = Tools.raise(misc_data.toString(5));
               String bt_cn = ledger.getField(Ledger.DOLLAR_ENTITY);
               String st_cn = ledger.getField(Ledger.PRODUCT_ENTITY);
               bt_entity = new Entity(bt_cn, bt_rec);
               st_entity = new Entity(st_cn, st_rec);
            }

            close_ok = ! abort;
         } catch (SessionException e) {
            String msg = "Error encountered while calling JAVA.LEDGER.CLOSE.";
            String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);

            close_ok = false;
         } finally {
            hideProcessingDialog();
         }
      }


      private ContentPane parent;
      private int         close_type;
      private boolean     close_ok = false;
   }


   /**
    * Sets the old gen status used when closing the order.
    *
    * @param   old_stat      Old gen status.
    */
   public void setOldGenStatus(String old_stat) {
      old_gen_status = old_stat;
   }


   /**
    * Sets whether the return authorization is ok.
    *
    * @param   ok      Return authorization flag.
    */
   public void setReturnAuthOK(boolean ok) {
      return_auth_ok = ok;
   }


   /**
    * Returns whether the return authorization is ok.
    *
    * @return   Return authorization flag.
    */
   public boolean getReturnAuthOK() {
      return return_auth_ok;
   }


   
   private class SubroutineListener implements UvSubroutineListener {
      ContentPane dispParent;
      public SubroutineListener(ContentPane parent) {
         dispParent = parent;
      }


      @Override
      public String onMessage(String message) {
         String reply = "";

         // An empty message gets an empty reply without a prompt. Otherwise, mark characters
         // become line breaks, answer code 6 replies "1", and any other answer replies "0".
         if (! message.equals("")) {
            new YNValidation();
            message = message.replace('\u00fe','\n');
            int ret = EclipseOptionPane.showConfirmDialog(
               "credit_prompt", dispParent,
               message, "", EclipseOptionPane.YES_NO_OPTION);
            if (ret == EclipseOptionPane.YES_OPTION) {
               reply = "1";
            } else {
               reply = "0";
            }
         }

         return (reply);
      }
   }



   //===================================================================================
   //               Instance Variables
   //===================================================================================
   // Private variables.
   private OEProcessingDialog processing_dialog;
   private Ledger           ledger;
   private OEView           oe_view;
   private Entity           bt_entity;
   private Entity           st_entity;
   private EDynArray        line_items;
   private EDynArray        line_item_addl;
   private EDynArray        line_item_upd;
   private EDynArray        line_item_prev_focus;
   private EDynArray        line_item_upd_stamps;
   private EDynArray        line_item_ids;
   private EDynArray        line_item_flags;
   private EDynArray        line_item_validations;

   private EDynArray        li_no_qty_chng;
   private EDynArray        oe_state;
   private EDynArray        ap_var_ids;
   private boolean          filter_active_prd;
   private boolean          zone_required;
   private boolean          use_idw;
   private boolean          no_oe_ovrd;
   private String           credit_message;
   private String           credit_settings_message;
   private boolean          ledger_upd_after_li_download;
   private String           old_gen_status = "";
   private boolean          return_auth_ok = true;
   private boolean          showImg = false;

   // Field keys into the line item flags.
   public static final FieldKey LI_FLAGS_PRD_STATUS =
      FieldKey.getFieldKey(1, 1);
   public static final FieldKey LI_FLAGS_SUB_ACTIVE =
      FieldKey.getFieldKey(1, 2);
   public static final FieldKey LI_FLAGS_SCHED_ACTIVE =
      FieldKey.getFieldKey(1, 3);
   public static final FieldKey LI_FLAGS_DUTY_ACTIVE =
      FieldKey.getFieldKey(1, 4);
   public static final FieldKey LI_FLAGS_QTY_ORDERED =
      FieldKey.getFieldKey(1, 5);
   public static final FieldKey LI_FLAGS_PRD_IMG_URL=
      FieldKey.getFieldKey(1, 13);

   private static final String CLASS_NAME = LedgerGen.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
