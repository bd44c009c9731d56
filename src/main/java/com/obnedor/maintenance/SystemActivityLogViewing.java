/*
 * Presents the system-wide activity log as an EntityLog view keyed SYSTEM, with File, Edit, View
 * and Selection menus and a row popup. The New Log Entry, Edit Comment and Append commands, and
 * double-clicks on a row, build an argument array. That array goes to a SystemLogEntry dialog, and
 * the table is reloaded once the dialog returns. Every action command is then also passed to the
 * inherited EntityLog handler, which is left to deal with commands such as View Cross-References
 * or Select Criteria.
 */
package com.obnedor.maintenance;

import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseWindowController;
import com.obnedor.log.SystemLogEntry;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class SystemActivityLogViewing  extends EntityLog
{
	
	public SystemActivityLogViewing()
	{
		super("S");
	}
	
	public Component[] getExternalMenus()
	{
		// Each call replaces the inherited menus field with newly built items, and their actions
		// come back to this object's actionPerformed.
		menus = new EMenu[4];
		
		
		//File Menu
		menus[0] = new EMenu("File",'F',this,this);		
		menus[0].addItem("New Log Entry",KeyEvent.VK_N,KeyEvent.VK_N,false,false);
		menus[0].addSeparator();
		menus[0].addExitItem();
				
		//Edit Menu
		menus[1] = new EMenu("Edit",'E',this,this);		
		menus[1].addItem("Edit Comment",KeyEvent.VK_I,KeyEvent.VK_I,false,false);
		menus[1].addItem("Append",KeyEvent.VK_A,KeyEvent.VK_A,false,false);
		menus[1].addItem("Edit Cross-References",KeyEvent.VK_E,KeyEvent.VK_E,false,false);
		menus[1].addItem("User Job Queue",KeyEvent.VK_Q,0,false,false);
				
		//View Menu
		menus[2] = new EMenu("View");	
		menus[2].setMnemonic('V');
		JCheckBoxMenuItem c = new JCheckBoxMenuItem("Expanded View");
		c.addActionListener(this);		
		c.setMnemonic(KeyEvent.VK_E);
		c.setSelected(true);
		JCheckBoxMenuItem s = new JCheckBoxMenuItem("Synopsis View");
		JMenuItem view_cross = new JMenuItem("View Cross-References",KeyEvent.VK_W);
		view_cross.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.CTRL_MASK));
		s.addActionListener(this);		
		view_cross.addActionListener(this);		
		s.setMnemonic(KeyEvent.VK_S);
		// The button group keeps Expanded View and Synopsis View mutually exclusive, and Expanded
		// View is selected at start.
		ButtonGroup bg = new ButtonGroup();
		bg.add(c);
		bg.add(s);
		menus[2].add(c);
		menus[2].add(s);
		menus[2].addSeparator();
		menus[2].add(view_cross);
		menus[2].addSeparator();
		// The Change View submenu comes from the inherited view manager instead of being built
		// here.
		JMenu chng_view = view_manager.getViewMenu("Change View");
		chng_view.setMnemonic(KeyEvent.VK_C);
		menus[2].add(chng_view);
		
		//Selection Menu
		menus[3] = new EMenu("Selection",'S',this,this);		
		menus[3].addItem("Select Criteria",KeyEvent.VK_L,0,false,false);
		menus[3].addItem("Clear Selection",KeyEvent.VK_C,0,false,false);
		menus[3].addSeparator();
		
		// sel_item is an inherited field, so the superclass can read the auto-clear setting; it
		// starts checked.
		sel_item = new JCheckBoxMenuItem("Auto Clear Selection Criteria");
		sel_item.setMnemonic(KeyEvent.VK_A);
		sel_item.addActionListener(this);
		sel_item.setSelected(true);
		menus[3].add(sel_item);
		
		return menus;	
	}
	
	protected EMenuItem[] getPopupMenu()
	{
		// The popup labels match the Edit and View menu command strings, so a popup choice takes
		// the same branches of actionPerformed as the menu item.
		popup_items = new EMenuItem[4];
		popup_items[0] = new EMenuItem("Edit Comment");
		popup_items[0].addActionListener(this);	
		popup_items[1] = new EMenuItem("Append");
		popup_items[1].addActionListener(this);		
		popup_items[2] = new EMenuItem("View Cross-References");
		popup_items[2].addActionListener(this);	
		popup_items[3] = new EMenuItem("Edit Cross-References");
		popup_items[3].addActionListener(this);
		return popup_items;
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if(cmd.equals("New Log Entry"))
		{
			newEntry();
		}
		else if(cmd.equals("Edit Comment"))
		{
			editComment();
		}
		else if(cmd.equals("Append"))
		{
			append();
		}
	
		// This runs for every command, including the three handled above, so the inherited handler
		// sees them too.
		super.actionPerformed(ev); //pass in to handle any selection	
	}
	
	private void newEntry()
	{
		// Unlike editComment and append, no tracker number is set at position 2.
		EDynArray args = new EDynArray("SYSTEM");
		editLog(args);
		loadData();
	}
	
	private void editComment()
	{
		EDynArray args = new EDynArray("SYSTEM");
		// Position 2 carries the selected row's tracker number, or an empty string when no row is
		// selected.
		args.set(2,getRowTrackerNo());
		editLog(args);
		loadData();
	}
	
	private void append()
	{
		EDynArray args = new EDynArray("SYSTEM");
		args.set(2,getRowTrackerNo());
		// Setting position 6 to A is the only difference from editComment.
		args.set(6,"A");
		editLog(args);
		loadData();
	}
	
	private void editLog(EDynArray subArg)
	{		
		SystemLogEntry s_log = new SystemLogEntry(subArg);
		// The dialog gets true as its last argument, and the table is reloaded after it returns.
		EclipseWindowController.showDialog(this,s_log,true);
		loadData();
	}
	
	public void mouseClicked(MouseEvent e)
	{
		// Only double-clicks act here; single clicks are ignored.
		if(e.getClickCount() == 2)
		{		
			editComment();
		}
	}
	
    private String getRowTrackerNo()
    {
   	 	String trackerNo = "";
   	 
   	 	int row = datatable.getSelectedRow();
   	 	if(row >= 0) //allow for no selection
   	 	{
   	 		// The ID in column 3 is cut after its last dot, so SYSTEM.42 gives 42. An ID with no
   	 		// dot comes back whole, because lastIndexOf gives -1 and the substring then starts at
   	 		// 0.
   	 		String trackerId = datatable.getIDValueAt(row,3);	
   	 		trackerNo = trackerId.substring(trackerId.lastIndexOf('.')+1);
   	 	}
   	 
   	 	return trackerNo;
    }
    
	public String getKey()
	{
		// This key matches the SYSTEM argument passed to each log entry dialog.
		return "SYSTEM";
	}
}
