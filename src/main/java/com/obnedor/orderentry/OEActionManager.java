/*
 * Turns a list of pending order-entry actions, returned by subroutine calls as dynamic arrays,
 * into dialogs and prompts, and records the user's answers in a parallel responses array.
 * displayActions takes each action off the front of the list, splits it into a header and a data
 * part, and dispatches on its type or ID to one static handler. Types it does not recognise go to
 * the ActionManager base handler. A handler returns true to stop the rest of the batch, and many
 * write a response ID in attribute 1 with its value at the same position in attribute 2. Several
 * handlers make subroutine calls of their own and feed any actions those return back into
 * displayActions.
 */
package com.obnedor.orderentry;

import com.obnedor.ActionManager;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseOptionPaneForceChangeInitial;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.CreditCardDefault2;
import com.obnedor.email.EmailSetup;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.Entity;
import com.obnedor.files.FaxOptions;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.files.ReportPrintOptions;
import com.obnedor.files.UET;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.OrderEntityInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.product.PriceLineDates;
import com.obnedor.orderentry.lot.OELotItemStatus;
import com.obnedor.orderentry.prodrels.ReturnRelatedItemSelection;
import com.obnedor.orderentry.purchase.POESelectCostMatrix;
import com.obnedor.orderentry.sales.CutProductLotReturn;
import com.obnedor.orderentry.sales.LastPriceVerification;
import com.obnedor.orderentry.sales.PercentWearCalculation;
import com.obnedor.orderentry.sales.ReturnGoodsVerification;
import com.obnedor.orderentry.sales.SOEDuplicateOrderAuthorization;
import com.obnedor.orderentry.sales.SOELicenseItemCheck;
import com.obnedor.orderentry.sales.SOENewCustomerDialog;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Every member is static. The class relies on members inherited from ActionManager: DATA_KEY,
 * TYPE_KEY, appendResponse, getAbort, buildInputField, and the four-argument displayActions that
 * handles action types this class does not claim.
 */
public class OEActionManager extends ActionManager {

  /**
   * Passed as the OrderEntry argument when the email and fax document loops feed returned actions
   * back into displayActions.
   */
  private static OrderEntry order_entry;
  /**
   * Action type and ID strings that displayActions compares with each action's type field or
   * action ID. Several of them also serve as response IDs written into attribute 1 of resps.
   */
  public static final String TRIGGER = "TRIGGER";
  public static final String SERIAL = "SERIAL";
  public static final String DETAIL_LOT = "DETAIL.LOT";
  public static final String QUICK_PRICE = "QUICK.PRICE";
  public static final String SPLIT_LOCS = "SPLIT.LOCS";
  public static final String SUBS_ENTRY = "SUBS.ENTRY";
  public static final String MODEL_CONFIG = "MODEL.CONFIG";
  public static final String CHECK_SCHEDULE = "CHECK.SCHEDULE";
  public static final String POE_MATRIX = "POE.MATRIX";
  public static final String SOURCING = "SOURCING";
  public static final String SCHEDULE = "SCHEDULE";
  public static final String LOT_BILL = "LOT.BILL";
  public static final String OE_TAG_CHECK = "OE.TAG.CHECK";
  public static final String DUP_ORDER = "DUP.ORDER";
  public static final String SHOW_POE_HEADER = "SHOW.POE.HEADER";
  public static final String AUTO_SHOW_AVAIL = "AUTO.SHOW.AVAIL";
  public static final String CUS_PN_NEW = "CUS.PN.NEW";
  public static final String VAL_SEL_UM = "VAL.SEL.UM";
  public static final String PAF = "PAF";
  public static final String PROFIT_WHEEL = "PROFIT.WHEEL";
  public static final String OE_DROP_POINT = "OE.DROP.POINT";
  public static final String PLNE_DT_MNT = "PLNE.DT.MNT";
  public static final String OE_MULTI_BOX = "OE.MULTI.BOX";
  public static final String SOE_RETURN_CHECK = "SOE.RETURN.CHECK";
  public static final String DUTY_INFO = "DUTY.INFO";
  public static final String PIL_AUTH = "PIL.AUTH";
  public static final String OE_AUTH_CERT = "OE.AUTH.CERT";
  public static final String ADD_LI = "ADD.LI";
  public static final String DEL_LI = "DEL.LI";
  public static final String CHNG_QO = "CHNG.QO";
  public static final String SPLIT_QTYS = "SPLIT.QTY";
  public static final String WIP_SPLIT_QTYS = "WIP.SPLIT.QTY";
  public static final String UT_AUTH = "UT.AUTH";
  public static final String GP_CHECK = "GP.CHECK";
  public static final String SHOW_SOE_HEADER = "SHOW.SOE.HEADER";
  public static final String CASH_REQUIRED = "CASH.REQUIRED";
  public static final String CUS_REQUIRED = "CUS.REQUIRED";
  public static final String PO_REL_REQD = "PO.REL.REQD";
  public static final String ORDER_ID_REQD = "ORDER.ID.REQD";
  public static final String ORDERED_WITH_REQD = "ORDERED.WITH.REQD";
  public static final String FGHT_TERMS_REQD = "FGHT.TERMS.REQD";
  public static final String GEOCODE_REQD = "GEOCODE.REQD";
  public static final String CC_REQUIRED = "CC.REQUIRED";
  public static final String COST_OVRD_CODE = "COST.OVRD.CODE";
  public static final String ST_ADDRESS_VERF = "ST.ADDRESS.VERF";
  public static final String PRINT_ORDER_DOCS = "PRINT.ORDER.DOCS";
  public static final String FAX_ORDER_DOCS = "FAX.ORDER.DOCS";
  public static final String EMAIL_ORDER_DOCS = "EMAIL.ORDER.DOCS";
  public static final String EDI_ORDER_DOCS = "EDI.ORDER.DOCS";
  public static final String POE_PRINT_WHERE = "POE.PRINT.WHERE";
  public static final String LOT_ITEM_DIRECT = "LOT.ITEM.DIR";
  public static final String SHOW_ITEM_TAG = "ITEMTAG";
  public static final String AUTH_PACKAGE_QTY = "AUTH.PACKAGE.QTY";
  public static final String PARENT_RETURN = "RELATED.ITEM.RETURN";
  public static final String CUT_PRODUCT_ERR = "CUT.PRODUCT.ERR";
  public static final String CUT_QUEUE_ERR = "CUT.QUEUE.ERR";
  public static final String PO_LINE_NUM = "PO.LINE.NUM.REQD";
  public static final String CUS_PART_NUM = "CUS.PART.NUM.REQD";
  public static final String CUT_PARALLEL_CHECK = "CUT.PARALLEL.CHECK";
  public static final String WORK_ORDER_PRINT = "WORK.ORDER.PRINT";
  public static final String CUT_PRODUCT_LOT_RETURN = "CUT.PRODUCT.LOT.RETURN";
  public static final String SELL_SUPERSEDED_CHECK = "SELL.SUPERSEDED.CHECK";
  public static final String PRODUCT_REMINDER = "PROD.REMINDER";
  public static final String TREAD_PRORATE = "TREAD.PRORATE";
  public static final String OE_LEVEL_AMT_AUTH = "OE.LEVEL.AMT.AUTH";
  public static final String SOE_LICENSE_CHECK = "SOE.LICENSE.CHECK";
  public static final String SOE_LICENSE_SEARCH = "SOE.LICENSE.SEARCH";
  /**
   * Positions in addl_data, which carries per-line context into displayActions. Positions 1 to 10
   * are read once at the start of each call. SUBS_XFER, DUTY_ACTIVE, HAVE_PROMPTED_PAF and
   * UPDATE_PAF are also written back by handlers.
   */
  public static final FieldKey ADDL_LDID = FieldKey.getFieldKey(1);
  public static final FieldKey ADDL_LOT_ITEM_FLAG = FieldKey.getFieldKey(2);
  public static final FieldKey ADDL_PN_FLAG = FieldKey.getFieldKey(3);
  public static final FieldKey ADDL_SUBS_XFER = FieldKey.getFieldKey(4);
  public static final FieldKey ADDL_SCHED_ACTIVE = FieldKey.getFieldKey(5);
  public static final FieldKey ADDL_QTY_ORDERED = FieldKey.getFieldKey(6);
  public static final FieldKey ADDL_PRODUCT_ID = FieldKey.getFieldKey(7);
  public static final FieldKey ADDL_DUTY_ACTIVE = FieldKey.getFieldKey(8);
  public static final FieldKey ADDL_SHOULD_PROMPT_PAF = FieldKey.getFieldKey(9);
  public static final FieldKey ADDL_HAVE_PROMPTED_PAF = FieldKey.getFieldKey(10);
  public static final FieldKey ADDL_UPDATE_PAF = FieldKey.getFieldKey(11);
  public static final FieldKey ADDL_SOURCE_ACTIVE = FieldKey.getFieldKey(12);
  
  /**
   * Overload for callers without an OrderEntry. The null it passes reaches the CASH.REQUIRED and
   * ST.ADDRESS.VERF handlers, and showSTAddressVerification then only appends its response.
   */
  public static boolean displayActions(ContentPane parent, Ledger ledger, EDynArray addl_data, EDynArray actions, EDynArray resps, boolean only_one) {
    return displayActions(parent, ledger, addl_data, actions, resps, only_one, null);
  }
  
  /**
   * Handles actions from the front of the list until the list runs out, until one action has been
   * handled when only_one is set, or until a handler returns true. It returns that last abort
   * flag. Each action is removed as it is handled, so the caller's list shrinks, and resps gathers
   * the answers in place.
   */
  public static boolean displayActions(ContentPane parent, Ledger ledger, EDynArray addl_data, EDynArray actions, EDynArray resps, boolean only_one, OrderEntry order_entry) {
    // Line context is copied into locals once, here. Values a handler writes back into addl_data
    // during this loop, such as ADDL_HAVE_PROMPTED_PAF, are not seen by later actions in the same
    // call. Handlers that need fresh values, like scheduleAction, read addl_data again themselves.
    String ldid = addl_data.toString(ADDL_LDID);
    boolean is_lot_item = Tools.uniBoolean(addl_data.toString(ADDL_LOT_ITEM_FLAG));
    boolean is_pn = Tools.uniBoolean(addl_data.toString(ADDL_PN_FLAG));
    // The stored list of line IDs that have already been shown the product relationship screen is
    // raised one level to make a working list. subsEntryAction lowers it again when it writes the
    // list back.
    EDynArray subs_xref = new EDynArray(Tools.raise(addl_data.toString(ADDL_SUBS_XFER)));
    String sched_active = addl_data.toString(ADDL_SCHED_ACTIVE);
    String qo = addl_data.toString(ADDL_QTY_ORDERED);
    String pn = addl_data.toString(ADDL_PRODUCT_ID);
    boolean duty_active = Tools.uniBoolean(addl_data.toString(ADDL_DUTY_ACTIVE));
    boolean should_prompt_paf = Tools.uniBoolean(addl_data.toString(ADDL_SHOULD_PROMPT_PAF));
    boolean have_prompted_paf = Tools.uniBoolean(addl_data.toString(ADDL_HAVE_PROMPTED_PAF));
    // With only_one set, the loop stops after the first action and leaves the rest in the caller's
    // list. Otherwise it runs for the count taken before the loop. Example: 3 actions with
    // only_one false give up to 3 passes, fewer if a handler aborts.
    int act_ct = actions.dcount();
    int end_ct = (only_one ? 1 : act_ct);
    boolean abort = false;
    if ((act_ct > 0) && LOGGER.isDebugEnabled()) {
      LOGGER.debug("Incoming actions: " + actions);
      LOGGER.debug("Responses: " + resps);
    }
    for (int j = 1; ((j <= end_ct) && !abort); j++) {
        // Always takes attribute 1, so each pass sees the next action once the previous one is
        // gone. The fallback branch below puts an action back at position 1 before delegating it.
        EDynArray temp = actions.remove(1);
        int count = temp.dcount(1);
        // Values before DATA_KEY.vm_pos form the action header, which holds the ID, the type and
        // the message that handlers read. The remaining values up to count form the handler's
        // data. Example: with vm_pos 5 and 8 values, values 1 to 4 become action and values 5 to 8
        // become data.
        EDynArray action = new EDynArray(Tools.field(temp, EDynArray.AT_VM, 1, DATA_KEY.vm_pos - 1));
        EDynArray data = new EDynArray(Tools.field(temp, EDynArray.AT_VM, DATA_KEY.vm_pos, count));
      // The action ID comes from value 2 and falls back to value 1 when value 2 is empty. Many
      // handlers repeat this rule when they write their response ID.
      String act_id = action.toString(1, 2);
      if (act_id.equals("")) {
        act_id = action.toString(1, 1);
      }
      String type = action.toString(TYPE_KEY);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Processing action type " + type + ", ID " + act_id);
      }
      // LOAD.DIR is matched on the action ID before any type test, so it wins whatever the type.
      // The result of getDirectVendorAction is not assigned, so abort stays false.
      if (act_id.equals("LOAD.DIR")) {
        getDirectVendorAction(parent, ledger, temp, resps, data);
      } else if (type.equals(TRIGGER)) {
        abort = triggerAction(parent, ledger, ldid, action, data, resps);
      } else if (type.equals(SERIAL)) {
        abort = serialAction(parent, ledger, ldid, pn, action, data, resps);
      } else if (type.equals(QUICK_PRICE)) {
        abort = quickPriceAction(parent, ledger, ldid, qo, is_lot_item, is_pn, action, data, resps);
      } else if (type.equals(SPLIT_LOCS)) {
        abort = splitLocationAction(parent, ledger, ldid, pn, action, resps);
      } else if (type.equals(SUBS_ENTRY)) {
        abort = subsEntryAction(parent, ledger, ldid, subs_xref, is_lot_item, is_pn, addl_data, action, data, resps);
      } else if (type.equals(MODEL_CONFIG)) {
        abort = modelConfiguratorAction(parent, ledger, ldid, pn, data, action, resps);
      } else if (type.equals(OE_TAG_CHECK)) {
        abort = tagCheckAction(parent, ledger, data, action, resps);
      } else if (type.equals(DUP_ORDER)) {
        // Duplicate P/O - abort is true unless user overrides
        abort = dupAction(parent, ledger, pn, data, action, resps);
      } else if (type.equals(DETAIL_LOT)) {
        // Detail Lot Assignment
        abort = detailLotAction(parent, ledger, ldid);
      } else if (type.equals(PIL_AUTH)) {
        abort = PILCheckAction(parent, ledger, ldid, data, action, resps);
      } else if (type.equals(SHOW_POE_HEADER)) {
        abort = POEHeaderAction(parent, ledger, data, action, resps);
      } else if (type.equals(SOE_RETURN_CHECK)) {
        abort = SOEReturnCheckAction(parent, ledger, ldid, Tools.uniLong(qo), data, action, resps);
      } else if (type.equals(CUS_PN_NEW)) {
        abort = newCustPNAction(parent, ledger, ldid, pn, data, action, resps);
      } else if (type.equals(VAL_SEL_UM)) {
        abort = selUMAction(parent, data, action, resps);
      } else if (type.equals(OE_DROP_POINT)) {
        abort = dropPointAction(parent, ledger, data, action, resps);
      } else if (type.equals(PLNE_DT_MNT)) {
        abort = priceLineDateAction(parent, data);
      } else if (type.equals(OE_AUTH_CERT)) {
        abort = authCertAction(parent, ledger, data, action, resps);
      } else if (type.equals(ADD_LI)) {
        abort = addLineItem(parent, ledger, data);
      } else if (type.equals(CHNG_QO)) {
        abort = changeQo(parent, ledger, data);
      } else if (type.equals(DEL_LI)) {
        abort = deleteLineItem(parent, ledger, data);
      } else if (type.equals(SPLIT_QTYS)) {
        abort = checkSplitQtys(parent, ledger, data, action, resps);
      } else if (type.equals(WIP_SPLIT_QTYS)) {
        abort = checkWipSplitQtys(parent, ledger, data, action, resps);
      } else if (type.equals(AUTO_SHOW_AVAIL)) {
        abort = autoShowAvailAction(parent, ledger, ldid, data);
      } else if (type.equals(PROFIT_WHEEL)) {
        abort = profitWheelAction(parent, ledger, ldid, data, action, resps);
      } else if (type.equals(DUTY_INFO)) {
        abort = dutyInfoAction(parent, ledger, ldid, duty_active, is_pn, addl_data, data, action, resps);
      } else if (type.equals(LOT_BILL)) {
        // Lot/Bill Status
        abort = lotBillStatusAction(parent, ledger, ldid, action, resps);
      } else if (type.equals(PAF)) {
        abort = PAFAction(parent, ledger, should_prompt_paf, have_prompted_paf, addl_data);
      } else if (type.equals(OE_MULTI_BOX)) {
        abort = multiBoxAction(parent, ledger, ldid, action, resps);
      } else if (type.equals(SOURCING)) {
        abort = scheduleAction(parent, ledger, sched_active, true, is_pn, is_lot_item, ldid, pn, addl_data, data, action, resps);
      } else if (type.equals(SCHEDULE)) {
        abort = scheduleAction(parent, ledger, sched_active, false, is_pn, is_lot_item, ldid, pn, addl_data, data, action, resps);
      } else if (type.equals(CHECK_SCHEDULE)) {
        // CHECK.SCHEDULE opens the scheduling dialog only when the line's schedule flag is exactly
        // 1. SOURCING and SCHEDULE open it without that test and differ only in the use_sourcing
        // argument.
        if (sched_active.equals("1")) {
          abort = scheduleAction(parent, ledger, sched_active, false, is_pn, is_lot_item, ldid, pn, addl_data, data, action, resps);
        }
      } else if (type.equals(POE_MATRIX)) {
        abort = vendorMatrixSelectAction(parent, ledger, ldid, pn, data, action, resps);
      } else if (type.equals(UT_AUTH)) {
        abort = UTAuthAction(parent, ledger, data, action, resps, pn);
      } else if (type.equals(GP_CHECK)) {
        abort = checkGPAction(parent, ledger, data, action, resps);
      } else if (type.equals(SHOW_SOE_HEADER)) {
        abort = showSOEHeaderAction(parent, ledger, action, data, resps);
      } else if (type.equals(CASH_REQUIRED)) {
        abort = showSOETotalsAction(parent, ledger, action, resps, data, order_entry);
      } else if (type.equals(CUS_REQUIRED)) {
        abort = showCusRequiredAction(parent, ledger, action, resps, data); 
      } else if (type.equals(PO_REL_REQD)) {
        abort = showSOEHeaderAction(parent, ledger, action, data, resps);
      } else if (type.equals(ORDER_ID_REQD)) {
        abort = POEHeaderAction(parent, ledger, data, action, resps);
      } else if (type.equals(ORDERED_WITH_REQD)) {
        abort = POEHeaderAction(parent, ledger, data, action, resps);
      } else if (type.equals(FGHT_TERMS_REQD)) {
        abort = POEHeaderAction(parent, ledger, data, action, resps);
      } else if (act_id.equals("QBREAKS") && !ledger.isNewItem()) {
        // quantity breaks are only handled for new items
      } else if (act_id.equals(GEOCODE_REQD)) {
          abort = showSOEHeaderAction(parent, ledger, action, data, resps);
      } else if (type.equals(CC_REQUIRED)) {
        abort = ccRequiredAction(parent, ledger, data, action, resps);
      } else if (type.equals(COST_OVRD_CODE)) {
        abort = getCostOverrideCode(parent, action, resps, data);
      } else if (type.equals(ST_ADDRESS_VERF)) {
        abort = showSTAddressVerification(parent, ledger, action, resps, order_entry);
      } else if (type.equals(PRINT_ORDER_DOCS)) {
        abort = printOrderDocs(parent, data, action, resps);
      } else if (type.equals(FAX_ORDER_DOCS)) {
        abort = faxOrderDocs(parent, ledger, action, resps);
      } else if (type.equals(EMAIL_ORDER_DOCS)) {
        abort = emailOrderDocs(parent, ledger, action, resps);
      } else if (type.equals(EDI_ORDER_DOCS)) {
        abort = ediOrderDocs(parent, ledger, action, resps);
      } else if (type.equals(POE_PRINT_WHERE)) {
        abort = poePrintWhere(parent, resps);
      } else if (type.equals(LOT_ITEM_DIRECT)) {
      	// Value 1 of data carries the generation number. lotItemDirect treats a value of 0 or
      	// below as a stop.
      	int gen = data.toInt(1, 1);
      	abort = lotItemDirect(parent,ledger,action,resps,gen);
      } else if (type.equals(SHOW_ITEM_TAG)) {
        abort = showItemTag(parent, ledger, ldid);
      } else if(type.equals(PARENT_RETURN)) {
    	    abort = parentReturnAction(parent, action, data, resps);   
    	  } else if (type.equals(CUT_PRODUCT_ERR)) {
    		  abort = handleCutProductError(parent, ledger, action, data, resps);
    	  } else if (type.equals(CUT_QUEUE_ERR)) {
    		  abort = cutQueueError(parent, ledger, action, data, resps);
    	  } else if (type.equals(CUT_PARALLEL_CHECK)) {
    		  abort = cutParallelCheck(parent, ledger, action, resps);
    	  } else if (type.equals(WORK_ORDER_PRINT)) {
    		  abort = printWorkOrder(parent, ledger, action, data, resps);
    	  } else if (type.equals(CUT_PRODUCT_LOT_RETURN)) {
    		  abort = cutProductReturn(parent, ledger, action, data, resps);
        } else if (type.equals(SELL_SUPERSEDED_CHECK)) {
          abort = sellSuperseded(parent, ledger, action, data, resps);
      	} else if (type.equals(PO_LINE_NUM)) {
          abort = getPOLineNum(parent, ledger, action, data, resps);
        } else if (type.equals(CUS_PART_NUM)) {
          abort = getCusPartNum(parent, ledger, action, data, resps);
        } else if (type.equals("UET.ABC")) {
          abort = eventAction(parent, ledger, action, data, resps, true);
        } else if (type.equals(OE_LEVEL_AMT_AUTH)) {
          abort = dollarLevelAuthAction(parent, ledger, action, data, resps);
        } else if (act_id.equals(PRODUCT_REMINDER)) {
          // Product reminders pass the whole, undivided action to the inherited four-argument
          // displayActions with only_one false.
          abort = displayActions(parent, temp, resps, false);
        } else if(act_id.equals(TREAD_PRORATE)) {
            abort = percentWearCalculation(parent,ledger,ldid,pn,action,resps);
        } else if (type.equals(SOE_LICENSE_CHECK)) {
            // The two license handlers return nothing, so abort keeps its false value and the loop
            // moves on.
            SOELicenseCheckAction(parent, ledger, ldid, data, action, resps);
        } else if(type.equals(SOE_LICENSE_SEARCH)) {
            SOELicenseSearchAction(parent, ledger, ldid, data, action, resps);
        } else {
        	// An action that no branch claims is put back whole at the front of the list. It is
        	// then handed to the inherited handler with only_one true, so the base class handles
        	// just this action and supplies the abort result.
        	action = temp;
        	actions.insert(1, action);
          abort = displayActions(parent, actions, resps, true);
        }
    }
    return abort;
  }
  
	/**
	 * Adds one product line. Data value 1 is the line ID, passed as the initiating line, value 2
	 * is the quantity and value 3 is the product. The method always returns false.
	 */
	public static boolean changeQo(ContentPane parent, Ledger ledger, EDynArray data) {
		String initLdid = data.toString(1, 1);
		String addQo = data.toString(1, 2);
		String addPn = data.toString(1, 3);

		OrderTools.addLineItems(parent, ledger, new EDynArray(addPn), new EDynArray(addQo), "", initLdid);
		return false;
	}
  /**
   * @return true to exit
   */
  private static boolean parentReturnAction(ContentPane parent, EDynArray action, EDynArray data, EDynArray resps) {
    // The product ID and the return quantity come from data values 1 and 2. An empty product skips
    // the dialog and returns true, which stops the action batch.
    String pn = data.toString(1,1);
    int rqty = data.toInt(1,2);
    
    if (!pn.equals("")) {
      ReturnRelatedItemSelection sel = new ReturnRelatedItemSelection(pn, rqty);
      String s =  EclipseWindowController.showDialog(parent, sel, true);
      // save the selected data
      EDynArray retData = new EDynArray();
      // Only a save result keeps the selection. Any other result leaves retData empty and, inside
      // order entry, asks for every line to be redrawn.
      if (s.equals("save")){
        retData = sel.getSelectedPns();
      }else if (parent instanceof OrderEntry){
        ((OrderEntry)parent).setRedisplayAllLineItemFlag(true);
      }
      // An empty selection aborts the batch, whether the dialog was canceled or the saved
      // selection held no rows.
      if (retData.equals("")){
        // user could have canceled out or deleted the zero qty row 
        return true;
      }else{
        String act_id = action.toString(1, 2);
        if (act_id.equals("")) {
          act_id = action.toString(1, 1);
        }
        // The response puts the action ID in attribute 1 and the two selection fields as subvalues
        // of attribute 2 at the same position, each lowered two levels to fit inside one value.
        // appendResponse then records the action itself.
        int rpc = resps.dcount(1) + 1;
        resps.set(1, rpc, act_id);
        resps.set(2, rpc, 1, retData.get(1).lower(2));
        resps.set(2, rpc, 2, retData.get(2).lower(2));
        appendResponse(resps, action);
        return false;
      }
    }
    return true;  
  }
  

  /**
   * Prompts until a code is accepted and always returns false. The VALID.COST.OVRDS validation
   * limits what the field accepts, and data value 1 sets how strict acceptance is.
   */
  public static boolean getCostOverrideCode(ContentPane parent, EDynArray action, EDynArray resps, EDynArray data) {
    int lvl = data.toInt(1, 1);
    boolean valid_code = false;

    do {
      InputField i = new InputField("inputCostOverride", new ControlValidation("VALID.COST.OVRDS"), 20, true);
      i.setPreferredWidth(10);
      EDynArray ret = EclipseOptionPane.showInputDialog("Cost Override", parent, "Enter Cost Override Code", i, "Cost Override Code", true);
      // Level 1 accepts whatever comes back, even a blank entry. Levels above 1 accept only a
      // non-blank code, so the dialog reopens after a blank or canceled answer.
      if (lvl == 1) {
        valid_code = true;
      } else if (lvl > 1) {
        if (!ret.toString(1, 1, 1).equals("")) {
          valid_code = true;
        }
      }

      if (valid_code) {
        // save result
        int dct = resps.dcount(1) + 1;
        resps.set(1, dct, COST_OVRD_CODE);
        resps.set(2, dct, ret.toString(1, 1, 1));
      }
    } while (!valid_code);

    return false;
  }

  /**
   * Lets the base class show the LOAD.DIR prompt. If the user chose to create a new direct
   * shipment, it then asks for the ship-from vendor and stores pay-to and ship-from in that
   * response. Always returns false.
   */
  public static boolean getDirectVendorAction(ContentPane parent, Ledger ledger, EDynArray actions, EDynArray resps, EDynArray data) {
    boolean dir_ven_defined = false;
    // Value 4 of the action's first attribute lists the choices. When it offers Show PO Header,
    // the base prompt is all that runs and no vendor entry follows.
    String options = actions.toString(1, 4);
    dir_ven_defined = (options.indexOf("Show PO Header") >= 0);

    ActionManager.displayActions(parent, actions, resps, true);
    if (dir_ven_defined) {
      return false;
    }

    // Finds the LOAD.DIR answer the base prompt just wrote, comparing without regard to case. If
    // the ID is missing, the method returns without further prompts.
    int x = Tools.locate("LOAD.DIR", resps, 1, 0);
    if (x > 0 && resps.toString(2, x).equalsIgnoreCase("create new direct")) {
      // Show the vendor entry dialog!
      String price_br = ledger.getField(Ledger.PRICE_BRANCH);
      OrderEntityInput input = new OrderEntityInput("P", price_br, true, false);
      String title = "Direct Shipment from Vendor";
      String prompt = "Enter the ship-from vendor";
      // no duplicates
      input.setExcludeOID(ledger.getID());
      input.setPreferredWidth(25);
      // do not allow adding a new entity here
      input.setAllowNew(false);
      EDynArray result = null;
      boolean keep_going = true;
      // Repeats the vendor prompt until the input holds a ship-to or a bill-to, or the dialog
      // returns null or empty. If the input already holds either before the first pass, no dialog
      // is shown and result stays null.
      while (input.getSt().equals("") && input.getBt().equals("") && keep_going) {
        result = EclipseOptionPane.showInputDialog(title, parent, prompt, input, title);
        if (result == null || result.equals("")) {
          keep_going = false;
        }
      }

      // A null or empty result records the refusal in subvalue 1. Otherwise subvalues 2 and 3 take
      // pay-to and ship-from, and subvalue 1 keeps what the base prompt set.
      if (result == null || result.equals("")) {
        // chose not to set up direct vendor
        resps.set(2, x, 1, "Do Not Ship Item Direct");
      } else {
        String pay_to = input.getBt();
        String ship_from = input.getSt();
        resps.set(2, x, 2, pay_to);
        resps.set(2, x, 3, ship_from);
      }
    }

    return false;
  }

  /**
   * Acts only inside order entry. It builds the user prompt from the ship-to entity and the
   * trigger number in data value 1, and shows it only when UserPromptInput says it should display.
   * Always returns false.
   */
  public static boolean triggerAction(ContentPane parent, Ledger ledger, String ldid, EDynArray action, EDynArray data, EDynArray resps) {
    if (parent instanceof OrderEntry) {
      OrderEntry orderEntry = (OrderEntry) parent;
      UserPromptInput up = new UserPromptInput(orderEntry.getStEntity(), Tools.uniInt(data.get(1, 1, 1)), ledger, ledger.getGen(), ldid, ledger.isNewItem(), ledger
          .isViewOnly());
      if (up.shouldDisplay()) {
        EclipseWindowController.showDialog(parent, up, true);
      }
    }
    return false;
  }

  /**
   * New lines first ask whether to enter serial numbers. Existing lines go straight to the serial
   * check.
   */
  public static boolean serialAction(ContentPane parent, Ledger ledger, String ldid, String product_id, EDynArray action, EDynArray data, EDynArray resps) {
    if (ledger.isNewItem()) {
      String prompt = "New product is serialized. Do you wish to enter serial numbers?";
      int ans = EclipseOptionPane.showConfirmDialog("Serialized", parent, prompt, parent.getTitle(), EclipseOptionPane.YES_NO_OPTION);
      // Declining, or closing the dialog, records the action as answered and skips the serial
      // check. Accepting records no response here.
      if (ans != EclipseOptionPane.YES_OPTION) {
        appendResponse(resps, action);
        return false;
      }
    }

    // The line ID is wrapped as a one-element list because checkIfNumbersNeeded takes a list of
    // lines.
    ItemSerialNumberEntry.checkIfNumbersNeeded(parent, ledger, new EDynArray(ldid), true);

    return false;
  }

  /**
   * Shows the last-price comparison for a product line when one exists. Every path returns false,
   * so the user's choice never stops the batch.
   */
  public static boolean quickPriceAction
    (ContentPane parent, Ledger ledger, String ldid, String qo, boolean is_lot_item, boolean is_pn, EDynArray action, EDynArray data, EDynArray resps) {
    // Skipped when no quantity was ordered, for lot items, for lines that are not products, and
    // when value 1 of the consignment flag is S or H.
    if (qo.equals("") || is_lot_item || !is_pn || (ledger.getField(Ledger.CONSIGN_FLAG, 1).equals("S")
       || ledger.getField(Ledger.CONSIGN_FLAG, 1).equals("H"))) {
      return false;
    }
    LastPriceVerification verf = new LastPriceVerification(ledger, ledger.getGen(), ldid);
    boolean abort = false;    
    // A comparison of NONE from the verifier means there is nothing to show, so no dialog opens.
    if (!verf.getPriceComparison().equals("NONE")) {
      String s = EclipseWindowController.showDialog(parent, verf, true);
      if (s.equals("OK")) {
        abort = false;
      } else {
        abort = false;
      }
    }
    return false;
  }
  
  /**
   * Runs the split dialog, then records the split-location ID and the action. It returns the inner
   * method's result, which is false on every path.
   */
  public static boolean splitLocationAction(ContentPane parent,Ledger ledger,String ldid,String pn,EDynArray action,EDynArray resps) {
    boolean abort = splitLocationAction(parent,ledger,ldid,pn);
    // The split-location response ID is appended to attribute 1 with no value before the action
    // itself is appended.
    resps.set(1,-1,SPLIT_LOCS);
    appendResponse(resps,action);
    return abort;
  }
  
  /**
   * Lets the user spread the lot quantities of one line over several locations, then sends the new
   * split through JAVA.SPLT.LOC.UPD.LD. Every exit returns false, and a failed call is only
   * printed.
   */
  public static boolean splitLocationAction(ContentPane parent, Ledger ledger, String ldid, String pn) {
    int gen = ledger.getGen();
    String br  = ledger.getField(Ledger.STOCK_BRANCH);
    // Only for lot items on transfer orders with status R, or on W, P or A mode orders
    if (!isProductLot(pn,br)) {
      return false;
    }
    if (ledger.getMode().equals("T")) {
      if (!ledger.getField(Ledger.ORDER_STATUS).equals("R")) {
        return false;
      }
    } else if (!ledger.getMode().equals("W") && !ledger.getMode().equals("P") && !ledger.getMode().equals("A")) {
      return false;
    }
 
    LedgerDetail det = LedgerDetail.readLedgerDetail(ledger.getID(),ldid);
    // Product-type entries for the current generation. Each subvalue holds one location entry, and
    // its position lines up with the quantity subvalues read below.
    EDynArray prod_type = det.getEField(LedgerDetail.PROD_TYPE).get(1,gen);
    int type_ct = prod_type.dcount(1,1);
    EDynArray lot_locs = new EDynArray();
    EDynArray lot_qtys = new EDynArray();
    EDynArray new_locs = new EDynArray();
    EDynArray new_qtys = new EDynArray();
    // Extract all locations from the prog desc
    boolean any_lotless = false;
    for (int i = 1; i <= type_ct; i++) {
        lot_locs.set(i,prod_type.get(1,1,i));
        // The shipped and non-stock amounts are each truncated to int before they are added.
        // Example: shipped 3.7 and non-stock 2 give 5.
        int qty = (int)Tools.uniDouble(det.getEField(LedgerDetail.QTY_SHIPPED).get(1,gen,i)) 
                + (int)Tools.uniDouble(det.getEField(LedgerDetail.QTY_NONSTK).get(1,gen,i));
        lot_qtys.set(i,""+qty);
        // An entry counts as having no lot when the part after its first ~ has nothing after the
        // |. Example: LOC~A| has an empty lot and sets any_lotless, while LOC~A|L7 does not.
        if (Tools.field(Tools.field(lot_locs.get(i),"~",2),"|",2).equals("")) {
          any_lotless = true;
        }
    }
    // The dialog opens only when at least one location still lacks a lot.
    if (!any_lotless) {
      return false;
    }
    OEScheduleSplitLocation sloc = new OEScheduleSplitLocation(ledger,det,lot_qtys,lot_locs,pn);
    EclipseWindowController.showDialog(parent,sloc,true);
    new_qtys = sloc.getSplitQtys();
    new_locs = sloc.getSplitLocations();
    // If both lists are unchanged, the user made no edits and no update is sent.
    if (new_qtys.equals(lot_qtys) && new_locs.equals(lot_locs)) {
      return false;
    }
    
    // Seven arguments are passed: order, generation, line, quantity sign, log data, new quantities
    // and new locations.
    OESubroutine sub = new OESubroutine(ledger,"JAVA.SPLT.LOC.UPD.LD",7,true,ldid);
    sub.setArg(0,ledger.getID());
    sub.setArg(1,gen);
    sub.setArg(2,ldid);
    sub.setArg(3,ledger.getQSign());
    sub.setArg(4,ledger.getLogMV());
    sub.setArg(5,new_qtys);
    sub.setArg(6,new_locs);
    try {
    sub.call();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  
    return false;  
  }
  // true if the product is a lot item at the branch
  public static boolean isProductLot(String pn,String br) {
    // IS.PRODUCT.LOT takes the product and the branch in arguments 0 and 1 and answers in argument
    // 2. A failed call is printed and reported as not a lot item.
    EclipseSubroutine sub = new EclipseSubroutine("IS.PRODUCT.LOT", 4);
    sub.setArg(0, pn);
    sub.setArg(1,br);
    try {
      sub.call();
      return Tools.uniBoolean(sub.getArg(2));
    } catch (Exception ex) {
      ex.printStackTrace();        
    }
    return false;
  }
  
  /**
   * @param ledger
   * @return true if the current gen is a receiving-only gen, also true when the check fails
   */  
  public static boolean isReceivingGenOnly(Ledger ledger) {
    // OE.RECV.GEN.ONLY answers in argument 2. A failed call counts as receiving-only, which makes
    // subsEntryAction and scheduleAction skip their dialogs.
    OESubroutine sub = new OESubroutine(ledger, "OE.RECV.GEN.ONLY", 4);
		sub.setArg(0, ledger.getID());
		sub.setArg(1, ledger.getGen());
		sub.setArg(3, ledger.isViewOnly());
		boolean rec_gen = false;
		try {
			sub.call();
			rec_gen = Tools.uniBoolean(sub.getArg(2));
		} catch (Exception ex) {
			ex.printStackTrace();
			rec_gen = true;
		}
		return rec_gen;
	}
  
  /**
   * @return true to exit
   */  
  public static boolean subsEntryAction(ContentPane parent, Ledger ledger, String ldid, EDynArray subs_xref, boolean is_lot_item, boolean is_pn, EDynArray addl_data, EDynArray action,
      EDynArray data, EDynArray resps) {
    // Data value 1 forces the screen to open again for a line already recorded. Value 2 limits the
    // update to related items.
    boolean force_open = Tools.uniBoolean(data.toString(1, 1));
    boolean relatedOnly = Tools.uniBoolean(data.toString(1, 2));
    // Don't display the screen if already done on any line.
    int pos = Tools.locate(ldid, subs_xref, 0);
    // Java evaluates && before ||. So the method stops for an already-recorded line unless it is
    // forced open, and it always stops for lot items and for lines that are not products.
    if (pos > 0 && !force_open || is_lot_item || !is_pn) {
      LOGGER.debug("Product relationship screen has been opened already, action ignored.");
      return false;
    }
    if (pos < 1) {
      //  Record that this has been displayed for this ldid.
      pos = Tools.locate(ldid, subs_xref, 0, "AL");
      // When the line ID is not yet in the list, the AL locate returns the position to insert it
      // at.
      subs_xref.insert(pos, ldid);
    }
    // Reset out the trigger  on the action
    data.set(1, 1, "");

    // This check runs after the trigger in data has been cleared, so the trigger value is gone
    // even when this gate stops the method.
    if (isReceivingGenOnly(ledger)) {
      return false;
    }
    LedgerDetail LD = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);
    int ct = ledger.getNumGens();
    double sqty = 0;
    String invn = "";
    // Scans every generation. If a generation other than the current one has shipped or non-stock
    // quantity for this line and also has an invoice ID, an error names the invoice and the update
    // is skipped.
    for (int i = 1; i <= ct; i++) {
      sqty = Tools.sum(LD.getEField(LedgerDetail.QTY_SHIPPED, 1, i)) + Tools.sum(LD.getEField(LedgerDetail.QTY_NONSTK, 1, i)); 
      invn = ledger.getField(Ledger.INVOICE_ID, i);
      if (i != ledger.getGen() && sqty != 0 && !invn.equals("")) {
        EclipseOptionPane.showErrorMessage("Item on Invoice", parent, "Item on invoice : " + ledger.getID() +"."+ Tools.padRight(invn, '0', 3));
        return false;
      }
    }
    // When updateRelatedItems reports a change, order entry redraws every line.
    if (OrderTools.updateRelatedItems(parent, ledger, ldid, relatedOnly, resps)) {
      if (parent instanceof OrderEntry) {
        ((OrderEntry) parent).setRedisplayAllLineItemFlag(true);
      }
    }
    // Writes the list back, lowered one level, so the next read of ADDL_SUBS_XFER finds this line
    // ID.
    addl_data.set(ADDL_SUBS_XFER, Tools.lower(subs_xref));

    return false;
  }

  /**
   * Runs the model configurator for the line. When it reports an update, order entry is asked to
   * redraw all lines. Always returns false.
   */
  public static boolean modelConfiguratorAction(ContentPane parent, Ledger ledger, String ldid, String pn, EDynArray data, EDynArray action, EDynArray resps) {
    if(OrderTools.updateModelConfigurator(parent,null,ledger,ldid, true)){
      if (parent instanceof OrderEntry) {
        ((OrderEntry) parent).setRedisplayAllLineItemFlag(true);
      }
    } 
    return false;
  }

  /**
   * Asks for authority to change a direct P/O or a tagged quantity, asks why an order tag is being
   * broken, and writes four results into one response. It always returns false, so the reader of
   * the response decides.
   */
  public static boolean tagCheckAction(ContentPane parent, Ledger ledger, EDynArray data, EDynArray action, EDynArray resps) {
    EDynArray response = new EDynArray();
    // Data values: 1 direct check, 2 tag check, 6 WIP tag, 7 return tag, 8 tag received, 9
    // authorization key, 10 required level.
    boolean dir_check = Tools.uniBoolean(data.toString(1, 1));
    boolean tag_check = Tools.uniBoolean(data.toString(1, 2));
    boolean wiptagcheck = Tools.uniBoolean(data.toString(1, 6));
    boolean isReturnTag = Tools.uniBoolean(data.toString(1, 7));
    boolean tagReceived = Tools.uniBoolean(data.toString(1, 8));
    String authKey = Tools.uniString(data.toString(1, 9));
    int reqAuthKeyLvl = Tools.uniInt(data.toString(1, 10));
    boolean dir_ok = true;
    boolean tag_ok = true;

    // A non-empty user from isUserAuthorized means authorized. When no direct check is asked for,
    // dir_ok stays true.
    if (dir_check) {
      dir_ok = !OrderTools.isUserAuthorized("Change Direct P/O",  "SOE.DIRECT.EDIT", parent, 2, "", ledger).equals("");
    } else {
      dir_ok = true;
    }

    if (tag_check) {
      // The literal CUT in value 2 selects the cut-tag key. A WIP tag selects the tagged-quantity
      // key, and any other tag uses the key and level from values 9 and 10.
      if ("CUT" .equals(data.toString(1, 2))) {
        tag_ok = !OrderTools.isUserAuthorized("Change a Tag Qty.  Do you want to Continue?", "OE.CUT.TAG.EDIT", parent, ledger).equals("");
      } else if (wiptagcheck) {
        tag_ok = !OrderTools.isUserAuthorized("Change a Tag Qty.  Do you want to Continue?", "OE.TAGGED.QTY.EDIT", parent, ledger).equals("");
      } else {
        String addDesc = "";
        String tagDesc = "";
        if(tagReceived) {
          tagDesc = " Received";
        }
        if(isReturnTag) {
          addDesc = " Return";
        }

    	  // The prompt names the kind of tag. Example: a received return tag asks to Delete
    	  // Received Return Tag Qty.
    	  tag_ok = !OrderTools.isUserAuthorized("Delete"+tagDesc+addDesc+" Tag Qty", authKey, parent, reqAuthKeyLvl, "", ledger).equals("");
      }
    	  
      // Ask for the reason the tag is being broken
      if(tag_ok && !isReturnTag) {
        String msg = "You are about to break the Order Tag, reason for breakage:";        
        String reasonsValidation = "";
        EDynArray reasons = new EDynArray();
        try {
          // GET.BROKEN.TAG.REASONS takes the stock branch in argument 0 and returns reasons in
          // argument 1. On failure the error is logged, reasons stays empty, and no reason is
          // asked for.
          EclipseSubroutine subroutine = new EclipseSubroutine("GET.BROKEN.TAG.REASONS", 4);
          subroutine.setArg(0,ledger.getField(Ledger.STOCK_BRANCH));
          subroutine.call();
          reasons = new EDynArray(subroutine.getArg(1));
        } catch(Exception e) {
          LOGGER.error("Failed to complete subroutine call to GET.BROKEN.TAG.REASONS.", e);
        }
        if (Tools.uniBoolean(reasons)) {
          // Joins entries with commas while i is below dcount. Example: with dcount 3, entries a
          // and b become a,b, giving the validation D:,a,b.
          for(int i = 1; i < reasons.dcount(); i++) {
            reasonsValidation+=reasons.get(i).toString();
            if(i < (reasons.dcount()-1)) {
              reasonsValidation+=",";
            }
          }          
          // A blank reason withdraws the tag authorization.
          response = EclipseOptionPaneForceChangeInitial.showInputDialog("Tag Break", parent, msg, new Validation("D:,"+reasonsValidation, ""), "", true).get(1);
          
          if(!Tools.uniBoolean(response)) {
            tag_ok = false;
          }
        }
      }
    } else {
      tag_ok = true;
    }
    String act_id = action.toString(1, 2);
    if (act_id.equals("")) {
      act_id = action.toString(1, 1);
    }
    String dir_val = (dir_ok ? "1" : "");
    String tag_val = (tag_ok ? "1" : "");
    // Response subvalues: 1 direct ok and 2 tag ok, each 1 or blank; 3 the break reason; 4 the
    // return-tag flag.
    int rct = resps.dcount(1) + 1;
    resps.set(1, rct, act_id);
    resps.set(2, rct, 1, dir_val);
    resps.set(2, rct, 2, tag_val);
    resps.set(2, rct, 3, response.get(1).toString());
    resps.set(2, rct, 4, isReturnTag);

    return false;
  }

  /**
   * Data value 1 is the order ID. Values 3 and 4 hold lists of other orders and generations, each
   * raised one level and then passed as strings to the duplicate-order dialog.
   */
  public static boolean dupAction(ContentPane parent, Ledger ledger, String product_id, EDynArray data, EDynArray action, EDynArray resps) {
    boolean abort = false;
    String oid = data.toString(1, 1);
    EDynArray oid_list = new EDynArray(Tools.raise(data.toString(1, 3)));
    EDynArray gen_list = new EDynArray(Tools.raise(data.toString(1, 4)));
    String branch = ledger.getField(Ledger.STOCK_BRANCH);
    String cn = ledger.getField(Ledger.PRODUCT_ENTITY);
    SOEDuplicateOrderAuthorization auth = new SOEDuplicateOrderAuthorization(oid, oid_list.toString(), gen_list.toString(), product_id, branch, cn);
    EclipseWindowController.showDialog(parent, auth, true);
    String act_id = action.toString(1, 2);
    if (act_id.equals("")) {
      act_id = action.toString(1, 1);
    }
    int rpc = resps.dcount(1) + 1;
    resps.set(1, rpc, act_id);
    resps.set(2, rpc, "");
    // The response value is first blanked, then set to 1 on authorization. A refusal leaves it
    // blank and returns true, which stops the batch after the action is recorded.
    if (auth.authorized()) {
      resps.set(2, rpc, "1");
    } else {
      abort = true;
    }
    appendResponse(resps, action);
    return abort;
  }
  
  /**
   * Opens the lot assignment dialog for the line with an empty third argument, and never stops the
   * batch.
   */
  public static boolean detailLotAction(ContentPane parent, Ledger ledger, String ldid) {
    OEAssignLot al = new OEAssignLot(ledger,ldid,"");
    EclipseWindowController.showDialog(parent,al,true);
return false;
  }

  /**
   * Checks the product's PIL rule for a quantity change and records the outcome. On approval it
   * queues a PIL job through OE.SEND.PIL.JQ.
   */
  public static boolean PILCheckAction(ContentPane parent, Ledger ledger, String ldid, EDynArray data, EDynArray action, EDynArray resps) {
    String pn = data.toString(1,3);
    // Field 1 of the PRODUCT record becomes the description. A missing record gives an empty
    // description.
    EDynArray u = Tools.readRecord("PRODUCT",pn,1);
    if (u == null) {
      u = new EDynArray();
    }
	String pn_desc = u.toString();
	// Data value 4 is raised twice, and its fifth field is the changed quantity. Example: a value
	// whose fifth part is 12 passes 12 to checkPIL.
	EDynArray addl_info = new EDynArray(Tools.raise(Tools.raise(data.toString(1,4))));
	int change_qty = Tools.uniInt(addl_info.get(5));
    boolean auth_ok = OECheckPIL.checkPIL(parent,ledger,pn,pn_desc,change_qty,ldid);
    String act_id = action.toString(1, 2);
    if (act_id.equals("")) {
      act_id = action.toString(1, 1);
    }
    String pil_ok = (auth_ok ? "1" : "");
    // The response holds the changed quantity in subvalue 1 and 1 or blank in subvalue 2. It is
    // written before the abort decision, so a refusal is still reported.
    int rct = resps.dcount(1) + 1;
    resps.set(1, rct, act_id);
    resps.set(2,rct,1,""+change_qty);
    resps.set(2, rct, 2, pil_ok);
    // Send a PIL job queue
    if (!auth_ok) {
      return true;
    }
    // Only approved changes reach the job queue call. A failure is logged, and the method still
    // returns false.
    OESubroutine sub = new OESubroutine(ledger,"OE.SEND.PIL.JQ",5);
    sub.setArg(0,ledger.getID());
    sub.setArg(1,ledger.getGen());
    sub.setArg(2,ldid);
    sub.setArg(3,ledger.getField(Ledger.ORDER_STATUS));
    try {
      sub.call();
    } catch (Exception ex) {
      LOGGER.error("Error sending job queue",ex);
      ex.printStackTrace();
    }
    return false;
  }

  /**
   * Opens the credit card dialog for the bill-to entity unless the order is DTS or consigned, then
   * records only the action ID, with no value. Always returns false.
   */
  public static boolean ccRequiredAction(ContentPane parent, Ledger ledger, EDynArray data, EDynArray action, EDynArray resps) {
    String customerID = ledger.getField(Ledger.PRODUCT_ENTITY);
    Entity entity = new Entity(customerID);
    // No credit card screen for DTS orders or B, S and R consignment
    String consign_flag = ledger.getField(Ledger.CONSIGN_FLAG, 1);
    String dts = ledger.getEField(Ledger.DTS_FLAG, 1).toString();
    boolean isDts = (dts.equals("W") || dts.equals("H"));
    // An order counts as DTS when value 1 of the DTS flag is W or H. Consignment flags B, S and R
    // also skip the dialog.
    if (!(isDts) && !(consign_flag.equals("B")) && !(consign_flag.equals("S")) && !(consign_flag.equals("R"))) {
      CreditCardDefault2 ccd = new CreditCardDefault2(ledger, ledger.getGen(), entity, ledger.isViewOnly(), ledger.getField(Ledger.PRICE_BRANCH));
      EclipseWindowController.showDialog(parent, ccd, true);
    }
    String act_id = action.toString(1, 2);
    if (act_id.equals("")) {
      act_id = action.toString(1, 1);
    }
    int rct = resps.dcount(1) + 1;
    resps.set(1, rct, act_id);
    return false;

  }

  /**
   * Shows the profit wheel with the line's current-generation cost and the incoming price, and
   * returns the chosen price as the response value.
   */
  public static boolean profitWheelAction(ContentPane parent, Ledger ledger, String ldid, EDynArray data, EDynArray action, EDynArray resps) {
    LedgerDetail ld = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);
    String tcost = ld.getField(LedgerDetail.COGS, 1, ledger.getGen());
    // The price in data value 1 goes through oconvMR with 3, and the cost through oconvMR with 9.
    // The chosen value comes back through iconvMR with 3, the same scale as the price.
    double price = Tools.uniDouble(Tools.oconvMR(data.toString(1, 1), 3));
    OEProfitWheel wheel = new OEProfitWheel(ledger, ldid, price);
    wheel.setCost(Tools.oconvMR(tcost, 9));
    String ret_val = EclipseWindowController.showDialog(parent, wheel, true);

    // Cancel stops the batch at once, with no response recorded.
    if (ret_val.equals("CANCEL")) {
      ret_val = "";
      return true;
    } else {
      ret_val = Tools.iconvMR(ret_val, 3);
    }

    String act_id = action.toString(1, 2);
    if (act_id.equals("")) {
      act_id = action.toString(1, 1);
    }
    int rct = resps.dcount(1) + 1;
    resps.set(1, rct, act_id);
    resps.set(2, rct, ret_val);

    return false;
  }
  /**
   * Opens the order header dialog, for another generation if one is given. It then restores the
   * ledger's generation and echoes both generation values in the response. Always returns false.
   */
  public static boolean POEHeaderAction(ContentPane parent, Ledger ledger, EDynArray data, EDynArray action, EDynArray resps) {
    String dgen = data.toString(1,1);
    String new_gen = data.toString(1,2);
    int old_gen = ledger.getGen();
    boolean direct_mode = true;
    // A generation in data value 1 switches the ledger to it and opens the dialog in direct mode.
    // Without one, the dialog uses the current generation in normal mode.
    if (!dgen.equals("")) {
      ledger.setGen(Tools.uniInt(dgen));
    } else {
      direct_mode = false;
    }
    EclipseWindowController.showDialog(parent,new OEHeaderDialog(ledger,false,"",direct_mode),true);
    // The generation is restored in every case, so later actions see the ledger as it was.
    ledger.setGen(old_gen);
    EDynArray resp_data = new EDynArray();
    resp_data.set(1,1,1,dgen);
    resp_data.set(1,1,2,new_gen);
    // The response data puts data value 1 in subvalue 1 and data value 2 in subvalue 2.
    appendResponse(resps,action,resp_data);
    return false;
  }

  /*
   * @return true to exit
   */
  public static boolean SOEReturnCheckAction(ContentPane parent, Ledger ledger, String ldid, long qty_ordered, EDynArray data, EDynArray action, EDynArray resps) {
    // Runs the returned-goods check for a line unless a NO.SOE.VERF.DISPLAY response asks to skip
    // it. Returns true when the user cancels, after still sending the line update.
    boolean abort = false;
    String ret_type = "";
    EDynArray LD = LedgerDetail.readLedgerDetail(ledger.getID(), ldid).getLDArray();
    // An earlier PIL.RET.TYP response supplies the return type, and only its first character is
    // used. Example: Credit gives C.
    int pos = Tools.locate("PIL.RET.TYP", resps, 1, 0);
    if (pos > 0 && resps.toString(2, pos).length() > 0) {
      ret_type = resps.toString(2, pos).substring(0, 1);
    }
    boolean no_soe_verf = false;
    // The suppression response is deleted from both attributes at the same position, which keeps
    // IDs and values aligned. It is consumed whether its value is true or false.
    int rpos = Tools.locate("NO.SOE.VERF.DISPLAY", resps, 1, 0);
    if (rpos > 0) {
      no_soe_verf = resps.toBoolean(2, rpos);
      resps.delete(1, rpos);
      resps.delete(2, rpos);
    }
    // Skip the verification when it has been suppressed
    if (no_soe_verf) {
      return abort;
    }

    ReturnGoodsVerification verf = new ReturnGoodsVerification(ledger, ldid, LD, qty_ordered, true, ret_type, ledger.isViewOnly(), true);
    // Hide the 'Do you wish to save changes' prompt for a DTS credit
    verf.setShowSavePrompt(true);
    // A data value of Dts Credit turns off the save prompt and marks the credit as DTS.
    if (data.get(1).toString().equals("Dts Credit")) {
      verf.setShowSavePrompt(false);
      verf.setIsDtsCredit(true);
    }
    String ret_val = EclipseWindowController.showDialog(parent, verf, true, true);

    // canceled out
    if (ret_val.equals("Cancel")) {
      // Cancel blanks attribute 7 of the line detail before it is sent, and sets the abort result.
      LD.set(7, "");
      abort = true;

    }
    // The update is sent on both the cancel path and the accept path.
    SOEReturnCheckUpdate(ledger, LD, ldid);
    appendResponse(resps, action);
    
     if (parent instanceof OrderEntry) {
        ((OrderEntry) parent).setRedisplayAllLineItemFlag(true);
    } 
    return abort;
  }
  
  /**
   * Method to invoke the display SOE License window
   */
  public static void SOELicenseCheckAction(ContentPane parent, Ledger ledger, String ldid, EDynArray data, EDynArray action, EDynArray resps) {
      // Reads the line detail and the license fields, which are raised two levels from data value
      // 1. It then shows the license check dialog and records the action.
      EDynArray ld = LedgerDetail.readLedgerDetail(ledger.getID(), ldid).getLDArray();
      EDynArray licenseFields = new EDynArray(data.get(1, 1).raise(2));

      SOELicenseItemCheck licenseCheck = new SOELicenseItemCheck(ledger, ldid, ld, licenseFields, false, false);
      EclipseWindowController.showDialog(parent, licenseCheck, true, true);
      
      appendResponse(resps, action);
  }
  
  /**
   * Method to invoke Verification DialogBox 
   */
  public static void SOELicenseSearchAction(ContentPane parent, Ledger ledger, String ldid, EDynArray data, EDynArray action, EDynArray resps) {
      EDynArray ld = LedgerDetail.readLedgerDetail(ledger.getID(), ldid).getLDArray();
      
      // Data values: 1 source line, 2 index, 3 license record, 5 source description. The
      // confirmation names value 1 of the description.
      String ld_ID_From = data.get(1, 1).toString();
      String index_From = data.get(1, 2).toString();
      EDynArray LicenseRecord = new EDynArray(data.get(1, 3).raise(2));
      String ld_ID_To = data.get(1, 4).toString();
      EDynArray desc_From = data.get(1, 5).raise(1);
      boolean answer = false;
      
      String message = "Copy License content from " + desc_From.get(1, 1) + "?";
      int ans = EclipseOptionPane.showConfirmDialog("confirmCopy", parent, message, parent.getTitle(), EclipseOptionPane.YES_NO_OPTION);
      if(ans == EclipseOptionPane.YES_OPTION){
          answer = true;
      }

      // Response subvalues: 1 the yes/no answer, 2 source line, 3 index, 4 license record lowered
      // three levels to fit in one subvalue.
      EDynArray respData = new EDynArray();
      respData.set(1, 1, 1, answer);
      respData.set(1, 1, 2, ld_ID_From);
      respData.set(1, 1, 3, index_From);
      respData.set(1, 1, 4, LicenseRecord.lowerString(3));
      
      appendResponse(resps, action, respData);
  }
  
  /**
   * Sends the return check changes for the line item to the host.
   * @param ledger
   * @param LD
   * @param ldid
   */
  public static void SOEReturnCheckUpdate(Ledger ledger, EDynArray LD, String ldid) {
    // The line detail text goes to the OESubroutine constructor together with the line ID.
    // Arguments 0 to 5 carry order, generation, line, new-item flag, view-only flag and log data.
    // A failed call is only printed.
    OESubroutine sub = new OESubroutine(ledger, "JAVA.OE.RETURN.CHECK", 6, true, ldid, LD.toString());
    sub.setArg(0, ledger.getID());
    sub.setArg(1, ledger.getGen());
    sub.setArg(2, ldid);
    sub.setArg(3, ledger.isNewItem());
    sub.setArg(4, ledger.isViewOnly());
    sub.setArg(5, ledger.getLogMV());
    try {
      sub.call();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The dialog's return string is split into attributes, and fields 1 and 2 become subvalues 1 and
   * 2 of the response.
   */
  public static boolean newCustPNAction(ContentPane parent, Ledger ledger, String ldid, String pn, EDynArray data, EDynArray action, EDynArray resps) {
    OECustomerPartNumberEntry entry = new OECustomerPartNumberEntry(ledger, pn, ldid);
    EDynArray val = new EDynArray(EclipseWindowController.showDialog(parent, entry, true));
    String act_id = action.toString(1, 2);
    if (act_id.equals("")) {
      act_id = action.toString(1, 1);
    }
    int rct = resps.dcount(1) + 1;
    resps.set(1, rct, act_id);
    resps.set(2, rct, 1, val.get(1));
    resps.set(2, rct, 2, val.get(2));
    return false;
  }

  /**
   * Prompts for unit-of-measure quantities and returns them, or a canceled mark, in the response.
   * Always returns false.
   */
  public static boolean selUMAction(ContentPane parent, EDynArray data, EDynArray action, EDynArray resps) {
    // Data is raised twice so its parts read as attributes: 2 UM table, 3 per-unit counts, 4 and 5
    // first quantity and unit, 6 and 7 second quantity and unit, 8 display flag, 10 default
    // selection.
    EDynArray um_data = new EDynArray(Tools.raise(Tools.raise(data.toString())));
    String utbl = um_data.get(2).toString();
    String uqty = um_data.get(3).toString();
    String q1 = um_data.get(4).toString();
    String u1 = um_data.get(5).toString();
    String q2 = um_data.get(6).toString();
    String u2 = um_data.get(7).toString();
    String display = um_data.toString(8);
    String dfltSel = um_data.toString(10);
    EDynArray um_selected = selectUM(parent, new EDynArray(utbl), new EDynArray(uqty), q1, q2, u1, u2, display, "",dfltSel);
    boolean canceled = false;
    // A null from selectUM means the user canceled a picker. The empty array then gives blank
    // subvalues 1 to 5, and subvalue 6 gets 1.
    if (um_selected == null) {
      um_selected = new EDynArray();
      canceled = true;
    }
    String act_id = action.toString(1, 2);
    if (act_id.equals("")) {
      act_id = action.toString(1, 1);
    }

    // Response subvalues 1 to 5 hold the total internal quantity, first quantity, first unit,
    // second quantity and second unit.
    int rct = resps.dcount(1) + 1;
    resps.set(1, rct, act_id);
    resps.set(2, rct, 1, um_selected.get(1));
    resps.set(2, rct, 2, um_selected.get(2));
    resps.set(2, rct, 3, um_selected.get(3));
    resps.set(2, rct, 4, um_selected.get(4));
    resps.set(2, rct, 5, um_selected.get(5));
    if (canceled) {
      resps.set(2, rct, 6, "1");
    }
    return false;
  }

  /**
   * Short form with display N and no default unit or default selection.
   */
  public static EDynArray selectUM(ContentPane parent, EDynArray table_um, EDynArray umqtys, String q1, String q2, String u1, String u2) {
    return selectUM(parent, table_um, umqtys, q1, q2, u1, u2, "N", "", "");
  }

  /**
   * Resolves up to two quantity-and-unit pairs against the product's UM table, asking the user
   * when a unit is missing or unknown. It returns the total in internal units along with the
   * pairs, or null when the user picks nothing. Example: table EA,BX with counts 1,12 and input 2
   * BX plus 3 EA gives 2*12 + 3*1 = 27.
   */
  public static EDynArray selectUM(ContentPane parent, EDynArray table_um, EDynArray umqtys, String q1, String q2, String u1, String u2, String display, String dflt_uom, String defaultSelection) {
    int iq = 0;
    String fu1 = table_um.get(1, 1).toString();// primary unit measure
    String fu2 = table_um.get(1, 2).toString();// first alt unit
    int iq1 = 0;// internal units per unit 1 (primary if needed)
    int iq2 = 0;// "                 unit 2

    int u1l = 0, u2l = 0;// unit 1/2 locations in UM table, if found
    int k = 0, i = 0;

    u1 = u1.trim();
    u2 = u2.trim();
    String sv_u1 = u1;// preserve originals
    /* '.' as unit 1 means unit 2 is used as unit 1 and the
       primary unit becomes unit 2 */
    if (u1.equals(".") && !(u2.equals("")) && !(u2.equals(table_um.toString(1, 1)))) {
      // Example: u1 . and u2 BX, with primary EA, make u1 BX and u2 EA. The original . is kept in
      // sv_u1 for the display Y check below.
      u1 = u2;
      u2 = table_um.get(1, 1).toString();
    }

    // Only display N fills in defaults. A blank first unit takes dflt_uom, and a blank second unit
    // takes the primary unit.
    if (display.equals("N")) {
      if (u1.equals("")) {
      u1 = dflt_uom;
      }
      if (u2.equals("")) {
        u2 = table_um.get(1, 1).toString();
      	iq = 0;
      }
      // With no default either, the first unit becomes the first alternate unit when one exists
      // and the second unit is set; otherwise it becomes the primary. Example: table EA,BX gives
      // BX.
      if (u1.equals("")) {
        /* defaults:
           if have a first alt unit defined and using secondary,
             start with that one.
           else use primary unit */
        if ((fu2.equals("") || u2.equals(""))) {
          u1 = fu1;
        } else {
          u1 = fu2;
        }
      }
    }

    //  quick exit on primary unit if quantity implied
    u1l = Tools.locate(u1, table_um, 1, 0);
    // With display "N" a known unit skips the picker. Both this path and the picker path read
    // the count from umqtys.
    if (u1l > 0 && display.equals("N")) {
    	  iq1 = Tools.uniInt(umqtys.get(1, u1l));
      /* If the unit of measure is not among the ones defined for this product,
         just display the UM's for the user to make a choice.            */
    } else {
      EDynArray list_disp = new EDynArray();
      EDynArray list = new EDynArray();
      int dfltPos = 1;
      // Lists the first five non-blank table units with their counts. k numbers the rows so that
      // blanks leave no gaps, and dfltPos remembers the row of the default selection.
      for (i = 1, k = 1; i <= 5; i++) {
        if (!table_um.get(1, i).equals("")) {
          list_disp.set(1, k, 1, table_um.get(1, i));
          list_disp.set(1, k, 2, umqtys.get(1, i));
          if(table_um.get(1, i).toString().equals(defaultSelection)){
        	  dfltPos = k;
          }
          k++;
        }
      }
      // The picker opens only when more than one unit is counted. A single unit is taken as the
      // primary.
      if (table_um.dcount(1) > 1) {
        MenuTableDialog dialog = new MenuTableDialog(parent, "Select UM", list_disp, list);
        // The default row is preselected only when it is not row 1.
        if(dfltPos>1){
        	dialog.selectId(list_disp.get(1,dfltPos,1).toString());
        }
        dialog.showDialog();
        u1 = dialog.getSelectedID();
      } else {
        /* Only one UM defined -
           just accept primary UM */
        u1 = table_um.get(1, 1).toString();
      }
      // A blank pick returns null, which callers treat as canceled.
      if (u1.equals("")) {
      	return null;
      }
      u1l = Tools.locate(u1, table_um, 1, 0);
      if (u1l > 0) {
        iq1 = Tools.uniInt(umqtys.get(1, u1l));
      }
    }
    // No second quantity and no second unit means a one-unit entry, and iq2 stays 0.
    if (q2.equals("") && u2.equals("")) {
      q2 = "";
      u2 = "";
    } else {
      // When unit 1 was entered as . and the display flag is Y, the second unit is cleared before
      // it is looked up or picked.
      if (sv_u1.equals(".") && display.equals("Y")) {
        u2 = "";
      }
      // A second unit found in the table takes its count directly. Otherwise a second picker
      // opens, and a blank pick returns null.
      u2l = Tools.locate(u2, table_um, 1, 0);
      if (u2l > 0) {
        iq2 = Tools.uniInt(umqtys.get(1, u2l));
      } else {
        EDynArray list_disp = new EDynArray();
        EDynArray list = new EDynArray();
        for (i = 1, k = 1; i <= 5; i++) {
          if (!table_um.get(1, i).equals("")) {
            list_disp.set(1, k, table_um.get(1, i));
            list_disp.set(1, k, 2, umqtys.get(1, i));
          	k++;
          }
        }
        MenuTableDialog dialog = new MenuTableDialog(parent, "Select UM", list_disp, list);
        dialog.showDialog();
        u2 = dialog.getSelectedID();
        if(u2.equals("")) {
          return null;
        }
        u2l = Tools.locate(u2, table_um, 1, 0);
        if (u1l > 0) {
          iq2 = Tools.uniInt(umqtys.get(1, u2l));
        }
      }
    }
    // Quantities go through uniInt, so only whole units count. Example: q1 2 at 12 per unit and q2
    // 3 at 1 per unit give 27.
    iq = (Tools.uniInt(q1) * iq1) + (Tools.uniInt(q2) * iq2);
    EDynArray u = new EDynArray();
    u.set(1, ""+iq);
    u.set(2, ""+q1);
    u.set(3, ""+u1);
    u.set(4, ""+q2);
    u.set(5, ""+u2);
    return u;
  }
  /**
   * Explains that the branch of the given generation is a drop point for other generations, and
   * offers to edit it. Always returns false, so both the edit choice and cancel let the batch
   * continue.
   */
  public static boolean dropPointAction(ContentPane parent, Ledger ledger, EDynArray data, EDynArray action, EDynArray resps) {
	  int gen = Tools.uniInt(data.toString(1,1));
	  String message = "Branch " + ledger.getField(Ledger.STOCK_BRANCH, gen) + " is defined as drop point for other Gens. Delete this drop point before deleting this line item !";
	  int op = EclipseOptionPane.showOptionDialog("Delete Drop Point",parent,message,parent.getTitle(),EclipseOptionPane.INFORMATION_MESSAGE,new String[]{"Edit Drop Point","Cancel"},new char[]{'E','C'},0);
	  // Option 0 is Edit Drop Point. Any other answer, including closing the dialog, skips
	  // maintenance.
	  if (op == 0) {
	    OEDropPointMaintenance dmaint = new OEDropPointMaintenance(ledger,gen);
	    EclipseWindowController.showDialog(parent,dmaint,true);
	  }
	  return false;
  }
	  
  /**
   * Opens price line date maintenance for the sheet ID in data value 1.
   */
  public static boolean priceLineDateAction(ContentPane parent, EDynArray data) {
    String sheet_id = data.toString(1,1);
    EclipseWindowController.showDialog(parent,new PriceLineDates(sheet_id),true);
    return false;
  }
  /**
   * Boolean wrapper: it records the response and returns true, stopping the batch, when the
   * certification answer does not read as true.
   */
  public static boolean authCertAction(ContentPane parent, Ledger ledger, EDynArray data, EDynArray action, EDynArray resps) {
    return !Tools.uniBoolean(authCertAction(parent,ledger,data,action,resps,true));
  }
  /**
   * Works through each required certification in order and stops at the first one left unanswered.
   * With update_ledger false it just returns the last answer; otherwise it also records 1 or blank
   * as the response.
   */
  public static String authCertAction(ContentPane parent, Ledger ledger, EDynArray data, EDynArray action, EDynArray resps,boolean update_ledger) {
  
    // Both data values are raised twice. Value 1 lists the requirements in attribute 1. Value 2
    // gives, for each requirement at the same value position, the certificate IDs in attribute 1
    // and the selectable IDs in attribute 2.
    EDynArray cert_reqs = new EDynArray(Tools.raise(Tools.raise(data.toString(1,1))));
    EDynArray cert_info = new EDynArray(Tools.raise(Tools.raise(data.toString(1,2))));
    EDynArray sel_ids,cert_ids;
    String cert_req;
    String answer = "";
    int cert_ct = cert_reqs.dcount(1);
    for (int i = 1; i <= cert_ct; i++) {
       sel_ids  = new EDynArray(Tools.raise(cert_info.get(2,i)));
       cert_ids = new EDynArray(Tools.raise(cert_info.get(1,i)));
       cert_req = cert_reqs.get(1,i).toString();
       answer = getCertAuth(parent,ledger,sel_ids,cert_ids,cert_req,update_ledger);

      // The last answer becomes the result, so one unmet requirement fails the whole check.
      if (!Tools.uniBoolean(answer)) {
        break;
      }
    }

    
    if (!update_ledger) {
      return answer;
    }
    String act_id = action.toString(1, 2);
    if (act_id.equals("")) {
      act_id = action.toString(1, 1);
    }
    String c_ok = (Tools.uniBoolean(answer) ? "1" : "");


    int rct = resps.dcount(1) + 1;
    resps.set(1, rct, act_id);
    resps.set(2,rct,1,c_ok);
    return answer;
    
    
  }
  /**
   * Returns an entry for one requirement: picked from a menu, found on the ledger, or overridden
   * by authorization. The result is empty when none of these applies.
   */
  private static String getCertAuth(ContentPane parent,Ledger ledger,EDynArray sel_ids,EDynArray cert_ids,String cert_req,boolean update_Ledger) {

    String id = "";
    // When there are selectable IDs, a menu opens, and the picked row maps to the certificate ID
    // at the same position.
    if (!(sel_ids.toString().equals(""))) {
      MenuTableDialog dialog = new MenuTableDialog(parent, "Certifications", sel_ids, sel_ids);
      dialog.showDialog();
      String ret = dialog.getSelectedID();
      int pos = Tools.locate(ret,sel_ids,1,0);
      if (pos > 0) {
        id = cert_ids.get(1,pos).toString();
      }    
    }
    // With no pick, it falls back to the first value of the ledger's certification data. A
    // requirement already listed there gives Already Certified; otherwise the PRODUCT.CERTIFY
    // authorization can override it.
    if (id.toString().equals("")) {
      int pos = Tools.locate(cert_req,ledger.getEField(Ledger.CERT_DATA),1,1,0);
      if (pos < 1) {
        String prompt = "Override " + cert_req + " Certification required";
        String key = "PRODUCT.CERTIFY";
        if (!OrderTools.isUserAuthorized(prompt,key,parent,ledger).toString().equals("")) {
          id = cert_req + "\u00fc" + "Override" + "\u00fc" +"Override";
        }
      } else {
        id = cert_req + "\u00fcAlready Certified\u00fcAlready Certified";
      }
    }
    // Only new picks and overrides are appended to the ledger, because Already Certified entries
    // are already there.
    if (!id.toString().equals("") && update_Ledger) {
      EDynArray u_id = new EDynArray(id);
      if (!u_id.get(1,1,2).equals("Already Certified")) {
        EDynArray ledgerCertData = ledger.getEField(Ledger.CERT_DATA);
        int pos = Tools.dcount(Tools.trim(ledgerCertData.get(1,1),'\u00fc',2),'\u00fc') + 1;
        ledgerCertData.set(1,1,pos,u_id.get(1,1,1));
        ledgerCertData.set(1,2,pos,u_id.get(1,1,2));
        ledgerCertData.set(1,3,pos,u_id.get(1,1,3));
        ledger.setField(Ledger.CERT_DATA,ledgerCertData);
      }
    }
    return id;
}
  
  /**
   * Passes the whole data string to forceDeleteLineItem. Always returns false.
   */
  public static boolean deleteLineItem(ContentPane parent, Ledger ledger, EDynArray data) {
    OrderTools.forceDeleteLineItem(ledger,data.toString());
    return false;
  }

  /**
   * Copies data values into the layout addLineItems expects, one subvalue each, and adds the line.
   * Data value 6 is also passed on its own.
   */
  public static boolean addLineItem(ContentPane parent, Ledger ledger, EDynArray data) {
    EDynArray add_lines = new EDynArray();
    add_lines.append(1,1,data.get(1,1)); // prod_type
    add_lines.append(1,2,data.get(1,2)); // qty_org
    add_lines.append(1,3,data.get(1,3)); // will_call
    add_lines.append(1,4,data.get(1,4)); // consign_flag
    add_lines.append(1,5,data.get(1,5)); // product_id
    add_lines.append(1,6,data.get(1,6)); // reference_data/Entry Methods
    add_lines.append(1,7,data.get(1,7)); // target location
    add_lines.append(1,8,data.get(1,8)); // child
    add_lines.append(1,9,data.get(1,10)); // lot qty
    add_lines.append(1,10,data.get(1,9)); // lot split rule
    add_lines.append(1,11,data.get(1,11)); // source 
    
    OrderTools.addLineItems(parent,ledger,add_lines,data.get(1,6).toString());
    if (parent instanceof OrderEntry) {
      ((OrderEntry) parent).setRedisplayAllLineItemFlag(true);
    }
    return false;
  }
    
  /**
   * Asks for a split quantity using the verification, conversion, width and default from data
   * values 2 to 5. It returns the answer together with the matrix from value 6.
   */
  public static boolean checkSplitQtys(ContentPane parent, Ledger ledger, EDynArray data, EDynArray action, EDynArray resps) {
      String text = data.toString(1,1);
      String verf = Tools.raise(data.toString(1,2),2); //$NON-NLS-1$ 
      String conv = data.toString(1,3);
      int width = Tools.uniInt(data.toString(1,4));
      EDynArray value = data.get(1,5);
      EDynArray matrix = data.get(1,6);
      
      InputField field = buildInputField(verf, conv, width, value);
      EDynArray ans = EclipseOptionPane.showInputDialog("Split Qty", parent, text, field); //$NON-NLS-1$ 
      
      // A canceled or blank answer falls back to the incoming value, so cancel keeps the original
      // quantity.
      if(ans == null || ans.get(1,1,1).equals("")){
          ans = value;
      }
      
      int rpc = resps.dcount(1) + 1;
      // The response ID comes straight from action value 2, without the value 1 fallback used
      // elsewhere.
      resps.set(1,rpc,action.toString(1, 2));
      resps.set(2,rpc,1,ans.get(1,1,1));
      resps.set(2,rpc,2,matrix);
      appendResponse(resps, action);      
      return false;
  }

  /**
   * Asks for a completion date no earlier than the date in data value 2. Cancel returns true and
   * stops the batch without a response.
   */
  public static boolean checkWipSplitQtys(ContentPane parent, Ledger ledger, EDynArray data, EDynArray action, EDynArray resps) {
      int new_date = 0;
      int old_date = Tools.uniInt(data.toString(1,2));
      DateInput compDate = new DateInput("comp_date", false); //$NON-NLS-1$         
      compDate.setPreferredWidth(10);
      
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout(5,0));
      panel.setRequestFocusEnabled(false);
      panel.add(new JLabel(data.toString(1,1)), BorderLayout.WEST);
      panel.add(compDate, BorderLayout.CENTER);

      // Repeats until the user cancels, leaves the date blank (which reads as 0), or enters a date
      // on or after the old one. An earlier date shows an error and asks again.
      while(true){
          int result = EclipseOptionPane.showConfirmDialog("wip_split_date", parent, panel, "Work Order Entry", EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
          if(result != EclipseOptionPane.OK_OPTION){
              //Cancel
              return true;
          } else {
              new_date = Tools.uniInt(compDate.getID());             
              if(new_date == 0 || new_date >= old_date){
                  break;
              } else {
                  String msg = "";
                  try {
                      // The message names old_date minus one, the last day that is still rejected.
                      // A SessionException from the conversion swaps in a generic message, and the
                      // finally block shows whichever message was set.
                      msg = "Date Must Be After " + Tools.oconv(old_date-1, "D4/"); //$NON-NLS-1$
                  } catch (SessionException se){
                      msg = "Invalid Date Specified"; //$NON-NLS-1$
                  } finally {
                      EclipseOptionPane.showErrorMessage("wip_split_error", parent, msg); //$NON-NLS-1$
                  }                    
              }
          }
      }
      
      // The response value is the accepted date as a number, or 0 when left blank.
      int rpc = resps.dcount(1) + 1;
      resps.set(1,rpc,action.toString(1, 2));
      resps.set(2,rpc,new_date);
      appendResponse(resps, action);      
      return false;
  }
  
  /**
   * Shows product availability for the product and stock branch in data values 1 and 2.
   */
  public static boolean autoShowAvailAction(ContentPane parent,Ledger ledger,String ldid,EDynArray data) {
    String pn = data.toString(1,1);
    String stk_br = data.toString(1,2);
    ProductAvailDialog d;
    d = new ProductAvailDialog(pn,stk_br,ledger,ldid);
    d.showDialog(parent);
    return false;
  }
  
  /**
   * Shows customs information for product lines when data value 1 is set or duty is active on the
   * line. Always returns false.
   */
  public static boolean dutyInfoAction(ContentPane parent, Ledger ledger, String ldid, boolean duty_active, boolean is_pn, EDynArray addl_data, EDynArray data, EDynArray action, EDynArray resps) {
    if (!is_pn) {
      return false;
    }
    boolean from_sub = Tools.uniBoolean(data.toString(1, 1));
    if (from_sub || duty_active) {
      OECustomsInfo info = new OECustomsInfo(ledger, ldid);
      EclipseWindowController.showDialog(parent, info, true);
      if (from_sub) {
        // When data value 1 is set, the stored duty flag flips: active becomes blank and inactive
        // becomes 1.
        addl_data.set(ADDL_DUTY_ACTIVE, duty_active ? "" : "1");
      }
    }
    return false;
  }

  /**
   * Opens the sourcing or scheduling dialog for a product line and has JAVA.OE.SCHED.ITEM.CHK
   * check the result. It handles any actions that check returns, and prompts again about
   * pass-along freight if the shipped quantity changed. Always returns false.
   */
  public static boolean scheduleAction(ContentPane parent, Ledger ledger, String sched_active, boolean use_sourcing, boolean is_pn, boolean is_lot_item, String ldid, String pn,
      EDynArray addl_data, EDynArray data, EDynArray action, EDynArray resps) {
    String dts = ledger.getEField(Ledger.DTS_FLAG, 1).toString();
    boolean isDts = (dts.equals("W") || dts.equals("H"));
    // Skips lines that are not products, lot items, receiving-only generations (or a failed check
    // for that), and DTS orders with flag W or H.
    if (!is_pn || is_lot_item || isReceivingGenOnly(ledger) || isDts) {
      return false;
    }

    // Schedule flag 2 marks pass-along freight for update before the dialog opens.
    if (Tools.uniInt(sched_active) == 2) {
      addl_data.set(ADDL_UPDATE_PAF, "1");
    }
    LedgerDetail det = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);
    // The quantity before the dialog, shipped plus non-stock for the current generation, is kept
    // to detect a change afterwards.
    int qty = (int) Tools.sum(det.getEField(LedgerDetail.QTY_SHIPPED).get(1, ledger.getGen())) + (int) Tools.sum(det.getEField(LedgerDetail.QTY_NONSTK).get(1, ledger.getGen()));

    // The ordered quantity is multiplied by the ledger's quantity sign. Example: ordered 5 with
    // sign -1 sends -5.
    int qo = Tools.uniInt(det.getField(LedgerDetail.QTY_ORDERED)) * ledger.getQSign();

    if (use_sourcing) {
      OESourceItem source_item = new OESourceItem(ledger, ldid, pn);
      EclipseWindowController.showDialog(parent, source_item, true, true);
    } else {
      OEScheduleItem sched_item = new OEScheduleItem(ledger, ldid, pn);
      if (parent instanceof OrderEntry) {
        sched_item.setLedgerGen(((OrderEntry) parent).getLedgerGen());
      }
      EclipseWindowController.showDialog(parent, sched_item, true);
    }
    OESubroutine sub = new OESubroutine(ledger, "JAVA.OE.SCHED.ITEM.CHK", 9, true, ldid);
    sub.setArg(0, ledger.getID());
    sub.setArg(1, ledger.getGen());
    sub.setArg(2, ldid);
    sub.setArg(3, ledger.isViewOnly());
    sub.setArg(4, ledger.getQSign());
    sub.setArg(5, qo);
    sub.setArg(6, ledger.getLogMV());
    try {
      sub.call();
      // Argument 8 returns further actions and argument 7 their responses. Both must be non-empty
      // for them to run, and their abort result is not used here.
      EDynArray tactions = new EDynArray(Tools.raise(sub.getArg(8)));
      EDynArray tresps = new EDynArray(Tools.raise(sub.getArg(7)));
      if (!tactions.toString().equals("") && !tresps.toString().equals("")) {
        displayActions(parent, ledger, addl_data, tactions, tresps, false);
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // On sales orders, a CHECK.CREDIT response ID is appended once, without a value, if not
    // already present.
    if (ledger.getMode().equals("S")) {
      int pos = Tools.locate("CHECK.CREDIT", resps, 1, 0);
      if (pos < 1) {
        resps.set(1, -1, "CHECK.CREDIT");
      }
    }
    appendResponse(resps, action);
    LedgerDetail det2 = LedgerDetail.readLedgerDetail(ledger.getID(), ldid);
    int qty2 = (int) Tools.sum(det2.getEField(LedgerDetail.QTY_SHIPPED).get(1, ledger.getGen())) + (int) Tools.sum(det2.getEField(LedgerDetail.QTY_NONSTK).get(1, ledger.getGen()));
    // Reading the detail again shows whether the dialog changed the quantity. Only then is the
    // freight prompt considered, using the current flags in addl_data rather than the values
    // displayActions captured.
    if (qty != qty2) {
      boolean should_prompt_paf = Tools.uniBoolean(addl_data.toString(ADDL_SHOULD_PROMPT_PAF));
      boolean have_prompted_paf = Tools.uniBoolean(addl_data.toString(ADDL_HAVE_PROMPTED_PAF));
      PAFAction(parent, ledger, should_prompt_paf, have_prompted_paf, addl_data);
    }
    // Inside order entry, the ledger is redrawn and the schedule is marked as updated.
    if (parent instanceof OrderEntry) {
      OrderEntry order_entry = (OrderEntry) parent;
      order_entry.displayLedger(true);
      order_entry.setOEScheduleUpdatedFlag(true);
    }
    return false;
  }

  ///////////////////////////////////////////////////////////////////////////
  // POE.MATRIX

  public static boolean vendorMatrixSelectAction(ContentPane parent, Ledger ledger, String ldid, String pn, EDynArray data, EDynArray action, EDynArray resps) {
    // Fetches the vendor cost matrix rows for the line, lets the user pick one, applies it with
    // POE.SET.COST.MATRIX, and returns the resulting cost data. Always returns false.
    EDynArray matrixData = new EDynArray();
    String oid = ledger.getID();
    int gen = ledger.getGen();
    String cn = ledger.getField(Ledger.DOLLAR_ENTITY, gen);
    String sf_cn = ledger.getField(Ledger.PRODUCT_ENTITY, gen);
    String br = ledger.getField(Ledger.PRICE_BRANCH, gen);
    String sbr = ledger.getField(Ledger.SHIP_BRANCH, gen);
    String qty = data.get(1).toString();
    String upd = data.get(2).toString();
    String date = ledger.getField(Ledger.PRICE_DATE, gen);
    String iqcogs = "";
    String costData = "";
    
    // POE.GET.COST.MATRIX.LIST gets arguments 0 to 8 and returns rows in argument 10. A failure
    // leaves the rows empty, so no dialog opens.
    OESubroutine sub = new OESubroutine(oid, "POE.GET.COST.MATRIX.LIST", 11);

    sub.setArg(0, oid);
    sub.setArg(1, gen);
    sub.setArg(2, ldid);
    sub.setArg(3, cn);
    sub.setArg(4, sf_cn);
    sub.setArg(5, pn);
    sub.setArg(6, br);
    sub.setArg(7, qty);
    sub.setArg(8, date);

    try {
      sub.call();
      matrixData = new EDynArray(sub.getArg(10));
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (matrixData.dcount(1) > 0) {
      String line = "";
      String vendor = new Entity(cn).getField(Entity.NAME).toString();
      String product = new Product(pn).getEField(Product.DESCRIPTION).get(1, 1).toString();
      POESelectCostMatrix selectMatrix = new POESelectCostMatrix(ledger.getID(), vendor, product, matrixData, pn, sbr);
      line = EclipseWindowController.showDialog(parent, selectMatrix, true);
      // A blank line means no row was picked, and nothing is applied.
      if (!line.equals("")) {
        EclipseSubroutine esub = new EclipseSubroutine("POE.SET.COST.MATRIX", 11);
        esub.setArg(0, oid);
        esub.setArg(1, gen);
        esub.setArg(2, br);
        esub.setArg(3, pn);
        esub.setArg(4, qty);
        esub.setArg(5, matrixData);
        esub.setArg(6, line);
        esub.setArg(9, upd);
        esub.setArg(10, ldid);
        try {
          esub.call();
          iqcogs = esub.getArg(7);
          costData = esub.getArg(8);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    // The response is written under POE.MATRIX even when nothing was picked, with blank cost
    // values. The cost data is lowered one level to fit a value.
    int dct = resps.dcount(1) + 1;
    resps.set(1, dct, POE_MATRIX);
    resps.set(2, dct, 1, iqcogs);
    resps.set(2, dct, 2, Tools.lower(costData));

    return false;
  }
  
  /**
   * Shows the lot/bill status dialog, redraws order entry and records the action. It returns true,
   * so the batch stops after it.
   */
  public static boolean lotBillStatusAction(ContentPane parent, Ledger ledger, String ldid, EDynArray action, EDynArray resps) {
    OELotItemStatus lotBillStatus = new OELotItemStatus(ledger,ldid);
    EclipseWindowController.showDialog(parent, lotBillStatus, true);
    if (parent instanceof OrderEntry) {
        ((OrderEntry)parent).setRedisplayAllLineItemFlag(true);
    }
    appendResponse(resps, action);
    return true;
  }
  /**
   * Switches the given generation to direct mode. A generation of 0 or below returns true without
   * any change.
   */
  public static boolean lotItemDirect(ContentPane parent, Ledger ledger, EDynArray actions, EDynArray resps, int gen) {
    if (gen <= 0) {
      return true;
    }
    // The ledger stays on this generation after the call.
    ledger.setGen(gen);
    boolean abort = OrderTools.changeModeToDirect(parent, ledger, "", gen, false,true,false);
    appendResponse(resps, actions);
    // The result is the negation of what changeModeToDirect returned, and the action is recorded
    // before returning.
    return !abort;
  }
  
  /**
   * Asks whether to recalculate pass-along freight, at most once per addl_data, and stores that it
   * asked and what the answer was. Always returns false.
   */
  public static boolean PAFAction(ContentPane parent, Ledger ledger, boolean should_prompt_paf, boolean have_prompted_paff, EDynArray addl_data) {
    if (should_prompt_paf && !have_prompted_paff) {
      int op = EclipseOptionPane.showConfirmDialog("Recalculate Freight", parent, "This generation has pass along freight."
          + "Do you want to recalculate freight amount for this generation ?", parent.getTitle(), EclipseOptionPane.YES_NO_OPTION);
      addl_data.set(ADDL_HAVE_PROMPTED_PAF, "1");
      // Yes stores 1 in ADDL_UPDATE_PAF and any other answer stores blank. Only an explicit No
      // also writes a comment on the order.
      addl_data.set(ADDL_UPDATE_PAF, (op == EclipseOptionPane.YES_OPTION ? "1" : ""));
      if (op == EclipseOptionPane.NO_OPTION) {
        OrderTools.addComment(ledger, "Did not re-calculate pass along freight.");
      }
    }
    return false;
  }
  public static boolean multiBoxAction(ContentPane parent, Ledger ledger, String ldid, EDynArray action, EDynArray resps) {
    OEMultiBox mbox = new OEMultiBox(ledger,ldid);
    EclipseWindowController.showDialog(parent,mbox,true);
    appendResponse(resps, action);
    return false;
  }

  /**
   * Sends the line through JAVA.OE.LI.UPDATE with order, generation, line, view-only flag,
   * new-item flag, log data and quantity sign. A failure is only printed.
   */
  public static void updateLine(Ledger ledger, String ldid) {
    OESubroutine oe = new OESubroutine(ledger, "JAVA.OE.LI.UPDATE", 7, true, ldid);
    oe.setArg(0, ledger.getID());
    oe.setArg(1, ledger.getGen());
    oe.setArg(2, ldid);
    oe.setArg(3, ledger.isViewOnly());
    oe.setArg(4, ledger.isNewItem());
    oe.setArg(5, ledger.getLogMV());
    oe.setArg(6, ledger.getQSign());
    try {
      oe.call();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  ///////////////////////////////////////////////////////////////////////////
  //    UT.AUTH
  
  public static boolean UTAuthAction(ContentPane parent, Ledger ledger, EDynArray data, EDynArray action, EDynArray resps, String pn) {
    // Asks for the authorization described by data, using the prompt in action value 4. It returns
    // the result as subvalues 1 authorized, 2 the level from data value 2, and 3 the user.
    int level = Tools.uniInt(data.toString(1, 2));
    String authUser = UTAuthAction(parent, ledger, data, action.toString(1, 4));
    EDynArray result = new EDynArray();
    result.set(1, 1, 1, (authUser.equals("") ? "" : "1"));
    result.set(1, 1, 2, "" + level);
    result.set(1, 1, 3, authUser);
    appendResponse(resps, action, result);

    // Without an authorizing user, the inherited getAbort decides from the action whether to stop
    // the batch.
    if (authUser.equals("")){
      return getAbort(action);
    }
    return false;
  }

  /**
   * Data value 1 holds the keys and value 2 the levels, each raised to a list; value 3 is a
   * comment and subvalue 1 of value 4 an order ID. Returns the authorizing user name, or blank.
   */
  private static String UTAuthAction(ContentPane parent, Ledger ledger, EDynArray data, String prompt) {
    EDynArray keys = data.get(1, 1).raise(1);
    EDynArray levels = data.get(1, 2).raise(1);
    String comment = data.toString(1, 3);
    String oid       = data.toString(1,4,1);
    String authUser = "";

    // execute authorization
    int keyCt = keys.dcount();
    // Several keys use the multi-key calls; a single key uses the single calls.
    if(keyCt > 1) {
      // With no order ID, the plain Authorization call is used. With one, the OrderTools call is
      // used, which also takes the comment and the ledger.
      if(oid.equals("")) {
        authUser = Authorization.getAuthorizationMulti(parent, prompt, keys, levels, oid, new EDynArray());
      } else {
        authUser = OrderTools.isUserAuthorizedMulti(prompt, keys, parent, levels, comment, ledger);
      }    
    } else {
      String key = keys.toString();
      int level = Tools.uniInt(levels.toString());
      
      if(oid.equals("")) {
        authUser = Authorization.getAuthorization(parent, prompt, key, level, oid);
      } else {
        authUser = OrderTools.isUserAuthorized(prompt, key, parent, level, comment, ledger);
      }
    }   
    return authUser;
  }

  ///////////////////////////////////////////////////////////////////////////
  // AUTH.PACKAGE.QTY
  
  public static boolean authPackageQtyAction
      (ContentPane parent, Ledger ledger, EDynArray action, EDynArray data, EDynArray resps) {
    // 2nd field of the first line contains the level
    int level = Tools.uniInt(data.toString(1, 2));
    // 5th field of the first line contains the minimum package quantity set
    //    if there is one
    String minPkgQty = data.toString(1,5);
    // The same authorization as UT.AUTH, with the minimum package quantity added as subvalue 4 of
    // the response.
    String authUser = UTAuthAction(parent, ledger, data, action.toString(1, 4));
    EDynArray result = new EDynArray();
    result.set(1, 1, 1, (authUser.equals("") ? "" : "1"));
    result.set(1, 1, 2, "" + level);
    result.set(1, 1, 3, authUser);
    result.set(1, 1, 4, minPkgQty);
    appendResponse(resps, action, result);

    if (authUser.equals(""))
    {
      return getAbort(action);
    }
    return false;
  }

  ///////////////////////////////////////////////////////////////////////////
  //    CUT.PARALLEL.CHECK

  public static boolean cutParallelCheck
      (ContentPane parent, Ledger ledger, EDynArray action, EDynArray resps) {
    
    // The choices are Correct to Original Value, Update All to New Value and Create New Parallel
    // Cut; the leading comma also allows a blank.
    String msg = 
        "<html>Product is part of a parallel cut group.<br> " 
      + "All cut quantities and cut lengths must be the same for these products." 
      + "<br> Would you like to correct this item, Update all items to match or" 
      + "<br> Create a new parallel cut?</html>";
    InputField ip = new InputField("ip1", 
        new DataValidation(",Correct to Original Value,Update All to New Value,Create New Parallel Cut"),-1,true);
    ip.setPreferredWidth(35);
    EclipseOptionPane.showInputDialog("ip2",parent,msg,ip,"Parallel Cut Check");
    String e = ip.getID();
    // A blank choice lets getAbort decide. If it does not abort, the blank is recorded as the
    // answer.
    if (e.equals("")) {
      boolean abort = getAbort(action);
      if (abort) {
        return true;
      }
    }
    String act_id = action.toString(1, 2);
    if (act_id.equals("")) {
      act_id = action.toString(1, 1);
    }
    // The chosen text itself becomes the response value.
    int rpc = resps.dcount(1) + 1;
    resps.set(1, rpc, act_id);
    resps.set(2, rpc, e);
    appendResponse(resps,action);
    return false;
  }

  ///////////////////////////////////////////////////////////////////////////
  //    WORK.ORDER.PRINT
  
  public static boolean printWorkOrder
      (ContentPane parent, Ledger ledger, EDynArray action, EDynArray data, EDynArray resps) {

    // get action data containing job ids to print, docs send to, description
    EDynArray printInfo = new EDynArray(data.raise(1));
    // Data is raised once, so attribute 1 holds job IDs, 2 documents, 3 descriptions and 4
    // locations, with one value per job.
    int count = printInfo.dcount(1);

    // get info to print each queue item
    for (int i = 1; i <= count; i++) {

      String jobID = printInfo.toString(1, i);
      String document = printInfo.toString(2, i);
      String desc = printInfo.toString(3, i);
      String loc = printInfo.toString(4, i);

      // print the document
      ReportPrintJob job = new ReportPrintJob(jobID);
      job.setDeleteDocument("1");
      // The printer choice comes back as printer.tray. Example: P4.2 gives printer P4 and tray 2.
      String result = ReportPrintJob.selectSystemPrinter(parent, document, loc, false, false, -1, false, desc);
      job.setPrinterID(Tools.field(result, ".", 1));
      job.setTray(Tools.field(result, ".", 2));
      job.print(parent);
    }

    return false;
  }
  
  ///////////////////////////////////////////////////////////////////////////
  //    OE.LEVEL.AMT.AUTH
  
  public static boolean dollarLevelAuthAction
      (ContentPane parent, Ledger ledger, EDynArray action, EDynArray data, EDynArray resps) {
    // Only order entry keeps the previous status. The warning in data value 2 is shown when the
    // status goes from authorized to not authorized, not on every unauthorized total.
    OrderEntry order = null;
    if (parent instanceof OrderEntry) {
      order = (OrderEntry) parent;
      boolean isAuthorized = data.get(1, 1).toBoolean();
      if (!isAuthorized) {
        if (order.getOldTotalAuthStatus()) {
          String msg = data.get(1, 2).toString();
          parent.showMessage(msg);
        }
      }
      order.setOldTotalAuthStatus(isAuthorized);
    }
    return false;
  }

  ///////////////////////////////////////////////////////////////////////////
  //CUT.PRODUCT.LOT.RETURN 
   
  public static boolean cutProductReturn
      (ContentPane parent, Ledger ledger, EDynArray action, EDynArray data, EDynArray resps) {
    // Data is raised two levels for the lot return dialog, and then the action is recorded.
    CutProductLotReturn r = new CutProductLotReturn(data.raise(2));
    EclipseWindowController.showDialog(parent, r, true);
    
    appendResponse(resps, action);

    return false;    
  }
  
  
  ///////////////////////////////////////////////////////////////////////////
  //    CUT.QUEUE.ERR
  
  public static boolean cutQueueError
      (ContentPane parent, Ledger ledger, EDynArray action, EDynArray data, EDynArray resps) {
    // Shows the message in action value 4 as a warning and continues the batch, unlike
    // CUT.PRODUCT.ERR, which aborts.
    String msg = action.toString(1, 4);
    EclipseOptionPane.showConfirmDialog("cutQueue", parent, msg, "Cut Queue", EclipseOptionPane.OK_OPTION, EclipseOptionPane.WARNING_MESSAGE);
    return false;
  }
  
  ///////////////////////////////////////////////////////////////////////////  
  public static boolean getPOLineNum(ContentPane parent, Ledger ledger, EDynArray action, EDynArray data, EDynArray resps) {
    
    // Common field 78 is cleared unless it already holds this order's ID. Choice 1 stores the ID
    // there, so a later call for the same order finds it intact.
    String oid = ledger.getID();
    String skip_id = Common.getField(78);
    if(!skip_id.equals(oid)){
        Common.setField(78, "" );
    }    
    
    // Type 1 of CustomerLineItemNumbers is used here for PO line numbers; getCusPartNum uses type
    // 2.
    CustomerLineItemNumbers POLineNums = new CustomerLineItemNumbers(1, ledger, false, true);
    EclipseWindowController.showDialog(parent, POLineNums, true);
    
    int choice = POLineNums.getRetValue();
    // Choice 0 appends a PO.LINE.NUM.REQD response ID without a value. Other choices add nothing.
    if(choice == 0){
        int rct = resps.dcount(1) + 1;
        resps.set(1,rct,PO_LINE_NUM);         
    } else if (choice == 1){
        Common.setField(78, oid );
    }
    return false;
  }
  ///////////////////////////////////////////////////////////////////////////
  public static boolean getCusPartNum(ContentPane parent, Ledger ledger, EDynArray action, EDynArray data, EDynArray resps) {
    
    // Same flow as getPOLineNum, but using Common field 79 and type 2, and answering with
    // CUS.PART.NUM.REQD.
    String oid = ledger.getID();
    String skip_id = Common.getField(79);
    if(!skip_id.equals(oid)){
        Common.setField(79, "" );
    }  
    CustomerLineItemNumbers cusPartNums = new CustomerLineItemNumbers(2, ledger, false, true);
    EclipseWindowController.showDialog(parent, cusPartNums, true);        
    
    int choice = cusPartNums.getRetValue();
    if(choice == 0){
        int rct = resps.dcount(1) + 1;
        resps.set(1, rct, CUS_PART_NUM);
    } else if (choice == 1){
        Common.setField(79, oid );
    }
    return false;
  }
  ///////////////////////////////////////////////////////////////////////////
  //    SELL.SUPERSEDED.CHECK
  
  public static boolean sellSuperseded
      (ContentPane parent, Ledger ledger, EDynArray action, EDynArray data, EDynArray resps) {
    // Data values: 1 replacement product, 2 its description, 3 original product, 4 its
    // description.
    String pn = data.toString(1,1);
    String pnDesc = data.toString(1,2);
    String oldPn = data.toString(1,3);
    String oldPnDesc = data.toString(1,4);
    
    String act_id = action.toString(1, 2);
    if (act_id.equals("")) {
      act_id = action.toString(1, 1);
    }
    // The response ID is written before the prompt. Its value becomes the product to sell.
    int rct = resps.dcount(1) + 1;
    resps.set(1, rct, act_id);
    
    String prompt = "You have entered a replacement product for product " + oldPnDesc + ".\n";
    prompt += "Do you want to continue or sell the original product to use the remaining inventory?\n";
    String[] buttons = {"Continue and sell replacement", "Sell original product instead"};
    char[] mnemonics = {'C', 'S'};
    // Button 1, sell the original, is the default. Only choice 0 can keep the replacement.
    int choice = EclipseOptionPane.showOptionDialog("SellSupersededPrompt", parent, prompt, "Superseded Product", 
                                                    EclipseOptionPane.QUESTION_MESSAGE, buttons, mnemonics, 1);
    if(choice == 0){
        String authPrompt = "<html>The SELL.SUPERSEDED authorization key is needed to sell ";
        authPrompt += "the replacement product.<br> Enter the override user name and password.</html>";
        String key = "SELL.SUPERSEDED";
        int level = 0;
        String oid = ledger.getID();
        int gen = ledger.getGen();
        // Requires SELL.SUPERSEDED at level 0. An authorized user leaves a comment on the current
        // generation; a refusal explains the rule and falls back to the original product.
        String authUser = Authorization.getAuthorization(parent, authPrompt, key, level, oid);
        if(!authUser.equals("")){
            resps.set(2, rct, pn);          
            String comment = authUser + " Authorized : Sale of replacement product - " + pnDesc;
            OrderTools.addComment(ledger, comment, Integer.valueOf(gen));
        } else {
          String msg = "Product ( " + pnDesc + " ) is a replacement product. You must use\n"; 
            msg += "the remaining inventory of the original before selling this item. The original\n";
            msg += "product will be added to this order instead.";
            EclipseOptionPane.showMessageDialog("SellSupersededNoAuth", parent, msg);
            resps.set(2, rct, oldPn);            
        }
    } else {
      resps.set(2, rct, oldPn);
    }

    return false;    
  }
    
  ///////////////////////////////////////////////////////////////////////////
  //    CUT.PRODUCT.ERR
  
  public static boolean handleCutProductError
      (ContentPane parent, Ledger ledger, EDynArray action, EDynArray data, EDynArray resps) {
    String msg = action.toString(1, 4);
    EclipseOptionPane.showErrorMessage("cutErr", parent, msg);
    // an error always aborts
    return true;
  }

  ///////////////////////////////////////////////////////////////////////////
    //    SHOW.SOE.HEADER

  /*
   * Shows the order header dialog, focusing the field named by the action data
   * (PO, REL, ORDERBY or GEOCODE).
   */
  public static boolean showSOEHeaderAction(ContentPane parent, Ledger ledger, EDynArray action, EDynArray data, EDynArray resps) {
    // A message in action value 4 is shown as an error before the header opens.
    String msg = action.toString(1, 4);
    if (!msg.equals("")) {
      EclipseOptionPane.showErrorMessage("Header", parent, msg);
    }

    // Unknown IDs leave the focus field blank.
    String dflt_field = "";
    String dflt_id = data.toString(1, 1);
    if (dflt_id.equals("PO")) {
      dflt_field = "PO_FIELD";
    } else if (dflt_id.equals("REL")) {
      dflt_field = "REL_FIELD";
    } else if(dflt_id.equals("ORDERBY")){
        dflt_field = "ORD_FIELD";
    }else if (dflt_id.equals("GEOCODE")) {
        dflt_field = "tax_jur";
    }
    ledger.switchToDirect();
    OEHeaderDialog header = new OEHeaderDialog(ledger, true, dflt_field);

    EclipseWindowController.showDialog(parent, header, true);
    appendResponse(resps, action);

    return false;
  }

  ///////////////////////////////////////////////////////////////////////////
  //    ST.ADDRESS.VERF

  public static boolean showSTAddressVerification
      (ContentPane parent, Ledger ledger, EDynArray action, EDynArray resps, OrderEntry order_entry) {
	// Without an OrderEntry, the verification is skipped and the action is just recorded.
	if (order_entry == null) {
		appendResponse(resps, action);
		return false;
	}
	String result = EclipseWindowController.showDialog(parent, new OEChangeEntity(ledger, true, order_entry, ""), true);
	// Only an Update result pushes the changed entity data into the order's generation and redraws
	// it.
	if (result.equals("Update")) {
		order_entry.getLedgerGen().updateEntityData(order_entry);
		order_entry.displayLedger(false);
	}
	appendResponse(resps, action);
	return false;
  }

  ///////////////////////////////////////////////////////////////////////////
    //    ITEM TAG
  
    public static boolean showItemTag(ContentPane parent, Ledger ledger, String ldid) {
      
      // Opens the item tag detail for the line after an information message. Always returns false.
      EclipseOptionPane.showMessageDialog("Displaying_item_tag", parent, "%799");
      ItemTagDetailEntry itemTag = new ItemTagDetailEntry(ledger, LedgerDetail.readLedgerDetail(ledger.getID(), ldid), false);
      EclipseWindowController.showDialog(parent, itemTag, true);
      
      return false;
      
    }
  
  ///////////////////////////////////////////////////////////////////////////
    //    CASH.REQUIRED
  
    public static boolean showSOETotalsAction(ContentPane parent, Ledger ledger, EDynArray action, EDynArray resps, EDynArray data, OrderEntry orderEntry) {
        // A positive generation in data value 1 that differs from the current one is selected for
        // the totals dialog. The original generation is restored afterwards.
        int gen = data.toInt(1,1,1);
        int orderGen = ledger.getGen();

        if(gen > 0 && gen != orderGen) {
            ledger.setGen(gen); 
        }
        OETotalsDialog totals = new OETotalsDialog(ledger, true, orderEntry);
        String ret_val = EclipseWindowController.showDialog(parent, totals, true);
        appendResponse(resps, action);
        
        // reset ledger gen in case it was switched
        ledger.setGen(orderGen);
       
        // CANCEL stops the batch. The response is recorded and the generation restored either way.
        if (ret_val.equals("CANCEL")) {
          return true;
        } else { 
          return false;
        }
      }
  
  ///////////////////////////////////////////////////////////////////////////
    //    CUS.REQUIRED
  
    public static boolean showCusRequiredAction(ContentPane parent, Ledger ledger, EDynArray action, EDynArray resps, EDynArray data) {
        // Same generation switch as CASH.REQUIRED. The price branch is read explicitly for the
        // data generation, and the bill-to entity for the current one.
        int gen = data.toInt(1,1,1);
        int orderGen = ledger.getGen();

        if(gen > 0 && gen != orderGen) {
            ledger.setGen(gen); 
        }
        
      String prc_br =  ledger.getField(Ledger.PRICE_BRANCH, gen); 
      String entity = ledger.getField(Ledger.DOLLAR_ENTITY);
      SOENewCustomerDialog new_cus_dialog = new SOENewCustomerDialog(prc_br, entity);
      String ret_val = EclipseWindowController.showDialog(parent, new_cus_dialog, true);
      
      // OK stores the new bill-to and ship-to on the ledger and marks it as a new customer.
      if(ret_val.equals("OK")) {
          ledger.setNewCustomer(true);
          ledger.setNewBT(new_cus_dialog.getBT());
          ledger.setNewST(new_cus_dialog.getST());
      }
 
      appendResponse(resps, action);
        
      // reset ledger gen in case it was switched
      ledger.setGen(orderGen);
       
      // Cancel, in any letter case, stops the batch.
      return ret_val.equalsIgnoreCase("CANCEL");
    }
  
  ///////////////////////////////////////////////////////////////////////////
    //    GP.CHECK
    public static boolean checkGPAction(ContentPane parent, Ledger ledger, EDynArray dat, EDynArray action, EDynArray resps) {
        // Data is raised once. Subvalues 2, 4 and 5 of value 1 hold the authorization key, the old
        // value and the prompt.
        EDynArray data = new EDynArray(Tools.raise(dat));
        String key = data.toString(1,1,2);
        String old_val = data.toString(1,1,4);
        String prompt =  data.toString(1,1,5);
        // A blank authorizing user means the change is undone: the response gets blank and the old
        // value to restore. Otherwise it gets just 1. No appendResponse follows.
        boolean undoit = (OrderTools.isUserAuthorized(prompt, key, parent, ledger).equals(""));
        int rct = resps.dcount(1) + 1;
        resps.set(1, rct, action.toString(1, 2));
        if(undoit) {
            resps.set(2, rct, 1, "");
            resps.set(2, rct, 2, old_val);
        } else {
        	// action ok
            resps.set(2, rct, 1, "1");
        }
        
        return false;
      }
  
  ///////////////////////////////////////////////////////////////////////////
  //   PRINT.ORDER.DOCS
    public static boolean printOrderDocs(ContentPane parent, EDynArray data, EDynArray action, EDynArray resps) {
        // Each of the three parts is raised three levels, so attributes follow locations and
        // values follow the documents at that location.
        EDynArray doc_ids = data.get(1, 1, 1).raise(3);
        EDynArray form_ids = data.get(1, 1, 2).raise(3);
        EDynArray locations = data.get(1, 1, 3).raise(3);
        int ct = doc_ids.dcount();
        for (int i = 1; i <= ct; i++) {
            int innerCt = doc_ids.dcount(i);
            for (int ictr = 1; ictr <= innerCt; ictr++) {
                // The job ID, and the form when it holds a # after its first character, take the
                // part after the first #. Example: A#123 gives 123, while a form starting with #
                // is used as it is.
                ReportPrintJob job = new ReportPrintJob(Tools.field(doc_ids.toString(i, ictr), "#", 2));
                String form = form_ids.toString(i, ictr);
                if (form.indexOf("#") > 0) {
                    form = Tools.field(form_ids.toString(i, ictr), "#", 2);
                }
                // The location depends only on the attribute, so all documents at a location share
                // it.
                String location = locations.toString(i);
                if (location.indexOf("#") > 0) {
                    location = Tools.field(location, "#", 2);
                }
                job.setForm(form);
                job.setPrinterLocation(location);
                job.setDeleteDocument("1");
                job.setBlockOnPrint(true);
                job.print(parent);
            }
        }
        return false;
    }
    
    /**
     * Shows the percent-wear calculation for the line and answers 1 if the dialog was saving, else
     * 0. Always returns false.
     */
    public static boolean percentWearCalculation(ContentPane parent, Ledger ledger, String ldid, String pn, EDynArray action , EDynArray resps){
        PercentWearCalculation p = new PercentWearCalculation(ledger,ldid,pn,ledger.getGen());
        EclipseWindowController.showDialog(parent, p, true);
        int action_ok = (p.isSaving() ? 1 : 0);
        appendResponse(resps, action, Integer.valueOf(action_ok));
        return false;
    }
    
    /**
     * Asks whether to print locally or at the warehouse branch, then records L or W. Always
     * returns false.
     */
    public static boolean poePrintWhere(ContentPane parent, EDynArray resps) {
      EDynArray val;
      EDynArray ids = new EDynArray();
      String prompt = "Print  LOCALLY or at WAREHOUSE Branch ";
      ids.set(1, 1, "L");
      ids.set(1, 2, "W");
      ids.set(2, 1, "Locally");
      ids.set(2, 2, "Warehouse");
      InputField field = new InputField("askwhere", new DataValidation(ids.get(1), ids.get(2)), 10, false);
      field.setPreferredWidth(10);
      val = new EDynArray();
      // The prompt repeats while the answer is blank.
      while (val.toString(1, 1, 1).equals("")) {
        val = EclipseOptionPane.showInputDialog("promt&&", parent, prompt, field, "POE Print Location", false);
      }
      String ans = field.getID();
      int dct = resps.dcount(1) + 1;
      resps.set(1, dct, "POE.PRINT.WHERE");
      resps.set(2, dct, ans);
      return false;
    }
    
    public static boolean ediOrderDocs(ContentPane parent, Ledger ledger, EDynArray action, EDynArray resps) {
      // Attribute 9 of the LEDGER.LOG record holds one print status per generation. A missing
      // record counts as all blank.
      EDynArray prt_stats = Tools.readRecord("LEDGER.LOG", ledger.getID(), 9);
      if (prt_stats == null) {
        prt_stats = new EDynArray();
      }
      int sv_gen = ledger.getGen();
      int gen = 0;
      // The generation count is the number of values in attribute 9 of the ledger.
      int gen_ct = ledger.getValue().get(9).dcount(1);
      
      for (gen = 1; gen <= gen_ct; gen++) {
        ledger.setGen(gen);
        // Generations marked E are sent, with the ledger switched to that generation: sales orders
        // through ediSalesOrderDocs and purchase orders through ediPurchaseOrderDocs.
        if (prt_stats.toString(1, gen).equals("E")) {
          if (ledger.getMode().equals("S")) {
            ediSalesOrderDocs(parent, ledger);
          } else if (ledger.getMode().equals("P")) {
            ediPurchaseOrderDocs(parent, ledger);
          }
        }
      }
      // Restores the generation that was current before the loop.
      ledger.setGen(sv_gen);
      return false;

    }

    /**
     * Dispatches by order mode: S to sales, P to purchase. Other modes send nothing and return
     * false.
     */
    public static boolean emailOrderDocs(ContentPane parent, Ledger ledger, EDynArray action, EDynArray resps) {
      if (ledger.getMode().equals("S")) {
        return emailSalesOrderDocs(parent, ledger);
      } else if (ledger.getMode().equals("P")){
        return emailPurchaseOrderDocs(parent, ledger);
      }
      return false;
    }

    /**
     * Sends each selected document ID by EDI. A canceled send option stops the remaining IDs and
     * returns false.
     */
    private static boolean ediSalesOrderDocs(ContentPane parent, Ledger ledger) {
      String send_opt = "";
      String doc_id = selectEDIDocID(parent, ledger);
      EDynArray doc_ids = new EDynArray(doc_id);
      int id_ct = doc_ids.dcount(1);
      // The selection may hold several IDs when ALL was chosen, and each value of attribute 1 is
      // sent separately.
      for (int id = 1; id <= id_ct; id++) {
        String chk_id = doc_ids.get(1, id).toString();

        // Each ID gets its own send-option prompt. Errors returned in argument 5 are shown, and
        // call failures are logged.
        send_opt = getEDISendOption(parent, ledger, chk_id);
        if (send_opt == null) {
          return false;
        } else {
          EclipseSubroutine sub = new EclipseSubroutine("JAVA.SOE.SEND.EDI", 6);
          sub.setArg(0, ledger.getID());
          sub.setArg(1, ledger.getGen());
          sub.setArg(2, getEdiGen(ledger));
          sub.setArg(3, chk_id);
          sub.setArg(4, send_opt);
          try {
            sub.call();
            String err_msg = sub.getArg(5);
            if (!err_msg.equals("")) {
              EclipseOptionPane.showErrorMessage("EDI", parent, err_msg, "EDI Error");
            }
          } catch (Exception ex) {
            LOGGER.error("Failed to complete call to subroutine JAVA.SOE.SEND.EDI.", ex);
          }
        }
      }
      return false;
    }

    /**
     * @param parent
     * @param ledger
     * @param doc_id
     * @return the send option, or null if the user canceled
     */
    private static String getEDISendOption(ContentPane parent, Ledger ledger, String doc_id) {
        // Asks which prompts apply to the document. Argument 3 holds a yes/no question, and
        // argument 2 holds the send options, with the prompt in attribute 1 and the choices in
        // attribute 2.
        String send_opt = "";
        
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.EDI.CHK.PROMPT", 5);
        sub.setArg(0, ledger.getID());
        sub.setArg(1, ledger.getGen());
        sub.setArg(4, doc_id);
        try {
          sub.call();
          EDynArray send_opts = new EDynArray(sub.getArg(2));
          String prompts = sub.getArg(3);
          // Any answer but Yes to the question cancels with null.
          if (!prompts.equals("")) {
            int opt = EclipseOptionPane.showConfirmDialog("EDI Prompt", parent, prompts, "EDI Prompt", EclipseOptionPane.YES_NO_OPTION);
            if (opt != EclipseOptionPane.YES_OPTION) {
              return null;
            }
          }
          // No options means nothing to ask, and the empty string lets the send go ahead.
          if (send_opts.toString().equals("")){
            return send_opt;
          }
          String send_prmpt = send_opts.toString(1);
          EDynArray vals = send_opts.get(2);
          InputField field = new InputField("EDI prompt", new DataValidation(vals), -1, true);
          field.setPreferredWidth(20);
          field.setValue(vals.toString(1, 1));
          EDynArray result = EclipseOptionPane.showInputDialog("EDI Prompt", parent, send_prmpt, field, "EDI Prompt");
          // The first choice is preset. Choosing Cancel or leaving it blank returns null.
          if (result.toString(1, 1, 1).equals("Cancel") || result.toString(1, 1, 1).equals("")) {
            return null;
          }
          send_opt = result.toString(1, 1, 1);
        } catch (Exception ex) {
          // After a failed call, send_opt keeps its current value, so the caller does not treat it
          // as canceled.
          ex.printStackTrace();
        }

        return send_opt;
    }

    /**
     * @param ledger
     * @return the gen to send, the direct gen for direct orders
     */
    private static int getEdiGen(Ledger ledger) {
        // Orders with status Y use the direct generation when it is positive. Anything else uses
        // the current generation.
        int ediGen = 0;
        if (ledger.getField(Ledger.ORDER_STATUS).equals("Y")) {
            ediGen = ledger.getDirectGen();
        } 
 
        if (ediGen <= 0) {
            ediGen = ledger.getGen();
        }
        return ediGen;
    }

    /**
     * Like the sales path, but makes one call for the whole selection string through
     * JAVA.POE.SEND.EDI, whose error comes back in argument 4.
     */
    private static boolean ediPurchaseOrderDocs(ContentPane parent, Ledger ledger) {
      String send_opt = "";
      String doc_id = selectEDIDocID(parent, ledger);
      send_opt = getEDISendOption(parent, ledger, doc_id);
      if (send_opt == null)
        return false;
   
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.POE.SEND.EDI", 5);
      subr.setArg(0, ledger.getID());
      subr.setArg(1, getEdiGen(ledger));
      subr.setArg(2, doc_id);
      subr.setArg(3, send_opt);
      try {
        subr.call();
        String err = subr.getArg(4);
        if (!err.equals("")) {
          EclipseOptionPane.showErrorMessage("Error 1", parent, err);
        }
      } catch (Exception ex) {
        LOGGER.error("Failed to complete call to subroutine JAVA.POE.SEND.EDI.", ex);
      }
      return false;

    }
    
    /**
     * Collects email setup for each generation marked A in LEDGER.LOG. It then runs SOE.PRINT.DOCS
     * in a loop, handling any actions it returns, until no more messages are flagged or an action
     * aborts. Always returns false.
     */
    private static boolean emailSalesOrderDocs(ContentPane parent, Ledger ledger) {
      EDynArray email_info = new EDynArray();
      EDynArray email_data = new EDynArray();
      EDynArray passer = new EDynArray();
      EDynArray email_formats = new EDynArray();
      EDynArray prt_stats = Tools.readRecord("LEDGER.LOG", ledger.getID(), 9);
      if (prt_stats == null) {
      	  prt_stats = new EDynArray();
      }
      String init_st = "";
      String init_bt = "";
      String ostat = "";
      int gen_ct = ledger.getValue().dcount(9);
      String invNbr = "";

      // For each A generation, ledger attributes 1, 5, 6 and 13 give that generation's bill-to,
      // ship-to, status and customer PO.
      for (int gen = 1; gen <= gen_ct; gen++) {
        if (prt_stats.toString(1, gen).equals("A")) {
          init_st = ledger.getValue().toString(5, gen);
          init_bt = ledger.getValue().toString(1, gen);
          ostat = ledger.getValue().toString(6, gen);
          String cusPO = ledger.getValue().toString(13, gen);
          boolean email_tiff;
          email_data = new EDynArray();
          email_data.set(1, init_bt);
          email_data.set(2, init_st);
          email_data.set(4, ledger.getID());
          email_data.set(5, ""+gen);
          email_data.set(6, ostat); 
          passer = new EDynArray();
          String subject = "";
          String body = ""; 
          // The subject follows the status: B is Bid with the EMAIL.BID.MSG body, Y Direct
          // Shipment P/O, T Picking Ticket, O Shipping Order, I Invoice, and anything else
          // Acknowledgement.
          if (ostat.equals("B")) {
            subject = "Bid"; //$NON-NLS-1$
            EDynArray bid_msg = Tools.readControlRecord("EMAIL.BID.MSG"); //$NON-NLS-1$
            body = bid_msg.get(1).lowerString(1).toString();
          } else if (ostat.equals("Y")) {
            subject = "Direct Shipment P/O"; //$NON-NLS-1$
          } else if (ostat.equals("T")) {
            subject = "Picking Ticket"; //$NON-NLS-1$
          } else if (ostat.equals("O")) {
            subject = "Shipping Order"; //$NON-NLS-1$
          } else if (ostat.equals("I")) {
            subject = "Invoice"; //$NON-NLS-1$
          } else {
            subject = "Acknowledgement"; //$NON-NLS-1$
          }
          subject = subject + "  " + ledger.getID(); //$NON-NLS-1$

          // Invoices add the padded invoice ID after the order ID.
          if(ostat.equals("I")){
              invNbr = ledger.getField(Ledger.INVOICE_ID, gen);
              invNbr = Tools.padRight(invNbr, '0', 3);
              subject +=  "." + invNbr;
          }
          
          // The email address comes from field 115 of the ship-to entity, or of the bill-to when
          // that is missing or empty.
          EDynArray em_adr = Tools.readRecord("ENTITY", init_st, 115);
          if (em_adr == null || em_adr.toString().equals("")) {
            em_adr = Tools.readRecord("ENTITY", init_bt, 115);
          }
          if(em_adr == null){
            em_adr = new EDynArray();
          }
          passer.set(1, em_adr);
          // 17 holds the subject without the customer PO
          passer.set(17, subject);
          if(!cusPO.equals("")) {
            subject += "   PO# " + cusPO; //$NON-NLS-1$
          }
          
          // Passer field 17 keeps the subject without the PO and field 5 the one with it. Example:
          // status T, order S1 and PO 77 give Picking Ticket  S1 and Picking Ticket  S1   PO# 77.
          passer.set(5, subject);
          passer.set(10, "1"); //$NON-NLS-1$
          InputField field = new InputField("", new DataValidation(",HTML,Plain Text"), -1, true); //$NON-NLS-1$
          field.setPreferredWidth(10);
          String eformat = "HTML"; //$NON-NLS-1$
          // Field 10 of email_data chooses statement or invoice as the document type for the TIFF
          // check.
          Tools.EmailDocType docType = email_data.get(10).toBoolean() ? Tools.EmailDocType.STATEMENT : Tools.EmailDocType.INVOICE;
          email_tiff = Tools.isEmailTiff(email_data.get(4).toString(), Tools.uniInt(email_data.get(5)), docType);
          // Without TIFF, the body is cleared, bid message included, and the user picks HTML or
          // Plain Text; any answer but HTML gives Plain Text. With TIFF, the format stays HTML.
          if (!email_tiff) {
            body = ""; //$NON-NLS-1$
            EDynArray e = EclipseOptionPane.showInputDialog("Email Format", parent, "Email Format [HTML/Plain Text]", field, "Email Format", false);
            if (!e.toString(1, 1, 1).toString().equals("HTML")) {
              eformat = "Plain Text";
            }
          }
          // Formats and setup results are stored at the generation's position, so each stays tied
          // to its generation.
          email_formats.set(gen, eformat);

          passer.set(14, body);      

          EmailSetup setup = new EmailSetup(email_data, passer,
              false, true, ledger.getMode());
          String s = EclipseWindowController.showDialog(parent, setup, true);
          // Save stores the setup lowered one level and abort stores blank. Other results leave
          // the generation unset.
          if (s.equals("save")) {
            EDynArray info = setup.getPasserData().lower(1);
            email_info.set(gen, info);
          } else if (s.equals("abort")) {
            email_info.set(gen, "");
          }
        }
      }
      boolean msg_flag = false;
      boolean abort = false;
      EDynArray actions_list = new EDynArray();
      EDynArray resps_list = new EDynArray();
      String export_msg = "";
      // Each pass sends back the actions and responses from the previous pass. Argument 9 flags
      // whether more messages follow, and argument 16 carries an export message.
      do {
        OESubroutine sub = new OESubroutine(ledger, "SOE.PRINT.DOCS", 18);
        sub.setArg(0, ledger.getID());
        sub.setArg(1, ledger.isViewOnly());
        sub.setArg(5, email_info);
        sub.setArg(9, "");
        sub.setArg(10, actions_list);
        sub.setArg(11, resps_list);
        sub.setArg(12, email_formats);
        sub.setArg(13, "EMAIL");
        try {
          sub.call();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        msg_flag = Tools.uniBoolean(sub.getArg(9));
        actions_list.setValue(sub.getArg(10));
        resps_list.setValue(sub.getArg(11));
        export_msg = sub.getArg(16);
        if (!export_msg.equals("")) {
          EclipseOptionPane.showErrorMessage("export_msg", parent, export_msg);
        }
        // Once abort is true, the || skips further action handling and the loop ends.
        abort = abort || displayActions(parent, ledger, new EDynArray(), actions_list, resps_list, false, order_entry);
      } while (!abort && msg_flag);
      return false;
    }

    /**
     * @param parent
     * @param ledger
     * @return the selected document ID(s)
     */
    public static String selectEDIDocID(ContentPane parent, Ledger ledger) {
        // Gets the document IDs for the order, handling any messages first, and returns the user's
        // pick. Returns blank when there are none or when the call fails.
        String sel_doc = "";
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.SOE.EDI.SEL.DOC.ID", 6);
        sub.setArg(0, ledger.getID());
        sub.setArg(1, ledger.getGen());
        boolean msg_flag = false;
        try {
          sub.setArg(3, "");
          sub.call();
          msg_flag = Tools.uniBoolean(sub.getArg(3));
          // When argument 3 flags messages, only the first action from argument 4 is handled. The
          // responses are then passed back in a second call, with argument 4 cleared.
          if (msg_flag) {
            EDynArray msgs = new EDynArray(sub.getArg(4));
            EDynArray resps = new EDynArray(sub.getArg(5));
            displayActions(parent, ledger, new EDynArray(), msgs, resps, true);
            sub.setArg(5, resps);
            sub.setArg(4, "");
            sub.call();
          }
          EDynArray doc_ids = new EDynArray(sub.getArg(2));
          //If we have available doc ids, display docs and return   
          if (!doc_ids.toString().equals("")) { 
            MenuTableDialog d = new MenuTableDialog(parent,doc_ids,doc_ids);
            d.setPreferredSize(new Dimension(200,100));
            d.setTitle("Select Document ID");
            d.showDialog();
            sel_doc = d.getSelectedID();
            // ALL removes the last entry of the list and returns the remaining IDs as one string.
            if(sel_doc.equals("ALL")) {
              //all doc_ids selected, strip the ALL off 
              int doc_ct = doc_ids.dcount(1);
              doc_ids.delete(1,doc_ct);
              sel_doc = doc_ids.toString();
            }
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        return sel_doc;
    }
      

    /**
     * Same flow as emailSalesOrderDocs, but for purchase orders, using POE.PRINT.DOCS and with no
     * customer PO in the subject.
     */
    private static boolean emailPurchaseOrderDocs(ContentPane parent, Ledger ledger) {
      EDynArray email_info;
      EDynArray passer = new EDynArray();
      EDynArray email_formats = new EDynArray();
      String init_st;
      String init_bt;
      EDynArray em_data;      
      String ostat;
      String subject;
		EDynArray prt_stats = new EDynArray();
		prt_stats = Tools.readRecord("LEDGER.LOG", ledger.getID(), 9);
		if (prt_stats == null) {
			prt_stats = new EDynArray();
		}
		int gen_ct = ledger.getValue().dcount(9);

		email_info = new EDynArray();
		int gen;
		for (gen = 1; gen <= gen_ct; gen++) {
			if (prt_stats.toString(1, gen).equals("A")) {
				init_st = ledger.getValue().toString(5, gen);
				init_bt = ledger.getValue().toString(1, gen);
				ostat = ledger.getValue().toString(6, gen);
				passer = new EDynArray();
				em_data = new EDynArray(init_bt);
				em_data.set(2, init_st);
				em_data.set(4, ledger.getID());
				em_data.set(5, ""+gen);
				em_data.set(6, ostat);
				subject = "";
				// Subjects: B Request for Quotation, Y Direct Shipment P/O, R Receiving Register,
				// V P/O Receiver, anything else Purchase Order.
				if (ostat.equals("B")) {
					subject = "Request for Quotation"; //$NON-NLS-1$
				} else if (ostat.equals("Y")) {
					subject = "Direct Shipment P/O"; //$NON-NLS-1$
				} else if (ostat.equals("R")) {
					subject = "Receiving Register"; //$NON-NLS-1$
				} else if (ostat.equals("V")) { //$NON-NLS-1$
					subject = "P/O Receiver"; //$NON-NLS-1$
				}  else {
					subject = "Purchase Order"; //$NON-NLS-1$
				}
				subject = subject + " " + ledger.getID(); //$NON-NLS-1$
				EDynArray em_adr = Tools.readRecord("ENTITY", init_st, 115);
				if (em_adr == null || em_adr.toString().equals("")) {
					em_adr = Tools.readRecord("ENTITY", init_bt, 115);
				}
				if(em_adr == null){
					em_adr = new EDynArray();
				}
				passer.set(1, em_adr);
				passer.set(5, subject);
				passer.set(17, subject);
				passer.set(10, "1"); //$NON-NLS-1$
				InputField field = new InputField("", new DataValidation(",HTML,Plain Text"), -1, true); //$NON-NLS-1$
				field.setPreferredWidth(10);
				String eformat = "HTML"; //$NON-NLS-1$
				// The TIFF check passes the ledger's current generation and the invoice document
				// type.
				boolean email_tiff = Tools.isEmailTiff(ledger.getID(), ledger.getGen(), Tools.EmailDocType.INVOICE);
				if (!email_tiff) {
					EDynArray e = EclipseOptionPane.showInputDialog(
					    "Email Format", parent, "Email Format [HTML/Plain Text]", field, "Email Format", false);
					if (!e.toString(1, 1, 1).toString().equals("HTML")) {
						eformat = "Plain Text";
					}
				}
				email_formats.set(gen, eformat);
				EmailSetup setup = new EmailSetup(em_data, passer, false, true);
				String s = EclipseWindowController.showDialog(parent, setup, true);
				// Only a save result stores email data for the generation. Other results leave its
				// position unset.
				if (s.equals("save")) {
					EDynArray info = setup.getPasserData().lower(1);
					email_info.set(gen, info);
				}
			}
		}

		boolean msg_flag = false;
		boolean abort = false;
		EDynArray actions_list = new EDynArray();
		EDynArray resps_list = new EDynArray();

		OESubroutine sub;
		// The call gets email data in argument 6 and formats in argument 7, and returns the flag,
		// actions and responses in arguments 9 to 11. It repeats like the sales loop.
		do {
			sub = new OESubroutine(ledger, "POE.PRINT.DOCS", 12);
			sub.setArg(0, ledger.getID());
			sub.setArg(1, ledger.isViewOnly());
			sub.setArg(6, email_info);
			sub.setArg(7, email_formats);
			sub.setArg(8, "EMAIL");
			sub.setArg(9, "");
			sub.setArg(10, actions_list);
			sub.setArg(11, resps_list);
			try {
				sub.call();
			} catch (Exception ex) {
				LOGGER.error("Failed to complete call to subroutine POE.PRINT.DOCS.", ex);
			}
			msg_flag = Tools.uniBoolean(sub.getArg(9));
			actions_list.setValue(sub.getArg(10));
			resps_list.setValue(sub.getArg(11));
			abort = abort || displayActions(parent, ledger, new EDynArray(), actions_list, resps_list, false, order_entry);
		} while (!abort && msg_flag);
      return false;
    }

    /**
     * Dispatches by mode: S to sales, P and T to purchase/transfer. Other modes return false.
     */
    public static boolean faxOrderDocs(ContentPane pane, Ledger ledger, EDynArray action, EDynArray resps) {
      if (ledger.getMode().equals("S")) {
        return faxSalesOrderDocs(pane, ledger);
      } else if (ledger.getMode().equals("P") || ledger.getMode().equals("T")) {
        return faxPurchaseTransferOrderDocs(pane, ledger);
      }
      return false;
    }

    /**
     * Builds fax options for each generation marked F in LEDGER.LOG. It then sends them through
     * the POE.PRINT.DOCS loop for purchase orders, or through a single TOE.PRINT.DOCS call for
     * transfers. Always returns false.
     */
    private static boolean faxPurchaseTransferOrderDocs(ContentPane parent, Ledger ledger) {
      EDynArray fax_opts = new EDynArray(); // fax information
      EDynArray prt_stats = Tools.readRecord("LEDGER.LOG",ledger.getID(),9);
      if (prt_stats == null) {
          prt_stats = new EDynArray();
      }
      ReportPrintOptions opts;
      FaxOptions fax_data;
      FaxMemoSetup fax;               
      EDynArray msg;
      String wrk;
      int gen = 0;
      int gen_ct = ledger.getValue().dcount(9); 
      for (gen = 1; gen <= gen_ct; gen++) {
          if (prt_stats.toString(1,gen).equals("F")) {
              opts = new ReportPrintOptions();
              fax_data = opts.getFaxOptions();
              // Fax fields come from the generation's ledger values: field 1 from attribute 71
              // subvalue 2, field 3 from attribute 68, and field 9 from attribute 2 subvalue 1.
              fax_data.setField(1,ledger.getValue().get(71,gen,2));
              fax_data.setField(3,ledger.getValue().get(68,gen));
              msg = Tools.readControlRecord("FAX.DEFAULT.MSG:"+EclipseSession.getUserID());

              if(msg == null) {
                  msg = new EDynArray();
              }
              msg = new EDynArray(msg.toString().replace('\u00fd','\u00fc'));
              fax_data.setField(5,msg.toString(1));
              wrk = EclipseSession.getUserID();
              // Field 10 is the user ID, then ~, the order ID, a dot, and attribute 12 of the
              // generation padded with 0 to 4 characters.
              wrk += "~"+ledger.getID()+"."+Tools.padRight(ledger.getValue().get(12,gen).toString(),'0',4);
              fax_data.setField(10,wrk);
              fax_data.setField(9,ledger.getValue().get(2,gen,1));
              opts.setFaxOptions(fax_data);
              fax = new FaxMemoSetup(opts,ledger.getValue().get(5,gen).toString());
              String s = EclipseWindowController.showDialog(parent,fax,true);
              // OK keeps the edited options. Anything else stores blank for that generation.
              if (s.equals("OK")) {
                fax_opts.set(gen,fax.getFaxOptions());
              } else {
                fax_opts.set(gen,"");
              }
          }     
      }
      if (ledger.getMode().equals("P")) {
        boolean msg_flag = false;
        boolean abort = false;
        EDynArray actions_list = new EDynArray();
        EDynArray resps_list = new EDynArray();
        OESubroutine sub;

        do {
          sub = new OESubroutine(ledger,"POE.PRINT.DOCS",12);
          sub.setArg(0,ledger.getID());
          sub.setArg(3,fax_opts);
          sub.setArg(8,"FAX");
          sub.setArg(9,"");
          sub.setArg(10,actions_list);
          sub.setArg(11,resps_list);

          try {
            sub.call();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          msg_flag = Tools.uniBoolean(sub.getArg(9));
          actions_list.setValue(sub.getArg(10));
          resps_list.setValue(sub.getArg(11));
          abort = abort || displayActions(parent, ledger, new EDynArray(), actions_list, resps_list, false, order_entry);
        } while (!abort && msg_flag); 
      } else if (ledger.getMode().equals("T")) {
      	// Transfers make one call, with fax options in argument 4. A failure is shown in the error
      	// log dialog and logged.
      	OESubroutine sub = new OESubroutine(ledger,"TOE.PRINT.DOCS",6);
          sub.setArg(0,ledger.getID());
          sub.setArg(4,fax_opts);
          sub.setArg(5,"FAX");
          try {
            sub.call();
          } catch (Exception ex) {
            String errMsg = "Error encountered while calling TOE.PRINT.DOCS.";
            String addlInfo = ErrorLogDialog.showDialog(parent, errMsg, CLASS_NAME, ex);
            LOGGER.error(errMsg, ex, addlInfo);
          }
      }
      return false;
    }

    /**
     * Builds fax options the same way as the purchase path, then runs the SOE.PRINT.DOCS loop with
     * fax options in argument 4, also showing any export message.
     */
    private static boolean faxSalesOrderDocs(ContentPane parent, Ledger ledger) {
      EDynArray fax_opts = new EDynArray(); // fax information
      EDynArray prt_stats = Tools.readRecord("LEDGER.LOG",ledger.getID(),
                                       9);
      if (prt_stats == null) {
        prt_stats = new EDynArray();
      }
      int gen = 0;
      int gen_ct = ledger.getValue().dcount(9); 
      for (gen = 1; gen <= gen_ct; gen++) {
        if (prt_stats.toString(1,gen).equals("F")) {
          ReportPrintOptions opts = new ReportPrintOptions();
          FaxOptions fax_data = opts.getFaxOptions();
          fax_data.setField(1,
              ledger.getValue().get(71,gen,2));
          fax_data.setField(3,
          ledger.getValue().get(68,gen));
          // special default cover page message.
          EDynArray msg = Tools.readControlRecord("FAX.DEFAULT.MSG:"+EclipseSession.getUserID());
          if(msg == null) {
            msg = new EDynArray();
          }
          msg = new EDynArray(msg.toString().replace('\u00fd','\u00fc'));
          fax_data.setField(5,msg.toString(1));
          String wrk = EclipseSession.getUserID();
          wrk += "~"+ledger.getID()+"."+Tools.padRight(ledger.getValue().get(12,gen).toString(),'0',4);
          fax_data.setField(10,wrk);
          fax_data.setField(9,
                            ledger.getValue().get(2,gen,1));
          opts.setFaxOptions(fax_data); 
          FaxMemoSetup fax = new FaxMemoSetup(opts,ledger.getValue().get(5,gen).toString());
          String s = EclipseWindowController.showDialog(parent,fax,true);
          if (s.equals("OK")) {
            fax_opts.set(gen,fax.getFaxOptions());
          } else {
            fax_opts.set(gen,"");
          }
        }
      }      
      boolean msg_flag = false;
      boolean abort = false;
      EDynArray actions_list = new EDynArray();
      EDynArray resps_list = new EDynArray();
      String export_msg = "";
      do {
        OESubroutine sub = new OESubroutine(ledger,"SOE.PRINT.DOCS",18);
        sub.setArg(0,ledger.getID());
        sub.setArg(1,ledger.isViewOnly());
        sub.setArg(4,fax_opts);
        sub.setArg(9,"");
        sub.setArg(10,actions_list);
        sub.setArg(11,resps_list);
        sub.setArg(13,"FAX");
        try {
          sub.call();
        } catch (Exception ex) {
          String msg = "Error encountered while calling SOE.PRINT.DOCS.";
          String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, ex);
          LOGGER.error(msg, ex, addlInfo);
        }
        msg_flag = Tools.uniBoolean(sub.getArg(9));
        actions_list.setValue(sub.getArg(10));
        resps_list.setValue(sub.getArg(11));
        export_msg = sub.getArg(16);
        if (!export_msg.equals("")) {
          EclipseOptionPane.showErrorMessage("export_msg",parent,export_msg);
        }
        abort = abort || displayActions(parent, ledger, new EDynArray(), actions_list, resps_list, false, order_entry);
      } while (!abort && msg_flag); 
      return false;
    }
    
    /**
     * Handles a UET.ABC action: it may ask for a code and a comment, logs the event, and shows the
     * message. Always returns false.
     */
    public static boolean eventAction(ContentPane parent, Ledger ledger, EDynArray action, EDynArray data, EDynArray resps, boolean is_last) {
        // Data value 2 is the event record and value 1 the event data, each raised twice. Event
        // data: 1 show-message flag, 2 message, 3 order, 4 generation, 5 code needed, 6 comment
        // needed. Record field 5 is the group code.
        EDynArray uet_rec = new EDynArray(Tools.raise(Tools.raise(data.get(1, 2))));
        EDynArray uet_data = new EDynArray(Tools.raise(Tools.raise(data.get(1, 1))));
        String uet_msg = uet_data.get(1).toString();
        String umsg = uet_data.get(2).toString();
        String oid = uet_data.get(3).toString();
        String gen = uet_data.get(4).toString();
        boolean need_code = Tools.uniBoolean(uet_data.get(5));
        boolean need_comment = Tools.uniBoolean(uet_data.get(6));
        String log_cmt = "";
        String auto_group_code = uet_rec.get(5).toString();
        
        if(need_code){
          String[] codes = UET.getCode(parent, auto_group_code);
          // codes[3] of 1 means continue, so nothing is logged or shown. Otherwise codes[0] to
          // codes[2] hold the code, the comment, and the code with its description.
          if(codes[3].equals("1")){
            //Continue activity has been selected
            return false;
          } else {
            //Take modifications
            String code = codes[0];
            String comment = codes[1];
            String codeAndDesc = codes[2];
            //Replace $CODE$ with the CODE + DESCRIPTION
            umsg = Tools.replace(umsg,"$CODE$",codeAndDesc);
            //Change any value marks to a SPACE
            umsg = Tools.replace(umsg,String.valueOf('\u00fd')," ");
            // $CODE$ in the event data gets the bare code, while the message gets the code plus
            // its description. Example: Code $CODE$ with D1 and D1 Damaged gives Code D1 Damaged
            // in the message.
            uet_data.setValue(Tools.replace(uet_data,"$CODE$",code));
            uet_rec.set(4,code);
            uet_rec.set(11,comment);
            //The code picker dialog takes care of the comment
            need_comment = false;
          }
        }
        // The comment dialog fills record field 11 only when the code picker has not already done
        // so.
        if(need_comment){
          TextAreaInput input = new TextAreaInput("textAreaInput", 5, 30);
          EDynArray comment = EclipseOptionPane.showInputDialog("f4", parent, "", input, "Unquality Event Tracking Comment", false);
          uet_rec.set(11,comment.get(1));
        }
        
        // A non-blank comment is appended after a dash, with value marks turned into spaces.
        // Example: message M and comment late give M - late.
        if(need_code || need_comment){
          log_cmt = uet_rec.get(11).toString();
          if(!log_cmt.equals("")){
            umsg = umsg + " - "+Tools.trim(log_cmt.replace('\u00fd',' '));
          }
          // Groups SMRC and PMRC log through UET.LOG.RETURNS, with argument 4 flagging a missing
          // ledger. Other groups use UET.uetUpdateLog.
          if(auto_group_code.equals("SMRC") || auto_group_code.equals("PMRC")){
            try {
            	boolean no_update_led = ledger == null;
              OESubroutine sbr = new OESubroutine(ledger,"UET.LOG.RETURNS",5);
              sbr.setArg(0,uet_rec);
              sbr.setArg(1,umsg);
              sbr.setArg(2,oid);
              sbr.setArg(3,gen);
              sbr.setArg(4,no_update_led);
              sbr.call();
            } catch (Exception e) {
              String msg = "Error encountered while calling UET.LOG.RETURNS.";
              String addlInfo = ErrorLogDialog.showDialog(parent, msg, "ActionManager.java", e);
              LOGGER.error(msg, e, addlInfo);
            }

          } else {
            UET.uetUpdateLog(parent,uet_rec,umsg,oid,gen);
          }
        }
        // The message is shown as a warning only when the show flag reads true.
        if(Tools.uniBoolean(uet_msg)){
          EclipseOptionPane.showConfirmDialog("f5",parent,umsg,"UET",EclipseOptionPane.OK_OPTION,EclipseOptionPane.WARNING_MESSAGE);
        }
        return false;
      }

  /**
   * Class name used as the logger name and in the error log dialogs.
   */
  private static final String CLASS_NAME = OEActionManager.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
