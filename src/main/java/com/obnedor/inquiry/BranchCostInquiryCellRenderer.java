/*
 * Renders the Reference column of the cost inquiry table. Each cell value is parsed into reference
 * text and a flag; the text replaces the base renderer's label, and paint adds a red bold asterisk
 * near the right edge when the flag is set. The flag is kept in a field, so paint relies on
 * getTableCellRendererComponent having just run for the same cell.
 */
package com.obnedor.inquiry;

import com.obnedor.EDynArray;
import com.obnedor.table.AbstractEclipseCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTable;

public class BranchCostInquiryCellRenderer extends AbstractEclipseCellRenderer
{
   //---------------------------------------------------------------------------------------------
   public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int col)
   {
       // disp_value is reused for every cell: position 1,1,1 gives the reference and position
       // 1,1,2 gives the flag.
       disp_value.setValue(value);
       reference = disp_value.toString(1,1,1);
       isEdition = disp_value.toBoolean(1,1,2);

       super.getTableCellRendererComponent(jtable, value, isSelected,  hasFocus, row, col);

       // Set after the super call so the reference overrides whatever text the base renderer
       // assigned.
       setText(reference);

       return this;
   }

   //---------------------------------------------------------------------------------------------
   public void paint(Graphics g)
   {
      // The font is read before super.paint, so the star's bold font derives from the font the
      // context had on entry.
      Font f = g.getFont();

      super.paint(g);

      if (isEdition)
      {
         g.setColor(Color.red);
         g.setFont(f.deriveFont(Font.BOLD));

         // For a 100 by 20 cell with a 16-pixel font height, x = 55 and y = 20 - 4 = 16.
         int x = getWidth()-45;
         int y = getHeight()-g.getFontMetrics().getHeight()/4;

         g.drawString("*",x,y);
      }
   }

   //---------------------------------------------------------------------------------------------
   public String getDisplayValue(Object src)
   {
      return src.toString(); 
   }

   //---------------------------------------------------------------------------------------------
   protected void setEditorValue(EDynArray value)
   {
   }

   //---------------------------------------------------------------------------------------------
   private boolean isEdition;
   private String reference;
   private EDynArray disp_value = new EDynArray();
}
