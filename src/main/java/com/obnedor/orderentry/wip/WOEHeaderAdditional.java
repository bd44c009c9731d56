/*
 * Shows and changes the exceptional-order flag of a work order ledger in a small dialog, and files
 * the change through the WOE.HEADER.ADDL.UPD subroutine. initContent builds the check box and
 * buttons and then loads the flag from the ledger. Toggling the box asks whether to copy the
 * change to other open generations, but only when one of them holds a different value, and the
 * answer is passed to the subroutine. OK files the change and closes only on success. Cancel
 * reloads the ledger value and closes. Closing with an unfiled change prompts to save.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderFieldKey;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.wip.dao.WipData;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class WOEHeaderAdditional extends ContentPane implements ActionListener, InputChangeListener
{
   private static final Logger LOGGER = Logger.getLogger(WOEHeaderAdditional.class);
   
   protected WipData wipData;
   protected EclipseCheckBox exceptional_order_field;
   protected boolean copy_exceptional_order;
   /**
    * Set by fileIt: true after the subroutine call returns and false when it throws; OK and the
    * close prompt keep the window open while it is false.
    */
   private boolean file_ok;

   public WOEHeaderAdditional(WipData wipData)
   {
      setNoWindowCloseIfUnvalidated(true);
      this.wipData = wipData;
   }

   public String getTitle()
   {
      return "WOE Additional Data";
   }

   public String getReturnValue()
   {
      return "";
   }

   public void actionPerformed(ActionEvent evt)
   {
      String cmd = evt.getActionCommand();

      if (cmd.equals("ok_button"))
      {
         fileIt();
         if (file_ok)
            closeWindow();
      }
      else if (cmd.equals("cancel_button"))
      {
         // Reloading the flag from the ledger before closing means the close check finds no
         // difference and does not prompt.
         setData();
         closeWindow();
      }
   }
   
   private boolean shouldCopyAll(ContentPane root, OrderFieldKey key, String value)
   {
      int gen_ct = wipData.getLedger().getNumGens();
      
      int current = wipData.getLedger().getGen();
      boolean ask = false;
      boolean copy = false;
      for(int gen=1; gen<=gen_ct; gen++)
      {
         String stat =
            wipData.getLedger().getEField(Ledger.ORDER_STATUS,gen).toString();
         // A generation counts only if it is not the current one, has no invoice ID, has a status
         // other than X or Y, and holds a different value for the key. For example, with three
         // gens, current gen 1, and gen 3 uninvoiced with flag 0 while the new value is 1, the
         // prompt appears.
         if( (gen != current) && 
            wipData.getLedger().getField(Ledger.INVOICE_ID,gen).equals("") &&
            ! stat.equals("X") && ! stat.equals("Y") && 
            ! wipData.getLedger().getField(key,gen).equals(value) )
         {
            ask = true;
         }
      }
      
      if(ask)
      {
         int ans = EclipseOptionPane.showConfirmDialog(
            "shouldCopyAll",root,
            "Copy Change to all Open Gens?",
            wipData.getLedger().getID(),
            EclipseOptionPane.YES_NO_OPTION,
            EclipseOptionPane.INFORMATION_MESSAGE);
         // 6 = yes
         if(ans == EclipseOptionPane.YES_OPTION)
         {
            copy = true;
         }
      }
      // Returns false when no such generation exists or the user answers anything but yes.
      return copy;
   }

   public void inputValueChanged(InputChangeEvent evt)
   {
      Object src = evt.getSource();
      String new_id = evt.getNewID();
      
      // The copy choice is recomputed on every toggle, so only the answer given for the latest
      // value is filed.
      if (src.equals(exceptional_order_field))
         copy_exceptional_order = shouldCopyAll(
            this,Ledger.EXCEPTIONAL_FLAG,new_id);
   }

   public boolean windowClosedAllowed()
   {
      // Both the check box and the ledger's stored flag go through Tools.uniBoolean, so only a
      // real change in the flag triggers the prompt.
      boolean new_exceptional_flag =
         Tools.uniBoolean(exceptional_order_field.getValue());
      boolean old_exceptional_flag =
         Tools.uniBoolean(wipData.getLedger().getField(Ledger.EXCEPTIONAL_FLAG));

      if (new_exceptional_flag != old_exceptional_flag)
      {
         int ans = EclipseOptionPane.showYesNoCancelDialog(
            "windowClosedAllowed",this,"Save changes before exiting?");
         // 0 = cancel, 6 = yes
         if (ans == EclipseOptionPane.CANCEL_OPTION)
         {
            return false;
         }
         else if (ans == EclipseOptionPane.YES_OPTION)
         {
            fileIt();
            // A failed save keeps the window open.
            if (!file_ok)
               return false;
         }
      }
      return true;
   }

   public void fileIt()
   {
      try
      {
         // Inputs: order ID, gen, new exceptional flag, copy-to-all-gens flag
         OESubroutine subr = new OESubroutine(wipData.getLedger(), "WOE.HEADER.ADDL.UPD",6);
         subr.setArg(0, wipData.getLedger().getID());
         subr.setArg(1, "" + wipData.getLedger().getGen());
         subr.setArg(2, exceptional_order_field.getValue());
         // The copy flag is sent as 1 or 0, from the answer given in shouldCopyAll.
         subr.setArg(3, (copy_exceptional_order ? "1" : "0"));
         subr.call();
         file_ok = true;
      }
      catch (Exception e)
      {
         // Any exception from creating or calling the subroutine leaves file_ok false, logs the
         // error and tells the user, so callers keep the window open.
         file_ok = false;
         LOGGER.error("Failed to complete call to subroutine WOE.HEADER.ADDL.UPD.", e);
         EclipseOptionPane.showErrorMessage("fileIt", this, "The change could not be saved.");
      }
   }

   public void initContent()
   {
      createContent();
      buildLayout();
      setData();
   }

   protected void setData()
   {
      // The ledger flag is normalised to 1 or 0 for the check box. The copy choice is cleared
      // because no toggle has happened yet.
      boolean exp = Tools.uniBoolean(wipData.getLedger().getField(Ledger.EXCEPTIONAL_FLAG));
      exceptional_order_field.setValue((exp ? "1" : "0"));
      copy_exceptional_order = false;
   }

   protected void createContent()
   {
      exceptional_order_field = new EclipseCheckBox("exceptionalOrder","",false);
      exceptional_order_field.setMnemonic('E');
      exceptional_order_field.addInputChangeListener(this);
      // A view-only ledger gets a disabled check box, and buildLayout leaves out the OK button, so
      // only Cancel remains.
      if (wipData.getLedger().isViewOnly())
         exceptional_order_field.setEnabled(false);
   }

   protected void buildLayout()
   {
      InputPanel panel = new InputPanel();
      panel.add("Exceptional Order",'E',exceptional_order_field);
      panel.setBorder(BorderFactory.createLoweredBevelBorder());
      
      EButton ok_button = new EButton("","OK");
      ok_button.setMnemonic('O');
      ok_button.setActionCommand("ok_button");
      ok_button.addActionListener(this);

      EButton cancel_button = new EButton("","Cancel");
      cancel_button.setMnemonic('C');
      cancel_button.setActionCommand("cancel_button");
      cancel_button.addActionListener(this);

      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
      if (! wipData.getLedger().isViewOnly())
         buttons.add(ok_button);
      
      buttons.add(cancel_button);
      
      setLayout(new BorderLayout());
      add(panel);
      add(buttons,BorderLayout.SOUTH);
   }

}
