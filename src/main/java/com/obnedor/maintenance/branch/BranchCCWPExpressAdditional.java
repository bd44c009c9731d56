/*
 * Edits four free-text processor settings: terminal ID, username, password and a fourth ID field,
 * stored at positions 1 to 4 of attribute 1 in the inherited addl_data. createMainPanel builds the
 * fields and registers this object as their listener. frameOpened then calls displayData to load
 * the stored values, and inputValueChanged writes each edit back trimmed and marks the screen
 * changed.
 */
package com.obnedor.maintenance.branch;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BranchCCWPExpressAdditional extends BranchCCAdditional implements InputChangeListener {

    protected InputField username, password;
    protected InputField terminal_ID;
    protected InputField epicor_ID;

    public BranchCCWPExpressAdditional(EDynArray addl_data, String branch_id, boolean view_only) {
        super(addl_data, branch_id, view_only);
    }

    @Override
    protected JPanel createMainPanel() {
        JPanel main_panel = new JPanel(new BorderLayout());

        // No validation object is passed, so no format is enforced; input is only trimmed when
        // stored.
        terminal_ID = new InputField("Terminal ID", null, -1, true);
        initializeInput(terminal_ID);

        username = new InputField("Username", null, -1, true);
        initializeInput(username);

        password = new InputField("Password", null, -1, true);
        initializeInput(password);

        epicor_ID = new InputField("", null, 30, true);
        epicor_ID.setPreferredWidth(20);
        initializeInput(epicor_ID);

        InputPanel main_input_panel = new InputPanel();
        main_input_panel.add("Terminal ID", terminal_ID);
        main_input_panel.add("Username", username);
        main_input_panel.add("Password", password);
        main_input_panel.add("Epicor ID", epicor_ID);

        // add panel to primary panel
        main_panel.add(main_input_panel, BorderLayout.CENTER);

        return main_panel;
    }

    /**
     * Routes edits to inputValueChanged and passes each field to addViewOnlyComponent.
     */
    private void initializeInput(InputField input) {
        input.addInputChangeListener(this);
        addViewOnlyComponent(input);
    }

    /**
     * displayData uses the fields built in createMainPanel, so it must run after that panel
     * exists.
     */
    public void frameOpened(EclipseFrameEvent evt) {
        setReturnValue("");
        displayData();
    }

    private void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    protected void displayData() {
        terminal_ID.setValue(addl_data.get(1, 1));
        username.setValue(addl_data.get(1, 2));
        password.setValue(addl_data.get(1, 3));
        epicor_ID.setValue(addl_data.get(1, 4));

        terminal_ID.requestFocus();
    }

    @Override
    public boolean hasExternalMenus() {
        return false;
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        if (src.equals(terminal_ID)) {
            // Each value is trimmed before storing; for example " T100 " is stored as "T100".
            addl_data.set(1, 1, terminal_ID.getID().trim());
            setChanged(true);

        } else if (src.equals(username)) {
            addl_data.set(1, 2, username.getID().trim());
            setChanged(true);

        } else if (src.equals(password)) {
            addl_data.set(1, 3, password.getID().trim());
            setChanged(true);
        } else if (src.equals(epicor_ID)) {
            addl_data.set(1, 4, epicor_ID.getID().trim());
            setChanged(true);
        }
    }

}
