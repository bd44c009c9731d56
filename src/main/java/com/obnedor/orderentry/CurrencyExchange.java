/*
 * Edits a currency and exchange rate in a Swing pane, either for one gen of an order or quote
 * Ledger record or for values handed in by a caller. The constructors pick the mode through
 * activeLedger. In ledger mode shouldShowPane runs a host lock check, which may switch gen, before
 * initContent builds and fills the fields. Picking a currency fetches a rate from XCURR.RATE.GET,
 * and Save or the close prompt runs checkFields and then fileIt. The last_save_* snapshot from
 * setCurrentFields lets windowCloseAllowed skip the prompt when nothing changed, and callers read
 * the outcome through isUpdated, getNewRate and getNewCurrency.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Control;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JLabel;

/**
 * Acts as its own input-change and menu-action listener, so currency edits and the File menu items
 * both come back into this object.
 */
public class CurrencyExchange extends ContentPane 
   implements InputChangeListener, ActionListener {
    
   private static final long serialVersionUID = 479845523700929030L;

   private static final String CLASS_NAME =
      CurrencyExchange.class.getName();
   /**
    * Shared by the three catch blocks that wrap host subroutine calls.
    */
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
 
   /**
    * Ledger mode: gen starts at the order's own gen and may be replaced in setOELockedDirTask; the
    * old rate and currency are read later, in shouldShowPane, once gen is settled.
    */
   public CurrencyExchange (ContentPane parent_pane,
                            Ledger           order)
   {
      //------------------------------------------------------
      // called on an Order or Quote: 
      //     order Ledger record is passed in
      //------------------------------------------------------
      super ("Credit Card Default");
      this.parent_pane = parent_pane;
      this.order       = order;
      gen              = order.getGen ();
      this.me          = this;
      activeLedger     = true;
      setImplementsTaskQueues (true);
      setNoWindowCloseIfUnvalidated (true);
   } // constructor(ContentPane, Ledger)
   //--------------------------------------------------------------------------


   public CurrencyExchange (ContentPane parent_pane,
                            double      old_exchange_rate,
                            String      old_currency)
   {
      //------------------------------------------------------
      // no order: old exchange rate and currency are passed in,
      //    to initialize fields
      //------------------------------------------------------
      this.parent_pane       = parent_pane;
      // Values are kept as passed; unlike the AP constructor, a blank currency is not replaced and
      // base_currency stays blank.
      this.old_exchange_rate = old_exchange_rate;
      this.old_currency      = old_currency;
      me                     = this;
      activeLedger           = false;
      setImplementsTaskQueues (true);
      setNoWindowCloseIfUnvalidated (true);
   } // constructor(ContentPane, double, String)
   //--------------------------------------------------------------------------

   public CurrencyExchange (ContentPane parent_pane,
                            double      old_exchange_rate,
                            String      old_currency,
                            boolean     apCurrencyExchange)
   {
      //------------------------------------------------------
      // no order: old exchange rate and currency are passed in,
      //    to initialize fields; a blank currency means the base
      //------------------------------------------------------
      this.parent_pane       = parent_pane;
      this.old_exchange_rate = old_exchange_rate;
      // The base currency comes from the BASE.CURRENCY control record, so a blank old currency
      // from the caller starts on the base and the rate stays read-only in init.
      base_currency = 
         Tools.readControlRecord ("BASE.CURRENCY").toString ();
      // old_currency must not be null here, since equals is called on it.
      if (old_currency.equals (""))
         this.old_currency = base_currency;
      else
         this.old_currency = old_currency;
      me                     = this;
      activeLedger           = false;
      // Set to true whatever the boolean argument holds; choosing this constructor is what selects
      // AP mode.
      this.apCurrencyExchange = true;
      setImplementsTaskQueues (true);
      setNoWindowCloseIfUnvalidated (true);
   } // constructor(ContentPane, double, String, boolean)
   //--------------------------------------------------------------------------


   public void initContent ()
   {
      // Field building is deferred to init, which needs the old values that shouldShowPane may
      // have just read.
      init ();
   } // initContent()
   //--------------------------------------------------------------------------


   public boolean shouldShowPane (ContentPane parent)
   {
      // In ledger mode the lock check must come first, because it can move gen and the old rate
      // and currency have to be read from the chosen gen; returning false keeps the pane from
      // showing.
      boolean should_show;
      if (activeLedger)
         {
         // called from order/quote: must get old currency/exchg
         if (setOELockedDirTask ())
            {
            // get data for use in re-calculation
            old_exchange_rate = 
                    Tools.uniDouble
                       (order.getField (Ledger.EXCHANGE_RATE, gen));
            old_currency = 
                    order.getField (Ledger.CURRENCY_ID, gen);
            should_show = true;
            }
         else
            // if lock does not succeed, display no pane
            should_show = false;
         } // if
      else 
         should_show = true;
      return should_show;
   } // shouldShowPane()
   //--------------------------------------------------------------------------

   public String getTitle ()
   {
      return "Currency Exchange";
   } // getTitle()
   //--------------------------------------------------------------------------


   public boolean hasExternalMenus ()
   {
      return true;
   } // hasExternalMenus()
   //--------------------------------------------------------------------------


   public Component[] getExternalMenus () 
   {
      // One File menu whose item labels double as the action commands matched in actionPerformed.
      EMenu[] menu = new EMenu[1];
      menu[0] = new EMenu ("File", 'F', this);
      menu[0].addItem ("Save", KeyEvent.VK_S, 0, this);
      menu[0].addSeparator ();
      menu[0].addItem ("Exit", 120, 120, this);
      return menu;
   } //  getExternalMenus()
   //--------------------------------------------------------------------------


   private void init ()
   {
      // Order of steps: build fields, fill them from the ledger or the passed values, then
      // snapshot with setCurrentFields so a freshly opened pane counts as unchanged.
      setLayout (new BorderLayout ());
      InputPanel ip = new InputPanel ();
      Control validCurrency;
      EDynArray validCurrencies;
      validCurrency = new Control (false);
      validCurrencies = new EDynArray ();
      baseCurrency = new EDynArray ();
      // VALID.CURRENCIES supplies the allowed entries for the currency field; BASE.CURRENCY is
      // kept for the blank default and for fileIt's base check.
      validCurrency.readRecord 
            ("VALID.CURRENCIES", null, validCurrencies, false);
      validCurrency.readRecord 
            ("BASE.CURRENCY", null, baseCurrency, false);
      DataValidation currency_validation = 
         new DataValidation (validCurrencies);
      currency = new InputField 
                        ("currency field", currency_validation, -1, true);
      currency.addInputChangeListener (this);
      currency.setPreferredWidth (10);
      exchange_rate = new NumberInput ("exchange rate", 4);
      // exchange rate is editable for an order, or for an AP exchange
      // whose currency is not the base currency
      exchange_rate.setEditable (activeLedger);
      // In AP mode the rate becomes editable only when the starting currency differs from the
      // base; doCurrencyInput toggles it again as the currency changes.
      if (apCurrencyExchange)
          if (!(old_currency.equals (base_currency)) )
              exchange_rate.setEditable (true);
      // Limits the field to the two methods Base and Foreign, with Base as the starting value.
      DataValidation recalculate_validation = 
         new DataValidation ("Base\u00FDForeign");
      recalculate_field = new InputField 
                        ("recalculate field", 
                         recalculate_validation, -1, false);
      recalculate_field.setValue ("Base");
      ip.add (new JLabel ("Currency: "), currency);
      ip.add (new JLabel ("Exchange Rate: "), exchange_rate);
      // The recalculate field is always created, since fileIt, skipSaveOK and setCurrentFields
      // read it, but it is only shown in ledger mode.
      if (activeLedger)
         ip.add (new JLabel ("Recalculate: "), recalculate_field);
      // A blank currency field starts with the value from attribute 1, value 1 of the BASE.CURRENCY
      // record.
      if (currency.getID ().equals (""))
         currency.setID (baseCurrency.get (1, 1).toString ());
      add (ip, BorderLayout.NORTH);
      if (activeLedger)
         {
         // attempt to fill pane with any existing rate/currency data
         checkForExistingVals ();
         } // if
      else
         {
         // old rate and currency passed in from caller
         currency.setValue (old_currency, old_currency);
         // The rate becomes text by concatenation, e.g. 1.25 gives "1.25", which fileIt later
         // parses back with Double.parseDouble.
         exchange_rate.setValue (old_exchange_rate + "", old_exchange_rate + "");
         } // else
      setCurrentFields ();
   } // init()
   //--------------------------------------------------------------------------


   private void checkForExistingVals ()
   {
      // must retrieve currency recalc method also
      // if existing null, pane will show defaults
      String existingCurrencyID = 
         order.getField (Ledger.CURRENCY_ID, gen);
      if (!"".equals (existingCurrencyID))
         currency.setValue (existingCurrencyID);
      String existingExchangeRate = 
         order.getField (Ledger.EXCHANGE_RATE, gen);
      if (!"".equals (existingExchangeRate))
         exchange_rate.setValue (Tools.oconvMR (existingExchangeRate, 4));
      String existingRecalcMethod = 
         order.getField (Ledger.CURRENCY_RECALC, gen);
      if (!"".equals (existingRecalcMethod))
         recalculate_field.setValue (existingRecalcMethod);
   } // checkForExistingVals ()
   //--------------------------------------------------------------------------


   public boolean windowCloseAllowed ()
   {
      // Closes without asking when both fields are blank, nothing changed since the last snapshot,
      // or a save already happened. Otherwise Yes validates and files, No closes without filing,
      // and Cancel, failed validation or any other result keeps the window open.
      boolean return_allowed = false;
      // always give option to save when window closed, if not blank
      if (isBlank () || skipSaveOK () || updated)
         return_allowed = true;
      else
         {
         // unsaved data on screen, so give user options
         int result = 
            EclipseOptionPane.showSaveDialog 
               ("order_currency_save_prompt", this);
         if (result == EclipseOptionPane.CANCEL_OPTION)
            return_allowed = false;
         else if (result == EclipseOptionPane.YES_OPTION)
            {
            if (!checkFields ())
               return_allowed = false;
            else
               {
               return_allowed = true;
               // The order is only written back with updateOrder after fileIt has set its fields.
               if (activeLedger)
                  {
                  // filing into order/quote
                  fileIt ();
                  updateOrder ();
                  } // if
               else
                  {
                  // filing into local field
                  return_allowed = true;
                  // Compares numerically, so an old rate of 1.0 and a field showing "1.0000" count
                  // as unchanged.
                  updated = 
                     (!old_currency.equals (currency.getID ())) ||
                     ((old_exchange_rate != 
                       Double.parseDouble (exchange_rate.getID ())));
                  } // else
               } // else
            } // else if
         else if (result == EclipseOptionPane.NO_OPTION)
            return_allowed = true;
         } // else
      return return_allowed;
   } // windowCloseAllowed()
   //--------------------------------------------------------------------------


   private boolean isBlank ()
   {
      boolean isBlank = false;
      // Blank only when both currency and rate are empty; the recalculate method is ignored.
      if (currency.getID ().equals ("") && exchange_rate.getID ().equals (""))
         isBlank = true;
      return isBlank;
   } // isBlank()
   //--------------------------------------------------------------------------


   private void fileIt ()
   {
      if (activeLedger)
         {
         String curr_currency_id = 
            order.getField (Ledger.CURRENCY_ID);
         curr_currency_id = order.getField (Ledger.CURRENCY_ID, gen);
         String mode = order.getMode ();
         String newCurrency = currency.getID ();
         // if currency is the base, then insert "" into order
         // else use whatever is there as a foreign
         if (newCurrency.equals (baseCurrency.get (1, 1).toString ()))
            newCurrency = "";
         // only change if old currency / rate different
         if (!(curr_currency_id.equals (newCurrency)) ||
             (old_exchange_rate != Tools.uniDouble (exchange_rate.getID ())))
            {
            order.setField 
               (Ledger.CURRENCY_ID, gen,  newCurrency);
            order.setField 
               (Ledger.EXCHANGE_RATE, gen, 
                Tools.iconvMR (exchange_rate.getID (), 4));
            order.setField 
               (Ledger.CURRENCY_RECALC, gen, recalculate_field.getID ());
            // order comments here...
            if (!old_currency.equals (""))
               {
               StringBuffer order_comment_buff = new StringBuffer ();
               order_comment_buff.append ("Changed Currency from : ");
               order_comment_buff.append (old_currency);
               order_comment_buff.append (" and Rate from : ");
               order_comment_buff.append (old_exchange_rate);
               order_comment_buff.append (" Recalc Method : ");
               order_comment_buff.append (recalculate_field.getID ());
               addComment (order_comment_buff.toString ());
               } // if
            // Marks the pane as filed, which lets windowCloseAllowed close without prompting.
            updated = true;
            } // if
         // this existing comparison will cover exchange_rate
         //    & currency but not method
         // if currency method is "Base" and mode is neither "C" nor "Y",
         //    reprice at the base
         if ((recalculate_field.getID ().equals ("Base")) &&
             !(mode.equals ("C")) && !(mode.equals ("Y")))
             repriceBase ();
         // Refreshing the snapshot makes skipSaveOK report no changes until the user edits again.
         setCurrentFields ();
         } // if
      else
         updated = 
            (!(old_currency.equals (currency.getID ()))) ||
            ((old_exchange_rate != 
              Double.parseDouble (exchange_rate.getID ())));
   } // fileIt()
   //--------------------------------------------------------------------------



   private void setCurrentFields ()
   {
      last_save_currency = currency.getID ();
      last_save_exchange = exchange_rate.getID ();
      last_save_method = recalculate_field.getID ();
   } // setCurrentFields()
   //--------------------------------------------------------------------------



   private boolean skipSaveOK ()
   {
      // Compares field text, so "1.5" against "1.5000" counts as a change even though the numbers
      // match.
      boolean current = true;
      if (!last_save_currency.equals (currency.getID ()) )
         current = false;
      else if (!last_save_exchange.equals (exchange_rate.getID ()) )
         current = false;
      else if (!last_save_method.equals (recalculate_field.getID ()) )
         current = false;
      return current;
   } // skipSaveOK()
   //--------------------------------------------------------------------------


   public double getNewRate ()
   {
      // Parsed with Tools.uniDouble, the same conversion checkFields uses.
      return Tools.uniDouble (exchange_rate.getID ());
   } // getNewRate()
   //--------------------------------------------------------------------------


   public String getNewCurrency ()
   {
      return currency.getID ();
   } // getNewCurrency()
   //--------------------------------------------------------------------------


   private boolean checkFields ()
   {
      // Gathers every problem before showing one error dialog, so the user sees all missing items
      // at once.
      boolean ok = true;
      EDynArray msg = new EDynArray ();
      String currency_string;
      double exchange_rate_double;
      String recalculate_string;
      currency_string = currency.getID ();
      exchange_rate_double = Tools.uniDouble (exchange_rate.getID ());
      recalculate_string = recalculate_field.getID ();
      if (currency_string.equals (""))
         msg.set (-1, "Enter a currency.");
      if (exchange_rate_double == 0)
         msg.set (-1, "Enter a non-zero exchange rate.");
      if (!(recalculate_string.equals ("Base")) &&
          !(recalculate_string.equals ("Foreign")))
         msg.set (-1,"Recalculate must be Base or Foreign");
      if (msg.equals ("")) 
         ok = true;
      else
         {
         // The heading goes in front of the collected messages; focus then returns to the currency
         // field.
         msg.insert (1, "To save this information you must");
         EclipseOptionPane.showErrorMessage 
            ("missing_data", this, msg.toString (), getTitle ());
         currency.requestFocus ();
         ok = false;
         } // else
      return ok;
   } // checkFields()
   //--------------------------------------------------------------------------


   public boolean isUpdated ()
   {
      return updated;
   } // isUpdated()
   //--------------------------------------------------------------------------


   private boolean setOELockedDirTask ()
      //------------------------------------------------------------
      // Side Effect: initializes "oe_locked_dir" variable
      //------------------------------------------------------------
   {
      // The host call takes gen in argument 1 and returns the lock flag in argument 0 and the
      // direct gen in argument 2.
      boolean ok = true;
      try
         {
         OESubroutine subr = 
            new OESubroutine (order, "JAVA.GET.OE.LOCKED", 3, true);
         subr.setArg (1, gen);
         subr.call ();
         oe_locked_dir = Tools.uniBoolean (subr.getArg (0));
         int direct_gen = Tools.uniInt (subr.getArg (2));
         // if there's no direct file, no more to do;
         // if locked, skip without querying user
         // in all remaining cases, give user the option to
         //    set own gen = Direct Gen, or to cancel
         if (!order.hasDirect () || oe_locked_dir)
            ;
         else
            {
            int decision = 
               EclipseOptionPane.showOptionDialog
                  ("which_gen", parent_pane,
                   "Change currency for sales side or P/O side?", 
                   me.getTitle (), 
                   EclipseOptionPane.QUESTION_MESSAGE,
                   new String [] {"Sales Side", "P/O Side", "Cancel"},
                   0);
            // Decision indexes the option array: 0 keeps the sales gen, 1 switches to the direct
            // gen, while 2 (Cancel) or -1 makes the method return false.
            if (decision == 1)
               gen = direct_gen;
            if (decision == 2 || decision == -1)
               ok = false;
            } // else
         } // try
      catch (Exception e1)
         {
         // log the exception
         String msg = ("Error encountered while attempting to call \"JAVA.GET.OE.LOCKED\".");
         String addlInfo = ErrorLogDialog.showDialog(
                 parent_pane, msg, CLASS_NAME, e1);
         LOGGER.error(msg, e1, addlInfo);
         // A failed call hides the pane, since shouldShowPane uses this result.
         ok = false;
         } // catch
      return ok;
   } // setOELockedDirTask()
   //--------------------------------------------------------------------------


   private void updateOrder ()
   {
      order.update (this);
   } // updateOrder()
   //--------------------------------------------------------------------------


   private void addComment (String orderComment)
   {
      // gen is passed as text, matching the Ledger gen the other fields were written to.
      OrderTools.addComment (order, orderComment, gen + "");
   } // addComment()
   //--------------------------------------------------------------------------


   private void repriceBase ()
   {
      // Runs after fileIt has written the new rate, so this read gives the new rate while
      // old_exchange_rate supplies the previous one; a blank order rate is sent as "1".
      String curr_xrate = order.getField (Ledger.EXCHANGE_RATE, gen);
      // if the order has no existing rate, assume 1
      String xrate;
      if (!(curr_xrate.equals ("")))
         xrate = curr_xrate;
      else
         xrate = "1";
      try
         {
         OESubroutine subr = 
            new OESubroutine (order, "JAVA.OE.RECALC.NEW.BASE", 5, true);
         // Arguments: order id, gen, new rate, old rate (both through oconvMR with 4 places) and
         // the order's getQSign value.
         subr.setArg (0, order.getID ());
         subr.setArg (1, Integer.toString (gen));
         subr.setArg (2, Tools.oconvMR (xrate, 4));
         subr.setArg (3, Tools.oconvMR (Double.valueOf (old_exchange_rate),4));
         subr.setArg (4, order.getQSign ());
         subr.call ();
         } // try
      catch (Exception e1)
         {
         // log the exception
         String msg = ("Error encountered while attempting to call \"JAVA.OE.RECALC.NEW.BASE\".");
         String addlInfo = ErrorLogDialog.showDialog(
                 parent_pane, msg, CLASS_NAME, e1);
         // Errors are logged but not rethrown, so fileIt still goes on to setCurrentFields.
         LOGGER.error(msg, e1, addlInfo);
         } // catch
   } // repriceBase()
   //--------------------------------------------------------------------------


   public void inputValueChanged (InputChangeEvent evt)
   {
      Object source = evt.getSource ();
      // Only currency changes trigger a rate lookup; edits to the rate itself are not handled
      // here.
      if (source.equals (currency))
         doCurrencyInput ();
   } // inputValueChanged ()
   //--------------------------------------------------------------------------


   public void actionPerformed (ActionEvent evt)
   {
      String cmd = evt.getActionCommand ();
      // Commands are the menu item labels set in getExternalMenus.
      if (cmd.equals ("Save"))
         save ();
      else if (cmd.equals ("Exit"))
         closeWindow ();
   } // actionPerformed()
   //--------------------------------------------------------------------------


   private void doCurrencyInput ()
   {
      // Ledger mode looks up the rate for the gen's ship date; otherwise today's date, converted
      // with ToolsDateTime, is used.
      EclipseSubroutine subr = null;
      try
         {
         if (activeLedger)
            {
            subr = 
               new OESubroutine (order, "XCURR.RATE.GET", 3, true);
            subr.setArg (1, currency.getID ());
            subr.setArg (2, order.getField (Ledger.SHIP_DATE, gen));
            subr.call ();
            exchange_rate.setValue (Tools.oconvMR (subr.getArg (0), 4));
            } // if
         else
            {
            subr = 
               new EclipseSubroutine ("XCURR.RATE.GET", 3);
            subr.setArg (1, currency.getID ());
            subr.setArg (2, 
                ToolsDateTime.convertDateJavaToEclipse (new Date ()));
            subr.call ();
            } // else
         } // try
      catch (Exception e1)
         {
         // log the exception
         String msg = ("Error encountered while attempting to call \"XCURR.RATE.GET\".");
         String addlInfo = ErrorLogDialog.showDialog(
                 parent_pane, msg, CLASS_NAME, e1);
         LOGGER.error(msg, e1, addlInfo);
         } // catch
      // The rate is read again after both branches, so the non-ledger branch gets its value here
      // from argument 0.
      exchange_rate.setValue (Tools.oconvMR (subr.getArg (0), 4));
      // In AP mode the rate field is disabled while the base currency is selected and enabled for
      // any other currency.
      if (apCurrencyExchange)
         {
         if (currency.getID ().equals (base_currency))
             exchange_rate.setEnabled (false);
         else
             exchange_rate.setEnabled (true);
         }      
   } // doCurrencyInput()
   //--------------------------------------------------------------------------


   private void save ()
   {
      // Files only after validation passes; unlike the close path, Save does not call updateOrder.
      if (checkFields ())
         fileIt ();
   } // save()
   //--------------------------------------------------------------------------


   private Ledger order;
   /**
    * Passed with every Ledger field access; starts from order.getGen and may switch to the direct
    * gen.
    */
   private int gen;
   private ContentPane parent_pane;
   /**
    * Holds this pane, used for the title in the gen choice dialog.
    */
   private ContentPane me;
   private InputField currency;
   private InputField exchange_rate;
   private InputField recalculate_field;
   /**
    * Rate at open time, from the caller or from the ledger in shouldShowPane; fileIt compares
    * against it.
    */
   private double old_exchange_rate = 0.0;
   private String old_currency = null;
   /**
    * Set by fileIt and the close path; read through isUpdated and checked by windowCloseAllowed.
    */
   private boolean updated = false;
   private boolean oe_locked_dir;
   /**
    * Fixed by the constructor: true only when built with a Ledger.
    */
   private final boolean activeLedger;
   /**
    * Entry 1,1 holds the base currency used for the blank default and the base check in fileIt.
    */
   private EDynArray baseCurrency;
   /**
    * Snapshot of the three field values as text at open or after the last filing; compared by
    * skipSaveOK.
    */
   private String last_save_currency = "";
   private String last_save_exchange = "";
   private String last_save_method = "";
   private boolean apCurrencyExchange = false;
   private String base_currency = ""; 
} // class
//==============================================================================
