/*
 * Renders a table cell as word-wrapped, read-only multi-line text with up to two buttons on its
 * right: a help button when the column's input field has a validation string, and a multiples
 * button when the field allows multiples. getTableCellRendererComponent sets text, colours, border
 * and button visibility for each cell and stores the table, row and column in fields.
 * mouseReleased later uses those stored values, which belong to the most recently rendered cell,
 * and the buttons' last laid-out bounds to fire the table's help actions. calculateTrueHeight lets
 * callers size a row to the wrapped text at a given width.
 */
package com.obnedor.table;

import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.table.TableCellEditor;
import javax.swing.text.View;

public class EclipseMultilineDisplayRenderer extends JPanel implements EclipseCellRenderer, MouseListener
{
   public EclipseMultilineDisplayRenderer()
   {
      super();

      // validate, revalidate, both repaint variants and the boolean firePropertyChange are emptied
      // so that setting text and colours for every rendered cell does not queue layout or repaint
      // work.
      text_area = new JTextArea()
      {

         public void validate() {}

         public void revalidate() {}

         public void repaint(long tm, int x, int y, int width, int height) {}

         public void repaint(Rectangle r) {}

         public void firePropertyChange(String propertyName, boolean oldValue,
                                        boolean newValue)
         {
         }
      };

      text_area.setLineWrap(true);
      text_area.setWrapStyleWord(true);
      // With no highlighter, no text selection is ever painted in the cell.
      text_area.setHighlighter(null);

      text_area.setEditable(false);
      // Starting border only; each render replaces it with a 2-pixel line border in the cell's
      // background colour.
      this.noFocusBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

      text_area.updateUI();

      // The buttons get the same empty validate, revalidate and repaint overrides as the text
      // area.
      button = new InputField.InputFieldButton("")
      {
         public void validate() {}

         public void revalidate() {}

         public void repaint(long tm, int x, int y, int width, int height) {}

         public void repaint(Rectangle r) {}
      };

      multi_button = new InputField.InputFieldButton("")
      {
         public void validate() {}

         public void revalidate() {}

         public void repaint(long tm, int x, int y, int width, int height) {}

         public void repaint(Rectangle r) {}
      };

      this.setLayout(new BorderLayout());

      this.setLayout(new GridBagLayout());

      // The text area fills cell 0,0 and takes all spare width and height; the two buttons sit in
      // columns 1 and 2 at natural size, anchored top-left, so they stay at the top right beside
      // the text.
      GridBagConstraints gc = new GridBagConstraints();
      gc.anchor = GridBagConstraints.NORTHWEST;
      gc.insets = new Insets(0, 0, 0, 0);
      gc.gridwidth = 1;
      gc.weightx = 1.0;
      gc.weighty = 1.0;
      gc.gridx = 0;
      gc.gridy = 0;
      gc.gridheight = GridBagConstraints.RELATIVE;
      gc.fill = GridBagConstraints.BOTH;
      this.add(this.text_area, gc);

      gc.weightx = 0.0;
      gc.gridx = 1;
      gc.fill = GridBagConstraints.NONE;
      this.add(this.button, gc);

      gc.gridx++;
      this.add(this.multi_button, gc);
   }

   public String getDisplayValue(Object value)
   {
      if (value == null)
      {
         value = "";
      }

      String ans = Tools.field(value, "\u00fc", 2);

      if (ans.equals(""))
      {
         ans = Tools.field(value, "\u00fc", 1);
      }

      return ans;
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
   {
      if (table instanceof EclipseTable)
      {
         this.table = (EclipseTable)table;
      }

      this.row = row;
      this.col = col;
      // Both buttons start hidden for each cell, so one cell's buttons never carry over to the
      // next; only the help-value checks below make them visible again.
      this.button.setVisible(false);
      this.multi_button.setVisible(false);

      String disp = getDisplayValue(value);
      disp = disp.replace('\u00fb', '\n');

      text_area.setText(disp);

      // Non-EclipseTable tables fall back to their own background colour.
      Color row_color = (table instanceof EclipseTable) ? ((EclipseTable)table).getRowColor(row) : table.getBackground();

      // In every branch noFocusBorder is rebuilt in the same colour as the chosen background, so
      // an unfocused cell's 2-pixel border blends into it.
      if (isSelected)
      {
         if (hasFocus)
         {
            text_area.setBackground(row_color);
            setBackground(row_color);
            noFocusBorder = BorderFactory.createLineBorder(row_color, 2);
            text_area.setForeground(table.getForeground());
         }
         else
         {
            text_area.setBackground(table.getSelectionBackground());
            setBackground(table.getSelectionBackground());
            noFocusBorder = BorderFactory.createLineBorder(table.getSelectionBackground(), 2);
            text_area.setForeground(table.getSelectionForeground());
         }
      }
      else
      {
         text_area.setBackground(row_color);
         setBackground(row_color);
         noFocusBorder = BorderFactory.createLineBorder(row_color, 2);
         text_area.setForeground(table.getForeground());
      }

      // A focused cell uses the look and feel's InputField.highlightBorder when one is defined,
      // otherwise a 2-pixel line in CellBorderColor.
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

         // The column check keeps isCellEditable from seeing an index past the table's column
         // count. Editable focused cells get the highlight colour, and getHelpIcon picks the
         // buttons: 1 shows help, 2 shows both, 3 shows multiples only, 0 none.
         if (col < table.getColumnCount() && table.isCellEditable(row, col))
         {
            text_area.setBackground(UIManager.getColor("InputField.highlight"));
            setBackground(UIManager.getColor("InputField.highlight"));

            int help_value = getHelpIcon(this.table, row, col);
            
            if (help_value == 1)
            {
               button.setVisible(true);
            }
            else if (help_value == 2)
            {
               button.setVisible(true);
               multi_button.setVisible(true);
            }
            else if (help_value == 3)
            {
               multi_button.setVisible(true);
            }
         }
      }
      else
      {
         setBorder(this.noFocusBorder);
      }

      // When this is the selected cell but the table has lost focus, the inactive border replaces
      // any border set above, and the buttons follow the same help-value rules if the cell is
      // editable.
      if (table.getSelectedColumn() == col && table.getSelectedRow() == row && !table.hasFocus())
      {
         // mac also has a border for the inactive input field
         Border inactive_border = BorderFactory.createLineBorder(UIManager.getColor("InactiveCellBorderColor"), 2); // mac
         setBorder(inactive_border); // in windows
         int help_value = getHelpIcon(this.table, row, col);
         
         if (help_value == 1 && table.isCellEditable(row, col))
         {
            button.setVisible(true);
         }
         else if (help_value == 2 && table.isCellEditable(row, col))
         {
            button.setVisible(true);
            multi_button.setVisible(true);
         }
         else if (help_value == 3 && table.isCellEditable(row, col))
         {
            multi_button.setVisible(true);
         }
      }
      
      return this;
   }

   /**
    * Works out which buttons apply to the column: 1 when the editor's validation string is
    * non-empty, 3 when the field allows multiples only, 2 when both. It sets the button icons as a
    * side effect. Any other editor type, a result of 0, or an exception such as a column that is
    * not an EclipseTableColumn clears both icons and returns 0.
    */
   protected int getHelpIcon(JTable table, int row, int col)
   {
      try
      {
         EclipseTableColumn column = (EclipseTableColumn)table.getColumnModel().getColumn(col);
         TableCellEditor tableCellEditor = column.getCellEditor();

         if (tableCellEditor != null && tableCellEditor instanceof EclipseInputFieldEditor)
         {
            EclipseInputFieldEditor editor = (EclipseInputFieldEditor)tableCellEditor;
            // The editor's component is expected to be an InputField; anything else ends in the
            // catch below.
            InputField field = (InputField)editor.getEditor();
            Validation validation = field.getValidation();
            int help_value = 0;
            
            if (validation != null && !validation.getValidationString().equals(""))
            {
               button.setIcon(InputField.QUESTION_ICON);
               help_value = 1;
            }
                           
            if (field.allowsMultiples())
            {
               multi_button.setIcon(multi_icon);
               
               if (help_value == 1)
               {
                  help_value = 2;
               }
               else
               {
                  help_value = 3;
               }
            }
            
            if (help_value > 0)
            {
               return help_value;
            }
         }
      }
      catch (Exception e)
      {
         // Errors are logged and the method falls through to the no-button result.
         LOGGER.error("Failed to validate table column data.", e);
      }

      button.setIcon(null);
      multi_button.setIcon(null);
      return 0;
   }

   /**
    * Lays out the text area's root view at the given width less the left and right insets and 3
    * more pixels, then returns the preferred wrapped height plus the top and bottom insets and 3.
    * With zero insets, width 200 gives a view width of 197. The 21 is only a starting height. The
    * result depends on the text already set, so call this after rendering the cell.
    */
   public int calculateTrueHeight(int width)
   {
      // The cast requires a look and feel whose text area UI extends BasicTextAreaUI.
      BasicTextAreaUI ui = (BasicTextAreaUI)text_area.getUI();
      Insets i = text_area.getInsets();
      View v = ui.getRootView(text_area);
      v.setSize(width - (i.left + i.right + 3), 21);

      return (int)v.getPreferredSpan(View.Y_AXIS) + i.top + i.bottom + 3;
   }

   public void mousePressed(MouseEvent e) {}

   /**
    * Hit-tests the release point against each visible button's bounds from its last layout, with
    * the help button checked first. The comparisons are strict, so a point exactly on a button's
    * edge hits neither. Actions fire for the stored row and column.
    */
   public void mouseReleased(MouseEvent e)
   {
      if (table != null)
      {
         Rectangle button_bounds = button.getBounds();
         Rectangle multi_button_bounds = multi_button.getBounds();
         int x = e.getPoint().x;
         int y = e.getPoint().y;

         if (button.isVisible() &&
             x > button_bounds.x && x < button_bounds.x + button_bounds.width &&
             y > button_bounds.y && y < button_bounds.y + button_bounds.height)
         {
            table.fireAutomaticHelpAction(row, col);
         }
         else if (multi_button.isVisible() &&
                  x > multi_button_bounds.x && x < multi_button_bounds.x + multi_button_bounds.width &&
                  y > multi_button_bounds.y && y < multi_button_bounds.y + multi_button_bounds.height)
         {
            table.fireAutomaticSecondaryHelpAction(row, col);
         }

         // Recorded after every release while a table is set, whether or not a button was hit.
         old_row = row;
         old_col = col;
      }
   }

   public void mouseClicked(MouseEvent e) {}

   public void mouseEntered(MouseEvent e) {}

   public void mouseExited(MouseEvent e) {}

   protected JTextArea text_area;
   protected InputField.InputFieldButton button;
   protected InputField.InputFieldButton multi_button;
   protected EclipseTable table;
   protected int row;
   protected int col;
   protected Border noFocusBorder;
   protected boolean icon_initiated;
   /**
    * -1 means no release has been recorded yet.
    */
   protected int old_row = -1;
   protected int old_col = -1;
   /**
    * Loaded once when the class loads and shared by every instance.
    */
   public static final Icon multi_icon = ImageLoader.getImageIcon("multi_icon.gif");

   private static final Logger LOGGER = Logger.getLogger(EclipseMultilineDisplayRenderer.class);

}
