/*
 * Builds the option panel for the recurring journal entry posting report and turns its choices
 * into the numbered parameter list returned with the routine name from getPhantomRoutine.
 * buildComponents delegates to initComponents. initComponents creates the input fields and three
 * radio button groups, sets their defaults, and lays them out with the text fields at the north
 * and the option groups in a three column center. getParameterList reads those same components
 * when the report runs, so it depends on initComponents having run first.
 */
package com.obnedor.reports.gl;

import com.obnedor.EDynArray;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This report panel displays Recurring Journal Entry Postings options.
 *
 */
public class RecurringJournalEntryPostings extends AbstractReportPane
{
    /**
     * Each pair or trio of buttons is made mutually exclusive by its own ButtonGroup in
     * initComponents.
     */
    protected EclipseRadioButton bd_yes, bd_no;
    protected EclipseRadioButton expired_include, expired_exclude, expired_only;
    protected EclipseRadioButton recurring_include, recurring_exclude;

    protected BranchInputField branch_field;
    protected DateInput start_date_field, end_date_field;
    protected InputField sortby_field, recurring_field, glaccount_field;

    protected StartEndDateVerifier verifier;

    /**
     * These labels carry the keyboard mnemonics for the three option groups and are handed to
     * LabelBorder as the group captions.
     */
    protected JLabel branch_detail, expired, ap_recurring;

    public RecurringJournalEntryPostings()
    {
        super("S");
    }

    protected void buildComponents()
    {
        initComponents();
    }

    protected void initComponents()
    {
        this.setLayout(new BorderLayout(5,5));

        /* The north panel contains the fields asking for a branch, recurring id,
         * G/L account, start and end dates, and sort by category.
         */
        branch_field = new BranchInputField("branch_field", 10, 1, false, false);
        branch_field.setAsInitialIDField(true);
        start_date_field = new DateInput("start_date_field", true);
        end_date_field = new DateInput("end_date_field", true);
        verifier = new StartEndDateVerifier(start_date_field, end_date_field, this);

        // This list of sort choices is sent again word for word as parameter 10 in
        // getParameterList, so both strings must be changed together.
        sortby_field = new InputField("sortby_field", new DataValidation(",Recurring ID by Date,Recurring ID by Account,Account by Date,Account by Recurring ID"), 23, true);

        recurring_field = new InputField("recurring_field", new Validation("S:VERF.REC.ID,ALL",
                "TRECURRING.JE;X;1;1"), 20, true, "Recurring ID", "");
        glaccount_field = new InputField("glaccount_field", new Validation("S:VERF.GL.ID"
                , "TGENLED;X;3;3"), 20, true, "GL Account", "");
        // Defaults are the first listed sort order and ALL recurring IDs; the G/L account gets no
        // preset value.
        sortby_field.setValue("Recurring ID by Date");
        recurring_field.setValue("ALL");

        /* The center panel contains the options, branch detail, expired, and A/P recurring.*/
        bd_yes = new EclipseRadioButton("bd_yes", "Yes");
        bd_no = new EclipseRadioButton("bd_no", "No");
        expired_include = new EclipseRadioButton("expired_include", "Include");
        expired_exclude = new EclipseRadioButton("expired_exclude", "Exclude");
        expired_only = new EclipseRadioButton("expired_only", "Only");
        recurring_include = new EclipseRadioButton("recurring_include", "Include");
        recurring_exclude = new EclipseRadioButton("recurring_exclude", "Exclude");

        // There are three separate groups so that picking a button clears the others only within
        // its own option.
        ButtonGroup buttons1 = new ButtonGroup();
        ButtonGroup buttons2 = new ButtonGroup();
        ButtonGroup buttons3 = new ButtonGroup();

        buttons1.add(bd_yes);
        buttons1.add(bd_no);
        buttons2.add(expired_include);
        buttons2.add(expired_exclude);
        buttons2.add(expired_only);
        buttons3.add(recurring_include);
        buttons3.add(recurring_exclude);

        // Preselecting one button per group means each group always has exactly one selection,
        // which getParameterList relies on when it treats any unmatched state as the last choice.
        bd_yes.setSelected(true);
        expired_include.setSelected(true);
        recurring_include.setSelected(true);

        InputPanel ipnorth = new InputPanel();
        ipnorth.add(new JLabel("Branch/Territory"), branch_field);
        ipnorth.add(new JLabel("Recurring ID"), recurring_field);
        ipnorth.add(new JLabel("G/L Account"), glaccount_field);
        ipnorth.add(new JLabel("Start Date"), start_date_field);
        ipnorth.add(new JLabel("End Date"), end_date_field);
        ipnorth.add(new JLabel("Sort By"), sortby_field);

        JPanel jpcenter = new JPanel();
        jpcenter.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Options")
                , BorderFactory.createEmptyBorder(0,5,0,5)));
        // There is one column per option group, filled in the add order below: branch detail,
        // expired, then A/P recurring.
        jpcenter.setLayout(new GridLayout(1,3));

        branch_detail = new JLabel("Branch Detail");
        branch_detail.setDisplayedMnemonic('B');
        // A JLabel cannot take focus itself, so pressing the mnemonic moves focus to the first
        // button of the group.
        branch_detail.setLabelFor(bd_yes);

        expired = new JLabel("Expired");
        expired.setDisplayedMnemonic('D');
        expired.setLabelFor(expired_include);

        ap_recurring = new JLabel("A/P Recurring");
        ap_recurring.setDisplayedMnemonic('A');
        ap_recurring.setLabelFor(recurring_include);

        JPanel jpbranchdetail = new JPanel();
        jpbranchdetail.setLayout(new GridLayout(2,1));
        // The label goes to LabelBorder rather than into the grid, so the two grid rows hold only
        // the Yes and No buttons.
        jpbranchdetail.setBorder(new LabelBorder(jpbranchdetail, branch_detail, 2));
        jpbranchdetail.add(bd_yes);
        jpbranchdetail.add(bd_no);

        JPanel jpexpired = new JPanel();
        jpexpired.setLayout(new GridLayout(3,1));
        jpexpired.setBorder(new LabelBorder(jpexpired, expired, 2));
        jpexpired.add(expired_include);
        jpexpired.add(expired_exclude);
        jpexpired.add(expired_only);

        JPanel jprecurring = new JPanel();
        jprecurring.setLayout(new GridLayout(2,1));
        jprecurring.setBorder(new LabelBorder(jprecurring, ap_recurring, 2));
        jprecurring.add(recurring_include);
        jprecurring.add(recurring_exclude);

        jpcenter.add(jpbranchdetail);
        jpcenter.add(jpexpired);
        jpcenter.add(jprecurring);

        this.add(ipnorth, BorderLayout.NORTH);
        this.add(jpcenter, BorderLayout.CENTER);
    }

    public String getReportTitle()
    {
        return ("Recurring Journal Entry Posting");
    }

    public String getPhantomRoutine()
    {
        return ("JE.PHR.RPT.POST");
    }

    /**
     * Positions are fixed and one based. For example, with the defaults (Include, Yes, Include),
     * positions 6, 9 and 11 hold Include, 1 and 1.
     */
    public EDynArray getParameterList()
    {
        String br_disp = Tools.getBranchDisplayParameter(branch_field.getDisplayString(), "1", "1");
        String br_list = Tools.getBranchListParameter();

        EDynArray list = new EDynArray();
        list.set(1, recurring_field.getID());
        list.set(2, glaccount_field.getID());
        list.set(3, start_date_field.getID());
        list.set(4, end_date_field.getID());
        list.set(5, sortby_field.getID());
        list.set(7, br_list);
        list.set(8, br_disp);
        // Position 10 carries the whole choice list next to the single chosen entry at position 5.
        list.set(10, ",Recurring ID by Date,Recurring ID by Account,Account by Date,Account by Recurring ID");

        // Branch detail is sent as 1 for Yes and 0 for No.
        if (bd_yes.isSelected())
            list.set(9, 1);
        else
            list.set(9, 0);

        // The expired filter is sent as its button text; the final else covers Only because the
        // group always has one selection.
        if (expired_include.isSelected())
            list.set(6, "Include");
        else if (expired_exclude.isSelected())
            list.set(6, "Exclude");
        else
            list.set(6, "Only");

        // A/P recurring is sent as 1 for Include and 2 for Exclude, not the 1 and 0 used for
        // branch detail.
        if (recurring_include.isSelected())
            list.set(11, 1);
        else
            list.set(11, 2);

        return list;
    }
}
