/*
 * Collects branch, price line, date range, customer and a pricing-versus-shipping-branch choice
 * for a report run through ROCKWELL.PHR.REPORT. When created with a system queue ID,
 * reportFrameOpened calls loadReport, which reads saved arguments through PH.READ.ARGS into the
 * inputs and expands "$BRLIST$" branch lists through PH.PARSE.BR.LIST. inputValueChanged fills the
 * end date when the start date changes. getParameterList emits seven values in order, and
 * loadReport reads the same fields back from subroutine arguments 4 to 10.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RockwellReport extends AbstractReportPane implements InputChangeListener {
	// Inputs
	protected BranchInputField branchInput;
	protected DateInput startInput;
	protected DateInput endInput;
	protected InputField priceLineInput;
	protected InputField customerInput;
	protected EclipseRadioButton pricing;
	protected EclipseRadioButton shipping;
	/**
	 * Empty for interactive use; non-empty means a saved queued run whose arguments loadReport
	 * reads.
	 */
	protected String systemQueueID;
	/**
	 * The first value is filled with the report title by getSchedule when it is blank.
	 */
	protected EDynArray schedule;

	public RockwellReport() {
		// No queue ID and an empty schedule, so reportFrameOpened loads nothing.
		this("", new EDynArray());
	}

	public RockwellReport(String sqID, EDynArray sched) {
		super("S");
		systemQueueID = sqID;
		schedule = sched;
	}

	@Override
	protected String getSystemQueueID() {
		return systemQueueID;
	}

	@Override
	protected String getSchedule() {
		// The title is written into the stored schedule, so later calls return it without setting
		// it again.
		if (schedule.get(1, 1).equals("")) {
			schedule.set(1, 1, getReportTitle());
		}
		return schedule.toString();
	}

	protected void loadReport() {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
			sbr.setArg(1, systemQueueID);
			sbr.call();
			// Argument 0 carries an error; any text there stops loading and leaves every input as
			// it was.
			String err = sbr.getArg(0);
			if (!err.isEmpty()) {
				EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
				return;
			}
			// Arguments read below: 2 report options, 3 user, 4 branches, 5 branch display, 6
			// price line, 7 and 8 dates, 9 customer, 10 the pricing/shipping choice.
			report_options.setDRPT(new EDynArray(sbr.getArg(2)));
			EDynArray branches = new EDynArray(sbr.getArg(4));
			// A "$BRLIST$" entry is a list that must be resolved for the saved user; position 1 of
			// the result becomes the ID and position 2 the display.
			if (branches.get(1, 1).toString().startsWith("$BRLIST$")) {
				String userID = sbr.getArg(3);
				String brList = branches.toString();
				String brDisp = sbr.getArg(5);
				branches = getCurrentBranches(brList, brDisp, userID);
				branchInput.setID(branches.get(1).toString());
				branchInput.setDisplayString(branches.get(2).toString());

			} else {
				branchInput.setID(branches.toString());
				branchInput.setDisplayString(sbr.getArg(5));
			}

			String value = sbr.getArg(6).toString();
			priceLineInput.setValue(value);

			String date = sbr.getArg(7);

			// A saved date that converts is set as a date; otherwise the raw string is put in as
			// the value.
			Date dt = ToolsDateTime.convertDateEclipseToJava(date);
			if (dt != null) {

				startInput.setDate(dt);
			} else {
				startInput.setValue(date);
			}

			date = sbr.getArg(8);
			dt = ToolsDateTime.convertDateEclipseToJava(date);
			if (dt != null) {

				endInput.setDate(dt);
			} else {
				endInput.setValue(date);
			}
			String valueEnt = sbr.getArg(9).toString();
			customerInput.setValue(valueEnt);
			// The Pricing/Shipping choice is read from argument 10, after the customer; any value
			// other than "Ship Branch" selects pricing.
			value = sbr.getArg(10).toString();
			if (value.equals("Ship Branch")) {

				shipping.setSelected(true);
			} else {
				pricing.setSelected(true);
			}

		} catch (Exception ex) {
			// Any failure is only logged, so inputs set before the failing step keep their loaded
			// values.
			LOGGER.error(this, ex);
		}

	}

	/**
	 * Sends user, list and display at positions 3, 10 and 11 of one argument array and reads the
	 * resolved list and display back from positions 10 and 11; on an exception it returns what was
	 * set so far, possibly empty.
	 */
	public EDynArray getCurrentBranches(String brList, String brDisp, String userID) {

		EDynArray branches = new EDynArray();
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
			EDynArray args = new EDynArray();
			args.set(3, userID);
			args.set(10, brList);
			args.set(11, brDisp);
			sbr.setArg(0, args);
			sbr.call();
			args = new EDynArray(sbr.getArg(0));
			branches.set(1, args.get(10));
			branches.set(2, args.get(11));
		} catch (Exception e) {
			LOGGER.error(this, e);
		}
		return branches;
	}

	@Override
	public void reportFrameOpened(EclipseFrameEvent evt) {
		// Only queued runs reload saved settings; an interactive pane keeps its defaults.
		if (!systemQueueID.isEmpty()) {
			loadReport();
		}

	}

	@Override
	public void inputValueChanged(InputChangeEvent ev) {

		// Reacts only to the start date, and only when it is not blank.
		if (ev.getSource().equals(startInput) && !startInput.getID().isEmpty()) {

			Calendar cal = new GregorianCalendar();
			cal.setTime(startInput.getDate());
			// A start on the 26th sets the end to the 25th of the next month, e.g. 26 January
			// gives 25 February and 26 December gives 25 January.
			if (cal.get(Calendar.DAY_OF_MONTH) == 26) {
				cal.set(Calendar.DAY_OF_MONTH, 25);
				cal.add(Calendar.MONTH, 1);
				endInput.setDate(cal.getTime());
			} else if (endInput.getID().equals("")) {
				endInput.setDate(Calendar.getInstance().getTime());
			}
		}

	}

	@Override
	public String getReportTitle() {
		return "Rockwell Automation Report";
	}

	@Override
	public String getPhantomRoutine() {
		String routines = "ROCKWELL.PHR.REPORT";
		routines += "\u00fdSLS.DVR.WRITER";
		routines += "\u00fd" + getScreenID();
		return routines;
	}

	@Override
	public boolean runReportAllowed() {
		// Only the start date is checked here; any other required inputs are left to
		// checkRequiredFields.
		if (startInput.getID().isEmpty()) {
			EclipseOptionPane.showErrorMessage("Show Error", this, "Start Date Cannot Be Blank!");
			startInput.grabFocus();
			return false;
		}
		return checkRequiredFields();
	}

	@Override
	public EDynArray getParameterList() {

		// Branch parameters come from Tools helpers rather than branchInput.getID(); only the
		// display uses the field's display string.
		String br_disp = Tools.getBranchDisplayParameter(branchInput.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		EDynArray temp = new EDynArray();
		// Positions in order: branch list, branch display, price line, start, end, customer, then
		// the Select By choice.
		temp.append(br_list);
		temp.append(br_disp);
		temp.append(priceLineInput.getID());
		temp.append(startInput.getID());
		temp.append(endInput.getID());
		temp.append(customerInput.getID());
		// The last parameter is "Ship Branch" for the shipping choice, the value loadReport checks
		// for when reloading.
		if (pricing.isSelected()) {
			temp.append("Pricing Branch");
		} else {
			temp.append("Ship Branch");
		}
		return temp;
	}

	@Override
	public void buildComponents() {

		branchInput = new BranchInputField("Branch", 30, true, false);
		branchInput.setAsInitialIDField(true);
		priceLineInput = new InputField("Price Line", new Validation("PRICE.LINE,1", "MCU"), -1, false, "Price Lines",
				"");
		startInput = new DateInput("Start Date", true);
		// Both dates refuse blanks, which inputValueChanged relies on when it reads
		// startInput.getDate().
		startInput.setNullsAllowed(false);
		endInput = new DateInput("End Date", true);
		endInput.setNullsAllowed(false);
		new StartEndDateVerifier(startInput, endInput, this);
		customerInput = new InputField("Customer", new CustomerValidation(), 20, true, "Customer", "Customer");

		// Pricing starts selected, and the ButtonGroup keeps exactly one of the two selected.
		pricing = new EclipseRadioButton("Select By", "Pricing Branch", true);
		shipping = new EclipseRadioButton("Select By", "Shipping Branch");
		ButtonGroup bg1 = new ButtonGroup();
		bg1.add(pricing);
		bg1.add(shipping);
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.add(pricing);
		p1.add(shipping);
		p1.setBorder(BorderFactory.createTitledBorder("Select By"));

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBorder(new EmptyBorder(5, 3, 3, 3));

		InputPanel ip = new InputPanel();
		ip.setBorder(new EmptyBorder(3, 5, 10, 5));

		ip.add("Branch", branchInput);
		ip.add("Price Line", priceLineInput);
		ip.add("Start Date", startInput);
		ip.add("End Date", endInput);
		ip.add("Customer", customerInput);
		ip.add(p1);
		this.setLayout(new BorderLayout());
		// The whole input panel, including the Select By buttons, sits at the top of the pane.
		this.add(ip, BorderLayout.NORTH);

	}

}
