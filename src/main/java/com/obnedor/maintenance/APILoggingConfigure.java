package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * Content pane which manages configuration settings for various non-specific API interfaces. 
 *
 */
public class APILoggingConfigure extends JPanel implements ActionListener, TableInputChangeListener
{
   /**
    * Type of logging screen, one of the type constants below.
    */
   private int                   	 type;
   
   /**
    * Table with the data.
    */
   private EclipseTable             table;

   /**
    * Label showing current line.
    */
   private JLabel                   lineLabel;

   /**
    * Status bar.
    */
   private EclipseStatusBar       	statusBar;
   
   /**
    * Data columns.
    */
   private EclipseTableColumn[]     cols;
   
   /**
    * Info on changed transaction settings.
    */
   private EDynArray                changedInfo;
   
   /**
    * Data from file for the transaction types
    */
   private EDynArray					types;       

   /**
    * Programs whose logs are to be cleared when saving.
    */
   private EDynArray					clearPgms;   
   
   /**
    * Parent of this frame.
    */
   private ContentPane parent;
   
   /**
    * Clear selected log entries button.
    */
   private EButton clearButton;

   /** Indicates the type of screen for ECC Communication logging. */
   public static final int ECC       	  	= 1;
   /** Indicates the type of screen for Element Communication logging. */
   public static final int ELEMENT   		= 2;
   /** Indicates the type of screen for Avalara Communication logging. */
   public static final int AVALARA   		= 3;
   /** Indicates the type of screen for B2B Communication logging. */
   public static final int B2B       		= 4;
   /** Indicates the type of screen for Parcel Pending Communication logging. */
   public static final int PARCEL_PENDING = 5;
   /** Indicates the type of screen for Prokeep Pro Communication logging. */
   public static final int PROKEEP		= 6;
   /** Indicates the type of screen for EPA Communication logging. */
   public static final int EPA			= 7;
   /** Indicates the type of screen for AS Communication logging. */
   public static final int AS			= 8;
   /** Indicates the type of screen for Network Calls Communication logging. */
   public static final int NC			= 9;
   /** Indicates the type of screen for Rockwell Communication logging. */
   public static final int ROCKWELL		= 10;
   /** Indicates the type of screen for QuickShip Communication logging. */
   public static final int QUICKSHIP	= 11;
   /** Indicates the type of screen for Kyklo Communication logging. */
   public static final int KYKLO  		= 13;
   /** Indicates the type of screen for ECM Communication logging. */
   public static final int ECM	   		= 14;
   
   private static final Logger        LOGGER = Logger.getLogger(APILoggingConfigure.class);

   /**
    * Create the logging configuration content pane.
    */
   public APILoggingConfigure(int type, ContentPane parent)
   {
      this.type = type;
      this.parent = parent;
      
      // The control record is read once here and kept as the row source for setData and the
      // description-to-program lookups; saveData replaces it with the record it writes back.
      types = Tools.readControlRecord("API.TRANSACTION.TYPES");
      
      // initContent creates changedInfo and the table, and setData filters on type, so both fields
      // must be assigned before this call.
      initContent();
      
      clearPgms = new EDynArray();
   }

   /**
    * Handle button and popup menu events.
    * 
    * @param e
    *           the action event
    */
   public void actionPerformed(ActionEvent e)
   {
      String message;
      int retVal = 0;
      
      if (e.getActionCommand().equals("Clear selected logs"))
      {
    	  int[] rows = table.getSelectedRows();
    	  int row, pos;
    	  String desc;

    	  if (rows.length == 0)
    	  {
    	        EclipseOptionPane.showMessageDialog("select_row", parent, "You must select a transaction");
    	        return;
    	  }
    	  
    	  message = "You are about to clear all log entries for the selected transactions. Are you sure you wish to proceed?";
    	  
    	  retVal = EclipseOptionPane.showConfirmDialog("confirmClear", parent, message);

    	  // Only a return value of 3 from the confirm dialog proceeds; any other answer leaves the
    	  // logs untouched.
    	  if (retVal != EclipseOptionPane.OK_OPTION)
    		  return;

    	  try
    	  {
    		  EDynArray pgms = new EDynArray();
    		  
    		  for (int i=0; i<rows.length; i++)
    		  {
    	    	  row = rows[i];
    	          // Column 1 holds the transaction description, which is matched against attribute
    	          // 1 of the types record to find the program name in attribute 2 at the same
    	          // position.
    	          desc = table.getValueAt(row, 1).toString();
    			  pos = types.locate(desc, 1, 1);
    			  pgms.append(1, types.get(2, pos).toString());
    		  }
    		  
    	      EclipseSubroutine subr = new EclipseSubroutine("API.LOG.PURGE", 1);
    	      subr.setArg(0, pgms);
    	      
    	      // The purge runs at once, independent of saving; it does not touch changedInfo or
    	      // the stored settings.
    	      subr.call();

    	      EclipseOptionPane.showMessageDialog("clearSuccess", parent, "Logs successfully deleted");
    	  }
    	  catch (SessionException e1)
    	  {
    	  	  // A failed purge is only logged; the user gets no message, and the success dialog is
    	  	  // skipped because the exception is thrown before it.
    	  	  LOGGER.error("Error calling API.LOG.PURGE");
    	  }
      }
   }
   
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * If the table is changed record the changed row.
    */
   public void inputValueChanged(TableInputChangeEvent evt)
   {
	  int row;
	  int col;
	  int pos;
	  String message;
	  String[] opts;
	  String desc;
	  int retVal;

	  // The edited cell is taken from the current selection, not from the event, so this assumes
	  // the change came from the selected cell.
	  row = table.getSelectedRow();
	  col = table.getSelectedColumn();
	  
	  if (col == 0)
	  {
		  // Turning a row Off blanks Count and Days; the isCellEditable override then keeps them
		  // read-only until the row is turned back On.
		  if (table.getDisplayValueAtAbsolute(row, col).equals("Off"))
		  {
			  table.setValueAtAbsolute("", row, 2, false);
			  table.setValueAtAbsolute("", row, 3, false);
		  }
		  else if (evt.getOldID().equals("Off") && evt.getNewDisplayString().equals("On"))
		  {
			  message = "Would you like to clear any old log records for this transaction?";
			  opts = new String[2];
			  
			  opts[0] = "Yes";
			  opts[1] = "No";
			  
			  retVal = EclipseOptionPane.showOptionDialog("clearPgm", parent, message, "", EclipseOptionPane.QUESTION_MESSAGE, opts, 0);
			  
			  // Choosing Yes (option 0) only queues the program; the purge happens in saveData, so
			  // closing without saving discards the request.
			  if (retVal == 0)
			  {
		          desc = table.getValueAt(row, 1).toString();
				  pos = types.locate(desc, 1, 1);
				  clearPgms.append(1, types.get(2, pos).toString());
			  }

              // Default retention when logging is switched on: Count 1000 and Days 30.
              table.setValueAtAbsolute("1000", row, 2, false);
              table.setValueAtAbsolute("30", row, 3, false);
		  }
	  }
	  // Every edit appends the whole row as a new value position, so the same transaction can
	  // appear several times; saveData applies them in order, so the last edit wins.
	  changedInfo.append(1, table.getIDValueAtAbsolute(row, 0));
	  changedInfo.append(2, table.getIDValueAtAbsolute(row, 1));
	  changedInfo.append(3, table.getIDValueAtAbsolute(row, 2));
	  changedInfo.append(4, table.getIDValueAtAbsolute(row, 3));	  
   }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Check to see if there are changes.
    */
   public boolean windowCloseAllowed()
   {
      int answer;

      // Any appended row makes changedInfo non-empty, even if the value was set back to its
      // original.
      if (!changedInfo.toString().isEmpty())
      {
         answer = EclipseOptionPane.showYesNoCancelDialog("save", parent,
        		 getTypeName() + " logging settings have changed. Would you like to save them?");

         // 0 = cancel, 6 = yes, 1 = no
         if (answer == EclipseOptionPane.CANCEL_OPTION)
        	 return false;
         else if (answer == EclipseOptionPane.YES_OPTION)
        	 saveData();
         else if (answer == EclipseOptionPane.NO_OPTION)
        	 changedInfo = new EDynArray();
      }
      return true;
   }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Save the changed transaction settings.
    */
   public void saveData()
   {
	  int x, pos, changeCt;
	  EDynArray rec;
	  
      // The record is read again from storage rather than reusing types, and only the edited
      // positions are overwritten.
      rec = Tools.readControlRecord("API.TRANSACTION.TYPES");

      // Attribute 1 has one value per recorded edit, so its count is the number of edits to apply.
      changeCt = changedInfo.dcount(1);
      
	  for (x=1; x<=changeCt; x++)
	  {
		  // Edits are matched by description (attribute 2 of changedInfo) against attribute 1 of
		  // the record; a description not found gives 0 and that edit is dropped.
		  pos = rec.locate(changedInfo.get(2, x), 1, 1);
		  
		  if (pos > 0)
		  {
			  // Record layout per position: 1 description, 2 program, 4 state, 5 count, 6 days.
			  rec.set(4, pos, changedInfo.get(1, x));
			  rec.set(5, pos, changedInfo.get(3, x));
			  rec.set(6, pos, changedInfo.get(4, x));
		  }
	  }

	  // The pending changes are reset before writing, so they are not kept for a retry if the
	  // write fails.
	  changedInfo = new EDynArray();
	  Tools.writeRecord("CONTROL", "API.TRANSACTION.TYPES", rec);
	  types = rec;

	  if (!clearPgms.equals(""))
	  {
	      try
	      {
			EclipseSubroutine subr = new EclipseSubroutine("API.LOG.PURGE", 1);
			subr.setArg(0, clearPgms);
			subr.call();
			EclipseOptionPane.showMessageDialog("clearSuccess", parent, "Logs successfully deleted");
	      }
	      catch (SessionException e1)
	      {
	    	  LOGGER.error("Error calling API.LOG.PURGE");
	      }
      
	      // The queue is emptied whether or not the purge succeeded.
	      clearPgms = new EDynArray();
	  }
   }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Initialize the user content.
    */
   public void initContent()
   {
      JPanel topPanel;
      
      changedInfo = new EDynArray();

	  // Create the top panel
	  topPanel = new JPanel(new BorderLayout());
	  clearButton = new EButton("clearButton", "Clear selected logs", 'C', this);
      topPanel.add(clearButton, BorderLayout.EAST);

	  // Create the table
      createTable();
      // The table must already exist because setData fills it; the status bar, created next, uses
      // the table's line-info component.
      setData();

      // Create the status bar
      createStatusBar();

      setLayout(new BorderLayout());
      add(topPanel, BorderLayout.NORTH);
      add(table.getScrollContainer(), BorderLayout.CENTER);
      add(statusBar, BorderLayout.SOUTH);
   }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Method to create info table.
    */
   private void createTable()
   {
      EDynArray states;
      
      states = new EDynArray();
      states.set(1, 1, "Off");
      states.set(1, 2, "On");
      
      cols = new EclipseTableColumn[4];
      cols[0] = TableColumnFactory.createInputTableColumn("State", new DataValidation(states), 20, false, false);
      cols[0].setMinWidth(70);
      cols[1] = TableColumnFactory.createReadOnlyColumn("Transaction", false, 50);
      cols[2] = TableColumnFactory.createNumberColumn("Count", 0, 0, true, true, true, false, 20);
      cols[3] = TableColumnFactory.createNumberColumn("Days", 0, 0, true, true, true, false, 20);
      
      table = new EclipseTable(cols, false, true)
      {
  		 public boolean isCellEditable(int row, int col)
  		 {
  			// Transaction is never editable; Count and Days are editable only while the row is On.
  			if (col == 1 || 
  			    ((col == 2 || col == 3) && 
  			     APILoggingConfigure.this.table.getDisplayValueAtAbsolute(row, 0).equals("Off")))
  				return false;
  			else
  				return true;
  		 }
      };
      
      table.addPopupItem("Clear selected logs", this, true, false);
      table.addTableInputChangeListener(this);

      // The help id is per screen type, e.g. type 3 gives "logging_table_3".
      String helpId = "logging_table_" + type;
      table.setHelpID(helpId);
   }
   
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Method to populate apiLog table.
    * This should read all the transaction records for type.
    */
   public void setData()
   {
      int       x;
      int 		row;
      EDynArray data;
      
      row = 1;
      data = new EDynArray();
	  for (x=1; x<=types.dcount(1); x++)
	  {
		  // Blank descriptions are skipped; of the remaining conditions only the one for the
		  // current type can fail, so a row is kept when its description starts with that type's
		  // prefix. A type with no clause here keeps every row.
		  if (!types.get(1, x).toString().trim().isEmpty() && 
			 (type != ECC    	  || types.get(1, x).toString().startsWith("ECC")) && 
			 (type != AVALARA     || types.get(1, x).toString().startsWith("Avalara")) && 
			 (type != ELEMENT     || types.get(1, x).toString().startsWith("Element")) && 
			 (type != B2B         || types.get(1, x).toString().startsWith("B2B")) && 
			 (type != PARCEL_PENDING || types.get(1, x).toString().startsWith("Parcel Pending")) && 
			 (type != PROKEEP  	  || types.get(1, x).toString().startsWith("Prokeep")) &&
			 (type != EPA  	      || types.get(1, x).toString().startsWith("EPA")) &&
			 (type != AS	  	      || types.get(1, x).toString().startsWith("Automation Studio")) &&
			 (type != NC	  	  || types.get(1, x).toString().startsWith("Network Call")) &&
			 (type != ROCKWELL    || types.get(1, x).toString().startsWith("Rockwell")) &&
			 (type != QUICKSHIP   || types.get(1, x).toString().startsWith("QuickShip")) &&
			 (type != ECM  	      || types.get(1, x).toString().startsWith("ECM")) &&
			 (type != KYKLO  	  || types.get(1, x).toString().startsWith("Kyklo")))
		  {
			  // The columns are State (attr 4), Transaction (attr 1), Count (attr 5) and Days
			  // (attr 6); saveData maps them back in the same order.
			  data.set(row, 1, types.get(4, x));
			  data.set(row, 2, types.get(1, x));
			  data.set(row, 3, types.get(5, x));
			  data.set(row, 4, types.get(6, x));
			  row++;
		  }
	  }
      table.setData(data);
   }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Method to create the status bar
    */
   private void createStatusBar()
   {
      lineLabel = table.getLineInfoComponent();
      
      statusBar = new EclipseStatusBar();
      statusBar.add("", new JLabel(""), 1.0);
      statusBar.add(lineLabel, 16, 0.0);
   }
   
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * Return the screen type name
    */
   private String getTypeName()
   {
      if (type == ECC)
    	  return "ECC";
      else if (type == AVALARA)
    	  return "Avalara";
      else if (type == ELEMENT)
    	  return "Element";
      else if (type == B2B)
    	  return "B2B";
      else if (type == PARCEL_PENDING)
    	  return "Parcel Pending";
      else if (type == PROKEEP)
    	  return "Prokeep";
      else if (type == EPA)
    	  return "EPA";
      else if (type == AS)
    	  return "Automation Studio";
      else if (type == NC)
    	  return "Network Call";
      else if (type == ROCKWELL)
    	  return "Rockwell";
      else if (type == QUICKSHIP)
    	  return "QuickShip";
      else if (type == ECM)
    	  return "ECM";
      else if (type == KYKLO)
    	  return "Kyklo";
      
      // An unknown type gives an empty name, so the save prompt begins with " logging settings".
      return "";
   }
}
