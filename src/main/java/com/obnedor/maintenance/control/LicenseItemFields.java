/*
 * Fills a two-column code and name table from the GET.LICENSE.ITEM.FLDS.CR subroutine. It keeps
 * the first result as oldRecord, loads rows from the second, and attaches each row's entry from
 * the third as CODE.USED. Any failure is shown in an error dialog and logged.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;

/**
 * This class allows editing of the list of fields for License items.
 *
 */
public class LicenseItemFields extends CodesWithDescriptionsBaseTemplate {
	
	private static final long serialVersionUID = 1L;

	public LicenseItemFields() {
		class_name = Tools.class.getName();
		setAlreadyUsedBy("Product Maintenance");
	}

	@Override
	EclipseTable createControlTable() {
		return createControlTable("Code", 4, "Name", 35);
	}

	@Override
	void loadRecordTable() {
		// Editing is turned back on only after every step succeeds, so a failed call leaves the
		// table read-only.
		recordTable.setEditable(false);
		try {
            EclipseSubroutine subr = new EclipseSubroutine("GET.LICENSE.ITEM.FLDS.CR", 3);
            subr.call();
            oldRecord = new EDynArray(subr.getArg(0));
            EDynArray data = new EDynArray(subr.getArg(1));
            recordTable.setData(data);
            EDynArray addlData = new EDynArray(subr.getArg(2));
            int ct = data.dcount();
            // Dynamic-array entries are 1-based and table rows 0-based, so entry 1 goes to row 0.
            for (int idx = 1; idx <= ct; idx++) {
                recordTable.setAdditionalData("CODE.USED", addlData.get(idx), idx - 1);
		    }
            recordTable.setEditable(true);
        }
        catch (Exception e) {
            String msg = "Error encountered while calling GET.LICENSE.ITEM.FLDS.CR.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, class_name, e);
            LOGGER.error(msg, e, addlInfo);
        }

	}

}
