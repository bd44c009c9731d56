/*
 * Branch monthly sales inquiry built on AbstractMonthlyInquiry: the constructor sets the window
 * title and the subroutine name used for display. The other methods supply the type dropdown, a
 * flag string derived from the chosen type, and five table columns. getMiscData reads type_array,
 * which only createTypeValidation fills.
 */
package com.obnedor.eis;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFontManager;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.Font;

public class MonthlySalesBranchInquiry extends AbstractMonthlyInquiry
{
   protected
   EDynArray sales_record,
             branch_list,
             type_array,
             date_list;
   protected int last_total_row = -1;

   public MonthlySalesBranchInquiry()
   {
      super();
      setTitle("Branch Manager Sales Inquiry");
      display_subroutine = "MONTHLY.SALES.BRANCH.GET";
   }
   
   @Override
   protected String getMiscData()
   {
      // The selected type's position in type_array (1 to 9) picks which of six flag slots are set
      // to "1"; for example, "Stock Sales" at position 3 sets slot 1.
      int pos= Tools.locate(type_field.getID(), type_array, 1, 1);
      String value = null;
      EDynArray array = new EDynArray();
      if(pos == 1)
      {
         value = "1,1,1,1,1,1";
      }
      else if(pos == 2)
      {
         value = "1,1";
      }
      else if(pos > 2 && pos < 6)
      {
         array.set(1, 1, pos - 2, "1");
      }
      else if(pos == 6)
      {
         // "Stock&Direct Returns" at position 6 sets slots 4 and 5, mirroring position 2, which
         // sets slots 1 and 2.
         value = ",,,1,1";
      }
      else if(pos > 6 && pos < 10)
      {
         // Positions 7 to 9 map to slots 4 to 6; for example, "Direct Returns" at 8 gives 8 - 3 =
         // 5.
         array.set(1, 1, pos - 3, "1");
      }
      else // invalid selection
      {
         // A type not found in the list is treated like "All" and sets all six slots.
         value = "1,1,1,1,1,1";
      }
      if(value != null)
      {
         return value.replace(',', '\u00fc');
      }
      return array.toString();
   }
   
   @Override
   protected Validation createTypeValidation()
   {
      String temp = "All,Stock&Direct Sales,Stock Sales,Direct Sales," + 
         "Misc Sales,Stock&Direct Returns,Stock Returns,Direct Returns,Misc Returns";
      // The order of this list sets the positions that getMiscData maps to flag slots, so
      // reordering it changes the flags sent.
      type_array = new EDynArray(temp.replace(',', '\u00fd'));
      return new DataValidation(type_array);
   }
   
   @Override
   protected EclipseTableColumn[] createTableColumns()
   {      
      // add mono-spaced font
      EclipseDisplayRenderer renderer = new EclipseDisplayRenderer();
      renderer.setFont(EclipseFontManager.getEclipseMonoSpacedFont().deriveFont(Font.PLAIN));
      EclipseTableColumn[] columns;
      columns = new EclipseTableColumn[5];
      columns[0] =  TableColumnFactory.createReadOnlyColumn("Month", renderer, false, 5);
      columns[1] =  TableColumnFactory.createNumberColumn("Sales", 0, 0, false, true, true, true, 10);
      columns[2] =  TableColumnFactory.createNumberColumn("Gross Profit", 0, 0, false, true, true, true, 10);
      columns[3] =  TableColumnFactory.createNumberColumn("GP%", 2, 0, false, true, true, true, 6);
      columns[4] =  TableColumnFactory.createNumberColumn("% Total Sales", 2, 0, false, true, true, true, 10);
      return columns;
   }
   
}
