/*
 * Checks a WIP ID against the server list S:VERF.WIP.ID, which also offers New unless the
 * constructor argument is false. Two inputs are rewritten before the base Validation runs. Help on
 * an empty word opens a 15-entry user history dialog, and ".." is replaced by the ID stored under
 * WIP.LAST.ID. buildHeader supplies fixed header names, with column widths measured from the
 * returned display rows.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.StaticDataManager;
import com.obnedor.ViewUserHistory;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;

public class WipValidation extends Validation {
	
	public WipValidation() {
		this(true);
	}
	
	/**
	 * @param newOkay true if 'New' should be in list
	 */
	public WipValidation(boolean newOkay) {
		super((newOkay ? "S:VERF.WIP.ID,New" : "S:VERF.WIP.ID"), "MCU");
	}

	@Override
	public int validate(InputField field, Object word, boolean help, String validation_mode) {
		// The entry picked in the history dialog becomes the word that is validated. An empty pick
		// fails with 1.
		if (help && word.toString().equals("")) {
			ViewUserHistory history = new ViewUserHistory(15);
			word = EclipseWindowController.showDialog(field.getContentPane(), history, true);
			if (word.equals("")) {
				fireInvalidData(field);
				return 1;
			}
		} else if (word.toString().equals("..")) {
			// Reuse the last WIP ID
			word = (String)StaticDataManager.getData("WIP.LAST.ID");
			if (word.equals("")) return 1;
		}

		return super.validate(field, word, help, validation_mode);
	}
	/**
	 * Override the default built header info for Wip selection column widths
	 */
	@Override
	public void buildHeader(EDynArray list) {
		// Attribute 3 of the list is preferred as display data, with attribute 2 as the fallback.
		// If both are empty, hdr_info is left untouched.
		EDynArray tbl_disp = list.get(3);
		if (tbl_disp.equals("")) {
			tbl_disp = list.get(2);
		}
		if (tbl_disp.equals("")) return;

		hdr_info = new EDynArray();
		// The column count is the largest value count over all rows. For example, rows holding 3
		// and 5 values give 5 columns.
		int ct = tbl_disp.dcount(1,1);
		int rows = list.dcount(1);
		for (int row = 1; row <= rows; row++) {
			ct = Math.max(ct, tbl_disp.dcount(1, row));
		}
		
		// Name for each header:
		EDynArray headers = new EDynArray();
		headers.set(1, "Order ID");
		headers.set(2, "Ship Branch");
		headers.set(3, "Start Date");
		headers.set(4, "Status");
		headers.set(5, "Description");

		// Each column's width is the length of its longest display string across all rows.
		for (int col=1; col <= ct; col++) {
			int width = 0;
			for (int row=1; row <= rows; row++) {
				width = Math.max(width, tbl_disp.toString(1,row,col).length());
			}
			hdr_info.set(1,col,headers.toString(col));
			hdr_info.set(2,col,Integer.toString(width));
		}

	}


}
