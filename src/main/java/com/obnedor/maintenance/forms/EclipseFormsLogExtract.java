/*
 * Writes forms log data for a date range to a local CSV file chosen by the user. The Extract
 * button runs extractAction, which first checks that a location is set and that the start date is
 * not after the end date. It then makes sure the file name contains .csv, asks the
 * EFORMS.GET.EXTRACT subroutine for the text and writes it to the file. The window closes only
 * when the write succeeds, while Cancel closes it without extracting.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.FileUtils;
import com.obnedor.SessionException;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Form to extract EFORMS logs to a client local file in CSV format
 */
public class EclipseFormsLogExtract extends ContentPane implements ActionListener
{
	private DateInput startDate;
	private DateInput endDate;
	private InputField fileChooser;
	private EButton extractButton;
	private EButton cancelButton;

	/**
	 * Set up the form content
	 */
	@Override
	public void initContent()
	{
		setTitle("Eclipse Forms Log Extract");
		setLayout(new BorderLayout());
		
		FileChooserValidation inFileValidation = new FileChooserValidation(true, new EclipseSuffixFileFilter("CSV File", "csv"));
		fileChooser = new InputField("Extract Location", inFileValidation, -1, true);
		
		startDate = new DateInput("Start Date", true);
		startDate.setDate(new Date());

		endDate = new DateInput("End Date", true);
		endDate.setDate(new Date());

		InputPanel p = new InputPanel();
		p.add("Extract Location", fileChooser);
		p.add("Start Date", startDate);
		p.add("End Date", endDate);
		
		this.add(p, BorderLayout.NORTH);
		
		extractButton = new EButton("extractButton", "Extract");
		extractButton.setMnemonic('S');
		extractButton.addActionListener(this);

		cancelButton = new EButton("cancelButton", "Cancel");
		cancelButton.setMnemonic('c');
		cancelButton.addActionListener(this);

		// Both buttons share one constraint object; bumping gridx between the adds puts Cancel in
		// the next column of the same row.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;

		JPanel p1 = new JPanel(new GridBagLayout());

		p1.add(extractButton, gc);
		gc.gridx++;
		p1.add(cancelButton, gc);

		JPanel buttonPanel = new JPanel(new BorderLayout());

		p.add(p1, BorderLayout.WEST);

		this.add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource().equals(extractButton))
			extractAction();
		else if (evt.getSource().equals(cancelButton))
			closeWindow();
	}

	private void extractAction()
	{
		if (fileChooser.getDisplayString().equals(""))
		{
			EclipseOptionPane.showErrorMessage("fileMissingError", this, "Extract Location must be specified.");
			fileChooser.requestFocus();
			return;
		}
		
		// Equal dates pass, so a one-day range is allowed.
		if (startDate.getDate().after(endDate.getDate()))
		{
			EclipseOptionPane.showErrorMessage("startDateError", this, "End Date must be after Start Date");
			startDate.requestFocus();
			return;
		}
		
		// The suffix is appended only when .csv appears nowhere in the entered name; for example,
		// logs becomes logs.csv.
		if(!fileChooser.getDisplayString().contains(".csv"))
		{
			fileChooser.setDisplayString(fileChooser.getDisplayString() + ".csv");
		}
		
		// Arguments 0 and 1 carry the dates, and argument 2 returns the extracted text after the
		// call.
		EclipseSubroutine subr = new EclipseSubroutine("EFORMS.GET.EXTRACT", 3);
		subr.setArg(0, startDate.getID());
		subr.setArg(1, endDate.getID());
		
		try
		{
			subr.call();
		}
		catch (SessionException e1)
		{
			e1.printStackTrace();
			EclipseOptionPane.showErrorMessage("extractError", this, "Extract failed: " + e1.getMessage());
			return;
		}
		
		// This is read only after the call has succeeded, because the catch block above returns.
		String extractString = subr.getArg(2);
		
		// On a write failure the stack trace is printed and the window stays open, with no message
		// shown.
		try
		{
			FileUtils.writeFile(fileChooser.getDisplayString(), extractString);
			closeWindow();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
