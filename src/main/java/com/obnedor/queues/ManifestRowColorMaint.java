/*
 * Edits a per-user table that maps manifest stop numbers to row colors. The colors are stored in
 * the CONTROL record keyed by the user ID plus "~JAVA.MANIFEST.QUEUE.STOP.COLOR". initContent
 * loads that record, or builds 40 default shades, and shows one table row per stop. OK rebuilds
 * data from the table rows and sets ret_val. windowCloseAllowed writes the record back only when
 * ret_val is "OK".
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class ManifestRowColorMaint extends ContentPane {

	public void initContent() {

		EclipseTableColumn cols[] = new EclipseTableColumn[2];

		cols[0] = TableColumnFactory.createNumberColumn("Stop Number", 0, 0, true, true, false, false, 16);
		cols[1] = TableColumnFactory.createColorChooserColumn("Color", true, 20);

		table = new EclipseTable(cols, true, false);

		// Checks stop numbers for duplicates. When a non-blank new value equals a non-blank stop
		// number in another row, an error naming that row's zero-based index is shown and the old
		// value is put back.
		table.addTableInputChangeListener(new TableInputChangeListener() {

			@Override
			public void inputValueChanged(TableInputChangeEvent e) {
				int row = e.getRow(), col = e.getColumn();
				if (col == 0) {
					for (int i = 0; i < table.getRowCount(); i++) {
						if (i != row && !table.getIDValueAt(i, col).equals("") && !e.getNewID().equals("") && e.getNewID().equals(table.getIDValueAt(i, col))) {
							EclipseOptionPane.showErrorMessage("initContent", ManifestRowColorMaint.this, "Already exists at row " + i);

							table.setValueAtAbsolute(e.getOldID(), row, col, false);
							return;
						}
					}
				}
			}

		});

		data = Tools.readControlRecord("", EclipseSession.getUserID() + "~JAVA.MANIFEST.QUEUE.STOP.COLOR", true);

		if (data == null) {
			data = new EDynArray();

			// Default: 40 stops, each a slightly darker shade starting from light gray
			int light_gray = Color.lightGray.getRGB(), color, i;

			for (i = 1; i <= 40; i++) {
				color = light_gray;
				// For example, stop 1 gets lightGray's packed RGB, stop 2 that value minus 100,
				// and stop 40 that value minus 3900.
				data.set(1, i, color);
				light_gray -= 100;
			}
		}

		// From here on, data holds only attribute 1. Reads here and writes in actionPerformed
		// address the color for stop i at (1, i).
		data = data.get(1);

		int ct = data.dcount(1), i;

		EDynArray tableData = new EDynArray();

		for (i = 1; i <= ct; i++) {
			// Stops with a blank color get no table row data. A stop keeps its number as its row
			// index, so stop 5 fills row 5.
			if (data.equals(1, i, ""))
				continue;
			tableData.set(i, 1, i + "");
			tableData.set(i, 2, data.toString(1, i));
		}

		table.setData(tableData);

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		p.add(new EButton("", "OK", 'O', this));
		p.add(new EButton("", "Cancel", 'C', this));

		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			// The stored colors are cleared first, so a stop deleted from the table is gone from
			// the saved record.
			data.setValue("");

			for (int i = 0; i < table.getRowCount(); i++) {
				int pos = Tools.uniInt(table.getIDValueAt(i, 0));

				// Rows whose stop number gives 0 or less are dropped. If two rows share a number,
				// the later row's color wins.
				if (pos > 0)
					data.set(1, pos, table.getIDValueAt(i, 1));
			}

			ret_val = "OK";
			closeWindow();
		} else if (e.getActionCommand().equals("Cancel"))
			closeWindow();
	}

	public boolean windowCloseAllowed() {
		// ret_val stays "CANCEL" unless the OK branch ran, so Cancel or closing the window writes
		// nothing.
		if (ret_val.equals("OK")) {
			Tools.writeRecord("CONTROL", EclipseSession.getUserID() + "~JAVA.MANIFEST.QUEUE.STOP.COLOR", data);
		}

		return true;
	}

	public String getTitle() {
		return "Manifest Queue Color Maintenance";
	}

	public String getReturnValue() {
		return ret_val;
	}

	public EDynArray getData() {
		return data;
	}

	private String ret_val = "CANCEL";

	private EclipseTable table;

	private EDynArray data;

}
