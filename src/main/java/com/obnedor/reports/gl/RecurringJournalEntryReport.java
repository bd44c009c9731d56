/*
 * Builds the option panel for the recurring journal entry listing and converts its three radio
 * button choices into a three position parameter list for the routine returned by
 * getPhantomRoutine. initComponents, reached through buildComponents, creates the buttons, groups
 * them, selects a default in each group and places each group in its own column. getParameterList
 * later reads which button is selected in each group.
 */
package com.obnedor.reports.gl;

import com.obnedor.EDynArray;
import com.obnedor.LabelBorder;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This report panel displays Recurring Journal Entry Report options.
 */
public class RecurringJournalEntryReport extends AbstractReportPane
{

    /**
     * These two buttons hold the sort order choice: by recurring ID or by next posting date.
     */
    protected EclipseRadioButton recurring_id, next_post_date;
    protected EclipseRadioButton expired_include, expired_exclude, expired_only;
    protected EclipseRadioButton recurring_include, recurring_exclude;

    protected JLabel sort_by, expired, ap_recurring;

    public RecurringJournalEntryReport()
    {
        super();
    }

    protected void buildComponents()
    {
        initComponents();
    }

    protected void initComponents()
    {

        this.setLayout(new BorderLayout(5,5));

        recurring_id = new EclipseRadioButton("recurring_id","Recurring ID");
        next_post_date = new EclipseRadioButton("next_post_date","Next Posting Date");
        expired_include = new EclipseRadioButton("expired_include","Include");
        expired_exclude = new EclipseRadioButton("expired_exclude","Exclude");
        expired_only = new EclipseRadioButton("expired_only","Only");
        recurring_include = new EclipseRadioButton("recurring_include","Include");
        recurring_exclude = new EclipseRadioButton("recurring_exclude","Exclude");

        ButtonGroup buttons1 = new ButtonGroup();
        ButtonGroup buttons2 = new ButtonGroup();
        ButtonGroup buttons3 = new ButtonGroup();

        // Each label's mnemonic moves focus to the first button of its group, and the label itself
        // becomes that group's caption through LabelBorder.
        sort_by = new JLabel("Sort By");
        sort_by.setDisplayedMnemonic('B');
        sort_by.setLabelFor(recurring_id);
        expired = new JLabel("Expired");
        expired.setDisplayedMnemonic('D');
        expired.setLabelFor(expired_include);
        ap_recurring = new JLabel("A/P Recurring");
        ap_recurring.setDisplayedMnemonic('A');
        ap_recurring.setLabelFor(recurring_include);

        buttons1.add(recurring_id);
        buttons1.add(next_post_date);
        buttons2.add(expired_include);
        buttons2.add(expired_exclude);
        buttons2.add(expired_only);
        buttons3.add(recurring_include);
        buttons3.add(recurring_exclude);

        // One default per group keeps exactly one selection in each group, which the if/else
        // chains in getParameterList assume.
        recurring_id.setSelected(true);
        expired_include.setSelected(true);
        recurring_include.setSelected(true);

        JPanel jpcenter = new JPanel();
            // The grid has three columns, filled in the order sort, expired, A/P recurring.
            jpcenter.setLayout(new GridLayout(1,3));

            JPanel jpsort = new JPanel();
                jpsort.setLayout(new GridLayout(2,1));
                jpsort.setBorder(BorderFactory.createTitledBorder("Sort By"));
                jpsort.setBorder(new LabelBorder(jpsort, sort_by, 2));
                jpsort.add(recurring_id);
                jpsort.add(next_post_date);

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

            jpcenter.add(jpsort);
            jpcenter.add(jpexpired);
            jpcenter.add(jprecurring);

        // Only the center region is used because this panel has no text inputs.
        this.add(jpcenter, BorderLayout.CENTER);
    }

    public String getReportTitle()
    {
        return ("Recurring Journal Entry Report");
    }

    public String getPhantomRoutine()
    {
        return ("JE.PHR.RPT.FILE");
    }

    /**
     * Positions 1 to 3 are always filled, since each if/else chain has a branch for every
     * selection state.
     */
    public EDynArray getParameterList()
    {
        EDynArray list = new EDynArray();

        // The sort order is sent as 1 for recurring ID and 2 for next posting date.
        if (recurring_id.isSelected())
            list.set(1,1);
        else
            list.set(1,2);

        // Expired is sent as a one letter code, I, E or O; with the defaults it is I.
        if (expired_include.isSelected())
            list.set(2,"I");
        else if (expired_exclude.isSelected())
            list.set(2,"E");
        else
            list.set(2,"O");

        // A/P recurring is sent as 1 for Include and 0 for Exclude.
        if (recurring_include.isSelected())
            list.set(3,1);
        else
            list.set(3,0);

        return list;
    }
}
