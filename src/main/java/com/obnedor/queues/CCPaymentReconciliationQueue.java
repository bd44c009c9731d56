package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlBranchMaint;
import com.obnedor.orderentry.ar.MiscellaneousCashReceipts;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for the Credit Card Payment Reconciliation Queue
 * Allows for updating deposit status and mass creation of cash receipts
 */
public class CCPaymentReconciliationQueue extends ContentPane implements TableInputChangeListener, ActionListener,
                EditabilityVerifier {

   protected BranchInputField branchField;
   protected InputField statusInput;
   protected EButton updateButton;
   protected EButton prevButton;
   protected EButton nextButton;
   protected JPanel inputFieldPanel;
   protected JLabel auth_message;
   protected JLabel info_label;
   protected EclipseTable table;
   protected DefaultViewManager viewManager;

   private EMenu[] menus;
   private WidgetParameters param;
   private JLabel line_label;
   private TableSortDescriptor sort;
   private boolean changed = false;
   protected EDynArray statusDisps;
   protected EDynArray statusIDS;
   protected InputField cardTypesInput;
   protected DateInput startDateInput;
   protected DateInput endDateInput;
   private EDynArray branchesDefaultData;
   private long totalSelectedAmt = 0;
   private boolean loadingFirstTime = true;
   private int pageNum; // page number of the page being displayed
   private int pageSize; // max number of rows in a page
   private EclipseStatusBar statusBar;
   private JLabel pageLabel;
   private JLabel pageSizeLabel;
   private JLabel itemsLabel; // Number of items on the current page
   
   private static final String CLASS_NAME = CCPaymentReconciliationQueue.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

   
   private static final String RECORD_ID = "RecID";
   private static final String RECORD_SORTBY = "RecSortBy";
   private static final String AUTH_STATUS = "RecAuthStat";
   private static final String DATA_CHANGED = "changed";
   private static final String RECORD_MSG = "RecMSG";


   /**
    * Creates the queue with inputs preset from the given parameters
    * @param param the values to preload into the queue inputs
    */
   public CCPaymentReconciliationQueue(WidgetParameters param) {
      super();
      this.param = param;
   }


   /**
    * Creates the queue with no preset inputs
    */
   public CCPaymentReconciliationQueue() {
      super();
   } // end Constructor


   /**
    * Used to preload inputs from a calling program
    */
   protected void initParam() {
      // Preset the branch id and display
      branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
      branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
      String selectedStatus = param.getNonNullParamValue("status");
      // The status ID is looked up in statusIDS so that the matching display text is shown; both
      // arrays must keep the same order.
      int statusPos = Tools.locate(selectedStatus, statusIDS, 1, 0);
      statusInput.setID(selectedStatus);
      statusInput.setDisplayString(statusDisps.get(1, statusPos).toString());
      String selectedCardType = param.getNonNullParamValue("card");
      cardTypesInput.setValue(selectedCardType);
      String selectedStartDate = param.getNonNullParamValue("startDate");
      startDateInput.setID(selectedStartDate);
      String selectedEndDate = param.getNonNullParamValue("endDate");
      endDateInput.setID(selectedEndDate);
   } // end initParam()
   
   /**
    * Used to create the status bar at the bottom of the page
    */
   private void createStatusBar() {
      pageNum = 1;
      
      // The page size comes from a control record; a missing or blank value falls back to 100
      // rows.
      EDynArray rec = Tools.readControlRecord("CC.RECQ.PG.SIZE");
      if (rec == null || rec.get(1, 1).equals("")) {
         pageSize = 100;
      } else
         pageSize = rec.get(1, 1).toInt();

      line_label = table.getLineInfoComponent();

      info_label = new JLabel();
      info_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
      pageLabel = new JLabel("Page " + pageNum);
      pageSizeLabel = new JLabel("Page Size: " + pageSize);
      itemsLabel = new JLabel("Items on Page: ");

      auth_message = new JLabel();
      auth_message.setForeground(UIManager.getColor("EclipseLabelValueColor"));
      // Build Status Bar
      statusBar = new EclipseStatusBar();
      statusBar.add("Authorization Message : ", auth_message, 35, 1.0);
      statusBar.add("Total selected amount : ", info_label, 20, .4);
      statusBar.add("Line ", line_label, 9, .2);
      statusBar.add(pageSizeLabel,5,0.0);
      statusBar.add(itemsLabel,5,0.0);
      
      prevButton = new EButton("Previous", "<", 'b', this);
      statusBar.add(prevButton, 8, 0.0);
      statusBar.add(pageLabel, 7, 0.0);
      nextButton = new EButton("Next", ">", 'f', this);
      statusBar.add(nextButton, 8, 0.0);
   }

   /**
    * Initialize the panel
    */
   public void initContent() {
      createInputs();
      createInputPanel();

      createTable();

      createStatusBar();
      InputMap imap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ActionMap amap = table.getActionMap();
      // space toggles the selection check box of the selected rows
      EAction action = new EAction(this) {
         public void runAction(ActionEvent evt) {
            if (table.getSelectedRowCount() > 0) {
               int col = table.getSelectedColumn();
               int[] rows = table.getSelectedRows();
               for (int i = 0; i < rows.length; ++i) {
                  int row = rows[i];
                  // Each selected row is flipped on its own, so a mixed selection toggles row by
                  // row rather than being set to one value.
                  boolean selected = Tools.uniBoolean(table.getIDValueAt(row, 0));
                  int newVal = 0;
                  if (!selected) {
                     newVal = 1;
                  }
                  table.setIDValueAt(newVal, row, 0, true);
               } // end for
               // After toggling, the cursor moves to the row below the last selected row, or stays
               // on the last row of the table, so repeated space presses walk down the list.
               int next_row = rows[rows.length - 1] + 1;
               if (next_row < table.getRowCount()) {
                  table.selectCellAt(next_row, col);
               } else {
                  table.selectCellAt(table.getRowCount() - 1, col);
               } // end if
            } // end if
         } // end runAction()
      };
      amap.put("select_action", action);
      imap.put(KeyStroke.getKeyStroke(' ', 0, false), "select_action");

      this.setLayout(new BorderLayout());

      add(inputFieldPanel, BorderLayout.NORTH);
      add(table.getScrollContainer(), BorderLayout.CENTER);
      add(statusBar, BorderLayout.SOUTH);

      this.setPreferredSize(new Dimension(950, 400));
   } // end initContent()


   /**
    * Create the menus for this panel
    */
   private void createMenus() {
      menus = new EMenu[2];

      menus[0] = new EMenu("File", 'F');
      menus[0].setParentPane(this);
      menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
      menus[0].addSeparator();
      menus[0].addItem("Create Cash Receipt for Selected Items", KeyEvent.VK_T, 0, this);
      menus[0].addItem("Set Page Size", KeyEvent.VK_P, KeyEvent.VK_P, this);
      menus[0].addSeparator();
      menus[0].addExitItem(this);

      menus[1] = new EMenu("Inquiry", 'Q', this, this);
      menus[1].addItem("View Order", KeyEvent.VK_V, KeyEvent.VK_W, this);
      menus[1].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, this);
   } // end createMenus()


   /**
    * Activate/Deactivate the menus
    * @param setting true to enable menus; false to deactivate
    */
   private void setMenusEnabled(boolean setting) {
      if (menus != null) {
         for (int i = 0; i < menus.length; ++i) {
            for (int j = 0; j < menus[i].getItemCount(); ++j) {
               JMenuItem item = menus[i].getItem(j);
               if (item != null) {
                  // Exit, Log and Set Page Size stay enabled even with an empty table, so the page
                  // size can be set before the first search and the pane can always be closed.
                  if (!item.getText().equals("Exit") && !item.getText().equals("Log")&& !item.getText().equals("Set Page Size")) {
                     item.setEnabled(setting);
                  } else {
                     item.setEnabled(true);
                  } // end if
               } // end if
            } // end for
         } // end for
      } // end if
   } // end setMenusEnabled


   /**
    * Create the inputs
    */
   private void createInputs() {


      branchField = new BranchInputField("branchInput", 10, true, false);
      branchField.setPreferredWidth(15);
      branchField.setAsInitialIDField(true);

      statusIDS = new EDynArray("ALL\u00fdP\u00fdD");
      statusDisps = new EDynArray("All\u00fdProcessed\u00fdDeposited");

      statusInput = new InputField("SELECT", new DataValidation(statusIDS, statusDisps), 20, false);
      statusInput.setValue("Processed");
      statusInput.setID("P");
      statusInput.setPreferredWidth(10);

      boolean useElement = Tools.isElementEnabled();
      if (useElement) {
         cardTypesInput = new InputField("CardTypes", null, 25, true, "Select Credit Card Types", "");
      } else {
         Validation cardTypes = new ControlValidation("VALID.CARDS");
         cardTypesInput = new InputField("CardTypes", cardTypes, 25, true, "Select Credit Card Types",
                        "AP.PAY.CC.TYPES");
      }
      startDateInput = new DateInput("StartDate", true);
      endDateInput = new DateInput("EndDate", true);
      updateButton = new EButton("update", "Update", 'p', this);
   } // end createInputs()


   /**
    * Create the input panel
    */
   private void createInputPanel() {
      GridBagConstraints gc = new GridBagConstraints();
      gc.gridx = 0;
      gc.gridy = 0;
      gc.anchor = GridBagConstraints.NORTHWEST;
      gc.fill = GridBagConstraints.BOTH;
      gc.weightx = 1.0;
      inputFieldPanel = new JPanel(new GridBagLayout());

      inputFieldPanel.add(createTitledBox("Branch/Tr/All", branchField), gc);
      gc.gridx++;
      inputFieldPanel.add(createTitledBox("Deposit Status", statusInput), gc);
      gc.gridx++;
      inputFieldPanel.add(createTitledBox("Credit Card Type", cardTypesInput), gc);

      gc.gridx = 0;
      gc.gridy++;
      inputFieldPanel.add(createTitledBox("Starting Date", startDateInput), gc);
      gc.gridx++;
      inputFieldPanel.add(createTitledBox("Ending Date", endDateInput), gc);
      gc.gridx++;
      gc.weightx = .2;
      gc.fill = GridBagConstraints.NONE;
      gc.anchor = GridBagConstraints.CENTER;
      inputFieldPanel.add(updateButton, gc);
   } // end createInputPanel()


   /**
    * Creates the table
    */
   private void createTable() {
      EDynArray ids = new EDynArray("P\u00fdD");
      EDynArray disps = new EDynArray("Processed\u00fdDeposited");
      DataValidation depositValidation = new DataValidation(ids, disps);
      EclipseTableColumn cols[] = new EclipseTableColumn[9];
      cols[0] = TableColumnFactory.createCheckBoxColumn("Select", true, 10);
      cols[0].setTotalLabel("Test", 0);
      cols[1] = TableColumnFactory.createReadOnlyColumn("Order", false, 15);
      cols[2] = TableColumnFactory.createReadOnlyColumn("Customer", false, 30);
      cols[3] = TableColumnFactory.createDateColumn("Date", false, 10);
      cols[4] = TableColumnFactory.createReadOnlyColumn("Time", false, 12);
      cols[5] = TableColumnFactory.createReadOnlyColumn("CC Type", false, 12);
      cols[6] = TableColumnFactory.createNumberColumn("Amount", 2, 2, false, 15);
      cols[6].setIsTotaled(true);
      cols[7] = TableColumnFactory.createInputTableColumn("Deposit Status", depositValidation, -1, false, false, true, 6);
      cols[8] = TableColumnFactory.createBranchColumn("Branch", false, 4, true, true, 10);

      TableView[] views = new TableView[2];
      views[0] = new TableView("Customer", new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
      views[1] = new TableView("Vendor", new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });

      viewManager = new DefaultViewManager(cols, views, this);
      table = new EclipseTable(viewManager, false, true, true);
      table.addPopupItem("View Order", this);
      table.addPopupItem("Edit Order", this);
      table.addPopupSeparator();
      table.addPopupItem("Create Cash Receipt for Selected Items", this);
      table.addPopupSeparator();
      table.addPopupItem("Select All", this);
      table.addPopupItem("Clear Selections", this);
      table.setHelpID("TABLE");
      table.setEditabilityVerifier(this);
      table.addTableInputChangeListener(this);
      table.setToolTipEnabled(true);
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            setAuthMessage();
         } // end valueChanged()
      });

      sort = new TableSortDescriptor();
      sort.addColumn(0, 1);
      table.setSort(sort);
      addIDOnlyComponent(table);

   } // end createTable()


   /**
    * Returns true for the existence of menus
    * @return true
    */
   public boolean hasExternalMenus() {
      return true;
   } // end hasExternalMenus()


   /**
    * Returns the menus this panel uses
    * @return an array of JMenus
    */
   public Component[] getExternalMenus() {
      if (menus == null) {
         createMenus();
      }
      return menus;
   } // end getExternalMenus()


   /**
    * Returns the title fot this panel
    * @return the title of this panel
    */
   public String getTitle() {
      return "Credit Card Reconciliation Queue";
   } // end getTitle()


   /**
    * Creates a titled border for a panel
    * @param title the title
    * @param component the component to place inside the pane
    * @return the panel with a border
    */
   private JPanel createTitledBox(String title, Component component) {
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(component, BorderLayout.CENTER);
      panel.setBorder(BorderFactory.createTitledBorder(title));
      return panel;
   } // end createTitledBox()


   /**
    * Gets and sets the value on the authorization message field
    */
   protected void setAuthMessage() {
      if (table == null) {
         return;
      }
      int row = table.getSelectedRow();
      if (row < 0) {
         return;
      }
      EDynArray msg = table.getAdditionalData(RECORD_MSG, row);
      if (msg == null) {
         msg = new EDynArray();
      }
      auth_message.setText(msg.toString());
   } // end setAuthMessage()


   /**
    * Executed when function framework indicates frame has been opened.
    */
   public void frameOpened(EclipseFrameEvent e) {
      setMenusEnabled(false);
      if (param != null) {
         initParam();
         update();
      }
   } // end frameOpened()


   /**
    * Loads the default data for the branch
    * @param branchID the ID of the branch
    */
   private void loadDefaultData(String branchID) {
      EclipseSubroutine sub = new EclipseSubroutine("CTRL.BR.CCPAYMENTS.CR.GET", 2);
      sub.setArg(0, branchID);
      try {
         sub.call();
         branchesDefaultData = new EDynArray(sub.getArg(1));
      } catch (SessionException e) {
         branchesDefaultData = null;
         String addlInfo = ErrorLogDialog.showDialog(this, "Could not communicate with host to retrieve the branches",
                        ControlBranchMaint.class.getName(), e);
         LOGGER.error(this, e, addlInfo);
      } // end try
   } // end loadDefaultData()


   /**
    * Returns whether or not closing this pane is allowed
    * @return true for allowed; false for not
    */
   public boolean windowCloseAllowed() {
      // A response of 0 keeps the window open, 6 saves before closing, and any other value,
      // including the 1 that confirmUpdate gives when nothing changed, closes without saving.
      int save_ok = confirmUpdate();
      if (save_ok == 0) {
         return false;
      } else if (save_ok == 6) {
         if (!saveData()) {
            return false;
         }
      }
      return true;
   } // end windowCloseAllowed()


   /**
    * Handles the menu, button and popup commands of this panel
    * @param e the action event
    */
   public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      if (cmd.equals("Exit")) {
         closeWindow();
      } else if (cmd.equals("Update")) {
         // Paging and Update reload the table, so pending edits are confirmed first; if the user
         // cancels, the page number and the table are left untouched.
         if (windowCloseAllowed()) {
            table.clearTable();
            pageNum = 1;
            // A new search starts on page 1 with no rows ticked, so the running selected total is
            // reset to match.
            totalSelectedAmt = 0;
            info_label.setText("");
            update();
         } // end if
      } else if (cmd.equals("<")) {
         if (pageNum == 1) return;
         if (windowCloseAllowed()) {
            table.clearTable();
            --pageNum;
            update();
         }
      } else if (cmd.equals(">")) {
         // A page holding fewer rows than the page size is taken to be the last page, so Next does
         // nothing; a page that is exactly full still allows Next and may return an empty page.
         if (table.getRowCount() < pageSize) return;
         if (windowCloseAllowed()) {
            table.clearTable();
            ++pageNum;
            update();
         }
      } else if (cmd.equals("Set Page Size")) {
            
         EDynArray sizeOfPage = EclipseOptionPane.showInputDialog("page", this, "Enter page size: ",
                  new NumberInput("pageSize"));
         // An empty entry cancels silently, below 1 is rejected, and above 1000 is rejected, so
         // the accepted range is 1 to 1000.
         if (!sizeOfPage.get(1).toString().equals("") && sizeOfPage.get(1).toInt() < 1) {
            EclipseOptionPane.showErrorMessage("pageSizeError", this, "Page size must be greater than 0");
            return;
         }
         if (sizeOfPage.get(1).toString().equals(""))
            return;
         if (sizeOfPage.get(1).toInt() > 1000) {
            EclipseOptionPane.showErrorMessage("pageSizeError", this,
                     "Page size can not be greater than 1000");
            return;
         }
            
         if (sizeOfPage.get(1).toInt() != pageSize) {
            pageSize = sizeOfPage.get(1).toInt();
            pageSizeLabel.setText("Page Size: " + pageSize);
            // Before the first search there is nothing to reload, so the new size is only stored
            // and used by the first update.
            if (!loadingFirstTime && windowCloseAllowed()) {
               pageNum = 1;
               update();
            }
         }
      } else if (cmd.equals("View Order")) {
         editItem(true);
      } else if (cmd.equals("Edit Order")) {
         editItem(false);
      } else if (cmd.equals("Save")) {
         saveData();
      } else if (cmd.equals("Create Cash Receipt for Selected Items")) {
         createCashReceipt();
      } else if (cmd.equals("Select All")) {
         toggleTableSelection(true);
      } else if (cmd.equals("Clear Selections")) {
         toggleTableSelection(false);
      } // end if
   } // end actionPerformed()


   /**
    * Toggles the selection for the table
    * @param selectAll true if all should be selected; false if none
    */
   private void toggleTableSelection(boolean selectAll) {
      int rows = table.getRowCount();
      int selected = 0;
      if (selectAll)
         selected = 1;
      for (int row = 0; row < rows; row++) {
         if (Tools.uniBoolean(table.getIDValueAt(row, 0)) != selectAll) {
            table.setIDValueAt(selected, row, 0, true);
         }
      }
   } // end toggleTableSelection()


   /**
    * Called after each refresh to insure consistency in state of menus,
    * selection and sort
    */
   public void resetTable() {
      if (table.getRowCount() > 0) {
         setMenusEnabled(true);
         // The first row is selected in column 1 because column 0 is the check box, so the focus
         // does not land on a toggle.
         table.selectCellAt(0, 1);
         if (table.hasSavedSort()) {
            table.setSavedTableSort();
         } else {
            table.setSort(sort);
         }
         table.requestFocus();
      } else {
         setMenusEnabled(false);
      } // end if
   } // end resetTable()


   /**
    * Returns whether or not a cell is editable. Always set the auth msg here.
    * @param row the row number
    * @param col the column number
    * @return true if editable; false if no
    */
   public boolean verifyEditability(int row, int col) {
      // The authorization message is refreshed here too, because editing a cell may not fire a
      // selection change.
      setAuthMessage();
      // Only the Select check box (column 0) and Deposit Status (column 7) are editable; every
      // other column is read-only.
      if((col != 0 && col != 7))
         return false;
      return true;
   } // end verifyEditability()


   /**
    * Called when a table cell is changed
    * @param evt the table cell change event
    */
   public void inputValueChanged(TableInputChangeEvent evt) {
      // The new ID is compared with the old one so that re-entering the same deposit status does
      // not mark the row or the pane as changed.
      String input_data = evt.getNewID();
      Object old_data = evt.getOldID();
      int line = evt.getRow();

      // Column 0 is the selection check box; ticking adds the row's Amount (column 6) to the
      // running total and unticking subtracts it, so the total is only right while every tick and
      // untick passes through here.
      if (evt.getColumn() == 0) { // selections were changed
         String strAmt = table.getIDValueAt(line, 6);
         if (input_data.equals("1"))
            totalSelectedAmt = totalSelectedAmt + Tools.uniLong(strAmt);
         else
            totalSelectedAmt = totalSelectedAmt - Tools.uniLong(strAmt);
         // Amounts are held as whole numbers with two implied decimals, so a total of 12345 is
         // shown as 123.45.
         info_label.setText(Tools.oconvMR(totalSelectedAmt, 2));
      } else { // table cell changed
         if (!input_data.equals(old_data)) {
            changed = true;
            table.setAdditionalData(DATA_CHANGED, Integer.valueOf(1), line);
         } // end if
      } // end if
   } // end inputValueChanged()


   /**
    * Updates changed records
    * @return true if nothing needed saving or the save succeeded; false otherwise
    */
   protected boolean saveData() {
      if (!changed) {
         return true;
      }
      // Each changed row becomes one entry of payment ID in field 1 and deposit status in field 2,
      // lowered one level so that the entries can be appended side by side in a single array.
      EDynArray dataToSave = new EDynArray();
      for (int row = 0; row < table.getRowCount(); row++) {
         // Only rows whose cell edits set the DATA_CHANGED flag are sent, so unedited rows on the
         // page are never written back.
         boolean is_updated = table.getAdditionalData(DATA_CHANGED, row).toBoolean();
         if (is_updated) {
            String paymentID = table.getAdditionalData(RECORD_ID, row).toString();
            String depositStatus = table.getIDValueAt(row, 7);
            EDynArray changed_line = new EDynArray();
            changed_line.set(1, paymentID);
            changed_line.set(2, depositStatus);
            dataToSave.append(Tools.lower(changed_line));
         } // end if
      } // end for

      // If the changed flag is set but no row carries the DATA_CHANGED flag, nothing is sent and
      // the save counts as a success.
      if (dataToSave.dcount() < 1) {
         return true;
      }

      EclipseSubroutine sub = new EclipseSubroutine("CCRQ.UPDATE", 2);
      sub.setArg(0, dataToSave);
      try {
         sub.call();
          String err = sub.getArg(1);
          // A non-empty second argument is treated as a host error; changed stays true so the
          // edits are offered for saving again later.
          if (!err.equals("")) {
             // The error message is shown from the pool rather than from the calling thread, and
             // false is returned at once without waiting for it.
             ApplicationThreadPool.submit(new Runnable() {
               public void run() {
                   EclipseOptionPane.showErrorMessage("updErr", CCPaymentReconciliationQueue.this, err);
               }
             });
             return false;
          }
      } catch (Exception ex) {
         ex.printStackTrace();
         return false;
      }
      // The flag is cleared only after the host accepted the rows, so a failed save keeps the
      // pending changes.
      changed = false;
      return true;
   } // end saveData()


   /**
    * Prompts the user whether to save pending changes
    * @return the user's response, or 1 if nothing has changed
    */
   public int confirmUpdate() {
      if (changed) { // update the records before changing
         int response = EclipseOptionPane.showSaveDialog("saveDialog", this);
         return response;
      } else {
         return 1;
      }
   }   //end confirmUpdate


   /**
    * Loads the credit card records according to the input criteria
    */
   private void update() {
      try {
         EclipseSubroutine subr = new EclipseSubroutine("GET.CC.RECQ.DATA", 12);
         subr.setArg(0, pageNum);
         subr.setArg(1, pageSize);
         subr.setArg(2, branchField.getID());
         subr.setArg(3, statusInput.getID());
         subr.setArg(4, cardTypesInput.getID());
         subr.setArg(5, startDateInput.getID());
         subr.setArg(6, endDateInput.getID());
         subr.call();
         EDynArray tableData = new EDynArray(subr.getArg(7));

         // An empty result still goes on to load the table, so the previous page's rows are
         // cleared and the menus are disabled by resetTable.
         if (Tools.dcount(tableData, '\u00fe') == 0) {
            EclipseOptionPane.showMessageDialog("No Credit Card Records found", this,
                           "No Credit Card Records found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
         } // end if
         
         loadingFirstTime = false;
         // The keys and the additional data arrays must stay in the same order, since the keys are
         // matched to the host's output arguments 8 to 11 by position.
         String[] keys = { RECORD_SORTBY, RECORD_ID, AUTH_STATUS, RECORD_MSG };
         EDynArray[] additionalData = new EDynArray[] { new EDynArray(subr.getArg(8)), new EDynArray(subr.getArg(9)),
                        new EDynArray(subr.getArg(10)), new EDynArray(subr.getArg(11)) };

         table.setData(tableData, true, keys, additionalData);
         totalSelectedAmt = 0;
         info_label.setText("");
         resetTable();
         pageLabel.setText("Page " + pageNum);
         itemsLabel.setText("Items on Page: " + table.getRowCount());
         // Freshly loaded data has no pending edits, so the changed flag is reset.
         changed = false;

      } catch (SessionException e) {
         LOGGER.error("Error encountered calling GET.CC.RECQ.DATA");
      }
   } // end update()


   /**
    * Edits a selected item
    * @param view_only if this is true, the item is viewed, but cannot be edited.
    */
   protected void editItem(boolean view_only) {
      int row = table.getSelectedRow();
      if (row < 0) {
         return;
      }

      String oid = table.getDisplayValueAt(row, 1);
      Tools.viewEditString(this, oid, view_only);

   } // end editItem()


   /**
    * Opens a cash receipt dialog for the checked items, or for the selected
    * row if no item is checked
    */
   protected void createCashReceipt() {
      EDynArray tableData = new EDynArray(); // data to pass to the cash receipt dialog
      int ct = table.getRowCount(); // number of items in the table
      long amountTotal = 0; // amount for the header record
      boolean hasSelectedItems = false;
      EDynArray init_gl_account = new EDynArray();
      String init_batch = "";
      String init_branch = "";
      String init_bank = "";
      String init_comment = "";

      // find out if any items are checked
      for(int i = 0; i < ct; i++)
         if(Tools.uniBoolean(table.getIDValueAt(i, 0))) {
            hasSelectedItems = true; // at least one item is selected
            break; // no need to continue
         } // end if
      
      final boolean all_flagged_items = hasSelectedItems;

      // check if any items are selected
      if(all_flagged_items) {
         // With ticked items the defaults are loaded for all branches, and each ticked row is then
         // matched to its own branch's entry.
         loadDefaultData("");
         if (branchesDefaultData == null) {
            return;
         }
         // as each item may have a different branch ID, modify the data accordingly
         EDynArray records = new EDynArray();
         for (int i = 0; i < ct; i++) {
            if (Tools.uniBoolean(table.getIDValueAt(i, 0))) {
               String amt = table.getIDValueAt(i, 6);
               String branchID = table.getIDValueAt(i, 8);
               init_gl_account = new EDynArray();
               // process the current item
               for (int j = 1; j <= branchesDefaultData.dcount(); j++) {
                  if (branchesDefaultData.get(j, 1).toString().equals(branchID)) {
                     // set init values
                     init_gl_account = branchesDefaultData.get(j, 4).raise(2);
                     // The header branch, bank and comment come from the first ticked row whose
                     // branch has defaults; later rows only supply their GL account.
                     if (init_branch.equals("")) {
                        init_branch = branchesDefaultData.get(j, 2, 1).toString();
                        init_bank = branchesDefaultData.get(j, 3, 1).toString();
                        init_comment = branchesDefaultData.get(j, 5, 1).toString();
                     } // end if
                     break;
                  } // end outer if
               } // end for
               // Ticked rows are summed per branch, so three ticks of 10.00, 5.00 and 2.50 on one
               // branch give a single line of 17.50.
               int pos = Tools.locate(branchID, records, 1, 1);
               if (pos > 0) {
                  long currentAmt = Tools.uniLong(records.get(3, pos));
                  records.set(3, pos, currentAmt + Tools.uniLong(amt));
               } else {
                  records.append(1, branchID);
                  // A branch with no matching defaults entry gets an empty GL account.
                  records.append(2, Tools.lower(init_gl_account, 2));
                  records.append(3, amt);
               } // end if
               amountTotal += Tools.uniLong(amt);
            } // end if
         } // end for
         // format the data for the cash receipt dialog
         for (int i = 1; i <= records.dcount(1); i++) {
            EDynArray currentRecord = new EDynArray();
            currentRecord.set(1, records.get(1, i));
            // Each grouped record becomes one line of branch, GL account and amount, with field 3
            // left empty.
            currentRecord.set(2, records.get(2, i).raise(1));
            currentRecord.set(4, records.get(3, i));
            tableData.append(Tools.lower(currentRecord));
         } // end for
      } else { // create a cash receipt only for the selected row
         int row = table.getSelectedRow();
         if (row < 0) {
            return;
         }
         String amt = table.getIDValueAt(row, 6);
         String branchID = table.getIDValueAt(row, 8);
         // In single-row mode only that row's branch is loaded, so the defaults are read from
         // entry 1.
         loadDefaultData(branchID);
         if (branchesDefaultData == null) {
            return;
         }
         init_branch = branchesDefaultData.get(1, 2, 1).toString();
         init_bank = branchesDefaultData.get(1, 3, 1).toString();
         init_gl_account = branchesDefaultData.get(1, 4);
         init_comment = branchesDefaultData.get(1, 5, 1).toString();
         tableData.set(1, 1, branchID);
         tableData.set(1, 2, init_gl_account);
         tableData.set(1, 4, amt);
         amountTotal = Long.parseLong(amt);
      } // end if all_flagged_items

      final MiscellaneousCashReceipts cashReceipts = new MiscellaneousCashReceipts(init_batch, init_branch, init_bank,
                     init_comment, "", Long.toString(amountTotal), tableData);

      // The dialog is modal and runs in the pool; only a "saved" result marks the rows as
      // Deposited, saves them and reloads the page.
      Runnable receiptTask = new Runnable() {
         public void run() {
            EclipseWindowController.showDialog(CCPaymentReconciliationQueue.this, cashReceipts, true);
            // update the deposit status based on response from the cash receipt dialog
            String returnValue = cashReceipts.getReturnValue();
            if (returnValue.equals("saved")) {
               // update the deposit status in the table
               if (all_flagged_items) {
                  // The ticks are read again after the dialog closes, so rows ticked or unticked
                  // while it was open change what is marked.
                  for (int i = 0; i < ct; i++) {
                     if (Tools.uniBoolean(table.getIDValueAt(i, 0))) {
                        table.setIDValueAt("D", i, 7, true);
                     } // end if
                  } // end for
               } else {
                  // set the row in single-row mode
                  int row = table.getSelectedRow();
                  if (row < 0) {
                     return;
                  }
                  table.setIDValueAt("D", row, 7, true);
               } // end if
               if (saveData()) {
                  update();
               }
            } // end if
         }
      };
      ApplicationThreadPool.submit(receiptTask);
   } // end createCashReceipt()

} // end CCPaymentReconciliationQueue
