/*
 * Edits the AUTO.EXPORT control record: attribute 1 turns automatic export flagging on ("1") or
 * off (empty), attribute 2 holds a home country code, and attribute 3 holds extra prompt text.
 * buildUI reads that record and the VALID.COUNTRIES list, whose attribute 1 holds names and
 * attribute 2 the matching codes at the same positions. Each input change is written straight into
 * newRec, while oldRec keeps the record as read and is passed to Tools.updateRecord at save time.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AutoSetExport extends ControlRecordEditor
{
	protected EclipseCheckBox box;
	protected InputField      homeCountry;
	protected EDynArray       oldRec;
	protected EDynArray       newRec;
	protected EDynArray       countries;
	protected TextAreaInput   prompt;
	
	protected JPanel buildUI()
	{
		oldRec = Tools.readControlRecord("","AUTO.EXPORT",false);
		newRec = new EDynArray(oldRec);
		countries = Tools.readControlRecord("VALID.COUNTRIES");
		
		box = new EclipseCheckBox("auto_set","Automatically Set Export Flag?");
		box.addInputChangeListener(this);

		homeCountry = new InputField("home_country",new ControlValidation("VALID.COUNTRIES"),-1,true);
		homeCountry.setEnabled(false);
		homeCountry.addInputChangeListener(this);

		prompt = new TextAreaInput("prompt",3,40);
		prompt.addInputChangeListener(this);
		prompt.setEnabled(false);
		JLabel promptLabel = Tools.createLabel("Additional Export Order Prompt Text",'I',prompt);
		JPanel promptPanel = new JPanel(new BorderLayout());
		promptPanel.add(prompt,BorderLayout.CENTER);
		promptPanel.setBorder(new LabelBorder(prompt,promptLabel,1));

		InputPanel ipanel = new InputPanel();
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(box,BorderLayout.NORTH);
		ipanel.add("Home Country",homeCountry);
		panel.add(ipanel,BorderLayout.CENTER);
		panel.add(promptPanel,BorderLayout.SOUTH);

		// Any non-empty attribute 1 counts as on. The stored code is looked up among the codes; if
		// it is found, the input gets the code as its ID and the matching name as its display
		// text, and if not, the country stays blank.
		if (!oldRec.get(1).equals(""))
		{
			//Export flag is set automatically, so enable the home country and prompt
			box.setSelected(true);
			homeCountry.setEnabled(true);
			prompt.setEnabled(true);
			int pos = countries.locate(oldRec.get(2).toString(),2,1);
			if (pos > 0)
			{
				homeCountry.setID(countries.get(2,pos).toString());
				homeCountry.setDisplayString(countries.get(1,pos).toString());
			}
			prompt.setID(oldRec.get(3).toString());
		}

		return panel;
	}

	public void inputValueChanged(InputChangeEvent e)
	{
		if (e.getSource().equals(box))
		{
			if (e.getNewID().equals("1"))
			{
				//Automatically set export flag 
				homeCountry.setEnabled(true);
				prompt.setEnabled(true);
				newRec.set(1,"1");
			}
			else
			{
				// Turning the flag off clears both inputs and attributes 1 to 3, so no country or
				// prompt survives in the saved record.
				homeCountry.setEnabled(false);
				homeCountry.clearValue();
				prompt.setEnabled(false);
				prompt.clearValue();
				newRec.set(1,"");
				newRec.set(2,"");
				newRec.set(3,"");
			}
		}
		else if (e.getSource().equals(homeCountry))
		{
			// The typed text is matched against country names; on a match the input is set to that
			// entry's code and name. Either way, attribute 2 takes the input's ID.
			int pos = countries.locate(e.getNewDisplayString(), 1, 1);
			if (pos > 0)
			{
				homeCountry.setID(countries.get(2,pos).toString());
				homeCountry.setDisplayString(countries.get(1,pos).toString());
			}
			newRec.set(2,homeCountry.getID());
		}
		else if (e.getSource().equals(prompt))
		{
			newRec.set(3,prompt.getID());
		}
	}

	public EDynArray getNewRecord()
	{
		return newRec;
	}

	protected int saveImpl()
	{
		// Blocks saving with result 1 when the flag is on but no country is shown; no reason
		// dialog appears.
		if (box.isSelected() && homeCountry.getDisplayString().equals(""))
		{
			String msg = "You must set a home country if you want to automatically set the export flag.";
			EclipseOptionPane.showErrorMessage("blank_country", this, msg);
			return 1;
		}

		StringBuffer reason = new StringBuffer();
		int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Valid Cust Inv Reason", this,
					false, reason);
		if (reasonRetVal == EclipseOptionPane.YES_OPTION)
		{
			String changeReason = reason.toString();
			if (changeReason.equals("")) changeReason = "**";
			// oldRec is passed as the prior record alongside newRec. A Yes gives result 3, and any
			// other dialog answer is returned as is.
			Tools.updateRecord(this, controlID, getNewRecord(), oldRec, false, changeReason, "CONTROL", false, true);
			reasonRetVal = 3;
		}

		return reasonRetVal;
	}
	
}
