/*
 * Popup anchored to a target component that shows the parent pane's attachments in a single-click
 * ImagingTable. showPopup loads the rows just before showing, and any action from the table hides
 * the popup.
 */
package com.obnedor.imaging;

import com.obnedor.ContentPane;
import com.obnedor.EPopupWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ImagingPopup extends EPopupWindow implements ActionListener
{
	public ImagingPopup(ContentPane parent, Component target)
	{
		super(target, 1);

		this.parent = parent;
		
		table = new ImagingTable();
		table.addActionListener(this);
		table.setContentPane(parent);
		table.setSingleClickEnabled(true);
		add(table.getScrollContainer());
	}	

	public void showPopup()
	{
		table.loadImageData(parent);
		setVisible(true);
	}	

	/**
	 * The table is this popup's only action source, so any table action, such as a single click on
	 * a row, hides the popup.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		setVisible(false);
	}

	protected ContentPane parent;
	protected ImagingTable table;
	
}
