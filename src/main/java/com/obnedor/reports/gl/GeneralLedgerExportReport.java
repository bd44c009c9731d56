package com.obnedor.reports.gl;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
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
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * GeneralLedgerExportReport is the pane in which the user enters the
 * parameters needed to run a general ledger report.
 * 
 */
public class GeneralLedgerExportReport extends AbstractReportPane implements
		InputChangeListener, ActionListener {
	protected BranchInputField branch_input;
	protected DateInput start_input, end_input;
	protected InputField account_input, template_input, subledger_input,
			sortby_input, summary_input, reference_input;
	protected Validation sub_val;
	protected EclipseCheckBox branch_box, all_box;
	protected EDynArray brs;
	protected String gl, gl_desc, sub_gl;
	protected String sdate, edate;

	public String getPhantomRoutine() {
		return "GL.PHR.XPORT.JRL";
	}

	public void actionPerformed(ActionEvent ev) {
		// If the user checks the all gl accounts, disable the template input
		// and account input.
		if (ev.getSource().equals(all_box)) {
			if (all_box.isSelected()) {
				account_input.setValue("ALL");
				account_input.setEditable(false);
				template_input.setEditable(false);
				template_input.setValue("");
				// A template group cannot be combined with all accounts, so the group is cleared
				// along with the template.
				gl_group = "";
			} else {
				account_input.setValue("");
				account_input.setEditable(true);
				template_input.setEditable(true);
			}
			// Drops any account from the subledger validation, so subledgers are no longer limited
			// to one account.
			sub_val.setValidationString("S:VERF.GL.SUBLEDGER.ID");
			subledger_input.setEnabled(true);
		}
	}

	public EDynArray getParameterList() {
		String sort = sortby_input.getID();
		if (sort.equals("")) {
			sort = "Account #";
		}

		if (subledger_input.getID().equals("ALL")) {
			// needs to know the diff b/t this and blank
			subledger_input.setID("~ALL");
		}

		// The order of the twelve values is fixed: dates, branches and their display text,
		// account, subledger, template, group, sort, summary, branch flag ("1" when checked,
		// otherwise empty) and reference.
		String param = start_input.getID() + "\u00fe"
				+ end_input.getID() + "\u00fe"
				+ branch_input.getSelectedBranches()
				+ "\u00fe"
				+ branch_input.getDisplayString()
				+ "\u00fe" + account_input.getID()
				+ "\u00fe" + subledger_input.getID()
				+ "\u00fe" + template_input.getID()
				+ "\u00fe" + gl_group
				+ "\u00fe" + sort
				+ "\u00fe" + summary_input.getID()
				+ "\u00fe"
				+ (branch_box.isSelected() ? "1" : "")
				+ "\u00fe" + reference_input.getID();

		return new EDynArray(param);
	}

	/**
	 * 
	 * @return <b> true </b> if the start date, end date and an account,
	 *         template or subledger are entered, <b> false </b> otherwise.
	 */
	public boolean runReportAllowed() {
		// The first missing value gets the focus. Only one of account, template or subledger is
		// needed.
		if (start_input.getID().equals("")) {
			start_input.requestFocus();
			return false;
		}

		if (end_input.getID().equals("")) {
			end_input.requestFocus();
			return false;
		}

		if (account_input.getID().equals("")
				&& template_input.getID().equals("")
				&& subledger_input.getID().equals("")) {
			account_input.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Returns "General Ledger Export".
	 */
	protected String getReportTitle() {
		return "General Ledger Export";
	}

	public void inputValueChanged(InputChangeEvent ev) {
		Object src = ev.getSource();
		String new_id = ev.getNewID();

		if (src.equals(account_input)) {
			// Any account change clears the subledger, because subledger ids are validated against
			// the account.
			subledger_input.setValue("");
			if (!new_id.equals("")) {
				template_input.setValue("");
				template_input.setEnabled(false);

				// check if there is subledger
				EDynArray val = Tools.readRecord("GENLED", new_id, 31);
				// Attribute 31 of the account's GENLED record decides whether a subledger applies.
				// No record, "N" or empty disables the subledger input.
				if (val == null || val.equals("N") || val.equals("")) {
					subledger_input.setEnabled(false);
				} else {
					subledger_input.setEnabled(true);
				}
			} else {
				template_input.setEnabled(true);
				subledger_input.setEnabled(true);
			}
			// The validation string gets the new account id appended, or nothing when the account
			// was cleared.
			sub_val.setValidationString("S:VERF.GL.SUBLEDGER.ID," + new_id);
		} else if (src.equals(template_input)) {
			getTemplateGroup();
		} else if (src.equals(summary_input)) {
			if (new_id.equals("Detail")) {
				// Detail output always carries branch detail, so the box is checked and locked.
				branch_box.setSelected(true);
				branch_box.setEnabled(false);
			} else {
				branch_box.setEnabled(true);
			}
		}
	}

	protected void getTemplateGroup() {
		String template = template_input.getID();
		// The account can be entered only while no template is set.
		account_input.setEnabled(template.length() == 0);
		gl_group = "";

		if (template.equals("")) {
			return;
		}

		try {
			EclipseSubroutine sbr = new EclipseSubroutine("GL.READ", 8);
			sbr.setArg(0, template);
			sbr.call();

			// Arg 3 is read as the group flag and arg 5 as an error text. Arg 2 becomes gl_group
			// in lower case.
			boolean group = Tools.uniBoolean(sbr.getArg(3));
			String err = sbr.getArg(5);

			// A template that is not a group, or a lookup that reported an error, is rejected. The
			// field is emptied and refocused, and gl_group stays empty.
			if (!group || (err.length() > 0)) {
				// beep and reset
				Toolkit.getDefaultToolkit().beep();
				template_input.clearValue();
				template_input.requestFocus();
				return;
			}

			account_input.setValue("");
			all_box.setSelected(false);
			gl_group = Tools.lower(sbr.getArg(2));
			sub_val.setValidationString("S:VERF.GL.SUBLEDGER.ID,");
			subledger_input.setEnabled(true);
		} catch (Exception e) {
			String msg = "Error encountered while calling GL.READ.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	protected void buildComponents() {
		branch_input = new BranchInputField("Branch", 20, true, false);
		branch_input.setAsInitialIDField(true);
		start_input = new DateInput("Start Date", true);
		end_input = new DateInput("End Date", true);
		new StartEndDateVerifier(start_input, end_input, this);

		account_input = new InputField("Account", new Validation("S:VERF.GL,TOTIN~~~NOPOST",
				"TGENLED;X;3;3"), -1, true);
		account_input.addInputChangeListener(this);

		template_input = new InputField("Template", new Validation("S:VERF.GL.ID,~GRP",
				"TGENLED;X;3;3"), 20, true);
		template_input.addInputChangeListener(this);

		sub_val = new Validation("S:VERF.GL.SUBLEDGER.ID,", "MCU");
		subledger_input = new InputField("Subledger", sub_val, 15, true,
				"Subledger", "");

		DataValidation ddVal = new DataValidation(",Account # by Branch,Account #");
		sortby_input = new InputField("Sort By", ddVal, 25,
				false);

		ddVal = new DataValidation(",Summary,Summary All,Detail");
		summary_input = new InputField("Detail/Summary", ddVal, 20, false);
		summary_input.addInputChangeListener(this);

		ddVal = new DataValidation(",Key Word 1,Description");
		reference_input = new InputField("Reference", ddVal, 20, false);

		branch_box = new EclipseCheckBox("Branch Detail", "");
		all_box = new EclipseCheckBox("Use All Accounts", "");
		all_box.addActionListener(this);

		// These defaults put summary at "Detail", so the branch box starts checked and disabled,
		// as inputValueChanged would set it.
		reference_input.setValue("Description");
		sortby_input.setValue("Account #");
		summary_input.setValue("Detail");

		branch_box.setSelected(true);
		branch_box.setEnabled(false);

		InputPanel ip = new InputPanel();
		ip.add("Branch/Terr/All", branch_input);
		ip.add("Start Date", start_input);
		ip.add("End Date", end_input);
		ip.add("Account", account_input);
		ip.add("Use All Accounts", all_box);
		ip.add("Template", template_input);
		ip.add("Subledger", subledger_input);
		ip.add("Summary/Detail", summary_input);
		ip.add("Branch Detail", branch_box);
		ip.add("Reference", reference_input);
		ip.add("Sort By", sortby_input);

		setLayout(new BorderLayout());
		add(ip, BorderLayout.CENTER);
	}

	/**
	 * the user defined template group
	 */
	protected String gl_group = "";
	
	
	private static final String CLASS_NAME = GeneralLedgerExportReport.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
