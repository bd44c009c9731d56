/*
 * Lets the user edit, for one product, a list of states that are either excluded from or included
 * for shipment, chosen with two radio buttons. initContent builds the radio buttons and a
 * one-column table validated against the VALID.STATES control record, then frameOpened fills the
 * table from the product's excluded-states field. Switching the radio button calls display, which
 * replaces the table with the states from allStates not currently listed, so the list flips to its
 * complement. Saving writes the listed states to the selected field and the remaining states from
 * allStates to the other. initContent must run with a non-null product before frameOpened or
 * display, since they use the table it creates.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ProductShipmentRestriction extends ContentPane
{
	public ProductShipmentRestriction(Product prod)
	{
		product=prod;
	}
	/**
	 * With no product the method returns before building anything, so table, radio buttons and
	 * allStates stay null.
	 */
	public void initContent()
	{
		if(product == null)
		{
			return;
		}
		RowPanel buttonPanel = new RowPanel();
		setLayout(new BorderLayout(5,5));

		EButton saveButton = new EButton("save", "Save",'S', this);
		EButton cancelButton = new EButton("cancel", "Cancel",'C', this);
		
		exclStates = new EclipseRadioButton("Exclude", "Exclude");
		exclStates.addActionListener(this);
		
		inclStates = new EclipseRadioButton("Include", "Include");
		inclStates.addActionListener(this);
		
		// Exclude starts selected, which is why frameOpened sets exclFlag and loads the
		// excluded-states field.
		exclStates.setSelected(true);
		ButtonGroup btGrp = new ButtonGroup();
		btGrp.add(exclStates);
		btGrp.add(inclStates);
		
		JPanel btPan = new JPanel(new BorderLayout());
		btPan.add(exclStates, BorderLayout.WEST);
		btPan.add(inclStates, BorderLayout.CENTER);
		
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		
		// allStates holds every valid state, and display and writeData compute complements from
		// it; the empty fallback makes display produce an empty list.
		allStates = Tools.readControlRecord("VALID.STATES");
		if(allStates == null)
		{
			allStates = new EDynArray();
		}
		JLabel vo_label = new JLabel("");
		vo_label.setForeground(Color.red);
		if(isViewOnly())
		{
			vo_label.setText("View Only");
		}
		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		cols[0] = TableColumnFactory.createInputTableColumn("States",new ControlValidation("VALID.STATES"),-1,false,false,true,10);
		table = new EclipseTable(cols);

		table.addTableInputChangeListener(this);
		table.setHelpID("ProductShipRestrictTable");
		table.setTableHeader(null);
		addViewOnlyComponent(table);

		EclipseTabbedPane tab = new EclipseTabbedPane();
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table.getScrollContainer(),BorderLayout.CENTER);
		tab.addTab("States", panel,'R');

		setLayout(new BorderLayout());
		add(btPan, BorderLayout.NORTH);
		add(tab, BorderLayout.CENTER);
		add(buttonPanel,BorderLayout.SOUTH);
		setTitle("Product Shipment Restriction");
	}

	/**
	 * The radio buttons report to this method too; their events fall through to the flag checks,
	 * and the flags let display run once per switch, not on every repeat click of the button
	 * already in force.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String action  = e.getActionCommand();
		if(action.equals("Save"))
		{
			saveData();
			closeWindow();
		}
		else if(action.equals("Cancel"))
		{
			closeWindow();
		}
		else if(inclStates.isSelected() && !inclFlag)
		{
			display();
			inclFlag = true;
			exclFlag = false;
		}
		else if(exclStates.isSelected() && !exclFlag)
		{
			display();
			exclFlag = true;
			inclFlag = false;
		}
	}

	/**
	 * Builds the complement of the current list: for allStates A, B, C with table row A, the table
	 * is replaced with B and C.
	 */
	private void display()
	{
		EDynArray tempAllStates = new EDynArray(allStates);			
		int pos = 0;
		for(int i = 0; i < table.getRowCount(); i++)
		{
			String state = table.getIDValueAt(i,0);
			// locate returns 0 or less when the state is not found, so unknown or blank entries
			// are simply skipped.
			pos = tempAllStates.locate(state, 1, 1);
			if(pos > 0)
			{
				tempAllStates.remove(1, pos);
			}
		}
		table.setData(new EDynArray(tempAllStates.raise(1)));
		if(table.getRowCount() > 0)
		{
			table.selectCellAt(0,0);
		}
	}

	protected void saveData()
	{
		if(view_only)
		{
			return;
		}
		String saveStates = ""; 
		for(int i = 0 ; i < table.getRowCount() ; i++)
		{
			String state = table.getIDValueAt(i,0);
			if(state.equals(""))
			{
				writeData(saveStates);
			}
			saveStates += state;
			
			if(i < (table.getRowCount() - 1))
			{
				saveStates += "\u00fc";
			}
		}
	}

	/**
	 * tempAllStates is the same object as allStates, so the removals below change allStates
	 * itself. Example with Include selected, saved list TX and allStates TX, CA: TX is removed,
	 * STATES_EXCLUDE gets CA and STATES_INCLUDE gets TX.
	 */
	private void writeData(String saveStates)
	{
		EDynArray tempAllStates = allStates;
		EDynArray tempStates = new EDynArray(saveStates);
		
		if(inclStates.isSelected())
		{
			tempStates = tempStates.raise(1);
			
			int ct = tempStates.dcount(1);
			for(int i = 1; i <= ct; i++)
			{
				String state = tempStates.get(1,i).toString();
				int pos = tempAllStates.locate(state,1,1);
				if( pos > 0)
				{
					tempAllStates.remove(1,pos);
				}
			}			
			tempAllStates = tempAllStates.lower(1);
			product.setField(Product.STATES_EXCLUDE,tempAllStates);
			product.setField(Product.STATES_INCLUDE,saveStates);
		}
		else
		{
			tempStates = tempStates.raise(1);
			
			int ct = tempStates.dcount(1);
			for(int i = 1; i <= ct; i++)
			{
				String state = tempStates.get(1,i).toString();
				int pos = tempAllStates.locate(state,1,1);
				if( pos > 0)
				{
					tempAllStates.remove(1,pos);
				}
			}			
			tempAllStates = tempAllStates.lower(1);
			product.setField(Product.STATES_INCLUDE,tempAllStates);
			product.setField(Product.STATES_EXCLUDE,saveStates);
		}
	}

	/**
	 * Rejects a state already present in another row, compared without regard to case; a blank
	 * entry is never treated as a duplicate.
	 */
	public void inputValueChanged(TableInputChangeEvent ev)
	{
		int col = ev.getColumn();
		if(col == 0)
		{
			int row = table.getSelectedRow();
			String value = table.getDisplayValueAt(row,0).trim();
			boolean ok = true;
			int count = table.getRowCount();
			for(int i = 0 ; i < count ; i++)
			{
				if(i != row)
				{
					String val = table.getDisplayValueAt(i,0);
					if(!value.equals("") && value.equalsIgnoreCase(val))
					{
						ok = false;
						break;
					}
				}
			}
			if(!ok)
			{
				// Focus stays on the cell, and both the ID and the display text are restored to
				// the old ID before the cell is reselected.
				table.vetoTableFocusMove();
				String message = "Each State entry must be unique. \""+value+"\" is already on the list";
				EclipseOptionPane.showMessageDialog("badValErr",this,message,getTitle(),JOptionPane.ERROR_MESSAGE);
				String oldId = ev.getOldID();
				table.setIDValueAt(oldId,row,0,false);
				table.setDisplayValueAt(oldId,row,0,false);
				table.selectCellAt(row,0);
			}
		}
	}

	/**
	 * Resets the mode flags to match the default Exclude selection before loading data.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		exclFlag = true;
		inclFlag = false;
		if(product == null)
		{
			return;
		}
		EDynArray excludedStates = product.getEField(Product.STATES_EXCLUDE);
		if(excludedStates.equals(""))
		{
			table.setData(new EDynArray(""));
			if(table.getRowCount() > 0)
			{
				table.selectCellAt(0,0);
			}
		}
		else
		{
			table.setData(new EDynArray(excludedStates.raise(2)));
			if(table.getRowCount() > 0)
			{
				table.selectCellAt(0,0);
			}
		}
	}

	private Product product;

	private EDynArray allStates;

	private EclipseRadioButton inclStates;
	private EclipseRadioButton exclStates;

	private EclipseTable table;

	/**
	 * Record which list the table now shows, so actionPerformed can ignore a click on the mode
	 * already shown.
	 */
	boolean exclFlag;
	boolean inclFlag;
}
