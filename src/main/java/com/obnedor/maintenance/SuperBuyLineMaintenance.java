/*
 * Edits one "super buy line" record: header inputs on the left, a three-row target and discount
 * table with order-cycle fields on the right, and two check boxes below, driven from a File menu.
 * A line ID change goes through canCloseID and clearData, and a branch change runs display(),
 * which fetches the record from the host subroutine JAVA.SUPER.BL.MAINT with GET.DATA and fills
 * every field. Save, Delete and the close prompt call the same subroutine with SAVE.DATA or
 * DELETE.ITEM, keyed by line ID and selected branches. The changed, buy_line and
 * reset_individual_bl fields carry state between these calls, and getExternalMenus must run before
 * enableMenus, which reads the menus array it builds.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class SuperBuyLineMaintenance extends ContentPane implements InputChangeListener, TableInputChangeListener {
    private static final String CLASS_NAME = SuperBuyLineMaintenance.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

// ############### start of constructor code

    public SuperBuyLineMaintenance() {
        this(new EDynArray(""));
    }

    public SuperBuyLineMaintenance(EDynArray passer) {
        super();
        // The passer's attribute 2 is the line ID shown at start, and attribute 1 is the branch,
        // which is applied only when attribute 2 is non-empty.
        this.passer = passer;
        // An empty id makes setTitle show only the base title.
        setTitle("");
    }

    // ####### start of menu methods

    public boolean hasExternalMenus() {
        return true;
    }

    public Component[] getExternalMenus() {
        // actionPerformed matches these same labels as action commands, and enableMenus spares
        // "Exit" and "New" by their text, so renaming an item means changing both places.
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].addItem("New", KeyEvent.VK_N, 0, this);
        menus[0].addItem("Buy Lines", KeyEvent.VK_B, KeyEvent.VK_B, this);
        menus[0].addSeparator();
        menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
        menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
        menus[0].addSeparator();
        menus[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_X, this);

        return menus;
    }

    // ########### end of menu methods

    private void initInputs() {
        line_id = new InputField("", new Validation("SUPER.BUY,1", "MCU"), -1, true);
        line_id.setDisplayString(passer.get(2).toString());
        line_id.addInputChangeListener(this);
        branch = new BranchInputField("", 10, true, false);
        // Branch is preset only when a line ID was passed in.
        if (!passer.get(2).toString().equals(""))
            branch.setDisplayString(passer.get(1).toString());
        branch.addInputChangeListener(this);
        description = new InputField("", null, -1, true);
        description.addInputChangeListener(this);
        buyer = new InputField("", new Validation("INITIALS", ""), -1, true);
        buyer.addInputChangeListener(this);
        target = new InputField("", new ControlValidation("TARGET.TYPES"), -1, true);
        target.addInputChangeListener(this);
        currency_label = new JLabel("Currency");
        target_currency = new CurrencyInputField("", true, false);
        target_currency.addInputChangeListener(this);
        // Currency starts disabled; it is enabled only while the target is "Dollars", as handled
        // in inputValueChanged and display.
        setCurrencyEnabled(false);
        min_order_cycle = new NumberInput("minOrderInput");
        min_order_cycle.addInputChangeListener(this);
        min_order_cycle.setPreferredWidth(5);
        lead_time = new NumberInput("leadTimeInput");
        suggest_all = new EclipseCheckBox("suggestAllCheckBox", "Suggest On All");
        combine_brs = new EclipseCheckBox("combineBrsCheckBox", "Combine Branches Central P/O");
        // Every input here reports to inputValueChanged, where any source other than line_id or
        // branch marks the record changed.
        lead_time.addInputChangeListener(this);
        suggest_all.addInputChangeListener(this);
        combine_brs.addInputChangeListener(this);
    }

    public void initContent() {
        //init screen
        initInputs();
        createTable();
        // The placeholder text only sizes the label: its preferred height and a width of 50 become
        // the fixed size before the text is cleared, so later default-cycle text does not resize
        // the layout.
        default_min_cycle = new JLabel(" (15) ", SwingConstants.CENTER);

        default_min_cycle.setMinimumSize(new Dimension(50, default_min_cycle.getPreferredSize().height));
        default_min_cycle.setPreferredSize(default_min_cycle.getMinimumSize());
        default_min_cycle.setText("");

        JPanel lower_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        lower_panel.add(suggest_all);
        lower_panel.add(combine_brs);
        lower_panel.setBorder(BorderFactory.createEtchedBorder());
        InputPanel left_panel = new InputPanel();

        left_panel.add("Line ID", line_id);
        left_panel.add("Branch", branch);
        left_panel.add("Description", description);
        left_panel.add("Buyer", buyer);
        left_panel.add("Target Unit", target);
        left_panel.add(currency_label, target_currency);

        JPanel lower_right = new JPanel(new GridBagLayout());
        GridBagConstraints c = Tools.createConstraints();
        c.gridx = 0;
        c.weightx = 0.0;
        // RELATIVE stacks each add below the previous one in the same column, and gridx++ moves to
        // the next column, giving rows "Minimum Order Cycle | input | default" and "Override Lead
        // Time | input".
        c.gridy = GridBagConstraints.RELATIVE;
        lower_right.add(new JLabel("Minimum Order Cycle"), c);
        lower_right.add(new JLabel("Override Lead Time"), c);
        c.gridx++;
        lower_right.add(min_order_cycle, c);
        lower_right.add(lead_time, c);
        c.gridx++;
        lower_right.add(default_min_cycle, c);

        JPanel right_panel = new JPanel(new BorderLayout());
        right_panel.add(table.getScrollContainer(), BorderLayout.NORTH);
        right_panel.add(lower_right, BorderLayout.CENTER);

        JPanel main_panel = new JPanel(new BorderLayout());
        main_panel.add(right_panel, BorderLayout.EAST);
        main_panel.add(lower_panel, BorderLayout.SOUTH);
        main_panel.add(left_panel, BorderLayout.CENTER);

        /************* put together status bar ***********/
        new_item_label = new JLabel();
        new_item_label.setForeground(Color.red);
        EclipseStatusBar bar = new EclipseStatusBar();
        bar.add(new_item_label, 0.4); //.4=.4 width of bar
        /*************** put together editor ***************/
        setLayout(new BorderLayout());
        add(main_panel, BorderLayout.CENTER);
        add(bar, BorderLayout.SOUTH);
    }

    public void frameOpened(EclipseFrameEvent e) {
        // All items except Exit and New stay disabled until display() loads a record.
        enableMenus(false);
        line_id.requestFocus();
    }

    private void enableMenus(boolean enabled) {
        JMenuItem item;
        // getItem can return null for entries that are not menu items, such as separators, hence
        // the null check.
        for (int i = 0; i < menus[0].getItemCount(); i++) {
            item = menus[0].getItem(i);
            if (item != null && !item.getText().equals("Exit") && !item.getText().equals("New")) {
                item.setEnabled(enabled);
            }
        }
    }

    public void setTitle(String id) {
        // For example, setTitle("AB12") gives "Super Buy Line Maintenance - AB12", while null or
        // "" gives the base title.
        String title = "Super Buy Line Maintenance";
        if (id != null && !id.equals(""))
            title = title + " - " + id;
        super.setTitle(title);
    }

    private void createTable() {
        EclipseTableColumn[] columns = new EclipseTableColumn[3];

        columns[0] = TableColumnFactory.createReadOnlyColumn("Level", new LevelCellRenderer(), false, 4);
        // Column indexes 1 and 2 are the editable cells that display and clearData write and
        // saveData reads; column 0 only labels the level.
        columns[1] = TableColumnFactory.createNumberColumn("Target", 0, 0, true, 6);
        columns[2] = TableColumnFactory.createNumberColumn("Discount Percent", 2, 2, true, 10);

        table = new EclipseTable(columns, false, false);
        table.setVisibleRowCount(3);
        // This fixed seed gives the table its rows; clearData, display and saveData all assume
        // exactly rows 0 to 2.
        String data = "1\u00fd\u00fd\u00fe2\u00fd\u00fd\u00fe3\u00fd\u00fd";
        table.setData(new EDynArray(data));
        table.addTableInputChangeListener(this);
    }

    private void clearData() {
        // Resets every input except line_id and leaves the menus disabled until the next
        // display().
        enableMenus(false);
        new_item_label.setText("");
        // With no passed line ID the branch is blanked; otherwise it is blanked and re-shown from
        // the passer unless Tools.uniBoolean of the passed branch is true.
        if (passer.get(2).equals(""))
            branch.setValue("");
        else if (!Tools.uniBoolean(passer.get(1))) {
            // clear the field, then restore the passed-in display string
            branch.setValue("");
            branch.setDisplayString(passer.get(1).toString());
        }
        description.setValue("");
        buyer.setValue("");
        target.setValue("");
        target_currency.setValue("");
        suggest_all.setValue("");
        min_order_cycle.setValue("");
        default_min_cycle.setText("");
        lead_time.setText("");
        combine_brs.setValue("");

        // Only the target and discount columns are cleared, so the level labels in column 0 stay.
        for (int i = 0; i < 3; i++) {
            table.setValueAtAbsolute("", i, 1, false);
            table.setValueAtAbsolute("", i, 2, false);
        }
    }

    private void newItem() {
        EDynArray newLine = EclipseOptionPane.showInputDialog("newItem", this, "Enter New Line ID", 12);
        // A null or empty answer leaves the screen as it is; otherwise the entered ID fills
        // line_id, titles the window from its first attribute and flags the status bar "New Item".
        if (newLine != null && !newLine.toString().equals("")) {
            line_id.setValue(newLine);
            setTitle(newLine.get(1).toString());
            new_item_label.setText("New Item");
        }
    }

    public void inputValueChanged(InputChangeEvent e) {
        Object src = e.getSource();
        // Unsaved edits to the previous ID are offered for saving under that old ID; Cancel puts
        // the old ID back, and typing "New" in any case asks for a new ID.
        if (src.equals(line_id)) {
            if (canCloseID(e.getOldID())) {   //id from input field
                clearData();
                if (e.getNewID().equalsIgnoreCase("New"))
                    newItem();
                // A line ID change does not load data; records load only through the branch case
                // below, via display().
                setTitle(line_id.getID());
            } else {
                line_id.setValue(e.getOldID());
            }
        } else if (src.equals(branch)) {
            display();

        } else if (src.equals(target)) {
            // Only the exact text "Dollars" enables the currency input.
            if (e.getNewID().equals("Dollars")) {
                setCurrencyEnabled(true);
            } else {
                setCurrencyEnabled(false);
            }

        } else if (src.equals(suggest_all)) {
            // Unchecking ("" or "0") asks whether to reset suggest on individual buy lines; Yes
            // sets the flag for the next save or delete, No leaves it unchanged, and checking the
            // box clears it.
            if (e.getNewID().equals("") || e.getNewID().equals("0")) {
                int op = EclipseOptionPane.showConfirmDialog("inputValueChanged", this,
                        "Do you want to set suggest on individual buy lines?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
                if (op == EclipseOptionPane.YES_OPTION) {
                    reset_individual_bl = true;
                }

            } else {
                reset_individual_bl = false;
            }
        } else if (src.equals(min_order_cycle)) {
            // An empty minimum cycle shows the default text from the last display(); any entered
            // value hides it.
            if (min_order_cycle.getID().equals("")) {
                default_min_cycle.setText(default_cycle_text);
            } else
                default_min_cycle.setText("");
        }
        // Line ID and branch changes select which record is shown, so only the other inputs count
        // as unsaved edits.
        if (!src.equals(line_id) && (!src.equals(branch))) {
            changed = true;
        }
    }

    public void inputValueChanged(TableInputChangeEvent e) {
        // Column 0 is read-only, so only target and discount edits mark the record changed.
        if (e.getColumn() == 1 || e.getColumn() == 2)
            changed = true;
    }

    public boolean windowCloseAllowed() {
        return canCloseID(line_id.getID());
    }

    /**
     * With no changes this returns true; otherwise Yes saves under id and returns true, Cancel
     * returns false, and any other answer returns true without saving.
     */
    public boolean canCloseID(String id) {
        if (changed) {
            int op = EclipseOptionPane.showSaveDialog(this);
            if (op == EclipseOptionPane.YES_OPTION) {
                saveData(id);
                return true;
            } else if (op == EclipseOptionPane.CANCEL_OPTION) {
                return false;
            }
        }
        return true;
    }

    //deletes item currently showing on editor (not table)
    private void deleteItem() {
        int op = EclipseOptionPane.showConfirmDialog("deleteItem(1)", this, "Are you sure you want to delete this item ?",
                getTitle(), EclipseOptionPane.YES_NO_OPTION);
        // Any answer other than Yes abandons the delete before the host is called.
        if (op != EclipseOptionPane.YES_OPTION) {   //only 2 answers, yes or no
            return;
        }

        int opt = EclipseOptionPane.showConfirmDialog("deleteItem(2)", this, "Do you want to set suggest" +
                " on individual buy lines?", getTitle(), EclipseOptionPane.YES_NO_OPTION);

        if (opt == EclipseOptionPane.YES_OPTION) {
            reset_individual_bl = true;
        }

        // The key holds the line ID in attribute 1 and the selected branches in attribute 2;
        // argument 4 set to "1" passes the reset-individual-lines request, and the flag is cleared
        // only when the call returns normally.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.SUPER.BL.MAINT", 5);
        EDynArray lineKey = new EDynArray();
        lineKey.set(1, line_id.getID());
        lineKey.set(2, branch.getSelectedBranches());
        sub.setArg(0, lineKey.toString());
        sub.setArg(1, "DELETE.ITEM");
        if (reset_individual_bl) {
            sub.setArg(4, "1");
        }

        try {
            sub.call();
            reset_individual_bl = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void display() {
        // GET.DATA returns error text in argument 3, which aborts with a message and leaves the
        // fields untouched, and the record in argument 2: attribute 1 values 1 to 9 are header
        // fields, attributes 2 and 3 hold the target and discount for table rows 0 to 2, and
        // attribute 4 is the buy line.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.SUPER.BL.MAINT", 5);
        EDynArray lineKey = new EDynArray();
        try {
            lineKey.set(1, line_id.getID());
            lineKey.set(2, branch.getSelectedBranches());
            sub.setArg(0, lineKey.toString());
            sub.setArg(1, "GET.DATA");
            sub.call();
            // check error
            if (!sub.getArg(3).toString().equals("")) {
                EclipseOptionPane.showErrorMessage("display", this, sub.getArg(3));
                return;
            }
            EDynArray data = new EDynArray(sub.getArg(2)); //passback
            description.setValue(data.get(1, 1));
            buyer.setValue(data.get(1, 2));
            target.setValue(data.get(1, 3));

            // Currency is enabled while its value is set, then disabled again unless the loaded
            // target is "Dollars".
            setCurrencyEnabled(true);
            target_currency.setValue(data.get(1, 4));
            if (!target.getID().equals("Dollars")) {
                setCurrencyEnabled(false);
            }

            suggest_all.setValue(data.get(1, 5).toString());
            min_order_cycle.setValue(data.get(1, 6));
            // For example, a value "15" in attribute 1 value 7 gives the text "( 15 ) ".
            default_cycle_text = "( " + data.get(1, 7).toString() + " ) ";
            if (min_order_cycle.getID().equals("")) {
                default_min_cycle.setText(default_cycle_text);
            } else
                default_min_cycle.setText("");

            lead_time.setValue(data.get(1, 8));
            combine_brs.setValue(data.get(1, 9).toString());

            for (int i = 0; i < 3; i++) {
                table.setValueAtAbsolute(data.get(2, i + 1), i, 1, false);
                table.setValueAtAbsolute(data.get(3, i + 1), i, 2, false);
            }

            buy_line = data.get(4).toString(); //getbl value
            // Menus are enabled only after a record has loaded without error.
            enableMenus(true);

        } catch (Exception ex) {
            // Failures are shown in the error log dialog, and the extra information it returns is
            // logged with the exception.
            String msg = "Error encountered while calling " + "JAVA.SUPER.BL.MAINT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
            LOGGER.error(msg, ex, addlInfo);
        }
    }

    protected void setCurrencyEnabled(boolean value) {
        target_currency.setEnabled(value);
        currency_label.setEnabled(value);
    }

    private void saveData(String id) {
        // With no buy line chosen, the selection dialog runs before saving. An "Update" answer
        // stores the chosen buy line IDs as the buy line.
        if (buy_line == null || buy_line.equals("")) {
            EclipseOptionPane.showMessageDialog("saveData", this, "Buy Line must be selected ! ");
            BuyLineSelection dialog = new BuyLineSelection();
            String ans = EclipseWindowController.showDialog(this, dialog, true);
            if ("Update".equals(ans)) {
                buy_line = dialog.getBuyLineIDS().toString();
            }
        }
        // Attribute 1 is the ID, 2 the branches, 3 to 10 the header fields, 11 to 13 the targets
        // of rows 0 to 2, 14 to 16 their discounts, and 17 the buy line.
        EDynArray bl_data = new EDynArray();
        bl_data.set(1, id);
        bl_data.set(2, branch.getSelectedBranches());
        bl_data.set(3, description.getID());
        bl_data.set(4, buyer.getID());
        bl_data.set(5, target.getID());
        bl_data.set(6, target_currency.getID());
        bl_data.set(7, suggest_all.getValue());
        bl_data.set(8, min_order_cycle.getID());
        bl_data.set(9, lead_time.getID());
        bl_data.set(10, combine_brs.getValue());
        bl_data.set(11, table.getIDValueAt(0, 1));
        bl_data.set(12, table.getIDValueAt(1, 1));
        bl_data.set(13, table.getIDValueAt(2, 1));
        bl_data.set(14, table.getIDValueAt(0, 2));
        bl_data.set(15, table.getIDValueAt(1, 2));
        bl_data.set(16, table.getIDValueAt(2, 2));
        bl_data.set(17, buy_line); //getbl value

        try {
            EclipseSubroutine sub = new EclipseSubroutine("JAVA.SUPER.BL.MAINT", 5);
            EDynArray pass = new EDynArray();
            // The key here is passed as an array of ID and branches, whereas display and
            // deleteItem pass its string form.
            pass.set(1, bl_data.get(1));
            pass.set(2, bl_data.get(2));
            sub.setArg(0, pass);

            sub.setArg(1, "SAVE.DATA");
            sub.setArg(2, bl_data);

            if (reset_individual_bl) {
                sub.setArg(4, "1");
            }
            sub.call();
            // The reset flag is cleared only after a normal return, whereas changed is cleared
            // below even if the call threw.
            reset_individual_bl = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        changed = false;
    }

    /**
     * Draws each level cell as a new non-focusable button labelled with the cell's string value.
     */
    private class LevelCellRenderer implements EclipseCellRenderer {
        public LevelCellRenderer() {
        }

        public String getDisplayValue(Object src) {
            return src.toString();
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int col) {
            String col_value = value.toString();
            JButton button = new JButton(col_value);
            button.setRequestFocusEnabled(false);
            return button;
        }
    }

    public String getReturnValue() {
        // The window returns the line ID currently in the editor.
        return line_id.getID();
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        String cmd = e.getActionCommand();
        if (cmd.equals("Save")) {
            // changed is cleared before the save, and saveData clears it again when it finishes.
            changed = false;
            saveData(line_id.getID());
        } else if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Buy Lines")) {
            // Opens the selection with the current buy line; an "Update" answer stores the chosen
            // IDs and marks the record changed.
            BuyLineSelection dialog = new BuyLineSelection(buy_line);
            String ans = EclipseWindowController.showDialog(this, dialog, true);
            if (ans.equals("Update")) {
                buy_line = dialog.getBuyLineIDS().toString();
                changed = true;
            }
        } else if (cmd.equals("New")) {
            clearData();
            newItem();
        } else if (cmd.equals("Delete")) {
            // clearData runs after deleteItem whether or not the user confirmed the deletion.
            deleteItem();
            clearData();
        }
    }

    private EclipseTable table;
    private InputField line_id;
    private BranchInputField branch;
    private InputField description;
    private InputField buyer;
    private InputField target;
    private InputField target_currency;
    private NumberInput min_order_cycle;
    private NumberInput lead_time;
    private EclipseCheckBox suggest_all;
    private EclipseCheckBox combine_brs;
    private JLabel default_min_cycle;
    private EDynArray passer;
    private JLabel new_item_label;
    private JLabel currency_label;

    /**
     * Set by display() from the record's default cycle and shown whenever the minimum cycle is
     * blank.
     */
    private String default_cycle_text = "";
    private EMenu[] menus;
    /**
     * When true, the next SAVE.DATA or DELETE.ITEM call sends "1" in argument 4.
     */
    private boolean reset_individual_bl = false;
    /**
     * Set by input and table edits and by a buy line update; cleared by saveData.
     */
    private boolean changed;
    /**
     * Sent as attribute 17 on save; display() sets it from attribute 4, and the selection dialog
     * can replace it.
     */
    private String buy_line = "";
}
