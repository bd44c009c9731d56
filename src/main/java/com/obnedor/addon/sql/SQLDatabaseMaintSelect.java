/*
 * Dialog that edits the table and file search strings of a selection record handed in by its
 * caller. initContent builds two inputs and fills them from positions 2 and 3 of that record. OK
 * and Cancel both close the window. getReturnValue then writes the inputs back into the record and
 * returns it as a string, but only after OK; otherwise it returns an empty string.
 */
package com.obnedor.addon.sql;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.ImageLoader;
import com.obnedor.inputs.EclipseLabel;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SQLDatabaseMaintSelect extends ContentPane implements ActionListener
{
	public SQLDatabaseMaintSelect(EDynArray sel_opts)
	{
		this.sel_opts = sel_opts;
	}
	public String getTitle()
	{
		return "Selection Criteria";
	}
	/**
	 * Writes into the sel_opts object given to the constructor, so the caller's record holds the
	 * new search strings as well.
	 */
	public String getReturnValue()
	{
		if (!return_ok) return "";
		sel_opts.set(2,tableSearchInput.getID());
		sel_opts.set(3,fileSearchInput.getID());
		return sel_opts.toString();
	}
	public void initContent()
	{
		// Reset here so that closing by any means other than OK gives an empty return value.
		return_ok = false;
		buildLayout();
		display();
	}
	public void frameOpened(EclipseFrameEvent e)
	{
		tableSearchInput.requestFocus();
	}
	protected void buildLayout()
	{
		// Title Panel
		JPanel top_panel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,10));
		EclipseLabel title_label = new EclipseLabel("",getTitle());
		title_label.setIcon(ImageLoader.getImageIcon("48x48/edit-find-5.png"));
		title_label.setFont(title_label.getFont().deriveFont(20.0f));
		top_panel.add(title_label);

		// Select Panel
		tableSearchInput = new InputField("table_search",null,50,true);
		fileSearchInput = new InputField("file_search",new Validation("","MCU"),30,true);
		InputPanel input_panel = new InputPanel();
		input_panel.add("Table Search String",tableSearchInput);
		input_panel.add("File Search String",fileSearchInput);

		// Button Panel
		EButton ok_button = new EButton("","OK");
		EButton cancel_button = new EButton("","Cancel");
		ok_button.setPreferredSize(new Dimension(70,23));
		cancel_button.setPreferredSize(new Dimension(70,23));
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);
		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		button_panel.add(ok_button);
		button_panel.add(cancel_button);

		JPanel main_panel = new JPanel(new BorderLayout());
		main_panel.add(input_panel,BorderLayout.NORTH);
		main_panel.add(button_panel,BorderLayout.CENTER);

		// Layout
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(300,150));
		this.add(top_panel,BorderLayout.NORTH);
		this.add(main_panel,BorderLayout.CENTER);
	}
	protected void display()
	{
		tableSearchInput.setValue(sel_opts.get(2));
		fileSearchInput.setValue(sel_opts.get(3));
	}
	/**
	 * Only OK sets return_ok; Cancel closes the window without it.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("OK")) {
			return_ok = true;
		}
		closeWindow();
	}
	protected EDynArray sel_opts = new EDynArray("");
	protected boolean return_ok;

	protected InputField tableSearchInput;
	protected InputField fileSearchInput;
}
