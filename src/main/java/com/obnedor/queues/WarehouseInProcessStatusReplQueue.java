/*
 * Shows one branch's in-process warehouse replenishment entries in a read-only table and opens
 * product or location maintenance for the selected entry. The caller supplies the branch and the
 * status arrays. When the frame opens, setData filters the additional array into table rows and
 * stores each row's product ID as table additional data under "ID". The File menu and the table
 * popup offer the same three commands, and actionPerformed handles both by command text. Each
 * maintenance window opens as a dialog over this pane, using the selected row's ID or location
 * text and the branch passed in.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.maintenance.product.ProductLocationMaintenance;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.maintenance.warehouse.WarehouseLocationMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public class WarehouseInProcessStatusReplQueue extends ContentPane {

	private EclipseTable table;
	private BranchInputField branch_input;
	/**
	 * The branch the caller passed in. It is shown in the read-only branch field and handed to
	 * both location maintenance windows.
	 */
	private String branch_string;
	private EDynArray statusTableData;
	/**
	 * Source of the table rows: for entry i, get(1, n, i) reads field n.
	 */
	private EDynArray statusTableDataAddl;

	public WarehouseInProcessStatusReplQueue(String branch_string, EDynArray statusTableData, EDynArray statusTableDataAddl) {
		this.statusTableData=statusTableData;
		this.statusTableDataAddl=statusTableDataAddl;
		this.branch_string=branch_string;
	}

    public void initContent() {
    	createTable();
    	setLayout(new BorderLayout());
    	add(fieldPanel(),BorderLayout.NORTH);
    	add(table.getScrollContainer(),BorderLayout.CENTER);
    }
	protected void createTable() {    	
    	EclipseTableColumn[] cols = new EclipseTableColumn[6];
    	cols[0] = TableColumnFactory.createReadOnlyColumn("Description", false, 30);
    	cols[1] = TableColumnFactory.createReadOnlyColumn("Pick Group", false, 1);
    	cols[2] = TableColumnFactory.createReadOnlyColumn("To Location", false, 15);
    	cols[3] = TableColumnFactory.createReadOnlyColumn("From Location", false, 15);
    	cols[4] = TableColumnFactory.createNumberColumn("Quantity", 0, 0, false, 10);
    	cols[5] = TableColumnFactory.createReadOnlyColumn("Assigned", false, 15);
    	table = new EclipseTable(cols);
    	table.setHelpID("replenishmentTable");
    	
        EMenuItem[] items = new EMenuItem[3];
        items[0] = new EMenuItem("View Product");
        items[0].addActionListener(this);
        items[0].setParentPane(this);
        items[1] = new EMenuItem("Product Location Maintenance");
        items[1].addActionListener(this);
        items[1].setParentPane(this);
        items[2] = new EMenuItem("Warehouse Location Maintenance");
        items[2].addActionListener(this);
        items[2].setParentPane(this);
        table.setPopupMenuItems(items);     	
	}

    protected JPanel fieldPanel() {
    	JPanel p = new JPanel(new GridBagLayout());
    	GridBagConstraints gc = Tools.createConstraints();
    	gc.gridx = 0; 
    	gc.gridy = 0; 
    	branch_input = new BranchInputField("branch",25,1,false,false);
    	branch_input.addInputChangeListener(this);
    	branch_input.setValue(branch_string);
    	// The caller fixes the branch, so this field only displays it.
    	branch_input.setEditable(false);
    	p.add(Tools.createLabel("Branch",'B',branch_input),gc);
    	gc.gridx++;
    	gc.weightx=1;

    	p.add(branch_input,gc);
    	gc.gridx++;
    	gc.weightx=0;
    	
		return p;
    }
    
    public void frameOpened(EclipseFrameEvent ev) {
    	// The table is filled only when the frame opens, from the arrays given to the constructor,
    	// with no new query.
    	setData();
    }
    
    public void setData() {
    	
    	EDynArray tableData = new EDynArray();
    	int row=1;
    	
    	// i walks every entry, but row counts only the entries that are kept, so kept entries
    	// become consecutive table rows with no gaps.
    	for(int i=1; i<=(statusTableDataAddl.raise(1).dcount(1)); i++) {
    		// Only entries whose fifth field is "0" become rows. For example, with fifth fields
    		// "0", "2", "0", entries 1 and 3 become rows 1 and 2.
    		if (statusTableDataAddl.get(1, 5, i).toString().equals("0")) {
        		tableData.set(row, 1, statusTableDataAddl.get(1,8,i).toString());
        		tableData.set(row, 2, statusTableDataAddl.get(1,9,i).toString());
        		// Both locations keep the text after the first '~' inside the part before the
        		// first '|'. For example, "A~B|C" gives "A~B" and then "B".
        		tableData.set(row, 3, Tools.field(Tools.field(statusTableDataAddl.get(1,2,i).toString(),'|',1),'~',2));
        		tableData.set(row, 4, Tools.field(Tools.field(statusTableDataAddl.get(1,3,i).toString(),'|',1),'~',2));
        		tableData.set(row, 5, statusTableDataAddl.get(1,4,i).toString());
        		tableData.set(row, 6, statusTableDataAddl.get(1,7,i).toString());
        		// Table rows count from zero while tableData rows count from 1, hence row-1; in
        		// the example above, the IDs of entries 1 and 3 land at rows 0 and 1. viewProduct
        		// and productLocMaint read this ID back as the product ID.
        		table.setAdditionalData("ID", statusTableDataAddl.get(1,1,i).toString(), row-1);
        		row++;
    		}
    	}
    	
    	table.setData(tableData);
    }

    public String getTitle() {
    	return "Warehouse In Process Status Queue";
}
    public boolean hasExternalMenus() { return true;}
    public Component[] getExternalMenus() {
      EMenu[] menus = new EMenu[1];
      menus[0] = new EMenu("File",'F',this, this);
      // These use the same command text as the popup items, so both reach the same branches of
      // actionPerformed.
      menus[0].addItem("View Product", KeyEvent.VK_V, 0, this, false, true);
      menus[0].addItem("Product Location Maintenance", KeyEvent.VK_P, 0, this, false, true);
      menus[0].addItem("Warehouse Location Maintenance", KeyEvent.VK_W, 0, this, false, true);
      menus[0].addSeparator();
      menus[0].addExitItem(this);
      return menus;
    }
    public void actionPerformed(ActionEvent e) {
    	String cmd = e.getActionCommand();
    	if (cmd.equals("Exit")) {
    		closeWindow();
    	} else if (cmd.equals("View Product")){
    		viewProduct();
    	} else if (cmd.equals("Product Location Maintenance")){
    		productLocMaint();
    	} else if (cmd.equals("Warehouse Location Maintenance")){
    		warehouseLocMaint();
    	}
    };
    public void viewProduct() {
    	ProductMaint prdMaint = new ProductMaint(table.getAdditionalData("ID", table.getSelectedRow()).toString(),true);
    	EclipseWindowController.showDialog(this, prdMaint,true);
	}
    public void productLocMaint() {
    	ProductLocationMaintenance prdLocMaint = new ProductLocationMaintenance(new Product(table.getAdditionalData("ID", table.getSelectedRow()).toString()), branch_string, true);
    	EclipseWindowController.showDialog(this, prdLocMaint,true);
    }
    public void warehouseLocMaint() {
    	EDynArray locList = new EDynArray();
    	// The menu offers the selected row's To and From location display values, each after a
    	// fixed label and " - ".
    	locList.set(1, 1, "To Location - "+table.getDisplayValueAt(table.getSelectedRow(), 2).toString());
    	locList.set(1, 2, "From Location - "+table.getDisplayValueAt(table.getSelectedRow(), 3).toString());
    	MenuTableDialog mt = MenuTableDialog.create(this, "Warehouse Location", null, locList, null);
    	mt.showDialog();
    	// Keeps everything after the first "-", trimmed, so a dash inside the location survives:
    	// "To Location - A-1" gives "A-1".
    	String loc = Tools.trim(Tools.field(mt.getSelectedID().toString(),"-",2,999));
    	// An empty result opens no maintenance window.
    	if (!loc.isEmpty()) {
    		WarehouseLocationMaint whseLocMaint = new WarehouseLocationMaint(true, branch_string, loc);
    		EclipseWindowController.showDialog(this, whseLocMaint,true);
    	}
    }
}
