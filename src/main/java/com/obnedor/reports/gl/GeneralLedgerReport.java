/*
 * Builds the General Ledger report's input form, keeps its fields consistent as the user edits
 * them, and turns their values into the numbered parameter list the report routine reads. The
 * constructor stores preset branch, account, subledger and date values. buildComponents creates
 * and lays out the inputs, and reportFrameOpened later copies the presets into them. Change events
 * from account, template, currency, start date, subledger and the inactive-accounts box arrive at
 * inputValueChanged, which enables or disables dependent fields, rewrites the subledger validation
 * and loads gl_group from a template. runReportAllowed gates the run on required fields before
 * getParameterList reads them.
 */
package com.obnedor.reports.gl;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

public class GeneralLedgerReport extends AbstractReportPane implements InputChangeListener
{
	protected BranchInputField branch_input;
	protected DateInput start_input;
	protected DateInput end_input;
	protected InputField account_input;
	protected InputField template_input;
	protected InputField subledger_input;
	protected InputField sortby_input;
	protected InputField summary_input;
	protected InputField currency_input;
	protected InputField calc_input;
	protected EclipseCheckBox break_on;
	protected EclipseCheckBox spreadsheet;
	/**
	 * Kept as a field so handleGLAccountChange can later point the subledger lookup at the chosen
	 * account.
	 */
	protected Validation sub_val;
	protected EclipseCheckBox inactive_accounts;
	/**
	 * Preset values from the constructor, applied to the inputs in reportFrameOpened; gl and
	 * gl_desc are also what the account field reverts to when the user lacks access to the typed
	 * account.
	 */
	protected EDynArray brs;
	protected String gl;
	protected String gl_desc;
	protected String sub_gl;
	protected String sdate;
	protected String edate;
	public GeneralLedgerReport()
	{
		// No presets: an empty branch list and blank account, description, subledger and dates.
		this(new EDynArray(), "", "", "", "", "");
	}
	public GeneralLedgerReport(EDynArray p_br_fields, String p_gl_field, String p_gl_description, String p_sub_gl, String p_date_field_start, String p_date_field_end)
	{
		this.brs = p_br_fields;
		this.gl = p_gl_field;
		this.gl_desc = p_gl_description;
		this.sub_gl = p_sub_gl;
		this.sdate = p_date_field_start;
		this.edate = p_date_field_end;
	}
	/**
	 * Each value goes into a fixed numbered slot that the report routine reads by position. The
	 * branch slots come from Tools helpers rather than the field's raw ID. Slot 15 holds two
	 * sub-values: the spreadsheet flag and the inactive-only flag.
	 */
	protected EDynArray getParameterList()
	{
		String br_disp = Tools.getBranchDisplayParameter(branch_input.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();

		EDynArray param_list = new EDynArray();
		param_list.set(1, start_input.getID());
		param_list.set(2, end_input.getID());
		param_list.set(3, br_list);
		param_list.set(4, br_disp ); // branch display
		param_list.set(5, account_input.getID());
		param_list.set(6, subledger_input.getID());
		param_list.set(7, template_input.getID());
		// gl_group is filled only by getTemplateGroup, so it stays empty unless a valid group
		// template was chosen.
		param_list.set(8, new EDynArray(gl_group).lower(1)); // glaccount list
		param_list.set(9, sortby_input.getID());
		param_list.set(10, summary_input.getID());
		param_list.set(11, break_on.isSelected() );
		param_list.set(13, currency_input.getID());
		param_list.set(14, calc_input.getID());
		// load spreadsheet group
		param_list.set(15, 1, spreadsheet.isSelected() );
		param_list.set(15, 2, inactive_accounts.isSelected() );
		return param_list;
	}
	/**
	 * Checks run in order, stop at the first failure and move focus to that field. The order is
	 * start date, end date, then at least one of account, template or subledger unless
	 * inactive-only is ticked, then a calculation method whenever a currency is given. Example:
	 * blank account, template and subledger with the box unticked returns false and focuses
	 * Account.
	 */
	public boolean runReportAllowed()
	{
		if (start_input.getID().length() == 0)
		{
			start_input.requestFocus();
			return false;
		}
		if (end_input.getID().equals(""))
		{
			end_input.requestFocus();
			return false;
		}
		if (
			account_input.getID().equals("")
			&& template_input.getID().equals("")
			&& subledger_input.getID().equals("")
			&& ! inactive_accounts.isSelected()
			)
		{
			account_input.requestFocus();
			return false;
		}
		if ( ! currency_input.getID().equals("") && calc_input.getID().equals("") )
		{
			calc_input.requestFocus();
			return false;
		}
		return true;
	}
	/**
	 * Gets the phantomRoutine attribute of the GeneralLedgerReport object
	 *
	 *@return    The phantomRoutine value
	 */
	protected String getPhantomRoutine()
	{
		return "GL.PHR.GEN.JRL";
	}
	/**
	 * Gets the reportTitle attribute of the GeneralLedgerReport object
	 *
	 *@return    The reportTitle value
	 */
	protected String getReportTitle()
	{
		return "General Ledger";
	}
	public void inputValueChanged(InputChangeEvent ev)
	{
		Object src = ev.getSource();
		if (src == account_input)
		{
			// Only users whose GL.ACCOUNTS key limits them are checked against the allowed-account
			// list; superuser status is not counted here.
			boolean limitAuth = Authorization.checkKeyWithoutSuperuser("GL.ACCOUNTS");

			if ( limitAuth )
			{
				EDynArray details = new EDynArray(Authorization.getDetail("GL.ACCOUNTS", this));
				// A locate result below 1 means the new account is not in the detail list, so the
				// field reverts to the preset account and description.
				if (details.locate(ev.getNewID(), 1, 1) < 1)
				{
					account_input.setID(gl);
					account_input.setDisplayString(gl_desc);
					account_input.requestFocus();
				}
			}
			// Every account change clears the subledger before the account and subledger rules are
			// recomputed.
			subledger_input.setValue("");
			handleGLAccountChange();
		}
		else if (src == template_input)
		{
			getTemplateGroup();
		}
		else if (src == currency_input)
		{
			handleCurrencyChange();
		}
		else if (src == start_input)
		{
			// Copies the start date only into an empty end date; an end date already entered is
			// left alone.
			if (start_input.getID().length() > 0 && end_input.getID().length() == 0)
			{
				end_input.setValue(start_input.getValue());
			}
		}
		else if (src == subledger_input)
		{
			System.out.println(subledger_input.getDisplayString());
		}
		else if (src == inactive_accounts)
		{
			// Inactive-only replaces account, template and subledger selection, so those fields
			// are cleared and locked. Unticking the box clears them again and unlocks all three.
			if (inactive_accounts.isSelected() )
			{
				account_input.clearValue(false);
				account_input.setEnabled(false);
				subledger_input.clearValue(false);
				subledger_input.setEnabled(false);
				template_input.clearValue(false);
				template_input.setEnabled(false);
			}
			else
			{
				account_input.clearValue(false);
				account_input.setEnabled(true);
				subledger_input.clearValue(false);
				subledger_input.setEnabled(true);
				template_input.clearValue(false);
				template_input.setEnabled(true);
			}
		}
	}
	/**
	 * Keeps Calculate tied to Currency. With no currency, Calculate is blanked and disabled. With
	 * a currency and no method yet, it defaults to As of Current Date and is enabled. A currency
	 * change while a method is already set leaves Calculate unchanged.
	 */
	private void handleCurrencyChange()
	{
		if (currency_input.getID().length() == 0)
		{
			calc_input.setValue("");
			calc_input.setEnabled(false);
		}
		else
		{
			if (calc_input.getID().length() == 0)
			{
				calc_input.setValue("As of Current Date");
				calc_input.setEnabled(true);
			}
		}
	}
	/**
	 * Account and template exclude each other, so a set account disables Template. With no
	 * account, both Template and Subledger are re-enabled.
	 */
	private void handleGLAccountChange()
	{
		String new_id = account_input.getID();
		if (new_id.length() > 0)
		{
			template_input.setEnabled(false);
			EDynArray val;
			val = Tools.readRecord("GENLED", new_id, 31);
			// Subledgers are allowed unless field 31 of the GENLED record is missing, empty or N;
			// for example, Y enables Subledger and N disables it.
			boolean sl_allowed = (val != null) && (val.toString().length() > 0) && (! val.toString().equals("N"));
			subledger_input.setEnabled(sl_allowed);
		}
		else
		{
			template_input.setEnabled(true);
			subledger_input.setEnabled(true);
		}
		// Runs in both branches so subledger lookups are scoped to the current account. Account
		// 1000 gives S:VERF.GL.SUBLEDGER.ID,1000, and no account gives the bare prefix set in
		// buildComponents.
		sub_val.setValidationString("S:VERF.GL.SUBLEDGER.ID," + new_id);
	}
	/**
	 * Account is enabled only while Template is blank. gl_group is reset first, so an empty,
	 * rejected or failed template leaves it empty.
	 */
	protected void getTemplateGroup()
	{
		String template = template_input.getID();
		account_input.setEnabled(template.length() == 0);
		gl_group = "";
		if (template.length() == 0)
		{
			return;
		}
		try
		{
			// GL.READ takes the template in argument 0. It reports a group flag in argument 3,
			// error text in argument 5 and the group contents in argument 2.
			EclipseSubroutine sbr = new EclipseSubroutine("GL.READ", 8);
			sbr.setArg(0, template);
			sbr.call();
			boolean group = Tools.uniBoolean(sbr.getArg(3));
			String err = sbr.getArg(5);
			// A template that is not a group, or any error text, is rejected by clearing the field
			// and returning focus to it.
			if (!group || err.length() > 0)
			{
				template_input.clearValue();
				template_input.requestFocus();
				return;
			}
			gl_group = sbr.getArg(2);
		}
		catch (Exception e)
		{
			// Call failures are shown to the user and logged, and gl_group stays empty.
			String msg = "Error encountered while calling GL.READ.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
	/**
	 * Applies the constructor presets when the frame opens. handleGLAccountChange runs before the
	 * subledger is set, so Subledger's enabled state and validation already match the preset
	 * account. Calculate starts disabled until a currency is chosen.
	 */
	public void reportFrameOpened(EclipseFrameEvent ev)
	{
		branch_input.setSelectedBranches(brs);
		account_input.setID(gl);
		account_input.setDisplayString(gl_desc);
		handleGLAccountChange();
		subledger_input.setValue(sub_gl);
		start_input.setDate(sdate);
		end_input.setDate(edate);
		sortby_input.setValue("Account#");
		summary_input.setValue("Totals By Day");
		calc_input.setEnabled(false);
	}
	public void buildComponents()
	{
		branch_input = new BranchInputField("Branch", 20, true, false);
		start_input = new DateInput("Start Date", true);
		// Only Start Date reports changes here, which lets an empty end date be filled from it;
		// End Date has no listener.
		start_input.addInputChangeListener(this);
		end_input = new DateInput("End Date", true);
			// The verifier receives both date fields and this pane; no reference to it is kept.
			new StartEndDateVerifier(start_input, end_input, this);
		account_input = new InputField("Account", new Validation("S:VERF.GL,TOTIN~~~NOPOST", "TGENLED;X;3;3"), -1, true);
			account_input.addInputChangeListener(this);
		template_input = new InputField("Template", new Validation("S:VERF.GL.ID,~GRP", "TGENLED;X;3;3"), 25, true);
			template_input.addInputChangeListener(this);
		// Starts as the bare subledger lookup; handleGLAccountChange appends the chosen account.
		sub_val = new Validation("S:VERF.GL.SUBLEDGER.ID,", "MCU");
		subledger_input = new InputField("Subledger", sub_val, 15, true, "Subledger", "");
			subledger_input.addInputChangeListener(this);
		sortby_input = new InputField("Sort By", new DataValidation(",Account# by Branch,Account#"), 25, false);
		summary_input = new InputField("Detail/Summary", new DataValidation(",Summary,Branch Summary,Totals By Day,Detail"), 20, false);
		currency_input = new CurrencyInputField("Currency", true, false);
			currency_input.addInputChangeListener(this);
		calc_input = new InputField("Calculate", new DataValidation(",As of Current Date,Historically"), 25, true);
		break_on = new EclipseCheckBox("Break on");
		spreadsheet = new EclipseCheckBox("Spreadsheet Format");
		inactive_accounts = new EclipseCheckBox("Inactive Accounts Only");
			inactive_accounts.addInputChangeListener(this);

		InputPanel ip = new InputPanel();
		ip.add(branch_input.getBranchLabel(), branch_input);
		ip.add("Start Date", start_input);
		ip.add("End Date", end_input);
		ip.add("Account", account_input);
		ip.add("Template", template_input);
		ip.add("Subledger", subledger_input);
		ip.add("Sort By", sortby_input);
		ip.add("Summary/Detail", summary_input);
		ip.add("Report Currency", currency_input);
		ip.add("Calculate Exchange", calc_input);
		ip.add("Break On Periods", break_on);
		ip.add("SpreadSheet Format", spreadsheet);
		ip.add("Inactive Accounts Only", inactive_accounts);
		this.setLayout(new BorderLayout());
		this.add(ip, BorderLayout.NORTH);
	}
	/**
	 * Account group loaded from a group template by getTemplateGroup and sent as slot 8 of the
	 * parameter list.
	 */
	protected String gl_group = "";
	private static final String CLASS_NAME = GeneralLedgerReport.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
