/*
 * Shows the Kyklo settings panel as a switchable page, paired with an API logging configuration
 * panel built for the same parent. The logging panel is handed to the settings panel when it is
 * built. The page's Save, selection and close hooks then drive both panels together.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.maintenance.control.KykloSettings;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class KykloConfigure extends Switchable implements ActionListener
{

	public KykloConfigure(ContentPane parent)
	{
		this.parent = parent;
		this.logging = new APILoggingConfigure(13, parent);
		this.config = new KykloSettings(parent, logging);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		add(config, BorderLayout.CENTER);
	}

	protected JMenuItem[] getAdditionalFileMenuItems()
	{
		EMenuItem item[] = new EMenuItem[1];
		item[0] = new EMenuItem("Save");
		item[0].setMnemonic('S');
		// The shortcut is Ctrl+S.
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
		item[0].addActionListener(this);
		return item;
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Save"))
		{
			// Logging data is saved before the settings. The confirmation appears only when
			// saveImpl returns 3; any other result shows nothing here.
			logging.saveData();
			int resp = config.saveImpl();
			if (resp == 3)
				EclipseOptionPane.showMessageDialog("saved", parent, "Settings saved.");
		}
	}

	protected void wasSelected()
	{
		// Each time the page is selected, the logging panel reloads its data.
		logging.setData();
	}

	protected boolean willBeDeselected()
	{
		// Both panels must agree; because of &&, the settings panel is not asked when the logging
		// panel refuses.
		return logging.windowCloseAllowed() && config.windowCloseAllowed();
	}

	public boolean windowCloseAllowed()
	{
		return logging.windowCloseAllowed() && config.windowCloseAllowed();
	}

	private static final long serialVersionUID = -8956630358547302186L;
	private APILoggingConfigure logging;
	private ContentPane parent;
	private KykloSettings config;
}
