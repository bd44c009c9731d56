package com.obnedor.maintenance.branch;

import com.obnedor.ContentPane;
import com.obnedor.DialogConstants;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Territory;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Inventory Inquiry Maintenance
 *
 */
public class BranchInventoryInquiry extends ContentPane
	implements ActionListener, DialogConstants, TableInputChangeListener, TableRowListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a BranchInventoryInquiry frame for the given branch territory
	 */
	public BranchInventoryInquiry(Territory brch, boolean view_only) {
		super("Inventory Inquiry Branches");
		branch = brch;
		this.view_only = view_only;
		setViewOnly(view_only);

		// Defaults to Cancel, so closing without OK discards changes.
		save_window = 0;
	}
	
	// Create Components
	public void initContent() {
		// Result is passed to the branch column to control branch authorization checks on input.
		ignoreAuth = Tools.checkBrAuth("BranchInventoryInquiry");
		setLayout(new BorderLayout());
		add(createTable(), BorderLayout.CENTER);
		add(createBase(), BorderLayout.SOUTH);
	}

	/** Create Inventory Inquiry Table */
	protected Container createTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		
		cols[0] = TableColumnFactory.createBranchColumn("Branch", true, 4, 0, ignoreAuth, 10, -1, -1, true);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Branch Name", false, 45);
		inventory_table = new EclipseTable(cols, true); 
		inventory_table.setEnterToTabMap();
		inventory_table.addTableInputChangeListener(this);
		inventory_table.addTableRowListener(this);
		inventory_table.setHelpID("inventoryTable");
		
		addViewOnlyComponent(inventory_table);
		return inventory_table.getScrollContainer();
		
	}

	/** Add Buttons and Status Bar */
	private JPanel createBase() {
		JPanel screen_base = new JPanel(new BorderLayout());
		JPanel buttons = new JPanel(new FlowLayout());
		
		// Add Buttons
		ok_button = new EButton("ok_btn", "OK", 'O', this);
		can_button = new EButton("cancel_btn", "Cancel", 'C', this);
		find_button = new EButton("find_btn", "Find", 'F', this);
		
		buttons.add(ok_button);
		buttons.add(can_button);
		buttons.add(find_button);
		screen_base.add(buttons, BorderLayout.CENTER);
		
		screen_base.add(createStatusBar(), BorderLayout.SOUTH);
		return screen_base;
	}
	
	/** Create Status Bar */
	private EclipseStatusBar createStatusBar() {
		branch_id_label = new ELabel("branch_id_lbl");
		
		// Set New Branch Record
		new_item_label = new ELabel("new_item_lbl");
		new_item_label.setForeground(Color.red);
		
		EclipseStatusBar status_bar = new EclipseStatusBar();
		status_bar.add("Branch : ", branch_id_label, 10, 0.0);
		status_bar.add("", getViewOnlyLabel(), 15, 1.0);
		
		// Return value
		return status_bar;
	}

	public boolean isViewOnly() {
		return view_only;
	}

	/** Create the View Only Label if it doesnt already exist */
	protected JLabel getViewOnlyLabel() {
		if(sb_viewonly_label == null) {
			sb_viewonly_label = new ELabel("view_lbl", (view_only ? "View Only" : ""));
			sb_viewonly_label.setForeground(Color.red);
		}
		return sb_viewonly_label;
	}
	
	/** Show the Inventory Inquiry Dialog for given branch */
	public void frameOpened(EclipseFrameEvent evt) {
		setReturnValue("");
		
		branch.startChanges();
		
		// Display Data on screen
		displayData();
	
	}

	/** BranchInventoryInquiry does not use External Menus */
	public boolean hasExternalMenus() { return(false); }
	
	/** Display branch data on the screen */
	private void displayData() {
		// Display Title
		branch_id_label.setText(branch.getID().toString());
		
		// Display Inventory Inquiry Data
		EDynArray table_data = new EDynArray();
		
		// Entries are counted by value marks (0xFD); blank entries are dropped, so displayed rows
		// are renumbered densely.
		int tot_ct = Tools.dcount(branch.getField(Territory.INVENTORY_INQUIRY), (char)0xFD); 
		int ct=1;
		
		for(int i=1; i<=tot_ct; i++) {
			// Check to ensure the Occurance is not null
			String br_id = new String(branch.getField(FieldKey.getFieldKey(15, i)));
			if(!br_id.equals(""))
			{
				table_data.set(ct, 1, br_id);
				String br_desc = getBranchDescription(br_id);
				table_data.set(ct, 2, br_desc);
				ct++;
			}
		}
		
		inventory_table.setData(table_data);
		inventory_table.requestFocus();
	}
	
	 private String getBranchDescription(String br_id)
	{
		EDynArray tmp = Tools.readRecord("TERRITORY", br_id, 3, 1);
		// Yields null when the branch record cannot be read; the table then shows no name.
		String br_desc = tmp == null ? null : tmp.toString();
		
		return br_desc;
	}//end private method getBranchDescription(String)
	  
	 /** Update the Inventory Inquiry Table on the Branch Inventory Inquiry Frame */
	 protected void updateCCTable()
	{
	  EDynArray table_data = inventory_table.getData();
	  
	  // Writes each row back to its position in field 15 and refreshes names; unlike the credit
	  // card pane it includes every dcount row, and stored entries beyond the table's count are
	  // cleared.
	  int stored_ct = Tools.dcount(branch.getField(Territory.INVENTORY_INQUIRY), (char)0xFD);
	  for(int i=table_data.dcount()+1; i<=stored_ct; i++) {
		  branch.setField(FieldKey.getFieldKey(15, i), "");
	  }//end for stale stored entries
	  for(int i=1; i<=table_data.dcount(); i++) {
		  String inventory_branch = table_data.get(i, 1, 1).toString();
		  branch.setField(FieldKey.getFieldKey(15, i), inventory_branch);
		  if(!inventory_branch.equals(""))
		  {
			  String br_desc = getBranchDescription(inventory_branch);
			  table_data.set(i, 2, br_desc);
		  }//end if still a value
		  else
		  {
			  table_data.set(i, 2, "");
		  }//end else empty value
	  }//end for all table
	  // Reloads the table so refreshed branch names appear.
	  inventory_table.setData(table_data);
	}//end protected method updateCCTable()
	
	/** ActionListener for Menu items */
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("OK")) {
			save_window = 6;
			closeWindow();
		} else if (cmd.equals("Cancel")) {
			save_window = 0;
			closeWindow();
		} else if (cmd.equals("Find")) {
			inventory_table.doSearch(0);
		}
	}
	
	/* (non-Javadoc) 
	 * @see com.obnedor.table.TableRowListener#tableRowChanged(com.obnedor.table.TableRowEvent) 
	 */
	public void tableRowChanged(TableRowEvent ev) {
		updateCCTable();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		int r = evt.getRow();
		// Compares the edited row with every other row by displayed branch; a duplicate blanks the
		// edited row and returns before the branch is updated.
		for(int i=0; i < inventory_table.getRowCount(); i++) {
			//alert user if the value for this row exists as another row value
			if(i != r && inventory_table.getDisplayValueAt(r, 0).equals(inventory_table.getDisplayValueAt(i, 0)) && !inventory_table.getDisplayValueAt(r, 0).equals("")) 
			{
				inventory_table.setValueAtAbsolute("", r, 0, false);
				inventory_table.setValueAtAbsolute("", r, 1, false);
				EclipseOptionPane.showMessageDialog("dup_exists", this, "Already exists at row " + ((i+1)), "Error", EclipseOptionPane.ERROR_MESSAGE); 
				return;
			}//end if duplicate entry else not 
		}//end for i
			
		updateCCTable();
		
		if ((evt.getColumn() == 1) && (evt.getNewID().equals(""))) {
			return;
		}
	}//end public method inputValueChanged(TableInputChangeEvent)
	
	public boolean windowCloseAllowed() {
		// Save changes?
		if(branch.isChanged()) {
			// Uses the button choice instead of prompting: 6 from OK saves, 0 from Cancel or a
			// plain close discards the unsaved changes.
			int ans = save_window;
			if (ans == 0)
			{
				branch.ignoreChanges();
				setReturnValue("Close");
			}//end if canceled
			else if(ans == 6) {
				branch.commitChanges();
				setReturnValue("OK");
			} else {
				branch.ignoreChanges();
				setReturnValue("Close");
			}//end else not canceled
		}//end if changes were made
		
		// Cancel changes if they havent been already
		if(branch.hasChangeStack())
		{
			branch.ignoreChanges();
		}//end if 
		
		return(true);	//window can be closed now that changes have been handled
	}//end public method windowCloseAllowed()
	
	private Territory branch = null;

	protected EclipseTable inventory_table;
	protected EButton ok_button;
	protected EButton can_button;
	protected EButton find_button;
	protected ELabel branch_id_label;
	protected ELabel new_item_label;
	protected boolean view_only;

	/** whether user is authorized to modify this branch*/
	private boolean ignoreAuth = true;

	/**
	 * Integer value which holds the result the user wishes to take when the window closes
	 */
	private int save_window;
	
}//end class BranchInventoryInquiry
