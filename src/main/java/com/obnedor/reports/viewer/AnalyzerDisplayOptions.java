/*
 * A dialog with three tabs (drill paths, columns shown and ranked selection) plus OK and Cancel
 * buttons. showDialog saves the caller's current settings in the init_ fields and opens the
 * dialog; frameOpened then loads the tree, the column tab and the rank table from those saved
 * values. The choices are read back through getters that query the live components, and showDialog
 * returns 3 after OK and 0 otherwise. Choosing another drill path clears the rank table and moves
 * that path's columns, each followed by its sort column, to the front. The vetoable listener
 * blocks removing any column marked "Base".
 */
package com.obnedor.reports.viewer;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AnalyzerDisplayOptions extends ContentPane
  implements VetoableChangeListener, PropertyChangeListener
{
  private EclipseTabbedPane tabs;
  private EclipseTable rank_table;
  private DrillPathTree drill_tree;
  private ColumnsShownTab cols_shown_tab;
  /**
   * Attribute 1, value n lists the columns of drill path n. The tree numbers paths from 0, so
   * callers add 1 before indexing here.
   */
  private EDynArray drill_paths;
  /**
   * Parallel to drill_paths: entry (1, path, i) is the sort column for the path's i-th column, or
   * empty if there is none.
   */
  private EDynArray sort_col_info;
  private EDynArray full_col_data;
  private EDynArray prompt_data;
  /**
   * Attribute 1, value n holds the column ID for measure n. Its display name comes from the
   * matching entry in the visible column data.
   */
  private EDynArray measure_info;
  private String rpt_title;
  /**
   * Set to 3 by OK and 0 by Cancel, and returned by showDialog.
   */
  private int ret_val;
  /**
   * The init_ values are captured by showDialog and applied in frameOpened. init_vis_cols is also
   * used for measure names.
   */
  private EDynArray init_vis_cols;
  private EDynArray init_col_order;
  private EDynArray init_rank_info;
  private int init_drill_path;
  private int init_col_id;

  public AnalyzerDisplayOptions(String rpt_title,EDynArray drill_paths,EDynArray sort_col_info,
                                EDynArray measure_info,EDynArray full_col_data,EDynArray prompt_data)
  {
    super("Report Data Analyzer - " + rpt_title);
    this.rpt_title = rpt_title;
    this.drill_paths = drill_paths;
    this.sort_col_info = sort_col_info;
    this.measure_info = measure_info;
    this.full_col_data = full_col_data;
    this.prompt_data = prompt_data;
  }

  public int showDialog(ContentPane parent,int cur_drill_path,EDynArray cur_vis_cols,
                        EDynArray cur_col_order,EDynArray cur_rank_data,
                        int next_col_id)
  {
    // The result is reset on each call, so a dialog that is reused and then closed without OK
    // returns 0 even after an earlier OK.
    ret_val = 0;
    init_drill_path = cur_drill_path;
    init_vis_cols = cur_vis_cols;
    init_col_order = cur_col_order;
    init_col_id = next_col_id;
    init_rank_info = cur_rank_data;

    EclipseWindowController.showDialog(parent,this,true);

    return ret_val;
  }

  public int getSelectedDrillPath()
  {
    return drill_tree.getSelectedDrillPath();
  }

  public EDynArray getVisibleColumnData()
  {
    return cols_shown_tab.getVisibleColumnData();
  }

  public EDynArray getColumnOrder()
  {
    return cols_shown_tab.getColumnOrder();
  }

  /**
   * Only rows whose direction, count and rank-by are all non-empty are copied. Row numbers are
   * kept, so if table rows 0 and 2 are complete and row 1 is blank, entries 1 and 3 are set and
   * entry 2 stays empty. Column 0, the drill path name, is not read.
   */
  public EDynArray getRankInfo()
  {
    EDynArray rank_info = new EDynArray();

    int ct = rank_table.getRowCount();
    Object dir,get_ct,by;
    for (int i = 0;i < ct;i++)
    {
       dir = rank_table.getIDValueAt(i,1);
       get_ct = rank_table.getIDValueAt(i,2);
       by = rank_table.getIDValueAt(i,3);

       if (!dir.equals("") && !get_ct.equals("") && !by.equals(""))
       {
         rank_info.set(i + 1,1,dir);
         rank_info.set(i + 1,2,get_ct);
         rank_info.set(i + 1,3,by);
       }
    }

    return rank_info;
  }

  public int getNextColumnID()
  {
    return cols_shown_tab.getNextColumnID();
  }

  public void initContent()
  {
    setLayout(new BorderLayout());

    tabs = new EclipseTabbedPane();

    tabs.addTab("Drill Paths",createDrillTab(),KeyEvent.VK_D);
    tabs.addTab("Columns Shown",createColumnsShownTab(),KeyEvent.VK_W);
    tabs.addTab("Ranked Selection",createRankTab(),KeyEvent.VK_R);

    add(tabs,BorderLayout.CENTER);

    JPanel p = new JPanel();
    p.add(new EButton("","OK",'O',this));
    p.add(new EButton("","Cancel",'C',this));

    add(p,BorderLayout.SOUTH);
  }

  private Container createRankTab()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[4];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Drill Path",false,15);
    cols[1] = TableColumnFactory.createInputTableColumn("Top/Bottom",createTopBottomValidation(),-1,true,false,true,7);
    cols[2] = TableColumnFactory.createNumberColumn("#",0,0,true,5);
    cols[3] = TableColumnFactory.createInputTableColumn("Rank By",createRankByValidation(),-1,true,false,true,15);

    rank_table = new EclipseTable(cols,false,false);
    rank_table.setEnterToTabMap();
    // The table's DeleteRowAction key blanks columns 1 to 3 of the selected rows instead, so the
    // drill path column keeps its text.
    rank_table.getActionMap().put("DeleteRowAction",new EAction(this)
                                  {
                                  public void runAction(ActionEvent e)
                                  {
                                     clearSelectedRankTableRows();
                                  }
                                  });
    EMenuItem item = new EMenuItem("Clear Selected Row(s)");
    item.setActionCommand("rank-clear-row");
    item.addActionListener(this);
    rank_table.addPopupItem(item,true,false);
    item = new EMenuItem("Clear All Rows");
    item.setActionCommand("rank-clear-all");
    item.addActionListener(this);
    rank_table.addPopupItem(item,true,false);

    JPanel p = new JPanel(new BorderLayout());
    p.add(rank_table.getScrollContainer());

    return p;
  }

  private Container createDrillTab()
  {
    drill_tree = new DrillPathTree(this);
    drill_tree.setVisibleRowCount(6);
    // Only "selected_drill" changes reach propertyChange, which reorders the columns and clears
    // the ranks.
    drill_tree.addPropertyChangeListener("selected_drill",this);
    JPanel p = new JPanel(new BorderLayout());
    p.add(new JScrollPane(drill_tree));

    return p;
  }

  private Container createColumnsShownTab()
  {
    cols_shown_tab = new ColumnsShownTab(rpt_title,full_col_data,prompt_data,false,this);
    // The vetoable listener lets vetoableChange reject edits to the visible column list.
    cols_shown_tab.addVetoableChangeListener(this);

    return cols_shown_tab;
  }

  private void setRankInfo(EDynArray rank_info)
  {
    int cur_drill = getSelectedDrillPath();
    EDynArray vis_cols = getVisibleColumnData();
    EDynArray drill_path = drill_paths.get(1,cur_drill + 1);

    EDynArray data = new EDynArray();

    Object dir,ct;
    int by_measure,pos;

    if (vis_cols != null)
    {
      int drill_ct = drill_path.dcount(1,1);
      for (int i = 1;i <= drill_ct;i++)
      {
        dir = rank_info.get(i,1);
        ct = rank_info.get(i,2);
        by_measure = rank_info.toInt(i,3);
        pos = Tools.locate(drill_path.get(1,1,i),vis_cols,12,1);
        if (pos > 0)
          data.set(i,1,vis_cols.get(2,pos));

        if (dir.equals("T"))
          data.set(i,2,"T\u00fcTop");
        else if (dir.equals("B"))
          data.set(i,2,"B\u00fcBottom");

        data.set(i,3,ct);
        // Only a positive measure number fills the Rank By cell; otherwise that cell stays empty.
        if (by_measure > 0)
          data.set(i,4,Integer.toString(by_measure) + "\u00fc" + getMeasureName(by_measure));
      }

       rank_table.setData(data);
    }
  }

  private Validation createTopBottomValidation()
  {
    // IDs and display texts are matched by position, so T shows as Top and B as Bottom.
    EDynArray ids = new EDynArray("T\u00fdB");
    EDynArray disps = new EDynArray("Top\u00fdBottom");

    return new DataValidation(ids,disps);
  }

  private Validation createRankByValidation()
  {
    EDynArray ids = new EDynArray();
    EDynArray disps = new EDynArray();

    // Each measure gets its 1-based number as its ID, so three measures give the IDs "1", "2" and
    // "3", each with its column name.
    int measure_ct = measure_info.dcount(1);
    for (int i = 1;i <= measure_ct;i++)
    {
      ids.set(1,i,Integer.toString(i));
      disps.set(1,i,getMeasureName(i));
    }

    return new DataValidation(ids,disps);
  }

  private Object getMeasureName(int measure_number)
  {
    // Names come from init_vis_cols, the columns passed to showDialog, not from later edits in the
    // columns tab. An unknown measure gets the name "".
    int pos = Tools.locate(measure_info.get(1,measure_number),init_vis_cols,12,1);
    if (pos > 0)
      return init_vis_cols.get(2,pos);
    else
      return "";
  }

  private void clearSelectedRankTableRows()
  {
    int[] sel_rows = rank_table.getSelectedRows();

    for (int i = sel_rows.length - 1;i >= 0;i--)
    {
      // Only columns 1 to 3 are blanked, so the drill path name in column 0 stays.
      rank_table.setValueAtAbsolute("",sel_rows[i],1,false);
      rank_table.setValueAtAbsolute("",sel_rows[i],2,false);
      rank_table.setValueAtAbsolute("",sel_rows[i],3,false);
    }
  }

  private void clearAllRankTableRows()
  {
    for (int i = rank_table.getRowCount() - 1;i >= 0;i--)
    {
      rank_table.setValueAtAbsolute("",i,1,false);
      rank_table.setValueAtAbsolute("",i,2,false);
      rank_table.setValueAtAbsolute("",i,3,false);
    }
  }

  public void propertyChange(PropertyChangeEvent e)
  {
    // Ranks made for the previous drill path no longer apply. Passing an empty list rebuilds one
    // row per new path column with names only.
    setRankInfo(new EDynArray());

    int sel_drill = getSelectedDrillPath() + 1;
    int col_ct = drill_paths.dcount(1,sel_drill);
    Object col_id;

    int col_pos = 0;

    // Positions are handed out in sequence. For a path with columns A and B, where A has sort
    // column S and B has none, A moves to 0, S to 1 and B to 2.
    for (int i = 1;i <= col_ct;i++)
    {
      col_id = drill_paths.get(1,sel_drill,i);
      cols_shown_tab.moveColumnToPos(col_id,col_pos++);

      col_id = sort_col_info.get(1,sel_drill,i);
      if (!col_id.equals(""))
        cols_shown_tab.moveColumnToPos(col_id,col_pos++);
    }
  }

  public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException
  {
    if (e.getPropertyName().equals("vis_col_data"))
    {
      EDynArray old_cols = (EDynArray)e.getOldValue();
      EDynArray new_cols = (EDynArray)e.getNewValue();

      int ct = old_cols.dcount(1);
      Object old_val,new_val;
      for (int i = 1;i <= ct;i++)
      {
        old_val = old_cols.get(1,i);
        new_val = new_cols.get(1,i);
        if (!new_val.equals(old_val))
        {
          // The check looks only at the first position that differs. It vetoes when the list got
          // shorter, the old next item now sits at this position (so the old item here was
          // removed), and attribute 3 of the removed item is "Base". For example, old A,B,C with B
          // marked Base and new A,C is vetoed. Reorders and additions stop the check at the first
          // difference without vetoing.
          if (new_cols.dcount(1) < ct && old_cols.get(1,i + 1).equals(new_val) && old_cols.get(3,i).equals("Base"))
          {
            EclipseOptionPane.showErrorMessage("vetoableChange",this,"You cannot remove the original columns");
            throw new PropertyVetoException("",e);
          }
          else break;
        }
      }
    }
  }

  public void frameOpened(EclipseFrameEvent e)
  {
    // The drill path is selected and the column data loaded first, because setRankInfo reads both
    // the selected path and the visible columns.
    drill_tree.setDrillPaths(drill_paths,full_col_data);
    drill_tree.setSelectedDrillPath(init_drill_path);

    cols_shown_tab.setData(init_vis_cols,init_col_order,init_col_id);

    setRankInfo(init_rank_info);
  }

  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if (cmd.equals("OK"))
    {
      // Callers treat 3 as acceptance; every other way of closing leaves the 0 set by showDialog.
      ret_val = 3;
      closeWindow();
    }
    else if (cmd.equals("Cancel"))
    {
      ret_val = 0;
      closeWindow();
    }
    else if (cmd.equals("rank-clear-row"))
      clearSelectedRankTableRows();
    else if (cmd.equals("rank-clear-all"))
      clearAllRankTableRows();
  }

}
