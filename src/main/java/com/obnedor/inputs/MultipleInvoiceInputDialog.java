/*
 * Lets the user enter several invoice IDs for customer cn in a multiple-input dialog. On opening,
 * getARItems asks a subroutine for the customer's AR IDs as of today and drops those starting with
 * "C", then the initial IDs are loaded and the save and recall buttons are hidden. The inner
 * InvoiceValidation checks each entry: help on an empty entry offers the whole loaded list, and a
 * typed ID is accepted when its AR record belongs to cn or to a customer whose parent is cn.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

public class MultipleInvoiceInputDialog extends MultipleInputDialog
{

   private static final long serialVersionUID = 1L;
   private String cn;
   private String cn_name;
   private EDynArray ar_ids;
   private EDynArray initial_ids;

   /**
    * Reads the outer dialog's ar_ids, cn and cn_name, so it depends on getARItems having run in
    * frameOpened.
    */
   class InvoiceValidation extends Validation
   {
      public boolean hasButton()
      {
         return true;
      }

      public int validate(InputField field, Object word, boolean help, String validation_mode)
      {
         if (word instanceof String)
            word = ((String)word).toUpperCase();
         // Starts as a failure and is set to 0 only on acceptance; every result of 1 fires invalid
         // data at the end.
         int val_result = 1;
         if (help && word.equals(""))
         {
            // An empty list leaves the result at 1, so help offers nothing.
            if (ar_ids.dcount(1) > 0)
            {
               fireAllData(field, ar_ids, ar_ids);
               val_result = 0;
            }
         }
         else
         {
            // Help with text in the field is neither looked up nor accepted.
            if (!help && !word.equals(""))
            {
               String ar_id = word.toString();
               try
               {
                  boolean valid_id = false;
                  EDynArray ar_rec = Tools.readRecord("AR", ar_id);
                  if (ar_rec != null && ar_rec.dcount() > 0)
                  {
                     String bill_to = ar_rec.toString(10, 1);
                     // Attribute 10 holds the bill-to ID, and a match on it or on attribute 15
                     // accepts the ID at once.
                     valid_id = bill_to.equals(cn) || ar_rec.toString(15, 1).equals(cn);     // Test if it is Invoice or Credit Memo for customer listed first.
                     if (!valid_id)     // Test if ar_id is for any other customer in the same parent company,
                     {
                        Entity bt_rec = new Entity(bill_to);
                        // The bill-to entity's parent is compared with cn, so invoices of child
                        // accounts are accepted too.
                        String parent_cn = bt_rec.getField(Entity.PARENT_ID).toString();
                        valid_id = parent_cn.equals(cn);
                     }
                  }
                  // Now do the error processing.
                  if (ar_id.charAt(0) == 'C')
                  {
                     // This test comes after the ownership check, so an ID starting with "C" is
                     // refused even when it belongs to cn; the field is non-empty here, so
                     // charAt(0) exists.
                     final String msg = "Cash Receipts not allowed";
                     // The error message is shown through an EclipseThreadWorker tied to the
                     // field's content pane.
                     new EclipseThreadWorker()
                     {
                        protected Void run()
                        {
                           EclipseOptionPane.showErrorMessage("InvoiceValidation", field.getContentPane(), msg);
                           return null;
                        }
                     }.runWithContentPane(field.getContentPane());
                     val_result = 1;
                  }
                  else if (valid_id)
                  {
                     fireAllData(field, ar_id, ar_id);
                     val_result = 0;
                  }
                  else
                  {
                     final String msg = ar_id + " is not a valid invoice for " + cn_name + ".";
                     new EclipseThreadWorker()
                     {
                        protected Void run()
                        {
                           EclipseOptionPane.showErrorMessage("InvoiceValidation", field.getContentPane(), msg);
                           return null;
                        }
                     }.runWithContentPane(field.getContentPane());
                     val_result = 1;
                  }
               }
               catch (Exception e)
               {
                  // A failed read is only logged, and the result stays 1, so the entry is marked
                  // invalid.
                  LOGGER.error("Failed to read AR record.", e);
               }
            }
         }
         if (val_result == 1)
            fireInvalidData(field);
         return val_result;
      }
   }

   public MultipleInvoiceInputDialog(String cn, String cn_name, EDynArray initial_ids)
   {
      super("MultipleInvoiceInputDialog", "Multiple Invoice Selection", null);
      InvoiceValidation invoiceValidation = new InvoiceValidation();
      setValidation(invoiceValidation);
      this.cn = cn;
      this.cn_name = cn_name;
      this.initial_ids = initial_ids;
   }

   public void frameOpened(EclipseFrameEvent evt)
   {
      // ar_ids is loaded first, so the list exists before the initial IDs are set and before the
      // parent's own opening steps run.
      getARItems();
      setData(initial_ids);
      super.frameOpened(evt);
      save_button.setVisible(false);
      recall_button.setVisible(false);
   }

   // Read the invoice id's for cn as of today.
   private void getARItems()
   {
      try
      {
         String today = ToolsDateTime.getHostDate();
         // Argument 0 is the customer, arguments 1 and 2 are today as both dates, 12 the user's
         // authorized branches and 15 "1"; the IDs are read back from argument 4.
         EclipseSubroutine subr = new EclipseSubroutine("JAVA.AR.PREV.LIST.PARENT", 18);
         subr.setArg(0, cn);
         subr.setArg(1, today);
         subr.setArg(2, today);
         subr.setArg(12, UserInformation.getField(Initials.AUTH_BRANCHES));
         subr.setArg(15, "1");
         subr.call();
         ar_ids = new EDynArray(subr.getArg(4)).lower(1);
         // Remove any ids starting with 'C' as they do not apply.
         int pos = ar_ids.dcount(1);
         // Walking backward means a deletion only shifts entries that have already been checked;
         // with three IDs where the second starts with "C", deleting it still leaves position 1 to
         // be checked next.
         while (pos > 0)
         {
            if (ar_ids.toString(1, pos).startsWith("C"))
               ar_ids.delete(1, pos);
            pos--;
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         // On failure the list is empty, so help on an empty entry shows nothing and the entry is
         // marked invalid.
         ar_ids = new EDynArray();
      }
   }


   private final static Logger LOGGER = Logger.getLogger(MultipleInvoiceInputDialog.class);
}
