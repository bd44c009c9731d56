/*
 * A Swing pane that lists phantom log entries for a date range and filter and lets the user delete
 * entries or open their parameters, reports and error details. frameOpened seeds both dates with
 * today and builds the data arrays and filter dialog. readData then calls the PH.LOG.GET.DATA
 * subroutine, which fills parallel 1-based arrays indexed by log entry position. displayData
 * spreads each entry over one or more table rows and stores the entry's position per row as
 * "pointers" data, which getPos maps back from the selected row. The selection listener uses that
 * position to update the status labels, row colours and which menu items are enabled.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.CallTrackingQueue;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.logging.SystemEventLogDetail;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays log of phantom entries.
 */
public class PhantomLog extends ContentPane {
   /**
    * Constructor.
    */
   public PhantomLog() {
      super("Phantom Activity Log Viewing");
   }

   /**
    * Returns true to report that this pane supplies its own menus through getExternalMenus.
    */
   public boolean hasExternalMenus() {
      return true;
   }

   /**
    * Every item uses this pane as its listener, so all of them end up in actionPerformed, which
    * tells them apart by command text.
    */
   public Component[] getExternalMenus() {
      EMenu[] menu = new EMenu[3];

      menu[0] = new EMenu("File", 'F');
      menu[0].addItem("Delete", KeyEvent.VK_D, 0, this);
      menu[0].addItem("Delete By Date", KeyEvent.VK_B, 0, this);
      menu[0].addSeparator();
      menu[0].addItem("User Queue", KeyEvent.VK_U, 0, this);
      menu[0].addSeparator();
      menu[0].addItem("Exit", KeyEvent.VK_F9, 0, this);

      menu[1] = new EMenu("View", 'V');
      menu[1].addItem("Parameters", KeyEvent.VK_P, 0, this);
      // Kept in a field so the selection listener can enable it only when the selected entry has
      // documents.
      viewReport = menu[1].addItem("Report", KeyEvent.VK_R, KeyEvent.VK_R, this);
      viewErrorDetail = menu[1].addItem("Error Detail", KeyEvent.VK_E, 0, this);

      menu[2] = new EMenu("Selection", 'S');
      menu[2].addItem("Select Criteria", KeyEvent.VK_S, KeyEvent.VK_S, this);
      menu[2].addItem("Clear Selection", KeyEvent.VK_C, 0, this);

      return menu;
   }

   /**
    * The Report and Error Detail items are kept so they can be
    * enabled or disabled with the selection.
    */
   protected void getPopupMenu() {
      // The popup items use the same labels as the menu bar items, so actionPerformed handles both
      // the same way. This must run after buildTable has created the table.
      EMenu m = new EMenu("View");
      m.add(createMenuItem("Parameters"));
      viewReportPopup = createMenuItem("Report");
      m.add(viewReportPopup);
      viewErrorDetailPopup = createMenuItem("Error Detail");
      m.add(viewErrorDetailPopup);
      table.addPopupItem(m);
   }

   /**
    * Wires the item to this pane, so popup choices reach the same dispatch as the menu bar items.
    */
   private EMenuItem createMenuItem(String name) {
      EMenuItem item = new EMenuItem(name);
      item.setParentPane(this);
      item.addActionListener(this);
      return item;
   }

   /**
    * Unknown commands fall through and do nothing. "Update" comes from update_button.
    */
   public void actionPerformed(ActionEvent evt) {
      String command = evt.getActionCommand();

      if (command.equals("Update")) {
         readData();
      }
      else if (command.equals("Delete")) {
         deleteOne();
      }
      else if (command.equals("Delete By Date")) {
         deleteByDate();
      }
      else if (command.equals("User Queue")) {
         EclipseWindowController.createWindow(this, new CallTrackingQueue());
      }
      else if (command.equals("Parameters")) {
         showParameters();
      }
      else if (command.equals("Error Detail")) {
         viewErrorDetail();
      }
      else if (command.equals("Report")) {
         viewReport();
      }
      else if (command.equals("Select Criteria")) {
         // The table is reloaded only when the filter dialog returns "OK". Cancelling leaves the
         // current rows in place.
         filter_dialog.showDialog(this);
         if (filter_dialog.getReturnValue().equals("OK"))
            readData();
      }
      else if (command.equals("Clear Selection")) {
         // Clearing the filters always reloads, so the table never shows rows filtered by criteria
         // that are gone.
         filter_dialog.clearFilters();
         readData();
      }
   }

   /**
    * getPos returns 0 when no row is selected, so pos <= 0 means there is nothing to show. Value 4
    * of attribute 4 in the PHANTOM.LOG record names a class, and attribute 5 holds its arguments.
    */
   private void showParameters() {
      int pos = getPos();
      if (pos <= 0)
         return;
      String log_id = phantom_log_ids.toString(pos);
      EDynArray log_rec = Tools.readRecord("PHANTOM.LOG", log_id);
      if (!log_rec.get(4, 4).equals("")) {
         final String className = log_rec.get(4, 4).toString();
         final EDynArray reportParams = log_rec.get(5);

         try {
            // Probes for a public constructor that takes an EDynArray. Any failure, such as a
            // missing class or a missing constructor, falls back to the generic PhantomParameters
            // dialog.
            Class.forName(className).getConstructor(new Class[]{ com.obnedor.EDynArray.class});
         }
         catch (Exception ex) {
            EclipseWindowController.showDialog(this, new PhantomParameters(log_id), true);
            return;
         }
         editRunnableDriver(className, reportParams);
      }
      else {
         EclipseWindowController.showDialog(this, new PhantomParameters(log_id), true);
      }
   }

   /**
    * Hands displayDriver to ApplicationThreadPool, so the class is loaded and the dialog built
    * outside the calling thread.
    */
   protected void editRunnableDriver(final String className, final EDynArray reportParams) {
      Runnable r = new Runnable() {
         public void run() {
            displayDriver(className, reportParams);
         }
      };
      ApplicationThreadPool.submit(r);
   }

   /**
    * Builds the named class by reflection with the saved parameters and shows it modally. A
    * non-ContentPane class fails the cast and, like any other exception, is reported in
    * ErrorLogDialog and logged.
    */
   protected void displayDriver(String className, EDynArray reportParams) {
      try {
         Constructor<?> constructor =
                 Class.forName(className).getConstructor(new Class[]{ com.obnedor.EDynArray.class});
         ContentPane dialog = (ContentPane) constructor.newInstance(new Object[]{reportParams});
         EclipseWindowController.showDialog(this, dialog, true, true);
      }
      catch (Exception ex) {
         String msg = "Could not call Solar subroutine.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, className, ex);
         LOGGER.error(this, ex, addlInfo);
      }
   }

   /**
    * Attribute 10 of the PHANTOM.LOG record holds the system event log id. When it is empty,
    * nothing opens.
    */
   private void viewErrorDetail() {
      int pos = getPos();
      if (pos <= 0)
         return;
      String ph_log_id = phantom_log_ids.toString(pos);
      EDynArray log_rec = Tools.readRecord("PHANTOM.LOG", ph_log_id);
      String err_log_id = log_rec.get(10).toString();
      if (!err_log_id.equals("")) {
         SystemEventLogDetail logDet = new SystemEventLogDetail(err_log_id);
         EclipseWindowController.showDialog(this, logDet, true);
      }
   }

   /**
    * @param evt the EclipseFrameEvent occurred
    */
   public void frameOpened(EclipseFrameEvent evt) {
      // Both dates start at today, so the first load covers only today's entries. as_of_field is
      // disabled because displayData fills it with the load time.
      Date today = new Date();
      sdate_field.setDate(today);
      edate_field.setDate(today);
      as_of_field.setEnabled(false);
      initData();
   }

   /**
    * These arrays must exist before readData runs, because readData fills three of them in place
    * with setValue.
    */
   private void initData() {
      phantom_log_ids = new EDynArray();
      disp_lines = new EDynArray();
      line_list = new EDynArray();
      filter_dialog = new PhantomFilterSelection(2);
      filter_dialog.initialize();
   }

   /**
    * buildStatusBar creates the labels that readData clears and the selection listener fills.
    */
   public void initContent() {
      this.setLayout(new BorderLayout());
      add(buildInputPanel(), BorderLayout.NORTH);
      add(buildTable(), BorderLayout.CENTER);
      add(buildStatusBar(), BorderLayout.SOUTH);
      addF12Action();
   }

   private EclipseStatusBar buildStatusBar() {
      line_info_label = new JLabel();
      date_label = new JLabel();
      proc_id_label = new JLabel();
      error_label = new JLabel();
      // Red marks error text; in this pane the label is only ever cleared.
      error_label.setForeground(Color.red);
      EclipseStatusBar bar = new EclipseStatusBar();
      bar.add("Process ID : ", proc_id_label, 15, .25);
      bar.add("Date : ", date_label, 15, .25);
      bar.add(error_label, 15, .25);
      bar.add(line_info_label, 15, .25);
      return bar;
   }

   /**
    * All controls sit on one grid row, and gridx advances by one for each control. The extra width
    * is split .3/.3/.4 among the three inputs, while the labels and the button get no weight.
    */
   private JPanel buildInputPanel() {
      sdate_field = new DateInput("start_date");
      sdate_field.setPreferredWidth(20);
      edate_field = new DateInput("end_date");
      edate_field.setPreferredWidth(20);
      as_of_field = new InputField("as_of_data");
      as_of_field.setPreferredWidth(20);
      update_button = new EButton("update", "Update", 'U', this);

      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints gc = Tools.createConstraints();

      panel.add(Tools.createLabel("Start Date", 'D', sdate_field), gc);
      gc.gridx++;
      gc.weightx = .3;
      panel.add(sdate_field, gc);

      gc.gridx++;
      gc.weightx = 0;
      panel.add(new JLabel("End Date"), gc);
      gc.gridx++;
      gc.weightx = .3;
      panel.add(edate_field, gc);

      gc.gridx++;
      gc.weightx = 0;
      panel.add(new JLabel("As of"), gc);
      gc.gridx++;
      gc.weightx = .4;
      panel.add(as_of_field, gc);

      gc.gridx++;
      gc.weightx = 0;
      panel.add(update_button, gc);

      return panel;
   }

   private Container buildTable() {
      EclipseTableColumn cols[] = new EclipseTableColumn[4];
      cols[0] = TableColumnFactory.createReadOnlyColumn("User ID", false, 10);
      cols[1] = TableColumnFactory.createDateColumn("Date", false, 10);
      cols[2] = TableColumnFactory.createReadOnlyColumn("Time", false, 10);
      cols[3] = TableColumnFactory.createReadOnlyColumn("Comment", false, 35);
      table = new EclipseTable(cols, false);
      table.setGraphEnabled(false);

      // Called after the table exists because it attaches its menu to the table.
      getPopupMenu();
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      ListSelectionModel rowSM = table.getSelectionModel();
      rowSM.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            //Ignore extra messages.
            if (e.getValueIsAdjusting())
               return;

            int row = table.getSelectedRow();
            if (row < 0)  //No row selected
               return;

            // Several rows can map to the same entry, so moving within an entry's rows returns
            // here without recolouring.
            int pos = getPos();

            //Still on the same log entry, nothing to update
            if (pos == cur_pos)
               return;
            int old_pos = cur_pos;
            cur_pos = pos;

            // Shows, for example, "3 of 12" for the third of twelve loaded entries.
            line_info_label.setText(pos + " of " + log_count);
            String log = phantom_log_ids.toString(pos);
            // The log id is '~'-delimited: field 1 holds the date in the stored form that
            // convertEclipseDate turns into display text, and field 3 holds the process id.
            String date = Tools.field(log, "~", 1);
            date_label.setText(ToolsDateTime.convertEclipseDate(date));
            proc_id_label.setText(Tools.field(log, "~", 3));

            // Uses the previous position so that entry's rows can be reset before the new entry's
            // rows are coloured.
            colorSelectedRows(old_pos, cur_pos);

            // doc_ids and err_ids are indexed by the same position, so an empty value disables the
            // matching menu and popup items.
            EDynArray doc_list = doc_ids.get(pos);
            if (!doc_list.equals("")) {
               viewReport.setEnabled(true);
               viewReportPopup.setEnabled(true);
            }
            else {
               viewReport.setEnabled(false);
               viewReportPopup.setEnabled(false);
            }

            EDynArray err_list = err_ids.get(pos);
            if (!err_list.equals("")) {
               viewErrorDetail.setEnabled(true);
               viewErrorDetailPopup.setEnabled(true);
            }
            else {
               viewErrorDetail.setEnabled(false);
               viewErrorDetailPopup.setEnabled(false);
            }

         }
      });

      return table.getScrollContainer();
   }

   /**
    * positions is the 1-based "pointers" list, one value per row. locate gives the 1-based index
    * of the first row with the position, and subtracting 1 makes it a row index. A negative row
    * skips that pass. Example with pointers [1,1,1,2,2] and old_pos 1: row 0 gets AlternateRowOdd
    * again, rows 1 and 2 get null, and the loop stops because pointer 4 is 2. new_pos 2 then
    * colours rows 3 and 4, and the loop stops when row reaches row_ct.
    */
   private void colorSelectedRows(int old_pos, int new_pos) {
      EDynArray positions = table.getAdditionalData("pointers");
      int row_ct = table.getRowCount();

      //Uncolor all but first line
      int row = positions.locate(String.valueOf(old_pos), 1) - 1;
      boolean cont = true;
      Color color;
      if (row >= 0) {
         // Only an entry's first row keeps the odd-row colour, matching what highlightLogEntryRows
         // set.
         color = UIManager.getColor("AlternateRowOdd");
         while (cont && row != row_ct) {
            table.setRowColor(row, color);
            row++;
            cont = positions.toInt(row + 1) == old_pos;
            color = null;
         }
      }

      //Color the new lines.
      cont = true;
      row = positions.locate(String.valueOf(new_pos), 1) - 1;
      if (row >= 0) {
         color = UIManager.getColor("SelectedRowColor");
         while (cont && row != row_ct) {
            table.setRowColor(row, color);
            row++;
            cont = positions.toInt(row + 1) == new_pos;
         }
      }
   }

   private void readData() {
      table.clearTable();
      // Each call gets a new 9-argument subroutine. Arguments 0, 1 and 5 carry the date ids and
      // the filters. Arguments 2, 3, 4, 7 and 8 return parallel lists indexed by entry position.
      subr = new EclipseSubroutine("PH.LOG.GET.DATA", 9);
      clearStatusLabels();
      try {
         // send sdate, edate, filter_dialog info
         subr.setArg(0, sdate_field.getID());
         subr.setArg(1, edate_field.getID());
         subr.setArg(5, filter_dialog.getFilters());

         subr.call();
         phantom_log_ids.setValue(subr.getArg(2));
         disp_lines.setValue(subr.getArg(3));
         line_list.setValue(subr.getArg(4));
         // doc_ids and err_ids are replaced with new arrays, while the first three lists are
         // updated in place.
         doc_ids = new EDynArray(subr.getArg(7));
         err_ids = new EDynArray(subr.getArg(8));
      }
      catch (Exception ex) {
         String msg = "Error encountered while calling PH.LOG.GET.DATA.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
         LOGGER.error(msg, ex, addlInfo);
      }
      // displayData runs even after a failure and shows the arrays as they stand.
      displayData();
   }

   private void displayData() {
      int row_ct;
      // Resetting to -1 makes the first selection after a load always count as a change.
      cur_pos = -1;
      EDynArray data = new EDynArray();
      EDynArray addl = new EDynArray();
      EDynArray line = new EDynArray();
      log_count = disp_lines.dcount();

      //Converts the data, pointers(to phantom.log) to table format.
      for (int i = 1; i <= log_count; i++) {
         line = disp_lines.get(i);
         row_ct = line.dcount(1);
         for (int j = 1; j <= row_ct; j++) {
            data.set(-1, line.get(1, j).raise(1));
            addl.set(-1, i);
         }
      }
      EDynArray info = ToolsDateTime.getHostDateTime();
      String val = ToolsDateTime.convertEclipseDate(info.toString(1)) +
         " " + ToolsDateTime.convertEclipseTime(info.toString(2));
      as_of_field.setValue(val);

      table.setData(data, true, "pointers", addl);
      highlightLogEntryRows();

      // Selecting the first cell fires the selection listener, which fills the status labels and
      // sets the menu states for the first entry.
      if (table.getRowCount() > 0)
         table.selectCellAt(0, 0);
   }

   /**
    * Colors the rows whose first column has a value.
    */
   private void highlightLogEntryRows() {
      table.clearRowColors();
      Color color = UIManager.getColor("AlternateRowOdd");
      for (int row = 0; row < table.getRowCount(); row++) {
         if (table.getIDValueAt(row, 0).length() > 0) {
            table.setRowColor(row, color);
         }
      }
   }

   /**
    * Returns 0 when no row is selected; otherwise it returns the entry position stored for the
    * selected row.
    */
   private int getPos() {
      int pos = 0;
      int row = table.getSelectedRow();
      if (row >= 0)
         pos = table.getAdditionalData("pointers", row).toInt();
      return pos;
   }

   /**
    * Passes the single id to deleteLogEntry, which takes a list.
    */
   private void deleteOne() {
      int pos = getPos();
      if (pos == 0)
         return;

      String msg = "The selected log will be deleted.";
      int ans = EclipseOptionPane.showConfirmDialog("delete_confirm", this, msg);
      if (ans == EclipseOptionPane.OK_OPTION)
         deleteLogEntry(phantom_log_ids.get(pos));
   }

   /**
    * A blank date does nothing. Only entries from the last load are checked, and a date must be
    * strictly older to count. For example, with a cutoff of 100, an entry dated 99 is deleted and
    * one dated 100 is kept.
    */
   private void deleteByDate() {
      DateInput date_input = new DateInput("delete_by_date");
      String prompt = "Delete all log entries older than";
      EDynArray date_val =
         EclipseOptionPane.showInputDialog("del_by_date_confirm", this, prompt, date_input);
      if (date_val.toString(1).length() > 0) {
         EDynArray log_ids = new EDynArray();
         int del_date = date_val.toInt(1);
         String date;

         for (int i = 1; i <= log_count; i++) {
            date = Tools.field(phantom_log_ids.toString(i), "~", 1);
            if (Tools.uniInt(date) < del_date)
               log_ids.set(-1, phantom_log_ids.toString(i));
         }
         // Called even when no id matched, which still reloads the table.
         deleteLogEntry(log_ids);
      }
   }

   /**
    * Deletes each PHANTOM.LOG record and then reloads, so the table and the position arrays stay
    * in step with the file.
    */
   private void deleteLogEntry(EDynArray log_ids) {
      int ct = log_ids.dcount();
      for (int i = 1; i <= ct; i++)
         Tools.deleteRecord("PHANTOM.LOG", log_ids.toString(i));
      readData();
   }

   private void clearStatusLabels() {
      line_info_label.setText("");
      proc_id_label.setText("");
      date_label.setText("");
      error_label.setText("");
   }

   private void viewReport() {
      EDynArray doc_list = new EDynArray();
      int pos = getPos();
      if (pos == 0)
         return;
      doc_list = doc_ids.get(pos);
      if (doc_list.equals(""))
         return;

      String id = "";
      // A single document opens directly; several open a picker listing them. An empty choice from
      // the picker opens nothing.
      if (doc_list.dcount(1) == 1)
         id = doc_list.toString(1);
      else {
         MenuTableDialog mtd = new MenuTableDialog(this, "View Report", doc_list, doc_list);
         mtd.setVisibleRowCount(10);
         mtd.setResizeWindowToFitTitle(true);
         mtd.showDialog();
         id = mtd.getSelectedID();
      }

      if (!id.equals(""))
         EclipseWindowController.createWindow(PhantomLog.this, new ReportViewer(id));
   }

   private DateInput sdate_field;
   private DateInput edate_field;
   private InputField as_of_field;
   private EButton update_button;

   private EclipseTable table;
   /**
    * Position of the entry whose rows are currently coloured as selected; -1 when none is.
    */
   private int cur_pos = -1;

   private JLabel line_info_label;
   private JLabel proc_id_label;
   private JLabel date_label;
   private JLabel error_label;
   /**
    * Number of entries from the last load. It bounds the loop in deleteByDate and appears in the
    * status text.
    */
   private int log_count;

   /**
    * 1-based list of PHANTOM.LOG ids indexed by entry position, shared by the delete, parameters
    * and error detail actions.
    */
   private EDynArray phantom_log_ids;
   private EDynArray disp_lines;
   private EDynArray line_list;
   private EDynArray doc_ids;
   private EDynArray err_ids;
   private EclipseSubroutine subr;
   private PhantomFilterSelection filter_dialog;

   private EMenuItem viewReport;
   private EMenuItem viewReportPopup;
   private EMenuItem viewErrorDetail;
   private EMenuItem viewErrorDetailPopup;

   private static final String CLASS_NAME = PhantomLog.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
