/*
 * Dialog that collects the filter criteria for listing product activity log entries and tells its
 * caller whether they changed. frameOpened copies the stored criteria in select_data and
 * download_number into the input fields. OK collects the fields back into a record in the same
 * field order and sets return_value to OK when nothing changed or to UPDATE after storing the new
 * criteria. The caller reads getReturnValue and getSelectData after the window closes. Choosing
 * the user "ECLIPSE" asks for one more user id, which is kept in field 3.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Product Activity Log Select Screen
 *
 */
public class ProductActivityLogSelect extends ContentPane
        implements ActionListener, InputChangeListener {

    public static final String UPDATE = "Update";
    public static final String CANCEL = "Cancel";
    public static final String OK = "OK";

    /**
     * Criteria record: 1 pattern, 2 user, 3 named user, 4 security level, 5 source, 6 open only.
     */
    protected EDynArray select_data;
    /**
     * Starts as CANCEL when the frame opens, so closing the window without a button also counts as
     * a cancel.
     */
    protected String return_value;
    protected InputField pattern_field;
    protected InputField user_field;
    protected NumberInput level_field;
    protected NumberInput download_field;
    protected InputField source_field;
    protected InputField open_field;
    /**
     * The user typed when "ECLIPSE" is selected, otherwise empty; it is stored as field 3 of the
     * criteria.
     */
    protected String eclipse_user;
    /**
     * Number of lines to download; it defaults to 100 and is compared separately because it is not
     * part of select_data.
     */
    protected int download_number = 100;

    public ProductActivityLogSelect() {
        super();
        select_data = new EDynArray();
    }

    public String getTitle() {
        return "Product Activity Log Selection";
    }

    public String getReturnValue() {
        return return_value;
    }

    public EDynArray getSelectData() {
        return select_data;
    }

    public int getDownloadNumber() {
        return download_number;
    }

    public void setDownloadNumber(int amount) {
        download_number = amount;
    }

    public void clearSelectData() {
        select_data.setValue("");
    }

    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // Saved before OK overwrites download_number, so a change in the count alone still yields
        // UPDATE.
        int old_download = download_number;
        if (cmd.equals(CANCEL)) {
            return_value = CANCEL;
            closeWindow();
        } else if (cmd.equals(OK)) {
            EDynArray new_data = new EDynArray();
            new_data.set(1, pattern_field.getID());
            new_data.set(2, user_field.getID());
            new_data.set(3, eclipse_user);
            new_data.set(4, level_field.getID());
            new_data.set(5, source_field.getID());
            new_data.set(6, open_field.getID());
            download_number = (int) download_field.getLongValue();
            // Fields 3 and 6 also count, so choosing another named user or switching the open-only
            // flag produces UPDATE.
            if (new_data.equals(select_data) && old_download == download_number)
                return_value = OK;
            else {
                return_value = UPDATE;
                // Replaces the contents in place, so a caller holding the array from getSelectData
                // sees the new criteria.
                select_data.setValue(new_data);
            }
            closeWindow();
        }
    }

    public void inputValueChanged(InputChangeEvent evt) {
        if (evt.getSource().equals(user_field)) {
            if (user_field.getID().equals("ECLIPSE")) {
                String message = "Enter the Eclipse User";
                String title = getTitle();
                Validation val = new Validation("", "MCU");
                EDynArray ans = EclipseOptionPane.showInputDialog("inputValueChanged",
                        this, message, val, eclipse_user, title, 8);
                // An empty answer, such as a cancelled prompt, puts back the previous user so that
                // "ECLIPSE" is never kept without a name.
                if (ans.equals(""))
                    user_field.setValue(evt.getOldID());
                else
                    eclipse_user = ans.get(1, 1, 1).toString();
            } else
                eclipse_user = "";
        }
    }

    public void frameOpened(EclipseFrameEvent evt) {
        return_value = CANCEL;
        // Fills the fields from the last accepted criteria, so reopening the dialog shows what was
        // used before.
        pattern_field.setValue(select_data.get(1).toString());
        user_field.setValue(select_data.get(2).toString());
        eclipse_user = select_data.get(3).toString();
        level_field.setValue(select_data.get(4).toString());
        source_field.setValue(select_data.get(5).toString());
        open_field.setValue(select_data.get(6).toString());
        download_field.setValue("" + download_number);
        // The display text is set by hand because setValue sets only the stored code.
        if (Tools.uniBoolean(open_field.getID()))
            open_field.setDisplayString("Yes");
        else
            open_field.setDisplayString("No");
    }

    public void initContent() {
        Validation lvl_val = new Validation() {
            public int validate(InputField field, Object word, boolean help, String validation_mode) {
                // security levels are capped at 99
                int level = Math.min(99, Math.abs(Tools.uniInt(word)));
                return getReturn(field, "" + level);
            }
        };
        Validation pat_val = new Validation("", "MCU");
        Validation user_val = new Validation("INITIALS", "MCU");
        // Valid sources come from the host control record named here.
        Validation src_val = new ControlValidation("VALID.PRD.SOURCES");
        Validation yn_val = new YNValidation();
        // create fields
        pattern_field = new InputField("patternInput", pat_val, -1, true);
        user_field = new InputField("userInput", user_val, -1, true);
        source_field = new InputField("sourceInput", src_val, -1, true);
        open_field = new InputField("openInput", yn_val, -1, true);
        level_field = new NumberInput("levelInput", 0, 0, true, lvl_val);
        download_field = new NumberInput("downloadInput", 0, 0, true);
        // Only the user field is watched, for the "ECLIPSE" prompt.
        user_field.addInputChangeListener(this);
        pattern_field.setPreferredWidth(20);
        // Sets the open-only flag to "0" / "No" before frameOpened loads the stored value.
        open_field.setID("0");
        open_field.setDisplayString("No");
        // create buttons
        EButton ok_button = new EButton("ProductActivityLogSelect", OK);
        ok_button.setMnemonic('O');
        // Each button's action command is the constant that actionPerformed compares against.
        ok_button.setActionCommand(OK);
        ok_button.addActionListener(this);
        EButton cancel_button = new EButton("ProductActivityLogSelect", CANCEL);
        cancel_button.setMnemonic('C');
        cancel_button.setActionCommand(CANCEL);
        cancel_button.addActionListener(this);
        JPanel button_panel = new JPanel(new FlowLayout());
        button_panel.add(ok_button);
        button_panel.add(cancel_button);
        // create input panel
        InputPanel input_panel = new InputPanel();
        input_panel.add("Select Pattern", pattern_field);
        input_panel.add("Select User ID", user_field);
        input_panel.add("Select Security Level", level_field);
        input_panel.add("Select Source", source_field);
        input_panel.add("Select Open Only", open_field);
        input_panel.add("Download Lines", download_field);
        // add components
        setLayout(new BorderLayout());
        add(input_panel, BorderLayout.CENTER);
        add(button_panel, BorderLayout.SOUTH);
    }
}
