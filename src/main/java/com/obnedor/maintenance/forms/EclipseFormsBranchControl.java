package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.BranchValidation;
import com.obnedor.inputs.EButtonGroupChangeEvent;
import com.obnedor.inputs.EButtonGroupChangeListener;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

//=================================================
// class : EclipseFormsBranchControl
// purpose: Control the availability of Eclipse Forms at branch
//          level. Testing can occur for specific users, whereas
//          full enabling/disabling works for all users.
//=================================================
public class EclipseFormsBranchControl extends Switchable implements ActionListener, InputChangeListener, 
                                                                     EButtonGroupChangeListener {
    private ContentPane parent;

    /**
     * Constructor:
     */
    public EclipseFormsBranchControl(ContentPane parent, boolean forms_enabled) {
        this.parent = parent;
        this.forms_enabled = forms_enabled;
        branchData = new EDynArray();
        init();
        setLayout(new BorderLayout());
        add(createTopPanel(), BorderLayout.NORTH);
        add(createBranchPanel(), BorderLayout.CENTER);
        // The screen starts in ID-only mode, so only the branch field can be used until a branch
        // has been loaded.
        setIDOnly(true);
    } //====================End of Constructor=====================

    /**
     * Initialize menu items
     */
    protected void init() {
        saveMenu = new EMenuItem("Save");
        saveMenu.setMnemonic('S');
        // Ctrl+S triggers Save. The action command checked in actionPerformed is the menu text
        // "Save".
        saveMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
        saveMenu.addActionListener(this);
        addIDOnlyComponent(saveMenu);

        copyMenu = new EMenuItem("Copy to Branches...");
        copyMenu.setMnemonic('B');
        // Ctrl+B triggers the copy. Its action command is the menu text, and actionPerformed
        // compares that text exactly.
        copyMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK, false));
        copyMenu.addActionListener(this);
        addIDOnlyComponent(copyMenu);
    } //=============================End of init========================

    /**
     * Create panel along top of window containing entry field for
     * branch selection and some informative text
     */
    protected JPanel createTopPanel() {
        JPanel top_panel = new JPanel();
        top_panel.setLayout(new BoxLayout(top_panel, BoxLayout.PAGE_AXIS));
        top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        branch_field = new BranchInputField("branch_field", 25, false, true, false);
        branch_field.setAsInitialIDField(true);
        branch_field.addInputChangeListener(this);
        branch_field.setVerifyOnDuplicates(true);

        JEditorPane infoPanel = new JEditorPane();
        infoPanel.setBackground(getBackground());
        infoPanel.setOpaque(false);
        infoPanel.setContentType("text/html");
        infoPanel.setEditable(false);
        infoPanel.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

        String msg = "<html><br>";
        msg += "Eclipse Forms is currently ";
        msg += (forms_enabled ? "<b>enabled</b>" : "<b>disabled</b>");
        msg += " for the system. Use this screen to ";
        msg += (forms_enabled ? "disable" : "enable");
        msg += " Eclipse Forms at the<br>specified branch, ";
        msg += "either for specific users (for testing) or ";
        msg += "for all users (for general use).";
        msg += "<br>&nbsp;";
        infoPanel.setText(msg);

        top_panel.add(infoPanel);

        JPanel mid_panel = new JPanel(new BorderLayout(5, 5));
        mid_panel.add(Tools.createLabel("Branch", 'C', branch_field), BorderLayout.WEST);
        mid_panel.add(branch_field, BorderLayout.CENTER);
        mid_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

        top_panel.add(mid_panel);

        return top_panel;
    } //=============================End of createTopPanel==============

    /**
     * Create panel for branch pane. This pane allows for
     * configuring overriding of Forms. Options include:
     *    * Disable/Enable for All Users
     *    * Enable all Users and Disable for Specific users
     *       - Entry table for user names
     */
    protected JPanel createBranchPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        button_labels = new String[3];
        // The label wording flips with forms_enabled, so label 0 keeps the system setting and
        // labels 1 and 2 override it. The button group compares its selection by this text, so the
        // labels must stay distinct.
        button_labels[0] = (forms_enabled ? "Enable " : "Disable ") + "for All Users at This Branch";
        button_labels[1] = (forms_enabled ? "Disable " : "Enable ") + "for All Users at This Branch";
        button_labels[2] = (forms_enabled ? "Disable " : "Enable ") + "for Specific Users at This Branch";
        // The labels are laid out as 3 rows in 1 column.
        buttonGroup = new FormsButtonGroup("user~option", 
                                           new String[] {button_labels[0], button_labels[1], button_labels[2]}, 3, 1);
        buttonGroup.addButtonSelectionListener(this);

        EclipseTableColumn[] cols = new EclipseTableColumn[1];
        // Each user cell is validated against the INITIALS file and is limited to 8 characters.
        cols[0] = TableColumnFactory.createInputTableColumn("Users", new Validation("F:INITIALS", "MCU"), 8, true, false, true);
        table = new EclipseTable(cols);
        // The table stays hidden until the Specific Users option is chosen.
        table.setVisible(false);
        table.setHelpID("eclipseFormsBranchControlTable");
        addIDOnlyComponent(buttonGroup);

        panel.add(buttonGroup, BorderLayout.NORTH);
        panel.add(table.getScrollContainer(), BorderLayout.CENTER);

        return panel;
    } //================End of createBranchPanel========================

    /**
     * Override
     */
    protected void wasSelected() {
        // A switch back to this screen before any branch has been entered loads nothing.
        if (!branch.isEmpty()) loadData();
    } //===========================End of wasSelected====================

    /**
     *  Method will copy settings at current branch to any branches
     *  that are selected in the dialog. If saved down, settings
     *  will be copied.
     */
    private void copyToBranches() {
        // Unsaved edits are saved or discarded first, so the copy sends what is on screen and the
        // later change test starts from the reloaded record.
        if (wasChanged()) {
            // The user cancelled the save prompt, so the copy is abandoned.
            if (!saveData()) return;
            loadData();   // save was performed - refresh initial_selection and reload table
        }
        
        EDynArray branches = EclipseOptionPane.showInputDialog("branch~copy", parent, 
                 "Select territory or branch to copy diagnostic configuration to",
                 new BranchValidation(1, true), 10); 

        String message = "";
        // This counts the values in attribute 1 of the dialog result. Zero, such as when nothing
        // was chosen, skips the host call.
        int branch_count = branches.get(1).dcount(1);
        if (branch_count > 0) {
            EclipseSubroutine subr = new EclipseSubroutine("ECLIPSE.FORMS.COPY.DIAG", 5);

            // action 0=verify the branches, action 1=do the copy
            for (int action = 0; action < 2; action++) {
                EDynArray data = new EDynArray();
                data.set(1,1, getOverrideOption());
                data.set(1,2, getUsers());
                
                try {
                    subr.setArg(0, branch);
                    // The selected branches are raised so that they go to the host as a single
                    // value.
                    subr.setArg(1, branches.get(1).raise(1));
                    subr.setArg(2, data);
                    subr.setArg(3, action);
                    subr.call();
                    message = subr.getArg(4);
                    
                    // An empty message means there is nothing to confirm or report, so pass 0
                    // moves straight on to the copy.
                    if (message.isEmpty()) continue;
                    if (action != 0) {
                        EclipseOptionPane.showMessageDialog("copy~message", parent, message);
                        continue;
                    }
                    
                    // action == 0, display branch confirmation message
                    int ans = EclipseOptionPane.showConfirmDialog("confirm~copy", parent, message, 
                            "Eclipse Forms Branch Configuration Copy" , EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);           
                    // Only Yes (6) goes on to pass 1. Any other answer, a closed dialog included,
                    // leaves the method before anything is copied.
                    if (ans == EclipseOptionPane.YES_OPTION) continue;
                    return;
                    
                } catch (SessionException se) {
                    String error_message = "Unable to call host routine (ECLIPSE.FORMS.COPY.DIAG) to copy.";
                    LOGGER.error(error_message, se);
                    EclipseOptionPane.showErrorMessage("copy~message", parent, error_message);
                    return;
                }
            } // end for loop
        }
        
    } //======================End of copyToBranches========================

    /**
     * Return a flag indicating whether the entered values have
     * changed from their original settings loaded from the database.
     */
    private boolean wasChanged() {
        // check if the radio button selection has changed
        boolean changed = false;
        // The three labels are exclusive, so only one branch can apply. If no override is
        // selected, the screen is unchanged only when the record held neither "1" nor "2".
        if (buttonGroup.isAllUsersSelected()) changed = (initial_selection != ALL_USERS);
        else if (buttonGroup.isSpecificUsersSelected()) changed = (initial_selection != SPECIFIC_USERS);
        else changed = (initial_selection != NO_OVERRIDE);
        if (changed) return true;

        // if the table data has changed, return a changed condition
        if (!branchData.get(51,2).equals(getUsers())) return true;
        
        // otherwise return false
        return false;
    } //===================End of wasChanged==========================

    /**
     * Load the data from the database for the selected branch
     */
    protected void loadData() {
        // read branch record
        branchData = Tools.readRecord("TERRITORY", branch);
        branch_override = branchData.get(51);

        // first field contains either 1=All Users, 2=Specific Users:
        String option = branch_override.toString(1,1);
        // Option "1" marks All Users and "2" marks Specific Users. Any other value, including an
        // empty one, is shown as no override.
        if (option.equals("1")) {
            buttonGroup.selectAllUsers();
            initial_selection = ALL_USERS;
        }
        else if (option.equals("2")) {
            buttonGroup.selectSpecificUsers();
            initial_selection = SPECIFIC_USERS;
        }
        else {
            buttonGroup.selectNoOverride();
            initial_selection = NO_OVERRIDE;
        }

        // Users are stored as value 2 of attribute 51. Raising it turns its subvalues into rows
        // that the table can take.
        EDynArray users = branch_override.raise(1,2,2);
        table.setData(users);

        // Once a record has been loaded, the components other than the ID field are enabled.
        setIDOnly(false);   // branch found
        // The user table is shown only when the Specific Users option is selected.
        if (buttonGroup.getValue().equals(button_labels[2])) table.setVisible(true);
        else table.setVisible(false);
    } //====================End of loadData=====================

    /**
     * Save entered data back to the database.
     *
     * @return boolean returns true if data was properly saved or could
     *                 be discarded, false otherwise
     */
    protected boolean saveData() {
        // Prompt user whether to save changes or not:
        int ans = EclipseOptionPane.showConfirmDialog("save", parent, "Save changes to branch settings?",
              parent.getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
        // An answer of 0 is treated as cancel, which tells the caller to stay where it is. An
        // answer of 6 saves the data. Any other answer discards the edits and still returns true,
        // so closing or switching goes ahead.
        if (ans == EclipseOptionPane.CANCEL_OPTION) return false;

        if (ans == EclipseOptionPane.YES_OPTION) {
            // Update the record in the database:
            EDynArray old_rec = new EDynArray(branchData);
            branchData.set(51,1, getOverrideOption());
            branchData.set(51,2, getUsers());
            Tools.updateRecord(parent, branch, branchData, old_rec, false,
                "", "TERRITORY", true, true);
        }
        return true;
    } //=====================End of saveData======================

    /**
     * Return the indicator string for the radio button options chosen
     */
    private String getOverrideOption() {
        if (buttonGroup.isAllUsersSelected()) return "1";
        if (buttonGroup.isSpecificUsersSelected()) return "2";
        return "";
    } //=====================End of getOverrideOption=========================

    /**
     * Return the list of users in the table for saving to the database
     */
    private EDynArray getUsers() {
        EDynArray users = new EDynArray();
        // The last table row is skipped, so getRowCount()-1 rows are read; presumably the table
        // keeps one blank entry row at the end. An empty table therefore yields an empty list.
        for (int row=0;  row < table.getRowCount()-1;  row++) {
            users.set(row+1, table.getDisplayValueAt(row, 0));
        }
        // The users are collected one per attribute and then lowered one level, so that they fit
        // as a multi-valued list inside the single attribute 51 value 2 of the branch record.
        return users.lower(2);   // compress all values
    } //=====================End of getUsers=========================

    /**
     * Override method:
     */
    protected JMenuItem[] getAdditionalFileMenuItems() {
        EMenuItem[] items = new EMenuItem[2];
        items[0] = saveMenu;
        items[1] = copyMenu;
        return items;
    } //================End of getAdditionalFileMenuItems================

    /**
     * Override method:
     */
    public boolean windowCloseAllowed() {
        // A close with no changes goes ahead. Otherwise the result depends on the answer to the
        // save prompt.
        if (wasChanged()) return saveData();
        else return true;
    } //===================End of windowCloseAllowed========================

    /**
     * Override
     */
    public boolean willBeDeselected() {
        // Switching to another screen is guarded by the same save prompt as closing the window.
        return windowCloseAllowed();
    } //===========================End of willBeDeselected=====================
    
    /**
     * Process menu commands for save and copy:
     */
    public void actionPerformed(ActionEvent evt) {
        String action = evt.getActionCommand();
        if (action.equals("Save")) saveData();
        else if (action.equals("Copy to Branches...")) copyToBranches();
    } //=========================End of actionPerformed======================

    /**
     * Method that processes when the user chooses a new branch
     * for configuring the option.
     */
    public void inputValueChanged(InputChangeEvent evt) {
        if (evt.getSource() == branch_field) {
            // The first value entered has no prior branch that could hold unsaved edits, so no
            // save prompt is shown.
            if (first_time) {
                first_time = false;
            } else {
                if (wasChanged()) {
                    if (!saveData()) {
                        // The save prompt was cancelled, so the previous branch is put back in the
                        // field and its edits stay on screen.
                        branch_field.setValue(evt.getOldDisplayString());
                        return;
                    }
                }
            }
            
            // The branch is set before loading because loadData reads the record for this field.
            branch = evt.getNewDisplayString();
            loadData();
        }
    } //==========================End of inputValueChanged===================

    /**
     * Callback method from buttons that react to choice chosen
     */
    public void selectedButtonChanged(EButtonGroupChangeEvent evt) {
        String buttonText = evt.getSelectedButtonString();
        if (buttonText.equals(button_labels[2])) {
            table.setVisible(true);
            table.requestFocus();
        }
        else table.setVisible(false);
    } //======================End of selectedButtonChanged============

    private boolean first_time = true;
    private EMenuItem saveMenu;
    private EMenuItem copyMenu;
    private boolean forms_enabled;
    private String branch = "";
    private BranchInputField branch_field;
    private String[] button_labels;
    /**
     * This is always one of NO_OVERRIDE, ALL_USERS or SPECIFIC_USERS and is set in loadData.
     */
    private int initial_selection;   // indicates initial button selected (0=none, 1=All users, 2=Specific users)
    private FormsButtonGroup buttonGroup;
    private EclipseTable table;
    private EDynArray branchData;
    private EDynArray branch_override;
    private static final Logger LOGGER = Logger.getLogger(EclipseFormsTestPrint.class);
    
    // Literals
    private static final int NO_OVERRIDE = 0;
    private static final int ALL_USERS = 1;
    private static final int SPECIFIC_USERS = 2;

    /**
     * Inner class to contain the option group buttons for users selection
     */
    private class FormsButtonGroup extends EclipseRadioButtonGroup {
        public FormsButtonGroup(String help_id, String[] values, int rows, int cols) {
            // The trailing 0 is passed on to EclipseRadioButtonGroup unchanged.
            super(help_id, values, rows, cols, 0);
        } //===================End of Constructor=======================

        public void selectNoOverride() {
            setSelectedButton(button_labels[0]);
        } //==========================End of selectNoOverride========================

        public boolean isNoOverrideSelected() {
            return getValue().equals(button_labels[0]);
        } //=======================End of isNoOverrideSelected=======================

        public void selectAllUsers() {
            setSelectedButton(button_labels[1]);
        } //==========================End of selectAllUsers========================

        public boolean isAllUsersSelected() {
            return getValue().equals(button_labels[1]);
        } //=======================End of isAllUsersSelected=======================

        public void selectSpecificUsers() {
            setSelectedButton(button_labels[2]);
        } //===========================End of selectSpecificUsers========================

        public boolean isSpecificUsersSelected() {
            return getValue().equals(button_labels[2]);
        } //=======================End of isSpecificUsersSelected=======================
    } //=================================================================
      //-End of FormsButtonGroup
      //=================================================================
}
