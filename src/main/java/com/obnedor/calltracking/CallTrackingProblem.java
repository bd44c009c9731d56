/*
 * Shows one TrackingLog record's problem and solution text, with its classification, status, date
 * and contact fields, and lets the user edit, print, forward and append to it. The constructor
 * keeps a clone of the record as a snapshot, initContent builds the panels, and frameOpened fills
 * them through display. Each edit reaches inputValueChanged, which marks the window changed and
 * writes most values straight into the record. Menu commands in actionPerformed open helper
 * dialogs or call named server subroutines through EclipseSubroutine, then redisplay. Saving
 * copies the inputs into the record through saveFields and returns UPDATE_OPTION, while declining
 * to save on close puts the snapshot back.
 */
package com.obnedor.calltracking;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePrintJob;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Contact;
import com.obnedor.files.Entity;
import com.obnedor.files.ReminderMessage;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Acts as the change listener for every input it creates and as the action listener for its menus
 * and status-bar buttons, so inputValueChanged dispatches on the event source and actionPerformed
 * dispatches on the command string.
 */
public class CallTrackingProblem  extends ContentPane implements InputChangeListener
{
    /**
     * The caller's record stays the live object that edits are written into, and the clone is
     * taken before any edit. windowCloseAllowed swaps the clone back in when the user declines to
     * save. Save takes a new clone, so a later decline drops only the edits made after that save.
     */
    public CallTrackingProblem(TrackingLog log)
    {
        old_log      = (TrackingLog)log.clone();
        tracking_log = log;
    }

    private JPanel createTop()
    {
        // The customer name is filled from the customer entity in displayStatusBar, not typed, so
        // this field is made read-only.
        customer_field    = new InputField("Customer Field",null, -1, true);
        customer_field.setPreferredWidth(12);
        customer_field.setEditable(false);
        addViewOnlyComponent(customer_field);

        // The report type is a required entry: windowCloseAllowed refuses a save while it is
        // empty, and each change is written to record field 71.
        report_type_field = new InputField("report type",new Validation("C:JOB.TRACKING.REP.TYPE",""), -1, true);
        addViewOnlyComponent(report_type_field);
        report_type_field.addInputChangeListener(this);


        source_field      = new InputField("source field",new ControlValidation("VALID.CUST.SOURCES"), -1, true);
        addViewOnlyComponent(source_field);
        source_field.addInputChangeListener(this);

        // The contact lookup is scoped by the customer number in record field 19, read once here.
        // The record must therefore be set before initContent runs, and the same field picks the
        // Entity loaded in display.
        contact_field     = new InputField("contact field",new ContactValidation(tracking_log.getField(19).toString(),""), -1, true);
        addViewOnlyComponent(contact_field);
        contact_field.setPreferredWidth(12);
        contact_field.addInputChangeListener(this);
        severity_field    = new InputField("severity field",new Validation("C:JOB.TRACKING.SEVERITY",""), -1, true);
        addViewOnlyComponent(severity_field);
        severity_field.addInputChangeListener(this);
        // Read-only like the customer field, but filled from record field 66 by displayFields.
        reported_rel_field= new InputField("reported rel field",null, -1, true);
        addViewOnlyComponent(reported_rel_field);
        reported_rel_field.setEditable(false);
        //Create layout
        JPanel p = new JPanel(new GridBagLayout());
        // Each row holds two label/field pairs. Labels get weightx 0 and fields get 1, so extra
        // width goes only to the fields. At each new row gridx goes back to 0 and gridy moves down
        // by one.
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        gc.weightx = 0.0;
        p.add(new JLabel("Customer"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(customer_field,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Contact"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(contact_field,gc);
        gc.gridy++;
        gc.weightx = 0.0;
        gc.gridx = 0;
        p.add(new JLabel("Report Type"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(report_type_field,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Severity"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(severity_field,gc);
        gc.gridy++;
        gc.weightx = 0.0;
        gc.gridx = 0;
        p.add(new JLabel("Source"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(source_field,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Reported Release"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(reported_rel_field,gc);
        p.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        return p;
    }

    protected JPanel createCenter()
    {
        //Create Text areas
        problem_area      = new TextAreaInput("problem area", 7 , 50);
        // Both text areas report every edit to inputValueChanged, which copies the text into
        // record fields 58 and 59 straight away instead of waiting for a save.
        addViewOnlyComponent(problem_area);
        problem_area.addInputChangeListener(this);
        solution_area     = new TextAreaInput("solution area", 7 , 50);
        addViewOnlyComponent(solution_area);
        solution_area.addInputChangeListener(this);
        //Create Layout
        JPanel p1 = new JPanel(new BorderLayout());
        p1.add(problem_area,BorderLayout.CENTER);
        JLabel label1 = new JLabel("External Problem");
        // The labels sit inside the panel borders, so setLabelFor is what lets the B and S
        // mnemonics move focus into the problem and solution areas.
        label1.setDisplayedMnemonic('B');
        label1.setLabelFor(problem_area);
        LabelBorder l1 = new LabelBorder(p1, label1, LabelBorder.TOP_CENTER);
        p1.setBorder(l1);
        JPanel p2 = new JPanel(new BorderLayout());
        p2.add(solution_area,BorderLayout.CENTER);
        JLabel label2 = new JLabel("External Solution");
        label2.setDisplayedMnemonic('S');
        label2.setLabelFor(solution_area);
        LabelBorder l2 = new LabelBorder(p2, label2, LabelBorder.TOP_CENTER);
        p2.setBorder(l2);
        //Create holder panel
        JPanel p = new JPanel(new GridLayout(1, 2));
        p.add(p1);
        p.add(p2);
        return p;
    }

    protected JPanel createBottom()
    {

        // Priority and the two status lists are checked against control records. Next action is
        // checked through a Validation built on the INITIALS file with the argument given here.
        Validation priority_val     = new ControlValidation("VALID.TRACKING.PRIS");
        Validation ext_stat_val     = new ControlValidation("VALID.TRACKING.STATS");
        Validation int_stat_val     = new ControlValidation("VALID.TRACKING.ISTATS");
        Validation user_val         = new Validation("F:INITIALS", "MCU");

        // The categories helper supplies the category, work area and sub area fields.
        // displayFields calls its setWorkValidation and setSubValidation only once the field above
        // holds a value.
        categories      = new CallTrackingCategories();

        category_field = categories.getCategoryField();
        addViewOnlyComponent(category_field);
        category_field.addInputChangeListener(this);
        work_area_field = categories.getWorkAreaField();
        addViewOnlyComponent(work_area_field);
        work_area_field.addInputChangeListener(this);
        sub_area_field  = categories.getSubAreaField();
        addViewOnlyComponent(sub_area_field);
        sub_area_field.addInputChangeListener(this);
        category_field.setPreferredWidth(12);
        priority_field    = new InputField("priority",priority_val, -1, true);
        addViewOnlyComponent(priority_field);
        priority_field.addInputChangeListener(this);
        // This validation is handed this window. A chosen tracker is then checked again in
        // inputValueChanged, both against this record's own ID and by a server subroutine.
        ref_tracker_field = new InputField("reference tracker",new CallTrackingValidation(this), -1, true);
        addViewOnlyComponent(ref_tracker_field);
        ref_tracker_field.addInputChangeListener(this);
        ref_tracker_field.setPreferredWidth(12);
        ext_stat_field = new InputField("external status",ext_stat_val, -1, true);
        addViewOnlyComponent(ext_stat_field);
        ext_stat_field.addInputChangeListener(this);
        int_stat_field = new InputField("internal status",int_stat_val, -1, true);
        addViewOnlyComponent(int_stat_field);
        int_stat_field.addInputChangeListener(this);

        next_action_field  = new InputField("next action field",user_val, -1, true);
        addViewOnlyComponent(next_action_field);
        next_action_field.addInputChangeListener(this);
        //Create dates
        exp_date_field    = new DateInput("expected date");
        addViewOnlyComponent(exp_date_field);
        exp_date_field.setPreferredWidth(12);
        exp_date_field.addInputChangeListener(this);
        delv_date_field    = new DateInput("delivery date");
        addViewOnlyComponent(delv_date_field);
        delv_date_field.addInputChangeListener(this);
        //Create Resolution
        resolution_field  = new InputField("resolution",
                                           new Validation("C:JOB.TRACKING.RESOLUTION",""), -1, true);
        addViewOnlyComponent(resolution_field);
        resolution_field.addInputChangeListener(this);
        //Patch
        patch_field       = new InputField("patch",null, -1, true);
        addViewOnlyComponent(patch_field);
        patch_field.addInputChangeListener(this);

        //Create layout
        JPanel p = new JPanel(new GridBagLayout());
        // Same layout scheme as createTop, but with three label/field pairs per row over four
        // rows.
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridy = 0;
        p.add(new JLabel("Category"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(category_field,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Ref. Tracker"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(ref_tracker_field,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Expected Date"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(exp_date_field,gc);
        gc.gridy++;
        gc.gridx = 0;
        gc.weightx = 0.0;
        p.add(new JLabel("Work Area"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(work_area_field,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("External Status"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(ext_stat_field,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Delivery Date"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(delv_date_field,gc);
        gc.gridy++;
        gc.weightx = 0.0;
        gc.gridx = 0;
        p.add(new JLabel("Sub Area"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(sub_area_field,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Internal Status"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(int_stat_field,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Resolution"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(resolution_field,gc);
        gc.gridy++;
        gc.weightx = 0.0;
        gc.gridx = 0;
        p.add(new JLabel("Priority"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(priority_field,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Next Action"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(next_action_field,gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("Patch"),gc);
        gc.gridx++;
        gc.weightx = 1.0;
        p.add(patch_field,gc);

        p.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        return p;
    }

    /**
     *  Creates the status bar for the window.
     */
    protected Component createStatusBar()
    {
        // The status-bar weights .2, .2 and .3 plus .15 for each button add up to 1.0.
        entered_label = new JLabel();
        time_zone_label= new JLabel();
        cust_id_label = new JLabel();
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add("Customer ID : ", cust_id_label, .2);
        bar.add("Time Zone : ", time_zone_label, .2);
        bar.add("", entered_label, .3);
        detail_button = new EButton("DetailInfo", "Detail");
        detail_button.setForeground(Color.red);
        // This command string matches the Detail Information menu item, so actionPerformed routes
        // the button and the menu item alike to editPGComplete(false).
        detail_button.setActionCommand("Detail Information");
        detail_button.addActionListener(this);
        example_button = new EButton("Example", "Example");
        example_button.setForeground(Color.red);
        example_button.addActionListener(this);
        // Both buttons start hidden. displayStatusBar shows each one only when the record holds
        // the matching text, and editExample can hide the example button again.
        example_button.setVisible(false);
        detail_button.setVisible(false);
        bar.addButton(example_button, .15);
        bar.addButton(detail_button, .15);
        return(bar);
    }

    @Override
    public void initContent()
    {
        // Every field and label is created inside these builders, so initContent must run before
        // display or any listener touches them.
        JPanel p = new JPanel(new BorderLayout());
        p.add(createTop(),BorderLayout.NORTH);
        p.add(createCenter(),BorderLayout.CENTER);
        p.add(createBottom(),BorderLayout.SOUTH);
        setLayout(new BorderLayout());
        add(p,BorderLayout.CENTER);
        add(createStatusBar(),BorderLayout.SOUTH);
        setTitle("Call Tracking Problem/Solution - " + tracking_log.getID());
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    @Override
    public Component[] getExternalMenus()
    {
        // actionPerformed compares commands against these same item strings, such as Print, Save,
        // Forward and Append. A renamed item also needs its string changed there.
        EMenu[] menus = new EMenu[3];
        menus[0]         = new EMenu("File",'F',this,this);
            menus[0].addItem("Print",'P',0,this);
            menus[0].addSeparator();
            menus[0].addItem("Save",'S',0,this,true,true);
            menus[0].addSeparator();
            addDialSiteOptions(menus[0]);
            menus[0].addSeparator();
            menus[0].addExitItem(this);
        menus[1]         = new EMenu("Edit",'E',this,this);
            menus[1].addItem("Forward",'F',KeyEvent.VK_F,this,true,true);
            menus[1].addItem("Append",'A',KeyEvent.VK_N,this,true,true);
            menus[1].addItem("Example",'E',KeyEvent.VK_E,this);
            menus[1].addSeparator();
            menus[1].addItem("Programming Complete",'P',KeyEvent.VK_P,this,true,true);
            menus[1].addItem("Detail Information",'I',KeyEvent.VK_I,this);
        // Unlike the other two menus, the Additional menu is built without the listener pair, but
        // its items still pass this window as their action listener.
        menus[2]       = new EMenu("Additional", 'A');
            menus[2].addItem("Show Opened By", 'O', 0, this);
            menus[2].addItem("Assignment",'A',0,this);

        return(menus);
    }

    private void addDialSiteOptions(EMenu menu)
    {
        // The dial submenu comes from CallTrackingSiteDialer. The EAction below is bound to a key
        // stroke and calls the no-argument dialSite, which asks for a dial mode first.
        EMenu dial_menu = CallTrackingSiteDialer.createDialMenu(this, 'D',
                                                                    'M', 0,
                                                                    'L', 0,
                                                                    true, true);
        menu.add(dial_menu);

        EAction action = new EAction(this)
        {
            @Override
            public void runAction(ActionEvent e)
            {
                CallTrackingProblem.this.dialSite();
            }
        };
        CallTrackingSiteDialer.createKeyStrokeAction(this, action);
    }

    /**
     * Every change sets changed before anything else, even one that a branch below rejects and
     * reverts. Most branches write the new ID straight into its record field. The contact, patch
     * and delivery date branches do not store the new value, which reaches the record only through
     * saveFields.
     */
    @Override
    public void inputValueChanged(InputChangeEvent e)
    {
        changed = true;
        String new_id = e.getNewID();
        String old_id = e.getOldID();
        if(e.getSource().equals(contact_field))
        {
            // A new contact is offered for the record's external followup list. The contact ID
            // itself goes to field 31 only on save.
            updateContactExternalList(contact_field.getID());
        }
        else if(e.getSource().equals(next_action_field))
        {
            // A next action that counts as true for Tools.uniBoolean is stored in field 30. An
            // empty or false one falls to the closed-tracker check below.
            if(Tools.uniBoolean(new_id))
            {
                tracking_log.setField(30,new_id);
                // Looks the user up among the values of field 8, the assigned list. A position
                // below 1 means the user is not on it.
                int pos = Tools.locate(new_id,tracking_log.getField(8),1,1);
                // if the next action is CLIENT and it is not yet in the
                // assigned list then it is added with the default status
                if(pos < 1 && new_id.equals("CLIENT"))
                {
                    // The default status comes from the DFLT.TRACKING.STAT control record, with
                    // NEWITEM used when that record cannot be read. Both fields are appended with
                    // position -1, so the user at value n of field 8 keeps the status at value n
                    // of field 9.
                    EDynArray u = Tools.readControlRecord("", "DFLT.TRACKING.STAT",true);
                    if(u == null)
                    {
                        u = new EDynArray("NEWITEM");
                    }
                    //append to the assigned list
                    tracking_log.setField(8,-1,new_id);
                    tracking_log.setField(9,-1,u.get(1).toString());
                }
            }
            else if(!tracking_log.getField(18).toString().toUpperCase().equals("CLOSED") ||
                            !tracking_log.getField(29,1).toString().toUpperCase().equals("CLOSED"))
            {
                EclipseOptionPane.showErrorMessage("inputValueChanged(1)",
                                                   this,
                                                   "Next action is required until tracker is closed");
                next_action_field.setValue(old_id);
                return;
            }
        }
        else if(e.getSource().equals(delv_date_field))
        {
            // An override is flagged only when a delivery date was already set and expected date
            // field 36 counts as true. Value 2 of field 37 becomes "1", the same flag
            // displayFields checks to mark the override on reopening.
            if(!old_id.toString().equals("") && Tools.uniBoolean(tracking_log.getField(36)))
            {
                tracking_log.setField(37,2, "1");
                delv_date_field.setOverriden(true);
            }
        }
        else if(e.getSource().equals(patch_field))
        {
            // Only a warning: the missing file does not block the entry, and saveFields still
            // stores it in field 75.
            if(!Tools.fileExists(new_id))
            {
                EclipseOptionPane.showErrorMessage("inputValueChanged(2)",
                                                   this,
                                                   "!!!WARNING - Patch file " +
                                                   new_id + " does not exist !!!");
            }
        }
        else if(e.getSource().equals(problem_area))
        {
            tracking_log.setField(58, new_id);
        }
        else if(e.getSource().equals(solution_area))
        {
            tracking_log.setField(59, new_id);
        }
        else if(e.getSource().equals(work_area_field))
        {
            // The negative field numbers for work area, sub area, priority and external status are
            // passed as they stand. displayFields and saveFields use the same numbers, so all
            // three places must change together.
            tracking_log.setField(-1, new_id);
        }
        else if(e.getSource().equals(report_type_field))
        {
            tracking_log.setField(71, new_id);
        }
        else if(e.getSource().equals(severity_field))
        {
            tracking_log.setField(72, new_id);
        }
        else if(e.getSource().equals(reported_rel_field))
        {
            tracking_log.setField(66, new_id);
        }
        else if(e.getSource().equals(category_field))
        {
            tracking_log.setField(38, new_id);
        }
        else if(e.getSource().equals(sub_area_field))
        {
            tracking_log.setField(-2, new_id);
        }
        else if(e.getSource().equals(priority_field))
        {
            tracking_log.setField(-3, new_id);
        }
        else if(e.getSource().equals(ref_tracker_field))
        {
            // A tracker may not point at its own ID; the old reference is restored before any
            // server call.
            if(new_id.equals(tracking_log.getID()))
            {
                EclipseOptionPane.showErrorMessage("inputValueChanged(3)",
                                                   this, "Tracker can not reference itself.");
                ref_tracker_field.setValue(old_id);
                return;
            }
            try
            {
                // Arguments are the old reference, the new reference and this tracker's ID. Slot 3
                // comes back empty on success or holds the error text, which is shown before the
                // field is reverted.
                EclipseSubroutine sbr = new EclipseSubroutine("CALL.TRK.UPD.REF.TRK",4);
                sbr.setArg(0, old_id);
                sbr.setArg(1, new_id);
                sbr.setArg(2, tracking_log.getID());
                sbr.call();
                String err = sbr.getArg(3);
                if(!err.equals(""))
                {
                    EclipseOptionPane.showErrorMessage("inputValueChanged(4)",this,err);
                    ref_tracker_field.setValue(old_id);
                }
                else
                {
                    // Field 81 is written only after the subroutine accepts the link.
                    tracking_log.setField(81, new_id);
                }
            }
            catch(Exception er)
            {
                String msg = "Error encountered while calling CALL.TRK.UPD.REF.TRK.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, er);
                LOGGER.error(msg, er, addlInfo);
            }
        }
        else if(e.getSource().equals(ext_stat_field))
        {
            tracking_log.setField(-4, new_id);
        }
        else if(e.getSource().equals(int_stat_field))
        {
            tracking_log.setField(18, new_id);
        }
        else if(e.getSource().equals(exp_date_field))
        {
            tracking_log.setField(36, new_id);
        }
        else if(e.getSource().equals(resolution_field))
        {
            tracking_log.setField(82, new_id);
        }
    }

    /**
     * fixComment runs before displayFields because it may fill problem field 58, which
     * displayFields then loads into the problem area. The reminder and external-contact popups
     * come last, after the fields are on screen.
     */
    protected void display()
    {
        String cn = tracking_log.getField(19).toString();
        Entity en = new Entity(cn);
        displayStatusBar(en);
        fixComment();
        displayFields();
        ReminderMessage rm= new ReminderMessage(cn,this);
        rm.displayReminder(ReminderMessage.Area.ACTIVITY_LOG_ENTRY);
        displayExternalContact();
    }

    protected void displayExternalContact()
    {
        // Field 54 holds contact IDs and field 55 holds their followup statuses at the same value
        // positions. An empty list skips the server call.
        EDynArray contact_list = tracking_log.getField(54);
        if(contact_list.toString().equals("")) { return; } // nothing to show

        // Argument 0 carries the contact IDs and argument 1 comes back with their names in the
        // same order.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.EXTERNAL.CONTACT",2);
        // First arg must be array of contact ids, 2nd argument is assigned on return
        sub.setArg(0, contact_list);
        try
        {
            sub.call();
            EDynArray names = new EDynArray(sub.getArg(1)); // 2nd argument is assigned above
            String mess = "";
            // Each line pairs name i, padded to 30 characters, with status i from field 55. For
            // example, a name "X" with status "Open" gives "X" padded to 30, then "  -   Open".
            int ct = names.dcount(1);
            for(int i = 1; i <= ct; i++)
            {
                mess += Tools.padLeft(names.get(1,i).toString(),' ',30) +
                        "  -   " +
                        tracking_log.getField(55,i).toString() +
                        "\n";
            }
            mess = "Active External Contact Followup \n____________________________________________\n" + mess;
            showMessage(mess);
        }
        catch(Exception ex)
        {
            // A failed lookup is only printed, so no popup appears.
            ex.printStackTrace();
        }
    }

    /**
     * Shows the contact ID with a readable name, or clears the field when the ID is empty.
     */
    protected void displayContact(String con)
    {
        if(!con.equals(""))
        {
            Contact contact = new Contact(con);
            String name = con;
            String fname = contact.getField(
                                             Contact.FIRST_NAME).toString().trim();
            String mname = contact.getField(
                                             Contact.MIDDLE_NAME).toString().trim();
            String lname = contact.getField(
                                             Contact.LAST_NAME).toString().trim();
            // The name is "last, first middle" when a first or last name exists. For example,
            // first "F", last "L" and no middle name give "L, F ". With neither name, the bare ID
            // is shown.
            if(!fname.equals("") || !lname.equals(""))
            {
                name = lname + ", " + fname + " " + mname;
            }
            contact_field.setValue(con,name);
        }
        else
        {
            contact_field.setValue("");
        }
    }

    /**
     * Loads every input from the record. Order matters: category and work area are set before the
     * work area validation is enabled, and sub area comes after it.
     */
    protected void displayFields()
    {
        source_field.setValue(tracking_log.getField(6));
        report_type_field.setValue(tracking_log.getField(71));
        severity_field.setValue(tracking_log.getField(72));
        reported_rel_field.setValue(tracking_log.getField(66));
        String con = tracking_log.getField(31).toString();
        displayContact(con);
        problem_area.setID(tracking_log.getField(58).toString());
        solution_area.setID(tracking_log.getField(59).toString());
        category_field.setValue(tracking_log.getField(38));
        work_area_field.setValue(tracking_log.getField(-1));
        // The work area list is tied to a category only when one is present; the sub area list
        // likewise waits for a work area.
        if(!category_field.getID().equals(""))
        {
            categories.setWorkValidation();
        }
        sub_area_field.setValue(tracking_log.getField(-2));
        if(!work_area_field.getID().equals(""))
        {
            categories.setSubValidation();
        }
        priority_field.setValue(tracking_log.getField(-3));
        ref_tracker_field.setValue(tracking_log.getField(81));
        ext_stat_field.setValue(tracking_log.getField(-4));
        int_stat_field.setValue(tracking_log.getField(18));
        next_action_field.setValue(tracking_log.getField(30));
        exp_date_field.setID(tracking_log.getField(36).toString());
        // The delivery date is value 1 of field 37, and its override flag is value 2, checked just
        // below.
        delv_date_field.setID(tracking_log.getField(37,1).toString());
        resolution_field.setValue(tracking_log.getField(82));
        patch_field.setValue(tracking_log.getField(75));
        //display overrides for delivery date if necessary.
        if(Tools.uniBoolean(tracking_log.getField(37,2)))
        {
            delv_date_field.setOverriden(true);
        }
    }

    /**
     *  When the problem text is empty, fills it from the comment. If the
     *  comment holds both the "Problem Definition" and "Desired Solution"
     *  markers, only the lines between them are kept.
     */
    public void fixComment()
    {
        // The comment text comes from field 5. findString reports the matching line position
        // through the EclipseInteger out-parameters fval and sval, and f is reused for both
        // searches.
        EDynArray comment  = tracking_log.getField(5);
        EDynArray problem = tracking_log.getField(58);
        if(!problem.equals("")) { return; }
        Tools.EclipseInteger f    = new Tools.EclipseInteger();
        Tools.EclipseInteger fval = new Tools.EclipseInteger();
        Tools.EclipseInteger sval = new Tools.EclipseInteger();
        Tools.findString("Problem Definition", comment, 1, f, fval);
        if(fval.getValue() > 0)
        {
            Tools.findString("Desired Solution", comment, 1, f, sval);
            if(sval.getValue() > 0)
            {
                EDynArray pro = new EDynArray(
                                               comment.get(1, fval.getValue() + 1));
                if(fval.getValue() + 2 <= sval.getValue() - 1)
                {
                    for(int i = fval.getValue() + 2; i <= sval.getValue() - 1; i++)
                    {
                        pro.set(1,  -1, comment.get(1, i));
                    }
                }
                // Copies the kept lines back into comment, starting from the first one, so field
                // 58 receives only them.
                comment = pro.get(1, 1);
                int pro_ct = pro.dcount(1);
                for(int j = 2; j <= pro_ct; j++)
                {
                    comment.set(1,  -1, pro.get(1, j));
                }
            }
        }
        // Without both markers the whole comment is copied. This write does not set changed.
        tracking_log.setField(58,comment);
    }

    private void displayStatusBar(Entity en)
    {
        // Only the first subvalue of the entity's name is shown.
        customer_field.setValue(en.getField(Entity.NAME).get(1, 1, 1).toString());
        String tz = en.getField(Entity.TIMEZONE).toString();
        // Keeps the second dash-separated part, so "A-B" shows as "B". A value with no dash is
        // shown as it is.
        if(tz.indexOf('-') >= 0) // keep only the part after the dash
        {
            tz = Tools.field(tz, "-", 2);
        }
        time_zone_label.setText(tz);
        cust_id_label.setText(en.getID());
        // Builds "date-time", then the value from Common.getField(65), then "By" and the entering
        // user from field 1.
        String entered_cmt = ToolsDateTime.convertEclipseDate(
                                                               tracking_log.getField(2));
        entered_cmt += "-" + ToolsDateTime.convertEclipseTime(
                                                               tracking_log.getField(3)) +
                       " " + Common.getField(65) + " By " +
                       tracking_log.getField(1);
        entered_label.setText(entered_cmt);
        // These calls only ever show the buttons. An empty example is hidden again only by
        // editExample.
        if(!tracking_log.getField(83).toString().equals(""))
        {
            example_button.setVisible(true);
        }
        // The detail button appears when any of the database-change text fields (77 to 80, 61 or
        // 62) holds text.
        boolean b = (!tracking_log.getField(77).toString().equals(""))  ||
                    (!tracking_log.getField(78).toString().equals("")) ||
                    (!tracking_log.getField(79).toString().equals("")) ||
                    (!tracking_log.getField(80).toString().equals("")) ||
                    (!tracking_log.getField(61).toString().equals("")) ||
                    (!tracking_log.getField(62).toString().equals(""));
        if(b)
        {
            detail_button.setVisible(true);
        }
    }

    @Override
    public void frameOpened(EclipseFrameEvent e)
    {
        // The authorization level is checked in editFollowupList, where a level of 3 or more keeps
        // the window open after forwarding.
        level    = Authorization.getLevel("CUST.ACTIVITI.EDIT");
        // Set when comment field 5 already has text; editFollowupList uses it as one of its
        // conditions for closing the window.
        new_item = !tracking_log.getField(5).toString().equals("");
        display();
        // setViewOnly comes after display, so the fields are filled before the record's view-only
        // state is applied.
        setViewOnly(tracking_log.isViewOnly());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if(cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if(cmd.equals("Example"))
        {
            editExample();
        }
        else if(cmd.equals("Append"))
        {
            editAppend();
        }
        else if(cmd.equals("Show Opened By"))
        {
            showOpenedBy();
        }
        else if(cmd.equals("Eterm"))
        {
            dialSite(false);
        }
        else if(cmd.equals("Solar"))
        {
            dialSite(true);
        }
        else if(cmd.equals("Print"))
        {
            doPrint();
        }
        else if(cmd.equals("Forward"))
        {
            editFollowupList();
        }
        else if(cmd.equals("Save"))
        {
            // Save skips the prompt of windowCloseAllowed. Clearing changed and taking a new
            // snapshot mean a later close asks only about edits made after this point.
            saveFields();
            ret_val = UPDATE_OPTION;
            old_log = (TrackingLog)tracking_log.clone();
            changed = false;
        }
        else if(cmd.equals("Programming Complete"))
        {
            editPGComplete(true);
        }
        else if(cmd.equals("Detail Information"))
        {
            editPGComplete(false);
        }
        else if(cmd.equals("Assignment"))
        {
            editAssignment();
        }
    }

    //Edit
    protected void editAssignment()
    {
        CallTrackingAssign assig = new CallTrackingAssign(tracking_log);
        // Both OK and UPDATE count as an edit; the whole window is redisplayed to show the new
        // assignment.
        String s = EclipseWindowController.showDialog(this,assig,true);
        if(s.equals("OK") || s.equals("UPDATE") )
        {
            changed = true;
            display();
        }
    }

    /**
     * required is true for Programming Complete and false for Detail Information. Only the
     * required path calls the completion subroutine; the other just refreshes after OK.
     */
    protected void editPGComplete(boolean required)
    {
        CallTrackingDatabaseChange info = new CallTrackingDatabaseChange(tracking_log, required);
        String s = EclipseWindowController.showDialog(this,info,true);
        if(s.equals("OK") && required)
        {
            try
            {
                EDynArray stages = new EDynArray();
                // Arguments are the tracker ID, the whole record, a stage list and an error slot.
                // Slot 1 comes back with the updated record and slot 2 may come back with stages
                // to choose from.
                EclipseSubroutine subr = new EclipseSubroutine("JOB.TRACK.PROB.COMPLETE",4);
                subr.setArg(0, tracking_log.getID());
                subr.setArg(1, tracking_log.getEDynArray());
                subr.setArg(2, stages);
                subr.call();
                String err = subr.getArg(3);
                String stage = subr.getArg(2);
                // A returned stage list means one must be picked. The choice is passed back in
                // slot 2 and the subroutine is called again, and the second call's error replaces
                // the first.
                if(!stage.equals(""))
                {
                    stages.setValue(stage);
                    EDynArray tmp = EclipseOptionPane.showInputDialog("editPGComplete(1)",
                                                                      this,
                                                                      err,
                                                                      new InputField("",new DataValidation(stages), -1, false),
                                                                      "Stages",
                                                                      true);
                    // An empty choice skips the second call, so the first call's error and record
                    // are used.
                    if(!tmp.equals(""))
                    {
                        stages.setValue(tmp.toString(1,1,1));
                        subr.setArg(2,stages); // selected stage
                        subr.call();
                        err = subr.getArg(3); // Read error from subr.
                    }
                }
                if(!err.equals(""))
                {
                    EclipseOptionPane.showErrorMessage("editPGComplete(2)", this,err);
                }
                // The record is replaced with the subroutine's copy even when an error was
                // reported, then redisplayed.
                tracking_log.setEDynArray(new EDynArray(subr.getArg(1)));
                displayFields();
                // Only a tracker whose type in field 63 is BUG, in any case, opens the follow-up
                // CallTrackingUET dialog.
                if(tracking_log.getField(63).toString().toUpperCase().equals("BUG"))
                {
                    CallTrackingUET use = new CallTrackingUET(tracking_log.getID(),false);
                    EclipseWindowController.showDialog(this,use,true);
                }
            }
            catch(Exception e)
            {
                String msg = "Error encountered while calling JOB.TRACK.PROB.COMPLETE.";
                String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
            }
            // changed is set even when the call threw, because the dialog's OK may already have
            // altered the record.
            changed = true;
        }
        else if(s.equals("OK"))
        {
            changed = true;
            displayFields();
        }
    }

    //Print
    protected void doPrint()
    {
        // Builds the printout as one value per line: header, problem, then solution and example
        // only when present, detail information, and the delivery date.
        EclipsePrintJob print_job = new EclipsePrintJob();
        EDynArray data = new EDynArray("Tracker Problem/Solution and Database Changes");
        data.set(-1,"Tracker : " + tracking_log.getID());
        // This same one-character entry is placed after each section as a separator.
        data.set(-1,"\u00fc");
        data.set(-1,"Problem : ");
        //Problem information
        EDynArray text = tracking_log.getField(58);
        int ct = text.dcount(1);
        for(int i = 1;i <= ct;i++)
        {
            data.set(-1,text.get(1,i).toString());
        }
        data.set(-1,"\u00fc");
        //Print solution
        EDynArray solu_text = tracking_log.getField(59);
        if(!solu_text.toString().equals(""))
        {
            data.set(-1,"Solution : ");
            ct = solu_text.dcount(1);
            for(int j = 1;j <= ct;j++)
            {
                data.set(-1,solu_text.get(1,j).toString());
            }
            data.set(-1,"\u00fc");
        }
        //Print Example
        EDynArray ex_text = tracking_log.getField(83);
        if(!ex_text.toString().equals(""))
        {
            data.set(-1,"Example : ");
            ct = ex_text.dcount(1);
            for(int k = 1;k <= ct;k++)
            {
                data.set(-1,ex_text.get(1,k).toString());
            }
            data.set(-1,"\u00fc");
        }
        data.set(-1,"Detail Information : ");
        String space = "     ";
        // Padding the left column to 16 characters lines up the second column on the Tracker Type
        // and Doc Required lines.
        data.set(-1,space + "Tracker Type     : " +
                 Tools.padLeft(tracking_log.getField(63).toString(),' ',16)
                 + space + "Early Release   : " +
                 tracking_log.getField(64).toString());
        // Yes/No flags come from field 60: value 8 for Doc Required, then values 1 to 7 for Files,
        // Dicts, Indexes, CONTROL, Conversion, Configuration and Install.
        String yes_no = "Yes";
        if(!Tools.uniBoolean(tracking_log.getField(60,8)))
        {
            yes_no = "No";
        }
        data.set(-1,space + "Doc Required     : " + Tools.padLeft(yes_no,' ',16) + space +
                 "Include Release : " + tracking_log.getField(57));
        yes_no = "Yes";
        if(!Tools.uniBoolean(tracking_log.getField(60,1)))
        {
            yes_no = "No";
        }
        data.set(-1,space + "Files Added      : " + yes_no);
        // Under each flag, its list (fields 76, 77, 78, 79, 80, 61 and 62 in turn) is printed one
        // entry per line, indented by five spaces blocks.
        EDynArray txt = tracking_log.getField(76);
        ct = txt.dcount(1);
        for(int k = 1;k <= ct;k++)
        {
            data.set(-1,space + space + space + space + space +
                     txt.get(1,k).toString());
        }
        yes_no = "No";
        if(Tools.uniBoolean(tracking_log.getField(60,2)))
        {
            yes_no = "Yes";
        }
        txt.setValue(tracking_log.getField(77));
        ct = txt.dcount(1);
        data.set(-1,space + "Dicts Added      : " + yes_no);
        for(int k = 1;k <= ct;k++)
        {
            data.set(-1,space + space + space + space + space +
                     txt.get(1,k).toString());
        }
        yes_no = "No";
        if(Tools.uniBoolean(tracking_log.getField(60,3)))
        {
            yes_no = "YES";
        }
        data.set(-1,space + "Indexes Added    : " + yes_no);
        txt.setValue(tracking_log.getField(78));
        ct = txt.dcount(1);
        for(int k = 1;k <= ct;k++)
        {
            data.set(-1,space + space + space + space + space +
                     txt.get(1,k).toString());
        }
        yes_no = "No";
        if(Tools.uniBoolean(tracking_log.getField(60,4)))
        {
            yes_no = "Yes";
        }
        data.set(-1,space + "CONTROL Added    : " + yes_no);
        txt.setValue(tracking_log.getField(79));
        ct = txt.dcount(1);
        for(int k = 1;k <= ct;k++)
        {
            data.set(-1,space + space + space + space + space +
                     txt.get(1,k).toString());
        }
        yes_no = "No";
        if(Tools.uniBoolean(tracking_log.getField(60,5)))
        {
            yes_no = "Yes";
        }
        data.set(-1,space + "Conversion Rqd   : " + yes_no);
        txt.setValue(tracking_log.getField(80));
        ct = txt.dcount(1);
        for(int k = 1;k <= ct;k++)
        {
            data.set(-1,space + space + space + space + space +
                     txt.get(1,k).toString());
        }
        yes_no = "No";
        if(Tools.uniBoolean(tracking_log.getField(60,6)))
        {
            yes_no = "Yes";
        }
        data.set(-1,space + "Configuration Rqd: " + yes_no);
        txt.setValue(tracking_log.getField(61));
        ct = txt.dcount(1);
        for(int k = 1;k <= ct;k++)
        {
            data.set(-1,space + space + space + space + space +
                     txt.get(1,k).toString());
        }
        yes_no = "No";
        if(Tools.uniBoolean(tracking_log.getField(60,7)))
        {
            yes_no = "Yes";
        }
        data.set(-1,space + "Install Concerns : " + yes_no);
        txt.setValue(tracking_log.getField(62));
        ct = txt.dcount(1);
        for(int k = 1;k <= ct;k++)
        {
            data.set(-1,space + space + space + space + space +
                     txt.get(1,k).toString());
        }
        data.set(-1,"\u00fc");
        // The delivery date from value 1 of field 37 is printed only when that value counts as
        // true for uniBoolean.
        if(Tools.uniBoolean(tracking_log.getField(37,1)))
        {
            data.set(-1,"Delivery Date : " + ToolsDateTime.convertEclipseDate(
                                                                               tracking_log.getField(
                                                                                                      37, 1)));
        }
        print_job.print(data);
    }

    protected void dialSite()
    {
        // Mode 2 dials nothing, mode 0 dials through Solar and any other mode dials directly.
        int dial_mode = CallTrackingSiteDialer.getDialMode(this);
        if(dial_mode != 2)
        {
            dialSite((dial_mode == 0));
        }
    }

    protected void dialSite(boolean through_solar)
    {
        CallTrackingSiteDialer.dialSite(this, tracking_log.getID(), through_solar);
    }

    protected void showOpenedBy()
    {
        // The lock list is refreshed before it is shown, so the display reflects current holders.
        tracking_log.getSoftLocks();
        tracking_log.displaySoftLocks(this);
    }

    protected void editFollowupList()
    {
        CallTrackingFollowup fu = new CallTrackingFollowup(tracking_log);
        String s = EclipseWindowController.showDialog(this,fu,true);
        // A closed or cancelled dialog returns something other than OK, including null, and leaves
        // the window untouched.
        if(s != null && s.equals(CallTrackingFollowupPanel.OK_OPTION))
        {
            changed = true;
            int pos = Tools.locate(EclipseSession.getUserID(), tracking_log.getField(8),1,1);
            // The window closes only when the user is not on assigned list field 8, the record has
            // no comment in field 5, the user did not enter it per field 1, and their
            // authorization level is below 3.
            if(pos < 1 && !new_item && !tracking_log.getField(1).toString().equals(EclipseSession.getUserID()) &&
               level < 3)
            {
                // The flag makes windowCloseAllowed release the soft lock when the close goes
                // through a save.
                should_remove_lock = true;
                closeWindow();
            }
        }
    }

    protected void editAppend()
    {
        CallTrackingAppend append = new CallTrackingAppend(tracking_log);
        // The append dialog is primed with the current solution text, including unsaved edits in
        // the solution area.
        append.display(-1,"I",solution_area.getID());
        String s = EclipseWindowController.showDialog(this,append,true);
        if(s != null && s.equals(CallTrackingAppend.UPDATE_OPTION))
        {
            changed = true;
        }
    }

    protected void editExample()
    {
        // The example text lives in field 83. The dialog is read-only when the record is
        // view-only.
        String cmt = tracking_log.getField(83).toString();
        TextAreaDialog dialog = new TextAreaDialog("editExample","Example",20,70,
                                                   tracking_log.isViewOnly(),true,true);
        dialog.setID(cmt);
        String s = EclipseWindowController.showDialog(this,dialog,true);
        if(s.equals("OK"))
        {
            tracking_log.setField(83,dialog.getID());
            // An unchanged example never marks the window changed, and a change already recorded
            // is never cleared here.
            if(!changed) { changed = !(dialog.getID().equals(cmt)); }
            if(!dialog.getID().equals(""))
            {
                example_button.setVisible(true);
            }
            else
            {
                example_button.setVisible(false);
            }
        }
    }

    /**
     * Copies every input's ID into its record field. It is the only place that stores contact
     * field 31, source field 6, patch field 75 and delivery date value 1 of field 37.
     */
    protected void saveFields()
    {
        tracking_log.setField(6,source_field.getID());
        tracking_log.setField(71,report_type_field.getID());
        tracking_log.setField(72,severity_field.getID());
        tracking_log.setField(66,reported_rel_field.getID());
        tracking_log.setField(31,contact_field.getID());
        tracking_log.setField(58,problem_area.getID());
        tracking_log.setField(59,solution_area.getID());
        tracking_log.setField(-1,work_area_field.getID());
        tracking_log.setField(-2,sub_area_field.getID());
        tracking_log.setField(-3,priority_field.getID());
        tracking_log.setField(81,ref_tracker_field.getID());
        tracking_log.setField(-4,ext_stat_field.getID());
        tracking_log.setField(18,int_stat_field.getID());
        tracking_log.setField(30,next_action_field.getID());
        tracking_log.setField(36,exp_date_field.getID());
        tracking_log.setField(37,1,delv_date_field.getID());
        tracking_log.setField(82,resolution_field.getID());
        tracking_log.setField(75,patch_field.getID());
        // A record with no comment in field 5 gets the problem text as its comment.
        if(tracking_log.getField(5).equals(""))
        {
            tracking_log.setField(5,problem_area.getID());
        }
    }


    private void updateContactExternalList(String contact_id)
    {
        // Argument 0 is the contact ID and argument 2 the current followup list. Argument 1 comes
        // back with a question to put to the user, or empty when nothing needs asking.
        EclipseSubroutine sub = new EclipseSubroutine("CALLTRACKING.CHK.PW",3);

        String message = "";
        EDynArray cont_list = tracking_log.getField(54);
        try
        {
            sub.setArg(0,contact_id);
            sub.setArg(2,cont_list.toString());
            sub.call();
            message = sub.getArg(1);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            message = "";
        }
        // An empty message, also forced after an exception, means the user is not asked and the
        // list is left alone.
        if(!message.equals(""))
        {
            int op = EclipseOptionPane.showConfirmDialog("updateContactExternalList", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if(op == EclipseOptionPane.YES_OPTION)
            {
                // Counts the current entries and writes at the next position in both fields. For
                // example, with two contacts the new one and its "New Item" status both go to
                // position 3, keeping fields 54 and 55 aligned.
                int ct = Tools.dcount(cont_list,'\u00fd');
                cont_list.set(1,ct + 1,contact_id);
                EDynArray cont_statuses = tracking_log.getField(55);
                cont_statuses.set(1,ct + 1,"New Item");
                tracking_log.setField(55,cont_statuses);
                tracking_log.setField(54,cont_list);
            }
        }
    }

    @Override
    public String getReturnValue()
    {
        return(ret_val);
    }

    @Override
    public boolean windowCloseAllowed()
    {
        // An unchanged window always closes. Otherwise the save prompt decides: YES saves after
        // checks, NO discards, anything else keeps the window open.
        if(changed)
        {
            int opt = EclipseOptionPane.showSaveDialog("saveDialog",this);
            if(opt == EclipseOptionPane.YES_OPTION)
            {
                // Report type, severity and problem are checked in that order; the first empty one
                // takes focus and blocks the close.
                if(report_type_field.getID().equals(""))
                {
                    String err = "Report Type is required.";
                    EclipseOptionPane.showErrorMessage("windowCloseAllowed(1)", this, err);
                    report_type_field.requestFocus();
                    return(false);
                }
                if(severity_field.getID().equals(""))
                {
                    String err = "Severity is required.";
                    EclipseOptionPane.showErrorMessage("windowCloseAllowed(2)", this, err);
                    severity_field.requestFocus();
                    return(false);
                }
                if(problem_area.getID().equals(""))
                {
                    String err = "Problem is required.";
                    EclipseOptionPane.showErrorMessage("windowCloseAllowed(3)", this, err);
                    problem_area.requestFocus();
                    return(false);
                }
                saveFields();
                ret_val = UPDATE_OPTION;
                // Only a save releases the lock flagged by editFollowupList; answering NO closes
                // without releasing it.
                if(should_remove_lock)
                {
                    tracking_log.removeSoftLock();
                }
                return(true);
            }
            else if(opt == EclipseOptionPane.NO_OPTION)
            {
                // Reassigning to the snapshot drops the window's edits, but does not undo writes
                // already made into the record object the caller passed in.
                tracking_log = old_log;
                ret_val      = CANCEL_OPTION;
                return(true);
            }
            return(false);
        }
        return(true);
    }

    private static final String CLASS_NAME = CallTrackingProblem.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
    /**
     * The clone taken at construction or at the last Save, used to discard edits when the user
     * declines to save.
     */
    private TrackingLog  old_log;
    /**
     * The record being edited; inputValueChanged, saveFields and the helper dialogs all write into
     * it.
     */
    private TrackingLog  tracking_log;
    private InputField   customer_field;
    private InputField   report_type_field;
    private InputField   source_field;
    private InputField   contact_field;
    private InputField   severity_field;
    private InputField   reported_rel_field;
    private TextAreaInput   problem_area;
    private TextAreaInput   solution_area;
    /**
     * Owns the linked category, work area and sub area fields and their validations.
     */
    private CallTrackingCategories categories;
    private InputField      category_field;
    private InputField      work_area_field;
    private InputField      sub_area_field;
    private InputField      priority_field;
    private InputField      ref_tracker_field;
    private InputField      ext_stat_field;
    private InputField      int_stat_field;
    private InputField      next_action_field;
    private DateInput       exp_date_field;
    private DateInput       delv_date_field;
    private InputField      resolution_field;
    private InputField      patch_field;
    //Status Bar
    private JLabel         entered_label;
    private JLabel         time_zone_label;
    private JLabel         cust_id_label;
    private EButton           detail_button;
    private EButton           example_button;
    /**
     * Set by any edit or dialog update. windowCloseAllowed prompts to save only while it is true,
     * and Save resets it.
     */
    private boolean        changed = false;
    /**
     * Starts as CANCEL_OPTION and becomes UPDATE_OPTION once the record has been saved;
     * getReturnValue hands it to the caller.
     */
    private String         ret_val = CANCEL_OPTION;
    public static final String UPDATE_OPTION = "UPD";
    public static final String CANCEL_OPTION = "CANCEL";
    /**
     * The CUST.ACTIVITI.EDIT authorization level read in frameOpened.
     */
    private int            level;
    /**
     * True when comment field 5 held text at open. editFollowupList closes the window only when
     * this is false.
     */
    private boolean        new_item;

    /**
     * Set by editFollowupList when forwarding removes the user's access; windowCloseAllowed then
     * releases the record's soft lock on save.
     */
    private boolean should_remove_lock = false;
}
