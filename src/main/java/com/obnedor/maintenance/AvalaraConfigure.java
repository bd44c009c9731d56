/*
 * Builds a switchable maintenance screen that puts an AvalaraMaintenance panel in the centre of a
 * border layout and adds a Save item to the File menu. One APILoggingConfigure instance is shared
 * with that panel. Saving writes the logging data first and then calls saveImpl on the maintenance
 * panel. Selecting the screen reloads the logging data, and leaving it or closing the window needs
 * both panels to agree.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.maintenance.control.AvalaraMaintenance;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class AvalaraConfigure extends Switchable implements ActionListener
{
    private APILoggingConfigure logging;
    private AvalaraMaintenance config;
    private ContentPane parent;
    
    
    public AvalaraConfigure(ContentPane parent)
    {
        this.parent = parent;
        logging = new APILoggingConfigure(3, parent);
        // The maintenance panel gets the same logging instance that this screen saves and reloads,
        // so both work on one set of logging data.
        config = new AvalaraMaintenance(parent, logging);
        
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        
        add(config, BorderLayout.CENTER);
    }
    
    
    @Override
	protected JMenuItem[] getAdditionalFileMenuItems()
	{
		EMenuItem[] items = new EMenuItem[1];

		items[0] = new EMenuItem("Save");
        items[0].setMnemonic('S');
        // Ctrl+S fires the same action as clicking Save, so both reach actionPerformed with the
        // "Save" command.
        items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
        items[0].addActionListener(this);

		return(items);
	}
    
    @Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		
		if (cmd.equals("Save")) {
			logging.saveData();
			// Logging data is already written before saveImpl runs, so it stays saved whatever
			// saveImpl returns.
			int resp = config.saveImpl();
        	
        	// The confirmation appears only when saveImpl returns 3; any other value shows nothing
        	// from here.
        	if (resp == 3) {
        		EclipseOptionPane.showMessageDialog("saved", parent,
        				                            "Settings saved.");
        	}
		}
	}
	
    @Override
	protected void wasSelected()
	{
		logging.setData();
	}
	
    @Override
	protected boolean willBeDeselected()
	{
		// The && short-circuits, so the maintenance panel is not consulted once the logging panel
		// refuses.
		return logging.windowCloseAllowed() &&
		       config.windowCloseAllowed();
	}
    
    @Override
    public boolean windowCloseAllowed()
    {
    	return logging.windowCloseAllowed() &&
		       config.windowCloseAllowed();
    }
}
