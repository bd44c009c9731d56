/*
 * Resolves what a user types into a pricing basis number for a matrix and fires that number with
 * its name. A single digit from 1 to 9 is used directly. Any other text is matched
 * case-insensitively against the price line's basis names plus custom bases, with a menu shown
 * when several remain. Price line bases keep their position, 1 to 20, while custom bases are
 * numbered from 21 by their position in the custom list.
 */
package com.obnedor.inputs;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.Matrix;
import com.obnedor.files.PriceLine;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.table.MenuTableDialog;

public class MatrixBasisValidation extends Validation
{
   /**
    * Must be set through the constructor or setMatrix before validate, which reads its price line
    * and mode.
    */
   protected Matrix matrix;

   public MatrixBasisValidation()
   {
      super("   ", "  ");
   }

   public MatrixBasisValidation(Matrix matrix)
   {
      super("  ", "  ");
      this.matrix = matrix;
   }

   public void setMatrix(Matrix mx)
   {
      this.matrix = mx;
   }

   public boolean hasButton()
   {
      return true;
   }

   public int validate(InputField field, Object value, boolean help,
                       String validation_mode)
   {
      SprcDataLevel sprcDataLevel = SprcDataLevel.getLevel();
      String word = value.toString();         // Not converted to upper case for matching strategy.
      EDynArray valid_cbasis = new EDynArray();
      EDynArray valid_basis = new EDynArray();
      EDynArray basis = new EDynArray(matrix.getPriceLine().getField(PriceLine.BASIS));

      int basis_number = 0;
      String selected = "";

      // For example "3" becomes basis 3 without any menu, but "12" goes through name matching
      // because only one-character input is taken as a number.
      if(word.length() == 1 && Tools.uniInt(word) > 0)
         basis_number = (Tools.uniInt(word));
      else
      {
         valid_cbasis.setValue("Landed Cost\u00fdAvg Landed");

         String vbasis = Tools.trim(matrix.getPriceLine().getField(PriceLine.BASIS), '\u00fd') + "\u00fd" + valid_cbasis.toString();
         valid_basis.setValue(vbasis);

         if(matrix.getMode().equals("S"))
         {
            // The empty slots place the custom names so that Landed Cost is 21, Avg Landed 22,
            // Order COGS 25 and Order Comm 28, and the optional Strgc List and Strgc Cost become
            // 29 and 30.
            String temp = valid_cbasis.toString() + "\u00fd\u00fd\u00fdOrder COGS\u00fd\u00fd\u00fdOrder Comm";
            String temp2 = valid_basis.toString() + "\u00fdOrder COGS\u00fdOrder Comm";
            // Strategic bases are added only above the SWITCH data level, and only when the price
            // line does not already hold "Strgc List".
            if(sprcDataLevel.compareTo(SprcDataLevel.SWITCH) > 0 && valid_basis.locate("Strgc List", 1, 1) < 0)
            {
               temp = temp + "\u00fdStrgc List\u00fdStrgc Cost";   // Adding to the displayed Basis.
               temp2 = temp2 + "\u00fdStrgc List\u00fdStrgc Cost";  // Adding to the valid_basis for matching.
            }
            valid_cbasis.setValue(temp);
            valid_basis.setValue(temp2);
         }

         // build the list to be used to select the basis
         int ct = valid_basis.dcount(1);
         EDynArray list = new EDynArray();
         // A substring match, so "cost" matches both "Landed Cost" and "Strgc Cost".
         for(int i = 1; i <= ct; i++)
            if(valid_basis.toString(1, i).toUpperCase().indexOf(word.toUpperCase()) >= 0)
               list.set(1, -1, valid_basis.toString(1, i));
         // With no match, or when help was pressed, every valid basis is offered.
         if(list.toString().equals("") || help)
            list.setValue(valid_basis.toString());
         // A single candidate is taken without a dialog; several candidates open the menu.
         if(list.dcount(1) <= 1)
            selected = list.toString(1, 1);
         else
         {
            list.set(1, -1, "                                                 ");
            MenuTableDialog mtd = new MenuTableDialog(field.getContentPane(), list, list);
            mtd.setSize(200, 500);
            mtd.setTitle("Select Basis");
            mtd.showDialog();
            selected = mtd.getSelectedID().trim();
         }

         // check to see if the selected value pulled from the help button is valid
         if(selected.equals(""))
         {
            fireInvalidData(field);
            return 1;
         }
         // A price line name keeps its position; otherwise a custom name is found and offset by
         // 20, so "Avg Landed" at position 2 gives 22.
         int pos = Tools.locate(selected, basis, 1, 0);
         if(pos <= 0)
         {
            pos = Tools.locate(selected, valid_cbasis, 1, 0);
            if(pos <= 0)
            {
               fireInvalidData(field);
               return 1;
            }
            else
               basis_number = pos + 20;
         }
         else
            basis_number = pos;
      }

      // check to see if the basis selected is a blank basis
      if(basis.toString(1, basis_number).equals("") && basis_number < 21)
      {
         // A price line slot with no name is rejected even when the user typed its number
         // directly.
         fireInvalidData(field);
         return 1;
      }

      // Numbers below 21 fire the price line name; higher numbers fire the custom name at number
      // minus 20.
      if(basis_number < 21)
         fireAllData(field, "" + basis_number, basis.toString(1, basis_number));
      else
         fireAllData(field, "" + basis_number, valid_cbasis.toString(1, basis_number - 20));

      return 0;
   }
}
