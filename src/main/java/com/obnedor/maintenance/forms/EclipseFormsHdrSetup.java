/*
 * Maintains, per branch or for all branches at once, a server record of twenty Short/Long choices
 * kept under a control ID built from the branch. Choosing a branch drives the flow:
 * inputValueChanged releases the previous record's lock and saves pending edits against the
 * previous control ID, then setData fetches the new record and its lock owner and fills the
 * fields. Edits to any other field only set the shared changed flag. saveData, the Save button and
 * windowCloseAllowed consult that flag before writing through FORMS.HEADER.UPDATE. The lock state
 * in lockByUser decides both whether the form is editable and whether releaseLock deletes the
 * lock.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.locks.RecordUnlockException;
import com.obnedor.table.DefaultViewManager;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

public class EclipseFormsHdrSetup extends ContentPane
{
   private static final long serialVersionUID = 1L;

   /**
    * Apart from branch_input, each of these fields holds one Short/Long choice mapped to a fixed
    * position of the stored record, and saveData and setData use the same position for it.
    */
   protected InputField branch_input;
   protected InputField cut_input;
   protected InputField ack_input;
   protected InputField direct_input;
   protected InputField hazmat_input;
   protected InputField invoice_input;
   protected InputField order_input;
   protected InputField pick_input;
   protected InputField purchase_input;
   protected InputField quotation_input;
   protected InputField receiving_input;
   protected InputField request_input;
   protected InputField routing_input;
   protected InputField ship_input;
   protected InputField statement_input;
   protected InputField transfer_input;
   protected InputField transQuote_input;
   protected InputField transRegisterInput;
   protected InputField transShipper_input;
   protected InputField work_input;
   protected InputField yard_input;
   
  
   protected EDynArray tabledata;
  
   protected EButton cancel_button;
   
   protected DefaultViewManager view_manager;  
   private String validation_choices;
   
   protected EDynArray items;
   protected EDynArray items_array;
   protected EDynArray message;
   protected EDynArray item_del;
   protected EDynArray locData;
   protected int line;
   
   protected EButton save_button;
   /**
    * Empty means no other lock owner was reported for the loaded record, so it may be edited and
    * its lock later deleted; otherwise it holds the owner returned by the server, or UNKNOWN after
    * a failed fetch.
    */
   private String lockByUser = ""; 
   /**
    * Key of the loaded record, used by both server calls and by releaseLock; while
    * inputValueChanged saves and unlocks, it still names the record of the branch being left,
    * until setData replaces it.
    */
   private String controlID;
   /**
    * Null until the first branch is loaded; inputValueChanged reads non-null as a loaded record
    * whose lock may need releasing, and setData holds the record's values by position, 1 to 20.
    */
   private EDynArray oldControl = null;
   private EDynArray newControl = null;
   /**
    * Set by any edit to a choice field and cleared only after a successful update call; it decides
    * whether saveData writes anything and whether closing asks to save.
    */
   private boolean changed = false;
   
   protected static final Logger LOGGER = Logger.getLogger(EclipseFormsControlMaintenance.class);

   /**
    * Without the BRANCH.MAINT key an error is shown and the window closes at once; with a key
    * level below 2 the pane is marked view-only.
    */
   @Override
   public void frameOpened(EclipseFrameEvent evt)
   {
      //Check authorization
      if (! Authorization.checkKey("BRANCH.MAINT"))
      {
         EclipseOptionPane.showAuthorizationError(this);
         closeWindow(false);
         return;
      }
      
      //Check authorization feature level
      if (Authorization.getLevel("BRANCH.MAINT") < 2)
         setViewOnly(true);
      
   }
   
   /**
    * Builds the branch field and twenty choice fields, registering each choice field as a
    * view-only component so setViewOnly toggles them together, with this pane as change listener
    * so edits reach inputValueChanged.
    */
   @Override
   public void initContent()
   {
      InputPanel myPanel;
      myPanel = new InputPanel();
      setLayout(new BorderLayout());
     
      RowPanel panelOne = new RowPanel();  
      
      tabledata = new EDynArray("");
   
      // Labels and ids pair by position, Short with 0 and Long with 1, matching the value arrays
      // setData builds.
      validation_choices = "Short\u00fdLong";
      EDynArray validChoices = new EDynArray(validation_choices);
      EDynArray validation_ids = new EDynArray("0\u00fd1");
      
      // Unlike the choice fields, the branch field is left out of the view-only set, and its
      // changes trigger the record load in inputValueChanged.
      branch_input = new InputField("terr", new Validation("S:VERF.ALL.BRANCH.FORMS", ""), 20, true);
      branch_input.setAsInitialIDField(true);
      branch_input.addInputChangeListener(this);
      
      ack_input = new InputField("ack_input", new DataValidation(validation_ids, validChoices), 35, true);
      ack_input.setPreferredWidth(20);
      addViewOnlyComponent(ack_input);
      ack_input.addInputChangeListener(this);
      
      cut_input = new InputField("cut_input", new DataValidation(validation_ids, validChoices), 35, true);
      cut_input.setPreferredWidth(20);
      addViewOnlyComponent(cut_input);
      cut_input.addInputChangeListener(this);
      
      direct_input = new InputField("direct_input", new DataValidation(validation_ids, validChoices), 35, true);
      direct_input.setPreferredWidth(20);
      addViewOnlyComponent(direct_input);
      direct_input.addInputChangeListener(this);
      
      hazmat_input = new InputField("hazmat_input", new DataValidation(validation_ids, validChoices), 35, true);
      hazmat_input.setPreferredWidth(20);
      addViewOnlyComponent(hazmat_input);
      hazmat_input.addInputChangeListener(this);
      
      invoice_input = new InputField("invoice_input", new DataValidation(validation_ids, validChoices), 35, true);
      invoice_input.setPreferredWidth(20);
      addViewOnlyComponent(invoice_input);
      invoice_input.addInputChangeListener(this);
      
      order_input = new InputField("order_input", new DataValidation(validation_ids, validChoices), 35, true);
      order_input.setPreferredWidth(20);
      addViewOnlyComponent(order_input);
      order_input.addInputChangeListener(this);
      
      pick_input = new InputField("pick_input", new DataValidation(validation_ids, validChoices), 35, true);
      pick_input.setPreferredWidth(20);
      addViewOnlyComponent(pick_input);
      pick_input.addInputChangeListener(this);
      
      purchase_input = new InputField("purchase_input", new DataValidation(validation_ids, validChoices), 35, true);
      purchase_input.setPreferredWidth(20);
      addViewOnlyComponent(purchase_input);
      purchase_input.addInputChangeListener(this);
      
      quotation_input = new InputField("quotation_input", new DataValidation(validation_ids, validChoices), 35, true);
      quotation_input.setPreferredWidth(20);
      addViewOnlyComponent(quotation_input);
      quotation_input.addInputChangeListener(this);
      
      receiving_input = new InputField("receiving_input", new DataValidation(validation_ids, validChoices), 35, true);
      receiving_input.setPreferredWidth(20);
      addViewOnlyComponent(receiving_input);
      receiving_input.addInputChangeListener(this);
      
      request_input = new InputField("request_input", new DataValidation(validation_ids, validChoices), 35, true);
      request_input.setPreferredWidth(20);
      addViewOnlyComponent(request_input);
      request_input.addInputChangeListener(this);
      
      routing_input = new InputField("routing_input", new DataValidation(validation_ids, validChoices), 35, true);
      routing_input.setPreferredWidth(20);
      addViewOnlyComponent(routing_input);
      routing_input.addInputChangeListener(this);
      
      ship_input = new InputField("ship_input", new DataValidation(validation_ids, validChoices), 35, true);
      ship_input.setPreferredWidth(20);
      addViewOnlyComponent(ship_input);
      ship_input.addInputChangeListener(this);
      
      statement_input = new InputField("statement_input", new DataValidation(validation_ids, validChoices), 35, true);
      statement_input.setPreferredWidth(20);
      addViewOnlyComponent(statement_input);
      statement_input.addInputChangeListener(this);
      
      transfer_input = new InputField("transfer_input", new DataValidation(validation_ids, validChoices), 35, true);
      transfer_input.setPreferredWidth(20);
      addViewOnlyComponent(transfer_input);
      transfer_input.addInputChangeListener(this);
      
      transQuote_input = new InputField("transQuote_input", new DataValidation(validation_ids, validChoices), 35, true);
      transQuote_input.setPreferredWidth(20);
      addViewOnlyComponent(transQuote_input);
      transQuote_input.addInputChangeListener(this);
      
      transRegisterInput = new InputField("transRegisterInput", new DataValidation(validation_ids, validChoices), 35, true);
      transRegisterInput.setPreferredWidth(20);
      addViewOnlyComponent(transRegisterInput);
      transRegisterInput.addInputChangeListener(this);
      
      transShipper_input = new InputField("transShipper_input", new DataValidation(validation_ids, validChoices), 35, true);
      transShipper_input.setPreferredWidth(20);
      addViewOnlyComponent(transShipper_input);
      transShipper_input.addInputChangeListener(this);
      
      work_input = new InputField("work_input", new DataValidation(validation_ids, validChoices), 35, true);
      work_input.setPreferredWidth(20);
      addViewOnlyComponent(work_input);
      work_input.addInputChangeListener(this);
      
      yard_input = new InputField("yard_input", new DataValidation(validation_ids, validChoices), 35, true);
      yard_input.setPreferredWidth(20);
      addViewOnlyComponent(yard_input);
      yard_input.addInputChangeListener(this);
      
      // Cancel stays out of the view-only set that Save joins.
      cancel_button = new EButton("bCancel","Cancel");
      cancel_button.setMnemonic('P');
      cancel_button.addActionListener(this);

      save_button = new EButton("bSave", "Save");
      save_button.setMnemonic('P');
      save_button.addActionListener(this);
      addViewOnlyComponent(save_button);
      

      panelOne.add(save_button);
      panelOne.add(cancel_button);

      myPanel.add("Branch:", branch_input);
      myPanel.add("Acknowledgement:", ack_input);
      myPanel.add("Cut Ticket:",cut_input);
      myPanel.add("Direct Ship P/O:", direct_input);
      myPanel.add("Hazmat Shipper:", hazmat_input);
      myPanel.add("Invoice:", invoice_input);
      myPanel.add("Order Summary:", order_input);
      myPanel.add("Pick Ticket:", pick_input);
      myPanel.add("Purchase Order:", purchase_input);
      myPanel.add("Quotation (Bid):", quotation_input);
      myPanel.add("Receiving Register:", receiving_input);
      myPanel.add("Request for Quote:", request_input);
      myPanel.add("Routing Ticket:", routing_input);
      myPanel.add("Ship Ticket:", ship_input);
      myPanel.add("Statement:", statement_input);
      myPanel.add("Transfer:", transfer_input);
      myPanel.add("Transfer Quote:", transQuote_input);
      myPanel.add("Transfer Register:", transRegisterInput);
      myPanel.add("Transfer Shipper:", transShipper_input);
      myPanel.add("Work Ticket:", work_input);
      myPanel.add("Yard Ticket:", yard_input);
      myPanel.add(panelOne);
 
      add(myPanel, BorderLayout.CENTER);
    
      // The whole form starts view-only; setData decides editability once a branch is loaded and
      // its lock checked.
      setViewOnly(true);
      
      setTitle("Eclipse Forms Heading Control");
   }

  
   /**
    * The order matters: the lock release and the save use the controlID and field values of the
    * branch being left, so both must run before setData overwrites them. For example, switching
    * from branch 10 to branch 20 with edits saves to ECLIPSE.FORMS.HDR.SECTION~10 and then loads
    * ECLIPSE.FORMS.HDR.SECTION~20.
    */
   @Override
   public void inputValueChanged(InputChangeEvent event)
   {
      if (event.getSource().equals(branch_input))
      {   
          if (oldControl != null) //a record was loaded for the previous branch
              releaseLock();
          // Unsaved edits are written before the new record replaces them in the fields.
          if (changed)
              saveData();
          setData();
      }
      else
      {     
          // Any change to a non-branch field marks the form dirty, whether or not the value
          // differs from the stored one.
          changed = true;
      }
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if(e.getSource().equals(cancel_button))
      {
         closeWindow();
      } else if (e.getSource().equals(save_button))
      {
          saveData();
      }
   }
   
   /**
    * Packs the twenty choice ids into positions 1 to 20 and sends them with controlID to
    * FORMS.HEADER.UPDATE. The positions follow a fixed order, not the screen order: Transfer
    * Register is stored last at 20, although it is shown before Transfer Shipper. setData reads
    * the same positions back, so any change must be made in both methods.
    */
   private void saveData()
   {
       if (changed)
       {
           // Each stored value is read back by setData, where 1 selects Long and any other value
           // Short.
           newControl = new EDynArray();
           newControl.set(1, ack_input.getID());
           newControl.set(2, cut_input.getID());
           newControl.set(3, direct_input.getID());
           newControl.set(4, hazmat_input.getID());
           newControl.set(5, invoice_input.getID());
           newControl.set(6, order_input.getID());
           newControl.set(7, pick_input.getID());
           newControl.set(8, purchase_input.getID());
           newControl.set(9, quotation_input.getID());
           newControl.set(10, receiving_input.getID());
           newControl.set(11, request_input.getID());
           newControl.set(12, routing_input.getID());
           newControl.set(13, ship_input.getID());
           newControl.set(14, statement_input.getID());
           newControl.set(15, transfer_input.getID());
           newControl.set(16, transQuote_input.getID());
           newControl.set(17, transShipper_input.getID());
           newControl.set(18, work_input.getID());
           newControl.set(19, yard_input.getID());
           newControl.set(20, transRegisterInput.getID());
           
           
           EclipseSubroutine updateSubr = new EclipseSubroutine("FORMS.HEADER.UPDATE", 3);
           updateSubr.setArg(0,controlID);
           updateSubr.setArg(1, newControl);
   
           // On failure an error is shown and the method returns before clearing changed, so
           // callers can test changed to detect a failed save, as windowCloseAllowed does.
           try
           {
               updateSubr.call();
           } catch (SessionException e2)
           {
               EclipseOptionPane.showErrorMessage("Error", this, "Error calling PROD.LOCS.MAINT.DEL " + e2.getMessage());
               return;
           }  //end of updateSubr   

           // Runs only when the update call succeeded, so the dirty flag stays set after a
           // failure.
           save_button.setEnabled(true);
           changed = false;   
       }
   } //end of saveData
   
   /**
    * Builds the control ID from the selected branch, fetches the record and its lock owner through
    * FORMS.HEADER.GET, sets editability from the lock and then fills every choice field. For
    * branch 10 the ID is ECLIPSE.FORMS.HDR.SECTION~10, while ALL uses the bare
    * ECLIPSE.FORMS.HDR.SECTION as the shared default.
    */
   private void setData()
   {
       String br = branch_input.getID();
       // Reset to empty so that, if the fetch fails, the fields fall back to Short instead of
       // keeping the previous branch's values.
       oldControl = new EDynArray();
       controlID = "ECLIPSE.FORMS.HDR.SECTION~" + br;   
       
       // Value arrays in the id-then-label form the choice fields take: id 1 for Long and 0 for
       // Short.
       EDynArray strLong = new EDynArray();
       strLong.set(1,"1");
       strLong.set(2,"Long");
       
       EDynArray strShort = new EDynArray();
       strShort.set(1,"0");
       strShort.set(2,"Short");
       
       if (br.equals("ALL")) {
           controlID = "ECLIPSE.FORMS.HDR.SECTION";
           EclipseOptionPane.showWarningMessage("defaultMsg", this, "Default Setting for All Branches.");
       }
       
       // Argument 1 comes back with the record and argument 2 with the lock owner; an empty owner
       // is taken as no other user holding the record.
       EclipseSubroutine lockSubr = new EclipseSubroutine("FORMS.HEADER.GET", 3);
       lockSubr.setArg(0, controlID);
       try{
           lockSubr.call();
           // If the call fails, oldControl stays the empty array created above and lockByUser
           // is set so the record stays read-only and its lock is left alone.
           oldControl = new EDynArray(lockSubr.getArg(1));
           lockByUser = lockSubr.getArg(2);
       }catch(SessionException e2) {
           EclipseOptionPane.showErrorMessage("Error", this, "Error trying to lock record " + e2.getMessage());
           lockByUser = "UNKNOWN";
       }
       
       // The form is editable only when no other owner was reported; otherwise it is view-only,
       // and releaseLock will later leave the lock untouched.
       if (!lockByUser.equals("")) {
           EclipseOptionPane.showWarningMessage("readOnly", this, "Record is locked to a different user.");
           setViewOnly(true);
       } else {
           setViewOnly(false);
       }
       
       // A dcount of 0 means no stored record or a failed fetch, so every field defaults to Short.
       // Otherwise each position maps to Long only when it reads as 1; for example 1 gives Long,
       // while 0 or any other value gives Short.
       if (oldControl.dcount() != 0)
       {      
           ack_input.setValue(oldControl.toInt(1) == 1 ? strLong : strShort);
           cut_input.setValue(oldControl.toInt(2) == 1 ? strLong : strShort);
           direct_input.setValue(oldControl.toInt(3) == 1 ? strLong : strShort);
           hazmat_input.setValue(oldControl.toInt(4) == 1 ? strLong : strShort);
           invoice_input.setValue(oldControl.toInt(5) == 1 ? strLong : strShort);
           order_input.setValue(oldControl.toInt(6) == 1 ? strLong : strShort);
           pick_input.setValue(oldControl.toInt(7) == 1 ? strLong : strShort);
           purchase_input.setValue(oldControl.toInt(8) == 1 ? strLong : strShort);
           quotation_input.setValue(oldControl.toInt(9) == 1 ? strLong : strShort);
           receiving_input.setValue(oldControl.toInt(10) == 1 ? strLong : strShort);
           request_input.setValue(oldControl.toInt(11) == 1 ? strLong : strShort);
           routing_input.setValue(oldControl.toInt(12) == 1 ? strLong : strShort);
           ship_input.setValue(oldControl.toInt(13) == 1 ? strLong : strShort);
           statement_input.setValue(oldControl.toInt(14) == 1 ? strLong : strShort);
           transfer_input.setValue(oldControl.toInt(15) == 1 ? strLong : strShort);
           transQuote_input.setValue(oldControl.toInt(16) == 1 ? strLong : strShort);
           transShipper_input.setValue(oldControl.toInt(17) == 1 ? strLong : strShort);
           work_input.setValue(oldControl.toInt(18) == 1 ? strLong : strShort);
           yard_input.setValue(oldControl.toInt(19) == 1 ? strLong : strShort);
           transRegisterInput.setValue(oldControl.toInt(20) == 1 ? strLong : strShort);
       } 
       else 
       {
           ack_input.setValue(strShort);
           cut_input.setValue(strShort);
           direct_input.setValue(strShort);
           hazmat_input.setValue(strShort);
           invoice_input.setValue(strShort);
           order_input.setValue(strShort);
           pick_input.setValue(strShort);
           purchase_input.setValue(strShort);
           quotation_input.setValue(strShort);
           receiving_input.setValue(strShort);
           request_input.setValue(strShort);
           routing_input.setValue(strShort);
           ship_input.setValue(strShort);
           statement_input.setValue(strShort);
           transfer_input.setValue(strShort);
           transQuote_input.setValue(strShort);
           transShipper_input.setValue(strShort);
           work_input.setValue(strShort);
           yard_input.setValue(strShort);
           transRegisterInput.setValue(strShort);
       }
       // Focus goes to the first choice field, ready for editing.
       ack_input.requestFocus();
   } // end of setData
   
  /**
   * Asks before closing when there are unsaved edits. A result of 6 saves (a failed save keeps
   * the window open), 0 keeps the window open, and any other answer discards the edits. The
   * lock is released in every case where the close goes ahead.
   */
  @Override
  public boolean windowCloseAllowed()
  {
      int ans;

      // Without unsaved edits the window closes without a prompt, after releasing the lock.
      if (changed)
      {
          ans = EclipseOptionPane.showYesNoCancelDialog("confirmSave", this, "Changes have been made. Do you want to save the changes?");
          if (ans == EclipseOptionPane.YES_OPTION) {
              saveData();
              if (changed) //save failed, keep the window and the edits
                  return false;
          } else
              if (ans == EclipseOptionPane.CANCEL_OPTION)
                  return false;
      }
      
      // This is reached after a successful save, a No answer or no changes at all; releaseLock
      // itself skips deletion when another owner was reported.
      releaseLock();
      
      return true;
  }
 
  /**
   * Attempt to release a lock option on the record if one exists.
   */
  private void releaseLock()
  {
      // Only an empty lockByUser lets the lock be deleted, so a record held by another user, or of
      // unknown lock state after a failed fetch, keeps its lock.
      if (lockByUser.equals("")) {
          try {
              // Failures are only logged, so closing or switching branch goes on regardless.
              RecordLock.deleteRecordLock("CONTROL.BR", controlID);
          } catch (RecordUnlockException e) {
              LOGGER.error("Record lock handled error: ", e);
          }
      }
  }
}
