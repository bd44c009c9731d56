/*
 * Collects the options for a data export and returns them as a parameter list for a back-end
 * routine. shouldShowPane gates the pane on an add-on check and the VALID.EDA.EXPORT.NAMES control
 * record. createMainPanel builds three inputs: export type, number of years, and export files,
 * with the file choices taken from that record plus "ALL". inputValueChanged keeps the years input
 * in step with the chosen type and loads the default year count from the EDA.CONFIG control
 * record. getParameterList turns the current selections into a five-position list and shows
 * non-blocking warnings for YTD runs first.
 */
package com.obnedor.eda;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class EDADataExport extends AbstractReportPane implements ActionListener, InputChangeListener {

	/**
	 * Holds YTD, MTD or Historical; its ID decides the run option, the date templates and whether
	 * the years input is enabled.
	 */
	protected InputField  export_type_inputField;
	/**
	 * Enabled only in Historical mode and cleared when YTD is chosen; its ID always goes into
	 * parameter position 5.
	 */
	protected NumberInput no_of_yrs_numberInput;
	/**
	 * Validated against the export names from the control record plus "ALL"; its ID goes into
	 * parameter position 4.
	 */
	protected InputField  export_data_files_inputField;
	protected ELabel      no_of_yrs_label;

	public EDADataExport() {
		this(false);
	}

	/**
	 * The flag is kept in the inherited view_only field and is also passed to setViewOnly.
	 */
	public EDADataExport(boolean view_only) {
		this.view_only = view_only;
		setViewOnly(view_only);
	}

	@Override
	protected String getReportTitle() {
		return "EDA Data Export";
	}

	@Override
	public boolean shouldShowPane(ContentPane pane) {
		// Each failed check shows its own error and returns false, so the pane is not shown. On
		// success the names are kept in eda_export_names.
		if (!AddOnProducts.isAddOnEnabled(101)) {
			EclipseOptionPane.showErrorMessage("authError", pane, "ERROR !\nEclipse EDA Companion not authorized.");
			return false;
		}
		eda_export_names = Tools.readControlRecord("VALID.EDA.EXPORT.NAMES");
		if (eda_export_names == null || eda_export_names.equals("")) {
			EclipseOptionPane.showErrorMessage("missingCTRL", pane, "Missing Control Record VALID.EDA.EXPORT.NAMES");
			return false;
		}
		return true;
	}

	@Override
	public void buildComponents() {
		setLayout(new BorderLayout());
		add(createMainPanel(), BorderLayout.NORTH);
		setIDOnly(true);
	}

	protected final JPanel createMainPanel() {
		String ctrl_id = "VALID.EDA.EXPORT.NAMES";
		EDynArray export_names = Tools.readControlRecord(ctrl_id);
		int all_pos = 0;
		// A negative result means "ALL" is not in the list. It is then inserted first, so names
		// "A, B" become "ALL, A, B" and "ALL" is the top choice.
		all_pos = Tools.locate("ALL", export_names, 1, 1);
		if (all_pos < 0) {
			export_names.insert(1, 1, "ALL");
		}

		EDynArray export_modes = new EDynArray("YTD\u00fdMTD\u00fdHistorical");
		export_type_inputField = new InputField("export_type", new DataValidation(export_modes), 30, false);
		export_type_inputField.addInputChangeListener(this);
		// Starting in YTD matches the years input being disabled below; no change event is needed
		// to set that up.
		export_type_inputField.setValue("YTD");
		
		no_of_yrs_label = new ELabel("number_of_years_label", "Number of Years");
		no_of_yrs_label.setEnabled(false);
		no_of_yrs_numberInput = new NumberInput("no_of_yrs", 30);
		no_of_yrs_numberInput.setEnabled(false);
		no_of_yrs_numberInput.addInputChangeListener(this);

		export_data_files_inputField = new InputField("export_data_files", new DataValidation(export_names), 30, true, "export Data Files",
		                "");
		// "ALL" is the default, so a run with no edits asks for every file.
		export_data_files_inputField.setValue("ALL");

		InputPanel main_input_panel = new InputPanel();

		main_input_panel.add("Export Type", export_type_inputField);
		main_input_panel.add(no_of_yrs_label, no_of_yrs_numberInput);
		main_input_panel.add("Export Data Files", export_data_files_inputField);

		return main_input_panel;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public boolean hasPrintAbility() {
		return false;
	}

	@Override
	public boolean hasHoldAbility() {
		return false;
	}

	@Override
	protected String getPhantomRoutine() {
		return "EDA.PHR.DATA.EXPORT";
	}

	/**
	 * Position 1 is the run option (1 YTD, 2 MTD, 3 Historical), 2 and 3 are date templates, 4 is
	 * the file selection and 5 is the year count. In MTD both dates stay null. In Historical the
	 * end date gets the configured years appended, so a configured "5" gives "MO/DA/YR-5".
	 */
	@Override
	public EDynArray getParameterList() {
		EDynArray param = new EDynArray();

		String start_date = null;
		String end_date = null;
		// Stays 1 if the type ID matches none of the three names.
		int runOpt = 1;

		if (export_type_inputField.getID().equals("YTD")) {
			runOpt = 1;
			start_date = "01/01/YR";
			end_date = "MO/DA/YR";
			// These checks only show warnings; the parameters are still built and returned.
			checkForEOMInventoryHistory(runOpt);
			checkForTrialBalance(runOpt);
		}
		if (export_type_inputField.getID().equals("MTD")) {
			runOpt = 2;
		}
		if (export_type_inputField.getID().equals("Historical")) {
			runOpt = 3;
			start_date = "01/01/YR";
			end_date = "MO/DA/YR-" + historicData;
			checkForEOMInventoryHistory(runOpt);
		}

		param.set(1, runOpt);
		param.set(2, start_date);
		param.set(3, end_date);
		param.set(5, no_of_yrs_numberInput.getID());

		if (export_data_files_inputField.getID().equals("ALL")) {
			param.set(4, "ALL");
		}
		else {
			param.set(4, export_data_files_inputField.getID());
		}

		return param;
	}

	/**
	 * Acts only for run option 1, so Historical, which passes 3, never warns here. It warns for an
	 * "ALL" run, or for a multi-file selection that contains EOM INVENTORY HISTORY.
	 */
	private void checkForEOMInventoryHistory(int runOption) {
		if (runOption == 1) {
			if (export_data_files_inputField.getID().equals("ALL")) {
				EclipseOptionPane
				                .showWarningMessage(
				                                "eomWarning",
				                                this,
				                                "Warning! (This is not an Error)"
				                                                + "\r\n"
				                                                + "EOM Inventory History run is skipped from ALL run to save the overall extract run time."
				                                                + "\r\n"
				                                                + "You may choose to run/schedule it separately.");
			}
			else if (export_data_files_inputField.getID().contains("EOM INVENTORY HISTORY")) {
				// An exact match means that file is the only one selected, and that case runs
				// without a warning.
				if (!export_data_files_inputField.getID().equals("EOM INVENTORY HISTORY")) {
					EclipseOptionPane
					                .showWarningMessage(
					                                "eomWarning",
					                                this,
					                                "Warning! (This is not an Error)"
					                                                + "\r\n"
					                                                + "EOM Inventory History run will be skipped from this run to save the overall extract run time."
					                                                + "\r\n" + "You may choose to run/schedule it separately.");
				}
			}
		}
	}

	/**
	 * YTD only. Selecting exactly TRIAL BALANCE gets the "disabled" warning. "ALL", or a selection
	 * that contains it among others, gets the "skipped" warning.
	 */
	private void checkForTrialBalance(int runOption) {
		if (runOption == 1) {
			if (export_data_files_inputField.getID().equals("TRIAL BALANCE")) {
				EclipseOptionPane
				                .showWarningMessage(
				                                "TrialBalWarning",
				                                this,
				                                "Warning! (This is not an Error)."
				                                                + "\r\n"
				                                                + "Trial Balance Export is Disabled for YTD mode."
				                                                + "\r\n"
				                                                + " Please run/schedule it in Historical Mode.");
			}
			else if (export_data_files_inputField.getID().equals("ALL")
			                || export_data_files_inputField.getID().contains("TRIAL BALANCE")) {
					                EclipseOptionPane
					                .showWarningMessage(
					                                "TrialBalWarning",
					                                this,
					                                "Warning! (This is not an Error)."
					                                                + "\r\n"
					                                                + "Trial Balance Export will be skipped from ALL run."
					                                                + "\r\n"
					                                                + " Please run/schedule it in Historical Mode.");
				}
		}
	}

	@SuppressWarnings("unused")
	private String getRealDate(String var_date) {
		String realDate_val = var_date;
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("REALDATE", 4);
			sbr.setArg(1, var_date);
			sbr.call();
			realDate_val = sbr.getArg(0);
		}
		catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine REALDATE.", e);
		}
		return realDate_val;
	}

	/**
	 * Filled from attribute 7 of EDA.CONFIG when Historical is chosen. It supplies the default
	 * year count, the warning limit and the end-date suffix, and it stays null until then.
	 */
	EDynArray  historicData    = null;
	/**
	 * Set by shouldShowPane from the same control record that createMainPanel reads.
	 */
	EDynArray eda_export_names = null;

	@Override
	public void inputValueChanged(InputChangeEvent e) {

		// Type changes and year-count changes are handled separately. Both checks run, so one
		// event is tested against each source.
		if (e.getSource().equals(export_type_inputField)) {
			if (export_type_inputField.getID().equals("YTD")) {
				enableNumberOfYrsField(false);
				removeRequiredField(no_of_yrs_numberInput);
				// Clearing the value means a YTD run sends an empty position 5.
				no_of_yrs_numberInput.setID("");
			}
			else if (export_type_inputField.getID().equals("MTD")) {
				EclipseOptionPane.showErrorMessage("contactPhocas", this,
				                "Currently this option is not supported. Please contact Phocas Software.");
				// Puts back the previous choice from the event's old ID, so MTD cannot stay
				// selected.
				export_type_inputField.setValue(e.getOldID().trim());
			}
			else if (export_type_inputField.getID().equals("Historical")) {
				enableNumberOfYrsField(true);
				EDynArray eda_config = Tools.readControlRecord("EDA.CONFIG");
				// If EDA.CONFIG cannot be read, historicData keeps whatever value it had before.
				if (eda_config != null) {
					historicData = eda_config.get(7);
				}
				no_of_yrs_numberInput.setValue(historicData);
				no_of_yrs_numberInput.requestFocus();
				addRequiredField(no_of_yrs_numberInput, "Number of Years Required");
				no_of_yrs_numberInput.setNullsAllowed(false);
			}
		}
		if (e.getSource().equals(no_of_yrs_numberInput)) {
			// Zero or a negative count is reset to 1. A count above the configured one only warns
			// and refocuses the input; with a default of 5, entering 7 warns and keeps 7.
			if (no_of_yrs_numberInput.getLongValue() <= 0) {
				no_of_yrs_numberInput.setValue("1");
			}
			else if (no_of_yrs_numberInput.getLongValue() > historicData.toLong()) {
				EclipseOptionPane.showWarningMessage("no_of_yrs_error", this,
				                "Warning! (This is not an Error)" + "\n" + "Entered Data Period is greater than default Control Period of ("
				                                + historicData + " years)");
				no_of_yrs_numberInput.requestFocus();
			}
		}
	}

	/**
	 * The label and the input are always toggled together so they look the same.
	 */
	private void enableNumberOfYrsField(boolean enabled) {
		no_of_yrs_label.setEnabled(enabled);
		no_of_yrs_numberInput.setEnabled(enabled);
	}

	/**
	 * Logger name for the REALDATE failure message.
	 */
	private static final String CLASS_NAME = EDADataExport.class.getName();
	private static final Logger LOGGER     = Logger.getLogger(CLASS_NAME);

}
