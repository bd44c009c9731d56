/*
 * Shows a cross-dock print confirmation queue for one purchase order ledger and generation. When
 * the window opens, it calls XDOCK.INIT, keeps the returned order array and branch values, and
 * fills a nine-column table with one row per order and then one placeholder row per pending
 * transfer. The Print checkbox writes back into position (row + 1, 4) of the kept order array.
 * Printing sends that array to XDOCK.PROCESS.PRINT, shows the returned messages, ships the
 * returned transfers, prints the returned reports and reloads the table. Closing warns once if any
 * order is still flagged.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.util.twoWayCommunication.ActionDisplayListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JLabel;

public class CrossDockConfirmationQueue
   extends ContentPane
   implements ActionListener, TableInputChangeListener, EditabilityVerifier
{

   /**
    * Serial version ID.
    */
   private static final long serialVersionUID = 2772441943785326888L;

   /**
    * If a checkbox in the table is checked, this will be the IDValue.
    */
   private static final String HOST_TRUE = "1";

   // Parameter keys.
   protected static final String PO_NBR = "PONbr";
   /**
    * Keys of the parameter map that viewTransferQueue builds for CrossDockTransferQueue.
    */
   protected static final String GEN_ID = "GenID";
   protected static final String STOCK_FROM_BRANCH = "StockFromBranch";
   protected static final String TO_BRANCH = "ToBranch";
   protected static final String TO_PNS = "ToPNS";

   private EclipseTable queueTable;
   private Ledger ledger;
   /**
    * Generation number sent as an argument to both subroutines and passed to the transfer queue.
    */
   private int initalGen;

   /**
    * Will be arg2 of the XDOCK.INIT subroutine.
    */
   private EDynArray orders;

   /**
    * Will be arg6 of the XDOCK.INIT subroutine.
    */
   private String stockFromBranch;

   /**
    * Will be arg5 of the XDOCK.INIT subroutine.
    */
   private String toBranch;

   /**
    * Will be arg4 of the XDOCK.INIT subroutine.
    */
   private String toPNS;

   
   /**
    * Only stores its inputs. The table is built in initContent and loaded in frameOpened, and
    * setCrossDockData clears queueTable, so initContent must run before any load.
    */
   public CrossDockConfirmationQueue(Ledger ledger, int gen)
   {
      super("Cross Dock Printing Confirmation Queue");
      this.ledger = ledger;
      this.initalGen = gen;
   }

   
   public void initContent()
   {
      this.setLayout(new BorderLayout());
      
      InputPanel panel = new InputPanel();
      panel.add("Purchase Order:", new JLabel(this.ledger.getID()));
      this.add(panel, BorderLayout.NORTH);
      
      // The table is created here empty and only filled by setCrossDockData.
      this.queueTable = this.getQueueTable();
      this.add(this.queueTable.getScrollContainer(), BorderLayout.CENTER);
      
      return;
   }


   public void frameOpened(EclipseFrameEvent evt)
   {
      this.setCrossDockData(this.ledger);
   }


   public boolean hasExternalMenus()
   {
      return(true);
   }


   /**
    * Menu items fire their label text as the action command, so each label must match a branch in
    * actionPerformed.
    */
   public Component[] getExternalMenus()
   {
      EMenu[] menus = new EMenu[3];
      
      menus[0] = new EMenu("File", 'F');
      menus[0].setParentPane(this);
      menus[0].addExitItem(this);
      
      menus[1] = new EMenu("Edit", 'E');
      menus[1].addItem("Set All", 'A', KeyEvent.VK_A, this);
      menus[1].addItem("Print Tickets", 'P', KeyEvent.VK_P, this);
      menus[1].addItem("Transfer Queue", 'T', KeyEvent.VK_T, this);
      
      menus[2] = new EMenu("View", 'V');
      menus[2].setParentPane(this);
      menus[2].addItem("View Order", 'O', KeyEvent.VK_0, this);
      
      return(menus);
   }
   
   
   private EclipseTable getQueueTable()
   {
      EclipseTableColumn[] columns = this.createTableColumns();
      EclipseTable table = new EclipseTable(columns, false, true);
      // The popup item fires the same "View Order" command as the View menu item.
      table.addPopupItem("View Order", this, true);
      table.addTableInputChangeListener(this);
      table.setEditabilityVerifier(this);
      return(table);
   }
   
   
   private EclipseTableColumn[] createTableColumns()
   {
      // Other methods use fixed column indexes: 0 for the order number, 2 for the ship branch ID
      // and 8 for the Print checkbox. Reordering these columns breaks those reads.
      int colCount = 9;
      EclipseTableColumn[] cols = new EclipseTableColumn[colCount];
      cols[0] = TableColumnFactory.createReadOnlyColumn("Order Number", false, 15);
      cols[1] = TableColumnFactory.createReadOnlyColumn("Status", false, 25);
      cols[2] = TableColumnFactory.createReadOnlyColumn("Ship Branch", false);
      cols[3] = TableColumnFactory.createReadOnlyColumn("Ship Date", false);
      cols[4] = TableColumnFactory.createReadOnlyColumn("Customer", false, 35);
      cols[5] = TableColumnFactory.createReadOnlyColumn("Ship Via", false);
      cols[6] = TableColumnFactory.createReadOnlyColumn("Line Print", false);
      cols[7] = TableColumnFactory.createReadOnlyColumn("Line Receive", false);
      cols[8] = TableColumnFactory.createCheckBoxColumn("Print", true, 5);
      
      return(cols);
   }


   public void actionPerformed(ActionEvent evt)
   {
      String cmd = evt.getActionCommand();

      // Commands that match no branch are ignored.
      if (cmd.equals("Exit"))
      {
         this.closeWindow();
      }
      else if (cmd.equals("View Order"))
      {
         this.viewOrder(true);
      }
      else if (cmd.equals("Set All"))
      {
         this.setAll();
      }
      else if (cmd.equals("Print Tickets"))
      {
         this.printTickets();
      }
      else if (cmd.equals("Transfer Queue"))
      {
         this.viewTransferQueue();
      }

      return;
   }


   private void setCrossDockData(Ledger ledger)
   {
      // Clearing first means a failed call or an empty result leaves no stale rows from an earlier
      // load.
      this.queueTable.clearTable();
      
      try
      {
         // The subroutine has eight arguments. Arguments 0 and 1 are inputs, and arguments 2 to 7
         // are outputs read after the call.
         EclipseSubroutine subr = new EclipseSubroutine("XDOCK.INIT", 8);
         subr.setArg(0, ledger.getID());
         subr.setArg(1, this.initalGen);
         subr.call();

         // Populate internals.
         this.orders             = new EDynArray(subr.getArg(2));
         this.stockFromBranch    = subr.getArg(6);
         this.toBranch           = subr.getArg(5);
         this.toPNS              = subr.getArg(4);
         String errorMessage     = subr.getArg(7);
         
         // The error message is only shown, and loading continues with whatever was returned.
         if (!(errorMessage.equals("")))
         {
            EclipseOptionPane.showErrorMessage("xdock.init", this, errorMessage);
         }
         
         // Build model to populate table.
         EDynArray newTableData = new EDynArray();
         int count = orders.dcount();
         
         // With no orders, the table stays cleared and pending transfers are not listed, but the
         // branch fields and orders are still replaced.
         if (count == 0)
         {
            EclipseOptionPane.showMessageDialog("NoOrderFound", this, "No Orders Found.");
         }
         else
         {
            int rowCounter = 1;
            for (int i = 1; i <= count; i++)
            {
               // Rows are added in the same order as orders, so table row r (zero-based) matches
               // order r + 1. inputValueChanged and windowCloseAllowed depend on this.
               EDynArray ordLine = orders.raise(i, 1);
               
               newTableData.set(rowCounter, 1, ordLine.get(1)); // Order Number
               newTableData.set(rowCounter, 2, ordLine.get(8)); // Status
               newTableData.set(rowCounter, 3, ordLine.get(6)); // Ship Branch
               // The ship date is converted from the host date format before display.
               String shipDate = ToolsDateTime.convertEclipseDate(ordLine.get(9));
               newTableData.set(rowCounter, 4, shipDate); // Ship Date
               
               newTableData.set(rowCounter, 5, ordLine.get(11)); // Customer
               newTableData.set(rowCounter, 6, ordLine.get(10)); // Ship Via
               newTableData.set(rowCounter, 7, ordLine.get(2));  // Line Print
               newTableData.set(rowCounter, 8, ordLine.get(3));  // Line Receive
               newTableData.set(rowCounter, 9, ordLine.get(4));  // Print Confirmation
               
               rowCounter++;
            }
            
            //Add Transfers that are pending.
            EDynArray transferOrders = new EDynArray(subr.getArg(3));
            // Each value in the first attribute is one pending transfer branch. For example, 3
            // orders and 2 transfers give order rows 1 to 3 and placeholder rows 4 and 5 marked
            // "*****". verifyEditability uses that mark to lock them.
            count = transferOrders.dcount(1);
            
            for (int i = 1; i <= count; i++)
            {
               newTableData.set(rowCounter, 1, "*****");
               newTableData.set(rowCounter, 5, "Transfer to Brnch " + transferOrders.get(1, i));
               newTableData.set(rowCounter, 9, 0); // Print Confirmation
               
               rowCounter++;
            }
            
            // setData is reached only when at least one order came back.
            this.queueTable.setData(newTableData, true);
         }
      }
      catch (Exception e)
      {
         // Any exception from the call or from building rows is shown in the error dialog and
         // logged. The table keeps whatever state it had after clearing.
         String msg = "Error retrieving data for Cross Dock Confiratmation Queue";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
      }
      
      return;
   }


   private void viewOrder(boolean viewOnly)
   {
      // A negative row means nothing is selected.
      int row = this.queueTable.getSelectedRow();
      if (row < 0)
      {
         EclipseOptionPane.showErrorMessage("viewOrder1", this, "Please select a row.");
         return;
      }

      // Column 0 holds the order number. On a transfer placeholder row, this is the text "*****".
      String orderNumber = this.queueTable.getDisplayValueAt(row, 0);
      Tools.viewEditString(this, orderNumber, viewOnly);
      return;
   }


   private void setAll()
   {
      int row = this.queueTable.getSelectedRow();
      if (row < 0)
      {
         EclipseOptionPane.showErrorMessage("setAll", this, "Please select a row.");
         return;
      }

      // The selected row's Print value is copied down the table. For example, if the selected row
      // is checked ("1"), every printable row is set to "1".
      String printOption = this.queueTable.getIDValueAt(row, 8);
      int rowCount = this.queueTable.getRowCount();
      
      for (int i = 0; i < rowCount; i++)
      {
         // Rows for another ship branch are skipped, which is the same rule the checkbox edit
         // enforces.
         if (this.isRowPrintable(i))
         {
            this.queueTable.setIDValueAt(printOption, i, 8, true);
         }
      }
      
      return;
   }


   public boolean windowCloseAllowed()
   {
      // Each table row index i is checked against the flag at (i + 1, 4) in orders. The first
      // flagged order triggers one prompt, and the loop then breaks.
      int rowCount = this.queueTable.getRowCount();
      
      for (int i = 0; i < rowCount; i++)
      {
         if (this.orders.get(i + 1, 4).equals(HOST_TRUE))
         {
            String msg = "You have selected orders to print. "
            + "Do you want exit without printing?";
            
            String[] buttons = {"Exit", "Print then exit"};
            char[] mnemonics = {'E', 'P'};
            int choice =
               EclipseOptionPane.showOptionDialog("Confirm Exit", this, msg, "Confirm Exit", EclipseOptionPane.QUESTION_MESSAGE,
                     buttons, mnemonics, 0);

            // Choice 1 is "Print then exit". Either choice falls through to returning true, so
            // closing is never blocked.
            if (choice == 1)
            {
               this.printTickets();
            }
            
            break;
         }
      }
      
      return(true);
   }
   
   
   private void viewTransferQueue()
   {
      // CrossDockTransferQueue reads these values through the protected key constants.
      HashMap<String, String> map = new HashMap<String, String>();
      map.put(CrossDockConfirmationQueue.STOCK_FROM_BRANCH, this.stockFromBranch);
      map.put(CrossDockConfirmationQueue.PO_NBR, this.ledger.getID());
      map.put(CrossDockConfirmationQueue.GEN_ID, Integer.toString(this.initalGen));
      map.put(CrossDockConfirmationQueue.TO_BRANCH, this.toBranch);
      map.put(CrossDockConfirmationQueue.TO_PNS, this.toPNS);

      EclipseWindowController.showDialog(this, new CrossDockTransferQueue("Cross Dock Suggested Transfer Queue", map), true);
      // The table reloads after showDialog returns, so it reflects any changes made in the
      // transfer queue.
      this.setCrossDockData(this.ledger);
      
      return;
   }


   /**
    * Runs the print process, displays any messages that were returned, ships the
    * returned transfers and prints the returned reports.
    */
   private void printTickets()
   {
      // There are seven arguments. Arguments 0 to 3 are inputs, with orders carrying the Print
      // flags set in the table. The outputs are argument 4 (transfers), 5 (messages) and 6 (print
      // jobs).
      EclipseSubroutine subr = new EclipseSubroutine("XDOCK.PROCESS.PRINT", 7);
      subr.setArg(0, this.ledger.getID());
      subr.setArg(1, this.initalGen);
      subr.setArg(2, this.orders);
      subr.setArg(3, this.stockFromBranch);
      
      ActionDisplayListener listener = new ActionDisplayListener(this);
      subr.setUvSubroutineListener(listener);
      
      try
      {
         subr.call();
      }
      catch (Exception e)
      {
         // A failed call is only logged, and the output arguments are still read and processed
         // below.
         String msg = "Error calling XDOCK.PROCESS.PRINT";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);         
      }
      
      // Show any messages.
      EDynArray messages = new EDynArray(subr.getArg(5));
      int count = messages.dcount();
      // The message list is read from index 1 up to the count it reports.
      for (int i = 1; i <= count; i++)
      {
         EclipseOptionPane.showMessageDialog("XDOCK.PRINT.MSG", this, messages.get(i).toString());
      }
      
      // Process Transfers.
      EDynArray xferToProcess = new EDynArray(subr.getArg(4));
      count = xferToProcess.dcount();
      for (int i = 1; i <= count; i++)
      {
         // Each entry holds an order ID and a generation separated by a dot. For example, "X.2"
         // gives oid "X" and currentgen 2, converted with Tools.uniInt.
         String oid = xferToProcess.toString(i);
         int currentgen = Tools.uniInt(Tools.field(oid, ".", 2));
         oid = Tools.field(oid, ".", 1);
         
         CrossDockTransferQueue.shipTransfer(this, oid, currentgen);
      }
      
      // Print reports.
      EDynArray printInfo = new EDynArray(subr.getArg(6));
      // Each value index i across attributes 1 to 4 describes one job: job ID, location, document
      // and description. The count comes from attribute 1.
      count = printInfo.dcount(1);
      for (int i = 1; i <= count; i++)
      {
         String jobID = printInfo.toString(1, i);
         String location = printInfo.toString(2, i);
         String document = printInfo.toString(3, i);
         String desc = printInfo.toString(4, i);

         ReportPrintJob job = new ReportPrintJob(jobID);
         job.setDeleteDocument("1");
         
         // The printer selection result is dot-separated: the first field is the printer ID and
         // the second is the tray.
         String result =
            ReportPrintJob.selectSystemPrinter(this, document, location, false, false, -1, false, desc);
         job.setPrinterID(Tools.field(result, ".", 1));
         job.setTray(Tools.field(result, ".", 2));

         job.print(this);
      }
      
      // Reloading replaces orders with fresh host data, so local Print flags are discarded after
      // printing.
      this.setCrossDockData(this.ledger);
      return;
   }
   
   
   public void inputValueChanged(TableInputChangeEvent evt)
   {
      int row = evt.getRow();
      int col = evt.getColumn();

      // Only edits in the Print checkbox column are handled.
      if (col == 8)
      {
         String printFlag = this.queueTable.getIDValueAt(row, 8);

         // A non-printable row has its checkbox reset to 0 with false as the last argument, and
         // orders is left unchanged.
         if (!(this.isRowPrintable(row)))
         {
            String orderNumber = this.queueTable.getDisplayValueAt(row, 0);
            EclipseOptionPane.showErrorMessage("DifferentShipError", this, "You cannot print order " + orderNumber
                  + ".  It is for a different Ship Branch.  Please use the Cross Dock Suggested Transfer Queue.");
            this.queueTable.setIDValueAt(0, row, 8, false);
            return;
         }
         
         // The flag is mirrored into orders as "1" or 0. printTickets sends that value, and
         // windowCloseAllowed reads it.
         if (printFlag.equals(HOST_TRUE))
         {
            this.orders.set(row + 1, 4, HOST_TRUE); 
         }
         else
         {
            this.orders.set(row + 1, 4, 0);
         }
      }
      
      return;
   }


   /**
    * A row is printable if its order number contains "XFER" or its ship branch ID equals
    * stockFromBranch. For example, order "12345" shipping from "B" with stockFromBranch "A" gives
    * false, while any order number containing "XFER" gives true. The branch check uses the ID
    * value, not the displayed text.
    */
   private boolean isRowPrintable(int row)
   {
      String orderNumber = this.queueTable.getDisplayValueAt(row, 0);
      String stockBranch = this.queueTable.getIDValueAt(row, 2);

      if (!(orderNumber.contains("XFER"))
            && !(stockBranch.equals(this.stockFromBranch)))
      {
         return(false);
      }
      
      return(true);
   }
   
   
   /**
    * Only the transfer placeholder rows, marked "*****", are refused here. Every other cell is
    * allowed, and its editability then depends on the column definitions.
    */
   public boolean verifyEditability(int row, int col)
   {
      if (this.queueTable.getDisplayValueAt(row, 0).equals("*****"))
      {
         return(false);
      }
      
      return(true);
   }
   
   
   // Constants
   private static final String CLASS_NAME =
      CrossDockConfirmationQueue.class.getName();
   /**
    * LOGGER is initialised from CLASS_NAME, so it must stay below it in this static declaration
    * order.
    */
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
