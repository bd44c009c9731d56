/*
 * Builds the tab that holds a cost multiplier input above two three-column tables, one for model
 * options and one for add-on options, and tracks whether any of them was edited. Edits in the
 * input or either table report back to this tab and set one shared changed flag, which callers
 * read through isChanged and reset through clearChanged. The getters copy table rows into new
 * arrays of rows with three values each, while the setters hand data straight to the input and
 * tables. setViewOnly switches editing on or off as a whole, and a child always gets everything
 * locked.
 */
package com.obnedor.maintenance.product;

import com.obnedor.EDynArray;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DamperProductModelTab extends Switchable implements InputChangeListener, TableInputChangeListener
{
    private EclipseTable modelTable;
    private EclipseTable addTable;
    private NumberInput costMultiplierInput;
    private EclipseTableColumn modelModelCol;
    private EclipseTableColumn modelDescCol;
    private EclipseTableColumn addrModelCol;
    private EclipseTableColumn addrDescCol;
    private EclipseTableColumn modelMultiCol;
    private EclipseTableColumn adderMultiCol;
    /**
     * Set to true by both inputValueChanged callbacks; it goes back to false only through
     * clearChanged or setChanged(false).
     */
    private boolean changed=false;

    public DamperProductModelTab()
    {
		setLayout(new BorderLayout());
		add(createInputPanel(),BorderLayout.NORTH);
		add(createModelTablePanel(),BorderLayout.CENTER);
		add(createAddTablePanel(),BorderLayout.SOUTH);
	}
	private InputPanel createInputPanel()
	{
		costMultiplierInput = new NumberInput("costMultiplierInput",3,true);
		costMultiplierInput.setPreferredWidth(10);
		// Registered as a required field, so the multiplier is checked through the field checks
		// that the owning screen runs before a save.
		addRequiredField(costMultiplierInput,"A Cost Multiplier must be specified.");
		costMultiplierInput.addInputChangeListener(this);
		InputPanel ip = new InputPanel();
		ip.add("Cost Multiplier",costMultiplierInput);
		return ip;
    }
    private JPanel createModelTablePanel()
    {
		EclipseTableColumn[] modelCols=new EclipseTableColumn[3];
		modelModelCol = TableColumnFactory.createInputTableColumn("Model",null,-1,false,false,10);  // Input used for text capability
		modelCols[0] = modelModelCol;
		modelDescCol = TableColumnFactory.createInputTableColumn("Description",null,-1,false,false,30);
		modelCols[1] = modelDescCol;
		modelMultiCol = TableColumnFactory.createNumberColumn("Multiplier",6,3,0,true,-1);
		modelCols[2] = modelMultiCol;
		modelTable = new EclipseTable(modelCols);
		modelTable.setEnterToTabMap();
		// This tab listens to its own tables, so any cell edit reaches the TableInputChangeEvent
		// overload below and marks the tab changed.
		modelTable.addTableInputChangeListener(this);
		return createTitledBox("Model Options",modelTable.getScrollContainer());
    }
    private JPanel createAddTablePanel()
	{	
		EclipseTableColumn[] addCols = new EclipseTableColumn[3];
		addrModelCol = TableColumnFactory.createInputTableColumn("Model",null,-1,false,false,10);
		addCols[0] = addrModelCol;
		addrDescCol = TableColumnFactory.createInputTableColumn("Description", null, -1, false, false,30);
		addCols[1] = addrDescCol;
		adderMultiCol = TableColumnFactory.createNumberColumn("Additional",6,3,0,true,-1);
		addCols[2] = adderMultiCol;
		addTable = new EclipseTable(addCols);
		addTable.setEnterToTabMap();
		addTable.addTableInputChangeListener(this);
		return createTitledBox("Add-On Options",addTable.getScrollContainer());
	}
	public String getCostMultiplier()
	{
		return costMultiplierInput.getID();
	}
	/**
	 * Copies rows 1 through ct-1, so the last row counted by dcount is left out; with a count of 0
	 * or 1 the result is empty, and with a count of 3 only rows 1 and 2 are copied.
	 */
	public EDynArray getModelTableData()
	{
		EDynArray returnData = new EDynArray();
		int ct = modelTable.getData().dcount();
		for(int i=1;i<ct;i++)
		{
			// get(i,1,1) takes the first value of column 1 in row i, so only that first value of
			// each cell is carried over.
			returnData.set(i,1,modelTable.getData().get(i,1,1));
			returnData.set(i,2,modelTable.getData().get(i,2,1));
			returnData.set(i,3,modelTable.getData().get(i,3,1));
		}
		return returnData;
	}
	/**
	 * Works the same way as getModelTableData, with the same row range, but reads the add-on
	 * table.
	 */
	public EDynArray getAdderTableData()
	{
		EDynArray returnData = new EDynArray();
		int ct = addTable.getData().dcount();
		for(int i=1;i<ct;i++)
		{
			returnData.set(i,1,addTable.getData().get(i,1,1));
			returnData.set(i,2,addTable.getData().get(i,2,1));
			returnData.set(i,3,addTable.getData().get(i,3,1));
		}
		return returnData;
	}
	public void setCostMultiplier(String value)
	{
		costMultiplierInput.setValue(value);
	}
	public void setModelTabData(EDynArray data)
	{
		modelTable.setData(data);
	}
	public void setAdderTabData(EDynArray data)
	{
		addTable.setData(data);
	}
	protected JPanel createTitledBox(String title, Component component)	
	{
		JPanel p=new JPanel(new BorderLayout());
		p.add(component,BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}
	/**
	 * Neither listener overload looks at its event; any table or input change counts as an edit.
	 */
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		setChanged(true);
	}
	public void inputValueChanged(InputChangeEvent evt)
	{
		setChanged(true);
	}
	public boolean isChanged()
	{
    	return changed;
	}
	public void setChanged(boolean changed)
	{
		this.changed=changed;
	}
	/**
	 * Does the same as setChanged(false); owners call it after a save or when clearing the screen.
	 */
	public void clearChanged()
	{
		changed=false;
	}
	public void setViewOnly(boolean viewOnly, boolean isParent)
	{
		// For a parent the multiplier columns follow viewOnly like the other columns; a child
		// locks them.
		if(isParent)
		{
			modelTable.setNewDeleleteOk(!viewOnly);
			addTable.setNewDeleleteOk(!viewOnly);
			modelModelCol.setEditable(!viewOnly);
			modelDescCol.setEditable(!viewOnly);
			addrModelCol.setEditable(!viewOnly);
			addrDescCol.setEditable(!viewOnly);
			modelMultiCol.setEditable(!viewOnly);
			adderMultiCol.setEditable(!viewOnly);
			costMultiplierInput.setEditable(!viewOnly);	
		}
		else
		{
			// A child's data is locked whatever viewOnly says, so viewOnly is not read on this
			// branch.
			modelTable.setNewDeleleteOk(false);
			addTable.setNewDeleleteOk(false);
			modelModelCol.setEditable(false);
			modelDescCol.setEditable(false);
			addrModelCol.setEditable(false);
			addrDescCol.setEditable(false);
			modelMultiCol.setEditable(false);
			adderMultiCol.setEditable(false);
			costMultiplierInput.setEditable(false);				
		}
	}
}
