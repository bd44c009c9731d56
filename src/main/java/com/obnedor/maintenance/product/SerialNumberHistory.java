package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.ItemSerialNumberEntry;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
* Window showing the history of a product serial number at a branch.
*/

public class SerialNumberHistory extends ContentPane implements ActionListener, TableInputChangeListener, TableRowListener, InputChangeListener
{
	/**
	* Sets input parameters.
	* 
	* @param pn the product number
	* @param sn the serial number
	* @param branch the branch ID
	*/
	public SerialNumberHistory(String pn, String sn, String branch)
	{
		this(pn, sn, branch, null, false); 
	} 

	/**
	* Sets input parameters.
	* 
	* @param pn the product number
	* @param sn the serial number
	* @param branch the branch ID
	* @param prod_dynam PROD. dynamic data
	*/
	public SerialNumberHistory(String pn, String sn, String branch, EDynArray prod_dynam)
	{
		this(pn, sn, branch, prod_dynam, false); 
	}
	
	/**
	* Sets input parameters.
	* 
	* @param pn the product number
	* @param sn the serial number
	* @param branch the branch ID
	* @param prod_dynam PROD. dynamic data
	* @param v_only true to view only
	*/
	public SerialNumberHistory(String pn, String sn, String branch, EDynArray prod_dynam, boolean v_only)
	{
		this(pn, sn, branch, prod_dynam, false, ""); 
	}
	
	/**
	* Sets input parameters.
	* 
	* @param pn the product number
	* @param sn the serial number
	* @param branch the branch ID
	* @param prod_dynam PROD. dynamic data
	* @param v_only true to view only
	* @param type_loc the type location; when it starts with "W", its first "~" field is used as the type
	*/
	public SerialNumberHistory(String pn, String sn, String branch, EDynArray prod_dynam, boolean v_only, String type_loc)
	{
		this.pn = pn;
		this.prod_dynam = prod_dynam;
		serial_num = sn;
		this.branch = branch;
		view_only = v_only;
		// Only a type location starting with "W" sets dts_type. Otherwise it stays empty, and
		// tableRowChanged updates the serial lists in attributes 20 and 21.
		if(type_loc.startsWith("W"))
		{
			dts_type = Tools.field(type_loc, "~", 1);
		}
	}

	/**
	* Performs the requested menu event.
	* 
	* @param ev contains the action to execute
	*/
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if(cmd.equals("Exit"))
		{
			closeWindow();
		}	
		if(cmd.equals("Save"))
		{
			saveData();
		}
		if(cmd.equals("View") && isValidOrderID())
		{
			viewLedgerRecord(true);
		}
		if(cmd.equals("Edit") && isValidOrderID())
		{
			viewLedgerRecord(false);
		}
		if(cmd.equals("Serial Number Entry"))
		{
			enterSerialNumber();
		}
	}

	/**
	* Starts the serial number entry flow for the selected order.
	*/
	protected void enterSerialNumber()
	{
		if(isValidOrderID())
		{
			int row = datatable.getSelectedRow();
			// Row IDs hold "order~line" fields. The order is read as a ledger, and the line picks
			// the item for serial entry.
			String id = datatable.getIDValueAt(row, 0);
			String oid = Tools.field(id, "~", 1);
			String ldid = Tools.field(id, "~", 2);
			Ledger ledger = Ledger.readLedger(this, oid, true, null);
			if(ledger != null)
			{
				ItemSerialNumberEntry isne = new ItemSerialNumberEntry(ledger, ldid, pn); 
				EclipseWindowController.showDialog(this, isne, true);
			}
		}
	}

	/**
	* This method loads the ledger record associated with the selected line in the datatable.
	*
	* @param v_only true to view only
	*/
	protected void viewLedgerRecord(boolean v_only)
	{
		int row = datatable.getSelectedRow();
		String oid = datatable.getDisplayValueAt(row, 0);
		// GENS holds one entry per row, loaded alongside the table data. An empty entry means the
		// row has no line item to open.
		String gen = datatable.getAdditionalData("GENS", row).toString();
		if(gen.equals(""))
		{
			EclipseOptionPane.showErrorMessage("viewLedgerRecord", this, "No valid line item.");
			return;
		}
		// The first character of the order ID is passed as the first OrderEntry argument.
		OrderEntry oe = new OrderEntry("" + oid.charAt(0), oid, v_only, Tools.uniInt(gen));
		EclipseWindowController.createWindow(this, oe);
	}

	/**
	* Saves data by calling JAVA.PROD.SERIAL.SAVEIT.
	*/
	protected void saveData()
	{
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PROD.SERIAL.SAVEIT", 5);
			sbr.setArg(0, pn);
			// Argument 2 carries the edited history, and argument 3 carries the updated PROD data.
			sbr.setArg(1, serial_num.trim()); // Prevent trailing spaces.
			sbr.setArg(2, prds_rec);
			sbr.setArg(3, prod_dynam);
			sbr.setArg(4, branch);
			sbr.call();
			// Set only after the call returns without an exception, so a failed save still prompts
			// again on close.
			changed = false;
		}
		catch(Exception e)
		{
			String msg = "Error encountered while calling JAVA.PROD.SERIAL.SAVEIT.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	* Returns whether a row is selected whose order ID is not XX or ZZ.
	* Displays an error message otherwise.
	* 
	* @return true if a valid order ID is selected
	*/
	protected boolean isValidOrderID()
	{
		int row = datatable.getSelectedRow();
		// A row must be selected, and adjustment rows (XX, ZZ) have no order to open.
		if(row < 0 || datatable.getIDValueAt(row, 0).equals("XX") || datatable.getIDValueAt(row, 0).equals("ZZ"))
		{
			EclipseOptionPane.showErrorMessage("isValidOrderID", this, "You must selected a valid order ID.", "Error");
			return false;
		}
		return true;
	}

	public void inputValueChanged(InputChangeEvent ev){loadData();}

	/**
	* Handles input changes in the datatable.
	* 
	* @param ev contains information about the event
	*/
	public void inputValueChanged(TableInputChangeEvent ev)
	{
		// Puts back the old ID without firing a change event, so cell edits never alter the row
		// IDs that isValidOrderID and enterSerialNumber read.
		datatable.setIDValueAt(ev.getOldID(), ev.getRow(), ev.getColumn(), false);
	}

	/**
	* Returns whether it is ok to close the window.
	* Prompts to save if changes were made.
	* 
	* @return true if ok to close
	*/
	public boolean windowCloseAllowed()
	{
		if(changed)
		{
			int ret_val = EclipseOptionPane.showSaveDialog("close", this);
			// A return of 6 saves and then allows the close once the save succeeds, and 0 keeps
			// the window open. Any other answer closes without saving.
			if(ret_val == EclipseOptionPane.YES_OPTION)
			{
				saveData();
				return !changed;
			}
			else if(ret_val == EclipseOptionPane.CANCEL_OPTION)
			{
				return false;
			}
		}
		return true;
	}

	/**
	* Responds to observed delete row events on the datatable.
	* Modifies prds_rec, prod_dynam and tabledata only.
	* Requires the user to save to commit changes to database records.
	* 
	* @param ev contains information about the event
	*/
	public void tableRowChanged(TableRowEvent ev)
	{
		if(ev.getType() == TableRowEvent.ROW_DELETED)
		{
			String tmp = ev.getRowData().toString();
			// Only manual (XX) and auto (ZZ) adjustment rows may be deleted. Any other row is put
			// back by reloading the last table data, which undoes the delete on screen.
			if(!tmp.startsWith("XX") && !tmp.startsWith("ZZ")) 
			{
				EclipseOptionPane.showErrorMessage("tableRowChanged", this, "You may only delete manual or auto adjustments.");
				datatable.setData(tabledata);
				return;
			}
			// Table rows are 0-based while subvalues are 1-based, so row n maps to subvalue n+1
			// under the branch's value brpos. Attributes 1, 2 and 3 are parallel lists (order,
			// quantity, date), so all three must lose the same position to stay aligned.
			prds_rec.delete(1, brpos, ev.getRow() + 1);
			prds_rec.delete(2, brpos, ev.getRow() + 1);
			prds_rec.delete(3, brpos, ev.getRow() + 1);
			EDynArray td = new EDynArray();
			for(int i = 1, n = 1; i <= prds_rec.dcount(1, brpos) + 1; i++)
			{
				if(i == ev.getRow() + 1)
					continue;
				td.set(n, 1, tabledata.toString(i, 1));
				td.set(n, 2, tabledata.toString(i, 2));
				td.set(n++, 3, tabledata.toString(i, 3));
			}
			tabledata = td;
			
			// Update prod_dynam
			int sum = (int)Tools.sum(prds_rec.toString(2, brpos));
			if(!dts_type.isEmpty())
			{ 
				// With a type set, prod_dynam keeps types in attribute 35. Serials are listed per
				// type in attribute 39, with matching quantities at the same position in attribute
				// 40. Nothing is updated when the type is not found.
				int dts_pos = prod_dynam.locate(dts_type, 35, 1);
        if (dts_pos >= 0) {
          int x = prod_dynam.locate(serial_num, 39, dts_pos, 1);
          if (sum != 0) {
            if (x < 0) {
              // Position -1 appends, so the serial and its quantity are added together and
              // attributes 39 and 40 stay parallel.
              prod_dynam.set(39, dts_pos, -1, serial_num);
              prod_dynam.set(40, dts_pos, -1, "" + sum);
            }	else {
							prod_dynam.set(40, dts_pos, x, "" + sum);
            }
          } else {
          	if (x > 0) {
							prod_dynam.delete(39, dts_pos, x);
							prod_dynam.delete(40, dts_pos, x);
            }
          }
        }
      } else {
      	// Without a type, serials live in attribute 20, with matching quantities at the same
      	// position in attribute 21.
      	int x = prod_dynam.locate(serial_num, 20, 1);
        if (sum != 0) {
          if (x < 0) {
            // Appends serial and quantity as a pair to keep attributes 20 and 21 aligned.
            prod_dynam.set(20, -1, serial_num);
            prod_dynam.set(21, -1, "" + sum);
          } else {
            prod_dynam.set(21, x, "" + sum);
          }
        } else {
          if (x > 0) {
						prod_dynam.delete(20, x);
						prod_dynam.delete(21, x);
          }
        }
      }
			// Only prod_dynam, prds_rec and tabledata change here; nothing reaches the database until
			// saveData runs.
			changed = true;
		}
	}

	/**
	* Gets data by calling PROD.SERIAL.HIST.INIT.
	*/
	protected void loadData()
	{
		// Reads branch and serial from the inputs, so frameOpened must set the inputs before
		// calling this.
		branch = branch_input.getID();
		serial_num = serial_num_input.getID();
		// Loading is skipped until both branch and serial are filled in.
		if(branch.equals("") || serial_num.equals(""))
			return;
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("PROD.SERIAL.HIST.INIT", 8);
			sbr.setArg(0, pn);
			sbr.setArg(1, serial_num);
			sbr.setArg(2, branch);
			// A "1" in argument 3 asks the subroutine to return the PROD data. When the caller
			// supplied prod_dynam, that copy is kept and not replaced.
			if (prod_dynam == null) {
				sbr.setArg(3, "1");
			}
			sbr.call();
			// A non-empty argument 7 is an error message; the window shows it and closes.
			String err_msg = sbr.getArg(7);
			if(!err_msg.equals(""))
			{
				EclipseOptionPane.showErrorMessage("loadData", this, err_msg);
				closeWindow();
				return;
			}
			if (prod_dynam == null) {
				prod_dynam = new EDynArray(sbr.getArg(3));
			}
			prds_rec = new EDynArray(sbr.getArg(4));
			// Attribute 7 lists branches, and brpos is this branch's value position used for
			// attributes 1 to 3.
			brpos = prds_rec.locate(branch, 7, 1);
			tabledata = new EDynArray();
			int ct = prds_rec.dcount(1, brpos);
			String oid_desc = "";
			for(int i = 1; i <= ct; i++)
			{
				if(prds_rec.equals(1, brpos, i, "XX"))
				{
					// Char 252 separates the row ID from its display text, so "XX" + 252 + "Manual
					// Adj" shows "Manual Adj" with ID "XX".
					oid_desc = "XX" + (char)252 + "Manual Adj";
				}
				else if(prds_rec.equals(1, brpos, i, "ZZ"))
				{
					oid_desc = "ZZ" + (char)252 + "Auto Adj";
				}
				else
				{
					// For other rows the ID is the full stored order entry and the display is its
					// first "~" field.
					oid_desc = prds_rec.toString(1, brpos, i) + (char)252 + Tools.field(prds_rec.toString(1, brpos, i), "~", 1);
				}
				tabledata.set(i, 1, oid_desc);
				// Column 2 (Date) comes from attribute 3 and column 3 (Quantity) from attribute 2.
				tabledata.set(i, 2, prds_rec.toString(3, brpos, i));
				tabledata.set(i, 3, prds_rec.toString(2, brpos, i));
			}
			// Each row gets its matching GENS entry from argument 5, which viewLedgerRecord reads.
			datatable.setData(tabledata, true, "GENS", new EDynArray(sbr.getArg(5)));
			product_input.setID(pn);
			product_input.setDisplayString(sbr.getArg(6));
		}
		catch(Exception e)
		{
			String msg = "Error encountered while calling PROD.SERIAL.HIST.INIT.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	public void setBranchEditable(boolean is_editable){is_branch_editable = is_editable;}
	public void setSerialNumberEditable(boolean is_editable){isSerialNumberEditable = is_editable;}
	public String getReturnValue(){return "";}
		
	public boolean hasExternalMenus(){return true;}
	
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Save", 'S', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 120, this);
		menus[1] = new EMenu("Options", 'O');
		menus[1].addItem("View", 'w', 0, this);
		menus[1].addItem("Edit", 'E', 0, this);
		menus[1].addItem("Serial Number Entry", 'N', 0, this);
		return menus;
	}

	protected EclipseTableColumn[] createTableColumns()
	{
		EclipseTableColumn[] tablecolumns = new EclipseTableColumn[3];
		tablecolumns[0] = TableColumnFactory.createReadOnlyColumn("Order ID", false);
		tablecolumns[1] = TableColumnFactory.createDateColumn("Date", false);
		tablecolumns[2] = TableColumnFactory.createNumberColumn("Quantity",0,0,true,5);
		return tablecolumns;
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		// Inputs are filled before loadData because it reads them back.
		serial_num_input.setValue(serial_num);
		branch_input.setValue(branch);
		if (isSerialNumberEditable) {
			serial_num_input.requestFocus();
		}
		loadData();
	}

	public void initContent()
	{
		datatable = new EclipseTable(createTableColumns(), false, true, true, false);
		JPanel tablepanel = new JPanel(new BorderLayout());
		tablepanel.add(datatable.getScrollContainer(), BorderLayout.CENTER);
		datatable.addTableInputChangeListener(this);
		datatable.addTableRowListener(this);
		// Set popup menu items
		EMenuItem[] items = new EMenuItem[3];
		items[0] = new EMenuItem("View");
		items[0].setParentPane(this);
		items[0].addActionListener(this);
		items[1] = new EMenuItem("Edit");
		items[1].setParentPane(this);
		items[1].addActionListener(this);
		items[2] = new EMenuItem("Serial Number Entry");
		items[2].setParentPane(this);
		items[2].addActionListener(this);
		datatable.setPopupMenuItems(items);
		// Top panel
		InputPanel toppanel = new InputPanel();
		product_input = new InputField("", new Validation(), 25, true);
		product_input.setEditable(false);
		serial_num_input = new InputField("", new Validation(), 25, true);
		serial_num_input.setEditable(isSerialNumberEditable);
		serial_num_input.addInputChangeListener(this);
		branch_input = new BranchInputField("", 20, false, false);
		branch_input.setEditable(is_branch_editable);
		branch_input.addInputChangeListener(this);
		toppanel.add("Description", product_input);
		toppanel.add("Serial Number", serial_num_input);
		toppanel.add("Branch", branch_input);
		toppanel.setBorder(BorderFactory.createTitledBorder(""));
		// Finish off
		setLayout(new BorderLayout());
		add(toppanel, BorderLayout.NORTH);
		add(tablepanel, BorderLayout.CENTER);
		pack();
		setTitle("Serial Number History");		
	}
	
	public boolean getChanged(){return changed;}

	protected String dts_type="";
	protected boolean view_only;
	protected boolean is_branch_editable;
	protected boolean isSerialNumberEditable;
	protected EclipseTable datatable;
	protected InputField product_input;
	protected InputField serial_num_input;
	protected BranchInputField branch_input;
	protected EDynArray tabledata;
	protected EDynArray prds_rec;
	protected EDynArray prod_dynam;
	protected Product product;
	protected String serial_num;
	protected String branch;
	protected int brpos;
	protected boolean changed;
	protected String pn;
	
	private static final String CLASS_NAME = SerialNumberHistory.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
