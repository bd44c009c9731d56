package com.obnedor.userdefined;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.table.EclipseCheckBoxRenderer;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

// Objects of this class represent a template selection dialog/Input screen

public class TemplateSelectionDialog extends MenuTableDialog
{
   private static final long serialVersionUID = 1L;


   public TemplateSelectionDialog(ContentPane parent, String screen_id) 
   {
      // Two columns: the template name and whether it is configured.
      super(parent, "Toolbar Template", 
            new EDynArray("Template Name\u00fdConfigured"),
            new EDynArray(),
            new EDynArray());

      screen_setting_id = screen_id;
      this.parent = parent;

   } // Constructor


   @Override
   public void initContent()
   {
      getData();
   }


   public void getData() 
   {
      EclipseSubroutine sub = new EclipseSubroutine("UT.GET.TEMPLATE",2);
      sub.setArg(0, screen_setting_id);

      try
      {
         sub.call();
         EDynArray data = new EDynArray(sub.getArg(1));

         // Remove "blanks"/removed templates from the data
         data = pruneBlanks(data);

         template_data.setValue(data);

         EDynArray disp_data = new EDynArray();
         EDynArray ids = new EDynArray();

         // Cleared first so a failed call leaves no ids from an earlier load.
         template_ids.setValue("");

         int ct = data.dcount();

         for (int i = 1; i <= ct; i++)
         {
            disp_data.set(1, i, template_data.get(i,1).toString() + 
                  '\u00fc' + template_data.get(i,2).toString());

            ids.set(1, i, template_data.get(i,1));
         }

         template_ids.setValue(ids);
         // The create-new row is inserted at position 1 in both lists after template_ids is set,
         // so it never appears in template_ids and the stored ids stay aligned with template_data.
         disp_data.insert(1, 1, "** CREATE NEW TEMPLATE **");
         ids.insert(1,1, "** CREATE NEW TEMPLATE **");
         table.setData(ids, disp_data);
         table.getColumnModel().getColumn(1).setCellRenderer(new EclipseCheckBoxRenderer() {

            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                  boolean hasFocus, int row, int col)
            {
               // Row 0 is the inserted create-new row.
               if (row == 0 && col == 1)
                  // Don't show a checkbox on NEW
                  return new JLabel();
               return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            }
         });

      } 
      catch (Exception ex) 
      {
         LOGGER.error("Failed to complete call to subroutine UT.GET.TEMPLATE.", ex);
      }
   } // getData


   // Prunes blanks/removed templates from an edynarray

   private EDynArray pruneBlanks(EDynArray dataIn) 
   {
      EDynArray dataOut = new EDynArray();

      int ct = dataIn.dcount();

      // Remove Removed items
      int toIdx = 1;

      for (int i = 1; i <= ct; i++) 
      {
         
         // Items whose second attribute is false are dropped; kept items are renumbered from 1
         // with no gaps.
         boolean haveData = dataIn.toBoolean(i, 2); 

         if (haveData) 
         {
            dataOut.set(toIdx++, dataIn.get(i));
         }
      }
      return dataOut;

   } // pruneBlanks


   // Method "getSelectedTemplateData" returns the selected template's data EDynArray

   public EDynArray getSelectedTemplateData() 
   {
      String id = getSelectedID();

      if (id.equals(""))
         return null; // No selection
      // Selecting the create-new row prompts for a new id until an unused one is entered or the
      // prompt is left empty.
      if (id.indexOf("CREATE NEW TEMPLATE") >= 0) 
      {
         boolean exists = true;
         String sel_id = "";

         while (exists) 
         {
            EDynArray new_id = EclipseOptionPane.showInputDialog("new template id", parent, "Enter New Template ID", sel_id, 20);
            // Ids are upper-cased before the lookup.
            sel_id = new_id.toString(1, 1, 1).toUpperCase();

            if (sel_id.equals("")) 
               return null; // Didn't pick an ID

            int pos = Tools.locate(sel_id, template_ids, 1, 0);
            
            if (pos > 0) 
            {
               EclipseOptionPane.showErrorMessage("exists", parent, sel_id + " Already Exists!");
               continue;
            }
            else 
            {
               exists = false; // Breaks out of our "while" sequence
            }

            // Add ID to list and a new data element on the end
            template_ids.set(1, -1, sel_id);
            // Appends a new item holding only the id, so the locate below finds it and returns
            // this item.
            template_data.set(-1, sel_id);
         }

         // Return the data from our new entry
         id = sel_id;
      }

      // Get the data that corresponds to our selected template
      int pos = Tools.locate(id, template_ids, 1, 0);
      // Zero or less means the id is not in template_ids.
      if (pos <= 0)
         return null;
      return template_data.get(pos);

   } // getSelectedTemplateData


   // Method "getTemplateIDs" gets the ID list

   public EDynArray getTemplateIDs() 
   {
      return template_ids;
   } // getTemplateIDs

   
   public EDynArray getTemplateData() 
   {
      return template_data;
   } // getTemplateData

      
   private EDynArray template_data = new EDynArray();        // Results saved here for easy access
   private String screen_setting_id;
   private ContentPane parent;
   private EDynArray template_ids = new EDynArray();

   private static final Logger LOGGER = Logger.getLogger(TemplateSelectionDialog.class);
}
