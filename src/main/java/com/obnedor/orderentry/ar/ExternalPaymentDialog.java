/*
 * Shows, in a dialog, the external payments recorded against one item ID. frameOpened calls
 * display, which empties the three-column table built by initContent. Then, under a processing
 * dialog, display calls the EPRQ.DETAILS subroutine with the item ID and loads the returned array
 * into the table. The single Close button closes the window with CANCELED as the return value.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class ExternalPaymentDialog extends ContentPane
{

	public ExternalPaymentDialog(String item_id)	{
		this.item_id = item_id;
	}

	private void createTable()
	{
		int col = 0;
		EclipseTableColumn cols [] = new EclipseTableColumn[3];

		cols[col++] = TableColumnFactory.createReadOnlyColumn ("Cash Receipt", false, 15);
		cols[col++] = TableColumnFactory.createReadOnlyColumn ("Order Paid", false, 15);
		cols[col++] = TableColumnFactory.createNumberColumn ("Amount", 2, 2, false, 12);

		table = new EclipseTable (cols, false, true);
		table.setVisibleRowCount(6);
		table.setShowGrid(false);
		table.setName("ext_paymentDialog");
		table.setHelpID("extTable");
		table.setRowHeight(20);
		table.setEnterToTabMap();
	}

	/**
	 * @see ContentPane#initContent()
	 */
	public void initContent()	{
		createTable();

		JPanel p = new JPanel(new BorderLayout() );
		p.add (this.table.getScrollContainer(), BorderLayout.CENTER);
		LabelBorder border = new LabelBorder (p, table.getLineInfoComponent(), 3);
		p.setBorder (border);

		JPanel bp = new JPanel(new FlowLayout ());
		bp.add(new EButton ("Close", "Close", 'C', this));

		this.setLayout(new BorderLayout());
		add (p, BorderLayout.CENTER);
		add (bp, BorderLayout.SOUTH);
		setTitle ("External Payment Details - " + this.item_id);
	}


	/**
	 * @see ContentPane#actionPerformed (ActionEvent e)
	 */
	public void actionPerformed (ActionEvent e)	{
		// Close is the only button, so every action event ends the dialog with CANCELED.
		this.setReturnValue(CANCELED);
		this.closeWindow();
	}
	/**
	 * @see ContentPane#frameOpened (EclipseFrameEvent)
	 */
	public void frameOpened (EclipseFrameEvent e)	{
		display();
	}


	protected void display()
	{
		// Captured so the anonymous Runnable can pass this dialog as the parent of the error
		// dialog.
		final ExternalPaymentDialog dialog = this;

		// Clearing first keeps rows from an earlier call out of the table if the lookup fails.
		this.table.clearRowColors();
		this.table.clearTable();
		this.table.setDoDefaultSelectionColors(true);

		Runnable r = new Runnable() {
			public void run() {

				// Argument 0 sends the item ID, and argument 1 returns the rows for the table.
				EclipseSubroutine sub = new EclipseSubroutine ("EPRQ.DETAILS", 2);
				sub.setArg(0, item_id);
				try {
					sub.call();
					String val = sub.getArg(1);

					EDynArray tbl_data = new EDynArray(val);
					table.setData(tbl_data);

				} catch (Exception ex) {

					// The error is shown to the user and logged with the extra text the error
					// dialog returns; the table stays empty.
					String msg = "Unable to validate data of External Payment";
					String addlInfo = ErrorLogDialog.showDialog (dialog, msg,
							CLASS_NAME, ex);
					LOGGER.error (msg, ex, addlInfo);
				}
			}
		}; // end runnable


		// Runs r while the processing dialog is on screen.
		EclipseOptionPane.showProcessingDialog ("display_dialog", this,
				"Displaying details  ... Please wait!",
				"Display External Payments Details", r);

	}


	private String  item_id = "";
	private EclipseTable table;

	public static final String CANCELED = "canceled";
	private static final String CLASS_NAME = ExternalPaymentDialog.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
