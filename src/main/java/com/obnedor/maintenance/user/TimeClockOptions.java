/*
 * Edits a user's time clock settings in a dialog. initContent builds the inputs and panels;
 * frameOpened then reads the VALID.DEPT control record, installs it as the department validation
 * and calls display to fill the inputs from the Initials record. The OK button runs update, which
 * writes the inputs back into AUTO_CLOCK_IN, TIME_CLOCK_OPTIONS, DEPARTMENT and ADDITIONAL_DATA
 * before the window closes. The prompt-out and clock-out check boxes switch their time inputs
 * between editable and "N/A" through actionPerformed. initContent must run before frameOpened,
 * because frameOpened and display use the inputs it creates.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Initials;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
* This class is used to display the timeclock options for the user record.
*
* It is set up to update the contents of the record once the options are obtained.
*
* @option Time Clock Options
*/
public class TimeClockOptions
    extends ContentPane
    implements ActionListener, InputChangeListener
{
    /**
     * Constructor
     *
     * @option Time Clock Options
     * @param current_rec - the current user record (I)
     * @option Time Clock Options
     */
    public TimeClockOptions(Initials current_rec)
    {
    // The record is kept by reference: display reads from it and update writes straight back into
    // the same object, so nothing is saved here beyond those field writes.
    current_record = current_rec;
    }

    /**
     * An input value changed for the departments input
     *
     * @param ev - the input change event (I)
     */
	@Override
	public void inputValueChanged(InputChangeEvent ev) {
		Object src = ev.getSource();
		String new_id = ev.getNewID();
		
		// Only a department entry of ALL, in any letter case, is handled here; any other value or
		// source is left to the field's own validation.
		if (src.equals(dept_input) && new_id.equalsIgnoreCase("ALL")) {
			EDynArray dpList = dept_validation.getIDList();
			// locate gives the 1-based position of ALL in the first attribute, or zero or less
			// when it is absent, in which case the input is left holding ALL.
			int pos = dpList.locate("ALL", 1, 1);
			
			if (pos > 0) {
				// Removing ALL leaves only the real departments, so the input shows the expanded
				// list instead of the keyword.
				dpList.remove(1, pos);
				dept_input.setValue(dpList);
			}
		}
	}
	
    /**
     * The event handler for buttons
     *
     * @option Time Clock Options
     * @param ev - the button press action event (I)
     * @option Time Clock Options
     */
    public void actionPerformed(ActionEvent ev)
    {
    String cmd = ev.getActionCommand(),
       after, setto, prompt;
    boolean sel;

    // OK must call update before closeWindow so the record is filled while the inputs still exist;
    // Cancel closes without touching the record.
    if (cmd.equals("OK")) {
        update();
        closeWindow();
    }
    else if (cmd.equals("Cancel")) {
        closeWindow();
    }
    else if (cmd.equals("Automatic Clock Out")) {
        sel = clock_out_box.isSelected();

        // Unchecking only changes the shown text and locks the input; the ID is left as is, so
        // update still writes the earlier times back into positions 6 and 7.
        if (!sel) {
        auto_clock_after_input.setDisplayString("N/A");
        auto_clock_after_input.setEditable(false);
        auto_clock_set_to_input.setDisplayString("N/A");
        auto_clock_set_to_input.setEditable(false);
        }
        else {
        // On re-checking, the times are reloaded from the record's saved values 6 and 7, not from
        // anything typed before the box was unchecked; convertEclipseTime turns the stored time
        // into its display form.
        after = current_record.getField(Initials.TIME_CLOCK_OPTIONS).get(1, 6).toString();
        auto_clock_after_input.setID(after);
        auto_clock_after_input.setDisplayString(ToolsDateTime.convertEclipseTime(after));
        auto_clock_after_input.setEditable(true);
        setto = current_record.getField(Initials.TIME_CLOCK_OPTIONS).get(1, 7).toString();
        auto_clock_set_to_input.setID(setto);
        auto_clock_set_to_input.setDisplayString(ToolsDateTime.convertEclipseTime(setto));
        auto_clock_set_to_input.setEditable(true);
        }
    }
    else if (cmd.equals("Automatic Prompt Out")) {
        sel = prompt_out_box.isSelected();

        if (!sel) {
        auto_prompt_input.setDisplayString("N/A");
        auto_prompt_input.setEditable(false);
        }
        else {
        // Value 2 of TIME_CLOCK_OPTIONS holds the prompt-out time, reloaded the same way as the
        // clock-out times above.
        prompt = current_record.getField(Initials.TIME_CLOCK_OPTIONS).get(1, 2).toString();
        auto_prompt_input.setID(prompt);
        auto_prompt_input.setDisplayString(ToolsDateTime.convertEclipseTime(prompt));
        auto_prompt_input.setEditable(true);
        }
    }
    }

    /**
     * Transfer values to the user record.
     *
     * @option Time Clock Options
     * @option Time Clock Options
     */
    private void update()
    {
    String auto_in;
    EDynArray addl;
    EDynArray dp;
    int pos;

    // Flags are stored as "1" for on and an empty string for off, the form display reads back
    // through Tools.uniBoolean.
    auto_in = prompt_in_box.isSelected() ? "1" : "";
    current_record.setField(Initials.AUTO_CLOCK_IN, auto_in);
    EDynArray opts = new EDynArray();

    // Positions in TIME_CLOCK_OPTIONS are 1 prompt-out flag, 2 prompt time, 3 snap minutes, 5
    // clock-out flag, 6 clock-out after, 7 clock-out set-to, 8 deduction minutes, 9 deduction
    // after hours, 10 employee type, 11 status; position 4 is never set here, so the new array
    // leaves it empty.
    opts.set(1, 1, prompt_out_box.isSelected() ? "1" : "");
    opts.set(1, 2, auto_prompt_input.getID());

    String snap = snap_input.getID();

    // An empty snap value is saved as "1" rather than blank.
    if (snap.equals("")) snap = "1";
    opts.set(1, 3, snap);
    opts.set(1, 5, clock_out_box.isSelected() ? "1" : "");
    opts.set(1, 6, auto_clock_after_input.getID());
    opts.set(1, 7, auto_clock_set_to_input.getID());
    opts.set(1, 8, auto_deduction_input.getID());
    opts.set(1, 9, auto_deduction_after_input.getID());
    opts.set(1, 10, type_input.getID());
    opts.set(1, 11, status_input.getID());

    // The array is built fresh, so TIME_CLOCK_OPTIONS ends up holding only the positions set
    // above.
    current_record.setField(Initials.TIME_CLOCK_OPTIONS, "" + opts);

    String dept = dept_input.getID();

    // ALL is expanded from the department list read in frameOpened; for a list holding ALL, 10 and
    // 20, ALL is found at position 1 and DEPARTMENT becomes 10 and 20.
    if (dept.equalsIgnoreCase("ALL")) {
        dp = new EDynArray(deptList);
        pos = dp.locate("ALL", 1, 1);

        // If the list has no ALL entry, DEPARTMENT is not written at all and keeps its previous
        // value.
        if (pos > 0) {
        dp.remove(1, pos);
        current_record.setField(Initials.DEPARTMENT, "" + dp);
        }
    }
    else {
        current_record.setField(Initials.DEPARTMENT, "" + dept);
    }

    // A fresh array means ADDITIONAL_DATA holds only these seven values afterwards; the set calls
    // address positions directly, so putting the pay rate at 14 before 2 to 6 does not matter.
    addl = new EDynArray();

    addl.set(1, 1, employee_num_input.getID());
    addl.set(1, 14, pay_rate_input.getID());
    addl.set(1, 2, user_def1_input.getID());
    addl.set(1, 3, user_def2_input.getID());
    addl.set(1, 4, user_def3_input.getID());
    addl.set(1, 5, user_def4_input.getID());
    addl.set(1, 6, user_def5_input.getID());

    current_record.setField(Initials.ADDITIONAL_DATA, "" + addl);
    }

    /**
     * Display values from the user record.
     *
     * @option Time Clock Options
     * @option Time Clock Options
     */
    private void display()
    {
    // display reads the same positions update writes, so the two methods must change together if
    // the layout of TIME_CLOCK_OPTIONS changes.
    EDynArray data = current_record.getField(Initials.TIME_CLOCK_OPTIONS);

    prompt_in_box.setSelected(Tools.uniBoolean(current_record.getField(Initials.AUTO_CLOCK_IN)));
    prompt_out_box.setSelected(Tools.uniBoolean(data.get(1, 1)));

    if (prompt_out_box.isSelected()) {
        auto_prompt_input.setDisplayString(ToolsDateTime.convertEclipseTime(data.get(1, 2)));
        auto_prompt_input.setID(data.get(1, 2).toString());
    }
    else {
        // Even when prompt-out is off, the stored time is loaded into the ID so that update writes
        // it back unchanged.
        auto_prompt_input.setEditable(false);
        auto_prompt_input.setID(data.get(1, 2).toString());
        auto_prompt_input.setDisplayString("N/A");
    }

    snap_input.setID(data.get(1, 3).toString());

    clock_out_box.setSelected(Tools.uniBoolean(data.get(1, 5)));

    if (clock_out_box.isSelected()) {
        auto_clock_after_input.setDisplayString(ToolsDateTime.convertEclipseTime(data.get(1, 6)));
        auto_clock_after_input.setID(data.get(1, 6).toString());
        auto_clock_set_to_input.setDisplayString(ToolsDateTime.convertEclipseTime(data.get(1, 7)));
        auto_clock_set_to_input.setID(data.get(1, 7).toString());
    }
    else {
        // As with prompt-out, the clock-out times are kept in the IDs while showing "N/A", so
        // saving with the box off keeps them.
        auto_clock_after_input.setEditable(false);
        auto_clock_set_to_input.setEditable(false);
        auto_clock_after_input.setDisplayString("N/A");
        auto_clock_set_to_input.setDisplayString("N/A");
        auto_clock_after_input.setID(data.get(1, 6).toString());
        auto_clock_set_to_input.setID(data.get(1, 7).toString());
    }

    auto_deduction_after_input.setID(data.get(1, 9).toString());
    auto_deduction_input.setID(data.get(1, 8).toString());
    type_input.setValue(data.get(1, 10));
    status_input.setValue(data.get(1, 11));
    // The department value is checked against the list that frameOpened installs just before
    // calling display.
    dept_input.setValue(current_record.getField(Initials.DEPARTMENT));

    EDynArray addl = current_record.getField(Initials.ADDITIONAL_DATA);

    employee_num_input.setValue(addl.get(1, 1));
    pay_rate_input.setValue(addl.get(1, 14));
    user_def1_input.setValue(addl.get(1, 2));
    user_def2_input.setValue(addl.get(1, 3));
    user_def3_input.setValue(addl.get(1, 4));
    user_def4_input.setValue(addl.get(1, 5));
    user_def5_input.setValue(addl.get(1, 6));
    }

    /**
     * Load the department list and display values from the user record.
     *
     * @option Time Clock Options
     * @param ev - the frame open event (I)
     * @option Time Clock Options
     */
    @Override
    public void frameOpened(EclipseFrameEvent ev) {
        // The raw list is kept in deptList for update's ALL expansion, and the validation is set
        // before display so the saved departments are checked against it.
        deptList = Tools.readControlRecord("VALID.DEPT").toString();
    	dept_input.setValidation(new DataValidation(new EDynArray(deptList)));
    	display();
    }

    /**
     * Add the GUI components in the right order
     *
     * @option Time Clock Options
     * @option Time Clock Options
     */
    public void initContent()
    {
    snap_input = new NumberInput("Snap");
    snap_input.setPreferredWidth(10);

    type_input = new InputField(
             "EmpType",
             new ControlValidation("VALID.TC.TYPES"), 25, true
				 );
    status_input = new InputField(
             "Status", new DataValidation(",Exempt,Hourly"), 6, true
				  );
    // The department validation starts with an empty list until frameOpened replaces it with the
    // VALID.DEPT contents.
    dept_validation = new DataValidation(new EDynArray());
    dept_input = new InputField(
              "Departments", 
              dept_validation, 20, true, "Departments", ""
				  );
    // Automatic Prompt In gets no action listener; its state is only read when update runs.
    prompt_in_box = new EclipseCheckBox("PromptIn", "Automatic Prompt In");
    prompt_in_box.setHorizontalTextPosition(SwingConstants.LEFT);

    prompt_out_box = new EclipseCheckBox("PromptOut", "Automatic Prompt Out");
    prompt_out_box.setHorizontalTextPosition(SwingConstants.LEFT);
    // The prompt-out and clock-out boxes send their label as the action command, which
    // actionPerformed uses to lock or unlock their time inputs.
    prompt_out_box.addActionListener(this);

    clock_out_box = new EclipseCheckBox("ClockOut", "Automatic Clock Out");
    clock_out_box.addActionListener(this);
    clock_out_box.setHorizontalTextPosition(SwingConstants.LEFT);

    // The three time inputs share TimeValidation, and their IDs are what update stores in
    // positions 2, 6 and 7.
    auto_prompt_input = new InputField("AutoPrompt", new TimeValidation(), 8, true);
    auto_clock_after_input = new InputField("AutoClockAfter", new TimeValidation(), 8, true);
    auto_clock_set_to_input = new InputField("AutoClockSet", new TimeValidation(), 8, true);
    auto_deduction_input = new NumberInput("auto_deduction_input");

    auto_deduction_after_input = new NumberInput("auto_deduction_after_input", 1, 1, true);

    employee_num_input = new InputField("employee_num_input", null, 30, true);
    employee_num_input.setPreferredWidth(10);
    pay_rate_input = new NumberInput("pay_rate_input", 2, 2, true);
    user_def1_input = new InputField("user_def1_input", null, 30, true);
    user_def2_input = new InputField("user_def2_input", null, 30, true);
    user_def3_input = new InputField("user_def3_input", null, 30, true);
    user_def4_input = new InputField("user_def4_input", null, 30, true);
    user_def5_input = new InputField("user_def5_input", null, 30, true);

    InputPanel snap_panel = new InputPanel();

    snap_panel.add("Snap For Minutes", snap_input);
    snap_panel.add("Employee Type", type_input);
    snap_panel.add("Employee Status", status_input);
    snap_panel.add("Departments", dept_input);

    snap_panel.setBorder(BorderFactory.createTitledBorder(""));
    
    InputPanel ded_panel;
    JPanel prompt_panel, p1, p2, p3;
    InputPanel p4;
    InputPanel clock_panel;

    prompt_panel = new JPanel(new BorderLayout());

    p1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    p1.add(prompt_in_box);
    prompt_in_box.setMargin(new Insets(0, 0, 0, 0));
    prompt_panel.add(p1, "North");

    p2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    p2.add(prompt_out_box);
    prompt_out_box.setMargin(new Insets(0, 0, 0, 0));
    prompt_panel.add(p2, "Center");

    p4 = new InputPanel();

    p4.add("After", auto_prompt_input);

    prompt_panel.add(p4, "South");

    prompt_panel.setBorder(BorderFactory.createTitledBorder(""));

    clock_panel = new InputPanel();

    p3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    
    p3.add(clock_out_box);

    clock_out_box.setMargin(new Insets(0, 0, 0, 0));
   
    
    clock_panel.add(p3);
    clock_panel.add("After", auto_clock_after_input);
    clock_panel.add("Set To", auto_clock_set_to_input);

    clock_panel.setBorder(BorderFactory.createTitledBorder(""));

    ded_panel = new InputPanel();
    ded_panel.add("Auto Deduction (mins)", auto_deduction_input);
    ded_panel.add("After (hours)", auto_deduction_after_input);

    ded_panel.setBorder(BorderFactory.createTitledBorder(""));
    
    InputPanel addl_panel = new InputPanel();

    addl_panel.add("Employee Number", employee_num_input);
    addl_panel.add("Pay Rate", pay_rate_input);
    addl_panel.add("User Defined Field #1", user_def1_input);
    addl_panel.add("User Defined Field #2", user_def2_input);
    addl_panel.add("User Defined Field #3", user_def3_input);
    addl_panel.add("User Defined Field #4", user_def4_input);
    addl_panel.add("User Defined Field #5", user_def5_input);

    addl_panel.setBorder(BorderFactory.createTitledBorder(""));

    JPanel buttons = new JPanel();

    EButton ok = new EButton("", "OK");
    ok.addActionListener(this);
    ok.setMnemonic('O');

    EButton cancel = new EButton("", "Cancel");
    cancel.addActionListener(this);
    cancel.setMnemonic('C');

    buttons.add(ok);
    buttons.add(cancel);

    // The left column stacks general settings, prompts and deductions, and the right column holds
    // the employee data above the clock-out settings.
    JPanel west = new JPanel(new BorderLayout());
    west.add(snap_panel, "North");
    west.add(prompt_panel, "Center");
    west.add(ded_panel, "South");

    JPanel east = new JPanel(new BorderLayout());

    east.add(addl_panel, "Center");
    east.add(clock_panel, "South");

    setLayout(new BorderLayout());

    add(west, "Center");
    add(east, "East");
    add(buttons, "South");

    pack();

    // The title includes the record ID, so it needs the record passed to the constructor.
    setTitle("Time Clock Options - " + current_record.getID());
    }

    /**
     * A reference to the current record
     *
     * @option Time Clock Options
     * @option Time Clock Options
     */
    private Initials current_record;

    /**
     * The inputs to enter the time clock options information
     *
     * @option Time Clock Options
     * @option Time Clock Options
     */
    private NumberInput
    snap_input,
    auto_deduction_input,
    auto_deduction_after_input,
    pay_rate_input;

    private InputField
    type_input,
    status_input,
    dept_input,
    auto_prompt_input,
    auto_clock_after_input,
    auto_clock_set_to_input,
    employee_num_input,
    user_def1_input,
    user_def2_input,
    user_def3_input,
    user_def4_input,
    user_def5_input;

    private EclipseCheckBox prompt_in_box, prompt_out_box, clock_out_box;

    /**
     * The list of all departments
     */
    private DataValidation dept_validation;
    /**
     * Raw VALID.DEPT contents, set in frameOpened and parsed again by update whenever ALL is
     * chosen.
     */
    private String deptList;
  
    private static final Logger LOGGER = Logger.getLogger(TimeClockOptions.class);
}
