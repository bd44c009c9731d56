/*
 * Lets the user move field names between a left table of fields in use and a right table of fields
 * not in use, and reorder either list. Each table mirrors a backing array (usedData, unusedData)
 * set through the setters, and every move updates that array as well as the table. The Add and
 * Remove buttons, the arrow buttons and drag and drop route through swapRows, swapTableRows or
 * RowMoveDataFlavor.importData. These share the viewTableOn flag for the active table and set
 * changed when the used list changes.
 */
package com.obnedor.userdefined;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.OrdinalArrowButton;
import com.obnedor.Tools;
import com.obnedor.dnd.EDataFlavor;
import com.obnedor.dnd.TableDataFlavor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Provides controls which allow the user to choose which fields should appear on his panel.
 */
public class FieldSelectorPanel extends JPanel implements ActionListener
{

  private static final long serialVersionUID = 1L;

  public FieldSelectorPanel(String usedFieldsHeading,String unusedFieldsHeading)
  {
    super();

    usedTable = createTable(false,usedFieldsHeading);
    unusedTable = createTable(true,unusedFieldsHeading);
    usedTable.installMoveLineSupport();
    unusedTable.installMoveLineSupport();

    // make sure the tables do not export a copy action.
    usedTable.setDefaultExportEnabled(false);
    unusedTable.setDefaultExportEnabled(false);

    // allow drag and drop between tables.
    unusedTable.addImportDataFlavor(new RowMoveDataFlavor(usedTable));
    // Each flavor is keyed by the table that rows leave from: the unused table accepts the flavor
    // tagged with the used table, and the pair below does the reverse, so importData can tell the
    // direction from src_table.
    usedTable.addExportDataFlavor(new RowMoveDataFlavor(usedTable));

    usedTable.addImportDataFlavor(new RowMoveDataFlavor(unusedTable));
    unusedTable.addExportDataFlavor(new RowMoveDataFlavor(unusedTable));

    // Figure out which table is on and off by mouse clicks and focus traversal.
    usedTable.addMouseListener(
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          super.mouseClicked(e);
          viewTableOn = true;
          usedTable.requestFocus();
        }
      });
    unusedTable.addMouseListener(
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          super.mouseClicked(e);
          viewTableOn = false;
          unusedTable.requestFocus();
        }
      });

    usedTable.addFocusListener(
      new FocusAdapter()
      {
        public void focusGained(FocusEvent e)
        {
          super.focusGained(e);
          viewTableOn = true;
          usedTable.requestFocus();
        }
      });
    unusedTable.addFocusListener(
      new FocusAdapter()
      {
        public void focusGained(FocusEvent e)
        {
          super.focusGained(e);
          viewTableOn = false;
          unusedTable.requestFocus();
        }
      });

    // The used table, the button column and the unused table sit in one row; the button column has
    // zero horizontal weight, so extra width goes to the two tables.
    setLayout(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    gc.fill = GridBagConstraints.BOTH;
    gc.gridy = 0;
    gc.weightx = 1.0;
    gc.weighty = 1.0;

    add(usedTable.getScrollContainer(),gc);
    gc.gridx++;
    gc.weightx = 0.0;
    add(createButtonPanel(),gc);
    gc.gridx++;
    gc.weightx = 1.0;
    add(unusedTable.getScrollContainer(),gc);
  }

  public void actionPerformed(ActionEvent evt)
  {
    String cmd = evt.getActionCommand();
    // Commands are matched by the buttons' command text: Add moves the selected unused field into
    // the used list through swapTableRows(false), and Remove moves it the other way.
    if(cmd.equals(upButton) || cmd.equals("Move Up"))
    {
      swapRows(true);
    }
    else if(cmd.equals(downButton) || cmd.equals("Move Down"))
    {
      swapRows(false);
    }
    else if(cmd.equals(addButton) || cmd.equals("<< Add"))
    {
      swapTableRows(false);
    }
    else if(cmd.equals(removeButton) || cmd.equals("Remove >>"))
    {
      swapTableRows(true);
    }
  }

  /**
   * Returns false here, so no field counts as required; an override that returns true both blocks
   * removal from the used list and tints the row, receiving show_message true on removal and false
   * when coloring.
   */
  protected boolean columnRequired(String colName,boolean show_message)
  {
    return false;
  }
  
  private JPanel createButtonPanel()
  {
    JPanel button_panel = new JPanel(new GridBagLayout());
    
    addButton = new EButton("", "<< Add", 'A', this);
    removeButton = new EButton("", "Remove >>", 'R', this);
    upButton = new OrdinalArrowButton(1,"Move Up");
    downButton = new OrdinalArrowButton(0,"Move Down");
    
    upButton.setMnemonic('U');
    upButton.addActionListener(this);
    downButton.setMnemonic('M');
    downButton.addActionListener(this);
    
    
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.weighty = 0.5;
    gc.weightx = 0.0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.anchor = GridBagConstraints.CENTER;
    button_panel.add(Box.createVerticalGlue(),gc);
    gc.weighty = 0.0;
    gc.gridy = 1;
    button_panel.add(addButton,gc);
    gc.gridy = 2;
    button_panel.add(removeButton,gc);
    
    // add arrows.
    gc.gridy = 3;
    button_panel.add(Box.createVerticalStrut(40),gc);
    gc.gridy = 4;
    button_panel.add(upButton,gc);
    gc.gridy = 5;
    button_panel.add(downButton,gc);
    
    gc.weighty = 0.5;
    gc.gridy = 6;
    button_panel.add(Box.createVerticalGlue(),gc);
    
    return button_panel;
  }

  /**
   * Both branches build the same single read-only column 35 wide; they differ only in the help ID.
   */
  private EclipseTable createTable(boolean notUsed,String fieldsHeading)
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[1];
    EclipseTable table;
    if(notUsed)
    {
      cols = new EclipseTableColumn[1];
      cols[0] = TableColumnFactory.createReadOnlyColumn(fieldsHeading, false, 35);

      table = new EclipseTable(cols, false, false, false, false);
      table.setHelpID("notUsedTable");
    }
    else
    {
      cols = new EclipseTableColumn[1];
      cols[0] = TableColumnFactory.createReadOnlyColumn(fieldsHeading, false, 35);
      table = new EclipseTable(cols, false, false, false, false);
      table.setHelpID("onPanelTable");
    }
    return table;
  }

  public EDynArray getUnusedData() {
    return unusedData;
  }

  /**
   *@return -  Returns the unusedTable.
   */
  public EclipseTable getUnusedTable() {
    return unusedTable;
  }

  /**
   *@return - Returns the usedData.
   */
  public EDynArray getUsedData() {
    return usedData;
  }

  /**
   *@return -  Returns the usedTable.
   */
  public EclipseTable getUsedTable() {
    return usedTable;
  }

  /**
   *@return -  Returns the changed.
   */
  public boolean isChanged() 
  {
    return changed;
  }
  
  /**
   *@param changed - The changed to set.
   */
  public void setChanged(boolean changed) 
  {
    this.changed = changed;
  }
  
  /**
   *@param unusedData
   *            The unusedData to set.
   */
  public void setUnusedData(EDynArray unusedData) 
  {
    this.unusedData = unusedData;
  }
  
  /**
   * @param unusedTable -
   *            The unusedTable to set.
   */
  public void setUnusedTable(EclipseTable unusedTable) 
  {
    this.unusedTable = unusedTable;
  }

  /**
   * @param usedData -
   *            The usedData to set.
   */
  public void setUsedData(EDynArray usedData) 
  {
    this.usedData = usedData;
  }

  /**
   *@param usedTable -
   *            The usedTable to set.
   */
  public void setUsedTable(EclipseTable usedTable) 
  {
    this.usedTable = usedTable;
  } 

  /**
   * Swaps the selected row with its neighbour in the active table. Moving up with row 3 selected
   * gives row2 = 2, so table entries 4 and 3 swap their first column, backing array positions 4
   * and 3 swap too, and the selection follows to row 2.
   */
  protected void swapRows(boolean up)
  {
    EclipseTable table = usedTable;
    EDynArray tableData = usedData;
    if(viewTableOn!=true)
    {
      table = unusedTable;
      tableData = unusedData;
    }
    int row1 = table.getSelectedRow();
    // Beeps and does nothing when there is no selection, the index is past the end, or the row is
    // already at the edge it would move toward.
    if(row1<0 || row1>table.getRowCount()-1 || (up==true && row1==0) || (up==false && row1==table.getRowCount()-1))
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    int row2 = row1+1;
    if(up==true)
      row2 = row1-1;
    EDynArray tableArray = table.getData();
    int att1 = row1+1;
    int att2 = row2+1;
    String value1 = tableArray.get(att1,1).toString();
    String value2 = tableArray.get(att2,1).toString();
    tableArray.set(att1,1,value2);
    tableArray.set(att2,1,value1);
    table.setData(tableArray);
    // The backing array is kept in step, so a later setData from swapTableRows or a drop does not
    // undo the reorder.
    tableData.set(row1+1,value2);
    tableData.set(row2+1,value1);
    table.selectCellAt(row2,0);
    // Only a reorder of the used list counts as a change.
    if(table==usedTable)
      changed=true;
    updateRowColors();
  }

  /**
   * left_to_right true moves the selected used field into the unused list and false does the
   * reverse; each direction beeps and exits unless its source table is the active one and has a
   * selection.
   */
  protected void swapTableRows(boolean left_to_right)
  {
    if(left_to_right==true)
    {
      if(viewTableOn!=true || usedTable.getSelectedRow()<0)
      {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      int row = usedTable.getSelectedRow();
      String colName = usedTable.getValueAt(row,0).toString();
      int usedPos = Tools.locate(colName,usedData,0);
      // The field moves only when Tools.locate gives a positive position in the backing array.
      // Either way both tables are reloaded, and focus stays on the source table unless it is now
      // empty.
      if(usedPos>0)
      {
        // A required field stops the method before anything is changed or reloaded, so changed
        // keeps its old value.
        if(columnRequired(colName, true))
          return;
        usedData.delete(usedPos);
        unusedData.set(-1,colName);
      }
      usedTable.setData(usedData);
      unusedTable.setData(unusedData);
      if(usedTable.getRowCount()>0)
        usedTable.requestFocus();
      else
        unusedTable.requestFocus();
    }
    else
    {
      if(viewTableOn==true || unusedTable.getSelectedRow()<0)
      {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      int row = unusedTable.getSelectedRow();
      String colName = unusedTable.getValueAt(row,0).toString();
      int pos = Tools.locate(colName,unusedData,0);
      if(pos>0)
      {
        unusedData.delete(pos);
        usedData.set(-1,colName);
      }
      usedTable.setData(usedData);
      unusedTable.setData(unusedData);
      if(unusedTable.getRowCount()>0)
        unusedTable.requestFocus();
      else
        usedTable.requestFocus();
    }
    changed=true;
    updateRowColors();
  }

  /**
   * Only the used table is colored: required fields get a light red, and the others alternate
   * between the look-and-feel colors for even and odd rows, with row 0 taking the even color.
   */
  public void updateRowColors()
  {
    for(int row=0;row<usedTable.getRowCount();row++)
    {
      if(columnRequired(usedTable.getValueAt(row,0).toString(),false))
        usedTable.setRowColor(row,new Color(255,230,230));
      else if(row%2==0)
        usedTable.setRowColor(row,UIManager.getColor("AlternateRowEven"));
      else
       usedTable.setRowColor(row,UIManager.getColor("AlternateRowOdd")); 
    }
  }
  
  /**
   * Drag payload tied to one source table; getTransferData wraps the dragged row indices in a
   * TableRowSet, and importData moves each listed row by its value.
   */
  private class RowMoveDataFlavor extends TableDataFlavor
  {
    public RowMoveDataFlavor(EclipseTable src)
    {
      super(
       EDataFlavor.createReferenceDataFlavor(src,
        DataFlavor.javaJVMLocalObjectMimeType,TableRowSet.class));
      this.src_table = src;
    }
    
    public boolean importData(JComponent source,Object data)
    {
      // The indices belong to the source table at drag time, and both tables are reloaded only
      // after the loop, so every value is read while the table still shows its old rows.
      TableRowSet rs = (TableRowSet)data;
      int[] selRows = rs.selRows;
      for(int i=0;i<selRows.length;i++)
      {
        if(src_table.equals(usedTable))
        {
          // move a row from the used table to the unUsed table.
          String val = usedTable.getValueAt(selRows[i],0).toString();
          int pos = Tools.locate(val,usedData,0);
          // A value missing from the backing array is skipped, so a drop cannot duplicate a field.
          // Like the Remove button, this path keeps a field that columnRequired flags.
          if(pos>0 && !columnRequired(val, true))
          {
            usedData.delete(pos);
            unusedData.set(-1,val);
          }
        }
        else if(src_table.equals(unusedTable))
        {
          // move a row from the unUsed table to the used table.
          String val = unusedTable.getValueAt(selRows[i],0).toString();
          int pos = Tools.locate(val,unusedData,0);
          if(pos>0)
          {
            unusedData.delete(pos);
            usedData.set(-1,val);
          }
        }
      }
      changed = true;
      usedTable.setData(usedData);
      unusedTable.setData(unusedData);
      updateRowColors();
      return true;
    }
    
    public Object getTransferData(EclipseTable eclipseTable,int[] values,boolean flag)
    {
      return new TableRowSet(values);
    }
    
    private EclipseTable src_table;
  }

  public class TableRowSet implements Serializable
  {
    private static final long serialVersionUID = 1L;

    public TableRowSet(int[] rows)
    {
      selRows = rows;
    }
    public int[] selRows;
  }
  
  /**
   * True when the used table was last clicked or focused; it starts true, so the buttons act on
   * the used table until the user picks the other one.
   */
  private boolean viewTableOn = true;
  private boolean changed = false;

  private EButton addButton;
  private EButton removeButton;
  private EButton upButton;
  private EButton downButton;

  private EclipseTable usedTable;
  private EclipseTable unusedTable;
  /**
   * Backing arrays for the two tables; they are null until the setters run, so they must be set
   * before any move.
   */
  private EDynArray usedData;
  private EDynArray unusedData;
}
