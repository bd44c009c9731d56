/*
 * Shows a four-column editable table of activity-log entry types, filled from the server
 * subroutine PURGE.ENTRY.TYPE.OPT, and starts the server-side PURGE.PH.ELOG process from it. Setup
 * runs initContent, then createTable, then retrievePurgeOptions, so the table exists before it is
 * filled or read. On Begin, getData turns table columns 2 to 4 into three parallel arrays that are
 * passed to JAVA.PH.EXE. Schedule opens a scheduler dialog and runs the same Begin path when it
 * closes with OK.
 */
package com.obnedor.maintenance.purging;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class ActivityLogPurge extends ContentPane
        implements ActionListener, InputChangeListener {

    private static final Logger LOGGER = Logger
            .getLogger(ActivityLogPurge.class);


	private static final long serialVersionUID = 1137959950602451287L;


	/**
	 * Created in createTable and read by retrievePurgeOptions and getData, so it is null until
	 * initContent has run.
	 */
	private EclipseTable logTable;

	public ActivityLogPurge() {
		super("Activity Log Purge");
	}

	/**
	 * Creates all the objects for the display, and adds them to the content pane
	 */
	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(300, 100));
		createTable();
	}

	/**
	 * @return true indicating that the methods below have been overridden to handle the external menu.
	 */
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * @return a list of menu items that should go on the regular menu.
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	@Override
 public Component[] getExternalMenus() {

		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
        // actionPerformed matches these labels ("Begin", "Schedule") as action commands, so
        // renaming one here needs the same change in the switch.
        menus[0].addItem("Begin", 108, KeyEvent.VK_B, this,
                false, true);
        menus[0].addItem("Schedule", 108, KeyEvent.VK_S, this,
                false, true);

		// The exit item reports to this pane, where the "Exit" case closes the window.
		ActionListener closeFtrListener = this;
		menus[0].addExitItem(closeFtrListener);

		return menus;

	}

	/**
	 * Called when one of the views internal or external menus is clicked.
	 *
	 * @param evt
	 *            Event for determining the action command of the menu.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String menuClicked = evt.getActionCommand();

        // Any other command matches no case and does nothing.
        switch (menuClicked) {
            case "Begin" -> begin();
            case "Schedule" -> scheduleCall();
            case "Exit" -> closeWindow();

        }
	}

	private void createTable() {
		// Column positions matter: getData reads columns 2, 3 and 4 by index, and
		// retrievePurgeOptions builds each row's value-marked fields in this same order.
		final EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Entry Type", false, 14);
		cols[1] = TableColumnFactory.createInputTableColumn("Purge", new YNValidation(),
				3, false, false);
		cols[2] = TableColumnFactory.createInputTableColumn("Min Days Before Purge ", null, 3,
				false, false);
		cols[3] = TableColumnFactory.createInputTableColumn("Min # Logs to Save", null, 3,
				false, false);


		logTable = new EclipseTable(cols, false, false, true, false);
		logTable.setHelpID("activityLogPurgeTable");
		add(logTable.getScrollContainer(), BorderLayout.CENTER);
		logTable.addTableInputChangeListener(this);
		// Called last so that logTable already exists when setData runs.
		retrievePurgeOptions();
	}

	public void retrievePurgeOptions(){
		EclipseSubroutine subr;
		EDynArray data = new EDynArray();
		try {
			// The subroutine is declared with 5 arguments, and its results are read back from
			// arguments 1 to 4 after call().
			subr = new EclipseSubroutine("PURGE.ENTRY.TYPE.OPT", 5);
			subr.call();
			EDynArray entryTypes    = new EDynArray(Tools.raise(subr.getArg(1)));
			EDynArray purgeFlags  = new EDynArray(Tools.raise(subr.getArg(2)));
			EDynArray minDays    = new EDynArray(Tools.raise(subr.getArg(3)));
			EDynArray minLogs = new EDynArray(Tools.raise(subr.getArg(4)));
			EDynArray row = null;

			// The entry-type count sets the row count, and every other array is read at the same
			// index i, so the four arrays are treated as parallel; 3 entry types give 3 rows.
			for(int i = 1 ; i <= entryTypes.dcount(); i++) {
				row = new EDynArray();
				// columns of one row are joined with the value mark
				row.set(1, entryTypes.get(i)+ "\u00fd"+  (minLogs.get(i).toString().equals("1")? "Yes":"No")   +"\u00fd"+  purgeFlags.get(i).toString()   +"\u00fd"+ 	minDays.get(i).toString()  );
				data.set(i, row);
			}

			logTable.setData(data);
		} catch (Exception e) {
			// A failed load only prints the stack trace: no dialog appears and the table keeps
			// whatever it held.
			e.printStackTrace();
		}
	}

	 private void begin() {
		try {
					// Argument 0 names the process to run, argument 1 carries the table values and
					// argument 2 passes "HOLD".
					EclipseSubroutine getNetworkConf = new EclipseSubroutine("JAVA.PH.EXE", 21);
					getNetworkConf.setArg(0, "PURGE.PH.ELOG");
					getNetworkConf.setArg(1, getData());
					getNetworkConf.setArg(2,"HOLD");
					getNetworkConf.call();
					EclipseOptionPane.showMessageDialog("status", this,
							"The process has started successfully in the background.");
		  } catch (Exception e) {
					EclipseOptionPane.showErrorMessage("Phantom_Call_Err", this,
							"Unable to call Subroutine PURGE.PH.ELOG.Check logs for more information :" + e.getMessage());
					LOGGER.error("Failed to run the Phantom process PURGE.PH.ELOG" + e.getMessage());
		  }


	  }

	private void scheduleCall() {
		EDynArray data = new EDynArray();
		String purgeTitle = "Activity Log Purging";
		data.set(1, purgeTitle);
		ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
		EclipseWindowController.showDialog(this, rps, true);
		// Only an OK close runs begin, and begin sets no schedule argument, so the call is the
		// same as choosing Begin directly.
		if (rps.getCloseOption().equals("OK")) {
			begin();
		}
	}

	private EDynArray getData() {
		// Each row's fields 2, 3 and 4 go into three separate arrays, so 2 table rows give three
		// attributes of 2 values each.
		EDynArray newArr = logTable.getData();
		EDynArray data = new EDynArray();
		EDynArray pdays = new EDynArray();
		EDynArray pmin = new EDynArray();
		EDynArray pflags = new EDynArray();

		// The bound is inclusive, so every table row is included: with 5 rows, rows 1 to 5 are
		// sent.
		for(int i = 1 ; i <= newArr.dcount(); i++) {
			pdays.set(i,newArr.get(i, 2).toString());
			pmin.set(i, newArr.get(i,3).toString());
			pflags.set(i, newArr.get(i,4).toString());
		}
		data.set(1,pdays);
		data.set(2,pmin);
		data.set(3,pflags);
		return data;
	}

	  }
