/*
 * Lets the user edit a product's per-branch managed EDI/VMI flag in a branch table, with the
 * product description shown read-only above. frameOpened loads the ProductBranch into the table
 * and starts change tracking on it. Save commits pending changes and restarts tracking. Closing
 * the window asks whether to save, then commits or ignores the changes. The Hierarchy check box
 * toggles the table's hierarchy view.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * EDI/VMI Product Maintenance 
 */ 
public class ProductEDIMaint extends ContentPane {

	private BranchatedTable table;
	private ProductBranch prd_br;
	private Product product;

	
	public ProductEDIMaint(Product prod, ProductBranch prd_br, boolean view_only) {
		this.prd_br = prd_br;
		// view_only is not declared in this class, so it is the field inherited from ContentPane.
		this.view_only = view_only;
		this.product = prod;
	}
	
	public void initContent() {
		// keys and cols are parallel arrays in the same order: BRANCHES matches the Branch column
		// and MANAGED_EDI matches the Y/N Managed column.
		FieldKey[] keys = new FieldKey[2]; 
		keys[0] = ProductBranch.BRANCHES;
		keys[1] = ProductBranch.MANAGED_EDI;
		
		EclipseTableColumn[] cols = new EclipseTableColumn[2]; 
		cols[0] = TableColumnFactory.createBranchColumn("Branch", false, 18);
		cols[1] = TableColumnFactory.createYNColumn("Managed", true, true, 6);

		table = new BranchatedTable(cols, keys);
		
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("Product : ", new JLabel(prd_br.getID()), .3);
		bar.add("", getViewOnlyLabel(), .3);
		bar.add("", table.getHierarchyLabel(), .3);
		
		setTitle("Product EDI/VMI Maintenance");
		
		setLayout(new BorderLayout());
		TextAreaInput text = new TextAreaInput("textAreaInput",2,25);
		text.setID(product.getField(Product.DESCRIPTION));
		// The description is shown for reference only and cannot be edited here.
		text.setEditable(false);
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder("Product Description"));
		p.add(text,BorderLayout.CENTER);
		add(p, BorderLayout.NORTH);
		
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
		
		
	}
	
	
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Save")) {
			if (prd_br.isChanged()) {
				prd_br.commitChanges();
				// Tracking is restarted after each commit, so later edits are again seen by
				// isChanged here and in windowCloseAllowed.
				prd_br.startChanges();
			}
		}
		
		else if (e.getActionCommand().equals("Exit")) 
			closeWindow();
		
		else if (e.getActionCommand().equals("Hierarchy"))
			table.toggleHierarchy();
		
	}


	
	public void frameOpened(EclipseFrameEvent e) {
		table.setData(prd_br);
		// Change tracking begins only once the data is in the table.
		prd_br.startChanges();
	}
	
	
	/**
	 * Yes commits and No ignores the changes, and both return true; any other answer returns false
	 * and keeps the window open. With no pending changes, ignoreChanges is still called before
	 * closing.
	 */
	public boolean windowCloseAllowed() {
		if (prd_br.isChanged()) {
    		int op = EclipseOptionPane.showSaveDialog(this);
    		if (op == EclipseOptionPane.YES_OPTION) {
				prd_br.commitChanges();
				return true;
    		}
    		else if (op == EclipseOptionPane.NO_OPTION) {
    			prd_br.ignoreChanges();
    			return true;
    		}
    		else
    			return false;
    	}
		else {
			prd_br.ignoreChanges();
			return true;
		}
	}
	
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		
		// The check box sends the "Hierarchy" command that actionPerformed uses to toggle the
		// table.
		ECheckBoxMenuItem hier = new ECheckBoxMenuItem("Hierarchy");
		hier.setParentPane(this);
		hier.setMnemonic('H');
		hier.addActionListener(this);
		menus[0].add(hier);
		menus[0].addSeparator();
		
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
		menus[0].addSeparator();
		menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this); 

		return menus;
	}	


}
