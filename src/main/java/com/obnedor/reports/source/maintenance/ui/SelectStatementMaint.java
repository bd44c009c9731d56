/*
 * Edits one select statement of a Source, at the one-based position given to the constructor,
 * together with one prompt row per %?% placeholder in the statement text. The statement text comes
 * from field 9, prompt texts from field 10 and prompt types from field 11 at that position.
 * initContent must have built stmArea and the table before frameOpened loads them. Typing in the
 * statement area rebuilds the prompt table from the stored fields. On OK, check validates, then
 * save writes the three fields back into the shared Source and sets the return value the caller
 * tests.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.reports.source.maintenance.Source;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectStatementMaint extends ContentPane{

	/**
	 * Parallel lists: the id at each position matches the display text at the same position in
	 * TYPE_DISPS.
	 */
	protected final EDynArray TYPE_IDS = new EDynArray("1\u00fd2\u00fd3\u00fd4\u00fd5");
	protected final EDynArray TYPE_DISPS = new EDynArray("Date\u00fdBranch\u00fdText\u00fdNumber\u00fdBoolean");
	protected Source source;
	protected int currentPos;
	protected TextAreaInput stmArea;
	protected EclipseTable table;
	
	public static final String OK = "ok";
	public static final String CANCEL = "cancel";
	
	public SelectStatementMaint(Source source, int pos)
	{
		super("Report Source Select Statement");
		this.source = source;
		this.currentPos = pos;
	}
	
	/**
	 * Loading the statement text fires no rebuild here, so the table is set up explicitly
	 * afterwards.
	 */
	public void frameOpened(EclipseFrameEvent e) 
	{
		stmArea.setID(source.getField(9, currentPos));
		setUpTable();
	}
	
	protected int getPlaceHolderCount(String s)
	{
		// The pattern is a regex, so ? is escaped to match the literal %?%.
		String h = "%\\?%";
		String test[] = s.split(h);
		// split drops trailing empty strings, so "A %?% B" gives 2 pieces and count 1, while "A
		// %?% B %?%" also gives 2 pieces; the endsWith case then counts the trailing placeholder,
		// giving 2.
		int count = test.length -1;
		if(s.endsWith("%?%"))
			count = test.length;
		
		return count;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getActionCommand().equals("OK"))
		{
			// If check fails it has already shown the error, and the window stays open with no
			// return value set.
			if(check())
			{
				save();
				closeWindow();
			}
		}
		else if(e.getActionCommand().equals("Cancel"))
		{
			setReturnValue(CANCEL);
			closeWindow();
		}
	}
	
	protected void save()
	{
		//replace value marks in stm just in case
		String id = stmArea.getID().replace('\u00fd',' ');
		
		source.setField(9, currentPos, id);
		
		// Row i of the table goes to position i+1, since positions are one-based.
		EDynArray t = new EDynArray();
		EDynArray p = new EDynArray();
		for(int i = 0; i<table.getRowCount(); i++)
		{
			p.set(1, 1, i+1, table.getIDValueAt(i, 0));
			t.set(1, 1, i+1, table.getIDValueAt(i, 1));
		}
		source.setField(10, currentPos, p);
		source.setField(11, currentPos, t);
		setReturnValue(OK);
	}
	
	protected boolean check()
	{
		String msg = "";
		
		String stm = stmArea.getID().replace('\u00fd',' ');
		
		int reCount = getPlaceHolderCount(stm);
		
		if(stm.trim().equals("")) msg = "Please enter a select statement";
		else if(reCount != table.getRowCount())
		{
			msg = "Number of prompts is not the same as the prepared place holder (%?%)";
		}
		else
		{
			//check table
			for(int i =0; i<table.getRowCount(); i++)
			{
				if(table.getIDValueAt(i, 0).equals("") || table.getIDValueAt(i, 1).equals(""))
				{
					msg = "Please enter the prompt text and the prompt type";
				}
			}
		}
		
		if(msg.equals(""))
		{
			return true;
		}
		
		// Only one message is shown; an empty statement takes priority over a count mismatch,
		// which takes priority over blank cells.
		EclipseOptionPane.showErrorMessage("s2", this, msg);
		
		return false;
	}
	
	@Override
	public void initContent() 
	{
		String s = "<html>The Prepared Statement Text Is:<font color=red>%?%</font><br>";
		s += "For Example: SELECT ENTITY WITH NAME=\"<font color=blue>%?%]\"</font></html>";
		JLabel l = new JLabel(s);
		stmArea = new TextAreaInput("s1", 5, 80);
		stmArea.addInputChangeListener(this);
		
		EclipseTableColumn cols[] = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createInputTableColumn("Prepared Value Prompt", null, 60, true, false, true, 60);
		cols[1] = TableColumnFactory.createInputTableColumn("Prompt Type", new DataValidation(TYPE_IDS, TYPE_DISPS), 20, true, false, true, 20);
		table = new EclipseTable(cols, false);
		table.addTableInputChangeListener(this);
		
		JPanel p = new JPanel(new BorderLayout());
		p.add(l, BorderLayout.NORTH);
		p.add(stmArea, BorderLayout.CENTER);
		
		setLayout(new BorderLayout());
		
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		
		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("OK", "OK", 'O', this));
		bp.add(new EButton("Cancel", "Cancel", 'C', this));
		
		add(bp, BorderLayout.SOUTH);
	}
	
	public void inputValueChanged(InputChangeEvent e) 
	{
		if(e.getSource().equals(stmArea)) setUpTable();
	}
	
	protected void setUpTable()
	{
		// Each rebuild replaces the rows with the saved prompts, so prompt edits not yet saved are
		// lost when the statement text changes.
		String stm = stmArea.getID().replace('\u00fd',' ');
		
		int reCount = getPlaceHolderCount(stm);
		
		EDynArray td = new EDynArray();
		
		for(int i = 1; i<=reCount; i++)
		{
			td.set(i, 1, source.getField(10, currentPos, i));
			//set up prompt type
			String type = source.getField(11, currentPos, i);
			// The type cell holds the id and its display text; the display is the TYPE_DISPS entry
			// at the position where locate finds the id in TYPE_IDS.
			int pos = Tools.locate(type, TYPE_IDS, 1, 0);
			String disp = TYPE_DISPS.toString(1, pos);
			String val = type + "\u00fc" + disp;
			td.set(i, 2, val);
		}
		
		table.setData(td);
	}
}
