/*
 * Builds the input form for the time off summary report and turns its entries into the parameter
 * list for the TC.PHR.TIMEOFF.REPORT routine. buildComponents lays out the panel from
 * createInputPanel and then fills in defaults. It must therefore run before runReportAllowed or
 * getParameterList, which read the fields it creates. shouldShowPane gates access,
 * runReportAllowed insists only on an as-of value, and getParameterList packs the as-of value
 * first and the filters and flags second.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Calendar;

public class TimeOffReport extends AbstractReportPane {

	private BranchInputField branches;

	private InputField users;
	private InputField timeoffCategories;
	private InputField departments;
	private InputField employeeTypes;
	private InputField employeeStatuses;

	private EclipseCheckBox useHoursMinutes;
	private EclipseCheckBox showNonstandardCodes;
	private EclipseCheckBox excludeNoLogonUsers;

	private EDynArray options = new EDynArray();
	private DatetimeInputManager asofDatetimeManager;

	/**
	 * Both the add-on check and the TIME.CLOCK.ADJUST key must pass; otherwise the error dialog is
	 * shown as a side effect before false is returned.
	 */
	@Override
	public boolean shouldShowPane(ContentPane pane) {
		// Only users with the addon and the sufficient authorization can see this
		if (AddOnProducts.isAddOnEnabled(6) && Authorization.checkKey("TIME.CLOCK.ADJUST")) {
			return true;
		} else {
			EclipseOptionPane.showErrorMessage("TimeOffSummaryReport_NoAuth", pane,
					"Not authorized for time off summary report", "Not Authorized");

			return false;
		}
	}

	/**
	 * Creates and assigns every input field, so the defaults in buildComponents can only be
	 * applied after this returns.
	 */
	private InputPanel createInputPanel() {

		// Create the date field
		asofDatetimeManager = new DatetimeInputManager();

		users = new InputField("Users", new Validation("S:VERF.USER.ID", "MCU"), -1, true, "Users", "");
		timeoffCategories = new InputField("Time off category", new Validation("C:TC.TIMEOFF.CATEGORIES", ""), -1, true,
				"Time Off Categories", "");
		branches = new BranchInputField("Branch", 10, true, true);
		departments = new InputField("Department", new Validation("C:VALID.DEPT", ""), -1, true, "Departments", "");
		employeeTypes = new InputField("Employee type", new Validation("C:VALID.TC.TYPES", ""), -1, true,
				"Employee Types", "");
		employeeStatuses = new InputField("Employee statuses", new DataValidation(",Exempt,Hourly"), -1, true,
				"Employee Statuses", "");

		// Create the checkboxes at the bottom
		useHoursMinutes = new EclipseCheckBox("Show Hours & Minutes");
		showNonstandardCodes = new EclipseCheckBox("Show Non-standard codes");
		excludeNoLogonUsers = new EclipseCheckBox("Exclude 'No Logon' users:");

		// Set the widths for each input
		users.setPreferredWidth(15);
		timeoffCategories.setPreferredWidth(10);
		departments.setPreferredWidth(20);
		employeeTypes.setPreferredWidth(20);
		employeeStatuses.setPreferredWidth(6);

		// Add each of the fields to the input panel
		InputPanel p = new InputPanel();

		// Date, time and time zone inputs all come from one manager, whose getValue later supplies
		// the single as-of value.
		p.add("As Of Date", asofDatetimeManager.getDateInput("AsOfDate", 10));
		p.add("As Of Time", asofDatetimeManager.getTimeInput("AsOfTime", 7));
		p.add("As Of Time Zone", asofDatetimeManager.getTimeZoneInput("AsOfTimeZone", 3));
		p.add("Users", users);
		p.add("Time Off Categories", timeoffCategories);
		p.add("Branches", branches);
		p.add("Departments", departments);
		p.add("Employee Types", employeeTypes);
		p.add("Employee Statuses", employeeStatuses);
		p.add("Show Hours & Minutes", useHoursMinutes);
		p.add("Show Non-standard Codes", showNonstandardCodes);
		p.add("Exclude 'No Logon' users", excludeNoLogonUsers);

		return p;
	}

	// This method should return the name of the routine to execute
	@Override
	public String getPhantomRoutine() {
		return "TC.PHR.TIMEOFF.REPORT";
	}

	// This method should return an EDynArray with all of the parameters
	@Override
	public EDynArray getParameterList() {
		// The options field is reused across calls, but positions 1 to 9 are all overwritten each
		// time, so no earlier run's entries carry into the next; this order is the order the
		// routine receives them in.
		options.set(1, users.getID());
		options.set(2, timeoffCategories.getID());
		options.set(3, branches.getSelectedBranches());
		options.set(4, departments.getID());
		options.set(5, employeeTypes.getID());
		options.set(6, employeeStatuses.getID());
		options.set(7, useHoursMinutes.getValue());
		options.set(8, showNonstandardCodes.getValue());
		options.set(9, excludeNoLogonUsers.getValue());

		EDynArray params = new EDynArray();
		params.set(1, asofDatetimeManager.getValue());
		params.set(2, options.lower(1));

		return params;
	}

	/**
	 * Only the as-of value is checked here; empty filter fields are passed on as they are.
	 */
	@Override
	public boolean runReportAllowed() {
		// Check to make sure the date is valid
		if (asofDatetimeManager.getValue().equals("")) {
			EclipseOptionPane.showMessageDialog("TimeOffReportAllowed", this, "Please enter a valid as-of date and time");
			return false;
		}

		return true;
	}

	@Override
	public String getReportTitle() {
		return "Time Off Summary Report";
	}

	@Override
	public void buildComponents() {
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.CENTER);

		// Populate the default values
		String br = UserInformation.getField(Initials.AUTH_BRANCHES).get(1, 1).toString();
		// The branch filter starts at the value at position (1,1) of the user's authorized
		// branches field.
		branches.setValue(br);
		// Checkbox values are the strings "0" and "1": hours and minutes off, non-standard codes
		// shown, 'No Logon' users excluded.
		useHoursMinutes.setValue("0");
		showNonstandardCodes.setValue("1");
		excludeNoLogonUsers.setValue("1");

		// The default as-of is the last second of today in the user's default zone: opened at
		// 10:15:30, the calendar becomes 23:59:59.000 of the same day, and zeroing milliseconds
		// keeps the converted value exact to the second.
		java.util.Calendar ce = java.util.Calendar.getInstance(DatetimeInputManager.getUsersDefaultTimeZone().toTimeZone());
		ce.set(Calendar.HOUR_OF_DAY, 23);
		ce.set(Calendar.MINUTE, 59);
		ce.set(Calendar.SECOND, 59);
		ce.set(Calendar.MILLISECOND, 0);
		String asofDatetime = ToolsDateTime.toEclipseDatetime(ce);
		asofDatetimeManager.setValue(asofDatetime);
		// The display zone comes from the user's TIME_ZONE field, separately from the zone used to
		// build the default calendar.
		asofDatetimeManager.setDisplayTimeZone("", UserInformation.getField(Initials.TIME_ZONE).toString());
	}
}
