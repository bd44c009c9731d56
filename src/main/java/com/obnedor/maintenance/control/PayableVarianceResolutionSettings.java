/*
 * Edits a two-field control record: field 1 is a yes/no flag and field 2 an ID picked from the
 * reason list in the PVR.RES.REASONS control record, whose attribute 1 holds the IDs and attribute
 * 2 their display text. buildUI must read that list before calling loadData, since loadData looks
 * the stored ID up in it to find the text to show. saveImpl writes the two field IDs back under
 * controlID.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.YNValidation;

import javax.swing.JPanel;

public class PayableVarianceResolutionSettings extends ControlRecordEditor
{

   private InputField enableRI;

   private InputField defaultResReason;

   private EDynArray oldRec;

   private EDynArray newRec;

   private EDynArray idList;

   private EDynArray displayList;

   /*
    * (non-Javadoc)
    * 
    * @see ContentPane#buildUI()
    */
   protected JPanel buildUI()
   {
      InputPanel panel = new InputPanel();

      enableRI = new InputField("enableRI", new YNValidation(), 3, false);
      enableRI.setPreferredWidth(3);
      panel.add("Enable Receiving Issue Variance", enableRI);

      EDynArray recordData = Tools.readControlRecord("PVR.RES.REASONS");
      idList = recordData.get(1);
      displayList = recordData.get(2);
      defaultResReason = new InputField("defaultResReason", new DataValidation(idList, displayList), 55, true);
      defaultResReason.setPreferredWidth(25);
      panel.add("Resolution Reason for Resolved Variances because of Receiving Issues", defaultResReason);

      loadData();
      return panel;
   }

   public EDynArray getNewRecord()
   {
      newRec = new EDynArray();
      newRec.set(1, enableRI.getID());
      newRec.set(2, defaultResReason.getID());
      return newRec;
   }

   protected int saveImpl()
   {
      Tools.updateRecord(this, controlID, getNewRecord(), getOldRecord(), false, "", "CONTROL", false, true);
      return 3;
   }

   private void loadData()
   {
      oldRec = Tools.readControlRecord(controlID);
      // The stored value is kept as the ID; only an exact "1" shows Yes, so an empty or any other
      // value shows No.
      enableRI.setValue(oldRec.get(1).toString(), oldRec.get(1).toString().equals("1") ? "Yes" : "No");
      // Locate gives the stored reason's position in the ID list, which also indexes its display
      // text; an ID not in the list leaves the field unset.
      int pos = Tools.locate(oldRec.get(2), idList, 1, 1);
      if (pos > 0)
         defaultResReason.setValue(oldRec.get(2).toString(), displayList.get(1, pos).toString());
   }

}
