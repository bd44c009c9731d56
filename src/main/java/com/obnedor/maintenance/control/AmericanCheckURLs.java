package com.obnedor.maintenance.control;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Maintains the URLs used to update the check status.
 *
 */
@SuppressWarnings("serial")
public class AmericanCheckURLs extends ControlRecordEditor implements TableInputChangeListener, DeleteabilityVerifier {
	
	/**
	* The table for displaying the URLs. Uses row based table where URLs appear as rows
	*/
	protected EclipseTable table;
	
	/**
	 * If the data has been changed by the user
	 */
	protected boolean changed = false;
	
	private static final Logger LOGGER = Logger.getLogger(CustInvConsolidationParams.class);
	
	/**
	* Creates the input fields
	* @return JPanel, the panel holding the input fields
	*/
	@Override
	protected JPanel buildUI() {
		
		//Build panel to hold the table
		JPanel editPanel = new JPanel(new BorderLayout());
		saveButton.setEnabled(false);		
		editPanel.add(buildSelectionPanel(), BorderLayout.CENTER);
		
		EDynArray record = getOldRecord();
		table.setData(record);		
		
		return editPanel;
	}

	/**
	* Creates the table in the panel
	* @return JPanel, holding a scroll panel containing the table
	*/
	protected JPanel buildSelectionPanel() {
		
		JPanel selectionPanel = new JPanel(new BorderLayout());
		
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createInputTableColumn("Status", null,
						20, false, false);
		
		table = new EclipseTable(cols, true);
		table.addTableInputChangeListener(this);
		table.setHelpID("urlTable");
		table.setEnterToTabMap();
		table.setDeleteabilityVerifier(this);
		
		table.setBorder(BorderFactory.createLineBorder(Color.gray));

		selectionPanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		selectionPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		
		EButton removeButton = new EButton("removeButton", "Remove");
		removeButton.setMnemonic('R');									
		removeButton.addActionListener(this);
		
		buttonPanel.add(removeButton);
		return selectionPanel;
	}
	
	/**
	 * Handles button actions. Removes the row with the URL from the table
	 * 
	 * @param ev the action event
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {

		String cmd = ev.getActionCommand();
		int row = table.getSelectedRow();
		
		if (cmd.equals("Remove")) { //When Remove button pressed
			// With no selection getSelectedRow is -1 and the Remove click does nothing.
			if (row > -1) //if a row is selected
				table.deleteRow(row, false); //Remove the row
		} else {
			super.actionPerformed(ev); //Calls the save, cancel and log buttons
		}
	}
	
	/**
	 * Verifies if a URL row can be removed
	 * 
	 * @param row the row clicked in the table
	 * @return boolean, true if deletion can take place, false otherwise
	 */
	@Override
	public boolean verifyDeleteability(int row) {

		boolean ok = false;
		String value = table.getDisplayValueAt(row, 0).trim();

		// Blank rows are never confirmed for deletion and return false.
		if ((row > -1) && (!value.equals(""))) {
			String message = "Do you want to delete the entry \"" + value + "\"";
			int ans = EclipseOptionPane.showYesNoCancelDialog("deleteOption", this, message);

			// 6 is the Yes answer; only then is the row marked deleted and saving enabled.
			if (ans == EclipseOptionPane.YES_OPTION) {
				ok = true;
				changed = true;
				saveButton.setEnabled(true);
			}
		}
		
		return ok;
	}
	
	/**
	 * Listens for changes to the table and updates
	 * @param ev the table change event
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent ev) {
		saveButton.setEnabled(true); //Enables save button on changes to table
		changed = true;
	}
	
	/**
	 * Saves the data to the control record when the save button is pressed
	 */
	@Override
	protected int saveImpl() {
		
		if (!changed) {
			// Returning 3 with no changes lets the caller treat it as a successful save without
			// asking for a reason.
			return 3; //No change in data
		}
		
		StringBuffer reason = new StringBuffer();
		
		//Save or cancel changes shown in an Option dialog
		String label = "Changes have been made. Do you want to save the changes?";
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(
				getTitle(), this, false, label, reason,
				2);
		
		// In this dialog 3 means the user chose to save; any other value is returned unchanged and
		// nothing is written.
		if (reasonRetVal == EclipseOptionPane.OK_OPTION) { //If user wants to update changes

				String changeReason = reason.toString();
				if (changeReason.equals("")) {
					changeReason = "**";
				}
				
				EDynArray newRecord = getNewRecord();
				String errMsg = Tools.updateRecord(this, controlID, newRecord,
																			getOldRecord(), false, changeReason, "CONTROL", false, true);
				if (!errMsg.equals("")) {
					reasonRetVal = 0;
					String message = "Control file could not be updated: " + errMsg;

					EclipseOptionPane.showMessageDialog("ErrDialog", this,
							message, getTitle(),
							JOptionPane.ERROR_MESSAGE);
					LOGGER.error(message);
				} else {
					changed = false;
					reasonRetVal = 3;
				}
		}
		
		return reasonRetVal;
	}
	
	/**
	 * Builds a new record with all the changes from the table
	 */
	@Override
	public EDynArray getNewRecord() {
		// The table data is saved directly, one URL per row.
		return table.getData(); //Get URLs from the table
	}
}
