/*
 * Hosts a tabbed configuration screen whose single Logging tab is an APILoggingConfigure panel. A
 * Save item added to the File menu, also bound to Ctrl+S, calls the logging panel's save and then
 * the inner EPAConfig save, and confirms with a message. Selecting the screen reloads the logging
 * data. Leaving the screen or closing the window is allowed only when the logging panel permits
 * it.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class EPAConfigure extends Switchable implements ActionListener
{
	private APILoggingConfigure logging;
	private EPAConfig config;
	private ContentPane parent;
	
	public EPAConfigure(ContentPane parent)
	{
		this.parent = parent;
		config = new EPAConfig();
		logging = new APILoggingConfigure(7, parent);

		EclipseTabbedPane tabs = new EclipseTabbedPane();
		tabs.addTab("Logging", logging);
		tabs.setMnemonicAt(0, 'L');
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		add(tabs, BorderLayout.CENTER);
	}
	
	protected JMenuItem[] getAdditionalFileMenuItems()
	{
		EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		// Ctrl+S fires the same action as choosing the menu item.
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		items[0].addActionListener(this);
		return items;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// Matches the action command of the Save item built in getAdditionalFileMenuItems.
		if(cmd.equals("Save"))
		{
			logging.saveData();
			config.saveData();
			// The confirmation is shown once both saves have been called; their results are not
			// inspected.
			EclipseOptionPane.showMessageDialog("saved", parent, "Settings saved.");
		}		
	}
	
	protected void wasSelected()
	{
		// Reloads the logging tab each time this screen is selected, so it shows current data.
		logging.setData();
	}
	
	protected boolean willBeDeselected()
	{
		// Leaving the screen is vetoed whenever the logging panel's close check fails, the same
		// test that windowCloseAllowed uses.
		return logging.windowCloseAllowed();
	}	
	public boolean windowCloseAllowed()
	{
		return logging.windowCloseAllowed();
	}
	public class EPAConfig extends JPanel
	{
		
		public void saveData()
		{
		}
		
	}
}
