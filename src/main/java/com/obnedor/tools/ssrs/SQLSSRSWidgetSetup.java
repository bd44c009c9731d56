package com.obnedor.tools.ssrs;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.application.sqlserver.reporting.ArrayOfCatalogItem;
import com.obnedor.application.sqlserver.reporting.CatalogItem;
import com.obnedor.application.sqlserver.reporting.ReportingService2010;
import com.obnedor.application.sqlserver.reporting.ReportingService2010Soap;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableView;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SQLSSRSWidgetSetup extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener, TableRowListener
{
	public static final int COL_ID = 0;
	public static final int COL_NAME = 1;
	public static final int COL_PATH = 2;
	public static final int COL_KEY = 3;
	public static final int COL_LEVEL = 4;
	
	private EclipseTable table;
	private JLabel avail_levels_label;
	private ELabel viewOnlyLabel = new ELabel("e");
	private EButton  edit_button;    // Edit Source button
	private EMenuItem   editTablePopupItem;  // Unique to the Popup
	private EMenu editMenu = new EMenu("Edit", 'E');
	private ReportingService2010 srv = null;
	private ReportingService2010Soap srvs = null;
    private String SSRSPath;
    private boolean changed = false;           // set to true when any value of the table is changed
    
	private static final Logger LOGGER = Logger.getLogger(SQLSSRSWidgetSetup.class);
	  
    /*------------*/
	/* Standards  */
	/*------------*/

   /** 
    * Standard Method used to Determine whether this
    * Pane should be displayed.
    */
   @Override
   public boolean shouldShowPane(ContentPane parent)
   {
      if (!AddOnProducts.isAddOnEnabled(41))
      {
          EclipseOptionPane.showErrorMessage("no_addon",parent,"SQL Server Companion not authorized.");
          return false;
       }
	  
      // The add-on check comes first so an unlicensed site gets that message instead of an
      // authorization error.
      if (! Authorization.checkKey("SQL.SERVER"))
	  {
		  EclipseOptionPane.showAuthorizationError(parent);
		  return false;
	  }
      return true;
   }

   /** 
    * Standard Method to return the Title of the Pane.
    */
   @Override
   public String getTitle()
   {
      return "SQL Widget Maintenance";
   }

   /**
    * Standard Method to indicate to the Window
    * container that this pane supports external menus.
    * By External, it is meant that the Window's menu
    * system should be used, instead of a menu that will
    * be coded in this pane.
    */
   @Override
   public boolean hasExternalMenus()
   {
      return true;
   }

   /**
    * Standard Method that creates the Window's menu.
    * We have a File Menu with Save and Exit options and
    * an EDIT Menu with a Delete Row action that
    * is executed on the Table.
    */
   @Override
   public Component[] getExternalMenus()
   {
      EMenu[] menus = new EMenu[2];

      menus[0] = new EMenu("File",'F');
      menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
      menus[0].addSeparator();
      menus[0].addExitItem(this);

      menus[1] = editMenu;
      menus[1].addItem("Delete Row",KeyEvent.VK_D,KeyEvent.VK_D, this);
      return menus;
   }
   
   /**
    * Standard Method used to initialize the
    * Data inside the Screen.
    */
   @Override
   public void initContent()
   {
       // Order matters: loadSSRS creates the service used while building the table, and
       // buildLayout must create the table and labels before display and setLevelsLabel use them.
       loadSSRS();
	   buildLayout();
	   display();
       setLevelsLabel();
   }
   
   /**
    * Indicates that the Frame has been opened.
    * Applies the view only state to the screen.
   */
   @Override
   public void frameOpened(EclipseFrameEvent e)
   {
     checkViewOnly();
   }
   
   /**
    * Switches the screen to view only when the SSRS site
    * could not be read or the SQL.SERVER level is below 2.
    */
   private void checkViewOnly()
   {
	   int level = Authorization.getLevel("SQL.SERVER");
	   
		// view_only may already be true from getSSRSReports; only that case shows the site error,
		// while a low key level switches to view only silently.
		if (view_only)
		{
			EclipseOptionPane.showErrorMessage("SSRS Site Error", this, "SSRS Site down or you may not have the necessary permission to see the reports!", "SSRS Site Error");
			viewOnlyLabel.setText("View Only");
		}
		else if(level < 2)
		{
			view_only = true;
			viewOnlyLabel.setText("View Only");
		}
		else
		{
			viewOnlyLabel.setText("");
		}
		   
		// Every edit entry point is disabled together so a view-only screen offers no menu, popup,
		// button or cell edit.
		editTablePopupItem.setEnabled(!view_only);
		table.setEnabled(!view_only);
		editMenu.setEnabled(!view_only);
		edit_button.setEnabled(!view_only);
		setViewOnly(view_only);
	   
   }
   
   /**
    * This method is called whenever a table item is Changed.
    * This method is used for setting Validation Rules.
    * @param evt The Input Change Event
    */
   public void inputValueChanged(TableInputChangeEvent evt)
   {
	  String input_data = evt.getNewID();    // Current input being typed
      Object old_data = evt.getOldID();      // Previous data on Change
      int row = evt.getRow();                // Row # Changed
      int col = evt.getColumn();             // Col # Changed

      // A value re-entered unchanged neither marks the screen changed nor triggers validation.
      if (! input_data.equals(old_data))
      {
         changed = true;
         switch (col)
         {
         // A new key changes which levels apply, so the status bar text is refreshed.
         case COL_KEY:
        	 setLevelsLabel();
        	 break;
         case COL_LEVEL: //Valid key value, check Authorization Key Level for input_data
        	 {
        		 // The key is read from the displayed cell of the same row, so a level is always
        		 // checked against the key currently shown.
        		 String key = table.getDisplayValueAt(row, COL_KEY).toString();
        		 String interval = getKeyLevels(key);
        		 if(!interval.equals(""))
        		 {
        			 // The key's levels are read as "low-high", for example "1-5" gives low 1 and
        			 // high 5, and an entry of 7 is rejected and reverted to the old value.
        			 int low = Tools.uniInt(Tools.field(interval, "-", 1));
        			 int high = Tools.uniInt(Tools.field(interval, "-", 2));
        			 int new_val = Tools.uniInt(input_data);
        			 if((new_val < low) || (new_val > high))
        			 {
        				 EclipseOptionPane.showErrorMessage("level_error", this, "Only allowed levels between: " + interval, "Key Level");
        				 table.setValueAtAbsolute(old_data, row, COL_LEVEL,false);
        				 table.selectCellAt(row,3);
        			 }
        		 }
        		 else
        		 {
        			 // A level typed with no key is left as entered; a key that has no levels has
        			 // its level cleared.
        			 if(!key.equals(""))
        			 {
        				 EclipseOptionPane.showErrorMessage("level_error", this, "Authorization key " + key + " does not have any levels", "Key Level");
        				 table.setValueAtAbsolute("", row, COL_LEVEL,false);
        				 table.selectCellAt(row,2);
        			 }
        		 }
        	 }
        	 break;
         }
      }
   }

   
   /**
    * Standard Method to build the initial layout
    * of the screen.
    */
   protected void buildLayout()
   {
      //---------------------------------------
      // Create Top Panel with Title Information
      //---------------------------------------
      JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5,10));
      ELabel title_label = new ELabel("", getTitle());
      title_label.setIcon(ImageLoader.getImageIcon("48x48/server-database.png"));
      title_label.setFont(title_label.getFont().deriveFont(20.0F));
      top_panel.add(title_label, BorderLayout.NORTH);

      JPanel bp = new JPanel( new FlowLayout(FlowLayout.LEFT));
      edit_button = new EButton("edit_button", "Edit Source", 'E', this);
	  bp.add(edit_button);
      
      createTable();

	  JPanel tablePanel = new JPanel(new BorderLayout());
      tablePanel.add(bp, BorderLayout.NORTH);
      tablePanel.add(table.getScrollContainer(), BorderLayout.CENTER);
      LabelBorder border = new LabelBorder(tablePanel, new JLabel(""), 3);
      tablePanel.setBorder(border);

      //---------------------------------------
      //   Add Components to Main Panel
      //---------------------------------------
      this.setLayout(new BorderLayout());
      this.setPreferredSize(new Dimension(600,400));
      add(top_panel,     BorderLayout.NORTH);
      add(tablePanel,  BorderLayout.CENTER);
      add(createStatusBar(), BorderLayout.SOUTH);
   }

   /**
    * Method used to create the Data inside the Table.
    */
   protected void display()
   {
	   try
	   {
	      EclipseSubroutine subr = new EclipseSubroutine("SSRS.SETUP.SELECT", 2);
	      subr.call();
	      String error_msg = subr.getArg(1);
	      // Any returned message stops the load and leaves the table as it was.
	      if (! error_msg.equals(""))
	      {
	    	  EclipseOptionPane.showErrorMessage("selection_error",this,error_msg, "Selection Error");
	    	  return;
	      }
	      EDynArray data = new EDynArray(subr.getArg(0));
	      EDynArray datatable = new EDynArray();
	      // Only the first five attributes of each row are copied, matching the five table columns
	      // in the order ID, name, path, key, level.
	      for (int i = 1; i <= data.dcount(); i++)
	      {
	    	  datatable.set(i, 1, data.get(i, 1));
	    	  datatable.set(i, 2, data.get(i, 2));
	    	  datatable.set(i, 3, data.get(i, 3));
	    	  datatable.set(i, 4, data.get(i, 4));
	    	  datatable.set(i, 5, data.get(i, 5));
	      }
	      table.setData(datatable);
	   }
	   catch(Exception ex)
	   {
		   LOGGER.error("Failed to complete subroutine call to SSRS.SETUP.SELECT.", ex);
	   }
   }
   
   
   
   /**
    * Standard Method used to create the Status Bar at
    * the bottom of the window.
    */
   private EclipseStatusBar createStatusBar()
   {
      // Status Panel (uses 3 tiles in the Status Bar).
      EclipseStatusBar statusBar = new EclipseStatusBar();
	  avail_levels_label = new JLabel();
      viewOnlyLabel.setForeground(Color.red);

      // Add the components to the Tiles.
      statusBar.add("", viewOnlyLabel,        0.80);
	  statusBar.add("", avail_levels_label, 0.70);
      statusBar.add("", table.getLineInfoComponent(), 0.20);
      return statusBar;
   }

   /**
    * Standard Method used to execute actions by
    * the user.  This method is called whenever
    * the user selects a File/Edit Menu Item.
    * @param ev The Action Event
    */
   @Override
   public void actionPerformed(ActionEvent ev)
   {
      String cmd = ev.getActionCommand();
      Object src = ev.getSource();

	  if(cmd.equals("Edit Source") || (src.equals(edit_button)))
	  {
		  viewTableParams();
	  }
	  else if(cmd.equals("Exit"))
	  {
		  closeWindow();
	  }
	  else if(cmd.equals("Save"))
	  {
		  save();
	  }
	  else if(cmd.equals("Delete Row"))
	  {
		  deleteTableRow(table.getSelectedRow());
	  }
      
   }  // End of actionPerformed()

   /**
    * Deletes a row from the SSRS setup table and its stored record
    * @param row the row number to delete
    */
   private void deleteTableRow(int row)
   {
	   // Only a Yes answer continues with the delete.
	   int result = EclipseOptionPane.showConfirmDialog("confirmDel", this, "All widgets for this report will be deleted\nContinue?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
	   if (result != EclipseOptionPane.YES_OPTION)
	   {
		   return;
	   }
      
	   String id = table.getIDValueAt(row, COL_ID);
	   // A row with no ID exists only in the table, so nothing is removed on the server and the
	   // row is just dropped.
	   if (!id.equals(""))
	   {
		  //remove the setup record
		  Tools.deleteRecord("SSRS.SETUP.WIDGET", id);
		  // The setup record is deleted before the widgets; if the widget call throws, the method
		  // returns early and the row stays in the table although its record is already gone.
		  try
		  {
		      //call a SUBR to remove the widgets for this Report
              EclipseSubroutine sbr = new EclipseSubroutine("SSRS.SETUP.DEL", 2);
              sbr.setArg(0, id);
              sbr.call();
              String error = sbr.getArg(1);
              if (!error.equals(""))
              {
                EclipseOptionPane.showMessageDialog("", this, "Delete widgets error: " + error );
              }
		  }
		  catch(Exception e)
          {
             LOGGER.error("Failed to complete call to subroutine SSRS.SETUP.DEL.", e);
             return;
          }
         EclipseOptionPane.showMessageDialog("", this, "Row Deleted");
         
	   }
	   //remove from table
	   table.deleteRow(row);
   }
   
   /**
    * This method ensures that every row with data has a
    * name and a path, and that a level has a key.
    * @return boolean Valid or Invalid
    */
   protected boolean verifySave()
   {
      for (int row = 0; row < table.getRowCount(); row++)
      {
         String ssrsName = table.getIDValueAt(row,SQLSSRSWidgetSetup.COL_NAME);
         String ssrsPath = table.getIDValueAt(row,SQLSSRSWidgetSetup.COL_PATH);
         String authKey = table.getIDValueAt(row,SQLSSRSWidgetSetup.COL_KEY);
         String authLevel = table.getIDValueAt(row,SQLSSRSWidgetSetup.COL_LEVEL);
         // Rules per row: a name needs a path, any path, key or level needs a name, and a level
         // needs a key. Fully blank rows pass.
         if(!StringUtils.isEmpty(ssrsName))
         {
        	 if(StringUtils.isEmpty(ssrsPath))
        	 {
        		 EclipseOptionPane.showErrorMessage("PathValueMissing", this, "Please specify a SSRS Path.");
        		 table.selectCellAt(row,1);
        		 return false;
        	 }
         }
         else
         {
        	 if(!StringUtils.isEmpty(ssrsPath) || !StringUtils.isEmpty(authKey) || !StringUtils.isEmpty(authLevel))
        	 {
        		 EclipseOptionPane.showErrorMessage("NameValueMissing", this, "Please specify a SSRS Widget Name.");
        		 table.selectCellAt(row,0);
        		 return false;
        	 }
         }
         if(!StringUtils.isEmpty(authLevel))
         {
        	 if(StringUtils.isEmpty(authKey))
        	 {
        		 EclipseOptionPane.showErrorMessage("AuthKeyValueMissing", this, "Please specify an Authorization Key.");
        		 table.selectCellAt(row,2);
        		 return false;
        	 }
         }
      }
      return true;
   }


   /**
    * This method performs the Save, by calling
    * the SSRS.SETUP.UPDATE subroutine.
    */
   protected boolean save()
   {
	   boolean status = false;
	   // Nothing is sent unless an edit was flagged and every row passes verifySave; otherwise
	   // status stays false, which windowCloseAllowed and viewTableParams both treat as a failed
	   // save.
	   if (changed && verifySave())
	   {
		   	EDynArray newData = table.getData();
	    	EDynArray newSetupArray = new EDynArray();
	      
	    	// The row count comes from the table data split on the same mark character, and the
	    	// loop stops before newCount, so the last counted entry is never copied into the
	    	// update array.
	    	int newCount = Tools.dcount(newData,'\u00fe');
	    	for(int i=1;i<newCount;i++)
		    {
	    		// Table data is 1-based while the COL_ constants are 0-based, hence the +1 on each
	    		// column index.
	    		newSetupArray.set(i,1,newData.get(i,COL_ID+1,1));
		    	newSetupArray.set(i,2,newData.get(i,COL_NAME+1,1));
		    	newSetupArray.set(i,3,newData.get(i,COL_PATH+1,1));
		    	// Only the first value of the raised key cell is sent, paired with the row's
		    	// level, so each saved row carries exactly one key and one level under attribute
		    	// 4.
		    	EDynArray keys = new EDynArray(Tools.raise(newData.get(i,COL_KEY+1,1),4));
		    	newSetupArray.set(i,4,1,keys.get(1,1));
		    	newSetupArray.set(i,4,2,newData.get(i,COL_LEVEL+1,1));
		    }
	    	EclipseSubroutine updateSubr = new EclipseSubroutine("SSRS.SETUP.UPDATE",2);
	    	try
	        {
				updateSubr.setArg(0, newSetupArray);
				updateSubr.call();
				String updateMsg = updateSubr.getArg(1);
	
				// An empty reply is the only success case; changed is cleared only then, so a
				// returned message keeps the close prompt active.
				if(StringUtils.isEmpty(updateMsg))
					{updateMsg = "Successfully Saved"; changed = false; status = true;}
				
				EclipseOptionPane.showMessageDialog("", this, updateMsg);
				// Reloads from the server so rows saved for the first time pick up their IDs,
				// which viewTableParams needs to open the parameter screen.
				display();
	      
	        }
	        catch(Exception ex)
	        {
	        	LOGGER.error("Failed to complete subroutine call to SSRS.SETUP.UPDATE.", ex);
	        }
		    
    	}
	   	return status;
   }
   
   /**
    * Opens the report parameter screen for the selected row,
    * offering to save first when the row is not saved yet.
    */
   protected void viewTableParams()
   {
	   int row = table.getSelectedRow();
	   int cnt = table.getData().dcount();
	   // No selection means nothing to open.
	   if (row < 0)
      { 
		   return;
      }
      
		   String id = table.getIDValueAt(row, COL_ID);
		   String path = table.getIDValueAt(row, COL_PATH);
	   // A saved row opens the parameter screen only when it also has a path.
	   if (!id.equals(""))
	   {
		   if (!path.equals(""))
	       { 
			   SQLSSRSReportParamaters paramScreen = new SQLSSRSReportParamaters(path, id, view_only);
			   EclipseWindowController.showDialog(this, paramScreen, true, true);
	       }
	       
	   }
	   else
	   {
		   // An unsaved row offers a save first unless it is the last row of the data; the screen
		   // opens only when the save succeeds.
		   if(row+1 < cnt)
		   {
			   String message = "Do you want to save your changes?";
	           int answer = EclipseOptionPane.showConfirmDialog("Confirm Save", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
	           if (answer == EclipseOptionPane.YES_OPTION)
	           {
	              if (save())
	              {
	                 // The ID is read again after the save because display reloaded the table with
	                 // the new IDs.
	                 SQLSSRSReportParamaters paramScreen = new SQLSSRSReportParamaters(path, table.getIDValueAt(row, COL_ID), view_only);
	       		     EclipseWindowController.showDialog(this, paramScreen, true, true);
	              } 
	           }
		   }
	   }
	   
	   
   }
   
   /**
    * Creates the SSRS widget table
    */
   private void createTable()
   {
	   boolean editable = true;
	       if (view_only)
	       {
	          editable = false;
	       }
		   EclipseTableColumn[] cols = new EclipseTableColumn[5];
		   // The ID column is not editable, so IDs come only from the server.
		   cols[COL_ID] = TableColumnFactory.createInputTableColumn("ID", null, 10, true, false, false, 10, -1, -1, 1);
		   cols[COL_NAME] = TableColumnFactory.createInputTableColumn("SSRS Widget Name", null, 35, false, false, editable, 35, -1, -1, 1);
		   cols[COL_PATH] = TableColumnFactory.createInputTableColumn("SSRS Path", new DataValidation(getSSRSReports()), 60, true, false, editable, 60,-1, -1, 1);
		   cols[COL_KEY] = TableColumnFactory.createInputTableColumn("Authorization Key Required", new DataValidation(getAuthKeys().lower(1)), 35, true, false, editable, 30, -1, -1, 1);
		   // The level column is numeric, and its range is checked against the key in
		   // inputValueChanged.
		   cols[COL_LEVEL] = TableColumnFactory.createNumberColumn("Authorization Level", 0, 0, true, true, false, true, 8);
			
		   TableView[] views = new TableView[1];
		   // The view lists columns 1 to 4, leaving the ID column out of the default view.
		   views[0] = new TableView("Default", new int[]{1,2,3,4});
		
		   DefaultViewManager view_mgr = new DefaultViewManager(cols, views, this);
		   table = new EclipseTable(view_mgr, true, true, true, false)
		   {
      	      protected void createInsDelActions()
			  {
      	    	//this section overrides those EActions which are enabled (insert row, delete row) for formatting
         	    insert_row_action = new EAction(SQLSSRSWidgetSetup.this, "Insert Row")
 			    {
 			       public void runAction(ActionEvent e)
 			       {
 			          int row = SQLSSRSWidgetSetup.this.table.getSelectedRow();
 			          // Inserting is allowed only above a saved row and never in view-only mode.
 			          if (!SQLSSRSWidgetSetup.this.table.getIDValueAtAbsolute(row, COL_ID).equals("") && !SQLSSRSWidgetSetup.this.view_only)
 			          {
 			        	  SQLSSRSWidgetSetup.this.table.insertRow(row);
 			          }
 			       }
 			    };
 			   delete_row_action = new EAction(SQLSSRSWidgetSetup.this, "Delete Row")
	   	       {
	   	          public void runAction(ActionEvent e)
	   	          {
	   	             int row = SQLSSRSWidgetSetup.this.table.getSelectedRow();
	   	             // Saved rows go through deleteTableRow so the server record and widgets are
	   	             // removed; unsaved rows are only dropped from the table.
	   	             if (!SQLSSRSWidgetSetup.this.table.getIDValueAtAbsolute(row, COL_ID).equals("") && !SQLSSRSWidgetSetup.this.view_only)
	   	             {
		   	             SQLSSRSWidgetSetup.this.deleteTableRow(SQLSSRSWidgetSetup.this.table.getSelectedRow());
	   	             }
	   	             else if (!SQLSSRSWidgetSetup.this.view_only)
	   	             {
	   	                SQLSSRSWidgetSetup.this.table.deleteRow(row);
	   	             }
	   	          }
	   	       };
			  }
		   };
		   editTablePopupItem = new EMenuItem("Edit Source");
		   editTablePopupItem.addActionListener(this);
		   table.addPopupItem(editTablePopupItem, false, false);
		   table.setSaveEnabled(false);
		   table.setGraphEnabled(false);
		   table.setPrintEnabled(false);
		   table.setVisibleRowCount(15);
		   table.addTableInputChangeListener(this);
		   table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		   table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					setLevelsLabel();
				}
		   });
		   table.setEnterToTabMap();
		   table.addTableRowListener(this);
		   table.setHelpID("ssrsTable");
	}
    

   /**
	 * Standard Method used for all Eclipse Interface
	 * Windows.  Before the Window Closes, this method
	 * is checked.  Return false in this method if
	 * the window is NOT allowed to be closed.
	 * @return Can the window be closed?
	 */
	@Override
	public boolean windowCloseAllowed()
	{
		boolean closeWindow = true;
	    // With no edits the window always closes; if the save is attempted and fails, closing is
	    // blocked so the edits are kept.
	    if (changed)
	    {
	       String message = "Do you want to save your changes?";
	         int answer = EclipseOptionPane.showConfirmDialog("Confirm Save", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
	         if (answer == EclipseOptionPane.YES_OPTION)
	         {
	            if (!save())
	            {
	               return false;
	            } 
	         }
	    }
        return closeWindow;
		
	}

	@Override
	public void tableRowChanged(TableRowEvent evt)
	{
		changed = true;
	}
	
	protected String getSSRSReports()
	{
		String reports = "";
		try
		{
			// srvs is left null when loadSSRS fails, so the call throws here and the catch
			// switches the screen to view only.
			ArrayOfCatalogItem arr = srvs.listChildren("/", true);
			int x = 1;
			
			for (CatalogItem ci : arr.getCatalogItem())
			{
				ci.getTypeName();
				if (!ci.getTypeName().equalsIgnoreCase("Folder"))
				{
					reports = reports + ci.getPath();
					// The separator is added only while x is below the total item count, which
					// counts folders too, so a trailing separator can follow the last report when
					// folders come after it.
					if(x < arr.getCatalogItem().size())
					{
						reports = reports + "\u00fd";
					}
				}
				x++;
			}
			// This method both builds the path list and sets view_only, so createTable must call
			// it before it reads view_only to decide whether columns are editable.
			view_only = false;
		}
		catch
		(Exception e)
		{
			LOGGER.error("SSRS site error, you may not have the necessary permission to see the reports!", e);
			view_only = true;
		}
		return reports;
	}
	
	protected EDynArray getAuthKeys()
	{
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("GET.AD.AUTH", 1);
			sbr.call();
			return (new EDynArray(sbr.getArg(0)));
		}
		catch(Exception e)
		{
			LOGGER.error("Failed to complete call to subroutine GET.AD.AUTH.", e);
			return(new EDynArray());
		}
	}
	
	public void loadSSRS()
	{
		EDynArray ctrl = Tools.readControlRecord("SSRS.SETUP");
		// Attribute 2 of the control record holds the SSRS path and attribute 1 the site base
		// address used for the service description.
		SSRSPath = ctrl.get(2, 1).toString();
		try
		{
			ReportingService2010.setWSDL(ctrl.get(1, 1).toString() + "/ReportService2010.asmx");
        	srv = new ReportingService2010();
        	srvs = srv.getReportingService2010Soap();
        	// Makes a first request so that an unreachable site or missing permission surfaces
        	// here and is logged.
        	srvs.listItemTypes();
		}
		catch(Exception e)
		{
			LOGGER.error("SSRS site error, you may not have the necessary permission to see the reports!", e);
		}
	}
	
	public String getKeyLevels(String key)
	{
		String levels = "";
		EDynArray keys = getAuthKeys();
		int keyCount = keys.dcount();
		int am = 0;
		// The loop does not stop at a match, so with duplicate keys the last matching entry
		// supplies the levels.
		for(int i=1;i<=keyCount;i++)
   		{
			if(key.equals(keys.get(i, 1).toString()))
				{am = i;}
   		}
		// An unknown or empty key gives an empty string, which callers treat as "no levels".
		if(am != 0)
			{levels = keys.get(am, 2).toString();}
		
		return levels;
	}
	
	public void setLevelsLabel()
	{
		int row = table.getSelectedRow();
		// Selection events can fire with no row selected, so the label is left unchanged then.
		if (row < 0) return;
		String key = table.getDisplayValueAt(row, COL_KEY);
		String lvls = getKeyLevels(key);
		if(!lvls.equals(""))
		{
			avail_levels_label.setText("Levels : " + lvls);
		}
		else
		{
			avail_levels_label.setText("");
		}
	}
}
