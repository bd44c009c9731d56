/*
 * Shows and edits one user's time-off accrual rates, each row holding a category, annual hours, an
 * accrual period amount and unit, and a start date. When the window opens, frameOpened picks the
 * user, reads the TIME.CLOCK.ADJUST level and calls display, which runs the TC.TIMEOFF.RATE.READ
 * subroutine, fills the table and picks view-only or edit mode. Each table edit copies the table
 * back into five parallel arrays, which are the state that validation and saving read. Saving on
 * Save, on a user switch or on close checks those arrays, sends them to TC.TIMEOFF.RATE.UPDATE and
 * then runs the user's auto accruals. The changed flag tracks unsaved edits between these steps.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeOffAccrualRate extends ContentPane implements ActionListener, TableInputChangeListener, TableRowListener
{
    private static final Logger LOGGER = Logger.getLogger(TimeOffAccrualRate.class);
	private String userId;
	private String employeeType;
	private InputField userInput;
	private InputField employeeTypeInput;
	private EclipseTable table;
	/**
	 * Set by any user, row or cell edit and by a copy; cleared by a successful save, a declined
	 * save or a failed read, and checked before Save and before closing.
	 */
	private boolean changed;
	/**
	 * The five arrays run in parallel: position n in each describes the same rate row, and they
	 * are the data that isDataValid and update send, not the table itself.
	 */
	private EDynArray periodQuantities;
	private EDynArray periodUnits;
	private EDynArray periodStartDatetimes;
	private EDynArray timeOffCategories;
	private EDynArray timeOffRates;
	/**
	 * Read in frameOpened before the first display, because display uses it to allow, restrict or
	 * refuse access.
	 */
	private int auth_level;

	public TimeOffAccrualRate()
	{
		this("");
	}

	/**
	 * An empty userId makes frameOpened use the session user instead.
	 */
	public TimeOffAccrualRate(String userId)
	{
		this.userId = userId;
		timeOffCategories = new EDynArray();
		timeOffRates = new EDynArray();
		periodQuantities = new EDynArray();
		periodUnits = new EDynArray();
		periodStartDatetimes = new EDynArray();
		changed = false;
	}

	/**
	 * Visibility depends only on the add-on check; the pane argument is not used.
	 */
	public boolean shouldShowPane(ContentPane pane)
	{
		return AddOnProducts.isAddOnEnabled(6);
	}

	public void initContent()
	{
		setLayout(new BorderLayout());
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add(getViewOnlyLabel(), .5);

		add(createTopPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
		add(sbar, BorderLayout.SOUTH);
		setTitle("Time Off Accrual Rate Maintenance");
	}

	public JPanel createTopPanel()
	{
		// Changing this field triggers inputValueChanged(InputChangeEvent), which offers to save
		// the previous user's rows before loading the new user.
		userInput = new InputField("userInput", new Validation("S:VERF.USER.ID", "CALL SEL.CONV.INITIALS"), 35, false);
		userInput.setPreferredWidth(30);
		userInput.addInputChangeListener(this);

		// Read-only; filled once in frameOpened from UserInformation and never reloaded when the
		// user changes.
		employeeTypeInput = new InputField("employeeTypeInput");
		employeeTypeInput.setEditable(false);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.gridx = 0; gc.gridy = 0; gc.gridwidth = 1; gc.weightx = 0.0;	gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("User Name"), gc);

		gc.gridx = 1; gc.gridy = 0; gc.gridwidth = 2;	gc.weightx = 1.0;	gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(userInput, gc);

		gc.gridx = 0; gc.gridy = 1; gc.gridwidth = 1; gc.weightx = 0.0;	gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Employee Type"), gc);

		gc.gridx = 1; gc.gridy = 1; gc.gridwidth = 2;	gc.weightx = 1.0;	gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(employeeTypeInput, gc);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(panel, BorderLayout.CENTER);
		mainPanel.setBorder(BorderFactory.createTitledBorder(""));

		addViewOnlyComponent(userInput);
		addViewOnlyComponent(employeeTypeInput);
		return mainPanel;
	}

	public JPanel createCenterPanel()
	{
		// Allowed values for the unit column, stored at value positions 1 to 4 of attribute 1; the
		// "Weeks" default used elsewhere must stay one of these texts.
		EDynArray periodUnitOptions = new EDynArray();
		periodUnitOptions.set(1, 1, "Days");
		periodUnitOptions.set(1, 2, "Weeks");
		periodUnitOptions.set(1, 3, "Months");
		periodUnitOptions.set(1, 4, "Years");

		// The table's column order (category, hours, amount, unit, date) differs from the read
		// record's attribute order (2 to 6), so display and setArraysToTableData map between them
		// by index.
		EclipseTableColumn[] cols = new EclipseTableColumn[5];
		cols[0] = TableColumnFactory.createInputTableColumn("Time Off Code", new ControlValidation("TC.TIMEOFF.CATEGORIES"), 20, false, false, 20);
		cols[1] = TableColumnFactory.createNumberColumn("Annual Accrual Hours", 4, 2, -1, true, 20);
		cols[2] = TableColumnFactory.createNumberColumn("Add Accrual Every Amount", 3, 0, 0, true, 4);
		cols[3] = TableColumnFactory.createInputTableColumn("Add Accrual Every Unit", new DataValidation(periodUnitOptions), 6, false, false);
		cols[4] = TableColumnFactory.createDateColumn("Start Date", true, 10, true);

		table = new EclipseTable(cols, true);
		table.setVisibleRowCount(10);
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);
		table.setEnterToTabMap();

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(table.getScrollContainer(), BorderLayout.CENTER);

		addViewOnlyComponent(table);
		return panel;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public Component[] getExternalMenus()
	{
		// actionPerformed dispatches on commands with these same texts, so renaming an item means
		// changing the matching string there.
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Copy From Another User", KeyEvent.VK_C, KeyEvent.VK_C, this);
		menus[0].addItem("Maintenance Log", KeyEvent.VK_L, KeyEvent.VK_L, this);
		menus[0].addSeparator();
		menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 123, this);
		return menus;
	}

	public void frameOpened(EclipseFrameEvent ev)
	{
		// Runs before display so that the read, the authorization checks and the input field all
		// use the same resolved user.
		if (userId.equals(""))
			userId = EclipseSession.getUserID();

		userInput.setValue(userId);		
		employeeType = UserInformation.getField(Initials.EMPLOYEE_TYPE).toString();
		employeeTypeInput.setValue(employeeType);

		auth_level = Authorization.getLevel("TIME.CLOCK.ADJUST");

		display();
	}

	public void inputValueChanged(InputChangeEvent ev)
	{
		// The flag is set before the dialog; Cancel and No clear it again, while Yes leaves it
		// cleared only if the save succeeds.
		changed = true;
		Object src = ev.getSource();
		String old_id = ev.getOldID();

		if (src.equals(userInput))
		{
			int shouldSave = EclipseOptionPane.showSaveDialog(this, old_id);
			switch (shouldSave)
			{
			case EclipseOptionPane.CANCEL_OPTION:
				changed = false;
				userInput.setValue(ev.getOldID(), ev.getOldDisplayString());
				return;
			case EclipseOptionPane.NO_OPTION:
				changed = false;
				break;
			case EclipseOptionPane.YES_OPTION:
				// The short-circuit saves only valid data, and it saves under old_id because the
				// rows on screen still belong to the previous user; on failure the field reverts
				// and the old rows stay loaded.
				if (!isDataValid() || !update(old_id))
				{
					userInput.setValue(ev.getOldID(), ev.getOldDisplayString());
					return;
				}
				break;
			}
			// Reached only after No or a successful Yes; display then replaces the table and
			// arrays with the new user's rates.
			userId = userInput.getID();
			display();
		}
	}

	public void tableRowChanged(TableRowEvent evt)
	{
		changed = true;
		// new row: fill in default start date, unit and amount
		if (evt.getType() == TableRowEvent.ROW_INSERTED)
		{
			int row = evt.getRow();
			// These defaults (host date, "Weeks", 2) match the fallbacks display uses when the
			// stored record has no value.
			table.setValueAtAbsolute(ToolsDateTime.getHostDate(), row, 4, false);
			table.setValueAtAbsolute("Weeks", row, 3, false);
			table.setValueAtAbsolute("2", row, 2, false);
		}
		// Resyncs the arrays after every row change, so an inserted or deleted row is reflected
		// before any save.
		setArraysToTableData();
	}

	public void inputValueChanged(TableInputChangeEvent ev)
	{
		changed = true;
		int row = ev.getRow();
		// Refills any of the three period cells the user blanked, so validation sees the defaults
		// rather than empty values.
		if (table.getIDValueAt(row, 2).equals(""))
			table.setValueAtAbsolute("2", row, 2, false);
		if (table.getIDValueAt(row, 3).equals(""))
			table.setValueAtAbsolute("Weeks", row, 3, false);
		if (table.getIDValueAt(row, 4).equals(""))
			table.setValueAtAbsolute(ToolsDateTime.getHostDate(), row, 4, false);
		setArraysToTableData();
	}

	/**
	 * Rebuilds all five arrays from scratch out of the current table, so the arrays always mirror
	 * the table after an edit.
	 */
	private void setArraysToTableData()
	{
		timeOffCategories.clearValue();
		timeOffRates.clearValue();
		periodQuantities.clearValue();
		periodUnits.clearValue();
		periodStartDatetimes.clearValue();

		EDynArray data = table.getData();
		// Both delimiter characters are trimmed from the table data before dcount, so the row
		// count comes from the trimmed data rather than the raw data.
		data.setValue(Tools.trim(Tools.trim(data.toString(), '\u00fd', 2), '\u00fe', 2));
		int count = data.dcount();
		for (int pos = 1; pos <= count; pos++)
		{
			// Table rows count from 0 while EDynArray positions count from 1; for example, array
			// position 1 reads table row 0.
			int row = pos - 1;

			timeOffCategories.set(1, pos, table.getIDValueAt(row, 0));
			timeOffRates.set(1, pos, table.getIDValueAt(row, 1));
			periodQuantities.set(1, pos, table.getIDValueAt(row, 2));
			periodUnits.set(1, pos, table.getIDValueAt(row, 3));

			// The table shows a date, but the arrays hold a full datetime; the date is converted
			// to a Java Date, then a Calendar, then the datetime form that update sends.
			Date d = ToolsDateTime.convertDateEclipseToJava(table.getIDValueAt(row, 4));
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			periodStartDatetimes.set(1, pos, ToolsDateTime.toEclipseDatetime(c));
		}
	}

	private void display()
	{
		try
		{
			// Argument 2 carries the user id in; argument 0 returns an error message and argument
			// 1 the record, whose attributes 2 to 6 hold quantities, units, start datetimes,
			// categories and rates.
			EclipseSubroutine sbr = new EclipseSubroutine("TC.TIMEOFF.RATE.READ", 3);
			sbr.setArg(2, userId);
			sbr.call();

			String errorMsg = sbr.getArg(0);
			if (!errorMsg.equals(""))
			{
				// A read error is shown but processing continues with whatever record came back.
				EclipseOptionPane.showErrorMessage("display", this, errorMsg);
			}

			EDynArray dataRec = new EDynArray(sbr.getArg(1));
			periodQuantities = dataRec.get( 2);
			periodUnits = dataRec.get( 3);
			periodStartDatetimes = dataRec.get( 4);
			timeOffCategories = dataRec.get( 5);
			timeOffRates = dataRec.get( 6);

			// Levels -1, 1 and 2 on the user's own record are view-only, level 2 on another user
			// and levels 3 and up are editable, and level -1 on another user is refused; any other
			// level leaves the current mode unchanged.
			if ((auth_level == -1) && (!userId.equalsIgnoreCase(EclipseSession.getUserID())))
			{
				String msg = "You are not authorized to view other users accrual rates.";
				EclipseOptionPane.showErrorMessage("TimeOffAccrualRate_NotAuthorized", this, msg, "Not Authorized");
				closeWindow();
			}
			if ((auth_level == -1 ) && (userId.equalsIgnoreCase(EclipseSession.getUserID())))
				setViewOnly(true);
			if (auth_level == 1)
				setViewOnly(true);
			if ((auth_level == 2 ) && (userId.equalsIgnoreCase(EclipseSession.getUserID())))
				setViewOnly(true);
			if ((auth_level == 2) && (!userId.equalsIgnoreCase(EclipseSession.getUserID())))
				setViewOnly(false);
			if (auth_level >= 3)
				setViewOnly(false);

			EDynArray displayData = new EDynArray();
			// The row count comes from the categories attribute, so a row exists only where a
			// category position exists, even if the period attributes are longer.
			int dct = dataRec.dcount(5);
			for (int i = 1; i <= dct; i++)
			{
				String periodQuantity = dataRec.get(2,i).toString();
				String periodUnit = dataRec.get(3,i).toString();
				String periodStartDatetime = dataRec.get(4,i).toString();

				// missing values fall back to the first entry
				if (periodQuantity.equals("") && !dataRec.get(2,1).toString().equals(""))
				{
					periodQuantity = dataRec.get(2,1).toString();
					dataRec.set(2,i,periodQuantity);
				}
				if (periodUnit.equals("") && !dataRec.get(3,1).toString().equals(""))
				{
					periodUnit = dataRec.get(3,1).toString();
					dataRec.set(3,i,periodUnit);
				}
				if (periodStartDatetime.equals("") && !dataRec.get(4,1).toString().equals(""))
				{
					periodStartDatetime = dataRec.get(4,1).toString();
					dataRec.set(4,i,periodStartDatetime);
				}

				if (periodQuantity.equals(""))
					periodQuantity = "2";
				if (periodUnit.equals(""))
					periodUnit = "Weeks";
				if (periodStartDatetime.equals(""))
				{
					Calendar c = Calendar.getInstance();
					periodStartDatetime = ToolsDateTime.toEclipseDatetime(c);
				}

				// The stored datetime is turned into the display date format the date column
				// expects.
				Calendar c = ToolsDateTime.fromEclipseDatetime(periodStartDatetime);
				String dispDate = ToolsDateTime.convertDateJavaToEclipse( c.getTime());
				// Fills table columns in display order: category, rate, amount, unit, date.
				displayData.set(i, 1, dataRec.get( 5, i));
				displayData.set(i, 2, dataRec.get( 6, i));
				displayData.set(i, 3, periodQuantity);
				displayData.set(i, 4, periodUnit);
				displayData.set(i, 5, dispDate);
			}

			table.setData(displayData);
		}
		catch (Exception e)
		{
			// On any failure the arrays, the table and the changed flag are all reset, so a later
			// save cannot send a half-loaded record.
			LOGGER.error("Failed to complete call to subroutine TC.TIMEOFF.RATE.READ.",e);
			timeOffCategories.clearValue();
			timeOffRates.clearValue();
			periodQuantities.clearValue();
			periodUnits.clearValue();
			periodStartDatetimes.clearValue();
			table.setData(new EDynArray());
			changed = false;
			EclipseOptionPane.showErrorMessage("display", this, "The accrual rates could not be read.");
		}
	}

	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if (cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Copy From Another User"))
			copyFromAnotherUser();
		else if (cmd.equals("Maintenance Log"))
			viewLog();
		else if (cmd.equals("Update"))
			display();
		else if (cmd.equals("Save"))
			if (changed && isDataValid())
				update(userInput.getID());
	}

	/**
	 * Returns true when nothing changed or the user declines to save; choosing Yes closes only
	 * when validation and the update both succeed.
	 */
	public boolean windowCloseAllowed()
	{
		boolean closeWindow = false;

		if (!changed)
			closeWindow = true;
		else
		{
			int ans = EclipseOptionPane.showSaveDialog("TimeOffAccrualSave", this);
			switch (ans)
			{
			case EclipseOptionPane.CANCEL_OPTION:
				closeWindow = false;
				break;
			case EclipseOptionPane.NO_OPTION:
				closeWindow = true;
				break;
			case EclipseOptionPane.YES_OPTION:
				if (isDataValid())
					closeWindow = update(userInput.getID());
				else
					closeWindow = false;
				break;
			}
		}

		return closeWindow;
	}

	/**
	 * Checks rows in order and stops at the first rule a row breaks, showing one message per call;
	 * it reads the parallel arrays, so they must be in sync with the table first.
	 */
	private boolean isDataValid()
	{
		boolean rtn = true;

		int count = timeOffCategories.dcount();
		for (int pos = 1; pos <= count; pos++)
		{
			if (timeOffCategories.toString(1, pos).trim().equals(""))
			{
				String msg = "The time off category is required!";
				EclipseOptionPane.showErrorMessage("TimeOffAccrualRateError", this, msg);
				table.requestFocus();
				rtn = false;
				break;
			}
			if (timeOffRates.toString(1, pos).trim().equals(""))
			{
				String msg = "The accrual hours are required!";
				EclipseOptionPane.showErrorMessage("TimeOffAccrualRateError", this, msg);
				table.requestFocus();
				rtn = false;
				break;
			}
			// The amount must be a positive whole number; for example, 0 or -1 is rejected here.
			if (periodQuantities.toInt(1, pos) <= 0)
			{
				String msg = "The accrual period must be greater than 0!";
				EclipseOptionPane.showErrorMessage("TimeOffAccrualRateError", this, msg);
				table.requestFocus();
				rtn = false;
				break;
			}
			if (periodStartDatetimes.toString(1, pos).trim().equals(""))
			{
				String msg = "The start date is required!";
				EclipseOptionPane.showErrorMessage("TimeOffAccrualRateError", this, msg);
				table.requestFocus();
				rtn = false;
				break;
			}
		}
		return rtn;
	}

	/**
	 * userID is final so the anonymous Runnable below can capture it.
	 */
	private boolean update(final String userID)
	{
		// In view-only mode nothing is sent but true is returned, so switching users or closing
		// goes ahead without a save.
		if(isViewOnly())
            return true;

	    try
        {
            // Arguments 2 to 6 carry the arrays in the same order as the read record's attributes
            // 2 to 6; argument 0 returns an error message.
            EclipseSubroutine sbr = new EclipseSubroutine("TC.TIMEOFF.RATE.UPDATE", 7);
            sbr.setArg(1, userID);
            sbr.setArg(2, periodQuantities);
            sbr.setArg(3, periodUnits);
            sbr.setArg(4, periodStartDatetimes);
            sbr.setArg(5, timeOffCategories);
            sbr.setArg(6, timeOffRates);
            sbr.call();

            String errorMsg = sbr.getArg(0);
            if ( !errorMsg.equals( ""))
            {
                EclipseOptionPane.showErrorMessage("update", this, errorMsg);
                return false;
            }
            else
                changed = false;

            // recalculate the user's accruals with the saved rates
            Runnable r = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Errors from the accrual run are only logged, so update still returns
                        // true once the rates themselves are saved.
                        EclipseSubroutine subr = new EclipseSubroutine( "TC.RUN.AUTO.ACCRUALS", 2);
                        subr.setArg(1, userID);
                        subr.call();
                        String errorMsg = subr.getArg(0);
                        if (!errorMsg.equals(""))
                            LOGGER.error("Failed to run auto accruals for user "+userID );
                    }
                    catch (Exception e)
                    {
                        LOGGER.error("Exception while running auto accruals for user "+userID, e);
                    }

                }
            };

            // The processing dialog runs the accrual Runnable.
            EclipseOptionPane.showProcessingDialog("timeoffaccrualrate_running_accruals", this, "Running accruals for user...", "Running Accruals", r);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
	}

	private void copyFromAnotherUser()
	{
		if (isViewOnly())
		{
			String msg = "You are not authorized to edit this record.";
			EclipseOptionPane.showErrorMessage("TimeOffAccrualRate_NoCopy", this, msg, "Not Authorized");
			return;
		}

		String message = "This will replace all values with those from another user!  Continue?";
		int opt = EclipseOptionPane.showYesNoCancelDialog("Copy User", this, message);
		if (opt == EclipseOptionPane.YES_OPTION)
		{
			String prompt = "Choose User to Copy";
			EDynArray userToCopyId = EclipseOptionPane.showInputDialog("Copy from", this, prompt, new Validation("F:INITIALS", "MCU"));
			// Only userId changes; userInput still shows the original user, so a later Save writes
			// the copied rates under the user in the input field.
			userId = userToCopyId.toString(1);
			changed = true;
			// display also rechecks authorization against the copied user's id.
			display();
		}
	}

	private void viewLog()
	{
		// The selected user's id is passed as both the second and third arguments of the log.
		EclipseWindowController.createWindow(this, new MaintenanceLog("TIMESHEET.ACCRUAL.RATES", userId, userId));
	}
}
