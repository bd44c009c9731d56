/*
 * Shows, read-only, the open work orders for an ID and a work-order list supplied at construction.
 * When the frame opens and the list is non-empty, the WOE.GET.OPEN.ORDERS subroutine returns rows
 * for the five-column, single-selection table built in initContent. The Order menu and the table's
 * popup send the same "Edit Order" and "View Order" commands to actionPerformed. Either command
 * opens a work order entry window for the selected row's ID, editable or view-only. The menus are
 * built on first request and cached.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.orderentry.wip.WorkOrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class SuggestedOpenWorkOrdersDetail extends ContentPane
{
  private static final Logger LOGGER = Logger.getLogger(SuggestedOpenWorkOrdersDetail.class);

  public SuggestedOpenWorkOrdersDetail(String id, EDynArray workOrderList)
  {
    this.id = id;
    this.workOrderList = workOrderList;
    // The pane itself stays view-only; edits happen only in the separate WorkOrderEntry window
    // that Edit Order opens.
    setViewOnly(true);
  }

  public void frameOpened(EclipseFrameEvent evt)
  {
    display();
  }

  /**
   * Loads the open work orders into the table
   */
  private void display()
  {
    // An empty work-order list skips the subroutine call, leaving the table empty.
    if(workOrderList.dcount() > 0)
    {
      try
      {
        // Argument 0 is the ID, argument 1 the work-order list, and argument 2 returns the table
        // rows.
        EclipseSubroutine subr = new EclipseSubroutine("WOE.GET.OPEN.ORDERS", 3);
        subr.setArg(0, id);
        subr.setArg(1, workOrderList);

        subr.call();
        EDynArray tableData = new EDynArray(subr.getArg(2));

        table.setData(tableData);
        table.requestFocus();
      }
      catch(Exception e)
      {
       // A failed call is only logged, and the table is left as it was.
       LOGGER.error("Failed to complete call to subroutine WOE.GET.OPEN.ORDERS.",e);
      }

    }
  }


  /**
   * Retrieves the title for this content pane
   * @return the window title
   */
  public String getTitle()
  {
    return "Preview Suggested Open Work Orders";
  }

  private void createMenus()
  {
    // Called only while menus is null, so getExternalMenus returns the same array on later calls.
    menus = new EMenu[2];
    menus[0] = new EMenu("File", 'F');
    // The item labels are the strings actionPerformed compares, so renaming one needs the matching
    // change there.
    menus[0].addItem("Exit", 'x', 0, this);

    menus[1] = new EMenu("Order", 'O');
    menus[1].addItem("Edit Order", 'E', 0, this);
    menus[1].addItem("View Order", 'V', 0, this);
  }

  private EMenuItem[] popupItems()
  {
    EMenuItem[] items = new EMenuItem[2];
    // The popup offers the same two commands as the Order menu, handled by the same
    // actionPerformed.
    items[0] = new EMenuItem("Edit Order");
    items[0].addActionListener(this);
    items[0].setParentPane(this);

    items[1] = new EMenuItem("View Order");
    items[1].addActionListener(this);
    items[1].setParentPane(this);

    return items;
  }
  /**
   * This pane defines its own menus to be added to the parent frame
   * @return true
   */
  public boolean hasExternalMenus()
  {
    return true;
  }

  /**
   * Retrieves the array of external menus to be added to the parent frame.
   * @return the menus of this pane
   * @see #hasExternalMenus
   */
  public Component[] getExternalMenus()
  {
    if(menus == null)
    {
      createMenus();
    }
    return menus;
  }

  /**
   * Builds the work order table.
   */
  public void initContent()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[5];
    cols[0] = TableColumnFactory.createReadOnlyColumn("W/O ID", false, 12);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Description", false, 60);
    cols[2] = TableColumnFactory.createDateColumn("Start Date", false);
    cols[3] = TableColumnFactory.createDateColumn("Complete Date", false);
    cols[4] = TableColumnFactory.createReadOnlyColumn("Qty", false, 10);
    // Column 0 holds the work order ID that viewEditOpenOrder reads.
    table = new EclipseTable(cols, false, true);
    table.setName("dataTable");
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setPopupMenuItems(popupItems());
    addViewOnlyComponent(table);

    setLayout(new BorderLayout());

    add(table.getScrollContainer(), BorderLayout.CENTER);
  }

  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if(cmd.equals("Exit"))
    {
      closeWindow();
    }
    else if(cmd.equals("Edit Order"))
    {
      viewEditOpenOrder(false);
    }
    else if(cmd.equals("View Order"))
    {
      viewEditOpenOrder(true);
    }
  }

  private void viewEditOpenOrder(boolean viewOnly)
  {
    int row = table.getSelectedRow();
    if(row < 0)
    {
      return;
    }
    // With no selection the method has already returned; otherwise the ID in column 0 of the
    // selected row is passed, with viewOnly choosing between view and edit.
    String woid = table.getValueAtAbsolute(row, 0).toString();
    EclipseWindowController.createWindow(this, new WorkOrderEntry(woid, viewOnly));
  }

  private EclipseTable table;
  private EDynArray workOrderList;
  private EMenu[] menus;
  private String id;
}
