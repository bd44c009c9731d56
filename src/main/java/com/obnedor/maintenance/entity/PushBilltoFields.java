package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Allows BillTo Fields to be copied to ShipTo fields
 * 
 */

public class PushBilltoFields extends ContentPane implements InputChangeListener, ActionListener, MouseListener
{
   private ELabel clearLabel, markLabel;
   
   /**
    * Customer id for BillTo being pushed
    */
   private InputField customer_input;
    
   /**
    * Menu bar for this content pane
    */
   private EMenu[] menus;
   private Entity entity;

   /**
    * Customers which shipto fields willl be updated for
    */
   private EclipseTable shipsTable;
   
   /**
    * fields that can be updated
    */
   private EclipseTable fieldsTable;
   
   /**
    * table with info about field settings
    */
   private EclipseTable settingsTable;

   /**
    * Status bar
    */
   private EclipseStatusBar status_bar;

   /**
    * Id of this account
    */
   private String cus_id;

   public PushBilltoFields(Entity entity)
   {
      super();
      this.entity = entity;
      cus_id = entity.getID();
   }
   
   /* 
    * Called by the ContentFrame as it is initialized.
    * @see com.obnedor.ContentPane#initContent()
    */
   public void initContent()
   {
	   setLayout(new BorderLayout(5, 5));
     
	   add(initUpperContent(), BorderLayout.NORTH);
	   add(initMidContent(), BorderLayout.CENTER);

	   status_bar = new EclipseStatusBar();
	   status_bar.setSize(200, 20);
	   status_bar.add("Customer : ", customer_label, .4);
       this.add(status_bar, BorderLayout.SOUTH);
       
       if (cus_id != null)
       {
	       // The record is read only to confirm that the id exists; if it does not, the field
	       // stays editable and frameOpened leaves the user in it.
	       EDynArray name = Tools.readRecord("ENTITY", cus_id, 1);
	       if (name != null)
	       {
	          customer_input.setValue(cus_id, name.toString());
	          customer_input.setEnabled(false);
	       }
       }
   }

   /*
    * Initialize and build the customer info panel, and other panels that extend to the right.
    */
   private Component initMidContent()
   {
       
	   JPanel midComponent = new JPanel(new BorderLayout(5,5));
	   
	   midComponent.setLayout(new BoxLayout(midComponent, BoxLayout.X_AXIS));
	 
	   //ship-to accounts panels
       JPanel shipTosPanel   = new JPanel(new BorderLayout(5, 5));
       
       shipTosPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
       
       //shiptos labels panel
       JPanel ship_LabelsPanel = new JPanel(new BorderLayout(5,5));
       
       // Clicks on this label are handled in mousePressed, which clears every Update box.
       clearLabel = new ELabel("", "Clear All");

       clearLabel.addMouseListener(this);

       clearLabel.setBounds(15, 10, 15, 12);
       clearLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));

       ship_LabelsPanel.add(clearLabel, BorderLayout.EAST);

       shipTosPanel.add(ship_LabelsPanel, BorderLayout.NORTH);
       
       shipTosPanel.add(initShipTosTable(), BorderLayout.CENTER);
       
       //fields panels
       JPanel fieldsPanel   = new JPanel(new BorderLayout(5, 5));
       
       fieldsPanel.setBorder(BorderFactory.createEmptyBorder(20, 5, 5, 5));
       
       fieldsPanel.add(initFieldsTable(), BorderLayout.CENTER);
       
       //current credit settings panel
       JPanel creditSettingsPanel   = new JPanel(new BorderLayout(5, 5));
       
       creditSettingsPanel.setBorder(BorderFactory.createEmptyBorder(20, 5, 5, 5));
       
       creditSettingsPanel.add(initCreditSettingsTable(), BorderLayout.CENTER);
       
	   midComponent.add(shipTosPanel);
	   midComponent.add(fieldsPanel);
	   midComponent.add(creditSettingsPanel);
	   
	   return midComponent;
   }


   /*
    * Here to gen first control to get focus when shown.
    * @see com.obnedor.ContentPane#frameOpened()
    */
   public void frameOpened(EclipseFrameEvent e)
   {
	   // A disabled customer field means initContent already resolved the id to a record, so the
	   // data can load at once; otherwise only the id field is active until a customer is entered.
	   if (customer_input != null && !customer_input.isEnabled())
	   {
		   getData();
	   }
	   else 
	   {
	       setIDOnly(true);
           customer_input.requestFocus();
	   }      
   }
   
   /**
    * Read from database and populate fields.
    */
   private void getData()
   {
      try
      {
    	 //remove Bill To account (current account) from shipsTable
         EDynArray ShiptoList = Tools.readRecord("ENTITY", cus_id, 14);
         
         for(int i = 1; i <= Tools.dcount(ShiptoList, '\u00fd'); i++)
         {
            if(ShiptoList.get(1,i).toString().equals(cus_id))
            {
               ShiptoList.remove(1,i);
               break;
            }
         }
         
         //get customer names for ship to accounts
         EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.CUS.NAMES", 2);
         subr.setArg(0, ShiptoList);
         subr.call();
         EDynArray tableData = new EDynArray(subr.getArg(1));
         
         //the subroutine returns a dynamic array since the table can't parse a delimited
         //list pulled from the database (or a hot subroutine)
         //so, need to translate the dynamic array into a delimited list 
         ShiptoList = new EDynArray(Tools.raise(ShiptoList));
         
         for(int i = 1; i <= ShiptoList.dcount(); i++)
         {
           ShiptoList.append(i, 1, tableData.get(1,i));  
         }
         shipsTable.setData(ShiptoList);
         
         markAll();
         
         customer_label.setText(cus_id);
      }
      catch(SessionException e)
      {
         LOGGER.error("Failed to complete call to subroutine JAVA.GET.CUS.NAMES", e);
      }
   }

   /**
    * Mark all customers in the shipsTable with an 'X' (upadte them)
    */   
   private void markAll()
   {
      EDynArray tempTable = shipsTable.getData();
      
      // Counts rows by the attribute mark; column 2 is the Update check box, which holds 1 for
      // checked and 0 for unchecked.
      for (int i = 1; i <= Tools.dcount(tempTable, '\u00fe'); i++)
      {
         tempTable.set(i, 2, 1);
      }
      
      shipsTable.setData(tempTable);
   }
   
   /**
    * Unmark all customers in the shipsTable (don't update them)
    */   
   private void unmarkAll()
   {
      EDynArray tempTable = shipsTable.getData();
      
      for (int i = 1; i <= Tools.dcount(tempTable, '\u00fe'); i++)
      {
         tempTable.set(i, 2, 0);
      }
      
      shipsTable.setData(tempTable);
   }
  
   /*
    * Initialize and build the customer panel for this account.
    */
   private Component initUpperContent()
   {
	   JPanel upperComponent   = new JPanel();
	   
	   upperComponent.setLayout(new BoxLayout(upperComponent, BoxLayout.X_AXIS));
	   upperComponent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	   
	   //build customer id input panel for this account
       InputPanel customerPanel = new InputPanel();
 
       customer_input = new InputField("Customer", new Validation("S:VERF.CUS.ID", ""), 35, false);
       customer_input.addInputChangeListener(this);
       customer_input.setAsInitialIDField(true);
   
       customerPanel.add(new javax.swing.JLabel("Customer"), customer_input); 
       
       upperComponent.add(customerPanel);

	   return upperComponent;
   }
   
   /*
    * Initialize and build the table that holds pertinent customer information
    */
   private Component initShipTosTable()
   {
      EclipseTableColumn[] cols = new EclipseTableColumn[2];
      cols[0] = TableColumnFactory.createReadOnlyColumn("Ship To Accounts", false, 40);
      cols[1] = TableColumnFactory.createCheckBoxColumn("Update", 5);
        
      shipsTable = new EclipseTable(cols, false);
      shipsTable.setVisibleRowCount(10);

      // The popup's action command comes back to actionPerformed, which opens the selected
      // account.
      shipsTable.addPopupItem("Customer Maintenance", this);
	      
      return shipsTable.getScrollContainer();
   }
   
   /*
    * Initialize and build the table of fields that can be copied
    */
   private Component initFieldsTable()
   {
      EclipseTableColumn[] cols = new EclipseTableColumn[2];
      cols[0] = TableColumnFactory.createReadOnlyColumn("Fields to Update", false, 40);
      cols[1] = TableColumnFactory.createInputTableColumn("Copy", new FieldValidation(), -1, true, false, true, 10);
        
      fieldsTable = new EclipseTable(cols, false, false);
      fieldsTable.setVisibleRowCount(10);

      //field numbers and descriptions
      EDynArray fieldsData = new EDynArray();
      // Column 1 holds the field numbers 1 to 9 first, and the descriptions are then appended to
      // the same cells as second values, so the number travels with each row as its id.
      fieldsData.append(1,1,1);
      fieldsData.append(2,1,2);
      fieldsData.append(3,1,3);
      fieldsData.append(4,1,4);
      fieldsData.append(5,1,5);
      fieldsData.append(6,1,6);
      fieldsData.append(7,1,7);
      fieldsData.append(8,1,8);
      fieldsData.append(9,1,9);
      fieldsData.append(1,1,"Current Credit Settings (See next Table)");
      fieldsData.append(2,1,"Credit Manager");
      fieldsData.append(3,1,"Home Branch");
      fieldsData.append(4,1,"Exclude From Service Charges");
      fieldsData.append(5,1,"Commission Plan");
      fieldsData.append(6,1,"Outside Salesperson (Br Override)");
      fieldsData.append(7,1,"Inside Salesperson (Br Override)");
      fieldsData.append(8,1,"Terms Code (Br Override)");
      fieldsData.append(9,1,"Price Class (Br Override)");
      
      //default all values to "No"
      for(int i=1; i<=9; i++)
      {
    	  // Every field starts as "No", so nothing is copied until the user picks a value or loads
    	  // a template.
    	  fieldsData.append(i, 2, "No");
      }
      
      fieldsTable.setData(fieldsData);

      fieldsTable.addPopupItem("Edit Template", this);	  
      fieldsTable.addPopupItem("Save as Template", this);	  
      fieldsTable.addPopupItem("Load Template", this);	  
      return fieldsTable.getScrollContainer(); 
   }
   
   /*
    * Initialize and build the table that shows the current credit settings
    */
   private Component initCreditSettingsTable()
   {
      EclipseTableColumn[] cols = new EclipseTableColumn[1];
      cols[0] = TableColumnFactory.createReadOnlyColumn("Current Credit Settings", false, 70);
        
      settingsTable = new EclipseTable(cols, false, false);
      settingsTable.setVisibleRowCount(10);
      
      //fill current credit settings table with data
      settingsTable.setData(getCurrentCreditSettings());
      
      return settingsTable.getScrollContainer();
   }
   
   /**
    * Getting the current credit setting values and creating strings for table
    * @return EDynArray 
    */
   private EDynArray getCurrentCreditSettings()
   {
	   EDynArray tableData = new EDynArray();
	   
	   //check each line for values we want 
	   if(Tools.uniBoolean(entity.getField(Entity.CREDIT_INFO).toString(1,1)))
	   {
		   tableData.append("COD - Always");
	   }
	   if(Tools.uniBoolean(entity.getField(Entity.CREDIT_INFO).toString(1,2)))
	   {
		  tableData.append("COD - When Credit Limit Exceeded"); 
	   }
	   if(Tools.uniBoolean(entity.getField(Entity.CREDIT_INFO).toString(1,3)))
	   {
		  tableData.append("Print Approval Required Message - On All Shipping Tickets"); 
	   }
	   if(Tools.uniBoolean(entity.getField(Entity.CREDIT_INFO).toString(1,4)))
	   {
		  tableData.append("Print Approval Required Message - When Credit Limit Exceeded"); 
	   }
	   if(Tools.uniBoolean(entity.getField(Entity.CREDIT_INFO).toString(1,5)))
	   {
		  tableData.append("No Order Entry - Always"); 
	   }
	   if(Tools.uniBoolean(entity.getField(Entity.CREDIT_INFO).toString(1,6)))
	   {
		  tableData.append("No Order Entry - When Credit Limit Exceeded, Unless Authorized"); 
	   }
	   if(Tools.uniBoolean(entity.getField(Entity.CREDIT_INFO).toString(1,7)))
	   {
		  tableData.append("No Order Entry - Regardless of Credit Limit, Unless Authorized"); 
	   }
	   if(Tools.uniBoolean(entity.getField(Entity.CREDIT_INFO).toString(1,8)))
	   {
		  tableData.append("No Printing of Shipping Ticket - When Credit Limit Exceeded, Unless Authorized"); 
	   }
	   if(Tools.uniBoolean(entity.getField(Entity.CREDIT_INFO).toString(1,9)))
	   {
		  tableData.append("No Printing of Shipping Ticket - Regardless of Credit Limit, Unless Authorized"); 
	   }
	   if(tableData.dcount() == 0)
	   {
		   tableData.append("None");
	   }
	   
	   return tableData;
   }
   
   /**
    * Returns the title for the title bar of the frame containing the contents of this pane.
    * @return The title
    */
   public String getTitle()
   {
      return "Copy From Bill-To to Ship-To";
   }

   /**
    * Returns true to signal that the top level frame should be searched for menus other than
    * this pane's menus.
    * 
    * @return True or false
    */
   public boolean hasExternalMenus()
   {
      return true;
   }

   /**
    * Returns a menu used for this content pane. These menus will be included into the top
    * level frame and replace similar menus found already there.
    *
    * @return The menu bar for this pane
    */
   public Component[] getExternalMenus()
   {
      if (menus == null)
      {
         createMenus();
      }
      
      return menus;
   }

   /**
    * Creates and adds the menus for this pane.
    */
   protected void createMenus()
   {
      menus = new EMenu[1];
      // File
      menus[0] = new EMenu("File", 'F');
      // Save
      addIDOnlyComponent(menus[0].addItem("Save", KeyEvent.VK_S, 0, this));
      // Exit
      menus[0].addExitItem(this);
   }

   /**
    * Handles actions from the menus.
    * 
    * @param e The event
    */
   public void actionPerformed(ActionEvent e)
   {
      if (e.getActionCommand().equals("Exit"))
      {
        closeWindow();
      }
      else if (e.getActionCommand().equals("Save"))
      {
        saveData();
      }
      else if (e.getActionCommand().equals("Clear All"))
      {
        unmarkAll();
      }
      else if (e.getActionCommand().equals("Edit Template"))
      {
    	  PushBilltoFieldsTemplate template = new PushBilltoFieldsTemplate();
    	  EclipseWindowController.showDialog(this, template, true);
    	  
    	  //on return, check if they chose to load saved info
    	  if(template.getMustload())
    	  {
    		  //load templates info to current field table
    		  loadTemplate(template.getFieldsData());
    	  }
      }
      else if (e.getActionCommand().equals("Save as Template"))
      {
    	  //pass in the current field settings to be saved
    	  PushBilltoFieldsTemplate template = new PushBilltoFieldsTemplate(true, parseFieldTable());
    	  EclipseWindowController.showDialog(this, template, true);
    	  
    	  //on return, check if they chose to load saved info
    	  if(template.getMustload())
    	  {
    		  //load templates info to current field table
    		  loadTemplate(template.getFieldsData());
    	  }
      }
      else if (e.getActionCommand().equals("Load Template"))
      {
    	  //send in true so it knows if it was called as load template
    	  //and to load last saved settings
    	  PushBilltoFieldsTemplate template = new PushBilltoFieldsTemplate(true);
    	  EclipseWindowController.showDialog(this, template, true);
    	  
    	  //on return, check if they chose to load saved info
    	  if(template.getMustload())
    	  {
    		  //load templates info to current field table
    		  loadTemplate(template.getFieldsData());
    	  }
      }
      else if (e.getActionCommand().equals("Customer Maintenance"))
      {
          // Opens maintenance for the selected ship-to, using the account id held in column 0
          // rather than the displayed name.
          EclipseWindowController.createWindow(this, new CustomerMaint(shipsTable.getIDValueAt(shipsTable.getSelectedRow(), 0).toString()));
      }
   }
   
   /**
    * Populates the field table with the template passed in
    * @param fieldsData
    */
   private void loadTemplate(EDynArray fieldsData)
   {
	   // Each of the nine field rows is looked up by its field number in attribute 1 of the
	   // template, so template order does not matter; a number not found gives 0 and falls back to
	   // a default.
	   int currentCred_pos = fieldsData.locate(Integer.valueOf(1), 1, 1);
	   if(currentCred_pos > 0)
	   {
		   fieldsTable.setValueAt(fieldsData.get(2, currentCred_pos), 0, 1);
	   }
	   else
	   {
		   // Rows 0 to 4 fall back to "Yes" and rows 5 to 8 to "Default", matching the option sets
		   // FieldValidation offers for each group of rows.
		   fieldsTable.setValueAt("Yes", 0, 1);
	   }
	   int creditMan_pos = fieldsData.locate(Integer.valueOf(2), 1, 1);
	   if(creditMan_pos > 0)
	   {
		   fieldsTable.setValueAt(fieldsData.get(2, creditMan_pos), 1, 1);
	   }
	   else
	   {
		   fieldsTable.setValueAt("Yes", 1, 1);
	   }
	   int homeBr_pos = fieldsData.locate(Integer.valueOf(3), 1, 1);
	   if(homeBr_pos > 0)
	   {
		   fieldsTable.setValueAt(fieldsData.get(2, homeBr_pos), 2, 1);
	   }
	   else
	   {
		   fieldsTable.setValueAt("Yes", 2, 1);
	   }
	   int exclude_pos = fieldsData.locate(Integer.valueOf(4), 1, 1);
	   if(exclude_pos > 0)
	   {
		   fieldsTable.setValueAt(fieldsData.get(2, exclude_pos), 3, 1);
	   }
	   else
	   {
		   fieldsTable.setValueAt("Yes", 3, 1);
	   }
	   int comPlan_pos = fieldsData.locate(Integer.valueOf(5), 1, 1);
	   if(comPlan_pos > 0)
	   {
		   fieldsTable.setValueAt(fieldsData.get(2, comPlan_pos), 4, 1);
	   }
	   else
	   {
		   fieldsTable.setValueAt("Yes", 4, 1);
	   }
	   int outSales_pos = fieldsData.locate(Integer.valueOf(6), 1, 1);
	   if(outSales_pos > 0)
	   {
		   fieldsTable.setValueAt(fieldsData.get(2, outSales_pos), 5, 1);
	   }
	   else
	   {
		   fieldsTable.setValueAt("Default", 5, 1);
	   }
	   int inSales_pos = fieldsData.locate(Integer.valueOf(7), 1, 1);
	   if(inSales_pos > 0)
	   {
		   fieldsTable.setValueAt(fieldsData.get(2, inSales_pos), 6, 1);
	   }
	   else
	   {
		   fieldsTable.setValueAt("Default", 6, 1);
	   }
	   int terms_pos = fieldsData.locate(Integer.valueOf(8), 1, 1);
	   if(terms_pos > 0)
	   {
		   fieldsTable.setValueAt(fieldsData.get(2, terms_pos), 7, 1);
	   }
	   else
	   {
		   fieldsTable.setValueAt("Default", 7, 1);
	   }
	   int prcClass_pos = fieldsData.locate(Integer.valueOf(9), 1, 1);
	   if(prcClass_pos > 0)
	   {
		   fieldsTable.setValueAt(fieldsData.get(2, prcClass_pos), 8, 1);
	   }
	   else
	   {
		   fieldsTable.setValueAt("Default", 8, 1);
	   }
   }
   
   /**
    * Populates an EDynArray with provided in field information to save
    * @return field numbers and their copy settings
    */
   private EDynArray parseFieldTable()
   {
	   EDynArray parsedFields = new EDynArray();

	   
	   // Keeps each field number with its copy setting, in attribute 1 and attribute 2 at the same
	   // position, so loadTemplate can find each field by its number.
	   for(int i=1; i <= fieldsTable.getData().dcount(); i++)
	   {
		   parsedFields.set(1, i, fieldsTable.getData().toString(i, 1, 1));
		   parsedFields.set(2, i, fieldsTable.getData().toString(i, 2, 1));
	   }
       
	   return parsedFields;
   }

   /**
    * @see com.obnedor.EclipseWindow#windowCloseAllowed()
    */
   public boolean windowCloseAllowed()
   {
      // Closing always goes through the copy prompt, so the window can only close after a yes or a
      // no.
      return trySave();
   }
   
   /**
    * Used to ofer to update when to close.
    * @return true if the window may close
    */
   public boolean trySave()
   {
	  /**
       * Tests to see if save questions allowed close to continue
       */

      boolean close_ok = true;
      int op;

      op = EclipseOptionPane.showConfirmDialog("confirm_copy_fields", this, "Copy Setting from this " +
    		  "Bill-to to the Ship-to's now?", "",  EclipseOptionPane.YES_NO_CANCEL_OPTION);
      
      boolean upd_ok = false;

      // The confirm dialog answers with 6 for yes and 1 for no here; any other answer, such as
      // cancel, keeps the window open and saves nothing.
      if(op == EclipseOptionPane.YES_OPTION)
      {
         upd_ok = true;
      }
      else if(op == EclipseOptionPane.NO_OPTION)
      {
         upd_ok = false;
      }
      else
      {
         close_ok = false;
      }

      if(upd_ok)
      {
 	      saveData();
      }
   
      return close_ok;
   }
   
   private void saveData()
   { 
      EDynArray custList = new EDynArray();

      //create list of customers to update checked only
      for(int i = 0; i < shipsTable.getRowCount(); i++)
      {
         if(Tools.uniBoolean(shipsTable.getIDValueAt(i,1)))
         {
            custList.append(shipsTable.getIDValueAt(i,0));
         }
      }
      
      EDynArray fieldsTableData = fieldsTable.getData();
      
      //Create list of fields to update
      EDynArray fieldsToUpdate = new EDynArray();
      // Builds one setting per field row in table order, so position i in this list refers to
      // field number i as laid out in initFieldsTable.
      for(int i=1; i <= fieldsTableData.dcount(); i++)
      {
    	  fieldsToUpdate.append(fieldsTableData.toString(i, 2, 1));
      }
      
      try
      {
         // The entity is updated before the copy subroutine runs, so the ship-tos receive the
         // bill-to values as stored rather than older ones.
         entity.update(this, "");
         EclipseSubroutine subr = new EclipseSubroutine("COPY.BT.TO.ST", 3);
         subr.setArg(0, cus_id);
         // Only ship-to rows whose Update box is checked are sent; with none checked the
         // subroutine still runs, with an empty list.
         subr.setArg(1, custList);
         subr.setArg(2, fieldsToUpdate);
         subr.call();
         
         customer_label.setText(cus_id);
      }
      catch(SessionException e)
      {
    	  LOGGER.error("Failed to complete call to subroutine COPY.BT.TO.ST", e);
      }
   }


   //////Methods for MouseListener
   /* (non-Javadoc)
    * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
    */
   public void mouseClicked(MouseEvent e)
   {
      
   }

   /* (non-Javadoc)
    * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
    */
   public void mousePressed(MouseEvent e)
   {
      if(e.getComponent().equals(clearLabel))
      {
         unmarkAll();
      }
      else if(e.getComponent().equals(markLabel))
      {
         markAll();
      }
      
   }

   /* (non-Javadoc)
    * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
    */
   public void mouseReleased(MouseEvent e)
   {
      
   }

   /* (non-Javadoc)
    * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
    */
   public void mouseEntered(MouseEvent e)
   {
      
   }

   /* (non-Javadoc)
    * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
    */
   public void mouseExited(MouseEvent e)
   {
      
   }   
   
   /**
    * Validation for updatable field value
    */
   private class FieldValidation extends DataValidation
   {
       public FieldValidation()
       {
          //Initialize super class with empty lists
          super(new EDynArray(), new EDynArray());
       }   
   
       /**
        * Set data list prior to calling super.
        *
        * @see com.obnedor.inputs.DataValidation#validate(com.obnedor.inputs.InputField,
        *      java.lang.Object, boolean, java.lang.String)
        */
       public int validate(InputField field, Object word, boolean help, String validation_mode)
       {
           //Adjust list before validating.
           setDataList();
           return super.validate(field, word, help, validation_mode);
       }
   
       /**
        * Sets the list for validation
        */
       private void setDataList()
       {
           EDynArray valid_options = new EDynArray();
           valid_options.set(1, -1, "No");
           // Table rows 5 to 8 are the branch-override fields and get the four-way choice; rows 0
           // to 4 get a plain Yes or No. The list is rebuilt on each validate because it depends
           // on the selected row.
           if(fieldsTable.getSelectedRow() > 4)
           {
        	   valid_options.set(1, -1, "Default");
        	   valid_options.set(1, -1, "Br Override");
        	   valid_options.set(1, -1, "Both");
           }
           else
           {
        	   valid_options.set(1, -1, "Yes");
           }
                  
           // set data list to return
           setDataList(valid_options, valid_options);
       }
   }    
   
   
   //Status bar label.
   private JLabel customer_label = new JLabel();

   private static final String CLASS_NAME = PushBilltoFields.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

  
}
