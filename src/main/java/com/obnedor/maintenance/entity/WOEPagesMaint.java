/*
 * Lets a user view or edit, for one customer, which HTML file each web order entry page uses, and
 * save that mapping. Page names come from the single WOE.PAGES control record and the customer's
 * choices from the WOE.PAGES record keyed by customer ID. When the frame opens, display merges the
 * two into a two-column table, and inputValueChanged writes each edit back into custom_pages.
 * Edits set changed_flag, which Save and windowCloseAllowed check before writeRecord runs.
 * initContent must run before frameOpened, because it creates the table that display fills.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class WOEPagesMaint extends ContentPane 
		implements ActionListener, TableInputChangeListener
{
	
	
	private EclipseTable table;
	private String cus_id;
	private String cus_name;
	/**
	 * Control record whose field 1 lists every page name, one per value.
	 */
	private EDynArray pages;
	/**
	 * Customer record kept in step with the table: field 1 holds page names, and field 2 holds, at
	 * the same value position, the HTML reference chosen for that page.
	 */
	private EDynArray custom_pages;
	/**
	 * When true, the table is disabled on open and the status bar shows View Only.
	 */
	private boolean view_only;
	
	
	public WOEPagesMaint(String id, String name, boolean vonly)
	{
		super();
		view_only = vonly;
		cus_id = id;
		cus_name = name;
	}
	
	
	/*------------------------------------------------------------------------
	* METHOD: initContent
	*
	* PURPOSE: Build the screen layout.
	*
	* IN: n/a
	*
	*------------------------------------------------------------------------*/
	public void initContent()
	{
		this.setLayout(new BorderLayout());

		// customer info panel
        JTextField name_field = new JTextField(cus_name, 50);
		name_field.setEditable(false);
		
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc =  Tools.createConstraints();
		p.add(new JLabel("Customer Name  "), gc);
		gc.gridx = 1;
		gc.weightx = 1;
		p.add(name_field, gc);
		gc.gridx = 0;
		gc.weightx = 1;
		gc.gridy = 1;
		p.add(new JSeparator(SwingConstants.HORIZONTAL));
		add(p, BorderLayout.NORTH);
		
		// The table must exist before its scroll container is added; display fills it later, from
		// frameOpened.
		createTable();
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(view_only), BorderLayout.SOUTH);
	}
    
    
    /**
     * Return dialog return value.
     */
    public String getReturnValue()
    {
        // Always empty; this screen hands nothing back to its caller.
        return "";
    }
    
    
    
	public String getTitle()
	{
		return "Custom Web Order Entry Maintenance - " + cus_name;
	}
	

    
    /**
     * Override so menus integrate with system menu bar.
     */
    public boolean hasExternalMenus()
    {
        return true;
    }
    
    
    
    /**
     * Create external menus
     */
    public Component[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
		// Both items report back to actionPerformed through this listener.
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
		menus[0].addItem("Exit", 'x', 0, this);

        return menus;
    }
	
	
	
	/**
	 * Return pages data.
	 */
	private EDynArray getPages()
	{
		// there is only one record for this file...
		EDynArray temp = Tools.readControlRecord("WOE.PAGES");
		if ( temp == null )
		{
			// A missing control record gives a placeholder instead of null, so display can still
			// run.
			temp = new EDynArray(" ");
		}
		return temp;
	}
	
	
	/**
	 * Return this customer's custom pages data.
	 */
	private EDynArray getCustomPages()
	{
		EDynArray temp = Tools.readRecord("WOE.PAGES", cus_id);
		if ( temp == null )
		{
			// A customer with no record starts empty; display then appends every page name to it.
			temp = new EDynArray("");
		}
		return temp;
	}
	
	
	/**
	 * Create page table.
	 */
	private void createTable()
	{
		EclipseTableColumn[] col = new EclipseTableColumn[2];
		col[0] = TableColumnFactory.createReadOnlyColumn("Description", true, 25);
		// Only the second column takes input, and entries are validated through WEB.FORMS.
		col[1] = TableColumnFactory.createInputTableColumn("      HTML       ", new Validation("WEB.FORMS", "MCU"), 25, true, false, true);
		table = new EclipseTable(col, false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setVisibleRowCount(10);
		
		table.addTableInputChangeListener(this);
	}
	
	
	/**
	 * Display data.
	 */
	public void display()
	{
		pages = getPages();
		custom_pages = getCustomPages();
		String display_data = "";
		// Field 1 values are delimited by char 253, so count is the number of pages; each table
		// row is one attribute ended by char 254, holding the page name and its HTML reference as
		// two values.
		int count = Tools.dcount(pages.get(1), (char) 253);
		for ( int i=0; i<count; i++ )
		{
			// append the name
			display_data += pages.get(1, i+1).toString() + (char) 253;
			// now append the HTML file reference
			int pos = Tools.locate(pages.get(1, i+1), custom_pages, 1, 0);
			// Example: pages field 1 is Home Page and Catalog, and custom_pages has only Catalog
			// with cat.html. Home Page is not found, so it is appended and its row gets an empty
			// reference. Catalog is found at 1, so its row gets cat.html.
			if ( pos > 0 )
				display_data += custom_pages.get(2, pos).toString() + (char) 254;
			else
			{
				// Pages the customer has no entry for are appended to field 1 so that
				// inputValueChanged can locate them later; their field 2 value stays empty until
				// edited.
				custom_pages.insert(1, -1, pages.get(1, i+1));
				display_data += (char) 254;
			}
		}

		table.setData(new EDynArray(display_data));
	}
	
	
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int row = e.getRow();
		int col = e.getColumn();
		
		// Any edit marks the screen dirty, even one that is corrected below.
		changed_flag = true;

		// the home page must be an http:// address
		if ( (table.getIDValueAt(row, 0).equals("Home Page")) &&
		 (!table.getIDValueAt(row, col).toUpperCase().startsWith("HTTP://")) )
		{
			EclipseOptionPane.showErrorMessage("MaintEnt WOEPgsMaint 1", this, "Home page must begin with http://");
			// The cell is reset to the prefix and reopened for editing so the user can finish the
			// address.
			table.setValueAtAbsolute("http://", row, col);
			table.editCellAt(row, col);
		}
		// update the data
		int pos = Tools.locate(table.getIDValueAt(row, 0), custom_pages, 1, 0);
		custom_pages.set(2, pos, table.getIDValueAt(row, col));
	}
	
	
	
    public void saveData()
	{
		Tools.writeRecord("WOE.PAGES", cus_id, custom_pages);
	}
	
	
	
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		
		// A Save with no changes does nothing; after a write the flag is cleared so closing does
		// not prompt again.
		if ( cmd.equals("Save") && changed_flag )
		{
			saveData();
			changed_flag = false;
		}

		if ( cmd.equals("Exit") )
		{
			closeWindow();
		}
	}
	
	
	
	public void frameOpened(EclipseFrameEvent e)
	{
		// Data is loaded when the frame opens rather than in initContent; view-only mode disables
		// the table after it is filled.
		display();
		if ( view_only ) table.setEnabled(false);
	}
	
	
	
	protected EclipseStatusBar createStatusBar(boolean view_only)
	{
	    EclipseStatusBar status_bar = new EclipseStatusBar();

		JLabel vonly_label = new JLabel("");
		vonly_label.setForeground(Color.red);
		if ( view_only ) vonly_label.setText("View Only");
	
		JLabel en_id = new JLabel("");
		if ( cus_id != null )	     
			en_id.setText("Customer : " + cus_id);

		status_bar.add("", en_id,20,1.0);
		status_bar.add("", vonly_label,10);
		return status_bar;
	}
	
	
	
	/**
	 * Save warning
	 */
    public boolean windowCloseAllowed()
    {
		if ( changed_flag )
		{
			// Yes saves and allows the close, No allows it without saving, and any other answer
			// keeps the window open.
			int i = EclipseOptionPane.showSaveDialog(this);

			if ( i == EclipseOptionPane.YES_OPTION )
			{
				saveData();
				changed_flag = false;
				return true;
			}
			else if ( i == EclipseOptionPane.NO_OPTION )
				return true;
			else return false;
		}
		else
			return true;
    }
    
	

	/**
	 * Change indicator.
	 */
	private boolean changed_flag = false;



}
