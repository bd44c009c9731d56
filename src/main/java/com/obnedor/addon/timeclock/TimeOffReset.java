/*
 * Collects users, time off categories, an as-of date and time, a target hour amount, a change
 * comment and a reset-negatives flag, and sends them to the TC.PH.TIMEOFF.RESET routine.
 * buildComponents creates the inputs and defaults the as-of to the start of today.
 * runReportAllowed requires at least one user and one category. It then asks sureToRun for
 * confirmation, whose message is built from the same fields getParameterList sends. Printing is
 * switched off, and access needs both the add-on and the TIME.CLOCK.ADJUST key.
 */
package com.obnedor.addon.timeclock;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DatetimeInputManager;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.util.TimeZoneUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JLabel;

public class TimeOffReset extends AbstractReportPane {
	protected InputField users;
	protected InputField timeOffCategories;
	protected InputField changeComment;
	protected EclipseCheckBox resetNegatives;
	protected NumberInput adjustAccrualsAmount;
	protected Component asOfDate;
	protected Component asOfTime;
	protected Component asOfTimeZone;
	protected DatetimeInputManager asOfDatetime;

	
	public TimeOffReset() {
		super();
		setTitle(getReportTitle());
	}

	@Override
	protected void buildComponents() {
		// setup controls
		users = new InputField("Users", new Validation("S:VERF.USER.ID", "MCU"), -1, false, "Select Users", "INITIALS");
		timeOffCategories = new InputField("TimeOffCategories", new Validation("C:TC.TIMEOFF.CATEGORIES", ""), -1, false, "Select Time Off Categories", "CONTROL");
		changeComment = new TextAreaInput("ChangeComment", 5, 46);
		// The amount starts at 0.00, and ten characters fit the largest allowed value exactly:
		// 9999999.99 is seven digits, a point and two decimals.
		adjustAccrualsAmount = new NumberInput("AdjustAccrualsAmount", 2);
		adjustAccrualsAmount.setPreferredWidth(5);
		adjustAccrualsAmount.setDisplayString("0.00");
		adjustAccrualsAmount.setID("0.00");
		adjustAccrualsAmount.setMaximumCharacters(10);
		adjustAccrualsAmount.setMaximumRange(9999999.99);
		resetNegatives = new EclipseCheckBox("ResetNegativeValues");
		// Starts unchecked; its value is sent as the nested option in getParameterList and adds
		// "including negative accruals" to the confirmation text.
		resetNegatives.setSelected(false);
		
		// Create controls
		asOfDatetime = new DatetimeInputManager();
		asOfDate = asOfDatetime.getDateInput("DateInput", 10, true);
		asOfTime = asOfDatetime.getTimeInput("TimeInput", 10);
		asOfTimeZone = asOfDatetime.getTimeZoneInput("TimeZoneInput", 4);
		
		
		
		// The default as-of is the start of today in the user's default zone: at 14:30:12 the
		// calendar becomes 00:00:00.000 of the same date.
		Calendar c = Calendar.getInstance(TimeZoneUtil.getUsersDefaultTimeZone());
		// HOUR_OF_DAY is the 24-hour field, so this clears the hour to midnight whether the
		// current time is AM or PM.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		String nowDateTime = ToolsDateTime.toEclipseDatetime(c);
		String userTZ = TimeZoneUtil.getTimeZone();
		asOfDatetime.setDisplayTimeZone("", userTZ);
		asOfDatetime.setValue(nowDateTime);
		
		
		
		
// create panel for labels and input areas
			InputPanel panel = new InputPanel();
			
			panel.add(new JLabel("Users"), users);
			// Date, time and zone sit in one horizontal row under the As Of Date label, separated
			// by 10- and 5-pixel struts.
			Box dtBox = Box.createHorizontalBox();
			dtBox.add(asOfDate);
			dtBox.add(Box.createHorizontalStrut(10));
			dtBox.add(new JLabel("As Of Time"));
			dtBox.add(Box.createHorizontalStrut(5));
			dtBox.add(asOfTime);
			dtBox.add(Box.createHorizontalStrut(5));
			dtBox.add(asOfTimeZone);
			panel.add(new JLabel("As Of Date"), dtBox);
			panel.add(new JLabel("Time Off Categories"), timeOffCategories);
			panel.add(new JLabel("Change Comment"), changeComment);
			Box aBox = Box.createHorizontalBox();
			aBox.add(adjustAccrualsAmount);
			aBox.add(Box.createHorizontalStrut(5));
			aBox.add(new JLabel("hours"));
			// The filler, preferred 100 wide and able to grow to Short.MAX_VALUE, takes the spare
			// width so the amount field and its "hours" label stay together at the left.
			Dimension minSize = new Dimension(0, 0);
			Dimension prefSize = new Dimension(100, adjustAccrualsAmount.getHeight());
			Dimension maxSize = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
			aBox.add(new Box.Filler(minSize, prefSize, maxSize));
			panel.add(new JLabel("Adjust Accruals to Specific Amount"), aBox);
			panel.add(new JLabel("Reset Negative Values"), resetNegatives);
			
			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
	}

	/**
	 * The add-on and the authorization key are checked separately, add-on first, each with its own
	 * message key.
	 */
	@Override
	public boolean shouldShowPane(ContentPane pane) {
		// check for valid addon
		if (!AddOnProducts.isAddOnEnabled(6)) {
			EclipseOptionPane.showErrorMessage("TimeOffReset", pane, "Not authorized for time clock report",
					"Not Authorized");
			return false;
		}
		// only users with the time clock adjust authorization may reset accruals
		if (!Authorization.checkKey("TIME.CLOCK.ADJUST")) {
			EclipseOptionPane.showErrorMessage("TimeOffReset_NoAuth", pane, "Not authorized for time clock report",
					"Not Authorized");
			return false;
		}

		return true;
	}

	@Override
	public boolean hasPrintAbility() {
		return false;
	}

	@Override
	public boolean windowCloseAllowed() {
		return true;
	}

	@Override
	public String getPhantomRoutine() {
		return "TC.PH.TIMEOFF.RESET";
	}

	@Override
	public EDynArray getParameterList() {
		// Positions 1 to 5 are plain values; the reset flag is nested at position (1,1) of a
		// separate array placed at position 6.
		EDynArray params = new EDynArray();
		params.set(1, users.getID());
		params.set(2, timeOffCategories.getID());
		params.set(3, asOfDatetime.getValue());
		params.set(4, adjustAccrualsAmount.getID());
		params.set(5, changeComment.getID());
		EDynArray options = new EDynArray();
		options.set(1, 1, resetNegatives.getValue());
		params.set(6, options);
		return params;
	}

	@Override
	public boolean runReportAllowed() {
		// Users are checked before categories; the first empty one gets focus and stops the run
		// before any confirmation is shown.
		if (users.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("users_req", this, "User(s) required");
			users.requestFocus();
			return false;
		}

		if (timeOffCategories.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("timeOffCategories_req", this, "Time Off Category(s) required");
			timeOffCategories.requestFocus();
			return false;
		}

		return sureToRun();
	}
	
	/**
	 * Builds a confirmation sentence from the current entries: two to five users are listed, one
	 * is shown as the raw ID string, and more are counted; two or three categories are quoted, one
	 * is quoted alone, and more are counted. For example, users A, B, C with four categories and
	 * amount 8.00 give "...accruals for A, B, C in 4 time off categories", then a line break and
	 * "to 8.00 hours effective ...?".
	 */
	public boolean sureToRun() {
		EDynArray userIds = new EDynArray(users.getID());
		EDynArray toCatIds = new EDynArray(timeOffCategories.getID());
		// The counts from dcount(1) pick the wording below and bound the get(1, i) loops.
		int userCount = userIds.dcount(1);
		int toCount = toCatIds.dcount(1);
		String msg = "Are you sure you want to adjust the accruals for ";
		
		if (userCount > 5) {
			msg += Integer.toString(userCount) + " users";
		} else if (userCount > 1) {
			for (int i = 1; i <= userCount; i++) {
				msg += userIds.get(1, i);
				if (i != userCount) msg += ", ";
			}
		} else {
			msg += userIds.toString();
		}
		if (toCount > 3) {
			msg += " in " + Integer.toString(toCount) + " time off categories";
		} else if (toCount > 1) {
			msg += " in ";
			for (int i = 1; i <= toCount; i++) {
				msg += "\"" + toCatIds.get(1, i) + "\"";
				if (i != toCount) msg += ", ";
			}
			msg += " time off categories";
		} else {
			msg += " in \"" + toCatIds.toString() + "\" time off category";
		}
		msg += "\r\nto " + adjustAccrualsAmount.getID() + " hours";
		
		if (resetNegatives.isSelected()) {
			msg += " including negative accruals";
		}
		
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy, hh:mm:ss aa z");
		// The effective time is formatted in the user's default zone on a 12-hour clock:
		// month/day/year, then hour:minute:second, an AM or PM marker and the zone name.
		format.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
		msg += " effective " + format.format(asOfDatetime.getCalendarValue().getTime()) + "?";
		
		int result = EclipseOptionPane.showConfirmDialog("confirm", this, msg);
		// Any result other than OK_OPTION cancels the run.
		if (result != EclipseOptionPane.OK_OPTION) return false;
		return true;
	}

	@Override
	public String getReportTitle() {
		return "Time Off Accrual Reset";
	}

}
