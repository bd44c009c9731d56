/*
 * Edits the control record read from OE.RETURN.CHK.PRT.PICK, where attribute 1 is an on/off flag
 * and attribute 2 a list of print status IDs chosen from four fixed codes. buildUI creates both
 * fields and fills them from that record, showing each stored status with its display text. The
 * status field is enabled only while the flag is on; inputValueChanged keeps this in step and
 * clears the statuses when the flag is turned off, so the flag off is saved with no statuses.
 * saveImpl writes getNewRecord under controlID.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;

import javax.swing.JPanel;

/**
 * Screen for preventing returns of sales orders still on picking or not printed.
 */

public class PreventReturnNoPrinted extends ControlRecordEditor
{
   private InputField preventField;
   
   private InputField printStatusField;
   
   @Override
   protected JPanel buildUI()
   {
      InputPanel ip = new InputPanel();
   
      preventField = new InputField("preventField", new YNValidation(), 3, false);
      // Lets inputValueChanged enable or clear the status field as the flag changes.
      preventField.addInputChangeListener(this);
      
      EDynArray prtIDs = new EDynArray("P\u00fdQ\u00fdB\u00fdH");
      // The display strings at positions 1 to 4 line up with the IDs in prtIDs, so a position
      // found by locate in one indexes the other.
      EDynArray prtdisplayStrings = new EDynArray();
      prtdisplayStrings.set(1,1,"P - Detailed Invoice Preview Report");
      prtdisplayStrings.set(1,2,"Q - Invoice Preview Queue");
      prtdisplayStrings.set(1,3,"B - Batch Print");
      prtdisplayStrings.set(1,4,"H - Hold - No Batch Print");
      
      printStatusField = new InputField("printStatusField", new DataValidation(prtIDs,prtdisplayStrings), 50, true, "Specific Print Statuses", "FORCE.PRT.STS");
      
      ip.add("Prevent Sales Order be returned if still on picking or not printed", preventField);
      ip.add("Apply only on specific Print Statuses", printStatusField);
   
      EDynArray data = getOldRecord();
      
      EDynArray prtStatuses = new EDynArray();
      
      EDynArray currPrtStatuses = data.get(2);
      
      // Builds a two-row list, row 1 holding each stored status ID and row 2 its display text; an
      // ID that is not one of the four codes keeps its ID with no display text.
      int prtCt = currPrtStatuses.dcount(1);
      for(int i =1; i<=prtCt; i++)
      {
        prtStatuses.set(1,i,currPrtStatuses.get(1,i));
        int pos = Tools.locate(currPrtStatuses.get(1,i), prtIDs, 1, 1);
        if(pos > 0)
           prtStatuses.set(2,i,prtdisplayStrings.get(1,pos));   
      }
      
      printStatusField.setValue(prtStatuses);
      
      // When the flag is off, the statuses loaded above are discarded and the field disabled, the
      // same state inputValueChanged sets.
      if(data.get(1).toBoolean())
      {
         preventField.setValue("1", "Yes");
         printStatusField.setEnabled(true);
      }
      else
      {
         preventField.setValue("", "No");
         printStatusField.setEnabled(false);
         printStatusField.setValue("");
      }
      return ip;
   }

   @Override
   public EDynArray getNewRecord()
   {
      EDynArray newRec = new EDynArray();
      // write value for enabling entry, if it is set.
      if (!preventField.getID().isEmpty() && !preventField.getID().equals("0"))
      {
         // An empty ID and "0" both count as off, so for No attribute 1 is left empty.
         newRec.set(1, preventField.getID());
      }
      // write list of print statuses.
      newRec.set(2, printStatusField.getID());
      
      return newRec;
   }
   
   @Override
   public EDynArray getOldRecord()
   {
      // Used by buildUI to fill the fields and by saveData as the old record passed to
      // updateRecord.
      return Tools.readControlRecord("OE.RETURN.CHK.PRT.PICK");
   }

   /* (non-Javadoc)
    * @see com.obnedor.maintenance.control.ControlRecordEditor#saveImpl()
    */
   @Override
   protected int saveImpl()
   {
      // saveData returns true whatever updateRecord reports, so this returns 3 on each call.
      boolean saveResult = saveData();
      if (saveResult)
         return 3;
      else
         return 0;
   }
   
   @Override
   public void inputValueChanged(InputChangeEvent ev)
   {
      Object src = ev.getSource();

      if (src.equals(preventField))
      {
         // Same on/off test as getNewRecord, where empty or "0" means off.
         if (!preventField.getID().isEmpty() && !preventField.getID().equals("0"))
         {
            printStatusField.setEnabled(true);
         }
         else
         {
            printStatusField.setValue("");
            printStatusField.setEnabled(false);
         }
      }


   }
   
   private boolean saveData()
   {
      Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
      return true;
   }

}
