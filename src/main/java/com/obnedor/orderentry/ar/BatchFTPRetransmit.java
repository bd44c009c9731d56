package com.obnedor.orderentry.ar;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Dialog that sends an earlier FTP batch again. The batch type is STMT for statements and
 * anything else for invoices, as in BatchFTPMaint; the user picks the date of the batch and the
 * host retransmits it through BATCH.FTP.RETRANSMIT. Returns OK or CANCEL.
 */
public class BatchFTPRetransmit extends ContentPane
{
	private static final long serialVersionUID = 1L;

	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";

	private String batchType;
	private DateInput batchDate;

	public BatchFTPRetransmit(String batchType)
	{
		super(batchType.equals("STMT") ? "Retransmit Statement Batch" : "Retransmit Invoice Batch");
		this.batchType = batchType;
		setReturnValue(CANCEL);
	}

	public void initContent()
	{
		batchDate = new DateInput("batch_date", new Date());
		batchDate.setPreferredWidth(12);

		InputPanel p = new InputPanel();
		p.add("Batch Date", batchDate);
		p.setBorder(BorderFactory.createTitledBorder(""));

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("ok_button", "OK", 'O', this));
		bp.add(new EButton("cancel_button", "Cancel", 'C', this));

		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Cancel"))
		{
			setReturnValue(CANCEL);
			closeWindow();
		}
		else if (cmd.equals("OK"))
		{
			if (batchDate.getID().equals(""))
			{
				EclipseOptionPane.showErrorMessage("no_date", this, "Please enter the date of the batch to retransmit.");
				batchDate.requestFocus();
				return;
			}
			if (retransmit())
			{
				setReturnValue(OK);
				closeWindow();
			}
		}
	}

	/**
	 * Asks the host to send the batch of the chosen date again; argument 2 returns an error
	 * message, empty when the batch was queued for transmission.
	 */
	private boolean retransmit()
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("BATCH.FTP.RETRANSMIT", 3);
			subr.setArg(0, batchType);
			subr.setArg(1, batchDate.getID());
			subr.call();
			String err = subr.getArg(2);
			if (!err.equals(""))
			{
				EclipseOptionPane.showErrorMessage("retransmit_error", this, err);
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to complete call to subroutine BATCH.FTP.RETRANSMIT.", ex);
			EclipseOptionPane.showErrorMessage("retransmit_failed", this, "The batch could not be retransmitted.");
			return false;
		}
	}

	private static final Logger LOGGER = Logger.getLogger(BatchFTPRetransmit.class);
}
