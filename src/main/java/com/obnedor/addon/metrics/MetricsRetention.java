/*
 * Settings pane that edits how long metrics data is kept: detail data in days, weekly data in
 * weeks and monthly data in months. initContent builds three numeric inputs, fills them from one
 * stored record and lays them out with OK and Cancel buttons. actionPerformed sends OK to update,
 * which writes the three values back into the same record, and the window closes only when that
 * save succeeds. Record positions 1, 2 and 3 hold the three values in the same order for both
 * reading and writing.
 */
package com.obnedor.addon.metrics;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class MetricsRetention extends ContentPane
{

	private static final String CLASS_NAME = MetricsRetention.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	private static final String fileName = "METRICS.RETENTION";
	private static final String recId = "METRICS.RETENTION";
	
	private NumberInput numDetailDays;
	private NumberInput numWeeklyWeeks;
	private NumberInput numMonthlyMonths;

	public MetricsRetention()
	{
		super("Metrics Data Retention Settings");	
	}

	/**
	 * Only the "OK" and "Cancel" commands are handled; any other command is ignored.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("OK"))
		{
			// A failed save keeps the window open so the user can correct the values or cancel.
			if (update())
			{
				closeWindow(false);
			}
		}
		else if (cmd.equals("Cancel"))
		{
			closeWindow();
		}
	}

	public void frameClosed(EclipseFrameEvent evt)
	{
	}

	private boolean update()
	{
		try
		{
			// The append order must match positions 1 to 3 read back in initContent; reordering
			// would swap the settings on the next load.
			EDynArray retRec = new EDynArray();
			retRec.append(numDetailDays.getID());
			retRec.append(numWeeklyWeeks.getID());
			retRec.append(numMonthlyMonths.getID());
			
			Tools.writeRecord(fileName, recId, retRec);
			return true;
		}
		catch (Exception e)
		{
			String msg = "Error encountered while saving " + fileName + " settings";
			String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
			LOGGER.error(msg, e, addlInfo);
			return false;
		}

	}

	public void initContent()
	{
		
		numDetailDays = new NumberInput("numDetailDays");
		numWeeklyWeeks = new NumberInput("numWeeklyWeeks");
		numMonthlyMonths = new NumberInput("numMonthlyMonths");
		numDetailDays.setIntegerPlaces(4);
		numWeeklyWeeks.setIntegerPlaces(4);
		numMonthlyMonths.setIntegerPlaces(4);
			
		try
		{
			// If the read fails, the error is reported and the pane is still built, so the inputs
			// start without stored values and can be saved afresh.
			EDynArray origValues = Tools.readRecord(fileName, recId);
			numDetailDays.setValue(origValues.toString(1));
			numWeeklyWeeks.setValue(origValues.toString(2));
			numMonthlyMonths.setValue(origValues.toString(3));
		}
		catch (Exception e)
		{
			String msg = "Error encountered while reading " + fileName + " settings";
			String addlInfo = ErrorLogDialog.showDialog(this,msg,CLASS_NAME,e);
			LOGGER.error(msg, e, addlInfo);
		}
	
		InputPanel inputPanel = new InputPanel();

		inputPanel.add("Number of Days to retain Metrics Detail data",numDetailDays);
		inputPanel.add("Number of Weeks to retain Metrics Weekly data",numWeeklyWeeks);
		inputPanel.add("Number of Months to retain Metrics Monthly data",numMonthlyMonths);

		// actionPerformed compares against the same "OK" and "Cancel" strings given here.
		EButton ok = new EButton("okButton", "OK");
		EButton cancel = new EButton("cancelButton", "Cancel");
		ok.setMnemonic('O');
		cancel.setMnemonic('C');

		ok.addActionListener(this);
		cancel.addActionListener(this);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(ok);
		buttonPanel.add(cancel);

		setLayout(new BorderLayout());
		add(inputPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

}
