/*
 * Shows one user's available hours per time off code as of a chosen date and time, and opens a
 * detail dialog for the selected code. initContent stacks the input panel, the results table and a
 * status bar. frameOpened then fills in the session user, an end-of-today as-of value and the
 * authorization level. The Update button, the table popup and the File menu all feed
 * actionPerformed, which dispatches on the command text. display sends the user, as-of value and
 * non-standard flag to TC.TIMEOFF.SUMMARY.READ and loads the returned rows into the table.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.util.TimeZoneUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class TimeOffSummary extends ContentPane implements ActionListener {

	private static final com.intuit.dms.framework.logging.Logger LOGGER = com.intuit.dms.framework.logging.Logger
			.getLogger(TimeOffSummary.class);
	private EclipseTable table;
	private DatetimeInputManager startDatetimeManager;
	private Component startDateInput;
	private Component startTimeInput;
	private Component timeZoneInput;
	private InputField userInput;
	private EMenu[] menus;
	private EclipseTableColumn[] cols;
	/**
	 * Reused on every display call; positions 1 to 3 are overwritten each time.
	 */
	private EDynArray selectOptions = new EDynArray();
	/**
	 * Starts true, is flipped by toggle and is passed as the third select option, so the first
	 * display runs with the flag set.
	 */
	private boolean isNonStandardHidden = true;
	/**
	 * Read in frameOpened; a level of -1 blocks choosing any user other than the session user.
	 */
	private int auth_level;

	@Override
	public boolean shouldShowPane(ContentPane pane) {
		return AddOnProducts.isAddOnEnabled(6);
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());

		add(createTopPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		setTitle("Time Off Summary");
	}

	/**
	 * This pane listens to both the user field and the as-of manager, but inputValueChanged acts
	 * only on changes to the user field.
	 */
	public JPanel createTopPanel() {
		// title panel is the top setting panel of this pane, it contains three
		// parts:
		// 1. user input;
		// 2. as-of date, time and time zone inputs;
		// 3. update row.
		userInput = new InputField("User Name",
				new Validation("S:VERF.USER.ID", "CALL SEL.CONV.INITIALS"), 35, false);
		userInput.setPreferredWidth(30);
		userInput.addInputChangeListener(this);
		
		startDatetimeManager = new DatetimeInputManager();
		startDatetimeManager.addInputChangeListener(this);

		startDateInput = startDatetimeManager.getDateInput("StartDate", 10);
		startTimeInput = startDatetimeManager.getTimeInput("StartTime", 10);
		timeZoneInput = startDatetimeManager.getTimeZoneInput("TimeZone", 4);
		
		// create input panel
		
		InputPanel ip = new InputPanel();
		ip.add("User Name", userInput);
		ip.add("As of Date", startDateInput);
		ip.add("As of Time", startTimeInput);
		ip.add("Time Zone", timeZoneInput);
		
		// set lowercase 'p' as hot key for 'Update' button
		EButton update = new EButton("", "Update");
		update.addActionListener(this);
		update.setMnemonic('p');

		JPanel bp = new JPanel();
		bp.add(update);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(ip, BorderLayout.CENTER);
		panel.add(bp, BorderLayout.SOUTH);
		panel.setBorder(BorderFactory.createTitledBorder(""));

		return panel;
	}

	public Container createCenterPanel() {
		// center panel is the panel to display the table of this pane,
		// the left column is the time off code and right is the available hours.

		cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Time Off Code", false, 15);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Available Hours", false, 8);
		
		table = new EclipseTable(cols, false);
		table.setVisibleRowCount(12);

		// Popup items carry the same labels as the File menu items, so both routes reach the same
		// branch in actionPerformed.
		EMenuItem[] items = new EMenuItem[2];

		items[0] = new EMenuItem("Time Off Detail");
		items[0].addActionListener(this);
		items[0].setParentPane(this);
		items[1] = new EMenuItem("Toggle Non-Standard");
		items[1].addActionListener(this);
		items[1].setParentPane(this);
		table.setPopupMenuItems(items, new boolean[] { false, false });

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);

		return panel;

	}

	/**
	 * Reads the table's line info component, so createCenterPanel must have run first, which the
	 * call order in initContent guarantees.
	 */
	private JPanel createStatusBar() {
		// status bar at the bottom of pane, to display line info
		// and "view only" label.
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(getViewOnlyLabel(), Double.valueOf(0.5), 0.15);
		sbar.add(table.getLineInfoComponent(), 7, 0.15);

		return sbar;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * A new menu array is built on each call; the item labels double as the commands matched in
	 * actionPerformed.
	 */
	@Override
	public Component[] getExternalMenus() {
		// File menu with the detail, toggle and exit items.
		menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Time Off Detail", KeyEvent.VK_D, 0, this);
		menus[0].addItem("Toggle Non-Standard", 116, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 123, this);

		return menus;
	}

	@Override
	public void frameOpened(EclipseFrameEvent ev) {
		// The user field starts as the session user, which the check in inputValueChanged always
		// accepts.
		userInput.setValue(EclipseSession.getUserID());

		String timeZone = TimeZoneUtil.getTimeZone(); 	// user's time zone
		java.util.Calendar cs = java.util.Calendar.getInstance(DatetimeInputManager.getUsersDefaultTimeZone()
				.toTimeZone());
		// Keeps today's date and sets the time to 23:59:59, so the default as-of covers the whole
		// day; opened at 08:05, the value becomes 23:59:59 of that date.
		cs.set(cs.get(Calendar.YEAR), cs.get(Calendar.MONTH), cs.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		String startDatetime = ToolsDateTime.toEclipseDatetime(cs);
		startDatetimeManager.setValue(startDatetime);
		startDatetimeManager.setDisplayTimeZone("", timeZone);

		auth_level = Authorization.getLevel("TIME.CLOCK.ADJUST");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		if (cmd.equals("Update")) {
			display();
		} else if (cmd.equals("Time Off Detail")) {
			displayDetail();
		} else if (cmd.equals("Toggle Non-Standard")) {
			toggle();
		} else if (cmd.equals("Exit")) {
			closeWindow();
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent ev) {
		Object src = ev.getSource();

		if (src.equals(userInput)) {
			// The case-insensitive match lets a differently cased session ID through; for any
			// other user at level -1, the old display string and ID are put back and focus returns
			// to the field.
			if (!ev.getNewID().equalsIgnoreCase(EclipseSession.getUserID()) && auth_level == -1) {
				String msg = "You are not authorized to view other users time off records.";
				EclipseOptionPane.showErrorMessage("TimeOffDetail_InvalidUser", this, msg, "Not Authorized");
				userInput.setDisplayString(ev.getOldDisplayString());
				userInput.setID(ev.getOldID());
				userInput.requestFocus();
				return;
			}
		}
	}

	private void display() {
		try {
			// The subroutine takes three arguments: 2 carries the select options, 0 returns an
			// error message and 1 returns the rows.
			EclipseSubroutine sbr = new EclipseSubroutine("TC.TIMEOFF.SUMMARY.READ", 3);

			selectOptions.set(1, userInput.getID());
			selectOptions.set(2, startDatetimeManager.getValue());
			selectOptions.set(3, (isNonStandardHidden));

			sbr.setArg(2, selectOptions);

			sbr.call();

			String errorMsg = sbr.getArg(0);

			// The error is shown, but the table is still loaded from argument 1 afterwards.
			if (!errorMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("display", this, errorMsg);
			}

			// send the results to the table to display.
			EDynArray displayData = new EDynArray(sbr.getArg(1));

			table.setData(displayData);
			table.requestFocus();
		} catch (Exception e) {
			// A failed call is only logged, and the table keeps its previous rows.
			LOGGER.error("Failed to complete call to subroutine TC.TIMEOFF.SUMMARY.READ.", e);
		}
	}

	private void displayDetail() {
		int row = table.getSelectedRow();
		// Nothing happens when no row is selected (index below 0).
		if (row < 0) {
			return;
		}
		// The dialog gets the code from column 0 of the selected row plus the current user ID,
		// as-of value and display zone, so input edits made without pressing Update still apply.
		String categoryId = table.getIDValueAt(row, 0);
		String periodStartDate = startDatetimeManager.getValue();
		String timeZone = startDatetimeManager.getDisplayTimeZone().getEclipseDisplay();
		EclipseWindowController.showDialog(this, new TimeOffDetail(userInput.getID(), categoryId, periodStartDate,
				timeZone), true, true);
	}

	private void toggle() {
		// Redisplays right away so the table matches the new flag.
		isNonStandardHidden = !isNonStandardHidden;
		display();
	}
}
