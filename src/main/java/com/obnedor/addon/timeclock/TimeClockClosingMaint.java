/*
 * Lets an authorized user view and change each branch's time clock period closing date.
 * shouldShowPane refuses to open when TimeClock.checkAuth returns a message. frameOpened records
 * today's host date and loads the rows and a view-only flag from TC.PERIOD.CLOSING.READ. Each
 * accepted date edit is queued in updateData, and OK sends the whole queue to
 * TC.PERIOD.CLOSING.UPDATE unless the screen is view-only; either button closes the window.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.TimeClock;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class TimeClockClosingMaint extends ContentPane implements ActionListener, TableInputChangeListener {
	private static final Logger LOGGER = Logger.getLogger(TimeClockClosingMaint.class);

	private boolean viewOnly;
	/**
	 * Host date converted with Tools.uniInt, in the same form as the edited dates it is compared
	 * against in inputValueChanged.
	 */
	private int today;
	private EclipseTable table;
	/**
	 * Holds pending changes, one row per accepted edit: attribute 1 holds the branch ID from
	 * column 0 and attribute 2 holds the new date.
	 */
	private EDynArray updateData = new EDynArray();

	public boolean shouldShowPane(ContentPane pane) {
		TimeClock tc = new TimeClock();

		String authError = tc.checkAuth("");
		if (!authError.equals("")) {
			EclipseOptionPane.showErrorMessage(
					"shouldShowPane",
					pane,
					authError);
			return false;
		} else {
			return true;
		}
	}

	public void initContent() {
		EclipseTableColumn[] cols = new EclipseTableColumn[4];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Branch #", false, 7);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Short Name", false, 8);
		cols[2] = TableColumnFactory.createDateColumn("Current Date", false, 8, true);
		cols[3] = TableColumnFactory.createDateColumn("New Date",true, 8, true);
		table = new EclipseTable(cols, false);
		table.setVisibleRowCount(10);
		
		addViewOnlyComponent(table);
		
		table.addTableInputChangeListener(this);
		
		EButton ok = new EButton("", "OK");
		ok.addActionListener(this);
		ok.setMnemonic('O');

		EButton cancel = new EButton("", "Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);

		JPanel bp = new JPanel();
		bp.add(ok);
		bp.add(cancel);

		setLayout(new BorderLayout());
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);
		setTitle("Time Clock Period Closing Maintenance");
	}

	public void frameOpened(EclipseFrameEvent ev) {
		today = Tools.uniInt(ToolsDateTime.getHostDate());
		display();
	}

	private void display() {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("TC.PERIOD.CLOSING.READ", 2);
			sbr.call();
			EDynArray displayData = new EDynArray(sbr.getArg(0));
			viewOnly = Tools.uniBoolean(sbr.getArg(1));

			table.setData(displayData);
			// Applies the flag returned in argument 1 to the screen; the same flag also stops OK
			// from saving in actionPerformed.
			setViewOnly(viewOnly);
			table.requestFocus();
			
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine TC.PERIOD.CLOSING.READ.", e);
		}
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent ev) {
		int newDate = Tools.uniInt(ev.getNewID());
		int row = ev.getRow();
		int col = ev.getColumn();
		
		// A date later than today is rejected, and the cell's ID and display text are both
		// restored from the event's old values, so nothing is queued.
		if (newDate > today) {
			EclipseOptionPane.showErrorMessage("inputValueChanged", this, "Closing date cannot be greater than today.");
			table.setIDValueAt(ev.getOldID(), row, col, false);
			table.setDisplayValueAt(ev.getOldDisplayString(), row, col, false);
		} else {
			// Edits are appended rather than replaced: with two edits already queued, dcount()
			// gives 2 and this one goes to row 3. Editing the same branch twice therefore sends
			// both rows, in order.
			int ctr = updateData.dcount() + 1;
			String branchId = table.getIDValueAt(row, 0);
			updateData.set(ctr, 1, branchId);
			updateData.set(ctr, 2, newDate);
		}
	}

	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("OK") && !updateData.equals("") && !viewOnly) {
			update();
		}
		// The window closes on OK and Cancel alike, so edits are lost unless OK passes the checks
		// above.
		closeWindow();
	}

	private void update() {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("TC.PERIOD.CLOSING.UPDATE", 2);
			sbr.setArg(0, updateData);
			sbr.call();
			// Argument 1 carries back an error message; a non-empty value is shown to the user.
			String errorMsg = sbr.getArg(1);
			if (!errorMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("update", this, errorMsg);
			}
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine TC.PERIOD.CLOSING.UPDATE.", ex);
			EclipseOptionPane.showErrorMessage("update", this, "The closing dates could not be saved.");
		}
	}

}
