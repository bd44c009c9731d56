/*
 * Lets a user edit a product's modified processing steps, a lock flag for one step, and a default
 * lead time, reading and writing the product's MOD_PROC_STEPS and MOD_PROC_LEAD fields.
 * initContent builds a two-column table and a number input, with the step column validated against
 * a list that createValidation fetches from a subroutine. frameOpened calls display to fill the
 * inputs from the product. Any edit sets the changed flag. Save, from the menu or from a prompted
 * close, rebuilds both fields from the non-blank rows.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProductModifiedMaintenance extends ContentPane 
	implements InputChangeListener, TableInputChangeListener {
		
	public ProductModifiedMaintenance(Product p) {
		product = p;
	}
	
	public void initContent() {
	
		DataValidation val = createValidation();
		EclipseTableColumn[] cols = new EclipseTableColumn[]{
			TableColumnFactory.createInputTableColumn("Processing Steps", val, -1, true, false, true, 25),
			TableColumnFactory.createCheckBoxColumn("Lock Line Item", true, 12)
		};
	
		table = new EclipseTable(cols);		
		table.setHelpID("ModifiedProdMaintTable");		
		table.setGraphEnabled(false);
		table.setSaveEnabled(false);
		table.setSaveSettingsEnabled(false);
		table.addTableInputChangeListener(this);
		// The lock cell of the first table row can never be edited; every other cell can.
		table.setEditabilityVerifier(new EditabilityVerifier() {
			public boolean verifyEditability(int row, int col) {
				if((row == 0) && (col == 1)) {
					return false;
				}
				return true;
			}			
		});
		
		String field = product.getField(Product.DESC_LINE_1);
		String title = "Modified Product Maintenance" + (field.length() == 0 ? " " : " - " + field);
		addViewOnlyComponent(table);
		
		lead_time = new NumberInput("leadtimeInput");
		lead_time.setPreferredWidth(10);
		lead_time.addInputChangeListener(this);
		InputPanel p = new InputPanel();
		p.add("Default lead time (Days) for processing", lead_time);
		addViewOnlyComponent(lead_time);
		
		setLayout(new BorderLayout());
		JPanel center = new JPanel(new BorderLayout());
		center.add(table.getScrollContainer(), BorderLayout.CENTER);
		center.add(p, BorderLayout.SOUTH);
		
		setLayout(new BorderLayout());
		add(center, BorderLayout.CENTER);
		
		EclipseStatusBar sb = new EclipseStatusBar();
		sb.add("Product : ", new JLabel(product.getID()), 0.30);
		sb.add("", getViewOnlyLabel(), 0.40);
		sb.add("", table.getLineInfoComponent(), 0.30);
		add(sb, BorderLayout.SOUTH);
		
		setTitle(title);
		setViewOnly(product.isViewOnly());
	}
	
	/**
	 * Calls the subroutine with two arguments: argument 0 builds the validation and its ID list,
	 * and argument 1 holds values that line up with that list by position. On failure it logs and
	 * returns null, and step_data and step_ids stay as their empty initial arrays.
	 */
	private DataValidation createValidation() {
	
		DataValidation val = null;		
		EclipseSubroutine sub = new EclipseSubroutine("PRD.MODIFIED.VALID.STEPS", 2);
		try {
			sub.call();
			val = new DataValidation(new EDynArray(sub.getArg(0)));
			step_data = val.getIDList();
			step_ids = new EDynArray(sub.getArg(1));
		} catch(Exception e) { 
			LOGGER.error("Failed to complete call to subroutine PRD.MODIFIED.VALID.STEPS.", e);
		}
		
		return val;
	}
	
	public boolean hasExternalMenus() {
		return true;
	}
	
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[]{
			new EMenu("File", 'F', this, this)
		};
		
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
		menus[0].addExitItem(this);
		return menus;
	}
	
	public void inputValueChanged(InputChangeEvent e) {
		changed = true;
	}
	
	public void inputValueChanged(TableInputChangeEvent e) {
		int row = e.getRow(), col = e.getColumn();
		String new_id = e.getNewID();
		
		// !!!!!!! repair of deletion of processing step
		if((col == 0) && ((row + 1 < table.getRowCount()) && new_id.equals("") && 
			(!table.getIDValueAt(row + 1, col).equals("")))) {
			// Clearing a step while the row below still holds one puts the old value back and
			// reselects the cell, so the list gets no gap. With steps in rows 0 to 2, clearing row
			// 1 is undone, but clearing row 2 is kept when row 3 is blank or missing.
			table.setValueAtAbsolute(e.getOldID(), row, col, false);
			table.selectCellAt(row, col);			
		// !!!!!!! validation section for processing locks
		} else if((col == 1) && Tools.uniBoolean(new_id)) {
			// Checking a lock unchecks every other row, so the newly checked row is the only lock.
			for(int i = 0; i < table.getRowCount(); i++) {
				if(i != row) {
					table.setValueAtAbsolute("", i, col, false);
				}
			}
		}
		
		changed = true;
	}
	
	/**
	 * The lead time comes from value 1 of MOD_PROC_LEAD and the 1-based lock line from value 2.
	 * Each value of MOD_PROC_STEPS becomes one row, so a lock line of 2 checks the second row,
	 * which is table row index 1.
	 */
	protected void display() {
		EDynArray mod_addl = product.getEField(Product.MOD_PROC_LEAD), 
			mod_steps = product.getEField(Product.MOD_PROC_STEPS);
		System.out.println("modaddl = " + mod_addl);
		System.out.println("mod steps = " + mod_steps);
		lead_time.setValue(mod_addl.toString(1,1));
		int lock_line = mod_addl.toInt(1,2);
		
		EDynArray data = new EDynArray();
		int step_ct = mod_steps.dcount(1);
		for(int i = 1; i <= step_ct; i++) {
			data.set(i, 1, mod_steps.toString(1,i,1));
			if(lock_line == i) {
				data.set(i,2, "1");
			}
		}
		
		table.setData(data);
	}
	
	public void frameOpened(EclipseFrameEvent e) {
		display();
	}
	
	/**
	 * Blank rows are skipped and index counts only kept rows, so the lock line is a position among
	 * stored steps. With rows A, blank, B and B locked, lock_line is 2. Only the first checked row
	 * counts, and with none, value 2 of MOD_PROC_LEAD is left unset.
	 */
	protected void save() {
		EDynArray mod_steps = new EDynArray(), mod_addl = new EDynArray();
		int index = 1, pos, lock_line = -1;
		String id;
		
		for(int i = 0; i < table.getRowCount(); i++) {
			if(! table.getIDValueAt(i, 0).equals("")) {
				id = table.getIDValueAt(i, 0);
				mod_steps.set(1, index, 1, id);		
				// A positive position means the ID was found in step_data, and the step_ids value
				// at that position is stored as subvalue 2. Unfound IDs get only subvalue 1.
				pos = Tools.locate(id, step_data, 1, 0);	
				if(pos > 0) {
					mod_steps.set(1, index, 2, step_ids.toString(1, pos));
				}
				if((lock_line < 0) && Tools.uniBoolean(table.getIDValueAt(i, 1))) {
					lock_line = index;
				}
				index++;				
			}
		}
		mod_addl.set(1, 1, lead_time.getID());
		if(lock_line > 0) {
			mod_addl.set(1, 2, "" + lock_line);
		}
		
		product.setField(Product.MOD_PROC_LEAD, mod_addl);
		product.setField(Product.MOD_PROC_STEPS, Tools.trim(mod_steps, '\u00fd', 2));
	}
	
	/**
	 * A save through the menu clears changed, so a later close does not prompt again.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("Save")) {
			save();
			changed = false;
		} else if(e.getActionCommand().equals("Exit")) {
			closeWindow();
		}
	}
	
	/**
	 * With unsaved edits, yes saves and then closes, no closes and discards the edits, and any
	 * other answer keeps the window open.
	 */
	public boolean windowCloseAllowed() {
		int op;
		if(changed) {
			op = EclipseOptionPane.showSaveDialog(this);
			// 6 = save and close, 1 = close without saving
			if(op == EclipseOptionPane.YES_OPTION) {
				save();			
				return true;
			} else if(op == EclipseOptionPane.NO_OPTION) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	private EclipseTable table;
	private NumberInput lead_time;
	private Product product;
	
	/**
	 * step_data and step_ids are parallel: position n of step_data names the step whose stored
	 * value is at position n of step_ids.
	 */
	private EDynArray step_ids = new EDynArray(), step_data = new EDynArray();
	/**
	 * Set by any input or table edit, and cleared only by a menu save.
	 */
	private boolean changed;
	private static final Logger LOGGER = Logger.getLogger(ProductModifiedMaintenance.class);
}
