package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.imaging.ImagingDialog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.control.ValidVendorCreditCardTypesSetup;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.orderentry.CurrencyExchange;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.queues.POVarianceResolve;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableFocusState;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.table.ViewManager;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class APPreviewQueue extends ContentPane
    implements ActionListener,
               TableInputChangeListener,
               ListSelectionListener,
               SearchListener,
               EditabilityVerifier {

   private static final long serialVersionUID = 1L;

   public APPreviewQueue() {
   }

   /**
    * Constructor taking widget parameters used to pre-fill the selection
    * fields.
    */
   public APPreviewQueue(WidgetParameters param) {
      this.param = param;
   }

   /**
    * Call routine based on the event. Date and approve status edits each have
    * two potential action commands (menu and popup).
    * 
    * @param ev
    *           the ActionEvent object from the field.
    */
   @Override
   public void actionPerformed(ActionEvent ev) {
      String cmd = ev.getActionCommand(); // get the menu command

      if (cmd.equals("Exit")) { // exit window
         closeWindow();
      } else if (cmd.equals("Update")) { // load data based on update
         setHasImages(false);
         loadData();
      } else if (cmd.equals("Edit Payable")) { // edit a payable
         handlePayable(false);
      } else if (cmd.equals("View Payable")) { // view a payable
         handlePayable(true);
      } else if (cmd.equals("Pay On Date") || cmd.equals("Edit Pay On Date")) { // edit
                                                                                 // pay-on
                                                                                 // date
         int row = datatable.getSelectedRow();

         // Row == getRowCount() still passes this check. Only a negative index (no selection)
         // aborts.
         if (row < 0 || row > datatable.getRowCount()) {
            return; // if no row selected, abort.
         }

         editDate("Select new pay on date", PAY_DATE_COL, row); // 3 is pay-on date column
      } else if (cmd.equals("Post Date") || cmd.equals("Edit Post Date")) { // edit
                                                                            // post
                                                                            // date
         int row = datatable.getSelectedRow();

         if (row < 0 || row > datatable.getRowCount()) {
            return; // if no row selected, abort.
         }

         editDate("Select new post date", POST_DATE_COL, row); // 4 is post date column
      } else if (cmd.equals("Approve Status") || cmd.equals("Edit Approve Status")) { // edit
                                                                                      // approval
                                                                                      // status
         int rows[] = datatable.getSelectedRows();

         if (null == rows || 0 == rows.length) {
            EclipseOptionPane.showErrorMessage("Select Row", this,
               "One or more rows must be selected first");
            return;
         }

         editApproveStatus(rows.length > 1 ? true : false);
      } else if (cmd.equals("Print Check")) { // print check menu item selected
         printCheck();
      } else if (cmd.equals("View Totals")) { // view net/discount totals
         viewTotals();
      } else if (cmd.equals("Currency Exchange")) { // currency exchange option
         showCurrencyExchange();
      } else if (cmd.equals("Auto Approve PO Variances")) { // approve po
                                                            // variances
         requeuePOVariances();
      } else if (cmd.equals("Resolve PO Variance")) { // resolve po variance
         resolvePOVariance();
      } else if (cmd.equals("Toggle Credit Card Apply")) { // apply
                                                           // credit
                                                           // card
                                                           // to
                                                           // vendor
                                                           // payment
         toggleApply(datatable.getSelectedRows());
      } else if (cmd.equals("Vendor Maintenance")) { // vendor mainteance
         viewVendorMaintenance();
      }
   }

   /**
    * Opens the vendor maintenance window for the vendor of the selected row.
    */
   private void viewVendorMaintenance() {
      int row = datatable.getSelectedRow();

      if (row < 0) {
         EclipseOptionPane.showErrorMessage("Select Row", this,
            "You must select a line first.");
      } else {
         String currentVendor = datatable.getIDValueAt(row, VENDOR_COL);
         EclipseWindowController.showDialog(this, new VendorMaint(currentVendor), true);
      }
   } // END viewVendorMaintence()

   /**
    * Show the currency exchange option dialog.
    */
   private void showCurrencyExchange() {
      CurrencyExchange currency_exchange =
         new CurrencyExchange(this, exchange_rate, exchange_type);
      EclipseWindowController.showDialog(this, currency_exchange, true);

      if (currency_exchange.isUpdated()) {
         exchange_rate = currency_exchange.getNewRate();
         exchange_type = currency_exchange.getNewCurrency();

         int row = datatable.getSelectedRow();
         int column = datatable.getSelectedColumn();

         loadData(row, column);

         // Set the status bar currency display label.
         if (exchange_type.equals(baseCurrency)) {
            currency_label.setText(exchange_type);
         } else {
            currency_label.setText(exchange_type + " - " + exchange_rate);
         }
      }
   }

   /**
    * View the totals labeled Approved, Unapproved, and Both for the net and
    * discount amounts.
    */
   protected void viewTotals() {
      EDynArray data = datatable.getData(); // get data on table
      int ct = data.dcount(); // get line count

      int app_sum = 0; // approved total
      int unapp_sum = 0; // non approved total
      int disc_sum = 0; // discount total
      int unapp_disc_sum = 0; // non approved discount total

      for (int i = 1; i <= ct; i++) {
         // Approved when the first or second subvalue of field 6 is "Yes".
         boolean approved = data.get(i, 6, 1).equals("Yes")
            || (data.get(i, 6, 2).equals("Yes"));

         if (approved) { // if the ar is approved
            app_sum += data.toInt(i, 8, 1);
            disc_sum += data.toInt(i, 9, 1);
         } else {
            unapp_sum += data.toInt(i, 8, 1);
            unapp_disc_sum += data.toInt(i, 9, 1);
         }
      }

      // Formats the input fields used in the display.
      NumberInput app_inp = new NumberInput("appInput", 2, 2, true);
      NumberInput unapp_inp = new NumberInput("unappInput", 2, 2, true);
      NumberInput both_inp = new NumberInput("bothInput", 2, 2, true);
      NumberInput disc_inp = new NumberInput("discInput", 2, 2, true);
      NumberInput unapp_disc_inp = new NumberInput("unappDiscInput", 2, 2, true);
      NumberInput both_disc_inp = new NumberInput("bothDiscInput", 2, 2, true);

      app_inp.setEditable(false);
      app_inp.setPreferredWidth(10);
      unapp_inp.setEditable(false);
      both_inp.setEditable(false);
      disc_inp.setEditable(false);
      unapp_disc_inp.setEditable(false);
      both_disc_inp.setEditable(false);
      disc_inp.setPreferredWidth(10);

      // sets the values to the input fields
      app_inp.setID("" + app_sum);
      unapp_inp.setID("" + unapp_sum);
      both_inp.setID("" + (app_sum + unapp_sum));
      disc_inp.setID("" + disc_sum);
      unapp_disc_inp.setID("" + unapp_disc_sum);
      both_disc_inp.setID("" + (disc_sum + unapp_disc_sum));

      InputPanel panel = new InputPanel(); // create new input panel
      panel.add("Approved", app_inp); // add approved total
      panel.add("Unapproved", unapp_inp); // add non approved total
      panel.add(new JSeparator(SwingConstants.HORIZONTAL)); // separator
      panel.add("Both", both_inp); // add both total
      panel.setBorder(BorderFactory.createTitledBorder("Net")); // add panel
                                                                // title

      InputPanel panel2 = new InputPanel(); // create new input panel
      panel2.add("Approved", disc_inp); // add approved total
      panel2.add("Unapproved", unapp_disc_inp); // add non approved total
      panel2.add(new JSeparator(SwingConstants.HORIZONTAL)); // separator
      panel2.add("Both", both_disc_inp); // add both total
      panel2.setBorder(BorderFactory.createTitledBorder("Discounts")); // add
                                                                       // panel
                                                                       // title

      JPanel mpanel = new JPanel(new GridLayout(1, 2));
      mpanel.add(panel);
      mpanel.add(panel2);

      // show the totals dialog
      EclipseOptionPane.showConfirmDialog("Totals Dialog", this, mpanel, "Totals", EclipseOptionPane.OK_OPTION);
   }

   /**
    * Open a dialog to gather parameters for the requeuePO and call the
    * appropriate method depending on the parameters the user specified.
    */
   protected void requeuePOVariances() {
      InputPanel panel = createAutoApprovePanel();

      String[] options = { "Run Now", "Schedule", "Cancel" };
      char[] mnemonics = { 'R', 'S', 'C' };

      int choice =
         EclipseOptionPane.showOptionDialog("AutoApprove", this, panel,
            "Auto Approve PO Variances", EclipseOptionPane.PLAIN_MESSAGE, options, mnemonics, 0);

      switch (choice) {
         // selected cancel or closed the dialog with the x, do nothing
         default:
            break;
         case 0: // Run Now
            runPOVariance();
            break;
         case 1: // Schedule
            schedulePOVariance();
            break;
      }
   }

   /**
    * Open to the po variance resolution screen.
    */
   protected void resolvePOVariance() {
      // get the current row
      int row = datatable.getSelectedRow();

      // get the po ids associated with this payable
      EDynArray po_ids = new EDynArray(datatable.getAdditionalData("po_variance_poids", row));

      // get the payable of the current row
      String ap_id = datatable.getDisplayValueAt(row, PAYABLE_COL).toString();

      // po id of resolution dialog
      String po_id = "";

      // get the number of possible po ids
      int po_cnt = Tools.dcount(po_ids, EDynArray.VM);

      // if we have a po id
      if (po_cnt > 0) {
         // if only one po id then do not show the multiple po ids selection
         // screen
         if (po_cnt == 1) {
            // The po ids are split on value marks (char 253). A single id skips the picker.
            po_id = po_ids.get(1, 1).toString();
         } else { // multiple ids so show selection screen
            MenuTableDialog po_table =
               new MenuTableDialog(this, "Select P/O Variance to Review", po_ids, po_ids);
            po_table.showDialog(); // show the po list

            int selected_row = po_table.getSelectedRow();

            if (selected_row < 0) {
               return; // nothing selected
            }

            po_id = po_table.getSelectedID(); // get selected po_variance id
         }
      }

      // With no po ids, the resolve screen opens with an empty po id.
      POVarianceResolve res = new POVarianceResolve(ap_id, po_id);
      EclipseWindowController.showDialog(this, res, true);

      // check to see resolved and refresh the table row
      if (res.getResolved()) {
         refreshRow(row);
      }
   }

   /**
    * Create the auto approve po variances parameter panel.
    */
   private InputPanel createAutoApprovePanel() {
      multiGenBox =
         new EclipseCheckBox("multi_gen", "Auto Approve PO Variances with Multiple Received Gens");

      InputPanel panel = new InputPanel();
      panel.add(multiGenBox);

      return panel;
   }

   /**
    * Run the auto approve variance logic on the rows selected.
    */
   private void runPOVariance() {
      int rows[];

      InputPanel panel = new InputPanel();

      String[] options = { "Current Row", "All Rows", "Cancel" };
      char[] mnemonics = { 'R', 'A', 'C' };

      int choice =
         EclipseOptionPane.showOptionDialog("AutoApprove~Row", this, panel,
            "Auto Approve PO Variances", EclipseOptionPane.PLAIN_MESSAGE, options, mnemonics, 0);

      switch (choice) {
         // selected cancel or closed the dialog with the x, do nothing
         default:
            return;
         case 0: // Current Row
            rows = new int[1];
            // Returns -1 when no row is selected; that index is then passed on.
            rows[0] = datatable.getSelectedRow();
            break;
         case 1: // All Rows
            rows = new int[datatable.getRowCount()];

            for (int row = 0; row < datatable.getRowCount(); ++row) {
               rows[row] = row;
            }
            break;
      }

      if (null == rows || 0 == rows.length) {
         EclipseOptionPane.showErrorMessage("Select Row", this,
            "One or more rows must be selected first");
         return;
      }

      // get the ar of each row and set it into a dynarray
      // start off with an empty string to make it a dynarray type
      EDynArray idList = new EDynArray("");

      // build dyn array of ids
      for (int i = 0; i < rows.length; i++) {
         EDynArray qid = this.datatable.getAdditionalData("order_ids", rows[i]);
         // Each payable id is stored at its own value position in attribute 1.
         idList.set(1, i + 1, qid);
      }

      EclipseSubroutine subr = new EclipseSubroutine("PO.VAR.REQUEUE.NOW", 5);
      subr.setArg(0, idList);
      // Second argument is not passed in just filled out by subroutine
      // Third argument is not passed in just filled out by subroutine
      subr.setArg(3, multiGenBox.isSelected());

      try {
         subr.call();

         // Variance Message
         String varianceMessage = subr.getArg(1);

         // errorMsg Field
         String errMsg = subr.getArg(4);

         // Reload tile data Field
         boolean reloadData = Tools.uniBoolean(subr.getArg(2));

         // A host error stops everything; the variance message and the reload are skipped.
         if (!(errMsg.equals(""))) {
            EclipseOptionPane.showErrorMessage("errorMsg", this, errMsg);
            return;
         }

         if (!(varianceMessage.equals(""))) {
            EclipseOptionPane.showMessageDialog("PO Variance Message", this, varianceMessage,
               "Auto Approve PO Variances");
         }

         if (reloadData) {
            loadData();
         }
      } catch (SessionException e) {
         String msg = "Error processing PO Variance data";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }
   }

   private void schedulePOVariance() {
      EDynArray data = new EDynArray();
      data.set(1, 1, "Auto Approve PO Variances");
      ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
      EclipseWindowController.showDialog(this, rps, true);
      // The schedule is only passed on when the scheduler was closed with OK.
      if (!rps.getCloseOption().equals(ReportPhantomScheduler.OK)) {
         return;
      }
      runPOVariancePhantom(new EDynArray(rps.getReturnValue()));
   }

   private void runPOVariancePhantom(EDynArray schedule) {
      String phantomTitle = "Auto Approve PO Variances";
      ReportOptions rptOpts = new ReportOptions(this, phantomTitle);
      rptOpts.setSchedule(schedule);
      EDynArray params = new EDynArray();
      params.set(1, multiGenBox.isSelected());

      PhantomExecute.startReport(this, 3, phantomTitle,
         "PO.VAR.PH.REQUEUE", params, rptOpts, null, null);
   }

   /**
    * Print checks for the selected records, or a single check for multiple
    * records.
    */
   protected void printCheck() {
      // get the row
      int rows[] = datatable.getSelectedRows();

      if (rows.length < 1) { // if no row selected
         EclipseOptionPane.showErrorMessage("Select Row", this, "You must select a line first.");
         return;
      }

      if (rows.length > 1) { // if more than one row
         boolean gen_vdr = false; // generic vendor
         boolean cc_vdr = false; // credit card vendor

         // for each row
         for (int r = 0; r < rows.length; r++) {
            // This loop stops at the first generic or credit card vendor row. Only that row's
            // flags are kept, and they are checked below.
            cc_vdr = !datatable.getIDValueAt(rows[r], CC_VENDOR_COL).toString().isEmpty();
            String current_vendor = datatable.getIDValueAt(rows[r], VENDOR_COL).toString();

            EDynArray chk_info = Tools.readRecord("ENTITY", current_vendor, 159);
            gen_vdr = chk_info.get(1, 2).toBoolean(); // get generic field

            if (gen_vdr || cc_vdr) { // if generic or credit card vendor
               break; // break out of loop
            }
         }

         if (gen_vdr) {
            String grv_message = "You cannot print a single check for multiple invoices for generic vendors.";
            EclipseOptionPane.showErrorMessage("Generic Check Error", this, grv_message);
            return;
         } else if (cc_vdr) {
            String cc_message =
               "You cannot print a check for an invoice\nthat is set up to be paid by credit card.";
            EclipseOptionPane.showErrorMessage("Credit Card Vendor Error", this, cc_message);
            return;
         } else {
            // verify all are from the same vendor
            String first_vendor = datatable.getIDValueAt(rows[0], VENDOR_COL);

            for (int r = 1; r < rows.length; r++) {
               if (!datatable.getIDValueAt(rows[r], VENDOR_COL).equals(first_vendor)) {
                  String message = "You cannot print a single check for invoices from multiple vendors.";
                  EclipseOptionPane.showErrorMessage("Check Error", this, message);
                  return;
               }
            }
         }
      }

      // single selection generic vendor
      if (rows.length == 1) {
         // get vendor id
         String vendor = datatable.getIDValueAt(rows[0], VENDOR_COL);

         EDynArray chk_info = Tools.readRecord("ENTITY", vendor, 159);
         boolean gen_vdr = chk_info.get(1, 2).toBoolean(); // get generic field

         // if it is not a generic vendor
         if (!gen_vdr) {
            String message = "Include all approved on this check?";
            int ret_val =
               EclipseOptionPane.showConfirmDialog("APPQAllApproved", this, message,
                  "A/P Preview Queue", EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

            // 0 means cancel and 6 means yes. Any other answer keeps just the one selected row.
            if (ret_val == EclipseOptionPane.CANCEL_OPTION) {
               return;
            } else if (ret_val == EclipseOptionPane.YES_OPTION) {
               // get all rows of ar
               EDynArray data = datatable.getData();

               Vector<String> vector = new Vector<String>();

               // for each ar
               for (int i = 1; i <= data.dcount(); i++) {
                  // get the credit card type from the vendor
                  boolean cc_vdr = !(data.get(i, 14, 1).equals(""));

                  // if the row is credit card vendor
                  if (cc_vdr) {
                     String cc_message =
                        "You cannot print a check for an invoice\nthat is set up to be paid by credit card.";
                     EclipseOptionPane.showErrorMessage("Credit Card Vendor Error", this, cc_message);
                     return;
                  } else {
                     // Is the a/r approved
                     boolean approved =
                        (data.get(i, 6, 1).equals("Yes"))
                           || (data.get(i, 6, 2).equals("Yes"));

                     // if approved and belongs to the vendor
                     if (approved && data.get(i, 2, 1).equals(vendor)) {
                        // The dynamic array is 1-based, so i - 1 is the 0-based table row index.
                        vector.addElement(i - 1 + ""); // add m# to vector
                     }
                  }
               }

               // get the size of vector
               int len = vector.size();

               if (len < 1) { // if no approved invoices for this one vendor
                  EclipseOptionPane.showErrorMessage("No Approve", this,
                     "There are not approved invoices for this vendor.");
                  return;
               }

               rows = new int[len]; // create int array for all vendor rows
               for (int j = 0; j < len; j++) {
                  rows[j] = Tools.uniInt(vector.elementAt(j));
               }
            }
         }
      }

      // get unique pay ids
      EDynArray pay_ids = new EDynArray();
      EDynArray pay_lns = new EDynArray();

      // for each selected row
      for (int j = 0; j < rows.length; j++) {
         int row = rows[j]; // get row
         pay_ids.set(1, -1, datatable.getAdditionalData("order_ids", row)); // add
                                                                            // a/r
                                                                            // id
         pay_lns.set(1, -1, row + ""); // add row number
      }

      // sets input information to the print check dialog
      check_info.set(4, start_date.getID());
      check_info.set(5, end_date.getID());
      check_info.set(6, branch_input.getSelectedBranches());

      // create and show dialog panel to gather print check information
      APPrintSingleCheck dialog = new APPrintSingleCheck(pay_ids, check_info);
      String printed = EclipseWindowController.showDialog(this, dialog, true);

      if (!printed.equals("CANCEL")) {
         // delete row
         for (int i = pay_lns.dcount(1); i > 0; i--) {
            this.datatable.deleteRow(Tools.uniInt(pay_lns.get(1, i))); // delete
                                                                       // row
         }
      }
   }

   /**
    * Confirm if the oid has an unreconciled balance.
    * 
    * @param oid
    *           the payable oid
    * @return true if balanced else false
    */
   private boolean confirmBalance(String oid) {
      Ledger led = Ledger.readLedger(this, oid, true, new EDynArray());

      // check to see if there are items from rental packing slips
      // that have not been received on the job mgmt client
      if (led.isJobMgmt()) {
         // check for uncosted packing slips
         if (led.getField(Ledger.RENTAL_COMMENTS).equals("1")) {
            EclipseOptionPane.showErrorMessage("Approve Error", this,
               "Must receive on Job Management Client first!");
            return false;
         }
      }

      // The unreconciled amount sits at the same multivalue position as "APDIFF" in the posting-id
      // list. The check is skipped when "APDIFF" is absent.
      int x = Tools.locate("APDIFF", led
         .getEField(Ledger.STANDARD_POSTING_ID), 1, 1, 0);
      if (x > 0) {
         String unrec_amt = led.getEField(Ledger.GL_AMT).get(1, 1, x).toString();
         float amt = 0.0f;
         if (!unrec_amt.equals("")) {
            // Amounts are held in hundredths, so "1234" is shown as 12.34. The value is parsed as
            // an int before dividing.
            amt = Tools.uniInt(unrec_amt) / 100.0f;
         }
         if (amt != 0.0f) {
            NumberFormat f = NumberFormat.getInstance();
            f.setMinimumFractionDigits(2);
            f.setMaximumFractionDigits(2);
            String message =
               oid + " has an unreconciled balance of " + f.format(amt)
                  + "  Do you wish to continue?";
            int ret_val =
               EclipseOptionPane.showConfirmDialog("Difference Amount", this, message,
                  "Confirm Change");
            // confirm if they still want to change
            if (ret_val == EclipseOptionPane.CANCEL_OPTION) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Change multiple rows approval status.
    * 
    * @param mul_row
    *           bool user selected to change multiple rows
    */
   protected void editApproveStatus(boolean mul_row) {
      if (!mul_row) {
         editApproveStatus();
      } else {
         EDynArray oids = new EDynArray();
         InputField in = new InputField("", new YNValidation(), 4, false);
         in.setID("1");
         in.setDisplayString("Yes");
         in.setPreferredWidth(5);

         EDynArray u =
            EclipseOptionPane.showInputDialog("Change Approve", this,
               "Change approve status to ", in);

         if (u == null || u.toString().equals("")) {
            return;
         }

         String app_stat = in.getID();
         int rows[] = datatable.getSelectedRows();

         // rows whose post date is in a closed period are skipped unless the
         // user may edit approved payables

         for (int i = 0; i < rows.length; i++) {
            EDynArray qid = this.datatable.getAdditionalData("order_ids", rows[i]);

            if (!edit_approved && !GLAuto.checkGLPost(datatable.getIDValueAt(rows[i], POST_DATE_COL), 'Y')) {
               EclipseOptionPane.showErrorMessage("Approve Error", this, "Post Date for payable "
                  + Tools.field(qid, '.', 1) + " is in a closed period");
               // Gives the same two-part id/display value as on the single-row path, written
               // back into APPROVED_COL.
               datatable.setValueAtAbsolute(datatable.getDisplayValueAt(rows[i], APPROVED_COL)
                  + EDynArray.SVM + datatable.getIDValueAt(rows[i], APPROVED_COL), rows[i],
                  APPROVED_COL, false);
            } else {
               // Only rows that pass the closed-period check get an id. A skipped row leaves an
               // empty slot at its position in oids.
               oids.set(1, i + 1, qid);
               // This reads the approved value of rows[i], so each row in the loop tests its own
               // old value.
               String old_appr = datatable.getIDValueAt(rows[i], APPROVED_COL);
               String new_appr;
               // 1 == true
               if (old_appr.equals("No") && app_stat.equals("1")) {
                  new_appr = "1";
               } else {
                  new_appr = "0";
               }// end if-else

               // Cancelling the balance confirmation on any row stops the whole batch before the
               // host call. Rows that were checked earlier are not sent.
               if (new_appr.equals("1") && !confirmBalance(Tools.field(qid.toString(), ".", 1))) {
                  return;
               }
            }// end check gl close period
         }// end for loop

         try {
            EclipseSubroutine sbr = new EclipseSubroutine("AP.UPD.APP.CODE", 3);
            sbr.setArg(0, oids); // original invoice ids with correct pay-on
                                 // date
            sbr.setArg(1, app_stat); // 0 if false, 1 if true
            sbr.call();
            String err_msg = sbr.getArg(2); // get error message

            if (!err_msg.equals("")) { // display any error
               EclipseOptionPane.showErrorMessage("Approve Error", this, err_msg);
            }

            this.loadData();
         } catch (Exception ex) {
            String msg = "Failed to update approval code";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
         }
      }
   }

   /**
    * Update the approve status. Sets 1 for approved and 0 for unapproved. Does
    * not work for multiple ids. Always uses the selected row of the datatable.
    */
   protected void editApproveStatus() {
      int row = datatable.getSelectedRow(); // gets selected row
      EDynArray qid = this.datatable.getAdditionalData("order_ids", row);
      String oid = Tools.field(qid.toString(), ".", 1);
      String old_appr = datatable.getDisplayValueAt(row, APPROVED_COL);
      // Any display value other than "No" toggles to unapproved ("0").
      String new_appr = old_appr.equals("No") ? "1" : "0";

      if (!edit_approved && !GLAuto.checkGLPost(datatable.getIDValueAt(row, POST_DATE_COL), 'Y')) {
         EclipseOptionPane.showErrorMessage("Approve Error", this,
            "Post Date for payable " + oid + " is in a closed period");
         this.datatable.setValueAtAbsolute(datatable.getDisplayValueAt(row, APPROVED_COL) + EDynArray.SVM
            + datatable.getIDValueAt(row, APPROVED_COL), row, APPROVED_COL, false);
         return;
      }

      if (new_appr.equals("1") && !confirmBalance(oid)) {
         return;
      }

      String new_approval = new_appr.equals("1") ? "Yes" : "No";
      int ret_val =
         EclipseOptionPane.showConfirmDialog("Change Approve", this, "Change the approved status"
            + " from " + old_appr + " to " + new_approval + "?", "Confirm Status Change",
            EclipseOptionPane.OK_CANCEL_OPTION);

      // The update only goes ahead when the dialog returns 3; any other result cancels.
      if (ret_val != EclipseOptionPane.OK_OPTION) {
         return;
      }

      if (updateApprove(qid.toString(), new_appr)) {
         datatable.setValueAtAbsolute(new_approval, datatable.getSelectedRow(), APPROVED_COL, false);
      }
   }

   /**
    * Update the approval code.
    * 
    * @param qid
    *           the payable id
    * @param app_status
    *           the approval status
    * @return true or false
    */
   public boolean updateApprove(String qid, String app_status) {
      String app = app_status;
      Boolean ret_value = true;
      // Host approval code: "Yes" is sent as "1", "No" as an empty string, and any other value is
      // passed through unchanged, such as the "1" or "0" ids from the table.
      if (app_status.equals("Yes")) {
         app = "1";
      } else if (app_status.equals("No")) {
         app = "";
      }

      try {
         EclipseSubroutine sbr = new EclipseSubroutine("AP.UPD.APP.CODE", 3);
         sbr.setArg(0, qid); // original invoice ids with correct pay-on date
         sbr.setArg(1, app);
         sbr.call();

         String err_msg = sbr.getArg(2);

         if (!err_msg.equals("")) {// display any error
            EclipseOptionPane.showErrorMessage("Approve Error", this, err_msg);
            ret_value = false;
         }
      } catch (SessionException ue) {
         String msg = "Failed to update approval code";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ue);
         LOGGER.error(msg, ue, addlInfo);
         ret_value = false;
      }
      // The totals are recomputed even when the update failed, so they always match the current
      // table contents.
      calculateTableTotals();
      return ret_value;
   }

   /**
    * Performs the Vendor file update with the credit card type selected from
    * the table.
    * 
    * @param e
    *           - the TableInputChangeEvent from the credit card drop down.
    */
   protected void updateVendorCreditCardType(TableInputChangeEvent e) {
      // get the row and col of the event
      int row = e.getRow();
      int col = e.getColumn();

      // get oid
      String ar_id = datatable.getAdditionalData("order_ids", row).toString();

      // create the subroutine
      EclipseSubroutine subr = new EclipseSubroutine("AP.UPD.VENDOR.CC", 3);

      // insert the information to the subroutine arguments and then call it
      subr.setArg(0, Tools.field(ar_id, ".", 1, 2));
      subr.setArg(1, e.getNewID());

      try {
         subr.call();

         String err_msg = subr.getArg(2);

         if (!err_msg.isEmpty()) {
            EclipseOptionPane.showErrorMessage("cc_type_update", this, err_msg);
            // A host error puts the old card type back.
            datatable.setValueAtAbsolute(e.getOldID(), row, col, false);
            return;
         }
      } catch (SessionException se) {
         LOGGER.error("Unable to call AP.UPD.VENDOR.CC on the host!", se);
         return;
      }

      // if new value is blank, set the credit card payment amount to blank
      if (e.getNewID().isEmpty()) {
         // Clearing the card type clears the payment. Setting one copies the full net amount as
         // the payment.
         datatable.setValueAtAbsolute("", row, CC_PAYMENT_COL);
      }
      // otherwise, set the net amount as the payment amount
      else {
         // The net is read from NET_COL by absolute model index, so this does not depend on the
         // current view.
         int net = Tools.uniInt(datatable.getValueAtAbsolute(row, NET_COL));
         datatable.setValueAtAbsolute(net, row, CC_PAYMENT_COL);
      }
   }

   /**
    * Update the date of the selected rows.
    * 
    * @param dialog_title
    *           title of the dialog
    */
   protected void editDate(String dialog_title, int col) {
      editDate(col, 1, true, "", "");
   }

   /**
    * Update the date of the selected rows.
    * 
    * @param dialog_title
    *           title of the dialog
    * @param col
    *           column selected 3 for pay-on date column 4 for post date column
    * @param row
    *           row selected
    */
   protected void editDate(String dialog_title, int col, int row) {
      editDate(col, row, true, "", "");
   }

   /**
    * Update the date of the edited row.
    * 
    * @param ev
    *           TableInputChangeEvent object from the table
    */
   protected void editDate(TableInputChangeEvent ev) {
      int row = ev.getRow();
      int col = ev.getColumn();

      String new_date = ev.getNewID();
      String old_date = ev.getOldID();

      editDate(col, row, false, new_date, old_date);

   }

   /**
    * Does a batch change of dates on one or more invoices. All of the
    * information is represented in dynamic arrays. Each position in each array
    * represents a particular invoice.
    * 
    */
   protected void editDate(int col, int row, boolean mul_row, String new_date, String old_date) {
      EDynArray qids = new EDynArray(); // qids from the line
      EDynArray old_dates = new EDynArray(); // original dates on ap record
      EDynArray n_dates = new EDynArray(); // new dates

      if (!mul_row) { // if not multiple row change

         if (new_date.equals("")) {
            // An empty single-row date shows a message and restores the row's value by reloading.
            if (col == PAY_DATE_COL) {
               EclipseOptionPane.showErrorMessage("Pay On Date", this,
                  "You must specify a Pay On Date.");
            } else if (col == POST_DATE_COL) {
               EclipseOptionPane.showErrorMessage("Post Date", this, "You must specify a Post Date.");
            }
            loadData(row, col);
            return;
         }

         String qid = this.datatable.getAdditionalData("order_ids", row).toString();

         n_dates.set(1, new_date); // user selected date
         old_dates.set(1, old_date); // old date from ap record
         qids.set(1, qid); // we use oids because of the dyn arrays
      } else {

         int rows[] = datatable.getSelectedRows();

         if (null == rows || 0 == rows.length) {
            EclipseOptionPane.showMessageDialog("Select Row", this,
               "One or more rows must be selected");
            return;
         }

         String prompt = "Enter Pay On Date";

         if (col == POST_DATE_COL) {
            prompt = "Enter Post Date";
         }
         DateInput date = new DateInput("");
         date.setPreferredWidth(12);

         EDynArray u = EclipseOptionPane.showInputDialog("Post Date", this, prompt, date);

         if (u == null || u.toString().equals("")) {
            return;
         }

         // user selected date
         String in_new_date = date.getID();

         // now build dynamic arrays
         for (int i = 0; i < rows.length; i++) {
            int in_row = rows[i];
            String qid = this.datatable.getAdditionalData("order_ids", in_row).toString();
            qids.set(1, i + 1, qid);
            n_dates.set(1, i + 1, in_new_date);

            String in_old_date = datatable.getIDValueAt(in_row, col);
            old_dates.set(1, i + 1, in_old_date);
         }

      }

      // Any column other than POST_DATE_COL is handled as the pay-on date.
      String host_subroutine = col == POST_DATE_COL ? "AP.UPD.POST.DATE" : "AP.UPD.PAYON.DATE";

      try { // call the subroutine
         EclipseSubroutine sbr = new EclipseSubroutine(host_subroutine, 5);
         sbr.setArg(0, qids); // original invoice ids
         sbr.setArg(1, old_dates); // original dates
         sbr.setArg(2, n_dates); // new dates
         if (col == POST_DATE_COL) { // if post date update
            // The post date call sets the fourth argument to 1.
            sbr.setArg(3, 1); // we can not pass true so set it to
                              // true if it is a post date update call
         }
         sbr.call();

         // The error message is read from the argument slot equal to the column number: slot 3 for
         // pay-on date and slot 4 for post date, so a change to PAY_DATE_COL or POST_DATE_COL also
         // changes which host argument is read here.
         String err_msg = sbr.getArg(col); // get err message based on col

         if (!err_msg.equals("")) { // if update was not successful
            EclipseOptionPane.showErrorMessage("Payon", this, err_msg);

            // re-loads row changed
            loadData(row, col);
         } else if (mul_row) {
            if (col == PAY_DATE_COL) {
               String first_id = Tools.field(qids.get(1, 1), ".", 1, 2);
               String first_date = n_dates.get(1, 1).toString();
               // For pay-on date batch edits the lookup key is the first two dot fields of the
               // first payable id plus the new date. For example "123.4" and date "19000" give
               // "123.4.19000". This is used to find the moved row after the reload.
               loadData(row, col, first_id + "." + first_date);
            } else {
               loadData(row, col);
            }
         }
      } catch (SessionException ue) {
         String msg = "Failed to update post/payon date.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ue);
         LOGGER.error(msg, ue, addlInfo);
      }
   }

   /**
    * Calls a subroutine to change the status of a payable.
    * 
    * @param ar_id
    *           the payable id
    * @param new_stat
    *           the new status
    */
   protected void changeStatus(String ar_id, String new_stat) {
      try {
         EclipseSubroutine sbr = new EclipseSubroutine("AR.UPDATE.STAT", 2);
         sbr.setArg(0, ar_id);
         sbr.setArg(1, new_stat);
         sbr.call();

      } catch (SessionException ue) {
         String msg = "Failed to update status.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ue);
         LOGGER.error(msg, ue, addlInfo);
      }
   }

   /**
    * Loads data for the selected row.
    */
   protected void loadData() {
      loadData(-1, -1);
   }

   /**
    * Loads data for the selected row.
    * 
    * @param row
    *           the selected row
    * @param col
    *           the selected col
    */
   protected void loadData(int row, int col) {
      String payableID = "";

      // Row 0 or column 0 does not count as a selection here, so a first-row or first-column
      // selection is not restored after the reload; the table falls back to cell (0, 0).
      if (row > 0 && col > 0) {
         payableID = this.datatable.getAdditionalData("order_ids", row).toString();
      }

      loadData(row, col, payableID);

   }

   /**
    * Loads data for the selected row. It uses a unique field created from the
    * payable id and pay-on date to locate the new position of the row when
    * payable is saved with a new date. Used for multiple id selection.
    * 
    * @param row
    *           the selected row
    * @param col
    *           the selected col
    * @param payableID
    *           the payable id
    */
   protected void loadData(int row, int col, String payableID) {

      // This must be set before the popup is enabled, because the popup's setEnabled override
      // reads has_cc_type.
      has_cc_type = !(this.cc_input.getID().isEmpty()); // sets the has cc_type
                                                        // enables the option to
                                                        // apply cc
      this.apply_popup.setEnabled(true);

      try { // loads data for the selected row
         TableSortDescriptor tsd = this.datatable.getSort();

         // The current sort is saved before clearing, so it can be restored after the search
         // unless the sort or branch input was changed.
         this.datatable.clearTable(); // clear table for new data

         this.search_dialog =
            new SearchItemDialog(this, "AP Preview Queue Search", "Selecting items ....", 1000);

         this.search_dialog.addSearchListener(this);
         this.search_dialog.enableUDBackloading(this.datatable);
         // Totals are zeroed before the search, because itemFound adds the approved rows as they
         // arrive.
         this.discTotal = 0;
         this.netTotal = 0;
         setTableTotals(this.netTotal, this.discTotal);

         search_dialog.startSearch("QUEUE.SORT.APPQ", getPassedData(), "QUEUE.FILTER.APPQ",
            getPassedData(), "", "");

         EDynArray new_oids = this.datatable.getAdditionalData("order_ids");

         if (!new_sort) {
            this.datatable.setSort(tsd);
         } else {
            this.datatable.setSort(new TableSortDescriptor()); // clear
                                                               // sorts
         }

         // Resets the flag, so only the next load after a sort or branch change clears the sort.
         new_sort = false; // clear logical

         if (this.datatable.getRowCount() > 0) {
            if (payableID.equals("")) {
               this.datatable.selectCellAt(0, 0);
            } else {
               // roll through the rows and located the unique id passed
               int new_row = Tools.locate(payableID, new_oids, 1) - 1;
               int new_col = col;

               if (new_row < 0) { // if unique id not located
                  new_row = 0;
                  new_col = 0;
               }

               this.datatable.selectCellAt(new_row, new_col);
            }

            this.datatable.requestFocus();
         }

         this.setMenusEnabled(true);
      } catch (Exception ue) {
         String msg = "Failed to retreive payable ids.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ue);
         LOGGER.error(msg, ue, addlInfo);
      }
   }

   /**
    * Creates the popup menu items for the datatable.
    */
   protected void getPopupMenu() {
      datatable.addPopupItem(createMenuItem("View Payable"), true, false);

      EMenuItem item = createMenuItem("Edit Payable");
      addViewOnlyComponent(item);
      datatable.addPopupItem(item, true, false);

      item = createMenuItem("Edit Pay On Date");
      addViewOnlyComponent(item);
      datatable.addPopupItem(item, true, false);

      item = createMenuItem("Edit Post Date");
      addViewOnlyComponent(item);
      datatable.addPopupItem(item, true, false);

      item = createMenuItem("Edit Approve Status");
      addViewOnlyComponent(item);
      datatable.addPopupItem(item, true, false);
      print_check_popup = createMenuItem("Print Check");
      datatable.addPopupItem(print_check_popup, true, false);
      res_var_popup = createMenuItem("Resolve PO Variance");
      datatable.addPopupItem(res_var_popup, false, false);
      datatable.addPopupItem(createMenuItem("Auto Approve PO Variances"), true, false);
      apply_popup = new EMenuItem("Toggle Credit Card Apply") {
         /**
          * Stays disabled while no credit card type is selected.
          */
         @Override
         public void setEnabled(boolean enabled) {
            if (!has_cc_type) {
               super.setEnabled(false);
            } else {
               super.setEnabled(enabled);
            }
         }
      };
      apply_popup.addActionListener(this);
      datatable.addPopupItem(apply_popup, true, false);
      addIDOnlyComponent(apply_popup);
      addViewOnlyComponent(apply_popup);

      item = createMenuItem("Vendor Maintenance");
      addViewOnlyComponent(item);
      datatable.addPopupItem(item, false, false);
   }

   /**
    * Create an EMenuItem for this pane.
    * 
    * @param name
    *           The name of the menu item.
    * @return A new EMenuItem.
    */
   private EMenuItem createMenuItem(String name) {
      EMenuItem item = new EMenuItem(name);
      item.setParentPane(this);
      item.addActionListener(this);

      return item;
   }

   /**
    * Updates the table when a change is made.
    * 
    * @param e
    *           object indicating the value changed
    */
   @Override
   public void inputValueChanged(TableInputChangeEvent e) {
      int row = e.getRow(); // get the row where the change occurred
      int col = e.getColumn(); // get the column where the change occurred

      /*
       * get the a/r id (qid) and sets it into a dynarray the payable id is
       * taken from this dynarray
       */
      EDynArray qid = this.datatable.getAdditionalData("order_ids", row);
      String oid = Tools.field(qid.toString(), ".", 1);

      if (col == APPROVED_COL) { // if approved column changed
         if (!edit_approved && !GLAuto.checkGLPost(datatable.getIDValueAt(row, POST_DATE_COL), 'Y')) {
            EclipseOptionPane.showErrorMessage("Approve Error", this,
               "Post Date for payable " + oid + " is in a closed period");
            // The old id and the old display string are joined with char 252, so one cell set
            // carries both parts. This sets the approved value back to what it was.
            this.datatable.setValueAtAbsolute(e.getOldID() + EDynArray.SVM + e.getOldDisplayString(),
               row, col, false);
            return;
         }

         if (e.getNewID().equals("1") && !confirmBalance(oid)) {
            this.datatable.setValueAtAbsolute(e.getOldID() + EDynArray.SVM + e.getOldDisplayString(),
               row, col, false);
            return;
         }
         if (!updateApprove(qid.toString(), e.getNewID())) {
            this.datatable.setValueAtAbsolute(e.getOldID() + EDynArray.SVM + e.getOldDisplayString(),
               row, col, false);
         }
      } else if (col == PAY_DATE_COL || col == POST_DATE_COL) { // if pay on in/col
         editDate(e);
      } else if (col == STATUS_COL) { // if payable status column changed
         String ar_id = datatable.getDisplayValueAt(row, PAYABLE_COL).toString();
         changeStatus(ar_id, e.getNewID());
      } else if (col == CC_VENDOR_COL) {
         updateVendorCreditCardType(e);
      }

      calculateTableTotals();
   }

   /**
    * Called whenever the value of the selection changes.
    * 
    * @param e
    *           - the event that characterizes the change
    */
   public void valueChanged(ListSelectionEvent e) {
      int row = this.datatable.getSelectedRow();

      if (row < 0) {
         return;
      }

      this.setActiveID("ORDER_ID", "REF~"
         + Tools.field(this.datatable.getAdditionalData("order_ids", row), ".", 1));// oid

      // set Images effective
      setHasImages(Tools.uniBoolean(this.datatable.getAdditionalData("img_data", row)));

      String resolved =
         datatable.getDisplayValueAt(row, RESOLVED_COL).toString(); // get
                                                                    // resolved
                                                                    // status
      // if nothing entered or resolved checked and not warning then set
      // the menu item to false
      if (resolved.equals("") || resolved.equals("1")) {
         resolve_menu_item.setEnabled(false); // disable menu item
         // Resolve is disabled when the resolved column is blank or "1".
         res_var_popup.setEnabled(false); // disable menu item
      } else {
         resolve_menu_item.setEnabled(true); // enable
         res_var_popup.setEnabled(true); // enable
      }

      setPrintCheckOption(row); // option to enable/disable print check
   }

   /**
    * Sets the option to enable/disable print check feature
    * 
    * @param row
    *           The row of interest.
    */
   private void setPrintCheckOption(int row) {
      // if there is not a credit card type selected and the user has proper
      // permissions
      if (datatable.getIDValueAt(row, CC_VENDOR_COL).toString().isEmpty() && print_ok) {
         print_check_menu_item.setEnabled(true);
         print_check_popup.setEnabled(true);
      } else { // otherwise
         print_check_menu_item.setEnabled(false);
         print_check_popup.setEnabled(false);
      }
   }

   /**
    * Method triggered after the frame is fully initialized
    * 
    * @param ev
    *           - the created event
    */
   @Override
   public void frameOpened(EclipseFrameEvent ev) {
      branch_input.requestFocus();

      stat_val.setDataList(ctrl_settings.get(1), ctrl_settings.get(1));
      sort_val.setDataList(ctrl_settings.get(2), ctrl_settings.get(2));

      // Field 3 is raised one delimiter level so that its two parts become the id and display
      // lists.
      EDynArray approv_list = ctrl_settings.get(3).raise(1);
      approv_val.setDataList(approv_list.get(1), approv_list.get(2));

      sortby_input.setValue(ctrl_settings.get(2, 1).toString());
      approved_input.setValue(approv_list.toString(1, 1), approv_list.toString(2, 1));
      status_input.setValidation(stat_val);
      edit_approved = ctrl_settings.get(4, 1).toBoolean();

      if (null != param) {
         initParam();
         this.loadData();

         // A preset branch skips the ID-only state and moves focus to the dates.
         if (!branch_input.getID().equals("")) {
            this.setIDOnly(false);
            start_date.requestFocus();
         }
      }
      validSystemCards = ValidVendorCreditCardTypesSetup.getValidCardTypes();

      // validate print check permission
      if (!print_ok) {
         print_check_menu_item.setEnabled(false);
         print_check_popup.setEnabled(false);
      }
   }

   /**
    * This method calls the AP.PREVIEW.QUEUE.INIT subroutine at the host. It
    * retrieves the status, sort, and approval code data needed to load the
    * parameter dropdownboxes, as well as user authorization data for toggling
    * the view only capability and the print check permission. If an error
    * occurs, the pane is set to view only.
    */
   protected void getInitialSettings() {
      try {
         EclipseSubroutine sbr = new EclipseSubroutine("AP.PREVIEW.QUEUE.INIT", 2);
         sbr.call();
         ctrl_settings = new EDynArray(sbr.getArg(0));
         auth_settings = new EDynArray(sbr.getArg(1));

         // Field 1 grants editing. Check printing needs field 2 and editing both.
         view_only = !Tools.uniBoolean(auth_settings.get(1));
         print_ok = Tools.uniBoolean(auth_settings.get(2)) && !view_only;
      } catch (SessionException ue) {
         String msg = "Failed to retrieve initial settings.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ue);
         LOGGER.error(msg, ue, addlInfo);
         // After a host failure print_ok keeps its false default, so printing also stays off.
         view_only = true;
      }
   }

   @Override
   public void initContent() {
      getInitialSettings();

      EDynArray controlRec = Tools.readControlRecord(WELLS_FARGO_PAYMENTS_TYPE_CR);
      wellsFargoPaymentsType = controlRec.get(3).toString();

      vendor_input = new InputField("Vendor", new VendorValidation(), 40, true);
      type_input = new InputField("Type", new ControlValidation("VALID.VEN.TYPES"), 10, true);
      batch_input = new InputField("Batch", new Validation(), 12, true);
      stat_val = new DataValidation();
      status_input = new InputField("Status", stat_val, 15, true, "Payable Status", "");
      sort_val = new DataValidation();
      sortby_input = new InputField("Sort", sort_val, 30, true);

      setImageIndexingAllowed(true);

      // get valid system credit card types
      EDynArray cc_array = ValidVendorCreditCardTypesSetup.getValidCardTypes();

      // if there are no valid credit cards
      if (cc_array == null) { // validation and cc input field is null
         cc_val = null;
      } else { // set data values in drop down menu
         cc_val = new DataValidation(cc_array);
      }

      cc_input = new InputField("CCTypes", cc_val, 25, true); // add input
                                                              // field

      // if credit card values is null then the input field is disabled
      if (cc_val == null) {
         cc_input.setEnabled(false);
      }

      sortby_input.addInputChangeListener(this);

      branch_input = new BranchInputField("Branch", 1, true, false);
      branch_input.addInputChangeListener(this);
      branch_input.setAsInitialIDField(true);
      branch_input.addInputChangeListener(new InputChangeListener() {
         /*
          * Automatically sends focus to the first desired component after the
          * branch_input field on the dialog box.
          */
         public void inputValueChanged(InputChangeEvent brex) {
            if (!branch_input.getID().equals("")) {
               setIDOnly(false);
               start_date.requestFocus();
            }
         }
      });

      start_date = new DateInput("StartDate");
      end_date = new DateInput("EndDate");

      new StartEndDateVerifier(start_date, end_date, this);

      approv_val = new DataValidation();
      approved_input = new InputField("Approved", approv_val, 15, true);
      terms_input =
         new InputField("Terms", new Validation("S:VERF.INP.PTERMS", "MCU"), 12, true);
      resChkBox =
         new EclipseCheckBox("Resolved", "Show Only Resolved Items", false);
      resChkBox.addInputChangeListener(this);
      recChkBox =
         new EclipseCheckBox("UnReceived", "Show Only Un-Received Orders", false);
      recChkBox.addInputChangeListener(this);
      load_button = new EButton("Update", "Update");
      load_button.setMnemonic('p');
      load_button.addActionListener(this);
      load_button.setEnabled(false);

      // specify order of table selection for the quick entry form
      setComponentAfter(load_button, branch_input);

      // The branch panel mimics the bordered input of the input panel
      // with a label border so that it can be placed with constraints
      JPanel brp = new JPanel(new BorderLayout());
      brp.add(branch_input, BorderLayout.CENTER);

      JLabel label = new JLabel(branch_input.getBranchLabel());
      label.setDisplayedMnemonic('B');
      label.setLabelFor(branch_input);

      LabelBorder lb = new LabelBorder(brp, label, LabelBorder.TOP_LEFT);

      brp.setBorder(lb);

      JPanel stp = createBorderedPanel(start_date, "Starting Pay On Date");
      JPanel enp = createBorderedPanel(end_date, "Ending Pay On Date");
      JPanel tp = createBorderedPanel(terms_input, "Terms");
      JPanel ap = createBorderedPanel(approved_input, "Approved");
      JPanel vnp = createBorderedPanel(vendor_input, "Vendor");
      JPanel bnp = createBorderedPanel(batch_input, "Batch");
      JPanel ttp = createBorderedPanel(type_input, "Type");
      JPanel sttp = createBorderedPanel(status_input, "Status");
      JPanel sortp = createBorderedPanel(sortby_input, "Sort By");
      JPanel ccp = createBorderedPanel(cc_input, "Credit Card Type");

      // create top input panel
      JPanel top_input_panel = new JPanel(new GridBagLayout());
      GridBagConstraints gc1 = Tools.createConstraints();
      gc1.insets = new Insets(1, 2, 2, 2);
      gc1.anchor = GridBagConstraints.WEST;

      gc1.weightx = .3;

      top_input_panel.add(brp, gc1);

      // at the input field to the top panel
      gc1.gridx++;
      gc1.weightx = .2;
      top_input_panel.add(stp, gc1);

      // at the input field to the top panel
      gc1.gridx++;
      gc1.weightx = .2;
      top_input_panel.add(enp, gc1);

      // add approval field to the top panel
      gc1.gridx++;
      gc1.weightx = .15;
      top_input_panel.add(ap, gc1);

      // at the input field to the top panel
      gc1.gridx++;
      gc1.weightx = .15;
      top_input_panel.add(tp, gc1);

      // create mid input panel
      JPanel middle_input_panel = new JPanel(new GridBagLayout());
      GridBagConstraints gc3 = Tools.createConstraints();
      gc3.insets = new Insets(1, 2, 2, 2);
      gc3.anchor = GridBagConstraints.WEST;
      gc3.weightx = .35;
      middle_input_panel.add(vnp, gc3);
      gc3.gridx++;
      gc3.weightx = .25;
      middle_input_panel.add(ttp, gc3);

      gc3.gridx++;
      gc3.weightx = .2;
      middle_input_panel.add(bnp, gc3);

      gc3.gridx++;
      gc3.weightx = .2;
      middle_input_panel.add(sttp, gc3);

      // create bottom input panel
      JPanel bottom_input_panel = new JPanel(new GridBagLayout());
      GridBagConstraints gc2 = Tools.createConstraints();
      gc2.insets = new Insets(1, 2, 2, 2);
      gc2.anchor = GridBagConstraints.WEST;
      gc2.weightx = .2;

      bottom_input_panel.add(sortp, gc2);
      gc2.gridx++;
      gc2.weightx = 1.0;
      bottom_input_panel.add(ccp, gc2);
      gc2.gridx++;

      gc2.weightx = .2;
      bottom_input_panel.add(resChkBox, gc2);
      gc2.gridx++;
      bottom_input_panel.add(recChkBox, gc2);

      gc2.gridx++;
      gc2.weightx = .2;
      gc2.fill = GridBagConstraints.NONE;
      gc2.anchor = GridBagConstraints.EAST;
      bottom_input_panel.add(load_button, gc2);

      // create input panel where the top, middle, and bottom input
      // panels are stacked in a grid layout
      JPanel input_panel = new JPanel(new GridLayout(3, 1));
      input_panel.add(top_input_panel);
      input_panel.add(middle_input_panel);
      input_panel.add(bottom_input_panel);

      // Sets the images used by the renderer.
      resImage = ImageLoader.getImage("accept.png");
      warnImage = ImageLoader.getImage("error_warn.png");
      pckInvImage = ImageLoader.getImage("image.gif");
      ediInvImage = ImageLoader.getImage("electronic_transfer.gif");

      datatable = new EclipseTable(createTableColumns(), false, true, true);

      getPopupMenu();
      addViewOnlyComponent(datatable);

      datatable.setVisibleRowCount(11);
      datatable.addTableInputChangeListener(this);
      datatable.getSelectionModel().addListSelectionListener(this);
      datatable.setToolTipEnabled(true);
      datatable.setEditabilityVerifier(this);

      /*
       * Double-clicking the invoice image column brings up the invoice image
       * or the EDI invoice
       */
      datatable.addMouseListener(new MouseAdapter() {

         // Implements action listener event for mouse double click
         @Override
         public void mouseClicked(MouseEvent e) {
            // Gets the row and col of the event
            int row = datatable.rowAtPoint(e.getPoint());
            int col = datatable.columnAtPoint(e.getPoint());

            if (e.getClickCount() == 2 && (row >= 0)) {

               /*
                * Converts the actual table column to the model column for
                * proper identification
                */
               int modCol = datatable.convertColumnIndexToModel(col);

               /*
                * If the column tablecolumns [15] ("Inv Image") on the datatable
                * is double-clicked, the image queue will open to the
                * corresponding image, or the EDI vendor item detail report
                * will open.
                */
               if (modCol == 15) {
                  displayImageDialog(row, col);
               }
            }
         }
      });

      // takes keyboard input and handles
      // it within the datatable
      InputMap imap = datatable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

      // creates new action object to
      // perform actions
      ActionMap amap = datatable.getActionMap();
      EAction action = new EAction(this) {
         @Override
         public void runAction(ActionEvent evt) {
            if (!has_cc_type) {
               return;
            } else {
               // if one or more rows are selected currently
               if (datatable.getSelectedRowCount() > 0) {

                  int col = datatable.getSelectedColumn();

                  // get the selected row
                  int rows[] = datatable.getSelectedRows();
                  int model_col = datatable.convertColumnIndexToModel(col);
                  int view_col = datatable.convertColumnIndexToView(model_col);

                  // get the column of the row
                  boolean editable =
                     ((EclipseTableColumn) datatable.getViewManager().getTableColumnModel()
                        .getColumn(view_col)).isEditable();

                  /*
                   * if the selected column is editable and is not the credit
                   * card column (need to check since it has an editable cell
                   * renderer)
                   */
                  if (editable && model_col != CC_VENDOR_COL) {
                     return;
                  }

                  toggleApply(rows);

                  // Selection moves to the row after the last selected one and stops at the last
                  // row.
                  int next_row = rows[rows.length - 1] + 1;

                  if (next_row < datatable.getRowCount()) {
                     datatable.selectCellAt(next_row, col);
                  } else {
                     datatable.selectCellAt(datatable.getRowCount() - 1, col);
                  }
               }
            }

         }
      };

      // The space bar binding exists only if the pane was not view-only when it was built.
      if (!isViewOnly()) {
         amap.put("select_action", action); // register the toggle action

         // space bar toggles the credit card apply on the selected rows
         imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false), "select_action");
      }

      setLayout(new BorderLayout());
      add(input_panel, BorderLayout.NORTH);
      add(datatable.getScrollContainer(), BorderLayout.CENTER);
      add(createStatusBar(), BorderLayout.SOUTH);

      setTitle("A/P Preview Queue");
      datatable.setHelpID("apDataTable");

      setComponentStates();
      setViewOnly(view_only);
   }

   /**
    * toggle the cc type apply on rows selected
    */
   public void toggleApply(int[] rows) {
      // get selected credit card type
      String cc_type = cc_input.getID();
      String new_val = "";

      // for each selected row
      for (int xref = 0; xref < rows.length; xref++) {
         int row = rows[xref];

         // if there is not a credit card type for the vendor
         if (datatable.getIDValueAtAbsolute(row, CC_VENDOR_COL).isEmpty()) {
            new_val = cc_type; // set value to the selected credit card type
         } else {
            new_val = ""; // set credit card type to empty
         }

         datatable.setValueAtAbsolute(new_val, row, CC_VENDOR_COL);
      }
   }

   /**
    * Method to verify editability of a cell
    * 
    * @param row
    *           row of cell
    * @param col
    *           column of cell
    * @return true if cell is editable else false
    */
   public boolean verifyEditability(int row, int col) {
      if (col == CC_VENDOR_COL) {
         EDynArray one_val = datatable.getAdditionalData(VEN_CC_TYPES, row);
         vendor_cc_val.setDataList(one_val);

         // The CC vendor cell is locked while a credit card type is chosen in the filter; then the
         // space bar or the popup toggles it instead. It is also locked when the vendor has no
         // card types.
         if (has_cc_type || one_val.toString(1, 1).isEmpty()) {
            return false;
         }
         // if the Wells Fargo payment type is present do not allow editing
         String ccVendor = datatable.getDisplayValueAt(row, CC_VENDOR_COL);
         if (!ccVendor.trim().isEmpty()){
            // This is a substring check against the control record value, so any cc vendor text
            // contained in it locks the cell.
            if (wellsFargoPaymentsType.contains(ccVendor)){
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Method called when an InputField has changed value
    * 
    * @param e
    *           the InputChangeEvent
    */
   public void inputValueChanged(InputChangeEvent e) {
      // resets other check box upon clicking check box
      if (e.getSource().equals(this.recChkBox)) {
         this.resChkBox.clearValue();
      }
      // resets other check box upon clicking check box
      if (e.getSource().equals(this.resChkBox)) {
         this.recChkBox.clearValue();
      }

      // if the sortby_input input field has been changed
      // or the branch input field has been changed
      if (e.getSource().equals(sortby_input) || e.getSource().equals(branch_input)) {
         new_sort = true;
      } else {
         new_sort = false;
      }
   }

   private JPanel createBorderedPanel(InputField field, String label) {
      JPanel panel = new JPanel(new BorderLayout());

      panel.add(field, BorderLayout.CENTER);
      panel.setBorder(BorderFactory.createTitledBorder(label));

      return panel;
   }

   private void setComponentStates() {
      addIDOnlyComponent(datatable);

      addIDOnlyComponent(vendor_input);
      addIDOnlyComponent(batch_input);
      addIDOnlyComponent(terms_input);
      addIDOnlyComponent(sortby_input);
      addIDOnlyComponent(status_input);
      addIDOnlyComponent(type_input);
      addIDOnlyComponent(start_date);
      addIDOnlyComponent(end_date);
      addIDOnlyComponent(load_button);
      addIDOnlyComponent(approved_input);
      // the credit card type input is only managed when credit card types
      // exist in the system
      if (cc_val != null) {
         addIDOnlyComponent(cc_input);
         addViewOnlyComponent(cc_input);
      }

      setIDOnly(true);
   }

   /**
    * Settles down the visual changes needed when a panel enters view only mode.
    * 
    * @param view_only
    *           true if the associated panel should not allow changes to its
    *           contents, otherwise false.
    */
   public void setViewOnly(boolean view_only) {
      super.setViewOnly(view_only);

      if (null != status_label) {
         if (view_only) {
            status_label.setText("View Only");
            status_label.setForeground(Color.red);
         } else {
            status_label.setText("");
         }
      }
   }

   /**
    * Creates the status bar. It is displayed at the bottom of the dialog and
    * shows the view only state, the currency and the line info of the
    * datatable.
    * 
    * @return the status bar
    */
   protected EclipseStatusBar createStatusBar() {
      EDynArray currencyValue = Tools.readControlRecord("BASE.CURRENCY");

      if (currencyValue == null) {
         currencyValue = new EDynArray();
      }

      baseCurrency = currencyValue.toString();
      exchange_type = baseCurrency;

      currency_label = new JLabel();
      currency_label.setText(exchange_type);
      currency_label.setForeground(Color.red);

      status_bar = new EclipseStatusBar();

      // Creates the label.
      status_label = new JLabel("", SwingConstants.CENTER);

      if (isViewOnly()) {
         status_label.setForeground(Color.red);
         status_label.setText("View Only");
      } else {
         status_label.setText("");
      }

      status_bar.add("", status_label, .6);
      status_bar.add("Currency : ", currency_label, .2);
      status_bar.add("", datatable.getLineInfoComponent(), .2);

      return status_bar;
   }

   /**
    * Creates table columns and views for the dialog's datatable.
    * 
    * @return viewManager created View manager object
    */
   protected ViewManager createTableColumns() {
      // creates an array of columns using the TableColumnFactory (name,
      // editable or not, field length)
      tablecolumns = new EclipseTableColumn[17];
      tablecolumns[BRANCH_COL] = TableColumnFactory.createReadOnlyColumn("Br", false, 8);
      tablecolumns[VENDOR_COL] = TableColumnFactory.createReadOnlyColumn("Vendor Name", false, 25);
      tablecolumns[INVOICE_COL] = TableColumnFactory.createReadOnlyColumn("Invoice ID", false, 15);

      // Create pay-on and post date columns
      tablecolumns[PAY_DATE_COL] =
         TableColumnFactory.createDateColumn("Pay On Date", true, 12);
      tablecolumns[POST_DATE_COL] =
         TableColumnFactory.createDateColumn("Post Date", true, 12);

      // creates the column that allows for approval or non approval of items
      tablecolumns[APPROVED_COL] =
         TableColumnFactory.createInputTableColumn("Approved", new YNValidation(), 4, false, false,
            true, 10);

      // Create terms column
      tablecolumns[TERMS_COL] = TableColumnFactory.createReadOnlyColumn("Terms", false, 10);

      // Create net column
      tablecolumns[NET_COL] = TableColumnFactory.createNumberColumn("Net", 2, 2, false, 12);
      tablecolumns[NET_COL].setIsTotaled(true);

      // Create discount column
      tablecolumns[DISCOUNT_COL] =
         TableColumnFactory.createNumberColumn("Discount", 2, 2, false, 10);
      tablecolumns[DISCOUNT_COL].setIsTotaled(true);

      tablecolumns[CC_VENDOR_COL] =
         TableColumnFactory.createInputTableColumn("CC Vendor", vendor_cc_val, 25, true, false,
            true, 10);

      tablecolumns[CC_PAYMENT_COL] =
         TableColumnFactory.createNumberColumn("CC Payments", 2, 2, false, 10);
      tablecolumns[CC_PAYMENT_COL].setIsTotaled(true);

      // creates column containing the status of the payable
      EDynArray temp_list = new EDynArray("XXX");
      stat_val = new DataValidation(temp_list, temp_list);
      tablecolumns[STATUS_COL] =
         TableColumnFactory.createInputTableColumn("Status", stat_val, 4, true, false, true, 10);

      // creates column containing icon determining if the task resolved
      tablecolumns[RESOLVED_COL] = TableColumnFactory.createReadOnlyColumn("Resolved", false, 1);

      // assign cellrenderer for icon in resolved column
      tablecolumns[RESOLVED_COL].setCellRenderer(new APPreviewQueueCellRenderer());

      // creates column containing icon determining if a po has been received
      tablecolumns[RECEIVED_COL] = TableColumnFactory.createReadOnlyColumn("Received", false, 1);

      // assign cellrenderer for icon in received column
      tablecolumns[RECEIVED_COL].setCellRenderer(new APPreviewQueueCellRenderer());

      // Create column to contain view image icon
      tablecolumns[INV_IMG_COLUMN] =
         TableColumnFactory.createReadOnlyColumn("Inv Image", false, 1);

      // assign cellrenderer for icon in image column
      tablecolumns[INV_IMG_COLUMN].setCellRenderer(new APPreviewQueueCellRenderer());

      // creates the po number column
      tablecolumns[PO_COL] = TableColumnFactory.createReadOnlyColumn("P/O Number", true, 15);

      // creates hidden column containing payable id
      tablecolumns[PAYABLE_COL] = TableColumnFactory.createReadOnlyColumn("Payable ID", false, 15);

      EToolTipCondition condition = new EToolTipCondition("edi_810", "EDI Inv Review Queue Id");

      condition.setToolTipOnAnyMatch("Invoice generated from an EDI 810. Double-click to view the EDI invoice.");
      // Column 15 is INV_IMG_COLUMN.
      tablecolumns[INV_IMG_COLUMN].addToolTipCondition(condition);

      condition = new EToolTipCondition("resolved");
      condition.setToolTipOnAnyMatch("Variance resolved.");
      tablecolumns[RESOLVED_COL].addToolTipCondition(condition);

      condition = new EToolTipCondition("warning");
      condition.setToolTipOnExactMatch("1", "Purchase order received. Waiting for A/P action.");
      tablecolumns[RESOLVED_COL].addToolTipCondition(condition);

      condition = new EToolTipCondition("multiple");
      condition.setToolTipOnRegexMatch("3", "Payable contains unresolved P/O Variances.");
      tablecolumns[RESOLVED_COL].addToolTipCondition(condition);

      tablecolumns[BRANCH_COL].setHelpID("Branch_Column");
      tablecolumns[VENDOR_COL].setHelpID("Vendor_Name_Column");
      tablecolumns[INVOICE_COL].setHelpID("Invoice_ID_Column");
      tablecolumns[PAY_DATE_COL].setHelpID("Pay_On_Date_Column");
      tablecolumns[POST_DATE_COL].setHelpID("Post_Date_Column");
      tablecolumns[APPROVED_COL].setHelpID("Approved_Column");
      tablecolumns[TERMS_COL].setHelpID("Terms_Column");
      tablecolumns[NET_COL].setHelpID("Net_Column");
      tablecolumns[DISCOUNT_COL].setHelpID("Discount_Column");
      tablecolumns[STATUS_COL].setHelpID("Status_Column");
      tablecolumns[RESOLVED_COL].setHelpID("Resolved_Column");
      tablecolumns[RECEIVED_COL].setHelpID("Received_Column");
      tablecolumns[PAYABLE_COL].setHelpID("Payable_Column");
      tablecolumns[CC_VENDOR_COL].setHelpID("CC_Vendor_Column");
      tablecolumns[CC_PAYMENT_COL].setHelpID("CC_Payment_Column");
      tablecolumns[INV_IMG_COLUMN].setHelpID("Invoice_Image_Column");

      // creates an array of views that show a selection of columns in a
      // particular order

      TableView[] views = new TableView[5];
      views[0] =
         new TableView("Resolved", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, RESOLVED_COL });
      views[1] =
         new TableView("Received", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, RECEIVED_COL });
      // The CC Vendor view puts the card column first and the CC payment column before net.
      views[2] =
         new TableView("CC Vendor", new int[] { 13, 0, 1, 2, 3, 4, 5, 6, 14, 7, 8, 9 });
      views[3] =
         new TableView("Invoice Image", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, INV_IMG_COLUMN });
      views[4] =
         new TableView("P/O Reference", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, PO_COL });
      // Create a DefaultViewManager.
      DefaultViewManager viewManager = new DefaultViewManager(tablecolumns, views, this);

      return viewManager;
   }

   /* For External access to the menus created in getExternalMenus */
   protected EMenu menus[];
   protected EMenuItem resolve_menu_item;
   protected EMenuItem res_var_popup;
   protected EMenuItem apply_popup; // apply credit card option menu item
   protected EMenuItem print_check_menu_item; // print check option menu item
   protected EMenuItem print_check_popup; // print check option popup menu

   /**
    * Returns flag to claim presence of external menu items.
    * 
    * @returns true if external menu items present, otherwise false.
    */
   @Override
   public boolean hasExternalMenus() {
      return true;
   }

   /**
    * Sets all non search menu items to enabled.
    * 
    * @param enabled
    *           the new state of the menu items
    */
   protected void setMenusEnabled(boolean enabled) {
      if (!isViewOnly()) { // enable unless view only mode
         // The Edit menu items are addressed by offsets from POST_DATE_COL (4), giving items 1 to
         // 4: Edit Payable, Pay On Date, Approve Status and Post Date. View Payable at item 0 is
         // not touched. Changing the column constant or the menu order in getExternalMenus shifts
         // which items get enabled.
         menus[1].getItem(POST_DATE_COL - 3).setEnabled(enabled);
         menus[1].getItem(POST_DATE_COL - 2).setEnabled(enabled);
         menus[1].getItem(POST_DATE_COL - 1).setEnabled(enabled);
         menus[1].getItem(POST_DATE_COL).setEnabled(enabled);
      }

      if (print_ok) { // if user can print checks

         // if there is data to enable the print check dialog upon searching
         if (datatable.getRowCount() > 0) {
            setPrintCheckOption(0); // set print check option
         }
         // else sets the print check option state directly
         else {
            menus[0].getItem(1).setEnabled(enabled);
         }
      }
   }

   /**
    * Master method that allows for the creation of the external menu items.
    * 
    * @return An array of componenets.
    */
   public Component[] getExternalMenus() {
      menus = new EMenu[2];
      menus[0] = new EMenu("File", 'F');

      menus[0].addItem("Auto Approve PO Variances", 117, 0, this, isViewOnly(), true);
      // The enabled flag passed here is isViewOnly() || print_ok.
      print_check_menu_item =
         menus[0].addItem("Print Check", KeyEvent.VK_P, KeyEvent.VK_P, this, isViewOnly() || print_ok, true);
      menus[0].add(print_check_menu_item);
      menus[0].addSeparator();
      menus[0].addItem("Exit", 120, 120, this, isViewOnly(), true);

      menus[1] = new EMenu("Edit", 'E');
      menus[1].setParentPane(this);
      menus[1].addItem("View Payable", KeyEvent.VK_V, 0, this, !isViewOnly(), true);
      menus[1].addItem("Edit Payable", KeyEvent.VK_E, 0, this, isViewOnly(), true);
      menus[1].addItem("Pay On Date", KeyEvent.VK_O, 0, this, isViewOnly(), true);
      menus[1].addItem("Approve Status", KeyEvent.VK_A, 0, this, isViewOnly(), true);
      menus[1].addItem("Post Date", KeyEvent.VK_P, 0, this, isViewOnly(), true);

      resolve_menu_item =
         menus[1].addItem("Resolve PO Variance", KeyEvent.VK_R, KeyEvent.VK_R, this, isViewOnly(), true);
      menus[1].add(resolve_menu_item);
      menus[1].addSeparator();
      menus[1].addItem("View Totals", KeyEvent.VK_T, 0, this, !isViewOnly(), true);
      menus[1].addItem("Currency Exchange", KeyEvent.VK_C, 0, this, !isViewOnly(), false);
      menus[1].addItem("Vendor Maintenance", KeyEvent.VK_M, KeyEvent.VK_M, this, !isViewOnly(),
         false);

      return menus;
   }

   /**
    * Converts a boolean to the host flag value.
    * 
    * @param b
    *           BooleanValue
    */
   private String getBoolean(boolean b) {
      return b ? "1" : "0";
   }

   public class APPreviewQueueCellRenderer extends EclipseDisplayRenderer implements ImageObserver {
      private boolean hasResImg = false; // has resolved image
      private boolean hasWarnImage = false; // has warning image
      private boolean hasInvImg = false; // has inv image
      private boolean hasEDIQId = false; // has EDI review queue id

      /**
       * Get the cell renderer component for the cell.
       * 
       * @param jtable
       *           the table
       * @param value
       *           the cell value to be rendered
       * @param is_Selected
       *           whether row is selected or not
       * @param hasFocus
       *           whether cell has focus
       * @param row
       *           the cell row
       * @param col
       *           the cell column
       */
      @Override
      public Component getTableCellRendererComponent(JTable jtable, Object value, boolean is_Selected,
         boolean hasFocus, int row, int col) {
      	// The flags are reset on every call because one renderer instance is shared by all cells.
      	hasResImg = false;
         hasWarnImage = false;
         hasInvImg = false;
         hasEDIQId = false;

         disp_value.setValue(value);

         super.getTableCellRendererComponent(jtable, value, is_Selected, hasFocus, row, col);

         // Sets the images in the appropriate column.
         // the model column is used so that the images follow the columns
         // when switching views
         int modCol = datatable.convertColumnIndexToModel(col);
         switch (modCol) {
            case RESOLVED_COL:
            case RECEIVED_COL:
               getTextLabel().setText("");

               // Values 1 and 3 show the warning icon. Any other true value shows the resolved
               // icon, and a false value shows none.
               if (Tools.uniBoolean(jtable.getValueAt(row, col))) {
                  if (jtable.getValueAt(row, col).toString().equals("1")
                     || jtable.getValueAt(row, col).toString().equals("3")) {
                     hasWarnImage = true;
                  } else {
                     hasResImg = true;
                  }
               }
               break;
            case INV_IMG_COLUMN:

               if (jtable instanceof EclipseTable) { // should always be true
                  // set flag to paint the icon if this pane or
                  // another has stored document information for the row
                  if (Tools.uniBoolean(((EclipseTable) jtable).getAdditionalData("img_data", row))) {
                     hasInvImg = true;
                  } else if (Tools.uniBoolean(((EclipseTable) jtable).getAdditionalData(
                     "EDI Inv Review Queue Id", row))) {
                     hasEDIQId = true;
                  }

                  getTextLabel().setText("");
               }
               break;
            default:
               break;
         }

         return this;
      }

      /**
       * Paints the status images in the appropriate columns. For
       * tablecolumns[INV_IMG_COLUMN], pckInvImage is used to show that invoice
       * images are present and ediInvImage is used to show the vendor item
       * detail image. When both are present pckInvImage gets priority to be
       * displayed in that column.
       * 
       * @param g
       *           Graphics object
       */
      @Override
      public void paint(Graphics g) {
         super.paint(g);

         // the model column is used so that the images follow the columns
         // when switching views
         int modCol = datatable.convertColumnIndexToModel(col);
         switch (modCol) {
            case RESOLVED_COL:
            case RECEIVED_COL:
               if (hasResImg) {
                  // draw the resolved icon
                  drawImageInCellCenter(resImage, g, this);
               } else if (hasWarnImage) {
                  // draw warning icon
                  drawImageInCellCenter(warnImage, g, this);
               }
               break;
            case INV_IMG_COLUMN:
               if (hasInvImg) {
                  drawImageInCellCenter(pckInvImage, g, this);
               } else if (hasEDIQId) {
                  drawImageInCellCenter(ediInvImage, g, this);
               }
               break;
            default:
               break;
         }
      }

      /**
       * Method to draw image on cell renderer component.
       */
      private void drawImageInCellCenter(Image img, Graphics g, JComponent comp) {
         // find the upper left hand corner of a centered drawImage.

         int w = img.getWidth(comp);
         int h = img.getHeight(comp);
         // An image that is not loaded yet reports a width of -1. This component is passed as the
         // observer so that a repaint follows the load.
         int x = comp.getWidth() / 2 - w / 2;
         // This centers vertically: y = H - h - (H - h)/2. For H=20 and h=16 this gives 2.
         int y = comp.getHeight() - h - (comp.getHeight() - h) / 2;
         g.drawImage(img, x, y, comp);
      }

      private EDynArray disp_value = new EDynArray();
   } // end of class APPreviewQueueCellRenderer

   /**
    * View or edit payable.
    * 
    * @param viewOnly
    *           true if view only, false if editable
    */
   private void handlePayable(boolean viewOnly) {
      int row = datatable.getSelectedRow();

      // As with the date edits, only a negative row aborts.
      if (row < 0 || row > datatable.getRowCount()) {
         return;
      }

      String oid = datatable.getAdditionalData("order_ids", row).toString();
      oid = Tools.field(oid, ".", 1);
      EclipseWindowController.showDialog(this, new APEntry(oid, viewOnly), true, true);
      refreshRow(row);
   }

   /**
    * Refresh one row in the table from the host.
    * 
    * @param row
    *           The row of data to retrieve from the host.
    */
   private void refreshRow(int row) {
      EclipseSubroutine subr = new EclipseSubroutine("AP.PREVIEW.GET.ROW", 2);
      String apID = datatable.getAdditionalData("order_ids", row).toString();
      subr.setArg(0, apID);
      try {
         subr.call();
         TableFocusState focusState = datatable.getFocusState();

         String result = subr.getArg(1);

         // if not found, do a complete reload
         if ("-1".equals(result)) {
            loadData(row, datatable.getSelectedColumn());
            return;
         }

         apID = subr.getArg(0);
         EDynArray temp = new EDynArray(result);
         String img_flg = temp.toString(1, 21);
         String po_var_ids = Tools.raise(temp.get(1, 22));
         String edi_id = temp.toString(1, 23);
         String ven_cc_types = Tools.raise(temp.get(1, 24));

         // Update the data in the hidden columns
         datatable.setAdditionalData("order_ids", apID, row);
         datatable.setAdditionalData("img_data", img_flg, row);
         datatable.setAdditionalData("EDI Inv Review Queue Id", edi_id, row);
         datatable.setAdditionalData("po_variance_poids", po_var_ids, row);
         datatable.setAdditionalData("ven_cc_types", ven_cc_types, row);

         // see if the values we care about have changed
         EDynArray data = datatable.getData();
         double oldNet = data.toDouble(row + 1, NET_COL + 1);
         double oldDisc = data.toDouble(row + 1, DISCOUNT_COL + 1);
         boolean oldApply =
            "Yes".equals(data.toString(row + 1, APPROVED_COL + 1, 1))
               || "Yes".equals(data.toString(row + 1, APPROVED_COL + 1, 2));
         EDynArray resultArray = new EDynArray(result);
         double newNet = resultArray.toDouble(1, NET_COL + 1);
         double newDisc = resultArray.toDouble(1, DISCOUNT_COL + 1);
         boolean newApply =
            "Yes".equals(resultArray.toString(1, APPROVED_COL + 1, 1))
               || "Yes".equals(resultArray.toString(1, APPROVED_COL + 1, 2));

         // The host row replaces the table row in place. The dynamic array is 1-based, so table
         // row r is data row r + 1.
         data.set(row + 1, result);
         datatable.setData(data);
         datatable.setFocusState(focusState);

         // When the row counts as approved either before or after, its old amounts are
         // subtracted from and its new amounts added to the running totals.
         if ((oldApply) || (newApply)) {
            int adjNet = 0;
            int adjDisc = 0;

            if (oldApply) {
               // The double amounts are added to ints, so any fractional part is dropped.
               adjNet -= oldNet;
               adjDisc -= oldDisc;
            }
            if (newApply) {
               adjNet += newNet;
               adjDisc += newDisc;
            }
            adjustTableTotals(adjNet, adjDisc, true);
         }
      } catch (SessionException e) {
         LOGGER.error(e);
      }
   }

   /**
    * Builds the selection criteria passed to the host search routines.
    * 
    * @return the user selections
    */
   protected EDynArray getPassedData() {
      EDynArray user_sel = new EDynArray("");
      EDynArray ptype = new EDynArray(status_input.getID());

      user_sel.set(1, 1, sortby_input.getDisplayString());
      // Multi-valued statuses are lowered one delimiter level into subvalues, so they fit in one
      // field.
      user_sel.set(1, 2, ptype.lower(1));
      user_sel.set(1, 3, start_date.getID());
      user_sel.set(1, 4, end_date.getID());
      user_sel.set(1, 5, vendor_input.getID());
      user_sel.set(1, 6, Tools.lower(branch_input.getSelectedBranches()));
      user_sel.set(1, 7, approved_input.getID().trim());
      user_sel.set(1, 8, terms_input.getID());
      user_sel.set(1, 9, batch_input.getID());
      user_sel.set(1, 10, type_input.getID());
      user_sel.set(1, 11, 1);
      user_sel.set(1, 12, 1);
      user_sel.set(1, 13, exchange_type);
      user_sel.set(1, 15, getBoolean(resChkBox.isSelected()));
      user_sel.set(1, 16, getBoolean(recChkBox.isSelected()));
      user_sel.set(1, 17, cc_input.getID());

      return user_sel;
   }

   /**
    * Adds a row found by the search to the table.
    * 
    * @param source
    *           the search source
    * @param id
    *           the row data
    * @param data
    *           additional data
    */
   @Override
   public void itemFound(Object source, String id, String data) {
      EDynArray temp = new EDynArray(id);
      String apid = temp.toString(1, 20);
      String img_flg = temp.toString(1, 21);
      String po_var_ids = Tools.raise(temp.get(1, 22));
      String edi_id = temp.toString(1, 23);
      String ven_cc_types = Tools.raise(temp.get(1, 24));
      double rowNet = temp.toDouble(1, 8);
      double rowDisc = temp.toDouble(1, 9);
      boolean approved = "Yes".equals(temp.toString(1, 6, 1)) || "Yes".equals(temp.toString(1, 6, 2));

      // only approved rows count toward the totals
      if (approved) {
         adjustTableTotals(rowNet, rowDisc, false);
      }

      datatable.addRow(temp);
      // addRow appends, so the new row's index is the count minus 1.
      int row = datatable.getRowCount();
      datatable.setAdditionalData("order_ids", apid, row - 1);
      datatable.setAdditionalData("img_data", img_flg, row - 1);
      datatable.setAdditionalData("po_variance_poids", po_var_ids, row - 1);
      datatable.setAdditionalData("EDI Inv Review Queue Id", edi_id, row - 1);
      datatable.setAdditionalData("ven_cc_types", ven_cc_types, row - 1);
   }

   /**
    * Sets the net and discount totals shown in the table.
    */
   protected void setTableTotals(double net, double disc) {
      netTotal = net;
      discTotal = disc;
      tablecolumns[NET_COL].setOverridenTotalValue(Double.toString(netTotal));
      tablecolumns[DISCOUNT_COL].setOverridenTotalValue(Double.toString(discTotal));
      ((EclipseTableModel) datatable.getModel()).recalcAllTotals();
   }

   /**
    * Adds the given amounts to the net and discount totals.
    */
   protected void adjustTableTotals(double net, double disc, boolean redisplay) {
      netTotal += net;
      discTotal += disc;
      tablecolumns[NET_COL].setOverridenTotalValue(Double.toString(netTotal));
      tablecolumns[DISCOUNT_COL].setOverridenTotalValue(Double.toString(discTotal));

      if (redisplay) {
         ((EclipseTableModel) datatable.getModel()).recalcAllTotals();
      }
   }

   /**
    * Recalculates the totals from the approved rows of the table.
    */
   protected void calculateTableTotals() {
      EDynArray rows = datatable.getData();
      double netTotal = 0.0;
      double discTotal = 0.0;
      int last = rows.dcount();

      for (int index = 1; index <= last; index++) {
         EDynArray row = rows.get(index);
         boolean approved = "Yes".equals(row.toString(1, 6, 1)) || "Yes".equals(row.toString(1, 6, 2));

         if (approved) {
            netTotal += row.toDouble(1, 8);
            discTotal += row.toDouble(1, 9);
         }
      }

      setTableTotals(netTotal, discTotal);
   }

   @Override
   public void searchEnded(Object source) {
      if (datatable.getRowCount() > 0) {
         if (datatable.hasSavedSort()) {
            datatable.setSavedTableSort();
         }

         datatable.requestFocus();
      }
   }

   /**
    * Opens the invoice image, or the EDI invoice when no image exists.
    */
   private void displayImageDialog(int row, int col) {
      int modCol = datatable.convertColumnIndexToModel(col);

      if (modCol == 15 && Tools.uniBoolean(datatable.getAdditionalData("img_data", row))) {
         setActiveID("ORDER_ID", datatable.getAdditionalData("order_ids", row).toString());
         ImagingDialog imgDialog = new ImagingDialog(this);
         EclipseWindowController.showDialog(this, imgDialog, false);
      } else if (modCol == 15 && Tools.uniBoolean(datatable.getAdditionalData("EDI Inv Review Queue Id", row))) {
         String edi_rvwq_id = datatable.getAdditionalData("EDI Inv Review Queue Id", row).toString();
         viewVendorItemDetail(edi_rvwq_id);
      }
   }

   /**
    * Shows the vendor item detail report of an EDI review queue record.
    * 
    * @param edi_rvwq_id
    *           the EDI review queue id
    */
   public void viewVendorItemDetail(String edi_rvwq_id) {
      EDynArray queue_record = Tools.readRecord("EDI.IN.REVIEW", edi_rvwq_id);

      try {
         EclipseSubroutine subr = new EclipseSubroutine("EDI.VIEW.DETAIL", 3);
         subr.setArg(0, queue_record);
         subr.call();

         String error_msg = subr.getArg(1);
         String doc_id = subr.getArg(2);

         if ("".equals(error_msg) && !"".equals(doc_id)) {
            ReportViewer viewer = new ReportViewer(doc_id, true);
            EclipseWindowController.createWindow(this, viewer);
         } else if ("".equals(doc_id)) {
            EclipseOptionPane.showErrorMessage("reportnotfound", this, "View Item Detail Report Not Found!");
         } else {
            EclipseOptionPane.showErrorMessage("errormessage", this, error_msg);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Fills the selection fields from the widget parameters.
    */
   private void initParam() {
      // With "ALL" the value itself is set, instead of a branch list.
      if (param.getNonNullParamValue("display branch").equals("ALL")) {
         branch_input.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
      } else {
         // Commas in the branch and status parameters become value marks (char 253), so they form
         // multivalue lists.
         branch_input.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
      }

      batch_input.setValue(param.getNonNullParamValue("batch"));
      start_date.setID(param.getNonNullParamValue("start date"));
      start_date.setDisplayString(param.getNonNullParamValue("start date display"));
      end_date.setID(param.getNonNullParamValue("end date"));
      end_date.setDisplayString(param.getNonNullParamValue("end date display"));
      approved_input.setValue(param.getNonNullParamValue("approved"));
      approved_input.setDisplayString(param.getNonNullParamValue("approved display"));
      vendor_input.setValue(param.getNonNullParamValue("vendor"));

      // show the vendor name for a numeric vendor id
      if (Tools.isNumeric(vendor_input.getID())) {
         EDynArray e = Tools.readRecord("ENTITY", vendor_input.getID(), 1);

         if (e == null) {
            e = new EDynArray();
         }

         if (e.toBoolean()) {
            vendor_input.setDisplayString(e.toString(1, 1, 1));
         }
      }

      type_input.setValue(param.getNonNullParamValue("type"));
      terms_input.setValue(param.getNonNullParamValue("terms"));
      sortby_input.setValue(param.getNonNullParamValue("sort"));
      status_input.setValue(param.getNonNullParamValue("status").replace(',', '\u00fd'));
      resChkBox.setValue(param.getNonNullParamValue("resolved"));
      recChkBox.setValue(param.getNonNullParamValue("unreceived"));
   }

   protected EDynArray check_info = new EDynArray();

   protected EButton load_button;

   protected EDynArray data;

   private double exchange_rate = 1.0;
   private String exchange_type = "";
   private String baseCurrency = "";

   boolean view_only = false;

   boolean print_ok = false;

   private JLabel status_label;
   private JLabel currency_label;
   private EclipseStatusBar status_bar;

   /* For external access to datatable and input fields. */
   protected EclipseTable datatable;
   protected InputField vendor_input;
   protected InputField batch_input;
   protected InputField terms_input;
   protected InputField sortby_input;
   protected InputField cc_input; // value
   protected InputField status_input;
   protected InputField type_input;
   protected InputField approved_input;
   protected DateInput start_date;
   protected DateInput end_date;
   protected BranchInputField branch_input;
   protected NumberInput net_totals;
   protected NumberInput disc_totals;
   protected EclipseCheckBox resChkBox;
   protected EclipseCheckBox recChkBox;
   protected EclipseCheckBox multiGenBox;
   protected Image resImage; // resolved image
   protected Image warnImage; // warning image
   protected Image pckInvImage;
   protected Image ediInvImage;
   
   private WidgetParameters param;
   
   EclipseTableColumn[] tablecolumns; // hold info on columns

   protected DataValidation stat_val;
   protected DataValidation sort_val;
   protected DataValidation approv_val;
   protected DataValidation cc_val; // label
   protected DataValidation vendor_cc_val = new DataValidation();

   protected SearchItemDialog search_dialog;

   private boolean new_sort = false;

   private EDynArray ctrl_settings;
   private EDynArray auth_settings;

   private double netTotal;
   private double discTotal;

   private EDynArray validSystemCards;

   private boolean has_cc_type = false;
   private boolean edit_approved = false;

   /**** Column Attributes *****/
   // Read only attributes
   /**
    * The column index of the branch
    */
   public static final int BRANCH_COL = 0;

   /**
    * The column index of the vendor
    */
   public static final int VENDOR_COL = 1;

   /**
    * The column index of the invoice id
    */
   public static final int INVOICE_COL = 2;

   /**
    * The column index of the pay on date
    */
   public static final int PAY_DATE_COL = 3;

   /**
    * The column index of the post date
    */
   public static final int POST_DATE_COL = 4;

   /**
    * The column index of the approved column
    */
   public static final int APPROVED_COL = 5;

   /**
    * The column index of the terms
    */
   public static final int TERMS_COL = 6;

   /**
    * The column index of the net amount
    */
   public static final int NET_COL = 7;

   /**
    * The column index of the discount amount
    */
   public static final int DISCOUNT_COL = 8;

   /**
    * The column index of the status
    */
   public static final int STATUS_COL = 9;

   /**
    * Column indicates if issue is resolved; a value of 1 or 3 shows a warning,
    * any other value shows the resolved icon
    */
   public static final int RESOLVED_COL = 10;

   /**
    * Column indicates if something on the po has been received
    */
   public static final int RECEIVED_COL = 11;

   /**
    * Column contains the payable id
    */
   public static final int PAYABLE_COL = 12;

   /**
    * The column index of the credit card vendor field
    */
   public static final int CC_VENDOR_COL = 13;

   /**
    * The column index of the credit card payment field
    */
   public static final int CC_PAYMENT_COL = 14;

   /**
    * The column index of the INV_IMG_COLUMN
    */
   public static final int INV_IMG_COLUMN = 15;

   /**
    * The column index of the po column
    */
   public static final int PO_COL = 16;

   private static final String CLASS_NAME = APPreviewQueue.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
   private static final String IMG_DATA_KEY = "img_data";
   private static final String OIDS_DATA_KEY = "order_ids";
   private static final String PO_VAR_POIDS = "po_variance_poids";
   private static final String EDI_INV_RVWQ_ID = "EDI Inv Review Queue Id";
   private static final String VEN_CC_TYPES = "ven_cc_types";
   
   private static final String WELLS_FARGO_PAYMENTS_TYPE_CR = "PAYMENTS.TYPE.WELLS.FARGO";
   private String wellsFargoPaymentsType;
}
