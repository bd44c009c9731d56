/*
 * Shows record locks in a filterable table to users holding the SYS.ADMIN key, and lets them
 * force-release the locks on checked rows. loadData fetches two parallel lists from the
 * GET.LOCKED.RECORD.LIST subroutine into fullIdList and fullData. updateFilter then copies the
 * matching rows into the table and attaches each row's id under IDS_KEY, so a checked row can be
 * mapped back to its lock id. Unlocking collects those ids, asks for confirmation, calls
 * FORCE.RELEASE.LOCKS and reloads. Refresh (button or F5) and each unlock rerun loadData, while
 * each edit of the filter text reruns only updateFilter.
 */
package com.obnedor.maintenance.locking;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LockTableMaintenance extends ContentPane {

   /**
    * Key under which each table row's lock id is stored as additional data; updateFilter writes it
    * through setData and getSelectedRecordIds reads it back, so both must use this same key.
    */
   private static final String IDS_KEY = "LOCK_IDS";

   private Logger logger = Logger.getLogger(LockTableMaintenance.class);
   private InputField filterInput;
   private EclipseTable lockTable;
   private Component[] menus;
   /**
    * Unfiltered rows and ids from the last load, kept at the same 1-based positions so
    * updateFilter can copy matching pairs together; both are replaced, not merged, on each load.
    */
   private EDynArray fullData;
   private EDynArray fullIdList;

   @Override
   public void initContent() {
      setTitle("Current Record Locks");
      setLayout(new BorderLayout(0, 5));
      setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
      add(createActions(), BorderLayout.NORTH);
      add(createTable(), BorderLayout.CENTER);
   }

   private Component createTable() {
      // Column 0 is the checkbox column that getSelectedRecordIds and ToggleAction read and write
      // by index 0; the other columns are read-only display.
      EclipseTableColumn[] cols = { TableColumnFactory.createCheckBoxColumn("", true, 4),
            TableColumnFactory.createReadOnlyColumn("File", false, 20),
            TableColumnFactory.createReadOnlyColumn("Record", false, 20),
            TableColumnFactory.createReadOnlyColumn("User", false, 10),
            TableColumnFactory.createReadOnlyColumn("Date", false, 12),
            TableColumnFactory.createReadOnlyColumn("Time", false, 12),
            TableColumnFactory.createReadOnlyColumn("User Session", false, 15) };
      cols[0].setIdentifier("Select Record");
      lockTable = new EclipseTable(cols, false, true);
      lockTable.setVisibleRowCount(20);
      lockTable.setGraphEnabled(false);
      lockTable.setHelpID("lockTable");
      ActionMap amap = lockTable.getActionMap();
      InputMap imap = lockTable.getInputMap();
      // Binding Space to ToggleAction lets the keyboard flip the checkbox on all highlighted rows
      // in one keystroke.
      amap.put("toggle_action", new ToggleAction(this));
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false), "toggle_action");
      return lockTable.getScrollContainer();
   }

   private Component createActions() {
      filterInput = createFilterInput();

      EButton refresh = createRefreshButton();
      // actionPerformed dispatches on the string "Unlock Selected Records", so this text and that
      // comparison must stay equal.
      EButton unlock = new EButton("UNLOCK", "Unlock Selected Records");
      unlock.setMnemonic('l');
      unlock.addActionListener(this);

      JLabel label = new JLabel("Filter List");
      label.setLabelFor(filterInput.getEditor().getEditorComponent());
      label.setDisplayedMnemonic('i');

      // Label, filter field and buttons get weight 0.0, and the trailing empty panel gets weight
      // 1.0.
      RowPanel p = new RowPanel();
      p.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      p.add(label, filterInput, 0.0);
      p.add(refresh, 0.0);
      p.add(unlock, 0.0);
      p.add(new JPanel(), 1.0);
      return p;
   }

   @Override
   public void frameOpened(EclipseFrameEvent evt) {
      // The key is checked here and again inside loadData, so the refresh paths also load nothing
      // without it; a user without it only sees the error message.
      if (Authorization.checkKey("SYS.ADMIN")) {
         loadData();
      }
      else {
         EclipseOptionPane.showErrorMessage("NOT_AUTHORIZED", this, "You are not authorized to view the current record locks");
      }
   }

   @Override
   public Component[] getExternalMenus() {
      // The menu array is built on the first call and the same array is returned afterwards.
      if (menus == null) {
         menus = new Component[1];
         menus[0] = new EMenu("File", 'F', this, this);
         ((EMenu)menus[0]).addExitItem();
      }
      return menus;
   }

   @Override
   public boolean hasExternalMenus() {
      return true;
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      // Commands arrive from the Refresh and Unlock buttons and from the File menu's exit item.
      String cmd = evt.getActionCommand();
      if (cmd.equals("Refresh List")) {
         loadData();
      }
      else if (cmd.equals("Unlock Selected Records")) {
         unlockSelectedRecords();
      }
      else if (cmd.equals("Exit")) {
         closeWindow();
      }
   }

   /**
    * Scans only the rows currently in the table, so with a filter active only visible checked rows
    * are returned; each contributes the id stored under IDS_KEY for that row.
    */
   private List<String> getSelectedRecordIds() {
      ArrayList<String> result = new ArrayList<>();
      int ct = lockTable.getRowCount();
      for (int i = 0; i < ct; i++) {
         boolean selected = Tools.uniBoolean(lockTable.getIDValueAt(i, 0));
         if (selected) {
            result.add(lockTable.getAdditionalData(IDS_KEY, i).toString());
         }
      }
      return result;
   }

   private void loadData() {
      if (!Authorization.checkKey("SYS.ADMIN")) {
         return;
      }
      // Both arrays are reset before the call, so a failed call leaves them empty or partly
      // filled, and updateFilter still runs afterwards to show whatever was kept.
      fullData = new EDynArray();
      fullIdList = new EDynArray();
      try {
         // Argument 0 returns the lock ids and argument 1 the display rows, in matching order.
         EclipseSubroutine subr = new EclipseSubroutine("GET.LOCKED.RECORD.LIST", 2);
         subr.call();

         fullIdList.setValue(subr.getArg(0));

         fullData.setValue(subr.getArg(1));
         // add extra dynarray value for the checkbox editor field
         int ct = fullData.dcount();
         // Example: with 3 rows the loop runs for i = 1, 2, 3 and puts an empty value at the front
         // of each row, where the checkbox column reads it.
         for (int i = 1; i <= ct; i++) {
            fullData.insert(i, 1, "");
         }
      }
      catch (Exception e) {
         EclipseOptionPane.showErrorMessage("LOAD_ERROR", this, "Error loading list of locked records");
         logger.error("Error loading data", e);
      }
      updateFilter();
   }

   /**
    * Does nothing when no row is checked; otherwise, after confirmation, packs the ids into a
    * 1-based array, passes it with the lock file name and the current user id, and reloads whether
    * or not the call failed.
    */
   private void unlockSelectedRecords() {
      List<String> selectedIds = getSelectedRecordIds();
      if (selectedIds.isEmpty()) {
         return;
      }
      if (showUnlockWarning(selectedIds)) {
         try {
            EDynArray ids = new EDynArray();
            int idx = 1;
            for (String id : selectedIds) {
               ids.set(idx++, id);
            }
            EclipseSubroutine subr = new EclipseSubroutine("FORCE.RELEASE.LOCKS", 3);
            subr.setArg(0, ids);
            // target file of the locks to release
            subr.setArg(1, "LOCK.TABLE");
            subr.setArg(2, EclipseSession.getUserID());
            subr.call();
         }
         catch (Exception e) {
            logger.error("Error unlocking records", e);
            EclipseOptionPane.showErrorMessage("UNLOCK_ERROR", this,
                  "There was an error unlocking the selected records.\nSome may still be locked.");
         }
         // Reloading after a failure also shows which locks are still held.
         loadData();
      }
   }

   /**
    * Example: one selected id "ABC" gives "You are about to unlock ABC" and "the record is still
    * in use", while two or more give "multiple records" and "records are". The default choice is
    * index 1 (Cancel), and only a result of 0, the unlock button, returns true.
    */
   private boolean showUnlockWarning(List<String> selectedIds) {
      int selRowCt = selectedIds.size();
      String message = String.format(
            "You are about to unlock %s.%nThis might cause data corruption if the %s still in use.%n%nDo you want to continue?",
            (selRowCt > 1 ? "multiple records" : selectedIds.get(0)), (selRowCt > 1 ? "records are" : "record is"));
      String[] options = { (selRowCt > 1 ? "Unlock Records" : "Unlock Record"), "Cancel" };
      String title = selRowCt > 1 ? "Unlock Records" : "Unlock Record";
      int res = EclipseOptionPane.showOptionDialog("UNLOCK_WARNING", this, message, title, EclipseOptionPane.WARNING_MESSAGE,
            options, 1);
      return (res == 0);
   }

   private InputField createFilterInput() {
      InputField input = new InputField("FILTER");
      input.setPreferredWidth(10);
      // Every insert, remove or attribute change in the filter text reruns updateFilter at once.
      input.getEditor().getDocument().addDocumentListener(new FilterListener());
      return input;
   }

   /**
    * Matching is a case-insensitive substring search over the whole row text, so user, date, time
    * and session values match too. Example: "smi" becomes "SMI" and keeps a row containing
    * "Smith". Kept rows are renumbered from 1, and each id is copied to the same new index so the
    * pairs stay aligned. An empty filter copies both arrays whole.
    */
   private void updateFilter() {
      EDynArray data = new EDynArray();
      EDynArray ids = new EDynArray();
      String row;
      int newIdx = 1;
      String filter = filterInput.getEditor().getText().toUpperCase();
      if (filter.equals("")) {
         data.setValue(fullData.toString());
         ids.setValue(fullIdList.toString());
      }
      else {
         int ct = fullData.dcount();
         for (int i = 1; i <= ct; i++) {
            row = fullData.toString(i).toUpperCase();
            if (row.indexOf(filter) >= 0) {
               data.set(newIdx, fullData.toString(i));
               ids.set(newIdx, fullIdList.toString(i));
               newIdx++;
            }
         }
      }
      lockTable.setData(data, false, IDS_KEY, ids);
   }

   private EButton createRefreshButton() {
      EButton refresh = new EButton("REFRESH", "Refresh List");
      refresh.setMnemonic('R');
      refresh.addActionListener(this);
      ActionMap amap = refresh.getActionMap();
      amap.put("refresh", new EAction(this) {

         @Override
         public void runAction(ActionEvent e) {
            loadData();
         }

      });
      // Registered in the window-wide input map, so F5 refreshes whenever the window has focus,
      // not only when the button does.
      InputMap imap = refresh.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "refresh");
      return refresh;
   }

   /**
    * All three document callbacks rerun the filter, so typing, deleting and pasting are handled
    * alike.
    */
   private class FilterListener implements DocumentListener {
      @Override
      public void changedUpdate(DocumentEvent e) {
         updateFilter();
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
         updateFilter();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
         updateFilter();
      }
   }

   /**
    * For each highlighted row, reads column 0 as a boolean and writes back the opposite as "1" or
    * "0". Example: rows 2 and 5 highlighted, with 2 checked and 5 not, end with 2 unchecked and 5
    * checked.
    */
   private class ToggleAction extends EAction {
      public ToggleAction(ContentPane parent) {
         super(parent);
      }

      @Override
      public void runAction(ActionEvent e) {
         for (int row : lockTable.getSelectedRows()) {
            boolean newValue = !Tools.uniBoolean(lockTable.getIDValueAt(row, 0));
            lockTable.setIDValueAt(newValue ? "1" : "0", row, 0, false);
         }
      }
   }
}
