/*
 * A small dialog where the user picks one of three source options and types attribute, value and
 * sub value numbers, which getReturnValue joins into one string. Choosing a source button changes
 * the highest number the attribute field allows. OK and Cancel record which button was pressed and
 * then close the window. The caller then reads getReturnOption, and reads getReturnValue only when
 * the result was OK_BUTTON.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PrintPriceSheetAttbDialog extends ContentPane implements ActionListener
{
	NumberInput amField;
	NumberInput vmField;
	NumberInput svmField;
	JRadioButton prodButton;
	JRadioButton prodBrButton;
	JRadioButton calcBrButton;
	EButton okButton;
	EButton cancelButton;
	/**
	 * Set only by the OK and Cancel buttons. Until then it keeps the int default 0, which equals
	 * CANCEL_BUTTON, so a dialog closed any other way reads as cancelled.
	 */
	int returnValue;
	public static final int OK_BUTTON = 3;
	public static final int CANCEL_BUTTON = 0;
	@Override
	public void initContent()
	{
		setLayout(new BorderLayout());
		amField = new NumberInput("amField");
		vmField = new NumberInput("vmField");
		svmField = new NumberInput("svmField");
		// 200 matches Product, the button selected by default just below. actionPerformed resets
		// this limit whenever a source button is clicked.
		amField.setMaximumRange(200);
		prodButton = new JRadioButton("Product");
		prodBrButton = new JRadioButton("Prod BR");
		calcBrButton = new JRadioButton("Calc BR");
		prodButton.addActionListener(this);
		prodBrButton.addActionListener(this);
		calcBrButton.addActionListener(this);
		prodButton.setSelected(true);
		// The group keeps exactly one source selected, so getReturnValue needs only to check the
		// two non-default buttons.
		ButtonGroup bg = new ButtonGroup();
		bg.add(prodButton);
		bg.add(prodBrButton);
		bg.add(calcBrButton);
		JPanel radioButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		radioButtonPanel.add(new JLabel("File"));
		radioButtonPanel.add(prodButton);
		radioButtonPanel.add(prodBrButton);
		radioButtonPanel.add(calcBrButton);
		add(radioButtonPanel,BorderLayout.NORTH);
		InputPanel inputPanel = new InputPanel();
		inputPanel.add("Attribute #",amField);
		inputPanel.add("Value #",vmField);
		inputPanel.add("Sub Value #",svmField);
		add(inputPanel,BorderLayout.CENTER);
		okButton = new EButton("okButton","OK");
		cancelButton = new EButton("cancelButton", "Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(buttonPanel,BorderLayout.CENTER);
		add(bottomPanel,BorderLayout.SOUTH);
	}
	public  int getReturnOption()
	{
		return returnValue;
	}
	public String getReturnValue()
	{
		String returnString = "";
		// With an empty attribute the result is an empty string, and the value and sub value are
		// ignored.
		if(!amField.getID().isEmpty())
		{
			if(prodBrButton.isSelected())
			{
				returnString = "B";
			}
			else if(calcBrButton.isSelected())
			{
				returnString = "C";
			}
			// The prefix is empty for Product, "B" for Prod BR and "C" for Calc BR. For example,
			// Prod BR with attribute 5, value 2 and an empty sub value gives "B5,2".
			returnString += amField.getID();
			// Value and sub value are each appended with a comma only when they are non-empty.
			if(!vmField.getID().isEmpty())
			{
				returnString += "," + vmField.getID();
			}
			if(!svmField.getID().isEmpty())
			{
				returnString +=  "," + svmField.getID();
			}
		}
		return returnString;
	}
	public void actionPerformed(ActionEvent ev)
	{
		ev.getActionCommand();
		Object src = ev.getSource();
		// Each source button sets its own attribute limit: 200 for Product, 70 for Prod BR and 30
		// for Calc BR.
		if (src.equals(prodButton))
		{
			amField.setMaximumRange(200);
		}
		else if(src.equals(prodBrButton))
		{
			amField.setMaximumRange(70);
		}
		else if(src.equals(calcBrButton))
		{
			amField.setMaximumRange(30);
		}
		else if(src.equals(okButton))
		{
			returnValue = OK_BUTTON;
			closeWindow();
		}
		else if(src.equals(cancelButton))
		{
			returnValue = CANCEL_BUTTON;
			closeWindow();
		}
	}
	public PrintPriceSheetAttbDialog()
	{
		setTitle("Select Attribute");
		setName("Select Attributes");
	}
}
