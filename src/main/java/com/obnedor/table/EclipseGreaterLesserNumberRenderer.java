/*
 * Wraps the numeric cell built by the superclass renderer in a new panel that puts a bold
 * comparison sign, chosen by the Operation given at construction, to the left of the number. The
 * new panel takes over the inner panel's background and border, and the inner panel's border is
 * cleared so only one border is drawn. The background comes from the table's row colour, unless a
 * JPanel child of the inner panel supplies its own colour.
 */
package com.obnedor.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class EclipseGreaterLesserNumberRenderer extends EclipseNumberRenderer
{
public enum Operation { GREATER_THAN_OR_EQUAL, GREATER_THAN, LESS_THAN_OR_EQUAL, LESS_THAN, EQUALS_TO };

public EclipseGreaterLesserNumberRenderer(Operation operation, int decimals, int mr_conversion)
{
   this(operation, decimals, mr_conversion, false);
}



public EclipseGreaterLesserNumberRenderer(Operation operation, int decimals, int mr_conversion, boolean display_non_numbers)
{
   super(decimals, mr_conversion, true, false, display_non_numbers);
   this.operation = operation;
}


public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
{
   // The casts here expect the superclass to return a JPanel and the table to be an EclipseTable;
   // any other type throws ClassCastException.
   JPanel parent = (JPanel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
   Color row_color = ((EclipseTable)table).getRowColor(row);
   JPanel panel = new JPanel(new GridBagLayout());
   
   panel.setBackground(parent.getBackground());
   panel.setBorder(parent.getBorder());
   panel.setOpaque(true);
   parent.setBorder(null);
   
   // A JPanel child of the parent is a warning component that sets its own color,
   // so use that color for the row
   for (int ct = 0; ct < parent.getComponentCount(); ct++) 
   {
      Component comp = parent.getComponent(ct);
      if (comp instanceof JPanel)
      {
         row_color = comp.getBackground();
         break;
      }
   }
   
   String field_text = ""; 
   
   switch (operation)
   {
      case GREATER_THAN:
         field_text = ">";
         break;
      
      case GREATER_THAN_OR_EQUAL:
         field_text = ">=";
         break;
         
      case LESS_THAN:
         field_text = "<";
         break;
         
      case LESS_THAN_OR_EQUAL:
         field_text = "<=";
         break;
         
      // EQUALS_TO, and any value not matched above, shows "=".
      default:
         field_text = "=";
         break;
   }
   
   JLabel label = new JLabel(field_text); 
   Font f = label.getFont();
   label.setFont(f.deriveFont(Font.BOLD));
   
   panel.setBackground(row_color);
   label.setBackground(row_color);

   // The sign sits in column 0 at its natural width with a 5-pixel left inset, anchored west.
   GridBagConstraints gc = new GridBagConstraints();
   
   gc.gridx = 0;
   gc.gridy = 0;
   gc.weightx = 0;
   gc.insets = new Insets(0, 5, 0, 0);
   gc.anchor = GridBagConstraints.WEST;
   
   panel.add(label, gc);
   
   // The number takes all spare width (weightx 1) and is anchored east, so it stays right-aligned
   // while the sign stays at the left edge.
   gc.gridx++;
   gc.weightx = 1;
   gc.insets = new Insets(0, 0, 0, 0);
   gc.anchor = GridBagConstraints.EAST;
   panel.add(parent, gc);
            
   return panel;
}

/**
 * Set once in the constructor and read on every render.
 */
private Operation operation = null;
}
