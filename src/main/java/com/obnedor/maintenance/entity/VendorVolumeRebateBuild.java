/*
 * Parameter screen for the background report routine returned by getPhantomRoutine. It collects
 * branch, as-of date, vendors, program name, an include-inactive flag and three pairs of sleep
 * times. buildComponents creates every field, and reportFrameOpened then loads the values passed
 * to the constructor into them. The number of vendors chosen decides whether a program name can be
 * entered: exactly one vendor unlocks the field and points its validation at that vendor. Before a
 * run, runReportAllowed applies checkTimes, and getParameterList packs the inputs into a
 * seven-attribute EDynArray. shouldShowPane stops users who do not hold the VEND.REBATE.EDIT key
 * from opening the pane at all.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class VendorVolumeRebateBuild extends AbstractReportPane {

	/**
	 * Passes empty arrays, so reportFrameOpened sets every preset field to an empty value.
	 */
	public VendorVolumeRebateBuild() {
		this(new EDynArray(), new EDynArray(), new EDynArray(),
				new EDynArray());
	}
	
	public VendorVolumeRebateBuild(EDynArray branches, EDynArray aod,
			EDynArray vendorIDs, EDynArray programName) {
		init_branch = branches;
		init_asOfDate = aod;
		init_vendors = vendorIDs;
		init_programName = programName;
	}

	/**
	 * Relies on buildComponents having created the fields and the time zone label. With exactly
	 * one vendor preset, the program name becomes editable, its validation gets that vendor's ID
	 * appended, and includeInactive is enabled; otherwise only the program name is locked.
	 */
	public void reportFrameOpened(EclipseFrameEvent evt) {
		branch.setValue(init_branch);
		asOfDate.setValue(init_asOfDate);
		vendors.setValue(init_vendors);
		programName.setValue(init_programName);
		EDynArray ids = new EDynArray(vendors.getID());
		// The single-vendor case is detected when the vendor ID list has a count of exactly one.
		if (ids.dcount(1) == 1) {
			programName.setEditable(true);
			programNameValidation.setValidationString(
					VERF_PROGRAM +
					ids.get(1, 1).toString());
			includeInactive.setEnabled(true);
		} else {
			programName.setEditable(false);
		}
		String user_time_zone =
			UserInformation.getField(Initials.TIME_ZONE).toString();
		if (user_time_zone.length() == 0) {
			// fall back to the system time zone
			user_time_zone = Common.getField(65);
		}
		time_zone_label.setText(user_time_zone);
	}
	
	public boolean shouldShowPane(ContentPane parent) {
		// If the key check fails, the error message is shown and false is returned, so the pane is
		// not displayed.
		boolean showOk = Authorization.checkKey("VEND.REBATE.EDIT");
		if (!showOk) {
			EclipseOptionPane.showErrorMessage(
					getReportTitle(),
					parent,
					"You are not authorized to access Vendor Volume Rebate " +
					"Build.");
		}
		return showOk;
	}
	
	/**
	 * The input panel sits in the centre, the sleep panel below it, and the status bar at the
	 * bottom of the whole pane.
	 */
	protected void buildComponents() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(createInputPanel(), BorderLayout.CENTER);
		panel.add(createSleepPanel(), BorderLayout.SOUTH);
		
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}
	
	protected JPanel createInputPanel() {
		branch = 
				new BranchInputField("Branch", 20, true, false);
			branch.setNullsAllowed(true);
			branch.setAsInitialIDField(true);
			
			asOfDate = new DateInput("As Of Date", true);
			
			vendors = new InputField("Vendor",
					new VendorValidation(), 35, true, 
					"Multiple Vendor Selection", "");
			// Sends vendor changes to inputValueChanged, which locks or unlocks the program name
			// field.
			vendors.addInputChangeListener(this);
			
			// Uses the shared programNameValidation instance, so later setValidationString calls
			// change what this field validates against.
			programName = new InputField("Program Name", 
					programNameValidation, -1, true);
			
			includeInactive = new EclipseCheckBox("includeInactive");
		
			InputPanel panel = new InputPanel();
			panel.setBorder(BorderFactory.createTitledBorder(""));
			panel.add("Branch/Terr/All", branch);
			panel.add("As Of Date", asOfDate);
			panel.add("Vendor", vendors);
			panel.add("Program Name", programName);
			panel.add("Include Inactive Rebates",includeInactive);
		return panel;
	}
	
	/**
	 * All six time fields share the same TimeValidation settings and listener. inputValueChanged
	 * ignores events from them, so they are checked only by checkTimes when a run is requested.
	 */
	protected JPanel createSleepPanel() {
		mf_start = new InputField("mf_start",
				new TimeValidation(false), 15, true);
		mf_stop = new InputField("mf_stop",
				new TimeValidation(false), 15, true);
		sat_start = new InputField("sat_start",
				new TimeValidation(false), 15, true);
		sat_stop = new InputField("sat_stop",
				new TimeValidation(false), 15, true);
		sun_start = new InputField("sun_start",
				new TimeValidation(false), 15, true);
		sun_stop = new InputField("sun_stop",
				new TimeValidation(false), 15, true);

		mf_start.addInputChangeListener(this);
		mf_stop.addInputChangeListener(this);
		sat_start.addInputChangeListener(this);
		sat_stop.addInputChangeListener(this);
		sun_start.addInputChangeListener(this);
		sun_stop.addInputChangeListener(this);
		
		mf_start.setPreferredWidth(10);
		mf_stop.setPreferredWidth(10);
		sat_start.setPreferredWidth(10);
		sat_stop.setPreferredWidth(10);
		sun_start.setPreferredWidth(10);
		sun_stop.setPreferredWidth(10);
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Sleep " +
				"During Business Hours"));
		GridBagConstraints gc = Tools.createConstraints();
		gc.anchor = GridBagConstraints.WEST;
		
		// row 0
			gc.gridx = 0; gc.gridy = 0;
			panel.add(new ELabel("", "Monday-Friday Sleep From"), gc);
			gc.gridx = 1; panel.add(Box.createHorizontalStrut(5), gc);
			panel.add(mf_start, gc);
			gc.gridx = 2; panel.add(Box.createHorizontalStrut(5), gc);
			panel.add(new JLabel("To"), gc);
			gc.gridx = 3; panel.add(Box.createHorizontalStrut(5), gc);
			panel.add(mf_stop, gc);
	
		// row 1
			gc.gridx = 0; gc.gridy++;
			panel.add(new ELabel("", "Saturday Sleep From"), gc);
			gc.gridx = 1; panel.add(Box.createHorizontalStrut(5), gc);
			panel.add(sat_start, gc);
			gc.gridx = 2; panel.add(Box.createHorizontalStrut(5), gc);
			panel.add(new JLabel("To"), gc);
			gc.gridx = 3; panel.add(Box.createHorizontalStrut(5), gc);
			panel.add(sat_stop, gc);
	
		// row 2
			gc.gridx = 0; gc.gridy++;
			panel.add(new ELabel("", "Sunday Sleep From"), gc);
			gc.gridx = 1; panel.add(Box.createHorizontalStrut(5), gc);
			panel.add(sun_start, gc);
			gc.gridx = 2; panel.add(Box.createHorizontalStrut(5), gc);
			panel.add(new JLabel("To"), gc);
			gc.gridx = 3; panel.add(Box.createHorizontalStrut(5), gc);
			panel.add(sun_stop, gc);
		
		InputPanel apanel = new InputPanel();
		apanel.add(" ", new JLabel());
		apanel.add(panel);
		
		return apanel;
	}
	
	protected EclipseStatusBar createStatusBar() {
		// The label is created empty here and receives its text in reportFrameOpened, so the
		// status bar must be built before the frame opens.
		time_zone_label = new ELabel("", "");
		Color fg = UIManager.getColor("EclipseLabelValueColor");
		time_zone_label.setForeground(fg);
		
		EclipseStatusBar sbar = new EclipseStatusBar();
		sbar.add("Time Zone : ",
				time_zone_label, 10, 1.0);
		return sbar;
	}
	
	protected boolean runReportAllowed() {
		// A report run is blocked whenever any sleep window fails checkTimes.
		return checkTimes();
	}
	
	public boolean hasPrintAbility() {
		return false;
	}
	
	public boolean hasHoldAbility() {
		return false;
	}

	protected String getReportTitle() {
		return "Vendor Volume Rebate Build";
	}
	
	protected String getPhantomRoutine() {
		return "VEN.PH.VOLUME.REBATES";
	}
	
	/**
	 * Each vendor change clears the program name. For example, choosing a single vendor makes the
	 * field editable and validates it against VERF_PROGRAM followed by that vendor's ID, then
	 * moves focus there. Choosing two or more vendors, or none, locks the field, restores the bare
	 * VERF_PROGRAM string and moves focus to the Monday-Friday start field.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(vendors)) {
			EDynArray ids = new EDynArray(vendors.getID());
			if (ids.dcount(1) == 1) {
				programName.setValue("");
				programName.setEditable(true);
				programNameValidation.setValidationString(
						VERF_PROGRAM +
						ids.get(1, 1).toString());
				programName.requestFocus();
			} else {
				programName.setValue("");
				programName.setEditable(false);
				programNameValidation.setValidationString(VERF_PROGRAM);
				mf_start.requestFocus();
			}
		}
	}
	
	/**
	 * Attributes 1 to 5 hold branches, the branch display string, the date, the vendor IDs and the
	 * program name. Attribute 6 holds six values in the order Monday-Friday start and stop,
	 * Saturday start and stop, Sunday start and stop. Attribute 7 holds the checkbox state.
	 */
	public EDynArray getParameterList() {
		EDynArray param_list = new EDynArray();
		
		// get branches
		param_list.set(1, branch.getSelectedBranches());
		
		// branch filter string
		param_list.set(2, branch.getDisplayString());
		
		// as of date
		param_list.set(3, asOfDate.getID());
		
		// vendor
		param_list.set(4, vendors.getID());
		
		// program name
		param_list.set(5, programName.getID());
		
		// sleep params
		param_list.set(6, 1, mf_start.getID());
		param_list.set(6, 2, mf_stop.getID());
		param_list.set(6, 3, sat_start.getID());
		param_list.set(6, 4, sat_stop.getID());
		param_list.set(6, 5, sun_start.getID());
		param_list.set(6, 6, sun_stop.getID());
		
		// include inactives
		param_list.set(7, includeInactive.isSelected());
		
		return param_list;
	}
	
	/**
	 * Checks Monday-Friday, then Saturday, then Sunday. A day with both fields empty passes; if
	 * only one field is filled, the missing one is reported. If both are filled, the start must
	 * convert with Tools.uniInt to a strictly smaller number than the stop, so equal values fail.
	 * At the first failure it shows a message, focuses the offending field and returns false.
	 */
	protected boolean checkTimes() {
		if (!mf_start.getID().equals("") ||
				!mf_stop.getID().equals("")) {
			if (mf_start.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("MFStartTime", this,
						"Enter a Monday-Friday Sleep From Time.");
				mf_start.requestFocus();
				return false;
			}
			if (mf_stop.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("MFStopTime", this,
						"Enter a Monday-Friday Sleep Stop Time.");
				mf_stop.requestFocus();
				return false;
			}
			if (Tools.uniInt(mf_start.getID()) >=
				Tools.uniInt(mf_stop.getID())) {
				EclipseOptionPane.showErrorMessage("MFStartAfterStop", this,
						"Monday-Friday Sleep From must be less than Sleep To.");
				mf_start.requestFocus();
				return false;
			}
		}
		
		if (!sat_start.getID().equals("") ||
				!sat_stop.getID().equals("")) {
			if (sat_start.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("SatStartTime", this,
						"Enter a Saturday Sleep From Time.");
				sat_start.requestFocus();
				return false;
			}
			if (sat_stop.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("SatStopTime", this,
						"Enter a Saturday Sleep Stop Time.");
				sat_stop.requestFocus();
				return false;
			}
			if (Tools.uniInt(sat_start.getID()) >=
				Tools.uniInt(sat_stop.getID())) {
				EclipseOptionPane.showErrorMessage("SaturdayStartAfterStop", this,
						"Saturday Sleep From must be less than Sleep To.");
				sat_start.requestFocus();
				return false;
			}
		}
		
		if (!sun_start.getID().equals("") ||
				!sun_stop.getID().equals("")) {
			if (sun_start.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("SunStartTime", this,
						"Enter a Sunday Sleep From Time.");
				sun_start.requestFocus();
				return false;
			}
			if (sun_stop.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("SunStopTime", this,
						"Enter a Sunday Sleep Stop Time.");
				sun_stop.requestFocus();
				return false;
			}
			if (Tools.uniInt(sun_start.getID()) >=
				Tools.uniInt(sun_stop.getID())) {
				EclipseOptionPane.showErrorMessage("SundayStartAfterStop", this,
						"Sunday Sleep From must be less than Sleep To.");
				sun_start.requestFocus();
				return false;	
			}
		}
		
		return true;
	}
	
	protected BranchInputField branch;
	protected DateInput asOfDate;
	protected InputField vendors;
	protected InputField programName;
	protected EclipseCheckBox includeInactive;
	
	protected InputField mf_start;
	protected InputField mf_stop;
	
	protected InputField sat_start;
	protected InputField sat_stop;
	
	protected InputField sun_start;
	protected InputField sun_stop;
	
	protected ELabel time_zone_label;
	
	protected EDynArray init_branch;
	protected EDynArray init_asOfDate;
	protected EDynArray init_vendors;
	protected EDynArray init_programName;
	
	/**
	 * Base validation string; the single chosen vendor's ID is appended to it after the trailing
	 * comma.
	 */
	private static final String VERF_PROGRAM = "S:VERF.VNDR.VOL.REBATE,";
	
	/**
	 * Built when the object is created, before the constructor body runs, so createInputPanel can
	 * hand it to the program name field.
	 */
	protected Validation programNameValidation =
		new Validation(VERF_PROGRAM, "");
}
