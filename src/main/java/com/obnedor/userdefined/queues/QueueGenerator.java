/*
 * Builds a user-defined queue screen almost entirely from a QueueDesign record: the header filter
 * inputs, table columns, Edit menu items and popups all come from the design's fields. Control
 * runs from initContent and setupScreen, which choose the design and build the layout, to
 * frameOpened, which checks access and adds the queue menus. The Update command then clears the
 * table and has SearchItemDialog run the select and filter generator subroutines; their rows
 * arrive through itemFound and are colored in searchEnded. Edits, made inline or through
 * QueueEditDialog, set per-row CHANGED_ROW flags, and saveData sends those rows to the
 * QUEUE.UPDATE subroutine. In multi-branch mode each item fills one row per branch, and those rows
 * share one MAIN_ID that grouping, coloring and editability depend on.
 */
package com.obnedor.userdefined.queues;

import com.obnedor.Authorization;
import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileRegistry;
import com.obnedor.FileUtils;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.OrderTools;
import com.obnedor.files.QueueDesign;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DynamicInputValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.BuyLineMaint;
import com.obnedor.maintenance.PriceLineMaintenance;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableDataParser;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.obnedor.table.TextTableDataParser;
import com.obnedor.userdefined.ScreenSettings;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The pane listens to its own search dialog, table edits and view changes. Most behaviour depends
 * on fields set in setupScreen and setBranchControl, so these must run before createTopPanel,
 * createTable and any search.
 */
public class QueueGenerator extends ContentPane implements SearchListener, TableInputChangeListener, TableViewChangeListener {
  public QueueGenerator() {
    // An empty ID leaves queueDesign null, so setupScreen falls back to a placeholder design and
    // frameOpened then asks the user to pick a queue.
    this("");
  }

  public QueueGenerator(String queueID) {
    this(queueID, null, false);
  }

  public QueueGenerator(String queueID, QueueDesign queueDesign) {
    this(queueID, queueDesign, false);
  }

  public QueueGenerator(String queueID, QueueDesign queueDesign, boolean queueTest) {
    // queueTest lets a design open even when it is not in the active ID list, and lets the
    // selection dialog appear when no IDs are active; see frameOpened and getQueueDesign. The
    // passed design may be null.
    this.initQueueID = queueID;
    this.queueDesign = new QueueDesign();
    this.queueDesign = queueDesign;
    this.queueTest = queueTest;

    this.setHelpID(super.getScreenID());
  }

  /*
   * @see com.obnedor.ContentPane#getScreenSettingID()
   */
  @Override
  public String getScreenSettingID() {
    // Settings are stored per queue design: a base ID X with design Q7 becomes X.Q7, so each queue
    // design keeps its own screen settings.
    String screenId = super.getScreenSettingID();

    if (this.queueDesign != null) {
      screenId += "." + this.queueDesign.getID();
    }

    return screenId;
  }

  /*
   * @see com.obnedor.ContentPane#initContent()
   */
  @Override
  public void initContent() {
    // The search dialog reports its results back through itemFound and searchEnded on this pane.
    this.searchDialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 500);
    this.searchDialog.addSearchListener(this);
    this.searchDialog.setPreferedSearchLength(this, false);
    this.searchDialog.enableUDBackloading(this.table);

    this.viewOnlyLabel = new ELabel("");
    this.viewOnlyLabel.setForeground(Color.red);

    // Main files that count as order related. setupScreen compares the design's main file, and the
    // files linked to it, against this list to set ledgerRelated.
    this.orderEntryFiles.add("LEDGER");
    this.orderEntryFiles.add("ORDER.QUEUE");
    this.orderEntryFiles.add("PRINT.REVIEW");

    // brKey must be known before setupScreen, because setBranchControl and buildSelectData index
    // design prompts by it.
    this.setBrKey();

    // Built here so a status bar exists before any table. setupScreen builds it again once the
    // table can supply its line-info component.
    this.createStatusBar();

    this.setupScreen();
  }

  public void setupScreen() {
    // When only an ID was passed, the design record is read and registered with screen settings
    // before the screen is built.
    if ((this.queueDesign == null) && !this.initQueueID.isEmpty()) {
      QueueDesign queueDesign = new QueueDesign();
      queueDesign.readRecord(this.initQueueID);
      this.initQueueDesign(queueDesign);
    }

    // With no design at all, a placeholder with ID &NEW& gives an empty table, and frameOpened
    // then prompts for a queue.
    if (this.queueDesign == null) {
      this.queueDesign = new QueueDesign();
      this.queueDesign.createNew("&NEW&");

      this.mainFile = "";
      this.childFile = "";

      this.setTitle("User Defined Queue");
      this.table = new EclipseTable(new EclipseTableColumn[0]);
    } else {
      this.mainFile = this.queueDesign.getField(QueueDesign.QUEUE_FILE).toString();
      this.childFile = this.queueDesign.getField(QueueDesign.CHILD_FILE).toString();

      // A design is ledger related if its main file is LEDGER, ORDER.QUEUE or PRINT.REVIEW, or if
      // that file's FILE.DEFINE record lists one of them among its linked files. This flag selects
      // the Order Entry menu item and popup.
      if (!orderEntryFiles.contains(mainFile)) {
        EDynArray rec = Tools.readRecord("FILE.DEFINE", mainFile, 25);

        // A missing FILE.DEFINE record is replaced with an empty array, which yields no linked
        // files to match.
        rec = (rec != null) ? rec : new EDynArray();

        EDynArray linkedFiles = rec.get(1, 1).raise(2);

        for (String file : orderEntryFiles) {
          if (Tools.locate(file, linkedFiles, 0) > 0) {
            this.ledgerRelated = true;
            break;
          }
        }

      } else {
        this.ledgerRelated = true;
      }

      this.setTitle(this.queueDesign.getField(QueueDesign.QUEUE_TITLE).toString());

      // Branch control must come before createTable, because multiBranches decides whether the
      // table gets a leading branch column.
      this.setBranchControl();
      this.createTable();
    }

    // Rebuilt now that the table exists, so the status bar shows the table's line information.
    this.createStatusBar();

    // getQueueDesign empties the pane before calling this method, so the whole layout can be
    // rebuilt here for a newly chosen design.
    this.setLayout(new BorderLayout());
    this.add(this.createTopPanel(), BorderLayout.NORTH);
    this.add(this.table.getScrollContainer(), BorderLayout.CENTER);
    this.add(this.statusBar, BorderLayout.SOUTH);
    this.setPreferredSize(new Dimension(700, 400));
    this.setTablePopupMenus();
    // A freshly built screen has no unsaved edits.
    this.changed = false;
  }

  /**
   * getScreenSettingID includes the design ID, so the current settings are saved under the old
   * design's key before the field is swapped, and the new key's settings are loaded after the
   * swap.
   */
  private void initQueueDesign(QueueDesign queueDesign) {
    QueueDesign oldDesign = this.queueDesign;

    if (this.queueDesign != null) {
      ScreenSettings.saveSettings(this.getScreenSettingID());
    }

    this.queueDesign = queueDesign;

    ScreenSettings.initSettings(this.getScreenSettingID());
  }

  @Override
  public void frameOpened(EclipseFrameEvent e) {
    // get the list of valid queue design IDs...
    this.setValidQueueIDs();

    // The placeholder ID means no queue was given; cancelling or failing the selection closes the
    // window.
    if (this.queueDesign.getID().equals("&NEW&")) {
      if (!this.getQueueDesign(false)) {
        this.closeWindow();
      }
    } else {
      // check authorization to use this queue design...
      if (!this.checkAuthorization()) {
        this.closeWindow();
      }

      // is this queue design still active?...
      if ((Tools.locate(this.queueDesign.getID().toString(), this.validQueueIDs, 1, 1) < 1) &&
          !this.queueTest) {
        // An existing design must also appear in value 1 of the active ID list, where locate
        // returns a position below 1 when it is absent. queueTest skips this check so a design
        // under test can open.
        EclipseOptionPane.showErrorMessage("auth_error", this, "You do not have the proper authority!");
        this.closeWindow();
      }
    }

    // Records how many Edit items exist before any queue-specific ones, so setQueueMenus can strip
    // items added for an earlier design. Assumes menus were already created through
    // getExternalMenus.
    this.queueMenuPos = this.menus[1].getItemCount();
    this.setQueueMenus();
  }

  public boolean getQueueDesign(boolean selectQueue) {
    // With no active IDs there is nothing to choose, unless queueTest allows going on to the
    // dialog anyway.
    if ((this.validQueueIDs.dcount(1) < 1) && !this.queueTest) {
      EclipseOptionPane.showErrorMessage("noActivateIDs", this, "You currently have no active Queue IDs");
      return false;
    }

    EDynArray value;

    // A single active ID is taken without asking, except when the user explicitly chose Select
    // Queue.
    if ((this.validQueueIDs.dcount(1) == 1) && !selectQueue) {
      value = this.validQueueIDs.get(1, 1);
    } else {
      value =
          EclipseOptionPane.showInputDialog("Queue Title", this, "Queue Title", this.queueIDField, "User Defined Queue");
    }

    // A cancelled or empty selection leaves the current design in place and returns false.
    if ((value != null) && !value.equals("")) {
      QueueDesign queueDesign = new QueueDesign();
      // Only position (1, 1, 1) of the selection is used as the design ID to read.
      queueDesign.readRecord(value.toString(1, 1, 1));

      QueueDesign oldDesign = this.queueDesign;
      this.initQueueDesign(queueDesign);

      // Only a design with a non-empty ID is used. If authorization fails, the previous design
      // object is put back; if it passes, the pane is emptied and rebuilt for the new design.
      if (!queueDesign.getID().isEmpty()) {
        if (this.checkAuthorization()) {
          this.removeAll();
          this.setupScreen();
          return true;
        }

        this.queueDesign = oldDesign;
      }
    }

    return false;
  }

  public void setValidQueueIDs() {
    // GET.QUEUE.DESIGN.IDS takes brKey in argument 0 and returns the active IDs in argument 1 and
    // their titles in argument 2, matched by position.
    EclipseSubroutine subr = new EclipseSubroutine("GET.QUEUE.DESIGN.IDS", 3);
    try {
      subr.setArg(0, this.brKey);
      subr.call();
      this.validQueueIDs = new EDynArray(subr.getArg(1));
      this.validQueueTitles = new EDynArray(subr.getArg(2));
    } catch (Exception se) {
      String error_message = "Failed to complete call to subroutine GET.UD.QUEUE.IDS.";
      EclipseOptionPane.showErrorMessage("error_get_uv_files", this, error_message);
      LOGGER.error("Failed to complete call to retrieve Universe Files");
      // On failure both lists are emptied, so getQueueDesign reports no active IDs, and
      // frameOpened rejects existing designs unless queueTest is set.
      this.validQueueIDs = new EDynArray();
      this.validQueueTitles = new EDynArray();
    }

    // The selection field validates against the ID list, shows titles, and starts on the first
    // active ID and its title.
    this.queueIDField =
        new InputField("queueID", new DataValidation(this.validQueueIDs, this.validQueueTitles), 50, true);
    this.queueIDField.setPreferredWidth(35);
    this.queueIDField.setID(this.validQueueIDs.toString(1, 1));
    this.queueIDField.setDisplayString(this.validQueueTitles.toString(1, 1));
  }

  private boolean checkAuthorization() {
    // Edit keys come from value 1 of WIDGET_AUTH_KEYS and view keys from value 2; each key holds a
    // name in part 1 and a level in part 2. A level above zero requires the user's level to be at
    // least that number, so level 3 against a user level of 2 fails. Level zero or blank means the
    // key itself must be granted. A failing edit key rejects the design; a failing view key only
    // makes the screen view-only.
    boolean authOk = true;

    // Edit Access...
    EDynArray authKeys = new EDynArray(this.queueDesign.getField(QueueDesign.WIDGET_AUTH_KEYS, 1).raise(1));
    int aKey;
    int authCnt = authKeys.dcount(1);
    String aKeyName;

    for (aKey = 1; aKey <= authCnt; aKey++) {
      aKeyName = authKeys.get(1, aKey, 1).toString();
      int level = authKeys.get(1, aKey, 2).toInt();

      if (level > 0) {
        authOk = Authorization.getLevel(aKeyName) >= level;
      } else {
        authOk = Authorization.checkKey(aKeyName);
      }

      if (!authOk) {
        EclipseOptionPane.showErrorMessage("auth_error", this, "You do not have the proper authority!");
        return false;
      }
    }

    // View Access...
    this.view_only = false;

    // view_only is reset first, so switching designs starts from full access; the loop stops at
    // the first view key that fails.
    EDynArray viewKeys = new EDynArray(this.queueDesign.getField(QueueDesign.WIDGET_AUTH_KEYS, 2).raise(1));
    authCnt = viewKeys.dcount(1);
    String vKeyName;

    for (aKey = 1; aKey <= authCnt; aKey++) {
      vKeyName = viewKeys.get(1, aKey, 1).toString();
      int level = viewKeys.get(1, aKey, 2).toInt();

      if (level > 0) {
        this.view_only = Authorization.getLevel(vKeyName) < level;
      } else {
        this.view_only = !Authorization.checkKey(vKeyName);
      }

      if (this.view_only) {
        break;
      }
    }

    // The status bar label tells the user the table will not accept edits.
    if (this.view_only) {
      this.viewOnlyLabel.setText("View Only");
    } else {
      this.viewOnlyLabel.setText("");
    }

    return true;
  }

  private void setBrKey() {
    // Defaults to prompt position 2 when PROMPT.CONTROL has no match. A matching attribute has
    // $BRTERR$ in value 2 and ALL, in any case, within value 1. The scan starts at attribute 2 and
    // stops before the last attribute counted by dcount.
    this.brKey = 2;
    EDynArray promptControl = Tools.readControlRecord("PROMPT.CONTROL");

    int cnt = promptControl.dcount();

    for (int key = 2; key < cnt; key++) {
      if (promptControl.get(key, 2).toString().equals("$BRTERR$") &&
          promptControl.get(key, 1).toString().toUpperCase().contains("ALL")) {
        this.brKey = key;
        break;
      }
    }
  }

  private void setBranchControl() {
    // A column is branch-controlled, meaning its values differ per branch, when its
    // COLUMN_DICT_PROMPTS entry contains brKey; that column's position in branchControl is then
    // set to 1.
    this.branchControl = new EDynArray();

    EDynArray colPrompts = new EDynArray(this.queueDesign.getField(QueueDesign.COLUMN_DICT_PROMPTS));
    int colCnt = colPrompts.dcount(1);

    for (int col = 1; col <= colCnt; col++) {
      if (Tools.locate(this.brKey, colPrompts.get(1, col), 1, 1, 0) > 0) {
        this.branchControl.set(1, col, "1");
      }
    }

    this.columnBranches = new EDynArray();

    try {
      // The filter generator is called in branch mode, with attribute 4 set to 1, the design ID in
      // attribute 1 and the design in attribute 2. Attribute 5 of its returned argument 1 is the
      // list of branches the queue covers.
      EDynArray inst = new EDynArray();
      EDynArray curDesign = new EDynArray(this.queueDesign.getRecord());

      inst.set(1, this.queueDesign.getID()); // queue design ID...
      inst.set(2, curDesign.lower(1)); // design instructions...
      inst.set(4, "1"); // branch call...

      // call the Filter Generator subroutine to get the possible branches...
      EclipseSubroutine subr = new EclipseSubroutine("QUEUE.FILTER.GENERATOR", 2);
      subr.setArg(1, inst);
      subr.call();

      inst = new EDynArray(subr.getArg(1));
      this.columnBranches = inst.get(5);
    } catch (Exception e) {
      // Any failure leaves columnBranches empty, which gives single-branch mode below.
      e.printStackTrace();
    }

    this.multiBranches = false;
    this.branchHierarchy = false;
    // Example: three entries ending in ALL make brDispCount 3 and set both multiBranches and
    // branchHierarchy. branchHierarchy later limits editing to rows whose branch or territory the
    // user is authorized for. One entry or none keeps single-branch mode.
    this.brDispCount = this.columnBranches.dcount(1, 1);

    if (this.brDispCount > 1) {
      this.multiBranches = true;

      if (this.columnBranches.get(1, 1, this.brDispCount).toString().equalsIgnoreCase("ALL")) {
        this.branchHierarchy = true;
      }
    }
  }

  public boolean isBranchValueEditable(int row) {
    // Reads column 0, which holds the branch in multi-branch tables. Branches and territories are
    // checked through different authorization calls, territories with the argument 3.
    String branch = this.table.getIDValueAtAbsolute(row, 0);

    if (BranchTerritoryList.isBranch(branch)) {
      return BranchTerritoryList.isBranchAuthorized(branch);
    } else {
      return BranchTerritoryList.isTerritoryAuthorized(branch, 3);
    }
  }

  /*
   * @see com.obnedor.calltracking.SearchListener#itemFound(java.lang.Object, java.lang.String, java.lang.String)
   */
  @Override
  public void itemFound(Object source, String id, String data) {
    // The id string carries the row data in part (1, 1) and extra data in part (1, 2); the first
    // entry of the extra data becomes the row's MAIN_ID.
    EDynArray temp = new EDynArray(id);
    EDynArray tableData = temp.get(1, 1).raise(1);
    EDynArray addlData = temp.get(1, 2).raise(1);
    // In multi-branch mode one row is added per displayed branch, so three branches produce three
    // consecutive rows with the same MAIN_ID.
    if (this.multiBranches) {
      EDynArray rowData = new EDynArray();
      EDynArray value = new EDynArray();
      EDynArray newValue = new EDynArray();

      for (int brPos = 1; brPos <= this.brDispCount; brPos++) {
        // Cleared for each branch, so on the second and later rows only branch-controlled columns
        // receive values and the rest stay blank.
        rowData.clearValue();

        // The leading branch column takes the branch at brPos from displayBranches, which
        // buildFilterData set before the search began.
        rowData.set(1, this.displayBranches.get(1, 1, brPos));

        for (int colPos = 1; colPos <= this.columnCount; colPos++) {
          if ((brPos == 1) || this.branchControl.get(1, colPos).toBoolean()) {
            value.clearValue();

            value = tableData.get(1, colPos).raise(1);

            newValue.clearValue();
            // Each column value lists IDs per branch in part 1 and display strings in part 2.
            // Branch-controlled columns take both at the branch's position; other columns reuse
            // the single shared display string.
            newValue.set(1, 1, value.get(1, 1, brPos).toString());

            if (this.branchControl.get(1, colPos).toBoolean()) {
              newValue.set(1, 2, value.get(1, 2, brPos).toString());
            } else {
              newValue.set(1, 2, value.get(1, 2).toString());
            }

            // colPos + 1 skips past the leading branch column.
            rowData.set(1, colPos + 1, newValue.lower(1));
          }
        }

        this.table.addRow(rowData);

        int row = this.table.getRowCount() - 1;
        // MAIN_ID ties each row back to its source item for saving, grouping and launching
        // maintenance screens.
        this.table.setAdditionalData(MAIN_ID, addlData.toString(1, 1), row);
      }
    } else {
      this.table.addRow(tableData);

      int row = this.table.getRowCount() - 1;
      this.table.setAdditionalData(MAIN_ID, addlData.toString(1, 1), row);
    }
  }

  /*
   * @see com.obnedor.calltracking.SearchListener#searchEnded(java.lang.Object)
   */
  @Override
  public void searchEnded(Object source) {
    if (this.table.getRowCount() > 0) {
      if (this.multiBranches) {
        // Colors alternate per item group rather than per row. rowColor starts at oddColor and
        // toggles on each new MAIN_ID, so the first group is painted evenColor. Each row after the
        // first in a group is flagged ADDL_BR for the editability check in createTable.
        this.rowColor = this.oddColor;

        String curID = "";
        String prevID = "";
        int rowCnt = this.table.getRowCount();

        for (int row = 0; row < rowCnt; row++) {
          curID = this.table.getAdditionalData(MAIN_ID, row).toString();

          if (curID.equals(prevID)) {
            this.table.setAdditionalData(ADDL_BR, true, row);
          } else if (this.rowColor == this.evenColor) {
            this.rowColor = this.oddColor;
          } else {
            this.rowColor = this.evenColor;
          }

          this.table.setRowColor(row, this.rowColor);
          prevID = curID;
        }
      }
      // implement hidden sorting if a sort was saved...
      else if (this.table.hasSavedSort()) {
        // A saved sort is applied only in single-branch mode, where sorting cannot separate the
        // rows of one item.
        this.table.setSavedTableSort();
      }

      this.table.requestFocus();
      this.setMenusEnabled(true);
    } else {
      // The message is shown from the thread pool rather than in this call. With no rows, all
      // menus except the always-enabled items are disabled.
      Runnable r = new Runnable() {
        @Override
        public void run() {
          EclipseOptionPane.showMessageDialog("No Products Found", QueueGenerator.this, "No Items found!",
              "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
        }
      };

      ApplicationThreadPool.submit(r);
      this.setMenusEnabled(false);
    }
  }

  /*
   * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
   */
  @Override
  public void inputValueChanged(TableInputChangeEvent evt) {
    // Only a real change of the underlying ID marks the screen and the row dirty; re-entering the
    // same value does nothing.
    if (!evt.getNewID().equals(evt.getOldID())) {
      this.changed = true;
      this.table.setAdditionalData(CHANGED_ROW, true, evt.getRow());
    }
  }

  /*
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    if (cmd.equals("Update")) {
      // A refresh clears the table, so the user is first offered to save; Cancel stops the update.
      if (this.checkSave()) {
        this.update();
      }
    } else if (cmd.equals("Exit")) {
      this.closeWindow();
    } else if (cmd.equals("Save")) {
      if (this.changed) {
        this.saveData();
      }
    } else if (cmd.startsWith("Edit")) {
      // The command text is the menu or popup label, such as Edit Qty, from which the dialog
      // recovers the column label.
      int row = this.table.getSelectedRow();

      if (row > -1) {
        QueueEditDialog dialog = new QueueEditDialog(cmd);
        EclipseWindowController.showDialog(this, dialog, true);
      } else {
        EclipseOptionPane.showErrorMessage("EditColumn", this, "A row must be selected first!");
      }
    } else if (cmd.equals("Download to Excel")) {
      this.downloadToExcel();
    } else if (cmd.equals("Set Preferred Search Length")) {
      if (this.searchDialog != null) {
        this.searchDialog.setPreferedSearchLength(this, true);
        return;
      }
    } else if (cmd.equals("Select Queue")) {
      // The result of checkSave is ignored here, so Cancel at the save prompt still goes on to
      // queue selection.
      this.checkSave();
      this.getQueueDesign(true);
      this.setQueueMenus();
    }
    // the following are downstream maintenance program launches...
    else if (cmd.equals("Product Maintenance")) {
      // Downstream screens open on the selected row's MAIN_ID and inherit view-only mode.
      String pn = this.table.getAdditionalData(MAIN_ID, this.table.getSelectedRow()).toString();
      EclipseWindowController.createWindow(this, new ProductMaint(pn, this.view_only));
    } else if (cmd.equals("Order Entry")) {
      this.viewEditOrder();
    } else if (cmd.equals("Customer Maintenance")) {
      String cn = this.table.getAdditionalData(MAIN_ID, this.table.getSelectedRow()).toString();
      EclipseWindowController.createWindow(this, new CustomerMaint(cn, this.view_only));
    } else if (cmd.equals("Vendor Maintenance")) {
      String vn = this.table.getAdditionalData(MAIN_ID, this.table.getSelectedRow()).toString();
      EclipseWindowController.createWindow(this, new VendorMaint(vn, this.view_only));
    } else if (cmd.equals("Buy Line Maintenance")) {
      String bl = this.table.getAdditionalData(MAIN_ID, this.table.getSelectedRow()).toString();
      EclipseWindowController.createWindow(this, new BuyLineMaint(bl, this.view_only));
    } else if (cmd.equals("Price Line Maintenance")) {
      String pl = this.table.getAdditionalData(MAIN_ID, this.table.getSelectedRow()).toString();
      EclipseWindowController.createWindow(this, new PriceLineMaintenance(pl, this.view_only));
    }
  }

  protected void viewEditOrder() {
    int row = this.table.getSelectedRow();
    if (row < 0) {
      EclipseOptionPane.showErrorMessage("viewEditOrder", this, "A row must be selected first!");
      return;
    }

    String id = this.table.getAdditionalData(MAIN_ID, row).toString();
    // Only the text before the first dot is passed on, so an ID like A.B opens A.
    id = Tools.field(id, ".", 1);

    Tools.viewEditString(this, id, this.view_only);
  }

  /**
   * Sends only rows flagged CHANGED_ROW. Item n gets its MAIN_ID in attribute n of ids and its
   * cell values, one per table column, in attribute n of data. Flags are cleared as rows are
   * gathered and restored from sentRows if the call fails.
   */
  private void saveData() {
    EDynArray data = new EDynArray();
    EDynArray ids = new EDynArray();
    EDynArray value;
    String id;
    int itemPos = 0;
    int colCnt = this.table.getColumnCount();
    int rowCnt = this.table.getRowCount();
    List<Integer> sentRows = new ArrayList<Integer>();

    for (int row = 0; row < rowCnt; row++) {
      if (this.table.getAdditionalData(CHANGED_ROW, row).toBoolean()) {
        itemPos++;

        // the row's main ID...
        id = this.table.getAdditionalData(MAIN_ID, row).toString();
        ids.set(itemPos, id);

        for (int col = 0; col < colCnt; col++) {
          value = new EDynArray(this.table.getIDValueAtAbsolute(row, col)).raise(1);
          data.set(itemPos, col + 1, value);
        }

        // reset the changed row flag...
        this.table.setAdditionalData(CHANGED_ROW, false, row);
        sentRows.add(row);
      }
    }

    // With no flagged rows there is no subroutine call, and the changed flag stays as it was.
    if (data.equals("")) {
      return;
    }

    try {
      // QUEUE.UPDATE receives the design, IDs, data and, in multi-branch mode, the displayed
      // branches in arguments 0 to 3, and reports back through arguments 4 and 5.
      EclipseSubroutine subr = new EclipseSubroutine("QUEUE.UPDATE", 6, true);
      subr.setParentPane(this);

      EDynArray curDesign = new EDynArray(this.queueDesign.getRecord());

      subr.setArg(0, curDesign); // queue design instructions..
      subr.setArg(1, ids); // id list...
      subr.setArg(2, data); // data list...

      if (this.multiBranches) {
        subr.setArg(3, this.displayBranches); // value of branches (for each column)...
      }

      subr.call();

      String errorMsg = subr.getArg(4).toString();
      // A general error from argument 4 keeps the changed flag set and flags the sent rows
      // as changed again.
      if (!errorMsg.isEmpty()) {
        this.flagRowsChanged(sentRows);
        EclipseOptionPane.showErrorMessage("update_error1", this, errorMsg);
      } else {
        EDynArray updateMsgs = new EDynArray(subr.getArg(5));

        // No per-item messages means every sent row was accepted, so the screen is clean.
        if (updateMsgs.equals("")) {
          this.changed = false;
        } else {
          String curID;
          String prevID;

          // Rows whose MAIN_ID appears in attribute 1 of the messages are painted highlightColor
          // and flagged again for the next save. Other rows keep the alternating group colors used
          // in searchEnded. changed stays true, so a later close still prompts.
          this.table.clearRowColors();
          this.rowColor = this.oddColor;
          curID = "";
          prevID = "";

          for (int row = 0; row < rowCnt; row++) {
            curID = this.table.getAdditionalData(MAIN_ID, row).toString();

            if (Tools.locate(curID, updateMsgs.get(1), 1, 0) > 0) {

              this.table.setRowColor(row, this.highlightColor);
              this.table.setAdditionalData(CHANGED_ROW, true, row);
            } else {
              if (!curID.equals(prevID)) {
                if (this.rowColor == this.evenColor) {
                  this.rowColor = this.oddColor;
                } else {
                  this.rowColor = this.evenColor;
                }
              }

              this.table.setRowColor(row, this.rowColor);
            }

            prevID = curID;
          }

          // show an error message with return attributes...
          String errMsg = "The following items could not be updated!\n";

          int errCnt = updateMsgs.dcount(1);

          // Each failed item is listed as its ID, then a description from attribute 2 when it is
          // not blank, then the message from attribute 3, separated by tabs.
          for (int pos = 1; pos <= errCnt; pos++) {
            errMsg += "\n" + updateMsgs.get(1, pos).toString();

            String desc = updateMsgs.get(2, pos).toString();
            if (!desc.trim().isEmpty()) {
              errMsg += "\t" + updateMsgs.get(2, pos).toString();
            }

            errMsg += "\t" + updateMsgs.get(3, pos).toString();
          }

          EclipseOptionPane.showErrorMessage("update_error2", this, errMsg);
        }
      }
    } catch (Exception ex) {
      // Any exception is logged through ErrorLogDialog, and the sent rows are flagged again so
      // their edits remain pending for a retry.
      String msg = "Unable to save " + this.queueDesign.getID() + " data.";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
      LOGGER.error(msg, ex, addlInfo);
      this.flagRowsChanged(sentRows);
    }
  }

  /**
   * Restores the dirty flag on rows that were sent but not saved.
   */
  private void flagRowsChanged(List<Integer> rows) {
    for (int row : rows) {
      this.table.setAdditionalData(CHANGED_ROW, true, row);
    }
  }

  /**
   * The search is started from the application thread pool rather than on the caller's thread.
   */
  private void update() {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        QueueGenerator.this.updateImpl();
      }
    };

    ApplicationThreadPool.submit(r);
  }

  private void updateImpl() {
    // Clearing the table drops every row, unsaved edits included, which is why the Update command
    // calls checkSave first.
    this.changed = false;
    this.table.clearRowColors();
    this.table.clearTable();

    // buildSelectData is evaluated before buildFilterData. buildFilterData sets displayBranches
    // and brDispCount, which itemFound then reads for each result.
    this.searchDialog.startSearch("QUEUE.SELECT.GENERATOR", this.buildSelectData(), "QUEUE.FILTER.GENERATOR",
        this.buildFilterData(), "", "");
  }

  /**
   * Copies the design and writes a branch into SELECT_DICT_COMMON at (1, brKey): the user's chosen
   * branch if there is one, or the covered branch list in single-branch mode. In multi-branch mode
   * with no choice, the design is sent unchanged.
   */
  private EDynArray buildSelectData() {
    EDynArray curDesign = new EDynArray(this.queueDesign.getRecord());

    if (!this.branchField.getID().isEmpty()) {
      EDynArray dictCommon = new EDynArray(curDesign.get(QueueDesign.SELECT_DICT_COMMON));
      dictCommon.set(1, this.brKey, this.branchField.getID());

      curDesign.set(QueueDesign.SELECT_DICT_COMMON, dictCommon);
    } else if (this.branchField.getID().isEmpty() && !this.multiBranches) {
      EDynArray dictCommon = new EDynArray(curDesign.get(QueueDesign.SELECT_DICT_COMMON));
      dictCommon.set(1, this.brKey, this.columnBranches.get(1));

      curDesign.set(QueueDesign.SELECT_DICT_COMMON, dictCommon);
    }

    EDynArray data = new EDynArray();
    data.set(1, this.queueDesign.getID()); // design ID...
    data.set(2, curDesign.lower(1)); // design instructions...

    return data;
  }

  private EDynArray buildFilterData() {
    EDynArray inst = new EDynArray();

    EDynArray curDesign = new EDynArray(this.queueDesign.getRecord());
    inst.set(1, this.queueDesign.getID()); // queue design ID...
    inst.set(2, curDesign.lower(1)); // design instructions...

    // Filter values come from the header inputs in order. Value marks inside an input are turned
    // into subvalue marks, so each input stays within its own value of attribute 3.
    for (int pos = 1; pos <= this.headerCount; pos++) {
      String id = this.inputs[pos - 1].getID();
      if (id.indexOf(EDynArray.VM) > 0) {
        id = id.replace(EDynArray.VM, EDynArray.SVM);
      }

      inst.set(3, pos, id); // filters list...
    }

    // Attribute 5 lists every branch the queue covers; attribute 6 holds the one the user picked,
    // empty for all.
    inst.set(5, this.columnBranches); // list of possible branches to process...
    inst.set(6, this.branchField.getID()); // user selected branch to process...

    // Rows are produced for the picked branch only, or for every covered branch when none was
    // picked.
    if (!this.branchField.getID().isEmpty()) {
      this.displayBranches = new EDynArray(this.branchField.getID());
    } else {
      this.displayBranches = this.columnBranches;
    }

    this.brDispCount = this.displayBranches.dcount(1, 1);

    // disable table sorting if there are multiple branches...
    if (this.brDispCount > 1) {
      // Sorting is turned off when more than one branch is displayed, because searchEnded groups
      // and colors an item's rows by comparing each row with the one before it.
      EclipseTableHeader hed = (EclipseTableHeader) this.table.getTableHeader();
      hed.setSortable(false);
      this.table.setTableHeader(hed);
    } else {
      EclipseTableHeader hed = (EclipseTableHeader) this.table.getTableHeader();
      hed.setSortable(true);
      this.table.setTableHeader(hed);
    }

    return inst;
  }

  private JPanel createTopPanel() {
    // One header input per FIELD_DICT entry, laid out OPTS_FIELD_MAX to a row; the count defaults
    // to 5 when that option is blank or below 1.
    this.headerCount = this.queueDesign.getField(QueueDesign.FIELD_DICT).dcount(1);

    int colCnt = this.queueDesign.getField(QueueDesign.OPTS_FIELD_MAX).toInt();

    if (colCnt + 0 < 1) {
      colCnt = 5;
    }

    int rows = OrderTools.roundUpQty(this.headerCount, colCnt);

    JPanel panel = new JPanel(new GridLayout(rows, colCnt, 5, 5));

    // branchField is always created, even when hidden, because buildSelectData, buildFilterData
    // and the editability check read its ID. Only multi-branch queues show it, limited to the
    // covered branches.
    if (this.multiBranches) {
      DataValidation valBrs = new DataValidation(this.columnBranches.raise(1), this.columnBranches.raise(1),
          this.columnBranches.raise(1));
      this.branchField = new InputField("Branch", valBrs, -1, true);

      panel.add(createTitledBox("Branch", this.branchField));
    } else {
      this.branchField = new InputField("Branch", null, -1, true);
    }

    this.inputs = new InputField[this.headerCount];
    String field_label;
    for (int pos = 0; pos < this.headerCount; pos++) {
      field_label = this.queueDesign.getField(QueueDesign.FIELD_LABEL, pos + 1).toString();

      String field_validation = this.queueDesign.getField(QueueDesign.FIELD_VALIDATION, pos + 1).toString();
      String field_conversion = this.queueDesign.getField(QueueDesign.FIELD_CONVERSION, pos + 1).toString();

      if (field_conversion.isEmpty()) {
        field_conversion = this.queueDesign.getField(QueueDesign.FIELD_DICT_CONV, pos + 1).toString();
      }

      // The input type is the first match in this order: the two branch validations, Date, Time,
      // YN_ conversion, Numeric conversion, MR conversion, Numeric validation, Advanced Forecast,
      // and finally a generic field whose validation comes from the design. An empty conversion
      // falls back to the dictionary conversion.
      if (field_validation.equals("Branch (No Territories)")) {
        this.inputs[pos] = new BranchInputField("Branch", 10, false, false, true);
      } else if (field_validation.equals("Branch (All)")) {
        this.inputs[pos] = new BranchInputField("Branch", 10, true, false, true);
      } else if (field_validation.equals("Date")) {
        this.inputs[pos] = new DateInput(field_label, false);
      } else if (field_validation.equals("Time")) {
        this.inputs[pos] = new InputField("Time", new TimeValidation(false), -1, true);
      } else if (field_conversion.equals("YN_")) {
        this.inputs[pos] = new InputField("YesNo", this.dynamicValidation.getYNValidation(), -1, true);
      } else if (field_conversion.equals("Numeric")) {
        this.inputs[pos] = new NumberInput(field_label, 0, 0, false);

        ((NumberInput) this.inputs[pos]).setGroupingUsed(false);
      } else if (field_conversion.startsWith("MR")) {
        // The text after MR, passed through Tools.uniInt, sets both decimal arguments; for MR2
        // that text is 2.
        int decimals = Tools.uniInt(field_conversion.substring(2));
        this.inputs[pos] = new NumberInput(field_label, decimals, decimals, true);
      } else if (field_validation.equals("Numeric")) {
        this.inputs[pos] = new NumberInput(field_label, 0, 0, true);
      } else if (field_validation.startsWith("Advanced Forecast")) {
        this.inputs[pos] = new InputField("Forecast", this.dynamicValidation.getForecastValidation(), -1, true);
      } else {
        this.inputs[pos] = new InputField("", null, -1, true);
        this.inputs[pos].setValidation(this.getFieldValidation(pos + 1));
        this.inputs[pos].setHelpID(field_label);
      }

      panel.add(createTitledBox(field_label, this.inputs[pos]));
    }

    this.updateButton = new EButton("update", "Update", 'd', this);

    JPanel buttonPanel = new JPanel(new GridLayout(rows, 1, 10, 10));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));

    buttonPanel.add(this.updateButton);

    // topPanel is reused across design switches, so its old contents are removed before the new
    // grid and button are added.
    this.topPanel.removeAll();
    this.topPanel.add(panel, BorderLayout.CENTER);
    this.topPanel.add(buttonPanel, BorderLayout.EAST);

    return this.topPanel;
  }

  /**
   * Wraps a component in a panel whose border shows the title at the top left, with the label
   * linked to the component through setLabelFor.
   */
  private JPanel createTitledBox(String title, Component component) {
    JPanel panel = new JPanel(new BorderLayout());
    JLabel label = new JLabel(title);

    label.setLabelFor(component);

    LabelBorder titleBorder = new LabelBorder(panel, label, LabelBorder.TOP_LEFT);
    panel.setBorder(titleBorder);

    panel.add(component, BorderLayout.CENTER);

    return panel;
  }

  private void createTable() {
    // Table columns follow COLUMN_DICT. Multi-branch queues get an extra leading branch column, so
    // design position pos maps to table column pos in that mode and to pos - 1 otherwise.
    this.columnCount = this.queueDesign.getField(QueueDesign.COLUMN_DICT).dcount(1);
    String col_label;
    int tblCnt = this.columnCount;

    if (this.multiBranches) {
      tblCnt++;
    }

    EclipseTableColumn[] cols = new EclipseTableColumn[tblCnt];

    TableView[] views = new TableView[1];
    // A single Main View holds every column in order.
    views[0] = new TableView("Main View", new int[0]);

    int colPos = 0;

    if (this.multiBranches) {
      cols[colPos] = TableColumnFactory.createBranchColumn("Branch", false, 10, false, false);
      views[0].setElement(colPos);

      colPos++;
    }

    for (int pos = 1; pos <= this.columnCount; pos++) {
      col_label = this.queueDesign.getField(QueueDesign.COLUMN_LABEL, pos).toString();

      String col_validation = this.queueDesign.getField(QueueDesign.COLUMN_VALIDATION, pos).toString();
      String col_conversion = this.queueDesign.getField(QueueDesign.COLUMN_CONVERSION, pos).toString();

      if (col_conversion.isEmpty()) {
        col_conversion = this.queueDesign.getField(QueueDesign.COLUMN_DICT_CONV, pos).toString();
      }

      // View-only mode makes every column read-only, whatever the design says.
      boolean col_editable = !this.view_only && this.queueDesign.getField(QueueDesign.COLUMN_EDITABLE, pos).toBoolean();

      // Is using a multi-valued update allowed?
      boolean allowMVUpdate = false;
      // Multi-valued update needs an editable column with ALLOW_MV_UPD set and part 9 of its
      // COLUMN_DICT_COMMON entry equal to 0. A blank part 9 is written back into the design as 0,
      // which enables it.
      if (col_editable && this.queueDesign.getField(QueueDesign.COLUMN_ALLOW_MV_UPD, pos).toBoolean()) {
        EDynArray dictCommon = new EDynArray(this.queueDesign.getField(QueueDesign.COLUMN_DICT_COMMON));

        if (dictCommon.get(1, pos, 9).equals("")) {
          dictCommon.set(1, pos, 9, "0");
          this.queueDesign.setField(QueueDesign.COLUMN_DICT_COMMON, dictCommon);
        }

        if (dictCommon.get(1, pos, 9).equals("0")) {
          allowMVUpdate = true;
        }
      }

      String mvTitle = allowMVUpdate ? col_label : "";

      // Column types are tried in a different order from the header inputs: Numeric and MR
      // conversions first, then Numeric validation, the branch validations, Date or Time from
      // either validation or conversion, YN conversion, Advanced Forecast, and a generic column.
      if (col_conversion.equals("Numeric")) {
        cols[colPos] =
            TableColumnFactory.createNumberColumn(col_label, 0, 0, col_editable, true, false, false, 10, -1, -1, 0,
                null);
      } else if (col_conversion.startsWith("MR")) {
        int decimals = Tools.uniInt(col_conversion.substring(2));
        cols[colPos] = TableColumnFactory.createNumberColumn(col_label, decimals, decimals, col_editable, 10);
      } else if (col_validation.equals("Numeric")) {
        cols[colPos] = TableColumnFactory.createNumberColumn(col_label, 0, 0, col_editable, 10);
      } else if (col_validation.equals("Branch (No Territories)")) {
        cols[colPos] = TableColumnFactory.createBranchColumn(col_label, col_editable, 10, false, false);
      } else if (col_validation.equals("Branch (All)")) {
        cols[colPos] = TableColumnFactory.createBranchColumn(col_label, col_editable, 10, true, false);
      } else if (col_validation.equals("Date") || col_conversion.equals("Date")) {
        cols[colPos] = TableColumnFactory.createDateColumn(col_label, col_editable, 8);
      } else if (col_validation.equalsIgnoreCase("Time") || col_conversion.equals("Time")) {
        cols[colPos] =
            TableColumnFactory.createInputTableColumn(col_label, new TimeValidation(false), 8, true, true,
                col_editable, 8);
      } else if (col_conversion.startsWith("YN")) {
        cols[colPos] = TableColumnFactory.createCheckBoxColumn(col_label, col_editable);
      } else if (col_validation.startsWith("Advanced Forecast")) {
        cols[colPos] =
            TableColumnFactory.createInputTableColumn(col_label, this.dynamicValidation.getForecastValidation(), -1,
                true, true, col_editable, 15);
      } else {
        // Only generic columns receive the multi-valued title that allowMVUpdate produced.
        Validation tempValidation = this.getColumnValidation(pos);
        cols[colPos] =
            TableColumnFactory.createInputTableColumn(col_label, tempValidation, -1, true, true, 15, mvTitle, "");
        cols[colPos].setEditable(col_editable);
      }

      views[0].setElement(colPos);
      colPos++;
    }

    // The view manager is keyed by the design ID, so each queue keeps its own views.
    this.viewManager = new DefaultViewManager(cols, views, this);
    this.viewManager.setUniqueViewManagerID(this.queueDesign.getID());
    this.viewManager.setView(0);
    this.viewManager.addTableViewChangeListener(this);

    boolean sortOK = true;

    if (this.multiBranches) {
      sortOK = false;
    }

    // Sorting is disabled for multi-branch tables so the rows of one item stay together.
    this.table = new EclipseTable(this.viewManager, false, sortOK, false);
    this.table.addTableInputChangeListener(this);
    this.addViewOnlyComponent(this.table);
    this.table.setHelpID("generatorTable");

    // Blocks all editing in view-only mode. In multi-branch mode with no branch picked, an item's
    // extra branch rows allow only branch-controlled columns, since their other columns are blank.
    // With a branch hierarchy, the row's branch or territory must also be authorized.
    this.table.setEditabilityVerifier(new EditabilityVerifier() {
      @Override
      public boolean verifyEditability(int row, int col) {
        if (QueueGenerator.this.view_only) {
          return false;
        }

        if (QueueGenerator.this.multiBranches) {
          if (QueueGenerator.this.branchField.getID().isEmpty() &&
              QueueGenerator.this.table.getAdditionalData(ADDL_BR, row).toBoolean() &&
              !QueueGenerator.this.branchControl.get(1, col).toBoolean()) {
            return false;
          }

          if (QueueGenerator.this.branchHierarchy) {
            return QueueGenerator.this.isBranchValueEditable(row);
          }
        }

        return true;
      }
    });
  }

  private void createStatusBar() {
    if (this.table != null) {
      // Before the table exists, lineLabel keeps its initial empty label.
      this.lineLabel = this.table.getLineInfoComponent();
    }

    this.statusBar = new EclipseStatusBar();
    this.statusBar.add("", this.viewOnlyLabel, 1.0);
    this.statusBar.add(this.lineLabel, 16, 0.0);
  }

  private Validation getFieldValidation(int fld) {
    // Maps the design's validation and conversion names for header field fld into validation
    // strings through DynamicInputValidation.
    String val = this.queueDesign.getField(QueueDesign.FIELD_VALIDATION, fld).toString();
    String conv = this.queueDesign.getField(QueueDesign.FIELD_CONVERSION, fld).toString();

    String valString = this.dynamicValidation.getValidationString(val);
    String convString = this.dynamicValidation.getConversionString(conv);

    return new Validation(valString, convString);
  }

  private Validation getColumnValidation(int col) {
    // Same mapping for a column. When the conversion maps to nothing, the column's dictionary
    // conversion is used as it is.
    String val = this.queueDesign.getField(QueueDesign.COLUMN_VALIDATION, col).toString();
    String conv = this.queueDesign.getField(QueueDesign.COLUMN_CONVERSION, col).toString();

    String valString = this.dynamicValidation.getValidationString(val);
    String convString = this.dynamicValidation.getConversionString(conv);

    if (convString.isEmpty()) {
      convString = this.queueDesign.getField(QueueDesign.COLUMN_DICT_CONV, col).toString();
    }

    return new Validation(valString, convString);
  }

  @Override
  public String getTitle() {
    return this.title;
  }

  @Override
  public boolean hasExternalMenus() {
    return true;
  }

  @Override
  public Component[] getExternalMenus() {
    // Menus are created on the first request and kept afterwards.
    if (this.menus == null) {
      this.createMenus();
    }

    return this.menus;
  }

  private void createMenus() {
    // Edit starts empty; setQueueMenus fills it for each design after queueMenuPos.
    this.menus = new EMenu[3];

    // File menu...
    this.menus[0] = new EMenu("File", 'F');

    this.menus[0].addItem("Update", 'U', 'U', this);
    this.menus[0].addItem("Save", 'S', 'S', this, true, true);
    this.menus[0].addSeparator();
    this.menus[0].addItem("Select Queue", 'Q', 'Q', this, false, false);

    this.menus[0].addSeparator();
    this.menus[0].addExitItem(this);

    // Edit menu...
    this.menus[1] = new EMenu("Edit", 'E');

    // Options menu...
    this.menus[2] = new EMenu("Options", 'O', this, this);
    this.menus[2].addItem("Download to Excel", 'D', 'D', this);
    this.menus[2].addItem("Set Preferred Search Length", 'L', 'L', this);
  }

  private void setQueueMenus() {
    if (this.menus == null) {
      return;
    }

    int cnt = this.menus[1].getItemCount();

    // Removes items from the end down to queueMenuPos, dropping those added for a previous design.
    for (int pos = cnt; pos > this.queueMenuPos; pos--) {
      this.menus[1].remove(pos - 1);
    }

    // add the menus to modify field values...
    if (!this.view_only) {
      // One separator precedes the first Edit item. Each editable column gets an Edit command
      // carrying its label, which actionPerformed routes to QueueEditDialog.
      boolean addSep = true;

      for (int pos = 1; pos <= this.columnCount; pos++) {
        if (this.queueDesign.getField(QueueDesign.COLUMN_EDITABLE, pos).toBoolean()) {
          if (addSep) {
            this.menus[1].addSeparator();
            addSep = false;
          }

          this.menus[1].addItem("Edit " + this.queueDesign.getField(QueueDesign.COLUMN_LABEL, pos).toString(), 'E', 0,
              this, true, true);
        }
      }
    }

    // Only one maintenance launcher is added, chosen in this order: PRODUCT main file, ledger
    // related, BUY.LINE, PRICE.LINE, CUSTOMER child file, VENDOR child file.
    if (this.mainFile.equals("PRODUCT")) {
      this.menus[1].addSeparator();
      this.menus[1].addItem("Product Maintenance", 'P', 'P', this);
    } else if (this.ledgerRelated) {
      this.menus[1].addSeparator();
      this.menus[1].addItem("Order Entry", 'O', 'O', this);
    } else if (this.mainFile.equals("BUY.LINE")) {
      this.menus[1].addSeparator();
      this.menus[1].addItem("Buy Line Maintenance", 'B', 'B', this);
    } else if (this.mainFile.equals("PRICE.LINE")) {
      this.menus[1].addSeparator();
      this.menus[1].addItem("Price Line Maintenance", 'P', 'P', this);
    } else if (this.childFile.equals("CUSTOMER")) {
      this.menus[1].addSeparator();
      this.menus[1].addItem("Customer Maintenance", 'M', 'M', this);
    } else if (this.childFile.equals("VENDOR")) {
      this.menus[1].addSeparator();
      this.menus[1].addItem("Vendor Maintenance", 'n', 'n', this);
    }

    // Items stay disabled until searchEnded finds rows.
    this.setMenusEnabled(false);
    fireMenuChangeEvent();
  }

  private void setMenusEnabled(boolean setting) {
    // Exit, Select Queue and Set Preferred Search Length stay enabled in every state. getItem
    // returns null for separators, which are skipped.
    if (this.menus != null) {
      for (int i = 0; i < this.menus.length; i++) {
        for (int j = 0; j < this.menus[i].getItemCount(); j++) {
          JMenuItem item = this.menus[i].getItem(j);

          if (item != null) {
            if (item.getText().equals("Exit") || item.getText().equals("Select Queue") ||
                item.getText().equals("Set Preferred Search Length")) {
              item.setEnabled(true);
            } else {
              item.setEnabled(setting);
            }
          }
        }
      }
    }
  }

  /*
   * @see com.obnedor.table.TableViewChangeListener#tableViewChanged(com.obnedor.table.TableViewChangeEvent)
   */
  @Override
  public void tableViewChanged(TableViewChangeEvent evt) {
    // Popups depend on the visible columns, so they are rebuilt after a view change.
    this.setTablePopupMenus();
  }

  private void setTablePopupMenus() {
    // Edit popups are offered only for editable columns whose label is among the current view's
    // headers, followed by one separator. The launcher follows the same order as setQueueMenus.
    this.table.clearPopUpItems();

    if (!this.view_only) {
      EDynArray headerInfo = new EDynArray(this.table.getDisplayHeaders());
      boolean addedPopup = false;

      for (int pos = 1; pos <= this.columnCount; pos++) {
        if (this.queueDesign.getField(QueueDesign.COLUMN_EDITABLE, pos).toBoolean() &&
            (headerInfo.locate(this.queueDesign.getField(QueueDesign.COLUMN_LABEL, pos).toString(), 0) > 0)) {
          this.table.addPopupItem("Edit " + this.queueDesign.getField(QueueDesign.COLUMN_LABEL, pos).toString(), this,
              true, false);

          addedPopup = true;
        }
      }

      if (addedPopup) {
        this.table.addPopupSeparator();
      }
    }

    if (this.mainFile.equals("PRODUCT")) {
      this.table.addPopupItem("Product Maintenance", this, false, false);
    } else if (this.ledgerRelated) {
      this.table.addPopupItem("Order Entry", this, false, false);
    } else if (this.mainFile.equals("BUY.LINE")) {
      this.table.addPopupItem("Buy Line Maintenance", this, false, false);
    } else if (this.mainFile.equals("PRICE.LINE")) {
      this.table.addPopupItem("Price Line Maintenance", this, false, false);
    } else if (this.childFile.equals("CUSTOMER")) {
      this.table.addPopupItem("Customer Maintenance", this, false, false);
    } else if (this.childFile.equals("VENDOR")) {
      this.table.addPopupItem("Vendor Maintenance", this, false, false);
    }
  }

  /*
   * @see com.obnedor.ContentPane#windowCloseAllowed()
   */
  @Override
  public boolean windowCloseAllowed() {
    return this.checkSave();
  }

  private boolean checkSave() {
    // Yes saves and then allows, No discards and allows, Cancel blocks. The result does not depend
    // on whether saveData succeeds.
    if (this.changed) {
      int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);

      if (ans == EclipseOptionPane.YES_OPTION) {
        this.saveData();
      } else if (ans == EclipseOptionPane.CANCEL_OPTION) {
        return false;
      }
    }

    return true;
  }

  private void downloadToExcel() {
    ContentPane parent = this.table.getContentPane();

    // Create a file chooser dialog and apply filters...
    EFileChooser chooser = new EFileChooser();
    // Only the .xls filter is offered; it replaces the accept-all filter.
    EclipseSuffixFileFilter excelFilter = new EclipseSuffixFileFilter("Excel File (.xls)", "xls");

    chooser.addChoosableFileFilter(excelFilter);
    chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
    chooser.setFileFilter(excelFilter);

    // Open the dialog, get user selected file...
    int ans = chooser.showSaveDialog(this);

    if (ans != JFileChooser.APPROVE_OPTION) {
      return;
    }

    // The chosen directory is remembered as the save_path screen setting.
    this.setScreenSetting("save_path", chooser.getCurrentDirectory().getAbsolutePath());

    File file = chooser.getSelectedFile();
    String name = "";

    name = file.getName();
    // A name without any dot gets .xls appended, so report becomes report.xls, while a name such
    // as q1.txt is kept as typed.
    if (name.indexOf(".") < 0) {
      file = new File(file.getAbsolutePath() + ".xls");
      name = file.getName();
    }

    if (file.exists()) {
      String msg = file.getName() + " already exists.  Overrite the existing file?";

      int opt =
          EclipseOptionPane.showConfirmDialog("overwrite_confirm", parent, msg, parent.getTitle(),
              EclipseOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

      if (opt != EclipseOptionPane.YES_OPTION) {
        return;
      }
    }

    // get a parser to parse the table data to text...
    TableDataParser parser = new TextTableDataParser(this.table, false);

    try {
      // The table is written as text by TextTableDataParser and then opened through FileRegistry.
      FileUtils.writeFile(file, parser.parseTableData());
      FileRegistry.openFile(this, file.getAbsolutePath());
    } catch (IOException e) {
      String msg = "Error encountered while writing the table data to disk.";

      String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  /**
   * Edits one column across all selected rows, either with a typed value, optionally appended to
   * multi-valued cells, or by copying the column named in the design's COLUMN_UPDATE_FROM. It
   * reads and writes the outer table and sets the outer changed flag.
   */
  public class QueueEditDialog extends ContentPane {
    QueueEditDialog(String col_label) {
      // The command arrives as Edit plus the label, so Edit Qty leaves Qty.
      if (col_label.startsWith("Edit ")) {
        col_label = col_label.substring(5);
      }

      this.col_label = col_label;
      this.setTitle(QueueGenerator.this.queueDesign.getField(QueueDesign.QUEUE_TITLE).toString());
    }

    /*
     * @see com.obnedor.ContentPane#initContent()
     */
    @Override
    public void initContent() {
      EDynArray labelList = new EDynArray(QueueGenerator.this.queueDesign.getField(QueueDesign.COLUMN_LABEL));
      // editPos is the 1-based design position of the label, or 0 when it is not found. editCol
      // turns it into a table column: position 3 becomes column 3 in multi-branch tables and
      // column 2 otherwise.
      int editPos = labelList.locate(this.col_label, 1, 1);

      // get the column (or field) position to edit...
      this.editCol = editPos;

      if (!QueueGenerator.this.multiBranches) {
        this.editCol = this.editCol - 1;
      }

      this.appendValue = new EclipseCheckBox("appendValue", "Append Values", false);
      this.appendValue.addInputChangeListener(this);

      JPanel panel = new InputPanel();

      if (editPos > 0) {
        String col_validation = QueueGenerator.this.queueDesign.getField(QueueDesign.COLUMN_VALIDATION, editPos).toString();
        String col_conversion =
            QueueGenerator.this.queueDesign.getField(QueueDesign.COLUMN_CONVERSION, editPos).toString();

        boolean allowMVUpdate = QueueGenerator.this.queueDesign.getField(QueueDesign.COLUMN_ALLOW_MV_UPD, editPos).toBoolean();
        String mvTitle = allowMVUpdate ? this.col_label : "";

        if (col_conversion.isEmpty()) {
          col_conversion = QueueGenerator.this.queueDesign.getField(QueueDesign.COLUMN_DICT_CONV, editPos).toString();
        }

        // Editor types mostly follow the header-input order; a YN conversion gets a check box and
        // leaves field null.
        if (col_validation.equals("Branch (No Territories)")) {
          field = new BranchInputField("Branch", 10, false, false, true);
        } else if (col_validation.equals("Branch (All)")) {
          field = new BranchInputField("BranchAll", 10, true, false, true);
        } else if (col_validation.equals("Date")) {
          field = new DateInput("Date", false);
        } else if (col_validation.equals("Time")) {
          field = new InputField("Time", new TimeValidation(false), -1, true);
        } else if (col_conversion.equals("Numeric")) {
          field = new NumberInput(this.col_label, 0, 0, false);

          ((NumberInput) field).setGroupingUsed(false);
        } else if (col_conversion.startsWith("MR")) {
          int decimals = Tools.uniInt(col_conversion.substring(2));
          field = new NumberInput(this.col_label, decimals, decimals, true);
        } else if (col_validation.equals("Numeric")) {
          field = new NumberInput(this.col_label, 0, 0, true);
        } else if (col_conversion.startsWith("YN")) {
          this.checkBox = new EclipseCheckBox(this.col_label, this.col_label, false);
        } else if (col_validation.startsWith("Advanced Forecast")) {
          field = new InputField("Forecast", QueueGenerator.this.dynamicValidation.getForecastValidation(), -1, true);
        } else {
          field = new InputField(this.col_label, null, -1, true, mvTitle, "");
          field.setValidation(QueueGenerator.this.getColumnValidation(editPos));
        }

        if (this.checkBox != null) {
          panel.add(this.col_label, this.checkBox);
        } else if (this.field != null) {
          panel.add(this.col_label, this.field);
        }

        // Determine if there is an Update From dictionary associated...
        String updateFromDict = QueueGenerator.this.queueDesign.getField(QueueDesign.COLUMN_UPDATE_FROM).toString(1, editPos);

        if (!updateFromDict.isEmpty()) {
          int fromPos = QueueGenerator.this.queueDesign.getField(QueueDesign.COLUMN_DICT).locate(updateFromDict, 1, 1);

          if (fromPos > 0) {
            String updateFromLabel = QueueGenerator.this.queueDesign.getField(QueueDesign.COLUMN_LABEL).toString(1, fromPos);

            // get the 'from' column (or field) position...
            this.fromCol = fromPos;

            if (!QueueGenerator.this.multiBranches) {
              this.fromCol = this.fromCol - 1;
            }

            // Both dictionaries must be the same type to allow update from...
            if ((this.fromCol > -1) &&
                QueueGenerator.this.queueDesign.getField(QueueDesign.COLUMN_VALIDATION, fromPos).toString().equals(col_validation) &&
                QueueGenerator.this.queueDesign.getField(QueueDesign.COLUMN_CONVERSION, fromPos).toString().equals(col_conversion)) {

              String text = "Update From " + updateFromLabel;
              this.updateFrom = new EclipseCheckBox("updateFrom", text, false);
              this.updateFrom.addInputChangeListener(this);
              panel.add(this.updateFrom);
            }
          }
        }

        // The append options depend on ALLOW_MV_UPD alone; skip-duplicates stays disabled until
        // Append Values is checked.
        if (allowMVUpdate) {
          JPanel appendPanel = new InputPanel();
          appendPanel.setBorder(BorderFactory.createTitledBorder("Multi-Valued Append Options"));

          appendPanel.add(this.appendValue);

          this.skipDuplicates = new EclipseCheckBox("skipDups", "Do NOT Append Duplicate Values", false);
          this.skipDuplicates.setEnabled(false);
          appendPanel.add(this.skipDuplicates);

          panel.add(appendPanel);
        }
      } else {
        // A label missing from COLUMN_LABEL shows an error and, in single-branch tables, leaves
        // editCol negative, so OK changes nothing.
        JLabel errMsg = new JLabel("Error! " + this.col_label + " cannot be found for editing.");
        errMsg.setForeground(Color.red);

        panel.add(errMsg);
      }

      this.okButton = new EButton("OK", "OK");
      this.okButton.setMnemonic('O');
      this.okButton.addActionListener(this);

      this.cancelButton = new EButton("Cancel", "Cancel");
      this.cancelButton.setMnemonic('C');
      this.cancelButton.addActionListener(this);

      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      buttonPanel.add(this.okButton);
      buttonPanel.add(this.cancelButton);

      this.setLayout(new BorderLayout(5, 0));
      this.add(panel, BorderLayout.CENTER);
      this.add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
      // Checking update-from clears the typed value, since the source column supplies the new
      // value.
      if ((evt.getSource() == this.updateFrom) && this.updateFrom.isSelected()) {
        this.field.setValue("");
      }

      if (evt.getSource() == this.appendValue) {
        if (this.appendValue.isSelected()) {
          this.skipDuplicates.setEnabled(true);
        } else {
          // Unchecking append also unchecks skip-duplicates, so that option never applies without
          // append.
          this.skipDuplicates.setSelected(false);
          this.skipDuplicates.setEnabled(false);
        }
      }
    }

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();

      // OK applies the edit first; any command then closes the dialog.
      if (cmd.equals("OK")) {
        this.updateEdit();
      }

      this.closeWindow();
    }

    public void updateEdit() {
      if (this.editCol < 0) {
        return;
      }

      // Copying takes the source cell's displayed value for each selected row and marks every such
      // row changed.
      if ((this.updateFrom != null) && this.updateFrom.isSelected()) {
        // get the selected rows to update...
        int[] editRows = QueueGenerator.this.table.getSelectedRows();
        String value;

        for (int row : editRows) {
          value = QueueGenerator.this.table.getValueAtAbsolute(row, this.fromCol).toString();
          QueueGenerator.this.table.setValueAtAbsolute(value, row, this.editCol);
          QueueGenerator.this.table.setAdditionalData(CHANGED_ROW, true, row);
        }

        QueueGenerator.this.changed = true;
      } else {
        EDynArray new_val = new EDynArray();
        EDynArray old_val = new EDynArray();
        EDynArray value = new EDynArray(this.field.getID());
        int value_cnt = value.dcount(1);
        String val;

        // An empty entry changes nothing. With append on, each entered value is added after the
        // old ones, and skip-duplicates drops any already present: a cell holding A and B, given B
        // and C, becomes A, B, C, or A, B, B, C without skipping. Without append, the entry
        // replaces the cell.
        if (!value.equals("")) {
          // get the selected rows to update...
          int[] editRows = QueueGenerator.this.table.getSelectedRows();

          for (int row : editRows) {
            old_val = new EDynArray(QueueGenerator.this.table.getIDValueAtAbsolute(row, this.editCol)).raise(2);

            if (this.appendValue.isSelected()) {
              new_val = new EDynArray(old_val);

              for (int x = 1; x <= value_cnt; x++) {
                val = value.toString(1, x);

                int pos;
                if (!this.skipDuplicates.isSelected() || ((pos = Tools.locate(val, new_val, 1, 0)) <= 0)) {
                  new_val.append(1, val);
                }
              }
            } else {
              new_val = new EDynArray(value);
            }

            // Each selected row is rewritten and flagged, and the screen is marked changed.
            if (new_val != old_val) {
              QueueGenerator.this.table.setValueAtAbsolute(new_val.lower(2), row, this.editCol);
              QueueGenerator.this.table.setAdditionalData(CHANGED_ROW, true, row);
            }
          }

          QueueGenerator.this.changed = true;
        }
      }
    }

    /**
     * Table columns being edited and copied from; -1 until initContent finds them.
     */
    private int editCol = -1;
    private int fromCol = -1;
    private InputField field;
    private EclipseCheckBox checkBox;
    private EclipseCheckBox updateFrom;
    private EclipseCheckBox appendValue;
    private EclipseCheckBox skipDuplicates;
    private EButton okButton;
    private EButton cancelButton;
    private String col_label;
  }

  /**
   * Shows the table's line information once the table exists.
   */
  private JLabel lineLabel = new JLabel("");
  /**
   * Reused across design switches by createTopPanel.
   */
  protected JPanel topPanel = new JPanel(new BorderLayout());
  private InputField branchField;
  private int headerCount;
  /**
   * Number of Edit menu items that come before the queue-specific ones.
   */
  private int queueMenuPos = 0;
  /**
   * Main and child file names from the design; they select the maintenance launcher.
   */
  private String mainFile = "";
  private String childFile;
  /**
   * Position (1, col) is 1 for columns whose values differ per branch.
   */
  private EDynArray branchControl;
  /**
   * Every branch the queue covers, from the filter generator; empty means single-branch mode.
   */
  private EDynArray columnBranches;
  /**
   * Branches shown per item in the current results, set by buildFilterData.
   */
  private EDynArray displayBranches;
  private EDynArray validQueueIDs;
  private EDynArray validQueueTitles;
  /**
   * Position used for the branch in PROMPT.CONTROL and in the design prompts; set by setBrKey.
   */
  private int brKey = 2;
  /**
   * Number of entries in displayBranches, or in columnBranches right after setBranchControl.
   */
  private int brDispCount;
  /**
   * Design column count, excluding the leading branch column.
   */
  private int columnCount;
  /**
   * True while edits are unsaved; checked before updates, queue switches and closing.
   */
  private boolean changed = false;
  private boolean multiBranches = false;
  /**
   * True when the covered branch list ends in ALL, which adds a branch authorization check to
   * editing.
   */
  private boolean branchHierarchy = false;
  private boolean queueTest = false;
  /**
   * Set once any order file matches; selects the Order Entry launcher.
   */
  private boolean ledgerRelated = false;

  private String initQueueID;
  private QueueDesign queueDesign;

  protected EclipseTable table;
  private SearchItemDialog searchDialog;
  private InputField[] inputs;
  private EMenu[] menus;
  protected EButton updateButton;
  private ELabel viewOnlyLabel;

  protected DefaultViewManager viewManager;

  private DynamicInputValidation dynamicValidation = new DynamicInputValidation();
  /**
   * Alternating group colors, plus the highlight for rows the update rejected.
   */
  private Color oddColor = UIManager.getColor("AlternateRowOdd");
  private Color evenColor = new Color(250, 250, 250);
  private Color rowColor = this.oddColor;
  private Color highlightColor = new Color(255, 175, 175);

  /**
   * Filled in initContent with the order-related main files.
   */
  private List<String> orderEntryFiles = new ArrayList<String>();

  /**
   * Selection field for the queue dialog, rebuilt by setValidQueueIDs.
   */
  public InputField queueIDField;

  private EclipseStatusBar statusBar;

  private static final String CLASS_NAME = QueueGenerator.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * Per-row additional-data keys: the source item ID, whether the row is an item's extra branch
   * row, and whether it has unsaved edits.
   */
  private static final String MAIN_ID = "MainID";
  private static final String ADDL_BR = "AddlBr";
  private static final String CHANGED_ROW = "ChangedRow";
}
