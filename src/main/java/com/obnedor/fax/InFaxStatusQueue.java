package com.obnedor.fax;

import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * A window for displaying the incoming fax queue.
 */
public class InFaxStatusQueue 	
	extends FaxStatusQueue 		
	implements ActionListener
{
	public InFaxStatusQueue ()
	{
		super ("Incoming Fax Status Queue");
	}
	
	//---------------Overridden Methods-----------------//
	/**
	 * Initializes the contents of the pane.
	 */
	public void initContent()
	{
		// The table goes in the center so that it takes all the space the frame has.
		setLayout (new BorderLayout());
		
		faxTable = getFaxTable();
		add (faxTable.getScrollContainer(), BorderLayout.CENTER);		
	}
	
	/**
	 * Loads the fax data when the frame is opened.
	 */
	public void frameOpened (EclipseFrameEvent evt)
	{
		// This loads the data once when the frame opens. This class never calls startTimer, so
		// there are no periodic refreshes here.
		setFaxData();
	}
	
	/**
	 * Creates the menus to be displayed in the EclipseFrame
	 * 
	 * @return a Component[] of menus to be added to the frame
	 */
	public Component[] getExternalMenus ()
	{
		// The array length must match the menus filled in below. An unfilled slot would be
		// returned as null.
		EMenu menuBar[] = new EMenu [3];
		
		menuBar[0] = new EMenu ("File", 'F');		
		menuBar[0].setParentPane(this);					
		menuBar[0].addSeparator();
		// The 120/120 codes are passed as is. Only the "Fax" label matters for dispatch in
		// actionPerformed.
		menuBar[0].addItem("Fax", 120, 120, this);
		menuBar[0].addSeparator();
		menuBar[0].addExitItem(this);
		
		menuBar[1] = new EMenu ("Edit", 'E');
		menuBar[1].addItem ("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
		menuBar[1].addSeparator();
		menuBar[1].addItem ("Make Doc", KeyEvent.VK_C, KeyEvent.VK_C, this);
		menuBar[1].addItem ("Make Logo", KeyEvent.VK_L, KeyEvent.VK_L, this);
		menuBar[1].addItem ("Make Sig", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menuBar[1].addSeparator();
		menuBar[1].addItem ("Manage Append Docs", KeyEvent.VK_M, KeyEvent.VK_M, this);
		menuBar[1].addItem ("Manage Logos", 111, 111, this);
		
		menuBar[2] = new EMenu ("View", 'V');
		menuBar[2].setParentPane (this);
		menuBar[2].addItem ("Change Type", KeyEvent.VK_T, KeyEvent.VK_T, this);
		menuBar[2].addSeparator();		
		menuBar [2].addItem ("Outgoing Fax Queue", KeyEvent.VK_Q, KeyEvent.VK_Q, this);
		menuBar [2].addSeparator();		
		menuBar[2].addItem ("TimeZone", KeyEvent.VK_Z, KeyEvent.VK_Z, this);		

		return menuBar;
	}
	
	/** 
	 * This method is responsible for dealing with Frame menu events.
	 * 
	 * @param   evt     event
	 */
	public void actionPerformed (ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		
		// Dispatch compares the command text with the item labels in getExternalMenus, so renaming
		// a label means changing the string here too.
		if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("Fax"))
		{
			viewFaxMemo();
		}
		else if (cmd.equals("Delete"))
		{
			// TODO: Implement
		}
		else if (cmd.equals("Make Doc"))
		{
			// TODO: Implement
		}
		else if (cmd.equals("Make Logo"))
		{
			// TODO: Implement
		}
		else if (cmd.equals("Make Sig"))
		{
			// TODO: Implement
		}
		else if (cmd.equals("Manage Append Docs"))
		{
			// TODO: Implement
		}
		else if (cmd.equals("Manage Logos"))
		{
			// TODO: Implement
		}
		else if (cmd.equals("Change Type"))
		{
			// TODO: Implement
		}		
		else if (cmd.equals("Outgoing Fax Queue"))
		{
			viewOutgoingFaxQueue();
		}
		else if (cmd.equals("TimeZone"))
		{
			// TODO: Implement
		}
	}
	
	//---------------Private methods-----------------//
	/**
	 * Set up the table for displaying the incoming fax queue.
	 * 
	 * @return		table to display
	 */
	private EclipseTable getFaxTable()
	{
		EclipseTableColumn[] columns = createTableColumns();
		// Columns come from createTableColumns. The flags are passed as is.
		EclipseTable table = new EclipseTable (columns, false, true); 
			
		return table;
	}
	
	/**
	 * Create the columns that will appear in the table.
	 * 
	 * @return	Array of data columns
	 */
	private EclipseTableColumn[] createTableColumns()
	{		
		// Eight column headers follow, and every slot up to colCount must be filled.
		int colCount = 8;
		EclipseTableColumn[] cols = new EclipseTableColumn[colCount];
		
		cols[0] = TableColumnFactory.createReadOnlyColumn ("Date", false);
		cols[1] = TableColumnFactory.createReadOnlyColumn ("Time", false);
		cols[2] = TableColumnFactory.createReadOnlyColumn ("Page/Line", false);	
		cols[3] = TableColumnFactory.createReadOnlyColumn ("Response", false);			
		cols[4] = TableColumnFactory.createReadOnlyColumn ("Type", false);			
		cols[5] = TableColumnFactory.createReadOnlyColumn ("File Name", false);
		cols[6] = TableColumnFactory.createReadOnlyColumn ("Sender Info", false);
		cols[7] = TableColumnFactory.createReadOnlyColumn ("IT", false);
				
		return cols;
	}

	/** Opens up the outgoing fax queue. */
	private void viewOutgoingFaxQueue ()
	{
		// This opens a separate window. The current queue window stays open.
		EclipseWindowController.createWindow(this, new OutFaxStatusQueue());
	}
	
	protected void setFaxData()
	{
		// TODO: Implement.
	}
	
	private static final long serialVersionUID = 6309309425758885192L;
	
}
