/*
 * Hosts a two-tab monitor, a table and a bar graph, over one SubroutineStatsMap that this pane
 * creates and shares with both tabs. initContent must run before the frame events, because it
 * creates the child panes those events are forwarded to. The Clear Current and Clear All buttons
 * act only on the map; the graph tab learns of the change as a registered listener of that map.
 */
package com.obnedor.networkmonitor;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SubroutineMonitorPane extends ContentPane
	implements ActionListener
{
	static Logger LOGGER = Logger.getLogger(SubroutineMonitorPane.class);

	private SubroutineStatsMap statsMap;
	private SubroutineCallsMonitor callsPane;
	private SubroutineStatus statusPane;
	private JTabbedPane tabbedPane;

	public SubroutineMonitorPane()
	{
		setTitle("Subroutine Monitor");
		// This single map is passed to both tabs, so both show the same data.
		statsMap = new SubroutineStatsMap();
	}

    @Override
	public void frameOpened(EclipseFrameEvent evt)
    {
    	// Forwarded so each tab starts and stops following the map together with the frame.
    	callsPane.frameOpened(evt);
    	statusPane.frameOpened(evt);
    }
    
    @Override
	public void frameClosed(EclipseFrameEvent evt)
    {
    	callsPane.frameClosed(evt);
		statusPane.frameClosed(evt);
    }
    
    public void actionPerformed(ActionEvent evt)
	{
    	String cmd = evt.getActionCommand();
		// These strings are the same texts given to the buttons in createButtonPanel.
		if (cmd.equals("Clear Current"))
			statsMap.clearCurrentData();
		else if (cmd.equals("Clear All"))
    		statsMap.clearAllData();
	}
    
    @Override
	public void initContent()
    {
    	// init tabbed pane
    	tabbedPane = new JTabbedPane();

    	// init status tab
    	statusPane = new SubroutineStatus(statsMap,this);
    	statusPane.initContent();
        tabbedPane.addTab("Table", statusPane );
        // Mnemonic indexes 0 and 1 follow the order of the addTab calls; adding a tab between them
        // would shift them.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_T);

        // init calls graph tab
        callsPane = new SubroutineCallsMonitor(statsMap);
        callsPane.initContent();
        tabbedPane.addTab("Graph", callsPane );
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_G);
        
        setLayout(new BorderLayout());
    	this.add(tabbedPane, BorderLayout.CENTER);
    	this.add( createButtonPanel(), BorderLayout.SOUTH);
    }
    
    public JPanel createButtonPanel()
	{
		JButton clear_current_button = new EButton("", "Clear Current", 'C', this);
		JButton clear_all_button = new EButton("", "Clear All", 'A', this);

	    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

	    panel.add(clear_current_button);
	    panel.add(clear_all_button);

		return( panel );
	}
}
