package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.maintenance.control.ParcelPendingSettings;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Parcel Pending page of the API configuration: the Parcel Pending settings and the logging of its
 * API calls, saved together.
 */
public class ParcelPendingConfigure extends Switchable implements ActionListener
{

	private APILoggingConfigure logging;
	private ContentPane parent;
	private ParcelPendingSettings config;
	
	private static final long serialVersionUID = 1L;

	public ParcelPendingConfigure( ContentPane parent )
	{
		super();
		this.parent = parent;
		// The logging panel is built before ParcelPendingSettings because the settings take it as an
		// argument.
		logging = new APILoggingConfigure(APILoggingConfigure.PARCEL_PENDING, parent);
		config = new ParcelPendingSettings(this.parent, this.logging);
		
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
			// Logging is saved before the settings; the confirmation shows only when saveImpl
			// returns 3.
			logging.saveData();
			int resp = config.saveImpl();
			if (resp == 3) EclipseOptionPane.showMessageDialog("saved", parent, "Settings saved.");
		}
	}
	
	protected void wasSelected()
	{
		logging.setData();
	}
	
	/**
	 * Switching away or closing is allowed only when both the logging panel and the settings allow
	 * it.
	 */
	protected boolean willBeDeselected()
	{
		return logging.windowCloseAllowed() && config.windowCloseAllowed();
	}
	
	public boolean windowCloseAllowed()
	{
		return logging.windowCloseAllowed() && config.windowCloseAllowed();
	}
	
}
