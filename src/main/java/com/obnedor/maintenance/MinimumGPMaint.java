/*
 * Edits the order and report minimum GP percentages per branch or territory for one product or
 * price line, held in a BranchatedFile and shown in a BranchatedTable. The file code, PROD.BR or
 * PRICE.LINE.BR, selects the matching field keys; any other code makes initKeys throw. initContent
 * must build the table before the description panel and status bar, both of which read it.
 * frameOpened opens a change session on the file and loads it, and windowCloseAllowed ends that
 * session by committing or discarding.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.BranchatedFile;
import com.obnedor.files.FieldKey;
import com.obnedor.files.PriceLineBranch;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.BranchatedTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MinimumGPMaint extends ContentPane {


	private BranchatedTable table;
	
	private EMenu[] menus;
	
	private BranchatedFile br_file;
	
	private TextAreaInput text_area;
	
	private EDynArray desc;
	
	private String file_desc;

	/**
	 * desc supplies both the title suffix and the text shown in the read-only description panel.
	 */
	public MinimumGPMaint(BranchatedFile br_file, EDynArray desc, boolean view_only) {
		super();
		setViewOnly(view_only);
		this.br_file = br_file;
		this.desc = desc;
		// Any code other than PROD.BR is labelled Price Line, but only PRICE.LINE.BR gets past
		// initKeys.
		this.file_desc = br_file.getFileCode().equals("PROD.BR") ? "Product" : "Price Line";
		String title = file_desc + " GP % Maintenance - " + desc.get(1,1,1);
		setTitle(title);
	}

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#hasExternalMenus()
	 */
	public boolean hasExternalMenus() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	public java.awt.Component[] getExternalMenus() {
	    // Built once, then the same array is returned on later calls.
	    if (menus == null) {
			menus = new EMenu[1];
			menus[0] = new EMenu("File", 'F', this, this);
			table.addStandardMenuItems(menus[0], true, false);	
			menus[0].addSeparator();
			menus[0].addExitItem();
	    } 
	    return menus;
	}
	
	/**
	 * create table for the component
	 */
	private void createTable() {
		
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		cols[0] = TableColumnFactory.createBranchColumn("Branch/Terr", false, 8, true, false, 11);
		cols[1] = TableColumnFactory.createNumberColumn("Order Stock GP %", 1, 1, true, true, false, false, 17);
		cols[2] = TableColumnFactory.createNumberColumn("Order Direct GP %", 1, 1, true, true, false, false, 17);
		cols[3] = TableColumnFactory.createNumberColumn("Report Stock GP %", 1, 1, true, true, false, false, 18);
		cols[4] = TableColumnFactory.createNumberColumn("Report Direct GP %", 1, 1, true, true, false, false, 18);
		// Column order matches key order: column 0 is the branch list and columns 1 to 4 are the
		// four GP fields.
		table = new BranchatedTable(cols, initKeys());
		String file_code = br_file.getFileCode();
		if (file_code.equals("PRICE.LINE.BR")) {
		    // Links each order GP key to its report GP key in the table.
		    table.addUpdateKeyMap(PriceLineBranch.STOCK_MIN_GP, PriceLineBranch.REP_STK_MIN_GP);
		    table.addUpdateKeyMap(PriceLineBranch.DIRECT_MIN_GP, PriceLineBranch.REP_DIR_MIN_GP);
		} else if (file_code.equals("PROD.BR")) {
		    table.addUpdateKeyMap(ProductBranch.STOCK_MIN_GP, ProductBranch.REP_STK_MIN_GP);
		    table.addUpdateKeyMap(ProductBranch.DIRECT_MIN_GP, ProductBranch.REP_DIR_MIN_GP);
		}
		// Registered so the table follows the pane's view-only setting.
		addViewOnlyComponent(table);
	}
	
	/**
	 * Returns five keys in column order for the file's code, and throws IllegalArgumentException
	 * for any other file.
	 */
	private FieldKey[] initKeys() {
	    FieldKey[] keys = new FieldKey[5];
	    String file_code = br_file.getFileCode();
	    if (file_code.equals("PRICE.LINE.BR")) {
	        keys[0] = PriceLineBranch.BRANCH_LIST;
	        keys[1] = PriceLineBranch.STOCK_MIN_GP;
	        keys[2] = PriceLineBranch.DIRECT_MIN_GP;
	        keys[3] = PriceLineBranch.REP_STK_MIN_GP;
	        keys[4] = PriceLineBranch.REP_DIR_MIN_GP;
	    } else if (file_code.equals("PROD.BR")) {
	        keys[0] = ProductBranch.BRANCHES;
	        keys[1] = ProductBranch.STOCK_MIN_GP;
	        keys[2] = ProductBranch.DIRECT_MIN_GP;
	        keys[3] = ProductBranch.REP_STK_MIN_GP;
	        keys[4] = ProductBranch.REP_DIR_MIN_GP;
	    } else {
	        throw new IllegalArgumentException("Invalid Branchated File");
	    }
	    return keys;
	}
	
	protected void display() {
	    table.setData(br_file);
	}
	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	public void frameOpened(EclipseFrameEvent e) {
		// The session must start before the data is shown so that table edits are tracked until
		// commit or ignore.
		br_file.startChanges();
		display();	
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} 

	}

	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent() {
		createTable();
		setLayout(new BorderLayout());
		add(createDescPanel(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	private JPanel createDescPanel() {
	    // The text area gets one row for each entry counted in desc.
	    int rows = desc.dcount(254);
	    text_area = new TextAreaInput("text_area", rows, 100);
	    text_area.setEditable(false);
	    text_area.setID(desc.toString());
	    JPanel p = new JPanel(new BorderLayout());
	    p.setBorder(BorderFactory.createTitledBorder(file_desc + " Description"));
	    p.add(text_area, BorderLayout.NORTH);
	    return p;
	}

	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		JLabel id_label = new JLabel(br_file.getID());	
		bar.add(file_desc + " : ", id_label, 15, 0.0);
		bar.add(getViewOnlyLabel(), 8, 0.0);
		bar.add(table.getHierarchyLabel(), 7, 0.0);
		bar.add(table.getLineInfoComponent(), 7, 1.0);
		return bar;
	}
	
	/**
	 * Changed data prompts: No discards and closes, Yes commits and closes, and anything else
	 * keeps the window open. Unchanged data still has ignoreChanges called, so the session always
	 * ends on close.
	 */
	public boolean windowCloseAllowed() {

		boolean result = true;
	    if (br_file.isChanged()) {
	        int ret = EclipseOptionPane.showSaveDialog(this);
	        switch(ret) {
	        case EclipseOptionPane.NO_OPTION: br_file.ignoreChanges(); result = true; break;
	        // The OK return value is set only when changes were committed.
	        case EclipseOptionPane.YES_OPTION: br_file.commitChanges(); result = true; setReturnValue("OK"); break;
	        default: result = false; 
	        }
	    } else {
	        br_file.ignoreChanges();
	    }
	    return result;
	}
}
