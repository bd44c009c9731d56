/*
 * Maintains the control record that lists a network path and the signature file names valid under
 * it. buildUI loads attribute 1, whose value 1 is the path and whose value 2 holds the file names
 * as subvalues. The path can be tested on the host from the Test button, or by confirming a prompt
 * after the path is edited. The testing flag keeps a second test from starting while one is
 * running. getNewRecord builds the record from the screen, and saveImpl checks it and sends it to
 * the CONTROL.MAINT.UPDATE subroutine.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ValidSignatureFilesMaint extends ControlRecordEditor implements InputChangeListener, ActionListener
{
	private EclipseTable table;
	private InputField pathField;
	private JButton testButton;
	/**
	 * True while a path test is running. Dialogs shown during a test can raise further input or
	 * action events, and this flag makes those events skip the test instead of starting another
	 * one.
	 */
	private boolean testing = false;
	
	/**
	 * @see ControlRecordEditor#buildUI()
	 */
	protected JPanel buildUI()
	{
		InputPanel mainPanel = new InputPanel();
		EDynArray record = Tools.readRecord("CONTROL", controlID);
		EDynArray tableData = null;
		if (record == null)
		{
			record = new EDynArray();
		}
		else
		{
			// The file names are the subvalues of attribute 1, value 2. raise(2) lifts them so
			// that each one becomes a table row. When no record exists, tableData stays null.
			tableData = record.get(1,2).raise(2);
		}
		
		JPanel pathPanel = new JPanel(new BorderLayout());
		pathPanel.add(new JLabel("Path "), BorderLayout.WEST);
		pathField = new InputField("pathField", null, -1, true);
		pathField.addInputChangeListener(this);
		pathField.setValue(record.toString(1,1));
		pathField.setBackSlashAllowed(true);
		pathPanel.add(pathField, BorderLayout.CENTER);
		testButton = new JButton("Test");
		testButton.addActionListener(this);
		pathPanel.add(testButton, BorderLayout.EAST);
		
		EclipseTableColumn[] column = new EclipseTableColumn[1];		
		column[0] = TableColumnFactory.createInputTableColumn("", null, 50, true, false, true, 50);
		
		table = new EclipseTable(column);
		table.setHelpID("signatureTable");
		table.setData(tableData);
		table.addTableInputChangeListener(this);
		
		mainPanel.add(pathPanel);
		mainPanel.addSeparator();
		mainPanel.add(new JLabel("Valid Signature File Names:"));
		mainPanel.add(table.getScrollContainer());
		
		return mainPanel;
	}

	/**
	 * @see InputChangeListener#inputValueChanged(InputChangeEvent)
	 */
	public void inputValueChanged(InputChangeEvent event)
	{
		Object src = event.getSource();
		if(src.equals(pathField) && !testing)
		{
			testing = true;
			if(checkNetworkPath())
			{
				int res = EclipseOptionPane.showConfirmDialog("donow", this, "Test for valid path now?", "Path Validity Test", EclipseOptionPane.YES_NO_OPTION);
				if(res == EclipseOptionPane.YES_OPTION)
				{
					validatePathExists();
				}
			}
			testing = false;
		}
	}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Save, Cancel and Log are handled here directly. Save closes the window only when
		// tryUpdate returns 3.
		if(event.getSource() == testButton && !testing)
		{
			testing = true;
			
			if(checkNetworkPath())
			{
				validatePathExists();
			}
			
			testing = false;
		}
		else if(event.getSource() == saveButton)
		{
			if(tryUpdate() == 3)
			{
				closeWindow(false);
			}
		}
		else if(event.getSource() == cancelButton)
		{
			closeWindow(false);
		}
		else if(event.getSource() == logButton)
		{
			viewLog();
		}		
	}

	private boolean checkNetworkPath()
	{
		boolean ok = true;
		String path = pathField.getID().trim();
		if(path.equals(""))
		{
			EclipseOptionPane.showErrorMessage("Path Test Error", this, "Cannot test an empty path");
			ok = false;
		}
		else if (!(path.startsWith("//") || path.startsWith("\\")))
		{
			EclipseOptionPane.showErrorMessage("Path Test Error", this, "The path must specify a network location");
			pathField.requestFocus();
			ok = false;
		}
		
		return(ok);
	}
	
	public EDynArray getNewRecord()
	{
		EDynArray retVal = new EDynArray();
		String path = pathField.getID().trim();
		
		// A blank path yields an empty record, and any file names in the table are dropped.
		if(path.length() != 0)
		{
			retVal.append(1, 1, path);
			// Copies every table row except the last into attribute 1, value 2, with subvalues
			// numbered from 1.
			for(int i=0; i<table.getRowCount()-1; i++)
			{
				retVal.set(1,2,i+1, table.getIDValueAt(i,0));
			}
		}
		
		return(retVal);
	}
	
	/**
	 * @see ControlRecordEditor#saveImpl()
	 */
	protected int saveImpl()
	{
		int reasonRetVal = 6;
		EDynArray recordData = getNewRecord();
		// If a path is set but no file names are listed, the save is refused and 0 is returned. If
		// the path is blank, the user is asked to confirm, and the save continues only if the
		// answer equals 6.
		if(recordData.get(1,2).dcount() == 0 && recordData.get(1,1).toString().length() > 0)
		{
			EclipseOptionPane.showErrorMessage("Save Error", this, "you must define at least one signature file");
			reasonRetVal = 0;
		}
		else if(pathField.getID().isEmpty())
		{
			reasonRetVal = EclipseOptionPane.showConfirmDialog("turnoff", this, "Not defining a path will turn off the Valid Signatures feature. Do you really want to do this?", "Save Option", EclipseOptionPane.YES_NO_OPTION);
		}
		if(reasonRetVal == 6)
		{
			EclipseSubroutine saveSubr = new EclipseSubroutine("CONTROL.MAINT.UPDATE", 5);
			StringBuffer reason = new StringBuffer();
			reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("MultiInputReasonChange", this, false, "", reason, 2);
			if(reasonRetVal==EclipseOptionPane.OK_OPTION)
			{
				try
				{
					// Argument 2 is cmpRec and argument 3 is the new record. On success the method
					// returns the reason dialog's result. Any exception is logged and shown, and
					// the method returns 0.
					saveSubr.setArg(0, 4);
					saveSubr.setArg(1, controlID);
					saveSubr.setArg(2, cmpRec);
					saveSubr.setArg(3, recordData);
					saveSubr.setArg(4, reason);				
					
					saveSubr.call();
				}
				catch(Exception ex)
				{
					String msg = "Could not communicate with host to save record";
					logError(ex, msg);
					EclipseOptionPane.showErrorMessage("Save Error", this, msg);
					reasonRetVal = 0;
				}
			}
		}
		
		return(reasonRetVal);
	}
	
	protected void validatePathExists()
	{
		String path = pathField.getID().trim();
		EDynArray record = new EDynArray();
		record = Tools.readRecord("CONTROL", "USE.NT.SERVICES");
		String option;
		// A non-empty attribute 1 in the CONTROL record USE.NT.SERVICES selects the "SERVICE"
		// option for STOR.TEST; otherwise "HOST" is used.
		if(record != null && !record.get(1).equals(""))
		{
			option = "SERVICE";
		}
		else
		{
			option = "HOST";
		}
		EclipseSubroutine subr = new EclipseSubroutine("STOR.TEST", 5);
		subr.setArg(0, path);
		subr.setArg(4, option);
		
		try
		{
			subr.call();
			// Argument 1 carries the host's response text. A test passes only if that text starts
			// with "Successfully", and the text is then shown to the user.
			String response = subr.getArg(1);
			if(!response.startsWith("Successfully"))
			{
				EclipseOptionPane.showErrorMessage("Path Test Error", this, "Invalid or inaccessible path: " + pathField.getID());
			}
			else
			{
				EclipseOptionPane.showMessageDialog("Path Validity Test", this, response);
			}
		}
		catch(Exception ex)
		{
			EclipseOptionPane.showErrorMessage("Path Test Error", this, ex.getMessage());
		}
	}
}
