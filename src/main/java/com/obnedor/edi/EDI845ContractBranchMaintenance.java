/*
 * Edits a three-column table of branch/territory, contract number and create date for one vendor's
 * EDI trading partner, and saves it through the SET.EDI845.CONTRACT.BRS subroutine. The caller
 * supplies the starting rows, the partner id and a load-error string. A load error starting with
 * "Locked by" forces view-only mode, is shown when the frame opens, and stops releaseLock from
 * releasing the EDI.ISA record lock. tableOldData holds the last loaded or saved snapshot;
 * verifySave and windowCloseAllowed compare it with the live table to decide whether to prompt.
 * Duplicate contracts are rejected as they are typed, and rows with blank cells block saving.
 */
package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class EDI845ContractBranchMaintenance extends ContentPane {
  private static final Logger LOGGER = Logger.getLogger(EDI845ContractBranchMaintenance.class);

  /**
   * Column indexes are 0-based; extractDataFromTable adds one to each to get the attribute number
   * in the saved data.
   */
  private static final int BR_TERRITORY_COL = 0;

  private static final int CONTRACT_NUM_COL = 1;

  private static final int CREATE_DATE_COL = 2;

  private EclipseTable table;

  private EMenu[] menu;

  private Entity entity;

  /**
   * Snapshot of the data as last loaded or saved. It is compared with table.getData() to detect
   * unsaved edits.
   */
  private EDynArray tableOldData;

  private String isaId;

  private String errorLoading;

  public static final String ERROR_NO_PARTNER = "There is no EDI Trading Partner defined for this vendor.";

  public static final String ERROR_LOCKED_BY = "Locked by";

  /**
   * Constructor for EDI845ContractBranchMaintenance.
   */
  public EDI845ContractBranchMaintenance(Entity entity, String isaId, EDynArray tableOldData, boolean viewOnly,
      String errorLoading) {
    this.entity = entity;
    this.isaId = isaId;
    this.tableOldData = tableOldData;
    // view_only is inherited from the parent pane; a lock error overrides the caller's choice
    // below.
    view_only = viewOnly;
    this.errorLoading = errorLoading;
    if (errorLoading.startsWith(ERROR_LOCKED_BY)) {
      view_only = true;
    }
  }

  /**
   * @see ActionListener#actionPerformed(ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();
    if (cmd.equals("Exit")) {
      closeWindow();
    } else if (cmd.equals("Save")) {
      verifySave();
    }
  }

  private boolean checkRequired() {
    // The last table row is left out of the check. With one row, row_cnt is 0 and the method
    // passes at once; with no rows, the loop does not run and it also passes.
    int row_cnt = table.getRowCount() - 1;
    if (row_cnt == 0) {
      return true;
    }
    int incompleteRow = -1;
    // Stops at the first row with any blank cell and later selects that row's branch cell so the
    // user lands on it.
    for (int i = 0; i < row_cnt; i++) {
      if (table.getIDValueAt(i, BR_TERRITORY_COL).equals("") || table.getIDValueAt(i, CONTRACT_NUM_COL).equals("")
          || table.getIDValueAt(i, CREATE_DATE_COL).equals("")) {
        incompleteRow = i;
        break;
      }
    }
    if (incompleteRow >= 0) {
      EclipseOptionPane.showErrorMessage("valuesNotSet", this, "All Branches, Contracts and Dates must be specified.",
          getTitle());
      table.selectCellAt(incompleteRow, BR_TERRITORY_COL);
      return false;
    }

    return true;
  }

  /**
   * Scans every data row except ignoreRow and returns the 0-based index of the first row holding
   * the same contract ID, or -1 if there is none.
   */
  public int contractExists(String contract, int ignoreRow) {
    EDynArray data = table.getData();
    int rowCount = data.dcount();
    for (int i = 0; i < rowCount; i++) {
      if (i != ignoreRow) {
        String contractValue = table.getIDValueAt(i, CONTRACT_NUM_COL);
        if (contractValue.equals(contract)) {
          return i;
        }
      }

    }
    return -1;
  }

  private JPanel createHeader() {
    JPanel top = new JPanel();
    GridBagLayout gridbag1 = new GridBagLayout();
    top.setLayout(gridbag1);
    GridBagConstraints c1 = new GridBagConstraints();
    c1.insets = new Insets(5, 5, 5, 5);
    c1.gridheight = 1;
    c1.anchor = GridBagConstraints.WEST;

    JLabel id_lbl = new JLabel("EDI Trading Partner: " + isaId);
    c1.gridx = 0;
    c1.gridy = 0;
    c1.gridwidth = 1;
    c1.weightx = 0;
    c1.fill = GridBagConstraints.NONE;
    gridbag1.setConstraints(id_lbl, c1);
    top.add(id_lbl);

    JSeparator div = new JSeparator(SwingConstants.HORIZONTAL);
    c1.gridx = 0;
    c1.gridy = 1;
    // The separator spans three grid columns with weight 1 and horizontal fill, so it stretches
    // across the header under the label.
    c1.gridwidth = 3;
    c1.weightx = 1.0;
    c1.fill = GridBagConstraints.HORIZONTAL;
    gridbag1.setConstraints(div, c1);
    top.add(div);

    return top;
  }

  protected EclipseStatusBar createStatusBar() {
    EclipseStatusBar status_bar = new EclipseStatusBar();
    status_bar.add("", new JLabel("Vendor : " + entity.getID()), 12, 1.0);
    status_bar.add("", getViewOnlyLabel(), 8);
    return status_bar;
  }

  private void createTable() {
    boolean editable = !view_only;
    EclipseTableColumn[] cols = new EclipseTableColumn[3];
    cols[BR_TERRITORY_COL] =
        TableColumnFactory.createBranchColumn("BR/Territory", editable, 10, true, false, 10, false);
    cols[CONTRACT_NUM_COL] =
        TableColumnFactory.createInputTableColumn("Contract Number", null, 30, true, false, editable);
    cols[CREATE_DATE_COL] = TableColumnFactory.createDateColumn("Create Date", editable);

    table = new EclipseTable(cols);
    table.addTableInputChangeListener(this);
    table.setHelpID("contractBranchTable");
    table.setData(tableOldData);
    table.setEditable(editable);
    // Takes the snapshot back from the table after setData, so later equality checks compare table
    // output with table output.
    tableOldData = table.getData();
  }

  /**
   * @see FramePane#frameOpened(EclipseFrameEvent)
   */
  @Override
  public void frameOpened(EclipseFrameEvent evt) {
    // Tells the user about the lock once the frame is visible; the constructor has already made
    // the pane view-only.
    if (errorLoading.startsWith(ERROR_LOCKED_BY)) {
      EclipseOptionPane.showErrorMessage("errorLockedBy", this, errorLoading);
    }
  }

  /**
   * @see FramePane#getExternalMenus()
   */
  @Override
  public Component[] getExternalMenus() {
    menu = new EMenu[1];
    menu[0] = new EMenu("File", 'F', this, this);
    menu[0].setParentPane(this);
    menu[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
    menu[0].addSeparator();
    menu[0].addExitItem(this);
    return menu;
  }

  /**
   * @see FramePane#getTitle()
   */
  @Override
  public String getTitle() {
    return "EDI 845 Vendor Branch/Territory Cross Reference";
  }

  /**
   * @see FramePane#hasExternalMenus()
   */
  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  /**
   * @see FramePane#initContent()
   */
  @Override
  public void initContent() {
    createTable();
    setViewOnly(view_only);
    setLayout(new BorderLayout());
    add(createHeader(), BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(createStatusBar(), BorderLayout.SOUTH);
  }

  /**
   * @see EclipseTableListener#inputValueChanged(TableInputChangeEvent)
   */
  @Override
  public void inputValueChanged(TableInputChangeEvent evt) {
    int col = evt.getColumn();
    int row = evt.getRow();
    String newID = evt.getNewID();
    String oldID = evt.getOldID();
    if (col == CONTRACT_NUM_COL && newID.length() > 0) {
      int existingRow = contractExists(newID, row);
      if (existingRow >= 0) {
        EclipseOptionPane.showErrorMessage("AlreadyExists", this, "Contract " + newID + " already exists at line "
            + (existingRow + 1));

        table.setValueAtAbsolute(oldID, row, col, false);
        getTaskManager().submitTask(new Runnable() {
          @Override
          public void run() {
            table.selectCellAt(row, col);
          }
        });

        return;
      }
    }
  }

  /*
   * Create EDynArray for saving to db.
   */
  private EDynArray extractDataFromTable() {
    EDynArray data = new EDynArray();
    EDynArray oldData = table.getData();
    int ct = oldData.dcount();
    // After transposing, get(att, i, ...) reads column att+1 of row i. Rows with an empty branch
    // ID are skipped and vmPos only advances on kept rows, so rows 1 to 3 with row 2 blank are
    // saved at positions 1 and 2.
    oldData = oldData.transpose();
    int branchAtt = BR_TERRITORY_COL + 1;
    int contractAtt = CONTRACT_NUM_COL + 1;
    int dateAtt = CREATE_DATE_COL + 1;
    int vmPos = 1;
    for (int i = 1; i <= ct; i++) {
      EDynArray branchIDs = oldData.get(branchAtt, i, 1);
      EDynArray branchDisplays = oldData.get(branchAtt, i, 2);
      if (!branchIDs.equals("")) {
        data.set(branchAtt, vmPos, 1, branchIDs);
        data.set(branchAtt, vmPos, 2, branchDisplays);
        data.set(contractAtt, vmPos, oldData.get(contractAtt, i, 1));
        data.set(dateAtt, vmPos, oldData.get(dateAtt, i, 1));
        vmPos++;
      }
    }
    // The lower here is to get rid of gaps in VMs
    // starting at 1 - it is necessary after removing blanks rows.
    data = new EDynArray(Tools.lower(data, 1));
    return data;
  }

  private boolean saveData() {
    boolean result = false;
    if (!checkRequired()) {
      return false;
    }
    try {
      EDynArray data = new EDynArray();
      // Attribute 1 holds the trading partner id and attribute 2 the compacted table data.
      data.set(1, isaId);
      data.set(2, extractDataFromTable());
      EclipseSubroutine subr = new EclipseSubroutine("SET.EDI845.CONTRACT.BRS", 2);
      subr.setArg(0, data);
      subr.call();
      String errMsg = subr.getArg(1);
      // An empty message means the save worked, so the snapshot is refreshed and no further prompt
      // appears. A non-empty message makes the method return false without showing the message.
      if (errMsg.equals("")) {
        tableOldData = table.getData();
        result = true;
      }
    } catch (Exception e) {
      LOGGER.error("Failed to complete call to subroutine SET.EDI845.CONTRACT.BRS.", e);
    }

    return result;
  }

  private void releaseLock() {
    // The lock is released only when this pane did not open under another user's lock.
    if (errorLoading != null && !errorLoading.startsWith(ERROR_LOCKED_BY)) {
      Tools.releaseRecordLock("EDI.ISA", isaId);
    }
  }

  private boolean verifySave() {
    boolean result = false;
    // With no changes, the method returns true without asking. NO discards the edits, YES returns
    // the result of saveData, and any other answer leaves result false.
    if (!tableOldData.equals(table.getData())) {
      int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
      switch (ans) {
        case EclipseOptionPane.NO_OPTION:
          result = true;
          break;
        case EclipseOptionPane.YES_OPTION:
          result = saveData();
          break;
      }
    } else {
      result = true;
    }
    return result;
  }

  /**
   * @see com.obnedor.PaneI#windowCloseAllowed()
   */
  @Override
  public boolean windowCloseAllowed() {
    boolean result = false;
    // Closing proceeds only when nothing changed or the user saved or discarded the edits, and the
    // lock is released only once the close is allowed.
    if (tableOldData.equals(table.getData())) {
      result = true;
    } else {
      result = verifySave();
    }
    if (result) {
      releaseLock();
    }
    return result;
  }
}
