package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.pricing.BuyMatrixMaintenance;
import com.obnedor.maintenance.pricing.PriceMatrixMaintenance;
import com.obnedor.maintenance.pricing.SellMatrixMaintenance;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * The window class which copies the override pricing of an order into
 * the Price Matrix. The matrix may be Buy or Sell.
 * 
 * @see com.obnedor.maintenance.pricing.BuyMatrixMaintenance
 * @see com.obnedor.maintenance.pricing.SellMatrixMaintenance
 * @see com.obnedor.files.Ledger
 * @see com.obnedor.ContentPane
 */
public class OEPricingOverrideCopy extends ContentPane implements ActionListener, InputChangeListener {
   private Ledger order;
   private EMenu menus[];
   private DateInput date_field;
   private InputField copy_field;
   private InputField copy_type_field;
   private InputField overwrite_field;
   private InputField copy_select_field;
   private InputField cost_field;
   private InputField type_field;
   private NumberInput qty_field;
   private InputField qty_type_field;
   private InputField vendor_field;

   private boolean changed = false;
   private String basis = "";
   private String reason;
   private String effective;
   private static final String CLASS_NAME = OEPricingOverrideCopy.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

   /**
    * Constructor accepting the Ledger file as a parameter.
    * 
    * @param current_order The ledger file currently being edited 
    */
   public OEPricingOverrideCopy (Ledger current_order) {
      // The window may not close while the fields fail validation.
      setNoWindowCloseIfUnvalidated (true);
      order = current_order;
   }
   
   /**
    * Sets up the body of the display and instantiates the menu.
    */
   public void initContent () {
      createPanel ();
      createMenus ();
   }
   
   /**
    * The <code>frameOpened</code> method is over-ridden to load the
    * default expiration date on open.
    * 
    * @param evt The window event passed up from the underlying window
    */
   public void frameOpened (EclipseFrameEvent evt) {
      // The default expiration date and the effective date depend on the host date, so they load
      // on open rather than at construction.
      doGetData ();
   }
   
   /**
    * Adds the input fields to the input panel to create the body of 
    * the window.
    */
   private void createPanel () {
      setTitle ("Copy Override Pricing to Matrix - " + order.getID ());
      setLayout (new BorderLayout ());
      createInputFields ();
      InputPanel input_panel = new InputPanel ();
      input_panel.add ("Copy To Entity", copy_field);
      input_panel.add ("Select Override Types", copy_select_field);
      input_panel.add ("Force Matrix To", copy_type_field);
      input_panel.add ("Overwrite Existing", overwrite_field);
      input_panel.add ("Copy Costs", cost_field);
      input_panel.add ("Matrix Type", type_field);
      input_panel.add ("Expiration Date", date_field);
      input_panel.add ("Expiration Quantity", qty_field);
      input_panel.add ("Expiration Quantiy Type", qty_type_field);
      input_panel.add ("Vendor", vendor_field);  
      add (input_panel, "Center");
   }
   
   /**
    * The <code>createMenus</code> method is used to create the menu
    * items which appear in the menu for this window.  These include
    * begin, step by step, and exit.
    * 
    * @see #actionPerformed
    */
   private void createMenus () {
      menus = new EMenu [1];
      menus[0] = new EMenu ("File", 'F');
      menus[0].addItem ("Begin", KeyEvent.VK_B, KeyEvent.VK_B, this);
      menus[0].addItem ("Step By Step", KeyEvent.VK_S, KeyEvent.VK_S, this);
      menus[0].addSeparator ();
      menus[0].addItem ("Exit", KeyEvent.VK_F9, 0, this);
   }
   
   /**
    * The <code>createInputFields</code> method is used to create the input
    * fields displayed in the window. 
    * 
    * <p>All input fields and their respective validations are established here. 
    */
   private void createInputFields () {
      String entity_types;
      // Mode P orders copy to Remit-To or Ship-From; all other modes use Bill-to or Ship-To. The
      // leading comma allows an empty choice.
      if (order.getMode ().equals ("P"))
         entity_types = ",Remit-To,Ship-From";
      else entity_types = ",Bill-to,Ship-To";
      copy_field = new InputField ("Copy", new DataValidation (entity_types), 8, false);
      copy_select_field = new InputField ("Select", new DataValidation (",All,Dollar,Formula"), 8, false);
      copy_type_field = new InputField ("Type", new DataValidation (",As-Is,Dollar,Formula"), 8, false);
      overwrite_field = new InputField ("OverWrite", new YNValidation (), 3, false);    
      cost_field = new InputField ("Cost", new YNValidation (), 3, false);      
      String prc_branch = order.getField (Ledger.PRICE_BRANCH);
      type_field = new InputField ("Type", new Validation   
         ("S:VERF.MATRIX.CREATE.TYPE," + prc_branch ,"MCU"), 15, false);      
      date_field = new DateInput ("Date");
      date_field.setNullsAllowed (false);
      qty_field = new NumberInput ("Qty", 2, 2, true);
      qty_type_field = new InputField ("Qty Type", new DataValidation (",U,W,L,D"), 10, true);
      vendor_field = new InputField ("Vendor", new VendorValidation(), 35, true);
      
      copy_field.addInputChangeListener (this);
      copy_select_field.addInputChangeListener (this);      
      copy_type_field.addInputChangeListener (this);
      overwrite_field.addInputChangeListener (this);
      cost_field.addInputChangeListener (this);
      type_field.addInputChangeListener (this);
      date_field.addInputChangeListener (this);
      qty_field.addInputChangeListener (this); 
      qty_type_field.addInputChangeListener (this); 
      vendor_field.addInputChangeListener (this); 
      copy_field.setPreferredWidth (20);
      
      // The default Bill-To differs in case from the Bill-to option listed for validation.
      if (order.getMode ().equals ("P")) {
         copy_field.setValue ("Remit-To");            
      } else {
         copy_field.setValue ("Bill-To");         
      }
      copy_select_field.setValue ("All");
      copy_type_field.setValue ("As-Is");
      // Yes/No fields store 1 or 0 as the ID, with the word as display text.
      overwrite_field.setValue ("1", "Yes");    
      cost_field.setValue ("0", "No");
      type_field.setValue ("Default");    
   }
   
   /**
    * The <code>hasExternalMenus</code> method overrides the one from ContentPane 
    * and allows this window to use its own menu instead of the main 
    * menu from the Order Entry window.
    * 
    * @return <code>true</code> Always.
    */
   public boolean hasExternalMenus () {
      return true;
   }
   
   /**
    * This method must be defined to return the menu that should be
    * placed in the parent frame's menu bar.
    * 
    * @return The menu array containing a single menu
    */
   public Component[] getExternalMenus () {
      return menus;
   }

   /**
    * This method checks the user's authorization level for matrix maintenance
    * and asks for an authorization when the level is too low.
    * @param authKey is the label I am checking for authorization for.
    * @return boolean true if user authorized, false if user not authorized.
    */ 
   private boolean chekForAuth (String authKey) {
      int lvl = 0; 
      String msg = "";    
      // An empty key picks the matrix by order mode: mode P uses the Buy key, anything else the
      // Sell key.
      if (authKey.equals (""))
         if (order.getMode ().equals ("P"))
            authKey = "BMATRIX.MAINT";
         else
            authKey = "SMATRIX.MAINT";     
      // Buy maintenance requires level 2 and Sell level 4; any key other than the Buy one is held
      // to the Sell level.
      if (authKey.equals ("BMATRIX.MAINT")) {
         lvl = 2;
         msg = "Buy";
      } else {
         lvl = 4;
         msg = "Sell";
      }
      if (Authorization.getLevel (authKey) < lvl) {
         String authUser = Authorization.getAuthorization (this, 
            "Not Authorized to Create or Edit " + msg + " Matrix Cells .", authKey, lvl);
         // An empty authorizing user means the override was refused, and changed is cleared so no
         // reason prompt follows.
         if (authUser.equals ("")) {
            changed = false;
            return false;
         }
      }  
      return true;
   }
   /**
    * This method is called when menu items are selected.
    * 
    * @param evt The <code>ActionEvent</code> which triggered this call
    * @see #createMenus
    */
   public void actionPerformed (ActionEvent evt) {
      String cmd = evt.getActionCommand ();
      if (cmd.equals ("Begin")) {
         changed = true;
         boolean updateOk = chekForAuth ("");
         if (updateOk) 
            updateMatrixData (false);         
      } else if (cmd.equals ("Step By Step")) {
         changed = true;
         boolean updateOk = chekForAuth ("");
         if (updateOk) 
            updateMatrixData (true);  
      } else if (cmd.equals ("Exit"))
         closeWindow ();
   }   

   /**
    * This method is called when any of the fields in the panel with
    * listeners receive the input change event.
    * 
    * @param evt The event returned by the Input Field
    * @see #createInputFields
    */
   public void inputValueChanged (InputChangeEvent evt) {
      changed = true;
      // Host dates are compared as integers, so effective must already be loaded by doGetData; if
      // it failed there, parseInt throws here.
      if (evt.getSource ().equals (date_field)) {
         if (Integer.parseInt (date_field.getEclipseDate ()) < Integer.parseInt (effective)) {
            // The rejected date is replaced by the previous value rather than cleared, because the
            // field does not allow nulls.
            date_field.setID (evt.getOldID ());
            date_field.setDisplayString (evt.getOldDisplayString ());
            changed = false;
            String message = "Expire Date must be after today's date!";
            // The message dialog focuses the quantity type field, and the date field then takes
            // focus back.
            displayErrorMessage (message, qty_type_field);
            date_field.requestFocus ();
         }
      }
      if (evt.getSource ().equals (vendor_field)) {
         // Naming a vendor implies a Buy matrix cell, so Buy authorization is checked even on a
         // Sell order; refusal clears the vendor.
         if (!vendor_field.getID ().equals ("")) {
            boolean authOk = chekForAuth ("BMATRIX.MAINT");
            if (!authOk) {
               vendor_field.clearValue (); 
               changed = false;
            }
         }
      }      
   }
   
   public String getReturnValue () {
      return "";
   }   
   
   /**
    * 
    * This method copies the override pricing to the pricing matrix and,
    * when run step by step, opens each returned matrix cell in matrix
    * maintenance.
    * 
    */
   private void updateMatrixData (boolean show_matrix) {
      // A reason is asked for only while changed is true; Begin and Step By Step set it just
      // before the authorization check, so a failed check clears it and a declined authorization
      // never reaches here.
      if (changed)
        reason = getReason ();
      else reason = "";
      // Validation runs after the reason dialog, so a rejected quantity pairing still costs the
      // user a reason entry; basis is also set inside validInputData and must be filled before
      // argument 9 is built.
      if (!validInputData ()) return; 
      // The subroutine takes 18 slots; slot 15 is left unset because it is the output holding one
      // row per created matrix cell.
      try {
         OESubroutine subr = new OESubroutine (order, 
            "OE.PRICING.OVRD.COPY.UPD", 18);
         subr.setArg (0, order.getID ());
         subr.setArg (1, "" + order.getGen ());
         subr.setArg (2, "" + order.getQSign ());
         subr.setArg (3, copy_field.getID ());
         subr.setArg (4, type_field.getID ());
         // An empty string rather than "0" is passed when not stepping through cells.
         subr.setArg (5, show_matrix? "1" : "");
         subr.setArg (6, qty_type_field.getID ());
         subr.setArg (7, qty_field.getID ());
         subr.setArg (8, copy_type_field.getID ());
         subr.setArg (9, basis);
         subr.setArg (10, cost_field.getID ());
         subr.setArg (11, vendor_field.getID ());
         subr.setArg (12, copy_select_field.getID ());
         subr.setArg (13, date_field.getID ());
         // The effective date sent is the host date read when the window opened, not the chosen
         // expiration date.
         subr.setArg (14, effective);
         subr.setArg (16, overwrite_field.getID ());            
         subr.setArg (17, reason);   
         subr.call ();
         // Each row of the returned dynamic array describes one cell: position 2 the branch, 3 and
         // 4 the cell keys, 5 the effective date; position 1 is not read.
         EDynArray disp_info = new EDynArray (subr.getArg (15));
         if (show_matrix) {
            int cell_count = disp_info.dcount ();
            for (int i = 1; i <= cell_count; i++) {
               String with_br = disp_info.get (i, 2).toString ();            
               String cc = disp_info.get (i, 3).toString ();
               String pp = disp_info.get (i, 4).toString ();
               String eff_date = disp_info.get (i, 5).toString ();
               String mx_maint_br = with_br;
               // The DFLT branch is opened in maintenance with an empty branch, so a cell keyed
               // DFLT~A~B~20240101 opens as ~A~B~20240101.
               if (with_br.equals ("DFLT"))
                  mx_maint_br = "";
               PriceMatrixMaintenance mxmaint; 
               if (order.getMode ().equals ("P"))
                  mxmaint = new BuyMatrixMaintenance (mx_maint_br + "~" + cc + "~" 
                     + pp + "~" + eff_date, false);      
               else
                  mxmaint = new SellMatrixMaintenance (mx_maint_br + "~" + cc + "~" 
                     + pp + "~" + eff_date, false); 
               // Each maintenance dialog is shown modally, so cells open one at a time in the
               // order returned.
               EclipseWindowController.showDialog (this, mxmaint, true);
            }
         }
         // The window closes after a successful call in both modes; on an exception it stays open
         // and the failure is only logged.
         closeWindow ();
         
      } catch (Exception e) {
         LOGGER.error(
            "Failed to complete call to subroutine OE.PRICING.OVRD.COPY.UPD.", e);
      }
   }   
   
   /**
    * The <code>getReason</code> method displays a dialog box into which the 
    * user enters a reason for the change. An empty reason is returned
    * as "**".
    * 
    * @return The reason for the change.
    */
   protected String getReason () {
      StringBuffer change_reason = new StringBuffer ();
      EclipseOptionPane.showReasonForChangeDialog ("PriceOvrdReas", this, false, "", change_reason, EclipseOptionPane.OK_OPTION);
      // An empty reason is replaced with "**" so the update always receives a non-empty reason.
      if (change_reason.toString ().equals ("")) return "**";
      return change_reason.toString ();
   }
   
   /**
    * The <code>confirmExit</code> method prompts user to copy matrix 
    * data before exiting.
    * 
    * @return code The integer code for the button that was pressed. 
    */
   private int confirmExit () { 
      String message = "The matrix data has changed. Copy matrix before exiting?";
      return EclipseOptionPane.showYesNoCancelDialog ("Matrix Data Changed", this, message);
   }
   
   /**
    * The <code>validInputData</code> method performs preliminary checks on the 
    * input data before updating the database. 
    * 
    * @return <code>true</code> if a valid selection
    */
   private boolean validInputData () {                               
    // Quantity and quantity type must be given together; a quantity of zero counts as no quantity.
    if (!qty_type_field.getID ().equals ("") 
        && Tools.uniInt (qty_field.getID ()) == 0) {
         String message = "Expiration quantity is required with an expiration type matrix.";
         displayErrorMessage (message, qty_field);
         return false;
      }
      if (qty_type_field.getID ().equals ("") 
         && Tools.uniInt (qty_field.getID ()) != 0)  {    
         String message = "Expiration type is required with an expiration quantity matrix.";
         displayErrorMessage (message, qty_type_field);
         return false;
      }       
    // Only the Formula copy type asks for a global basis; for other types basis keeps its last
    // value, initially empty.
    if (copy_type_field.getID ().equals ("Formula")) 
       basis = EclipseOptionPane.showInputDialog ("Global Basis", this, 
          "Enter a global basis for the formula", new 
             Validation ("S:VERF.GLOBAL.BASIS,1,1",""), 10).toString (1, 1, 1);          
    return true;
   }  
    
   /**
    * The <code>displayErrorMessage</code> method displays a message in a
    * dialog box refuting user input.
    * 
    * @param error_message The text of the message.
    * @param focus_component The component to be focused upon exiting the dialog box.
    */
   private void displayErrorMessage (String error_message, Component focus_component) {
      EclipseOptionPane.showErrorMessage ("Error", this, error_message, getTitle ());
      focus_component.requestFocus ();
   }
   
   /**
    * The <code>doGetData</code> method reads the host date and loads the
    * default expiration date into the date field.
    */
   private void doGetData () {     
      try {
         effective = ToolsDateTime.getHostDate ();
         EclipseSubroutine subr = new EclipseSubroutine 
            ("OE.PRICING.OVRD.COPY.GET", 2);
         // Slot 1 sends the host date and slot 0 returns the default expiration date.
         subr.setArg (1, effective);
         subr.call (); 
         String dfltExpireDate = subr.getArg (0);
         // On a session error the date field keeps no default and effective may be unset.
         date_field.setID (dfltExpireDate); 
      } catch (SessionException e) { 
         String msg = "Error encountered initializing the expire date in OE.PRICING.OVRD.COPY.GET.";
         String addlInfo = ErrorLogDialog.showDialog (this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }    
   } 
}
