/*
 * Shows a searchable, paged log of API activity and lets the user open the stored request and
 * response archive for a selected entry. initContent builds the filter inputs, the results table
 * and a status bar with paging controls, then lays them out. Button, menu and table popup commands
 * all arrive in actionPerformed by their command text, while filter changes arrive in
 * inputValueChanged, which switches the validation used by the partner and session login fields.
 * update sends the current page number, page size and filters to a server subroutine and fills the
 * table, storing archive text and transaction ids per row for viewArchives to read later.
 */
package com.obnedor.maintenance;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.tripos.installer.TriPosSetupUtilities;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class APIActivityLog extends ContentPane {
  private DateInput startDate;
  private DateInput endDate;
  private InputField startTime;
  private InputField endTime;
  private InputField transactionField;
  private InputField partnerField;
  private InputField recordField;
  private InputField keywordField;
  private InputField partnerTypeField;
  private InputField sessionLoginTypeField;
  private InputField sessionLoginField;
  private InputField sourceField;

  private EButton update;

  private EButton prevButton, nextButton;
  private int pageNum, pageSize;

  private EclipseTable table;
  private EMenu[] menus;

  private JLabel pageLabel, pageSizeLabel, itemsLabel, loadingArchive;

  private EclipseStatusBar statusBar;

  private EDynArray serviceTypes;

  private static final String CLASS_NAME = APIActivityLog.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * Dispatches on the command text shared by the Update button, the File and Options menus, the
   * table popup and the status bar arrows. Each paging branch sets pageNum before calling update,
   * because update sends pageNum as the page to fetch.
   */
  @Override
public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    if (cmd.equals("Update")) {
      table.clearTable();
      pageNum = 1;
      update();
      pageLabel.setText("Page " + pageNum);
      itemsLabel.setText("Items on Page: " + table.getRowCount());
    } else if (cmd.equals("View Archive")) {
      viewArchives();
    } else if (cmd.equals("Exit")) {
      closeWindow();
    } else if (cmd.equals("<")) {
      // On page 1 there is no earlier page, so the table is left as it is.
      if (pageNum == 1) return;
      table.clearTable();
      pageNum--;
      update();
      pageLabel.setText("Page " + pageNum);
      itemsLabel.setText("Items on Page: " + table.getRowCount());
    } else if (cmd.equals(">")) {
      // A page with fewer rows than pageSize is taken to be the last one. With pageSize 100, a
      // page of 100 rows lets the user advance, but a page of 37 rows does not.
      if (table.getRowCount() < pageSize) return;
      table.clearTable();
      pageNum++;
      update();
      pageLabel.setText("Page " + pageNum);
      itemsLabel.setText("Items on Page: " + table.getRowCount());
    } else if (cmd.equals("Set Page Size")) {
      // A blank answer leaves the size unchanged, and a value below 1 such as 0 is rejected. The
      // new size isn't applied to the rows already shown; it takes effect on the next fetch.
      EDynArray result = EclipseOptionPane.showInputDialog("page", this, "Enter page size: ", new NumberInput("pageSize"));
      if (!result.get(1).toString().equals("") && result.get(1).toInt() < 1) {
        EclipseOptionPane.showErrorMessage("page_size_error", this, "Page size must be greater than 0");
        return;
      }
      if (result.get(1).toString().equals("")) return;;
      pageSize = result.get(1).toInt();
      pageSizeLabel.setText("Page Size: " + pageSize);
    } else if (cmd.equals("Worldpay Logs")) {
      APIVantivLogs avl = new APIVantivLogs();
      EclipseWindowController.createWindow(this, avl);
    }
  } 

  /* Called when a validation item changes */
  @Override
  public void inputValueChanged(InputChangeEvent e) {
    Object src = e.getSource();
    // Choosing a partner type enables the partner field and gives it a lookup for that type. Any
    // other value, including a cleared type, empties the field and disables it so that no partner
    // filter is sent.
    if (src.equals(partnerTypeField)) {
      partnerField.setEnabled(true);
      String val = partnerTypeField.getID();
      if (val.equals("Customer")) {
        partnerField.setValidation(new CustomerValidation());
        partnerField.requestFocus();
      } else if (val.equals("Vendor")) {
        partnerField.setValidation(new VendorValidation());
        partnerField.requestFocus();
      } else if (val.equals("Trading Partner")) {
        partnerField.setValidation(new Validation("API.TRADING.PARTNERS,1", "TAPI.TRADING.PARTNERS;X;1;1"));
        partnerField.requestFocus();
      } else if (val.equals("Service")) {
        // serviceTypes is read in initContent, so this branch depends on initContent having run
        // first.
        partnerField.setValidation(new DataValidation(serviceTypes.get(1)));
        partnerField.requestFocus();
	  } else {
        partnerField.clearValue();
        partnerField.setEnabled(false);
      }
    } else if (src.equals(sessionLoginTypeField)) {
      // Works like the partner type switch: Eclipse User looks up logins with LoginValidation,
      // Contact uses contact validation, and anything else empties and disables the login field.
      sessionLoginField.setEnabled(true);
      String val = sessionLoginTypeField.getID();
      if (val.equals("Eclipse User")) {
        sessionLoginField.setValidation(new LoginValidation("INITIALS", "MCU"));
        sessionLoginField.requestFocus();
      } else if (val.equals("Contact")) {
        sessionLoginField.setValidation(new ContactValidation());
        sessionLoginField.requestFocus();
      } else {
        sessionLoginField.clearValue();
        sessionLoginField.setEnabled(false);
      }
    } else if (src.equals(startTime) || src.equals(endTime)) { //Start time can't be greater than end time when start & end date are the same
      // The times are only compared when both dates are the same and both times are filled in.
      // Their IDs are parsed as integers, so a start of 50000 against an end of 40000 is rejected,
      // and only the field that was just edited is cleared and refocused.
      if (!startDate.getID().equals(endDate.getID())) return;
      if (startTime.getID().equals("") || endTime.getID().equals("")) return;
      int start = Integer.parseInt(startTime.getID());
      int end = Integer.parseInt(endTime.getID());
      if (start > end) {
        String msg = "Start time must be before end time.";
        EclipseOptionPane.showErrorMessage("start_end_time", this, msg);
        if (src.equals(startTime)) {
          startTime.clearValue();
          startTime.requestFocus();
        } else {
          endTime.clearValue();
          endTime.requestFocus();
        }
      }
    }
  }
 
  /**
   * Fetches one page into the table and leaves the table untouched if it returns early. Callers
   * clear the table and set pageNum first, so if a time is given without its date, the table stays
   * empty after the error.
   */
  private void update() {
    if (!startTime.getID().equals("") && startDate.getID().equals("")) {
      EclipseOptionPane.showErrorMessage("emptyDate1", this, "Start date is required if using start time.");
      startDate.requestFocus();
      return;
    }
    if (!endTime.getID().equals("") && endDate.getID().equals("")) {
      EclipseOptionPane.showErrorMessage("emptyDate2", this, "End date is required if using end time.");
      endDate.requestFocus();
      return;
    }
    try {
      // The subroutine takes 17 arguments. Slots 0 to 13 carry the page and filter values in a
      // fixed order, and slots 14 to 16 are read back after the call.
      EclipseSubroutine subr = new EclipseSubroutine("API.ACTIVITY.LOG.GET.DATA", 17);
      subr.setArg(0, pageNum);
      subr.setArg(1, pageSize);
      subr.setArg(2, startDate.getID());
      subr.setArg(3, endDate.getID());
      subr.setArg(4, startTime.getID());
      subr.setArg(5, endTime.getID());
      subr.setArg(6, transactionField.getID());
      subr.setArg(7, recordField.getID());
      subr.setArg(8, keywordField.getID());
      subr.setArg(9, partnerTypeField.getID());
      subr.setArg(10, partnerField.getID());
      // The login type is sent as a code rather than as the displayed text: Eclipse User becomes
      // USER, any other non-blank choice becomes CUSTOMER, and blank stays blank.
      String loginType = "";
      if (!sessionLoginTypeField.getID().equals("")) {
        if (sessionLoginTypeField.getID().equals("Eclipse User")) 
         loginType = "USER";
        else
          loginType = "CUSTOMER";
      }
      subr.setArg(11, loginType);
      subr.setArg(12, sessionLoginField.getID());
      subr.setArg(13, sourceField.getID());
      subr.call();
      // The rows come from slot 14. Slots 15 and 16 are attached as per-row side data under these
      // keys, and viewArchives reads them back through getAdditionalData using the same key
      // strings.
      String[] keys = {"Archives", "Transaction Ids"};
      EDynArray[] additionalData = {new EDynArray(subr.getArg(15)),
                                    new EDynArray(subr.getArg(16))};
      table.setData(new EDynArray(subr.getArg(14)), true, keys, additionalData);
    } catch (SessionException e) {
       LOGGER.error("Error encountered calling REMOTE.LOG.GET.DATA");
    }
  }

  /**
   * Opens an archive window for the selected row. A missing selection or an empty archive only
   * shows an error.
   */
  private void viewArchives () {
    int row = table.getSelectedRow();
    if (row < 0) {
      showArchiveError();
      return;
    }
    String transactionId = table.getAdditionalData("Transaction Ids", row).toString();
    String archive = table.getAdditionalData("Archives", row).toString();
    if (archive.isEmpty()) {
      showArchiveError();
      return;
    } else if (archive.equalsIgnoreCase("LOAD")) { //Archive has to be loaded separately
      String busyText = "Opening API Activity Archives...";
      try {
        loadingArchive.setText(busyText);
        EclipseMainWindowFX.getInstance().setBusy(true, this, busyText);
        EclipseSubroutine subr = new EclipseSubroutine("API.LOG.GET.ONE",4);
        subr.setArg(0, transactionId);
        subr.call();
        archive = subr.getArg(2).toString();
        loadingArchive.setText("");
        EclipseMainWindowFX.getInstance().setBusy(false, this, busyText);
        if (archive.isEmpty()) {
          showArchiveError();
          return;
        }
      } catch (SessionException e) {
         LOGGER.error("Error encountered calling REMOTE.LOG.GET.DATA");
         loadingArchive.setText("");
         EclipseMainWindowFX.getInstance().setBusy(false, this, busyText);
         return;
      }
    }
    // These column indexes match the layout in createTable. Date and time come from the displayed
    // values, while transaction, partner and record id come from the underlying ID values.
    String date = table.getValueAtAbsolute(row, 0).toString();
    String time = table.getValueAtAbsolute(row, 1).toString();
    String transaction = table.getIDValueAtAbsolute(row, 2);
    String tradingPartner = table.getIDValueAtAbsolute(row, 3);
    String recordId = table.getIDValueAtAbsolute(row, 6);

    APIActivityArchive rta = new APIActivityArchive(transactionId, date, time, transaction,
                                                    tradingPartner, recordId, archive);
    EclipseWindowController.createWindow(this, rta);
  }

  /**
   * Used for every case where no archive can be shown: no row selected, an empty archive, or an
   * empty result from the LOAD fetch.
   */
  private void showArchiveError () {
    EclipseOptionPane.showErrorMessage("no_archive", this, "No archives exist for the current selection");
  }

  /**
   * The input, table and status bar builders must run before the layout code below, which adds the
   * components they create. createStatusBar also sets the starting page number and page size used
   * by the first update.
   */
  @Override
  public void initContent() {
    serviceTypes = Tools.readControlRecord("API.SERVICE.TYPES");
    createInputs();
    createTable();
    createStatusBar();

    JPanel fieldPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.BOTH;
    gc.weightx = 1;

    // The fields are laid out in a grid of three rows with four titled boxes each.
    fieldPanel.add(createTitledBox("Start Date", startDate, 'S'), gc);
    gc.gridx++;
    fieldPanel.add(createTitledBox("End Date", endDate, 'E'), gc);
    gc.gridx++;
    // Both time boxes use the mnemonic 'a'.
    fieldPanel.add(createTitledBox("Start Time", startTime, 'a'), gc);
    gc.gridx ++;
    fieldPanel.add(createTitledBox("End Time", endTime, 'a'), gc);

    gc.gridy++;
    gc.gridx = 0;

    fieldPanel.add(createTitledBox("Partner Type", partnerTypeField, 'P'), gc);
    gc.gridx++;
    fieldPanel.add(createTitledBox("Partner", partnerField, 'n'), gc);
    gc.gridx++;
    fieldPanel.add(createTitledBox("Session Login Type", sessionLoginTypeField, 'L'), gc);
    gc.gridx++;
    fieldPanel.add(createTitledBox("Session Login", sessionLoginField, 'g'), gc);

    gc.gridy ++;
    gc.gridx = 0;
    fieldPanel.add(createTitledBox("Transaction", transactionField, 'T'), gc);
    gc.gridx++;
    fieldPanel.add(createTitledBox("Record ID", recordField, 'R'), gc);
    gc.gridx++;
    fieldPanel.add(createTitledBox("Keyword", keywordField, 'K'), gc);
    gc.gridx++;
    fieldPanel.add(createTitledBox("Source", sourceField, 'c'), gc);

    // The Update button goes in the third row at column 5, leaving column 4 empty, and it keeps
    // its natural size at the right edge.
    gc.gridx = 5;
    gc.weightx = 0.2;
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.EAST;
    fieldPanel.add(update, gc);

    JPanel inputFieldPanel = new JPanel(new GridBagLayout());
    GridBagConstraints g = Tools.createConstraints();
    g.weightx = 1.0;
    inputFieldPanel.add(fieldPanel, g);

    setLayout(new BorderLayout());
    add(inputFieldPanel, BorderLayout.NORTH);
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(statusBar, BorderLayout.SOUTH);
    setPreferredSize(new Dimension(1030, 500));
  }

  /**
   * Wraps a component in a panel whose border shows a label. The label's mnemonic moves focus to
   * the wrapped component through setLabelFor.
   */
  private JPanel createTitledBox(String title, Component component, char mnemonic) {
    JPanel p = new JPanel(new BorderLayout());
    JLabel label = new JLabel(title);
    label.setDisplayedMnemonic(mnemonic);
    label.setLabelFor(component);
    LabelBorder lb = new LabelBorder(p, label, 2);
    p.setBorder(lb);
    p.add(component, BorderLayout.CENTER);
    return p;
  }

  private void createInputs() {
    // Transaction choices come from the first attribute of a control record, while the partner and
    // login type choices are fixed lists. The type strings here must match the ones compared in
    // inputValueChanged and update.
    EDynArray transactionTypes = Tools.readControlRecord("API.TRANSACTION.TYPES").get(1);
    EDynArray partnerTypes = new EDynArray();
    partnerTypes.append(1, "Customer");
    partnerTypes.append(1, "Vendor");
    partnerTypes.append(1, "Trading Partner");
    partnerTypes.append(1, "Service");

    EDynArray loginTypes = new EDynArray();
    loginTypes.append(1, "Eclipse User");
    loginTypes.append(1, "Contact");
    startDate = new DateInput("start_date");
    endDate = new DateInput("end_date");
    // The verifier is given both date inputs and this pane; no reference to it is kept.
    new StartEndDateVerifier(startDate, endDate, this);
    startTime = new InputField("start_time", new TimeValidation(), 25, true);
    endTime = new InputField("end_time", new TimeValidation(), 25, true);
    startTime.addInputChangeListener(this);
    endTime.addInputChangeListener(this);
    transactionField = new InputField("transaction", new DataValidation(transactionTypes), 40, true);
    partnerTypeField = new InputField("partner_type", new DataValidation(partnerTypes), 25, true);
    partnerTypeField.addInputChangeListener(this);
    // The partner and session login fields start with no validation and disabled.
    // inputValueChanged gives them a validation and enables them once a type is chosen.
    partnerField = new InputField("parter", null, 25, true);
    sessionLoginTypeField = new InputField("login_type", new DataValidation(loginTypes), 25, true);
    sessionLoginTypeField.addInputChangeListener(this);
    sessionLoginField = new InputField("login", null, 25, true);
    recordField = new InputField("record_id", null, 25, true);
    keywordField = new InputField("keywords", null, 25, true);
    sourceField = new InputField("source", null, 25, true);
    
    partnerField.setEnabled(false);
    sessionLoginField.setEnabled(false);

    update = new EButton("update", "Update", 'd', this);
  }

  private void createTable() {
    // The column order here is relied on by viewArchives, which reads columns 0, 1, 2, 3 and 6 by
    // index.
    EclipseTableColumn[] cols = new EclipseTableColumn[10];
    cols[0] = TableColumnFactory.createDateColumn("Date", 8);
    cols[0].setEditable(false);
    cols[1] = TableColumnFactory.createReadOnlyColumn("Time", false, 8); 
    cols[2] = TableColumnFactory.createReadOnlyColumn("Transaction", false, 25);
    cols[3] = TableColumnFactory.createReadOnlyColumn("Partner", false, 25);
    cols[4] = TableColumnFactory.createReadOnlyColumn("Session Login", false, 25);
    cols[5] = TableColumnFactory.createReadOnlyColumn("Source", false, 15);
    cols[6] = TableColumnFactory.createReadOnlyColumn("Record ID", false, 20);
    cols[7] = TableColumnFactory.createNumberColumn("Response (ms)", 10, 0, 0, false, 15);
    cols[8] = TableColumnFactory.createReadOnlyColumn("Archive In", false, 10);
    cols[9] = TableColumnFactory.createReadOnlyColumn("Archive Out", false, 10);

    table = new EclipseTable(cols, false, true);
    // Popup items send their text as the action command, so "View Archive" and "Set Page Size"
    // reach the same actionPerformed branches as the menu items.
    table.addPopupItem("View Archive", this, false, true);
    table.addPopupItem("Set Page Size", this, false, false);
    table.setHelpID("apiTable");
  }

  /**
   * Sets the starting page state (page 1, 100 rows per page) as well as the labels that show it.
   * The items count stays blank until the first update from actionPerformed.
   */
  private void createStatusBar() {
    pageNum = 1;
    pageSize = 100;
    pageLabel = new JLabel("Page " + pageNum);     
    pageSizeLabel = new JLabel("Page Size: " + pageSize); 
    itemsLabel = new JLabel("Items on Page: ");

    statusBar = new EclipseStatusBar();

    statusBar.add(pageSizeLabel, 16, 0.0);
    statusBar.add(itemsLabel, 18, 0.0);
    loadingArchive = new JLabel("");
    loadingArchive.setForeground(Color.red);
    // The empty red label takes the spare width (weight 1.0) and shows text only while an archive
    // is being loaded.
    statusBar.add(loadingArchive, new JLabel(""), 1.0);
    prevButton = new EButton("Previous", "<", 'b', this);
    statusBar.add(prevButton, 8, 0.0);
    statusBar.add(pageLabel, 7, 0.0);
    nextButton = new EButton("Next", ">", 'f', this);
    statusBar.add(nextButton, 8, 0.0);
  }

  @Override
public boolean hasExternalMenus() {
    return true;
  }

  /**
   * The menus are built once, on the first request, and the same array is returned after that.
   */
  @Override
  public Component[] getExternalMenus() {
    if (menus == null)
      createMenus();

    return menus;
  }

  private void createMenus() {
    menus = new EMenu[2];

    menus[0] = new EMenu("File", 'F');
    menus[0].addItem("Update", 100, 100, this);
    menus[0].addSeparator();
    menus[0].addExitItem(this);

    menus[1] = new EMenu("Options", 'O');
    menus[1].addItem("View Archive", KeyEvent.VK_V, KeyEvent.VK_V, this);
    menus[1].addItem("Set Page Size", KeyEvent.VK_P, KeyEvent.VK_P, this);
    // Must run after the two Options items above, because it enables or disables the item at index
    // 2 by position.
    addElementOption();
  }

  /**
   * The Worldpay Logs item is always added, but it is enabled only when add-on 86 is enabled and
   * TriPOS is reported as installed.
   */
  private void addElementOption() {
    boolean enabled = false;
    if (AddOnProducts.isAddOnEnabled(86) && TriPosSetupUtilities.isTriPOSInstalled()) {
      enabled = true;
    }
    menus[1].addItem("Worldpay Logs", KeyEvent.VK_L, KeyEvent.VK_L, this);
    menus[1].getItem(2).setEnabled(enabled);
  }

  @Override
public String getTitle() {
    return "API Activity Logs";
  }

  /**
   * The constructor arguments are passed to super.
   */
  private class LoginValidation extends Validation {

    /**
     * Passes its lookup and conversion strings unchanged to Validation; the pane builds it with
     * INITIALS and MCU for Eclipse User logins.
     */
    public LoginValidation (String validation, String conversion) {
      super(validation, conversion);
    }

    /**
     * Accepts PHANTOM as a login; anything else goes through the normal validation.
     */
    @Override
    public int validate(InputField field, Object word, boolean help, String validation_mode) {
      // The match ignores case, so "phantom" is also accepted. It fires a single PHANTOM value and
      // returns 0 without calling the parent validation.
      if (word.toString().toUpperCase().equals("PHANTOM")) {
        EDynArray data = new EDynArray();
        data.append("PHANTOM");
        fireAllData(field, data);
        return 0;
      }
      return super.validate(field, word, help, validation_mode);
	  }
  }
}
