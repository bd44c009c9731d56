/*
 * Lets a user copy an existing order into a new order, possibly in a different mode, and opens the
 * new order afterward. The constructors and init record the source order, the old and new modes
 * and which pricing, cost and COGS data to carry over. Pressing OK runs update, which asks about
 * generations, consignment, export and cost handling, then calls the JAVA.OE.COPY.BID.UPD
 * subroutine repeatedly with a step key until it reports FINISH. Between calls, handleErrors
 * answers the subroutine's prompts, such as authorizations, sales sources, discontinued items and
 * authorized personnel, and feeds the answers back on the next call. Subclasses supply the form
 * through buildContent and buildPanel, which run after the base class has built the generation
 * selector.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
  * Base pane for copying an order into a new order of a given mode.
  */
public abstract class CopyBid
    extends ContentPane
    implements ActionListener
{
  /**
   * Only this constructor sets modal_display; the others leave it false, so their new order opens
   * in a separate window. The old mode is the first character of the source order's mode, and init
   * is called last because it reads order and both modes.
   */
  public  CopyBid (Ledger order, char new_mode, boolean is_post_order,
                   boolean modal_display)
  {
    this.order = order;
    this.new_mode = new_mode;
    old_mode = order.getMode().charAt(0);
    this.is_post_order = is_post_order;
    this.modal_display = modal_display;
    init();
  }
//-----------------------------------------------------------------------------

  public  CopyBid (Ledger order, char new_mode, boolean is_post_order)
  {
    this.order = order;
    this.new_mode = new_mode;
    old_mode = order.getMode().charAt(0);
    this.is_post_order = is_post_order;
    init();
  }
//-----------------------------------------------------------------------------

  public  CopyBid (Ledger order, char new_mode)
  {
    this.order = order;
    this.new_mode = new_mode;
    old_mode = order.getMode().charAt(0);
    is_post_order = false;
    init();
  }
//-----------------------------------------------------------------------------

  public  CopyBid (Ledger order, boolean is_post_order)
  {
    // Without a target mode the copy keeps the source mode, so init starts with use_same_cn true.
    this.order = order;
    new_mode = order.getMode().charAt(0);
    old_mode = new_mode;
    this.is_post_order = is_post_order;
    init();
  }
//-----------------------------------------------------------------------------

  public  CopyBid (Ledger order)
  {
    this.order = order;
    new_mode = order.getMode().charAt(0);
    old_mode = new_mode;
    is_post_order = false;
    init();
  }
//-----------------------------------------------------------------------------

  protected void init()
  {
    // The same entity number is kept only when the mode does not change; a mode change always
    // copies pricing, costs and COGS.
    use_same_cn = (new_mode == old_mode);

    product_entity = order.getField(Ledger.PRODUCT_ENTITY);
    price_branch = order.getField(Ledger.PRICE_BRANCH);
    receive_branch = order.getField(Ledger.STOCK_BRANCH);

    if (!use_same_cn)
    {
      copy_pricing = "Yes";
      copy_costs = "Yes";
      copy_cogs = "Yes";
    }
    else
    if ((new_mode == 'P' || new_mode == 'S') &&
        Tools.uniBoolean(Tools.readRecord("ENTITY",product_entity,23,5)))
    {
      // For a P or S copy in the same mode, a true flag in the product entity record (attribute
      // 23, value 5) forces a new entity number and a full copy, as if the mode had changed.
      use_same_cn = false;
      copy_pricing = "Yes";
      copy_costs = "Yes";
      copy_cogs = "Yes";
    }
    else
    {
      // A same-mode copy that the entity flag does not override copies no pricing, costs or COGS.
      copy_pricing = "No";
      copy_costs = "No";
      copy_cogs = "No";
    }
  }
//-----------------------------------------------------------------------------

  @Override
  public String getReturnValue()
  { 
    return "";
  }
//-----------------------------------------------------------------------------

  @Override
  public void actionPerformed (ActionEvent evt)
  {
    String cmd = evt.getActionCommand();

    // OK starts the copy. Cancel closes the pane without calling the subroutine.
    if (cmd.equals("OK"))
    {
      startUpdate();
    }
    else
    if (cmd.equals("Cancel"))
    {
      closeWindow();
    }
  }
//-----------------------------------------------------------------------------

  public boolean setPNCertification (Ledger order, EDynArray cert_list, 
     EDynArray id_list, EDynArray sel_list, EDynArray hdg_info)
  {
    // Walks the certification list by position: value N of cert_list pairs with attribute N of
    // id_list and sel_list. Once any certification fails, cert_ok stays false and nothing more is
    // written to CERT_DATA, although later certifications are still prompted.
    boolean cert_ok = true;

    int cert_count = cert_list.dcount(1);
    for (int cert_pos = 1; cert_pos <= cert_count; cert_pos++)
    {
      EDynArray sel_ids = sel_list.get(cert_pos);
      EDynArray ids = id_list.get(cert_pos);
      String new_data;
      // With no purchaser IDs for this certification, the menu is skipped and it goes straight to
      // the override check.
      if (ids.dcount(1, 1) > 0)
      {
        MenuTableDialog mt = 
          MenuTableDialog.create(this, "Authorized purchaser selection for " +
           cert_list.get(1, cert_pos), hdg_info, sel_ids, ids);
        mt.showDialog();
        new_data = mt.getSelectedID();
      }
      else
      {
        new_data = "";
      }
      if (new_data.equals(""))
      {  // nothing was selected or menu was cancelled
        String user =
          OrderTools.isUserAuthorized("Override "+cert_list.get(1, cert_pos)+
            " certification required", "PRODUCT.CERTIFY", this, order);
        
        if (!user.equals(""))
        {  // user was authorized
          new_data = cert_list.get(1, cert_pos).toString()+"\u00fcOverride\u00fcOverride";
        }
        else
        {  // user was not authorized
          cert_ok = false;
        }
      }
      // The new entry is split into its three parts. The first entry seeds CERT_DATA from
      // Tools.raise(new_data); later ones are inserted into values 1, 2 and 3 at the same new
      // position, keeping the three lists aligned.
      if (!new_data.equals("") && cert_ok)
      {
        EDynArray cert_data = order.getEField(Ledger.CERT_DATA);
        EDynArray new_cert = new EDynArray(new_data);
        if (cert_data.equals(""))
        {
          cert_data.setValue(Tools.raise(new_data));
        }
        else
        {
          // The next position is one past the number of entries in value 1. With two
          // certifications stored, the new parts go to position 3 of each of the three values.
          int new_cert_pos = cert_data.dcount(1, 1)+1;
          cert_data.insert(1,1,new_cert_pos,new_cert.get(1,1,1));
          cert_data.insert(1,2,new_cert_pos,new_cert.get(1,1,2));
          cert_data.insert(1,3,new_cert_pos,new_cert.get(1,1,3));
        }
        order.setField(Ledger.CERT_DATA, cert_data);
      }
    }

    return cert_ok;
  }
//-----------------------------------------------------------------------------

  public String selectGLSalesSource ()
  {
    // Returns null when the user is not authorized for the terminal's branch or cancels the source
    // menu, and handleErrors treats null as abort. It returns "" when there is no usable source,
    // and the copy then goes on without one.
    String tty_branch = TTYData.getField(1).toString();

    if (!tty_branch.equals(""))
    {
      EDynArray branches = UserInformation.getField(Initials.AUTH_BRANCHES);
      int pos = Tools.locate(tty_branch, branches, 1, 1);
      if (pos < 0)
      {
        EclipseOptionPane.showErrorMessage("selectGLSalesSource(1)",this, 
                                           "You are not authorized for branch #"+tty_branch);
        return null;
      }
    }

    // Depends on gl_sales_type, which the update loop fills from the subroutine's argument 3
    // before handleErrors can call this method.
    if (gl_sales_type.get(1).equals(""))
    {
      return "";
    }

    String tty_source = TTYData.getField(4).toString();

    EDynArray sources = 
      UserInformation.getField(Initials.AUTH_SALE_SOURCES);
    // A user with no authorized sales sources is never prompted; the copy proceeds with an empty
    // source.
    if (sources.length() == 0)
    {
      return "";
    }

    String source = "";
    if (tty_source.equals(""))
    {
      EDynArray heading = new EDynArray("\u00fe20");
      MenuTableDialog mt = 
        new MenuTableDialog(this, "Sales Source", heading, sources, sources);
      mt.showDialog();
      // A negative selected row means the menu was dismissed, which aborts the copy.
      if (mt.getSelectedRow() < 0)
      {
        return null;
      }
      source = mt.getSelectedID();
    }
    else
    {
      // A source preset on the terminal is not prompted for, but it must still be one of the
      // user's authorized sources.
      source = tty_source;
      int src_pos = Tools.locate(source, sources, 1, 1);
      if (src_pos < 0)
      {
        EclipseOptionPane.showErrorMessage("selectGLSalesSource(2)", this, 
                                           "You are not authorized for sales source: "
                                           +source);
        return "";
      }
    }

    // The chosen source must also appear in the sales-type list returned by the subroutine;
    // otherwise it is rejected with "" rather than null.
    int pos = Tools.locate(source, gl_sales_type, 1, 1);
    if (pos < 0)
    {
      EclipseOptionPane.showErrorMessage("selectGLSalesSource(3)", this, 
                                         source + " is an invalid sales source!");
      return "";
    }

    return source;
  }
//-----------------------------------------------------------------------------

  protected void startUpdate ()
  {
    update();
  }
//-----------------------------------------------------------------------------

  protected void update ()
  {
    // isFieldDataComplete lets a subclass stop the update before any prompt or subroutine call;
    // the base version always passes.
    if (!isFieldDataComplete())
    {
      return;
    }

    String message;

    String copy_gens = copy_gens_field.getID();
    // Post sales orders must copy every generation. For other orders, Current passes through
    // unchanged and is later sent upper-cased as CURRENT.
    if (!copy_gens.equals("All"))
    {
      if (is_post_order)
      {
        message = "For post sales orders, all gens must be copied!";
        EclipseOptionPane.showErrorMessage("update(1)", this, message);
        copy_gens_field.requestFocus();
        return;
      }
    }
    else
    if (!is_post_order)
    {
      // All on a normal order needs confirmation and is sent as AG. A post order gets AG without
      // asking.
      message = "All open and closed gens will be copied!";
      int ans = EclipseOptionPane.showConfirmDialog("update(2)", this, 
                    message, getTitle(), EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
      if (ans != EclipseOptionPane.OK_OPTION)
      {
        copy_gens_field.requestFocus();
        return;
      }
      else
      {
        copy_gens = "AG";
      }
    }
    else
    {
      copy_gens = "AG";
    }

    // Open needs confirmation and becomes OG. For example, a non-post order with Open selected and
    // OK pressed sends "OG" in vars field 9.
    if (copy_gens.equals("Open"))
    {
      if (!is_post_order)
      {
        message = "All open gens will be copied, continue?";
        int ans = EclipseOptionPane.showConfirmDialog("update(3)", this, 
                      message, getTitle(), EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        if (ans != EclipseOptionPane.OK_OPTION)
        {
          copy_gens_field.requestFocus();
          return;
        }
        copy_gens = "OG";
      }
      else
      {
        copy_gens = "OG";
      }
    }

    // The consignment question always comes before the export and cost questions.
    String cnsgn = getConsignmentStatus();

    String export = "";
    // Export status is only determined for copies into mode S.
    if (new_mode == 'S')
    {
      export = checkExport();
    }

    // Ask for cost option for only P and T modes from S mode.
    // ----------------------------------------------------------
    int cost_option = 0;
    // The cost option stays 0 unless an S order is copied to P or T; it is then 1, 2 or 3 for the
    // three choices.
    if ((new_mode == 'P' || new_mode == 'T') && old_mode == 'S')
    {
      EDynArray opts = new EDynArray();
      opts.set(1, -1, "Recost All Items");
      // For a T target without the TOE.COST.EDIT key, only "Recost All Items" is offered. A P
      // target always gets all three choices.
      if (Authorization.checkKey("TOE.COST.EDIT") || new_mode != 'T')
      {
        opts.set(1, -1, "Keep Manual Overrides");
        opts.set(1, -1, "Keep All Costs/Overrides");
      }
      Validation val = new DataValidation(opts);
      message = "Please select COGS copy option";
      String value = opts.get(1,1).toString();

      EDynArray ans = 
        EclipseOptionPane.showInputDialog("update(4)", this, message, 
                                          val, value, getTitle(), 
                                          20).get(1,1);

      // Closing or blanking the cost dialog cancels the whole update before the subroutine runs.
      if (ans == null || ans.equals(""))
      {
        copy_gens_field.requestFocus();
        return;
      }

      if (ans.equals("Recost All Items"))
      {
        cost_option = 1;
      }
      else
      if (ans.equals("Keep Manual Overrides"))
      {
        cost_option = 2;
      }
      else
      if (ans.equals("Keep All Costs/Overrides"))
      {
        cost_option = 3;
      }
    }

    // A T-to-T copy always sends ALL, whatever the generation choice was.
    if (new_mode == old_mode && old_mode == 'T')
    {
      copy_gens = "ALL";
    }

    EDynArray actions = new EDynArray();
    EDynArray resps = new EDynArray();
    String msgs = "";
    boolean reset_vars = false;
    EDynArray value_array = new EDynArray();

    try
    {
      // The subroutine gets six arguments: 0 the variable array, 1 the returned messages, 2 the
      // user responses, 3 the GL sales types, 4 the step key and 5 a value array passed back and
      // forth.
      OESubroutine subr = new OESubroutine(order.getID(),"JAVA.OE.COPY.BID.UPD",6);

      EDynArray vars = new EDynArray();
      EDynArray old_vars = new EDynArray();
      // The subroutine reads these field positions: 1 order ID, 2 generation, 3 new mode, 4 old
      // mode, 5 cost option, 6 same entity flag, 7 product entity, 9 generation choice, 12 source
      // order ID, 14–15 branches, 16–19 copy flags and consignment, 23 export flag.
      vars.set(1, order.getID());
      vars.set(2, "" + order.getGen());
      vars.set(3, ""+new_mode);
      vars.set(4, ""+old_mode);
      vars.set(5, ""+cost_option);
      vars.set(6, use_same_cn ? "1" : "0");
      vars.set(7, product_entity);
      vars.set(9, copy_gens.toUpperCase());
      vars.set(12, order.getID());
      vars.set(14, price_branch);
      vars.set(15, receive_branch);
      vars.set(16, copy_pricing);
      vars.set(18, copy_costs);
      vars.set(17, cnsgn);
      vars.set(19, copy_cogs);
      vars.set(23, export);
      if (old_vars.equals(""))
      {
        old_vars = vars.clone();
      }

      // initialize
      // --------------------
      String new_oid = "";
      // PRE.CHECK is the first step key. The subroutine returns the next key, and the loop ends
      // when it returns FINISH or a prompt is refused.
      String key = "PRE.CHECK";
      boolean keepGoing = true;

      do
      {
        subr.setArg(0, vars);
        subr.setArg(2, resps);
        subr.setArg(4, key);
        subr.setArg(5, value_array);
        if (reset_vars)
        {
          reset_vars = false;
        }
        subr.call();
        // vars, value_array, key and gl_sales_type are replaced with what the subroutine returned,
        // so each call continues from the state the previous one left behind.
        value_array = new EDynArray(subr.getArg(5));
        key = subr.getArg(4).toString();
        vars.setValue(subr.getArg(0));
        msgs = subr.getArg(1);
        gl_sales_type = new EDynArray(subr.getArg(3));
        actions.setValue(msgs);
        new_oid = vars.get(1).toString();
        // The subroutine may change the order ID and mode in vars, and those values decide which
        // order is opened at the end.
        new_mode = vars.get(3).toString().charAt(0);

        // action code error
        // -------------------
        int x = Tools.locate("ERROR", actions.get(1,1) , 1, 0);
        // An ERROR action shows the text in field 7 of the first action and stops the copy with no
        // new order opened.
        if (x > 0)
        {
          EclipseOptionPane.showErrorMessage("update(5)", this, actions.get(1, 7));
          keepGoing = false;
        }

        // if keep going is still true
        // ---------------------------
        if (keepGoing)
        {
          // A MESSAGE action shows the text in field 4 and also ends the copy.
          x = Tools.locate("MESSAGE", actions.get(1,1), 1, 0);
          if (x > 0)
          {
            EclipseOptionPane.showMessageDialog("copy_bid_update_msg", this, 
                                               actions.get(1, 4));
            keepGoing = false;
          }
        }

        // if keep going is still true
        // ---------------------------
        if (keepGoing)
        {
          // Outcome 0 means the user refused a prompt; 1 means answers were added to resps; 2
          // means there was nothing to answer.
          int error_result = handleErrors(actions, resps);
          if (error_result == 0)
          {
            keepGoing = false;
          }
          else
          if (error_result == 1)
          {
            // After answering, the PROMPT step moves to COPY.IT and SINGLE.GEN.PROMPT moves to
            // CHANGE.MODE; other keys are sent back as returned.
            if (key.equals("PROMPT"))
            {
              key = "COPY.IT";
            }
            else
            if (key.equals("SINGLE.GEN.PROMPT"))
            {
              key = "CHANGE.MODE";
            }
            reset_vars = true;
          }
          else
          {    // (error_result == 2)
            // With nothing to answer, the loop simply calls again with the key the subroutine
            // returned.
            reset_vars = false;
          }
        }

      } while (!key.equals("FINISH") && keepGoing);

      // keepGoing is still true only if the loop ended on FINISH, so the new order is opened only
      // after a complete run.
      if (keepGoing)
      {
        OrderEntry oe = new OrderEntry(""+new_mode, new_oid, false, 1, 
                                       false, "", false, null, true);
        oe.setCopyOrder(true);
        setNewBidID(new_oid);
        if (modal_display)
        {
          EclipseWindowController.showDialog(this, oe, true);
        }
        else
        {
          EclipseWindowController.createWindow(this, oe);
        }
        // The copy pane closes once the new order entry screen has been shown or created.
        closeWindow();
      }
    }
    catch (Exception e)
    {
      final String msg = "Error encountered while calling JAVA.OE.COPY.BID.UPD.";
      // Any exception from the subroutine calls or dialogs ends up here; the user sees an error
      // dialog, and any extra detail it gathers is logged with the exception.
      final String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }
//-----------------------------------------------------------------------------

  public void  setNewBidID (String id)
  {
    // Set only after a successful copy, so getNewBidID returns "" until then.
    new_bid_id = id;
  }
//-----------------------------------------------------------------------------

  public String  getNewBidID ()
  {
    return new_bid_id;
  }
//-----------------------------------------------------------------------------

 /**
  * getConsignmentStatus()
  *
  * Ask user for the consignment status of the new order.
  *
  * @return - the consignment code, or empty if not a consignment
  */
  private String getConsignmentStatus ()
  {
    String cnsgn = "";
    // The permission key is the new mode's letter followed by OE.CONSIGNMENT.ALLOWED, so a copy
    // into S checks SOE.CONSIGNMENT.ALLOWED. Level -1 means there is no consignment permission.
    final int authLevel = Authorization.getLevel(new_mode+"OE.CONSIGNMENT.ALLOWED");

    // Consignment is offered only when the user has the permission and the product entity record
    // has its consignment flag set (attribute 124).
    if (authLevel != -1 &&
        Tools.uniBoolean(Tools.readRecord("ENTITY",product_entity,124,1)))
    {
      if (new_mode == 'P')
      {
        final int answer = 
          EclipseOptionPane.showConfirmDialog("isConsignmentPO", this,
                                             "Is this a Consignment PO?",
                                             getTitle(), EclipseOptionPane.YES_NO_OPTION);
        if (answer == EclipseOptionPane.YES_OPTION)
        {
          cnsgn = "R";
        }
      }
      else
      if (new_mode == 'T')
      {
        final int answer = 
          EclipseOptionPane.showConfirmDialog("isConsignmentTransfer", this,
                                             "Is this a Consignment Transfer?",
                                             getTitle(), EclipseOptionPane.YES_NO_OPTION);
        if (answer == EclipseOptionPane.YES_OPTION)
        {
          cnsgn = "T";
        }
      }
      else
      if (new_mode == 'S')
      {
        EDynArray opts = new EDynArray();
        opts.set(1, -1, "Non-Consignment Order");
        // Level 1 adds the transfer option, level 2 adds the billing option, and any level above 2
        // adds both. At level 0 only "Non-Consignment Order" is offered.
        if ((authLevel == 1) || (authLevel > 2))
        {
          opts.set(1, -1, CONS_XFER);
        }
        if ((authLevel == 2) || (authLevel > 2))
        {
          opts.set(1, -1, CONS_BILL);
        }
        Validation val = new DataValidation(opts);
        String message = "Select Consignment Status";
        String value = opts.get(1, 1).toString();

        EDynArray ans = 
          EclipseOptionPane.showInputDialog("consignmentStatus", this, message, 
                                            val, value, getTitle(), 
                                            20).get(1,1);
        if ((ans != null) && ans.equals(CONS_XFER))
        {
          cnsgn = "S";
          // Choosing a consignment transfer also blanks copy_pricing, which is sent in vars field
          // 16.
          copy_pricing = "";
        }
        else
        if ((ans != null) && ans.equals(CONS_BILL))
        {
          cnsgn = "B";
        }
      }
    }

    return cnsgn;
  }
//-----------------------------------------------------------------------------
  
 /**
  * checkExport()
  *
  * Check to see if need to ask if is export
  */
  private String checkExport ()
  {
    String retVal = "";
    // Returns "1" when the new S order is an export and "" otherwise.
    final EDynArray countries = Tools.readControlRecord("VALID.COUNTRIES");

    // First check entity record:
    // -----------------------
    String disp_st_country = "";
    String disp_CR_country = "";
    String st_country = "";
    st_country = Tools.readRecord("ENTITY", product_entity, Entity.COUNTRY).toString();
    // When the entity record has no country, the country is taken from field 5 of the ZIP record
    // for the entity's zip code.
    if (st_country.equals(""))
    {
      final String zip = Tools.readRecord("ENTITY", product_entity, Entity.ZIP_CODE).toString();
      EDynArray country1 = Tools.readRecord("ZIP",zip,5);
      if (country1 != null)
      {
        st_country = country1.toString();
      }
    }

    // Ship to country ID.
    // ------------------
    int pos = 0;
    int st_length = st_country.length();
    // Two- and three-character codes are looked up in the attribute matching their length, and the
    // display name comes from attribute 1 at the same position. For example, "US" is searched in
    // attribute 2, and a match at position 7 gives countries<1,7>.
    if (st_length == 2 || st_length == 3)
    {
      pos = countries.locate(st_country, st_length, 1);
      if (pos > 0)
      {
        disp_st_country = countries.get(1, pos).toString();
      }
    }

    EDynArray auto = Tools.readControlRecord("AUTO.EXPORT");
    // AUTO.EXPORT control record: attribute 1 turns on automatic export, attribute 2 holds the
    // home country code and attribute 3 holds extra prompt lines.
    final String CR_country = auto.get(2).toString();

    // CR country ID.
    // -------------
    int CR_length = CR_country.length();
    if (CR_length == 2 || CR_length == 3)
    {
      pos = countries.locate(CR_country, CR_length, 1);
      if (pos > 0)
      {
        disp_CR_country = countries.get(1, pos).toString();
      }
    }

    // With automatic export on, a resolved ship-to country that differs from the home country
    // makes the order an export. This includes the case where the home country could not be
    // resolved.
    if (auto.get(1).toString().equals("1") && 
        !disp_st_country.equals(disp_CR_country) && !disp_st_country.equals(""))
    {
      retVal = "1";
      return retVal;
    }

    // Attribute 10 of the entity gives a bill-to entity, whose export-only setting (attribute 219)
    // counts along with the ship-to entity's own setting.
    final String btcn = Tools.readRecord("ENTITY",product_entity,10).toString();
    String bt_export_only = "";
    if (!btcn.equals(""))
    {
      bt_export_only = Tools.readRecord("ENTITY",btcn,219).toString();
    }
    final String st_export_only = Tools.readRecord("ENTITY",product_entity,219).toString();

    // A "Yes" on either entity makes the order an export without asking. A "Prompt" on either one
    // asks the user.
    if (st_export_only.equals("Yes") || bt_export_only.equals("Yes"))
    {
      retVal = "1";
    }
    else
    if (st_export_only.equals("Prompt") || bt_export_only.equals("Prompt"))
    {
      String msg = "Is this an export order?";
      if (!auto.get(3).equals(""))
      {
        for (int iter = 1; iter <= auto.dcount(3); iter++)
        {
          msg = msg + "\n" + auto.get(3,iter).toString();
        }
      }
      final String[] opts = { "Yes", "No" };
      int id = -1;
      // The question is shown again for as long as the dialog returns -1, so the user must pick
      // Yes or No. Only Yes, option 0, marks the order as an export.
      while  (id == -1)
      {
        id = EclipseOptionPane.showOptionDialog("export", this, msg,
                                                "Export Order", EclipseOptionPane.QUESTION_MESSAGE,
                                                opts, -1);
        if (id == 0)
        {
          retVal = "1";
        }
      }
    }

    return retVal;
  }
//-----------------------------------------------------------------------------

  protected boolean isFieldDataComplete()
  {
    // Hook for subclasses to validate their form before update goes on. Returning false stops the
    // update silently.
    return true;
  }
//-----------------------------------------------------------------------------

  protected int handleErrors (EDynArray actions, EDynArray resps)
  {
    int ct = actions.dcount();
    boolean local_reset_vars = false;
    // Actions are walked from last to first so that removing action i does not shift the ones not
    // yet visited. Responses are stored at value i of resps, matching the action's position.
    for (int i = ct; i > 0; i--)
    {
      // A gross-profit error needs SOE.GP.MIN authorization; refusing it returns 0, which stops
      // the copy. The authorizing user is sent back as the response.
      if (actions.toString(i,1).equals("GP.ERR"))
      {
        String gpOK = 
          OrderTools.isUserAuthorized(actions.toString(i, 7), "SOE.GP.MIN", 
                                      this, order.getGen(), null, order);
        if (gpOK.equals(""))
        {
          return 0;
        }
        resps.set(1,i,"GP.ERR");
        resps.set(2,i,gpOK);
        actions.remove(i);
        local_reset_vars = true;
      }
      else
      if (actions.toString(i,1).equals("SALES.SOURCE"))
      {
        // Every generation entry containing &PROMPT& gets a sales source. Only mode S prompts for
        // one, and a non-empty choice is reused for later generations.
        EDynArray gen_list = new EDynArray(Tools.raise(actions.get(i,7)));
        int gn_ct = gen_list.get(1).dcount(1);
        String sales_source = "";
        for (int j = 1; j <= gn_ct; j++)
        {
          if (gen_list.toString(1,j).indexOf("&PROMPT&") >= 0)
          {
            if (sales_source.equals("") && new_mode == 'S')
            {
              sales_source = selectGLSalesSource();
            }
            // null from selectGLSalesSource means the user aborted. An empty source is written as
            // is, and the next prompted generation asks again.
            if (sales_source == null)
            {
              return 0;
            }
            gen_list.set(1, j, sales_source);
          }
        }
        resps.set(1,i,"SALES.SOURCE");
        resps.set(2,i,Tools.lower(gen_list));
        actions.remove(i);
        local_reset_vars = true;
      }
      else
      if (actions.toString(i,1).equals("DEL.LIST"))
      {
        // Each non-empty entry is an authorization prompt for a discontinued product. The answer
        // is stored as "0" when authorized and "1" when not, and the list is lowered twice before
        // it is returned.
        EDynArray del_list = new EDynArray(Tools.raise(Tools.raise(actions.get(i,7))));
        final int dct = del_list.dcount();
        for (int j = 1; j <= dct; j++)
        {
          String prompt = Tools.raise(del_list.get(j));
          if (!prompt.equals(""))
          {
            String user =
              OrderTools.isUserAuthorized(prompt,"OE.PRODUCT.USE.DISCONTD",
                                          this, order);
            if (!user.equals(""))
            {  // user was authorized
              del_list.set(j, "0");
            }
            else
            {  // user was not authorized
              del_list.set(j, "1");
            }
          }
        }
        resps.set(1,i,"DEL.LIST");
        resps.set(2,i,(Tools.lower(Tools.lower(del_list))));

        actions.remove(i);
        local_reset_vars = true;
      }
      else
      if (actions.toString(i,1).equals("CERTIFY"))
      {
        // The prompt names only the first certification ID in field 6.
        EDynArray cert_ids = actions.get(i,6);
        String prompt = "override "+cert_ids.toString(1,1,1)+" certification required.";
        String user =
          OrderTools.isUserAuthorized(prompt,"PRODUCT.CERTIFY",this,order);

        if (user.equals(""))
        {  // user was not authorized
          return 0;
        }
        // An authorized certification records only the response code. It neither removes the
        // action nor counts toward outcome 1, so a list holding only CERTIFY returns 2.
        resps.set(1,i,"CERTIFY");
      }
      else
      if (actions.toString(i,1).equals("AUTH.SEL"))
      {
        // Field 7 holds the personnel IDs in value 1 and their display text in value 2, each
        // raised before it is shown in the menu.
        EDynArray orderedByIds = new EDynArray(Tools.raise(actions.get(i,7,1),2));
        EDynArray orderedByDisplay = new EDynArray(Tools.raise(actions.get(i,7,2),2));

        String title = "Select Authorized Personnel";
        EDynArray heading = new EDynArray("\u00fe20");
        MenuTableDialog mt =
          new MenuTableDialog(this,title,heading,orderedByDisplay,orderedByIds);

        mt.showDialog();
        String selection = mt.getSelectedID();

        if (selection == null || selection.equals(""))
        {
          return 0;
        }
        resps.set(1,i,"AUTH.SEL");
        resps.set(2,i,selection);
        actions.remove(i);
        local_reset_vars = true;
      }
    }
    // 1 tells update to move PROMPT and SINGLE.GEN.PROMPT on to their next step; 2 means nothing
    // was answered.
    if (local_reset_vars)
    {
      return 1;
    }

    return 2;
  }
//-----------------------------------------------------------------------------

  @Override
  public void frameOpened(final EclipseFrameEvent evt)
  {
    // If any generation has status P, the pane closes at once, since such an order cannot be
    // copied to a bid.
    EDynArray statuses = order.getAllGensEField(Ledger.ORDER_STATUS);
    final int pos = Tools.locate("P", statuses, 1, 1);
    if (pos >= 0)
    {
      final String message = "Cannot copy a Pick Up Now to a bid!";
      EclipseOptionPane.showErrorMessage("frameOpened", this, message);

      closeWindow();
      return;
    }

    // Without the OE.COPY.BID key, the user must get an override; if it is refused, the pane
    // closes.
    if (!Authorization.checkKey("OE.COPY.BID"))
    {
      String user =
        OrderTools.isUserAuthorized("copy a bid", "OE.COPY.BID", this, order);

      if (user.equals(""))
      {
        closeWindow();
      }
    }
  
    // A post order's generation choice stays locked at its default of All, which update requires.
    if (is_post_order)
    {
      copy_gens_field.setEditable(false);
    }
  }
//-----------------------------------------------------------------------------

  @Override
  public void initContent ()
  {
    // The base selector is built first so that the subclass's buildContent and buildPanel can use
    // copy_gens_field; buildLayout then places that panel above the buttons.
    baseBuildContent();
    buildContent();
    buildLayout();
  }
//-----------------------------------------------------------------------------

  protected void baseBuildContent ()
  {
    // A generation is open when its status is not X and it has no invoice ID; one such generation
    // is enough.
    boolean open_gens = false;
    int gen_ct = order.getNumGens();
    for (int gen = 1; gen <= order.getNumGens(); gen++)
    {
      String status = order.getField(Ledger.ORDER_STATUS,gen);
      String invoice = order.getField(Ledger.INVOICE_ID,gen);
      if (!status.equals("X") && invoice.equals(""))
      {
        open_gens = true;
        break;
      }
    }

    EDynArray gen_choices = new EDynArray();
    gen_choices.set(1,1,"Current");
    gen_choices.set(1,-1,"All");
    // Open is offered only for orders with more than one generation where at least one is open. A
    // single-generation order gets only Current and All.
    if (open_gens && gen_ct > 1)
    {
      gen_choices.set(1,-1,"Open");
    }
    Validation gens_val = new DataValidation(gen_choices);
    copy_gens_field = new InputField("gensToCopy", gens_val, -1, false);
    copy_gens_field.setValue("All");
    copy_gens_field.setPreferredWidth(20);
  }
//-----------------------------------------------------------------------------

  protected void buildLayout ()
  {

    EButton ok_button = new EButton("", "OK");
    ok_button.setActionCommand("OK");
    ok_button.setMnemonic('O');
    ok_button.addActionListener(this);

    EButton cancel_button = new EButton("", "Cancel");
    cancel_button.setActionCommand("Cancel");
    cancel_button.setMnemonic('C');
    cancel_button.addActionListener(this);
    // Clicking Cancel skips input verification of the focused field, so the pane can be cancelled
    // while a field holds invalid input.
    cancel_button.setVerifyInputWhenFocusTarget(false);

    final JPanel button_panel = new JPanel(new FlowLayout());
    button_panel.add(ok_button);
    button_panel.add(cancel_button);

    setLayout(new BorderLayout());
    add(buildPanel(), BorderLayout.CENTER);
    add(button_panel, BorderLayout.SOUTH);
  }
//-----------------------------------------------------------------------------

  protected abstract void buildContent ();
  protected abstract JPanel buildPanel ();

  protected String gp_prompt;
  protected Ledger order;
  /**
   * Built in baseBuildContent; update reads its ID as the generation choice and moves focus back
   * to it when a prompt is cancelled.
   */
  protected InputField copy_gens_field;
  /**
   * Can be changed by the subroutine during update, and the new order is opened in that mode.
   */
  protected char new_mode;
  protected char old_mode;
  protected boolean     is_post_order;
  /**
   * True only for a same-mode copy that the entity flag in init does not override; sent as "1" or
   * "0" in vars field 6.
   */
  protected boolean use_same_cn;
  protected String product_entity;
  protected String price_branch;
  protected String receive_branch;
  /**
   * "Yes", "No" or, after a consignment transfer, "" for pricing. These values are sent in vars
   * fields 16, 18 and 19.
   */
  protected String copy_pricing;
  protected String copy_costs;
  protected String copy_cogs;

  /**
   * Decides whether the new order entry screen is shown as a modal dialog or created as a separate
   * window.
   */
  protected boolean modal_display = false;
  protected String new_bid_id = "";
  /**
   * Null until the first subroutine call in update, then replaced on every loop pass.
   */
  protected EDynArray gl_sales_type;

  /**
   * These labels are both shown in the consignment menu and compared against the user's answer, so
   * each text must match in both places.
   */
  private static final String CONS_XFER = "Consignment Transfer";
  private static final String CONS_BILL = "Consignment Billing";

  private static final String CLASS_NAME = CopyBid.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
