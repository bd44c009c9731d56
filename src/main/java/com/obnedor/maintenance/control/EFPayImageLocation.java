/*
 * Maintains a per-branch value whose table column can be edited in place, checking each entered
 * network location on the host before keeping it. inputValueChanged picks the new value and calls
 * validatePath, then either reverts the row or copies its ID and display into full_data at the
 * branch's position. validatePath passes the path to the subroutine EF.VALID.NET.LOC.SUB and
 * accepts it only when there is no error text and the response is EF Success.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.ControlBranchMaint;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableInputChangeEvent;

import javax.swing.JPanel;

public class EFPayImageLocation extends ControlBranchMaint {
	private static final long serialVersionUID = 1L;

	@Override
	protected EclipseTableColumn createTableColumn() {
		EclipseTableColumn column = super.createTableColumn();
		column.setEditable(true);
		return column;
	}
	
	@Override
	protected JPanel createButtonPanel() {
		// The cast requires the superclass panel to be a RowPanel; the expand button is removed
		// from it.
		RowPanel buttonPanel = (RowPanel) super.createButtonPanel();
		buttonPanel.remove(expandButton);
		return buttonPanel;
	}
	
	/**
	 * Validate Entered Path 
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		String new_id = new String("");
		String oldID = evt.getOldID();
		String oldDisplay = evt.getOldDisplayString();	
		String conv = ctrl_data.toString(5);
		int row = evt.getRow();
		
		// When attribute 5 of ctrl_data is blank or MCU, the value is read from column 1 of the
		// row: as ID for multi-value data and as display otherwise. Any other setting uses the
		// event's new ID.
		if (conv.equals("") || conv.equals("MCU")) {
			if (isMultiValue)
				new_id = table.getIDValueAt(row,1);
			else
				new_id = table.getDisplayValueAt(row,1);
		} else
			new_id = evt.getNewID();
		
		if (!validatePath(new_id)) {
			// A rejected path puts back the row's previous display and ID, so full_data is left
			// untouched.
			table.setDisplayValueAt(oldDisplay, row, 1, false);
			table.setIDValueAt(oldID, row, 1, false);
			return;
		}
		
		// Accepted, so update the changes 		
		String branch = table.getIDValueAt(row,0);
		int pos = getBranchPos(branch);
		// Only a branch found in full_data (position above zero) receives the new ID and display.
		if (pos > 0) { 
			full_data.set(pos,2,new_id);
			full_data.set(pos,2,2,table.getDisplayValueAt(row,1));
		}
	}
	
	/**
	 * Method to validate entered path by calling subroutine 
	 */
	private boolean validatePath(String pathEntered) {
		boolean validPath = true;
		// Argument 0 sends the path; argument 1 returns the response and argument 2 any error
		// text.
		EclipseSubroutine efValidImgLoc = new EclipseSubroutine("EF.VALID.NET.LOC.SUB", 3);
		efValidImgLoc.setArg(0, pathEntered);
		try {
			efValidImgLoc.call();
		} catch (SessionException e) {
			String addlInfo = ErrorLogDialog
					.showDialog(
							this,
							"Could not communicate with host to validate network location.",
							ControlBranchMaint.class.getName(), e);
			LOGGER.error(this, e, addlInfo);
			return false;
		}
		String response = efValidImgLoc.getArg(1);
		String errMsg = efValidImgLoc.getArg(2);
		if (!errMsg.equals("")) {
			EclipseOptionPane.showErrorMessage("", this, errMsg);
			return false;
		}
		if (!response.equals("EF Success")) {
			EclipseOptionPane.showErrorMessage("", this,
					"Eclipse Forms could not access the network location");
			return false;
		}
		return validPath;
	}
}
