/*
 * A switchable settings view that holds one "Logging" tab backed by an APILoggingConfigure built
 * for the given parent pane. A Save item, also bound to Ctrl+S, is added to the file menu;
 * choosing it saves the logging tab, then the ElementConfig panel, and then confirms with a
 * message dialog. Being switched to reloads the logging data, and both switching away and closing
 * the window defer to the logging tab's close check.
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
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ElementConfigure extends Switchable implements ActionListener
{
	public ElementConfigure(ContentPane parent)
	{
		this.parent = parent;
		config = new ElementConfig();
		logging = new APILoggingConfigure(2, parent); 

		final EclipseTabbedPane tabs = new EclipseTabbedPane(); 
		tabs.addTab("Logging", logging); 
		// Index 0 is the Logging tab, the only tab added, so Alt+L selects it.
		tabs.setMnemonicAt(0, KeyEvent.VK_L);

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder (0, 5, 5, 5));

		add(tabs, BorderLayout.CENTER);
	
	}

	protected JMenuItem[] getAdditionalFileMenuItems()
	{
		final EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
		items[0].addActionListener(this);

		return items;
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Save"))
		{
			logging.saveData();
			config.saveData();
			EclipseOptionPane.showMessageDialog("saved", parent, "Settings saved.");
		}
	}
	
	/**
	 * Called each time this view is switched to, so the logging tab reloads its settings rather
	 * than showing stale ones.
	 */
	protected void wasSelected() 
	{
		logging.setData();
     }

	 /**
	  * Returning false keeps this view selected when the logging tab refuses to let go.
	  */
	 protected boolean willBeDeselected()
	 {
		return logging.windowCloseAllowed();
	 }
	
	public boolean windowCloseAllowed()
	{
		return logging.windowCloseAllowed();
	}

	

	public class ElementConfig extends JPanel
	{
		public void saveData() { } 
	}

	private APILoggingConfigure logging;
	private ElementConfig config;
	private ContentPane parent;

}
