/*
 * Shows an order's ship date and ship via so they can be changed and the order posted to a
 * manifest, with every server exchange going through one subroutine call keyed by an action name.
 * frameOpened fills the fields from the ledger and clears return_value. From then on, a ship-date
 * edit is checked with the server right away, with a follow-up confirm when needed. OK, or a save
 * accepted at close, sends the full update. Editing is enabled only when checkOrder passes and the
 * caller allowed it. return_value records how the dialog ended, so a later close check can tell
 * whether a save prompt is still due.
 */
package com.obnedor.orderentry.manifest;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.GLAuto;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerLog;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/*************************************************************************************************************
 * ReadyManifest.java
 *
 * Dialog that lists the current ship_date and ship_via for a given order. User
 * can select a new ship_date and ship_via
 *
 ***********************************************************************************************************/
 public class ReadyManifest extends ContentPane implements InputChangeListener, ActionListener
 {
   protected Ledger ledger;

   protected JLabel order_label, customer_label;
   protected DateInput ship_date_field;
   protected InputField ship_via_field, status_field;

   /**
    * Ship date and ship via as read from the ledger when the frame opened; updateManifest sends
    * them alongside the edited values.
    */
   protected String original_ship_date, original_ship_via;
   protected boolean allow_edit;

   /**
    * Empty string while the dialog is open and unsaved, then "Updated" or "Canceled"; it is null
    * until frameOpened runs.
    */
   protected String return_value;

   /**
    * Action keys passed as argument 2 of SOE.MANIFEST.READY.UPD: the first validates a date
    * change, the second applies it after confirmation, the third posts the whole manifest update.
    */
   protected static final String UPDATE_SHIP_DATE = "UPD.SHIP.DATE";
   protected static final String CHANGE_SHIP_DATE = "CHG.SHIP.DATE";
   protected static final String UPDATE           = "UPDATE";


 public ReadyManifest(Ledger ledger, boolean allow_edit)
   {
     super();

     this.ledger = ledger;
     this.allow_edit = allow_edit;
     setNoWindowCloseIfUnvalidated(true); // Will not allow ContentManager to close window programmatically
     // shouldShowPane applies the ledger's view-only flag again just before display.
     setViewOnly(ledger.isViewOnly());
   }


 public String getTitle()
   {
     return "Ready to Manifest";
   }


 public String getReturnValue()
   {
     return return_value;
   }


 public boolean windowCloseAllowed()
   {
     boolean closeWindow = true;

     // Note: We know that the window is not closing programmatically, only when
     //       user is closing. So if return_value is set, we should be okay to close.
     if (return_value.equals("")) // is ""
     {
       int ans = EclipseOptionPane.showSaveDialog(this);

       if (ans == EclipseOptionPane.OK_OPTION)
       {
         updateManifest();
       }
       else if (ans == EclipseOptionPane.CANCEL_OPTION)
       {
         closeWindow = false;
       }
     }

     return closeWindow;
   }


 public void actionPerformed(ActionEvent evt)
   {
     String cmd = evt.getActionCommand();

     if (cmd.equals("OK"))
     {
       updateManifest();
     }
     else if (cmd.equals("Cancel"))
     {
       // Setting return_value before closing makes a later windowCloseAllowed check find it
       // non-empty, so no save prompt appears.
       return_value = "Canceled";
       closeWindow();
     }
   }


 public void inputValueChanged(InputChangeEvent evt)
   {
     Object src = evt.getSource();
     String old_id = evt.getOldID();

     // Both fields register this listener, but only ship-date edits go to the server here; a
     // ship-via change is sent only by updateManifest.
     if (src.equals(ship_date_field))
     {
       updateShipDate(old_id);
     }
   }


 protected void updateShipDate(String old_date)
   {
     // update overwrites value with the server's reply, so after the call it holds any warning
     // text and no longer the date.
     EDynArray value = new EDynArray(ship_date_field.getID());
     String err_msg = update(UPDATE_SHIP_DATE, value);

     // On error the date field goes back to the value it had before the edit.
     if (!err_msg.equals("")) // ERROR
     {
       EclipseOptionPane.showErrorMessage("updateShipDate1", this, err_msg);
       ship_date_field.setDate( old_date );
       return;
     }

     // Warning text is shown as a yes/no question. Yes resends the same date under the change key
     // with a fresh array, because the first array now holds the warning. No restores the old
     // date.
     if ( !value.equals("") ) // Warning
     {
       int ans = EclipseOptionPane.showConfirmDialog( "updateShipDate2", this, value.toString(), getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.INFORMATION_MESSAGE );

       if (ans == EclipseOptionPane.YES_OPTION)
       {
         value = new EDynArray( ship_date_field.getID() );
         err_msg = update(CHANGE_SHIP_DATE, value);

         if (!err_msg.equals("")) // ERROR
         {
           EclipseOptionPane.showErrorMessage("updateShipDate1", this, err_msg);
           ship_date_field.setDate( old_date );
         }
       }
       else
       {
         ship_date_field.setDate(old_date);
       }
     }
   }


 protected void updateManifest()
   {
     // Builds one attribute with five values: edit flag as "1"/"0", new ship via, original ship
     // via, new ship date, original ship date.
     EDynArray value = new EDynArray();
     value.set( 1, 1, allow_edit ? "1" : "0" );
     value.set( 1, 2, ship_via_field.getID() );
     value.set( 1, 3, original_ship_via );
     value.set( 1, 4, ship_date_field.getEclipseDate() );
     value.set( 1, 5, original_ship_date );

     String err = update(UPDATE, value);

     if (!err.equals("")) // ERROR
     {
       String message = err + "\u00fd" + "Could not post " + ledger.getID() + " to manifest";
       EclipseOptionPane.showErrorMessage("updateManifest1", this, message);
     }
     else if (!value.equals("")) // Warning
     {
       EclipseOptionPane.showConfirmDialog( "updateManifest2", this, value, getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE );
     }

     // The window closes with return_value "Updated" whether the call reported an error, a warning
     // or nothing.
     return_value = "Updated";
     closeWindow();
   }


 protected String update(String key, EDynArray value)
   {
     try // Framework code that makes the RPC call
     {
       // Arguments 0–2 are order ID, generation as a string and the action key. Argument 3 carries
       // value in both directions, and argument 4 returns the error text, empty on success.
       OESubroutine subr = new OESubroutine(ledger, "SOE.MANIFEST.READY.UPD", 5);
       subr.setArg(0, ledger.getID());
       subr.setArg(1, ledger.getGen() + "");
       subr.setArg(2, key);
       subr.setArg(3, value);
       subr.call();
       value.setValue(subr.getArg(3));

       return subr.getArg(4);
     }
     catch (Exception e)
     {
       String msg = "Failed to complete call to subroutine SOE.MANIFEST.READY.UPD.";
       // On a failed call the error dialog and log are shown. value is cleared and an empty error
       // string is returned, so callers take neither their error nor their warning branch.
       String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
       LOGGER.error(msg, e, addlInfo); //framework code for logging exception
       value.setValue("");

       return "";
     }
   }


 public void frameOpened(EclipseFrameEvent evt)
   {
     initDisplay();
     // Cleared after the display is filled, which marks the dialog as open and unsaved for
     // windowCloseAllowed.
     return_value = "";
   }


 protected void initDisplay()
   {
     String bt_id = ledger.getField(Ledger.DOLLAR_ENTITY);
     // Reads attribute 1, value 1 of the ENTITY record for the ledger's entity; a null result
     // leaves the customer name blank.
     EDynArray result = Tools.readRecord("ENTITY", bt_id, 1, 1);
     String customer_name = ((result == null) ? "" : result.toString());

     order_label.setText(ledger.getARID());
     customer_label.setText(customer_name);
     status_field.setValue("MANIFEST"); // static value

     original_ship_date = ledger.getField(Ledger.SHIP_DATE);
     original_ship_via = ledger.getField(Ledger.SHIP_VIA);

     ship_date_field.setDate(original_ship_date);
     ship_via_field.setValue(original_ship_via);
   }


 public boolean shouldShowPane(ContentPane content_parent)
   {
     String invn = ledger.getField(Ledger.INVOICE_ID);

     // A ledger with no invoice ID needs an explicit yes before the pane opens; No or closing the
     // prompt cancels it.
     if (invn.equals(""))
     {
       String message = "You are about to put an open gen on a manifest!  Continue?";
       int ans = EclipseOptionPane.showConfirmDialog("shouldShowPane", content_parent, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);

       if ((ans == EclipseOptionPane.NO_OPTION) || (ans == EclipseOptionPane.CLOSED_OPTION))
       {
         return false;
       }
     }

     setViewOnly(ledger.isViewOnly());
     return true;
   }


 /************************************************************************************************************
  * This method checks the privilege level and
  * denies entry depending on the privilege level.
  *
  ************************************************************************************************************/
 public boolean checkOrder()
 {
    String invn = ledger.getField(Ledger.INVOICE_ID);

    // Orders with no invoice ID skip every check below and stay editable.
    if (invn.equals("")) return true;

    if (!GLAuto.checkGLPost(ledger.getField(Ledger.GL_DATE), ledger.getID())) return false;

    // return with false if it fails authorized branches test
    String stock_branch = ledger.getField(Ledger.STOCK_BRANCH);
    EDynArray auth_branches = UserInformation.getField(Initials.AUTH_BRANCHES);

    // The stock branch must be among the user's authorised branches; a negative position means it
    // was not found.
    int pos = Tools.locate(stock_branch, auth_branches, 1, 1);

    if (pos<0) return false;

    // Deal only with Invoiced Orders
    String status = ledger.getField(Ledger.ORDER_STATUS);

    if (status.equals("I"))
    {
      int gen = ledger.getGen();
      LedgerLog ledger_log = new LedgerLog(ledger.getID());
      // Reads attribute 9, value gen of the ledger log as the status of this generation; only "N"
      // triggers the privilege checks.
      String stat = ledger_log.getField(9).get(1, gen).toString();

      // Determine if Order is Closed
      if (stat.equals("N"))
      {
        // Find Level of Privilege
        if (!Authorization.checkKey("OE.CLOSED.ORDER.EDIT")) return false;
        int lvl = Authorization.getLevel("OE.CLOSED.ORDER.EDIT");

        // Determine Privilege
        if (lvl < 2)
        {
          // Check print log
          EDynArray print_log = ledger_log.getField(1);
          if (Tools.locate("I", print_log, 1, gen, 1) > 0) return false;
          if (Tools.locate("E810", print_log, 1, gen, 1) > 0) return false;
          if (Tools.locate("PI", print_log, 1, gen, 1) > 0) return false;
        }
      }
    }

    return true;
  }



 public void initContent()
   {
     createContent();
     buildLayout();
   }


 //
 // PRIVATE/PROTECTED
 //

 protected void buildLayout()
   {
     JLabel temp_order = new JLabel("Order ID:");
     JLabel temp_cus = new JLabel("Customer:");

     InputPanel panel = new InputPanel();
     panel.add(temp_order, order_label);
     panel.add(temp_cus, customer_label);
     panel.addSeparator();
     panel.add("Ship Date", ship_date_field);
     panel.add("Ship Via", ship_via_field);
     panel.add("Status", status_field);

     JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
     EButton ok_button = new EButton("", "OK");
     EButton cancel_button = new EButton("", "Cancel");

     ok_button.setActionCommand("OK");
     ok_button.setMnemonic('O');
     ok_button.addActionListener(this);

     cancel_button.setActionCommand("Cancel");
     cancel_button.setMnemonic('C');
     cancel_button.addActionListener(this);

     buttons.add(ok_button);
     // The OK button is always present; Cancel is added only when the pane is editable.
     if (!isViewOnly()) buttons.add(cancel_button);

     setLayout(new BorderLayout());
     add(panel, BorderLayout.CENTER);
     add(buttons, BorderLayout.SOUTH);
   }


 protected void createContent()
   {
     order_label       = new JLabel();
     customer_label    = new JLabel();
     ship_date_field   = new DateInput( "shipDate" );
     ship_via_field    = new InputField( "shipVia", new ControlValidation("SHIP.VIAS"), -1, false );
     status_field      = new InputField( "readyManifestStatus", null, -1, true);


     order_label.setForeground(Color.blue);
     customer_label.setForeground(Color.blue);
     ship_date_field.setPreferredWidth(10);


     // checkOrder runs here at build time, so its privilege result fixes editability for the life
     // of the pane.
     if (checkOrder() && allow_edit)
     {
       addViewOnlyComponent(ship_date_field);
       addViewOnlyComponent(ship_via_field);

       ship_date_field.addInputChangeListener(this);
       ship_via_field.addInputChangeListener(this);
     }
     else
     {
       ship_date_field.setEditable( false );
       ship_via_field.setEditable( false );
     }

     status_field.setEditable( false );
   }

  /** The class name for this class. Used for logging. */
  private static final String CLASS_NAME = ReadyManifest.class.getName();
  /** The log for this class. */
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

} // end of class declaration
