/*
 * Pane that edits the default columns of a report source. It lists every dictionary of the given
 * data objects that can reach the source file and shows any settings already saved. Default,
 * Break-On, Totaled, Sort and Ordered can be set per row. Save rewrites six parallel multivalue
 * fields of the source (5, 6, 7, 8, 12 and 17) from the rows marked Default. The changed flag
 * tracks unsaved table edits, which windowCloseAllowed checks before closing. Order numbers must
 * cover 1 to n, where n is the number of Default rows.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.source.maintenance.DataObject;
import com.obnedor.reports.source.maintenance.Source;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

public class RSDefaultColumnsMaint extends ContentPane implements ActionListener, TableInputChangeListener, InputChangeListener {

	private static final long serialVersionUID = 8635193180589950236L;

	protected Source source;
	protected EclipseTable table;	
	protected InputField   srcField;
	
	/**
	 * Set by table edits and cleared by save; it decides whether closing prompts to save.
	 */
	protected boolean changed = false;
	protected ArrayList<DataObject> doList;	
	
	public static final String OK = "ok";	
	
	public RSDefaultColumnsMaint(Source src, ArrayList<DataObject> doList, boolean viewOnly) {
		super("Report Source Default Columns");
		this.source = src;
		this.doList = doList;		
		
		view_only = viewOnly;
	}
	
	public void initContent() {
	
		srcField = new InputField("i1", new Validation("REP.SOURCES,1", ""), -1, true);
		addViewOnlyComponent(srcField);
		srcField.addInputChangeListener(this);
			
	
		EclipseTableColumn[] cols = new EclipseTableColumn[9];
		cols[0] = TableColumnFactory.createReadOnlyColumn("File", false, 15);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Dictionary", false, 25);			
		cols[2] = TableColumnFactory.createReadOnlyColumn("Dict Prompt", false, 25);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Data Object", false, 25);
		cols[4] = TableColumnFactory.createCheckBoxColumn("Default", true, 12);
		cols[5] = TableColumnFactory.createCheckBoxColumn("Break-On", true, 12);
		cols[6] = TableColumnFactory.createCheckBoxColumn("Totaled", true, 12);
		cols[7] = TableColumnFactory.createInputTableColumn("Sort", new DataValidation(",A,D"), -1, true, false, true, 12);
		// The order in which Default columns appear; valid values run from 1 to the count of
		// Default rows.
		cols[8] = TableColumnFactory.createNumberColumn("Ordered", 0, 0, true, true, false, false, 10);
		
		table = new EclipseTable(cols, false);				
		addViewOnlyComponent(table);
		table.addTableInputChangeListener(this);		
		
		InputPanel p = new InputPanel();
		p.add("Report Source ", srcField);
		
		this.setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);		
		add(table.getScrollContainer(), BorderLayout.CENTER);		
		addIDOnlyComponent(table);
		
		table.setVisibleRowCount(12);
		table.setEditabilityVerifier(
				new EditabilityVerifier() {
					// Break-On, Totaled, Sort and Ordered (the columns after Default) can be
					// edited only on rows whose Default box is checked.
					public boolean verifyEditability(int row, int col) {
						if (col > 4) {
							if (!Tools.uniBoolean(table.getIDValueAt(row, 4))) {
								return false;
							}
						}
						return true;
					}
				});
		
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(getViewOnlyLabel(), 0.1);
		add(bar, BorderLayout.SOUTH);
	}

	/**
	 * A file is shown if it is the source's own file (field 4). Otherwise it is shown if some
	 * entry i in field 14 names it as target (value 2) for this data object (value 3), and field
	 * 15 at the same i has a non-empty link.
	 */
	protected boolean isDisplayable(String file, DataObject doj) {
		if (file.equals(source.getField(4))) {
			return true;
		} else {
			int ct = source.getEField(14).dcount(1);
			for (int i=1; i<=ct; i++) {
				String toFile = source.getField(14, i, 2);
				if (file.equals(toFile)) {
					// Check to see if its referenced by this data object
					if (source.getField(14, i, 3).equals(doj.getId())) {
						// Check to see if it has a valid link
						if (!source.getField(15, i, 1).equals(""))
							return true;
					}
				}
			}
		}
		
		return false;	
	}
	
	protected void displayData() {
				
		// Put together list of all dictionaries available
		EDynArray data = new EDynArray();
		// Row counter shared by ids and data, so the prompt lookup below lines up with the table
		// rows.
		int idex=1;
		EDynArray ids = new EDynArray();
		for (DataObject doj : doList) {
			int ct = doj.getEField(3).dcount(1);
			for (int i=1; i<=ct; i++) {
				String dictId = doj.getField(3, i);
				// Dictionary IDs in field 3 have the form "file~dict" and are split on "~".
				String file = Tools.field(dictId, "~", 1);
				String dict = Tools.field(dictId, "~", 2);
				
				if (isDisplayable(file, doj)) {					
					ids.set(1, idex, dictId);
					data.set(idex, 1, file);
					data.set(idex, 2, dict);
					data.set(idex, 4, doj.getId());
					// Check to see if dictionary already has attributes defined
					int pos = 0;
					int dct = source.getEField(5).dcount(1);
					// Earlier settings are matched by both dictionary ID (field 5) and data object
					// (field 12). The same dictionary under two data objects therefore keeps
					// separate settings.
					for (int j=1; j<=dct; j++) {
						if (source.getField(5, j).equals(dictId) && source.getField(12, j).equals(doj.getId())) {
							pos = j;
							break;
						}
					}
					if (pos > 0) {
						if (source.getField(12, pos).equals(doj.getId())) {					
							// Data columns are 1-based, so data column 6 fills table column 5
							// (Break-On). Field 6 feeds Break-On, field 8 Totaled, field 7 Sort
							// and field 17 Ordered, matching the fields save writes.
							data.set(idex, 5, "1");
							data.set(idex, 6, source.getField(6, pos));
							data.set(idex, 7, source.getField(8, pos));
							data.set(idex, 8, source.getField(7, pos));
							data.set(idex, 9, source.getField(17, pos));
						}
					}
					idex++;
				}
			}
		} 
		
		// Prompts for all collected IDs are fetched in one call and placed in column 3 by
		// position.
		EDynArray e = Tools.convertIDS(ids, "TEDICT;X;1;3");
		int ct = e.dcount(2);
		
		for (int i=1; i<=ct; i++) {
			data.set(i, 3, e.toString(2, i));
		}		
		
		table.setData(data);
		
	}

	public void frameOpened(EclipseFrameEvent e) {	
		if (source != null) {
			srcField.setEnabled(false);
			srcField.setValue(source.getId(), source.getField(1));
			
			displayData();
		}
		
		// View-only mode is applied after the data load, so the loaded rows are also covered.
		setViewOnly(this.view_only);		
	}	

	public boolean hasExternalMenus() { 
	    return true;
	}
	
    public java.awt.Component[] getExternalMenus() {
    	EMenu[] menus = new EMenu[1];

    	menus[0] = new EMenu("File", 'F', this);    	
	    // Save and Exit both dispatch to actionPerformed through this pane.
	    menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);    
        menus[0].addExitItem(this);
       
    	
        return menus;    
    }	
	
    public void actionPerformed(ActionEvent evt) {
    	if (evt.getActionCommand().equals("Exit")) {
    		closeWindow();   
    	} else if (evt.getActionCommand().equals("Save")) {
    	
    		// An incomplete order sequence blocks the save, and the window stays open.
    		if (!checkDefaultOrderColumn()) {
    			String msg = "Invalid Default Column Order Sequence";
    			EclipseOptionPane.showErrorMessage("ee2", this, msg);
    			return;
    		}
    	
    		save();
    	}
    }
    
    protected void save() {
    	EDynArray dflts = new EDynArray();
    	EDynArray tots = new EDynArray();
    	EDynArray breaks = new EDynArray();
    	EDynArray sort = new EDynArray();
    	EDynArray dos = new EDynArray();
    	EDynArray nums = new EDynArray();
    	
    	int idex=1;
    	// Only Default rows are written, and idex keeps positions compact so the six arrays stay
    	// aligned. For example, if rows 0 and 2 are checked, they become positions 1 and 2. Each
    	// field is replaced whole, so rows that are unchecked lose their stored settings.
    	for (int i=0; i<table.getRowCount(); i++) {
    		if (Tools.uniBoolean(table.getIDValueAt(i, 4))) {
    			dflts.set(1, idex, table.getIDValueAt(i, 0) + "~" + table.getIDValueAt(i, 1));
    			breaks.set(1, idex, Tools.uniBoolean(table.getIDValueAt(i, 5)));
    			tots.set(1, idex, Tools.uniBoolean(table.getIDValueAt(i, 6)));			
    			sort.set(1, idex, table.getIDValueAt(i, 7));    		
    			dos.set(1, idex, table.getIDValueAt(i, 3));    		
    			nums.set(1, idex, table.getIDValueAt(i, 8));    		
    			idex++;
    		}
    	}
    	source.setField(5, dflts);
    	source.setField(6, breaks);
    	source.setField(7, sort);
    	source.setField(8, tots);
    	source.setField(12, dos);
    	source.setField(17, nums);
    	
    	// Saving does not close the window; it only clears the unsaved flag and records OK as the
    	// return value.
    	changed = false;
    	setReturnValue(OK);
    	source.setChanged(true);    	
    }

	public void inputValueChanged(InputChangeEvent evt) {
	
	}
	
	public void inputValueChanged(TableInputChangeEvent evt) {
		// When number changes
		if (evt.getColumn() == 8) {
			// Rejects an order above the number of Default rows and restores the old value. For
			// example, with 3 Default rows an entry of 4 is refused. It returns before changed is
			// set.
			if (Tools.uniInt(evt.getNewID()) > getDefaultColumnCount()) {
				String msg = "Invalid Ordered Number. Please re-entered";
				EclipseOptionPane.showErrorMessage("ee1", this, msg);			
				
				table.setValueAtAbsolute(evt.getOldID(), evt.getRow(), evt.getColumn());
				return;
			}
		} else if (evt.getColumn() == 4) {
			// Checking Default gives the row the lowest unused order number, and unchecking it
			// clears the row's order.
			if (Tools.uniBoolean(evt.getNewID())) {
				setDefaultColumnNumber(evt.getRow());
			} else {
				table.setValueAtAbsolute("", evt.getRow(), 8, false);
			}
		} else if (evt.getColumn() == 7) {
			// After a sort edit, every other row's sort is blanked, so only the edited row keeps a
			// sort value.
			int rowChanged = evt.getRow();
			int rowCount = table.getRowCount();
			
			EDynArray e = new EDynArray();
			for (int i=0; i<rowCount; i++) {
				if (i != rowChanged) {
					table.setValueAtAbsolute("", i, 7, false);
				}
				
			}
		}
		
		
		changed = true;
	}
	
	protected boolean checkDefaultOrderColumn() {
		// Collects the order numbers of rows whose order cell passes Tools.uniBoolean, then
		// requires each of 1 to n to appear. For example, with 3 Default rows, orders 1, 3, 3 fail
		// because 2 is missing. With no Default rows the check passes.
		EDynArray e = new EDynArray();
		for (int i=0; i<table.getRowCount(); i++) {
			if (Tools.uniBoolean(table.getIDValueAt(i, 8))) {
				e.set(-1, Tools.uniInt(table.getIDValueAt(i, 8)));
			}			
		}
		
		int ct = getDefaultColumnCount();
		for (int i=1; i<=ct; i++) {
			int pos = e.locate("" + i, 0);
			if (pos <= 0)
				return false;
		}
		
		return true;
	}
	
	public void setDefaultColumnNumber(int row) {
		EDynArray e = new EDynArray();
		for (int i=0; i<table.getRowCount(); i++) {
			if (Tools.uniBoolean(table.getIDValueAt(i, 8))) {
				e.set(-1, Tools.uniInt(table.getIDValueAt(i, 8)));
			}			
		}
		
		// Assigns the first number from 1 to n that no row uses. For example, if 1 and 3 are taken
		// and n is 3, the row gets 2. If none is missing, nothing is assigned.
		int ct = getDefaultColumnCount();
		for (int i=1; i<=ct; i++) {
			int pos = e.locate("" + i, 0);
			if (pos <= 0) {
				table.setValueAtAbsolute(""+i, row, 8);
				return;				
			}
		}	
	}
	
	public int getDefaultColumnCount() {
		int ct=0;
		for (int i=0; i<table.getRowCount(); i++) {
			if (Tools.uniBoolean(table.getIDValueAt(i, 4)))
				ct++;
		}
		
		return ct;
	}	
	
	public boolean windowCloseAllowed() {
		// View-only panes close without prompting. Otherwise, with unsaved changes, Yes validates
		// and then saves, No discards the changes, and any other answer keeps the window open. A
		// failed validation also keeps it open.
		if (isViewOnly())
			return true;
		
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION) {
				if (!checkDefaultOrderColumn()) {
	    			String msg = "Invalid Default Column Order Sequence";
	    			EclipseOptionPane.showErrorMessage("ee2", this, msg);
	    			return false;
	    		}

			    save();
			    return true;
			} else if (op == EclipseOptionPane.NO_OPTION) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;		
		}
	}		
}
