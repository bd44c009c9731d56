package com.obnedor.table;

import com.obnedor.EDynArray;
import com.obnedor.ImageLoader;
import com.obnedor.inputs.InputField;
import com.obnedor.util.EclipseImageLoaderListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/* EclipseImageCellRenderer - a cell renderer for displaying images
 *
 */
public class EclipseImageCellRenderer extends EclipseDisplayRenderer implements EclipseImageLoaderListener
{
public EclipseImageCellRenderer()
{
   super();
   this.button.setIcon(InputField.QUESTION_ICON);
   this.button.setVisible(false);
}

public EclipseImageCellRenderer(boolean image_in_middle)
{
   super();
   this.button.setIcon(InputField.QUESTION_ICON);
   this.button.setVisible(false);
}


public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
               boolean hasFocus, int row, int col)
{
   owner = table;

   if (table instanceof EclipseTable)
   {
      this.table = (EclipseTable)table;
   }

   this.row = row;
   this.col = col;

   render_value = new EDynArray(value);
   String image_path = render_value.toString(1, 1, 2);
   String id = render_value.toString(1, 1, 1);

   if (image_path.equals(""))
   {
      image_path = id;
   }
   label.setHorizontalAlignment(SwingConstants.CENTER);
   label.setIcon(ImageLoader.getImageIcon(image_path, this, null));
   this.button.setVisible(false);


   Color row_color = Color.white;

   try
   {
      row_color = (table instanceof EclipseTable) ? ((EclipseTable)table).getRowColor(row) : table.getBackground();
   }
   catch (Exception ex)
   {
      LOGGER.error("Failed to set eclipse table row coloring.", ex);
   }

   if (isSelected)
   {
      if (hasFocus)
      {
         label.setBackground(row_color);
         label.setForeground(table.getForeground());
      }
      else
      {
         label.setBackground(table.getSelectionBackground());
         label.setForeground(table.getSelectionForeground());
      }
   }
   else
   {
      label.setBackground(row_color);
      label.setForeground(table.getForeground());
   }

   if (hasFocus)
   {
      // see if mac has a border for the active input field
      Border active_border = UIManager.getBorder("InputField.highlightBorder");

      if (active_border != null)
      {
         setBorder(active_border);
      }
      else
      {
         Border cell_border = BorderFactory.createLineBorder(UIManager.getColor("CellBorderColor"), 2);
         setBorder(cell_border); // in windows
      }

      if (table.isCellEditable(row, col))
      {
         label.setBackground(UIManager.getColor("InputField.highlight"));
         this.button.setVisible(true);
      }
   }
   else
   {
      setBorder(noFocusBorder);
      this.button.setVisible(false);
   }

   if (table.getSelectedColumn() == col && table.getSelectedRow() == row && !table.hasFocus())
   {
      // mac also has a border for the inactive input field
      Border inactive_border = BorderFactory.createLineBorder(UIManager.getColor("InactiveCellBorderColor"), 2); // mac
      setBorder(inactive_border); // in windows
   }
   return this;
}

// in case the image wasn't there and has been loaded
// this means the image was loaded after render time
// we have to repaint the table so the image show up
public void notifyImageLoaded(ImageIcon image, Object context)
{
   // capture the owner since we can get into a race condition where
   // it is set to null by another thread and we get a nullptr exception
   JTable refOwner = owner;
   if (refOwner != null)
   {
      refOwner.repaint();
   }
}

protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

private volatile JTable owner;
private static final Logger LOGGER = Logger.getLogger(EclipseImageCellRenderer.class);
private static final long serialVersionUID =  1006681633818535697L;  // DO NOT EDIT THIS
private EDynArray render_value;
}
