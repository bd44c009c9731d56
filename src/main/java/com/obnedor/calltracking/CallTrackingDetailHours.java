package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.TrackingHours;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JLabel;

/**
  * This UI is part of the Call Tracking application.
  * <p>
  * @see     ContentPane
  */
public class CallTrackingDetailHours extends ContentPane implements ActionListener, TableRowListener, TableInputChangeListener
{
	/*-----CONSTRUCTORS-----*/
	/**
	  * Create a new "Call Tracking Hours" window for the specified Call Tracking log.
	  * @param log the log whose hours are to be displayed.
	  * @param user_id the user's ID whose hours are being tracked.
	  */
	public CallTrackingDetailHours(TrackingLog log, String user_id)
	{
		this(log, user_id, "", "", false);
	}

	/**
	  * Create a new "Call Tracking Hours" window for the specified Call Tracking log.
	  * @param log the log whose hours are to be displayed.
	  * @param user_id the user's ID whose hours are being tracked.
	  * @param view_mode if true, call opened in view mode
	  */
	public CallTrackingDetailHours(TrackingLog log, String user_id, boolean view_mode)
	{
		this(log, user_id, "", "", view_mode);
	}

	/**
	  * Create a new "Call Tracking Hours" window for the specified Call Tracking log.
	  * @param log the log whose hours are to be displayed.
	  * @param user_id the user's ID whose hours are being tracked.
	  * @param lapse_time the time (in MR style) that has lapsed in the current call.
	  * @param lapse_task the task code that was used in the current call.
	  * @param view_mode if true, call opened in view mode
	  */
	public CallTrackingDetailHours(TrackingLog log, String user_id, String lapse_time, String lapse_task, boolean view_mode)
	{
		tracking_log   = log;
		this.user_id   = user_id;
		this.lapse_time = Tools.iconvMR(lapse_time, 2);
		task_code     = lapse_task;
		view_only     = view_mode;
	}

	/**
	  * Create a new "Call Tracking Hours" window for the specified Call Tracking log.
	  * @param log the log whose hours are to be displayed.
	  * @param user_id the user's ID whose hours are being tracked.
	  * @param lapse_time the time (in MR style) that has lapsed in the current call.
	  * @param lapse_task the task code that was used in the current call.
	  */
	public CallTrackingDetailHours(TrackingLog log, String user_id, String lapse_time, String lapse_task)
	{
		this(log, user_id, lapse_time, lapse_task, false);
	}
	/*---------------------*/

	/**
	  * Get the window's title based on the underlying Call Tracking ID.
	  * @return the window's title
	  */
	@Override
	public String getTitle()
	{
		return "Detail Tracking Hours - " + tracking_log.getID();
	}

	/*-----UTILITY METHODS-----*/
	//superclass method inherited
	@Override
	public String getReturnValue()
	{
		return "";
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		display();
		if (view_only)
		{
			table.setEnabled(false);
			view_label.setText("View Only");
		}
	}

	@Override
	public boolean hasExternalMenus()
	{
		return(true);
	}

	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menus = new EMenu[1];

		//build the File menu
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Summary Hours", 'S', KeyEvent.VK_S, false, false);
		menus[0].addExitItem();

		return(menus);
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();

		if (cmd.equals("Summary Hours"))
		{
			CallTrackingSummaryHours call = new CallTrackingSummaryHours(tracking_log);
			EclipseWindowController.showDialog(this, call, true);
		}
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		//see if we should auto-fill the stage
		if(evt.getColumn() == 1 && table.getIDValueAt(evt.getRow(), 3).equals("") && user_is_assigned)
		{
			//do a lookup
			int pos = Tools.locate(evt.getNewID(), stage_map, 1, 0);
			// The lookup runs on value 1 of stage_map; the stage comes from value 2 at the same
			// position, and no match leaves the stage untouched.
			if(pos > 0)
			{
				table.setValueAtAbsolute(stage_map.toString(2, pos), evt.getRow(), 3);
			}
		}
		changed = true;
	}

	@Override
	public void tableRowChanged(TableRowEvent evt)
	{
		changed = true;

		//new row: default the date
		if (evt.getType() == 0)
		{
			int row = evt.getRow();
			table.setIDValueAt(cur_date, row, 0, false);
		}
	}

	@Override
	public boolean windowCloseAllowed()
	{
		boolean close_ok  = true;
		int     result    = -1;

		if (changed && !view_only)
		{
			result = EclipseOptionPane.showSaveDialog(this);
			// Result 0 cancels: the window stays open and the watch prompt below is skipped.
			if (result == EclipseOptionPane.CANCEL_OPTION)
			{
				close_ok = false;
		  check_restart = false;
			}
			else if (result == EclipseOptionPane.YES_OPTION)
			{
				if (fileIt() == false)
				{
					close_ok = false;
					result   = -1;
				}
				else
				{
					close_ok = true;
				}
			}
			else if (result == 1)
			{
				check_restart = false;
				close_ok = true;
			}
		}

		//check for running watches
		if (check_restart && result == 6)
		{
			//see what is desired
			int ret = EclipseOptionPane.showOptionDialog("windowCloseAllowed",
				this,
				"What do you want to do with the stop watch for "+tracking_log.getID()+"?",
				getTitle(),
				EclipseOptionPane.QUESTION_MESSAGE,
				new String[]{"Stop","Reset"},
				new char[]{'S','R'},0);
				
			// Any choice other than Stop, including closing the prompt, resets the watch by
			// deleting and re-adding the entry.
			if (ret != 0)
			{
				//if resetting, restart watch
				hours.delete(tracking_log.getID());
				hours.add(tracking_log.getID(),true);
				hours.update();
			}
			else if (ret == 0)
			{
				//if stopping, leave timer off
				hours.delete(tracking_log.getID());
				hours.update();
			}
		}

		return(close_ok);
	}

	protected boolean fileIt()
	{
		/*
		Rules:
			-must fill in a task code
			-can have multiple lines with the same date, task code and stage. These are rolled up to a single line with the sum of hours.
		*/

						//get table data
		EDynArray data  = table.getData();
		// Row count excludes the trailing row that the table keeps for new entries, so a table of
		// 4 rows files lines 1 to 3.
		int       lines = data.dcount() - 1; //discard last row, always empty

		//first find this user's line in tracking records
		int user_pos  = Tools.locate(user_id, tracking_log.getField(15), 1, 1);
		if (user_pos < 1)
		{
			user_pos = tracking_log.getField(15).dcount(1) + 1;
			tracking_log.setField(15, user_pos, user_id);
		}

		//empty the old hours
		tracking_log.setField(14, user_pos, "");
		tracking_log.setField(17,  user_pos, "");
		tracking_log.setField(16, user_pos, "");
		tracking_log.setField(109, user_pos, "");

					//accumulator for dates and the amount recorded against them
		EDynArray codes   = new EDynArray();
		EDynArray dates   = new EDynArray();
		EDynArray project_hours = new EDynArray();
		EDynArray stages = new EDynArray();

		int update_line = -1;
		for (int line = 1;line <= lines;line++)
		{
			//get hours. just skip if zero
			if (data.toDouble(line, 3, 1) == 0)
				continue;

												//get task code
			if (data.equals(line, 2, 1, ""))
			{
				EclipseOptionPane.showErrorMessage("fileIt", this, "You must fill in a task code.");
				table.selectCellAt(line - 1, 1);
				return(false); //bail out now
			}

			//search to see if this date, task code and stage appear in the accumulator
			for (int dt = 1;dt <= dates.dcount(1, 1);dt++)
			{
				update_line   = -1;
				if (data.equals(line, 1, 1, dates.toString(1, 1, dt)) && data.equals(line, 2, 1, codes.toString(1, 1, dt)) && data.equals(line, 4, 1, stages.toString(1, 1, dt)))
				{
					update_line = dt;
					break;
				}
			}
			if (update_line < 1)
			{
				// A value position of -1 appends, so the four accumulators stay aligned by index.
				dates.set(1, 1, -1, data.get(line, 1, 1));
				codes.set(1, 1, -1, data.get(line, 2, 1));
				project_hours.set(1, 1, -1, data.get(line, 3, 1));
				stages.set(1, 1, -1, data.get(line, 4, 1));
			}
			 
			//else add to existing line
			if (update_line >= 1)
			{
				// Merged hours are summed as integers, so fractional hours are truncated: 1.5 +
				// 2.25 accumulates as 3, not 3.75.
				int hrs = project_hours.toInt(1, 1, update_line);
				hrs += data.toInt(line, 3, 1);
				project_hours.set(1, 1, update_line, hrs);
			}
		}

		//update record
		tracking_log.setField(14,  user_pos, dates);
		tracking_log.setField(17, user_pos, codes);
		tracking_log.setField(16, user_pos, project_hours);
		tracking_log.setField(109, user_pos, stages);

		return(true);
	}

	protected void display()
	{
		//get current hours
		check_restart = false;

		//only grab lapse time if user is this user
		if (user_id.equals(EclipseSession.getUserID()))
		{
			StringBuffer tmp_lapse_time = new StringBuffer();
			StringBuffer tmp_lapse_stat = new StringBuffer();
			StringBuffer tmp_task_code  = new StringBuffer();

			hours = new TrackingHours(user_id);

			//grab timer
			if (hours.stopTimer(tracking_log.getID(), false, tmp_lapse_time, tmp_lapse_stat, tmp_task_code))
			{
				if (tmp_lapse_time.length() > 0)
				{
					//convert to mr
					lapse_time = Tools.iconvMR(tmp_lapse_time.toString(), 2);
					check_restart = true;
				}

				if (tmp_task_code.length() > 0)
				{
					task_code = tmp_task_code.toString();
					check_restart = true;
				}
			}
		}

		cur_date = ToolsDateTime.getHostDate();

		EDynArray hour_users  = tracking_log.getField(15);
		int user_pos  = Tools.locate(user_id, hour_users, 1, 1);
		// Same as in fileIt: a missing user gets a new value in field 15 so the reads below use a
		// valid position.
		if (user_pos < 1)
		{
			user_pos = hour_users.dcount(1) + 1;
			tracking_log.setField(15, user_pos, user_id);
		}

		EDynArray data        = new EDynArray();
		EDynArray hour_amts   = tracking_log.getField(16, user_pos);
		EDynArray hour_codes  = tracking_log.getField(17, user_pos);
		EDynArray hour_dates  = tracking_log.getField(14, user_pos);
		EDynArray stages = tracking_log.getField(109, user_pos);

		// Line count follows the hours field; dates, codes and stages are assumed to have at least
		// as many values.
		int lines = hour_amts.dcount(1, 1);

		//rebuild as a matrix
		for (int line = 1;line <= lines;line++)
		{
			data.set(line, 1, hour_dates.get(1, 1, line));
			data.set(line, 2, hour_codes.get(1, 1, line));
			data.set(line, 3, hour_amts.get(1, 1, line));
			data.set(line, 4, stages.get(1, 1, line));
		}

		// An empty host date falls back to the client clock converted to the stored date form.
		if (cur_date.equals(""))
			cur_date = ToolsDateTime.convertDateJavaToEclipse(new Date());

		// The extra row is prefilled with the lapse time and task code; it is the row fileIt skips
		// as the last row, so it is saved only if the user adds another row after it.
		data.set(lines + 1, 1, cur_date);
		data.set(lines + 1, 2, task_code);
		data.set(lines + 1, 3, lapse_time.equals("") ? "0" : lapse_time);

		table.setData(data);

		table.requestFocus();
		// Focus lands on the task code column of the prefilled row (row index is zero based, lines
		// equals the new row).
		table.selectCellAt(lines, 1);
	}

	@Override
	public void initContent()
	{
		// The per-tracker stages record is used when present and not empty; otherwise the general
		// control record supplies valid stages.
		EDynArray est_rec = Tools.readRecord("PROJ.HOURS", tracking_log.getID(), 6);
		if(est_rec == null || est_rec.toString().equals(""))
			est_rec = Tools.readControlRecord("VALID.PROJ.STAGES");
		if(est_rec == null)
			est_rec = new EDynArray();
		verf_stages = est_rec;

		//read in general hour stages
		stage_map = Tools.readControlRecord("VALID.PROJ.HOUR.CODES");
		if(stage_map == null)
			stage_map = new EDynArray();

		EDynArray assign_rec = Tools.readRecord("UD.JT.ASSIGN", tracking_log.getID(), 1);
		if(assign_rec == null)
			assign_rec = new EDynArray();
		// Assignment is checked against the session user, not user_id, so viewing another user's
		// hours still auto-fills for an assigned viewer.
		int pos = Tools.locate(EclipseSession.getUserID(), assign_rec, 1, 0);
		user_is_assigned = pos > 0;

		// verf_stages must be loaded before initComponents builds the Stage column's validation.
		initComponents();
		createContent();
	}

	protected void initComponents()
	{
		Validation task_val = new ControlValidation("TASK.CODES");

		//
		//table
		//
		EclipseTableColumn[] column = new EclipseTableColumn[4];
		column[0] = TableColumnFactory.createDateColumn("Date", true, 10, 10, 10, 0, true);
		column[1] = TableColumnFactory.createInputTableColumn("Task Code", task_val,  20, false, false, true, 10);
		column[2] = TableColumnFactory.createNumberColumn("Hours",     2, 2, true,  10);		
		column[3] = TableColumnFactory.createInputTableColumn("Stage",  new DataValidation(verf_stages), -1, true,  false, true,  12);
		column[2].setIsTotaled(true);

		table = new EclipseTable(column, true, true, true);
		table.setVisibleRowCount(5);
		table.setEnterToTabMap();
		table.setHelpID("callTrackingDetailsHoursTable");

		table.addTableRowListener(this);
		table.addTableInputChangeListener(this);
	}

	protected void createContent()
	{
		setLayout(new BorderLayout());

		add(table.getScrollContainer(),BorderLayout.CENTER);
		add(createStatusBar(),BorderLayout.SOUTH);
	}

	protected EclipseStatusBar createStatusBar()
	{
		EclipseStatusBar status_bar = new EclipseStatusBar();

		JLabel user_label = new JLabel(user_id);
		status_bar.add("User: ",user_label,10,1.0);

		view_label = new JLabel("");
		view_label.setForeground(Color.red);
		status_bar.add("",view_label,10,1.0);

		return(status_bar);
	}
	/*---------------------*/

	/*-----INSTANCE VARIABLES-----*/
	protected TrackingLog   tracking_log;
	protected EclipseTable table;
	protected String      user_id;
	protected String      cur_date;
	protected boolean     changed = false;

	protected TrackingHours hours;

	protected boolean check_restart;
	protected String  lapse_time;
	protected String  task_code;

	protected JLabel view_label;

	private boolean view_only = false;
	private boolean user_is_assigned;
	private EDynArray verf_stages;
	private EDynArray stage_map;

}
