/*
 * Shows customer lookup tables, or vendor tables when the order mode is "P", as tabs: active,
 * prospect and inactive. The prospect tab is left out in "P" mode. Each table has two read-only
 * columns. A tab index is mapped to its table by getTable. The last selected row is remembered for
 * each tab, so that a registered OEInitialSelectionListener gets a type 1 event only when the row
 * really changes, and a type 3 event when Enter is pressed. Listeners are run as a task, either on
 * the table's content pane TaskManager or on ApplicationThreadPool.
 */
package com.obnedor.orderentry.prototype;

import com.obnedor.ContentPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.client.uif.threading.TaskManager;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CustomerTable extends EclipseTabbedPane implements
    ListSelectionListener {
  private String orderMode;

  private EclipseTable primaryTable;

  private EclipseTable prospectTable;

  private EclipseTable inactiveTable;

  public final static int ACTIVE_MODE = 0;

  public final static int PROSPECT_MODE = 1;

  public final static int INACTIVE_MODE = 2;

  /**
   * A value of -1 means no row has been recorded yet, so the next selection on that tab counts as
   * a change.
   */
  private int priSelRow = -1;

  private int prosSelRow = -1;

  private int inactSelRow = -1;

  /**
   * Constructor for CustomerTable.
   * 
   */
  public CustomerTable(String orderMode) {
    super();
    this.orderMode = orderMode;
    init();
  }

  public void clearData() {
    primaryTable.clearTable();
    prospectTable.clearTable();
    inactiveTable.clearTable();
    // The saved rows are reset together with the data, so the first selection after a reload fires
    // an event even when it lands on the same row index.
    priSelRow = -1;
    prosSelRow = -1;
    inactSelRow = -1;
  }

  private EclipseTable createTable() {
    String ename = "Customer";
    String etext = "Ship To";

    if (orderMode.equals("P")) {
      ename = "Vendor";
      etext = "Ship From";
    }

    EclipseTableColumn cols[] = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createReadOnlyColumn(ename + " Name", false,
        35);
    cols[1] = TableColumnFactory.createReadOnlyColumn(etext, false, 35);

    final EclipseTable table = OEInitialTools.createTable(cols);

    table.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Consuming the key stops the table's own Enter key binding from also acting on it, such
        // as moving the selection down a row.
        if (e.getKeyChar() == '\n') {
          e.consume();
          // event type 3: Enter pressed on a row
          fireOEInitialEvent(table.getContentPane(), 3);
        }
      }
    });
    // All three tables share this one listener. valueChanged decides which table to read from the
    // selected tab, not from the event source.
    table.getSelectionModel().addListSelectionListener(this);
    return table;
  }

  protected void init() {
    String ename = "Customer";
    if (orderMode.equals("P")) {
      ename = "Vendor";
    }
    primaryTable = createTable();
    prospectTable = createTable();
    inactiveTable = createTable();

    addTab(ename + " Primary Index (active)", primaryTable
        .getScrollContainer());
    // In "P" mode only two tabs are added, so tab index 1 holds the inactive table.
    if (!orderMode.equals("P")) addTab("Prospect Index", prospectTable
        .getScrollContainer());
    addTab(ename + " Primary Index (Inactive)", inactiveTable
        .getScrollContainer());
  }

  public String getOrderMode() {
    return orderMode;
  }

  public void setOrderMode(String orderMode) {
    this.orderMode = orderMode;
  }

  public EclipseTable getInactiveTable() {
    return inactiveTable;
  }

  public EclipseTable getPrimaryTable() {
    return primaryTable;
  }

  public EclipseTable getProspectTable() {
    return prospectTable;
  }

  public int getIndexMode() {
    return getSelectedIndex();
  }

  public void setIndexMode(int mode) {
    // Only 0 to 2 pass this check, and the tab at that index must also exist for setSelectedIndex.
    if (mode < CustomerTable.ACTIVE_MODE || mode > CustomerTable.INACTIVE_MODE)
      throw new IllegalArgumentException("Invalid index mode");
    setSelectedIndex(mode);
  }

  public EclipseTable getTable(int cusMode) {
    if (cusMode == ACTIVE_MODE) return primaryTable;
    if (cusMode == INACTIVE_MODE) return inactiveTable;
    // PROSPECT_MODE equals 1, which in "P" mode is the inactive tab, hence the swap.
    if (cusMode == PROSPECT_MODE) return orderMode.equals("P") ? inactiveTable : prospectTable;
    // Any other value gives null, including -1 when no tab is selected.
    return null;
  }

  public String getSelectedBT() {
    EclipseTable table = getTable(getSelectedIndex());
    int row = table.getSelectedRow();
    // An empty string is returned when nothing is selected. Otherwise the row's "BILLTOS"
    // additional data is returned as text.
    if (row < 0 || row >= table.getRowCount()) return "";

    return table.getAdditionalData("BILLTOS", row).toString();
  }

  public void valueChanged(ListSelectionEvent e) {

    // Intermediate events while the selection is still being adjusted are skipped, so one click
    // fires at most once.
    if (e.getValueIsAdjusting()) return;
    // Example: the active tab is showing and priSelRow is 2. Selecting row 5 fires a type 1 event
    // and stores 5. Selecting row 5 again fires nothing.
    int oldRow = priSelRow;
    if (getSelectedIndex() == PROSPECT_MODE) {
      oldRow = prosSelRow;
    } else if (getSelectedIndex() == INACTIVE_MODE) {
      oldRow = inactSelRow;
    }
    EclipseTable table = getTable(getSelectedIndex());
    int row = table.getSelectedRow();
    if (row != oldRow) {
      // event type 1: selected row changed
      fireOEInitialEvent(table.getContentPane(), 1);
    }

    // The slot is chosen by tab index, the same way oldRow was read above, so each tab keeps its
    // own last row.
    if (getSelectedIndex() == PROSPECT_MODE) {
      prosSelRow = row;
    } else if (getSelectedIndex() == INACTIVE_MODE) {
      inactSelRow = row;
    } else {
      priSelRow = row;
    }
  }

  public synchronized void addOEInitialSelectionListener(
      OEInitialSelectionListener listener) {
    // listenerList is the EventListenerList inherited from JComponent.
    listenerList.add(OEInitialSelectionListener.class, listener);
  }

  /**
   * Removes an <code>OEInitialSelectionListener</code> from the component.
   */
  public synchronized void removeOEInitialSelectionListener(
      OEInitialSelectionListener listener) {
    listenerList.remove(OEInitialSelectionListener.class, listener);
  }

  /**
   * The listeners run on a worker thread, not on the caller's thread, so they must take care of
   * their own Swing threading. The listener array is read when the task runs, not when the event
   * is raised.
   */
  private void fireOEInitialEvent(ContentPane pane, final int type) {
    Runnable task = new Runnable() {
      public void run() {
        OEInitialSelectionEvent e = new OEInitialSelectionEvent(
            CustomerTable.this, type);

        // Get the list of listeners by class
        OEInitialSelectionListener[] listeners = listenerList
            .getListeners(OEInitialSelectionListener.class);
        if (listeners == null || listeners.length <= 0) return;

        for (OEInitialSelectionListener l : listeners) {
          l.oeInitialSelected(e);
        }
      }
    };
    // The table's content pane TaskManager is used when there is one. Otherwise the task falls
    // back to the shared ApplicationThreadPool.
    if (pane != null) {
      TaskManager taskManager = pane.getTaskManager();
      taskManager.submitTask(task);
    } else {
      ApplicationThreadPool.submit(task);
    }
  }
}
