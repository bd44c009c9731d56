/*
 * Lets the user choose how a report is downloaded: the file name, the extension, the column and
 * line delimiters, two yes/no flags and a footer. The constructor only stores the starting values.
 * initContent builds the inputs, and frameOpened then pushes the stored values into them through
 * the setters, so no setter may run before initContent. inputValueChanged and enableOtherFields
 * keep each free-text "Other" field enabled and required only while its list shows "Other", and
 * they clear or lock the delimiters for fixed formats. After the window closes, the caller reads
 * getReturnOption and the getters, which turn an "Other" choice into the typed text.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReportDownloadDialog extends ContentPane implements ActionListener 
{

	/**
	 * Stays 0 unless OK passes the required-field check, and 0 equals CANCEL_BUTTON, so closing
	 * the window any other way reads as a cancel.
	 */
	int returnValue;

	/**
	 * Starting values from the constructor; they reach the inputs only in frameOpened.
	 */
	String fileNm, fileExt, colDel, lnDel, blanks, decimals, footer;

	protected InputField fileName, fileExtension, otherExt, delimiter_field, otherColDel, footer_field, line_field,
			otherLnDel;

	protected EclipseCheckBox blanks_box, decimals_box;

	/**
	 * Each Vals/IDs pair lists, in the same order, the labels shown to the user and the codes that
	 * are stored; setColDel and setLnDel rely on a label and its code sharing a position.
	 */
	protected EDynArray fileExtVals, fileExtIDs, colDelVals, colDelIDs, lnDelVals, lnDelIDs;

	public static final int OK_BUTTON = 3, CANCEL_BUTTON = 0;

	private static final long serialVersionUID = 1L;

	public ReportDownloadDialog()
	{
		// The placeholder report object is not stored, and the empty strings leave every input
		// blank.
		this(new Object(), "", "", "", "", "", "", "");
	}

	public ReportDownloadDialog(Object reportObject, String fileNm, String fileExt, String colDel, String lnDel,
			String blanks, String decimals, String footer)
	{
		this.fileNm = fileNm;
		this.fileExt = fileExt;
		this.colDel = colDel;
		this.lnDel = lnDel;
		this.blanks = blanks;
		this.decimals = decimals;
		this.footer = footer;
	}

	public void frameOpened(EclipseFrameEvent ev)
	{
		// The file name goes first because setFileName makes the extension required when the name
		// is not empty; the closing call with "" refreshes all three "Other" fields from the
		// values just set.
		setFileName(fileNm);
		setFileExt(fileExt);
		setColDel(colDel);
		setLnDel(lnDel);
		setBlanks(blanks);
		setDecimals(decimals);
		setFooter(footer);
		enableOtherFields("");
	}

	public void initContent()
	{
		fileExtVals = new EDynArray("Comma Delimited (.csv)\u00fdExcel (exported as .xml)\u00fdPDF (.pdf)\u00fdText (.txt)\u00fdOther");
		fileExtIDs = new EDynArray(".csv\u00fd.xml\u00fd.pdf\u00fd.txt\u00fdOther");
		colDelVals = new EDynArray("|\u00fd,\u00fd;\u00fd~\u00fdNone\u00fdSpace\u00fdTab\u00fdOther");
		colDelIDs = new EDynArray("|\u00fd,\u00fd;\u00fd~\u00fdNO\u00fd \u00fdTB\u00fdOther");
		lnDelVals = new EDynArray("|\u00fd,\u00fd;\u00fd~\u00fdCR\u00fdCRLF\u00fdLF\u00fdSpace\u00fdTab\u00fdOther");
		lnDelIDs = new EDynArray("|\u00fd,\u00fd;\u00fd~\u00fdCR\u00fdCL\u00fdLN\u00fd \u00fdTB\u00fdOther");
		
		JPanel buttons = new JPanel();
		EButton ok = new EButton("", "OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);

		EButton cancel = new EButton("", "Cancel");
		cancel.addActionListener(this);
		cancel.setMnemonic('C');

		buttons.add(ok);
		buttons.add(cancel);

		setLayout(new BorderLayout());
		add(createDownloadPanel(), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setTitle("Download Options");
	}

	private JPanel createDownloadPanel()
	{
		// The inputs are created here rather than in the constructor, so every setter and handler
		// that touches them needs initContent to have run first.
		fileName = new InputField("FileName", null, 15, true);
		fileExtension = new InputField("FileExtension", new DataValidation(fileExtIDs, fileExtVals), 24, true);
		otherExt = new InputField("OtherExtension", null, 5, true);
		delimiter_field = new InputField("Delimiter", new DataValidation(colDelIDs, colDelVals), 5, true);
		otherColDel = new InputField("OtherDelimiter", null, 2, true);
		line_field = new InputField("Line", new DataValidation(lnDelIDs, lnDelVals), 5, true);
		otherLnDel = new InputField("OtherLine", null, 2, true);
		blanks_box = new EclipseCheckBox("TrimBlanks", "");
		decimals_box = new EclipseCheckBox("NoDecimals", "");
		footer_field = new InputField("Footer", null, -1, true);

		fileName.setPreferredWidth(15);
		fileExtension.setPreferredWidth(10);
		delimiter_field.setPreferredWidth(10);
		line_field.setPreferredWidth(10);
		footer_field.setPreferredWidth(40);

		// Only these four inputs report changes; the "Other" fields, the checkboxes and the footer
		// are read only when the getters are called.
		fileName.addInputChangeListener(this);
		fileExtension.addInputChangeListener(this);
		delimiter_field.addInputChangeListener(this);
		line_field.addInputChangeListener(this);

		// The "Other" fields start locked, and enableOtherFields unlocks each one once its
		// selector shows "Other".
		otherExt.setEnabled(false);
		otherColDel.setEnabled(false);
		otherLnDel.setEnabled(false);

		JPanel dnldOpts = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.anchor = GridBagConstraints.WEST;
		gc.gridx = 0;
		gc.gridy = 0;
		dnldOpts.add(new JLabel("File Name"), gc);
		gc.gridy++;
		dnldOpts.add(new JLabel("File Extension"), gc);
		gc.gridy++;
		dnldOpts.add(new JLabel("Column Delimiter"), gc);
		gc.gridy++;
		dnldOpts.add(new JLabel("Line Delimiter"), gc);
		gc.gridy++;
		dnldOpts.add(new JLabel("Trim Blanks"), gc);
		gc.gridy++;
		dnldOpts.add(new JLabel("No Decimals"), gc);
		gc.gridy++;
		dnldOpts.add(new JLabel("Footer Comment"), gc);

		// In the second column, the file name and the footer span three cells, and each selector
		// is followed in the next cell by its "Other" field.
		gc.gridx++;
		gc.gridwidth = 3;
		gc.weightx = 1;
		gc.gridy = 0;
		dnldOpts.add(fileName, gc);
		gc.gridwidth = 1;
		gc.weightx = .5;
		gc.gridy++;
		dnldOpts.add(fileExtension, gc);
		gc.gridx++;
		dnldOpts.add(otherExt, gc);
		gc.gridx = 1;
		gc.gridy++;
		dnldOpts.add(delimiter_field, gc);
		gc.gridx++;
		dnldOpts.add(otherColDel, gc);
		gc.gridx = 1;
		gc.gridy++;
		dnldOpts.add(line_field, gc);
		gc.gridx++;
		dnldOpts.add(otherLnDel, gc);
		gc.gridx = 1;
		gc.gridy++;
		dnldOpts.add(blanks_box, gc);
		gc.gridy++;
		dnldOpts.add(decimals_box, gc);
		gc.gridwidth = 3;
		gc.weightx = 1;
		gc.gridy++;
		dnldOpts.add(footer_field, gc);

		JPanel ip = new JPanel();
		ip.add(dnldOpts);

		return ip;
	}

	public void inputValueChanged(InputChangeEvent e)
	{
		String newVal = e.getNewID();

		if (e.getSource().equals(fileName))
		{
			// A blank file name clears the extension and drops it from the required fields, and it
			// resets both delimiters to empty and unlocked; any non-blank name makes the extension
			// required.
			if (Tools.trim(fileName.getDisplayString()).equals(""))
			{
				fileExtension.setValue("");
				delimiter_field.setEnabled(true);
				line_field.setEnabled(true);
				otherColDel.setEnabled(false);
				otherLnDel.setEnabled(false);

				delimiter_field.setValue("");
				otherColDel.setValue("");
				line_field.setValue("");
				otherLnDel.setValue("");
				removeRequiredField(fileExtension);
				enableOtherFields("");
			}
			else
			{
				addRequiredField(fileExtension, "A File Extension is required.");
			}
		}
		else if (e.getSource().equals(fileExtension))
		{

			// Choosing an "Other" extension clears both delimiters so they can be set for the
			// custom format, then moves focus to the typed extension.
			if (newVal.equals("Other"))
			{
				delimiter_field.setEnabled(true);
				line_field.setEnabled(true);
				otherColDel.setEnabled(false);
				otherLnDel.setEnabled(false);

				delimiter_field.setValue("");
				otherColDel.setValue("");
				line_field.setValue("");
				otherLnDel.setValue("");
				enableOtherFields("Col");
				enableOtherFields("Ln");
				otherExt.requestFocus();
			}
			else
			{
				// Leaving "Other" discards the typed extension so that getFileExtension cannot
				// return a stale value.
				if (e.getOldDisplayString().equals("Other"))
				{
					otherExt.setValue("");
					fileExtension.requestFocus();
				}

				// These three formats lock both delimiter selectors: ".csv" gets "," as its column
				// delimiter, and ".pdf" and ".xml" get none, with the line delimiter cleared in
				// every case. For example, choosing ".csv" leaves "," locked and the line
				// delimiter empty, while ".txt" unlocks both selectors again.
				if (newVal.equals(".pdf") || newVal.equals(".xml") || newVal.equals(".csv"))
				{
					delimiter_field.setEnabled(false);
					line_field.setEnabled(false);

					if (newVal.equals(".csv"))
					{
						delimiter_field.setValue(",");
					}
					else
					{
						delimiter_field.setValue("");
					}

					line_field.setValue("");
					otherColDel.setValue("");
					otherLnDel.setValue("");
					enableOtherFields("Col");
					enableOtherFields("Ln");
				}
				else
				{
					delimiter_field.setEnabled(true);
					line_field.setEnabled(true);
				}
			}
			// Runs on every extension change, so the enabled and required state of otherExt
			// follows the new choice.
			enableOtherFields("Ext");
		}
		else if (e.getSource().equals(delimiter_field))
		{
			if (newVal.equals("Other"))
				otherColDel.requestFocus();
			else
			{
				// Leaving "Other" clears the typed column delimiter, and the call below then
				// unlocks or locks otherColDel and makes it required or not.
				if (e.getOldDisplayString().equals("Other"))
				{
					otherColDel.setValue("");
					delimiter_field.requestFocus();
				}
			}
			enableOtherFields("Col");
		}
		else if (e.getSource().equals(line_field))
		{
			if (newVal.equals("Other"))
				otherLnDel.requestFocus();
			else
			{
				// Leaving "Other" clears the typed line delimiter, and the call below then sets
				// the enabled and required state of otherLnDel.
				if (e.getOldDisplayString().equals("Other"))
				{
					otherLnDel.setValue("");
					line_field.requestFocus();
				}
			}
			enableOtherFields("Ln");
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (cmd.equals("OK"))
		{
			if (checkRequiredFields())
			{
				returnValue = OK_BUTTON;
				closeWindow();
			}
		}
		else if (cmd.equals("Cancel"))
		{
			returnValue = CANCEL_BUTTON;
			closeWindow();
		}
	}

	/**
	 * Accepts "" to refresh all three "Other" fields, or "Ext", "Col" or "Ln" to refresh one; any
	 * other value does nothing. A field is enabled and required exactly when its selector's
	 * display text is "Other", and disabled and not required otherwise.
	 */
	public void enableOtherFields(String inpField)
	{
		if (inpField.equals("") || inpField.equals("Ext"))
		{
			if (fileExtension.getDisplayString().equals("Other"))
			{
				otherExt.setEnabled(true);
				addRequiredField(otherExt, "A User Defined File Extension is required.");
			}
			else
			{
				otherExt.setEnabled(false);
				removeRequiredField(otherExt);
			}
		}

		if (inpField.equals("") || inpField.equals("Col"))
		{
			if (delimiter_field.getDisplayString().equals("Other"))
			{
				otherColDel.setEnabled(true);
				addRequiredField(otherColDel, "A User Defined Column Delimiter is required.");
			}
			else
			{
				otherColDel.setEnabled(false);
				removeRequiredField(otherColDel);
			}
		}

		if (inpField.equals("") || inpField.equals("Ln"))
		{
			if (line_field.getDisplayString().equals("Other"))
			{
				otherLnDel.setEnabled(true);
				addRequiredField(otherLnDel, "A User Defined Line Delimiter is required.");
			}
			else
			{
				otherLnDel.setEnabled(false);
				removeRequiredField(otherLnDel);
			}
		}
	}

	public int getReturnOption()
	{
		return returnValue;
	}

	public String getFileName()
	{
		return fileName.getID();
	}

	public void setFileName(String fileNm)
	{
		fileName.setValue(fileNm);
		if (!fileNm.equals(""))
			addRequiredField(fileExtension, "A File Extension is required.");

	}

	/**
	 * For "Other", the typed extension is returned; when that text starts with a dot, the second
	 * '.'-separated field is taken instead. Otherwise the list code is returned with its dot, such
	 * as ".csv".
	 */
	public String getFileExtension()
	{
		String ext = fileExtension.getID();
		if (ext.equals("Other"))
		{
			if (otherExt.getID().startsWith("."))
			{
				ext = Tools.field(otherExt.getID(), Character.valueOf('.'), 2);
			}
			else
				ext = otherExt.getID();
		}
		return ext;
	}

	public void setFileExt(String fileExt)
	{
		// A position above zero means the code is in the list. Every known code except ".txt"
		// locks the delimiter selectors, matching the change handler. A non-empty unknown value
		// selects "Other" and goes into otherExt with a dot added in front, and "" leaves the
		// inputs as they are.
		int fileExtPos = Tools.locate(fileExt, fileExtIDs, 1, 1);
		if (fileExtPos > 0)
		{
			fileExtension.setValue(fileExt);
			otherExt.setValue("");
			if (!(fileExt.equals(".txt")))
			{
				delimiter_field.setEnabled(false);
				line_field.setEnabled(false);
			}

		}
		else
		{
			if (fileExt.equals(""))
			{
			}
			else
			{
				fileExtension.setValue("Other");
				otherExt.setValue("." + fileExt);
			}
		}
	}

	public String getColDel()
	{
		// Returns the stored code, not the label: "Tab" yields "TB" and "None" yields "NO". For
		// "Other", the typed text is returned instead.
		String colDel = delimiter_field.getID();

		if (colDel.equals("Other"))
		{
			colDel = otherColDel.getID();
		}
		return colDel;
	}

	public void setColDel(String colDel)
	{
		int colDelPos = Tools.locate(colDel, colDelIDs, 1, 1);
		if (colDelPos > 0)
		{
			// The label is fetched from the same position in colDelVals, and the display text and
			// the ID are set separately so that the field shows the label but keeps the code.
			delimiter_field.setDisplayString(colDelVals.get(1, colDelPos).toString());
			delimiter_field.setID(colDel);
			otherColDel.setValue("");
		}
		else
		{
			// A non-empty code that is not in the list is treated as user-defined and is shown
			// through "Other".
			if (colDel.equals(""))
			{
			}
			else
			{
				delimiter_field.setValue("Other");
				otherColDel.setValue(colDel);
			}
		}
	}

	public String getLnDel()
	{
		String lnDel = line_field.getID();

		if (lnDel.equals("Other"))
		{
			lnDel = otherLnDel.getID();
		}
		return lnDel;
	}

	public void setLnDel(String lnDel)
	{
		// Same lookup as setColDel, for line delimiters; for example, "CL" is shown as "CRLF".
		int lnDelPos = Tools.locate(lnDel, lnDelIDs, 1, 1);
		if (lnDelPos > 0)
		{
			line_field.setValue(lnDelVals.get(1, lnDelPos).toString());
			line_field.setID(lnDel);
			otherLnDel.setValue("");
		}
		else
		{
			if (lnDel.equals(""))
			{
			}
			else
			{
				line_field.setValue("Other");
				otherLnDel.setValue(lnDel);
			}
		}
	}

	public String getBlanks()
	{
		// Maps a selected box to "1" and a cleared one to "0"; setBlanks treats only "1" as
		// selected, so any other value, including "", clears the box.
		return (blanks_box.isSelected() ? "1" : "0");
	}

	public void setBlanks(String blanks)
	{
		if (blanks.equals("1"))
			blanks_box.setSelected(true);
		else
			blanks_box.setSelected(false);
	}

	public String getDecimals()
	{
		return (decimals_box.isSelected() ? "1" : "0");
	}

	public void setDecimals(String decimals)
	{
		if (decimals.equals("1"))
			decimals_box.setSelected(true);
		else
			decimals_box.setSelected(false);
	}

	public String getFooter()
	{
		return footer_field.getID();
	}

	public void setFooter(String footer)
	{
		footer_field.setValue(footer);
	}

}
