/*
 * Edits a customer-ranking setup kept as a WORK.MISC record whose key is the entered work ID with
 * the "CRANKING~" prefix, and runs the "CUS.PH.RANKING" phantom with it. buildComponents reads the
 * list of valid ranking methods and builds the fields. It registers the pane as listener on the
 * work ID, the five method fields and the seven breakpoint fields. Choosing another work ID first
 * offers to save pending edits, then loads the chosen record. The New button and the
 * New/Save/Delete menu items go through actionPerformed. The record holds the branch in attribute
 * 1, method positions in attribute 2, breakpoints in attribute 4 and the overwrite flag in
 * attribute 5.
 */
package com.obnedor.reports.AR;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class CustomerRanking extends AbstractReportPane implements ActionListener, InputChangeListener {
    protected EButton           new_button;         // action defined creates a new work id
    protected InputField        work_id;            // the work id we are looking at
    protected BranchInputField  branch;             // branch of control record to display
    protected InputField[]      methods;            // ranking methods
    protected NumberInput[]     breakpoints;        // ranking breakpoints

    /**
     * Created in getNorthPane rather than buildComponents, so getParameterList, saveRanking and
     * loadRankingData need buildComponents to have run first. Its "Yes"/"No" choice is stored as
     * "1" or "".
     */
    private EclipseRadioButtonGroup overwriteManual;
    /**
     * Attribute 1 lists the method names. A method is saved and passed by its 1-based position in
     * that list, not by its name.
     */
    private EDynArray           valid_methods;      // valid ranking methods
    /**
     * Stays null until a record is read, New is chosen or a save runs. readWorkRecord can return
     * null for a missing record.
     */
    private EDynArray           work_data;          // record we are editing

    public CustomerRanking () {
        setTitle(getReportTitle());
    }

    protected void buildComponents() {
        // The same attribute 1 list is the validation source for every method field, so each
        // method must be one of these names.
        valid_methods        = Tools.readControlRecord("VALID.CUS.RANK.METHODS");
                                    // must begin with 'CRANKING~'
        work_id              = new InputField("Work ID", new Validation( "WORK.MISC,,,CRANKING~", ""), 15, false);
        // Work ID changes are routed to inputValueChanged, which saves the old ranking before
        // loading the new one.
        work_id.addInputChangeListener(this);
        work_id.setAsInitialIDField(true);
        new_button           = new EButton("new button", "New Ranking", 'N', this);
        new_button.setActionCommand("New");
        new_button.setFocusable(false);
        new_button.setVerifyInputWhenFocusTarget(false);

        branch               = new BranchInputField("Branch", 10, true, false, true);

        // The literal loop bounds 5 and 7 used throughout must match these array sizes.
        methods          = new InputField[5];
        breakpoints      = new NumberInput[7];

        methods[0]       = new InputField("Rank 1", new DataValidation(valid_methods.get(1), valid_methods.get(1)), 26, true);
        methods[1]       = new InputField("Rank 2", new DataValidation(valid_methods.get(1), valid_methods.get(1)), 26, true);
        methods[2]       = new InputField("Rank 3", new DataValidation(valid_methods.get(1), valid_methods.get(1)), 26, true);
        methods[3]       = new InputField("Rank 4", new DataValidation(valid_methods.get(1), valid_methods.get(1)), 26, true);
        methods[4]       = new InputField("Rank 5", new DataValidation(valid_methods.get(1), valid_methods.get(1)), 26, true);

        breakpoints[0]   = new NumberInput("Top A", 0);
        breakpoints[1]   = new NumberInput("Next B", 0);
        breakpoints[2]   = new NumberInput("Next C", 0);
        breakpoints[3]   = new NumberInput("Next D", 0);
        breakpoints[4]   = new NumberInput("Next E", 0);
        breakpoints[5]   = new NumberInput("Next F", 0);
        breakpoints[6]   = new NumberInput("Next G", 0);

        // Three characters let each breakpoint hold a percentage up to 100.
        breakpoints[0].setMaximumCharacters(3);
        breakpoints[1].setMaximumCharacters(3);
        breakpoints[2].setMaximumCharacters(3);
        breakpoints[3].setMaximumCharacters(3);
        breakpoints[4].setMaximumCharacters(3);
        breakpoints[5].setMaximumCharacters(3);
        breakpoints[6].setMaximumCharacters(3);
        breakpoints[0].setPreferredWidth(5);

        // Changes in these fields set the changed flag in inputValueChanged, which makes
        // saveRanking write or prompt.
        methods[0].addInputChangeListener(this);
        methods[1].addInputChangeListener(this);
        methods[2].addInputChangeListener(this);
        methods[3].addInputChangeListener(this);
        methods[4].addInputChangeListener(this);

        breakpoints[0].addInputChangeListener(this);
        breakpoints[1].addInputChangeListener(this);
        breakpoints[2].addInputChangeListener(this);
        breakpoints[3].addInputChangeListener(this);
        breakpoints[4].addInputChangeListener(this);
        breakpoints[5].addInputChangeListener(this);
        breakpoints[6].addInputChangeListener(this);

        setLayout(new BorderLayout());
        add(getNorthPane(), BorderLayout.NORTH);
        add(getMainPane(), BorderLayout.CENTER);
    }


    protected JPanel getNorthPane() {
        JPanel      north_pane  = new JPanel(new BorderLayout()),
                    button_pane = new JPanel();

        button_pane.setLayout(new BoxLayout(button_pane, BoxLayout.Y_AXIS));
        button_pane.add(new_button);

        InputPanel inp = new InputPanel();
        inp.add("Work ID",                      work_id);
        inp.add("Branch/Territory",             branch);

        String[] y_n = new String[] { "Yes", "No" };  // y_n represents the yes and no buttons.
        overwriteManual = new EclipseRadioButtonGroup("overwriteManual", y_n, 1, 2, 0,"Overwrite Manual Ranks");
        inp.add(overwriteManual);

        north_pane.add(inp, BorderLayout.CENTER);
        north_pane.add(button_pane, BorderLayout.EAST);

        return north_pane;
    }

    protected JPanel getMainPane() {
        JPanel      main_pane = new JPanel(new BorderLayout());

        main_pane.add(getMethodsPane(), BorderLayout.CENTER);
        main_pane.add(getBreakpointsPane(), BorderLayout.SOUTH);

        return main_pane;
    }

    protected JPanel getMethodsPane() {
        JPanel      method_pane = new JPanel(new BorderLayout());

        method_pane.setLayout(new BorderLayout());

        InputPanel inp = new InputPanel();

        inp.add("Rank #1", methods[0]);
        inp.add("Rank #2", methods[1]);
        inp.add("Rank #3", methods[2]);
        inp.add("Rank #4", methods[3]);
        inp.add("Rank #5", methods[4]);

        method_pane.add(inp, BorderLayout.CENTER);
        LabelBorder label = new LabelBorder(
                method_pane, Tools.createLabel("Ranking Method", 'R', methods[0]), 2
        );
        method_pane.setBorder(label);

        return method_pane;
    }

    protected JPanel getBreakpointsPane() {
        JPanel      bp_pane = new JPanel(new BorderLayout());

        bp_pane.setLayout(new BorderLayout());

        InputPanel   inp = new InputPanel();

        inp.add("'A' Customer Are The Top ", breakpoints[0]);
        inp.add("'B' Customer Are The Next ", breakpoints[1]);
        inp.add("'C' Customer Are The Next ", breakpoints[2]);
        inp.add("'D' Customer Are The Next ", breakpoints[3]);
        inp.add("'E' Customer Are The Next ", breakpoints[4]);
        inp.add("'F' Customer Are The Next ", breakpoints[5]);
        inp.add("'G' Customer Are The Next ", breakpoints[6]);

        bp_pane.add(inp, BorderLayout.CENTER);
        LabelBorder label = new LabelBorder(
                bp_pane, Tools.createLabel("Ranking Breakpoints", 'B', breakpoints[0]), 2
        );
        bp_pane.setBorder(label);

        return bp_pane;
    }

    protected EMenuItem[] addAdditionalFileMenuItems() {
        // The item labels double as action commands, which actionPerformed compares against "New",
        // "Save" and "Delete".
        EMenuItem[] file_menu = new EMenuItem[3];                // New, Save and Delete

        file_menu[0] = new EMenuItem("New", KeyEvent.VK_N);
        file_menu[0].addActionListener(this);
        file_menu[1] = new EMenuItem("Save", KeyEvent.VK_S);
        file_menu[1].addActionListener(this);
        file_menu[2] = new EMenuItem("Delete", KeyEvent.VK_D);
        file_menu[2].addActionListener(this);

        for (int i = 0; i < 3; i++) file_menu[i].setParentPane(this);

        return file_menu;
    }

    public boolean windowCloseAllowed() {
        // Closing prompts to save unsaved edits. Cancel, or an empty new work ID, returns false
        // and keeps the window open.
        return saveRanking();
    }

    public boolean hasPrintAbility() {
        return false;
    }

    protected String getPhantomRoutine() {
        return "CUS.PH.RANKING";
    }

    /**
     * Checks run in order: breakpoint total, then branch, then a method. The first failure shows
     * its message, focuses that field and stops the run.
     */
    public boolean runReportAllowed() {
        // to run we must be sure the breakpoints add up to 100%
        int total_perc = 0;

        // All seven values are summed, for example 50+30+20+0+0+0+0 = 100 passes, while 50+30+10 =
        // 90 fails.
        for (int i=0; i < 7; i++) {
            total_perc += breakpoints[i].getValue().toInt(1);
        }
        if (total_perc != 100) {
            EclipseOptionPane.showErrorMessage("break_point_err", this, "Sum of Break Points must = 100%");
            breakpoints[0].requestFocus();
            return false;
        }
        if (branch.getID().equals("")) {
            EclipseOptionPane.showErrorMessage("branch_req", this, "Branch is required");
            branch.requestFocus();
            return false;
        }
        // we must have at least one ranking method
        boolean method_found = false;

        // The loop stops at the first non-blank method, and any slot counts, so filling only Rank
        // 3 passes.
        for (int i = 0; i < 5 && ! method_found; i++) {
            if (! methods[i].getValue().get(1).toString().equals("")) {
                method_found = true;
            }
        }
        if (! method_found) {
            EclipseOptionPane.showErrorMessage("rank_meth_req", this, "Ranking method required");
            methods[0].requestFocus();
            return false;
        }
        return true;
    }

    public EDynArray getParameterList() {
        EDynArray   pass_methods = new EDynArray();
        EDynArray   pass_bpoints = new EDynArray();
        String      pass_ovrwMan = overwriteManual.getValue();
        
        if (pass_ovrwMan.equals("Yes")){
        	pass_ovrwMan = "1";
        } else {
        	pass_ovrwMan = "";
        }

        for (int i = 0; i < 5; i++) {
            String      meth = methods[i].getValue().get(1).toString();

            if (! meth.equals("")) {
                // If a method is third in the valid list, "3" is placed at position i+1. Blank
                // methods leave their position unset, so the slot numbering is kept.
                int     loc = Tools.locate(meth, valid_methods, 1, 1);

                pass_methods.set(1, i+1, "" + loc);
            }
        }
        for (int i = 0; i < 7; i++) {
            // Each breakpoint is passed as its entered text, in A to G order.
            pass_bpoints.set(1, i+1, breakpoints[i].getValue().get(1).toString());
        }
        String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
        String br_list = Tools.getBranchListParameter();
        String params  = br_list + "\u00fe" + br_disp + "\u00fe" + pass_methods.get(1).toString() +
                            "\u00fe" + pass_bpoints.get(1).toString()+ "\u00fe" + pass_ovrwMan;
        return new EDynArray(params);
    }

    protected String getReportTitle() {
        return "Customer Ranking";
    }

    /**
     * Reads the record for the current work ID. A missing record only shows a message and leaves
     * the fields as they are. Attribute 3 is neither read nor written here.
     */
    protected void loadRankingData() {
        work_data = readWorkRecord(null);    // null uses work_id to read the file

        if (work_data == null) {
            String  mess =  "Customer Ranking Report \"" + work_id.getID() + "\" does not exist.";

            EclipseOptionPane.showMessageDialog(
                    "report_not_found", this, mess, "Customer Ranking Report Not Found", EclipseOptionPane.INFORMATION_MESSAGE
            );
        } else {
            String      read_branch = work_data.get(1).toString();
            EDynArray   read_methods = work_data.get(2);
            EDynArray   read_bpoints = work_data.get(4);
            // The loaded flag is kept so saveRanking can see a change made only in the radio
            // group, which does not set changed.
            orig_overwriteManual = work_data.get(5).toString();
            if (orig_overwriteManual.equals("1")){
            	overwriteManual.setSelectedButton("Yes");
            } else {
            	overwriteManual.setSelectedButton("No");
            }

            branch.setValue(read_branch);
            for (int i=0; i < 5; i++) {
                // A stored position above zero is looked up in the valid list, for example 2 gives
                // the second method name. Anything else clears the field.
                int     meth = read_methods.toInt(1, i+1);
                if (meth > 0) {
                    methods[i].setValue(valid_methods.get(1, meth).toString());
                } else {
                    methods[i].setValue("");
                }
            }
            for (int i=0; i < 7; i++) {
                breakpoints[i].setValue(read_bpoints.get(1, i+1).toString());
            }
        }
    }

    private EDynArray readWorkRecord(String file_id) {  // use null for work_id
        // A null ID means the key comes from the work ID field through getWorkID.
        if (file_id == null) file_id = getWorkID();

        EDynArray   read_data = Tools.readRecord("WORK.MISC", file_id);

        return read_data;
    }
 
    protected boolean saveRanking () {    // returns true on save or no save, false on cancel or failed save
        return saveRanking(true);        // asks the user before saving
    }

    /**
     * Returns true when nothing needs saving, after a save, or when the user declines. It returns
     * false on cancel or when no new work ID is given.
     */
    protected boolean saveRanking(boolean prompt) {
        String      cur_id = getWorkID();
        String      pass_ovrwMan = overwriteManual.getValue();
        
        if (pass_ovrwMan.equals("Yes")){
        	pass_ovrwMan = "1";
        } else {
        	pass_ovrwMan = "";
        }

        // The radio group has no listener, so its value is compared with the last loaded or saved
        // flag instead of relying on changed.
        if (! changed && pass_ovrwMan.equals(orig_overwriteManual)) return true;

        if (work_data == null) work_data = new EDynArray();
        // With prompt false, the save goes ahead as if the user had answered yes.
        int         save_ok = EclipseOptionPane.YES_OPTION;    // default is yes

        if (prompt) save_ok = EclipseOptionPane.showSaveDialog("saveRanking", this);

        if (save_ok == EclipseOptionPane.YES_OPTION) {
            // getWorkID returns "CRANKING~" for an empty field, so that value means no work ID was
            // entered and a new one is asked for.
            if (cur_id.equals("CRANKING~")) {
                String  new_id = getNewID();

                // An empty new ID aborts before anything is written, and changed stays set.
                if (new_id.length() == 0) return false;
                cur_id = "CRANKING~" + new_id;
            }
            // Attribute 2 of the branch value is stored; loadRankingData puts it back with
            // setValue.
            work_data.set(1, branch.getValue().get(2).toString());
            // A method cleared by the user is written as an empty position in attribute 2.
            for (int i = 0; i < 5; i++)  {
                String      meth = methods[i].getValue().get(1).toString();

                if (! meth.equals("")) {
                    int     loc = Tools.locate(meth, valid_methods, 1, 1);

                    work_data.set(2, i+1, "" + loc);
                } else {
                    work_data.set(2, i+1, "");
                }
            }
            for (int i = 0; i < 7; i++) {
                // Breakpoints are written to attribute 4 positions 1 to 7, matching how
                // loadRankingData reads them.
                work_data.set(4, i+1, breakpoints[i].getValue().get(1).toString());
            }
            work_data.set(5,pass_ovrwMan);
            // Updated so the next call compares against the flag just written.
            orig_overwriteManual = pass_ovrwMan;
            Tools.writeRecord("WORK.MISC", cur_id, work_data);
            changed = false;
        } else if (save_ok == EclipseOptionPane.NO_OPTION) {
            changed = false;
        } else {
            return false;    // cancel
        }
        return true;
    }

    /**
     * Deletes only when the record exists and holds something besides delimiters. It asks for
     * confirmation first, and on success clears every field including the work ID.
     */
    protected void deleteRanking() {
        String      cur_work_id = getWorkID();

        if (cur_work_id.length() == 0) return;

        EDynArray   test = readWorkRecord(null);  // uses workid

        if ((test != null) && (Tools.trim(test.get(), '\u00fe').length() > 0)) {
            int         del_ok = EclipseOptionPane.showDeleteDialog(this, "WORK.MISC", new StringBuffer());

            if (del_ok == EclipseOptionPane.YES_OPTION) {
                String  err_msg = Tools.deleteRecord("WORK.MISC", cur_work_id);

                if (err_msg.length() > 0) {
                    EclipseOptionPane.showErrorMessage("delete_err", this, err_msg);
                } else {
                    clearFields(true);
                    work_id.requestFocus();
                    changed = false;
                }
            }
        }
    }

    /**
     * Adds the prefix when it is missing, for example "ABC" becomes "CRANKING~ABC" and
     * "CRANKING~ABC" is unchanged. An empty field gives just "CRANKING~".
     */
    private String getWorkID () {
        String      id = work_id.getID();

        if (! id.startsWith("CRANKING~")) id = "CRANKING~" + id;

        return id;
    }

    /**
     * Returns the ID without the prefix, or an empty string if nothing was entered.
     */
    protected String getNewID() {
        String      new_id = "";
        EDynArray   result = EclipseOptionPane.showInputDialog("new_id_dialog", this, "Enter new Work ID", 15);

        new_id = result.toString(1);    // get the id

        if (new_id.length() > 0) {  // if something entered
            EDynArray   test = readWorkRecord("CRANKING~" + new_id); // see if exists

            // An ID whose record already has content is rejected, and the prompt repeats by
            // recursion until an unused ID or an empty entry is given.
            if ((test != null) && ! Tools.trim(test.toString(), '\u00fe').equals("")) {
                String          err_msg = "Work ID " + result.toString(1) + " already exists.";

                EclipseOptionPane.showErrorMessage("work_id_exists_err", this, err_msg);
                return getNewID();
            }
        }
        return new_id;
    }

    /**
     * The overwrite radio group is not reset here.
     */
    protected void clearFields(boolean include_work_id) {
        if (include_work_id) {
            work_id.setValue("");
            work_id.resetIDFieldState();
        }
        branch.setValue("", "");
        for (int i = 0; i < 5; i++) methods[i].setValue("");
        for (int i = 0; i < 7; i++) breakpoints[i].setValue("");
    }

    public void actionPerformed(ActionEvent evt) {
        String      cmd = evt.getActionCommand();

        if (cmd.equals("New")) {
            // Pending edits are offered for saving first; a cancel stops New.
            if (saveRanking()) {
                String      new_id = getNewID();

                if (new_id.length() > 0) {
                    // The bare ID is stored in the field, and getWorkID adds the prefix when the
                    // key is needed.
                    work_id.setValue(new_id);
                    clearFields(false);
                    work_data   = new EDynArray();
                    // changed is set so the next save writes the new record even if no field is
                    // edited.
                    changed     = true;
                }
            }
        } else if (cmd.equals("Save")) {
            // Saves without asking, but still asks for a work ID if none was entered.
            saveRanking(false);
        } else if (cmd.equals("Delete")) {
            deleteRanking();
        }
    }

    public void inputValueChanged(InputChangeEvent evt) {
        final Object   obj = evt.getSource ();
        if (obj == work_id) {
            if (evt.getNewID().length() > 0) {
                // The edits on screen belong to the old work ID, if any, so it is set back while
                // they are saved; the new one is set again to load its record.
                if (evt.getOldID().length() > 0)
                    work_id.setValue(evt.getOldID(), evt.getOldDisplayString());
                if (saveRanking()) {
                    work_id.setValue(evt.getNewID(), evt.getNewDisplayString());
                    loadRankingData();
                }
            }
        } else if (obj instanceof InputField) {
            // Any other InputField source marks the ranking as edited.
            changed = true;
        }
    }

    private boolean changed         = false;
    /**
     * Starts as "1", the stored form of "Yes", until a record is loaded or saved.
     */
    private String  orig_overwriteManual   = "1";
}
