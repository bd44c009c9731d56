/*
 * Provides the 810 invoice review queue on top of EDIReviewQueue, adding AP editing, clearing
 * approved entries, requeueing and Batch ID assignment. Batch ID changes are not saved right away.
 * Both the bulk menu actions and cell edits pass through insertPayable into two parallel pending
 * lists. windowCloseAllowed offers to save those lists through EDI.810.BATCH.UPDATE before the
 * window closes or an Update reloads the data, and update then clears them. The batch menus are
 * enabled only while the current view shows both the Batch ID and Payable columns and the table
 * has rows; this is checked again after every view change and update. Requeueing asks for Requeue
 * Now or Schedule, collects the arguments, then calls EDI.REVIEWQ.REQUEUE and reloads all the data
 * or only the selected row.
 */
package com.obnedor.edi;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

public class EDI810ReviewQueue extends EDIReviewQueue
{
   /**
    * Used both as the logger name and as the source reported to ErrorLogDialog.
    */
   private static final String CLASS_NAME = EDI810ReviewQueue.class.getName();
   
   protected String queueID = "";
   protected String recvDate;

   private static final String PAYABLE_COL = "Payable";
   private static final String BATCH_COL = "Batch ID";
   /**
    * Model index of the Batch ID column, and the only index in createTableViews that is 24. It is
    * used for writes and for matching edit events, whereas getColumnIndex returns view positions
    * found by header name.
    */
   private static final int BATCH_COL_IN_MODEL = 24;

   /**
    * Parallel pending lists: the batch ID at position n in batchIds belongs to the payable at
    * position n in payables. They are sent together on save and cleared by update.
    */
   private EDynArray payables = new EDynArray();
   private EDynArray batchIds = new EDynArray();

   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

   public EDI810ReviewQueue(String queueID, String recvDate)
   {
      // Passes the window title, the transaction type 810, and the queue ID and received date
      // through to the superclass.
      super("EDI 810 Invoice Review Queue", "810", queueID, recvDate);
   }

   public EDI810ReviewQueue()
   {
      this("", "");
   }
   
   @Override
   public void initContent()
   {
      super.initContent();

      // Views differ in their columns, and only the Batch ID view includes model column 24, so
      // menu availability is recomputed whenever the view changes.
      view_manager.addTableViewChangeListener(new TableViewChangeListener()
      {
         @Override
         public void tableViewChanged(TableViewChangeEvent evt)
         {
            boolean enableBatchID = hasBatchAndPayableColumns() && queueTable.getRowCount() != 0;
            enableOrDisableBatchIDMenus(enableBatchID);
         }
      });
      // While the Batch ID column is visible, every cell in a row is editable only if that row's
      // Payable cell is visible and non-blank. In views without the Batch ID column, this verifier
      // allows every cell.
      queueTable.setEditabilityVerifier(new EditabilityVerifier() {
         @Override
         public boolean verifyEditability(int row, int col)
         {
            int batchCol = getColumnIndex(BATCH_COL);
            if(batchCol > -1)
            {
               int payCol = getColumnIndex(PAYABLE_COL);
               if (payCol > -1 && !queueTable.getValueAt(row, payCol).toString().trim().isEmpty())
               {
                  return true;
               }else{
                  return false;
               }
            }
            return true;
         }
      });
   }

   /**
    * Checks whether the table currently shows both the Batch ID and the
    * Payable columns.
    * 
    * @return true if batch and payable columns exist, false otherwise
    */
   private boolean hasBatchAndPayableColumns()
   {
      // Matches header values in the current column model, so columns hidden by the chosen view
      // are not found.
      Enumeration<TableColumn> cols = queueTable.getColumnModel().getColumns();
      boolean hasBatchCol = false;
      boolean hasPayableCol = false;
      while (cols.hasMoreElements())
      {
         TableColumn col = cols.nextElement();
         if (!hasBatchCol && col.getHeaderValue().toString().equals(BATCH_COL))
         {
            hasBatchCol = true;
         }
         if (!hasPayableCol && col.getHeaderValue().toString().equals(PAYABLE_COL))
         {
            hasPayableCol = true;
         }
      }
      if (hasBatchCol && hasPayableCol)
      {
         return true;
      }else{
         return false;
      }
            
   }

   /**
    * Returns the first view position whose column name equals colName exactly, or -1 when the
    * current view does not show that column.
    */
   private int getColumnIndex(String colName)
   {
      int col = -1;
      for (int i = 0; i < queueTable.getColumnCount(); i++)
      {
         if (queueTable.getColumnName(i).equals(colName))
         {
            col = i;
            break;
         }
      }
      return col;
   }

   /**
    * This updates the data and enables / disables the batch id assignment
    * menu options. It also sets the values of Payables and Batch IDs that are
    * updated for the batch to empty.
    * 
    * @see com.obnedor.edi.EDIReviewQueue#update()
    */
   @Override
   public void update()
   {
      // Reloading replaces the table rows, so the pending assignments are dropped. The Update
      // command offers to save them first through windowCloseAllowed.
      super.update();
      payables.clearValue();
      batchIds.clearValue();
      boolean enableBatchID = hasBatchAndPayableColumns() && queueTable.getRowCount() != 0;

      enableOrDisableBatchIDMenus(enableBatchID);

   }

   private void enableOrDisableBatchIDMenus(boolean enable)
   {
      batchIdForAll.setEnabled(enable);
      batchIdForUnassigned.setEnabled(enable);
   }

   @Override
   protected EMenu createOptionsMenu()
   {
      EMenu optionMenu = new EMenu("Options", 'O');
      JMenu change_view = view_manager.getViewMenu("Change View");
      change_view.setMnemonic('V');
      optionMenu.add(change_view);
      return optionMenu;
   }

   @Override
   protected EMenu createEditMenu()
   {
      EMenu optionMenu = new EMenu("Edit", 'E');
      optionMenu.addItem("Edit AP", KeyEvent.VK_E, KeyEvent.VK_E, this);
      optionMenu.addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
      optionMenu.addItem("Clear Approved", KeyEvent.VK_L, KeyEvent.VK_L, this);
      optionMenu.addItem("Requeue", KeyEvent.VK_R, KeyEvent.VK_R, this);
      batchIdForAll = new EMenuItem("Assign Batch ID for All", KeyEvent.VK_A);
      batchIdForAll.addActionListener(this);
      batchIdForUnassigned = new EMenuItem("Assign Batch ID for Unassigned", KeyEvent.VK_U);
      batchIdForUnassigned.addActionListener(this);

      optionMenu.add(batchIdForAll);
      optionMenu.add(batchIdForUnassigned);
      // Both batch items start disabled; update or a view change enables them once the required
      // columns and rows are present.
      batchIdForUnassigned.setEnabled(false);
      batchIdForAll.setEnabled(false);
      return optionMenu;
   }

   @Override
   protected EMenuItem[] createChildPopUpMenus()
   {
      // Create popup menus
      EMenuItem[] popupMenus = new EMenuItem[1];
      popupMenus[0] = new EMenuItem("Edit AP", KeyEvent.VK_E);
      popupMenus[0].addActionListener(this);
      popupMenus[0].setParentPane(this);
      // Ctrl+E opens the AP editor from the popup, matching the E mnemonic of the Edit menu item.
      popupMenus[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));

      return popupMenus;
   }

   @Override
   protected TableView[] createTableViews()
   {
      // Create view options
      TableView[] views = new TableView[5];
      // Each integer array picks the columns a view shows, in display order. Only views[4]
      // contains 24, the Batch ID column, so the batch menus can be enabled only in that view.
      views[0] =
         new TableView("Reconciled Amount / Difference", new int[] { 0, 1, 2, 3, 4, 5, 16, 17, 6, 7, 8, 12, 18, 25 });
      views[1] = new TableView("Received Date / Reference Number", new int[] { 0, 1, 2, 3, 4, 5, 16, 17, 6, 9, 10, 12, 18,
         25 });
      views[2] = new TableView("Pay Date / Reference Number", new int[] { 0, 1, 2, 3, 4, 5, 16, 17, 6, 11, 10, 12, 18,
         25 });
      views[3] = new TableView("Release Number Invoice Number", new int[]
      { 0, 1, 2, 13, 3, 14, 15, 5, 16, 17, 6, 7, 8, 12, 18, 25 });
      views[4] = new TableView("Received Date / Batch ID", new int[] { 0, 1, 2, 3, 4, 5, 16, 17, 6, 9, 24, 12, 18,
         25 });
      return views;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();

      // Handle drop-down menu items
      if (cmd.equals("Clear Approved"))
         clearApproved();
      else if (cmd.equals("Requeue"))
         requeueEntry();
      else if (cmd.equals("Edit AP"))
         viewAP();
      else if (cmd.equals("Assign Batch ID for All"))
         assignBatchID(true);
      else if (cmd.equals("Assign Batch ID for Unassigned"))
         assignBatchID(false);
      else if (cmd.equals("Update"))
      {
         // Pending batch assignments are offered for saving before reloading, and choosing Cancel
         // skips the reload entirely.
         if (windowCloseAllowed())
         {
            update();
         }
      }
      else
         super.actionPerformed(e);
   }

   /**
    * This allows bulk Batch ID assignment for unassigned 810 records or to all
    * 810 records in the batch
    * 
    * @param updateForAll true to assign to all rows with a payable, false to
    *           assign only to rows without a batch id
    */
   private void assignBatchID(boolean updateForAll)
   {
      InputField batchInp = new InputField("BatchID", null, -1, true);
      batchInp.setPreferredWidth(10);
      String batchID =
         EclipseOptionPane
            .showInputDialog("Batch ID", this, "Enter Batch Id", batchInp, "Batch Id").toString(1, 1);
      if (batchID.trim().isEmpty())
         return;
      for (int i = 0; i < queueTable.getRowCount(); i++)
      {
         // Rows are skipped when the Payable column is not visible or the row's payable is blank,
         // so only rows with a payable can receive a batch ID.
         int payCol = getColumnIndex(PAYABLE_COL);
         String payableId = "";
         EDynArray batchVal = new EDynArray();
         if (payCol > -1)
         {
            payableId = queueTable.getValueAt(i, payCol).toString();
            if (!payableId.trim().isEmpty())
            {
               if (updateForAll)
               {
                  // Both the stored ID and the shown text of model column 24 are set, and the pair
                  // is queued in the pending lists for saving later.
                  queueTable.setIDValueAt(batchID, i, BATCH_COL_IN_MODEL, false);
                  queueTable.setDisplayValueAt(batchID, i, BATCH_COL_IN_MODEL, false);
                  insertPayable(payableId, batchID);
               }
               else
               {
                  int batCol = getColumnIndex(BATCH_COL);
                  if (batCol > -1)
                  {
                     batchVal = new EDynArray(queueTable.getValueAt(i, batCol));
                     // In unassigned mode, only rows whose current batch value is empty are
                     // changed. For example, rows P1 (empty) and P2 (B7) given B9 change P1 only,
                     // leaving payables holding P1 and batchIds holding B9.
                     if (batchVal.get(1, 1, 1).equals(""))
                     {
                        queueTable.setIDValueAt(batchID, i, BATCH_COL_IN_MODEL, false);
                        queueTable.setDisplayValueAt(batchID, i, BATCH_COL_IN_MODEL, false);
                        insertPayable(payableId, batchID);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * If there are pending Batch ID assignments, this asks the user whether to
    * save them. Cancel keeps the window open; saving reports any error returned
    * by the update.
    * 
    * @see com.obnedor.ContentPane#windowCloseAllowed()
    */
   @Override
   public boolean windowCloseAllowed()
   {
      // A non-zero count of delimited entries in payables means there are unsaved assignments;
      // with none, closing or updating goes ahead silently.
      if (Tools.dcount(payables, '\u00fd') != 0)
      {
         int response = EclipseOptionPane.showSaveDialog("saveDialog", this);
         if (response == EclipseOptionPane.CANCEL_OPTION)
         {
            // Cancel keeps the window open and, from the Update command, stops the reload.
            return false;
         }
         else if (response == EclipseOptionPane.NO_OPTION)
         {
            // No discards the changes; the pending lists are left as they are until the next
            // update clears them.
            return true;
         }
         else
         {
            // Save the pending batch ID assignments
            String lockErr = saveBatchID(payables, batchIds);

            // A save error is shown, but the method still returns true, so the close or update
            // continues.
            if (!lockErr.equals(""))
            {
               EclipseOptionPane.showErrorMessage("batchUpdErr", this, lockErr);
            }
         }
      }
      return true;
   }

   /**
    * This updates the 810 records with the payables to be used for the batch id
    * 
    * @param payables
    * @param batchIds
    * @return the error message returned by the update, empty if none
    */
   private String saveBatchID(EDynArray payables, EDynArray batchIds)
   {
      EclipseSubroutine subr = new EclipseSubroutine("EDI.810.BATCH.UPDATE", 3);
      // Arguments 0 and 1 carry the parallel payable and batch ID lists; argument 2 returns the
      // error text, empty on success.
      subr.setArg(0, payables);
      subr.setArg(1, batchIds);
      try
      {
         subr.call();
      }
      catch (SessionException e)
      {
         // A failed call is printed and reported back as the error text.
         e.printStackTrace();
         // A session failure is printed and turned into a fixed message, so callers only ever see
         // error text.
         return "Error saving Batch IDs";
      }
      String lockErr = subr.getArg(2).toString();
      return lockErr;
   }

   @Override
   public void inputValueChanged(TableInputChangeEvent evt)
   {
      String newBatchId = evt.getNewID();
      String oldBatchId = evt.getOldID();
      int row = evt.getRow();
      int col = evt.getColumn();
      int payCol = getColumnIndex(PAYABLE_COL);

      if (payCol > -1)
      {
         String payableId = queueTable.getValueAt(row, payCol).toString();

         // Only edits to model column 24 that actually change the ID are recorded, keyed by the
         // row's payable.
         if (col == BATCH_COL_IN_MODEL && !newBatchId.equals(oldBatchId))
         {
            insertPayable(payableId, newBatchId);
         }
      }
   }

   /**
    * Adds the payable with its batch ID to the pending list. If the payable is
    * already listed, only its batch ID is replaced.
    * 
    * @param payableId
    * @param batchId
    */
   private void insertPayable(String payableId, String batchId)
   {
      // A positive position means the payable is already pending, so only its batch ID is
      // replaced. For example, with P1/B1 and P2/B2 pending, inserting P2/B5 makes batchIds B1,
      // B5.
      int pos = Tools.locate(payableId, payables, 1, 1);
      if (pos > 0)
      {
         batchIds.set(1, pos, batchId);
      }
      else
      {
         // A new payable and its batch ID are both set at position -1, keeping the two lists
         // aligned.
         payables.set(1, -1, payableId);
         batchIds.set(1, -1, batchId);
      }
   }

   /**
    * Clears the approved entries from the review queue.
    */
   public void clearApproved()
   {
      clear(queueIDs, 0, "", false, false, true);
   }

   public void viewAP()
   {
      // With no row selected, the method only beeps.
      int row = queueTable.getSelectedRow();

      if (row < 0)
      {
         Toolkit.getDefaultToolkit().beep();
         return;
      }
      String queueID = queueTable.getAdditionalData("Queue IDS", row).toString();
      String fileName = getFileName();
      // The AP ID is read from field 5 of the queue record named by the row's hidden queue ID, in
      // the file returned by getFileName.
      String apID = Tools.trim(Tools.readRecord(fileName, queueID, 5)).toString();
      if (apID != null && !apID.equals(""))
      {
         Tools.viewEditString(this, apID, false, true, false);
         // After the editor closes, field 30 of the LEDGER record is read again, so column 1 shows
         // the current approval state as Y or N.
         boolean approvedFlag = Tools.uniBoolean(Tools.readRecord("LEDGER", apID, 30));
         if (!approvedFlag)
         {
            queueTable.setIDValueAt("N", row, 1, false);
         }else{
            queueTable.setIDValueAt("Y", row, 1, false);
         }
      }
      else
      {
         Toolkit.getDefaultToolkit().beep();
      }
   }

   /**
    * Displays the requeue options (requeue now or schedule). Requeuing now
    * allows either the current line or a date range.
    */
   public void requeueEntry()
   {


      boolean reloadData = false;
      boolean reloadRow = false;

      // The row is captured before any dialog, and it is the row that gets replaced when a single
      // line is reloaded.
      int row = queueTable.getSelectedRow();
      EDynArray requeueOption =
         EclipseOptionPane.showInputDialog("requeueoption", this, "Requeue Option", new DataValidation(
            ",Requeue Now,Schedule"), 11);
      // A blank choice in the option dialog means nothing is run.
      if (!requeueOption.equals(1, 1, 1, ""))
      {
         String selectedOption = requeueOption.get(1).toString();

         try
         {
            // Prepare and run EDI.REVIEWQ.REQUEUE subroutine
            EclipseSubroutine subr = new EclipseSubroutine("EDI.REVIEWQ.REQUEUE", 9);
            subr.setArg(0, selectedOption);

            if (selectedOption.equals("Requeue Now"))
            {
               boolean[] returnData = requeueNow(subr);
               reloadData = returnData[0];
               reloadRow = returnData[1];
            }
            else
            {
               schedule();
            }

            // The subroutine is called for both options, with argument 0 naming the chosen option.
            subr.call();

            // Get information from subroutine
            String requeueMessage = subr.getArg(5);
            if (!requeueMessage.equals(""))
               EclipseOptionPane.showMessageDialog("Requeue Message", this, requeueMessage);

            // A date-range requeue reloads all transaction data.
            if (reloadData)
               getTransactionData();

            if (reloadRow)
            {
               String tableData = subr.getArg(7);
               String msgData = subr.getArg(8);

               // Verify that data should be set
               if (!tableData.equals(""))
               {
                  EDynArray currentData = queueTable.getData();
                  // Table data rows are 1-based, so the 0-based table row is shifted by one; an
                  // empty result leaves the row unchanged.
                  currentData.set(row + 1, tableData);
                  queueTable.setData(currentData);
                  queueTable.setAdditionalData("Message Data", msgData, row);
               }
            }
         }
         catch (Exception e)
         {
            String msg = "Error requeueing data";
            // The error dialog collects extra details from the user, which are logged together
            // with the exception.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
         }
      }
   }

   private boolean[] requeueNow(EclipseSubroutine subr)
   {
      // Holds two flags: element 0 asks for a full reload and element 1 for a single-row reload.
      // Both stay false when a dialog is left blank.
      boolean[] returnData = { false, false };
      EDynArray requeueType =
         EclipseOptionPane.showInputDialog("requeuetype", this, "Current Line or Date Range", new DataValidation(
            ",Current Line,Date Range"), 12);

      if (!requeueType.equals(1, 1, 1, ""))
      {
         String selectedRequeueType = requeueType.get(1).toString();
         subr.setArg(1, selectedRequeueType);

         if (selectedRequeueType.equals("Date Range"))
         {
            // Display input dialog
            JLabel[] labels = new JLabel[2];
            labels[0] = new JLabel("Start Date");
            labels[1] = new JLabel("End Date");

            DateInput[] inputs = new DateInput[2];
            inputs[0] = new DateInput("STARTDATE");
            inputs[0].setPreferredWidth(10);
            inputs[1] = new DateInput("ENDDATE");
            inputs[1].setPreferredWidth(10);

            EDynArray dateRange =
               EclipseOptionPane.showInputDialog("daterange", this, labels, inputs, super.getTitle());

            // Set return array
            if (!dateRange.equals(1, 1, 1, ""))
            {
               // Get input values
               String startDate = dateRange.get(1).toString();
               String endDate = dateRange.get(2).toString();
               // Positions 3 and 4 of the selection data take the chosen dates, and positions 5,
               // 11 and 13 are cleared before the selection is passed as argument 4 with the
               // branch selection as argument 3.
               selectionData.set(3, startDate);
               selectionData.set(4, endDate);
               selectionData.set(5, "");
               selectionData.set(11, "");
               selectionData.set(13, "");
               subr.setArg(3, branchSelection);
               subr.setArg(4, selectionData);
               returnData[0] = true;
            }
         }
         else
         {
            // For Current Line, the selected row's hidden queue ID is passed as argument 2.
            String selectedQueueID =
               queueTable.getAdditionalData("Queue IDS", queueTable.getSelectedRow()).toString();
            subr.setArg(2, selectedQueueID);
            returnData[1] = true;
         }
      }

      return returnData;
   }


   private void schedule()
   {
      EDynArray data = new EDynArray();
      // The scheduler is opened modally with the job title as value 1,1; its return value becomes
      // the schedule used by runPhantom.
      data.set(1, 1, "EDI 810 Requeue");
      ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
      EclipseWindowController.showDialog(this, rps, true);
      runPhantom(new EDynArray(rps.getReturnValue()));
   }

   /**
    * Starts the EDI.PH.810.REQUEUE phantom with the given schedule.
    * 
    * @param schedule
    */
   private void runPhantom(EDynArray schedule)
   {
      String purgeTitle = "EDI 810 Requeue";
      ReportOptions rptOpts = new ReportOptions(this, purgeTitle);
      rptOpts.setSchedule(schedule);
      // Starts the EDI.PH.810.REQUEUE phantom using report options that carry the schedule from
      // the scheduler dialog.
      PhantomExecute.startReport(this, 3, purgeTitle, "EDI.PH.810.REQUEUE", null, rptOpts, null, null);
   }


   /**
    * Created in createEditMenu, and switched on or off together by enableOrDisableBatchIDMenus.
    */
   EMenuItem batchIdForUnassigned;
   EMenuItem batchIdForAll;
}
