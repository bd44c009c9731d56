/*
 * Lets the user choose a color for each of ten priorities, 0 to 9, stored in the
 * SOLAR.PROC.PRI.COLORS control record with priority p at value p+1 of attribute 1. initContent
 * builds a two-column table and OK and Cancel buttons; frameOpened then fills the table, highest
 * priority in the top row, showing white for any priority with no stored color. OK rewrites the
 * record from the table, leaving white entries unset, and closes the window; Cancel closes without
 * writing.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.table.DefaultColorRenderer;
import com.obnedor.table.EclipseColorEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.NumberCellComparator;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/*
 * This maintenance screen assumes exactly 10 priorities, numbered 0-9.
 */
public class ProcurementPriorityColorMaint extends ContentPane implements ActionListener
{
   private static final String CONTROL_REC_KEY = "SOLAR.PROC.PRI.COLORS";

   private static final int COLOR_REC = 1;

   /**
    * White's packed RGB int as a decimal string; a color equal to this text is treated as no color
    * both when loading and when saving.
    */
   private static final String DFLT_COLOR = Integer.toString(Color.white.getRGB());

   private EclipseTable table;

   public String getTitle()
   {
      return "Priority Color Maintenance";
   }

   public void initContent()
   {
      EclipseTableColumn cols[] = new EclipseTableColumn[2];
      cols[0] = TableColumnFactory.createReadOnlyColumn("Priority", false, 10);
      cols[1] =
         new EclipseTableColumn("Color", new EclipseColorEditor(), new DefaultColorRenderer(),
            new NumberCellComparator(), true, 10);

      table = new EclipseTable(cols, false, false);
      table.setVisibleRowCount(10);

      JPanel p = new JPanel(new FlowLayout());
      EButton b = new EButton("", "OK");
      b.setMnemonic('O');
      b.addActionListener(this);
      p.add(b);
      b = new EButton("", "Cancel");
      b.setMnemonic('C');
      b.addActionListener(this);
      p.add(b);

      setLayout(new BorderLayout());
      add(table.getScrollContainer(), BorderLayout.CENTER);
      add(p, BorderLayout.SOUTH);
   }

   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();

      // Any command other than OK, which here can only come from Cancel, closes without saving.
      if (cmd.equals("OK"))
      {
         saveAndClose();
      }
      else
      {
         // cancel
         closeWindow();
      }
   }

   public void frameOpened(EclipseFrameEvent e)
   {
      EDynArray colors = Tools.readControlRecord(CONTROL_REC_KEY);
      // A null read is treated as an empty record, so every priority starts out white.
      if (colors == null)
      {
         colors = new EDynArray();
      }
      EDynArray table_data = new EDynArray();
      // Counting down puts priority 9 in row 0 and priority 0 in row 9; for example priority 3 is
      // read from value 4 and lands in row 6.
      for (int i = 9; i >= 0; i--)
      {
         // get the coloring value for this priority out of the control record
         String color = colors.get(COLOR_REC, (i + 1)).toString();
         if (color.equals(""))
         {
            color = DFLT_COLOR;
         }
         table_data.set(-1, (Integer.toString(i) + "\u00fd" + color));
      }
      table.setData(table_data);
   }

   protected void saveAndClose()
   {
      // Read out the table of colors and save them as a dynamic array;
      //  the default color is left unset.
      EDynArray new_values = new EDynArray();
      // rows are in reverse priority order; this works as long as there are
      // exactly 10 values
      int row = 9;
      // Row 9 goes to value 1 and row 0 to value 10, undoing the order frameOpened used; row 6 is
      // written to value 4, priority 3 again.
      for (int i = 1; i <= 10; i++, row--)
      {
         String color = table.getIDValueAt(row, 1);
         // White is not written, so it reads back empty and frameOpened shows it as white again.
         if (!color.equals(DFLT_COLOR))
         {
            new_values.set(COLOR_REC, i, color);
         }
      }

      // Written directly with writeRecord rather than through updateRecord, with no old record
      // passed.
      Tools.writeRecord("CONTROL", CONTROL_REC_KEY, new_values);

      closeWindow();
   }
}
