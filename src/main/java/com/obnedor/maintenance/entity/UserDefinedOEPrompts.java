/*
 * Edits the order entry prompt list stored on one customer Entity, shown as a five-column table
 * (file name, dictionary ID, when, frequency, key). The window controller calls initContent to
 * build the header, table and status bar; frameOpened then loads the entity's UD_OE_PROMPTS field
 * into the table through fillData. Edits and row deletions set changed_flag. Save, or the Yes
 * answer on close, writes the rows back with saveData, which also indexes the saved rows by their
 * "When" level. The Dictionary ID column is validated against the file named in the same row.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.help.HelpContentPane;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class UserDefinedOEPrompts extends ContentPane implements ActionListener, TableInputChangeListener, TableModelListener

{
	/**
	  * Create the window.
	  */
	public UserDefinedOEPrompts(Entity entity, boolean viewOnly)
	{
		// The title passed here is also the text the help command in actionPerformed is prefixed
		// with.
		super("Order Entry Prompt Maintenance");

		this.entity = entity;
		setViewOnly(viewOnly);
	}

	public void initContent()
	{
		// The customer name is shown read-only; only the prompt rows are editable.
		customer = new JTextField(entity.getField(Entity.NAME).toString(), 30);
      customer.setEditable(false);

		createMenus();
      setLayout(new BorderLayout());
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		p.add(new JLabel("Customer"), gc);
      gc.gridx = 1;
		gc.weightx = 1;
		p.add(customer, gc);
		add(p, BorderLayout.NORTH);

		// Val has to exist before createTable runs, because the Dictionary ID column is built with
		// it; its validation string is replaced per row in DependentValidation.validate.
		Val = new DependentValidation("S:VERF.DICT,ABC.CODES","MCU");

		add(createTable(),BorderLayout.CENTER);

		// Must follow createTable, which sets count_label used in the status bar.
		add(createStatusBar(view_only), BorderLayout.SOUTH);
	}

   /**
    * Data is loaded only once the frame is open, since table is created in initContent; focus then
    * goes to the first cell.
    */
   public void frameOpened(EclipseFrameEvent e)
   {
      fillData();
      table.requestFocus();
      table.selectCellAt(0, 0);
   }

	public void fillData()
	{
		EDynArray trigger_info = new EDynArray("");
      String display = "";
		trigger_info = entity.getField(entity.UD_OE_PROMPTS);

      int count = Tools.dcount(trigger_info.get(1,2),'\u00fc');

      for (int i = 0; i < count; i++)
      {
      	display +=
      			trigger_info.get(1,2,i+1).toString() + '\u00fd' +
      			trigger_info.get(1,3,i+1).toString() + '\u00fd' +
      			trigger_info.get(1,4,i+1).toString() + '\u00fd' +
      			trigger_info.get(1,5,i+1).toString() + '\u00fd' +
      			trigger_info.get(1,6,i+1).toString() +'\u00fe';
      }

		table.setData(new EDynArray(display));
	}

	public void saveData()
	{
		EDynArray trigger_info = new EDynArray();
		EDynArray tnums = new EDynArray();

		// The whole array is rebuilt from the table, so rows deleted in the grid simply never
		// reach the entity.
		int ct = table.getRowCount();

		// idex numbers only the saved rows, so the stored positions stay contiguous even when rows
		// are skipped.
		int idex = 1;

      for(int i = 0; i < ct; i++)
      {
      	// A row is kept only when file name, dictionary ID and When are all filled; Frequency and
      	// Key may be blank.
      	if(!table.getIDValueAt(i,0).equals("") &&
      			!table.getIDValueAt(i,1).equals("") &&
      			!table.getIDValueAt(i,2).equals(""))
      	{
      		trigger_info.set(1,2,idex,table.getIDValueAt(i,0));
      		trigger_info.set(1,3,idex,table.getIDValueAt(i,1));
				trigger_info.set(1,4,idex,table.getIDValueAt(i,2));
				trigger_info.set(1,5,idex,table.getIDValueAt(i,3));
				trigger_info.set(1,6,idex,table.getIDValueAt(i,4));

				String level = table.getIDValueAt(i,2);
				// pos is where Tools.locate places the row's When level in valid_levels, and tnums
				// collects saved row numbers under that position. For example, levels "Exit
				// Header", "Enter Header", "Exit Header" put idex 1 and 3 under one position and
				// idex 2 under another.
				int pos = Tools.locate(level,valid_levels,1,0);

     	    	if (pos < 0)
     	    	{
     	    		pos = 1;	// For goodness sake, default if no choices match.
     	    	}

     	    	// Appends to the end of the list already held at position pos.
     	    	int ict = tnums.get(1,pos).dcount(1,1) + 1;

     	    	tnums.set(1,pos,ict,""+idex);

     	    	idex++;
      	 }

     	    // Field 1 is rewritten on every pass, so the value stored comes from the last pass,
     	    // after all rows are grouped.
     	    trigger_info.set(1,1,tnums.get(1).lower(1));
		}

		// Replaces the entity field in memory only; nothing here writes the entity elsewhere.
		entity.setField(entity.UD_OE_PROMPTS,trigger_info.toString());
	}

   public boolean hasExternalMenus()
   {
       return true;
   }

   public Component[] getExternalMenus()
   {
       return menus;
   }

   public void createMenus()
   {
      menus = new EMenu[1];

      menus[0] = new EMenu("File",'F');

      menus[0].setParentPane(this);
      // Each menu item reports its label as the action command, which actionPerformed compares
      // against.
      menus[0].addItem("Dictionary Maintenance", KeyEvent.VK_M,0,this);
      menus[0].addItem("Save", KeyEvent.VK_S,0,this, true,false);
      menus[0].addSeparator();
      menus[0].addItem("Exit",'x',0,this);
   }

   public JPanel createTable()
   {
   	   JPanel p = new JPanel();
   	    EclipseTableColumn col[] = new EclipseTableColumn[5];

        col[0] = TableColumnFactory.createInputTableColumn("File Name",
        		                                             new Validation("FILE.DEFINE,1","MCU"),
        		                                             25, true, false, true, 20);

        col[1] = TableColumnFactory.createInputTableColumn("Dictionary ID",
        		                                             Val, 30, true, false, true, 15);

        // The When choices are valid_levels itself, the same list saveData locates each level in.
        col[2] = TableColumnFactory.createInputTableColumn("When",
	  		                                             new DataValidation(valid_levels),
	  		                                             -1, true, false, 12);

        col[3] = TableColumnFactory.createInputTableColumn("Frequency",
                                                  new DataValidation(",New Order,Null Value,Always"),
                                                  15, true, false, 15);

       col[4] = TableColumnFactory.createInputTableColumn  ("Key",
                                                  new DataValidation(",Order #,Bill To,Ship To,Product,Detail"),
                                                  10, true, false, 8);

        table = new EclipseTable(col);
      table.setVisibleRowCount(10);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

      p.setLayout(new BorderLayout());
      p.add(table.getScrollContainer(), BorderLayout.CENTER);
      table.addTableInputChangeListener(this);
      // Input edits and model events reach this pane through two routes: inputValueChanged for
      // typed values and tableChanged for deletions.
      table.getModel().addTableModelListener(this);
      // Taken from the table here and placed into the status bar later by createStatusBar.
      count_label = table.getLineInfoComponent();
      table.setEnterToTabMap();
      addViewOnlyComponent(table);

      return p;
   }

   protected EclipseStatusBar createStatusBar(boolean view_only)
   {
       status_bar = new EclipseStatusBar();
       JLabel en_id = new JLabel("");

       if (entity != null)
       {
          en_id.setText( "Customer : " + entity.getID() );
       }

       status_bar.add("", en_id, .4);
       status_bar.add("", getViewOnlyLabel(),.4);
       status_bar.add("", count_label, .2);

       return status_bar;
   }

   public void actionPerformed(ActionEvent e)
   {
			String cmd = e.getActionCommand();


      // The command checks are separate ifs; a command matches at most one of them.
      if ( cmd.equals("Order Entry Prompt Maintenance Help"))
      {
          HelpContentPane help = HelpContentPane.createHelpPane("Order_Entry_Prompt_Maintenance.hs");
              EclipseWindowController.createWindow(this, help);
      }

      if (cmd.equals("Exit"))
			{
				closeWindow();
			}

			if (cmd.equals("Save"))
			{
         	saveData();
         	// Clears pending changes and records "save" so getReturnValue still reports a save
         	// after the flag is reset.
         	changed_flag = false;
         	return_val = "save";
			}

			if (cmd.equals("Dictionary Maintenance"))
			{
				int row = table.getSelectedRow();

				if (row < 0)
				{
					EclipseOptionPane.showErrorMessage("MaintEnt UsrDfndOEPrmts 1",
							                             this,
							                             "No file name selected!",
							                             "Dictionary Maintenance");

					table.selectCellAt(0,0);
				}
				else
				{
					// Passes the file and dictionary ID as one "file*id" argument, e.g.
					// "CUST*ZIP", to the DICT.MAINT terminal program.
					String s = table.getIDValueAt(row,0) + "*" + table.getIDValueAt(row,1);
					EtermProgram eterm = new EtermProgram("DICT.MAINT",s);
         	   	EclipseWindowController.createWindow(this,eterm);
				}
			 }
   }

   public void tableChanged(TableModelEvent e)
   {
      // Only row deletions are counted here; value edits are tracked in inputValueChanged.
      int type = e.getType();

      if (type == TableModelEvent.DELETE)
      {
        changed_flag =true;
      }
   }

   public boolean windowCloseAllowed()
   {
      // With no pending changes the window closes without asking.
      if(changed_flag)
      {
         int i = EclipseOptionPane.showSaveDialog(this);

         switch ( i )
         {
            // 0 keeps the window open, 1 discards the changes, and 6 saves before closing. Any
            // other result keeps the window open as well.
            case EclipseOptionPane.CANCEL_OPTION:
               return false;

            case EclipseOptionPane.NO_OPTION:
               changed_flag = false;
               return true;

            case EclipseOptionPane.YES_OPTION:
               saveData();
               return true;

            default:
               return false;
         }
      }
      return true;
   }


	public void inputValueChanged(TableInputChangeEvent e)
	{
      changed_flag = true;
		int row = e.getRow();
      int col = e.getColumn();
      String new_id = e.getNewID();

      // A value containing "~" is cut down to its second "~"-delimited piece via Tools.field
      // before being stored.
      if(new_id.indexOf("~") >= 0)
      {
	      new_id = Tools.field(new_id,"~",2);
      }

      // Written with the final flag false, the same form the other setValueAtAbsolute call in this
      // pane uses.
      table.setValueAtAbsolute(new_id,row,col,false);
	}


   public String getReturnValue()
   {
      // Unsaved changes still report "save"; otherwise the value is "save" after an explicit Save,
      // or empty.
      if(changed_flag)
     	{
       	return "save";
     	}
     	else
     	{
   		return return_val;
   	}
   }

   public Entity getEntity()
   {
		return entity;
   }

	private boolean changed_flag = false;
	private Entity entity;
	private JTextField customer;


	private EMenu menus[];
	private EclipseStatusBar status_bar;
   private DependentValidation Val;
   private String return_val = "";
   private EclipseTable table;
   private JLabel count_label;
   /**
    * Also the choice list of the When column; saveData groups rows by each level's position in
    * this list.
    */
   private final String valid_levels = "Enter Header"+"\u00fd"+
   			                           "Exit Header"+"\u00fd"+
   			                           "Enter Body"+"\u00fd"+
   			                           "Exit Body"+"\u00fd"+
   			                           "Enter Status"+"\u00fd"+
   			                           "Exit Status"+"\u00fd"+
   			                           "Enter Totals"+"\u00fd"+
   			                           "Exit Totals"+"\u00fd"+
                                      "Line Item";

   /**
    * Makes the Dictionary ID lookup depend on the file name in the same row.
    */
   private class DependentValidation extends Validation
	{
		public DependentValidation(String val_string, String conversion)
		{
			super(val_string,conversion);
		}

		public int validate(InputField field,Object word,boolean help,String validation_mode)
		{
			int row = table.getEditingRow();
			int col = table.getEditingColumn();

			// Only the Dictionary ID column (index 1) is rewired; other columns validate with the
			// string they were created with.
			if(col == 1)
			{
				if(!table.getIDValueAt(row,col-1).equals("") && table.getIDValueAt(row,col-1) != null)
				{
					// The file name from column 0 is put into the validation string, e.g.
					// "S:VERF.DICT,CUST" when that file is CUST.
					setValidationString("S:VERF.DICT," + table.getIDValueAt(row,col-1));
      			setConversion("MCU");
				}
				else
				{
					setConversion("");
					setValidationString("");
					// With no file name the ID is cleared and editing moves back to the File Name
					// cell so a file is chosen first.
					table.setValueAtAbsolute("",row,col,false);
					table.editCellAt(row,col-1);
				}
			}

			return super.validate(field,word,help,validation_mode);
		}

		/**
		 * Always reports a button for this column's input.
		 */
		public boolean hasButton()
		{
			return true;
		}
	}
}
