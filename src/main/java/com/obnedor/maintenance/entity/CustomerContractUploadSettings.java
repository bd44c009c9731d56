/*
 * Shows one table row per trading partner, where a user edits a Cost Only flag and a pricing
 * formula, and writes them back into the entity's contract-upload field. frameOpened fills the
 * table from the CUS.GET.CONTRACT.UPLOAD subroutine, including each row's default values as
 * additional data keyed by the protected constants. Each edit goes through inputValueChanged,
 * which keeps the flag and formula consistent, validates the formula and re-marks whether the row
 * differs from its defaults. saveData stores only values that differ from the defaults, and
 * windowCloseAllowed offers to save when the changed flag is set.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.PromptsManager;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.logging.ErrorLogDialog;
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

import javax.swing.JPanel;

public class CustomerContractUploadSettings extends ContentPane implements TableInputChangeListener {

	private Entity entity;
	private EclipseTable table;
	/**
	 * Display rows returned by the subroutine; partnerIDs, defaultCostOnly and defaultFormula are
	 * attached to the table as additional data and read back per row.
	 */
	private EDynArray displayData;
	private EDynArray partnerIDs;
	private EDynArray defaultCostOnly;
	private EDynArray defaultFormula;
	private boolean changed = false;
	/**
	 * Stays empty until saveData runs, then becomes "save"; getReturnValue reports it to the
	 * caller.
	 */
	private String ret_val = "";

	
	protected final static String PARTNER_IDS = "Partner IDs";
	protected final static String DEFAULT_COST_ONLY = "Default Cost Only";
	protected final static String DEFAULT_FORMULA = "Default Formula";

	
	private final static String CLASS_NAME =
		CustomerContractUploadSettings.class.getName();
	private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	
	public CustomerContractUploadSettings(Entity e, boolean vonly) {

		super("Contract Upload Settings");
		
		entity = e;
		// Without the CUST.PRICING.EDIT key the pane is forced to view-only, whatever the caller
		// passed.
		if (!Authorization.checkKey("CUST.PRICING.EDIT")) {
			vonly = true;
		}
		view_only = vonly;
	}
	
	public void initContent(){
		
        setLayout(new BorderLayout());
        
		createTable();
		
	    add(table.getScrollContainer(), BorderLayout.CENTER);
	    add(createStatusBar(), BorderLayout.SOUTH);

	}
	
	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus(){
		EMenu[] menus = new EMenu[1];
		
		menus[0] = new EMenu("File",'F');
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 120, this);
		
		return menus;
	}
	
	/**
	 * Builds the table data from the entity, so initContent must already have created the table.
	 * On a subroutine error message the window closes; on an exception the error dialog is shown
	 * and the window stays open with an empty table.
	 */
	public void frameOpened(EclipseFrameEvent ev) {
		displayData = new EDynArray();
		EDynArray contractUpload = entity.getField(Entity.CONTRACT_UPLOAD);

		EclipseSubroutine subr = new EclipseSubroutine("CUS.GET.CONTRACT.UPLOAD", 7);
		try {
			// Values 1 to 3 of the field's first attribute are raised one level before being
			// passed as arguments 0 to 2.
			subr.setArg(0, contractUpload.get(1,1).raise(1));
			subr.setArg(1, contractUpload.get(1,2).raise(1));
			subr.setArg(2, contractUpload.get(1,3).raise(1));
			subr.call();
			String errorMsg = subr.getArg(6);
		
			// Argument 6 is empty on success; arguments 0, 3, 4 and 5 then hold partner IDs,
			// display rows, default Cost Only and default Formula.
			if ("".equals(errorMsg)) {
				
				displayData.setValue(subr.getArg(3));
				partnerIDs = new EDynArray(subr.getArg(0));
				defaultCostOnly = new EDynArray(subr.getArg(4));
				defaultFormula = new EDynArray(subr.getArg(5));
				
				Object[] keys = new Object[]{PARTNER_IDS, DEFAULT_COST_ONLY, DEFAULT_FORMULA};
				Object[] addl = new Object[]{partnerIDs, defaultCostOnly, defaultFormula};
				
				table.setData(displayData, true, keys, addl);
			}
			else {
				EclipseOptionPane.showErrorMessage("errormessage", this, errorMsg); 
				closeWindow();
			}
		}
		catch (Exception ex) {
			String msg = "Error viewing Customer Contract Upload Settings";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
		
	}
	
	
	
	public Entity getEntity() {
		return entity;
	}
	
	public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();

        if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Save")) {
            saveData();
        } 
	}
	
	
	/**
	 * Column 2 is Cost Only and column 3 is Formula. Changing either one may rewrite the other,
	 * and every edit recomputes the row's difference marker and sets the changed flag.
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		
		int row = evt.getRow();
		int col = evt.getColumn();
		
		if (col == 2){
			
			String costOnly = evt.getNewID();
			
			// Cost Only and a formula exclude each other: answering Yes blanks the formula, and
			// answering No puts the flag back to "0".
			if (costOnly.equals("1")) {
				String form = table.getValueAtAbsolute(row,3).toString();
				if (!form.equals("")){
					int op = EclipseOptionPane.showConfirmDialog("clearFormula", this, "WARNING! Setting the Cost Only flag to 'Yes' will remove the Formula.  Continue?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
					if (op == EclipseOptionPane.YES_OPTION) table.setValueAtAbsolute("",row,3,false);
					else table.setValueAtAbsolute("0",row,2,false);
				}
				table.selectCellAt(row,1);
			}
		}
		
		else if (col == 3){
			String form = evt.getNewID();
			String oldVal = evt.getOldID();
			checkFormula(form, oldVal, row);
			
			// A non-blank formula forces Cost Only to "0". A blank formula turns an explicit "0"
			// into blank, so a row left with neither value reads as blank rather than "No".
			if (!form.equals("")) table.setValueAtAbsolute("0",row,2,false);
			else if (table.getValueAtAbsolute(row,2).equals("0")) table.setValueAtAbsolute("",row,2,false);
			
		}
		
		checkDefaults(row);
		
		changed = true;
	}


	/**
	 * Runs the PARSE.FORMULA subroutine on the entered text. When argument 3 is true it shows the
	 * formula-error prompt, restores the previous formula and reselects the formula cell.
	 */
	protected void checkFormula(String form, String oldValue, int row) {
		
		EclipseSubroutine sub = new EclipseSubroutine("PARSE.FORMULA",4);
		sub.setArg(0,form);
		
		try {
			sub.call();
			String err = sub.getArg(3);
			
			if (Tools.uniBoolean(err)){
				EclipseOptionPane.showMessageDialog("FormulaError", this, Tools.raise(PromptsManager.getPrompt("%8")));
				table.setValueAtAbsolute(oldValue,row,3,false);
				table.selectCellAt(row,3);
			}
				
		}
		catch (Exception ex) {
			String msg = "Error validating Formula";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
		
	}
	
	/**
	 * Sets column 0 to "*" when the row differs from its defaults and blanks it otherwise. "0" is
	 * compared as blank, and a blank formula counts as matching. Example: default Cost Only "" and
	 * default formula "A"; a row with Cost Only "0" and formula "" matches, so its marker is
	 * cleared.
	 */
	protected void checkDefaults(int row){
		
		String costOnly = table.getIDValueAt(row,2).toString();
		String formula = table.getIDValueAt(row,3).toString();
		String dfltCostOnly = table.getAdditionalData(DEFAULT_COST_ONLY, row).get(1,1).toString();
		String dfltFormula = table.getAdditionalData(DEFAULT_FORMULA, row).get(1,1).toString();
		
		if (costOnly.equals("0")) costOnly = "";
		
		if (costOnly.equals(dfltCostOnly) && (formula.equals(dfltFormula) || formula.equals(""))){
			table.setValueAtAbsolute("",row,0,false);
		}
		else {
			table.setValueAtAbsolute("*",row,0,false);
		}
		
	}
	
	/**
	 * Yes saves before closing and No discards the edits. Any other answer, such as cancelling the
	 * dialog, keeps the window open.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog(this);
			if (op == EclipseOptionPane.YES_OPTION) {
				saveData();
				changed = false;
				return true;
			} 
			if (op == EclipseOptionPane.NO_OPTION) {
				changed = false;
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * The partner IDs are lowered one level into the first attribute, and each row j writes its
	 * Cost Only and Formula at values 2 and 3, subvalue j+1. These are the positions frameOpened
	 * raises back on the next load.
	 */
	protected void saveData(){
		
		EDynArray saveData = new EDynArray();
		String saveCostOnly, saveFormula, costOnly, formula, dfltCostOnly, dfltFormula;
		int rowCount = table.getRowCount();
		
		saveData.set(1, partnerIDs.lower(1));

		for (int j = 0; j < rowCount; j++){
			
			costOnly = table.getIDValueAt(j, 2).toString();
			formula = table.getIDValueAt(j, 3).toString();
			dfltCostOnly = (table.getAdditionalData(DEFAULT_COST_ONLY, j)).get(1,1).toString();
			dfltFormula = (table.getAdditionalData(DEFAULT_FORMULA, j)).get(1,1).toString();
			
			saveCostOnly = "";
			saveFormula = "";
				
			if (costOnly.equals("0")) costOnly = "";
		
			// This is the negation of the checkDefaults test, so rows marked "*" are saved with
			// their own values and the rest are saved blank. Example: default Cost Only "" and a
			// row set to "1" is stored as "1"; a row equal to its defaults is stored as "" for
			// both.
			if (!costOnly.equals(dfltCostOnly) || ( !formula.equals(dfltFormula) && !formula.equals("") )){
				saveCostOnly = table.getIDValueAt(j, 2);
				saveFormula = table.getIDValueAt(j, 3);
			}
				
			saveData.set(1, 2, j + 1, saveCostOnly);
			saveData.set(1, 3, j + 1, saveFormula);	
		}
		
		entity.setField(Entity.CONTRACT_UPLOAD, saveData);
		
		changed = false;
		ret_val = "save";
	}
	

	public String getReturnValue() {
		return ret_val;
	}

	protected JPanel createStatusBar() {
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(table.getLineInfoComponent(), 5, .5);
		return sbar;
	}
	
	private void createTable() {
		
		EclipseTableColumn[] columns = createTableColumns();
		
		table = new EclipseTable(columns, false, true, true);
		table.addTableInputChangeListener(this);
		table.setEnterToTabMap();
		
		// the formula cell is locked while Cost Only is set
		table.setEditabilityVerifier(new EditabilityVerifier(){
			public boolean verifyEditability(int row, int col){
				boolean isEditable = true;
				
				// Only column 3 can be locked; every other column reports editable to this
				// verifier.
				if (col == 3) {
					String costOnly = table.getIDValueAt(row, 2);
					if (costOnly.equals("1")) isEditable = false;
				}
				
				return isEditable;
			}
		});
	}
	
	
	private EclipseTableColumn[] createTableColumns(){
		
		// Column order matters: the handlers above address columns by index (0 marker, 2 Cost
		// Only, 3 Formula).
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Diff from Default", false, 15);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Trading Partner", false, 30);
		cols[2] = TableColumnFactory.createYNColumn("Cost Only", true, false, 20);
		cols[3] = TableColumnFactory.createInputTableColumn("Formula", null, -1, true, false, true, 20);
		
		return cols;
	}
	
}
