/*
 * Maintains export maps stored in PDW.FILE.EXPORT.MAPS through a Swing report pane, and starts the
 * EPDW.PHR.FILE.EXTRACT report with the chosen map. Typing an ID, or "NEW", sends
 * inputValueChanged into loadMapData or createNew. Loading fills the header fields, the column
 * table and the prompt arrays, then takes a record lock or falls back to view-only. Edits live in
 * the widgets and in the shared mapData and promptMainData arrays until saveMap rebuilds mapData
 * from them and update passes it to the JAVA.UPDATE.RECORD subroutine. nextItem always saves
 * before it releases the lock, and a delete clears the ID before calling nextItem so nothing is
 * written back.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.locks.RecordLockException;
import com.obnedor.locks.RecordUnlockException;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class PDWFileExtractUtility extends AbstractReportPane implements ActionListener,
                                                                 InputChangeListener,
                                                                 TableInputChangeListener,
                                                                 EditabilityVerifier,
                                                                 TableRowListener {

   private static final long serialVersionUID = 1L;

   /**
    * Components
    */
   protected InputField   mapId;
   /**
    * Header fields; saveMap writes their values to mapData attributes 1 to 5, and loadMapData
    * reads them back from the same places.
    */
   protected InputField   description;
   protected InputField   customer;
   protected EclipseCheckBox  useCusPN;
   protected EclipseCheckBox  printCol;
   protected InputField   layout;
   protected InputField   delimiter;
   protected InputField   envelope;
   /**
    * The four pricing inputs are not part of the map record; getParameterList sends them to the
    * report.
    */
   protected DateInput  priceDate;
   protected BranchInputField   priceBr;
   protected NumberInput   priceQty;
   protected InputField   priceUom;
   protected EButton    newButton;
   protected EButton    updButton;
   protected EclipseTable      mainTable;
   protected DefaultViewManager viewManager;
   
   /**
    * This will hold the Main Table prompt data
    */
   protected EDynArray promptMainData;
   
   /**
    * This will hold the Selection Table prompt data
    */
   protected EDynArray promptSelData;
   
   /*
    * This will hold the current maps data
    */
   protected EDynArray mapData;
   
   /**
    * Menu Items
    */
   private EMenuItem columnDataItem;
   /**
    * All menu items are created and given this class as listener in buildComponents.
    */
   private EMenuItem nextIdItem;
   private EMenuItem newMapItem;
   private EMenuItem copyIdItem;
   private EMenuItem deleteIdItem;
   private EMenuItem saveIdItem;
   private EMenuItem logItem;
   private EMenuItem selectDataItem;
   
   /**
    * Prompt control loaded from PROMPT.CONTROL
    */
   private EDynArray promptControl;
   
   /**
    * Table Columns
    */
   private static final int TABLE_COLUMN = 0;
   /**
    * Column indexes in mainTable, counted from 0; loadTableData builds row data at these positions
    * plus one.
    */
   private static final int TABLE_TYPE = 1;
   private static final int TABLE_ITEM = 2;
   private static final int TABLE_JUSTIFY = 3;
   private static final int TABLE_WIDTH = 4;
   private static final int TABLE_HEADING = 5;
   private static final int TABLE_FORMAT = 6;
   
   /**
    * Select Table Columns
    */
   private static final int TABLE2_CONJ = 0;
   private static final int TABLE2_FILE = 1;
   private static final int TABLE2_ITEM = 2;
   private static final int TABLE2_OPER = 3;
   private static final int TABLE2_COMP = 4;
   
   /**
    * Dimensions of the Prompt Data (prompt, heading, width, value)
    */
   protected static final int DATA_HEAD = 1;
   /**
    * Attribute numbers inside promptMainData and promptSelData; each attribute holds one value per
    * table row, except DATA_CTRL, which holds the prompt control record.
    */
   protected static final int DATA_PROMPT = 2;
   protected static final int DATA_VALUE = 3;
   protected static final int DATA_WIDTH = 4;
   protected static final int DATA_CTRL = 5;
   
   /**
    * Handle Action events
    */
   public void actionPerformed(ActionEvent ev) {
      
      // Commands arrive from the File menu items, the table's popup item and the New Design ID
      // button, and each is matched by its label text, so renaming an item means changing the
      // matching string here too.
      String cmd = ev.getActionCommand();
      if (cmd.equals("Column Data")) {
         EDynArray promptData = this.promptMainData;
         // Column Data does nothing while the prompt attribute is empty after trailing empties are
         // trimmed; prompts are only filled by PRD rows whose EDICT record has prompt text.
         if (promptData.get(DATA_PROMPT).trimTrailing().toString().isEmpty()) {
             return;
         }
         PDWFileExtractColumnData zone = new PDWFileExtractColumnData(promptData);
         
         EclipseWindowController.showDialog(this, zone, true, true);
         // The dialog gets promptMainData, and the prompt data it returns replaces the field;
         // saveMap later stores its prompt and value attributes at positions 13 and 14 of the
         // record.
         this.promptMainData = zone.getPromptData();
      } else if (cmd.equals("Select Data")) {
         // mapData stays null until a map is loaded or created, so Select Data does nothing on a
         // blank screen.
         if (this.mapData==null) return;
         
         PDWFileExtractSelectData win = new PDWFileExtractSelectData(mapData);
         EclipseWindowController.showDialog(this, win, true, true);
         // The returned map carries the selection data in attribute 12, which saveMap keeps from
         // its clone because it never rebuilds that attribute from the screen.
         this.mapData = win.getMapData();
      } else if (cmd.equals("Delete")) {
         deleteItem();
      } else if (cmd.equals("Copy")) {
         copyItem();
      } else if (cmd.equals("Save")) {
         saveMap();
      } else if (cmd.equals("Next Item")) {
         nextItem();
      } else if (cmd.equals("New Id") || cmd.equals("New")) {
         // "New" is the menu item's command and "New Design ID" is the button's; both lead to
         // createNew.
         createNew();
      } else if (cmd.equals("New Design ID")) {
         createNew();
      } else if (cmd.equals("Change Log")) {
         maintLog();
      }

   }

   
   /**
    * Delete the Mapid
    */
   private void deleteItem() {
      String delMessage = "Are you sure you want to delete this Map id? ";
      int del_op = EclipseOptionPane.showConfirmDialog("deleteMap", this, delMessage, getTitle(), EclipseOptionPane.YES_NO_OPTION);
      // Any answer other than Yes, including closing the dialog, leaves the map untouched.
      if (del_op!=EclipseOptionPane.YES_OPTION) return;

      // update(true) asks the subroutine to delete both the record and its lock. Clearing the ID
      // afterwards matters: nextItem then sees a blank ID, so saveMap writes nothing back and
      // deleteCurrentLock does not try to release a lock that is already gone.
      if (!this.mapId.getID().isEmpty()) {
         this.update(true);
         this.mapId.clearValue();
      }
      this.nextItem();
   }


   
   /**
    * Copy the map just saved with a different ID.
    */
   private void copyItem() {
      
      // Saving first puts the on-screen edits into mapData, so the copy holds what the user sees.
      // In view-only mode saveMap returns at once, and the copy holds the map as it was loaded.
      this.saveMap();
      
      String prompt, new_id;
      new_id = "";
      prompt = "Enter new Map ID to Copy To"; 
      // Same validation and width as the prompt in createNew; the typed value is read back from
      // the dialog's answer array, not from this field.
      Validation val = new Validation("", "MCU");
      InputField field = new InputField("", val, 15, false);
      field.setPreferredWidth(15);
      
      // The labelled loop asks again after each rejected ID, and returns after a cancel or a
      // successful write.
      OPB: while (true) {
         
         EDynArray ans = EclipseOptionPane.showInputDialog("copy", this, prompt, field, this.getTitle(), true);
         //Canceled out if array len==0.
         if (ans.length()==0) return;
         // The typed value sits at attribute 1, value 1, subvalue 1 of the answer; it is trimmed,
         // so an ID made only of spaces counts as empty.
         new_id = ans.get(1, 1, 1).toString().trim();

         if (new_id.length()==0) {
             EclipseOptionPane.showErrorMessage("NoEmptyLine", this, "Cannot create a null map id.");
             continue OPB;
         }
   
         // A null read means the ID is free. The copy is written directly with Tools.writeRecord
         // rather than through update, and the window goes on showing the source map afterwards.
         EDynArray record = Tools.readRecord("PDW.FILE.EXPORT.MAPS", new_id);
         if (record==null) {
             Tools.writeRecord("PDW.FILE.EXPORT.MAPS", new_id, this.mapData);
             EclipseOptionPane.showMessageDialog("copyOK", this, "Copy was successful.");
         } else {
             EclipseOptionPane.showErrorMessage("DuplicateId", this, "ID "+new_id+" already exists.");
             continue OPB;
         }
         
         return;
      }     
   }

   
   
   
   /**
    * Create a new Design ID
    */
   private void createNew() {
       
      // nextItem saves the current map, releases its lock and clears the screen before the new ID
      // is asked for, so the new map starts with empty fields and prompt data.
      this.nextItem();
       
      String prompt, new_id;
      new_id = "";
      prompt = "Enter new Map ID"; 
      Validation val = new Validation("", "MCU");
      InputField field = new InputField("", val, 15, false);
      field.setPreferredWidth(15);
      
      OPB: while (true) {
         
         EDynArray ans = EclipseOptionPane.showInputDialog("New", this, prompt, field, this.getTitle(), true);
         //Canceled out if array len==0.
         if (ans.length()==0) return;
         new_id = ans.get(1, 1, 1).toString().trim();

         if (new_id.length()==0) {
             EclipseOptionPane.showErrorMessage("NoEmptyLine", this, "Cannot create a null map id.");
             continue OPB;
         }
   
         // Only a free ID is accepted. Nothing is written here: the new map exists only as the
         // empty mapData until saveMap runs, for example on Save, on Next Item or before the
         // report runs.
         EDynArray record = Tools.readRecord("PDW.FILE.EXPORT.MAPS", new_id);
         if (record==null) {
             this.mapData = new EDynArray();
             this.mapId.setValue(new_id);
             // The ID field is disabled so the ID cannot change while a map is open; nextItem
             // enables it again.
             this.mapId.setEnabled(false);
             this.setIDOnly(false);
             this.description.requestFocus();
         } else {
             EclipseOptionPane.showErrorMessage("DuplicateId", this, "ID "+new_id+" already exists.");
             continue OPB;
         }
         
         return;
      }
      
   }

   
   /**
    * Move to the next Item, save what you have
    */
   private void nextItem() {
       
       // Saving first means moving on never throws away edits. The lock is released after that
       // save, unless the window is view-only or the ID is blank. Nothing is written while the
       // window is view-only or the ID is blank or "NEW".
       this.saveMap();
       // The order matters: the lock is released only after saveMap has written, and the screen is
       // cleared only after both.
       this.deleteCurrentLock();
       this.setIDOnly(true);
       this.setViewOnly(false);
       this.clearFields();
       this.mapId.setValue("");
       this.mapId.setEnabled(true);
       this.mapId.requestFocus();
   }
   
   /**
    * File Menu items.
    */
   @Override
   public EMenuItem[] addAdditionalFileMenuItems() {
      // The order of this array is the order of the entries in the File menu.
      return new EMenuItem[]{newMapItem, nextIdItem, saveIdItem, deleteIdItem, copyIdItem, columnDataItem, selectDataItem, logItem};
   }

   
   @Override
   public String getReportTitle() {
      return "PDW File Extract Utility";
   }

   @Override
   public String getPhantomRoutine() {
      return "EPDW.PHR.FILE.EXTRACT";
   }
   
   /**
    * Perform check at this point for authorization.
    */
   @Override
   public void reportFrameOpened(EclipseFrameEvent evt) {
      // checkAuth returns the verdict as a boolean in attribute 2 and the message to show in
      // attribute 1. Without permission the window closes before an ID can be entered.
      EDynArray pdwAuth = PDWTools.checkAuth();
      if (!pdwAuth.toBoolean(2)) {
         EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
         this.closeWindow(false);
         return;
      }
      
      // The window starts in ID-only mode, the same state nextItem returns it to.
      this.setIDOnly(true);
   }

   
   /**
    * The frame is closed.  Delete any lock that this window has.
    */
   @Override
   public void frameClosed(EclipseFrameEvent evt) {
      // Runs on every close, so a map that is still open does not stay locked; edits not yet saved
      // are not written here.
      this.deleteCurrentLock();
   }
   
   
   /**
    * Deletes current lock on record.
    */
   private void deleteCurrentLock() {
       
      if (this.isViewOnly()) return;                  // No lock generated
      if (this.mapId.getID().isEmpty()) return;       // No ID
       
      try {
          
          // A failed unlock is reported with the standard message and is otherwise ignored, so
          // callers such as nextItem carry on clearing the screen.
          RecordLock.deleteRecordLock("PDW.FILE.EXPORT.MAPS", this.mapId.getID());
      } catch (RecordUnlockException ex) {
          RecordLock.handleStandardErrorMessage(this, ex);
      }
   }

   
   @Override
   public boolean hasPrintAbility() {
      return false;
   }
   
   @Override
   public boolean hasWinDirAbility() {
      return true;
   }

   
   @Override
   public boolean hasHoldAbility() {
      return false;
   }

   
   @Override
   public boolean hasEmailAbility() {
      return false;
   }

   
   @Override
   public boolean hasFaxAbility() {
      return false;
   }
   
   
   /**
    * Override this to add extra validation
    */
   @Override
   public boolean checkRequiredFields() {
       
       // The superclass check runs first, and its false result is returned at once. Each failing
       // check shows one message and stops, so the user only sees the first problem found.
       if (super.checkRequiredFields()) {
           boolean priceFlag = false;
           
           // The loop stops at getRowCount()-1, so the table's last row is neither checked here
           // nor saved by saveMap, which uses the same bound.
           for (int i=0; i<this.mainTable.getRowCount()-1; i++) {
               if (this.mainTable.getIDValueAt(i, TABLE_TYPE).isEmpty()) {
                   EclipseOptionPane.showErrorMessage("typeRequired", this, "Every line must have a Type filled in.");
                   return false;
               }
               if (this.mainTable.getIDValueAt(i, TABLE_ITEM).isEmpty()) {
                   EclipseOptionPane.showErrorMessage("itemRequired", this, "Every line must have an Item filled in.");
                   return false;
               }
               // The layout field offers Delimited and Fixed, so its ID starts with D or F; only
               // fixed layouts need Justify and Width on every row.
               if (this.layout.getID().startsWith("F")) {
                   if (this.mainTable.getIDValueAt(i, TABLE_JUSTIFY).isEmpty()) {
                       EclipseOptionPane.showErrorMessage("justRequired", this, "If format is fixed, Every line must have Just and Width.");
                       return false;
                   }
                   if (this.mainTable.getIDValueAt(i, TABLE_WIDTH).isEmpty()) {
                       EclipseOptionPane.showErrorMessage("justRequired", this, "If format is fixed, Every line must have Just and Width.");
                       return false;
                   }
               }
               // Any PRC row sets priceFlag; for example, rows typed PRD, PRC and CPN give true,
               // and then customer, branch and date are all required. Quantity and UOM are never
               // checked.
               if (this.mainTable.getIDValueAt(i,TABLE_TYPE).equals("PRC")) priceFlag = true;
           }
           
           //Checking here that if a pricing is needed all fields are filled in
           if (priceFlag) {
               if (this.customer.getID().isEmpty()) {
                   EclipseOptionPane.showErrorMessage("customerRequired", this, "You Must Speficy Customer For Pricing.");  
                   customer.requestFocus(); 
                   return false;
               }
               if (this.priceBr.getID().isEmpty()) {
                   EclipseOptionPane.showErrorMessage("brRequired", this, "You Must Speficy Branch For Pricing.");  
                   priceBr.requestFocus(); 
                   return false;
               }
               if (this.priceDate.getID().isEmpty()) {
                   EclipseOptionPane.showErrorMessage("dateRequired", this, "You Must Speficy Date For Pricing.");  
                   priceDate.requestFocus(); 
                   return false;
               }
           }
           return true;
       } 
       
       return false;
   }
   
   
   /**
    * Validate the fields and save the map before running
    */
   @Override
   public boolean runReportAllowed() {
       
       // Saving after the checks pass means the stored map matches the screen when the report
       // runs; getParameterList then sends the map ID, the selection data and the pricing values.
       if (this.checkRequiredFields()) {
           this.saveMap();
           return true;
       } else return false;
   }
   
   
   /**
    * Shows the Log
    */
   private void maintLog() {
       
       // The change log is keyed by the file name and the current map ID, with the description
       // passed along.
       MaintenanceLog log = new MaintenanceLog("PDW.FILE.EXPORT.MAPS", this.mapId.getID(), this.description.getID());
       EclipseWindowController.showDialog(this, log, true);
   }
   
   
   /**
    * Saves a Map.
    */
   private void saveMap() {

       // This guard stops writes in view-only mode, when there is no ID, and for the ID "NEW" in
       // any case, which inputValueChanged turns into createNew instead.
       if (this.isViewOnly() || this.mapId.getID().isEmpty() || this.mapId.getID().equalsIgnoreCase("NEW")) return; 
       
       // The clone keeps attribute 12, the selection data, which the clearValue below would
       // otherwise wipe.
       EDynArray mapDataOld = mapData.clone();

       // The record is rebuilt with this layout: 1 description, 2 customer ID, 3 and 4 the two
       // check boxes, 5 the layout, delimiter and envelope as values 1 to 3, 6 to 11 one value per
       // table row, 12 selection data, 13 prompts and 14 prompt values.
       this.mapData.clearValue();
       //Main info
       this.mapData.set(1, this.description.getID());
       this.mapData.set(2, this.customer.getID());
       this.mapData.set(3, Tools.uniBoolean(this.useCusPN.getValue()));
       this.mapData.set(4, Tools.uniBoolean(this.printCol.getValue()));
       this.mapData.set(5, 1, this.layout.getID());
       this.mapData.set(5, 2, this.delimiter.getID());
       this.mapData.set(5, 3, this.envelope.getID());
       
       //Loading table info
       String dictID;
       for (int i=0; i<this.mainTable.getRowCount()-1; i++) {
           // Columns TABLE_TYPE through TABLE_FORMAT land in attributes 6 through 11 in that
           // order, which loadTableData reads back.
           if (!this.mainTable.getIDValueAt(i, TABLE_TYPE).isEmpty()) {
               // A row with a blank Type is skipped but keeps its position, so if rows 0 and 2 are
               // filled and row 1 is blank, values 1 and 3 are written and value 2 stays empty.
               this.mapData.set(6, i+1, this.mainTable.getIDValueAt(i, TABLE_TYPE));
               dictID  = this.mainTable.getIDValueAt(i, TABLE_ITEM);
               // "PRODUCT~" is 8 characters long, so an item "PRODUCT~DESC" is stored as "DESC";
               // the Item branch of the table handler adds the prefix back before reading EDICT.
               if (dictID.startsWith("PRODUCT~")) dictID = dictID.substring(8);
               this.mapData.set(7, i+1, dictID);
               this.mapData.set(8, i+1, this.mainTable.getIDValueAt(i, TABLE_JUSTIFY));
               this.mapData.set(9, i+1, this.mainTable.getIDValueAt(i, TABLE_WIDTH));
               this.mapData.set(10, i+1, this.mainTable.getIDValueAt(i, TABLE_HEADING));
               this.mapData.set(11, i+1, this.mainTable.getIDValueAt(i, TABLE_FORMAT));
           }       
       }
       
       this.mapData.set(12, mapDataOld.get(12));      //Retain the previous selection data
       // Only the prompt text and values are stored; the prompt width and heading are rebuilt by
       // loadTableData from attributes 9 and 10.
       this.mapData.set(13, this.promptMainData.get(DATA_PROMPT));
       this.mapData.set(14, this.promptMainData.get(DATA_VALUE));

       // update(false) keeps the record lock, because argument 7 follows the delete flag. The
       // window keeps its hold on the map while the map stays on screen.
       this.update(false);
   }
        
   /**
    * Update the table.
    * Saving map data to database.
    * Deleting the lock as well when deleting the map.
    * 
    * @param delete  if set to true it will delete the map
    */
   public void update(boolean delete) {

       // The stored record is read so the subroutine gets both the old and the new version; for a
       // map never saved the read is null, and an empty array is passed instead.
       EDynArray old_rec = Tools.readRecord("PDW.FILE.EXPORT.MAPS", this.mapId.getID());
       if (old_rec==null) old_rec = new EDynArray();
       
       EclipseSubroutine sub = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);

       // Arguments are passed by position: 0 ID, 1 new record, 2 old record, 4 delete flag, 6 file
       // name, 7 whether to drop the lock.
       sub.setArg(0, this.mapId.getID());                             //Id
       sub.setArg(1, this.mapData);                                  //New record
       sub.setArg(2, old_rec);                                  //Old record
       sub.setArg(4, delete);                                         //Delete
       sub.setArg(6, "PDW.FILE.EXPORT.MAPS");                    //File name
       // The same flag drives both, so a delete always asks for the lock to be dropped and a save
       // never does.
       sub.setArg(7, delete);                                         //Delete Lock?
       
       try {

           // Any exception is logged and swallowed, and no message is shown; saveMap and
           // deleteItem carry on as if the call had worked.
           sub.call();
       } catch (Exception ex) {
           LOGGER.error("Failed to complete call to subroutine JAVA.UPDATE.RECORD.", ex);
       }
   }

   /**
    * Return list of parameters to the AbstractReport Pane
    */
   @Override
   public EDynArray getParameterList() {

       // Pricing goes in attribute 1 as values 1 to 4: date, branch, quantity and UOM. They are
       // read as they stand, even while the price fields are disabled.
       EDynArray prcData = new EDynArray();
       
       prcData.insert(1, 1, priceDate.getID());
       prcData.insert(1, 2, priceBr.getID());
       prcData.insert(1, 3, priceQty.getID());
       prcData.insert(1, 4, priceUom.getID());
       
       // Parameters are appended in order: map ID, then the selection data from attribute 12 of
       // mapData, then the pricing array. mapData must not be null when this runs.
       EDynArray params = new EDynArray();
       params.append(this.mapId.getID());
       params.append(this.mapData.get(12));                 //Parameters
       params.append(prcData);
       
       return params;
   }

   
   /**
    * Setup the components
    */
   @Override
   public void buildComponents() {
       
      // Both prompt arrays are created first because the table and row listeners write into
      // promptMainData as soon as rows change.
      this.promptMainData = new EDynArray();
      this.promptSelData = new EDynArray();

      this.newMapItem = new EMenuItem("New");
      newMapItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK, false));
      newMapItem.addActionListener(this);
      
      this.nextIdItem = new EMenuItem("Next Item");
      this.nextIdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, Event.CTRL_MASK, false));
      this.nextIdItem.addActionListener(this);

      this.saveIdItem = new EMenuItem("Save");
      this.saveIdItem.addActionListener(this);

      this.logItem = new EMenuItem("Change Log");
      this.logItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, Event.CTRL_MASK, false));
      this.logItem.addActionListener(this);

      this.deleteIdItem = new EMenuItem("Delete");
      this.deleteIdItem.setMnemonic('D');
      this.deleteIdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, Event.CTRL_MASK, false));
      this.deleteIdItem.addActionListener(this);
      
      this.copyIdItem = new EMenuItem("Copy");
      this.copyIdItem.setMnemonic('p');
      this.copyIdItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK, false));
      this.copyIdItem.addActionListener(this);
      
      this.columnDataItem = new EMenuItem("Column Data");
      this.columnDataItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK, false));
      this.columnDataItem.setMnemonic('o');
      this.columnDataItem.addActionListener(this);
          
      this.selectDataItem = new EMenuItem("Select Data");
      this.selectDataItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Event.CTRL_MASK, false));
      this.selectDataItem.setMnemonic('e');
      this.selectDataItem.addActionListener(this);
      
      // The Design ID field is the initial ID field, and its change events reach
      // inputValueChanged, which loads or creates the map.
      this.mapId = new InputField("mapID", new Validation("PDW.FILE.EXPORT.MAPS,1,New", "MCU"), 15, true);
      this.description = new InputField("description", null, 25, true);
      this.customer = new InputField("customer", new CustomerValidation(), 35, true);
      this.useCusPN = new EclipseCheckBox("useCusPN");
      this.printCol = new EclipseCheckBox("printCol");
      // Layout change events enable or disable delimiter and envelope; both start disabled because
      // no layout is chosen yet.
      this.layout = new InputField("layout", new DataValidation(",Delimited,Fixed"), -1, true);
      this.delimiter = new InputField("delimiter", null, 3, true);
      this.envelope = new InputField("envelope", null, 1, true);
      this.priceDate = new DateInput("priceDate", true);
      this.priceBr = new BranchInputField("Branch", 20,false,false);
      this.priceQty = new NumberInput("quantity");
      this.priceUom = new InputField("uom", null, 2, true);
      this.newButton = new EButton("newButton", "New Design ID");
      
      this.mapId.setAsInitialIDField(true);
      this.mapId.addInputChangeListener(this);
      this.layout.addInputChangeListener(this);
      // Delimiter and envelope are listened to so the handler can reject an envelope equal to the
      // delimiter.
      this.delimiter.addInputChangeListener(this);
      this.envelope.addInputChangeListener(this);
      this.newButton.addActionListener(this);
      this.delimiter.setEnabled(false);
      this.envelope.setEnabled(false);

      this.setLayout(new BorderLayout());
      this.add(this.buildNorthPanel(), BorderLayout.NORTH);
      this.add(this.buildMainTable(), BorderLayout.CENTER);
 
      // mapId, delimiter, envelope and the New button are not registered in either group, and
      // nextIdItem is registered as ID-only but not as view-only.
      this.addIDOnlyComponent(this.description);
      this.addIDOnlyComponent(this.customer);
      this.addIDOnlyComponent(this.priceQty);
      this.addIDOnlyComponent(this.priceUom);
      this.addIDOnlyComponent(this.priceDate);
      this.addIDOnlyComponent(this.priceBr);
      this.addIDOnlyComponent(this.useCusPN);
      this.addIDOnlyComponent(this.printCol);
      this.addIDOnlyComponent(this.layout);
      this.addIDOnlyComponent(this.mainTable);
      this.addIDOnlyComponent(this.columnDataItem);
      this.addIDOnlyComponent(this.nextIdItem);
      this.addIDOnlyComponent(this.copyIdItem);
      this.addIDOnlyComponent(this.deleteIdItem);
      this.addIDOnlyComponent(this.logItem);
      this.addIDOnlyComponent(this.saveIdItem);
      this.addIDOnlyComponent(this.selectDataItem);

      this.addViewOnlyComponent(this.description);
      this.addViewOnlyComponent(this.customer);
      this.addViewOnlyComponent(this.priceQty);
      this.addViewOnlyComponent(this.priceUom);
      this.addViewOnlyComponent(this.priceDate);
      this.addViewOnlyComponent(this.priceBr);
      this.addViewOnlyComponent(this.useCusPN);
      this.addViewOnlyComponent(this.printCol);
      this.addViewOnlyComponent(this.layout);
      this.addViewOnlyComponent(this.mainTable);
      this.addViewOnlyComponent(this.columnDataItem);
      this.addViewOnlyComponent(this.copyIdItem);
      this.addViewOnlyComponent(this.deleteIdItem);
      this.addViewOnlyComponent(this.logItem);
      this.addViewOnlyComponent(this.saveIdItem);
      this.addViewOnlyComponent(this.selectDataItem);
      // Price fields start disabled and are switched on only while some table row has type PRC.
      this.enablePriceFields(false);
      
      // The prompt control is read once and kept in promptControl, because clearFields wipes both
      // prompt arrays and has to put DATA_CTRL back each time.
      this.promptControl = Tools.readControlRecord("PROMPT.CONTROL").lower(1);
      this.promptMainData.set(DATA_CTRL, this.promptControl);
      this.promptSelData.set(DATA_CTRL, this.promptControl);
   }
   
   
   /**
    * Build the North panel of the form
    */
   private Component buildNorthPanel() {

      JPanel northPanel = new JPanel(new BorderLayout());
      
      JPanel idPanel = new JPanel(new BorderLayout());
      
      InputPanel ipID = new InputPanel();
      ipID.add("Design ID", this.mapId);
      
      InputPanel buttonPanel = new InputPanel(new Insets(5,5,5,5));
      buttonPanel.add(this.newButton);
     
      idPanel.add(ipID, BorderLayout.CENTER);
      idPanel.add(buttonPanel, BorderLayout.EAST);
      idPanel.add(new JSeparator(), BorderLayout.SOUTH);
      
      // Three equal-width columns: general fields, layout fields and the titled Pricing group.
      JPanel fieldsPanel = new JPanel (new GridLayout(0,3));
      InputPanel ip1 = new InputPanel();
      ip1.add("Description", this.description);
      ip1.add("Customer", this.customer);
      ip1.add("Use Cus PN's", this.useCusPN);
      ip1.add("Print Col Heading", this.printCol);
      
      InputPanel ip2 = new InputPanel();
      ip2.add("Layout", this.layout);
      ip2.add("Delim Character", this.delimiter);
      ip2.add("Envelop Character", this.envelope);
      // The blank label gives the layout column a fourth row the same size as the envelope field,
      // so it lines up with the other two columns.
      JLabel emptyLabel = new JLabel(" ");
      emptyLabel.setPreferredSize(envelope.getPreferredSize());
      ip2.add(" ", emptyLabel);
      
      InputPanel ip3 = new InputPanel();
      ip3.add("Price Date", this.priceDate);
      ip3.add("Price Branch", this.priceBr);
      ip3.add("Quantity", this.priceQty);
      ip3.add("UOM", this.priceUom);
      
      ip3.setBorder( BorderFactory.createTitledBorder( "Pricing" ) );
      
      fieldsPanel.add(ip1); 
      fieldsPanel.add(ip2);
      fieldsPanel.add(ip3);
      
      northPanel.add(idPanel, BorderLayout.NORTH);
      northPanel.add(fieldsPanel, BorderLayout.WEST);
     
      return northPanel; 
  }
   
   
   /**
    * Build the main Table in which everything happens.
    */
   private Component buildMainTable() {
       
       // validTypes and validTypeIDs are parallel lists: position n of one labels position n of
       // the other. For example, position 3 pairs PRC with "PRC - Pricing".
       final EDynArray validTypes = new EDynArray();
       validTypes.append("PRD - Product");
       validTypes.append("PDW - Product Data Warehouse");
       validTypes.append("PRC - Pricing");
       validTypes.append("PQTY - Product Quantity");
       validTypes.append("PUOM - Product Unit of Measure");
       validTypes.append("CPN  - Customer Part Number");

       final EDynArray validTypeIDs = new EDynArray();
       validTypeIDs.append("PRD");
       validTypeIDs.append("PDW");
       validTypeIDs.append("PRC");
       validTypeIDs.append("PQTY");
       validTypeIDs.append("PUOM");
       validTypeIDs.append("CPN");
       
       final EclipseTableColumn[] cols = new EclipseTableColumn[7];     
       cols[TABLE_COLUMN] = TableColumnFactory.createNumberColumn("Column", 0,0,false,false,false,false,3);
       // The Type column accepts only codes from validTypeIDs; lower(1) turns the appended
       // attributes into the values of a single attribute.
       cols[TABLE_TYPE] = TableColumnFactory.createInputTableColumn("Type", new DataValidation(validTypeIDs.lower(1), validTypes.lower(1)), 4,false,false,true,5);
       cols[TABLE_ITEM] = TableColumnFactory.createInputTableColumn("Dict/Meta Item", new Validation("S:VERF.PDW.META", "TPDW.META;X;1;1"), 22,false,false,true,30);
       // Justify accepts only L or R, shown as Left and Right.
       cols[TABLE_JUSTIFY] = TableColumnFactory.createInputTableColumn("Justify", new DataValidation(new EDynArray("L\u00fdR"), new EDynArray("Left\u00fdRight")), -1,false,false,true,5);
       cols[TABLE_WIDTH] =TableColumnFactory.createNumberColumn("Width", 0,0,true,false,false,false,5);
       cols[TABLE_HEADING] =TableColumnFactory.createInputTableColumn("Column Heading",null,25,false,false,true,30);
       cols[TABLE_FORMAT] =TableColumnFactory.createInputTableColumn("Format",null,12,false,false,true,30);

       mainTable = new EclipseTable(cols, true, false) {
           
           @Override
           public boolean isCellEditable(int row, int col) {
               
               // Before editability is decided, the Item editor of the selected row gets the
               // validation for that row's Type: EDICT product items for PRD, PDW.META items for
               // PDW, and none for other types.
               EclipseInputFieldEditor basePathEditor = (EclipseInputFieldEditor) mainTable.getCellEditor (mainTable.getSelectedRow(), TABLE_ITEM);
               if (mainTable.getIDValueAt(mainTable.getSelectedRow(), TABLE_TYPE).equals("PRD")) {
                 basePathEditor.setValidation(new Validation("S:VERF.DICT,PRODUCT", ""));
               }else if (mainTable.getIDValueAt(mainTable.getSelectedRow(), TABLE_TYPE).equals("PDW")) {
                 basePathEditor.setValidation(new Validation("S:VERF.PDW.META", "TPDW.META;X;1;1"));
               }else basePathEditor.setValidation(null);
               
               return super.isCellEditable(row, col);
           }
           
           @Override
           public void paint (Graphics g) {
               super.paint(g);
               // Each row with a Type is given its 1-based position in the Column cell on every
               // paint; for example, the third row shows 3.
               for (int i = 0; i < this.getRowCount(); i++) {
                 if (!this.getIDValueAt(i, TABLE_TYPE).isEmpty()) this.setValueAt(i+1, i, TABLE_COLUMN);
               }
           }
           
       };
       mainTable.addTableInputChangeListener(this);
       // verifyEditability blocks the Item cell unless the row's Type is PDW or PRD.
       mainTable.setEditabilityVerifier(this);
       mainTable.setEnterToTabMap();
       mainTable.addTableRowListener(this);

       //Add the popup menu options.
       EMenuItem cDataItem =  new EMenuItem("Column Data");
       // The popup copy of Column Data sends the same command text as the menu item, so
       // actionPerformed handles both the same way; this copy is added only to the ID-only group.
       cDataItem.setParentPane(this);
       cDataItem.addActionListener(this);
       cDataItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
       mainTable.addPopupItem(cDataItem, false, false);
              
       addIDOnlyComponent(cDataItem);
       
       JPanel outPanel = new JPanel(new BorderLayout());
       outPanel.add(mainTable.getScrollContainer(), BorderLayout.CENTER);
       
       outPanel.add(createStatusBar(mainTable), BorderLayout.SOUTH);
       return outPanel;
   }
   
   
   /**
    * Handle input value.
    */
   public void inputValueChanged(InputChangeEvent e) {

      Object src = e.getSource();
      
      if (src.equals(this.mapId)) {
          
          // Tools.uniBoolean decides whether the ID counts as entered; if it does not, the window
          // goes back to ID-only mode. Entering NEW in any case starts createNew instead of a
          // load.
          if (Tools.uniBoolean(this.mapId.getID())) {
              if (this.mapId.getID().equalsIgnoreCase("NEW")) {
                  this.createNew();
              } else {
                 this.setIDOnly(false);
                 loadMapData();
              }
          }
          else this.setIDOnly(true);
          
      } else if (src.equals(this.layout)) {
          
          // Layout IDs starting with D are delimited. Any other value, including empty, disables
          // both characters and clears them, so a fixed map saves no leftover delimiter.
          if (this.layout.getID().startsWith("D")) {
              //Delimited
              this.delimiter.setEnabled(true);
              this.envelope.setEnabled(true);
          } else {
              this.delimiter.setEnabled(false);
              this.envelope.setEnabled(false);
              this.delimiter.clearValue();
              this.envelope.clearValue();
          }
      } else if (this.envelope.isEnabled() && (src.equals(this.envelope) || src.equals(this.delimiter))) {
          // This check only runs while the envelope is enabled, which means a delimited layout.
          // When the two match, the envelope is cleared and given focus, so the delimiter wins; a
          // delimiter "," and envelope "," leaves the envelope empty.
          if (this.envelope.getID().equals(this.delimiter.getID())) {
              EclipseOptionPane.showErrorMessage("envelopeErrorMsg", this, "Envelope Character Cannot Be the Delimitator!");
              this.envelope.clearValue();
              this.envelope.requestFocus();
          }
      }
   }
   
   
   /**
    * Only the Item column is restricted; every other column stays editable in every row.
    */
   public boolean verifyEditability(int row, int col) {
      if (col==TABLE_ITEM && (!this.mainTable.getIDValueAt(row, TABLE_TYPE).equals("PDW") && !this.mainTable.getIDValueAt(row, TABLE_TYPE).equals("PRD")) ) {
          return false;
      } else return true;
   }

   
   /**
    * Handle table value change
    */
   public void inputValueChanged(TableInputChangeEvent evt) {
       // After any Type change, every row is scanned, and the price fields are enabled if any row,
       // not only the changed one, now has PRC.
       if (evt.getColumn()==TABLE_TYPE) {
           boolean hasPRC = false;
           for (int i=0; i<this.mainTable.getRowCount(); i++) {
               if (this.mainTable.getIDValueAt(i, TABLE_TYPE).equals("PRC")) {
                   hasPRC = true;
                   break;
               }
           }
           this.enablePriceFields(hasPRC);

           // PRC, PQTY, PUOM and CPN rows get a fixed item, justify, width, heading and format;
           // PRC, for example, gives CUS.PRICE, R, 10, Price and MR2. verifyEditability keeps
           // their Item cells read-only.
           if (evt.getNewID().equals("PRC")) {
               this.mainTable.setValueAt("CUS.PRICE", evt.getRow(), TABLE_ITEM);
               this.mainTable.setValueAt("R", evt.getRow(), TABLE_JUSTIFY);
               this.mainTable.setValueAt(10, evt.getRow(), TABLE_WIDTH);
               this.mainTable.setValueAt("Price", evt.getRow(), TABLE_HEADING);
               this.mainTable.setValueAt("MR2", evt.getRow(), TABLE_FORMAT);
           } else if (evt.getNewID().equals("PQTY")) {
               this.mainTable.setValueAt("PRC.QTY", evt.getRow(), TABLE_ITEM);
               this.mainTable.setValueAt("R", evt.getRow(), TABLE_JUSTIFY);
               this.mainTable.setValueAt(7, evt.getRow(), TABLE_WIDTH);
               this.mainTable.setValueAt("Prc Qty", evt.getRow(), TABLE_HEADING);
               this.mainTable.setValueAt("MR0", evt.getRow(), TABLE_FORMAT);
           } else if (evt.getNewID().equals("PUOM")) {
               this.mainTable.setValueAt("PRC.UOM", evt.getRow(), TABLE_ITEM);
               this.mainTable.setValueAt("L", evt.getRow(), TABLE_JUSTIFY);
               this.mainTable.setValueAt(2, evt.getRow(), TABLE_WIDTH);
               this.mainTable.setValueAt("Prc UoM", evt.getRow(), TABLE_HEADING);
               this.mainTable.setValueAt("", evt.getRow(), TABLE_FORMAT);
           } else if (evt.getNewID().equals("CPN")) {
               this.mainTable.setValueAt("CUS.PN", evt.getRow(), TABLE_ITEM);
               this.mainTable.setValueAt("R", evt.getRow(), TABLE_JUSTIFY);
               this.mainTable.setValueAt(8, evt.getRow(), TABLE_WIDTH);
               this.mainTable.setValueAt("Cus PN", evt.getRow(), TABLE_HEADING);
               this.mainTable.setValueAt("MR0", evt.getRow(), TABLE_FORMAT);
           } else {        //Any other type clear everything out.
               // PRD, PDW and a cleared Type blank the rest of the row, so the item has to be
               // chosen again.
               this.mainTable.setValueAt("", evt.getRow(), TABLE_ITEM);
               this.mainTable.setValueAt("", evt.getRow(), TABLE_JUSTIFY);
               this.mainTable.setValueAt("", evt.getRow(), TABLE_WIDTH);
               this.mainTable.setValueAt("", evt.getRow(), TABLE_HEADING);
               this.mainTable.setValueAt("", evt.getRow(), TABLE_FORMAT);
           }
       } else if (evt.getColumn()==TABLE_ITEM && !evt.getNewID().isEmpty()) {
           // For PRD, the EDICT record supplies the defaults: attribute 9 justify, 10 width, 12
           // heading, 7 format, and 19 the prompt text. A missing record becomes an empty array,
           // so every cell is blanked.
           if (this.mainTable.getIDValueAt(evt.getRow(), TABLE_TYPE).equals("PRD")) {
               String dictID = evt.getNewID();
               if (!dictID.startsWith("PRODUCT~")) dictID = "PRODUCT~"+dictID;
               EDynArray dictData = Tools.readRecord("EDICT", dictID);
               if (dictData == null) dictData = new EDynArray();
               this.mainTable.setValueAt(dictData.get(9).lower(1).toString(), evt.getRow(), TABLE_JUSTIFY);
               this.mainTable.setValueAt(dictData.get(10).lower(1).toString(), evt.getRow(), TABLE_WIDTH);
               this.mainTable.setValueAt(dictData.get(12).lower(1).toString(), evt.getRow(), TABLE_HEADING);
               this.mainTable.setValueAt(dictData.get(7).lower(1).toString(), evt.getRow(), TABLE_FORMAT);
               
               if (Tools.uniBoolean(dictData)) {
                  if (!(dictData.get(19).lower(1).toString().isEmpty())) {
                     // Prompt entries use 1-based positions, so table row 0 writes position 1 of
                     // each prompt attribute. The prompt value is reset to empty whenever the item
                     // changes.
                     this.promptMainData.set(DATA_PROMPT, evt.getRow()+1, dictData.get(19).lower(1).toString());
                     this.promptMainData.set(DATA_WIDTH, evt.getRow()+1, dictData.get(10).lower(1).toString());
                     this.promptMainData.set(DATA_HEAD, evt.getRow()+1, dictData.get(12).lower(1).toString());
                     this.promptMainData.set(DATA_VALUE, evt.getRow()+1, "");
                  } else {
                     //Note: if no dict data for prompt data then just blank out.
                     this.promptMainData.set(DATA_PROMPT, evt.getRow()+1, "");
                     this.promptMainData.set(DATA_WIDTH, evt.getRow()+1, "");
                     this.promptMainData.set(DATA_HEAD, evt.getRow()+1, "");
                     this.promptMainData.set(DATA_VALUE, evt.getRow()+1, "");
                  }
               } else {
                  this.promptMainData.set(DATA_PROMPT, evt.getRow()+1, "");
                  this.promptMainData.set(DATA_WIDTH, evt.getRow()+1, "");
                  this.promptMainData.set(DATA_HEAD, evt.getRow()+1, "");
                  this.promptMainData.set(DATA_VALUE, evt.getRow()+1, "");
               }
           }
           else {          
              //Not PRD
              this.promptMainData.set(DATA_PROMPT, evt.getRow()+1, "");
              // The same position is emptied in all four prompt attributes, so no earlier PRD
              // prompt stays attached to this row.
              this.promptMainData.set(DATA_WIDTH, evt.getRow()+1, "");
              this.promptMainData.set(DATA_HEAD, evt.getRow()+1, "");
              this.promptMainData.set(DATA_VALUE, evt.getRow()+1, "");
           }
       }
   }
   
   /**
    * Enable or disable the price fields.
    * @param enabled  true to enable the price fields
    */
   private void enablePriceFields(boolean enabled) {
       // Only the enabled state changes; values already typed are kept, and getParameterList still
       // sends them.
       this.priceBr.setEnabled(enabled);
       this.priceDate.setEnabled(enabled);
       this.priceQty.setEnabled(enabled);
       this.priceUom.setEnabled(enabled);
   }
   
   /**
    * added or deleted a row from the table.
    */
   public void tableRowChanged(TableRowEvent evt) {
       // Keeps the prompt attributes lined up with the table rows. A deleted row's entries are
       // removed at row+1, so later entries shift up with the table, and an inserted row gets
       // empty entries at row+1.
       if (evt.getType()==TableRowEvent.ROW_DELETED) {
           //Row deleted
           this.promptMainData.remove(DATA_PROMPT, evt.getRow()+1);
           this.promptMainData.remove(DATA_WIDTH, evt.getRow()+1);
           this.promptMainData.remove(DATA_HEAD, evt.getRow()+1);
           this.promptMainData.remove(DATA_VALUE, evt.getRow()+1);
           
           // Deleting the last PRC row disables the price fields again; this is the same scan as
           // in the Type handler.
           boolean hasPRC = false;
           for (int i=0; i<this.mainTable.getRowCount(); i++) {
               if (this.mainTable.getIDValueAt(i, TABLE_TYPE).equals("PRC")) {
                   hasPRC = true;
                   break;
               }
           }
           this.enablePriceFields(hasPRC);

       } else if (evt.getType()==TableRowEvent.ROW_INSERTED) {
           //Row inserted
           this.promptMainData.append(DATA_PROMPT, evt.getRow()+1, "");
           this.promptMainData.append(DATA_WIDTH, evt.getRow()+1, "");
           this.promptMainData.append(DATA_HEAD, evt.getRow()+1, "");
           this.promptMainData.append(DATA_VALUE, evt.getRow()+1, "");
       }
   }
   
   
   
   
   
   /**
    * Load the Map, given the map ID and display its data
    */
   private void loadMapData() {

       // mapData is replaced by the stored record, then the fields are cleared before they are
       // filled, so nothing from the previous map is left on screen.
       this.mapData = Tools.readRecord("PDW.FILE.EXPORT.MAPS", this.mapId.getID());
       this.mapId.setEnabled(false);
       this.clearFields();

       //Base info
       this.description.setValue(this.mapData.get(1));
       String cn_id = this.mapData.get(2).toString();
       if (!cn_id.equals("")) {
           // The customer text shown comes from attribute 1 of the ENTITY record; if that record
           // is missing, the customer field stays empty.
           EDynArray entity = Tools.readRecord("ENTITY", cn_id, 1);
           if (entity != null) {
               this.customer.setID(cn_id);
               this.customer.setDisplayString(entity.toString());
           }
       }
           
       this.useCusPN.setSelected(this.mapData.get(3).toBoolean());
       this.printCol.setSelected(this.mapData.get(4).toBoolean());
       this.layout.setValue(this.mapData.get(5, 1));
       this.delimiter.setValue(this.mapData.get(5, 2));
       this.envelope.setValue(this.mapData.get(5, 3));
       // The price date is not stored in the map; every load sets it to the host date.
       this.priceDate.setDate(ToolsDateTime.getHostDate());
       
       // This repeats the layout rule from inputValueChanged, so delimiter and envelope match the
       // layout that was just loaded.
       if (this.layout.getID().startsWith("D")) {
           ////Delimited
           this.delimiter.setEnabled(true);
           this.envelope.setEnabled(true);
       } else {
           this.delimiter.clearValue();
           this.delimiter.setEnabled(false);
           this.envelope.clearValue();
           this.envelope.setEnabled(false);
       }
       
       // The table is loaded before the lock attempt, so a map locked elsewhere is still shown in
       // full, only in view-only mode.
       this.loadTableData();
      
       if (!view_only) {       
               try {
                   // The lock is keyed by the file and map ID, and its text names this class and
                   // the map ID as the holder. If taking it fails, the standard message is shown
                   // and view_only is switched on, so saveMap and deleteCurrentLock leave this map
                   // alone.
                   RecordLock.createRecordLock("PDW.FILE.EXPORT.MAPS", this.mapId.getID(), getClass().getName()+".loadRecord("+this.mapId.getID()+")");
               } catch (RecordLockException ex) {
                   RecordLock.handleStandardErrorMessage(this, ex);
                   view_only = true;
               }
       }
       
       // setViewOnly runs even when the lock succeeded, passing view_only unchanged in that case.
       this.setViewOnly(view_only);

   }
   
   
   /**
    * Load the table data into the Table.
    */
   private void loadTableData() {

       // Table rows are 1-based, so attribute n of tableData is table row n, with Type through
       // Format at value positions 2 to 7, one higher than the TABLE_ constants; position 1, the
       // column number, is filled in by paint.
       EDynArray tableData = new EDynArray();
       
       // trimTrailing drops empty types at the end, so dcount counts rows up to the last typed
       // one; empty rows in between are kept.
       EDynArray types = this.mapData.get(6).raise(1).trimTrailing();
       boolean hasPRC = false;
       for (int i=1; i<=types.dcount(); i++) {
           tableData.set(i, 2, this.mapData.get(6, i));
           if (this.mapData.get(6, i).equals("PDW")) {
               // A PDW item is loaded as a pair: the ID as subvalue 1 and attribute 1 of its
               // PDW.META record as subvalue 2.
               tableData.set(i, 3, 1, this.mapData.get(7, i).toString());
               tableData.set(i, 3, 2,Tools.readRecord("PDW.META", this.mapData.get(7, i).toString(), 1));
           } else tableData.set(i, 3, this.mapData.get(7, i));
           tableData.set(i, 4, this.mapData.get(8, i));
           tableData.set(i, 5, this.mapData.get(9, i));
           tableData.set(i, 6, this.mapData.get(10, i));
           tableData.set(i, 7, this.mapData.get(11, i));
           
           if (this.mapData.get(6, i).equals("PRC")) hasPRC = true;
       }
       
       this.mainTable.setData(tableData);
       this.enablePriceFields(hasPRC);
       
       EDynArray selTableData = new EDynArray();
       for (int i=1; i<=this.mapData.get(12, TABLE2_ITEM).dcount(1, 1); i++) {
           selTableData.set(i, 1, this.mapData.get(12, 10, i));
           selTableData.set(i, 2, this.mapData.get(12, 2, i));
           if (this.mapData.get(12, 2, i).equals("PDW")) {
               selTableData.set(i, 3, 1, this.mapData.get(12, 3, i));
               selTableData.set(i, 3, 2,Tools.readRecord("PDW.META", this.mapData.get(12, 3, i).toString(), 1));
           } else selTableData.set(i, 3, this.mapData.get(12, 3, i));
           selTableData.set(i, 4, this.mapData.get(12, 4, i));
           selTableData.set(i, 5, this.mapData.get(12, 5, i));
       }
       
       // Prompt widths and headings come from the table's width and heading attributes 9 and 10,
       // while prompts and values come from 13 and 14 as saveMap wrote them.
       this.promptMainData.set(DATA_WIDTH, this.mapData.get(9));
       this.promptMainData.set(DATA_HEAD, this.mapData.get(10));
       this.promptMainData.set(DATA_PROMPT, this.mapData.get(13));
       this.promptMainData.set(DATA_VALUE, this.mapData.get(14));
       
       // Selection prompt data is read from attribute 12: value 9 for widths, 8 for headings, 6
       // for prompts and 7 for values.
       this.promptSelData.set(DATA_WIDTH, this.mapData.get(12, 9));
       this.promptSelData.set(DATA_HEAD, this.mapData.get(12, 8));
       this.promptSelData.set(DATA_PROMPT, this.mapData.get(12, 6));
       this.promptSelData.set(DATA_VALUE, this.mapData.get(12, 7));
   }
   
   
   
   /**
    * Creates the Main Status bar for this form
    */
   protected EclipseStatusBar createStatusBar(EclipseTable tName) {
      
      // The status bar splits its width 0.7, 0.2 and 0.1 between an empty label, the view-only
      // indicator and the table's line info.
      EclipseStatusBar bar = new EclipseStatusBar();
      
      bar.add("", new JLabel(""), 0.7);
      bar.add(this.getViewOnlyLabel(), 0.2);
      bar.add("", tName.getLineInfoComponent(), 0.1);
      
      return bar;
   }
   
   
   /**
    * Clear the fields
    */
   private void clearFields() {

       // mapData and the ID field are left alone here; callers set those themselves.
       this.description.clearValue();
       this.customer.clearValue();
       this.useCusPN.clearValue();
       this.printCol.clearValue();
       this.layout.clearValue();
       this.delimiter.clearValue();
       this.envelope.clearValue();
       this.priceDate.clearValue();
       this.priceBr.clearValue();
       this.priceQty.clearValue();
       this.priceUom.clearValue();
       
       this.mainTable.clearTable();
       this.promptMainData.clearValue();
       this.promptSelData.clearValue();

       this.enablePriceFields(false);
       // The prompt control is put back because the clearValue calls above removed it from both
       // prompt arrays.
       this.promptMainData.set(DATA_CTRL, this.promptControl);
       this.promptSelData.set(DATA_CTRL, this.promptControl);
   }
}
