/*
 * Shows phantom job schedules in an editable table, filled by the PH.SCHEDULE.READ subroutine and
 * filtered by a user ID and the criteria held in select_dialog. Every change (cell edits, adjust,
 * hold, resume, delete, scheduler edits) goes through update, which calls PH.SCHEDULE.UPD and then
 * re-runs display so the table always reflects the stored records. Row record IDs and hold flags
 * travel with the table as additional data under the IDS and PH_STATUS keys, parallel to the rows.
 * The level read in initContent gates the menus, and checkLevel gates each row action by comparing
 * the row's User ID with the session user.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.ReportForwardList;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.DisplayCellComparator;
import com.obnedor.table.ETableComparator;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;
import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;

public class PhantomScheduleMaint extends ContentPane implements ActionListener,
		TableInputChangeListener, InputChangeListener {

	protected EButton update;
	protected InputField user_field;
	protected EclipseTable table;
	protected DefaultViewManager viewManager;

	/**
	 * Authorization level for PHANTOM.EDIT, read in initContent before the components are built;
	 * the code treats -1, 1, 2, 3 and 4 and above differently.
	 */
	protected int level;

	protected PhantomScheduleSelect select_dialog;
	protected PhantomScheduleAdjust adjust_dialog;

	/**
	 * Set by editSchedule and read later on a pool thread by displayDriver or displayScheduler, so
	 * those methods use whatever values are here when they run.
	 */
	protected String schedID;
	protected EDynArray schedData;

	protected EMenuItem editMItem;
	protected EMenuItem delMItem;

	protected EMenuItem adjustMItem;
	protected EMenuItem forwardMItem;
	protected EMenuItem selCritMItem;
	protected EMenuItem clearCriMItem;

	/**
	 * Static, so one image serves every instance; it is reloaded each time initContent runs.
	 */
	protected static Image errWarnImage;

	protected EMenuItem holdMItem;
	protected EMenuItem resumeMItem;

	/**
	 * Model column indices; they also index the columns array in createComponents and pick the
	 * update key in the table edit handler.
	 */
	private static final int NXT_DT_COLUMN = 0;
	private static final int NXT_TM_COLUMN = 1;
	private static final int TITLE_COLUMN = 2;
	private static final int USER_COLUMN = 3;
	private static final int PROGRAM_COLUMN = 4;

	/**
	 * Names both the table's additional-data entry filled by display and the value the tooltip
	 * condition and cell renderer look up.
	 */
	private static final String PH_STATUS = "Phantom Status";

	/**
	 * Additional-data key under which display stores the record IDs, one per row, used to address
	 * rows in every update.
	 */
	private static final String IDS = "IDS";

	private static final String TOOLTIP_WARNING = "Phantom is currently on hold.";

	@Override
	public String getTitle() {
		return "Phantom Job Schedule Maintenance";
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// A level of -1 means no PHANTOM.EDIT access at all.
		if (level == -1) {
			EclipseOptionPane.showErrorMessage("frameOpened",
				this,
				"You are not authorized to edit schedules!");
			closeWindow();
		}
		// Below level 3 the view is locked to the current user and loaded at once; higher levels
		// start empty until the user field changes or Update is pressed.
		if (level < 3) {
			user_field.setValue(EclipseSession.getUserID());
			user_field.setEditable(false);
			display();
		}
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menu = new EMenu[3];
		menu[0] = new EMenu("File", 'F');
		adjustMItem = menu[0].addItem("Adjust", KeyEvent.VK_J, 0, this);
		forwardMItem = menu[0].addItem("Forward", 119, 0, this);
		holdMItem = menu[0].addItem("Put On Hold", KeyEvent.VK_P, 0, this);
		resumeMItem =
			menu[0].addItem("Resume Schedule", KeyEvent.VK_R, 0, this);
		menu[0].addSeparator();
		menu[0].addItem("Exit", 120, 0, this);

		menu[1] = new EMenu("Schedule", 'S');
		editMItem = menu[1].addItem("Edit", KeyEvent.VK_E, 0, this);
		delMItem = menu[1].addItem("Delete", KeyEvent.VK_D, 0, this);

		menu[2] = new EMenu("Selection", 'S');
		selCritMItem =
			menu[2].addItem("Selection Criteria", KeyEvent.VK_S, 0, this);
		clearCriMItem =
			menu[2].addItem("Clear Selection", KeyEvent.VK_C, 0, this);

		// Starts with every action disabled; display re-enables them once it knows whether rows or
		// criteria exist.
		actionMenuActivation(false, false);

		return menu;
	}

	private void actionMenuActivation(
		boolean menus,
		boolean selCritMenus) {
		// Level 1 is view-only: every item stays disabled whatever the arguments. Otherwise menus
		// controls row actions and selCritMenus controls the selection items.
		if (level == 1) {
			editMItem.setEnabled(false);
			delMItem.setEnabled(false);
			selCritMItem.setEnabled(false);
			adjustMItem.setEnabled(false);
			forwardMItem.setEnabled(false);
			holdMItem.setEnabled(false);
			resumeMItem.setEnabled(false);
			clearCriMItem.setEnabled(false);
		} else {
			editMItem.setEnabled(menus);
			delMItem.setEnabled(menus);
			selCritMItem.setEnabled(selCritMenus);
			adjustMItem.setEnabled(menus);
			forwardMItem.setEnabled(menus);
			holdMItem.setEnabled(menus);
			resumeMItem.setEnabled(menus);
			clearCriMItem.setEnabled(selCritMenus);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Menu bar items and table popup items share the same command strings, so both reach the
		// same branch; the Update button is matched by its source instead.
		final Object source = evt.getSource();
		final String command = evt.getActionCommand();

		if (command.equals("Exit")) {
			closeWindow();
		} else if (command.equals("Edit")) {
			editSchedule();
		} else if (command.equals("Delete")) {
			deleteItem();
		} else if (command.equals("Selection Criteria")) {
			showSelect();
		} else if (command.equals("Adjust")) {
			adjustTimes();
		} else if (command.equals("Forward")) {
			editForwardList();
		} else if (command.equals("Put On Hold")) {
			putOnHold();
		} else if (command.equals("Resume Schedule")) {
			resumeSchedule();
		} else if (source.equals(update)) {
			display();
		} else if (command.equals("Clear Selection")) {
			select_dialog.clearSelection();
			display();
		}
	}

	protected void editSchedule() {
		final int row = table.getSelectedRow();
		if (row < 0)
			return;

		if (!checkLevel(row)) {
			final String name =
				table.getIDValueAt(row, PhantomScheduleMaint.TITLE_COLUMN);
			final String mess =
				"You do not have the authority to edit \"" + name + "\"!";
			EclipseOptionPane.showErrorMessage("editSchedule", this, mess);
		} else {
			// Reads the full queue record so it can tell which kind of editor the schedule needs.
			schedID = table.getAdditionalData(IDS, row).toString();
			schedData = Tools.readRecord("SYSTEM.QUEUE", schedID);

			// A non-empty value at field 2, subvalue 3 is taken as the class name of a custom
			// editor; otherwise the standard scheduler dialog is used.
			if (!schedData.get(2, 3).toString().isEmpty()){
				editRunnableDriver();
			}
			else{
				editRunnableScheduler();
			}
				
		}

	}//end editSchedule();

	/**
	 * Runs displayDriver on the application pool instead of the caller's thread.
	 */
	protected void editRunnableDriver(){
		Runnable r = new Runnable() {
			public void run() {
		
				displayDriver();
			}
		};
		ApplicationThreadPool.submit(r);
	}
	
	
	protected void displayDriver(){

		try {
			
			// try to create an instance of the class specified
			Constructor constructor =  Class.forName(schedData.get(2, 3).toString()).getConstructor(String.class, EDynArray.class);
			
			ContentPane dialog = (ContentPane)constructor.newInstance(new Object[]{ schedID, schedData.get(1) });
			
			EclipseWindowController.showDialog(this, dialog, true, true);
			// Reloads after the modal dialog closes, since the custom editor may have written the
			// record itself.
			display();	
		
		} catch (Exception e) {
			String addlInfo =
				ErrorLogDialog.showDialog(
					this,
					"Could not call Solar subroutine.",
					schedData.get(2, 3).toString(),
					e);
			LOGGER.error(this, e, addlInfo);
			return;
		}//end try
		
	}//end displayDriver();
	
	protected void editRunnableScheduler(){
		Runnable r = new Runnable() {
			public void run() {
		
				displayScheduler();
			}
		};
		ApplicationThreadPool.submit(r);
	}

	protected void displayScheduler(){
		// The standard editor gets only field 1 of the record.
		final ReportPhantomScheduler maint =
			new ReportPhantomScheduler(schedData.get(1));
			
		
		final String result = EclipseWindowController.showDialog(this, maint, true);
		// The dialog result is written under key 0; for example a result of "X" becomes
		// update(schedID, "0", "X", false), which also refreshes the table.
		update(schedID, 0, result);
	}
	
	protected void deleteItem() {
		final int[] rows = table.getSelectedRows();
		final EDynArray ids = new EDynArray();

		if (rows.length <= 0)
			return;

		// Each selected row gets its own confirmation: No skips that row, Cancel abandons the
		// whole batch, including rows already answered Yes.
		for (int i = 0; i < rows.length; i++) {
			final int row = rows[i];
			final String name =
				table.getIDValueAt(row, PhantomScheduleMaint.TITLE_COLUMN);
			final String id = table.getAdditionalData(IDS, row).toString();
			if (!checkLevel(row)) {
				final String mess =
					"You do not have the authority to delete \"" + name + "\"!";
				EclipseOptionPane.showErrorMessage("deleteItem1", this, mess);
			} else {
				final String mess = "Delete \"" + name + "\"?";
				final int result =
					EclipseOptionPane.showConfirmDialog(
						"deleteItem2",
						this,
						mess,
						getTitle(),
						EclipseOptionPane.YES_NO_CANCEL_OPTION,
						EclipseOptionPane.INFORMATION_MESSAGE);
				if (result == EclipseOptionPane.CANCEL_OPTION)
					return;
				else if (result == EclipseOptionPane.YES_OPTION)
					ids.set(-1, id);
			}
		}

		// Deletion sends only IDs with empty keys and values and the delete flag set; the call is
		// made even if no row was confirmed.
		update(ids, "", "", true);
	}
	
	

	protected void showSelect() {
		final String result =
			EclipseWindowController.showDialog(this, select_dialog, true);
		// The criteria are stored in select_dialog itself, so only an "Update" result needs a
		// reload.
		if (result.equals("Update")) {
			display();
		}
	}

	protected void adjustTimes() {
		final String result =
			(EclipseWindowController.showDialog(this, adjust_dialog, true));
		if (result.equals("Update")) {
			final int[] rows = table.getSelectedRows();
			final EDynArray ids = new EDynArray();
			final EDynArray keys = new EDynArray();
			final EDynArray values = new EDynArray();
			final String date = adjust_dialog.getDate();
			final String time = adjust_dialog.getTime();
			// Selection is checked after the dialog closes, so an empty selection discards the
			// entered date and time.
			if (rows.length <= 0)
				return;
			// Key 3 is the same key written when the Next Date column is edited, and key 2 the one
			// for Next Time; a blank field is left out. For example a blank date and time "9:00AM"
			// give keys ["2"] and values ["9:00AM"].
			if (!date.equals("")) {
				keys.set(-1, "3");
				values.set(-1, date);
			}
			if (!time.equals("")) {
				keys.set(-1, "2");
				values.set(-1, time);
			}
			for (int i = 0; i < rows.length; i++) {
				final int row = rows[i];
				// Unauthorized rows are reported and dropped; the same keys and values apply to
				// every remaining ID.
				if (checkLevel(row))
					ids.set(-1, table.getAdditionalData(IDS, row));
				else {
					final String name =
						table.getIDValueAt(
							row,
							PhantomScheduleMaint.PROGRAM_COLUMN);
					final String mess =
						"You are not authorized to edit \"" + name + "\"!";
					EclipseOptionPane.showErrorMessage("adjustTimes", this, mess);
				}
			}
			update(ids, keys, values, false);
		}
	}

	public void editForwardList() {
		final int row = table.getSelectedRow();
		if (row < 0)
			return;

		if (!checkLevel(row)) {
			final String name =
				table.getIDValueAt(row, PhantomScheduleMaint.TITLE_COLUMN);
			final String mess =
				"You do not have the authority to forward \"" + name + "\"!";
			EclipseOptionPane.showErrorMessage("editForwardList1", this, mess);
			return;
		}

		final String id = table.getAdditionalData(IDS, row).toString();
		// Reads only field 3 of the queue record; that field is read back and written back whole.
		final EDynArray rec = Tools.readRecord("SYSTEM.QUEUE", id, 3);

		if (rec == null)
			return;

		// Field 1, value 9 holds the report definition in lowered form; raising it by two levels
		// lets fields 36 (forward list) and 38 (view-only options) be read as top-level fields.
		final EDynArray report = new EDynArray(Tools.raise(rec.get(1, 9), 2));

		final EDynArray forward_list = report.get(36);
		final EDynArray view_only = report.get(38);

		if (report.equals(""))
		{
			EclipseOptionPane.showErrorMessage("editForwardList2",
				this,
				"Report data not found!");
			return;
		}

		final ReportForwardList list =
			new ReportForwardList(forward_list, null, view_only, null);

		final String result = EclipseWindowController.showDialog(this, list, true);

		// Only an "Ok" result writes anything; the report is lowered back into field 1, value 9
		// and field 3 is written directly, not through PH.SCHEDULE.UPD, so the table is not
		// refreshed here.
		if (result.equals("Ok")) {
			report.set(36, list.getForwardList());
			report.set(38, list.getOptions());
			rec.set(1, 9, Tools.lower(report, 2));
			
			final String fin_id = id;
			final EDynArray fin_rec = rec;
			Tools.writeRecord("SYSTEM.QUEUE", fin_id, fin_rec, 3);
		}
	}

	protected void putOnHold() {
		final int[] rows = table.getSelectedRows();
		final EDynArray ids = new EDynArray();
		final EDynArray keys = new EDynArray();
		final EDynArray values = new EDynArray();
		if (rows.length <= 0)
			return;
		for (int i = 0; i < rows.length; i++) {
			final int row = rows[i];
			if (checkLevel(row)) {
				// Keys and values are appended once per accepted ID, so the three arrays stay
				// parallel; key 14 is set to "1" here and emptied by resumeSchedule.
				ids.set(-1, table.getAdditionalData(IDS, row));
				keys.set(-1, "14");
				values.set(-1, "1");
			} else {
				final String name =
					table.getIDValueAt(
						row,
						PhantomScheduleMaint.PROGRAM_COLUMN);
				final String mess =
					"You are not authorized to edit \"" + name + "\"!";
				EclipseOptionPane.showErrorMessage("putOnHold", this, mess);
			}
		}
		update(ids, keys, values, false);
	}

	protected void resumeSchedule() {
		final int[] rows = table.getSelectedRows();
		final EDynArray ids = new EDynArray();
		final EDynArray keys = new EDynArray();
		final EDynArray values = new EDynArray();
		if (rows.length <= 0)
			return;
		for (int i = 0; i < rows.length; i++) {
			final int row = rows[i];
			if (checkLevel(row)) {
				ids.set(-1, table.getAdditionalData(IDS, row));
				keys.set(-1, "14");
				values.set(-1, "");
			} else {
				final String name =
					table.getIDValueAt(
						row,
						PhantomScheduleMaint.PROGRAM_COLUMN);
				final String mess =
					"You are not authorized to edit \"" + name + "\"!";
				EclipseOptionPane.showErrorMessage("resumeSchedule", this, mess);
			}
		}
		update(ids, keys, values, false);
	}

	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(user_field)) {
			if (!user_field.getID().equals("")) {
				// Replacing the dialog drops any criteria entered so far; the false argument is
				// used whenever a specific user is entered.
				select_dialog = new PhantomScheduleSelect(false);
			} else {
				select_dialog = new PhantomScheduleSelect();
			}
			display();
		}
	}

	public void inputValueChanged(TableInputChangeEvent evt) {
		final int row = evt.getRow();
		final int col = evt.getColumn();
		final String value = table.getIDValueAt(row, col);
		final String id = table.getAdditionalData(IDS, row).toString();
		// Maps the edited column to its record key: Next Date 3, Next Time 2, Title 1, User ID 9.
		// The read-only Program column produces no update.
		if (col == NXT_DT_COLUMN) {
			update(id, 3, value);
		} else if (col == NXT_TM_COLUMN)
		{
			update(id, 2, value);
		} else if (col == TITLE_COLUMN) {
			update(id, 1, value);
		} else if (col == USER_COLUMN) // Edits the user id of the job
		{
			update(id, 9, value);
		}
		// update reloads the table through display, so the edited cell is selected again
		// afterwards.
		table.selectCellAt(row, col);
	}

	protected boolean checkLevel(int row) {
		final String owner = table.getIDValueAt(row, USER_COLUMN);
		// Allowed only from level 2; levels 2 and 3 may touch only rows whose User ID is the
		// session user, level 4 and above any row. For example level 3 with owner "ABC" and
		// session user "XYZ" gives false.
		if (level >= 2
			&& !(level < 4 && !owner.equals(EclipseSession.getUserID()))) {
			return true;
		} else {
			return false;
		}
	}

	protected void update(
		String id,
		int key,
		String value) {
		// Converts the numeric key to text so the single-record form reaches the subroutine the
		// same way as the list forms.
		update(id, key + "", value, false);
	}

	protected void update(
		Object ids,
		Object keys,
		Object values,
		boolean del_flag) {

		try {
			EclipseSubroutine subr =
				new EclipseSubroutine("PH.SCHEDULE.UPD", 5);
			subr.setArg(0, ids);
			subr.setArg(1, keys);
			subr.setArg(2, values);
			subr.setArg(3, (del_flag ? "1" : "0"));
			subr.call();
		} catch (Exception e) {
			LOGGER.error(
				"Failed to complete call to subroutine PH.SCHEDULE.UPD.",
				e);
		}
		display();
	}

	public void display() {
		try {
			EclipseSubroutine subr =
				new EclipseSubroutine("PH.SCHEDULE.READ", 9);
			String user_id = user_field.getID();
			// "ALL" in any case is sent as an empty user ID.
			if (user_id.equalsIgnoreCase("ALL"))
				user_id = "";
			subr.setArg(2, user_id);
			subr.setArg(3, select_dialog.getLTDate());
			subr.setArg(4, select_dialog.getGTDate());
			subr.setArg(5, select_dialog.getTime());
			subr.setArg(6, select_dialog.getPattern());
			subr.setArg(8, select_dialog.getForwardID());
			subr.call();
			// Arguments 0 and 1 come back as the row IDs and the row data, in matching order.
			final EDynArray ids = new EDynArray(subr.getArg(0));
			final EDynArray data = new EDynArray(subr.getArg(1));
			// setData replaces the table contents, so the current sort is saved first and restored
			// afterwards.
			final TableSortDescriptor sort = table.getSort();
			final boolean dataOK = !data.equals("");
			final boolean selCrit =
				!select_dialog.getGTDate().equals("")
					|| !select_dialog.getLTDate().equals("")
					|| !select_dialog.getTime().equals("")
					|| !select_dialog.getPattern().equals("")
					|| !select_dialog.getForwardID().equals("");
			EDynArray statuses = new EDynArray();
			// The row count from dcount drives the status loop, building one status entry per row
			// at the same position as its data.
			final int rowCnt = Tools.dcount(data, '\u00fe');
			for (int i = 0; i < rowCnt; i++) {
				// Only a status of "1" marks the schedule as on hold
				final String status = data.get(i + 1, 6).toString();
				if (status.equals("1"))
					statuses.set(i + 1, "1");
				else
					statuses.set(i + 1, "");
			}

			// keys and addl_data are paired by position, so IDS gets the IDs and PH_STATUS the
			// statuses.
			Object[] keys = { IDS, PhantomScheduleMaint.PH_STATUS };

			Object[] addl_data = { ids, statuses };

			table.setData(data, true, keys, addl_data);
			table.setSort(sort);

			// Row actions need rows; selection items stay on when criteria are set, so a filter
			// that matches nothing can still be cleared.
			actionMenuActivation(dataOK, (dataOK || selCrit));
		} catch (Exception e) {
			LOGGER.error(
				"Failed to complete call to subroutine PH.SCHEDULE.READ.",
				e);
		}
	}

	public void initContent() {
		errWarnImage = ImageLoader.getImage("error_warn.png");
		// The level must be known before createComponents, which disables popup items for level 1.
		level = Authorization.getLevel("PHANTOM.EDIT");
		createComponents();
		buildLayout();
	}

	protected void createComponents() {

		final Validation time = new TimeValidation();
		// The same validation serves the User ID column and the user field.
		final Validation user = new Validation("F:INITIALS", "MCU");

		final EclipseTableColumn[] columns = new EclipseTableColumn[5];
		columns[NXT_DT_COLUMN] =
			TableColumnFactory.createDateColumn("Next Date", true, 6);
		columns[NXT_TM_COLUMN] =
			TableColumnFactory.createInputTableColumn(
				"Next Time",
				time,
				-1,
				false,
				false,
				true,
				6);
		// Replaces the default text ordering, under which "10:00AM" would sort before "9:00AM".
		columns[NXT_TM_COLUMN].setComparator(getTimeComparator());
		columns[TITLE_COLUMN] =
			TableColumnFactory.createInputTableColumn(
				"Title",
				null,
				-1,
				false,
				false,
				true,
				15);
		columns[USER_COLUMN] =
			TableColumnFactory.createInputTableColumn(
				"User ID",
				user,
				-1,
				false,
				false,
				true,
				10);
		columns[PROGRAM_COLUMN] =
			TableColumnFactory.createReadOnlyColumn("Program", false, 15);
		columns[PROGRAM_COLUMN].setCellRenderer(
			new PhantomScheduleMaintCellRenderer());

		// Assign tooltip to condition
		final EToolTipCondition condition =
			new EToolTipCondition("warnStatus", PhantomScheduleMaint.PH_STATUS);
		// The warning tooltip appears only when a row's PH_STATUS is exactly "1", the same rule
		// the cell renderer uses for its icon.
		condition.setToolTipOnExactMatch("1", TOOLTIP_WARNING);
		// Set tooltip condition for the program column
		columns[PROGRAM_COLUMN].addToolTipCondition(condition);

		final TableView[] views = new TableView[1];
		views[0] =
			new TableView("Schedule Details", new int[] {
				NXT_DT_COLUMN,
				NXT_TM_COLUMN,
				TITLE_COLUMN,
				USER_COLUMN,
				PROGRAM_COLUMN });

		viewManager = new DefaultViewManager(columns, views, this);
		table = new EclipseTable(viewManager, false, true, false);
		// enable tooltips on phantom table
		table.setToolTipEnabled(true);

		user_field = new InputField("user_inp", user, -1, true);

		select_dialog = new PhantomScheduleSelect();
		adjust_dialog = new PhantomScheduleAdjust();

		update = new EButton("update_btn", "Update");
		update.setMargin(new Insets(0, 3, 0, 3));
		update.setMnemonic('p');
		update.addActionListener(this);

		user_field.addInputChangeListener(this);

		final JMenuItem[] items = new JMenuItem[5];
		items[0] = new JMenuItem("Edit");
		items[0].setActionCommand("Edit");
		items[0].addActionListener(this);

		items[1] = new JMenuItem("Forward");
		items[1].setActionCommand("Forward");
		items[1].addActionListener(this);

		items[2] = new JMenuItem("Delete");
		items[2].setActionCommand("Delete");
		items[2].addActionListener(this);

		items[3] = new JMenuItem("Put On Hold");
		items[3].setActionCommand("Put On Hold");
		items[3].addActionListener(this);

		items[4] = new JMenuItem("Resume Schedule");
		items[4].setActionCommand("Resume Schedule");
		items[4].addActionListener(this);

		// Mirrors the level-1 rule in actionMenuActivation for the popup menu, which is built only
		// here.
		if (level == 1) {
			items[0].setEnabled(false);
			items[1].setEnabled(false);
			items[2].setEnabled(false);
			items[3].setEnabled(false);
			items[4].setEnabled(false);
		}

		table.setPopupMenuItems(items, new boolean[] {
			false,
			false,
			false,
			true,
			true });

		table.addTableInputChangeListener(this);

		table.setSaveSettingsEnabled(false);
		table.setEnterToTabMap();

		table.setHelpID("phantomTable");
	}

	/**
	 * Renders the program column and draws a warning icon for schedules
	 * that are on hold.
	 */
	public class PhantomScheduleMaintCellRenderer
		extends EclipseDisplayRenderer
		implements ImageObserver {

		// Shows hold icon
		private boolean hasHoldImg = false;

		public Component getTableCellRendererComponent(
			JTable jtable,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int col) {
			// Reset to false before check
			hasHoldImg = false;

			disp_value.setValue(value);
			super.getTableCellRendererComponent(
				jtable,
				value,
				isSelected,
				hasFocus,
				row,
				col);
			// Converts to the model index so the check still works after the user reorders
			// columns.
			int modCol = table.convertColumnIndexToModel(col);

			switch (modCol) {

				case (PROGRAM_COLUMN) :
					// Simply check for value
					if (Tools
						.uniBoolean(((EclipseTable) jtable)
							.getAdditionalData(PhantomScheduleMaint.PH_STATUS, row))) {

						// Now state check for displaying warning
						if (((EclipseTable) jtable)
							.getAdditionalData(PhantomScheduleMaint.PH_STATUS, row)
							.toString()
							.equals("1")) {

							hasHoldImg = true;
						} else {
							hasHoldImg = false;
						}
					}
					break;
				default :
					break;
			}
			return this;
		}

		public void paint(Graphics g) {
			super.paint(g);

			// Paint the hold icon in the program column
			int modCol = table.convertColumnIndexToModel(col);
			switch (modCol) {

				case (PROGRAM_COLUMN) :
					// paint runs after getTableCellRendererComponent for the same cell, so the
					// flag describes the cell being painted.
					if (hasHoldImg) {
						drawImageInCellRight(
							PhantomScheduleMaint.errWarnImage,
							g,
							this);
					}
					break;
				default :
					break;
			}
		}

		private EDynArray disp_value = new EDynArray();
	}

	private void drawImageInCellRight(
		Image img,
		Graphics g,
		final JComponent comp) {
		final int h = img.getHeight(comp);
		// The icon's left edge sits 20 pixels in from the cell's right edge.
		int x = comp.getWidth() - 20;
		// Centers the image vertically, rounding any odd pixel downward: a cell 21 high with a
		// 16-pixel image gives 5 - 2 = 3.
		int y = (comp.getHeight() - h) - (comp.getHeight() - h) / 2;
		g.drawImage(img, x, y, comp);
	}

	/**
	 * Sorts the time column by the parsed time rather than by its text.
	 */
	protected ETableComparator getTimeComparator() {
		return new DisplayCellComparator() {
			DateFormat timeFormat = new SimpleDateFormat("h:mma");
			public int compare(
				EDynArray data,
				int row1,
				int col1,
				int row2,
				int col2) {

				String s1;
				// Uses subvalue 2 of the cell when it is present and falls back to subvalue 1.
				if (data.equals(row1, col1, 2, "")) {
					s1 = data.toString(row1, col1, 1);
				} else {
					s1 = data.toString(row1, col1, 2);
				}
				String s2;
				if (data.equals(row2, col2, 2, "")) {
					s2 = data.toString(row2, col2, 1);
				} else {
					s2 = data.toString(row2, col2, 2);
				}

				Date d1;
				try {
					// "h:mma" parses text such as "9:05AM" to a time on the epoch date.
					d1 = timeFormat.parse(s1);
				} catch (ParseException err) {
					// Unparseable text becomes the current moment, which is later than any parsed
					// time, so such rows sort after valid times in ascending order.
					d1 = new Date();
				}

				Date d2;
				try {
					d2 = timeFormat.parse(s2);
				} catch (ParseException err) {
					d2 = new Date();
				}

				return d1.compareTo(d2);
			}
		};
	}

	protected void buildLayout() {
		JLabel label = new JLabel("User ID");

		JPanel north = new JPanel(new BorderLayout(5, 5));
		label.setDisplayedMnemonic('I');
		// Ties the label's 'I' mnemonic to the user field so the key moves focus there.
		label.setLabelFor(user_field);
		north.add(label, BorderLayout.WEST);
		north.add(user_field, BorderLayout.CENTER);
		north.add(update, BorderLayout.EAST);
		north.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		JPanel center = new JPanel(new BorderLayout());
		center.add(table.getScrollContainer());
		center.setBorder(
			new LabelBorder(center, table.getLineInfoComponent(), 3));

		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);
	}

	/**
	 * Static and final, so it is set at class load and usable from every method despite being
	 * declared last.
	 */
	private static final Logger LOGGER = Logger.getLogger(PhantomScheduleMaint.class);
}
