/*
 * Switchable configuration panel that pairs an API logging editor with a settings panel, which
 * receives the logging editor when it is built. Only the settings panel is laid out here. The
 * panel adds a Save item with Ctrl+S to the File menu, and Save writes the logging data first and
 * then the settings. Selecting the panel reloads the logging data, and leaving the panel or
 * closing the window needs both parts to allow it.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.maintenance.control.ProkeepSettings;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class ProkeepConfigure extends Switchable implements ActionListener
{

	private APILoggingConfigure logging;
	private ContentPane parent;
	private ProkeepSettings config;
	
	private static final long serialVersionUID = -5884740150413134817L;

	public ProkeepConfigure( ContentPane parent )
	{
		super();
		this.parent = parent;
		logging = new APILoggingConfigure(6, parent);
		config = new ProkeepSettings(this.parent, this.logging);
		
		setLayout( new BorderLayout() );
		setBorder( BorderFactory.createEmptyBorder(0,5,5,5) );
		
		add( config, BorderLayout.CENTER );
		
	}
	
	protected JMenuItem[] getAdditionalFileMenuItems()
	{
		EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
		items[0].addActionListener(this);
		return items;
	}
	
	public void actionPerformed( ActionEvent e )
	{
		String cmd = e.getActionCommand();
		if( cmd.equals("Save") ) 
		{
			logging.saveData();
			int resp = config.saveImpl();
			// The confirmation appears only when saveImpl returns 3; any other result shows
			// nothing here.
			if (resp == 3) EclipseOptionPane.showMessageDialog("saved", parent, "Settings saved.");
		}
	}
	
	protected void wasSelected()
	{
		logging.setData();
	}
	
	protected boolean willBeDeselected()
	{
		// The && short-circuits, so the settings check is skipped when the logging part refuses.
		return logging.windowCloseAllowed() && config.windowCloseAllowed();
	}
	
	public boolean windowCloseAllowed()
	{
		return logging.windowCloseAllowed() && config.windowCloseAllowed();
	}
	
}
