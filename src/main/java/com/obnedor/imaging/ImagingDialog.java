/*
 * Lists the attachments of a parent pane in an ImagingTable and routes File menu commands to that
 * table. The table is built in initContent, using the getPath flag, and is filled from the parent
 * when the frame opens, so loadData relies on initContent having run first. Table action events
 * that match no menu label can close the window, but only when the close-dialog preference is on.
 */
package com.obnedor.imaging;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class ImagingDialog extends ContentPane
{
	public ImagingDialog( ContentPane parent )
	{ this.parent = parent; }

	public ImagingDialog(ContentPane parent, boolean getPath)
	{ 
		this.parent = parent; 
		this.getPath = getPath;
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		loadData();
	}	

	/**
	 * The rows come from the parent pane, not from this dialog, so the listing shows the parent's
	 * attachments.
	 */
	public void loadData()
	{
		table.loadImageData(parent);
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		EMenu[] menus;

		menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("View Image", KeyEvent.VK_V, KeyEvent.VK_W, false, false);
		menus[0].addItem("Copy Image to Clipboard", KeyEvent.VK_C, 0, false, false);
		menus[0].addItem("Save As", KeyEvent.VK_S, 0, false, false);
		menus[0].addSeparator();
		menus[0].addItem("View Image Information", KeyEvent.VK_I, 0, false, false);
		menus[0].addItem("Preferences", KeyEvent.VK_E, 0, false, false);
		menus[0].addSeparator();				
		menus[0].addExitItem();
				
		return menus;
	}	

	/**
	 * Commands are matched by menu label text, so a renamed menu item must be renamed here too.
	 * Events from the table carry other commands and fall through to checkCloseWindow.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		Object source = evt.getSource();

		if (command.equals("View Image"))
			viewImages();
		else if (command.equals("Copy Image to Clipboard"))
			copyImages();
		else if (command.equals("Preferences"))
			showPreferences();
		else if (command.equals("Save As"))
			saveImage();
		else if (command.equals("View Image Information"))
			showImageInformation();
		else if (command.equals("Exit"))
			closeWindow();
		else if (source instanceof ImagingTable)
			checkCloseWindow();
	}

	private void viewImages()
	{
		table.viewImage();
	}

	private void copyImages()
	{
		table.copyImageToClipboard();		
	}

	private void saveImage()
	{
		table.saveImage();
	}

	private void showImageInformation()
	{
		table.showImageInformation();
	}

	private void showPreferences()
	{
		ImagingPreferences dialog;

		dialog = new ImagingPreferences();

		EclipseWindowController.showDialog(this, dialog, true);
	}

	/**
	 * Reads the preference on every table event, so a change saved in the Preferences dialog takes
	 * effect without reopening this window.
	 */
	private void checkCloseWindow()
	{
		if (ImagingPreferences.getCloseDialog() == true)
			closeWindow();
	}

	public void initContent()
	{
		setTitle("** Attachments ** " + parent.getTitle());
		
		// getPath selects the table's mode; the single-argument constructor leaves it false.
		table = new ImagingTable(getPath, this);
		table.addActionListener(this);
		setLayout(new BorderLayout());
		add(table.getScrollContainer());
	}

	private ImagingTable table;
	private ContentPane parent;
       private boolean getPath = false;

}
