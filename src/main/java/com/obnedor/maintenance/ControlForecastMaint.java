package com.obnedor.maintenance;

import com.obnedor.ComponentBorderPanel;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.RowPanel;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.maintenance.control.ControlRecordEditor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Editor for the per-branch FORECAST.PARAMS control record. A branch must be chosen before any
 * parameter field opens; any edit after that marks the record changed, so switching branch or
 * closing the window prompts to save first.
 */
public class ControlForecastMaint extends ControlRecordEditor implements
	InputChangeListener {

    @Override
    public void initContent() {

	RowPanel buttonPanel = new RowPanel();
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 5, 2));

	saveButton = new EButton("save", "Save", 'S', this);
	cancelButton = new EButton("cancel", "Cancel", 'C', this);
	logButton = new EButton("log", "View Log", 'L', this);

	if (!viewOnly) {
	    buttonPanel.add(saveButton);
	}
	buttonPanel.add(cancelButton);
	buttonPanel.add(logButton);

	setLayout(new BorderLayout(5, 5));
	setTitle("Control Record Editor - " + display);
	add(buildUI(), BorderLayout.CENTER);
	add(buttonPanel, BorderLayout.SOUTH);
    }
    
    /**
     * Builds the input panel user interface for the Eclipse Control File.
     * 
     * @return JPanel
     */
    @Override
    protected JPanel buildUI() {
	JPanel mainPanel = new JPanel(new BorderLayout(5, 10));

	branchInput = new BranchInputField("branch", 20);
	forecast_input = new InputField("forcast", new DataValidation(
		",Standard,Median"), 1, true);
	forecast_input.setPreferredWidth(25);
	lost_input = new NumberInput("lost input");
	exceptional_input = new NumberInput("exceptional");
	trend_input = new NumberInput("trend");
	trend_input.setNegativesAllowed(true);
	eoq_dollars_input = new NumberInput("eoq$", 2, 2, true);
	eoq_percent_input = new NumberInput("eoq%");
	rhits_input = new NumberInput("hits");
	rmin_days_input = new NumberInput("rmin");
	rmax_days_input = new NumberInput("rmax");
	shits_input = new NumberInput("shits");
	smin_days_input = new NumberInput("smin");
	smax_days_input = new NumberInput("smax");
	seasonal_box = new EclipseCheckBox("Seasonal", "Seasonal");
	include_dirs_box = new EclipseCheckBox("Include Directs",
		"Include Directs");
	diffbr_input = new EclipseCheckBox("diffbr",
		"Exclude Ship From Different Branch");

	// Registered as ID-only so that setIDOnly(true) below leaves just the branch field usable
	// until a branch has been picked.
	addIDOnlyComponent(forecast_input);
	addIDOnlyComponent(lost_input);
	addIDOnlyComponent(exceptional_input);
	addIDOnlyComponent(trend_input);
	addIDOnlyComponent(eoq_dollars_input);
	addIDOnlyComponent(eoq_percent_input);
	addIDOnlyComponent(rhits_input);
	addIDOnlyComponent(rmin_days_input);
	addIDOnlyComponent(rmax_days_input);
	addIDOnlyComponent(shits_input);
	addIDOnlyComponent(smin_days_input);
	addIDOnlyComponent(smax_days_input);
	addIDOnlyComponent(seasonal_box);
	addIDOnlyComponent(include_dirs_box);
	addIDOnlyComponent(diffbr_input);

	// Each field registered here follows setViewOnly; the auto-trend fields register themselves
	// inside createAutoTrendPanel.
	addViewOnlyComponent(branchInput);
	addViewOnlyComponent(lost_input);
	addViewOnlyComponent(forecast_input);
	addViewOnlyComponent(exceptional_input);
	addViewOnlyComponent(trend_input);
	addViewOnlyComponent(eoq_dollars_input);
	addViewOnlyComponent(eoq_percent_input);
	addViewOnlyComponent(rhits_input);
	addViewOnlyComponent(rmin_days_input);
	addViewOnlyComponent(rmax_days_input);
	addViewOnlyComponent(shits_input);
	addViewOnlyComponent(smin_days_input);
	addViewOnlyComponent(smax_days_input);
	addViewOnlyComponent(seasonal_box);
	addViewOnlyComponent(include_dirs_box);
	addViewOnlyComponent(diffbr_input);

	// This listener handles the branch field apart from all the others: a branch change reloads
	// the record, while any other change only sets the changed flag.
	branchInput.addInputChangeListener(this);
	lost_input.addInputChangeListener(this);
	forecast_input.addInputChangeListener(this);
	exceptional_input.addInputChangeListener(this);
	trend_input.addInputChangeListener(this);
	eoq_dollars_input.addInputChangeListener(this);
	eoq_percent_input.addInputChangeListener(this);
	rhits_input.addInputChangeListener(this);
	rmin_days_input.addInputChangeListener(this);
	rmax_days_input.addInputChangeListener(this);
	shits_input.addInputChangeListener(this);
	smin_days_input.addInputChangeListener(this);

	smax_days_input.addInputChangeListener(this);
	seasonal_box.addInputChangeListener(this);
	include_dirs_box.addInputChangeListener(this);
	diffbr_input.addInputChangeListener(this);

	// This reads viewOnly, the same flag that initContent reads.
	setViewOnly(viewOnly);
	// Locks every field except the branch until inputValueChanged calls setIDOnly(false) after a
	// branch is picked.
	setIDOnly(true);

	setLayout(new BorderLayout());
	mainPanel.add(createTopPanel(), BorderLayout.NORTH);
	mainPanel.add(createBottomPanel(), BorderLayout.CENTER);
	setTitle("Control Forecast Parameters Maintenance");
	return mainPanel;
    }
    
    /**
     * Retrieves the new Parameters for this Record from the input components on
     * the window and return it as a dynamic array.
     * 
     * @return EDynArray
     */
    @Override
    public EDynArray getNewRecord() {
	// Attribute positions must stay in step with setData, which reads the same record back by
	// position. Checkboxes are stored as "1" when checked and "" when clear.
	EDynArray data = new EDynArray();
	data.set(1, rhits_input.getID()); // rh
	data.set(2, rmin_days_input.getID()); // rmin
	data.set(3, rmax_days_input.getID()); // rmax
	data.set(4, shits_input.getID()); // sh
	data.set(5, smin_days_input.getID()); // smin
	data.set(6, smax_days_input.getID()); // smax
	data.set(7, auto_trend.getValue()); // auto trend
	data.set(8, include_dirs_box.isSelected() ? "1" : ""); // iad
	data.set(9, forecast_input.getID()); // themethod
	data.set(10, seasonal_box.isSelected() ? "1" : ""); // seasonal flag
	data.set(11, lost_input.getID()); // save lost
	data.set(12, exceptional_input.getID()); // exceptional
	data.set(13, trend_input.getID()); // trend
	data.set(14, eoq_dollars_input.getID()); // eoqd
	data.set(15, eoq_percent_input.getID()); // eoqp
	data.set(16, max_decrease_perc.getID()); // max dec
	data.set(17, max_increase_perc.getID()); // max inc
	data.set(18, diffbr_input.isSelected() ? "1" : ""); // exclude diff br
	return data;
    }
    
    /**
     * Retrieves the old Parameters for this Record from the control file and
     * return it as a dynamic array.
     * 
     * @return EDynArray
     */
    @Override
    public EDynArray getOldRecord() {
	EDynArray record = Tools.readControlRecord(controlID);
	return record;
    }
    
    /**
     * Retrieves the Record for this branch and set's the values of the input
     * components on the panel.
     * 
     * @param branchID
     */
    public void setData(String branchID) {
	// The key has the form "FORECAST.PARAMS~" plus the branch, e.g. "FORECAST.PARAMS~10" for
	// branch 10; getOldRecord and viewLog read it back.
	controlID = "FORECAST.PARAMS~" + branchID;
	rec = Tools.readControlRecord(branchID, "FORECAST.PARAMS", true);
	// With no stored record, an empty array is used and the fields keep whatever clearDisplay left
	// in them.
	if (rec == null) {
	    rec = new EDynArray();
	} else {
	    rhits_input.setValue(rec.get(1));
	    rmin_days_input.setValue(rec.get(2));
	    rmax_days_input.setValue(rec.get(3));
	    shits_input.setValue(rec.get(4));
	    smin_days_input.setValue(rec.get(5));
	    smax_days_input.setValue(rec.get(6));
	    include_dirs_box.setSelected(Tools.uniBoolean(rec.get(8)));
	    forecast_input.setValue(rec.get(9));
	    seasonal_box.setSelected(Tools.uniBoolean(rec.get(10)));
	    lost_input.setValue(rec.get(11));
	    exceptional_input.setValue(rec.get(12));
	    trend_input.setValue(rec.get(13));
	    eoq_dollars_input.setValue(rec.get(14));
	    eoq_percent_input.setValue(rec.get(15));
	    // Attributes 7, 16 and 17 go in through toString, while the others are passed as returned
	    // by get.
	    auto_trend.setValue(rec.toString(7));
	    max_decrease_perc.setValue(rec.toString(16));
	    max_increase_perc.setValue(rec.toString(17));
	    diffbr_input.setSelected(Tools.uniBoolean(rec.get(18)));
	}
	// The max increase and decrease fields are enabled only while auto-trend is checked, whether
	// the record was found or not.
	max_decrease_perc.setEnabled(auto_trend.isSelected());
	max_increase_perc.setEnabled(auto_trend.isSelected());

	// Loading values into the fields fires change events that set the flag, so it is reset once
	// loading is done.
	changed = false;
    }
    
    /**
     * Checks if the data has been updated and prompts the user accordingly.
     * 
     * @return true if continue with the selected action, false to indicate that
     *         the user has elected to reverse the selection.
     */
    private boolean checkUpdate(String oldID, String oldDisplay) {
	// The branch field already shows the newly chosen branch. The old one is shown again while the
	// save prompt is open, then the new one is put back unless the user backs out.
	if (changed) {
	    EDynArray saveBranch = new EDynArray(branchInput.getValue());
	    // replace the branch input with the old values for display
	    branchInput.setID(oldID);
	    branchInput.setDisplayString(oldDisplay);
	    int ans = EclipseOptionPane.showSaveDialog("saveRecord", this);

	    // Answer 6 saves first and goes on only if the save succeeded. Answer 0 stays on the old
	    // branch. Any other answer drops the edits and goes on.
	    if (ans == EclipseOptionPane.YES_OPTION) {
		// tryUpdate returns 3 when there is nothing to save
		if (tryUpdate() != 3 && changed) {
		    // save failed or was cancelled; stay on the old branch with the edits
		    return false;
		}
	    }

	    if (ans == EclipseOptionPane.CANCEL_OPTION) {
		// restore the branch input value and return
		return false;
	    }
	    // reset the branch input to the new value
	    branchInput.setValue(saveBranch);
	}
	return true;
    }
    
    /**
     * InputChangeListener method which gets called if the input value has
     * changed. Either branch or Record Parameters.
     * 
     * @param InputChangeEvent
     *            e
     */
    @Override
    public void inputValueChanged(InputChangeEvent e) {
	String oldID = e.getOldID();
	String oldDisp = e.getOldDisplayString();
	if (e.getSource().equals(branchInput)) {
	    if (checkUpdate(oldID, oldDisp)) {
		setIDOnly(false);
		// The fields are cleared without clearing the branch, which holds the selection that is
		// about to be loaded.
		clearDisplay(false);
		setData(branchInput.getID());
		forecast_input.requestFocus();
	    } else {
		branchInput.requestFocus();
	    }
	} else {
	    changed = true;
	}
    }
    
    /**
     * Listens for the cancel, log and save buttons on the panel.
     * 
     * @param ActionEvent
     *            e
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
	Object cmd = ev.getSource();
	if (cmd == logButton) {
	    viewLog();
	} else {
	    super.actionPerformed(ev);
	}
    }
    
    /**
     * Event which fires when the user presses the save button.
     */
    @Override
    protected int saveImpl() {
	StringBuffer reason = new StringBuffer();
	int reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(
		"updateError", this, false, "", reason, 2);
	// Save the changes if the user hasn't exited the dialog.
	if (reasonRetVal == EclipseOptionPane.OK_OPTION) {
	    try {
		// Arguments are the new record, the old record, the branch and the reason text. A failed
		// call is logged and reported to the user, and the fields are not cleared.
		EclipseSubroutine sbr = new EclipseSubroutine(
			"CONTROL.FCAST.MAINT.UPD", 4);
		sbr.setArg(0, getNewRecord());
		sbr.setArg(1, getOldRecord());
		sbr.setArg(2, branchInput.getID());
		sbr.setArg(3, reason);

		sbr.call();
		// Runs only after a successful call, so the edited values stay on screen if the call
		// throws.
		clearDisplay(true);
	    } catch (Exception e) {
		LOGGER.error("Failed to complete call to subroutine "
			+ "CONTROL.FCAST.MAINT.UPD.", e);
		EclipseOptionPane.showErrorMessage(this,
			"The forecast parameters could not be saved.");
	    }
	}
	// Returns 0 on every path, including after a successful save.
	return 0;
    }
    
     /**
     * clears the display of all values on all input fields.
     * 
     */
    public void clearDisplay(boolean clearBranch) {
	if (clearBranch) {
	    changed = false;
	    branchInput.setValue("");
	}
	rhits_input.setValue("");
	rmin_days_input.setValue("");
	rmax_days_input.setValue("");
	shits_input.setValue("");
	smin_days_input.setValue("");
	smax_days_input.setValue("");
	include_dirs_box.setSelected(false);
	forecast_input.setValue("");
	seasonal_box.setSelected(false);
	lost_input.setValue("");
	exceptional_input.setValue("");
	trend_input.setValue("");
	eoq_dollars_input.setValue("");
	eoq_percent_input.setValue("");
	auto_trend.setValue("");
	max_decrease_perc.setValue("");
	max_increase_perc.setValue("");
	diffbr_input.setSelected(false);

	// Auto-trend is cleared just above, so its dependent fields are disabled directly here.
	max_decrease_perc.setEnabled(false);
	max_increase_perc.setEnabled(false);
	branchInput.requestFocus();

	changed = false;
    }
    
    /**
     * Create the Log window for the selected row.
     */
    @Override
    protected void viewLog() {
	// The subtitle comes from cmpRec.get(1), so cmpRec must already be set when the log is opened.
	MaintenanceLog maintLog = new MaintenanceLog("CONTROL.BR", controlID,
		cmpRec.get(1).toString());
	EclipseWindowController.showDialog(this, maintLog, true);
    }
    
    /**
     * Verify's that this window is allowed to be closed i.e the data had been
     * changed and saved or not changed at all.
     */
    @Override
    public boolean windowCloseAllowed() {
	if (!view_only && changed) {
	    int ans = EclipseOptionPane.showSaveDialog("saveRecord", this);
	    // The window stays open if the save returns 0 or if the user picks answer 0; it closes if
	    // the user drops the changes.
	    if (ans == EclipseOptionPane.YES_OPTION) {
		if (tryUpdate() == 0) {
		    return false;
		}
	    } else if (ans == EclipseOptionPane.CANCEL_OPTION) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Creates the panel with the editable components.
     */
    private JPanel createTopPanel() {
	InputPanel p = new InputPanel();
	p.add("Branch", 'B', branchInput);
	p.add("Forecast Method", forecast_input);
	p.add("Lost Sale", lost_input);
	p.add("Exceptional %", exceptional_input);
	p.add("Trend %", trend_input);
	p.add("EOQ $", eoq_dollars_input);
	p.add("EOQ %", eoq_percent_input);

	// check boxes
	JPanel b = new JPanel();
	b.add(Box.createHorizontalStrut(10));
	b.add(include_dirs_box);
	b.add(Box.createHorizontalStrut(10));
	b.add(seasonal_box);
	JPanel temp = new JPanel(new BorderLayout());
	temp.add(createAutoTrendPanel(), BorderLayout.CENTER);
	temp.add(b, BorderLayout.SOUTH);

	JPanel m = new JPanel(new BorderLayout());
	m.add(p, BorderLayout.CENTER);
	m.add(temp, BorderLayout.SOUTH);
	m.setBorder(BorderFactory.createTitledBorder(""));
	return m;
    }

    /**
     * Creates auto trend panel
     * 
     * @return JPanel
     */
    private ComponentBorderPanel createAutoTrendPanel() {
	// These fields are created here and not in buildUI, so this method must run before
	// getNewRecord, setData or clearDisplay touch them.
	max_decrease_perc = new NumberInput("Max decrease");
	addViewOnlyComponent(max_decrease_perc);
	max_increase_perc = new NumberInput("Max increase");
	addViewOnlyComponent(max_increase_perc);

	auto_trend = new EclipseCheckBox("auto trend", "Auto-Trend");
	auto_trend.setEnterToTabMap(true);
	addViewOnlyComponent(auto_trend);
	max_decrease_perc.setMaximumRange(9999.0);
	max_increase_perc.setMaximumRange(9999.0);

	InputPanel p = new InputPanel();

	p.add("Max Decrease%", max_decrease_perc);
	p.add("Max Increase%", max_increase_perc);

	auto_trend.addInputChangeListener(new InputChangeListener() {
	    @Override
	    public void inputValueChanged(InputChangeEvent e) {
		// Unchecking auto-trend also blanks both limits, so a record saved with auto-trend off
		// stores empty limit values.
		if (Tools.uniBoolean(e.getNewID())) {
		    max_decrease_perc.setEnabled(true);
		    max_increase_perc.setEnabled(true);
		} else {
		    max_decrease_perc.setEnabled(false);
		    max_increase_perc.setEnabled(false);
		    max_decrease_perc.setValue("");
		    max_increase_perc.setValue("");
		}
		changed = true;
	    }
	});
	// The auto-trend checkbox sits in the border of the panel that holds the limit fields.
	ComponentBorderPanel panel = new ComponentBorderPanel(auto_trend, p);
	return panel;
    }

    
    /**
     * creates the bottom panel.
     */
    private JPanel createBottomPanel() {
	InputPanel rp = new InputPanel();
	rp.add("Hits", rhits_input);
	rp.add("Min Days", rmin_days_input);
	rp.add("Max Days", rmax_days_input);
	TitledBorder border = BorderFactory.createTitledBorder("Regular");
	border.setTitleJustification(TitledBorder.CENTER);
	rp.setBorder(border);

	InputPanel sp = new InputPanel();
	sp.add("Hits", shits_input);
	sp.add("Min Days", smin_days_input);
	sp.add("Max Days", smax_days_input);
	TitledBorder border2 = BorderFactory.createTitledBorder("Seasonal");
	border2.setTitleJustification(TitledBorder.CENTER);
	sp.setBorder(border2);

	InputPanel daysout = new InputPanel();
	daysout.add(diffbr_input);
	TitledBorder border3 = BorderFactory
		.createTitledBorder("Days Out Calulation Parameters");
	border3.setTitleJustification(TitledBorder.CENTER);
	daysout.setBorder(border3);

	JPanel p = new JPanel(new GridLayout(1, 2));
	p.add(rp);
	p.add(sp);

	JPanel pp = new JPanel(new BorderLayout());
	pp.add(p, BorderLayout.NORTH);
	pp.add(daysout, BorderLayout.SOUTH);

	return pp;
    }

    // ********************************************************************* //
    // member variable declaration statements start here.
    // ********************************************************************* //
    protected boolean changed = false;
    private InputField forecast_input;
    private NumberInput lost_input;
    private NumberInput exceptional_input;
    private NumberInput trend_input;
    private NumberInput eoq_dollars_input;
    private NumberInput eoq_percent_input;
    private NumberInput rhits_input;
    private NumberInput rmin_days_input;
    private NumberInput rmax_days_input;
    private NumberInput shits_input;
    private NumberInput smin_days_input;
    private NumberInput smax_days_input;
    private BranchInputField branchInput;
    private EclipseCheckBox seasonal_box;
    private EclipseCheckBox include_dirs_box;
    /* auto trend fields */
    private NumberInput max_decrease_perc;
    private NumberInput max_increase_perc;
    private EclipseCheckBox auto_trend;
    private EclipseCheckBox diffbr_input;
    private EDynArray rec;
    private boolean view_only;
    private static final Logger LOGGER = Logger
	    .getLogger(ControlForecastMaint.class);

}
