package com.obnedor.maintenance.product;

import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.maintenance.HitsControlMaintenance;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JLabel;

/**
 * Maintenance pane for one product's per-branch control values, shown as one table with a "Service
 * Stock" view and a "Product Returns" view over the same seventeen columns.
 */
public class ProductUserControlParams extends ContentPane
{
	// Variables...
	private ProductBranch prd_br;
	private Product product;					// product the branches belong to
	private BranchatedTable table;					// table to show ProductBranch data
	private JLabel product_label;					// label for product
	private DataValidation status_validation;		// validation object for status column
	
	EclipseTableColumn[] tablecolumns;				// Needed for Sorting
	
	// Constructor
	public ProductUserControlParams(Product prod, ProductBranch prd_br,boolean view_only)
	{
		this.prd_br = prd_br;
		this.view_only=view_only;
		product = prod;
	} // Constructor
	
	// returns true if this content pane provides menus that can be used in the main menu
	public boolean hasExternalMenus()
	{
		return true;
	} // hasExternalMenus
	
	// gets a reference to the external menus used by this content pane
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[3];
		// set up the "File" menu
		menus[0] = new EMenu("File", 'F', this, this);
			// set up the hierarchy check box item
			ECheckBoxMenuItem item = new ECheckBoxMenuItem("Hierarchy");
			item.setParentPane(this);
			item.setMnemonic('H');
			item.addActionListener(this);
			menus[0].add(item);
		menus[0].addSeparator();
		menus[0].addItem("Add Branch", KeyEvent.VK_A, 0, this);
		menus[0].addItem("Remove Branch", KeyEvent.VK_R, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, 0, true, false);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 0, this);
		// set up the "Inquiry" menu
		menus[1] = new EMenu("Inquiry", 'Q');
		menus[1].addItem("Inventory Inquiry", KeyEvent.VK_I, 0, this);
		menus[1].addItem("Audit", KeyEvent.VK_A, 0, this);
		// set up the "Additional Controls" menu
		menus[2] = new EMenu("Additional Controls", 'A');
		menus[2].addItem("Add Demand", KeyEvent.VK_D, 0, this);
		menus[2].addItem("Hits Maintenance/Max Days Supply", KeyEvent.VK_H, 0, this);
		menus[2].addItem("Customer Service Stock", KeyEvent.VK_C,0, this);
		
		return menus;
	} // getExternalMenus
	
	// creates the data entry table
	protected void createTable()
	{
		String uom=getHeaderUM();
		// create all string constants needed to edit the return modes
		String valid_ven_statuses = "";
		String valid_cus_statuses = "";
		// Builds comma-joined lists for the "D:" validations on the vendor and customer return
		// columns; the leading "D:," in each adds an empty choice.
		for (String status : ProductBranch.VAL_VEN_RETURN_STATS)
		{
			if (!valid_ven_statuses.isEmpty())
				valid_ven_statuses += ",";
			valid_ven_statuses += status;
		}
		for (String status : ProductBranch.VAL_CUS_RETURN_STATS)
		{
			if (!valid_cus_statuses.isEmpty())
				valid_cus_statuses += ",";
			valid_cus_statuses += status;
		}

		//get the status display list and create our Validation object
		status_validation = new DataValidation();
		setStatusValidationList();
		
		// define the table columns and column headers
		tablecolumns = new EclipseTableColumn[17];
		//This array of titles is so that the tableViews know what to display,
		// as opposed to just the IDs
		String[] titles = new String[17];
		titles[0] = "Br/Terr";
		titles[1] = "Min\n(" + uom + ")";
		titles[2] = "Max\n(" + uom + ")";
		titles[3] = "Expiration\nDate";
		titles[4] = "Calculate\nDemand";
		titles[5] = "Vendor\nReturn Allowed";
		titles[6] = "Service\nStock";
		titles[7] = "Service Stock\nExpiration Date";
		titles[8] = "Customer\nService Stock";
		titles[9] = "Product Lifecycle";
		titles[10] = "Lifecycle Override";
		titles[11] = "Customer\nReturn Allowed";
		titles[12] = "Economic\nAmount";
		titles[13] = "Auto Generate\nReturn?";
		titles[14] = "Auto Return\nShip Via";
		titles[15] = "Auto Return\nStatus";
		titles[16] = "Auto Return\nDays for Ship Date";
		tablecolumns[0] = TableColumnFactory.createReadOnlyColumn(titles[0], true, 12);
		tablecolumns[1] = TableColumnFactory.createNumberColumn(titles[1], 0, 0, true, true, false, false, 12);
		tablecolumns[2] = TableColumnFactory.createNumberColumn(titles[2], 0, 0, true, true, false, false, 12);
		tablecolumns[3] = TableColumnFactory.createDateColumn(titles[3], true, 15, true);
		tablecolumns[4] = TableColumnFactory.createCheckBoxColumn(titles[4], true, 12);
		tablecolumns[5] = TableColumnFactory.createInputTableColumn(titles[5],
				new Validation("D:," + valid_ven_statuses, ""), 30, true, false);
		tablecolumns[6] = TableColumnFactory.createNumberColumn(titles[6], 0, 0, true, true, false, false, 15);
		tablecolumns[7] = TableColumnFactory.createDateColumn(titles[7],true,15,true);
		tablecolumns[8] = TableColumnFactory.createReadOnlyColumn(titles[8],false,15);
		tablecolumns[9] = TableColumnFactory.createInputTableColumn(titles[9],
				new Validation("S:VERF.LIFECYCLE", "TPRODUCT.LIFECYCLE;X;1;1"),25,true,false,40);
		tablecolumns[10] = TableColumnFactory.createCheckBoxColumn(titles[10], true, 12);
		tablecolumns[11] = TableColumnFactory.createInputTableColumn(titles[11],
				new Validation("D:," + valid_cus_statuses, ""), 30, true, false);
		tablecolumns[12] = TableColumnFactory.createNumberColumn(titles[12], 0, 0, true, true, false, false, 10);
		tablecolumns[13] = TableColumnFactory.createCheckBoxColumn(titles[13], true, 12);
		tablecolumns[14] = TableColumnFactory.createInputTableColumn(titles[14],
				new Validation("SHIP.VIAS", "MCU"), -1, true, false, true, 10);
		tablecolumns[15] = TableColumnFactory.createInputTableColumn(titles[15],
				status_validation, -1, true, false, true, 10);
		tablecolumns[15].setCellRenderer(new StatusRenderer());	
		tablecolumns[16] = TableColumnFactory.createNumberColumn(titles[16], 0, 0, true, true, false, false, 10);
		
		// Now create the table views
		TableView[] views = new TableView[2];
		// The view arrays hold column numbers from tablecolumns; both views start with branch,
		// min, max, expiration and demand.
		views[0] = new TableView("Service Stock", new int[] {0, 1, 2, 3, 4, 6, 7, 8,9});
		views[1] = new TableView("Product Returns", new int[]{0,1,2,3,4,5,11,12,13,14,15,16});
		
		// create the table
		table = new BranchatedTable(tablecolumns, KEYS, true, new DefaultViewManager(tablecolumns, views, this))
		{
			@Override
			public void inputValueChanged(TableInputChangeEvent evt)
			{
				int row=evt.getRow();
				int col=evt.getColumn();
				String branch=getBranch(row);
				boolean is_branch=BranchTerritoryList.isBranch(branch);
				// The parent handler runs first, so the lifecycle change is in place before the
				// override flag in the next column is set.
				super.inputValueChanged(evt);
				
				// setting a lifecycle on a branch flags the lifecycle override
				if(col==9 && is_branch){
					int newVal;
					if(evt.getNewDisplayString().equals("")){
						newVal=0;
					} else {
						newVal=1;
					}
					// Column 10 is the lifecycle override checkbox, the column right after
					// lifecycle.
					ProductUserControlParams.this.table.setValueAtAbsolute(newVal, row, col+1);
				}
			}
		};
		addViewOnlyComponent(table);
		table.setValidationType(6);
	} // createTable
	
	// prepares the content pane to be used for input or display
	public void initContent()
	{
		// set the layout manager
		setLayout(new BorderLayout());
		// create and add the data entry table
		createTable();
		add(table.getScrollContainer(), BorderLayout.CENTER);
		// create and add the status bar
		EclipseStatusBar bar = new EclipseStatusBar();
		product_label = new JLabel(prd_br.getID());
		bar.add("Product : ", product_label, 0.3);
		bar.add("", getViewOnlyLabel(), 0.3);
		bar.add("", table.getHierarchyLabel(), 0.2);
		bar.add("", table.getLineInfoComponent(), 0.2);
		add(bar, BorderLayout.SOUTH);
		// set the title and active id
		setTitle("Product User Control Parameters - " + product.getField(Product.DESC_LINE_1));
		setActiveID("PRODUCT_ID", product.getID());
		setActiveID("ACTIVE_ID", product.getID());
	} // initContent
	
	// handles the opening of the frame container this content is added to
	public void frameOpened(EclipseFrameEvent e)
	{
		// Data is loaded and column 8 recomputed before change tracking starts, so these display
		// writes are not taken as user changes.
		table.setData(prd_br);
		overrideCSS();
		prd_br.startChanges();
		product.startChanges();
	} // frameOpened
	
	/**
	 * Recomputes the read-only customer service stock column (8) from the stored customer service
	 * stock records and may force vendor return mode (5) to "Never".
	 */
	private void overrideCSS(){
		// total the unexpired customer service stock for each row
		for (int i = 0; i< table.getRowCount(); i++)
		{
			EDynArray e = new EDynArray(prd_br.getField(table.getBranch(i), ProductBranch.CUST_SERV_STOCK));
			//EDynArray e holds the cs stk
			EDynArray cus_stk = e.raise(1);
			EDynArray exp_dts = cus_stk.get(3);
			//EDynArray exp_dts holds the expiration dates
			EDynArray cus_cns = cus_stk.get(2);
			//EDynArray cus_cns holds the cns

			int cus_ct = cus_cns.dcount(1);
			// they have been aligned so we can traverse both
			long cstk = 0;
			for (int k = 1; k <= cus_ct; k++)
			{
				// An entry counts if it has no expiration date or one after today. For example,
				// quantities 5 and 3 where the 3 expired yesterday total 5.
				if (!exp_dts.toBoolean(1, k) || exp_dts.toInt(1, k) > Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()))) // Null or fresh
					cstk+= cus_stk.toLong(1, k);
			}
			String disp_val = "";
			// A total of 0 is shown as a blank cell, not "0".
			if (cstk > 0)
			{
				disp_val = "" + cstk;
			}

			// Clears any override before writing, so the computed total replaces whatever the cell
			// held.
			table.setOverridenValueAt(false, i, 8, false);
			table.setValueAtAbsolute(disp_val, i, 8, false);
			
			// The record is read once per row with the same product ID, so every row gets the same
			// result; a stored "1" forces all rows to show "Never".
			String prodid=product.getID();
			EDynArray chkboxValue=Tools.readRecord("PROD.BR", prodid, 59);
			if(chkboxValue!=null){
				if(chkboxValue.get(1).toString().equals("1")){
					table.setValueAtAbsolute("Never", i, 5, false);
				}
			}
		}
	}

	// executes the code associated with a menu item
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Hierarchy"))
		{
			table.toggleHierarchy();
			// Validation type 6 is applied again once hierarchy mode leaves no hierarchy branch
			// selected, matching the setting made in createTable.
			if (table.getHierarchyBranch() == null)
				table.setValidationType(6);
		}
		else if (cmd.equals("Inventory Inquiry"))
		{	
			InventoryInquiry inq = new InventoryInquiry(product.getID(),view_only);
			EclipseWindowController.showDialog(this, inq, true);
		}
		else if (cmd.equals("Audit"))
		{
			int row = 0;
			String br = "";
			row = table.getSelectedRow();
			if (row < 0)
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			// Audit and Customer Service Stock work only for real branches; a selected territory
			// row gets an error instead.
			br = table.getIDValueAt(row, 0);
			if (BranchTerritoryList.isBranch(br))
				EclipseWindowController.createWindow(this, new ProductInventoryAudit(product, br));
			else
				EclipseOptionPane.showErrorMessage("branch_err", this, "          Not a branch!           ");
		}
		else if (cmd.equals("Save"))
			saveData();
		else if (cmd.equals("Add Branch"))
			table.insertNewBranch();
		else if (cmd.equals("Remove Branch"))
			table.clearBranchValues();
		else if (cmd.equals("Hits Maintenance/Max Days Supply"))
		{
			String title = "Product Hits Maintenance - " + product.getField(Product.DESC_LINE_1);
			EclipseWindowController.showDialog(this, new HitsControlMaintenance('P', prd_br, product, null, title,view_only), true);
		}else if (cmd.equals("Add Demand"))
		{
			EclipseWindowController.showDialog(this, new ProductAddOtherDemand(product,view_only), true);
		}else if(cmd.equals("Customer Service Stock"))
		{
			int row=table.getSelectedRow();
			if(row<0){//need to have selected something
				String message="You must select a row before viewing the"+
					"Customer Service Stock dialog.";
				EclipseOptionPane.showErrorMessage("no_row_err",this,message);
				return;
			}
			String branch=table.getIDValueAt(row, 0);
			if(BranchTerritoryList.isBranch(branch))
			{
				EclipseWindowController.showDialog(this, 
				new CustomerServiceStock(prd_br,branch,product.getField(Product.DESC_LINE_1),view_only), true);
			}
			else
			EclipseOptionPane.showErrorMessage("branch_error_2", this, "             Not a branch !           ");
		}
		// Runs after every command, including Exit and those that return early, so column 8 is
		// rebuilt after dialogs such as Customer Service Stock that may edit the stock.
		overrideCSS();
	} // actionPerformed
	
	/**
	 * After a commit, tracking restarts so later edits can still be saved or dropped.
	 */
	protected void saveData()
	{
		if (prd_br.isChanged())
		{
			prd_br.commitChanges();
			prd_br.startChanges();
		}
		if (product.isChanged())
		{
			product.commitChanges();
			product.startChanges();
		}
	} // saveData
	
	// executes the code needed to check if the frame can close
	public boolean windowCloseAllowed()
	{
		// With nothing changed, both records drop tracking and the active IDs are cleared.
		if (!prd_br.isChanged() && !product.isChanged())
		{
			prd_br.ignoreChanges();
			product.ignoreChanges();
			setActiveID("PRODUCT_ID", "");
			setActiveID("ACTIVE_ID", "");
			return true;
		}
		int op = EclipseOptionPane.showSaveDialog("save", this);
		// 1 discards, 6 commits and any other answer keeps the window open. The save and discard
		// paths leave the active IDs set.
		if (op == EclipseOptionPane.NO_OPTION)
		{
			prd_br.ignoreChanges();
			product.ignoreChanges();
			return true;
		}
		else if (op == EclipseOptionPane.YES_OPTION)
		{
			prd_br.commitChanges();
			product.commitChanges();
			return true;
		}
		else
			return false;
	} // windowCloseAllowed
	
	/*
	 * Get the lowest unit of measure that we can find.  This will
	 * end up being used in the header of the min and max columns.
	 */
	private String getHeaderUM(){
		if(product==null){
			return "ea";
		}
		EDynArray allUMs=product.getAllUMs();
		String lowestUM="";
		lowestUM=allUMs.get(1, 1).toString();
		return lowestUM;
	}
	

	/**
	 * The display list for status is built from STATUS_LIST in order, so position xx keeps ID,
	 * text and full entry together.
	 */
	private void setStatusValidationList()
	{
		EDynArray disps = new EDynArray();
		int count = STATUS_LIST.dcount(1);
		for (int xx = 1; xx <= count; xx++)
		{
			String status = STATUS_LIST.toString(1, xx).toString();
			String disp = Tools.field(status, "-", 2).trim();
			disps.set(1, xx, disp);
		}
		status_validation.setDataList(STATUS_IDS, disps, STATUS_LIST);
	}

	private static class StatusRenderer extends EclipseDisplayRenderer
	{
		@Override
		public String getDisplayValue(Object value)
		{
			// Reads the stored ID from column 15 rather than using value, then swaps in the text
			// after the dash; an ID not in STATUS_IDS is shown as it is.
			String status = table.getIDValueAtAbsolute(row, 15);
			if (!status.isEmpty())
			{
				int pos = Tools.locate(status, STATUS_IDS, 1, 0);
				if (pos > 0)
				{
					status = Tools.field(STATUS_LIST.get(1, pos), "-", 2).trim();
				}
			}
			return status;
		}
	}

	// file keys for the table columns
	// do not change the order of this array, it should match the column #s
	private final FieldKey[] KEYS = {ProductBranch.BRANCHES, ProductBranch.MIN, ProductBranch.MAX, ProductBranch.MM_EXP, 
		ProductBranch.CALC_DMD, ProductBranch.VENDOR_RETURN_MODE_DISP, ProductBranch.SERVICE_STOCK,
		ProductBranch.SS_EXP_DT, ProductBranch.CUST_SERV_STOCK, ProductBranch.PRODUCT_LIFECYCLE, 
		ProductBranch.PRODUCT_LFC_OVRD, ProductBranch.CUSTOMER_RETURN_MODE_DISP, ProductBranch.NON_ECON_RETURN_AMT,
		ProductBranch.AUTOGEN_RETURN, ProductBranch.AUTO_RTN_SVIA, ProductBranch.AUTO_RTN_STATUS, ProductBranch.AUTO_RTN_DAYS};
	
	/**
	 * STATUS_IDS and STATUS_LIST are aligned by position; each list entry is "ID - text", and the
	 * text after the dash is what the status column shows.
	 */
	public static final EDynArray STATUS_IDS = new EDynArray("S\u00fdW\u00fdC\u00fdH\u00fdA\u00fdM\u00fdL");
	public static final EDynArray STATUS_LIST = new EDynArray("S - Ship When Specified\u00fdW - Call When Specified\u00fdC - Call When Complete\u00fdH - Ship When Complete\u00fdA - Ship When Available\u00fdM - Ship Item Complete\u00fdL - Call When Available");
}
