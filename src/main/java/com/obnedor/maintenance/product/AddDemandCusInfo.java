/*
 * Lets a user edit one entry of a Product's ADD_DEMAND_CUS_INFO field as a grid of customers, each
 * paired with an Add or Sub option. initContent builds the grid, the read-only product
 * description, the OK and Cancel buttons and the status bar. frameOpened then loads the entry at
 * position row and shows each customer's ENTITY name in place of its id. OK writes the grid back
 * to the same position through saveData and then closes. Cancel closes without writing.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AddDemandCusInfo extends ContentPane implements ActionListener
{
	protected EclipseTable datatable;
	protected boolean view_only;
	protected int row;
	protected Product product;

	public AddDemandCusInfo(Product prod, int table_row, boolean v_only)
	{
		product = prod;
		view_only = v_only;
		// The stored position is the passed table row plus one, so table_row 0 reads and writes
		// position 1 through get(1,row) and set(1,row,...).
		row=table_row+1;
	}
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		// Commands other than OK and Cancel are ignored. OK saves before closing so the product
		// holds the grid's values once the window is gone.
		String cmd=ev.getActionCommand();
		if (cmd.equals("OK"))
		{
			saveData();
			closeWindow();
		}
		else if (cmd.equals("Cancel"))
		{
			closeWindow();
		}
	}
	protected void saveData()
	{
		// Copies the first subvalue of column 1 (customer) and column 2 (option) for rows 1 up to,
		// but not including, dcount() into a fresh array. It then applies Tools.lower twice,
		// mirroring the two Tools.raise calls made in frameOpened when loading.
		EDynArray tabledata = datatable.getData();
	    EDynArray data=new EDynArray();
	    for (int i=1; i<tabledata.dcount(); i++)
	    {
	    	EDynArray val=tabledata.get(i,2,1);
	    	EDynArray cn=tabledata.get(i,1,1);
	    	data.set(i,1,cn);
	    	data.set(i,2,val);
	    }
	    data=new EDynArray(Tools.lower(Tools.lower(data)));
	    // Only position row of the field is replaced; the other entries read back from the product
	    // are passed to setField as they were.
	    EDynArray proddata = product.getEField(Product.ADD_DEMAND_CUS_INFO);
	    proddata.set(1,row,data);
	    product.setField(Product.ADD_DEMAND_CUS_INFO,proddata);
	}
	protected EclipseTableColumn[] createTableColumns()
	{
		EclipseTableColumn[] tablecolumns = new EclipseTableColumn[2];
		tablecolumns[0]=TableColumnFactory.createInputTableColumn("Customer",new CustomerValidation(),25,true,false,true,25);
		tablecolumns[1]=TableColumnFactory.createInputTableColumn("Option",new DataValidation(",Add,Sub"),3,true,false,true,5);

		return tablecolumns;
	}
	public void frameOpened(EclipseFrameEvent ev)
	{
		// For each grid row i, counting from 1, the customer id in column 1 is looked up in ENTITY
		// and field 1 of that record is shown at display row i-1, column 0.
		EDynArray cus_data = new EDynArray(Tools.raise(Tools.raise(product.getEField(Product.ADD_DEMAND_CUS_INFO).get(1,row))));
		datatable.setData(cus_data);
		for (int i=1; i <cus_data.dcount()+1; i++)
		{
			String cus = Tools.readRecord("ENTITY",cus_data.get(i,1).toString(),1).toString();
			cus=cus.replace('\u00FD',' ');
			datatable.setDisplayValueAt(cus,i-1,0,false);
		}
	}
	public void initContent()
	{
		datatable = new EclipseTable(createTableColumns());
		// Registered so that the setViewOnly call at the end of initContent also covers the table.
		addViewOnlyComponent(datatable);
		InputPanel ip = new InputPanel();
		InputField field = new InputField("",null,-1,true);
		field.setEditable(false);
		field.setDisplayString(product.getDescription());
		ip.add("Product",field);
		ip.setBorder(BorderFactory.createLoweredBevelBorder());
		EclipseStatusBar sb = new EclipseStatusBar();
        JLabel status = new JLabel();
	    status.setForeground(Color.red);
	    if(view_only)
	    {
	    	status.setText("View Only");
	    }
	    sb.add(new JLabel("Product : "+product.getID()),0.8);
		sb.add(status,1.0);
		JPanel buttons = new JPanel();
		EButton ok=new EButton("","OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);
		EButton cancel=new EButton("","Cancel");
		cancel.addActionListener(this);
		cancel.setMnemonic('C');
		buttons.add(ok);
		buttons.add(cancel);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(buttons,BorderLayout.NORTH);
		bottom.add(sb,BorderLayout.CENTER);
		this.setLayout(new BorderLayout())	;
		this.add(ip,BorderLayout.NORTH);
		this.add(datatable.getScrollContainer(),BorderLayout.CENTER);
		this.add(bottom,BorderLayout.SOUTH);
		this.setTitle("Add Demand Customer Information");
		this.pack();
		setViewOnly(view_only);
	}
}
