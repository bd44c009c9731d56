/*
 * Shows a two-column table of branches with a web-enable checkbox, filled from the
 * ECC.GET.WEB.BRANCHES subroutine, and writes the choices into the WEB_ENABLED_BRANCHES attribute
 * of the ECC.SETTINGS control record. loadData fills the table and the parallel recBrs and flags
 * arrays, which share positions, so a branch's index in recBrs is also where its flag lives.
 * Checkbox edits update flags and set changed_flag. windowCloseAllowed then rebuilds the attribute
 * through saveBranchData, compares newRec with oldRec and saves through saveData, and updateOldRec
 * makes the saved copy the new baseline.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class ECCBranchSettings extends ContentPane implements ActionListener, TableInputChangeListener, InputChangeListener, TableRowListener {
	private EclipseTable table;
	/**
	 * Set by checkbox edits and by deleting a non-empty row, and never cleared here, so every
	 * later close check rebuilds the branch attribute.
	 */
	private boolean changed_flag = false;
	/**
	 * Control record as last read or saved; newRec is the edited copy, and any difference between
	 * the two means there is something to save.
	 */
	private EDynArray oldRec;
	private EDynArray newRec;
	private static ContentPane parent = null;
	/**
	 * Web-enable flag per branch, stored at the same position as that branch in recBrs.
	 */
	EDynArray flags = new EDynArray();
	EDynArray recBrs = new EDynArray();
	private static final Logger LOGGER = Logger.getLogger(ECCBranchSettings.class);
	
	/**
	 * The table must exist before loadData runs, because loadData hands its rows to table.setData.
	 */
	public ECCBranchSettings(ContentPane parent) {
		this.parent = parent;
		setLayout(new BorderLayout());
        add(createTable(), BorderLayout.CENTER);
	    loadData();
	}
	
	protected JPanel createTable() {
			JPanel p = new JPanel(new BorderLayout());
			EclipseTableColumn branchCol[] = new EclipseTableColumn[2];
			branchCol[0] = TableColumnFactory.createReadOnlyColumn("Branches", true);
			branchCol[1] = TableColumnFactory.createCheckBoxColumn("Web Enable", true, 4);
			table = new EclipseTable(branchCol, true, true);
			table.setName("Web Enabled Branches");
			p.setLayout(new BorderLayout());
			table.addTableInputChangeListener(this);
			table.addTableRowListener(this);
			table.setEnterToTabMap();
		    table.setHelpID("branchEnableTable");
	        // Nothing is editable in view-only mode, and the checkbox column stays locked on rows
	        // whose branch cell has an empty ID, such as a blank row.
	        table.setEditabilityVerifier(new EditabilityVerifier() {
	            public boolean verifyEditability(int row, int col) {
					if (isViewOnly()) return false;
	            	if (col != 0) {
						if (table.getIDValueAt(row, 0).equals("")) {
	            			return false;
						}
					}
	                return true;
	            }
	        });
	        addViewOnlyComponent(table);
			p.add(table.getScrollContainer(), BorderLayout.CENTER);
			return p;
	}
	
	
	private void loadData() {
		 try	{
				EclipseSubroutine subr = new EclipseSubroutine("ECC.GET.WEB.BRANCHES", 1);
				subr.call();
				EDynArray tableData = new EDynArray(subr.getArg(0));
				// rows are separated by field marks, columns by value marks
				int count = Tools.dcount(tableData, '\u00fe');
				for (int i = 1; i <= count; i++) {
					EDynArray tableVal = tableData.get(i);
					int cnt = Tools.dcount(tableVal, '\u00fd');
					// A row with two values holds branch and flag; any other count is kept whole
					// as the branch with an empty flag. For example, row 3 holding a branch and 1
					// puts the branch at recBrs position 3 and 1 at flags position 3.
					if (cnt == 2) {
						recBrs.set(1, i, tableVal.get(1, 1));
						flags.set(1, i, tableVal.get(1, 2));
					}
					else {
						flags.set(1, i, "");
						recBrs.set(1, i, tableVal);
					}
				}
				table.setData(tableData);
			} catch (SessionException e) {
				LOGGER.error("Error calling ECC.GET.WEB.BRANCHES");
			}
			oldRec = Tools.readControlRecord("ECC.SETTINGS");
			// A separate copy keeps edits out of oldRec, and the two compare equal until something
			// changes.
			newRec = new EDynArray(oldRec);
	}
	
	public void frameOpened(EclipseFrameEvent e) {
		table.requestFocus();
	}
	
	public void tableRowChanged(final TableRowEvent evt) {
		// Only deleting a row that held data counts as a change; removing a blank row does not.
		if (evt.getType() == TableRowEvent.ROW_DELETED && !evt.getRowData().equals("")) {
			changed_flag = true;
		}
	}
	/**
	 * Locates the edited row's branch text in recBrs and stores the new checkbox ID at that same
	 * position in flags.
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		 int row_num = evt.getRow();
		 String br = table.getDisplayValueAt(row_num, 0);
		 int pos = Tools.locate(br, recBrs, 1, 1);
		 flags.set(1, pos, evt.getNewID());
		 changed_flag = true;
	}
	
	/**
	 * The branch attribute is rebuilt into newRec first so the comparison with oldRec sees
	 * checkbox edits. Only a saveData result of 0 blocks the close.
	 */
	public boolean windowCloseAllowed() {
		if (changed_flag) {
			saveBranchData();
		}
		if (!checkRequiredFields()) 
			return false;
		if (!oldRec.equals(newRec)) {
			int retVal = saveData();
			if (retVal == 0)
				return false;
		}
		return true;
	}
	
	/**
	 * Builds a sync code per branch at its recBrs position: E when checked, D when it was on in
	 * oldRec and is now off, and otherwise N. For example, a branch saved with flag 1 and now
	 * unchecked gets D.
	 */
	private void saveBranchData() {
		EDynArray sync_flags = new EDynArray();
		for (int i = 0; i < table.getRowCount(); i++) {
			String br = table.getIDValueAt(i, 0);
			if (!br.equals("")) {
				int brpos = Tools.locate(br, recBrs, 1, 1);
				if (table.getIDValueAt(i, 1).equals("1")) {
   					sync_flags.set(1, brpos, "E");
				}
				else {
					// compare against the previously saved branch settings
					int pos = Tools.locate(br, oldRec.get(ECCConfigure.WEB_ENABLED_BRANCHES, 1), 1, 1, 1); 
					if (pos > 0) {
						// A branch that was off and stays off gets N, unless its previous sync
						// code was D, which is then kept.
						if ((oldRec.get(ECCConfigure.WEB_ENABLED_BRANCHES, 2, pos).equals("") || oldRec.get(ECCConfigure.WEB_ENABLED_BRANCHES, 2, pos).equals("0")) && (table.getIDValueAt(i, 1).equals("0")|| table.getIDValueAt(i, 1).equals("")) && !oldRec.get(ECCConfigure.WEB_ENABLED_BRANCHES, 3, pos).equals("D"))
    						sync_flags.set(1, brpos, "N");
						else
   							sync_flags.set(1, brpos, "D");
						// A branch that was on and is now off always ends as D, overriding the
						// choice above.
						if (oldRec.get(ECCConfigure.WEB_ENABLED_BRANCHES, 2, pos).equals("1") && (table.getIDValueAt(i, 1).equals("0") ||  table.getIDValueAt(i, 1).equals("")))
  							sync_flags.set(1, brpos, "D");
   					}
					else if (table.getIDValueAt(i, 1).equals("1")) {
   						sync_flags.set(1, brpos, "E");
					}
					else
   						sync_flags.set(1, brpos, "N");
   				}
			}
		}
		// The three lists go into one attribute as separate values, so branch i, its flag and its
		// sync code line up by position.
		EDynArray data = new EDynArray();
		data.set(1, 1, Tools.lower(recBrs));
		data.set(1, 2, Tools.lower(flags));
		data.set(1, 3, Tools.lower(sync_flags));
		newRec.set(ECCConfigure.WEB_ENABLED_BRANCHES, data.toString()); 
		
	}
	
	/**
	 * Stops at the first required field that is empty with a prompt set, or that fails validation,
	 * then focuses it and shows its prompt as an error.
	 */
	public boolean checkRequiredFields() {
		if (required_fields == null)
			return true;
		int size = required_fields.size();
		for (int i = 0; i < size; i++) {
			final InputField field = required_fields.get(i);
			final String prompt = required_prompts.get(i);
			if ((field.getID().equals("") && prompt != null) || field.doValidation(false, false) != 0) {
				EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
					protected Void run() {
						field.requestFocus();
						EclipseOptionPane.showErrorMessage("checkRequiredFields", parent, prompt);
						return null;
					}
				});
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns 3 when nothing differs or after saving, the dialog's answer on NO or CANCEL, and 0
	 * when required fields fail. An empty reason is saved as "**".
	 */
	public int saveData() {
		if (oldRec.equals(newRec))
			return 3;
		StringBuffer reason = new StringBuffer();
		int res = EclipseOptionPane.showReasonForChangeDialog("reasonForChangeECC", parent, false, reason);
		if (res == EclipseOptionPane.NO_OPTION || res == EclipseOptionPane.CANCEL_OPTION)
			return res;
		if (!checkRequiredFields())
			return 0;
		String changeReason = reason.toString();
		if (changeReason.equals("")) 
			changeReason = "**";
		Tools.updateRecord(parent, "ECC.SETTINGS", newRec, oldRec, false, changeReason, "CONTROL", false, true);
		updateOldRec();
		return 3;
	}

	/**
	 * Resets the baseline so the same edits are not saved again on the next close check.
	 */
	public void updateOldRec() {
		oldRec = new EDynArray(newRec);
	}

}
