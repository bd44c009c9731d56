/*
 * Backs a six-row, seven-column unit-of-measure grid in memory, where each row holds a UM string,
 * an Integer quantity and five Boolean flags, one per transaction type S, P, T, A and I. Edits go
 * through setValueAt, which checks the value's type against the column, keeps at most one checked
 * row per flag column, and reorders rows by quantity after a fired quantity edit. Fired edits
 * record the row, column and new value in fields that registered ActionListeners read back through
 * the getters when the event arrives. Default UM and quantity lookups per transaction type scan a
 * flag column for its checked row.
 */
package com.obnedor.maintenance.product;

import com.obnedor.EDynArray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

public class UMTableModel extends AbstractTableModel
{
   private static final Boolean UNCHECKED = Boolean.FALSE;
   // Data[Unit of Measure][Transactions Types]
   private Object[][] data =
   {
      {"", new Integer(0), UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED},
      {"", new Integer(0), UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED},
      {"", new Integer(0), UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED},
      {"", new Integer(0), UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED},
      {"", new Integer(0), UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED},
      {"", new Integer(0), UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED, UNCHECKED}
   };

   private String[] col_names = 
   {
      "UM", "Quantity", "S", "P", "T", "A", "I"
   };

   public int getRowCount()
   {
      return ROW_CT;
   }
   public int getColumnCount()
   {
      return COLUMN_CT;
   }

   public Object getValueAt(int row, int col)
   {
      return data[row][col];
   }

   public String getColumnName(int column_index)
   {
      return col_names[column_index];
   }
   
   public Class getColumnClass(int column_index)
   {
      // The class comes from row 0's current cell, so it follows whatever object that cell now
      // holds; writeValueAt can store any type there.
      return data[0][column_index].getClass();
   }

   public String getDefaultUM(char type)
   {
      int row = getDefaultOffset(type);
      if (row < 0)
         return "";
      else
         return (String) data[row][0];
   }
   
   public int getDefaultPer(char type)
   {
      int row = getDefaultOffset(type);
      // An unknown type letter yields -1, which is passed back as is; otherwise the row's quantity
      // is unboxed, so that cell must hold an Integer.
      if (row < 0)
         return row;
      else
         return ((Integer) data[row][1]).intValue();
   }

   /**
    * Maps a transaction letter to its flag column, 'S' to 2 through 'I' to 6, and returns the
    * first row whose flag is TRUE; an unknown letter gives -1, and a column with no checked row
    * falls back to row 0.
    */
   private int getDefaultOffset(char type)
   {
      int col;
      switch (type)
      {
         case 'S':
            col = 2;
            break;
         case 'P':
            col = 3;
            break;
         case 'T':
            col = 4;
            break;
         case 'A':
            col = 5;
            break;
         case 'I':
            col = 6;
            break;
         default:
            return -1;
      }
      for (int r = 0; r < getRowCount(); r++)
      {
         if (data[r][col].equals(Boolean.TRUE))
         {
            return r;
         }
      }
      return 0;
   }

   /**
    * Positions 1 to 5 hold, for S, P, T, A and I, the one-based number of the first checked row;
    * for example, A checked on the third row sets position 4 to "3". A type with no checked row
    * leaves its position unset rather than falling back to row 0.
    */
   public EDynArray getDefaultUMArray()
   {
      EDynArray temp = new EDynArray();
      for (int c = 2; c <= 6; c++)
      {
         for (int r = 0; r < getRowCount(); r++)
         {
            if (data[r][c].equals(Boolean.TRUE))
            {
               temp.set(1, c - 1, Integer.toString(r + 1));
               break;
            }
         }
      }
      return temp;
   }

   /**
    * Returns true as soon as a row with a non-blank UM has a quantity below 1, such as 0; rows
    * with a blank UM never count.
    */
   public boolean checkQuantities()
   {
      for (int j = 0; j < ROW_CT; j++)
      {
          //Ignore rows where the UOM is blank
         if (!"".equals(data[j][0]) && 1 > ((Integer)data[j][1]).intValue())
            return true;
      }
      return false;
   }

   public boolean isCellEditable(int row, int column)
   {
      return true;
   }

   /**
    * Sets row 0's flags directly, without the column clearing in setValueAt, so flags on other
    * rows stay as they are.
    */
   public void initializeTransactionTypes()
   {
      for (int c = 2; c < 7; c++)
      {
         data[0][c] = Boolean.TRUE;
         fireTableCellUpdated(0, c);
      }
   }


   public void setValueAt(Object value, int row, int column, boolean fire_action)
   {
      // The prior cell value is captured first on every call, whether or not the new value below
      // is then stored.
      old_action_value = data[row][column];

      // Only a String in column 0, an Integer in column 1 or a Boolean in columns 2 to 6 is
      // stored; any other pairing leaves the cell unchanged and fires nothing.
      if (value instanceof String && column == 0)
      {
         data[row][column] = value;
         fireTableCellUpdated(row, column);
         if (fire_action)
         {
            action_row = row;
            action_col = column;
            new_action_value = value;
            fireActionPerformed();
         }
      }
      else if (value instanceof Integer && column == 1)
      {
         data[row][column] = value;
         fireTableCellUpdated(row, column);
         if (fire_action)
         {
            action_row = row;
            action_col = column;
            new_action_value = value;
            // resort fires the action event itself after recomputing action_row; without
            // fire_action the rows are not reordered.
            resort();
         }
      }
      else if (value instanceof Boolean && column > 1 && column < 7)
      {
         // TRUE is accepted only on a row with a non-blank UM; the whole column is cleared first
         // so it keeps a single checked row, and every row in it is repainted.
         if (!(data[row][0].equals(""))
             && ((Boolean) value).equals(Boolean.TRUE))
         {
            for (int r = 0; r < getRowCount(); r++)
            {
               data[r][column] = Boolean.FALSE;
            }
            data[row][column] = value;
            for (int r = 0; r < getRowCount(); r++)
            {
               fireTableCellUpdated(r, column);
            }
            if (fire_action)
            {
               action_row = row;
               action_col = column;
               new_action_value = value;
               fireActionPerformed();
            }
         }
         // FALSE is stored only after setUnselectAllowed(true), otherwise it is dropped; no action
         // event is fired for an uncheck.
         if (((Boolean) value).equals(Boolean.FALSE) && unselect_allow)
         {
            data[row][column] = value;
            fireTableCellUpdated(row, column);
            fireTableDataChanged();
         }
      }
   }
   
   private boolean unselect_allow = false;
   public void setUnselectAllowed(boolean b)
   {
      unselect_allow = b;
   }

   public void setValueAt(Object value, int row, int column)
   {
      setValueAt(value, row, column, true);
   }
   
   /**
    * Stores the value raw, with no type check, no table or action events and no reordering.
    */
   public void writeValueAt(Object value, int row, int column)
   {
      data[row][column] = value;
   }

   /**
    * Sorts rows in place by ascending quantity, with zero treated as the largest value so empty
    * rows sink: quantities 12, 0, 1 become 1, 12, 0.
    */
   private void resort()
   {
      Object[] moved = data[action_row];
      // Sort rows by quantity, with zero quantities last
      Arrays.sort (data, new Comparator()
      {
         public int compare(Object o1, Object o2)
         {
            Integer v1 = (Integer)((Object[])o1)[1];
            Integer v2 = (Integer)((Object[])o2)[1];

            if (v1.intValue() == 0)
               v1 = new Integer(Integer.MAX_VALUE);
            if (v2.intValue() == 0)
               v2 = new Integer(Integer.MAX_VALUE);
            return (v1.compareTo(v2));
         }
         public boolean equals (Object obj)
         {
            return obj.equals(this);
         }
      }
      );
      // Rows are matched by identity, since the sort moves the row arrays rather than copying
      // them, so action_row ends up at the edited row's new index.
      for (int r = 0; r < data.length; r++)
      {
         if (data[r] == moved)
            action_row = r;
      }
      fireTableDataChanged();
      fireActionPerformed();
   }

   public void addActionListener(ActionListener l)
   {
      listenerList.add(ActionListener.class, l);
   }

   public void removeActionListener(ActionListener l)
   {
      listenerList.remove(ActionListener.class, l);
   }

   void fireActionPerformed()
   {
      Object[] listeners = listenerList.getListenerList();

      // Entries come in class and listener pairs, so the scan steps by two from the end and
      // notifies later-added listeners first; 1001 is ActionEvent.ACTION_PERFORMED, with the model
      // as the source.
      for (int i = listeners.length - 2; i >= 0; i -= 2)
      {
         if (listeners[i] == ActionListener.class)
         {
            ActionEvent evt = new ActionEvent(this, 1001, "UM Updated");
            ((ActionListener) listeners[i + 1]).actionPerformed(evt);
         }
      }
   }

   public int getActionRow()
   {
      return action_row;
   }

   public int getActionColumn()
   {
      return action_col;
   }

   public Object getOldActionValue()
   {
      return old_action_value;
   }
   public Object getNewActionValue()
   {
      return new_action_value;
   }

   /**
    * Both stay -1 until the first fired edit.
    */
   private int action_row = -1;
   private int action_col = -1;
   private Object old_action_value;
   private Object new_action_value;

   private static final int COLUMN_CT = 7;
   private static final int ROW_CT = 6;
}
