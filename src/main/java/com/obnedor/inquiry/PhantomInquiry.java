/*
 * Shows a table of background (phantom) jobs that is refreshed from the server every five seconds,
 * and offers menu and popup actions to kill, reschedule, inspect, filter and log them. frameOpened
 * creates the filter dialog and time zone and then starts a timer whose task calls display().
 * display() fetches rows via PHANTOM.INQ.GET.DATA and loads them into the table along with per-row
 * pids, hot-swap flags and job ids. getPID and isHotSwap read those per-row values for the
 * selected row, and the menu actions act on them. The kill path runs through getKillAction and,
 * for reschedules, rescheduleReport before it calls PHANTOM.INQ.KILL. The kill path and the table
 * reload share a static lock.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.KillProcess;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.PhantomScheduleMaint;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Status of PH jobs.
 */

public class PhantomInquiry extends ContentPane
{
	/**
	 * Status bar labels; display() fills the two time labels, and the selection listener shows
	 * hot_swap_label only while a hot-swap row is selected.
	 */
	private JLabel server_time_label;
	private JLabel client_time_label;
	private JLabel hot_swap_label;
	/**
	 * Assigned when getExternalMenus builds the Show menu, so the selection listener can disable
	 * it for hot-swap rows.
	 */
	private EMenuItem proc_stat_mi;
	private EclipseTable table;
	/**
	 * Set in initContent; it gates the Kill menu item, the Kill popup item and killItemImpl.
	 */
	private boolean kill_phantom_auth;
	/**
	 * Sent to the data subroutine as argument 6; when the user has no zone, it falls back to
	 * Common.getField(65).
	 */
	private String user_time_zone;
	/**
	 * Created in frameOpened; display() reads its filters, and the Selection menu and the Alt+A
	 * action drive it.
	 */
	private PhantomFilterSelection filter_dialog;

	/**
	 * Get the title of this ContentPane.
	 * This title is used as the title of the frame in which this ContentPane is displayed.
	 * @return Display title of ContentPane
	 */
	@Override
	public String getTitle()
	{
		return "Phantom Status";
	}

	/**
	 * Indicates that this ContentPane should use external menus to replace the default menus for the application.
	 * @return True if this content pane has external menus that should replace the default menus.
	 */
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Returns the external menus; overrides the default menus.
	 * @return Array of external menus
	 */
	@Override
	public Component[] getExternalMenus()
	{
		EMenu[] menu;

		menu = new EMenu[3];
		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("Edit Schedule", KeyEvent.VK_E, 0, this);
		menu[0].addItem("Change Time Zone", KeyEvent.VK_C, 0, this);
		menu[0].addSeparator();
		menu[0].addItem("Kill", KeyEvent.VK_K, 0, this);
		menu[0].addItem("Kill Process", KeyEvent.VK_P, 0, this);
		menu[0].addSeparator();
		menu[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		// Item indexes count the separator at index 2, so 3 is Kill and 4 is Kill Process;
		// reordering the items means updating these indexes.
		menu[0].getItem(3).setEnabled(kill_phantom_auth);
		menu[0].getItem(4).setEnabled(Authorization.checkKey("KILL.PROCESS"));

		menu[1] = new EMenu("Show", 'w');
		menu[1].addItem("Log", KeyEvent.VK_L, 0, this);
		menu[1].addSeparator();
		// Kept so the table selection listener can enable or disable it.
		proc_stat_mi = menu[1].addItem("Process Status", KeyEvent.VK_S, 0, this);
		menu[1].addItem("Process Detail", KeyEvent.VK_D, 0, this);

		menu[2] = new EMenu("Selection", 'S');
		menu[2].addItem("Select Criteria", KeyEvent.VK_S, KeyEvent.VK_S, this);
		menu[2].addItem("Clear Selection", KeyEvent.VK_C, 0, this);

		return menu;
	}

	/**
	 * Invoked whenever the an external menu item has been activated by the user.
	 * @param evt Event containing user action
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String command;

		// Retrieve the command name...

		command = evt.getActionCommand();

		// Process this action event...

		if (command.equals("Exit"))
		{
			closeWindow();
		}
		else if (command.equals("Kill"))
		{
			killItem();
		}
		else if (command.equals("Kill Process"))
		{
			EclipseWindowController.createWindow(this, new KillProcess());
		}
		else if (command.equals("Edit Schedule"))
		{
			EclipseWindowController.createWindow(this, new PhantomScheduleMaint());
		}
		else if (command.equals("Select Criteria"))
		{
			filter_dialog.showDialog(this);
		}
		else if (command.equals("Clear Selection"))
		{
			filter_dialog.clearFilters();
		}
		else if (command.equals("Process Status"))
		{
			processStatus();
		}
		else if (command.equals("Process Detail"))
		{
			processDetail();
		}
		else if (command.equals("Log"))
		{
			showLog();
		}
		else if (command.equals("Change Time Zone"))
		{
			changeTimeZone();
		}

		return;
	}

	private void showLog()
	{
		EclipseWindowController.createWindow(this, new PhantomLog());
	}

	private void changeTimeZone()
	{
		// The dialog is prefilled with the current zone; an empty result is treated as a cancel
		// and keeps the zone unchanged.
		Validation tz_val = new Validation("S:VERF.TIME.ZONE", "");
		InputField time_zone = new InputField("time_zone", tz_val, 10, true);
		time_zone.setValue(user_time_zone);

		EDynArray tz = EclipseOptionPane.showInputDialog("time_zone_dialog", this, " ",
				time_zone, "Time Zone");
		if (tz.toString().length() > 0)
		{
			// Only value 1 of field 1 is used; a blank entry reverts to the default from
			// Common.getField(65).
			user_time_zone = tz.toString(1, 1);
			if (user_time_zone.length() == 0)
				user_time_zone = Common.getField(65);
		}
	}

	private void processStatus()
	{
		String pid;

		pid = getPID();
		// Process Status is skipped when no row is selected or the row is hot swap, while Process
		// Detail passes the hot-swap flag on instead.
		if (pid.length() > 0 && !isHotSwap())
			EclipseWindowController.showDialog(this, new PhantomProcessStatus(pid), true);
	}

	private void processDetail()
	{
		String pid;

		pid = getPID();
		if (pid.length() > 0)
		{
			boolean hot_swap = isHotSwap();

			EclipseWindowController.showDialog(this, new PhantomStatusDetail(pid, hot_swap), true);
		}
	}

	/**
	 * Seeds the caller's schedule array with field 6 of the PHANTOM.STATUS record "<pid>.ARGS"
	 * (pid 1234 reads "1234.ARGS") and shows the scheduler modally. On OK it replaces the
	 * schedule's contents in place and returns true; otherwise it returns false, and killItemImpl
	 * then aborts.
	 */
	private boolean rescheduleReport(String pid, EDynArray schedule)
	{
		boolean ret_val = false;

		String ps_id = pid + ".ARGS";
		EDynArray ps_rec = Tools.readRecord("PHANTOM.STATUS", ps_id, 6);
		if (ps_rec != null)
			schedule.set(1, 1, ps_rec.toString());
		ReportPhantomScheduler scheduler = new ReportPhantomScheduler(schedule);
		EclipseWindowController.showDialog(this, scheduler, true);
		if (scheduler.getCloseOption().equals("OK"))
		{
			schedule.setValue(scheduler.getReturnValue());
			ret_val = true;
		}

		return ret_val;
	}

	/**
	 * Kill the selected item.  This will open a new dialog to confirm the action.
	 */
	protected void killItem()
	{
		killItemImpl();
	}

	/**
	 * killItem is synchronized on the lockObject.
	 */
	protected void killItemImpl()
	{
		// Without KILL.PHANTOM authorization it returns silently.
		if (!kill_phantom_auth)
			return;

		// Holding the same lock as display() keeps the table from being reloaded between reading
		// the selected pid and reading its name.
		synchronized (lockObject)
		{
			String pid = getPID();
			if (pid.length() == 0)
				return;

			// ID value of column 3 (Program Name); when it is blank the job is shown as, for
			// example, "PID 1234".
			String name = table.getIDValueAt(table.getSelectedRow(), 3);
			if (name.length() == 0)
				name = "PID " + pid;
			String job_name = name;
			String action = getKillAction(job_name);
			// An empty action means the user cancelled or declined.
			if (action.length() == 0)
				return;

			// Filled only for the "R" action; a kill sends it as it was created.
			EDynArray schedule = new EDynArray();
			if (action.equals("R"))
			{
				if (!rescheduleReport(pid, schedule))
					return;
			}

			boolean is_hot_swap = isHotSwap();
			String sched_data = schedule.toString();

			// Remove phantom
			try
			{
				// Five arguments: pid, job name, hot-swap flag, schedule data and action code.
				// Errors are shown to the user and logged, not rethrown.
				EclipseSubroutine subr = new EclipseSubroutine("PHANTOM.INQ.KILL", 5);
				subr.setArg(0, pid);
				subr.setArg(1, job_name);
				subr.setArg(2, is_hot_swap);
				subr.setArg(3, sched_data);
				subr.setArg(4, action);
				subr.call();
			}
			catch (Exception e)
			{
				String msg = "Error encountered while calling PHANTOM.INQ.KILL.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}	// synchronized
	}

	/**
	 * Returns "K", "R" or "" (no action). Names whose second dot-separated field is PHR, such as
	 * "X.PHR.Y", get a Kill/Reschedule/Cancel choice with Cancel as the default. Answers 0 and 1
	 * map to those options' mnemonics. Any other name gets a yes/no confirmation, where yes gives
	 * "K".
	 */
	private String getKillAction(String job_name)
	{
		String action = "";

		if (Tools.field(job_name, ".", 2).equals("PHR"))
		{
			String msg = "Select an action to take on this process:";
			String[] options = { "Kill", "Reschedule", "Cancel" };
			char[] mnemonics = { 'K', 'R', 'C' };
			int ans = EclipseOptionPane.showOptionDialog("kill_action", this, msg, getTitle(),
					JOptionPane.YES_NO_CANCEL_OPTION, options, mnemonics, 2);
			if (ans < 2)
				action = String.valueOf(mnemonics[ans]);
		}
		else
		{
			String msg = "Do you want to kill " + job_name + "?";
			int ans = EclipseOptionPane.showConfirmDialog("kill_confir", this, msg, getTitle(),
					EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (ans == EclipseOptionPane.YES_OPTION)
				action = "K";
		}

		return action;
	}

	/**
	 * Set up the GUI data area and add it to the container.
	 */
	@Override
	public void initContent()
	{
		// User authorization...

		kill_phantom_auth = Authorization.checkKey("KILL.PHANTOM");

		// Table...

		EclipseTableColumn[] columns =
		{
				TableColumnFactory.createReadOnlyColumn("Started", false, 8),
				TableColumnFactory.createReadOnlyColumn("PID", false, 8),
				TableColumnFactory.createReadOnlyColumn("Owner", false, 8),
				TableColumnFactory.createReadOnlyColumn("Program Name", false, 15),
				TableColumnFactory.createReadOnlyColumn("Status", false, 30),
		};

		table = new EclipseTable(columns, false, true, false);
		table.setGraphEnabled(false);
		table.setVisibleRowCount(10);
		table.setName("phantomTable");
		table.setHelpID("phantomTable");
		// Single selection ensures getPID and isHotSwap always refer to one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListSelectionModel rowSM = table.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				//Ignore extra messages.
				if (e.getValueIsAdjusting())
					return;

				boolean is_hot_swap = isHotSwap();

				hot_swap_label.setVisible(is_hot_swap);
				proc_stat_mi.setEnabled(!is_hot_swap);
			}
		});

		// The popup Kill item only exists for authorized users, and it routes back through
		// actionPerformed.
		if (kill_phantom_auth)
		{
			EMenuItem[] menu = { new EMenuItem("Kill") };
			boolean[] bool = { false };

			menu[0].addActionListener(this);
			menu[0].setParentPane(this);
			table.setPopupMenuItems(menu, bool);
		}

		// Phantom status data area...

		server_time_label = new JLabel();
		client_time_label = new JLabel();
		hot_swap_label = new JLabel("Hot Swap");
		hot_swap_label.setForeground(Color.red);
		hot_swap_label.setVisible(false);

		// Status bar

		EclipseStatusBar bar = new EclipseStatusBar();
		// Status bar holds the server time, client time, hot-swap indicator and table line info,
		// each given a quarter weight.
		bar.add("Server Time: ", server_time_label, 15, 0.25);
		bar.add("Client Time: ", client_time_label, 15, 0.25);
		bar.add(hot_swap_label, 0.25);
		bar.add(table.getLineInfoComponent(), 6, 0.25);

		setLayout(new BorderLayout());
		add(table.getScrollContainer());
		add(bar, BorderLayout.SOUTH);
	}

	/**
	 * Binds Alt+A, while focus is anywhere inside this pane, to toggle automatic selection in the
	 * filter dialog and refresh at once instead of waiting for the next timer tick.
	 */
	private void addAutoOnAction()
	{
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_A,InputEvent.ALT_MASK);
		EAction a = new EAction(this)
		{
			public void runAction(ActionEvent e)
			{
				filter_dialog.toggleAutoSelection();
				display();
			}
		};

		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		amap.put("typeToggle",a);
		imap.put(stroke,"typeToggle");
	}

	/**
	 * This event is triggered when this frame window has been opened.
	 * @param evt Event that has triggered this action
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// The filter dialog must exist before the timer starts, because display() reads its
		// filters.
		filter_dialog = new PhantomFilterSelection(1);
		filter_dialog.initialize();
		addAutoOnAction();

		user_time_zone = UserInformation.getField(Initials.TIME_ZONE).toString();
		if (user_time_zone.length() == 0)
			user_time_zone = Common.getField(65);

		TimerTask tt = new TimerTask()
		{
			@Override
			public void run()
			{
				display();
			}
		};

		displayTimer = new Timer();
		// First refresh after 100 ms, then every 5000 ms on the Timer's own background thread,
		// which is why the reload and the kill share lockObject.
		displayTimer.schedule(tt, 100, 5000);

		return;
	}

	/**
	 * This event is triggered when this frame window is about to be closed.
	 * @param evt Event that has triggered this action
	 */
	@Override
	public void frameClosed(EclipseFrameEvent evt)
	{
		if (displayTimer != null)
		{
			// Nulled so later checks in display() and here can tell that the timer has already
			// stopped.
			displayTimer.cancel();
			displayTimer = null;
		}

		return;
	}

	/**
	 * Reads the "hs_pids" value stored for the selected row by display(); with no selection (row
	 * -1) it returns false.
	 */
	private boolean isHotSwap()
	{
		int row = table.getSelectedRow();
		if (row >= 0)
			return (table.getAdditionalData("hs_pids", row).toBoolean());

		return false;
	}

	/**
	 * Returns "" when no row is selected, so callers test the length before acting.
	 */
	private String getPID()
	{
		String pid = "";

		int row = table.getSelectedRow();
		if (row >= 0)
			pid = table.getAdditionalData("pids", row).toString();

		return (pid);
	}

	private void display()
	{
		boolean cleanEpid = true;

		try
		{
			// The selected pid and column are captured before the reload so the selection can be
			// restored afterwards; with no selected column, column 0 is used.
			String pid = getPID();

			int cur_col = table.getSelectedColumn();
			int col = (cur_col < 0) ? 0 : cur_col;

			// Seven argument slots: inputs are 4 (filters) and 6 (time zone), and outputs are 0
			// (pids), 1 (hot-swap flags), 2 (job ids), 3 (display rows) and 5 (additional data).
			EclipseSubroutine subr = new EclipseSubroutine("PHANTOM.INQ.GET.DATA", 7);

			EDynArray data = new EDynArray();
			data.set(1, 3, cleanEpid);
			subr.setArg(4, filter_dialog.getFilters());
			subr.setArg(6, user_time_zone);
			subr.call();

			EDynArray pids = new EDynArray(subr.getArg(0));
			EDynArray hs_pids = new EDynArray(subr.getArg(1));
			EDynArray job_ids = new EDynArray(subr.getArg(2));
			EDynArray display = new EDynArray(subr.getArg(3));
			EDynArray addl_data = new EDynArray(subr.getArg(5));
			cleanEpid = false;

			// Field 3 of the additional data carries client time in value 1 and server time in
			// value 2.
			String client_time = addl_data.toString(3, 1);
			String server_time = addl_data.toString(3, 2);

			// For rows flagged hot swap in field 7, value 2 of field 4 is set to value 1 prefixed
			// with "HS:", so "RUN" becomes "HS:RUN".
			int ct = display.dcount();
			for (int i = 1; i <= ct; i++)
			{
				if (display.toBoolean(i, 7))
				{
					String disp = "HS:" + display.toString(i, 4, 1);

					display.set(i, 4, 2, disp);
				}
			}

			synchronized (lockObject)
			{
				// Keys pair by position with addl, so getAdditionalData("pids", row) returns that
				// row's pid.
				Object[] keys =
				{ "pids", "hs_pids", "job_ids" };
				Object[] addl =
				{ pids, hs_pids, job_ids };

				//Save sort on table.
				TableSortDescriptor sort = table.getSort();
				table.setData(display, true, keys, addl);
				table.setSort(sort);

				server_time_label.setText(server_time);
				client_time_label.setText(client_time);

				// locate returns a 1-based position, so position 3 selects row 2; 0 means the pid
				// is gone, and nothing is reselected.
				int pos = table.getAdditionalData("pids").locate(pid, 1);
				if (pos > 0)
				{
					table.selectCellAt(pos - 1, col);
				}
			}
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling PHANTOM.INQ.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);

			// Stopping the timer after a failure keeps the error dialog from reappearing on every
			// five-second tick.
			if (displayTimer != null)
			{
				displayTimer.cancel();
				displayTimer = null;
			}
		}
	}

	/**
	 * Static, so all instances of this pane synchronize on the same lock.
	 */
	private final static Object lockObject = new Object();
	private final static String CLASS_NAME = PhantomInquiry.class.getName();
	private final static Logger LOGGER = Logger.getLogger(PhantomInquiry.CLASS_NAME);

	/**
	 * Created in frameOpened and cancelled in frameClosed or after a failed refresh.
	 */
	private Timer displayTimer;
}
