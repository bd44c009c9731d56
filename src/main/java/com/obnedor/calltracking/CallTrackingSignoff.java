/*
 * Lets a user record department sign-offs for one project stage of a tracking log and writes them
 * back to the PROJ.HOURS record. frameOpened calls display, which reads the stage and department
 * control records and the project record, then fills one table row per department with that
 * stage's stored user and date. Entering a user, or pressing Sign Off, stamps today's date on the
 * row. Closing through windowCloseAllowed runs save, which compares the table with the loaded
 * users and dates, writes any change back and logs an approval when the last row is newly signed.
 * If display fails, users and dates stay null, and save then does nothing.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JPanel;

/**
 * Department sign off window for a call tracker.
 */
public class CallTrackingSignoff extends ContentPane
	implements TableInputChangeListener, InputChangeListener
{
	/**
	 * Default constructor
	 * @param log TrackingLog associated with this dialog
	 */
	public CallTrackingSignoff(TrackingLog log)
	{
		this.log = log;
	}
	
	@Override
	public void initContent ()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Department", false, 15);
		cols[0].setCellRenderer( new EclipseButtonRenderer(2) );
		cols[1] = TableColumnFactory.createInputTableColumn("User", new Validation(
			"S:VERF.USER.ID,*JOBQ*", "MCU"), -1, true, false, true, 12);
		cols[2] = TableColumnFactory.createDateColumn("Date", true, 12);
		table = new EclipseTable(cols, false, true, false, false)
		{
			// Deleting a row only clears its user and date
			public void deleteRow(int row) 
			{
				// The row is kept so the row count keeps matching the department count, which save
				// relies on to map row i to value i+1.
				table.setValueAtAbsolute("", row, 1, false);
				table.setValueAtAbsolute("", row, 2, false);
			}
		};
		table.setGraphEnabled(false);
		table.setSearchTableEnabled(false);
		table.setSaveEnabled(false);
		table.setVisibleRowCount(5);
		table.addTableInputChangeListener(this);
		stage_field = new InputField("", new DataValidation( ",Design" ), -1, false);
		stage_field.setPreferredWidth(20);
		stage_field.addInputChangeListener(this);
		stage_field.setValue("Design");
		InputPanel p = new InputPanel();
		p.add("Stage", stage_field);
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		JPanel bp = new JPanel( new FlowLayout(FlowLayout.CENTER) );
		bp.add( new EButton("", "Sign Off", 'S', this) );
		bp.add( new EButton("", "OK", 'O', this) );
		bp.add( new EButton("", "Cancel", 'C', this) );
		add(bp, BorderLayout.SOUTH);
		setTitle("Call Tracking Sign Off - "+log.getID());
		table.setEditabilityVerifier(	
			new EditabilityVerifier()
			{
				public boolean verifyEditability(int row, int col)
				{
					// A date can be edited only after a user is entered on the same row; the
					// department and user columns are not restricted here.
					if (col == 2 && ( 
						table.getIDValueAt(row, 1).equals( "" ) 
						) )
					{
						return false;
					}
					return true;
				}
			} );
	}
	
	/**
	 * Fills the dialog with information. This method should be called prior 
	 * to displaying the dialog, and after calling initContent();
	 */
	public void display()
	{
		EDynArray stages = Tools.readControlRecord("VALID.PROJ.STAGES");
		if (stages == null)
			stages = new EDynArray();
		EDynArray depts = Tools.readControlRecord("VALID.TRACKER.DEPTS");
		if (depts == null)
			depts = new EDynArray();
		// A missing project record starts empty, so the first save creates it.
		proj_rec = Tools.readRecord("PROJ.HOURS", log.getID());
		if (proj_rec == null)
			proj_rec = new EDynArray();
		String stage = stage_field.getID();
		// The stage's position in the stage list selects which value of fields 3 and 4 holds its
		// sign-offs; for example, with stages Analysis and Design, "Design" gives 2. Below 1 means
		// not found, and users and dates are then never set.
		int pos = Tools.locate(stage, stages, 1, 0);
		if (pos < 1)
		{
			EclipseOptionPane.showErrorMessage("display", this, "Invalid stage : "+stage);
			return;
		}
		stage_pos = pos;
		int ct = depts.dcount(1);
		// Only the selected stage's value of field 3 (users) and field 4 (dates) is taken, so
		// toString(1, i) below reads department i's entry.
		users = proj_rec.raise( 3, pos, 1);
		dates = proj_rec.raise( 4, pos, 1);
		// Rows pair by position: department i is shown with the i-th user and the i-th date of
		// this stage.
		for (int i=1; i<=ct; i++)
		{
			table.addRow( 
				new EDynArray( 
					depts.toString(1, i) + "\u00fd" +
					users.toString(1, i) + "\u00fd" +
					dates.toString(1, i)
				) 
			);
		}
	}
	
	/**
	 * Saves the sign offs to the project record and logs a new approval.
	 */
	protected void save()
	{
		// Null when display failed or the stage was invalid; writing then would overwrite the
		// record with an unloaded table.
		if (users == null || dates == null)
			return;
		EDynArray new_users = new EDynArray();
		EDynArray new_dates = new EDynArray();
		// Table rows count from 0 and dynamic array values from 1, hence i+1.
		for (int i=0; i<table.getRowCount(); i++)
		{
			new_users.set( 1, i+1, table.getIDValueAt(i, 1) );
			new_dates.set( 1, i+1, table.getIDValueAt(i, 2) );
		}
		// Unchanged sign-offs mean no write and no log entry.
		if ( new_users.equals(users) && new_dates.equals(dates) )
			return;
		// An approval is logged only when the last department's row has both a user and a date.
		if ( !new_users.get(1, new_users.dcount(1)).toString().equals("") && 
			 !new_dates.get(1, new_dates.dcount(1)).toString().equals("")
			)
		{
			boolean user_chg = !users.toString(1, table.getRowCount()).equals
				( new_users.toString(1, table.getRowCount() ) );
			boolean date_chg = !dates.toString(1, table.getRowCount()).equals
				( new_dates.toString(1, table.getRowCount() ) );
			if (user_chg || date_chg)
			{
				EDynArray date_time = ToolsDateTime.getHostDateTime();
				// The logged user and date come from the last row, not from the session.
				String user = table.getIDValueAt(table.getRowCount() - 1, 1);
				String date = table.getIDValueAt(table.getRowCount() - 1, 2);
				log.addAppend(
					user, "I", 
					"Approved for Coding by " + user + " on " 		
					+ ToolsDateTime.convertEclipseDate(date), 
					date, 
					date_time.toString(2));
					// This is the only place ret_val becomes OK, so the caller sees CANCEL unless
					// an approval was logged.
					ret_val = OK;
			}
		}
		// The new values replace only the current stage's column of fields 3 and 4.
		proj_rec.set( 3, stage_pos, new_users.lower(1).toString() );
		proj_rec.set( 4, stage_pos, new_dates.lower(1).toString() );
		// The record is written on any change, even when no approval was logged.
		Tools.writeRecord("PROJ.HOURS", log.getID(), proj_rec);		
	}
	
	@Override
	public String getReturnValue()
	{
		return ret_val;
	}
	
	/**
	 *  
	 * {@inheritDoc}
	 * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(com.obnedor.table.TableInputChangeEvent)
	 */
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int col = e.getColumn();
		int row = e.getRow();
		// Filling the user column fills the date column next to it with today's date, converted to
		// the host date format.
		if (col == 1 && Tools.uniBoolean( e.getNewID() ))
		{
			table.setValueAtAbsolute
				( ToolsDateTime.convertDateJavaToEclipse(new Date()), row, col+1, false);
		}
	}


	/**
	 *  
	 * {@inheritDoc}
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
	}

	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		// Any failure in display is logged, and nulling users and dates keeps save from writing a
		// partial table on close.
		try
		{
			display();
		}
		catch (Exception ex)
		{
			LOGGER.error("Failed to display the CallTrackingSignOf data." , ex);
			users = null;
			dates = null;
		}
	}

	
	/**
	 *  
	 * {@inheritDoc}
	 * @see com.obnedor.ContentPane#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// Sign Off only edits the table; nothing is stored until the window closes.
		if(cmd.equals("Sign Off"))
			doSignOff();
		else if(cmd.equals("OK"))
			closeWindow();
		else if(cmd.equals("Cancel"))
			closeWindow(false);
	}

	/**
	 * Signs off on the selected step.
	 */
	private void doSignOff()
	{
		int row = table.getSelectedRow();
		// With no row selected there is nothing to sign.
		if (row < 0)
			return;
		table.setValueAtAbsolute(EclipseSession.getUserID(), row, 1, false);
		table.setValueAtAbsolute(ToolsDateTime.convertDateJavaToEclipse(new Date()), row, 2, false);
	}

	/** This window is always closable from here **/
	public boolean windowCloseAllowed ()
	{
		// OK and the window's close button close through this check and save the sign-offs;
		// Cancel closes without it, so nothing is saved.
		save();
		return true;
	}

	private EclipseTable table;
	private InputField stage_field;
	private TrackingLog log;
	/**
	 * users and dates hold the stage's values as loaded, so save can tell whether anything
	 * changed.
	 */
	private EDynArray users;
	private EDynArray dates;
	private EDynArray proj_rec;
	/**
	 * Set by display to the stage's position; save writes fields 3 and 4 at this position.
	 */
	private int stage_pos;
	private String ret_val = CANCEL;
	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";
	private static final Logger LOGGER = Logger.getLogger(CallTrackingSignoff.class);

}
