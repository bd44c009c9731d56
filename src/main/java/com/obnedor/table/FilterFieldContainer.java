/*
 * Builds a bordered panel that holds a blue "Filter" label on the left and a caller-supplied text
 * field filling the rest. addFilterField must run before getFilterField returns a field or
 * requestFocus has one to focus.
 */
package com.obnedor.table;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FilterFieldContainer
{
	public FilterFieldContainer()
	{
		this("");
	}
	
	public FilterFieldContainer(String header)
	{
		super();
		addLabel(header);
		filterPanel.setBorder(BorderFactory.createTitledBorder(""));
	}

	private void addLabel(String header)
	{
		// A header of "Name" gives "Filter Name ", and an empty header gives "Filter ".
		JLabel label = new JLabel("Filter" + (header.isEmpty() ? "" : " " + header) +" ");
		label.setForeground(Color.blue);
		filterPanel.add(label,  BorderLayout.WEST);
	}

	public void addFilterField(JTextField filterField)
	{
		// Calling this again adds the new field to the center region, and only the latest
		// reference is kept.
		this.filterField = filterField;
		filterPanel.add(filterField,  BorderLayout.CENTER);
	}

	public JTextField getFilterField()
	{
		return filterField;
	}

	public void requestFocus()
	{
		filterField.requestFocus();
	}

	public JPanel getPanel()
	{
		return filterPanel;
	}

	protected JPanel filterPanel = new JPanel(new BorderLayout()) ;
	protected JTextField filterField;
}
