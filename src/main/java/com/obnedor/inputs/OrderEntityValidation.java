package com.obnedor.inputs;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.InvocationCanceledException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.ViewUserHistory;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.files.Entity;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Initials;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.orderentry.OrderSearchDialog;
import com.obnedor.orderentry.sales.SOENewCustomerDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
*********************************************************************************************************
* Validation class used for Order Entity input fields.
**********************************************************************************************************
*/
public class OrderEntityValidation extends Validation implements PropertyChangeListener
{

  /**
  *********************************************************************************************************
  * Creates a default instance.
  *
  *@param mode           order mode
  *@param prc_br         price branch
  *@param entity_only    tells if we asking for an entity only or an order ID too
  *@param allow_new      tells if NEW will be allowed
  *@param exclude_oid    order ID to exclude
  **********************************************************************************************************
  */
  public OrderEntityValidation(String mode, String prc_br, boolean entity_only, boolean allow_new, String exclude_oid)
  {
    this.mode = mode;
    this.prc_br = prc_br;
    this.entity_only = entity_only;
    this.allow_new = allow_new;
    this.exclude_oid = exclude_oid;
    addl_modes = null;
    oid = "";
    st_cn = "";
    st_disp = "";
    bt_cn = "";
    bt_disp = "";
    lead_time = "";
    sel_dialog = null;
  }

  /**
  *********************************************************************************************************
  * Creates a default instance with additional order types.
  *
  *@param mode           order mode
  *@param prc_br         price branch
  *@param entity_only    tells if we asking for an entity only or an order ID too
  *@param allow_new      tells if NEW will be allowed
  *@param exclude_oid    order ID to exclude
  *@param addl_modes     list of additional order types to search
  **********************************************************************************************************
  */
  public OrderEntityValidation(String mode, String prc_br, boolean entity_only, boolean allow_new, String exclude_oid, EDynArray addl_modes)
  {
    this.mode = mode;
    this.prc_br = prc_br;
    this.entity_only = entity_only;
    this.allow_new = allow_new;
    this.exclude_oid = exclude_oid;
    this.addl_modes = addl_modes;
    oid = "";
    st_cn = "";
    st_disp = "";
    bt_cn = "";
    bt_disp = "";
    lead_time = "";
    sel_dialog = null;
  }

  /**
  *********************************************************************************************************
  * Tells the Validation instance that it has a button for display
  *************************************************************************************************
  */
  public boolean hasButton() {
    return true;
  }

  /**
  *************************************************************************************************************
  * Validates the specified text for the given input field.
  *************************************************************************************************************
  */
  public int validate(InputField input_field, Object word, boolean help, String input_mode)
  {
    OrderEntityInput             field = (OrderEntityInput)input_field;
    int                          valid_data;

    // If the masked text is NEW ORDER and this a back-tab from screen field then use the last data
    if (word.toString().equals("NEW ORDER") && field.getID().equals("New")) {
      if (field.getSt() != null && !field.getSt().equals("")) {
        fireAllData(field, st_cn, getDisplay());
        return 0;
      }
    }

    // Reset all data used for field display
    resetData();

    // Get word text
    String data_text = word.toString();
    // Kept so changeEntityMode can query the host again with the same text when the dialog's
    // customer mode changes.
    last_validate_on = data_text;

    // If nothing selected, display user history
    if (data_text.equals("") && help) {
      // An empty field with help asked for opens user history; an empty choice counts as invalid.
      data_text = showUserHistory(field);
      if (data_text.equals("")) {
        fireInvalidData(field);
        return 1;
      }
    }

    // Process data text
    valid_data = validateImpl(field, data_text);

    // Fire all data
    if (valid_data == 0) {
      // In entity-only mode the ship-to is fired as the value; otherwise the order ID is fired.
      if (entity_only)
        fireAllData(field, st_cn, getDisplay());
      else
        fireAllData(field, oid, getDisplay());
    }
    else
      fireInvalidData(field);

    // Don't display display value of OID
    if (valid_data == 1 && !allow_new)
      input_field.setDisplayString("");

    return valid_data;
  }

  /**
  *************************************************************************************************************
  * Validates the specified text for the given input field.
  *************************************************************************************************************
  */
  protected int validateImpl(OrderEntityInput field, String data_text)
  {
    int                          valid_data;

    // Any text other than NEW, checked ignoring case, goes to processOld.
    if (!(data_text.toUpperCase().equals("NEW"))) {
      // Process old data
      valid_data = processOld(field, data_text);
    }
    else {
      // Process new (single use) data
      valid_data = processNew(field, data_text);
    }

    return valid_data;
  }

  /**
  *********************************************************************************************************
  * Returns the display members list of the entity.  If we are only using the entity, the display will be
  * the ID of the entity.  If the entity has an order, the display will be the order id string.
  *
  *@return entity value members
  *********************************************************************************************************
  */
  protected String getDisplay()
  {
    String disp;

    if (new_order)
      disp = "NEW";
    else if (entity_only)
      disp = getEntityDisplay();
    else {
      disp = getOID();
      if (disp.equals(""))
        disp = getEntityDisplay();
    }

    return disp;
  }

  /**
  *********************************************************************************************************
  * Returns the entity display info.
  *
  *@return entity display info
  *********************************************************************************************************
  */
  protected String getEntityDisplay()
  {
    // The bill-to is used only when no ship-to is set; with neither set the display is empty.
    String cn = st_cn;
    if (cn == null || cn.equals(""))
      cn = bt_cn;
    
    if (cn != null && !cn.equals("")) {
      EDynArray name = Tools.readRecord("ENTITY", cn, 1, 1);
      return name.toString();
    }
    return "";
  }

  /**
  *************************************************************************************************************
  * Process old order.
  *
  *@return validation code
  *************************************************************************************************************
  */
  protected int processOld(OrderEntityInput field, String data_text)
  {
    int                          valid_data = 0;
    
    
    String                       menu_title = "";

    try 
    {
      
      // Get entity, order ID, and menu data
      String[] result = callJavaOESelectEntity(data_text, null);
      // Host results are positional: 0 bill-to, 1 ship-to, 2 order ID, 3 customer mode, 4 to 8
      // table and gen data, 9 and 10 displays, 11 lead time and 12 the prospect flag.
      bt_cn            = result[0];
      st_cn            = result[1];
      oid              = result[2];
      int cus_mode     = Tools.uniInt(result[3]);
      EDynArray table_headings   = new EDynArray(result[4]);
      EDynArray table_data       = new EDynArray(result[5]);
      EDynArray table_ids        = new EDynArray(result[6]);
      EDynArray gen_list         = new EDynArray(result[7]);
      EDynArray ship_dates_list  = new EDynArray(result[8]);
      bt_disp          = result[9];
      st_disp          = result[10];
      lead_time      = result[11];
      String prospect_index      = result[12];

      
      if (!oid.toUpperCase().equals("NEW"))
        new_order = false;

      if (bt_cn.equals(""))
        menu_title = "Order Entity Selection";
      else if (st_cn.equals(""))
        menu_title = "Ship Entity Selection";
      else
        menu_title = "Order Selection";

      // Make sure the selected ST branch is authorized to process
      if (st_cn != null && !st_cn.equals("") && (activated_st == null || !activated_st.equals(st_cn) || activated_br == null || !activated_br.equals(prc_br))) {
        if (checkBranchAccess(field.getContentPane()) == false) {
          oid = "";
          bt_cn = "";
          st_cn = "";
          return 1;
        }
        else {
          activated_st = st_cn;
          activated_br = prc_br;
        }
      }

      // Show selection dialog regardless if only 1 ST ID was returned
      int menu_count = st_cn.equals("") ? 1 : 0;

      // Single Order Branch selected?
      if (!oid.equals("") && !entity_only) {
        // Show a gen selection if more than 1
        int gen_pos = oid.indexOf(".");
        // Was gen chosen as well?
        if (gen_pos > 0 && !Tools.isNumeric(oid.substring(gen_pos + 1))) {
          valid_data = 1;
        }
        else {
          // Show menu if more than 1 order
          if (Tools.dcount(gen_list, '\u00FD') > 1) {
            // if (status is open or if last gen is completed/cancelled)
            if (shouldDisplayOrderTable()) {
              String rs_date = mode.equals("P") ? "Recv Date" : "Ship Date";
              // Fixed headings for the gen table, with the date column named for receiving on
              // purchase orders and shipping otherwise.
              table_headings = new EDynArray("Price Branch\u00FDShip Branch\u00FD" + "Reqr" + "Date\u00FD" + rs_date + "\u00FDExt\u00FDStatus");
              showSelectionDialog(field, menu_title, table_headings, ship_dates_list, gen_list, cus_mode, false, data_text);
              if (sel_dialog.getSelectedRow() < 0)
                valid_data = 1;
              else
                current_gen = Tools.uniInt(sel_dialog.getSelectedID());
            }
          }
          else {
            // Set current gen as only gen (if possible) so int will pull the active gen
            current_gen = Tools.uniInt(gen_list);
            // When the gen list gives no usable number, the gen is found through the LEDGER
            // instead.
            if (current_gen == 0)
              setCurrentGen();
          }

          // See if this was a NEW order that got attached to an order
          if (!oid.toUpperCase().equals("NEW"))
            new_order = false;
        }
      }
      else if (table_data.dcount(1) == 0 && entity_only && !st_cn.equals("") && !bt_cn.equals("")) {
        // If ONLY entity is needed, and both BT and ST were selected and
        //  no results were returned, then the entered data did not match
        //  an entity and was probably a partially entered entity name.
        //  In these cases, just do NOT correct the data since it could be
        //  the beginning of the entity name to add to the entity by the user.
        valid_data = 0;
      }
      // Show menu if more than 1
      else if (table_data.dcount(1) > menu_count) {
        // A leading # marks a customer PO search; such a search never offers prospects and the
        // choice from it is validated again.
        boolean is_cuspo_search = !data_text.equals("") && data_text.charAt(0) == '#';
        boolean can_use_prospect = (cus_mode == 1 || bt_cn.equals("")) && !is_cuspo_search;
        showSelectionDialog(field, menu_title, table_headings, table_data, table_ids, cus_mode, can_use_prospect, data_text);
        if (sel_dialog.getSelectedRow() < 0)
          valid_data = 1;
        else {
          int i = sel_dialog.getCustomerMode();
          String new_data = sel_dialog.getSelectedID();
          // A prospect chosen in prospect mode on a sales order is converted before it is used.
          if (can_use_prospect && (i == 1) && (mode.equals("S")))
            valid_data = convertProspect(field, new_data);
          else if (is_cuspo_search)
            valid_data = validateImpl(field, new_data);
          else {
            valid_data = setNextField(field, new_data);
            if (LastValidationList.isLastValidationListEnabled()) {
              if (!last_id.equals("")) {
                // The chosen row is saved under last_id plus "_pos" so a later "." lookup can
                // select that row again.
                StaticDataManager.setData(last_id + "_pos", sel_dialog.getSelectedID(), true, false);
              }
            }
          }
        }
      }
      else {
        // If only 1 order or 1 entity returned and it is a prospect then
        //  convert prospect is necessary,
        // Single Entity selected?
        if (!(table_ids.get(1,1,1).toString().equals(""))) {
          String cn = table_ids.get(1,1,1).toString();
          if (Tools.isNumeric(cn)) {
            if (Tools.uniBoolean(prospect_index) && (mode.equals("S")))
              valid_data = convertProspect(field, cn);
            else { 
              valid_data = setNextField(field, table_ids.get(1,1,1).toString());
            }
          }
        }
        // Single OID selected?
        else {
          if (!(table_data.get(1,1,1).toString().equals("")))
            valid_data = setNextField(field, table_data.get(1,1,1).toString());
          else {
            // Nothing selected
            oid = "";
            bt_cn = "";
            st_cn = "";
            valid_data = 1;
          }
        }
      }
    }
    catch (InvocationCanceledException err) {
      // A host call that times out or is cancelled counts as invalid; other exceptions are logged
      // and also count as invalid.
      EclipseOptionPane.showMessageDialog("TimeoutError", field.getContentPane(), "Request Timed Out", "Order Entity Search", EclipseOptionPane.ERROR_MESSAGE);
      valid_data = 1;
    }
    catch (Exception e) {
      String msg = "Error encountered while calling processOld().";
      String addlInfo = ErrorLogDialog.showDialog(field.getContentPane(), msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      valid_data = 1;
    }

    return valid_data;
  }

  /**
  *************************************************************************************************************
  * Process new order.
  *
  *@return validation code
  *************************************************************************************************************
  */
  protected int processNew(OrderEntityInput field, String data_text)
  {
    int                          valid_data;

    // Handle BT first
    if (bt_cn.equals("")) {
      // Call proper entry program
      if (mode.equals("T") ) {
        // transfer validation?
        field.selectAll();
        oid = "";
        bt_cn = "";
        st_cn = "";
        valid_data = 1;
      }
      else if (mode.equals("P")) {
        // Call PO entry
        valid_data = 1;
        if (Authorization.getLevel("VENDOR.MAINT") > 1) {
          Entity entity = VendorMaint.showNewVendorDialog(field.getContentPane());
          // A new vendor serves as both bill-to and ship-to.
          if (allow_new && entity != null) { 
            bt_cn = entity.getID();
            st_cn = bt_cn;
            setNewOrder();
            valid_data = 0;
          }
        }
      }
      else {
        // Call SO entry
        valid_data = 1;
        if (Authorization.checkKey("CUSTOMER.MAINT")) {
          SOENewCustomerDialog new_cus_dialog = new SOENewCustomerDialog(prc_br);
          String selected_option = EclipseWindowController.showDialog(field.getContentPane(), new_cus_dialog, true);
          // A price branch chosen in the dialog replaces this one even when the dialog is
          // cancelled.
          if (!new_cus_dialog.getPrcBranch().equals(""))
            prc_br = new_cus_dialog.getPrcBranch();
          if (selected_option.equals("OK") && allow_new) {
            bt_cn = new_cus_dialog.getBT();
            st_cn = new_cus_dialog.getST();
            // Goes through setNextField so NEW is handled like any other choice from the dialog.
            valid_data = setNextField(field, "NEW");
          }
        }
      }
    }
    else {
      setNewOrder();
      valid_data = 0;
    }

    return valid_data;
  }

  /**
  *************************************************************************************************************
  * Shows the user history list
  *
  *@param field          parent field
  *
  *@return       selected data id
  **************************************************************************************************************
  */
  protected String showUserHistory(OrderEntityInput field)
  {
    int                          type;
    
    // Display user history
    if (mode.equals("T"))
      type = ViewUserHistory.TRANSFER_ORDERS;
    else if (mode.equals("P"))
      type = ViewUserHistory.PURCHASE_ORDERS;
    else
      type = ViewUserHistory.SALES_ORDERS;
    ViewUserHistory history = new ViewUserHistory(type);
    if (addl_modes != null) {
      EDynArray switchable_types = new EDynArray();
      int cnt = Tools.dcount(addl_modes, '\u00FE');
      int typePos = 0;
      for (int pos = 1; pos <= cnt;pos++) {
        if (addl_modes.get(pos).equals("S")) {
          typePos++;
          switchable_types.set(1, typePos, ViewUserHistory.SALES_ORDERS);
        }
        else if (addl_modes.get(pos).equals("P")) {
          typePos++;
          switchable_types.set(1, typePos, ViewUserHistory.PURCHASE_ORDERS);
        }
        else if (addl_modes.get(pos).equals("T")) {
          typePos++;
          switchable_types.set(1, typePos, ViewUserHistory.TRANSFER_ORDERS);
        }
      }
      history.setSwitchableIDs(switchable_types);
    }
    String s = EclipseWindowController.showDialog(field.getContentPane(), history, true);
    // A numeric history result gets a leading "." so it is treated as a gen or order reference.
    if (Tools.uniLong(s) > 0)
      s = "." + s;

    return s;
  }


  /**
  *************************************************************************************************************
  * Calls the host program JAVA.OE.SELECT.ENTITY to handle the entity validation.
  *
  *@param word         entered text
  *@param cus_mode     customer mode
  *
  *@return array of 13 strings returned by the host (or taken from the last validation list)
  *
  *@throws Exception
  *************************************************************************************************************
**/
  private String[] callJavaOESelectEntity(String word, String cus_mode) throws Exception
  {
    // Only sales and purchase modes keep a last-results list; in other modes "." goes to the host.
    last_id = "";
    if (getOrderMode().equals("S"))
      last_id = "SALES.LAST.ID.LIST";
    else if (getOrderMode().equals("P"))
      last_id = "PURCH.LAST.ID.LIST";
    
    // A "." rebuilds the 13 results from the cache when one is stored, without calling the host.
    if (word.equals(".") && !last_id.equals("")) {
      if (LastValidationList.isLastValidationListEnabled()) {
        Object o = StaticDataManager.getData(last_id);
        if (o != null && !o.toString().equals("")) {
          EDynArray last_data = (EDynArray) o;
          String[] result = new String[13];
          for (int i = 0; i < 13; i++) {
            result[i] = last_data.get(i + 1).raise(1).toString();
          }
          return result;
        }
      }
    }
    
    // A missing customer mode is sent to the host as "0".
    if (cus_mode == null || cus_mode.equals(""))
      cus_mode = Integer.toString(0);
    
    
    // Get entity list data
    String[] result = new String[13];
    // Argument slots are positional: 0 to 9 and 19 carry the request, 2 to 4 and 9 to 18 carry the
    // reply.
    EclipseSubroutine chk_host = new EclipseSubroutine("JAVA.OE.SELECT.ENTITY", 20);
    chk_host.setCancelable(true);
    chk_host.setArg(0, mode);
    chk_host.setArg(1, word);
    chk_host.setArg(2, bt_cn);
    chk_host.setArg(3, st_cn);
    chk_host.setArg(4, oid);
    chk_host.setArg(5, prc_br);
    chk_host.setArg(6, entity_only);
    chk_host.setArg(7, allow_new);
    chk_host.setArg(8, exclude_oid);
    chk_host.setArg(9, cus_mode);
    chk_host.setArg(19, addl_modes);
    
    // May throw InvocationCanceledException on timeout or cancel; processOld treats that as
    // invalid.
    chk_host.call(Validation.getTimeout());
    
    // Return data from host
    result[0] = chk_host.getArg(2);
    result[1] = chk_host.getArg(3);
    result[2] = chk_host.getArg(4);
    result[3] = chk_host.getArg(9);
    result[4] = chk_host.getArg(10);
    result[5] = chk_host.getArg(11);
    result[6] = chk_host.getArg(12);
    result[7] = chk_host.getArg(13);
    result[8] = chk_host.getArg(14);
    result[9] = chk_host.getArg(15);
    result[10] = chk_host.getArg(16);
    result[11] = chk_host.getArg(17);
    result[12] = chk_host.getArg(18);
    
    if (!last_id.equals("")) {
      if (LastValidationList.isLastValidationListEnabled()) {
        // The list is cached only when no single order ID came back, and each result is lowered
        // one level so the "." path can raise it again.
        if (result[2].equals("")) {
          EDynArray last_data = new EDynArray();
          for (int i = 0; i < 13; i++) {
            EDynArray res_data = new EDynArray(result[i]).lower(1);
            last_data.set(i + 1, res_data);
          }
          StaticDataManager.setData(last_id, last_data, true, false);    
        }
      }
    }
    
    return result;
  }

  /**
  **************************************************************************************************************
  * Determines whether the order selection table should be displayed based upon the status of the
  * order being validated.
  *
  *@return   True if the order selection table should be displayed; otherwise false.
  **************************************************************************************************************
  */
  private boolean shouldDisplayOrderTable()
  {
    EDynArray[] fields = setCurrentGen();
    if (current_gen == 0)
      return true;
    // With current_gen above 0 this reads that gen's status; the table is shown for status $, or
    // for status X when the user typed no gen suffix.
    String status = fields[2].get(1, current_gen, 1).toString();
    return (status.equals("$") || (status.equals("X") && oid.indexOf(".") < 0));
  }

  /**
  *************************************************************************************************************
  * Set current gen.
  *
  *@return two-dimentional array of string fields from the LEDGER
  *************************************************************************************************************
  */
  private EDynArray[] setCurrentGen()
  {
    // Cleared first so a failed lookup below leaves 0 and falls through to the next-ship-date
    // search instead of keeping a gen from an earlier order.
    current_gen = 0;

    // Check if OID is entered
    int oid_length = Tools.uniInt(Common.getField(67));
    String id = oid;
    id = removeDir(id);
    id = Tools.field(id, ".", 1);
    // The base ID is cut to the system order ID length from field 67, so extra characters after it
    // never change which LEDGER record is read.
    if (id.length() >= oid_length) id = id.substring(0, oid_length);
      
    FieldKey[] keys = new FieldKey[6];
      keys[0] = FieldKey.getFieldKey(12);
      keys[1] = FieldKey.getFieldKey(8);
      keys[2] = FieldKey.getFieldKey(6);
      keys[3] = FieldKey.getFieldKey(2);
      keys[4] = FieldKey.getFieldKey(9);
      keys[5] = FieldKey.getFieldKey(33);
    // Index order matters: 0 is field 12, 1 field 8, 2 status, 3 ship branch, 4 ship date and 5
    // field 33; setCurrentGen, shouldDisplayOrderTable and getNextShipDate all index into this
    // array by position.
    EDynArray[] fields = Tools.readRecord("LEDGER", id, keys);
    int gen_pos = oid.indexOf(".");
    if (gen_pos > 0) {
      String ext = oid.substring(gen_pos + 1);
      int gid = Tools.uniInt(ext);
      // A four-character suffix after the dot is looked up in index 0 and any other length in
      // index 1; for example "123.0002" searches index 0 for "2", since uniInt drops the leading
      // zeros.
      int index = ext.length() == 4 ? 0 : 1;
      int gen = Tools.locate(String.valueOf(gid), fields[index], 1, 0);
      if (gen > 0)
        current_gen = gen;
    }
    
    // What is the next date to use?
    if (current_gen == 0) {
      boolean reviewDocs = false;
      // Sales users below level 2 on SOE.DIRECT.EDIT skip gens in status D that already have a log
      // entry.
      if(mode.equals("S") && Authorization.getLevel("SOE.DIRECT.EDIT") < 2)
        reviewDocs = true;
      current_gen = getNextShipDate(fields, id, reviewDocs);
    }
      
    return fields;
  }
    
  /**
  ************************************************************************************************
  * Determine the next gen to use by looking for the earliest ship date.  We only want to check
  * a cancelled gen when an open gen is not found.  When reviewDocs is true, gens with status D
  * that already have a LEDGER.LOG entry are skipped; if no gen is found that way, the search is
  * repeated without this filter.
  * 
  *@param fields      LEDGER fields
  *@param id          Order ID
  *@param reviewDocs  Will docs be used to filter gens
  *
  *@return First gen
  *************************************************************************************************
  */
  private int getNextShipDate(EDynArray[] fields, String id, boolean reviewDocs)
  {
    int gen = 0;
    int gen_dt;
    // Starting value above any real ship date, so the first eligible gen always wins the
    // comparison.
    int cur_dt = 100000;
    String gen_exp_ref = "";
    String status, ship_br;
    boolean gen_open;
    int exp_gen;

    EDynArray docs = new EDynArray();
    if (reviewDocs == true)
    {
      // Get the log entries of the order
      docs = Tools.readRecord("LEDGER.LOG", id, 1);
    }

    EDynArray auth_branches = UserInformation.getField(Initials.AUTH_BRANCHES);
    int gen_count = fields[4].dcount(1);
    for (int cur_gen = 1; cur_gen <= gen_count; cur_gen++) {
      status = fields[2].toString(1, cur_gen);
      // A gen counts as open only while index 1 is empty for it.
      gen_open = (fields[1].toString(1, cur_gen)).length() == 0;
      gen_dt = fields[4].toInt(1, cur_gen);
      gen_exp_ref = fields[5].toString(1, cur_gen);
      // Open gens with status other than X or Y compete, and the earliest ship date wins; a tie
      // keeps the earlier gen because the comparison is strict.
      if (gen_open && !status.equals("X") && !status.equals("Y") && gen_dt < cur_dt) {
        if ( status.equals("D") && reviewDocs == true )
        {
          exp_gen = Tools.locate(gen_exp_ref, fields[0], 1, 1);
          // The log entry is found by locating this gen's index 5 value in index 0, so the log
          // line follows that position rather than the gen number.
          if (exp_gen > 0 && docs.get(1, exp_gen).toString().isEmpty() == false) continue; // Gen already has a log entry
        }
        ship_br = fields[3].toString(1, cur_gen, 2);
        // Only gens whose ship branch is in the user's authorized branches can be chosen.
        if (Tools.locate(ship_br, auth_branches, 1, 0) > 0) {
          cur_dt = gen_dt;
          gen = cur_gen;
        }
      }
      // A status X gen becomes the fallback only while nothing else has been picked, and an
      // eligible open gen found later still replaces it.
      if (status.equals("X") && gen == 0) gen = cur_gen;
    }
    
    // When the doc filter removed every gen, the search runs once more without it; the recursion
    // stops because reviewDocs is then false.
    if (gen == 0 && reviewDocs == true) 
    {
      reviewDocs = false;
      gen = getNextShipDate(fields,id,reviewDocs);
    }
    return gen;
  }
  
  /**
  *************************************************************************************************************
  * Converts a prospect to a live customer
  *
  *@param field  OrderEntityInput field 
  *
  *@return validation value
  *************************************************************************************************************
  */
  private int convertProspect(OrderEntityInput field, String cn)
  {
    int valid_data = 1;
    
    // SECURITY CHECK - If user doesn't have authority "CONVERT.PROSPECT" then prompt user for super user approval
    if (Authorization.checkKey("CONVERT.PROSPECT") == true) {
      int op = EclipseOptionPane.showConfirmDialog("convertProspect", field.getContentPane(), "You are about to convert a prospect customer to a live customer!\n\t Do you want to continue?", "Convert Customer", EclipseOptionPane.YES_NO_OPTION);
      // 6 is taken as the confirming answer; any other reply stops the conversion.
      if (op != EclipseOptionPane.YES_OPTION)
        return 1;
    }
    else {
      String auth_usr = Authorization.getAuthorization(field.getContentPane(), "You do not have the authority to convert a prospect to a customer.", "CONVERT.PROSPECT", 0);
      if (auth_usr == null || auth_usr.equals("")) {
        return 1;
      }
    }
                
    Entity en = new Entity(cn);
    // Only the entity type is changed for the prospect
    EDynArray u_type = en.getField(Entity.ENTITY_TYPE);
    // Only entity type slots are changed: slot 9 is cleared and slot 2 set to 1, and slot 1 is set
    // as well when there is no bill-to.
    u_type.set(1, 9, "");
    u_type.set(1, 2, "1");
    if (en.getField(Entity.BILL_TO).equals(""))
      u_type.set(1, 1, "1");
    en.setField(Entity.ENTITY_TYPE, u_type);
    // A cancelled update leaves the entry invalid.
    if (en.update(field.getContentPane()).toString().equals("Cancelled"))
      valid_data = 1;
    else
      valid_data = setNextField(field, cn);
    
    return valid_data;
  }
  
  /**
  ************************************************************************************************************
  * Sets the next field to be added to this OrderEntityValidation.  The next field to be accepted would
  * be either the bill-to or ship-to of a new order entry, or the exiting order id for an existing order.
  *
  *@param field The OrderEntityInput field to which this is being set.
  *@param new_data  The next field to be added.
  *
  *@return   The validation code:  0 for success, 1 for fail.
  ************************************************************************************************************
  */
  private int setNextField(OrderEntityInput field, String new_data)
  {
    int                          valid_data;
    boolean                      isDataOrder = Tools.isOrderId(new_data);
    
    // Fills bill-to first, then ship-to, then the order; the recursive validateImpl calls move to
    // the next step with empty text.
    if (bt_cn.equals("") && (!isDataOrder)) {
      bt_cn = new_data;
      valid_data = validateImpl(field, "");
    }
    else if (st_cn.equals("") && (!isDataOrder)) {
      st_cn = new_data;
      if (entity_only)
        valid_data = 0;
      else
        valid_data = validateImpl(field, "");
    }
    else {
      if (entity_only && (!isDataOrder)) {
        valid_data = 0;
      }
      else {
        // An existing LEDGER record becomes the order, cut before any dash.
        if (doesLedgerExist(new_data)) {
          int ppos = new_data.indexOf("-");
          if (ppos > 0)
            oid = new_data.substring(0, ppos);
          else
            oid = new_data;
          setCurrentGen();
          new_order = false;
        }
        else if(new_data.toUpperCase().equals("NEW")) {
          setNewOrder();
        }
        else if(new_data.toUpperCase().equals("SEARCH")) {
          OrderSearchDialog d = new OrderSearchDialog(bt_cn, st_cn, mode);
          String selected_option = EclipseWindowController.showDialog(field.getContentPane(), d, true);
          if(selected_option.equals("OK")) {
            new_data = d.getSelectedOrder();
            oid = new_data;
            new_order = false;
          }
          else {
            new_data = "";
          }
        }
        
        // Anything that is not a new order is validated again with its text; a cancelled search
        // sends empty text.
        if (new_order)
          valid_data = 0;
        else
          valid_data = validateImpl(field, new_data);
      }
    }
    
    return valid_data;
  }

  /**
  * Checks whether ID points to a valid record. 
  *
  * @param new_data entry
  * @return true if a record exists
  */
  protected boolean doesLedgerExist(String new_data) {
    boolean read_passed = false;
    String oid_test;
    EDynArray led_test;
    // The ID is cut before the dot and then before the dash; NEW never counts as an existing
    // record.
    int ppos = new_data.indexOf(".");
    if (ppos > 0)
      oid_test = new_data.substring(0, ppos);
    else 
      oid_test = new_data;

    ppos = oid_test.indexOf("-");
    if (ppos > 0)
      oid_test = oid_test.substring(0, ppos).toUpperCase();
    
    if (!oid_test.equalsIgnoreCase("NEW")) {
      led_test = Tools.readRecord("LEDGER", oid_test, 1);
      if (led_test != null)
        read_passed = true;
    }
                  
    return read_passed;
  }
  
  /**
  ************************************************************************************************************
  * Sets the new order.
  ************************************************************************************************************
  */
  protected void setNewOrder()
  {
      new_order = true;
      oid = "New";
  }

  /**
  *************************************************************************************************************
  * Creates and shows the customer selection dialog.
  *************************************************************************************************************
  */
  private void showSelectionDialog(OrderEntityInput field, String menu_title, EDynArray table_headings, EDynArray disps, EDynArray ids, int cus_mode, boolean show_tabs, String word)
  {
    // The dialog is built once and reused, with its content replaced on each later call.
    if (sel_dialog == null) {
      sel_dialog = new CustomerListDialog(field.getContentPane(), menu_title, table_headings, disps, ids, cus_mode, show_tabs, mode);
      sel_dialog.addPropertyChangeListener("cus-mode", this);
    }
    else {

      sel_dialog.setTitle(menu_title);
      sel_dialog.setShowTabs(show_tabs);
      sel_dialog.setCustomerMode(cus_mode);
      sel_dialog.setHeadingInfo(table_headings);
      sel_dialog.setData(ids, disps);
    }
    

    Object o = StaticDataManager.getData(last_id + "_pos");
    // The saved row is selected only when the stored results were recalled with ".".
    if (o != null && !o.toString().equals("") && word.equals(".")) {
      String sel_id = o.toString();
      sel_dialog.selectId(sel_id);
      
    }
    sel_dialog.showDialog();
  }

  /**
  *************************************************************************************************************
  * Handles customer type changes on the dialog.
  *
  *@param e    PropertyChangeEvent
  *************************************************************************************************************
  */
  public void propertyChange(PropertyChangeEvent e)
  {
    // The field name mode is hidden here by the new value from the "cus-mode" event.
    final int mode = (Integer) e.getNewValue();

    // Reload the list through the dialog's task manager
    sel_dialog.getTaskManager().submitTask(new Runnable() {
      public void run() {
        changeEntityMode(mode);
      }
    });
  }

  /**
  *********************************************************************************************************
  * Changes the entity mode.
  *
  *@param mode  new entity mode
  *********************************************************************************************************
  */
  protected void changeEntityMode(int mode)
  {
    try {
      // Get entity list data
      String[] result = callJavaOESelectEntity(last_validate_on, java.lang.Integer.toString(mode));
      EDynArray table_headings   = new EDynArray(result[4]);
      EDynArray table_data       = new EDynArray(result[5]);
      EDynArray table_ids        = new EDynArray(result[6]);
      int new_mode               = Tools.uniInt(result[3]);
      // A different mode from the host means the list is locked, so the user hears a beep and the
      // dialog switches to the returned mode.
      if (new_mode != mode) {
        // Entity list was locked down and so the new mode will be returned as 0 and the
        //  custoer list will be displayed instead
        Toolkit.getDefaultToolkit().beep();
        sel_dialog.setCustomerMode(new_mode);
      }
      sel_dialog.setHeadingInfo(table_headings);
      sel_dialog.setData(table_ids, table_data);
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }



  /**
  *************************************************************************************************************
  * Returns true if a new order was entered.
  *************************************************************************************************************
  */
  public boolean isNewOrder()
  {
    return new_order;
  }

  /**
  *************************************************************************************************************
  * Sets the order ID.
  *
  *@param value
  *************************************************************************************************************
  */
  public void setOID(String value)
  {
    oid = value;
  }

  /**
  *************************************************************************************************************
  * Returns the order ID.
  *************************************************************************************************************
  */
  public String getOID()
  {
    int oid_length = Tools.uniInt(Common.getField(67));
    String new_oid;
    // Also changes oid itself by removing a trailing "-DIR"; the dot suffix is dropped and the ID
    // cut to the length from field 67.
    oid = removeDir(oid);
    new_oid = Tools.field(oid, ".", 1);
    if (new_oid.length() > oid_length)
      return new_oid.substring(0,oid_length);
    else
      return new_oid;
  }
  
  // Strips a trailing "-DIR" from the ID
  private String removeDir(String id) {
    int stringLength;
    String dirText;
    if(id == null || id.isEmpty()) {
      return id;
    }
    stringLength = id.length();
    // Strings shorter than four characters are returned as they are.
    if(stringLength >= 4) {
      dirText = id.substring(stringLength-4, stringLength);
      if(dirText.toUpperCase().equals("-DIR")) {
          id = id.substring(0, stringLength-4);                
      }
    }
    return id;
  }

  /**
  *********************************************************************************************************
  * Returns the current gen.
  *
  *@return current gen
  *********************************************************************************************************
  */
  public int getCurrentGen()
  {
    return current_gen;
  }

  /**
  *************************************************************************************************************
  * Returns the ship-to.
  *************************************************************************************************************
  */
  public String getSt()
  {
    return st_cn;
  }

  /**
  *************************************************************************************************************
  * Sets the ship-to.
  *************************************************************************************************************
  */
  public void setSt(String value)
  {
    st_cn = value;
  }

  /**
  *************************************************************************************************************
  * Returns the ship-to display.
  *************************************************************************************************************
  */
  public String getStDisplay()
  {
    return st_disp;
  }

  /**
  *************************************************************************************************************
  * Returns the bill-to.
  *************************************************************************************************************
  */
  public String getBt()
  {
    return bt_cn;
  }

  /**
  *************************************************************************************************************
  * Sets the bill-to.
  *************************************************************************************************************
  */
  public void setBt(String value)
  {
    bt_cn = value;
  }

  /**
  *************************************************************************************************************
  * Returns the bill-to display.
  *************************************************************************************************************
  */
  public String getBtDisplay()
  {
    return bt_disp;
  }

  /**
  *************************************************************************************************************
  * Sets the exclude OID.
  *************************************************************************************************************
  */
  public void setExcludeOID(String oid)
  {
    exclude_oid = oid;
  }

  /**
  *************************************************************************************************************
  * Returns the exclude OID.
  *************************************************************************************************************
  */
  public String getExcludeOID()
  {
    return exclude_oid;
  }

  /**
  *************************************************************************************************************
  * Sets whether NEW is allowed.
  *************************************************************************************************************
  */
  public void setAllowNew(boolean value)
  {
    allow_new = value;
  }

  /**
  *************************************************************************************************************
  * Returns true if NEW is allowed.
  *************************************************************************************************************
  */
  public boolean getAllowNew()
  {
    return allow_new;
  }

  /**
  *************************************************************************************************************
  * Returns the order mode.
  *************************************************************************************************************
  */
  public String getOrderMode()
  {
    return mode;
  }

  /**
  *************************************************************************************************************
  * Returns the user's price branch.
  *************************************************************************************************************
  */
  public String getPrcBranch()
  {
    return prc_br;
  }

  /**
  *************************************************************************************************************
  * Sets the user's price branch.
  *************************************************************************************************************
  */
  public void setPrcBranch(String new_br)
  {
    prc_br = new_br;
  }

  /**
  *************************************************************************************************************
  * Returns the lead time
  *************************************************************************************************************
  */
  public String getLeadTime()
  {
    return lead_time;
  }

  /**
  *************************************************************************************************************
  * Sets the lead time
  *
  *@param value   lead time
  *************************************************************************************************************
  */
  public void setLeadTime(String value)
  {
    lead_time = value;
  }

  /**
  *************************************************************************************************************
  * Resets all data.
  *************************************************************************************************************
  */
  public void resetData()
  {
    new_order = false;
    current_gen = 0;
    oid = "";
    st_cn = "";
    st_disp = "";
    bt_cn = "";
    bt_disp = "";
    lead_time = "";
  }


 /**
  ********************************************************************************************************
  * Checks if the current ship-to has been authorized for the price branch.
  *
  *@param pane   parent pane for security authorization
  *
  *@return  true if user ok to process else false.
  ********************************************************************************************************
  */
  public boolean checkBranchAccess(ContentPane pane) {

    return BranchAuthorization.checkEntityAuthorization(pane, st_cn, prc_br);
    
  }


  private String                 mode;
  private String                 prc_br; 
  private boolean                entity_only;
  private boolean                allow_new;
  private String                 exclude_oid;
  
  private String                 oid;
  private EDynArray              addl_modes;
  private String                 st_cn;
  private String                 st_disp;
  private String                 bt_cn;
  private String                 bt_disp;
  private String                 lead_time;
  private String                 last_validate_on; // Last text to be validated on
  private boolean                new_order;
  private int                    current_gen;
  private String                 activated_st;
  private String                 activated_br;

  private String                 last_id = "";
  
  private CustomerListDialog     sel_dialog;
  
  // logging
  private static final String    CLASS_NAME = OrderEntityValidation.class.getName();
  private static final Logger    LOGGER = Logger.getLogger(CLASS_NAME);
}
