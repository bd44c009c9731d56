/*
 * Lets a user filter the inbound 845 contract queue, list its entries in a table and act on the
 * checked or selected rows through host subroutines. initContent builds the filter panel, the
 * table and the search dialog, and must run before frameOpened or any update, since those use all
 * three. update hands updateImpl to the thread pool, which clears the table and starts a search
 * with the filter values from buildFilterData. Each result arrives in itemFound, which adds a row
 * and stores its queue ID and loaded customer as additional row data, and searchEnded then turns
 * the menus on. Menu and popup commands reach actionPerformed by their label text; process, delete
 * and requeue act on rows whose checkbox ID is "1", and customer or branch edits are sent to the
 * host and rolled back if the host rejects them.
 */
package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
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
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * EDI845ReviewQueue - Displays the 845 Contract Queue open display
 */
public class EDI845ReviewQueue extends ContentPane
    implements ActionListener, SearchListener, TableInputChangeListener, EditabilityVerifier
{ 
   /**
    * Filter inputs. buildFilterData reads them in a fixed order and initParam fills them in that
    * same order from the widget parameters.
    */
   protected BranchInputField   branchField;
   protected InputField         vendorField;
   protected InputField         userField;
   protected InputField         startDate;
   protected InputField         endDate;
   protected InputField         statusField;
   protected InputField         contractNumberField;
   protected EButton            updateButton;
   protected JPanel             inputFieldPanel;
   protected EclipseTable       table;
   protected DefaultViewManager viewManager;
   /**
    * Built on first use by getExternalMenus and null until then, which setMenusEnabled allows for.
    */
   private   EMenu[]            menus;
   /**
    * Created in initContent. It runs the queue search and calls back itemFound for each result and
    * searchEnded at the end.
    */
   private   SearchItemDialog   search_dialog;
   /**
    * Optional startup values. When non-null, frameOpened copies them into the filters and loads
    * the queue at once.
    */
   private   WidgetParameters   param;

   protected EDynArray queueIDs;
   private static final String CLASS_NAME = EDI845ReviewQueue.class.getName();
   private static final Logger LOGGER     = Logger.getLogger(CLASS_NAME);

    /**
     * Keys for per-row additional data kept beside the visible cells. QUEUE_IDS holds the entry
     * identifier that every host call sends, and ORIGINAL_CUSTOMER holds the customer as loaded,
     * which decides whether the customer cell may be edited.
     */
    protected final static String QUEUE_IDS       = "Queue IDS";
   protected final static String MESSAGE_DATA = "Message Data";
   protected final static String STATUS_INFO  = "Status Info";
   protected final static String ORIGINAL_CUSTOMER = "Original Customer";
   
   /**
    * Static lookup from queue type codes to descriptions, filled once by the static block when the
    * class loads. Entries wrapped in <html> show as several lines in Swing components that render
    * HTML.
    */
   private static Hashtable<String, String> codeDescTable = new Hashtable<>();
   static 
   {
      codeDescTable.put("00","New Contract");
      codeDescTable.put("04","<html>Change to existing contract.The system finds the existing<br>matrix cell and expires it, and then creates a new matrix<br>with the new data from the 845.</html>");
      codeDescTable.put("30","Renewal of existing contract");
      codeDescTable.put("56","Expiration of existing contract");
      codeDescTable.put("R","A new contract that needs to be reviewed before doing an update");
      codeDescTable.put("U","<html>You have run an update and these are the contract detail line<br>items that did not create new sell matrix cells. Select <b> View >Contract Detail </b> <br>to review these line items. When all items<br>on a contract are updated, the system removes the contract<br>from the queue.</html>");
      codeDescTable.put("N","<html>Inbound 845 did not match an existing customer contract record.<br>Resolve this situation before processing any contract details. See<br>help for details</html>");     
   }
   
   /**
    * EDI845ReviewQueue constructor.
    * @param param <code>WidgetParameters</code> variables for default values
    */
   public EDI845ReviewQueue(WidgetParameters param)
   {
      super();
      // Stored for frameOpened. A non-null value makes the pane fill its filters and search as
      // soon as it opens.
      this.param = param;
   }
   
    /**
     * Leaves param null, so frameOpened shows empty filters and runs no search.
     */
    public EDI845ReviewQueue(){super();};   
   /**
    * Init the content of the window.
    */
   public void initContent()
   {
      // The panel and the table must exist before the layout adds them and before the search
      // dialog is bound to the table below.
      createInputPanel();
      createTable();

      setLayout(new BorderLayout());
      add(inputFieldPanel, BorderLayout.NORTH);
      add(table.getScrollContainer(), BorderLayout.CENTER);
      setPreferredSize(new Dimension(950, 400));

      search_dialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 2500);
      // Registering this pane is what routes search results into itemFound and completion into
      // searchEnded.
      search_dialog.addSearchListener(this);
      search_dialog.enableUDBackloading(table);
      // From here on, verifyEditability decides which cells accept input.
      table.setEditabilityVerifier(this);
   }
   
   /**
    * Called when the frame opens; loads the queue right away when parameters were passed in.
    */
   public void frameOpened(EclipseFrameEvent e)
   {
      if (search_dialog != null) search_dialog.setPreferedSearchLength(this, false);
      
      // Menus stay disabled until a search returns at least one row, and searchEnded turns them
      // back on.
      setMenusEnabled(false);
      if (param != null)
      {
         // initParam must run before update, because buildFilterData reads the filter fields that
         // initParam fills.
         initParam();
         update();
         updateButton.setEnabled(true);
      }
   }
   
   protected void initParam()
   {
      branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
      branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
      vendorField.setID(param.getNonNullParamValue("vendor"));
      userField.setID(param.getNonNullParamValue("user"));
      startDate.setID(param.getNonNullParamValue("startDate"));
      endDate.setID(param.getNonNullParamValue("endDate")); 
      statusField.setID(param.getNonNullParamValue("status"));
      contractNumberField.setID(param.getNonNullParamValue("contract"));     
   }

   public boolean hasExternalMenus()
   {
      return true;
   }     

   public Component[] getExternalMenus()
   {
      // Built once and cached, so every later request returns the same menu objects.
      if (menus == null) createMenus();

      return menus;
   }

   /**
    * Column numbers follow createTable: 0 is the checkbox, 4 the customer and 6 the branch. For
    * example, a row loaded with a blank customer has ORIGINAL_CUSTOMER "" and its customer cell is
    * editable, while a row loaded with a customer stays locked.
    */
   public boolean verifyEditability(int row, int col)
   {                         
      switch(col)
      {
         case 0 :    //make the checkbox editable
         case 6 :    //branch
            return true;
         case 4 :    //customer depends on if the original one has a value
            // Tests the customer captured by itemFound at load time, not the current cell. A
            // customer typed in after loading therefore leaves the cell editable.
            if (table.getAdditionalData(ORIGINAL_CUSTOMER, row).equals(""))
               return true;
            else
               return false;           
         default:
            return false;
      }
      
   }

   /**
    * Only customer (column 4) and branch (column 6) edits reach the host; action 1 or 2 tells the
    * subroutine which one changed. The call always sends both current values: argument 0 is the
    * queue ID, 1 the customer ID, 2 the branch display text and 3 the action, and argument 4
    * returns any error text.
    */
   public void inputValueChanged(TableInputChangeEvent e)
   {
      int row = e.getRow();
      int col = e.getColumn();
      
      int action;
      String msg;

      switch(col)
      {               
         case 4 : //customer
            action = 1;
            msg = "customer";
            break;
         case 6 : //branch
            action = 2;
            msg = "branch";
            // An "ALL" branch is shown as "DFLT" before the call, so argument 2 then carries
            // "DFLT".
            if (e.getNewDisplayString().equals("ALL"))
               table.setDisplayValueAt("DFLT", row, col, false);
            break;
         default:
            return;
      }
      
      // Taken from the event before the call so that a rejected change can be put back.
      String oldID = e.getOldID();
      String oldDisplay = e.getOldDisplayString();

      EclipseSubroutine subr = new EclipseSubroutine("EDI.845.CHANGE.CUS.BR", 5);
      subr.setArg(0, table.getAdditionalData(QUEUE_IDS, row));
      subr.setArg(1, table.getIDValueAt(row, 4));
      subr.setArg(2, table.getDisplayValueAt(row, 6));
      subr.setArg(3, action);
      
      boolean failed = false;
      
      try
      {
         subr.call();
         
         String errorMsg = subr.getArg(4);
         
         // Non-empty text in argument 4 means the host refused the change.
         if (!"".equals(errorMsg))
         {
            EclipseOptionPane.showErrorMessage("errormessage", this, errorMsg);
            failed = true;
         }
      } catch (SessionException excpt)
        {
            EclipseOptionPane.showErrorMessage("", this, "Error updating " + msg + ".", getTitle() +  " Error");
            failed = true;
      }
      
      // On a refusal or a session error, both the ID and the display text of the edited cell
      // return to their old values.
      if (failed)
      {
         table.setIDValueAt(oldID, row, col, false);
         table.setDisplayValueAt(oldDisplay, row, col, false);               
      }
      
     
   }
   
   /**
    * Dispatches on the item text. Labels added in createMenus and createTable must match these
    * strings exactly, or their items do nothing.
    */
   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();

      if (cmd.equals("Exit"))
      {
         closeWindow();
      } else if (cmd.equals("Update"))
      {
         update();
      } else if (cmd.equals("Archive Detail"))
      {
         viewArchiveDetail();
      } else if (cmd.equals("Contract Detail"))
      {
         viewContractDetail();
      } else if (cmd.equals("Process"))
      {
         processContracts();
      } else if (cmd.equals("Requeue"))
      {
         requeueEntry();
      } else if (cmd.equals("Delete"))
      {
         deleteContracts();
      } else if (cmd.equals("EDI Additional Document Information"))
      {
         additionalDocInfo();
      }
   }
   
   public void additionalDocInfo()
   {
      // Reads the selected row. Field 1 of the '~'-delimited queue ID is passed on as the vendor
      // ID, and column 3 supplies the vendor name.
      int row = table.getSelectedRow();
      String contractID = table.getAdditionalData(QUEUE_IDS, row).toString();
      String vendorID = Tools.field(contractID, '~', 1).toString();
      String vendorName = table.getDisplayValueAt(row, 3).toString();
      
      EDIAddlDocInfo845Inbound addlDocInfo = new EDIAddlDocInfo845Inbound(vendorID, vendorName, Boolean.FALSE, Boolean.FALSE);
      
      EclipseWindowController.showDialog(this, addlDocInfo, true);
   }
   
     
   private void processContracts()
   {  
         // Runs the Runnable from getUpdateRunnable under a processing dialog with a wait message.
         EclipseOptionPane.showProcessingDialog("updateContract", this, "Updating Contract(s), please wait...", "Update Contract",  getUpdateRunnable());
   }      
       
   
   /**
    * Will display the if to requeue all items or just the remaining items and proceed with the operation.
    **/    
   public void requeueEntry()
   {
      // The choices are blank, All and Remaining, and the field starts at All.
      InputField remainingItems = new InputField("RemainingItems", new DataValidation(",All,Remaining"), -1, true);
      remainingItems.setValue("All");
      EDynArray requeueResult = EclipseOptionPane.showInputDialog("RequeueEntry", this, "All or Remaining Items", remainingItems, "Requeue Entry", true);   
      
      // An empty first value in the dialog result ends here without requeueing anything.
      if (!requeueResult.equals(1,1,1,""))
      {
         EDynArray requeueIDs = new EDynArray();
         int rowCt = table.getRowCount();
         
         for (int row = 0; row < rowCt; row++)
         {
            // A checked row has "1" as the ID of its checkbox column, and only those rows are
            // requeued.
            if (table.getIDValueAt(row, 0).toString().equals("1"))
            {
               requeueIDs.append( table.getAdditionalData(QUEUE_IDS, row) );
            }
         }
         if (!requeueIDs.equals(""))
            doRequeue(requeueIDs, requeueResult);         
      }      
   }
   
   /**
    * Sends every collected ID in a single host call, with argument 1 holding the All or Remaining
    * choice. Argument 2 returns the count that was processed and argument 3 any error text. Even
    * after an error, the count message is shown and the queue is reloaded. For example, three
    * checked rows give a dcount of 3 and still only one call.
    */
   private void doRequeue(EDynArray requeueIDs, EDynArray requeueResults)
   {
      int requeueCount = requeueIDs.dcount();
      
      if(requeueCount > 0)
      {
         try
         {
            EclipseSubroutine subr = new EclipseSubroutine("EDI.845.REQUEUE.CONTRACTS", 4);
            subr.setArg(0, requeueIDs);
            subr.setArg(1, requeueResults.get(1));
            subr.call();

            String requeuedCount = subr.getArg(2);
            String errorMsg = subr.getArg(3);
            if(!"".equals(errorMsg))
            {
              EclipseOptionPane.showErrorMessage("errormessage", this, errorMsg);
            }
            String requeueMessage = "Processing Finished for " + requeuedCount + " Item(s) ";
            EclipseOptionPane.showMessageDialog("Requeue Message", this, requeueMessage);  
            
            update();
         }
         catch(Exception e)
         {
            String msg = "Error requeueing Contracts";
            // Any exception is shown through ErrorLogDialog, and the text it returns is logged
            // with the exception.
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
         }
      }
      else
      {
         String requeueMessage = "No Items Found to Requeue";
         EclipseOptionPane.showMessageDialog("Requeue Message", this, requeueMessage); 
      }
   }
   
   private void deleteContracts()
   {
      // Asks once for all checked rows. Only a YES answer starts deletion through
      // getDeleteRunnable.
      int op = EclipseOptionPane.showConfirmDialog("actionPerformed", this, "Are you sure you want to delete this contract(s)?",
                                             getTitle(), EclipseOptionPane.YES_NO_OPTION);

      if(op == EclipseOptionPane.YES_OPTION)
      {
         EclipseOptionPane.showProcessingDialog("deleteContract", this, "Deleting Items, please wait...", "Delete Contract",  getDeleteRunnable());
      }
      // A reload is requested whatever the answer was.
      update();
   }

   /**
    * Returns at once. The search runs on a pool thread and its rows arrive later through
    * itemFound.
    */
   private void update()
   {
      Runnable r = new Runnable()
      {
         public void run()
         {
            updateImpl();
         }
      };
      ApplicationThreadPool.submit(r);
   }

   private void updateImpl()
   {
      // Clearing the rows and setting an empty sort descriptor shows results in search order. A
      // saved sort, if the table has one, is applied again afterwards.
      table.clearTable();
      ((EclipseTableHeader)table.getTableHeader()).setSort(new TableSortDescriptor());

      // The same filter array is passed to both the select routine and the filter routine.
      search_dialog.startSearch("QUEUE.SELECT.845RQ", buildFilterData(), "QUEUE.FILTER.845RQ", buildFilterData(), "", "");

      if(table.hasSavedSort())
         table.setSavedTableSort();
   }

   public void itemFound(Object source, String id, String data)
   {
      // Taken before addRow, so it is the index of the row about to be added; with five rows
      // already present, the new row is 5.
      int row = table.getRowCount();
      
      // Attribute 1 of id, raised one level, becomes the row's cells. Attribute 2, raised two
      // levels, becomes the queue ID.
      EDynArray allData = new EDynArray(id);
      EDynArray tableData = allData.get(1,1).raise(1);
      String queueID = allData.get(1,2).raise(2).toString();

      table.addRow(tableData);

      // The fifth field of the row data is the customer cell, column 4. It is saved so that
      // verifyEditability can check the value as loaded.
      String customer = tableData.get(1,5,1).toString();

      table.setAdditionalData(ORIGINAL_CUSTOMER, customer, row);
      table.setAdditionalData(QUEUE_IDS, queueID, row);    
   }

   /**
    * Called when the search has ended.
    */
   public void searchEnded(Object source)
   {
      // On results, the menus are enabled and the focus goes to column 1 of the first row. With no
      // rows, the notice is sent to the thread pool so this callback does not wait on it, and the
      // menus are disabled.
      if(table.getRowCount() > 0)
      {
         setMenusEnabled(true);
         table.requestFocus();
         table.selectCellAt(0, 1);
      }
      else
      {   
         Runnable r = new Runnable()
         {
            public void run()
            {
               EclipseOptionPane.showMessageDialog("No Products Found",
                                                    EDI845ReviewQueue.this,
                                                    "No Products found!",
                                                    "Search Results",
                                                    EclipseOptionPane.INFORMATION_MESSAGE);
            }
         };
         ApplicationThreadPool.submit(r);
         setMenusEnabled(false);
      }
   }
   
   /**
    * View the archived detail of an edi queue entry.
    */
   public void viewArchiveDetail()
   {
      int row = table.getSelectedRow();

      // With no selection, the method only beeps.
      if (row < 0)
      {
         Toolkit.getDefaultToolkit().beep();
         return;
      }

      String queueID = table.getAdditionalData(QUEUE_IDS, row).toString();

     
      
      // Opens a non-modal archive window for the entry, passing "EDI.CONTRACT" as the second
      // argument.
      EDIReviewQueueArchiveDetailDialog archiveDialog = new EDIReviewQueueArchiveDetailDialog(queueID, "EDI.CONTRACT");
      
      EclipseWindowController.createWindow(this, archiveDialog);
   }

   public void viewContractDetail()
   {
      // Same selection rule as viewArchiveDetail: with no row selected, it beeps and returns.
      int         row     = table.getSelectedRow();
      if (row < 0)
      {         
         Toolkit.getDefaultToolkit().beep();
         return;
      }

      String queueID = table.getAdditionalData(QUEUE_IDS, row).toString();
      String vendorName = table.getDisplayValueAt(row,3);
      
      final EDIContractDetail dialog = new EDIContractDetail(queueID, vendorName);
      final ContentPane parentPane = this;
      // The modal dialog is shown on a pool thread, so this method returns before the dialog
      // closes.
      ApplicationThreadPool.submit(new Runnable(){

         public void run()
         {
            EclipseWindowController.showDialog(parentPane, dialog, true);

            // This check runs once the modal dialog has closed. The list is reloaded only when
            // the dialog reports it closed because a record was deleted.
            if (dialog.getWindowClosedOnRecordDelete())
               update();
         }
      });
   }
   
   /**
    * Builds the data to pass to the filter and load routines.
    *
    * @return filterData
    */
   private EDynArray buildFilterData()
   {
      // Filter layout sent to the host routines: 1 selected branches, 2 branch display, 3 vendor,
      // 4 user, 5 start date, 6 end date, 7 status and 8 contract number.
      EDynArray retVal = new EDynArray();
      retVal.set(1, branchField.getSelectedBranches());
      retVal.set(2, branchField.getDisplayString());
      retVal.set(3, vendorField.getID());
      retVal.set(4, userField.getID());
      retVal.set(5, startDate.getID());
      retVal.set(6, endDate.getID());
      retVal.set(7, statusField.getID());
      retVal.set(8, contractNumberField.getID());      
      
      return retVal;  
   }

   /**
    * Creates the external menus for this application.
    */
   private void createMenus()
   {
      // Each item label is also the action command that actionPerformed compares. The characters
      // are passed to each item as keyboard shortcuts.
      menus = new EMenu[2];

      menus[0] = new EMenu("File", 'F');
      menus[0].addItem("Update", 'U', 'U', this);
      menus[0].addSeparator();     
      menus[0].addItem("Process", 'P', 'P', this);
      menus[0].addItem("Requeue", 'R', 'R', this);
      menus[0].addItem("Delete", 'D', 'D', this);
      menus[0].addSeparator();
      menus[0].addItem("Exit", 'x', 'x', this);

      menus[1] = new EMenu("Edit", 'E');
      menus[1].addSeparator();
      menus[1].addItem("Archive Detail", 'A', 'A', this);
      menus[1].addItem("Contract Detail", 'N', 'N', this);
      menus[1].addSeparator();
      menus[1].addItem("EDI Additional Document Information",'E','E',this);
   }
   
   /**
    * Turns on or off all menu items except Exit and Log for this application.
    *
    * @param setting <b>true</b> to turn all menu items on.
    */
   private void setMenusEnabled(boolean setting)
   {
      // Items labelled Exit or Log are always enabled, and null entries from getItem are skipped.
      if(menus != null)
      {
         for(int i = 0; i < menus.length; i++)
         {
            for(int j = 0; j < menus[i].getItemCount(); j++)
            {
               JMenuItem item = menus[i].getItem(j);

               if(item != null)
               {
                  if (item.getText().equals("Exit") || item.getText().equals("Log"))
                  {
                     item.setEnabled(true);
                  }
                  else
                  {
                     item.setEnabled(setting);
                  }
               }
            }
         }
      }
   }

   /**
    * Creates the input panel's contents and layout.
    */
   private void createInputPanel()
   {   
      // The filter fields are created here, and initParam and buildFilterData use them afterwards.
      branchField = new BranchInputField("Branch", 10, true, false, true);
      vendorField = new InputField("vendor", new VendorValidation(), -1, true);
      userField = new InputField("user", new Validation("INITIALS", ""), -1, true);  
      startDate = new DateInput("startDate");
      endDate   = new DateInput("endDate");
      // The status filter offers blank, ALL, Review, Updated and Not Found, and it starts at ALL.
      statusField = new InputField("status", new DataValidation(",ALL,Review,Updated,Not Found"), -1, false);
      statusField.setValue("ALL");
      contractNumberField = new InputField("contractNumber");
    
      branchField.setPreferredWidth(15);
      vendorField.setPreferredWidth(40);
      userField.setPreferredWidth(25);
      startDate.setPreferredWidth(25);
      endDate.setPreferredWidth(25);
      statusField.setPreferredWidth(25);
      contractNumberField.setPreferredWidth(25);
      
      updateButton = new EButton("update", "Update", 'p', this);
      // The first grid row holds branch, vendor, user and contract. The second holds start date,
      // end date, type and the Update button, which gets less weight and no fill so it keeps its
      // own size.
      GridBagConstraints gc = new GridBagConstraints();
      gc.gridx = 0;
      gc.gridy = 0;
      gc.anchor = GridBagConstraints.NORTHWEST;
      gc.fill = GridBagConstraints.BOTH;
      gc.weightx = 1.0;
      
      inputFieldPanel = new JPanel(new GridBagLayout());
      
      inputFieldPanel.add(createTitledBox("Branch/Tr/All", branchField), gc);
      gc.gridx++;
      inputFieldPanel.add(createTitledBox("Vendor", vendorField), gc);
      gc.gridx++;
      inputFieldPanel.add(createTitledBox("User", userField), gc);
      gc.gridx++;
      inputFieldPanel.add(createTitledBox("Contract", contractNumberField), gc);
      gc.gridy++;
      gc.gridx = 0;
      inputFieldPanel.add(createTitledBox("Received Start Date", startDate), gc);
      gc.gridx++;
      inputFieldPanel.add(createTitledBox("Received End Date", endDate), gc);
      gc.gridx++;
      inputFieldPanel.add(createTitledBox("Type", statusField), gc);
      gc.gridx++;
      gc.weightx = .2;
      gc.fill = GridBagConstraints.NONE;
      gc.anchor = GridBagConstraints.CENTER;
      inputFieldPanel.add(updateButton, gc);
   }

   /**
    * Creates the table its elements and layout.
    */
   private void createTable()
   {
      // Column order sets the indexes used elsewhere: 0 checkbox, 3 vendor name, 4 customer and 6
      // branch. Reordering would break verifyEditability, inputValueChanged, itemFound and
      // additionalDocInfo.
      EclipseTableColumn[] cols =
      {
         TableColumnFactory.createCheckBoxColumn("", 5),
         TableColumnFactory.createReadOnlyColumn("Status", false,   5),
         TableColumnFactory.createReadOnlyColumn("Type", false,   5),
         TableColumnFactory.createReadOnlyColumn("Vendor", false, 5),
         TableColumnFactory.createInputTableColumn("Customer", new CustomerValidation("TENTITY:X;9;9"), -1 , true,false, 25),
         TableColumnFactory.createReadOnlyColumn("Contract Number", false, 5),
         TableColumnFactory.createBranchColumn("Branch", true, 5, true, false),
         TableColumnFactory.createDateColumn  ("Receive Date", false, 5),
         TableColumnFactory.createReadOnlyColumn("Receive Time", false, 5),
      };

      // One view that shows all nine columns in order.
      TableView[] views =
      {
         new TableView("Default", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 }),
      };

      viewManager = new DefaultViewManager(cols, views, this);
      table       = new EclipseTable(viewManager, false, true);
      table.addTableInputChangeListener(this);

      // Popup labels must match the strings in actionPerformed.
      table.addPopupItem("Archive Detail", this, true, false);
      table.addPopupItem("Contract Detail", this, true, false);
      table.addPopupItem("EDI Additional Document Information", this, true, false);
      table.setHelpID("ediTable");
   }

   private JPanel createTitledBox(String title, Component com)
   {
      // Wraps a filter component in a titled border so it carries its label in the grid.
      JPanel p = new JPanel(new BorderLayout());
      p.add(com, BorderLayout.CENTER);
      p.setBorder(BorderFactory.createTitledBorder(title));
      return p;
   }

   /**
    * Get the title for this window.
    * @return the title of the window
    */
   public String getTitle()
   {
      return "EDI 845 Review Queue";
   }

   /** The window may always be closed. */
   public boolean windowCloseAllowed()
   {
      return true;
   }
   
   /**
    * The checked rows are collected when the Runnable runs, not when it is created. Each ID is
    * deleted by its own host call, with argument 0 holding the ID and argument 1 returning the
    * error text.
    */
   private Runnable getDeleteRunnable()
   {
      Runnable runnable = new Runnable(){
      
      public void run()
      {
         EDynArray deleteIDs = new EDynArray();
         int rowCt = table.getRowCount();
         
         for (int row = 0; row < rowCt; row++)
         {
            if (table.getIDValueAt(row, 0).toString().equals("1"))
            {
               deleteIDs.append( table.getAdditionalData(QUEUE_IDS, row) );
            }
         }         
         
         int delCt = deleteIDs.dcount();
         if (delCt > 0)
         {
            // EDynArray positions start at 1. With two checked rows, delPos takes the values 1 and
            // 2.
            for (int delPos = 1; delPos <= delCt; delPos++)
            {
               try
               {                  
                  EclipseSubroutine subr = new EclipseSubroutine("EDI.845.DELETE.CONTRACT", 2);
                  subr.setArg(0, deleteIDs.get(delPos));
                  subr.call();
                  
                  String errorMsg = subr.getArg(1);
                  if (!"".equals(errorMsg))
                  {
                     EclipseOptionPane.showErrorMessage("errormessage", EDI845ReviewQueue.this, errorMsg);
                  }
               } catch (SessionException excpt)
               {
                  EclipseOptionPane.showErrorMessage("", EDI845ReviewQueue.this, "Error deleting the contract.", EDI845ReviewQueue.this.getTitle() + " Error");
               }
            }
         }    
      }};    
      return runnable;
   }
   
   /**
    * Builds the Process action. As with delete, the checked rows are collected at run time and
    * each queue ID gets its own host call.
    */
   private Runnable getUpdateRunnable()
   {
      Runnable runnable = new Runnable(){
      
      public void run()
      {
         EDynArray processIDs = new EDynArray();
         int rowCt = table.getRowCount();
         
         for (int row = 0; row < rowCt; row++)
         {
            if (table.getIDValueAt(row, 0).toString().equals("1"))
            {
               processIDs.append( table.getAdditionalData(QUEUE_IDS, row) );
            }
         }         
         
         int procCt = processIDs.dcount();
         if (procCt > 0)
         {
            for (int procPos = 1; procPos <= procCt; procPos++)
            {
               try
               {                  
                  EclipseSubroutine subr = new EclipseSubroutine("EDI.845.UPDATE.CONTRACT", 7);
                  subr.setArg(0, processIDs.get(procPos));
                  // Argument 6 carries a fixed label. Argument 1 returns error text and argument 2
                  // an update message, each shown only when non-empty.
                  subr.setArg(6, "845 Queue Process");
                  subr.call();
                  
                  String errorMsg = subr.getArg(1);
                  String updateMsg = subr.getArg(2);
                  if (!"".equals(errorMsg))
                  {
                     EclipseOptionPane.showErrorMessage("errormessage", EDI845ReviewQueue.this, errorMsg);
                  }
                  if (!"".equals(updateMsg)){
                     // The update message is shown in a confirm dialog, and its answer is not
                     // read.
                     EclipseOptionPane.showConfirmDialog("errormessage", EDI845ReviewQueue.this, updateMsg);
                  }
               } catch (SessionException excpt)
               {
                  EclipseOptionPane.showErrorMessage("", EDI845ReviewQueue.this, "Error updating the contract.", EDI845ReviewQueue.this.getTitle() + " Error");
               }
            }
         }
      }};     
    return runnable;
   }
}
