/*
 * Collects a user ID, end date, selection type, respect date, update option and optional selection
 * criteria, and hands them to the phantom routine JOB.PHR.UPDATE.UTIL as a six-position parameter
 * list. When the frame opens, users without CALL_TRACKING superuser authorization get an error and
 * the window closes. The extra File menu items all reach actionPerformed. That method edits or
 * clears the shared search_criteria, and for any other command it checks runReportAllowed before
 * starting the report. inputValueChanged keeps the respect-date field consistent with the chosen
 * selection type.
 */
package com.obnedor.calltracking;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SuperUserActions;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.PhantomExecute;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CallTrackingUpdateUtility extends AbstractReportPane implements InputChangeListener, ActionListener {

	private InputField user_input;
	private InputField select_type_input;
	private InputField respect_date_input;
	private DateInput end_date_input;
	/**
	 * Starts empty and is replaced by the criteria dialog's values or reset by Clear Selection.
	 * getParameterList sends it as parameter 5.
	 */
	private EDynArray search_criteria = new EDynArray("");
	private CallTrackingCriteriaDialog criteria_dialog;

	private ButtonGroup updOpts;
    private EclipseRadioButton remove_opt;
    private EclipseRadioButton remove_close_opt;

	/**
	 * These are the choices for the selection-type field. The respect-date choices are mostly
	 * driven by inputValueChanged.
	 */
	private static final String VALID_SELECTS = ",Followup,Action Required,Final Action,All";
	private static final String VALID_RESP_SELECTS = ",Entered Date,Followup Date";

    private static final long serialVersionUID = -5366797982065018210L;

	public void buildComponents() {

		setTitle("Call Tracking Update Utility");

		setLayout(new BorderLayout());

		user_input = new InputField("user_input", new Validation("S:VERF.USER.ID,*JOBQ*","MCU"),10,true);
		user_input.addInputChangeListener(this);
		user_input.setPreferredWidth(10);

		// The end date defaults to the current system date.
		end_date_input = new DateInput("end_date_input", new Date(System.currentTimeMillis()));
		end_date_input.addInputChangeListener(this);

		select_type_input = new InputField("select_type_input", new DataValidation(VALID_SELECTS), 15, false);
        select_type_input.setPreferredWidth(15);
        select_type_input.addInputChangeListener(this);

		respect_date_input = new InputField("respect_date_input", new DataValidation(VALID_RESP_SELECTS), 15, false);
        respect_date_input.setPreferredWidth(15);
        respect_date_input.addInputChangeListener(this);

		// "Remove from tracker" is selected by default. The action commands "1" and "2" match the
		// values getParameterList puts in parameter 4.
		remove_opt=new EclipseRadioButton("remove", "Remove from tracker",true);
		remove_opt.setActionCommand("1");
		remove_opt.setEnterToTabMap(true);

		remove_close_opt=new EclipseRadioButton("remove_close", "Remove from tracker and close");
		remove_close_opt.setActionCommand("2");
		remove_close_opt.setEnterToTabMap(true);

		updOpts=new ButtonGroup();
		updOpts.add(remove_opt);
		updOpts.add(remove_close_opt);

		InputPanel main = new InputPanel();
		main.add(new JLabel("User ID"), user_input);
		main.add(new JLabel("End Date"), end_date_input);
		main.add(new JLabel("Selection Type"), select_type_input);
		main.add(new JLabel("Respect Date"), respect_date_input);
		main.add(createTitledBox("Update Options", remove_opt, remove_close_opt));

		add(main, BorderLayout.NORTH);
	}

	public void reportFrameOpened(EclipseFrameEvent evt) {

		if (!SuperUserActions.CALL_TRACKING.isAuthorized()) {
			EclipseOptionPane.showMessageDialog("showErrorMsg", this, "Must be a SUPERUSER to run!", getTitle(), JOptionPane.ERROR_MESSAGE);
			closeWindow();
		}
	}

	private JPanel createTitledBox(String title, Component com1, Component com2) {
		// Passing null as the middle component puts com1 north and com2 south and leaves the
		// center empty.
		return createTitledBox(title, com1, null, com2);
	}

	private JPanel createTitledBox(String title, Component com1, Component com2, Component com3) {
		JPanel p = new JPanel(new BorderLayout());

		if( com1 != null ) {
			p.add(com1, BorderLayout.NORTH);
		}
		if( com2 != null ) {
			p.add(com2, BorderLayout.CENTER);
		}
		if( com3 != null ) {
			p.add(com3, BorderLayout.SOUTH);
		}
		p.setBorder(BorderFactory.createTitledBorder(title));

		return p;
	}

	protected JPanel createBorderPanel(Component comp, String title) {

		JPanel retPanel = new JPanel(new BorderLayout());
		retPanel.setBorder(BorderFactory.createTitledBorder(title));
		retPanel.add(comp, BorderLayout.CENTER);

		return retPanel;
	}

	protected String getPhantomRoutine() {
		return "JOB.PHR.UPDATE.UTIL";
	}

	protected String getReportTitle() {
		return "Call Tracking Update Utility";
	}

	/**
	 * Only the user, end date and selection type are required. The respect date and the search
	 * criteria may be empty.
	 */
	protected boolean runReportAllowed() {

		if (user_input.getID().equals("")) {
			EclipseOptionPane.showMessageDialog("showErrorMsg", this,
				"User ID must be specified!", getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (end_date_input.getID().equals("")) {
			EclipseOptionPane.showMessageDialog("showErrorMsg", this,
				"End Date must be specified!", getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (select_type_input.getID().equals("")) {
			EclipseOptionPane.showMessageDialog("showErrorMsg", this,
				"Selection Type must be specified!",
				getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public boolean hasPrintAbility()     	{ return false; }
	public boolean hasHoldAbility()       	{ return false; }

	/**
	 * Positions 1 to 6 are filled in a fixed order. Parameter 4 is "2" only when the close option
	 * is selected; otherwise it is "1".
	 */
	protected EDynArray getParameterList() {
		EDynArray parameters = new EDynArray();

		parameters.set(1, user_input.getID());					// User Id
		parameters.set(2, end_date_input.getID());				// End Date
		parameters.set(3, select_type_input.getID());			// Selection Type
		if (remove_opt.isSelected()) {
			parameters.set(4, "1");								// Remove From Tracker
		} else {
			parameters.set(4, "2");								// Remove From Tracker and Close
		}
		// Holds the criteria from the dialog, passed through Tools.lower at level 1. It is empty
		// when the criteria were never set or were cleared.
		parameters.set(5, Tools.lower(search_criteria, 1));		// Selection criteria
		parameters.set(6, respect_date_input.getID());			// Respect date

		return parameters;
	}

	/**
	 * All three items use this pane as their listener. Preview falls into the report branch of
	 * actionPerformed.
	 */
	protected EMenuItem[] addAdditionalFileMenuItems() {

		EMenuItem[] addlMenus = new EMenuItem[3];

		addlMenus[0] = new EMenuItem("Preview", 'w');
		addlMenus[0].addActionListener(this);
		addlMenus[1] = new EMenuItem("Select Criteria", 's');
		addlMenus[1].addActionListener(this);
		addlMenus[2] = new EMenuItem("Clear Selection", 'c');
		addlMenus[2].addActionListener(this);

		return addlMenus;
	}

	public void actionPerformed(ActionEvent evt) {

		String cmd = evt.getActionCommand();

		if (cmd.equals("Select Criteria")) {
			// The dialog is built once and reused. Its user and current values are refreshed
			// before each showing.
			if (criteria_dialog == null) {
				criteria_dialog = new CallTrackingCriteriaDialog(search_criteria);
			}
			criteria_dialog.setUser(user_input.getID());
			criteria_dialog.setValues(search_criteria);
			// The text snapshot is compared after the modal dialog closes. The dialog's values are
			// taken only if search_criteria's text changed while the dialog was open.
			String old_search = search_criteria.toString();
			EclipseWindowController.showDialog(this, criteria_dialog, true);
			if( !search_criteria.toString().equals(old_search) ) {
				search_criteria = criteria_dialog.getValues();
				if (Tools.trim(search_criteria, '\u00fe').equals("")) {
					search_criteria.setValue("");
				}
			}
		} else if (cmd.equals("Clear Selection")) {
			search_criteria.setValue("");
		} else if (runReportAllowed()) {
			// View
			column_setup_type = getSelectedColumns(false);
			PhantomExecute.startReport(this,
				2, getReportTitle(), getPhantomRoutine(), getParameterList(), null, column_setup_type);
		}
	}

	public String getColumnSelectionPrefixCode() {
		return "JQ.UPDATE.UTIL";
	}

	/**
	 * This method is called when there has been a change in the value of an input
	 * that has registered itself as a listener of input changes.
	 *
	 * @param evt InputChangeEvent
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Followup, Action Required or All sets the respect date to "Followup Date" and leaves it
		// editable. Anything else, such as Final Action, forces "Entered Date" and disables the
		// field.
		if (evt.getSource().equals(select_type_input)) {
			if (select_type_input.getID().equalsIgnoreCase("Followup") ||
				select_type_input.getID().equalsIgnoreCase("Action Required") ||
				select_type_input.getID().equalsIgnoreCase("All")) {
				respect_date_input.setValue("Followup Date");
				respect_date_input.setEnabled(true);
			} else {
				respect_date_input.setValue("Entered Date");
				respect_date_input.setEnabled(false);
			}
		}
	}
}
