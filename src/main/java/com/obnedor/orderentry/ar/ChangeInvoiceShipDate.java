/*
 * Builds the parameter screen for a report that moves invoice ship dates within a date range to a
 * new date, and passes the chosen values to the host routines named by getPhantomRoutine.
 * createInputPanel builds the inputs. getParameterList packs them into an eight-slot array.
 * loadReport refills the same inputs from that slot order, taking them either from init_params or,
 * for a queued job, from the PH.READ.ARGS subroutine. reportFrameOpened decides whether that
 * reload runs, and loadReport writes into the input fields, so it relies on createInputPanel
 * having run first.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;

/**
 * The report screen for the Change Invoice Ship Date report.
 */
public class ChangeInvoiceShipDate extends AbstractReportPane
{
	/**
	 * These inputs are null until createInputPanel runs; getParameterList and loadReport both read
	 * or write them directly.
	 */
	private BranchInputField branch;
	private DateInput start_date;
	private DateInput end_date;
	private DateInput new_date;
	private InputField prt_stat;
	private EclipseCheckBox incInv;

	/**
	 * standard GUI constructor
	 */
	public ChangeInvoiceShipDate()
	{
		super("S");	
	}

	/**
	 * Constructor to be used when the user has scheduled a job. We receive the arguments from the
	 * scheduled job record in the calling scheduled queue.
	 * @param sqID 
	 * @param schedule 
	 */
	public ChangeInvoiceShipDate(String sqID, EDynArray schedule)
	{
		super("S");	
		// A non-empty queue ID makes reportFrameOpened load the saved settings through
		// PH.READ.ARGS.
		this.systemQueueID = sqID;
		this.schedule = schedule;

	}

	public ChangeInvoiceShipDate(EDynArray init_params)
	{
		super("S");
		// Holds parameters in getParameterList slot order; when non-null, reportFrameOpened
		// restores them through loadReport instead of reading the queue.
		this.init_params = init_params;
	}

	public String getReportTitle()
	{
		return "Change Invoice Ship Date";
	}

	// Where do we go to run the report
	public String getPhantomRoutine()
	{
		// The result is three entries separated by the 253 character: the phantom routine, the
		// driver routine, then this screen's ID.
		String routines = "AR.PH.ROLL.SHIPDATES";
		routines += (char) 253 + "AR.DVR.ROLL.SHIPDATES";
		
		routines += (char)253 + getScreenID();
		return routines;
	}

	protected String getSchedule()
	{
		// A blank first value gets the report title, so the schedule never goes out with an empty
		// name there.
		if (schedule.get(1, 1).equals(""))
		{
			schedule.set(1, 1, this.getReportTitle());
		}

		return schedule.toString();
	}

	protected String getSystemQueueID()
	{
		return systemQueueID;
	}

	public EDynArray getParameterList()
	{
		// Slot 1 takes its list from Tools.getBranchListParameter rather than the branch field's
		// ID, while slot 8 carries the display form built from the field's text.
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		EDynArray params = new EDynArray();

		// This slot order must match the reads in loadReport: 1 branch list, 2 to 4 start, end and
		// new dates, 5 print status, 6 selection criteria, 7 include-paid flag, 8 branch display.
		params.set(1, br_list);
		params.set(2, start_date.getID());
		params.set(3, end_date.getID());
		params.set(4, new_date.getID());
		params.set(5, prt_stat.getID());
		params.set(6, this.getSelectionCriteria());
		// The flag is stored as "1" or "0", and loadReport treats only "1" as checked.
		if (incInv.isSelected())
			params.set(7, "1");
		else
			params.set(7, "0");
		params.set(8, br_disp);

		return params;
	}

	public void reportFrameOpened(EclipseFrameEvent ev)
	{
		// If this is a scheduled report, retrieve the user settings passed
		// in the init string and populate the display accordingly
		if (!systemQueueID.isEmpty() || init_params != null)
		{
			loadReport();
		}
	}

	protected void loadReport()
	{
		EDynArray branches = new EDynArray();
		String startDate = "";
		String endDate = "";
		String newDate = "";
		EDynArray printStatus = new EDynArray();
		EDynArray selectCriteria = new EDynArray();
		String includePaid = "";
		String brDisp = "";
		String userID = "";
		
		try
		{
			if (init_params != null)
			{
				// The saved parameters go through Tools.raise before slots 1 to 8 are read.
				init_params = new EDynArray(Tools.raise(init_params));
				
				// Get the parameters from the arglist
				branches = new EDynArray(init_params.get(1));
				startDate = init_params.get(2).toString();
				endDate = init_params.get(3).toString();
				newDate = init_params.get(4).toString();
				printStatus = new EDynArray(init_params.get(5));
				selectCriteria = new EDynArray(init_params.get(6));
				includePaid = init_params.get(7).toString();
				brDisp = init_params.get(8).toString();
			}
			else
			{
				// This is a scheduled report. Get the drpt and arglist
				// from PH.READ.ARGS
				EclipseSubroutine sbr = new EclipseSubroutine("PH.READ.ARGS", 19);
				// Argument 1 sends the queue ID. On return, argument 0 holds any error, 2 the
				// report options, 3 the user ID, and 4 to 11 the parameters in getParameterList
				// order.
				sbr.setArg(1, systemQueueID);
				sbr.call();

				// Get the error code. If there is one, we have a problem.
				// Let the user know and just return.
				String err = sbr.getArg(0);
				if (!err.isEmpty())
				{
					EclipseOptionPane.showErrorMessage("loadReportError", this, "Can not load report settings.");
					return;
				}

				// Set the new drpt EDynArray for the base class
				report_options.setDRPT(new EDynArray(sbr.getArg(2)));

				// userID is only filled on this path; for init_params it stays "" when passed to
				// getCurrentBranches.
				userID = sbr.getArg(3);
				
				branches = new EDynArray(sbr.getArg(4));
				startDate = sbr.getArg(5);
				endDate = sbr.getArg(6);
				newDate = sbr.getArg(7);
				printStatus = new EDynArray(sbr.getArg(8));
				selectCriteria = new EDynArray(sbr.getArg(9));
				includePaid = sbr.getArg(10);
				brDisp = sbr.getArg(11);
				
				// We have a list of branches and we need to build the
				// BranchInputField.
			}
			// A list whose first value starts with $BRLIST$ is resolved again through
			// PH.PARSE.BR.LIST, giving the ID list in attribute 1 and the display in attribute 2;
			// any other list is used as saved.
			if (branches.get(1, 1).toString().startsWith("$BRLIST$"))
			{
				String brList = branches.toString();
				branches = getCurrentBranches(brList, brDisp, userID);
				branch.setID(branches.get(1).toString());
				branch.setDisplayString(branches.get(2).toString());
			}			
			else
			{
				branch.setID(branches.toString());
				branch.setDisplayString(brDisp);
				
			}

			start_date.setDate(startDate);
			end_date.setDate(endDate);
			new_date.setDate(newDate);
			prt_stat.setValue(printStatus);
			if (includePaid.equals("1"))
				incInv.setSelected(true);
			else
				incInv.setSelected(false);
			setSelectionCriteria(selectCriteria);

		}
		catch (Exception e)
		{
			// A failure is only logged: fields set before the exception keep their new values, and
			// later ones keep what they had.
			LOGGER.error(this, e);
		}
	}

	/**
	 * Sends user ID, branch list and branch display in attributes 3, 10 and 17 of one argument,
	 * then copies reply attributes 10 and 17 into attributes 1 and 2. On any exception it returns
	 * an empty array.
	 */
	public EDynArray getCurrentBranches(String brList, String brDisp, String userID)
	{
		EDynArray branches = new EDynArray();
		
		try
		{
			EclipseSubroutine sbr = new EclipseSubroutine("PH.PARSE.BR.LIST", 1);
			
			// Attributes 3, 10 and 17 hold the user id, branch list and branch display
			EDynArray args = new EDynArray();
			args.set(3, userID);
			args.set(10, brList);
			args.set(17, brDisp);
			
			sbr.setArg(0, args);
			sbr.call();
			args = new EDynArray(sbr.getArg(0));
			
			branches.set(1, args.get(10));
			branches.set(2, args.get(17));
		}
		catch (Exception e)
		{
			LOGGER.error(this, e);
		}

		return branches;
	}
	public boolean runReportAllowed()
	{

		// Only the branch and the new date are registered as required in createInputPanel; date
		// order is left to the StartEndDateVerifier pairs.
		if (!checkRequiredFields())
		{
			return(false);
		}
		return(true);

	}

	public void buildComponents()
	{
			this.setLayout( new BorderLayout() );
			JPanel input = createInputPanel();
			this.add(input, BorderLayout.CENTER);
	}
	
	public JPanel createInputPanel()
	{
		InputPanel inputPanel = new InputPanel();
		// This list runs parallel to status_types, so each code P, Q, B, M or H sits at the same
		// position as its label here.
		EDynArray status_types_list = new EDynArray("P - Detailed Invoice Preview Queue" + (char) 253
				+ "Q - Invoice Preview Queue" + (char) 253 + "B - Batch Print" + (char) 253 + "M - Placed on Manifest"
				+ (char) 253 + "H - Held for Printing");

		EDynArray status_types = new EDynArray("P" + (char) 253 + "Q" + (char) 253 + "B" + (char) 253 + "M" + (char) 253
				+ "H");

		branch = new BranchInputField("branchInput", 25, 1, false, true);
		start_date = new DateInput("start_date", true);
		end_date = new DateInput("end_date", true);
		// Pairs start and end date so the end date is checked against the start date; the verifier
		// instance is not stored.
		new StartEndDateVerifier(start_date, end_date, true, this);
		new_date = new DateInput("new_date", true);
		// today_date is never added to the panel. It only gives the second verifier a start value
		// of today, so the new ship date is checked against the current date.
		DateInput today_date = new DateInput("todayDate");
		today_date.setDate(new Date());
		StartEndDateVerifier curDate = new StartEndDateVerifier(today_date, new_date, true, this);
		curDate.setErrorMessage("New ship date must be greater than\nor equal to today's date.");
		prt_stat = new InputField("prt_stat", new DataValidation(status_types, status_types_list), -1, true,
				"Print Status", "");
		incInv = new EclipseCheckBox("inc_ckbx", "Include Paid Invoices", false);

		this.addRequiredField(branch, "Branch must be specified.");
		this.addRequiredField(new_date, "New ship date is required.");

		inputPanel.add("Branch/Territory/All", branch);
		inputPanel.add("Start Date", start_date);
		inputPanel.add("End Date", end_date);
		inputPanel.add("New Date", new_date);
		inputPanel.add("Print Status", prt_stat);
		inputPanel.add( incInv );
		return inputPanel;
	}	
	
	public boolean hasPrintAbility()
	{
		return false;
	}

	/**
	 * Starting as "" lets reportFrameOpened call isEmpty for objects made by the GUI and
	 * init_params constructors.
	 */
	private String systemQueueID = "";
	private EDynArray schedule = new EDynArray();
	private EDynArray init_params;
	@Override
	public ContentPane getMessageReceiverContentPane() {
		return null;
	}


}// end ChangeInvoiceShipDate
