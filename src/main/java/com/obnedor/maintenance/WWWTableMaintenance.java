/*
 * Shows a WWWTable, either editable or read-only, for an optional entity, with OK and Cancel
 * buttons below it. OK asks the table to save its own data and then closes. Cancel closes without
 * saving. The return value is "saved" after OK and empty otherwise, so the caller can tell whether
 * a save was requested.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.files.Entity;
import com.obnedor.table.WWWTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**********************************************************************
 * WWWTable Maintenance Screen.  Used to edit the World Wide Web Table.
 **********************************************************************/
public class WWWTableMaintenance extends ContentPane implements ActionListener
{
	public WWWTableMaintenance( Entity entity, boolean editable)
	{
		www_table = new WWWTable(editable);
		www_table.setTableSize(new Dimension(600,125));

		// With a null entity the table is built and shown without any entity set.
		if (entity != null)
		{
			www_table.setEntity(entity);
		}

		// Create the basic layout structure so the Screen can be drawn

		setLayout(new BorderLayout());
		add(www_table, BorderLayout.CENTER);
		add(okPane(), BorderLayout.SOUTH);
		setTitle("Internet Information Maintenance");
	}

	/***********************************************************
		Initializes the Bottom Pane with the Ok and Cancel buttons
		and action listeners
	***********************************************************/

	private JPanel okPane()
	{
		EButton ok = new EButton("", "OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);

		EButton cancel = new EButton("", "Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);

		// The buttons are centred, with 10 pixels between them and 5 pixels above and below.
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		p.add(ok);
		p.add(cancel);

		return p;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (cmd.equals("OK"))
		{
			// The return value is set before closing because the caller reads getReturnValue once
			// the window is gone.
			ret_val = "saved";
			www_table.saveData();
			closeWindow();
		}
		else if (cmd.equals("Cancel"))
		{
			ret_val = "";
			closeWindow();
		}
	}

	@Override
	public String getReturnValue()
	{
		return ret_val;
	}

	/**
	 * Starts empty, so closing the window any way other than OK reports that nothing was saved.
	 */
	private String ret_val = "";

	private WWWTable www_table;
}
