/*
 * A dialog that edits price sheet header settings. The constructor takes the current select-by
 * mode and an options array. frameOpened unpacks that array: attributes 1 to 6 go into the
 * checkbox and the four mode fields, and every later attribute becomes a type/value row in the
 * table. The list of allowed header types is rebuilt from the mode fields that are set to
 * "Replace". Moving a field off "Replace" removes the table rows of that category. getReturnValue
 * rebuilds the same attribute layout, so the result can be passed back in the next time the dialog
 * opens.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public  class PrintPriceSheetHeaderEditDialog extends ContentPane implements ActionListener,TableInputChangeListener
{
	private static final long serialVersionUID = 1L;
	private EclipseCheckBox excludeHeaderCheckBox;
	private InputField branchHeaderField;
	private InputField mainHeaderField;
	private InputField breakHeaderField;
	private InputField udDownloadField;
	private EclipseTable inputTable;
	private EclipseTableColumn typeColumn;
	private EButton okButton;
	private EButton cancelButton;
	private int returnValue;
	private String selectBy;
	/**
	 * The select-by mode stored in attribute 1 of the options when the dialog opened. frameOpened
	 * compares it with the current selectBy.
	 */
	private String oldSelectBy;
	/**
	 * Layout: 1 is select-by, 2 is Include/Exclude for column headers, 3 to 6 are the branch,
	 * main, break and download modes, and 7 onward are table rows with type in value 1 and text in
	 * value 2.
	 */
	private EDynArray headerEditOptions;
	/**
	 * This one object serves as the type column's validation. rebuildTypeValidation swaps its data
	 * list, which changes the column's choices without rebuilding the table.
	 */
	private DataValidation typeValidation;
	public static final int OK_BUTTON = 3;
	public static final int CANCEL_BUTTON = 0;
	
	public void initContent()
	{
		setLayout(new BorderLayout());
		excludeHeaderCheckBox = new EclipseCheckBox("excludeHeaderCheckBox");
		branchHeaderField = new InputField("branchHeaderField",new DataValidation("Include\u00fdExclude\u00fdReplace"),-1,false);
		mainHeaderField = new InputField("mainHeaderField",new DataValidation("Include\u00fdExclude\u00fdReplace"),-1,false);
		breakHeaderField = new InputField("breakHeaderField",new DataValidation("Include\u00fdExclude\u00fdReplace"),-1,false);
		// The download field has no "Include" choice, unlike the three standard header fields.
		udDownloadField = new InputField("udDownloadField",new DataValidation("Exclude\u00fdReplace"),-1,false);
		excludeHeaderCheckBox.addInputChangeListener(this);
		branchHeaderField.addInputChangeListener(this);
		mainHeaderField.addInputChangeListener(this);
		breakHeaderField.addInputChangeListener(this);
		udDownloadField.addInputChangeListener(this);
		InputPanel ip = new InputPanel();
		ip.add("Column Headers", excludeHeaderCheckBox);
		ip.add("Standard Branch Header", branchHeaderField);
		ip.add("Standard Main Header", mainHeaderField);
		ip.add("Standard Break Header", breakHeaderField);
		ip.add("User Defined Download", udDownloadField);
		EclipseTableColumn [] cols = new EclipseTableColumn[2];
		typeValidation =new DataValidation();
		typeColumn = TableColumnFactory.createInputTableColumn("Header Type", typeValidation, 15, true,false,true, 3);
		cols[0] =typeColumn;
		cols[1] = TableColumnFactory.createInputTableColumn("Header Value", null, -1, false,false,true,50);
		inputTable = new EclipseTable(cols);
		inputTable.addTableInputChangeListener(this);
		inputTable.setEnterToTabMap();
		add(ip,BorderLayout.NORTH);
		add(inputTable.getScrollContainer(),BorderLayout.CENTER);
		okButton = new EButton("okButton","OK",'O',this);
		cancelButton = new EButton("cancelButton", "Cancel",'C',this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(buttonPanel,BorderLayout.CENTER);
		add(bottomPanel,BorderLayout.SOUTH);
	}
	/**
	 * Builds the list of allowed types from the current modes. For example, branch and break both
	 * set to "Replace" with selectBy "Customer" gives Branch Free Form, Branch Date, Break Free
	 * Form, Break Date and Break Customer. selectBy must not be null, because equals is called on
	 * it.
	 */
	public void rebuildTypeValidation()
	{
		EDynArray newValidation = new EDynArray();
		if(branchHeaderField.getDisplayString().equals("Replace"))
		{
			newValidation.append("Branch Free Form");
			newValidation.append("Branch Date");
		}
		if(mainHeaderField.getDisplayString().equals("Replace"))
		{
			newValidation.append("Main Free Form");
			newValidation.append("Main Date");
		}
		if(breakHeaderField.getDisplayString().equals("Replace"))
		{
			newValidation.append("Break Free Form");
			newValidation.append("Break Date");
			if(selectBy.equals("Customer"))
			{
				newValidation.append("Break Customer");
			}
			if(selectBy.equals("Vendor"))
			{
				newValidation.append("Break Vendor");
			}
		}
		if(udDownloadField.getDisplayString().equals("Replace"))
		{
			newValidation.append("Dload Free Form");
			newValidation.append("Dload Date");
		}
		typeValidation.setDataList(newValidation.lower(1));
	}
	/**
	 * Keeps only the rows whose column-1 text does not contain the given text. The match is on a
	 * substring, so "Break" removes every Break row and "Customer" removes only "Break Customer".
	 */
	public void clearTableOfType(String type)
	{
		EDynArray tableData = inputTable.getData();
		EDynArray  clearedTableData = new EDynArray();
		for(int i =1;i<=tableData.dcount();i++)
		{
			if(!tableData.get(i,1).toString().contains(type))
			{
				clearedTableData.append(tableData.get(i));
			}
		}
		inputTable.setData(clearedTableData);
	}
	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		// Reads attributes 1 to 6 first. The loop below then removes attribute 1 six times, so
		// what was attribute 7 becomes attribute 1 and only the table rows remain.
		oldSelectBy = headerEditOptions.get(1).toString();
		// Only the exact string "Include" checks the box. An empty or missing value leaves it
		// unchecked.
		if(headerEditOptions.get(2).equals("Include"))
		{
			excludeHeaderCheckBox.setSelected(true);
		}
		else
		{
			excludeHeaderCheckBox.setSelected(false);
		}
		branchHeaderField.setValue(headerEditOptions.get(3));
		mainHeaderField.setValue(headerEditOptions.get(4));
		breakHeaderField.setValue(headerEditOptions.get(5));
		udDownloadField.setValue(headerEditOptions.get(6));
		for(int i =1 ;i<=6 ;i++)
		{
			headerEditOptions.remove(1);
		}
		// Converts the second value of each Date row for display. When the conversion returns an
		// empty string, the stored value is kept.
		for(int i =1 ; i<= headerEditOptions.dcount();i++)
		{
			if(headerEditOptions.get(i, 1).toString().contains("Date"))
			{
				String convDate = ToolsDateTime.convertEclipseDate(headerEditOptions.get(i, 2).toString());
				if(!convDate.equals(""))
				{
					headerEditOptions.set(i, 2, convDate);
				}
			}
		}
		inputTable.setData(headerEditOptions);
		// The type list is rebuilt after the mode fields are loaded, so it matches the saved
		// modes.
		rebuildTypeValidation();
		// If the select-by mode has changed since the options were saved, rows naming the old mode
		// are removed. For example, an old mode of "Vendor" removes "Break Vendor".
		if(!selectBy.equals(oldSelectBy))
		{
			clearTableOfType(oldSelectBy);
		}
	}
	@Override
	public void inputValueChanged(InputChangeEvent e)
	{
		Object src = e.getSource();
		String oldVal = e.getOldDisplayString();
		// Only leaving "Replace" clears rows, because only "Replace" adds types to the table.
		// Every change, including a checkbox click, then rebuilds the type list.
		if(oldVal.equals("Replace"))
		{
			if(src.equals(branchHeaderField))
			{
				clearTableOfType("Branch");
			}
			else if(src.equals(mainHeaderField))
			{
				clearTableOfType("Main");
			}
			else if(src.equals(breakHeaderField))
			{
				clearTableOfType("Break");
			}
			else if(src.equals(udDownloadField))
			{
				clearTableOfType("Dload");
			}
		}
		rebuildTypeValidation();
	}
	@Override
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int row = e.getRow();
		int col = e.getColumn();
		String val = e.getNewDisplayString();
		// Column 0 is the header type. Choosing it sets the validation of the value editor in the
		// same row: dates for Date types, fixed choices for Customer and Vendor, and plain
		// validation otherwise.
		if(col == 0)
		{
			if(val.contains("Date"))
			{
				((InputField)((EclipseInputFieldEditor)inputTable.getCellEditor(row, 1)).getEditor()).setValidation(new DateValidation(true));
			}
			else if(val.contains("Customer"))
			{
				((InputField)((EclipseInputFieldEditor)inputTable.getCellEditor(row, 1)).getEditor()).setValidation(new DataValidation("Bill To\u00fdShip To"));
			}
			else if(val.contains("Vendor"))
			{
				((InputField)((EclipseInputFieldEditor)inputTable.getCellEditor(row, 1)).getEditor()).setValidation(new DataValidation("Pay To\u00fdShip From"));
			}
			else
			{
				((InputField)((EclipseInputFieldEditor)inputTable.getCellEditor(row, 1)).getEditor()).setValidation(new Validation());
			}
		}
	}
	public  int getReturnOption()
	{
		return returnValue;
	}
	/**
	 * Builds the same layout that frameOpened reads, with the current selectBy in attribute 1, so
	 * the next open finds no change of mode. Table rows are indexed from 0, while EDynArray
	 * attributes start at 1.
	 */
	public String getReturnValue()
	{
		EDynArray returnValue = new EDynArray();
		returnValue.set(1, selectBy);
		if(excludeHeaderCheckBox.isSelected())
		{
			returnValue.set(2, "Include");
		}
		else
		{
			returnValue.set(2, "Exclude");
		}
		returnValue.set(3, branchHeaderField.getDisplayString());
		returnValue.set(4, mainHeaderField.getDisplayString());
		returnValue.set(5, breakHeaderField.getDisplayString());
		returnValue.set(6, udDownloadField.getDisplayString());
		for(int i = 0;i<inputTable.getData().dcount();i++)
		{
			if(!inputTable.getIDValueAt(i, 0).equals(""))
			{
				returnValue.append(inputTable.getIDValueAt(i, 0)+"\u00fd"+inputTable.getIDValueAt(i, 1));
			}
		}
		return returnValue.toString();
	}
	public void actionPerformed(ActionEvent ev)
	{
		ev.getActionCommand();
		Object src = ev.getSource();
		if(src.equals(okButton))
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
	public PrintPriceSheetHeaderEditDialog(String selectBy,EDynArray headerEditOptions)
	{
		this.selectBy = selectBy;
		this.headerEditOptions = headerEditOptions;
		// A null array is replaced with an empty one, so frameOpened can still read positions 1 to
		// 6.
		if(this.headerEditOptions == null)
		{
			this.headerEditOptions = new EDynArray();
		}
		setTitle("Header Edit");
		setName("Header Edit");
	}
}
