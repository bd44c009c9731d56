/*
 * Shows tax groups in a multiple-input dialog, reshaping the initial values into table rows, and
 * opens a help window when the help command arrives.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.help.HelpContentPane;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CustomerTaxGroup
extends MultipleInputDialog
implements ActionListener {

	public CustomerTaxGroup(Validation validation, String table_heading, 
			String title, EDynArray initial_data, int col_width, int num_rows,
			boolean new_del_ok, String file_code) {
		super("MaintEnt CustTaxGroup 1", validation, table_heading, title, initial_data, col_width, num_rows, new_del_ok, file_code);
		int count = initial_data.dcount(1);
		EDynArray data = new EDynArray();
		// one tax group per table row
		for(int i=1;i<=count;i++){
			// Transposes the data: value (1,i) becomes (i,1), so values at (1,1) and (1,2) become
			// rows 1 and 2.
			data.set(i,1,initial_data.get(1,i));
		}
		setTableData(data);
	}

	public void actionPerformed(ActionEvent e) {
		// The parent dialog handles its own commands first; only the help command is added here.
		super.actionPerformed(e);

		if (e.getActionCommand().equals("Customer Tax Group Help")) {
			HelpContentPane help = HelpContentPane.createHelpPane("Tax_Groups.hs");
			EclipseWindowController.createWindow(this, help);
		} 
		
	}

}
