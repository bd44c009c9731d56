/*
 * Collects the settings for a detailed invoice preview report, either starting from defaults for a
 * new run or restoring the saved arguments of a queued entry through a server subroutine. Every
 * input field reports its edits to inputValueChanged. That method marks a queued entry as changed,
 * and it locks the print-status and set-batch fields while a start date is filled in.
 * runReportAllowed validates the fields and fetches the cost option, which getParameterList then
 * packs with every field value into one delimited array. windowCloseAllowed reads the changed flag
 * to ask before discarding edits.
 */
package com.obnedor.reports.orders;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;

public class DetailedInvoicePreview extends AbstractReportPane implements InputChangeListener {

	private static final Logger LOGGER = Logger.getLogger(DetailedInvoicePreview.class);

	protected DateInput startinput;
	protected DateInput endinput;
	protected InputField selectbranchinput;
	protected InputField sortbyinput;
	protected InputField batchidinput;
	protected InputField showarinput;
	protected InputField set_print_input;
	protected InputField set_batch_id_input;
	protected InputField serial_input;
	protected InputField transfers_input;
	protected BranchInputField branchinput;
	protected StartEndDateVerifier verifier;

	/**
	 * An empty sqID means a new run, so reportFrameOpened fills defaults. Any other value makes it
	 * load that queued entry's saved arguments.
	 */
	public DetailedInvoicePreview(String sqID, EDynArray sched) {
		super("S");
		systemQueueID = sqID;
		schedule = sched;
		date_format.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
	}

	/**
	 * Passes an empty queue ID and an empty schedule, so the pane always opens with default
	 * values.
	 */
	public DetailedInvoicePreview() {
		this("", new EDynArray());
	}

	protected EDynArray getParameterList() {
		// Clearing the flag here means a later close does not ask for confirmation unless a field
		// is edited again.
		changed = false;
		// Reads cost_string as runReportAllowed last set it, so it must run after a successful
		// runReportAllowed. The fourteen values below fill the array positions in exactly this
		// order.
		String br_disp = Tools.getBranchDisplayParameter(branchinput.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		// Parameters are joined with the field mark delimiter
		String temp = startinput.getID() + "þ" + endinput.getID() + "þ" + batchidinput.getID() + "þ" + br_list + "þ"
				+ br_disp + "þ" + set_print_input.getID() + "þ" + sortbyinput.getID() + "þ" + selectbranchinput.getID()
				+ "þ" + showarinput.getID() + "þ" + getSelectionCriteria() + "þ" + cost_string + "þ"
				+ set_batch_id_input.getID() + "þ" + serial_input.getID() + "þ" + transfers_input.getID();
		return new EDynArray(temp);
	}

	protected String getReportTitle() {
		return "Detailed Invoice Preview";
	}

	protected String getPhantomRoutine() {
		// Joins three entries with a separator: two routine names followed by the screen ID.
		String routines = "PRC.PHR.INV.PREVIEW";
		routines += "ý" + "PRC.DVR.INV.PREVIEW";
		routines += "ý" + getScreenID();
		return routines;
	}

	protected String getSchedule() {
		// A blank first value in the schedule defaults to the report title before the schedule is
		// serialized.
		if (schedule.get(1, 1).equals(""))
			schedule.set(1, 1, getReportTitle());
		return schedule.toString();
	}

	protected String getSystemQueueID() {
		return systemQueueID;
	}

	/**
	 * Needs a branch, but the batch ID is passed even when blank. A SessionException is only
	 * logged, so the user gets no message.
	 */
	protected void changeBtoP() {
		if (branchinput.getID().equals("")) {
			showErrorMsg("Branch field");
			branchinput.requestFocus();
		} else
			try {
				EclipseSubroutine sb = new EclipseSubroutine("JAVA.INV.PREV.CHANGE", 2);
				sb.setArg(0, branchinput.getID());
				sb.setArg(1, batchidinput.getID());
				sb.call();
			} catch (SessionException ue) {
				LOGGER.error("Failed to complete call to subroutine JAVA.INV.PREV.CHANGE.", ue);
			}
	}

	/**
	 * Checks branch, then sort, and stops at the first blank one with a message and focus. A null
	 * or empty cost option also blocks the run, with no message from this method.
	 */
	protected boolean runReportAllowed() {
		if (branchinput.getID().equals("")) {
			showErrorMsg("Branch field");
			branchinput.requestFocus();
			return false;
		}
		if (sortbyinput.getID().equals("")) {
			showErrorMsg("Sort By field");
			sortbyinput.requestFocus();
			return false;
		}
		cost_string = getCostOption();
		if (cost_string != null && !cost_string.equals(""))
			return true;
		return false;
	}

	public void showErrorMsg(String what_error) {
		// Builds the message from the caller's text, for example "Branch field" becomes "Branch
		// field must not be blank!".
		EclipseOptionPane.showErrorMessage("showErrorMsg", this, what_error + " must not be blank!", getTitle());
	}

	protected EMenuItem[] addAdditionalFileMenuItems() {
		EMenuItem[] addl_items = new EMenuItem[1];
		addl_items[0] = new EMenuItem("Change 'B' back to 'P'");
		addl_items[0].setMnemonic('C');
		addl_items[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				changeBtoP();
			}
		});
		addl_items[0].setParentPane(this);
		return addl_items;
	}

	/**
	 * Every field registers this pane as its change listener, so each edit passes through
	 * inputValueChanged. The verifier ties the start and end date inputs together.
	 */
	protected void buildComponents() {
		InputPanel startpanel = new InputPanel();
		startinput = new DateInput("StartDate", true);
		endinput = new DateInput("EndDate", true);
		verifier = new StartEndDateVerifier(startinput, endinput, this);
		branchinput = new BranchInputField("Branch", 10, true, false);
		branchinput.setAsInitialIDField(true);
		selectbranchinput = new InputField("SelectBranch", new DataValidation(",Shipping,Pricing"), 10, true);
		String s = ",Entry Time,Print Time,Customer by Order #,Order #,Manifest #,Ship Via by Order #";
		sortbyinput = new InputField("SortBy", new DataValidation(s), -1, false);
		sortbyinput.setPreferredWidth(12);
		batchidinput = new InputField("Batch", new Validation(), 15, true);
		showarinput = new InputField("ShowAR", new YNValidation(), 5, false);
		set_print_input = new InputField("SetPrintStatus", new YNValidation(), 5, false);
		set_batch_id_input = new InputField("SetBatchID", new Validation(), 15, true);
		serial_input = new InputField("PrintSerial", new YNValidation(), 5, false);
		transfers_input = new InputField("Transfers", new DataValidation(",Include,Exclude,Only"), 10, false);
		startinput.addInputChangeListener(this);
		endinput.addInputChangeListener(this);
		branchinput.addInputChangeListener(this);
		sortbyinput.addInputChangeListener(this);
		selectbranchinput.addInputChangeListener(this);
		batchidinput.addInputChangeListener(this);
		showarinput.addInputChangeListener(this);
		set_print_input.addInputChangeListener(this);
		set_batch_id_input.addInputChangeListener(this);
		serial_input.addInputChangeListener(this);
		transfers_input.addInputChangeListener(this);
		startpanel.add("Branch/Territory/All  ", branchinput);
		startpanel.add("Start Date  ", startinput);
		startpanel.add("End Date  ", endinput);
		startpanel.add("Batch ID  ", batchidinput);
		startpanel.add("Sort By  ", sortbyinput);
		startpanel.add("Select Branch  ", selectbranchinput);
		startpanel.add("Show A/R Data", showarinput);
		startpanel.add("Print Serial Numbers", serial_input);
		startpanel.add("Transfers", transfers_input);
		startpanel.add("Set Inv Print Status to 'B'", set_print_input);
		startpanel.add("Set Batch ID to  ", set_batch_id_input);
		setLayout(new BorderLayout());
		add(startpanel, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(""));
		setTitle("Detailed Invoice Preview");
	}

	public void reportFrameOpened(EclipseFrameEvent ev) {
		// A new run gets fixed defaults, with print status set to Yes. A queued entry instead
		// restores its saved arguments.
		if (systemQueueID.isEmpty()) {
			sortbyinput.setValue("Customer by Order #");
			selectbranchinput.setValue("Shipping");
			showarinput.setValue("0", "No");
			serial_input.setValue("0", "No");
			transfers_input.setValue("Exclude");
			set_print_input.setValue("1", "Yes");
		} else
			loadReport();
	}

	/**
	 * Calls the subroutine with the queue ID in argument 1. A non-empty argument 0 is treated as
	 * an error and stops the load before any field is set.
	 */
	protected void loadReport() {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
			sbr.setArg(1, systemQueueID);
			sbr.call();
			String err = sbr.getArg(0);
			if (!err.isEmpty()) {
				EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
				return;
			}
			report_options.setDRPT(new EDynArray(sbr.getArg(2)));
			EDynArray branches = new EDynArray(sbr.getArg(7));
			// A list starting with this marker is resolved through getCurrentBranches, using the
			// user from argument 3 and the display text from argument 8. Any other list is applied
			// directly.
			if (branches.get(1, 1).toString().startsWith("$BRLIST$")) {
				String userID = sbr.getArg(3);
				String brList = branches.toString();
				String brDisp = sbr.getArg(8);
				branches = getCurrentBranches(brList, brDisp, userID);
				branchinput.setID(branches.get(1).toString());
				branchinput.setDisplayString(branches.get(2).toString());
			} else
				branchinput.setSelectedBranches(branches);
			String date = sbr.getArg(4);
			// A date the converter cannot parse returns null, and the raw text is shown as is.
			Date dt = ToolsDateTime.convertDateEclipseToJava(date);
			if (dt != null)
				startinput.setDate(dt);
			else
				startinput.setValue(date);
			date = sbr.getArg(5);
			dt = ToolsDateTime.convertDateEclipseToJava(date);
			if (dt != null)
				endinput.setDate(dt);
			else
				endinput.setValue(date);
			batchidinput.setValue(sbr.getArg(6));
			sortbyinput.setValue(sbr.getArg(10));
			selectbranchinput.setValue(sbr.getArg(11));
			// Only "1" means Yes, so a blank or any other value loads as No.
			if (sbr.getArg(12).equals("1"))
				showarinput.setValue("1", "Yes");
			else
				showarinput.setValue("0", "No");
			if (sbr.getArg(16).equals("1"))
				serial_input.setValue("1", "Yes");
			else
				serial_input.setValue("0", "No");
			EDynArray addlData = new EDynArray(sbr.getArg(17));
			transfers_input.setValue(addlData.get(1, 1));
			// Follows the same rule as inputValueChanged: a start date forces print status to No
			// and clears the set-batch ID.
			if (!startinput.getID().isEmpty()) {
				set_print_input.setEnabled(false);
				set_print_input.setValue("0", "No");
				set_batch_id_input.setEnabled(false);
				set_batch_id_input.setValue("");
			} else {
				set_print_input.setEnabled(true);
				set_batch_id_input.setEnabled(true);
				if (sbr.getArg(9).equals("1"))
					set_print_input.setValue("1", "Yes");
				else
					set_print_input.setValue("0", "No");
				set_batch_id_input.setValue(sbr.getArg(15));
			}
			// Restores the saved cost option so getParameterList sends it without a new
			// runReportAllowed call.
			cost_string = sbr.getArg(14);
			EDynArray selection_criteria = new EDynArray(sbr.getArg(13));
			super.setSelectionCriteria(selection_criteria);
		} catch (final Exception e) {
			LOGGER.error(this, e);
		}
	}

	/**
	 * Sends user, list and display text at positions 3, 10 and 11 of one array. It then copies
	 * result positions 10 and 11 into positions 1 and 2. On failure it returns an empty array.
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
		} catch (final Exception e) {
			LOGGER.error(this, e);
		}
		return branches;
	}

	public void inputValueChanged(InputChangeEvent evt) {
		// Edits count as changes only for a queued entry.
		if (!systemQueueID.isEmpty())
			changed = true;
		if (evt.getSource().equals(startinput))
			if (!evt.getNewDisplayString().equals("")) {
				set_print_input.setEnabled(false);
				set_print_input.setValue("0", "No");
				set_batch_id_input.setEnabled(false);
				set_batch_id_input.setValue("");
			} else {
				set_print_input.setEnabled(true);
				set_batch_id_input.setEnabled(true);
			}
	}

	public boolean windowCloseAllowed() {
		// Any answer other than Yes keeps the window open.
		if (changed && !systemQueueID.isEmpty()) {
			int ret = EclipseOptionPane.showConfirmDialog("ExitHoldOK", this,
					"You are about to exit without saving your changes.\nUpdate to your report parameters will be lost.\nDo you want to continue?",
					"Detailed Invoice Preview", EclipseOptionPane.YES_NO_OPTION);
			if (ret != EclipseOptionPane.YES_OPTION)
				return false;
		}
		return true;
	}

	/**
	 * Set by runReportAllowed or loadReport, and read by getParameterList.
	 */
	protected String cost_string = "";

	/**
	 * Empty for a new run, otherwise the queued entry whose arguments loadReport reads.
	 */
	private String systemQueueID = "";

	private EDynArray schedule = new EDynArray();

	protected boolean changed = false;

	private SimpleDateFormat date_format = new SimpleDateFormat("MM/dd/yyyy");
}
