/*
 * Provides a queue screen for searching logged form errors by date range and document type, and
 * for opening, marking and looking up help on each error row. The Update button or a pending
 * switch triggers update(), which validates the dates and starts a search dialog. Results come
 * back through itemFound() into the table, with each row's error log and record key kept as
 * additional data. Ticking a row's checkbox writes its status straight back to the
 * EFORMS.ERROR.LOGS file. Super users also get controls to run an immediate log parse and to start
 * or stop monitor mode through a host subroutine.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.maintenance.forms.EclipseFormsErrorLogViewer;
import com.obnedor.maintenance.forms.EclipseFormsLogAnalyzerPurge;
import com.obnedor.maintenance.forms.EclipseFormsLogAnalyzerUpload;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.util.WebUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Acts as its own listener for buttons and menu items, for table checkbox edits and for search
 * results, so every callback shares the fields below.
 */
public class EclipseFormsErrorAnalyzerQueue extends Switchable implements 
                                                                      ActionListener, 
                                                                      TableInputChangeListener,
                                                                      SearchListener {

  /**
   * Created once by createTable() and kept when init() runs again, so rebuilding the panels does
   * not drop rows already loaded.
   */
  private EclipseTable table;
  private DateInput startDateInput;
  private DateInput endDateInput;
  private InputField docTypeInput; 
  private EButton updateButton;	
  /**
   * checkErrorsNow, monitorMode and monitorWarning are only built for super users and stay null
   * otherwise; actionPerformed compares the event source against them, and equals(null) simply
   * returns false.
   */
  private EButton checkErrorsNow;
  private EButton monitorMode;
  private EMenuItem uploadMenu;
  private EMenuItem purgeMenu;
  private SearchItemDialog searchDialog;
  private EclipseCheckBox showReviewedItems;
  /**
   * Mirrors whether monitor mode is on; it is read from the stored record at build time and then
   * only flipped locally by monitorModeAction().
   */
  private boolean isMonitorRunning;
  /**
   * Stored monitor record whose positions 1, 2 and 3 are shown as the starting user, date and
   * time.
   */
  private EDynArray monitorRecord;
  private JLabel monitorWarning;
  /**
   * Once setSelectionValues() sets this flag, nothing clears it, so every later selection of the
   * screen runs the search again.
   */
  private boolean updateOnSwitch = false;
  /**
   * Static and shared by every help cell renderer; each new queue reloads it in the constructor
   * before init() builds the table.
   */
  protected static Image infoImg;
  /**
   * Keys for the per-row additional data that itemFound() stores and the dialog and status writer
   * read back.
   */
  private static final String ERROR_LOG = "Error Log";
  private static final String IDS = "IDS";
  
  private static final Logger LOGGER = Logger.getLogger(EclipseFormsErrorAnalyzerQueue.class);	
  
  public EclipseFormsErrorAnalyzerQueue() {
    infoImg = ImageLoader.getImage("dialog_question_circle_small1.gif");
    init();
  }
  
  /**
   * Lets another screen preset the criteria without searching at once; the search runs the next
   * time this screen is selected.
   */
  public void setSelectionValues(Date startDate, Date endDate, String docType) {
    startDateInput.setDate(startDate);
    endDateInput.setDate(endDate);
    docTypeInput.setValue(docType);
    updateOnSwitch = true;
  }

  protected void wasSelected() {
    if (updateOnSwitch) {
      update();
    }
  }

  /**
   * Builds fresh menu items and rebinds the fields on each call, so only the most recently
   * returned items match the source checks in actionPerformed.
   */
  protected JMenuItem[] getAdditionalFileMenuItems() {
    EMenuItem[] items = new EMenuItem[2];
    uploadMenu = new EMenuItem("Eclipse Forms Log Upload");
    uploadMenu.setMnemonic('L');
    uploadMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK, false));
    uploadMenu.addActionListener(this);
    items[0] = uploadMenu;
    purgeMenu = new EMenuItem("Eclipse Forms Log Purge");
    purgeMenu.setMnemonic('P');
    purgeMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK, false));
    purgeMenu.addActionListener(this);
    items[1] = purgeMenu;
    return items;
  }

  public String getTitle() {
    return "Eclipse Forms Error Analyzer Queue";
  }

  /**
   * Clears and rebuilds the whole layout; the super user panel sits beside the criteria only when
   * the SUPERUSER key is granted.
   */
  protected void init() {
    removeAll();
    setLayout(new BorderLayout());
    JPanel inputPanel = new JPanel(new BorderLayout());
    if (Authorization.checkKey("SUPERUSER")) {
      inputPanel.add(createInputPanel(), BorderLayout.CENTER);
      inputPanel.add(createSuperUserPanel(), BorderLayout.EAST);
      add(inputPanel, BorderLayout.NORTH);
    } else {
      add(createInputPanel(), BorderLayout.NORTH);
    }

    if (table == null) {
      createTable();
    }
    add(table.getScrollContainer(), BorderLayout.CENTER);
  }

  /**
   * Shows the current monitor state: a red Stop button with who and when it started, or a Start
   * button with the warning label hidden.
   */
  private JPanel createSuperUserPanel() {
    monitorRecord = Tools.readRecord("EFORMS.ERROR.LOGS", "EFLA.MONITOR.MODE");
    if (monitorRecord == null) {
      monitorRecord = new EDynArray();
    }
    // Monitor mode counts as running unless the record read compares equal to an empty string; a
    // missing record is replaced by a new empty array first.
    isMonitorRunning = !monitorRecord.equals("");
    checkErrorsNow = new EButton("checkErrorsNow", "Check for Errors Now");
    checkErrorsNow.setMnemonic('e');
    checkErrorsNow.addActionListener(this);
    monitorMode = new EButton("monitorMode", "");
    monitorMode.setMnemonic('s');
    monitorMode.addActionListener(this);
    monitorWarning = new JLabel();
    monitorWarning.setHorizontalAlignment(SwingConstants.CENTER);
    monitorWarning.setHorizontalTextPosition(SwingConstants.CENTER);
    if (isMonitorRunning) {
      monitorMode.setText("Stop Monitor Mode");
      monitorMode.setBGColor(Color.RED);
      monitorWarning.setText("<html><i><font color=\"red\">Started by:  " + monitorRecord.get(1).toString() +
              "<br>On: " + ToolsDateTime.convertEclipseDate(monitorRecord.get(2)) + " " +
              ToolsDateTime.convertEclipseTime(monitorRecord.get(3)) + "</font></i></html>");
      monitorWarning.setVisible(true);
    } else {
      monitorMode.setText("Start Monitor Mode");
      monitorWarning.setVisible(false);
    }
    JPanel superUserPanel = new JPanel(new BorderLayout());
    superUserPanel.add(checkErrorsNow, BorderLayout.NORTH);
    superUserPanel.add(monitorMode, BorderLayout.CENTER);
    superUserPanel.add(monitorWarning, BorderLayout.SOUTH);
    superUserPanel.setBorder(BorderFactory.createTitledBorder("Super User Controls"));
    return superUserPanel;
  }

  /**
   * Lays out two rows on a grid: the date and document type boxes across row 0, then the reviewed
   * checkbox at column 0 and the Update button skipped over to column 2, under the document type
   * box.
   */
  private JPanel createInputPanel() {
    startDateInput = new DateInput("startDateInput", new Date(), true);
    startDateInput.setPreferredWidth(10);
    startDateInput.addInputChangeListener(this);
    endDateInput = new DateInput("endDateInput", new Date(), true);
    endDateInput.setPreferredWidth(10);
    endDateInput.addInputChangeListener(this);
    // The list is lowered one level before being handed to DataValidation, which turns it into the
    // choices accepted by the document type field.
    EDynArray ids = new EDynArray();
    ids.append("Ship Ticket");
    ids.append("Pick Ticket");
    ids.append("Invoice");
    ids.append("Manifest");
    ids.append("Acknowledgement");
    ids.append("Bid");
    ids.append("Routing Ticket");
    ids.append("Transfer Shipper");
    ids.append("PO Direct");
    ids.append("PO Receiving");
    ids.append("Batch Invoices");
    ids.append("Check");
    ids.append("Purchase Order");
    ids.append("Transfer Order");
    ids.append("Order Summary");
    ids.append("Hold File");
    ids.append("Work Order");
    ids.append("Statement");
    ids.append("Extract");
    ids.append("PDF Output");
    DataValidation docTypeVal = new DataValidation(ids.lower(1));
    docTypeInput = new InputField("docTypeInput", docTypeVal, -1, true, "Document Type", "");
    docTypeInput.setPreferredWidth(10);
    updateButton = new EButton("updateButton", "Update");
    updateButton.setMnemonic('p');
    updateButton.addActionListener(this);
    showReviewedItems = new EclipseCheckBox("showReviewedItems");
    showReviewedItems.setMnemonic('r');

    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.weighty = 0;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.BOTH;
    gc.weightx = 1;
    
    JPanel p1 = new JPanel(new GridBagLayout());
    p1.add(createTitledBox("Start Date", startDateInput), gc);
    gc.gridx++;
    p1.add(createTitledBox("End Date", endDateInput), gc);
    gc.gridx++;
    p1.add(createTitledBox("Document Type", docTypeInput), gc);
    gc.gridy++;
    gc.gridx = 0;
    JPanel panel = new JPanel();
    panel.add(showReviewedItems);
    panel.add(new JLabel("Show Reviewed Items")); 
    p1.add(panel, gc);
    // Incremented twice so the button lands in column 2; its lower weight, no fill and center
    // anchor keep it at natural size.
    gc.gridx++;
    gc.gridx++;
    gc.weightx = .3;
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.CENTER;
    p1.add(updateButton, gc);

    // Outer panel to put space around it
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints g = Tools.createConstraints();
    g.weightx = 1;
    p.add(p1, g);

    return p;
  }

  protected JPanel createTitledBox(String title, Component com1) {
    JPanel p = new JPanel(new BorderLayout());
    p.add(com1, BorderLayout.CENTER);
    p.setBorder(BorderFactory.createTitledBorder(title));

    return p;
  }

  /**
   * Column positions are relied on elsewhere: 0 is the status checkbox watched by
   * inputValueChanged, 1 is the document used for help and the log viewer, and 6 is the help icon
   * column.
   */
  private void createTable() {
    EclipseTableColumn[] cols = new EclipseTableColumn[7];
    cols[0] = TableColumnFactory.createCheckBoxColumn("");
    cols[1] = TableColumnFactory.createReadOnlyColumn("Document", false, 45);
    cols[2] = TableColumnFactory.createDateColumn("Date", false, 15);
    // Time is built as a validated input column for its time formatting, then made non-editable.
    cols[3] = TableColumnFactory.createInputTableColumn("Time", new TimeValidation(false), 15, false, false, 15);
    cols[3].setEditable(false);   
    cols[4] = TableColumnFactory.createReadOnlyColumn("User", false, 15);
    cols[5] = TableColumnFactory.createReadOnlyColumn("Error", false, 45);
    cols[6] = TableColumnFactory.createReadOnlyColumn("", false, 3);
    cols[6].setCellRenderer(new EclipseFormsHelpCellRenderer());

    table = new EclipseTable(cols, false, true) {
      // A single click on column 6 opens help and still falls through to the default handling; a
      // double click opens the error log instead and skips it. The first release of a double click
      // arrives with a count of 1, so double clicking the help column also fires help.
      public void mouseReleased(MouseEvent e) {
        if (e.getClickCount() == 1) { //mouse click
          int col = columnAtPoint(e.getPoint());
          if (col == 6) { //Help column
            EclipseFormsErrorAnalyzerQueue.this.fireHelpAction();
          }
        } 
        if (e.getClickCount() == 2) {
          EclipseFormsErrorAnalyzerQueue.this.showErrorDialog();
        } else {
          super.mouseReleased(e);
        }
      }
    };
    table.addTableInputChangeListener(this);
  }

  /**
   * Looks the selected row's document up in field 1 of the help control record; a position above
   * zero selects the matching value in field 2, otherwise the built-in default page is opened.
   */
  protected void fireHelpAction() {
    EDynArray helpURLs = Tools.readControlRecord("EFORMS.ERROR.HELP.URLS");
    int pos = Tools.locate(table.getValueAt(table.getSelectedRow(), 1), helpURLs.get(1), 0);
    String helpURL = "http://kb.vendor.example/kb/the-email-action-failed-to-complete/";
    if (pos > 0) {
      helpURL = helpURLs.get(2, pos).toString();
    }
    WebUtil.startBrowser(getContentPane(), helpURL);
  }

  /**
   * Passes the selected row's document and the error log text stored for that row by itemFound()
   * to a viewer window.
   */
  private void showErrorDialog() {
    EclipseFormsErrorLogViewer logViewer = new EclipseFormsErrorLogViewer(table.getValueAt(table.getSelectedRow(), 1).toString(),
            table.getAdditionalData(ERROR_LOG, table.getSelectedRow()));
    EclipseWindowController.createWindow(getContentPane(), logViewer);
  }

  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();
    // Update is matched by its action command; all other actions are matched by the event source.
    if (cmd.equals("Update")) {
      update();
    } else if (evt.getSource().equals(uploadMenu)) {
      uploadMenuAction();
    } else if (evt.getSource().equals(checkErrorsNow)) {
      checkErrorsNowAction();
    } else if (evt.getSource().equals(monitorMode)) {
      monitorModeAction();
    } else if (evt.getSource().equals(purgeMenu)) {
      purgeMenuAction();
    }
  }

  private void purgeMenuAction() {
    EclipseFormsLogAnalyzerPurge efPurge = new EclipseFormsLogAnalyzerPurge();
    EclipseWindowController.showDialog(getContentPane(), efPurge, true);
  }

  /**
   * Stopping sends "0" as the only argument; starting first asks for the schedule and, on OK,
   * sends "1" followed by the user, host date and time, interval, end date and end time in slots 1
   * to 6. The button and label are changed before the call, and a failing call is only logged, so
   * the screen can show a state the host did not accept.
   */
  private void monitorModeAction() {
    EclipseSubroutine subr = new EclipseSubroutine("FORMS.ELFA.MONITOR.MODE", 7);
    if (isMonitorRunning) {
      subr.setArg(0, "0");
      monitorMode.setText("Start Monitor Mode");
      monitorMode.setBGColor(checkErrorsNow.getBackground());
      isMonitorRunning = false;
      monitorWarning.setVisible(false);
    } else {
      EclipseFormsMonitorModeDialog dialog = new EclipseFormsMonitorModeDialog();
      EclipseWindowController.showDialog(getContentPane(), dialog, true);
      if (dialog.getReturnOption() == EclipseFormsMonitorModeDialog.OK) {
        subr.setArg(0, "1");		
        subr.setArg(1, EclipseSession.getUserID());
        subr.setArg(2, ToolsDateTime.getHostDate());
        subr.setArg(3, ToolsDateTime.getHostTime());
        subr.setArg(4, dialog.getInterval());
        subr.setArg(5, dialog.getEndDate());
        subr.setArg(6, dialog.getEndTime());
        monitorMode.setText("Stop Monitor Mode");
        monitorMode.setBGColor(Color.RED);
        isMonitorRunning = true;
        monitorWarning.setText("<html><i><font color=\"red\">Started by:  " + EclipseSession.getUserID() +
                "<br>On: " + ToolsDateTime.convertEclipseDate(ToolsDateTime.getHostDate()) + " " +
                ToolsDateTime.convertEclipseTime(ToolsDateTime.getHostTime()) + "</font></i></html>");
        monitorWarning.setVisible(true);
      }
    }
    try {
      subr.call();
    } catch (Exception e) {
      String msg = "Error encountered while calling FORMS.EFLA.MONITOR.MODE.";
      LOGGER.error(msg, e);
    }
  }

  /**
   * Uses today's host date as both the start and end of the range, so only today's logs are
   * parsed.
   */
  private void checkErrorsNowAction() {
    EDynArray parameters = new EDynArray();
    parameters.append(ToolsDateTime.getHostDate());
    parameters.append(ToolsDateTime.getHostDate());
    PhantomExecute.startReport(getContentPane(), 3, 
            "Eclipse Forms Log Analyzer Upload", "EFORMS.PH.LOG.PARSE", 
            parameters, null, null, null, false, null, null);
  }

  private void uploadMenuAction() {
    EclipseFormsLogAnalyzerUpload efUploader = new EclipseFormsLogAnalyzerUpload();
    EclipseWindowController.showDialog(getContentPane(), efUploader, true);
  }

  /**
   * The table is cleared before the date check, so a rejected range leaves it empty. A start equal
   * to the end passes, since only a start strictly after the end is refused.
   */
  private void update() {
    table.clearTable();
    if (startDateInput.getDate().after(endDateInput.getDate())) {
      EclipseOptionPane.showErrorMessage("startDateError", getContentPane(), "End Date must be after Start Date");
      startDateInput.requestFocus();
      return;
    }
    // Rows arrive through itemFound() and searchEnded() on this object, registered just before the
    // search starts.
    searchDialog = new SearchItemDialog(getContentPane(), "Log Anaylzer Error Queue Search", "Selecting items ....", 1000);
    searchDialog.addSearchListener(this);
    searchDialog.enableUDBackloading(table);
    // getParameters() is called twice, giving the select and the filter step separate arrays with
    // the same values.
    searchDialog.startSearch("QUEUE.SELECT.EFLA.ERRORS", getParameters(), "QUEUE.FILTER.EFLA.ERRORS", getParameters(), "", "");
  }

  /**
   * Positions 1 to 4 hold the start date, end date, document type ID and a "1" or "0" flag for
   * including reviewed items.
   */
  private EDynArray getParameters() {
    EDynArray params = new EDynArray();
    params.set(1, startDateInput.getEclipseDate());
    params.set(2, endDateInput.getEclipseDate());
    params.set(3, docTypeInput.getID());
    if (showReviewedItems.isSelected()) {
      params.set(4, "1");
    } else {
      params.set(4, "0");
    }
    return params;
  }

  /**
   * The id string carries three fields, each split into one value per row: table row data, the
   * error log and the record key. For example, with three rows each field holds three values, and
   * row i gets value i of each.
   */
  public void itemFound(Object source, String id, String data) {
    EDynArray temp = new EDynArray(id).raise(1);
    EDynArray tabledata = temp.get(1).raise(1);
    EDynArray addldata = temp.get(2).raise(1);
    EDynArray idsdata = temp.get(3).raise(1);
    int lineCt = tabledata.dcount();
    for (int i = 1; i <= lineCt; i++) {
      table.addRow(tabledata.get(i));
      // The row count is read after addRow, so row - 1 is the zero-based index of the row just
      // added.
      int row = table.getRowCount();
      table.setAdditionalData(ERROR_LOG, addldata.get(i), row - 1);
      table.setAdditionalData(IDS, idsdata.get(i), row - 1);
    }
  }

  public void searchEnded(Object source) {
    table.requestFocus();
  }

  /**
   * Only edits to the checkbox column are saved. The table data is one-based, so the zero-based
   * row and column are shifted by one to read the first subvalue.
   */
  public void inputValueChanged(TableInputChangeEvent evt) {
    if (evt.getColumn() == 0) { //update status
      String data = table.getData().get(evt.getRow() + 1, evt.getColumn() + 1, 1).toString();
      // Keyed by the row's IDS value, with 5 passed as the position for the stored status.
      Tools.writeRecord("EFORMS.ERROR.LOGS", 
              table.getAdditionalData(IDS, evt.getRow()).toString(), 
              data, 5);
    }
  }
  
  /**
   * Paints the shared info image in place of any text, marking the clickable help column.
   */
  public class EclipseFormsHelpCellRenderer extends EclipseDisplayRenderer implements ImageObserver {
    public Component getTableCellRendererComponent(JTable jtable, Object value,
                    boolean isSelected, boolean hasFocus, int row, int col)
    {
      super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus,
          row, col);
      // Clears the label so the column value never shows beneath the icon.
      getTextLabel().setText("");
      return this;
    }
  
    public void paint(Graphics g) {
      super.paint(g);
      drawImageInCellCenter(infoImg, g, this);
    }
  
    /**
     * Centers horizontally and rounds the vertical offset up. For a 30 by 21 cell and a 16 by 16
     * image, x = 15 - 8 = 7 and y = 21 - 16 - (5 / 2) = 3, one pixel lower than (21 - 16) / 2 = 2.
     */
    private void drawImageInCellCenter(Image img, Graphics g, JComponent comp) {
      int w = img.getWidth(comp);
      int h = img.getHeight(comp);
      int x = (comp.getWidth() / 2) - (w / 2); //centered left-right
      int y = comp.getHeight() - h - ((comp.getHeight() - h) / 2); //slightly below center
      g.drawImage(img, x, y, comp);
    }
  }
  
  /**
   * Modal form for the monitor schedule; the caller reads getReturnOption() and the getters after
   * it closes.
   */
  public class EclipseFormsMonitorModeDialog extends ContentPane implements ActionListener {
    private DateInput endDate;
    private NumberInput minIntervalField;
    private EButton okButton;
    private EButton cancelButton;
    private InputField endTime;
  
    /**
     * Starts as CANCEL, so a window closed any other way reads as cancelled.
     */
    private int returnOption = CANCEL;
    public static final int OK = 1;
    public static final int CANCEL = 2;
  
    public EclipseFormsMonitorModeDialog() {
      init();
    }
  
    public String getTitle() {
      return "Start Monitor Mode";
    }
  
    protected void init() {
      removeAll();
      setLayout(new BorderLayout());
  
      InputPanel inputPanel = new InputPanel();
      minIntervalField = new NumberInput("errorLogInput", 0);
      endDate = new DateInput("endField");
      endDate.setDate(new Date());
      endTime = new InputField("endTimeInput", new TimeValidation(false), 20, true);
      // Adds 3600 to the numeric host time value and formats the sum as the default end time.
      Integer eclTime = new Integer(ToolsDateTime.getHostTime()).intValue() + 3600;
      endTime.setValue(ToolsDateTime.convertEclipseTime(eclTime));
      minIntervalField.setValue("30");
      inputPanel.add("End Date", endDate);
      inputPanel.add("End Time", endTime);
      inputPanel.add("Load Interval (Mins)", minIntervalField);
  
      JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
      okButton = new EButton("okButton", "Start");
      okButton.addActionListener(this);
      cancelButton = new EButton("cancelButton", "Cancel");
      cancelButton.addActionListener(this);
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
      add(inputPanel, BorderLayout.CENTER);
      add(buttonPanel, BorderLayout.SOUTH);
    }
  
    public void actionPerformed(ActionEvent evt) {
      if (evt.getSource().equals(okButton)) {
        // The interval must parse as an integer, or the Integer constructor throws. Values of 10
        // or more pass; entering 9 shows the error and keeps the form open.
        int interval = new Integer(minIntervalField.getID()).intValue();
        if (interval < 10) {
          EclipseOptionPane.showErrorMessage("intervalTooLow", this, "Load Interval must be greater than 10 minutes");
          minIntervalField.requestFocus();
          return;
        }
  
        // OK To proceed - display warning.
        String warnMsg = "Caution: Continuous monitoring may slow down printing. Continue?";
        int opt = EclipseOptionPane.showConfirmDialog("warningConfirm", 
                EclipseFormsErrorAnalyzerQueue.this.getContentPane(), warnMsg, 
                EclipseFormsErrorAnalyzerQueue.this.getContentPane().getTitle(), 
                EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
        // Answering anything but Yes to the warning closes the form as cancelled, so monitor mode
        // is not started.
        if (opt != EclipseOptionPane.YES_OPTION) {
          returnOption = CANCEL;
          closeWindow();
          return;
        }
        returnOption = OK;
        closeWindow();
      } else if (evt.getSource().equals(cancelButton)) {
        returnOption = CANCEL;
        closeWindow();
      }
    }
    
    public int getReturnOption(){
      return returnOption;
    }
    
    public String getEndDate(){
      return endDate.getEclipseDate();
    }
    
    public String getEndTime(){
      return endTime.getID();
    }
    
    public String getInterval(){
      return minIntervalField.getID();
    }
  }
}
