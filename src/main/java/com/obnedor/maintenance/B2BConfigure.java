/*
 * Builds a switchable screen whose only content is an APILoggingConfigure panel, created with
 * argument 4, inside a single "Logging" tab. It adds a Ctrl+S Save item to the File menu.
 * Selecting the screen reloads the logging data. Leaving the screen or closing the window is
 * allowed only when the logging panel permits it.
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
import javax.swing.KeyStroke;

public class B2BConfigure extends Switchable implements ActionListener
{
    private static final long serialVersionUID = -486545464945340825L;

	private APILoggingConfigure logging;
    private ContentPane parent;


    public B2BConfigure(ContentPane parent)
    {
        this.parent = parent;

        logging = new APILoggingConfigure(4, parent);

        EclipseTabbedPane tabs = new EclipseTabbedPane();
        tabs.addTab("Logging", logging);
        // Index 0 is the only tab, so Alt+L selects the Logging tab.
        tabs.setMnemonicAt(0, KeyEvent.VK_L);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

        add(tabs, BorderLayout.CENTER);
    }


    @Override
	protected JMenuItem[] getAdditionalFileMenuItems()
	{
		EMenuItem[] items = new EMenuItem[1];

		items[0] = new EMenuItem("Save");
        items[0].setMnemonic('S');
        items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
        items[0].addActionListener(this);

		return(items);
	}

    @Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		    if (cmd.equals("Save")) {
			// No result is checked after saveData.
			logging.saveData();

        	// The confirmation is shown every time Save runs, straight after saveData returns.
        	EclipseOptionPane.showMessageDialog("saved", parent,
        			                            "Settings saved.");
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
		// Leaving the screen and closing the window use the same check.
		return logging.windowCloseAllowed();
	}

    @Override
    public boolean windowCloseAllowed()
    {
    	return logging.windowCloseAllowed();
    }
}
