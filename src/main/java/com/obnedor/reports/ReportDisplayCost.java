package com.obnedor.reports;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ReportDisplayCost extends ContentPane implements ActionListener
{
	public ReportDisplayCost()
	{
		
	}
	
	public ReportDisplayCost(String option)
	{
		return_string = option;
	}
	
	@Override
	public void initContent()
	{
		cost_ok = Authorization.checkKey("COST.VIEW");
		cogs_ok = Authorization.checkKey("COGS.VIEW");
		// Create the layout manager
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gc = Tools.createConstraints();
		
		JPanel p = new JPanel();
		p.setLayout(gb);
		
		// Generic Cost
		generic_cost = new EclipseCheckBox("cost", "Generic cost");
		generic_cost.setMnemonic('G');
		
		// Goods Sold
		goods_sold = new EclipseCheckBox("cogs", "Cost of Goods Sold");
		goods_sold.setMnemonic('S');
		
		// None
		none = new EclipseCheckBox("none", "None");
		none.setMnemonic('N');
		
		// Add choices to group
		ButtonGroup bg = new ButtonGroup();
		bg.add(generic_cost);
		bg.add(goods_sold);
		bg.add(none);
		
		// Set the Default selected
		if(cost_ok && return_string.equals("1"))
		{
			generic_cost.setSelected(true);
		}
		else if(cogs_ok && return_string.equals("2"))
		{
			goods_sold.setSelected(true);
		}
		else
		{
			none.setSelected(true);
			// Any code other than an allowed "1" or "2" is normalised to "3", so OK with no change
			// returns a known value.
			return_string = "3";
		}
		
		// The checkboxes are added only when the key allows it, and the preselection above
		// follows the same keys, so a hidden option is never returned on OK.
		if (cost_ok) p.add(generic_cost, gc);
		if (cogs_ok) p.add(goods_sold, gc);
		p.add(none, gc);
		TitledBorder t = new TitledBorder("Display Cost");
		t.setTitleJustification(TitledBorder.LEFT);
		p.setBorder(t);
		
		// Buttons
		OK=new EButton("OK", "OK");
		OK.setMnemonic('O');
		// The action command is left empty, so the Cancel branch matches on the button text
		// "Cancel" instead.
		CANCEL =new EButton("", "Cancel");
		CANCEL.setMnemonic('C');
		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout());
		p1.add(OK);
		p1.add(CANCEL);
		
		OK.addActionListener(this);
		CANCEL.addActionListener(this);
		
		// Add components to pane
		this.setLayout(new BorderLayout());
		this.add(p, BorderLayout.CENTER);
		this.add(p1, BorderLayout.SOUTH);
		
		// Set the title
		setTitle("Report Display Cost");
	}
	
	@Override
	public String getReturnValue()
	{
		return return_string;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		//Executed when button is pressed
		if (e.getActionCommand().equals("OK"))
		{
			// The group allows only one selection, so exactly one of these assignments takes
			// effect.
			if (generic_cost.isSelected()) return_string="1";
			if (goods_sold.isSelected()) return_string="2";
			if (none.isSelected()) return_string="3";
			closeWindow();
		}
		if (e.getActionCommand().equals("Cancel"))
		{
			// null marks a cancelled dialog, distinct from the "3" returned for None.
			return_string = null;
			closeWindow();
		}
	}
	
	//*****************************************************************
	// Global Data area
	//*****************************************************************
	private JCheckBox generic_cost;
	private JCheckBox goods_sold;
	private JCheckBox none;
	private EButton OK;
	private EButton CANCEL;
	/**
	 * The default "3" (None) applies when the no-argument constructor is used.
	 */
	private String return_string = "3";
	
	private boolean cost_ok;
	private boolean cogs_ok;
}
