/*
 * Lets the user pick a standard note or instruction from the list returned by the
 * JAVA.SEL.STANDARD.NOTES subroutine. The list is keyed by a control record chosen from the
 * customer/vendor code and the instruction/note code. The first overload merges the picked entry
 * into the order's shipping-instructions or notations field and saves the order. The second
 * returns the picked entry's text without touching any order. The third runs the first under an
 * edit level, lifting view-only mode when needed.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderFieldKey;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

public abstract class EntityComment
{
   /**
    * Values for cus_ven_type; no other value is accepted.
    */
   public static final int CUSTOMER = 0;
   public static final int VENDOR = 1;

   /**
    * Values for cmt_type; they differ from CUSTOMER and VENDOR, so swapping the two int arguments
    * lands in a default branch and throws IllegalArgumentException.
    */
   public static final int INSTRUCTION = 2;
   public static final int NOTE = 3;

   private static final String CLASS_NAME = EntityComment.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

   /**
    * Maps the two codes to a control record key and a target field, fetches the entries and shows
    * them in a menu dialog; a picked entry is merged into the field and saved through
    * order.update(c). Bad codes throw before any subroutine call, and an empty reply ends with an
    * error message and no change.
    */
   public static void getStandardComment(ContentPane c, Ledger order, int cus_ven_type, int cmt_type)
   {
      String ctrl_rec = "";
      EDynArray cmt;
      // Placeholder only; every branch that does not throw assigns the field again.
      OrderFieldKey field = Ledger.SHIPPING_INSTRUCTIONS;

      switch (cmt_type)
      {
         case INSTRUCTION:
            field = Ledger.SHIPPING_INSTRUCTIONS;
            switch (cus_ven_type)
            {
               case CUSTOMER:
                  ctrl_rec = "CUS.STD.INSTR";
                  break;
               case VENDOR:
                  ctrl_rec = "VEN.STD.INSTR";
                  break;
               default:
                  throw new IllegalArgumentException("Invalid Customer/Vendor type");
            }
            break;
         case NOTE:
            field = Ledger.LEDGER_NOTATIONS;
            switch (cus_ven_type)
            {
               case CUSTOMER:
                  ctrl_rec = "CUS.STD.NOTES";
                  break;
               case VENDOR:
                  ctrl_rec = "VEN.STD.NOTES";
                  break;
               default:
                  throw new IllegalArgumentException("Invalid Customer/Vendor type");
            }
            break;
         default:
            throw new IllegalArgumentException("Invalid Comment type");
      }

      // The current field content is read before the dialog opens; it is the value later merged
      // with the pick and written back.
      cmt = order.getEField(field);

      // Arg 0 carries the control record key in, and arg 1 holds the reply after the call.
      EclipseSubroutine subr = new EclipseSubroutine("JAVA.SEL.STANDARD.NOTES", 2);
      subr.setArg(0, ctrl_rec);

      // Stays null when the call throws, so the check below shows "No standard entries found"
      // instead of failing further on.
      EDynArray notes = null;
      try
      {
         subr.call();
         notes = new EDynArray(subr.getArg(1));
      }
      catch (Exception ex)
      {
         LOGGER.error("Failed to complete call to subroutine JAVA.SEL.STANDARD.NOTES",ex);
      }

      if (notes == null || notes.equals(""))
      {
         EclipseOptionPane.showErrorMessage("getStandardComment", c, "No standard entries found", "Standard Notes");
         return;
      }

      EDynArray ids = new EDynArray();
      EDynArray disps = new EDynArray();

      // Each value of attribute 1 is one entry whose first subvalue is the display text; for an
      // entry with subvalues "T","A","B" the ID becomes "A","B" and the display becomes "T".
      int ct = notes.dcount(1);
      for (int i=1; i<=ct; i++)
      {
         ids.set(1,i, notes.get(1,i));

         // Copy the whole entry as the ID, then drop its first subvalue,
         // which is the display text.
         ids.delete(1,i,1);

         disps.set(1,i, notes.get(1,i,1));
      }

      // Attribute 2 of the reply supplies the title, with "Standard Notes" as the fallback.
      String title = notes.toString(2);

      if( title == null || title.equals("") )
      {
         title = "Standard Notes";
      }

      // Instructions always get this fixed title, so attribute 2 only titles the notes list.
      if( cmt_type == INSTRUCTION )
      {
         title = "Standard Instructions";
      }

      MenuTableDialog dlg = new MenuTableDialog(c,title, null, disps, ids);
      dlg.setTableSize(200,170);
      dlg.showDialog();

      // Only a non-empty pick changes and saves the order; otherwise the order is left untouched.
      EDynArray new_note = new EDynArray( dlg.getSelectedID() );
      if ((new_note != null) && !new_note.toString().equals(""))
      {
         // The current text is trimmed before the emptiness test, so the trimmed content decides
         // between replacing and merging.
         cmt.setValue(Tools.trim(Tools.trim(cmt,(char) 0xfb,2)));
         new_note.change((char)0xfd,(char)0xfc);
         if (cmt.toString().equals(""))
         {
            cmt = new_note;
         }
         else
         {
            // With existing content, the pick is set into it at position -1 rather than replacing
            // it.
            cmt.set(1,1,-1,new_note);
         }
         order.setField(field,cmt);

         // Saves through the pane only after a pick, so a cancelled dialog never writes the order.
         order.update(c);
      }
      dlg = null;

   }

   /**
    * Uses the same lookup and dialog as the order overload but changes no order. Returns null when
    * no entries come back, "" when no row is chosen, and otherwise the full selected entry from
    * attribute 1.
    */
   public static String getStandardComment(ContentPane c, int cus_ven_type, int cmt_type)
   {
      String ctrl_rec = "";

      switch (cmt_type)
      {
         case INSTRUCTION:
            switch (cus_ven_type)
            {
               case CUSTOMER:
                  ctrl_rec = "CUS.STD.INSTR";
                  break;
               case VENDOR:
                  ctrl_rec = "VEN.STD.INSTR";
                  break;
               default:
                  throw new IllegalArgumentException("Invalid Customer/Vendor type");
            }
            break;
         case NOTE:
            switch (cus_ven_type)
            {
               case CUSTOMER:
                  ctrl_rec = "CUS.STD.NOTES";
                  break;
               case VENDOR:
                  ctrl_rec = "VEN.STD.NOTES";
                  break;
               default:
                  throw new IllegalArgumentException("Invalid Customer/Vendor type");
            }
            break;
         default:
            throw new IllegalArgumentException("Invalid Comment type");
      }

      EclipseSubroutine subr = new EclipseSubroutine("JAVA.SEL.STANDARD.NOTES", 2);
      subr.setArg(0, ctrl_rec);

      EDynArray notes = null;
      try
      {
         subr.call();
         notes = new EDynArray(subr.getArg(1));
      }
      catch(Exception ex)
      {
         LOGGER.error("Failed to complete call to subroutine JAVA.SEL.STANDARD.NOTES",ex);
      }

      if ( notes == null || notes.equals("") )
      {
         EclipseOptionPane.showErrorMessage("getStandardComment", c, "No standard entries found", "Standard Notes");
         return null;
      }
      else
      {
         EDynArray ids = new EDynArray();
         EDynArray disps = new EDynArray();

         int ct = notes.dcount(1);
         for (int i=1; i<=ct; i++)
         {
            // Here the ID is only subvalue 2, whereas the order overload keeps every subvalue
            // after the display text.
            ids.set(1,i, notes.get(1,i,2));
            disps.set(1,i, notes.get(1,i,1));
         }

         String title = notes.toString(2);

         // Both codes were already checked by the switch, so one of these four titles always
         // applies.
         if( title == null || title.trim().equals("") )
         {
            if( cus_ven_type == CUSTOMER && cmt_type == INSTRUCTION )
               title = "Standard Customer Instructions";
            else if( cus_ven_type == CUSTOMER && cmt_type == NOTE )
               title = "Standard Customer Notes";
            else if( cus_ven_type == VENDOR && cmt_type == INSTRUCTION )
               title = "Standard Vendor Instructions";
            else if( cus_ven_type == VENDOR && cmt_type == NOTE )
               title = "Standard Vendor Notes";
         }

         MenuTableDialog dlg = MenuTableDialog.create(c,title, null, disps, ids);

         // Height grows by 15 per counted ID line while ct is under 15, for example 4 lines give
         // 60; from 15 entries on it is fixed at 200.
         int line_ct = Tools.dcount(ids,(char)0xfd);
         if( ct<15 )
            dlg.setTableSize(250,line_ct*15);
         else
            dlg.setTableSize(250,200);

         dlg.showDialog();

         int pos = dlg.getSelectedRow();
         if ((pos < 0))
         {
            return "";
         }
         // The row index is 0-based and the entry index is 1-based, so row 0 returns value 1 of
         // attribute 1.
         return notes.toString( 1, (pos + 1));
      }
   }

   /**
    * editLevel 1 does nothing, and any level other than 1 or 2 edits directly. Level 2 turns
    * view-only off for the edit and then sets it back to true, whatever it was before.
    */
   public static void getStandardComment(ContentPane c, Ledger order, int cus_ven_type, int cmt_type, int editLevel)
   {
      if (editLevel == 1)
      {
         return;
      }
      if (editLevel == 2)
      {
         order.setViewOnly(false);
         getStandardComment(c, order, cus_ven_type, cmt_type);
         order.setViewOnly(true);
      }
      else
      {
         getStandardComment(c, order, cus_ven_type, cmt_type);
      }
   }
}
