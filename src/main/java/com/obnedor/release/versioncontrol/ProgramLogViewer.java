/*
 * Shows the change-log entries for one program in one file in a four-column read-only table, and
 * lets the user edit an entry's comment. showDialog stores the program and file names and opens
 * the pane, and frameOpened then loads rows through initData in a background job. Each row keeps
 * its LGN key as additional table data. The Edit Comment popup item and menu item both reach
 * editComment through actionPerformed. editComment sends the new tracker ID and comment for that
 * key and writes the returned values back into the row. windowCloseAllowed clears the names,
 * labels and table before the pane closes.
 */
package com.obnedor.release.versioncontrol;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ThreadManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class ProgramLogViewer extends ContentPane 
{

	/**
	 * Rows are filled by initData and carry an "LGN" key per row that editComment reads back.
	 */
	private EclipseTable table;
	/**
	 * Set by showDialog and reset to "" on close; initData loads nothing while either is empty.
	 */
	private String pgm, file;
	private JLabel pgm_label, file_label;
	
	/**
	 * Created on the first edit and reused for later edits.
	 */
	private PgmTrackerInfoDialog tracker_info;
		
	public ProgramLogViewer ()
	{
		super ("Program Change Log");		
	}
	
	public void initContent ()
	{
		
		EclipseTableColumn[]	cols;
			
		cols = new EclipseTableColumn [4];
		cols[0] = TableColumnFactory.createReadOnlyColumn ("User ID", false, 10);
		cols[1] = TableColumnFactory.createReadOnlyColumn ("Date", false, 10);
		cols[2] = TableColumnFactory.createReadOnlyColumn ("Time", false, 10);
		cols[3] = TableColumnFactory.createReadOnlyColumn ("Comment", true, 40);
	
		table = new EclipseTable (cols, false, false, false);
		table.setVisibleRowCount (15);
		EMenuItem[] popup_items = new EMenuItem[1];
		popup_items[0] = new EMenuItem ("Edit Comment");
		// actionPerformed handles this item by matching the command "Edit Comment", the same one
		// the File menu item sends.
		popup_items[0].addActionListener (this);
		table.setPopupMenuItems (popup_items);

		setLayout (new BorderLayout (0, 5));
		add (table.getScrollContainer (), BorderLayout.CENTER);
		add (createStatusBar (), BorderLayout.SOUTH);
		
	}
	
    /**
     * The names must be stored before the dialog opens, because frameOpened runs initData, which
     * reads them.
     */
    public void showDialog (ContentPane parent, String pgm_name, String file_name)
    {
    	pgm  = pgm_name;
    	file = file_name;
    	EclipseWindowController.showDialog (parent, this, true);
    }
    	

	public boolean hasExternalMenus ()
	{
		return true;
	}
	
	public Component[] getExternalMenus ()
	{
		
		EMenu[] result = new EMenu[1];
		result[0] = new EMenu ("File", 'F');
		result[0].addItem ("Edit Comment", KeyEvent.VK_C, 0, this);
		result[0].addSeparator ();
		result[0].addItem ("Exit", KeyEvent.VK_F9, 0, this);
		return result;
		
	}
	
	public void frameOpened (EclipseFrameEvent e)
	{
		initData ();
	}
	
	/**
	 * Clears every piece of per-program state so a reused viewer shows nothing from the last
	 * program, and always allows the close.
	 */
	public boolean windowCloseAllowed ()
	{
		pgm  = "";
		file = "";
		pgm_label.setText ("");
		file_label.setText ("");
		table.clearTable ();
		return true;
	}
	
	/**
	 * The labels are created here during initContent, so they exist before initData's job sets
	 * their text.
	 */
	private EclipseStatusBar createStatusBar ()
	{
		
		pgm_label = new JLabel ();
		file_label = new JLabel ();
		
		EclipseStatusBar result = new EclipseStatusBar ();
		result.add ("File:    ", file_label, 10, 0);
		result.add ("Program:    ", pgm_label, 25, 1);
		return result;
		
	}

	private void initData ()
	{
		
		if (pgm.equals ("") || file.equals ("")) return;
	
		setTitle ("Program Log Viewer - " + pgm);
		
		Runnable r = new Runnable ()
		{
			public void run ()
			{
				try
				{
					// Arguments 0 and 1 carry the file and program in; 2 returns the row data and
					// 3 returns the matching LGN keys.
					EclipseSubroutine subr = new EclipseSubroutine ("JAVA.PGM.LOG.VIEWER.INIT", 4);
					subr.setArg (0, file);
					subr.setArg (1, pgm);
					subr.call ();
					pgm_label.setText (pgm);
					file_label.setText (file);
					EDynArray data = new EDynArray (subr.getArg (2));
					EDynArray lgns = new EDynArray (subr.getArg (3));
					// The keys are stored as additional data named "LGN", which editComment looks
					// up by row.
					table.setData (data, true, "LGN", lgns);
				}
				catch (Exception e)
				{
					e.printStackTrace ();
				}
				finally
				{
					// Runs whether the call succeeds or throws, so the pane never stays busy.
					setBusy (false);
				}
			}
		};
		setBusy (true);
		ThreadManager.startJob ("ProgramLogViewer.initData()", r);
		
	}
		
	private void editComment (final int row)
	{
		
		Runnable r = new Runnable ()
		{
			public void run ()
			{
				if (tracker_info == null) tracker_info = new PgmTrackerInfoDialog ();
		
				// The LGN key identifies which log line the update subroutine changes.
				String lgn = table.getAdditionalData ("LGN", row).toString ();
		
				int ret = tracker_info.showDialog (ProgramLogViewer.this, file, pgm, lgn, null, false, 
						false, false);
				 
				// Only a return of 0 saves; any other result leaves the row unchanged.
				if (ret == 0) 
				{
					try
					{
						String upd_value = tracker_info.getTrackerID () + "\u00fe" + 
						tracker_info.getComment ();
						EclipseSubroutine subr = new EclipseSubroutine ("JAVA.PGM.LOG.VWR.UPD.LN", 6);
						subr.setArg (0, file);
						subr.setArg (1, pgm);
						subr.setArg (2, lgn);
						subr.setArg (3, "EDIT.CMT");
						subr.setArg (4, upd_value);
						subr.call ();
						// The result is either the text "&ERROR&" or a dynamic array whose fields
						// 1 to 4 refill the row.
						EDynArray result = new EDynArray (subr.getArg (5));
						if (result.equals ("&ERROR&")) 
							EclipseOptionPane.showErrorMessage ("editComment", ProgramLogViewer.this,
								"There was an error reading the PGM.LOG entry");
						else
						{
							// Column col takes field col + 1, so field 4 goes to the Comment
							// column.
							for (int col = 0; col < 4; col++) 
								table.setIDValueAt (result.get (col + 1), row, col, false);
						}
					}
					catch (Exception e)
					{
						LOGGER.error ("Failed to complete call to subroutine JAVA.PGM.LOG.VWR.UPD.LN.", e);	
						EclipseOptionPane.showErrorMessage ("editComment", ProgramLogViewer.this,
							"The comment could not be saved");
						
					}
				}
				// Reached after a save, a caught failure or a declined dialog.
				setBusy (false);
			}
			
		};
		setBusy (true);
		ThreadManager.startJob ("ThreadManager.editComment()", r);
	
	}
			
	public void actionPerformed (ActionEvent e)
	{
		
		String cmd = e.getActionCommand ();
		if (cmd.equals ("Edit Comment")) 
		{
			int row = table.getSelectedRow ();
			// getSelectedRow gives a negative row when nothing is selected, which shows the error
			// instead.
			if (row >= 0) editComment (row);
			else EclipseOptionPane.showErrorMessage ("actionPerformed", this,
					"You must first select a row to edit");
		}
		else if (cmd.equals ("Exit")) closeWindow ();
		
	}
	
	private static final Logger LOGGER = Logger.getLogger (ProgramLogViewer.class);

}
