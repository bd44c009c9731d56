/*
 * Edits a table of webhook events stored in a control record, where each row pairs an event,
 * checked against a separate trigger-list control record, with a value. The constructor calls
 * buildUI, which reads both records, keeps oldRec as the saved copy and newRec as the working
 * copy, and loads the table. Each accepted cell edit or row deletion copies the whole table into
 * newRec through saveData, while existingKeys tracks event keys so a duplicate event is rejected.
 * On close, windowCloseAllowed compares oldRec with newRec and, when they differ, offers to write
 * newRec through saveImpl.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This class extends {@link com.obnedor.ContentPane}
 *
 */
public class AutomationStudioWebhookSettings extends ContentPane implements TableRowListener {

	/** Parent window */
	private ContentPane parent;

	private EclipseTable webhookTable;
	private EButton viewLog;

	/** Variables to hold the old and new edits */
	private EDynArray oldRec;
	private EDynArray newRec;
	
	/** Builds the webhook settings screen */
	public AutomationStudioWebhookSettings(ContentPane parent) {
		this.parent = parent;
		oldRec = new EDynArray();

		viewLog = new EButton("view_log", "View Log",
				'O', this);

		setLayout(new BorderLayout());
		JPanel p = new JPanel(new BorderLayout());
		p.add(viewLog, BorderLayout.EAST);

		// buildUI reads the control records and fills the table, so this call must come after
		// parent is set and before the screen is shown.
		add(buildUI(), BorderLayout.CENTER);
		add(p,BorderLayout.SOUTH);
	}

	@Override
	public String getTitle() {
		return "Automation Studio Settings";
	}

	/**
	 * Reads the webhook control records and builds the settings panel.
	 * @return the settings panel
	 */
	protected JPanel buildUI() {

		//clearing the control records from the page cache which are read automatically.
		Tools.clearControlRecordCache(controlID);
		Tools.clearControlRecordCache(triggerListControlID);
		
		oldRec = Tools.readControlRecord("",controlID,false);
		// newRec starts as a copy so an untouched screen compares equal to oldRec in saveImpl and
		// windowCloseAllowed.
		newRec = new EDynArray(oldRec);
		
		triggerList = Tools.readControlRecord("", triggerListControlID,false);
		JPanel panel = new JPanel(new BorderLayout());
				
		panel.add(createGlobalSettingsTab(), BorderLayout.CENTER);

		setData();
		return panel;

	}

	private Component createGlobalSettingsTab() {

		// Table of webhook events and their values
		EclipseTableColumn[] triggerCols = new EclipseTableColumn[2];
		// Event entries are validated against a list built from triggerList, so triggerList must
		// be read in buildUI before this column is created.
		triggerCols[0] = TableColumnFactory.createInputTableColumn("Event", new DataValidation(triggerList.lower(1)), 30, false, false);
		triggerCols[1] = TableColumnFactory.createInputTableColumn("Value", null, -1, false, false, true, 15, 15, -1,-1, "Values","AS.WEBHOOK.SEL");
		
		webhookTable = new EclipseTable(triggerCols,true);	
		webhookTable.setHelpID("as_webhook_table");
		webhookTable.addTableInputChangeListener(this);
		webhookTable.addTableRowListener(this);

		JPanel generalPanel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.PAGE_START;
		generalPanel.add(createSettings(), gc);
		
		return generalPanel;
    }

	private JPanel createSettings() {
		GridBagConstraints gc = Tools.createConstraints();

		gc.fill = GridBagConstraints.NONE;

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.PAGE_START;
		
		JPanel inp = new JPanel(new GridBagLayout());
		
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.15;
		inp.add(webhookTable.getScrollContainer(), gc);
		
		gc.gridx = 0;	
		gc.gridy++;
		gc.weightx = 0; 
		gc.weighty = 0.5;
		gc.anchor = GridBagConstraints.PAGE_START;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.NONE;
		
		inp.setBorder(BorderFactory.createTitledBorder("Webhook/Trigger Settings"));
		return inp;
		
	}
		
	/** 
	 * Collects the existing event keys and loads the records onto the table.
	 * 
	 */
	private void setData() {

		int count = oldRec.dcount(1);
		// existingKeys holds each event key with a leading comma, for example ",A,B". Matching
		// compares whole keys between commas.
		for (int i = 1; i <= count; i++) existingKeys += ","+ oldRec.get(i,1,2).toString(); 

		webhookTable.setData(oldRec);
		
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		
		String cmd = evt.getActionCommand();
		
		if (cmd.equals("View Log"))
			viewLog();
	}
	
	protected void viewLog() {
		MaintenanceLog maintLog = new MaintenanceLog("CONTROL", controlID, "Automation Studio Configurations");
		EclipseWindowController.showDialog(parent, maintLog, true);
	}
	
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		int row_changed = evt.getRow();
		
		// Only an edit to the Event column is checked; a duplicate puts the old event back into
		// the cell and selects it for correction.
		if (evt.getColumn() == 0 && checkForDuplicates(webhookTable.getIDValueAt(row_changed,evt.getColumn())) ) {
			webhookTable.setValueAtAbsolute(evt.getOldID(), row_changed, 0, false);
			webhookTable.selectCellAt(row_changed,0);
		}else {	
			// Any other accepted edit, including one in the Value column, appends the row's event
			// key again and copies the table into newRec; a repeated key in existingKeys does not
			// change the duplicate test.
			existingKeys += ","+ webhookTable.getIDValueAt(row_changed,0); 
			saveData();
		}
	}

	@Override
	public void tableRowChanged(TableRowEvent evt){
		// type 1: a row was deleted
		if (evt.getType() == TableRowEvent.ROW_DELETED) {
			// String.replace removes every occurrence of the deleted row's event text from
			// existingKeys, then the remaining table is copied into newRec.
			existingKeys = existingKeys.replace(evt.getRowData().get(1,1,1).toString(), "");
			saveData();
		}
	}

	private boolean checkForDuplicates(String newValue) {
		boolean isDuplicate = false;
		
		// The added commas make only whole keys match: with existingKeys ",A,B", the value B gives
		// ",A,B," which contains ",B,", so it is a duplicate, while the value AB is not.
		if ((existingKeys + ",").contains("," + newValue + ",")) {
			String msg = "Event " + newValue + " already exists ";
			EclipseOptionPane.showErrorMessage("removeDuplicates", this, msg);
			isDuplicate = true;
		}
		return isDuplicate;
	}

	private void saveData() {
		
		// Only the working copy changes here; nothing is written until saveImpl runs.
		newRec.setValue(webhookTable.getData());
		return;
	}
	 
	/** 
	 * Called when the user closes the window; offers to save unsaved changes.
	 * 
	 */	
	@Override
	public boolean windowCloseAllowed(){
		// isChanged is true when oldRec equals newRec, meaning nothing needs saving, so the window
		// closes without a prompt.
		isChanged = oldRec.equals(newRec);
		
		if(isChanged){
			return true;
		}
		int retVal = EclipseOptionPane.showYesNoCancelDialog("save",this.parent, "Automation Studio webhook" +"settings have changed. Would you like to save them?");
		if (retVal == EclipseOptionPane.CANCEL_OPTION) 
			return false;
		if (retVal == EclipseOptionPane.YES_OPTION){
			// The window stays open unless the save completes and returns 3.
			if (saveImpl() != 3)
				return false;
		}
		// Choosing No discards the edits by resetting newRec to the saved copy.
		if (retVal == EclipseOptionPane.NO_OPTION)
			newRec = new EDynArray(oldRec);
		
		return true;
	}
	
	/** 
	 * Saves the webhook settings; also called from windowCloseAllowed().
	 * 
	 */	
	public int saveImpl(){
		// Returns 3 at once when the records are equal; 3 is also the success result that
		// windowCloseAllowed checks.
		isChanged = oldRec.equals(newRec);
		if(isChanged) 
			return 3;
		
		StringBuffer reason = new StringBuffer();
		int res = EclipseOptionPane.showReasonForChangeDialog("reasonForChangeAS",parent,false, reason);
		if (res == EclipseOptionPane.NO_OPTION || res == EclipseOptionPane.CANCEL_OPTION)
			return res;
		
		// A failed required-field check returns 0, which windowCloseAllowed treats as not saved.
		if (!checkRequiredFields()) return 0;
		
		String changeReason = reason.toString();
		// An empty reason is replaced by ** before the update.
		if (changeReason.equals("")) changeReason = "**";
		Tools.updateRecord(parent, controlID, newRec, oldRec, false, changeReason, "CONTROL", false, true);

		// oldRec becomes a copy of what was saved, so later comparisons find no change.
		oldRec = new EDynArray(newRec);
		return 3;
	}
		
	/**
	 * These field initializers run before the constructor body, so buildUI can use these ids even
	 * though they are declared last.
	 */
	private String controlID = "AS.WEBHOOK.SETTINGS";
	private EDynArray triggerList;
	private String triggerListControlID = "AS.WEBHOOK.TRIGGER.LIST";
	/**
	 * existingKeys starts empty and gains a comma plus a key for each event loaded or accepted.
	 */
	private String existingKeys = "";
	
	protected boolean isChanged;

	private static final long serialVersionUID = -8512973216636845242L;
}
