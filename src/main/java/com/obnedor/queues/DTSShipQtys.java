/*
 * Shows, for one order and generation, a table of ordered quantity, product description, on-hand
 * quantity and ship quantity, loaded from the host when the frame opens. initContent builds the
 * table and buttons and frameOpened fills the table, so the table must exist before the frame
 * opens; Cancel closes the window.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class DTSShipQtys extends ContentPane {

	protected EclipseTable table;

	protected String oid;
	protected String gid;
	protected EButton shipButton;
	protected EButton cancelButton;

	/**
	 * The two IDs are later joined as oid.gid for the host call, so "1234" and "2" become
	 * "1234.2".
	 */
	public DTSShipQtys(String oid, String gid) {
		this.oid = oid;
		this.gid = gid;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Create Shipment")) {

		} else if (cmd.equals("Cancel")) {
			closeWindow();
		}
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"DTS.SHIP.QTYS.GET.DATA", 2);
			subr.setArg(0, oid + "." + gid);
			subr.call();

			// Argument 1 returns the rows, which replace the table's data.
			table.setData(new EDynArray(subr.getArg(1)));
		} catch (SessionException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void initContent() {
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Ordered Qty", false,
				15);
		cols[1] = TableColumnFactory.createReadOnlyColumn(
				"Product Description", false, 60);
		cols[2] = TableColumnFactory
				.createReadOnlyColumn("On Hand", false, 30);
		cols[3] = TableColumnFactory.createNumberColumn("Ship Qty", 10, 0, 0,
				true, 30);

		table = new EclipseTable(cols);

		shipButton = new EButton("ship", "Create Shipment", 'h', this);
		cancelButton = new EButton("cancel", "Cancel", 'c', this);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		buttonPanel.add(shipButton);
		buttonPanel.add(cancelButton);

		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

	}

	@Override
	public String getTitle() {
		return "Direct Through Stock Ship Qtys";
	}

}
