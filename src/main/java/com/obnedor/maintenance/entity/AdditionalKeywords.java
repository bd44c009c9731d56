package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Maintenance of the additional keywords of a customer or vendor.
 */
public class AdditionalKeywords extends ContentPane 
	implements ActionListener, TableInputChangeListener, TableModelListener
	{

	/**
	 * Construct the window
	 * @param id the id of the customer
	 * @param name the name of the customer
	 * @param data the data that should be placed in the table
	 * @param view the view only flag
	 * @param vendor_mode whether the id belongs to a vendor
	 */
	public AdditionalKeywords(String id, String name, String data,boolean view,boolean vendor_mode)
		{
		this.data = data;
		cust_id = id;
		cust_name = name;
		setViewOnly(view);
		this.vendor_mode = vendor_mode;
		}

	public AdditionalKeywords(String id, String name, String data,boolean view)
		{
		this(id,name,data,view,false);
		}
		
	public String getTitle()
		{
		return "Additional Keywords - " + cust_name;
		}

	/**
	 * Initialize
	 */
	public void initContent()
		{
		EclipseTableColumn[] col = new EclipseTableColumn[1];
		col[0] = TableColumnFactory.createInputTableColumn(null,null,38,true,false,true,40);
		table = new EclipseTable(col,true,false);
		table.setHelpID("additionalTable");
		table.setTableHeader(null);
		// set the initial data so that a row will show
		table.setData(new EDynArray(" \u00fe \u00fe "));
		table.setVisibleRowCount(10);
		table.setEnterToTabMap();
		table.addTableInputChangeListener(this);
		table.getModel().addTableModelListener(this);
		addViewOnlyComponent(table);
		setLayout(new BorderLayout());
		add(table.getScrollContainer(),BorderLayout.CENTER);
		add(createStatusBar(),BorderLayout.SOUTH);
		}
		
	public boolean hasExternalMenus()
		{
		return true;
		}
	
	public Component[] getExternalMenus()
		{
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File",'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save",115,115,this,true,false);
		menus[0].addExitItem( this );
		return menus;
		}
		
	public void actionPerformed(ActionEvent e)
		{
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Save") && changed)
			save();
		}
		 
	public void tableChanged(TableModelEvent e) 
		{
	    int type = e.getType();
		if ( type == TableModelEvent.DELETE )	
			{
	    	changed = true;
			// 100 rows is the maximum. Deleting a row brings the count back under the limit, so
			// adding rows is allowed again.
			if ( table.getRowCount() < 100 )
	    		table.setNewDeleleteOk( true );
			}
		else if ( type == TableModelEvent.INSERT )        // adding a row to the model
    		{
	    	// Turns off adding once the table reaches 100 rows (the count holds the blank entry row).
	    	if( table.getRowCount() > 100 )
	        	table.setNewOk( false );
    		}
		}
	
	/**
	 * Collect the table rows into the data string.
	 */
	public void save()
		{
		data = "";
		// the table's blank entry row is left out (a table loaded full, at 100 rows, has none)
		int rows = table.getRowCount();
		if ( rows > 0 && table.getIDValueAt( rows - 1, 0 ).equals( "" ) )
			rows--;
		for ( int i = 0; i < rows; i++ )
			{
			data += table.getIDValueAt( i, 0 ) + "\u00fd";
			}
		// trim off last delimiter
		if ( ! data.equals( "" ) )
			{
			data = data.substring( 0, data.length() - 1 );
			}
		
		ret_val = UPDATE;	
		changed = false;
		}
	
	public void inputValueChanged(TableInputChangeEvent e)
		{
		changed = true;
		if ( table.getRowCount() >= 100 )
			table.setNewOk( false );
		else
			table.setNewOk( true );
		}
		
	public EclipseStatusBar createStatusBar()
		{
		EclipseStatusBar bar = new EclipseStatusBar();
		ELabel el = new ELabel("cust_lbl","Customer : " + cust_id);
		if(vendor_mode)
		{
			el.setText("Vendor : " + cust_id);
		}
		bar.add("",el,0.5);
		bar.add("",getViewOnlyLabel(),0.5);
		return bar;
		}
		
	public void frameOpened(EclipseFrameEvent e) 
		{
		// Loads the data here and not in initContent, then caps it at 100 rows. Rows past the
		// limit are removed and are lost at the next save.
		table.setData(new EDynArray(Tools.raise(data)));
		if ( table.getRowCount() > 100 )
			{
			// keep only the first 100 rows
			while ( table.getRowCount() > 100 )
				table.deleteRow( 100 );
			table.setNewOk(false);
			}
		// Resets the flag because loading and trimming rows fire model events that set it.
		changed = false;
		}
	
	public String getReturnValue() 
		{
		return ret_val;
		}
	/**
	 * Return the data string.
	 * @return the data string
	 */
	public String getData()
		{
		return data;
		}

	public boolean windowCloseAllowed()
		{
		if (changed)
			{
			int op = EclipseOptionPane.showSaveDialog(this);
			// 6 saves, 1 closes without saving, and any other answer cancels the close.
			if (op == EclipseOptionPane.YES_OPTION)
				{
				save();
				ret_val = UPDATE;
				}
			else if (op != EclipseOptionPane.NO_OPTION)
				return false;
			}
		return true;
		}
		
	private EclipseTable table;
	private boolean changed = false;
	private String data, cust_id, cust_name;
	/**
	 * CLOSED is returned until a save happens. These constants are public and not final, so
	 * outside code can reassign them.
	 */
	private String ret_val = CLOSED;
	public static String UPDATE = "update";
	public static String CLOSED = "closed";
    private boolean vendor_mode;
	}
