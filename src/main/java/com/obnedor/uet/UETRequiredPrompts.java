/*
 * Lets the user edit the required prompts for one UET code in a single-column table, starting from
 * the UETPrompts array passed in and writing the edited list back into that field. frameOpened
 * fills the table through updateTableData, which splits UETPrompts into prompt IDs and display
 * texts. OK or a window close runs updateUETPrompts, which turns each table row back into an ID
 * and display pair, so a caller reads the result with getUETPrompts once the window is gone.
 * Prompt IDs are positions in promptsList, the list the column validates against.
 */
package com.obnedor.uet;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class UETRequiredPrompts extends ContentPane implements ActionListener
{
 	/**
 	 * Replaced, not edited in place, by updateUETPrompts: attribute 1 holds prompt IDs and
 	 * attribute 2 their display texts.
 	 */
 	public EDynArray  UETPrompts;

 	
	public UETRequiredPrompts(String UETCodeInit, EDynArray UETPromptsInit, EDynArray promptsListInit)
	{
		UETCode = UETCodeInit;
		UETPrompts = UETPromptsInit;
		promptsList = promptsListInit;
	}
	
	/**
	 * A changed entry in column 0 is swapped for its position in attribute 1 of promptsList, so
	 * the cell keeps the index rather than the typed text; an unchanged ID is left alone.
	 */
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int 	col;
		int 	row;
		int 	pos;
		String	newVal, oldVal;
		
		col = e.getColumn();
		row = e.getRow();
		newVal = e.getNewID();
		oldVal = e.getOldID();
		
		if (col == 0 && !newVal.equals(oldVal))
		{
			pos = Tools.locate(newVal, promptsList, 1);
			table.setIDValueAt(pos, row, col, false);
		}
	}
	
	/**
	 * Every command closes the window; only OK rebuilds UETPrompts first.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String cmd;
		
		cmd = ev.getActionCommand();
		if (cmd.equals("OK"))
			updateUETPrompts();

		closeWindow();
	}

	public void frameOpened(EclipseFrameEvent ev)
	{
		updateTableData();
	}
	
	public void updateTableData()
	{
		int	i, cnt;
		EDynArray data, promptIDs, promptDisps;
		String	id, disp;
		
		data = new EDynArray(UETPrompts.raise(2));

		// Field 1 of the raised array is read as the prompt IDs and field 2 as their display
		// texts, matched by position.
		promptIDs = new EDynArray(data.get(1));
		promptDisps = new EDynArray(data.get(2));
		data = new EDynArray();
		
		cnt = promptIDs.dcount(1);
		for (i = 1; i <= cnt; i++)
		{
			id = promptIDs.get(1,i).toString();
			disp = promptDisps.get(1,i).toString();
			
			data.set(i, id + "\u00fc" + disp);
		}
			
		table.setData(data);
	}
	
	public boolean windowCloseAllowed()
	{
		int ans;
		
		// UETPrompts is rebuilt from the table before the changed check, so the table's contents
		// are captured on every close.
		updateUETPrompts();

		if (changed)
		{
			ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
			if (ans == EclipseOptionPane.CANCEL_OPTION) return false;
		}

		return true;
	}
	
	public void updateUETPrompts()
	{
		int 		row, cnt;
		String		id;
		EDynArray 	data;
		 
		data = new EDynArray();
		
		cnt = table.getRowCount();
		// Rows are 1-based here while the table is 0-based, hence row - 1; row starts at 1 and
		// stops before cnt, so the blank entry row at the end is left out.
		for (row = 1; row < cnt; row++)
		{
			id = table.getIDValueAt(row - 1, 0);
			// A numeric ID is already a promptsList position; any other text is looked up in
			// promptsList and its position stored instead.
			if (Tools.isNumeric(id))
				data.set(1, row, id);
			else data.set(1, row, Tools.locate(id, promptsList, 1, 1));
			
			// Attribute 2 keeps the text shown in the cell, the display half that updateTableData
			// reads back.
			data.set(2, row, table.getDisplayValueAt(row - 1, 0));
		}

		// Uses lower(2) where updateTableData uses raise(2), so the stored shape is the one that
		// method reads.
		UETPrompts = data.lower(2);
	}

 	public EDynArray getUETPrompts()
 	{
 		return(UETPrompts);
 	}
 	
	public void initContent()
	{
		EButton ok, cancel;
		InputPanel panel;
		JPanel buttons;
		EclipseTableColumn[] cols;

		cols = new EclipseTableColumn[1];

		// The column validates entries against promptsList, the same list inputValueChanged and
		// updateUETPrompts search for positions.
		cols[0] = TableColumnFactory.createInputTableColumn("Required Prompt", new DataValidation(promptsList, promptsList), -1, false, false, 20);

		table = new EclipseTable(cols);
		
		ok = new EButton("","OK");
		ok.addActionListener(this);
		ok.setMnemonic('O');
		
		cancel = new EButton("","Cancel");
		cancel.addActionListener(this);
		cancel.setMnemonic('C');
		
		buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		
		// Read-only field that only shows the UET code given to the constructor.
		UETCodeInput = new InputField("UETCode");
		UETCodeInput.setEditable(false);
		UETCodeInput.setValue(UETCode);
		
 		panel = new InputPanel();
		panel.add("UET Code", UETCodeInput);
			
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setTitle("UET Required Entry");
	}
	
	private String			UETCode;
	private EDynArray		promptsList;			// Prompts that can be assigned to a UET
 	private InputField		UETCodeInput;
	private EclipseTable	table;
	private boolean			changed = false;

}
