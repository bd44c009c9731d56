/*
 * A Swing pane that shows and edits the license field values for each license quantity of one
 * order line item, with a list of license numbers on the left and a field-name and field-value
 * table plus an optional expiration date in the center. Data is loaded and saved through the
 * JAVA.OE.LICENSE.ITEM.ACT subroutine. Switching licenses first writes the table back into the
 * shared data array (putFields) and then shows the chosen license (setFields). Unsaved changes are
 * found by comparing data with the originalData snapshot; after a save the user may copy the
 * license through OE.LICENSE.COPY. initContent must build the components before frameOpened,
 * because loading fills the table and the list.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EList;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to input changes to validate the expiration date, and to list selection to switch
 * between licenses.
 */
public class SOELicenseItemCheck extends ContentPane implements InputChangeListener,
                                                                      ListSelectionListener {

  private static final long serialVersionUID = 1L;
  private Ledger order;
  /**
   * Line item id, passed with ld's string form to every subroutine call.
   */
  private String ldid;
  private EDynArray ld;
  /**
   * License numbers from attribute 1 of data, in list order; list row i shows listData element i,
   * which is data index i+1.
   */
  private Vector<Integer> listData;
  /**
   * Generation numbers from attribute 5 of data, indexed like the list (1-based).
   */
  private EDynArray listGen;
  /**
   * Copy of data taken after each load; it differs from data once the user has edited something.
   */
  private EDynArray originalData;
  /**
   * Per-license rows by value position: attribute 1 license number, 2 field ids, 3 field values
   * (subvalues aligned with the ids), 4 expiration date, 5 generation, 6 the quantity shown before
   * "of" in the status bar.
   */
  private EDynArray data;
  /**
   * Control record of all license fields: attribute 1 ids, attribute 2 display names.
   */
  private EDynArray baseLicenseFields;
  /**
   * Fields defined for the product: attribute 1 ids, and attribute 2 a flag read as "mandatory" by
   * the checks.
   */
  private EDynArray prdLicenseFields;
  /**
   * Fields returned by GET.DATA: attribute 2 is shown in the table and attribute 1 holds the ids
   * kept as the table's "IDS" data.
   */
  private EDynArray activeLicenseFields;
  private EclipseTable fieldsTable;
  private DateInput expiryDate;
  private InputPanel expiryDatePanel;
  private ELabel shipDateLabel;
  private ELabel statusLabel;
  private ELabel viewOnlyLabel;
  private String returnValue;
  private String missingFieldName;
  private int missingFieldRow;
  private EList licenseList;
  /**
   * 1-based index of the license now on screen, and 0 until the first one is shown; putFields and
   * getScreenData treat 0 as "nothing loaded yet".
   */
  private int oldEDynIndex;
  private boolean checkKey;
  /**
   * Counts returned by GET.DATA that decide which copy choices copyLicense offers.
   */
  private int ledgerCounter;
  private int ledgerDetCounter;

  /**
   * The return value starts as OK and becomes CANCEL only when loading fails or the user closes
   * without saving.
   */
  public SOELicenseItemCheck(Ledger order, String ldid, EDynArray ld, EDynArray prdLicenseFields, boolean viewOnly, boolean checkKey) {
    this.order = order;
    this.ldid = ldid;
    this.ld = ld;
    this.prdLicenseFields = prdLicenseFields;
    activeLicenseFields = new EDynArray();
    returnValue = OK_OPTION;
    baseLicenseFields = Tools.readControlRecord("LICENSE.ITEM.FIELDS");
    this.checkKey = checkKey;
    
    setViewOnly(viewOnly);
  }

  /**
   * Offers to copy the current license's fields to the other licenses after a save; the whole
   * method is skipped when both counters are at most 1.
   */
  private void copyLicense() {
    if (ledgerCounter <= 1 && ledgerDetCounter <= 1) {//No other line items or licenses
      return;
    }
    
    String message = "Copy License " + oldEDynIndex + " to Other Licenses?";
    boolean showCopyCurrent = true;
    // With ledgerDetCounter at 1 there is no other license on this line, so "Current Line Item" is
    // hidden; "Whole Order" is hidden unless ledgerCounter exceeds ledgerDetCounter (for example 3
    // and 1 show only Whole Order and No Copy).
    if (ledgerDetCounter <= 1) {
      showCopyCurrent = false;
    }
    boolean showCopyWhole = true;
    if (ledgerCounter <= ledgerDetCounter) {
      showCopyWhole = false;
    }
    
    CopyLicensesDialog copyDialog = new CopyLicensesDialog(this, message, showCopyCurrent, showCopyWhole);
    EclipseWindowController.showDialog(this, copyDialog, true);
    // The dialog returns "0", "1" or "2", and 2 (No Copy) is also its default when it is closed
    // without a button.
    int opt = Tools.uniInt(copyDialog.getReturnValue());
    if (opt == 2) {
      return;
    }
    try {
      // Copy the license field ids and values, plus the expiration date if any.
      EDynArray dataFrom = new EDynArray();
      // The license's subvalue ids and values are raised one level so that they become value lists
      // in attributes 1 and 2.
      dataFrom.set(1, data.get(2, oldEDynIndex).raise(1));
      dataFrom.set(2, data.get(3, oldEDynIndex).raise(1));
      String expDateId = "EXDT";
      // The expiration date is inserted at the front of both attributes so that ids and values
      // stay aligned position by position.
      if (prdLicenseFields.locate(expDateId, 1, 1) > 0) {
        dataFrom.insert(1, 1, expDateId);
        dataFrom.insert(2, 1, data.get(4, oldEDynIndex));
      }

      // Seven arguments: 0 to 5 are inputs, and argument 5 passes the chosen option; argument 6
      // returns an error message, and an empty one means success.
      OESubroutine subr = new OESubroutine(order, "OE.LICENSE.COPY", 7, true, ldid, ld.toString());
      subr.setArg(0, order.getID());
      subr.setArg(1, listGen.get(oldEDynIndex));
      subr.setArg(2, ldid);
      subr.setArg(3, oldEDynIndex);
      subr.setArg(4, dataFrom);
      subr.setArg(5, opt);
      subr.call();
      String errorMsg = subr.getArg(6);

      if (!errorMsg.isEmpty()) {
        EclipseOptionPane.showErrorMessage("copyError", this, errorMsg);
      }
    } catch (Exception e) {
      String msg = "Error encountered while calling OE.LICENSE.COPY";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }

  private EclipseStatusBar createStatusBarPanel() {
    shipDateLabel = new ELabel("shipDateLabel");
    statusLabel = new ELabel("shipDateLabel");
    viewOnlyLabel = new ELabel("viewOnlyLabel", "");
    EclipseStatusBar statusBar = new EclipseStatusBar();
    statusBar.add(shipDateLabel, 10, 1.0);
    statusBar.add(statusLabel, 10, 1.0);
    statusBar.add(viewOnlyLabel, 10, 1.0);
    
    return statusBar;
  }

  /**
   * Loads the data when the window opens; on failure the window closes with CANCEL.
   */
  public void frameOpened(EclipseFrameEvent evt) {
    data = getScreenData();
    if (data == null) {
      EclipseOptionPane.showErrorMessage("loadingError", this, "Couldn't load License information.");
      returnValue = CANCEL_OPTION;
      closeWindow();
      return;
    }
    originalData = new EDynArray(data);

    int gen = order.getGen();
    // locate is 1-based and list indexes are 0-based, hence the minus one; when the order's
    // current generation isn't among the licenses, the first one is selected. Selecting fires
    // valueChanged, which shows that license.
    int index = listGen.locate(gen, 1);
    if (index > 0) {
      licenseList.setSelectedIndex(index - 1);
    } else {
      licenseList.setSelectedIndex(0);
    }
    
    // The expiration date is shown only when EXDT is one of the product's license fields.
    expiryDatePanel.setVisible(false);
    String expDateId = "EXDT";
    if (prdLicenseFields.locate(expDateId, 1, 1) > 0) {
      expiryDatePanel.setVisible(true);
    }
    
    // The key is checked only when the caller asked for it and the pane isn't already view-only;
    // without it the pane becomes view-only instead of closing.
    if (!isViewOnly() && checkKey && !Authorization.checkKey("SOE.LICENSE.FIELDS")) {
      EclipseOptionPane.showErrorMessage("authError", this, "You don't have the proper authorization");
      setViewOnly(true);
    }
    
    if (isViewOnly()) {
      viewOnlyLabel.setForeground(Color.red);
      viewOnlyLabel.setText("View Only");
    }
  }

  /**
   * update runs first because it refreshes activeLicenseFields, which the table rows are then
   * rebuilt from.
   */
  protected EDynArray getScreenData() {
    EDynArray data = update("GET.DATA", new EDynArray());
    fieldsTable.setData(activeLicenseFields.get(2).raise(1), true, "IDS", activeLicenseFields.get(1).raise(1));

    // The list and listGen are built only on the first load, so later reloads keep the user's
    // selection.
    if (data != null && oldEDynIndex == 0) {
      EDynArray qtyIds = new EDynArray(data.get(1));
      listGen = new EDynArray(data.get(5).raise(1));
      int ct = qtyIds.dcount(1);
      listData = new Vector<Integer>();
      for (int j = 1; j <= ct; j++) {
        listData.addElement(qtyIds.get(1, j).toInt());
      }
      licenseList.setListData(listData);
    }

    return data;
  }

  public String getReturnValue() {
    return returnValue;
  }

  public void initContent() {
    setTitle("License Fields");
    setLayout(new BorderLayout());

    licenseList = new EList();
    licenseList.setHelpID("licenseList");
    licenseList.addListSelectionListener(this);
    licenseList.setPrototypeCellValue("99999");

    EclipseTableColumn[] columns = new EclipseTableColumn[2];
    columns[0] = TableColumnFactory.createReadOnlyColumn("Field Name", false);
    columns[1] = TableColumnFactory.createInputTableColumn("Field Value", null, -1, true, false, true);

    fieldsTable = new EclipseTable(columns, false, false);
    fieldsTable.addTableInputChangeListener(this);
    fieldsTable.setHelpID("LicenseItemCheckTable");

    expiryDate = new DateInput("expiryDate");
    expiryDate.addInputChangeListener(this);

    expiryDatePanel = new InputPanel();
    expiryDatePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    expiryDatePanel.add("Expiration Date", expiryDate);

    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add(expiryDatePanel, BorderLayout.NORTH);
    centerPanel.add(fieldsTable.getScrollContainer(), BorderLayout.CENTER);

    add(new JScrollPane(licenseList), BorderLayout.WEST);
    add(centerPanel, BorderLayout.CENTER);
    add(createStatusBarPanel(), BorderLayout.SOUTH);
    
    addViewOnlyComponent(fieldsTable);
    addViewOnlyComponent(expiryDate);
  }

  
  public void inputValueChanged(InputChangeEvent evt) {
    Object source = evt.getSource();
    String oldId = evt.getOldID();
    String oldDisplay = evt.getOldDisplayString();
    String newId = evt.getNewID();

    // Dates compare as integers in the internal date format; an empty date is allowed, and one
    // before today reverts to the previous id and display text.
    if (source == expiryDate) {
      int today = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()));
      if (!newId.isEmpty() && Tools.uniInt(newId) < today) {
        EclipseOptionPane.showErrorMessage("expiryError", this, "Expiration Date cannot be earlier than today.");
        expiryDate.setValue(oldId, oldDisplay);
      }      
    }
  }
  
  /**
   * Checks mandatory fields of the license on screen, but only when its generation's order status
   * is P or I; any other status passes.
   */
  private boolean checkFulfilled() {
    int testGen = Tools.uniInt(listGen.get(oldEDynIndex));
    String status = order.getField(Ledger.ORDER_STATUS, testGen);
    if (!status.equals("P") && !status.equals("I")) {
      return true;
    }
    
    String fieldId = "EXDT";
    missingFieldName = "Expiration Date";
    
    int ePos = prdLicenseFields.locate(fieldId, 1, 1);
    // The expiration date is checked first and then the table rows in order, and the first missing
    // mandatory field stops the check.
    if (ePos > 0 && Tools.uniBoolean(prdLicenseFields.get(2, ePos)) && expiryDate.getID().isEmpty()) {
      // The error dialog is deferred and the method returns false at once; missingFieldName and
      // missingFieldRow carry the failing field into the deferred code.
      new EclipseThreadWorker() {
        protected Void run() {
          EclipseOptionPane.showErrorMessage("missingFieldsError", SOELicenseItemCheck.this,
              missingFieldName + " is mandatory on License.");
          expiryDate.requestFocus();
          return null;
        }
      }.runLaterWithoutUI();
      return false;
    }

    int rowCt = fieldsTable.getRowCount();
    for (int idx = 0; idx < rowCt; idx++) {
      missingFieldName = fieldsTable.getIDValueAtAbsolute(idx, 0);
      ePos = prdLicenseFields.locate(fieldsTable.getAdditionalData("IDS", idx).toString(), 1, 1);
      
      if (ePos > 0 && Tools.uniBoolean(prdLicenseFields.get(2, ePos)) && fieldsTable.getIDValueAtAbsolute(idx, 1).isEmpty()) {
        missingFieldRow = idx;
        new EclipseThreadWorker() {
          protected Void run() {
            EclipseOptionPane.showErrorMessage("missingFieldsError", SOELicenseItemCheck.this,
                missingFieldName + " is mandatory on License.");
            fieldsTable.selectCellAt(missingFieldRow, 1);
            return null;
          }
        }.runLaterWithoutUI();
        return false;
      }
    }
    return true;
  }

  /**
   * Asks OE.LICENSE.FULFILLED.CHK to check all licenses; an empty argument 7 means all fulfilled,
   * otherwise its first entry gives the license index (attribute 1), the field ids (attribute 2)
   * and an expiration-date flag (attribute 3).
   */
  private boolean checkFulfilledGens() {
    boolean fulfilled = false;
    EDynArray dataError = new EDynArray();

    OESubroutine sub = new OESubroutine(order, "OE.LICENSE.FULFILLED.CHK", 8, true, ldid, ld.toString());
    sub.setArg(0, order.getID());
    sub.setArg(1, order.getGen());
    sub.setArg(3, data);
    sub.setArg(4, prdLicenseFields);
    sub.setArg(5, activeLicenseFields);
    try {
      sub.call();

      dataError = new EDynArray(sub.getArg(7));
      if (dataError.equalsString("")) {
        fulfilled = true;
      } else {
        int licenseIndex = Tools.uniInt(dataError.get(1, 1));
        boolean expDateError = Tools.uniBoolean(dataError.get(3, 1));
        String fieldId = "";
        String fieldName = "";
        if (expDateError) {
          fieldId = "EXDT";
          fieldName = "Expiration Date";
        } else {
          fieldId = dataError.get(2, 1, 1).toString();
          // The display name comes from the control record; when the id isn't there the name stays
          // empty and no message is shown.
          int pos = baseLicenseFields.locate(fieldId, 1, 1);
          if (pos > 0) {
            fieldName = baseLicenseFields.get(2, pos).toString();
          }
        }
        if (!fieldName.isEmpty()) {
          EclipseOptionPane.showErrorMessage("missingFieldsError", this,
              fieldName + " is mandatory on License Number " + licenseIndex + ".");
          // Selecting the failing license loads it into the table before focus moves to the
          // missing field.
          licenseList.setSelectedIndex(licenseIndex - 1);
          if (expDateError) {
            expiryDate.requestFocus();
          } else {
            int rowCt = fieldsTable.getRowCount();
            for (int idx = 0; idx < rowCt; idx++) {
              if (fieldId.equals(fieldsTable.getAdditionalData("IDS", idx).toString())) {
                fieldsTable.selectCellAt(idx, 1);
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      // On an exception the stack trace is printed and false is returned.
      ex.printStackTrace();
    }
    return fulfilled;
  }

  /**
   * Commits pending edits of the table and the date, then writes the shown license back into data;
   * it returns false when either input refuses to give up focus.
   */
  protected boolean putFields() {
    synchronized (lockObject) {
      if (fieldsTable.canReleaseFocus(null, false, false) != JOptionPane.YES_OPTION
        || expiryDate.canReleaseFocus(null, false, false) != JOptionPane.YES_OPTION) {
        return false;
      }
  
      // Nothing is shown yet, so there is nothing to store.
      if (oldEDynIndex == 0) {
        return true;
      }
  
      int rowCt = fieldsTable.getRowCount();
      int licenseNumber = listData.get(oldEDynIndex - 1);
      // The license row is found by license number; attributes 2 and 3 are cleared and refilled in
      // table row order, so subvalue idx+1 belongs to table row idx.
      int pos = data.locate(licenseNumber, 1, 1);
      if (pos > 0) {
        data.set(2, pos, new EDynArray());
        data.set(3, pos, new EDynArray());
        
        for (int idx = 0; idx < rowCt; idx++) {
          String fieldId = fieldsTable.getAdditionalData("IDS", idx).toString();
          data.set(2, pos, idx + 1, fieldId);
          data.set(3, pos, idx + 1, fieldsTable.getIDValueAtAbsolute(idx, 1));
          data.set(4, pos, expiryDate.getID());
        }
      }
      return true;
    }
  }

  /**
   * Shows the license at 1-based index eDynIndex, matching each table row's field id to the stored
   * ids, and fills the status bar.
   */
  protected void setFields(int eDynIndex) {
    synchronized (lockObject) {
      int rowCt = fieldsTable.getRowCount();
      int licenseNumber = listData.get(eDynIndex - 1);
      int pos = data.locate(licenseNumber, 1, 1);
      if (pos > 0) {
        EDynArray dataLicenseFields = data.get(2, pos).raise(1);
        for (int idx = 0; idx < rowCt; idx++) {
          String fieldId = fieldsTable.getAdditionalData("IDS", idx).toString();
          int vpos = dataLicenseFields.locate(fieldId, 1, 1);
          fieldsTable.setValueAtAbsolute(data.get(3, pos, vpos), idx, 1);
        }
        String date = data.get(4, pos).toString();
        expiryDate.setValue(date, ToolsDateTime.convertEclipseDate(date));
        
        int gen = Tools.uniInt(data.get(5, pos));
        // Shipped quantity is signed by the order's quantity sign; for example, attribute 6 of 2
        // with 5 shipped gives "(2 of 5)".
        int shipQty = Tools.uniInt(ld.get(LedgerDetail.QTY_SHIPPED.am_pos, gen)) * order.getQSign();
        String qtys = " ("+ data.get(6, pos).toString() + " of " + shipQty + ")"; 
        String shipDate = ToolsDateTime.convertEclipseDate(order.getEField(Ledger.SHIP_DATE, gen).toString());
        shipDateLabel.setText("Ship Date: " + shipDate + qtys);
        statusLabel.setText("Status: " + order.getEField(Ledger.ORDER_STATUS, gen).toString());
      }
      // Set even when the license number wasn't found, so the next putFields targets this index.
      oldEDynIndex = eDynIndex;
    }
  }

  /**
   * Asks whether to save pending changes. Yes saves with UPDATE and offers the copy, No discards
   * them (and on close sets CANCEL), and Cancel returns false so that the caller stays where it
   * is.
   */
  private boolean isNextStepAllowed(boolean isCloseStep) {
    // check if changes made
    if (!isSaveRequired()) {
      return true;
    }

    // prompt user for save if changes made
    String message = "Do you want to save the changes?";
    int ans = EclipseOptionPane.showYesNoCancelDialog("", this, message);
    if (ans == EclipseOptionPane.YES_OPTION) {
      EDynArray updData = new EDynArray(data);
      // A copy of data is sent, and the returned data is ignored here; callers reload it when
      // needed.
      update("UPDATE", updData);
      copyLicense();
      return true;
    } else if (ans == JOptionPane.NO_OPTION) {
      if (isCloseStep) {
        returnValue = CANCEL_OPTION;
      }
      return true;
    }
    return false;
  }

  private boolean isSaveRequired() {
    // Before the first successful load originalData is null and nothing counts as changed.
    if (originalData != null && !originalData.equalsEDynArray(data)) {
      return true;
    }
    return false;
  }

  /**
   * The pane opens only when both the control record and the product's license fields are
   * non-empty; otherwise an error is shown on the parent.
   */
  @Override
  public boolean shouldShowPane(ContentPane parent) {
    boolean shouldShow = true;

    if (baseLicenseFields == null || baseLicenseFields.equalsString("")) {
     shouldShow = false;
    }
    if (prdLicenseFields == null || prdLicenseFields.equalsString("")) {
      shouldShow = false;
    }

    if (!shouldShow) {
      EclipseOptionPane.showErrorMessage("definitionFieldsError", parent, "Missing to define license fields.");
    }

    return shouldShow;
  }
  
  /**
   * Arguments: 0 order id, 1 generation, 2 line id, 3 action, 4 product fields, 5 data in and out,
   * 6 active fields, 7 error message, 8 and 9 counters. It returns null on an error message or an
   * exception.
   */
  private EDynArray update(String action, EDynArray updData) {
    EDynArray outData = null;
    
    try {
      OESubroutine subr = new OESubroutine(order, "JAVA.OE.LICENSE.ITEM.ACT", 10, true, ldid, ld.toString());
      subr.setArg(0, order.getID());
      subr.setArg(1, order.getGen());
      subr.setArg(2, ldid);
      subr.setArg(3, action);
      subr.setArg(4, prdLicenseFields);
      subr.setArg(5, updData);
      subr.call();

      String errorMsg = subr.getArg(7);
      if (errorMsg.isEmpty()) {
        outData = new EDynArray(subr.getArg(5));
        // Only GET.DATA refreshes the active fields and counters that the table and copyLicense
        // depend on.
        if (action.equals("GET.DATA")) {
          activeLicenseFields = new EDynArray(subr.getArg(6));
          ledgerCounter = Tools.uniInt(subr.getArg(8));
          ledgerDetCounter = Tools.uniInt(subr.getArg(9));
        }
      } else {
        EclipseOptionPane.showErrorMessage("getFieldsError", this, errorMsg);
      }
    } catch (Exception e) {
      String msg = "Error encountered while calling JAVA.OE.LICENSE.ITEM.ACT";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      return null;
    }
    
    return outData;
  }

  /**
   * Switches licenses; every rejected switch restores the old selection, and the valueChanged
   * fired by that restore ends at the same-index check.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) {
      return;
    }
    final int index = licenseList.getSelectedIndex() + 1;
    if (index < 1) {
      return;
    }
    if (index == oldEDynIndex) {
      return;
    }
    if (putFields()) {
      if (!data.equalsEDynArray(originalData)) {
        // A prompt is needed, so the save question and the reload run on a worker; after a Yes or
        // No the data is reloaded from the server and the snapshot reset, which drops the edits on
        // No.
        if (checkFulfilled()) {
          // This prompts User thus the threaded approach.
            new EclipseThreadWorker() {
              protected Void run() {
                if (isNextStepAllowed(false)) {
                  data = getScreenData();
                  originalData = new EDynArray(data);
                  setFields(index);
                } else {
                  licenseList.setSelectedIndex(oldEDynIndex - 1);
                }
                return null;
              }
            }.runWithContentPane(this);
        } else {
          licenseList.setSelectedIndex(oldEDynIndex - 1);
        }
      } else {
        // Nothing changed, so the new license is shown directly.
        setFields(index);
      }
    } else {
      licenseList.setSelectedIndex(oldEDynIndex - 1);
    }
  }
  
  
  /**
   * View-only panes or panes that never loaded close freely; otherwise edits are committed,
   * validated and then the save prompt decides.
   */
  public boolean windowCloseAllowed() {
    if (isViewOnly() || data == null) {
      return true;
    }
    if (putFields()) {
      if (checkFulfilled()) {
        return isNextStepAllowed(true);
      }
    }
    return false;
  }
  
  
  /**
   * Three-button prompt whose return value is the option code that copyLicense passes to
   * OE.LICENSE.COPY.
   */
  private class CopyLicensesDialog extends ContentPane implements ActionListener {

    private static final long serialVersionUID = 1L;
    private String returnValue;
    private ContentPane parent;
    private String message;
    private boolean showCopyCurrent;
    private boolean showCopyWhole;
    private EButton copyCurrentButton;
    private EButton copyWholeButton;
    private EButton noCopyButton;
    
    
    public CopyLicensesDialog(ContentPane parent, String message, boolean showCopyCurrent, boolean showCopyWhole) {
      this.parent = parent;
      this.message = message;
      this.showCopyWhole = showCopyWhole;
      this.showCopyCurrent = showCopyCurrent;
      returnValue = NO_COPY_ACT;
    }
    
    /**
     * No Copy just closes and keeps the default return value.
     */
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if (source == copyCurrentButton) {
        returnValue = COPY_CURRENT_ACT;
      } else if (source == copyWholeButton) {
        returnValue = COPY_WHOLE_ACT;
      }
      closeWindow();
    }

    public String getReturnValue() {
      return returnValue;
    }

    @Override
    public void initContent() {
      setTitle(parent.getTitle());
      setLayout(new BorderLayout(5, 5));
      setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
      add(new JLabel(UIManager.getIcon("OptionPane.questionIcon")), BorderLayout.WEST);
      add(new ELabel("msgLbl", message), BorderLayout.CENTER);
      
      JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
      copyCurrentButton = new EButton("copyCurrent", "Current Line Item");
      copyCurrentButton.addActionListener(this);
      copyWholeButton = new EButton("copyWhole", "Whole Order");
      copyWholeButton.addActionListener(this);
      noCopyButton = new EButton("noCopy", "No Copy");
      noCopyButton.addActionListener(this);
      if (showCopyCurrent) {
        p.add(copyCurrentButton);
      }
      if (showCopyWhole) {
        p.add(copyWholeButton);
      }
      p.add(noCopyButton);
      add(p, BorderLayout.SOUTH);
    }
    
    /**
     * Parsed as integers by copyLicense: 0 current line item, 1 whole order, 2 no copy.
     */
    private static String COPY_CURRENT_ACT = "0";
    private static String COPY_WHOLE_ACT = "1";
    private static String NO_COPY_ACT = "2";
  }

  /**
   * Guards data and the table between putFields and setFields, which can run from the worker as
   * well as from the list listener.
   */
  private Object lockObject = new Object();
  public static final String CANCEL_OPTION = "Cancel";
  public static final String OK_OPTION = "OK";
  private static final String CLASS_NAME = SOELicenseItemCheck.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);  
  
}
